/*
 * Supplies the MySQL-specific SQL and database steps for a fact loader that fills DWSprzedazZakup
 * for one shop or magazyn, identified by the id of ItemToLoadData. Several hooks pick a query by
 * whether the database reports isCentrala: the SklepDok/Sklep variants when it does, the
 * Dok/DWMagazynView variants otherwise. The fact-deletion queries here only set aktywny to 0, for
 * a whole shop, for document types from a day onward, or for facts tied to changed product or
 * contractor links. Link rows move from START_PRCESSING to OLD_DATA_DEACTIVATED and are then
 * deleted. Staged rows reach the fact table in one JDBC transaction, and DWLoaders records each
 * run.
 */
package eu.galnolix.pcraporty.hurtownia.jobs;

import eu.galnolix.jobscheduler.TSystemJobThread;
import eu.galnolix.jpadb.JDBCEngine;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pcmdb.model.IMagazyn;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TApplication;

import java.sql.Connection;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

/**
 * All SQL constants are static and built once when the class loads, including the enum values
 * concatenated into the link queries.
 */
public abstract class THDOneThreadSprzedazZakupLoader_MYSQL extends THDOneThreadSprzedazZakupLoader{

  public THDOneThreadSprzedazZakupLoader_MYSQL(TSystemJobThread job,
                                                   IMagazyn ItemToLoadData, int loaderId) {
    super(job, ItemToLoadData, loaderId);
  }
  
  //===========================================================================
  // Definicje SQL - centrala (tabele SklepDok / Sklep)
  //===========================================================================

  // wybiera datę BO sklepu oraz indeks KolejnyWDniuBO
  protected static final String SQL_Q_LAST_BO = "SELECT DataBO, KolejnyWDniuBO FROM Sklep WHERE sklepId = ?1";
  
  // wybiera najstarszą datę dokumentu danego typu wśród dokumentów zmienionych od podanej daty
  // (wariant FAKT zwraca DataDod zamiast Data)
  protected static final String SQL_Q_MIN_CHANGED_DOC_DATE = "SELECT MIN(d.Data) FROM SklepDok d WHERE d.Zmiana >= ?1 AND d.TypDok IN(?2) and d.sklepId = ?3 and d.data < ?1";
  /**
   * Parameter ?1 is used twice. Only documents changed on or after ?1 but dated before ?1 count,
   * so a back-dated edit is found, while a document both dated and changed after ?1 is not.
   */
  protected static final String SQL_Q_MIN_CHANGED_DOC_FAKT_DATE = "SELECT MIN(d.DataDod) FROM SklepDok d WHERE d.Zmiana >= ?1 AND d.TypDok IN(?2) and d.sklepId = ?3 and d.data < ?1";
  
  // wybiera datę najstarszego dokumentu
  protected static final String SQL_Q_MIN_DOC_DATE = "SELECT MIN(d.Data) FROM SklepDok d WHERE d.TypDok IN(?1) and d.sklepId = ?2";
  
  /**
   * Marks facts of the listed document types inactive from a dataid onward. ?1 must be a
   * comma-separated list inside IN, so getPreparedDeleteFactsSQLPhaseTwo fills it in as text.
   */
  protected static final String SQL_DELETE_FACTS_PHASE_TWO = "UPDATE DWSprzedazZakup set aktywny=0 where TypDokId in(?1) and dataid >= ?2 and sklepId = ?3";
  
  /**
   * Clears aktywny on every fact row of one shop; rows stay in the table.
   */
  protected static final String SQL_DELETE_FACTS =
    "UPDATE DWSprzedazZakup set aktywny=0 where sklepId = ?1";

  // pytanie o istnienie linków o danym StatusDW
  protected static final String SQL_Q_CHECK_TOW_LINK_WITH_STATUSDW = "SELECT SklepId from DWZmianaPowTowar where SklepId = ?1 and StatusDW = ?2 LIMIT 1";
    /**
     * Both existence checks stop at one row with LIMIT 1; a null single result means no matching
     * link.
     */
    protected static final String SQL_Q_CHECK_KONTR_LINK_WITH_STATUSDW = "SELECT SklepId from DWZmianaPowKontr where SklepId = ?1 and StatusDW = ?2 LIMIT 1";
    
    // zmiana statusów TowKontr
    protected static final String SQL_CHANGE_TOW_LINK_STATUSDW = "Update DWZmianaPowTowar set StatusDW = ?3 where SklepId = ?1 and StatusDW = ?2";
    /**
     * ?2 is the status being replaced and ?3 the new one, so callers pass shop id, old status, new
     * status in that order.
     */
    protected static final String SQL_CHANGE_KONTR_LINK_STATUSDW = "Update DWZmianaPowKontr set StatusDW = ?3 where SklepId = ?1 and StatusDW = ?2";

 
  //===========================================================================
  // Definicje SQL - powiązania towarów/kontrahentów
  //===========================================================================
   protected static final String SQL_DELETE_CHANGE_TOW_LINK = "delete FROM DWZmianaPowTowar where SklepId = ?1 and Status > 0" + 
              " and StatusDW = " + TStatusTowKontrLink.OLD_DATA_DEACTIVATED.getValue();
   /**
    * Deletes only rows with Status above 0 that are already OLD_DATA_DEACTIVATED, so links still
    * in START_PRCESSING stay until their facts have been deactivated.
    */
   protected static final String SQL_DELETE_CHANGE_KONTR_LINK = "delete FROM DWZmianaPowKontr where SklepId = ?1 and Status > 0 " + 
              " and StatusDW = " + TStatusTowKontrLink.OLD_DATA_DEACTIVATED.getValue();
  
      // faza trzecia
  protected static final String
      SQL_DELETE_FACTS_PHASE_THREE = "Update DWSprzedazZakup set aktywny = 0, zmiana = getdate() " +
                                     "where aktywny <> 0 and sklepId = ?1 and \r\n " +
                                     " ( exists " +
                                     "(select TowId from DWZmianaPowTowar PT where PT.TowId = DWSprzedazZakup.TowId and PT.SklepId = DWSprzedazZakup.SklepId and PT.StatusDW = " + 
                                     TStatusTowKontrLink.START_PRCESSING.getValue() + ") \r\n" + 
                                     "    or exists " +
                                     "(select KontrId from DWZmianaPowKontr PK where PK.KontrId = DWSprzedazZakup.KontrId and PK.SklepId = DWSprzedazZakup.SklepId and PK.StatusDW = " + 
                                     TStatusTowKontrLink.START_PRCESSING.getValue() + ")" +
                                     "    or (DWSprzedazZakup.KontrId = 0 and (select count(KontrId) from DWZmianaPowKontr PK where PK.SklepId = DWSprzedazZakup.SklepId and PK.StatusDW = " + 
                                     TStatusTowKontrLink.START_PRCESSING.getValue() + ") > 0) ) \r\n";   
  
  //===========================================================================
  // Definicje SQL - status loadera
  //===========================================================================

  // SQL aktualizuje info o ostatnim ładowaniu
  protected static final String SQL_U_LOADER_SATUS =
    "INSERT INTO DWLoaders(LoaderId, SklepId, OstatniImport, isDirty) " +
    "values(?1,?2,GETDATE(),0) on duplicate key update OstatniImport = GETDATE() , isDirty = 0;";
  
  // SQL aktualizuje info o ostatnim ładowaniu - że jest do przeliczenia
  protected static final String SQL_U_LOADER_SET_IS_DIRTY_SATUS =
    "INSERT INTO DWLoaders(LoaderId, SklepId, OstatniImport, isDirty) " +
    "values(?1,?2,GETDATE(),1) on duplicate key update OstatniImport = GETDATE() , isDirty = 1;";
  
  //===========================================================================
  // Definicje SQL - poza centralą (tabela Dok)
  //===========================================================================
  
  // wybiera najpóźniejszy dokument BO magazynu: jego datę oraz KolejnyWDniu
    public static final String SQL_Q_LAST_BO_PCM = "SELECT  Data, KolejnyWDniu FROM Dok WHERE TypDok = 14 AND Aktywny <> 0 \r\n" + 
    " AND MagId = (select MagId from DWMagazynView where MagId = ?1 LIMIT 1) ORDER BY Data DESC, KolejnyWDniu ASC LIMIT 1";
  
  // wybiera najstarszą datę dokumentu danego typu wśród dokumentów zmienionych od podanej daty
  // (wariant FAKT zwraca DataDod zamiast Data)
    public static final String SQL_Q_MIN_CHANGED_DOC_DATE_PCM = "SELECT MIN(d.Data) FROM Dok d WHERE d.Zmiana >= ?1 AND d.TypDok IN(?2) and d.magId = (select  MagId from DWMagazynView where MagId = ?3 LIMIT 1) and d.data < ?1";
    /**
     * The magazyn id goes through DWMagazynView. If the view has no row, the subquery yields NULL,
     * no document matches, and MIN returns NULL.
     */
    public static final String SQL_Q_MIN_CHANGED_DOC_FAKT_DATE_PCM = "SELECT MIN(d.DataDod) FROM Dok d WHERE d.Zmiana >= ?1 AND d.TypDok IN(?2) and d.magId = (select MagId from DWMagazynView where MagId = ?3 LIMIT 1) and d.data < ?1";

  // wybiera datę najstarszego dokumentu
    public static final String SQL_Q_MIN_DOC_DATE_PCM = "SELECT MIN(d.Data) FROM Dok d WHERE d.TypDok IN(?1) and d.magId = (select MagId from DWMagazynView where MagId = ?2 LIMIT 1)";
 
  public static final String SQL_DELETE_FACTS_PHASE_TWO_PCM = "UPDATE DWSprzedazZakup set aktywny=0 where TypDokId in(?1) and dataid >= ?2 and sklepId = ?3";

    public static final String SQL_DELETE_FACTS_PCM = 
    "UPDATE DWSprzedazZakup set aktywny=0 where sklepId = ?1";
  
  //===========================================================================
  // Property DefinitionNames
  //===========================================================================
  public static final String P_FIRMA = "Firma";
  public static final String P_NAZWA1 = "Nazwa1";
  

  //===========================================================================
  // Fazy przetwarzania danych
  //===========================================================================
  public static final String FAZA_PIERWSZA = " FAZA PIERWSZA ";
  /**
   * Like the first phase label, these carry surrounding spaces so they can be appended straight
   * into message text.
   */
  public static final String FAZA_DRUGA = " FAZA DRUGA ";
  public static final String FAZA_TRZECIA = " FAZA TRZECIA ";

    //===============================================================================
    // Szablony komunikatów do logowania ładowania danych do hurtowni
    //===============================================================================
    public static final String LOG_FACT_ERROR_MSSG = "%s - za\u0142adowano %s rekord\u00f3w, ale wyst\u0105pi\u0142 b\u0142\u0105d: %s";
    /**
     * Templates use %s placeholders. The progress and final messages take four values each, the
     * error message three.
     */
    public static final String LOG_FACT_PROGRESS_MSSG = "%s - trwa zbieranie danych o %s od dnia %s: %s rekord\u00f3w...";
    public static final String LOG_FACT_FINAL_MSSG = "%s - \u0142adowanie danych o %s od dnia %s zako\u0144czone: %s rekord\u00f3w";
    public static final String LOG_FACT_DELETION_MSSG = "%s - wymagane przeliczenie wszystkich danych (zmiany krytyczne w cz\u0119\u015bci transakcyjnej), usuwanie danych...";
    public static final String LOG_FACT_DELETION_MSSG_PHASE_TWO = "%s - uwzgl\u0119dnianie poprawek w dokumentach typu %s od dnia %s: usuwanie danych...";
    public static final String LOG_FACT_PROGRESS_MSSG_PHASE_TWO = "%s - uwzgl\u0119dnianie poprawek w dokumentach typu %s od dnia %s: %s rekord\u00f3w";
    public static final String LOG_FACT_FINAL_MSSG_PHASE_TWO = "%s - uwzglednianie poprawek w dokumentach o %s zako\u0144czone";
    public static final String LOG_FACT_START_MSSG_PHASE_TWO = "%s - wyszukiwanie poprawek w dokumentach o %s...";
      
      public static final String LOG_FACT_FINAL_MSSG_PHASE_THREE = "%s - uwzglednianie poprawek w powi\u0105zaniach towar\u00f3w/kontrahent\u00f3w o %s zako\u0144czone";
      public static final String LOG_FACT_START_MSSG_PHASE_THREE = "%s - wyszukiwanie poprawek w powiazaniach towar\u00f3w/kontrahent\u00f3w %s...";
  
 @Override 
  protected String getPreparedDeleteFactsSQL(){
    boolean centrala = engine.getJPADatabase().isCentrala();
    // Returns finished SQL text rather than a bound query, with the shop id passed in as a string.
    return JDBCEngine.getQueryParametrized(centrala ? SQL_DELETE_FACTS : SQL_DELETE_FACTS, new Object[]{
      ItemToLoadData.getId().toString()});
  }
  

  @Override 
  protected void initLastBOInfo(){
    boolean centrala = engine.getJPADatabase().isCentrala();
    // The central query reads the BO date stored on Sklep. The other reads the newest active Dok
    // row of type 14 for the magazyn, taking the latest Data first and the lowest KolejnyWDniu
    // within that day.
    List<?> list = engine.getJPADatabase().getNativeQueryResultList(centrala ? SQL_Q_LAST_BO : SQL_Q_LAST_BO_PCM,  new Object[]{ItemToLoadData.getId()});
    boolean dataOk = false;
    boolean kolWDniuOk = false;
    // Only the first row is used. Each column is checked on its own, so a row with one null column
    // still supplies the other.
    if (list != null && list.size() > 0){
      final Object[] rec = (Object[])list.get(0);
      if (rec[0] != null){
        // The driver value is cast to Timestamp and copied into a plain Date by its milliseconds.
        lastBO_Date = new Date(((Timestamp)rec[0]).getTime());
        dataOk = true;
      }
      if (rec[1] != null){
        lastBO_KolejnyWDniu = (Integer)rec[1];
        kolWDniuOk = true;
      }
    }
    
    if (!kolWDniuOk){
      // Without a stored index, position 1 of the day is assumed.
      lastBO_KolejnyWDniu = 1;
    }
    
    if (!dataOk){
      // With no BO date, the oldest document date takes its place; with no documents either, the
      // first day of year 2000 is used.
      Date minDate = centrala ? getMinDocDate() : getMinDocDatePCM();
      lastBO_Date = minDate != null ? minDate : DateUtil.firstDayOfYear(2000);
    }
  }
  
  @Override 
  protected String getMinDocDateSQL(){
    return SQL_Q_MIN_DOC_DATE;
  }
  
  @Override 
  protected String getMinDocDatePCMSQL(){
    return SQL_Q_MIN_DOC_DATE_PCM;
  }

  @Override 
  protected void initStartDateFullImport(){
   // A set cutOffDate overrides the BO date as the start, and endDate is the current moment.
   startDate = cutOffDate == null ? lastBO_Date : cutOffDate;
   endDate = new Date(); 
  }
  
  
 
 @Override 
  protected String getOldestDocDateSQL(boolean dlaFaktur){
    if (dlaFaktur)
      return SQL_Q_MIN_CHANGED_DOC_FAKT_DATE;
    else 
      return SQL_Q_MIN_CHANGED_DOC_DATE;
  }
 
  @Override 
  protected String getOldestDocDatePCMSQL(boolean dlaFaktur){
        if (dlaFaktur)
            return SQL_Q_MIN_CHANGED_DOC_FAKT_DATE_PCM;
        else 
            return SQL_Q_MIN_CHANGED_DOC_DATE_PCM;
  }
    
    @Override 
    protected void deactivateDataWhereTowKontrLinkChanged() throws Exception{
        // Deactivating facts and re-marking link statuses run in one transaction from
        // runInTransaction, so they succeed or fail as a unit.
        TJPASession.TTransactionInfo inf = engine.getJPADatabase().runInTransaction(new TJPASession.ITransactionCode() {

            @Override
            public void runCode(TJPASession se) throws Exception {
               // Deactivates still-active facts of the shop whose product or contractor has a
               // START_PRCESSING link row, and stamps zmiana. Facts with KontrId 0 are hit
               // whenever the shop has any such contractor row. Example: one START_PRCESSING
               // contractor row for KontrId 7 deactivates facts with KontrId 7 and all facts with
               // KontrId 0.
               se.executeNativeQuery(SQL_DELETE_FACTS_PHASE_THREE, new Object[]{ItemToLoadData.getId()});
               // This must follow the fact update. The update finds links by START_PRCESSING, so
               // re-marking them first would leave their facts active.
               se.executeNativeQuery(SQL_CHANGE_TOW_LINK_STATUSDW, new Object[]{ItemToLoadData.getId(), 
                         TStatusTowKontrLink.START_PRCESSING.getValue(), TStatusTowKontrLink.OLD_DATA_DEACTIVATED.getValue()});
                se.executeNativeQuery(SQL_CHANGE_KONTR_LINK_STATUSDW, new Object[]{ItemToLoadData.getId(), 
                         TStatusTowKontrLink.START_PRCESSING.getValue(), TStatusTowKontrLink.OLD_DATA_DEACTIVATED.getValue()});
            }
        }, "");
        // Failure comes back in TTransactionInfo rather than as a thrown exception, so it is
        // converted here with its message.
        if (!inf.isSuccess()){
            throw new Exception(inf.getMessage());
        }
    }
  
  @Override 
  protected void clearTowKontrLinkChanged() throws Exception{
    TJPASession.TTransactionInfo inf = engine.getJPADatabase().runInTransaction(new TJPASession.ITransactionCode() {

            @Override
            public void runCode(TJPASession se) throws Exception {
                // Product link rows are removed first, then contractor link rows, both in one
                // transaction.
                se.executeNativeQuery(SQL_DELETE_CHANGE_TOW_LINK, new Object[]{ItemToLoadData.getId()});
                se.executeNativeQuery(SQL_DELETE_CHANGE_KONTR_LINK, new Object[]{ItemToLoadData.getId()});
            }
        }, "");
        if (!inf.isSuccess()){
            throw new Exception(inf.getMessage());
        }    
    
}

  @Override 
  protected boolean isTowKontrLinkWithDWStatus(TStatusTowKontrLink status){
    // The enum value is narrowed to short and then widened to int before binding.
    int stat = status.getValue().shortValue();
    Object firstSklepId = engine.getJPADatabase().getNativeQuerySingleResult(SQL_Q_CHECK_TOW_LINK_WITH_STATUSDW, new Object[]{ItemToLoadData.getId(), stat});
    // Product links are checked first; the contractor query runs only when none was found.
    if (firstSklepId != null){
      return true;
    }else
    {
      firstSklepId = engine.getJPADatabase().getNativeQuerySingleResult(SQL_Q_CHECK_KONTR_LINK_WITH_STATUSDW, new Object[]{ItemToLoadData.getId(), stat});
      return firstSklepId != null;
    }

  }  
  
  @Override 
  protected String getPreparedDeleteFactsSQLPhaseTwo(List<Short> tdList){
    boolean centrala = engine.getJPADatabase().isCentrala();
    // tdList becomes a comma-separated list inside IN(...). A null startDatePhaseTwo gives 0 as
    // the lower dataid bound, so no positive dataid is excluded.
    return JDBCEngine.getQueryParametrized(
              centrala ? SQL_DELETE_FACTS_PHASE_TWO : SQL_DELETE_FACTS_PHASE_TWO, new Object[]{
              TObjectUtil.getElementsSeparatedByComa(tdList), 
              startDatePhaseTwo != null ? DateUtil.dateInYYYYMMDD(startDatePhaseTwo) : 0L, 
              ItemToLoadData.getId().toString()});
  } 
  
  @Override 
  protected String getMinDocDateSQLForPCM(){
    return SQL_Q_MIN_DOC_DATE_PCM;
  }
  
  @Override 
  protected void updateLoaderStatus(){
    // Inserts a DWLoaders row for this loader and shop. On a duplicate key, the existing row
    // instead gets OstatniImport refreshed and isDirty set to 0.
    engine.getJPADatabase().executeNativeQuery(SQL_U_LOADER_SATUS, new Object[] {loaderId, ItemToLoadData.getId()});
  }   
  
  @Override 
  protected void updateLoaderSetIsDirtyStatus(){
    // Same upsert, but isDirty ends as 1 on both insert and update.
    engine.getJPADatabase().executeNativeQuery(SQL_U_LOADER_SET_IS_DIRTY_SATUS, new Object[] {loaderId, ItemToLoadData.getId()});
  } 
  
  @Override
  protected void doLoadTempIntoFactTable() throws Exception {
    Statement statement = null;
    Connection connection = engine.getJDBCConnection();

    try {
          // Locking on job makes loaders that share the same job object move their staged rows one
          // at a time.
          synchronized (job){
            // przenosimy dane z tabel tymczasowych do tabeli faktów w jednej transakcji
            connection.setAutoCommit( false );
            statement = connection.createStatement();

            // The prepared SQL is split on ';' and each part gets the shop id. No single statement
            // may contain a semicolon of its own, such as inside a literal. Trailing empty parts
            // are dropped by split.
            String[] sqls = getPreparedLoadTempIntoFactTableSQL().split(";");
            for (String sql : sqls){
              statement.executeUpdate(JDBCEngine.getQueryParametrized(sql, new Object[] {ItemToLoadData.getId()}));
            }

            // After the commit, the temp tables are truncated outside the lock but still inside
            // try, so a truncation error also reaches the catch.
            connection.commit();
            statement.close();
          }
          
          // kasuj tabele tymczasowe
          truncateTempTables();
    }catch(Exception e){
      // The error is logged first; then the statement is closed and the transaction rolled back.
      TApplication.putOnLogIfLoggingMode(e);
      try{
        if (statement != null){
          statement.close();
        }
        // If closing or rolling back fails, an exception carrying that failure's message is thrown
        // instead, still chaining the original exception as its cause.
        connection.rollback();
      }catch(Exception exc){
        // Możliwe niespójności w bazie
        throw (new Exception(exc.getMessage()+ getFaza() + "", e));
      }
      // Otherwise the original message is rethrown with the text from getFaza appended and the
      // original exception kept as cause.
      throw (new Exception(e.getMessage()+ getFaza() + "", e));
    }
  }
}
