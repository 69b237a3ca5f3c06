/*
 * Maps a unit-of-measure row with a numeric id and a name, and the name is what forms and views
 * show.
 */
package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Unit of measure (table Jm).
 */
@Entity
@Table(name = "Jm")
public class TJM extends TEntity {
    private static final long serialVersionUID = 1L;

    private Long jmId;
    private String nazwa;

    @Id
    public Long getJmId() {
        return jmId;
    }

    public void setJmId(Long jmId) {
        this.jmId = jmId;
    }

    @ADescription
    @ALabel(formFieldLabel = "Jednostka miary", viewColumnLabel = "J.m.")
    public String getNazwa() {
        return nazwa;
    }

    public void setNazwa(String nazwa) {
        this.nazwa = nazwa;
    }
}
