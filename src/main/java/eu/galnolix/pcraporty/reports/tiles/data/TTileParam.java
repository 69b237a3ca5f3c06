package eu.galnolix.pcraporty.reports.tiles.data;

import java.io.Serializable;

/**
 * Parametr kafelka kasjera: nazwa do wyswietlenia, wartosc i jej klasa. Wartosc wyliczana
 * (countedValue) nie jest czytana z wiersza danych, tylko liczona z innych parametrow.
 */
public class TTileParam<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String paramName;
    private T paramValue;
    private final Class<T> valueClass;
    private final boolean countedValue;

    public TTileParam(String paramName, T paramValue, Class<T> valueClass) {
        this(paramName, paramValue, valueClass, false);
    }

    public TTileParam(String paramName, T paramValue, Class<T> valueClass, boolean countedValue) {
        this.paramName = paramName;
        this.paramValue = paramValue;
        this.valueClass = valueClass;
        this.countedValue = countedValue;
    }

    public String getParamName() {
        return paramName;
    }

    public T getParamValue() {
        return paramValue;
    }

    public void setParamValue(T paramValue) {
        this.paramValue = paramValue;
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    public boolean isCountedValue() {
        return countedValue;
    }
}
