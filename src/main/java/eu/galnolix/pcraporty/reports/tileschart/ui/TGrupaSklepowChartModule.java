/*
 * Top level of the chart drill-down by shop group: data maps each group tile to its subgroup
 * tiles, the chart draws the map's keys, and clicking a group builds a TPodGrupaSklepowChartModule
 * over that group's subgroups. The maximum value, id list, first tile and summary bar all read
 * from the keys, and the summary expects one key flagged as the sum tile. The level caption
 * depends on getDb().isCentrala().
 */
package eu.galnolix.pcraporty.reports.tileschart.ui;

import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;

import eu.galnolix.pcraporty.chart.data.ChartData;
import eu.galnolix.pcraporty.reports.tiles.data.ITileData;
import eu.galnolix.pcraporty.reports.tiles.data.TAbstractTileData;
import eu.galnolix.pcraporty.reports.tiles.data.TAbstractTileSettings;
import eu.galnolix.pcraporty.reports.tiles.data.TGrupaSklepowTile;
import eu.galnolix.pcraporty.reports.tiles.data.TGrupaSklepowTileSettings;
import eu.galnolix.pcraporty.reports.tiles.data.TRaportKafUstPK;
import eu.galnolix.pcraporty.reports.tiles.data.TileSettingsReader;
import eu.galnolix.pcraporty.reports.tiles.ui.IViewTileParentIds;
import eu.galnolix.pcraporty.reports.tiles.ui.TTileIdsReader;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TSimpleUtil;
import eu.galnolix.ui.converters.TMoneyFormatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TGrupaSklepowChartModule extends TAbstractChartModule {
	private static final long serialVersionUID = 1L;
	private Map<TGrupaSklepowTile, List<TGrupaSklepowTile>> data;
	
	/**
	 * The super constructor runs initSortProperties, which reads only the settings, so data can be
	 * assigned afterwards; this call resolves to the TGrupaSklepowTileSettings constructor as the
	 * most specific match.
	 */
	public TGrupaSklepowChartModule(Map<TGrupaSklepowTile, List<TGrupaSklepowTile>> data, TGrupaSklepowTileSettings tileSettings) {
		this(tileSettings);
		this.data = data;
	}
	
	public TGrupaSklepowChartModule(TAbstractTileSettings tileSettings) {
		super(tileSettings);
	}
	
	public TGrupaSklepowChartModule(TGrupaSklepowTileSettings tileSettings) {
		super(tileSettings);
	}
	
	/**
	 * Returns null when there is no data or the clicked group maps to no subgroups; the navigator
	 * then shows getNoNextLevelDataMessage.
	 */
	public ComponentContainer getNextView() {
		if(!TObjectUtil.nullOrEmpty(data)){
			List<TGrupaSklepowTile> podgrupy = data.get(currentClickedData);
			if(!TObjectUtil.nullOrEmpty(podgrupy)){
				// Settings are read for the clicked group's id parsed as a short, for example id 5
				// gives 5, together with the GRUPA_SKLEPOW view type.
				TGrupaSklepowTileSettings tileSettings = TileSettingsReader.readTileSettings(new TGrupaSklepowTileSettings(), 
						Short.valueOf(String.valueOf(currentClickedData.getId())), 
						TRaportKafUstPK.TypWidoku.GRUPA_SKLEPOW.getValue());
				TPodGrupaSklepowChartModule chartModule = new TPodGrupaSklepowChartModule(podgrupy, tileSettings);
				// The child gets this module's engine and navigator, so a click on it continues
				// the same drill-down, and it takes caption and parent id from the clicked tile
				// before createUI runs.
				chartModule.setTileEngine(getTileEngine());
				chartModule.setParentCaption(currentClickedData.getTileName());
				chartModule.setParentId(currentClickedData.getId());
				chartModule.setNavigator(getNavigator());
				chartModule.createUI();
				return chartModule;
			}
		}
		return null;
	}
	
	@Override
	public String getNoNextLevelDataMessage() {
		return "Wybrana grupa nie ma podgrup";
	}

	/**
	 * GOTOWKA and IL_PAR pick their own property; any other value to show falls back to UTARG, and
	 * the maximum is taken over the map keys only, not the subgroups.
	 */
	public Number getAppriopriateMaxValue() {
		switch (tileSettings.getValueToShow()) {
		case GOTOWKA: return TAbstractTileData.max(new ArrayList<>(data.keySet()), TAbstractTileData.TileComparableProperty.GOTOWKA);
		case IL_PAR: return TAbstractTileData.max(new ArrayList<>(data.keySet()), TAbstractTileData.TileComparableProperty.IL_PAR);
		default: return TAbstractTileData.max(new ArrayList<>(data.keySet()), TAbstractTileData.TileComparableProperty.UTARG);
		}
	}

	List<ChartData<ITileData>> createTileChartData() {
		// Requires the settings to be TGrupaSklepowTileSettings, otherwise the cast throws
		// ClassCastException.
		return TTileChartDataFactory.getInstance().convert(data, (TGrupaSklepowTileSettings)tileSettings);
	}
	
	@Override
	public String getLevelCaption() {
		if (getDb().isCentrala()) {
			return "Stan sklepów - według grup sklepów";
		} else {
			return "Stan magazynów - według grup magazynów";	
		}
	}

	@Override
	public List<Object> getIds() {
		return TTileIdsReader.read(data.keySet());
	}
	
	@Override
	public ITileData getFirstTileData() {
		// Takes the first key in the map's iteration order; an empty map makes next throw
		// NoSuchElementException.
		return (ITileData) data.keySet().iterator().next();
	}
	
	@Override
	public short getParentViewId() {
		// With no parent id, the fixed GRUPY_SKLEPOW id is returned instead of parsing, since the
		// base method cannot parse a null id.
		return (getParentId() != null) ? super.getParentViewId() : IViewTileParentIds.GRUPY_SKLEPOW; 
	}

	@Override
	public Component getSumContent() {
		// Builds one bar of bold captions, each followed by a value from the sum tile: utarg and
		// gotowka formatted as PLN, then the receipt count as plain text.
		TAbstractTileData sumTile = findSumTile();
		return TSimpleUtil.createComponentsBar(new Component[] {
				TSimpleUtil.createLabel(null, "Utarg: ", false, true, false),
				TSimpleUtil.createLabel(null, TMoneyFormatUtil.format(TMoneyFormatUtil.Currency.PLN, sumTile.getUtarg())),
				TSimpleUtil.createLabel(null, "Gotówka: ", false, true, false),
				TSimpleUtil.createLabel(null, TMoneyFormatUtil.format(TMoneyFormatUtil.Currency.PLN, sumTile.getGotowka())),
				TSimpleUtil.createLabel(null, "Paragony: ", false, true, false),
				TSimpleUtil.createLabel(null, sumTile.getIloscPar() + "")});
	}
	
	protected TAbstractTileData findSumTile(){
		// Linear scan over the keys; the first tile flagged as the sum tile wins, and null is
		// returned when none is flagged.
		for (TGrupaSklepowTile tile : data.keySet()) {
			if(tile.isSumTile())
				return tile;
		}
		return null;
	}
	
	@Override
	public String getAlteredName() {
		return "wszystkie";
	}
	
	@Override
	public String getMultiName() {
		return "Grupy: ";
	}
}
