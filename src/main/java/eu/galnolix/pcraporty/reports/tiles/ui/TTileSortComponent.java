/*
 * Provides a sort bar with a combo of TileSortPropertyEnum values and an "ascending" checkbox, and
 * forwards user changes to an ISortValueChangeListener. The constructor creates the controls.
 * createContent lays them out and attaches the change listeners. loadData and the getters set and
 * read the current state. The combo stores each property's Short code, which is mapped back to the
 * enum through TEntity.getEnumValue.
 */
package eu.galnolix.pcraporty.reports.tiles.ui;

import com.vaadin.data.Property;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.reports.tiles.data.TileSortPropertyEnum;
import eu.galnolix.ui.TSimpleUtil;

public class TTileSortComponent {

    private ISortValueChangeListener sortListener;
    private ComboBox sortPropertyCombo;
    private CheckBox sortAscCheck;

    public TTileSortComponent(ISortValueChangeListener sortListener) {
        this.sortListener = sortListener;
        initComponents();
    }

    /**
     * Fills the combo with every TileSortPropertyEnum value and forbids an empty selection.
     */
    public void initComponents() {
        sortPropertyCombo = new ComboBox();
        sortPropertyCombo.setNullSelectionAllowed(false);
        sortAscCheck = new CheckBox("Rosn\u0105co");
        TSimpleUtil.fillComboFrom(TileSortPropertyEnum.values(), sortPropertyCombo);
    }

    /**
     * Each call adds another pair of listeners to the same two controls and wraps them in a new
     * layout.
     */
    public Component createContent(TileSortPropertyEnum sortProperty, boolean sortAsc, MarginInfo margin) {
        HorizontalLayout sortComponent = new HorizontalLayout();
        // The combo and checkbox values are set before the listeners are attached, so setting up
        // the initial state does not notify the sort listener.
        sortPropertyCombo.setValue(sortProperty.getValue());
        sortComponent.addComponents(new Label("Sortowanie wed\u0142ug:"), sortPropertyCombo, sortAscCheck);
        sortComponent.setSpacing(true);
        sortPropertyCombo.setImmediate(true);
        sortAscCheck.setImmediate(true);
        sortAscCheck.setValue(sortAsc);
        sortPropertyCombo.addValueChangeListener(new Property.ValueChangeListener() {

            private static final long serialVersionUID = 1L;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                // The combo does not allow an empty selection, so the value here is never null.
                handleSortPropertyChange((TileSortPropertyEnum) TEntity.getEnumValue(TileSortPropertyEnum.values(), ((Short) event.getProperty().getValue()).shortValue()));
            }

        });
        sortAscCheck.addValueChangeListener(new Property.ValueChangeListener() {

            private static final long serialVersionUID = 1L;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                // Reads the checkbox directly instead of the event. The checkbox value is unboxed,
                // so it must not be null.
                handleAscChange((boolean) sortAscCheck.getValue());
            }
        });
        sortComponent.setMargin(margin);
        return sortComponent;
    }

    private void handleAscChange(boolean newValue) {
        sortListener.handleAscChange(newValue);
    }

    private void handleSortPropertyChange(TileSortPropertyEnum newProperty) {
        sortListener.handleSortPropertyChange(newProperty);
    }

    public TileSortPropertyEnum getCurrentSortProperty() {
        // The combo value is the property's Short code, which is converted back to the matching
        // enum constant.
        return (TileSortPropertyEnum) TEntity.getEnumValue(TileSortPropertyEnum.values(), (Short) sortPropertyCombo.getValue());
    }

    /**
     * If the controls already have listeners from createContent, any value that actually changes
     * here notifies the sort listener.
     */
    public void loadData(TileSortPropertyEnum sortProperty, boolean asc) {
        sortPropertyCombo.setValue(sortProperty.getValue());
        sortAscCheck.setValue(asc);
    }

    public boolean isSortAsc() {
        return (boolean) sortAscCheck.getValue();
    }

    /**
     * Receives user changes: a new ascending flag or a newly chosen sort property.
     */
    public static interface ISortValueChangeListener {

        public void handleAscChange(boolean newValue);

        public void handleSortPropertyChange(TileSortPropertyEnum newProperty);

    }
}
