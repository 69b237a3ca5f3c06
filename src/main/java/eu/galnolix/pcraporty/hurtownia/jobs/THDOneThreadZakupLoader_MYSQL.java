/*
 * Fills the Zakup columns of DWSprzedazZakup for one IMagazyn from its document positions, as a
 * subclass that supplies SQL and per-row valuation to the inherited loader. The getters hand the
 * base class its statements: the last-loaded-day lookups, deactivation of facts from a start day,
 * the ordered position queries for phases one to three, and a per-id staging table tmpZakup<id>
 * that is merged into the fact table by an update followed by an insert. addPozDokToCurrentFact
 * turns each fetched row into quantity and values that are added to currentFact. Positions whose
 * batches carry more than one distinct DostId are valued batch by batch through a second query.
 * The shared pcmUtils holds the current row, so initFromResultSet must run before any of its
 * getters are read.
 */
package eu.galnolix.pcraporty.hurtownia.jobs;

import eu.galnolix.jobscheduler.TSystemJobThread;
import eu.galnolix.jpadb.JDBCEngine;
import eu.galnolix.pcmdb.model.IMagazyn;
import eu.galnolix.pcmwin.TPCMPozDok;
import eu.galnolix.pcmwin.TPCMUtils;
import eu.galnolix.pcraporty.hurtownia.data.entity.TDWDefWartEnums;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Class THDOneThreadZakupLoader_MYSQL.
 */
public class THDOneThreadZakupLoader_MYSQL extends THDOneThreadSprzedazZakupLoader_MYSQL {

    /**
     * Finds the newest dataId already loaded for store ?1 and type list ?2; only active rows
     * count, and COALESCE(Zakup,1)=1 also accepts rows whose Zakup is NULL.
     */
    protected static final String SQL_Q_LAST_FACT_DATE
            = "SELECT MAX(dataId) from DWSprzedazZakup where sklepId = ?1 "
            + "AND typDokId IN (?2) AND COALESCE(Zakup,1)=1 AND aktywny = 1 ";
    /**
     * Same lookup limited to dataId values before today's date in yyyymmdd integer form, so facts
     * dated today or later never count as the last loaded day.
     */
    protected static final String SQL_Q_LAST_FACT_DATE_FUTURE
            = SQL_Q_LAST_FACT_DATE + " and dataId < DATE_FORMAT(getdate(),'%Y%m%d') ";
    /**
     * Rows are not deleted but deactivated: every active Zakup fact of store ?1 from day ?2 onward
     * gets aktywny = 0 and a fresh zmiana, and the merge statements below set aktywny = 1 again on
     * rows they touch.
     */
    protected static final String SQL_DELETE_FACTS_FROM_DATE
            = "UPDATE DWSprzedazZakup set aktywny = 0, zmiana = getdate() "
            + "where sklepId = ?1 and dataid >= ?2 "
            + "and COALESCE(Zakup,1) = 1 and aktywny = 1";
    /**
     * Staging table for one load, renamed per IMagazyn id by the getters. The primary key on
     * DataID, DostID, TowID, KontrID and TypDokID makes a second insert with the same five values
     * fail, so each fact key may be staged only once per load.
     */
    protected static final String SQL_CREATE_TEMP_TABLE
            = "create temporary table tmpZakup(  \r\n"
            + "\t\t\t\t\tDataID int NOT NULL, \r\n"
            + "\t\t\t\t\tDostID int NOT NULL, \r\n"
            + "\t\t\t\t\tTowID \tint NOT NULL, \r\n"
            + "\t\t\t\t\tKontrID int NOT NULL, \r\n"
            + "\t\t\t\t\tTypDokID int NOT NULL, \r\n"
            + "\t\t\t\t\tzakupNetto decimal(15, 4) default 0.0 NULL, \r\n"
            + "\t\t\t\t\tzakupBrutto decimal(15, 4) default 0.0 NULL, \r\n"
            + "\t\t\t\t\tzakupIlosc decimal(15, 4) default 0.0 NULL, \r\n"
            + "\t\t\t\t\tzakupWCenSprzedNetto DECIMAL(15,4) DEFAULT 0.0 NULL, \r\n"
            + "\t\t\t\t\tzakupWCenSprzedBrutto DECIMAL(15,4) DEFAULT 0.0 NULL, \r\n"
            + "\t\t\t\t\tAsId int null,\r\n"
            + "\t\t\t\t\tPRIMARY KEY  ( \r\n"
            + "\t\t\t\t\tDataID ASC, \r\n"
            + "\t\t\t\t\tDostID ASC, \r\n"
            + "\t\t\t\t\tTowID ASC, \r\n"
            + "\t\t\t\t\tKontrID ASC,\r\n"
            + "\t\t\t\t\tTypDokID ASC));";
    /**
     * Central-database position query: one row per position of store ?3, on or after ?1 (placed
     * inside quotes and parsed with '%d/%m/%Y', so it must be day/month/year text), of an active
     * document whose type is in ?2. KontrId becomes 0 when the document has no counterparty.
     * IleDostawcow counts distinct KontrId values (0 for none) over the position's open batches
     * (Znaczenie = 0, Status <> 0), and DostId takes one of them through LIMIT 1 without ordering,
     * so it identifies a single value only when that count is 1. Positions whose SklepTowar has no
     * TowId are dropped by the inner join.
     */
    protected static final String SQL_Q_POZDOK
            = "SELECT ST.TowId,   \r\n"
            + "\t\t\t\t\tD.SklepDokId as DokId,   \r\n"
            + "\t\t\t\t\tPD.*,   \r\n"
            + "\t\t\t\t\tD.KolejnyWDniu,   \r\n"
            + "\t\t\t\t\tD.Data,   \r\n"
            + "\t\t\t\t\tD.TypDok,   \r\n"
            + "\t\t\t\t\tD.Opcja1,   \r\n"
            + "\t\t\t\t\tD.Opcja2,  \r\n"
            + "\t\t\t\t\tD.Opcja3,   \r\n"
            + "\t\t\t\t\tD.Opcja4,   \r\n"
            + "\t\t\t\t\tD.Param1,   \r\n"
            + "\t\t\t\t\tD.Param2,   \r\n"
            + "\t\t\t\t\tD.CenyZakBrutto,   \r\n"
            + "\t\t\t\t\tD.CenySpBrutto, \r\n"
            + "\t\t\t\t\tT.AsId, \r\n"
            + "\t\t\t\t   case WHEN SK.KontrId IS NULL THEN 0 ELSE SK.KontrId END as KontrId  \r\n"
            + "\t\t\t\t   ,(select count(distinct(COALESCE(SKO.KontrId,0))) from SklepRozPrtMag RPM, SklepPrtMag PM, SklepKontr SKO  where RPM.SklepId = PD.SklepId and RPM.SklepDokId = PD.SklepDokId and RPM.Kolejnosc = PD.Kolejnosc  \r\n"
            + "\t\t\t\t   and RPM.SklepTowId = PM.SklepTowId and RPM.SklepId = PM.SklepId and RPM.PMId = PM.PMId and RPM.Znaczenie = 0 and PM.Status <> 0 and SKO.SklepId = D.SklepId and SKO.SklepKontrId = PM.SklepKontrId) as IleDostawcow  \r\n"
            + "\t\t           ,(select (COALESCE(SKO.kontrId,0)) from SklepRozPrtMag RPM, SklepPrtMag PM, SklepKontr SKO where RPM.SklepId = PD.SklepId and RPM.SklepDokId = PD.SklepDokId and RPM.Kolejnosc = PD.Kolejnosc  \r\n"
            + "\t\t           and RPM.SklepTowId = PM.SklepTowId and RPM.SklepId = PM.SklepId and RPM.PMId = PM.PMId and RPM.Znaczenie = 0 and PM.Status <> 0 and SKO.SklepId = D.SklepId and SKO.SklepKontrId = PM.SklepKontrId LIMIT 1) as DostId \r\n"
            + "\t\t\t\tfrom   \r\n"
            + "\t\t\t\t\tSklepPozDok PD  \r\n"
            + "\t\t\t\t\tjoin SklepDok D on (PD.SklepId = D.SklepId and PD.SklepDokId = D.SklepDokId  \r\n"
            + "\t\t\t\t\t\tand D.Data >= STR_TO_DATE('?1','%d/%m/%Y')  \r\n"
            + "\t\t\t\t        and D.SklepId = ?3  \r\n"
            + "\t\t\t\t\t\tand D.Aktywny <> 0   \r\n"
            + "\t\t\t\t\t\tand D.TypDok in(?2))   \r\n"
            + "\t\t\t\t\tjoin SklepTowar ST on (PD.SklepId = ST.SklepId and PD.SklepTowId = ST.SklepTowId and st.towid is not null)  \r\n"
            + "\t\t\t\t\tjoin Towar T on (T.TowId = ST.TowId)      \r\n"
            + "\t\t\t\t \tLEFT outer join SklepKontr SK on (D.SklepId = SK.SklepId and D.SklepKontrId = SK.SklepKontrId) ";
    /**
     * Phase-three form of the central query with the same columns and parameters, narrowed to
     * goods or counterparties listed in DWZmianaPowTowar or DWZmianaPowKontr with the
     * OLD_DATA_DEACTIVATED status, plus documents with no SklepKontr match.
     */
    protected static final String SQL_Q_POZDOK_PHASE_THREE
            = "SELECT ST.TowId,   \r\n"
            + "\t\t\t\t\tD.SklepDokId as DokId,   \r\n"
            + "\t\t\t\t\tPD.*,   \r\n"
            + "\t\t\t\t\tD.KolejnyWDniu,   \r\n"
            + "\t\t\t\t\tD.Data,   \r\n"
            + "\t\t\t\t\tD.TypDok,   \r\n"
            + "\t\t\t\t\tD.Opcja1,   \r\n"
            + "\t\t\t\t\tD.Opcja2,  \r\n"
            + "\t\t\t\t\tD.Opcja3,   \r\n"
            + "\t\t\t\t\tD.Opcja4,   \r\n"
            + "\t\t\t\t\tD.Param1,   \r\n"
            + "\t\t\t\t\tD.Param2,   \r\n"
            + "\t\t\t\t\tD.CenyZakBrutto,   \r\n"
            + "\t\t\t\t\tD.CenySpBrutto, \r\n"
            + "\t\t\t\t\tT.AsId, \r\n"
            + "\t\t\t\t   case WHEN SK.KontrId IS NULL THEN 0 ELSE SK.KontrId END as KontrId  \r\n"
            + "\t\t\t\t   ,(select count(distinct(COALESCE(SKO.KontrId,0))) from SklepRozPrtMag RPM, SklepPrtMag PM, SklepKontr SKO  where RPM.SklepId = PD.SklepId and RPM.SklepDokId = PD.SklepDokId and RPM.Kolejnosc = PD.Kolejnosc  \r\n"
            + "\t\t\t\t   and RPM.SklepTowId = PM.SklepTowId and RPM.SklepId = PM.SklepId and RPM.PMId = PM.PMId and RPM.Znaczenie = 0 and PM.Status <> 0 and SKO.SklepId = D.SklepId and SKO.SklepKontrId = PM.SklepKontrId) as IleDostawcow  \r\n"
            + "\t\t           ,(select (COALESCE(SKO.kontrId,0)) from SklepRozPrtMag RPM, SklepPrtMag PM, SklepKontr SKO where RPM.SklepId = PD.SklepId and RPM.SklepDokId = PD.SklepDokId and RPM.Kolejnosc = PD.Kolejnosc  \r\n"
            + "\t\t           and RPM.SklepTowId = PM.SklepTowId and RPM.SklepId = PM.SklepId and RPM.PMId = PM.PMId and RPM.Znaczenie = 0 "
            + "and PM.Status <> 0 and SKO.SklepId = D.SklepId and SKO.SklepKontrId = PM.SklepKontrId LIMIT 1) as DostId \r\n"
            + "\t\t\t\tfrom   \r\n"
            + "\t\t\t\t\tSklepPozDok PD  \r\n"
            + "\t\t\t\t\tjoin SklepDok D on (PD.SklepId = D.SklepId "
            + "and PD.SklepDokId = D.SklepDokId  \r\n"
            + "\t\t\t\t\t\tand D.Data >= STR_TO_DATE('?1','%d/%m/%Y')  \r\n"
            + "\t\t\t\t        and D.SklepId = ?3  \r\n"
            + "\t\t\t\t\t\tand D.Aktywny <> 0   \r\n"
            + "\t\t\t\t\t\tand D.TypDok in(?2))   \r\n"
            + "\t\t\t\t\tjoin SklepTowar ST on (PD.SklepId = ST.SklepId "
            + "and PD.SklepTowId = ST.SklepTowId and st.towid is not null)  \r\n"
            + "\t\t\t\t\tjoin Towar T on (T.TowId = ST.TowId)      \r\n"
            + "\t\t\t\t \tLEFT outer join SklepKontr SK on (D.SklepId = SK.SklepId "
            + "and D.SklepKontrId = SK.SklepKontrId)   "
            + "WHERE (T.TowId in (select TowId from DWZmianaPowTowar where SklepId = PD.SklepId and StatusDW = "
            + THDOneThreadSprzedazZakupLoader.TStatusTowKontrLink.OLD_DATA_DEACTIVATED.getValue() + " ) \r\n"
            + " or SK.KontrId in (select KontrId from DWZmianaPowKontr where SklepId = SK.SklepId and Status = "
            + THDOneThreadSprzedazZakupLoader.TStatusTowKontrLink.OLD_DATA_DEACTIVATED.getValue() + ") or SK.KontrId is NULL)";
    /**
     * Form for a non-central database, reading Dok, PozDok, RozPrtMag and PrtMag; ?3 filters
     * through DWMagazynView, whose MagId is returned as SklepId so rows carry the same column
     * names as the central query. IleDostawcow and DostId are derived the same way, joined through
     * DokKontr.
     */
    protected static final String SQL_Q_POZDOK_PCM
            = "\t\t\t\tSELECT  \r\n"
            + "\t\t\t\t   st.TowId as TowId,  \r\n"
            + "\t\t\t\t   D.DokId as DokId,    \r\n"
            + "\t\t\t\t\tDW.MagId as SklepId,  \r\n"
            + "\t\t\t\t\tPD.*,   \r\n"
            + "\t\t\t\t\tD.KolejnyWDniu,   \r\n"
            + "\t\t\t\t\tD.Data as Data,   \r\n"
            + "\t\t\t\t\tD.TypDok,   \r\n"
            + "\t\t\t\t\tD.Opcja1,   \r\n"
            + "\t\t\t\t\tD.Opcja2,  \r\n"
            + "\t\t\t\t\tD.Opcja3,   \r\n"
            + "\t\t\t\t\tD.Opcja4,   \r\n"
            + "\t\t\t\t\tD.Param1,   \r\n"
            + "\t\t\t\t\tD.Param2,   \r\n"
            + "\t\t\t\t\tD.CenyZakBrutto,   \r\n"
            + "\t\t\t\t\tD.CenySpBrutto, \r\n"
            + "\t\t\t\t\tst.AsId, \r\n"
            + "\t\t\t\t   case WHEN SK.KontrId IS NULL THEN 0 ELSE SK.KontrId END as KontrId,   \r\n"
            + "\t\t\t\t   (select count(distinct(COALESCE(SKO.KontrId,0))) "
            + "from RozPrtMag RPM, PrtMag PM, DokKontr SKO where RPM.DokId = PD.DokId and RPM.Kolejnosc = PD.Kolejnosc  \r\n"
            + "\t\t\t\t   and RPM.TowId = PM.TowId and RPM.PMId = PM.PMId and RPM.Znaczenie = 0 and PM.Status <> 0 "
            + "and SKO.DokId = D.DokId and SKO.KontrId = PM.KontrId) as IleDostawcow, \r\n"
            + "\t\t\t\t   (select (COALESCE(SKO.kontrId,0)) from RozPrtMag RPM, PrtMag PM, DokKontr SKO where RPM.DokId = PD.DokId "
            + "and RPM.Kolejnosc = PD.Kolejnosc  \r\n"
            + "\t\t\t\t   and RPM.TowId = PM.TowId and RPM.PMId = PM.PMId and RPM.Znaczenie = 0 and "
            + "PM.Status <> 0 and SKO.DokId = D.DokId and SKO.KontrId = PM.KontrId LIMIT 1) as DostId  \r\n"
            + "\t\t\t\t\tFROM   \r\n"
            + "\t\t\t\t\tPozDok PD  \r\n"
            + "\t\t\t\t\tjoin Dok D on (PD.DokId = D.DokId  \r\n"
            + "\t\t\t\t\t\tand D.Data >= STR_TO_DATE('?1','%d/%m/%Y')  \r\n"
            + "\t\t\t\t\t\tand D.Aktywny <> 0   \r\n"
            + "\t\t\t\t\t\tand D.TypDok in(?2))   \r\n"
            + "\t\t\t\t\tjoin Towar st on (st.TowId = PD.TowId)  \r\n"
            + "\t\t\t\t   join DWMagazynView DW on (D.MagId = DW.MagId and DW.MagId = ?3)  \r\n"
            + "\t\t\t\t \tLEFT OUTER JOIN DokKontr SK on (D.DokId = SK.DokId) ";
    /**
     * Appended to every position query; sorting by day, type, KontrId and TowId delivers rows that
     * share those keys next to each other.
     */
    protected static final String SQL_ORDERBY_WITH_TYP_DOK
            = "   order by cast(d.Data as Date), d.TypDok, sk.KontrId, st.TowId";
    /**
     * Lists the open batches of one position (store ?1, document ?2, position order ?3) with
     * issued quantity, batch CenaZak and Stawka; DostId falls back to 0 when the batch has no
     * counterparty.
     */
    protected static final String SQL_Q_PARTIE_POZYCJI
            = "select RPM.IloscPrt, PM.CenaZak, PM.Stawka, COALESCE(SKO.KontrId,0) as DostId  \r\n"
            + "\t\t\t\t from SklepRozPrtMag RPM, SklepPrtMag PM left outer join SklepKontr SKO on (SKO.SklepId = PM.SklepId and SKO.SklepKontrId = PM.SklepKontrId)    \r\n"
            + "\t\t\t\t where   \r\n"
            + "\t\t\t\t\tRPM.SklepId = ?1 and RPM.SklepDokId = ?2 and RPM.Kolejnosc = ?3   \r\n"
            + "\t\t\t\t\tand RPM.SklepTowId = PM.SklepTowId and RPM.SklepId = PM.SklepId   \r\n"
            + "\t\t\t\t\tand RPM.PMId = PM.PMId and RPM.Znaczenie = 0 and PM.Status <> 0 ";
    /**
     * Non-central batch query; it contains no ?1, so the store id passed first by
     * getPreparedBatchPositionSQL has no effect on it.
     */
    protected static final String SQL_Q_PARTIE_POZYCJI_PCM
            = "select RPM.IloscPrt, PM.CenaZak, PM.Stawka, COALESCE(PM.KontrId,0) as DostId \r\n"
            + " from RozPrtMag RPM, PrtMag PM \r\n"
            + "  where \tRPM.DokId = ?2 and RPM.Kolejnosc = ?3 \tand RPM.TowId = PM.TowId \tand RPM.PMId = PM.PMId and RPM.Znaczenie = 0 and PM.Status <> 0 ";
    /**
     * Stages one fact; ?1 to ?11 follow the column list, and getPreparedInsertFactArgs must supply
     * values in exactly that order.
     */
    protected static final String SQL_INSERT_FACT_INTO_TMP
            = "   insert into tmpZakup(DataId, TowId, KontrId, TypDokId, DostId,\r\n"
            + "         zakupNetto,zakupBrutto,zakupIlosc,zakupWCenSprzedNetto,zakupWCenSprzedBrutto,\r\n"
            + "         asid)\r\n"
            + "   values(?1,?2,?3,?4,?5,\r\n"
            + "          ?6,?7,?8, ?9, ?10, ?11) \r\n";
    /**
     * First half of the merge: fact rows of store ?1 matching a staged row on TowID, DataId,
     * KontrId, TypDokId and DostId get the staged Zakup values, Zakup = 1 and aktywny = 1; columns
     * not named here keep their values.
     */
    protected static final String SQL_UPDATE_FACT_FROM_TEMP
            = "update DWSprzedazZakup z JOIN tmpZakup t\r\n"
            + "\t\t\t\t\t\t\t\t\t\t\t\tset  \r\n"
            + "\t\t\t\t\t\t\t\t\t\t z.zakupNetto = t.zakupNetto,  \r\n"
            + "\t\t\t\t\t\t\t\t\t\t z.zakupBrutto = t.zakupBrutto, \r\n"
            + "\t\t\t\t\t\t\t\t\t\t z.zakupIlosc = t.zakupIlosc, \r\n"
            + "\t\t\t\t\t\t\t\t\t\t z.asid = t.asid,  \r\n"
            + "\t\t\t\t\t\t\t\t\t\t z.Zmiana = getdate(), \r\n"
            + "\t\t\t\t\t\t\t\t\t\t z.Zakup = 1, \r\n"
            + "\t\t\t\t\t\t\t\t\t\t z.zakupWCenSprzedNetto = t.zakupWCenSprzedNetto, \r\n"
            + "\t\t\t\t\t\t\t\t\t\t z.zakupWCenSprzedBrutto = t.zakupWCenSprzedBrutto, \r\n"
            + "\t\t\t\t\t\t\t\t\t\t z.aktywny = 1 \r\n"
            + "\t\t\t\t\t\t\t\t\t\t \t\twhere \r\n"
            + "\t\t\t\t\t\t\t\t\t\t \t\t\tz.TowID = t.TowId\r\n"
            + "\t\t\t\t\t\t\t\t\t\t \t\t\tand z.sklepId = ?1 \r\n"
            + "\t\t\t\t\t\t\t\t\t\t \t\t\tand z.DataId = t.DataId\r\n"
            + "\t\t\t\t\t\t\t\t\t\t \t\t\tand z.KontrId = t.KontrId\r\n"
            + "\t\t\t\t\t\t\t\t\t\t \t\t\tand z.TypDokId = t.TypDokId\r\n"
            + "\t\t\t\t\t\t\t\t\t\t \t\t\tand z.DostId = t.DostId; ";
    /**
     * Second half: staged rows whose five-value key has no fact row for store ?1 are inserted as
     * new active rows with Zakup = 1. It runs after the update, so keys the update just refreshed
     * already exist and are skipped, not duplicated.
     */
    protected static final String SQL_INSERT_INTO_FACT_FROM_TEMP
            = "   insert into DWSprzedazZakup (DataId, SklepId, TowId, KontrId, TypDokId, DostId,\r\n"
            + "         zakupNetto,zakupBrutto,zakupIlosc,   \t  zakupWCenSprzedNetto,zakupWCenSprzedBrutto,\r\n"
            + "         asid,zmiana,Zakup,aktywny)\r\n"
            + "\t SELECT DataId, ?1 ,TowId,KontrId,TypDokId, DostId,\r\n"
            + "  zakupNetto,zakupBrutto,zakupIlosc,zakupWCenSprzedNetto,zakupWCenSprzedBrutto,\r\n"
            + "\tasid, getdate(),1,1 \r\n"
            + "\t\tfrom tmpZakup t\r\n"
            + "\t\twhere not exists ( select 1 from DWSprzedazZakup s     "
            + "where s.TowID = t.TowId \r\n"
            + "\t\tand s.sklepId = ?1\r\n"
            + "\t\tand s.DataId = t.DataId\r\n"
            + "\t\tand s.KontrId = t.KontrId \t\tand s.DostId = t.DostId "
            + "     and s.typDokId = t.typDokId )\r\n";
    /**
     * Table name is rewritten per IMagazyn id by getDropTempTablesSQL.
     */
    protected static final String SQL_DROP_TEMP_TABLES
            = " drop table tmpZakup";
    /**
     * The current row.
     */
    ResultSet currentRow;

    /**
     * Instantiates a new tHD zakup loader_ mysql.
     *
     * @param job the job
     * @param ItemToLoadData the shop
     */
    public THDOneThreadZakupLoader_MYSQL(TSystemJobThread job, IMagazyn ItemToLoadData) {
        super(job, ItemToLoadData, LOADER_ID_SPRZEDAZ_ZAKUP);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getDokTypesFullListAsSQLParam() {
        // Builds the comma-separated text for the ?2 IN list from 16 type codes. BO and
        // KOREKTA_PARTII_ZAMK_DNIA, which getUwzglednianie handles, are not in it, so phases one
        // and three never fetch positions of those types.
        return TObjectUtil.getElementsSeparatedByComa(Arrays.asList(
                TPCMUtils.TTypDokEnum.PZ.getValue(), TPCMUtils.TTypDokEnum.ZW_DOST.getValue(),
                TPCMUtils.TTypDokEnum.MP.getValue(), TPCMUtils.TTypDokEnum.ROZB_DOST.getValue(),
                TPCMUtils.TTypDokEnum.PW.getValue(), TPCMUtils.TTypDokEnum.WYMIANA_TOWARU.getValue(),
                TPCMUtils.TTypDokEnum.REMANENT.getValue(), TPCMUtils.TTypDokEnum.MMP.getValue(),
                TPCMUtils.TTypDokEnum.ROZLICZENIE_PRASY.getValue(), TPCMUtils.TTypDokEnum.DOSTAWA_PRASY.getValue(),
                TPCMUtils.TTypDokEnum.DOSTAWA_PALIWA.getValue(), TPCMUtils.TTypDokEnum.OBR_OPAK.getValue(),
                TPCMUtils.TTypDokEnum.RECEPTURA.getValue(), TPCMUtils.TTypDokEnum.PRZESUNIECIE.getValue(),
                TPCMUtils.TTypDokEnum.PRZESUNIECIE_GRATISY.getValue(),
                TPCMUtils.TTypDokEnum.ZMIANA_STAWKI_VAT.getValue()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<Short> getDokTypesPhaseTwoList() {
        // Same 16 types as the full list, returned as numbers for phase two; both lists must be
        // changed together when a type is added.
        return Arrays.asList(TPCMUtils.TTypDokEnum.PZ.getValue(), TPCMUtils.TTypDokEnum.ZW_DOST.getValue(),
                TPCMUtils.TTypDokEnum.MP.getValue(), TPCMUtils.TTypDokEnum.ROZB_DOST.getValue(),
                TPCMUtils.TTypDokEnum.PW.getValue(), TPCMUtils.TTypDokEnum.WYMIANA_TOWARU.getValue(),
                TPCMUtils.TTypDokEnum.REMANENT.getValue(), TPCMUtils.TTypDokEnum.MMP.getValue(),
                TPCMUtils.TTypDokEnum.ROZLICZENIE_PRASY.getValue(), TPCMUtils.TTypDokEnum.DOSTAWA_PRASY.getValue(),
                TPCMUtils.TTypDokEnum.DOSTAWA_PALIWA.getValue(), TPCMUtils.TTypDokEnum.OBR_OPAK.getValue(),
                TPCMUtils.TTypDokEnum.RECEPTURA.getValue(), TPCMUtils.TTypDokEnum.PRZESUNIECIE.getValue(),
                TPCMUtils.TTypDokEnum.PRZESUNIECIE_GRATISY.getValue(),
                TPCMUtils.TTypDokEnum.ZMIANA_STAWKI_VAT.getValue());
    }

    /**
     * Joins the strings with " , " and then cuts the trailing three characters, so ["5","7"] gives
     * "5 , 7". An empty list throws, because substring is asked to end at -3.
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
     * {@inheritDoc}
     */
    @Override
    protected void addPozDokToCurrentFact(final ResultSet row) throws Exception {
        try {
            // Kept in a field so the batch callback below can read the document row while it walks
            // the batch result set.
            currentRow = row;

            TPCMPozDok position = new TPCMPozDok();
            // Loads the row into the shared pcmUtils; every pcmUtils getter used below, in
            // getUwzglednianie, getWKtorejCenie and countZakWCenSprzed, reads this state, so this
            // call must come first.
            pcmUtils.initFromResultSet(row);
            final TPCMUtils.TTypDokEnum typDok = pcmUtils.getTypDok();
            TPCMUtils.TPoziomCen poziomCen = pcmUtils.getPoziomCen();
            // The result is handed to addValuesToCurrentFactRow; POMIJAC returns before
            // currentFact is touched at all.
            TPCMUtils.TUwzglednianie uwzglednianie = getUwzglednianie(typDok);
            TPCMUtils.TWKtorejCenie wKtorejCenie = getWKtorejCenie(typDok, poziomCen);
            if (uwzglednianie == TPCMUtils.TUwzglednianie.POMIJAC) {
                return;
            }
            // getLong returns a primitive that is boxed here, so SQL NULL reads as 0 and such rows
            // take the single-valuation branch together with rows counting one value.
            Long ileDostawcow = row.getLong("IleDostawcow");
            if (ileDostawcow != null && ileDostawcow > 1L) {
                // position spans batches from several suppliers: split it per batch
                try {
                    // Runs the batch query for this position's DokId and Kolejnosc and values each
                    // batch as its own position; the query text is already filled in, hence the
                    // empty argument array.
                    engine.processResultSet(engine.getQueryResultSet(getPreparedBatchPositionSQL(row.
                            getLong("DokId"), row.getLong("Kolejnosc")), new Object[0]),
                            new JDBCEngine.IJDBCRowProcessor() {
                        @Override
                        public void processRow(ResultSet resultSetRow) throws Exception {
                            BigDecimal iloscPrt = resultSetRow.getBigDecimal("IloscPrt");
                            switch (typDok) {
                                case WYMIANA_TOWARU:
                                case ROZLICZENIE_PRASY:
                                case ZW_DOST:
                                    // These are the three types getUwzglednianie maps to MINUS;
                                    // their batch quantities are negated here, while every other
                                    // type keeps the quantity as read, since the switch has no
                                    // default.
                                    iloscPrt = iloscPrt.negate();
                            }
                            BigDecimal cenaPrt = resultSetRow.getBigDecimal("CenaZak");
                            Short stawka = resultSetRow.getShort("Stawka");
                            // Receives this batch's DostId rather than the row's DostId column,
                            // and runs before addValuesToCurrentFactRow, which works on
                            // currentFact.
                            findOrCreateCurrentFact(currentRow, resultSetRow.getLong("DostId"));
                            TPCMPozDok position = new TPCMPozDok();
                            // Example: 4 units from a batch at CenaZak 2.50 give netto 10.00;
                            // podatekZNetto with the batch Stawka supplies the tax that is added
                            // to form brutto.
                            BigDecimal netto = iloscPrt.multiply(cenaPrt); // cena netto jest w PrtMag
                            BigDecimal podatek = TPCMUtils.podatekZNetto(stawka.shortValue(), netto);
                            position.setIlosc(iloscPrt);
                            position.setWartoscNetto(netto);
                            position.setWartoscBrutto(netto.add(podatek));
                            // sprawdzic co w tym przypadku sie liczy
                            TPCMUtils.TNettoIPodatek nettoIPodatek = countZakWCenSprzed(iloscPrt, typDok, poziomCen);
                            position.setWartSprzedWCenieZakNetto(nettoIPodatek.getNetto());
                            position.setWartSprzedWCenieZakBrutto(nettoIPodatek.getBrutto());

                            addValuesToCurrentFactRow(uwzglednianie, position);

                            // Set after each batch, so currentFact holds the values of the batch
                            // processed last.
                            currentFact.setSprzedWCenZakNetto(position.getWartSprzedWCenieZakNetto());
                            currentFact.setSprzedWCenZakBrutto(position.getWartSprzedWCenieZakBrutto());
                        }
                    });
                } catch (Exception e) {
                    // Prints and rethrows, so a failing batch query ends processing of the whole
                    // row instead of skipping the batch.
                    e.printStackTrace();
                    throw e;
                }

            } else {
                // Row with at most one distinct value in IleDostawcow: its value comes from
                // pcmUtils at the price level chosen by getWKtorejCenie.
                TPCMUtils.TNettoIPodatek nettoIPodatek = pcmUtils.obliczNettoIPodatek(wKtorejCenie, row);
                // PODST_MINUS takes getIloscMinus; every other price level takes the effective
                // quantity.
                position.setIlosc(wKtorejCenie == TPCMUtils.TWKtorejCenie.PODST_MINUS
                        ? pcmUtils.getIloscMinus() : pcmUtils.getIloscEfektywna());
                position.setWartoscNetto(nettoIPodatek.getNetto());
                position.setWartoscBrutto(nettoIPodatek.getBrutto());

                // Reuses the quantity just set, so the second valuation covers the same units as
                // netto and brutto.
                nettoIPodatek = countZakWCenSprzed(position.getIlosc(), typDok, poziomCen);
                position.setWartSprzedWCenieZakNetto(nettoIPodatek.getNetto());
                position.setWartSprzedWCenieZakBrutto(nettoIPodatek.getBrutto());

                addValuesToCurrentFactRow(uwzglednianie, position);
                currentFact.setSprzedWCenZakNetto(position.getWartSprzedWCenieZakNetto());
                currentFact.setSprzedWCenZakBrutto(position.getWartSprzedWCenieZakBrutto());
            }

        } catch (Exception e) {
            // Rethrows the exception unchanged.
            throw e;
        }
    }

    /**
     * Values the quantity at cenaDet, or at cenaPoRab in the specjalneWyliczanie case, with VAT
     * added, then splits tax from net at two decimals. Worked example: cenaDet 10.00 and getStawka
     * 2300 give stawka 0.23, cena 12.30 and podatekOdCeny 12.30 × 0.23 / 1.23 = 2.30; for 3 units
     * podatek is 6.90 and netto 36.90 − 6.90 = 30.00. A negative quantity makes both results
     * negative.
     */
    private TPCMUtils.TNettoIPodatek countZakWCenSprzed(BigDecimal ilosc,
            TPCMUtils.TTypDokEnum typDok, TPCMUtils.TPoziomCen poziomCen)
            throws Exception {
        BigDecimal cenaDetOrPoRab = specjalneWyliczanie(typDok, poziomCen)
                ? pcmUtils.getCenaPoRab() : pcmUtils.getCenaDet();
        // The rate is kept to two decimals with HALF_UP, so a stored 550 becomes 0.06 rather than
        // 0.055.
        BigDecimal stawka = BigDecimal.valueOf(pcmUtils.getStawka().intValue())
                .divide(BigDecimal.valueOf(10000D), 2, RoundingMode.HALF_UP);
        BigDecimal cena = cenaDetOrPoRab.multiply(BigDecimal.ONE.add(stawka))
                .setScale(2, RoundingMode.HALF_UP);
        BigDecimal podatekOdCeny = cena.multiply(stawka)
                .divide(BigDecimal.ONE.add(stawka), 2, RoundingMode.HALF_UP);
        BigDecimal podatek = ilosc.multiply(podatekOdCeny)
                .setScale(2, RoundingMode.HALF_UP);
        BigDecimal netto = ilosc.multiply(cena)
                .subtract(podatek)
                .setScale(2, RoundingMode.HALF_UP);
        return new TPCMUtils.TNettoIPodatek(netto, podatek, ilosc);
    }

    /**
     * True only at the CENA_DET price level for BO or REMANENT; BO positions return early in
     * addPozDokToCurrentFact, so only REMANENT at CENA_DET reaches cenaPoRab.
     */
    private boolean specjalneWyliczanie(TPCMUtils.TTypDokEnum typDok, TPCMUtils.TPoziomCen poziomCen) {
        return poziomCen == TPCMUtils.TPoziomCen.CENA_DET
                && TObjectUtil.objectIn(typDok, new Object[]{TPCMUtils.TTypDokEnum.BO, TPCMUtils.TTypDokEnum.REMANENT});
    }

    /**
     * Left empty because addPozDokToCurrentFact writes both values to currentFact itself after
     * each addValuesToCurrentFactRow call.
     */
    @Override
    protected void setSprzedWCenZakNettoIBrutto(TPCMPozDok pozDok) {
        // no-op
    }

    /**
     * {@inheritDoc}
     */
    public TPCMUtils.TWKtorejCenie getWKtorejCenie(TPCMUtils.TTypDokEnum typDok, TPCMUtils.TPoziomCen poziomCen) {
        // Passes pcmUtils.isPracaZPartiami and isFifoRozliczaneWCenachMagaz along, so pcmUtils
        // must already hold the current row.
        return TPCMUtils.getWKtorejCenieDlaZak(typDok, poziomCen,
                pcmUtils.isPracaZPartiami(), pcmUtils.isFifoRozliczaneWCenachMagaz());
    }

    /**
     * Reads pcmUtils for several cases, so it needs the current row loaded. OBR_OPAK counts only
     * when Opcja1 is 0; RECEPTURA, PRZESUNIECIE, PRZESUNIECIE_GRATISY and KOREKTA_PARTII_ZAMK_DNIA
     * count only a positive effective quantity, so 0 or -2 is skipped; ZMIANA_STAWKI_VAT skips
     * ROZCHOD positions; types not listed count as PLUS.
     */
    private TPCMUtils.TUwzglednianie getUwzglednianie(TPCMUtils.TTypDokEnum typDok) {
        switch (typDok) {
            case WYMIANA_TOWARU:
            case ROZLICZENIE_PRASY:
            case ZW_DOST:
                return TPCMUtils.TUwzglednianie.MINUS;
            case BO:
                return TPCMUtils.TUwzglednianie.POMIJAC;
            case OBR_OPAK:
                return pcmUtils.getOpcja1().shortValue() == 0
                        ? TPCMUtils.TUwzglednianie.PLUS : TPCMUtils.TUwzglednianie.POMIJAC;
            case RECEPTURA:
            case PRZESUNIECIE:
            case PRZESUNIECIE_GRATISY:
            case KOREKTA_PARTII_ZAMK_DNIA:
                return pcmUtils.getIloscEfektywna().compareTo(BigDecimal.ZERO) > 0
                        ? TPCMUtils.TUwzglednianie.PLUS : TPCMUtils.TUwzglednianie.POMIJAC;
            case ZMIANA_STAWKI_VAT:
                return !pcmUtils.getTypPoz().equals(TPCMUtils.TTypPozEnum.ROZCHOD)
                        ? TPCMUtils.TUwzglednianie.PLUS
                        : TPCMUtils.TUwzglednianie.POMIJAC;
            default:
                return TPCMUtils.TUwzglednianie.PLUS;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected BigDecimal getAppropriateValue(final TDWDefWartEnums.TDWWartTyp typ,
            final TDWDefWartEnums.TDWWartWCenie wCenie, final TPCMPozDok pozDok) {
        // Only the ZAKUP value kind yields a number; SPRZEDAZ, RABAT_SPRZEDAZ and every other
        // combination return zero. PODATEK is derived as brutto minus netto, e.g. 12.30 − 10.00 =
        // 2.30.
        switch (typ) {
            case BRUTTO:
                switch (wCenie) {
                    case RABAT_SPRZEDAZ:
                        return BigDecimal.ZERO;
                    case SPRZEDAZ:
                        return BigDecimal.ZERO;
                    case ZAKUP:
                        return pozDok.getWartoscBrutto();
                    default:
                        return BigDecimal.ZERO;
                }
            case ILOSC:
                return wCenie == TDWDefWartEnums.TDWWartWCenie.ZAKUP
                        ? pozDok.getIlosc()
                        : BigDecimal.ZERO;
            case NETTO:
                switch (wCenie) {
                    case RABAT_SPRZEDAZ:
                        return BigDecimal.ZERO;
                    case SPRZEDAZ:
                        return BigDecimal.ZERO;
                    case ZAKUP:
                        return pozDok.getWartoscNetto();
                    default:
                        return BigDecimal.ZERO;
                }
            case PODATEK:
                switch (wCenie) {
                    case RABAT_SPRZEDAZ:
                        return BigDecimal.ZERO;
                    case SPRZEDAZ:
                        return BigDecimal.ZERO;
                    case ZAKUP:
                        return pozDok.getWartoscBrutto()
                                .subtract(pozDok.getWartoscNetto());
                    default:
                        return BigDecimal.ZERO;
                }
            default:
                return BigDecimal.ZERO;
        }
    }

    @Override
    protected String getDeleteFactFromDateSQL() {
        return SQL_DELETE_FACTS_FROM_DATE;
    }

    @Override
    protected String getLastFactDateFutureForSklepSQL() {
        return SQL_Q_LAST_FACT_DATE_FUTURE;
    }

    @Override
    protected String getPreparedInsertFactIntoTempTableSQL(THDBaseRow r) {
        // Inlines the 11 values into the SQL text for the per-id staging table and returns that
        // text.
        return JDBCEngine.getQueryParametrized(getInsertFactIntoTMPSQL(), getPreparedInsertFactArgs(r).toArray());

    }

    protected String getInsertFactIntoTMPSQL() {
        // Rewrites every occurrence of tmpZakup, e.g. id 12 gives tmpZakup12, matching the table
        // built by getCreateTempTablesSQL.
        return SQL_INSERT_FACT_INTO_TMP.replace("tmpZakup",
                "tmpZakup" + ItemToLoadData.getId());
    }

    protected List<Object> getPreparedInsertFactArgs(THDBaseRow r) {
        // Order must match ?1 to ?11, with the SprzedWCenZak getters filling the zakupWCenSprzed
        // columns; the returned list is a modifiable ArrayList.
        return new ArrayList<>(Arrays.asList(new Number[]{r.getDataId(), r.getTowId(), r.getKontrId(),
                r.getTypDokId(), r.getDostId(), r.getZakupNetto(), r.getZakupBrutto(),
                r.getZakupIlosc(), r.getSprzedWCenZakNetto(), r.getSprzedWCenZakBrutto(),
                r.getAsId()}));
    }

    @Override
    protected String getPreparedLoadTempIntoFactTableSQL() {
        String sql = "";
        // The update must stay ahead of the insert so the insert's NOT EXISTS skips keys the
        // update refreshed; both statements go out as one string, split by the semicolon ending
        // SQL_UPDATE_FACT_FROM_TEMP.
        sql = SQL_UPDATE_FACT_FROM_TEMP + "\r\n" + SQL_INSERT_INTO_FACT_FROM_TEMP;
        return sql.replace("tmpZakup",
                "tmpZakup" + ItemToLoadData.getId());
    }

    @Override
    protected String getPreparedOrderedPozDokSQL() {
        String sql = "";

        // isCentrala selects the Sklep-table query; otherwise the Dok/PozDok form is used.
        if (engine.getJPADatabase().isCentrala()) {
            sql = SQL_Q_POZDOK + SQL_ORDERBY_WITH_TYP_DOK;
        } else {
            sql = SQL_Q_POZDOK_PCM + SQL_ORDERBY_WITH_TYP_DOK;
        }

        // Fills ?1 with the start date, ?2 with the full type list and ?3 with the IMagazyn id as
        // text, all written into the SQL string.
        return JDBCEngine.getQueryParametrized(sql,
                new Object[]{DateUtil.dateInJDBCFormat(this.startDate),
                    getDokTypesFullListAsSQLParam(), ItemToLoadData.getId() + ""
                });
    }

    protected String getPreparedBatchPositionSQL(Long DokId, Long Kolejnosc) {
        String sql = "";
        if (engine.getJPADatabase().isCentrala()) {
            sql = SQL_Q_PARTIE_POZYCJI;
        } else {
            sql = SQL_Q_PARTIE_POZYCJI_PCM;
        }
        // Argument order fits ?1 to ?3 of both batch queries; the non-central one has no ?1.
        return JDBCEngine.getQueryParametrized(sql,
                new Object[]{ItemToLoadData.getId(), DokId, Kolejnosc});
    }

    @Override
    protected String getPreparedOrderedPozDokSQLPhaseTwo() {
        String sql = "";
        if (engine.getJPADatabase().isCentrala()) {
            sql = SQL_Q_POZDOK + SQL_ORDERBY_WITH_TYP_DOK;
        } else {
            sql = SQL_Q_POZDOK_PCM + SQL_ORDERBY_WITH_TYP_DOK;
        }
        // Differs from phase one only in startDatePhaseTwo and in taking the types from
        // currentTdAsList.
        return JDBCEngine.getQueryParametrized(sql,
                new Object[]{DateUtil.dateInJDBCFormat(startDatePhaseTwo),
                    TObjectUtil.getElementsSeparatedByComa(currentTdAsList),
                    ItemToLoadData.getId() + ""
                });
    }

    @Override
    protected String getPreparedOrderedPozDokSQLPhaseThree() {
        // Uses the central Sklep-table query whatever isCentrala returns, unlike the phase-one and
        // phase-two getters.
        return JDBCEngine.getQueryParametrized(SQL_Q_POZDOK_PHASE_THREE + SQL_ORDERBY_WITH_TYP_DOK,
                new Object[]{DateUtil.dateInJDBCFormat(startDatePhaseThree),
                    getDokTypesFullListAsSQLParam(),
                    ItemToLoadData.getId() + ""
                });
    }

    @Override
    protected String getCreateTempTablesSQL() {
        // temp table name is suffixed with the store id so each loaded store gets its own table
        return SQL_CREATE_TEMP_TABLE.replace("tmpZakup",
                "tmpZakup" + ItemToLoadData.getId());
    }

    @Override
    protected String getTruncateTempTablesSQL() {
        // Built by concatenation rather than replace, giving e.g. truncate table tmpZakup12, the
        // same name the other getters produce.
        return "truncate table tmpZakup" + ItemToLoadData.getId();
    }

    @Override
    protected String getDropTempTablesSQL() {
        return SQL_DROP_TEMP_TABLES.replace("tmpZakup",
                "tmpZakup" + ItemToLoadData.getId());
    }

    @Override
    protected String getSprzadazZakupMssg() {
        return "zakupach";
    }

    @Override
    protected boolean isThisLastLoader() {
        // Reports to the base class that this loader is the last one and, below, that it is not
        // the first.
        return true;
    }

    @Override
    protected boolean isThisFistLoader() {
        return false;
    }

}
