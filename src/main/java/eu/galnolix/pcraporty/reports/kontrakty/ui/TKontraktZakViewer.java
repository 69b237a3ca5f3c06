/*
 * Runs the purchase-contract report over TKoszyKontraktZakPoz rows. It supplies the engine, the
 * parameter panel, the column layout and the primary JPQL filter, which ties rows to the current
 * report header and to the store, goods, supplier and document-type choices in the parameters.
 * Export metadata is built from the contract chosen in the parameter panel, and the export start
 * and end dates are cleared. The table footer sums aggregated columns and puts a "Razem:" label in
 * the first visible column that is not aggregated. The viewer supplies no chart categories, chart
 * module or pitiful chart module; each of these returns null.
 */
package eu.galnolix.pcraporty.reports.kontrakty.ui;

import eu.galnolix.export.TExportParams;
import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.chart.ui.IChartModule;
import eu.galnolix.pcraporty.chart.ui.TPitifulChartModule;
import eu.galnolix.pcraporty.reports.general.data.IReportEngine;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.general.ui.TStandardReportViewer;
import eu.galnolix.pcraporty.reports.kontrakty.data.TCennikProducenta;
import eu.galnolix.pcraporty.reports.kontrakty.data.TKontraktZak;
import eu.galnolix.pcraporty.reports.kontrakty.data.TKontraktZakEngine;
import eu.galnolix.pcraporty.reports.kontrakty.data.TKontraktZakParam;
import eu.galnolix.pcraporty.reports.kontrakty.data.TKontraktZakPoz;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TMapBuilder;
import eu.galnolix.ui.IUIActionRunner;
import eu.galnolix.ui.TEntityIdsSelectionMode;
import eu.galnolix.ui.converters.TPropertyFormater;

import java.util.Map;

public class TKontraktZakViewer extends
		TStandardReportViewer<TKontraktZak, TKontraktZakParam, TKontraktZakParamPanel> {

	private static final long serialVersionUID = 1L;

	public TKontraktZakViewer(TJPADatabase db) {
		// The rows shown are TKontraktZakPoz entities, while the report header type is
		// TKontraktZak.
		super(db, TKontraktZakPoz.class);
	}

	@Override
	public Map<String, Object> getExportDescriptionParams(TKontraktZakParam p) {
		TCennikProducenta kontrakt = paramModule.getKontrakt();
		if (p.getKontraktId() != null && kontrakt != null) {
			TMapBuilder<String, Object> builder = new TMapBuilder<String, Object>();
			builder.setParam("Nazwa cennika",
					kontrakt.getNazwa())
					.setParam(
							"Data i numer cennika",
							DateUtil.dateInDefaultFormat(kontrakt.getData())
									+ " " + kontrakt.getNrDok())
					.setParam(
							"Typ i status cennika",
							kontrakt.getTypDokPochodnegoAsEnum().toString()
									+ " ("
									+ kontrakt.getStatusAsEnum().toString()
									+ ")")
					.setParam(
							"Okres ważności",
							DateUtil.dateInDefaultFormat(p.getDataPocz())
									+ " - "
									+ DateUtil
											.dateInDefaultFormat(p.getDataKonc()))
					.setParam("Sklepy", paramModule.getSklepyLink().getCaption())
					.setParam("Towary", paramModule.getTowaryLink().getCaption())
					.setParam("Dostawcy", paramModule.dostawcyLink.getCaption())
					.setParam(
							"W zakupach tylko dostawcy z kontraktu",
							paramModule.repParamTylkoDostawcyZCennika
									.getValue() ? "Tak" : "Nie");

			return builder.build();
		} else {
			return null;
		}
	}

	@Override
	public TExportParams getExportParams() {
		// Clears the date range taken from the base export parameters. The period still appears as
		// "Okres ważności" in the description map.
		TExportParams ep = super.getExportParams();

		ep.setStartDate(null);
		ep.setEndDate(null);

		return ep;
	}

	@Override
	public String getUIReportTitle() {
		return "Kontrakt zakupowy";
	}

	@Override
	protected float getSplitterPosition() {
		return 230;
	}

	public int getViewId() {
		return 1048;
	}

	@Override
	protected IReportEngine<TKontraktZak, TKontraktZakParam> createEngine() {
		return new TKontraktZakEngine(getDb());
	}

	@Override
	public void loadDefaultColumnSettings() {
		setColumnParams("sklep.nazwa").setHeader("Sklep");
		setColumnParams("towar.nazwa").setWidth(150).setHeader("Towar");

		setColumnParams("kontraktDostawca.nazwa").setWidth(150)
				.setHeader("Dostawca z kontraktu");
		setColumnParams("kontraktCena").setWidth(110)
				.setHeader("Cena z kontraktu");
		setColumnParams("dostawaCena").setWidth(110).setHeader("Cena z dostawy");
		setColumnParams("promocjaCena").setWidth(110).setHeader("Cena z promocji");
		setColumnParams("roznica").setAggregated(true)
				.setAggregateFunction(TJPASession.AggregateFunction.SUM)
				.setHeader("Różnica wartości");

		setColumnParams("dostawaNumer").setHeader("Numer dostawy");
		setColumnParams("dostawaData")
				.setPresentationFormat("yyyy-MM-dd")
				.setHeader("Data dostawy");
		setColumnParams("dostawaDostawca.nazwa").setWidth(150)
				.setHeader("Dostawca");
		setColumnParams("fakturaNumer").setHeader("Numer faktury");
		setColumnParams("fakturaData")
				.setPresentationFormat("yyyy-MM-dd")
				.setHeader("Data faktury");

		setColumnParams("promocjaNumer").setHeader("Numer promocji");
		setColumnParams("promocjaData").setHeader("Data promocji");
	}

	@Override
	protected int getDefaultColumnWidthInPxl(final Object propName) {
		return (propName.equals("sklep.nazwa")
				|| propName.equals("dostawaDostawca.nazwa") || propName
					.equals("kontraktDostawca.nazwa")) ? 160 : (propName
				.equals("towar.nazwa") ? 210 : 100);
	}

	@Override
	public void loadAppropriateColumnSettings() {
		loadDefaultColumnSettings();
	}

	@Override
	protected String getReportHeaderPropertyId() {
		return "header.raportId";
	}

	@Override
	protected Object[][] getChartCategories() {
		return null;
	}

	@Override
	protected void buildPrimaryFilter(Long headerId, TKontraktZakParam params) {
		if (headerId != null && !headerId.equals(EMPTY_REPORT_ID)) {

			IJPQLFilter sklepFilter = null;
			// ACTIVE keeps rows whose store is flagged active, and OTHER keeps stores whose
			// kontrId is among the chosen ids. Any other mode, such as ALL, leaves sklepFilter
			// null, so stores are not restricted.
			switch (TEntityIdsSelectionMode.findByValue(params
					.getSklepChooseMode())) {
			case ACTIVE:
				sklepFilter = TJPQLFilterFactory.equal(getEntityType(),
						"sklep.aktywny", TEntity.TBoolean.TAK.getValue());
				break;
			case OTHER:
				sklepFilter = TJPQLFilterFactory.in(getEntityType(),
						"sklep.kontrId", params.getSklepIds());
				break;
			}

			IJPQLFilter towarFilter = null;
			switch (TEntityIdsSelectionMode.findByValue(params
					.getTowarChooseMode())) {
			case ACTIVE:
				towarFilter = TJPQLFilterFactory.equal(getEntityType(),
						"towar.aktywny", TEntity.TBoolean.TAK.getValue());
				break;
			case OTHER:
				towarFilter = TJPQLFilterFactory.in(getEntityType(),
						"towar.towId", params.getTowIds());
				break;
			}

			IJPQLFilter kontraktDostawcaFilter = null;
			// Applies to the supplier taken from the contract, not the supplier of the delivery.
			switch (TEntityIdsSelectionMode.findByValue(params
					.getDostawcaSelectionMode())) {
			case ACTIVE:
				kontraktDostawcaFilter = TJPQLFilterFactory.equal(
						getEntityType(), "kontraktDostawca.aktywny",
						TEntity.TBoolean.TAK.getValue());
				break;
			case OTHER:
				kontraktDostawcaFilter = TJPQLFilterFactory.in(getEntityType(),
						"kontraktDostawca.kontrId", params.getDostawcyIds());
				break;
			}

			IJPQLFilter typDokFilter = null;
			// Unlike the switches above, this one filters in its default branch. Every mode except
			// ALL, ACTIVE included, limits dostawaTyp to the chosen document-type ids.
			switch (TEntityIdsSelectionMode.findByValue(params
					.getZakupTypDokChooseMode())) {
			case ALL:
				break;
			default:
				typDokFilter = TJPQLFilterFactory.in(getEntityType(),
						"dostawaTyp", params.getZakupTypDokIds());
			}

			IJPQLFilter dostawaDostawcaFilter = null;
			// The delivery's supplier is checked against the same dostawcyIds used by the OTHER
			// mode for contract suppliers. This check runs whatever the supplier selection mode
			// is.
			if (params.isTylkoDostawcyZCennika()) {
				dostawaDostawcaFilter = TJPQLFilterFactory.in(getEntityType(),
						"dostawaDostawca.kontrId", params.getDostawcyIds());
			}

			// Each filter that is not null is joined with and onto the running filter, so the
			// result is the header condition plus every selection that was set.
			IJPQLFilter filter = TJPQLFilterFactory.equal(getEntityType(),
					getReportHeaderPropertyId(), headerId);

			if (sklepFilter != null)
				filter = TJPQLFilterFactory.and(filter, sklepFilter);

			if (towarFilter != null)
				filter = TJPQLFilterFactory.and(filter, towarFilter);

			if (kontraktDostawcaFilter != null)
				filter = TJPQLFilterFactory.and(filter, kontraktDostawcaFilter);

			if (dostawaDostawcaFilter != null)
				filter = TJPQLFilterFactory.and(filter, dostawaDostawcaFilter);

			if (typDokFilter != null)
				filter = TJPQLFilterFactory.and(filter, typDokFilter);

			setPrimaryFilter(filter);
		} else {
			setPrimaryFilter(TJPQLFilterFactory.and(TJPQLFilterFactory
					.isNull(getEntityType(), getReportHeaderPropertyId())));
		}
	}

	/**
	 * Returns early when there is no data container or it is not aggregating. Visible columns are
	 * walked in display order: an aggregated column shows its aggregate formatted with that
	 * column's presentation format, the first other column shows "Razem:", and later ones get an
	 * empty footer. For example, the columns sklep.nazwa, towar.nazwa, roznica give "Razem:", "",
	 * and the sum.
	 */
	protected void refreshTableFooter() {
		if (getDataContainer() == null)
			return;
		if (!getDataContainer().isAggregation())
			return;

		boolean razem = false;
		for (Object colId : getTable().getVisibleColumns()) {
			if (getColumnsConfig().get(colId).isAggregated()) {
				getTable()
						.setColumnFooter(
								colId,
								TPropertyFormater
										.convertValueToString(getDataContainer()
												.getAggregate(colId),
												getColumnsConfig().get(colId)
														.getPresentationFormat()));
			} else if (!razem) {
				getTable().setColumnFooter(colId, "Razem:");
				razem = true;
			} else
				getTable().setColumnFooter(colId, "");
		}
	}

	@Override
	protected IUIActionRunner cerateActionRunner() {
		// Keeps the inherited runner but switches its progress indicator to determinate mode.
		IUIActionRunner runner = super.cerateActionRunner();
		runner.setProgressIndeterminate(false);
		return runner;
	}

	@Override
	protected TKontraktZakParamPanel createParamForm(TShortcutForm.ShortcutFormMode mode) {
		return new TKontraktZakParamPanel(getDb(), mode);
	}

	@Override
	protected IChartModule<TKontraktZakParam> doCreateChartModule() {
		return null;
	}

	@Override
	protected TPitifulChartModule createPitifulChartModule() {
		return null;
	}

}
