/*
 * Read-only grid of TSklepPozDok document lines, used as the Dostawy detail under the
 * goods-details grid. Its constructor loads column settings, hides the toolbar, disables row
 * selection and applies the caller's filter. The default columns are document date sorted newest
 * first, document number, contractor, effective quantity, price after discount and net value.
 */
package eu.galnolix.pcraporty.hurtownia.ui.contextreports;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.pcmdb.model.TSklepPozDok;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractViewModule;

class THDTowarDetailsDostawyViewer extends TAbstractViewModule {

    private static final long serialVersionUID = 1l;

    public THDTowarDetailsDostawyViewer(IJPQLFilter filter) {
        super(TSklepPozDok.class);
        loadAppropriateColumnSettings();
        setToolbarVisible(false);
        setOperationMode(IViewModule.OperationMode.VIEW_NO_SELECTION);
        setPrimaryFilter(filter);
    }

    @Override
    public int getViewId() {
        return 1033;
    }

    @Override
    public void loadDefaultColumnSettings() {
        TAbstractViewModule.TColumnParams p = setColumnParams("sklepDok.data");
        p.setSorted(true);
        p.setSortedAscending(false);

        p = setColumnParams("sklepDok.nrDok");
        p.setHeader("Nr dokumentu");

        p = setColumnParams(TSklepPozDok.P_KONTRAHENT_SKROT);

        p = setColumnParams(TSklepPozDok.P_ILOSC_EFEKTYWNA);
        p.setHeader("Ilość");

        p = setColumnParams(TSklepPozDok.P_CENA_PO_RAB);
        p.setHeader("Cena");

        p = setColumnParams(TSklepPozDok.P_WARTOSC_NETTO);
        p.setHeader("Wartość");

    }
}
