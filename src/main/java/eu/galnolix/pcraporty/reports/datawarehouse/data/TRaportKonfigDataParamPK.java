/*
 * Embeddable composite key made of a report configuration id and a short data-type code. The code
 * can also be read or set through the nested DataType enum. equals and hashCode use both parts, so
 * two keys with the same values match.
 */
package eu.galnolix.pcraporty.reports.datawarehouse.data;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Embeddable;
import javax.persistence.Transient;

@Embeddable
public class TRaportKonfigDataParamPK extends TEntity {
	private static final long serialVersionUID = 1L;
	private Long rapKonfigId;
	private Short dataType;

	public Long getRapKonfigId() {
		return rapKonfigId;
	}

	public void setRapKonfigId(Long rapKonfigId) {
		this.rapKonfigId = rapKonfigId;
	}

	public Short getDataType() {
		return dataType;
	}

	public void setDataType(Short dataType) {
		this.dataType = dataType;
	}

	/**
	 * Codes run 1 to 4 and 8 to 13, so 5 to 7 match no constant. DOSTAWCA and KONTRAHENT return
	 * the same toString text, so that text alone cannot tell them apart.
	 */
	public static enum DataType implements TEntity.IEnumType {
		DATA((short) 1, "dwdata"),
		SKLEP((short) 2, "sklep"),
		TOWAR((short) 3, "dwtowarview"),
		TYP_DOK((short) 4, "dwtypdok"),
		ZAKUP((short) 8, "dwzakup"),
		DOSTAWCA((short) 9, "dwkontrahent"),
		KONTRAHENT((short) 10, "dwkontrahent"),
		PRODUCENT((short) 11, "dwproducentview"),
		MAGAZYN((short) 12, "dwmagazynview"),
		DATA_STAN((short) 13, "dwdatastanview"),
		;

		private String stringValue;
		private short value;

		private DataType(short value, String stringValue) {
			this.value = value;
			this.stringValue = stringValue;
		}

		@Override
		public Short getValue() {
			return value;
		}

		@Override
		public String toString() {
			return stringValue;
		}
	}

	@Transient
	public DataType getDataTypeAsEnum() {
		return (DataType) TEntity.getEnumValue(DataType.values(), getDataType());
	}

	/**
	 * Stores only the short code; passing null throws NullPointerException.
	 */
	public void setDataTypeAsEnum(DataType d) {
		setDataType(d.getValue());
	}

	@Override
	public int hashCode() {
		// Both key parts feed the hash, matching the fields equals compares, as an embedded id
		// used for entity lookup requires.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((dataType == null) ? 0 : dataType.hashCode());
		result = prime * result + ((rapKonfigId == null) ? 0 : rapKonfigId.hashCode());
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
		TRaportKonfigDataParamPK other = (TRaportKonfigDataParamPK) obj;
		if (dataType == null) {
			if (other.dataType != null)
				return false;
		} else if (!dataType.equals(other.dataType))
			return false;
		if (rapKonfigId == null) {
			if (other.rapKonfigId != null)
				return false;
		} else if (!rapKonfigId.equals(other.rapKonfigId))
			return false;
		return true;
	}
}
