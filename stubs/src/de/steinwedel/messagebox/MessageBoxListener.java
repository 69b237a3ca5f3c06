// Stand-in for the MessageBox add-on's MessageBoxListener: told which button closed the dialog.
package de.steinwedel.messagebox;

import java.io.Serializable;

public interface MessageBoxListener extends Serializable {

    void buttonClicked(ButtonId buttonId);
}
