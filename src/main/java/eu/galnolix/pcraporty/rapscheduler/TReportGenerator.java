/*
 * Runs one scheduled report job and e-mails the result. run() can do two things, each switched on
 * by its own flag. The first exports and sends one full report to the schedule's recipients. The
 * second asks the subclass for the selected store ids and sends each store that has an e-mail
 * address its own filtered report. Every exported file is deleted after sending, whether or not
 * sending succeeded. At the end, the run time and a status text are written to the schedule and
 * saved. Subclasses supply the full report, the per-store report and the store list.
 * generateReport builds a viewer for the schedule's report type.
 */
package eu.galnolix.pcraporty.rapscheduler;

import eu.galnolix.export.IExportableView;
import eu.galnolix.export.TAbstractExport;
import eu.galnolix.export.TExcelExporter;
import eu.galnolix.export.TPDFExporter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcraporty.reports.general.data.TReportSender;
import eu.galnolix.pcraporty.reports.general.ui.IReportViewer;
import eu.galnolix.pcraporty.reports.general.ui.TReportViewerFactory;
import eu.galnolix.pcraporty.ui.TUiView;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;

import java.util.Collection;
import java.util.Date;

import org.springframework.mail.SimpleMailMessage;

public abstract class TReportGenerator {

    protected TJPADatabase db;
    protected TRapSchedule schedule;
    protected TReportSender sender;
    /**
     * Any run of characters other than ASCII letters, digits, dot or underscore becomes a single
     * "_". For example, "Raport dzienny / Sklep" becomes "Raport_dzienny_Sklep"; Polish letters
     * are replaced too.
     */
    private static final String FILPATH_INVALID_CHARS = "[^a-zA-Z0-9\\._]+";
    private static final String FILPATH_DEFAULT_CHAR = "_";

    public TReportGenerator(TJPADatabase db, TRapSchedule schedule)
    {
        this.db = db;
        this.schedule = schedule;
        sender = new TReportSender(db);
    }

    protected TAbstractExport createExporter(IExportableView exportableView)
    {
        // Only PDF and XLS map to an exporter; any other format yields null.
        switch (schedule.getFormatAsEnum())
        {
            case PDF:
                return new TPDFExporter(exportableView);
            case XLS:
                return new TExcelExporter(exportableView);
        }
        return null;
    }

    protected void clearAfterSendingReport(String filePath)
    {
        TObjectUtil.removeFileIfPossible(filePath);
    }

    public void run()
    {
        // Becomes true once either branch finishes; otherwise the status says that no sending
        // option was set.
        boolean sent = false;
        try
        {
            if (schedule.getTotalAsBoolean())
            {
                IExportableView rapView = generateFullReport();
                TAbstractExport exporter = createExporter(rapView);
                // The name must be set before exportToFile, which writes the file under it.
                exporter.setCustomFileName(buildFullReportFileName());
                exporter.exportToFile();

                SimpleMailMessage message = new SimpleMailMessage();
                message.setTo(schedule.getRecipientsAsArray());
                message.setSubject(schedule.getSubject());
                message.setText(""); // TODO: co tutaj tak wlasciwie wpisac?
                sender.setFromForMessage(message);

                String filePath = exporter.getPathToExportedFile();
                try
                {
                    sender.send(message, filePath);
                }
                finally
                {
                    // Runs whether or not send returns normally, so the exported file is removed.
                    clearAfterSendingReport(filePath);
                }

                // Reached only if both export and send returned without an exception.
                sent = true; // w polu lastRunStatus wpisalem prosty komunikat ze wszystko sie udalo, ale tak naprawde nie sprawdzamy tego czy sie uda. Jesli wystapi jakis blad to mamy Exception i wpisujemy go do tego pola
            }
            if (schedule.getSplitAsBoolean())
            {
                //  pobieramy liste sklepow wybranych w parametrach raportu.
                Collection<Object> sklepIdList = getSelectedSklepIds();
                // mielimy kazdy sklep. mamy id, sklep.skrot, sklep.email
                for (Object sklepId : sklepIdList)
                {
                    // Each id is loaded as a TSklep for its e-mail address and short name.
                    TSklep sklep = (TSklep) db.getEntity(TSklep.class, sklepId);
                    // Stores without an e-mail address are skipped: no report is built for them.
                    if (!TObjectUtil.nullOrEmpty(sklep.getEmail()))
                    {
                        // generujemy dokument z wlaczeniem filtru:
                        IExportableView rapView = generatePartialReport(sklepId);
                        // eksportujemy dokument
                        TAbstractExport exporter = createExporter(rapView);
                        // The store's short name goes into the file name, so files produced in the
                        // same minute do not collide.
                        exporter.setCustomFileName(buildPartialReportFileName(sklep));
                        exporter.exportToFile();
                        // wysylamy pocztą
                        String filePath = exporter.getPathToExportedFile();
                        SimpleMailMessage message = new SimpleMailMessage();
                        message.setTo(sklep.getEmail());
                        // The store's short name is added to the subject, e.g. "Sprzedaz - SK1".
                        message.setSubject(schedule.getSubject() + " - " + sklep.getSkrot());
                        message.setText(""); // TODO: i tutaj tez co? 
                        sender.setFromForMessage(message);
                        try
                        {
                            sender.send(message, filePath);
                        }
                        finally
                        {
                            // kasujemy plik po wysyce
                            clearAfterSendingReport(filePath);
                        }
                    }
                }
                // Set even when the list was empty or no store had an e-mail address.
                sent = true;
            }
            if (sent)
            {
                schedule.setLastRunDate(db.getServerTime());
                schedule.setLastRunStatus("Ok");
            }
            else
            {
                schedule.setLastRunDate(db.getServerTime());
                schedule.setLastRunStatus("Brak opcji wysyłania raportu");
            }
            db.updateEntity(schedule);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            schedule.setLastRunDate(db.getServerTime());
            schedule.setLastRunStatus("Błąd: " + e.getMessage());
            db.updateEntity(schedule);
        }
    }

    protected String buildFullReportFileName()
    {
        // The timestamp suffix has minute resolution, yyyyMMddHHmm.
        return schedule.getRapKonfig().getOpis().replaceAll(FILPATH_INVALID_CHARS, FILPATH_DEFAULT_CHAR)
                + "_"
                + DateUtil.dateInFormat(new Date(), "yyyyMMddHHmm"); // sufix pozwala na unikalnosc nazwy pliku
    }

    protected String buildPartialReportFileName(TSklep sklep)
    {
        return schedule.getRapKonfig().getOpis().replaceAll(FILPATH_INVALID_CHARS, FILPATH_DEFAULT_CHAR)
                + "_"
                + sklep.getSkrot().replaceAll(FILPATH_INVALID_CHARS, FILPATH_DEFAULT_CHAR)
                + "_"
                + DateUtil.dateInFormat(new Date(), "yyyyMMddHHmm"); // sufix pozwala na unikalnosc nazwy pliku
    }

    protected IExportableView generateReport() throws Exception
    {
        // The viewer class follows from the report type's UI view; the viewer then takes its
        // parameters from the schedule.
        TUiView vid = schedule.getRapKonfig().getTypRaportuAsEnum().getUiView();
        IReportViewer viewer = TReportViewerFactory.createReportViewer(db, vid);
        viewer.runReportFromScheduler(schedule);
        return viewer;
    }

    protected abstract IExportableView generateFullReport() throws Exception;

    protected abstract IExportableView generatePartialReport(Object sklepId) throws Exception;

    protected abstract Collection<Object> getSelectedSklepIds();

}
