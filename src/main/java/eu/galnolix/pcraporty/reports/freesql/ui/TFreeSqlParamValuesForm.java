/*
 * Builds a dialog with one input row per free-SQL parameter and turns the entered values into a
 * runnable query. Definitions come either as a list with the SQL text or from a stored report
 * definition. createMainContent makes a value editor for each one and registers it in
 * paramValueEditors under the parameter id. The editor is a text or date field, a combo, a
 * twin-column list, a lookup link over a predefined list module, or a period selector. On accept
 * each value is checked, converted to SQL text and replaced into the template, and the query is
 * test-run. Only then is it stored, the window closed and the handler notified. loadData and
 * loadOn copy values between the editors and the stored definitions.
 */
package eu.galnolix.pcraporty.reports.freesql.ui;

import com.vaadin.ui.AbstractField;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.pcraporty.reports.freesql.data.TFreeSqlDataType;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSqlListValue;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSqlParamSource;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSqlQueryTester;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSqlRepDef;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.RaportZa;
import eu.galnolix.pcutils.TMapBuilder;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IViewLookupResultHandler;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractLookup;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TShowLookupLink;
import eu.galnolix.ui.TSimpleUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Formularz wartosci parametrów do zapytania freeSQL
 */
public class TFreeSqlParamValuesForm extends TAbstractLookup {

    private static final long serialVersionUID = 1L;
    /**
     * Definitions in display order; createMainContent builds one row per entry, top to bottom.
     */
    protected List<TFreeSqlParamDefEditor> paramDefEditors;
    /**
     * Editors keyed by parameter id, which is also the literal text replaced in the SQL template;
     * the map is filled only by createMainContent.
     */
    protected Map<String, TFreeSqlParamValueEditor> paramValueEditors;
    /**
     * SQL template still containing the parameter ids; substitution works on a copy, so this text
     * keeps its placeholders.
     */
    protected String sqlQuery;
    protected IViewLookupResultHandler handler;       //callback po akcji accept
    protected TFreeSqlRepDef repDef;
    /**
     * Substituted query, assigned in handleAccept only after it passed the test run.
     */
    protected String resultQuery;
    /**
     * Created once per form from the database handle and used only for PREDEFINDED_LIST
     * parameters.
     */
    protected IPredefinedListResolver listResolver;   //resolver listy predefiniowanej

    public TFreeSqlParamValuesForm(List<TFreeSqlParamDefEditor> paramPositions, String sqlQuery, IViewLookupResultHandler handler) {
        this(handler);
        this.paramDefEditors = paramPositions;
        this.sqlQuery = sqlQuery;
    }

    public TFreeSqlParamValuesForm(TFreeSqlRepDef reportData, IViewLookupResultHandler handler) {
        this(handler);
        this.repDef = reportData;
        // The rows follow the report's stored parameter definitions, converted into definition
        // editors.
        paramDefEditors = TFreeSqlParamUtil.createParamDefEditors(reportData.getParamDefs());
        sqlQuery = reportData.getSQLQuery();
    }

    /**
     * Setup shared by both public constructors: the editor map starts empty and is populated when
     * the main content is built.
     */
    private TFreeSqlParamValuesForm(IViewLookupResultHandler handler) {
        this.handler = handler;
        paramValueEditors = new HashMap<String, TFreeSqlParamValueEditor>();
        this.listResolver = TFreeSqlParamUtil.createListResolver(getDb());
    }

    public String getSqlQuery() {
        return sqlQuery;
    }

    public void setSqlQuery(String sqlQuery) {
        this.sqlQuery = sqlQuery;
    }

    public Map<String, TFreeSqlParamValueEditor> getParamValueEditors() {
        return paramValueEditors;
    }

    @Override
    public AbstractOrderedLayout createMainContent() {
        VerticalLayout mainContent = new VerticalLayout();
        // Each editor is registered before its component is chosen, so parameters shown as a link
        // or period selector are still reachable by id later.
        for (TFreeSqlParamDefEditor pde : paramDefEditors) {
            TFreeSqlParamValueEditor valueEditor = createParamValueEditor(pde);
            paramValueEditors.put(pde.getParamId(), valueEditor);
            Component paramEditorComponent = null;
            // A period parameter shows its selector, a predefined list or multiselect LIST shows a
            // lookup link, and anything else shows the bare field (text, date or single-choice
            // combo).
            if (pde.getParamSource().equals(TFreeSqlParamSource.PREDEFINDED_PERIOD)) {
                paramEditorComponent = valueEditor.getPeriodSelectionComponent();
            } else if (this.isPredefinedListOrMultipleChoice(pde)) {
                paramEditorComponent = valueEditor.getLink();
            } else {
                paramEditorComponent = valueEditor.getField();
            }
            mainContent.addComponent(
                    TSimpleUtil.createComponentsBar(TSimpleUtil.NO_MARGIN, new Component[]{
                TSimpleUtil.createLabel(pde.getParamDisplayName(), 120),
                paramEditorComponent}));
        }
        mainContent.removeStyleName("pcm-small-margin");
        mainContent.setSpacing(true);
        return mainContent;
    }

    /**
     * A single-choice LIST is excluded here, so it is rendered directly as its combo field.
     */
    protected boolean isPredefinedListOrMultipleChoice(TFreeSqlParamDefEditor paramPosition) {
        return paramPosition.getParamSource() == TFreeSqlParamSource.PREDEFINDED_LIST
                || (paramPosition.getParamSource() == TFreeSqlParamSource.LIST && paramPosition.isListMultiselectable());
    }

    @Override
    public void handleAccept(Button.ClickEvent event) {
        // A null result means validation or the test run failed, so the window stays open for
        // correction.
        String query = this.prepareResultQuery();
        if (query != null) {
            resultQuery = query;
            closeWindow();
            if (handler != null) {
                // Passes null rather than the query; resultQuery is assigned first, so
                // getResultQuery already returns the new text when the handler runs.
                handler.handleViewLookupAccept(null);
            }
        }

    }

    /**
     * Substitution without the database test. It stops at the first empty value, or the first
     * hand-typed NUMBER that is not a valid decimal, shows a message with the parameter id and
     * returns null. The loop follows HashMap order, so which bad parameter is reported first is
     * not fixed.
     */
    public String doPrepareResultQuery() {
        // Working copy; each replace returns a new String, so a second accept starts again from
        // the untouched template.
        String query = sqlQuery.replace("", "");
        for (String key : paramValueEditors.keySet()) {
            TFreeSqlParamValueEditor paramValueEditor = paramValueEditors.get(key);
            TFreeSqlDataType type = paramValueEditor.getParamDefEditor().getParamDataType();
            TFreeSqlParamSource source = paramValueEditor.getParamDefEditor().getParamSource();
            Object value = paramValueEditor.getValue();
            if (TObjectUtil.nullOrEmpty(value)) {
                getApp().showError(TApplicationContextHelper.getMessage("fill.value") + " " + key);
                return null;
            }
            // Only hand-typed numbers are checked; list, predefined and period values are used as
            // they are.
            if (source.equals(TFreeSqlParamSource.BY_HAND) && type.equals(TFreeSqlDataType.NUMBER) && !TObjectUtil.validBigDecimal(value)) {
                getApp().showError(TApplicationContextHelper.getMessage("fill.numeric.value") + " " + key);
                return null;
            }
            // The SQL text depends on source, data type and whether the database is MariaDB, so
            // one value can convert differently per database.
            String stringValue = TFreeSqlParamUtil.convertToSQLValue(value, source, type, getDb().isMariaDB());
            // Replaces every literal occurrence of the id; if id P1 appears twice in the template,
            // both places get the same converted value.
            query = query.replace(key, stringValue);
        }
        return query;
    }

    public String prepareResultQuery() {
        String query = doPrepareResultQuery();
        // A query is returned only when the tester accepts it; otherwise the result is null, as
        // for a validation failure.
        if (query != null && TFreeSqlQueryTester.testAndShowErrorIfNecessary(getDb(), query)) {
            return query;
        }
        return null;
    }

    /**
     * Copies saved current values from the definitions into the editors, the reverse of loadOn.
     * Every definition id needs a registered editor, so createMainContent must have run first.
     */
    public void loadData(List<TFreeSqlRepDef.TFreeSqlParamDef> queryParams) {
        if (!TObjectUtil.nullOrEmpty(queryParams)) {
            for (TFreeSqlRepDef.TFreeSqlParamDef queryParam : queryParams) {
                TFreeSqlParamValueEditor paramValueEditor = paramValueEditors.get(queryParam.getId());
                if (paramValueEditor.getParamDefEditor().getParamSource().equals(TFreeSqlParamSource.PREDEFINDED_PERIOD)) {
                    // Fallback period when nothing usable is stored: the current week.
                    Short period = RaportZa.BIEZACY_TYDZIEN.getValue();
                    try {
                        // A stored current value wins over the predefined period id; a wrong type
                        // or an unparsable id is swallowed and keeps the current-week fallback.
                        if (queryParam.getCurrentValue() != null) {
                            period = (Short) queryParam.getCurrentValue();
                        } else {
                            period = Short.parseShort(queryParam.getPredefinedPeriodId());
                        }
                    } catch (Throwable ex) {
                    }
                    paramValueEditor.getPeriodEditor().getRaportZaCombo().setValue(period);
                } else {
                    // Field editors (text, date, combo, twin-column) take the value directly;
                    // otherwise the value must be a collection of ids for the predefined-list
                    // module.
                    if (paramValueEditor.getField() != null) {
                        ((AbstractField) paramValueEditor.getField()).setValue(queryParam.getCurrentValue());
                    } else {
                        paramValueEditor.getSelectableModule().setSelectedIds((Collection) queryParam.getCurrentValue());
                    }
                    // The link is refreshed after the value changes.
                    if (paramValueEditor.getLink() != null) {
                        paramValueEditor.getLink().refresh();
                    }
                }
            }
        }
    }

    /**
     * Writes each editor's current value back into the matching definition. Editors without a
     * field hand over the module's getSelectedOrAllIds result instead.
     */
    public void loadOn(List<TFreeSqlRepDef.TFreeSqlParamDef> paramDefs) {
        if (!TObjectUtil.nullOrEmpty(paramDefs)) {
            for (TFreeSqlRepDef.TFreeSqlParamDef pd : paramDefs) {
                TFreeSqlParamValueEditor paramValueEditor = paramValueEditors.get(pd.getId());
                if (paramValueEditor.getParamDefEditor().getParamSource().equals(TFreeSqlParamSource.PREDEFINDED_PERIOD)) {
                    pd.setCurrentValue(paramValueEditor.getPeriodEditor().getRaportZaCombo().getValue());
                } else {
                    if (paramValueEditor.getField() != null) {
                        pd.setCurrentValue(paramValueEditor.getField().getValue());
                    } else {
                        pd.setCurrentValue(paramValueEditor.getSelectableModule().getSelectedOrAllIds());
                    }
                }
            }
        }
    }

    public void setResultQuery(String resultQuery) {
        this.resultQuery = resultQuery;
    }

    public String getResultQuery() {
        return resultQuery;
    }

    @Override
    public String getCaption() {
        return TApplicationContextHelper.getMessage("free.sql.parameters");
    }

    /**
     * Builds the widgets for one definition according to its parameter source; an unlisted source
     * leaves the editor holding only its definition.
     */
    private TFreeSqlParamValueEditor createParamValueEditor(TFreeSqlParamDefEditor paramDefEditor) {
        TFreeSqlParamValueEditor valueEditor = new TFreeSqlParamValueEditor();
        valueEditor.setParamDefEditor(paramDefEditor);
        switch (paramDefEditor.getParamSource()) {
            case BY_HAND:
                // DATE gets a date field; every other hand-typed type, NUMBER included, gets a
                // plain text field, which is why numbers are validated on accept.
                valueEditor.setField(((paramDefEditor.getParamDataType() == TFreeSqlDataType.DATE) ? (AbstractField) TSimpleUtil.createDateField() : new TextField()));
                break;
            case LIST:
                AbstractSelect select = createAppriopriateListField(paramDefEditor);
                // A multiselect list is wrapped in a lookup link, but the select is still stored
                // as the field so values are read the same way.
                if (select.isMultiSelect()) {
                    valueEditor.setLink(new TShowLookupLink(select, TApplicationContextHelper.getMessage("list.of.values")));
                }
                valueEditor.setField(select);
                break;
            case PREDEFINDED_LIST:
                TAbstractViewModule selectableModule = null;
                // A missing list id defaults to Asorty and is written back into the definition
                // editor itself.
                if (paramDefEditor.getPredefinedListId() == null) {
                    paramDefEditor.setPredefinedListId("Asorty");
                }
                selectableModule = listResolver.getByPredefinedListName(paramDefEditor.getPredefinedListId());
                // If the resolver has no module for the name, the editor gets neither module nor
                // link.
                if (selectableModule != null) {
                    selectableModule.createUI();
                    selectableModule.refreshUI();
                    // The module is built, loaded and switched to multi-choice lookup mode before
                    // the link wraps it.
                    selectableModule.setOperationMode(IViewModule.OperationMode.LOOKUP_MULTI);
                    valueEditor.setSelectableModule(selectableModule);
                    valueEditor.setLink(new TShowLookupLink(selectableModule));
                }
                break;
            case PREDEFINDED_PERIOD:
                TFreeSqlPeriodSelector periodSelection = new TFreeSqlPeriodSelector();
                // Starts from the definition's period id, overriding the selector's own
                // current-week default.
                periodSelection.getRaportZaCombo().setValue(paramDefEditor.getPeriodId());
                valueEditor.setPeriodEditor(periodSelection);
                break;
        }
        return valueEditor;
    }

    /**
     * standardowy mechanizm wybierania z listy
     */
    private AbstractSelect createAppriopriateListField(TFreeSqlParamDefEditor paramPosition) {
        // The map pairs each list value with its description; a multiselect list becomes a
        // twin-column select, and single choice becomes a combo.
        Map<Object, String> dataMap = createDataMap(paramPosition);
        AbstractSelect select;
        if (paramPosition.isListMultiselectable()) {
            select = TSimpleUtil.createTwinCol(TApplicationContextHelper.getMessage("available.elements"), TApplicationContextHelper.getMessage("choosen.elements"), dataMap);
        } else {
            select = new ComboBox();
            TSimpleUtil.fillSelect(select, dataMap);
        }
        TSimpleUtil.setCommonProperties(select);
        return select;
    }

    /**
     * Keys are the list values later converted to SQL; the captions are their descriptions.
     */
    private Map<Object, String> createDataMap(TFreeSqlParamDefEditor paramPosition) {
        TMapBuilder<Object, String> mapBuilder = new TMapBuilder<Object, String>();
        for (TFreeSqlListValue item : paramPosition.getListOfValues()) {
            mapBuilder.setParam(item.getValue(), item.getDescription());
        }
        return mapBuilder.build();
    }

    /**
     * Supplies the view module for a predefined list name; the form uses it as a multi-select
     * lookup.
     */
    public interface IPredefinedListResolver {

        public TAbstractViewModule getByPredefinedListName(String listName);
    }
}
