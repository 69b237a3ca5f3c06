/*
 * Tree table of stored free-SQL report definitions, grouped by group name. Each group is an
 * expanded root row keyed by its name. Each report is a leaf row under it, keyed by its
 * TFreeSqlRepDef object and showing its id. Several rows can be selected at once.
 */
package eu.galnolix.pcraporty.reports.freesql.ui;

import com.vaadin.ui.TreeTable;

import eu.galnolix.pcraporty.reports.freesql.data.TFreeSqlRepDef;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSqlRepDefXML;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.TObjectUtil;

import java.util.List;
import java.util.Map;

public class TFreeSqlRepDefList extends TreeTable {

    private static final long serialVersionUID = 1L;

    public TFreeSqlRepDefList() {
        this.setMultiSelect(true);
        setSelectable(true);
        // Property ids are the localised header texts, so the width and expand ratio below must
        // use the same message lookups.
        addContainerProperty(TApplicationContextHelper.getMessage("group.name"), String.class, null);
        addContainerProperty(TApplicationContextHelper.getMessage("name", ""), String.class, null);
        setColumnWidth(TApplicationContextHelper.getMessage("group.name"), 150);
        setColumnExpandRatio(TApplicationContextHelper.getMessage("name", ""), 1.0f);
        fillTable();
        setSizeFull();
    }

    public void fillTable() {
        try {
            TFreeSqlRepDefXML xml = new TFreeSqlRepDefXML();
            Map<String, List<TFreeSqlRepDef>> reports = xml.readAllRepDefsAsGroupMap();
            if (!TObjectUtil.nullOrEmpty(reports)) {
                for (String groupName : reports.keySet()) {
                    // Group rows use the name as item id, report rows the definition object, so a
                    // selection yields names and definition objects.
                    addItem(new Object[]{groupName, null}, groupName);
                    setCollapsed(groupName, false);
                    List<TFreeSqlRepDef> reportData = reports.get(groupName);
                    if (!TObjectUtil.nullOrEmpty(reportData)) {
                        for (TFreeSqlRepDef rd : reportData) {
                            addItem(new Object[]{groupName, rd.getId()}, rd);
                            // Report rows are leaves and cannot take children.
                            setChildrenAllowed(rd, false);
                            setParent(rd, groupName);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A read failure is only printed; rows added before it stay in the table.
            e.printStackTrace();
        }
    }

    /**
     * fillTable only adds rows; this removes all of them.
     */
    public void clearTable() {
        this.removeAllItems();
    }
}
