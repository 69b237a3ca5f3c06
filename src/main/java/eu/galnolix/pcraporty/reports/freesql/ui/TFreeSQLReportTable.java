/*
 * Tree table listing the saved report definitions from TFreeSQLXML, one expanded group row per
 * group name with that group's reports as leaf rows beneath it.
 */
package eu.galnolix.pcraporty.reports.freesql.ui;

import com.vaadin.ui.TreeTable;

import eu.galnolix.pcraporty.reports.freesql.data.TFreeSQLReportData;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSQLXML;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.TObjectUtil;

import java.util.List;
import java.util.Map;

public class TFreeSQLReportTable extends TreeTable {

	private static final long serialVersionUID = 1L;

	public TFreeSQLReportTable() {

		this.setMultiSelect(true);

		this.setSelectable(true);

		// Column ids are the localized message strings, so setColumnWidth and setColumnExpandRatio
		// must pass the same getMessage calls to address these columns.
		this.addContainerProperty(TApplicationContextHelper.getMessage("group.name"), String.class, null);

		this.addContainerProperty(TApplicationContextHelper.getMessage("name", new Object[] { "" }), String.class, null);

		this.setColumnWidth(TApplicationContextHelper.getMessage("group.name"), 150);

		this.setColumnExpandRatio(TApplicationContextHelper.getMessage("name", new Object[] { "" }), 1.0f);

		fillTable();

		setSizeFull();
	}

	/**
	 * Reads every report grouped by name and adds a group row and then its children. A null or
	 * empty map or group list adds nothing for it.
	 */
	public void fillTable() {
		try {
			TFreeSQLXML xml = new TFreeSQLXML();

			Map<String, List<TFreeSQLReportData>> reports = xml.readAllGroupedByGroupName();
			if (!TObjectUtil.nullOrEmpty(reports))
				for (String groupName : reports.keySet()) {
					// Group rows use the group name as item id, which the child rows later
					// reference through setParent.
					this.addItem(new Object[] { groupName, null }, groupName);

					this.setCollapsed(groupName, false);

					List<TFreeSQLReportData> reportData = reports.get(groupName);
					if (!TObjectUtil.nullOrEmpty(reportData)) {
						for (TFreeSQLReportData rd : reportData) {
							// Report rows use the report data object itself as item id, showing
							// the group name and the report id as cells.
							this.addItem(new Object[] { groupName, rd.getId() }, rd);
							this.setChildrenAllowed(rd, false);
							this.setParent(rd, groupName);
						}
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearTable() {
		this.removeAllItems();
	}
}
