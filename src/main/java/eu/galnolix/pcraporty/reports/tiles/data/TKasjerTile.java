/*
 * Describes the tile for a single cashier. Its query fetches the cashier's latest type 70 document
 * at one store, joined with the register (SklepKasa) row and the summed currency amount. The query
 * comes in two dialect variants that differ in how the result is limited to one row. The query
 * values and the tile id both come from the cashier's composite primary key. equals and hashCode
 * compare the inherited shift fields, and the nested enum encodes the shift states as short codes.
 */
package eu.galnolix.pcraporty.reports.tiles.data;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TSklepUzytkownikPK;

public class TKasjerTile extends TAbstractKasjerTile {

	private static final long serialVersionUID = 1L;

	/**
	 * TOP 1 combined with ordering by Data desc, KolejnyWDniu desc returns only the newest
	 * document. ?1 is the store and ?2 is the store user. The register is matched on both
	 * SklepKasaId and SklepId.
	 */
	public static final String NSQL_GET_BY_SKLEP_AND_KASJER = "select TOP 1 "
			+ "D.SklepDokId,D.DokId,  D.Data, D.Param3, D.DataDod, D.DataPom, D.Param4,D.Param5,D.Opcja4,"
			+ "D.PodatekDetUslugi,D.NettoDetUslugi,D.PodatekUslugi,D.Param2,D.NettoUslugi,D.Param1,D.NettoMag,D.NettoMagUslugi, "
			+ " D.TypDok, D.Opcja3, D.Opcja1,D.Kwota1,D.Kwota2,D.Kwota3,D.Kwota4,D.Kwota5,D.Kwota6,D.Kwota7, "
			+ "K.SklepKasaId, K.Numer, K.Nazwa, K.Stanowisko,"
			+ "D.Netto,D.Podatek,D.Razem,D.PodatekMag,D.NettoDet, "
			+ "(select SUM(DokKwota) from SklepDokWaluta W \r\n"
			+ " where W.SklepId = D.SklepId and W.SklepDokId =D.SklepDokId) as DokKwota\r\n"
			+ "from SklepDok D,  SklepKasa K\r\n"
			+ "where D.SklepUzId = ?2 and D.TypDok in (70)\r\n"
			+ " AND D.SklepKasaId = K.SklepKasaId\r\n"
			+ " and  D.SklepId = K.SklepId   \r\n"
			+ " and  D.SklepId = ?1 order by Data desc, KolejnyWDniu desc ";


	/**
	 * This is the MariaDB form of the query above, with LIMIT 1 in place of TOP 1. The two strings
	 * must keep the same columns and filters.
	 */
	public static final String NSQL_GET_BY_SKLEP_AND_KASJER_MYSQL = "select  "
			+ "D.SklepDokId,D.DokId,\r\n"
			+ "\t\t D.Data, D.Param3, D.DataDod, D.DataPom, D.Param4,D.Param5,D.Opcja4,"
			+ "\r\n"
			+ "\t\t\tD.PodatekDetUslugi,"
			+ "D.NettoDetUslugi,D.PodatekUslugi,D.Param2,D.NettoUslugi,D.Param1,D.NettoMag,D.NettoMagUslugi, "
			+ "\r\n"
			+ "\t\t\t D.TypDok, D.Opcja3, D.Opcja1,D.Kwota1,D.Kwota2,D.Kwota3,D.Kwota4,D.Kwota5,D.Kwota6,D.Kwota7, "
			+ "\r\n" + "\t\t\tK.SklepKasaId, K.Numer, K.Nazwa, K.Stanowisko," + "D.Netto,D.Podatek,D.Razem,D.PodatekMag,D.NettoDet, "
			+ "\r\n" + "\t\t\t(select SUM(DokKwota) from SklepDokWaluta W \r\n" + "\t\t\t where W.SklepId = D.SklepId and W.SklepDokId =D.SklepDokId) as DokKwota\r\n" + "\t\t\tfrom SklepDok D,  SklepKasa K\r\n"
			+ "\t\t\twhere D.SklepUzId = ?2 \r\n" + "\t\t\tand D.TypDok in (70)\r\n" + "\t\t\tAND D.SklepKasaId = K.SklepKasaId\r\n"
			+ "\t\t\tand  D.SklepId = K.SklepId   \r\n" + "\t\t\tand  D.SklepId = ?1 \r\n"
			+ "\t\t\torder by Data desc, KolejnyWDniu desc LIMIT 1";
	@Override
	public String getQuery() {
		return NSQL_GET_BY_SKLEP_AND_KASJER;
	}

	@Override
	public String getQuery(boolean isMariaDB) {
		return !isMariaDB ? NSQL_GET_BY_SKLEP_AND_KASJER : NSQL_GET_BY_SKLEP_AND_KASJER_MYSQL;
	}

	@Override
	public Object[] getQueryParams() {
		// The cast requires the cashier's key to be a TSklepUzytkownikPK. The store id comes first
		// to fill ?1, and the user id second to fill ?2.
		TSklepUzytkownikPK primaryKey = (TSklepUzytkownikPK) getKasjer().getPrimaryKey();
		return new Object[] { primaryKey.getSklepId(), primaryKey.getSklepUzId() };
	}

	@Override
	public Object getId() {
		// The id is always the cashier's key, so it changes only when the cashier changes.
		return getKasjer().getPrimaryKey();
	}

	@Override
	public void setId(Object id) {
	}
	
	/**
	 * The codes 0, 1 and 2 are exposed through getValue, and toString returns the display text.
	 */
	public static enum StanZmiany implements TEntity.IEnumType {
		OTWARTA((short)0, "Otwarta"),
		ZAMKNIETA((short)1, "Zamknieta"),
		ROZLICZONA((short)2, "Rozliczona");
		
		private short value;
		private String stringValue;
		
		private StanZmiany(short value, String stringValue) {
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

	@Override
	public int hashCode() {
		// Combines the same nine inherited fields that equals compares, using the factor 31. The
		// flag pracowal contributes 1231 or 1237, and null fields contribute 0.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((czasOtwarciaZmiany == null) ? 0 : czasOtwarciaZmiany.hashCode());
		result = prime * result + ((czasZamknieciaZmiany == null) ? 0 : czasZamknieciaZmiany.hashCode());
		result = prime * result + ((gotowka == null) ? 0 : gotowka.hashCode());
		result = prime * result + ((kasa == null) ? 0 : kasa.hashCode());
		result = prime * result + ((kasjer == null) ? 0 : kasjer.hashCode());
		result = prime * result + ((params == null) ? 0 : params.hashCode());
		result = prime * result + ((parentId == null) ? 0 : parentId.hashCode());
		result = prime * result + (pracowal ? 1231 : 1237);
		result = prime * result + ((stanZmiany == null) ? 0 : stanZmiany.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires exactly the same class, so an instance of a subclass is never equal to this
		// class. After that, each field is compared in a way that treats two nulls as equal.
		if (getClass() != obj.getClass())
			return false;
		TKasjerTile other = (TKasjerTile) obj;
		if (czasOtwarciaZmiany == null) {
			if (other.czasOtwarciaZmiany != null)
				return false;
		} else if (!czasOtwarciaZmiany.equals(other.czasOtwarciaZmiany))
			return false;
		if (czasZamknieciaZmiany == null) {
			if (other.czasZamknieciaZmiany != null)
				return false;
		} else if (!czasZamknieciaZmiany.equals(other.czasZamknieciaZmiany))
			return false;
		if (gotowka == null) {
			if (other.gotowka != null)
				return false;
		} else if (!gotowka.equals(other.gotowka))
			return false;
		if (kasa == null) {
			if (other.kasa != null)
				return false;
		} else if (!kasa.equals(other.kasa))
			return false;
		if (kasjer == null) {
			if (other.kasjer != null)
				return false;
		} else if (!kasjer.equals(other.kasjer))
			return false;
		if (params == null) {
			if (other.params != null)
				return false;
		} else if (!params.equals(other.params))
			return false;
		if (parentId == null) {
			if (other.parentId != null)
				return false;
		} else if (!parentId.equals(other.parentId))
			return false;
		if (pracowal != other.pracowal)
			return false;
		if (stanZmiany == null) {
			if (other.stanZmiany != null)
				return false;
		} else if (!stanZmiany.equals(other.stanZmiany))
			return false;
		return true;
	}

}
