/*
 * Month picker built on a Vaadin DateField. Its resolution is months, it cannot go past today, and
 * it starts on the current month. getValue reports the first day of the chosen month, so callers
 * work out the month end themselves. The picker also builds the form row that holds it and keeps
 * that row, so datesValid can read the start date stored in the row's data.
 */
package eu.galnolix.pcraporty.reports.sprzogmies.ui;

import com.vaadin.shared.ui.datefield.Resolution;
import com.vaadin.ui.Component;
import com.vaadin.ui.DateField;
import com.vaadin.ui.HorizontalLayout;

import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.ui.TSimpleUtil;

import java.util.Date;

public class TMiesSelection extends DateField {

	private int labelWidth = 150;
    HorizontalLayout reportPeriodLayout;
    
    public TMiesSelection() {
		// Caps the selectable range at today, so future months cannot be picked.
		setRangeEnd(DateUtil.today());
		setResolution(Resolution.MONTH);
		setDateFormat("MM-yyyy");
		setValue(DateUtil.today(), true);
	}
    
    /**
     * Wraps a component with a caption label of the given width through TSimpleUtil and fixes the
     * wrapper's height at 24px.
     */
    protected Component wrapParamComponent(Component c, String caption, int labelWitdh) {
		Component result = TSimpleUtil.createComplexComponent(c, caption, labelWitdh);
		result.setHeight("24px");
		return result;
	}
    
    /**
     * Each call builds a new layout and keeps it, so datesValid checks the layout built last.
     */
    public Component createMiesSelectionComponent() {
    	reportPeriodLayout = new HorizontalLayout();
    	reportPeriodLayout.setSpacing(true);
    	reportPeriodLayout.addComponents(new Component[] { wrapParamComponent(this, "Miesiąc: ", labelWidth), this });
        return reportPeriodLayout;
    }
    
    public boolean datesValid() {
        // Passes when no row has been built yet or the row carries no data. Only a start date
        // stored as the row's data is checked.
        return reportPeriodLayout == null || reportPeriodLayout.getData() == null || isDateValid();
    }
    
    private boolean isDateValid() {
        if (!DateUtil.today().after(getStartDate()) && (DateUtil.today() != getStartDate()))
            return false;
        return true;
    }
    
    private Date getStartDate() {
    	return (Date)reportPeriodLayout.getData();
    }
    
    @Override
    public Date getValue() {
    	return DateUtil.firstDayOfMonth((Date)super.getValue());
    }
}
