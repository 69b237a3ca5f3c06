/*
 * Holds one e-mail notification entry: the address, the all-chosen flag, the chosen ids and their
 * names. Each instance takes a number from a shared static counter, and equality and hashing rest
 * on that number alone.
 */
package eu.galnolix.pcraporty.reports.rom.data;

import eu.galnolix.pcutils.TObjectUtil;

import java.util.Collection;

public class TEmailNotification {
    /**
     * The next number to hand out; every instance shares it, and it is only ever incremented.
     */
    private static int id = 1;
    private String email;
    private boolean forAll;// czy wybrano wszystkie elementy
    private String positionNames;
    private Collection<Object> ids;
    /**
     * Field initializers run before the constructor body. So the first instance gets 1 and the
     * counter then becomes 2, the next instance gets 2, and so on.
     */
    private int notificationId = id;

    public TEmailNotification() {
        ++id;
    }

    public String getEmail() {
        return email;
    }

    public TEmailNotification setEmail(String email) {
        this.email = email;
        return this;
    }

    public boolean isForAll() {
        return forAll;
    }

    public TEmailNotification setForAll(boolean forAll) {
        this.forAll = forAll;
        return this;
    }

    public String getPositionNames() {
        return positionNames;
    }

    public TEmailNotification setPositionNames(String positionNames) {
        this.positionNames = positionNames;
        return this;
    }

    public Collection<Object> getIds() {
        return ids;
    }

    /**
     * The collection is stored as passed, so later changes by the caller show through getIds and
     * getChoosenSize.
     */
    public TEmailNotification setIds(Collection<Object> ids) {
        this.ids = ids;
        return this;
    }

    /**
     * Counts the chosen ids, returning 0 instead of calling size() when TObjectUtil.nullOrEmpty
     * flags the collection.
     */
    public int getChoosenSize() {
        return (!TObjectUtil.nullOrEmpty(ids)) ? ids.size() : 0;
    }

    /**
     * Two entries with identical contents are still unequal unless they share a number. The hash
     * is 31 plus that number; for example, 34 for the third instance.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + notificationId;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TEmailNotification other = (TEmailNotification) obj;
        if (notificationId != other.notificationId)
            return false;
        return true;
    }
}
