/*
 * Spring-backed Vaadin servlet that reads the session timeout from the pcminst parameter
 * sessionTimeout, defaulting to 7200 seconds, and applies it in two places: the system messages
 * returned for every request and the inactivity limit of each new HTTP session. After the base
 * initialization it installs the message provider and registers itself for session start and end
 * events.
 */
package eu.galnolix.pcraporty.servlet;

import com.vaadin.server.ServiceException;
import com.vaadin.server.SessionDestroyEvent;
import com.vaadin.server.SessionDestroyListener;
import com.vaadin.server.SessionInitEvent;
import com.vaadin.server.SessionInitListener;
import com.vaadin.server.SystemMessages;
import com.vaadin.server.SystemMessagesInfo;
import com.vaadin.server.SystemMessagesProvider;

import eu.galnolix.servlet.TServletGlobals;
import eu.galnolix.ui.modules.TSystemMessages;

import javax.servlet.ServletException;

import ru.xpoft.vaadin.SpringVaadinServlet;

/**
 * Glowny serwlet do uruchamiania aplikacji PCRaporty.
 */
public class TPCRaportyServlet extends SpringVaadinServlet implements SessionInitListener, SessionDestroyListener {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Seconds, as setMaxInactiveInterval expects; 7200 is two hours.
	 */
	int sessionTimeout = 7200;

    @Override
    protected void servletInitialized() throws ServletException {
        super.servletInitialized();
        try{
        	String st = TServletGlobals.getPcminstParamValue("sessionTimeout");
        	// A missing or non-numeric value throws and is swallowed, leaving 7200; a value of
        	// 3600 gives one hour.
        	sessionTimeout = Integer.parseInt(st);
        }catch(Exception e) {
        	// brak lub bledna wartosc parametru - zostaje wartosc domyslna
        }
        
		TSystemMessages messages = new TSystemMessages();
        messages.setSessionTimeout(sessionTimeout);
		getService().setSystemMessagesProvider(new SystemMessagesProvider() {
		    private static final long serialVersionUID = 1L;
		    @Override
		    public SystemMessages getSystemMessages(SystemMessagesInfo systemMessagesInfo) {
		        // Every request gets this one instance, whatever its locale.
		        return messages;
		    }
		});        
		getService().addSessionInitListener(this);
		getService().addSessionDestroyListener(this);
	}

	@Override
	public void sessionDestroy(SessionDestroyEvent rte) {		
	}

    @Override
	public void sessionInit(SessionInitEvent event) throws ServiceException {
        // Set per session at creation, using the value resolved in servletInitialized.
        event.getRequest().getWrappedSession().setMaxInactiveInterval(sessionTimeout);
	}
    
}
