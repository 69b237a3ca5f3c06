/*
 * Carries the store id, store group id and header id used as margin report parameters through
 * IMarginReportData. Constructors leave unset ids null. The setters return the same object so
 * calls can be chained, for example new TRomUiParam(id).setSklepId(s).
 */
package eu.galnolix.pcraporty.reports.rom.ui;

import eu.galnolix.pcraporty.reports.rom.data.IMarginReportData;

public class TRomUiParam implements IMarginReportData {

    private Long sklepId;
    private Long grupaSklepowId;
    private Long headerId;

    public TRomUiParam() {
    }

    public TRomUiParam(Long headerId) {
        this.headerId = headerId;
    }

    /**
     * Note the argument order: header id first, then store group id.
     */
    public TRomUiParam(Long headerId, Long grupaSklepowId) {
        this.grupaSklepowId = grupaSklepowId;
        this.headerId = headerId;
    }

    @Override
    public Long getSklepId() {
        return sklepId;
    }

    /**
     * Returns this so further setters can be chained on the same object.
     */
    public TRomUiParam setSklepId(Long sklepId) {
        this.sklepId = sklepId;
        return this;
    }

    public Long getHeaderId() {
        return headerId;
    }

    public TRomUiParam setHeaderId(Long headerId) {
        this.headerId = headerId;
        return this;
    }

    @Override
    public Long getGrupaSklepowId() {
        return grupaSklepowId;
    }

    public TRomUiParam setGrupaSklepowId(Long grupaSklepowId) {
        this.grupaSklepowId = grupaSklepowId;
        return this;
    }

}
