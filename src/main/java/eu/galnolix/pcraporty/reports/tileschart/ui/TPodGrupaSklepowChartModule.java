/*
 * Builds the chart level whose bars are shop subgroups. It follows the same pattern as the shop
 * level: the list is sorted and converted by TTileChartDataFactory for display, and the other
 * lookups scan the same list. Clicking a subgroup builds, configures and returns a
 * TMagazynChartModule holding that group's shops. The new module is given this level's tile engine
 * and navigator, so deeper levels share them.
 */
package eu.galnolix.pcraporty.reports.tileschart.ui;

import com.vaadin.ui.ComponentContainer;

import eu.galnolix.pcraporty.chart.data.ChartData;
import eu.galnolix.pcraporty.reports.tiles.data.ITileData;
import eu.galnolix.pcraporty.reports.tiles.data.TAbstractTileData;
import eu.galnolix.pcraporty.reports.tiles.data.TAbstractTileData.TileComparableProperty;
import eu.galnolix.pcraporty.reports.tiles.data.TGrupaSklepowTile;
import eu.galnolix.pcraporty.reports.tiles.data.TGrupaSklepowTileSettings;
import eu.galnolix.pcraporty.reports.tiles.data.TRaportKafUstPK;
import eu.galnolix.pcraporty.reports.tiles.data.TSklepTile;
import eu.galnolix.pcraporty.reports.tiles.data.TSklepTileSettings;
import eu.galnolix.pcraporty.reports.tiles.data.TTileEngine;
import eu.galnolix.pcraporty.reports.tiles.data.TileSettingsReader;
import eu.galnolix.pcraporty.reports.tiles.ui.TTileIdsReader;
import eu.galnolix.pcutils.TObjectUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TPodGrupaSklepowChartModule extends TGrupaSklepowChartModule {

    private static final long serialVersionUID = 1L;
    private List<TGrupaSklepowTile> data;

    public TPodGrupaSklepowChartModule(List<TGrupaSklepowTile> data, TGrupaSklepowTileSettings tileSettings) {
        super(tileSettings);
        this.data = data;
    }

    @Override
    public ComponentContainer getNextView() {
        if (!TObjectUtil.nullOrEmpty(data)) {

            // Shop settings are read under the clicked subgroup's id. Short.valueOf throws
            // NumberFormatException for an id outside the short range.
            TSklepTileSettings sklepTileSettings = TileSettingsReader.readTileSettings(new TSklepTileSettings(),
                    Short.valueOf(String.valueOf(currentClickedData.getId())),
                    TRaportKafUstPK.TypWidoku.SKLEP.getValue());
            // Both casts assume the engine is a TTileEngine and the clicked tile a
            // TGrupaSklepowTile. Otherwise ClassCastException is thrown.
            List<TSklepTile> dataToUse = ((TTileEngine) getTileEngine()).getSklepyDlaGrupy((TGrupaSklepowTile) currentClickedData);
            if (!TObjectUtil.nullOrEmpty(dataToUse)) {
                TMagazynChartModule tileChart = new TMagazynChartModule(dataToUse, sklepTileSettings);
                tileChart.setTileEngine(getTileEngine());
                // A parent id set here makes the child's getParentViewId defer to its superclass
                // instead of returning SKLEPY.
                tileChart.setParentId(currentClickedData.getId());
                tileChart.setNavigator(getNavigator());
                // The subgroup name becomes the bold group name in the child's level caption.
                tileChart.setParentCaption(currentClickedData.getTileName());
                // createUI runs only after the engine, parent id, navigator and caption have been
                // set.
                tileChart.createUI();
                return tileChart;
            }

        }
        // Null covers both an empty subgroup list and a subgroup with no shops.
        return null;
    }

    @Override
    public String getNoNextLevelDataMessage() {
        if (getDb().isCentrala()) {
            return "Wybrana podgrupa nie ma sklepów";
        } else {
            return "Wybrana podgrupa nie ma magazynów";
        }

    }

    @Override
    List<ChartData<ITileData>> createTileChartData() {
        // Sorts the constructor's list in place using the static sort settings on
        // TAbstractTileData.
        Collections.sort(data);
        return TTileChartDataFactory.getInstance().convert(data,
                (TGrupaSklepowTileSettings) tileSettings);
    }

    @Override
    public String getLevelCaption() {
        if (getDb().isCentrala()) {
            // Unlike the shop level, parentCaption is inserted with no empty check.
            return "Stan sklepów dla grupy <b>" + parentCaption + "</b> -  według podgrup";
        } else {
            return "Stan magazynów dla grupy <b>" + parentCaption + "</b> -  według podgrup";
        }
    }

    @Override
    public List<Object> getIds() {
        return TTileIdsReader.read(data);
    }

    @Override
    public ITileData getFirstTileData() {
        // Throws IndexOutOfBoundsException when the list is empty.
        return data.get(0);
    }

    @Override
    public Number getAppriopriateMaxValue() {
        // GOTOWKA and IL_PAR pick their own property. Every other value, UTARG included, uses
        // UTARG.
        switch (tileSettings.getValueToShow()) {

            case GOTOWKA:
                return TAbstractTileData.max(new ArrayList(data), TileComparableProperty.GOTOWKA);
            case IL_PAR:
                return TAbstractTileData.max(new ArrayList(data), TileComparableProperty.IL_PAR);
            default:
                return TAbstractTileData.max(new ArrayList(data), TileComparableProperty.UTARG);
        }
    }

    @Override
    protected TAbstractTileData findSumTile() {
        // Returns the first sum tile, or null when none is flagged.
        for (TAbstractTileData tileData : data) {
            if (tileData.isSumTile()) {
                return (TAbstractTileData) tileData;
            }
        }
        return null;
    }

    @Override
    public String getMultiName() {
        return "Podgrupy: ";
    }

}
