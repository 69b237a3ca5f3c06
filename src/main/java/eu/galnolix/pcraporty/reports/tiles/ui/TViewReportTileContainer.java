/*
 * Shows the stock-state report as tiles. launch creates the navigator, reads the configuration id
 * and, in a non-interruptible background runner, builds the tiles with initContainer before
 * calling createUI. For a central database the tiles come from TTileMainFactory with a
 * TTileEngine; otherwise they are warehouse tiles plus a sum tile from a TPCM7TileEngine.
 * locateComponents starts the refresh schedule and shows the first view. Each refresh re-queries
 * every tile through the engine inside UI.access, rebuilds the view, and reschedules if the
 * configured interval changed.
 */
package eu.galnolix.pcraporty.reports.tiles.ui;

import com.vaadin.data.Property;
import com.vaadin.server.Page;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.UI;

import eu.galnolix.export.TExportParams;
import eu.galnolix.pcraporty.pcm7.reports.tiles.data.TPCM7TileEngine;
import eu.galnolix.pcraporty.rapscheduler.TRapSchedule;
import eu.galnolix.pcraporty.reports.general.data.TRaportKonfig;
import eu.galnolix.pcraporty.reports.tiles.data.ITileEngine;
import eu.galnolix.pcraporty.reports.tiles.data.TGrupaSklepowTileSettings;
import eu.galnolix.pcraporty.reports.tiles.data.TSklepTileSettings;
import eu.galnolix.pcraporty.reports.tiles.data.TTileConverter;
import eu.galnolix.pcraporty.reports.tiles.data.TTileEngine;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcraporty.ui.TUriParams;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IUIActionRunner;
import eu.galnolix.ui.TGridFitter;
import eu.galnolix.ui.TUIActionRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TViewReportTileContainer extends TAbstractReportTileContainer {

    private static final long serialVersionUID = 1L;
    private TAbstractTileLookup<?> configLookup;
    /**
     * Interval in minutes that locateComponents passes to startSchedule, and the value the refresh
     * task compares against the settings' interval.
     */
    protected short refreshInterval = 30;
    protected short parentViewId;
    protected ITileEngine engine;

    @Override
    protected void processGoBack() {
        super.processGoBack();
        // resetMaxKwota clears the static threshold maximum after leaving a level.
        TGrupaSklepowTileSettings.resetMaxKwota();
    }

    @Override
    public void showConfigLookup() {
        getApp().showInSubWindow(getConfigLookup(), false, true);
    }

    /**
     * Creates a new lookup on every call from an iterator over allTiles and the parent view id,
     * and keeps the latest one in configLookup.
     */
    @Override
    public TAbstractTileLookup<?> getConfigLookup() {
        configLookup = TTileLookupFactory.getInstance(this, allTiles.iterator(), getParentViewId());
        return configLookup;
    }

    @Override
    public void handleTileSortChange() {
        Collections.sort(allTiles);
        changeCurrentViewSettings(allTiles.get(0).getTileSettings());
    }

    /**
     * Starts the schedule before the first layout, and then shows the view using the first tile's
     * settings; allTiles must not be empty.
     */
    @Override
    public void locateComponents() {
        startSchedule(refreshInterval, TimeUnit.MINUTES);
        changeCurrentViewSettings(allTiles.get(0).getTileSettings());
    }

    public void replaceContent(ComponentContainer newContent) {
        locateView(newContent);
    }

    /**
     * Prefers a sum tile among the tiles in the content and otherwise searches all tiles; the
     * result may still be null.
     */
    @Override
    public TAbstractViewTile<?, ?> getMainPanel(ComponentContainer content) {
        List<TAbstractViewTile<?, ?>> tilesToShow = getTilesFromContainer(content);
        TAbstractViewTile<?, ?> sumTile = findSumTile(tilesToShow);
        if (sumTile == null) {
            sumTile = findSumTile(allTiles);
        }
        return sumTile;
    }

    /**
     * Removes every child except the toolbar, using the iterator's remove to delete while
     * iterating.
     */
    public void removeContent() {
        for (Iterator<Component> it = iterator(); it.hasNext();) {
            if (!it.next().equals(toolbar)) {
                it.remove();
            }
        }
    }

    /**
     * Throws ClassCastException if the navigator is not a TTileNavigator.
     */
    public TTileNavigator getNavigator() {
        return (TTileNavigator) navigator;
    }

    public void setNavigator(TTileNavigator navigator) {
        this.navigator = navigator;
    }

    @Override
    public IRefreshTask getRefreshTask() {
        return new IRefreshTask() {
            // Runs on the executor thread. When the app or session is gone, it stops the executor
            // and returns. Otherwise, the tile work runs through UI.access under the session lock,
            // and the engine is closed after each attempt even if refreshing fails.
            @Override
            public void processRefresh() {
                try {
                    // sprawdzamy czy sesja nie znikla; jesli tak, zatrzymujemy odswiezanie
                    if ((getApp() == null || getApp().getSession() == null) && refresher != null) {
                        refresher.shutdownNow();
                        return;
                    }
                    UI.getCurrent().access(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                for (TAbstractViewTile<?, ?> viewTile : allTiles) {
                                    engine.refreshTile(viewTile.getTileData());
                                }
                                changeCurrentViewSettings(currentTileSettings);
                                // If the settings now carry a different interval, startSchedule
                                // replaces the executor with one using the new interval.
                                if (currentTileSettings.getRefreshInterval() != refreshInterval) {
                                    startSchedule(currentTileSettings.getRefreshInterval(), TimeUnit.MINUTES);
                                }
                            } finally {
                                // zwalniamy polaczenie
                                engine.close();
                            }
                        }
                    });
                } catch (Exception e) {
                    // Catching here keeps the exception from leaving run(); a
                    // ScheduledExecutorService cancels later runs of a fixed-delay task that
                    // throws.
                    e.printStackTrace();
                } finally {
                    // odblokowujemy sesje do uzycia z innych watkow
                    if (getApp() != null && getApp().getSession() != null && getApp().getSession().hasLock()) {
                        getApp().getSession().unlock();
                    }
                }
            }
        };
    }

    @Override
    protected TStanSklepowShortcutForm.StanSklepowPresentation getPresentation() {
        return TStanSklepowShortcutForm.StanSklepowPresentation.TILE;
    }

    @Override
    protected void handleBrowserWindowResize(Page.BrowserWindowResizeEvent event) {
        // Refits the displayed grid to the new browser width; the current view must be a
        // GridLayout.
        TGridFitter.getInstance().fitGrid((GridLayout) getCurrentView(), event.getWidth());
    }

    @Override
    protected void handleHideEmptyChange(Property.ValueChangeEvent event) {
        // Takes the hide-empty flag from the sum tile's settings; it throws if allTiles has no sum
        // tile.
        currentTileSettings.setHideEmpty(findSumTile(allTiles).getTileSettings().isHideEmpty());
    }

    @Override
    public String getReportTitle() {
        // The title depends on whether the database is a central one.
        if (getDb().isCentrala()) {
            return "Stan sklepów - kafelki";
        }
        return "Stan magazynów - kafelki";
    }

    /**
     * Runs in the background action before createUI. With a central database, the factory builds
     * the tiles, and the parent view id depends on whether shops are the first level. Otherwise,
     * settings are deserialized from the stored configuration or defaulted, and the warehouses
     * plus the sum are converted to TViewMagazynTile. allTiles is a copy, so replacing tilesToShow
     * later does not change it.
     */
    private void initContainer() {
        TRaportKonfig konfig = readRaportKonfig();
        TTileMainFactory factory = TTileMainFactory.getInstance();
        List<TAbstractViewTile<?, ?>> tiles;
        if (getDb().isCentrala()) {
            engine = new TTileEngine(getDb());
            tiles = (List<TAbstractViewTile<?, ?>>) (List) factory.createTilesToShow((TTileNavigator) navigator, (TTileEngine) engine, konfig);
            setTilesToShow(tiles);
            if (factory.isSklepyFirstLevel(getDb())) {
                setParentViewId(IViewTileParentIds.SKLEPY);
            } else {
                setParentViewId(IViewTileParentIds.GRUPY_SKLEPOW);
            }
        } else {
            engine = new TPCM7TileEngine(getDb());
            TSklepTileSettings settings = getTileSettingsIfExists(konfig);
            if (TObjectUtil.isNull(settings)) {
                settings = new TSklepTileSettings();
            }
            tiles = TTileConverter.convertToView(((TPCM7TileEngine) engine).getMagazynyPlusSuma(), TViewMagazynTile.class,
                    navigator, settings, "", engine);
            setTilesToShow(tiles);
            setParentViewId(IViewTileParentIds.MAGAZYNY);
        }
        setAllTiles(new ArrayList<TAbstractViewTile<?, ?>>(getTilesToShow()));
    }

    /**
     * Returns null without a configuration; the cast assumes the stored parameters deserialize to
     * TSklepTileSettings.
     */
    public TSklepTileSettings getTileSettingsIfExists(TRaportKonfig config) {
        if (config != null) {
            return (TSklepTileSettings) TObjectUtil.deserialize(config.getRaportParam());
        }
        return null;
    }

    @Override
    public void launch(TUriParams uriParams) {
        // The navigator is created first because the tiles built in initContainer and the
        // back-button logic both use it.
        navigator = new TTileNavigator(this);
        configId = uriParams.getRapKonfigId();
        IUIActionRunner runner = new TUIActionRunner();
        runner.setInitialProgressMssg(TApplicationContextHelper.getMessage("please.wait.data.calculation"));
        runner.setActionCode(new IUIActionRunner.IUIActionCode() {
            @Override
            public void runCode(IUIActionRunner runner) throws Exception {
                initContainer();
            }
        });
        runner.setRefreshUICode(new IUIActionRunner.IUIActionCode() {
            @Override
            public void runCode(IUIActionRunner runner) throws Exception {
                createUI();
            }
        });
        runner.setInterruptible(false);
        runner.execute();

    }

    public TExportParams getExportParams() {
        return null;
    }

    @Override
    public void runReportFromScheduler(TRapSchedule schedule) throws Exception {
    }
}
