/*
 * Composite key of a setting: two strings, group and name, which together pick one row.
 */
package eu.galnolix.pcmdb.model;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of TKonfig: group and name of the setting.
 */
@Embeddable
public class TKonfigPK implements Serializable {
    private static final long serialVersionUID = 1L;

    private String parGrupa;
    private String parNazwa;

    public TKonfigPK() {
    }

    public String getParGrupa() {
        return parGrupa;
    }

    public void setParGrupa(String parGrupa) {
        this.parGrupa = parGrupa;
    }

    public String getParNazwa() {
        return parNazwa;
    }

    public void setParNazwa(String parNazwa) {
        this.parNazwa = parNazwa;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof TKonfigPK))
            return false;
        TKonfigPK k = (TKonfigPK) o;
        // Strings are compared with equals, so the match is case-sensitive, and null parts compare
        // safely.
        return Objects.equals(parGrupa, k.parGrupa) && Objects.equals(parNazwa, k.parNazwa);
    }

    @Override
    public int hashCode() {
        // Hashes the same two strings equals compares.
        return Objects.hash(parGrupa, parNazwa);
    }

    @Override
    public String toString() {
        // Group and name joined by a slash, for example A and B give A/B; a null part prints as
        // null.
        return parGrupa + "/" + parNazwa;
    }
}
