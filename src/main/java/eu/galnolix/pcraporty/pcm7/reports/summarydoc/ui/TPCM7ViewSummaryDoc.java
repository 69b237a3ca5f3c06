/*
 * Shows the document summary report for PCM7 by plugging a PCM7 parameter panel, a PCM7 report
 * engine and a warehouse name column into the generic summary viewer.
 */
package eu.galnolix.pcraporty.pcm7.reports.summarydoc.ui;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.pcm7.reports.summarydoc.data.TPCM7SummaryDocEngine;
import eu.galnolix.pcraporty.reports.general.data.IReportEngine;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.zestdok.data.TZestDok;
import eu.galnolix.pcraporty.reports.zestdok.data.TZestDokParam;
import eu.galnolix.pcraporty.reports.zestdok.ui.TZestDokParamPanel;
import eu.galnolix.pcraporty.reports.zestdok.ui.TZestDokViewer;
import eu.galnolix.pcutils.TMapBuilder;

public class TPCM7ViewSummaryDoc extends TZestDokViewer {
    
    private static final long serialVersionUID = 1L;

    public TPCM7ViewSummaryDoc(TJPADatabase db) {
        super(db);
    }

    @Override
    protected TZestDokParamPanel createParamForm(TShortcutForm.ShortcutFormMode mode) {
        return new TPCM7ViewSummaryDocParamPanel(getDb(), mode);
    }

    /**
     * No market-specific execution parameters are needed, so the builder is left as the parent
     * filled it.
     */
    @Override
    protected void setMarketExecuteParam(TMapBuilder<String, Object> builder) {
    }

    /**
     * Adds a column for the warehouse name under the header Magazyn.
     */
    @Override
    protected void setMarketColumnParams() {
        setColumnParams("magazyn.nazwa").setHeader("Magazyn");
    }

    @Override
    protected IReportEngine<TZestDok, TZestDokParam> createEngine() {
        // The engine shares this viewer's database.
        return new TPCM7SummaryDocEngine(getDb());
    }
}
