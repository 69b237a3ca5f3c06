/*
 * Shop tile settings that extend the shop-group settings with three display flags: shop number,
 * address and city.
 */
package eu.galnolix.pcraporty.reports.tiles.data;

import java.util.List;

public class TSklepTileSettings extends TGrupaSklepowTileSettings {

    private static final long serialVersionUID = 1L;

    private boolean showNumer;

    private boolean showAdres;

    private boolean showMiasto;

    public TSklepTileSettings(List<Object> periodKeyList, Object parentId) {
        super(periodKeyList, parentId);
    }
    public TSklepTileSettings() {
        super();
    }
    public TSklepTileSettings(List<Object> periodKeyList) {
        super(periodKeyList);
    }

    /**
     * Parent defaults are applied first, then all three flags are switched on. Until init runs,
     * the flags keep Java's false default.
     */
    @Override
    public void init() {
        super.init();
        showNumer = true;
        showAdres = true;
        showMiasto = true;
    }

    public boolean isShowNumer() {
        return showNumer;
    }

    public void setShowNumer(boolean showNumer) {
        this.showNumer = showNumer;
    }

    public boolean isShowAdres() {
        return showAdres;
    }

    public void setShowAdres(boolean showAdres) {
        this.showAdres = showAdres;
    }

    public boolean isShowMiasto() {
        return showMiasto;
    }

    public void setShowMiasto(boolean showMiasto) {
        this.showMiasto = showMiasto;
    }
}
