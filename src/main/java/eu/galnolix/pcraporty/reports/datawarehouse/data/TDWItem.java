/*
 * Describes one column or dimension a data-warehouse report can use: its table and column names,
 * join settings, SQL fragment, aliases, optional custom expressions and an optional link to
 * another item. Setters return the item itself, so a definition can be built in one chained
 * expression. The copy constructor duplicates every instance field by reflection and shares
 * referenced objects with the source. Equality and hashing look only at the caption, the name,
 * join and SQL fields and the description flag. Because getId hands out the item itself, any
 * comparison of ids goes through that equality.
 */
package eu.galnolix.pcraporty.reports.datawarehouse.data;

import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TSimpleUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TDWItem implements Serializable, TSimpleUtil.IItem {
	private static final long serialVersionUID = 1L;
	
	public TDWItem(){
		
	}
	
	/**
	 * Runs the two-argument constructor first and then sets the column name, so these three values
	 * are set and every other field keeps its default.
	 */
	public TDWItem(String colName, String tableName, String caption) {
		this(tableName, caption);
		this.colName = colName;
	}

	/**
	 * Leaves colName null, so an item built this way names only a table and a caption.
	 */
	public TDWItem(String tableName, String caption) {
		this.tableName = tableName;
		this.caption = caption;
	}

	/**
	 * Shallow copy: the constructor chain sets column, table and caption, then each non-static
	 * declared field is overwritten with the source's value, those three included. Object fields
	 * such as drillDownNextLevel, columnsToShowName and the custom expressions end up shared with
	 * the source, not cloned. A null item fails at the first getter with NullPointerException,
	 * before the try block is reached.
	 */
	public TDWItem(TDWItem item) {
		this(item.getColName(), item.getTableName(), item.getCaption());
		try {
			for (Field field : this.getClass().getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					field.set(this, item.getClass().getDeclaredField(field.getName()).get(item));
				}
			}
		} catch (Exception e) {
			// A reflection failure is only printed. The copy is then left part done: fields after
			// the failing one keep the constructor-chain values or their defaults.
			e.printStackTrace();
		}
	}
	
	/**
	 * This field and fromJoin, isParent, shortcut, joinAdditionalContition, queryToReferInMain,
	 * alias, subAlias, dimensionName, drillDownNextLevel, firstColumnAsId, columnsToShowName and
	 * both custom expressions play no part in equals or hashCode. Two items that differ only in
	 * these compare equal.
	 */
	private boolean takePreviousSibilings;

	private boolean description;
	private String colName;
	private String tableName;
	private boolean fromJoin;
	private String mainReferenceColName;
	private boolean isParent;
	private String caption;
	private String columnIdInMainQuery;
	private String shortcut;
	
	private String columnIdName;
	private String joinTableName;
	private String joinColumnName;
	private String joinReferenceColumn;
	private String joinAdditionalContition;
	
	private String sqlFragment;
	private String queryToReferInMain;
	private String joinColumnInMainName;
	
	private String alias;
	
	private String subAlias;
	
	private String columnToReferOnlyInMainQuery;

	private String dimensionName;

	/**
	 * Reference to another item, which lets items link into a chain; it is stored as given.
	 */
	private TDWItem drillDownNextLevel;

	private boolean firstColumnAsId;

	/**
	 * May stay null; the getter turns that into an empty list, so readers need no null check.
	 */
	private Collection<TDWItem> columnsToShowName;
	
	/**
	 * Null means there is no expression; hasCustomExpression and hasSummaryCustomExpression test
	 * exactly this.
	 */
	private TDWCustomExpression customExpression;
	
	private TDWCustomExpression summaryCustomExpression;
	
	public boolean isTakePreviousSibilings() {
		return takePreviousSibilings;
	}

	public TDWItem setTakePreviousSibilings(boolean takePreviousSibilings) {
		this.takePreviousSibilings = takePreviousSibilings;
		return this;
	}

	public boolean isDescription() {
		return description;
	}

	public TDWItem setDescription(boolean description) {
		this.description = description;
		return this;
	}

	public boolean isFirstColumnAsId() {
		return firstColumnAsId;
	}

	public String getColumnIdInMainQuery() {
		return this.columnIdInMainQuery;
	}

	public TDWItem setColumnIdInMainQuery(String columnIdInMainQuery) {
		this.columnIdInMainQuery = columnIdInMainQuery;
		return this;
	}

	public TDWItem setFirstColumnAsId(boolean firstColumnAsId) {
		this.firstColumnAsId = firstColumnAsId;
		return this;
	}

	public String getColName() {
		return colName;
	}

	public TDWItem setColName(String colName) {
		this.colName = colName;
		return this;
	}

	public String getTableName() {
		return tableName;
	}

	public TDWItem setTableName(String tableName) {
		this.tableName = tableName;
		return this;
	}

	public boolean isFromJoin() {
		return fromJoin;
	}

	public TDWItem setFromJoin(boolean fromJoin) {
		this.fromJoin = fromJoin;
		return this;
	}

	public String getMainReferenceColName() {
		return mainReferenceColName;
	}

	public TDWItem setMainReferenceColName(String mainReferenceColName) {
		this.mainReferenceColName = mainReferenceColName;
		return this;
	}

	@Override
	public String getCaption() {
		return caption;
	}

	public TDWItem setCaption(String caption) {
		this.caption = caption;
		return this;
	}

	public TDWItem getDrillDownNextLevel() {
		return drillDownNextLevel;
	}

	public TDWItem setDrillDownNextLevel(TDWItem drillDownNextLevel) {
		this.drillDownNextLevel = drillDownNextLevel;
		return this;
	}

	public String getShortcut() {
		return shortcut;
	}

	public TDWItem setShortcut(String shortcut) {
		this.shortcut = shortcut;
		return this;
	}

	@Override
	public String toString() {
		// Shows the caption, which is still null after the no-argument constructor.
		return caption;
	}

	public String getColumnToReferOnlyInMainQuery() {
		return columnToReferOnlyInMainQuery;
	}

	public TDWItem setColumnToReferOnlyInMainQuery(String columnToReferOnlyInMainQuery) {
		this.columnToReferOnlyInMainQuery = columnToReferOnlyInMainQuery;
		return this;
	}

	public String getDimensionName() {
		return dimensionName;
	}

	public TDWItem setDimensionName(String dimensionName) {
		this.dimensionName = dimensionName;
		return this;
	}

	public String getJoinColumnInMainName() {
		return joinColumnInMainName;
	}

	public TDWItem setJoinColumnInMainName(String joinColumnInMainName) {
		this.joinColumnInMainName = joinColumnInMainName;
		return this;
	}

	public List<TDWItem> getColumnsToShowName() {
		// Either branch builds a new ArrayList, so callers may add to or remove from the result
		// without changing the stored collection. The TDWItem elements themselves are shared.
		return !TObjectUtil.nullOrEmpty(columnsToShowName) ? new ArrayList<TDWItem>(columnsToShowName) : new ArrayList<TDWItem>();
	}

	public TDWItem setColumnsToShowName(Collection<TDWItem> columnsToShowName) {
		this.columnsToShowName = columnsToShowName;
		return this;
	}

	public String getColumnIdName() {
		return columnIdName;
	}

	public TDWItem setColumnIdName(String columnIdName) {
		this.columnIdName = columnIdName;
		return this;
	}

	public String getJoinReferenceColumn() {
		return joinReferenceColumn;
	}

	public TDWItem setJoinReferenceColumn(String joinReferenceColumn) {
		this.joinReferenceColumn = joinReferenceColumn;
		return this;
	}

	public String getJoinTableName() {
		return joinTableName;
	}

	public TDWItem setJoinTableName(String joinTableName) {
		this.joinTableName = joinTableName;
		return this;
	}

	public String getJoinColumnName() {
		return joinColumnName;
	}

	public TDWItem setJoinColumnName(String joinColumnName) {
		this.joinColumnName = joinColumnName;
		return this;
	}

	public String getSqlFragment() {
		return sqlFragment;
	}

	public TDWItem setSqlFragment(String sqlCode) {
		this.sqlFragment = sqlCode;
		return this;
	}

	public String getAlias() {
		return alias;
	}

	public TDWItem setAlias(String alias) {
		this.alias = alias;
		return this;
	}
	
	public String getSubAlias() {
		return subAlias;
	}

	public TDWItem setSubAlias(String subAlias) {
		this.subAlias = subAlias;
		return this;
	}

	public String getQueryToReferInMain() {
		return queryToReferInMain;
	}

	public TDWItem setQueryToReferInMain(String queryToReferInMain) {
		this.queryToReferInMain = queryToReferInMain;
		return this;
	}

	public boolean hasCustomExpression() {
		return customExpression!=null;
	}

	public TDWCustomExpression getCustomExpression() {
		return customExpression;
	}
	
	public TDWItem setCustomExpression(TDWCustomExpression customExpression) {
		this.customExpression = customExpression;
		return this;
	}

	public boolean hasSummaryCustomExpression() {
		return summaryCustomExpression!=null;
	}

	public TDWCustomExpression getSummaryCustomExpression() {
		return summaryCustomExpression;
	}
	
	public TDWItem setSummaryCustomExpression(TDWCustomExpression customExpression) {
		this.summaryCustomExpression = customExpression;
		return this;
	}

	@Override
	public Object getId() {
		// Returns the item itself as its id, so any comparison of ids uses equals and hashCode
		// below rather than a separate key.
		return this;
	}

	/**
	 * Pairs an expression string with the items it draws values from. Both are fixed at
	 * construction and have no setters. The collection is kept by reference, so changes made to it
	 * from outside show through getRelatedValues.
	 */
	public static class TDWCustomExpression implements Serializable{
		private static final long serialVersionUID = 1L;
		public TDWCustomExpression(String expression, Collection<TDWItem> relatedValues) {
			this.expression=expression;
			this.relatedValues=relatedValues;
		}
		private String expression;
		private Collection<TDWItem> relatedValues;
		
		public String getExpression() {
			return expression;
		}
		public Collection<TDWItem> getRelatedValues() {
			return relatedValues;
		}
	}

	public boolean isParent() {
		return isParent;
	}

	public TDWItem setParent(boolean isParent) {
		this.isParent = isParent;
		return this;
	}

	@Override
	public int hashCode() {
		// Mixes the same thirteen fields that equals compares, in a fixed order with multiplier
		// 31, so equal items always get equal hashes. Each of these fields has a setter: changing
		// one while the item is in a HashSet or is a HashMap key changes its hash, and the entry
		// can then no longer be found.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((caption == null) ? 0 : caption.hashCode());
		result = prime * result + ((colName == null) ? 0 : colName.hashCode());
		result = prime * result + ((columnIdInMainQuery == null) ? 0 : columnIdInMainQuery.hashCode());
		result = prime * result + ((columnIdName == null) ? 0 : columnIdName.hashCode());
		result = prime * result + ((columnToReferOnlyInMainQuery == null) ? 0 : columnToReferOnlyInMainQuery.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (description ? 1231 : 1237);
		result = prime * result + ((joinColumnInMainName == null) ? 0 : joinColumnInMainName.hashCode());
		result = prime * result + ((joinColumnName == null) ? 0 : joinColumnName.hashCode());
		result = prime * result + ((joinReferenceColumn == null) ? 0 : joinReferenceColumn.hashCode());
		result = prime * result + ((joinTableName == null) ? 0 : joinTableName.hashCode());
		result = prime * result + ((mainReferenceColName == null) ? 0 : mainReferenceColName.hashCode());
		result = prime * result + ((sqlFragment == null) ? 0 : sqlFragment.hashCode());
		result = prime * result + ((tableName == null) ? 0 : tableName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Needs an exact class match: a subclass instance never equals a plain TDWItem, which
		// keeps equals symmetric.
		if (getClass() != obj.getClass())
			return false;
		TDWItem other = (TDWItem) obj;
		// Each pair of fields is compared null-safely: both null counts as equal, and one null as
		// different.
		if (caption == null) {
			if (other.caption != null)
				return false;
		} else if (!caption.equals(other.caption))
			return false;
		if (colName == null) {
			if (other.colName != null)
				return false;
		} else if (!colName.equals(other.colName))
			return false;
		if (columnIdInMainQuery == null) {
			if (other.columnIdInMainQuery != null)
				return false;
		} else if (!columnIdInMainQuery.equals(other.columnIdInMainQuery))
			return false;
		if (columnIdName == null) {
			if (other.columnIdName != null)
				return false;
		} else if (!columnIdName.equals(other.columnIdName))
			return false;
		if (columnToReferOnlyInMainQuery == null) {
			if (other.columnToReferOnlyInMainQuery != null)
				return false;
		} else if (!columnToReferOnlyInMainQuery.equals(other.columnToReferOnlyInMainQuery))
			return false;
		if (description != other.description)
			return false;
		if (joinColumnInMainName == null) {
			if (other.joinColumnInMainName != null)
				return false;
		} else if (!joinColumnInMainName.equals(other.joinColumnInMainName))
			return false;
		if (joinColumnName == null) {
			if (other.joinColumnName != null)
				return false;
		} else if (!joinColumnName.equals(other.joinColumnName))
			return false;
		if (joinReferenceColumn == null) {
			if (other.joinReferenceColumn != null)
				return false;
		} else if (!joinReferenceColumn.equals(other.joinReferenceColumn))
			return false;
		if (joinTableName == null) {
			if (other.joinTableName != null)
				return false;
		} else if (!joinTableName.equals(other.joinTableName))
			return false;
		if (mainReferenceColName == null) {
			if (other.mainReferenceColName != null)
				return false;
		} else if (!mainReferenceColName.equals(other.mainReferenceColName))
			return false;
		if (sqlFragment == null) {
			if (other.sqlFragment != null)
				return false;
		} else if (!sqlFragment.equals(other.sqlFragment))
			return false;
		if (tableName == null) {
			if (other.tableName != null)
				return false;
		} else if (!tableName.equals(other.tableName))
			return false;
		return true;
	}

	public String getJoinAdditionalContition() {
		return joinAdditionalContition;
	}

	public TDWItem setJoinAdditionalContition(String joinAdditionalContition) {
		this.joinAdditionalContition = joinAdditionalContition;
		return this;
	}
}
