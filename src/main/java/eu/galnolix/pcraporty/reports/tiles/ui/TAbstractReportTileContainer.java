/*
 * Builds a Vaadin module that shows report tiles: a header holds a toolbar and a caption for the
 * current level, above a vertical split panel with a main panel on top and a grid of visible tiles
 * below. doCreateUI creates the components, attaches the listeners, and then calls the subclass's
 * locateComponents. changeCurrentViewSettings hands one settings object to every tile in allTiles
 * and filters them with isTileToShow into tilesToShow. It then lays them out in a grid and passes
 * it to locateView, which rebuilds the module's children. startSchedule runs the subclass's
 * refresh task on a single-thread executor, and both that executor and the window-resize listener
 * are stored as session attributes.
 */
package eu.galnolix.pcraporty.reports.tiles.ui;

import com.vaadin.data.Property;
import com.vaadin.server.Page;
import com.vaadin.server.ThemeResource;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractSplitPanel;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.VerticalSplitPanel;

import eu.galnolix.pcraporty.reports.general.data.TRaportKonfig;
import eu.galnolix.pcraporty.reports.general.data.TReportDeserializer;
import eu.galnolix.pcraporty.reports.general.ui.IReportViewer;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutButton;
import eu.galnolix.pcraporty.reports.tiles.data.ITileData;
import eu.galnolix.pcraporty.reports.tiles.data.TAbstractTileSettings;
import eu.galnolix.pcraporty.reports.tiles.data.TSklepTileSettings;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IUIActionRunner;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TGridFitter;
import eu.galnolix.ui.TSimpleUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class TAbstractReportTileContainer extends TAbstractModule implements ITileContainer, IReportViewer {

    private static final long serialVersionUID = 1L;
    /**
     * CSS style name set on the caption label that shows the current hierarchy level.
     */
    private static final String CENTER_TITLE_LABEL_STYLE_NAME = "aktualny-widok";
    protected Button showConfigButton;
    protected Button goBackButton;
    protected VerticalSplitPanel verticalSplitPanel;
    protected ComponentContainer currentView;
    protected HorizontalLayout toolbar;
    protected VerticalLayout header;
    /**
     * Label wyswietlajacy biezacy poziom hierarchi
     */
    protected Label actualViewInfo;
    /**
     * Height of the main panel, stored by locateView so that handleSplitterClick can restore the
     * split after collapsing it to zero.
     */
    protected float splitPosition;
    /**
     * Replaced by each startSchedule call; killRefresher expects it to be non-null.
     */
    protected ScheduledExecutorService refresher;
    /**
     * Obiekt odpowiedzialny za sterowanie widokami kafelkow, implementowalny w
     * klasach dziedziczacych.
     */
    protected ITileNavigator navigator;
    /**
     * DTO przechowujace opcje widoku kafelkow.
     */
    protected TAbstractTileSettings currentTileSettings;
    /**
     * Lista wszystkich mozliwych widokow.
     */
    private List<? extends ITileData> tileDatas;
    /**
     * Initial split position in pixels, used only until locateView sets the split to the main
     * panel's height.
     */
    private static final short SPLIT_POS = 80;
    /**
     * Overwritten from the current settings at the end of every changeCurrentViewSettings call.
     */
    protected short refreshInterval;
    protected short parentViewId;
    /**
     * Kafelki do wyswietlenia w biezacym widoku
     */
    protected List<TAbstractViewTile<?, ?>> tilesToShow;
    /**
     * Wszystkie mozliwe kafelki do wyswietlenia w biezacym widoku
     */
    protected List<TAbstractViewTile<?, ?>> allTiles;
    /**
     * Identyfikator raportu; parametry konfiguracyjne zawarte sa w
     * {@code TRaportKonfig}
     */
    protected Object configId;

    /**
     * Leaves navigator null, so it must be set before doCreateUI, because showOrHideBackButton
     * dereferences it.
     */
    public TAbstractReportTileContainer() {
    }

    public TAbstractReportTileContainer(ITileNavigator navigator) {
        this.navigator = navigator;
    }

    public List<? extends ITileData> getTileDatas() {
        return tileDatas;
    }

    public void setTileDatas(List<? extends ITileData> tileDatas) {
        this.tileDatas = tileDatas;
    }

    public TAbstractTileSettings getCurrentTileSettings() {
        return currentTileSettings;
    }

    public void setCurrentTileSettings(TAbstractTileSettings currentTileSettings) {
        this.currentTileSettings = currentTileSettings;
    }

    public short getParentViewId() {
        return parentViewId;
    }

    public void setParentViewId(short parentViewId) {
        this.parentViewId = parentViewId;
    }

    public short getRefreshInterval() {
        return refreshInterval;
    }

    public void setRefreshInterval(short refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    /**
     * Sorts allTiles by their natural order and then applies the settings of the new first tile to
     * every tile; an empty allTiles throws IndexOutOfBoundsException.
     */
    @Override
    public void handleTileSortChange() {
        Collections.sort(allTiles);
        changeCurrentViewSettings(allTiles.get(0).getTileSettings());
    }

    /**
     * Casts each child in the container's iteration order, so a child that is not a
     * TAbstractViewTile raises ClassCastException.
     */
    public List<TAbstractViewTile<?, ?>> getTilesFromContainer(ComponentContainer container) {
        List<TAbstractViewTile<?, ?>> tiles = new ArrayList<TAbstractViewTile<?, ?>>();
        for (Iterator<Component> it = container.iterator(); it.hasNext();) {
            tiles.add((TAbstractViewTile<?, ?>) it.next());
        }
        return tiles;
    }

    public void setCurrentView(ComponentContainer currentView) {
        this.currentView = currentView;
    }

    public Label getActualViewInfo() {
        return actualViewInfo;
    }

    public void setActualViewInfo(Label actualViewInfo) {
        this.actualViewInfo = actualViewInfo;
    }

    /**
     * The order matters: initListeners attaches to buttons and the split panel that initComponents
     * creates, and locateComponents runs last so the subclass can lay them out.
     */
    protected void doCreateUI() {
        initComponents();
        initListeners();
        locateComponents();
    }

    protected void initComponents() {
        showConfigButton = new Button("Konfiguracja");
        showConfigButton.setIcon(new ThemeResource("img/settings.png"));
        goBackButton = new Button("Powrót");
        goBackButton.setIcon(new ThemeResource("img/cancel.png"));

        verticalSplitPanel = new VerticalSplitPanel();
        verticalSplitPanel.setSizeFull();
        verticalSplitPanel.setSplitPosition(SPLIT_POS, Unit.PIXELS);
        header = new VerticalLayout();
        actualViewInfo = new Label();
        actualViewInfo.setContentMode(ContentMode.HTML);
        actualViewInfo.setStyleName(CENTER_TITLE_LABEL_STYLE_NAME);
        toolbar = TSimpleUtil.createComponentsBar(TSimpleUtil.createCloseBrowserWindowButton(), showConfigButton, actualViewInfo);
        toolbar.addComponent(new TShortcutButton(this));
        // Runs after the toolbar exists, because it may insert goBackButton into it.
        showOrHideBackButton();
        toolbar.setSpacing(false);
        toolbar.setMargin(false);
        VerticalLayout toolbarWrapper = new VerticalLayout();
        toolbarWrapper.setStyleName("pcm-toolbar");
        toolbarWrapper.setWidth("100%");
        toolbarWrapper.addComponent(toolbar);
        // Vaadin detaches a component from its previous parent when it is added elsewhere, so the
        // header ends up with the toolbar wrapper and the caption label, right-aligned under it.
        header.addComponents(toolbarWrapper, actualViewInfo);
        header.setComponentAlignment(actualViewInfo, Alignment.TOP_RIGHT);
    }

    @Override
    public String getShortcutIconName() {
        return "img/kpireport.png";
    }

    @Override
    public Button.ClickListener getNewShortcutHandler() {
        return new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                showShorcutForm(false);
            }
        };
    }

    @Override
    public Button.ClickListener getEditShortcutHandler() {
        return new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                showShorcutForm(true);
            }
        };
    }

    /**
     * Copies four display options (hide-empty, sort property, sort direction, value to show) into
     * a new TSklepTileSettings whatever the concrete type of currentTileSettings; a view must
     * already have been built, or currentTileSettings is null.
     */
    private TSklepTileSettings collectRaportParamsForShortcutForm() {
        TSklepTileSettings p = new TSklepTileSettings();
        p.setHideEmpty(currentTileSettings.isHideEmpty());
        p.setSortProperty(currentTileSettings.getSortProperty());
        p.setSortAsc(currentTileSettings.isSortAsc());
        p.setValueToShow(currentTileSettings.getValueToShow());
        return p;
    }

    /**
     * When editing, the stored configuration is loaded into the form first and the live display
     * options afterwards; getPresentation lets the subclass choose the form's mode.
     */
    protected void showShorcutForm(boolean edit) {
        TStanSklepowShortcutForm form = new TStanSklepowShortcutForm(getPresentation());
        if (edit) {
            form.loadFromRaportKonfigEntity(readRaportKonfig());
        }
        form.loadFromRaportParams(collectRaportParamsForShortcutForm());
        getApp().showInSubWindow(form, false, true);
    }

    @Override
    public void backgroundProcessCallback(IModule.BackgroundProcessData d) {
        TRaportKonfig konfig = (TRaportKonfig) d.getResultId();
        TAbstractTileSettings tileSettings = (TAbstractTileSettings) TReportDeserializer.deserialize(konfig.getRaportParam());
        currentTileSettings.setHideEmpty(tileSettings.isHideEmpty());
        currentTileSettings.setSortProperty(tileSettings.getSortProperty());
        currentTileSettings.setSortAsc(tileSettings.isSortAsc());
        currentTileSettings.setValueToShow(tileSettings.getValueToShow());
        changeCurrentViewSettings(currentTileSettings);
    }

    abstract protected TStanSklepowShortcutForm.StanSklepowPresentation getPresentation();

    /**
     * Puts the back button at index 1 when the navigator is below the top level; at the top level
     * it removes the button only if getComponentIndex finds it (-1 means absent).
     */
    protected void showOrHideBackButton() {
        if (!navigator.isHighestLevel()) {
            toolbar.addComponent(goBackButton, 1);
        } else if (toolbar.getComponentIndex(goBackButton) != -1) {
            toolbar.removeComponent(goBackButton);
        }
    }

    /**
     * Shuts down any running executor first, so only one refresh schedule is active at a time.
     * With fixed delay, startSchedule(30, MINUTES) runs the first refresh 30 minutes after the
     * call and each later one 30 minutes after the previous run finishes.
     */
    public void startSchedule(long delay, TimeUnit timeUnit) {
        if (refresher != null && !refresher.isShutdown()) {
            refresher.shutdownNow();
        }
        refresher = Executors.newScheduledThreadPool(1);
        refresher.scheduleWithFixedDelay(new TileRefreshTask(getRefreshTask()), delay, delay, timeUnit);
        getApp().getSession().setAttribute("refresher", refresher);
    }

    protected void initListeners() {
        showConfigButton.addClickListener(new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                showConfigLookup();
            }
        });

        goBackButton.addClickListener(new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                processGoBack();
            }
        });

        verticalSplitPanel.addSplitterClickListener(new AbstractSplitPanel.SplitterClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void splitterClick(AbstractSplitPanel.SplitterClickEvent event) {
                handleSplitterClick();
            }

        });

        // Declared final so the session-locked runner below can register it.
        final Page.BrowserWindowResizeListener listener = new Page.BrowserWindowResizeListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void browserWindowResized(Page.BrowserWindowResizeEvent event) {
                handleBrowserWindowResize(event);
            }
        };

        // podpinamy listener i zapamietujemy go w sesji
        TObjectUtil.runWithLockOnSession(new IUIActionRunner.IUIActionCode() {
            @Override
            public void runCode(IUIActionRunner runner) throws Exception {
                Page.getCurrent().addBrowserWindowResizeListener(listener);
                getApp().getSession().setAttribute("resizeListener", listener);
            }
        });
    }

    /**
     * Copies the sort direction and property from the sum tile's data into the lookup's settings,
     * builds the lookup UI and accepts it with no event; if allTiles has no sum tile, findSumTile
     * returns null and this throws.
     */
    protected void handleSaveSettings() {
        TAbstractTileLookup<?> configLookup = getConfigLookup();
        configLookup.getTileSettings().setSortAsc(findSumTile(allTiles).getTileData().isSortAsc());
        configLookup.getTileSettings().setSortProperty(findSumTile(allTiles).getTileData().getTileSortProperty());
        configLookup.createUI();
        configLookup.handleAccept(null);
    }

    protected abstract void handleHideEmptyChange(Property.ValueChangeEvent event);

    protected abstract void handleBrowserWindowResize(Page.BrowserWindowResizeEvent event);

    /**
     * Toggles the top panel: a positive split collapses it to 0 px, and a zero split restores the
     * stored main-panel height.
     */
    protected void handleSplitterClick() {
        if (verticalSplitPanel.getSplitPosition() > 0) {
            verticalSplitPanel.setSplitPosition(0, Unit.PIXELS);
        } else {
            verticalSplitPanel.setSplitPosition(splitPosition, Unit.PIXELS);
        }
    }

    protected void processGoBack() {
        navigator.toPreviousView();
    }

    abstract public void locateComponents();

    /**
     * Uses the main panel's height both as the split position and as the maximum, so the divider
     * cannot be dragged below the panel. The content must be a GridLayout, because it is cast for
     * fitting to the browser width. All children are then replaced by the header and the split
     * panel, which takes the remaining height through expand ratio 1. The back button is updated
     * last because the navigator level may have changed.
     */
    public void locateView(ComponentContainer content) {
        ITileNavigableModule mainPanel = getMainPanel(content);
        verticalSplitPanel.setFirstComponent(mainPanel);
        splitPosition = mainPanel.getHeight();
        verticalSplitPanel.setSplitPosition(splitPosition, Unit.PIXELS);
        verticalSplitPanel.setMaxSplitPosition(mainPanel.getHeight(), mainPanel.getHeightUnits());
        verticalSplitPanel.setSecondComponent(content);
        actualViewInfo.setValue(mainPanel.getLevelCaption());
        TGridFitter.getInstance().fitGrid((GridLayout) content, Page.getCurrent().getBrowserWindowWidth());
        removeAllComponents();
        addComponents(header);
        addComponent(verticalSplitPanel);
        setSizeFull();
        content.setSizeFull();
        setExpandRatio(verticalSplitPanel, 1);
        showOrHideBackButton();

        setCurrentView(content); // aktualiezuje aktualnie wyswietlany widok
    }

    /**
     * @return Panel, ktory pojawi sie w gornej czesci ekranu
     */
    abstract ITileNavigableModule getMainPanel(ComponentContainer content);

    /**
     * Callback that the subclass supplies through getRefreshTask and that the scheduled executor
     * invokes.
     */
    protected interface IRefreshTask {

        void processRefresh();
    }

    /**
     * Adapts an IRefreshTask to Runnable; it runs on the executor's thread, not on a request
     * thread.
     */
    protected class TileRefreshTask implements Runnable {

        private IRefreshTask refreshTask;

        public TileRefreshTask(IRefreshTask refreshTask) {
            this.refreshTask = refreshTask;
        }

        @Override
        public void run() {
            refreshTask.processRefresh();
        }
    }

    public List<TAbstractViewTile<?, ?>> getTilesToShow() {
        return tilesToShow;
    }

    public void setTilesToShow(List<TAbstractViewTile<?, ?>> tilesToShow) {
        this.tilesToShow = tilesToShow;
    }

    public List<TAbstractViewTile<?, ?>> getAllTiles() {
        return allTiles;
    }

    public void setAllTiles(List<TAbstractViewTile<?, ?>> allTiles) {
        this.allTiles = allTiles;
    }

    public ComponentContainer getCurrentView() {
        return currentView;
    }

    /**
     * Returns the first tile in list order whose isSumTile is true, or null for a null or empty
     * list or when no tile matches.
     */
    protected TAbstractViewTile<?, ?> findSumTile(List<TAbstractViewTile<?, ?>> tilesToShow) {
        if (!TObjectUtil.nullOrEmpty(tilesToShow)) {
            for (TAbstractViewTile<?, ?> tile : tilesToShow) {
                if (tile.isSumTile()) {
                    return tile;
                }
            }
        }
        return null;
    }

    /**
     * Throws if startSchedule was never called, because refresher is still null.
     */
    public void killRefresher() {
        refresher.shutdownNow();
    }

    /**
     * Every tile receives the same settings object, and it is set before isTileToShow because that
     * check reads the tile's settings. Only visible tiles have their UI recreated. tilesToShow is
     * a new list each time, and the grid is filled with getPosInLine tiles per row.
     */
    @Override
    public void changeCurrentViewSettings(TAbstractTileSettings tileSettings) {
        tilesToShow = new ArrayList<TAbstractViewTile<?, ?>>();
        for (Iterator<TAbstractViewTile<?, ?>> it = allTiles.iterator(); it.hasNext();) {
            TAbstractViewTile<?, TAbstractTileSettings> viewTile = (TAbstractViewTile<?, TAbstractTileSettings>) it.next();
            viewTile.setTileSettings(tileSettings);
            if (isTileToShow(viewTile)) {
                viewTile.recreateUI();
                tilesToShow.add(viewTile);
            }
        }
        currentTileSettings = tileSettings;
        locateView(TSimpleUtil.locateInGrid(tilesToShow, tileSettings.getPosInLine()));
        refreshInterval = currentTileSettings.getRefreshInterval();
    }

    /**
     * The sum tile is always shown. Any other tile needs showAll or its id in the chosen ids, and
     * it is hidden when it is zero while hide-empty is on. For example, a tile with id 5, chosen
     * ids {5} and isZero true is hidden with hideEmpty true and shown with hideEmpty false.
     */
    protected boolean isTileToShow(TAbstractViewTile<?, ?> viewTile) {
        return viewTile.getTileData().isSumTile()
                || ((viewTile.getTileSettings().isShowAll() || viewTile.getTileSettings().getChoosenIds().contains(viewTile.getTileData().getId()))
                && !(viewTile.isZero() && viewTile.getTileSettings().isHideEmpty()));
    }

    public abstract void showConfigLookup();

    /**
     * Returns null when the module was launched without a stored configuration id.
     */
    protected TRaportKonfig readRaportKonfig() {
        if (configId == null) {
            return null;
        }
        return getDb().getEntity(TRaportKonfig.class, configId);
    }

    @Override
    public String getShortcutDescription() {
        // An empty description is returned when there is no stored configuration.
        TRaportKonfig k = readRaportKonfig();
        if (k != null) {
            return k.getOpis();
        }
        return "";
    }

    public boolean isExportPossible() {
        return true;
    }

    abstract public IRefreshTask getRefreshTask();
}
