/*
 * Configuration form for the stock analysis report. It reports its type as AnalizatorStanow, plugs
 * in THDStanyDimComponent as the dimension and measure module, and fills hdViewFilters with
 * components made by THDViewerFilterFactory. The filter list depends on the database: a central
 * database gets a shop filter where other databases get a warehouse filter, and the rest of the
 * list is fixed. The window caption follows the work mode.
 */
package eu.galnolix.pcraporty.hurtownia.ui;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.hurtownia.ui.dim.THDStanyDimComponent;
import eu.galnolix.pcraporty.hurtownia.ui.filters.THDViewerFilterFactory;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;

/**
 * Formatka konfiguracji parametrów raportu "Analiza stanów"
 *
 */
public class THDStanyConfigForm extends THDConfigForm {
    
    private static final long serialVersionUID = 1L;
    
    public THDStanyConfigForm(TJPADatabase db, TShortcutForm.ShortcutFormMode mode) {
        super(db, mode);        
        // Widens the label column by 20 over the base constant; it is set after super(...)
        // returns, so it replaces whatever the base constructor assigned.
        labelComponentWidth = LABEL_COMP_WITDH + 20;
    }

    // Zwraca typ raportu
    @Override
    public TTypRaportu getTypRaportu() {
        return TTypRaportu.AnalizatorStanow;
    }    
    
    @Override
    protected void initializeDimAndMeasureModule() {
        dimAndMeasures = new THDStanyDimComponent(getDb());
    }    
    
    @Override
    protected void initializeHDFilters() {
        hdViewFilters.add(THDViewerFilterFactory.createInstance(getDb(), IHDViewerElement.HDViewerElementId.F_OKRES1));
        
        // Exactly one of the shop or warehouse filters is added, always as the second entry after
        // the period filter.
        if (getDb().isCentrala()) {
            hdViewFilters.add(THDViewerFilterFactory.createInstance(getDb(), IHDViewerElement.HDViewerElementId.F_SKLEP));
        } else {
            hdViewFilters.add(THDViewerFilterFactory.createInstance(getDb(), IHDViewerElement.HDViewerElementId.F_MAGAZYN));
        }
        
        hdViewFilters.add(THDViewerFilterFactory.createInstance(getDb(), IHDViewerElement.HDViewerElementId.F_TOWAR));
        hdViewFilters.add(THDViewerFilterFactory.createInstance(getDb(), IHDViewerElement.HDViewerElementId.F_PRODUCENT));
        hdViewFilters.add(THDViewerFilterFactory.createInstance(getDb(), IHDViewerElement.HDViewerElementId.F_TYP_DOK_SPRZED));
        hdViewFilters.add(THDViewerFilterFactory.createInstance(getDb(), IHDViewerElement.HDViewerElementId.F_TYP_DOK_ZAK));
        hdViewFilters.add(THDViewerFilterFactory.createInstance(getDb(), IHDViewerElement.HDViewerElementId.F_USLUGI));
    }    
    
    public String getWindowCaption() {
        switch (getWorkMode()) {
            case Config:
                return "Analiza stanów - skrót";
            case Schedule:
                return "Analiza stanów - harmonogram wykonania";
            // Any other work mode gets an empty caption.
            default:
                return "";
        }
    }      
}
