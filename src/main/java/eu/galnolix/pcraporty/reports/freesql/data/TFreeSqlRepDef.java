/*
 * Holds one free-SQL report definition: its identity (group and id), a description, the query text
 * and an ordered list of parameter definitions, each of which may carry its own list of item
 * values and the value the user picked. Report and parameter definitions are filled through
 * setters, so every field is null until set, while list items get their two fields once through
 * the constructor. The caption shown for a report is its id alone. Equality and hashing ignore the
 * query, description and parameters, so editing those never changes which definition an object
 * matches.
 */
package eu.galnolix.pcraporty.reports.freesql.data;

import eu.galnolix.ui.TSimpleUtil;

import java.io.Serializable;
import java.util.List;

/**
 * Definicja raportu wolnego SQL (element report pliku sqlreports.xml): zapytanie i jego parametry.
 */
public class TFreeSqlRepDef implements TSimpleUtil.IItem, Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String group;
    private String description;
    private String sqlQuery;
    /**
     * Stored by reference exactly as passed in; null until setParamDefs is called.
     */
    private List<TFreeSqlParamDef> paramDefs;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSQLQuery() {
        return sqlQuery;
    }

    public void setSqlQuery(String sqlQuery) {
        this.sqlQuery = sqlQuery;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes parameters through it
     * changes this definition.
     */
    public List<TFreeSqlParamDef> getParamDefs() {
        return paramDefs;
    }

    public void setParamDefs(List<TFreeSqlParamDef> paramDefs) {
        this.paramDefs = paramDefs;
    }

    @Override
    public String getCaption() {
        // Because only the id is used, two reports with the same id in different groups show the
        // same caption even though equals treats them as different.
        return getId();
    }

    /**
     * Raport jest identyfikowany przez grupe i id (jak TFreeSQLReportData), wiec definicja
     * odczytana ponownie z pliku jest rowna wczesniej odczytanej (usuwanie przez deleteRepDefs).
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null field adds 0, and the same two fields are compared in equals, keeping the equals
        // and hashCode contract. Example: group null, id "A" gives 31*1+0 = 31, then 31*31+65 =
        // 1026.
        result = prime * result + ((group == null) ? 0 : group.hashCode());
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        TFreeSqlRepDef other = (TFreeSqlRepDef) obj;
        // Each field is compared null-safely, so two definitions with null groups and equal ids
        // are equal; a subclass instance never is, because of the getClass check above.
        return (group == null ? other.group == null : group.equals(other.group))
                && (id == null ? other.id == null : id.equals(other.id));
    }

    /**
     * Definicja parametru zapytania (element parameter). currentValue to wartosc wybrana przez
     * uzytkownika; zapisywana razem z konfiguracja raportu (serializacja), nie w pliku XML.
     */
    public static class TFreeSqlParamDef implements Serializable {
        private static final long serialVersionUID = 1L;
        private String id;
        private String displayname;
        /**
         * type, source and multi are kept as the raw strings they were set to; nothing in this
         * class parses or validates them.
         */
        private String type;
        private String source;
        private String multi;
        private String predefinedListId;
        private String predefinedPeriodId;
        private List<TFreeSQLListValueDef> listValueDefs;
        /**
         * Typed as Object so any kind of selected value fits; for the enclosing definition to
         * serialize, the value put here must itself be serializable.
         */
        private Object currentValue;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDisplayname() {
            return displayname;
        }

        public void setDisplayname(String displayname) {
            this.displayname = displayname;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getMulti() {
            return multi;
        }

        public void setMulti(String multi) {
            this.multi = multi;
        }

        public String getPredefinedListId() {
            return predefinedListId;
        }

        public void setPredefinedListId(String predefinedListId) {
            this.predefinedListId = predefinedListId;
        }

        public String getPredefinedPeriodId() {
            return predefinedPeriodId;
        }

        public void setPredefinedPeriodId(String predefinedPeriodId) {
            this.predefinedPeriodId = predefinedPeriodId;
        }

        public List<TFreeSQLListValueDef> getListValueDefs() {
            return listValueDefs;
        }

        public void setListValueDefs(List<TFreeSQLListValueDef> listValueDefs) {
            this.listValueDefs = listValueDefs;
        }

        public Object getCurrentValue() {
            return currentValue;
        }

        public void setCurrentValue(Object currentValue) {
            this.currentValue = currentValue;
        }

        /**
         * Pozycja wlasnej listy wartosci parametru (element item): wartosc i jej opis.
         */
        public static class TFreeSQLListValueDef implements Serializable {
            private static final long serialVersionUID = 1L;
            private String id;
            private String description;

            /**
             * There are no setters, so id and description stay as given here for the object's
             * whole life.
             */
            public TFreeSQLListValueDef(String id, String description) {
                this.id = id;
                this.description = description;
            }

            public String getId() {
                return id;
            }

            public String getDescription() {
                return description;
            }
        }
    }
}
