/*
 * Builds a small revenue bar chart for one tile. It always shows the current revenue, and when the
 * settings enable amounts it adds the minimum, sufficient and optimal thresholds in colours from
 * the settings' colour map. The chart scale is the largest of the session's "maxUtarg", the
 * current revenue and any thresholds shown.
 */
package eu.galnolix.pcraporty.reports.tiles.ui;

import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.colorpicker.Color;
import com.vaadin.ui.Component;

import eu.galnolix.pcraporty.chart.data.ChartData;
import eu.galnolix.pcraporty.chart.ui.ChartCreator;
import eu.galnolix.pcraporty.reports.tiles.data.ITileData;
import eu.galnolix.pcraporty.reports.tiles.data.TGrupaSklepowTileSettings;
import eu.galnolix.pcraporty.ui.TPCRaportyUI;
import eu.galnolix.pcutils.TObjectUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TUtargChartCreator {

    public static Component create(TGrupaSklepowTileSettings tileSettings, BigDecimal utarg, String borderColor) {
        List<ChartData<ITileData>> tileDataToShow = new ArrayList<>();
        tileDataToShow.add(new ChartData<>("Utarg - aktualny", utarg, borderColor));
        if (tileSettings.isShowKwoty()) {
            // The colour map must hold Color values under the keys "Drugi", "Trzeci" and
            // "Czwarty", one for each threshold bar.
            tileDataToShow.add(new ChartData<>("Utarg - minimalny", tileSettings.getKwota1(), ((Color) tileSettings.getColorMap().get("Drugi")).getCSS()));
            tileDataToShow.add(new ChartData<>("Utarg - dostateczny", tileSettings.getKwota2(), ((Color) tileSettings.getColorMap().get("Trzeci")).getCSS()));
            tileDataToShow.add(new ChartData<>("Utarg - optymalny", tileSettings.getKwota3(), ((Color) tileSettings.getColorMap().get("Czwarty")).getCSS()));
        }
        // Set by TTileMainFactory when it builds the tiles; when it is missing, zero is used so
        // the tile's own values decide the scale.
        BigDecimal maxUtarg = (BigDecimal) TPCRaportyUI.getApp().getSession().getAttribute("maxUtarg");
        if (maxUtarg == null) {
            maxUtarg = BigDecimal.ZERO;
        }
        // For example, a session maximum of 8000 with a tile revenue of 12000 gives 12000, so this
        // tile's bar still fits on the scale.
        maxUtarg = TObjectUtil.max(maxUtarg, utarg);
        if (tileSettings.isShowKwoty()) {
            maxUtarg = TObjectUtil.max(maxUtarg, tileSettings.getKwota1(), tileSettings.getKwota2(), tileSettings.getKwota3());
        }
        // A scale of 10000 is used only if the maximum somehow ends up null.
        Component chart = ChartCreator.createBarChart("Utarg", tileDataToShow, maxUtarg == null ? new BigDecimal(10000) : maxUtarg);
        // The chart is wider when the three threshold bars are added next to the current revenue.
        chart.setWidth(tileSettings.isShowKwoty() ? 150 : 100, Sizeable.Unit.PIXELS);
        chart.setHeight(100, Sizeable.Unit.PIXELS);
        return chart;
    }
}
