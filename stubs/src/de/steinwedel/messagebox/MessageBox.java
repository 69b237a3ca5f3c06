// Stand-in for the MessageBox add-on's MessageBox: a modal core Vaadin Window with an icon, the
// message and the requested buttons; a button click closes it and tells the listener its ButtonId.
package de.steinwedel.messagebox;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

public class MessageBox implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Window window = new Window();
    private final Map<ButtonId, Button> buttons = new EnumMap<ButtonId, Button>(ButtonId.class);

    private MessageBox(Icon icon, String caption, Component content, final MessageBoxListener listener, ButtonId... buttonIds) {
        HorizontalLayout body = new HorizontalLayout();
        body.setSpacing(true);
        if (icon != null && icon.getGlyph() != null) {
            Label iconLabel = new Label("<span style=\"font-size:32px\">" + icon.getGlyph().getHtml() + "</span>", ContentMode.HTML);
            iconLabel.setSizeUndefined();
            body.addComponent(iconLabel);
        }
        body.addComponent(content);

        HorizontalLayout buttonBar = new HorizontalLayout();
        buttonBar.setSpacing(true);
        for (final ButtonId id : buttonIds) {
            Button b = new Button(id.getCaption(), new Button.ClickListener() {
                private static final long serialVersionUID = 1L;

                @Override
                public void buttonClick(Button.ClickEvent event) {
                    window.close();
                    if (listener != null) {
                        listener.buttonClicked(id);
                    }
                }
            });
            buttons.put(id, b);
            buttonBar.addComponent(b);
        }

        VerticalLayout layout = new VerticalLayout(body, buttonBar);
        layout.setMargin(true);
        layout.setSpacing(true);
        layout.setComponentAlignment(buttonBar, Alignment.MIDDLE_RIGHT);
        window.setContent(layout);
        window.setCaption(caption);
        window.setModal(true);
        window.setClosable(false);
        window.setResizable(false);
        window.setSizeUndefined();
        window.center();
        UI.getCurrent().addWindow(window);
    }

    /** Shows a dialog with any content component. */
    public static MessageBox showCustomized(Icon icon, String caption, Component content, MessageBoxListener listener, ButtonId... buttonIds) {
        return new MessageBox(icon, caption, content, listener, buttonIds);
    }

    /** Shows a dialog with a plain text message. */
    public static MessageBox showPlain(Icon icon, String caption, String message, MessageBoxListener listener, ButtonId... buttonIds) {
        Label label = new Label(message, ContentMode.TEXT);
        label.setSizeUndefined();
        return new MessageBox(icon, caption, label, listener, buttonIds);
    }

    /** Shows a dialog with a message in HTML. */
    public static MessageBox showHTML(Icon icon, String caption, String message, MessageBoxListener listener, ButtonId... buttonIds) {
        Label label = new Label(message, ContentMode.HTML);
        label.setSizeUndefined();
        return new MessageBox(icon, caption, label, listener, buttonIds);
    }

    public Button getButton(ButtonId buttonId) {
        return buttons.get(buttonId);
    }
}
