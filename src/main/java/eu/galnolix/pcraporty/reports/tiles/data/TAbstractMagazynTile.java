/*
 * Base for tiles that show one warehouse, naming the tile after it and building query parameters
 * from its id.
 */
package eu.galnolix.pcraporty.reports.tiles.data;

import eu.galnolix.pcmdb.model.IMagazyn;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;

public abstract class TAbstractMagazynTile extends TAbstractTileData {
	
	private static final long serialVersionUID = 1L;
	
	protected IMagazyn magazyn;
	
	public IMagazyn getMagazyn() {
		return magazyn;
	}

	public void setMagazyn(IMagazyn magazyn) {
		this.magazyn = magazyn;
	}

	@Override
	public String getTileName() {
		// The name falls back from the short name to the full name to the stored tile name, taking
		// the first that is neither null nor empty.
		return getMagazyn() != null ? 
				!TObjectUtil.nullOrEmpty(getMagazyn().getSkrot()) ? getMagazyn().getSkrot() : 
					!TObjectUtil.nullOrEmpty(getMagazyn().getNazwa()) ? getMagazyn().getNazwa() :
						super.getTileName() : super.getTileName();
	}

	@Override
	public Object getId() {
		return magazyn.getId();
	}
	
	@Override
	public Object[] getQueryParams() {
		// Expects magazyn to be set. The parameters are its id and today's date formatted by
		// DateUtil for JDBC.
		return new Object[]{getId(), DateUtil.dateInJDBCFormat(DateUtil.today())};
	}
}
