/*
 * Builds the positions of a summary sales report, one pass per selected shop, and writes them to
 * the RapZbZestSpPoz table. calculateAndSaveData drives the work: it fills a temporary table of
 * chosen goods ids once, then for each shop it clears raportPozList, loads sales, returns and
 * basket counts, optionally merges the closing stock value, and inserts the result with one
 * multi-row INSERT. SQL is read from script files chosen by whether db is MariaDB, and filter
 * fragments built here are passed in as query parameters. All steps share raportPozList and the
 * result sets held by the base class.
 */
package eu.galnolix.pcraporty.reports.zbzestsp.data;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcmdb.model.TSklepUzytkownik;
import eu.galnolix.pcmdb.model.TSklepUzytkownikPK;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcmwin.TPCMUtils;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IUIActionRunner;
import eu.galnolix.ui.TEntityIdsSelectionMode;
import eu.galnolix.ui.TSimpleUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Report engine whose state is the per-shop list raportPozList plus the result sets and parameters
 * inherited from TAbstractZbZestSpEngine.
 */
public class TZbZestSpEngine extends TAbstractZbZestSpEngine {

    /**
     * lista obiektów TZbZestSpPoz
     *
     */
    protected List<TZbZestSpPoz> raportPozList = new ArrayList<>();

    public TZbZestSpEngine(TJPADatabase db) {
        super(db);
    }

    /**
     * Metoda generuje czesc zapytania sql do pobrania danych
     * wykorzystywane przy zbiorczym zestawieniu sprzedazy. Brane sa tylko te
     * typy towarow ktore zostaly zaznaczone w formatce podczas przygotowywania
     * raportu. Towary typu 0 rozdzielane sa wg wartosci parametru sledzPartii,
     * pozostale typy (opakowania, prepaid, uslugi) dodawane sa osobnymi warunkami.
     *
     * @return String - czesc zapytania dla pobrania danych z bazy
     */
    protected String generateStatusTowaruQueryPart() {
        // Stays true only if every TTowar.TStatus value is among the selected types, in which case
        // no type filter is added at all.
        boolean wszystkie = true; // czy to od razu wszystkie typy
        Collection<TTowar.TStatus> typy = ((TZbZestSpParam) raportParams).getWartKoncTypyTow();
        // Types kept with typTowaru 0 contribute only their sledzPartii value; being a Set, equal
        // values from several such types appear once in the final "in(...)" list.
        Set<Short> towarSledzPartii = new HashSet<>();
        StringBuilder sb = new StringBuilder();
        sb.append("");
        // Iterates over all enum values, not over the selection, so that an unselected value can
        // clear the wszystkie flag.
        for (TTowar.TStatus tt : TTowar.TStatus.values()) {
            if (typy.contains(tt)) {
                switch (tt) {
                    case TOWAR_ZWYKLY: {
                        towarSledzPartii.add(tt.getSledzPartii());
                        break;
                    }
                    case TOWAR_KARTON: {
                        towarSledzPartii.add(tt.getSledzPartii());
                        break;
                    }
                    case TOWAR_ZESTAW: {
                        towarSledzPartii.add(tt.getSledzPartii());
                        break;
                    }
                    case TOWAR_PRASA: {
                        towarSledzPartii.add(tt.getSledzPartii());
                        break;
                    }
                    case TOWAR_PALIWO: {
                        towarSledzPartii.add(tt.getSledzPartii());
                        break;
                    }
                    case TOWAR_WINIETA: {
                        towarSledzPartii.add(tt.getSledzPartii());
                        break;
                    }
                    case PREPAID: {
                        // PREPAID, USLUGA and OPAKOWANIE each add their own "(typTowaru and
                        // sledzPartii)" pair, joined by " or " once the builder is non-empty.
                        if (!TObjectUtil.nullOrEmpty(sb.toString())) {
                            sb.append(" or ");
                        }
                        sb.append("(t.typTowaru = ");
                        sb.append(tt.getTytTowaru().toString());
                        sb.append(" and t.sledzPartii = ");
                        sb.append(tt.getSledzPartii().toString());
                        sb.append(")");
                        break;
                    }
                    case USLUGA: {
                        if (!TObjectUtil.nullOrEmpty(sb.toString())) {
                            sb.append(" or ");
                        }
                        sb.append("(t.typTowaru = ");
                        sb.append(tt.getTytTowaru().toString());
                        sb.append(" and t.sledzPartii = ");
                        sb.append(tt.getSledzPartii().toString());
                        sb.append(")");
                        break;
                    }
                    case OPAKOWANIE: {
                        if (!TObjectUtil.nullOrEmpty(sb.toString())) {
                            sb.append(" or ");
                        }
                        sb.append("(t.typTowaru = ");
                        sb.append(tt.getTytTowaru().toString());
                        sb.append(" and t.sledzPartii = ");
                        sb.append(tt.getSledzPartii().toString());
                        sb.append(")");
                        break;
                    }
                    default:
                        break;
                }
            } else {
                wszystkie = false;
            }
        }
        if (wszystkie) {
            return "";
        }
        // The typTowaru 0 condition goes last, e.g. with PREPAID and TOWAR_ZWYKLY selected the
        // body becomes "(t.typTowaru = P and t.sledzPartii = S) or (t.typTowaru = 0 and
        // t.sledzPartii in(Z))".
        if (!TObjectUtil.nullOrEmpty(towarSledzPartii)) {
            if (!TObjectUtil.nullOrEmpty(sb.toString())) {
                sb.append(" or ");
            }
            sb.append("(t.typTowaru = 0 and t.sledzPartii in(");
            sb.append(TObjectUtil.getElementsSeparatedByComa(towarSledzPartii));
            sb.append("))");
        }
        if (!TObjectUtil.nullOrEmpty(sb.toString())) {
            // jesli zostala poslana jakaś wartosc warunku statusu towaru
            // to wprowadzamy to do aplikowanego zapytania
            sb.insert(0, " and (");
            sb.append(") ");
        }
        return sb.toString();
    }

    /**
     * Metoda wczytuje wartosc końcową magazynu dla danego sklepu ze
     * sparametryzowanego skryptu sql i przetwarza ja metoda
     * processStanKoncowyResultSet().
     * <p>
     * Ustawia pola obiektow z {@link #raportPozList}
     * :wartMagDetBrutto,wartMagDetNetto, wartMagNetto
     *
     *
     * @param sklepId
     *
     * @throws Exception
     */
    protected void calculateStanKoncForSklep(IUIActionRunner runner, Long sklepId) throws Exception {
        // The stock script gets the shop id, the day after the report end date in JDBC format, the
        // goods type filter and the goods selection filter, in that order.
        wczytStanKoncRS = getQueryResultSet(
                TSimpleUtil.readSQLFromFile(
                        TZbZestSpEngine.class, !db.isMariaDB() ? "zzs_wartkonc.sql" : "zzs_wartkonc_MYSQL.sql"),
                sklepId + "",
                DateUtil.dateInJDBCFormat(DateUtil.dateAfter(raportParams.getDataKonc(), 1)),
                generateStatusTowaruQueryPart(), generateTowSelectionQueryPart() // czesc zapytania do wycinania wybranych towarow
        );
        checkIfInterrupted(runner); // sprawdzamy czy nie ma przerwania od usera
        TSklep sklep = session.getEntity(TSklep.class, sklepId);
        // The shop's dataBO and kolejnyWDniuBO are handed to the inherited processing so it can
        // use the shop's opening balance point.
        Map<Object, TStanKonc> stanKonc = processStanKoncowyResultSet(runner, sklep.getDataBO(), sklep.getKolejnyWDniuBO());
        // Expects raportPozList to already hold this shop's sales positions, which
        // calculateAndSaveData guarantees by calling calculateSprzedazForSklep first.
        if (raportParams.isRozbNaKasjerow()) {
            // przy rozbiciu na kasjerow stan koncowy zapisywany jest osobno dla kazdego kasjera
            mergeRaportPozZRozbNaKas(sklep, sumAndCreateRaportPozList(stanKonc, sklepId));
        } else {
            // Without the cashier split all stock rows are summed into one total placed on the
            // first position.
            mergeRaportPozBezRozbNaKas(sklep, TObjectUtil.convertToList(stanKonc));
        }
    }

    /**
     * @param stanKonc
     * @param sklepId
     * @return
     * @throws Exception
     *
     * Metoda grupuje #stanKonc wg kasjera i sumuje. Obiekty TZbZestSpPoz
     * uzupełnia kasjerem, ustawia wartosci magazynu
     * (wartMagNetto, wartMagDetNetto, WartMagDetBrutto), IlKosz = 0, IlPoz = 0 i
     * zwraca jako listę.
     *
     */
    protected List<TZbZestSpPoz> sumAndCreateRaportPozList(Map<Object, TStanKonc> stanKonc, Long sklepId) throws Exception {
        // pobieramy dystynkt id_kasjerow
        Set<Long> distinctKasjerIds = new HashSet<>();
        // Keys of the stock map are cast to TTowUzId; only their user id is used here, to find the
        // distinct cashiers.
        for (Object towUz : stanKonc.keySet()) {
            distinctKasjerIds.add(((TTowUzId) towUz).getUzId());
        }

        // A local list that shadows the field; the positions built here are merged into the field
        // later by mergeRaportPozZRozbNaKas.
        List<TZbZestSpPoz> raportPozList = new ArrayList<>();
        // dla kazdego kasjera osobno
        for (Long kasjerId : distinctKasjerIds) {
            TZbZestSpPoz raportPoz = new TZbZestSpPoz();
            // sumujemy stan końcowy kasjera
            TStanKoncTotal stanKoncTotal = sumStanKonc(getStanKoncDlaKasjera(stanKonc, kasjerId));
            raportPoz.setWartMagNetto(stanKoncTotal.getWartStanZakNet());
            raportPoz.setWartMagDetNetto(stanKoncTotal.getWartStanSpNet());
            raportPoz.setWartMagDetBrutto(stanKoncTotal.getWartStanSpBr());
            // Basket and item counts are zero because these positions carry only stock values.
            raportPoz.setIlKosz(BigDecimal.ZERO);
            raportPoz.setIlPoz(BigDecimal.ZERO);
            raportPoz.setKasjerId(kasjerId);
            raportPoz.setSklepUzytkownik(getSklepUz(sklepId, kasjerId));
            raportPozList.add(raportPoz);
        }
        return raportPozList;
    }

    /**
     * Metoda tworzy listę typów dokumentów ktore trzeba uwzglednic podczas
     * wyliczen

     */
    protected String prepareSprzedTypDokList() {
        // Copied into a new list so that adding ZB_SP_DET does not change the report parameters.
        Collection<Object> tdList = new ArrayList<>();
        tdList.addAll(((TZbZestSpParam) raportParams).getSprzedTypDokIds());

        // When PARAGON is selected, ZB_SP_DET is added as well, once, e.g. a selection of only
        // PARAGON yields the ids of PARAGON and ZB_SP_DET separated by a comma.
        if (tdList.contains(TPCMUtils.TTypDokEnum.PARAGON.getValue().longValue())
                && !tdList.contains(TPCMUtils.TTypDokEnum.ZB_SP_DET.getValue().longValue())) {
            tdList.add(TPCMUtils.TTypDokEnum.ZB_SP_DET.getValue().longValue());
        }

        return TObjectUtil.getElementsSeparatedByComa(tdList);
    }

    /**
     * Metoda wczytuje dane sprzedazy i zwrotow dla danego sklepu, kosze bez
     * sprzedazy i kosze do drukarki fiskalnej. Generuje obiekty TZbZestSpPoz i
     * zapisuje je na liste {@link #raportPozList}, a na koniec sumuje pozycje
     * (lacznie lub wg kasjerow).
     *
     * @param sklepId
     *
     * @throws Exception
     */
    protected void calculateSprzedazForSklep(IUIActionRunner runner, Long sklepId) throws Exception {
        /*
		 * PARAM1 - data pocz PARAM2 - data konc. PARAM3 - sklepId
		 * PARAM4 - wartości warunku wybierającego towary do raportu PARAM5 - czy
		 * praca z partiami: 0/1 PARAM6 - lista typów doków
         */
        wczytDanychRS = getQueryResultSet(
                getSprzedazQuery(),
                raportParams.getDataPoczString(), raportParams.getDataKoncString(), sklepId + "",
                generateTowSelectionQueryPart(), (czyPracaZPartiami() ? 1 : 0), prepareSprzedTypDokList());

        checkIfInterrupted(runner);

        // The fiscal printer basket query uses the goods filter but no document type list.
        koszDlaDrukFiskRS = getQueryResultSet(
                getKoszDFQuery(),
                raportParams.getDataPoczString(), raportParams.getDataKoncString(), sklepId + "",
                generateTowSelectionQueryPart());

        checkIfInterrupted(runner);

        // The script for baskets without sales is filtered only by dates and shop.
        koszInneRS = getQueryResultSet(
                TSimpleUtil.readSQLFromFile(
                        TZbZestSpEngine.class, !db.isMariaDB() ? "zzs_kosz.sql" : "zzs_kosz_MYSQL.sql"),
                raportParams.getDataPoczString(), raportParams.getDataKoncString(), sklepId + "");

        checkIfInterrupted(runner);
        boolean resultSetEmpty = true;

        /**
         * Sprzedaż i zwroty
         */
        while (wczytDanychRS.next()) {
            resultSetEmpty = false;
            // Positions are created from the current row of wczytDanychRS, so the cursor must stay
            // on this row until createRaportPoz returns.
            TZbZestSpPoz raportPoz = createRaportPoz();
            if (raportParams.isRozbNaKasjerow()) {
                raportPoz.setKasjerId(wczytDanychRS.getLong("SklepUzId"));
                raportPoz.setSklepUzytkownik(getSklepUz(wczytDanychRS.getLong("SklepId"), wczytDanychRS.getLong("SklepUzId")));
            }

            // Return positions are negated so that the later summing nets returns against sales.
            if (raportPoz.getTypPoz().equals(IZbZestSpPozData.TypPoz.ZWROT)) {
                negatePosition(raportPoz);
            }
            raportPoz.setSklep(session.getEntity(TSklep.class, wczytDanychRS.getLong("SklepId")));
            raportPozList.add(raportPoz);

            checkIfInterrupted(runner);
        }
        // jesli nie bylo sprzedazy, to nie ma czego uzupelniac

        if (resultSetEmpty) {
            // With no sales or return rows the basket result sets are left unread and
            // raportPozList stays empty; a stock merge can still add a bare position afterwards.
            return;
        }

        /* KOSZE BEZ SPRZEDAZY */
        while (koszInneRS.next()) {
            // Basket rows are attached to an existing sales position, so they must be read after
            // the sales loop.
            TZbZestSpPoz raportPoz = findRaportPoz(koszInneRS);
            String tekst = koszInneRS.getString("Tekst");
            if (!TObjectUtil.nullOrEmpty(tekst)) {
                // The text is split on "/", and the second and third parts are parsed as basket
                // and item counts and added to the position.
                String[] koszAndPoz = tekst.split("/");
                raportPoz.setIlKosz(raportPoz.getIlKosz().add(BigDecimal.valueOf(Double.valueOf(koszAndPoz[1]))));
                raportPoz.setIlPoz(raportPoz.getIlPoz().add(BigDecimal.valueOf(Double.valueOf(koszAndPoz[2]))));
                // Average items per basket, four decimals, half-up; e.g. 12 items over 3 baskets
                // gives 4.0000, and zero baskets divides by one instead of zero.
                raportPoz.setSrLiczbaTowNaKosz(raportPoz.getIlPoz().divide(raportPoz.getIlKosz().compareTo(BigDecimal.ZERO) != 0 ? raportPoz.getIlKosz() : BigDecimal.ONE, 4, RoundingMode.HALF_UP));
            }

            checkIfInterrupted(runner);
        }

        /* KOSZYKI DLA DRUKARKI FISKALNEJ */
        while (koszDlaDrukFiskRS.next()) {
            TZbZestSpPoz raportPoz = findRaportPoz(koszDlaDrukFiskRS);
            // Each fiscal printer basket row updates its matched position through the inherited
            // initKoszykiRaportPoz.
            initKoszykiRaportPoz(raportPoz);
            checkIfInterrupted(runner);
        }

        if (!raportParams.isRozbNaKasjerow()) {
            // Without the cashier split every sale and negated return is collapsed into a single
            // position per shop.
            raportPozList = new ArrayList<>(Arrays.asList(sumPoz(raportPozList)));
        } else {
            // With the cashier split the list is replaced by one summed position per cashier.
            raportPozList = getZSumPozZRozbNaKasjerow();
        }
    }

    protected TSklepUzytkownik getSklepUz(Long sklepId, Long uzId) throws Exception {
        // Looks up the shop user by its composite key of shop id and user id.
        return session.getEntity(TSklepUzytkownik.class, new TSklepUzytkownikPK(sklepId, uzId));
    }

    /**
     * Metoda sluzy do odnajdywania w liscie {@link #raportPozList} pozycji
     * sprzedazy odpowiadajacej sklepowi (i kasjerowi) z biezacego wiersza
     *
     * @param rs
     * @return
     * @throws SQLException
     */
    protected TZbZestSpPoz findRaportPoz(ResultSet rs) throws SQLException {
        // A single position is returned without comparing the shop or cashier of the row.
        if (raportPozList.size() == 1) {
            return raportPozList.get(0);
        } else {
            for (TZbZestSpPoz poz : raportPozList) {
                // Otherwise it matches a SPRZEDAZ position by shop id and, only with the cashier
                // split, by cashier id.
                if (poz.getSklep().getKontrId().equals(rs.getLong("SklepId"))
                        && poz.getTypPoz() == IZbZestSpPozData.TypPoz.SPRZEDAZ
                        && (!raportParams.isRozbNaKasjerow() || poz.getKasjerId().equals(rs.getLong("SklepUzId")))) {
                    return poz;
                }
            }
        }

        // Reached when no position matches the row's shop and cashier.
        throw new RuntimeException("Błędne dane!!!!");
    }

    /**
     * Delegate that applies the inherited per-cashier summing to the field list.
     */
    protected List<TZbZestSpPoz> getZSumPozZRozbNaKasjerow() {
        return getZSumPozZRozbNaKasjerow(raportPozList);
    }

    private TZbZestSpPoz getSumPozDlaKasjera(Long kasjerId) {
        return getSumPozDlaKasjera(kasjerId, raportPozList);
    }

    protected TZbZestSpPoz getPozDlaKasjera(Long kasjerId) {
        return getPozDlaKasjera(kasjerId, raportPozList);
    }

    /**
     * An empty or null stock list leaves the positions unchanged.
     */
    protected void mergeRaportPozBezRozbNaKas(TSklep sklep, List<TStanKonc> stanKoncList) {
        if (TObjectUtil.nullOrEmpty(stanKoncList)) {
            return;
        }
        TStanKoncTotal stanKoncTotal = sumStanKonc(stanKoncList);
        // A shop with stock but no turnover still gets one position, bound to the report header
        // and shop, to carry the stock values.
        if (raportPozList.isEmpty()) {
            // dla sklepu nie bylo ani jednej
            // pozycji obrotu (sprzed / zwrot / kosze)
            TZbZestSpPoz poz = new TZbZestSpPoz();
            poz.setRaport(raportHeader);
            poz.setSklep(sklep);
            raportPozList.add(poz);
        }
        fillWartMagForFirstElement(stanKoncTotal, raportPozList);
    }

    /**
     * The parameter holds per-cashier stock positions and shadows the field, which is referenced
     * through this.
     */
    protected void mergeRaportPozZRozbNaKas(TSklep sklep, List<TZbZestSpPoz> raportPozList) {
        // Sales positions are first summed per cashier, so that getPozDlaKasjera finds at most one
        // entry to update.
        this.raportPozList = getZSumPozZRozbNaKasjerow();
        for (TZbZestSpPoz poz : raportPozList) {
            // Stock values are copied onto the cashier's existing turnover position when one
            // exists.
            TZbZestSpPoz pozDlaKasjera = getPozDlaKasjera(poz.getKasjerId());
            if (pozDlaKasjera != null) {
                pozDlaKasjera.setWartMagNetto(poz.getWartMagNetto());
                pozDlaKasjera.setWartMagDetNetto(poz.getWartMagDetNetto());
                pozDlaKasjera.setWartMagDetBrutto(poz.getWartMagDetBrutto());
            } else {
                // kasjer bez obrotu - dodajemy nowa pozycje
                poz.setRaport(raportHeader);
                poz.setSklep(sklep);
                this.raportPozList.add(poz);
            }
        }
    }

    protected TZbZestSpPoz createRaportPoz() throws SQLException {
        TZbZestSpPoz raportPoz = new TZbZestSpPoz();
        // TypPoz 1 from the sales script means a return; any other value is treated as a sale.
        short tp = wczytDanychRS.getShort("TypPoz");
        if (tp == 1) {
            raportPoz.setTypPoz(IZbZestSpPozData.TypPoz.ZWROT);
        } else {
            raportPoz.setTypPoz(IZbZestSpPozData.TypPoz.SPRZEDAZ);
        }
        raportPoz.setRaport(raportHeader);
        initRaportPoz(raportPoz);
        return raportPoz;
    }

    /**
     * Metoda generuje czesc zapytania sql do pobrania danych
     * wykorzystywane przy zbiorczym zestawieniu sprzedazy. Bazuje na informacjach
     * w parametrach raportu na temat ustawien dotyczacych towarow.
     *
     * @return String dopasowana czesc zapytania
     */
    protected String generateTowSelectionQueryPart() {
        switch (raportParams.getTowSelectionOption()) {
            case TOWARY:
                // OTHER mode filters through the temporary id table filled by
                // prepareTempTowIdTable, named TowIds on MariaDB and #TowIds otherwise.
                if (raportParams.getTowarChooseMode() == TEntityIdsSelectionMode.OTHER.getValue().intValue()) {
                    if (db.isMariaDB()) {
                        return " and exists (select 1 from TowIds where TowIds.id = t.towid) ";
                    } else {
                        return " and exists (select 1 from #TowIds where #TowIds.id = t.towid) ";
                    }
                } else if (raportParams.getTowarChooseMode() == TEntityIdsSelectionMode.ACTIVE.getValue().intValue()) {
                    // ACTIVE mode needs no id table, only the active flag.
                    return " and t.aktywny = 1 ";
                } else {
                    return "";
                }
            case ASORTY:
                // Assortments filter by the id list from buildProperAsortIdList unless ALL is
                // chosen, e.g. " and t.asId in (3,7) ".
                return raportParams.getAsortChooseMode() == TEntityIdsSelectionMode.ALL.getValue().intValue()
                        ? ""
                        : " and t.asId in (" + TObjectUtil.getElementsSeparatedByComa(buildProperAsortIdList()) + ") ";
            default:
                return "";
        }
    }

    protected String getSprzedazQuery() {
        // Four script variants exist: with or without the cashier split, each in a MariaDB and a
        // non-MariaDB form.
        if (raportParams.isRozbNaKasjerow()) {
            return TSimpleUtil.readSQLFromFile(
                    TZbZestSpEngine.class, !db.isMariaDB() ? "zzs_sprzed_zwroty_kasjer.sql" : "zzs_sprzed_zwroty_kasjer_MYSQL.sql");
        } else {
            return TSimpleUtil.readSQLFromFile(
                    TZbZestSpEngine.class, !db.isMariaDB() ? "zzs_sprzed_zwroty.sql" : "zzs_sprzed_zwroty_MYSQL.sql");
        }
    }

    /**
     * Chooses the fiscal printer basket script the same way as getSprzedazQuery.
     */
    protected String getKoszDFQuery() {
        if (raportParams.isRozbNaKasjerow()) {
            return TSimpleUtil.readSQLFromFile(TZbZestSpEngine.class, !db.isMariaDB() ? "zzs_koszdf_kasjer.sql" : "zzs_koszdf_kasjer_MYSQL.sql");
        } else {
            return TSimpleUtil.readSQLFromFile(TZbZestSpEngine.class, !db.isMariaDB() ? "zzs_koszdf.sql" : "zzs_koszdf_MYSQL.sql");
        }
    }

    /**
     * Metoda dostaje polaczenie (Statement) i wstawia pozycje raportu
     * zawarte na liscie {@link #raportPozList} do tabeli RapZbZestSpPoz
     * jednym zapytaniem INSERT.
     *
     * @param stmt Statement
     *
     */
    protected void insertSprzedazIntoPozTable(IUIActionRunner runner, Statement stmt) throws SQLException {
        // Nothing is executed when the list is empty, since an INSERT with no value tuples is not
        // valid SQL.
        if (!TObjectUtil.nullOrEmpty(raportPozList)) {
            StringBuilder insertQuery = new StringBuilder();
            insertQuery.append("INSERT INTO RapZbZestSpPoz ")
                    .append("(raportId,sklepId,uzId,")
                    .append(getColumnListForInsertInPozTable())
                    .append(") values");
            int n = raportPozList.size();
            for (int i = 0; i < n; i++) {
                TZbZestSpPoz position = raportPozList.get(i);
                // Each tuple starts with report id, shop id and shop user id, followed by the
                // column values in the order returned by getColumnListForInsertInPozTable.
                insertQuery.append("(")
                        .append(raportHeader.getRaportId()).append(",")
                        .append(position.getSklep().getKontrId()).append(",")
                        .append(position.getSklepUzytkownik() != null ? position.getSklepUzytkownik().getPrimaryKey().getSklepUzId() : "null").append(",")
                        .append(getValueListForInsertInPozTable(position)).append(")");
                // Commas go only between tuples, e.g. two positions give "values(...),(...)".
                if (i + 1 < n) {
                    insertQuery.append(",");
                }
            }

            stmt.executeUpdate(insertQuery.toString());
        }
    }

    @Override
    protected void calculateAndSaveData(IUIActionRunner runner, Statement stmt) throws Exception {
        // Counts finished shops only for the progress indicator.
        int sklepCounter = 0;
        Collection<Object> sklepyIds = buildProperSklepyIdList();
        // The id table is filled once before the loop because the goods selection is the same for
        // every shop.
        prepareTempTowIdTable(stmt);
        for (Object sklepId : sklepyIds) {
            // Clearing per shop keeps positions from one shop out of the next shop's sums and
            // insert.
            raportPozList.clear();
            calculateSprzedazForSklep(runner, (Long)sklepId);
            // Closing stock is computed only for the TAK_CENA_DET and TAK_CENA_PO_RAB options.
            switch (raportParams.getWartKoncowaOpcja()) {
                case TAK_CENA_DET:
                case TAK_CENA_PO_RAB:
                    calculateStanKoncForSklep(runner, (Long)sklepId);
                    break;
                default:
                    break;
            }
            insertSprzedazIntoPozTable(runner, stmt);
            if (runner != null) {
                sklepCounter++;
                // Progress is the fraction of shops done, e.g. after the second of three shops it
                // is 2/3, about 0.667.
                runner.setIndicatorValue((float) sklepCounter / (float) sklepyIds.size());
            }
        }
    }

    @Override
    protected Map<String, Object[]> getSQLQueries() {
        // Returns null; this engine reads its SQL from script files in the methods above.
        return null;
    }

    /**
     * Metoda sluzy do stworzenia tabeli tymczasowej TowIds i napelnienia jej
     * Id-kami towarow wybranymi w parametrach raportu. Przed napelnieniem
     * tabela jest usuwana i tworzona od nowa.
     *
     * @param stmt
     *
     * @throws Exception
     */
    protected void prepareTempTowIdTable(Statement stmt) throws Exception {
        switch (raportParams.getTowSelectionOption()){
            case TOWARY:{
                // The table is built only for the TOWARY option with a mode other than ALL or
                // ACTIVE, the same case in which generateTowSelectionQueryPart refers to it.
                if (raportParams.getTowarChooseMode() != TEntityIdsSelectionMode.ALL.getValue().shortValue()
                        && raportParams.getTowarChooseMode() != TEntityIdsSelectionMode.ACTIVE.getValue().shortValue()) {
                    List<Object> towIds = new ArrayList<>(((TZbZestSpParam)raportParams).getTowIds());
                    if (db.isMariaDB()) {
                        // Dropping first lets the table be rebuilt when it already exists in the
                        // session.
                        stmt.executeUpdate("DROP TEMPORARY TABLE IF EXISTS TowIds");
                        stmt.executeUpdate("CREATE TEMPORARY TABLE TowIds(id numeric(9,0)) ");
                    } else {
                        // Uses T-SQL syntax: OBJECT_ID on tempdb checks for the local temporary
                        // table #TowIds.
                        stmt.executeUpdate("IF OBJECT_ID('tempdb..#TowIds') IS NOT NULL DROP TABLE  #TowIds");
                        stmt.executeUpdate("CREATE TABLE #TowIds(id numeric(9,0)) ");
                    }
                    // wstawiamy paczkami po 1000 wierszy
                    if (towIds.size() <= 1000) {
                        insertTowIdsIntoTempTowIdTable(stmt, towIds);
                    } else {
                        // Ids are inserted in slices of at most 1000, e.g. 2500 ids give slices
                        // 0-1000, 1000-2000 and 2000-2500.
                        for (int i = 0; i < towIds.size(); i += 1000) {
                            insertTowIdsIntoTempTowIdTable(stmt, towIds.subList(i, (i + 1000) > towIds.size() ? towIds.size() : i + 1000));
                        }
                    }
                }
            }
        }
    }

    private void insertTowIdsIntoTempTowIdTable(Statement stmt, List<Object> towIds) throws SQLException {
        // The table name must match the one created for the active database type.
        String query = "INSERT INTO #TowIds values(";
        if (db.isMariaDB()) {
            query = "INSERT INTO TowIds values(";
        }
        // Builds one multi-row statement, e.g. ids 5, 8 give "INSERT INTO TowIds values(5),(8)".
        for (int i = 0; i < towIds.size(); i++) {
            query += towIds.get(i) + ")";
            if (i + 1 < towIds.size()) {
                query += ",(";
            }
        }
        stmt.executeUpdate(query);
    }
}
