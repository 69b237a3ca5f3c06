/*
 * Holds the serializable filter settings shared by report parameter classes. These are the
 * selected ids, with their choose modes, for shops, assortments, goods and sale and purchase
 * document types, plus a date range with its period type, the visible columns and the sort state.
 * Several setters and all *Build methods return this, so settings can be chained on one object.
 * adjustDatesToPeriodType rewrites the date range from raportZa, and getTowSelectionOption derives
 * a choice from the assortment mode when none is set. Subclasses supply their own defaults through
 * getDefault.
 */
package eu.galnolix.pcraporty.reports.general.data;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.RaportZa;
import eu.galnolix.ui.TEntityIdsSelectionMode;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

/**
 * 
 * Każdy raport korzysta z param, które są zawarte wewnątrz tej klasy.
 * 
 * Ta klasa jest serializowana.
 * 
 */
public abstract class TAbstractRaportParam implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Id collections are stored as given, including null; nothing here checks them against the
	 * choose modes.
	 */
	protected Collection<Object> sklepIds;
	protected Collection<Object> asIds;
	protected Collection<Object> towIds;
	/**
	 * dataPocz and dataKonc bound the report period; the constructor and adjustDatesToPeriodType
	 * always set both together.
	 */
	protected Date dataPocz;
	protected Date dataKonc;
	protected Date dataWaznosci;
	protected String dataPoczString;
	protected String dataKoncString;
	protected String raportOpis;
	/**
	 * Being transient, it is null after an object is deserialized.
	 */
	protected transient String towQuery; /* nie jest serializowane */
	protected Collection<Object> visibleColumns;
	// Raport dotyczy tego okresu
	private RaportZa raportZa = RaportZa.OKRES_WG_WSK_DAT;
	protected Long konfigId;
	protected Collection<Object> sprzedTypDokIds;
	protected Collection<Object> zakupTypDokIds;
	/**
	 * Each choose mode stores the short value of a TEntityIdsSelectionMode constant.
	 */
	protected short sklepChooseMode;
	protected short asortChooseMode;
	protected short towarChooseMode;
	protected short sprzedTypDokChooseMode;
	protected short zakupTypDokChooseMode;

	// Dla wskazania, po której kolumnie sortować
	private String[] sortedPropertyIds;
	private Boolean[] sortAscending;

	private TTowSelectionOption towSelectionOption;

	public String[] getSortedPropertyIds() {
		return sortedPropertyIds;
	}

	/**
	 * The setter keeps the caller's array itself, so later changes to that array show through
	 * here.
	 */
	public void setSortedPropertyIds(final String[] sortedPropertyIds) {
		this.sortedPropertyIds = sortedPropertyIds;
	}

	public Boolean[] getSortAscending() {
		return sortAscending;
	}

	public void setSortAscending(final Boolean[] ascending) {
		this.sortAscending = ascending;
	}

	/**
	 * Defaults are the period type by indicated dates and dates from the first to the last day of
	 * the current month. The assortment, goods and both document-type modes are set to ALL, shops
	 * to ACTIVE, and goods are chosen from the goods list.
	 */
	public TAbstractRaportParam() {
		setRaportZa(RaportZa.OKRES_WG_WSK_DAT);
		setDataPocz(DateUtil.firstDayOfCurrentMonth());
		setDataKonc(DateUtil.lastDayOfCurrentMonth());
		setAsortChooseMode(TEntityIdsSelectionMode.ALL.getValue());
		setTowarChooseMode(TEntityIdsSelectionMode.ALL.getValue());
		setSklepChooseMode(TEntityIdsSelectionMode.ACTIVE.getValue());
		setTowSelectionOption(TTowSelectionOption.TOWARY);
		setZakupTypDokChooseMode(TEntityIdsSelectionMode.ALL.getValue());
		setSprzedTypDokChooseMode(TEntityIdsSelectionMode.ALL.getValue());
	}

	public String getTowQuery() {
		return towQuery;
	}

	public void setTowQuery(final String towQuery) {
		this.towQuery = towQuery;
	}

	public Collection<Object> getTowIds() {
		return towIds;
	}

	public void setTowIds(final Collection<Object> towIds) {
		this.towIds = towIds;
	}

	public String getRaportOpis() {
		return raportOpis;
	}

	public void setRaportOpis(final String raportOpis) {
		this.raportOpis = raportOpis;
	}

	public Collection<Object> getSklepIds() {
		return sklepIds;
	}

	public void setSklepIds(final Collection<Object> sklepIds) {
		this.sklepIds = sklepIds;
	}

	public Collection<Object> getAsIds() {
		return asIds;
	}

	public void setAsIds(final Collection<Object> asIds) {
		this.asIds = asIds;
	}

	/**
	 * Passes the start date through DateUtil.dateInYYYYMMDD, giving a number in year-month-day
	 * digit form.
	 */
	public Long getDataPoczInYYYYMMDD() {
		return DateUtil.dateInYYYYMMDD(getDataPocz());
	}

	public Long getDataKoncInYYYYMMDD() {
		return DateUtil.dateInYYYYMMDD(getDataKonc());
	}

	/**
	 * Computed on each call from dataPocz in JDBC date format, through getStringDate.
	 */
	public String getDataPoczString() {
		return getStringDate(getDataPocz());
	}

	public String getDataKoncString() {
		return getStringDate(getDataKonc());
	}

	public Collection<Object> getVisibleColumns() {
		return visibleColumns;
	}

	public void setVisibleColumns(final Collection<Object> visibleColumns) {
		this.visibleColumns = visibleColumns;
	}

	public Date getDataPocz() {
		return dataPocz;
	}

	public void setDataPocz(final Date dataPocz) {
		this.dataPocz = dataPocz;
	}

	public Date getDataKonc() {
		return dataKonc;
	}

	public void setDataKonc(final Date dataKonc) {
		this.dataKonc = dataKonc;
	}

	public Date getDataWaznosci() {
		return dataWaznosci;
	}

	public void setDataWaznosci(final Date dataWaznosci) {
		this.dataWaznosci = dataWaznosci;
	}

	/**
	 * Single formatting point for both string date getters, so overriding it changes
	 * getDataPoczString and getDataKoncString together.
	 */
	protected String getStringDate(final Date date) {
		return DateUtil.dateInJDBCFormat(date);
	}

	public Long getKonfigId() {
		return konfigId;
	}

	public void setKonfigId(final Long konfigId) {
		this.konfigId = konfigId;
	}

	/**
	 * Każda klasa dziedziczona musi generować domyślny param.
	 */
	public abstract <T extends TAbstractRaportParam> T getDefault();

	public RaportZa getRaportZa() {
		return raportZa;
	}

	public void setRaportZa(final RaportZa raportZa) {
		this.raportZa = raportZa;
	}

	/**
	 * Metoda do budowania parametrów dla raportu.
	 * 
	 * @param raportZa
	 */
	public TAbstractRaportParam raportZaBuild(final RaportZa raportZa) {
		setRaportZa(raportZa);
		return this;
	}

	/**
	 * Metoda do budowania parametrów dla raportu.
	 * 
	 * @param dataPocz
	 */
	public TAbstractRaportParam dataPoczBuild(final Date dataPocz) {
		setDataPocz(dataPocz);
		return this;
	}

	/**
	 * Metoda do budowania parametrów dla raportu.
	 * 
	 * @param dataKonc
	 */
	public TAbstractRaportParam dataKoncBuild(final Date dataKonc) {
		setDataKonc(dataKonc);
		return this;
	}

	/**
	 * Metoda do budowania parametrów dla raportu.
	 * 
	 * @param sklepIds
	 */
	public TAbstractRaportParam sklepIdsBuild(final Collection<Object> sklepIds) {
		setSklepIds(sklepIds);
		return this;
	}

	/**
	 * Stores the text directly in dataPoczString; the date field dataPocz is left unchanged.
	 */
	public TAbstractRaportParam dataPoczStringBuild(final String dataPocz) {
		dataPoczString = dataPocz;
		return this;
	}

	public TAbstractRaportParam dataKoncStringBuild(final String dataKonc) {
		dataKoncString = dataKonc;
		return this;
	}

	/**
	 * Metoda do budowania parametrów dla raportu.
	 * 
	 * @param dataWaznosci
	 */
	public TAbstractRaportParam dataWaznosciBuild(final Date dataWaznosci) {
		setDataWaznosci(dataWaznosci);
		return this;
	}

	/**
	 * Metoda do budowania parametrów dla raportu.
	 * 
	 * @param raportOpis
	 */
	public TAbstractRaportParam raportOpisBuild(final String raportOpis) {
		setRaportOpis(raportOpis);
		return this;
	}

	public Collection<Object> getSprzedTypDokIds() {
		return sprzedTypDokIds;
	}

	/**
	 * Metoda do budowania parametrów dla raportu.
	 * 
	 * @param sprzedTypDokIds
	 */
	public TAbstractRaportParam setSprzedTypDokIds(final Collection<Object> sprzedTypDokIds) {
		this.sprzedTypDokIds = sprzedTypDokIds;
		return this;
	}

	public Collection<Object> getZakupTypDokIds() {
		return zakupTypDokIds;
	}

	/**
	 * Metoda do budowania parametrów dla raportu.
	 * 
	 * @param zakupTypDokIds
	 */
	public TAbstractRaportParam setZakupTypDokIds(final Collection<Object> zakupTypDokIds) {
		this.zakupTypDokIds = zakupTypDokIds;
		return this;
	}

	public short getSklepChooseMode() {
		return sklepChooseMode;
	}

	/**
	 * Looks the stored short up with findByValue to get the enum constant back.
	 */
	public TEntityIdsSelectionMode getSklepChooseModeAsEnum() {
		return TEntityIdsSelectionMode.findByValue(sklepChooseMode);
	}

	/**
	 * Like the other choose-mode setters, it returns this so calls can be chained.
	 */
	public TAbstractRaportParam setSklepChooseMode(final short sklepChooseMode) {
		this.sklepChooseMode = sklepChooseMode;
		return this;
	}

	public short getAsortChooseMode() {
		return asortChooseMode;
	}

	public TAbstractRaportParam setAsortChooseMode(final short asortChooseMode) {
		this.asortChooseMode = asortChooseMode;
		return this;
	}

	public short getTowarChooseMode() {
		return towarChooseMode;
	}

	public TAbstractRaportParam setTowarChooseMode(final short towarChooseMode) {
		this.towarChooseMode = towarChooseMode;
		return this;
	}

	public short getSprzedTypDokChooseMode() {
		return sprzedTypDokChooseMode;
	}

	public TAbstractRaportParam setSprzedTypDokChooseMode(final short sprzedTypDokChooseMode) {
		this.sprzedTypDokChooseMode = sprzedTypDokChooseMode;
		return this;
	}

	public short getZakupTypDokChooseMode() {
		return zakupTypDokChooseMode;
	}

	public TAbstractRaportParam setZakupTypDokChooseMode(final short zakupTypDokChooseMode) {
		this.zakupTypDokChooseMode = zakupTypDokChooseMode;
		return this;
	}

	/**
	 * Recomputes both dates from raportZa using DateUtil at call time, so calling it on a later
	 * day moves the range. For example, WCZORAJ sets start and end to yesterday, giving a one-day
	 * range. A period type without a case here, such as OKRES_WG_WSK_DAT, keeps the dates already
	 * set.
	 */
	public void adjustDatesToPeriodType() {
		switch (raportZa) {
		case DZISIAJ:
			setDataPocz(DateUtil.today());
			setDataKonc(DateUtil.today());
			break;
		case BIEZACA_DEKADA:
			setDataPocz(DateUtil.firstDayOfCurrentDecade());
			setDataKonc(DateUtil.lastDayOfCurrentDecade());
			break;
		case BIEZACY_MIESIAC:
			setDataPocz(DateUtil.firstDayOfCurrentMonth());
			setDataKonc(DateUtil.lastDayOfCurrentMonth());
			break;
		case BIEZACY_TYDZIEN:
			setDataPocz(DateUtil.firstDayOfCurrentWeek());
			setDataKonc(DateUtil.lastDayOfCurrentWeek());
			break;
		case WCZORAJ:
			setDataPocz(DateUtil.yesterday());
			setDataKonc(DateUtil.yesterday());
			break;
		case POPRZEDNI_MIESIAC:
			setDataPocz(DateUtil.firstDayOfPreviousMonth());
			setDataKonc(DateUtil.lastDayOfPreviousMonth());
			break;
		case POPRZEDNI_TYDZIEN:
			setDataPocz(DateUtil.firstDayOfPreviousWeek());
			setDataKonc(DateUtil.lastDayOfPreviousWeek());
			break;
		case POPRZEDNIA_DEKADA:
			setDataPocz(DateUtil.firstDayOfPreviousDecade());
			setDataKonc(DateUtil.lastDayOfPreviousDecade());
			break;
		case BIEZACY_KWARTAL:
			setDataPocz(DateUtil.firstDayOfCurrentQuarter());
			setDataKonc(DateUtil.lastDayOfCurrentQuarter());
			break;
		case POPRZEDNI_KWARTAL:
			setDataPocz(DateUtil.firstDayOfPreviousQuarter());
			setDataKonc(DateUtil.lastDayOfPreviousQuarter());
			break;
		case BIEZACY_ROK:
			setDataPocz(DateUtil.firstDayOfCurrentYear());
			setDataKonc(DateUtil.lastDayOfCurrentYear());
			break;
		case POPRZEDNI_ROK:
			setDataPocz(DateUtil.firstDayOfPreviousYear());
			setDataKonc(DateUtil.lastDayOfPreviousYear());
			break;
		default:
			break;
		}
	}

	/**
	 * An option that has been set always wins. When none is set, assortment mode OTHER gives
	 * ASORTY, and any other mode gives TOWARY.
	 */
	public TTowSelectionOption getTowSelectionOption() {
		if (towSelectionOption == null) {
			if (getAsortChooseMode() == TEntityIdsSelectionMode.OTHER.getValue()) {
				return TTowSelectionOption.ASORTY;
			} else {
				return TTowSelectionOption.TOWARY;
			}
		} else {
			return towSelectionOption;
		}
	}

	/**
	 * Accepts null, after which getTowSelectionOption falls back to the assortment mode.
	 */
	public TAbstractRaportParam setTowSelectionOption(final TTowSelectionOption v) {
		this.towSelectionOption = v;
		return this;
	}

	/**
	 * Each constant carries a short code returned by getValue and a display text returned by
	 * toString; for example, ASORTY has code 1.
	 */
	public enum TTowSelectionOption implements TEntity.IEnumType {
		TOWARY((short) 0, "z listy towarów"), ASORTY((short) 1, "z listy asortymentów");

		private Short value;
		private String name;

		private TTowSelectionOption(final Short v, final String n) {
			value = v;
			name = n;
		}

		@Override
		public Short getValue() {
			return value;
		}

		@Override
		public String toString() {
			return name;
		}

	}
}
