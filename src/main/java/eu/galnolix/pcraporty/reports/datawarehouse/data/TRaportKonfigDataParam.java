/*
 * JPA entity on table RapKonfigDataParam that stores one byte array per report configuration id
 * and data type. Both key values are held in the embedded key TRaportKonfigDataParamPK.
 */
package eu.galnolix.pcraporty.reports.datawarehouse.data;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "RapKonfigDataParam")
public class TRaportKonfigDataParam extends TEntity {
	private static final long serialVersionUID = 1L;
	/**
	 * Property paths through the embedded key, for naming its parts in queries.
	 */
	public static final String RAP_KONFIG_ID = "primaryKey.rapKonfigId";
	public static final String DATA_TYPE = "primaryKey.dataType";
	private TRaportKonfigDataParamPK primaryKey;
	private byte[] dataToSerialize;

	@EmbeddedId
	public TRaportKonfigDataParamPK getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(TRaportKonfigDataParamPK primaryKey) {
		this.primaryKey = primaryKey;
	}

	/**
	 * Hands back the stored array itself, so writing into it changes the entity's data.
	 */
	public byte[] getDataToSerialize() {
		return this.dataToSerialize;
	}

	public void setDataToSerialize(byte[] dataToSerialize) {
		this.dataToSerialize = dataToSerialize;
	}
}
