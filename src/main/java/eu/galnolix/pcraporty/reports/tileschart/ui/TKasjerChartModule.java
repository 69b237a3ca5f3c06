/*
 * Chart module for the cashier level, built from a flat list of TKasjerTile; it supplies ids, the
 * first tile, a caption and fixed names from that list. It has no next view and no no-next-level
 * message, so the navigator does nothing on a click. Its chart, chart data and maximum are all
 * null, and getSumContent throws UnsupportedOperationException.
 */
package eu.galnolix.pcraporty.reports.tileschart.ui;

import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;

import eu.galnolix.pcraporty.chart.data.ChartData;
import eu.galnolix.pcraporty.reports.tiles.data.ITileData;
import eu.galnolix.pcraporty.reports.tiles.data.TAbstractTileSettings;
import eu.galnolix.pcraporty.reports.tiles.data.TKasjerTile;
import eu.galnolix.pcraporty.reports.tiles.ui.TTileIdsReader;

import java.util.List;

public class TKasjerChartModule extends TAbstractChartModule{
	private static final long serialVersionUID = 1L;
	private List<TKasjerTile> chartData;
	
	public TKasjerChartModule(List<TKasjerTile> chartData, TAbstractTileSettings tileSettings) {
		super(tileSettings);
		this.chartData = chartData;
	}

	@Override
	public ComponentContainer getNextView() {
		return null;
	}

	@Override
	public String getNoNextLevelDataMessage() {
		return null;
	}

	@Override
	Component createChart() {
		return null;
	}
	
	@Override
	List<ChartData<ITileData>> createTileChartData() {
		return null;
	}
	@Override
	Number getAppriopriateMaxValue() {
		return null;
	}

	@Override
	public String getLevelCaption() {
		if (getDb().isCentrala()) {
			// parentCaption is inserted in bold HTML and must be set by the caller; when unset,
			// string concatenation shows the text "null".
			return "Stan sklepu <b>" + parentCaption + "</b> - według kasjerów";
		} else {
			return "Stan magazynu <b>" + parentCaption + "</b> - według kasjerów";	
		}
	}

	@Override
	public List<Object> getIds() {
		return TTileIdsReader.read(chartData);
	}
	
	@Override
	public ITileData getFirstTileData() {
		// An empty list makes get(0) throw IndexOutOfBoundsException.
		return chartData.get(0);
	}

	@Override
	public Component getSumContent() {
		throw new UnsupportedOperationException("Brak implementacji");
	}
	
	@Override
	public String getAlteredName() {
		return "wszyscy";
	}
	
	@Override
	public String getMultiName() {
		return "Kasjerzy: ";
	}


}
