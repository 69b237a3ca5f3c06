/*
 * Holds the options of the sales-by-assortment report: chosen own-brand values, a mode, and a
 * parameter id. The mode is stored as a raw Short and read or written as TModeEnum through
 * conversion methods. The default parameters use mode ALL and leave brands and the parameter id
 * unset.
 */
package eu.galnolix.pcraporty.reports.sprzedwdasort.data;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.reports.general.data.TAbstractRaportParam;

import java.util.Collection;

public class TSprzedWgAsortParam extends TAbstractRaportParam {

	private static final long				serialVersionUID	= 1L;
	/**
	 * The values are joined with commas for the parameter query. A null or empty collection keeps
	 * that query out of the report.
	 */
	private Collection<Object> ownBrands;
	/**
	 * Stored as the enum's short value: 0 for OWN_BRANDS, 1 for ALL.
	 */
	private Short mode;
	private Long parameterValue;
	
	@Override
	public TSprzedWgAsortParam getDefault() {
		TSprzedWgAsortParam params = new TSprzedWgAsortParam();
		params.setModeAsEnum(TModeEnum.ALL);
		return params;
	}


	public enum TModeEnum implements TEntity.IEnumType {
		OWN_BRANDS((short) 0), ALL((short) 1);

		private short	value;

		private TModeEnum(short value) {
			this.value = value;
		}

		@Override
		public Short getValue() {
			return value;
		}
	}


	public Collection<Object> getOwnBrands() {
		return ownBrands;
	}


	public void setOwnBrands(Collection<Object> ownBrands) {
		this.ownBrands = ownBrands;
	}


	public Short getMode() {
		return mode;
	}


	public void setMode(Short mode) {
		this.mode = mode;
	}


	public Long getParameterValue() {
		return parameterValue;
	}


	public void setParameterValue(Long parameterValue) {
		this.parameterValue = parameterValue;
	}
	
	public TModeEnum getModeAsEnum() {
		return (TModeEnum) TEntity.getEnumValue(TModeEnum.values(), getMode());
	}
	
	/**
	 * Passing null throws a NullPointerException, because getValue is called on the argument.
	 */
	public void setModeAsEnum(TModeEnum mode) {
		setMode(mode.getValue());
	}
}
