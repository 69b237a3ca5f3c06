/*
 * Vaadin PropertysetItem that also holds the list of IHDItemId values it was built with and
 * returns that same list from getGroupInfo.
 */
package eu.galnolix.pcraporty.hurtownia.data;

import com.vaadin.data.util.PropertysetItem;

import java.util.LinkedList;

class THDItem extends PropertysetItem implements IHDItem {
	private static final long serialVersionUID = 1L;
	private LinkedList<IHDItemId> id;

	public THDItem(LinkedList<IHDItemId> id) {
		super();
		this.id = id;
	}

	@Override
	public LinkedList<IHDItemId> getGroupInfo() {
		return id;
	}
}
