package eu.galnolix.ui.views;

import com.vaadin.data.Property;
import com.vaadin.ui.Label;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.ui.TAbstractViewModule;

/**
 * Panel boczny listy sklepów: wybór grup sklepów zawęża listę do sklepów z tych grup.
 */
public class TVerticalGrupySklepowFilter extends TAbstractViewModule.TVerticalFilterPanel {
    private static final long serialVersionUID = 1L;

    private final TAbstractViewModule module;
    private final TViewFilterGrupaSklepow grupyFilter;

    /** Tylko do sprawdzenia, czy są grupy sklepów (containsGroups). */
    public TVerticalGrupySklepowFilter(TJPADatabase db) {
        this.module = null;
        this.grupyFilter = new TViewFilterGrupaSklepow(db, "kontrId");
    }

    /** Panel filtrujący sklepy modułu po ich właściwości kontrId. */
    public TVerticalGrupySklepowFilter(TAbstractViewModule module) {
        this.module = module;
        this.grupyFilter = new TViewFilterGrupaSklepow(module.getDb(), "kontrId");
        filters.add(grupyFilter);
    }

    public TViewFilterGrupaSklepow getGrupyFilter() {
        return grupyFilter;
    }

    /** Czy w bazie są grupy sklepów bieżącej klasyfikacji. */
    public boolean containsGroups() {
        return !grupyFilter.readGroups().isEmpty();
    }

    @Override
    public void init() {
        setSizeFull();
        grupyFilter.createUI();
        grupyFilter.loadData();
        grupyFilter.getSelect().addValueChangeListener(new Property.ValueChangeListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                if (module != null)
                    module.refreshUI();
            }
        });
        addComponent(new Label("Grupy sklepów"));
        addComponent(grupyFilter);
        setExpandRatio(grupyFilter, 1f);
    }
}
