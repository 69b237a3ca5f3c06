/*
 * Configuration dialog for shop or warehouse tiles, with checkboxes seeded from TSklepTileSettings
 * next to the range editor and the refresh interval. initComponents builds the fields before the
 * selection view is set up with its filter. readSettingFromLookupFields copies the checkbox values
 * back, then derives the current hour's amounts and the colour map from the range editor. Central
 * mode adds the number checkbox and filters the shop list by id; otherwise the warehouse list is
 * used unfiltered. A listener keeps the planned-amount box disabled and unticked while the
 * indicator box is off.
 */
package eu.galnolix.pcraporty.reports.tiles.ui;

import com.vaadin.data.Property;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcraporty.reports.general.ui.TMagazynSelectionListPCM7;
import eu.galnolix.pcraporty.reports.general.ui.TSklepySelectionList;
import eu.galnolix.pcraporty.reports.tiles.data.TPrzedzialPos;
import eu.galnolix.pcraporty.reports.tiles.data.TRaportKafUstPK;
import eu.galnolix.pcraporty.reports.tiles.data.TSklepTileSettings;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TSimpleUtil;

public class TViewMagazynTileLookup extends TAbstractTileLookup<TSklepTileSettings> {

	private static final long serialVersionUID = 1L;

	private static final String SKLEPY_CONFIG_CAPT = "Konfiguracja podglądu sklepów";
	private static final String MAGAZYNY_CONFIG_CAPT = "Konfiguracja podglądu magazynów";

	// Proste wartości
	protected CheckBox nazwaCheck;
	protected CheckBox ilParCheck;
	protected CheckBox utargCheck;
	protected CheckBox gotowkaCheck;
	/**
	 * Created only in central mode, so it stays null otherwise.
	 */
	protected CheckBox numerCheck;
	protected CheckBox adresCheck;
	protected CheckBox miastoCheck;
	protected CheckBox utargWskCheck;
	protected CheckBox kwotyCheck;

	// Widok przedziałów
	private TViewPrzedzial viewPrzedzial;

	public TViewMagazynTileLookup(TSklepTileSettings tileSettings, ITileContainer tileContainer) {
		super(tileSettings, tileContainer);
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		initSimpleFields();
		// Fields must exist before this call, because the selection view is initialised using
		// settings already read into them.
		initAbstractView(getFilterForAbstractView());
	}

	@Override
	public IJPQLFilter getFilterForAbstractView() {
		// Restricts shops to the kontrId values stored in the settings; the warehouse list gets no
		// filter.
		return isCentrala() ? TJPQLFilterFactory.in(TSklep.class, "kontrId", getTileSettings().getIds()) : null;
	}

	private void initSimpleFields() {
		nazwaCheck = new CheckBox("Nazwa:", getTileSettings().isShowNazwa());
		ilParCheck = new CheckBox("Paragony:", getTileSettings().isShowIlPar());
		utargCheck = new CheckBox("Utarg zrealizowany:", getTileSettings().isShowUtarg());
		if (isCentrala()) {
			numerCheck = new CheckBox("Numer:", getTileSettings().isShowNumer());
		}
		miastoCheck = new CheckBox("Miasto:", getTileSettings().isShowMiasto());
		adresCheck = new CheckBox("Adres:", getTileSettings().isShowAdres());
		gotowkaCheck = new CheckBox("Gotowka:", getTileSettings().isShowGotowka());
		utargWskCheck = new CheckBox("Utarg wskaźnik:", getTileSettings().isShowUtargWsk());
		// Ticked only when both planned amounts and the indicator are set, and enabled only while
		// the indicator is ticked.
		kwotyCheck = new CheckBox("Utarg planowany:", getTileSettings().isShowKwoty() && getTileSettings().isShowUtargWsk());
		kwotyCheck.setEnabled(utargWskCheck.getValue());
		viewPrzedzial = new TViewPrzedzial(getTileSettings());
	}

	public AbstractOrderedLayout createMainContent() {
		VerticalLayout verticalLayout = new VerticalLayout();
		verticalLayout.addComponents(
				new HorizontalLayout(
						TSimpleUtil.addFormattedComponents(new VerticalLayout(), 0, 60, false, true, nazwaCheck, miastoCheck, adresCheck, numerCheck)
						, TSimpleUtil.addFormattedComponents(new VerticalLayout(), 0, 120, false, true, gotowkaCheck, ilParCheck, utargCheck, utargWskCheck, kwotyCheck)));
		VerticalLayout mainContainer = new VerticalLayout();
		if (isCentrala()) {
			mainContainer.addComponent(new Panel(TSimpleUtil.addFormattedComponents(new VerticalLayout(), 0, 90, TSimpleUtil.createVerticalLayoutWithCaption("Sklepy: ", lookupLink), omitZeroPositions)));
		} else {
			mainContainer.addComponent(new Panel(TSimpleUtil.addFormattedComponents(new VerticalLayout(), 0, 90, TSimpleUtil.createVerticalLayoutWithCaption("Magazyny: ", lookupLink), omitZeroPositions)));
		}
		// The data checkboxes are hidden when the dialog is opened from the chart view; the range
		// editor and refresh interval are always shown.
		if (!isFromChartView()) {
			mainContainer.addComponent(new Panel("Prezentowane dane", verticalLayout));
		}
		mainContainer.addComponent(viewPrzedzial);
		mainContainer.addComponent(new Panel(TSimpleUtil.addFormattedComponents(new VerticalLayout(), 0, 120, refreshIntervalField)));
		mainContainer.setSpacing(true);
		return mainContainer;
	}

	public String getCaption() {
		return getDb().isCentrala() ? SKLEPY_CONFIG_CAPT : MAGAZYNY_CONFIG_CAPT;
	}

	@Override
	public void readSettingFromLookupFields() {
		tileSettings.setShowAdres(adresCheck.getValue());
		tileSettings.setShowGotowka(gotowkaCheck.getValue());
		tileSettings.setShowIlPar(ilParCheck.getValue());
		tileSettings.setShowUtarg(utargCheck.getValue());
		tileSettings.setShowNazwa(nazwaCheck.getValue());
		tileSettings.setShowUtargWsk(utargWskCheck.getValue());
		// The sum tile is always switched on, whatever the dialog shows.
		tileSettings.setShowSum(true);
		if (isCentrala()) {
			tileSettings.setShowNumer(numerCheck.getValue());
		}
		// The ranges must be stored before initKwoty, which reads them back.
		tileSettings.setPrzedzialy(viewPrzedzial.getPrzedzialy());
		tileSettings.setShowKwoty(kwotyCheck.getValue());
		tileSettings.setShowMiasto(miastoCheck.getValue());
		initKwoty();
		countAndSetNumbers();
		initColorsMap();
	}

	private void initKwoty() {
		// Takes the range entry for the current hour. The three stored amounts therefore reflect
		// the hour at which the dialog was saved.
		TPrzedzialPos przedzialPos = tileSettings.getPrzedzialy().get(DateUtil.actualHour());
		tileSettings.setKwota1(TObjectUtil.fromObject(przedzialPos.getKwota1()));
		tileSettings.setKwota2(TObjectUtil.fromObject(przedzialPos.getKwota2()));
		tileSettings.setKwota3(TObjectUtil.fromObject(przedzialPos.getKwota3()));
	}

	private void initColorsMap() {
		// The colour map comes from the range editor, so tile colours follow the ranges just
		// saved.
		tileSettings.setColorMap(viewPrzedzial.getColorMap());
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		utargWskCheck.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				// Turning the indicator off also unticks planned amounts. Turning it back on only
				// re-enables the box and does not restore a previous tick.
				boolean utargWsk = utargWskCheck.getValue();
				kwotyCheck.setEnabled(utargWsk);
				if (!utargWsk) {
					kwotyCheck.setValue(utargWsk);
				}
			}
		});
	}

	@Override
	protected TRaportKafUstPK.TypWidoku getTypWidoku() {
		return TRaportKafUstPK.TypWidoku.SKLEP;
	}

	@Override
	protected void constructAbstractView() {
		// The shop selection list is used in central mode, otherwise the warehouse list; both are
		// built with false as the second argument.
		abstractView = isCentrala() ? new TSklepySelectionList(getDb(), false) : new TMagazynSelectionListPCM7(getDb(), false);
	}
}
