/*
 * Builds a form panel with three ways to choose stores, and shows only the one that suits the plan
 * work mode given to the constructor. The three controls are a link that opens a multi-select
 * store list, a single-store combo, and a store-group combo. The constructor reads the markets
 * classification parameter first, because the group combo's query needs it. It then creates the
 * list, the combos and the labelled rows, adds the rows and sets which one is visible. Callers
 * preload values with the load methods and read the choice back through the getters that match the
 * visible row.
 */
package eu.galnolix.pcraporty.reports.rom.ui;

import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.TJPQLSorter;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pcmdb.model.TKthParWartosc;
import eu.galnolix.pcraporty.reports.general.ui.TGrupySklepowSelectionList;
import eu.galnolix.pcraporty.reports.rom.data.TRomSklepySelectionList;
import eu.galnolix.pcraporty.reports.rom.ui.TViewMarginReportPlanLookup.RomPlanWorkMode;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.TSimpleUtil;

import java.util.Collection;

public class TMarketChoosePackage extends VerticalLayout{

    private static final long serialVersionUID = 1L;
    /**
     * Fixed width passed to TSimpleUtil.createLabel for every row label, so the controls of all
     * three rows start at the same horizontal offset.
     */
    public static final short LABEL_LENGTH = 100;
    /*
     * Components
     */
    private TRomSelectionButton marketsLink;
    private TRomSklepySelectionList markets;
    private HorizontalLayout marketsLinkLayout;
    private HorizontalLayout marketComboLayout;
    private HorizontalLayout groupStoresComboLayout;
    private ComboBox marketCombo;
    private ComboBox groupStoresCombo;
    /*
     * inny
     */
    private RomPlanWorkMode workMode;
    /**
     * Parent value whose children are offered in the store-group combo, taken from the markets
     * classification parameter.
     */
    private Long groupStoresParentId;

    public TMarketChoosePackage(RomPlanWorkMode workMode) {
        this.workMode = workMode;
        // Must be assigned before initComponents, because initGroupStoresCombo builds its children
        // filter from this id.
        groupStoresParentId = Long.valueOf(TParamUtil.getMarketsClassification(TApplication.getApp().getDb()));
        initComponents();
        locateComponents();
    }

    public void loadMarketCombo(long marketId) {
        marketCombo.setValue(marketId);
    }

    public void loadGroupStoresCombo(long groupId) {
        groupStoresCombo.setValue(groupId);
    }

    /**
     * Returns 0 when nothing is chosen and ALL_MARKETS_ID (-1) when the all-stores entry is
     * chosen; otherwise it returns the selected group's item id.
     */
    public long getGroupStoresComboValue() {
        return (Long) (groupStoresCombo.getValue() == null ? 0L : groupStoresCombo.getValue());
    }

    public Collection<?> getSelectedMarketIds() {
        return markets.getSelectedIds();
    }

    /**
     * The unboxing cast relies on the combo always holding a value: it starts on its first store,
     * and TMarketCombo disables null selection.
     */
    public long getMarketComboValue() {
        return (Long) marketCombo.getValue();
    }

    /**
     * Combos are created before the layouts because createFormRecord places the already built
     * component into each row.
     */
    private void initComponents() {
        initViewModules();
        initCombos();
        initLayouts();
        initMarketLinkLayout();
        initMarketComboLayout();
    }

    private void locateComponents() {
        addComponents(marketsLinkLayout, marketComboLayout, groupStoresComboLayout);
        setSpacing(true);
        setMargin(true);
        // Runs after the rows are added, so the work mode decides which single row the user
        // actually sees.
        showAndHideAppriopriateMarketSelects();
    }

    private void showAndHideAppriopriateMarketSelects() {
        // COPY and NEW pick several stores through the lookup link, UPDATE shows one store in the
        // store combo, and VIEW filters by store group.
        switch (workMode) {
            case COPY:
            case NEW:
                marketsLinkLayout.setVisible(true);
                marketComboLayout.setVisible(false);
                groupStoresComboLayout.setVisible(false);
                break;
            case UPDATE:
                marketsLinkLayout.setVisible(false);
                marketComboLayout.setVisible(true);
                groupStoresComboLayout.setVisible(false);
                break;
            case VIEW:
                marketsLinkLayout.setVisible(false);
                marketComboLayout.setVisible(false);
                groupStoresComboLayout.setVisible(true);
                break;
        }
    }

    private void initViewModules() {
        markets = new TRomSklepySelectionList(TApplication.getApp().getDb());
        TSimpleUtil.createViewModules(markets);

        // The link summarises the selection held by the same markets list; the two strings are its
        // empty-selection prompts for single and multi mode.
        marketsLink = new TRomSelectionButton(markets,
                "Kliknij aby wybrać sklep", "Kliknij aby wybrać sklepy");
        // Sets the link's first caption while nothing is selected yet.
        marketsLink.refresh();
    }

    private void initLayouts() {
        initMarketLinkLayout();
        initMarketComboLayout();
        initGroupStoresComboLayout();
    }

    private void initMarketLinkLayout() {
        marketsLinkLayout = createFormRecord("Sklepy", marketsLink);
    }

    private void initMarketComboLayout() {
        marketComboLayout = createFormRecord("Sklep", marketCombo);
    }

    private void initGroupStoresComboLayout() {
        groupStoresComboLayout = createFormRecord("Grupa sklepów", groupStoresCombo);
    }

    /**
     * The given text plus a colon goes into a fixed-width label. The control gets expand ratio 1,
     * so it takes all remaining width of the full-width row.
     */
    private HorizontalLayout createFormRecord(String messageId, Component component) {
        HorizontalLayout hl = new HorizontalLayout(TSimpleUtil.createLabel(messageId + ":", LABEL_LENGTH),
                component);
        hl.setWidth("100%");
        hl.setExpandRatio(component, 1);
        return hl;
    }

    private void initCombos() {
        initMarketCombo();
        initGroupStoresCombo();
    }

    protected void initMarketCombo() {
        marketCombo = new TMarketCombo();

        // TMarketCombo sets its own caption and a 150px width, and both are overridden here
        // because the row label already names the field.
        marketCombo.setCaption(null);
        marketCombo.setWidth("100%");
        marketCombo.setImmediate(true);
        /*
         * Usuwamy opcję wszystkie sklepy.
         */
        marketCombo.removeItem(TMarketCombo.ALL_MARKETS_ID);
        TSimpleUtil.selectFirstItem(marketCombo);
    }

    private void initGroupStoresCombo() {
        // Loads parameter values that are children of groupStoresParentId and that the current
        // user has rights to, sorted by their kolejnosc property.
        groupStoresCombo = TSimpleUtil.createAndFillSelect(ComboBox.class,
                null, TApplication.getApp().getDb().getEntityList(TKthParWartosc.class,
                                TJPQLFilterFactory.and(TGrupySklepowSelectionList.createFilterForChildrenMode(groupStoresParentId),
                                        TGrupySklepowSelectionList.createRightsFilter(TApplication.getApp().getUserInfo().getUserId())),
                                new TJPQLSorter().addPropertySorter(TKthParWartosc.class, "kolejnosc", true)));
        TSimpleUtil.setCommonProperties(groupStoresCombo);
        /*
         * Dodajemy opcję wszystkie sklepy.
         */
        groupStoresCombo.addItem(TMarketCombo.ALL_MARKETS_ID);
        groupStoresCombo.setItemCaption(TMarketCombo.ALL_MARKETS_ID, TApplicationContextHelper.getMessage("all.markets"));
        groupStoresCombo.setWidth("100%");
    }

    /**
     * Switches all three controls together, whichever row is currently visible.
     */
    public void setEditable(boolean v) {
        marketsLink.setEnabled(v);
        marketCombo.setEnabled(v);
        groupStoresCombo.setEnabled(v);
    }
}
