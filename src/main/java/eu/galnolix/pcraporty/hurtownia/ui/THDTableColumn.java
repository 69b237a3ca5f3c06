/*
 * Mutable descriptor for one viewer table column. It holds the property id, header and footer
 * text, value type, alignment, sort and filter state, summary and description flags, and a default
 * value. Setters return the same instance so calls chain, as in setType(...).setAlignment(...).
 * The getters only read fields, except getDefaultValue, which derives a value from the type when
 * none was set.
 */
package eu.galnolix.pcraporty.hurtownia.ui;

import com.vaadin.ui.Table;

/**
 * Informacje o kolumnie wykorzystywane przez formatkę "eu.galnolix.pcraporty.hurtownia.ui.THDViewer"
 *
 */
public class THDTableColumn {

    private boolean summary;
    private boolean description;
    private String propertId;
    private String footer;
    private String header;
    private boolean sorted;
    /**
     * Defaults to ascending, so setSorted(true) alone gives an ascending sort.
     */
    private boolean sortedAscending = true;
    private boolean filtered;
    private String filterLabel = "";
    private Table.Align alignment;
    /**
     * Stays null until setType is called, and getDefaultValue relies on it.
     */
    private Class<?> type;
    private Object defaultValue;

    public THDTableColumn(String propertyId, boolean description, String footer, String header) {
        // Delegates with summary off and left alignment, then sets the property id, which the
        // five-argument constructor leaves null.
        this(false, description, footer, header, Table.Align.LEFT);
        this.propertId = propertyId;
    }

    public THDTableColumn(boolean summary, boolean description, String footer, String header, Table.Align alignment) {
        this.summary = summary;
        this.description = description;
        this.footer = footer;
        this.header = header;
        this.alignment = alignment;
    }

    public String getPropertId() {
        return propertId;
    }

    public THDTableColumn setPropertId(String propertId) {
        this.propertId = propertId;
        return this;
    }

    /**
     * Leaves every field at its Java default except sortedAscending and filterLabel, so type and
     * alignment stay null.
     */
    public THDTableColumn() {
    }

    public Class<?> getType() {
        return type;
    }

    public THDTableColumn setType(Class<?> type) {
        this.type = type;
        return this;
    }

    public Table.Align getAlignment() {
        return alignment;
    }

    public THDTableColumn setAlignment(Table.Align a) {
        this.alignment = a;
        return this;
    }

    public boolean isDescription() {
        return description;
    }

    public THDTableColumn setDescription(boolean isDescription) {
        this.description = isDescription;
        return this;
    }

    public String getFooter() {
        return footer;
    }

    public THDTableColumn setFooter(String footer) {
        this.footer = footer;
        return this;
    }

    public String getHeader() {
        return header;
    }

    public THDTableColumn setHeader(String header) {
        this.header = header;
        return this;
    }

    public boolean isSorted() {
        return sorted;
    }

    public THDTableColumn setSorted(boolean sorted) {
        this.sorted = sorted;
        return this;
    }

    public boolean isSortedAscending() {
        return sortedAscending;
    }

    public THDTableColumn setSortedAscending(boolean sortedAscending) {
        this.sortedAscending = sortedAscending;
        return this;
    }

    public boolean isFiltered() {
        return filtered;
    }

    public THDTableColumn setFiltered(boolean filtered) {
        this.filtered = filtered;
        return this;
    }

    public String getFilterLabel() {
        return filterLabel;
    }

    public THDTableColumn setFilterLabel(String filterLabel) {
        this.filterLabel = filterLabel;
        return this;
    }

    public boolean isSummary() {
        return summary;
    }

    public THDTableColumn setSummary(boolean summary) {
        this.summary = summary;
        return this;
    }

    public Object getDefaultValue() {
        // With no explicit default, String columns give an empty string and other types give null.
        // The type must be set by this point, or getType().equals throws NullPointerException.
        // Once a default is set, it is returned for any type.
        if (defaultValue == null) {
            if (getType().equals(String.class)) {
                return "";
            } else {
                return null;
            }
        } else {
            return defaultValue;
        }
    }

    public THDTableColumn setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }
}
