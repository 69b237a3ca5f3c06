// Stand-in for the xpoft Spring integration's SpringUIProvider: a UIProvider whose UI instances are
// Spring beans, looked up by bean name (the bean defined for the chosen UI class) in the web
// application context.
package ru.xpoft.vaadin;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

import com.vaadin.server.UICreateEvent;
import com.vaadin.server.UIProvider;
import com.vaadin.server.VaadinServlet;
import com.vaadin.ui.UI;

public abstract class SpringUIProvider extends UIProvider {

    private static final long serialVersionUID = 1L;

    @Override
    public UI createInstance(UICreateEvent event) {
        WebApplicationContext context = WebApplicationContextUtils.getRequiredWebApplicationContext(VaadinServlet.getCurrent().getServletContext());
        String[] beanNames = context.getBeanNamesForType(event.getUIClass());
        return (UI) context.getBean(beanNames[0]);
    }
}
