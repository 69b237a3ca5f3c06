/*
 * Persists one row of table RapZbZestSpPoz per shop, and optionally per cashier, of a
 * sales-summary report, linked to its header through the raportId column. The rows are written in
 * bulk by the native SQL constants, not one entity at a time. NSQL_ZEST_SP_OGOLNE aggregates
 * DWSprzedazZakupView and shop documents per shop, NSQL_INSERT_FROM_TMP copies prepared rows from
 * another table, and the delete and count statements work by report id. The mapped getters then
 * expose the stored values to the reporting layer, which takes labels, lookups and filter
 * expressions from the annotations on each getter. Several amount getters turn null into zero, and
 * the transient properties hold values that are never stored in the table.
 */
package eu.galnolix.pcraporty.reports.zbzestsp.data;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.ALabels;
import eu.galnolix.jpadb.model.ASimpleLookup;
import eu.galnolix.jpadb.model.TAbstractReportPosition;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcmdb.model.TSklepUzytkownik;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.pcraporty.hurtownia.data.entity.TDWMagazyn;
import eu.galnolix.pcutils.TObjectUtil;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "RapZbZestSpPoz")
public class TZbZestSpPoz extends TAbstractReportPosition implements IZbZestSpPozData {

  private static final long serialVersionUID = 1L;

  /**
   * Column name of the report header key. getHeaderIdName returns it, the raport relation joins on
   * it, and the delete, count and copy statements filter by it.
   */
  public final static String HEADER_ID_NAME = "raportId";

  /**
   * Property paths relative to this entity, used as propId in the labels and inside the filter
   * expressions. The plain paths from spWCenZak onward are also spliced into NSQL_INSERT_FROM_TMP
   * as column names of the source table, so renaming one changes that SQL too.
   */
  public static final String P_RAPORT_ID = "raport.raportId";
  public static final String P_RAPORT_OPIS = "raport.opis";
  public static final String P_RAPORT_POZ_ID = "raportPozId";
  public static final String P_SKLEP_NAZWA = "sklep.nazwa";
  public static final String P_SKLEP_SKROT = "sklep.skrot";
  /**
   * Holds the same path as P_SKLEP_UZYTKOWNIK_NAZWISKO; both reach the surname through the
   * sklepUzytkownik relation.
   */
  public static final String P_KASJER_NAZWISKO = "sklepUzytkownik.nazwisko";
  public static final String P_SP_W_CEN_ZAK = "spWCenZak";
  public static final String P_SP_NETTO = "spNetto";
  public static final String P_SP_BRUTTO = "spBrutto";
  public static final String P_MARZA_NETTO = "marzaNetto";
  public static final String P_MARZA_BRUTTO = "marzaBrutto";

  /**
   * The W_STU variants divide the margin by the selling value and the OD_STU variants by the cost
   * side; the fields below give the formulas.
   */
  public static final String P_MARZA_NETTO_PROC_W_STU = "marzaNettoProcWStu";
  public static final String P_MARZA_NETTO_PROC_OD_STU = "marzaNettoProcOdStu";
  public static final String P_MARZA_BRUTTO_PROC_W_STU = "marzaBruttoProcWStu";
  public static final String P_MARZA_BRUTTO_PROC_OD_STU = "marzaBruttoProcOdStu";

  /**
   * Basket-level and stock-value paths. The per-basket margins and the wartMag values are not
   * among the columns NSQL_ZEST_SP_OGOLNE fills.
   */
  public static final String P_IL_KOSZ = "ilKosz";
  public static final String P_IL_POZ = "ilPoz";
  public static final String P_SR_LICZBA_TOW_NA_KOSZ = "srLiczbaTowNaKosz";
  public static final String P_SR_KOSZ_BRUTTO = "srKoszBrutto";
  public static final String P_MARZA_NA_KOSZ_NETTO = "marzaNaKoszNetto";
  public static final String P_MARZA_NA_KOSZ_BRUTTO = "marzaNaKoszBrutto";
  public static final String P_WART_MAG_NETTO = "wartMagNetto";
  public static final String P_WART_MAG_DET_NETTO = "wartMagDetNetto";
  public static final String P_WART_MAG_DET_BRUTTO = "wartMagDetBrutto";

  
  /**
   * Path of the relation itself. The two paths below reach its surname and identifier, the two
   * fields getKasjer falls back between.
   */
  public static final String P_SKLEP_UZYTKOWNIK = "sklepUzytkownik";
  public static final String P_SKLEP_UZYTKOWNIK_NAZWISKO = "sklepUzytkownik.nazwisko";
  public static final String P_SKLEP_UZYTKOWNIK_IDENT = "sklepUzytkownik.identyfikator";

  
  /**
   * Names the transient getKasjer property, not a stored column.
   */
  public static final String P_SKLEP_KASJER = "kasjer";
  

  /**
   * Polish captions matching the P_ constants with the same suffix; they play no part in the
   * mapping of this class.
   */
  public static final String EXC_SKLEP_NAZWA = "Nazwa Sklepu";
  public static final String EXC_SKLEP_SKROT = "Skrót";
  public static final String EXC_SP_W_CEN_ZAK = "Sprzedaż w cenach zakupu";

  public static final String EXC_SP_NETTO = "Sprzedaż netto";
  public static final String EXC_SP_BRUTTO = "Sprzedaż brutto";
  public static final String EXC_MARZA_NETTO = "Marża netto";
  public static final String EXC_MARZA_BRUTTO = "Marża brutto";

  public static final String EXC_MARZA_NETTO_PROC_W_STU = "Marża netto jako procent w stu";
  public static final String EXC_MARZA_NETTO_PROC_OD_STU = "Marża netto jako procent od stu";
  public static final String EXC_MARZA_BRUTTO_PROC_W_STU = "Marża brutto jako procent w stu";
  public static final String EXC_MARZA_BRUTTO_PROC_OD_STU = "Marża brutto jako procent od stu";

  public static final String EXC_IL_KOSZ = "Ilość koszyków";
  public static final String EXC_SR_LICZBA_TOW_NA_KOSZ = "Średnia liczba towarów na koszyk";
  public static final String EXC_SR_KOSZ_BRUTTO = "Średni koszyk brutto";
  public static final String EXC_MARZA_NA_KOSZ_BRUTTO = "Marża na koszyku brutto";
  public static final String EXC_MARZA_NA_KOSZ_NETTO = "Marża na koszyku netto";
  public static final String EXC_WART_MAG_NETTO = "Wartość magazynowa netto";
  public static final String EXC_WART_MAG_DET_NETTO = "Wartość magazynowa detaliczna netto";
  public static final String EXC_WART_MAG_DET_BRUTTO = "Wartość magazynowa detaliczna brutto";

  /**
   * Removes every position of the reports whose ids are bound to ?1. The IN list lets one call
   * clear several reports.
   */
  public static final String NSQL_DELETE_BY_RAPORT_ID = "DELETE FROM RapZbZestSpPoz WHERE raportId IN(?1)";

  /**
   * Correlated product filter for a query that aliases its position table as P. It resolves the
   * product id through SklepTowar by shop and shop product id, with TOP 1 taking a single row if
   * several match, and tests that id against Towar.
   */
  public static final String EXISTS_TOW = "\tEXISTS (SELECT 1 FROM Towar t WHERE t.TowId= \r\n"
          + "\t(Select TOP 1 st.TowId FROM SklepTowar  st WHERE st.SklepId = P.SklepId AND st.SklepTowId = P.SklepTowId )\r\n";
  /**
   * Adds the condition that the resolved product id lies in whatever is substituted for ?towQuery.
   */
  public static final String EXISTS_TOW_IN = "\tEXISTS (SELECT 1 FROM Towar t WHERE t.TowId= \r\n"
          + "\t(Select TOP 1 st.TowId FROM SklepTowar  st WHERE st.SklepId = P.SklepId AND st.SklepTowId = P.SklepTowId )\r\n"
          + " AND t.TowId IN(?towQuery) ";
  /**
   * Keeps only positions whose resolved product has a null katId.
   */
  public static final String EXISTS_TOW_BEZ_KAT = "\tEXISTS (SELECT 1 FROM Towar t WHERE t.TowId= \r\n"
          + "\t(Select TOP 1 st.TowId FROM SklepTowar  st WHERE st.SklepId = P.SklepId AND st.SklepTowId = P.SklepTowId )\r\n"
          + "\tAND t.katId IS NULL) ";

  /**
   * Returns the number of positions stored for the report bound to ?1, for example 0 before the
   * report has been filled.
   */
  public static final String NSQL_SELECT_POSITION_COUNT_FOR_REPORT = "SELECT COUNT(*) FROM RapZbZestSpPoz WHERE raportId = ?1";

  /**
   * Only the INSERT head, with a fixed list of 21 columns; a caller has to append the VALUES or
   * SELECT part in the same column order. raportPozId is absent because the database generates it.
   */
  public static final String NSQL_INSERT_TO_POZ = "INSERT INTO RapZbZestSpPoz( raportId,"
          + "sklepId,"
          + "uzId,"
          + "spWCenZak,"
          + "spNetto,"
          + "spBrutto,"
          + "marzaNetto,"
          + "marzaBrutto,"
          + "marzaNettoProcWStu,"
          + "marzaNettoProcOdStu,"
          + "marzaBruttoProcWStu,"
          + "marzaBruttoProcOdStu,"
          + "ilKosz,"
          + "srLiczbaTowNaKosz,"
          + "srKoszBrutto,"
          + "marzaNaKoszNetto,"
          + "marzaNaKoszBrutto,"
          + "wartMagNetto,"
          + "wartmagDetNetto,"
          + "wartMagDetBrutto,"
          + "ilPoz)";

/**
 * Copies rows from another table into this one: ?3 takes the place of that table's name, ?1
 * selects its rows by their raportId, and ?2 is the report id the copies receive. A table name
 * cannot be a bound SQL parameter, so ?3 has to be replaced in the text before the statement runs.
 * The SELECT list follows the INSERT list column for column, so both must change together. For
 * example, source rows of report 7 copied with ?2 = 12 become positions of report 12, each with a
 * new raportPozId.
 */
public static final String NSQL_INSERT_FROM_TMP="INSERT INTO RapZbZestSpPoz( raportId,"
          + "sklepId,"
          + "uzId,"
          + "spWCenZak,"
          + "spNetto,"
          + "spBrutto,"
          + "marzaNetto,"
          + "marzaBrutto,"
          + "marzaNettoProcWStu,"
          + "marzaNettoProcOdStu,"
          + "marzaBruttoProcWStu,"
          + "marzaBruttoProcOdStu,"
          + "ilKosz,"
          + "srLiczbaTowNaKosz,"
          + "srKoszBrutto,"
          + "marzaNaKoszNetto,"
          + "marzaNaKoszBrutto,"
          + "wartMagNetto,"
          + "wartmagDetNetto,"
          + "wartMagDetBrutto,"
          + "ilPoz)"
          + " SELECT ?2,"
          + "tmp.sklepId,"
           + "tmp.uzId,"
          + "tmp."+P_SP_W_CEN_ZAK+","
          + "tmp."+P_SP_NETTO+","
          + "tmp."+P_SP_BRUTTO+",tmp."+P_MARZA_NETTO+","
          + "tmp."+P_MARZA_BRUTTO+","
          + "tmp."+P_MARZA_NETTO_PROC_W_STU+","
          + "tmp."+P_MARZA_NETTO_PROC_OD_STU+","
          + "tmp."+P_MARZA_BRUTTO_PROC_W_STU+","
          + "tmp."+P_MARZA_BRUTTO_PROC_OD_STU+","
          + "tmp."+P_IL_KOSZ+","
          + "tmp."+P_SR_LICZBA_TOW_NA_KOSZ+","
          + "tmp."+P_SR_KOSZ_BRUTTO+","
          + "tmp."+P_MARZA_NA_KOSZ_NETTO+","
          + "tmp."+P_MARZA_NA_KOSZ_BRUTTO+","
          + "tmp."+P_WART_MAG_NETTO+","
          + "tmp.wartmagDetNetto,"
          + "tmp."+P_WART_MAG_DET_BRUTTO + ","
          + "tmp."+P_IL_POZ
          +  " FROM ?3 tmp "
          + " WHERE tmp.raportId =?1";

// ?1..?4 are column names of DWSprzedazZakupView, ?5/?6 the date range, ?7 the shop ids, ?8 the report id, ?9 the document types
public static final String NSQL_ZEST_SP_OGOLNE=""
   
          + "WITH HELP_TABLE AS ( select ?8 as RaportId,k.kontrid as sklepid,sum(sp.?4) as SprzedazBrutto,sum(sp.?3) as SprzedazNetto,sum(sp.?1) as SprzedazWCenieZakNetto,\r\n"
          + "sum(sp.?3) - sum(sp.?1) as MarzaNetto, ROUND(((sum(sp.?3) - sum(sp.?1))/(isnull(nullif(sum(sp.?1),0),1)) * 100),4) as MarzaNettoOdStu,\r\n"
          + "ROUND(((sum(sp.?3) - sum(sp.?1))/\r\n"
          + "(isnull(nullif(sum(sp.?1)+(sum(sp.?3) - sum(sp.?1)),0),1)))*100,4) as MarzaNettoWStu,\r\n"
          + "sum(sp.?4) -sum(sp.?2) as MarzaBrutto,\r\n"
          + "ROUND(((sum(sp.?4) - sum(sp.?2))/isnull(nullif(sum(sp.?4) - (sum(sp.?4) - sum(sp.?2)),0),1)*100),4) as MarzaBruttoOdStu,\r\n"
          + "ROUND(((sum(sp.?4) - sum(sp.?2)) /isnull(nullif(sum(sp.?4),0),1)) * 100,4) as MarzaBruttoWStu,\r\n"
          + "\r\n"
          + "\r\n"
          + "isnull((SELECT count (SD.SklepDokId) \r\n"
          + "FROM SklepDok SD WHERE SD.TypDok = 21 and SD.SklepId = k.kontrid\r\n"
          + "and convert(numeric(9,0),convert(varchar(8),SD.data,112)) BETWEEN ?5 AND ?6\r\n"
          + "AND SD.Aktywny<>0),0) \r\n"
          + "+\r\n"
          + "isnull((SELECT \tsum(\r\n"
          + "\t\t\tconvert(numeric(9,0),\r\n"
          + "\t\t\tSUBSTRING( \r\n"
          + "\t\t\t\r\n"
          + "\t\t\t\t--KoszykiIIlosci\r\n"
          + "\t\t\tSUBSTRING(STD.Tekst,CHARINDEX('/',std.tekst,1)+1,LEN(std.tekst) - CHARINDEX('/',std.tekst,1)+1),\r\n"
          + "\t\t\t1,\r\n"
          + "\t\t\tCHARINDEX('/',\r\n"
          + "\t\t\t\t--KoszykiIIlosci\r\n"
          + "\t\t\tSUBSTRING(STD.Tekst,CHARINDEX('/',std.tekst,1)+1,LEN(std.tekst) - CHARINDEX('/',std.tekst,1)+1),1) - 1)))\r\n"
          + "\r\n"
          + "\t\t\tas Koszyki\r\n"
          + "\r\n"
          + "\t\t\tFROM SklepTekstDok STD\r\n"
          + "\t\t\tinner join SklepDok SD on (STD.SklepId = SD.SklepId AND STD.SklepDokId = SD.SklepDokId) WHERE   \r\n"
          + "\t\t\tSD.TypDok = 52  AND convert(numeric(9,0),convert(varchar(8),SD.data,112)) BETWEEN ?5 AND ?6\r\n"
          + "\t\t\tAND sd.SklepId = k.kontrid\r\n"
          + "\t\t\tand SD.Aktywny<>0   \r\n"
          + "\t\t\tand STD.Znaczenie > 39  \r\n"
          + "\t\t\tand STD.Znaczenie < 64 ),0) as Koszyki,\r\n"
          + "(isnull((\r\n"
          + "SELECT count (SD.SklepDokId) \r\n"
          + "FROM SklepDok SD inner join SklepPozDok SPD on (SPD.SklepId=SD.SklepId and SPD.SklepDokId=SD.SklepDokId) WHERE \r\n"
          + "SD.TypDok = 21 and SD.SklepId = k.kontrid\r\n"
          + "and convert(numeric(9,0),convert(varchar(8),SD.data,112)) BETWEEN ?5 AND ?6\r\n"
          + "AND SD.Aktywny<>0),0) \r\n"
          + "\r\n"
          + "+\r\n"
          + "\r\n"
          + "isnull((SELECT  \r\n"
          + "\t\t\tsum(\r\n"
          + "\t\t\tconvert(numeric(9,0),\r\n"
          + "\t\t\tSUBSTRING(\r\n"
          + "\t\t\t--KoszykiIIlosci\r\n"
          + "\t\t\tSUBSTRING(STD.Tekst,CHARINDEX('/',std.tekst,1)+1,LEN(std.tekst) - CHARINDEX('/',std.tekst,1)+1)\r\n"
          + "\t\t\t,\r\n"
          + "\t\t\tCHARINDEX('/',\r\n"
          + "\t\t\t--KoszykiIIlosci\r\n"
          + "\t\t\tSUBSTRING(STD.Tekst,CHARINDEX('/',std.tekst,1)+1,LEN(std.tekst) - CHARINDEX('/',std.tekst,1)+1)\r\n"
          + "\t\t\t,1)+ 1\r\n"
          + "\t\t\t, \r\n"
          + "\r\n"
          + "\t\t\tLEN(\r\n"
          + "\t\t\t--KoszykiIIlosci\r\n"
          + "\t\t\tSUBSTRING(STD.Tekst,CHARINDEX('/',std.tekst,1)+1,LEN(std.tekst) - CHARINDEX('/',std.tekst,1)+1)\r\n"
          + "\t\t\t) - CHARINDEX('/',\r\n"
          + "\t\t\t--KoszykiIIlosci\r\n"
          + "\t\t\tSUBSTRING(STD.Tekst,CHARINDEX('/',std.tekst,1)+1,LEN(std.tekst) - CHARINDEX('/',std.tekst,1)+1),1\r\n"
          + "\t\t\t\r\n"
          + "\t\t\t)) ))\r\n"
          + "\t\t\tFROM SklepTekstDok STD\r\n"
          + "\t\t\tinner join SklepDok SD on (STD.SklepId = SD.SklepId AND STD.SklepDokId = SD.SklepDokId) WHERE   \r\n"
          + "\t\t\tSD.TypDok = 52  AND convert(numeric(9,0),convert(varchar(8),SD.data,112)) BETWEEN ?5 AND ?6\r\n"
          + "\t\t\tAND sd.SklepId = k.kontrid\r\n"
          + "\t\t\tand SD.Aktywny<>0   \r\n"
          + "\t\t\tand STD.Znaczenie > 39  \r\n"
          + "\t\t\tand STD.Znaczenie < 64 ),0))   as IloscPoz \r\n"
          + " FROM Kontrahent k\r\n"
          + " LEFT JOIN DWSprzedazZakupView sp ON (k.kontrid = sp.sklepid AND  sp.DataID >=?5 AND sp.dataId<=?6 AND sp.typDokId IN(?9) ) \r\n"
          + " WHERE k.kontrid IN (?7) \r\n"
          + " group by k.kontrid ) \r\n"
          + " INSERT INTO RapZbZestSpPoz( raportId,sklepId,spBrutto,spNetto,spWCenZak,marzaNetto,marzaNettoProcOdStu,marzaNettoProcWStu,marzaBrutto,marzaBruttoProcOdStu,marzaBruttoProcWStu,ilKosz,srLiczbaTowNaKosz,srKoszBrutto, ilPoz)\r\n"
          + "\r\n"
          + " SELECT raportId,sklepId,SprzedazBrutto,SprzedazNetto,SprzedazWCenieZakNetto,MarzaNetto,MarzaNettoOdStu, MarzaNettoWStu,MarzaBrutto, MarzaBruttoOdStu,MarzaBruttoWStu,\r\n"
          + " Koszyki,IloscPoz/isnull(nullif(Koszyki,0),1) as IlTowNaKosz,SprzedazBrutto/isnull(nullif(Koszyki,0),1) as srKoszBrutto, IloscPoz as ilPoz\r\n"
          + " FROM HELP_TABLE ";

    /**
     * Report header. The raportId column it joins on is the one NSQL_DELETE_BY_RAPORT_ID and the
     * count statement filter by.
     */
    private TZbZestSp raport;
    private Long raportPozId;
    private TSklep sklep;
    private TSklepUzytkownik sklepUzytkownik;
    /**
     * Warehouse read through the same sklepId column as sklep; see getMagazyn.
     */
    private TDWMagazyn magazyn;
    /**
     * In NSQL_ZEST_SP_OGOLNE this is the sum of the ?1 view column over the period, the amount
     * subtracted from net sales to get marzaNetto.
     */
    private BigDecimal spWCenZak;
    private BigDecimal spNetto;
    private BigDecimal spBrutto;
    /**
     * Filled by NSQL_ZEST_SP_OGOLNE as sum of ?3 minus sum of ?1. When a shop has no matching view
     * rows, the LEFT JOIN leaves both sums null, so this stays null and getMarzaNetto passes it on
     * unchanged.
     */
    private BigDecimal marzaNetto;
    /**
     * Sum of ?4 minus sum of ?2 in NSQL_ZEST_SP_OGOLNE, null for a shop without matching view
     * rows.
     */
    private BigDecimal marzaBrutto;

    /**
     * Net margin as a share of net sales: margin / (cost + margin) * 100, rounded to four places,
     * with a zero divisor replaced by 1. For example, net sales 150 and cost 100 give margin 50
     * and 33.3333.
     */
    private BigDecimal marzaNettoProcWStu;
    /**
     * Net margin as a share of cost: margin / sum of ?1 * 100, rounded to four places. Net sales
     * 150 and cost 100 give 50.0000. A zero cost turns the divisor into 1, so the value then
     * equals margin * 100.
     */
    private BigDecimal marzaNettoProcOdStu;
    /**
     * Gross margin as a share of gross sales: (sum ?4 - sum ?2) / sum ?4 * 100, rounded to four
     * places. For example, gross 200 and a ?2 sum of 150 give 25.0000.
     */
    private BigDecimal marzaBruttoProcWStu;
    /**
     * Gross margin over sum ?2, because the divisor sum ?4 - (sum ?4 - sum ?2) reduces to it.
     * Gross 200 and a ?2 sum of 150 give 33.3333.
     */
    private BigDecimal marzaBruttoProcOdStu;

    /**
     * Basket count from NSQL_ZEST_SP_OGOLNE. It is the number of active documents of type 21 dated
     * in the range, plus a number parsed from the SklepTekstDok texts of active type 52 documents
     * whose Znaczenie is 40 to 63. The parse takes the text after the first '/' and keeps what
     * precedes the next '/', so 'A/12/30' adds 12. A text without that shape can make the
     * conversion fail and abort the statement.
     */
    private BigDecimal ilKosz;
    /**
     * Position count from the same query. It is the number of SklepPozDok rows joined to the type
     * 21 documents, plus the number after the second '/' of the same texts, so 'A/12/30' adds 30.
     */
    private BigDecimal ilPoz;
    /**
     * Set to ilPoz / ilKosz, with a zero basket count replaced by 1. For example, 100 positions
     * over 40 baskets give 2.5, and 100 positions with no baskets give 100.
     */
    private BigDecimal srLiczbaTowNaKosz;

    /**
     * Gross sales divided by the basket count, again with zero replaced by 1: 2000 over 40 baskets
     * gives 50.
     */
    private BigDecimal srKoszBrutto;
    /**
     * Not among the columns NSQL_ZEST_SP_OGOLNE inserts. After that query, this field and
     * marzaNaKoszBrutto stay empty unless another statement fills them.
     */
    private BigDecimal marzaNaKoszNetto;
    private BigDecimal marzaNaKoszBrutto;
    /**
     * NSQL_ZEST_SP_OGOLNE also leaves out the stock values; their getters report zero while they
     * are null.
     */
    private BigDecimal wartMagNetto;
    private BigDecimal wartMagDetNetto;
    private BigDecimal wartMagDetBrutto;
    /**
     * Read-only view of the uzId column; the value written to it comes from the sklepUzytkownik
     * relation.
     */
    private TUzytkownik uzytkownik;
    /**
     * Not stored in the table, like kasjerId, ilosc and the two VAT values below. It holds only
     * what was set on this instance.
     */
    private TypPoz typPoz;

    private Long kasjerId;
    private BigDecimal ilosc;
    private BigDecimal wartSpVat;
    private BigDecimal wartZakVat;

    /**
     * The database assigns the key on insert, so none of the INSERT constants list raportPozId.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long getRaportPozId() {
        return raportPozId;
    }

    public void setRaportPozId(Long raportPozId) {
        this.raportPozId = raportPozId;
    }

    @ADescription
    @ManyToOne
    @JoinColumn(name = "raportId")
    public TZbZestSp getRaport() {
        return raport;
    }

    public void setRaport(TZbZestSp raport) {
        this.raport = raport;
    }

    /**
     * sklepId is written through this relation. The sklepUzytkownik and magazyn mappings read the
     * same column but may not write it.
     */
    @ManyToOne
    @JoinColumn(name = "sklepId")
    @ALabel(propId = P_SKLEP_NAZWA, viewColumnTooltip = "Nazwa sklepu")
    public TSklep getSklep() {
        return sklep;
    }

    public void setSklep(TSklep sklep) {
        this.sklep = sklep;
    }

    /**
     * Cashier keyed by two columns. UzId is written from this relation. SklepId is shared with
     * sklep and marked neither insertable nor updatable, so the stored shop id comes from getSklep
     * alone. A null relation leaves UzId null.
     */
    @ManyToOne(optional = true)
    @ASimpleLookup
    @ALabels(labels = @ALabel(propId = "nazwisko", formFieldLabel = "Kasjer", viewColumnLabel = "Kasjer", viewColumnTooltip = "Nazwisko kasjera"))
    @JoinColumns({
      @JoinColumn(name = "UzId", referencedColumnName = "SklepUzId", nullable = true),
      @JoinColumn(name = "SklepId", referencedColumnName = "SklepId", insertable = false, updatable = false)
    })
    public TSklepUzytkownik getSklepUzytkownik() {
        return sklepUzytkownik;
    }

    public void setSklepUzytkownik(TSklepUzytkownik sklepUzytkownik) {
        this.sklepUzytkownik = sklepUzytkownik;
    }

    /**
     * Maps the uzId column a second time, read-only, so setting this relation does not change the
     * stored row.
     */
    @ManyToOne
    @JoinColumn(name = "uzId", referencedColumnName = "uzId", nullable = true, insertable = false, updatable = false)
    @ALabels(
            labels = {
              @ALabel(propId = "Kasjer", filterLabel = "Kasjer", formFieldLabel = "Kasjer", viewColumnLabel = "Kasjer")
            }
    )
    public TUzytkownik getUzytkownik() {
        return uzytkownik;
    }

    public void setUzytkownik(TUzytkownik uzytkownik) {
        this.uzytkownik = uzytkownik;
    }

    /**
     * Null reads back as zero, so callers can add the value without a null check.
     */
    @Override
    @ALabel(propId = P_SP_W_CEN_ZAK, formFieldLabel = "Sp. w Cen. Zak. Netto", viewColumnLabel = "Sprzedaż w c. zak. netto", viewColumnTooltip = "Wartość sprzedaży w cenach zakupu netto")
    public BigDecimal getSpWCenZak() {
        return spWCenZak == null ? BigDecimal.ZERO : spWCenZak;
    }

    @Override
    public void setSpWCenZak(BigDecimal spWCenZak) {
        this.spWCenZak = spWCenZak;
    }

    /**
     * The filter expression compares against the value rounded to two places, so 2.4567 is matched
     * by a filter on 2.46 while the column itself stays unrounded.
     */
    @Override
    @ALabel(formFieldLabel = "Śr liczba tow./kosz.", viewColumnLabel = "Śr. liczba tow./kosz.", viewColumnTooltip = "Średnia liczba towarów w koszyku")
    @AJpql(propertyFilterExpression = "OPERATOR('ROUND',???." + P_SR_LICZBA_TOW_NA_KOSZ + ",2)")
    public BigDecimal getSrLiczbaTowNaKosz() {
        return srLiczbaTowNaKosz;
    }

    @Override
    public void setSrLiczbaTowNaKosz(BigDecimal srLiczbaTowNaKosz) {
        this.srLiczbaTowNaKosz = srLiczbaTowNaKosz;
    }

    @Override
    @ALabel(formFieldLabel = "Sp.Netto", viewColumnLabel = "Sprzedaż netto", viewColumnTooltip = "Wartość sprzedaży netto")
    public BigDecimal getSpNetto() {
        return spNetto == null ? BigDecimal.ZERO : spNetto;
    }

    @Override
    public void setSpNetto(BigDecimal spNetto) {
        this.spNetto = spNetto;
    }

    @Override
    @ALabel(formFieldLabel = "Sp.Brutto", viewColumnLabel = "Sprzedaż brutto", viewColumnTooltip = "Wartość sprzedaży brutto")
    public BigDecimal getSpBrutto() {
        return spBrutto == null ? BigDecimal.ZERO : spBrutto;
    }

    @Override
    public void setSpBrutto(BigDecimal spBrutto) {
        this.spBrutto = spBrutto;
    }

    /**
     * Returned as stored, so unlike the sales amounts above it can be null.
     */
    @Override
    @ALabel(formFieldLabel = "Il.Kosz", viewColumnLabel = "Ilość kosz.", viewColumnTooltip = "Ilość koszyków")
    public BigDecimal getIlKosz() {
        return ilKosz;
    }

    @Override
    public void setIlKosz(BigDecimal ilKosz) {
        this.ilKosz = ilKosz;
    }

    @Override
    @ALabel(formFieldLabel = "Śr.Kosz.Brutto", viewColumnLabel = "Koszyk brutto", viewColumnTooltip = "Średnia wartość koszyka brutto")
    @AJpql(propertyFilterExpression = "OPERATOR('ROUND',???." + P_SR_KOSZ_BRUTTO + ",2)")
    public BigDecimal getSrKoszBrutto() {
        return srKoszBrutto;
    }

    @Override
    public void setSrKoszBrutto(BigDecimal srKoszBrutto) {
        this.srKoszBrutto = srKoszBrutto;
    }

    /**
     * No zero default here: a shop without sales in the period yields null.
     */
    @Override
    @ALabel(formFieldLabel = "Marża.Netto", viewColumnLabel = "Marża netto", viewColumnTooltip = "Marża kwotowa netto")
    public BigDecimal getMarzaNetto() {
        return marzaNetto;
    }

    @Override
    public void setMarzaNetto(BigDecimal marzaNetto) {
        this.marzaNetto = marzaNetto;
    }

    @Override
    @ALabel(formFieldLabel = "Marża.Brutto", viewColumnLabel = "Marża brutto", viewColumnTooltip = "Marża kwotowa brutto")
    public BigDecimal getMarzaBrutto() {
        return marzaBrutto;
    }

    @Override
    public void setMarzaBrutto(BigDecimal marzaBrutto) {
        this.marzaBrutto = marzaBrutto;
    }

    /**
     * Filters compare the two-place rounding of the value that the aggregation query stored with
     * four places.
     */
    @Override
    @ALabel(formFieldLabel = "Marża.Netto.WStu", viewColumnLabel = "Marża netto w stu", viewColumnTooltip = "Marża procentowa netto w stu")
    @AJpql(propertyFilterExpression = "OPERATOR('ROUND',???." + P_MARZA_NETTO_PROC_W_STU + ",2)")
    public BigDecimal getMarzaNettoProcWStu() {
        return marzaNettoProcWStu;
    }

    @Override
    public void setMarzaNettoProcWStu(BigDecimal marzaNettoProcWStu) {
        this.marzaNettoProcWStu = marzaNettoProcWStu;
    }

    @Override
    @ALabel(formFieldLabel = "Marża.Netto.OdStu", viewColumnLabel = "Marża netto od stu", viewColumnTooltip = "Marża procentowa netto od stu")
    @AJpql(propertyFilterExpression = "OPERATOR('ROUND',???." + P_MARZA_NETTO_PROC_OD_STU + ",2)")
    public BigDecimal getMarzaNettoProcOdStu() {
        return marzaNettoProcOdStu;
    }

    @Override
    public void setMarzaNettoProcOdStu(BigDecimal marzaNettoProcOdStu) {
        this.marzaNettoProcOdStu = marzaNettoProcOdStu;
    }

    @Override
    @ALabel(formFieldLabel = "Marża.Brutto.WStu", viewColumnLabel = "Marża brutto w stu", viewColumnTooltip = "Marża procentowa brutto w stu")
    @AJpql(propertyFilterExpression = "OPERATOR('ROUND',???." + P_MARZA_BRUTTO_PROC_W_STU + ",2)")
    public BigDecimal getMarzaBruttoProcWStu() {
        return marzaBruttoProcWStu;
    }

    @Override
    public void setMarzaBruttoProcWStu(BigDecimal marzaBruttoProcWStu) {
        this.marzaBruttoProcWStu = marzaBruttoProcWStu;
    }

    @Override
    @ALabel(formFieldLabel = "Marża.Brutto.OdStu", viewColumnLabel = "Marża brutto od stu", viewColumnTooltip = "Marża procentowa brutto od stu")
    @AJpql(propertyFilterExpression = "OPERATOR('ROUND',???." + P_MARZA_BRUTTO_PROC_OD_STU + ",2)")
    public BigDecimal getMarzaBruttoProcOdStu() {
        return marzaBruttoProcOdStu;
    }

    @Override
    public void setMarzaBruttoProcOdStu(BigDecimal marzaBruttoProcOdStu) {
        this.marzaBruttoProcOdStu = marzaBruttoProcOdStu;
    }

    @Override
    @ALabel(formFieldLabel = "Marża.Kosz.Netto", viewColumnLabel = "Marża kosz. netto", viewColumnTooltip = "Średnia marża kwotowa netto na koszyk")
    public BigDecimal getMarzaNaKoszNetto() {
        return marzaNaKoszNetto;
    }

    @Override
    public void setMarzaNaKoszNetto(BigDecimal marzaNaKoszNetto) {
        this.marzaNaKoszNetto = marzaNaKoszNetto;
    }

    @Override
    @ALabel(formFieldLabel = "Marża.Kosz.Brutto", viewColumnLabel = "Marża kosz. brutto", viewColumnTooltip = "Średnia marża kwotowa brutto na koszyk")
    public BigDecimal getMarzaNaKoszBrutto() {
        return marzaNaKoszBrutto;
    }

    @Override
    public void setMarzaNaKoszBrutto(BigDecimal marzaNaKoszBrutto) {
        this.marzaNaKoszBrutto = marzaNaKoszBrutto;
    }

    /**
     * Null reads back as zero, which is what rows filled by NSQL_ZEST_SP_OGOLNE show, since that
     * query leaves this column out.
     */
    @Override
    @ALabel(formFieldLabel = "Wart.Mag.Netto", viewColumnLabel = "Wart. mag. netto", viewColumnTooltip = "Wartość magazynowa w cenach zakupu netto")
    public BigDecimal getWartMagNetto() {
        return wartMagNetto == null ? BigDecimal.ZERO : wartMagNetto;
    }

    @Override
    public void setWartMagNetto(BigDecimal wartMagNetto) {
        this.wartMagNetto = wartMagNetto;
    }

    @Override
    @ALabel(formFieldLabel = "Wart.Mag.Det.Netto", viewColumnLabel = "Wart. mag. det. netto", viewColumnTooltip = "Wartość magazynowa w cenach sprzedaży netto")
    public BigDecimal getWartMagDetNetto() {
        return wartMagDetNetto == null ? BigDecimal.ZERO : wartMagDetNetto;
    }

    @Override
    public void setWartMagDetNetto(BigDecimal wartMagDetNetto) {
        this.wartMagDetNetto = wartMagDetNetto;
    }

    @Override
    @ALabel(formFieldLabel = "Wart.Mag.Det.Brutto", viewColumnLabel = "Wart. mag. det. brutto", viewColumnTooltip = "Wartość magazynowa w cenach sprzedaży brutto")
    public BigDecimal getWartMagDetBrutto() {
        return wartMagDetBrutto == null ? BigDecimal.ZERO : wartMagDetBrutto;
    }

    @Override
    public void setWartMagDetBrutto(BigDecimal wartMagDetBrutto) {
        this.wartMagDetBrutto = wartMagDetBrutto;
    }

    @Transient
    public TypPoz getTypPoz() {
        return typPoz;
    }

    public void setTypPoz(TypPoz typPoz) {
        this.typPoz = typPoz;
    }

    /**
     * Kept apart from sklepUzytkownik and never persisted, so setting it does not affect uzId.
     */
    @Override
    @Transient
    public Long getKasjerId() {
        return kasjerId;
    }

    @Override
    public void setKasjerId(Long kasjerId) {
        this.kasjerId = kasjerId;
    }

    @Override
    @Transient
    public BigDecimal getIlosc() {
        return ilosc;
    }

    @Override
    public void setIlosc(BigDecimal ilosc) {
        this.ilosc = ilosc;
    }

    /**
     * Transient, yet null is reported as zero, like the stored amounts.
     */
    @Override
    @Transient
    public BigDecimal getWartSpVat() {
        return wartSpVat == null ? BigDecimal.ZERO : wartSpVat;
    }

    @Override
    public void setWartSpVat(BigDecimal wartSpVat) {
        this.wartSpVat = wartSpVat;
    }

    @Override
    @Transient
    public BigDecimal getWartZakVat() {
        return wartZakVat == null ? BigDecimal.ZERO : wartZakVat;
    }

    @Override
    public void setWartZakVat(BigDecimal wartZakVat) {
        this.wartZakVat = wartZakVat;
    }

    /**
     * Constant 0 for every position.
     */
    @Transient
    public Short getIcon() {
        return (short) 0;
    }

    @Override
    @Transient
    public String getHeaderIdName() {
        return HEADER_ID_NAME;
    }

    @Override
    @Transient
    public String getDbTableName() {
        Table table = getClass().getAnnotation(Table.class);
        return table.name();
    }

    /**
     * Stored as the position count from NSQL_ZEST_SP_OGOLNE; it is also the dividend of
     * srLiczbaTowNaKosz.
     */
    @Override
    @ALabel(formFieldLabel = "iloscpoz", viewColumnLabel = "iloscpoz", viewColumnTooltip = "iloscpoz")
    public BigDecimal getIlPoz() {
        return ilPoz;
    }

    @Override
    public void setIlPoz(BigDecimal ilPoz) {
        this.ilPoz = ilPoz;
    }

    /**
     * Display name of the cashier: the surname if non-empty, else the identifier, else an empty
     * string, which is also returned when there is no cashier. For example, an empty surname and
     * identifier 'K01' give 'K01'.
     */
    @Transient
    public String getKasjer() {
        if (getSklepUzytkownik() == null) {
            return "";
        }
        if (!TObjectUtil.nullOrEmpty(getSklepUzytkownik().getNazwisko())) {
            return getSklepUzytkownik().getNazwisko();
        }
        if (!TObjectUtil.nullOrEmpty(getSklepUzytkownik().getIdentyfikator())) {
            return getSklepUzytkownik().getIdentyfikator();
        }
        return "";
    }

    /**
     * Joins the sklepId value to magId of TDWMagazyn, read-only, so the id that names the shop
     * also selects the warehouse. sklep remains the relation that writes the column.
     */
    @ManyToOne
    @JoinColumn(name = "sklepId", referencedColumnName = "magId", nullable = true, insertable = false, updatable = false)
    @ALabels(
            labels = {
              @ALabel(propId = "nazwa", filterLabel = "Magazyn", formFieldLabel = "Magazyn", viewColumnLabel = "Magazyn")
            }
    )
    public TDWMagazyn getMagazyn() {
        return magazyn;
    }

    public void setMagazyn(TDWMagazyn magazyn) {
        this.magazyn = magazyn;
    }
}
