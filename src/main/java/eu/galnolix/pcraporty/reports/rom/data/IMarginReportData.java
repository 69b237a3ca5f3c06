/*
 * Contract for margin report data that exposes getSklepId and getGrupaSklepowId as Long values.
 */
package eu.galnolix.pcraporty.reports.rom.data;

public interface IMarginReportData {
    public Long getSklepId();

    public Long getGrupaSklepowId();
}
