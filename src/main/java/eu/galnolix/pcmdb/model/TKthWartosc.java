/*
 * Maps one KthWartosc row to a JPA entity keyed by the embedded TKthWartoscPK pair, holding only
 * its text; the mapping annotations sit on the getters, so JPA uses property access.
 */
package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Parameter value of a contractor (table KthWartosc): the shop kontrId belongs to group kpwId.
 */
@Entity
@Table(name = "KthWartosc")
public class TKthWartosc extends TEntity {
    private static final long serialVersionUID = 1L;

    /**
     * Query path from the entity through the embedded key's getter getId to kpwId; renaming either
     * getter breaks the path.
     */
    public static final String P_KPWID = "id.kpwId";

    private TKthWartoscPK id;
    private String tekst;

    @EmbeddedId
    public TKthWartoscPK getId() {
        return id;
    }

    public void setId(TKthWartoscPK id) {
        this.id = id;
    }

    public String getTekst() {
        return tekst;
    }

    public void setTekst(String tekst) {
        this.tekst = tekst;
    }
}
