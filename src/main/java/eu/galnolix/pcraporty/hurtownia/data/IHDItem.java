/*
 * A Vaadin item that carries its grouping path as ordered values, each tagged with its property
 * and dimension.
 */
package eu.galnolix.pcraporty.hurtownia.data;

import com.vaadin.data.Item;

import java.util.LinkedList;

public interface IHDItem extends Item {
	
	interface IHDItemId{
		Object getValue();
		String getPropertyId();
		int getDimensionId();
	}
	
	LinkedList<IHDItemId> getGroupInfo();
}
