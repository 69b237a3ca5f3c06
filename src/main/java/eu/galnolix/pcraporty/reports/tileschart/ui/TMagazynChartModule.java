/*
 * Builds the chart level whose bars are shop or warehouse tiles, taken from the list and settings
 * given to the constructor. createTileChartData sorts that list in place and passes it to
 * TTileChartDataFactory. The max-value, sum-tile, id and first-tile lookups read the same list.
 * getNextView relies on currentClickedData, inherited and not set here, and turns the clicked
 * tile's cashier children into a grid of cashier tile views. Captions and messages switch wording
 * on getDb().isCentrala().
 */
package eu.galnolix.pcraporty.reports.tileschart.ui;

import com.vaadin.ui.ComponentContainer;

import eu.galnolix.pcraporty.chart.data.ChartData;
import eu.galnolix.pcraporty.reports.tiles.data.ITileData;
import eu.galnolix.pcraporty.reports.tiles.data.TAbstractKasjerTile;
import eu.galnolix.pcraporty.reports.tiles.data.TAbstractMagazynTile;
import eu.galnolix.pcraporty.reports.tiles.data.TAbstractTileData;
import eu.galnolix.pcraporty.reports.tiles.data.TAbstractTileData.TileComparableProperty;
import eu.galnolix.pcraporty.reports.tiles.data.TAbstractTileSettings;
import eu.galnolix.pcraporty.reports.tiles.data.TKasjerTileSettings;
import eu.galnolix.pcraporty.reports.tiles.data.TRaportKafUstPK;
import eu.galnolix.pcraporty.reports.tiles.data.TSklepTileSettings;
import eu.galnolix.pcraporty.reports.tiles.data.TTileConverter;
import eu.galnolix.pcraporty.reports.tiles.data.TileSettingsReader;
import eu.galnolix.pcraporty.reports.tiles.ui.IViewTileParentIds;
import eu.galnolix.pcraporty.reports.tiles.ui.TTileIdsReader;
import eu.galnolix.pcraporty.reports.tiles.ui.TViewKasjerTile;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TSimpleUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TMagazynChartModule extends TGrupaSklepowChartModule {

    private static final long serialVersionUID = 1L;
    /**
     * Every override reads this list. createTileChartData sorts it in place, so the order seen by
     * getIds and getFirstTileData depends on whether that sort has run.
     */
    private List<? extends TAbstractMagazynTile> data;

    public TMagazynChartModule(List<? extends TAbstractMagazynTile> data, TAbstractTileSettings tileSettings) {
        super(tileSettings);
        this.data = data;
    }

    @Override
    public ComponentContainer getNextView() {
        if (!TObjectUtil.nullOrEmpty(data)) {
            // Loads the cashier settings stored under the clicked tile's id. The id goes through
            // its string form into Short.valueOf, so an id such as 40000, outside the short range,
            // throws NumberFormatException.
            TKasjerTileSettings kasjerTileSettings = TileSettingsReader.readTileSettings(new TKasjerTileSettings(),
                    Short.valueOf(String.valueOf(currentClickedData.getId())),
                    TRaportKafUstPK.TypWidoku.KASJER.getValue());
            // With no stored parent, the clicked tile becomes the parent of the cashier view.
            if (kasjerTileSettings.getParentId() == null) {
                kasjerTileSettings.setParentId(currentClickedData.getId());
            }
            List< TAbstractKasjerTile> dataToUse = getTileEngine().getChildren(currentClickedData, TAbstractKasjerTile.class);
            if (!TObjectUtil.nullOrEmpty(dataToUse)) {
                // Parameter names come from the first child. The chosen map is seeded with a
                // separate HashMap copy only when no choice was saved, so a saved choice survives
                // and later edits to it leave the parameter map unchanged.
                kasjerTileSettings.setParamMap(dataToUse.get(0).getParamsWithNamesOnly());
                if (TObjectUtil.nullOrEmpty(kasjerTileSettings.getChoosenParamMap())) {
                    kasjerTileSettings.setChoosenParamMap(new HashMap<>(dataToUse.get(0).getParamsWithNamesOnly()));
                }
            } else {
                // A clicked tile without cashier children yields no next view.
                return null;
            }
            // Converts the children into TViewKasjerTile views captioned with the clicked tile's
            // name, then places them in a grid with posInLine tiles per row.
            return TSimpleUtil.locateInGrid(TTileConverter.convertToView(dataToUse, TViewKasjerTile.class, getNavigator(), kasjerTileSettings, currentClickedData.getTileName(), getTileEngine()),
                    kasjerTileSettings.getPosInLine());
        }
        return null;
    }

    @Override
    public String getNoNextLevelDataMessage() {
        if (getDb().isCentrala()) {
            return "Wybrany sklep nie ma kasjerów";
        } else {
            return "Wybrany magazyn nie ma kasjerów";
        }
    }

    @Override
    List<ChartData<ITileData>> createTileChartData() {
        // Natural order of the tiles follows the static sort direction and property on
        // TAbstractTileData, which the factory's map overload sets.
        Collections.sort(data);
        // The cast throws ClassCastException unless the settings passed to the constructor are
        // TSklepTileSettings.
        return TTileChartDataFactory.getInstance().convert(data, (TSklepTileSettings) tileSettings);
    }

    @Override
    public String getLevelCaption() {
        if (getDb().isCentrala()) {
            // An empty parentCaption gives the generic caption. Otherwise the group name is
            // inserted in bold HTML.
            return TObjectUtil.nullOrEmpty(parentCaption) ? "Stan sklepów - według sklepów" : "Stan sklepów dla grupy <b>" + parentCaption + "</b> - według sklepów";
        } else {
            return TObjectUtil.nullOrEmpty(parentCaption) ? "Stan magazynów - według magazynów" : "Stan magazynów dla grupy <b>" + parentCaption + "</b> - według magazynów";
        }

    }

    @Override
    public List<Object> getIds() {
        return TTileIdsReader.read(data);
    }

    @Override
    public short getParentViewId() {
        // A level opened without a parent id reports the fixed SKLEPY parent view.
        return getParentId() != null ? super.getParentViewId() : IViewTileParentIds.SKLEPY;
    }

    @Override
    public ITileData getFirstTileData() {
        // Throws IndexOutOfBoundsException when the list is empty.
        return data.get(0);
    }

    @Override
    protected TAbstractTileData findSumTile() {
        // Returns the first tile flagged as a sum, or null when none is flagged.
        for (TAbstractTileData tileData : data) {
            if (tileData.isSumTile()) {
                return (TAbstractTileData) tileData;
            }
        }
        return null;
    }

    @Override
    public Number getAppriopriateMaxValue() {

        // Any valueToShow other than GOTOWKA or IL_PAR, UTARG included, falls back to the UTARG
        // maximum. Each branch passes a raw ArrayList copy of the tiles.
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
    public String getMultiName() {
        if (getDb().isCentrala()) {
            return "Sklepy: ";
        } else {
            return "Magazyny: ";
        }
    }
}
