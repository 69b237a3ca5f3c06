/*
 * Builds one store's rows for the sales summary report. For each store it runs SQL read from
 * resource files, choosing the MariaDB variant or the default one by dialect. The closing-stock
 * step merges stock values into the shared raportPozList. The sales step loads sales and return
 * rows, then adds basket counts from two more result sets and collapses the list into either one
 * summed row or per-cashier rows. The final list is written with one multi-row INSERT. Stores come
 * from the selection mode in the report parameters.
 */
package eu.galnolix.pcraporty.pcm7.reports.zbzestsp.data;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.pcraporty.hurtownia.data.entity.TDWMagazyn;
import eu.galnolix.pcraporty.reports.zbzestsp.data.IZbZestSpPozData;
import eu.galnolix.pcraporty.reports.zbzestsp.data.TZbZestSpEngine;
import eu.galnolix.pcraporty.reports.zbzestsp.data.TZbZestSpParam;
import eu.galnolix.pcraporty.reports.zbzestsp.data.TZbZestSpPoz;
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
import java.util.List;
import java.util.Map;

public class TPCM7ZbZestSpEngine extends TZbZestSpEngine {

    public TPCM7ZbZestSpEngine(TJPADatabase db) {
        super(db);
    }

    @Override
    protected void calculateStanKoncForSklep(IUIActionRunner runner, Long magId) throws Exception {
        // The date argument is the day after the report end date, so an end date of the 31st
        // passes the 1st of the next month. The store id is passed as text, alongside the status
        // and product-selection fragments built by the base engine.
        wczytStanKoncRS = getQueryResultSet(
                TSimpleUtil.readSQLFromFile(TZbZestSpEngine.class, (!db.isMariaDB() ? "zzs_wartkonc_pcm7.sql" : "zzs_wartkonc_pcm7_MYSQL.sql")),
                magId + "",
                DateUtil.dateInJDBCFormat(DateUtil.dateAfter(raportParams.getDataKonc(), 1)),
                generateStatusTowaruQueryPart(),
                generateTowSelectionQueryPart());

        checkIfInterrupted(runner);

        // The store entity supplies the reference date and same-day sequence used when processing
        // the closing-stock rows, and it is attached to any row created below.
        TDWMagazyn magazyn = (TDWMagazyn) session.getEntity(TDWMagazyn.class, magId);
        Map<Object, TStanKonc> stanKonc = processStanKoncowyResultSet(runner, magazyn.getDataBO(), magazyn.getKolejnyWDniuBO());

        // With the cashier split, stock totals per cashier are matched to cashier rows. Without
        // it, everything is summed into the single report row.
        if (raportParams.isRozbNaKasjerow()) {
            mergeRaportPozZRozbNaKas(magazyn, sumAndCreateRaportPozList(stanKonc, magId));
        } else {
            mergeRaportPozBezRozbNaKas(magazyn, TObjectUtil.convertToList(stanKonc));
        }
    }

    /**
     * Returns at once for a null or empty stock list, leaving raportPozList untouched.
     */
    protected void mergeRaportPozBezRozbNaKas(TDWMagazyn magazyn, List<TStanKonc> stanKoncList) {
        if (TObjectUtil.nullOrEmpty(stanKoncList)) {
            return;
        }
        TStanKoncTotal stanKoncTotal = sumStanKonc(stanKoncList);

        // If the sales step produced no rows for this store, an empty row is added for the header
        // and store, so the stock values still have a row to land in.
        if (raportPozList.isEmpty()) {
            TZbZestSpPoz poz = new TZbZestSpPoz();
            poz.setRaport(raportHeader);
            poz.setMagazyn(magazyn);
            raportPozList.add(poz);
        }

        fillWartMagForFirstElement(stanKoncTotal, raportPozList);
    }

    /**
     * The parameter shadows the raportPozList field. The field is first replaced by the list from
     * getZSumPozZRozbNaKasjerow, then each stock row is merged into it by cashier id.
     */
    protected void mergeRaportPozZRozbNaKas(TDWMagazyn magazyn, List<TZbZestSpPoz> raportPozList) {
        this.raportPozList = getZSumPozZRozbNaKasjerow();
        for (TZbZestSpPoz poz : raportPozList) {
            TZbZestSpPoz pozDlaKasjera = getPozDlaKasjera(poz.getKasjerId());
            if (pozDlaKasjera != null) {
                pozDlaKasjera.setWartMagNetto(poz.getWartMagNetto());
                pozDlaKasjera.setWartMagDetNetto(poz.getWartMagDetNetto());
                pozDlaKasjera.setWartMagDetBrutto(poz.getWartMagDetBrutto());
            } else {
                poz.setRaport(raportHeader);
                poz.setMagazyn(magazyn);
                this.raportPozList.add(poz);
            }
        }
    }

    @Override
    protected void calculateSprzedazForSklep(IUIActionRunner runner, Long sklepId) throws Exception {
        // The arguments are positional and must match the placeholders of the chosen query file.
        // The batch flag is passed as 1 or 0.
        wczytDanychRS = getQueryResultSet(
                getSprzedazQuery(),
                raportParams.getDataPoczString(),
                raportParams.getDataKoncString(),
                sklepId + "",
                generateTowSelectionQueryPart(),
                (czyPracaZPartiami() ? 1 : 0),
                prepareSprzedTypDokList());

        checkIfInterrupted(runner);

        koszDlaDrukFiskRS = getQueryResultSet(
                getKoszDFQuery(),
                raportParams.getDataPoczString(),
                raportParams.getDataKoncString(),
                sklepId + "",
                generateTowSelectionQueryPart());

        checkIfInterrupted(runner);

        koszInneRS = getQueryResultSet(
                TSimpleUtil.readSQLFromFile(TZbZestSpEngine.class, (!db.isMariaDB() ? "zzs_kosz_pcm7.sql" : "zzs_kosz_pcm7_MYSQL.sql")),
                raportParams.getDataPoczString(),
                raportParams.getDataKoncString(),
                sklepId + "");

        checkIfInterrupted(runner);

        // Each sales or return row becomes one position. With the cashier split, the row's UzId
        // sets both the cashier id and the loaded user.
        boolean resultSetEmpty = true;
        while (wczytDanychRS.next()) {
            resultSetEmpty = false;
            TZbZestSpPoz raportPoz = createRaportPoz();
            if (raportParams.isRozbNaKasjerow()) {
                raportPoz.setKasjerId(wczytDanychRS.getLong("UzId"));
                raportPoz.setUzytkownik(getSklepUz(wczytDanychRS.getLong("UzId")));
            }
            // Return rows are passed through negatePosition before being added.
            if (raportPoz.getTypPoz().equals(IZbZestSpPozData.TypPoz.ZWROT)) {
                negatePosition(raportPoz);
            }
            raportPoz.setMagazyn((TDWMagazyn) session.getEntity(TDWMagazyn.class, wczytDanychRS.getLong("magId")));
            raportPozList.add(raportPoz);
            checkIfInterrupted(runner);
        }

        // With no sales rows the basket result sets are skipped. findRaportPoz on an empty list
        // would otherwise throw.
        if (resultSetEmpty) {
            return;
        }

        while (koszInneRS.next()) {
            TZbZestSpPoz raportPoz = findRaportPoz(koszInneRS);
            String tekst = koszInneRS.getString("Tekst");
            if (!TObjectUtil.nullOrEmpty(tekst)) {
                // slash-separated text: element 1 is the basket count, element 2 the item count
                String[] koszAndPoz = tekst.split("/");
                // The parts are parsed as doubles, so "12.0" is accepted. Counts accumulate across
                // rows. The average is items over baskets to 4 places, HALF_UP, with a zero basket
                // count replaced by 1. For example, 12 baskets and 30 items give 2.5000, and 0
                // baskets with 5 items gives 5.0000.
                raportPoz.setIlKosz(raportPoz.getIlKosz().add(BigDecimal.valueOf(Double.valueOf(koszAndPoz[1]))));
                raportPoz.setIlPoz(raportPoz.getIlPoz().add(BigDecimal.valueOf(Double.valueOf(koszAndPoz[2]))));
                raportPoz.setSrLiczbaTowNaKosz(raportPoz.getIlPoz().divide((raportPoz.getIlKosz().compareTo(BigDecimal.ZERO) != 0 ? raportPoz.getIlKosz() : BigDecimal.ONE), 4, RoundingMode.HALF_UP));
            }
            checkIfInterrupted(runner);
        }

        while (koszDlaDrukFiskRS.next()) {
            TZbZestSpPoz raportPoz = findRaportPoz(koszDlaDrukFiskRS);
            initKoszykiRaportPoz(raportPoz);
            checkIfInterrupted(runner);
        }

        // Without the cashier split, the whole list collapses to a one-element mutable list
        // holding sumPoz of all rows, returns included.
        if (!raportParams.isRozbNaKasjerow()) {
            raportPozList = new ArrayList<>(Arrays.asList(new TZbZestSpPoz[]{sumPoz(raportPozList)}));
        } else {
            raportPozList = getZSumPozZRozbNaKasjerow();
        }
    }

    protected TUzytkownik getSklepUz(Long uzId) throws Exception {
        return (TUzytkownik) session.getEntity(TUzytkownik.class, uzId);
    }

    @Override
    protected TZbZestSpPoz findRaportPoz(ResultSet rs) throws SQLException {
        if (raportPozList.size() == 1) {
            return raportPozList.get(0);
        } else {
            for (TZbZestSpPoz poz : raportPozList) {
                if (poz.getMagazyn().getMagId().equals(rs.getLong("magId"))
                        && poz.getTypPoz() == IZbZestSpPozData.TypPoz.SPRZEDAZ
                        && (raportParams.isRozbNaKasjerow() && poz.getKasjerId().equals(rs.getLong("UzId"))
                        || !raportParams.isRozbNaKasjerow())) {
                    return poz;
                }
            }
        }
        throw new RuntimeException("Błędne dane!!!!");
    }

    @Override
    protected String getSprzedazQuery() {
        // The cashier split selects query files that also return UzId per row, which the sales
        // loop and findRaportPoz read.
        if (raportParams.isRozbNaKasjerow()) {
            return TSimpleUtil.readSQLFromFile(TZbZestSpEngine.class, (!db.isMariaDB() ? "zzs_sprzed_zwroty_kasjer_pcm7.sql" : "zzs_sprzed_zwroty_kasjer_pcm7_MYSQL.sql"));
        }
        return TSimpleUtil.readSQLFromFile(TZbZestSpEngine.class, (!db.isMariaDB() ? "zzs_sprzed_zwroty_pcm7.sql" : "zzs_sprzed_zwroty_pcm7_MYSQL.sql"));
    }

    @Override
    protected String getKoszDFQuery() {
        if (raportParams.isRozbNaKasjerow()) {
            return TSimpleUtil.readSQLFromFile(TZbZestSpEngine.class, (!db.isMariaDB() ? "zzs_koszdf_kasjer_pcm7.sql" : "zzs_koszdf_kasjer_pcm7_MYSQL.sql"));
        }
        return TSimpleUtil.readSQLFromFile(TZbZestSpEngine.class, (!db.isMariaDB() ? "zzs_koszdf_pcm7.sql" : "zzs_koszdf_pcm7_MYSQL.sql"));
    }

    @Override
    protected void insertSprzedazIntoPozTable(IUIActionRunner runner, Statement stmt) throws SQLException {
        if (!TObjectUtil.nullOrEmpty(raportPozList)) {
            final StringBuilder insertQuery = new StringBuilder();
            insertQuery.append("INSERT INTO RapZbZestSpPoz ")
                    .append("(raportId,sklepId,uzId,")
                    .append(getColumnListForInsertInPozTable())
                    .append(") values");
            int n = raportPozList.size();
            for (int i = 0; i < n; i++) {
                TZbZestSpPoz position = raportPozList.get(i);
                // Each tuple starts with the report id, the store id taken from the row's magazyn,
                // and the user key, or SQL null when no user is set. The shared column values
                // follow, in the order given by getColumnListForInsertInPozTable.
                insertQuery.append("(")
                        .append(raportHeader.getRaportId())
                        .append(",")
                        .append(position.getMagazyn().getMagId())
                        .append(",")
                        .append(position.getUzytkownik() != null ? position.getUzytkownik().getPrimaryKey() : "null")
                        .append(",")
                        .append(getValueListForInsertInPozTable(position))
                        .append(")");
                // A comma goes between tuples but not after the last one. For three rows this
                // gives (...),(...),(...).
                if (i + 1 < n) {
                    insertQuery.append(",");
                }
            }
            stmt.executeUpdate(insertQuery.toString());
        }
    }

    @Override
    protected Collection<Object> buildProperSklepyIdList() {
        IJPQLFilter selectionFilter = null;
        // ACTIVE filters stores by the active flag, ALL applies no filter, and OTHER limits stores
        // to the ids chosen in the parameters. Any other mode leaves the filter null, so it
        // behaves like ALL.
        TEntityIdsSelectionMode selectionMode = TEntityIdsSelectionMode.findByValue(raportParams.getSklepChooseMode());
        switch (selectionMode) {
            case ACTIVE:
                selectionFilter = TJPQLFilterFactory.equal(TDWMagazyn.class, "aktywnyAsBoolean", TEntity.TBoolean.TAK.getValue());
                break;
            case ALL:
                selectionFilter = null;
                break;
            case OTHER:
                selectionFilter = TJPQLFilterFactory.in(TDWMagazyn.class, "magId", ((TZbZestSpParam) raportParams).getSklepIds());
                break;
            default:
                break;
        }

        IJPQLFilter uprawnieniaFilter = null;

        // Since uprawnieniaFilter stays null here, the result depends only on selectionFilter. A
        // null filter returns every store id, and any other filter returns the filtered ids.
        if (selectionFilter == null && uprawnieniaFilter == null) {
            return session.getEntityIdList(TDWMagazyn.class, null, null);
        } else if (selectionFilter == null) {
            return session.getEntityIdList(TDWMagazyn.class, uprawnieniaFilter, null);
        } else if (uprawnieniaFilter == null) {
            return session.getEntityIdList(TDWMagazyn.class, selectionFilter, null);
        } else {
            Collection<Object> sklepyIds = session.getEntityIdList(TDWMagazyn.class, null, null);
            // An empty id list gets the placeholder -1L, so callers never receive an empty
            // collection from this branch.
            if (TObjectUtil.nullOrEmpty(sklepyIds)) {
                sklepyIds.add(-1L);
            }
            return sklepyIds;
        }
    }
}
