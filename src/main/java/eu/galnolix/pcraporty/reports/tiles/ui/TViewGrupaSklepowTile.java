/*
 * Shows one store group as a tile, with labelled utarg, gotowka and paragony values and an
 * optional utarg chart, and sizes the tile from what it shows. Its style suffix and border colour
 * come from the przedzial that TPrzedzialResolver picks for the tile's utarg. When the user drills
 * down, getNextView returns either this group's child group views, kept in children, or shop tiles
 * built through the tile engine and converted to TViewMagazynTile. Before that grid is built, it
 * stores the highest utarg of the next level in the session attribute "maxUtarg". Child views are
 * restyled and rebuilt by the parent both when they are assigned and each time they are shown
 * again.
 */
package eu.galnolix.pcraporty.reports.tiles.ui;

import com.vaadin.shared.ui.colorpicker.Color;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.pcraporty.reports.tiles.data.TAbstractTileData;
import eu.galnolix.pcraporty.reports.tiles.data.TGrupaSklepowTile;
import eu.galnolix.pcraporty.reports.tiles.data.TGrupaSklepowTileSettings;
import eu.galnolix.pcraporty.reports.tiles.data.TPrzedzialResolver;
import eu.galnolix.pcraporty.reports.tiles.data.TRaportKafUstPK;
import eu.galnolix.pcraporty.reports.tiles.data.TSklepTile;
import eu.galnolix.pcraporty.reports.tiles.data.TSklepTileSettings;
import eu.galnolix.pcraporty.reports.tiles.data.TTileConverter;
import eu.galnolix.pcraporty.reports.tiles.data.TileSettingsReader;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TSimpleUtil;
import eu.galnolix.ui.converters.TMoneyFormatUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TViewGrupaSklepowTile extends TAbstractViewTile<TGrupaSklepowTile, TGrupaSklepowTileSettings> {

    private static final long serialVersionUID = 1L;

    // -----------------------------------------------
    // Fields
    private List<TViewGrupaSklepowTile> children;

    /**
     * Only written and read through its own getter and setter; nothing else in this class uses it.
     */
    private TGrupaSklepowTileSettings grupaTileSettings;

    // -----------------------------------------------
    // Construction
    public TViewGrupaSklepowTile(TTileNavigator tileNavigator, TGrupaSklepowTile tileData,
            TGrupaSklepowTileSettings tileSettings) {
        this(tileData, tileSettings);
        changeSummaryVisibilityIfHighestLevel();
    }

    public TViewGrupaSklepowTile(TGrupaSklepowTile tileData,
            TGrupaSklepowTileSettings tileSettings) {
        super(tileData, tileSettings);
        setHeight("150px");
        changeSummaryVisibilityIfHighestLevel();
    }

    /**
     * Leaves the tile data unset, so the summary rule is applied only once setTileData is called.
     */
    public TViewGrupaSklepowTile() {
        super();
        setHeight("150px");
    }

    @Override
    public void setTileData(TGrupaSklepowTile tileData) {
        // New data may be a top-level parent, so the summary rule is checked again after every
        // data change.
        super.setTileData(tileData);
        changeSummaryVisibilityIfHighestLevel();
    }

    /**
     * Only ever turns showSummary off; setting non-parent data later does not turn it back on
     * here.
     */
    private void changeSummaryVisibilityIfHighestLevel() {
        if (getTileData().isParent()) {
            showSummary = false;
        }
    }

    // -----------------------------------------------
    // UI building
    @Override
    public AbstractOrderedLayout getContent() {
        return createMainLayout();
    }

    private VerticalLayout createMainLayout() {
        VerticalLayout verticalLayout = new VerticalLayout();
        List<Component> componentsToAdd = new ArrayList<>();
        // Height starts at 30 px, each shown value label adds 20 and the chart adds 100; for
        // example, all three labels plus the chart give 30 + 60 + 100 = 190 px.
        int height = 30;
        // Sum tiles pass false as the last createLabel argument, non-sum tiles pass true.
        boolean showHand = !getTileData().isSumTile();
        // A sum tile always shows all three values whatever the settings say. Utarg is added on
        // its own, with width 50 for sum tiles and 70 otherwise, so it comes before the other two
        // labels.
        if (getTileSettings().isShowUtarg() || getTileData().isSumTile()) {
            TSimpleUtil.addFormattedComponents(verticalLayout, 0, getTileData().isSumTile() ? 50
                    : 70, false, true, TSimpleUtil.createLabel("Utarg: ", TMoneyFormatUtil.format(
                    TMoneyFormatUtil.Currency.PLN, getTileData().getUtarg()), true, false,
                    showHand));
            height += 20;
        }
        if (getTileSettings().isShowGotowka() || getTileData().isSumTile()) {
            componentsToAdd.add(TSimpleUtil.createLabel("Gotówka: ", TMoneyFormatUtil.format(
                    TMoneyFormatUtil.Currency.PLN, getTileData().getGotowka()), true, false,
                    showHand));
            height += 20;
        }
        if (getTileSettings().isShowIlPar() || getTileData().isSumTile()) {
            componentsToAdd.add(TSimpleUtil.createLabel("Paragony: ", getTileData().getIloscPar()
                    + "", true, false, showHand));
            height += 20;
        }
        // Gotowka and paragony are added in a single call; if neither is shown, an empty array is
        // passed.
        TSimpleUtil.addFormattedComponents(verticalLayout, 0, 70, false, true,
                componentsToAdd.toArray(new Component[componentsToAdd.size()]));
        // The chart is coloured with the same border colour as the tile, and it is never drawn on
        // a sum tile.
        if (getTileSettings().isShowUtargWsk() && !getTileData().isSumTile()) {
            verticalLayout
                    .addComponent(TUtargChartCreator.create(getTileSettings(), getTileData()
                            .getUtarg(), getAppriopriateBorderColor()));
            height += 100;
        }
        // The border colour is injected only when a colour map has been configured.
        if (!TObjectUtil.nullOrEmpty(getTileSettings().getColorMap())) {
            injectTileBorderColor(getAppriopriateBorderColor());
        }
        // Width rules: chart as the only item gives 170 px when planned amounts are shown and 120
        // px when not; chart plus any label gives 200 px; no chart gives 170 px.
        if (getTileSettings().isShowUtargWsk() && !getTileData().isSumTile()) {
            if (isOnlyUtargWsk()) {
                setWidth(getTileSettings().isShowKwoty() ? 170f : 120f, Unit.PIXELS);
            } else {
                setWidth(200f, Unit.PIXELS);
            }
        } else {
            setWidth(170f, Unit.PIXELS);
        }
        setHeight(height, Unit.PIXELS);
        return verticalLayout;
    }

    /**
     * Only the four switches used in the layout are checked here; showNazwa plays no part.
     */
    private boolean isOnlyUtargWsk() {
        return getTileSettings().isShowUtargWsk() && !getTileSettings().isShowGotowka()
                && !getTileSettings().isShowIlPar() && !getTileSettings().isShowUtarg();
    }

    @Override
    public String getCaption() {
        if (getDb().isCentrala()) {
            return "Kafelek grupy sklepów";
        } else {
            return "Kafelek grupy magazynów";
        }
    }

    @Override
    public ComponentContainer getNextView() {
        // Sum tiles have no next level.
        if (getTileData().isSumTile()) {
            return null;
        }
        // The group id is turned into a Short through its string form, so an id outside
        // -32768..32767 makes Short.valueOf throw NumberFormatException.
        if (TObjectUtil.nullOrEmpty(children)) {
            // no subgroups - show the shop tiles of this group
            TSklepTileSettings settings = TileSettingsReader.readTileSettings(
                    new TSklepTileSettings(), Short.valueOf(String.valueOf(getTileData().getId())),
                    TRaportKafUstPK.TypWidoku.SKLEP.getValue());

            List<TSklepTile> sklepTiles = getTileEngine().getChildren(getTileData(),
                    TSklepTile.class);
            getSession().setAttribute(
                    "maxUtarg",
                    TAbstractTileData.max(sklepTiles,
                            TAbstractTileData.TileComparableProperty.UTARG));
            return TSimpleUtil.locateInGrid(TTileConverter.convertToView(sklepTiles,
                    TViewMagazynTile.class, getTileNavigator(), settings, getPanelCaption(),
                    getTileEngine()), settings.getPosInLine());
        } else {
            // Children are known to be non-empty here, so children.get(0) is safe, and the first
            // child's posInLine sets the grid layout for all of them.
            getSession().setAttribute(
                    "maxUtarg",
                    TAbstractTileData.max(getChildrenTileData(),
                            TAbstractTileData.TileComparableProperty.UTARG));
            // Children are restyled again because this tile's przedzial, which is part of their
            // style name, may have changed since setChildren.
            recreateChildren(children);
            return TSimpleUtil.locateInGrid(children, children.get(0).getTileSettings()
                    .getPosInLine());
        }
    }

    /**
     * Keeps the same order as children; used only to compute the session maximum.
     */
    private List<TGrupaSklepowTile> getChildrenTileData() {
        List<TGrupaSklepowTile> childrenTileData = new ArrayList<>();
        for (TViewGrupaSklepowTile tileView : children) {
            childrenTileData.add(tileView.getTileData());
        }
        return childrenTileData;
    }

    public List<TViewGrupaSklepowTile> getChildren() {
        return children;
    }

    /**
     * The list must not be null, because recreateChildren iterates it before it is stored.
     */
    public void setChildren(List<TViewGrupaSklepowTile> children) {
        recreateChildren(children);
        this.children = children;
    }

    /**
     * Each child gets the parent's przedzial suffix and the parent's caption, and is then rebuilt
     * so the new style and caption take effect.
     */
    private void recreateChildren(List<TViewGrupaSklepowTile> children) {
        for (TViewGrupaSklepowTile child : children) {
            child.setStyleName("grupa-child" + getStylePrzedzial());
            child.setParentCaption(getPanelCaption());
            child.recreateUI();
        }
    }

    /**
     * A tile that has child groups counts as a group level ("grupy", or "grupy-suma" for a sum
     * tile). Without children, it uses the child style, with a przedzial suffix for normal tiles.
     */
    @Override
    public String getStyleName() {
        if (getTileData().isSumTile()) {
            if (!TObjectUtil.nullOrEmpty(children)) {
                return "grupy-suma";
            } else {
                return "grupa-child-suma";
            }
        }
        if (!TObjectUtil.nullOrEmpty(children)) {
            return "grupy";
        } else {
            return "grupa-child" + getStylePrzedzial();
        }
    }

    private String getPrzedzial() {
        return new TPrzedzialResolver(getTileSettings()).getAppriopriatePrzedzial(getTileData()
                .getUtarg());
    }

    /**
     * For example, a resolved przedzial "2" gives "-2", and so "grupa-child-2"; a null przedzial
     * gives an empty suffix.
     */
    private String getStylePrzedzial() {
        String przedzial = getPrzedzial();
        return TObjectUtil.isNull(przedzial) ? "" : "-" + przedzial;
    }

    public TGrupaSklepowTileSettings getGrupaTileSettings() {
        return grupaTileSettings;
    }

    public void setGrupaTileSettings(TGrupaSklepowTileSettings grupaTileSettings) {
        this.grupaTileSettings = grupaTileSettings;
    }

    @Override
    public String getLevelCaption() {
        // A non-null parentId marks a subgroup, so the caption names the parent group in bold
        // HTML; otherwise it describes the top level of groups.
        if (getDb().isCentrala()) {
            return "Stan sklepów "
                    + (getTileData().getParentId() != null ? " dla grupy <b>"
                            + getParentCaption() + "</b> -  według podgrup"
                            : " - według grup sklepów");
        } else {
            return "Stan Magazynów"
                    + (getTileData().getParentId() != null ? " dla grupy <b>"
                            + getParentCaption() + "</b> -  według podgrup"
                            : " - według grup magazynów");
        }
    }

    @Override
    public String getAppriopriateBorderColor() {
        // Uses the resolved przedzial as the key into the colour map and returns the CSS form of
        // the stored Vaadin Color.
        return ((Color) getTileSettings().getColorMap().get(getPrzedzial())).getCSS();
    }

    @Override
    public String getAlteredName() {
        return " wszystkie ";
    }

    @Override
    public String getNoNextLevelDataMessage() {
        if (getDb().isCentrala()) {
            return getTileData().getParentId() != null ? "Wybrana podgrupa nie ma sklepów"
                    : "Wybrana grupa nie ma podgrup oraz sklepów";
        } else {
            return getTileData().getParentId() != null ? "Wybrana podgrupa nie ma magazynów"
                    : "Wybrana grupa nie ma podgrup oraz magazynów";
        }
    }

    @Override
    public Component createLegend() {
        return null;
    }

    @Override
    protected float getSummaryHeight() {
        return 70f;
    }

    @Override
    public String getMultiName() {
        return getTileData().getParentId() != null ? "Podgrupy:" : "Grupy:";
    }

    @Override
    public boolean isZero() {
        // True when any value that is switched on equals zero. BigDecimal.compareTo ignores scale,
        // so a utarg of 0.00 counts as zero, while a zero value that is switched off is ignored.
        return getTileSettings().isShowUtarg()
                && BigDecimal.ZERO.compareTo(getTileData().getUtarg()) == 0
                || getTileSettings().isShowGotowka()
                && BigDecimal.ZERO.compareTo(getTileData().getGotowka()) == 0
                || getTileSettings().isShowIlPar()
                && getTileData().getIloscPar().intValue() == 0;
    }
}
