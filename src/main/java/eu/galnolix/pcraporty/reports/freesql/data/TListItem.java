/*
 * Abstract list entry that fixes its description at construction and leaves the value and its type
 * to subclasses through getValue. The nested text item stores a String value plus the parameter
 * type it was created with; every field is final, so items never change after construction.
 */
package eu.galnolix.pcraporty.reports.freesql.data;

import eu.galnolix.pcraporty.reports.freesql.ui.TParamType;

import java.io.Serializable;

/**
 * Pozycja listy wartosci parametru (TFreeSQLReportData): opis i wartosc.
 */
public abstract class TListItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String description;

    protected TListItem(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public abstract Object getValue();

    /**
     * Pozycja z wartoscia tekstowa i typem parametru z chwili dodania.
     */
    public static class TTextListItem extends TListItem {
        private static final long serialVersionUID = 1L;
        private final String value;
        private final TParamType type;

        public TTextListItem(String value, String description, TParamType type) {
            super(description);
            this.value = value;
            this.type = type;
        }

        /**
         * Covariant return type: code holding a TTextListItem gets a String without a cast.
         */
        @Override
        public String getValue() {
            return value;
        }

        public TParamType getType() {
            return type;
        }
    }
}
