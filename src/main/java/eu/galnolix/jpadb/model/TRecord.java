/*
 * Implements IRecord with a list of fields that keeps insertion order and an id set from an int.
 */
package eu.galnolix.jpadb.model;

import java.util.ArrayList;
import java.util.List;

public class TRecord implements IRecord {

    private static final long serialVersionUID = 1L;

    private Object id;
    private final List<TField> fields = new ArrayList<>();

    @Override
    public Object getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void addField(TField field) {
        fields.add(field);
    }

    @Override
    public List<TField> getFields() {
        return fields;
    }

    @Override
    public TField getField(Object fieldId) {
        // Linear search by equals: a null or absent id gives null, a Long id never equals an
        // Integer id, and with duplicate ids the first field added wins.
        for (TField f : fields) {
            if (fieldId != null && fieldId.equals(f.getId())) {
                return f;
            }
        }
        return null;
    }
}
