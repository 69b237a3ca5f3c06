package eu.galnolix.pcraporty.admin.ui;

import com.vaadin.server.VaadinSession;
import com.vaadin.ui.UI;

import eu.galnolix.authentication.TAppVersionEnum;
import eu.galnolix.pcraporty.TestUi;
import eu.galnolix.ui.TApplication;

import javax.servlet.http.HttpSession;

/** Opens /administracja?view=7 for the already logged-in admin (the session of a login behind the licence check). */
final class AdminUi {

    private AdminUi() {
    }

    static TAdminViewer open(String db) throws Exception {
        HttpSession s = TestUi.newHttpSession();
        TestUi.open(s, "/");
        VaadinSession vs = VaadinSession.getCurrent();
        vs.setAttribute(TApplication.SESSION_USER_INFO, new eu.galnolix.authentication.TUserInfo(1, "admin"));
        vs.setAttribute(TApplication.SESSION_CONNECTION, db);
        vs.setAttribute(TApplication.SESSION_APP_VERSION, TAppVersionEnum.FULL_VERSION);
        UI ui = TestUi.open(s, "/administracja?view=7");
        return (TAdminViewer) ui.getContent();
    }

    /** Shows the subview as a click in the navigator does. */
    static <T> T show(TAdminViewer admin, AdminSubviewId id, Class<T> type) {
        admin.runNavigatorAction(admin.getNavigatorActionDescr(id));
        return type.cast(admin.currentSubview);
    }
}
