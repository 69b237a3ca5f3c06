/*
 * Builds a small dialog for choosing a weight value and a date period, which are handed to an
 * IWeightChangeListener. initComponents creates the weight combo and both date fields; loadData
 * must come after it, because it bounds both date fields to the given range and presets all three
 * values. On accept the chosen values go to the listener and the window closes.
 */
package eu.galnolix.pcraporty.reports.rom.ui;

import static eu.galnolix.pcraporty.servlet.TApplicationContextHelper.getMessage;
import static eu.galnolix.ui.TSimpleUtil.NO_MARGIN;
import static eu.galnolix.ui.TSimpleUtil.createComplexComponent;
import static eu.galnolix.ui.TSimpleUtil.createComponent;
import static eu.galnolix.ui.TSimpleUtil.createComponentsBar;
import static eu.galnolix.ui.TSimpleUtil.createDateField;
import static eu.galnolix.ui.TSimpleUtil.fillNumericSelect;
import static eu.galnolix.ui.TSimpleUtil.setCommonProperties;

import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button.ClickEvent;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.DateField;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.ui.TAbstractLookup;

import java.util.Date;

public class TViewMarginReportPlanWeightLookup extends TAbstractLookup {

	private static final long serialVersionUID = 1L;
	private ComboBox weightCombo;
	private DateField startDate;
	private DateField endDate;
	private static final int LABEL_LENGTH = 60;
	private IWeightChangeListener listener;
	
	public TViewMarginReportPlanWeightLookup(IWeightChangeListener listener) {
		this.listener = listener;
	}
	
	@Override
	public AbstractOrderedLayout createMainContent() {
		VerticalLayout mainContent = new VerticalLayout(
				createComplexComponent(weightCombo, getMessage("balance.of.trade",""), LABEL_LENGTH),
				createComplexComponent(createComponentsBar(NO_MARGIN, startDate, endDate), getMessage("period") + ":", LABEL_LENGTH));
		mainContent.setSpacing(true);
		return mainContent;
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		initWeightCombo();
		initDateFields();
	}

	private void initWeightCombo() {
		weightCombo = (ComboBox) createComponent(ComboBox.class, 70);
		// The combo is filled with numbers starting at 0 in steps of 0.25 up to the 5.01 bound,
		// shown with the "0.00" pattern.
		fillNumericSelect(0F,5.01F,0.25F, weightCombo, "0.00");
		setCommonProperties(weightCombo);
	}
	
	private void initDateFields() {
        startDate = createDateField();
        endDate = createDateField();
    }
	
	/**
	 * Both fields share the same allowed range, so the user can pick the start and end only within
	 * the period passed in here.
	 */
	public void loadData(Date startOfRange, Date endOfRange, float weight) {
		for(DateField field : new DateField[] {startDate, endDate}) {
			field.setRangeStart(startOfRange);
			field.setRangeEnd(endOfRange);
		}
		startDate.setValue(startOfRange);
		endDate.setValue(endOfRange);
		weightCombo.setValue(weight);
	}
	
	@Override
	public void handleAccept(ClickEvent event) {
		// The combo value is cast to Float and unboxed for the listener; the dates are passed as
		// they were picked.
		listener.weightChanged((Date)startDate.getValue(), (Date)endDate.getValue(), (Float)weightCombo.getValue());
		closeWindow();
	}
	
	/**
	 * Callback that receives the chosen period and weight when the dialog is accepted.
	 */
	public static interface IWeightChangeListener {
		
		public void weightChanged(Date startOfRange, Date endOfRange, float weight);
	}
	
	@Override
	public String getCaption() {
		return getMessage("balance.of.trade.configuration");
	}
}
