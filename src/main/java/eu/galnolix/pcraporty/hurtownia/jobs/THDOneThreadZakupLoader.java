/*
 * Builds purchase-side facts in the DWSprzedazZakup table for one store or warehouse, the one
 * given as ItemToLoadData, on top of the shared sales/purchase loader base class. The overridden
 * hooks give the base class several things: ordered document-position queries for three phases,
 * the per-row work of adding values to the current fact in addPozDokToCurrentFact, and the SQL to
 * create, fill, merge, truncate and drop a staging temp table named after the item id. Position
 * and batch queries exist in a central form over the Sklep* tables and a local form, and
 * isCentrala chooses between them. Each accepted position adds purchase values and values at sale
 * price. A position fed from batches of several suppliers is split per batch, so each supplier
 * gets its own fact.
 */
package eu.galnolix.pcraporty.hurtownia.jobs;

import eu.galnolix.jobscheduler.TSystemJobThread;
import eu.galnolix.jpadb.JDBCEngine;
import eu.galnolix.jpadb.JDBCEngine.IJDBCRowProcessor;
import eu.galnolix.pcmdb.model.IMagazyn;
import eu.galnolix.pcmwin.TPCMPozDok;
import eu.galnolix.pcmwin.TPCMUtils;
import eu.galnolix.pcmwin.TPCMUtils.TNettoIPodatek;
import eu.galnolix.pcmwin.TPCMUtils.TPoziomCen;
import eu.galnolix.pcmwin.TPCMUtils.TTypDokEnum;
import eu.galnolix.pcmwin.TPCMUtils.TTypPozEnum;
import eu.galnolix.pcmwin.TPCMUtils.TUwzglednianie;
import eu.galnolix.pcmwin.TPCMUtils.TWKtorejCenie;
import eu.galnolix.pcraporty.hurtownia.data.entity.TDWDefWartEnums.TDWWartTyp;
import eu.galnolix.pcraporty.hurtownia.data.entity.TDWDefWartEnums.TDWWartWCenie;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static eu.galnolix.pcmwin.TPCMUtils.getWKtorejCenieDlaZak;

public class THDOneThreadZakupLoader extends THDOneThreadSprzedazZakupLoader
{
  private static final String CRLF = "\r\n";
  //Zakup tyle ile sprzedaz poza tym uzywamy tabeli DWSprzedazZakup
  protected static final String SQL_Q_LAST_FACT_DATE 	= "SELECT MAX(dataId) from DWSprzedazZakup where sklepId = ?1 "
																	+ "AND typDokId IN (?2) AND ISNULL(Zakup,1)=1 AND aktywny = 1";
	 /**
	  * Same as the last-fact-date query, but it only counts days before today. getdate() is
	  * formatted with style 112 as yyyymmdd and turned into a number, so any dataId equal to or
	  * above today's value is ignored.
	  */
	 protected static final String SQL_Q_LAST_FACT_DATE_FUTURE = "SELECT MAX(dataId) from DWSprzedazZakup where sklepId = ?1 "
	 		+ "AND typDokId IN (?2) AND ISNULL(Zakup,1)=1 AND aktywny = 1 and dataId < CONVERT(NUMERIC(9,0),CONVERT(VARCHAR(8),getdate(),112))";
	 /**
	  * Deletion here is soft. Matching rows get aktywny = 0 and a fresh zmiana timestamp instead
	  * of being removed. Only active rows of store ?1 from dataId ?2 onward with Zakup null or 1
	  * are touched. The merge update later sets aktywny back to 1 on any row it matches.
	  */
	 protected static final String SQL_DELETE_FACTS_FROM_DATE = "UPDATE DWSprzedazZakup set aktywny = 0, zmiana = getdate() where sklepId = ?1 and dataid >= ?2 "
	 		+ "AND ISNULL(Zakup,1)=1 and aktywny = 1";
  /**
   * Staging table for one load. Every getter rewrites the name #tmpZakup with the item id
   * appended, so each item uses its own temp table. The clustered primary key on DataID, DostID,
   * TowID, KontrID and TypDokID means two staged facts with the same five keys cannot coexist;
   * inserting the second fails.
   */
  protected static final String SQL_CREATE_TEMP_TABLE =
      "	create table #tmpZakup(" + CRLF
    + "DataID numeric(9, 0) NOT NULL,"   + CRLF
    + "DostID numeric(9, 0) NOT NULL,"   + CRLF
    + "TowID 	numeric(9, 0) NOT NULL,"   + CRLF
    + "KontrID numeric(9, 0) NOT NULL,"  + CRLF
    + "TypDokID numeric(9, 0) NOT NULL," + CRLF
    + "zakupNetto decimal(15, 4) default 0.0 NULL," + CRLF
    + "zakupBrutto decimal(15, 4) default 0.0 NULL," + CRLF
    + "zakupIlosc decimal(15, 4) default 0.0 NULL," 
    + "zakupWCenSprzedNetto DECIMAL(15,4) DEFAULT 0.0 NULL," 
    + "zakupWCenSprzedBrutto DECIMAL(15,4) DEFAULT 0.0 NULL,"
    + CRLF
    + "AsId numeric(9,0) null," + CRLF
    + " PRIMARY KEY CLUSTERED (" + CRLF
    + "	DataID ASC," + CRLF
    + "	DostID ASC," + CRLF
    + "	TowID ASC," + CRLF
    + "	KontrID ASC," + CRLF
    + "	TypDokID ASC" + ")" + ")"
      ;
  /**
   * Central position query. ?1 is the start date and sits inside quotes in the text, ?2 is a
   * comma-separated type list for IN, and ?3 is the store id. IleDostawcow counts the distinct
   * suppliers of the consumed batches (Znaczenie = 0, PM.Status <> 0), counting a missing
   * contractor as 0. DostId takes one of them via top 1 with no ORDER BY, so it names a single
   * definite supplier only when that count is 1.
   */
  protected static final String SQL_Q_POZDOK ="SELECT ST.TowId, \r\n" + 
  		"	D.SklepDokId as DokId, \r\n" + 
  		"	PD.*, \r\n" + 
  		"	D.KolejnyWDniu, \r\n" + 
  		"	D.Data, \r\n" + 
  		"	D.TypDok, \r\n" + 
  		"	D.Opcja1, \r\n" + 
  		"	D.Opcja2,\r\n" + 
  		"	D.Opcja3, \r\n" + 
  		"	D.Opcja4, \r\n" + 
  		"	D.Param1, \r\n" + 
  		"	D.Param2, \r\n" + 
  		"	D.CenyZakBrutto, \r\n" + 
  		"	D.CenySpBrutto,\r\n" + 
  		"	T.AsId,\r\n" + 
  		"   case WHEN SK.KontrId IS NULL THEN 0 ELSE SK.KontrId END as KontrId    ," + 
  		"(select count(distinct(ISNULL(SKO.KontrId,0))) from SklepRozPrtMag RPM, SklepPrtMag PM, SklepKontr SKO " + 
  		" where RPM.SklepId = PD.SklepId and RPM.SklepDokId = PD.SklepDokId and RPM.Kolejnosc = PD.Kolejnosc " + 
  		"   and RPM.SklepTowId = PM.SklepTowId and RPM.SklepId = PM.SklepId and RPM.PMId = PM.PMId and RPM.Znaczenie = 0 and PM.Status <> 0 and SKO.SklepId = D.SklepId and SKO.SklepKontrId = PM.SklepKontrId) as IleDostawcow   " + 
  		" ,(select top 1 (ISNULL(SKO.kontrId,0)) from SklepRozPrtMag RPM, SklepPrtMag PM, SklepKontr SKO" + 
  		" where RPM.SklepId = PD.SklepId and RPM.SklepDokId = PD.SklepDokId and RPM.Kolejnosc = PD.Kolejnosc " + 
  		"   and RPM.SklepTowId = PM.SklepTowId and RPM.SklepId = PM.SklepId and RPM.PMId = PM.PMId and RPM.Znaczenie = 0 and PM.Status <> 0 and SKO.SklepId = D.SklepId and SKO.SklepKontrId = PM.SklepKontrId) as DostId" + 
  		" from \r\n" + 
  		"	SklepPozDok PD\r\n" + 
  		"	join SklepDok D on (PD.SklepId = D.SklepId and PD.SklepDokId = D.SklepDokId \r\n" + 
  		"		and D.Data >= \'?1\' \r\n" + 
  		"       and D.SklepId = ?3"
  		+ "		and D.Aktywny <> 0 \r\n" + 
  		"		and D.TypDok in(?2)) \r\n" + 
  		" 	join SklepTowar ST on (PD.SklepId = ST.SklepId and PD.SklepTowId = ST.SklepTowId and st.towid is not null) \r\n" + 
  		"	join Towar T on (T.TowId = ST.TowId) \r\n" + 
  		" 	LEFT outer join SklepKontr SK on (D.SklepId = SK.SklepId and D.SklepKontrId = SK.SklepKontrId) \r\n" ;
  /**
   * Same as SQL_Q_POZDOK plus a WHERE that keeps only two kinds of position. The first kind has an
   * item or document contractor listed in the change tables with status OLD_DATA_DEACTIVATED. The
   * second kind has a document with no matching SklepKontr row, which makes SK.KontrId null after
   * the left join.
   */
  protected static final String SQL_Q_POZDOK_PHASE_THREE ="SELECT ST.TowId, \r\n" + 
  		"	D.SklepDokId as DokId, \r\n" + 
  		"	PD.*, \r\n" + 
  		"	D.KolejnyWDniu, \r\n" + 
  		"	D.Data, \r\n" + 
  		"	D.TypDok, \r\n" + 
  		"	D.Opcja1, \r\n" + 
  		"	D.Opcja2,\r\n" + 
  		"	D.Opcja3, \r\n" + 
  		"	D.Opcja4, \r\n" + 
  		"	D.Param1, \r\n" + 
  		"	D.Param2, \r\n" + 
  		"	D.CenyZakBrutto, \r\n" + 
  		"	D.CenySpBrutto,\r\n" + 
  		"	T.AsId,\r\n" + 
  		"   case WHEN SK.KontrId IS NULL THEN 0 ELSE SK.KontrId END as KontrId    ," + 
  		"(select count(distinct(ISNULL(SKO.KontrId,0))) from SklepRozPrtMag RPM, SklepPrtMag PM, SklepKontr SKO " + 
  		" where RPM.SklepId = PD.SklepId and RPM.SklepDokId = PD.SklepDokId and RPM.Kolejnosc = PD.Kolejnosc " + 
  		"   and RPM.SklepTowId = PM.SklepTowId and RPM.SklepId = PM.SklepId and RPM.PMId = PM.PMId and RPM.Znaczenie = 0 and PM.Status <> 0 and SKO.SklepId = D.SklepId and SKO.SklepKontrId = PM.SklepKontrId) as IleDostawcow   " + 
  		" ,(select top 1 (ISNULL(SKO.kontrId,0)) from SklepRozPrtMag RPM, SklepPrtMag PM, SklepKontr SKO" + 
  		" where RPM.SklepId = PD.SklepId and RPM.SklepDokId = PD.SklepDokId and RPM.Kolejnosc = PD.Kolejnosc " + 
  		"   and RPM.SklepTowId = PM.SklepTowId and RPM.SklepId = PM.SklepId and RPM.PMId = PM.PMId and RPM.Znaczenie = 0 and PM.Status <> 0 and SKO.SklepId = D.SklepId and SKO.SklepKontrId = PM.SklepKontrId) as DostId" + 
  		" from \r\n" + 
  		"	SklepPozDok PD\r\n" + 
  		"	join SklepDok D on (PD.SklepId = D.SklepId and PD.SklepDokId = D.SklepDokId \r\n" + 
  		"		and D.Data >= \'?1\' \r\n" + 
  		"       and D.SklepId = ?3"
  		+ "		and D.Aktywny <> 0 \r\n" + 
  		"		and D.TypDok in(?2)) \r\n" + 
  		" 	join SklepTowar ST on (PD.SklepId = ST.SklepId and PD.SklepTowId = ST.SklepTowId and st.towid is not null) \r\n" + 
  		"	join Towar T on (T.TowId = ST.TowId) \r\n" + 
  		" 	LEFT outer join SklepKontr SK on (D.SklepId = SK.SklepId and D.SklepKontrId = SK.SklepKontrId) \r\n" +
  		 "  WHERE (T.TowId in (select TowId from DWZmianaPowTowar where SklepId = PD.SklepId and StatusDW = " +
  	     TStatusTowKontrLink.OLD_DATA_DEACTIVATED.getValue() + " ) \r\n" + 
  	     " or SK.KontrId in (select KontrId from DWZmianaPowKontr where SklepId = SK.SklepId and Status = " + 
  		 TStatusTowKontrLink.OLD_DATA_DEACTIVATED.getValue() + ")" +
  		 " or SK.KontrId is NULL)";
  /**
   * Local position query over Dok, PozDok, RozPrtMag, PrtMag and DokKontr. The store filter ?3
   * goes through DWMagazynView, and DW.MagId is returned under the column name SklepId.
   * IleDostawcow and DostId are derived from the batch tables in the same way as in the central
   * query.
   */
  protected static final String SQL_Q_POZDOK_PCM ="SELECT \r\n" + 
  		"   st.TowId as TowId," + 
  		"    D.DokId as DokId, " + 
  		"	DW.MagId as SklepId, \r\n" + 
  		"	PD.*, \r\n" + 
  		"	D.KolejnyWDniu, \r\n" + 
  		"	D.Data as Data, \r\n" + 
  		"	D.TypDok, \r\n" + 
  		"	D.Opcja1, \r\n" + 
  		"	D.Opcja2,\r\n" + 
  		"	D.Opcja3, \r\n" + 
  		"	D.Opcja4, \r\n" + 
  		"	D.Param1, \r\n" + 
  		"	D.Param2, \r\n" + 
  		"	D.CenyZakBrutto, \r\n" + 
  		"	D.CenySpBrutto,\r\n" + 
  		"	st.AsId,\r\n" + 
  		"   case WHEN SK.KontrId IS NULL THEN 0 ELSE SK.KontrId END as KontrId, \r\n" + 
  		"    (select count(distinct(ISNULL(SKO.KontrId,0))) from RozPrtMag RPM, PrtMag PM, DokKontr SKO" + 
  		" where RPM.DokId = PD.DokId and RPM.Kolejnosc = PD.Kolejnosc " + 
  		"   and RPM.TowId = PM.TowId and RPM.PMId = PM.PMId and RPM.Znaczenie = 0 and PM.Status <> 0 and SKO.DokId = D.DokId and SKO.KontrId = PM.KontrId) as IleDostawcow,"
  		+ "   (select top 1 (ISNULL(SKO.kontrId,0)) from RozPrtMag RPM, PrtMag PM, DokKontr SKO" + 
  		" where RPM.DokId = PD.DokId and RPM.Kolejnosc = PD.Kolejnosc " + 
  		"   and RPM.TowId = PM.TowId and RPM.PMId = PM.PMId and RPM.Znaczenie = 0 and PM.Status <> 0 and SKO.DokId = D.DokId and SKO.KontrId = PM.KontrId) as DostId" + 
  		" 	FROM \r\n" + 
  		"	PozDok PD\r\n" + 
  		"	join Dok D on (PD.DokId = D.DokId \r\n" + 
  		"		and D.Data >= \'?1\' \r\n" + 
  		"		and D.Aktywny <> 0 \r\n" + 
  		"		and D.TypDok in(?2)) \r\n" + 
  		" 	join Towar st on (st.TowId = PD.TowId) \r\n" + 
  		"   join DWMagazynView DW on (D.MagId = DW.MagId and DW.MagId = ?3) \r\n" + 
  		" 	LEFT OUTER JOIN DokKontr SK on (D.DokId = SK.DokId) \r\n" ;
  /**
   * Appended to every position query. Rows arrive sorted by calendar day (the cast drops the
   * time), then document type, contractor and item, so rows sharing these keys come one after
   * another.
   */
  protected static final String SQL_ORDERBY_WITH_TYP_DOK = "   order by cast(d.Data as Date), d.TypDok, sk.KontrId, st.TowId";
  /**
   * Lists the batches behind one central position: ?1 is the store, ?2 the document id and ?3 the
   * position's Kolejnosc. Each row gives the batch quantity, purchase price, VAT rate and
   * supplier, with 0 when the batch has no contractor row.
   */
  protected static final String SQL_Q_PARTIE_POZYCJI 	="select RPM.IloscPrt, PM.CenaZak, PM.Stawka, ISNULL(SKO.KontrId,0) as DostId \r\n" + 
        " from SklepRozPrtMag RPM, SklepPrtMag PM left outer join SklepKontr SKO on (SKO.SklepId = PM.SklepId and SKO.SklepKontrId = PM.SklepKontrId) \r\n" + 
        "  where" + 
        " 	RPM.SklepId = ?1 and RPM.SklepDokId = ?2 and RPM.Kolejnosc = ?3" + 
        " 	and RPM.SklepTowId = PM.SklepTowId and RPM.SklepId = PM.SklepId" + 
        " 	and RPM.PMId = PM.PMId and RPM.Znaczenie = 0 and PM.Status <> 0 ";
  /**
   * Local batch query. It contains no ?1, so the store id that getPreparedBatchPositionSQL passes
   * first is never used, and the supplier comes from PrtMag.KontrId directly.
   */
  protected static final String SQL_Q_PARTIE_POZYCJI_PCM 	="select RPM.IloscPrt, PM.CenaZak, PM.Stawka, ISNULL(PM.KontrId,0) as DostId \r\n" + 
      " from RozPrtMag RPM, PrtMag PM \r\n" + 
      "  where" + 
      " 	RPM.DokId = ?2 and RPM.Kolejnosc = ?3" + 
      " 	and RPM.TowId = PM.TowId" + 
      " 	and RPM.PMId = PM.PMId and RPM.Znaczenie = 0 and PM.Status <> 0 ";

  /**
   * Eleven placeholders, filled in the order built by getPreparedInsertFactArgs. DostId is the
   * fifth value, after TypDokId, even though the table declares it second.
   */
  protected static final String SQL_INSERT_FACT_INTO_TMP =
      "   insert into #tmpZakup(DataId, TowId, KontrId, TypDokId, DostId,"  + CRLF
    + "         zakupNetto,zakupBrutto,zakupIlosc,zakupWCenSprzedNetto,zakupWCenSprzedBrutto,"  + CRLF
    + "         asid)"  + CRLF
    + "   values(?1,?2,?3,?4,?5,"  + CRLF
    + "          ?6,?7,?8, ?9, ?10, ?11) "+
    CRLF;
  /**
   * Runs ahead of SQL_INSERT_INTO_FACT_FROM_TEMP in the same text, so it only matches fact rows
   * that existed before this merge. It matches on the five key columns plus store ?1, whatever the
   * row's aktywny flag. It overwrites the purchase and sale-price values, sets Zakup = 1 and
   * reactivates the row.
   */
  protected static final String SQL_UPDATE_FACT_FROM_TEMP ="update DWSprzedazZakup" + CRLF
      +"		set " + CRLF
      + " zakupNetto = t.zakupNetto, " + " zakupBrutto = t.zakupBrutto, zakupIlosc = t.zakupIlosc, asid = t.asid,  Zmiana = getdate(), Zakup = 1,"
      + " zakupWCenSprzedNetto = t.zakupWCenSprzedNetto, zakupWCenSprzedBrutto = t.zakupWCenSprzedBrutto, aktywny = 1 " + CRLF
      + "		from" + CRLF
      + "			#tmpZakup t, DWSprzedazZakup z" + CRLF
      + "		where " + CRLF
      + "			z.TowID = t.TowId" + CRLF
      + "			and z.sklepId = ?1" + CRLF
      + "			and z.DataId = t.DataId" + CRLF
      + "			and z.KontrId = t.KontrId" + CRLF
      + "			and z.TypDokId = t.TypDokId" + CRLF
      + "			and z.DostId = t.DostId" + CRLF;
  /**
   * Adds staged rows that have no fact row with the same store and five keys, active or not. Rows
   * the preceding update matched are therefore not inserted a second time.
   */
  protected static final String SQL_INSERT_INTO_FACT_FROM_TEMP ="   insert into DWSprzedazZakup (DataId, SklepId, TowId, KontrId, TypDokId, DostId,"  + CRLF
      + "         zakupNetto,zakupBrutto,zakupIlosc,  "
      +" 	  zakupWCenSprzedNetto,zakupWCenSprzedBrutto,"  + CRLF
      + "         asid,zmiana,Zakup,aktywny)"  + CRLF
      + "	 SELECT DataId, ?1 ,TowId,KontrId,TypDokId, DostId,"  + CRLF
      + "  zakupNetto,zakupBrutto,zakupIlosc,zakupWCenSprzedNetto,zakupWCenSprzedBrutto,"  + CRLF
      + "	asid, getdate(),1,1 " + CRLF
      + "		from #tmpZakup t" + CRLF
      + "		where not exists (" +" select 1 from DWSprzedazZakup s " 
      + "    where s.TowID = t.TowId " + CRLF
      + "		and s.sklepId = ?1" + CRLF
      + "		and s.DataId = t.DataId" + CRLF
      + "		and s.KontrId = t.KontrId "
      + "		and s.DostId = t.DostId " 
      + "     and s.typDokId = t.typDokId" 
      + " )" + CRLF;
  /**
   * Renamed with the item id like every other temp-table statement.
   */
  protected static final String SQL_DROP_TEMP_TABLES = " drop table #tmpZakup"; 

  /**
   * Holds the position row currently being processed, so that the batch callback can pass it to
   * findOrCreateCurrentFact. Each call of addPozDokToCurrentFact overwrites it.
   */
  ResultSet currentRow;
  
  /**
   * ItemToLoadData supplies the id used as the store filter ?3, as the first batch-query argument
   * and as the temp-table suffix.
   */
  public THDOneThreadZakupLoader(TSystemJobThread job, IMagazyn ItemToLoadData)
  {
    super(job, ItemToLoadData, LOADER_ID_SPRZEDAZ_ZAKUP);
  }

  /**
   * Sixteen document types joined by commas for the IN (?2) filter of the phase-one and
   * phase-three queries.
   */
  @Override
  protected String getDokTypesFullListAsSQLParam()
  {
    return TObjectUtil.getElementsSeparatedByComa(Arrays.asList(
    new Short[] {TTypDokEnum.PZ.getValue(),
           TTypDokEnum.ZW_DOST.getValue(),
       		   TTypDokEnum.MP.getValue(),
       		   TTypDokEnum.ROZB_DOST.getValue(),
       		   TTypDokEnum.PW.getValue(),
             TTypDokEnum.WYMIANA_TOWARU.getValue(),
             TTypDokEnum.REMANENT.getValue(),
             TTypDokEnum.MMP.getValue(),
             TTypDokEnum.ROZLICZENIE_PRASY.getValue(),
             TTypDokEnum.DOSTAWA_PRASY.getValue(),
             TTypDokEnum.DOSTAWA_PALIWA.getValue(),
             TTypDokEnum.OBR_OPAK.getValue(),
             TTypDokEnum.RECEPTURA.getValue(),
             TTypDokEnum.PRZESUNIECIE.getValue(),
             TTypDokEnum.PRZESUNIECIE_GRATISY.getValue(),
             TTypDokEnum.ZMIANA_STAWKI_VAT.getValue()
             }));
  }
  
  /**
   * The same sixteen types as getDokTypesFullListAsSQLParam, returned as a list instead of SQL
   * text.
   */
  @Override
  protected List<Short> getDokTypesPhaseTwoList()
  {
    return Arrays.asList(
	      new Short[] {TTypDokEnum.PZ.getValue(),
	      		  TTypDokEnum.ZW_DOST.getValue(),
	      		           TTypDokEnum.MP.getValue(),
	             		   TTypDokEnum.ROZB_DOST.getValue(),
	             		   TTypDokEnum.PW.getValue(),
	    		           TTypDokEnum.WYMIANA_TOWARU.getValue(),
	    		           TTypDokEnum.REMANENT.getValue(),
	                TTypDokEnum.MMP.getValue(),
	                TTypDokEnum.ROZLICZENIE_PRASY.getValue(),
	                TTypDokEnum.DOSTAWA_PRASY.getValue(),
	                TTypDokEnum.DOSTAWA_PALIWA.getValue(),
	                TTypDokEnum.OBR_OPAK.getValue(),
	                TTypDokEnum.RECEPTURA.getValue(),
	                TTypDokEnum.PRZESUNIECIE.getValue(),
	                TTypDokEnum.PRZESUNIECIE_GRATISY.getValue(),
	                TTypDokEnum.ZMIANA_STAWKI_VAT.getValue()
  	}) ;
  }
  
  /**
   * Joins the parts with " , " and cuts the trailing three characters, e.g. ["5","7"] gives "5 , 7
   * , " and then "5 , 7". The list must not be empty: with no parts the end index becomes -3 and
   * substring throws StringIndexOutOfBoundsException.
   */
  protected String getTowIdsAsSQLParam(List<String> part)
  {
    StringBuilder sb = new StringBuilder();
    for (String s: part)
    {
      sb.append(s);
      sb.append(" , ");
    }
    return sb.toString().substring(0, sb.length() - 3);
  }
	
  /**
   * Turns one position row into fact values. Positions treated as POMIJAC add nothing. If the
   * position has more than one supplier it is valued per batch; otherwise it is valued once from
   * the position row itself.
   */
  @Override
  protected void addPozDokToCurrentFact(ResultSet row) throws Exception
  {
	  try
	  {
	    this.currentRow = row;
		  TPCMPozDok position = new TPCMPozDok();
		  // Must run first: the document type, price level, quantities, prices, rate and options
		  // read afterwards all come from pcmUtils, both in the callback and in
		  // countZakWCenSprzed.
		  pcmUtils.initFromResultSet(row);
		  TTypDokEnum typDok = pcmUtils.getTypDok();
		  TPoziomCen poziomCen = pcmUtils.getPoziomCen();
		  TUwzglednianie uwzglednianie = getUwzglednianie(typDok);
		  TWKtorejCenie wKtorejCenie = getWKtorejCenie(typDok, poziomCen);
		  // wKtorejCenie is already computed at this point, but a skipped position returns before
		  // any query or fact lookup.
		  if(uwzglednianie == TUwzglednianie.POMIJAC)
		    return;
		  
		  // getLong yields 0 for SQL NULL, so a position with no qualifying batches takes the
		  // single-valuation branch below.
		  Long ileDostawcow = row.getLong("IleDostawcow");
		  if(ileDostawcow != null && ileDostawcow > 1)
		  {
			  try {
		      // The batch query is built from this row's DokId and Kolejnosc, and every batch row
		      // it returns passes through the callback in turn.
		      engine.processResultSet(
		        engine.getQueryResultSet(getPreparedBatchPositionSQL(row.getLong("DokId"), row.getLong("Kolejnosc")))
		        ,new IJDBCRowProcessor() {
              @Override
              public void processRow(ResultSet resultSetRow) throws Exception {
  				    BigDecimal iloscPrt = resultSetRow.getBigDecimal("IloscPrt");
  		        // These are the three types that getUwzglednianie marks MINUS; their batch
  		        // quantities are negated before any value is derived from them.
  		        switch(typDok)
  		        {
  		          case WYMIANA_TOWARU:
  		          case ROZLICZENIE_PRASY:
  		          case ZW_DOST:
  		            iloscPrt = iloscPrt.negate(); 
  		            break;
  		        }
  				    BigDecimal cenaPrt = resultSetRow.getBigDecimal("CenaZak");
  				    Short stawka = resultSetRow.getShort("Stawka");
  				    // Looks up or creates the fact for the outer position row with this batch's
  				    // supplier, so a position split over two suppliers feeds two facts.
  				    findOrCreateCurrentFact(currentRow, resultSetRow.getLong("DostId"));
  				    //dodaj do faktu dane z partii
  				    TPCMPozDok position = new TPCMPozDok();
  				    // Netto is the batch quantity times the batch purchase price, unrounded here;
  				    // e.g. 4 × 2.50 gives 10.00. Brutto adds the tax that podatekZNetto derives
  				    // from the batch rate.
  				    BigDecimal netto = iloscPrt.multiply(cenaPrt);
  				    BigDecimal podatek = TPCMUtils.podatekZNetto(stawka, netto);
  				    position.setIlosc(iloscPrt);
  				    position.setWartoscNetto(netto);
  				    position.setWartoscBrutto(netto.add(podatek));
  				    
  				    // The sale-price valuation uses the batch quantity but takes its prices and
  				    // rate from the position row held in pcmUtils.
  				    TNettoIPodatek nettoIPodatek = countZakWCenSprzed(iloscPrt, typDok, poziomCen);
  				    
  				  position.setWartSprzedWCenieZakNetto(nettoIPodatek.getNetto());
  		      position.setWartSprzedWCenieZakBrutto(nettoIPodatek.getBrutto());
  		      
  				    addValuesToCurrentFactRow(uwzglednianie, position);
  				    //do tego ustawiamy wartosci sprzedaz w cenie zakupu
  				    currentFact.setSprzedWCenZakNetto(position.getWartSprzedWCenieZakNetto());
  				    // These assignments run after addValuesToCurrentFactRow and copy the
  				    // position's sale-price values onto the fact that the lookup above selected.
  				    currentFact.setSprzedWCenZakBrutto(position.getWartSprzedWCenieZakBrutto());
              }
		        });
		      } catch(Exception e)
		      {
		        // The trace is printed before the exception is rethrown, so a failing batch query
		        // or callback aborts this position.
		        e.printStackTrace();
		        throw e;
		      }
		      
		  } else {
	
		  // Single-valuation path. Netto and brutto come from pcmUtils for the price chosen by
		  // getWKtorejCenie. No findOrCreateCurrentFact is called here, so the values go to
		  // whatever fact currentFact already holds.
		  TNettoIPodatek nettoIPodatek = pcmUtils.obliczNettoIPodatek(wKtorejCenie, row);
		  // PODST_MINUS takes the minus quantity and every other price choice takes the effective
		  // quantity. The chosen quantity then also drives the sale-price valuation.
		  position.setIlosc(wKtorejCenie == TWKtorejCenie.PODST_MINUS  ? pcmUtils.getIloscMinus() : pcmUtils.getIloscEfektywna());
		  position.setWartoscNetto(nettoIPodatek.getNetto());
		  position.setWartoscBrutto(nettoIPodatek.getBrutto());
		  
		  nettoIPodatek = countZakWCenSprzed(position.getIlosc(), typDok, poziomCen);
		  position.setWartSprzedWCenieZakNetto(nettoIPodatek.getNetto());
		  position.setWartSprzedWCenieZakBrutto(nettoIPodatek.getBrutto());
		  
		  addValuesToCurrentFactRow(uwzglednianie, position);
		  //do tego ustawiamy wartosci sprzedaz w cenie zakupu
		  currentFact.setSprzedWCenZakNetto(position.getWartSprzedWCenieZakNetto());
		  currentFact.setSprzedWCenZakBrutto(position.getWartSprzedWCenieZakBrutto());
	  }
	  }catch (Exception e){
		  throw e;
	  }

  }
  

  /**
   * Values a quantity at the gross sale price. The rate is the stored integer divided by 10000 at
   * scale 2, so 2300 becomes 0.23 and 2250 (0.225) rounds to 0.23. Trace with base 10.00, rate
   * 0.23 and quantity 3: cena = 12.30, tax per unit = 12.30 × 0.23 / 1.23 = 2.30, podatek = 6.90,
   * netto = 36.90 − 6.90 = 30.00. The quantity is passed as the third constructor argument.
   */
  private TNettoIPodatek countZakWCenSprzed(BigDecimal ilosc, TTypDokEnum typDok, TPoziomCen poziomCen) throws Exception {
	  BigDecimal cenaDetOrPoRab = specjalneWyliczanie(typDok, poziomCen) ? pcmUtils.getCenaPoRab() : pcmUtils.getCenaDet(); 
	  BigDecimal stawka = BigDecimal.valueOf(pcmUtils.getStawka().intValue()).divide(BigDecimal.valueOf(10000.00), 2, RoundingMode.HALF_UP);
	  BigDecimal cena = cenaDetOrPoRab.multiply(BigDecimal.ONE.add(stawka)).setScale(2, RoundingMode.HALF_UP);
	  BigDecimal podatekOdCeny = cena.multiply(stawka).divide(BigDecimal.ONE.add(stawka), 2, RoundingMode.HALF_UP);
	  BigDecimal podatek = ilosc.multiply(podatekOdCeny).setScale(2, RoundingMode.HALF_UP);
	  BigDecimal netto = ilosc.multiply(cena).subtract(podatek).setScale(2, RoundingMode.HALF_UP);
	return new TNettoIPodatek(netto, podatek, ilosc);
}

/**
 * True only for CENA_DET-level positions on BO or REMANENT documents. Those positions are valued
 * at getCenaPoRab; all others use getCenaDet.
 */
private boolean specjalneWyliczanie(TTypDokEnum typDok, TPoziomCen poziomCen) {
	return poziomCen == TPoziomCen.CENA_DET && TObjectUtil.objectIn(typDok, TTypDokEnum.BO, TTypDokEnum.REMANENT);
}

@Override
protected void setSprzedWCenZakNettoIBrutto(TPCMPozDok pozDok) {
	//dla zakupu nic bo korzystamy z wyliczonej w zakupie wartosci
}

/**
 * Reads working-mode flags from pcmUtils; addPozDokToCurrentFact calls it only after
 * initFromResultSet.
 */
public TWKtorejCenie getWKtorejCenie(TTypDokEnum typDok, TPoziomCen poziomCen)
{
	return getWKtorejCenieDlaZak(typDok, poziomCen, pcmUtils.isPracaZPartiami(), pcmUtils.isFifoRozliczaneWCenachMagaz());
}

  /**
   * The three return-like types subtract and BO is ignored. OBR_OPAK counts only when Opcja1 is 0.
   * Recipe, transfer and batch-correction types count only when the effective quantity is above
   * zero, so zero or negative lines are skipped. A VAT-rate change counts unless the position type
   * is ROZCHOD. Any other type adds.
   */
  private TUwzglednianie getUwzglednianie(TTypDokEnum typDok)
  {
    switch(typDok)
    {
      case WYMIANA_TOWARU:
      case ROZLICZENIE_PRASY:
      case ZW_DOST: return TUwzglednianie.MINUS;
      case BO: return TUwzglednianie.POMIJAC;
      case OBR_OPAK: return  pcmUtils.getOpcja1().shortValue() == 0 ? TUwzglednianie.PLUS : TUwzglednianie.POMIJAC;
      case RECEPTURA: 
      case PRZESUNIECIE:
      case PRZESUNIECIE_GRATISY:
      case KOREKTA_PARTII_ZAMK_DNIA: return pcmUtils.getIloscEfektywna().compareTo(BigDecimal.ZERO) > 0 ? TUwzglednianie.PLUS : TUwzglednianie.POMIJAC;
      case ZMIANA_STAWKI_VAT: return !pcmUtils.getTypPoz().equals(TTypPozEnum.ROZCHOD) ? TUwzglednianie.PLUS : TUwzglednianie.POMIJAC;
    }
    return TUwzglednianie.PLUS;
  }
  
  /**
   * Only the ZAKUP price column yields values, and every other combination returns zero. PODATEK
   * is derived as brutto minus netto, e.g. 12.30 − 10.00 = 2.30, and ILOSC returns the position
   * quantity.
   */
  @Override
  protected BigDecimal getAppropriateValue(TDWWartTyp typ, TDWWartWCenie wCenie, TPCMPozDok pozDok) {

	switch(typ){
	case BRUTTO:
		switch(wCenie) {
		case RABAT_SPRZEDAZ: return BigDecimal.ZERO;
		case SPRZEDAZ: return BigDecimal.ZERO;
		case ZAKUP: return pozDok.getWartoscBrutto();
		default: return BigDecimal.ZERO;
		}
	case ILOSC: 
		return wCenie == TDWWartWCenie.ZAKUP ? pozDok.getIlosc() : BigDecimal.ZERO;
	case NETTO:
		switch(wCenie) {
		case RABAT_SPRZEDAZ: return BigDecimal.ZERO;
		case SPRZEDAZ: return BigDecimal.ZERO;
		case ZAKUP: return pozDok.getWartoscNetto();
		default: return BigDecimal.ZERO;
		}
	case PODATEK:
		switch(wCenie) {
		case RABAT_SPRZEDAZ: return BigDecimal.ZERO;
		case SPRZEDAZ: return BigDecimal.ZERO;
		case ZAKUP: return pozDok.getWartoscBrutto().subtract(pozDok.getWartoscNetto());
		default: return BigDecimal.ZERO;
		}
	default: return BigDecimal.ZERO;
	}
  }
	/**
	 * Supplies the soft-delete UPDATE with its ?1 store and ?2 date placeholders still open.
	 */
	@Override
	protected String getDeleteFactFromDateSQL() {
	  return SQL_DELETE_FACTS_FROM_DATE;
	}

	/**
	 * Supplies the last-date query that ignores today and later days.
	 */
	@Override
	protected String getLastFactDateFutureForSklepSQL() {
		return SQL_Q_LAST_FACT_DATE_FUTURE;
	}
	
  /**
   * Builds the statement text for one staged fact by filling the temp-table insert with the row's
   * eleven values.
   */
  @Override
  protected String getPreparedInsertFactIntoTempTableSQL(THDBaseRow r)
  {
    return JDBCEngine.getQueryParametrized(getInsertFactIntoTMPSQL(), getPreparedInsertFactArgs(r).toArray());
  }
  
  /**
   * Renames every occurrence of the table name, e.g. item id 12 gives #tmpZakup12, matching the
   * table created by getCreateTempTablesSQL.
   */
  protected String getInsertFactIntoTMPSQL()
  {
    return SQL_INSERT_FACT_INTO_TMP.replace("#tmpZakup", "#tmpZakup"+ItemToLoadData.getId());
  }
  
  /**
   * The order must match ?1 to ?11 of SQL_INSERT_FACT_INTO_TMP: data, item, contractor, document
   * type, supplier, purchase netto, brutto and quantity, the two sale-price values, then AsId. The
   * list is returned as a modifiable ArrayList.
   */
  protected List<Object> getPreparedInsertFactArgs(THDBaseRow r)
  {
    return new ArrayList<>(Arrays.asList(new Number[] {r.getDataId(),  r.getTowId(), 
            r.getKontrId(),  r.getTypDokId(),  
            r.getDostId(), r.getZakupNetto(), r.getZakupBrutto(), r.getZakupIlosc(),
            r.getSprzedWCenZakNetto(),r.getSprzedWCenZakBrutto(), 
            r.getAsId()}));
  }
  
  /**
   * The update and insert are joined into one text with the item's temp table name; the ?1 store
   * placeholders are left unfilled here.
   */
  @Override
  protected String getPreparedLoadTempIntoFactTableSQL()
  {
    String sql = SQL_UPDATE_FACT_FROM_TEMP + SQL_INSERT_INTO_FACT_FROM_TEMP;
    return sql.replace("#tmpZakup", "#tmpZakup"+ItemToLoadData.getId());
  }
  
  /**
   * Phase-one query in central or local form, filled with startDate, the sixteen types and the
   * item id as text.
   */
  @Override
	protected String getPreparedOrderedPozDokSQL() {
		String sql = "";
		if(engine.getJPADatabase().isCentrala())
		 sql =  SQL_Q_POZDOK + SQL_ORDERBY_WITH_TYP_DOK;
	    else
	     sql = SQL_Q_POZDOK_PCM + SQL_ORDERBY_WITH_TYP_DOK;		     
		return JDBCEngine.getQueryParametrized(sql, new Object[] {DateUtil.dateInJDBCFormat(startDate), getDokTypesFullListAsSQLParam(), ItemToLoadData.getId() +""});
	}
  
  /**
   * Arguments map to ?1 store id, ?2 document id and ?3 Kolejnosc; the local form has no ?1.
   */
  protected String getPreparedBatchPositionSQL(Long DokId, Long Kolejnosc)
  {
	String sql = "";
	if(engine.getJPADatabase().isCentrala())
	 sql = SQL_Q_PARTIE_POZYCJI;
    else
     sql = SQL_Q_PARTIE_POZYCJI_PCM;
  return JDBCEngine.getQueryParametrized(sql, new Object[] {ItemToLoadData.getId(), DokId, Kolejnosc});
  }
  
	/**
	 * Like phase one, but it starts at startDatePhaseTwo and filters on the types in
	 * currentTdAsList.
	 */
	@Override
	protected String getPreparedOrderedPozDokSQLPhaseTwo() {
		String sql = "";
		if(engine.getJPADatabase().isCentrala())
		 sql = SQL_Q_POZDOK + SQL_ORDERBY_WITH_TYP_DOK;
	    else
	     sql = SQL_Q_POZDOK_PCM + SQL_ORDERBY_WITH_TYP_DOK;
		return JDBCEngine.getQueryParametrized(sql, new Object[] { 
				DateUtil.dateInJDBCFormat( startDatePhaseTwo), 
				TObjectUtil.getElementsSeparatedByComa(currentTdAsList),
				ItemToLoadData.getId() +""});
	}
	
	/**
	 * Uses the central phase-three query whatever isCentrala reports, starting at
	 * startDatePhaseThree with the full type list.
	 */
	@Override
	protected String getPreparedOrderedPozDokSQLPhaseThree() {
		return JDBCEngine.getQueryParametrized(SQL_Q_POZDOK_PHASE_THREE + SQL_ORDERBY_WITH_TYP_DOK, 
				new Object[] { 
		  DateUtil.dateInJDBCFormat( startDatePhaseThree), 
				getDokTypesFullListAsSQLParam(),
				ItemToLoadData.getId() +""});
	}


  @Override
  protected String getCreateTempTablesSQL()
  {
    // Creates this item's own staging table; the insert, merge, truncate and drop statements all
    // use the same suffixed name.
    return SQL_CREATE_TEMP_TABLE.replace("#tmpZakup", "#tmpZakup"+ItemToLoadData.getId());
  }


  @Override
  protected String getTruncateTempTablesSQL()
  {
    // Empties the item's staging table and keeps its definition, so it can be refilled without
    // being created again.
    return "truncate table " + "#tmpZakup"+ItemToLoadData.getId();
  }


  @Override
  protected String getDropTempTablesSQL()
  {
    // Removes the item's staging table under the same suffixed name used at creation.
    return  SQL_DROP_TEMP_TABLES.replace("#tmpZakup", "#tmpZakup"+ItemToLoadData.getId());
  }

  @Override
  protected String getSprzadazZakupMssg()
  {
    // Word that the base class receives through getSprzadazZakupMssg, marking this loader as the
    // purchase one.
    return "zakupach";
  }
  
  @Override
  protected boolean isThisLastLoader()
  {
    // Reports this loader as the last one and, in isThisFistLoader below, not the first.
    return true;
  }

  @Override
  protected boolean isThisFistLoader()
  {
    return false;
  }

}
