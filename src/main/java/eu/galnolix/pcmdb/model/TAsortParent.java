package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Parent link of an assortment group, read from Asort (id = AsId; parentAsId null for a root).
 */
@Entity
@Table(name = "Asort")
public class TAsortParent extends TEntity {
    private static final long serialVersionUID = 1L;

    private Long id;
    private Long parentAsId;

    @Id
    @Column(name = "AsId")
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Column(name = "ParentAsId", insertable = false, updatable = false)
    public Long getParentAsId() {
        return parentAsId;
    }

    public void setParentAsId(Long parentAsId) {
        this.parentAsId = parentAsId;
    }
}
