/*
 * Lists the report types, each pairing a short numeric code with the TUiView that displays it, and
 * decides per database whether a type is offered or can be scheduled. isAvailable runs three
 * private gates in order: central-database only, a serial-number allow list checked against the
 * Konfig table, and the price-list version. isSchadualble is a separate per-type switch on
 * db.isCentrala(). find and findByViewId map a code or a view back to its constant by linear scan.
 */
package eu.galnolix.pcraporty.reports.general.data;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.ui.TPCRaportyUI;
import eu.galnolix.pcraporty.ui.TUiView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public enum TTypRaportu implements TEntity.IEnumType {

    /**
     * Codes are not contiguous (1, 3, 7 and 8 are unused), so find returns null for them. View ids
     * do not always share the constant's name; for example, Koszykowy carries
     * TUiView.RaportKoszykowy.
     */
    ZbiorczeZestawienieSprzedazy((short) 0,  TUiView.ZbiorczeZestawienieSprzedazy),
    RealizacjaMarzyObrotu       ((short) 2,  TUiView.RealizacjaMarzyObrotu),
    StanSklepowKafelki          ((short) 4,  TUiView.StanSklepowKafelki),
    StanSklepowWykres           ((short) 5,  TUiView.StanSklepowWykres),
    DowolnySql                  ((short) 6,  TUiView.DowolnySqlSkrot),
    ZestawienieDokumentow       ((short) 9,  TUiView.ZestawienieDokumentow),
    ZakupyWgAsortymentow        ((short) 10, TUiView.ZakupyWgAsortymentow),
    SprzedazWgSklepow           ((short) 11, TUiView.SprzedazWgSklepow),
    ZakupyPromocyjne            ((short) 12, TUiView.ZakupyPromocyjne),
    HistoriaTowaru              ((short) 13, TUiView.HistoriaTowaru),
    SprzedazWgAsortymentow      ((short) 14, TUiView.SprzedazWgAsortymentow),
    SprzedazPromocyjna          ((short) 15, TUiView.SprzedazPromocyjna),
    Koszykowy                   ((short) 16, TUiView.RaportKoszykowy),
    AnalizatorSprzedazyZakupu   ((short) 17, TUiView.AnalizatorSprzedazyZakupu),
    AnalizatorStanow            ((short) 18, TUiView.AnalizatorStanow),
    KontraktHzc                 ((short) 19, TUiView.KontraktHzc),
    KoszykowyZbiorczy           ((short) 20, TUiView.RaportKoszykowyZbiorczy),
    AnalizatorDwochOkresow      ((short) 21, TUiView.AnalizatorDwochOkresow),
    KontraktZak                 ((short) 22, TUiView.KontraktZak),
    SprzedazOgolnaMies          ((short) 23, TUiView.SprzedazOgMies),
    KoszykowyPCM7               ((short) 24, TUiView.RaportKoszykowyPCM7);

    /**
     * This is the code exposed through TEntity.IEnumType.getValue. find returns the first constant
     * whose code equals the id, so a duplicate code would hide the later constant.
     */
    private Short           value;
    private TUiView         uiView;

    TTypRaportu(Short value, TUiView view) {
        this.value = value;
        this.uiView = view;
    }

    @Override
    public Short getValue() {
        return value;
    }
    
    public TUiView getUiView() {
        return uiView;
    }

    /**
     * Constants without a case (RealizacjaMarzyObrotu and both StanSklepow views) fall to default
     * and are never schedulable. KoszykowyPCM7 is the reverse of Koszykowy and
     * AnalizatorDwochOkresow: on a central database the first gives false and the other two give
     * true.
     */
    public boolean isSchadualble(TJPADatabase db) {
        switch(this) {
            case KoszykowyPCM7:
                return !db.isCentrala();
            case AnalizatorSprzedazyZakupu:
            case AnalizatorStanow:
            case ZbiorczeZestawienieSprzedazy:
            case SprzedazWgSklepow:
            case SprzedazWgAsortymentow:
            case SprzedazPromocyjna:
            case KoszykowyZbiorczy:
            case ZakupyWgAsortymentow:
            case ZakupyPromocyjne:
            case ZestawienieDokumentow:
            case HistoriaTowaru:
            case KontraktHzc:                
            case KontraktZak:
            case SprzedazOgolnaMies:
            case DowolnySql:
                return true;
            case Koszykowy:
            case AnalizatorDwochOkresow: 
                return db.isCentrala();
            default:
                return false;
        }
    }
    
     /**
      * Checks stop at the first failure, and the serial query runs only for types with a non-empty
      * list. Example: for SprzedazWgSklepow, a SerialNo value missing from
      * SerialNumbersForConfusingReports returns false before the price-list check. A null result
      * from the query is never contained in the list either, so the type is hidden.
      */
     public boolean isAvailable(TJPADatabase db) {
        if (onlyInCentrala() && !db.isCentrala())
            return false;
        Collection<String> serials = getAuthorizedSerialNumbers();
        if (serials.size() > 0) {
            String serialNo = (String)db.getNativeQuerySingleResult("SELECT ParWartosc FROM Konfig WHERE ParGrupa='_Serial' AND ParNazwa='SerialNo'");
            if (!serials.contains(serialNo))
                return false;
        }
        if (onlyWithCenniki()) {
            boolean cenniki = TPCRaportyUI.isVersionWithPCCenniki(db);
            if (!cenniki)
                return false;
        }
        return true;
     }

     private boolean onlyInCentrala() {
        switch(this) {
            case RealizacjaMarzyObrotu:
                return true;
        }
        return false;
     }

     private boolean onlyWithCenniki() {
        switch(this) {
            case SprzedazPromocyjna:
            case ZakupyPromocyjne:
                return true;
        }

        return false;
     }

     /**
      * These allow lists are shared. getAuthorizedSerialNumbers returns the same list for several
      * types, so one entry here unlocks all of them.
      */
     public static List<String> SerialNumbersForConfusingReports = Arrays.asList(new String[] {
        "M33015C3AC", "M330086004", "M33015C3DX", "M33013C0PV", "M33014C1ZQ", "M330042500", "M33014C1O7",
        "M330074835", "M33013BZ28", "M33014C1E9", "M330085608", "M330063691", "M33013AU96", "M33014C1RX",
        "M33012AI55", "M330053157", "M330098052", "M330074917", "M330042622", "M3309001" 
    });

     public static List<String> SerialNumbersForContracts = Arrays.asList(new String[] {
         "M33014C1E9", "M3309001"
     });
     
     public static List<String> SerialNumbersForDwaOkresy = Arrays.asList(new String[] {
         "M33014C1ZQ"
     });
    
     public static List<String> SerialNumbersNesperta = Arrays.asList(new String[] {
         "M33017C5ZP"
     });

     public static List<String> SerialNumbersDummyList = Arrays.asList(new String[] {
         "?????????"
     });
     
    /**
     * An empty list means no serial restriction, which is what isAvailable gets for every type in
     * the default branch. KontraktHzc and KontraktZak return the same list.
     */
    private Collection<String> getAuthorizedSerialNumbers() {        
        switch(this) {
            case SprzedazWgSklepow:
            case SprzedazWgAsortymentow:
            case ZakupyWgAsortymentow:
            case RealizacjaMarzyObrotu:
                return SerialNumbersForConfusingReports;      
            case KontraktHzc:
                return SerialNumbersForContracts;
            case KontraktZak:
                return SerialNumbersForContracts;
            case SprzedazOgolnaMies:
                return SerialNumbersNesperta;
            default:
                return new ArrayList<>();
        }
    }
    
    /**
     * A null id or an unknown code such as 3 matches no constant, because Short.equals fails for
     * every one, so the method returns null.
     */
    public static TTypRaportu find(Short id) {
        for(TTypRaportu v : values())
            if (v.getValue().equals(id))
                return v;
        return null;
    }
    
    /**
     * Views that no type carries, such as DowolnySqlMenu, PlanMarzyObrotu or Administracja, give
     * null.
     */
    public static TTypRaportu findByViewId(TUiView uiView) {
        for(TTypRaportu v : values())
            if (v.getUiView().equals(uiView))
                return v;
        return null;        
    }
}
