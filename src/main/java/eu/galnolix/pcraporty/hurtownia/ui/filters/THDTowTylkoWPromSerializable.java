/*
 * Carries the state of the promotion filter: the two-period mode flag and an int option. The
 * option is 0 when the checkbox is off, and 1 or 2 for the chosen period when it is on.
 */
package eu.galnolix.pcraporty.hurtownia.ui.filters;

import eu.galnolix.pcraporty.hurtownia.ui.IHDViewerElement;

public class THDTowTylkoWPromSerializable extends THDFilterSerializable {
	private static final long	serialVersionUID	= 1L;

	private boolean						dwaOkresy;
	private int 							tylkoWPromocjiOption;

	/**
	 * The id is always F_TOW_TYLKO_W_PROMOCJI, so no caller chooses it.
	 */
	public THDTowTylkoWPromSerializable() {
		super(IHDViewerElement.HDViewerElementId.F_TOW_TYLKO_W_PROMOCJI);
	}

	public boolean isDwaOkresy() {
		return dwaOkresy;
	}

	public void setDwaOkresy(final boolean dwaOkresy) {
		this.dwaOkresy = dwaOkresy;
	}

	public int getTylkoWPromocjiOption() {
		return tylkoWPromocjiOption;
	}

	public void setTylkoWPromocjiOption(final int tylkoWPromocjiVal) {
		this.tylkoWPromocjiOption = tylkoWPromocjiVal;
	}

}
