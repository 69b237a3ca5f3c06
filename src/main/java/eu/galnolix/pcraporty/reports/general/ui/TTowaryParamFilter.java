/*
 * Builds a Vaadin panel for filtering goods by category and by parameter values, and turns the
 * user's choices into one JPQL filter for the parent view. The constructor runs doCreateUI, which
 * reads categories, parameters and their values from the database. It then creates one TCompParam
 * holder per category selector and per parameter, and adds a table row for each parameter. Holders
 * keep their widgets across lookup windows, so the chosen values persist. A category change
 * enables only the parameters linked to every chosen category, and getComposedFilter reads the
 * enabled, non-empty holders to build the filter and its description text.
 */
package eu.galnolix.pcraporty.reports.general.ui;

import com.vaadin.data.Property;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Label;
import com.vaadin.ui.Table;
import com.vaadin.ui.TwinColSelect;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.TJPQLSorter;
import eu.galnolix.pcmdb.model.TKatParam;
import eu.galnolix.pcmdb.model.TKategoria;
import eu.galnolix.pcmdb.model.TParWartosc;
import eu.galnolix.pcmdb.model.TParametr;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractLookup;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TComponent;
import eu.galnolix.ui.TFilteredProperty;
import eu.galnolix.ui.TSimpleUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.vaadin.risto.stepper.IntStepper;

/**
 * Shared state for the panel lives in compParams, which every listener, lookup and filter method
 * walks. The table rows are keyed by the same ids as the holders.
 */
public class TTowaryParamFilter extends TAbstractModule implements IViewModule.IViewFilter {

    private static final long serialVersionUID = 1L;
    public static final String AVAILABLE_VALUES = " Dostępne wartości ";
    public static final String CHOOSEN_VALUES = " Wybrane wartości ";
    public static final String AVAILABLE_CATEGORIES = "Dostępne kategorie";
    public static final String CHOOSEN_CATEGORIES = "Wybrane kategorie";
    public static final String TOW_WITHOUT_CAT = " Towary nieprzypisane do kategorii";
    public static final String CATEGORIES = "Kategorie";
    private static final String P_PARAM_NAME = "Naz.Par";
    private static final String P_CHOOSEN_VALUES = "Wyb.Wart";
    private static final String P_BUTTON = "Zmiana";
    private static final String H_PARAM_NAME = "Nazwa parametru";
    private static final String H_CHOOSEN_VALUES = "Wartości";
    private static final String H_BUTTON = "";
    /**
     * Key of the single category holder, so getByKey and the lookup can tell it apart from
     * parameter holders. No table row is ever added under this key.
     */
    public static final Long CATEGORIES_KEY = -1L;
    private static final int PREFERED_PARAM_NAME_LENGTH = 30;
    private static final int LABEL_WIDTH = 200;
    private TJPADatabase db;
    /**
     * Categories loaded once in initVariables; their katId values become the item ids of the
     * category selector.
     */
    private List<TKategoria> categories;
    /**
     * A LinkedHashMap, so parameters keep the order the query returned them in, and the table rows
     * and holders follow that order.
     */
    private Map<TParametr, List<TParWartosc>> parWithValues;
    private VerticalLayout katLayout;
    /**
     * Holds the category holder first, because initKat runs before initParams, followed by one
     * holder per parameter.
     */
    private List<TCompParam> compParams;
    private CheckBox towNiePrzypDoKatCheck;
    private Table paramTable;
    private IViewModule parent;
    /**
     * Rebuilt on every getComposedFilter call, so getComposedFilterDescription reflects the most
     * recent composition only.
     */
    private StringBuilder filterDesc;

    public TTowaryParamFilter(TJPADatabase db, IViewModule parent) {
        this.db = db;
        this.parent = parent;
        filterDesc = new StringBuilder();
        // Loads data and builds the widgets immediately, so the database must be reachable when
        // the panel is constructed.
        doCreateUI();
    }

    @Override
    public TJPADatabase getDb() {
        return db;
    }

    @Override
    public String getWindowCaption() {
        return "Parametry towarów";
    }

    /**
     * The first call builds everything, in the order data, widgets, listeners, because widgets
     * need the loaded data and listeners need the widgets. Later calls only refresh.
     */
    @Override
    protected void doCreateUI() {
        if (!uiCreated) {
            initVariables();
            initComponents();
            initListeners();
            uiCreated = true;
        } else {
            refreshUI();
        }
    }

    /**
     * Restores a saved state: sets the checkbox, clears every holder, writes each saved parameter
     * value, and updates that parameter's row text. It then applies the saved categories, and
     * clears the parameters again when goods without category are requested. The map keys are
     * matched to holders by parId.
     */
    public void loadSettings(boolean towNiePrzyp, Map<TParametr, Object> paramMap, Collection<Object> choosenCategories) {
        // Changing the checkbox value fires the listener from initListeners, which enables or
        // disables components and rows before the values below are written.
        towNiePrzypDoKatCheck.setValue(towNiePrzyp);
        nullAllParams();
        for (TParametr p : paramMap.keySet()) {
            getByKey(p.getParId()).getComponentField().setValue(paramMap.get(p));
            // "Wyb.Wart" is the same column id as P_CHOOSEN_VALUES, so this refreshes the visible
            // text of that parameter's row.
            paramTable.getItem(p.getParId()).getItemProperty("Wyb.Wart").setValue(getByKey(p.getParId()).getItemCaptionsAsString());
        }
        for (TCompParam compParam : compParams) {
            if (compParam.getType() == Type.CATEGORY) {
                ((AbstractField<Object>) compParam.getComponentField()).setValue(choosenCategories);
            } else {
                // With "without category" on, parameter values are wiped so they cannot leak into
                // getParamMap later.
                if (towNiePrzyp) {
                    compParam.getComponentField().setValue(null);
                }
            }

        }
    }

    /**
     * Resets every holder, including the category selector, to null.
     */
    private void nullAllParams() {
        for (TCompParam compParam : compParams) {
            compParam.getComponentField().setValue(null);
        }
    }

    /**
     * Issues one query for categories and one for parameters, then one query per parameter for its
     * values. With 12 parameters that makes 14 queries in total. The session is closed in finally
     * even if a query throws.
     */
    private void initVariables() {
        TJPASession se = getDb().createJPASession();
        try {
            //Pobieranie danych
            categories = se.getEntityList(TKategoria.class, null, null);
            parWithValues = new LinkedHashMap<TParametr, List<TParWartosc>>();
            compParams = new ArrayList<TCompParam>();
            List<TParametr> params = se.getEntityList(TParametr.class, null, null);
            TJPQLSorter sorter = new TJPQLSorter();
            // Values are sorted by kolejnoscListy, so the twin-select lists follow that order.
            sorter.addPropertySorter(TParWartosc.class, "kolejnoscListy", true);
            for (TParametr param : params) {
                // Selects only the values whose composite key parId equals the current parameter.
                List<TParWartosc> parValues = se.getEntityList(TParWartosc.class, TJPQLFilterFactory.equal(TParWartosc.class, "primaryKey.parId", param.getParId()), sorter);
                parWithValues.put(param, parValues);
            }
        } finally {
            se.close();
        }
    }

    private void initComponents() {
        katLayout = new VerticalLayout();
        towNiePrzypDoKatCheck = new CheckBox();
        katLayout.addComponent(new TComponent(
                new Label(TSimpleUtil.createName(TOW_WITHOUT_CAT, PREFERED_PARAM_NAME_LENGTH)), towNiePrzypDoKatCheck).createContent(LABEL_WIDTH));
        // The table must exist before initParams, because each parameter adds its row to it.
        initParamTable();
        initKat();
        initParams();
        addComponents(katLayout, paramTable);
        setMargin(TSimpleUtil.MARGIN_TOP_LEFT);
        addStyleName("pcm-small-margin");
        setSizeFull();
        // Gives the parameter table all the remaining vertical space in this layout.
        setExpandRatio(paramTable, 1f);
    }

    private void initParamTable() {
        paramTable = new Table();
        paramTable.setSizeFull();
        // Three columns: name, chosen-values text and a lookup button. createTableItem fills them
        // in this same order.
        paramTable.addContainerProperty(P_PARAM_NAME, String.class, H_BUTTON, H_PARAM_NAME, null, Table.Align.LEFT);
        paramTable.addContainerProperty(P_CHOOSEN_VALUES, String.class, H_BUTTON, H_CHOOSEN_VALUES, null, Table.Align.LEFT);
        paramTable.addContainerProperty(P_BUTTON, Button.class, H_BUTTON, H_BUTTON, null, Table.Align.LEFT);
        paramTable.setColumnWidth(P_PARAM_NAME, 120);
    }

    /**
     * The category selector is opened from a button in katLayout, not from the table, so it gets a
     * holder but no table row.
     */
    private void initKat() {
        final TCompParam compParam = new TCompParam().componentBuild(new TComponent(
                new Label(TSimpleUtil.createName(CATEGORIES, PREFERED_PARAM_NAME_LENGTH)), createTwinColSelect(categories))).typeBuild(Type.CATEGORY).keyBuild(CATEGORIES_KEY);
        final Button btn = new Button("...", new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                getApp().showInSubWindow(new TParamLookup(compParam, "Wybór kategorii"));
            }
        });
        btn.setStyleName("small");
        katLayout.addComponent(new TComponent(new Label("Wybór kategorii"), btn).createContent(LABEL_WIDTH));
        compParams.add(compParam);
    }

    /**
     * LISTA parameters get a twin-select of their stored values. Every other type gets an integer
     * stepper bounded by the parameter's min and max. Both are keyed by parId.
     */
    private void initParams() {
        for (final TParametr param : parWithValues.keySet()) {
            final TCompParam compParam = new TCompParam().componentBuild(new TComponent(new Label(param.getNazwa()),
                    (param.getTypParAsEnum() == TParametr.TypPar.LISTA) ? createTwinColSelect(param) : createStepper(param))).typeBuild(Type.PARAMETER).keyBuild(param.getParId());
            createTableItem(compParam);
            compParams.add(compParam);
        }
    }

    /**
     * Adds a row whose item id is the holder key, so handleKatChange and the lookup can later
     * remove or update it by parId. The second cell shows the current value captions.
     */
    private void createTableItem(final TCompParam compParam) {
        // The row name is taken from the label built in initParams, which is the parameter's name.
        final String paramName = compParam.getComponent().getLabel().getValue();
        final Button btn = new Button("...", new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                getApp().showInSubWindow(new TParamLookup(compParam, "Parametr " + paramName));
            }
        });
        btn.setStyleName("small");
        paramTable.addItem(new Object[]{paramName, compParam.getItemCaptionsAsString(), btn}, compParam.getKey());
    }

    /**
     * When the checkbox is ticked, every holder's component is disabled and all rows are cleared,
     * so getParamMap then returns nothing. Unticking re-applies the category restriction through
     * handleKatChange, which re-enables and re-adds the allowed rows. The parent is refreshed
     * either way.
     */
    private void initListeners() {
        towNiePrzypDoKatCheck.addValueChangeListener(new Property.ValueChangeListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                for (TCompParam compParam : compParams) {
                    Boolean enabled = !(Boolean) event.getProperty().getValue();
                    compParam.getComponent().getComponent().setEnabled(enabled);
                    if (!(enabled)) {
                        paramTable.removeAllItems();
                    }
                }
                if (event.getProperty().getValue() == Boolean.FALSE) {
                    for (TCompParam compParam : compParams) {
                        if (compParam.getType() == Type.CATEGORY) {
                            handleKatChange(compParam);
                        }
                    }
                }
                parent.refreshUI();
            }
        });

    }

    /**
     * Decides which parameters are available after a category change. With categories chosen, it
     * builds an AND of one EXISTS clause per category, so a TKatParam row survives only if its
     * parameter is linked to each chosen category. For example, with categories 3 and 5, only
     * parameters assigned to both remain. With nothing chosen, every component is re-enabled and
     * every parameter row is re-added.
     */
    private void handleKatChange(TCompParam source) {
        if (!(TObjectUtil.nullOrEmpty(source.getParamValue()))) {
            Collection<Object> choosenCategories = (Collection) source.getParamValue();
            IJPQLFilter filter = null;
            for (Object category : choosenCategories) {
                filter = TJPQLFilterFactory.and(filter, TJPQLFilterFactory.exists("SELECT kp1 FROM TKatParam kp1 "
                        + "WHERE kp1.primaryKey.katId =?1 and kp1.primaryKey.parId=this.primaryKey.parId", category));
            }
            //Turn off all parametes components
            for (TCompParam compParam : compParams) {
                // Parameters are first disabled and their rows removed, then the allowed ones are
                // restored below, so rows of parameters no longer linked disappear.
                if (!((Boolean) towNiePrzypDoKatCheck.getValue()) && compParam.getType() == Type.PARAMETER) {
                    compParam.getComponent().getComponent().setEnabled(false);
                    paramTable.removeItem(compParam.getKey());
                }
            }
            List<TKatParam> katParams = getDb().getEntityList(TKatParam.class, filter, null);
            for (TCompParam compParam : compParams) {
                // Re-enabling matters beyond display: getParamMap ignores values of disabled
                // components.
                if (compParam.getType() == Type.PARAMETER && paramInKat(compParam, katParams)) {
                    compParam.getComponent().getComponent().setEnabled(true);
                    createTableItem(compParam);
                }
            }
        } else {
            for (TCompParam compParam : compParams) {
                if (!((Boolean) towNiePrzypDoKatCheck.getValue())) {
                    compParam.getComponent().getComponent().setEnabled(true);
                    if (compParam.getType() == Type.PARAMETER) {
                        createTableItem(compParam);
                    }
                }
            }
        }
    }

    /**
     * Linear match of the holder key against the parId of each returned TKatParam. Returns false
     * for an empty list.
     */
    private boolean paramInKat(TCompParam compParam, List<TKatParam> katParams) {
        for (TKatParam katParam : katParams) {
            if (compParam.getKey().equals(katParam.getPrimaryKey().getParId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first holder with this key, or null when none matches.
     */
    private TCompParam getByKey(Long key) {
        for (TCompParam compParam : compParams) {
            if (compParam.getKey().equals(key)) {
                return compParam;
            }
        }
        return null;
    }

    /**
     * Collects the values that take part in filtering: only parameter holders with a non-empty
     * value and an enabled component. Each key is resolved to its TParametr entity in a short
     * session closed in finally. Insertion order follows compParams.
     */
    public Map<TParametr, Object> getParamMap() {
        TJPASession se = getDb().createJPASession();

        try {
            Map<TParametr, Object> paramMap = new LinkedHashMap<TParametr, Object>();
            if (!(TObjectUtil.nullOrEmpty(compParams))) {
                for (TCompParam compParam : compParams) {
                    if (compParam.getType() == Type.PARAMETER && !(TObjectUtil.nullOrEmpty(compParam.getValue()))) {
                        if (compParam.getComponent().getComponent().isEnabled()) {
                            paramMap.put(se.getEntity(TParametr.class, compParam.getKey()), compParam.getValue());
                        }
                    }
                }
            }
            return paramMap;
        } finally {
            se.close();
        }
    }

    /**
     * Returns the first category holder's selection, or null if there is none. The selection is a
     * collection of katId values.
     */
    public Collection<?> getChoosenCategories() {
        for (TCompParam compParam : compParams) {
            if (compParam.getType() == Type.CATEGORY) {
                return ((Collection<?>) compParam.getValue());
            }
        }
        return null;
    }

    //Helpers
    private TwinColSelect createTwinColSelect(List<TKategoria> kategories) {
        // Item ids are category katId values, which is why getComposedFilter can use the selection
        // directly in an IN on kategoria.katId.
        TwinColSelect twinColSelect = new TwinColSelect();
        twinColSelect.setLeftColumnCaption(AVAILABLE_CATEGORIES);
        twinColSelect.setRightColumnCaption(CHOOSEN_CATEGORIES);
        for (TKategoria kategory : kategories) {
            Long itemId = kategory.getKatId();
            twinColSelect.addItem(itemId);
            twinColSelect.setImmediate(true);
            twinColSelect.setItemCaption(itemId, kategory.getNazwa());
        }
        TSimpleUtil.fitWidthToLongestItem(twinColSelect);
        return twinColSelect;
    }

    /**
     * Item ids are the Integer wartosc of each value and the captions are its text.
     * getItemCaptions maps selected ids back through these captions.
     */
    private TwinColSelect createTwinColSelect(TParametr param) {
        TwinColSelect twinColSelect = new TwinColSelect();
        twinColSelect.setLeftColumnCaption(AVAILABLE_VALUES);
        twinColSelect.setRightColumnCaption(CHOOSEN_VALUES);
        for (TParWartosc parValue : parWithValues.get(param)) {
            Integer itemId = parValue.getPrimaryKey().getWartosc();
            twinColSelect.addItem(itemId);
            twinColSelect.setImmediate(true);
            twinColSelect.setItemCaption(itemId, parValue.getTekst());
        }
        TSimpleUtil.fitWidthToLongestItem(twinColSelect);
        return twinColSelect;
    }

    private IntStepper createStepper(TParametr param) {
        // Typed text is clamped to the parameter's range and text that cannot be parsed becomes
        // null. With min 0 and max 10: "15" gives 10, "-3" gives 0, "5" gives 5, "abc" gives null.
        IntStepper intStepper = new IntStepper() {
            private static final long serialVersionUID = 1L;

            @Override
            protected Integer parseStringValue(String value) {
                try {
                    Integer parsedValue = Integer.parseInt(value);
                    if (parsedValue > getMaxValue()) {
                        return getMaxValue();
                    } else if (parsedValue >= getMinValue()) {
                        return parsedValue;
                    } else {
                        return getMinValue();
                    }

                } catch (Exception e) {
                    return null;
                }
            }
        };

        intStepper.setMinValue(param.getWartMin());
        intStepper.setMaxValue(param.getWartMax());
        intStepper.setStepAmount(1);
        // Starts empty, so the parameter is not part of the filter until the user sets a value.
        intStepper.setValue(null);
        intStepper.setInvalidValuesAllowed(true);
        intStepper.setWidth("100%");
        return intStepper;
    }

    /**
     * Unboxes the checkbox value, so it relies on the checkbox holding a Boolean.
     */
    public boolean isTowNiePrzypDoKat() {
        return (Boolean) towNiePrzypDoKatCheck.getValue();
    }

    /**
     * Dialog that shows a holder's own widget. It edits that widget instance in place, so the
     * value stays in the holder after the window closes.
     */
    private class TParamLookup extends TAbstractLookup {
        //Lookup

        private static final long serialVersionUID = 1L;
        private TCompParam compParam;
        private String windowCaption = "";

        public TParamLookup(TCompParam compParam, String c) {
            this.compParam = compParam;
            windowCaption = c;
        }

        @Override
        public AbstractOrderedLayout createMainContent() {
            VerticalLayout vL = new VerticalLayout();
            // Adds the holder's existing component rather than a copy, moving it into this
            // dialog's layout.
            vL.addComponent(compParam.getComponent().getComponent());
            return vL;
        }

        /**
         * On accept, a category holder recomputes the available parameters. A parameter holder
         * updates its table row text: value captions for a twin-select, or the number as text for
         * a stepper. The parent is then refreshed and the window closed.
         */
        @Override
        public void handleAccept(Button.ClickEvent event) {
            if (compParam.getType() == Type.CATEGORY) {
                handleKatChange(compParam);
            } else {
                Property<String> property = paramTable.getItem(compParam.getKey()).getItemProperty(P_CHOOSEN_VALUES);
                if (compParam.containsCollection()) {
                    property.setValue(compParam.getItemCaptionsAsString());
                } else {

                    property.setValue(compParam.getValue() == null ? null : compParam.getValue() + "");
                }
            }
            parent.refreshUI();
            closeWindow();

        }

        @Override
        public String getCaption() {
            return windowCaption;
        }

        @Override
        public void handleCancel(Button.ClickEvent event) {
            super.handleCancel(event);
        }
    }

    /**
     * Pairs a labelled widget with its role (category or parameter) and its key, which is the
     * parId for parameters and CATEGORIES_KEY for categories. The xxxBuild methods return this so
     * a holder can be set up in one chained expression.
     */
    private class TCompParam {
        //Holder parameter

        private Type type;
        private TComponent component;
        private Long key;

        public TCompParam typeBuild(Type type) {
            setType(type);
            return this;
        }

        public TCompParam componentBuild(TComponent component) {
            setComponent(component);
            return this;
        }

        public TCompParam keyBuild(Long key) {
            setKey(key);
            return this;
        }

        public TCompParam() {
        }

        public Type getType() {
            return type;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public TComponent getComponent() {
            return component;
        }

        public Collection<Object> getValueAsCollection() {
            return (Collection<Object>) getComponentField().getValue();
        }

        public boolean containsCollection() {
            return (getValue() instanceof Collection<?>);
        }

        /**
         * Makes the field immediate so value changes reach the server without a separate submit.
         * This assumes the wrapped component is an AbstractField.
         */
        public void setComponent(TComponent component) {
            ((AbstractField<?>) component.getComponent()).setImmediate(true);
            this.component = component;
        }

        public com.vaadin.ui.AbstractField<Object> getComponentField() {
            return (com.vaadin.ui.AbstractField<Object>) component.getComponent();
        }

        public String getItemCaptionsAsString() {
            return TObjectUtil.getElementsSeparatedByComa(getItemCaptions());
        }

        /**
         * For a collection value, such as a twin-select selection, maps each selected item id to
         * its caption. For a stepper value or an empty selection, returns an empty list.
         */
        public List<Object> getItemCaptions() {
            if (containsCollection() && !(TObjectUtil.nullOrEmpty(getValueAsCollection()))) {
                List<Object> itemCaptions = new ArrayList<Object>();
                for (Object itemId : getValueAsCollection()) {
                    itemCaptions.add(((TwinColSelect) getComponentField()).getItemCaption(itemId));
                }
                return itemCaptions;
            } else {
                return new ArrayList<Object>();
            }
        }

        public Long getKey() {
            return key;
        }

        public void setKey(Long key) {
            this.key = key;
        }

        public Object getValue() {
            return ((AbstractField<?>) component.getComponent()).getValue();
        }

        /**
         * Unchecked cast used for the category selection, which handleKatChange only tests for
         * emptiness and iterates.
         */
        public Collection<Integer> getParamValue() {
            return (Collection<Integer>) getValue();
        }
    }

    private enum Type {

        CATEGORY/*selection of categories*/,
        PARAMETER/*selection of parameter values*/

    }

    //////////////////////////////////////////////IViewFilter implementation///////////////////////////////////////
    @Override
    public String getComposedFilterDescription() {
        return filterDesc.toString();
    }

    /**
     * Builds the filter from the current choices and rewrites the description text. "Without
     * category" short-circuits everything into an IS NULL test on kategoria. Otherwise it builds
     * an optional IN filter on the chosen category ids and one filter per non-empty enabled
     * parameter, then combines them with AND.
     */
    @Override
    public IJPQLFilter getComposedFilter() {
        filterDesc = new StringBuilder();
        IJPQLFilter katFilter = null;
        List<IJPQLFilter> parFilters = new ArrayList<IJPQLFilter>();
        if ((Boolean) towNiePrzypDoKatCheck.getValue()) {
            filterDesc.append("Kategorie:" + TOW_WITHOUT_CAT);
            return TJPQLFilterFactory.isNull(parent.getEntityType(), "kategoria");
        }
//Composing category filters
        for (TCompParam compParam : compParams) {
            if (compParam.getType() != Type.CATEGORY) {
                continue;
            }
            Collection<Object> choosenCategories = compParam.getValueAsCollection();
            if (!TObjectUtil.nullOrEmpty(choosenCategories)) {
                katFilter = TJPQLFilterFactory.in(parent.getEntityType(), "kategoria.katId", choosenCategories);
                filterDesc.append("Kategorie: " + compParam.getItemCaptionsAsString());
            }
            // Only the first category holder is considered; the loop stops after it whether or not
            // categories were chosen.
            break;
        }
//Composing parameter filters
        final Map<TParametr, Object> notEmptyParams = getParamMap();
        if (!(TObjectUtil.nullOrEmpty(notEmptyParams))) {
            // Separates the two parts of the description, e.g. "Kategorie: <captions>;Parametry:
            // X,Y".
            if (katFilter != null) {
                filterDesc.append(";");
            }
            filterDesc.append("Parametry: ");
            //Composing of parameter filters.Generate list of IFilters for AND filter.
            for (Iterator<TParametr> it = notEmptyParams.keySet().iterator(); it.hasNext();) {
                TParametr param = it.next();
                filterDesc.append(param.getNazwa());
                if (it.hasNext()) {
                    filterDesc.append(",");
                }
                // ZAKRES parameters hold a single stepper number. The query text matches goods
                // whose stored value equals that number, or goods with no stored value whose
                // category default equals it.
                if (param.getTypParAsEnum() == TParametr.TypPar.ZAKRES) {
//Compose filter of numeric range type parameter.
                    StringBuilder queryPart = new StringBuilder();
                    queryPart.append("  Select tw from TTowWartosc tw where tw.primaryKey.parId=?key "
                            + " and tw.primaryKey.towId=???.towId and "
                            + " tw.wartosc IN(?value)) \r\n "
                            + " OR EXISTS (select kp from TKatParam kp "
                            + " where kp.primaryKey.parId=?key and "
                            + " kp.wartDom = ?value and "
                            + " NOT EXISTS (select tw2 from TTowWartosc tw2 where tw2.primaryKey.parId=?key "
                            + " and tw2.primaryKey.towId=???.towId) and "
                            + " kp.primaryKey.katId=???.kategoria.katId\r\n");
                    // "?key" and "?value" are substituted textually. For parId 7 and value 15,
                    // every "?key" becomes 7 and every "?value" becomes 15.
                    queryPart = new StringBuilder(queryPart.toString().replace("?key", param.getParId() + "").replace("?value", notEmptyParams.get(param) + ""));
                    parFilters.add(TJPQLFilterFactory.exists(queryPart.toString()));
                } else {
//Composing of list or boolean type parameter.
                    String parValueList = TObjectUtil.getElementsSeparatedByComa((Collection<?>) notEmptyParams.get(param));
                    StringBuilder qExistsWithParValue = new StringBuilder();
                    qExistsWithParValue.append("Select tw from TTowWartosc tw where "
                            + "tw.primaryKey.towId=???.towId and "
                            + "tw.primaryKey.parId=");
                    qExistsWithParValue.append(param.getParId() + "");
                    qExistsWithParValue.append(" and tw.wartosc IN(");
                    qExistsWithParValue.append(parValueList);
                    qExistsWithParValue.append(")");
                    //Exists tow_wartosc with defined value
                    //and not exist tow_wartosc with defined parametr (default value will calculate from kat_param)                    
                    StringBuilder qNotExistsWithPar = new StringBuilder();
                    qNotExistsWithPar.append("Select tw from TTowWartosc tw where "
                            + "tw.primaryKey.towId=???.towId and "
                            + "tw.primaryKey.parId=");
                    qNotExistsWithPar.append(param.getParId() + "");
                    StringBuilder qExistsWithKat = new StringBuilder();
                    qExistsWithKat.append("select kp from TKatParam kp where "
                            + "kp.primaryKey.katId=???.kategoria.katId and "
                            + "kp.primaryKey.parId=");
                    qExistsWithKat.append(param.getParId() + "");
                    qExistsWithKat.append(" and kp.wartDom IN(");
                    qExistsWithKat.append(parValueList);
                    qExistsWithKat.append(")");
                    // A good matches if it stores one of the chosen values for this parameter, or
                    // if it stores no value for it and its category's default value is one of the
                    // chosen values.
                    parFilters.add(TJPQLFilterFactory.or(TJPQLFilterFactory.exists(qExistsWithParValue.toString()), TJPQLFilterFactory.and(
                            TJPQLFilterFactory.notExists(qNotExistsWithPar.toString()),
                            TJPQLFilterFactory.exists(qExistsWithKat.toString()))));
                }
            }
        }
        // No restriction at all yields null. Otherwise only the parts that exist are joined with
        // AND, so a single category filter is returned unchanged.
        if (katFilter == null && TObjectUtil.nullOrEmpty(parFilters)) {
            return null;
        } else if (katFilter == null) {
            return TJPQLFilterFactory.and(parFilters.toArray(new IJPQLFilter[]{}));
        } else if (TObjectUtil.nullOrEmpty(parFilters)) {
            return katFilter;
        } else {
            return TJPQLFilterFactory.and(katFilter, TJPQLFilterFactory.and(parFilters.toArray(new IJPQLFilter[]{})));
        }
    }

    @Override
    public List<TFilteredProperty> getFilteredPropertyList() {
        return null;
    }

    @Override
    public void clearFilter() {
    }
}
