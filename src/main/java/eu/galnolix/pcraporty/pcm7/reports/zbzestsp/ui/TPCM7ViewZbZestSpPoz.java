/*
 * Configures the PCM7 aggregated-sales viewer over TZbZestSpPoz rows. It names the warehouse
 * columns, the cashier property used as the single chart category, and the report header property.
 * It creates the PCM7 report engine. It also supplies TPCM7ViewZbZestSpLookup as its parameter
 * form. That form, in turn, creates a table from this class or its MySQL subclass. When the report
 * runs, the caption of the form's warehouse button is copied into the execution parameters.
 */
package eu.galnolix.pcraporty.pcm7.reports.zbzestsp.ui;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.pcm7.reports.zbzestsp.data.TPCM7ZbZestSpEngine;
import eu.galnolix.pcraporty.reports.general.data.IReportEngine;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.zbzestsp.data.TZbZestSp;
import eu.galnolix.pcraporty.reports.zbzestsp.data.TZbZestSpParam;
import eu.galnolix.pcraporty.reports.zbzestsp.data.TZbZestSpPoz;
import eu.galnolix.pcraporty.reports.zbzestsp.ui.TZbZestSpParamPanel;
import eu.galnolix.pcraporty.reports.zbzestsp.ui.TZbZestSpViewer;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;

import java.util.Map;

public class TPCM7ViewZbZestSpPoz extends TZbZestSpViewer
{

    private static final long serialVersionUID = 1L;

    public TPCM7ViewZbZestSpPoz(TJPADatabase db)
    {
        super(db, TZbZestSpPoz.class);
    }

    @Override
    public int getViewId()
    {
        return 1100;
    }

    @Override
    protected void setMarketExecuteParam(Map<String, Object> map, TZbZestSpParamPanel panel)
    {
        // The map key is looked up from the message resources rather than fixed here. The value is
        // the button's current caption, that is, its displayed text rather than the selected ids.
        map.put(TApplicationContextHelper.getMessage("markets.table.property"), panel.getSklepyLink().getCaption());
    }

    @Override
    protected void setMarketColumnParams()
    {
        // Both warehouse columns are reached through the magazyn association: one gives the full
        // name, the other the short name.
        setColumnParams("magazyn.nazwa").setHeader("Magazyn");
        setColumnParams("magazyn.skrot").setHeader("Magazyn (skrót)");
    }

    @Override
    protected Object[][] getChartCategories()
    {
        // One category row, pairing the property path with its chart label.
        return new Object[][]
                {
                    {getKasjertPropertyId(), "Kasjer"}
                };
    }

    @Override
    protected TZbZestSpParamPanel createParamForm(TShortcutForm.ShortcutFormMode mode)
    {
        // The form created here is the lookup panel, which also decides which viewer class builds
        // the table.
        return new TPCM7ViewZbZestSpLookup(getDb(), mode);
    }

    @Override
    protected String getReportHeaderPropertyId()
    {
        return "raport.raportId";
    }

    @Override
    protected String getKasjertPropertyId()
    {
        // Shared by the chart categories and by the MySQL column list, so changing it moves both.
        return "uzytkownik.nazwisko";
    }

    @Override
    protected IReportEngine<TZbZestSp, TZbZestSpParam> createEngine()
    {
        return new TPCM7ZbZestSpEngine(getDb());
    }
}
