/*
 * Maps one row of the table RapZbZestSpPozTmp and links it to its parent TZbZestSpTmp report. Each
 * row holds sales, margin, basket and stock-value figures for one shop, optionally split by
 * cashier. The class also holds native SQL Server text for sales sums, for end-of-period position
 * lists and for basket counts. Most bodies stop before their GROUP BY or ORDER BY, and separate
 * closing strings finish the BEGIN block with END, so filters such as the EXISTS_TOW fragments can
 * go between the two parts. The tokens ?1 to ?4, ?key and ?value are placeholders in the text, and
 * the dates sit inside quote marks. The transient properties have names that match columns
 * returned by the sales queries.
 */
package eu.galnolix.pcraporty.reports.zbzestsp.data;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.ALabels;
import eu.galnolix.jpadb.model.ASimpleLookup;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcmdb.model.TSklepUzytkownik;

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
@Table(name = "RapZbZestSpPozTmp")
public class TZbZestSpPozTmp extends TEntity implements IZbZestSpPozData{
    
    private static final long serialVersionUID = 1L;
    
    /**
     * These are property paths in this entity's object graph. A dotted path such as
     * raport.raportId goes through a relation to a field of the related entity, so renaming a
     * getter breaks the matching string.
     */
    public static final String P_RAPORT_ID = "raport.raportId";
    public static final String P_RAPORT_OPIS = "raport.opis";
    public static final String P_RAPORT_POZ_ID = "raportPozId";
    public static final String P_SKLEP_NAZWA = "sklep.nazwa";
    public static final String P_SKLEP_SKROT = "sklep.skrot";
    /**
     * P_KASJER_NAZWISKO and P_SKLEP_UZYTKOWNIK_NAZWISKO hold the same path, which reaches the
     * surname through the composite sklepUzytkownik join.
     */
    public static final String P_KASJER_NAZWISKO = "sklepUzytkownik.nazwisko";
    public static final String P_SP_W_CEN_ZAK = "spWCenZak";
    public static final String P_SP_NETTO = "spNetto";
    public static final String P_SP_BRUTTO = "spBrutto";
    public static final String P_MARZA_NETTO = "marzaNetto";
    public static final String P_MARZA_BRUTTO = "marzaBrutto";
    public static final String P_MARZA_NETTO_PROC_W_STU = "marzaNettoProcWStu";
    public static final String P_MARZA_NETTO_PROC_OD_STU = "marzaNettoProcOdStu";
    public static final String P_MARZA_BRUTTO_PROC_W_STU = "marzaBruttoProcWStu";
    public static final String P_MARZA_BRUTTO_PROC_OD_STU = "marzaBruttoProcOdStu";
    public static final String P_IL_KOSZ = "ilKosz";
    public static final String P_IL_POZ = "ilPoz";
    public static final String P_SR_LICZBA_TOW_NA_KOSZ = "srLiczbaTowNaKosz";
    public static final String P_SR_KOSZ_BRUTTO = "srKoszBrutto";
    public static final String P_MARZA_NA_KOSZ_NETTO = "marzaNaKoszNetto";
    public static final String P_MARZA_NA_KOSZ_BRUTTO = "marzaNaKoszBrutto";
    public static final String P_WART_MAG_NETTO = "wartMagNetto";
    public static final String P_WART_MAG_DET_NETTO = "wartMagDetNetto";
    public static final String P_WART_MAG_DET_BRUTTO = "wartMagDetBrutto";
    
    public static final String P_SKLEP_UZYTKOWNIK = "sklepUzytkownik";
    public static final String P_SKLEP_UZYTKOWNIK_NAZWISKO = "sklepUzytkownik.nazwisko";
    
    /**
     * These are display labels, each paired by suffix with a P_ constant above. P_RAPORT_ID,
     * P_RAPORT_OPIS, P_RAPORT_POZ_ID and P_IL_POZ have no label here.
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
    
    public static final String NSQL_WCZYT_DANYCH_SP_ZWR_DO_PAR = 
"BEGIN\r\n" +
"DECLARE @DataOd DATETIME\r\n" +
"DECLARE @DataDo DATETIME\r\n" +
"DECLARE @DataBO DATETIME\r\n" +
"SET @DataOd='?1'\r\n" +
"SET @DataDo='?2'\r\n" +
"SET @DataDo=@DataDo+1\r\n" +
"SELECT\r\n" +
"P.SklepId,\r\n" +
"P.TypPoz,\r\n" +
"SUM(ROUND(P.IloscPlus-P.IloscMinus,3)) AS Ilosc,\r\n" +
"SUM(CASE WHEN P.Stawka>0 THEN ROUND((P.Stawka/10000.0)*ROUND(ROUND(P.Wartosc*(1.0+(P.Stawka/10000.0)),2),2) / (P.Stawka/10000.0+1.0),2) ELSE 0.0 END) AS WartSpVat,\r\n" +
"ROUND(SUM(CASE WHEN P.Stawka>0 THEN round(P.Wartosc*(1.0+(P.Stawka/10000.0)),2) ELSE P.Wartosc END),2) AS WartSpBrutto,\r\n" +
"SUM(ROUND((P.IloscPlus-P.IloscMinus)*ROUND(CenaMag,2),2)) AS WartZakNetto,\r\n" +
"ROUND(SUM(ROUND(CASE WHEN  P.Stawka>0 THEN ROUND((P.IloscPlus-P.IloscMinus)*ROUND(CenaMag,2),2)* (P.Stawka/10000.0) ELSE 0.0 END ,2)),2) AS WartZakVat\r\n" +
"FROM\r\n" +
"SklepPozDok P INNER JOIN SklepDok D ON(P.SklepDokId=D.SklepDokId AND P.SklepId=D.SklepId AND D.TypDok in(20,21,66, 8) AND D.Aktywny<>0)\r\n" +
"WHERE D.Data>=@DataOd and D.Data<@DataDo\r\n" +
"and D.SklepId= ?3 ";
    
    /**
     * Closes the TypPoz-grouped bodies. Within each shop, TypPoz desc returns the highest TypPoz
     * first, and END ends the BEGIN block that the body opened.
     */
    public static final String GROUP_BY_SKLEPID_TYPPOZ = 
"GROUP BY P.SklepId, P.TypPoz\r\n" +
"  ORDER BY P.SklepId, P.TypPoz desc END\r\n";
    
    /**
     * Computes the same sums as NSQL_WCZYT_DANYCH_SP_ZWR_DO_PAR, but only for positions whose
     * product has an AsId in the list ?4. The product is found through the first SklepTowar row
     * for the same shop and SklepTowId, then in Towar. The text ends after that EXISTS, so
     * GROUP_BY_SKLEPID_TYPPOZ or a similar grouping with END still has to follow.
     */
    public static final String NSQL_WCZYT_DANYCH_SP_ZWR_DO_PAR_WYB_ASORT = 
"BEGIN\r\n" +
"DECLARE @DataOd DATETIME\r\n" +
"DECLARE @DataDo DATETIME\r\n" +
"DECLARE @DataBO DATETIME\r\n" +
"SET @DataOd='?1'\r\n" +
"SET @DataDo='?2'\r\n" +
"SET @DataDo=@DataDo+1\r\n" +
"SELECT\r\n" +
"P.SklepId,\r\n" +
"P.TypPoz,\r\n" +
"SUM(ROUND(P.IloscPlus-P.IloscMinus,3)) AS Ilosc,\r\n" +
"SUM(CASE WHEN P.Stawka>0 THEN ROUND((P.Stawka/10000.0)*ROUND(ROUND(P.Wartosc*(1.0+(P.Stawka/10000.0)),2),2) / (P.Stawka/10000.0+1.0),2) ELSE 0.0 END) AS WartSpVat,\r\n" +
"ROUND(SUM(CASE WHEN P.Stawka>0 THEN round(P.Wartosc*(1.0+(P.Stawka/10000.0)),2) ELSE P.Wartosc END),2) AS WartSpBrutto,\r\n" +
"SUM(ROUND((P.IloscPlus-P.IloscMinus)*ROUND(CenaMag,2),2)) AS WartZakNetto,\r\n" +
"ROUND(SUM(ROUND(CASE WHEN  P.Stawka>0 THEN ROUND((P.IloscPlus-P.IloscMinus)*ROUND(CenaMag,2),2)* (P.Stawka/10000.0) ELSE 0.0 END ,2)),2) AS WartZakVat\r\n" +
"FROM\r\n" +
"SklepPozDok P INNER JOIN SklepDok D ON(P.SklepDokId=D.SklepDokId AND P.SklepId=D.SklepId AND D.TypDok in(20,21,66, 8) AND D.Aktywny<>0)\r\n" +
"WHERE D.Data>=@DataOd and D.Data<@DataDo\r\n" +
"and D.SklepId = ?3 AND EXISTS(SELECT * FROM Towar WHERE TowId= (Select TOP 1 TowId FROM SklepTowar WHERE SklepId = P.SklepId AND SklepTowId = P.SklepTowId )" +
"  AND AsId IN (?4) )\r\n";
    
    /**
     * Adds D.SklepUzId to the select list so the sums also split by cashier. It must be closed
     * with GROUP_BY_SKLEPID_SKLEPUZ_TYPPOZ, because SQL Server rejects a non-aggregated selected
     * column that is missing from the GROUP BY.
     */
    public static final String NSQL_WCZYT_DANYCH_SP_ZWR_DO_PAR_ROZB_NA_KASJEROW = 
"BEGIN\r\n" +
"DECLARE @DataOd DATETIME\r\n" +
"DECLARE @DataDo DATETIME\r\n" +
"DECLARE @DataBO DATETIME\r\n" +
"SET @DataOd='?1'\r\n" +
"SET @DataDo='?2'\r\n" +
"SET @DataDo=@DataDo+1\r\n" +
"SELECT\r\n" +
"P.SklepId,\r\n" +
"P.TypPoz,\r\n" +
"D.SklepUzId,\r\n" +
"SUM(ROUND(P.IloscPlus-P.IloscMinus,3)) AS Ilosc,\r\n" +
"SUM(CASE WHEN P.Stawka>0 THEN ROUND((P.Stawka/10000.0)*ROUND(ROUND(P.Wartosc*(1.0+(P.Stawka/10000.0)),2),2) / (P.Stawka/10000.0+1.0),2) ELSE 0.0 END) AS WartSpVat,\r\n" +
"ROUND(SUM(CASE WHEN P.Stawka>0 THEN round(P.Wartosc*(1.0+(P.Stawka/10000.0)),2) ELSE P.Wartosc END),2) AS WartSpBrutto,\r\n" +
"SUM(ROUND((P.IloscPlus-P.IloscMinus)*ROUND(CenaMag,2),2)) AS WartZakNetto,\r\n" +
"ROUND(SUM(ROUND(CASE WHEN  P.Stawka>0 THEN ROUND((P.IloscPlus-P.IloscMinus)*ROUND(CenaMag,2),2)* (P.Stawka/10000.0) ELSE 0.0 END ,2)),2) AS WartZakVat\r\n" +
"FROM\r\n" +
"SklepPozDok P INNER JOIN SklepDok D ON(P.SklepDokId=D.SklepDokId AND P.SklepId=D.SklepId AND D.TypDok in(20,21,66, 8) AND D.Aktywny<>0)\r\n" +
"WHERE D.Data>=@DataOd and D.Data<@DataDo\r\n" +
"and D.SklepId= ?3 ";
    
    /**
     * Orders by shop, then cashier, then TypPoz descending, and ends the BEGIN block.
     */
    public static final String GROUP_BY_SKLEPID_SKLEPUZ_TYPPOZ = 
"GROUP BY P.SklepId,D.SklepUzId, P.TypPoz\r\n" +
" ORDER BY P.SklepId,D.SklepUzId, P.TypPoz desc END\r\n";
    
    /**
     * Combines the cashier split with the AsId IN (?4) product filter and needs
     * GROUP_BY_SKLEPID_SKLEPUZ_TYPPOZ to close it.
     */
    public static final String NSQL_WCZYT_DANYCH_SP_ZWR_DO_PAR_ROZB_NA_KASJEROW_WYB_ASORT = 
"BEGIN\r\n" +
"DECLARE @DataOd DATETIME\r\n" +
"DECLARE @DataDo DATETIME\r\n" +
"DECLARE @DataBO DATETIME\r\n" +
"SET @DataOd='?1'\r\n" +
"SET @DataDo='?2'\r\n" +
"SET @DataDo=@DataDo+1\r\n" +
"SELECT\r\n" +
"P.SklepId,\r\n" +
"P.TypPoz,\r\n" +
"D.SklepUzId,\r\n" +
"SUM(ROUND(P.IloscPlus-P.IloscMinus,3)) AS Ilosc,\r\n" +
"SUM(CASE WHEN P.Stawka>0 THEN ROUND((P.Stawka/10000.0)*ROUND(ROUND(P.Wartosc*(1.0+(P.Stawka/10000.0)),2),2) / (P.Stawka/10000.0+1.0),2) ELSE 0.0 END) AS WartSpVat,\r\n" +
"ROUND(SUM(CASE WHEN P.Stawka>0 THEN round(P.Wartosc*(1.0+(P.Stawka/10000.0)),2) ELSE P.Wartosc END),2) AS WartSpBrutto,\r\n" +
"SUM(ROUND((P.IloscPlus-P.IloscMinus)*ROUND(CenaMag,2),2)) AS WartZakNetto,\r\n" +
"ROUND(SUM(ROUND(CASE WHEN  P.Stawka>0 THEN ROUND((P.IloscPlus-P.IloscMinus)*ROUND(CenaMag,2),2)* (P.Stawka/10000.0) ELSE 0.0 END ,2)),2) AS WartZakVat\r\n" +
"FROM\r\n" +
"SklepPozDok P INNER JOIN SklepDok D ON(P.SklepDokId=D.SklepDokId AND P.SklepId=D.SklepId AND D.TypDok in(20,21,66, 8) AND D.Aktywny<>0)\r\n" +
"WHERE D.Data>=@DataOd and D.Data<@DataDo\r\n" +
"and D.SklepId = ?3 AND EXISTS(SELECT * FROM Towar WHERE TowId= (Select TOP 1 TowId FROM SklepTowar WHERE SklepId = P.SklepId AND SklepTowId = P.SklepTowId )" +
"  AND AsId IN (?4) )\r\n";
    
    /**
     * The join admits TypDok 20, 21 and 66 but not 8, unlike the _ZWR_DO_PAR queries. TypPoz is
     * not selected, so GROUP_BY_SKLEPID yields one row per shop. CenaMag is rounded before
     * multiplying: IloscPlus 3, IloscMinus 0 and CenaMag 1.234 give ROUND(3*1.23,2)=3.69 net. At
     * Stawka 2300 that gives ROUND(3.69*0.23,2)=0.85 purchase VAT.
     */
    public static final String NSQL_WCZYT_DANYCH_SP = 
"BEGIN\r\n" +
"DECLARE @DataOd DATETIME\r\n" +
"DECLARE @DataDo DATETIME\r\n" +
"DECLARE @DataBO DATETIME\r\n" +
"SET @DataOd='?1'\r\n" +
"SET @DataDo='?2'\r\n" +
"SET @DataDo=@DataDo+1\r\n" +
"SELECT\r\n" +
"P.SklepId,\r\n" +
"SUM(ROUND(P.IloscPlus-P.IloscMinus,3)) AS Ilosc,\r\n" +
"SUM(CASE WHEN P.Stawka>0 THEN ROUND((P.Stawka/10000.0)*ROUND(ROUND(P.Wartosc*(1.0+(P.Stawka/10000.0)),2),2) / (P.Stawka/10000.0+1.0),2) ELSE 0.0 END) AS WartSpVat,\r\n" +
"ROUND(SUM(CASE WHEN P.Stawka>0 THEN round(P.Wartosc*(1.0+(P.Stawka/10000.0)),2) ELSE P.Wartosc END),2) AS WartSpBrutto,\r\n" +
"SUM(ROUND((P.IloscPlus-P.IloscMinus)*ROUND(CenaMag,2),2)) AS WartZakNetto,\r\n" +
"ROUND(SUM(ROUND(CASE WHEN  P.Stawka>0 THEN ROUND((P.IloscPlus-P.IloscMinus)*ROUND(CenaMag,2),2)* (P.Stawka/10000.0) ELSE 0.0 END ,2)),2) AS WartZakVat\r\n" +
"FROM\r\n" +
"SklepPozDok P INNER JOIN SklepDok D ON(P.SklepDokId=D.SklepDokId AND P.SklepId=D.SklepId AND D.TypDok in(20,21,66) AND D.Aktywny<>0)\r\n" +
"WHERE D.Data>=@DataOd and D.Data<@DataDo\r\n" +
"and D.SklepId = ?3";
    
    /**
     * Groups by P.SklepId alone and closes the BEGIN block. There is no ORDER BY, so the server
     * chooses the row order.
     */
    public static final String GROUP_BY_SKLEPID = 
"GROUP BY P.SklepId\r\n" +
"END";
    
    /**
     * Plays the role of GROUP_BY_SKLEPID for statements that alias SklepDok as SD, such as
     * NSQL_KOSZ_DLA_DRUK_FISK, whose text stops before any GROUP BY or END.
     */
    public static final String GROUP_BY_SD_SKLEPID = 
"GROUP BY SD.SklepId\r\n" +
"END";
    
    /**
     * Computes per-shop sums without TypPoz, limited to products whose AsId is in ?4. The leading
     * SQL comment is part of the text sent to the server.
     */
    public static final String NSQL_WCZYT_DANYCH_SP_WYB_ASORT = 
"/*Wczytanie danych sprzedazy*/\r\n" +
"BEGIN\r\n" +
"DECLARE @DataOd DATETIME\r\n" +
"DECLARE @DataDo DATETIME\r\n" +
"DECLARE @DataBO DATETIME\r\n" +
"SET @DataOd='?1'\r\n" +
"SET @DataDo='?2'\r\n" +
"SET @DataDo=@DataDo+1\r\n" +
"SELECT\r\n" +
"P.SklepId,\r\n" +
"SUM(ROUND(P.IloscPlus-P.IloscMinus,3)) AS Ilosc,\r\n" +
"SUM(CASE WHEN P.Stawka>0 THEN ROUND((P.Stawka/10000.0)*ROUND(ROUND(P.Wartosc*(1.0+(P.Stawka/10000.0)),2),2) / (P.Stawka/10000.0+1.0),2) ELSE 0.0 END) AS WartSpVat,\r\n" +
"ROUND(SUM(CASE WHEN P.Stawka>0 THEN round(P.Wartosc*(1.0+(P.Stawka/10000.0)),2) ELSE P.Wartosc END),2) AS WartSpBrutto,\r\n" +
"SUM(ROUND((P.IloscPlus-P.IloscMinus)*ROUND(CenaMag,2),2)) AS WartZakNetto,\r\n" +
"ROUND(SUM(ROUND(CASE WHEN  P.Stawka>0 THEN ROUND((P.IloscPlus-P.IloscMinus)*ROUND(CenaMag,2),2)* (P.Stawka/10000.0) ELSE 0.0 END ,2)),2) AS WartZakVat\r\n" +
"FROM\r\n" +
"SklepPozDok P INNER JOIN SklepDok D ON(P.SklepDokId=D.SklepDokId AND P.SklepId=D.SklepId AND D.TypDok in(20,21,66) AND D.Aktywny<>0)\r\n" +
"WHERE D.Data>=@DataOd and D.Data<@DataDo\r\n" +
"and D.SklepId = ?3 AND EXISTS(SELECT * FROM Towar WHERE TowId= (Select TOP 1 TowId FROM SklepTowar WHERE SklepId = P.SklepId AND SklepTowId = P.SklepTowId ) "
        + " AND AsId IN (?4) )\r\n";
    
    /**
     * Computes sums per shop and cashier without TypPoz. Close it with GROUP_BY_SKLEPID_UZ so that
     * D.SklepUzId is part of the grouping.
     */
    public static final String NSQL_WCZYT_DANYCH_SP_ROZB_NA_KASJEROW = 
"BEGIN\r\n" +
"DECLARE @DataOd DATETIME\r\n" +
"DECLARE @DataDo DATETIME\r\n" +
"DECLARE @DataBO DATETIME\r\n" +
"SET @DataOd='?1'\r\n" +
"SET @DataDo='?2'\r\n" +
"SET @DataDo=@DataDo+1\r\n" +
"SELECT\r\n" +
"P.SklepId,\r\n" +
"D.SklepUzId,\r\n" +
"SUM(ROUND(P.IloscPlus-P.IloscMinus,3)) AS Ilosc,\r\n" +
"SUM(CASE WHEN P.Stawka>0 THEN ROUND((P.Stawka/10000.0)*ROUND(ROUND(P.Wartosc*(1.0+(P.Stawka/10000.0)),2),2) / (P.Stawka/10000.0+1.0),2) ELSE 0.0 END) AS WartSpVat,\r\n" +
"ROUND(SUM(CASE WHEN P.Stawka>0 THEN round(P.Wartosc*(1.0+(P.Stawka/10000.0)),2) ELSE P.Wartosc END),2) AS WartSpBrutto,\r\n" +
"SUM(ROUND((P.IloscPlus-P.IloscMinus)*ROUND(CenaMag,2),2)) AS WartZakNetto,\r\n" +
"ROUND(SUM(ROUND(CASE WHEN  P.Stawka>0 THEN ROUND((P.IloscPlus-P.IloscMinus)*ROUND(CenaMag,2),2)* (P.Stawka/10000.0) ELSE 0.0 END ,2)),2) AS WartZakVat\r\n" +
"FROM\r\n" +
"SklepPozDok P INNER JOIN SklepDok D ON(P.SklepDokId=D.SklepDokId AND P.SklepId=D.SklepId AND D.TypDok in(20,21,66) AND D.Aktywny<>0)\r\n" +
"WHERE D.Data>=@DataOd and D.Data<@DataDo\r\n" +
"and D.SklepId = ?3 ";
    
    /**
     * Groups by shop and cashier and ends the block, matching the select lists of the
     * cashier-split sales bodies that leave out TypPoz.
     */
    public static final String GROUP_BY_SKLEPID_UZ = 
"GROUP BY P.SklepId, D.SklepUzId\r\n" +
"END";
    
    /**
     * Provides the shop-and-cashier grouping for SD-aliased statements such as
     * NSQL_KOSZ_DLA_DRUK_FISK_ROZB_NA_KASJEROW, which selects SD.SklepUzId.
     */
    public static final String GROUP_BY_SD_SKLEPID_UZ = 
"GROUP BY SD.SklepId, SD.SklepUzId\r\n" +
"END";
    
    /**
     * Computes the cashier split without TypPoz, filtered to products with AsId in ?4, and needs
     * GROUP_BY_SKLEPID_UZ to close it.
     */
    public static final String NSQL_WCZYT_DANYCH_SP_ROZB_NA_KASJEROW_WYB_ASORT = 
"/*Wczytanie danych sprzedazy*/\r\n" +
"BEGIN\r\n" +
"DECLARE @DataOd DATETIME\r\n" +
"DECLARE @DataDo DATETIME\r\n" +
"DECLARE @DataBO DATETIME\r\n" +
"SET @DataOd='?1'\r\n" +
"SET @DataDo='?2'\r\n" +
"SET @DataDo=@DataDo+1\r\n" +
"SELECT\r\n" +
"P.SklepId,\r\n" +
"D.SklepUzId,\r\n" +
"SUM(ROUND(P.IloscPlus-P.IloscMinus,3)) AS Ilosc,\r\n" +
"SUM(CASE WHEN P.Stawka>0 THEN ROUND((P.Stawka/10000.0)*ROUND(ROUND(P.Wartosc*(1.0+(P.Stawka/10000.0)),2),2) / (P.Stawka/10000.0+1.0),2) ELSE 0.0 END) AS WartSpVat,\r\n" +
"ROUND(SUM(CASE WHEN P.Stawka>0 THEN round(P.Wartosc*(1.0+(P.Stawka/10000.0)),2) ELSE P.Wartosc END),2) AS WartSpBrutto,\r\n" +
"SUM(ROUND((P.IloscPlus-P.IloscMinus)*ROUND(CenaMag,2),2)) AS WartZakNetto,\r\n" +
"ROUND(SUM(ROUND(CASE WHEN  P.Stawka>0 THEN ROUND((P.IloscPlus-P.IloscMinus)*ROUND(CenaMag,2),2)* (P.Stawka/10000.0) ELSE 0.0 END ,2)),2) AS WartZakVat\r\n" +
"FROM\r\n" +
"SklepPozDok P INNER JOIN SklepDok D ON(P.SklepDokId=D.SklepDokId AND P.SklepId=D.SklepId AND D.TypDok in(20,21,66) AND D.Aktywny<>0)\r\n" +
"WHERE D.Data>=@DataOd and D.Data<@DataDo\r\n" +
"and D.SklepId = ?3 AND EXISTS(SELECT * FROM Towar WHERE TowId= (Select TOP 1 TowId FROM SklepTowar WHERE SklepId = P.SklepId AND SklepTowId = P.SklepTowId )"
        + "AND AsId IN (?4) )\r\n";
    
    public static final String NSQL_SMALL_STAN_KONC = 
"BEGIN\r\n" +
"DECLARE @DataOd DATETIME\r\n" +
"DECLARE @DataDo DATETIME\r\n" +
"DECLARE @IdSklepu numeric(9,0)\r\n" +
"SET @DataOd='18/10/2010'\r\n" +
"SET @DataDo='20/10/2010'\r\n" +
"SET @IdSklepu=814\r\n" +
"select ST.TowId, PD.TypPoz, PD.IloscPlus, PD.IloscMinus, PD.CenaDet, PD.CenaPoRab, PD.CenaMag, D.SklepUzId,\r\n" +
"D.KolejnyWDniu, D.Data, D.TypDok,PD.Stawka, \r\n" +
"D.Opcja3 \r\n" +
"from SklepPozDok PD inner join SklepDok D on (PD.SklepDokId=D.SklepDokId and PD.SklepId = D.SklepId)\r\n" +
"inner join SklepTowar ST on (ST.SklepTowId = PD.SklepTowId AND ST.SklepId = PD.SklepId AND ST.TowId is not NULL)\r\n" +
"where D.SklepId=@IdSklepu\r\n" +
" and ( \r\n" +
"D.Data<@DataDo\r\n" +
"OR\r\n" +
"D.DataDod<@DataDo\r\n" +
") \r\n" +
" and ( \r\n" +
"D.Data>@DataOd\r\n" +
"OR\r\n" +
"D.DataDod>@DataOd\r\n" +
") \r\n" +
"and D.Aktywny <> 0\r\n" +
"and PD.TypPoz in (1, 4, 7, 2, 3, 6)\r\n" +
"and D.TypDok not in (60, 59)\r\n" +
"order by \r\n" +
"PD.SklepTowId, D.Data, D.KolejnyWDniu\r\n" +
"END";
    
public static final String NSQL_WCZYT_STAN_KONC_ZB_ZEST_SP_DLA_SKLEPU = 
"BEGIN\r\n" +
"DECLARE @DataOd DATETIME\r\n" +
"DECLARE @DataDo DATETIME\r\n" +
"DECLARE @IdSklepu numeric(9,0)\r\n" +
"SET @DataOd=(select MIN(sd.data) from SklepDok sd WHERE sd.SklepId=?3)\r\n" +
"SET @DataDo='?2'\r\n" +
"SET @IdSklepu=?3\r\n" +
" SET @DataOd = @DataOd - 1" +
"select ST.TowId, P.TypPoz, P.IloscPlus, P.IloscMinus, P.CenaDet, P.CenaPoRab, P.CenaMag, D.SklepUzId,\r\n" +
"D.KolejnyWDniu, D.Data, D.TypDok,P.Stawka, \r\n" +
"D.Opcja3 \r\n" +
"from SklepPozDok P inner join SklepDok D on (P.SklepDokId=D.SklepDokId and P.SklepId = D.SklepId)\r\n" +
"inner join SklepTowar ST on (ST.SklepTowId = P.SklepTowId AND ST.SklepId = P.SklepId AND ST.TowId is not NULL)\r\n" +
"where D.SklepId=@IdSklepu\r\n" +
" and ( \r\n" +
"D.Data<@DataDo\r\n" +
"OR\r\n" +
"D.DataDod<@DataDo\r\n" +
") \r\n" +
" and ( \r\n" +
"D.Data>@DataOd\r\n" +
"OR\r\n" +
"D.DataDod>@DataOd\r\n" +
") \r\n" +
"and D.Aktywny <> 0\r\n" +
"and P.TypPoz in (1, 4, 7, 2, 3, 6)\r\n" +
"and D.TypDok not in (60, 59)\r\n";

/**
 * Sorts by product, then document date, then KolejnyWDniu, so all positions of one product arrive
 * together in document order. It also ends the BEGIN block.
 */
public static final String ORDER_BY_SKLEPTOWID_DATA_KOLEJNY = 
"order by \r\n" +
"P.SklepTowId, D.Data, D.KolejnyWDniu\r\n" +
"END"; 
 
/**
 * The text is identical to NSQL_WCZYT_STAN_KONC_ZB_ZEST_SP_DLA_SKLEPU. The cashier split comes
 * only from the closing ORDER_BY_SKLEPUZ_SKLEPTOWID_DATA_KOLEJNY, which sorts by D.SklepUzId
 * first.
 */
public static final String NSQL_WCZYT_STAN_KONC_ZB_ZEST_SP_DLA_SKLEPU_Z_ROZB_NA_KAS = 
"BEGIN\r\n" +
"DECLARE @DataOd DATETIME\r\n" +
"DECLARE @DataDo DATETIME\r\n" +
"DECLARE @IdSklepu numeric(9,0)\r\n" +
"SET @DataOd=(select MIN(sd.data) from SklepDok sd WHERE sd.SklepId=?3)\r\n" +
"SET @DataDo='?2'\r\n" +
"SET @IdSklepu=?3\r\n" +
" SET @DataOd = @DataOd - 1" +
"select ST.TowId, P.TypPoz, P.IloscPlus, P.IloscMinus, P.CenaDet, P.CenaPoRab, P.CenaMag, D.SklepUzId,\r\n" +
"D.KolejnyWDniu, D.Data, D.TypDok,P.Stawka, \r\n" +
"D.Opcja3 \r\n" +
"from SklepPozDok P inner join SklepDok D on (P.SklepDokId=D.SklepDokId and P.SklepId = D.SklepId)\r\n" +
"inner join SklepTowar ST on (ST.SklepTowId = P.SklepTowId AND ST.SklepId = P.SklepId AND ST.TowId is not NULL)\r\n" +
"where D.SklepId=@IdSklepu\r\n" +
" and ( \r\n" +
"D.Data<@DataDo\r\n" +
"OR\r\n" +
"D.DataDod<@DataDo\r\n" +
") \r\n" +
" and ( \r\n" +
"D.Data>@DataOd\r\n" +
"OR\r\n" +
"D.DataDod>@DataOd\r\n" +
") \r\n" +
"and D.Aktywny <> 0\r\n" +
"and P.TypPoz in (1, 4, 7, 2, 3, 6)\r\n" +
"and D.TypDok not in (60, 59)\r\n";

/**
 * Puts cashier first in the sort, so each cashier's rows form one block, and inside it each
 * product's positions run in date and KolejnyWDniu order.
 */
public static final String ORDER_BY_SKLEPUZ_SKLEPTOWID_DATA_KOLEJNY = 
"order by D.SklepUzId,\r\n" +
"P.SklepTowId, D.Data, D.KolejnyWDniu\r\n" +
"END";

public static final String NSQL_WCZYT_STAN_KONC_ZB_ZEST_SP_DLA_WIELU_SKLEPOW = 
"BEGIN\r\n" +
"DECLARE @DataOd DATETIME\r\n" +
"DECLARE @DataDo DATETIME\r\n" +
"DECLARE @DataBO DATETIME\r\n" +
"SET @DataBO='?1' \r\n" +
"SET @DataDo='?2'\r\n" +
"select ST.TowId, PD.TypPoz, PD.IloscPlus, PD.IloscMinus, PD.CenaDet, PD.CenaPoRab, PD.CenaMag, D.SklepUzId,\r\n" +
"D.KolejnyWDniu, D.Data, D.TypDok, \r\n" +
"D.Opcja3 \r\n" +
"from SklepPozDok PD inner join SklepDok D on (PD.SklepDokId=D.SklepDokId and PD.SklepId = D.SklepId)\r\n" +
"inner join SklepTowar ST on (ST.SklepTowId = PD.SklepTowId AND ST.SklepId = PD.SklepId AND ST.TowId is not NULL)\r\n" +
"where D.SklepId IN(?3)\r\n" +
" and ( D.Data<@DataDo OR D.DataDod<@DataDo ) \r\n" +
" and ( D.Data>@DataBO OR D.DataDod>@DataBO )  /*Ten warunek jest tylko gdy na danym sklepie jest dokument BO*/\r\n" +
"and D.Aktywny <> 0\r\n" +
"and PD.TypPoz in (1, 4, 7, 2, 3, 6)\r\n" +
"and D.TypDok not in (60, 59)\r\n" +
"order by \r\n" +
"PD.SklepTowId, D.Data, D.KolejnyWDniu\r\n" +
"END\r\n";

/**
 * Counts, for each shop in ?3, TypDok 21 documents and their position rows. The join repeats a
 * document once per position, so the distinct count gives documents and the plain count gives
 * positions. For example, two documents with 3 and 5 positions give IloscDok 2 and IloscPoz 8. A
 * document with no positions drops out of the inner join. GROUP_BY_SD_SKLEPID supplies the missing
 * grouping and END.
 */
public static final String NSQL_KOSZ_DLA_DRUK_FISK = 
"BEGIN\r\n" +
"DECLARE @DataOd DATETIME\r\n" +
"DECLARE @DataDo DATETIME\r\n" +
"SET @DataOd='?1'\r\n" +
"SET @DataDo='?2'\r\n" +
"SET @DataDo=@DataDo+1\r\n" +
"SELECT SD.SklepId, count (distinct SD.SklepDokId) as IloscDok, \r\n" +
"count (SD.SklepDokId) as IloscPoz \r\n" +
"FROM SklepDok SD inner join SklepPozDok P on (P.SklepId=SD.SklepId and P.SklepDokId=SD.SklepDokId) WHERE \r\n" +
"SD.TypDok = 21 and SD.SklepId IN (?3) \r\n" +
"and SD.Data>=@DataOd and SD.Data<@DataDo\r\n" +
"AND SD.Aktywny<>0 \r\n";

/**
 * Gives the same two counts for the single shop ?3, split by SD.SklepUzId. GROUP_BY_SD_SKLEPID_UZ
 * matches its select list.
 */
public static final String NSQL_KOSZ_DLA_DRUK_FISK_ROZB_NA_KASJEROW = 
"BEGIN\r\n" +
"DECLARE @DataOd DATETIME\r\n" +
"DECLARE @DataDo DATETIME\r\n" +
"SET @DataOd='?1'\r\n" +
"SET @DataDo='?2'\r\n" +
"SET @DataDo=@DataDo+1\r\n" +
"SELECT SD.SklepId, SD.SklepUzId, count (distinct SD.SklepDokId) as IloscDok, \r\n" +
"count (SD.SklepDokId) as IloscPoz \r\n" +
"FROM SklepDok SD inner join SklepPozDok P on (P.SklepId=SD.SklepId and P.SklepDokId=SD.SklepDokId) WHERE \r\n" +
"SD.TypDok = 21 and SD.SklepId = ?3 \r\n" +
"and SD.Data>=@DataOd and SD.Data<@DataDo\r\n" +
"AND SD.Aktywny<>0 \r\n";

/**
 * Forms a complete statement that returns raw Tekst rows with their shop for TypDok 52 documents
 * in the range, one row per text entry and no aggregation. The strict > 39 and < 64 checks keep
 * Znaczenie from 40 to 63 inclusive.
 */
public static final String NSQL_KOSZ_DLA_KAS_Z_INNYCH = 
"BEGIN\r\n" +
"DECLARE @DataOd DATETIME\r\n" +
"DECLARE @DataDo DATETIME\r\n" +
"SET @DataOd='?1'\r\n" +
"SET @DataDo='?2'\r\n" +
"SET @DataDo=@DataDo+1\r\n" +
"SELECT STD.Tekst, SD.SklepId FROM SklepTekstDok STD inner join SklepDok SD on (STD.SklepId = SD.SklepId AND STD.SklepDokId = SD.SklepDokId) WHERE \r\n" +
"SD.TypDok = 52 and SD.SklepId IN(?3) \r\n" +
"and SD.Data>=@DataOd and SD.Data<@DataDo\r\n" +
"and SD.Aktywny<>0 \r\n" +
"and STD.Znaczenie > 39\r\n" +
"and STD.Znaczenie < 64\r\n " +
"END\r\n";

     
    /**
     * Resolves the position's product through the first matching SklepTowar row but leaves the
     * EXISTS parenthesis open, so further conditions on t and one closing parenthesis must follow.
     * It refers to alias P, which fits the queries that alias SklepPozDok as P but not the PD
     * ones.
     */
    public static final String EXISTS_TOW = "\tEXISTS (SELECT 1 FROM Towar t WHERE t.TowId= \r\n\t" +
"(Select TOP 1 st.TowId FROM SklepTowar  st WHERE st.SklepId = P.SklepId AND st.SklepTowId = P.SklepTowId )\r\n";
    
    /**
     * Forms a closed fragment that keeps only positions whose product row has a NULL katId.
     */
    public static final String EXISTS_TOW_BEZ_KAT = "\tEXISTS (SELECT 1 FROM Towar t WHERE t.TowId= \r\n" +
"\t(Select TOP 1 st.TowId FROM SklepTowar  st WHERE st.SklepId = P.SklepId AND st.SklepTowId = P.SklepTowId )\r\n" +
"\tAND t.katId IS NULL) ";
    
    /**
     * A product passes when its own TowWartosc row for parameter ?key has a Wartosc in the list
     * ?value, or when its category's KatParam row for ?key has WartDom in that list. Each token
     * occurs twice and both occurrences need the same replacement. For example, with ?value
     * 'A','B', a product with its own value 'C' still passes if its category default is 'B'.
     */
    public static final String EXISTS_TOW_WITH_PAR_MULTI = "\tEXISTS (SELECT 1 FROM Towar t WHERE t.TowId= \r\n" +
"\t(Select TOP 1 st.TowId FROM SklepTowar  st WHERE st.SklepId = P.SklepId AND st.SklepTowId = P.SklepTowId )\r\n" +
" AND (EXISTS ( Select 1 from TowWartosc tw where tw.ParId=?key  and tw.TowId=t.towId and  tw.Wartosc IN(?value)) \r\n" +
"  or exists (select 1 from KatParam kp where kp.ParId=?key and  kp.WartDom IN(?value) and  kp.KatId=t.KatId)\r\n" +
" )) ";
    
     /**
      * Uses the same two-way match as EXISTS_TOW_WITH_PAR_MULTI but compares with = against
      * ?value, so ?value has to be one value, not a list.
      */
     public static final String EXISTS_TOW_WITH_PAR_RANGE = "\tEXISTS (SELECT 1 FROM Towar t WHERE t.TowId= \r\n" +
"\t(Select TOP 1 st.TowId FROM SklepTowar  st WHERE st.SklepId = P.SklepId AND st.SklepTowId = P.SklepTowId )\r\n" +
" AND (EXISTS ( Select 1 from TowWartosc tw where tw.ParId=?key  and tw.TowId=t.towId and  tw.Wartosc=?value)  \r\n" +
"  or exists (select 1 from KatParam kp where kp.ParId=?key and  kp.WartDom=?value and  kp.KatId=t.KatId))\r\n" +
" ) ";
     
     public static final String NSQL_DELETE_BY_RAPORT_ID = 
"DELETE FROM RapZbZestSpPozTmp WHERE raportId IN(?1)";
     
    /**
     * Holds the parent report, read and written through the raportId column.
     */
    private TZbZestSpTmp raport;
    /**
     * Holds the database-generated key.
     */
    private Long raportPozId;
    /**
     * Holds the shop, whose sklepId column also serves as the second half of the cashier join.
     */
    private TSklep sklep;
    private TSklepUzytkownik sklepUzytkownik;
    
    /**
     * Holds the sales totals; their getters return zero in place of null.
     */
    private BigDecimal spWCenZak;
    private BigDecimal spNetto;
    private BigDecimal spBrutto;
    
    /**
     * Holds the margin values, which are returned as stored, so null is possible; nothing in this
     * class computes them.
     */
    private BigDecimal marzaNetto;
    private BigDecimal marzaBrutto;
    private BigDecimal marzaNettoProcWStu;
    private BigDecimal marzaNettoProcOdStu;
    private BigDecimal marzaBruttoProcWStu;
    private BigDecimal marzaBruttoProcOdStu;
    
    /**
     * Holds the basket figures; of these, only ilPoz is transient.
     */
    private BigDecimal ilKosz;
    private BigDecimal ilPoz;
    private BigDecimal srLiczbaTowNaKosz;
    private BigDecimal srKoszBrutto;
    private BigDecimal marzaNaKoszNetto;
    private BigDecimal marzaNaKoszBrutto;
    
    /**
     * Holds the stock values, all persisted and returned as stored.
     */
    private BigDecimal wartMagNetto;
    private BigDecimal wartMagDetNetto;
    private BigDecimal wartMagDetBrutto;
    
    /**
     * The remaining fields are transient, and their names follow columns of the sales queries:
     * TypPoz, SklepUzId, Ilosc, WartSpVat and WartZakVat.
     */
    private TypPoz typPoz;
    
    private Long kasjerId;
    private BigDecimal ilosc; 
    private BigDecimal wartSpVat;
    private BigDecimal wartZakVat;
    

    /**
     * JPA needs this no-argument constructor to build instances when loading rows.
     */
    public TZbZestSpPozTmp() {
    }
    
    /**
     * With IDENTITY the database fills the key on insert, so a new instance has a null id until it
     * is persisted and flushed.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long getRaportPozId() {
        return raportPozId;
    }

    public void setRaportPozId(Long raportPozId) {
        this.raportPozId = raportPozId;
    }

    /**
     * Many rows point to one report through raportId, the column that NSQL_DELETE_BY_RAPORT_ID
     * filters on.
     */
    @ADescription
    @ManyToOne
    @JoinColumn(name = "raportId")
    public TZbZestSpTmp getRaport() {
        return raport;
    }

    public void setRaport(TZbZestSpTmp raport) {
        this.raport = raport;
    }

    /**
     * The sklepId column is written only through this relation, because the cashier join marks its
     * own SklepId column read-only.
     */
    @ManyToOne
    @JoinColumn(name = "sklepId")
    @ALabel(propId = "sklep.nazwa", viewColumnTooltip = "Nazwa sklepu")
    public TSklep getSklep() {
        return sklep;
    }

    public void setSklep(TSklep sklep) {
        this.sklep = sklep;
    }

    /**
     * The cashier is found by the pair UzId and SklepId against SklepUzId and SklepId. Since
     * SklepId is insertable=false and updatable=false here, assigning a cashier from another shop
     * changes only UzId, and the row keeps the shop from getSklep. A nullable UzId allows rows
     * with no cashier.
     */
    @ManyToOne( optional = true )
    @ASimpleLookup
    @ALabels(labels = {
        @ALabel(propId = "nazwisko",
                formFieldLabel = "Kasjer",
                viewColumnLabel = "Kasjer",
                viewColumnTooltip = "Nazwisko kasjera")})
    @JoinColumns(value = {
        @JoinColumn(name = "UzId", referencedColumnName = "SklepUzId", nullable = true),
        @JoinColumn(name = "SklepId", referencedColumnName = "SklepId", insertable = false, updatable = false)})
    public TSklepUzytkownik getSklepUzytkownik() {
        return sklepUzytkownik;
    }

    public void setSklepUzytkownik(TSklepUzytkownik sklepUzytkownik) {
        this.sklepUzytkownik = sklepUzytkownik;
    }

    /**
     * Returns zero when the field is null, as getSpNetto, getSpBrutto, getWartSpVat and
     * getWartZakVat also do. Because of property access, a null spWCenZak is written to the table
     * as zero. Other BigDecimal getters can return null, so arithmetic on them needs its own
     * check.
     */
    @Override
    @ALabel(propId = "spWCenZak",
            formFieldLabel = "Sp. w Cenach Zak. Netto",
            viewColumnLabel = "Sp. w Cenach Zak. Netto",
            viewColumnTooltip = "Sprzedaż w cenach zakupu netto")
    public BigDecimal getSpWCenZak() {
        return spWCenZak==null?BigDecimal.ZERO:spWCenZak;
    }

    @Override
    public void setSpWCenZak(BigDecimal spWCenZak) {
        this.spWCenZak = spWCenZak;
    }
    
    @Override
    @ALabel(formFieldLabel = "Śr liczba tow./koszyk",
            viewColumnLabel = "Śr liczba tow./koszyk",
            viewColumnTooltip = "Średnia liczba towarów na koszyk")
    public BigDecimal getSrLiczbaTowNaKosz() {
        // There is no null default here, unlike getSpWCenZak.
        return srLiczbaTowNaKosz;
    }

    @Override
    public void setSrLiczbaTowNaKosz(BigDecimal srLiczbaTowNaKosz) {
        this.srLiczbaTowNaKosz = srLiczbaTowNaKosz;
    }

    @Override
    @ALabel(formFieldLabel = "Sp.Netto",
            viewColumnLabel = "Sp.Netto",
            viewColumnTooltip = "Sprzedaż netto")
    public BigDecimal getSpNetto() {
        return spNetto==null?BigDecimal.ZERO:spNetto;
    }

    @Override
    public void setSpNetto(BigDecimal spNetto) {
        this.spNetto = spNetto;
    }

    @Override
    @ALabel(formFieldLabel = "Sp.Brutto",
            viewColumnLabel = "Sp.Brutto",
            viewColumnTooltip = "Sprzedaż brutto")
    public BigDecimal getSpBrutto() {
        return spBrutto==null?BigDecimal.ZERO:spBrutto;
    }

    @Override
    public void setSpBrutto(BigDecimal spBrutto) {
        this.spBrutto = spBrutto;
    }
    
    /**
     * Stores the basket count in the table, unlike ilPoz, and returns it as stored.
     */
    @Override
    @ALabel(formFieldLabel = "Il.Kosz",
            viewColumnLabel = "Il.Kosz",
            viewColumnTooltip = "Ilość koszyków")
    public BigDecimal getIlKosz() {
        return ilKosz;
    }

    @Override
    public void setIlKosz(BigDecimal ilKosz) {
        this.ilKosz = ilKosz;
    }

    @Override
    @ALabel(formFieldLabel = "Śr.Kosz.Brutto",
            viewColumnLabel = "Śr.Kosz.Brutto",
            viewColumnTooltip = "Średni koszyk brutto")
    public BigDecimal getSrKoszBrutto() {
        return srKoszBrutto;
    }

    @Override
    public void setSrKoszBrutto(BigDecimal srKoszBrutto) {
        this.srKoszBrutto = srKoszBrutto;
    }

    @Override
    @ALabel(formFieldLabel = "Marża.Netto",
            viewColumnLabel = "Marża.Netto",
            viewColumnTooltip = "Marża netto")
    public BigDecimal getMarzaNetto() {
        // The margin getters below return the stored value unchanged, null included.
        return marzaNetto;
    }

    @Override
    public void setMarzaNetto(BigDecimal marzaNetto) {
        this.marzaNetto = marzaNetto;
    }

    @Override
    @ALabel(formFieldLabel = "Marża.Brutto",
            viewColumnLabel = "Marża.Brutto",
            viewColumnTooltip = "Marża brutto")
    public BigDecimal getMarzaBrutto() {
        return marzaBrutto;
    }

    @Override
    public void setMarzaBrutto(BigDecimal marzaBrutto) {
        this.marzaBrutto = marzaBrutto;
    }
    
    @Override
    @ALabel(formFieldLabel = "Marża.Netto.WStu",
            viewColumnLabel = "Marża.Netto.WStu",
            viewColumnTooltip = "Marża netto jako procent w stu")
    public BigDecimal getMarzaNettoProcWStu() {
        return marzaNettoProcWStu;
    }

    @Override
    public void setMarzaNettoProcWStu(BigDecimal marzaNettoProcWStu) {
        this.marzaNettoProcWStu = marzaNettoProcWStu;
    }

    @Override
    @ALabel(formFieldLabel = "Marża.Netto.OdStu",
            viewColumnLabel = "Marża.Netto.OdStu",
            viewColumnTooltip = "Marża netto jako procent od stu")
    public BigDecimal getMarzaNettoProcOdStu() {
        return marzaNettoProcOdStu;
    }

    @Override
    public void setMarzaNettoProcOdStu(BigDecimal marzaNettoProcOdStu) {
        this.marzaNettoProcOdStu = marzaNettoProcOdStu;
    }

    @Override
    @ALabel(formFieldLabel = "Marża.Brutto.WStu",
            viewColumnLabel = "Marża.Brutto.WStu",
            viewColumnTooltip = "Marża brutto jako procent w stu")
    public BigDecimal getMarzaBruttoProcWStu() {
        return marzaBruttoProcWStu;
    }

    @Override
    public void setMarzaBruttoProcWStu(BigDecimal marzaBruttoProcWStu) {
        this.marzaBruttoProcWStu = marzaBruttoProcWStu;
    }

    @Override
    @ALabel(formFieldLabel = "Marża.Brutto.OdStu",
            viewColumnLabel = "Marża.Brutto.OdStu",
            viewColumnTooltip = "Marża brutto jako procent od stu")
    public BigDecimal getMarzaBruttoProcOdStu() {
        return marzaBruttoProcOdStu;
    }

    @Override
    public void setMarzaBruttoProcOdStu(BigDecimal marzaBruttoProcOdStu) {
        this.marzaBruttoProcOdStu = marzaBruttoProcOdStu;
    }
 
    @Override
    @ALabel(formFieldLabel = "Marża.Kosz.Netto",
            viewColumnLabel = "Marża.Kosz.Netto",
            viewColumnTooltip = "Marża na koszyku netto")
    public BigDecimal getMarzaNaKoszNetto() {
        return marzaNaKoszNetto;
    }

    @Override
    public void setMarzaNaKoszNetto(BigDecimal marzaNaKoszNetto) {
        this.marzaNaKoszNetto = marzaNaKoszNetto;
    }

    @Override
    @ALabel(formFieldLabel = "Marża.Kosz.Brutto",
            viewColumnLabel = "Marża.Kosz.Brutto",
            viewColumnTooltip = "Marża na koszyku brutto")
    public BigDecimal getMarzaNaKoszBrutto() {
        return marzaNaKoszBrutto;
    }

    @Override
    public void setMarzaNaKoszBrutto(BigDecimal marzaNaKoszBrutto) {
        this.marzaNaKoszBrutto = marzaNaKoszBrutto;
    }
    
    @Override
    @ALabel(formFieldLabel = "Wart.Mag.Netto",
            viewColumnLabel = "Wart.Mag.Netto",
            viewColumnTooltip = "Wartość magazynowa netto")
    public BigDecimal getWartMagNetto() {
        // Stock values are returned as set, so a row that never received them reads back null.
        return wartMagNetto;
    }

    @Override
    public void setWartMagNetto(BigDecimal wartMagNetto) {
        this.wartMagNetto = wartMagNetto;
    }
    
    @Override
    @ALabel(formFieldLabel = "Wart.Mag.Det.Netto",
            viewColumnLabel = "Wart.Mag.Det.Netto",
            viewColumnTooltip = "Wartość magazynowa detaliczna netto")
    public BigDecimal getWartMagDetNetto() {
        return wartMagDetNetto;
    }

    @Override
    public void setWartMagDetNetto(BigDecimal wartMagDetNetto) {
        this.wartMagDetNetto = wartMagDetNetto;
    }

    @Override
    @ALabel(formFieldLabel = "Wart.Mag.Det.Brutto",
            viewColumnLabel = "Wart.Mag.Det.Brutto",
            viewColumnTooltip = "Wartość magazynowa detaliczna brutto")
    public BigDecimal getWartMagDetBrutto() {
        return wartMagDetBrutto;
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
     * Not stored; the persisted cashier link is sklepUzytkownik, so setting only kasjerId leaves
     * the UzId column unchanged.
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
        // Returns null when unset; there is no zero default.
        return ilosc;
    }

    @Override
    public void setIlosc(BigDecimal ilosc) {
        this.ilosc = ilosc;
    }

    @Override
    @Transient
    public BigDecimal getWartSpVat() {
        // Not stored, but it defaults to zero, so adding it across rows needs no null check.
        return wartSpVat==null?BigDecimal.ZERO:wartSpVat;
    }

    @Override
    public void setWartSpVat(BigDecimal wartSpVat) {
        this.wartSpVat = wartSpVat;
    }

    @Override
    @Transient
    public BigDecimal getWartZakVat() {
        return wartZakVat==null?BigDecimal.ZERO:wartZakVat;
    }

    @Override
    public void setWartZakVat(BigDecimal wartZakVat) {
        this.wartZakVat = wartZakVat;
    }
        
   @Transient
    public Short getIcon(){
        // Always returns 0 and is never stored.
        return (short)0;
    }

    @Override
    @Transient
    public BigDecimal getIlPoz() {
        // Not stored, so a row reloaded from the table has a null ilPoz even though ilKosz
        // survives.
        return ilPoz;
    }

    @Override
    public void setIlPoz(BigDecimal ilPoz) {
        this.ilPoz = ilPoz;
    }

   
}
