/*
 * Holds the MySQL/MariaDB SQL text for a loader that builds daily stock-state facts in DWStan for
 * one store or warehouse, and the getters through which the inherited loader reads that SQL. A
 * temporary table keyed by towId holds the running quantity and value columns. The getters give
 * that table a name carrying the item's id. Rows are inserted, updated or deleted in it and
 * finally copied into DWStan under a given DataId and SklepId. Queries that depend on the data
 * source pick, from the inherited isCentrala flag, either the SklepDok/SklepIstw variants or the
 * Dok/Istw variants filtered through DWMagazynView. Loader progress is recorded as an upsert into
 * DWLoaders.
 */
package eu.galnolix.pcraporty.hurtownia.jobs;

import eu.galnolix.jobscheduler.TSystemJobThread;
import eu.galnolix.pcmdb.model.IMagazyn;
import eu.galnolix.pcmwin.TPCMUtils;
import eu.galnolix.servlet.TServletGlobals;

/**
 * Subclass of the generic loader that supplies its SQL for MySQL/MariaDB; the inherited code
 * fetches the text through the protected getters below.
 */
public class THDOneThreadStanyNoweLoader_MySQL extends THDOneThreadStanyNoweLoader {
	
	/**
	 * The item passed here supplies getId(), which becomes the temp table name suffix and the
	 * SklepId or MagId parameter of the queries.
	 */
	public THDOneThreadStanyNoweLoader_MySQL(TSystemJobThread job, IMagazyn ItemToLoadData){
		super(job, ItemToLoadData);		
	}
		
	/**
	 * Parsed once, when the class is initialised; a non-numeric or null setting makes
	 * Integer.parseInt throw, so the class fails to initialise.
	 */
	protected static final int FACT_ROW_BUFFER_SIZE = Integer.parseInt(TServletGlobals.getFactRowBufferSize());
	
	/**
	 * tworzy tymczasową tabelę do przechowania aktualnych wartości
	 * stanIlosc - ilość na towarze
	 * stanZakupNetto - zakup netto
	 * stanZakupBrutto - zakup brutto
	 * stanSprzedNetto - sprzedaż netto
	 * stanSprzedBrutto - sprzedaż brutto
	 * stanSprzedPoRabNetto - sprzedaż po rabacie netto
	 * stanSprzedPoRabBrutto - sprzedaż po rabacie brutto
	 */
	protected static final String SQL_CREATE_INIT_STAN_TABLE = 
		" CREATE TEMPORARY TABLE stanTable(  \r\n" + 
		"\t\t\ttowId int NOT NULL,  \r\n" + 
		"\t\t\tstanIlosc decimal(15,4) null,  \r\n" + 
		"\t\t\tstanZakupNetto decimal(15,4) null, \r\n" + 
		"\t\t\tstanZakupBrutto decimal(15,4) null,  \r\n" + 
		"\t\t\tstanSprzedNetto decimal(15,4) null,  \r\n" + 
		"\t\t\tstanSprzedBrutto decimal(15,4) null,  \r\n" + 
		"\t\t\tstanSprzedPoRabNetto decimal(15,4) null,  \r\n" + 
		"\t\t\tstanSprzedPoRabBrutto decimal(15,4) null,  \r\n" + 
		"\t\t\tPRIMARY KEY(towId) );";
	
	/**
	 * Like every temp-table statement here, it is used through a getter that renames stanTable, so
	 * it drops the table of the current item only.
	 */
	protected static final String SQL_DROP_TEMP_TABLE = " DROP TEMPORARY TABLE stanTable ";

	/**
	 * Removes one day's facts of one store: ?1 is SklepId and ?2 is DataId.
	 */
	protected static final String SQL_DWSTAN_DROP = " Delete FROM DWStan where SklepId = ?1 and DataId = ?2";
	
	/**
	 * Both range deletes keep their bound inclusive; with ?2 = 20, this one removes DataId 20 and
	 * every later day.
	 */
	protected static final String SQL_DWSTAN_OD_DNIA_DROP = " Delete FROM DWStan where SklepId = ?1 and DataId >= ?2 ";
	protected static final String SQL_DWSTAN_DO_DNIA_DROP = " Delete FROM DWStan where SklepId = ?1 and DataId <= ?2 ";
	
	/**
	 * Orders by DataId but returns the joined DWData.Data, so it yields the date of the highest
	 * DataId present for the store; with no facts the result is empty.
	 */
	protected static final String SQL_LAST_FACT_DATE = " SELECT D.Data from DWStan S, DWData D WHERE D.DataId = S.DataId and sklepid = ?1 order by S.dataId desc LIMIT 1";
	protected static final String SQL_FIRST_FACT_DATE = " SELECT D.Data from DWStan S, DWData D WHERE D.DataId = S.DataId and sklepid = ?1 order by S.dataId asc LIMIT 1";
	
	/**
	 * The latest active document of TypDok 14. Same-day ties go to the lowest SklepMagId and then
	 * the highest KolejnyWDniu. The next query repeats this ORDER BY so both return values of the
	 * same row; change them together.
	 */
	protected static final String SQL_Q_LAST_BO_DATE = " select Data from SklepDok where Typdok = 14 and SklepId = ?1 and Aktywny <> 0 order by Data desc, SklepMagId asc, KolejnyWDniu desc LIMIT 1";
	protected static final String SQL_Q_LAST_BO_KOLEJNY_W_DNIU = " select KolejnyWDniu from SklepDok where Typdok = 14 and SklepId = ?1 and Aktywny <> 0 order by Data desc, SklepMagId asc, KolejnyWDniu desc LIMIT 1";
	/**
	 * MIN over documents changed at or after ?1, leaving out the types in ?2; as an aggregate it
	 * returns one row holding NULL when nothing matches.
	 */
	protected static final String SQL_Q_MIN_CHANGED_DOC_DATE = "SELECT MIN(d.Data) FROM SklepDok d WHERE d.Zmiana >= ?1 AND d.TypDok NOT IN(?2) and d.sklepId = ?3";
	protected static final String SQL_Q_FIRST_DOC_DATE = "SELECT d.Data FROM SklepDok d WHERE d.TypDok NOT IN (?1) and d.Aktywny <> 0 and d.sklepId = ?2 order by d.data asc LIMIT 1"; 
		
	/**
	 * Warehouse variant: MagId must exist in DWMagazynView, and ties are broken only by
	 * KolejnyWDniu, since Dok has no SklepMagId.
	 */
	protected static final String SQL_Q_LAST_BO_DATE_PCM = 
		  	  "SELECT Data FROM Dok WHERE TypDok = 14 AND Aktywny <> 0 \r\n"
			+ "  \t\t\t AND MagId = (select MagId from DWMagazynView where MagId = ?1 LIMIT 1) ORDER BY Data DESC, KolejnyWDniu DESC LIMIT 1; ";
	protected static final String SQL_Q_LAST_BO_KOLEJNY_W_DNIU_PCM = 
		  	  "SELECT KolejnyWDniu FROM Dok WHERE TypDok = 14 AND Aktywny <> 0 \r\n"
			+ " AND MagId = (select MagId from DWMagazynView where MagId = ?1 LIMIT 1) ORDER BY Data DESC, KolejnyWDniu DESC LIMIT 1";
	/**
	 * Unlike the store variant, ?3 sits in an IN list over DWMagazynView's MagId.
	 */
	protected static final String SQL_Q_MIN_CHANGED_DOC_DATE_PCM = 
		  	  "SELECT MIN(d.Data) FROM Dok d, DWMagazynView dw WHERE dw.MagId = d.MagId and d.Zmiana >= ?1 AND d.TypDok NOT IN(?2) and dw.magId IN (?3)";	  	  
	protected static final String SQL_Q_FIRST_DOC_DATE_PCM = 
			"SELECT d.Data FROM Dok d, DWMagazynView dw WHERE d.TypDok NOT IN (?1) and d.Aktywny <> 0 and D.MagId = dw.MagId and dw.magId = ?2 order by d.data asc LIMIT 1";
	
	
	/**
	 * SQL pobiera stan towaru na sklepie
	 */
	protected static final String SQL_SKLEP_ISTW_STATE = 	  	  					    
		    "select T.TowId, sum(I.StanMag) as StanMag, "					

		+"  Round(sum(I.StanMag * I.CenaMag),4) as WartMagNet, "
		+"  Round(sum(I.StanMag *(I.CenaMag * (1.0 + T.Stawka / 10000.0))),4) as WartMagBrt, "
		
		+"  Round(sum(I.StanMag * T.CenaDet),2) as WartSpNet, "
		+"  Round(sum(I.StanMag *(T.CenaDet * (1.0 + T.Stawka / 10000.0))),2) as WartSpBrt "
		
		+"from SklepIstw I, SklepTowar ST, Towar T "
		+"where I.SklepId = ?1 " 		
		+"  and ST.SklepId = I.SklepId and ST.SklepTowId = I.SklepTowId and T.TowId = ST.TowId "
		+"group by I.SklepId, T.TowId ";
    
    /**
     * SQL pobiera stan towaru na magazynie     
     */
    protected static final String SQL_SKLEP_ISTW_STATE_PCM = 
		    "select I.TowId, sum(I.StanMag) as StanMag, "
		
		+"  Round(sum(I.StanMag * I.CenaMag),4) as WartMagNet, "
		+"  Round(sum(I.StanMag *(I.CenaMag * (1.0 + T.Stawka / 10000.0))),4) as WartMagBrt, "
		
		+"  Round(sum(I.StanMag * T.CenaDet),2) as WartSpNet, "
		+"  Round(sum(I.StanMag *(T.CenaDet * (1.0 + T.Stawka / 10000.0))),2) as WartSpBrt "
		
		+" from Istw I, DWMagazynView DW, Towar T "
		+"where T.TowId = I.TowId and DW.MagId = I.MagId and DW.MagId = ?1 " 
		+" group by I.TowId ";

    /**
     * These are the aliases produced by both ISTW queries. Gross amounts multiply by (1 + Stawka /
     * 10000.0), so Stawka 2300 gives a factor of 1.23. Purchase sums are rounded to 4 places and
     * retail sums to 2.
     */
    protected static final String ISTW_TOWID_COLUMN_NAME = "TowId";
    protected static final String ISTW_STANMAG_COLUMN_NAME = "StanMag";
    protected static final String ISTW_WARTMAGNET_COLUMN_NAME = "WartMagNet";
    protected static final String ISTW_WARTMAGBRT_COLUMN_NAME = "WartMagBrt";    
    protected static final String ISTW_WARTSPNET_COLUMN_NAME = "WartSpNet";
    protected static final String ISTW_WARTSPBRT_COLUMN_NAME = "WartSpBrt";

    /**
     * Pobiera stan ze wskazanego dnia
     */
    protected static final String SQL_SKLEP_DSSTATE_STATE_FOR_DAY =    	    	
    	"select * from DWStan where dataId = ?1 and sklepId = ?2";
    
    /**
     * These match the DWStan columns and the temp table's columns. The two PoRab columns have no
     * counterpart in the ISTW aliases.
     */
    protected static final String DWSTAN_TOWID_COLUMN_NAME = "towId";
    protected static final String DWSTAN_STANMAG_COLUMN_NAME = "stanIlosc";
    protected static final String DWSTAN_WARTMAGNET_COLUMN_NAME = "stanZakupNetto";
    protected static final String DWSTAN_WARTMAGBRT_COLUMN_NAME = "stanZakupBrutto";    
    protected static final String DWSTAN_WARTSPNET_COLUMN_NAME = "stanSprzedNetto";
    protected static final String DWSTAN_WARTSPBRT_COLUMN_NAME = "stanSprzedBrutto";
    protected static final String DWSTAN_WARTSPPORABNET_COLUMN_NAME = "stanSprzedPoRabNetto";
    protected static final String DWSTAN_WARTSPPORABBRT_COLUMN_NAME = "stanSprzedPoRabBrutto";
    
    /**
     * sql zwracający pozycje aktywnych dokumentów sklepu
     * z danego dnia, od danego numeru kolejnego w dniu
     * (bez typów WD_PAR i PLAN_PROD_BLOKADA)
     */
    protected static final String SQL_POZ_DOK_STATE_FOR_DAY = 
	      "  SELECT D.Data, ST.TowId, PD.*, D.KolejnyWDniu, D.PoziomCen, D.DataDod, D.TypDok,\r\n"    	  
    	+"    D.Opcja1, D.Opcja2, D.Opcja3, D.Opcja4, D.Param1, D.Param2, D.CenyZakBrutto, D.CenySpBrutto\r\n"
		+"  FROM \r\n"
		+"\t SklepPozDok PD \r\n"
	 	+"\t inner join SklepDok D on (PD.SklepDokId = D.SklepDokId AND PD.SklepId = D.SklepId \r\n"
		+"\t\t \tAND D.Data = '?1' \r\n"	
		+"\t\t\tAND D.KolejnyWDniu >= ?3"
		+"\t\t    AND D.SklepId = ?2 \r\n"
		+"\t\t\tAND D.TypDok not in (" + TPCMUtils.TTypDokEnum.WD_PAR.getValue() + ", " + TPCMUtils.TTypDokEnum.PLAN_PROD_BLOKADA.getValue() + ") \r\n"
		+"\t\t    AND D.Aktywny <> 0 )\r\n"		
		+"    inner join SklepTowar ST on ( \r\n"
		+" \t\tPD.SklepId = ST.SklepId and PD.SklepTowId = ST.SklepTowId and ST.TowId is not null)\r\n"	
		+"  WHERE PD.TypPoz <> 0";

    /**
     * Same shape as the per-day query, but it takes documents dated strictly after day ?1, with no
     * KolejnyWDniu bound.
     */
    protected static final String SQL_POZ_DOK_STATE_FOR_FUTURE = 
	      "  SELECT D.Data, ST.TowId, PD.*, D.KolejnyWDniu, D.PoziomCen, D.DataDod, D.TypDok,\r\n"    	  
		  +"    D.Opcja1, D.Opcja2, D.Opcja3, D.Opcja4, D.Param1, D.Param2, D.CenyZakBrutto, D.CenySpBrutto\r\n"
		  +"  FROM \r\n"
		  +"\t SklepPozDok PD \r\n"
		  +"\t inner join SklepDok D on (PD.SklepDokId = D.SklepDokId AND PD.SklepId = D.SklepId \r\n"
		  +"\t\t \tAND D.Data > '?1' \r\n"	
		  +"\t\t    AND D.SklepId = ?2 \r\n"
		  +"\t\t\tAND D.TypDok not in (" + TPCMUtils.TTypDokEnum.WD_PAR.getValue() + ", " + TPCMUtils.TTypDokEnum.PLAN_PROD_BLOKADA.getValue() + ") \r\n"
		  +"\t\t    AND D.Aktywny <> 0 )\r\n"		
		  +"    inner join SklepTowar ST on ( \r\n"
		  +" \t\tPD.SklepId = ST.SklepId and PD.SklepTowId = ST.SklepTowId and ST.TowId is not null)\r\n"	
		  +"  WHERE PD.TypPoz <> 0";

    
    /**
     * Pobiera pozycje aktywnych dok z magazynu
     * z danego dnia, od danego numeru kolejnego w dniu
     */
    protected static final String SQL_POZ_DOK_STATE_FOR_DAY_PCM = 
	      "  SELECT D.Data, DW.MagId, PD.*, D.KolejnyWDniu, D.PoziomCen, D.DataDod, D.TypDok,\r\n"    	  
    	+"    D.Opcja1, D.Opcja2, D.Opcja3, D.Opcja4, D.Param1, D.Param2, D.CenyZakBrutto, D.CenySpBrutto\r\n"
		+"  FROM \r\n"
		+"\t PozDok PD \r\n"
	 	+"\t inner join Dok D on (PD.DokId = D.DokId \r\n"
		+"\t\t \tAND D.Data = '?1' \r\n"	
		+"\t\t\tAND D.KolejnyWDniu >= ?3"
		+"\t\t\tAND D.TypDok not in (" + TPCMUtils.TTypDokEnum.WD_PAR.getValue() + ", " + TPCMUtils.TTypDokEnum.PLAN_PROD_BLOKADA.getValue() + ") \r\n"
		+"\t\t    AND D.Aktywny <> 0 )\r\n"		
		+"    inner join DWMagazynView DW on (D.MagId = DW.MagId and DW.MagId = ?2 ) \r\n"	
		+"  WHERE PD.TypPoz <> 0";

    /**
     * Warehouse counterpart of the future query; ?2 is the MagId matched in DWMagazynView.
     */
    protected static final String SQL_POZ_DOK_STATE_FOR_FUTURE_PCM = 
	      "  SELECT D.Data, DW.MagId, PD.*, D.KolejnyWDniu, D.PoziomCen, D.DataDod, D.TypDok,\r\n"    	  
    	+"    D.Opcja1, D.Opcja2, D.Opcja3, D.Opcja4, D.Param1, D.Param2, D.CenyZakBrutto, D.CenySpBrutto\r\n"
		+"  FROM \r\n"
		+"\t PozDok PD \r\n"
	 	+"\t inner join Dok D on (PD.DokId = D.DokId \r\n"
		+"\t\t \tAND D.Data > '?1' \r\n"	
		+"\t\t\tAND D.TypDok not in (" + TPCMUtils.TTypDokEnum.WD_PAR.getValue() + ", " + TPCMUtils.TTypDokEnum.PLAN_PROD_BLOKADA.getValue() + ") \r\n"
		+"\t\t    AND D.Aktywny <> 0 )\r\n"		
		+"    inner join DWMagazynView DW on (D.MagId = DW.MagId and DW.MagId = ?2 ) \r\n"	
		+"  WHERE PD.TypPoz <> 0";


    /**
     * Parameters follow the column list: ?1 is towId, ?2 to ?8 are the seven state values.
     */
    protected static final String SQL_INSERT_STAN_TMP_TABLE = 
    	"  INSERT INTO stanTable (towId, stanIlosc, stanZakupNetto, stanZakupBrutto, stanSprzedNetto, stanSprzedBrutto, stanSprzedPoRabNetto, stanSprzedPoRabBrutto) \r\n" + 
		"    VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8) " ; 

    /**
     * It uses the same numbering as the insert, with ?1 as the key in WHERE and ?2 to ?8 as the
     * values. An update that finds no towId changes no rows and does not add one.
     */
    protected static final String SQL_UPDATE_STAN_TMP_TABLE = 
        "  UPDATE stanTable SET stanIlosc = ?2, stanZakupNetto = ?3, stanZakupBrutto = ?4, \r\n" + 
		"    stanSprzedNetto = ?5, stanSprzedBrutto = ?6, stanSprzedPoRabNetto = ?7, stanSprzedPoRabBrutto = ?8 \r\n" +
		"  WHERE towId = ?1 ";	

    protected static final String SQL_DELETE_STAN_TMP_TABLE = 
		    "  DELETE FROM stanTable WHERE towId = ?1";

	
	/**
	 * Copies every temp-table row into DWStan, stamping each with DataId ?1 and SklepId ?2. zmiana
	 * gets the value of the database's getDate() call. Rows already in DWStan for that day are not
	 * removed here.
	 */
	protected static final String SQL_LOAD_TMP_INTO_FACT_TABLE =
		"  INSERT INTO DWStan (towId, dataId, sklepId, stanIlosc, stanZakupNetto, stanZakupBrutto, stanSprzedNetto, stanSprzedBrutto, stanSprzedPoRabNetto, stanSprzedPoRabBrutto, zmiana) \r\n" + 
		"    select towId, ?1, ?2, stanIlosc, stanZakupNetto, stanZakupBrutto, stanSprzedNetto, stanSprzedBrutto, stanSprzedPoRabNetto, stanSprzedPoRabBrutto, getDate() from stanTable \r\n";
   
	/**
	 * When the insert hits an existing key, the row's OstatniImport is refreshed and isDirty is
	 * reset to 0. Otherwise a new row is created with isDirty 0.
	 */
	protected static final String SQL_U_LOADER_SATUS = 
		"INSERT INTO DWLoaders(LoaderId, SklepId, OstatniImport, isDirty) values(?1,?2,GETDATE(),0)" +
		" on duplicate key update OstatniImport = GETDATE() , isDirty = 0;";
	
	/**
	 * Same upsert, but it leaves the loader marked with isDirty 1.
	 */
	protected static final String SQL_U_LOADER_SET_IS_DIRTY_SATUS = 
		"INSERT INTO DWLoaders(LoaderId, SklepId, OstatniImport, isDirty) values(?1,?2,GETDATE(),1)" + 
		" on duplicate key update OstatniImport = GETDATE() , isDirty = 1;";
	
    /**
     * String.replace rewrites every occurrence of stanTable. For item id 7 the statement targets
     * stanTable7, matching the table made from getCreateTempTablesSQL. That table must exist
     * before the insert, update, delete, load or drop statements run.
     */
    protected String getInsertStanTmp(){
    	return SQL_INSERT_STAN_TMP_TABLE.replace("stanTable", "stanTable" + this.ItemToLoadData.getId());    	
    }

    protected String getUpdateStanTmp(){
    	return SQL_UPDATE_STAN_TMP_TABLE.replace("stanTable", "stanTable" + this.ItemToLoadData.getId());
    }
    
    protected String getDeleteStanTmp(){
		return SQL_DELETE_STAN_TMP_TABLE.replace("stanTable", "stanTable" + this.ItemToLoadData.getId());
    }
    
    protected String getDropTempTablesSQL(){
    	return SQL_DROP_TEMP_TABLE.replace("stanTable", "stanTable" + this.ItemToLoadData.getId());
    }

    protected String getCreateTempTablesSQL(){
    	return  SQL_CREATE_INIT_STAN_TABLE.replace("stanTable", "stanTable" + this.ItemToLoadData.getId());
    }
    
    /**
     * The fact-date and DWStan getters do not depend on isCentrala, because DWStan is always keyed
     * by SklepId.
     */
    protected String getLastFactDateForSklepSQL(){
    	return SQL_LAST_FACT_DATE;
    }

    protected String getFirstFactDateForSklepSQL(){
    	return SQL_FIRST_FACT_DATE;
    }

    protected String getSqlDropDWStanForSklep(){
    	return SQL_DWSTAN_DROP;
    }
    
    protected String getStateFromDWStateForDaySQL(){
    	return SQL_SKLEP_DSSTATE_STATE_FOR_DAY;    	
    }
    
    /**
     * isCentrala true selects the SklepDok queries keyed by SklepId. False selects the Dok queries
     * limited to a MagId found in DWMagazynView.
     */
    protected String getLastBODateSQL(){
    	if (isCentrala)
    		return SQL_Q_LAST_BO_DATE;
    	else
    		return SQL_Q_LAST_BO_DATE_PCM;
    }
    
    protected String getLastKolWDniuBOSQL(){
    	if (isCentrala)
    		return SQL_Q_LAST_BO_KOLEJNY_W_DNIU;
    	else
    		return SQL_Q_LAST_BO_KOLEJNY_W_DNIU_PCM;
    }
    
    protected String getOldestDocDateSQL(){
    	if (isCentrala)
    		return SQL_Q_MIN_CHANGED_DOC_DATE;
    	else
    		return SQL_Q_MIN_CHANGED_DOC_DATE_PCM;    	
    }
    
    protected String getFirstDocDateSQL(){
    	if (isCentrala)
    		return SQL_Q_FIRST_DOC_DATE;
    	else
    		return SQL_Q_FIRST_DOC_DATE_PCM;
    }

    /**
     * The chosen query's column aliases are the ISTW_* names declared above.
     */
    protected String getStateFromISTWSQL(){
    	if (isCentrala)
    		return SQL_SKLEP_ISTW_STATE;
    	else
    		return SQL_SKLEP_ISTW_STATE_PCM;
    }

    /**
     * Runs immediately through the engine's JPA database, binding loaderId to ?1 and the item id
     * to ?2.
     */
    protected void updateLoaderStatus(){
    	engine.getJPADatabase().executeNativeQuery(SQL_U_LOADER_SATUS, new Object[]{this.loaderId, this.ItemToLoadData.getId() });    	
    }
    
    protected void updateLoaderSetIsDirtyStatus(){
    	engine.getJPADatabase().executeNativeQuery(SQL_U_LOADER_SET_IS_DIRTY_SATUS, new Object[]{this.loaderId, this.ItemToLoadData.getId() });    	    	
    }
    
    /**
     * Uses the same renaming as the other temp-table getters, so the copy reads the table filled
     * for this item.
     */
    protected String getLoadTmpStanIntoFact(){
    	return SQL_LOAD_TMP_INTO_FACT_TABLE.replace("stanTable", "stanTable" + this.ItemToLoadData.getId());
    }

    /**
     * The parent's getters return its own statements, which compare D.Data with '?1' given as
     * dd/MM/yyyy (DateUtil.dateInJDBCFormat); MariaDB reads that text only through STR_TO_DATE,
     * and D.Data carries the time, so the day is compared.
     */
    @Override
    protected String getDocForDaySQL() {
    	// The replacement keeps the quoted ?1 inside STR_TO_DATE, so whatever value lands there is
    	// read as day/month/year. The search text must match the parent's SQL exactly, spacing
    	// included; otherwise replace changes nothing and the statement is returned as it was.
    	return super.getDocForDaySQL().replace("D.Data = '?1'", "DATE(D.Data) = STR_TO_DATE('?1', '%d/%m/%Y')");
    }

    @Override
    protected String getDocForFutureSQL() {
    	// Because DATE() strips the time, a later document on the same day as ?1 is not counted as
    	// future; only documents on the following days are.
    	return super.getDocForFutureSQL().replace("D.Data > '?1'", "DATE(D.Data) > STR_TO_DATE('?1', '%d/%m/%Y')");
    }
	
}
