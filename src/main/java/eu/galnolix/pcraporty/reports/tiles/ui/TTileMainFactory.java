/*
 * Builds the first level of the tiles report, either as a chart module or as a list of view tiles.
 * It uses shop groups when the engine returns any and single shops otherwise. Settings come from
 * the report configuration's serialized parameter when a configuration is given. Otherwise they
 * are read through TileSettingsReader for the level's parent id and view type. While building view
 * tiles it stores the largest revenue under the session attribute "maxUtarg", which
 * TUtargChartCreator reads so all revenue bars share one scale. A single shared instance is
 * exposed through getInstance.
 */
package eu.galnolix.pcraporty.reports.tiles.ui;

import com.vaadin.server.VaadinSession;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.pcm7.reports.tiles.data.TPCM7MagazynTile;
import eu.galnolix.pcraporty.pcm7.reports.tiles.data.TPCM7TileEngine;
import eu.galnolix.pcraporty.reports.general.data.TRaportKonfig;
import eu.galnolix.pcraporty.reports.tiles.data.TAbstractTileData;
import eu.galnolix.pcraporty.reports.tiles.data.TGrupaSklepowTile;
import eu.galnolix.pcraporty.reports.tiles.data.TGrupaSklepowTileSettings;
import eu.galnolix.pcraporty.reports.tiles.data.TRaportKafUstPK;
import eu.galnolix.pcraporty.reports.tiles.data.TSklepTile;
import eu.galnolix.pcraporty.reports.tiles.data.TSklepTileSettings;
import eu.galnolix.pcraporty.reports.tiles.data.TTileConverter;
import eu.galnolix.pcraporty.reports.tiles.data.TTileEngine;
import eu.galnolix.pcraporty.reports.tiles.data.TileSettingsReader;
import eu.galnolix.pcraporty.reports.tileschart.ui.TAbstractChartModule;
import eu.galnolix.pcraporty.reports.tileschart.ui.TGrupaSklepowChartModule;
import eu.galnolix.pcraporty.reports.tileschart.ui.TMagazynChartModule;
import eu.galnolix.pcraporty.ui.TUriParams;
import eu.galnolix.pcutils.TObjectUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TTileMainFactory {

    private static final TTileMainFactory INSTANCE = new TTileMainFactory();

    public static TTileMainFactory getInstance() {
        return INSTANCE;
    }

    /**
     * This path always builds the store (magazyn) level. Saved settings are used if the
     * configuration holds any, and the stored shop defaults otherwise.
     */
    public TAbstractChartModule createTileChartModuleForPCM(TJPADatabase db, TUriParams param, TRaportKonfig config) {
        TPCM7TileEngine engine = new TPCM7TileEngine(db);
        TSklepTileSettings sklepTileSettings = readSklepTileSettings(getTileSettingsIfExists(config));
        List<TPCM7MagazynTile> tiles = engine.getMagazynyPlusSuma();
        return new TMagazynChartModule(tiles, sklepTileSettings).setTileEngine(engine);
    }

    public TAbstractChartModule createTileChartModule(TJPADatabase db, TUriParams param, TRaportKonfig config) {
        TTileEngine engine = new TTileEngine(db);
        TSklepTileSettings sklepTileSettings = getTileSettingsIfExists(config);
        Map<TGrupaSklepowTile, List<TGrupaSklepowTile>> grupySklepow = engine.getGrupySklepow();
        if (!TObjectUtil.nullOrEmpty(grupySklepow)) {
            // Saved settings are cast to the group type here, so a configuration saved at group
            // level must hold group settings. Without saved settings, the group defaults stored
            // under GRUPY_SKLEPOW are read.
            TGrupaSklepowTileSettings grupaSklepowTileSettings = sklepTileSettings != null ? (TGrupaSklepowTileSettings) sklepTileSettings : TileSettingsReader.readTileSettings(new TGrupaSklepowTileSettings(), IViewTileParentIds.GRUPY_SKLEPOW, TRaportKafUstPK.TypWidoku.GRUPA_SKLEPOW.getValue().shortValue());
            return new TGrupaSklepowChartModule(grupySklepow, grupaSklepowTileSettings).setTileEngine(engine);
        }
        // Only reached when the engine returned no groups; the shop-level defaults are applied
        // only if nothing was saved.
        sklepTileSettings = readSklepTileSettings(sklepTileSettings);
        List<TSklepTile> sklepy = engine.getSklepyPlusSuma();

        return new TMagazynChartModule(sklepy, sklepTileSettings).setTileEngine(engine);
    }

    /**
     * Returns the given settings unchanged when they are not null. Otherwise it reads the settings
     * stored for the SKLEPY parent id and the SKLEP view type.
     */
    public TSklepTileSettings readSklepTileSettings(TSklepTileSettings sklepTileSettings) {
        return sklepTileSettings != null ? sklepTileSettings : TileSettingsReader.readTileSettings(new TSklepTileSettings(), IViewTileParentIds.SKLEPY, TRaportKafUstPK.TypWidoku.SKLEP.getValue().shortValue());
    }

    private List<? extends TAbstractViewTile<?, ?>> createSklepyTiles(TTileNavigator tileNavigator, TSklepTileSettings settings, TTileEngine engine) {
        TSklepTileSettings sklepTileSettings = readSklepTileSettings(settings);
        // Covers the case where the reader also yields nothing, so the converter always receives a
        // settings object.
        if (sklepTileSettings == null) {
            sklepTileSettings = new TSklepTileSettings();
        }
        List<TSklepTile> sklepTiles = engine.getSklepyPlusSuma();
        // Records the largest revenue across every tile in the returned list, so that each revenue
        // chart on this level is drawn against the same maximum.
        VaadinSession.getCurrent().setAttribute("maxUtarg", TAbstractTileData.max(sklepTiles, TAbstractTileData.TileComparableProperty.UTARG));
        return TTileConverter.convertToView(sklepTiles, TViewMagazynTile.class, tileNavigator, sklepTileSettings, null, engine);
    }

    private List<? extends TAbstractViewTile<?, ?>> createGrupySklepowTiles(Map<TGrupaSklepowTile, List<TGrupaSklepowTile>> grupySklepow, TTileNavigator tileNavigator, TGrupaSklepowTileSettings settings, TTileEngine engine) {
        TGrupaSklepowTileSettings grupaSklepowTileSettings;
        List<TViewGrupaSklepowTile> grupaSklepowViews = new LinkedList<>();
        grupaSklepowTileSettings = settings != null ? settings : TileSettingsReader.readTileSettings(new TGrupaSklepowTileSettings(), IViewTileParentIds.GRUPY_SKLEPOW, TRaportKafUstPK.TypWidoku.GRUPA_SKLEPOW.getValue().shortValue());

        for (TGrupaSklepowTile grupaSklepowTile : grupySklepow.keySet()) {
            TViewGrupaSklepowTile grupaSklepowView = TTileConverter.convertToView(grupaSklepowTile, TViewGrupaSklepowTile.class, tileNavigator, grupaSklepowTileSettings, null, engine);
            // The children's settings are read with the group's own id as the parent id. That id
            // goes through its string form into a Short, so it must be numeric and within short
            // range, or a NumberFormatException is thrown.
            grupaSklepowView.setChildren(TTileConverter.convertToView(grupySklepow.get(grupaSklepowTile), TViewGrupaSklepowTile.class, tileNavigator, TileSettingsReader.readTileSettings(new TGrupaSklepowTileSettings(), Short.valueOf(String.valueOf(grupaSklepowTile.getId())), TRaportKafUstPK.TypWidoku.GRUPA_SKLEPOW.getValue().shortValue()), null, engine));
            // Runs after the children are attached, so the rebuilt view includes them.
            grupaSklepowView.recreateUI();
            grupaSklepowViews.add(grupaSklepowView);
        }
        // Map key order is whatever the map gives, so the final order comes from the natural
        // ordering of TViewGrupaSklepowTile.
        Collections.sort(grupaSklepowViews);
        return grupaSklepowViews;

    }

    public List<? extends TAbstractViewTile<?, ?>> createTilesToShow(TTileNavigator tileNavigator, TTileEngine engine, TRaportKonfig config) {
        TSklepTileSettings settings = getTileSettingsIfExists(config);
        Map<TGrupaSklepowTile, List<TGrupaSklepowTile>> grupySklepow = engine.getGrupySklepow();
        if (!TObjectUtil.nullOrEmpty(grupySklepow)) {
            // Only the top-level groups (the map keys) count toward the shared maximum; sub-groups
            // are not included.
            VaadinSession.getCurrent().setAttribute("maxUtarg", TAbstractTileData.max(new ArrayList<>(grupySklepow.keySet()), TAbstractTileData.TileComparableProperty.UTARG));
        }
        return !TObjectUtil.nullOrEmpty(grupySklepow) ? createGrupySklepowTiles(grupySklepow, tileNavigator, settings, engine) : createSklepyTiles(tileNavigator, settings, engine);
    }

    /**
     * Uses a short-lived engine that is closed before returning. The result is true when there are
     * no shop groups, which means single shops form the first level.
     */
    public boolean isSklepyFirstLevel(TJPADatabase db) {
        TTileEngine tileEngine = new TTileEngine(db);
        boolean sklepyFirstLevel = TObjectUtil.nullOrEmpty(tileEngine.getGrupySklepow());
        tileEngine.close();
        return sklepyFirstLevel;
    }

    public TSklepTileSettings getTileSettingsIfExists(TRaportKonfig config) {
        if (config != null) {
            // Whatever object the configuration's parameter deserializes to is cast to shop
            // settings. Group settings also pass this cast, since createTileChartModule casts the
            // result on to the group type.
            return (TSklepTileSettings) TObjectUtil.deserialize(config.getRaportParam());
        }
        return null;
    }

}
