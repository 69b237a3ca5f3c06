/*
 * Gathers static helpers used across the application: null and emptiness tests, collection and
 * comma-list building for SQL text, BigDecimal handling, text trimming and wrapping, Java
 * serialization, and running code under the Vaadin session lock. Most helpers are independent, but
 * several null-safe ones reuse nullOrEmpty and areEqual. handleBigIN splits long id lists into
 * chunks of BIG_IN_SIZE for a caller-supplied processor. TCache is a size-bounded LinkedHashMap
 * that evicts the least recently accessed entry.
 */
package eu.galnolix.pcutils;

import com.vaadin.server.VaadinSession;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.ui.IUIActionRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Operacje pomocnicze na obiektach, kolekcjach, liczbach i tekstach.
 */
public class TObjectUtil {

    /** Najwieksza liczba elementow listy IN w jednym zapytaniu. */
    public static final int BIG_IN_SIZE = 1000;

    private static final Pattern EMAIL = Pattern.compile("^[\\w!#$%&'*+/=?^`{|}~.-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");
    private static final Pattern HTML_TAG = Pattern.compile("<[^>]*>");
    // znaki nazwy parametru wolnego SQL (po dwukropku)
    private static final String SQL_PARAM_CHARS = "0123456789:ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    // ---------- null / pustosc ----------

    /** null, pusty tekst, pusta kolekcja, mapa lub tablica (komponent Vaadin, choc Iterable, nigdy nie jest pusty). */
    public static boolean nullOrEmpty(Object o) {
        // The checks run in order, and any type not listed counts as non-empty; a text of only
        // spaces has length above zero, so it is not empty.
        if (o == null) {
            return true;
        }
        if (o instanceof CharSequence) {
            return ((CharSequence) o).length() == 0;
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        if (o instanceof Map) {
            return ((Map<?, ?>) o).isEmpty();
        }
        if (o.getClass().isArray()) {
            return Array.getLength(o) == 0;
        }
        return false;
    }

    public static boolean isNull(Object o) {
        return o == null;
    }

    /** Jak SQL ISNULL: o albo wartosc zastepcza, gdy o jest null. */
    public static Object isNull(Object o, Object replacement) {
        return o != null ? o : replacement;
    }

    public static boolean areEqual(Object a, Object b) {
        // Null-safe equality: two nulls are equal, and a null never equals a non-null value.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean objectIn(Object o, Object... values) {
        // A null o matches a null entry in values, because the comparison goes through areEqual.
        for (Object v : values) {
            if (areEqual(o, v)) {
                return true;
            }
        }
        return false;
    }

    // ---------- kolekcje ----------

    public static boolean oneElement(Collection<?> c) {
        return c != null && c.size() == 1;
    }

    public static <T> T getFirst(Collection<T> c) {
        // Returns the first element in the collection's own iteration order, or null for a null or
        // empty collection.
        return nullOrEmpty(c) ? null : c.iterator().next();
    }

    public static <K, V> List<V> convertToList(Map<K, V> map) {
        // Returns a new list holding a snapshot of the map's values in the map's iteration order.
        return new ArrayList<V>(map.values());
    }

    /** Mapa z wpisami w odwrotnej kolejnosci. */
    public static <K, V> Map<K, V> invertMap(Map<K, V> map) {
        List<Map.Entry<K, V>> entries = new ArrayList<Map.Entry<K, V>>(map.entrySet());
        Map<K, V> result = new LinkedHashMap<K, V>();
        // Walks the entries from the end backwards, so {a=1, b=2, c=3} becomes {c=3, b=2, a=1} in
        // the insertion-ordered result.
        for (ListIterator<Map.Entry<K, V>> it = entries.listIterator(entries.size()); it.hasPrevious();) {
            Map.Entry<K, V> e = it.previous();
            result.put(e.getKey(), e.getValue());
        }
        return result;
    }

    /** Czy identyfikatory mozna wstawic do zapytania jako liste (sa jakies). */
    public static boolean isAbleToGetIds(Collection<?> ids) {
        return !nullOrEmpty(ids);
    }

    /** Elementy oddzielone przecinkami (bez spacji), null pomijane; "" dla braku elementow. */
    public static String getElementsSeparatedByComa(Collection<?> elements) {
        return getElementsSeparatedByComa(elements, false);
    }

    /** Jak wyzej; withNulls = true wstawia null jako NULL (np. lista wartosci do INSERT). */
    public static String getElementsSeparatedByComa(Collection<?> elements, boolean withNulls) {
        StringBuilder sb = new StringBuilder();
        if (elements != null) {
            for (Object e : elements) {
                if (e == null && !withNulls) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(',');
                }
                // Using toPlainString keeps BigDecimal values out of exponent notation, so 1E+3 is
                // written as 1000; with nulls skipped, [1, null, 2] gives "1,2".
                sb.append(e == null ? "NULL" : e instanceof BigDecimal ? ((BigDecimal) e).toPlainString() : e.toString());
            }
        }
        return sb.toString();
    }

    /** Kody (getValue) wartosci enum oddzielone przecinkami, np. "2,4". */
    public static String getEnumValuesSeparatedByComa(TEntity.IEnumType[] values) {
        StringBuilder sb = new StringBuilder();
        for (TEntity.IEnumType v : values) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(v.getValue());
        }
        return sb.toString();
    }

    /** Dzieli duza liste IN na czesci po BIG_IN_SIZE elementow i przekazuje kazda do processor. */
    public static void handleBigIN(Collection<?> ids, IBigINProcessor processor) {
        // Example: 2500 ids produce three handle calls of 1000, 1000 and 500 ids; an empty
        // collection produces none.
        List<Object> part = new ArrayList<Object>(BIG_IN_SIZE);
        for (Object id : ids) {
            part.add(id);
            if (part.size() == BIG_IN_SIZE) {
                processor.handle(part);
                // A fresh list is created instead of clearing the old one, so a processor that
                // keeps the passed list does not see it change.
                part = new ArrayList<Object>(BIG_IN_SIZE);
            }
        }
        if (!part.isEmpty()) {
            processor.handle(part);
        }
    }

    public interface IBigINProcessor {
        void handle(Collection<?> ids);
    }

    // ---------- liczby ----------

    public static boolean isNullOrZero(BigDecimal v) {
        return v == null || v.signum() == 0;
    }

    public static boolean isNotZero(BigDecimal v) {
        return v != null && v.signum() != 0;
    }

    public static BigDecimal zeroIfNull(BigDecimal v) {
        return v == null ? BigDecimal.ZERO : v;
    }

    public static BigDecimal oneIfNullOrZero(BigDecimal v) {
        return isNullOrZero(v) ? BigDecimal.ONE : v;
    }

    /** Zaokraglenie do 2 miejsc (HALF_UP); null zostaje null. */
    public static BigDecimal round(BigDecimal v) {
        // HALF_UP rounding means 2.345 becomes 2.35 and 2.344 becomes 2.34.
        return v == null ? null : v.setScale(2, RoundingMode.HALF_UP);
    }

    /** Najwieksza z wartosci innych niz null; null, gdy wszystkie sa null. */
    public static BigDecimal max(BigDecimal... values) {
        BigDecimal result = null;
        for (BigDecimal v : values) {
            // Uses compareTo, so 2.0 and 2.00 tie, and the first of them is kept.
            if (v != null && (result == null || v.compareTo(result) > 0)) {
                result = v;
            }
        }
        return result;
    }

    /** Liczba z tekstu; null dla pustego tekstu. */
    public static BigDecimal fromObject(String value) {
        // A text of only spaces gives null; any other non-numeric text makes the BigDecimal
        // constructor throw NumberFormatException.
        return nullOrEmpty(value) || value.trim().isEmpty() ? null : new BigDecimal(value.trim());
    }

    public static boolean validInt(Object value) {
        if (value == null) {
            return false;
        }
        try {
            // Trims the text first, so "12 " is valid, while "1.5" and values beyond the int range
            // are rejected.
            Integer.parseInt(value.toString().trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean validBigDecimal(Object value) {
        if (value == null) {
            return false;
        }
        try {
            new BigDecimal(value.toString().trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Ustawia na zero wszystkie pola liczbowe obiektu (BigDecimal, Long, Integer, ...). */
    public static void zeroAllNumericFields(Object o) {
        // Walks up the class hierarchy so that inherited fields are also set, stopping before
        // Object.
        for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                // Static and final fields are skipped, so constants and fields set only in
                // constructors stay as they are.
                if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
                    continue;
                }
                // zeroOf matches only the boxed wrapper classes, so primitive fields such as int
                // are left untouched.
                Object zero = zeroOf(f.getType());
                if (zero != null) {
                    try {
                        // Needed so that private fields can be written.
                        f.setAccessible(true);
                        f.set(o, zero);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

    private static Object zeroOf(Class<?> type) {
        if (type == BigDecimal.class) return BigDecimal.ZERO;
        if (type == BigInteger.class) return BigInteger.ZERO;
        if (type == Long.class) return 0L;
        if (type == Integer.class) return 0;
        if (type == Short.class) return (short) 0;
        if (type == Byte.class) return (byte) 0;
        if (type == Double.class) return 0d;
        if (type == Float.class) return 0f;
        return null;
    }

    // ---------- teksty ----------

    public static boolean validateEmail(String email) {
        // Trims before matching, so surrounding spaces do not make an address invalid.
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /** Tekst bez znacznikow HTML. */
    public static Object getValueWithoutHtml(Object value) {
        // Removes every <...> tag but keeps the text between them, so "<b>x</b>" becomes "x"; the
        // result is a String.
        return value == null ? null : HTML_TAG.matcher(value.toString()).replaceAll("");
    }

    /** Tekst do wklejenia w literal SQL: apostrofy podwojone. */
    public static String makeTextSafe(String text) {
        // Example: O'Neil becomes O''Neil, which is how a quote is written inside an SQL string
        // literal.
        return text == null ? null : text.replace("'", "''");
    }

    /** Skraca tekst dluzszy niz max znakow, dopisujac "...". */
    public static String subStringIfNecessary(byte max, String text) {
        if (text == null || text.length() <= max) {
            return text;
        }
        // The result is max plus three characters long: max 5 turns "abcdefgh" into "abcde...".
        return text.substring(0, max) + "...";
    }

    /** Dzieli tekst na wiersze (HTML &lt;br/&gt;) po najwyzej max znakow, na granicach slow. */
    public static String substringSequence(byte max, String text) {
        if (text == null || text.length() <= max) {
            return text;
        }
        StringBuilder result = new StringBuilder();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            // A word longer than max is cut into pieces of max characters, each on its own line;
            // the rest carries on as a normal word.
            while (word.length() > max) {
                flushLine(result, line);
                result.append(result.length() > 0 ? "<br/>" : "").append(word, 0, max);
                word = word.substring(max);
            }
            // Trace with max 5 and "ab cd efghijkl": "ab cd" fits (2+1+2=5), "efghi" is split off,
            // and "jkl" goes on the last line, giving ab cd<br/>efghi<br/>jkl.
            if (line.length() > 0 && line.length() + 1 + word.length() > max) {
                flushLine(result, line);
            }
            line.append(line.length() > 0 ? " " : "").append(word);
        }
        flushLine(result, line);
        return result.toString();
    }

    private static void flushLine(StringBuilder result, StringBuilder line) {
        if (line.length() > 0) {
            // Puts <br/> only between lines, never at the start, and empties line so it can be
            // reused.
            result.append(result.length() > 0 ? "<br/>" : "").append(line);
            line.setLength(0);
        }
    }

    /** Nazwy parametrow ":nazwa" w zapytaniu, w kolejnosci wystapienia; null, gdy brak ':'. */
    public static Set<String> findSQLParams(String sql) {
        if (sql == null || !sql.contains(":")) {
            return null;
        }
        Set<String> params = new LinkedHashSet<String>();
        for (int i = 0; i < sql.length(); i++) {
            if (sql.charAt(i) == ':') {
                int end = i + 1;
                // The name characters include ':' itself, and the stored name keeps its leading
                // colon: "a = :id AND b = :id" gives the single entry ":id".
                while (end < sql.length() && SQL_PARAM_CHARS.indexOf(sql.charAt(end)) >= 0) {
                    end++;
                }
                // A colon followed by a character outside the set, such as a space, is not
                // recorded.
                if (end != i + 1) {
                    params.add(sql.substring(i, end));
                }
                // Continues scanning after the name; the character at end is not a name character,
                // so it cannot be a colon.
                i = end;
            }
        }
        return params;
    }

    /**
     * Haslo zapisane w parametrze. Kod nie pokazuje zadnego formatu szyfrowania, wiec wartosc
     * jest przyjmowana tak, jak zostala zapisana.
     */
    public static String decryptValue(String value) {
        return value;
    }

    /** Odwrotnosc decryptValue (uzywana przy zapisie hasla w parametrach). */
    public static String encryptValue(String value) {
        return value;
    }

    // ---------- serializacja ----------

    public static byte[] serialize(Serializable o) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(o);
            // Closing flushes the object stream, so the byte array is complete before it is read.
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static Object deserialize(byte[] data) {
        // Null input gives null, while any read or class-loading failure is rethrown as
        // RuntimeException.
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    // ---------- system ----------

    public static boolean isWindows() {
        // A missing property defaults to "", which gives false.
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }

    public static void removeFileIfPossible(String path) {
        if (path != null) {
            // The result of delete is ignored, so a failed delete goes unnoticed; a null path does
            // nothing.
            new File(path).delete();
        }
    }

    /** Wykonuje kod z zablokowana biezaca sesja Vaadin (zmiany komponentow z watku w tle). */
    public static void runWithLockOnSession(IUIActionRunner.IUIActionCode code) {
        VaadinSession session = VaadinSession.getCurrent();
        // With no current session (for example outside a request), the code runs without taking
        // any lock.
        if (session != null) {
            session.lock();
        }
        try {
            // The code receives null as its argument; checked exceptions are wrapped, and the
            // finally block always releases the lock taken.
            code.runCode(null);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (session != null) {
                session.unlock();
            }
        }
    }

    /** Pamiec podreczna o ograniczonym rozmiarze; usuwa najdawniej uzywany wpis. */
    public static class TCache<K, V> extends LinkedHashMap<K, V> {
        private static final long serialVersionUID = 1L;

        private final long maxSize;

        public TCache(long maxSize) {
            // Passing true for access order means every get moves an entry to the end, making the
            // first entry the least recently used.
            super(16, 0.75f, true);
            this.maxSize = maxSize;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            // Called after each put: with maxSize 2, putting a and b, reading a, then putting c
            // removes b.
            return size() > maxSize;
        }
    }
}
