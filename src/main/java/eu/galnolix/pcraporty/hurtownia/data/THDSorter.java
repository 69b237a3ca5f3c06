/*
 * Ordered map from property id to a sort setting, kept in insertion order.
 */
package eu.galnolix.pcraporty.hurtownia.data;

import eu.galnolix.pcraporty.hurtownia.data.IHDInputParams.IHDSorter;
import java.util.LinkedHashMap;

public class THDSorter implements IHDInputParams.IHDSorter {
	LinkedHashMap<String, String> propToSort = new LinkedHashMap<String, String>();

	public THDSorter() {
		super();
	}

	@Override
	public LinkedHashMap<String, String> getPropertyIdsToSort() {
		return propToSort;
	}

	/**
	 * Keeps the given map itself, so later adds write into the caller's map.
	 */
	@Override
	public IHDSorter setPropertyIdsToSort(LinkedHashMap<String, String> props) {
		this.propToSort = props;
		return this;
	}

	/**
	 * Adding a property id again replaces its sort setting but keeps its first position.
	 */
	@Override
	public IHDSorter addPropertyIdToSort(String propId, String sort) {
		propToSort.put(propId, sort);
		return this;
	}
}
