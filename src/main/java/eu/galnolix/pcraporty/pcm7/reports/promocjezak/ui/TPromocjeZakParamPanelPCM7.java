/*
 * Builds the parameter panel for this promotions-purchase report variant. It swaps the shop picker
 * for a list that offers only active warehouses, whose button caption ends in " z promocji". It
 * adds a checkbox that, when ticked, adds the "magazyn.nazwa" column to the chosen columns. The
 * report table comes from TPromocjeZakViewerPCM7, whose createParamForm in turn creates this
 * panel. The fields sklepy, sklepyLink, breakDownOnMarketsCheck and choosenColumnsSelect are
 * inherited and are set here as the components are built.
 */
package eu.galnolix.pcraporty.pcm7.reports.promocjezak.ui;

import com.vaadin.data.Property;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Table;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.reports.general.ui.TMagazynSelectionListPCM7;
import eu.galnolix.pcraporty.reports.general.ui.TSelectionButton;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.promocjezak.data.TPromocjeZakParam;
import eu.galnolix.pcraporty.reports.promocjezak.ui.TPromocjeZakParamPanel;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.ui.IViewModule;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class TPromocjeZakParamPanelPCM7 extends TPromocjeZakParamPanel<TPromocjeZakParam> {

    private static final long serialVersionUID = 1L;

    public TPromocjeZakParamPanelPCM7(TJPADatabase db, TShortcutForm.ShortcutFormMode mode) {
        super(db, mode);
    }

    @Override
    protected Component createSklepySelectionComponent() {
        // Delegates with the panel's standard label width, so both overloads yield the same
        // component.
        return createSklepySelectionComponent(getComponentLabelWidth());
    }

    @Override
    protected Component createSklepySelectionComponent(int labelWidth) {
        sklepy = new TMagazynSelectionListPCM7(getDb(), true);
        prepareSelectionList(IViewModule.OperationMode.VIEW_MULTI, sklepy);
        // Offers only entities whose aktywnyAsBoolean equals TAK, so inactive warehouses cannot be
        // picked.
        sklepy.setAktywnyFilter("aktywnyAsBoolean", TEntity.TBoolean.TAK);
        sklepyLink = new TSelectionButton(sklepy) {
            private static final long serialVersionUID = 1L;

            @Override
            public void refresh() {
                // The caption is rebuilt from the list's current selection description on each
                // refresh, so it follows the selection.
                setCaption(selectable.getCurrentSelectionDescription() + " z promocji");
            }
        };
        return wrapParamComponent(sklepyLink, "Magazyny:", labelWidth);
    }

    @Override
    protected Component createSplitBySklepComponent() {
        breakDownOnMarketsCheck = new CheckBox(null, false);
        breakDownOnMarketsCheck.addValueChangeListener(new Property.ValueChangeListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                // Acts only on ticking; unticking leaves the added column in the chosen set. The
                // check starts as false, so the unboxing cast sees a value.
                if ((Boolean) breakDownOnMarketsCheck.getValue()) {
                    // Copying into a LinkedHashSet keeps the existing column order and appends the
                    // new one at the end; if the column is already chosen, the set ignores the
                    // duplicate.
                    Set<Object> value = new LinkedHashSet<>((Collection<?>) choosenColumnsSelect.getValue());
                    value.add("magazyn.nazwa");

                    choosenColumnsSelect.setValue(value);
                }
            }
        });
        // The label text comes from the message key plus a colon, laid out with the standard label
        // width.
        return wrapParamComponent(breakDownOnMarketsCheck, TApplicationContextHelper.getMessage("break.down.on.markets") + ":", getComponentLabelWidth());

    }

    @Override
    public Table createReportTable() {
        // A fresh viewer is created only to get a table built from that viewer's column
        // configuration.
        return new TPromocjeZakViewerPCM7(getDb()).createTableOnly();
    }
}
