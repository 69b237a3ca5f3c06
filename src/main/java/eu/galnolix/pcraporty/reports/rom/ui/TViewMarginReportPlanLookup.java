/*
 * A Vaadin dialog for creating, copying, editing or viewing a margin plan (TRapMarObrPlan). It
 * shows overall turnover, margin and quantity fields, a table with one quantity/turnover/margin
 * row per TRapMarObrGrupa, and a calendar holding one weight event per day of the chosen period.
 * initComponents builds every component and ends with loadSettings, which fills them from planId
 * according to workMode and sets forMarket; createMainContent reads forMarket afterwards to decide
 * whether the weight tab exists. On accept, one transaction saves a plan per chosen market,
 * replaces its group rows and day weights, adds missing store-group and no-market plans, runs
 * native updates and finally calls the updater.
 */
package eu.galnolix.pcraporty.reports.rom.ui;

import com.vaadin.data.Property;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.components.calendar.CalendarComponentEvents;
import com.vaadin.ui.components.calendar.event.BasicEvent;
import com.vaadin.ui.components.calendar.event.CalendarEvent;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pcmdb.model.TKthParWartosc;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcraporty.reports.rom.data.ReportPeriod;
import eu.galnolix.pcraporty.reports.rom.data.TAbstractMarginReportUpdater;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarObrGrupa;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarObrPlan;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarObrPlanGrupa;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarObrPlanGrupaPK;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarObrWaga;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarUtils;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TMarginEnum;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.TAbstractLookup;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.TBasicEvent;
import eu.galnolix.ui.TCalendar;
import eu.galnolix.ui.TSimpleUtil;
import eu.galnolix.ui.converters.TMoneyFormatUtil;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;

import org.joda.time.LocalDate;

/**
 * T is the module whose refreshUI runs after a successful save. The class implements the
 * day-weight editor's listener, so TRomPlanWagaDniaEdytor reports a new weight back through
 * weightChanged.
 */
public class TViewMarginReportPlanLookup<T extends IModule> extends TAbstractLookup implements TRomPlanWagaDniaEdytor.IWeightChangeListener {

    private static final long serialVersionUID = 1L;
    /**
     * Passed as the third argument of TSimpleUtil.addFormattedComponents for both form columns, so
     * the period fields and the master plan fields get the same value.
     */
    public static final short LABEL_LENGTH = 100;
    private ComboBox yearCombo;
    private TPeriodComboBox periodCombo;
    private TextField turnoverField;
    private TextField marginField;
    private TextField quantityField;
    private Table detailedPlanTable;
    /**
     * One entry per TRapMarObrGrupa, filled in initGroupPositions; list order is the table row
     * order and the order used when validating, saving and loading group values.
     */
    private List<TGroupPosition> groupPositions = new ArrayList<TGroupPosition>();
    /**
     * Id of a stored plan that loadSettings loads; null means the form starts empty. In UPDATE it
     * is also the id given to the plan before saving. It only affects loading if set before
     * initComponents runs.
     */
    private Long planId;
    private TMarketChoosePackage marketChoosePackage;
    private T moduleToRefresh;
    /**
     * Chooses what loadSettings fills, whether accept is hidden, which markets savePlans writes
     * for, and whether updatePlanForSiec does anything.
     */
    private RomPlanWorkMode workMode;
    /**
     * Called last in updatePlanForSiec with the chosen year and update unit.
     */
    private TAbstractMarginReportUpdater updater;
    private TCalendar weightCalendar;
    private TabSheet tabSheet;
    private Panel weightCalendarPanel;
    /**
     * Starts true; loadSettings sets it false only in VIEW. createMainContent reads it, so the
     * weight calendar tab is built only while it is true, although the calendar itself is always
     * created.
     */
    private boolean forMarket = true;
    private Button calForwardBtn;
    private Button calBackwardBtn;

    /**
     * Picks the window width from the screen: a screen up to 1280 px wide gives 99 percent, a
     * wider one a fixed 1200 px; a 1366 px screen, for example, gets 1200.
     */
    public TViewMarginReportPlanLookup(T moduleToRefresh, RomPlanWorkMode workMode, TAbstractMarginReportUpdater updater) {
        this.moduleToRefresh = moduleToRefresh;
        this.workMode = workMode;
        this.updater = updater;

        int browserWidth = getApp().getPage().getWebBrowser().getScreenWidth();
        if (browserWidth <= 1280) {
            setPreferedWindowWidthAsPercent(99);
        } else {
            setPreferedWindowWidth(1200);
        }
    }

    /**
     * Adds the main content and then, if enabled, the toolbar. In VIEW nothing can be saved, so
     * the accept button is hidden and the cancel button gets a close caption.
     */
    @Override
    protected void locateComponents() {
        setImmediate(false);
        setSizeUndefined();
        setWidth("100%");
        mainContent = createMainContent();
        addComponent(mainContent);
        // Expand ratio 1 lets the main content take whatever height the toolbar leaves.
        setExpandRatio(mainContent, 1f);
        
        if (getToolbarVisible()) { 
            addComponent(createToolbarWrapper());
            if (workMode == RomPlanWorkMode.VIEW) { 
                acceptButton.setVisible(false);
                cancelButton.setCaption("Zamknij");
            }
        }
    }

    /**
     * Reads forMarket, so loadSettings must already have run. With forMarket the general settings
     * and the weight calendar go into two TabSheet tabs; otherwise only the general settings
     * layout is returned.
     */
    @Override
    public AbstractOrderedLayout createMainContent() {
        HorizontalLayout layout = createGeneralSettingsTab();
        layout.setSizeFull();

        if (forMarket) {
            tabSheet = new TabSheet();
            tabSheet.addTab(layout, TApplicationContextHelper.getMessage("plan.configuration"));
            tabSheet.addTab(createWeightCalendarTab(), TApplicationContextHelper.getMessage("balance.of.trade.configuration"));
            tabSheet.setSizeFull();
            tabSheet.setStyleName("borderless");
            tabSheet.addStyleName("bar");
            return new VerticalLayout(tabSheet);
        } else {
            return new VerticalLayout(layout);
        }
    }

    /**
     * Needs initWeightCalendar to have created the calendar and both month buttons. The panel
     * caption is the start month's name and year, and the 400 px height matches the two columns of
     * the general tab. The button state is set here once, since no month move has happened yet.
     */
    private Component createWeightCalendarTab() {
        Date startDate = weightCalendar.getStartDate();
        HorizontalLayout hl = new HorizontalLayout(calBackwardBtn, calForwardBtn);
        VerticalLayout vl = new VerticalLayout(hl, weightCalendar);
        vl.setSizeFull();
        vl.setExpandRatio(weightCalendar, 1f);
        weightCalendarPanel = TSimpleUtil.createFullSizePanel(vl, DateUtil.monthName(startDate) + " " + DateUtil.yearNumber(startDate));
        VerticalLayout weightCalendarLayout = new VerticalLayout(weightCalendarPanel);
        weightCalendarLayout.setMargin(true);
        weightCalendarLayout.setSizeFull();
        weightCalendarLayout.setHeight("400px");
        weightCalendarLayout.setComponentAlignment(weightCalendarPanel, Alignment.MIDDLE_CENTER);
        handleAvailabiltyOfCalendarButtons();
        return weightCalendarLayout;
    }

    /**
     * Builds the two columns of the general tab: on the left the period/market panel above the
     * master plan panel, on the right the detailed plan table. Both are 400 px high and share the
     * width 40 to 60.
     */
    private HorizontalLayout createGeneralSettingsTab() {

        VerticalLayout periodLayout = TSimpleUtil.addFormattedComponents(new VerticalLayout(), 0, LABEL_LENGTH, yearCombo, periodCombo);
        periodLayout.addComponent(marketChoosePackage);
        periodLayout.setMargin(true);
        periodLayout.setSpacing(true);
        VerticalLayout generalPlanLayout = TSimpleUtil.addFormattedComponents(new VerticalLayout(), 0, LABEL_LENGTH, turnoverField, marginField);
        VerticalLayout leftLayout = new VerticalLayout(TSimpleUtil.createFullSizePanel(periodLayout, TApplicationContextHelper.getMessage("period.and.market")), TSimpleUtil.createFullSizePanel(generalPlanLayout, TApplicationContextHelper.getMessage("master.plan.caption")));
        leftLayout.setSpacing(true);
        leftLayout.setSizeFull();
        leftLayout.setHeight("400px");
        Panel detailPanel = TSimpleUtil.createFullSizePanel(detailedPlanTable, TApplicationContextHelper.getMessage("detailed.plan.caption"));
        detailPanel.setStyleName("borderless");
        VerticalLayout rightLayout = new VerticalLayout(detailPanel);
        rightLayout.setHeight("400px");
        HorizontalLayout tabLayout = TSimpleUtil.createComponentsBar(TSimpleUtil.ALL_MARGING, false, leftLayout, rightLayout);
        tabLayout.setExpandRatio(leftLayout, 0.4f);
        tabLayout.setExpandRatio(rightLayout, 0.6f);
        return tabLayout;
    }

    public Long getPlanId() {
        return planId;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }

    /**
     * super.initListeners runs first so the base lookup's own listeners stay in place.
     */
    @Override
    protected void initListeners() {
        super.initListeners();

        Property.ValueChangeListener listener = new Property.ValueChangeListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                // Changing year or period clears every event before refreshCalendar(true) appends
                // new defaults; without this the old period's days would stay next to the new
                // ones, and any weight edits are lost either way.
                weightCalendar.removeAllEvents();
                refreshCalendar(true);
            }
        };

        TSimpleUtil.addValueChangeListener(listener, periodCombo, yearCombo);

        // Clicking a day opens the weight editor for that day, prefilled with the weight stored in
        // the event.
        weightCalendar.setHandler(new CalendarComponentEvents.EventClickHandler() {
            private static final long serialVersionUID = 1L;

            @Override
            public void eventClick(CalendarComponentEvents.EventClick event) {
                CalendarEvent e = event.getCalendarEvent();
                showWeightChangeLookup(e.getStart(), e.getEnd(), getWeigthFromCalendarEvent(e));
            }

        });

        // The Vaadin Calendar picks the handler kind from the argument type, so these three
        // setHandler calls register click, move and range-select handlers side by side.
        weightCalendar.setHandler(createEventMoveHandler());
        // For a selected range that checkDates accepts, the editor is prefilled with the weight of
        // the first event found in the range.
        weightCalendar.setHandler(new CalendarComponentEvents.RangeSelectHandler() {
            private static final long serialVersionUID = 1L;

            @Override
            public void rangeSelect(CalendarComponentEvents.RangeSelectEvent event) {
                if (weightCalendar.checkDates(event.getStart(), event.getEnd())) {
                    float weight = getWeigthFromCalendarEvent(weightCalendar.getEvents(event.getStart(), event.getEnd()).get(0));
                    showWeightChangeLookup(event.getStart(), event.getEnd(), weight);
                }
            }
        });

        calForwardBtn.addClickListener(new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                handleCalendarForwardClick();
            }

        });
        calBackwardBtn.addClickListener(new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                handleCalendarBackwardClick();
            }

        });

    }

    /**
     * The null check is needed because refreshCalendar already runs from initWeightCalendar,
     * before createWeightCalendarTab has created the panel.
     */
    private void refreshCalendarCaption() {
        if (weightCalendarPanel != null) {
            weightCalendarPanel.setCaption(DateUtil.monthName(weightCalendar.getStartDate()) + " " + DateUtil.yearNumber(weightCalendar.getStartDate()));
        }
    }
    
    /**
     * Backward is enabled only while the shown month number is above the range start's, forward
     * only while it is below the range end's. For a range from April to June, May enables both
     * buttons and June disables forward.
     */
    private void handleAvailabiltyOfCalendarButtons () { 
        calBackwardBtn.setEnabled(DateUtil.monthNumber(weightCalendar.getStartDate()) > DateUtil.monthNumber(weightCalendar.getStartOfRange()));
        calForwardBtn.setEnabled(DateUtil.monthNumber(weightCalendar.getStartDate()) < DateUtil.monthNumber(weightCalendar.getEndOfRange()));
    }

    /**
     * Moves the view one month on and sets the end to that month's last day, so the view always
     * covers exactly one month. The same guard as the button state stops moves past the range end.
     */
    private void handleCalendarForwardClick() {
        if (DateUtil.monthNumber(weightCalendar.getStartDate()) < DateUtil.monthNumber(weightCalendar.getEndOfRange())) {
            Date newStartDate = DateUtil.dateAfterMonths(weightCalendar.getStartDate(), 1);
            weightCalendar.setStartDate(newStartDate);
            weightCalendar.setEndDate(DateUtil.lastDayOfMonth(newStartDate));
            refreshCalendarCaption();
            handleAvailabiltyOfCalendarButtons();
        }
    }

    /**
     * Mirror of handleCalendarForwardClick: one month back, never before the range start's month.
     */
    private void handleCalendarBackwardClick() {
        if (DateUtil.monthNumber(weightCalendar.getStartDate()) > DateUtil.monthNumber(weightCalendar.getStartOfRange())) {
            Date newStartDate = DateUtil.dateBeforeMonths(weightCalendar.getStartDate(), 1);
            weightCalendar.setStartDate(newStartDate);
            weightCalendar.setEndDate(DateUtil.lastDayOfMonth(newStartDate));
            refreshCalendarCaption();
            handleAvailabiltyOfCalendarButtons();
        }
    }

    /**
     * Every event made in this class is a TBasicEvent carrying a TRapMarObrWaga, so the cast holds
     * for them; the weight's wartosc is returned as a float.
     */
    private float getWeigthFromCalendarEvent(CalendarEvent event) {
        return ((TRapMarObrWaga) castToBasicEvent(event).getData()).getWartosc().floatValue();
    }

    @SuppressWarnings("unchecked")
    private TBasicEvent<TRapMarObrWaga> castToBasicEvent(CalendarEvent event) {
        return (TBasicEvent<TRapMarObrWaga>) event;
    }

    /**
     * The editor gets this dialog as its listener and is shown the start date and current weight;
     * the chosen value comes back through weightChanged.
     */
    private void showWeightChangeLookup(Date startDate, Date endDate, float weight) {
        TRomPlanWagaDniaEdytor lookup = new TRomPlanWagaDniaEdytor(this);
        lookup.createUI();
        lookup.loadData(startDate, weight);
        getApp().showInLightSubWindow(lookup);
    }

    /**
     * A dragged day is swapped with the day it lands on when checkDates accepts that day;
     * otherwise the dragged event is bound back to its own start.
     */
    private CalendarComponentEvents.EventMoveHandler createEventMoveHandler() {
        return new CalendarComponentEvents.EventMoveHandler() {

            private static final long serialVersionUID = 1L;

            @Override
            public void eventMove(CalendarComponentEvents.MoveEvent event) {
                Date newStart = event.getNewStart();

                if (weightCalendar.checkDates(newStart, newStart)) {
                    swapEvents(event, newStart);
                } else {
                    goBackToPreviousPosition(event);
                }

            }

            // The event already on the target day takes the dragged event's old start, and the
            // dragged event takes the target day. bindToData then sets each event's end and data
            // date to its new start. Dragging Monday (weight 0) onto Wednesday (weight 1) leaves
            // Monday with 1 and Wednesday with 0.
            private void swapEvents(CalendarComponentEvents.MoveEvent event, Date newStart) {
                BasicEvent newEvent = (BasicEvent) weightCalendar.getEvents(newStart, newStart).get(0);
                BasicEvent oldEvent = ((BasicEvent) event.getCalendarEvent());
                newEvent.setStart(oldEvent.getStart());
                oldEvent.setStart(newStart);

                for (BasicEvent e : new BasicEvent[] { newEvent, oldEvent }) {
                    bindToData(e);
                }
            }

            // This handler never changed the event's start, so bindToData only re-syncs its end
            // and data date with that start and the day stays where it was.
            private void goBackToPreviousPosition(CalendarComponentEvents.MoveEvent event) {
                bindToData(event.getCalendarEvent());
            }

        };
    }

    /**
     * Keeps the rule that each event covers one day: the end equals the start, and the weight's
     * data date equals the start. It runs after moves, before a weight change and when stored
     * weights are loaded, so the date written to the database follows the event.
     */
    @SuppressWarnings("unchecked")
    private void bindToData(CalendarEvent event) {
        TBasicEvent<TRapMarObrWaga> calendarEvent = (TBasicEvent<TRapMarObrWaga>) event;
        calendarEvent.getData().setData(event.getStart());
        calendarEvent.setStart(event.getStart());
        calendarEvent.setEnd(event.getStart());
    }

    /**
     * The order matters: the combos come before the calendar, whose range they set; the group
     * positions come before the table built from them; the market package and calendar come before
     * loadSettings, which fills and locks them and sets forMarket for createMainContent.
     */
    @Override
    protected void initComponents() {
        super.initComponents();
        initCombos();
        initSimpleFields();
        initGroupPositions();
        initTable();
        initMarketChoosePackage();
        initWeightCalendar();
        loadSettings();
    }

    /**
     * The buttons are created here and wired in initListeners. All calendar handlers are turned
     * off first, so only the ones registered in initListeners are active. The default day events
     * for the current combo values are then added.
     */
    private void initWeightCalendar() {
        calForwardBtn = new Button(FontAwesome.FORWARD);
        calForwardBtn.setStyleName("small");
        calBackwardBtn = new Button(FontAwesome.BACKWARD);
        calBackwardBtn.setStyleName("small");
        weightCalendar = new TCalendar();
        weightCalendar.setSizeFull();
        weightCalendar.disableAllHandlers();
        refreshCalendar(true);
    }

    /**
     * The range comes from TRapMarUtils for the chosen period, year and update unit, and the view
     * starts at its first month. generateEvents is false when stored weights are about to be
     * added, so no defaults get mixed in.
     */
    private void refreshCalendar(boolean generateEvents) {
        Short period = periodCombo.getReportPeriod().getValue();
        Short year = getYear();
        Short updateUnit = getUpdateUnit();
        Date startDate = TRapMarUtils.getDataPoczDlaOkresuIWartosci(period, year, updateUnit);
        Date endDate = TRapMarUtils.getDataKoncDlaOkresuIWartosci(period, year, updateUnit);
        weightCalendar.setRange(startDate, endDate);
        weightCalendar.setStartDate(startDate);
        weightCalendar.setEndDate(DateUtil.lastDayOfMonth(startDate));
        if (generateEvents) {
            weightCalendar.addEvents(createDefaultCalendarEvents(startDate, endDate, getYear()));
        }
        refreshCalendarCaption();
    }

    
    /**
     * Makes one all-day event per date from startDate to endDate. Days found in the day-off list
     * get weight 0, all others 1; for three days whose middle one is a day off the weights are 1,
     * 0, 1 with styles weight-1, weight-0, weight-1.
     */
    private List<CalendarEvent> createDefaultCalendarEvents(Date startDate, Date endDate, final short year) {
        final List<CalendarEvent> result = new ArrayList<CalendarEvent>();
        // contains relies on Date.equals, so a day off only matches when the stored date has the
        // same instant as the generated date.
        final List<Date> dayOffDates = getAppriopriateDayOffDates((long)year, startDate, endDate);
        DateUtil.executeForPeriod(startDate, endDate, new DateUtil.IExecutor() {
            @Override
            public void execute(Date date) {
                TBasicEvent<TRapMarObrWaga> weightEvent = new TBasicEvent<TRapMarObrWaga>(date);
                weightEvent.setAllDay(true);
                boolean dayOff = dayOffDates.contains(date);  
                TRapMarObrWaga weight = new TRapMarObrWaga(dayOff ? BigDecimal.ZERO : BigDecimal.ONE, date);
                weightEvent.setDataBuild(weight);
                refreshEvent(weightEvent);
                result.add(weightEvent);
            }
        });
        return result;
    }

    /**
     * Called by the weight editor. Every event between the two dates is realigned with bindToData,
     * gets the new value, and has its caption and style rebuilt; an empty or null list changes
     * nothing.
     */
    @Override
    public void weightChanged(Date startDate, Date endDate, float weight) {
        List<CalendarEvent> events = weightCalendar.getEvents(startDate, endDate);
        if (!TObjectUtil.nullOrEmpty(events)) {
            for (CalendarEvent event : events) {
                TBasicEvent<TRapMarObrWaga> basicEvent = castToBasicEvent(event);
                bindToData(basicEvent);
                // The float is widened to double before BigDecimal.valueOf, so 0.5f stays 0.5 but
                // 0.1f is stored as 0.10000000149011612.
                basicEvent.getData().setWartosc(BigDecimal.valueOf(weight));
                refreshEvent(basicEvent);
            }
        }
    }

    /**
     * The caption is the localized balance.of.trade text with the formatted weight, and the
     * description copies it. The style is weight-0 for a value equal to zero (0.00 too, because
     * compareTo is used), weight-1 for any other value up to one (negatives included), and
     * weight-more above one; 0.5 gives weight-1 and 2 gives weight-more.
     */
    private void refreshEvent(TBasicEvent<TRapMarObrWaga> event) {
        TRapMarObrWaga weight = event.getData();
        event
                .setCaptionBuild(TApplicationContextHelper.getMessage("balance.of.trade", new Object[] { TMoneyFormatUtil.format(weight.getWartosc()) }))
                .setDescriptionBuild(event.getCaption());
        event.setStyleName(weight.getWartosc().compareTo(BigDecimal.ZERO) == 0 ? "weight-0" : (weight.getWartosc().compareTo(BigDecimal.ONE) <= 0 ? "weight-1" : "weight-more"));
    }
    
    /**
     * The year is bound as the kalendarz kalId and the dates bound the search. A null result
     * becomes an empty list, and the session is closed in every case.
     */
    @SuppressWarnings("unchecked")
    private List<Date> getAppriopriateDayOffDates(Long year, Date startDate, Date endDate) { 
        TJPASession se = getDb().createJPASession();
        try { 
            List<Date> dates = (List<Date>) se.getJPQLResultList("SELECT dw.data FROM TDzienWolny dw WHERE dw.kalendarz.kalId = ?1 AND dw.data BETWEEN ?2 AND ?3 ", year, startDate, endDate);
            return dates == null ? new ArrayList<Date>() : dates;
        } finally { 
            se.close();
        }
    }

    /**
     * The turnover and margin headers follow the romMarza setting; any other value gets plain
     * headers. Each column's header is also its property id, and each row's item id is its
     * TGroupPosition, so cells hold that position's own text fields.
     */
    private void initTable() {
        String hdrObrot, hdrMarza;
        // Short.valueOf throws NumberFormatException if the stored setting is not a number.
        TMarginEnum margin = (TMarginEnum) TEntity.getEnumValue(TMarginEnum.values(), Short.valueOf(TParamUtil.readValue(getDb(), TParamUtil.TParamEnum.romMarza)));

        switch (margin) {
        case OD_STU_BRUTTO:
            hdrObrot = TApplicationContextHelper.getMessage("turnover") + " brutto";
            hdrMarza = TApplicationContextHelper.getMessage("margin") + " brutto od stu[%]";
            break;
        case OD_STU_NETTO:
            hdrObrot = TApplicationContextHelper.getMessage("turnover") + " netto";
            hdrMarza = TApplicationContextHelper.getMessage("margin") + " netto od stu[%]";
            break;
        case W_STU_BRUTTO:
            hdrObrot = TApplicationContextHelper.getMessage("turnover") + " brutto";
            hdrMarza = TApplicationContextHelper.getMessage("margin") + " brutto w stu[%]";
            break;
        case W_STU_NETTO:
            hdrObrot = TApplicationContextHelper.getMessage("turnover") + " netto";
            hdrMarza = TApplicationContextHelper.getMessage("margin") + " netto w stu[%]";
            break;
        default:
            hdrObrot = TApplicationContextHelper.getMessage("turnover");
            hdrMarza = TApplicationContextHelper.getMessage("margin");
        }

        detailedPlanTable = new Table();

        Object[][] values = { { TApplicationContextHelper.getMessage("group.name"), String.class },
                { TApplicationContextHelper.getMessage("quantity") + TRapMarUtils.getJMName(getDb()), TextField.class },
                { hdrObrot, TextField.class },
                { hdrMarza, TextField.class } };
        for (Object[] value : values) {
            Object propertyId = value[0];
            detailedPlanTable.addContainerProperty(propertyId, (Class<?>) value[1], null);
        }

        // Rows are added in groupPositions order, and each row's three fields are made required.
        for (TGroupPosition position : groupPositions) {
            TextField quantityField = position.getQuantityField();
            TextField saleField = position.getTurnoverField();
            TextField marginField = position.getMarginField();
            initFieldsProperties(quantityField, saleField, marginField);
            detailedPlanTable.addItem(new Object[] { position.getGroup().getNazwa(),
                    quantityField,
                    saleField,
                    marginField }, position);

        }

        detailedPlanTable.setSizeFull();
    }

    /**
     * Built with workMode; the fixed 70 px height keeps it inside the period panel.
     */
    private void initMarketChoosePackage() {
        marketChoosePackage = new TMarketChoosePackage(workMode);
        marketChoosePackage.setHeight(70.0f, Sizeable.Unit.PIXELS);
        marketChoosePackage.setMargin(false);
        marketChoosePackage.setSpacing(false);
    }

    private void initCombos() {
        initYearCombo();
        initPeriodCombo();
    }

    /**
     * The year list spans the current year Y from Y-3 to Y+3, seven entries, and starts at the
     * current year.
     */
    private void initYearCombo() {
        yearCombo = TSimpleUtil.createYearCombo(TApplicationContextHelper.getMessage("year") + ":", LocalDate.now().getYear() - 3, LocalDate.now().getYear() + 3);
        yearCombo.setValue(DateUtil.yearNumber(DateUtil.firstDayOfCurrentYear()));
    }

    /**
     * Built after yearCombo, which it is given.
     */
    private void initPeriodCombo() {
        periodCombo = new TPeriodComboBox(yearCombo);
    }

    /**
     * The overall turnover and margin captions follow the romMarza setting in the same way as the
     * table headers; the overall quantity field starts at 100.
     */
    private void initSimpleFields() {
        TMarginEnum margin = (TMarginEnum) TEntity.getEnumValue(TMarginEnum.values(), Short.valueOf(TParamUtil.readValue(getDb(), TParamUtil.TParamEnum.romMarza)));
        switch (margin) {
        case OD_STU_BRUTTO:
            turnoverField = new TextField(TApplicationContextHelper.getMessage("turnover") + " brutto:");
            marginField = new TextField(TApplicationContextHelper.getMessage("margin") + " brutto od stu[%]:");
            break;
        case OD_STU_NETTO:
            turnoverField = new TextField(TApplicationContextHelper.getMessage("turnover") + " netto:");
            marginField = new TextField(TApplicationContextHelper.getMessage("margin") + " netto od stu[%]:");
            break;
        case W_STU_BRUTTO:
            turnoverField = new TextField(TApplicationContextHelper.getMessage("turnover") + " brutto:");
            marginField = new TextField(TApplicationContextHelper.getMessage("margin") + " brutto w stu[%]:");
            break;
        case W_STU_NETTO:
            turnoverField = new TextField(TApplicationContextHelper.getMessage("turnover") + " netto:");
            marginField = new TextField(TApplicationContextHelper.getMessage("margin") + " netto w stu[%]:");
            break;
        default:
            break;
        }

        quantityField = new TextField(TApplicationContextHelper.getMessage("quantity") + ":");
        quantityField.setValue("100");
    }

    private void initFieldsProperties(AbstractField<?>... fields) {
        for (AbstractField<?> field : fields) {
            field.setRequired(true);
            field.setRequiredError(TApplicationContextHelper.getMessage("field.required"));
        }
    }
    
    /**
     * Loads every TRapMarObrGrupa with no filter or order and gives each position fields 80 wide;
     * no groups means an empty table and no group rows saved.
     */
    @SuppressWarnings("unchecked")
    private void initGroupPositions() {
        List<TRapMarObrGrupa> groups = (List<TRapMarObrGrupa>) getDb().getEntityList(TRapMarObrGrupa.class, null, null);
        int width = 80;
        if (!TObjectUtil.nullOrEmpty(groups)) {
            for (TRapMarObrGrupa group : groups) {
                groupPositions.add(new TGroupPosition().setGroup(group).initializeFields(width));
            }
        }
    }

    /**
     * Outside UPDATE at least one market must be chosen, then every number is checked; only then
     * do savePlans and updatePlanForSiec run in one transaction, whose outcome goes to
     * handleAfterTransactionMessages.
     */
    @Override
    public void handleAccept(Button.ClickEvent event) {

        if (workMode != RomPlanWorkMode.UPDATE && TObjectUtil.nullOrEmpty(marketChoosePackage.getSelectedMarketIds())) {
            TApplication.getApp().showError("Proszę wybrać przynajmniej jeden sklep");
            return;
        }

        if (!validate()) { 
            return;
        }
        
        TJPASession.TTransactionInfo info = getDb().runInTransaction(new TJPASession.ITransactionCode() {

            @Override
            public void runCode(TJPASession se) throws Exception {
                savePlans(se);
                updatePlanForSiec(se);
            }
        }, "");

        handleAfterTransactionMessages(info);
    }

    /**
     * NEW and COPY save one plan per selected market id, each cast to Long; UPDATE saves one plan
     * for the market in the market combo; VIEW saves nothing.
     */
    protected void savePlans(TJPASession se) {
        switch (workMode) {
        case COPY:
        case NEW:
            for (Object marketId : marketChoosePackage.getSelectedMarketIds()) {
                TRapMarObrPlan plan = createReportMarginPlanForMarket(se, (Long) marketId);
                handlePlanSave(se, plan);
            }
            break;
        case UPDATE:
            TRapMarObrPlan plan = createReportMarginPlanForMarket(se, marketChoosePackage.getMarketComboValue());
            handlePlanSave(se, plan);
            break;
        default:
            break;
        }
    }

    /**
     * In UPDATE only the combo's market is used, otherwise all selected markets. Store-group plans
     * for those markets are inserted before the two native updates for the year and unit, the plan
     * with no market and no store group is checked for after them, and the updater runs last.
     */
    protected void updatePlanForSiec(TJPASession se) {

        if (workMode == RomPlanWorkMode.VIEW) {
            return;
        }

        Collection<?> sklepIds = (workMode == RomPlanWorkMode.UPDATE) ? Arrays.asList(new Long[] { Long.valueOf(marketChoosePackage.getMarketComboValue()) }) : marketChoosePackage.getSelectedMarketIds();
        createPlansForGrupaSklepowIfNotExists(se, sklepIds);

        se.executeNativeQuery(TRapMarObrPlan.NSQL_UPDATE_FOR_GROUP_STORES, getYear(), getUpdateUnit());
        se.executeNativeQuery(TRapMarObrPlan.NQ_UPDATE_GROUPS_FOR_GROUP_STORES, getYear(), getUpdateUnit());

        createPlanForSiecIfNotExists(se);

        updater.updateBySingleModify(se, getYear(), getUpdateUnit());

    }

    /**
     * Counts plans with the same rok, okres and jednostkaAktualizacji and with both sklepId and
     * grupaSklepowId null; unlike createSimilarPlanFilter this also matches on okres. If none
     * exist, one is built with a null market (described by all.markets) and gets group rows from
     * the current table values.
     */
    private void createPlanForSiecIfNotExists(TJPASession se) {
        int countOfEntities = se.getCountOfEntities(TRapMarObrPlan.class, TJPQLFilterFactory.and(TJPQLFilterFactory.equal(TRapMarObrPlan.class, "rok", getYear()), TJPQLFilterFactory.equal(TRapMarObrPlan.class, "okres", getPeriod()), TJPQLFilterFactory.equal(TRapMarObrPlan.class, "jednostkaAktualizacji", getUpdateUnit()), TJPQLFilterFactory.isNull(TRapMarObrPlan.class, "sklepId"), TJPQLFilterFactory.isNull(TRapMarObrPlan.class, "grupaSklepowId")));
        if (countOfEntities == 0) {
            TRapMarObrPlan plan = createReportMarginPlanForMarket(se, null);
            se.insertEntity(plan);
            insertGroupsForPlan(se, plan.getRapMarObrPlanId());
        }
    }

    /**
     * The native query returns distinct KthParWartosc ids linked through KthWartosc to the given
     * markets, under the markets classification parameter, that have no plan yet for this year and
     * update unit. The market ids go in as one string from TObjectUtil.getElementsSeparatedByComa.
     */
    private void createPlansForGrupaSklepowIfNotExists(TJPASession se, Collection<?> sklepIds) {
        List<?> groupStoresIds = se.getNativeQueryResultList("SELECT DISTINCT kpw.kpwId FROM KthParWartosc kpw JOIN KthWartosc kw ON (kw.kpwId = kpw.kpwId) "
                + "WHERE  kw.kontrId IN (?1) " + "AND NOT EXISTS (SELECT 1 FROM RapMarObrPlan p WHERE p.grupaSklepowId = kpw.kpwId AND p.rok = ?2 AND p.jednostkaAktualizacji = ?3) " + " AND kpw.kthParId =?4 ",
                TObjectUtil.getElementsSeparatedByComa(sklepIds), getYear(), getUpdateUnit(), TParamUtil.getMarketsClassification(getDb()));

        if (!TObjectUtil.nullOrEmpty(groupStoresIds)) {
            for (Object groupStoresId : groupStoresIds) {
                // Converting through a string accepts whatever numeric type the native query
                // returns for the id.
                TRapMarObrPlan plan = createReportMarginPlanForGroupStores(Long.valueOf(groupStoresId + ""));
                se.insertEntity(plan);
                insertGroupsForPlan(se, plan.getRapMarObrPlanId());

            }
        }
    }

    /**
     * Checks overall turnover and margin, then quantity, turnover and margin of every group row;
     * each condition is flagged when the text is not a valid number, and its message names the
     * field and, for rows, the group.
     */
    private boolean validate() {
        TSimpleUtil.TValidatorMessager validator = new TSimpleUtil.TValidatorMessager(true).addCondition(createGeneralCondition(turnoverField, "turnover")).addCondition(createGeneralCondition(marginField, "margin"));
        if (!TObjectUtil.nullOrEmpty(groupPositions)) {
            for (TGroupPosition position : groupPositions) {
                validator.addCondition(createDetailCondition(position.getQuantityField(), "quantity", position)).
                        addCondition(createDetailCondition(position.getTurnoverField(), "turnover", position)).
                        addCondition(createDetailCondition(position.getMarginField(), "margin", position));
            }
        }
        return validator.validate();
    }

    /**
     * The condition is true when the value is invalid, so it triggers the localized message with
     * the field name.
     */
    private TSimpleUtil.TValidatorMessager.TCondition createGeneralCondition(TextField field, String messageId) {
        return new TSimpleUtil.TValidatorMessager.TCondition(!TSimpleUtil.isValidNumericValue(field.getValue()), TApplicationContextHelper.getMessage("correct.value.in.field.for.general", new Object[] { TApplicationContextHelper.getMessage(messageId) }));
    }

    private TSimpleUtil.TValidatorMessager.TCondition createDetailCondition(TextField field, String messageId, TGroupPosition position) {
        return new TSimpleUtil.TValidatorMessager.TCondition(!TSimpleUtil.isValidNumericValue(field.getValue()), TApplicationContextHelper.getMessage("correct.value.in.field.for.details", new Object[] { TApplicationContextHelper.getMessage(messageId), position.getGroup().getNazwa() }));
    }

    /**
     * In UPDATE planId is applied first (other modes start without an id), but an existing plan with the same year,
     * update unit, market and store group wins. Its id is taken and the row is updated, so saving
     * NEW for a market that already has a plan replaces that plan. Group rows and weights are then
     * deleted and inserted again rather than merged.
     */
    private void handlePlanSave(TJPASession se, TRapMarObrPlan plan) {
        plan.setRapMarObrPlanId(workMode == RomPlanWorkMode.UPDATE ? planId : null);
        TRapMarObrPlan similarPlan = se.getFirstEntity(TRapMarObrPlan.class, createSimilarPlanFilter(plan), null);
        if (similarPlan == null) {
            se.insertEntity(plan);
        } else {
            plan.setRapMarObrPlanId(similarPlan.getRapMarObrPlanId());
            se.updateEntity(plan);
        }

        // Group rows of the plan are removed first, so re-inserting them cannot clash on the plan
        // id plus group id key.
        se.executeNativeQuery("DELETE FROM RapMarObrPlanGrupa WHERE rapMarObrPlanId IN(?1) ", plan.getRapMarObrPlanId());

        // A NumberFormatException from parsing a row is replaced with one that carries the
        // localized fields.to.correct text.
        try {
            insertGroupsForPlan(se, plan.getRapMarObrPlanId());
        } catch (NumberFormatException e) {
            throw new NumberFormatException(TApplicationContextHelper.getMessage("fields.to.correct"));
        }

        // Weights are replaced the same way: all old rows of the plan go, then each calendar event
        // adds one row.
        se.executeNativeQuery("DELETE FROM RapMarObrWaga WHERE planId IN (?1) ", plan.getRapMarObrPlanId());
        EntityManager em = se.getEntityManager();
        for (CalendarEvent event : weightCalendar.getAllEvents()) {
            TBasicEvent<TRapMarObrWaga> e = castToBasicEvent(event);
            // Each plan gets a clone, so when NEW or COPY saves several markets every plan has its
            // own weight rows instead of sharing the calendar's one instance.
            TRapMarObrWaga waga = e.getData().clone();
            waga.setPlan(plan);
            em.persist(waga);
        }
        // flush sends the pending weight inserts to the database now, before the native statements
        // that follow in the same transaction.
        em.flush();
    }

    /**
     * Matches rok and jednostkaAktualizacji from the combos plus the plan's sklepId and
     * grupaSklepowId, each as equality or IS NULL. A plan for market 5 matches sklepId = 5 and
     * grupaSklepowId IS NULL; okres is not part of the match.
     */
    private IJPQLFilter createSimilarPlanFilter(TRapMarObrPlan plan) {
        return TJPQLFilterFactory.and(TJPQLFilterFactory.equal(TRapMarObrPlan.class, "rok", getYear()), TJPQLFilterFactory.equal(TRapMarObrPlan.class, "jednostkaAktualizacji", getUpdateUnit()),
                createEqualOrIsNullFilter("sklepId", plan.getSklepId()), createEqualOrIsNullFilter("grupaSklepowId", plan.getGrupaSklepowId()));
    }

    /**
     * SQL equality with null never matches, so a null value must become an IS NULL filter.
     */
    private IJPQLFilter createEqualOrIsNullFilter(String propertyId, Object propertyValue) {
        return propertyValue == null ? TJPQLFilterFactory.isNull(TRapMarObrPlan.class, propertyId) : TJPQLFilterFactory.equal(TRapMarObrPlan.class, propertyId, propertyValue);
    }

    /**
     * Inserts one row per group position, using the values in the table at that moment.
     */
    private void insertGroupsForPlan(TJPASession se, Long planId) {
        for (TRapMarObrPlanGrupa group : createGroups(planId)) {
            se.insertEntity(group);
        }
    }

    /**
     * On failure the error is shown and the window stays open for corrections; on success the
     * owning module is refreshed and the window closed.
     */
    private void handleAfterTransactionMessages(TJPASession.TTransactionInfo info) {
        if (!info.isSuccess()) {
            getApp().showError(info.getMessage());
        } else {
            moduleToRefresh.refreshUI();
            getApp().removeWindow(getWindow());
        }
    }

    /**
     * Each row's key pairs the plan id with the group id. Quantity and margin go through
     * TObjectUtil.fromObject, while turnover is parsed with Double.parseDouble, so text like 12.5
     * gives 12.5 and non-numeric text throws NumberFormatException. No positions gives an empty
     * list.
     */
    private List<TRapMarObrPlanGrupa> createGroups(Long planId) {
        List<TRapMarObrPlanGrupa> groups = new ArrayList<TRapMarObrPlanGrupa>();
        if (!TObjectUtil.nullOrEmpty(groupPositions)) {
            for (TGroupPosition position : groupPositions) {
                TRapMarObrPlanGrupa group = new TRapMarObrPlanGrupa();
                TRapMarObrPlanGrupaPK primaryKey = new TRapMarObrPlanGrupaPK();
                primaryKey.setRapMarObrPlanId(planId);
                primaryKey.setRapMarObrGrupaId(position.getGroup().getRapMarObrGrupaId());
                group.setPrimaryKey(primaryKey);
                group.setIlosc(TObjectUtil.fromObject(position.getQuantityField().getValue()));
                group.setSprzedaz(BigDecimal.valueOf(Double.parseDouble((String) position.getTurnoverField().getValue())));
                group.setMarza(TObjectUtil.fromObject(position.getMarginField().getValue()));
                groups.add(group);
            }
        }
        return groups;
    }

    /**
     * A null market gives the all.markets description, otherwise the TSklep name; an empty
     * description becomes not.defined. The overall values are then copied and sklepId is set, so
     * null marks the no-market plan.
     */
    private TRapMarObrPlan createReportMarginPlanForMarket(TJPASession se, Long marketId) {
        TRapMarObrPlan plan = new TRapMarObrPlan();
        plan.setOpis(marketId == null ? TApplicationContextHelper.getMessage("all.markets") : se.getEntity(TSklep.class, marketId).getNazwa());
        if (TObjectUtil.nullOrEmpty(plan.getOpis())) {
            plan.setOpis(TApplicationContextHelper.getMessage("not.defined"));
        }
        fillPlanProperties(plan);
        plan.setSklepId(marketId);
        return plan;
    }

    /**
     * Takes the description and grupaSklepowId from the KthParWartosc entity read with getDb();
     * sklepId is left unset.
     */
    private TRapMarObrPlan createReportMarginPlanForGroupStores(Long groupId) {
        TRapMarObrPlan plan = new TRapMarObrPlan();
        TKthParWartosc groupStores = getDb().getEntity(TKthParWartosc.class, groupId);
        fillPlanProperties(plan);
        plan.setOpis(groupStores.getCaption());
        plan.setGrupaSklepowId(groupStores.getKpwId());
        return plan;
    }

    /**
     * Copies year, update unit, period caption and the three overall fields into the plan;
     * Double.parseDouble throws NumberFormatException for text that is not a number.
     */
    protected void fillPlanProperties(TRapMarObrPlan plan) {
        plan.setRok(getYear());
        plan.setIloscKlientow(BigDecimal.valueOf(Double.parseDouble((String) quantityField.getValue())));
        plan.setJednostkaAktualizacji(getUpdateUnit());
        plan.setMarzaOgolem(BigDecimal.valueOf(Double.parseDouble((String) marginField.getValue())));
        plan.setObrotOgolem(BigDecimal.valueOf(Double.parseDouble((String) turnoverField.getValue())));
        plan.setOkres(getPeriod());
    }

    /**
     * A yearly period uses the year value itself as the update unit, other periods the period
     * combo's value; a year Y gives unit Y, a period value 3 gives 3. The value goes through its
     * string form, so an empty combo gives the text null and parseShort throws.
     */
    private Short getUpdateUnit() {
        return Short.parseShort(((periodCombo.getReportPeriod() == ReportPeriod.YEAR ? yearCombo.getValue() : periodCombo.getValue()) + ""));
    }

    /**
     * The item caption, not its value, is what ends up in okres.
     */
    private String getPeriod() {
        return (periodCombo.getReportPeriod() == ReportPeriod.YEAR ? yearCombo.getItemCaption(yearCombo.getValue()) : periodCombo.getItemCaption(periodCombo.getValue()));
    }

    /**
     * Parses the year combo value through its string form; an empty combo throws
     * NumberFormatException.
     */
    private Short getYear() {
        return Short.parseShort((yearCombo.getValue()) + "");
    }

    /**
     * COPY fills every value and weight but leaves markets to be chosen again; NEW copies only
     * year and period; UPDATE also loads the plan's market and locks the period; VIEW locks
     * everything, loads the store-group combo (-1 for a plan with no market and no group) and
     * clears forMarket. With no planId all fields are editable; a planId with no stored plan
     * changes nothing.
     */
    private void loadSettings() {
        if (planId != null) {
            TRapMarObrPlan plan = getDb().getEntity(TRapMarObrPlan.class, planId);
            if (plan != null) {
                switch (workMode) {
                case COPY:
                    // The year is set before the period because the period combo was built around
                    // the year combo.
                    yearCombo.setValue(Integer.parseInt((plan.getRok()) + ""));
                    periodCombo.setValue(plan.getJednostkaAktualizacji());
                    quantityField.setValue(String.valueOf(TObjectUtil.round(plan.getIloscKlientow())));
                    marginField.setValue(String.valueOf(TObjectUtil.round(plan.getMarzaOgolem())));
                    turnoverField.setValue(String.valueOf(TObjectUtil.round(plan.getObrotOgolem())));
                    // Called after the combos are set, since refreshCalendar inside it takes the
                    // range from them.
                    loadCalendarDataIfPlanForMarket(plan);
                    loadPlanForReportGroups(plan);
                    setPeriodEditable(true);
                    setPlanEditable(true);
                    forMarket = true;
                    break;
                case NEW:
                    yearCombo.setValue(Integer.parseInt((plan.getRok()) + ""));
                    periodCombo.setValue(plan.getJednostkaAktualizacji());
                    setPeriodEditable(true);
                    setPlanEditable(true);
                    forMarket = true;
                    break;
                case UPDATE:
                    yearCombo.setValue(Integer.parseInt((plan.getRok()) + ""));
                    quantityField.setValue(String.valueOf(TObjectUtil.round(plan.getIloscKlientow())));
                    marginField.setValue(String.valueOf(TObjectUtil.round(plan.getMarzaOgolem())));
                    turnoverField.setValue(String.valueOf(TObjectUtil.round(plan.getObrotOgolem())));
                    periodCombo.setValue(plan.getJednostkaAktualizacji());
                    marketChoosePackage.loadMarketCombo(plan.getSklepId());
                    loadCalendarDataIfPlanForMarket(plan);
                    loadPlanForReportGroups(plan);
                    setPeriodEditable(false);
                    setPlanEditable(true);
                    forMarket = true;
                    break;
                case VIEW:
                    yearCombo.setValue(Integer.parseInt((plan.getRok()) + ""));
                    quantityField.setValue(String.valueOf(TObjectUtil.round(plan.getIloscKlientow())));
                    marginField.setValue(String.valueOf(TObjectUtil.round(plan.getMarzaOgolem())));
                    turnoverField.setValue(String.valueOf(TObjectUtil.round(plan.getObrotOgolem())));
                    periodCombo.setValue(plan.getJednostkaAktualizacji());
                    if (plan.getSklepId() == null && plan.getGrupaSklepowId() == null) {
                        marketChoosePackage.loadGroupStoresCombo(-1L);
                    } else if (plan.getSklepId() == null && plan.getGrupaSklepowId() != null) {
                        marketChoosePackage.loadGroupStoresCombo(plan.getGrupaSklepowId());
                    }
                    loadPlanForReportGroups(plan);
                    setPeriodEditable(false);
                    setPlanEditable(false);
                    forMarket = false;
                    break;
                default:
                    break;
                }
            }
        } else {
            setPeriodEditable(true);
            setPlanEditable(true);
            forMarket = true;
        }
    }

    /**
     * Each stored group row is written into the fields of the position with the same group id,
     * rounded through encapsulate.
     */
    private void loadPlanForReportGroups(TRapMarObrPlan plan) {
        List<TRapMarObrPlanGrupa> groups = getDb().getEntityList(TRapMarObrPlanGrupa.class, TJPQLFilterFactory.equal(TRapMarObrPlanGrupa.class, "primaryKey.rapMarObrPlanId", plan.getRapMarObrPlanId()), null);
        if (!TObjectUtil.nullOrEmpty(groups)) {
            for (TRapMarObrPlanGrupa g : groups) {
                TGroupPosition groupPosition = findGroupById(g.getPrimaryKey().getRapMarObrGrupaId());
                groupPosition.getQuantityField().setValue(encapsulate((g.getIlosc())));
                groupPosition.getTurnoverField().setValue(encapsulate(g.getSprzedaz()));
                groupPosition.getMarginField().setValue(encapsulate(g.getMarza()));
            }
        }
    }

    /**
     * Only a plan with a market has its weights loaded. If none are stored the default days stay;
     * otherwise they are cleared, the range is reset without defaults, and one event is added per
     * stored weight on its data date.
     */
    private void loadCalendarDataIfPlanForMarket(TRapMarObrPlan plan) {
        if (plan.getSklepId() != null) {
            List<TRapMarObrWaga> weights = getDb().getEntityList(TRapMarObrWaga.class, TJPQLFilterFactory.equal(TRapMarObrWaga.class, "plan.rapMarObrPlanId", plan.getRapMarObrPlanId()), null);
            if (!TObjectUtil.nullOrEmpty(weights)) {
                weightCalendar.removeAllEvents();
                refreshCalendar(false);
                for (TRapMarObrWaga weight : weights) {
                    TBasicEvent<TRapMarObrWaga> event = new TBasicEvent<TRapMarObrWaga>(weight.getData()).setDataBuild(weight);
                    bindToData(event);
                    refreshEvent(event);
                    weightCalendar.addEvent(event);
                }
            }
        }
    }

    private void setPeriodEditable(boolean v) {
        yearCombo.setEnabled(v);
        periodCombo.setEnabled(v);
        marketChoosePackage.setEditable(v);
    }

    /**
     * Locks or unlocks the overall fields, every group row field and the weight calendar together.
     */
    private void setPlanEditable(boolean v) {
        turnoverField.setEnabled(v);
        marginField.setEnabled(v);
        quantityField.setEnabled(v);

        for (TGroupPosition p : groupPositions) {
            p.getMarginField().setEnabled(v);
            p.getQuantityField().setEnabled(v);
            p.getTurnoverField().setEnabled(v);
        }

        weightCalendar.setEnabled(v);

    }

    /**
     * Rounds with TObjectUtil.round, turns null into zero and uses toPlainString so no exponent is
     * shown; 1E+3, for example, is shown as 1000.
     */
    private String encapsulate(BigDecimal value) {
        return TObjectUtil.zeroIfNull(TObjectUtil.round(value)).toPlainString();
    }

    /**
     * Linear search by group id; without a match it returns a new position whose group and fields
     * are all null.
     */
    private TGroupPosition findGroupById(Long groupId) {
        for (TGroupPosition groupPosition : groupPositions) {
            if (groupId.equals(groupPosition.getGroup().getRapMarObrGrupaId())) {
                return groupPosition;
            }
        }
        return new TGroupPosition();
    }

    /**
     * The window caption is the localized margin.report.plan text.
     */
    @Override
    public String getCaption() {
        return TApplicationContextHelper.getMessage("margin.report.plan");
    }

    /**
     * One row of the detailed plan: its group and three text fields. Setters return this so
     * creation can be chained, as initGroupPositions does.
     */
    public static class TGroupPosition {

        private TRapMarObrGrupa group;
        private TextField quantityField;
        private TextField turnoverField;
        private TextField marginField;

        public TextField getQuantityField() {
            return quantityField;
        }

        public TGroupPosition setQuantityField(TextField quantityField) {
            this.quantityField = quantityField;
            return this;
        }

        public TextField getTurnoverField() {
            return turnoverField;
        }

        public TGroupPosition setTurnoverField(TextField saleField) {
            this.turnoverField = saleField;
            return this;
        }

        public TRapMarObrGrupa getGroup() {
            return group;
        }

        public TGroupPosition setGroup(TRapMarObrGrupa group) {
            this.group = group;
            return this;
        }

        public TextField getMarginField() {
            return marginField;
        }

        public TGroupPosition setMarginField(TextField marginField) {
            this.marginField = marginField;
            return this;
        }

        /**
         * Returns this on every path, so the chain in initGroupPositions goes on even if
         * reflection fails; errors are printed and then dropped, and the fields may stay null.
         */
        public TGroupPosition initializeFields(int width) {
            try { 
                try {
                    // creates every TextField member reflectively with the given width
                    for (Field field : getClass().getDeclaredFields()) {
                        if (TextField.class.equals(field.getType())) {
                            field.setAccessible(true);
                            field.set(this, TSimpleUtil.createComponent(TextField.class, width));
                        }
                    }
                    return this;
                } catch (Exception e) {
                    e.printStackTrace();
                } 
                return this;
            } catch (Throwable e) { 
                return this;
            }
            
        }

    }

    /**
     * Modes of the dialog: NEW, COPY, UPDATE and VIEW.
     */
    public enum RomPlanWorkMode {
        NEW, COPY, UPDATE, VIEW
    }

}
