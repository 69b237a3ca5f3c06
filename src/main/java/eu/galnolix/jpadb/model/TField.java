/*
 * Holds one cell of a record: column id, name, caption, value, Java type and a header flag. Each
 * setter returns the field itself, so a field can be built in one chained expression.
 */
package eu.galnolix.jpadb.model;

import java.io.Serializable;

/** One value of a record with its column id, name, label and SQL type. */
public class TField implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;
    private String label;
    private Object value;
    /**
     * Object until a type is set, for example by TSQLTypeConverter; TSQLContainer reads it to
     * derive column types.
     */
    private Class<?> type = Object.class;
    private boolean description;

    public Integer getId() {
        return id;
    }

    /**
     * The int is boxed, so the id is an Integer that TRecord.getField compares with equals.
     */
    public TField setIdBuild(int id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public TField setNameBuild(String name) {
        this.name = name;
        return this;
    }

    public String getLabel() {
        return label;
    }

    public TField setLabelBuild(String label) {
        this.label = label;
        return this;
    }

    public Object getValue() {
        return value;
    }

    public TField setValueBuild(Object value) {
        this.value = value;
        return this;
    }

    public Class<?> getType() {
        return type;
    }

    public TField setTypeBuild(Class<?> type) {
        this.type = type;
        return this;
    }

    /** True for a header field (column caption), false for data. */
    public boolean isDescription() {
        return description;
    }

    public TField setDescription(boolean description) {
        this.description = description;
        return this;
    }
}
