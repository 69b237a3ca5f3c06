/*
 * Wraps a StringBuilder and appends each argument in order through StringBuilder.append(Object),
 * so a null element adds the text null and a null array adds nothing.
 */
package eu.galnolix.pcutils;

import java.io.Serializable;

/**
 * StringBuilder dopisujacy wiele elementow naraz (uzywany glownie do skladania zapytan SQL).
 */
public class TStringBuilder implements Serializable {
    private static final long serialVersionUID = 1L;

    private final StringBuilder builder = new StringBuilder();

    public TStringBuilder(Object... elements) {
        append(elements);
    }

    public TStringBuilder append(Object... elements) {
        if (elements != null) {
            for (Object e : elements) {
                builder.append(e);
            }
        }
        return this;
    }

    /**
     * Returns the live builder, so text appended through it also shows up in toString.
     */
    public StringBuilder getBuilder() {
        return builder;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
