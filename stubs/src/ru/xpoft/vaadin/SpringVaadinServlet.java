// Stand-in for the xpoft Spring integration's SpringVaadinServlet: a VaadinServlet that takes the
// UIProvider bean named by the init-param "beanName" from the Spring web application context and
// adds it to every new session.
package ru.xpoft.vaadin;

import javax.servlet.ServletException;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

import com.vaadin.server.ServiceException;
import com.vaadin.server.SessionInitEvent;
import com.vaadin.server.SessionInitListener;
import com.vaadin.server.UIProvider;
import com.vaadin.server.VaadinServlet;

public class SpringVaadinServlet extends VaadinServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void servletInitialized() throws ServletException {
        super.servletInitialized();
        WebApplicationContext context = WebApplicationContextUtils.getRequiredWebApplicationContext(getServletContext());
        final UIProvider uiProvider = context.getBean(getServletConfig().getInitParameter("beanName"), UIProvider.class);
        getService().addSessionInitListener(new SessionInitListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void sessionInit(SessionInitEvent event) throws ServiceException {
                event.getSession().addUIProvider(uiProvider);
            }
        });
    }
}
