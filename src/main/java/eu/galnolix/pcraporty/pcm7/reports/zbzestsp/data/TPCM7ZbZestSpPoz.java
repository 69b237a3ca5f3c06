/*
 * Maps one row of the RapZbZestSpPozPCM table, a report position carrying sales, margin, basket
 * and stock-value figures, linked to a report header through the raportId column and, optionally,
 * to a cashier through UzId. The class also holds the T-SQL text that reads the source data from
 * the PozDok, Dok, Towar and TekstDok tables. Every query string opens a BEGIN block and leaves it
 * open. The END that closes it sits in the GROUP BY and ORDER BY suffix constants, so a runnable
 * statement is a query string followed by one of those suffixes. Getters marked @Transient carry
 * working values such as quantity, VAT, position type and an explicit cashier id, and these are
 * not stored.
 */
package eu.galnolix.pcraporty.pcm7.reports.zbzestsp.data;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.ALabels;
import eu.galnolix.jpadb.model.ASimpleLookup;
import eu.galnolix.jpadb.model.TAbstractReportPosition;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.pcraporty.reports.zbzestsp.data.IZbZestSpPozData;
import eu.galnolix.pcraporty.reports.zbzestsp.data.TZbZestSp;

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
@Table(name = "RapZbZestSpPozPCM")
public class TPCM7ZbZestSpPoz extends
		TAbstractReportPosition implements
		IZbZestSpPozData {

	private static final long serialVersionUID = 1L;

	public static final String HEADER_ID_NAME = "raportId";

	/**
	 * Property path from a position to its header's id, built from HEADER_ID_NAME so that the path
	 * and the column name stay equal; the value is "raport.raportId".
	 */
	public static final String P_RAPORT_ID = "raport."+HEADER_ID_NAME;

	public static final String P_RAPORT_OPIS = "raport.opis";

	/**
	 * Matches the bean property of getRaportPozId, the generated primary key.
	 */
	public static final String P_RAPORT_POZ_ID = "raportPozId";

	public static final String P_SKLEP_NAZWA = "sklep.nazwa";

	public static final String P_SKLEP_SKROT = "sklep.skrot";

	public static final String P_KASJER_NAZWISKO = "uzytkownik.nazwisko";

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

	public static final String P_MARZA_NA_KOSZ_NETTO  = "marzaNaKoszNetto";

	public static final String P_MARZA_NA_KOSZ_BRUTTO  = "marzaNaKoszBrutto";

	public static final String P_WART_MAG_NETTO  = "wartMagNetto";

	public static final String P_WART_MAG_DET_NETTO  = "wartMagDetNetto";

	public static final String P_WART_MAG_DET_BRUTTO  = "wartMagDetBrutto";

	/**
	 * Name of the cashier association property. P_SKLEP_UZYTKOWNIK_NAZWISKO below is derived from
	 * it.
	 */
	public static final String P_UZYTKOWNIK  = "uzytkownik";

	public static final String P_SKLEP_UZYTKOWNIK_NAZWISKO = P_UZYTKOWNIK+".nazwisko";

	public static final String EXC_SP_W_CEN_ZAK = "Sprzeda\u017c w cenach zakupu";

	public static final String EXC_SP_NETTO = "Sprzeda\u017c netto";

	public static final String EXC_SP_BRUTTO = "Sprzeda\u017c brutto";

	public static final String EXC_MARZA_NETTO = "Mar\u017ca netto";

	public static final String EXC_MARZA_BRUTTO = "Mar\u017ca brutto";

	public static final String EXC_MARZA_NETTO_PROC_W_STU = "Mar\u017ca netto jako procent w stu";

	public static final String EXC_MARZA_NETTO_PROC_OD_STU = "Mar\u017ca netto jako procent od stu";

	public static final String EXC_MARZA_BRUTTO_PROC_W_STU = "Mar\u017ca brutto jako procent w stu";

	public static final String EXC_MARZA_BRUTTO_PROC_OD_STU = "Mar\u017ca brutto jako procent od stu";

	/**
	 * Caption for the basket count. The EXC_ constants below cover the basket averages and the
	 * three stock values.
	 */
	public static final String EXC_IL_KOSZ = "Ilo\u015b\u0107 koszyk\u00f3w";

	public static final String EXC_SR_LICZBA_TOW_NA_KOSZ = "\u015arednia liczba towar\u00f3w na koszyk";

	public static final String EXC_SR_KOSZ_BRUTTO = "\u015aredni koszyk brutto";

	public static final String EXC_MARZA_NA_KOSZ_BRUTTO = "Mar\u017ca na koszyku brutto";

	public static final String EXC_MARZA_NA_KOSZ_NETTO = "Mar\u017ca na koszyku netto";

	public static final String EXC_WART_MAG_NETTO = "Warto\u015b\u0107 magazynowa netto";

	public static final String EXC_WART_MAG_DET_NETTO = "Warto\u015b\u0107 magazynowa detaliczna netto";

	public static final String EXC_WART_MAG_DET_BRUTTO = "Warto\u015b\u0107 magazynowa detaliczna brutto";

	/**
	 * Wczytanie danych sprzedazy rozbicie na kasjerów
	 */
	public static final String NSQL_WCZYT_DANYCH_SP_ROZB_NA_KASJEROW_WYB_ASORT_PCM = "/*Wczytanie danych sprzedazy*/\r\n"
			+ "BEGIN\r\n"
			+ "DECLARE @DataOd DATETIME\r\n"
			+ "DECLARE @DataDo DATETIME\r\n"
			+ "DECLARE @DataBO DATETIME\r\n"
			+ "SET @DataOd='?1'\r\n"
			+ "SET @DataDo='?2'\r\n"
			+ "SET @DataDo=@DataDo+1\r\n"
			+ "SELECT\r\n"
			+ "D.UzId,\r\n"
			+ "SUM(ROUND(P.IloscPlus-P.IloscMinus,3)) AS Ilosc,\r\n"
			+ "SUM(CASE WHEN P.Stawka>0 THEN ROUND((P.Stawka/10000.0)*ROUND(ROUND(P.Wartosc*(1.0+(P.Stawka/10000.0)),2),2) / (P.Stawka/10000.0+1.0),2) ELSE 0.0 END) AS WartSpVat,\r\n"
			+ "ROUND(SUM(CASE WHEN P.Stawka>0 THEN round(P.Wartosc*(1.0+(P.Stawka/10000.0)),2) ELSE P.Wartosc END),2) AS WartSpBrutto,\r\n"
			+ "SUM(ROUND((P.IloscPlus-P.IloscMinus)*ROUND(CenaMag,2),2)) AS WartZakNetto,\r\n"
			+ "ROUND(SUM(ROUND(CASE WHEN  P.Stawka>0 THEN ROUND((P.IloscPlus-P.IloscMinus)*ROUND(CenaMag,2),2)* (P.Stawka/10000.0) ELSE 0.0 END ,2)),2) AS WartZakVat\r\n"
			+ "FROM\r\n"
			+ "PozDok P INNER JOIN Dok D ON(P.DokId=D.DokId AND  D.TypDok in(20,21,66) AND D.Aktywny<>0)\r\n"
			+ "WHERE D.Data>=@DataOd and D.Data<@DataDo\r\n"
			+ "AND EXISTS(SELECT 1 FROM Towar WHERE TowId= P.towId AND AsId IN (?3) )\r\n";

	/**
	 * Wczytanie danych sprzedazy rozbicie na kasjerów
	 */
	public static final String NSQL_WCZYT_DANYCH_SP_ROZB_NA_KASJEROW_PCM = "BEGIN\r\n"
			+ "DECLARE @DataOd DATETIME\r\n"
			+ "DECLARE @DataDo DATETIME\r\n"
			+ "DECLARE @DataBO DATETIME\r\n"
			+ "SET @DataOd='?1'\r\n"
			+ "SET @DataDo='?2'\r\n"
			+ "SET @DataDo=@DataDo+1\r\n"
			+ "SELECT\r\n"
			+ "D.UzId,\r\n"
			+ "SUM(ROUND(P.IloscPlus-P.IloscMinus,3)) AS Ilosc,\r\n"
			+ "SUM(CASE WHEN P.Stawka>0 THEN ROUND((P.Stawka/10000.0)*ROUND(ROUND(P.Wartosc*(1.0+(P.Stawka/10000.0)),2),2) / (P.Stawka/10000.0+1.0),2) ELSE 0.0 END) AS WartSpVat,\r\n"
			+ "ROUND(SUM(CASE WHEN P.Stawka>0 THEN round(P.Wartosc*(1.0+(P.Stawka/10000.0)),2) ELSE P.Wartosc END),2) AS WartSpBrutto,\r\n"
			+ "SUM(ROUND((P.IloscPlus-P.IloscMinus)*ROUND(CenaMag,2),2)) AS WartZakNetto,\r\n"
			+ "ROUND(SUM(ROUND(CASE WHEN  P.Stawka>0 THEN ROUND((P.IloscPlus-P.IloscMinus)*ROUND(CenaMag,2),2)* (P.Stawka/10000.0) ELSE 0.0 END ,2)),2) AS WartZakVat\r\n"
			+ "FROM\r\n"
			+ "PozDok P INNER JOIN Dok D ON(P.DokId=D.DokId AND D.TypDok in(20,21,66) AND D.Aktywny<>0)\r\n"
			+ "WHERE D.Data>=@DataOd and D.Data<@DataDo\r\n";

	/**
	 * Wczytanie danych sprzedazy
	 */
	public static final String NSQL_WCZYT_DANYCH_SP_WYB_ASORT_PCM = "/*Wczytanie danych sprzedazy*/\r\n"
			+ "BEGIN\r\n"
			+ "DECLARE @DataOd DATETIME\r\n"
			+ "DECLARE @DataDo DATETIME\r\n"
			+ "DECLARE @DataBO DATETIME\r\n"
			+ "SET @DataOd='?1'\r\n"
			+ "SET @DataDo='?2'\r\n"
			+ "SET @DataDo=@DataDo+1\r\n"
			+ "SELECT\r\n"
			+ "SUM(ROUND(P.IloscPlus-P.IloscMinus,3)) AS Ilosc,\r\n"
			+ "SUM(CASE WHEN P.Stawka>0 THEN ROUND((P.Stawka/10000.0)*ROUND(ROUND(P.Wartosc*(1.0+(P.Stawka/10000.0)),2),2) / (P.Stawka/10000.0+1.0),2) ELSE 0.0 END) AS WartSpVat,\r\n"
			+ "ROUND(SUM(CASE WHEN P.Stawka>0 THEN round(P.Wartosc*(1.0+(P.Stawka/10000.0)),2) ELSE P.Wartosc END),2) AS WartSpBrutto,\r\n"
			+ "SUM(ROUND((P.IloscPlus-P.IloscMinus)*ROUND(CenaMag,2),2)) AS WartZakNetto,\r\n"
			+ "ROUND(SUM(ROUND(CASE WHEN  P.Stawka>0 THEN ROUND((P.IloscPlus-P.IloscMinus)*ROUND(CenaMag,2),2)* (P.Stawka/10000.0) ELSE 0.0 END ,2)),2) AS WartZakVat\r\n"
			+ "FROM\r\n"
			+ "PozDok P INNER JOIN Dok D ON(P.DokId=D.DokId AND D.TypDok in(20,21,66) AND D.Aktywny<>0)\r\n"
			+ "WHERE D.Data>=@DataOd and D.Data<@DataDo\r\n"
			+ "AND EXISTS(SELECT 1 FROM Towar WHERE TowId=P.towId AND AsId IN (?3) )\r\n";

	/**
	 * Wczytanie danych sprzedazy
	 */
	public static final String NSQL_WCZYT_DANYCH_SP_PCM = "BEGIN\r\n"
			+ "DECLARE @DataOd DATETIME\r\n"
			+ "DECLARE @DataDo DATETIME\r\n"
			+ "DECLARE @DataBO DATETIME\r\n"
			+ "SET @DataOd='?1'\r\n"
			+ "SET @DataDo='?2'\r\n"
			+ "SET @DataDo=@DataDo+1\r\n"
			+ "SELECT\r\n"
			+ "SUM(ROUND(P.IloscPlus-P.IloscMinus,3)) AS Ilosc,\r\n"
			+ "SUM(CASE WHEN P.Stawka>0 THEN ROUND((P.Stawka/10000.0)*ROUND(ROUND(P.Wartosc*(1.0+(P.Stawka/10000.0)),2),2) / (P.Stawka/10000.0+1.0),2) ELSE 0.0 END) AS WartSpVat,\r\n"
			+ "ROUND(SUM(CASE WHEN P.Stawka>0 THEN round(P.Wartosc*(1.0+(P.Stawka/10000.0)),2) ELSE P.Wartosc END),2) AS WartSpBrutto,\r\n"
			+ "SUM(ROUND((P.IloscPlus-P.IloscMinus)*ROUND(CenaMag,2),2)) AS WartZakNetto,\r\n"
			+ "ROUND(SUM(ROUND(CASE WHEN  P.Stawka>0 THEN ROUND((P.IloscPlus-P.IloscMinus)*ROUND(CenaMag,2),2)* (P.Stawka/10000.0) ELSE 0.0 END ,2)),2) AS WartZakVat\r\n"
			+ "FROM\r\n"
			+ "PozDok P INNER JOIN Dok D ON(P.DokId=D.DokId AND D.TypDok in(20,21,66) AND D.Aktywny<>0)\r\n"
			+ "WHERE D.Data>=@DataOd and D.Data<@DataDo\r\n " ;

	/**
	 * Wczytanie danych sprzedazy zwrotów i paragonów rozbicie -> kas
	 */
	public static final String NSQL_WCZYT_DANYCH_SP_ZWR_DO_PAR_ROZB_NA_KASJEROW_WYB_ASORT_PCM = "BEGIN\r\n"
			+ "DECLARE @DataOd DATETIME\r\n"
			+ "DECLARE @DataDo DATETIME\r\n"
			+ "DECLARE @DataBO DATETIME\r\n"
			+ "SET @DataOd='?1'\r\n"
			+ "SET @DataDo='?2'\r\n"
			+ "SET @DataDo=@DataDo+1\r\n"
			+ "SELECT\r\n"
			+ "P.TypPoz,\r\n"
			+ "D.UzId,\r\n"
			+ "SUM(ROUND(P.IloscPlus-P.IloscMinus,3)) AS Ilosc,\r\n"
			+ "SUM(CASE WHEN P.Stawka>0 THEN ROUND((P.Stawka/10000.0)*ROUND(ROUND(P.Wartosc*(1.0+(P.Stawka/10000.0)),2),2) / (P.Stawka/10000.0+1.0),2) ELSE 0.0 END) AS WartSpVat,\r\n"
			+ "ROUND(SUM(CASE WHEN P.Stawka>0 THEN round(P.Wartosc*(1.0+(P.Stawka/10000.0)),2) ELSE P.Wartosc END),2) AS WartSpBrutto,\r\n"
			+ "SUM(ROUND((P.IloscPlus-P.IloscMinus)*ROUND(CenaMag,2),2)) AS WartZakNetto,\r\n"
			+ "ROUND(SUM(ROUND(CASE WHEN  P.Stawka>0 THEN ROUND((P.IloscPlus-P.IloscMinus)*ROUND(CenaMag,2),2)* (P.Stawka/10000.0) ELSE 0.0 END ,2)),2) AS WartZakVat\r\n"
			+ "FROM\r\n"
			+ "PozDok P INNER JOIN Dok D ON(P.DokId=D.DokId AND D.TypDok in(20,21,66, 8) AND D.Aktywny<>0)\r\n"
			+ "WHERE D.Data>=@DataOd and D.Data<@DataDo\r\n"
			+ "AND EXISTS(SELECT 1 FROM Towar WHERE TowId= P.towId  AND AsId IN (?3) )\r\n";

	/**
	 * Wczytanie danych sprzedazy zwrotów i paragonów rozbicie -> kas
	 */
	public static final String NSQL_WCZYT_DANYCH_SP_ZWR_DO_PAR_ROZB_NA_KASJEROW_PCM = "BEGIN\r\n"
			+ "DECLARE @DataOd DATETIME\r\n"
			+ "DECLARE @DataDo DATETIME\r\n"
			+ "DECLARE @DataBO DATETIME\r\n"
			+ "SET @DataOd='?1'\r\n"
			+ "SET @DataDo='?2'\r\n"
			+ "SET @DataDo=@DataDo+1\r\n"
			+ "SELECT\r\n"
			+ "P.TypPoz,\r\n"
			+ "D.UzId,\r\n"
			+ "SUM(ROUND(P.IloscPlus-P.IloscMinus,3)) AS Ilosc,\r\n"
			+ "SUM(CASE WHEN P.Stawka>0 THEN ROUND((P.Stawka/10000.0)*ROUND(ROUND(P.Wartosc*(1.0+(P.Stawka/10000.0)),2),2) / (P.Stawka/10000.0+1.0),2) ELSE 0.0 END) AS WartSpVat,\r\n"
			+ "ROUND(SUM(CASE WHEN P.Stawka>0 THEN round(P.Wartosc*(1.0+(P.Stawka/10000.0)),2) ELSE P.Wartosc END),2) AS WartSpBrutto,\r\n"
			+ "SUM(ROUND((P.IloscPlus-P.IloscMinus)*ROUND(CenaMag,2),2)) AS WartZakNetto,\r\n"
			+ "ROUND(SUM(ROUND(CASE WHEN  P.Stawka>0 THEN ROUND((P.IloscPlus-P.IloscMinus)*ROUND(CenaMag,2),2)* (P.Stawka/10000.0) ELSE 0.0 END ,2)),2) AS WartZakVat\r\n"
			+ "FROM\r\n"
			+ "PozDok P INNER JOIN Dok D ON(P.DokId=D.DokId AND D.TypDok in(20,21,66, 8) AND D.Aktywny<>0)\r\n"
			+ "WHERE D.Data>=@DataOd and D.Data<@DataDo\r\n";

	/**
	 * Wczytanie danych sprzedazy zwrotów i paragonów
	 */
	public static final String NSQL_WCZYT_DANYCH_SP_ZWR_DO_PAR_WYB_ASORT_PCM = "BEGIN\r\n"
			+ "DECLARE @DataOd DATETIME\r\n"
			+ "DECLARE @DataDo DATETIME\r\n"
			+ "DECLARE @DataBO DATETIME\r\n"
			+ "SET @DataOd='?1'\r\n"
			+ "SET @DataDo='?2'\r\n"
			+ "SET @DataDo=@DataDo+1\r\n"
			+ "SELECT\r\n"
			+ "P.TypPoz,\r\n"
			+ "SUM(ROUND(P.IloscPlus-P.IloscMinus,3)) AS Ilosc,\r\n"
			+ "SUM(CASE WHEN P.Stawka>0 THEN ROUND((P.Stawka/10000.0)*ROUND(ROUND(P.Wartosc*(1.0+(P.Stawka/10000.0)),2),2) / (P.Stawka/10000.0+1.0),2) ELSE 0.0 END) AS WartSpVat,\r\n"
			+ "ROUND(SUM(CASE WHEN P.Stawka>0 THEN round(P.Wartosc*(1.0+(P.Stawka/10000.0)),2) ELSE P.Wartosc END),2) AS WartSpBrutto,\r\n"
			+ "SUM(ROUND((P.IloscPlus-P.IloscMinus)*ROUND(CenaMag,2),2)) AS WartZakNetto,\r\n"
			+ "ROUND(SUM(ROUND(CASE WHEN  P.Stawka>0 THEN ROUND((P.IloscPlus-P.IloscMinus)*ROUND(CenaMag,2),2)* (P.Stawka/10000.0) ELSE 0.0 END ,2)),2) AS WartZakVat\r\n"
			+ "FROM\r\n"
			+ "PozDok P INNER JOIN Dok D ON(P.DokId=D.DokId AND D.TypDok in(20,21,66, 8) AND D.Aktywny<>0)\r\n"
			+ "WHERE D.Data>=@DataOd and D.Data<@DataDo\r\n"
			+ "and EXISTS(SELECT 1 FROM Towar WHERE TowId = P.towId  AND AsId IN (?3) )\r\n";

	/**
	 * Wczytanie danych sprzedazy zwrotów i paragonów
	 */
	public static final String NSQL_WCZYT_DANYCH_SP_ZWR_DO_PAR_PCM = "BEGIN\r\n"
			+ "DECLARE @DataOd DATETIME\r\n"
			+ "DECLARE @DataDo DATETIME\r\n"
			+ "DECLARE @DataBO DATETIME\r\n"
			+ "SET @DataOd='?1'\r\n"
			+ "SET @DataDo='?2'\r\n"
			+ "SET @DataDo=@DataDo+1\r\n"
			+ "SELECT\r\n"
			+ "P.TypPoz,\r\n"
			+ "SUM(ROUND(P.IloscPlus-P.IloscMinus,3)) AS Ilosc,\r\n"
			+ "SUM(CASE WHEN P.Stawka>0 THEN ROUND((P.Stawka/10000.0)*ROUND(ROUND(P.Wartosc*(1.0+(P.Stawka/10000.0)),2),2) / (P.Stawka/10000.0+1.0),2) ELSE 0.0 END) AS WartSpVat,\r\n"
			+ "ROUND(SUM(CASE WHEN P.Stawka>0 THEN round(P.Wartosc*(1.0+(P.Stawka/10000.0)),2) ELSE P.Wartosc END),2) AS WartSpBrutto,\r\n"
			+ "SUM(ROUND((P.IloscPlus-P.IloscMinus)*ROUND(CenaMag,2),2)) AS WartZakNetto,\r\n"
			+ "ROUND(SUM(ROUND(CASE WHEN  P.Stawka>0 THEN ROUND((P.IloscPlus-P.IloscMinus)*ROUND(CenaMag,2),2)* (P.Stawka/10000.0) ELSE 0.0 END ,2)),2) AS WartZakVat\r\n"
			+ "FROM\r\n"
			+ "PozDok P INNER JOIN Dok D ON(P.DokId=D.DokId AND D.TypDok in(20,21,66, 8) AND D.Aktywny<>0)\r\n"
			+ "WHERE D.Data>=@DataOd and D.Data<@DataDo\r\n";

	/**
	 * Wczytanie stanow z końca okresu
	 */
	public static final String NSQL_WCZYT_STAN_KONC_ZB_ZEST_SP_DLA_SKLEPU_PCM = "BEGIN\r\n"
			+ "DECLARE @DataOd DATETIME\r\n"
			+ "DECLARE @DataDo DATETIME\r\n"
			+ "DECLARE @IdSklepu numeric(9,0)\r\n"
			+ "SET @DataOd=(select MIN(data) from Dok )\r\n"
			+ "SET @DataDo='?2'\r\n"
			+ "SET @DataOd = @DataOd - 1"
			+ "select P.TowId, P.TypPoz, P.IloscPlus, P.IloscMinus, P.CenaDet, P.CenaPoRab, P.CenaMag, D.UzId,\r\n"
			+ "D.KolejnyWDniu, D.Data, D.TypDok,P.Stawka, \r\n"
			+ "D.Opcja3 \r\n"
			+ "from PozDok P inner join Dok D on (P.DokId=D.DokId )\r\n"
			+ "where ( \r\n"
			+ "D.Data<@DataDo\r\n"
			+ "OR\r\n"
			+ "D.DataDod<@DataDo\r\n" 
			+ ") \r\n"
			+ " and ( \r\n"
			+ "D.Data>@DataOd\r\n" 
			+ "OR\r\n"
			+ "D.DataDod>@DataOd\r\n" 
			+ ") \r\n"
			+ "and D.Aktywny <> 0\r\n"
			+ "and P.TypPoz in (1, 4, 7, 2, 3, 6)\r\n"
			+ "and D.TypDok not in (60, 59)\r\n"; 

	/**
	 * Wczytanie stanow z końca okresu
	 */
	public static final String NSQL_WCZYT_STAN_KONC_ZB_ZEST_SP_DLA_SKLEPU_Z_ROZB_NA_KAS_PCM = "BEGIN\r\n"
			+ "DECLARE @DataOd DATETIME\r\n"
			+ "DECLARE @DataDo DATETIME\r\n"
			+ "DECLARE @IdSklepu numeric(9,0)\r\n"
			+ "SET @DataOd=(select MIN(data) from Dok )\r\n"
			+ "SET @DataDo='?2'\r\n"
			+ "SET @DataOd = @DataOd - 1"
			+ "select P.TowId, P.TypPoz, P.IloscPlus, P.IloscMinus, P.CenaDet, P.CenaPoRab, P.CenaMag, D.UzId,\r\n"
			+ "D.KolejnyWDniu, D.Data, D.TypDok,P.Stawka, \r\n"
			+ "D.Opcja3 \r\n"
			+ "from PozDok P inner join Dok D on (P.DokId=D.DokId)\r\n"
			+ "where  ( \r\n"
			+ "D.Data<@DataDo\r\n"
			+ "OR\r\n"
			+ "D.DataDod<@DataDo\r\n"
			+ ") \r\n"
			+ " and ( \r\n"
			+ "D.Data>@DataOd\r\n" 
			+ "OR\r\n"
			+ "D.DataDod>@DataOd\r\n" 
			+ ") \r\n"
			+ "and D.Aktywny <> 0\r\n"
			+ "and P.TypPoz in (1, 4, 7, 2, 3, 6)\r\n"
			+ "and D.TypDok not in (60, 59)\r\n"; 

	/**
	 * Wczytanie koszyka  dla kas z dokumentów
	 */
	public static final String NSQL_KOSZ_DLA_KAS_Z_INNYCH = "BEGIN\r\n"
			+ "DECLARE @DataOd DATETIME\r\n"
			+ "DECLARE @DataDo DATETIME\r\n"
			+ "SET @DataOd='?1'\r\n"
			+ "SET @DataDo='?2'\r\n"
			+ "SET @DataDo=@DataDo+1\r\n"
			+ "SELECT STD.Tekst FROM TekstDok STD inner join Dok SD on (STD.DokId = SD.DokId) WHERE \r\n"
			+ "SD.TypDok = 52 \r\n"
			+ "and SD.Data>=@DataOd and SD.Data<@DataDo\r\n"
			+ "and SD.Aktywny<>0 \r\n"
			+ "and STD.Znaczenie > 39\r\n"
			+ "and STD.Znaczenie < 64\r\n";

	/**
	 * Wczytanie koszyka  dla kas z dokumentów
	 */
	public static final String NSQL_KOSZ_DLA_KAS_Z_INNYCH_ROZB_NA_KAS = "BEGIN\r\n"
			+ "DECLARE @DataOd DATETIME\r\n"
			+ "DECLARE @DataDo DATETIME\r\n"
			+ "SET @DataOd='?1'\r\n"
			+ "SET @DataDo='?2'\r\n"
			+ "SET @DataDo=@DataDo+1\r\n"
			+ "SELECT STD.Tekst, SD.UzId FROM TekstDok STD inner join Dok SD on ( STD.DokId = SD.DokId) WHERE \r\n"
			+ "SD.TypDok = 52  \r\n"
			+ "and SD.Data>=@DataOd and SD.Data<@DataDo\r\n"
			+ "and SD.Aktywny<>0 \r\n"
			+ "and STD.Znaczenie > 39\r\n"
			+ "and STD.Znaczenie < 64\r\n";

	/**
	 * Suffix for NSQL_WCZYT_STAN_KONC_ZB_ZEST_SP_DLA_SKLEPU_PCM. That query returns ungrouped
	 * movement rows, so a reader walking them in sequence sees each product's documents in date
	 * order, then in KolejnyWDniu order, and the trailing END closes its BEGIN. The query sets its
	 * lower bound to the earliest Dok date minus one day, so the strict > test still keeps the
	 * earliest documents. Its upper bound is ?2 with no +1 and a strict <, so a report ending on
	 * day D reads documents dated before D. A row qualifies when either Data or DataDod falls in
	 * that window. Only ?2 is used.
	 */
	public static final String ORDER_BY_TOWID_DATA_KOLEJNY = "order by \r\n"
			+ "P.TowId, D.Data, D.KolejnyWDniu\r\n"
			+"END"
			;

	/**
	 * Suffix for the _Z_ROZB_NA_KAS_ stock query. That query has the same columns and filters as
	 * the one above, and sorting by D.UzId first groups each cashier's rows together before the
	 * product, date and sequence order.
	 */
	public static final String ORDER_BY_UZ_TOWID_DATA_KOLEJNY = "order by D.UzId,\r\n"
			+ "P.TowId, D.Data, D.KolejnyWDniu\r\n"
			+ "END"
			;


	/**
	 * Suffix for NSQL_WCZYT_DANYCH_SP_ZWR_DO_PAR_PCM and its _WYB_ASORT_ variant. Those queries
	 * select P.TypPoz and accept document type 8 on top of the sales types, so this gives one
	 * aggregate row per TypPoz, highest value first. The shared sums convert the rate as
	 * Stawka/10000.0; with Wartosc 100.00 and Stawka 2300, the rate is 0.23, gross is
	 * round(100×1.23,2) = 123.00, and VAT is round(0.23×123.00/1.23,2) = 23.00. A rate of zero or
	 * less contributes no VAT, and Wartosc counts as gross unchanged.
	 */
	public static final String GROUP_BY_TYPPOZ_PCM =   "GROUP BY P.TypPoz\r\n" +
			"  ORDER BY P.TypPoz desc END\r\n";



	/**
	 * Suffix for the ZWR_DO_PAR queries that also select D.UzId. It gives one row per cashier and
	 * TypPoz, ordered by cashier and then by TypPoz descending within each cashier.
	 */
	public static final String GROUP_BY_UZID_TYPPOZ_PCM =   "GROUP BY D.UzId, P.TypPoz\r\n" +
			" ORDER BY D.UzId, P.TypPoz desc END\r\n";

	public static final String GROUP_BY_UZ_ID_PCM = "GROUP BY D.UzId \r\n END";

	/**
	 * Suffix meant for NSQL_KOSZ_DLA_KAS_Z_INNYCH_ROZB_NA_KAS, which uses the SD alias for Dok;
	 * the other basket queries use D. Both basket queries read TekstDok text lines of active
	 * type-52 documents in the ?1 to ?2+1 day window, and the two strict comparisons keep only
	 * Znaczenie values from 40 to 63 inclusive.
	 */
	public static final String GROUP_BY_SD_UZ_PCM = "GROUP BY SD.UzId\r\n" +
			"END";




	public static final String NSQL_DELETE_BY_RAPORT_ID_PCM = "DELETE FROM "
			+ "RapZbZestSpPozPCM" + " WHERE " + TPCM7ZbZestSpPoz.HEADER_ID_NAME
			+ " IN(?1)";

	/**
	 * Header report that owns this position, mapped many-to-one through the raportId column.
	 */
	private TZbZestSp raport;

	/**
	 * Primary key, filled by the database's identity column on insert, so it stays null until the
	 * entity is persisted.
	 */
	private Long raportPozId;

	/**
	 * Cashier for a per-cashier row. It may be null, since the join column is nullable and the
	 * association is optional.
	 */
	private TUzytkownik uzytkownik;

	/**
	 * Stored figures from here to wartMagDetBrutto. This class computes none of them: they arrive
	 * through the interface setters and are persisted through their getters.
	 */
	private BigDecimal spWCenZak;

	private BigDecimal spNetto;

	private BigDecimal spBrutto;

	private BigDecimal marzaNetto;

	private BigDecimal marzaBrutto;

	private BigDecimal marzaNettoProcWStu;

	private BigDecimal marzaNettoProcOdStu;

	private BigDecimal marzaBruttoProcWStu;

	private BigDecimal marzaBruttoProcOdStu;

	private BigDecimal ilKosz;

	private BigDecimal ilPoz;

	private BigDecimal srLiczbaTowNaKosz;

	private BigDecimal srKoszBrutto;

	private BigDecimal marzaNaKoszNetto;

	private BigDecimal marzaNaKoszBrutto;

	private BigDecimal wartMagNetto;

	private BigDecimal wartMagDetNetto;

	private BigDecimal wartMagDetBrutto;

	/**
	 * Position type used while aggregating. It is transient, so it is never stored.
	 */
	private TypPoz typPoz;

	/**
	 * Explicit cashier id, used before the uzytkownik association when set; see getKasjerId.
	 */
	private Long kasjerId;

	/**
	 * Transient working values named like the Ilosc, WartSpVat and WartZakVat columns that the
	 * sales queries return. They are not stored.
	 */
	private BigDecimal ilosc;

	private BigDecimal wartSpVat;

	private BigDecimal wartZakVat;



	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getRaportPozId() {
		return raportPozId;
	}

	public void setRaportPozId(Long raportPoz2Id) {
		this.raportPozId = raportPoz2Id;
	}

	/**
	 * The join column name comes from HEADER_ID_NAME, the column that the delete statement filters
	 * on.
	 */
	@ADescription
	@ManyToOne
	@JoinColumn(name = TPCM7ZbZestSpPoz.HEADER_ID_NAME)
	public TZbZestSp getRaport() {
		return raport;
	}

	public void setRaport(TZbZestSp raport) {
		this.raport = raport;
	}

	@ManyToOne(optional = true)
	@ASimpleLookup
	@ALabels(labels = { @ALabel(propId = "nazwisko", formFieldLabel = "Kasjer", viewColumnLabel = "Kasjer", viewColumnTooltip = "Nazwisko kasjera") })
	@JoinColumns(value = { @JoinColumn(name = "UzId", referencedColumnName = "UzId", nullable = true) })
	public TUzytkownik getUzytkownik() {
		return uzytkownik;
	}

	public void setUzytkownik(TUzytkownik kasjer) {
		this.uzytkownik = kasjer;
	}

	/**
	 * The only label here given an explicit propId, using P_SP_W_CEN_ZAK.
	 */
	@Override
	@ALabel(propId = TPCM7ZbZestSpPoz.P_SP_W_CEN_ZAK, formFieldLabel = "Sp. w Cen. Zak. Netto", viewColumnLabel = "Sp. w Cen. Zak. Netto", viewColumnTooltip = "Sprzeda\u017c w cenach zakupu netto")
	public BigDecimal getSpWCenZak() {
		return spWCenZak;
	}

	@Override
	public void setSpWCenZak(BigDecimal spWCenZak) {
		this.spWCenZak = spWCenZak;
	}

	@Override
	@ALabel(formFieldLabel = "\u015ar liczba tow./kosz.", viewColumnLabel = "\u015ar liczba tow./kosz.", viewColumnTooltip = "\u015arednia liczba towar\u00f3w na koszyk")
	public BigDecimal getSrLiczbaTowNaKosz() {
		return srLiczbaTowNaKosz;
	}

	@Override
	public void setSrLiczbaTowNaKosz(BigDecimal srLiczbaTowNaKosz) {
		this.srLiczbaTowNaKosz = srLiczbaTowNaKosz;
	}

	@Override
	@ALabel(formFieldLabel = "Sp.Netto", viewColumnLabel = "Sp. Netto", viewColumnTooltip = "Sprzeda\u017c netto")
	public BigDecimal getSpNetto() {
		return spNetto;
	}

	@Override
	public void setSpNetto(BigDecimal spNetto) {
		this.spNetto = spNetto;
	}

	@Override
	@ALabel(formFieldLabel = "Sp.Brutto", viewColumnLabel = "Sp. Brt.", viewColumnTooltip = "Sprzeda\u017c brutto")
	public BigDecimal getSpBrutto() {
		return spBrutto;
	}

	@Override
	public void setSpBrutto(BigDecimal spBrutto) {
		this.spBrutto = spBrutto;
	}

	@Override
	@ALabel(formFieldLabel = "Il.Kosz", viewColumnLabel = "Il. Kosz.", viewColumnTooltip = "Ilo\u015b\u0107 koszyk\u00f3w")
	public BigDecimal getIlKosz() {
		return ilKosz;
	}

	@Override
	public void setIlKosz(BigDecimal ilKosz) {
		this.ilKosz = ilKosz;
	}

	@Override
	@ALabel(formFieldLabel = "\u015ar.Kosz.Brutto", viewColumnLabel = "\u015ar. Kosz. Brt", viewColumnTooltip = "\u015aredni koszyk brutto")
	public BigDecimal getSrKoszBrutto() {
		return srKoszBrutto;
	}

	@Override
	public void setSrKoszBrutto(BigDecimal srKoszBrutto) {
		this.srKoszBrutto = srKoszBrutto;
	}

	@Override
	@ALabel(formFieldLabel = "Mar\u017ca.Netto", viewColumnLabel = "Mar\u017ca Netto", viewColumnTooltip = "Mar\u017ca netto")
	public BigDecimal getMarzaNetto() {
		return marzaNetto;
	}

	@Override
	public void setMarzaNetto(BigDecimal marzaNetto) {
		this.marzaNetto = marzaNetto;
	}

	@Override
	@ALabel(formFieldLabel = "Mar\u017ca.Brutto", viewColumnLabel = "Mar\u017ca Brt.", viewColumnTooltip = "Mar\u017ca brutto")
	public BigDecimal getMarzaBrutto() {
		return marzaBrutto;
	}

	@Override
	public void setMarzaBrutto(BigDecimal marzaBrutto) {
		this.marzaBrutto = marzaBrutto;
	}

	@Override
	@ALabel(formFieldLabel = "Mar\u017ca.Netto.WStu", viewColumnLabel = "Mar\u017ca. Netto. w Stu", viewColumnTooltip = "Mar\u017ca netto jako procent w stu")
	public BigDecimal getMarzaNettoProcWStu() {
		return marzaNettoProcWStu;
	}

	@Override
	public void setMarzaNettoProcWStu(BigDecimal marzaNettoProcWStu) {
		this.marzaNettoProcWStu = marzaNettoProcWStu;
	}

	@Override
	@ALabel(formFieldLabel = "Mar\u017ca.Netto.OdStu", viewColumnLabel = "Narz. netto", viewColumnTooltip = "Mar\u017ca netto jako procent od stu")
	public BigDecimal getMarzaNettoProcOdStu() {
		return marzaNettoProcOdStu;
	}

	@Override
	public void setMarzaNettoProcOdStu(BigDecimal marzaNettoProcOdStu) {
		this.marzaNettoProcOdStu = marzaNettoProcOdStu;
	}

	@Override
	@ALabel(formFieldLabel = "Mar\u017ca.Brutto.WStu", viewColumnLabel = "Mar\u017ca brt. w stu", viewColumnTooltip = "Mar\u017ca brutto jako procent w stu")
	public BigDecimal getMarzaBruttoProcWStu() {
		return marzaBruttoProcWStu;
	}

	@Override
	public void setMarzaBruttoProcWStu(BigDecimal marzaBruttoProcWStu) {
		this.marzaBruttoProcWStu = marzaBruttoProcWStu;
	}

	@Override
	@ALabel(formFieldLabel = "Mar\u017ca.Brutto.OdStu", viewColumnLabel = "Narz. brt.", viewColumnTooltip = "Mar\u017ca brutto jako procent od stu")
	public BigDecimal getMarzaBruttoProcOdStu() {
		return marzaBruttoProcOdStu;
	}

	@Override
	public void setMarzaBruttoProcOdStu(BigDecimal marzaBruttoProcOdStu) {
		this.marzaBruttoProcOdStu = marzaBruttoProcOdStu;
	}

	@Override
	@ALabel(formFieldLabel = "Mar\u017ca.Kosz.Netto", viewColumnLabel = "Mar\u017ca. Kosz. Netto", viewColumnTooltip = "Mar\u017ca na koszyku netto")
	public BigDecimal getMarzaNaKoszNetto() {
		return marzaNaKoszNetto;
	}

	@Override
	public void setMarzaNaKoszNetto(BigDecimal marzaNaKoszNetto) {
		this.marzaNaKoszNetto = marzaNaKoszNetto;
	}

	@Override
	@ALabel(formFieldLabel = "Mar\u017ca.Kosz.Brutto", viewColumnLabel = "Mar\u017ca. Kosz. Brt.", viewColumnTooltip = "Mar\u017ca na koszyku brutto")
	public BigDecimal getMarzaNaKoszBrutto() {
		return marzaNaKoszBrutto;
	}

	@Override
	public void setMarzaNaKoszBrutto(BigDecimal marzaNaKoszBrutto) {
		this.marzaNaKoszBrutto = marzaNaKoszBrutto;
	}

	@Override
	@ALabel(formFieldLabel = "Wart.Mag.Netto", viewColumnLabel = "Wart. Mag. Netto", viewColumnTooltip = "Warto\u015b\u0107 magazynowa netto")
	public BigDecimal getWartMagNetto() {
		return wartMagNetto;
	}

	@Override
	public void setWartMagNetto(BigDecimal wartMagNetto) {
		this.wartMagNetto = wartMagNetto;
	}

	@Override
	@ALabel(formFieldLabel = "Wart.Mag.Det.Netto", viewColumnLabel = "Wart. Mag. Det. Netto", viewColumnTooltip = "Warto\u015b\u0107 magazynowa detaliczna netto")
	public BigDecimal getWartMagDetNetto() {
		return wartMagDetNetto;
	}

	@Override
	public void setWartMagDetNetto(BigDecimal wartMagDetNetto) {
		this.wartMagDetNetto = wartMagDetNetto;
	}

	@Override
	@ALabel(formFieldLabel = "Wart.Mag.Det.Brutto", viewColumnLabel = "Wart. Mag. Det. Brt", viewColumnTooltip = "Warto\u015b\u0107 magazynowa detaliczna brutto")
	public BigDecimal getWartMagDetBrutto() {
		return wartMagDetBrutto;
	}

	@Override
	public void setWartMagDetBrutto(BigDecimal wartMagDetBrutto) {
		this.wartMagDetBrutto = wartMagDetBrutto;
	}

	/**
	 * Transient, so the position type exists only on the in-memory object.
	 */
	@Transient
	public TypPoz getTypPoz() {
		return typPoz;
	}

	public void setTypPoz(TypPoz typPoz) {
		this.typPoz = typPoz;
	};

	/**
	 * Resolves the cashier id in order. An explicitly set kasjerId wins; otherwise the id comes
	 * from the uzytkownik association; with neither, the result is null. For example, with
	 * kasjerId null and uzytkownik having UzId 5, it returns 5. After setKasjerId(7), it returns 7
	 * whatever the association holds.
	 */
	@Override
	@Transient
	public Long getKasjerId() {
		return kasjerId != null ? kasjerId
				: getUzytkownik() != null ? getUzytkownik().getUzId() : null;
	}

	@Override
	public void setKasjerId(Long kasjerId) {
		this.kasjerId = kasjerId;
	};

	@Override
	@Transient
	public BigDecimal getIlosc() {
		return ilosc;
	};

	@Override
	public void setIlosc(BigDecimal ilosc) {
		this.ilosc = ilosc;
	};

	@Override
	@Transient
	public BigDecimal getWartSpVat() {
		return wartSpVat;
	};

	@Override
	public void setWartSpVat(BigDecimal wartSpVat) {
		this.wartSpVat = wartSpVat;
	};

	@Override
	@Transient
	public BigDecimal getWartZakVat() {
		return wartZakVat;
	};

	@Override
	public void setWartZakVat(BigDecimal wartZakVat) {
		this.wartZakVat = wartZakVat;
	};

	/**
	 * Always returns 0 and is not mapped to a column.
	 */
	@Transient
	public Short getIcon() {
		return 0;
	};

	/**
	 * Gives code that works on report positions generally the foreign-key column, the same name
	 * used by the join column and the delete statement.
	 */
	@Override
	@Transient
	public String getHeaderIdName() {
		return TPCM7ZbZestSpPoz.HEADER_ID_NAME;
	};

	@Override
	@Transient
	public String getDbTableName() {
		return this.getClass().getAnnotation(Table.class).name();
	};

	@Override
	@ALabel(formFieldLabel = "iloscpoz", viewColumnLabel = "iloscpoz", viewColumnTooltip = "iloscpoz")
	public BigDecimal getIlPoz() {
		return ilPoz;
	}

	@Override
	public void setIlPoz(BigDecimal ilPoz) {
		this.ilPoz = ilPoz;
	}
}
