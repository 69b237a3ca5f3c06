/*
 * Handles drill-down navigation between tile levels inside one TViewReportTileContainer, keeping
 * earlier levels on a stack. Moving forward saves the container's current view, tiles and parent
 * view id, then swaps in the next level's tiles and settings. Moving back pops the saved level and
 * restores all of these. An empty stack marks the top level. A tile can also be opened in a new
 * browser tab by passing it through the session to TileTabUI.
 */
package eu.galnolix.pcraporty.reports.tiles.ui;

import com.vaadin.server.BrowserWindowOpener;
import com.vaadin.server.VaadinRequest;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;

import eu.galnolix.pcraporty.ui.TPCRaportyMainUI;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TApplication;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

public class TTileNavigator implements ITileNavigator {

    private static final long serialVersionUID = 1L;
    private TViewReportTileContainer tileContainer;
    private Component previousView;
    /**
     * Holds one saved snapshot per level entered; the most recently entered level is on top.
     */
    private Deque<TileContainer> containerStack;

    public TTileNavigator(TViewReportTileContainer tileContainer) {
        this.tileContainer = tileContainer;
        this.containerStack = new ArrayDeque<>();
    }

    @Override
    public void toNextViewFrom(ITileNavigableModule view) {
        ComponentContainer nextView = view.getNextView();
        // Drill-down happens only when a next view exists and has at least one tile. Otherwise the
        // module's "no next level" message is shown, if it has one.
        if (nextView != null && !TObjectUtil.nullOrEmpty(tileContainer.getTilesFromContainer(nextView))) {
            // The module's parent id goes through its string form into a short, so it must be
            // numeric and within short range.
            short parentViewId = Short.valueOf(String.valueOf(view.getParentId()));
            // The snapshot is pushed before the container changes, so toPreviousView can restore
            // the exact earlier state.
            containerStack.push(new TileContainer(tileContainer.getCurrentView(), tileContainer.getAllTiles(), tileContainer.getParentViewId()));

            List<TAbstractViewTile<?, ?>> allTiles = tileContainer.getTilesFromContainer(nextView);
            tileContainer.setAllTiles(allTiles);
            // The list is known to be non-empty from the check above; the first tile's settings
            // stand for the whole level.
            tileContainer.changeCurrentViewSettings(allTiles.get(0).getTileSettings());
            tileContainer.setParentViewId(parentViewId);
        } else {
            String noNextLevelMessage = view.getNoNextLevelDataMessage();
            if (!TObjectUtil.nullOrEmpty(noNextLevelMessage)) {
                TApplication.getApp().showInfo(noNextLevelMessage);
            }
        }
    }

    @Override
    public boolean isHighestLevel() {
        return TObjectUtil.nullOrEmpty(containerStack);
    }

    @Override
    public void toPreviousView() {
        // At the top level there is nothing to pop, so the call does nothing.
        if (!isHighestLevel()) {
            TileContainer tileCont = containerStack.pop();
            tileContainer.setAllTiles(tileCont.getAllTiles());
            // The first saved tile's settings again stand for the level's settings.
            tileContainer.setCurrentTileSettings(((TAbstractViewTile) tileCont.getAllTiles().get(0)).getTileSettings());
            tileContainer.replaceContent(tileCont.getView());
            tileContainer.setParentViewId(tileCont.getParentViewId());
        }
    }

    @Override
    public TViewReportTileContainer getTileContainer() {
        return tileContainer;
    }

    public void handleTileSortChange() {

    }

    public void setTileContainer(TViewReportTileContainer tileContainer) {
        this.tileContainer = tileContainer;
    }

    public Component getPreviousView() {
        return previousView;
    }

    public void setPreviousView(Component previousView) {
        this.previousView = previousView;
    }

    public void showInNewBrowserWindow(TAbstractViewTile<?, ?> tileToShow) {
        Button button = new Button();
        // The button exists only so the opener has a component to extend.
        BrowserWindowOpener browserWindowOpener = new BrowserWindowOpener(TileTabUI.class);
        // The URL parameter carries the name of the session attribute that holds the tile, and
        // TileTabUI looks the tile up by that name.
        browserWindowOpener.setParameter("tileToShow", "tileToShow");
        TApplication.getCurrent().getSession().setAttribute("tileToShow", tileToShow);
        browserWindowOpener.extend(button);
        button.click();
    }

    /**
     * Snapshot of one level: its view, its tiles and its parent view id.
     */
    private class TileContainer {

        private ComponentContainer view;
        private List<TAbstractViewTile<?, ?>> allTiles;
        private short parentViewId;

        public TileContainer(ComponentContainer view, List<TAbstractViewTile<?, ?>> allTiles, short parentViewId) {
            this.view = view;
            this.allTiles = allTiles;
            this.parentViewId = parentViewId;
        }

        public short getParentViewId() {
            return parentViewId;
        }

        public ComponentContainer getView() {
            return view;
        }

        public List<TAbstractViewTile<?, ?>> getAllTiles() {
            return allTiles;
        }

    }

    /**
     * The new tab shares the session, so it reads the request parameter's value, fetches the
     * component stored under that name and shows it as its whole content.
     */
    public static class TileTabUI extends TPCRaportyMainUI {

        private static final long serialVersionUID = 1L;

        @Override
        public void init(VaadinRequest request) {
            String titleToShow = request.getParameter("tileToShow");
            Component content = (Component) getSession().getAttribute(titleToShow);
            setContent(content);
        }

    }
}
