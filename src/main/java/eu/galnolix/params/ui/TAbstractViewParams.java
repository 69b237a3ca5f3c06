/*
 * Abstract Vaadin module that edits application parameters in a tree table. doCreateUI builds the
 * table and toolbar, and refreshUI, which needs that table, gets a fresh container from the
 * subclass, drops hidden ids and builds one IParWartosc field per parameter for the generated
 * value column. Saving runs through an optional confirmation for the store-classification key,
 * then validation of changed fields. A single transaction then commits each changed field into its
 * entity, optionally empties tables and calls the subclass hook. After the transaction, successful
 * or not, refreshUI rebuilds every field from a new container.
 */
package eu.galnolix.params.ui;

import com.vaadin.data.Property;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextField;
import com.vaadin.ui.TreeTable;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;

import de.steinwedel.messagebox.ButtonId;
import de.steinwedel.messagebox.MessageBoxListener;

import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.params.data.TAbstractParamsContainer;
import eu.galnolix.params.data.TParam;
import eu.galnolix.params.data.TParamPK;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.params.data.TParamUtil.TParamEnum;
import eu.galnolix.pcmdb.TCentralaUprawnienia;
import eu.galnolix.pcmdb.model.TCentralaUprGrupaSklepow;
import eu.galnolix.pcmdb.model.TKthParam;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TSimpleUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Edytor parametrów aplikacji (TParam): drzewo grup i parametrów z kontenera createContainer(),
 * w kolumnie "Wartość" pole edycyjne z createEditField() (domyślnie pole tekstowe). Zapis w jednej
 * transakcji; zmiana parametru klasyfikacjaSklepow wymaga potwierdzenia i czyści tabele
 * z getTableTypesToTruncate().
 */
public abstract class TAbstractViewParams extends TAbstractModule {
    private static final long serialVersionUID = 1L;

    /**
     * Id of the generated column; it is not a container property, so the value cell comes only
     * from the column generator.
     */
    private static final String COL_WARTOSC = "wartosc";

    /**
     * container and fields are replaced together on each refreshUI. fields is keyed by the
     * container's TParamPK ids in display order, which the value column generator and
     * isKeyParModified rely on.
     */
    protected TAbstractParamsContainer container;
    protected TreeTable table;
    /** Pola edycyjne parametrów, w kolejności wyświetlania. */
    protected Map<TParamPK, IParWartosc> fields = new LinkedHashMap<TParamPK, IParWartosc>();

    /** Pole edycyjne wartości parametru. */
    public interface IParWartosc {
        Component getComponent();

        TParam getEntity();

        /** Czy wartość pola różni się od zapisanej w encji. */
        boolean isModified();

        /** Czy wartość pola jest poprawna. */
        boolean isValid();

        /** Przepisuje wartość pola do encji. */
        void commit();
    }

    protected abstract TAbstractParamsContainer createContainer();

    @Override
    protected void doCreateUI() {
        setSizeFull();
        table = new TreeTable();
        table.setSizeFull();
        table.setSelectable(false);
        table.addGeneratedColumn(COL_WARTOSC, new Table.ColumnGenerator() {
            private static final long serialVersionUID = 1L;

            @Override
            public Object generateCell(Table source, Object itemId, Object columnId) {
                // Items with no entry in fields get an empty cell.
                IParWartosc f = fields.get(itemId);
                return f == null ? null : f.getComponent();
            }
        });
        Button saveButton = new Button("Zapisz", new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                save();
            }
        });
        Button cancelButton = new Button("Anuluj zmiany", new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                // Cancelling needs no rollback because refreshUI discards every field and rebuilds
                // them from a freshly created container.
                refreshUI();
            }
        });
        HorizontalLayout toolbar = TSimpleUtil.createComponentsBar(TSimpleUtil.NO_MARGIN, true, saveButton, cancelButton);
        addComponent(toolbar);
        addComponent(table);
        setExpandRatio(table, 1f);
    }

    @Override
    public void refreshUI() {
        container = createContainer();
        // Hidden ids are removed from the container before fields are built and before it is bound
        // to the table, so they get no row.
        for (TParamPK id : getHiddenParamIds())
            if (container.containsId(id))
                container.removeItem(id);
        fields.clear();
        for (TParamPK id : container.getParamIds()) {
            TParam p = container.getParam(id);
            IParWartosc f = createEditField(p);
            // A null from createEditField falls back to a plain TParText, so every listed
            // parameter gets an editor.
            if (f == null)
                f = new TParText(this, p);
            fields.put(id, f);
        }
        table.setContainerDataSource(container);
        table.setVisibleColumns(TAbstractParamsContainer.PROP_OPIS, COL_WARTOSC);
        table.setColumnHeaders("Parametr", "Wartość");
        table.setColumnExpandRatio(TAbstractParamsContainer.PROP_OPIS, 1f);
        table.setColumnWidth(COL_WARTOSC, 350);
        // Expands every node that may have children, so the tree opens fully.
        for (Object id : container.getItemIds())
            if (container.areChildrenAllowed(id))
                table.setCollapsed(id, false);
    }

    /**
     * Pole dla parametru; null oznacza domyślne pole tekstowe (albo wybór pola w podklasie).
     * Tu: klasyfikacja sklepów i uprawnienia nowego sklepu.
     */
    protected IParWartosc createEditField(TParam e) {
        // Parameters without an enum constant get the default text field.
        TParamEnum p = e.getParamEnum();
        if (p == null)
            return null;
        switch (p) {
            case klasyfikacjaSklepow: {
                List<Object> items = new ArrayList<Object>();
                // The 0L item is stored as "0" through String.valueOf, which
                // TParamUtil.isMarketsClassification reads as no store groups. Each TKthParam
                // entity adds its id as the value and its description as the caption through
                // TParSelect.
                items.add(new TSelectItem(0L, "Brak (uprawnienia do sklepów)"));
                items.addAll(getDb().getEntityList(TKthParam.class, null, null));
                return new TParSelect(this, e, ComboBox.class, items);
            }
            case nowySklepUpr:
                return new TParSelect(this, e, ComboBox.class, TCentralaUprawnienia.TTypUprawnien.values());
            default:
                return null;
        }
    }

    /** Parametry, których edytor nie pokazuje. */
    protected List<TParamPK> getHiddenParamIds() {
        return new ArrayList<TParamPK>();
    }

    /** Typy encji (tabele) czyszczone przy zmianie klasyfikacji sklepów: uprawnienia do grup sklepów. */
    protected Class<?>[] getTableTypesToTruncate() {
        return new Class<?>[] { TCentralaUprGrupaSklepow.class };
    }

    protected String getKeyParModifiedMessage() {
        return "<b>UWAGA</b>! Zmieniono kluczowy parametr systemu określający sposób klasyfikacji sklepów.<br/>"
                + " Po zapisaniu zmian należy ponownie nadać uprawnienia użytkownikom!<br/> Czy chcesz kontynuować i zapisać zmiany do bazy danych ?";
    }

    /** Dodatkowe operacje w transakcji zapisu. */
    protected void handleAdditionalSaveAction(TJPASession se) throws Exception {
    }

    /**
     * True as soon as any field reports a change; with no fields it is false.
     */
    public boolean isModified() {
        for (IParWartosc f : fields.values())
            if (f.isModified())
                return true;
        return false;
    }

    /** Czy zmieniono parametr klasyfikacji sklepów. */
    public boolean isKeyParModified() {
        // A hidden or absent klasyfikacjaSklepow parameter has no field, so this check is then
        // false.
        IParWartosc f = fields.get(TParamEnum.klasyfikacjaSklepow.getParamPK());
        return f != null && f.isModified();
    }

    public void save() {
        // When the key parameter changed, saving waits for the dialog; any answer other than Yes
        // leaves the edits on screen unsaved.
        if (isKeyParModified())
            handleSklepyKlasModifyAction();
        else
            runSaveAction();
    }

    /** Pyta o zgodę na zmianę klasyfikacji sklepów; zapisuje tylko po "Tak". */
    protected void handleSklepyKlasModifyAction() {
        getApp().showConfirmationDialog(getKeyParModifiedMessage(), new MessageBoxListener() {
            @Override
            public void buttonClicked(ButtonId buttonId) {
                if (ButtonId.YES == buttonId)
                    runSaveAction();
            }
        });
    }

    /** Zapisuje zmienione parametry w jednej transakcji. */
    protected void runSaveAction() {
        // Only changed fields are validated; the first invalid one stops the save, showing its
        // description, before any transaction starts.
        for (IParWartosc f : fields.values())
            if (f.isModified() && !f.isValid()) {
                getApp().showError("Niepoprawna wartość parametru: " + f.getEntity().getOpis());
                return;
            }
        // Captured before the transaction because commit copies each field into its entity. After
        // that, the klasyfikacjaSklepow field no longer reports a change and truncation would be
        // skipped.
        final boolean keyParModified = isKeyParModified();
        TJPASession.TTransactionInfo info = getDb().runInTransaction(new TJPASession.ITransactionCode() {
            @Override
            public void runCode(TJPASession se) throws Exception {
                for (IParWartosc f : fields.values())
                    if (f.isModified()) {
                        // Entities are changed and updated inside the transaction in display
                        // order; truncation and the subclass hook follow after all updates.
                        f.commit();
                        se.updateEntity(f.getEntity());
                    }
                if (keyParModified)
                    truncateTables(se);
                handleAdditionalSaveAction(se);
            }
        }, "Zapisano parametry");
        if (info.isSuccess())
            getApp().showInfo(info.getMessage());
        else
            getApp().showError(info.getMessage());
        // Runs on success and failure alike, replacing all fields from a newly created container.
        refreshUI();
    }

    /** Usuwa wiersze tabel getTableTypesToTruncate(), od ostatniej (tabele zależne na końcu listy). */
    protected void truncateTables(TJPASession se) throws Exception {
        Class<?>[] types = getTableTypesToTruncate();
        // Iterates backwards, so for {A, B} it deletes all B rows, then all A rows; each statement
        // is a bulk JPQL DELETE with no WHERE clause.
        for (int i = types.length - 1; i >= 0; i--) {
            se.getEntityManager().createQuery("DELETE FROM " + TJPASession.getEntityName(types[i]) + " e").executeUpdate();
        }
    }

    /** Element listy wyboru: wartość zapisywana w parametrze i opis. */
    public static class TSelectItem implements TSimpleUtil.IItem {
        private final Object id;
        private final String caption;

        public TSelectItem(Object id, String caption) {
            this.id = id;
            this.caption = caption;
        }

        @Override
        public Object getId() {
            return id;
        }

        @Override
        public String getCaption() {
            return caption;
        }
    }

    /** Wspólna część pól: encja parametru i powiadamianie widoku o zmianie. */
    public static abstract class TAbstractPar implements IParWartosc {
        protected final TAbstractViewParams view;
        protected final TParam entity;

        protected TAbstractPar(TAbstractViewParams view, TParam entity) {
            this.view = view;
            this.entity = entity;
        }

        @Override
        public TParam getEntity() {
            return entity;
        }

        @Override
        public boolean isValid() {
            // The default accepts any value; TParTextWithValidator overrides it.
            return true;
        }

        protected static boolean same(String a, String b) {
            // null and "" count as equal, so clearing a field whose stored value is null is no
            // change. For example, same(null, "") and same("", null) are true, while same("a",
            // null) is false.
            return a == null || a.isEmpty() ? b == null || b.isEmpty() : a.equals(b);
        }
    }

    /** Pole tekstowe. */
    public static class TParText extends TAbstractPar {
        protected final TextField field = new TextField();

        public TParText(TAbstractViewParams view, TParam entity) {
            super(view, entity);
            field.setWidth("100%");
            // A null stored value is shown as an empty string, which same() treats as equal to
            // null, so an untouched field is not a change.
            field.setNullRepresentation("");
            field.setValue(entity.getWartosc() == null ? "" : entity.getWartosc());
        }

        @Override
        public Component getComponent() {
            return field;
        }

        @Override
        public boolean isModified() {
            return !same(field.getValue(), entity.getWartosc());
        }

        @Override
        public void commit() {
            // Copies the text as typed, without trimming.
            entity.setWartosc(field.getValue());
        }
    }

    /** Pole tekstowe dla liczby całkowitej. */
    public static class TParTextWithValidator extends TParText {
        public TParTextWithValidator(TAbstractViewParams view, TParam entity) {
            super(view, entity);
        }

        @Override
        public boolean isValid() {
            String v = field.getValue();
            // Accepts one or more digits after trimming: " 42 " passes, while "", "-1" and "4.2"
            // fail. Since only changed fields are validated, clearing a filled value is rejected.
            // commit stores the untrimmed text.
            return v != null && v.trim().matches("\\d+");
        }
    }

    /** Hasło: pole puste, wpisana wartość zapisywana jest zaszyfrowana. */
    public static class TParPassword extends TAbstractPar {
        protected final PasswordField field = new PasswordField();

        public TParPassword(TAbstractViewParams view, TParam entity) {
            super(view, entity);
            field.setWidth("100%");
            field.setNullRepresentation("");
            // The stored value is never placed in the field; a non-empty stored value only shows a
            // masked input prompt.
            field.setInputPrompt(entity.getWartosc() == null || entity.getWartosc().isEmpty() ? "" : "********");
        }

        @Override
        public Component getComponent() {
            return field;
        }

        @Override
        public boolean isModified() {
            // Any typed text counts as a change, so an empty field means keeping the stored value,
            // and a password cannot be cleared from here.
            return field.getValue() != null && !field.getValue().isEmpty();
        }

        @Override
        public void commit() {
            entity.setWartosc(TObjectUtil.encryptValue(field.getValue()));
        }
    }

    /** Pole tak/nie: wartość "1" lub "0". */
    public static class TParBoolean extends TAbstractPar {
        protected final CheckBox field = new CheckBox();

        public TParBoolean(TAbstractViewParams view, TParam entity) {
            super(view, entity);
            // Any stored value other than "1", including null and "0", shows as unchecked.
            field.setValue("1".equals(entity.getWartosc()));
        }

        @Override
        public Component getComponent() {
            return field;
        }

        @Override
        public boolean isModified() {
            // Compares booleans, so with a null stored value and an unchecked box nothing changed.
            // "0" is written only when the box state differs from the stored one.
            return field.getValue() != "1".equals(entity.getWartosc());
        }

        @Override
        public void commit() {
            entity.setWartosc(field.getValue() ? "1" : "0");
        }
    }

    /**
     * Lista wyboru. Identyfikatorem elementu jest wartość zapisywana w parametrze: getId() dla
     * IItem, getValue() dla TEntity.IEnumType, id dla encji, a w pozostałych przypadkach sam obiekt.
     */
    public static class TParSelect extends TAbstractPar {
        protected final AbstractSelect field;

        /** Pusta lista; elementy dodaje podklasa, po czym wywołuje bindEntityValue(). */
        public TParSelect(TAbstractViewParams view, TParam entity) {
            this(view, entity, ComboBox.class);
        }

        public TParSelect(TAbstractViewParams view, TParam entity, Class<? extends AbstractSelect> type, Object[] values) {
            // Arrays.asList lets enum value arrays, such as the one for nowySklepUpr, use the
            // collection constructor.
            this(view, entity, type, Arrays.asList(values));
        }

        public TParSelect(TAbstractViewParams view, TParam entity, Class<? extends AbstractSelect> type, Collection<?> values) {
            this(view, entity, type);
            for (Object v : values) {
                Object id = getItemId(v);
                // Each option's id is the value to store, with its caption set separately;
                // bindEntityValue runs after all items exist so the stored value can be matched.
                field.addItem(id);
                field.setItemCaption(id, getItemCaption(v));
            }
            bindEntityValue();
        }

        private TParSelect(TAbstractViewParams view, TParam entity, Class<? extends AbstractSelect> type) {
            super(view, entity);
            try {
                // The select class needs an accessible no-argument constructor; any reflection
                // failure is rethrown as IllegalArgumentException.
                field = type.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
            // Null selection is disabled and a ComboBox gets no text input, so the user can only
            // pick listed items.
            field.setNullSelectionAllowed(false);
            if (field instanceof ComboBox)
                ((ComboBox) field).setTextInputAllowed(false);
            if (field instanceof ComboBox || field instanceof NativeSelect)
                field.setWidth("100%");
        }

        protected static Object getItemId(Object v) {
            // The checks run in this order, so an object that is both an IItem and an entity uses
            // its IItem id.
            if (v instanceof TSimpleUtil.IItem)
                return ((TSimpleUtil.IItem) v).getId();
            if (v instanceof TEntity.IEnumType)
                return ((TEntity.IEnumType) v).getValue();
            if (v instanceof TEntity)
                return ((TEntity) v).getId();
            return v;
        }

        protected static String getItemCaption(Object v) {
            if (v instanceof TSimpleUtil.IItem)
                return ((TSimpleUtil.IItem) v).getCaption();
            if (v instanceof TEntity)
                return ((TEntity) v).getDescription();
            // IEnumType values and other objects fall through to String.valueOf for the caption.
            return String.valueOf(v);
        }

        public AbstractSelect getFieldAsSelect() {
            return field;
        }

        /** Zaznacza element odpowiadający zapisanej wartości parametru. */
        public void bindEntityValue() {
            field.setValue(findItemId(entity.getWartosc()));
        }

        private Object findItemId(String value) {
            if (value == null)
                return null;
            // Matches the trimmed stored text against each id's string form, so stored "0" selects
            // the 0L item; a null or unmatched value selects nothing.
            for (Object id : field.getItemIds())
                if (String.valueOf(id).equals(value.trim()))
                    return id;
            return null;
        }

        private String getFieldValue() {
            return field.getValue() == null ? null : String.valueOf(field.getValue());
        }

        @Override
        public Component getComponent() {
            return field;
        }

        @Override
        public boolean isModified() {
            // Wartość spoza listy, której użytkownik nie zmienił, nie jest zmianą.
            if (field.getValue() == null && findItemId(entity.getWartosc()) == null)
                return false;
            // Otherwise the selected id's string form is compared with the stored text, so
            // selecting item 5 where "3" is stored is a change.
            return !same(getFieldValue(), entity.getWartosc());
        }

        @Override
        public void commit() {
            // Writes the string form of the selected id; for example, 0L becomes "0".
            entity.setWartosc(getFieldValue());
        }
    }

    /** Godzina i minuta; wartość zapisywana jako liczba GGMM (np. 2230 = 22:30). */
    public static class TParHourMin extends TAbstractPar {
        protected final ComboBox hour = new ComboBox();
        protected final ComboBox minute = new ComboBox();
        protected final HorizontalLayout layout;
        private final String initialValue;

        public TParHourMin(TAbstractViewParams view, TParam entity) {
            super(view, entity);
            // Hours 0 to 23 and minutes 0 to 59 are Integer items with two-digit captions, so 7
            // shows as "07".
            for (int i = 0; i < 24; i++) {
                hour.addItem(i);
                hour.setItemCaption(i, String.format("%02d", i));
            }
            for (int i = 0; i < 60; i++) {
                minute.addItem(i);
                minute.setItemCaption(i, String.format("%02d", i));
            }
            for (ComboBox c : new ComboBox[] { hour, minute }) {
                c.setNullSelectionAllowed(false);
                c.setTextInputAllowed(false);
                c.setWidth("70px");
            }
            Integer v = getStoredValue();
            // Splits the number, so stored "2230" gives hour 22 and minute 30; a null or
            // non-numeric value gives 00:00.
            hour.setValue(v == null ? 0 : v / 100);
            minute.setValue(v == null ? 0 : v % 100);
            layout = TSimpleUtil.createComponentsBar(TSimpleUtil.NO_MARGIN, true, hour, new Label(":"), minute);
            // The change check uses this snapshot of the shown value rather than the stored text.
            // A parameter shown as 00:00 only because it was empty or unreadable is therefore not
            // reported as changed until the user picks another time.
            initialValue = getFieldValue();
        }

        private Integer getStoredValue() {
            try {
                // A null stored value throws inside trim() and ends in the catch, like a parse
                // error.
                return Integer.valueOf(entity.getWartosc().trim());
            } catch (Exception e) {
                return null;
            }
        }

        private String getFieldValue() {
            // Both selects hold only Integer items and disallow null, so the result is 100 times
            // the hour plus the minute; 9:05 gives "905", with no leading zero.
            return String.valueOf((Integer) hour.getValue() * 100 + (Integer) minute.getValue());
        }

        @Override
        public Component getComponent() {
            return layout;
        }

        @Override
        public boolean isModified() {
            return !getFieldValue().equals(initialValue);
        }

        @Override
        public void commit() {
            entity.setWartosc(getFieldValue());
        }
    }

    /**
     * Zbiór identyfikatorów wybieranych w module listy (np. sklepy, typy dokumentów), zapisywany
     * w parametrze jako obiekt (WartoscBin). Przycisk otwiera moduł w oknie; po zamknięciu okna
     * zaznaczenie staje się wartością pola. Gdy emptyAllowed, pusty wybór zapisuje pusty zbiór,
     * w przeciwnym razie brak zaznaczenia oznacza wszystkie widoczne pozycje.
     */
    public static class TParCollection extends TAbstractPar {
        protected final TAbstractViewModule module;
        protected final boolean emptyAllowed;
        protected final Button button = new Button();
        protected ArrayList<Object> value;

        public TParCollection(TAbstractViewParams view, TAbstractViewModule module, TParam entity) {
            this(view, module, entity, false);
        }

        @SuppressWarnings("unchecked")
        public TParCollection(TAbstractViewParams view, TAbstractViewModule module, TParam entity, boolean emptyAllowed) {
            super(view, entity);
            this.module = module;
            this.emptyAllowed = emptyAllowed;
            // The binary value is cast to a Collection and copied, so changing the selection does
            // not touch the stored object until commit.
            Collection<Object> stored = (Collection<Object>) entity.getBinaryValue();
            value = stored == null ? null : new ArrayList<Object>(stored);
            // The module is refreshed first and then given the stored ids as its selection.
            module.refreshUI();
            if (value != null)
                module.setSelectedIds(value);
            button.setStyleName("link");
            button.addClickListener(new Button.ClickListener() {
                private static final long serialVersionUID = 1L;

                @Override
                public void buttonClick(Button.ClickEvent event) {
                    showModule();
                }
            });
            updateCaption();
        }

        protected void showModule() {
            // Each click opens a new modal window around the same module instance the caller
            // passed in.
            Window window = new Window(entity.getOpis(), module);
            window.setModal(true);
            window.setWidth("60%");
            window.setHeight("70%");
            window.center();
            window.addCloseListener(new Window.CloseListener() {
                private static final long serialVersionUID = 1L;

                @Override
                public void windowClose(Window.CloseEvent e) {
                    Collection<?> ids = emptyAllowed ? module.getSelectedIds() : module.getSelectedOrVisibleIds();
                    // closed (e.g. Anuluj) with nothing chosen on a never-set parameter: it stays
                    // unset, so the page is not marked as changed
                    if (value == null && (ids == null || ids.isEmpty()))
                        return;
                    // Any other close replaces value with a copy of the ids, so three chosen ids
                    // give the caption "Wybrano: 3".
                    value = ids == null ? new ArrayList<Object>() : new ArrayList<Object>(ids);
                    updateCaption();
                }
            });
            UI.getCurrent().addWindow(window);
        }

        protected void updateCaption() {
            // A null value means never set and shows "Wybierz..."; an empty list shows "Wybrano:
            // 0".
            button.setCaption(value == null ? "Wybierz..." : "Wybrano: " + value.size());
        }

        @Override
        public Component getComponent() {
            return button;
        }

        @Override
        public boolean isModified() {
            Object stored = entity.getBinaryValue();
            // An unset value is never a change.
            if (value == null)
                return false;
            // Order is ignored: stored [1, 2] and value [2, 1] match in size and contents, so
            // there is no change. A stored value that is not a Collection, such as null, counts as
            // changed once value is set.
            return !(stored instanceof Collection) || !(((Collection<?>) stored).size() == value.size() && value.containsAll((Collection<?>) stored));
        }

        @Override
        public void commit() {
            entity.setBinaryValue(value);
        }
    }
}
