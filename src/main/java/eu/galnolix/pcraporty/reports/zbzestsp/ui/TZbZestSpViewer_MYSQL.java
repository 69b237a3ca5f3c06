/*
 * Supplies the MySQL column defaults for the TZbZestSpViewer grid. It registers the listed
 * measures as configured columns, formats the basket count as a whole number, and assigns group
 * aggregates. Plain amounts and stock values are summed. The eight ratio and per-basket columns
 * end with custom JPQL aggregates, each built by a TJPASession _MYSQL helper from a numerator
 * column and a denominator column.
 */
package eu.galnolix.pcraporty.reports.zbzestsp.ui;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.model.TEntity;

public class TZbZestSpViewer_MYSQL extends TZbZestSpViewer {
	
	public TZbZestSpViewer_MYSQL(TJPADatabase dataProvider) {
		super(dataProvider);
	}

	public TZbZestSpViewer_MYSQL(TJPADatabase dataProvider, Class<? extends TEntity> parentType) {
		super(dataProvider, parentType);
	}

	private static final long serialVersionUID = 1L;

	@Override
	public void loadDefaultColumnSettings() {
		setMarketColumnParams();
		setManyColumnParams(
				getKasjertPropertyId(),  "spWCenZak", "spNetto", "spBrutto", "marzaNetto", "marzaNettoProcOdStu", "marzaNettoProcWStu", "marzaBrutto",
				"marzaBruttoProcOdStu", "marzaBruttoProcWStu", "ilKosz", "srLiczbaTowNaKosz", "srKoszBrutto", "marzaNaKoszNetto",
				"marzaNaKoszBrutto", "wartMagNetto", "wartMagDetNetto", "wartMagDetBrutto"
				);
		
		// The pattern #,##0 groups thousands and drops decimals, so a basket count of 12345 shows
		// as 12,345 in an English-style locale.
		getColumnsConfig().get("ilKosz").setPresentationFormat("#,##0");
		setColumnsAggregated(TJPASession.AggregateFunction.SUM, "spWCenZak", "spNetto", "spBrutto", "marzaNetto"
				, "marzaNettoProcOdStu",  "marzaNettoProcWStu", "marzaBrutto", "marzaBruttoProcOdStu", "marzaBruttoProcWStu", "ilKosz", "srLiczbaTowNaKosz"
				,"srKoszBrutto", "marzaNaKoszNetto", "marzaNaKoszBrutto",  "wartMagNetto", "wartMagDetNetto", "wartMagDetBrutto");
		
		// These are the same eight columns that each get a custom expression below, so every ratio
		// column is assigned again after the SUM and AVG calls. Only the amounts, ilKosz and the
		// wartMag columns are left with SUM.
		setColumnsAggregated(TJPASession.AggregateFunction.AVG, "marzaNettoProcOdStu", "marzaNettoProcWStu",
				"marzaBruttoProcOdStu", "marzaBruttoProcWStu", "srLiczbaTowNaKosz", "srKoszBrutto", "marzaNaKoszNetto",
				"marzaNaKoszBrutto");
		
		// In each helper call the first column is the numerator and the second is the denominator.
		setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION, "marzaBruttoProcWStu");
		getColumnParams("marzaBruttoProcWStu").setCustomAggregateExpression(
				TJPASession.createJpqlAggregateForPercentage_MYSQL("marzaBrutto", "spBrutto"));
		
		setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION, "marzaBruttoProcOdStu");
		getColumnParams("marzaBruttoProcOdStu").setCustomAggregateExpression(
				TJPASession.createJpqlAggregateForPercentageOdStu_MYSQL("marzaBrutto", "spBrutto"));
		
		setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION, "marzaNettoProcWStu");
		getColumnParams("marzaNettoProcWStu").setCustomAggregateExpression(
				TJPASession.createJpqlAggregateForPercentage_MYSQL("marzaNetto", "spNetto"));
		
		setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION, "marzaNettoProcOdStu");
		// The net margin percentage is taken against spWCenZak rather than spNetto.
		getColumnParams("marzaNettoProcOdStu").setCustomAggregateExpression(
				TJPASession.createJpqlAggregateForPercentage_MYSQL("marzaNetto", "spWCenZak"));
		
		setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION, "marzaNaKoszBrutto");
		getColumnParams("marzaNaKoszBrutto").setCustomAggregateExpression(
				TJPASession.createJpqlAggregateForQuotient_MYSQL("marzaBrutto", "ilKosz"));
		
		setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION, "marzaNaKoszNetto");
		getColumnParams("marzaNaKoszNetto").setCustomAggregateExpression(
				TJPASession.createJpqlAggregateForQuotient_MYSQL("marzaNetto", "ilKosz"));
		
		setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION, "srKoszBrutto");
		getColumnParams("srKoszBrutto").setCustomAggregateExpression(
				TJPASession.createJpqlAggregateForQuotient_MYSQL("spBrutto", "ilKosz"));
		
		setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION, "srLiczbaTowNaKosz");
		// ilPoz is referenced only here; it is not among the columns configured above.
		getColumnParams("srLiczbaTowNaKosz").setCustomAggregateExpression(
				TJPASession.createJpqlAggregateForQuotient_MYSQL("ilPoz", "ilKosz"));
		
	}

}
