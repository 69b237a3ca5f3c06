package eu.galnolix.jpadb.model;

import javax.persistence.Table;

/**
 * Base of the report position entities; the positions of one report share the header id
 * column. Mapping is on the subclasses.
 */
public abstract class TAbstractReportPosition extends TEntity {

    private static final long serialVersionUID = 1L;

    public String getDbTableName() {
        Table t = getClass().getAnnotation(Table.class);
        return t != null ? t.name() : getClass().getSimpleName();
    }

    /** Column of the position table holding the header id. */
    public String getHeaderIdName() {
        return "raportId";
    }
}
