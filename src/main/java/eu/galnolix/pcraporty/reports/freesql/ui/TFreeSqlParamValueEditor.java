/*
 * Holds the input components behind one free-SQL parameter value and reads the value back from
 * whichever one is set. The components are a period selector, a lookup module, or a plain field.
 */
package eu.galnolix.pcraporty.reports.freesql.ui;

import com.vaadin.ui.AbstractField;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;

import eu.galnolix.ui.ISelectableModule;
import eu.galnolix.ui.TShowLookupLink;

public class TFreeSqlParamValueEditor {

    /**
     * The definition editor this value belongs to, kept so callers can reach the parameter's type
     * and source.
     */
    private TFreeSqlParamDefEditor paramDefEditor;
    private AbstractField<?> field;
    private ISelectableModule selectableModule;
    private TShowLookupLink link;
    private TFreeSqlPeriodSelector periodEditor;

    public TFreeSqlParamValueEditor() {
    }

    public TFreeSqlParamDefEditor getParamDefEditor() {
        return paramDefEditor;
    }

    public void setParamDefEditor(TFreeSqlParamDefEditor paramPosition) {
        this.paramDefEditor = paramPosition;
    }

    public AbstractField<?> getField() {
        return field;
    }

    public void setField(AbstractField<?> field) {
        this.field = field;
    }

    public ISelectableModule getSelectableModule() {
        return selectableModule;
    }

    public void setSelectableModule(ISelectableModule selectableModule) {
        this.selectableModule = selectableModule;
    }

    public TShowLookupLink getLink() {
        return link;
    }

    public void setLink(TShowLookupLink link) {
        this.link = link;
    }

    /**
     * Checks in fixed order: the period selector first, then the selection module, then the plain
     * field. If several are set, only the first counts. A period gives the combo value, which
     * convertToSQLValue later expands into start and end dates. A module gives its selected ids,
     * or all ids.
     */
    public Object getValue() {
        if (periodEditor != null) {
            return periodEditor.getRaportZaCombo().getValue();
        } else if (getSelectableModule() != null) {
            return getSelectableModule().getSelectedOrAllIds();
        } else if (getField() != null) {
            return getField().getValue();
        } else {
            return null;
        }
    }

    /**
     * Builds a new spaced row from the selector's combo and start and end date fields on each
     * call. Returns null when no period selector is set.
     */
    public HorizontalLayout getPeriodSelectionComponent() {
        if (periodEditor == null) {
            return null;
        } else {
            HorizontalLayout hl = new HorizontalLayout(new Component[]{periodEditor.getRaportZaCombo(),
                    periodEditor.getDataPoczField(),
                    periodEditor.getDataKoncField()});
            hl.setSpacing(true);
            return hl;
        }
    }

    public void setPeriodEditor(TFreeSqlPeriodSelector periodSelection) {
        this.periodEditor = periodSelection;
    }

    public TFreeSqlPeriodSelector getPeriodEditor() {
        return periodEditor;
    }
}
