/*
 * Holds one dimension index, one property id and one value, returned through the IHDItem.IHDItemId
 * getters; only the value can change after construction.
 */
package eu.galnolix.pcraporty.hurtownia.data;

class THDItemId implements IHDItem.IHDItemId {
	private Object value;
	private String propertyId;
	private int dimensionId;

	public THDItemId(int dimensionId, String propertyId, Object value) {
		super();
		this.dimensionId = dimensionId;
		this.propertyId = propertyId;
		this.value = value;
	}

	/**
	 * Leaves value null until setValue is called.
	 */
	public THDItemId(int dimensionId, String propertyId) {
		super();
		this.dimensionId = dimensionId;
		this.propertyId = propertyId;
	}

	@Override
	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public String getPropertyId() {
		return propertyId;
	}

	@Override
	public int getDimensionId() {
		return dimensionId;
	}
}
