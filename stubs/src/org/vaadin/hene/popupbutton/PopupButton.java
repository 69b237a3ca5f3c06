// Stand-in for the PopupButton add-on: a core Vaadin Button that shows its content component in a
// small non-modal Window at the click position.
package org.vaadin.hene.popupbutton;

import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;

public class PopupButton extends Button {

    private static final long serialVersionUID = 1L;

    private Component content;
    private Window popup;

    public PopupButton() {
        this(null);
    }

    public PopupButton(String caption) {
        super(caption);
        addClickListener(new ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(ClickEvent event) {
                if (popup != null) {
                    setPopupVisible(false);
                } else {
                    openPopup(event.getClientX(), event.getClientY());
                }
            }
        });
    }

    public void setContent(Component content) {
        this.content = content;
    }

    public Component getContent() {
        return content;
    }

    public void setPopupVisible(boolean visible) {
        if (visible && popup == null) {
            openPopup(-1, -1);
        } else if (!visible && popup != null) {
            popup.close();
        }
    }

    public boolean isPopupVisible() {
        return popup != null;
    }

    private void openPopup(int x, int y) {
        popup = new Window();
        popup.setResizable(false);
        popup.setSizeUndefined();
        popup.setContent(content);
        // With no click position, as from setPopupVisible(true), the window is centred in the
        // browser window; the add-on opens its popup next to the button instead.
        if (x < 0) {
            popup.center();
        } else {
            popup.setPositionX(x);
            popup.setPositionY(y);
        }
        popup.addCloseListener(new Window.CloseListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void windowClose(Window.CloseEvent e) {
                // frees the content so it can be shown again next time
                e.getWindow().setContent(null);
                popup = null;
            }
        });
        UI.getCurrent().addWindow(popup);
    }
}
