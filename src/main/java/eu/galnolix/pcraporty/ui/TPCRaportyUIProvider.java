/*
 * Routes Vaadin requests by path info to one of the two UI types: /raport and /administracja get
 * TPCRaportyWindowUI, / gets TPCRaportyMainUI, and any other path yields null. getUIClass and
 * createInstance apply the same mapping, so they must be changed together. Instances come from the
 * Spring web context by bean name, and because both beans are prototypes each call gives a new UI.
 * The static helpers build the URLs that lead back to these paths.
 */
package eu.galnolix.pcraporty.ui;

import com.vaadin.server.UIClassSelectionEvent;
import com.vaadin.server.UICreateEvent;
import com.vaadin.server.VaadinServlet;
import com.vaadin.ui.UI;

import eu.galnolix.servlet.TServletGlobals;
import eu.galnolix.ui.TApplication;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

import ru.xpoft.vaadin.SpringUIProvider;

@Component
@Scope ( "singleton" )
public class TPCRaportyUIProvider extends SpringUIProvider {
  @SuppressWarnings ( "javadoc" )
  private static final long serialVersionUID = 1L;
  private static final String PATH_PULPIT = "/";
  private static final String PATH_REPORT = "/raport";
  private static final String PATH_ADMIN = "/administracja";

  @SuppressWarnings ( "unchecked" )
  @Override
  public Class<? extends UI> getUIClass( UIClassSelectionEvent event ) {
    String path = event.getRequest().getPathInfo();
    if (path.equals( PATH_REPORT ) || path.equals( PATH_ADMIN ))
return (Class<? extends UI>) TPCRaportyWindowUI.class;
    if (path.equals( PATH_PULPIT ))
return (Class<? extends UI>) TPCRaportyMainUI.class;
    return null;
  }

  @Override
  public UI createInstance( UICreateEvent event ) {

    WebApplicationContext webApplicationContext =
        WebApplicationContextUtils.getWebApplicationContext( VaadinServlet.getCurrent()
            .getServletContext() );
    String path = event.getRequest().getPathInfo();
    if (path.equals( PATH_REPORT ) || path.equals( PATH_ADMIN ))
return (UI) webApplicationContext.getBean( TPCRaportyWindowUI.BEAN_NAME );
    if (path.equals( PATH_PULPIT ))
return (UI) webApplicationContext.getBean( TPCRaportyMainUI.BEAN_NAME );
    return null;
  }

  // Uses the current application's base URL when there is one and the servlet-wide base otherwise,
  // then appends the parameters as a query string, so base B yields B/administracja?<params>.
  public static String getAdministracjaUrl( TUriParams params ) {
    if (null != TApplication.getApp())
return TApplication.getApp().getBaseURL() + PATH_ADMIN + "?" + params.getAsUrlParams();
    return TServletGlobals.getBaseURL() + PATH_ADMIN + "?" + params.getAsUrlParams();
  }

  // Works like getAdministracjaUrl but builds the report path, which getUIClass routes to
  // TPCRaportyWindowUI.
  public static String getRaportViewerUrl( TUriParams params ) {
    if (null != TApplication.getApp())
return TApplication.getApp().getBaseURL() + PATH_REPORT + "?" + params.getAsUrlParams();
    return TServletGlobals.getBaseURL() + PATH_REPORT + "?" + params.getAsUrlParams();
  }

}
