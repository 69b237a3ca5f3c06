/*
 * Builds sales-report positions and closing-stock values from database result sets. initRaportPoz
 * fills a position from the current row of wczytDanychRS, and countMarzaForPosition derives its
 * margins and margin percentages. initKoszykiRaportPoz then adds basket counts from
 * koszDlaDrukFiskRS and per-basket averages. sumPoz and getZSumPozZRozbNaKasjerow fold positions
 * into one per cashier, mutating the first input position of each. processStanKoncowyResultSet
 * walks wczytStanKoncRS to accumulate closing stock per product, or per product and cashier, which
 * sumStanKonc totals and fillWartMagForFirstElement copies onto a position before the column and
 * value lists are built for an insert.
 */
package eu.galnolix.pcraporty.reports.zbzestsp.data;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcmwin.TPCMUtils;
import eu.galnolix.pcmwin.TPCMUtils.TNettoIPodatek;
import eu.galnolix.pcmwin.TPCMUtils.TPoziomCen;
import eu.galnolix.pcmwin.TPCMUtils.TTypDokEnum;
import eu.galnolix.pcmwin.TPCMUtils.TTypPozEnum;
import eu.galnolix.pcmwin.TPCMUtils.TWKtorejCenie;
import eu.galnolix.pcraporty.reports.general.data.TAbstractReportEngine;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IUIActionRunner;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Wygenerowanie bazowych danych do {@link TZbZestSp}
 *
 */
public abstract class TAbstractZbZestSpEngine extends TAbstractReportEngine<TZbZestSp, TZbZestSpParam> {

    /**
     * These result sets are read at whatever row their cursor is on. Only wczytStanKoncRS is
     * advanced in this class, inside processStanKoncowyResultSet; the others must already sit on
     * the wanted row when their readers are called.
     */
    protected ResultSet wczytDanychRS;
    protected ResultSet wczytStanKoncRS;
    protected ResultSet koszDlaDrukFiskRS;
    protected ResultSet koszInneRS;
    
    public TAbstractZbZestSpEngine(TJPADatabase db) {
        super(db);
    }

    /**
     * True when the report parameters carry no asIds, as judged by TObjectUtil.nullOrEmpty.
     */
    protected boolean noAsIds() {
        return TObjectUtil.nullOrEmpty(raportParams.getAsIds());
    }

    /**
     * Zwraca stany koncowe z mapy nalezace do danego kasjera.
     * 
     * @param map
     * @param kasjerId
     * 
     */
    protected List<TStanKonc> getStanKoncDlaKasjera(Map<Object, TStanKonc> map, Long kasjerId) {
        // Expects a map built by processStanKoncowyResultSet with cashier split on, so every key
        // is a TTowUzId; a Long key from the unsplit mode would fail the cast. A null kasjerId
        // throws on the equals call, and the result order follows the HashMap's key order.
        List<TStanKonc> stanKoncList = new ArrayList<>();

        for (Object towUz : map.keySet()) {
            if (kasjerId.equals(((TTowUzId)towUz).getUzId())) {
                stanKoncList.add(map.get(towUz));
            }
        }
        
        return stanKoncList;
    }   
    
    
    /**
     * Only the first position receives the stock values; the others keep theirs. An empty list
     * throws IndexOutOfBoundsException.
     */
    protected <T extends IZbZestSpPozData> void fillWartMagForFirstElement(TStanKoncTotal stanKonc, List<T> positions) {
        positions.get(0).setWartMagNetto(stanKonc.getWartStanZakNet());
        positions.get(0).setWartMagDetNetto(stanKonc.getWartStanSpNet());
        positions.get(0).setWartMagDetBrutto(stanKonc.getWartStanSpBr());
    }

    protected <T extends IZbZestSpPozData> Set<Long>  getUniqueKasjerIds(List<T> raportPozList) {
        // LinkedHashSet drops duplicate ids and keeps first-seen order, so later per-cashier
        // output follows the order in which cashiers first appear in the list.
        Set<Long> result = new LinkedHashSet<>();
        for (T poz : raportPozList) {
                result.add(poz.getKasjerId());
        }
        return result;
    }

    /**
     * Sumuje pozycje danego kasjera.
     *
     * @param kasjerId
     * @param raportPozList
     * @return sume pozycji kasjera z listy wejsciowej lub null, gdy kasjer nie ma pozycji
     */
    protected <T extends IZbZestSpPozData> T getSumPozDlaKasjera(Long kasjerId, List<T> raportPozList) {
        // Collects this cashier's positions and folds them with sumPoz, which accumulates into the
        // first match itself. That input element is therefore changed and is also the returned
        // object. Null is returned only when no position matches.
        List<T> partialResult = new ArrayList<>();
        for (T poz : raportPozList) {
                if (poz.getKasjerId().equals(kasjerId)) {
                        partialResult.add(poz);
                }
        }

        return partialResult.size() > 0 ? sumPoz(partialResult) : null;
    }

    /**
     * Dla kazdego kasjera z listy zwraca jedna pozycje bedaca suma jego pozycji.
     * 
     * @param raportPozList
     */
    protected <T extends IZbZestSpPozData> List<T> getZSumPozZRozbNaKasjerow(List<T> raportPozList) {
        // Example: positions A(k1), B(k2), C(k1) give [A holding A+C, B summed alone]. A and B are
        // the original objects, modified in place by sumPoz.
        List<T> result = new ArrayList<T>();
        for (Long kasjerId : getUniqueKasjerIds(raportPozList)) {
            result.add(getSumPozDlaKasjera(kasjerId, raportPozList));
        }
        return result;
    }

    /**
     * @return {@link IZbZestSpPozData} danego kasjera
     */
    protected <T extends IZbZestSpPozData> T getPozDlaKasjera(Long kasjerId, List<T> raportPozList) {
        // Returns the first position whose kasjerId equals the given one. A null kasjerId never
        // matches and yields null, as does an empty list.
        for (T poz : raportPozList) {
            if (kasjerId != null && kasjerId.equals(poz.getKasjerId())) {
                return poz;
            }
        }
        return null;
    }

    protected TStanKoncTotal sumStanKonc(List<TStanKonc> stanKoncList) {
        // TStanKoncTotal starts all three sums at zero, so an empty list returns a zero total.
        TStanKoncTotal total = new TStanKoncTotal();

        // Any exception while adding, such as a null value in a TStanKonc, is only printed. The
        // total accumulated up to that element is still returned.
        try {

            for (TStanKonc sk : stanKoncList) {
                total.setWartStanZakNet(total.getWartStanZakNet().add(sk.getWartZakNetto()));
                total.setWartStanSpNet(total.getWartStanSpNet().add(sk.getWartSprzedNetto()));
                total.setWartStanSpBr(total.getWartStanSpBr().add(sk.getWartSprzedBrutto()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return total;
    }

    protected boolean czyPracaZPartiami() {
        // Returns true only when the Wersja_7_2 table has a row with that Upgrade value and a
        // positive Status. The native CASE yields 1 or 0, which is cast to int for the comparison.
        return ((int) session.getNativeQuerySingleResult("SELECT CASE WHEN EXISTS (SELECT 1 from Wersja_7_2 WHERE Upgrade = 117 AND Status >0) THEN 1 ELSE 0 END", 
            new Object[0])) == 1;
    }

    protected <T extends IZbZestSpPozData> T sumPoz(List<T> raportPozList) {
        // The list must not be empty. Its first element is the accumulator and is modified in
        // place, so callers get back the same object they passed first.
        T resultPosition = raportPozList.get(0);

        if (raportPozList.size() > 1) {
            // Only the sales, purchase, VAT, basket-count and quantity fields are added. ilPoz and
            // srLiczbaTowNaKosz keep the first element's values.
            for (int i = 1; i < raportPozList.size(); i++) {
                IZbZestSpPozData newPoz = raportPozList.get(i);

                resultPosition.setSpBrutto(resultPosition.getSpBrutto().add(newPoz.getSpBrutto()));
                resultPosition.setSpWCenZak(resultPosition.getSpWCenZak().add(newPoz.getSpWCenZak()));
                resultPosition.setSpNetto(resultPosition.getSpNetto().add(newPoz.getSpNetto()));
                resultPosition.setWartSpVat(resultPosition.getWartSpVat().add(newPoz.getWartSpVat()));
                resultPosition.setWartZakVat(resultPosition.getWartZakVat().add(newPoz.getWartZakVat()));
                resultPosition.setIlKosz(resultPosition.getIlKosz().add(newPoz.getIlKosz()));
                resultPosition.setIlosc(resultPosition.getIlosc().add(newPoz.getIlosc()));
            }
        }

        
        // Margins and percentages are recomputed from the summed amounts rather than added,
        // because percentages do not sum.
        countMarzaForPosition(resultPosition);

        // When a margin is negative, the sign of its percentages is flipped. Example: marzaNetto
        // -10 on spWCenZak 50 gives marzaNettoProcOdStu -20 from countMarzaForPosition, which
        // becomes 20 here.
        if (resultPosition.getMarzaBrutto().compareTo(BigDecimal.ZERO) < 0) {
            resultPosition.setMarzaBruttoProcWStu(resultPosition.getMarzaBruttoProcWStu().negate());
            resultPosition.setMarzaBruttoProcOdStu(resultPosition.getMarzaBruttoProcOdStu().negate());
        }

        if (resultPosition.getMarzaNetto().compareTo(BigDecimal.ZERO) < 0) {
            resultPosition.setMarzaNettoProcWStu(resultPosition.getMarzaNettoProcWStu().negate());
            resultPosition.setMarzaNettoProcOdStu(resultPosition.getMarzaNettoProcOdStu().negate());
        }

        // Per-basket values are recomputed only for a non-zero basket count, to 2 places with
        // HALF_UP. With zero baskets they keep the first element's values.
        if (BigDecimal.ZERO.compareTo(resultPosition.getIlKosz()) != 0) {
            resultPosition.setSrKoszBrutto(resultPosition.getSpBrutto().divide(resultPosition.getIlKosz(), 2, RoundingMode.HALF_UP));
            resultPosition.setMarzaNaKoszNetto(resultPosition.getMarzaNetto().divide(resultPosition.getIlKosz(), 2, RoundingMode.HALF_UP));
            resultPosition.setMarzaNaKoszBrutto(resultPosition.getMarzaBrutto().divide(resultPosition.getIlKosz(), 2, RoundingMode.HALF_UP));
        }

        return resultPosition;
    }

    /**
     * ilKosz, ilPoz, wartSpVat, wartZakVat and the wartMag fields are not touched here.
     */
    protected void setZeroToAllFields(IZbZestSpPozData raportPoz) {
        raportPoz.setSpWCenZak(BigDecimal.ZERO);
        raportPoz.setSpNetto(BigDecimal.ZERO);
        raportPoz.setSpBrutto(BigDecimal.ZERO);
        raportPoz.setMarzaBrutto(BigDecimal.ZERO);
        raportPoz.setMarzaNetto(BigDecimal.ZERO);
        raportPoz.setMarzaBruttoProcOdStu(BigDecimal.ZERO);
        raportPoz.setMarzaBruttoProcWStu(BigDecimal.ZERO);
        raportPoz.setMarzaNaKoszNetto(BigDecimal.ZERO);
        raportPoz.setMarzaNaKoszBrutto(BigDecimal.ZERO);
        raportPoz.setMarzaNettoProcOdStu(BigDecimal.ZERO);
        raportPoz.setMarzaNettoProcWStu(BigDecimal.ZERO);
        raportPoz.setIlosc(BigDecimal.ZERO);
        raportPoz.setSrKoszBrutto(BigDecimal.ZERO);
        raportPoz.setSrLiczbaTowNaKosz(BigDecimal.ZERO);
    }

    /**
     * @param raportPoz pozycja, w ktorej zostana ustawione dane koszykow
     */
    protected void initKoszykiRaportPoz(IZbZestSpPozData raportPoz) throws SQLException {

        //drukfisk
        raportPoz.setIlKosz(raportPoz.getIlKosz().add(koszDlaDrukFiskRS.getBigDecimal("IloscDok")));
        // Adds the current koszDlaDrukFiskRS row's document and item counts to the position's
        // totals. initRaportPoz zeroes ilKosz and ilPoz first, so it must run before this.
        raportPoz.setIlPoz(raportPoz.getIlPoz().add(koszDlaDrukFiskRS.getBigDecimal("IloscPoz")));

        //wyliczenia
        raportPoz.setSrLiczbaTowNaKosz(raportPoz.getIlPoz().divide(TObjectUtil.oneIfNullOrZero(raportPoz.getIlKosz()),2, RoundingMode.HALF_UP));
        // Each divisor passes through oneIfNullOrZero, and the results are rounded to 2 places
        // HALF_UP. Example: ilPoz 30, ilKosz 10 and spBrutto 250 give 3.00 items and 25.00 gross
        // per basket. Margins must already be set, as initRaportPoz does.
        raportPoz.setSrKoszBrutto(raportPoz.getSpBrutto().divide(TObjectUtil.oneIfNullOrZero(raportPoz.getIlKosz()), 2, RoundingMode.HALF_UP));
        raportPoz.setMarzaNaKoszNetto(raportPoz.getMarzaNetto().divide(TObjectUtil.oneIfNullOrZero(raportPoz.getIlKosz()), 2, RoundingMode.HALF_UP));
        raportPoz.setMarzaNaKoszBrutto(raportPoz.getMarzaBrutto().divide(TObjectUtil.oneIfNullOrZero(raportPoz.getIlKosz()), 2, RoundingMode.HALF_UP));

    }

    /**
     * @param raportPoz pozycja, w ktorej zostana ustawione dane
     */
    protected void initRaportPoz(IZbZestSpPozData raportPoz) throws SQLException {

        // Reads the current wczytDanychRS row, which the caller has positioned.
        raportPoz.setSpBrutto(wczytDanychRS.getBigDecimal("WartSpBrutto"));
        raportPoz.setSpWCenZak(wczytDanychRS.getBigDecimal("WartZakNetto"));
        // Net sales are gross minus sales VAT, e.g. 123 - 23 = 100. The margin computation below
        // needs spNetto, spBrutto, spWCenZak and wartZakVat set first.
        raportPoz.setSpNetto(raportPoz.getSpBrutto().subtract(wczytDanychRS.getBigDecimal("WartSpVat")));
        raportPoz.setWartSpVat(wczytDanychRS.getBigDecimal("WartSpVat"));
        raportPoz.setWartZakVat(wczytDanychRS.getBigDecimal("WartZakVat"));

        countMarzaForPosition(raportPoz);

        raportPoz.setIlosc(wczytDanychRS.getBigDecimal("Ilosc"));

        // Basket fields start at zero so that initKoszykiRaportPoz can add the basket counts onto
        // them afterwards.
        raportPoz.setIlKosz(BigDecimal.ZERO);
        raportPoz.setMarzaNaKoszNetto(BigDecimal.ZERO); 
        raportPoz.setMarzaNaKoszBrutto(BigDecimal.ZERO); 
        raportPoz.setSrLiczbaTowNaKosz(BigDecimal.ZERO);
        raportPoz.setSrKoszBrutto(BigDecimal.ZERO);
        raportPoz.setIlPoz(BigDecimal.ZERO);
    }

    /*
     * Wylicza marze netto i brutto pozycji oraz ich procenty (w stu i od stu), ograniczajac procenty w stu do 100.
     *
     * @param raportPoz
     */
    protected void countMarzaForPosition(IZbZestSpPozData raportPoz) {
            
        // Worked example: spWCenZak 80, spNetto 100, spBrutto 123, wartZakVat 18.40 give
        // marzaNetto 20 and marzaNettoProcOdStu 20/80 = 25.
        raportPoz.setMarzaNetto(raportPoz.getSpNetto().subtract(raportPoz.getSpWCenZak()));

        // A zero purchase value would make the ratio undefined, so the markup is set straight to
        // HUNDRED.
        if (raportPoz.getSpWCenZak().compareTo(BigDecimal.ZERO) == 0) {                
            raportPoz.setMarzaNettoProcOdStu(HUNDRED);
        }
        else {
            raportPoz.setMarzaNettoProcOdStu(
                raportPoz.getMarzaNetto()
                    .divide(TObjectUtil.oneIfNullOrZero(raportPoz.getSpWCenZak()), 4, RoundingMode.HALF_UP)
                        .multiply(BigDecimal.valueOf(100.0)));
        }

        // Purchase value plus net margin equals spNetto. In the example, 20/100 gives
        // marzaNettoProcWStu 20, and values above HUNDRED are capped.
        BigDecimal spWCenZakIMarza = raportPoz.getSpWCenZak().add(raportPoz.getMarzaNetto());
        raportPoz.setMarzaNettoProcWStu(
            raportPoz.getMarzaNetto()
                .divide(TObjectUtil.oneIfNullOrZero(spWCenZakIMarza), 4, RoundingMode.HALF_UP)
                    .multiply(BigDecimal.valueOf(100.0)));
            
        if (raportPoz.getMarzaNettoProcWStu().compareTo(HUNDRED) > 0) {
            raportPoz.setMarzaNettoProcWStu(HUNDRED);
        }

        // Gross margin subtracts the purchase value and purchase VAT from gross sales: 123 - 80 -
        // 18.40 = 24.60. spMinMarzaBrutto is therefore spWCenZak + wartZakVat, here 98.40.
        raportPoz.setMarzaBrutto(raportPoz.getSpBrutto().subtract(raportPoz.getSpWCenZak()).subtract(raportPoz.getWartZakVat()));          
        BigDecimal spMinMarzaBrutto = raportPoz.getSpBrutto().subtract(raportPoz.getMarzaBrutto());

        // A zero gross cost forces HUNDRED. Otherwise, in the example, 24.60/98.40 = 0.2500 gives
        // 25.
        if (BigDecimal.ZERO.compareTo(spMinMarzaBrutto) == 0) {
            raportPoz.setMarzaBruttoProcOdStu(HUNDRED);
        }
        else {
            raportPoz.setMarzaBruttoProcOdStu(
                raportPoz.getMarzaBrutto()
                    .divide(spMinMarzaBrutto, 4, RoundingMode.HALF_UP).multiply(HUNDRED));
            
        }

        // Gross margin as a share of gross sales, 24.60/123 = 0.2000, gives 20. The divisor passes
        // through oneIfNullOrZero, and values above HUNDRED are capped.
        raportPoz.setMarzaBruttoProcWStu(
            raportPoz.getMarzaBrutto()
                .divide(TObjectUtil.oneIfNullOrZero(raportPoz.getSpBrutto()), 4, RoundingMode.HALF_UP).multiply(HUNDRED));
                
        if (raportPoz.getMarzaBruttoProcWStu().compareTo(HUNDRED) > 0) {
                raportPoz.setMarzaBruttoProcWStu(HUNDRED);
        }
    }

    protected String getColumnListForInsertInPozTable() {
        
        // The 18 column names are in the same order as the values from
        // getValueListForInsertInPozTable; the two lists must be changed together.
        StringBuilder sb  = new StringBuilder();
        sb
            .append("spWCenZak,spNetto,spBrutto,marzaNetto,marzaBrutto,")
            .append("marzaNettoProcWStu,marzaNettoProcOdStu,")
            .append("marzaBruttoProcWStu,marzaBruttoProcOdStu,ilKosz,")
            .append("srLiczbatowNaKosz,srKoszBrutto,marzaNaKoszNetto,")
            .append("marzaNaKoszBrutto,wartMagNetto,wartMagDetNetto,")
            .append("wartMagDetBrutto,ilPoz");
        
        return sb.toString();
    }

    protected String getValueListForInsertInPozTable(IZbZestSpPozData position) {
        
        // Values are appended through their toString form and separated by commas, in column
        // order. A null getter result appends the text null.
        StringBuilder sb = new StringBuilder();
        sb
            .append(position.getSpWCenZak()).append(",")
            .append(position.getSpNetto()).append(",")
            .append(position.getSpBrutto()).append(",")
            .append(position.getMarzaNetto()).append(",")
            .append(position.getMarzaBrutto()).append(",")
            .append(position.getMarzaNettoProcWStu()).append(",")
            .append(position.getMarzaNettoProcOdStu()).append(",")
            .append(position.getMarzaBruttoProcWStu()).append(",")
            .append(position.getMarzaBruttoProcOdStu()).append(",")
            .append(position.getIlKosz()).append(",")
            .append(position.getSrLiczbaTowNaKosz()).append(",")
            .append(position.getSrKoszBrutto()).append(",")
            .append(position.getMarzaNaKoszNetto()).append(",")
            .append(position.getMarzaNaKoszBrutto()).append(",")
            .append(position.getWartMagNetto()).append(",")
            .append(position.getWartMagDetNetto()).append(",")
            .append(position.getWartMagDetBrutto()).append(",")
            .append(position.getIlPoz());

        return sb.toString();
    }


    
    /**
     * Odwraca znak wartosci pozycji i zeruje dane koszykow.
     * 
     * @param raportPoz
     */
    protected void negatePosition(IZbZestSpPozData raportPoz) {
 
        // Margin percentages, ilPoz and srLiczbaTowNaKosz are left unchanged; only amounts, VAT,
        // margins and quantity change sign, and basket values are zeroed.
        raportPoz.setSpBrutto(raportPoz.getSpBrutto().negate());
        raportPoz.setSpWCenZak(raportPoz.getSpWCenZak().negate());
        raportPoz.setSpNetto(raportPoz.getSpNetto().negate());
        raportPoz.setWartSpVat(raportPoz.getWartSpVat().negate());
        raportPoz.setWartZakVat(raportPoz.getWartZakVat().negate());
        raportPoz.setMarzaBrutto(raportPoz.getMarzaBrutto().negate());
        raportPoz.setMarzaNetto(raportPoz.getMarzaNetto().negate());
        raportPoz.setIlKosz(BigDecimal.ZERO);
        raportPoz.setSrKoszBrutto(BigDecimal.ZERO);
        raportPoz.setMarzaNaKoszNetto(BigDecimal.ZERO);
        raportPoz.setMarzaNaKoszBrutto(BigDecimal.ZERO);
        raportPoz.setIlosc(raportPoz.getIlosc().negate());
    }

    @Override
    protected TZbZestSp createRaportHeader() { 
        // Common header fields come from the base class before the report type is fixed here.
        TZbZestSp raport = new TZbZestSp();
        setCommonHeaderProperties(raport);
        raport.setTypAsEnum(TTypRaportu.ZbiorczeZestawienieSprzedazy);
        return raport;
    }

    protected Collection<Object> getAsIds() {
        // Never returns null: a missing asIds collection becomes a new empty list. The raw cast
        // lets it be returned as Collection<Object>.
        return (Collection) (raportParams.getAsIds() != null ? raportParams.getAsIds() : new ArrayList<>());
    }

    protected boolean isFifoWCenachMag() {
        // Reads the CenaFifoWCenieMag setting from the Inne group of Konfig. Only the text 1 gives
        // true; a missing or empty value gives false.
        String par = (String)session.getNativeQuerySingleResult(              
           "select ParWartosc from Konfig where ParGrupa='Inne' and ParNazwa='CenaFifoWCenieMag'",
            new Object[0]);
        
        if (TObjectUtil.nullOrEmpty(par)) {
            return false;
        }

        return "1".equalsIgnoreCase(par);
    }
    
    
    /**
     * Stan koncowy towaru: ilosc oraz wartosci w cenach zakupu i sprzedazy.
     */
    protected static class TStanKonc {

        /**
         * All amounts start at zero so that processStanKoncowyResultSet can add to them without
         * null checks.
         */
        private BigDecimal ilosc = BigDecimal.ZERO;
        private BigDecimal wartSprzedNetto = BigDecimal.ZERO;
        private BigDecimal wartSprzedBrutto = BigDecimal.ZERO;
        private BigDecimal wartZakNetto = BigDecimal.ZERO;
        private BigDecimal wartZakBrutto = BigDecimal.ZERO;
        
        Long towId = 0L;

        public BigDecimal getIlosc() {
            return ilosc;
        }

        public void setIlosc(BigDecimal ilosc) {
            this.ilosc = ilosc;
        }

        public BigDecimal getWartSprzedNetto() {
            return wartSprzedNetto;
        }

        public void setWartSprzedNetto(BigDecimal wartSprzedNetto) {
            this.wartSprzedNetto = wartSprzedNetto;
        }

        public BigDecimal getWartSprzedBrutto() {
            return wartSprzedBrutto;
        }

        public void setWartSprzedBrutto(BigDecimal wartSprzedBrutto) {
            this.wartSprzedBrutto = wartSprzedBrutto;
        }

        public BigDecimal getWartZakNetto() {
            return wartZakNetto;
        }

        public void setWartZakNetto(BigDecimal wartZakNetto) {
            this.wartZakNetto = wartZakNetto;
        }

        public BigDecimal getWartZakBrutto() {
            return wartZakBrutto;
        }

        public void setWartZakBrutto(BigDecimal wartZakBrutto) {
            this.wartZakBrutto = wartZakBrutto;
        }

        public Long getTowId() {
            return towId;
        }

        public void setTowId(Long towId) {
            this.towId = towId;
        }
    }

    /**
     * Each row of wczytStanKoncRS is one stock document line. It yields a signed quantity and a
     * purchase value from its position type, then a sales value from its document type. Both are
     * added to the product's TStanKonc. Two rule sets choose the price: one when neither FIFO
     * prices nor batches are in use, and another otherwise.
     */
    protected Map<Object, TStanKonc> processStanKoncowyResultSet(IUIActionRunner runner, Date dataBO, Integer kolejnyWDniuBO)
            throws SQLException, InterruptedException, Exception {

        // One TPCMUtils is reused for every row. initFromResultSet reloads it before any of its
        // values are read.
        TPCMUtils pDok = new TPCMUtils(db);
        boolean czyPartie = pDok.isPracaZPartiami();
        boolean czyCenyFifo = pDok.isFifoRozliczaneWCenachMagaz();
        long uzId = 0;        
        long towId = 0;
        short opcja1 = 0;
        BigDecimal iloscPlus = BigDecimal.ZERO;
        BigDecimal iloscMinus = BigDecimal.ZERO;
        BigDecimal ilosc = BigDecimal.ZERO;
        TPCMUtils.TNettoIPodatek zakNettoIPodatek = new TPCMUtils.TNettoIPodatek();
        TPCMUtils.TNettoIPodatek spNettoIPodatek = new TPCMUtils.TNettoIPodatek();
        Map<Object, TStanKonc> result = new HashMap<>();

        while (wczytStanKoncRS.next()) {
            
            // Checked once per row, so the runner can stop a long walk between rows.
            checkIfInterrupted(runner);
            
            Date data = wczytStanKoncRS.getDate("Data");           
            int  kolejnyWDniu = wczytStanKoncRS.getInt("KolejnyWDniu");

            //Check date BO (pocz pogr) - nie interesuje nas zeby liczyc caly stan sklepu od czasow onegdajszych.
            if (dataBO != null && (data.before(dataBO) || data.compareTo(dataBO) == 0 && kolejnyWDniu < kolejnyWDniuBO)) {
                // Rows before the opening-balance point are skipped, comparing date first and then
                // sequence within the day. Example: with dataBO on day D and kolejnyWDniuBO 3,
                // rows from days before D and rows on D numbered 2 are skipped, while row 3 on D
                // is kept. kolejnyWDniuBO is unboxed when a row falls on dataBO, so it must not be
                // null then.
                continue;
            }

            pDok.initFromResultSet(wczytStanKoncRS);

            towId = wczytStanKoncRS.getLong("towId");
            uzId = wczytStanKoncRS.getLong("SklepUzId");
            iloscPlus = pDok.getIloscPlus();
            iloscMinus = pDok.getIloscMinus();
            opcja1 = pDok.getOpcja1();
            // Quantity and both value holders are reset for every row, so a type that sets nothing
            // contributes a zero quantity and fresh, unset value holders.
            ilosc = BigDecimal.ZERO;
            zakNettoIPodatek = new TPCMUtils.TNettoIPodatek();
            spNettoIPodatek = new TPCMUtils.TNettoIPodatek();

            TPCMUtils.TTypPozEnum typPoz = pDok.getTypPoz();
            
            TPCMUtils.TTypDokEnum typDok = pDok.getTypDok();
            TPCMUtils.TPoziomCen poziomCen = pDok.getPoziomCen();

            if (!czyCenyFifo && !czyPartie) {

                switch (typPoz) {

                    case PRZYCHOD:

                        // Incoming quantity is iloscPlus minus iloscMinus, e.g. 5 and 1 give 4.
                        // OBROT, REMANENT and PRZYCHOD in the other branch use the same formula.
                        ilosc = iloscPlus.add(iloscMinus.negate());

                        switch (typDok) {
                            case ZW_ODB:
                            case ZW_PAR:
                            case ZWROT_WINIET:
                                zakNettoIPodatek = pDok.obliczNettoIPodatek(TPCMUtils.TWKtorejCenie.MAG);
                                break;
                            case RECEPTURA:
                            case PRZESUNIECIE:
                            case ZMIANA_STAWKI_VAT:
                                if (!poziomCen.equals(TPCMUtils.TPoziomCen.CENA_MAG)) {
                                    zakNettoIPodatek = pDok.obliczNettoIPodatek(TPCMUtils.TWKtorejCenie.MAG);
                                }
                                else {
                                    zakNettoIPodatek = pDok.obliczNettoIPodatek(TPCMUtils.TWKtorejCenie.PODST);
                                }
                                break;
                            default:
                                zakNettoIPodatek = pDok.obliczNettoIPodatek(TPCMUtils.TWKtorejCenie.PODST);
                        }

                        break;

                    case OBROT:

                        ilosc = iloscPlus.add(iloscMinus.negate());

                        if (typDok.equals(TTypDokEnum.PRZESUNIECIE_GRATISY) && poziomCen.equals(TPoziomCen.CENA_MAG) || typDok.equals(TTypDokEnum.OBR_OPAK)) {
                            zakNettoIPodatek = pDok.obliczNettoIPodatek(TWKtorejCenie.PODST);
                        }
                        else {
                            zakNettoIPodatek = pDok.obliczNettoIPodatek(TWKtorejCenie.MAG);
                        }

                        break;

                    case REMANENT:                        
                        ilosc = iloscPlus.add(iloscMinus.negate());

                        if (poziomCen.equals(TPoziomCen.CENA_MAG)) {
                            zakNettoIPodatek = pDok.obliczNettoIPodatek(TWKtorejCenie.PODST);
                        }
                        else {
                            zakNettoIPodatek = pDok.obliczNettoIPodatek(TWKtorejCenie.MAG);
                        }
                        break;

                    case ROZCHOD:

                        // The outgoing quantity is the incoming formula negated: iloscPlus 4 and
                        // iloscMinus 1 give -3. The purchase value chosen below is also negated
                        // after the switch.
                        ilosc = iloscPlus.add(iloscMinus.negate()).negate();
                        switch (typDok) {
                        case ZMIANA_STAWKI_VAT:
                        case STRATA:                            
                            if (poziomCen.equals(TPoziomCen.CENA_MAG)) {
                                zakNettoIPodatek = pDok.obliczNettoIPodatek(TWKtorejCenie.PODST);
                            }
                            else {
                                zakNettoIPodatek = pDok.obliczNettoIPodatek(TWKtorejCenie.MAG);
                            }
                            break;
                        case RW:
                        case MMW:
                        case WYMIANA_TOWARU:
                        case ZW_DOST:
                            zakNettoIPodatek = pDok.obliczNettoIPodatek(TWKtorejCenie.PODST);
                            break;
                        case MW:
                        case ROZB_WYD:
                            if (opcja1 != 0 && poziomCen.equals(TPoziomCen.CENA_MAG)) {
                                zakNettoIPodatek = pDok.obliczNettoIPodatek(TWKtorejCenie.PODST);
                            }
                            else {
                                zakNettoIPodatek = pDok.obliczNettoIPodatek(TWKtorejCenie.MAG);
                            }
                            break;
                        default:
                            zakNettoIPodatek = pDok.obliczNettoIPodatek(TWKtorejCenie.MAG);
                        }
                        zakNettoIPodatek.setNetto(zakNettoIPodatek.getNetto().negate());
                        zakNettoIPodatek.setPodatek(zakNettoIPodatek.getPodatek().negate());
                        break;
                    case INFO:
                        // INFO rows leave the quantity at zero. Only a KOREKTA_FIFO adds a
                        // purchase value, taken as entered and negated.
                        if (typDok.equals(TTypDokEnum.KOREKTA_FIFO)) {
                            zakNettoIPodatek = pDok.obliczNettoIPodatekJakWpisano();
                            zakNettoIPodatek.setNetto(zakNettoIPodatek.getNetto().negate());
                            zakNettoIPodatek.setPodatek(zakNettoIPodatek.getPodatek().negate());
                        }
                        break;

                    case ROZLICZENIE:

                        // Settlement rows count only iloscMinus, negated, and take a negated
                        // MAG_MINUS purchase value.
                        ilosc = iloscMinus.negate();
                        zakNettoIPodatek = pDok.obliczNettoIPodatek(TWKtorejCenie.MAG_MINUS);
                        zakNettoIPodatek.setNetto(zakNettoIPodatek.getNetto().negate());
                        zakNettoIPodatek.setPodatek(zakNettoIPodatek.getPodatek().negate());
                        break;
                            
                    default:
                        zakNettoIPodatek = new TPCMUtils.TNettoIPodatek();
                }

            }
            else {

                // ZB_SP_DET traktujemy jako rozchod
                if (typDok.equals(TTypDokEnum.ZB_SP_DET)) {
                    // Changing typPoz here also makes the sales value further down be negated as
                    // an outgoing row.
                    typPoz = TTypPozEnum.ROZCHOD;
                }

                // The precise warehouse price is used only under FIFO prices and when pDok reports
                // it for FIFO execution. It never applies when only batches are on.
                boolean cenaMagDokl = czyCenyFifo && pDok.isCenyMagDoklDlaCenyFifoExe();

                switch (typPoz) {

                case PRZYCHOD:

                    ilosc = iloscPlus.add(iloscMinus.negate());

                    // A non-negative intake whose document type is none of the six listed uses MAG
                    // with batches and PODST without. Negative intakes and the listed types fall
                    // to the precise or MAG price.
                    if ((ilosc.compareTo(BigDecimal.ZERO) >= 0) && !typDok.equals(TTypDokEnum.ZMIANA_STAWKI_VAT) && !typDok.equals(TTypDokEnum.KOREKTA_PARTII_ZAMK_DNIA) && !typDok.equals(TTypDokEnum.MP) && !typDok.equals(TTypDokEnum.ZW_ODB) && !typDok.equals(TTypDokEnum.ZW_PAR)
                            && !typDok.equals(TTypDokEnum.MMP)) {
                        if (czyPartie) {
                            zakNettoIPodatek = pDok.obliczNettoIPodatek(TWKtorejCenie.MAG);
                        }
                        else {
                            zakNettoIPodatek = pDok.obliczNettoIPodatek(TWKtorejCenie.PODST);
                        }
                    }
                    else {
                        if (cenaMagDokl) {
                            zakNettoIPodatek = pDok.obliczNettoIPodatekWCenieMagazDokl();
                        }
                        else {
                            zakNettoIPodatek = pDok.obliczNettoIPodatek(TWKtorejCenie.MAG);
                        }
                    }
                    break;

                case OBROT:
                    ilosc = iloscPlus.add(iloscMinus.negate());
                    // Packaging turnover with opcja1 zero under FIFO prices uses the base price;
                    // other turnover uses the precise or MAG price.
                    if (typDok.equals(TTypDokEnum.OBR_OPAK) && opcja1 == 0 && czyCenyFifo) {
                        zakNettoIPodatek = pDok.obliczNettoIPodatek(TWKtorejCenie.PODST);
                    }
                    else {
                        if (cenaMagDokl) {
                            zakNettoIPodatek = pDok.obliczNettoIPodatekWCenieMagazDokl();
                        }
                        else {
                            zakNettoIPodatek = pDok.obliczNettoIPodatek(TWKtorejCenie.MAG);
                        }
                    }
                    break;

                case REMANENT:
                    ilosc = iloscPlus.add(iloscMinus.negate());

                    // Without batches, a positive stocktake difference at FIFO or EW price level
                    // uses the base price. A REMANENT document never takes the precise price.
                    if (!czyPartie && (poziomCen.equals(TPoziomCen.CENA_FIFO) || poziomCen.equals(TPoziomCen.CENA_EW)) && ilosc.compareTo(BigDecimal.ZERO) > 0) {
                        zakNettoIPodatek = pDok.obliczNettoIPodatek(TWKtorejCenie.PODST);
                    }
                    else {
                        if (cenaMagDokl && !typDok.equals(TTypDokEnum.REMANENT)) {
                            zakNettoIPodatek = pDok.obliczNettoIPodatekWCenieMagazDokl();
                        }
                        else {
                            zakNettoIPodatek = pDok.obliczNettoIPodatek(TWKtorejCenie.MAG);
                        }
                    }
                    break;

                case ROZCHOD:
                    ilosc = iloscPlus.add(iloscMinus.negate()).negate();
                    // In both ROZCHOD and ROZLICZENIE, only the MAG result is negated here; the
                    // precise-price result is added as returned.
                    if (cenaMagDokl) {
                        zakNettoIPodatek = pDok.obliczNettoIPodatekWCenieMagazDokl();
                    }
                    else {
                        zakNettoIPodatek = pDok.obliczNettoIPodatek(TWKtorejCenie.MAG);
                        zakNettoIPodatek.setNetto(zakNettoIPodatek.getNetto().negate());
                        zakNettoIPodatek.setPodatek(zakNettoIPodatek.getPodatek().negate());
                    }
                    break;

                case INFO:
                    if (typDok.equals(TTypDokEnum.KOREKTA_FIFO)) {
                        zakNettoIPodatek = pDok.obliczNettoIPodatekJakWpisano();
                        zakNettoIPodatek.setNetto(zakNettoIPodatek.getNetto().negate());
                        zakNettoIPodatek.setPodatek(zakNettoIPodatek.getPodatek().negate());
                    }
                    break;

                case ROZLICZENIE:
                    ilosc = iloscMinus.negate();
                    if (cenaMagDokl) {
                        zakNettoIPodatek = pDok.obliczNettoIPodatekWCenieMagazDokl();
                    }
                    else {
                        zakNettoIPodatek = pDok.obliczNettoIPodatek(TWKtorejCenie.MAG_MINUS);
                        zakNettoIPodatek.setNetto(zakNettoIPodatek.getNetto().negate());
                        zakNettoIPodatek.setPodatek(zakNettoIPodatek.getPodatek().negate());
                    }
                    break;
                    
                default:
                    zakNettoIPodatek = new TPCMUtils.TNettoIPodatek();
                }
            }

            // Dla ceny sprzedazy nie dotyczy informacyjny
            if (!typPoz.equals(TTypPozEnum.INFO) || typDok.equals(TTypDokEnum.PRZECENA)) {

                switch (typDok) {
                case ZW_ODB:
                case MW:
                case ROZB_WYD:
                    if (opcja1 == 0) {
                        // Under TAK_CENA_PO_RAB these returns use the base price instead of DET,
                        // but only when opcja1 is zero.
                        if (raportParams.getWartKoncowaOpcja().equals(TZbZestSpParam.WartKoncOpcja.TAK_CENA_PO_RAB)) {
                            spNettoIPodatek = pDok.obliczNettoIPodatek(TWKtorejCenie.PODST);
                        }
                        else {
                            spNettoIPodatek = pDok.obliczNettoIPodatek(TWKtorejCenie.DET);
                        }
                    }
                    else {
                        spNettoIPodatek = pDok.obliczNettoIPodatek(TWKtorejCenie.DET);
                    }
                    break;
                case ZW_PAR:
                case ZWROT_WINIET:
                case SPRZEDAZ_DET:
                case PARAGON:
                case ZB_SP_DET:
                case WZ:
                case SPRZEDAZ_WINIET:
                    if (raportParams.getWartKoncowaOpcja().equals(TZbZestSpParam.WartKoncOpcja.TAK_CENA_PO_RAB)) {
                        spNettoIPodatek = pDok.obliczNettoIPodatek(TWKtorejCenie.PODST);
                    }
                    else {
                        spNettoIPodatek = pDok.obliczNettoIPodatek(TWKtorejCenie.DET);
                    }
                    break;
                case ROZLICZENIE_PRASY:
                    spNettoIPodatek = pDok.obliczNettoIPodatek(TWKtorejCenie.DET_MINUS);
                    break;
                case PRZECENA:
                    // A price change adds base minus retail for both net and tax, e.g. base net 10
                    // and retail net 12 add -2.
                    spNettoIPodatek = pDok.obliczNettoIPodatek(TWKtorejCenie.PODST);
                    TNettoIPodatek npDet = pDok.obliczNettoIPodatek(TWKtorejCenie.DET);
                    spNettoIPodatek.setNetto(spNettoIPodatek.getNetto().subtract(npDet.getNetto()));
                    spNettoIPodatek.setPodatek(spNettoIPodatek.getPodatek().subtract(npDet.getPodatek()));
                    break;
                case REMANENT:
                case BO:
                    // When the document's price level is retail, the base price is used; otherwise
                    // the DET price is used.
                    if (poziomCen.equals(TPoziomCen.CENA_DET)) {
                        spNettoIPodatek = pDok.obliczNettoIPodatek(TWKtorejCenie.PODST);
                    }
                    else {
                        spNettoIPodatek = pDok.obliczNettoIPodatek(TWKtorejCenie.DET);
                    }
                    break;
                default:
                    spNettoIPodatek = pDok.obliczNettoIPodatek(TWKtorejCenie.DET);
                }

                // Outgoing and settlement rows, including ZB_SP_DET under the second rule set,
                // reduce the sales value.
                if (typPoz.equals(TTypPozEnum.ROZCHOD) || typPoz.equals(TTypPozEnum.ROZLICZENIE)) {
                    spNettoIPodatek.setNetto(spNettoIPodatek.getNetto().negate());
                    spNettoIPodatek.setPodatek(spNettoIPodatek.getPodatek().negate());
                }
            }

            TStanKonc stanKoncowy = null;

            // With cashier split on, keys are TTowUzId of product and SklepUzId; otherwise they
            // are Long product ids. This is why the map is keyed by Object, and
            // getStanKoncDlaKasjera needs the split form.
            if (raportParams.isRozbNaKasjerow()) {

                TTowUzId towUz = new TTowUzId(towId, uzId);

                stanKoncowy = result.get(towUz);
                
                if (stanKoncowy == null) {
                    stanKoncowy = new TStanKonc();
                    stanKoncowy.setTowId(towId);
                    result.put(towUz, stanKoncowy);
                }
            }
            else {

                stanKoncowy = result.get(towId);
                
                if (stanKoncowy == null) {
                    stanKoncowy = new TStanKonc();
                    stanKoncowy.setTowId(towId);
                    result.put(towId, stanKoncowy);
                }
            }

            // Gross amounts come from getBrutto of the same net-and-tax holders that supply the
            // net amounts.
            stanKoncowy.setIlosc(stanKoncowy.getIlosc().add(ilosc));
            stanKoncowy.setWartZakNetto(stanKoncowy.getWartZakNetto().add(zakNettoIPodatek.getNetto()));
            stanKoncowy.setWartZakBrutto(stanKoncowy.getWartZakBrutto().add(zakNettoIPodatek.getBrutto()));
            stanKoncowy.setWartSprzedNetto(stanKoncowy.getWartSprzedNetto().add(spNettoIPodatek.getNetto()));
            stanKoncowy.setWartSprzedBrutto(stanKoncowy.getWartSprzedBrutto().add(spNettoIPodatek.getBrutto()));
        }

        return result;
    }
    
    /**
     * Klucz towar / kasjer do rozbicia stanow na kasjerow.
     * 
     */
    public class TTowUzId{
        /**
         * A non-static inner class used as a map key: the enclosing engine takes part in equals
         * and hashCode, so keys match only within the same engine instance.
         */
        private Long towId;
        private Long uzId;

        public TTowUzId(Long towId, Long uzId) {
            this.towId = towId;
            this.uzId = uzId;
        }

        public Long getTowId() {
            return towId;
        }

        public void setTowId(Long towId) {
            this.towId = towId;
        }

        public Long getUzId() {
            return uzId;
        }

        public void setUzId(Long uzId) {
            this.uzId = uzId;
        }

        @Override
        public int hashCode() {
            // Hash over engine, product and cashier, with null ids hashed as 0, consistent with
            // equals below.
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuterType().hashCode();
            result = prime * result + ((towId == null) ? 0 : towId.hashCode());
            result = prime * result + ((uzId == null) ? 0 : uzId.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            
            TTowUzId other = (TTowUzId) obj;
            // Keys from different engine instances are never equal, even with the same ids.
            if (!getOuterType().equals(other.getOuterType()))
                return false;
            
            // Null ids are allowed and equal only to null.
            if (towId == null) {
                if (other.towId != null)
                    return false;
            }
            else if (!towId.equals(other.towId))
                return false;
            
            if (uzId == null) {
                if (other.uzId != null)
                    return false;
            }
            else if (!uzId.equals(other.uzId))
                return false;
            
            return true;
        }

        private TAbstractZbZestSpEngine getOuterType() {
            return TAbstractZbZestSpEngine.this;
        }         
    }
    
    /**
     * Closing-stock totals across products: purchase net, sales net and sales gross. Each starts
     * at zero, and the Build methods set a value and return this for chained calls.
     */
    protected static class TStanKoncTotal {

        private BigDecimal wartStanZakNet = BigDecimal.ZERO;
        private BigDecimal wartStanSpNet = BigDecimal.ZERO;
        private BigDecimal wartStanSpBr = BigDecimal.ZERO;

        public TStanKoncTotal wartStanZakNetBuild(BigDecimal wartStanZakNet) {
            setWartStanZakNet(wartStanZakNet);
            return this;
        }

        public TStanKoncTotal wartStanSpNetBuild(BigDecimal wartStanSpNet) {
            setWartStanSpNet(wartStanSpNet);
            return this;
        }

        public TStanKoncTotal wartStanSpBrBuild(BigDecimal wartStanSpBr) {
            setWartStanSpBr(wartStanSpBr);
            return this;
        }

        public BigDecimal getWartStanZakNet() {
            return wartStanZakNet;
        }

        public void setWartStanZakNet(BigDecimal wartStanZakNet) {
            this.wartStanZakNet = wartStanZakNet;
        }

        public BigDecimal getWartStanSpNet() {
            return wartStanSpNet;
        }

        public void setWartStanSpNet(BigDecimal wartStanSpNet) {
            this.wartStanSpNet = wartStanSpNet;
        }

        public BigDecimal getWartStanSpBr() {
            return wartStanSpBr;
        }

        public void setWartStanSpBr(BigDecimal wartStanSpBr) {
            this.wartStanSpBr = wartStanSpBr;
        }
    }
    
}
