/*
 * Loads sales facts for one store or warehouse (ItemToLoadData) into DWSprzedazZakup. The SQL
 * built here reads document positions from the Sklep* tables on a central database and from the
 * Dok/PozDok tables otherwise. addPozDokToCurrentFact turns each row into a TPCMPozDok holding
 * quantity, sales, purchase-price and discount values, picks a PLUS, MINUS or POMIJAC sign for it,
 * and hands it to addValuesToCurrentFactRow. Staged rows go into a temporary table whose name
 * carries ItemToLoadData's id, and doLoadTempIntoFactTable then updates matching facts and inserts
 * new ones in one transaction. Per-row fields link addPozDokToCurrentFact to the callbacks it
 * starts, so rows must be handled one at a time in query order.
 */
package eu.galnolix.pcraporty.hurtownia.jobs;

import eu.galnolix.jobscheduler.TSystemJobThread;
import eu.galnolix.jpadb.JDBCEngine;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.IMagazyn;
import eu.galnolix.pcmwin.TPCMPozDok;
import eu.galnolix.pcmwin.TPCMUtils;
import eu.galnolix.pcmwin.TPCMUtils.TFakturaZaliczkowa;
import eu.galnolix.pcmwin.TPCMUtils.TNettoIPodatek;
import eu.galnolix.pcmwin.TPCMUtils.TPoziomCen;
import eu.galnolix.pcmwin.TPCMUtils.TRabaty;
import eu.galnolix.pcmwin.TPCMUtils.TRodzajMW;
import eu.galnolix.pcmwin.TPCMUtils.TTypDokEnum;
import eu.galnolix.pcmwin.TPCMUtils.TTypPozEnum;
import eu.galnolix.pcmwin.TPCMUtils.TUwzglednianie;
import eu.galnolix.pcmwin.TPCMUtils.TWKtorejCenie;
import eu.galnolix.pcmwin.TPCMUtils.TWartMagDokl;
import eu.galnolix.pcraporty.hurtownia.data.entity.TDWDefWartEnums;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TApplication;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class THDOneThreadSprzedazLoader_MYSQL extends
		THDOneThreadSprzedazZakupLoader_MYSQL {

	/**
	 * Column names read by getUwzglednianie: TypDokRozl is the settling-document type the position
	 * queries select, and Opcja1 is the document option column; a SQL NULL in either reads as 0
	 * through getShort.
	 */
	protected static final String P_TYP_DOK_ROZL = "TypDokRozl";
	protected static final String P_OPCJA = "Opcja1";
	/**
	 * Types accepted as a settling document in every TypDokRozl and PoprzDokId subquery; the two
	 * enum values are joined with ", " and pasted inside an IN (...) list.
	 */
	protected static final String TYP_DOKI_DLA_DOK_ROZL = TTypDokEnum.FAKT_KOR_ODB
			.getValue() + ", " + TTypDokEnum.FAKT_ODB.getValue();
	
	/**
	 * Newest dataId of active sales facts (Zakup NULL or 0) of the given types for one store; ?1
	 * is the store id and ?2 a comma-separated type list.
	 */
	protected final static String SQL_Q_LAST_FACT_DATE = "SELECT MAX(dataId) from DWSprzedazZakup where sklepId = ?1 "
			+ "AND  typDokId IN(?2) "
			+ "AND  COALESCE(Zakup,0) = 0 "
			+ "AND aktywny = 1";

	/**
	 * Same as the query above, but facts dated today or later are ignored: dataId is compared with
	 * the current day rendered as a yyyymmdd number.
	 */
	protected final static String SQL_Q_LAST_FACT_DATE_FUTURE = "SELECT MAX(dataId) from DWSprzedazZakup where sklepId = ?1 "
			+ "AND  typDokId IN(?2) "
			+ "AND  COALESCE(Zakup,0) = 0 "
			+ "AND aktywny = 1 and dataId < DATE_FORMAT(getdate(),'%Y%m%d')";
	/**
	 * Soft delete: matching sales facts from dataId ?2 onward get aktywny = 0 and a new change
	 * time instead of being removed. SQL_UPDATE_TMP_INTO_FACT_TABLE can later revive a row with
	 * the same key by setting aktywny back to 1.
	 */
	protected final static String SQL_DELETE_FACTS_FROM_DATE = "UPDATE DWSprzedazZakup set aktywny = 0, zmiana = getdate()"
			+ " where sklepId = ?1 and dataid >= ?2 "
			+ "and COALESCE(Zakup, 0) = 0 "
			+ "and aktywny = 1";

	/**
	 * Staging table for aggregated facts. Before use its name gets ItemToLoadData's id appended,
	 * so an id of 12 gives tmpSprzedaz12. The primary key on date, supplier, product, contractor
	 * and type allows one row per combination, so a second insert of the same key fails and values
	 * must be summed before insertion.
	 */
	protected final static String SQL_CREATE_TEMP_TABLE = "create temporary table tmpSprzedaz( \r\n"
			+ "\t\t\t\t\t\tDataID int NOT NULL,\r\n"
			+ "\t\t\t\t\t\tTowID \tint NOT NULL,\r\n"
			+ "\t\t\t\t\t\tDostID int NOT NULL,\r\n"
			+ "\t\t\t\t\t\tKontrID int NOT NULL,\r\n"
			+ "\t\t\t\t\t\tTypDokId int not null,\t\t\t\t\t\t\r\n"
			+ "\t\t\t\t\t\tsprzedNetto decimal(15, 4) default 0.0 NULL,\r\n"
			+ "\t\t\t\t\t\tsprzedBrutto decimal(15, 4) default 0.0 NULL,\r\n"
			+ "\t\t\t\t\t\tsprzedIlosc decimal(15, 4) default 0.0 NULL,\r\n"
			+ "\t\t\t\t\t\tsprzedWCenZakNetto decimal(15,4) default 0.0 NULL,\r\n"
			+ "\t\t\t\t\t\tsprzedWCenZakBrutto decimal(15,4) default 0.0 NULL,\r\n"
			+ "\t\t\t\t\t\trabatNetto decimal(15, 4) default 0.0 NULL,\r\n"
			+ "\t\t\t\t\t\trabatBrutto decimal(15, 4) default 0.0 NULL,\r\n"
			+ "\t\t\t\t\t\tAsId int null,\r\n"
			+ "\t\t\t\t \t\t PRIMARY KEY (\r\n"
			+ "\t\t\t\t\t\t\tDataID ASC,\r\n"
			+ "\t\t\t\t\t\t\tDostID ASC,\r\n"
			+ "\t\t\t\t\t\t\tTowID ASC,\r\n"
			+ "\t\t\t\t\t\t\tKontrID ASC,\r\n"
			+ "\t\t\t\t\t\t\tTypDokID ASC))\r\n" + "                            ";

	/**
	 * Stock batches consumed by one position: ?1 is the store, ?2 the document and ?3 the position
	 * order. DostId is the batch's supplier, or 0 when the batch has no matching contractor row.
	 * processRozPrtMag reads IloscPrt, CenaZak, Stawka and DostId from each row.
	 */
	protected final static String SQL_Q_PARTIE_POZYCJI = "select RPM.IloscPrt, PM.CenaZak, PM.Stawka, COALESCE(SKO.KontrId,0) as DostId  from SklepRozPrtMag RPM, SklepPrtMag PM"
			+ " left outer join SklepKontr SKO on (SKO.SklepId = PM.SklepId and SKO.SklepKontrId = PM.SklepKontrId) \r\n"
			+ "  where \tRPM.SklepId = ?1 and RPM.SklepDokId = ?2 and RPM.Kolejnosc = ?3 \t"
			+ "and RPM.SklepTowId = PM.SklepTowId and RPM.SklepId = PM.SklepId \t"
			+ "and RPM.PMId = PM.PMId and RPM.Znaczenie in (0, 6) and PM.Status <> 0 ";
	/**
	 * Dok/PozDok form of the batch query. It has no store column, so the ?1 supplied by
	 * getPreparedBatchPositionSQL is not placed anywhere.
	 */
	protected final static String SQL_Q_PARTIE_POZYCJI_PCM = "select RPM.IloscPrt, PM.CenaZak, PM.Stawka, COALESCE(PM.KontrId,0) as DostId  from RozPrtMag RPM, PrtMag PM \r\n"
			+ "  where \tRPM.DokId = ?2 and RPM.Kolejnosc = ?3 \t"
			+ "and RPM.TowId = PM.TowId  \t"
			+ "and RPM.PMId = PM.PMId and RPM.Znaczenie in (0, 6) and PM.Status <> 0 ";
	protected final static String SQL_Q_ZESTAW_POL_POZDOK = "ST.TowId,\r\n"
			+ "PD.*, \r\n" + "D.KolejnyWDniu, \r\n" + "D.DataDod, \r\n"
			+ "D.Opcja2,\r\n" + "D.Opcja3,\r\n" + "D.Opcja4,\r\n"
			+ "D.Param1,\r\n" + "D.Param2,\r\n" + "D.SklepDokId as DokId, \r\n"
			+ "D.CenyZakBrutto,\r\n" + "D.CenySpBrutto,\r\n" + "T.AsId,\r\n"
			+ "SK.KontrId as KontrId, \r\n";

	protected final static String SQL_Q_DOSTAWCY_DLA_FAKTUR_PARTIE = "";
	/**
	 * Receiver-invoice positions from the store tables, filtered on DataDod rather than Data and
	 * on an active document. IleDostawcow counts the distinct suppliers across the position's
	 * batches, and DostId takes one of them. Copy types are reported under the matching correction
	 * type and flagged with DodatkowaOpcja 2, which makes getUwzglednianie return MINUS for them.
	 * TypDokRozl is fixed at 0.
	 */
	protected final static String SQL_Q_FAKTURY_ODB_POZDOK = "SELECT \r\n"

			+ "ST.TowId,\r\n"
			+ "PD.*, \r\n"
			+ "D.KolejnyWDniu, \r\n"
			+ "D.DataDod, \r\n"
			+ "D.Opcja2,\r\n"
			+ "D.Opcja3,\r\n"
			+ "D.Opcja4,\r\n"
			+ "D.Param1,\r\n"
			+ "D.Param2,\r\n"
			+ "D.SklepDokId as DokId, \r\n"
			+ "D.CenyZakBrutto,\r\n"
			+ "D.CenySpBrutto,\r\n"
			+ "T.AsId,\r\n"
			+ "SK.KontrId as KontrId, \r\n"
			+ "(select count(distinct(COALESCE(SKO.KontrId,0))) from SklepRozPrtMag RPM, SklepPrtMag PM, SklepKontr SKO "
			+ " where "
			+ "RPM.SklepId = PD.SklepId "
			+ "and RPM.SklepDokId = PD.SklepDokId "
			+ "and RPM.Kolejnosc = PD.Kolejnosc "
			+ "   and RPM.SklepTowId = PM.SklepTowId "
			+ "and RPM.SklepId = PM.SklepId "
			+ "and RPM.PMId = PM.PMId "
			+ "and RPM.Znaczenie = 6 and PM.Status <> 0 and SKO.SklepId = D.SklepId and SKO.SklepKontrId = PM.SklepKontrId) as IleDostawcow, \r\n"
			+ "(select (COALESCE(SKO.kontrId,0)) from SklepRozPrtMag RPM, SklepPrtMag PM, SklepKontr SKO"
			+ " where RPM.SklepId = PD.SklepId"
			+ " and RPM.SklepDokId = PD.SklepDokId"
			+ " and RPM.Kolejnosc = PD.Kolejnosc "
			+ "   and RPM.SklepTowId = PM.SklepTowId "
			+ "and RPM.SklepId = PM.SklepId "
			+ "and RPM.PMId = PM.PMId "
			+ "and RPM.Znaczenie = 6 and PM.Status <> 0 and SKO.SklepId = D.SklepId and SKO.SklepKontrId = PM.SklepKontrId LIMIT 1) as DostId, \r\n"
			+ "D.Opcja1,\r\n"
			+ "cast(D.DataDod as Date) AS Data, \r\n"
			+ " (case when TypDok = "
			+ TTypDokEnum.KOPIA_FAKT_ODB.getValue()
			+ " then "
			+ TTypDokEnum.FAKT_KOR_ODB.getValue()
			+ " when TypDok = "
			+ TTypDokEnum.KOPIA_FAKT_FORM.getValue()
			+ " then "
			+ TTypDokEnum.FAKT_KOR_FORM.getValue()
			+ " else D.TypDok end) as TypDok, \r\n"
			+ "0 as PoprzDokId, \r\n"
			+ "  (case when TypDok in ( "
			+ TTypDokEnum.KOPIA_FAKT_ODB.getValue()
			+ ", "
			+ TTypDokEnum.KOPIA_FAKT_FORM.getValue()
			+ ") then 2 else 0 end) as DodatkowaOpcja, \r\n"
			+ " 0 as TypDokRozl \r\n"
			+ "FROM   \r\n"
			+ " \tSklepPozDok PD \r\n"
			+ "\t\tinner join SklepDok D on (PD.SklepDokId = D.SklepDokId AND PD.SklepId=D.SklepId \r\n"
			+ "\t\t    AND D.DataDod >= STR_TO_DATE('?1','%d/%m/%Y') \r\n"
			+ "   \t    AND D.SklepId = ?2 \r\n"
			+ "          AND D.TypDok IN (33,34,35) AND D.aktywny <> 0 )  \r\n"
			+ "\t\tinner join SklepTowar ST on (PD.SklepId = ST.SklepId and PD.SklepTowId = ST.SklepTowId \r\n"
			+ "           and st.TowId is not null) \r\n"
			+ "\tjoin Towar T on (T.TowId = ST.TowId) \r\n"
			+ " left outer join SklepKontr sk on (d.SklepId = sk.SklepId and d.SklepKontrId = sk.SklepKontrId) \r\n";

	/**
	 * Positions of the types given in ?3, from date ?1, for store ?2. ZB_SP_DET rows are reported
	 * as SPRZEDAZ_DET. TypDokRozl is the type of the first document found in SklepRozlicza that
	 * settles this one with a type from TYP_DOKI_DLA_DOK_ROZL. getUwzglednianie counts WZ,
	 * ROZB_WYD, ZW_ODB and OBR_OPAK only when this value is NULL or 0.
	 */
	protected final static String SQL_Q_POZOSTALE_POZDOK = " SELECT \r\n"

			+ "ST.TowId,\r\n"
			+ "PD.*, \r\n"
			+ "D.KolejnyWDniu, \r\n"
			+ "D.DataDod, \r\n"
			+ "D.Opcja2,\r\n"
			+ "D.Opcja3,\r\n"
			+ "D.Opcja4,\r\n"
			+ "D.Param1,\r\n"
			+ "D.Param2,\r\n"
			+ "D.SklepDokId as DokId, \r\n"
			+ "D.CenyZakBrutto,\r\n"
			+ "D.CenySpBrutto,\r\n"

			+ "T.AsId,\r\n"
			+ "SK.KontrId as KontrId, \r\n"
			+ "(select count(distinct(COALESCE(SKO.KontrId,0))) from SklepRozPrtMag RPM, SklepPrtMag PM, SklepKontr SKO "
			+ " where "
			+ "RPM.SklepId = PD.SklepId "
			+ "and RPM.SklepDokId = PD.SklepDokId "
			+ "and RPM.Kolejnosc = PD.Kolejnosc "
			+ "   and RPM.SklepTowId = PM.SklepTowId "
			+ "and RPM.SklepId = PM.SklepId "
			+ "and RPM.PMId = PM.PMId "
			+ "and RPM.Znaczenie = 0 and PM.Status <> 0 and SKO.SklepId = D.SklepId and SKO.SklepKontrId = PM.SklepKontrId) as IleDostawcow, \r\n"
			+ "(select (COALESCE(SKO.kontrId,0)) from SklepRozPrtMag RPM, SklepPrtMag PM, SklepKontr SKO"
			+ " where RPM.SklepId = PD.SklepId"
			+ " and RPM.SklepDokId = PD.SklepDokId"
			+ " and RPM.Kolejnosc = PD.Kolejnosc "
			+ "   and RPM.SklepTowId = PM.SklepTowId "
			+ "and RPM.SklepId = PM.SklepId "
			+ "and RPM.PMId = PM.PMId "
			+ "and RPM.Znaczenie = 0 and PM.Status <> 0 and SKO.SklepId = D.SklepId and SKO.SklepKontrId = PM.SklepKontrId LIMIT 1) as DostId, \r\n"
			+ "D.Opcja1,\r\n"
			+ "cast(D.Data as Date) as Data, \r\n"
			+ "(case when D.TypDok = "
			+ TTypDokEnum.ZB_SP_DET.getValue()
			+ " then "
			+ TTypDokEnum.SPRZEDAZ_DET.getValue()
			+ " else D.TypDok end) as TypDok, \r\n"
			+ " 0 as PoprzDokId, \r\n"
			+ " 0 as DodatkowaOpcja, \r\n" 
			+ "(select RD.TypDok from SklepRozlicza SR"
			+ " left join SklepDok RD "
			+ " on (SR.SklepId = RD.SklepId and SR.SklepDokId = RD.SklepDokId and RD.TypDok  in ("
			+ THDOneThreadSprzedazLoader_MYSQL.TYP_DOKI_DLA_DOK_ROZL
			+ "))\r\n"
			+ "\twhere SR.RozliczanySklepDokId = D.SklepDokId AND SR.RozliczanySklepId = D.SklepId LIMIT 1) as TypDokRozl \r\n"
			+ "  FROM \r\n"
			+ "\t SklepPozDok PD \r\n"
			+ "\t inner join SklepDok D on (PD.SklepDokId = D.SklepDokId AND PD.SklepId=D.SklepId \r\n"
			+ "\t\t \tAND D.Data >= STR_TO_DATE('?1','%d/%m/%Y') \r\n"
			+ "\t\t    AND D.SklepId = ?2 \r\n"
			+ "\t\t    AND D.TypDok IN (?3) \r\n"
			+ "\t\t    AND D.Aktywny <> 0 )\r\n"
			+ "    inner join SklepTowar ST on ( \r\n"
			+ " \t\tPD.SklepId = ST.SklepId and PD.SklepTowId = ST.SklepTowId and st.TowId is not null)\r\n"
			+ "\t join Towar T on (T.TowId = ST.TowId) \r\n"
			+ " left outer join SklepKontr sk on (d.SklepId = sk.SklepId and d.SklepKontrId = sk.SklepKontrId) \r\n";

	/**
	 * Batch-correction positions: documents of the literal type in the filter, linked through
	 * SklepZaleznosc to the earlier document psd, whose type must be in ?3. TypDok and PoprzDokId
	 * come from the invoice that settled psd when there is one, and from psd itself otherwise; the
	 * contractor is psd's. DodatkowaOpcja 1 sends these rows into the KOR_PRT branch of
	 * addPozDokToCurrentFact.
	 */
	protected final static String SQL_Q_KOREKTY_PARTII = " SELECT \r\n"

			+ "ST.TowId,\r\n"
			+ "PD.*, \r\n"
			+ "D.KolejnyWDniu, \r\n"
			+ "D.DataDod, \r\n"
			+ "D.Opcja2,\r\n"
			+ "D.Opcja3,\r\n"
			+ "D.Opcja4,\r\n"
			+ "D.Param1,\r\n"
			+ "D.Param2,\r\n"
			+ "D.SklepDokId as DokId, \r\n"
			+ "D.CenyZakBrutto,\r\n"
			+ "D.CenySpBrutto,\r\n"

			+ "T.AsId,\r\n"
			+ "SK.KontrId as KontrId, \r\n"
			+ "(select count(distinct(COALESCE(SKO.KontrId,0))) from SklepRozPrtMag RPM, SklepPrtMag PM, SklepKontr SKO "
			+ " where "
			+ "RPM.SklepId = PD.SklepId "
			+ "and RPM.SklepDokId = PD.SklepDokId "
			+ "and RPM.Kolejnosc = PD.Kolejnosc "
			+ "   and RPM.SklepTowId = PM.SklepTowId "
			+ "and RPM.SklepId = PM.SklepId "
			+ "and RPM.PMId = PM.PMId "
			+ "and RPM.Znaczenie = 0 and PM.Status <> 0 and SKO.SklepId = D.SklepId and SKO.SklepKontrId = PM.SklepKontrId) as IleDostawcow, \r\n"
			+ "(select (COALESCE(SKO.kontrId,0)) from SklepRozPrtMag RPM, SklepPrtMag PM, SklepKontr SKO"
			+ " where RPM.SklepId = PD.SklepId"
			+ " and RPM.SklepDokId = PD.SklepDokId"
			+ " and RPM.Kolejnosc = PD.Kolejnosc "
			+ "   and RPM.SklepTowId = PM.SklepTowId "
			+ "and RPM.SklepId = PM.SklepId "
			+ "and RPM.PMId = PM.PMId "
			+ "and RPM.Znaczenie = 0 and PM.Status <> 0 and SKO.SklepId = D.SklepId and SKO.SklepKontrId = PM.SklepKontrId LIMIT 1) as DostId, \r\n"
			+ "D.Opcja1,\r\n"
			+ "cast(D.Data as Date) as Data, \r\n"
			+ "(case when (select  RD.TypDok from SklepRozlicza SR"
			+ " left join SklepDok RD "
			+ " on (SR.SklepId = RD.SklepId and SR.SklepDokId = RD.SklepDokId and RD.TypDok in ("
			+ THDOneThreadSprzedazLoader_MYSQL.TYP_DOKI_DLA_DOK_ROZL
			+ "))\r\n"
			+ "\twhere SR.RozliczanySklepDokId = psd.SklepDokId AND SR.RozliczanySklepId = psd.SklepId LIMIT 1) > 0 then \r\n"
			+ "     (select RD.TypDok from SklepRozlicza SR"
			+ " left join SklepDok RD "
			+ " on (SR.SklepId = RD.SklepId and SR.SklepDokId = RD.SklepDokId and RD.TypDok in ("
			+ THDOneThreadSprzedazLoader_MYSQL.TYP_DOKI_DLA_DOK_ROZL
			+ "))\r\n"
			+ "\t    where SR.RozliczanySklepDokId = psd.SklepDokId AND SR.RozliczanySklepId = psd.SklepId LIMIT 1) \r\n"
			+ " else psd.TypDok end) as TypDok , \r\n"
			+ "(case when (select RD.TypDok from SklepRozlicza SR"
			+ " left join SklepDok RD "
			+ " on (SR.SklepId = RD.SklepId and SR.SklepDokId = RD.SklepDokId and RD.TypDok in ("
			+ THDOneThreadSprzedazLoader_MYSQL.TYP_DOKI_DLA_DOK_ROZL
			+ "))\r\n"
			+ "\twhere SR.RozliczanySklepDokId = psd.SklepDokId AND SR.RozliczanySklepId = psd.SklepId LIMIT 1) > 0 then \r\n"
			+ "     (select RD.SklepDokId from SklepRozlicza SR"
			+ " left join SklepDok RD "
			+ " on (SR.SklepId = RD.SklepId and SR.SklepDokId = RD.SklepDokId and RD.TypDok in ("
			+ THDOneThreadSprzedazLoader_MYSQL.TYP_DOKI_DLA_DOK_ROZL
			+ "))\r\n"
			+ "\t    where SR.RozliczanySklepDokId = psd.SklepDokId AND SR.RozliczanySklepId = psd.SklepId LIMIT 1) \r\n"
			+ " else psd.SklepDokId end) as PoprzDokId , \r\n"
			+ "1 as DodatkowaOpcja, \r\n" // aby rozroznic zwyczajne faktury od
											// korekt partii
			+ "0 as TypDokRozl \r\n" // zawsze bedzie 0
			+ "  FROM \r\n"
			+ "\t SklepPozDok PD \r\n"
			+ "\t inner join SklepDok D on (PD.SklepDokId = D.SklepDokId AND PD.SklepId=D.SklepId \r\n"
			+ "\t\t \tAND D.Data >= STR_TO_DATE('?1','%d/%m/%Y') \r\n"
			+ "\t\t    AND D.SklepId = ?2 \r\n"
			+ "\t\t    AND D.TypDok = 73 \r\n"
			+ "\t\t    AND D.Aktywny <> 0 )\r\n"
			+ "    inner join SklepTowar ST on ( \r\n"
			+ " \t\tPD.SklepId = ST.SklepId and PD.SklepTowId = ST.SklepTowId and st.TowId is not null)\r\n"
			+ "\t join Towar T on (T.TowId = ST.TowId) \r\n"
			+ " join SklepZaleznosc Z on (d.SklepId = z.sklepid and d.sklepdokid = z.sklepdokid)  \r\n"
			+ " join SklepDok psd on (    z.PoprzedniSklepDokId = psd.SklepDokId     and z.PoprzedniSklepId = psd.SklepId     and psd.TypDok in (?3))\r\n"
			+ " left outer join SklepKontr sk on (psd.SklepId = sk.SklepId and psd.SklepKontrId = sk.SklepKontrId) \r\n";

	/**
	 * Phase-three filter, appended directly after each branch's FROM list. It keeps positions
	 * whose product or contractor is listed with status OLD_DATA_DEACTIVATED in DWZmianaPowTowar
	 * or DWZmianaPowKontr, and positions whose document has no contractor mapping.
	 */
	protected final static String SQL_Q_POZDOK_PHASE_THREE_CONDITION = "  WHERE (T.TowId in(select TowId from DWZmianaPowTowar where SklepId = PD.SklepId and StatusDW = "
			+ THDOneThreadSprzedazZakupLoader.TStatusTowKontrLink.OLD_DATA_DEACTIVATED.getValue()
			+ " ) \r\n or SK.KontrId in (select KontrId from DWZmianaPowKontr where SklepId = SK.SklepId and Status = "
			+ THDOneThreadSprzedazZakupLoader.TStatusTowKontrLink.OLD_DATA_DEACTIVATED.getValue()
			+ ") or SK.KontrId is NULL)";

	/**
	 * All three kinds of position in one result set. UNION ALL matches columns by position, and
	 * every branch selects the same columns in the same order, so a column added to one branch
	 * must be added to all three.
	 */
	protected final static String SQL_Q_POZDOK = SQL_Q_FAKTURY_ODB_POZDOK
			+ " UNION ALL \r\n" + SQL_Q_POZOSTALE_POZDOK
			+ " UNION ALL \r\n" + SQL_Q_KOREKTY_PARTII;

	/**
	 * Each branch gets its own copy of the condition because a WHERE clause applies only to the
	 * SELECT it follows.
	 */
	protected final static String SQL_Q_POZDOK_PHASE_THREE = SQL_Q_FAKTURY_ODB_POZDOK
			+ SQL_Q_POZDOK_PHASE_THREE_CONDITION
			+ " UNION ALL \r\n"
			+ SQL_Q_POZOSTALE_POZDOK
			+ SQL_Q_POZDOK_PHASE_THREE_CONDITION
			+ " UNION ALL \r\n"
			+ SQL_Q_KOREKTY_PARTII
			+ SQL_Q_POZDOK_PHASE_THREE_CONDITION;

	protected final static String SQL_Q_ZESTAW_POL_POZDOK_PCM = "DW.MagId as SklepId, "
			+ " PD.*, \r\n"
			+ "D.KolejnyWDniu, D.PoziomCen, D.DataDod, D.Opcja2, D.Opcja3, D.Opcja4,\r\n"
			+ "D.Param1, D.Param2, D.CenyZakBrutto, D.CenySpBrutto, st.AsId,\r\n"
			+ "SK.KontrId as KontrId, \r\n";

	/**
	 * Dok/PozDok form of the invoice query. The store id ?2 is matched through DWMagazynView,
	 * which also supplies SklepId, and the contractor comes from DokKontr. Its columns follow the
	 * same order as the other PCM branches, so all three can be combined with UNION ALL.
	 */
	protected final static String SQL_Q_FAKTURY_ODB_POZDOK_PCM = "SELECT \r\n"

			+ "DW.MagId as SklepId, "
			+ " PD.*, \r\n"
			+ "D.KolejnyWDniu, D.PoziomCen, D.DataDod, D.Opcja2, D.Opcja3, D.Opcja4,\r\n"
			+ "D.Param1, D.Param2, D.CenyZakBrutto, D.CenySpBrutto, st.AsId,\r\n"
			+ "SK.KontrId as KontrId, \r\n"

			+ "(select count(distinct(COALESCE(SKO.KontrId,0))) from RozPrtMag RPM, PrtMag PM, DokKontr SKO "
			+ "where RPM.DokId = PD.DokId and RPM.Kolejnosc = PD.Kolejnosc and RPM.TowId = PM.TowId and RPM.PMId = PM.PMId and RPM.Znaczenie = 0 and PM.Status <> 0 and SKO.DokId = D.DokId and SKO.KontrId = PM.KontrId) as IleDostawcow,"
			+ "(select (COALESCE(SKO.kontrId,0)) from RozPrtMag RPM, PrtMag PM, DokKontr SKO "
			+ "where RPM.DokId = PD.DokId and RPM.Kolejnosc = PD.Kolejnosc and RPM.TowId = PM.TowId and RPM.PMId = PM.PMId and RPM.Znaczenie = 0 and PM.Status <> 0 and SKO.DokId = D.DokId and SKO.KontrId = PM.KontrId LIMIT 1) as DostId, "

			+ " 0 as PoprzDokId, \r\n"
			+ "D.Opcja1,\r\n"
			+ "cast(D.DataDod as Date) AS Data, \r\n"
			+ " (case when TypDok = "
			+ TTypDokEnum.KOPIA_FAKT_ODB.getValue()
			+ " then "
			+ TTypDokEnum.FAKT_KOR_ODB.getValue()
			+ " when TypDok = "
			+ TTypDokEnum.KOPIA_FAKT_FORM.getValue()
			+ " then "
			+ TTypDokEnum.FAKT_KOR_FORM.getValue()
			+ " else D.TypDok end) as TypDok, \r\n"
			+ " (case when TypDok in ( "
			+ TTypDokEnum.KOPIA_FAKT_ODB.getValue()
			+ ", "
			+ TTypDokEnum.KOPIA_FAKT_FORM.getValue()
			+ ") then 2 else 0 end) as DodatkowaOpcja, \r\n"
			+ " 0 as TypDokRozl \r\n"
			+ "FROM   \r\n"
			+ " \tPozDok PD \r\n"
			+ "\t\tinner join Dok D on (PD.DokId = D.DokId \r\n"
			+ "\t\t    AND D.DataDod >= STR_TO_DATE('?1','%d/%m/%Y') \r\n"
			+ "          AND D.TypDok IN (33, 34, 35) AND D.aktywny <> 0 )  \r\n"
			+ "   \tinner join DWMagazynView DW on (D.MagId = DW.MagId and DW.MagId = ?2 ) \r\n"
			+ "\t\tinner join Towar ST on (PD.TowId = ST.TowId) \r\n"
			+ " left outer join DokKontr sk on (d.DokId = sk.DokId) \r\n";

	/**
	 * Dok/PozDok form of the query for the remaining types. It rewrites ZB_SP_DET to SPRZEDAZ_DET
	 * and looks up TypDokRozl through Rozlicza in the same way as the store-table version.
	 */
	protected final static String SQL_Q_POZOSTALE_POZDOK_PCM = " SELECT \r\n"

			+ "DW.MagId as SklepId, "
			+ " PD.*, \r\n"
			+ "D.KolejnyWDniu, D.PoziomCen, D.DataDod, D.Opcja2, D.Opcja3, D.Opcja4,\r\n"
			+ "D.Param1, D.Param2, D.CenyZakBrutto, D.CenySpBrutto, st.AsId,\r\n"
			+ "SK.KontrId as KontrId, \r\n"

			+ "(select count(distinct(COALESCE(SKO.KontrId,0))) from RozPrtMag RPM, PrtMag PM, DokKontr SKO "
			+ "where RPM.DokId = PD.DokId and RPM.Kolejnosc = PD.Kolejnosc and RPM.TowId = PM.TowId and RPM.PMId = PM.PMId and RPM.Znaczenie = 0 and PM.Status <> 0 and SKO.DokId = D.DokId and SKO.KontrId = PM.KontrId) as IleDostawcow,"
			+ "(select (COALESCE(SKO.kontrId,0)) from RozPrtMag RPM, PrtMag PM, DokKontr SKO "
			+ "where RPM.DokId = PD.DokId and RPM.Kolejnosc = PD.Kolejnosc and RPM.TowId = PM.TowId and RPM.PMId = PM.PMId and RPM.Znaczenie = 0 and PM.Status <> 0 and SKO.DokId = D.DokId and SKO.KontrId = PM.KontrId LIMIT 1) as DostId, "

			+ " 0 as PoprzDokId, \r\n"
			+ "D.Opcja1,\r\n"
			+ "cast(D.Data as Date) as Data, \r\n"
			+ "(case when D.TypDok = "
			+ TTypDokEnum.ZB_SP_DET.getValue()
			+ " then "
			+ TTypDokEnum.SPRZEDAZ_DET.getValue()
			+ " else D.TypDok end) as TypDok, \r\n"
			+ " 0 as DodatkowaOpcja, \r\n" 
			+ "(select RD.TypDok from Rozlicza SR "
			+ "left join Dok RD on (SR.DokId = RD.DokId and RD.TypDok in ("
			+ THDOneThreadSprzedazLoader_MYSQL.TYP_DOKI_DLA_DOK_ROZL
			+ "))\r\n"
			+ "\twhere SR.RozliczanyDokId = D.DokId LIMIT 1) as TypDokRozl \r\n"
			+ "  FROM \r\n"
			+ "\t PozDok PD \r\n"
			+ "\t inner join Dok D on (PD.DokId = D.DokId \r\n"
			+ "\t\t \tAND D.Data >= STR_TO_DATE('?1','%d/%m/%Y') \r\n"
			+ "\t\t    AND D.TypDok IN (?3) \r\n"
			+ "\t\t    AND D.Aktywny <> 0 )\r\n"
			+ "    inner join DWMagazynView DW on (D.MagId = DW.MagId and DW.MagId = ?2 ) \r\n"
			+ "    inner join Towar ST on (PD.TowId = ST.TowId )\r\n"
			+ " left outer join DokKontr sk on (d.DokId = sk.DokId) \r\n";

	/**
	 * Dok/PozDok form of the batch-correction query. It reaches the earlier document through
	 * Zaleznosc and resolves PoprzDokId and TypDok from its settling invoice, falling back to psd.
	 */
	protected final static String SQL_Q_KOREKTY_PARTII_PCM = " SELECT \r\n"

			+ "DW.MagId as SklepId, "
			+ " PD.*, \r\n"
			+ "D.KolejnyWDniu, D.PoziomCen, D.DataDod, D.Opcja2, D.Opcja3, D.Opcja4,\r\n"
			+ "D.Param1, D.Param2, D.CenyZakBrutto, D.CenySpBrutto, st.AsId,\r\n"
			+ "SK.KontrId as KontrId, \r\n"

			+ "(select count(distinct(COALESCE(SKO.KontrId,0))) from RozPrtMag RPM, PrtMag PM, DokKontr SKO "
			+ "where RPM.DokId = PD.DokId and RPM.Kolejnosc = PD.Kolejnosc and RPM.TowId = PM.TowId and RPM.PMId = PM.PMId and RPM.Znaczenie = 0 and PM.Status <> 0 and SKO.DokId = D.DokId and SKO.KontrId = PM.KontrId) as IleDostawcow,"
			+ "(select (COALESCE(SKO.kontrId,0)) from RozPrtMag RPM, PrtMag PM, DokKontr SKO "
			+ "where RPM.DokId = PD.DokId and RPM.Kolejnosc = PD.Kolejnosc and RPM.TowId = PM.TowId and RPM.PMId = PM.PMId and RPM.Znaczenie = 0 and PM.Status <> 0 and SKO.DokId = D.DokId and SKO.KontrId = PM.KontrId LIMIT 1) as DostId, "

			+ "\t\t\t(case when (select RD.TypDok from Rozlicza SR left join Dok RD  on (SR.DokId = RD.DokId and RD.TypDok in ("
			+ TYP_DOKI_DLA_DOK_ROZL
			+ "))     \r\n"
			+ "\t\t\t\twhere SR.RozliczanyDokId = psd.DokId LIMIT 1) > 0 then \r\n"
			+ "\t\t\t     (select RD.DokId from Rozlicza SR left join Dok RD  on (SR.DokId = RD.DokId and RD.TypDok in ("
			+ TYP_DOKI_DLA_DOK_ROZL
			+ "))     \r\n"
			+ "\t\t\t\t    where SR.RozliczanyDokId = psd.DokId LIMIT 1) \r\n"
			+ "\t\t\t\t\t\t\t\telse psd.DokId end) as PoprzDokId ,"
			+

			"\tD.Opcja1,\r\n"
			+ "cast(D.Data as Date) as Data, \r\n"
			+ "(case when (select  RD.TypDok from Rozlicza SR left join Dok RD  on (SR.DokId = RD.DokId and RD.TypDok in ("
			+ THDOneThreadSprzedazLoader_MYSQL.TYP_DOKI_DLA_DOK_ROZL
			+ "))\r\n"
			+ "\twhere SR.RozliczanyDokId = psd.DokId LIMIT 1) > 0 then \r\n"
			+ "     (select RD.TypDok from Rozlicza SR left join Dok RD  on (SR.DokId = RD.DokId and RD.TypDok in ("
			+ THDOneThreadSprzedazLoader_MYSQL.TYP_DOKI_DLA_DOK_ROZL
			+ "))\r\n"
			+ "\t    where SR.RozliczanyDokId = psd.DokId LIMIT 1) \r\n"
			+ " else psd.TypDok end) as TypDok , \r\n"
			+ "1 as DodatkowaOpcja, \r\n" // aby rozroznic zwyczajne faktury od
											// korekt partii
			+ "0 as TypDokRozl \r\n"
			+ "  FROM \r\n"
			+ "\t PozDok PD \r\n"
			+ "\t inner join Dok D on (PD.DokId = D.DokId \r\n"
			+ "\t\t \tAND D.Data >= STR_TO_DATE('?1','%d/%m/%Y') \r\n"
			+ "\t\t    AND D.TypDok = 73 \r\n"
			+ "\t\t    AND D.Aktywny <> 0 )\r\n"
			+ "    inner join DWMagazynView DW on (D.MagId = DW.MagId and DW.MagId = ?2 ) \r\n"
			+ "    inner join Towar ST on (PD.TowId = ST.TowId)\r\n"
			+ " join Zaleznosc Z on (D.DokId = Z.DokId)  \r\n"
			+ " join Dok psd on (z.PoprzedniDokId = psd.DokId and psd.TypDok in (?3))\r\n"
			+ " left outer join DokKontr sk on (psd.DokId = sk.DokId) \r\n";

	/**
	 * Combined PCM query that getPozDokSQL uses when the database is not central.
	 */
	protected final static String SQL_Q_POZDOK_PCM = SQL_Q_FAKTURY_ODB_POZDOK_PCM
			+ " UNION ALL \r\n"
			+ SQL_Q_POZOSTALE_POZDOK_PCM
			+ " UNION ALL \r\n"
			+ SQL_Q_KOREKTY_PARTII_PCM;

	protected final static String SQL_Q_CENA_SPRZEDAZY_DLA_KOREKTY_POARTII = "select SPD.CenaDet, SPD.CenaPoRab, SD.TypDok, SD.Opcja1 "
			+ " from SklepDok SD, SklepPozDok SPD where  SD.SklepId = SPD.SklepId and SD.SklepDokId = SPD.SklepDokId "
			+ " and SD.SklepDokId = ?1 "
			+ " and SD.SklepId = ?2 "
			+ " and SPD.SklepTowId = ?3 ";

	/**
	 * Sales price of the product on the earlier document (?1 document, ?2 store, ?3 product). Only
	 * the position that used the same batch (PMId) as correction position ?5 of document ?4 is
	 * considered. Ordering by Kolejnosc descending with LIMIT 1 returns the last such position.
	 */
	protected final static String SQL_Q_CENA_SPRZEDAZY_DLA_KOREKTY_PARTII_POZYCJI = "select SPD.CenaDet, SPD.CenaPoRab, SD.TypDok, SD.Opcja1 \r\n"
			+ " from SklepDok SD, SklepPozDok SPD, SklepRozPrtMag SR where \r\n"
			+ " SD.SklepId = SPD.SklepId and SD.SklepDokId = SPD.SklepDokId \r\n"
			+ " and SR.SklepId = SPD.SklepId and SR.Kolejnosc = SPD.Kolejnosc and SR.SklepDokId = SPD.SklepDokId \r\n"
			+ " and SD.SklepDokId = ?1 \r\n"
			+ " and SD.SklepId = ?2 \r\n"
			+ " and SPD.SklepTowId = ?3 \r\n"
			+ " and SR.PMId = (select SRK.PmId from SklepRozPrtMag SRK \r\n"
			+ "     where SRK.SklepId = SR.SklepId and SRK.SklepTowId = SR.SklepTowId and SRK.SklepDokId = ?4 and SRK.Kolejnosc = ?5 LIMIT 1) order by SPD.Kolejnosc desc LIMIT 1";

	/**
	 * Dok/PozDok form of the price query. It has no store filter, so the ?2 that is passed in is
	 * not placed.
	 */
	protected final static String SQL_Q_CENA_SPRZEDAZY_DLA_KOREKTY_PARTII_POZYCJI_PCM = "select PD.CenaDet, PD.CenaPoRab, D.TypDok, D.Opcja1 \r\n"
			+ " from Dok D, PozDok PD, RozPrtMag R where \r\n"
			+ " D.DokId = PD.DokId \r\n"
			+ " and R.Kolejnosc = PD.Kolejnosc and R.DokId = PD.DokId \r\n"
			+ " and D.DokId = ?1 \r\n"
			+ " and PD.TowId = ?3 \r\n"
			+ " and R.PMId = (select RK.PmId from RozPrtMag RK \r\n"
			+ "     where RK.TowId = R.TowId and RK.DokId = ?4 and RK.Kolejnosc = ?5 LIMIT 1) order by PD.Kolejnosc desc LIMIT 1";

	/**
	 * Fallback without the batch match: the last position of the product on the earlier document.
	 * It is used when the batch-matched lookup leaves salesPrice null.
	 */
	protected final static String SQL_Q_CENA_SPRZEDAZY_DLA_KOREKTY_PARTII_BEZ_PMID_POZYCJI = "select SPD.CenaDet, SPD.CenaPoRab, SD.TypDok, SD.Opcja1 \r\n"
			+ " from SklepDok SD, SklepPozDok SPD, SklepRozPrtMag SR where \r\n"
			+ " SD.SklepId = SPD.SklepId and SD.SklepDokId = SPD.SklepDokId \r\n"
			+ " and SR.SklepId = SPD.SklepId and SR.Kolejnosc = SPD.Kolejnosc and SR.SklepDokId = SPD.SklepDokId \r\n"
			+ " and SD.SklepDokId = ?1 \r\n"
			+ " and SD.SklepId = ?2 \r\n"
			+ " and SPD.SklepTowId = ?3 \r\n" + " order by SPD.Kolejnosc desc LIMIT 1";

	/**
	 * Dok/PozDok form of the fallback price query, again without a store filter.
	 */
	protected final static String SQL_Q_CENA_SPRZEDAZY_DLA_KOREKTY_PARTII_BEZ_PMID_POZYCJI_PCM = "select PD.CenaDet, PD.CenaPoRab, D.TypDok, D.Opcja1 \r\n"
			+ " from Dok D, PozDok PD, RozPrtMag R where \r\n"
			+ " D.DokId = PD.DokId \r\n"
			+ " and R.Kolejnosc = PD.Kolejnosc and R.DokId = PD.DokId \r\n"
			+ " and D.DokId = ?1 \r\n"
			+ " and PD.TowId = ?3 \r\n"
			+ " order by PD.Kolejnosc desc LIMIT 1";

	/**
	 * Rows arrive grouped by date, type, contractor and product, then in document and position
	 * order. The KOR_PRT handling in addPozDokToCurrentFact depends on this: consecutive
	 * correction rows of one document must arrive in position order.
	 */
	protected final static String SQL_ORDER_BY_WITH_TYP_DOK = "\torder by Data, typDok, KontrId,  TowId, SklepDokId, Kolejnosc";

	/**
	 * Same ordering for the Dok/PozDok queries, whose document column is DokId.
	 */
	protected final static String SQL_ORDER_BY_WITH_TYP_DOK_PCM = "\torder by Data, typDok, KontrId,  TowId, DokId, Kolejnosc";

	/**
	 * The thirteen placeholders are filled in the order in which getPreparedInsertedFactArgs
	 * builds its list, so the two must change together.
	 */
	protected final static String SQL_INSERT_FACT_INTO_TMP = "   insert into tmpSprzedaz(DataId, TowId, KontrId, TypDokId, DostId,\r\n"
			+ "         sprzedNetto,sprzedBrutto,sprzedIlosc,sprzedWCenZakNetto,sprzedWCenZakBrutto, \r\n"
			+ "         rabatNetto, rabatBrutto, asid)\r\n"
			+ "   values(?1,?2,?3,?4,?5,?6,?7,?8, ?9, ?10, ?11, ?12, ?13) \r\n";

	/**
	 * Overwrites existing facts of store ?1 that match a staged row on product, date, contractor,
	 * type and supplier, and sets aktywny to 1, which revives facts soft-deleted by
	 * SQL_DELETE_FACTS_FROM_DATE. The closing semicolon is where doLoadTempIntoFactTable splits
	 * this statement from the insert that follows it.
	 */
	protected final static String SQL_UPDATE_TMP_INTO_FACT_TABLE = "update DWSprzedazZakup z JOIN tmpSprzedaz t\r\n"
			+ "\t\t\t\t\t\t\t\t\tset  \r\n"
			+ "\t\t\t\t\t\t\t z.sprzedNetto = t.sprzedNetto,  \r\n"
			+ "\t\t\t\t\t\t\t z.sprzedBrutto = t.sprzedBrutto, \r\n"
			+ "\t\t\t\t\t\t\t z.sprzedIlosc = t.sprzedIlosc, \r\n"
			+ "\t\t\t\t\t\t\t z.sprzedWCenZakNetto = t.sprzedWCenZakNetto, \r\n"
			+ "\t\t\t\t\t\t\t z.sprzedWCenZakBrutto = t.sprzedWCenZakBrutto, \r\n"
			+ "\t\t\t\t\t\t\t z.rabatNetto = t.rabatNetto, \r\n"
			+ "\t\t\t\t\t\t\t z.rabatBrutto = t.rabatBrutto, \t\t\t\t\t\t\t\r\n"
			+ "\t\t\t\t\t\t\t z.asid = t.asid,  \r\n"
			+ "\t\t\t\t\t\t\t z.Zmiana = getdate(), \r\n"
			+ "\t\t\t\t\t\t\t z.Zakup = 0,  \r\n"
			+ "\t\t\t\t\t\t\t z.aktywny = 1 \r\n"
			+ "\t\t\t\t\t\t\t \t\twhere \r\n"
			+ "\t\t\t\t\t\t\t \t\t\tz.TowID = t.TowId\r\n"
			+ "\t\t\t\t\t\t\t \t\t\tand z.sklepId = ?1\r\n"
			+ "\t\t\t\t\t\t\t \t\t\tand z.DataId = t.DataId\r\n"
			+ "\t\t\t\t\t\t\t \t\t\tand z.KontrId = t.KontrId\r\n"
			+ "\t\t\t\t\t\t\t \t\t\tand z.TypDokId = t.TypDokId\r\n"
			+ "\t\t\t\t\t\t\t \t\t\tand z.DostId = t.DostId; ";

	/**
	 * Adds the staged rows that have no fact with the same five-column key for store ?1. Run after
	 * the update, it adds only new keys and leaves the updated ones alone.
	 */
	protected final static String SQL_INSERT_TMP_INTO_FACT_TABLE = "   insert into DWSprzedazZakup(DataId, SklepId, TowId, KontrId, TypDokId, DostId,\r\n"
			+ "         sprzedNetto,sprzedBrutto,sprzedIlosc,sprzedWCenZakNetto,sprzedWCenZakBrutto, \r\n"
			+ "         rabatNetto,rabatBrutto,asid, zmiana, Zakup, aktywny)\r\n"
			+ "\t SELECT DataId, ?1 ,TowId,KontrId, TypDokId, DostId,\r\n"
			+ "         sprzedNetto,sprzedBrutto,sprzedIlosc,sprzedWCenZakNetto,sprzedWCenZakBrutto, \r\n"
			+ "         rabatNetto,rabatBrutto, asid, getdate(), 0, 1 \r\n"
			+ "\t\tfrom tmpSprzedaz t\r\n"
			+ "\t\twhere not exists ( select 1 from DWSprzedazZakup s where s.TowID = t.TowId \r\n"
			+ "\t\tand s.sklepId = ?1\r\n" + "\t\tand s.DataId = t.DataId\r\n"
			+ "\t\tand s.KontrId = t.KontrId \r\n"
			+ "\t\tand s.DostId = t.DostId \r\n"
			+ "\t\tand s.TypDokId = t.TypDokId) \r\n";

	protected final static String SQL_DROP_TEMP_TABLES = " drop table tmpSprzedaz";

	/**
	 * Row and position currently being handled by addPozDokToCurrentFact. processRozPrtMag and
	 * processSalesPriceForKorPrt run as callbacks during that call and read these fields, so they
	 * are valid only while that row is being handled.
	 */
	private ResultSet currentRow = null;
	private TPCMPozDok currentPosition = null;

	/**
	 * Values of the last KOR_PRT position. The next KOR_PRT row with a negative IloscPlus repeats
	 * them with the opposite sign. Every non-KOR_PRT row sets this back to null.
	 */
	private TPCMPozDok previousPositionKorPrt = null;
	/**
	 * Written by processSalesPriceForKorPrt during the price lookups and read right after them. It
	 * is reset to null before the first lookup so that a lookup returning no row can be detected.
	 */
	private BigDecimal salesPrice = null;
	/**
	 * Sign chosen for the current row; processRozPrtMag reads it when signing each batch share.
	 */
	private TUwzglednianie uwzglednianie;

	/**
	 * Registers this loader under LOADER_ID_SPRZEDAZ_ZAKUP for the given job and store or
	 * warehouse.
	 */
	public THDOneThreadSprzedazLoader_MYSQL(TSystemJobThread job,
			IMagazyn ItemToLoadData) {
		super(job, ItemToLoadData, LOADER_ID_SPRZEDAZ_ZAKUP);
	}

	/**
	 * Splits a position whose batches come from several suppliers. It runs the batch query for the
	 * row's document and position and passes each batch row to processRozPrtMag, then returns
	 * true. When IleDostawcow is 0 or 1 it does nothing and returns false.
	 */
	protected boolean processMoreThanOneSuppliers(ResultSet row) throws SQLException {

		Long ileDostawcow = row.getLong("IleDostawcow");

		if (ileDostawcow != null && ileDostawcow > 1) {

			try {
				// The batch query is already fully filled by getQueryParametrized, so it runs with
				// an empty argument array.
				engine.processResultSet(engine.getQueryResultSet(
						getPreparedBatchPositionSQL(row.getLong("DokId"), row.getLong("Kolejnosc")), 
						new Object[0]),
						new JDBCEngine.IJDBCRowProcessor() {
							@Override
							public void processRow(ResultSet resultSetRow) throws Exception {
								processRozPrtMag(resultSetRow);
							}
						}
				);
			} catch (Exception e) {
				e.printStackTrace();
				throw new SQLException(e.getMessage(), e);
			}
			// Errors from the batch query are printed and rethrown.
			return true;
		}
		return false;

	}

	/**
	 * Adds one batch's share of currentPosition. Purchase values come from the batch itself:
	 * quantity times CenaZak, plus tax from the batch's Stawka. Sales and discount values are the
	 * position's values scaled by the quantity ratio, kept to 8 decimals and rounded to 2. A batch
	 * of 4 from a position of 10 with netto 100.00 gives a ratio of 0.40000000 and a netto of
	 * 40.00. currentPosition's quantity must be non-zero, or the division throws.
	 */
	protected void processRozPrtMag(ResultSet rozPrtMag) throws Exception {
		BigDecimal iloscPrt = rozPrtMag.getBigDecimal("IloscPrt");
		TTypDokEnum typDok = TEntity.getEnumValue(TTypDokEnum.values(), currentRow.getShort("TypDok"));
		// For PLUS types other than the three receiver-invoice types, the batch quantity is
		// negated first, so every value derived from it below carries the flipped sign.
		if (uwzglednianie == TUwzglednianie.PLUS && typDok != TTypDokEnum.FAKT_ODB && typDok != TTypDokEnum.KOPIA_FAKT_ODB && typDok != TTypDokEnum.FAKT_KOR_ODB)
			iloscPrt = iloscPrt.negate();
		BigDecimal cenaPrt = rozPrtMag.getBigDecimal("CenaZak");

		// The fact row is looked up with the batch's own DostId rather than the one selected for
		// the whole position.
		findOrCreateCurrentFact(currentRow, rozPrtMag.getLong("DostId"));

		TPCMPozDok position = new TPCMPozDok();

		BigDecimal netto = iloscPrt.multiply(cenaPrt);
		BigDecimal podatek = TPCMUtils.podatekZNetto(rozPrtMag.getInt("Stawka"), netto);
		position.setIlosc(iloscPrt);
		position.setWartSprzedWCenieZakNetto(netto);
		position.setWartSprzedWCenieZakBrutto(netto.add(podatek));

		BigDecimal proporcja = iloscPrt.divide(currentPosition.getIlosc(), 8, RoundingMode.HALF_UP);
		position.setWartoscNetto(currentPosition.getWartoscNetto().multiply(proporcja).setScale(2, RoundingMode.HALF_UP));
		position.setWartoscBrutto(currentPosition.getWartoscBrutto().multiply(proporcja).setScale(2, RoundingMode.HALF_UP));
		position.setRabatNetto(currentPosition.getRabatNetto().multiply(proporcja).setScale(2, RoundingMode.HALF_UP));
		position.setRabatBrutto(currentPosition.getRabatBrutto().multiply(proporcja).setScale(2, RoundingMode.HALF_UP));

		addValuesToCurrentFactRow(uwzglednianie, position);
	}

	/**
	 * Sets salesPrice from a looked-up position on the earlier document. The choice follows the
	 * correction row's resolved type, read from currentRow and not from the looked-up row.
	 * Invoice, receipt and issue types take CenaPoRab; the MW group takes CenaDet or CenaPoRab
	 * depending on the looked-up Opcja1; every other type takes CenaDet. When the query returns no
	 * row, salesPrice keeps its previous value.
	 */
	protected void processSalesPriceForKorPrt(ResultSet pozDok) throws Exception {

		TTypDokEnum typDok = TEntity.getEnumValue(TTypDokEnum.values(), currentRow.getShort("TypDok"));
		switch (typDok) {
		case FAKT_FORM:
		case FAKT_KOR_FORM:
		case FAKT_ODB:
		case KOPIA_FAKT_ODB:
		case FAKT_KOR_ODB:
		case PARAGON:
		case SPRZEDAZ_DET:
		case ZB_SP_DET:
		case WZ:
		case OBR_OPAK:
		case SPRZEDAZ_WINIET:
		case ZWROT_WINIET:
		case ZW_PAR:
			salesPrice = pozDok.getBigDecimal("CenaPoRab");
			break;

		case MW:
		case CENTR_POM_MW:
		case ROZB_WYD:
		case ZW_ODB:

			// Opcja1 equal to CENY_SPRZEDAZY selects CenaPoRab; any other value selects CenaDet.
			if (pozDok.getInt("Opcja1") != TRodzajMW.CENY_SPRZEDAZY.getValue())
				salesPrice = pozDok.getBigDecimal("CenaDet");
			else
				salesPrice = pozDok.getBigDecimal("CenaPoRab");
			break;

		default:
			salesPrice = pozDok.getBigDecimal("CenaDet");
		}
	}

	@Override
	protected boolean processThisPozDok(ResultSet pozDok) throws Exception {
		if (pozDok.getInt("DodatkowaOpcja") == 1) {
			/* is KOR_PRT */
			pcmUtils.initFromResultSet(pozDok);
			TTypDokEnum typDok = pcmUtils.getTypDok();
			if (currentTdAsList != null	&& !currentTdAsList.contains(typDok.getValue()))
				return false;
		}
		return true;
	}

	@Override
	protected void addPozDokToCurrentFact(ResultSet row) throws Exception {

		currentRow = row;
		TPCMPozDok position = new TPCMPozDok();
		currentPosition = position;

		// This must come before every pcmUtils getter used below and in the sign methods, since
		// they all read the row loaded here.
		pcmUtils.initFromResultSet(row);
		TTypDokEnum typDok = pcmUtils.getTypDok();
		if (row.getInt("DodatkowaOpcja") == 1) {
			/* is KOR_PRT */
			uwzglednianie = getUwzglednianieDlaKorPrt(typDok, row);
			if (uwzglednianie == TUwzglednianie.POMIJAC)
				return;

			if (currentTdAsList != null	&& !currentTdAsList.contains(typDok.getValue()))
				return;

			// A negative IloscPlus marks the reversing row of a correction. It repeats the
			// previous correction position's quantity and sales values with the opposite sign, and
			// takes only its purchase values from its own Netto and Podatek. The row is dropped
			// when there is no previous correction position.
			BigDecimal ilosc = row.getBigDecimal("IloscPlus");
			if (ilosc.signum() < 0) {
				if (previousPositionKorPrt == null)
					return;
				position.setIlosc(previousPositionKorPrt.getIlosc().negate());
				position.setWartoscNetto(previousPositionKorPrt.getWartoscNetto().negate());
				position.setWartoscBrutto(previousPositionKorPrt.getWartoscBrutto().negate());
				position.setWartSprzedWCenieZakNetto(row.getBigDecimal("Netto"));
				position.setWartSprzedWCenieZakBrutto(row.getBigDecimal("Netto").add(row.getBigDecimal("Podatek")));
			} else {
				// Positive correction row: purchase values come from the row itself, and sales
				// values are rebuilt from a sales price found on the earlier document.
				BigDecimal netto = row.getBigDecimal("Netto");
				BigDecimal podatek = row.getBigDecimal("Podatek");
				position.setIlosc(ilosc);
				position.setWartSprzedWCenieZakNetto(netto);
				position.setWartSprzedWCenieZakBrutto(netto.add(podatek));

				salesPrice = null;
				try {
					// The product key passed to the price queries is SklepTowId on a central
					// database and TowId otherwise, matching the product column each query variant
					// filters on.
					Long towId = null;
					if (engine.getJPADatabase().isCentrala())
						towId = row.getLong("SklepTowId");
					else
						towId = row.getLong("TowId");

					engine.processResultSet(
							engine.getQueryResultSet(
									getPreparedSalesPriceBatchPositionSQL(row.getLong("PoprzDokId"),towId,row.getLong("DokId"),	row.getLong("Kolejnosc")),
									new Object[0]),
							new JDBCEngine.IJDBCRowProcessor() {
								@Override
								public void processRow(ResultSet resultSetRow) throws Exception {
									processSalesPriceForKorPrt(resultSetRow);
								}
							}
					);
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
				// Second attempt, without the batch match, when the first lookup set no price.
				if (salesPrice == null) {
					try {
						Long towId = null;
						if (engine.getJPADatabase().isCentrala())
							towId = row.getLong("SklepTowId");
						else
							towId = row.getLong("TowId");

						engine.processResultSet(
								engine.getQueryResultSet(
										getPreparedSalesPriceBatchPositionWithoutPMIdSQL(row.getLong("PoprzDokId"),towId),
										new Object[0]),
								new JDBCEngine.IJDBCRowProcessor() {
									@Override
									public void processRow(ResultSet resultSetRow) throws Exception {
										processSalesPriceForKorPrt(resultSetRow);
									}
								}
						);
					} catch (Exception e) {
						e.printStackTrace();
						throw e;
					}
				}

				// The last fallback is the row's own CenaDet.
				if (salesPrice == null)
					salesPrice = row.getBigDecimal("CenaDet");

				// Worked example: a Stawka of 2300 becomes a rate of 0.23 (divided by 10000 and
				// rounded to two places, so 550 becomes 0.06). A salesPrice of 10.00 then gives
				// cena 12.30 and a tax per unit of 12.30 × 0.23 / 1.23 = 2.30. For quantity 3 this
				// gives podatek 6.90 and netto 36.90 − 6.90 = 30.00. A rate of zero or below
				// leaves cena at salesPrice and the tax at 0.
				BigDecimal stawka = new BigDecimal(row.getInt("stawka"));
				BigDecimal cena = null;
				if (stawka.signum() <= 0) {
					stawka = new BigDecimal((double) 0.00);
					cena = salesPrice;
				} else {
					stawka = stawka.divide(BigDecimal.valueOf(10000.00), 2, RoundingMode.HALF_UP);
					cena = salesPrice.multiply((BigDecimal.ONE).add(stawka)).setScale(2, RoundingMode.HALF_UP);
				}
				BigDecimal podatekOdCeny = cena.multiply(stawka).divide((BigDecimal.ONE).add(stawka), 2, RoundingMode.HALF_UP);
				podatek = ilosc.multiply(podatekOdCeny).setScale(2, RoundingMode.HALF_UP);
				netto = ilosc.multiply(cena).subtract(podatek).setScale(2, RoundingMode.HALF_UP);

				position.setWartoscNetto(netto);
				position.setWartoscBrutto(netto.add(podatek));
			}

			// Correction positions carry no discount.
			position.setRabatBrutto(BigDecimal.ZERO);
			position.setRabatNetto(BigDecimal.ZERO);

			// The copy is taken after both branches, so a reversing row also becomes the previous
			// position. A stored quantity of 5 turns into −5 after one negative row.
			if (previousPositionKorPrt == null)
				previousPositionKorPrt = new TPCMPozDok();

			previousPositionKorPrt.setIlosc(position.getIlosc());
			previousPositionKorPrt.setWartoscNetto(position.getWartoscNetto());
			previousPositionKorPrt.setWartoscBrutto(position.getWartoscBrutto());
			previousPositionKorPrt.setWartSprzedWCenieZakNetto(position.getWartSprzedWCenieZakNetto());
			previousPositionKorPrt.setWartSprzedWCenieZakBrutto(position.getWartSprzedWCenieZakBrutto());

			addValuesToCurrentFactRow(uwzglednianie, position);
		}

		else {
			// Any ordinary row ends a run of corrections, so a later negative correction row with
			// no correction before it is dropped.
			previousPositionKorPrt = null;
			// DodatkowaOpcja 2 marks a copy invoice that the query reports under a correction
			// type.
			uwzglednianie = getUwzglednianie(typDok, row, row.getInt("DodatkowaOpcja") == 2);
			if (uwzglednianie == TUwzglednianie.POMIJAC)
				return;

			// Each branch fills purchase values, then sales values, then discounts. The default
			// values purchase at MAG and sales at PODST.
			switch (typDok) {
			case ZW_PAR:
				countWithFifoCheck(position, row, TWKtorejCenie.MAG, TWKtorejCenie.PODST);
				break;
			case MW:
			case CENTR_POM_MW:
			case ROZB_WYD:
			case ZW_ODB:
				countWithFifoAndOpcja1Check(position, row);
				break;
			case STRATA:
				// STRATA values purchase at PODST only in CENA_MAG mode with neither
				// isFifoRozliczaneWCenachMagaz nor isPracaZPartiami set; otherwise it uses MAG.
				// Sales are at DET in both cases.
				if (	 	pcmUtils.getPoziomCen().equals(TPCMUtils.TPoziomCen.CENA_MAG) && !pcmUtils.isFifoRozliczaneWCenachMagaz()  
						&& !pcmUtils.isPracaZPartiami()) {
					countStandardForPosition(position, row, TWKtorejCenie.PODST, TWKtorejCenie.DET);
				} else {
					countStandardForPosition(position, row, TWKtorejCenie.MAG, TWKtorejCenie.DET);
				}
				break;
			case RECEPTURA:
			case ZMIANA_STAWKI_VAT:
			case PRZESUNIECIE:
			case PRZESUNIECIE_GRATISY:
				countWithFifoCheck(position, row, TWKtorejCenie.MAG, TWKtorejCenie.DET);
				break;
			case RW:
			case MMW:
			case WYDANIE_PREZENTU:
				countStandardForPosition(position, row, TWKtorejCenie.MAG, TWKtorejCenie.DET);
				break;
			case KOREKTA_FIFO:
				countForKorektaFifo(position, row);
				break;
			case PRZECENA:
				countForPrzecena(position, row);
				break;
			default:
				countStandardForPosition(position, row, TWKtorejCenie.MAG, TWKtorejCenie.PODST);
				break;
			}

			// With more than one supplier the position is not added whole;
			// processMoreThanOneSuppliers adds it batch by batch, scaling from currentPosition,
			// which is this position.
			Long ileDostawcow = row.getLong("IleDostawcow");

			if (ileDostawcow != null && ileDostawcow > 1) {
				processMoreThanOneSuppliers(row);
			} else {
				addValuesToCurrentFactRow(uwzglednianie, position);
			}
		}
	}

	/**
	 * Sign for a batch correction, chosen by the resolved earlier type. The listed sales, issue
	 * and transfer types give MINUS. ZB_SP_DET gives MINUS only on a central base, and OBR_OPAK
	 * only when Opcja1 is 1. Everything else gives POMIJAC, which makes the caller return without
	 * adding anything.
	 */
	private TUwzglednianie getUwzglednianieDlaKorPrt(TTypDokEnum typDok, ResultSet row) throws Exception {
		switch (typDok) {
		case FAKT_ODB:
		case KOPIA_FAKT_ODB:
		case FAKT_KOR_ODB:
		case PARAGON:
		case SPRZEDAZ_DET:
		case SPRZEDAZ_WINIET:
		case MW:
		case CENTR_POM_MW:
		case STRATA:
		case RECEPTURA:
		case ZMIANA_STAWKI_VAT:
		case PRZESUNIECIE:
		case PRZESUNIECIE_GRATISY:
		case RW:
		case MMW:
		case WYDANIE_PREZENTU:
			return TUwzglednianie.MINUS;
		case ZB_SP_DET:
			if (pcmUtils.isBazaCentralna())
				return TUwzglednianie.MINUS;
			return TUwzglednianie.POMIJAC;

		case WZ:
		case ROZB_WYD:
			return TUwzglednianie.MINUS;
		case OBR_OPAK:
			return pcmUtils.getOpcja1() == 1 ? TUwzglednianie.MINUS : TUwzglednianie.POMIJAC;
			
		default:
			return TUwzglednianie.POMIJAC;
		}
	}

	/**
	 * Sign for an ordinary row. The listed sales and issue types count PLUS, while copy invoices,
	 * ZWROT_WINIET and KOPIA_FAKT_FORM count MINUS. Correction invoices count PLUS unless they are
	 * flagged as copies. WZ, ROZB_WYD, ZW_ODB and OBR_OPAK count only when TypDokRozl is 0, that
	 * is, when no settling invoice was found.
	 */
	private TUwzglednianie getUwzglednianie(TTypDokEnum typDok, ResultSet row, boolean kopiaFaktOdbJakoFaktKor) throws Exception {
		Short typDokRozl = row.getShort(P_TYP_DOK_ROZL);
		Short opcja = row.getShort(P_OPCJA);
		
		switch (typDok) {
		case FAKT_FORM:
		case PARAGON:
		case SPRZEDAZ_DET:
		case SPRZEDAZ_WINIET:
		case MW:
		case CENTR_POM_MW:
		case STRATA:
		case RW:
		case MMW:
		case PRZECENA:
			return TUwzglednianie.PLUS;
			
		case FAKT_KOR_FORM:
		case FAKT_KOR_ODB:
			return kopiaFaktOdbJakoFaktKor ? TUwzglednianie.MINUS : TUwzglednianie.PLUS;
			
		case FAKT_ODB:
			// FAKT_ODB is skipped when Opcja4 equals TFakturaZaliczkowa.TAK.
			return pcmUtils.getOpcja4() == TFakturaZaliczkowa.TAK.getValue()	 ? TUwzglednianie.POMIJAC : 
						 TUwzglednianie.PLUS;
			
		case KOPIA_FAKT_ODB:
		case ZWROT_WINIET:
		case KOPIA_FAKT_FORM:
			return TUwzglednianie.MINUS;
			
		case ZB_SP_DET:
			return	pcmUtils.isBazaCentralna() ? 
					TUwzglednianie.PLUS : 
					TUwzglednianie.POMIJAC;
			
		case WZ:
			return	typDokRozl == 0 ? 
					TUwzglednianie.PLUS : 
					TUwzglednianie.POMIJAC;
			
		case OBR_OPAK:
			return pcmUtils.getOpcja1() == 1 && typDokRozl == 0 ? 
					TUwzglednianie.MINUS : 
					TUwzglednianie.POMIJAC;

		case ZW_PAR:
			// ZW_PAR counts MINUS only when Opcja1 is 0.
			return opcja == 0 ? 
					TUwzglednianie.MINUS : 
					TUwzglednianie.POMIJAC;
			
		case ROZB_WYD:
			return	typDokRozl == 0 ? 
					TUwzglednianie.PLUS	: 
					TUwzglednianie.POMIJAC;
			
		case ZW_ODB:
			return typDokRozl == 0 ? 
					TUwzglednianie.MINUS : 
					TUwzglednianie.POMIJAC;
			
		case RECEPTURA:
		case PRZESUNIECIE:
		case PRZESUNIECIE_GRATISY:
			// RECEPTURA and the transfer types count MINUS only for positions whose effective
			// quantity is zero or negative; positive ones are skipped.
			return	pcmUtils.getIloscEfektywna().compareTo(BigDecimal.ZERO) > 0 ?
					TUwzglednianie.POMIJAC:
					TUwzglednianie.MINUS;
			
		case ZMIANA_STAWKI_VAT:
			// ZMIANA_STAWKI_VAT counts PLUS for any position type other than PRZYCHOD.
			return	!pcmUtils.getTypPoz().equals(TTypPozEnum.PRZYCHOD) ? 
					TUwzglednianie.PLUS	: 
					TUwzglednianie.POMIJAC;
			
		case WYDANIE_PREZENTU:
			return TUwzglednianie.PLUS;
			
		case KOREKTA_FIFO:
			// KOREKTA_FIFO counts only when isFifoRozliczaneWCenachMagaz is true.
			return pcmUtils.isFifoRozliczaneWCenachMagaz() ? 
					TUwzglednianie.PLUS : 
					TUwzglednianie.POMIJAC;
			
		default:
			return TUwzglednianie.POMIJAC;
		}
	}

	/**
	 * Joins the ids with " , " and cuts off the trailing three characters, so ["1","2"] builds "1
	 * , 2 , " and returns "1 , 2". The list must hold at least one element; an empty list makes
	 * substring throw StringIndexOutOfBoundsException.
	 */
	protected String getTowIdsAsSQLParam(List<String> part) {
		StringBuilder sb = new StringBuilder();
		for (String s : part) {
			sb.append(s);
			sb.append(" , ");
		}
		return sb.toString().substring(0, sb.length() - 3);
	}

	/**
	 * PRZECENA yields a change of value only. Sales values are the PODST valuation minus the DET
	 * valuation, so PODST netto 120.00 and DET netto 100.00 give 20.00. Quantity, purchase values
	 * and discounts are zero.
	 */
	private void countForPrzecena(TPCMPozDok position, ResultSet row) throws Exception {
		position.setWartSprzedWCenieZakNetto(BigDecimal.ZERO);
		position.setWartSprzedWCenieZakBrutto(BigDecimal.ZERO);
		position.setIlosc(BigDecimal.ZERO);
		position.setRabatNetto(BigDecimal.ZERO);
		position.setRabatBrutto(BigDecimal.ZERO);

		TNettoIPodatek nettoIPodatek = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.PODST, row);
		TNettoIPodatek nettoIPodatekDet = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.DET, row);

		position.setWartoscNetto(nettoIPodatek.getNetto().subtract(nettoIPodatekDet.getNetto()));
		position.setWartoscBrutto(nettoIPodatek.getBrutto().subtract(nettoIPodatekDet.getBrutto()));
	}

	/**
	 * KOREKTA_FIFO carries only a change of purchase value. Netto is the row's Wartosc, and brutto
	 * adds 0.01 × LkVatNaL(Stawka) × netto, rounded to 4 places. Quantity and all sales and
	 * discount values are zero.
	 */
	private void countForKorektaFifo(TPCMPozDok position, ResultSet row) throws Exception {
		BigDecimal wartSprzedWCenieZakNetto = row.getBigDecimal("Wartosc");
		BigDecimal auxPodatek = BigDecimal
			.valueOf(0.01)
			.multiply(TPCMUtils.LkVatNaL(row.getInt("Stawka")))
			.multiply(wartSprzedWCenieZakNetto)
			.setScale(4, RoundingMode.HALF_UP);
		position.setWartSprzedWCenieZakNetto(wartSprzedWCenieZakNetto);
		position.setWartSprzedWCenieZakBrutto(auxPodatek.add(wartSprzedWCenieZakNetto));

		position.setIlosc(BigDecimal.ZERO);
		position.setWartoscNetto(BigDecimal.ZERO);
		position.setWartoscBrutto(BigDecimal.ZERO);
		position.setRabatNetto(BigDecimal.ZERO);
		position.setRabatBrutto(BigDecimal.ZERO);
	}

	/**
	 * Valuation for the MW group. Purchase uses PODST only for an MW document in CENA_MAG mode,
	 * with neither FIFO nor batches and with Opcja1 other than CENY_SPRZEDAZY; every other case
	 * uses MAG. Sales use DET, unless Opcja1 is CENY_SPRZEDAZY, in which case they use PODST.
	 */
	private void countWithFifoAndOpcja1Check(TPCMPozDok position, ResultSet row) throws Exception {

		if (	pcmUtils.getTypDok() == TPCMUtils.TTypDokEnum.MW 
				&& !pcmUtils.isFifoRozliczaneWCenachMagaz()	  
				&& !pcmUtils.isPracaZPartiami()				  
				&& pcmUtils.getOpcja1() != TRodzajMW.CENY_SPRZEDAZY.getValue() 
				&& pcmUtils.getPoziomCen() == TPoziomCen.CENA_MAG 
			) {
			countAndFillCenaIWartZak(position, row, TWKtorejCenie.PODST);
		} else {
			countAndFillCenaIWartZak(position, row, TWKtorejCenie.MAG);
		}
		// The sales fill also sets the quantity, overwriting the one from the purchase fill.
		countAndFillCenaIWartSprzed(position, row, pcmUtils.getOpcja1() != TRodzajMW.CENY_SPRZEDAZY.getValue() ? TWKtorejCenie.DET : TWKtorejCenie.PODST);
		countRabatyAndFillPosition(position, row);
	}

	/**
	 * Purchase values come from PODST in CENA_MAG mode without FIFO or batches, for the four
	 * listed types only. When isFifoRozliczaneWCenachMagaz is set they come from
	 * wyliczWartMagazDokl, and otherwise from the zakup price passed in. Sales then come from the
	 * sprzedaz price. ZW_PAR is not in the list, so it never takes the first branch.
	 */
	private void countWithFifoCheck(TPCMPozDok position, ResultSet row, TWKtorejCenie zakup, TWKtorejCenie sprzedaz) throws Exception {
		if (	
				!pcmUtils.isFifoRozliczaneWCenachMagaz() 
				&& !pcmUtils.isPracaZPartiami()
				&& pcmUtils.getPoziomCen() == TPoziomCen.CENA_MAG 
				&& TObjectUtil.objectIn(pcmUtils.getTypDok(), new Object[] {
					TTypDokEnum.ZMIANA_STAWKI_VAT, TTypDokEnum.RECEPTURA,
					TTypDokEnum.PRZESUNIECIE, TTypDokEnum.PRZESUNIECIE_GRATISY,})
			) {
			countAndFillCenaIWartZak(position, row, TWKtorejCenie.PODST);
		} else if (pcmUtils.isFifoRozliczaneWCenachMagaz()) {
			countWartMagDoklAndFillPosition(position, row);
		} else {
			countAndFillCenaIWartZak(position, row, zakup);
		}
		countAndFillCenaIWartSprzed(position, row, sprzedaz);
		countRabatyAndFillPosition(position, row);
	}

	/**
	 * Sets only the purchase values; the quantity is left to the sales fill that follows.
	 */
	private void countWartMagDoklAndFillPosition(TPCMPozDok position, ResultSet row) throws Exception {
		TWartMagDokl wartMagDokl = pcmUtils.wyliczWartMagazDokl(row);
		position.setWartSprzedWCenieZakNetto(wartMagDokl.getWartSprzedWCenieZakNetto());
		position.setWartSprzedWCenieZakBrutto(wartMagDokl.getWartSprzedWCenieZakBrutto());
	}

	private void countStandardForPosition(TPCMPozDok position, ResultSet row, TWKtorejCenie zakup, TWKtorejCenie sprzedaz) throws Exception {
		countAndFillCenaIWartZak(position, row, zakup);
		countAndFillCenaIWartSprzed(position, row, sprzedaz);
		countRabatyAndFillPosition(position, row);
	}

	/**
	 * Must run after the sales fill, because it reads WartoscNetto and the tax computed as brutto
	 * minus netto.
	 */
	private void countRabatyAndFillPosition(TPCMPozDok position, ResultSet row) throws Exception {
		TRabaty rabaty = pcmUtils.obliczRabaty(position.getWartoscNetto(), position.getWartoscBrutto().subtract(position.getWartoscNetto()), row);
		position.setRabatBrutto(rabaty.getRabatBrutto());
		position.setRabatNetto(rabaty.getRabatNetto());
	}

	/**
	 * Sets the quantity and purchase values from the chosen price.
	 */
	private void countAndFillCenaIWartZak(TPCMPozDok position, ResultSet row, TWKtorejCenie wKtorejCenie) throws Exception {
		TNettoIPodatek nettoIPodatek = pcmUtils.obliczNettoIPodatek(wKtorejCenie, row);
		position.setIlosc(nettoIPodatek.getIlosc());
		position.setWartSprzedWCenieZakNetto(nettoIPodatek.getNetto());
		position.setWartSprzedWCenieZakBrutto(nettoIPodatek.getBrutto());
	}

	/**
	 * Sets the quantity and sales values; when it runs after countAndFillCenaIWartZak, its
	 * quantity replaces the earlier one.
	 */
	private void countAndFillCenaIWartSprzed(TPCMPozDok position, ResultSet row, TWKtorejCenie wKtorejCenie) throws Exception {
		TNettoIPodatek nettoIPodatek = pcmUtils.obliczNettoIPodatek(wKtorejCenie, row);
		position.setIlosc(nettoIPodatek.getIlosc());
		position.setWartoscNetto(nettoIPodatek.getNetto());
		position.setWartoscBrutto(nettoIPodatek.getBrutto());
	}

	@Override
	protected String getDeleteFactFromDateSQL() {
		return SQL_DELETE_FACTS_FROM_DATE;
	}

	@Override
	protected String getLastFactDateFutureForSklepSQL() {
		return SQL_Q_LAST_FACT_DATE_FUTURE;
	}

	/**
	 * Every document type this loader handles, as comma-separated text for an IN clause.
	 */
	@Override
	protected String getDokTypesFullListAsSQLParam() {

		return TObjectUtil.getElementsSeparatedByComa(Arrays.asList(new Short[] { 
				TTypDokEnum.WZ.getValue(),
				TTypDokEnum.MW.getValue(), 
				
				TTypDokEnum.ZW_ODB.getValue(),
				TTypDokEnum.ZW_PAR.getValue(),
				
				TTypDokEnum.RW.getValue(), 
				TTypDokEnum.MMW.getValue(),
				
				TTypDokEnum.PARAGON.getValue(), 
				TTypDokEnum.SPRZEDAZ_DET.getValue(),
				TTypDokEnum.STRATA.getValue(), 
				
				TTypDokEnum.WYDANIE_PREZENTU.getValue(), 
				TTypDokEnum.CENTR_POM_MW.getValue(),
				TTypDokEnum.ZB_SP_DET.getValue(), 
				
				TTypDokEnum.KOREKTA_FIFO.getValue(),
				
				TTypDokEnum.SPRZEDAZ_WINIET.getValue(), 
				TTypDokEnum.ZWROT_WINIET.getValue(), 
				TTypDokEnum.ROZB_WYD.getValue(),
				
				TTypDokEnum.FAKT_FORM.getValue(), 
				TTypDokEnum.FAKT_ODB.getValue(),
				TTypDokEnum.FAKT_KOR_ODB.getValue(), 
				TTypDokEnum.KOPIA_FAKT_ODB.getValue(), 
				TTypDokEnum.FAKT_KOR_FORM.getValue(), 
				
				TTypDokEnum.OBR_OPAK.getValue(),

				TTypDokEnum.RECEPTURA.getValue(), 
				TTypDokEnum.PRZESUNIECIE.getValue(),
				
				TTypDokEnum.PRZESUNIECIE_GRATISY.getValue(), 
				TTypDokEnum.PRZECENA.getValue(),
				
				TTypDokEnum.ZMIANA_STAWKI_VAT.getValue() }));

	}

	/**
	 * The full set without SPRZEDAZ_DET, FAKT_ODB, FAKT_KOR_ODB and KOPIA_FAKT_ODB; the last three
	 * are the types processDataPhaseTwo_Faktury loads.
	 */
	@Override
	protected List<Short> getDokTypesPhaseTwoList() {

		return Arrays.asList(new Short[] { 
				TTypDokEnum.WZ.getValue(),
				TTypDokEnum.MW.getValue(), 
				
				TTypDokEnum.ZW_ODB.getValue(),
				TTypDokEnum.ZW_PAR.getValue(),
				
				TTypDokEnum.RW.getValue(), 
				TTypDokEnum.MMW.getValue(),
				
				TTypDokEnum.PARAGON.getValue(), 

				TTypDokEnum.STRATA.getValue(), 
				
				TTypDokEnum.WYDANIE_PREZENTU.getValue(), 
				TTypDokEnum.CENTR_POM_MW.getValue(),
				
				TTypDokEnum.ZB_SP_DET.getValue(), 				
				TTypDokEnum.KOREKTA_FIFO.getValue(),
				
				TTypDokEnum.SPRZEDAZ_WINIET.getValue(), 
				TTypDokEnum.ZWROT_WINIET.getValue(), 
				TTypDokEnum.ROZB_WYD.getValue(),
				
				TTypDokEnum.FAKT_FORM.getValue(), 

				TTypDokEnum.FAKT_KOR_FORM.getValue(),			
				TTypDokEnum.OBR_OPAK.getValue(),
				TTypDokEnum.RECEPTURA.getValue(), 
				TTypDokEnum.PRZESUNIECIE.getValue(),
				TTypDokEnum.PRZESUNIECIE_GRATISY.getValue(), 
				TTypDokEnum.PRZECENA.getValue(),
				TTypDokEnum.ZMIANA_STAWKI_VAT.getValue() });

	}

	/**
	 * Types passed as ?3 to the queries for remaining types and for batch corrections. This is the
	 * full set without FAKT_ODB, FAKT_KOR_ODB, KOPIA_FAKT_ODB and FAKT_KOR_FORM.
	 */
	protected String getDokTypesInneAsSQLParam() {
		return TObjectUtil.getElementsSeparatedByComa(Arrays.asList(new Short[] { 
				TTypDokEnum.OBR_OPAK.getValue(),
				TTypDokEnum.WZ.getValue(), 	
				TTypDokEnum.MW.getValue(),	
				
				TTypDokEnum.ZW_ODB.getValue(),			
				TTypDokEnum.ZW_PAR.getValue(),	

				TTypDokEnum.RW.getValue(),					
				TTypDokEnum.MMW.getValue(),	

				TTypDokEnum.PARAGON.getValue(),			
				TTypDokEnum.SPRZEDAZ_DET.getValue(),
				TTypDokEnum.STRATA.getValue(),
				TTypDokEnum.RECEPTURA.getValue(),				
				
				TTypDokEnum.WYDANIE_PREZENTU.getValue(), 					
				TTypDokEnum.CENTR_POM_MW.getValue(),
				
				TTypDokEnum.ZB_SP_DET.getValue(),			
				TTypDokEnum.KOREKTA_FIFO.getValue(),
				
				TTypDokEnum.SPRZEDAZ_WINIET.getValue(), 								
				TTypDokEnum.ZWROT_WINIET.getValue(),		

				TTypDokEnum.PRZESUNIECIE.getValue(),					
				TTypDokEnum.ROZB_WYD.getValue(),									
				TTypDokEnum.PRZESUNIECIE_GRATISY.getValue(),		
				TTypDokEnum.ZMIANA_STAWKI_VAT.getValue(),			
				TTypDokEnum.PRZECENA.getValue(),
				
				TTypDokEnum.FAKT_FORM.getValue(), } ));
	}

	/**
	 * Fills the per-store insert statement with one aggregated row's values.
	 */
	@Override
	protected String getPreparedInsertFactIntoTempTableSQL(THDBaseRow r) {
		return JDBCEngine.getQueryParametrized(getInsertFactIntoTMPSQL(), getPreparedInsertedFactArgs(r).toArray());
	}

	protected String getInsertFactIntoTMPSQL() {
		return SQL_INSERT_FACT_INTO_TMP.replace("tmpSprzedaz", "tmpSprzedaz" + ItemToLoadData.getId());
	}

	/**
	 * The order must match the column list of SQL_INSERT_FACT_INTO_TMP: date, product, contractor,
	 * type and supplier, then five sales and purchase values, two discounts, and AsId last.
	 */
	protected List<Object> getPreparedInsertedFactArgs(THDBaseRow r) {
		return new ArrayList<>(Arrays.asList(new Number[] { r.getDataId(), r.getTowId(), r.getKontrId(), r.getTypDokId(), r.getDostId(), 
				r.getSprzedNetto(), r.getSprzedBrutto(), r.getSprzedIlosc(), r.getSprzedWCenZakNetto(), r.getSprzedWCenZakBrutto(),
				r.getRabatNetto(), r.getRabatBrutto(), r.getAsId() }));
	}

	/**
	 * Maps a configured kind of value to a position field. Tax is brutto minus netto in each price
	 * basis, so 123.00 − 100.00 gives 23.00. Quantity is returned for every basis except ZAKUP,
	 * which yields zero, and any unmatched combination yields zero.
	 */
	@Override
	protected BigDecimal getAppropriateValue(TDWDefWartEnums.TDWWartTyp typ, TDWDefWartEnums.TDWWartWCenie wCenie, TPCMPozDok pozDok) {
		switch (typ) {
		case BRUTTO:
			switch (wCenie) {
			case SPRZEDAZ:
				return pozDok.getWartoscBrutto();
			case ZAKUP:
				return pozDok.getWartSprzedWCenieZakBrutto();
			case RABAT_SPRZEDAZ:
				return pozDok.getRabatBrutto();
			default:
				return BigDecimal.ZERO;
			}
		case NETTO:
			switch (wCenie) {
			case SPRZEDAZ:
				return pozDok.getWartoscNetto();
			case ZAKUP:
				return pozDok.getWartSprzedWCenieZakNetto();
			case RABAT_SPRZEDAZ:
				return pozDok.getRabatNetto();
			default:
				return BigDecimal.ZERO;
			}
		case PODATEK:
			switch (wCenie) {
			case SPRZEDAZ:
				return pozDok.getWartoscBrutto().subtract(pozDok.getWartoscNetto());
			case ZAKUP:
				return pozDok.getWartSprzedWCenieZakBrutto().add(pozDok.getWartSprzedWCenieZakNetto().negate());
			case RABAT_SPRZEDAZ:
				return pozDok.getRabatBrutto().subtract(pozDok.getRabatNetto());
			default:
				return BigDecimal.ZERO;
			}
		case ILOSC:
			return wCenie == TDWDefWartEnums.TDWWartWCenie.ZAKUP	? 
					BigDecimal.ZERO : 
					pozDok.getIlosc();
		default:
			return BigDecimal.ZERO;
		}
	}

	/**
	 * A full import only inserts; otherwise existing facts are updated first and new keys inserted
	 * after. The table name gets the store id suffix so that it matches the table created by
	 * getCreateTempTablesSQL.
	 */
	@Override
	protected String getPreparedLoadTempIntoFactTableSQL() {
		String sql = "";
		if (fullImport) {
			sql = SQL_INSERT_TMP_INTO_FACT_TABLE;
		} else {
			sql = SQL_UPDATE_TMP_INTO_FACT_TABLE + "\r\n" + SQL_INSERT_TMP_INTO_FACT_TABLE;
		}

		return sql.replace("tmpSprzedaz", "tmpSprzedaz" + ItemToLoadData.getId());
	}

	/**
	 * Main-phase query. ?1 is the start date as text, which STR_TO_DATE parses with '%d/%m/%Y'; ?2
	 * is the store or warehouse id; ?3 is the type list from getDokTypesInneAsSQLParam.
	 */
	@Override
	protected String getPreparedOrderedPozDokSQL() {
		return JDBCEngine.getQueryParametrized(getPozDokSQL(), 		
				new Object[] { 	DateUtil.dateInJDBCFormat(startDate), 
								ItemToLoadData.getId(), 
								getDokTypesInneAsSQLParam() });
	}

	/**
	 * Central databases read the Sklep* tables and others the Dok/PozDok tables, each with its
	 * matching ORDER BY.
	 */
	protected String getPozDokSQL() {
		return engine.getJPADatabase().isCentrala() ?	SQL_Q_POZDOK + SQL_ORDER_BY_WITH_TYP_DOK : 
														SQL_Q_POZDOK_PCM + SQL_ORDER_BY_WITH_TYP_DOK_PCM;
	}

	@Override
	protected String getCreateTempTablesSQL() {
		return SQL_CREATE_TEMP_TABLE.replace("tmpSprzedaz", "tmpSprzedaz" + ItemToLoadData.getId());
	}

	@Override
	protected String getTruncateTempTablesSQL() {
		// Empties the per-store staging table so the next batch of facts starts with no rows.
		return "truncate table tmpSprzedaz" + ItemToLoadData.getId();
	}

	@Override
	protected String getDropTempTablesSQL() {
		return SQL_DROP_TEMP_TABLES.replace("tmpSprzedaz", "tmpSprzedaz" + ItemToLoadData.getId());
	}

	/**
	 * Phase-two query without the invoice branch, which processDataPhaseTwo_Faktury loads. ?1 is
	 * startDatePhaseTwo, and ?3 is the current type list, which serves both as document types and
	 * as the earlier-document types for corrections.
	 */
	@Override
	protected String getPreparedOrderedPozDokSQLPhaseTwo() {
		
		boolean centrala = engine.getJPADatabase().isCentrala();
		
		return JDBCEngine.getQueryParametrized(	
				(centrala ? SQL_Q_POZOSTALE_POZDOK : SQL_Q_POZOSTALE_POZDOK_PCM)
				+ "UNION ALL \r\n"
				+ (centrala ? SQL_Q_KOREKTY_PARTII : SQL_Q_KOREKTY_PARTII_PCM)
				+ (centrala ? SQL_ORDER_BY_WITH_TYP_DOK : SQL_ORDER_BY_WITH_TYP_DOK_PCM),
			new Object[] { 
				DateUtil.dateInJDBCFormat(startDatePhaseTwo), 
				ItemToLoadData.getId(),
				TObjectUtil.getElementsSeparatedByComa(currentTdAsList) });
	}

	/**
	 * Phase-three query filtered by SQL_Q_POZDOK_PHASE_THREE_CONDITION. It uses the Sklep* form
	 * and its ordering whether or not the database is central.
	 */
	@Override
	protected String getPreparedOrderedPozDokSQLPhaseThree() {
		
		return JDBCEngine.getQueryParametrized(	SQL_Q_POZDOK_PHASE_THREE + SQL_ORDER_BY_WITH_TYP_DOK,
				new Object[] { DateUtil.dateInJDBCFormat(startDatePhaseThree),
							   ItemToLoadData.getId(),
							   getDokTypesInneAsSQLParam()	});
	}

	/**
	 * Left empty: this loader deactivates no facts in this step.
	 */
	@Override
	protected void deleteFacts() throws Exception {
	}

	/**
	 * Removes the protected types before delegating, working on a copy so the caller's list is
	 * left unchanged. A list of WZ and RECEPTURA passes only WZ, and a list holding only protected
	 * types deletes nothing.
	 */
	@Override
	protected void deleteFactsPhaseTwo(List<Short> tdList) throws Exception {
		List<Short> not_to_delete = Arrays.asList(new Short[] { TTypDokEnum.OBR_OPAK.getValue(), 
															TTypDokEnum.RECEPTURA.getValue(), 
															TTypDokEnum.KOREKTA_PARTII_ZAMK_DNIA.getValue(),
															TTypDokEnum.PRZESUNIECIE.getValue(),
															TTypDokEnum.PRZESUNIECIE_GRATISY.getValue(),
															TTypDokEnum.ZMIANA_STAWKI_VAT.getValue()  });

		List<Short> tdl = new ArrayList<Short>();
		tdl.addAll(tdList);
		tdl.removeAll(not_to_delete);

		if (tdl.size() > 0) {
			super.deleteFactsPhaseTwo(tdl);
		}
	}

	/**
	 * The invoice pass runs before the superclass's own phase two.
	 */
	@Override
	protected void processDataPhaseTwo() throws Exception {
		
		processDataPhaseTwo_Faktury();
		
		super.processDataPhaseTwo();
	}

	/**
	 * Reloads receiver invoices changed since startDate. It first sets startDatePhaseTwo: null
	 * without batches, otherwise through initStartDatePhaseTwo over KOREKTA_PARTII_ZAMK_DNIA. It
	 * then switches currentTdAsList to the invoice types, which initStartDatePhaseTwo_Faktury and
	 * the KOR_PRT type check both read. Facts are deleted and reloaded only when one of the two
	 * dates is set. On failure the error is printed, the staging table is still loaded, and the
	 * error is logged without being rethrown.
	 */
	protected void processDataPhaseTwo_Faktury() throws Exception {
		
		boolean centrala = engine.getJPADatabase().isCentrala();
		
		try {
			
			 truncateTempTables();

			 if (!pracaZPartiami) {
					startDatePhaseTwo = null;
			 } else {
					// Temporary list read by initStartDatePhaseTwo; it is replaced just below.
					currentTdAsList = Arrays
						.asList(new Short[] { TTypDokEnum.KOREKTA_PARTII_ZAMK_DNIA.getValue() });

					initStartDatePhaseTwo();
			}			

			currentTdAsList = Arrays.asList(new Short[] { 
				TTypDokEnum.FAKT_ODB.getValue(), 
				TTypDokEnum.FAKT_KOR_ODB.getValue(),
				TTypDokEnum.KOPIA_FAKT_ODB.getValue() });

			Date startDateFaktury = initStartDatePhaseTwo_Faktury();

			if (startDatePhaseTwo != null || startDateFaktury != null) {

				deleteFactsPhaseTwo(currentTdAsList);
				String sql = null;			

				// Without batches, only the invoice query runs.
				if (!pracaZPartiami) {
					
					sql = JDBCEngine.getQueryParametrized(
							
							(centrala ? SQL_Q_FAKTURY_ODB_POZDOK  + SQL_ORDER_BY_WITH_TYP_DOK : 
										SQL_Q_FAKTURY_ODB_POZDOK_PCM + SQL_ORDER_BY_WITH_TYP_DOK_PCM),
							
							new Object[] { DateUtil.dateInJDBCFormat(startDateFaktury),
											ItemToLoadData.getId()	});
				} else {

					// With batches, the invoice rows are combined by UNION, which drops duplicate
					// rows, with batch corrections of WZ, ROZB_WYD and ZW_ODB documents dated from
					// startDatePhaseTwo. Only corrections whose earlier document was settled by
					// FAKT_ODB or FAKT_KOR_ODB pass the currentTdAsList check in
					// addPozDokToCurrentFact.
					sql = JDBCEngine.getQueryParametrized(
							(centrala ? SQL_Q_FAKTURY_ODB_POZDOK : SQL_Q_FAKTURY_ODB_POZDOK_PCM),
							new Object[] { 	DateUtil.dateInJDBCFormat(startDateFaktury), ItemToLoadData.getId() })

							+ " union \r\n"
							+ JDBCEngine.getQueryParametrized(
											(centrala ? SQL_Q_KOREKTY_PARTII	+ SQL_ORDER_BY_WITH_TYP_DOK :					
														SQL_Q_KOREKTY_PARTII_PCM + SQL_ORDER_BY_WITH_TYP_DOK_PCM),		
										new Object[] { DateUtil.dateInJDBCFormat(startDatePhaseTwo), 
													   ItemToLoadData.getId(),
													   TObjectUtil.getElementsSeparatedByComa(Arrays	.asList(	new Short[] { 
															   TTypDokEnum.WZ.getValue(), 
															   TTypDokEnum.ROZB_WYD.getValue(), 
															   TTypDokEnum.ZW_ODB.getValue()  }) ) });
				}

				// The query text is already filled, so it runs with no extra arguments, and each
				// row goes through processPozDok.
				engine.processResultSet(engine.getQueryResultSet(sql,new Object[0]),
					new JDBCEngine.IJDBCRowProcessor() {
						@Override
						public void processRow(ResultSet resultSetRow) throws Exception {
							processPozDok(resultSetRow);
						}
					}
				);
				flushFacts();
			}
		} catch (Exception e) {
			e.printStackTrace();
			loadTempIntoFactTable();
			logProgress(getFactErrorMssg(e.getMessage()) + getFaza());
		}
	}

	/**
	 * Start date for the invoice pass: the date getOldestDocDateChangedAfter returns for
	 * currentTdAsList after startDate, moved up to cutOffDate when it is earlier, or null when it
	 * finds none. It also sets endDate to the current time, and since it reads currentTdAsList it
	 * must be called after that list is set.
	 */
	protected Date initStartDatePhaseTwo_Faktury() {

		Date startDateFaktPhaseTwo = getOldestDocDateChangedAfter(startDate, currentTdAsList, true);
		if (startDateFaktPhaseTwo == null) {
			return null;
		} else {
			if (cutOffDate != null && startDateFaktPhaseTwo.before(cutOffDate)) {
				startDateFaktPhaseTwo = cutOffDate;
			}
		}
		endDate = new Date();
		return startDateFaktPhaseTwo;
	}

	/**
	 * Batch query for one position. ?1 is the store id, which only the store-table form uses.
	 */
	protected String getPreparedBatchPositionSQL(Long DokId, Long Kolejnosc) {

		String sql = "";
		if (engine.getJPADatabase().isCentrala()) {
			sql = SQL_Q_PARTIE_POZYCJI;
		} else {
			sql = SQL_Q_PARTIE_POZYCJI_PCM;
		}

		return JDBCEngine.getQueryParametrized(sql, new Object[] {
				ItemToLoadData.getId(), DokId, Kolejnosc });
	}

	/**
	 * Parameters are placed as ?1 earlier document, ?2 store, ?3 product key, ?4 correction
	 * document and ?5 its position order.
	 */
	protected String getPreparedSalesPriceBatchPositionSQL(Long PoprzDokId, Long SklepTowId, Long DokId, Long Kolejnosc) {

		String sql = "";
		if (engine.getJPADatabase().isCentrala()) {
			sql = SQL_Q_CENA_SPRZEDAZY_DLA_KOREKTY_PARTII_POZYCJI;
		} else {
			sql = SQL_Q_CENA_SPRZEDAZY_DLA_KOREKTY_PARTII_POZYCJI_PCM;
		}

		return JDBCEngine.getQueryParametrized(	sql,new Object[] { PoprzDokId, 
													ItemToLoadData.getId(), 
													SklepTowId, 
													DokId, Kolejnosc });
	}

	/**
	 * Fallback price lookup: ?1 is the earlier document, ?2 the store and ?3 the product key
	 * chosen by the caller.
	 */
	protected String getPreparedSalesPriceBatchPositionWithoutPMIdSQL(Long PoprzDokId, Long SklepTowIdLubTowId) {
		String sql = "";
		if (engine.getJPADatabase().isCentrala()) {
			sql = SQL_Q_CENA_SPRZEDAZY_DLA_KOREKTY_PARTII_BEZ_PMID_POZYCJI;
		} else {
			sql = SQL_Q_CENA_SPRZEDAZY_DLA_KOREKTY_PARTII_BEZ_PMID_POZYCJI_PCM;
		}

		return JDBCEngine.getQueryParametrized(	sql,
				new Object[] { PoprzDokId, 
							ItemToLoadData.getId(),
							SklepTowIdLubTowId });
	}

	@Override
	protected String getSprzadazZakupMssg() {
		return "sprzedaży";
	}

	@Override
	protected boolean isThisLastLoader() {
		return false;
	}

	@Override
	protected boolean isThisFistLoader() {
		return true;
	}

	/**
	 * Moves staged rows into DWSprzedazZakup in one transaction. The block is synchronized on job,
	 * so it does not interleave with other code synchronized on the same object. On failure the
	 * statement is closed, the transaction is rolled back, and an exception carrying getFaza is
	 * thrown. If the rollback itself fails, its message is used, with the original error as the
	 * cause. Truncation runs only after a successful commit.
	 */
	@Override
	protected void doLoadTempIntoFactTable() throws Exception {


		Statement statement = null;
		Connection connection = engine.getJDBCConnection();
		try {
			synchronized (job) {
				connection.setAutoCommit(false);
				statement = connection.createStatement();

				String[] statements = null;

				// Each piece gets ?1 set to the store id. A semicolon anywhere inside a
				// statement's text would split that statement in the wrong place.
				statements = getPreparedLoadTempIntoFactTableSQL().split(";");

				for (String stm : statements) {
					statement.executeUpdate(JDBCEngine.getQueryParametrized(stm,
							new Object[] { ItemToLoadData.getId() }));
				}

				connection.commit();
				statement.close();
			}
			truncateTempTables();

		} catch (Exception e) {
			TApplication.putOnLogIfLoggingMode(e);

			try {
				if (statement != null)
					statement.close();
				connection.rollback();
			} catch (Exception exc) {

				throw new Exception(exc.getMessage() + getFaza() + "", e);
			}
			throw new Exception(e.getMessage() + getFaza() + "", e);
		}

	}
}
