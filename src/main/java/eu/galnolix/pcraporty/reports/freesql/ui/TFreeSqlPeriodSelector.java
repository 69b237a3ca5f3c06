/*
 * Period selector for free-SQL parameters. It holds a combo of the report periods allowed for free
 * SQL, preset to the current week, and start and end date fields. The dates start as yesterday and
 * today and are then adjusted to the chosen period.
 */
package eu.galnolix.pcraporty.reports.freesql.ui;

import com.vaadin.server.Sizeable;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.RaportZa;
import eu.galnolix.ui.TPeriodChooseComponent;
import eu.galnolix.ui.TSimpleUtil;

/**
 * Komponent zawierajacy ewentualne daty i predefiniwoane raport za
 *
 *
 */
public class TFreeSqlPeriodSelector extends TPeriodChooseComponent {

    public TFreeSqlPeriodSelector() {
        initRaportZaCombo();
        // The combo is built before the dates because initDates reads its value.
        initDates();
        setStandardValueChangeListener();
    }

    @Override
    public void initRaportZaCombo() {
        raportZaCombo = TSimpleUtil.createFilledCombo(RaportZa.freSqlValues());
        TSimpleUtil.setCommonProperties(raportZaCombo);
        raportZaCombo.select(RaportZa.BIEZACY_TYDZIEN.getValue());
        raportZaCombo.setWidth(150, Sizeable.Unit.PIXELS);
    }

    @Override
    public void initDates() {
        dataPoczField = TSimpleUtil.createDateField(DateUtil.yesterday());
        dataPoczField.setCaption(null);
        dataKoncField = TSimpleUtil.createDateField(DateUtil.today());
        dataKoncField.setCaption(null);
        // Maps the combo's Short value back to its RaportZa constant so the date fields follow the
        // preselected period.
        RaportZa value = (RaportZa) TEntity.getEnumValue(RaportZa.values(), (Short) raportZaCombo.getValue());
        changeReportPeriod(value);
    }
}
