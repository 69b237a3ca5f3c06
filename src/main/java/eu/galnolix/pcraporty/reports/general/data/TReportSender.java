/*
 * Sends report e-mails through a Spring JavaMailSenderImpl configured from mail parameters stored
 * in the database. initMailSender reads host, port, login and encrypted password through
 * TParamUtil, sets SMTP properties that depend on the port, and marks the sender configured. send
 * then builds a multipart MIME message from a SimpleMailMessage plus file attachments. A database
 * must be set and initMailSender run, as the db constructors do, before send or setFromForMessage
 * is used.
 */
package eu.galnolix.pcraporty.reports.general.data;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.TObjectUtil;

import java.io.File;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.springframework.core.io.FileSystemResource;
import org.springframework.mail.MailParseException;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;

public class TReportSender {

    protected TJPADatabase db;
    protected JavaMailSenderImpl mailSender;
    protected String url;
    protected volatile boolean success;
    protected volatile boolean isConfigured;
    protected SimpleMailMessage message;
    protected File fileToSend;
    private static final int SSL_PORT = 465;
    private static final int TSL_PORT = 587;
    private static final int PLAIN_PORT = 25;

    public TReportSender(TJPADatabase db) {
        this.db = db;
        initMailSender();
    }
    
    public TReportSender(TJPADatabase db, SimpleMailMessage message) {
        this(db);
        this.message = message;
    }
    
    /**
     * Leaves db and mailSender null. Call setDatabase and then initMailSender before using the
     * sender, otherwise send throws the not-configured exception.
     */
    public TReportSender() {
    }

    public TJPADatabase getDatabase() {
        return db;
    }

    public void setDatabase(TJPADatabase db) {
        this.db = db;
    }

    public void initMailSender() {
        mailSender = TApplicationContextHelper.getMailSender();
        // Reset first, so a rerun with missing or blank settings leaves the sender unconfigured.
        // All four parameters must exist, and host, port and login must be non-empty, while the
        // password may be empty. A non-numeric port makes parseInt throw out of this method with
        // the flag still false.
        isConfigured = false;
        if (TParamUtil.paramsExists(db, new TParamUtil.TParamEnum[]{
            TParamUtil.TParamEnum.pocztaHaslo, TParamUtil.TParamEnum.pocztaLogin,
            TParamUtil.TParamEnum.pocztaHost, TParamUtil.TParamEnum.pocztaPort})) {
            String srv = TParamUtil.readValue(db, TParamUtil.TParamEnum.pocztaHost);
            String p = TParamUtil.readValue(db, TParamUtil.TParamEnum.pocztaPort);
            String usr = TParamUtil.readValue(db, TParamUtil.TParamEnum.pocztaLogin);
            if (!srv.isEmpty() && !p.isEmpty() && !usr.isEmpty()) {
                mailSender.setUsername(usr);
                mailSender.setPassword(TObjectUtil.decryptValue(TParamUtil.readValue(db,
                        TParamUtil.TParamEnum.pocztaHaslo)));
                mailSender.setHost(srv);
                Integer port = Integer.parseInt(p);
                mailSender.setPort(port);
                url = TParamUtil.readValue(db, TParamUtil.TParamEnum.romBazowyUrlPCRaportow);
                Properties properties = mailSender.getJavaMailProperties();
                // Port 25 uses plain SMTP, 465 uses SSL from connect, and 587 uses STARTTLS. Any
                // other port, such as 2525, leaves the properties already held by mailSender
                // unchanged.
                switch (port) {
                    case PLAIN_PORT:
                        properties.put("mail.transport.protocol", "smtp");
                        properties.put("mail.smtp.auth", "true");
                        properties.put("mail.smtp.ssl.enable", "false");
                        properties.put("mail.smtp.starttls.enable", "false");
                        break;
                    case SSL_PORT:
                        properties.put("mail.transport.protocol", "smtp");
                        properties.put("mail.smtp.auth", "true");
                        properties.put("mail.smtp.ssl.enable", "true");
                        properties.put("mail.smtp.starttls.enable", "false");
                        break;
                    case TSL_PORT:
                        properties.put("mail.transport.protocol", "smtp");
                        properties.put("mail.smtp.auth", "true");
                        properties.put("mail.smtp.ssl.enable", "false");
                        properties.put("mail.smtp.starttls.enable", "true");
                        break;
                }
                mailSender.setJavaMailProperties(properties);
                isConfigured = true;
            }
        }

    }

    public boolean isConfigured() {
        return isConfigured;
    }

    /**
     * Throws when not configured. Null or empty attachment paths are skipped, and a failing
     * attachment is rethrown as MailParseException. The message is sent only after every
     * attachment has been added. The sender address is taken from message, so setFromForMessage
     * can fill it beforehand.
     */
    public void send(SimpleMailMessage message, String... attachmentPaths) {
        if (!isConfigured()) {
            throw new RuntimeException(TApplicationContextHelper.getMessage("email.server.not.defined"));
        }

        final MimeMessage realMessage = mailSender.createMimeMessage();
        try {
            // true makes the message multipart, which addAttachment requires.
            MimeMessageHelper helper = new MimeMessageHelper(realMessage, true);
            helper.setFrom(message.getFrom());
            helper.setTo(message.getTo());
            helper.setSubject(message.getSubject());
            helper.setText(message.getText());
            for (String attachmentPath : attachmentPaths) {
                FileSystemResource file = null;
                if (!TObjectUtil.nullOrEmpty(attachmentPath)) {
                    try {
                        file = new FileSystemResource(attachmentPath);
                        helper.addAttachment(file.getFilename(), file);
                    } catch (Exception ex) {
                        throw new MailParseException(ex);
                    }
                }
            }

        } catch (MessagingException e) {
            throw new MailParseException(e);
        }
        mailSender.send(realMessage);
    }

    /**
     * Does nothing when no login is set. A login containing @ is used as the sender address as it
     * is. Otherwise the address is the login, @, and the host with every occurrence of smtp.,
     * poczta. and imap. removed, so host smtp.x.y yields x.y after the @.
     */
    public void setFromForMessage(SimpleMailMessage message) {
        if (TObjectUtil.nullOrEmpty(mailSender.getUsername())) {
            return;
        }
        if (mailSender.getUsername().contains("@")) {
            message.setFrom(mailSender.getUsername());
        } else {
            message.setFrom(
                    mailSender.getUsername() + "@" + mailSender.getHost()
                    .replace("smtp.", "")
                    .replace("poczta.", "")
                    .replace("imap.", ""));
        }
    }

    public boolean isSuccess() {
        return success;
    }
}
