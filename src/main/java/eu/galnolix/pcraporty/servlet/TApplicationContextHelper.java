/*
 * Loads a Spring XML context from the web application's WEB-INF folder when this class is first
 * used, and exposes two beans from it: a message source repointed at the messages files under
 * WEB-INF, and a JavaMail sender. Static initializers run in declaration order, so the context is
 * built before the two create methods read beans from it. The servlet context must already be
 * stored in TServletGlobals before anything touches this class, or initialization fails. Messages
 * use the browser's locale inside a Vaadin request and the JVM default locale otherwise. Property
 * files are read from the classpath through the same context.
 */
package eu.galnolix.pcraporty.servlet;

import com.vaadin.server.Page;
import com.vaadin.ui.UI;

import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.servlet.TServletGlobals;

import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.mail.javamail.JavaMailSenderImpl;

/**
 * Klasa ułatwiająca zarządzanie plikiem applicationContext.xml
 */
public class TApplicationContextHelper {
    private static final String SPRING_CONTEXT_PATH = "/WEB-INF/applicationContext.xml";
    private static final String APPLICATION_CONTEXT_BASE_PATH = TServletGlobals.getServletContext().getRealPath(SPRING_CONTEXT_PATH);
    /**
     * Example: a real path of /srv/app/WEB-INF/applicationContext.xml becomes
     * //srv/app/WEB-INF/applicationContext.xml on non-Windows systems, while a Windows path is
     * used unchanged.
     */
    private static final String APPLICATION_CONTEXT_PATH = TObjectUtil.isWindows() ? APPLICATION_CONTEXT_BASE_PATH : "/" + APPLICATION_CONTEXT_BASE_PATH;
    private static final String SPRING_BEAN_MAIL_SENDER = "mailSender";
    private static final String SPRING_BEAN_MESSAGE_SOURCE = "messageSource";

    /**
     * Must stay above messageSource and mailSender, because their initializers call getBean on
     * this context and would see null if it came later.
     */
    private static ApplicationContext applicationContext = new FileSystemXmlApplicationContext(APPLICATION_CONTEXT_PATH);
    private static ReloadableResourceBundleMessageSource messageSource = createMessageSource();
    private static JavaMailSenderImpl mailSender = createMailSender();

    public static String getMessage(String messageName, Object... args) {
        // No current UI, page or browser means the call is not tied to a Vaadin request, for
        // example a background job, so the JVM default locale is used.
        if (UI.getCurrent() == null || Page.getCurrent() == null || Page.getCurrent().getWebBrowser() == null) {
            return messageSource.getMessage(messageName, args, Locale.getDefault());
        } else {
            return messageSource.getMessage(messageName, args, Page.getCurrent().getWebBrowser().getLocale());
        }
    }

    public static String getMessage(String messageName) {
        // The null is passed as the whole args array, not as a single null argument.
        return getMessage(messageName, null);
    }    

    private static ReloadableResourceBundleMessageSource createMessageSource() {
        ReloadableResourceBundleMessageSource m = (ReloadableResourceBundleMessageSource) applicationContext.getBean(SPRING_BEAN_MESSAGE_SOURCE);
        // Replaces the basename from the XML with the file-system path of /WEB-INF/messages; the
        // context drops one leading slash, so a Unix path gets an extra one (as APPLICATION_CONTEXT_PATH).
        m.setBasename((TObjectUtil.isWindows() ? "" : "/") + TServletGlobals.getServletContext().getRealPath("/WEB-INF/messages"));
        return m;
    }

    private static JavaMailSenderImpl createMailSender() {
        return (JavaMailSenderImpl) applicationContext.getBean(SPRING_BEAN_MAIL_SENDER);
    }
    
    public static JavaMailSenderImpl getMailSender() {
        // The same instance, created once during class initialization, is returned on every call.
        return mailSender;
    }

    /**
     * Odczytaj wartosci parametrow z pliku
     */
    public static Properties readPropertiesFromFile(String fname) {
        Properties properties = new Properties();
        // The classpath: prefix makes the lookup independent of the file-system-based context, so
        // fname is resolved on the classpath.
        try (InputStream in = applicationContext.getResource("classpath:"+fname).getInputStream()) {
            properties.load(in);
        } catch (Exception e) {
            // brak pliku - zwracane sa puste wlasciwosci
        }
        return properties;
    }    
}
