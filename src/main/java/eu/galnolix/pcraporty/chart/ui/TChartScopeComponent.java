/*
 * One row of the chart settings for a single chart scope, holding an HTML label with the scope's
 * caption, a checkbox that marks the scope as the X-axis category, and a selection button for the
 * scope's selection module. The component writes status changes straight into the shared
 * TChartScope object and then tells an optional listener. categoryChange comes after the checkbox
 * toggles, and selectionChange comes after a selection is accepted. Hiding the row marks the scope
 * Excluded, and showing it again sets Category or FixedValue from the checkbox.
 */
package eu.galnolix.pcraporty.chart.ui;

import com.vaadin.data.Property;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;

import eu.galnolix.pcraporty.reports.general.ui.TSelectionButton;
import eu.galnolix.ui.ISelectableModule;

public class TChartScopeComponent extends HorizontalLayout {

    private static final long serialVersionUID = 1L;
    private TStandardChartModule.TChartScope scope;
    private Label label;
    private CheckBox checkBox;
    private TSelectionButton selectionButton;
    private IChartScopeComponentListener listener;

    TChartScopeComponent(TStandardChartModule.TChartScope scope, int labelWidth) {
        this.scope = scope;
        label = new Label(scope.getCaption(), ContentMode.HTML);
        label.setWidth(labelWidth + "px");
        checkBox = new CheckBox("punkt osi X");
        // The value is set before the listener is added, so this first value fires no
        // handleCheckBoxValueChange. It is true only when the scope starts as Category.
        checkBox.setValue((scope.getStatus().equals(TStandardChartModule.TChartScopeStatus.Category)));
        checkBox.addValueChangeListener(new Property.ValueChangeListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                handleCheckBoxValueChange();
            }
        });
        selectionButton = new TSelectionButton(scope.getSelectionModule());
        selectionButton.setSelectionResultHandler(new ISelectableModule.ISelectionResultHandler() {
            @Override
            public void handleSelectionAccept(ISelectableModule m) {
                // The listener is set through setListener after construction and may still be
                // null. A cancelled selection notifies nobody.
                if (listener != null) {
                    listener.selectionChange(TChartScopeComponent.this);
                }
            }

            @Override
            public void handleSelectionCancel(ISelectableModule m) {
            }
        });
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);
        hl.addComponents(checkBox, selectionButton);
        hl.setComponentAlignment(checkBox, Alignment.MIDDLE_LEFT);
        hl.setComponentAlignment(selectionButton, Alignment.MIDDLE_LEFT);
        setSpacing(true);
        setWidth("100%");
        addComponents(label, hl);
        setExpandRatio(hl, 1.0f);
        setComponentAlignment(label, Alignment.MIDDLE_LEFT);
        setComponentAlignment(hl, Alignment.MIDDLE_LEFT);
    }

    /**
     * Only FixedValue and Category are switched here, so an Excluded scope keeps its status. The
     * listener is still told in that case.
     */
    protected void handleCheckBoxValueChange() {
        switch (scope.getStatus()) {
            case FixedValue:
            case Category:
                if (checkBox.getValue()) {
                    scope.setStatus(TStandardChartModule.TChartScopeStatus.Category);
                } else {
                    scope.setStatus(TStandardChartModule.TChartScopeStatus.FixedValue);
                }
                break;
        }
        if (listener != null) {
            listener.categoryChange(this);
        }
    }

    public TStandardChartModule.TChartScope getScope() {
        return scope;
    }

    /**
     * The scope's status is updated before the component's own visibility changes. Showing a scope
     * that is not Excluded leaves its status as it was.
     */
    @Override
    public void setVisible(boolean v) {
        if (!v) {
            scope.setStatus(TStandardChartModule.TChartScopeStatus.Excluded);
        } else if (scope.getStatus().equals(TStandardChartModule.TChartScopeStatus.Excluded)) {
            scope.setStatus(checkBox.getValue() ? TStandardChartModule.TChartScopeStatus.Category
                    : TStandardChartModule.TChartScopeStatus.FixedValue);
        }
        super.setVisible(v);
    }

    public void setListener(IChartScopeComponentListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks run after the scope's status or selection has changed. Each one receives the
     * component, so the listener can read the scope through getScope().
     */
    public interface IChartScopeComponentListener {

        void categoryChange(TChartScopeComponent component);

        void selectionChange(TChartScopeComponent component);
    }

}
