package eu.galnolix.pcmdb.model;

/**
 * Cashier: a shop's user (TSklepUzytkownik) or, in a single company database, a user
 * (TUzytkownik).
 */
public interface IKasjer {

    String getNazwisko();

    Object getPrimaryKey();

    /** Id of the shop (warehouse) the cashier is shown under, or null. */
    Object getParentId();

    void setParentId(Object parentId);
}
