/*
 * Embeddable composite key pairing a group with a parameter name, mapped to the Grupa and Nazwa
 * columns through its getters. Equality and hash code use both parts with null-safe comparisons.
 * As a result, two keys built separately for the same group and name match in maps and in entity
 * lookups.
 */
package eu.galnolix.params.data;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Klucz parametru aplikacji: grupa (np. _Poczta, _HDStan) i nazwa parametru.
 * Klucz z pustą nazwą oznacza samą grupę (węzeł drzewa parametrów).
 */
@Embeddable
public class TParamPK extends TEntity {
    private static final long serialVersionUID = 1L;

    private String grupa;
    private String nazwa;

    public TParamPK() {
    }

    public TParamPK(String grupa, String nazwa) {
        this.grupa = grupa;
        this.nazwa = nazwa;
    }

    @Column(name = "Grupa")
    public String getGrupa() {
        return grupa;
    }

    public void setGrupa(String grupa) {
        this.grupa = grupa;
    }

    @Column(name = "Nazwa")
    public String getNazwa() {
        return nazwa;
    }

    public void setNazwa(String nazwa) {
        this.nazwa = nazwa;
    }

    @Override
    public int hashCode() {
        int result = 31 + ((grupa == null) ? 0 : grupa.hashCode());
        return 31 * result + ((nazwa == null) ? 0 : nazwa.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The getClass comparison means a subclass instance never equals a plain TParamPK with the
        // same parts.
        if (obj == null || getClass() != obj.getClass())
            return false;
        TParamPK other = (TParamPK) obj;
        return (grupa == null ? other.grupa == null : grupa.equals(other.grupa))
                && (nazwa == null ? other.nazwa == null : nazwa.equals(other.nazwa));
    }

    @Override
    public String toString() {
        // For example, group _Poczta with name pocztaHost prints as "_Poczta/pocztaHost"; a null
        // part prints as "null".
        return grupa + "/" + nazwa;
    }
}
