/*
 * Holds, in the nested TMainElementData, the settings for one data warehouse dimension layout. It
 * keeps the items that can be shown and those chosen for display, dimension data and chosen groups
 * as nested maps of TDWItem, a table name, and sort columns with their directions. Every setter
 * returns the same instance, so one object can be filled by chained calls.
 */
package eu.galnolix.pcraporty.reports.datawarehouse.ui;

import eu.galnolix.pcraporty.reports.datawarehouse.data.TDWItem;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class TDWDimensionLayoutComponent {

	/**
	 * Non-static inner class, so each instance is created through an enclosing
	 * TDWDimensionLayoutComponent instance.
	 */
	public class TMainElementData implements Serializable {
		private static final long serialVersionUID = 1L;
		private List<TDWItem> valuesToShow;
		private List<TDWItem> choosenValuesToShow;
		/**
		 * Two levels of TDWItem keys lead to a list of TDWItem; the getter returns this stored map
		 * itself, so callers that change it change this object's data.
		 */
		private Map<TDWItem, Map<TDWItem, List<TDWItem>>> dimensionData;
		private List<TDWItem> choosenDimensions;
		private Map<TDWItem, Map<TDWItem, List<TDWItem>>> choosenGroupsAndDescriptions;
		private String tableName;
		/**
		 * Sort columns and sort directions are separate arrays, and nothing here checks that their
		 * lengths match or that their entries line up by index.
		 */
		private String[] sortedPropertyIds;
		private Boolean[] sortAscending;

		public String[] getSortedPropertyIds() {
			return sortedPropertyIds;
		}

		/**
		 * Keeps the array reference as given, without copying, and returns this for chaining.
		 */
		public TMainElementData setSortedPropertyIds(String[] sortedPropertyIds) {
			this.sortedPropertyIds = sortedPropertyIds;
			return this;
		}

		public Boolean[] getSortAscending() {
			return sortAscending;
		}

		public TMainElementData setSortAscending(Boolean[] ascending) {
			this.sortAscending = ascending;
			return this;
		}

		public List<TDWItem> getValuesToShow() {
			return valuesToShow;
		}

		public TMainElementData setValuesToShow(List<TDWItem> valuesToShow) {
			this.valuesToShow = valuesToShow;
			return this;
		}

		public List<TDWItem> getChoosenValuesToShow() {
			return choosenValuesToShow;
		}

		public TMainElementData setChoosenValuesToShow(List<TDWItem> choosenValuesToShow) {
			this.choosenValuesToShow = choosenValuesToShow;
			return this;
		}

		public Map<TDWItem, Map<TDWItem, List<TDWItem>>> getDimensionData() {
			return dimensionData;
		}

		public TMainElementData setDimensionData(Map<TDWItem, Map<TDWItem, List<TDWItem>>> dimensionData) {
			this.dimensionData = dimensionData;
			return this;
		}

		public List<TDWItem> getChoosenDimensions() {
			return choosenDimensions;
		}

		public TMainElementData setChoosenDimensions(List<TDWItem> choosenDimensions) {
			this.choosenDimensions = choosenDimensions;
			return this;
		}

		public Map<TDWItem, Map<TDWItem, List<TDWItem>>> getChoosenGroupsAndDescriptions() {
			return choosenGroupsAndDescriptions;
		}

		public TMainElementData setChoosenGroupsAndDescriptions(Map<TDWItem, Map<TDWItem, List<TDWItem>>> choosenGroupsAndDescriptions) {
			this.choosenGroupsAndDescriptions = choosenGroupsAndDescriptions;
			return this;
		}

		public String getTableName() {
			return tableName;
		}

		public TMainElementData setTableName(String tableName) {
			this.tableName = tableName;
			return this;
		}
	}
}
