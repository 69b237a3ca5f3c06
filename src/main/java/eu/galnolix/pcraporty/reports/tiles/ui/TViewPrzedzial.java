/*
 * Builds a Vaadin panel for editing hourly revenue targets of a shop-group tile. It holds an
 * editable table, with one row per hour bound and three threshold amounts, and four colour
 * pickers, one for each revenue band those thresholds create. The constructor creates the pickers
 * and the table, fills the rows and then lays them out. Rows come from the settings' list, or are
 * 24 generated defaults when that list is null or empty. getPrzedzialy and getColorMap read the
 * edited values back out of the widgets.
 */
package eu.galnolix.pcraporty.reports.tiles.ui;

import com.vaadin.data.Container;
import com.vaadin.data.Item;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.colorpicker.Color;
import com.vaadin.ui.Component;
import com.vaadin.ui.Field;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Panel;
import com.vaadin.ui.Table;
import com.vaadin.ui.TableFieldFactory;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.pcraporty.reports.tiles.data.TGrupaSklepowTileSettings;
import eu.galnolix.pcraporty.reports.tiles.data.TPrzedzialPos;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TSimpleUtil;
import eu.galnolix.ui.converters.TBigDecimalConverter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TViewPrzedzial extends Panel {

	private static final long serialVersionUID = 1L;

	/**
	 * These four picker names are passed to TSimpleUtil.createPicker with the settings' colour
	 * map, and getColorMap uses them as keys, so changing one changes which stored colour a picker
	 * is paired with.
	 */
	private static final String FIRST_CAPT = "Pierwszy";

	private static final String SECOND_CAPT = "Drugi";

	private static final String THIRD_CAPT = "Trzeci";

	private static final String FORTH_CAPT = "Czwarty";

	/**
	 * Column headers are also the container property ids, so createField and getPrzedzialy find
	 * columns by these exact strings.
	 */
	private static final String P_PRZEDZIAL = "Do godz.";

	private static final String P_KWOTA1 = "Minimalny";

	private static final String P_KWOTA2 = "Dostateczny";

	private static final String P_KWOTA3 = "Optymalny";

	private static final String WSK_UT = "Wska\u017anik - Planowany utarg w ci\u0105gu dnia";

	protected TSimpleUtil.ColorPickerExt firstPicker;

	protected TSimpleUtil.ColorPickerExt secondPicker;

	protected TSimpleUtil.ColorPickerExt thirdPicker;

	protected TSimpleUtil.ColorPickerExt forthPicker;

	protected Table przedzialTable;

	/**
	 * Passed to createPrzedzial so that default rows show only "HH:00" and not the longer "Od 0:00
	 * do HH:00" form.
	 */
	private static final boolean REDUCED = true;

	private TGrupaSklepowTileSettings settings;

	public TViewPrzedzial(TGrupaSklepowTileSettings settings) {
		this.settings = settings;
		// Order matters: locateComponents adds the table and the pickers, so both must be created
		// first.
		initAndLocateComponents();
	}

	private void initAndLocateComponents() {
		initColorPickers();
		initTable();
		populateTable();
		locateComponents();
	}

	private void locateComponents() {
		VerticalLayout vl = new VerticalLayout();
		vl.addComponent(przedzialTable);
		HorizontalLayout hl = new HorizontalLayout(
				TSimpleUtil.createWithSpacing(firstPicker, secondPicker),
				TSimpleUtil.createWithSpacing(thirdPicker, forthPicker));
		hl.setMargin(TSimpleUtil.MARGIN_BOTTOM_ONLY);
		hl.setSpacing(true);
		vl.addComponent(hl);
		vl.setSpacing(true);
		vl.setMargin(TSimpleUtil.MARGIN_TOP_RIGHT_LEFT);
		setCaption(WSK_UT);
		setContent(vl);
	}

	private void initColorPickers() {
		firstPicker = TSimpleUtil.createPicker(FIRST_CAPT, settings.getColorMap());
		firstPicker.setCaption(" Utarg < " + P_KWOTA1);
		secondPicker = TSimpleUtil.createPicker(SECOND_CAPT, settings.getColorMap());
		secondPicker.setCaption(" Utarg < " + P_KWOTA2);
		thirdPicker = TSimpleUtil.createPicker(THIRD_CAPT, settings.getColorMap());
		thirdPicker.setCaption(" Utarg < " + P_KWOTA3);
		forthPicker = TSimpleUtil.createPicker(FORTH_CAPT, settings.getColorMap());
		// The fourth band has no upper bound, so its caption flips to >= against the highest
		// (optimal) threshold.
		forthPicker.setCaption(" Utarg >= " + P_KWOTA3);
		initPickerProperties(firstPicker, secondPicker, thirdPicker, forthPicker);
	}

	private void initPickerProperties(TSimpleUtil.ColorPickerExt... pickers) {
		for (TSimpleUtil.ColorPickerExt picker : pickers) {
			// Copies the caption set in initColorPickers, so this must run after those setCaption
			// calls.
			picker.setPopupCaption(picker.getCaption());
			picker.setWidth(150.0F, Sizeable.Unit.PIXELS);
		}
	}

	public void initTable() {
		przedzialTable = new Table();
		przedzialTable.addContainerProperty(P_PRZEDZIAL, String.class, null);
		przedzialTable.addContainerProperty(P_KWOTA1, String.class,
				BigDecimal.ZERO);
		przedzialTable.addContainerProperty(P_KWOTA2, String.class,
				BigDecimal.ZERO);
		przedzialTable.addContainerProperty(P_KWOTA3, String.class,
				BigDecimal.ZERO);
		przedzialTable.setSortEnabled(false);
		przedzialTable.setEditable(true);
		przedzialTable.setImmediate(true);
		przedzialTable.setConverter(TBigDecimalConverter.class);
		przedzialTable.setTableFieldFactory(new TableFieldFactory() {

			private static final long serialVersionUID = 1L;

			@Override
			public Field<?> createField(Container container,
					Object itemId, Object propertyId, Component uiContext) {
				// Every cell is edited through a 75 px text field whose caption is its property
				// id.
				final TextField textField = new TextField((String) propertyId);
				textField.setImmediate(true);
				textField.setWidth(75.0F, Sizeable.Unit.PIXELS);
				// The hour column is read-only, so users can change the amounts but not the hour
				// bounds.
				if (P_PRZEDZIAL.equals(propertyId)) {
					textField.setReadOnly(true);
					textField.setWidth(70.0F, Sizeable.Unit.PIXELS);
				}
				return textField;
			}
		});
		przedzialTable.setHeight(150.0F, Sizeable.Unit.PIXELS);
		przedzialTable.setColumnWidth(P_PRZEDZIAL, 50);
		przedzialTable.setColumnWidth(P_KWOTA1, 80);
		przedzialTable.setColumnWidth(P_KWOTA2, 80);
		przedzialTable.setColumnWidth(P_KWOTA3, 80);
		przedzialTable.setColumnAlignments(Table.Align.CENTER,
				Table.Align.CENTER, Table.Align.CENTER, Table.Align.CENTER);
	}

	private void populateTable() {
		// Falls back to the generated 24 rows when the settings hold no saved intervals.
		if (settings == null || TObjectUtil.nullOrEmpty(settings.getPrzedzialy())) {
			populateTableDefault();
		} else {
			populateFromList(settings.getPrzedzialy());
		}
	}

	private void populateTableDefault() {
		// Item ids are 1 to 24 and match the hour in the row label.
		for (int i = 1; i < 25; i++) {
			final String przedzial = createPrzedzial(i, REDUCED);
			// Only the row for the coming hour gets sample thresholds. For example, if
			// DateUtil.actualHour() returns 14, row 15 ("15:00") gets 100.0/1000.0/10000.0 and
			// every other row gets "0.00".
			if (i != DateUtil.actualHour() + 1) {
				przedzialTable.addItem(new Object[] { przedzial, "0.00",
						"0.00", "0.00" }, i);
			} else {
				przedzialTable.addItem(new Object[] { przedzial, "100.0",
						"1000.0", "10000.0" }, i);
			}
		}
	}

	private String createPrzedzial(int hour, boolean reduced) {
		// For example, hour 7 with reduced gives "07:00", and without reduced gives "Od 0:00 do
		// 07:00".
		return (!reduced ? "Od 0:00 do " : "") + (hour < 10 ? "0" : "") + hour
				+ ":00";
	}

	public void populateFromList(List<TPrzedzialPos> przedzialy) {
		// Clears existing rows first so a reload replaces the rows instead of adding to them, and
		// ids can restart at 1.
		if (!TObjectUtil.nullOrEmpty(przedzialTable.getItemIds())) {
			przedzialTable.removeAllItems();
		}
		int i = 1;
		for (TPrzedzialPos przedzialPos : przedzialy) {
			przedzialTable.addItem(new Object[] {
					przedzialPos.getPrzedzialCzas(), przedzialPos.getKwota1(),
					przedzialPos.getKwota2(), przedzialPos.getKwota3() }, i++);
		}
	}

	public List<TPrzedzialPos> getPrzedzialy() {
		List<TPrzedzialPos> przedzialy = new ArrayList<TPrzedzialPos>();
		// Reads rows in table order. Each value is joined with "" so it becomes a String, which
		// means a null cell is stored as the text "null".
		for (Object itemId : przedzialTable.getItemIds()) {
			final Item item = przedzialTable.getItem(itemId);
			TPrzedzialPos przedzialPos = new TPrzedzialPos();
			przedzialPos.setPrzedzialCzas(item.getItemProperty(P_PRZEDZIAL)
					.getValue() + "");
			przedzialPos.setKwota1(item.getItemProperty(P_KWOTA1).getValue()
					+ "");
			przedzialPos.setKwota2(item.getItemProperty(P_KWOTA2).getValue()
					+ "");
			przedzialPos.setKwota3(item.getItemProperty(P_KWOTA3).getValue()
					+ "");
			przedzialy.add(przedzialPos);
		}
		return przedzialy;
	}

	public Map<String, Color> getColorMap() {
		// Builds a new map on each call, keyed by the same names used to create the pickers, so it
		// matches the layout of settings.getColorMap().
		Map<String, Color> colorMap = new HashMap<String, Color>();
		colorMap.put(FIRST_CAPT, firstPicker.getColor());
		colorMap.put(SECOND_CAPT, secondPicker.getColor());
		colorMap.put(THIRD_CAPT, thirdPicker.getColor());
		colorMap.put(FORTH_CAPT, forthPicker.getColor());
		return colorMap;
	}

}
