/*
 * Builds the SQL a container runs and names the tables and measure columns that this SQL and its
 * callers share. A generator is primed by setNewParams before any query is requested. The MariaDB
 * container then uses it in a fixed order on one connection: it drops the temp tables, creates the
 * parameter and filter temp tables, and runs the load, zero-row and additional queries for period
 * 1. When two periods are requested it runs the same queries for period 2, and it ends with the
 * sort-table refresh.
 */
package eu.galnolix.pcraporty.hurtownia.data;

import java.sql.Connection;
import java.sql.SQLException;

public interface IHDSQLQueryGenerator {
	
	/**
	 * Supplier source of the sales and purchase zero-rows query: the contractors once more, under an
	 * alias of their own, so that contractor and supplier pair freely, with the id under the supplier's name.
	 */
	String DOSTAWCA_ZEROS_TABLE = "(select KontrId as DostId from DWKontrahent)";
	
	/**
	 * Column names of the stock measures.
	 */
	interface DHStanMainTableField {
		public final static String STAN_ILOSC = "stanIlosc";
		public final static String STAN_ZAKUP_NETTO = "stanZakupNetto";
		public final static String STAN_ZAKUP_BRUTTO = "stanZakupBrutto";
		public final static String STAN_SPRZEDAZ_NETTO = "stanSprzedNetto";
		public final static String STAN_SPRZEDAZ_BRUTTO = "stanSprzedBrutto";
		public final static String STAN_SPRZEDAZ_PO_RAB_NETTO = "stanSprzedPoRabNetto";
		public final static String STAN_SPRZEDAZ_PO_RAB_BRUTTO = "stanSprzedPoRabBrutto";

	}
	
	/**
	 * Column names of the sales and purchase measures.
	 */
	interface DHSprzedZakMainTableField {
		public final static String ZAKUP_NETTO = "zakupNetto";
		public final static String ZAKUP_BRUTTO = "zakupBrutto";
		public final static String ZAKUP_ILOSC = "zakupIlosc";
		public final static String ZAKUP_W_CEN_SPRZED_NETTO = "zakupWCenSprzedNetto";
		public final static String ZAKUP_W_CEN_SPRZED_BRUTTO = "zakupWCenSprzedBrutto";
		public final static String SPRZEDAZ_W_CEN_ZAK_NETTO = "sprzedWCenZakNetto";
		public final static String SPRZEDAZ_W_CEN_ZAK_BRUTTO = "sprzedWCenZakBrutto";
		public final static String SPRZEDAZ_NETTO = "sprzedNetto";
		public final static String SPRZEDAZ_BRUTTO = "sprzedBrutto";
		public final static String SPRZEDAZ_ILOSC = "sprzedIlosc";
		public final static String RABAT_NETTO = "rabatNetto";
		public final static String RABAT_BRUTTO = "rabatBrutto";
		public final static String SPRZEDAZ_W_CEN_ZAK_NETTO_PAR = "sprzedWCenZakNettoPar";
		public final static String KOSZYK_ILOSC = "iloscKoszykow";
		public final static String KOSZYK_NETTO = "KoszykNetto";
		public final static String KOSZYK_BRUTTO = "KoszykBrutto";
	}
	
	public final static int MAX_ITEMS_IN_CLAUSE = 256;
	public final static String MAIN_ALIAS = "main";
	public final static String MAIN_TMP_TABLE = "tempIds";
	public final static String MAIN_TMP_TABLE1 = "tempIds1";
	public final static String MAIN_TMP_TABLE2 = "tempIds2";
	public final static String MAIN_TMP_TABLE3 = "tempIds3";
	public final static String MAIN_TMP_TABLE_SORT = "tempSort";
	public final static String TOW_ID_TMP_TABLE = "tempTowId";
	
	public final static String AS_ID_TMP_TABLE = "tempAsId";
	public final static String PROD_ID_TMP_TABLE = "tempProdId";
	public final static String KONTR_ID_TMP_TABLE = "tempKontrId";
	public final static String DOST_ID_TMP_TABLE = "tempDostId";
	public final static String SKLEP_ID_TMP_TABLE = "tempSklepId";
	
	public final static String DW_ASORT_STRUCTURE_TABLE = "DWAsortStructure";
	public final static String DW_DATA_TABLE = "DWData";
	public final static String DW_TYPDOK_TABLE = "DWTypDok";
	public final static String TOWAR_TABLE = "Towar";
	public final static String KONTRAHENT_TABLE = "DWKontrahent";
	/**
	 * The same table as KONTRAHENT_TABLE; suppliers are stored with contractors.
	 */
	public final static String DOSTAWCA_TABLE = "DWKontrahent";
	public final static String SKLEP_TABLE = "Sklep";
	public final static String MAGAZYN_TABLE = "DWMagazynView";

	public final static String ASORT_TABLE = "Asort";
	public final static String JM_TABLE = "Jm";
	public final static String KATEGORIA_TABLE = "Kategoria";
	public final static String KTH_WARTOSC_TABLE = "KthWartosc";
	public final static String DW_SPRZEDAZ_ZAKUP_TABLE = "DWSprzedazZakup";
	public final static String DW_SPRZEDAZ_ZAKUP_VIEW = "DWSprzedazZakupView";
	
	public void setNewParams(IHDInputParams param,Long uzId,String grupowanie,
			int ileDniRotacjaPerametr);
	
	/**
	 * Returns several statements joined by ";". The MariaDB container splits the text on ";" and
	 * runs each part on its own.
	 */
	public String getDropTempTables();
	
	public void createTempTablesForFiltersIfNeeded(Connection connection) throws SQLException;
	
	 /**
	  * The argument is the period number. The container passes 1, and also 2 when two periods are
	  * requested.
	  */
	 public String getLoadDataQuery(int z);
	 public String getLoadZerosDataQuery(int z);
	 /**
	  * May return null; the container then skips this step for that period.
	  */
	 public String getAdditionalQuery(int z);
	 /**
	  * Also ";"-separated. It runs last in a load, and again after each change of sorter or
	  * filter.
	  */
	 public String getRefreshTableSortQuery();
	 public String getLoadItemsSQL(Object groupByValue, int i);

	 public String getLoadSummarySQL();
	
	 public void createTempTableForParams(Connection connection) throws SQLException ;
}
