/*
 * Persists one scheduled run of a report configuration: when it fires, which file format it
 * produces, who receives it and the outcome of the last run. The timing is held in one cron string
 * of six fields separated by single spaces (seconds, minutes, hours, day of month, month, day of
 * week). The transient properties split that string back into start time, schedule type, month
 * days and week days for form binding, and their setters do nothing. A new expression comes only
 * from the three buildCronExpr methods, whose result the caller must store with setCronExpr. Short
 * codes back the format, flags and active state, and enum and Boolean views sit over them.
 */
package eu.galnolix.pcraporty.rapscheduler;

import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.ALabels;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.reports.general.data.TRaportKonfig;
import eu.galnolix.pcutils.TObjectUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

@Entity
@Table(name = "RapSchedule")
public class TRapSchedule extends TEntity {

  private static final long serialVersionUID = 1L;

  /**
   * Property names used for data binding. P_OPIS is a nested path into the linked report
   * configuration, and the cron-derived names point at the transient getters below.
   */
  public static final String P_RAP_SCHEDULE_ID = "rapScheduleId";
  public static final String P_AKTYWNY = "aktywny";
  public static final String P_OPIS = "rapKonfig.opis";
  public static final String P_FORMAT = "format";
  public static final String P_FORMAT_AS_ENUM = "formatAsEnum";
  public static final String P_RECIPIENTS = "recipients";
  public static final String P_CRON_EXPR = "cronExpr";
  public static final String P_CRON_GODZ = "scheduledStartTime";
  public static final String P_CRON_DNI_MIES = "scheduledMonthDays";
  public static final String P_CRON_DNI_TYG = "scheduledWeekDays";
  public static final String P_CRON_DNI_OPIS = "scheduledDaysDescription";
  public static final String P_SPLIT_AS_BOOLEAN = "splitAsBoolean";
  public static final String P_TOTAL_AS_BOOLEAN = "totalAsBoolean";
  public static final String P_LASTRUN_DATE = "lastRunDate";
  public static final String P_LASTRUN_STATUS = "lastRunStatus";

  public static final String P_SUBJECT = "subject";
  public static final String P_SPLIT_SUBJECT = "splitSubject";
  public static final String P_SCHEDULE_TYPE = "scheduleType";

  private Long rapScheduleId;
  /**
   * The default fires daily at 01:00. Field 1 (minutes) is 0, field 2 (hours) is 1, day of month
   * is '?' and day of week is '*', so getScheduleType reports EVERY_DAY.
   */
  private String cronExpr = "0 0 1 ? * *";
  private Short format = TFormat.XLS.getValue();
  private String recipients = "";
  private Short split = TBoolean.NIE.getValue();
  private Short total = TBoolean.TAK.getValue();
  private String subject = "";
  private Date lastRunDate;
  private String lastRunStatus;
  private Short aktywny = TBoolean.TAK.getValue();
  /**
   * Owning report configuration; its join column is declared with nullable = false.
   */
  private TRaportKonfig rapKonfig;

  /**
   * Short codes stored in the format column; toString gives the label shown in the combo box.
   */
  public static enum TFormat implements IEnumType {
    PDF((short)1, "PDF"),
    XLS((short)2, "XLS");

    private String name;
    private Short value;

    private TFormat(short code, String label) {
      this.value = code;
      this.name = label;
    }

    @Override
    public Short getValue() {
      return this.value;
    }

    @Override
    public String toString() {
      return this.name;
    }

  }

  /**
   * Not stored: getScheduleType derives it from the cron expression, and the constants are the
   * items of the frequency combo box.
   */
  public static enum TScheduleType implements IEnumType {
    EVERY_DAY((short)1, "Codziennie"),
    WEEK_DAYS((short)2, "W ustalone dni tygodnia"),
    MONTH_DAYS((short)3, "W ustalone dni miesiąca");

    private String name;
    private Short value;

    private TScheduleType(short code, String label) {
      this.value = code;
      this.name = label;
    }

    @Override
    public Short getValue() {
      return this.value;
    }

    @Override
    public String toString() {
      return this.name;
    }

  }

  /**
   * Codes run from 1 (Sunday) to 7 (Saturday), the same numbering as Calendar.DAY_OF_WEEK.
   * getScheduledWeekDays expects these codes in the cron day-of-week field.
   */
  public static enum TWeekDays implements IEnumType {
    ND((short)1, "Niedziela", "Nd"),
    PON((short)2, "Poniedziałek", "Pon"),
    WT((short)3, "Wtorek", "Wt"),
    SR((short)4, "Środa", "Śr"),
    CZW((short)5, "Czwartek", "Czw"),
    PT((short)6, "Piątek", "Pt"),
    SOB((short)7, "Sobota", "Sob");

    private String name;
    private String skrot;
    private Short value;

    private TWeekDays(short code, String label, String abbreviation) {
      this.value = code;
      this.name = label;
      this.skrot = abbreviation;
    }

    @Override
    public Short getValue() {
      return this.value;
    }

    @Override
    public String toString() {
      return this.name;
    }

    public String getSkrot() {
      return skrot;
    }

  }

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  public Long getRapScheduleId() {
    return this.rapScheduleId;
  }

  public void setRapScheduleId(final Long rapScheduleId) {
    this.rapScheduleId = rapScheduleId;
  }

  public String getCronExpr() {
    return this.cronExpr;
  }

  public void setCronExpr(String cronExpr) {
    this.cronExpr = cronExpr;
  }

  public Short getFormat() {
    return format;
  }

  public void setFormat(Short format) {
    this.format = format;
  }

  @Transient
  public TFormat getFormatAsEnum() {
    return TEntity.getEnumValue(TFormat.values(), getFormat());
  }

  public void setFormatAsEnum(TFormat format) {
    // format must not be null, because its value is read directly.
    setFormat(format.getValue());
  }

  public String getRecipients() {
    return recipients;
  }

  public void setRecipients(String recipients) {
    this.recipients = recipients;
  }

  public Short getSplit() {
    return split;
  }

  public void setSplit(Short split) {
    this.split = split;
  }

  @Transient
  public Boolean getSplitAsBoolean() {
    // Null counts as false. Only the code 1 counts as true; any other code is false.
    if (getSplit() == null) {
      return Boolean.FALSE;
    }
    return getSplit().equals((short)1);
  }

  public void setSplitAsBoolean(Boolean value) {
    // value must not be null, because it is unboxed for the conditional. True stores 1 and false
    // stores 0.
    setSplit(value ? (short)1 : (short)0);
  }

  public Short getTotal() {
    return total;
  }

  public void setTotal(Short total) {
    this.total = total;
  }

  @Transient
  public Boolean getTotalAsBoolean() {
    // Same mapping as getSplitAsBoolean: null or any code other than 1 gives false.
    if (getTotal() == null) {
      return Boolean.FALSE;
    }
    return getTotal().equals((short)1);
  }

  public void setTotalAsBoolean(Boolean value) {
    setTotal(value ? (short)1 : (short)0);
  }

  public String getSubject() {
    return subject;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  @Temporal(TemporalType.TIMESTAMP)
  public Date getLastRunDate() {
    return lastRunDate;
  }

  public void setLastRunDate(Date lastRunDate) {
    this.lastRunDate = lastRunDate;
  }

  public String getLastRunStatus() {
    // Null is reported as an empty string, so text built from it never contains 'null'.
    if (this.lastRunStatus == null) {
      return "";
    }
    return lastRunStatus;
  }

  public void setLastRunStatus(String lastRunStatus) {
    this.lastRunStatus = lastRunStatus;
  }

  public Short getAktywny() {
    return aktywny;
  }

  public void setAktywny(Short aktywny) {
    this.aktywny = aktywny;
  }

  @ManyToOne
  @JoinColumn(name = "rapKonfigId", nullable = false)
  @ALabels(labels = {@ALabel(propId = "opis", formFieldLabel = "Nazwa", filterLabel = "Nazwa")})
  public TRaportKonfig getRapKonfig() {
    return rapKonfig;
  }

  public void setRapKonfig(final TRaportKonfig rapKonfig) {
    this.rapKonfig = rapKonfig;
  }

  @Transient
  public TBoolean getAktywnyAsBoolean() {
    return TEntity.getEnumValue(TBoolean.values(), getAktywny());
  }

  public void setAktywnyAsBoolean(TBoolean format) {
    setAktywny(format.getValue());
  }

  @Transient
  public String[] getRecipientsAsArray() {
    // An empty list still yields one element, the empty string. Entries are split on commas
    // without trimming, so 'a, b' gives 'a' and ' b'.
    if (TObjectUtil.nullOrEmpty(getRecipients())) {
      return new String[]{""};
    }
    return getRecipients().split(",");
  }

  @Transient
  public Date getScheduledStartTime() {
    String cron = getCronExpr();
    if (TObjectUtil.nullOrEmpty(cron)) {
      return null;
    }
    try {
      // Reads field 1 as minutes and field 2 as hours. For '0 30 7 ? * *' it parses '07:30', and
      // only the hour and minute of the result carry meaning. Non-numeric fields such as '*' or
      // '0/15' throw, and the method then returns null.
      int minutes = Integer.parseInt(cronField(CRON_FLD_MINUTES));
      int hours = Integer.parseInt(cronField(CRON_FLD_HOURS));
      return new SimpleDateFormat("HH:mm").parse(String.format("%02d:%02d", hours, minutes));
    }
    catch (Exception e) {
      return null;
    }
  }

  /**
   * Does nothing. The start time reaches the cron string only through the buildCronExpr methods.
   */
  public void setScheduledStartTime(Date startTime) {
  }

  @Transient
  public String getScheduledMonthDays() {
    // Returns the raw day-of-month field, e.g. '1,15' from '0 0 1 1,15 * ?'. '?' and '*' mean no
    // specific days and give an empty string.
    String md = cronField(CRON_FLD_DAYS);
    if (TObjectUtil.nullOrEmpty(md)) {
      return "";
    }
    if (md.equals(CRON_VAL_ANY) || md.equals(CRON_VAL_EVERY)) {
      return "";
    }
    return md;
  }

  /**
   * Does nothing; month days enter the cron string only through buildCronExprForMonthDays.
   */
  public void setScheduledMonthDays(String monthDays) {
  }

  @Transient
  public Collection<TWeekDays> getScheduledWeekDays() {
    String wd = cronField(CRON_FLD_WEEK_DAYS);
    Set<TWeekDays> wdSet = new HashSet<>();
    if (TObjectUtil.nullOrEmpty(wd)) {
      return wdSet;
    }
    if (wd.equals(CRON_VAL_ANY) || wd.equals(CRON_VAL_EVERY)) {
      return wdSet;
    }
    // Each comma-separated entry is parsed as a TWeekDays code. Entries that fail to parse, such
    // as a range like '2-6', are dropped without error. The returned set is new on each call and
    // unordered.
    String[] splitted = wd.split(",");
    for (String s : splitted) {
      try {
        wdSet.add(TEntity.getEnumValue(TWeekDays.values(), Short.parseShort(s)));
      }
      catch (Exception e) {
      }
    }
    return wdSet;
  }

  public void setScheduledWeekDays(Collection<Short> weekDays) {
  }

  @Transient
  public String getScheduledDaysDescription() {
    // Day of month takes precedence over day of week: '0 0 1 5 * ?' gives 'W dni miesiąca: 5'.
    // Otherwise week-day codes are replaced by abbreviations, so '2,4' gives 'W dni tygodnia:
    // Pn,Śr'. For an empty or short expression both fields are empty strings, which count as
    // specific days and take the first branch.
    String md = cronField(CRON_FLD_DAYS);
    String wd = cronField(CRON_FLD_WEEK_DAYS);
    String separator = ": ";
    if (!md.equals(CRON_VAL_EVERY) && !md.equals(CRON_VAL_ANY)) {//day of month
      return "W dni miesiąca" + separator + md;
    }
    else if (!wd.equals(CRON_VAL_EVERY) && !wd.equals(CRON_VAL_ANY)) {//day of week
      return "W dni tygodnia" + separator + wd.replace("1", "Nd")
              .replace("2", "Pn")
              .replace("3", "Wt")
              .replace("4", "Śr")
              .replace("5", "Czw")
              .replace("6", "Pt")
              .replace("7", "Sb");
    }
    else {
      return "Codziennie";
    }
  }

  @Transient
  public TScheduleType getScheduleType() {
    // Uses the same conditions as getScheduledDaysDescription, so the two always agree. An empty
    // expression therefore reports MONTH_DAYS.
    String md = cronField(CRON_FLD_DAYS);
    String wd = cronField(CRON_FLD_WEEK_DAYS);
    if (!md.equals(CRON_VAL_EVERY) && !md.equals(CRON_VAL_ANY)) {//day of month
      return TScheduleType.MONTH_DAYS;
    }
    else if (!wd.equals(CRON_VAL_EVERY) && !wd.equals(CRON_VAL_ANY)) {//day of week
      return TScheduleType.WEEK_DAYS;
    }
    else {
      return TScheduleType.EVERY_DAY;
    }
  }

  /**
   * Does nothing; the chosen type only decides which buildCronExpr method the form calls.
   */
  public void setScheduleType(TScheduleType scheduleType) {
  }

  /**
   * Cron tokens: '*' matches every value, and '?' leaves a day field unspecified so the other day
   * field decides.
   */
  private final String CRON_VAL_EVERY = "*";
  private final String CRON_VAL_ANY = "?";

  /**
   * Indexes into the space-separated expression; index 0 (seconds) and index 4 (month) are never
   * read here.
   */
  private final int CRON_FLD_MINUTES = 1;
  private final int CRON_FLD_HOURS = 2;
  private final int CRON_FLD_DAYS = 3;
  private final int CRON_FLD_WEEK_DAYS = 5;

  /**
   * Splits on single spaces, so fields must be separated by exactly one space. A missing field, or
   * a null or empty expression, gives an empty string instead of an exception.
   */
  private String cronField(int fld) {
    if (TObjectUtil.nullOrEmpty(getCronExpr())) {
      return "";
    }
    String[] splitted = getCronExpr().split(" ");
    if (splitted.length > fld) {
      return splitted[fld];
    }
    return "";
  }

  /**
   * Seconds are fixed at 0, and the hour and minute come from startTime in the default time zone.
   * startTime must not be null. For 07:30 the result is '0 30 7 ? * *'.
   */
  public String buildCronExprForEveryDay(Date startTime) {
    Calendar calendar = GregorianCalendar.getInstance();
    calendar.setTime(startTime);
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    int minute = calendar.get(Calendar.MINUTE);
    StringBuilder sb = new StringBuilder();
    sb.append("0");
    sb.append(" ").append(minute);
    sb.append(" ").append(hour);
    sb.append(" ").append(CRON_VAL_ANY);
    sb.append(" ").append(CRON_VAL_EVERY);
    sb.append(" ").append(CRON_VAL_EVERY);
    return sb.toString();
  }

  /**
   * md is inserted with only its ends trimmed, so a list like '1,15' at 07:30 gives '0 30 7 1,15 *
   * ?'. Day of week is set to '?' so the day-of-month list alone decides.
   */
  public String buildCronExprForMonthDays(Date startTime, String md) {
    Calendar calendar = GregorianCalendar.getInstance();
    calendar.setTime(startTime);
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    int minute = calendar.get(Calendar.MINUTE);
    StringBuilder sb = new StringBuilder();
    sb.append("0");
    sb.append(" ").append(minute);
    sb.append(" ").append(hour);
    sb.append(" ").append(md.trim());
    sb.append(" ").append(CRON_VAL_EVERY);
    sb.append(" ").append(CRON_VAL_ANY);
    return sb.toString();
  }

  /**
   * The day-of-week field is whatever TObjectUtil.getEnumValuesSeparatedByComa produces for the
   * given days. getScheduledWeekDays reads that field back as comma-separated TWeekDays codes. The
   * form's commit rejects an empty selection before this is called.
   */
  public String buildCronExprForWeekDays(Date startTime, Collection<TWeekDays> wd) {
    Calendar calendar = GregorianCalendar.getInstance();
    calendar.setTime(startTime);
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    int minute = calendar.get(Calendar.MINUTE);
    StringBuilder sb = new StringBuilder();
    sb.append("0");
    sb.append(" ").append(minute);
    sb.append(" ").append(hour);
    sb.append(" ").append(CRON_VAL_ANY);
    sb.append(" ").append(CRON_VAL_EVERY);
    sb.append(" ").append(TObjectUtil.getEnumValuesSeparatedByComa(wd.toArray(new TWeekDays[wd.size()])));
    return sb.toString();
  }

}
