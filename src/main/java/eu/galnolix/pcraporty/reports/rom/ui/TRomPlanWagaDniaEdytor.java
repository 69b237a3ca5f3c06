/*
 * Shows a lookup window for setting the trading-day weight of one date. The choice is made from a
 * list of values from 0 upward in steps of 0.25. loadData stores the date, preselects the current
 * weight and writes the date as the title. Picking a value, or pressing accept, passes the date as
 * both range ends with the chosen weight to the listener and closes the window. The loading flag
 * stops the programmatic preselection from counting as a user choice.
 */
package eu.galnolix.pcraporty.reports.rom.ui;

import com.vaadin.data.Property;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.Label;
import com.vaadin.ui.ListSelect;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.ui.TAbstractLookup;
import eu.galnolix.ui.TSimpleUtil;

import java.util.Date;

public class TRomPlanWagaDniaEdytor extends TAbstractLookup {

    private static final long serialVersionUID = 1L;
    /*
     * Components
     */
    private ListSelect weightSelect;
    private Label title;
    /*
     * Data
     */
    private Date date;
    private IWeightChangeListener listener;
    /**
     * True only while loadData sets the value, so the change listener does not report it and close
     * the window.
     */
    private boolean loading;

    public TRomPlanWagaDniaEdytor(IWeightChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void locateComponents() {
        super.locateComponents();
        mainContent.removeStyleName("pcm-small-margin");
    }

    /**
     * Uses title and weightSelect, so it must run after initComponents has created them.
     */
    public AbstractOrderedLayout createMainContent() {
        VerticalLayout mainContent = new VerticalLayout(title, weightSelect);
        mainContent.setSpacing(true);
        mainContent.setMargin(true);
        return mainContent;
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        weightSelect = new ListSelect();
        weightSelect.setWidth("190px");
        weightSelect.setHeight("325px");
        weightSelect.setCaption("Wybierz odpowiednią wartość:");
        weightSelect.setMultiSelect(false);
        weightSelect.setImmediate(true);
        weightSelect.setNullSelectionAllowed(false);

        // Fills the list with numbers from 0 to the 5.01 bound in 0.25 steps, shown as "0.00"; the
        // Float cast in the listener relies on these item ids.
        TSimpleUtil.fillNumericSelect(0, 5.01f, 0.25f, weightSelect, "0.00");
        // Default weight is 1.00 until loadData sets the real one.
        weightSelect.select(1f);
        weightSelect.addValueChangeListener(new Property.ValueChangeListener() {

            private static final long serialVersionUID = 1L;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                if (loading) {
                    return;
                }
                // A single date is reported as a range whose start and end are the same day, and
                // the window closes right after the listener is told.
                listener.weightChanged(date, date, (Float) weightSelect.getValue());
                closeWindow();
            }
        });
        title = new Label("", ContentMode.HTML);
    }

    public void loadData(Date date, float weight) {
        this.date = date;
        loading = true;
        try {
            weightSelect.setValue(weight);
        } finally {
            // Reset in finally so a failing setValue does not leave later user selections silently
            // ignored.
            loading = false;
        }
        // The date is rendered as HTML in the title label, formatted with the default date format.
        title.setValue("<div style=\"font-size: 16px; "
                + "color: #292e34; "
                + "padding-left: 0px;\">"
                + DateUtil.dateInDefaultFormat(date)
                + "</div>");
    }

    @Override
    public void handleAccept(Button.ClickEvent event) {
        listener.weightChanged(date, date, (Float) weightSelect.getValue());
        closeWindow();
    }

    public String getCaption() {
        return "Waga dnia handlowego";
    }

    public interface IWeightChangeListener {

        /**
         * Receives the edited range and its new weight; this editor always passes the same date as
         * both ends.
         */
        void weightChanged(Date startDate, Date endDate, float newWeight);
    }
}
