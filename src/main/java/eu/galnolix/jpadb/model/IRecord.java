package eu.galnolix.jpadb.model;

import java.io.Serializable;
import java.util.List;

/** One row of a free SQL result: fields in column order. */
public interface IRecord extends Serializable {
    Object getId();

    List<TField> getFields();

    /** Field with the given id (column number) or null. */
    TField getField(Object fieldId);
}
