/*
 * Configures the AnalizatorSprzedazyZakupu report form. It plugs in THDSprzedZakDimComponent as
 * the dimension and measure module, fills the filter list and picks a window caption from the work
 * mode. Unlike the two-period form it adds a single period filter, F_OKRES1, then one location
 * filter and the fixed filters. It adds the F_TOW_TYLKO_W_PROMOCJI filter only when
 * TPCRaportyUI.isVersionWithPCCenniki returns true.
 */
package eu.galnolix.pcraporty.hurtownia.ui;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.hurtownia.ui.dim.THDSprzedZakDimComponent;
import eu.galnolix.pcraporty.hurtownia.ui.filters.THDViewerFilterFactory;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.ui.TPCRaportyUI;

public class THDSprzedZakConfigForm extends THDConfigForm {

    private static final long serialVersionUID = 1L;

    public THDSprzedZakConfigForm(TJPADatabase db, TShortcutForm.ShortcutFormMode mode) {
        super(db, mode);
    }

    @Override
    public TTypRaportu getTypRaportu() {
        return TTypRaportu.AnalizatorSprzedazyZakupu;
    }

    @Override
    protected void initializeDimAndMeasureModule() {
        dimAndMeasures = new THDSprzedZakDimComponent(getDb());
    }

    @Override
    protected void initializeHDFilters() {
        // Only one period filter is added here, and the order of the adds fixes the order in
        // hdViewFilters.
        hdViewFilters.add(THDViewerFilterFactory.createInstance(getDb(), IHDViewerElement.HDViewerElementId.F_OKRES1));
        // Exactly one location filter is added: F_SKLEP when isCentrala() is true, F_MAGAZYN
        // otherwise.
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
            // Built through createInstance with its element id, whereas THDDwaOkresyConfigForm
            // uses createTowTylkoWPromocjiFilter instead.
            hdViewFilters.add(THDViewerFilterFactory.createInstance(getDb(), IHDViewerElement.HDViewerElementId.F_TOW_TYLKO_W_PROMOCJI));
        }
    }

    @Override
    public String getWindowCaption() {
        // Work modes other than Config and Schedule give an empty caption.
        switch (getWorkMode()) {
            case Config:
                return "Analiza sprzedaży i zakupu - skrót";
            case Schedule:
                return "Analiza sprzedaży i zakupu - harmonogram wykonania";
            default:
                return "";
        }
    }

}
