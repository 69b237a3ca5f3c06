/*
 * Feeds a chart from the rows of a report table in which each row carries a store name
 * ("sklep.nazwa") and an assortment name ("asort.nazwa"). The user picks one of the two as the
 * chart category, and the other is pinned to a single value through fixedValueCombo. Only rows
 * whose other column equals that pinned caption take part. isWatoscUstalona applies this rule both
 * when the category list is offered and when chart data is collected, so both follow whatever
 * fixed value is current.
 */
package eu.galnolix.pcraporty.reports.sprzedwdasort.ui;

import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.ui.Component;
import com.vaadin.ui.Table;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.chart.data.ChartData;
import eu.galnolix.pcraporty.chart.ui.TPitifulChartModule;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TSimpleUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TSprzedWgAsortChart extends TPitifulChartModule {

    public TSprzedWgAsortChart(Table table,
                               Class<? extends TEntity> entityType,
                               Object[][] categories) {
        super(table, entityType, categories);
    }

    public TSprzedWgAsortChart(Table table) {
        super(table);
    }

    /**
     * Reaction on change of category value
     */
    @Override
    protected void handleCategoryChange() {
        // Nothing is done while no category type is chosen. The combo value is used as a property
        // id string.
        if (categoryTypeCombo.getValue() != null) {
            String kategoria = (String) categoryTypeCombo.getValue();
            // A store category pins the assortment. Any other value, including "asort.nazwa",
            // falls to the else branch and pins a store.
            if (kategoria.equals("sklep.nazwa")) {
                fixedValueComponent.getLabel().setValue("Ustal asortyment:");
                populateFixedValueComboWithAsort();
            } else {
                fixedValueComponent.getLabel().setValue("Ustal sklep:");
                populateFixedValueComboWithSklep();
            }
            // Both selection buttons are refreshed only after the fixed-value combo has been
            // refilled and relabelled.
            categorySelectionBtn.refresh();
            serieSelectionBtn.refresh();
        }
    }

    @Override
    protected Component createFixedValueComponent(int witdh) {
        // The fixed-value control starts as a store picker, matching the else branch used for the
        // assortment category.
        return createFixedValueComponentForSklep(witdh);
    }

    @Override
    protected void handleIncludeCollapsedChange() {
        // odśwież pozostałe
        if (categoryTypeCombo.getValue() != null) {
            String kategoria = (String) categoryTypeCombo.getValue();
            if (kategoria.equals("sklep.nazwa")) {
                fixedValueComponent.getLabel().setValue("Ustal asortyment:");
                populateFixedValueComboWithAsort();
            } else {
                fixedValueComponent.getLabel().setValue("Ustal sklep:");
                populateFixedValueComboWithSklep();
            }
            categorySelectionBtn.refresh();
            serieSelectionBtn.refresh();
        }
        // The fixed-value list is rebuilt first, and only then does the base class handle the
        // change.
        super.handleIncludeCollapsedChange();
    }

    @Override
    protected Map<String, List<ChartData<Object>>> collectChartData() {
        // LinkedHashMap keeps entries in table row order. Keys are the formatted category text, so
        // rows with equal text collide.
        Map<String, List<ChartData<Object>>> result = new LinkedHashMap<String, List<ChartData<Object>>>();

        Collection<?> categories = (Collection<?>) categoryListBuilder.getValue();
        // A null or empty category selection returns an empty map.
        if (!TObjectUtil.nullOrEmpty(categories)) {
            //przeskanuj tabelę
            for (Object itemTabId : table.getItemIds()) {
                // dla każdego wybranego elementu
                for (Object catId : categories) {
                    // Each table row is matched against every selected id, so the output follows
                    // table order, not selection order.
                    if (itemTabId.equals(catId)) {
                        Item it = table.getItem(catId);
                        // A selected row is still skipped when its other column does not equal the
                        // fixed value.
                        if (isWatoscUstalona(it)) {
                            String category = formatAsString(it.getItemProperty(categoryTypeCombo.getValue()).getValue());
                            // The selected series are read again for every row. With no series
                            // chosen, no row adds anything.
                            Collection<Object> values = (Collection<Object>) serieListBuilder.getValue();

                            if (!TObjectUtil.nullOrEmpty(values)) {
                                List<ChartData<Object>> chartDataList = new ArrayList<ChartData<Object>>();
                                for (Object serie : values) {
                                    // Each chosen series id is a column id of the table. Its
                                    // header, with HTML stripped, becomes the point label.
                                    Property<?> p = it.getItemProperty(serie);
                                    //Dodaje dane do arraya
                                    chartDataList.add(new ChartData<Object>().setValue(p.getValue()).
                                            setLabel((String) TObjectUtil.getValueWithoutHtml(table.getColumnHeader(serie))));
                                }
                                // If two selected rows both format to the same store name, the
                                // later row's list replaces the earlier one.
                                result.put(category, chartDataList);
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    @Override
    protected void populateCategoryListBuilder() {
        // The builder is cleared first so that repeated calls do not keep rows from an earlier
        // category or fixed value.
        categoryListBuilder.removeAllItems();
        // pobierz kategorie
        for (Object id : table.getItemIds()) {
            Item it = table.getItem(id);
            if (it == null) {
                continue;
            }

            // Row ids become builder item ids and the formatted category becomes the caption. Rows
            // with no such property, or with a null formatted value, are left out.
            if (isWatoscUstalona(it)) {
                String category = it.getItemProperty(categoryTypeCombo.getValue()) != null ? formatAsString(it.getItemProperty(
                        categoryTypeCombo.getValue()).getValue()) : null;
                if (category == null) {
                    continue;
                }
                categoryListBuilder.addItem(id);
                categoryListBuilder.setItemCaption(id, category);
            }
        }

        // zaznacz wszystkie albo do pierwszych 20
        Collection<Object> ids = (Collection<Object>) categoryListBuilder.getItemIds();
        int count = ids.size();

        // Twenty or fewer categories are all preselected. Otherwise only the first 20 are, in
        // builder order; for example, 35 rows select ids 1 to 20 of that order.
        categoryListBuilder.setValue(count <= 20 ? ids : new ArrayList<Object>(ids).subList(0, 20));

        TSimpleUtil.fitWidthToLongestItem(categoryListBuilder);
    }

    /**
     * Expects a category type to be chosen. It returns true only when the row's value in the
     * non-category column equals, by equals, the caption of the fixed combo's current item. A null
     * row value, a category type other than the two known ones, or a mismatch gives false.
     */
    protected boolean isWatoscUstalona(Item it) {
        // jeśli wybrałem kategorię asortyment, to pozwól zainteresować się wartościami tylko dla wybranego sklepu
        if (categoryTypeCombo.getValue().equals("asort.nazwa")) {
            if (it.getItemProperty("sklep.nazwa").getValue() == null) {
                return false;
            }
            if (it.getItemProperty("sklep.nazwa").getValue().equals(fixedValueCombo.getItemCaption(fixedValueCombo.getValue()))) {
                return true;
            }
        } else if (categoryTypeCombo.getValue().equals("sklep.nazwa")) {
            if (it.getItemProperty("asort.nazwa").getValue() == null) {
                return false;
            }
            if (it.getItemProperty("asort.nazwa").getValue().equals(fixedValueCombo.getItemCaption(fixedValueCombo.getValue()))) {
                return true;
            }
        }

        return false;
    }

}
