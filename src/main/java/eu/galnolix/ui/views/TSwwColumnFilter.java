/*
 * Column filter for hierarchical codes that keeps rows whose property starts with the trimmed text
 * typed into one field, expressed as a JPQL LIKE with a trailing %. The filter, its description
 * and the filtered-property entry all read the same trimmed value. Blank input gives no condition.
 */
package eu.galnolix.ui.views;

import com.vaadin.data.util.ObjectProperty;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.ui.IFilterableTableModule;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TFilteredProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Filtr kolumny kodu SWW/PKWiU: kody są hierarchiczne, więc zostają wiersze, których kod zaczyna
 * się od wpisanego.
 */
public class TSwwColumnFilter extends TAbstractViewModule.TColumnFilter {
    private static final long serialVersionUID = 1L;

    protected TextField code;

    public TSwwColumnFilter(Object propertyId, IFilterableTableModule module) {
        super(propertyId, module);
    }

    @Override
    public AbstractOrderedLayout createMainContent() {
        code = new TextField(module.getHeaderFor(propertyId) + " zaczyna się od:");
        code.setNullRepresentation("");
        code.focus();
        VerticalLayout vl = new VerticalLayout(code);
        vl.setMargin(true);
        return vl;
    }

    public String getCode() {
        // Trimmed, so "  12.3 " filters as "12.3%". Before the field exists the code is empty.
        return code == null || code.getValue() == null ? "" : code.getValue().trim();
    }

    @Override
    public IJPQLFilter getComposedFilter() {
        if (getCode().isEmpty() || getEntityType() == null)
            return null;
        // Example: code 15.1 gives the pattern "15.1%", which matches 15.1, 15.11 and 15.1.2.
        return TJPQLFilterFactory.filter(getEntityType(), propertyId, IJPQLFilter.TJPQLFilterOperator.LIKE, getCode() + "%");
    }

    @Override
    public String getComposedFilterDescription() {
        // Built even for an empty code, which then gives an empty starts-with text.
        return module.getComposedDescription("zaczyna się od " + escape(getCode()), propertyId);
    }

    @Override
    public List<TFilteredProperty> getFilteredPropertyList() {
        List<TFilteredProperty> l = new ArrayList<TFilteredProperty>();
        // Uses the same emptiness rule as getComposedFilter, so both stay in step.
        if (!getCode().isEmpty())
            l.add(new TFilteredProperty(propertyId, IJPQLFilter.TJPQLFilterOperator.LIKE,
                    new ObjectProperty<Object>(getCode() + "%", Object.class)));
        return l;
    }

    @Override
    public void clearFilter() {
        if (code != null)
            code.setValue("");
    }
}
