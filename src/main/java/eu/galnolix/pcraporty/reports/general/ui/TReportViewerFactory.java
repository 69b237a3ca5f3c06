/*
 * Builds the two UI pieces of a report: createShortcutForm returns the parameter form for a
 * TTypRaportu, and createReportViewer returns the viewer for a TUiView, the kind of value each
 * type exposes through getUiView. Both methods read db.isCentrala() once before their switch. For
 * several reports they pick a central implementation when it is true and a PCM7 implementation
 * otherwise, and the sales-summary viewer also branches on db.isMariaDB(). Every branch constructs
 * a new object. Both methods return null when no case matches, so callers have to handle that
 * result.
 */
package eu.galnolix.pcraporty.reports.general.ui;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.admin.ui.TAdminViewer;
import eu.galnolix.pcraporty.hurtownia.ui.THDDwaOkresyConfigForm;
import eu.galnolix.pcraporty.hurtownia.ui.THDDwaOkresyViewer;
import eu.galnolix.pcraporty.hurtownia.ui.THDSprzedZakConfigForm;
import eu.galnolix.pcraporty.hurtownia.ui.THDSprzedZakupViewer;
import eu.galnolix.pcraporty.hurtownia.ui.THDStanyConfigForm;
import eu.galnolix.pcraporty.hurtownia.ui.THDStanyViewer;
import eu.galnolix.pcraporty.pcm7.reports.articlehistory.ui.TPCM7ViewArticleHistory;
import eu.galnolix.pcraporty.pcm7.reports.articlehistory.ui.TPCM7ViewArticleHistoryParamPanel;
import eu.galnolix.pcraporty.pcm7.reports.basketreport.ui.TPCM7KoszykiZbiorczoParamPanel;
import eu.galnolix.pcraporty.pcm7.reports.basketreport.ui.TPCM7KoszykiZbiorczoViewer;
import eu.galnolix.pcraporty.pcm7.reports.basketreport.ui.TPCM7ViewBasketReport;
import eu.galnolix.pcraporty.pcm7.reports.basketreport.ui.TPCM7ViewBasketReportParamPanel;
import eu.galnolix.pcraporty.pcm7.reports.promocjesp.ui.TPromocjeSpParamPanelPCM7;
import eu.galnolix.pcraporty.pcm7.reports.promocjesp.ui.TPromocjeSpViewerPCM7;
import eu.galnolix.pcraporty.pcm7.reports.promocjezak.ui.TPromocjeZakParamPanelPCM7;
import eu.galnolix.pcraporty.pcm7.reports.promocjezak.ui.TPromocjeZakViewerPCM7;
import eu.galnolix.pcraporty.pcm7.reports.purchasemakro.ui.TPCM7ViewPurchaseMakro;
import eu.galnolix.pcraporty.pcm7.reports.purchasemakro.ui.TPCM7ViewPurchaseMakroParamPanel;
import eu.galnolix.pcraporty.pcm7.reports.saleformarket.ui.TPCM7ViewSaleForMarket;
import eu.galnolix.pcraporty.pcm7.reports.saleformarket.ui.TPCM7ViewSaleForMarketParamPanel;
import eu.galnolix.pcraporty.pcm7.reports.summarydoc.ui.TPCM7ViewSummaryDoc;
import eu.galnolix.pcraporty.pcm7.reports.summarydoc.ui.TPCM7ViewSummaryDocParamPanel;
import eu.galnolix.pcraporty.pcm7.reports.zbzestsp.ui.TPCM7ViewZbZestSpLookup;
import eu.galnolix.pcraporty.pcm7.reports.zbzestsp.ui.TPCM7ViewZbZestSpPoz;
import eu.galnolix.pcraporty.pcm7.reports.zbzestsp.ui.TPCM7ViewZbZestSpPoz_MYSQL;
import eu.galnolix.pcraporty.reports.freesql.ui.TViewFreeSQL;
import eu.galnolix.pcraporty.reports.freesql.ui.TViewFreeSQLConfigLookup;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcraporty.reports.historiatow.ui.THistoriaTowaruParamPanel;
import eu.galnolix.pcraporty.reports.historiatow.ui.THistoriaTowaruViewer;
import eu.galnolix.pcraporty.reports.kontrakty.ui.TKontraktHzcParamPanel;
import eu.galnolix.pcraporty.reports.kontrakty.ui.TKontraktHzcViewer;
import eu.galnolix.pcraporty.reports.kontrakty.ui.TKontraktZakParamPanel;
import eu.galnolix.pcraporty.reports.kontrakty.ui.TKontraktZakViewer;
import eu.galnolix.pcraporty.reports.koszyki.ui.TKoszykiParamPanel;
import eu.galnolix.pcraporty.reports.koszyki.ui.TKoszykiViewer;
import eu.galnolix.pcraporty.reports.koszyki.ui.TKoszykiZbiorczoParamPanel;
import eu.galnolix.pcraporty.reports.koszyki.ui.TKoszykiZbiorczoViewer;
import eu.galnolix.pcraporty.reports.promocjesp.ui.TPromocjeSpParamPanel;
import eu.galnolix.pcraporty.reports.promocjesp.ui.TPromocjeSpViewer;
import eu.galnolix.pcraporty.reports.promocjezak.ui.TPromocjeZakParamPanel;
import eu.galnolix.pcraporty.reports.promocjezak.ui.TPromocjeZakViewer;
import eu.galnolix.pcraporty.reports.rom.ui.TRomViewer;
import eu.galnolix.pcraporty.reports.rom.ui.TViewMarginReportConfigLookup;
import eu.galnolix.pcraporty.reports.rom.ui.TViewMarginReportPlan;
import eu.galnolix.pcraporty.reports.sprzedwdasort.ui.TSprzedWgAsortParamPanel;
import eu.galnolix.pcraporty.reports.sprzedwdasort.ui.TSprzedWgAsortViewer;
import eu.galnolix.pcraporty.reports.sprzedwgsklep.ui.TSprzedWgSklepParamPanel;
import eu.galnolix.pcraporty.reports.sprzedwgsklep.ui.TSprzedWgSklepViewer;
import eu.galnolix.pcraporty.reports.sprzogmies.ui.TSprzedOgMiesParamPanel;
import eu.galnolix.pcraporty.reports.tiles.ui.TStanSklepowShortcutForm;
import eu.galnolix.pcraporty.reports.tiles.ui.TViewReportChartContainer;
import eu.galnolix.pcraporty.reports.tiles.ui.TViewReportTileContainer;
import eu.galnolix.pcraporty.reports.zakwgasort.ui.TZakupyWgAsortParamPanel;
import eu.galnolix.pcraporty.reports.zakwgasort.ui.TZakupyWgAsortViewer;
import eu.galnolix.pcraporty.reports.zbzestsp.ui.TZbZestSpParamPanel;
import eu.galnolix.pcraporty.reports.zbzestsp.ui.TZbZestSpViewer;
import eu.galnolix.pcraporty.reports.zbzestsp.ui.TZbZestSpViewer_MYSQL;
import eu.galnolix.pcraporty.reports.zestdok.ui.TZestDokParamPanel;
import eu.galnolix.pcraporty.reports.zestdok.ui.TZestDokViewer;
import eu.galnolix.pcraporty.ui.TUiView;

import java.io.Serializable;

public class TReportViewerFactory {

    /**
     * mode is passed unchanged to every form that takes arguments; the StanSklepow form takes
     * none, so db and mode are ignored there. Every constant of TTypRaportu has a case, so the
     * trailing null is reached only for a constant added later without one. A null typ throws
     * NullPointerException from the switch.
     */
    public static TShortcutForm<? extends Serializable> createShortcutForm(TJPADatabase db, TTypRaportu typ, TShortcutForm.ShortcutFormMode mode) {
        boolean centrala = db.isCentrala();
        switch (typ) {
            // Example: on a non-central database this yields TPCM7ViewZbZestSpLookup, a lookup
            // form instead of the central parameter panel.
            case ZbiorczeZestawienieSprzedazy:
                return centrala ? new TZbZestSpParamPanel(db, mode) : new TPCM7ViewZbZestSpLookup(db, mode);
            // The tile type and the chart type share one shortcut form; only their viewers differ.
            case StanSklepowKafelki:
                return new TStanSklepowShortcutForm();
            case StanSklepowWykres:
                return new TStanSklepowShortcutForm();
            case ZestawienieDokumentow:
                return centrala ? new TZestDokParamPanel(db, mode) : new TPCM7ViewSummaryDocParamPanel(db, mode);
            case ZakupyWgAsortymentow:
                // createReportViewer chooses this report's viewer with the same flag, so a
                // non-central database gets the PCM7 purchase panel here and the PCM7 purchase
                // viewer there.
                return centrala ? new TZakupyWgAsortParamPanel(db, mode) : new TPCM7ViewPurchaseMakroParamPanel(db, mode);
            case SprzedazWgSklepow:
                return new TSprzedWgSklepParamPanel(db, mode);
            case ZakupyPromocyjne:
                return centrala ? new TPromocjeZakParamPanel<>(db, mode) : new TPromocjeZakParamPanelPCM7(db, mode);
            case HistoriaTowaru:
                return centrala ? new THistoriaTowaruParamPanel(db, mode) : new TPCM7ViewArticleHistoryParamPanel(db, mode);
            case SprzedazWgAsortymentow:
                return centrala ? new TSprzedWgAsortParamPanel(db, mode) : new TPCM7ViewSaleForMarketParamPanel(db, mode);
            case SprzedazPromocyjna:
                return centrala ? new TPromocjeSpParamPanel(db, mode) : new TPromocjeSpParamPanelPCM7(db, mode);
            case Koszykowy:
                return centrala ? new TKoszykiParamPanel(db, mode) : new TPCM7ViewBasketReportParamPanel(db, mode);
            // KoszykowyPCM7 always gets the PCM7 panel, while Koszykowy switches on centrala.
            // TTypRaportu.isSchadualble offers these two on opposite kinds of database.
            case KoszykowyPCM7:
                return new TPCM7ViewBasketReportParamPanel(db, mode); 
            // From here to the end, every type except KoszykowyZbiorczy has a single
            // implementation whatever centrala is.
            case AnalizatorSprzedazyZakupu:
                return new THDSprzedZakConfigForm(db, mode);
            case AnalizatorStanow:
                return new THDStanyConfigForm(db, mode);
            // There is no centrala branch here. TTypRaportu.isAvailable reports this type as
            // available only on a central database.
            case RealizacjaMarzyObrotu:
                return new TViewMarginReportConfigLookup(db, mode);
            case KoszykowyZbiorczy:
                return centrala ? new TKoszykiZbiorczoParamPanel(db, mode) : new TPCM7KoszykiZbiorczoParamPanel(db, mode);
            case AnalizatorDwochOkresow:
                return new THDDwaOkresyConfigForm(db, mode);
            case KontraktHzc:
                return new TKontraktHzcParamPanel(db, mode);
            case KontraktZak:
                return new TKontraktZakParamPanel(db, mode);
            case DowolnySql:
                return new TViewFreeSQLConfigLookup(db, mode);
            case SprzedazOgolnaMies:
                return new TSprzedOgMiesParamPanel(db, mode);
        }
        return null;
    }

    /**
     * Both flags are read before the switch, though only the sales summary uses isMariaDb. The
     * tile, chart, plan and admin viewers are built without db. A view id without a case returns
     * null, and a null viewId throws NullPointerException from the switch.
     */
    public static IReportViewer createReportViewer(TJPADatabase db, TUiView viewId) {
        boolean centrala = db.isCentrala();
        boolean isMariaDb = db.isMariaDB();        
        switch (viewId) {
            case ZbiorczeZestawienieSprzedazy:
                // Two flags give four viewers. Example: centrala false and isMariaDb true selects
                // TPCM7ViewZbZestSpPoz_MYSQL, while centrala true and isMariaDb false selects
                // TZbZestSpViewer.
                return centrala ? (isMariaDb ? new TZbZestSpViewer_MYSQL(db) : new TZbZestSpViewer(db)) : 
                        (isMariaDb ? new TPCM7ViewZbZestSpPoz_MYSQL(db) : new TPCM7ViewZbZestSpPoz(db));
            case ZakupyWgAsortymentow:
                return centrala ? new TZakupyWgAsortViewer(db) : new TPCM7ViewPurchaseMakro(db);
            // The shortcut and menu entry points for free SQL open the same viewer. Only
            // DowolnySqlSkrot is carried by a report type (TTypRaportu.DowolnySql).
            case DowolnySqlSkrot:
                return new TViewFreeSQL(db);
            case DowolnySqlMenu:
                return new TViewFreeSQL(db);
            case RealizacjaMarzyObrotu:
                return new TRomViewer(db);
            case ZestawienieDokumentow:
                return centrala ? new TZestDokViewer(db) : new TPCM7ViewSummaryDoc(db);
            case StanSklepowKafelki:
                return new TViewReportTileContainer();
            case StanSklepowWykres:
                return new TViewReportChartContainer();
            case SprzedazWgSklepow:
                return new TSprzedWgSklepViewer(db);
            case ZakupyPromocyjne:
                return centrala ? new TPromocjeZakViewer(db) : new TPromocjeZakViewerPCM7(db);
            case HistoriaTowaru:
                return centrala ? new THistoriaTowaruViewer(db) : new TPCM7ViewArticleHistory(db);
            case SprzedazWgAsortymentow:
                return centrala ? new TSprzedWgAsortViewer(db) : new TPCM7ViewSaleForMarket(db);
            case SprzedazPromocyjna:
                return centrala ? new TPromocjeSpViewer(db) : new TPromocjeSpViewerPCM7(db);
            case RaportKoszykowy:
                return centrala ? new TKoszykiViewer(db) : new TPCM7ViewBasketReport(db);
            // Unlike RaportKoszykowy, this view never checks centrala, matching the PCM7-only
            // panel chosen for KoszykowyPCM7 in createShortcutForm.
            case RaportKoszykowyPCM7:
                return new TPCM7ViewBasketReport(db);
            case AnalizatorSprzedazyZakupu:
                return new THDSprzedZakupViewer(db);
            case AnalizatorStanow:
                return new THDStanyViewer(db);
            case AnalizatorDwochOkresow:
                return new THDDwaOkresyViewer(db);
            // No TTypRaportu constant carries this view or Administracja, so their viewers are
            // reached only when the view id is passed in directly.
            case PlanMarzyObrotu:
                return new TViewMarginReportPlan();
            case KontraktHzc:
                return new TKontraktHzcViewer(db);
            case KontraktZak:
                return new TKontraktZakViewer(db);
            case RaportKoszykowyZbiorczy:
                return centrala ? new TKoszykiZbiorczoViewer(db) : new TPCM7KoszykiZbiorczoViewer(db);
            // This reuses the class that createShortcutForm returns for SprzedazOgolnaMies, here
            // through its one-argument constructor, so one class serves as both the form and the
            // viewer of this report.
            case SprzedazOgMies:
                return new TSprzedOgMiesParamPanel(db);
            case Administracja:
                return new TAdminViewer();
        }
        return null;
    }
}
