/*
 * Maps a product category with an id and a name, and the name is the labelled property forms and
 * views use to show it.
 */
package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Product category (table Kategoria).
 */
@Entity
@Table(name = "Kategoria")
public class TKategoria extends TEntity {
    private static final long serialVersionUID = 1L;

    private Long katId;
    private String nazwa;

    @Id
    public Long getKatId() {
        return katId;
    }

    public void setKatId(Long katId) {
        this.katId = katId;
    }

    @ADescription
    @ALabel(formFieldLabel = "Kategoria", viewColumnLabel = "Kategoria")
    public String getNazwa() {
        return nazwa;
    }

    public void setNazwa(String nazwa) {
        this.nazwa = nazwa;
    }
}
