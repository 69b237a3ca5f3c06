/*
 * Builds view tiles from tile data. A view class is instantiated reflectively, wired to its data,
 * navigator, settings, caption and engine, and only then asked to create its UI. The list variant
 * repeats this for each item and sorts the resulting views.
 */
package eu.galnolix.pcraporty.reports.tiles.data;

import eu.galnolix.pcraporty.reports.tiles.ui.ITileNavigator;
import eu.galnolix.pcraporty.reports.tiles.ui.TAbstractViewTile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TTileConverter {

    public static <T extends TAbstractViewTile<X, Z>, X extends ITileData, Z extends TAbstractTileSettings> T convertToView(X tileData,
            Class<T> viewClass, ITileNavigator tileNavigator, Z tileSettings, String parentCaption, ITileEngine engine) {

        try {
            T view = viewClass.newInstance();

            // The settings' sort order is copied onto the data before the view receives it, so the
            // data sorts the way the settings ask.
            tileData.setSortAsc(tileSettings.isSortAsc());
            tileData.setTileSortProperty(tileSettings.getSortProperty());

            view.setTileData(tileData);
            view.setTileNavigator(tileNavigator);
            view.setPanelCaption(tileData.getTileName());
            view.setSumTile(tileData.isSumTile());
            view.setTileSettings(tileSettings);
            view.setParentCaption(parentCaption);
            view.setTileEngine(engine);
            // createUI runs only after every setter above, so the UI is built from fully wired
            // state.
            view.createUI();

            return view;

        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
        // Reached only when reflective instantiation throws, for example when the view class has
        // no accessible no-argument constructor; callers then get null.
        return null;
    }

    public static <T extends TAbstractViewTile<X, Z>, X extends ITileData, Z extends TAbstractTileSettings> List<T> convertToView(List<X> tileData,
            Class<T> viewClass, ITileNavigator tileNavigator, Z tileSettings, String parentCaption, ITileEngine engine) {
        List<T> views = new ArrayList<>();
        for (X td : tileData) {
            views.add(TTileConverter.convertToView(td, viewClass, tileNavigator, tileSettings, parentCaption, engine));
        }
        Collections.sort(views);
        return views;
    }

    public static <T extends TAbstractViewTile<?, ?>, X extends ITileData, Z extends TAbstractTileSettings> X convertToData(T tileView,
            Class<X> dataClass, ITileNavigator tileNavigator) {
        throw new UnsupportedOperationException();
    }

}
