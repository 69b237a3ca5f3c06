/*
 * A Vaadin parameter panel for the purchase-of-promotion report that lets the user pick one
 * promotion and then narrows the shop and goods lists to those linked to it. Choosing a promotion
 * runs handlePromotionChange, which copies the promotion's special-price start and end into the
 * locked period fields. It also reselects every visible shop and product. collectRaportParams
 * reads the chosen promotion, margin type and per-shop breakdown into the params object and builds
 * an SQL goods query from the promotion id. loadFromRaportParams replays the same flow from saved
 * params, and validateParams refuses to go on until a promotion is chosen.
 */
package eu.galnolix.pcraporty.reports.promocjezak.ui;

import com.vaadin.data.Property;
import com.vaadin.shared.ui.datefield.Resolution;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Table;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPAItem;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TCennik;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcraporty.reports.general.ui.TPromocjeSelectionList;
import eu.galnolix.pcraporty.reports.general.ui.TSelectionButton;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.general.ui.TSklepySelectionList;
import eu.galnolix.pcraporty.reports.general.ui.TStandardParamPanel;
import eu.galnolix.pcraporty.reports.general.ui.TTowarySelectionList;
import eu.galnolix.pcraporty.reports.promocjezak.data.TPromocjeZakParam;
import eu.galnolix.pcraporty.reports.promocjezak.data.TPromocjeZakPoz;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.RaportZa;
import eu.galnolix.pcutils.TMarginEnum;
import eu.galnolix.ui.ISelectableModule;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TEntityIdsSelectionMode;
import eu.galnolix.ui.TSimpleUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public class TPromocjeZakParamPanel<P extends TPromocjeZakParam>
        extends TStandardParamPanel<P> {

    private static final long serialVersionUID = 1L;
    protected CheckBox breakDownOnMarketsCheck;
    protected ComboBox marginCombo;
    protected TPromocjeSelectionList promocje;
    protected TSelectionButton promocjeLink;

    public TPromocjeZakParamPanel(TJPADatabase db, TShortcutForm.ShortcutFormMode mode) {
        super(db, mode);
    }

    /**
     * Fixed preferred height for this panel, in whatever unit the base panel uses.
     */
    protected int getPreferedHeight() {
        return 520;
    }

    /**
     * Returns an empty string, not null, when no promotion is selected, so it can be concatenated
     * into captions directly.
     */
    public String getSelectedPromotionDescription() {
        final TCennik p = getSelectedPromotion();

        if (p == null) {
            return "";
        }
        return p.getDescription();
    }

    public String getSelectedMarzaDescription() {
        return TSimpleUtil.getValueCaption(marginCombo);
    }

    @Override
    public P createDefaultParams() {
        // Starts from the TPromocjeZakParam defaults, then sets sale document types to the OTHER
        // selection mode with the ids read from the default configuration.
        final P p = (P) new TPromocjeZakParam().getDefault();

        p.setSprzedTypDokChooseMode(TEntityIdsSelectionMode.OTHER.getValue());
        p.setSprzedTypDokIds(readDefaultSprzedTypDok());
        return p;
    }

    @Override
    public Class<? extends TEntity> getTableEntityType() {
        return TPromocjeZakPoz.class;
    }

    /**
     * Resolves the selected id through the list's data container to the underlying TCennik entity;
     * returns null when nothing is selected.
     */
    protected TCennik getSelectedPromotion() {
        if (promocje.getSelectedId() == null) {
            return null;
        }

        final TJPAItem item = (TJPAItem) promocje.getDataContainer()
                .getItem(promocje.getSelectedId());

        return (TCennik) item.getEntity();
    }

    protected void handlePromotionChange() {
        final TCennik promotion = getSelectedPromotion();

        // With a promotion selected, the period, shops and goods all follow that promotion;
        // without one, they fall back to today's date and the lists' default filters.
        if (promotion != null) {
            periodChooseComponent.getDataPoczField().setValue(
                    promotion.getDataPoczCenySp());
            periodChooseComponent.getDataKoncField().setValue(
                    promotion.getDataKoncCenySp());
            // ustawić primarny filtr dla sklepów
            sklepy.clearAllFilters();
            // Combines the default shop filter with an EXISTS subquery, where ?1 is bound to the
            // promotion's cennikId and only shop links with aktywny = 1 count.
            sklepy.setPrimaryFilter(TJPQLFilterFactory.and(sklepy.getDefaultPrimaryFilter(),
                    TJPQLFilterFactory.exists("select cs.sklep.kontrId from TCennikSklep cs "
                    + "where cs.sklep.kontrId = ???.kontrId and "
                    + "cs.aktywny = 1 and cs.cennik.cennikId = ?1",
                    promotion.getCennikId())));
            sklepy.refreshUI();
            // All shops left visible by the filter are selected, so by default the report covers
            // every active shop of the promotion.
            sklepy.selectAllVisibleItems();
            sklepyLink.refresh();
            sklepyLink.setEnabled(true);
            // towary
            towary.clearAllFilters();
            // Same narrowing as for shops, but through TCennikTowar rows keyed by the composite
            // cennikTowarPK.
            towary.setPrimaryFilter(TJPQLFilterFactory.and(towary.getDefaultPrimaryFilter(),
                    TJPQLFilterFactory.exists("select ct.cennikTowarPK.towId "
                    + "from TCennikTowar ct where ct.cennikTowarPK.towId = ???.towId and "
                    + "ct.aktywny = 1 and ct.cennikTowarPK.cennikId = ?1",
                    promotion.getCennikId())));
            towary.refreshUI();
            towary.selectAllVisibleItems();
            towaryLink.refresh();
            // The shop and goods selectors are enabled only while a promotion is chosen.
            towaryLink.setEnabled(true);
        } else {
            // Both dates are reset to the current moment when no promotion is selected.
            periodChooseComponent.getDataPoczField().setValue(new Date());
            periodChooseComponent.getDataKoncField().setValue(new Date());
            sklepy.clearAllFilters();
            sklepy.setPrimaryFilter(sklepy.getDefaultPrimaryFilter());
            sklepy.refreshUI();
            sklepy.selectAllVisibleItems();
            sklepyLink.refresh();
            sklepyLink.setEnabled(false);
            towary.clearAllFilters();
            towary.setPrimaryFilter(towary.getDefaultPrimaryFilter());
            towary.refreshUI();
            towary.selectAllVisibleItems();
            towaryLink.refresh();
            towaryLink.setEnabled(false);
        }
    }

    @Override
    public Table createReportTable() {
        return new TPromocjeZakViewer(getDb()).createTableOnly();
    }

    @Override
    public void loadFromRaportParams(P raportParam) {
        // Base fields are restored first; the steps below then override the period and the shop
        // and goods selections.
        super.loadFromRaportParams(raportParam);
        // The check box exists only after createSplitBySklepComponent has run.
        if (breakDownOnMarketsCheck != null) {
            breakDownOnMarketsCheck.setValue(raportParam.isBreakDownOnMarkets());
        }
        // The promotion selection is restored only when the saved params carry an id; otherwise
        // the current selection is left as it is.
        if (raportParam.getPromotionId() != null) {
            promocje.setAppriopriateSelection(TEntityIdsSelectionMode.OTHER, Arrays.asList((Object) raportParam.getPromotionId()));
            promocjeLink.refresh();
        }
        // The period mode is forced to the explicit-dates option and locked, because the dates
        // always come from the promotion.
        periodChooseComponent.getRaportZaCombo().setValue(RaportZa.OKRES_WG_WSK_DAT.getValue());
        disablePeriodComponents();
        // Must run after the promotion selection is restored, since it reads that selection; it
        // replaces the shop and goods selections with all visible items.
        handlePromotionChange();
        marginCombo.setValue(raportParam.getMarginType());
    }

    protected void disablePeriodComponents() {
        for (Component c : new Component[]{periodChooseComponent.getRaportZaCombo(), periodChooseComponent.getDataPoczField(),
                    periodChooseComponent.getDataKoncField()}) {
            c.setEnabled(false);
        }
    }

    @Override
    public P collectRaportParams() {
    	
        final P params = super.collectRaportParams();

        // May be null here; validateParams is what enforces that a promotion is chosen.
        params.setPromotionId(promocje.getSelectedId());
        if (breakDownOnMarketsCheck != null) {
            params.setBreakDownOnMarkets((Boolean) breakDownOnMarketsCheck.getValue());
        }
        params.setMarginType((Short) marginCombo.getValue());
        
        // Plain SQL on the Towar and CennikTowar tables, not JPQL on entity names, selecting the
        // goods ids linked to the promotion's price list.
        String towQuery = "SELECT t.towId FROM Towar t WHERE  EXISTS(" +
                			"SELECT 1 from CennikTowar ct " +
                			" WHERE ct.cennikId = ?1 " +
                			"AND ct.towId = t.towId" +
                			")";
       
        // The placeholder is replaced textually, for example promotion id 42 gives ct.cennikId =
        // 42; a null id becomes the text null.
        towQuery = towQuery.replace("?1", params.getPromotionId()+"");
        params.setTowQuery(towQuery);

        return params;
    }

    @Override
    protected Component createPeriodComponent() {
        // The base call builds periodChooseComponent, so its fields can be changed only after it
        // returns.
        final Component c = super.createPeriodComponent();
        periodChooseComponent.getRaportZaCombo()
                .setEnabled(false);
        // Minute resolution with a matching format shows the promotion's start and end times, not
        // just the dates.
        periodChooseComponent.getDataPoczField().setResolution(Resolution.MINUTE);
        periodChooseComponent.getDataPoczField().setDateFormat("yyyy-MM-dd HH:mm");
        periodChooseComponent.getDataPoczField().setEnabled(false);
        periodChooseComponent.getDataKoncField().setResolution(Resolution.MINUTE);
        periodChooseComponent.getDataKoncField().setDateFormat("yyyy-MM-dd HH:mm");
        periodChooseComponent.getDataKoncField().setEnabled(false);

        return c;
    }

    protected Component createSplitBySklepComponent() {
        // Created unchecked and without its own caption; the label comes from wrapParamComponent.
        breakDownOnMarketsCheck = new CheckBox(null, false);
        breakDownOnMarketsCheck.addValueChangeListener(new Property.ValueChangeListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                // Checking the box adds the sklep.nazwa column to the chosen columns; the
                // LinkedHashSet copy keeps the existing order and avoids a duplicate. Unchecking
                // leaves the column list unchanged.
                if ((Boolean) breakDownOnMarketsCheck.getValue()) {
                    final Set<Object> value = new LinkedHashSet<Object>(
                            (Collection<Object>) choosenColumnsSelect.getValue());

                    value.add("sklep.nazwa");
                    choosenColumnsSelect.setValue(value);
                }
            }
        });
        return wrapParamComponent(
                breakDownOnMarketsCheck,
                TApplicationContextHelper.getMessage("break.down.on.markets")
                + ":", getComponentLabelWidth());
    }

    protected Component createPromotionSelectionComponent() {
        return createPromotionSelectionComponent(getComponentLabelWidth());
    }

    protected Component createPromotionSelectionComponent(int width) {
        promocje = new TPromocjeSelectionList(getDb());
        // Single-selection mode, because the report is built for exactly one promotion.
        prepareSelectionList(IViewModule.OperationMode.VIEW_SINGLE, promocje);
        promocjeLink = new TSelectionButton(promocje) {
            private static final long serialVersionUID = 1L;

            @Override
            public void refresh() {
                // The caption shows either a prompt to choose or the selected promotion's
                // description.
                final Object id = TPromocjeZakParamPanel.this.promocje
                        .getSelectedId();

                if (id == null) {
                    setCaption("Wybierz promocje");
                } else {
                    setCaption(String.format("Wybrano: %s ",
                            getSelectedPromotionDescription()));
                }
            }
        };
        // Accepting a selection applies the promotion to the period, shops and goods; cancelling
        // changes nothing.
        promocjeLink.setSelectionResultHandler(new ISelectableModule.ISelectionResultHandler() {
            @Override
            public void handleSelectionAccept(ISelectableModule m) {
                handlePromotionChange();
            }

            @Override
            public void handleSelectionCancel(ISelectableModule m) {
            }
        });

        return wrapParamComponent(promocjeLink, "Promocja:", width);
    }

    @Override
    protected Component createTowarSelectionComponent(int lw) {
        towary = new TTowarySelectionList(getDb());
        prepareSelectionList(IViewModule.OperationMode.VIEW_MULTI, towary);
        towaryLink = new TSelectionButton(towary) {
            private static final long serialVersionUID = 1L;

            @Override
            public void refresh() {
                // The caption marks the goods selection as limited to the promotion.
                setCaption(selectable.getCurrentSelectionDescription() + " z promocji");
            }
        };
        return wrapParamComponent(towaryLink, "Towary:", lw);
    }

    @Override
    protected Component createSklepySelectionComponent(int labelWidth) {
        // sklepy zawsze multi
        sklepy = new TSklepySelectionList(getDb(), true);
        prepareSelectionList(IViewModule.OperationMode.VIEW_MULTI, sklepy);
        sklepyLink = new TSelectionButton(sklepy) {
            private static final long serialVersionUID = 1L;

            @Override
            public void refresh() {
                // The caption marks the shop selection as limited to the promotion.
                setCaption(selectable.getCurrentSelectionDescription() + " z promocji");
            }
        };
        return wrapParamComponent(sklepyLink, "Sklepy:", labelWidth);
    }

    protected Component createMarzaComponent() {
        // Filled from TMarginEnum; collectRaportParams reads the selected value as a Short.
        marginCombo = TSimpleUtil.createFilledCombo(TMarginEnum.values());

        return wrapParamComponent(marginCombo, TApplicationContextHelper.getMessage("margin")
                + ":", getComponentLabelWidth());
    }

    @Override
    protected AbstractOrderedLayout createLeftLayoutForGeneration() {
        final AbstractOrderedLayout layout = super.createLeftLayoutForGeneration();

        // Insertion order is the on-screen order; the period component is not added here, unlike
        // in the config layout.
        layout.addComponent(createPromotionSelectionComponent());
        layout.addComponent(createSklepySelectionComponent());
        layout.addComponent(createTowarSelectionComponent());
        layout.addComponent(createPurchaseDocSelectionComponent());
        layout.addComponent(createSaleDocSelectionComponent());
        layout.addComponent(createMarzaComponent());
        layout.addComponent(createSplitBySklepComponent());
        layout.addComponent(createColumnSelectionComponent());
        return layout;
    }

    @Override
    protected AbstractOrderedLayout createRightLayoutForGeneration() {
        final AbstractOrderedLayout layout = super.createRightLayoutForGeneration();

        return layout;
    }

    @Override
    protected AbstractOrderedLayout createParamLayoutForConfig() {
        final AbstractOrderedLayout layout = super
                .createParamLayoutForConfig();

        // The config layout puts the period component first, followed by the same components as
        // the generation layout.
        layout.addComponent(createPeriodComponent());
        layout.addComponent(createPromotionSelectionComponent());
        layout.addComponent(createSklepySelectionComponent());
        layout.addComponent(createTowarSelectionComponent());
        layout.addComponent(createPurchaseDocSelectionComponent());
        layout.addComponent(createSaleDocSelectionComponent());
        layout.addComponent(createMarzaComponent());
        layout.addComponent(createSplitBySklepComponent());
        layout.addComponent(createColumnSelectionComponent());

        return layout;
    }

    @Override
    public TTypRaportu getTypRaportu() {
        return TTypRaportu.ZakupyPromocyjne;
    }

    @Override
    protected int getComponentLabelWidth() {
        return 150;
    }

    @Override
    protected int getShortcutDescrLabelWitdh() {
        // Config and generation modes use a 130-wide description label; any other mode uses the
        // 150 component label width.
        switch (getWorkMode()) {
            case Config:
            case Generatation:
                return 130;
            default:
                return getComponentLabelWidth();
        }
    }

    @Override
    protected int getLayoutDividerWitdh() {
        return 95;
    }

    public String getWindowCaption() {
        // Only the config and schedule modes get a caption; every other mode gets an empty string.
        switch (getWorkMode()) {
            case Config:
                return TApplicationContextHelper.getMessage("purchase.promotion") + " - skrót";
            case Schedule:
                return TApplicationContextHelper.getMessage("purchase.promotion") + " - harmonogram wykonania";
            default:
                return "";
        }
    }

    @Override
    protected boolean validateParams() {
        // The base checks run first, and the promotion check runs only when they pass.
        if (!super.validateParams()) {
            return false;
        }
        // Shows a message and blocks the report when no promotion is chosen.
        if (promocje.getSelectedId() == null) {
            getApp().showInfo("Proszę wskazać promocje!");
            return false;
        }
        return true;
    }
}
