/*
 * Renders one shop or warehouse tile, or a summary tile, as a vertical list of labelled values. It
 * also picks the tile's border colour and CSS style from the turnover range the value falls into,
 * and builds the drill-down view of cashier tiles. createMainLayout resets the shared height
 * counter to 30; each add method then appends labels and raises it by 20, or by 100 for the
 * turnover chart, so setOptimalHeight must run after all of them. Sum tiles skip the shop details,
 * show turnover, cash and receipt count regardless of settings, and have no next view. Most texts
 * switch between shop and warehouse wording on getDb().isCentrala().
 */
package eu.galnolix.pcraporty.reports.tiles.ui;

import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.colorpicker.Color;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.pcraporty.reports.tiles.data.TAbstractKasjerTile;
import eu.galnolix.pcraporty.reports.tiles.data.TAbstractMagazynTile;
import eu.galnolix.pcraporty.reports.tiles.data.TGrupaSklepowTileSettings;
import eu.galnolix.pcraporty.reports.tiles.data.TKasjerTileSettings;
import eu.galnolix.pcraporty.reports.tiles.data.TPrzedzialResolver;
import eu.galnolix.pcraporty.reports.tiles.data.TRaportKafUstPK;
import eu.galnolix.pcraporty.reports.tiles.data.TSklepTileSettings;
import eu.galnolix.pcraporty.reports.tiles.data.TTileConverter;
import eu.galnolix.pcraporty.reports.tiles.data.TileSettingsReader;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TSimpleUtil;
import eu.galnolix.ui.converters.TMoneyFormatUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @param <T> Kafel z danymi
 * @param <X> Kafel z ustawieniami/konfiguracją
 */
public class TViewMagazynTile<T extends TAbstractMagazynTile, X extends TSklepTileSettings> extends TAbstractViewTile<T, X> {

	private static final long serialVersionUID = 1L;

	/**
	 * Pixel height built up while components are added; createMainLayout resets it so repeated
	 * getContent calls do not keep growing it.
	 */
	private int height = 30;

	public TViewMagazynTile() {
	}

	public TViewMagazynTile(T tileData, X tileSettings) {
		super(tileData, tileSettings);
	}

	public TViewMagazynTile(TTileNavigator tileNavigator, T tileData, X tileSettings) {
		super(tileNavigator, tileData, tileSettings);
	}

	@Override
	public AbstractOrderedLayout getContent() {
		// Builds a fresh layout on each call, and as a side effect also recomputes the size and
		// injects the border colour.
		return createMainLayout();
	}

	private VerticalLayout createMainLayout() {
		VerticalLayout verticalLayout = new VerticalLayout();
		List<Component> componentsToAdd = new ArrayList<>();
		// Sum tiles get labels with showHand false; the shop-detail labels always pass true.
		boolean showHand = !getTileData().isSumTile();
		height = 30;
		addComponentsForNotSumTile(componentsToAdd);
		addUtargComponent(verticalLayout, componentsToAdd, showHand);
		addGotowkaComponent(componentsToAdd, showHand);
		addIlParComponent(componentsToAdd, showHand);
		TSimpleUtil.addFormattedComponents(verticalLayout, 0, 70, false, true, componentsToAdd.toArray(new Component[componentsToAdd.size()]));
		addUtargWskComponent(verticalLayout);
		// The colour map is only consulted when it has entries, since getAppriopriateColor looks
		// the colour up in it.
		if (!TObjectUtil.nullOrEmpty(getTileSettings().getColorMap())) {
			injectTileBorderColor(getAppriopriateBorderColor());
		}
		// Must follow every add call, because the height is only complete once they have all run.
		setOptimalHeight();
		return verticalLayout;
	}

	public void addUtargWskComponent(VerticalLayout verticalLayout) {
		if (getTileSettings().isShowUtargWsk() && !getTileData().isSumTile()) {
			verticalLayout.addComponent(TUtargChartCreator.create(getTileSettings(), getTileData().getUtarg(), getAppriopriateBorderColor()));
			height += 100;
		}
	}

	public void setOptimalHeight() {
		// A tile showing only the chart is 170 px wide with planned amounts or 120 px without; a
		// chart plus other values gives 200 px; no chart gives 170 px. Example: chart plus name
		// gives height 30+20+100=150 and width 200.
		if (getTileSettings().isShowUtargWsk() && !getTileData().isSumTile()) {
			if (isOnlyUtargWsk()) {
				setWidth(getTileSettings().isShowKwoty() ? 170 : 120, Sizeable.Unit.PIXELS);
			} else {
				setWidth(200, Sizeable.Unit.PIXELS);
			}
		} else {
			setWidth(170, Sizeable.Unit.PIXELS);
		}
		setHeight(height, Sizeable.Unit.PIXELS);
	}

	public void addIlParComponent(List<Component> componentsToAdd, boolean showHand) {
		if (getTileSettings().isShowIlPar() || getTileData().isSumTile()) {
			componentsToAdd.add(TSimpleUtil.createLabel("Paragony: ", getTileData().getIloscPar() + "", true, false, showHand));
			height += 20;
		}
	}

	public void addGotowkaComponent(List<Component> componentsToAdd, boolean showHand) {
		if (getTileSettings().isShowGotowka() || getTileData().isSumTile()) {
			componentsToAdd.add(TSimpleUtil.createLabel("Gotówka: ", TMoneyFormatUtil.format(TMoneyFormatUtil.Currency.PLN, getTileData().getGotowka()), true, false, showHand));
			height += 20;
		}
	}

	public void addUtargComponent(VerticalLayout verticalLayout, List<Component> componentsToAdd, boolean showHand) {
		if (getTileSettings().isShowUtarg() || getTileData().isSumTile()) {
			Label utargLabel = TSimpleUtil.createLabel("Utarg: ", TMoneyFormatUtil.format(TMoneyFormatUtil.Currency.PLN, getTileData().getUtarg()), true, false, showHand);
			if (getTileData().isSumTile()) {
				// Inside this branch the conditional always yields 50.
				TSimpleUtil.addFormattedComponents(verticalLayout, 0, getTileData().isSumTile() ? 50 : 70, false, true, utargLabel);
			} else {
				componentsToAdd.add(utargLabel);
			}
			height += 20;
		}
	}

	public void addComponentsForNotSumTile(List<Component> componentsToAdd) {
		if (!getTileData().isSumTile()) {
			// The store number is only offered in central-database mode.
			if (getDb().isCentrala() && getTileSettings().isShowNumer()) {
				getTileData().getMagazyn().getNumer();
				componentsToAdd.add(TSimpleUtil.createLabel("Numer: ", getTileData().getMagazyn().getNumer() + "", true, false, true));
				height += 20;
			}
			if (getTileSettings().isShowNazwa()) {
				componentsToAdd.add(TSimpleUtil.createLabel("Nazwa: ", getTileData().getMagazyn().getNazwa(), true, false, true));
				height += 20;
			}
			if (getTileSettings().isShowMiasto()) {
				componentsToAdd.add(TSimpleUtil.createLabel("Miasto: ", getTileData().getMagazyn().getMiasto(), true, false, true));
				height += 20;
			}
			if (getTileSettings().isShowAdres()) {
				// The address label shows the street value.
				componentsToAdd.add(TSimpleUtil.createLabel("Adres: ", getTileData().getMagazyn().getUlica(), true, false, true));
				height += 20;
			}
		}
	}

	private boolean isOnlyUtargWsk() {
		return getTileSettings().isShowUtargWsk() && !getTileSettings().isShowGotowka() && !getTileSettings().isShowIlPar() && !getTileSettings().isShowUtarg() && !getTileSettings().isShowAdres()
				&& !getTileSettings().isShowNazwa() && !getTileSettings().isShowNumer() && !getTileSettings().isShowMiasto();
	}

	@Override
	public String getCaption() {
		if (getDb().isCentrala()) {
			return "Pojedynczy sklep";
		}
		return "Pojedynczy magazyn";
	}

	@Override
	public String getAppriopriateBorderColor() {
		return getAppriopriateColor().getCSS();
	}

	private Color getAppriopriateColor() {
		return getTileSettings().getColorMap().get(getAppriopriatePrzedzialName());
	}

	private String getAppriopriatePrzedzialName() {
		// The resolver maps the turnover onto the name of a configured range, and that name is the
		// key into the colour map.
		return new TPrzedzialResolver(getTileSettings()).getAppriopriatePrzedzial(getTileData().getUtarg());
	}

	@Override
	public ComponentContainer getNextView() {
		if (getTileData().isSumTile()) {
			return null;
		}
		// The id passes through its string form to Short.valueOf, which throws
		// NumberFormatException for values outside −32768..32767.
		TKasjerTileSettings settings = TileSettingsReader.readTileSettings(new TKasjerTileSettings(), Short.valueOf(String.valueOf(getTileData().getId())), TRaportKafUstPK.TypWidoku.KASJER.getValue());
		// Cashier settings without a parent default to this tile's id as parent.
		if (settings.getParentId() == null) {
			settings.setParentId(getTileData().getId());
		}
		List<TAbstractKasjerTile> kasjerTiles = getTileEngine().getChildren(getTileData(), TAbstractKasjerTile.class);
		// The parameter map is taken from the first child tile. The chosen map is only seeded with
		// a copy when it is empty, so an existing selection is kept.
		if (!TObjectUtil.nullOrEmpty(kasjerTiles)) {
			settings.setParamMap(kasjerTiles.get(0).getParamsWithNamesOnly());
			if (TObjectUtil.nullOrEmpty(settings.getChoosenParamMap())) {
				settings.setChoosenParamMap(new HashMap<>(kasjerTiles.get(0).getParamsWithNamesOnly()));
			}
		}
		// Child cashier tiles are converted into TViewKasjerTile views and arranged in a grid with
		// the configured number per line.
		return TSimpleUtil.locateInGrid(TTileConverter.convertToView(kasjerTiles, TViewKasjerTile.class, getTileNavigator(), settings, getPanelCaption(), getTileEngine()), settings.getPosInLine());
	}

	@Override
	public String getStyleName() {
		if (getDb().isCentrala()) {
			if (getTileData().isSumTile()) {
				return "sklepy-suma";
			} else {
				String przedzial = new TPrzedzialResolver(getTileSettings()).getAppriopriatePrzedzial(getTileData().getUtarg());
				// A range named X yields "sklepy-X"; a null range yields plain "sklepy".
				return "sklepy" + (TObjectUtil.isNull(przedzial) ? "" : "-" + przedzial);
			}
		} else {
			if (getTileData().isSumTile()) {
				return "mmagazyny-suma";
			} else {
				String przedzial = new TPrzedzialResolver(getTileSettings()).getAppriopriatePrzedzial(getTileData().getUtarg());
				return "magazyny" + (TObjectUtil.isNull(przedzial) ? "" : "-" + przedzial);
			}
		}
	}

	@Override
	public String getLevelCaption() {
		if (getDb().isCentrala()) {
			return "Stan sklepów " + (!TObjectUtil.nullOrEmpty(getParentCaption()) ? " dla <b>" + getParentCaption() + "</b>" : "") + " - według sklepów ";
		}
		return "Stan magazynów" + (!TObjectUtil.nullOrEmpty(getParentCaption()) ? " dla <b>" + getParentCaption() + "</b>" : "") + " - według magazynów ";
	}

	@Override
	public String getAlteredName() {
		return " wszystkie ";
	}

	@Override
	public String getNoNextLevelDataMessage() {
		if (getDb().isCentrala()) {
			return "Wybrany sklep nie ma kasjerów";
		}
		return "Wybrany magazyn nie ma kasjerów";
	}

	@Override
	public Component createLegend() {
		if (!getTileSettings().isShowKwoty()) {
			return null;
		}
		// Returns null when planned amounts are hidden. Otherwise it shows three pickers for fixed
		// colour-map keys and a fourth for the range the current turnover falls in.
		HorizontalLayout hl = new HorizontalLayout(
				createVertWithPickerAndCaption(" Utarg Minimalny", "Drugi"),
				createVertWithPickerAndCaption(" Utarg Dostateczny", "Trzeci"),
				createVertWithPickerAndCaption(" Utarg Optymalny", "Czwarty"),
				createVertWithPickerAndCaption(" Utarg Aktualny ", getAppriopriatePrzedzialName()));
		return hl;
	}

	private VerticalLayout createVertWithPickerAndCaption(String layoutCaption, String pickerCaption) {
		return TSimpleUtil.createVerticalLayoutWithCaption(layoutCaption,
				TSimpleUtil.createPicker(pickerCaption, getTileSettings().getColorMap()));
	}

	@Override
	protected float getSummaryHeight() {
		return 70;
	}

	@Override
	public String getMultiName() {
		if (getDb().isCentrala()) {
			return "Sklepy:";
		}
		return "Magazyny:";
	}

	@Override
	public boolean isZero() {
		// Because && binds tighter than ||, this is true if any displayed value is zero. Turnover
		// counts when shown as a value or as a chart. Example: cash shown and 0 while turnover is
		// 150 gives true.
		return (getTileSettings().isShowUtarg() || getTileSettings().isShowUtargWsk()) && BigDecimal.ZERO.compareTo(getTileData().getUtarg()) == 0 || getTileSettings().isShowGotowka() &&
				BigDecimal.ZERO.compareTo(getTileData().getGotowka()) == 0 || getTileSettings().isShowIlPar() && getTileData().getIloscPar() == 0;
	}
}
