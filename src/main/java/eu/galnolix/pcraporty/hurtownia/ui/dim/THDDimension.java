/*
 * Describes one analysis dimension: a numeric id, a caption, an ordered list of grouping options,
 * the option currently selected, and an insertion-ordered map of description property ids to
 * captions. addGroupOption links each option back to its dimension. An option can chain to another
 * option through drillDownNextLevel. The static getTableName maps dimension ids to table names.
 * Equality and hashing use caption, group options, id and the description flag, but not the
 * current selection.
 */
package eu.galnolix.pcraporty.hurtownia.ui.dim;

import eu.galnolix.pcutils.TObjectUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class THDDimension implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * One way of grouping a dimension, keyed by a property id. Its setters return this so that
	 * options can be built in a single chained expression, and toString shows the caption.
	 */
	public static class THDDimGroupOption {
		private String propertyId;
		private String caption;
		private boolean isParent;
		// jezeli daneo krotu wybrano jako element do rozpisania, to pobierz
		// wszystkie elementy tego samego poziomu
		private boolean takePreviousSibilings;
		private THDDimGroupOption drillDownNextLevel;
		/**
		 * LinkedHashMap keeps descriptions in the order they were added.
		 */
		private Map<String, String> descriptions = new LinkedHashMap<String, String>();
		/**
		 * Back-reference, set by THDDimension.addGroupOption rather than by the code that builds
		 * the option.
		 */
		private THDDimension dimension;
		private int containerGroupOption = 0;


		public THDDimension getDimension() {
			return dimension;
		}

		public void setDimension(THDDimension dimension) {
			this.dimension = dimension;
		}

		public boolean isTakePreviousSibilings() {
			return takePreviousSibilings;
		}

		public THDDimGroupOption setTakePreviousSibilings(boolean takePreviousSibilings) {
			this.takePreviousSibilings = takePreviousSibilings;
			return this;
		}

		public String getCaption() {
			return caption;
		}

		public THDDimGroupOption setCaption(String caption) {
			this.caption = caption;
			return this;
		}

		// jezeli nie null, to pozwala na rozpisanie elementow w drzewie
		public THDDimGroupOption getDrillDownNextLevel() {
			return drillDownNextLevel;
		}

		public THDDimGroupOption setDrillDownNextLevel(THDDimGroupOption drillDownNextLevel) {
			this.drillDownNextLevel = drillDownNextLevel;
			return this;
		}

		@Override
		public String toString() {
			return caption;
		}

		public boolean isParent() {
			return isParent;
		}

		public THDDimGroupOption setParent(boolean isParent) {
			this.isParent = isParent;
			return this;
		}

		public String getPropertyId() {
			return propertyId;
		}

		public THDDimGroupOption setPropertyId(String propertyId) {
			this.propertyId = propertyId;
			return this;
		}

		public Map<String, String> getDescriptions() {
			return descriptions;
		}

		/**
		 * Reusing a propId replaces its label but keeps its original position in the map order.
		 */
		public THDDimGroupOption addDescripion(String propId, String label) {
			this.descriptions.put(propId, label);
			return this;
		}

		public int getContainerGroupOption() {
			return containerGroupOption;
		}

		public THDDimGroupOption setContainerGroupOption(int containerGroupOption) {
			this.containerGroupOption = containerGroupOption;
			return this;
		}

	}

	private int id;
	private String caption;
	private LinkedList<THDDimGroupOption> groupOptions;
	private THDDimGroupOption selectedGroupOption;
	// propId -> Caption
	private Map<String, String> selectedDescriptions;
	private boolean previousGroupOptionsInDescription;

	public THDDimension(int id) {
		this.id = id;
		this.groupOptions = new LinkedList<THDDimGroupOption>();
		this.selectedDescriptions = new LinkedHashMap<String, String>();
		this.previousGroupOptionsInDescription = false;
	}

	public int getId() {
		return id;
	}

	public THDDimension setId(int id) {
		this.id = id;
		return this;
	}

	public String getCaption() {
		return caption;
	}

	@Override
	public String toString() {
		return this.caption;
	}

	public THDDimension setCaption(String caption) {
		this.caption = caption;
		return this;
	}

	public List<THDDimGroupOption> getGroupOptions() {
		return groupOptions;
	}

	/**
	 * The back-reference is overwritten, so an option added to two dimensions points to the one
	 * added last.
	 */
	public THDDimension addGroupOption(THDDimGroupOption g) {
		this.groupOptions.add(g);
		g.setDimension(this);
		return this;
	}

	/**
	 * Linear search that returns the first option with an equal property id, or null when none
	 * matches. Every stored option needs a non-null property id, because equals is called on it.
	 */
	public THDDimGroupOption findGroupOption(String propertyId) {
		for (THDDimGroupOption g : this.groupOptions)
			if (g.getPropertyId().equals(propertyId))
				return g;
		return null;
	}

	public void clearSelectedDescriptions() {
		selectedDescriptions.clear();
	}

	public THDDimGroupOption getSelectedGroupOption() {
		return selectedGroupOption;
	}

	public void setSelectedGroupOption(THDDimGroupOption selectedGroupOption) {
		this.selectedGroupOption = selectedGroupOption;
	}

	// mapa propIds -> Captions
	public Map<String, String> getSelectedDescriptions() {
		return selectedDescriptions;
	}

	public THDDimension addSelectedDescription(String propertyId, String caption) {
		selectedDescriptions.put(propertyId, caption);
		return this;
	}

	/**
	 * Copies the keys in insertion order into a new list, so changing the result does not change
	 * the map.
	 */
	public LinkedList<String> getSelectedDescriptionPropertyIds() {
		LinkedList<String> result = new LinkedList<String>();
		List<Map.Entry<String, String>> entryList = new ArrayList<Map.Entry<String, String>>(getSelectedDescriptions()
				.entrySet());
		for (Map.Entry<String, String> e : entryList)
			result.add(e.getKey());
		return result;
	}

	public String getTableName() {
		return getTableName(getId());
	}

	/**
	 * Ids 1 and 2 share dwdata, 4 and 8 share dwproducentview, and 7 and 10 share dwkontrahent.
	 * Any other id, including 3 and 9, returns an empty string; for example, getTableName(8) gives
	 * "dwproducentview".
	 */
	public static String getTableName(int dimId) {
		switch (dimId) {
		case 1:
		case 2:
			return "dwdata";
		case 4:
			return "dwproducentview";
		case 5:
			return "dwasort";
		case 6:
			return "dwtypdokview";
		case 7:
			return "dwkontrahent";
		case 8:
			return "dwproducentview";
		case 10:
			return "dwkontrahent";
		default:
			return "";
		}
	}

	public boolean isPreviousGroupOptionsInDescription() {
		return previousGroupOptionsInDescription;
	}

	public void setPreviousGroupOptionsInDescription(boolean previousGroupOptionsInDescription) {
		this.previousGroupOptionsInDescription = previousGroupOptionsInDescription;
	}

	/**
	 * Returns null for an empty list; otherwise returns the option added last.
	 */
	public THDDimGroupOption getLastGroupOption() {
		if (TObjectUtil.nullOrEmpty(this.groupOptions))
			return null;
		else
			return this.groupOptions.get(this.groupOptions.size() - 1);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((caption == null) ? 0 : caption.hashCode());
		result = prime * result + ((groupOptions == null) ? 0 : groupOptions.hashCode());
		result = prime * result + id;
		result = prime * result + (previousGroupOptionsInDescription ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		THDDimension other = (THDDimension) obj;
		if (caption == null) {
			if (other.caption != null)
				return false;
		} else if (!caption.equals(other.caption))
			return false;
		if (groupOptions == null) {
			if (other.groupOptions != null)
				return false;
		} else if (!groupOptions.equals(other.groupOptions))
			return false;
		if (id != other.id)
			return false;
		if (previousGroupOptionsInDescription != other.previousGroupOptionsInDescription)
			return false;
		return true;
	}

}
