/*
 * Configures the two-period report form. It reports its report type, plugs in the two-period
 * dimension and measure component, fills the filter list and picks the window caption from the
 * work mode. The filter list starts with two period filters, then one location filter chosen by
 * the database kind, then the remaining fixed filters. One extra filter is added only when
 * TPCRaportyUI.isVersionWithPCCenniki returns true.
 */
package eu.galnolix.pcraporty.hurtownia.ui;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.hurtownia.ui.dim.THDDwaOkresyDimComponent;
import eu.galnolix.pcraporty.hurtownia.ui.filters.THDViewerFilterFactory;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.ui.TPCRaportyUI;

public class THDDwaOkresyConfigForm extends THDConfigForm {

    private static final long serialVersionUID = 1L;

    public THDDwaOkresyConfigForm(TJPADatabase db, TShortcutForm.ShortcutFormMode mode) {
        super(db, mode);
    }

    @Override
    public TTypRaportu getTypRaportu() {
        return TTypRaportu.AnalizatorDwochOkresow;
    }

    @Override
    protected void initializeDimAndMeasureModule() {
        dimAndMeasures = new THDDwaOkresyDimComponent(getDb());
    }

    @Override
    protected void initializeHDFilters() {
        // Filters are added in a fixed order, so moving a line changes their position in
        // hdViewFilters.
        hdViewFilters.add(THDViewerFilterFactory.createInstance(getDb(), IHDViewerElement.HDViewerElementId.F_OKRES1));
        hdViewFilters.add(THDViewerFilterFactory.createInstance(getDb(), IHDViewerElement.HDViewerElementId.F_OKRES2));
        // Exactly one of F_SKLEP or F_MAGAZYN is added, depending on isCentrala().
        if (getDb().isCentrala()) {
            hdViewFilters.add(THDViewerFilterFactory.createInstance(getDb(), IHDViewerElement.HDViewerElementId.F_SKLEP));
        } else {
            hdViewFilters.add(THDViewerFilterFactory.createInstance(getDb(), IHDViewerElement.HDViewerElementId.F_MAGAZYN));
        }
        hdViewFilters.add(THDViewerFilterFactory.createInstance(getDb(), IHDViewerElement.HDViewerElementId.F_TOWAR));
        hdViewFilters.add(THDViewerFilterFactory.createInstance(getDb(), IHDViewerElement.HDViewerElementId.F_TYP_DOK));
        hdViewFilters.add(THDViewerFilterFactory.createInstance(getDb(), IHDViewerElement.HDViewerElementId.F_KONTRAHENT));
        hdViewFilters.add(THDViewerFilterFactory.createInstance(getDb(), IHDViewerElement.HDViewerElementId.F_DOSTAWCA));
        hdViewFilters.add(THDViewerFilterFactory.createInstance(getDb(), IHDViewerElement.HDViewerElementId.F_PRODUCENT));

        boolean cenniki = TPCRaportyUI.isVersionWithPCCenniki(getDb());
        if (cenniki) {
            // Uses a dedicated factory method with a true argument rather than createInstance with
            // F_TOW_TYLKO_W_PROMOCJI, which THDSprzedZakConfigForm uses.
            hdViewFilters.add(THDViewerFilterFactory.createTowTylkoWPromocjiFilter(getDb(), true));
        }
    }

    @Override
    public String getWindowCaption() {
        // Any work mode other than Config and Schedule yields an empty caption.
        switch (getWorkMode()) {
            case Config:
                return "Porównanie dwóch okresów - skrót";
            case Schedule:
                return "Porównanie dwóch okresów - harmonogram wykonania";
            default:
                return "";
        }
    }
}
