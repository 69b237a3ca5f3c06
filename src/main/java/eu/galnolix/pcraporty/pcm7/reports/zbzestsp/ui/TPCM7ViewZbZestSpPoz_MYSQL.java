/*
 * Sets up default columns and aggregates for the aggregated-sales viewer when the database is
 * MariaDB. It lists the warehouse columns, then the cashier and figure columns. Next it marks the
 * figure columns as summed and the ratio and per-basket columns as averaged. Finally it gives each
 * ratio and per-basket column its own custom expression, built with the MySQL helpers of
 * TJPASession. The steps must run in this order, because each later aggregate call names columns
 * already set by an earlier one.
 */
package eu.galnolix.pcraporty.pcm7.reports.zbzestsp.ui;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.ui.TAbstractViewModule;

public class TPCM7ViewZbZestSpPoz_MYSQL extends TPCM7ViewZbZestSpPoz
{

    private static final long serialVersionUID = 1L;

    public TPCM7ViewZbZestSpPoz_MYSQL(TJPADatabase db)
    {
        super(db);
    }

    @Override
    public void loadDefaultColumnSettings()
    {
        // Called first so the warehouse columns come ahead of the figure columns in the table.
        setMarketColumnParams();
        // Each name here must match a property of the row entity. The ilKosz entry is looked up by
        // name right after this call, so it has to be in this list.
        setManyColumnParams(new Object[]{
                getKasjertPropertyId(),
                "spWCenZak",
                "spNetto",
                "spBrutto",
                "marzaNetto",
                "marzaNettoProcOdStu",
                "marzaNettoProcWStu",
                "marzaBrutto",
                "marzaBruttoProcOdStu",
                "marzaBruttoProcWStu",
                "ilKosz",
                "srLiczbaTowNaKosz",
                "srKoszBrutto",
                "marzaNaKoszNetto",
                "marzaNaKoszBrutto",
                "wartMagNetto",
                "wartMagDetNetto",
                "wartMagDetBrutto"});

        ((TAbstractViewModule.TColumnParams) getColumnsConfig().get("ilKosz")).setPresentationFormat("#,##0");

        // calc aggregates
        setColumnsAggregated(TJPASession.AggregateFunction.SUM, "spWCenZak", "spNetto", "spBrutto",
                "marzaNetto", "marzaNettoProcOdStu", "marzaNettoProcWStu",
                "marzaBrutto", "marzaBruttoProcOdStu", "marzaBruttoProcWStu",
                "ilKosz", "srLiczbaTowNaKosz", "srKoszBrutto", "marzaNaKoszNetto", "marzaNaKoszBrutto",
                "wartMagNetto", "wartMagDetNetto", "wartMagDetBrutto");

        // Every column named here was also in the SUM call above. The CUSTOM_EXPRESSION blocks
        // below then name them one by one again, so each column's final setting is the one made
        // last.
        setColumnsAggregated(TJPASession.AggregateFunction.AVG, "marzaNettoProcOdStu", "marzaNettoProcWStu",
                "marzaBruttoProcOdStu", "marzaBruttoProcWStu", "srLiczbaTowNaKosz", "srKoszBrutto", "marzaNaKoszNetto", "marzaNaKoszBrutto");

        // marzaBruttoProcWStu
        {
            // The total for this column is built from the marzaBrutto and spBrutto properties by
            // the MySQL percentage helper, not from the row values of the column itself.
            setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION, "marzaBruttoProcWStu");
            getColumnParams("marzaBruttoProcWStu").setCustomAggregateExpression(TJPASession.createJpqlAggregateForPercentage_MYSQL(
                    "marzaBrutto", "spBrutto"));
        }

        //marzaBruttoProcOdStu
        {
            setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION, "marzaBruttoProcOdStu");
            // Uses the separate OdStu percentage helper, again over marzaBrutto and spBrutto.
            getColumnParams("marzaBruttoProcOdStu").setCustomAggregateExpression(
                    TJPASession.createJpqlAggregateForPercentageOdStu_MYSQL("marzaBrutto", "spBrutto"));
        }

        //marzaNettoProcWStu
        {
            setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION, "marzaNettoProcWStu");
            // Same percentage helper as the brutto variant above, applied to marzaNetto and
            // spNetto.
            getColumnParams("marzaNettoProcWStu").setCustomAggregateExpression(
                    TJPASession.createJpqlAggregateForPercentage_MYSQL("marzaNetto", "spNetto"));
        }

        //marzaNettoProcOdStu
        {
            setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION, "marzaNettoProcOdStu");
            // Built with the plain percentage helper, using spWCenZak as the second property
            // instead of a sales column.
            getColumnParams("marzaNettoProcOdStu").setCustomAggregateExpression(
                    TJPASession.createJpqlAggregateForPercentage_MYSQL("marzaNetto", "spWCenZak"));
        }

        // marzaNaKoszBrutto
        {
            setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION, "marzaNaKoszBrutto");
            // The quotient helper takes marzaBrutto as its first argument and ilKosz as its
            // second. The per-basket figure is therefore derived from the two totals.
            getColumnParams("marzaNaKoszBrutto").setCustomAggregateExpression(
                    TJPASession.createJpqlAggregateForQuotient_MYSQL("marzaBrutto", "ilKosz"));
        }

        // marzaNaKoszNetto
        {
            setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION, "marzaNaKoszNetto");
            // Netto counterpart of the block above, over marzaNetto and ilKosz.
            getColumnParams("marzaNaKoszNetto").setCustomAggregateExpression(
                    TJPASession.createJpqlAggregateForQuotient_MYSQL("marzaNetto", "ilKosz"));
        }

        // srKoszBrutto
        {
            setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION, "srKoszBrutto");
            // Built from the spBrutto and ilKosz properties.
            getColumnParams("srKoszBrutto").setCustomAggregateExpression(
                    TJPASession.createJpqlAggregateForQuotient_MYSQL("spBrutto", "ilKosz"));
        }

        // srLiczbaTowNaKosz
        {
            setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION, "srLiczbaTowNaKosz");
            // ilPoz is not in the displayed column list. It is used here only as an entity
            // property inside the expression.
            getColumnParams("srLiczbaTowNaKosz").setCustomAggregateExpression(
                    TJPASession.createJpqlAggregateForQuotient_MYSQL("ilPoz", "ilKosz"));
        }
    }
}
