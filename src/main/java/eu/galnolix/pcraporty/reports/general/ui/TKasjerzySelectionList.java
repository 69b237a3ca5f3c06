/*
 * Multi-select list of shop users, shown as cashiers. The constructor hides the toolbar, sets a
 * user icon and loads column settings. The default layout shows surname and identifier, with four
 * further columns collapsed.
 */
package eu.galnolix.pcraporty.reports.general.ui;

import com.vaadin.server.ThemeResource;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcmdb.model.TSklepUzytkownik;
import eu.galnolix.ui.TAbstractViewModule;

public class TKasjerzySelectionList extends TSelectionList
{
    private static final long serialVersionUID = 1L;
    
    public TKasjerzySelectionList(TJPADatabase db)
    {
        super(db, TSklepUzytkownik.class);
        setToolbarVisible(false);
        setDefaultIconAktywny(new ThemeResource("img/user16.png"));
        loadAppropriateColumnSettings();
        // Multiple choice is switched on after the column settings are loaded, unlike the
        // assortment list, which does it before.
        setMultipleChoice(true);
    }

    @Override
    public int getViewId()
    {
        return VIEW_KASJERZY;
    }
    
    @Override
    public void loadDefaultColumnSettings()
    {
        setColumnParams("nazwisko");
        setColumnParams("identyfikator");
        // The aktywny, kodKasjera, nrKasjera and nrSzuflady columns are added but collapsed, so
        // the user can expand them from the table.
        TAbstractViewModule.TColumnParams p = setColumnParams("aktywny");
        p.setCollapsed(true);
        p = setColumnParams("kodKasjera");
        p.setCollapsed(true);
        p = setColumnParams("nrKasjera");
        p.setCollapsed(true);
        p = setColumnParams("nrSzuflady");
        p.setCollapsed(true);
    }

    @Override
    public String getWindowCaption()
    {
        return "Lista kasjerów";
    }

    @Override
    public String getAllAfectedName()
    {
        return "Wszyscy";
    }
}
