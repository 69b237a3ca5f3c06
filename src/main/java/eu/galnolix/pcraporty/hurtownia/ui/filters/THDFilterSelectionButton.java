/*
 * Small "Wybierz" button that opens the given selection module, restyled from a link into a small
 * button.
 */
package eu.galnolix.pcraporty.hurtownia.ui.filters;

import eu.galnolix.pcraporty.reports.general.ui.TSelectionButton;
import eu.galnolix.ui.ISelectableModule;

class THDFilterSelectionButton extends TSelectionButton {

	private static final long serialVersionUID = 1L;

	public THDFilterSelectionButton(ISelectableModule module) {
		super(module);
		removeStyleName("link");
		// setStyleName replaces all existing style names with "small".
		setStyleName("small");
		setCaption("Wybierz");
	}

	@Override
	public void refresh() {
	}

}
