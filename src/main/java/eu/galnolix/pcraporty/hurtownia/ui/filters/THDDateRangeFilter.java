/*
 * Date range filter for the data viewer: a combo box of RaportZa periods drives two date fields,
 * and the chosen range becomes two inclusive bound filters on a day column. Picking a fixed period
 * fills both dates from DateUtil and locks the fields, while OKRES_WG_WSK_DAT unlocks them for
 * manual entry. Any change in the combo or the dates marks the filter changed. State round-trips
 * through THDDateRangeFilterSerializable, which stores the period as the Short code from
 * RaportZa.getValue.
 */
package eu.galnolix.pcraporty.hurtownia.ui.filters;

import com.vaadin.data.Property;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.DateField;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.pcraporty.hurtownia.data.IHDInputParams;
import eu.galnolix.pcraporty.hurtownia.data.THDDataFactory;
import eu.galnolix.pcraporty.hurtownia.ui.IHDViewerElement;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.RaportZa;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TSimpleUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

class THDDateRangeFilter extends THDViewerFilter {

	private static final long serialVersionUID = 1L;

	/**
	 * These fields carry no initializers. An initializer such as = null would run after the super
	 * constructor and clear any component created during it.
	 */
	private DateField startOfDateRange;
	private DateField endOfDateRange;
	private ComboBox preselector;

	public THDDateRangeFilter(IHDViewerElement.HDViewerElementId id, String labelText,
			RaportZa defaultValue) {
		// preselector is assigned only in createOptionsComponent, so that method must already have
		// run inside the super constructor. Setting the value here fires the combo's listener,
		// which fills the date fields for the default period and marks the filter changed.
		super(null, id, labelText);
		preselector.setValue(defaultValue);
	}

	/**
	 * For each fixed period, the dates come from DateUtil and both fields are disabled.
	 * OKRES_WG_WSK_DAT only enables the fields and keeps whatever dates they hold, which lets
	 * restored or typed dates survive. Any other value changes nothing.
	 */
	private void setValuesAndPropertiesOfDateFields(RaportZa filterType) {
		switch (filterType) {
		case DZISIAJ:
			setValuesAndDisableDateFields(DateUtil.today(), DateUtil.today());
			break;
		case WCZORAJ:
			setValuesAndDisableDateFields(DateUtil.yesterday(),
					DateUtil.yesterday());
			break;
		case BIEZACY_TYDZIEN:
			setValuesAndDisableDateFields(DateUtil.firstDayOfCurrentWeek(),
					DateUtil.lastDayOfCurrentWeek());
			break;
		case POPRZEDNI_TYDZIEN:
			setValuesAndDisableDateFields(DateUtil.firstDayOfPreviousWeek(),
					DateUtil.lastDayOfPreviousWeek());
			break;
		case BIEZACA_DEKADA:
			setValuesAndDisableDateFields(DateUtil.firstDayOfCurrentDecade(),
					DateUtil.lastDayOfCurrentDecade());
			break;

		case POPRZEDNIA_DEKADA:
			setValuesAndDisableDateFields(DateUtil.firstDayOfPreviousDecade(),
					DateUtil.lastDayOfPreviousDecade());
			break;
		case BIEZACY_MIESIAC:
			setValuesAndDisableDateFields(DateUtil.firstDayOfCurrentMonth(),
					DateUtil.lastDayOfCurrentMonth());
			break;
		case POPRZEDNI_MIESIAC:
			setValuesAndDisableDateFields(DateUtil.firstDayOfPreviousMonth(),
					DateUtil.lastDayOfPreviousMonth());
			break;
		case BIEZACY_KWARTAL:
			setValuesAndDisableDateFields(DateUtil.firstDayOfCurrentQuarter(),
					DateUtil.lastDayOfCurrentQuarter());
			break;
		case POPRZEDNI_KWARTAL:
			setValuesAndDisableDateFields(DateUtil.firstDayOfPreviousQuarter(),
					DateUtil.lastDayOfPreviousQuarter());
			break;
		case BIEZACY_ROK:
			setValuesAndDisableDateFields(DateUtil.firstDayOfCurrentYear(),
					DateUtil.lastDayOfCurrentYear());
			break;
		case POPRZEDNI_ROK:
			setValuesAndDisableDateFields(DateUtil.firstDayOfPreviousYear(),
					DateUtil.lastDayOfPreviousYear());
			break;
		case OKRES_WG_WSK_DAT:
			startOfDateRange.setEnabled(true);
			endOfDateRange.setEnabled(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Values are set before the fields are disabled. setValue fires the shared date listener when
	 * the value differs, so a preset also marks the filter changed.
	 */
	private void setValuesAndDisableDateFields(Date start, Date end) {
		startOfDateRange.setValue(start);
		startOfDateRange.setEnabled(false);
		endOfDateRange.setValue(end);
		endOfDateRange.setEnabled(false);
	}

	// ODTWORZENIE STANU
	@Override
	public void loadSerializedData(Object data) {
		THDDateRangeFilterSerializable filterData = (THDDateRangeFilterSerializable) data;
		// Dates are restored first. Setting the preselector then fires its listener, which for a
		// fixed period overwrites them with that period's current dates; only OKRES_WG_WSK_DAT
		// keeps the saved dates.
		startOfDateRange.setValue(filterData.getStartOfRange());
		endOfDateRange.setValue(filterData.getEndOfRange());
		// If the restored period equals the one already selected, no change event fires, which is
		// why the adjustment is also called directly below.
		preselector.setValue(RaportZa.findByValue(filterData.getPreselector()));

		// dopasowanie dat i ich edytowalnosci do wybranego okresu
		setValuesAndPropertiesOfDateFields((RaportZa) preselector.getValue());
	}

	// POBRANIE STANU
	@Override
	public Serializable getSerializableData() {
		// The period is stored as RaportZa.getValue(), the code that loadSerializedData turns back
		// into a constant with RaportZa.findByValue.
		return new THDDateRangeFilterSerializable(getViewElementId())
				.setStartOfRange((Date) startOfDateRange.getValue())
				.setEndOfRange((Date) endOfDateRange.getValue())
				.setPreselector(((RaportZa) preselector.getValue()).getValue());
	}

	@Override
	protected void createStatusComponent() {

		// One listener is shared by both date fields, so any date change, whether typed or set by
		// a preset, marks the filter changed.
		Property.ValueChangeListener vclistener = new Property.ValueChangeListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				THDDateRangeFilter.this.setChanged(true);
			}
		};

		// Both fields start at the current moment and show only the yyyy-MM-dd part.
		startOfDateRange = new DateField(null, new Date());
		startOfDateRange.setDateFormat("yyyy-MM-dd");
		startOfDateRange.addValueChangeListener(vclistener);
		endOfDateRange = new DateField(null, new Date());
		endOfDateRange.setDateFormat("yyyy-MM-dd");
		endOfDateRange.addValueChangeListener(vclistener);

		statusComponent = TSimpleUtil.createComponentsBar(new MarginInfo(
				false, true, true, false), false, "pcm-dw-control-component",
				new Component[] { startOfDateRange, endOfDateRange });
	}

	@Override
	protected void createOptionsComponent() {
		// Null selection is off, so the user cannot clear the combo. Immediate mode sends each
		// pick to the server at once, so the dates update right away. Every RaportZa constant is
		// offered in declaration order.
		preselector = new ComboBox();
		preselector.setNullSelectionAllowed(false);
		preselector.setImmediate(true);
		preselector.setWidth("100%");
		for (RaportZa z : RaportZa.values()) {
			preselector.addItem(z);
		}
		preselector.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				// Dates are adjusted before the filter is marked changed, so by then the fields
				// already hold the new range.
				THDDateRangeFilter.this
						.setValuesAndPropertiesOfDateFields((RaportZa) preselector
								.getValue());
				THDDateRangeFilter.this.setChanged(true);
			}
		});
		optionsComponent = TSimpleUtil.createComponentsBar(new MarginInfo(
				false, true, true, false), false, "pcm-dw-control-component",
				new Component[] { preselector });
	}

	@Override
	public Collection<IHDInputParams.IHDFilter> getHDContainerInput() {
		// Works from its own snapshot, so the bounds are exactly what getSerializableData would
		// save.
		THDDateRangeFilterSerializable filterData = (THDDateRangeFilterSerializable) getSerializableData();
		List<IHDInputParams.IHDFilter> filters = new ArrayList<>();
		String propertyId = "";
		// Only F_OKRES1 and F_OKRES2 map to a column ("Data_Dzien" and "Data_Dzien_2"). For any
		// other id, propertyId stays empty and an empty list is returned.
		switch (id) {
		case F_OKRES1:
			propertyId = "Data_Dzien";
			break;
		case F_OKRES2:
			propertyId = "Data_Dzien_2";
			break;
		default:
			break;
		}
		if (!TObjectUtil.nullOrEmpty(propertyId)) {
			// Two filters on the same column form an inclusive range. With BIEZACY_MIESIAC, the
			// first keeps days on or after the month's first day and the second keeps days on or
			// before its last day, so a row dated on either boundary is included.
			IHDInputParams.IHDFilter fDataPocz = THDDataFactory.createFilter(propertyId,
					IJPQLFilter.TJPQLFilterOperator.GREATER_OR_EQUAL);
			fDataPocz.setValues(Arrays.asList(new Object[] { filterData.getStartOfRange() }));
			IHDInputParams.IHDFilter fDataKonc = THDDataFactory.createFilter(propertyId,
					IJPQLFilter.TJPQLFilterOperator.LESS_OR_EQUAL);
			fDataKonc.setValues(Arrays.asList(new Object[] { filterData.getEndOfRange() }));
			filters.add(fDataPocz);
			filters.add(fDataKonc);
		}
		return filters;
	}

	@Override
	public String getFilterName() {
		// Names follow the same two ids as getHDContainerInput, and any other id gets an empty
		// name.
		switch (id) {
		case F_OKRES1:
			return "Okres";
		case F_OKRES2:
			return "Okres 2";
		default:
			return "";
		}
	}

	@Override
	public String getSelectionDescription() {
		// Both dates are formatted with DateUtil's default format and joined by " - ", whatever
		// period is chosen.
		return DateUtil.dateInDefaultFormat((Date) startOfDateRange.getValue())
				+ " - "
				+ DateUtil.dateInDefaultFormat((Date) endOfDateRange.getValue());
	}

}
