/*
 * Configures the generic article-history viewer for the PCM7 row entity TPCM7HistoriaTowaruPoz.
 * The constructor hands that entity class to the base viewer and installs a default ordering. The
 * overrides supply the PCM7 pieces the base class asks for: sort and column property paths, the
 * opening-stock provider, the parameter panel and the report engine. Property ids pass through
 * without a prefix, so paths such as magazyn.nazwa are used exactly as written.
 */
package eu.galnolix.pcraporty.pcm7.reports.articlehistory.ui;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLSorter;
import eu.galnolix.pcraporty.pcm7.reports.articlehistory.data.TPCM7ArticleHistoryEngine;
import eu.galnolix.pcraporty.pcm7.reports.articlehistory.data.TPCM7HistoriaTowaruPoz;
import eu.galnolix.pcraporty.pcm7.reports.articlehistory.data.TPCM7StanPoczProvider;
import eu.galnolix.pcraporty.reports.general.data.IReportEngine;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.historiatow.data.THistoriaTowaru;
import eu.galnolix.pcraporty.reports.historiatow.data.THistoriaTowaruParam;
import eu.galnolix.pcraporty.reports.historiatow.data.TStanPoczPropertyProvider;
import eu.galnolix.pcraporty.reports.historiatow.ui.THistoriaTowaruParamPanel;
import eu.galnolix.pcraporty.reports.historiatow.ui.THistoriaTowaruViewer;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.TMapBuilder;

import java.util.Map;

public class TPCM7ViewArticleHistory extends THistoriaTowaruViewer{

	public TPCM7ViewArticleHistory(TJPADatabase db) {
		
		// The entity class given here decides which rows the viewer reads, and
		// TPCM7ViewArticleHistoryParamPanel.getTableEntityType returns the same class.
		super(db, TPCM7HistoriaTowaruPoz.class);

		// market first, then newest entries first
		TJPQLSorter sorter = new TJPQLSorter();
		addMarketSortProperty(sorter);
		// The order of the addPropertySorter calls fixes key precedence, and the false flags sort
		// descending. Within one warehouse, the latest date comes first, and on a given day the
		// highest kolejnyWDniu, then the highest nrPozycji, comes first.
		setPrimarySorter(sorter.addPropertySorter(TPCM7HistoriaTowaruPoz.class, "data", false)
				.addPropertySorter(TPCM7HistoriaTowaruPoz.class, "kolejnyWDniu", false)
				.addPropertySorter(TPCM7HistoriaTowaruPoz.class, "nrPozycji", false));
	}

	@Override
	protected 
	void addMarketSortProperty(TJPQLSorter sorter) {
		// Ascending warehouse name through the magazyn relation; because the constructor calls
		// this before adding the date keys, it becomes the outermost sort key.
		sorter.addPropertySorter(TPCM7HistoriaTowaruPoz.class, "magazyn.nazwa", true);
	}
	

	@Override
	public Map<String, Object> getExportDescriptionParams(THistoriaTowaruParam param){
		TMapBuilder<String, Object> builder = new TMapBuilder<String, Object>();
		
        return builder
        		.setParam(TApplicationContextHelper.getMessage("ware") , paramModule.getSelectedTowarDescr())
                .build();
	}
	
	@Override
	protected
	String getWithKontrPrefix(Object propertyId) {
		return String.valueOf(propertyId);
	}

	@Override
	protected
	String getWithTowarPrefix(Object propertyId) {
		// Delegates to getWithKontrPrefix, so article column paths are unprefixed too.
		return getWithKontrPrefix(propertyId);
	}

	@Override
	protected
	void addMarketNameColumnParams() {
		// Column parameters are registered for magazyn.nazwa, the same path used as the first sort
		// key.
		setColumnParams("magazyn.nazwa");
	}

	@Override
	protected
	TStanPoczPropertyProvider createProvider() {
		// The provider receives the isMariaDB flag of the viewer's database.
		return new TPCM7StanPoczProvider(database.isMariaDB());
	}

	@Override
	protected
	THistoriaTowaruParamPanel createParamForm(TShortcutForm.ShortcutFormMode formMode) {
		// Uses the three-argument constructor so this viewer is registered as the panel's
		// filter-change listener.
		return new TPCM7ViewArticleHistoryParamPanel(getDb(), formMode, this);
	}

	@Override
	protected
	IReportEngine<THistoriaTowaru, THistoriaTowaruParam> createEngine() {
		return new TPCM7ArticleHistoryEngine(getDb());
	}




	private static final long serialVersionUID = 1L;

}
