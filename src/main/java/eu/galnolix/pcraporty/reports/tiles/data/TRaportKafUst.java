/*
 * JPA entity for the RapKafUst table. It stores a tile's settings as a byte array under an
 * embedded composite key. The id annotation is placed on the getter, so JPA reads and writes the
 * fields through the getters and setters.
 */
package eu.galnolix.pcraporty.reports.tiles.data;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name="RapKafUst")
public class TRaportKafUst extends TEntity {

	private static final long serialVersionUID = 1L;
	
	private TRaportKafUstPK primaryKey;
	
	/**
	 * The settings are kept as raw bytes, and this class does no conversion of them.
	 */
	private byte[] tileSettings;
	
	public TRaportKafUst() {
	}

	public TRaportKafUst(TRaportKafUstPK primaryKey, byte[] tileSettings) {
		this.primaryKey = primaryKey;
		this.tileSettings = tileSettings;
	}
	
	@EmbeddedId
	public TRaportKafUstPK getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(TRaportKafUstPK primaryKey) {
		this.primaryKey = primaryKey;
	}

	public byte[] getTileSettings() {
		return tileSettings;
	}

	public void setTileSettings(byte[] tileSettings) {
		this.tileSettings = tileSettings;
	}

}
