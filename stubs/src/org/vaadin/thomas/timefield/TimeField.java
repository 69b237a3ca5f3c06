// Stand-in for the TimeField add-on: a core Vaadin CustomField<Date> made of an hour select and,
// unless the resolution is HOUR, a minute select.
package org.vaadin.thomas.timefield;

import java.util.Calendar;
import java.util.Date;

import com.vaadin.data.Property;
import com.vaadin.shared.ui.datefield.Resolution;
import com.vaadin.ui.Component;
import com.vaadin.ui.CustomField;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.NativeSelect;

public class TimeField extends CustomField<Date> {

    private static final long serialVersionUID = 1L;

    private final NativeSelect hourSelect = createSelect(24);
    private final NativeSelect minuteSelect = createSelect(60);
    private final Label colon = new Label(":");
    private boolean updating;

    public TimeField() {
        Property.ValueChangeListener listener = new Property.ValueChangeListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                if (!updating) {
                    setValue(buildValue());
                }
            }
        };
        hourSelect.addValueChangeListener(listener);
        minuteSelect.addValueChangeListener(listener);
    }

    private static NativeSelect createSelect(int count) {
        NativeSelect select = new NativeSelect();
        for (int i = 0; i < count; i++) {
            select.addItem(i);
            select.setItemCaption(i, String.format("%02d", i));
        }
        select.setImmediate(true);
        return select;
    }

    @Override
    protected Component initContent() {
        HorizontalLayout layout = new HorizontalLayout(hourSelect, colon, minuteSelect);
        layout.setSpacing(true);
        return layout;
    }

    @Override
    public Class<? extends Date> getType() {
        return Date.class;
    }

    /** HOUR hides the minutes; any finer resolution shows hours and minutes. */
    public void setResolution(Resolution resolution) {
        // SECOND and finer still show only hours and minutes, and buildValue always zeroes the
        // seconds; the add-on shows a seconds select at SECOND resolution.
        boolean minutes = resolution.ordinal() < Resolution.HOUR.ordinal();
        minuteSelect.setVisible(minutes);
        colon.setVisible(minutes);
        if (!minutes && getValue() != null) {
            setValue(buildValue(getHours(), 0));
        }
    }

    /** Hour of the value, 0 when the field is empty. */
    public int getHours() {
        return hourSelect.getValue() == null ? 0 : (Integer) hourSelect.getValue();
    }

    public void setHours(int hours) {
        setValue(buildValue(hours, minuteSelect.getValue() == null ? 0 : (Integer) minuteSelect.getValue()));
    }

    private Date buildValue() {
        if (hourSelect.getValue() == null) {
            return null;
        }
        return buildValue((Integer) hourSelect.getValue(), minuteSelect.getValue() == null ? 0 : (Integer) minuteSelect.getValue());
    }

    private Date buildValue(int hours, int minutes) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(getValue() != null ? getValue() : new Date());
        cal.set(Calendar.HOUR_OF_DAY, hours);
        cal.set(Calendar.MINUTE, minutes);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    @Override
    protected void setInternalValue(Date newValue) {
        super.setInternalValue(newValue);
        updating = true;
        try {
            if (newValue == null) {
                hourSelect.setValue(null);
                minuteSelect.setValue(null);
            } else {
                Calendar cal = Calendar.getInstance();
                cal.setTime(newValue);
                hourSelect.setValue(cal.get(Calendar.HOUR_OF_DAY));
                minuteSelect.setValue(cal.get(Calendar.MINUTE));
            }
        } finally {
            updating = false;
        }
    }
}
