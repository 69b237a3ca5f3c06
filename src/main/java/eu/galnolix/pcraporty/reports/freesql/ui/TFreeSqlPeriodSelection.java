/*
 * Period chooser used inside free-SQL parameter rows: a report-period combo restricted to
 * RaportZa.freSqlValues() plus caption-less start and end date fields.
 */
package eu.galnolix.pcraporty.reports.freesql.ui;

import com.vaadin.server.Sizeable;
import com.vaadin.ui.AbstractSelect;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.RaportZa;
import eu.galnolix.ui.TPeriodChooseComponent;
import eu.galnolix.ui.TSimpleUtil;

public class TFreeSqlPeriodSelection extends TPeriodChooseComponent {

	/**
	 * The combo must exist before initDates, because initDates reads its selected value.
	 */
	public TFreeSqlPeriodSelection() {
		initRaportZaCombo();

		initDates();

		setStandardValueChangeListener();
	}

	@Override
	public void initRaportZaCombo() {
		raportZaCombo = TSimpleUtil.createFilledCombo(RaportZa.freSqlValues());
		TSimpleUtil.setCommonProperties(new AbstractSelect[] { raportZaCombo });

		// Preselects BIEZACY_TYDZIEN, so initDates always starts from that period.
		raportZaCombo.select(RaportZa.BIEZACY_TYDZIEN.getValue());
		raportZaCombo.setWidth(150, Sizeable.Unit.PIXELS);
	}

	@Override
	public void initDates() {
		dataPoczField = TSimpleUtil.createDateField(DateUtil.yesterday());
		dataPoczField.setCaption(null);

		dataKoncField = TSimpleUtil.createDateField(DateUtil.today());
		dataKoncField.setCaption(null);

		// Converts the combo's Short back to the enum and passes it to changeReportPeriod once
		// both date fields exist.
		RaportZa value = TEntity.getEnumValue(RaportZa.values(),
				(Short) raportZaCombo.getValue());
		changeReportPeriod(value);
	}
}
