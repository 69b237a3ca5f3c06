/*
 * Maps one row of the Struktura table to an entity with an id, a name and an application type. The
 * id has no generator, so it must be set before the entity is persisted.
 */
package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Module of the ERP installation (table Struktura); typAplikacji tells which application it is
 * (200: PC Cenniki).
 */
@Entity
@Table(name = "Struktura")
public class TStruktura extends TEntity {
    private static final long serialVersionUID = 1L;

    /**
     * Property name of typAplikacji, for building queries and filters by name; it must stay equal
     * to the getter's property name.
     */
    public static final String C_TYP_APLIKACJI = "typAplikacji";

    private Long strukturaId;
    private String nazwa;
    private Integer typAplikacji;

    @Id
    public Long getStrukturaId() {
        return strukturaId;
    }

    public void setStrukturaId(Long strukturaId) {
        this.strukturaId = strukturaId;
    }

    public String getNazwa() {
        return nazwa;
    }

    public void setNazwa(String nazwa) {
        this.nazwa = nazwa;
    }

    public Integer getTypAplikacji() {
        return typAplikacji;
    }

    public void setTypAplikacji(Integer typAplikacji) {
        this.typAplikacji = typAplikacji;
    }
}
