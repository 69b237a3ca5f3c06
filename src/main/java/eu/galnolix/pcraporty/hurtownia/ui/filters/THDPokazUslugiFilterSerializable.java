/*
 * Holds the saved state of the services filter: one flag, false by default, tagged with the
 * F_USLUGI element id. Its setter returns the object so that calls can be chained.
 */
package eu.galnolix.pcraporty.hurtownia.ui.filters;

import eu.galnolix.pcraporty.hurtownia.ui.IHDViewerElement;

@SuppressWarnings("serial")
public class THDPokazUslugiFilterSerializable extends THDFilterSerializable {
	private static final long serialVersionUID = 1L;
	
	private Boolean pokazUslugi = new Boolean(false);

	public THDPokazUslugiFilterSerializable() {
		super(IHDViewerElement.HDViewerElementId.F_USLUGI);
	}

	public Boolean getPokazUslugi() {
		return pokazUslugi;
	}

	public THDPokazUslugiFilterSerializable setPokazUslugi(Boolean pokazUslugi) {
		this.pokazUslugi = pokazUslugi;
		return this;
	}
}
