/*
 * Sends the margin report notifications by e-mail. For each TRapPowiadomienie loaded from the
 * database, it builds a plain mail message whose subject carries the report period, with the body
 * and attachments supplied by a subclass. The report result must be set, through the constructor
 * or setReportResult, before send runs, because the subject reads its header and failures are
 * recorded on it. Mail delivery and the success flag come from TReportSender.
 */
package eu.galnolix.pcraporty.reports.rom.data;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pcraporty.reports.general.data.TRapPowiadomienie;
import eu.galnolix.pcraporty.reports.general.data.TReportSender;
import eu.galnolix.pcutils.TObjectUtil;

import java.text.SimpleDateFormat;
import java.util.List;

import org.springframework.mail.SimpleMailMessage;

public abstract class TAbstractMarginReportNotificationSender extends TReportSender {
    protected TRapMarObrEngine.TRomEngineResult reportResult;

    public TAbstractMarginReportNotificationSender(TJPADatabase db, TRapMarObrEngine.TRomEngineResult reportResult) {
        this(db);
        this.reportResult = reportResult;
    }

    /**
     * Stores the database and prepares the inherited mail sender; the other constructor chains
     * here before setting the result.
     */
    public TAbstractMarginReportNotificationSender(TJPADatabase db) {
        this.db = db;
        initMailSender();
    }


    public TRapMarObrEngine.TRomEngineResult getReportResult() {
        return reportResult;
    }

    public void setReportResult(TRapMarObrEngine.TRomEngineResult reportResult) {
        this.reportResult = reportResult;
    }

    public void send() {

        //Jeśli nie ma to po prostu przeskakuje dalej
        List<TRapPowiadomienie> notifications = db.getEntityList(TRapPowiadomienie.class, null, null);
        // success starts as true, so an empty notification list counts as a successful run.
        success = true;
        if (!TObjectUtil.nullOrEmpty(notifications)) {
            // One try covers the whole loop, so the first failing message stops the remaining
            // recipients. The error text is then stored on the report result as a failed
            // transaction info, success is cleared, and the exception is rethrown to the caller.
            try {
                for (TRapPowiadomienie notification : notifications) {
                    send(prepareMessageFor(notification), getAttachmentsPaths(notification));
                }
            } catch (Exception e) {
                getReportResult().setInfo(new TJPASession.TTransactionInfo(e.getMessage(), false));
                success = false;
                e.printStackTrace();
                throw e;
            }
        }


    }

    private SimpleMailMessage prepareMessageFor(TRapPowiadomienie notification) {
        // A new formatter is made for each message, because SimpleDateFormat keeps mutable state
        // and is not shared here.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleMailMessage message = new SimpleMailMessage();
        final TRapMarObrNaglowek header = reportResult.getHeader();
        message.setTo(notification.getEmail());
        setFromForMessage(message);
        final String subject = TParamUtil.readValue(db, TParamUtil.TParamEnum.romPowTemat);
        // With the subject parameter set to X, the subject reads X od yyyy-MM-dd do yyyy-MM-dd,
        // filled with the header's start and end dates. A null parameter leaves the subject
        // starting with the space before od.
        message.setSubject((subject != null ? subject : "") + " od " + dateFormat.format(header.getDataPocz()) + " do " + dateFormat.format(header.getDataKonc()));
        message.setText(createContent(notification));
        return message;
    }

    /**
     * Subclasses supply the file paths to attach for the given notification, and the mail text for
     * it.
     */
    protected abstract String[] getAttachmentsPaths(final TRapPowiadomienie notification);

    protected abstract String createContent(TRapPowiadomienie notification);

}
