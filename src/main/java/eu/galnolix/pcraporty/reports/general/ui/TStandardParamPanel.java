/*
 * Builds the Vaadin form for report parameters: period, stores, products or assortments, sale and
 * purchase document types, visible columns and sorting. It copies a saved parameter object into
 * these controls and gathers their values back into a fresh one. Each control field stays null
 * until a subclass calls the matching create...Component method, and loading and collecting skip
 * null controls, so each subclass decides which parameters appear. The constructor runs init, and
 * locateComponents builds the layout for the current work mode. The column selector must be
 * created before the sorting component, because sorting reads the selected columns once, when it
 * is built.
 */
package eu.galnolix.pcraporty.reports.general.ui;

import com.vaadin.data.Property;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.Table;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmwin.TPCMUtils;
import eu.galnolix.pcraporty.hurtownia.data.entity.TDWTypDok;
import eu.galnolix.pcraporty.rapscheduler.TSortConfigComponent;
import eu.galnolix.pcraporty.reports.general.data.TAbstractRaportParam;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.RaportZa;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TEntityIdsSelectionMode;
import eu.galnolix.ui.TPeriodChooseComponent;
import eu.galnolix.ui.TSimpleUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Klasa bazowa dla paneli parametrów raportów.
 */
public abstract class TStandardParamPanel<P extends TAbstractRaportParam> extends TShortcutForm<P> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Assortment list and its button, set by createCombineTowSelectionComponent or
     * createAsortSelectionComponent; while null they are skipped on load and collect.
     */
    protected TAsortySelectionList asorty;
    protected TSelectionButton asortyLink;
    /**
     * Product list and its button, set by createCombineTowSelectionComponent or
     * createTowarSelectionComponent.
     */
    protected TTowarySelectionList towary;
    protected TSelectionButton towaryLink;
    /**
     * Combo zawierająca opcje wyboru towarów. Jeśli wybrano ASORTY, field
     * asortyLink jest uaktywniony, a TOWARY - towaryLink
     */
    protected ComboBox cbTowSelectionOption;
    /**
     * Declared with the general list type but filled with a TSklepySelectionList in
     * createSklepySelectionComponent; sklepyLink is created in the same call, so the two are
     * either both set or both null.
     */
    protected TSelectionList sklepy;
    protected TSelectionButton sklepyLink;
    /**
     * Sale document types; on creation every visible item is selected, so a new panel starts with
     * all listed sale types chosen.
     */
    protected TTypDokSelectionList saleDocTypes;
    protected TSelectionButton saleDocTypesLink;
    /**
     * Purchase document types, built the same way as the sale list, with every visible item
     * selected at start.
     */
    protected TTypDokSelectionList purchaseDocTypes;
    protected TSelectionButton purchaseDocTypesLink;
    /**
     * Column chooser whose value is the collection of chosen property ids; its item captions also
     * label the sorting options.
     */
    protected TSelectionBuilder choosenColumnsSelect;
    protected TSelectionButton choosenColumnsLink;
    /**
     * Replaced by a new instance on every createPeriodComponent call; validateParams reads it
     * without a null check.
     */
    protected TPeriodChooseComponent periodChooseComponent;
    /**
     * Holds one sort column and one direction; the parameter object stores arrays, but only their
     * first element is used here.
     */
    protected TSortConfigComponent sortConfigComponent;

    /**
     * init is overridable and runs from this constructor, so a subclass override runs before that
     * subclass's own field initializers.
     */
    public TStandardParamPanel(TJPADatabase db, TShortcutForm.ShortcutFormMode workMode) {
        super(db, workMode);
        init();
    }

    /**
     * locateComponents sets the immediate flag, undefined size and full width again, so changing
     * them here alone does not decide the final layout.
     */
    protected void init() {
        setPreferedWindowHeight(-1);
        setPreferedWindowWidth(-1);
        setImmediate(false);
        setSizeUndefined();
        setWithRefreshButton(false);
        setWidth("100%");
    }

    /**
     * Maps each chosen column id to its caption, in the order of the selector's value collection,
     * which LinkedHashMap keeps. With no column selector the map is empty, and the sort component
     * then offers no columns.
     */
    protected Map<Object, String> buildAvailableColumnsMap() {
        Map<Object, String> propertyIds = new LinkedHashMap<>();
        if (choosenColumnsSelect != null) {
            @SuppressWarnings("unchecked")
            Collection<Object> availablePropertyIds = (Collection<Object>) choosenColumnsSelect.getValue();
            for (Object id : availablePropertyIds) {
                propertyIds.put(id, (String) choosenColumnsSelect.getItemCaption(id));
            }
        }
        return propertyIds;
    }

    public TSelectionButton getSklepyLink() {
        return sklepyLink;
    }

    public TSelectionButton getSprzedTypDokLink() {
        return saleDocTypesLink;
    }

    public TSelectionButton getZakupTypDokLink() {
        return purchaseDocTypesLink;
    }

    public TSelectionButton getAsortyLink() {
        return asortyLink;
    }

    public TSelectionButton getTowaryLink() {
        return towaryLink;
    }

    /**
     * Returns null when the combined product/assortment chooser was never created, which callers
     * must handle.
     */
    public TAbstractRaportParam.TTowSelectionOption getTowSelectionOption() {
        if (cbTowSelectionOption != null) {
            return (TAbstractRaportParam.TTowSelectionOption) cbTowSelectionOption.getValue();
        }

        return null;
    }

    /**
     * Spacer between the left and right generation columns; its pixel width comes from
     * getLayoutDividerWitdh, 30 by default.
     */
    protected VerticalLayout createDivider() {
        VerticalLayout divider = new VerticalLayout();
        divider.setMargin(TSimpleUtil.MARGIN_RIGHT_LEFT);
        divider.setWidth(getLayoutDividerWitdh(), Sizeable.Unit.PIXELS);

        return divider;
    }

    /**
     * Ładuje wszystkie parametry raportu do kontrolek.
     */
    @Override
    public void loadFromRaportParams(P raportParam) {
        // A null parameter object leaves every control as it is.
        if (raportParam != null) {
            if (periodChooseComponent != null) {
                // Setting the combo may fire handlePeriodChange before the dates are set; the
                // explicit changeReportPeriod call at the end applies the period again once both
                // dates are in place.
                periodChooseComponent.getRaportZaCombo().setValue(raportParam.getRaportZa().getValue());
                periodChooseComponent.getDataPoczField().setValue(raportParam.getDataPocz());
                periodChooseComponent.getDataKoncField().setValue(raportParam.getDataKonc());
                periodChooseComponent.changeReportPeriod(raportParam.getRaportZa());
            }

            if (cbTowSelectionOption != null) {
                // select fires the combo listener, which shows the button for the restored choice
                // and hides the other.
                cbTowSelectionOption.select(raportParam.getTowSelectionOption());
            }

            if (sklepy != null) {
                // The stored numeric mode is turned back into the enum with findByValue, and the
                // id collection is applied under that mode.
                sklepy.setAppriopriateSelection(
                        TEntityIdsSelectionMode.findByValue(raportParam.getSklepChooseMode()),
                        raportParam.getSklepIds());
                // The button is refreshed after the list changes so it shows the restored
                // selection.
                sklepyLink.refresh();
            }

            if (towary != null) {
                towary.setAppriopriateSelection(
                        TEntityIdsSelectionMode.findByValue(raportParam.getTowarChooseMode()),
                        raportParam.getTowIds());
                towaryLink.refresh();
            }

            if (asorty != null) {
                asorty.setAppriopriateSelection(
                        TEntityIdsSelectionMode.findByValue(raportParam.getAsortChooseMode()),
                        raportParam.getAsIds());
                asortyLink.refresh();
            }

            if (saleDocTypes != null) {
                saleDocTypes.setAppriopriateSelection(
                        TEntityIdsSelectionMode.findByValue(raportParam.getSprzedTypDokChooseMode()),
                        raportParam.getSprzedTypDokIds());
                saleDocTypesLink.refresh();
            }

            if (purchaseDocTypes != null) {
                purchaseDocTypes.setAppriopriateSelection(
                        TEntityIdsSelectionMode.findByValue(raportParam.getZakupTypDokChooseMode()),
                        raportParam.getZakupTypDokIds());
                purchaseDocTypesLink.refresh();
            }

            if (choosenColumnsSelect != null) {
                // Null or empty saved columns mean none were kept, so every item id is selected;
                // with five available columns and none saved, all five become visible.
                if (!TObjectUtil.nullOrEmpty(raportParam.getVisibleColumns())) {
                    choosenColumnsSelect.setValue(raportParam.getVisibleColumns());
                } else {
                    //jeśli nie zachowaliśmy wybranych kolumn, ustawiamy je wszystkie
                    choosenColumnsSelect.setValue(choosenColumnsSelect.getItemIds());
                }

                choosenColumnsLink.refresh();
            }

            if (sortConfigComponent != null) {
                // Only index 0 is restored, mirroring collectRaportParams, which always writes
                // one-element arrays.
                if (raportParam.getSortedPropertyIds() != null && raportParam.getSortedPropertyIds().length > 0) {
                    sortConfigComponent.setSortedPropertyId(raportParam.getSortedPropertyIds()[0]);
                }

                if (raportParam.getSortAscending() != null && raportParam.getSortAscending().length > 0) {
                    sortConfigComponent.setAscending(raportParam.getSortAscending()[0]);
                }
            }
        }
    }

    protected void handlePeriodChange(Property.ValueChangeEvent event) {
        // The combo holds the Short code of a RaportZa, so getEnumValue maps it back to the enum
        // before the period is changed.
        RaportZa raportZa = (RaportZa) TEntity.getEnumValue(RaportZa.values(), (Short) event.getProperty().getValue());

        periodChooseComponent.changeReportPeriod(raportZa);
    }

    /**
     * Valid exactly when the period component reports no wrong dates; the component must exist,
     * because there is no null check.
     */
    protected boolean isDateRangeValid() {
        return !periodChooseComponent.wrongDates();
    }

    /**
     * Zbiera parametry raportu z kontrolek.
     */
    @Override
    @SuppressWarnings({"unchecked"})
    public P collectRaportParams() {
        // createDefaultParams supplies the subclass-specific object; the unchecked cast to P
        // relies on it returning the panel's parameter type.
        P params = (P) createDefaultParams();
        // Each collected object expires ten minutes after collection and gets the current date and
        // time as its description.
        params.dataWaznosciBuild(DateUtil.dateAfterNow(10, DateUtil.TimeUnit.MINUTE));
        params.raportOpisBuild(DateUtil.dateInDefaultFormatWithTime(new Date()));

        if (periodChooseComponent != null) {
            // Start and end dates are stored twice, as JDBC-format strings and as Date values,
            // together with the period code converted to RaportZa.
            params
                    .dataPoczStringBuild(DateUtil.dateInJDBCFormat(periodChooseComponent.getStartDate()))
                    .dataKoncStringBuild(DateUtil.dateInJDBCFormat(periodChooseComponent.getEndDate()))
                    .dataPoczBuild(periodChooseComponent.getStartDate())
                    .dataKoncBuild(periodChooseComponent.getEndDate())
                    .raportZaBuild((RaportZa) TEntity.getEnumValue(RaportZa.values(), (Short) periodChooseComponent.getRaportZaCombo().getValue()));
        }

        if (cbTowSelectionOption != null) {
            TAbstractRaportParam.TTowSelectionOption opt = (TAbstractRaportParam.TTowSelectionOption) cbTowSelectionOption.getValue();
            params.setTowSelectionOption(opt);

            // Only the branch for the chosen option keeps ids. For ASORTY, the assortment ids and
            // mode are copied while product ids become null and the product mode ALL, and TOWARY
            // works the other way round. If the chosen list was never created, neither side is
            // set.
            switch (opt) {
                case ASORTY:
                    if (asorty != null) {
                        params.setAsIds((Collection<Object>) asorty.getSelectedOrVisibleIds());
                        params.setAsortChooseMode(asorty.getCurrentSelectionMode().getValue());
                        params.setTowIds(null);
                        params.setTowarChooseMode(TEntityIdsSelectionMode.ALL.getValue()); //te wszystkie nie mają znaczenia w przypadku wyboru asortymentów
                    }
                    break;

                case TOWARY:
                    if (towary != null) {
                        params.setTowIds((Collection<Object>) towary.getSelectedOrVisibleIds());
                        params.setTowarChooseMode(towary.getCurrentSelectionMode().getValue());
                        params.setAsIds(null);
                        params.setAsortChooseMode(TEntityIdsSelectionMode.ALL.getValue()); //te wszystkie nie mają znaczenia w przypadku wyboru towarów
                    }
                    break;
            }
        } else {

            // Without the combined chooser, both lists are copied independently, so separate
            // product and assortment components can both be present.
            if (towary != null) {
                params.setTowIds((Collection<Object>) towary.getSelectedOrVisibleIds());
                params.setTowarChooseMode(towary.getCurrentSelectionMode().getValue());
            }

            if (asorty != null) {
                params.setAsIds((Collection<Object>) asorty.getSelectedOrVisibleIds());
                params.setAsortChooseMode(asorty.getCurrentSelectionMode().getValue());
            }
        }

        if (sklepy != null) {
            // Stores are set through the builder-style setter, unlike the other lists, which use
            // plain setters.
            params.sklepIdsBuild((Collection<Object>) sklepy.getSelectedOrVisibleIds());
            params.setSklepChooseMode(sklepy.getCurrentSelectionMode().getValue());
        }
        if (saleDocTypes != null) {
            params.setSprzedTypDokIds(saleDocTypes.getSelectedOrVisibleIds());
            params.setSprzedTypDokChooseMode(saleDocTypes.getCurrentSelectionMode().getValue());
        }
        if (purchaseDocTypes != null) {
            params.setZakupTypDokIds(purchaseDocTypes.getSelectedOrVisibleIds());
            params.setZakupTypDokChooseMode(purchaseDocTypes.getCurrentSelectionMode().getValue());
        }
        if (choosenColumnsSelect != null) {
            params.setVisibleColumns((Collection<Object>) choosenColumnsSelect.getValue());
        }

        if (sortConfigComponent != null) {
            // The single sort column and direction are wrapped in one-element arrays to fit the
            // array fields of the parameter object.
            params.setSortedPropertyIds(new String[]{sortConfigComponent.getSortedPropertyId().toString()});
            params.setSortAscending(new Boolean[]{sortConfigComponent.getAscending()});
        }

        return params;
    }

    @Override
    protected boolean validateParams() {
        // The inherited checks run first; the date range is checked only if they pass, and a bad
        // range shows a message and blocks the action.
        if (!super.validateParams()) {
            return false;
        }

        if (!isDateRangeValid()) {
            getApp().showInfo("Proszę poprawić zakres dat!");
            return false;
        }

        return true;
    }

    @Override
    protected void locateComponents() {
        // The layout settings are repeated here because this step builds the visible content,
        // possibly after init values were changed.
        setImmediate(false);
        setSizeUndefined();
        setWidth("100%");

        mainContent = createMainContent();
        addComponent(mainContent);

        // An expand ratio of 1 gives the main content all remaining height, so the optional
        // toolbar below keeps its natural size.
        setExpandRatio(mainContent, 1.0f); // rozciągnij to co jest na odpowiedniej wysokości okna

        if (getToolbarVisible()) {
            addComponent(createToolbarWrapper());
        }
    }

    /**
     * Picks the layout builder for the current work mode and returns null for any other mode.
     */
    public AbstractOrderedLayout createMainContent() {
        switch (getWorkMode()) {
            case Generatation:
                return createMainContentForGeneration();
            case Config:
                return createMainContentForConfig();
            case Schedule:
                return createMainContentForSchedule();
        }

        return null;
    }

    protected void prepareSelectionList(IViewModule.OperationMode operationMode, TAbstractViewModule selectionList) {
        // Skips null input; the operation mode is set before createUI so the list builds its UI in
        // that mode.
        if (TObjectUtil.nullOrEmpty(selectionList)) {
            return;
        }

        selectionList.setOperationMode(operationMode);
        selectionList.createUI();
        selectionList.setSizeFull();
    }

    /**
     * Returns an empty spaced column; subclasses override it to place their parameter components
     * on the left.
     */
    protected AbstractOrderedLayout createLeftLayoutForGeneration() {
        VerticalLayout layout = new VerticalLayout();
        layout.setSpacing(true);

        return layout;
    }

    /**
     * Right-column counterpart of createLeftLayoutForGeneration, also empty until a subclass
     * overrides it.
     */
    protected AbstractOrderedLayout createRightLayoutForGeneration() {
        VerticalLayout layout = new VerticalLayout();
        layout.setSpacing(true);

        return layout;
    }

    /**
     * The schedule mode uses two tabs: the shortcut description above the config parameter layout,
     * and the layout from createScheduleLayout, all in a 750 px tab sheet.
     */
    protected AbstractOrderedLayout createMainContentForSchedule() {
        AbstractOrderedLayout paramLayout = createParamLayoutForConfig();
        AbstractOrderedLayout shortcutLayout = createShortcutDescriptionLayout();

        VerticalLayout paramsLayout = new VerticalLayout(shortcutLayout, paramLayout);

        TabSheet tabSheet = new TabSheet();
        tabSheet.setStyleName("bar");
        tabSheet.setHeightUndefined();
        tabSheet.setWidth("750px");
        tabSheet.addTab(paramsLayout, "Nazwa i parametry raportu");
        tabSheet.addTab(createScheduleLayout(), "Automatyczne wykonanie");

        VerticalLayout mainLayout = new VerticalLayout(tabSheet);
        mainLayout.setMargin(true);
        mainLayout.setStyleName("pcm-small-margin");

        return mainLayout;
    }

    /**
     * Empty, undefined-size column with margins; subclasses override it to add parameter rows for
     * the config and schedule modes.
     */
    protected AbstractOrderedLayout createParamLayoutForConfig() {
        VerticalLayout layout = new VerticalLayout();
        layout.setSpacing(true);
        layout.setMargin(true);
        layout.setStyleName("pcm-small-margin");
        layout.setSizeUndefined();

        return layout;
    }

    /**
     * The config mode stacks two full-size panels, the shortcut description and then the
     * parameters, with no tabs.
     */
    protected AbstractOrderedLayout createMainContentForConfig() {
        AbstractOrderedLayout paramsLayout = createParamLayoutForConfig();
        AbstractOrderedLayout shortcutLayout = createShortcutDescriptionLayout();

        VerticalLayout mainLayout = new VerticalLayout(
                TSimpleUtil.createFullSizePanel(shortcutLayout, "Skrót"),
                TSimpleUtil.createFullSizePanel(paramsLayout, "Parametry raportu")
        );
        mainLayout.setSpacing(true);
        mainLayout.setMargin(true);
        mainLayout.setStyleName("pcm-small-margin");

        return mainLayout;
    }

    /**
     * In generation mode the period row always comes first, so periodChooseComponent is always set
     * there; the two columns with a divider between them sit below it.
     */
    protected AbstractOrderedLayout createMainContentForGeneration() {
        Component period = createPeriodComponent();

        Component left = createLeftLayoutForGeneration();
        Component divider = createDivider();
        Component right = createRightLayoutForGeneration();

        HorizontalLayout twoColumnLayout = new HorizontalLayout();
        twoColumnLayout.setSpacing(true);
        twoColumnLayout.addComponents(left, divider, right);

        VerticalLayout mainLayout = new VerticalLayout();
        mainLayout.setSpacing(true);
        mainLayout.setMargin(false);
        mainLayout.addComponents(period, twoColumnLayout);

        return mainLayout;
    }

    protected Component createPeriodComponent() {
        return createPeriodComponent(getComponentLabelWidth());
    }

    /**
     * Each call makes a new period component and overwrites the field; the listener sends period
     * changes to handlePeriodChange so the dates follow the chosen period.
     */
    protected Component createPeriodComponent(int labelWidth) {
        periodChooseComponent = new TPeriodChooseComponent();
        periodChooseComponent.initRaportZaCombo();
        periodChooseComponent.initDates();
        if (periodChooseComponent.getRaportZaCombo() != null) {
            periodChooseComponent.getRaportZaCombo().addValueChangeListener(new Property.ValueChangeListener() {
                private static final long serialVersionUID = 1L;

                @Override
                public void valueChange(Property.ValueChangeEvent event) {
                    handlePeriodChange(event);
                }
            });
        }

        HorizontalLayout reportPeriodLayout = new HorizontalLayout();
        reportPeriodLayout.setSpacing(true);
        reportPeriodLayout.addComponents(
                wrapParamComponent(periodChooseComponent.getRaportZaCombo(), "Okres:", labelWidth),
                periodChooseComponent.getDataPoczField(),
                periodChooseComponent.getDataKoncField()
        );

        return reportPeriodLayout;
    }

    protected Component createSklepySelectionComponent() {
        return createSklepySelectionComponent(getComponentLabelWidth());
    }

    protected Component createSklepySelectionComponent(int labelWidth) {
        sklepy = new TSklepySelectionList(getDb(), true);
        // The store list is prepared for multi-selection before the button wraps it, so the button
        // sees a built list.
        prepareSelectionList(IViewModule.OperationMode.VIEW_MULTI, sklepy);

        sklepyLink = new TSelectionButton(sklepy);
        return wrapParamComponent(sklepyLink, "Sklepy:", labelWidth);
    }

    protected Component createSaleDocSelectionComponent() {
        return createSaleDocSelectionComponent(getComponentLabelWidth());
    }

    protected Component createSaleDocSelectionComponent(int labelWidth) {
        saleDocTypes = new TTypDokSelectionList(getDb(), TTypDokSelectionList.TWorkMode.SALE, false);
        prepareSelectionList(IViewModule.OperationMode.VIEW_MULTI, saleDocTypes);
        // The list is refreshed before selectAllVisibleItems so the items exist to be selected.
        saleDocTypes.refreshUI();
        saleDocTypes.selectAllVisibleItems();

        saleDocTypesLink = new TSelectionButton(saleDocTypes);
        return wrapParamComponent(saleDocTypesLink, "Dokumenty sprzedaży:", labelWidth);
    }

    protected Component createPurchaseDocSelectionComponent() {
        return createPurchaseDocSelectionComponent(getComponentLabelWidth());
    }

    protected Component createPurchaseDocSelectionComponent(int lw) {
        purchaseDocTypes = new TTypDokSelectionList(getDb(), TTypDokSelectionList.TWorkMode.PURCHASE, false);
        prepareSelectionList(IViewModule.OperationMode.VIEW_MULTI, purchaseDocTypes);
        // Same order as the sale list: refresh first, then select every visible item.
        purchaseDocTypes.refreshUI();
        purchaseDocTypes.selectAllVisibleItems();

        purchaseDocTypesLink = new TSelectionButton(purchaseDocTypes);
        return wrapParamComponent(purchaseDocTypesLink, "Dokumenty zakupowe:", lw);
    }

    protected Component createColumnSelectionComponent() {
        return createColumnSelectionComponent(getComponentLabelWidth());
    }

    protected Component createColumnSelectionComponent(int lw) {
        choosenColumnsSelect = new TSelectionBuilder("Wybór kolumn");
        // The selectable columns come from a fresh report table built by the subclass together
        // with its entity type.
        choosenColumnsSelect.setSelectableItems(createReportTable(), getTableEntityType());
        choosenColumnsLink = new TSelectionButton(choosenColumnsSelect);
        return wrapParamComponent(choosenColumnsLink, "Kolumny:", lw);
    }

    protected Component createSortingComponent() {
        return createSortingComponent(getComponentLabelWidth());
    }

    protected Component createSortingComponent(int lw) {
        sortConfigComponent = new TSortConfigComponent();
        sortConfigComponent.hideTitle();
        // The available columns are read only once, at creation. If the column selector does not
        // exist yet, the sort component gets an empty map, and later column changes do not reach
        // it through this method.
        sortConfigComponent.setColumns(buildAvailableColumnsMap());
        return wrapParamComponent(sortConfigComponent, "Sortowanie:", lw);
    }

    protected Component createCombineTowSelectionComponent() {
        return createCombineTowSelectionComponent(getComponentLabelWidth());
    }

    /**
     * Builds both lists and a combo holding every selection option, with null disallowed. TOWARY
     * is selected before the listener is attached, so the listener does not fire for it; the
     * assortment button is therefore hidden by hand to match.
     */
    protected Component createCombineTowSelectionComponent(int lw) {
        asorty = new TAsortySelectionList(getDb());
        prepareSelectionList(IViewModule.OperationMode.VIEW_MULTI, asorty);
        asortyLink = new TSelectionButton(asorty);

        towary = new TTowarySelectionList(getDb());
        prepareSelectionList(IViewModule.OperationMode.VIEW_MULTI, towary);
        towaryLink = new TSelectionButton(towary);

        cbTowSelectionOption = new ComboBox();
        cbTowSelectionOption.setImmediate(true);
        cbTowSelectionOption.setNullSelectionAllowed(false);

        for (TAbstractRaportParam.TTowSelectionOption o : TAbstractRaportParam.TTowSelectionOption.values()) {
            cbTowSelectionOption.addItem(o);
        }
        cbTowSelectionOption.select(TAbstractRaportParam.TTowSelectionOption.TOWARY);

        cbTowSelectionOption.addValueChangeListener(new Property.ValueChangeListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                // Shows only the button for the chosen option, so one list at a time can be
                // edited.
                switch ((TAbstractRaportParam.TTowSelectionOption) cbTowSelectionOption.getValue()) {
                    case ASORTY:
                        asortyLink.setVisible(true);
                        towaryLink.setVisible(false);
                        break;
                    case TOWARY:
                        asortyLink.setVisible(false);
                        towaryLink.setVisible(true);
                        break;
                }
            }
        });

        HorizontalLayout c = new HorizontalLayout();
        c.setSpacing(true);
        c.addComponents(cbTowSelectionOption, towaryLink, asortyLink);
        // Both buttons are right-aligned in the row; only one is visible at a time.
        c.setComponentAlignment(asortyLink, Alignment.MIDDLE_RIGHT);
        c.setComponentAlignment(towaryLink, Alignment.MIDDLE_RIGHT);
        asortyLink.setVisible(false);

        return wrapParamComponent(c, "Towary:", lw);
    }

    protected Component wrapParamComponent(Component c, String caption, int labelWitdh) {
        // Every parameter row gets a caption label of the given width and a fixed height of 24 px,
        // so rows line up.
        Component result = TSimpleUtil.createComplexComponent(c, caption, labelWitdh);
        result.setHeight("24px");

        return result;
    }

    protected Component createTowarSelectionComponent() {
        return createTowarSelectionComponent(getComponentLabelWidth());
    }

    protected Component createTowarSelectionComponent(int lw) {
        // Product-only variant: no combo is created, so cbTowSelectionOption stays null and
        // collect copies the product list directly.
        towary = new TTowarySelectionList(getDb());
        prepareSelectionList(IViewModule.OperationMode.VIEW_MULTI, towary);
        towaryLink = new TSelectionButton(towary);

        return wrapParamComponent(towaryLink, "Towary:", lw);
    }

    protected Component createAsortSelectionComponent() {
        return createAsortSelectionComponent(getComponentLabelWidth());
    }

    protected Component createAsortSelectionComponent(int lw) {
        // Assortment-only variant, also without the combo.
        asorty = new TAsortySelectionList(getDb());
        prepareSelectionList(IViewModule.OperationMode.VIEW_MULTI, asorty);
        asortyLink = new TSelectionButton(asorty);

        return wrapParamComponent(asortyLink, "Asortymenty:", lw);
    }

    /**
     * Default label width of 150 px, used by every create...Component overload that takes no
     * width.
     */
    protected int getComponentLabelWidth() {
        return 150;
    }

    @Override
    protected int getShortcutDescrLabelWitdh() {
        // Generation and config modes use an 80 px shortcut label; other modes, such as
        // scheduling, use the component label width, 150 by default.
        switch (getWorkMode()) {
            case Generatation:
            case Config:
                return 80;
            default:
                return getComponentLabelWidth();
        }
    }

    protected int getLayoutDividerWitdh() {
        return 30;
    }

    protected Collection<Object> readDefaultSprzedTypDok() {
        // Returns the ids of document types whose sprzedaz field equals 1, except two types
        // excluded by id. Their enum values are converted to long so the notIn list compares with
        // typDokId values.
        return getDb().getEntityIdList(TDWTypDok.class,
                TJPQLFilterFactory
                .and(TJPQLFilterFactory
                        .equal(TDWTypDok.class, "sprzedaz", 1),
                        TJPQLFilterFactory
                        .notIn(TDWTypDok.class,
                                "typDokId",
                                Arrays.asList(TPCMUtils.TTypDokEnum.FAKT_FORM.getValue().longValue(),
                                        TPCMUtils.TTypDokEnum.KOREKTA_PARTII_ZAMK_DNIA
                                        .getValue().longValue()))),
                null);
    }

    /**
     * Entity type of the report table, passed with that table to the column selector.
     */
    protected abstract Class<? extends TEntity> getTableEntityType();

    /**
     * Called on each column selector creation to supply the table whose columns can be chosen.
     */
    protected abstract Table createReportTable();
}
