/*
 * Dialog that collects values for the parameters of a free SQL query and produces the final query
 * text. createMainContent builds one editor per TParamPosition and registers it in paramMap under
 * the parameter name. On accept, doPrepareResultQuery validates each value and replaces the name
 * in sqlQuery with SQL text. prepareResultQuery tests the result against the database, and on
 * success the query is stored and the handler is notified. loadData and loadOn copy saved
 * parameter values into the editors and back, so both need createMainContent to have filled
 * paramMap first.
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

import eu.galnolix.pcraporty.reports.freesql.data.TFreeSQLReportData;
import eu.galnolix.pcraporty.reports.freesql.data.TListItem;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.RaportZa;
import eu.galnolix.pcutils.TMapBuilder;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IViewLookupResultHandler;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractLookup;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TShowLookupLink;
import eu.galnolix.ui.TSimpleUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TViewParamLookup extends TAbstractLookup {
    private static final long serialVersionUID = 1L;

    protected List<TParamPosition> paramPositions;
    /**
     * Parameter name to editor wrapper; filled by createMainContent and read by query preparation,
     * loadData and loadOn.
     */
    protected Map<String, TViewFreeSQLLookup.TParamPositionField> paramMap;
    protected String sqlQuery;
    protected IViewLookupResultHandler handler;
    /**
     * Set only by the constructor that takes report data.
     */
    protected TFreeSQLReportData reportData;
    /**
     * Query with all values filled in, stored only after a successful accept.
     */
    protected String resultQuery;
    protected IPredefinedListResolver listResolver;
    
    /**
     * Maps a predefined list name to a view module that serves as a multi-select lookup for that
     * parameter.
     */
    public interface IPredefinedListResolver {
        public TAbstractViewModule getByPredefinedListName(String listName);
    };

    public TViewParamLookup(List<TParamPosition> paramPositions, String sqlQuery, IViewLookupResultHandler handler) {
        this(handler);
        this.paramPositions = paramPositions;
        this.sqlQuery = sqlQuery;
    }

    public TViewParamLookup(TFreeSQLReportData reportData, IViewLookupResultHandler handler) {
        this(handler);
        this.reportData = reportData;
        // Parameter positions are derived from the saved query params, and the template comes from
        // the same report data.
        this.paramPositions = TParamPositionUtil.createParamPositions(reportData.getQueryParams());;
        this.sqlQuery = reportData.getSQLQuery();
    }

    private TViewParamLookup(IViewLookupResultHandler handler) {
        this.handler = handler;
        this.paramMap = new HashMap<String, TViewFreeSQLLookup.TParamPositionField>();
        // The list resolver is created from getDb() during construction.
        listResolver = TParamPositionUtil.createListResolver(getDb());
    }

    public String getSqlQuery() {
        return sqlQuery;
    }

    public void setSqlQuery(String sqlQuery) {
        this.sqlQuery = sqlQuery;
    }

    public Map<String, TViewFreeSQLLookup.TParamPositionField> getParamMap() {
        return paramMap;
    }

    public AbstractOrderedLayout createMainContent() {
        Component paramEditor = null;
        VerticalLayout mainContent = new VerticalLayout();
        for(TParamPosition paramPosition : paramPositions) {
            TViewFreeSQLLookup.TParamPositionField field = createParamPositionField(paramPosition);
            // A duplicate parameter name still gets its own row, but only the last one stays in
            // paramMap and so in query preparation.
            paramMap.put(paramPosition.getName(), field);
            paramEditor = null;
            // A period gets the period component; a predefined list or a multi-select LIST gets a
            // link that opens its own lookup; anything else puts the field itself in the row.
            if(paramPosition.getInputType().equals(TInputType.PREDEFINDED_PERIOD)) {
                paramEditor = field.getPeriodSelectionComponent();
            } else {
                if(isPredefinedListOrMultipleChoice(paramPosition)) {
                    paramEditor = field.getLink();
                } else {
                    paramEditor = field.getField();
                }
            }
            mainContent.addComponent(TSimpleUtil.createComponentsBar(TSimpleUtil.NO_MARGIN,TSimpleUtil.createLabel(paramPosition.getDisplayName(),120),paramEditor));
        }
        mainContent.removeStyleName("pcm-small-margin");
        mainContent.setSpacing(true);
        return mainContent;
    }

    protected boolean isPredefinedListOrMultipleChoice(TParamPosition paramPosition) {
        // A single-select LIST is edited inline as a combo box, so it returns false for that case.
        return  paramPosition.getInputType() == TInputType.PREDEFINDED_LIST || (paramPosition.getInputType() == TInputType.LIST && paramPosition.isListMultiselectable()) ;
    }

    @Override
    public void handleAccept(Button.ClickEvent event) {
        String query = prepareResultQuery();
        // A null query means validation or the query test failed and its message was shown; the
        // window stays open for correction.
        if(query != null) {
            resultQuery = query;
            closeWindow();
            // The handler gets no argument; it reads the finished query through getResultQuery.
            if(handler != null)
                handler.handleViewLookupAccept(null);
        }
    }
    
    public String doPrepareResultQuery() {
        String query = sqlQuery.replace("","");
        // Keys are parameter names and are replaced as literal text; HashMap iteration gives no
        // fixed order.
        for(String key : paramMap.keySet()) {
            TViewFreeSQLLookup.TParamPositionField paramPositionField = paramMap.get(key);
            TParamType type = paramPositionField.getParamPosition().getParamType();
            Object value = paramPositionField.getValue();
            // Every parameter needs a value; the first empty one shows an error naming its key and
            // stops preparation.
            if(TObjectUtil.nullOrEmpty(value)) {
                getApp().showError(TApplicationContextHelper.getMessage("fill.value") + " " + key);
                return null;
            }

            switch(paramPositionField.getParamPosition().getInputType()) {
            case BY_HAND:
                // Typed NUMBER values must parse as a BigDecimal; they are then inserted without
                // quotes.
                if(type == TParamType.NUMBER) {
                    if(!TObjectUtil.validBigDecimal(value)) {
                        getApp().showError(TApplicationContextHelper.getMessage("fill.numeric.value") + " " + key);
                        return null;
                    }
                }
                break;
            // LIST falls through to the shared conversion below, like BY_HAND.
            case LIST:
                    break;
            case PREDEFINDED_LIST:
                // Predefined list ids are inserted unquoted, comma-joined for a collection, and
                // skip the shared conversion.
                if(value instanceof Collection<?>) {
                    query = query.replace(key, TObjectUtil.getElementsSeparatedByComa((Collection<?>) value));
                } else 
                    query = query.replace(key, value.toString());
                continue;
            case PREDEFINDED_PERIOD:
                TFreeSqlPeriodSelection auxPs = new TFreeSqlPeriodSelection();
                auxPs.getRaportZaCombo().setValue(value);
                // The period code is resolved through a temporary selection into 'start' and 'end'
                // JDBC dates, fitting a placeholder after BETWEEN.
                String periodRange = "'" + DateUtil.dateInJDBCFormat(auxPs.getStartDate()) + "' and '" + DateUtil.dateInJDBCFormat(auxPs.getEndDate()) +"'";
                query = query.replace(key, periodRange);
                continue;
            default:
                continue;
            }
            // A date becomes a JDBC-format string first, so it is quoted in the String branch like
            // text.
            if(value instanceof Date) {
                value = DateUtil.dateInJDBCFormat((Date) value);
            }
            if(value instanceof String) {
                String stringValue = convertToSQLTextIfNecessary(value, type);
                query = query.replace(key, stringValue);
            } if(value instanceof Collection) {
                // A multi-select list value arrives as a collection, and each element is quoted on
                // its own before joining.
                query = query.replace(key, convertToSQLTextIfNecessary((Collection)value, type));
            } 
        }
        return query;
    }
    
    public String prepareResultQuery() {
        String query = doPrepareResultQuery();
        // The tester shows its own error, so a failed test just returns null to handleAccept.
        if(!TQueryTester.testAndShowErrorIfNecessary(getDb(), query))
            return null;
        return query;
    }
    
    public void loadData(List<TFreeSQLReportData.TFreeSQLQueryParam> queryParams) {
        TViewFreeSQLLookup.TParamPositionField positionField;
        // Each saved id must match a name registered in paramMap.
        if(!TObjectUtil.nullOrEmpty(queryParams))
            for(TFreeSQLReportData.TFreeSQLQueryParam queryParam : queryParams) {
                positionField = paramMap.get(queryParam.getId());
                if(positionField.getParamPosition().getInputType().equals(TInputType.PREDEFINDED_PERIOD)) {
                    // This period is the fallback. A stored value wins, otherwise the saved period
                    // id is parsed; if either fails, the fallback stays.
                    Short period = RaportZa.BIEZACY_TYDZIEN.getValue();
                    try {
                        if(queryParam.getValue() != null)
                            period = (Short) queryParam.getValue();
                        else
                            period = Short.parseShort(queryParam.getPredefinedPeriodId());
                    } catch (Throwable t) {
                        
                    }
                    positionField.getPeriodEditor().getRaportZaCombo().setValue(period);
                }
                else {
                    // Plain fields take the value directly; a predefined list with no field gets
                    // its selected ids set on the module instead.
                    if(positionField.getField() != null) 
                        ((AbstractField) positionField.getField()).setValue(queryParam.getValue());
                    else
                        positionField.getSelectableModule().setSelectedIds((Collection<Object>) queryParam.getValue());
                    // Refreshing the link updates its caption to show the loaded selection.
                    if(positionField.getLink() != null)
                        positionField.getLink().refresh();
                }
            }
    }

    public void loadOn(List<TFreeSQLReportData.TFreeSQLQueryParam> queryParams) {
        TViewFreeSQLLookup.TParamPositionField positionField;
        if(!TObjectUtil.nullOrEmpty(queryParams))
            for(TFreeSQLReportData.TFreeSQLQueryParam queryParam : queryParams) {
                positionField = paramMap.get(queryParam.getId());
                if(positionField.getParamPosition().getInputType().equals(TInputType.PREDEFINDED_PERIOD)) {
                    // The reverse of loadData: the current editor state is written into each saved
                    // param.
                    queryParam.setValue(positionField.getPeriodEditor().getRaportZaCombo().getValue());
                }
                else {
                    // For a predefined list, getSelectedOrAllIds stores the selection from the
                    // module.
                    if(positionField.getField() != null) 
                        queryParam.setValue(positionField.getField().getValue());
                    else
                        queryParam.setValue(positionField.getSelectableModule().getSelectedOrAllIds());
                }
            }
    }
    
    public void setResultQuery(String resultQuery) {
        this.resultQuery = resultQuery;
    }

    public String getResultQuery() {
        return resultQuery;
    }
    
    public static String convertToSQLTextIfNecessary(Collection<?> values, TParamType type) {
        List<Object> newValues = new ArrayList<Object>();
        if(!TObjectUtil.nullOrEmpty(values)) {
            // Elements are stringified first, so a null element becomes the text null; a null or
            // empty collection joins to an empty result.
            for(Object value : values)
                newValues.add(convertToSQLTextIfNecessary(value + "", type));
        }
        return TObjectUtil.getElementsSeparatedByComa(newValues);
    }
    
    public static String convertToSQLTextIfNecessary(Object value, TParamType type) {
        // The value must be a String, because the cast fails for any other type.
        String stringValue = (String) value;
        if(type != TParamType.NUMBER) {
            // For text, one leading and one trailing quote are stripped, inner quotes are doubled,
            // and the result is wrapped: 'it's' becomes it's and then 'it''s'. NUMBER values pass
            // through unchanged.
            if(stringValue.startsWith("'"))
                stringValue = stringValue.substring(1);
            if(stringValue.endsWith("'"))
                stringValue = stringValue.substring(0, stringValue.length() - 1);
            stringValue = "'" + stringValue.replace("'", "''") + "'";
        }
        return stringValue;
    }
    
    public String getCaption() {
        return TApplicationContextHelper.getMessage("free.sql.parameters");
    }
    
    private TViewFreeSQLLookup.TParamPositionField createParamPositionField(TParamPosition paramPosition) {
        TViewFreeSQLLookup.TParamPositionField paramPositionField = new TViewFreeSQLLookup.TParamPositionField();
        paramPositionField.setParamPosition(paramPosition);
        switch (paramPosition.getInputType()) {
        case BY_HAND:
            paramPositionField.setField(paramPosition.getParamType() == TParamType.DATE ? (AbstractField) TSimpleUtil.createDateField() : (AbstractField) new TextField());
            break;
        case LIST:
            AbstractSelect select = createAppriopriateListField(paramPosition);
            // Every LIST position keeps its select as the field, and only a multi-select one also
            // gets a link that opens it.
            if(select.isMultiSelect())
                paramPositionField.setLink(new TShowLookupLink(select,TApplicationContextHelper.getMessage("list.of.values")));
            paramPositionField.setField((AbstractField) select);
            break;
        case PREDEFINDED_LIST:
            TAbstractViewModule selectableModule = null;
            if(paramPosition.getPredefinedListName() == null)
                paramPosition.setPredefinedListName("Asorty");// default list when none is set
            // If the resolver finds no module for the name, the field has neither module nor link.
            selectableModule = listResolver.getByPredefinedListName(paramPosition.getPredefinedListName());
            if(selectableModule != null) {
                selectableModule.createUI();
                selectableModule.refreshUI();
                // The module needs its UI created and refreshed before being switched into
                // multi-select lookup mode.
                selectableModule.setOperationMode(IViewModule.OperationMode.LOOKUP_MULTI);
                paramPositionField.setSelectableModule(selectableModule);
                paramPositionField.setLink(new TShowLookupLink(selectableModule));
            }
            break;
        case PREDEFINDED_PERIOD:
            TFreeSqlPeriodSelection periodSelection = new TFreeSqlPeriodSelection();
            // The combo starts at the period id stored on the position.
            periodSelection.getRaportZaCombo().setValue(paramPosition.getPeriodId());
            paramPositionField.setPeriodEditor(periodSelection);
            break;
        default:
            break;
        }
        return paramPositionField;
    }
    
    private AbstractSelect createAppriopriateListField(TParamPosition paramPosition) {
        AbstractSelect select;
        Map<Object, String> dataMap = createDataMap(paramPosition);
        // A multi-select list uses a twin-column select with available and chosen captions; a
        // single choice uses a combo box. Both are filled from the same value-to-description map.
        if(paramPosition.isListMultiselectable())  {
            select = TSimpleUtil.createTwinCol(TApplicationContextHelper.getMessage("available.elements"),TApplicationContextHelper.getMessage("choosen.elements"),dataMap);
        } else {
            select = new ComboBox();
            TSimpleUtil.fillSelect(select, dataMap);
        }
        TSimpleUtil.setCommonProperties(select);
        return select;
    }
    
    private Map<Object, String> createDataMap(TParamPosition paramPosition) {
        TMapBuilder<Object,String> mapBuilder = new TMapBuilder<Object,String>();
        // Needs the position to carry a list of items; each item's value becomes the key and its
        // description the shown caption.
        for(TListItem.TTextListItem item : paramPosition.getListItems())
            mapBuilder.setParam(item.getValue(), item.getDescription());
        return mapBuilder.build();
    }
}
