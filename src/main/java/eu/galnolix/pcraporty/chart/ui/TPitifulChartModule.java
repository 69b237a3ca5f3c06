/*
 * Builds a bar-chart view over the rows of a Vaadin Table from two parts, a parameters panel and a
 * chart layout. In the panel the user picks numeric series columns, the column whose values name
 * the categories and the rows shown as categories, and the panel also holds a refresh button. The
 * chart layout is rebuilt whenever the chart is painted. Changing the category column, the
 * include-hidden-columns checkbox or the fixed-value combo rebuilds the lists that depend on it.
 * Chart data are read from the selected rows' properties only at paint time.
 * createFixedValueComponent returns null here, and the shop and assortment helpers fill a
 * fixed-value combo with distinct names.
 */
package eu.galnolix.pcraporty.chart.ui;

import com.vaadin.addon.charts.Chart;
import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Table;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.chart.data.ChartData;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TComponent;
import eu.galnolix.ui.TShowLookupLink;
import eu.galnolix.ui.TSimpleUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.vaadin.tepi.listbuilder.ListBuilder;

public class TPitifulChartModule implements IPitifulChartModule {

    protected static final long serialVersionUID = 1L;
    /**
     * Upper bound on how many category rows populateCategoryListBuilder selects after it refills
     * the list.
     */
    protected static final int INITIAL_NUMBER_OF_CATEGORIES = 20;
    protected static final int SELECT_COMPONENT_WIDTH = 190;
    protected CheckBox includeCollapsedCheck;
    protected ComboBox categoryTypeCombo;
    protected ListBuilder serieListBuilder;
    protected ListBuilder categoryListBuilder;
    protected TShowLookupLink serieSelectionBtn;
    protected TShowLookupLink categorySelectionBtn;
    protected ComboBox fixedValueCombo;
    protected TComponent fixedValueComponent;
    protected Button refreshButton;
    protected Table table;
    protected Class<? extends TEntity> entityType;
    protected VerticalLayout paramsLayout;
    protected VerticalLayout chartLayout;
    protected IChartRefreshListener refreshListener;
    /**
     * Rows handed to TSimpleUtil.fillSelect as the category-column choices. When this is null,
     * String and Date columns of the table are offered instead.
     */
    protected Object[][] categoryDescription;

    /**
     * The params layout must be built first, because createChartLayout calls createChart, which
     * reads the category combo and both list builders created there.
     */
    public TPitifulChartModule(Table table, Class<? extends TEntity> entityType, Object[][] categories) {
        this.table = table;
        this.entityType = entityType;
        this.categoryDescription = categories;
        paramsLayout = createParamsLayout();
        chartLayout = createChartLayout();
    }

    /**
     * This constructor stores only the table, so the layouts and controls stay unset. They must be
     * built before refresh, getChartComponent or getChartParamsComponent is used.
     */
    public TPitifulChartModule(Table table) {
        this.table = table;
    }

    protected int getParamLabelWidth() {
        return 100;
    }

    public IChartRefreshListener getRefreshListener() {
        return refreshListener;
    }

    public void setRefreshListener(IChartRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    protected ListBuilder createEmptyListBuilder() {
        return (ListBuilder) TSimpleUtil.createTwinCol("Dostępne", "Wybrane", new ArrayList());
    }

    /**
     * createSerieControls runs first because it creates the checkbox and the button placed in this
     * row.
     */
    protected Component createSerieComponent(int width) {
        createSerieControls();
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);
        hl.addComponents(includeCollapsedCheck, serieSelectionBtn);
        hl.setComponentAlignment(serieSelectionBtn, Alignment.MIDDLE_LEFT);
        hl.setComponentAlignment(includeCollapsedCheck, Alignment.MIDDLE_LEFT);
        return TSimpleUtil.createComplexComponent(hl, "Serie danych:", width);
    }

    protected Component createCategoryComponent(int width) {
        createCategoryControls();
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);
        hl.addComponents(categoryTypeCombo, categorySelectionBtn);
        hl.setComponentAlignment(categoryTypeCombo, Alignment.MIDDLE_LEFT);
        hl.setComponentAlignment(categorySelectionBtn, Alignment.MIDDLE_LEFT);
        return TSimpleUtil.createComplexComponent(hl, "Kategorie:", width);
    }

    protected Component createButtonsComponent() {
        refreshButton = TSimpleUtil.createButton(TApplicationContextHelper.getMessage("refresh.chart"), null);
        TSimpleUtil.setStyleNameFor("small", refreshButton);
        refreshButton.addClickListener(new Button.ClickListener() {
            protected static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                handleRefreshClick();
            }
        });

        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);
        hl.addComponents(refreshButton);
        return TSimpleUtil.createComplexComponent(hl, "", 100);
    }

    /**
     * The default returns null, so createParamsLayout adds no fixed-value row.
     */
    protected Component createFixedValueComponent(int witdh) {
        return null;
    }

    /**
     * Series controls are created before category controls because populateCategoryTypeCombo and
     * populateSelectWithTableProperty read includeCollapsedCheck.
     */
    protected VerticalLayout createParamsLayout() {
        VerticalLayout layout = new VerticalLayout();
        layout.setSpacing(true);
        layout.setStyleName("pcm-small-margin");
        layout.addComponent(createSerieComponent(getParamLabelWidth()));
        layout.addComponent(createCategoryComponent(getParamLabelWidth()));
        Component fixedValue = createFixedValueComponent(getParamLabelWidth());
        if (fixedValue != null) {
            layout.addComponent(fixedValue);
        }
        layout.addComponent(createButtonsComponent());
        return layout;
    }

    protected VerticalLayout createChartLayout() {
        VerticalLayout vl = new VerticalLayout();
        vl.setSizeFull();
        Chart chart = createChart();
        vl.addComponent(chart);
        vl.setExpandRatio(chart, 1);
        return vl;
    }

    /**
     * A new category column changes every row's caption, so the category list is rebuilt. The
     * series list stays as it is, and both lookup links only redisplay.
     */
    protected void handleCategoryChange() {
        populateCategoryListBuilder();
        categorySelectionBtn.refresh();
        serieSelectionBtn.refresh();
    }

    /**
     * The checkbox decides which columns qualify, so both lists and the combo are rebuilt. The
     * category list comes after the combo because it reads the combo's newly selected column.
     */
    protected void handleIncludeCollapsedChange() {
        populateSerieListBuilder();
        populateCategoryTypeCombo();
        populateCategoryListBuilder();
        serieSelectionBtn.refresh();
        categorySelectionBtn.refresh();
    }

    /**
     * Without a description, String columns come before Date columns, each in the table's
     * visible-column order.
     */
    protected void populateCategoryTypeCombo() {
        categoryTypeCombo.removeAllItems();
        if (categoryDescription == null) {
            List<?> types = Arrays.asList(String.class, Date.class);
            for (Object type : types) {
                populateSelectWithTableProperty(categoryTypeCombo, (Class<?>) type);
            }
        } else {
            TSimpleUtil.fillSelect(categoryTypeCombo, categoryDescription);
            // The ids are copied first because removeItem changes the combo's container while it
            // is being iterated. Hidden columns are dropped unless the checkbox is ticked.
            Iterator<?> it = new ArrayList<Object>(categoryTypeCombo.getItemIds()).iterator();
            while (it.hasNext()) {
                Object propertyId = it.next();
                if (!includeCollapsedCheck.getValue() && table.isColumnCollapsed(propertyId)) {
                    categoryTypeCombo.removeItem(propertyId);
                }
            }
        }
        TSimpleUtil.selectFirstItem(categoryTypeCombo);
    }

    protected void handleRefreshClick() {
        paintChart();
    }

    /**
     * A new Chart replaces the old one instead of being updated. The expand ratio can only be set
     * after the chart has been added to the layout.
     */
    protected void paintChart() {
        Chart chart = createChart();
        chartLayout.removeAllComponents();
        chartLayout.addComponent(chart);
        chartLayout.setExpandRatio(chart, 1.0f);
    }

    /**
     * Everything is rebuilt from the table's current state, with the category combo first because
     * the category list depends on its value. The chart is repainted before the refresh listener
     * is told.
     */
    @Override
    public void refresh() {
        populateCategoryTypeCombo();
        populateCategoryListBuilder();
        categorySelectionBtn.refresh();
        populateSerieListBuilder();
        serieSelectionBtn.refresh();
        paintChart();
        if (refreshListener != null) {
            refreshListener.handleChartRefreshed();
        }
    }

    protected Chart createChart() {
        return ChartCreator.createBarChart(new ChartCreator.TVaadinChartParams().
                setCategory(categoryTypeCombo.getItemCaption(categoryTypeCombo.getValue())).
                setChartData(collectChartData()).
                setDisplayedValue(" "));
    }

    /**
     * Rows are visited in table order, not selection order, and each selected row adds one entry
     * keyed by its formatted category value. Two selected rows whose category value is "X" both
     * write the key "X". The LinkedHashMap keeps the first position and the second row's values.
     * If no series is selected, the map stays empty.
     */
    protected Map<String, List<ChartData<Object>>> collectChartData() {
        Map<String, List<ChartData<Object>>> chartData = new LinkedHashMap<String, List<ChartData<Object>>>();
        Collection<?> itemIds = (Collection<?>) categoryListBuilder.getValue();
        if (!TObjectUtil.nullOrEmpty(itemIds)) {
            for (Object itemIdTable : table.getItemIds()) {
                for (Object itemId : itemIds) {
                    if (itemIdTable.equals(itemId)) {
                        Item item = table.getItem(itemId);
                        String category = formatAsString(item.getItemProperty(categoryTypeCombo.getValue()).getValue());
                        Collection<Object> series = (Collection<Object>) serieListBuilder.getValue();
                        if (!TObjectUtil.nullOrEmpty(series)) {
                            List<ChartData<Object>> chartDataList = new ArrayList<ChartData<Object>>();
                            for (Object serie : series) {
                                Property<?> property = item.getItemProperty(serie);
                                // Each bar value is the row's property for that series column. Its
                                // label is the column header with HTML removed.
                                chartDataList.add(new ChartData<Object>().setValue(property.getValue()).
                                        setLabel((String) TObjectUtil.getValueWithoutHtml(table.getColumnHeader(serie))));
                            }
                            chartData.put(category, chartDataList);
                        }
                    }
                }
            }
        }
        return chartData;
    }

    protected void createSerieControls() {
        includeCollapsedCheck = new CheckBox("Uwzględnij ukryte kolumny");
        includeCollapsedCheck.setWidth((float) SELECT_COMPONENT_WIDTH, Sizeable.Unit.PIXELS);
        includeCollapsedCheck.setValue(true);
        includeCollapsedCheck.addValueChangeListener(new Property.ValueChangeListener() {
            protected static final long serialVersionUID = 1L;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                handleIncludeCollapsedChange();
            }
        });
        serieListBuilder = createEmptyListBuilder();
        serieListBuilder.setNullSelectionAllowed(true);
        initSelectProperties(serieListBuilder);
        populateSerieListBuilder();
        TSimpleUtil.fitWidthToLongestItem(serieListBuilder);
        serieSelectionBtn = new TShowLookupLink(serieListBuilder, "Serie danych");
    }

    /**
     * Picks the first non-collapsed Number column in the container's property order, whatever the
     * checkbox says. It returns a one-element list, or an empty list if no such column exists.
     */
    private List<Object> findDefaultSerie() {
        Collection<Object> chartSeries = new ArrayList<Object>();
        for (Object propertyId : table.getContainerPropertyIds()) {
            if (!table.isColumnCollapsed(propertyId)) {
                if (Number.class.isAssignableFrom(table.getType(propertyId))) {
                    chartSeries.add(propertyId);
                }
            }
        }
        return !TObjectUtil.nullOrEmpty(chartSeries) ? new ArrayList<Object>(chartSeries).subList(0, 1) : new ArrayList<Object>();
    }

    /**
     * The combo is filled and its first item selected before the listener is attached. Otherwise
     * handleCategoryChange would run while categoryListBuilder does not exist yet.
     */
    protected void createCategoryControls() {
        categoryTypeCombo = new ComboBox();
        categoryTypeCombo.setWidth((float) SELECT_COMPONENT_WIDTH, Sizeable.Unit.PIXELS);
        populateCategoryTypeCombo();
        initSelectProperties(categoryTypeCombo);
        categoryTypeCombo.addValueChangeListener(new Property.ValueChangeListener() {
            protected static final long serialVersionUID = 1L;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                handleCategoryChange();
            }
        });
        categoryListBuilder = createEmptyListBuilder();
        categoryListBuilder.setNullSelectionAllowed(true);
        populateCategoryListBuilder();
        categorySelectionBtn = new TShowLookupLink(categoryListBuilder, "Kategorie");
        categorySelectionBtn.refresh();
    }

    /**
     * Items are table row ids captioned with the row's value in the chosen category column, so
     * captions may repeat. Rows without that property or with a null value are skipped.
     */
    protected void populateCategoryListBuilder() {
        categoryListBuilder.removeAllItems();
        for (Object itemId : table.getItemIds()) {
            Item item = table.getItem(itemId);
            if (item == null) {
                continue;
            }
            String caption = item.getItemProperty(categoryTypeCombo.getValue()) != null
                ? formatAsString(item.getItemProperty(categoryTypeCombo.getValue()).getValue()) : null;
            if (caption == null) {
                continue;
            }
            categoryListBuilder.addItem(itemId);
            categoryListBuilder.setItemCaption(itemId, caption);
        }
        Collection<Object> itemIds = (Collection<Object>) categoryListBuilder.getItemIds();
        int length = itemIds.size();
        // With 35 usable rows only the first 20 are selected, and with 20 or fewer all of them are
        // selected.
        categoryListBuilder.setValue(length <= INITIAL_NUMBER_OF_CATEGORIES ? itemIds : new ArrayList<Object>(itemIds).subList(0, INITIAL_NUMBER_OF_CATEGORIES));
        TSimpleUtil.fitWidthToLongestItem(categoryListBuilder);
    }

    /**
     * Null stays null so that callers can skip rows that have no value. Dates use DateUtil's
     * default format and everything else uses toString().
     */
    protected String formatAsString(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            return DateUtil.dateInDefaultFormat((Date) value);
        } else {
            return value.toString();
        }
    }

    /**
     * Immediate mode sends each change to the server at once. Null selection is turned off here,
     * which overrides an earlier setNullSelectionAllowed(true) on the same select, and then the
     * first item is selected.
     */
    protected void initSelectProperties(AbstractSelect abstractSelect) {
        abstractSelect.setImmediate(true);
        abstractSelect.setNullSelectionAllowed(false);
        TSimpleUtil.selectFirstItem(abstractSelect);

    }

    /**
     * The default series is the first non-collapsed numeric column. If findDefaultSerie finds
     * none, the first listed item is selected instead, which can be a hidden column when hidden
     * columns are included.
     */
    protected void populateSerieListBuilder() {
        serieListBuilder.removeAllItems();
        populateSelectWithTableProperty(serieListBuilder, Number.class);
        serieListBuilder.setValue(findDefaultSerie());
        if (TObjectUtil.nullOrEmpty(serieListBuilder.getValue())) {
            TSimpleUtil.selectFirstItem(serieListBuilder);
        }
        TSimpleUtil.fitWidthToLongestItem(serieListBuilder);
    }

    /**
     * Only visible columns are checked. TSimpleUtil.isColumnToAdd is told whether to exclude
     * collapsed ones, and columns with no type are skipped.
     */
    protected void populateSelectWithTableProperty(AbstractSelect abstractSelect, Class<?> propertyClass) {
        Object[] propertyIds = table.getVisibleColumns();
        if (!TObjectUtil.nullOrEmpty(propertyIds)) {
            for (Object propertyId : propertyIds) {
                Class<?> type = table.getType(propertyId);
                if (TSimpleUtil.isColumnToAdd(table, propertyId + "", !includeCollapsedCheck.getValue())) {
                    if (type == null) {
                        continue;
                    }
                    // The check is by assignability, so a column of type Integer or BigDecimal
                    // qualifies when Number is requested, and one of type String does not.
                    if (propertyClass.isAssignableFrom(type)) {
                        abstractSelect.addItem(propertyId);
                        abstractSelect.setItemCaption(propertyId, getCaptionForProperty(propertyId));
                    }
                }
            }
        }
    }

    protected String getCaptionForProperty(Object propertyId) {
        return TSimpleUtil.getTooltipOrHeader(entityType, propertyId + "");
    }

    @Override
    public Component getChartComponent() {
        return chartLayout;
    }

    @Override
    public Component getChartParamsComponent() {
        return paramsLayout;
    }

    /**
     * The combo lists one table row per distinct shop name, and its value is that row's id. Any
     * change makes the category list rebuild and both lookup links redisplay.
     */
    protected Component createFixedValueComponentForSklep(int witdh) {
        fixedValueCombo = new ComboBox();
        fixedValueCombo.setWidth((float) SELECT_COMPONENT_WIDTH, Sizeable.Unit.PIXELS);
        initSelectProperties(fixedValueCombo);
        populateFixedValueComboWithSklep();
        fixedValueCombo.addValueChangeListener(new Property.ValueChangeListener() {
            protected static final long serialVersionUID = 189;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                handleFixedValueChange();
            }
        });
        fixedValueComponent = new TComponent(new Label("Ustal sklep:", ContentMode.HTML), fixedValueCombo);
        return fixedValueComponent.createContent(witdh);
    }

    /**
     * populateCategoryListBuilder also resets the category selection to its first 20 rows.
     */
    protected void handleFixedValueChange() {
        populateCategoryListBuilder();
        categorySelectionBtn.refresh();
        serieSelectionBtn.refresh();
    }

    /**
     * The TreeSet only detects repeated names. The first row in table order with each
     * "asort.nazwa" value is kept, and the items are not sorted.
     */
    protected void populateFixedValueComboWithAsort() {
        Set<String> captions = new TreeSet<String>();
        fixedValueCombo.removeAllItems();
        for (Object itemId : table.getItemIds()) {
            Item item = table.getItem(itemId);
            if (item == null) {
                continue;
            }
            String caption = item.getItemProperty("asort.nazwa") != null
                ? formatAsString(item.getItemProperty("asort.nazwa").getValue()) : null;
            if (caption == null) {
                continue;
            }
            // Set.add returns false for a name already seen, so later rows with that name are
            // skipped.
            if (!captions.add(caption)) {
                continue;
            }
            fixedValueCombo.addItem(itemId);
            fixedValueCombo.setItemCaption(itemId, caption);
        }
        TSimpleUtil.selectFirstItem(fixedValueCombo);
    }

    /**
     * Same as the assortment variant, keyed on "sklep.nazwa", and the first remaining item ends up
     * selected.
     */
    protected void populateFixedValueComboWithSklep() {
        Set<String> captions = new TreeSet<String>();
        fixedValueCombo.removeAllItems();
        for (Object itemId : table.getItemIds()) {
            Item item = table.getItem(itemId);
            if (item == null) {
                continue;
            }
            String caption = item.getItemProperty("sklep.nazwa") != null
                ? formatAsString(item.getItemProperty("sklep.nazwa").getValue()) : null;
            if (caption == null) {
                continue;
            }
            if (!captions.add(caption)) {
                continue;
            }
            fixedValueCombo.addItem(itemId);
            fixedValueCombo.setItemCaption(itemId, caption);
        }
        TSimpleUtil.selectFirstItem(fixedValueCombo);
    }

}
