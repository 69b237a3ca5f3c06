/*
 * Holds one form parameter's caption, value and chosen flag, all fixed in the constructor, and is
 * serializable.
 */
package eu.galnolix.pcutils;

import java.io.Serializable;

/**
 * Parametr z formularza: opis, wartosc i czy zostal wybrany.
 */
public class TParamData implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String caption;
    private final Object value;
    /**
     * Whether the user chose this parameter, kept separately from value, which can be null.
     */
    private final boolean choosen;

    public TParamData(String caption, Object value, boolean choosen) {
        this.caption = caption;
        this.value = value;
        this.choosen = choosen;
    }

    public String getCaption() {
        return caption;
    }

    public Object getValue() {
        return value;
    }

    public boolean isChoosen() {
        return choosen;
    }
}
