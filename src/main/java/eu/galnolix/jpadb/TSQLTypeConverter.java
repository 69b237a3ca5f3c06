/*
 * Reads one result set column with the getter that matches its JDBC type and stores both the
 * chosen Java type and the value on a TField. Types map to Boolean, Integer, Long, BigDecimal,
 * java.util.Date or, for any other type, String.
 */
package eu.galnolix.jpadb;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import eu.galnolix.jpadb.model.TField;

/** Reads a result set column into a field with the Java type of its SQL type. */
public class TSQLTypeConverter {

    public static void setTypeAndValue(int sqlType, int columnIndex, ResultSet rs, TField field) throws SQLException {
        Object v;
        Class<?> type;
        switch (sqlType) {
            case Types.BIT:
            case Types.BOOLEAN:
                type = Boolean.class;
                v = rs.getBoolean(columnIndex);
                break;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                type = Integer.class;
                v = rs.getInt(columnIndex);
                break;
            case Types.BIGINT:
                type = Long.class;
                v = rs.getLong(columnIndex);
                break;
            // REAL, FLOAT and DOUBLE are also read as BigDecimal, so every non-integer number
            // shares one type.
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.DECIMAL:
            case Types.NUMERIC:
                type = BigDecimal.class;
                v = rs.getBigDecimal(columnIndex);
                break;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                type = java.util.Date.class;
                // DATE and TIME columns are also read as timestamps and copied into a plain
                // java.util.Date, so all three share the Date type.
                java.sql.Timestamp t = rs.getTimestamp(columnIndex);
                v = t == null ? null : new java.util.Date(t.getTime());
                break;
            default:
                type = String.class;
                v = rs.getString(columnIndex);
        }
        // Primitive getters return false or 0 for SQL NULL; wasNull turns those back into null.
        if (rs.wasNull()) {
            v = null;
        }
        field.setTypeBuild(type).setValueBuild(v);
    }
}
