// Stand-in for the ListBuilder add-on: a core Vaadin TwinColSelect whose value lists the selected
// ids in the order of the items.
package org.vaadin.tepi.listbuilder;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import com.vaadin.ui.TwinColSelect;

public class ListBuilder extends TwinColSelect {

    private static final long serialVersionUID = 1L;

    public ListBuilder() {
        super();
    }

    public ListBuilder(String caption) {
        super(caption);
    }

    /** The item ids, typed as the callers read them. */
    @SuppressWarnings("rawtypes")
    @Override
    public Collection getItemIds() {
        return super.getItemIds();
    }

    @Override
    public Object getValue() {
        Object value = super.getValue();
        if (!(value instanceof Collection)) {
            return value;
        }
        Collection<?> selected = (Collection<?>) value;
        Set<Object> ordered = new LinkedHashSet<Object>();
        for (Object itemId : getItemIds()) {
            if (selected.contains(itemId)) {
                ordered.add(itemId);
            }
        }
        return Collections.unmodifiableSet(ordered);
    }
}
