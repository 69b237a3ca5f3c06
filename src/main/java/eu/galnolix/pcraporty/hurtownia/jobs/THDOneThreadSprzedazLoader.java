/*
 * Builds the sales facts of one store in DWSprzedazZakup, reading document positions from the
 * central tables (Sklep*) or the local tables depending on isCentrala. Each position row is
 * classified by getUwzglednianie or getUwzglednianieDlaKorPrt as added, subtracted or skipped. It
 * is then valued by one of the count* helpers and passed to addValuesToCurrentFactRow; a position
 * with several suppliers is split by its warehouse batches instead. The SQL supplied here stages
 * facts in a per-store temp table and merges them into the fact table. The fields currentRow,
 * currentPosition, uwzglednianie, salesPrice and previousPositionKorPrt carry state from a row
 * into its callbacks, so rows must be handled one at a time.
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

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static eu.galnolix.pcmwin.TPCMUtils.TTypDokEnum.*;

public class THDOneThreadSprzedazLoader extends THDOneThreadSprzedazZakupLoader {

    /**
     * Name of the query column holding the type of an invoice that settles the document;
     * getUwzglednianie reads it with getShort, so a NULL from the subquery arrives as 0.
     */
    protected static final String P_TYP_DOK_ROZL = "TypDokRozl";
    /**
     * Name of the document option column read by getUwzglednianie for ZW_PAR and by
     * processSalesPriceForKorPrt for warehouse-release types.
     */
    protected static final String P_OPCJA = "Opcja1";
    /**
     * Comma-joined values of the two customer invoice types, pasted into the IN lists of the
     * subqueries that look for an invoice settling a document through the Rozlicza tables.
     */
    protected static final String TYP_DOKI_DLA_DOK_ROZL =
            TPCMUtils.TTypDokEnum.FAKT_KOR_ODB.getValue() + ", " + TPCMUtils.TTypDokEnum.FAKT_ODB.getValue();

    /**
     * Latest active sales fact date of a store for a list of document types; ISNULL(Zakup,0) = 0
     * keeps only sales rows, which the insert and update statements below always write with Zakup
     * = 0.
     */
    protected static final String SQL_Q_LAST_FACT_DATE = "SELECT MAX(dataId) from DWSprzedazZakup where sklepId = ?1 AND  typDokId IN(?2)" +
            " AND  ISNULL(Zakup,0) = 0" +
            " AND aktywny = 1";

    /**
     * Same as the query above, but a future-dated fact is ignored: dataId is compared with today's
     * date converted by style 112 to an yyyymmdd number.
     */
    protected static final String SQL_Q_LAST_FACT_DATE_FUTURE = "SELECT MAX(dataId) from DWSprzedazZakup where sklepId = ?1 AND  typDokId IN(?2)" +
            " AND  ISNULL(Zakup,0) = 0" +
            " AND aktywny = 1" +
            " and dataId < CONVERT(NUMERIC(9,0),CONVERT(VARCHAR(8),getdate(),112))";

    /**
     * Soft delete: facts of the store from the given dataId onward are marked inactive, not
     * removed, so the update statement can later reactivate a matching row with aktywny = 1.
     */
    protected static final String SQL_DELETE_FACTS_FROM_DATE = "UPDATE DWSprzedazZakup set aktywny = 0, zmiana = getdate() where sklepId = ?1 and dataid >= ?2 and ISNULL(Zakup,0) = 0 and aktywny = 1";

    /**
     * Staging table for one load. Its key (DataID, DostID, TowID, KontrID, TypDokID) allows only
     * one row per fact key, so the code that inserts into it must have already summed duplicates.
     * The name is rewritten per store by the get*TempTables* methods.
     */
    protected static final String SQL_CREATE_TEMP_TABLE = "create table #tmpSprzedaz(\r\n" +
            "DataID numeric(9, 0) NOT NULL,\r\n" +
            "TowID \tnumeric(9, 0) NOT NULL,\r\n" +
            "DostID numeric(9, 0) NOT NULL,\r\n" +
            "KontrID numeric(9, 0) NOT NULL,\r\n" +
            "TypDokId numeric(9, 0) not null,\r\n" +
            "sprzedNetto decimal(15, 4) default 0.0 NULL,\r\n" +
            "sprzedBrutto decimal(15, 4) default 0.0 NULL,\r\n" +
            "sprzedIlosc decimal(15, 4) default 0.0 NULL,\r\n" +
            "sprzedWCenZakNetto decimal(15,4) default 0.0 NULL,\r\n" +
            "sprzedWCenZakBrutto decimal(15,4) default 0.0 NULL,\r\n" +
            "rabatNetto decimal(15, 4) default 0.0 NULL,\r\n" +
            "rabatBrutto decimal(15, 4) default 0.0 NULL,\r\n" +
            "AsId numeric(9,0) null,\r\n" +
            " PRIMARY KEY CLUSTERED (\r\n" +
            "\tDataID ASC,\r\n" +
            "\tDostID ASC,\r\n" +
            "\tTowID ASC,\r\n" +
            "\tKontrID ASC,\r\n" +
            "\tTypDokID ASC))\r\n";
    /**
     * Warehouse batches of one position in the central tables: quantity, purchase price and tax
     * rate of each batch plus the batch supplier (0 when none). Both Znaczenie values used by the
     * invoice and non-invoice supplier counts are accepted, so the same query serves both kinds of
     * document.
     */
    protected static final String SQL_Q_PARTIE_POZYCJI = "select RPM.IloscPrt, PM.CenaZak, PM.Stawka, ISNULL(SKO.KontrId,0) as DostId " +
            " from SklepRozPrtMag RPM, SklepPrtMag PM left outer join SklepKontr SKO on (SKO.SklepId = PM.SklepId and SKO.SklepKontrId = PM.SklepKontrId) \r\n " +
            " where \tRPM.SklepId = ?1 and RPM.SklepDokId = ?2 and RPM.Kolejnosc = ?3 \tand RPM.SklepTowId = PM.SklepTowId and RPM.SklepId = PM.SklepId \t" +
            "and RPM.PMId = PM.PMId and RPM.Znaczenie in (0, 6) and PM.Status <> 0 ";
    /**
     * Local-database form of the batch query; it has no ?1 placeholder, so the store id passed
     * first by getPreparedBatchPositionSQL is not used, and the supplier comes straight from
     * PrtMag.KontrId.
     */
    protected static final String SQL_Q_PARTIE_POZYCJI_PCM = "select RPM.IloscPrt, PM.CenaZak, PM.Stawka, ISNULL(PM.KontrId,0) as DostId " +
            " from RozPrtMag RPM, PrtMag PM \r\n " +
            " where \tRPM.DokId = ?2 and RPM.Kolejnosc = ?3 \tand RPM.TowId = PM.TowId  \t" +
            "and RPM.PMId = PM.PMId and RPM.Znaczenie in (0, 6) and PM.Status <> 0 ";

    protected static final String SQL_Q_ZESTAW_POL_POZDOK = "ST.TowId,\r\n" +
            "PD.*, \r\n" +
            "D.KolejnyWDniu, \r\n" +
            "D.DataDod, \r\n" +
            "D.Opcja2,\r\n" +
            "D.Opcja3,\r\n" +
            "D.Opcja4,\r\n" +
            "D.Param1,\r\n" +
            "D.Param2,\r\n" +
            "D.SklepDokId as DokId, \r\n" +
            "D.CenyZakBrutto,\r\n" +
            "D.CenySpBrutto,\r\n" +
            "T.AsId,\r\n" +
            "SK.KontrId as KontrId, \r\n";

    protected static final String SQL_Q_DOSTAWCY_DLA_FAKTUR_PARTIE = "";

    /**
     * Customer invoice positions (the three TypDok values in the IN list) from the central tables,
     * filtered by DataDod rather than Data; Data is DataDod cut to a date. Invoice copies are
     * given the matching correction type and DodatkowaOpcja 2, which makes getUwzglednianie
     * subtract them. IleDostawcow and DostId count and pick batch suppliers for Znaczenie 6. ?1 is
     * a quoted date, ?2 the store.
     */
    protected static final String SQL_Q_FAKTURY_ODB_POZDOK = "SELECT \r\n" +
            "ST.TowId,\r\n" +
            "PD.*, \r\n" +
            "D.KolejnyWDniu, \r\n" +
            "D.DataDod, \r\n" +
            "D.Opcja2,\r\n" +
            "D.Opcja3,\r\n" +
            "D.Opcja4,\r\n" +
            "D.Param1,\r\n" +
            "D.Param2,\r\n" +
            "D.SklepDokId as DokId, \r\n" +
            "D.CenyZakBrutto,\r\n" +
            "D.CenySpBrutto,\r\n" +
            "T.AsId,\r\n" +
            "SK.KontrId as KontrId, \r\n" +
            "(select count(distinct(ISNULL(SKO.KontrId,0))) " +
            "from SklepRozPrtMag RPM, SklepPrtMag PM, SklepKontr SKO " +
            " where RPM.SklepId = PD.SklepId and RPM.SklepDokId = PD.SklepDokId and RPM.Kolejnosc = PD.Kolejnosc" +
            "    and RPM.SklepTowId = PM.SklepTowId and RPM.SklepId = PM.SklepId and RPM.PMId = PM.PMId and RPM.Znaczenie = 6 and PM.Status <> 0 " +
            "and SKO.SklepId = D.SklepId and SKO.SklepKontrId = PM.SklepKontrId) as IleDostawcow, \r\n" +
            "(select top 1 (ISNULL(SKO.kontrId,0)) " +
            "from SklepRozPrtMag RPM, SklepPrtMag PM, SklepKontr SKO " +
            "where RPM.SklepId = PD.SklepId and RPM.SklepDokId = PD.SklepDokId and RPM.Kolejnosc = PD.Kolejnosc" +
            "    and RPM.SklepTowId = PM.SklepTowId and RPM.SklepId = PM.SklepId and RPM.PMId = PM.PMId and RPM.Znaczenie = 6 and PM.Status <> 0 " +
            "and SKO.SklepId = D.SklepId and SKO.SklepKontrId = PM.SklepKontrId) as DostId, \r\n" +
            "D.Opcja1,\r\n" +
            "cast(D.DataDod as Date) AS [Data], \r\n" +
            " (case when TypDok = " + TPCMUtils.TTypDokEnum.KOPIA_FAKT_ODB.getValue() +
            " then " + TPCMUtils.TTypDokEnum.FAKT_KOR_ODB.getValue() +
            " when TypDok = " + TPCMUtils.TTypDokEnum.KOPIA_FAKT_FORM.getValue() +
            " then " + TPCMUtils.TTypDokEnum.FAKT_KOR_FORM.getValue() + " else D.TypDok end) as TypDok, \r\n" +
            "0 as PoprzDokId, \r\n" +
            "  (case when TypDok in ( " + TPCMUtils.TTypDokEnum.KOPIA_FAKT_ODB.getValue() +
            ", " + TPCMUtils.TTypDokEnum.KOPIA_FAKT_FORM.getValue() +
            ") then 2 else 0 end) as DodatkowaOpcja, \r\n" +
            " 0 as TypDokRozl \r\n" +
            "FROM   \r\n" +
            " \tSklepPozDok PD \r\n" +
            "\t\tinner join SklepDok D on (PD.SklepDokId = D.SklepDokId AND PD.SklepId=D.SklepId \r\n" +
            "\t\t    AND D.DataDod >= '?1' \r\n" +
            "   \t    AND D.SklepId = ?2 \r\n" +
            "          AND D.TypDok IN (33,34,35) AND D.aktywny <> 0 )  \r\n" +
            "\t\tinner join SklepTowar ST on (PD.SklepId = ST.SklepId and PD.SklepTowId = ST.SklepTowId \r\n" +
            "           and st.TowId is not null) \r\n" +
            "\tjoin Towar T on (T.TowId = ST.TowId) \r\n" +
            " left outer join SklepKontr sk on (d.SklepId = sk.SklepId and d.SklepKontrId = sk.SklepKontrId) \r\n";

    /**
     * Other sales-side document positions of the types in ?3, filtered by Data. ZB_SP_DET is
     * reported as SPRZEDAZ_DET, and TypDokRozl holds the type of the first invoice found settling
     * the document, or NULL when none is found. Suppliers are counted over Znaczenie 0 batches.
     */
    protected static final String SQL_Q_POZOSTALE_POZDOK = " SELECT \r\n" +
            "ST.TowId,\r\n" +
            "PD.*, \r\n" +
            "D.KolejnyWDniu, \r\n" +
            "D.DataDod, \r\n" +
            "D.Opcja2,\r\n" +
            "D.Opcja3,\r\n" +
            "D.Opcja4,\r\n" +
            "D.Param1,\r\n" +
            "D.Param2,\r\n" +
            "D.SklepDokId as DokId, \r\n" +
            "D.CenyZakBrutto,\r\n" +
            "D.CenySpBrutto,\r\n" +
            "T.AsId,\r\n" +
            "SK.KontrId as KontrId, \r\n" +
            "(select count(distinct(ISNULL(SKO.KontrId,0))) " +
            "from SklepRozPrtMag RPM, SklepPrtMag PM, SklepKontr SKO " +
            " where RPM.SklepId = PD.SklepId and RPM.SklepDokId = PD.SklepDokId and RPM.Kolejnosc = PD.Kolejnosc" +
            "    and RPM.SklepTowId = PM.SklepTowId and RPM.SklepId = PM.SklepId and RPM.PMId = PM.PMId and RPM.Znaczenie = 0 and PM.Status <> 0 " +
            "and SKO.SklepId = D.SklepId and SKO.SklepKontrId = PM.SklepKontrId) as IleDostawcow, \r\n" +
            "(select top 1 (ISNULL(SKO.kontrId,0)) " +
            "from SklepRozPrtMag RPM, SklepPrtMag PM, SklepKontr SKO " +
            "where RPM.SklepId = PD.SklepId and RPM.SklepDokId = PD.SklepDokId and RPM.Kolejnosc = PD.Kolejnosc" +
            "    and RPM.SklepTowId = PM.SklepTowId and RPM.SklepId = PM.SklepId and RPM.PMId = PM.PMId and RPM.Znaczenie = 0 and PM.Status <> 0 " +
            "and SKO.SklepId = D.SklepId and SKO.SklepKontrId = PM.SklepKontrId) as DostId, \r\n" +
            "D.Opcja1,\r\n" +
            "cast(D.[Data] as Date) as [Data], \r\n" +
            "(case when D.TypDok = " + TPCMUtils.TTypDokEnum.ZB_SP_DET.getValue() +
            " then " + TPCMUtils.TTypDokEnum.SPRZEDAZ_DET.getValue() +
            " else D.TypDok end) as TypDok, \r\n" +
            " 0 as PoprzDokId, \r\n" +
            " 0 as DodatkowaOpcja, \r\n" +
            "(select top 1 RD.TypDok from SklepRozlicza SR left join SklepDok RD  on (SR.SklepId = RD.SklepId and SR.SklepDokId = RD.SklepDokId and RD.TypDok  in (" + TYP_DOKI_DLA_DOK_ROZL + "))\r\n" +
            "\twhere SR.RozliczanySklepDokId = D.SklepDokId AND SR.RozliczanySklepId = D.SklepId) as TypDokRozl \r\n" +
            "  FROM \r\n" +
            "\t SklepPozDok PD \r\n" +
            "\t inner join SklepDok D on (PD.SklepDokId = D.SklepDokId AND PD.SklepId=D.SklepId \r\n" +
            "\t\t \tAND D.Data >= '?1' \r\n" +
            "\t\t    AND D.SklepId = ?2 \r\n" +
            "\t\t    AND D.TypDok IN (?3) \r\n" +
            "\t\t    AND D.Aktywny <> 0 )\r\n" +
            "    inner join SklepTowar ST on ( \r\n" +
            " \t\tPD.SklepId = ST.SklepId and PD.SklepTowId = ST.SklepTowId and st.TowId is not null)\r\n" +
            "\t join Towar T on (T.TowId = ST.TowId) \r\n" +
            " left outer join SklepKontr sk on (d.SklepId = sk.SklepId and d.SklepKontrId = sk.SklepKontrId) \r\n";

    /**
     * Positions of documents of the single type in the IN clause (the batch correction documents),
     * joined through SklepZaleznosc to the previous document, whose type must be in ?3. TypDok and
     * PoprzDokId become the type and id of an invoice settling that previous document when one
     * exists, else the previous document's own; e.g. a WZ later invoiced yields the invoice type.
     * KontrId comes from the previous document. DodatkowaOpcja 1 marks these rows for
     * addPozDokToCurrentFact.
     */
    protected static final String SQL_Q_KOREKTY_PARTII = " SELECT \r\n" +
            "ST.TowId,\r\n" +
            "PD.*, \r\n" +
            "D.KolejnyWDniu, \r\n" +
            "D.DataDod, \r\n" +
            "D.Opcja2,\r\n" +
            "D.Opcja3,\r\n" +
            "D.Opcja4,\r\n" +
            "D.Param1,\r\n" +
            "D.Param2,\r\n" +
            "D.SklepDokId as DokId, \r\n" +
            "D.CenyZakBrutto,\r\n" +
            "D.CenySpBrutto,\r\n" +
            "T.AsId,\r\n" +
            "SK.KontrId as KontrId, \r\n" +
            "(select count(distinct(ISNULL(SKO.KontrId,0))) " +
            "from SklepRozPrtMag RPM, SklepPrtMag PM, SklepKontr SKO " +
            " where RPM.SklepId = PD.SklepId and RPM.SklepDokId = PD.SklepDokId and RPM.Kolejnosc = PD.Kolejnosc" +
            "    and RPM.SklepTowId = PM.SklepTowId and RPM.SklepId = PM.SklepId and RPM.PMId = PM.PMId and RPM.Znaczenie = 0 and PM.Status <> 0 " +
            "and SKO.SklepId = D.SklepId and SKO.SklepKontrId = PM.SklepKontrId) as IleDostawcow, \r\n" +
            "(select top 1 (ISNULL(SKO.kontrId,0)) " +
            "from SklepRozPrtMag RPM, SklepPrtMag PM, SklepKontr SKO " +
            "where RPM.SklepId = PD.SklepId and RPM.SklepDokId = PD.SklepDokId and RPM.Kolejnosc = PD.Kolejnosc" +
            "    and RPM.SklepTowId = PM.SklepTowId and RPM.SklepId = PM.SklepId and RPM.PMId = PM.PMId and RPM.Znaczenie = 0 and PM.Status <> 0 " +
            "and SKO.SklepId = D.SklepId and SKO.SklepKontrId = PM.SklepKontrId) as DostId, \r\n" +
            "D.Opcja1,\r\n" +
            "cast(D.[Data] as Date) as [Data], \r\n" +
            "(case when (select top 1  RD.TypDok from SklepRozlicza SR left join SklepDok RD  on (SR.SklepId = RD.SklepId and SR.SklepDokId = RD.SklepDokId and RD.TypDok in (" + TYP_DOKI_DLA_DOK_ROZL + "))\r\n" +
            "\twhere SR.RozliczanySklepDokId = psd.SklepDokId AND SR.RozliczanySklepId = psd.SklepId) > 0 then \r\n" +
            "     (select top 1 RD.TypDok from SklepRozlicza SR left join SklepDok RD " +
            " on (SR.SklepId = RD.SklepId and SR.SklepDokId = RD.SklepDokId and RD.TypDok in (" + TYP_DOKI_DLA_DOK_ROZL + "))\r\n" +
            "\t    where SR.RozliczanySklepDokId = psd.SklepDokId AND SR.RozliczanySklepId = psd.SklepId) \r\n" +
            " else psd.TypDok end) as TypDok , \r\n" +
            "(case when (select top 1  RD.TypDok from SklepRozlicza SR left join SklepDok RD  on (SR.SklepId = RD.SklepId and SR.SklepDokId = RD.SklepDokId and RD.TypDok in (" + TYP_DOKI_DLA_DOK_ROZL + "))\r\n" +
            "\twhere SR.RozliczanySklepDokId = psd.SklepDokId AND SR.RozliczanySklepId = psd.SklepId) > 0 then \r\n" +
            "     (select top 1 RD.SklepDokId from SklepRozlicza SR left join SklepDok RD " +
            " on (SR.SklepId = RD.SklepId and SR.SklepDokId = RD.SklepDokId and RD.TypDok in (" + TYP_DOKI_DLA_DOK_ROZL + "))\r\n" +
            "\t    where SR.RozliczanySklepDokId = psd.SklepDokId AND SR.RozliczanySklepId = psd.SklepId) \r\n" +
            " else psd.SklepDokId end) as PoprzDokId , \r\n" +
            "1 as DodatkowaOpcja, \r\n" +
            "0 as TypDokRozl \r\n" +
            "  FROM \r\n" +
            "\t SklepPozDok PD \r\n" +
            "\t inner join SklepDok D on (PD.SklepDokId = D.SklepDokId AND PD.SklepId=D.SklepId \r\n" +
            "\t\t \tAND D.Data >= '?1' \r\n" +
            "\t\t    AND D.SklepId = ?2 \r\n" +
            "\t\t    AND D.TypDok = 73 \r\n" +
            "\t\t    AND D.Aktywny <> 0 )\r\n" +
            "    inner join SklepTowar ST on ( \r\n" +
            " \t\tPD.SklepId = ST.SklepId and PD.SklepTowId = ST.SklepTowId and st.TowId is not null)\r\n" +
            "\t join Towar T on (T.TowId = ST.TowId) \r\n" +
            " join SklepZaleznosc Z on (d.SklepId = z.sklepid and d.sklepdokid = z.sklepdokid)  \r\n" +
            " join SklepDok psd on (" +
            "    z.PoprzedniSklepDokId = psd.SklepDokId " +
            "    and z.PoprzedniSklepId = psd.SklepId " +
            "    and psd.TypDok in (?3))\r\n" +
            " left outer join SklepKontr sk on (psd.SklepId = sk.SklepId and psd.SklepKontrId = sk.SklepKontrId) \r\n";

    /**
     * Phase-three filter appended to each union part: only goods or contractors listed in the
     * DWZmianaPow tables with status OLD_DATA_DEACTIVATED, or positions without a contractor, are
     * reloaded.
     */
    protected static final String SQL_Q_POZDOK_PHASE_THREE_CONDITION = "  WHERE " +
            "(T.TowId in(select TowId from DWZmianaPowTowar where SklepId = PD.SklepId and StatusDW = " + TStatusTowKontrLink.OLD_DATA_DEACTIVATED.getValue() + " ) \r\n" +
            " or SK." + "KontrId in (select KontrId from DWZmianaPowKontr where SklepId = SK.SklepId and Status = " + TStatusTowKontrLink.OLD_DATA_DEACTIVATED.getValue() + ") or SK.KontrId is NULL)";

    /**
     * UNION ALL matches columns by position, so the three parts must keep the same column order,
     * which they do: the trailing computed columns appear in the same sequence in each.
     */
    protected static final String SQL_Q_POZDOK =
            SQL_Q_FAKTURY_ODB_POZDOK + " UNION ALL \r\n" +
                    SQL_Q_POZOSTALE_POZDOK + " UNION ALL \r\n" +
                    SQL_Q_KOREKTY_PARTII;

    /**
     * Each part gets its own copy of the filter because a WHERE clause applies only to the SELECT
     * it follows, not to the whole union.
     */
    protected static final String SQL_Q_POZDOK_PHASE_THREE =
            SQL_Q_FAKTURY_ODB_POZDOK +
                    SQL_Q_POZDOK_PHASE_THREE_CONDITION + " UNION ALL \r\n" +
                    SQL_Q_POZOSTALE_POZDOK +
                    SQL_Q_POZDOK_PHASE_THREE_CONDITION + " UNION ALL \r\n" +
                    SQL_Q_KOREKTY_PARTII +
                    SQL_Q_POZDOK_PHASE_THREE_CONDITION;

    protected static final String SQL_Q_ZESTAW_POL_POZDOK_PCM = "D.DokId as DokId, st.TowId as TowId,DW.MagId as SklepId,  PD.*, \r\n" +
            "D.KolejnyWDniu, D.PoziomCen, D.DataDod, D.Opcja2, D.Opcja3, D.Opcja4,\r\n" +
            "D.Param1, D.Param2, D.CenyZakBrutto, D.CenySpBrutto, st.AsId,\r\n" +
            "SK.KontrId as KontrId, \r\n";

    /**
     * Local-database invoice query. Here the store is matched through DWMagazynView.MagId and
     * exposed as SklepId, and suppliers come from DokKontr. As in the other local queries,
     * PoprzDokId comes right after DostId, so its column order differs from the central queries
     * but agrees across the three local parts.
     */
    protected static final String SQL_Q_FAKTURY_ODB_POZDOK_PCM = "SELECT \r\n" +
            "D.DokId as DokId, st.TowId as TowId,DW.MagId as SklepId,  PD.*, \r\n" +
            "D.KolejnyWDniu, D.PoziomCen, D.DataDod, D.Opcja2, D.Opcja3, D.Opcja4,\r\n" +
            "D.Param1, D.Param2, D.CenyZakBrutto, D.CenySpBrutto, st.AsId,\r\n" +
            "SK.KontrId as KontrId, \r\n" +
            "(select count(distinct(ISNULL(SKO.KontrId,0))) " +
            "from RozPrtMag RPM, PrtMag PM, DokKontr SKO " +
            "where RPM.DokId = PD.DokId and RPM.Kolejnosc = PD.Kolejnosc and RPM.TowId = PM.TowId and RPM.PMId = PM.PMId and RPM.Znaczenie = 0 and PM.Status <> 0 " +
            "and SKO.DokId = D.DokId and SKO.KontrId = PM.KontrId) as IleDostawcow," +
            "(select top 1 (ISNULL(SKO.kontrId,0)) " +
            "from RozPrtMag RPM, PrtMag PM, DokKontr SKO " +
            "where RPM.DokId = PD.DokId and RPM.Kolejnosc = PD.Kolejnosc and RPM.TowId = PM.TowId and RPM.PMId = PM.PMId and RPM.Znaczenie = 0 and PM.Status <> 0 " +
            "and SKO.DokId = D.DokId and SKO.KontrId = PM.KontrId) as DostId,  0 as PoprzDokId, \r\n" +
            "D.Opcja1,\r\n" +
            "cast(D.DataDod as Date) AS [Data], \r\n" +
            " (case when TypDok = " + TPCMUtils.TTypDokEnum.KOPIA_FAKT_ODB.getValue() +
            " then " + TPCMUtils.TTypDokEnum.FAKT_KOR_ODB.getValue() +
            " when TypDok = " + TPCMUtils.TTypDokEnum.KOPIA_FAKT_FORM.getValue() +
            " then " + TPCMUtils.TTypDokEnum.FAKT_KOR_FORM.getValue() +
            " else D.TypDok end) as TypDok, \r\n" +
            " (case when TypDok in ( " + TPCMUtils.TTypDokEnum.KOPIA_FAKT_ODB.getValue() +
            ", " + TPCMUtils.TTypDokEnum.KOPIA_FAKT_FORM.getValue() +
            ") then 2 else 0 end) as DodatkowaOpcja, \r\n" +
            " 0 as TypDokRozl \r\n" +
            "FROM   \r\n" +
            " \tPozDok PD \r\n" +
            "\t\tinner join Dok D on (PD.DokId = D.DokId \r\n" +
            "\t\t    AND D.DataDod >= '?1' \r\n" +
            "          AND D.TypDok IN (33, 34, 35) AND D.aktywny <> 0 )  \r\n" +
            "   \tinner join DWMagazynView DW on (D.MagId = DW.MagId and DW.MagId = ?2 ) \r\n" +
            "\t\tinner join Towar ST on (PD.TowId = ST.TowId) \r\n" +
            " left outer join DokKontr sk on (d.DokId = sk.DokId) \r\n";

    /**
     * Local-database form of the other-documents query; TypDokRozl is looked up through Rozlicza
     * and Dok by document id alone, since local ids carry no store.
     */
    protected static final String SQL_Q_POZOSTALE_POZDOK_PCM = " SELECT \r\n" +
            "D.DokId as DokId, st.TowId as TowId,DW.MagId as SklepId,  PD.*, \r\n" +
            "D.KolejnyWDniu, D.PoziomCen, D.DataDod, D.Opcja2, D.Opcja3, D.Opcja4,\r\n" +
            "D.Param1, D.Param2, D.CenyZakBrutto, D.CenySpBrutto, st.AsId,\r\n" +
            "SK.KontrId as KontrId, \r\n" +
            "(select count(distinct(ISNULL(SKO.KontrId,0))) " +
            "from RozPrtMag RPM, PrtMag PM, DokKontr SKO " +
            "where RPM.DokId = PD.DokId and RPM.Kolejnosc = PD.Kolejnosc and RPM.TowId = PM.TowId and RPM.PMId = PM.PMId and RPM.Znaczenie = 0 and PM.Status <> 0 " +
            "and SKO.DokId = D.DokId and SKO.KontrId = PM.KontrId) as IleDostawcow," +
            "(select top 1 (ISNULL(SKO.kontrId,0)) " +
            "from RozPrtMag RPM, PrtMag PM, DokKontr SKO " +
            "where RPM.DokId = PD.DokId and RPM.Kolejnosc = PD.Kolejnosc and RPM.TowId = PM.TowId and RPM.PMId = PM.PMId and RPM.Znaczenie = 0 and PM.Status <> 0 " +
            "and SKO.DokId = D.DokId and SKO.KontrId = PM.KontrId) as DostId,  0 as PoprzDokId, \r\n" +
            "D.Opcja1,\r\n" +
            "cast(D.[Data] as Date) as [Data], \r\n" +
            "(case when D.TypDok = " + TPCMUtils.TTypDokEnum.ZB_SP_DET.getValue() +
            " then " + TPCMUtils.TTypDokEnum.SPRZEDAZ_DET.getValue() + " " +
            "else D.TypDok end) as TypDok, \r\n" +
            " 0 as DodatkowaOpcja, \r\n" +
            "(select top 1 RD.TypDok from Rozlicza SR left join Dok RD on (SR.DokId = RD.DokId and RD.TypDok in (" + TYP_DOKI_DLA_DOK_ROZL + "))\r\n" +
            "\twhere SR.RozliczanyDokId = D.DokId) as TypDokRozl \r\n" +
            "  FROM \r\n" +
            "\t PozDok PD \r\n" +
            "\t inner join Dok D on (PD.DokId = D.DokId \r\n" +
            "\t\t \tAND D.Data >= '?1' \r\n" +
            "\t\t    AND D.TypDok IN (?3) \r\n" +
            "\t\t    AND D.Aktywny <> 0 )\r\n" +
            "    inner join DWMagazynView DW on (D.MagId = DW.MagId and DW.MagId = ?2 ) \r\n" +
            "    inner join Towar ST on (PD.TowId = ST.TowId )\r\n" +
            " left outer join DokKontr sk on (d.DokId = sk.DokId) \r\n";

    /**
     * Local-database batch-correction query; the previous document is found through Zaleznosc, and
     * TypDok and PoprzDokId are resolved to the settling invoice when one exists, as in the
     * central version.
     */
    protected static final String SQL_Q_KOREKTY_PARTII_PCM = " SELECT \r\n" +
            "D.DokId as DokId, st.TowId as TowId,DW.MagId as SklepId,  PD.*, \r\n" +
            "D.KolejnyWDniu, D.PoziomCen, D.DataDod, D.Opcja2, D.Opcja3, D.Opcja4,\r\n" +
            "D.Param1, D.Param2, D.CenyZakBrutto, D.CenySpBrutto, st.AsId,\r\n" +
            "SK.KontrId as KontrId, \r\n" +
            "(select count(distinct(ISNULL(SKO.KontrId,0))) " +
            "from RozPrtMag RPM, PrtMag PM, DokKontr SKO " +
            "where RPM.DokId = PD.DokId and RPM.Kolejnosc = PD.Kolejnosc and RPM.TowId = PM.TowId and RPM.PMId = PM.PMId and RPM.Znaczenie = 0 and PM.Status <> 0 " +
            "and SKO.DokId = D.DokId and SKO.KontrId = PM.KontrId) as IleDostawcow," +
            "(select top 1 (ISNULL(SKO.kontrId,0)) " +
            "from RozPrtMag RPM, PrtMag PM, DokKontr SKO " +
            "where RPM.DokId = PD.DokId and RPM.Kolejnosc = PD.Kolejnosc and RPM.TowId = PM.TowId and RPM.PMId = PM.PMId and RPM.Znaczenie = 0 and PM.Status <> 0 " +
            "and SKO.DokId = D.DokId and SKO.KontrId = PM.KontrId) as DostId, " +
            "\t\t\t(case when (select top 1  RD.TypDok from Rozlicza SR left join Dok RD  on (SR.DokId = RD.DokId and RD.TypDok in (" + TYP_DOKI_DLA_DOK_ROZL + "))     \r\n" +
            "\t\t\t\twhere SR.RozliczanyDokId = psd.DokId) > 0 then \r\n" +
            "\t\t\t     (select top 1 RD.DokId from Rozlicza SR left join Dok RD  on (SR.DokId = RD.DokId and RD.TypDok in (" + TYP_DOKI_DLA_DOK_ROZL + "))     \r\n" +
            "\t\t\t\t    where SR.RozliczanyDokId = psd.DokId) \r\n" +
            "\t\t\t\t\t\t\t\telse psd.DokId end) as PoprzDokId ,\t" +
            "D.Opcja1,\r\n" +
            "cast(D.[Data] as Date) as [Data], \r\n" +
            "(case when (select top 1  RD.TypDok from Rozlicza SR left join Dok RD  on (SR.DokId = RD.DokId and RD.TypDok in (" + TYP_DOKI_DLA_DOK_ROZL + "))\r\n" +
            "\twhere SR.RozliczanyDokId = psd.DokId) > 0 then \r\n" +
            "     (select top 1 RD.TypDok from Rozlicza SR left join Dok RD " +
            " on (SR.DokId = RD.DokId and RD.TypDok in (" + TYP_DOKI_DLA_DOK_ROZL + "))\r\n" +
            "\t    where SR.RozliczanyDokId = psd.DokId) \r\n" +
            " else psd.TypDok end) as TypDok , \r\n" +
            "1 as DodatkowaOpcja, \r\n" +
            "0 as TypDokRozl \r\n" +
            "  FROM \r\n" +
            "\t PozDok PD \r\n" +
            "\t inner join Dok D on (PD.DokId = D.DokId \r\n" +
            "\t\t \tAND D.Data >= '?1' \r\n" +
            "\t\t    AND D.TypDok = 73 \r\n" +
            "\t\t    AND D.Aktywny <> 0 )\r\n" +
            "    inner join DWMagazynView DW on (D.MagId = DW.MagId and DW.MagId = ?2 ) \r\n" +
            "    inner join Towar ST on (PD.TowId = ST.TowId)\r\n" +
            " join Zaleznosc Z on (D.DokId = Z.DokId)  \r\n" +
            " join Dok psd on (z.PoprzedniDokId = psd.DokId and psd.TypDok in (?3))\r\n" +
            " left outer join DokKontr sk on (psd.DokId = sk.DokId) \r\n";

    /**
     * All three local parts glued with UNION ALL; getPozDokSQL appends the matching ORDER BY.
     */
    protected static final String SQL_Q_POZDOK_PCM = SQL_Q_FAKTURY_ODB_POZDOK_PCM + " UNION ALL \r\n" +
            SQL_Q_POZOSTALE_POZDOK_PCM + " UNION ALL \r\n" +
            SQL_Q_KOREKTY_PARTII_PCM;

    protected static final String SQL_Q_CENA_SPRZEDAZY_DLA_KOREKTY_POARTII =
            "select SPD.CenaDet, SPD.CenaPoRab, SD.TypDok, SD.Opcja1  from SklepDok SD, SklepPozDok SPD where " +
                    " SD.SklepId = SPD.SklepId and SD.SklepDokId = SPD.SklepDokId " +
                    " and SD.SklepDokId = ?1 " +
                    " and SD.SklepId = ?2 " +
                    " and SPD.SklepTowId = ?3 ";

    /**
     * Sales price on the previous document for a batch correction: the position of goods ?3 on
     * document ?1 whose batch (PMId) equals the batch of position ?5 on the correction document
     * ?4. Ordering by Kolejnosc desc with top 1 takes the last such position when several match.
     */
    protected static final String SQL_Q_CENA_SPRZEDAZY_DLA_KOREKTY_PARTII_POZYCJI =
            "select top 1 SPD.CenaDet, SPD.CenaPoRab, SD.TypDok, SD.Opcja1 \r\n" +
                    " from SklepDok SD, SklepPozDok SPD, SklepRozPrtMag SR where \r\n" +
                    " SD.SklepId = SPD.SklepId and SD.SklepDokId = SPD.SklepDokId \r\n" +
                    " and SR.SklepId = SPD.SklepId and SR.Kolejnosc = SPD.Kolejnosc and SR.SklepDokId = SPD.SklepDokId \r\n" +
                    " and SD.SklepDokId = ?1 \r\n" +
                    " and SD.SklepId = ?2 \r\n" +
                    " and SPD.SklepTowId = ?3 \r\n" +
                    " and SR.PMId = (select top 1 SRK.PmId from SklepRozPrtMag SRK \r\n" +
                    "     where SRK.SklepId = SR.SklepId and SRK.SklepTowId = SR.SklepTowId and SRK.SklepDokId = ?4 and SRK.Kolejnosc = ?5) order by SPD.Kolejnosc desc";

    /**
     * Local form of the previous query; it has no ?2, so the store id passed second by
     * getPreparedSalesPriceBatchPositionSQL does not take part.
     */
    protected static final String SQL_Q_CENA_SPRZEDAZY_DLA_KOREKTY_PARTII_POZYCJI_PCM =
            "select top 1 PD.CenaDet, PD.CenaPoRab, D.TypDok, D.Opcja1 \r\n" +
                    " from Dok D, PozDok PD, RozPrtMag R where \r\n" +
                    " D.DokId = PD.DokId \r\n" +
                    " and R.Kolejnosc = PD.Kolejnosc and R.DokId = PD.DokId \r\n" +
                    " and D.DokId = ?1 \r\n" +
                    " and PD.TowId = ?3 \r\n" +
                    " and R.PMId = (select top 1 RK.PmId from RozPrtMag RK \r\n" +
                    "     where RK.TowId = R.TowId and RK.DokId = ?4 and RK.Kolejnosc = ?5) order by PD.Kolejnosc desc";

    /**
     * Fallback used when the batch match above finds no row: last position of the goods on the
     * previous document, whatever its batch. The join to SklepRozPrtMag still requires that
     * position to have at least one batch row.
     */
    protected static final String SQL_Q_CENA_SPRZEDAZY_DLA_KOREKTY_PARTII_BEZ_PMID_POZYCJI =
            "select top 1 SPD.CenaDet, SPD.CenaPoRab, SD.TypDok, SD.Opcja1 \r\n" +
                    " from SklepDok SD, SklepPozDok SPD, SklepRozPrtMag SR where \r\n" +
                    " SD.SklepId = SPD.SklepId and SD.SklepDokId = SPD.SklepDokId \r\n" +
                    " and SR.SklepId = SPD.SklepId and SR.Kolejnosc = SPD.Kolejnosc and SR.SklepDokId = SPD.SklepDokId \r\n" +
                    " and SD.SklepDokId = ?1 \r\n" +
                    " and SD.SklepId = ?2 \r\n" +
                    " and SPD.SklepTowId = ?3 \r\n" +
                    " order by SPD.Kolejnosc desc";

    /**
     * Local form of the fallback; like the other local lookups it has no ?2.
     */
    protected static final String SQL_Q_CENA_SPRZEDAZY_DLA_KOREKTY_PARTII_BEZ_PMID_POZYCJI_PCM =
            "select top 1 PD.CenaDet, PD.CenaPoRab, D.TypDok, D.Opcja1 \r\n" +
                    " from Dok D, PozDok PD, RozPrtMag R where \r\n" +
                    " D.DokId = PD.DokId \r\n" +
                    " and R.Kolejnosc = PD.Kolejnosc and R.DokId = PD.DokId \r\n" +
                    " and D.DokId = ?1 \r\n" +
                    " and PD.TowId = ?3 \r\n" +
                    " order by PD.Kolejnosc desc";

    /**
     * Rows come out by date, type, contractor, goods, document and position order. This order is
     * what makes a negative batch-correction row follow the row it reverses in
     * addPozDokToCurrentFact.
     */
    protected static final String SQL_ORDER_BY_WITH_TYP_DOK =
            "\torder by Data, typDok, KontrId,  st.TowId, PD.SklepDokId, PD.Kolejnosc";
    protected static final String SQL_ORDER_BY_WITH_TYP_DOK_PCM =
            "\torder by Data, typDok, KontrId,  pd.TowId, PD.DokId, PD.Kolejnosc";

    /**
     * Column list and the thirteen placeholders must stay in the same order as the values built by
     * getPreparedInsertedFactArgs.
     */
    protected static final String SQL_INSERT_FACT_INTO_TMP = "   insert into #tmpSprzedaz(DataId, TowId, KontrId, TypDokId, DostId,\r\n" +
            "         sprzedNetto,sprzedBrutto,sprzedIlosc,sprzedWCenZakNetto,sprzedWCenZakBrutto, \r\n" +
            "         rabatNetto, rabatBrutto, asid)\r\n" +
            "   values(?1,?2,?3,?4,?5,?6,?7,?8, ?9, ?10, ?11, ?12, ?13) \r\n";
    /**
     * Incremental merge, step one: existing fact rows matching a staged row on store, date, goods,
     * contractor, type and supplier take its values and are reactivated, which undoes the soft
     * delete made earlier.
     */
    protected static final String SQL_UPDATE_TMP_INTO_FACT_TABLE = "update DWSprzedazZakup\r\n" +
            "\t\tset \r\n" +
            " sprzedNetto = t.sprzedNetto, " +
            " sprzedBrutto = t.sprzedBrutto, " +
            "sprzedIlosc = t.sprzedIlosc, " +
            "sprzedWCenZakNetto = t.sprzedWCenZakNetto, " +
            "sprzedWCenZakBrutto = t.sprzedWCenZakBrutto, "+
            "rabatNetto = t.rabatNetto, " +
            "rabatBrutto = t.rabatBrutto, " +
            "asid = t.asid, " +
            " Zmiana = getdate(), " +
            "Zakup = 0, " +
            " aktywny = 1 \r\n" +
            "\t\tfrom\r\n" +
            "\t\t\t#tmpSprzedaz t, DWSprzedazZakup z\r\n" +
            "\t\twhere \r\n" +
            "\t\t\tz.TowID = t.TowId\r\n" +
            "\t\t\tand z.sklepId = ?1\r\n" +
            "\t\t\tand z.DataId = t.DataId\r\n" +
            "\t\t\tand z.KontrId = t.KontrId\r\n" +
            "\t\t\tand z.TypDokId = t.TypDokId\r\n" +
            "\t\t\tand z.DostId = t.DostId\r\n\r\n";
    /**
     * Merge step two: inserts only staged rows that have no fact row with the same six-part key,
     * so after the update above every staged key ends up in the fact table exactly once.
     */
    protected static final String SQL_INSERT_TMP_INTO_FACT_TABLE = "   insert into DWSprzedazZakup(DataId, SklepId, TowId, KontrId, TypDokId, DostId,\r\n" +
            "         sprzedNetto,sprzedBrutto,sprzedIlosc,sprzedWCenZakNetto,sprzedWCenZakBrutto, \r\n" +
            "         rabatNetto,rabatBrutto,asid, zmiana, Zakup, aktywny)\r\n" +
            "\t SELECT DataId, ?1 ,TowId,KontrId, TypDokId, DostId,\r\n" +
            "         sprzedNetto,sprzedBrutto,sprzedIlosc,sprzedWCenZakNetto,sprzedWCenZakBrutto, \r\n" +
            "         rabatNetto,rabatBrutto, asid, getdate(), 0, 1 \r\n" +
            "\t\tfrom #tmpSprzedaz t\r\n" +
            "\t\twhere not exists ( select 1 from DWSprzedazZakup s where s.TowID = t.TowId \r\n" +
            "\t\tand s.sklepId = ?1\r\n" +
            "\t\tand s.DataId = t.DataId\r\n" +
            "\t\tand s.KontrId = t.KontrId \r\n" +
            "\t\tand s.DostId = t.DostId \r\n" +
            "\t\tand s.TypDokId = t.TypDokId) \r\n";
    protected static final String SQL_DROP_TEMP_TABLES = " drop table #tmpSprzedaz";
    /**
     * Row of the document position being processed; the batch and sales-price callbacks read
     * TypDok from it, not from their own result sets. currentPosition below holds that position's
     * full values, which processRozPrtMag splits proportionally.
     */
    private ResultSet currentRow = null;
    //tymczasowy rekord pozycji z dokumentu
    private TPCMPozDok currentPosition = null;
    /**
     * Last batch-correction position added, kept so a following row with negative quantity can be
     * booked as its exact reverse; reset to null by every ordinary document row.
     */
    private TPCMPozDok previousPositionKorPrt = null;
    /**
     * uzywane w dokumentach typu korekta partii
     */
    private BigDecimal salesPrice = null;
    /**
     * Sign rule chosen for the current row and reused by processRozPrtMag for each of its batches.
     */
    private TUwzglednianie uwzglednianie;

    /**
     * Passes LOADER_ID_SPRZEDAZ_ZAKUP so the superclass runs this loader as the sales loader for
     * the given store.
     */
    public THDOneThreadSprzedazLoader(TSystemJobThread job, IMagazyn ItemToLoadData) {
        super(job, ItemToLoadData, LOADER_ID_SPRZEDAZ_ZAKUP);
    }

    /**
     * Gdy pozycja pochodzi z partii wiecej niz jednego dostawcy, rozbija ja
     * na partie magazynowe (RozPrtMag) i dolicza kazda partie osobno.
     *
     * @param row
     * @return true, gdy pozycja zostala rozbita na partie
     * @throws java.sql.SQLException
     */
    protected boolean processMoreThanOneSuppliers(ResultSet row) throws SQLException {
        // getLong returns 0 for SQL NULL, so a position without batch suppliers is never split.
        Long ileDostawcow = row.getLong("IleDostawcow");
        if (ileDostawcow != null && ileDostawcow > 1) {
            // Runs the batch query and sends each batch row to processRozPrtMag; the values
            // already computed for the whole position are used only as the base for the
            // proportional split and are not added themselves.
            try {
                // A failure of the batch query is printed and rethrown. Batches added before the
                // failure stay in the facts.
                engine.processResultSet(
                        engine.getQueryResultSet(getPreparedBatchPositionSQL(
                                row.getLong("DokId"),
                                row.getLong("Kolejnosc")), new Object[0]),
                        new JDBCEngine.IJDBCRowProcessor() {
                    @Override
                    public void processRow(ResultSet resultSetRow) throws Exception {
                        processRozPrtMag(resultSetRow);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Checked exceptions other than SQLException are wrapped so the method's throws
                // clause holds.
                throw e instanceof SQLException ? (SQLException) e : new SQLException(e);
            }
            return true;
        }
        return false;
    }

    /**
     * Dolicza do faktu jedna partie magazynowa biezacej pozycji. Wartosci w
     * cenie zakupu licza sie z ilosci i ceny partii, wartosci sprzedazy i
     * rabaty proporcjonalnie do ilosci partii.
     *
     * @param rozPrtMag
     * @throws Exception
     */
    protected void processRozPrtMag(ResultSet rozPrtMag) throws Exception {
        // Batch quantity, not the position quantity, drives the purchase values below.
        BigDecimal iloscPrt = rozPrtMag.getBigDecimal("IloscPrt");
        TTypDokEnum typDok = TTypDokEnum.class.cast(TEntity.getEnumValue(TTypDokEnum.values(), currentRow.getShort("TypDok")));
        // For an added (PLUS) document that is not a customer invoice, the batch quantity is
        // negated; invoices and their copies and corrections keep the sign from the batch row. The
        // negated quantity flows into purchase values and into the proportion below.
        if (uwzglednianie == TUwzglednianie.PLUS &&
                typDok != TTypDokEnum.FAKT_ODB &&
                typDok != TTypDokEnum.KOPIA_FAKT_ODB &&
                typDok != TTypDokEnum.FAKT_KOR_ODB) {
            iloscPrt = iloscPrt.negate();
        }
        BigDecimal cenaPrt = rozPrtMag.getBigDecimal("CenaZak");
        // Passes the batch's own DostId, so each batch is booked under its supplier rather than
        // the one chosen for the whole position.
        findOrCreateCurrentFact(currentRow, rozPrtMag.getLong("DostId"));
        TPCMPozDok position = new TPCMPozDok();
        //1.Obliczamy netto wzgledem dostawcy: iloscPrt*cenaZak (nie jest to ilosc z pd)
        BigDecimal netto = iloscPrt.multiply(cenaPrt);
        BigDecimal podatek = TPCMUtils.podatekZNetto(rozPrtMag.getInt("Stawka"), netto);
        position.setIlosc(iloscPrt);
        //2.Podajemy brutto, netto do dostawcy. iloscPrt jest ilosc wg rozparamag
        position.setWartSprzedWCenieZakNetto(netto);
        position.setWartSprzedWCenieZakBrutto(netto.add(podatek));
        //3.czesc sprzedazowa obliczamy jako proporcja w stosunku do ilosci
        BigDecimal proporcja = iloscPrt.divide(currentPosition.getIlosc(), 8, RoundingMode.HALF_UP);
        position.setWartoscNetto(currentPosition.getWartoscNetto().multiply(proporcja).setScale(2, RoundingMode.HALF_UP));
        position.setWartoscBrutto(currentPosition.getWartoscBrutto().multiply(proporcja).setScale(2, RoundingMode.HALF_UP));
        position.setRabatNetto(currentPosition.getRabatNetto().multiply(proporcja).setScale(2, RoundingMode.HALF_UP));
        position.setRabatBrutto(currentPosition.getRabatBrutto().multiply(proporcja).setScale(2, RoundingMode.HALF_UP));
        addValuesToCurrentFactRow(uwzglednianie, position);
    }

    /**
     * Row processor for the sales-price lookups: takes CenaPoRab or CenaDet from the previous
     * document's position, chosen by the type of the current correction row (currentRow), which
     * the query already resolved to the settling invoice when there is one. The lookups select top
     * 1, so this runs at most once per query; with no row salesPrice stays null.
     */
    protected void processSalesPriceForKorPrt(ResultSet pozDok) throws Exception {
        //cena sprzedazy z poprzedniego dokumentu, do ktorego odnosi sie korekta partii
        TTypDokEnum typDok = TTypDokEnum.class.cast(TEntity.getEnumValue(TTypDokEnum.values(), currentRow.getShort("TypDok")));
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
                // For warehouse-release types the previous document's Opcja1 decides:
                // CENY_SPRZEDAZY means the discounted sales price, any other value the retail
                // price.
                if (pozDok.getInt(P_OPCJA) != TRodzajMW.CENY_SPRZEDAZY.getValue()) {
                    salesPrice = pozDok.getBigDecimal("CenaDet");
                } else {
                    salesPrice = pozDok.getBigDecimal("CenaPoRab");
                }
                break;
            default:
                salesPrice = pozDok.getBigDecimal("CenaDet");
        }
    }

    /**
     * Only batch-correction rows (DodatkowaOpcja 1) are filtered, and only when currentTdAsList is
     * set: their resolved TypDok must be in that list. In processDataPhaseTwo_Faktury the list
     * holds invoice types, so only corrections whose previous document was settled by an invoice
     * pass. Ordinary rows always pass.
     */
    @Override
    protected boolean processThisPozDok(ResultSet pozDok) throws Exception {
        if (pozDok.getInt("DodatkowaOpcja") == 1) {
            //korekta partii
            pcmUtils.initFromResultSet(pozDok);
            TTypDokEnum typDok = pcmUtils.getTypDok();
            if (currentTdAsList != null && !currentTdAsList.contains(typDok.getValue())) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void addPozDokToCurrentFact(ResultSet row) throws Exception {
        // Stored before any callback runs, because processRozPrtMag and processSalesPriceForKorPrt
        // read currentRow and currentPosition instead of receiving them.
        currentRow = row;
        TPCMPozDok position = new TPCMPozDok();
        currentPosition = position;
        // Loads this row into the shared pcmUtils; getTypDok, getOpcja1, getPoziomCen and the
        // value calculators used below all read from it, so this must run first.
        pcmUtils.initFromResultSet(row);
        TTypDokEnum typDok = pcmUtils.getTypDok();

        if (row.getInt("DodatkowaOpcja") == 1) {
            //korekta partii
            uwzglednianie = getUwzglednianieDlaKorPrt(typDok, row);
            if (uwzglednianie == TUwzglednianie.POMIJAC) {
                return;
            }
            // Repeats the processThisPozDok filter, so a row handed here directly is still limited
            // to currentTdAsList.
            if (currentTdAsList != null && !currentTdAsList.contains(typDok.getValue())) {
                return;
            }
            BigDecimal ilosc = row.getBigDecimal("IloscPlus");
            // A negative quantity reverses the preceding correction row: quantity and sales values
            // are the negated previous ones, while purchase values come from this row's own Netto
            // and Podatek. Without a preceding row nothing is added.
            if (ilosc.signum() < 0) {
                if (previousPositionKorPrt == null) {
                    //brak poprzedniej pozycji korekty partii, nie ma czego odwrocic
                    return;
                }
                position.setIlosc(previousPositionKorPrt.getIlosc().negate());
                position.setWartoscNetto(previousPositionKorPrt.getWartoscNetto().negate());
                position.setWartoscBrutto(previousPositionKorPrt.getWartoscBrutto().negate());
                position.setWartSprzedWCenieZakNetto(row.getBigDecimal("Netto"));
                position.setWartSprzedWCenieZakBrutto(row.getBigDecimal("Netto").add(row.getBigDecimal("Podatek")));
            } else {
                BigDecimal netto = row.getBigDecimal("Netto");
                BigDecimal podatek = row.getBigDecimal("Podatek");
                position.setIlosc(ilosc);
                position.setWartSprzedWCenieZakNetto(netto);
                position.setWartSprzedWCenieZakBrutto(netto.add(podatek));
                // Cleared first so the null checks below tell that neither lookup found a row,
                // instead of seeing the price left by an earlier position.
                salesPrice = null;
                try {
                    Long towId = null;
                    //w bazie centrali towar identyfikowany jest przez SklepTowId
                    if (engine.getJPADatabase().isCentrala()) {
                        towId = row.getLong("SklepTowId");
                    } else {
                        towId = row.getLong("TowId");
                    }
                    engine.processResultSet(
                            engine.getQueryResultSet(getPreparedSalesPriceBatchPositionSQL(
                            row.getLong("PoprzDokId"),
                            towId,
                            row.getLong("DokId"),
                            row.getLong("Kolejnosc")), new Object[0]),
                            new JDBCEngine.IJDBCRowProcessor() {
                        @Override
                        public void processRow(ResultSet resultSetRow) throws Exception {
                            processSalesPriceForKorPrt(resultSetRow);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }

                // Second attempt without matching the batch, used only when the batch-matched
                // lookup returned no row.
                if (salesPrice == null) {
                    try {
                        Long towId = null;
                        //w bazie centrali towar identyfikowany jest przez SklepTowId
                        if (engine.getJPADatabase().isCentrala()) {
                            towId = row.getLong("SklepTowId");
                        } else {
                            towId = row.getLong("TowId");
                        }
                        engine.processResultSet(
                                engine.getQueryResultSet(getPreparedSalesPriceBatchPositionWithoutPMIdSQL(
                                row.getLong("PoprzDokId"),
                                towId), new Object[0]),
                                new JDBCEngine.IJDBCRowProcessor() {
                            @Override
                            public void processRow(ResultSet resultSetRow) throws Exception {
                                processSalesPriceForKorPrt(resultSetRow);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw e;
                    }
                }
                // Last resort is the correction row's own retail price.
                if (salesPrice == null) {
                    //nie znaleziono ceny w poprzednim dokumencie
                    salesPrice = row.getBigDecimal("CenaDet");
                }
                //stawka zapisana jest w setnych czesciach procenta
                BigDecimal stawka = new BigDecimal(row.getInt("stawka"));
                BigDecimal cena = null;
                // A zero or negative rate means no tax: the price is used as it is and the tax
                // below comes out as 0.
                if (stawka.signum() <= 0) {
                    stawka = new BigDecimal(0);
                    cena = salesPrice;
                } else {
                    // Rate to a fraction at two decimals, then salesPrice is treated as net and
                    // grossed up. Example: rate 2300 gives 0.23, price 10.00 gives cena 12.30; tax
                    // per unit 12.30 × 0.23 / 1.23 = 2.30; for quantity 3 the tax is 6.90, netto
                    // 36.90 − 6.90 = 30.00 and brutto 36.90.
                    stawka = stawka.divide(BigDecimal.valueOf(10000), 2, RoundingMode.HALF_UP);
                    cena = salesPrice.multiply(BigDecimal.ONE.add(stawka)).setScale(2, RoundingMode.HALF_UP);
                }
                BigDecimal podatekOdCeny = cena.multiply(stawka).divide(BigDecimal.ONE.add(stawka), 2, RoundingMode.HALF_UP);
                podatek = ilosc.multiply(podatekOdCeny).setScale(2, RoundingMode.HALF_UP);
                netto = ilosc.multiply(cena).subtract(podatek).setScale(2, RoundingMode.HALF_UP);

                position.setWartoscNetto(netto);
                position.setWartoscBrutto(netto.add(podatek));
            }
            // Corrections carry no discount, whatever the source row holds.
            position.setRabatBrutto(BigDecimal.ZERO);
            position.setRabatNetto(BigDecimal.ZERO);
            // The reusable holder is filled after both branches, so a negative row is remembered
            // too and a following negative row reverses it again.
            if (previousPositionKorPrt == null) {
                previousPositionKorPrt = new TPCMPozDok();
            }
            previousPositionKorPrt.setIlosc(position.getIlosc());
            previousPositionKorPrt.setWartoscNetto(position.getWartoscNetto());
            previousPositionKorPrt.setWartoscBrutto(position.getWartoscBrutto());
            previousPositionKorPrt.setWartSprzedWCenieZakNetto(position.getWartSprzedWCenieZakNetto());
            previousPositionKorPrt.setWartSprzedWCenieZakBrutto(position.getWartSprzedWCenieZakBrutto());
            addValuesToCurrentFactRow(uwzglednianie, position);

        } else {
            //zwykly dokument
            previousPositionKorPrt = null;
            // DodatkowaOpcja 2 marks invoice copies mapped to correction types in SQL;
            // getUwzglednianie subtracts them instead of adding.
            uwzglednianie = getUwzglednianie(typDok, row, row.getInt("DodatkowaOpcja") == 2);
            if (uwzglednianie == TUwzglednianie.POMIJAC) {
                return;
            }
            // Each case picks which price gives purchase (first TWKtorejCenie) and sales (second)
            // values, with FIFO and batch settings able to override the purchase choice inside the
            // helpers.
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
                    // STRATA takes the base price for purchase only when prices are kept at
                    // warehouse level with neither FIFO in warehouse prices nor batch work;
                    // otherwise the warehouse price.
                    if (pcmUtils.getPoziomCen().equals(TPoziomCen.CENA_MAG) &&
                            !pcmUtils.isFifoRozliczaneWCenachMagaz() &&
                            !pcmUtils.isPracaZPartiami()) {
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
                    //WZ
                    countStandardForPosition(position, row, TWKtorejCenie.MAG, TWKtorejCenie.PODST);
                    break;
            }
            // With more than one supplier the computed position is only the base for splitting and
            // is booked batch by batch; otherwise it is booked whole.
            Long ileDostawcow = row.getLong("IleDostawcow");
            if (ileDostawcow != null && ileDostawcow > 1) {
                processMoreThanOneSuppliers(row);
            } else {
                addValuesToCurrentFactRow(uwzglednianie, position);
            }
        }
    }

    /**
     * Sign for batch-correction rows, keyed by the resolved type. Most listed types subtract;
     * ZB_SP_DET counts only in the central database, OBR_OPAK only when its Opcja1 is 1, and every
     * unlisted type is skipped.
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
                return pcmUtils.isBazaCentralna() ? TUwzglednianie.MINUS : TUwzglednianie.POMIJAC;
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
     * Sign for ordinary rows. WZ, ROZB_WYD, ZW_ODB and OBR_OPAK count only when no settling
     * invoice was found (TypDokRozl 0). Advance invoices (Opcja4 TAK) are skipped. ZW_PAR with
     * option 1 is skipped. Inflow-quantity RECEPTURA and PRZESUNIECIE rows are skipped, and
     * ZMIANA_STAWKI_VAT counts only non-inflow positions. Any type without a case falls through to
     * POMIJAC.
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
                if (kopiaFaktOdbJakoFaktKor) {
                    return TUwzglednianie.MINUS;
                }
                return TUwzglednianie.PLUS;
            case FAKT_ODB:
                //faktury zaliczkowe sa pomijane
                return pcmUtils.getOpcja4() == TFakturaZaliczkowa.TAK.getValue() ? TUwzglednianie.POMIJAC : TUwzglednianie.PLUS;
            case KOPIA_FAKT_ODB:
            case ZWROT_WINIET:
            case KOPIA_FAKT_FORM:
                return TUwzglednianie.MINUS;
            case ZB_SP_DET:
                return pcmUtils.isBazaCentralna() ? TUwzglednianie.PLUS : TUwzglednianie.POMIJAC;
            case WZ:
                // getShort turns a NULL TypDokRozl into 0, so a WZ without a settling invoice is
                // added and an invoiced one is left to the invoice.
                return typDokRozl == 0 ? TUwzglednianie.PLUS : TUwzglednianie.POMIJAC;
            case OBR_OPAK:
                return pcmUtils.getOpcja1() == 1 && typDokRozl == 0 ? TUwzglednianie.MINUS : TUwzglednianie.POMIJAC;
            case ZW_PAR:
                return opcja == 1 ? TUwzglednianie.POMIJAC : TUwzglednianie.MINUS;
            case ROZB_WYD:
                return typDokRozl == 0 ? TUwzglednianie.PLUS : TUwzglednianie.POMIJAC;
            case ZW_ODB:
                return typDokRozl == 0 ? TUwzglednianie.MINUS : TUwzglednianie.POMIJAC;
            case RECEPTURA:
            case PRZESUNIECIE:
            case PRZESUNIECIE_GRATISY:
                return pcmUtils.getIloscEfektywna().compareTo(BigDecimal.ZERO) > 0 ? TUwzglednianie.POMIJAC : TUwzglednianie.MINUS;
            case ZMIANA_STAWKI_VAT:
                return !pcmUtils.getTypPoz().equals(TTypPozEnum.PRZYCHOD) ? TUwzglednianie.PLUS : TUwzglednianie.POMIJAC;
            case WYDANIE_PREZENTU:
                return TUwzglednianie.PLUS;
            case KOREKTA_FIFO:
                return pcmUtils.isFifoRozliczaneWCenachMagaz()
                        ? TUwzglednianie.PLUS : TUwzglednianie.POMIJAC;
        }
        return TUwzglednianie.POMIJAC;
    }

    /**
     * Joins the values with " , " and cuts the trailing separator: ["5","7"] becomes "5 , 7 , "
     * and then "5 , 7". The list must not be empty, since the cut would then end at −3 and
     * substring throws.
     */
    protected String getTowIdsAsSQLParam(List<String> part) {
        StringBuilder sb = new StringBuilder();
        for (String s : part) {
            sb.append(s).append(" , ");
        }
        return sb.toString().substring(0,
                sb.length() - 3);

    }

    /**
     * A repricing moves only sales value: quantity, purchase values and discounts are zero, and
     * net and gross are the base-price value minus the retail-price value of the same row.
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
     * A FIFO correction changes only purchase value: Wartosc is the net, and the tax is the value
     * from TPCMUtils.LkVatNaL for the row's rate times 0.01 times that net, at four decimals.
     * Sales, quantity and discounts are zero.
     */
    private void countForKorektaFifo(TPCMPozDok position, ResultSet row) throws Exception {
        BigDecimal wartSprzedWCenieZakNetto = row.getBigDecimal("Wartosc");

        BigDecimal auxPodatek = BigDecimal.valueOf(0.01).multiply(TPCMUtils.LkVatNaL(row.getInt("Stawka"))).multiply(wartSprzedWCenieZakNetto).setScale(4, RoundingMode.HALF_UP);

        position.setWartSprzedWCenieZakNetto(wartSprzedWCenieZakNetto);
        position.setWartSprzedWCenieZakBrutto(auxPodatek.add(wartSprzedWCenieZakNetto));
        position.setIlosc(BigDecimal.ZERO);
        position.setWartoscNetto(BigDecimal.ZERO);
        position.setWartoscBrutto(BigDecimal.ZERO);
        position.setRabatNetto(BigDecimal.ZERO);
        position.setRabatBrutto(BigDecimal.ZERO);
    }

    /**
     * The base price is used for purchase only for MW, with no FIFO in warehouse prices, no batch
     * work, Opcja1 other than CENY_SPRZEDAZY and warehouse price level; other types in this group
     * always use the warehouse price. Sales use the retail price unless Opcja1 is CENY_SPRZEDAZY,
     * then the base price.
     */
    private void countWithFifoAndOpcja1Check(TPCMPozDok position, ResultSet row) throws Exception {
        if (pcmUtils.getTypDok() == TTypDokEnum.MW &&
                !pcmUtils.isFifoRozliczaneWCenachMagaz() &&
                !pcmUtils.isPracaZPartiami() &&
                pcmUtils.getOpcja1() != TRodzajMW.CENY_SPRZEDAZY.getValue() &&
                pcmUtils.getPoziomCen() == TPoziomCen.CENA_MAG) {
            countAndFillCenaIWartZak(position, row, TWKtorejCenie.PODST);
        } else {
            countAndFillCenaIWartZak(position, row, TWKtorejCenie.MAG);
        }
        countAndFillCenaIWartSprzed(position, row, pcmUtils.getOpcja1() != TRodzajMW.CENY_SPRZEDAZY.getValue() ? TWKtorejCenie.DET : TWKtorejCenie.PODST);
        countRabatyAndFillPosition(position, row);
    }

    /**
     * Purchase value comes from the base price for the four listed types when warehouse-level
     * prices apply without FIFO or batch work, from the precise warehouse value when FIFO is
     * settled in warehouse prices, else from the price named by zakup.
     */
    private void countWithFifoCheck(TPCMPozDok position, ResultSet row, TWKtorejCenie zakup, TWKtorejCenie sprzedaz) throws Exception {
        if (!pcmUtils.isFifoRozliczaneWCenachMagaz()
                && !pcmUtils.isPracaZPartiami()
                && pcmUtils.getPoziomCen() == TPoziomCen.CENA_MAG
                && TObjectUtil.objectIn(pcmUtils.getTypDok(), TTypDokEnum.ZMIANA_STAWKI_VAT, TTypDokEnum.RECEPTURA, TTypDokEnum.PRZESUNIECIE, TTypDokEnum.PRZESUNIECIE_GRATISY)) {
            countAndFillCenaIWartZak(position, row, TWKtorejCenie.PODST);
        } else if (pcmUtils.isFifoRozliczaneWCenachMagaz()) {
            countWartMagDoklAndFillPosition(position, row);
        } else {
            countAndFillCenaIWartZak(position, row, zakup);
        }
        // Both fill helpers set the quantity; the sales fill runs last, so its quantity is the one
        // kept.
        countAndFillCenaIWartSprzed(position, row, sprzedaz);
        countRabatyAndFillPosition(position, row);
    }

    /**
     * Sets only the purchase values; quantity and sales values are left to
     * countAndFillCenaIWartSprzed.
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
     * Must run after the sales values are set, since discounts are derived from net sales and its
     * tax (gross minus net).
     */
    private void countRabatyAndFillPosition(TPCMPozDok position, ResultSet row) throws Exception {
        TRabaty rabaty = pcmUtils.obliczRabaty(position.getWartoscNetto(), position.getWartoscBrutto().subtract(position.getWartoscNetto()), row);
        position.setRabatBrutto(rabaty.getRabatBrutto());
        position.setRabatNetto(rabaty.getRabatNetto());
    }

    private void countAndFillCenaIWartZak(TPCMPozDok position, ResultSet row, TWKtorejCenie wKtorejCenie) throws Exception {
        TNettoIPodatek nettoIPodatek = pcmUtils.obliczNettoIPodatek(wKtorejCenie, row);
        position.setIlosc(nettoIPodatek.getIlosc());
        position.setWartSprzedWCenieZakNetto(nettoIPodatek.getNetto());
        position.setWartSprzedWCenieZakBrutto(nettoIPodatek.getBrutto());
    }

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

    @Override
    protected String getDokTypesFullListAsSQLParam() {
        return TObjectUtil.getElementsSeparatedByComa(Arrays.asList(new Short[]{WZ.getValue(), MW.getValue(), ZW_ODB.getValue(),
                    ZW_PAR.getValue(), RW.getValue(), MMW.getValue(), PARAGON.getValue(), SPRZEDAZ_DET.getValue(), STRATA.getValue(),
                    WYDANIE_PREZENTU.getValue(), CENTR_POM_MW.getValue(), ZB_SP_DET.getValue(), KOREKTA_FIFO.getValue(),
                    SPRZEDAZ_WINIET.getValue(), ZWROT_WINIET.getValue(), ROZB_WYD.getValue(), FAKT_FORM.getValue(),
                    FAKT_ODB.getValue(), FAKT_KOR_ODB.getValue(), KOPIA_FAKT_ODB.getValue(), FAKT_KOR_FORM.getValue(), OBR_OPAK.getValue(),
                    RECEPTURA.getValue(), PRZESUNIECIE.getValue(), PRZESUNIECIE_GRATISY.getValue(), PRZECENA.getValue(), ZMIANA_STAWKI_VAT.getValue()}));
    }

    @Override
    protected List<Short> getDokTypesPhaseTwoList() {
        return Arrays.asList(new Short[]{WZ.getValue(), MW.getValue(), ZW_ODB.getValue(),
                    ZW_PAR.getValue(), RW.getValue(), MMW.getValue(), PARAGON.getValue(), STRATA.getValue(),
                    WYDANIE_PREZENTU.getValue(), CENTR_POM_MW.getValue(), ZB_SP_DET.getValue(), KOREKTA_FIFO.getValue(),
                    SPRZEDAZ_WINIET.getValue(), ZWROT_WINIET.getValue(), ROZB_WYD.getValue(), FAKT_FORM.getValue(),
                    FAKT_KOR_FORM.getValue(), OBR_OPAK.getValue(), RECEPTURA.getValue(), PRZESUNIECIE.getValue(),
                    PRZESUNIECIE_GRATISY.getValue(), PRZECENA.getValue(), ZMIANA_STAWKI_VAT.getValue()});
    }

    protected String getDokTypesInneAsSQLParam() {
        return TObjectUtil.getElementsSeparatedByComa(Arrays.asList(
                new Short[]{OBR_OPAK.getValue(), WZ.getValue(), MW.getValue(), ZW_ODB.getValue(),
                    ZW_PAR.getValue(), RW.getValue(), MMW.getValue(), PARAGON.getValue(),
                    SPRZEDAZ_DET.getValue(), STRATA.getValue(), RECEPTURA.getValue(),
                    WYDANIE_PREZENTU.getValue(), CENTR_POM_MW.getValue(), ZB_SP_DET.getValue(),
                    KOREKTA_FIFO.getValue(), SPRZEDAZ_WINIET.getValue(), ZWROT_WINIET.getValue(),
                    PRZESUNIECIE.getValue(), ROZB_WYD.getValue(), PRZESUNIECIE_GRATISY.getValue(),
                    ZMIANA_STAWKI_VAT.getValue(), PRZECENA.getValue(), FAKT_FORM.getValue()
                }));
    }

    /**
     * Fills the temp-table insert with the row's values; the list order matches the column list of
     * SQL_INSERT_FACT_INTO_TMP.
     */
    @Override
    protected String getPreparedInsertFactIntoTempTableSQL(THDBaseRow r) {
        return JDBCEngine.getQueryParametrized(getInsertFactIntoTMPSQL(), getPreparedInsertedFactArgs(r).toArray());
    }

    /**
     * The store id is appended so the statement targets the same per-store temp table created by
     * getCreateTempTablesSQL.
     */
    protected String getInsertFactIntoTMPSQL() {
        return SQL_INSERT_FACT_INTO_TMP.replace("#tmpSprzedaz",
                "#tmpSprzedaz" + ItemToLoadData.getId());
    }

    /**
     * Thirteen values in placeholder order ?1 to ?13: keys first, then sales, quantity, purchase,
     * discount amounts and AsId.
     */
    protected List<Object> getPreparedInsertedFactArgs(THDBaseRow r) {
        return new ArrayList<Object>(Arrays.asList(new Number[]{r.getDataId(), r.getTowId(), r.getKontrId(), r.getTypDokId(), r.getDostId(),
                    r.getSprzedNetto(), r.getSprzedBrutto(), r.getSprzedIlosc(),
                    r.getSprzedWCenZakNetto(), r.getSprzedWCenZakBrutto(),
                    r.getRabatNetto(), r.getRabatBrutto(), r.getAsId()}));
    }

    /**
     * Maps a value kind and price basis to the position's field. Quantity is reported only for
     * non-purchase bases, so the purchase basis gives 0. Tax is gross minus net of the chosen
     * pair, e.g. sales gross 123.00 and net 100.00 give 23.00.
     */
    @Override
    protected BigDecimal getAppropriateValue(TDWDefWartEnums.TDWWartTyp typ, TDWDefWartEnums.TDWWartWCenie wCenie, TPCMPozDok pozDok) {
        switch (typ) {
            case BRUTTO:
                switch (wCenie) {
                    case RABAT_SPRZEDAZ:
                        return pozDok.getRabatBrutto();
                    case SPRZEDAZ:
                        return pozDok.getWartoscBrutto();
                    case ZAKUP:
                        return pozDok.getWartSprzedWCenieZakBrutto();
                    default:
                        return BigDecimal.ZERO;
                }
            case ILOSC:
                return wCenie == TDWDefWartEnums.TDWWartWCenie.ZAKUP ? BigDecimal.ZERO : pozDok.getIlosc();
            case NETTO:
                switch (wCenie) {
                    case RABAT_SPRZEDAZ:
                        return pozDok.getRabatNetto();
                    case SPRZEDAZ:
                        return pozDok.getWartoscNetto();
                    case ZAKUP:
                        return pozDok.getWartSprzedWCenieZakNetto();
                    default:
                        return BigDecimal.ZERO;
                }
            case PODATEK:
                switch (wCenie) {
                    case RABAT_SPRZEDAZ:
                        return pozDok.getRabatBrutto().subtract(pozDok.getRabatNetto());
                    case SPRZEDAZ:
                        return pozDok.getWartoscBrutto().subtract(pozDok.getWartoscNetto());
                    case ZAKUP:
                        return pozDok.getWartSprzedWCenieZakBrutto().add(pozDok.getWartSprzedWCenieZakNetto().negate());
                    default:
                        return BigDecimal.ZERO;
                }
            default:
                return BigDecimal.ZERO;
        }
    }

    @Override
    protected String getPreparedLoadTempIntoFactTableSQL() {
        String sql = "";
        // A full import writes into a fact table with nothing to match, so only the insert is
        // sent. Otherwise the update runs first and the insert then adds only keys still missing;
        // reversing them would make the update rewrite the rows just inserted.
        if (fullImport) {
            sql = SQL_INSERT_TMP_INTO_FACT_TABLE;
        } else {
            sql = SQL_UPDATE_TMP_INTO_FACT_TABLE + "\r\n" +
                    SQL_INSERT_TMP_INTO_FACT_TABLE;
        }
        return sql.replace("#tmpSprzedaz",
                "#tmpSprzedaz" + ItemToLoadData.getId());
    }

    /**
     * ?1 is the start date, ?2 the store and ?3 the other-document types; the invoice part has no
     * ?3, so only the other two parts use the type list.
     */
    @Override
    protected String getPreparedOrderedPozDokSQL() {
        return JDBCEngine.getQueryParametrized(getPozDokSQL(),
                new Object[]{DateUtil.dateInJDBCFormat(startDate), ItemToLoadData.getId(), getDokTypesInneAsSQLParam()});
    }

    protected String getPozDokSQL() {
        // The central database uses the Sklep* tables keyed by store; otherwise the local tables,
        // with the store taken from DWMagazynView.
        if (engine.getJPADatabase().isCentrala()) {
            return SQL_Q_POZDOK + SQL_ORDER_BY_WITH_TYP_DOK;
        } else {
            return SQL_Q_POZDOK_PCM + SQL_ORDER_BY_WITH_TYP_DOK_PCM;
        }
    }

    @Override
    protected String getCreateTempTablesSQL() {
        return SQL_CREATE_TEMP_TABLE.replace("#tmpSprzedaz", "#tmpSprzedaz" + ItemToLoadData.getId());
    }

    @Override
    protected String getTruncateTempTablesSQL() {
        return "truncate table #tmpSprzedaz" + ItemToLoadData.getId();
    }

    @Override
    protected String getDropTempTablesSQL() {
        return SQL_DROP_TEMP_TABLES.replace("#tmpSprzedaz",
                "#tmpSprzedaz" + ItemToLoadData.getId());
    }

    /**
     * Phase two reads other documents and batch corrections from startDatePhaseTwo, limited to the
     * types in currentTdAsList; invoices are not part of it, as processDataPhaseTwo_Faktury reads
     * them first.
     */
    @Override
    protected String getPreparedOrderedPozDokSQLPhaseTwo() {
        boolean centrala = engine.getJPADatabase().isCentrala();
        return JDBCEngine.getQueryParametrized(
                (centrala ? SQL_Q_POZOSTALE_POZDOK : SQL_Q_POZOSTALE_POZDOK_PCM) + "UNION ALL \r\n" +
                (centrala ? SQL_Q_KOREKTY_PARTII : SQL_Q_KOREKTY_PARTII_PCM) +
                (centrala ? SQL_ORDER_BY_WITH_TYP_DOK : SQL_ORDER_BY_WITH_TYP_DOK_PCM),
                new Object[]{DateUtil.dateInJDBCFormat(startDatePhaseTwo), ItemToLoadData.getId(), TObjectUtil.getElementsSeparatedByComa(currentTdAsList)});
    }

    /**
     * Phase three reloads all three parts from startDatePhaseThree with the full other-types list,
     * restricted by the changed goods and contractors filter.
     */
    @Override
    protected String getPreparedOrderedPozDokSQLPhaseThree() {
        return JDBCEngine.getQueryParametrized(
                SQL_Q_POZDOK_PHASE_THREE + SQL_ORDER_BY_WITH_TYP_DOK,
                new Object[]{DateUtil.dateInJDBCFormat(startDatePhaseThree), ItemToLoadData.getId(), getDokTypesInneAsSQLParam()});
    }

    @Override
    protected void deleteFacts() throws Exception {
    }

    /**
     * Types listed here are never soft-deleted in phase two; the superclass is called only when
     * some type remains, so a list made only of these types deletes nothing.
     */
    @Override
    protected void deleteFactsPhaseTwo(List<Short> tdList) throws Exception {
        List<Short> not_to_delete = Arrays.asList(new Short[]{OBR_OPAK.getValue(),
                    RECEPTURA.getValue(), KOREKTA_PARTII_ZAMK_DNIA.getValue(), PRZESUNIECIE.getValue(),
                    PRZESUNIECIE_GRATISY.getValue(), ZMIANA_STAWKI_VAT.getValue()
                });
        List<Short> tdl = new ArrayList<Short>();
        tdl.addAll(tdList);
        tdl.removeAll(not_to_delete);
        if (tdl.size() > 0) {
            super.deleteFactsPhaseTwo(tdl);
        }
    }

    /**
     * Invoices and their corrections are loaded before the superclass phase two.
     */
    @Override
    protected void processDataPhaseTwo() throws Exception {
        processDataPhaseTwo_Faktury();
        super.processDataPhaseTwo();
    }

    /**
     * Przelicza faktury odbiorcy zmienione od ostatniego ladowania, a przy
     * pracy z partiami rowniez korekty partii zamkniecia dnia.
     *
     * @throws Exception
     */
    protected void processDataPhaseTwo_Faktury() throws Exception {
        boolean centrala = engine.getJPADatabase().isCentrala();
        try {
            // Starts from an empty per-store temp table so staged rows of an earlier step do not
            // mix with this one.
            truncateTempTables();
            // Without batch work no correction date is needed. With it, initStartDatePhaseTwo is
            // called while currentTdAsList holds only the batch-correction type, so that call
            // works on that type alone.
            if (!pracaZPartiami) {
                startDatePhaseTwo = null;
            } else {
                currentTdAsList = Arrays.asList(
                        new Short[]{KOREKTA_PARTII_ZAMK_DNIA.getValue()});
                initStartDatePhaseTwo();
            }
            // The invoice types replace the list from here on: they drive the start date, the
            // delete and the processThisPozDok filter during reading.
            currentTdAsList = Arrays.asList(
                    new Short[]{FAKT_ODB.getValue(), FAKT_KOR_ODB.getValue(), KOPIA_FAKT_ODB.getValue()});
            Date startDateFaktury = initStartDatePhaseTwo_Faktury();
            // Nothing changed for either group, so the temp table stays empty and no facts are
            // touched.
            if (startDatePhaseTwo == null && startDateFaktury == null) {
                return;
            }
            deleteFactsPhaseTwo(currentTdAsList);
            String sql = null;
            // Without batch work only invoices are read. With it, invoice rows and corrections
            // whose previous document is WZ, ROZB_WYD or ZW_ODB are combined; the plain union
            // drops identical rows, and the ORDER BY at the end sorts the combined result.
            if (!pracaZPartiami) {
                sql = JDBCEngine.getQueryParametrized((centrala ? SQL_Q_FAKTURY_ODB_POZDOK + SQL_ORDER_BY_WITH_TYP_DOK : SQL_Q_FAKTURY_ODB_POZDOK_PCM + SQL_ORDER_BY_WITH_TYP_DOK_PCM),
                        new Object[]{DateUtil.dateInJDBCFormat(startDateFaktury), ItemToLoadData.getId()});
            } else {
                sql = JDBCEngine.getQueryParametrized((centrala ? SQL_Q_FAKTURY_ODB_POZDOK : SQL_Q_FAKTURY_ODB_POZDOK_PCM),
                        new Object[]{DateUtil.dateInJDBCFormat(startDateFaktury), ItemToLoadData.getId()})
                        + " union \r\n"
                        + JDBCEngine.getQueryParametrized((centrala ? SQL_Q_KOREKTY_PARTII + SQL_ORDER_BY_WITH_TYP_DOK : SQL_Q_KOREKTY_PARTII_PCM + SQL_ORDER_BY_WITH_TYP_DOK_PCM),
                                new Object[]{DateUtil.dateInJDBCFormat(startDatePhaseTwo),
                            ItemToLoadData.getId(), TObjectUtil.getElementsSeparatedByComa(Arrays.asList(
                                    new Short[]{WZ.getValue(), ROZB_WYD.getValue(), ZW_ODB.getValue()}))});
            }
            engine.processResultSet(
                    engine.getQueryResultSet(sql, new Object[0]), new JDBCEngine.IJDBCRowProcessor() {
                @Override
                public void processRow(ResultSet resultSetRow) throws Exception {
                    processPozDok(resultSetRow);
                }
            });
            flushFacts();
        } catch (Exception e) {
            e.printStackTrace();
            loadTempIntoFactTable();
            logProgress(getFactErrorMssg(e.getMessage()) + getFaza());
        }
    }

    /**
     * Oldest date of an invoice changed after startDate, raised to cutOffDate when it is earlier;
     * returns null when no such document exists. As a side effect it sets endDate to now.
     */
    protected Date initStartDatePhaseTwo_Faktury() {
        Date startDateFaktPhaseTwo = getOldestDocDateChangedAfter(startDate, currentTdAsList, true);
        if (startDateFaktPhaseTwo == null) {
            return null;
        }
        if (cutOffDate != null) {
            if (startDateFaktPhaseTwo.before(cutOffDate)) {
                startDateFaktPhaseTwo = cutOffDate;
            }
        }
        endDate = new Date();
        return startDateFaktPhaseTwo;
    }

    /**
     * Fills the batch query with store id, document id and position number as ?1 to ?3.
     */
    protected String getPreparedBatchPositionSQL(Long DokId, Long Kolejnosc) {
        String sql = "";
        if (engine.getJPADatabase().isCentrala()) {
            sql = SQL_Q_PARTIE_POZYCJI;
        } else {
            sql = SQL_Q_PARTIE_POZYCJI_PCM;
        }
        return JDBCEngine.getQueryParametrized(sql,
                new Object[]{ItemToLoadData.getId(), DokId, Kolejnosc});
    }

    /**
     * Argument order fixes the placeholders: previous document ?1, store ?2, goods ?3, correction
     * document ?4 and its position ?5.
     */
    protected String getPreparedSalesPriceBatchPositionSQL(Long PoprzDokId, Long SklepTowId, Long DokId, Long Kolejnosc) {
        String sql = "";
        if (engine.getJPADatabase().isCentrala()) {
            sql = SQL_Q_CENA_SPRZEDAZY_DLA_KOREKTY_PARTII_POZYCJI;
        } else {
            sql = SQL_Q_CENA_SPRZEDAZY_DLA_KOREKTY_PARTII_POZYCJI_PCM;
        }
        return JDBCEngine.getQueryParametrized(sql,
                new Object[]{PoprzDokId, ItemToLoadData.getId(), SklepTowId, DokId, Kolejnosc});
    }

    /**
     * Only the first three placeholders are used: previous document, store and goods.
     */
    protected String getPreparedSalesPriceBatchPositionWithoutPMIdSQL(Long PoprzDokId, Long SklepTowIdLubTowId) {
        String sql = "";
        if (engine.getJPADatabase().isCentrala()) {
            sql = SQL_Q_CENA_SPRZEDAZY_DLA_KOREKTY_PARTII_BEZ_PMID_POZYCJI;
        } else {
            sql = SQL_Q_CENA_SPRZEDAZY_DLA_KOREKTY_PARTII_BEZ_PMID_POZYCJI_PCM;
        }
        return JDBCEngine.getQueryParametrized(sql,
                new Object[]{PoprzDokId, ItemToLoadData.getId(), SklepTowIdLubTowId});
    }

    @Override
    protected String getSprzadazZakupMssg() {
        return "sprzedaży";
    }

    /**
     * Tells the superclass this loader is not the last in its sequence; isThisFistLoader below
     * marks it as the first.
     */
    @Override
    protected boolean isThisLastLoader() {
        return false;
    }

    @Override
    protected boolean isThisFistLoader() {
        return true;
    }
}
