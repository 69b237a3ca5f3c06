/*
 * Edits one TTask loaded by id: a checkbox for the active flag and, when isCronEditable returns
 * true, a text field for a Quartz cron expression. Saving validates the expression with
 * CronExpression, stores the flag as the TBoolean value strings, updates the entity, closes the
 * window and refreshes the parent module. When isCronEditable returns false, no field is built and
 * save stores a fixed every-minute expression. setEntityItem must run before doCreateUI, because
 * the form reads task.
 */
package eu.galnolix.ui.items;

import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TTask;
import eu.galnolix.ui.IItemModule;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TSimpleUtil;

import org.quartz.CronExpression;

/**
 * Edycja zadania systemowego (TTask): aktywność i harmonogram (wyrażenie cron Quartza).
 * Po zapisie zamyka okno i odświeża moduł nadrzędny.
 */
public class TItemTask extends TAbstractModule implements IItemModule {
    private static final long serialVersionUID = 1L;

    protected TTask task;
    protected CheckBox aktywny;
    protected TextField cronExpr;

    public TItemTask() {
        setToolbarVisible(false);
        setPreferedWindowWidth(500);
    }

    @Override
    public void setEntityItem(Object id) {
        // Loads the entity by its id; the form is built from this object, and save replaces it
        // with the updated one.
        task = (TTask) getDb().getEntity(TTask.class, id);
    }

    /** Czy harmonogram zadania ustawia się w tym oknie. */
    protected boolean isCronEditable() {
        return true;
    }

    @Override
    public String getWindowCaption() {
        return task == null ? "Zadanie" : "Zadanie: " + task.getNazwa();
    }

    @Override
    protected void doCreateUI() {
        setMargin(true);
        setSpacing(true);
        FormLayout form = new FormLayout();
        Label nazwa = new Label(task.getNazwa());
        nazwa.setCaption("Nazwa");
        form.addComponent(nazwa);
        // Checked only when the stored value equals TAK; null and any other value show as
        // unchecked.
        aktywny = new CheckBox("Aktywne", TEntity.TBoolean.TAK.getValue().equals(task.getAktywny()));
        form.addComponent(aktywny);
        if (isCronEditable()) {
            // A null expression is shown as empty; saving it empty then fails validation.
            cronExpr = new TextField("Harmonogram (cron)", task.getCronExpr() == null ? "" : task.getCronExpr());
            cronExpr.setWidth("300px");
            cronExpr.setDescription("Wyrażenie cron Quartz: sekundy minuty godziny dzień miesiąc dzień_tygodnia, np. 0 0 2 * * ?");
            form.addComponent(cronExpr);
        }
        addComponent(form);
        Button save = new Button("Zapisz", new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                save();
            }
        });
        Button cancel = new Button("Anuluj", new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                closeWindow();
            }
        });
        addComponent(TSimpleUtil.createComponentsBar(TSimpleUtil.NO_MARGIN, true, save, cancel));
    }

    protected void save() {
        // The trimmed text is validated, and the same trimmed text is saved below.
        if (cronExpr != null && !CronExpression.isValidExpression(cronExpr.getValue().trim())) {
            getApp().showError("Niepoprawne wyrażenie harmonogramu: " + cronExpr.getValue());
            return;
        }
        task.setAktywny(aktywny.getValue() ? TEntity.TBoolean.TAK.getValue() : TEntity.TBoolean.NIE.getValue());
        // "0 0/1 * * * ?" fires at second 0 of every minute.
        task.setCronExpr(cronExpr != null ? cronExpr.getValue().trim() : "0 0/1 * * * ?");
        try {
            // On failure, the message is shown and the window stays open with the edited values.
            task = getDb().updateEntity(task);
        } catch (Exception e) {
            getApp().showError(e.getMessage());
            return;
        }
        closeWindow();
        // The parent is refreshed only when one is set, so the edited task appears in its list.
        if (parentModule != null)
            parentModule.refreshUI();
    }
}
