package eu.galnolix.ui;

import com.vaadin.ui.ComboBox;

/**
 * Factory of edit fields.
 */
public class TFieldFactory {

    /** A combo with the given values (the values themselves are the item ids). */
    public static ComboBox createComboBoxField(String caption, Object[] values) {
        ComboBox cb = new ComboBox(caption);
        for (Object v : values) {
            cb.addItem(v);
            cb.setItemCaption(v, String.valueOf(v));
        }
        cb.setNullSelectionAllowed(false);
        cb.setTextInputAllowed(false);
        cb.setImmediate(true);
        return cb;
    }
}
