package eu.galnolix.servlet;

import eu.galnolix.authentication.IParametersCheck;
import eu.galnolix.authentication.TAppVersionEnum;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcmdb.model.TKonfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Walidator aplikacji: sprawdza, czy baza danych pozwala na uzycie aplikacji.
 * <p>
 * Gdy baza wymaga walidacji (isCentralaValidationRequired), o uzyciu decyduja wylacznie wpisy
 * aplikacji w tabeli Konfig (grupa _ModulyDod): wpis getAppParamName() o wartosci '1' daje pelna
 * wersje, a wpis getAppDateDemoParamName() z data (yyyyMMdd...) nie wczesniejsza niz dzisiejsza
 * daje wersje demo. Brak wpisow, inna wartosc, data pusta/zerowa lub miniona: odmowa.
 */
public abstract class TAbstractValidator implements IParametersCheck {

    /** Grupa parametrow modulow dodatkowych w tabeli Konfig */
    public static final String KONFIG_GROUP = "_ModulyDod";
    /** Wartosc wpisu aplikacji oznaczajaca pelna wersje */
    public static final String APP_PARAM_ON = "1";
    /** Format poczatku wartosci daty demo */
    private static final String DEMO_DATE_FORMAT = "yyyyMMdd";

    public abstract String getAppParamName();

    public abstract String getAppDateDemoParamName();

    public abstract String getAppName();

    public abstract String getURLParamName();

    public abstract String getURLParamGroup();

    /**
     * True, gdy baza (o nazwie dbName, przez polaczenie JDBC) wymaga sprawdzenia wpisow aplikacji.
     */
    protected abstract boolean isCentralaValidationRequired(Connection jdbcConnection, String dbName);

    /**
     * True, gdy baza wymaga sprawdzenia wpisow aplikacji.
     */
    protected abstract boolean isCentralaValidationRequired(TJPADatabase db);

    @Override
    public TAppVersionEnum checkParameters(TJPADatabase db) throws Exception {
        if (!isCentralaValidationRequired(db)) {
            return TAppVersionEnum.FULL_VERSION;
        }
        return decide(readKonfig(db, getAppParamName()), readKonfig(db, getAppDateDemoParamName()), new Date());
    }

    @Override
    public TAppVersionEnum checkParameters(Connection jdbcConnection, String dbName) throws Exception {
        if (!isCentralaValidationRequired(jdbcConnection, dbName)) {
            return TAppVersionEnum.FULL_VERSION;
        }
        return decide(readKonfig(jdbcConnection, dbName, getAppParamName()),
                readKonfig(jdbcConnection, dbName, getAppDateDemoParamName()), new Date());
    }

    /**
     * Pelna wersja, wersja demo albo wyjatek (brak lub niewazne wpisy aplikacji).
     */
    protected TAppVersionEnum decide(String appValue, String demoValue, Date today) throws Exception {
        if (appValue != null && APP_PARAM_ON.equals(appValue.trim())) {
            return TAppVersionEnum.FULL_VERSION;
        }
        Date demoDate = parseDemoDate(demoValue);
        if (demoDate != null && !dayOf(today).after(demoDate)) {
            return TAppVersionEnum.DEMO_VERSION;
        }
        if (demoDate != null) {
            throw new Exception("Okres demonstracyjny aplikacji " + getAppName() + " zakończył się.");
        }
        throw new Exception("Brak licencji aplikacji " + getAppName() + " dla tej bazy danych.");
    }

    /**
     * Data demo z wartosci parametru; null dla braku, daty zerowej (1899-12-30) lub blednej wartosci.
     */
    protected Date parseDemoDate(String value) {
        if (value == null || value.trim().length() < DEMO_DATE_FORMAT.length()) {
            return null;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat(DEMO_DATE_FORMAT);
            f.setLenient(false);
            Date d = f.parse(value.trim().substring(0, DEMO_DATE_FORMAT.length()));
            return d.before(f.parse("19000101")) ? null : d;
        } catch (ParseException e) {
            return null;
        }
    }

    private static Date dayOf(Date d) {
        SimpleDateFormat f = new SimpleDateFormat(DEMO_DATE_FORMAT);
        try {
            return f.parse(f.format(d));
        } catch (ParseException e) {
            return d;
        }
    }

    protected String readKonfig(TJPADatabase db, String parNazwa) {
        TKonfig k = (TKonfig) db.getNamedQuerySingleResult("TKonfig.ByGroupAndName", new Object[] { KONFIG_GROUP, parNazwa });
        return k == null ? null : k.getParWartosc();
    }

    protected String readKonfig(Connection jdbcConnection, String dbName, String parNazwa) {
        String sql = "SELECT k.ParWartosc FROM Konfig k WHERE k.ParGrupa = ? AND k.ParNazwa = ?";
        try {
            Object v = getParValue(jdbcConnection, sql.replace("Konfig", dbName + ".dbo.Konfig"), KONFIG_GROUP, parNazwa);
            return v == null ? null : v.toString();
        } catch (Exception e) {
            // baza bez schematu dbo
            Object v = getParValue(jdbcConnection, sql.replace("Konfig", dbName + ".Konfig"), KONFIG_GROUP, parNazwa);
            return v == null ? null : v.toString();
        }
    }

    /**
     * Pierwsza kolumna pierwszego wiersza zapytania (null, gdy brak wierszy).
     */
    protected Object getParValue(Connection jdbcConnection, String sql, Object... params) {
        try (PreparedStatement st = jdbcConnection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                st.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = st.executeQuery()) {
                return rs.next() ? rs.getObject(1) : null;
            }
        } catch (java.sql.SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
