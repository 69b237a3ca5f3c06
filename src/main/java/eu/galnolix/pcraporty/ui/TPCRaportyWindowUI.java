/*
 * UI for a single report window, opened at /raport or /administracja. At init it reads the view
 * and the other parameters from the request URL. After any login path (password, token, or
 * resuming a session) it shows the report viewer that the factory picks for that view and launches
 * it with the same parameters. The page title then becomes the report's title.
 */
package eu.galnolix.pcraporty.ui;

import com.vaadin.server.Page;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinSession;
import com.vaadin.ui.UI;

import eu.galnolix.authentication.IParametersCheck;
import eu.galnolix.authentication.TUserInfo;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.desktop.TDesktop;
import eu.galnolix.pcraporty.desktop.TPCM7Desktop;
import eu.galnolix.pcraporty.reports.general.ui.IReportViewer;
import eu.galnolix.pcraporty.reports.general.ui.TReportViewerFactory;
import eu.galnolix.servlet.TServletGlobals;
import eu.galnolix.ui.IItemModule;
import eu.galnolix.ui.INavigatorModule;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TApplication;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component ( TPCRaportyWindowUI.BEAN_NAME )
@Scope ( "prototype" )
public class TPCRaportyWindowUI extends TPCRaportyUI {
  @SuppressWarnings ( "javadoc" )
  private static final long serialVersionUID = 9070812697842117469L;
  public static final String BEAN_NAME = "windowUI";
  // Filled once in init and read by showUIContent.
  private TUriParams uriParams;

  @Override protected void init( VaadinRequest request ) {
    uriParams = new TUriParams();
    VaadinSession session = VaadinSession.getCurrent();
    // Request parameters are read while the session lock is held; the unlock sits in finally so an
    // exception in setFromRequest cannot leave the session locked.
    session.lock();
    try {
      uriParams.setFromRequest( request );
    } finally {
      session.unlock();
    }
    // Runs after uriParams is set, so the parameters are ready if super.init reaches any of the
    // overrides below that call showUIContent.
    super.init( request );
  }

  @Override public void login( String userName, String password, String connectionName ) throws Exception {
    super.login( userName, password, connectionName );
    showUIContent();
  }

  @Override public void loginWithToken( String connectionName, String urlUserId, String urlDate ) throws Exception {
    super.loginWithToken( connectionName, urlUserId, urlDate );
    showUIContent();
  }

  // Instead of restoring a module, this reloads privileges for the logged-in user and shows the
  // report named in the URL.
  @Override protected void processShowLastVisibleModule( TUserInfo authUserInfo,
                                                         VaadinSession vaadinSession,
                                                         VaadinRequest request ) throws Exception {
    this.userPrivileges = readPrivileges( getUserInfo().getUserId() );
    showUIContent();
  }

  protected void showUIContent() {
    // The viewer must be a Vaadin Component for the cast. It is placed in the UI before launch
    // receives the URL parameters, and its title is read after launch.
    IReportViewer viewer = TReportViewerFactory.createReportViewer( getDb(), uriParams.getUiView() );
    setContent( (com.vaadin.ui.Component) viewer );
    viewer.launch( uriParams );
    Page.getCurrent().setTitle(viewer.getReportTitle());
  }

  @Override
  public INavigatorModule createMainPage(){
    return isCentrala() ? new TDesktop() : new TPCM7Desktop();
  }

  public IParametersCheck createParamCheck() {
    return TServletGlobals.getValidator();
  }

  @Override public IItemModule createItemForEntity( Class<? extends TEntity> eType, Object id ) {
    return TApplication.getApp().createItemForEntity( eType, id );
  }

  @Override public IViewModule createViewForEntity( Class<? extends TEntity> eType ) {
    return TApplication.getApp().createViewForEntity( eType );
  }
  
  @Override public Class<? extends UI> getWindowType() {
    // Returns the runtime class, so a subclass reports itself.
    return this.getClass();
  }
  
  // Builds URL parameters that hold only the view and opens the report path in a new tab, where
  // the provider creates a fresh window UI.
  public static void showInNewBrowserWindow( TUiView v ) {
    TUriParams p = new TUriParams();
    p.setUiView( v );
    Page.getCurrent().open( TPCRaportyUIProvider.getRaportViewerUrl( p ), "_blank" );
  }
}
