/*
 * Common base for both report UIs, holding shared style names, image paths and session keys, plus
 * the checks and login steps both use. On init it sets the page title, runs the inherited start-up
 * and registers a detach listener that lets closeable content free its resources. Subclasses
 * decide what is shown: createMainPage feeds processShowLastVisibleModule here, and getWindowType
 * names the UI class for extra windows. Static helpers probe the database for the price list
 * module, and privilege checks read per-user rows keyed by the logged-in user's id.
 */
package eu.galnolix.pcraporty.ui;

import com.vaadin.server.ClientConnector;
import com.vaadin.server.Page;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinSession;
import com.vaadin.ui.Component;
import com.vaadin.ui.UI;

import eu.galnolix.authentication.TUserInfo;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TKonfig;
import eu.galnolix.pcmdb.model.TStruktura;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.pcraporty.admin.data.TRapInneUpr;
import eu.galnolix.pcraporty.admin.data.TRapInneUprPK;
import eu.galnolix.pcraporty.admin.ui.TViewPCRaportyPUConfig;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IItemModule;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.TViewPUConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public abstract class TPCRaportyUI extends TApplication {
  @SuppressWarnings ( "javadoc" )
  private static final long serialVersionUID = 1L;
  public static final String CSS_SUMMARY = "pcm-summary";
  public static final String CSS_SUMMARY_ODD = "pcm-summary-odd";
  public static final String CSS_DW_ROW = "pcm-dw-row";
  public static final String CSS_ROW_WITH_HAND = "pcm-cell-with-hand";
  public static final String CSS_MENU_ITEM_LINK = "pcm-menu-item-link";
  public static final String CSS_MAIN_MENU_ITEM_LINK = "pcm-main-menu-item-link";
  public static final String CSS_MARGIN_REPORT_PANEL = "pcm-margin-report-panel";
  public static final String CSS_MARGIN_REPORT_SALE_BAR = "pcm-margin-report-sale-margin-bar";
  public static final String CSS_MARGIN_REPORT_CUSTOMER_NUMBER_BAR =
      "pcm-margin-report-customer-number-bar";
  public static final String CSS_MARGIN_REPORT_GROUP_SALE_QUANTITY =
      "pcm-margin-report-group-sale-quantity";
  public static final String CSS_MARGIN_REPORT_GROUP_SALE_VALUE =
      "pcm-margin-report-group-sale-value";
  public static final String CSS_MARGIN_REPORT_REAL_VALUES_GRID =
      "pcm-margin-report-real-values-grid";
  public static final String CSS_PANEL_ICON_STYLE = "pcm-panel-icon";
  public static final String CSS_RAPICON_BTN = "pcm-rapicon-btn";
  public static final String CSS_RAPICON_CHECKBOX = "pcm-rapicon-checkbox";
  public static final String CSS_RAPICON_LABEL = "pcm-rapicon-label";
  public static final String CSS_RAPICON_IMAGE = "pcm-rapicon-image";
  public static final String CSS_DRILL_DOWN_INFO_LABEL = "pcm-drill-down-info";
  public static final String CSS_DRILL_DOWN_TABLE = "dw-drill-down";
  public static final String CSS_DW_CONTROL_COMPONENT = "pcm-dw-control-component";
  public static final String CSS_DW_CONTROL_PANEL = "pcm-dw-control-panel";
  public static final String CSS_BUTTON_DW_DOWN = "pcm-dw-button-down";
  public static final String CSS_BUTTON_DW_UP = "pcm-dw-button-up";
  public static final String IMG_REPORT_CONFIG = "img/repConfig.png";
  public static final String IMG_KPIREPORT = "img/kpireport.png";
  public static final String IMG_KPIREPORT48 = "img/kpireports48.png";
  public static final String IMG_KPIREPORT48_USER = "img/kpireports48_user.png";
  public static final String IMG_DWREPORT = "img/dwreport.png";
  public static final String IMG_DWREPORT48 = "img/dwreport48.png";
  public static final String IMG_DWREPORT48_USER = "img/dwreport48_user.png";
  public static final String IMG_STDREPORT = "img/stdreport.png";
  public static final String IMG_STDREPORT48 = "img/stdreport48.png";
  public static final String IMG_STDREPORT48_USER = "img/stdreport48_user.png";
  public static final String IMG_ROMREPORT = "img/romreport.png";
  public static final String IMG_ROMREPORT48 = "img/romreport48.png";
  public static final String IMG_ROMREPORT48_USER = "img/romreport48_user.png";
  public static final String IMG_CALENDAR = "img/kalendarz.png";
  public static final String IMG_DATABASE = "img/databases.png";
  public static final String IMG_TYPDOK = "img/typydok.png";
  public static final String IMG_DWREPORT_CLOSE = "img/dwreport_close.png";
  public static final String IMG_STDREPORT_CLOSE = "img/stdreport_close.png";
  public static final String IMG_ROMREPORT_CLOSE = "img/romreport_close.png";
  public static final String IMG_PLAN_ROM_COPY = "img/planrom_copy.png";
  public static final String IMG_PLAN_ROM_NEW = "img/planrom_new.png";
  public static final String IMG_ZEGAR = "img/zegar.png";
  public static final String IMG_ZEGAR_ERR = "img/zegar_err.png";
  public static final String IMG_DW_UP_BUTTON = "img/up.png";
  public static final String IMG_DW_DOWN_BUTTON = "img/down.png";
  public static final String IMG_PROMOCJA_WYCOFANY = "img/cennik-czasowy16-wycofany.png";
  public static final String IMG_PROMOCJA_AKTYWNY = "img/cennik-czasowy16-aktywny.png";
  public static final String IMG_PROMOCJA_ZATWIERDZONY = "img/cennik-czasowy16-zatwierdzony.png";
  public static final String IMG_PROMOCJA_ROBOCZY = "img/cennik-czasowy16-roboczy.png";
  /**
   * Keys for attributes stored in the VaadinSession; SESSION_VAR_HOME_PAGE is read back by
   * getRealHomePage.
   */
  public static final String SESSION_VAR_HOME_PAGE = "homePage";
  public static final String SESSION_VAR_DESKTOP = "desktop";
  public static final String SESSION_VAR_CHANGE_IMMEDIATELLY = "changeImmediately";
  public static final String SESSION_VAR_RESIZE_MAIN_LISTENER = "resizeMainListener";
  public static final String SESSION_VAR_RESIZE_LISTENER = "resizeListener";
  public static final String SESSION_VAR_REFRESHER = "refresher";
  public static final String SESSION_VAR_TILE_TO_SHOW = "tileToShow";
  public static final String SESSION_VAR_TOW_DETAILS_PRIMARY_FILTER = "towarDetailsPrimaryFilter";
  public static final String SESSION_VAR_MAX_UTARG = "maxUtarg";
  /**
   * Filled by checkPrivileges and stays null until that runs.
   */
  protected List<Short> userPrivileges = null;
  /**
   * getJarsWithEntitiesPath returns this same static array rather than a copy, so a caller that
   * writes into it changes it for every UI.
   */
  private static final String[] jarsWithEntities = {
      "../lib/PCAppFoundation-7.3.002.001.jar" };
  protected Boolean centrala;

  /**
   * Casts Vaadin's current UI, which gives null when no UI is current and throws
   * ClassCastException when the current UI is some other UI type.
   */
  public static TPCRaportyUI getMainUI() {
    return (TPCRaportyUI) getCurrent();
  }

  /**
   * True when at least one TStruktura row has application type 200; a null or empty result list
   * gives false.
   */
  public static boolean isPCCennikiEnabled( TJPADatabase db ) {
    return !TObjectUtil
        .nullOrEmpty( db.getEntityList(
            TStruktura.class,
            TJPQLFilterFactory.equal( TStruktura.class, TStruktura.C_TYP_APLIKACJI, 200 ),
            null ) );
  }

  /**
   * Two gates must both pass: the _ModulyDod/PCCenniki config entry must exist with a non-empty
   * value, and the CennikPodstTow table must exist. The native query runs only after the first
   * gate passes, so nothing is sent to the database when the config entry is missing.
   */
  public static boolean isVersionWithPCCenniki( TJPADatabase db ) {
    TKonfig appParam = (TKonfig) db.getNamedQuerySingleResult( "TKonfig.ByGroupAndName", new Object[] {
        "_ModulyDod", "PCCenniki" } );
    if ((null != appParam) && !TObjectUtil.nullOrEmpty( appParam.getParWartosc() )) {
      // checks whether the price list table exists in the database
      final String sql = !db.isMariaDB()
	? "IF EXISTS (select * from INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'CennikPodstTow') SELECT 1 AS res ELSE SELECT 0 AS res;"
	: "SELECT \r\n" + "CASE WHEN EXISTS ("
	  + "select * from INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'CennikPodstTow' "
	  + "AND table_schema = '" + db.getConnectionName() + "' ) THEN 1\r\n" + "ELSE 0\r\n"
	  + "END AS res ;";
      // The cast assumes the driver returns res as an Integer; any other numeric type would throw
      // ClassCastException here.
      final int tabExists = ((Integer) db.getNativeQuerySingleResult( sql, new Object[0] )).intValue();
      if ((1 == tabExists)) {
        return true;
      }            
    }
    return false;
  }

  /**
   * Looks up the per-user right row by its composite key, which is the right's short name plus the
   * current user's id. A missing row counts as not granted, and so does any flag value other than
   * TAK.
   */
  public boolean isPrivilegeGranted( String rightShort ) {
    TRapInneUpr rapInneUpr =
        (TRapInneUpr) getDb().getEntity( TRapInneUpr.class,
                           new TRapInneUprPK( rightShort, Long.valueOf( getUserInfo().getUserId() ) ) );
    return ((null != rapInneUpr) && (TEntity.TBoolean.TAK == rapInneUpr.getJestAsBoolean()));
  }
  
  public abstract Class <? extends UI> getWindowType();
  
  /**
   * The title is set before super.init; TPCRaportyWindowUI later replaces it with the report
   * title. The detach listener is added after super.init and calls cleanUpresources, so the
   * content is released when the UI closes.
   */
  @Override protected void init( VaadinRequest request ) {
    Page.getCurrent().setTitle("PCRaporty");
    super.init( request );
    addDetachListener( new ClientConnector.DetachListener() {
      private static final long serialVersionUID = 1L;

      @Override public void detach( ClientConnector.DetachEvent event ) {
        cleanUpresources();
      }
    } );
  }
  
  /**
   * Only the current top-level content is asked to clean up, and only when it implements
   * ICloseableUIContent; other content is left untouched.
   */
  protected void cleanUpresources() {
    Component c = getContent();
    if ((c instanceof ICloseableUIContent)) {
      ((ICloseableUIContent)c).cleanUpResources();
    }
  }
  
  /**
   * Ignores its arguments: it builds the subclass's main page, calls createUI on it and shows it.
   * The module must also be a Vaadin Component, or the cast throws.
   */
  protected void processShowLastVisibleModule( TUserInfo authUserInfo,
                                               VaadinSession vaadinSession,
                                               VaadinRequest request ) throws Exception {
    IModule mainPage = createMainPage();
    mainPage.createUI();
    setContent( (Component) mainPage );
  }

  protected TViewPUConfig createPUConfigForm(){
      return new TViewPCRaportyPUConfig();
  }
  public String getPUHelpId(){
    return "";
  }
  @Override public IItemModule createItemForEntity( Class<? extends TEntity> eType, Object id ) {
    return null;
  }

  @Override public IViewModule createViewForEntity( Class<? extends TEntity> eType ) {
    return null;
  }

  /**
   * Replaces userPrivileges with the list read for this user's id.
   */
  protected void checkPrivileges( TUzytkownik user ) throws Exception {
    userPrivileges = readPrivileges( user.getUzId() );
  }

  public List<Short> getPrivileges() {
    return new ArrayList<Short>();
  }

  public String[] getJarsWithEntitiesPath() {
    return jarsWithEntities;
  }
  
  /**
   * Returns whatever module is stored in the session under homePage, or null when nothing is
   * stored there.
   */
  public IModule getRealHomePage() {
    return (IModule)(getSession().getAttribute(SESSION_VAR_HOME_PAGE));
  }
  
  /**
   * Logs in from pcraporty.properties when its db entry is set. It returns false without logging
   * in when db is empty, true after a successful login, and false when any step throws, after
   * printing the stack trace.
   */
  public boolean testPassThroughLogin() {
    Properties properties = TApplicationContextHelper.readPropertiesFromFile( "pcraporty.properties" );
    try {
      if ( (TObjectUtil.nullOrEmpty( properties.getProperty( "db" ) )) ) return false;
      login( properties.getProperty( "user" ), 
             properties.getProperty( "pswd" ), 
             properties.getProperty( "db" ) );
      // Optional view id. A non-numeric value throws NumberFormatException, which lands in the
      // catch and turns a completed login into a false result. An id with no matching view maps to
      // Dummy and opens nothing, while view=8, for example, opens RealizacjaMarzyObrotu in a new
      // browser tab.
      String view = properties.getProperty( "view", "" );
            if(!view.isEmpty()){
                TUiView v = TUiView.findById(Integer.parseInt(view));
                if(null != v && TUiView.Dummy != v){
               TUriParams p = new TUriParams();
               p.setUiView( v );
               Page.getCurrent().open( TPCRaportyUIProvider.getRaportViewerUrl( p ) , "_blank" );
                }
            }
      return true;
    } catch ( Exception e ) {
      e.printStackTrace();
    }
    return false;
  }
  
  public String getName(){
      return "PC Raporty";
  }
}
