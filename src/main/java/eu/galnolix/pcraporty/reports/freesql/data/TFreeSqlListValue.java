package eu.galnolix.pcraporty.reports.freesql.data;

import java.io.Serializable;

/**
 * Wartosc wlasnej listy parametru w edytorze definicji raportu wolnego SQL, z typem danych
 * parametru z chwili dodania.
 */
public class TFreeSqlListValue implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String value;
    private final String description;
    private final TFreeSqlDataType dataType;

    public TFreeSqlListValue(String value, String description, TFreeSqlDataType dataType) {
        this.value = value;
        this.description = description;
        this.dataType = dataType;
    }

    public String getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }

    public TFreeSqlDataType getDataType() {
        return dataType;
    }
}
