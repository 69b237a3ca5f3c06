package eu.galnolix.pcraporty.reports.rom.data;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.params.data.TParam;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pcmdb.model.TJM;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;

import java.util.Date;

/**
 * Wspolne metody raportu realizacji marzy i obrotu: okresy rozliczeniowe (ReportPeriod: 0 rok,
 * 1 kwartal, 2 miesiac), filtry naglowkow i planow, parametry raportu.
 */
public class TRapMarUtils {

    /**
     * Parametr okresu rozliczeniowego raportu (romOkresRozliczeniowy).
     */
    public static TParam getPeriod(TJPADatabase db) {
        return TParamUtil.readParam(db, TParamUtil.TParamEnum.romOkresRozliczeniowy);
    }

    /**
     * Pierwszy dzien biezacego okresu danego typu.
     */
    public static Date getDataPoczDlaOkresu(short period) {
        switch (period) {
            case 1:
                return DateUtil.firstDayOfCurrentQuarter();
            case 2:
                return DateUtil.firstDayOfCurrentMonth();
            default:
                return DateUtil.firstDayOfCurrentYear();
        }
    }

    /**
     * Ostatni dzien biezacego okresu danego typu.
     */
    public static Date getDataKoncDlaOkresu(short period) {
        switch (period) {
            case 1:
                return DateUtil.lastDayOfCurrentQuarter();
            case 2:
                return DateUtil.lastDayOfCurrentMonth();
            default:
                return DateUtil.lastDayOfCurrentYear();
        }
    }

    /**
     * Pierwszy dzien okresu w roku: periodValue to numer kwartalu (1-4) lub miesiaca (1-12);
     * dla roku nie jest uzywana.
     */
    public static Date getDataPoczDlaOkresuIWartosci(short period, short year, short periodValue) {
        switch (period) {
            case 1:
                return DateUtil.firstDayOfYearQuarter(year * 10 + periodValue);
            case 2:
                return DateUtil.firstDayOfYearMonth(year * 100 + periodValue);
            default:
                return DateUtil.firstDayOfYear(year);
        }
    }

    public static Date getDataKoncDlaOkresuIWartosci(short period, short year, short periodValue) {
        switch (period) {
            case 1:
                return DateUtil.lastDayOfYearQuarter(year * 10 + periodValue);
            case 2:
                return DateUtil.lastDayOfYearMonth(year * 100 + periodValue);
            default:
                return DateUtil.lastDayOfYear(year);
        }
    }

    /**
     * Filtr naglowka raportu (TRapMarObrNaglowek) dla okresu danego typu i dat.
     */
    public static IJPQLFilter getFilterForPeriod(short period, Date dataPocz, Date dataKonc) {
        return TJPQLFilterFactory.and(
                TJPQLFilterFactory.equal(TRapMarObrNaglowek.class, TRapMarObrNaglowek.P_OKRES, period),
                TJPQLFilterFactory.equal(TRapMarObrNaglowek.class, TRapMarObrNaglowek.P_DATA_POCZ, dataPocz),
                TJPQLFilterFactory.equal(TRapMarObrNaglowek.class, TRapMarObrNaglowek.P_DATA_KONC, dataKonc));
    }

    /**
     * Filtr wierszy (planu lub realizacji) dla zakresu z param: sklep, grupa sklepow albo cala
     * siec (obie wlasnosci puste).
     */
    public static IJPQLFilter createFilter(Class<?> type, IMarginReportData param, String sklepIdProperty,
            String grupaSklepowIdProperty) {
        if (param.getSklepId() != null) {
            return TJPQLFilterFactory.equal(type, sklepIdProperty, param.getSklepId());
        }
        if (param.getGrupaSklepowId() != null) {
            return TJPQLFilterFactory.and(
                    TJPQLFilterFactory.equal(type, grupaSklepowIdProperty, param.getGrupaSklepowId()),
                    TJPQLFilterFactory.isNull(type, sklepIdProperty));
        }
        return TJPQLFilterFactory.and(TJPQLFilterFactory.isNull(type, sklepIdProperty),
                TJPQLFilterFactory.isNull(type, grupaSklepowIdProperty));
    }

    /**
     * Szczegoly widoku calej sieci przy klasyfikacji sklepow wg grup pokazuja grupy sklepow; w
     * pozostalych przypadkach pokazywane sa sklepy.
     */
    public static boolean isGroupStoresDetailView(IMarginReportData param, TJPADatabase db) {
        return param.getSklepId() == null && param.getGrupaSklepowId() == null
                && !TParamUtil.isMarketsClassificationMode(db);
    }

    /**
     * Nazwa jednostki miary grup raportowych (romIdJmDlaGrupRaportowych) jako dopisek do
     * naglowka kolumny ilosci, np. " [kg]"; pusty tekst, gdy jednostka nie jest ustawiona.
     */
    public static String getJMName(TJPADatabase db) {
        String jmId = TParamUtil.readValue(db, TParamUtil.TParamEnum.romIdJmDlaGrupRaportowych);
        if (TObjectUtil.nullOrEmpty(jmId)) {
            return "";
        }
        TJM jm = db.getEntity(TJM.class, Long.valueOf(jmId.trim()));
        return jm == null ? "" : " [" + jm.getNazwa() + "]";
    }
}
