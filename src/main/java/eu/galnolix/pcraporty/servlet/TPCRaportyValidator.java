package eu.galnolix.pcraporty.servlet;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.servlet.TAbstractValidator;

import java.sql.Connection;

/**
 * Walidator aplikacji. Pozwala sprawdzic, czy baza danych nadaje sie do uzycia z aplikacja.
 *
 * Bieżaca wersja walidatora weryfikuje wylacznie to, czy w tabeli parametrów (Konfig) jest ustawiony parametr centrali sieci.
 */
public class TPCRaportyValidator extends TAbstractValidator {
	
	/**
     * Nazwa parametru systemowego ze stanem aplikacji
	 */
	public static final String APP_PARAM_NAME = "PCRaportyWWW";
    /**
     * Nazwa parametru systemowego z data demo
     */
	public static final String APP_DATE_DEMO_PARAM_NAME = "PCRaportyWWW_DataDemo";
    /**
     * Nazwa parametru z adresem URL aplikacji
     */
	public static final String URL_PARAM = "URLPCRaportow";
    /**
     * Grupa parametru z adresem URL aplikacji
     */
    public static final String URL_PARAM_GROUP = "Inne";
	public static final String APP_NAME = "PCRaporty";

	@Override
	public String getAppParamName() {
		return APP_PARAM_NAME;
	}

	@Override
    public String getAppDateDemoParamName() {
    	return APP_DATE_DEMO_PARAM_NAME;
    }
	
	@Override
	public String getAppName() {
		return APP_NAME;
	}

	@Override
	public String getURLParamName() {
		return URL_PARAM;
	}
	
	@Override
    public String getURLParamGroup() {
	    return URL_PARAM_GROUP;
    }	
		
	/**
	 * True unless the query returns 1. It returns 1 only when there is no CentralaSieci row with
	 * value '1' and no CentralaSieci_DataDemo row whose value differs from the given literal.
	 */
	@Override
    protected boolean isCentralaValidationRequired(Connection jdbcConnection, String dbName) {
        try {
            return Integer.parseInt(getParValue(jdbcConnection,
                ("SELECT (CASE WHEN NOT EXISTS "
                + "(SELECT 1 FROM Konfig k WHERE k.parGrupa='_ModulyDod' AND k.parNazwa='CentralaSieci' AND k.parWartosc='1') AND "
                + " NOT EXISTS (SELECT 1 FROM Konfig k WHERE k.parGrupa='_ModulyDod'  AND k.parNazwa='CentralaSieci_DataDemo' AND k.parWartosc<>'18991230000000000')"
                + " THEN 1 ELSE 0 END) as ParWartosc").replace("Konfig", dbName+".dbo.Konfig"))+ "") != 1;
        } catch (Exception e) {
			// baza bez schematu dbo
			return Integer.parseInt(getParValue(jdbcConnection,
				("SELECT (CASE WHEN NOT EXISTS "
				 + "(SELECT 1 FROM Konfig k WHERE k.parGrupa='_ModulyDod' AND k.parNazwa='CentralaSieci' AND k.parWartosc='1') AND "
				 + " NOT EXISTS (SELECT 1 FROM Konfig k WHERE k.parGrupa='_ModulyDod'  AND k.parNazwa='CentralaSieci_DataDemo' AND k.parWartosc<>'18991230000000000')"
				 + " THEN 1 ELSE 0 END) as ParWartosc").replace("Konfig", dbName+".Konfig"))+ "") != 1;
		}
    }
	
	/**
	 * Same check against the database's default schema, without qualifying the table name.
	 */
	@Override
	protected boolean isCentralaValidationRequired(TJPADatabase db) {
	    return Integer.parseInt(db.getNativeQuerySingleResult(
	                "SELECT (CASE WHEN NOT EXISTS "
	                + "(SELECT 1 FROM Konfig k WHERE k.parGrupa='_ModulyDod' AND k.parNazwa='CentralaSieci' AND k.parWartosc='1') AND "
	                + " NOT EXISTS (SELECT 1 FROM Konfig k WHERE k.parGrupa='_ModulyDod'  AND k.parNazwa='CentralaSieci_DataDemo' AND k.parWartosc<>'18991230000000000')"
	                + " THEN 1 ELSE 0 END) as ParWartosc", new Object[0])+ "") != 1;
    }
}
