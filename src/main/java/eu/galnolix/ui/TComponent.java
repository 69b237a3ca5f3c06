/*
 * Pairs a label with a component and, on request, builds a horizontal row that shows the label at
 * a fixed pixel width, followed by the component. Both are vertically centred.
 */
package eu.galnolix.ui;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;

import java.io.Serializable;

/**
 * A label and a component shown in one row (createContent).
 */
public class TComponent implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Label label;
    private final Component component;

    public TComponent(Label label, Component component) {
        this.label = label;
        this.component = component;
    }

    public Label getLabel() {
        return label;
    }

    public Component getComponent() {
        return component;
    }

    /** The row with the label labelWidth pixels wide. */
    public HorizontalLayout createContent(int labelWidth) {
        // This changes the shared label itself, so the width from the latest call applies wherever
        // the label is shown.
        label.setWidth(labelWidth, com.vaadin.server.Sizeable.Unit.PIXELS);
        // A Vaadin component has only one parent, so a second call moves the label and the
        // component into the new row.
        HorizontalLayout hl = new HorizontalLayout(label, component);
        hl.setSpacing(true);
        hl.setComponentAlignment(label, Alignment.MIDDLE_LEFT);
        hl.setComponentAlignment(component, Alignment.MIDDLE_LEFT);
        return hl;
    }
}
