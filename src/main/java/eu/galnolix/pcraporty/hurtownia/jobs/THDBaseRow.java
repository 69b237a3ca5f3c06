/*
 * Accumulates sales and purchase amounts for one key: date, shop, product, contractor, document
 * type and supplier, plus an assortment id. The key is read from the current row of a JDBC
 * ResultSet. The equalsKey methods compare that key with a later result-set row, so a caller can
 * keep adding into one object while the key stays the same. Each amount setter adds its argument
 * to the running total instead of replacing it. The Podatek getters derive tax as gross minus net.
 */
package eu.galnolix.pcraporty.hurtownia.jobs;

import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class THDBaseRow {

	/**
	 * Column labels read from the ResultSet.
	 */
	public static final String P_DATA = "Data";
	public static final String P_DATA_ID = "DataId";
	public static final String P_KONTR_ID = "KontrId";
	public static final String P_TOW_ID = "TowId";
	public static final String P_SKLEP_ID = "SklepId";
	public static final String P_TYPDOK = "TypDok";
	public static final String P_AS_ID = "AsId";
	public static final String P_DOST_ID = "DostId";

	/**
	 * Numeric fields start at zero through basicInit; the BigDecimal totals need that, because add
	 * on a null field would throw.
	 */
	protected Long dataId;
	protected Long sklepId;
	protected Long towId;
	protected Long kontrId;
	protected Long typDokId;
	protected Long dostId;
	protected Long asId;
	protected BigDecimal sprzedNetto;
	protected BigDecimal sprzedBrutto;
	protected BigDecimal sprzedWCenZakNetto;
	protected BigDecimal sprzedWCenZakBrutto;
	protected BigDecimal sprzedIlosc;
	protected BigDecimal rabatNetto;
	protected BigDecimal rabatBrutto;
	protected BigDecimal zakupNetto;
	protected BigDecimal zakupBrutto;
	protected BigDecimal zakupIlosc;
	protected Date zmiana;

	/**
	 * A failed read resets every numeric field to zero again, so the row never holds half-read
	 * keys. The exception is then rethrown unchecked.
	 */
	public THDBaseRow(ResultSet pozDok) {
		super();
		try {
			// Zeroing happens before the key is read, so the totals start at 0 and zmiana records
			// when the row was created.
			basicInit();
			initFromPozDok(pozDok);
		} catch (SQLException e) {
			basicInit();
			throw new IllegalStateException(e);
		}
	}

	protected void initFromPozDok(ResultSet pozDok) throws SQLException {
		// getLong returns 0 for SQL NULL, so a missing key column becomes 0L rather than null.
		dataId = DateUtil.dateInYYYYMMDD(pozDok.getDate(P_DATA));
		kontrId = pozDok.getLong(P_KONTR_ID);
		towId = pozDok.getLong(P_TOW_ID);
		initSklepFromPozDok(pozDok);
		typDokId = pozDok.getLong(P_TYPDOK);
		asId = pozDok.getLong(P_AS_ID);
		dostId = pozDok.getLong(P_DOST_ID);
	}

	/**
	 * Kept separate so a subclass can read the shop id in its own way; marketsEqual is also
	 * protected.
	 */
	protected void initSklepFromPozDok(ResultSet pozDok) throws SQLException {
		sklepId = pozDok.getLong(P_SKLEP_ID);
	}

	private void basicInit() {
		TObjectUtil.zeroAllNumericFields(this);
		zmiana = new Date();

	}

	/**
	 * Compares every key column except asId, checking the date first and the type last. The
	 * primitive long from getLong is boxed to Long for equals.
	 */
	public boolean equalsKey(ResultSet pozDok) throws SQLException {
		return datesAreEqual(pozDok) && marketsEqual(pozDok)
				&& contractorsEqual(pozDok) && waresEqual(pozDok)
				&& suppliersEqual(pozDok)
				&& typDokId.equals(pozDok.getLong(P_TYPDOK));
	}

	/**
	 * Same comparison without the supplier column, for callers that group across suppliers.
	 */
	public boolean equalsKeyWithoutSupplier(ResultSet pozDok)
			throws SQLException {
		return datesAreEqual(pozDok) && marketsEqual(pozDok)
				&& contractorsEqual(pozDok) && waresEqual(pozDok)
				&& typDokId.equals(pozDok.getLong(P_TYPDOK));
	}

	public boolean waresEqual(ResultSet pozDok) throws SQLException {
		return towId.equals(pozDok.getLong(P_TOW_ID));
	}

	public boolean contractorsEqual(ResultSet pozDok) throws SQLException {
		return kontrId.equals(pozDok.getLong(P_KONTR_ID));
	}

	public boolean datesAreEqual(ResultSet pozDok) throws SQLException {
		// Converts the row's date the same way as initFromPozDok, so equal days compare equal.
		return dataId.equals(DateUtil.dateInYYYYMMDD(pozDok.getDate(P_DATA)));
	}

	protected boolean marketsEqual(ResultSet pozDok) throws SQLException {
		return sklepId.equals(pozDok.getLong(P_SKLEP_ID));
	}

	protected boolean suppliersEqual(ResultSet pozDok) throws SQLException {
		return dostId.equals(pozDok.getLong(P_DOST_ID));
	}

	public BigDecimal getSprzedNetto() {
		return sprzedNetto;
	}

	/**
	 * Adds to the total: calling setSprzedNetto(10) twice on a new row gives 20. A null argument
	 * throws from BigDecimal.add.
	 */
	public void setSprzedNetto(BigDecimal sprzedNetto) {
		this.sprzedNetto = this.sprzedNetto.add(sprzedNetto);
	}

	/**
	 * Derived tax; with gross 123 and net 100 it returns 23.
	 */
	public BigDecimal getSprzedPodatek() {
		return sprzedBrutto.subtract(sprzedNetto);
	}

	public BigDecimal getSprzedBrutto() {
		return sprzedBrutto;
	}

	public void setSprzedBrutto(BigDecimal sprzedBrutto) {
		this.sprzedBrutto = this.sprzedBrutto.add(sprzedBrutto);
	}

	public BigDecimal getSprzedWCenZakNetto() {
		return sprzedWCenZakNetto;
	}

	public void setSprzedWCenZakNetto(BigDecimal sprzedWCenZakNetto) {
		this.sprzedWCenZakNetto = this.sprzedWCenZakNetto
				.add(sprzedWCenZakNetto);
	}

	public BigDecimal getSprzedWCenZakBrutto() {
		return sprzedWCenZakBrutto;
	}

	public void setSprzedWCenZakBrutto(BigDecimal sprzedWCenZakBrutto) {
		this.sprzedWCenZakBrutto = this.sprzedWCenZakBrutto
				.add(sprzedWCenZakBrutto);
	}

	public BigDecimal getSprzedIlosc() {
		return sprzedIlosc;
	}

	public void setSprzedIlosc(BigDecimal sprzedIlosc) {
		this.sprzedIlosc = this.sprzedIlosc.add(sprzedIlosc);
	}

	public BigDecimal getRabatNetto() {
		return rabatNetto;
	}

	public void setRabatNetto(BigDecimal rabatNetto) {
		this.rabatNetto = this.rabatNetto.add(rabatNetto);
	}

	/**
	 * Discount tax, computed as gross minus net in the same way.
	 */
	public BigDecimal getRabatPodatek() {
		return rabatBrutto.subtract(rabatNetto);
	}

	public BigDecimal getRabatBrutto() {
		return rabatBrutto;
	}

	public void setRabatBrutto(BigDecimal rabatBrutto) {
		this.rabatBrutto = this.rabatBrutto.add(rabatBrutto);
	}

	public BigDecimal getZakupNetto() {
		return zakupNetto;
	}

	public void setZakupNetto(BigDecimal zakupNetto) {
		this.zakupNetto = this.zakupNetto.add(zakupNetto);
	}

	/**
	 * Purchase tax, computed as gross minus net in the same way.
	 */
	public BigDecimal getZakupPodatek() {
		return zakupBrutto.subtract(zakupNetto);
	}

	public BigDecimal getZakupBrutto() {
		return zakupBrutto;
	}

	public void setZakupBrutto(BigDecimal zakupBrutto) {
		this.zakupBrutto = this.zakupBrutto.add(zakupBrutto);
	}

	public BigDecimal getZakupIlosc() {
		return zakupIlosc;
	}

	public void setZakupIlosc(BigDecimal zakupIlosc) {
		this.zakupIlosc = this.zakupIlosc.add(zakupIlosc);
	}

	public Long getDataId() {
		return dataId;
	}

	/**
	 * Key setters replace the value; only the amount setters add.
	 */
	public void setDataId(Long dataId) {
		this.dataId = dataId;
	}

	public Long getSklepId() {
		return sklepId;
	}

	public void setSklepId(Long sklepId) {
		this.sklepId = sklepId;
	}

	public Long getTowId() {
		return towId;
	}

	public void setTowId(Long towId) {
		this.towId = towId;
	}

	public Long getKontrId() {
		return kontrId;
	}

	public void setKontrId(Long kontrId) {
		this.kontrId = kontrId;
	}

	public Long getTypDokId() {
		return typDokId;
	}

	public void setTypDokId(Long typDokId) {
		this.typDokId = typDokId;
	}

	public Date getZmiana() {
		return zmiana;
	}

	/**
	 * basicInit sets this to the time the row was built.
	 */
	public void setZmiana(Date zmiana) {
		this.zmiana = zmiana;
	}

	public Long getAsId() {
		return asId;
	}

	public void setAsId(Long asId) {
		this.asId = asId;
	}

	public Long getDostId() {
		return dostId;
	}

	public void setDostId(Long dostId) {
		this.dostId = dostId;
	}

}
