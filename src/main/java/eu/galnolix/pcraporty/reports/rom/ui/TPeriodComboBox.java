/*
 * Builds a combo of report periods whose items depend on the romOkresRozliczeniowy parameter. The
 * parameter's numeric value is mapped to a ReportPeriod. MONTH and QUARTER fill the combo from
 * their enums. YEAR copies the given year combo's items, hides this combo and gives the year combo
 * the period caption. The first item is then selected.
 */
package eu.galnolix.pcraporty.reports.rom.ui;

import com.vaadin.ui.ComboBox;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.params.data.TParam;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pcraporty.reports.rom.data.MonthEnum;
import eu.galnolix.pcraporty.reports.rom.data.QuarterEnum;
import eu.galnolix.pcraporty.reports.rom.data.ReportPeriod;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.TSimpleUtil;

public class TPeriodComboBox extends ComboBox {

    private static final long serialVersionUID = 1L;
    /**
     * Stays null when the parameter is absent or empty, and the combo then has no items.
     */
    private ReportPeriod reportPeriod;

    public TPeriodComboBox(ComboBox yearCombo) {
        setCaption(TApplicationContextHelper.getMessage("period") + ":");
        TParam okresParam = (TParam) TApplication.getApp().getDb().
                getEntity(TParam.class, TParamUtil.TParamEnum.romOkresRozliczeniowy.getParamPK());
        if (!TObjectUtil.nullOrEmpty(okresParam)) {
            // The stored string is parsed as a short and matched against ReportPeriod values by
            // TEntity.getEnumValue.
            reportPeriod = TEntity.getEnumValue(ReportPeriod.values(), Short.valueOf(okresParam.getWartosc()));
            switch (reportPeriod) {
                case YEAR:
                    for (Object itemId : yearCombo.getItemIds()) {
                        addItem(itemId);
                        setItemCaption(itemId, yearCombo.getItemCaption(itemId));
                    }
                    // In yearly mode this combo only mirrors the year combo's items, so it is
                    // hidden and the year combo takes its place under the period caption.
                    setVisible(false);
                    yearCombo.setCaption(TApplicationContextHelper.getMessage("period"));
                    break;
                case MONTH:
                    TSimpleUtil.fillComboFrom(MonthEnum.values(), this);
                    break;
                case QUARTER:
                    TSimpleUtil.fillComboFrom(QuarterEnum.values(), this);
                    break;
            }
            TSimpleUtil.selectFirstItem(this);
        }
    }

    public ReportPeriod getReportPeriod() {
        return reportPeriod;
    }

    /**
     * Changes only the stored period; the items built in the constructor stay as they are.
     */
    public void setReportPeriod(ReportPeriod reportPeriod) {
        this.reportPeriod = reportPeriod;
    }
}
