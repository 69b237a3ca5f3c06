/*
 * Names one measure property and renders it as an SQL sum.
 */
package eu.galnolix.pcraporty.hurtownia.data;

class THDMeasureParam implements IHDInputParams.IHDMeasureParam {
	private static final long serialVersionUID = 1L;
	private String propertyId;

	public THDMeasureParam(String properyId) {
		super();
		this.propertyId = properyId;
	}

	@Override
	public String getPropertyId() {
		return propertyId;
	}

	/**
	 * For alias t and property netto the clause is sum(t.netto).
	 */
	@Override
	public String getSQLClause(String alias) {
		return "sum(" + alias + "." + getPropertyId() + ")";
	}
}
