/*
 * Builds a Vaadin tabbed form for configuring a data-warehouse shortcut, and moves the form's
 * state to and from a THDKonfigSerializable. The constructor calls two abstract hooks, which fill
 * dimAndMeasures and hdViewFilters. It then creates the sort component, whose column list is
 * rebuilt from the selected measures and dimensions whenever the dimension component reports a
 * change. createMainContent, through createControlTabSheet and createFilterLayout, is what creates
 * showZerosCheckBox, so the UI must be built before loadFromRaportParams, collectRaportParams or
 * getFilterDescriptionForExport run. loadFromRaportKonfigEntity deserializes the stored parameters
 * and falls back to default parameters if loading them throws. Stored parameters in any other
 * object form are rebuilt from older per-table rows read from the database.
 */
package eu.galnolix.pcraporty.hurtownia.ui;

import com.vaadin.server.Sizeable;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.TJPQLSorter;
import eu.galnolix.pcraporty.hurtownia.data.IHDInputParams;
import eu.galnolix.pcraporty.hurtownia.data.THDDataFactory;
import eu.galnolix.pcraporty.hurtownia.ui.dim.THDDimComponent;
import eu.galnolix.pcraporty.hurtownia.ui.dim.THDDimension;
import eu.galnolix.pcraporty.hurtownia.ui.dim.THDMeasure;
import eu.galnolix.pcraporty.hurtownia.ui.filters.IHDViewerFilter;
import eu.galnolix.pcraporty.hurtownia.ui.filters.THDDateRangeFilterSerializable;
import eu.galnolix.pcraporty.hurtownia.ui.filters.THDFilterSerializable;
import eu.galnolix.pcraporty.hurtownia.ui.filters.THDSelectionFilterSerializable;
import eu.galnolix.pcraporty.rapscheduler.TSortConfigComponent;
import eu.galnolix.pcraporty.reports.datawarehouse.data.DateFilterData;
import eu.galnolix.pcraporty.reports.datawarehouse.data.TDWItem;
import eu.galnolix.pcraporty.reports.datawarehouse.data.TDateFilterData;
import eu.galnolix.pcraporty.reports.datawarehouse.data.TRaportKonfigDataParam;
import eu.galnolix.pcraporty.reports.datawarehouse.data.TStandardFilterData;
import eu.galnolix.pcraporty.reports.datawarehouse.ui.TDWDimensionLayoutComponent;
import eu.galnolix.pcraporty.reports.general.data.TRaportKonfig;
import eu.galnolix.pcraporty.reports.general.data.TReportDeserializer;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcutils.RaportZa;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TSimpleUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 *
 * Klas bazowa do generowania formularza konfiguracji widoku ('skrótu') dla
 * scenariuszy opartych na hurtowni danych. Klasa dekorowana jest
 * schematem/djagramem z panelu: {@link THDDimComponent} i dowolną
 * liczbą obiektów implementujących {@link IHDViewerFilter}. Formularz stanowi
 * całościowy interfejs do wprowadzania argumentów wejściowych łączących
 * definicję widoku danych, opis sposobu ich wyświetlania i listę elementów
 * umieszczonych na formularzu jako dodatek do standardowej definicji
 * skrótu/konfiguracji.
 *
 */
abstract public class THDConfigForm extends TShortcutForm<THDKonfigSerializable> {

    private static final long serialVersionUID = 1L;

    /**
     * Domyślna szerokość kolumny z opisem dla filtrów wprowadzanych do
     * formularz (w pikslech).
     */
    protected static int LABEL_COMP_WITDH = 120;
    /**
     * Domyślna szerokość kolumny z opcjami dla filtrów wprowadzanych do
     * formularz (w pikslech).
     */
    protected static int OPTIONS_COMP_WITDH = 180;
    /**
     * Domyślna szerokość kolumny ze statusami dla filtrów wprowadzanych do
     * formularz (w pikslech).
     */
    protected static int STATUS_COMP_WITDH = 200;
    /**
     * Domyślna szerokość kolumny z przyciskami dla filtrów wprowadzanych do
     * formularz (w pikslech).
     */
    protected static int BUTTONS_COMP_WITDH = 200;
    /**
     * Zakładka definiująca convencję wyboru grupowania i jednostek dzielenia
     * (dokładność/poziom agregacji) dla dla poszczególdnych pozycji tabeli
     * wyniosu - wymiarów oraz sposób prezentacji miar podstawowych dla
     * poszczegulnych grup.
     */
    protected THDDimComponent dimAndMeasures;

    /**
     * Lista elementów stanowiących dodatek do segmentu definicji używanego
     * zwykle w modułach raportów klasycznych i odpowiadającego zawesze z
     * selektorem zdefiniowanym w scenariuszu/opisie grupowania i wymiarów, w
     * oparciu o którego wartości etem rozbudowano widok.
     */
    protected List<IHDViewerFilter> hdViewFilters;

    /**
     * Konstruktor klasy
     *
     * @param db klasa wewnętrznego do obsługi odwołań bazodanowych wskazująca
     * na bazę używaną w bieżącym kontekście bezpieczeństwa
     * @param mode tryb edycji widoku
     */
    public THDConfigForm(TJPADatabase db, ShortcutFormMode mode) {
        // Hands db and mode to the base form. The inherited members used later, database in
        // readOldShortcutParams and getWorkMode in createControlTabSheet, belong to that base
        // form.
        super(db, mode);
        // The list must exist before initializeHDFilters runs so the hook can add filters to it.
        // Its insertion order decides the row order in createFilterLayout and the key order in
        // getFilterDescriptionForExport.
        hdViewFilters = new LinkedList<>();
        // The hook must assign dimAndMeasures, because the rest of this constructor dereferences
        // it. Both hooks run inside this base constructor, so a subclass's own field initializers
        // have not run yet when they execute.
        initializeDimAndMeasureModule();
        initializeHDFilters();
        //controll pojemników na kolumny dostępne dla sortowania
        sortConfigComponent = new TSortConfigComponent();
        //pierwsze ustawienie poemnika sortowania (w oparciu o aktualny stan definicji wymiarów i miar
        sortConfigComponent.setColumns(buildAvailableColumnsMap());
        //rejestacja listenera wymuszającego ponownie ustawienie poemnika sortowania po zmianie
        dimAndMeasures.registerChangeListener(new IHDViewerElement.IHDViewElementChangeListener() {
            // Rebuilds the sort columns each time the dimension component signals a change, so the
            // sort selector only offers columns that match the current choice of measures and
            // dimensions.
            @Override
            public void hdViewElemenChanged(IHDViewerElement element) {
                sortConfigComponent.setColumns(buildAvailableColumnsMap());
            }
        });

    }

    /**
     * Opakowuje przekazana zawartość (najcześciej kontentere pionowy),
     * dekorului w obramowanie i Wynieniaja wypelnaia ekranu.
     *
     * @param layout zawartść tabs-heet-a
     * @return zawartść tabs-heet-a dekorowana
     */
    private Panel wrapLayout(AbstractOrderedLayout layout) {
        // Changes the passed layout itself, giving it a margin and the control-panel style, before
        // placing it in a full-size panel. createControlTabSheet calls this for every tab's
        // content.
        layout.setMargin(true);
        layout.addStyleName("pcm-dw-control-panel");
        Panel panel = TSimpleUtil.createFullSizePanel(layout);
        return panel;
    }

    /**
     * @return Kontener zawierajcy zakładkń definiująca wybór grupowania i jednostek dzielenia dla 
     * poszczególdnych wymiarów oraz sposób prezentacji miar podstawowych dla
     * poszczegulnych grup.
     */
    protected AbstractOrderedLayout createDimAndMeasureLayout() {
        // Asks the dimension component for a new complete component on each call and casts it to
        // an ordered layout. A different component type would raise ClassCastException here.
        return (AbstractOrderedLayout) dimAndMeasures.createCompleteComponent();
    }

    /**
     * @return mapa wszystkich dostępnych do sortowania pól.
     */
    protected Map<Object, String> buildAvailableColumnsMap() {
        // LinkedHashMap keeps insertion order, so the sort selector lists all measures first and
        // the dimension description columns after them. A key that is put again keeps its first
        // position but takes the later caption.
        Map<Object, String> propertyIds = new LinkedHashMap<>();

        for (THDMeasure m : dimAndMeasures.getSelectedMeasuresInfo()) {
            // Each selected measure contributes only its okres1 property id as a sortable key,
            // captioned with the measure's toString.
            propertyIds.put(m.getOkres1PropertyId(), m.toString());
        }
        // Goes through every group option of each selected dimension, not only one option. So each
        // description property any option offers becomes sortable.
        for (THDDimension d : dimAndMeasures.getSelectedDimensionsInfo()) {
            for (THDDimension.THDDimGroupOption g : d.getGroupOptions()) {
                for (String p : g.getDescriptions().keySet()) {
                    // Caption is the dimension caption joined to the description text. For
                    // example, a dimension captioned "Towar" whose option describes "Towar_Nazwa"
                    // as "Nazwa" yields the entry "Towar_Nazwa" -> "Towar - Nazwa".
                    propertyIds.put(p, d.getCaption()+" - "+g.getDescriptions().get(p));

                }
            }
        }
        return propertyIds;
    }

    /**
     * Created once in the constructor and kept across calls to createControlTabSheet. It is placed
     * only on the Config and Schedule presentation tab, but collectRaportParams and
     * loadFromRaportParams always use it.
     */
    protected TSortConfigComponent sortConfigComponent;

 

    /**
     * @return komponent zawierajcy wszystkie filtry i zestawaiające je
     * jednoznaczy wyraz graficzny typu checkbox (wybór słownika służącego do
     * rozszerzenia skrótu o dodatkową informację raportową)
     */
    protected AbstractOrderedLayout createFilterLayout() {
        // Lays out each filter in two grid rows, a component row followed by a blank spacer row,
        // and puts the show-zeros checkbox on a final row. With two filters, rows 0 and 2 hold the
        // filters, rows 1 and 3 are spacers, and row 4 holds the checkbox, five rows in all.
        VerticalLayout vL = new VerticalLayout();
        // The grid starts with four columns and one row. Vaadin's GridLayout rejects an
        // addComponent outside its current size, so every new row is added with setRows before
        // anything is placed on it.
        GridLayout gr = new GridLayout(4, 1);
        vL.addComponent(gr);

        int col = 0;
        int row = 0;

        for (IHDViewerElement e : hdViewFilters) {
            // Columns restart at zero for each filter and are packed leftwards. A filter without a
            // label component therefore puts its options in column 0, and columns only line up
            // when filters supply the same set of parts.
            col = 0;
            IHDViewerFilter f = (IHDViewerFilter) e;

            // Row 0 already exists in the new grid, so the grid only has to grow for later
            // filters.
            if (row > 0) {
                gr.setRows(row + 1);
            }

            if (f.getLabelComponent() != null) {
                // Label, options and status parts get the instance widths in pixels, which start
                // from the static defaults. The buttons part is added below without a width being
                // set.
                f.getLabelComponent().setWidth(labelComponentWidth, Sizeable.Unit.PIXELS);
                gr.addComponent(f.getLabelComponent(), col++, row);
            }

            if (f.getOptionsComponent() != null) {
                f.getOptionsComponent().setWidth(optionsComponentWidth, Sizeable.Unit.PIXELS);
                gr.addComponent(f.getOptionsComponent(), col++, row);
            }

            if (f.getStatusComponent() != null) {
                f.getStatusComponent().setWidth(statusComponentWidth, Sizeable.Unit.PIXELS);
                gr.addComponent(f.getStatusComponent(), col++, row);
            }

            if (f.getButtonsComponent() != null) {
                // The buttons take the last column reached, and col is not advanced because
                // nothing follows them in the row.
                gr.addComponent(f.getButtonsComponent(), col, row);
            }

            row++;
            gr.setRows(row + 1);
            // Fills all four cells of the spacer row with a pair of blank labels, which puts a
            // vertical gap between consecutive filters.
            for (int i = 0; i < 4; i++) {
                gr.addComponent(TSimpleUtil.createWithSpacing(new Label(" "), new Label(" ")), i, row);
            }
            row++;
        }

        // The final row puts an empty label of label width in column 0, so the checkbox in column
        // 1 sits under the options column of filters that have labels.
        gr.setRows(row + 1);
        gr.addComponent(TSimpleUtil.createLabel("", labelComponentWidth), 0, row);

        // A new checkbox is created on every call and replaces the field. The field therefore
        // points at the checkbox of the most recently built layout, and it stays null until this
        // method has run once.
        showZerosCheckBox = new CheckBox("Pokaż zerowe");
        gr.addComponent(showZerosCheckBox, 1, row);
        gr.addComponent(new Label(""), 2, row);
        gr.addComponent(new Label(""), 3, row);

        return vL;

    }
    /**
     * Holds the show-zeros choice. It is read by loadFromRaportParams, collectRaportParams and
     * getFilterDescriptionForExport, and written by them through setValue and getValue.
     */
    private CheckBox showZerosCheckBox;

    /**
     * Builds a new tab sheet on each call, so every call also creates new filter and dimension
     * layouts and a new show-zeros checkbox. Each tab change triggers dimAndMeasures.refreshUI.
     */
    public TabSheet createControlTabSheet() {


        TabSheet controlArea = new TabSheet();
        controlArea.setSizeFull();
        controlArea.addStyleName("bar");
        // Config falls through into Schedule, so both share the shortcut-description, data-range
        // and presentation tabs. Schedule alone adds the automatic-execution tab afterwards.
        switch (getWorkMode()) {
            case Config:
            case Schedule:
                AbstractOrderedLayout filterLayout = createFilterLayout();
                filterLayout.setMargin(true);
                filterLayout.setStyleName("pcm-small-margin");
                VerticalLayout vL = new VerticalLayout();
                vL.setSpacing(true);
                // Puts the inherited shortcut description fields and the filter grid in separate
                // titled panels, stacked on the first tab.
                vL.addComponent(TSimpleUtil.createFullSizePanel(createShortcutDescriptionLayout(), "Skrót"));
                vL.addComponent(TSimpleUtil.createFullSizePanel(filterLayout, "Zakres danych"));
                controlArea.addTab(wrapLayout(vL), "Parametry skrótu i zakres danych");
                // Refreshes the sort columns before the sort component is shown, so it reflects
                // whatever dimension state was loaded before the tab sheet was built.
                sortConfigComponent.setColumns(buildAvailableColumnsMap());
                AbstractOrderedLayout dimLayout = createDimAndMeasureLayout();
                // The dimension layout gets a fixed height only in this branch; the Generatation
                // branch leaves its height as the component created it.
                dimLayout.setHeight("300px");
                vL = new VerticalLayout();
                vL.setSpacing(true);
                vL.addComponent(dimLayout);
                vL.addComponent(sortConfigComponent);
                controlArea.addTab(wrapLayout(vL), "Sposób prezentacji w tabeli");
                // Only the Schedule mode gets the inherited schedule layout as a third tab.
                if (getWorkMode().equals(ShortcutFormMode.Schedule)) {
                    controlArea.addTab(wrapLayout(createScheduleLayout()), "Automatyczne wykonanie");
                }
                break;
            case Generatation:
                // Generatation shows only the filter grid and the dimension layout. It has no
                // shortcut description and no sort component, and the filter grid gets its margin
                // from wrapLayout instead of the small-margin style.
                controlArea.addTab(wrapLayout(createFilterLayout()), "Zakres danych");
                controlArea.addTab(wrapLayout(createDimAndMeasureLayout()), "Sposób prezentacji w tabeli");
                break;
        }
        controlArea.addSelectedTabChangeListener(new TabSheet.SelectedTabChangeListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void selectedTabChange(TabSheet.SelectedTabChangeEvent event) {
                // Runs on every tab switch, whichever tab becomes selected.
                dimAndMeasures.refreshUI();
            }
        });

        return controlArea;
    }

    public AbstractOrderedLayout createMainContent() {
        // Each call builds a new control tab sheet, and with it a new show-zeros checkbox. Only
        // the latest one is referenced by the field.
        VerticalLayout mainContent = new VerticalLayout();
        mainContent.addComponents(createControlTabSheet());
        mainContent.setSpacing(true);
        mainContent.setSizeFull();
        // Also sets the inherited preferred window width to 970, so whichever window shows this
        // content is sized for the four filter columns.
        setPreferedWindowWidth(970);
        return mainContent;
    }

    /**
     * @param id identyfikator szukanego elementu
     * @return obiekt filtra o wskazanym identyfikatorze (po lokalny argument
     * określający element na liście i gdy element nie zostanie znalezony,
     * metoda zwraca wartośc null.
     */
    protected IHDViewerFilter findHDFilter(IHDViewerElement.HDViewerElementId id) {
        // Linear search in list order that returns the first filter whose id matches, or null when
        // none does. id is the receiver of equals, so a null id throws NullPointerException.
        for (IHDViewerFilter e : hdViewFilters) {
            if (id.equals(e.getViewElementId())) {
                return (IHDViewerFilter) e;
            }
        }
        return null;
    }

    @Override
    public void loadFromRaportParams(THDKonfigSerializable raportParams) {
        // Requires the UI to be built already, since showZerosCheckBox only exists after
        // createFilterLayout has run.
        showZerosCheckBox.setValue(raportParams.getShowZeros());
        // A null dimension definition leaves the dimension component in its current state.
        if (raportParams.getDimAndMeasure() != null) {
            dimAndMeasures.loadSerializedData(raportParams.getDimAndMeasure());
        }
        // Columns are rebuilt after the dimension data is loaded and before the sorted column is
        // set, so the stored sort key is matched against the columns of the loaded definition.
        sortConfigComponent.setColumns(buildAvailableColumnsMap());
        // Only the first element of each sort array is used, which matches the one-element arrays
        // written by collectRaportParams. Null or empty arrays leave the sort component as it is.
        if (raportParams.getSortedPropertyIds() != null && raportParams.getSortedPropertyIds().length > 0) {
            sortConfigComponent.setSortedPropertyId(raportParams.getSortedPropertyIds()[0]);
        }


        if (raportParams.getSortAscending() != null && raportParams.getSortAscending().length > 0) {
            sortConfigComponent.setAscending(raportParams.getSortAscending()[0]);
        }

        // Each stored filter entry is cast to THDFilterSerializable and routed to the form filter
        // with the same id. Any exception raised by an entry here is caught by
        // loadFromRaportKonfigEntity, which then loads the default parameters.
        Collection<Serializable> dataList = raportParams.getHdFilters();
        if (!TObjectUtil.nullOrEmpty(dataList)) {
            for (Serializable s : dataList) {
                IHDViewerFilter f = findHDFilter(((THDFilterSerializable) s).getId());
                f.loadSerializedData(s);
            }
        }

    }

    @Override
    public THDKonfigSerializable collectRaportParams() {
        // Starts from createDefaultParams, so a subclass that overrides it decides the concrete
        // params object. Filter data is then appended to the collection that object returns.
        THDKonfigSerializable params = createDefaultParams();
        // The sort key is stored as its String form even though column keys are Objects. Both sort
        // values are wrapped in one-element arrays.
        params.setSortedPropertyIds(new String[]{sortConfigComponent.getSortedPropertyId().toString()});
        params.setSortAscending(new Boolean[]{sortConfigComponent.getAscending()});
        params.setShowZeros(showZerosCheckBox.getValue());
        params.setDimAndMeasure(dimAndMeasures.getSerializableData());
        for (IHDViewerFilter f : hdViewFilters) {
            // Filters are serialized in list order. On load they are matched by id, so that order
            // does not matter when reading them back.
            params.getHdFilters().add(f.getSerializableData());
        }

        return params;
    }

    @Override
    public THDKonfigSerializable createDefaultParams() {
        // Used as the starting object in collectRaportParams and convertFormOldFormat, and as the
        // fallback in loadFromRaportKonfigEntity.
        return new THDKonfigSerializable();
    }

    public THDDimComponent getDimAndMeasures() {
        return dimAndMeasures;
    }

    public List<IHDViewerFilter> getHdViewFilters() {
        // Returns the form's own list, so callers that change it change the filters this form lays
        // out, serializes and checks.
        return hdViewFilters;
    }

    public CheckBox getShowZerosCheckBox() {
        return showZerosCheckBox;
    }

    public TSortConfigComponent getSortConfigComponent() {
        return sortConfigComponent;
    }

 

    /**
     * @return mapa zawierająca opis filtrów po zbiorze argumentów filtracji do
     * wykorzystan przy generowaniu listy filtrów na wydruku tabeli wyniosu.
     */
    public Map<String, Object> getFilterDescriptionForExport() {
        // Keys keep insertion order: the filters in list order, then "Pozycje zerowe" last with
        // "Tak" or "Nie". Two filters with the same filter name share one key, and the later one's
        // description wins.
        Map<String, Object> result = new LinkedHashMap<>();
        for (IHDViewerFilter f : hdViewFilters) {
            result.put(f.getFilterName(), f.getSelectionDescription());
        }

        result.put("Pozycje zerowe", showZerosCheckBox.getValue() ? "Tak" : "Nie");

        return result;
    }

    /**
     * Metoda pomocnicza wyznaczająca tablolica starych parametrów konfiguracji
     * na podstawei identyfikatora konfiguracji
     *
     * @param configId identyfikator konfiguracji
     * @return lista starych parametrów posortowana po typie danych
     */
    protected List<TRaportKonfigDataParam> readOldShortcutParams(Object configId) {
        // The session is closed in finally, so it is released whether or not the query throws.
        TJPASession se = database.createJPASession();
        try {
            // Selects every stored parameter row whose primaryKey.rapKonfigId equals configId,
            // ordered by primaryKey.dataType. The result may be empty.
            return se.getEntityList(TRaportKonfigDataParam.class, TJPQLFilterFactory.equal(TRaportKonfigDataParam.class, "primaryKey.rapKonfigId", configId), new TJPQLSorter().addPropertySorter(TRaportKonfigDataParam.class, "primaryKey.dataType", true));
        } finally {
            se.close();
        }
    }

    /**
     * Rebuilds parameters from the older per-table rows of one configuration. Each row's data type
     * name chooses a branch: purchase and sale rows give the dimension and measure definition, the
     * two date types give an F_OKRES1 range filter, and the listed table names give selection
     * filters. Rows of other types are ignored. When no rows exist, the default params are
     * returned unchanged.
     */
    protected THDKonfigSerializable convertFormOldFormat(Long konfigId) {
        THDKonfigSerializable param = createDefaultParams();

        // Maps lower-cased old table names to filter ids. It is looked up by the selection-filter
        // branch, which builds a new filter with the id found for the row's table name.
        Map<String, IHDViewerElement.HDViewerElementId> filterMapping = new HashMap<>();
        filterMapping.put("towar", IHDViewerElement.HDViewerElementId.F_TOWAR);
        filterMapping.put("dwtowarview", IHDViewerElement.HDViewerElementId.F_TOWAR);
        filterMapping.put("dwmagazynview", IHDViewerElement.HDViewerElementId.F_SKLEP);
        filterMapping.put("sklep", IHDViewerElement.HDViewerElementId.F_SKLEP);
        filterMapping.put("dwkontrahent", IHDViewerElement.HDViewerElementId.F_KONTRAHENT);
        filterMapping.put("dwtypdokview", IHDViewerElement.HDViewerElementId.F_TYP_DOK);
        filterMapping.put("dwtypdok", IHDViewerElement.HDViewerElementId.F_TYP_DOK);
        filterMapping.put("dwproducentview", IHDViewerElement.HDViewerElementId.F_PRODUCENT);
        filterMapping.put("dwdata", IHDViewerElement.HDViewerElementId.F_OKRES1);
        filterMapping.put("dwdatastanview", IHDViewerElement.HDViewerElementId.F_OKRES1);
        // Rows are handled in the order of the query, so when several rows fill the same slot,
        // such as two purchase or sale rows, the later row's definition replaces the earlier one.
        List<TRaportKonfigDataParam> oldParams = readOldShortcutParams(konfigId);
        if (!TObjectUtil.nullOrEmpty(oldParams)) {
            for (TRaportKonfigDataParam p : oldParams) {
                // The enum name is lower-cased before matching, so the switch cases compare
                // against lower-case text only.
                String tableName = p.getPrimaryKey().getDataTypeAsEnum().toString();
                switch (tableName.toLowerCase()) {
                    case "dwzakup":
                    case "dwsprzedaz":
                        // The stored bytes of a purchase or sale row must deserialize to the old
                        // main element data. Any other object makes the cast throw.
                        TDWDimensionLayoutComponent.TMainElementData oldDimAndMeasures = (TDWDimensionLayoutComponent.TMainElementData) TReportDeserializer.deserialize(p.getDataToSerialize());
                        List<TDWItem> oldSelectedDims = oldDimAndMeasures.getChoosenDimensions();
                        List<IHDInputParams.IHDDimensionParam> newSelectedDimensions = new ArrayList<>();
                        // Each chosen old dimension is matched by its lower-cased name. A
                        // recognised name creates a new dimension parameter from the factory with
                        // the number that case passes, then sets the group property, group option
                        // and description list from the old group data.
                        for (TDWItem oldDim : oldSelectedDims) {
                            IHDInputParams.IHDDimensionParam newDim = null;

                            // Raw-type cast of this dimension's entry, which maps an old group
                            // item to its description items. A null or empty entry makes each case
                            // fall back to its fixed default group.
                            Map<TDWItem, List<TDWItem>> oldGroupWithDescriptions = (Map) oldDimAndMeasures.getChoosenGroupsAndDescriptions().get(oldDim);
                            switch (oldDim.getDimensionName().toLowerCase()) {
                                case "data":
                                    // For the date dimension, old descriptions are not copied. The
                                    // description list always holds exactly the chosen group
                                    // property.
                                    newDim = THDDataFactory.createDimensionParam(1);
                                    newDim.setDescriptionPropertyIds(new ArrayList<String>());
                                    if (TObjectUtil.nullOrEmpty(oldGroupWithDescriptions)) {
                                        newDim.setGroupPropertyId("Data_Miesiac");
                                        newDim.setGroupOption(2);
                                        newDim.getDescriptionPropertyIds().add("Data_Miesiac");

                                    } else {
                                        // Only the first key yielded by the map's iterator is
                                        // used; any further groups in the map are ignored.
                                        TDWItem oldGroup = oldGroupWithDescriptions.keySet().iterator().next();
                                        // A group column outside these four cases still leaves
                                        // newDim in place with an empty description list, and it
                                        // is added below.
                                        switch (oldGroup.getColName().toLowerCase()) {
                                            case "dataid":
                                                newDim.setGroupPropertyId("Data_Dzien");
                                                newDim.setGroupOption(1);
                                                newDim.getDescriptionPropertyIds().add("Data_Dzien");
                                                break;
                                            case "rokmies":
                                                newDim.setGroupPropertyId("Data_Miesiac");
                                                newDim.setGroupOption(2);
                                                newDim.getDescriptionPropertyIds().add("Data_Miesiac");
                                                break;
                                            case "rokkwar":
                                                newDim.setGroupPropertyId("Data_Kwartal");
                                                newDim.setGroupOption(3);
                                                newDim.getDescriptionPropertyIds().add("Data_Kwartal");
                                                break;
                                            case "rok":
                                                newDim.setGroupPropertyId("Data_Rok");
                                                newDim.setGroupOption(4);
                                                newDim.getDescriptionPropertyIds().add("Data_Rok");
                                                break;
                                        }

                                    }
                                    break;
                                case "towar":
                                    // With no old grouping, the product dimension groups by
                                    // Towar_Id with option 1 and describes by Towar_Nazwa.
                                    newDim = THDDataFactory.createDimensionParam(4);
                                    newDim.setDescriptionPropertyIds(new ArrayList<String>());
                                    if (TObjectUtil.nullOrEmpty(oldGroupWithDescriptions)) {
                                        newDim.setGroupPropertyId("Towar_Id");
                                        newDim.setGroupOption(1);
                                        newDim.getDescriptionPropertyIds().add("Towar_Nazwa");
                                    } else {
                                        TDWItem oldGroup = oldGroupWithDescriptions.keySet().iterator().next();
                                        List<TDWItem> oldDescriptions = oldGroupWithDescriptions.get(oldGroup);
                                        // The old group column chooses between product, category
                                        // and unit grouping. Each branch then translates only the
                                        // description columns it recognises.
                                        switch (oldGroup.getColName().toLowerCase()) {
                                            case "towid":
                                                newDim.setGroupPropertyId("Towar_Id");
                                                newDim.setGroupOption(1);
                                                // Old description columns are translated in their
                                                // original order, and unknown ones are dropped. For
                                                // example, old descriptions [kod, nazwa, xyz] become
                                                // [Towar_Kod, Towar_Nazwa].
                                                for (TDWItem oldDescr : oldDescriptions) {
                                                    switch (oldDescr.getColName().toLowerCase()) {
                                                        case "nazwa":
                                                            newDim.getDescriptionPropertyIds().add("Towar_Nazwa");
                                                            break;
                                                        case "skrot":
                                                            newDim.getDescriptionPropertyIds().add("Towar_Skrot");
                                                            break;
                                                        case "cku":
                                                            newDim.getDescriptionPropertyIds().add("Towar_CKU");
                                                            break;
                                                        case "kod":
                                                            newDim.getDescriptionPropertyIds().add("Towar_Kod");
                                                            break;
                                                        case "towarid":
                                                            newDim.getDescriptionPropertyIds().add("Towar_Id");
                                                            break;
                                                        case "dostawcy":
                                                            newDim.getDescriptionPropertyIds().add("Towar_Dostawca");
                                                            break;
                                                        case "producentskrot":
                                                            newDim.getDescriptionPropertyIds().add("Towar_SkrotProd");
                                                            break;
                                                        case "producentnip":
                                                            newDim.getDescriptionPropertyIds().add("Towar_NIPProd");
                                                            break;
                                                        case "producentmiasto":
                                                            newDim.getDescriptionPropertyIds().add("Towar_MiastoProd");
                                                            break;
                                                        case "producentulica":
                                                            newDim.getDescriptionPropertyIds().add("Towar_UlicaProd");
                                                            break;
                                                        case "producentnazwa":
                                                            newDim.getDescriptionPropertyIds().add("Towar_NazwaProd");
                                                            break;
                                                        case "producentid":
                                                            newDim.getDescriptionPropertyIds().add("Towar_IdProducenta");
                                                            break;
                                                        case "asortnazwa":
                                                            newDim.getDescriptionPropertyIds().add("Towar_NazwaAsort");
                                                            break;
                                                        case "asortid":
                                                            newDim.getDescriptionPropertyIds().add("Towar_IdAsort");
                                                            break;
                                                        case "kategorianazwa":
                                                            newDim.getDescriptionPropertyIds().add("Towar_NazwaKat");
                                                            break;
                                                        case "kategoriaid":
                                                            newDim.getDescriptionPropertyIds().add("Towar_IdKat");
                                                            break;
                                                        case "jm_nazwa":
                                                            newDim.getDescriptionPropertyIds().add("Towar_JM");
                                                            break;
                                                        case "stawka_proc":
                                                            newDim.getDescriptionPropertyIds().add("Towar_Stawka");
                                                            break;
                                                    }
                                                }
                                                break;
                                            case "katid":
                                                newDim.setGroupPropertyId("Kategoria_Id");
                                                newDim.setGroupOption(2);
                                                for (TDWItem oldDescr : oldDescriptions) {
                                                    switch (oldDescr.getColName().toLowerCase()) {
                                                        case "nazwa":
                                                            newDim.getDescriptionPropertyIds().add("Kategoria_Nazwa");
                                                            break;
                                                        case "kategoriaid":
                                                            newDim.getDescriptionPropertyIds().add("Kategoria_Id");
                                                            break;
                                                    }
                                                }
                                                break;
                                            case "jmid":
                                                newDim.setGroupPropertyId("JM_Id");
                                                newDim.setGroupOption(3);
                                                for (TDWItem oldDescr : oldDescriptions) {
                                                    switch (oldDescr.getColName().toLowerCase()) {
                                                        case "nazwa":
                                                            newDim.getDescriptionPropertyIds().add("JM_Nazwa");
                                                            break;
                                                        case "jednostkamiaryid":
                                                            newDim.getDescriptionPropertyIds().add("JM_Id");
                                                            break;
                                                    }
                                                }
                                                break;
                                        }

                                    }
                                    break;
                                case "producent":
                                    // For producers the group property and option are fixed
                                    // whatever the old group was. Only the descriptions of the
                                    // first old group are translated.
                                    newDim = THDDataFactory.createDimensionParam(8);
                                    newDim.setDescriptionPropertyIds(new ArrayList<String>());
                                    newDim.setGroupPropertyId("Producent_Id");
                                    newDim.setGroupOption(0);
                                    if (TObjectUtil.nullOrEmpty(oldGroupWithDescriptions)) {
                                        newDim.getDescriptionPropertyIds().add("Producent_Nazwa");
                                    } else {
                                        TDWItem oldGroup = oldGroupWithDescriptions.keySet().iterator().next();
                                        List<TDWItem> oldDescriptions = oldGroupWithDescriptions.get(oldGroup);
                                        for (TDWItem oldDescr : oldDescriptions) {
                                            switch (oldDescr.getColName().toLowerCase()) {
                                                case "nazwa":
                                                    newDim.getDescriptionPropertyIds().add("Producent_Nazwa");
                                                    break;
                                                case "skrot":
                                                    newDim.getDescriptionPropertyIds().add("Producent_Skrot");
                                                    break;
                                                case "miasto":
                                                    newDim.getDescriptionPropertyIds().add("Producent_Miasto");
                                                    break;
                                                case "nip":
                                                    newDim.getDescriptionPropertyIds().add("Producent_NIP");
                                                    break;
                                                case "kontrahentid":
                                                    newDim.getDescriptionPropertyIds().add("Producent_Id");
                                                    break;
                                            }
                                        }
                                    }
                                    break;
                                case "sklep":
                                    // For stores, grouping by sklepid keeps the store grouping and
                                    // translates its descriptions. Any other group column falls to
                                    // the default branch.
                                    newDim = THDDataFactory.createDimensionParam(3);
                                    newDim.setDescriptionPropertyIds(new ArrayList<String>());
                                    if (TObjectUtil.nullOrEmpty(oldGroupWithDescriptions)) {
                                        newDim.setGroupPropertyId("Sklep_SklepId");
                                        newDim.setGroupOption(1);
                                        newDim.getDescriptionPropertyIds().add("Sklep_Nazwa");
                                    } else {
                                        TDWItem oldGroup = oldGroupWithDescriptions.keySet().iterator().next();
                                        List<TDWItem> oldDescriptions = oldGroupWithDescriptions.get(oldGroup);
                                        switch (oldGroup.getColName().toLowerCase()) {
                                            case "sklepid":
                                                newDim.setGroupPropertyId("Sklep_SklepId");
                                                newDim.setGroupOption(1);
                                                for (TDWItem oldDescr : oldDescriptions) {
                                                    switch (oldDescr.getColName().toLowerCase()) {
                                                        case "nazwa":
                                                            newDim.getDescriptionPropertyIds().add("Sklep_Nazwa");
                                                            break;
                                                        case "skrot":
                                                            newDim.getDescriptionPropertyIds().add("Sklep_Skrot");
                                                            break;
                                                        case "miasto":
                                                            newDim.getDescriptionPropertyIds().add("Sklep_Miasto");
                                                            break;
                                                        case "ulica":
                                                            newDim.getDescriptionPropertyIds().add("Sklep_Ulica");
                                                            break;
                                                        case "nip":
                                                            newDim.getDescriptionPropertyIds().add("Sklep_Nip");
                                                            break;
                                                        case "nrsklepu":
                                                            newDim.getDescriptionPropertyIds().add("Sklep_Numer");
                                                            break;
                                                        case "kontrahentid":
                                                            newDim.getDescriptionPropertyIds().add("Sklep_SklepId");
                                                            break;
                                                    }
                                                }
                                                break;
                                            default:
                                                // Any non-sklepid group gets the Grupa_ID grouping
                                                // with option 2 and a single Grupa_Nazwa
                                                // description, and the old descriptions are ignored.
                                                newDim.setGroupPropertyId("Grupa_ID");
                                                newDim.setGroupOption(2);
                                                newDim.getDescriptionPropertyIds().add("Grupa_Nazwa");
                                        }

                                    }
                                    break;
                                case "kontrahent":
                                    // Contractors follow the producer pattern: a fixed Kontr_Id
                                    // group with option 0, and descriptions translated from the
                                    // first old group only.
                                    newDim = THDDataFactory.createDimensionParam(7);
                                    newDim.setDescriptionPropertyIds(new ArrayList<String>());
                                    newDim.setGroupPropertyId("Kontr_Id");
                                    newDim.setGroupOption(0);
                                    if (TObjectUtil.nullOrEmpty(oldGroupWithDescriptions)) {
                                        newDim.getDescriptionPropertyIds().add("Kontr_Nazwa");
                                    } else {
                                        TDWItem oldGroup = oldGroupWithDescriptions.keySet().iterator().next();
                                        List<TDWItem> oldDescriptions = oldGroupWithDescriptions.get(oldGroup);
                                        for (TDWItem oldDescr : oldDescriptions) {
                                            switch (oldDescr.getColName().toLowerCase()) {
                                                case "nazwa":
                                                    newDim.getDescriptionPropertyIds().add("Kontr_Nazwa");
                                                    break;
                                                case "skrot":
                                                    newDim.getDescriptionPropertyIds().add("Kontr_Skrot");
                                                    break;
                                                case "miasto":
                                                    newDim.getDescriptionPropertyIds().add("Kontr_Miasto");
                                                    break;
                                                case "ulica":
                                                    newDim.getDescriptionPropertyIds().add("Kontr_Ulica");
                                                    break;
                                                case "nip":
                                                    newDim.getDescriptionPropertyIds().add("Kontr_NIP");
                                                    break;
                                                case "kontrahentid":
                                                    newDim.getDescriptionPropertyIds().add("Kontr_Id");
                                                    break;
                                            }
                                        }
                                    }
                                    break;
                                case "dostawca":
                                    // The old dostawca dimension produces no new dimension. newDim
                                    // stays null, so the check below drops it.
                                    break;
                                case "typ dokumentu":
                                    // The match text contains a space because it is compared with
                                    // the old dimension name as stored, lower-cased.
                                    newDim = THDDataFactory.createDimensionParam(6);
                                    newDim.setDescriptionPropertyIds(new ArrayList<String>());
                                    newDim.setGroupPropertyId("TypDok_Id");
                                    newDim.setGroupOption(0);
                                    if (TObjectUtil.nullOrEmpty(oldGroupWithDescriptions)) {
                                        newDim.getDescriptionPropertyIds().add("TypDok_Nazwa");
                                    } else {
                                        TDWItem oldGroup = oldGroupWithDescriptions.keySet().iterator().next();
                                        List<TDWItem> oldDescriptions = oldGroupWithDescriptions.get(oldGroup);
                                        for (TDWItem oldDescr : oldDescriptions) {
                                            switch (oldDescr.getColName().toLowerCase()) {
                                                case "nazwa":
                                                    newDim.getDescriptionPropertyIds().add("TypDok_Nazwa");
                                                    break;
                                                case "id":
                                                    newDim.getDescriptionPropertyIds().add("TypDok_Id");
                                                    break;
                                            }
                                        }
                                    }
                                    break;
                                case "asortyment":
                                    // With no old grouping, the assortment dimension groups by
                                    // L1_Id with option 1 and describes by L1_Nazwa.
                                    newDim = THDDataFactory.createDimensionParam(5);
                                    newDim.setDescriptionPropertyIds(new ArrayList<String>());
                                    if (TObjectUtil.nullOrEmpty(oldGroupWithDescriptions)) {
                                        newDim.setGroupPropertyId("L1_Id");
                                        newDim.setGroupOption(1);
                                        newDim.getDescriptionPropertyIds().add("L1_Nazwa");
                                    } else {
                                        TDWItem oldGroup = oldGroupWithDescriptions.keySet().iterator().next();
                                        List<TDWItem> oldDescriptions = oldGroupWithDescriptions.get(oldGroup);
                                        // The group property is built from the old group's main
                                        // reference column, upper-cased, plus "_Id". For example,
                                        // a reference column "l2" gives "L2_Id", and its "nazwa"
                                        // description gives "L2_Nazwa".
                                        newDim.setGroupPropertyId(oldGroup.getMainReferenceColName().toUpperCase() + "_Id");
                                        for (TDWItem oldDescr : oldDescriptions) {
                                            switch (oldDescr.getColName().toLowerCase()) {
                                                case "nazwa":
                                                    newDim.getDescriptionPropertyIds().add(oldGroup.getMainReferenceColName().toUpperCase() + "_Nazwa");
                                                    break;
                                                case "asortid":
                                                    newDim.getDescriptionPropertyIds().add(oldGroup.getMainReferenceColName().toUpperCase() + "_Id");
                                                    break;
                                            }
                                        }
                                    }
                                    break;
                            }

                            // Dimensions whose old name matched no case, or matched dostawca,
                            // leave newDim null and are not carried over.
                            if (newDim != null) {
                                newSelectedDimensions.add(newDim);
                            }
                        }

                        // Measure names are matched exactly and case-sensitively, unlike the
                        // lower-cased dimension names. Unknown measures are dropped.
                        List<TDWItem> oldMeasures = oldDimAndMeasures.getChoosenValuesToShow();
                        List<THDMeasure> newMeasures = new ArrayList<>();
                        for (TDWItem oldM : oldMeasures) {
                            switch (oldM.getColName()) {
                                case "zakupIlosc":
                                    newMeasures.add(THDMeasure.zakupIlosc);
                                    break;
                                case "zakupNetto":
                                    newMeasures.add(THDMeasure.zakupNetto);
                                    break;
                                case "zakupBrutto":
                                    newMeasures.add(THDMeasure.zakupBrutto);
                                    break;
                                case "zakupPodatek":
                                    newMeasures.add(THDMeasure.zakupPodatek);
                                    break;
                                case "sprzedIlosc":
                                    newMeasures.add(THDMeasure.sprzedIlosc);
                                    break;
                                case "sprzedNetto":
                                    newMeasures.add(THDMeasure.sprzedNetto);
                                    break;
                                case "sprzedBrutto":
                                    newMeasures.add(THDMeasure.sprzedBrutto);
                                    break;
                                case "sprzedPodatek":
                                    newMeasures.add(THDMeasure.sprzedPodatek);
                                    break;
                                case "rabatNetto":
                                    newMeasures.add(THDMeasure.rabatNetto);
                                    break;
                                case "rabatBrutto":
                                    newMeasures.add(THDMeasure.rabatBrutto);
                                    break;
                                case "rabatPodatek":
                                    newMeasures.add(THDMeasure.rabatPodatek);
                                    break;
                                case "sprzedWCenZakNetto":
                                    newMeasures.add(THDMeasure.sprzedWCenieZakNetto);
                                    break;
                                case "sprzedWCenZakBrutto":
                                    newMeasures.add(THDMeasure.sprzedWCenieZakBrutto);
                                    break;
                                case "zakupWCenSprzedNetto":
                                    newMeasures.add(THDMeasure.zakupWCenieSprzeNetto);
                                    break;
                                case "zakupWCenSprzedBrutto":
                                    newMeasures.add(THDMeasure.zakupWCenieSprzeBrutto);
                                    break;
                                // Several old variants collapse into one new measure. Old
                                // cenaZakNetto and cenaZakNettoSr both become
                                // THDMeasure.cenaZakNetto, so the new list can contain the same
                                // measure twice.
                                case "cenaZakNetto":
                                case "cenaZakNettoOst":
                                case "cenaZakNettoSr":
                                    newMeasures.add(THDMeasure.cenaZakNetto);
                                    break;
                                case "cenaZakBrutto":
                                case "cenaZakBruttoOst":
                                    newMeasures.add(THDMeasure.cenaZakBrutto);
                                    break;
                                case "cenaSprzedNetto":
                                case "cenaSprzedNettoOst":
                                    newMeasures.add(THDMeasure.cenaSprzedNetto);
                                    break;
                                case "cenaSprzedBrutto":
                                case "cenaSprzedBruttoOst":
                                case "cenaSprzedBruttoSr":   
                                    newMeasures.add(THDMeasure.cenaSprzedBrutto);
                                    break;
                                case "marzaZakNetto":
                                    newMeasures.add(THDMeasure.marzaZakNetto);
                                    break;
                                case "marzaZakBrutto":
                                    newMeasures.add(THDMeasure.marzaZakBrutto);
                                    break;
                                case "marzaSprzedNetto":
                                    newMeasures.add(THDMeasure.marzaSprzedNetto);
                                    break;
                                case "marzaSprzedBrutto":
                                    newMeasures.add(THDMeasure.marzaSprzedBrutto);
                                    break;
                                case "stanIlosc":
                                    newMeasures.add(THDMeasure.stanIlosc);
                                    break;
                                case "stanZakupNetto":
                                    newMeasures.add(THDMeasure.stanWartCenaZakNetto);
                                    break;
                                case "stanZakupBrutto":
                                    newMeasures.add(THDMeasure.stanWartCenaZakBrutto);
                                    break;
                                case "stanSprzedNetto":
                                    newMeasures.add(THDMeasure.stanWartCenaSprzedNetto);
                                    break;
                                case "stanSprzedBrutto":
                                    newMeasures.add(THDMeasure.stanWartCenaSprzedBrutto);
                                    break;
                                case "rotacja":
                                    newMeasures.add(THDMeasure.rotacja);
                                    break;
                                case "rotacjapar":
                                    newMeasures.add(THDMeasure.rotacjaPar);
                                    break;
                                case "sredniKoszykNetto":
                                    newMeasures.add(THDMeasure.sredniKoszykNetto);
                                    break;
                                case "sredniKoszykBrutto":
                                    newMeasures.add(THDMeasure.sredniKoszykBrutto);
                                    break;
                                case "iloscKoszykow":
                                    newMeasures.add(THDMeasure.iloscKoszykow);
                                    break;
                            }
                        }

                        // The translated dimensions and measures are packed into one presentation
                        // object that becomes the dimension and measure data of the result.
                        THDDimComponent.THDPresentationSerializable newPresentationSerialized = new THDDimComponent.THDPresentationSerializable();
                        newPresentationSerialized.setSelectedDimensions(newSelectedDimensions);
                        newPresentationSerialized.setSelectedMeasures(newMeasures);
                        param.setDimAndMeasure(newPresentationSerialized);
                        break;
                    case "dwdata":
                        // The old filter type becomes the new preselector, and the range bounds
                        // are copied unchanged into a filter for F_OKRES1.
                        DateFilterData oldDateRangeFilter = (DateFilterData) TReportDeserializer.deserialize(p.getDataToSerialize());
                        THDDateRangeFilterSerializable  newDateRangeFilter=new THDDateRangeFilterSerializable(IHDViewerElement.HDViewerElementId.F_OKRES1);
                        newDateRangeFilter.setPreselector(oldDateRangeFilter.getFilterType());
                        newDateRangeFilter.setStartOfRange(oldDateRangeFilter.getStartOfRange());
                        newDateRangeFilter.setEndOfRange(oldDateRangeFilter.getEndOfRange());
                        param.getHdFilters().add(newDateRangeFilter);
                        break;
                    case "dwdatastanview":                    
                        TDateFilterData oldStanyDateRangeFilter = (TDateFilterData) TReportDeserializer.deserialize(p.getDataToSerialize());
                        THDDateRangeFilterSerializable newStanyDateRangeFilter=new THDDateRangeFilterSerializable(IHDViewerElement.HDViewerElementId.F_OKRES1);
                        // Stock-date rows carry no filter type of their own, so the preselector is
                        // fixed to the RaportZa.OKRES_WG_WSK_DAT value and only the start and end
                        // dates are copied.
                        newStanyDateRangeFilter.setPreselector(RaportZa.OKRES_WG_WSK_DAT.getValue());
                        newStanyDateRangeFilter.setStartOfRange(oldStanyDateRangeFilter.getStartDate());
                        newStanyDateRangeFilter.setEndOfRange(oldStanyDateRangeFilter.getEndDate());
                        param.getHdFilters().add(newStanyDateRangeFilter);
                        break;
                    case "towar":
                    case "dwtowarview":
                    case "dwmagazynview":
                    case "sklep":
                    case "dwkontrahent":
                    case "dwtypdokview":
                    case "dwtypdok":
                    case "dwproducentview":
                        // Each selection-filter table becomes a selection filter whose id comes
                        // from filterMapping. The option, the main ids with their choose mode, and
                        // the parent ids are copied. Two old tables that map to the same id, such
                        // as towar and dwtowarview, yield two entries with one id.
                        TStandardFilterData oldFilter = (TStandardFilterData) TReportDeserializer.deserialize(p.getDataToSerialize());
                        THDSelectionFilterSerializable newFilter = new THDSelectionFilterSerializable(filterMapping.get(tableName.toLowerCase()));
                        newFilter.setOption(oldFilter.getOption());
                        newFilter.setPrimarySelectionIds(oldFilter.getMainIds());
                        newFilter.setPrimarySelectionMode(oldFilter.getMainChooseMode());
                        newFilter.setParentSelectionIds(oldFilter.getParentIds());
                        newFilter.setPrimarySelectionMode(oldFilter.getMainChooseMode());
                        param.getHdFilters().add(newFilter);
                        break;

                }

            }
        }
        return param;
    }

    @Override
    public void loadFromRaportKonfigEntity(TRaportKonfig reportConfig) {
        // Default params are created first so they are available as the fallback even when the
        // saved data cannot be loaded.
        THDKonfigSerializable defaultP = createDefaultParams();
        THDKonfigSerializable savedP = null;
        // With a null reportConfig, savedP stays null. The first loadFromRaportParams call then
        // throws, and the catch loads defaultP instead.
        if (reportConfig != null) {
            raportKonfig = reportConfig;
            // The inherited description field and access-type combo are updated only when they
            // exist on this form.
            if (descriptionField != null) {
                descriptionField.setValue(reportConfig.getOpis());
            }
            if (accessTypeCombo != null) {
                accessTypeCombo.setValue(reportConfig.getTypDostepu());
            }
            // A THDKonfigSerializable is used directly. Any other non-null object is treated as
            // the older format and rebuilt from the parameter rows stored under this config id. A
            // null result leaves savedP null so the defaults are used.
            Object s = TReportDeserializer.deserialize(reportConfig.getRaportParam());
            if (s != null) {
                if (s instanceof THDKonfigSerializable) {
                    savedP = (THDKonfigSerializable) s;
                } else {
                    savedP = convertFormOldFormat(reportConfig.getRapKonfigId());
                }
            }

            if (savedP == null) {
                savedP = defaultP;
            }
        }
        // Any exception while applying the saved parameters, including a failed cast or lookup in
        // loadFromRaportParams, is answered by loading the default parameters instead.
        try {
            loadFromRaportParams(savedP);

        } catch (Exception e) {
            loadFromRaportParams(defaultP);

        }
    }

    /**
     * True as soon as one filter reports a change. An empty filter list yields false, and the
     * dimension and sort components are not consulted.
     */
    public boolean areFilterChanged() {
        for (IHDViewerFilter f : hdViewFilters) {
            if (f.isChanged()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Umieszczenie falgi stanu zmian na wszystki elementach grupy
     *
     * @param changed ogulna wartoac flagi
     */
    public void setFilterChangeFlag(boolean changed) {

        // Applies the same flag to every filter in the list. The dimension component and the sort
        // component are left untouched.
        for (IHDViewerFilter f : hdViewFilters) {
            f.setChanged(changed);

        }

    }
    
    /**
     * Domyślnei ustawiana szerokosc kolumny z nazwa filtra na ekranie horyzontalnym
     */
    int labelComponentWidth = LABEL_COMP_WITDH;
    
     /**
     * Domyślnei ustawiana szerokosc kolumny z opcjami filtra na ekranie horyzontalnym
     */
    int optionsComponentWidth = OPTIONS_COMP_WITDH;
    /**
     * Domyślnei ustawiana szerokosc kolumny ze statusem filtra  na ekranie horyzontalnym
     */
    int statusComponentWidth = STATUS_COMP_WITDH;
        /**
     * Domyślnei ustawiana szerokosc kolumny z buttonami filtra na ekranie horyzontalnym
     */    
    int buttonsComponentWidth = BUTTONS_COMP_WITDH;

    /**
     * Ppoziom metoda inicjalizująca kontener zawierającego zakładkę definiującą wybór grupowania i jednostek dzielenia dla 
     * poszczególdnych wymiarów oraz sposób prezentacj i miar podstawowych dla poszczegulnych grup.
     */
    abstract protected void initializeDimAndMeasureModule();
    
    /**
     * Metoda inicjalizująca filtry zakresowe
     */    
    abstract protected void initializeHDFilters();
}
