/*
 * Serializable holder for one margin report configuration: the year, the period value and type,
 * the store, header and store group ids, and the UI scope. Every setter returns this, so calls can
 * be chained. No value is validated or derived, and a field left unset stays null.
 */
package eu.galnolix.pcraporty.reports.rom.data;

import eu.galnolix.pcraporty.reports.rom.ui.TViewMarginReportLookup;

import java.io.Serializable;

public class TMarginReportConfigData implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer year;
	private Short periodValue;
	private ReportPeriod periodType;

	private Long sklepId;
	private Long headerId;
	private Long grupaSklepowId;

	private TViewMarginReportLookup.RomScope uiScope;

	public Integer getYear() {
		return year;
	}

	public TMarginReportConfigData setYear(Integer year) {
		this.year = year;
		return this;
	}

	public Long getSklepId() {
		return sklepId;
	}

	/**
	 * The parameter name differs from the field, but the value goes straight into sklepId.
	 */
	public TMarginReportConfigData setSklepId(Long market) {
		sklepId = market;
		return this;
	}

	public Long getHeaderId() {
		return headerId;
	}

	public TMarginReportConfigData setHeaderId(Long headerId) {
		this.headerId = headerId;
		return this;
	}

	public Short getPeriodValue() {
		return periodValue;
	}

	public TMarginReportConfigData setPeriodValue(Short periodValue) {
		this.periodValue = periodValue;
		return this;
	}

	public ReportPeriod getPeriodType() {
		return periodType;
	}

	public TMarginReportConfigData setPeriodType(ReportPeriod periodType) {
		this.periodType = periodType;
		return this;
	}

	/**
	 * The getter and setter are spelled "Groupa" but read and write the grupaSklepowId field.
	 */
	public Long getGroupaSklepowId() {
		return grupaSklepowId;
	}

	public TMarginReportConfigData setGroupaSklepowId(Long groupStoresId) {
		this.grupaSklepowId = groupStoresId;
		return this;
	}

	public TViewMarginReportLookup.RomScope getUiScope() {
		return uiScope;
	}

	public TMarginReportConfigData setUiScope(TViewMarginReportLookup.RomScope uiScope) {
		this.uiScope = uiScope;
		return this;
	}
}
