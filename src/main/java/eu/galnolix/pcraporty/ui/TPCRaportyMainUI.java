/*
 * Spring prototype bean for the desktop UI, so each lookup of its bean name yields a fresh UI
 * instance. It supplies the start page shown after login, choosing between two desktop modules by
 * whether isCentrala() holds, and names TPCRaportyWindowUI as the UI class for windows it opens.
 */
package eu.galnolix.pcraporty.ui;

import com.vaadin.ui.UI;

import eu.galnolix.authentication.IParametersCheck;
import eu.galnolix.pcraporty.desktop.TDesktop;
import eu.galnolix.pcraporty.desktop.TPCM7Desktop;
import eu.galnolix.servlet.TServletGlobals;
import eu.galnolix.ui.INavigatorModule;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component(TPCRaportyMainUI.BEAN_NAME)
@Scope("prototype")
public class TPCRaportyMainUI extends TPCRaportyUI {
  private static final long serialVersionUID = 1L;
  public static final String BEAN_NAME = "mainUI";


  @Override public INavigatorModule createMainPage() {
    return isCentrala() ? new TDesktop() : new TPCM7Desktop();
  }

  public IParametersCheck createParamCheck() {
    return TServletGlobals.getValidator();
  }

  @Override public Class<? extends UI> getWindowType() {
    return TPCRaportyWindowUI.class;
  }
}
