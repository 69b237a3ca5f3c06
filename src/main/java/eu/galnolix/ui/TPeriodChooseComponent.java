package eu.galnolix.ui;

import com.vaadin.data.Property;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.DateField;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.RaportZa;

import java.io.Serializable;
import java.util.Date;

/**
 * Choice of a report period: a combo of predefined periods (RaportZa) and the from/to dates it
 * sets. The caller places the combo and the date fields in its own layout.
 */
public class TPeriodChooseComponent implements Serializable {
    private static final long serialVersionUID = 1L;

    protected ComboBox raportZaCombo;
    protected DateField dataPoczField;
    protected DateField dataKoncField;
    private boolean changing = false;

    public TPeriodChooseComponent() {
    }

    public void initRaportZaCombo() {
        raportZaCombo = TSimpleUtil.createFilledCombo(RaportZa.values());
        raportZaCombo.setWidth("150px");
    }

    /** Date fields set to the period chosen in the combo. */
    public void initDates() {
        dataPoczField = TSimpleUtil.createDateField(DateUtil.today());
        dataKoncField = TSimpleUtil.createDateField(DateUtil.today());
        if (raportZaCombo != null && raportZaCombo.getValue() != null)
            changeReportPeriod(TEntity.getEnumValue(RaportZa.values(), (Short) raportZaCombo.getValue()));
    }

    /**
     * A change of the combo sets the dates; a date typed by hand switches the combo to the period
     * given by the dates.
     */
    public void setStandardValueChangeListener() {
        raportZaCombo.addValueChangeListener(new Property.ValueChangeListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                if (!changing && raportZaCombo.getValue() != null)
                    changeReportPeriod(TEntity.getEnumValue(RaportZa.values(), (Short) raportZaCombo.getValue()));
            }
        });
        Property.ValueChangeListener dateListener = new Property.ValueChangeListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                if (!changing) {
                    changing = true;
                    try {
                        raportZaCombo.setValue(RaportZa.OKRES_WG_WSK_DAT.getValue());
                    } finally {
                        changing = false;
                    }
                }
            }
        };
        dataPoczField.addValueChangeListener(dateListener);
        dataKoncField.addValueChangeListener(dateListener);
    }

    /** Sets the dates of the period counted from today (nothing for an open period). */
    public void changeReportPeriod(RaportZa raportZa) {
        if (raportZa == null || dataPoczField == null || dataKoncField == null)
            return;
        Date today = DateUtil.today();
        Date pocz = raportZa.getDataPocz(today);
        Date konc = raportZa.getDataKonc(today);
        changing = true;
        try {
            if (pocz != null)
                dataPoczField.setValue(pocz);
            if (konc != null)
                dataKoncField.setValue(konc);
            if (raportZaCombo != null && !raportZa.getValue().equals(raportZaCombo.getValue()))
                raportZaCombo.setValue(raportZa.getValue());
        } finally {
            changing = false;
        }
    }

    public ComboBox getRaportZaCombo() {
        return raportZaCombo;
    }

    public DateField getDataPoczField() {
        return dataPoczField;
    }

    public DateField getDataKoncField() {
        return dataKoncField;
    }

    public Date getStartDate() {
        return dataPoczField == null ? null : dataPoczField.getValue();
    }

    public Date getEndDate() {
        return dataKoncField == null ? null : dataKoncField.getValue();
    }

    /** True when a date is missing or the start is after the end. */
    public boolean wrongDates() {
        Date a = getStartDate(), b = getEndDate();
        return a == null || b == null || a.after(b);
    }
}
