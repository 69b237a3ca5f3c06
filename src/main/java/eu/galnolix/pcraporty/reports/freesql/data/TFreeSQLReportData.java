/*
 * Describes one stored free-SQL report: an id, a group name, a description, the SQL text and its
 * query parameters, each of which may carry a fixed list of id/description items. It takes part in
 * TSimpleUtil as an IItem, with the id used as both identifier and caption. Equality and hashing
 * use only groupName and id, so two reports with the same pair compare equal even when their SQL
 * or parameters differ. Every setter returns its receiver for chaining, and the nested types are
 * plain serializable holders.
 */
package eu.galnolix.pcraporty.reports.freesql.data;

import eu.galnolix.ui.TSimpleUtil;

import java.io.Serializable;
import java.util.List;

/**
 * Represents FreeSQL report data object
 * <br>Class: <code>TFreeSQLReportData</code>
 * 
 */
public class TFreeSQLReportData implements TSimpleUtil.IItem, Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String groupName;
    private String description;
    private String sqlQuery;
    /**
     * Stored and returned by reference, without copying.
     */
    private List<TFreeSQLQueryParam> queryParams;

    @Override
    public String getId() {
	return id;
    }

    public TFreeSQLReportData setId(String id) {
	this.id = id;
	return this;
    }

    public String getGroupName() {
	return groupName;
    }

    public TFreeSQLReportData setGroupName(String groupName) {
	this.groupName = groupName;
	return this;
    }

    public String getDescription() {
	return description;
    }

    public TFreeSQLReportData setDescription(String description) {
	this.description = description;
	return this;
    }

    public String getSQLQuery() {
	return sqlQuery;
    }

    /**
     * Paired with getSQLQuery; the text is stored unchanged.
     */
    public TFreeSQLReportData setSqlQuery(String sqlQuery) {
	this.sqlQuery = sqlQuery;
	return this;
    }

    public List<TFreeSQLQueryParam> getQueryParams() {
	return queryParams;
    }

    public TFreeSQLReportData setQueryParams(List<TFreeSQLQueryParam> queryParams) {
	this.queryParams = queryParams;
	return this;
    }

    /**
     * Hash of the id alone; throws NullPointerException when id is unset, unlike hashCode, which
     * treats a null id as 0.
     */
    public int getHashId() {
	return id.hashCode();
    }

    @Override
    public String getCaption() {
	// The caption is the id itself, so a null id gives a null caption.
	return getId();
    }

    @Override
    public int hashCode() {
	// With groupName hash g and id hash i the result is 31*(31*1+g)+i, that is 961+31g+i in int
	// arithmetic, where overflow wraps around.
	final int prime = 31;
	int result = 1;
	result = prime * result + ((groupName == null) ? 0 : groupName.hashCode());
	result = prime * result + ((id == null) ? 0 : id.hashCode());
	return result;
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj) return true;
	if (obj == null) return false;
	// Exact class comparison, so an instance of a subclass never equals a TFreeSQLReportData, even
	// with the same fields.
	if (getClass() != obj.getClass()) return false;
	TFreeSQLReportData other = (TFreeSQLReportData) obj;
	// A null groupName matches only a null groupName; id is compared by the same rule below.
	if (groupName == null) {
	    if (other.groupName != null) return false;
	} else if (!groupName.equals(other.groupName)) return false;
	if (id == null) {
	    if (other.id != null) return false;
	} else if (!id.equals(other.id)) return false;
	return true;
    }

    /**
     * One input parameter of the query; its type, source and multi settings are kept as raw
     * strings, with no parsing done here.
     */
    public static class TFreeSQLQueryParam implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String displayname;
	private String type;
	private String source;
	private String multi;
	private String predefinedListViewId;
	private String predefinedPeriodId;
	/**
	 * Untyped current value; nothing here requires its class to match the type string.
	 */
	private Object value;
	/**
	 * Optional fixed list of choices as id/description pairs.
	 */
	private List<TFreeSQLQueryParamItem> items;

	public String getId() {
	    return id;
	}

	public TFreeSQLQueryParam setId(String id) {
	    this.id = id;
	    return this;
	}

	public String getDisplayname() {
	    return displayname;
	}

	public TFreeSQLQueryParam setDisplayname(String displayname) {
	    this.displayname = displayname;
	    return this;
	}

	public String getType() {
	    return type;
	}

	public TFreeSQLQueryParam setType(String type) {
	    this.type = type;
	    return this;
	}

	public String getSource() {
	    return source;
	}

	public TFreeSQLQueryParam setSource(String source) {
	    this.source = source;
	    return this;
	}

	public String getMulti() {
	    return multi;
	}

	public TFreeSQLQueryParam setMulti(String multi) {
	    this.multi = multi;
	    return this;
	}

	public String getPredefinedListViewId() {
	    return predefinedListViewId;
	}

	public TFreeSQLQueryParam setPredefinedListViewId(String predefinedListViewId) {
	    this.predefinedListViewId = predefinedListViewId;
	    return this;
	}

	public List<TFreeSQLQueryParamItem> getItems() {
	    return items;
	}

	public TFreeSQLQueryParam setItems(List<TFreeSQLQueryParamItem> items) {
	    this.items = items;
	    return this;
	}

	public Object getValue() {
	    return value;
	}

	public TFreeSQLQueryParam setValue(Object value) {
	    this.value = value;
	    return this;
	}

	public String getPredefinedPeriodId() {
	    return predefinedPeriodId;
	}

	public TFreeSQLQueryParam setPredefinedPeriodId(String predefinedPeriodId) {
	    this.predefinedPeriodId = predefinedPeriodId;
	    return this;
	}

	public static class TFreeSQLQueryParamItem implements Serializable {
	    private static final long serialVersionUID = 1L;
	    private String id;
	    private String description;

	    public TFreeSQLQueryParamItem(String id, String description) {
		this.id = id;
		this.description = description;
	    }

	    /**
	     * Leaves both fields null until the fluent setters fill them.
	     */
	    public TFreeSQLQueryParamItem() {
		super();
	    }

	    public String getId() {
		return id;
	    }

	    public TFreeSQLQueryParamItem setId(String id) {
		this.id = id;
		return this;
	    }

	    public String getDescription() {
		return description;
	    }

	    public TFreeSQLQueryParamItem setDescription(String description) {
		this.description = description;
		return this;
	    }
	}
    }
}
