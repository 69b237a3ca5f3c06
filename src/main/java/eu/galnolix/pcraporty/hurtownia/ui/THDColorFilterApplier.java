/*
 * Builds a Vaadin cell style generator that gives each cell in a filtered column a style name
 * saying whether its value matches that column's colour filter.
 */
package eu.galnolix.pcraporty.hurtownia.ui;

import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.ui.Table;

import eu.galnolix.jpadb.TFilterMatcher;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TNonRestrictiveFilterApplier;

import java.util.Map;
import java.util.Set;

public class THDColorFilterApplier extends TNonRestrictiveFilterApplier {

    @Override
    protected Table.CellStyleGenerator createCellStyleGenerator(final Map<Object, IViewModule.IColorViewFilter> filterValues) {
        // keySet() is a live view, so properties later added to or removed from filterValues are
        // seen by the generator.
        final Set<Object> filteredProperties = filterValues.keySet();

        return new Table.CellStyleGenerator() {
            private static final long serialVersionUID = 1L;

            @Override
            public String getStyle(Table source, Object itemId, Object propertyId) {
                if (filteredProperties.contains(propertyId) && (propertyId != null)) {
                    Item item = source.getItem(itemId);
                    Property<?> property = item.getItemProperty(propertyId);
                    TFilterMatcher matcher = new TFilterMatcher(property);
                    if (matcher.matches((IViewModule.IViewFilter) filterValues.get(propertyId))) {
                        // For a property id such as Cena the names are field-matches-Cena and
                        // field-not-matches-Cena; returning null leaves unfiltered columns
                        // unstyled.
                        return "field-matches-" + propertyId;
                    } else {
                        return "field-not-matches-" + propertyId;
                    }
                }
                return null;
            }
        };
    }
}
