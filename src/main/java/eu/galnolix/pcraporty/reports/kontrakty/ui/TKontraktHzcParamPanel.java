/*
 * Builds the parameter panel for a report tied to a producer price list (cennik): the user picks a
 * price list from a lookup list, and that one choice fills the info labels, sets default day
 * counts and narrows the shop, product and supplier lists to ids read by SQL from that price
 * list's document. collectRaportParams turns widget state into a TKontraktHzcParam and derives the
 * date range from the price list type and the chosen period; loadFromRaportParams does the
 * reverse. The field cennik is the shared state: it is null until a price list is chosen, and
 * handleComponentAvailability hides every parameter except the selection button while it is null.
 * Changing the measures decides whether supplier grouping is offered and whether the supplier
 * widgets are shown.
 */
package eu.galnolix.pcraporty.reports.kontrakty.ui;

import com.vaadin.data.Property.ValueChangeEvent;
import com.vaadin.data.Property.ValueChangeListener;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.Button.ClickEvent;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcmwin.TPCMUtils.TTypDokEnum;
import eu.galnolix.pcraporty.hurtownia.data.entity.TDWTypDok;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcraporty.reports.general.ui.TSelectionBuilder;
import eu.galnolix.pcraporty.reports.general.ui.TSelectionButton;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm.ShortcutFormMode;
import eu.galnolix.pcraporty.reports.general.ui.TStandardParamPanel;
import eu.galnolix.pcraporty.reports.kontrakty.data.TCennikProducenta;
import eu.galnolix.pcraporty.reports.kontrakty.data.TKontraktHzcParam;
import eu.galnolix.pcraporty.reports.kontrakty.data.TKontraktHzcParam.Grupowanie;
import eu.galnolix.pcraporty.reports.kontrakty.data.TKontraktHzcParam.Miary;
import eu.galnolix.pcraporty.reports.kontrakty.data.TKontraktHzcParam.OkresHzc;
import eu.galnolix.pcraporty.reports.kontrakty.data.TKontraktHzcPoz;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IViewLookupResultHandler;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.IViewModule.OperationMode;
import eu.galnolix.ui.TEntityIdsSelectionMode;
import eu.galnolix.ui.TPeriodChooseComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class TKontraktHzcParamPanel extends TStandardParamPanel<TKontraktHzcParam> {

	/**
	 * Each query takes the price list id as positional parameter ?1, bound by readEntityIds; this
	 * one returns the distinct product ids on the document's lines.
	 */
	private static final String SQL_GET_TOWAR_FOR_CONTRACT = "select distinct TowId  from PozDok where dokid=?1";
	/**
	 * Shops are the kontrid values of document extras whose Znaczenie lies in the inclusive range
	 * 1000 to 1999.
	 */
	private static final String SQL_GET_SKLEP_FOR_CONTRACT = "select distinct kontrid from  DokDodKth where Znaczenie >= 1000 and Znaczenie <= 1999 and dokid=?1";
	/**
	 * Suppliers are matched by joining contractors whose nip equals a text line with znaczenie 20
	 * on the price list document.
	 */
	private static final String SQL_GET_DOSTAWCY_FOR_CONTRACT = "select distinct k.kontrid from Kontrahent k, TekstPoz tp where tp.dokid=?1 "
			+ " and tp.znaczenie = 20 "
			+ " and k.nip = tp.tekst";
	
	public TKontraktHzcParamPanel(TJPADatabase db, ShortcutFormMode mode) {
		super(db, mode);
	}
	
	private static final long serialVersionUID = 1L;

	/**
	 * Lookup list that the price list is chosen from; it is shown in a sub-window rather than
	 * placed in the layout.
	 */
	protected TKontraktSelectionList cennikiList;
	/**
	 * Currently chosen price list, null until one is picked; labels, dates, visibility and
	 * validation all branch on it.
	 */
	protected TCennikProducenta cennik;
	
	/**
	 * Holds both parameter columns so they can be hidden together while no price list is chosen.
	 */
	protected HorizontalLayout paramsContainer;
	
	protected Button cennikButton;
	protected Label cennikData, cennikNazwa, cennikStatus, cennikOkresZak, cennikOkresSprzed;
	
	protected TKontraktDostawcySelectionList dostawcyList;
	protected TSelectionButton dostawcyLink;
	
	protected CheckBox repParamTylkoDostawcyZCennika;	
	
	protected ComboBox  repParamOkresHzc;	
	protected TextField repParamOkresPrzed, repParamOkresPo;
	protected TSelectionBuilder 		repParamMiary;
	protected TSelectionButton 			repParamMiaryLink;
		
	protected TSelectionBuilder 		repParamGrupowanie;
	protected TSelectionButton 			repParamGrupowanieLink;
	
	@Override
	public void loadFromRaportParams(TKontraktHzcParam raportParam) {

		// The price list is loaded and its info applied first, so the day counts and list
		// restrictions it sets are then overwritten by the stored values below; without an id,
		// whatever cennik was already set is kept.
		if (raportParam != null && raportParam.getCennikProdId() != null) {
			cennik = (TCennikProducenta) getDb().getEntity(TCennikProducenta.class, raportParam.getCennikProdId());
			loadCennikInfo();
		}
		
		super.loadFromRaportParams(raportParam);
		
		if (raportParam != null) {
			dostawcyList.setAppriopriateSelection(TEntityIdsSelectionMode.findByValue(raportParam.getTowarChooseMode()), raportParam.getDostawcyIds());
			// The ints are turned into strings by concatenation because the text fields hold
			// strings.
			repParamOkresPrzed.setValue(raportParam.getOkresPrzed() + "");
			repParamOkresPo.setValue(raportParam.getOkresPo() + "");
			repParamOkresHzc.setValue(raportParam.getOkresHzc());
			repParamMiary.setValue(raportParam.getMiary());
			repParamMiaryLink.refresh();
			repParamGrupowanie.setValue(raportParam.getGrupowanie());
			repParamGrupowanieLink.refresh();
			repParamTylkoDostawcyZCennika.setValue(raportParam.isTylkoDostawcyZCennika());	
		}

		// Runs last so visibility reflects the price list and the measure values restored above.
		handleComponentAvailability();
	}	
	
	@Override
	public TKontraktHzcParam collectRaportParams() {
		
		// The base class fills the common fields, including dates that stay as they are when no
		// price list is chosen.
		TKontraktHzcParam params = super.collectRaportParams();
		
		params.setSklepChooseMode(TEntityIdsSelectionMode.OTHER.getValue());
		
		// parseInt throws on empty or non-numeric text; validateParams rejects such input before
		// this is reached.
		params.setOkresPrzed(Integer.parseInt((String)repParamOkresPrzed.getValue()));
		params.setOkresPo(Integer.parseInt((String)repParamOkresPo.getValue()));
		params.setOkresHzc((OkresHzc)repParamOkresHzc.getValue());
		
		params.setMiary((Collection<Miary>)repParamMiary.getValue());
		params.setGrupowanie((Collection<Grupowanie>)repParamGrupowanie.getValue());

		params.setTowarChooseMode(TEntityIdsSelectionMode.OTHER.getValue());
		params.setDostawcyIds(dostawcyList.getSelectedOrVisibleIds());
		params.setDostawcaSelectionMode(TEntityIdsSelectionMode.OTHER.getValue());
		params.setTylkoDostawcyZCennika((Boolean)repParamTylkoDostawcyZCennika.getValue());			
	
		// ustalenie okresu
	
		if (cennik != null) {
			
			params.setCennikProdId(cennik.getCpId());
			
			switch (cennik.getTypDokPochodnegoAsEnum()) {
			
			case HZC_SPRZEDAZ:
				
				params.setDataPocz(cennik.getDataPoczSprzed());
				params.setDataKonc(cennik.getDataKoncSprzed());
				
				break;
			case HZC_ZAKUP:
				
				params.setDataPocz(cennik.getDataPoczZak());
				params.setDataKonc(cennik.getDataKoncZak());				
				
				break;
			case HZC_ZAKUP_SPRZEDAZ:
				
				// The combo allows no null selection, so this switch always receives ZAKUP or
				// SPRZEDAZ.
				switch ((OkresHzc)repParamOkresHzc.getValue()) {
				
				case SPRZEDAZ:

					params.setDataPocz(cennik.getDataPoczSprzed());
					params.setDataKonc(cennik.getDataKoncSprzed());					
					
					break;
				case ZAKUP:
					
					params.setDataPocz(cennik.getDataPoczZak());
					params.setDataKonc(cennik.getDataKoncZak());					
					break;
				}
				
				break;
			}
		}
		
		return params;
	}

	@Override
	public TKontraktHzcParam createDefaultParams() {

		return (TKontraktHzcParam)new TKontraktHzcParam().getDefault();
	}

	@Override
	protected AbstractOrderedLayout createMainContentForGeneration() {

		Component left = createLeftLayoutForGeneration();
		Component divider = createDivider();
		Component right = createRightLayoutForGeneration();

		// Kept in a field so handleComponentAvailability can hide both columns at once.
		paramsContainer = new HorizontalLayout();
		paramsContainer.setSpacing(true);
		paramsContainer.addComponents(left, divider, right);

		VerticalLayout mainLayout = new VerticalLayout();
		mainLayout.setSpacing(true);
		mainLayout.setMargin(false);
	    // The price list button sits above the parameter container so it stays visible while the
	    // container is hidden.
	    mainLayout.addComponents(createCennikSelectionComponent(), paramsContainer);
		
		return mainLayout;		
	}
	
	@Override
	public Class<TKontraktHzcPoz> getTableEntityType() {
		return TKontraktHzcPoz.class;
	}

	@Override
	public TTypRaportu getTypRaportu() {
		return TTypRaportu.KontraktHzc;
	}

	@Override
	protected Table createReportTable() {

		return new TKontraktHzcViewer(getDb()).createTableOnly();
	}

	public String getWindowCaption() {
		return TApplicationContextHelper.getMessage("contract.promotion");
	}

	/**
	 * Null is shown as an empty field; the small style and fixed 19px height match the other
	 * compact rows.
	 */
	private TextField createTextField(String width, int maxlen) {

		TextField f = new TextField();
		f.setNullRepresentation("");
		f.setWidth(width);
		f.setMaxLength(maxlen);
		f.setStyleName("small");
		f.setHeight("19px");
		return f;
	}
	
	/**
	 * Also restored by loadCennikInfo when the price list is cleared; because it includes sales
	 * measures, supplier grouping is not offered with these defaults.
	 */
	private Collection<Miary> defaultMiary() {
		return Arrays.asList(
			Miary.ZAKUP_ILOSC, 
			Miary.ZAKUP_NETTO, 
			Miary.SPRZEDAZ_ILOSC, 
			Miary.SPRZEDAZ_BRUTTO);
	}

	/**
	 * Only shops and products; supplier grouping is added later by handleMiaryChange when the
	 * measures allow it.
	 */
	private Collection<Grupowanie> defaultGrupowanie() {
		return Arrays.asList(
			Grupowanie.SKLEPY, 
			Grupowanie.TOWARY);
	}

	@Override
	protected void initComponents() {

		super.initComponents();

		// Replaces the period component the base class may have created, and initialises its combo
		// and dates.
		periodChooseComponent = new TPeriodChooseComponent();
		periodChooseComponent.initRaportZaCombo();
		periodChooseComponent.initDates();
	}

	// czesc parametrow specyficzna dla kontraktow
	
	protected Component createPromocjaSprzedazyComponent() {
		
		// The label renders HTML, so the text placed in these labels from price list data goes
		// through escapeHtml where it is free text.
		cennikOkresSprzed = new Label("", ContentMode.HTML);
		
		return wrapParamComponent(cennikOkresSprzed, "Promocja sprzedaży:", getComponentLabelWidth());
	}
	
	protected Component createPromocjaZakupuComponent() {

		cennikOkresZak = new Label("", ContentMode.HTML);
		
		return wrapParamComponent(cennikOkresZak, "Promocja zakupu:", getComponentLabelWidth());		
	}

	protected Component createTypIStatusComponent() {
		
		cennikStatus = new Label("", ContentMode.HTML);
		
		return wrapParamComponent(cennikStatus, "Typ i status:", getComponentLabelWidth());		
	}
	
	protected Component createOkresHzcComponent() {

		// Null selection is disabled and ZAKUP is preselected, so code that switches on this value
		// never sees null.
		repParamOkresHzc = new ComboBox();
		repParamOkresHzc.setNullSelectionAllowed(false);
		repParamOkresHzc.addItem(OkresHzc.ZAKUP);
		repParamOkresHzc.addItem(OkresHzc.SPRZEDAZ);
		repParamOkresHzc.select(OkresHzc.ZAKUP); 
		
		// Changing the period recomputes both day fields from the matching price list dates.
		repParamOkresHzc.addValueChangeListener(new ValueChangeListener() {

			private static final long serialVersionUID = 1l;

			@Override
			public void valueChange(ValueChangeEvent event) {				
				
				handleOkresHzcChange();				
			}
		});
		
		return wrapParamComponent(repParamOkresHzc, "Okres w trakcie:", getComponentLabelWidth());
	}

	protected Component createOkresPrzedComponent() {

		// Two characters at most can be typed, enough for day counts up to 99.
		repParamOkresPrzed = createTextField("50px", 2);
		return wrapParamComponent(repParamOkresPrzed, "Okres przed [dni]:", getComponentLabelWidth());
	}
	
	protected Component createOkresPoComponent() {

		repParamOkresPo = createTextField("50px", 2);
		return wrapParamComponent(repParamOkresPo, "Okres po [dni]:", getComponentLabelWidth());		
	}	
	
	protected Component createCennikNazwaComponent() {
		
		cennikNazwa = new Label("", ContentMode.HTML);
		
		return wrapParamComponent(cennikNazwa, "Nazwa:", getComponentLabelWidth());		        
	}
	
	protected Component createCennikDataINumerComponent() {
		
		cennikData = new Label("", ContentMode.HTML);
		
		return wrapParamComponent(cennikData, "Data i numer:", getComponentLabelWidth());		        
	}
	
	protected Component createTylkoDostawcyZCennikaComponent() {
		
		// Shown only while a purchase measure is selected; see handleMiaryChange.
		repParamTylkoDostawcyZCennika =  new CheckBox("W zakupach uwzględnij tylko dostawców z cennika");
		
		return repParamTylkoDostawcyZCennika;		
	}
	
	protected Component createMiarySelectionComponent() {

		repParamMiary = new TSelectionBuilder("Miary");
		// Every Miary value is offered, whereas the grouping builder starts with a fixed subset.
		for (Miary m : Miary.values()) {
			repParamMiary.addItem(m);
		}
		repParamMiary.fitWidthToLongestItemCaption();
		// The default is set before the listener is attached, so it does not trigger
		// handleMiaryChange during construction.
		repParamMiary.setValue(defaultMiary());
		
		repParamMiary.addValueChangeListener(new ValueChangeListener() {

			private static final long serialVersionUID = 1l;
			
			@Override
			public void valueChange(ValueChangeEvent event) {	
				
				handleMiaryChange();				
			}
		});				
		

		repParamMiaryLink = new TSelectionButton(repParamMiary);
		return wrapParamComponent(repParamMiaryLink, "Miary:", getComponentLabelWidth());
	}

	protected Component createGrupowanieSelectionComponent() {

		repParamGrupowanie = new TSelectionBuilder("Grupowanie") {

			private static final long serialVersionUID = 1l;

			// Joins the toString of each selected grouping with ", ", e.g. SKLEPY and TOWARY
			// become their two names separated by a comma; an empty or null selection gives
			// "brak".
			@Override
			public String getCurrentSelectionDescription() {
				StringBuilder sb = new StringBuilder();
				Collection<TKontraktHzcParam.Grupowanie> selected = (Collection<TKontraktHzcParam.Grupowanie>) getValue();
				if (TObjectUtil.nullOrEmpty(selected))
					return "brak";
				for (TKontraktHzcParam.Grupowanie d : selected) {
					// A separator is added only once something is already in the builder, so there
					// is none before the first item.
					if (!sb.toString().isEmpty()) {
						sb.append(", ");
					}
					sb.append(d.toString());
				}
				return sb.toString();
			}
		};
		repParamGrupowanie.addItem(Grupowanie.SKLEPY);
		repParamGrupowanie.addItem(Grupowanie.TOWARY);
		
		repParamGrupowanie.fitWidthToLongestItemCaption();
		repParamGrupowanie.setValue(defaultGrupowanie());

		repParamGrupowanieLink = new TSelectionButton(repParamGrupowanie);
		return wrapParamComponent(repParamGrupowanieLink, "Grupowanie:", getComponentLabelWidth());
	}	
	
	/**
	 * The supplier list lets the user view and tick several suppliers; loadCennikInfo later
	 * narrows it to the price list's suppliers.
	 */
	protected Component createDostawcySelectionComponent() {

		dostawcyList = new TKontraktDostawcySelectionList(getDb());
		
		prepareSelectionList(OperationMode.VIEW_MULTI, dostawcyList);

		dostawcyLink = new TSelectionButton(dostawcyList);

		return wrapParamComponent(dostawcyLink, "Dostawcy:", getComponentLabelWidth());
	}
	
	protected Component createCennikSelectionComponent() {
		
		cennikiList = new TKontraktSelectionList(getDb());

		// Single lookup mode means accepting returns one selected id, read in handleCennikChange.
		cennikiList.setOperationMode(OperationMode.LOOKUP_SINGLE);

		// Only price lists whose derived document type is one of the three types handled by the
		// switches in this class can be chosen.
		cennikiList.setPrimaryFilter(TJPQLFilterFactory.in(TCennikProducenta.class, "typDokPochodnego", 
				Arrays.asList(
						TCennikProducenta.TCPTypDokPoch.HZC_SPRZEDAZ.getValue(), 
						TCennikProducenta.TCPTypDokPoch.HZC_ZAKUP.getValue(),
						TCennikProducenta.TCPTypDokPoch.HZC_ZAKUP_SPRZEDAZ.getValue())));
			
		cennikiList.createUI();
		cennikiList.setSizeFull();

		cennikiList.setLookupHandler(new IViewLookupResultHandler() {

			@Override
			public void handleViewLookupCancel(IViewModule module) {
			}

			@Override
			public void handleViewLookupAccept(IViewModule module) {

				handleCennikChange();
			}
		});

		cennikButton = new Button("Wybierz cennik producenta");

		cennikButton.setStyleName("small");
		cennikButton.addClickListener(new Button.ClickListener() {

			private static final long serialVersionUID = 1L;

			public void buttonClick(ClickEvent event) {

				handleCennikButtonClick();
			}
		});

		// Only the button is returned; the list itself is opened on demand by
		// handleCennikButtonClick.
		return cennikButton;
	}	
	
	@Override
	protected AbstractOrderedLayout createLeftLayoutForGeneration() {
		AbstractOrderedLayout vl = super.createLeftLayoutForGeneration();
		// Rows are appended under the base rows in this order; the combo and the day fields must
		// exist before loadCennikInfo or loadFromRaportParams touch them.
		vl.addComponents(
				createCennikNazwaComponent(),
				createCennikDataINumerComponent(), 
				createTypIStatusComponent(), 
				createPromocjaZakupuComponent(), 
				createPromocjaSprzedazyComponent(), 
				createOkresHzcComponent(), 
				createOkresPrzedComponent(), 
				createOkresPoComponent()				); 
		return vl;		
	}
	
	@Override
	protected Component createSaleDocSelectionComponent(int labelWidth) {
		
		// The base call must run first because it creates saleDocTypes, which is then narrowed.
		Component c = super.createSaleDocSelectionComponent(labelWidth);
		
		IJPQLFilter f = this.saleDocTypes.getDefaultPrimaryFilter();
		
		// The base default filter is ANDed with a typDokId IN list, so only these ten sale
		// document types can be picked.
		IJPQLFilter fnew = 
			TJPQLFilterFactory.and(f, 
				TJPQLFilterFactory.in(TDWTypDok.class,  "typDokId", 
					java.util.Arrays.asList(
							TTypDokEnum.WZ.getValue(), 
							TTypDokEnum.ZW_ODB.getValue(), 
							TTypDokEnum.ZW_PAR.getValue(), 
							TTypDokEnum.PARAGON.getValue(), 
							TTypDokEnum.SPRZEDAZ_DET.getValue(), 
							
							TTypDokEnum.FAKT_ODB.getValue(), 
							TTypDokEnum.FAKT_KOR_ODB.getValue(), 
							TTypDokEnum.WYDANIE_PREZENTU.getValue(), 
							TTypDokEnum.SPRZEDAZ_WINIET.getValue(), 
							TTypDokEnum.ZWROT_WINIET.getValue()								
							)));

		this.saleDocTypes.setPrimaryFilter(fnew);
		
		return c;
	}
	
	@Override
	protected Component createPurchaseDocSelectionComponent(int labelWidth) {

		// As with sales, the base call creates purchaseDocTypes before its filter is narrowed.
		Component c = super.createPurchaseDocSelectionComponent(labelWidth);
		
		IJPQLFilter f = this.purchaseDocTypes.getDefaultPrimaryFilter();
		
		// Narrows the purchase document types to these nine typDokId values on top of the default
		// filter.
		IJPQLFilter fnew = 
				TJPQLFilterFactory.and(f, 
					TJPQLFilterFactory.in(TDWTypDok.class,  "typDokId", 
						java.util.Arrays.asList(
								TTypDokEnum.OBR_OPAK.getValue(), 
								TTypDokEnum.PZ.getValue(), 
								TTypDokEnum.MP.getValue(), 
								TTypDokEnum.ZW_DOST.getValue(), 
								TTypDokEnum.ROZB_DOST.getValue(), 
								TTypDokEnum.WYMIANA_TOWARU.getValue(), 

								TTypDokEnum.DOSTAWA_PRASY.getValue(), 
								TTypDokEnum.ROZLICZENIE_PRASY.getValue(), 
								TTypDokEnum.DOSTAWA_PALIWA.getValue()
								)));

		this.purchaseDocTypes.setPrimaryFilter(fnew);
		
		return c;
	}	
	
	@Override
	protected Component createTowarSelectionComponent(int lw) {
		// Replaces the base list with a contract-specific subclass; loadCennikInfo casts towary to
		// this type, so the subclass must be used here.
		towary = new TKontraktTowarySelectionList(getDb());
		prepareSelectionList(OperationMode.VIEW_MULTI, towary);
		towaryLink = new TSelectionButton(towary);

		return wrapParamComponent(towaryLink, "Towary:", lw);
	}

	@Override
	protected Component createSklepySelectionComponent(int lw) {
		// Likewise sklepy must be a TKontraktSklepySelectionList for the cast in loadCennikInfo.
		sklepy = new TKontraktSklepySelectionList(getDb());
		prepareSelectionList(OperationMode.VIEW_MULTI, sklepy);
		sklepyLink = new TSelectionButton(sklepy);
		return wrapParamComponent(sklepyLink, "Sklepy:", lw);
	}
	
	@Override
	protected AbstractOrderedLayout createRightLayoutForGeneration() {
		// The cast relies on the base method returning a VerticalLayout.
		VerticalLayout vl = (VerticalLayout) super.createRightLayoutForGeneration();
		
		// The supplier, measure, grouping and checkbox rows are created here, so their fields are
		// null until the right column is built.
		vl.addComponents(
				createSklepySelectionComponent(), 
				createTowarSelectionComponent(), 
				createSaleDocSelectionComponent(),
				createPurchaseDocSelectionComponent(),
				createDostawcySelectionComponent(),
				createMiarySelectionComponent(), 
				createGrupowanieSelectionComponent(), 
				createTylkoDostawcyZCennikaComponent());
		
		return vl;
	}
	
	@Override
	protected AbstractOrderedLayout createParamLayoutForConfig() {
		
		// Reuses the generation layout, which is a VerticalLayout, and only changes margin and
		// sizing for the config view.
		VerticalLayout layout = (VerticalLayout) createMainContentForGeneration();
				
		layout.setSpacing(true);
		layout.setMargin(true);
		layout.setStyleName("pcm-small-margin");
		layout.setSizeUndefined();
		
		return layout;
	}	
	
	@SuppressWarnings("rawtypes")
	protected void loadCennikInfo() {
	
		// ladowanie danych cennika do etykiet		

		if (cennik == null) {
			
			cennikData.setValue("");
			cennikNazwa.setValue("");
			cennikStatus.setValue("");
			cennikOkresZak.setValue("");
			cennikOkresSprzed.setValue("");
			
			sklepy.clearSelection();					
			sklepy.clearAllFilters();
			sklepy.setPrimaryFilter(sklepy.getDefaultPrimaryFilter());			
			// The links are null-checked here because this branch may run before the links exist.
			if (sklepyLink != null) {
				sklepyLink.refresh();
			}
			
			towary.clearSelection();					
			towary.clearAllFilters();
			towary.setPrimaryFilter(towary.getDefaultPrimaryFilter());
			if (towaryLink != null) {
				towaryLink.refresh();
			}
			
			dostawcyList.clearSelection();					
			dostawcyList.clearAllFilters();
			dostawcyList.setPrimaryFilter(dostawcyList.getDefaultPrimaryFilter());
			if (dostawcyLink != null) {
				dostawcyLink.refresh();
			}
			
			repParamGrupowanie.setValue(defaultGrupowanie());
			repParamGrupowanieLink.refresh();
			repParamMiary.setValue(defaultMiary());
			repParamMiaryLink.refresh();
			// This fires the combo listener, but handleOkresHzcChange does nothing while cennik is
			// null.
			repParamOkresHzc.setValue(OkresHzc.ZAKUP);
			repParamOkresPrzed.setValue("10");
			repParamOkresPo.setValue("10");
			
		}
		else {
		
			// Date and number are free text in an HTML label, so they are escaped before display.
			cennikData.setValue(escapeHtml(DateUtil.dateInDefaultFormat(cennik.getData()) + "   " + cennik.getNrDok()));			
			cennikNazwa.setValue(escapeHtml(cennik.getNazwa()));			
			cennikStatus.setValue(cennik.getTypDokPochodnegoAsEnum().toString() + " (" + cennik.getStatusAsEnum().toString() + ")");
			
			// Both period labels are cleared first so a label from a previously chosen price list
			// does not remain.
			cennikOkresZak.setValue("");
			cennikOkresSprzed.setValue("");
			
			switch (cennik.getTypDokPochodnegoAsEnum()) {
			
			case HZC_SPRZEDAZ:
				
				cennikOkresSprzed.setValue(DateUtil.dateInDefaultFormat(cennik.getDataPoczSprzed()) + " - " + DateUtil.dateInDefaultFormat(cennik.getDataKoncSprzed()));
				
				// Before and after both get the period length in days, counted inclusively: if
				// daysDifference returns 9 for a period from the 1st to the 10th, both fields get
				// 10.
				repParamOkresPrzed.setValue((DateUtil.daysDifference(cennik.getDataPoczSprzed(), cennik.getDataKoncSprzed()) + 1) + "");
				repParamOkresPo.setValue((DateUtil.daysDifference(cennik.getDataPoczSprzed(), cennik.getDataKoncSprzed()) + 1) + "");				
				
				break;
				
			case HZC_ZAKUP:
				
				cennikOkresZak.setValue(DateUtil.dateInDefaultFormat(cennik.getDataPoczZak()) + " - " + DateUtil.dateInDefaultFormat(cennik.getDataKoncZak()));	          
				
				repParamOkresPrzed.setValue((DateUtil.daysDifference(cennik.getDataPoczZak(), cennik.getDataKoncZak()) + 1) + "");
				repParamOkresPo.setValue((DateUtil.daysDifference(cennik.getDataPoczZak(), cennik.getDataKoncZak()) + 1) + "");		
				
				break;
				
			case HZC_ZAKUP_SPRZEDAZ:

				cennikOkresSprzed.setValue(DateUtil.dateInDefaultFormat(cennik.getDataPoczSprzed()) + " - " + DateUtil.dateInDefaultFormat(cennik.getDataKoncSprzed()));				
				cennikOkresZak.setValue(DateUtil.dateInDefaultFormat(cennik.getDataPoczZak()) + " - " + DateUtil.dateInDefaultFormat(cennik.getDataKoncZak()));
				
				// The combo is forced to ZAKUP; if it held SPRZEDAZ, its listener recomputes the
				// day fields from the purchase dates, matching the next two lines.
				repParamOkresHzc.setValue(OkresHzc.ZAKUP);
				repParamOkresPrzed.setValue((DateUtil.daysDifference(cennik.getDataPoczZak(), cennik.getDataKoncZak()) + 1) + "");
				repParamOkresPo.setValue((DateUtil.daysDifference(cennik.getDataPoczZak(), cennik.getDataKoncZak()) + 1) + "");		
				
				break;
			}			
			
			// sklepy z dod sklepow na dok cennika
			
			Collection<Object> sklepyIds = readEntityIds(SQL_GET_SKLEP_FOR_CONTRACT, cennik.getCpId());
			((TKontraktSklepySelectionList)sklepy).setKontraktSklepIds(sklepyIds);
			sklepyLink.refresh();
			
			// towary z pozycji cennika
			
			Collection<Object> towaryIds = readEntityIds(SQL_GET_TOWAR_FOR_CONTRACT, cennik.getCpId());
			((TKontraktTowarySelectionList)towary).setKontraktTowarIds(towaryIds);
			towaryLink.refresh();

			// dostawcy z tekstow przy cenniku 
			
			Collection<Object> dostawcyIds = readEntityIds(SQL_GET_DOSTAWCY_FOR_CONTRACT, cennik.getCpId());
			((TKontraktDostawcySelectionList)dostawcyList).setKontraktDostawcaIds(dostawcyIds);
			dostawcyLink.refresh();
		}
	}

	private Collection<Object> readEntityIds(String query, Long cId) {
		// Runs the native SQL with the price list id as its single parameter.
		List<Object> ids = getDb().getSQLResultList(query, cId);
		List<Object> result = new ArrayList<Object>();
		for (Object o : ids) {
			// Each value is turned into text, spaces are removed and the result is parsed, e.g. "
			// 123" becomes 123L; a null or non-numeric value makes this throw.
			result.add(Long.parseLong(o.toString().replace(" ", "")));
		}
		
		return result;
	}

	/**
	 * Ampersand is replaced first so the entities produced by the later replacements are not
	 * escaped again, e.g. "A&B <x>" becomes "A&amp;B &lt;x&gt;"; null is returned unchanged.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
	
	protected void handleComponentAvailability() {
		
		// With no price list only the selection button remains visible.
		paramsContainer.setVisible(cennik != null);
		
		if (cennik != null) {
		
			// The parents are the wrapped rows from wrapParamComponent, so hiding them hides the
			// caption too; all three rows are hidden and then only those that fit the type are
			// shown.
			cennikOkresZak.getParent().setVisible(false);
			cennikOkresSprzed.getParent().setVisible(false);
			repParamOkresHzc.getParent().setVisible(false);
		
			switch (cennik.getTypDokPochodnegoAsEnum()) {
		
			case HZC_SPRZEDAZ:				
				cennikOkresSprzed.getParent().setVisible(true);
				break;
			case HZC_ZAKUP:				
				cennikOkresZak.getParent().setVisible(true);
				break;
			// Only the combined type has two periods, so only it shows the period combo.
			case HZC_ZAKUP_SPRZEDAZ:				
				cennikOkresSprzed.getParent().setVisible(true);
				cennikOkresZak.getParent().setVisible(true);
				repParamOkresHzc.getParent().setVisible(true);				
				break;
			}	
		}
	}
		
	protected void handleCennikChange() {

		// Loads the entity for the id accepted in the lookup list, then refreshes labels, lists
		// and visibility in that order.
		cennik = (TCennikProducenta) getDb().getEntity(TCennikProducenta.class, cennikiList.getSelectedId());

		loadCennikInfo();
		
		handleComponentAvailability();
	}
	
	protected void handleCennikButtonClick() {
		getApp().showInSubWindow(cennikiList);
	}
	
	protected boolean miarySelectedZakup() {
		// Assumes the builder value is a non-null collection.
		Collection<Miary> selected = (Collection<Miary>)repParamMiary.getValue();
		return selected.contains(Miary.ZAKUP_BRUTTO) || selected.contains(Miary.ZAKUP_NETTO) || selected.contains(Miary.ZAKUP_ILOSC);
	}

	protected boolean miarySelectedSprzedaz() {
		Collection<Miary> selected = (Collection<Miary>)repParamMiary.getValue();
		return selected.contains(Miary.SPRZEDAZ_BRUTTO) || selected.contains(Miary.SPRZEDAZ_NETTO) || selected.contains(Miary.SPRZEDAZ_ILOSC);
	}

	protected boolean miarySelectedStan() {
		Collection<Miary> selected = (Collection<Miary>)repParamMiary.getValue();
		return selected.contains(Miary.STAN_SPRZED_BRUTTO) || selected.contains(Miary.STAN_SPRZED_NETTO) || 
				selected.contains(Miary.STAN_ZAK_NETTO) || selected.contains(Miary.STAN_ZAK_BRUTTO) || 							
				selected.contains(Miary.STAN_ILOSC);

	}
	
	protected boolean grupowanieContainsDostawca() {
		// Checks the offered options, not the current selection, to see whether supplier grouping
		// is already available.
		Collection<Grupowanie> itemIds = (Collection<Grupowanie>)repParamGrupowanie.getItemIds();
		return itemIds.contains(Grupowanie.DOSTAWCY);
	}

	protected void handleOkresHzcChange() {
		
		// With no price list there are no dates to derive the day counts from, so the fields are
		// left as they are.
		if (cennik != null) {
	
			switch ((OkresHzc)repParamOkresHzc.getValue()) {
			
			case SPRZEDAZ:
				
				repParamOkresPrzed.setValue((DateUtil.daysDifference(cennik.getDataPoczSprzed(), cennik.getDataKoncSprzed()) + 1) + "");
				repParamOkresPo.setValue((DateUtil.daysDifference(cennik.getDataPoczSprzed(), cennik.getDataKoncSprzed()) + 1) + "");				
				
				break;
			case ZAKUP:
				
				repParamOkresPrzed.setValue((DateUtil.daysDifference(cennik.getDataPoczZak(), cennik.getDataKoncZak()) + 1) + "");
				repParamOkresPo.setValue((DateUtil.daysDifference(cennik.getDataPoczZak(), cennik.getDataKoncZak()) + 1) + "");					
				
				break;				
			}
		}		
	}	
	
	protected void handleMiaryChange() {
				
		// Supplier grouping is offered only when purchase measures are chosen without any sales or
		// stock measure, e.g. ZAKUP_NETTO alone adds it, and adding SPRZEDAZ_ILOSC later removes
		// it again.
		if (miarySelectedZakup() && (!miarySelectedSprzedaz()) && (!miarySelectedStan())) {
			
			// mozna zaznaczyc grupowanie po dostawcach
			
			if (!grupowanieContainsDostawca()) {
								
				// The selection is read before the item is added and set back afterwards, so the
				// current choice is kept.
				Collection<Grupowanie> selected = (Collection<Grupowanie>)repParamGrupowanie.getValue();				
				
				repParamGrupowanie.addItem(Grupowanie.DOSTAWCY);				
				
				repParamGrupowanie.setValue(selected);
				repParamGrupowanieLink.refresh();
			}			
		}
		
		else {
			
			if (grupowanieContainsDostawca()) {
				
				// Removing the option does not by itself clear it from the selection read below,
				// so a copy without DOSTAWCY is written back.
				repParamGrupowanie.removeItem((Grupowanie.DOSTAWCY));
				
				Collection<Grupowanie> selected = (Collection<Grupowanie>)repParamGrupowanie.getValue();
				if (selected.contains(Grupowanie.DOSTAWCY)) {
					
					Collection<Grupowanie> newSelected = new ArrayList<>();
					
					for (Grupowanie g : selected) {
						if (!g.equals(Grupowanie.DOSTAWCY)) {
							newSelected.add(g);
						}
					}					
					
					repParamGrupowanie.setValue(newSelected);
				}
				else {
					repParamGrupowanie.setValue(selected);
				}
				
				repParamGrupowanieLink.refresh();
			}
		}
		
		

		// The supplier filter and the supplier-only checkbox matter only for purchase measures, so
		// they are shown only then.
		if (miarySelectedZakup()) {
			repParamTylkoDostawcyZCennika.setVisible(true);
			dostawcyLink.getParent().setVisible(true);
		}
		else {
			repParamTylkoDostawcyZCennika.setVisible(false);
			dostawcyLink.getParent().setVisible(false);
		}		
		
	}

	@Override
	protected boolean validateParams() {
		
		// Checks run in order and the first failure shows a message and returns false; the price
		// list is required before the base checks.
		if (cennik == null) {
			getApp().showInfo("Proszę wybrać cennik producenta");
			return false;
		}
		
	    if (!super.validateParams()) {
	    	return false;
	    }		

	    // tex okres
	    
	    if (TObjectUtil.nullOrEmpty(repParamOkresPrzed.getValue())) {
	    	getApp().showInfo("Proszę podać okres przed kotraktem w dniach");
	    	return false;		    	
	    } else {
		    try {
		    	Integer.parseInt((String)repParamOkresPrzed.getValue());
		    } catch (Exception e) {
		    	getApp().showInfo("Proszę podać poprawny okres przed kotraktem w dniach");
		    	return false;		    	
		    }
	    }	
	    
	    if (TObjectUtil.nullOrEmpty(repParamOkresPo.getValue())) {
	    	getApp().showInfo("Proszę podać okres po kotrakcie w dniach");
	    	return false;		    	
	    } else {
		    try {
		    	Integer.parseInt((String)repParamOkresPo.getValue());
		    } catch (Exception e) {
		    	getApp().showInfo("Proszę podać poprawny okres po kotrakcie w dniach");
		    	return false;		    	
		    }
	    }
        
	    // At least one measure and one grouping must be selected.
	    if (TObjectUtil.nullOrEmpty(repParamMiary.getValue())) {
	    	getApp().showInfo("Proszę ustalić listę wartości do analizy (miary)");
	    	return false;		    	
	    }
	    
	    if (TObjectUtil.nullOrEmpty(repParamGrupowanie.getValue())) {
	    	getApp().showInfo("Proszę ustalić grupowanie");
	    	return false;		    	
	    }

	    return true;
	}

	@Override
	protected int getComponentLabelWidth() {
		// Label width shared by every row wrapped with wrapParamComponent in this panel.
		return 150;
	}

	/**
	 * Returns null while no price list is chosen.
	 */
	public TCennikProducenta getCennik() {
		return cennik;
	}
}
