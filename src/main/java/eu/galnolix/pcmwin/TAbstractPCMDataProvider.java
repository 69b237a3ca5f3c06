package eu.galnolix.pcmwin;

import eu.galnolix.jpadb.model.TAbstractReportPosition;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * An entity that hands its document line values to TPCMUtils by column label, as a ResultSet row
 * would (TPCMUtils.initFromResultSet(TAbstractPCMDataProvider)). An unknown label gives 0 / null,
 * as SQL NULL does in JDBC. Such entities are report positions (the article history).
 */
public abstract class TAbstractPCMDataProvider extends TAbstractReportPosition {

    private static final long serialVersionUID = 1L;

    public abstract String getString(String pColumnLabel) throws SQLException;

    public abstract short getShort(String pColumnLabel) throws SQLException;

    public abstract int getInt(String pColumnLabel) throws SQLException;

    public abstract long getLong(String pColumnLabel) throws SQLException;

    public abstract BigDecimal getBigDecimal(String pColumnLabel) throws SQLException;
}
