// Stand-in for the MessageBox add-on's Icon: the symbol shown beside the message (a core Vaadin FontAwesome glyph).
package de.steinwedel.messagebox;

import com.vaadin.server.FontAwesome;

public enum Icon {
    NONE(null), INFO(FontAwesome.INFO_CIRCLE), QUESTION(FontAwesome.QUESTION_CIRCLE), WARN(FontAwesome.WARNING), ERROR(FontAwesome.TIMES_CIRCLE);

    private final FontAwesome glyph;

    Icon(FontAwesome glyph) {
        this.glyph = glyph;
    }

    FontAwesome getGlyph() {
        return glyph;
    }
}
