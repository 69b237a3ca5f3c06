/*
 * Base serializable state of a viewer filter. It holds only the viewer element id, which tells
 * which filter a saved snapshot belongs to, and subclasses add their own values.
 */
package eu.galnolix.pcraporty.hurtownia.ui.filters;

import eu.galnolix.pcraporty.hurtownia.ui.IHDViewerElement;

import java.io.Serializable;

public class THDFilterSerializable implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private IHDViewerElement.HDViewerElementId id;
	
	public THDFilterSerializable(IHDViewerElement.HDViewerElementId id) {
		super();
		this.id = id;
	}

	public IHDViewerElement.HDViewerElementId getId() {
		return id;
	}

}
