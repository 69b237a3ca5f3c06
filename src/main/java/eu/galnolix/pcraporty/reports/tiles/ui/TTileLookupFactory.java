/*
 * Builds a tile lookup object for the tile level that is currently shown, starting either from a
 * chart module or from the view tiles held in a container. Both getInstance overloads choose a
 * branch by runtime type and gather the tile ids, a parent id and the parent view id. They then
 * hand these to createKasjer, createSklep or createGrupa. Each of those builds the level's
 * settings, wraps them in a lookup tied to the tile container and stores the parent view id on it.
 * A type that matches no branch gives null.
 */
package eu.galnolix.pcraporty.reports.tiles.ui;

import com.vaadin.ui.Component;

import eu.galnolix.pcraporty.reports.general.ui.TGrupySklepowSelectionList;
import eu.galnolix.pcraporty.reports.tiles.data.ITileData;
import eu.galnolix.pcraporty.reports.tiles.data.TAbstractKasjerTile;
import eu.galnolix.pcraporty.reports.tiles.data.TGrupaSklepowTileSettings;
import eu.galnolix.pcraporty.reports.tiles.data.TKasjerTile;
import eu.galnolix.pcraporty.reports.tiles.data.TKasjerTileSettings;
import eu.galnolix.pcraporty.reports.tiles.data.TSklepTileSettings;
import eu.galnolix.pcraporty.reports.tileschart.ui.TAbstractChartModule;
import eu.galnolix.pcraporty.reports.tileschart.ui.TGrupaSklepowChartModule;
import eu.galnolix.pcraporty.reports.tileschart.ui.TKasjerChartModule;
import eu.galnolix.pcraporty.reports.tileschart.ui.TMagazynChartModule;
import eu.galnolix.pcraporty.reports.tileschart.ui.TPodGrupaSklepowChartModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TTileLookupFactory {

    public static TAbstractTileLookup<?> getInstance(ITileContainer tileContainer, TAbstractChartModule chartModule) {

        // The first module type goes to the cashier lookup and the second to the shop lookup.
        // Sub-group modules pass false to createGrupa, which means child mode, and group modules
        // pass true, which means parent mode.
        if (chartModule instanceof TKasjerChartModule) {
            // Requires the module's first tile data to be a TKasjerTile, because its names-only
            // parameter map seeds the cashier settings.
            return createKasjer(chartModule.getIds(), chartModule.getParentId(), tileContainer, chartModule.getParentViewId(), ((TKasjerTile) chartModule.getFirstTileData()).getParamsWithNamesOnly());
        } else if (chartModule instanceof TMagazynChartModule) {
            return createSklep(chartModule.getIds(), chartModule.getParentId(), tileContainer, chartModule.getParentViewId());
        } else if (chartModule instanceof TPodGrupaSklepowChartModule) {
            return createGrupa(chartModule.getIds(), chartModule.getParentId(), tileContainer, chartModule.getParentViewId(), false);
        } else if (chartModule instanceof TGrupaSklepowChartModule) {
            return createGrupa(chartModule.getIds(), chartModule.getParentId(), tileContainer, chartModule.getParentViewId(), true);
        }
        return null;
    }

    /**
     * Every component from the iterator must be a TAbstractViewTile, because each one is cast. Ids
     * are collected in iteration order, but the parent id and the tile that decides the branch
     * both come from the last tile seen.
     */
    public static TAbstractTileLookup<?> getInstance(ITileContainer tileContainer, Iterator<? extends Component> abstractViewTiles, short parentViewId) {
        List<Object> ids = new ArrayList<>();
        Object parentId = null;
        TAbstractViewTile<?, ?> abstractViewTile = null;
        for (Iterator<? extends Component> it = abstractViewTiles; it.hasNext();) {
            abstractViewTile = (TAbstractViewTile<?, ?>) it.next();
            ITileData tileData = abstractViewTile.getTileData();
            ids.add(tileData.getId());
            parentId = tileData.getParentId();
        }
        // Happens when no tile reported a parent id, including an empty iterator. The short is
        // boxed, so a parentViewId of 5 gives the parent id Short 5. With an empty iterator
        // abstractViewTile stays null, no instanceof test matches and null is returned.
        if (parentId == null) {
            parentId = parentViewId;
        }
        if (abstractViewTile instanceof TViewGrupaSklepowTile) {
            // The parent or child mode is taken from the last tile's data, not chosen per tile.
            return createGrupa(ids, parentId, tileContainer, parentViewId, ((TViewGrupaSklepowTile) abstractViewTile).getTileData().isParent());
        } else if (abstractViewTile instanceof TViewMagazynTile) {
            return createSklep(ids, parentId, tileContainer, parentViewId);
        } else if (abstractViewTile instanceof TViewKasjerTile) {
            return createKasjer(ids, parentId, tileContainer, parentViewId, ((TAbstractKasjerTile) abstractViewTile.getTileData()).getParamsWithNamesOnly());
        }
        return null;
    }

    /**
     * The chosen map starts as a separate HashMap copy of the full parameter map, so edits to the
     * chosen entries leave the full map's own entries untouched.
     */
    public static TViewKasjerTileLookup createKasjer(List<Object> ids, Object parentId, ITileContainer tileContainer, short parentViewId, Map<String, String> paramWithNames) {
        TKasjerTileSettings tileSettings = new TKasjerTileSettings(ids, parentId);
        tileSettings.setParamMap(paramWithNames);
        tileSettings.setChoosenParamMap(new HashMap(tileSettings.getParamMap()));
        TViewKasjerTileLookup lookup = new TViewKasjerTileLookup(tileSettings, tileContainer);
        lookup.setParentViewId(parentViewId);
        return lookup;
    }

    public static TViewMagazynTileLookup createSklep(List<Object> ids, Object parentId, ITileContainer tileContainer, short parentViewId) {
        TViewMagazynTileLookup lookup = new TViewMagazynTileLookup(new TSklepTileSettings(ids, parentId), tileContainer);
        lookup.setParentViewId(parentViewId);
        return lookup;
    }

    public static TViewGrupaSklepowTileLookup createGrupa(List<Object> ids, Object parentId, ITileContainer tileContainer, short parentViewId, boolean isParent) {
        TViewGrupaSklepowTileLookup lookup = new TViewGrupaSklepowTileLookup(new TGrupaSklepowTileSettings(ids, parentId), tileContainer);
        // A true isParent gives PARENT_MODE and a false one gives CHILD_MODE, which is the only
        // difference between a group lookup and a sub-group lookup.
        if (isParent) {
            lookup.setGrupaSklepowMode(TGrupySklepowSelectionList.GrupaSklepowMode.PARENT_MODE);
        } else {
            lookup.setGrupaSklepowMode(TGrupySklepowSelectionList.GrupaSklepowMode.CHILD_MODE);
        }
        lookup.setParentViewId(parentViewId);
        return lookup;

    }

}
