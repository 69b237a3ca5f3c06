/*
 * Abstract list of TTask entities whose primary filter comes from the subclass's getFilterForTask,
 * with a task icon, one edit toolbar action and default columns for name, active flag, schedule
 * and last run. Subclasses supply the filter and may set the class of the module that edits a
 * task. getChildModuleObject creates such modules through their no-argument constructor.
 */
package eu.galnolix.ui.views;

import com.vaadin.server.ThemeResource;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.pcmdb.model.TTask;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TAbstractViewModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Lista zadań systemowych aplikacji (TTask) wybranych przez getFilterForTask(). Zadanie edytuje
 * moduł klasy getItemModuleClazz() (przycisk "Edytuj" lub kliknięcie nazwy).
 */
public abstract class TAbstractViewTask extends TAbstractViewModule {
    private static final long serialVersionUID = 1L;

    /** Czy moduły edycji są osadzane w widoku (false: otwierane w osobnych oknach). */
    protected boolean newModulesAsEmbedded = true;
    private Class<?> itemModuleClazz;

    public TAbstractViewTask() {
        super(TTask.class);
        setDefaultIconAktywny(new ThemeResource("img/task16.png"));
        loadAppropriateColumnSettings();
    }

    /** Zadania pokazywane w widoku. */
    public abstract IJPQLFilter getFilterForTask();

    @Override
    public IJPQLFilter getDefaultPrimaryFilter() {
        // Delegates to the abstract method, so the subclass alone decides which tasks the list
        // holds.
        return getFilterForTask();
    }

    public Class<?> getItemModuleClazz() {
        return itemModuleClazz;
    }

    public void setItemModuleClazz(Class<?> itemModuleClazz) {
        this.itemModuleClazz = itemModuleClazz;
    }

    /** Nowy obiekt modułu podrzędnego podanej klasy. */
    protected Object getChildModuleObject(Class<?> clazz) {
        try {
            // Needs a no-argument constructor reachable by reflection. Any failure, including an
            // exception thrown by the constructor itself, becomes an IllegalStateException that
            // carries the class name.
            return clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Nie można utworzyć modułu " + clazz.getName(), e);
        }
    }

    @Override
    public List<IModule.IActionDescriptor> getOwnToolbarActionDescr() {
        List<IModule.IActionDescriptor> l = new ArrayList<IModule.IActionDescriptor>();
        // Edit, bound to the TA_EDIT code, is the only own toolbar action.
        l.add(new TAbstractModule.TActionDescriptor(this, TA_EDIT, "Edytuj", "Edycja zaznaczonego zadania", "img/edit.png"));
        return l;
    }

    @Override
    public void loadDefaultColumnSettings() {
        TColumnParams p = setColumnParams(TTask.P_NAZWA, "Zadanie");
        // The task name is the clickable, sorted column and also supplies the row description.
        p.setLink(true).setItemDescription(true).setSorted(true);
        setColumnParams(TTask.P_AKTYWNY, "Aktywne").setWidth(70);
        setColumnParams(TTask.P_CRON_EXPR, "Harmonogram").setWidth(150);
        // Named by a plain string path, unlike the other columns, which use TTask constants.
        setColumnParams("ostatnieUruchomienie", "Ostatnie uruchomienie").setWidth(150);
    }
}
