/*
 * Turns tiles into ChartData bars through one shared instance. For each tile it picks the value
 * named by the settings, drops tiles that fail the filter, and colours the bar by revenue band
 * when showing UTARG or with the value type's default colour otherwise. The map overload first
 * writes the sort direction and property into static fields of TAbstractTileData, then sorts the
 * map's keys. Those fields also govern later natural-order sorts of tiles elsewhere.
 */
package eu.galnolix.pcraporty.reports.tileschart.ui;

import com.vaadin.shared.ui.colorpicker.Color;

import eu.galnolix.pcraporty.chart.data.ChartData;
import eu.galnolix.pcraporty.reports.tiles.data.ITileData;
import eu.galnolix.pcraporty.reports.tiles.data.TAbstractTileData;
import eu.galnolix.pcraporty.reports.tiles.data.TAbstractTileSettings;
import eu.galnolix.pcraporty.reports.tiles.data.TAbstractTileSettings.TileValueToShow;
import eu.galnolix.pcraporty.reports.tiles.data.TGrupaSklepowTile;
import eu.galnolix.pcraporty.reports.tiles.data.TGrupaSklepowTileSettings;
import eu.galnolix.pcraporty.reports.tiles.data.TPrzedzialResolver;
import eu.galnolix.pcutils.TObjectUtil;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TTileChartDataFactory {

    private static final TTileChartDataFactory INSTANCE = new TTileChartDataFactory();

    private TTileChartDataFactory() {

    }

    public static TTileChartDataFactory getInstance() {
        return INSTANCE;
    }

    public List<ChartData<ITileData>> convert(Map<TGrupaSklepowTile, List<TGrupaSklepowTile>> tileDatas,
            TGrupaSklepowTileSettings tileSettings) {
        // These static settings persist, so they also shape the sorts done later by the chart
        // modules.
        TAbstractTileData.setSortAscStatic(tileSettings.isSortAsc());
        TAbstractTileData.setSortProperty(tileSettings.getSortProperty());
        // Only the map's keys become bars. The lists held as values are ignored here.
        List<TGrupaSklepowTile> tileData = new ArrayList(tileDatas.keySet());
        Collections.sort(tileData);
        return convert(tileData, tileSettings);
    }

    public List<ChartData<ITileData>> convert(Iterable<? extends TAbstractTileData> tileDatas,
            TGrupaSklepowTileSettings tileSettings) {
        List<ChartData<ITileData>> tileChartData = new ArrayList<ChartData<ITileData>>();

        for (TAbstractTileData tileData : tileDatas) {
            // The value is computed before filtering because the empty-tile test needs it.
            Number value = getValue(tileData, tileSettings.getValueToShow());
            if (isNotToShowTile(value, tileSettings, tileData)) {
                continue;
            }
            tileChartData.add(new ChartData(tileData.getTileName(),
                    value,
                    tileSettings.getValueToShow() == TileValueToShow.UTARG
                            ? getAppriopriateUtargColor(tileData, tileSettings).getCSS()
                            : tileSettings.getValueToShow().getDefaultColor().getCSS()).setData(tileData));
        }
        return tileChartData;
    }

    private boolean isNotToShowTile(Number value, TAbstractTileSettings tileSettings, TAbstractTileData tileData) {
        // Sum tiles are always dropped. Zero is tested on longValue, which truncates, so a value
        // of 0.70 counts as empty when hideEmpty is on. A non-empty chosen-id list keeps only
        // tiles whose ids it contains.
        return ((value.longValue() == 0) && tileSettings.isHideEmpty())
                || tileData.isSumTile() || (!TObjectUtil.nullOrEmpty(tileSettings.getChoosenIds())
                && !tileSettings.getChoosenIds().contains(tileData.getId()));
    }

    private Number getValue(TAbstractTileData tileData, TileValueToShow tileValueToShow) {
        switch (tileValueToShow) {
            case GOTOWKA:
                // Rounds to two decimals, half up: 12.345 becomes 12.35.
                return tileData.getGotowka().setScale(2, RoundingMode.HALF_UP);
            case IL_PAR:
                return tileData.getIloscPar();
            default:
                return tileData.getUtarg().setScale(2, RoundingMode.HALF_UP);
        }
    }

    private Color getAppriopriateUtargColor(TAbstractTileData tileData, TGrupaSklepowTileSettings tileSettings) {
        // Resolves the band name for the tile's utarg, then looks up its colour in the settings'
        // map. The cast assumes the map holds Color values.
        String przedzial = new TPrzedzialResolver(tileSettings).getAppriopriatePrzedzial(tileData.getUtarg());
        return (Color) tileSettings.getColorMap().get(przedzial);
    }
}
