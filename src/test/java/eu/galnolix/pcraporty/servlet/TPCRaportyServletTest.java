package eu.galnolix.pcraporty.servlet;

import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;

import com.vaadin.server.VaadinService;

import eu.galnolix.pcraporty.TestUi;

import java.util.Locale;

import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Test;

/** The servlet gives each new session the pcminst timeout (default 7200 s) and tells it in the expiry notice. */
public class TPCRaportyServletTest {

    @After
    public void tearDown() {
        TestUi.done();
    }

    @Test
    public void newSessionGetsTheTimeoutAndTheExpiryNoticeTellsIt() throws Exception {
        HttpSession session = TestUi.newHttpSession();
        TestUi.open(session, "/");
        verify(session).setMaxInactiveInterval(7200);
        String expired = VaadinService.getCurrent().getSystemMessages(new Locale("pl"), null).getSessionExpiredMessage();
        assertTrue(expired, expired.contains("120 min"));
    }
}
