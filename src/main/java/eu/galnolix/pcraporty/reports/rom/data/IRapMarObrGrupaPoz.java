/*
 * Contract for objects that pair a RapMarObrGrupa id with a Poz id, both as Long.
 */
package eu.galnolix.pcraporty.reports.rom.data;

public interface IRapMarObrGrupaPoz {
    public Long getRapMarObrGrupaId();

    public Long getPozId();
}
