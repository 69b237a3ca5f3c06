/*
 * Column filter that keeps rows whose property value is one of the codes typed into a text area.
 * getCodes splits the text on whitespace, commas and semicolons, then drops blanks and repeats.
 * The same list drives the JPQL IN filter, its description and the filtered-property entry. An
 * empty list means no condition.
 */
package eu.galnolix.ui.views;

import com.vaadin.data.util.ObjectProperty;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.TextArea;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.ui.IFilterableTableModule;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TFilteredProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Filtr kolumny kodów towarów: lista kodów (oddzielonych spacją, przecinkiem, średnikiem lub
 * nową linią); zostają wiersze, których kod jest na liście.
 */
public class TKodyTowColumnFilter extends TAbstractViewModule.TColumnFilter {
    private static final long serialVersionUID = 1L;

    protected TextArea codes;

    public TKodyTowColumnFilter(Object propertyId, IFilterableTableModule module) {
        super(propertyId, module);
    }

    @Override
    public AbstractOrderedLayout createMainContent() {
        // The field only exists after this runs; until then getCodes sees no text and returns an
        // empty list.
        codes = new TextArea(module.getHeaderFor(propertyId) + " - lista kodów:");
        codes.setNullRepresentation("");
        codes.setWidth("300px");
        codes.setRows(8);
        codes.focus();
        VerticalLayout vl = new VerticalLayout(codes);
        vl.setMargin(true);
        return vl;
    }

    /** Kody wpisane przez użytkownika, bez powtórzeń. */
    public List<String> getCodes() {
        List<String> result = new ArrayList<String>();
        String text = codes == null || codes.getValue() == null ? "" : codes.getValue();
        // Example: " A1, B2;\nA1 " splits into "", "A1", "B2", "A1". The leading separator yields
        // an empty first token, which is skipped, and the second A1 is dropped, giving [A1, B2] in
        // order of first appearance.
        for (String code : text.split("[\\s,;]+"))
            if (!code.isEmpty() && !result.contains(code))
                result.add(code);
        return result;
    }

    @Override
    public IJPQLFilter getComposedFilter() {
        List<String> list = getCodes();
        // No codes, or no known entity type, means this column adds no condition.
        if (list.isEmpty() || getEntityType() == null)
            return null;
        return TJPQLFilterFactory.in(getEntityType(), propertyId, list);
    }

    @Override
    public String getComposedFilterDescription() {
        List<String> list = getCodes();
        // One code shows the escaped code itself; several show only a count, so three codes give
        // "jeden z 3 kodów". An empty list also takes the count branch, with 0.
        String descr = list.size() == 1 ? "równy " + escape(list.get(0)) : "jeden z " + list.size() + " kodów";
        return module.getComposedDescription(descr, propertyId);
    }

    @Override
    public List<TFilteredProperty> getFilteredPropertyList() {
        List<TFilteredProperty> l = new ArrayList<TFilteredProperty>();
        List<String> list = getCodes();
        // Adds an entry only when there are codes, matching getComposedFilter, which returns null
        // for an empty list.
        if (!list.isEmpty())
            l.add(new TFilteredProperty(propertyId, IJPQLFilter.TJPQLFilterOperator.IN,
                    new ObjectProperty<Collection>(list, Collection.class)));
        return l;
    }

    @Override
    public void clearFilter() {
        // Does nothing before createMainContent has built the field.
        if (codes != null)
            codes.setValue("");
    }
}
