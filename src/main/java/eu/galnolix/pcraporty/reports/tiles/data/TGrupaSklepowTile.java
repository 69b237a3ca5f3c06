/*
 * Describes one tile for a group of stores. It holds the group name, the list of store ids and a
 * parent flag. It also supplies a query for type 70 documents of those stores, together with the
 * values for the query's two placeholders.
 */
package eu.galnolix.pcraporty.reports.tiles.data;

import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;

import java.util.List;

public class TGrupaSklepowTile extends TAbstractTileData {

	private static final long serialVersionUID = 1L;

	private String nazwaGrupy;
	
	private List<Long> sklepIds;
	
	private boolean parent;

	public String getNazwaGrupy() {
		return nazwaGrupy;
	}

	public void setNazwaGrupy(String nazwaGrupy) {
		this.nazwaGrupy = nazwaGrupy;
	}

	public List<Long> getSklepIds() {
		return sklepIds;
	}

	public void setSklepIds(List<Long> sklepIds) {
		this.sklepIds = sklepIds;
	}

	@Override
	public String getTileName() {
		// Uses the group name as the tile title, and uses the superclass title only when no group
		// name has been set.
		return getNazwaGrupy() != null ? getNazwaGrupy() : super.getTileName();
	}

	public boolean isParent() {
		return parent;
	}

	public void setParent(boolean parent) {
		this.parent = parent;
	}

	@Override
	public String getQuery() {
		// Returns every column of each type 70 document plus DokKwota, which is summed from
		// SklepDokWaluta for the same store and document. Rows are kept when Opcja1 is 0, or when
		// Opcja1 is not 1 and DataPom matches the second value.
		return "SELECT SD.SklepDokId as DokumentId, SD.* \r\n"
				+ ", (select SUM(DokKwota) from SklepDokWaluta W where W.SklepId = SD.SklepId and W.SklepDokId = SD.SklepDokId) as DokKwota\r\n" 
				+ "FROM SklepDok SD \r\n" 
				+ "WHERE \r\n"
				+ " SD.TypDok in (70)\r\n"
				+ " AND SD.SklepId IN(?1) "

				+ " AND \r\n" 
				+ " (\r\n"
				+ "   SD.Opcja1 = 0 \r\n" 
				+ "   OR \r\n"
				+ "   (\r\n"
				+ "     \r\n"
				+ "      SD.Opcja1 <> 1 AND SD.DataPom = '?2'\r\n" + "   )\r\n" + " )\r\n";
	}

	
	@Override
	public Object[] getQueryParams() {
		// The order of the values must match the placeholders. The first value is the store ids
		// joined by TObjectUtil, for ?1, and the second is today's date formatted by DateUtil, for
		// ?2.
		return new Object[] { TObjectUtil.getElementsSeparatedByComa(getSklepIds()), DateUtil.dateInJDBCFormat(DateUtil.today())};
	}

}
