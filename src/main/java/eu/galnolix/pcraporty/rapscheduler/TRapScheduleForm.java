/*
 * Vaadin form that edits one TRapSchedule: frequency, week or month days, start time, file format,
 * mail subject, send options and recipients, plus a read-only last-run label. Fields are bound
 * through a buffered FieldGroup to a TJPAItem wrapping the schedule, so edits reach the entity
 * only when commit gets past its checks. doCreateUI must run before setFormats, setSchedule or
 * commit, because it creates the components and the field group they use. commit validates the
 * inputs, writes the bound properties, then rebuilds the cron expression from the time field and
 * the selected days, because the entity ignores writes to its cron-derived properties.
 */
package eu.galnolix.pcraporty.rapscheduler;

import com.vaadin.data.Property;
import com.vaadin.data.fieldgroup.FieldGroup;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Field;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.TextField;

import eu.galnolix.jpadb.TJPAItem;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TSimpleUtil;

import java.util.Collection;
import java.util.Date;

import org.vaadin.thomas.timefield.TimeField;

public class TRapScheduleForm extends TAbstractModule {

  private static final long serialVersionUID = 1L;

  private ComboBox cmbScheduleType;
  private OptionGroup ogScheduledWeekDays;
  private ComboBox cmbFormat;
  private CheckBox cbSplit;
  private CheckBox cbTotal;
  private TextField tfSubject;
  private TextField tfRecipients;
  private TextField tfScheduledMonthDays;
  private TimeField tmScheduledStartTime;
  private Label lbLastRunInfo;

  /**
   * Never null after construction or setSchedule: a null argument is replaced by a new schedule
   * with the entity's defaults.
   */
  private TRapSchedule schedule;
  private TJPAItem scheduleItem;
  private FieldGroup fldGroup;

  public TRapScheduleForm() {
    this(null);
  }

  public TRapScheduleForm(TRapSchedule schedule) {
    if (schedule == null) {
      this.schedule = new TRapSchedule();
    }
    else {
      this.schedule = schedule;
    }
    // The item is built here, but it is bound only when doCreateUI calls bindFields.
    scheduleItem = new TJPAItem(this.schedule);
  }

  private void createScheduleTypeCombo() {
    cmbScheduleType = new ComboBox();
    cmbScheduleType.setCaption("Częstotliwość:");
    cmbScheduleType.setImmediate(true);
    cmbScheduleType.setWidth("175px");
    cmbScheduleType.setNullSelectionAllowed(false);
    // The items are the TScheduleType constants themselves, which lets commit cast the value back.
    // Null selection is disabled, so the switches in commit always get a constant.
    for (TRapSchedule.TScheduleType wd : TRapSchedule.TScheduleType.values()) {
      cmbScheduleType.addItem(wd);
    }
    cmbScheduleType.select(TRapSchedule.TScheduleType.EVERY_DAY);
  }

  private void createScheduledWeekDaysOption() {
    ogScheduledWeekDays = new OptionGroup();
    ogScheduledWeekDays.setCaption("Dni tygodnia:");
    // Multi-select, so the value is a collection of TWeekDays. commit relies on that cast and
    // rejects an empty selection for WEEK_DAYS.
    ogScheduledWeekDays.setNullSelectionAllowed(true);
    ogScheduledWeekDays.setImmediate(true);
    ogScheduledWeekDays.setMultiSelect(true);
    ogScheduledWeekDays.addStyleName("horizontal");
    for (TRapSchedule.TWeekDays wd : TRapSchedule.TWeekDays.values()) {
      ogScheduledWeekDays.addItem(wd);
    }
  }

  private void createFormatCombo() {
    cmbFormat = new ComboBox();
    cmbFormat.setCaption("Format pliku:");
    cmbFormat.setWidth("86px");
    cmbFormat.setNullSelectionAllowed(false);
    cmbFormat.setImmediate(true);
    for (TRapSchedule.TFormat wd : TRapSchedule.TFormat.values()) {
      cmbFormat.addItem(wd);
    }
    cmbFormat.select(TRapSchedule.TFormat.XLS);
  }

  /**
   * Removes one format from the choices; it can be called only after doCreateUI has created the
   * combo.
   */
  public void setFormats(TRapSchedule.TFormat wd) {
    cmbFormat.removeItem(wd);
  }

  private void createSendOptionCheckBoxes() {
    cbSplit = new CheckBox();
    cbSplit.setCaption("Wyślij raporty cząstkowe dla sklepów na adresy e-mail sklepów");
    cbTotal = new CheckBox();
    cbTotal.setCaption("Wyślij raport sumaryczny na adresy email podane w polu 'Adresaci'");
  }

  private TextField createTextField(String caption, String width) {
    TextField tf = new TextField();
    tf.setWidth(width);
    tf.setCaption(caption);
    tf.setNullRepresentation("");
    return tf;
  }

  private void createStartTimeField() {
    tmScheduledStartTime = new TimeField();
    tmScheduledStartTime.setCaption("Godzina startu:");
  }

  private void createLastRunLabel() {
    lbLastRunInfo = new Label("", ContentMode.HTML);
    lbLastRunInfo.setCaption("Ostatnie wykonanie:");
  }

  private void handleScheduleTypeChange() {
    // Toggles the parent containers rather than the fields, and each shows only for its matching
    // schedule type. A field with no parent yet is left unchanged.
    if (ogScheduledWeekDays.getParent() != null) {
      ogScheduledWeekDays.getParent().setVisible(cmbScheduleType.getValue().equals(TRapSchedule.TScheduleType.WEEK_DAYS));
    }
    if (tfScheduledMonthDays.getParent() != null) {
      tfScheduledMonthDays.getParent().setVisible(cmbScheduleType.getValue().equals(TRapSchedule.TScheduleType.MONTH_DAYS));
    }
  }

  private String buildLastRunInfoHtml() {
    StringBuilder sb = new StringBuilder();
    // Builds the date, an HTML line break and the status text; the label uses HTML content mode so
    // the break renders.
    if (schedule != null) {
      sb.append(DateUtil.dateInDefaultFormatWithTime(schedule.getLastRunDate()));
      sb.append("<br/>");
      sb.append(schedule.getLastRunStatus());
    }
    return sb.toString();
  }

  private void bindFields() {
    fldGroup = new FieldGroup();
    // Buffered: bound values stay in the fields until fldGroup.commit, so a commit stopped by
    // validation leaves the schedule untouched.
    fldGroup.setBuffered(true);

    // Property ids come from TRapSchedule. The schedule-type, week-day, month-day and start-time
    // ids point at transient getters derived from the cron string, whose setters ignore writes.
    fldGroup.bind((Field) cmbScheduleType, TRapSchedule.P_SCHEDULE_TYPE);
    fldGroup.bind((Field) ogScheduledWeekDays, TRapSchedule.P_CRON_DNI_TYG);
    fldGroup.bind((Field) tfScheduledMonthDays, TRapSchedule.P_CRON_DNI_MIES);
    fldGroup.bind((Field) tmScheduledStartTime, TRapSchedule.P_CRON_GODZ);
    fldGroup.bind((Field) tfRecipients, TRapSchedule.P_RECIPIENTS);
    fldGroup.bind((Field) tfSubject, TRapSchedule.P_SUBJECT);
    fldGroup.bind((Field) cbSplit, TRapSchedule.P_SPLIT_AS_BOOLEAN);
    fldGroup.bind((Field) cbTotal, TRapSchedule.P_TOTAL_AS_BOOLEAN);
    fldGroup.bind((Field) cmbFormat, TRapSchedule.P_FORMAT_AS_ENUM);

    lbLastRunInfo.setValue(buildLastRunInfoHtml());

    // Loading the item fills every bound field, including the schedule type derived from the cron
    // string, so the visibility update has to follow it.
    fldGroup.setItemDataSource(scheduleItem);
    handleScheduleTypeChange();
  }

  private void initListeners() {
    // Updates which day field is visible whenever another frequency is picked.
    cmbScheduleType.addValueChangeListener(new Property.ValueChangeListener() {
      private static final long serialVersionUID = 1L;

      @Override
      public void valueChange(Property.ValueChangeEvent event) {
        handleScheduleTypeChange();
      }
    });
  }

  protected void doCreateUI() {
    createScheduleTypeCombo();
    createScheduledWeekDaysOption();
    createSendOptionCheckBoxes();
    createFormatCombo();
    createStartTimeField();
    createLastRunLabel();

    tfRecipients = createTextField("Adresaci:", "100%");
    tfScheduledMonthDays = createTextField("Dni miesiąca:", "100%");
    tfSubject = createTextField("Temat wiadomości:", "100%");

    setMargin(new MarginInfo(false, true, false, true));
    setSizeFull();

    // The components are added to the layout before bindFields runs handleScheduleTypeChange, so
    // the day fields already have parents when visibility is set.
    TSimpleUtil.addFormattedComponents(this, 25, 150, true, true, new Component[]{
            cmbScheduleType,
            tfScheduledMonthDays,
            ogScheduledWeekDays,
            tmScheduledStartTime,
            cmbFormat,
            tfSubject,
            new HorizontalLayout(cbSplit),
            new HorizontalLayout(cbTotal),
            tfRecipients,
            lbLastRunInfo});
    bindFields();
    initListeners();
  }

  public boolean commit() {
    // Checks run on the raw field values before anything is written. WEEK_DAYS needs at least one
    // day ticked and MONTH_DAYS needs a non-empty list; EVERY_DAY has no day check.
    switch ((TRapSchedule.TScheduleType) cmbScheduleType.getValue()) {
      case WEEK_DAYS:
        if (TObjectUtil.nullOrEmpty(ogScheduledWeekDays.getValue())) {
          getApp().showInfo("Proszę zaznaczyć dni tygodnia lub zmienić częstotliwość wykonania na 'Codziennie'");
          return false;
        }
        break;
      case MONTH_DAYS:
        if (TObjectUtil.nullOrEmpty(tfScheduledMonthDays.getValue())) {
          getApp().showInfo("Proszę podać dni miesiąca rozdzielone przecinkami lub zmienić częstotliwość wykonania na 'Codziennie'");
          return false;
        }
        break;
    }
    // The checkbox values are cast to Boolean and unboxed. At least one send option must be
    // ticked, and a ticked summary option also requires recipients.
    if (!(Boolean) cbSplit.getValue() && !(Boolean) cbTotal.getValue()) {
      getApp().showInfo("Proszę zaznaczyć przynjamniej jedna opcję wysyłania raportu");
      return false;
    }
    if ((Boolean) cbTotal.getValue() && TObjectUtil.nullOrEmpty(tfRecipients.getValue())) {
      getApp().showInfo("Proszę podać adresy email w polu 'Adresaci' rozdzielone przecinkami");
      return false;
    }
    try {
      fldGroup.commit();
    }
    catch (FieldGroup.CommitException e) {
      getApp().showErrorNotification(e.getMessage());
      return false;
    }
    // Runs after the field-group commit because the cron-derived properties discard what the
    // binding wrote. The expression is rebuilt from the time field and the day input of the chosen
    // type, e.g. EVERY_DAY at 07:30 stores '0 30 7 ? * *'.
    switch ((TRapSchedule.TScheduleType) cmbScheduleType.getValue()) {
      case EVERY_DAY:
        schedule.setCronExpr(schedule.buildCronExprForEveryDay((Date) tmScheduledStartTime.getValue()));
        break;
      case MONTH_DAYS:
        schedule.setCronExpr(schedule.buildCronExprForMonthDays((Date) tmScheduledStartTime.getValue(), (String) tfScheduledMonthDays.getValue()));
        break;
      case WEEK_DAYS:
        // Unchecked cast: the multi-select option group returns a collection of its TWeekDays
        // items.
        schedule.setCronExpr(schedule.buildCronExprForWeekDays((Date) tmScheduledStartTime.getValue(), (Collection<TRapSchedule.TWeekDays>) ogScheduledWeekDays.getValue()));
        break;
    }
    return true;
  }

  public TRapSchedule getSchedule() {
    return schedule;
  }

  public void setSchedule(TRapSchedule schedule) {
    // Same null handling as the constructor. A new item is then loaded into the existing field
    // group and the last-run label is refreshed, so this requires doCreateUI to have run.
    if (schedule == null) {
      this.schedule = new TRapSchedule();
    }
    else {
      this.schedule = schedule;
    }
    scheduleItem = new TJPAItem(this.schedule);
    fldGroup.setItemDataSource(scheduleItem);
    lbLastRunInfo.setValue(buildLastRunInfoHtml());
  }

}
