/*
 * Loads sales and purchase facts for one store or warehouse from document positions into the
 * DWSprzedazZakup table, and leaves the position queries, the value mapping and the temp-table SQL
 * to subclasses. loadDataForOneThread drives the run. A full import loads once from the cut-off or
 * last opening-balance date. An incremental run starts at the last loaded day, then reloads
 * document types whose older documents were changed (phase two) and, on a central database, facts
 * whose product or contractor links changed (phase three). Each position row goes through
 * processPozDok into an in-memory fact cache, and flushFacts batches the cache into a temp table
 * and then moves the temp table into the fact table. The date fields, cache, counter and phase are
 * shared instance state, so each init method must run before the processing step that reads it.
 */
package eu.galnolix.pcraporty.hurtownia.jobs;

import eu.galnolix.jobscheduler.TSystemJobThread;
import eu.galnolix.jpadb.JDBCEngine;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLSorter;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pcmdb.model.IMagazyn;
import eu.galnolix.pcmdb.model.TKonfig;
import eu.galnolix.pcmwin.TPCMPozDok;
import eu.galnolix.pcmwin.TPCMUtils;
import eu.galnolix.pcraporty.hurtownia.data.entity.TDWDefWartEnums;
import eu.galnolix.pcraporty.hurtownia.data.entity.TDWMagazyn;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.servlet.TServletGlobals;
import eu.galnolix.ui.TApplication;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import org.mockito.Mockito;

/**
 * Zawiera metody pomocnicze dla dziedziczących od tej klasy ładowaczy obrotów.
 */
public abstract class THDOneThreadSprzedazZakupLoader extends THDOneThreadLoader {

    /**
     * Status kept in the StatusDW column of DWZmianaPowTowar and DWZmianaPowKontr. Phase three
     * moves links from START_PRCESSING (1) to OLD_DATA_DEACTIVATED (2) after deactivating their
     * facts, and later deletes links in state 2. getValue returns the short, which is also
     * concatenated into the SQL constants below when the class is initialized.
     */
    public enum TStatusTowKontrLink implements TEntity.IEnumType {
        TO_PROCESS(0), START_PRCESSING(1), OLD_DATA_DEACTIVATED(2);

        private TStatusTowKontrLink(int value) {
            this.value = (short) value;
        }
        private short value;

        @Override
        public Short getValue() {
            return value;
        }
    }

    /**
     * Holds the parts of a fact key. The constructor takes them in the order dataId, kontrId,
     * towId, typDokId, dostId, which differs from the field order, so callers must follow the
     * parameter list. As a non-static inner class it needs an enclosing loader instance.
     */
    public class THDFactKey {

        public Long TowId = -1L;
        public Long KontrId = 0L;
        public int DataId = 0;
        public Long DostId = 0L;
        public int TypDokId = 0;

        public THDFactKey(int dataId, Long kontrId, Long towId, int typDokId, Long dostId) {
            DataId = dataId;
            KontrId = kontrId;
            TowId = towId;
            TypDokId = typDokId;
            DostId = dostId;
        }

    }

    /*
     * Identyfikator podstawowy 'harmonogramu-ładowacza' dla ładowania obrotów;
     * może być używany przez podklasy
     */
    protected static final int LOADER_ID_SPRZEDAZ_ZAKUP = 1;

    /*
     * SQL do odczytania daty ostatniego bilansu otwarcia na sklepie
     */
    protected static final String SQL_Q_LAST_BO = "SELECT DataBO, KolejnyWDniuBO FROM Sklep WHERE sklepId = ?1";

    /*
     * SQL do odczytania najstarszej daty dokumentu zmienionego od podanej
     * daty, ale wystawionego przed nią
     */
    protected static final String SQL_Q_MIN_CHANGED_DOC_DATE = "SELECT MIN(d.Data) FROM SklepDok d WHERE d.Zmiana >= ?1 AND d.TypDok IN(?2) and d.sklepId = ?3 and d.data < ?1";

    /*
     * SQL do odczytania najstarszej daty dodatkowej dokumentu zmienionego od
     * podanej daty, ale wystawionego przed nią
     */
    protected static final String SQL_Q_MIN_CHANGED_DOC_FAKT_DATE = "SELECT MIN(d.DataDod) FROM SklepDok d WHERE d.Zmiana >= ?1 AND d.TypDok IN(?2) and d.sklepId = ?3 and d.data < ?1";

    /*
     * SQL do odczytania daty najstarszego dokumentu
     */
    protected static final String SQL_Q_MIN_DOC_DATE = "SELECT MIN(d.Data) FROM SklepDok d WHERE d.TypDok IN(?1) and d.sklepId = ?2";

    /*
     * SQL do usunięcia z tab. DWSprzedazZakup obrotów wyliczanych w fazie
     * drugiej
     */
    protected static final String SQL_DELETE_FACTS_PHASE_TWO = "UPDATE DWSprzedazZakup set aktywny = 0 where TypDokId in(?1) and dataid >= ?2 and sklepId = ?3";

    /*
     * SQL do usunięcia z tab. DWSprzedazZakup obrotów
     */
    protected static final String SQL_DELETE_FACTS = "UPDATE DWSprzedazZakup set aktywny=0 where sklepId = ?1";

    /*
     * SQL sprawdzajacy czy istniej zmiana powiazan towar/kontrahent ze statusem
     * podanym jako parametr
     */
    protected static final String SQL_Q_CHECK_TOW_LINK_WITH_STATUSDW = "SELECT top 1 SklepId from DWZmianaPowTowar where SklepId = ?1 and StatusDW = ?2";
    /*
     * SQL sprawdzajacy czy istniej zmiana powiazan towar/kontrahent ze statusem
     * podanym jako parametr
     */
    protected static final String SQL_Q_CHECK_KONTR_LINK_WITH_STATUSDW = "SELECT top 1 SklepId from DWZmianaPowKontr where SklepId = ?1 and StatusDW = ?2";

    /**
     * SQL zmieniajacy status dla wszystkich powiazan Towar/Kontrahent ze
     * statusem oldStatus dla sklepu sklepId
     */
    protected static final String SQL_CHANGE_TOW_LINK_STATUSDW = "Update DWZmianaPowTowar set StatusDW = ?3 where SklepId = ?1 and StatusDW = ?2";

    /**
     * SQL zmieniajacy status dla wszystkich powiazan Towar/Kontrahent ze
     * statusem oldStatus dla sklepu sklepId
     */
    protected static final String SQL_CHANGE_KONTR_LINK_STATUSDW = "Update DWZmianaPowKontr set StatusDW = ?3 where SklepId = ?1 and StatusDW = ?2";

    /**
     * Deletes only those links of the store that are already in OLD_DATA_DEACTIVATED and have a
     * Status above zero. The status number is fixed into the string when the class loads, so the
     * store id is the only parameter.
     */
    protected static final String SQL_DELETE_CHANGE_TOW_LINK = "delete DWZmianaPowTowar where SklepId = ?1 and Status > 0 and "
            + "StatusDW = " + TStatusTowKontrLink.OLD_DATA_DEACTIVATED.getValue();
    protected static final String SQL_DELETE_CHANGE_KONTR_LINK = "delete DWZmianaPowKontr where SklepId = ?1 and Status > 0  and "
            + "StatusDW = " + TStatusTowKontrLink.OLD_DATA_DEACTIVATED.getValue();

    /**
     * SQL dezaktywujący obroty towarów i kontrahentów, których powiązania są
     * w trakcie przetwarzania
     */
    protected static final String SQL_DELETE_FACTS_PHASE_THREE = "Update DWSprzedazZakup set aktywny = 0, zmiana = getdate() where aktywny <> 0 and sklepId = ?1 and \r\n"
            + "  ( exists (select TowId from DWZmianaPowTowar PT where PT.TowId = DWSprzedazZakup.TowId and PT.SklepId = DWSprzedazZakup.SklepId and PT.StatusDW = "
            + TStatusTowKontrLink.START_PRCESSING.getValue() + ") \r\n"
            + "    or exists (select KontrId from DWZmianaPowKontr PK where PK.KontrId = DWSprzedazZakup.KontrId and PK.SklepId = DWSprzedazZakup.SklepId and PK.StatusDW = "
            + TStatusTowKontrLink.START_PRCESSING.getValue() + ")"
            + "    or (DWSprzedazZakup.KontrId = 0 and (select count(KontrId) from DWZmianaPowKontr PK where PK.SklepId = DWSprzedazZakup.SklepId and PK.StatusDW = "
            + TStatusTowKontrLink.START_PRCESSING.getValue() + ") > 0) ) \r\n";

    /*
     * zapytania PCM
     */
    public static final String SQL_Q_LAST_BO_PCM = "SELECT Top 1 Data, KolejnyWDniu FROM Dok WHERE TypDok = 14 AND Aktywny <> 0 \r\n"
            + " AND MagId = (select top 1 MagId from DWMagazynView where MagId = ?1) ORDER BY Data DESC, KolejnyWDniu ASC";
    /**
     * The PCM variants read the Dok table and resolve the warehouse through DWMagazynView. ?1
     * appears twice, so the same start date bounds the change time from below and the document
     * date from above; this selects documents issued before the start date but changed on or after
     * it.
     */
    public static final String SQL_Q_MIN_CHANGED_DOC_DATE_PCM = "SELECT MIN(d.Data) FROM Dok d WHERE d.Zmiana >= ?1 AND d.TypDok IN(?2) and d.magId = (select top 1 MagId from DWMagazynView where MagId = ?3) and d.data < ?1";
    public static final String SQL_Q_MIN_CHANGED_DOC_FAKT_DATE_PCM = "SELECT MIN(d.DataDod) FROM Dok d WHERE d.Zmiana >= ?1 AND d.TypDok IN(?2) and d.magId = (select top 1 MagId from DWMagazynView where MagId = ?3) and d.data < ?1";
    public static final String SQL_Q_MIN_DOC_DATE_PCM = "SELECT MIN(d.Data) FROM Dok d WHERE d.TypDok IN(?1) and d.magId = (select top 1 MagId from DWMagazynView where MagId = ?2)";
    /**
     * Same statement text as SQL_DELETE_FACTS_PHASE_TWO; getPreparedDeleteFactsSQLPhaseTwo chooses
     * between the two by isCentrala.
     */
    public static final String SQL_DELETE_FACTS_PHASE_TWO_PCM = "UPDATE DWSprzedazZakup set aktywny = 0 where TypDokId in(?1) and dataid >= ?2 and sklepId = ?3";
    public static final String SQL_DELETE_FACTS_PCM = "UPDATE DWSprzedazZakup set aktywny = 0 where sklepId = ?1";

    /*
     * klucze w imporcie konfiguracji
     */
    public static final String P_FIRMA = "Firma",
            P_NAZWA1 = "Nazwa1";

    /*
     * komunikaty
     */
    public static final String FAZA_PIERWSZA = " FAZA PIERWSZA ", FAZA_DRUGA = " FAZA DRUGA ",
            FAZA_TRZECIA = " FAZA TRZECIA ";

    /**
     * The getFact...Mssg methods fill the placeholders in order. The store name comes first. The
     * error message then takes the count, and the progress messages take the getSprzadazZakupMssg
     * label, the start date and the counter. The phase-two no-changes message receives "Brak" in
     * place of a date.
     */
    public static final String LOG_FACT_ERROR_MSSG = "%s - załadowano %s rekordów, ale wystąpił błąd: %s",
            LOG_FACT_PROGRESS_MSSG = "%s - trwa zbieranie danych o %s od dnia %s: %s rekordów...",
            LOG_FACT_FINAL_MSSG = "%s - ładowanie danych o %s od dnia %s zakończone: %s rekordów",
            LOG_FACT_DELETION_MSSG = "%s - wymagane przeliczenie wszystkich danych (zmiany krytyczne w części transakcyjnej), usuwanie danych...",
            LOG_FACT_DELETION_FOR_LAST_ROW_DATE_MSSG = "%s - usunięcie danych za ostatni załadowany dzień",
            LOG_FACT_DELETION_MSSG_PHASE_TWO = "%s - uwzględnianie poprawek w dokumentach typu %s od dnia %s: usuwanie danych...",
            LOG_FACT_DELETION_MSSG_PHASE_TWO_NO_CHANGES = "%s -brak poprawek w dokumentach typu %s od dnia %s: usuwanie danych...",
            LOG_FACT_PROGRESS_MSSG_PHASE_TWO = "%s - uwzględnianie poprawek w dokumentach typu %s od dnia %s: %s rekordów",
            LOG_FACT_FINAL_MSSG_PHASE_TWO = "%s - uwzglednianie poprawek w dokumentach o %s zakończone",
            LOG_FACT_START_MSSG_PHASE_TWO = "%s - wyszukiwanie poprawek w dokumentach o %s...",
            LOG_FACT_FINAL_MSSG_PHASE_THREE = "%s - uwzglednianie poprawek w powiązaniach towarów/kontrahentów o %s zakończone",
            LOG_FACT_START_MSSG_PHASE_THREE = "%s - wyszukiwanie poprawek w powiazaniach towarów/kontrahentów %s...";

    /*
     * Wielkość bufora rekordów ładowanych do bazy w jednej transakcji
     */
    protected static final int FACT_ROW_BUFFER_SIZE = Integer.parseInt(
            TServletGlobals.getFactRowBufferSize());
    /*
     * Data rozpoczęcia ładowania
     */
    protected Date startDate;

    /**
     * Start date for the document type phase two is handling. Null means no document of that type
     * dated before startDate was changed since startDate, and that type is skipped.
     */
    protected Date startDatePhaseTwo;

    /**
     * Set by initStartDatePhaseThree to the cut-off date or, when none is set, the last
     * opening-balance date.
     */
    protected Date startDatePhaseThree;
    /*
     * data ostatniego bilansu otwarcia
     */
    protected Date lastBO_Date;
    /*
     * Czas zakończenia ładowania
     */
    protected Date endDate;

    /*
     * Data zastępująca ostatni bilans otwarcia
     */
    protected Date cutOffDate;

    /*
     * kolejny w dniu ostatniego bilansu otwarcia
     */
    protected Integer lastBO_KolejnyWDniu;

    /*
     * Narzędzia dla pracy z PCMem
     */
    protected TPCMUtils pcmUtils;

    /*
     * Cache w którym przechowywane są obroty do zapisania do bazy danych
     * jednym wsadem.
     */
    protected List<THDBaseRow> factCache;

    /*
     * Akutalny obrót (rekord który trafi do bazy danych)
     */
    protected THDBaseRow currentFact;

    /*
     * licznik obrotów przetworzonych w aktualnej sesji
     */
    protected long factCounter;

    /*
     * Aktualna faza ładowania (PIERWSZA, DRUGA lub TRZECIA), dołączana do
     * komunikatów błędów
     */
    protected String faza;

    /*
     * Lista TowId-ów
     */
    protected List<String> TowIds;

    /**
     * Set through setFullImport before the run; true takes the single-pass path in
     * loadDataForOneThread.
     */
    protected boolean fullImport;

    /**
     * Single-element list holding the document type phase two is working on; the phase-two
     * start-date query and messages read it.
     */
    protected List<Short> currentTdAsList;

    /**
     * Read once in the constructor. When true, findOrCreateCurrentFact also splits facts by
     * supplier (DostId).
     */
    protected boolean pracaZPartiami;

    /**
     * Konstruktor.
     *
     * @param job
     * @param ItemToLoadData
     */
    public THDOneThreadSprzedazZakupLoader(TSystemJobThread job, IMagazyn ItemToLoadData, int loaderId) {

        super(job, ItemToLoadData, loaderId);

        TowIds = new ArrayList<String>();

        // pcmUtils is built on the engine's JPA database and supplies the batch-mode flag read
        // below.
        pcmUtils = new TPCMUtils(engine.getJPADatabase());
        factCache = new ArrayList<THDBaseRow>();
        factCounter = 0;
        pracaZPartiami = pcmUtils.isPracaZPartiami();
    }

    @Override
    protected void loadDataForOneThread() throws Exception {
        // Dropping first removes temp tables left over from an earlier run, so the create starts
        // clean; dropTempTables ignores the error when there are none.
        dropTempTables();
        createTempTables();
        // A full import loads once from the cut-off or opening-balance date. It runs neither the
        // last-day deletion nor phases two and three.
        if (fullImport) {
            initLoading();

            initStartDateFullImport();
            setFaza(FAZA_PIERWSZA);
            createProgressLogEntry(getFactProgressMssg());
            processData();
        } else {
            // Incremental path. A dirty status first deactivates all facts of the store. The start
            // date then becomes the last loaded day, and that day's facts are deactivated so the
            // day is loaded again.
            initLoadingForNotFull(ItemToLoadData);

            initStartDatePhaseOne();

            deleteFactsForLastRowDate();

            setFaza(FAZA_PIERWSZA);
            createProgressLogEntry(getFactProgressMssg());

            // processData returns false after it has logged an error, and phases two and three are
            // then skipped.
            if (processData() == true) {
                setFaza(FAZA_DRUGA);
                createProgressLogEntry(getFactStartMssgPhaseTwo());
                processDataPhaseTwo();
                logProgress(getFactFinalMssgPhaseTwo());

                // Phase three works on the link-change tables and runs only on a central database.
                if (engine.getJPADatabase().isCentrala()) {
                    setFaza(FAZA_TRZECIA);
                    createProgressLogEntry(getFactStartMssgPhaseThree());
                    processDataPhaseThree();
                    logProgress(getFactFinalMssgPhaseThree());
                };
            };
        }
        // Reached only when no exception escapes. processDataPhaseThree rethrows its errors, and
        // those errors bypass both the drop and the status update.
        dropTempTables();
        updateLoaderStatus();
    }

    /**
     * Przetwarza zmiany powiązań towar/kontrahent. <br>
     * 1. Pierwszy ładowacz: jeśli brak powiązań ze statusem START_PRCESSING,
     * kończy; w przeciwnym razie dezaktywuje obroty zmienionych
     * towarów/kontrahentów i zmienia status powiązań na OLD_DATA_DEACTIVATED.
     * <br>
     * 2. Pozostałe ładowacze: jeśli brak powiązań ze statusem
     * OLD_DATA_DEACTIVATED, kończą. <br>
     * 3. Ponownie ładuje obroty; ostatni ładowacz usuwa przetworzone
     * powiązania.
     *
     * @throws java.lang.Exception
     */
    protected void processDataPhaseThree() throws Exception {
        try {

            // The first loader deactivates facts and changes the link status in one transaction.
            // Other loaders only reload, and only while links in OLD_DATA_DEACTIVATED exist, so
            // they find work only after the first loader has completed this step.
            if (isThisFistLoader()) {
                if (isTowKontrLinkWithDWStatus(TStatusTowKontrLink.START_PRCESSING) == false) {
                    return;
                };
                deactivateDataWhereTowKontrLinkChanged();
            } else {
                if (isTowKontrLinkWithDWStatus(TStatusTowKontrLink.OLD_DATA_DEACTIVATED) == false) {
                    return;
                };
            };

            // Resets the cache and counter and empties the temp table, so rows from earlier phases
            // are neither flushed again nor counted again.
            clearFact();
            truncateTempTables();

            initStartDatePhaseThree();
            // Each row of the phase-three query goes through processPozDok, which fills the cache
            // and flushes it when it is full. The flushFacts after the loop writes the rest.
            engine.processResultSet(engine.getQueryResultSet(getPreparedOrderedPozDokSQLPhaseThree()),
                    new JDBCEngine.IJDBCRowProcessor() {
                        @Override
                        public void processRow(ResultSet resultSetRow) throws Exception {
                            processPozDok(resultSetRow);
                        }
                    });
            flushFacts();
            // Only the last loader deletes the processed links, so loaders running earlier still
            // see them in OLD_DATA_DEACTIVATED.
            if (isThisLastLoader()) {
                clearTowKontrLinkChanged();
            };
            // errorMsg comes from the superclass; when it is not empty it is logged in place of
            // the final message.
            if (this.errorMsg.equals("")) {
                logProgress(getFactFinalMssgPhaseThree());
            } else {
                logProgress(errorMsg);
            }
        } catch (Exception e) {
            // Errors end phase three and are rethrown. The store is marked dirty, so the next run
            // reloads the facts deactivated above. Rows already in the temp table are still
            // moved to the fact table, and the error is logged.
            e.printStackTrace();
            updateLoaderSetIsDirtyStatus();
            loadTempIntoFactTable();
            logProgress(getFactErrorMssg(e.getMessage()));
            throw e;
        }
    }

    protected void processDataPhaseTwo() throws Exception {
        try {
            // Each document type is handled separately, because its start date, deletion and
            // reload depend only on changes to documents of that type. Example: startDate is day D
            // and a type-T document dated three days before D was edited on or after D.
            // initStartDatePhaseTwo then returns D minus 3, type-T facts from that day on are
            // deactivated, and the phase-two query reloads them.
            for (Short td : getDokTypesPhaseTwoList()) {
                // Kept in a field so initStartDatePhaseTwo and the phase-two messages read the
                // current type.
                currentTdAsList = Arrays.asList(td);
                clearFact();
                truncateTempTables();

                initStartDatePhaseTwo();
                // A null start date means no changed documents of this type, so nothing is deleted
                // or reloaded for it.
                if (startDatePhaseTwo != null) {
                    deleteFactsPhaseTwo(currentTdAsList);
                    engine.processResultSet(engine.getQueryResultSet(getPreparedOrderedPozDokSQLPhaseTwo()),
                            new JDBCEngine.IJDBCRowProcessor() {
                                @Override
                                public void processRow(ResultSet resultSetRow) throws Exception {
                                    processPozDok(resultSetRow);
                                }
                            });
                    flushFacts();
                    logProgress(getFactProgressMssgPhaseTwo());
                    if (this.errorMsg.equals("")) {
                        logProgress(getFactFinalMssgPhaseTwo());
                    } else {
                        logProgress(errorMsg);
                    }
                } else {
                    continue;
                }
            }
        } catch (Exception e) {
            // Errors are logged but not rethrown. The remaining document types are skipped, and
            // loadDataForOneThread still goes on to phase three.
            e.printStackTrace();
            loadTempIntoFactTable();
            logProgress(getFactErrorMssg(e.getMessage()));

        };
    }

    @SuppressWarnings("ThrowableResultIgnored")
    protected boolean processData() throws Exception {
        try {
            // Every row of the phase-one query goes through processPozDok. The final flushFacts
            // writes the rows still cached, after which factCounter holds the total for the final
            // message.
            engine.processResultSet(engine.getQueryResultSet(getPreparedOrderedPozDokSQL()),
                    new JDBCEngine.IJDBCRowProcessor() {
                        @Override
                        public void processRow(ResultSet resultSetRow) throws Exception {
                            processPozDok(resultSetRow);
                        }
                    });
            flushFacts();
            logProgress(getFactFinalMssg());
            return true;
        } catch (Exception e) {
            // On failure, rows already in the temp table are still moved to the fact table and the
            // error is logged with the count so far. Returning false instead of rethrowing stops
            // phases two and three.
            e.printStackTrace();
            loadTempIntoFactTable();
            logProgress(getFactErrorMssg(e.getMessage()));
            return false;
        }
    }

    /**
     * Kasuje wszystkie dane z tabeli Dwsprzedazzakup gdzie ItemToLoad.SklepId
     *
     * @throws java.lang.Exception
     */
    protected void deleteFacts() throws Exception {
        // Runs under the job lock with auto-commit off, so all store facts are deactivated in one
        // commit. On failure the statement is closed, the transaction rolled back, and the error
        // rethrown with the phase name appended to its message.
        createProgressLogEntry(getFactDeleteMssg());
        synchronized (job) {
            java.sql.Connection connection = engine.getJDBCConnection();
            java.sql.Statement statement = null;
            try {
                connection.setAutoCommit(false);
                statement = connection.createStatement();
                statement.executeUpdate(getPreparedDeleteFactsSQL());
                connection.commit();
                statement.close();
                logProgress(getFactDeleteMssg() + "  ok.");
            } catch (Exception e) {

                TApplication.putOnLogIfLoggingMode(e);
                try {
                    if (null != statement) {
                        statement.close();
                    }
                    connection.rollback();
                } catch (Exception cex) {
                    throw new Exception(cex.getMessage() + getFaza() + "", e);
                }
                throw new Exception(e.getMessage() + getFaza() + "", e);
            }
        }
    }

    protected String getPreparedDeleteFactsSQL() {
        boolean centrala = engine.getJPADatabase().isCentrala();
        // The store id is passed as a string. Central databases use SQL_DELETE_FACTS and others
        // use SQL_DELETE_FACTS_PCM.
        return JDBCEngine.getQueryParametrized((centrala ? SQL_DELETE_FACTS : SQL_DELETE_FACTS_PCM),
                new Object[]{ItemToLoadData.getId().toString()});
    }

    protected void deleteFactsForLastRowDate() throws Exception {
        createProgressLogEntry(getFactDeleteMssgForLastRowDate());
        BigDecimal lastRowDate = getLastRowDate();
        // Nothing is deleted when the store has no facts yet or no start date is set.
        if (lastRowDate == null || startDate == null) {
            return;
        }
        // Deactivates only when the last loaded day equals the start day in YYYYMMDD form. That
        // holds when initStartDatePhaseOne took startDate from this same value.
        if (lastRowDate.longValue() != DateUtil.dateInYYYYMMDD(startDate)) {
            return;
        }

        // The job lock serializes this write with the other writes that lock the same job object.
        // Errors are rolled back and rethrown with the phase name appended.
        synchronized (job) {
            java.sql.Connection connection = engine.getJDBCConnection();
            java.sql.Statement statement = null;
            try {
                connection.setAutoCommit(false);
                statement = connection.createStatement();
                statement.executeUpdate(
                        getPreparedDeleteFactsFromDateSQL(DateUtil.fromYYYYMMDD(lastRowDate.longValue())));
                connection.commit();
                statement.close();
                logProgress(getFactDeleteMssgForLastRowDate() + "  ok.");
            } catch (Exception e) {

                TApplication.putOnLogIfLoggingMode(e);
                try {
                    if (null != statement) {
                        statement.close();
                    }
                    connection.rollback();
                } catch (Exception cex) {
                    throw new Exception(cex.getMessage() + getFaza() + "", e);
                }
                throw new Exception(e.getMessage() + getFaza() + "", e);
            }
        }
    }

    /**
     * SQL that deactivates store facts from a given day on. getPreparedDeleteFactsFromDateSQL
     * fills ?1 with the store id as a string and ?2 with the day as a YYYYMMDD number.
     */
    protected abstract String getDeleteFactFromDateSQL();

    /**
     * A null date is passed as 0.
     */
    protected String getPreparedDeleteFactsFromDateSQL(Date lastRowDate) {
        return JDBCEngine.getQueryParametrized(getDeleteFactFromDateSQL(), new Object[]{
            ItemToLoadData.getId().toString(), lastRowDate != null ? DateUtil.dateInYYYYMMDD(lastRowDate) : 0L});
    }

    /**
     * Kasuje dane z tabeli Dwsprzedazzakup gdzie ItemToLoad.SklepId dla
     * podanych typów dokumentów od daty startDatePhaseTwo
     *
     * @throws java.lang.Exception
     */
    protected void deleteFactsPhaseTwo(List<Short> tdList) throws Exception {
        // With no start date only the no-changes message is logged. Otherwise the type's facts
        // from startDatePhaseTwo on are deactivated in their own commit, without the job lock, and
        // errors are rethrown without the phase name.
        if (TObjectUtil.isNull(startDatePhaseTwo) == true) {
            logProgress(getFactDeleteMssgPhaseTwoStartNoChanges(tdList));
        } else {
            logProgress(getFactDeleteMssgPhaseTwo(tdList));
            java.sql.Connection connection = engine.getJDBCConnection();
            java.sql.Statement statement = null;
            try {
                connection.setAutoCommit(false);
                statement = connection.createStatement();
                statement.executeUpdate(getPreparedDeleteFactsSQLPhaseTwo(tdList));
                connection.commit();
                statement.close();
            } catch (Exception e) {

                TApplication.putOnLogIfLoggingMode(e);
                try {
                    if (null != statement) {
                        statement.close();
                    }
                    connection.rollback();
                } catch (Exception cex) {
                    throw new Exception(cex.getMessage(), e);
                }
                throw new Exception(e.getMessage(), e);
            }
        }
    }

    /**
     * For MINUS, the quantity and four values are negated on the pozDok object itself before they
     * are added, so the caller's position keeps the negated numbers. Example: quantity 5 becomes
     * -5. Other modes pass the values unchanged.
     */
    protected void addValuesToCurrentFactRow(TPCMUtils.TUwzglednianie uwzglednianie, TPCMPozDok pozDok) {

        if (uwzglednianie == TPCMUtils.TUwzglednianie.MINUS) {
            pozDok.setIlosc(pozDok.getIlosc().negate());
            pozDok.setWartoscNetto(pozDok.getWartoscNetto().negate());
            pozDok.setWartoscBrutto(pozDok.getWartoscBrutto().negate());
            pozDok.setWartSprzedWCenieZakBrutto(pozDok.getWartSprzedWCenieZakBrutto().negate());
            pozDok.setWartSprzedWCenieZakNetto(pozDok.getWartSprzedWCenieZakNetto().negate());
        }

        addValuesAndDiscountsToCurrentFact(pozDok);
    }

    /**
     * Each fact column receives the value that getAppropriateValue picks for its kind (quantity,
     * net, gross) and price basis (sale, sale discount, purchase). Subclasses decide how a
     * position maps to those values.
     */
    protected void addValuesAndDiscountsToCurrentFact(TPCMPozDok pozDok) {

        currentFact.setSprzedNetto(getAppropriateValue(TDWDefWartEnums.TDWWartTyp.NETTO,
                TDWDefWartEnums.TDWWartWCenie.SPRZEDAZ, pozDok));

        currentFact.setSprzedBrutto(getAppropriateValue(TDWDefWartEnums.TDWWartTyp.BRUTTO,
                TDWDefWartEnums.TDWWartWCenie.SPRZEDAZ, pozDok));

        currentFact.setSprzedIlosc(getAppropriateValue(TDWDefWartEnums.TDWWartTyp.ILOSC,
                TDWDefWartEnums.TDWWartWCenie.SPRZEDAZ, pozDok));

        // Kept separate so a subclass can override how sales at purchase price are filled without
        // redefining the other columns.
        setSprzedWCenZakNettoIBrutto(pozDok);

        currentFact.setRabatNetto(getAppropriateValue(TDWDefWartEnums.TDWWartTyp.NETTO,
                TDWDefWartEnums.TDWWartWCenie.RABAT_SPRZEDAZ, pozDok));

        currentFact.setRabatBrutto(getAppropriateValue(TDWDefWartEnums.TDWWartTyp.BRUTTO,
                TDWDefWartEnums.TDWWartWCenie.RABAT_SPRZEDAZ, pozDok));

        currentFact.setZakupNetto(getAppropriateValue(TDWDefWartEnums.TDWWartTyp.NETTO,
                TDWDefWartEnums.TDWWartWCenie.ZAKUP, pozDok));

        currentFact.setZakupBrutto(getAppropriateValue(TDWDefWartEnums.TDWWartTyp.BRUTTO,
                TDWDefWartEnums.TDWWartWCenie.ZAKUP, pozDok));

        currentFact.setZakupIlosc(getAppropriateValue(TDWDefWartEnums.TDWWartTyp.ILOSC,
                TDWDefWartEnums.TDWWartWCenie.ZAKUP, pozDok));

    }

    /**
     * By default this uses the same ZAKUP lookups as the purchase net and gross columns.
     */
    protected void setSprzedWCenZakNettoIBrutto(TPCMPozDok pozDok) {
        currentFact.setSprzedWCenZakNetto(getAppropriateValue(TDWDefWartEnums.TDWWartTyp.NETTO,
                TDWDefWartEnums.TDWWartWCenie.ZAKUP, pozDok));
        currentFact.setSprzedWCenZakBrutto(getAppropriateValue(TDWDefWartEnums.TDWWartTyp.BRUTTO,
                TDWDefWartEnums.TDWWartWCenie.ZAKUP, pozDok));
    }

    /**
     * Hook that lets subclasses skip a position. It is consulted only when pracaZPartiami is set,
     * and a false result leaves currentFact unchanged.
     */
    protected boolean processThisPozDok(ResultSet pozDok) throws Exception {
        return true;
    }

    /**
     * Makes currentFact the cache row for this position, and returns false only when
     * processThisPozDok rejects it. Rows sharing a key must arrive one after another, because a
     * key different from currentFact's always starts a new row without searching the cache.
     */
    protected boolean findOrCreateCurrentFact(ResultSet pozDok, Long dostId) throws Exception {
        // In batch mode the key without supplier groups rows, and within a group each DostId gets
        // its own fact row.
        if (pracaZPartiami) {
            if (!processThisPozDok(pozDok)) {
                return false;
            };
            // Same key but a different supplier: the cache is scanned backwards and the scan stops
            // at the first row with another key. Example: cache [A/s1, B/s1, B/s2] with a new
            // position B/s1 finds the row at index 1. A position B/s3 reaches A, stops there, and
            // appends a new B/s3 row.
            if (currentFact != null && currentFact.equalsKeyWithoutSupplier(pozDok)) {
                if (!currentFact.dostId.equals(dostId)) {
                    ListIterator<THDBaseRow> iter = factCache.listIterator(factCache.size());
                    boolean found = false;
                    while (iter.hasPrevious()) {
                        THDBaseRow r = iter.previous();
                        if (r.equalsKeyWithoutSupplier(pozDok) && r.dostId.equals(dostId)) {
                            currentFact = r;
                            found = true;
                            break;
                        }
                        if (r.equalsKeyWithoutSupplier(pozDok) == false) {
                            break;
                        }
                    }
                    // Nothing is flushed here, so every supplier row of one key stays in the cache
                    // for later lookups. The cache may grow past FACT_ROW_BUFFER_SIZE until the
                    // key changes.
                    if (found == false) {
                        currentFact = createNewBaseRow(pozDok);
                        currentFact.setDostId(dostId);
                        factCache.add(currentFact);
                    }
                    return true;
                };
            } else {
                // Flushing only when the key changes keeps all rows of a key in one batch. Example
                // with a buffer of 1000: the position that starts the 1001st key first writes out
                // the 1000 cached rows, then starts an empty cache with its new row.
                if (factCache.size() >= FACT_ROW_BUFFER_SIZE) {
                    flushFacts();
                }
                currentFact = createNewBaseRow(pozDok);
                currentFact.setDostId(dostId);
                factCache.add(currentFact);
            }
        } else {
            // Without batch mode, equalsKey alone decides, and the new row gets no DostId from
            // this method.
            if (currentFact == null || (currentFact != null && !currentFact.equalsKey(pozDok))) {
                if (factCache.size() >= FACT_ROW_BUFFER_SIZE) {
                    flushFacts();
                }
                currentFact = createNewBaseRow(pozDok);
                factCache.add(currentFact);
            }
        }
        return true;
    }

    /**
     * Agreguje wartości PczDok dla relewantnego obrótu i zapisuje jego do
     * bufora.
     *
     * @param pozDok
     * @throws Exception
     */
    protected void processPozDok(ResultSet pozDok) throws Exception {
        try {
            // Under JDBC, getLong yields 0 for an SQL NULL DostId. The position is added only when
            // a fact was accepted.
            if (findOrCreateCurrentFact(pozDok, pozDok.getLong("DostId"))) {
                addPozDokToCurrentFact(pozDok);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Factory hook so subclasses can create their own row type.
     */
    protected THDBaseRow createNewBaseRow(ResultSet pozDok) {
        return new THDBaseRow(pozDok);
    }

    /*
     * Flushuje dane z factCache do tab. tymczasowej
     */
    protected void flushFacts() throws Exception {
        // An empty cache writes nothing, so the flush after each query does no harm when every row
        // has already been written.
        if (factCache.size() == 0) {
            return;
        }
        java.sql.Connection connection = engine.getJDBCConnection();
        java.sql.Statement statement = null;
        try {
            // All cached rows go to the temp table in one batch and one commit. On failure the
            // batch is rolled back and the original exception rethrown.
            connection.setAutoCommit(false);

            statement = connection.createStatement();

            for (THDBaseRow r : factCache) {
                statement.addBatch(getPreparedInsertFactIntoTempTableSQL(r));
            }
            statement.executeBatch();
            connection.commit();

            statement.close();
        } catch (Exception e) {

            TApplication.putOnLogIfLoggingMode(e);
            try {
                connection.rollback();
                if (null != statement) {
                    statement.close();
                }
            } catch (Exception cex) {
                throw cex;
            }
            throw e;
        }

        // Phase two and phase three both log the phase-two progress message. factCounter grows
        // only after logging, so the message shows the count from before this batch.
        if (getFaza().equals(FAZA_PIERWSZA)) {
            logProgress(getFactProgressMssg());
        } else {
            logProgress(getFactProgressMssgPhaseTwo());
        }
        // Each flush moves its batch into the fact table and truncates the temp table before the
        // cache is cleared.
        loadTempIntoFactTable();
        factCounter += factCache.size();
        factCache.clear();
    }

    /* ładuje dane z tabeli tymczasowej do docelowej tabeli */
    protected void doLoadTempIntoFactTable() throws Exception {
        java.sql.Connection connection = engine.getJDBCConnection();
        java.sql.Statement statement = null;
        try {
            // Only the insert into the fact table runs under the job lock; truncation follows
            // outside it. The subclass SQL gets the store id as its only parameter, and errors are
            // rolled back and rethrown with the phase name appended.
            synchronized (job) {
                connection.setAutoCommit(false);

                statement = connection.createStatement();
                statement.executeUpdate(JDBCEngine.getQueryParametrized(getPreparedLoadTempIntoFactTableSQL(),
                        new Object[]{ItemToLoadData.getId()}));
                connection.commit();
                statement.close();
            }
            truncateTempTables();
        } catch (Exception e) {
            TApplication.putOnLogIfLoggingMode(e);
            try {
                if (null != statement) {
                    statement.close();
                }
                connection.rollback();
            } catch (Exception cex) {
                throw new Exception(cex.getMessage() + getFaza() + "", e);
            }
            throw new Exception(e.getMessage() + getFaza() + "", e);
        };

    }

    protected void loadTempIntoFactTable() throws Exception {
        // Overridable wrapper that every caller in this class goes through.
        doLoadTempIntoFactTable();

    }

    protected void initLoading() {
        // Full-import setup: sets lastBO_Date and lastBO_KolejnyWDniu, then empties the cache and
        // the counter.
        initLastBOInfo();
        clearFact();
    }

    /**
     * Zerowalne przy nieaktualnym fakt-sklepie obroty, tow i kontr. linki
     * zostawia (nie są zerowalne)
     *
     * @param item
     */
    protected void initLoadingForNotFull(IMagazyn item) {
        // A dirty status, set when phase three fails, deactivates every fact of the store under
        // the job lock so this run loads them again.
        if (status.isDirty()) {
            synchronized (job) {
                dropDwSprzedazZakupForSklep(item);
            };
        };
        initLastBOInfo();
        clearFact();
    }

    protected void clearFact() {
        factCounter = 0;
        factCache.clear();

    }

    private void dropDwSprzedazZakupForSklep(IMagazyn item) {
        // Deactivates (aktywny = 0) all facts of the store with the statement from
        // getPreparedDeleteFactsSQL.
        engine.executeUpdateQuery(getPreparedDeleteFactsSQL());
    }

    protected Date getMinDocDate() {
        // Parameters are the document type list followed by the store id, matching ?1 and ?2 of
        // the min-date query.
        return (Date) engine.getJPADatabase().getNativeQuerySingleResult(getMinDocDateSQL(),
                new Object[]{getDokTypesFullListAsSQLParam(), ItemToLoadData.getId()});
    }

    protected Date getMinDocDatePCM() {
        return (Date) engine.getJPADatabase().getNativeQuerySingleResult(getMinDocDatePCMSQL(),
                new Object[]{getDokTypesFullListAsSQLParam(), ItemToLoadData.getId()});
    }

    /**
     * Ustala datę ostatniego bilansu otwarcia oraz ewentualnie liczbę
     * kolejnych w dniu dla obrotów bez pozycji na potrzeby wyliczenia
     * początkowego bilansu obrotowego.
     */
    protected void initLastBOInfo() {

        /* ustal datę ostatniego BO */
        boolean dataOk = false;
        boolean kolWDniuOk = false;

        boolean centrala = engine.getJPADatabase().isCentrala();

        // Central databases read the opening-balance date and sequence from the store's Sklep row.
        // Others take the newest active opening-balance document of the warehouse, ordered so the
        // first row has the latest date.
        List<?> list = engine.getJPADatabase().getNativeQueryResultList(
                (centrala ? SQL_Q_LAST_BO : SQL_Q_LAST_BO_PCM),
                new Object[]{ItemToLoadData.getId()});
        // Either column may be null; the defaults below then fill it.
        if (list != null && list.size() > 0) {
            Object[] rec = (Object[]) list.get(0);
            if (rec[0] != null) {
                lastBO_Date = new Date(((Timestamp) rec[0]).getTime());
                dataOk = true;
            };
            if (rec[1] != null) {
                lastBO_KolejnyWDniu = (Integer) rec[1];
                kolWDniuOk = true;
            };
        };

        // Without a stored sequence number, 1 is assumed.
        if (!kolWDniuOk) {
            lastBO_KolejnyWDniu = 1;
        };

        // Without an opening-balance date, the oldest document date of the loaded types is used.
        // When no such document exists, the first day of the fixed year given to
        // DateUtil.firstDayOfYear is used.
        if (!dataOk) {
            Date minDate = centrala ? getMinDocDate() : getMinDocDatePCM();

            lastBO_Date = (minDate != null ? minDate : DateUtil.firstDayOfYear(2000));
        };

    }

    protected String getMinDocDateSQL() {
        return SQL_Q_MIN_DOC_DATE;
    }

    protected String getMinDocDatePCMSQL() {
        return SQL_Q_MIN_DOC_DATE_PCM;
    }

    /**
     * Ustala początek ładowania dla pełnego ładownia danych
     */
    protected void initStartDateFullImport() {
        // A cut-off date, when set, replaces the opening-balance date as the start.
        startDate = cutOffDate == null ? lastBO_Date : cutOffDate;
        endDate = new Date();
    }

    /**
     * Ustala początek ładowania dla pierwszej fazy normalnego (inkrementalnego)
     * ładowania danych
     */
    protected void initStartDatePhaseOne() {
        BigDecimal lastRowDate = getLastRowDate();
        // With existing facts the start is the last loaded day, already moved back by the day
        // parameter. Otherwise the start is the cut-off date, or the opening-balance date when no
        // cut-off is set. Example: facts up to day D with the parameter at 2 start loading at D
        // minus 2.
        startDate = lastRowDate == null ? (cutOffDate == null ? lastBO_Date : cutOffDate) : DateUtil
                .fromYYYYMMDD(lastRowDate.longValue());
        endDate = new Date();
    }

    /**
     * Ustala początek ładowania dla drugiej fazy normalnego (inkrementalnego)
     * ładowania danych
     */
    protected void initStartDatePhaseTwo() {
        // The search begins at startDate from phase one, so initStartDatePhaseOne must have run
        // first.
        startDatePhaseTwo = getOldestDocDateChangedAfter(startDate, currentTdAsList, false);

        if (startDatePhaseTwo == null) {
            return;
        };

        // Changes older than the cut-off date are clamped to it, so phase two never reloads days
        // before the cut-off.
        if (cutOffDate != null && startDatePhaseTwo.before(cutOffDate)) {
            startDatePhaseTwo = cutOffDate;
        };
        endDate = new Date();
    }

    /**
     * Ustala początek ładowania dla trzeciej fazy normalnego (inkrementalnego)
     * ładowania danych
     */
    protected void initStartDatePhaseThree() {
        startDatePhaseThree = cutOffDate == null ? lastBO_Date : cutOffDate;
        endDate = new Date();
    }

    /*
     * Zwraca datę (RRRRMMDD) ostatniego załadowanego obrotu sklepu, cofniętą
     * o liczbę dni z parametru hdSprzedZakPrzyrostowoDni, lub null.
     */
    protected BigDecimal getLastRowDate() {
        // The day count comes from parameter hdSprzedZakPrzyrostowoDni. Any parse failure,
        // including a missing value, leaves it at 0.
        String parametr = TParamUtil.readValue(job.getJpaDatabase(),
                TParamUtil.TParamEnum.hdSprzedZakPrzyrostowoDni);
        int dni = 0;
        try {
            dni = Integer.parseInt(parametr);
        } catch (Throwable e) {
            dni = 0; //ustawienie domyślne przy braku lub niepoprawnej wartości parametru
        };

        // Parameters are the store id, then the type list. The result is a YYYYMMDD day as a
        // BigDecimal, or null when the store has no facts.
        BigDecimal lastRowDateId = (BigDecimal) engine.getJPADatabase().getNativeQuerySingleResult(
                getLastFactDateFutureForSklepSQL(),
                new Object[]{ItemToLoadData.getId(), getDokTypesFullListAsSQLParam()});

        // Only a count of one or more moves the day back. Example: last day D with a count of 3
        // gives D minus 3 in YYYYMMDD form, while 0 or a negative count leaves D.
        if (lastRowDateId != null && dni >= 1) {
            Date d_aux = DateUtil.fromYYYYMMDD(lastRowDateId.toString());
            d_aux = DateUtil.dateBefore(d_aux, dni);
            lastRowDateId = BigDecimal.valueOf(DateUtil.dateInYYYYMMDD(d_aux));
        };

        return lastRowDateId;
    }

    protected Date getOldestDocDateChangedAfter(Date date, List<Short> tdList, boolean dlaFaktur) {
        boolean centrala = engine.getJPADatabase().isCentrala();
        // The date is sent as a quoted JDBC-format literal and the types as a comma-separated
        // string. dlaFaktur chooses the DataDod query instead of the Data one, and phase two
        // treats a null result as no changes.
        String startDateArg = "'" + DateUtil.dateInJDBCFormat(date) + "'";
        return (Date) engine.getJPADatabase().getNativeQuerySingleResult(
                (centrala ? getOldestDocDateSQL(dlaFaktur) : getOldestDocDatePCMSQL(dlaFaktur)),
                new Object[]{startDateArg, TObjectUtil.getElementsSeparatedByComa(tdList), ItemToLoadData.getId()});
    }

    protected String getOldestDocDateSQL(boolean dlaFaktur) {
        return dlaFaktur ? SQL_Q_MIN_CHANGED_DOC_FAKT_DATE : SQL_Q_MIN_CHANGED_DOC_DATE;
    }

    protected String getOldestDocDatePCMSQL(boolean dlaFaktur) {
        return dlaFaktur ? SQL_Q_MIN_CHANGED_DOC_FAKT_DATE_PCM : SQL_Q_MIN_CHANGED_DOC_DATE_PCM;
    }

    protected void truncateTempTables() {
        engine.executeUpdateQuery(getTruncateTempTablesSQL());
    }

    protected void createTempTables() {
        engine.executeUpdateQuery(getCreateTempTablesSQL());
    }

    protected void dropTempTables() {
        // Errors are ignored, because at the start of a load the tables may not exist.
        try {
            engine.executeUpdateQuery(getDropTempTablesSQL());
        } catch (Exception e) {
            //bez obslugi
        }
    }

    /**
     * Dezaktywuje obroty zmienionych towarów/kontrahentów i oznacza ich
     * powiązania statusem OLD_DATA_DEACTIVATED.
     *
     * @throws Exception
     */
    protected void deactivateDataWhereTowKontrLinkChanged() throws Exception {

        // All three statements run in one transaction. Facts of products or contractors with links
        // in START_PRCESSING are deactivated, as are facts with KontrId 0 when any contractor link
        // is in that state. Both link tables then move from START_PRCESSING to
        // OLD_DATA_DEACTIVATED, and a failed transaction becomes an exception carrying its
        // message.
        TJPASession.TTransactionInfo inf = engine.getJPADatabase().runInTransaction(new TJPASession.ITransactionCode() {
            @Override
            public void runCode(TJPASession se) throws Exception {
                se.executeNativeQuery(SQL_DELETE_FACTS_PHASE_THREE, new Object[]{ItemToLoadData.getId()});
                se.executeNativeQuery(SQL_CHANGE_TOW_LINK_STATUSDW, new Object[]{ItemToLoadData.getId(),
                    TStatusTowKontrLink.START_PRCESSING.getValue(),
                    TStatusTowKontrLink.OLD_DATA_DEACTIVATED.getValue()});
                se.executeNativeQuery(SQL_CHANGE_KONTR_LINK_STATUSDW, new Object[]{ItemToLoadData.getId(),
                    TStatusTowKontrLink.START_PRCESSING.getValue(),
                    TStatusTowKontrLink.OLD_DATA_DEACTIVATED.getValue()});
            }
        }, "");

        if (inf.isSuccess() == false) {
            throw new Exception(inf.getMessage());
        }
    }

    /**
     * Usuwa przetworzone zmiany powiązań towar/kontrahent (status
     * OLD_DATA_DEACTIVATED).
     *
     * @throws Exception
     */
    protected void clearTowKontrLinkChanged() throws Exception {

        // Both deletions run in one transaction; a failure is thrown with the transaction's
        // message.
        TJPASession.TTransactionInfo inf = engine.getJPADatabase().runInTransaction(new TJPASession.ITransactionCode() {
            @Override
            public void runCode(TJPASession se) throws Exception {
                se.executeNativeQuery(SQL_DELETE_CHANGE_TOW_LINK, new Object[]{ItemToLoadData.getId()});
                se.executeNativeQuery(SQL_DELETE_CHANGE_KONTR_LINK, new Object[]{ItemToLoadData.getId()});
            }
        }, "");

        if (inf.isSuccess() == false) {
            throw new Exception(inf.getMessage());
        }
    }

    /**
     * Sprawdza, czy dla sklepu istnieje zmiana powiązania towaru lub
     * kontrahenta o podanym statusie.
     *
     * @param status
     * @return
     */
    protected boolean isTowKontrLinkWithDWStatus(TStatusTowKontrLink status) {
        int stat = status.getValue();
        // Product links are checked first and a hit returns at once; contractor links are queried
        // only when no product link matches.
        Object firstSklepId = engine.getJPADatabase().getNativeQuerySingleResult(SQL_Q_CHECK_TOW_LINK_WITH_STATUSDW,
                new Object[]{ItemToLoadData.getId(), stat});
        if (firstSklepId != null) {
            return true;
        };
        firstSklepId = engine.getJPADatabase().getNativeQuerySingleResult(SQL_Q_CHECK_KONTR_LINK_WITH_STATUSDW,
                new Object[]{ItemToLoadData.getId(), stat});
        if (firstSklepId != null) {
            return true;
        };
        return false;
    }

    /**
     * Agreguje dane z aktualnej pozycji dokumentu PCM(<i>pozDok</i>) dla
     * obrotu(<i>currentFact</i>) reprezentującego rekord w bazie danych
     * DWSprzedazZakup.
     *
     * @param pozDok
     */
    protected abstract void addPozDokToCurrentFact(ResultSet pozDok) throws Exception;

    /**
     * Zwraca wartość z pozycji dokumentu pasującą kombinacji int./wosz.
     *
     * @param wartTyp - ilość, wartość netto, wartość brutto
     * @param wCenie - zakupu, sprzedaży, rabatu
     * @param pozDok - pozycja dokumentu
     * @return wartość
     */
    protected abstract BigDecimal getAppropriateValue(TDWDefWartEnums.TDWWartTyp wartTyp,
            TDWDefWartEnums.TDWWartWCenie wCenie,
            TPCMPozDok pozDok);

    /**
     * @return SQL czyszczący tabele tymczasowe
     */
    protected abstract String getTruncateTempTablesSQL();

    /**
     * @return SQL tworzący tabele tymczasowe
     */
    protected abstract String getCreateTempTablesSQL();

    /**
     * @return SQL usuwający tabele tymczasowe
     */
    protected abstract String getDropTempTablesSQL();

    /**
     * Zwraca typy dokumentów przeliczane w fazie drugiej.
     * @return 
     */
    protected abstract List<Short> getDokTypesPhaseTwoList();
    
    /**
     * @return lista typów dokumentów podlegających ładowaniu jako parametr SQL
     */
    protected abstract String getDokTypesFullListAsSQLParam();

    /**
     * @return SQL zwracający datę ostatniego załadowanego obrotu dla sklepu
     */
    protected abstract String getLastFactDateFutureForSklepSQL();

    /**
     * @param row
     * @return SQL wstawiający obrót do tabeli tymczasowej
     */
    protected abstract String getPreparedInsertFactIntoTempTableSQL(THDBaseRow row);

    /**
     * @return SQL przenoszący dane z tabeli tymczasowej do docelowej tabeli
     * obrotów
     */
    protected abstract String getPreparedLoadTempIntoFactTableSQL();

    /**
     * In phase three the first loader deactivates data for changed links and the last one deletes
     * those links; subclasses decide which loader is which.
     */
    protected abstract boolean isThisLastLoader();

    protected abstract boolean isThisFistLoader();

    protected String getPreparedDeleteFactsSQLPhaseTwo(List<Short> tdList) {
        boolean centrala = engine.getJPADatabase().isCentrala();
        // The types are passed as a comma-separated list, the start date as a YYYYMMDD number (0
        // when null) and the store id as a string.
        return JDBCEngine.getQueryParametrized((centrala ? SQL_DELETE_FACTS_PHASE_TWO : SQL_DELETE_FACTS_PHASE_TWO_PCM),
                new Object[]{TObjectUtil.getElementsSeparatedByComa(tdList),
                    startDatePhaseTwo != null ? DateUtil.dateInYYYYMMDD(startDatePhaseTwo) : 0L,
                    ItemToLoadData.getId().toString()});
    }

    /**
     * Phase-one position query. Its rows must include DostId and must be ordered so positions of
     * one fact key come one after another; otherwise findOrCreateCurrentFact creates separate rows
     * for the same key.
     */
    protected abstract String getPreparedOrderedPozDokSQL();

    protected abstract String getPreparedOrderedPozDokSQLPhaseTwo();

    protected abstract String getPreparedOrderedPozDokSQLPhaseThree();

    /**
     * Label inserted into the log messages.
     */
    protected abstract String getSprzadazZakupMssg();

    protected String getSklepName() {
        // The shortcut is preferred; when it is empty, the full name is used.
        return ItemToLoadData.getSkrot().isEmpty() ? ItemToLoadData.getNazwa() : ItemToLoadData.getSkrot();
    }

    /**
     * Null gives an empty string. Otherwise each type's TTypDokEnum description is joined with ",
     * ", so two types give "first, second".
     */
    protected String getTypDokNames(List<Short> tdList) {
        if (tdList == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Short td : tdList) {
            if (!sb.toString().isEmpty()) {
                sb.append(", ");
            }
            sb.append(TEntity.getEnumValueDescription(TPCMUtils.TTypDokEnum.values(), td));
        }
        return sb.toString();
    }

    /**
     * Uses factCounter as it stands, which counts flushed rows only and not those still cached.
     */
    protected String getFactProgressMssg() {
        return String.format(LOG_FACT_PROGRESS_MSSG, getSklepName(), getSprzadazZakupMssg(),
                DateUtil.dateInDefaultFormat(startDate), String.valueOf(factCounter));
    }

    protected String getFactStartMssgPhaseTwo() {
        return String.format(LOG_FACT_START_MSSG_PHASE_TWO, getSklepName(), getSprzadazZakupMssg());
    }

    protected String getFactStartMssgPhaseThree() {
        return String.format(LOG_FACT_START_MSSG_PHASE_THREE, getSklepName(), getSprzadazZakupMssg());
    }

    protected String getFactDeleteMssgPhaseTwo(List<Short> tdList) {
        return String.format(LOG_FACT_DELETION_MSSG_PHASE_TWO, getSklepName(), getTypDokNames(tdList),
                DateUtil.dateInDefaultFormat(startDatePhaseTwo));
    }

    protected String getFactDeleteMssgPhaseTwoStartNoChanges(List<Short> tdList) {
        // "Brak" fills the date placeholder.
        return String.format(LOG_FACT_DELETION_MSSG_PHASE_TWO_NO_CHANGES, getSklepName(), getTypDokNames(tdList), "Brak");
    }

    protected String getFactDeleteMssg() {
        return String.format(LOG_FACT_DELETION_MSSG, getSklepName());
    }

    protected String getFactDeleteMssgForLastRowDate() {
        return String.format(LOG_FACT_DELETION_FOR_LAST_ROW_DATE_MSSG, getSklepName());
    }

    protected String getFactProgressMssgPhaseTwo() {
        return String.format(LOG_FACT_PROGRESS_MSSG_PHASE_TWO, getSklepName(), getTypDokNames(currentTdAsList),
                DateUtil.dateInDefaultFormat(startDatePhaseTwo), String.valueOf(factCounter));
    }

    protected String getFactFinalMssgPhaseTwo() {
        return String.format(LOG_FACT_FINAL_MSSG_PHASE_TWO, getSklepName(), getSprzadazZakupMssg());
    }

    protected String getFactFinalMssgPhaseThree() {
        return String.format(LOG_FACT_FINAL_MSSG_PHASE_THREE, getSklepName(), getSprzadazZakupMssg());
    }

    protected String getFactFinalMssg() {
        return String.format(LOG_FACT_FINAL_MSSG, getSklepName(), getSprzadazZakupMssg(),
                DateUtil.dateInDefaultFormat(startDate), String.valueOf(factCounter));
    }

    protected String getFactErrorMssg(String errMssg) {
        // The reported count covers only rows flushed before the error.
        return String.format(LOG_FACT_ERROR_MSSG, getSklepName(), String.valueOf(factCounter), errMssg);
    }

    /*
     * Metody używane dla ładowania grupowego
     */
    @SuppressWarnings("unchecked")
    protected Collection<? extends IMagazyn> getMainItemsForPCM() {
        // Returns every TDWMagazyn entity, without a filter, sorted by the nazwa property.
        return engine.getJPADatabase().getEntityList(TDWMagazyn.class, null,
                new TJPQLSorter().addPropertySorter(TDWMagazyn.class, "nazwa", true));
    }

    protected String getMinDocDateSQLForPCM() {
        return SQL_Q_MIN_DOC_DATE_PCM;
    }

    protected IMagazyn createSklepMock(JDBCEngine engine) {

        // Builds a Mockito mock of IMagazyn with id 0, an empty shortcut and the name from
        // configuration entry Firma/Nazwa1, so getSklepName shows that configured name.
        TKonfig konfig = (TKonfig) engine.getJPADatabase().getNamedQuerySingleResult("TKonfig.ByGroupAndName",
                new Object[]{P_FIRMA, P_NAZWA1});

        IMagazyn itemMock = Mockito.mock(IMagazyn.class);
        Mockito.when(itemMock.getId()).thenReturn(0L);
        Mockito.when(itemMock.getSkrot()).thenReturn("");
        Mockito.when(itemMock.getNazwa()).thenReturn(konfig.getParWartosc());

        return itemMock;
    }

    public String getFaza() {
        return faza;
    }

    /**
     * flushFacts compares this value with FAZA_PIERWSZA to choose its progress message, so it must
     * be set before processing starts.
     */
    public void setFaza(String faza) {
        this.faza = faza;
    }

    public void setFullImport(boolean fullImport) {
        this.fullImport = fullImport;
    }

    /**
     * With null, start dates fall back to the opening-balance date. A date here overrides it for
     * the full import, for phase one when no facts exist, and for phase three, and it is the lower
     * bound in phase two.
     */
    public void setCutOffDate(Date date) {
        this.cutOffDate = date;
    }
}
