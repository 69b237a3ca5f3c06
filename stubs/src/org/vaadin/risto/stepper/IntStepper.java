// Stand-in for the Stepper add-on's IntStepper: a core Vaadin CustomField<Integer> made of a text
// field and -/+ buttons that step the value within min/max.
package org.vaadin.risto.stepper;

import com.vaadin.data.Property;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CustomField;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.TextField;

public class IntStepper extends CustomField<Integer> {

    private static final long serialVersionUID = 1L;

    private Integer minValue;
    private Integer maxValue;
    private int stepAmount = 1;
    private boolean invalidValuesAllowed;
    private final TextField text = new TextField();
    private boolean updating;

    public IntStepper() {
        text.setNullRepresentation("");
        text.setImmediate(true);
        text.addValueChangeListener(new Property.ValueChangeListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                if (!updating) {
                    handleTextChange(text.getValue());
                }
            }
        });
    }

    @Override
    protected Component initContent() {
        // Stepping happens only through these two buttons, each press a server round trip; the
        // add-on also steps with the arrow keys and the mouse wheel.
        Button minus = new Button("-", new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                step(-stepAmount);
            }
        });
        Button plus = new Button("+", new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                step(stepAmount);
            }
        });
        HorizontalLayout layout = new HorizontalLayout(text, minus, plus);
        if (getWidth() >= 0) {
            layout.setWidth("100%");
            text.setWidth("100%");
            layout.setExpandRatio(text, 1);
        }
        return layout;
    }

    @Override
    public Class<? extends Integer> getType() {
        return Integer.class;
    }

    /** Turns the typed text into a value; null when it is not a number. */
    protected Integer parseStringValue(String value) {
        try {
            return Integer.valueOf(value.trim());
        } catch (Exception e) {
            return null;
        }
    }

    private void handleTextChange(String value) {
        Integer parsed = value == null || value.trim().isEmpty() ? null : parseStringValue(value);
        if (parsed != null && !invalidValuesAllowed && !isInRange(parsed)) {
            showText(getValue());
            return;
        }
        setValue(parsed);
        showText(parsed);
    }

    private void step(int amount) {
        Integer current = getValue();
        int next = current == null ? (minValue != null ? minValue : 0) : current + amount;
        if (maxValue != null && next > maxValue) {
            next = maxValue;
        }
        if (minValue != null && next < minValue) {
            next = minValue;
        }
        setValue(next);
    }

    private boolean isInRange(int value) {
        return (minValue == null || value >= minValue) && (maxValue == null || value <= maxValue);
    }

    @Override
    protected void setInternalValue(Integer newValue) {
        super.setInternalValue(newValue);
        showText(newValue);
    }

    private void showText(Integer value) {
        updating = true;
        try {
            text.setValue(value == null ? null : value.toString());
        } finally {
            updating = false;
        }
    }

    public Integer getMinValue() {
        return minValue;
    }

    public void setMinValue(Integer minValue) {
        this.minValue = minValue;
    }

    public Integer getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(Integer maxValue) {
        this.maxValue = maxValue;
    }

    public void setStepAmount(int stepAmount) {
        this.stepAmount = stepAmount;
    }

    public void setInvalidValuesAllowed(boolean invalidValuesAllowed) {
        this.invalidValuesAllowed = invalidValuesAllowed;
    }
}
