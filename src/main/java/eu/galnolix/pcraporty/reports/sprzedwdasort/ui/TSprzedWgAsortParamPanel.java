/*
 * Builds the parameter form for the sales-by-assortment report and copies values between its
 * controls and TSprzedWgAsortParam. Defaults, loading and collecting start from the base panel and
 * then add assortment, store, sale document type, parameter and own-brand values. The own-brand
 * section pairs paramCombo, filled with TParametr rows sorted by "nazwa", with a twin-column
 * select of TParWartosc rows whose parId equals the chosen parameter. Both the generation layout
 * and the config layout create this section. loadFromRaportParams and collectRaportParams use the
 * fields it assigns, so they depend on it having been built.
 */
package eu.galnolix.pcraporty.reports.sprzedwdasort.ui;

import com.vaadin.data.Property;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Table;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.TJPQLSorter;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TParWartosc;
import eu.galnolix.pcmdb.model.TParametr;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.general.ui.TStandardParamPanel;
import eu.galnolix.pcraporty.reports.sprzedwdasort.data.TSprzedWgAsortParam;
import eu.galnolix.pcraporty.reports.sprzedwdasort.data.TSprzedWgAsortPoz;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TEntityIdsSelectionMode;
import eu.galnolix.ui.TShowLookupLink;
import eu.galnolix.ui.TSimpleUtil;

import java.util.Collection;
import java.util.List;

/**
 * Klasa modułu parametrów
 *
 */
public class TSprzedWgAsortParamPanel extends TStandardParamPanel<TSprzedWgAsortParam> {


    private static final long serialVersionUID = 1L;

    /**
     * Its value is the chosen parameter id, read as a Long when parameters are collected.
     */
    private ComboBox paramCombo;

    /**
     * Twin-column select of own-brand values. Its value is the collection of chosen item ids.
     */
    private AbstractSelect markiWlasne;

    /**
     * Link that shows the markiWlasne selection. It is refreshed after every change made here.
     */
    private TShowLookupLink markiWlasneLookup;

    public TSprzedWgAsortParamPanel(TJPADatabase db,
                                    TShortcutForm.ShortcutFormMode mode) {
        super(db, mode);
    }

    @Override
    public TSprzedWgAsortParam createDefaultParams() {
        // Starts from the param class defaults, then sets the sale document type mode to OTHER
        // with the ids from readDefaultSprzedTypDok.
        TSprzedWgAsortParam result = new TSprzedWgAsortParam().getDefault();
        result.setSprzedTypDokChooseMode(TEntityIdsSelectionMode.OTHER.getValue());
        result.setSprzedTypDokIds(readDefaultSprzedTypDok());
        return result;
    }

    @Override
    public Class<? extends TEntity> getTableEntityType() {
        return TSprzedWgAsortPoz.class;
    }

    @Override
    public TTypRaportu getTypRaportu() {
        return TTypRaportu.SprzedazWgAsortymentow;
    }

    public String getWindowCaption() {
        // Only the Config and Schedule modes have a caption; any other mode yields an empty
        // string.
        switch (getWorkMode()) {
            case Config:
                return TApplicationContextHelper.getMessage("sale.for.market") + " - skrót";
            case Schedule:
                return TApplicationContextHelper.getMessage("sale.for.market") + " - harmonogram wykonania";
        }

        return "";
    }

    private List<TParWartosc> getAppriopriateOwnBrands() {
        // Loads every TParWartosc whose "primaryKey.parId" equals the current paramCombo value,
        // with no sorter.
        return getDb().getEntityList(TParWartosc.class,
                TJPQLFilterFactory.equal(TParWartosc.class, "primaryKey.parId", paramCombo.getValue()), null);
    }

    public String getSelectedTowParams() {
        return TSimpleUtil.getValueCaption(paramCombo);
    }

    public TShowLookupLink getBrandsLink() {
        return markiWlasneLookup;
    }

    @Override
    public Table createReportTable() {
        // A new viewer is created only to obtain a table with its column setup.
        return new TSprzedWgAsortViewer(getDb()).createTableOnly();
    }

    @Override
    public void loadFromRaportParams(TSprzedWgAsortParam raportParam) {
        super.loadFromRaportParams(raportParam);
        // The assortment selector is restored with its stored mode and ids.
        asorty.setAppriopriateSelection(TEntityIdsSelectionMode.findByValue(raportParam.getAsortChooseMode()), raportParam.getAsIds());
        // Order matters here. Setting paramCombo fires its listener, which refills markiWlasne and
        // selects everything, so the stored own brands are applied afterwards to replace that.
        // Empty stored values leave both controls as they are.
        if (!TObjectUtil.nullOrEmpty(raportParam.getParameterValue())) {
            paramCombo.setValue(raportParam.getParameterValue());
        }
        if (!TObjectUtil.nullOrEmpty(raportParam.getOwnBrands())) {
            markiWlasne.setValue(raportParam.getOwnBrands());
        }

        // Both links are refreshed so that their captions show the loaded selections.
        markiWlasneLookup.refresh();
        asortyLink.refresh();
    }

    @Override
    public TSprzedWgAsortParam collectRaportParams() {
        TSprzedWgAsortParam result = super.collectRaportParams();
        result.setAsIds(asorty.getSelectedOrVisibleIds());

        result.setSklepIds(sklepy.getSelectedOrVisibleIds());

        // The cast requires paramCombo item ids to be Long values.
        result.setParameterValue((Long) paramCombo.getValue());
        result.setOwnBrands((Collection<Object>) markiWlasne.getValue());
        result.setSprzedTypDokIds(saleDocTypes.getSelectedOrVisibleIds());

        return result;
    }

    protected Component createMarkiWlasneComponent() {
        List<TParametr> tows = getDb().getEntityList(TParametr.class, null,
                new TJPQLSorter().addPropertySorter(TParametr.class, "nazwa", true));

        paramCombo = (ComboBox) TSimpleUtil.createComponent(ComboBox.class, 200);
        TSimpleUtil.fillSelect(paramCombo, tows);
        TSimpleUtil.setCommonProperties(paramCombo);
        // On each parameter change the own-brand list is cleared, refilled for the new parameter
        // and fully selected, so earlier choices are lost.
        paramCombo.addValueChangeListener(new Property.ValueChangeListener() {
            private static final long serialVersionUID = 1L;

            public void valueChange(Property.ValueChangeEvent event) {
                markiWlasne.removeAllItems();
                List<TParWartosc> values = getAppriopriateOwnBrands();
                TSimpleUtil.fillSelect(markiWlasne, values);
                markiWlasne.setValue(markiWlasne.getItemIds());
                markiWlasneLookup.refresh();
            }
        });

        // The initial list is built for whatever value paramCombo holds at this moment, and every
        // item starts selected.
        markiWlasne = TSimpleUtil.createTwinCol(TApplicationContextHelper.getMessage("available.elements"),
                TApplicationContextHelper.getMessage("choosen.elements"), getAppriopriateOwnBrands());
        markiWlasne.setValue(markiWlasne.getItemIds());
        markiWlasneLookup = new TShowLookupLink(markiWlasne, TApplicationContextHelper.getMessage("own.brands"));


        HorizontalLayout hl = new HorizontalLayout(paramCombo, markiWlasneLookup);
        hl.setSpacing(true);
        hl.setComponentAlignment(paramCombo, Alignment.MIDDLE_LEFT);
        hl.setComponentAlignment(markiWlasneLookup, Alignment.MIDDLE_LEFT);

        return wrapParamComponent(hl, "Marki własne:", getComponentLabelWidth());
    }

    @Override
    protected AbstractOrderedLayout createLeftLayoutForGeneration() {
        AbstractOrderedLayout result = super.createLeftLayoutForGeneration();
        // Components stack in the order they are added. The generation layout has no period
        // component, while the config layout adds it first.
        result.addComponent(this.createSklepySelectionComponent());
        result.addComponent(this.createAsortSelectionComponent());
        result.addComponent(this.createSaleDocSelectionComponent());
        result.addComponent(this.createMarkiWlasneComponent());
        return result;
    }

    @Override
    protected AbstractOrderedLayout createParamLayoutForConfig() {
        AbstractOrderedLayout result = super.createParamLayoutForConfig();
        result.addComponent(this.createPeriodComponent());
        result.addComponent(this.createSklepySelectionComponent());
        result.addComponent(this.createAsortSelectionComponent());
        result.addComponent(this.createSaleDocSelectionComponent());
        result.addComponent(this.createMarkiWlasneComponent());
        return result;
    }
}
