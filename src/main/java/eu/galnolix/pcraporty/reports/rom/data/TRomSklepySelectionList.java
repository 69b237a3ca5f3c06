package eu.galnolix.pcraporty.reports.rom.data;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.reports.general.ui.TSklepySelectionList;

/**
 * Lista wyboru sklepow raportu realizacji marzy i obrotu: tylko aktywne sklepy, do ktorych
 * uzytkownik ma uprawnienia; bez panelu grup sklepow (grupe wybiera sie osobno).
 */
public class TRomSklepySelectionList extends TSklepySelectionList {

    private static final long serialVersionUID = 1L;

    public TRomSklepySelectionList(TJPADatabase db) {
        super(db, false, false);
    }
}
