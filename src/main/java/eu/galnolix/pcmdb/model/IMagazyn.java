package eu.galnolix.pcmdb.model;

/**
 * Warehouse or shop whose data the loaders read: a shop of the head office (TSklep) or a
 * warehouse of a single company.
 */
public interface IMagazyn {

    Object getId();

    String getNazwa();

    Short getNumer();

    String getSkrot();

    String getMiasto();

    String getUlica();
}
