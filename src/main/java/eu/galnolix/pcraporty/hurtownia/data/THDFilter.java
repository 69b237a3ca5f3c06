/*
 * A filter on one property. The operator is fixed at construction, and the values stay null until
 * setValues stores the given collection.
 */
package eu.galnolix.pcraporty.hurtownia.data;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.pcutils.TObjectUtil;

import java.util.Collection;

class THDFilter implements IHDInputParams.IHDFilter {
	private String propertyId;
	private IJPQLFilter.TJPQLFilterOperator operator;
	private Collection<Object> values;

	public THDFilter(String propertyId,IJPQLFilter.TJPQLFilterOperator op) {
		this.propertyId = propertyId;
		this.operator = op;
	}

	@Override
	public String getPropertyId() {
			return propertyId;
	}

	@Override
	public IJPQLFilter.TJPQLFilterOperator getOperator() {
			return operator;
	}

	@Override
	public Collection<Object> getValues() {
			return values;
	}

	@Override
	public void setValues(Collection<Object> values) {
		this.values = values;
	}

	/**
	 * Produces "property operator values", for example "kod EQUAL 1,2".
	 */
	@Override
	public String buildDebugInfo() {
		return propertyId + " " + operator + " "
				+ TObjectUtil.getElementsSeparatedByComa(values);
	}
}
