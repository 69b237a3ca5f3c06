/*
 * Configuration form for a store-state report shortcut. It offers a presentation choice (tiles or
 * chart), an omit-zero flag, a value to show and a sort order. Each constructor calls createUI.
 * collectRaportParams reads the controls into new TSklepTileSettings, and loadFromRaportParams
 * writes stored settings back into them. The chosen presentation maps to a report type, which is
 * stamped on the report config when it is saved and used again on load to select the presentation.
 * The value-to-show row is visible only for the chart presentation.
 */
package eu.galnolix.pcraporty.reports.tiles.ui;

import com.vaadin.data.Property;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.reports.general.data.TRaportKonfig;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.tiles.data.TAbstractTileSettings;
import eu.galnolix.pcraporty.reports.tiles.data.TSklepTileSettings;
import eu.galnolix.pcraporty.reports.tiles.data.TileSortPropertyEnum;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.TSimpleUtil;

@SuppressWarnings("serial")
public class TStanSklepowShortcutForm extends TShortcutForm<TSklepTileSettings> {

	private static final long serialVersionUID = 1L;
	private ComboBox presentationCombo;
	private ComboBox valueToShowCombo;
	private CheckBox omitZeroCheck;
	private TTileSortComponent sortComponent;
	private Component valueToShowLayout;

	public TStanSklepowShortcutForm() {
		super(TApplication.getApp().getDb(), TShortcutForm.ShortcutFormMode.Config);
		createUI();
	}

	public TStanSklepowShortcutForm(StanSklepowPresentation p) {
		super(TApplication.getApp().getDb(), TShortcutForm.ShortcutFormMode.Config);
		createUI();
		// The presentation can only be set after createUI, because the combo exists only once the
		// UI has been built.
		presentationCombo.setValue(p);
	}

	public AbstractOrderedLayout createMainContent() {
		Panel configPanel = TSimpleUtil.createFullSizePanel(createShortcutDescriptionLayout(),
				TApplicationContextHelper.getMessage("shortcut"));
		Component dataPanel = createDataPanel();
		VerticalLayout mainContent = new VerticalLayout(configPanel, dataPanel);
		mainContent.setSpacing(true);
		return mainContent;
	}

	private Component createDataPanel() {
		VerticalLayout verticalLayout = new VerticalLayout();
		// The three controls are laid out with a label width of the description label plus 40 px,
		// and the first component of the sort row is given that same width.
		Panel panel = TSimpleUtil.createFullSizePanel(TSimpleUtil.addFormattedComponents(verticalLayout, 0,
				getShortcutDescrLabelWitdh() + 40, presentationCombo, omitZeroCheck, valueToShowCombo), "Parametry");
		// The sort control starts at NAZWA ascending until loadFromRaportParams loads stored
		// values.
		HorizontalLayout hl = (HorizontalLayout) sortComponent.createContent(TileSortPropertyEnum.NAZWA, true,
				TSimpleUtil.NO_MARGIN);
		hl.getComponent(0).setWidth(getShortcutDescrLabelWitdh() + 40, Sizeable.Unit.PIXELS);
		verticalLayout.addComponent(hl, 1);
		verticalLayout.setStyleName("pcm-small-margin");
		// The sort row was inserted at index 1, so with one entry per control the order is
		// presentation 0, sort 1, omit-zero 2, value-to-show 3.
		valueToShowLayout = verticalLayout.getComponent(3);
		// The presentation is set after the UI is built (constructor, loadFromRaportKonfigEntity),
		// so it may still be empty here; its change listener sets the visibility again.
		showOrHideValueToShowLayout();
		return panel;
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		presentationCombo = new ComboBox("Sposób prezentacji:");
		// The combo holds the enum constants themselves, and their toString supplies the visible
		// labels.
		for (StanSklepowPresentation p : StanSklepowPresentation.values()) {
			presentationCombo.addItem(p);
		}
		// The listener does nothing because the form reads the sort state directly from
		// sortComponent in collectRaportParams.
		sortComponent = new TTileSortComponent(createDummySortListener());
		omitZeroCheck = new CheckBox(TApplicationContextHelper.getMessage("omit.zero") + ":");
		valueToShowCombo = new ComboBox(TApplicationContextHelper.getMessage("value") + ":");
		TSimpleUtil.fillComboFrom(TAbstractTileSettings.TileValueToShow.values(), valueToShowCombo);
		TSimpleUtil.setCommonProperties(valueToShowCombo, presentationCombo);
	}

	@Override
	public void loadFromRaportKonfigEntity(TRaportKonfig reportConfig) {
		if (reportConfig != null) {
			presentationCombo.setValue(StanSklepowPresentation.findByTypRaportu(reportConfig.getTypRaportuAsEnum()));
		}
		super.loadFromRaportKonfigEntity(reportConfig);
	}

	@Override
	public void loadFromRaportParams(TSklepTileSettings param) {
		sortComponent.loadData(param.getSortProperty(), param.isSortAsc());
		omitZeroCheck.setValue(param.isHideEmpty());
		// The combo holds short codes rather than enum constants, which is why collectRaportParams
		// converts the Short back into the enum.
		valueToShowCombo.setValue(param.getValueToShow().getValue());
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		presentationCombo.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				showOrHideValueToShowLayout();
			}
		});
	}

	private void showOrHideValueToShowLayout() {
		// The null check covers value changes that arrive before createDataPanel has stored the
		// layout. The row is shown only when CHART is selected.
		if (valueToShowLayout != null)
			valueToShowLayout.setVisible(StanSklepowPresentation.CHART.equals(presentationCombo.getValue()));
	}

	private TTileSortComponent.ISortValueChangeListener createDummySortListener() {
		return new TTileSortComponent.ISortValueChangeListener() {
			@Override
			public void handleSortPropertyChange(TileSortPropertyEnum newProperty) {
			}

			@Override
			public void handleAscChange(boolean newValue) {
			}
		};
	}

	@Override
	public TSklepTileSettings collectRaportParams() {
		// Starts from default settings and overwrites hide-empty, direction, value to show and
		// sort property with the current control values.
		TSklepTileSettings params = createDefaultParams();
		params.setHideEmpty(omitZeroCheck.getValue());
		params.setSortAsc(sortComponent.isSortAsc());
		params.setValueToShow(TAbstractTileSettings.TileValueToShow.class.cast(TEntity
				.getEnumValue(TAbstractTileSettings.TileValueToShow.values(), (Short) valueToShowCombo.getValue())));
		params.setSortProperty(sortComponent.getCurrentSortProperty());
		return params;
	}

	@Override
	public TTypRaportu getTypRaportu() {
		// A presentation must be selected, because the combo value is cast and then dereferenced.
		return StanSklepowPresentation.class.cast(presentationCombo.getValue()).getTypRaportu();
	}

	@Override
	public String getCaption() {
		// The title message depends on whether the database reports isCentrala().
		if (database.isCentrala()) {
			return TApplicationContextHelper.getMessage("market.state.config.title");
		}
		return TApplicationContextHelper.getMessage("market.state.config.title.pcm7");
	}

	/**
	 * Presentation choices with short codes 1 and 2. Their labels are read from the message source
	 * when the enum is initialised.
	 */
	public enum StanSklepowPresentation implements TEntity.IEnumType {
		TILE((short) 1, TApplicationContextHelper.getMessage("tiles")), CHART((short) 2,
				TApplicationContextHelper.getMessage("chart"));

		private short value;
		private String stringValue;

		StanSklepowPresentation(short value, String stringValue) {
			this.value = value;
			this.stringValue = stringValue;
		}

		@Override
		public Short getValue() {
			return value;
		}

		@Override
		public String toString() {
			return stringValue;
		}

		public TTypRaportu getTypRaportu() {
			// TILE maps to the tiles report type, and any other constant maps to the chart report
			// type.
			if (getValue() == TILE.getValue()) {
				return TTypRaportu.StanSklepowKafelki;
			} else {
				return TTypRaportu.StanSklepowWykres;
			}
		}

		/**
		 * Returns the first constant whose report type equals v, or null when none matches; the
		 * combo then ends up with no selection.
		 */
		public static StanSklepowPresentation findByTypRaportu(TTypRaportu v) {
			for (StanSklepowPresentation pf : values()) {
				if (pf.getTypRaportu().equals(v)) {
					return pf;
				}
			}
			return null;
		}
	}

	@Override
	protected TRaportKonfig saveAsRaportKonfig(TJPASession se) {
		// The current presentation's report type is written onto an existing config before the
		// superclass saves it.
		if (raportKonfig != null) {
			raportKonfig.setTypRaportuAsEnum(getTypRaportu());
		}
		return super.saveAsRaportKonfig(se);
	}

	@Override
	public TSklepTileSettings createDefaultParams() {
		return new TSklepTileSettings();
	}
}
