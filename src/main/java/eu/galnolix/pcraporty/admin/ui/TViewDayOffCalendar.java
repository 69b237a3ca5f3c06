/*
 * Provides an editing dialog for one year's calendar of days off, backed by a TKalDniWolnych
 * header keyed by the year and its TDzienWolny rows. Dates are added as a single chosen date, the
 * public holidays of the year, or every occurrence of one weekday, and only dates in the checked
 * months are kept. Every date lives in dayOffTable, and dayOffTableToShow mirrors the subset that
 * matches the month filter, with the same DateUtil.DateInfo objects as item ids in both. Saving
 * replaces all stored rows of the year in one transaction with the contents of dayOffTable, then
 * closes the window and refreshes the calling module. The changed flag decides whether cancelling
 * asks to save first.
 */
package eu.galnolix.pcraporty.admin.ui;

import com.vaadin.data.Property;
import com.vaadin.data.util.converter.StringToDateConverter;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.InlineDateField;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.Panel;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import de.steinwedel.messagebox.ButtonId;
import de.steinwedel.messagebox.MessageBoxListener;

import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.admin.data.TDzienWolny;
import eu.galnolix.pcraporty.admin.data.TDzienWolnyPK;
import eu.galnolix.pcraporty.admin.data.TKalDniWolnych;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.TAbstractLookup;
import eu.galnolix.ui.TSimpleUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ResourceBundleMessageSource;

/**
 * Kalendarz dni wolnych
 *
 */
public class TViewDayOffCalendar extends TAbstractLookup {

    private static final String TITLE_VALUE = "Kalendarz dni wolnych";
    private static final String DATE_DEF_PANEL_CAPT = "Definiowanie dnia wolnego";
    private static final String HOLIDAYS_PANEL_CAPT = "Lista dni wolnych";
    private static final String YEAR_CAPT = "Kalendarz dni wolnych na rok:";
    private static final String DATE_CHOOSE_CAPT = "Rodzaj:";
    private static final String P_DATE = "data";
    private static final String P_DESC = "Opis:";
    private static final String ADD_BUTTON_CAPT = "Dodaj do listy";
    private static final String REMOVE_BUTTON_CAPT = "Usuń wybrane";
    private static final String CALENDAR_HAS_BEEN_SAVED = "Kalendarz został zapisany.";
    private static final String MONTHS = "Miesiące:";
    private static final String DATE_FLTER_CAPT = "Pokaż:";
    /*
     * liczba lat w combo wyboru roku
     */
    public static byte YEARS_COUNT = 10;
    private static final long serialVersionUID = 1L;
    private static final int PANEL_HEIGHT = 330;
    private static final String YEAR_COMBO_WIDTH = "80px";
    private static final int YEAR_COMBO_LABEL_WIDTH = 170;
    private static final float DATE_CONTROLS_WIDTH = 185f;
    private static final float TABLE_WIDTH = 400;
    /**
     * Item id of the "all months" entry in the month filter; isDateInMonthFilter treats it, like a
     * null value, as no month restriction.
     */
    private static final Short MONTH_FILTER_ALL_ITEMID = 0;
    private static final String MONTH_FILTER_ALL_ITEM_CAPT = "Wszystkie";
    private static final String MSSG_EXIT_CONFIRMATION = "Kalendarz został zmieniony. Czy zapisać zmiany?";
    private ComboBox yearCombo;
    // data
    private InlineDateField dateField;
    // opis
    private TextField dateDescField;
    // (stałe) święta ustawowe, dzień tygodnia...
    private ComboBox dateModeCombo;
    // miesiące
    private OptionGroup dateMonthList;
    private Button dateAddButton;
    // tabela dat
    private Table dayOffTable;
    /**
     * Visible, filtered copy of dayOffTable; removing and adding must touch both tables so they
     * stay in step.
     */
    private Table dayOffTableToShow;
    // filtr dat
    private ComboBox dateMonthFilter;
    // przycisk usuń
    private Button dateRemoveButton;
    /**
     * Year being edited; it is also the calendar key (kalId) used when loading and saving, and the
     * year listener overwrites it.
     */
    private int year;
    private IModule moduleToRefresh;
    /**
     * Set by add and remove actions; when true, cancelling asks whether to save instead of closing
     * at once.
     */
    private boolean changed;
    @Autowired
    private ResourceBundleMessageSource messageSource;

    public ResourceBundleMessageSource getMessageSource() {
        return messageSource;
    }

    public void setMessageSource(ResourceBundleMessageSource messageSource) {
        this.messageSource = messageSource;
    }

    public TViewDayOffCalendar(int year, IModule moduleToRefresh) {
        super();

        this.year = year;
        this.moduleToRefresh = moduleToRefresh;

        changed = false;
        setPreferedWindowHeight(-1);
        setPreferedWindowWidth(-1);
    }

    /**
     * Components are created in dependency order: yearCombo and dateField must exist before
     * loadData, which sets them, and the month list and filter must be filled before loading,
     * since every loaded date passes through both checks.
     */
    @Override
    protected void initComponents() {
        super.initComponents();
        // combo rok
        yearCombo = TSimpleUtil.createYearCombo(YEAR_CAPT, YEARS_COUNT);
        // Preselects the year passed to the constructor; loadData sets it again when a saved
        // calendar exists.
        yearCombo.setValue(year);
        yearCombo.setWidth(YEAR_COMBO_WIDTH);
        // combo rodzaj daty
        dateModeCombo = new ComboBox(DATE_CHOOSE_CAPT);
        dateModeCombo.setImmediate(true);
        dateModeCombo.setWidth(DATE_CONTROLS_WIDTH, Sizeable.Unit.PIXELS);
        TSimpleUtil.fillComboFrom(TDateMode.values(), dateModeCombo);
        TSimpleUtil.selectFirstItem(new AbstractSelect[]{dateModeCombo});
        // opis daty
        dateDescField = new TextField(P_DESC);
        dateDescField.setWidth(DATE_CONTROLS_WIDTH, Sizeable.Unit.PIXELS);
        // data
        dateField = new InlineDateField();
        dateField.setImmediate(true);
        dateField.setDateFormat("YYYY-MM-DD");
        dateField.setSizeFull();
        // Limits the inline date picker to 1 January through 31 December of the edited year.
        setDateFieldConstraint(year);
        // wybór miesięcy
        dateMonthList = new OptionGroup();
        TSimpleUtil.fillComboFrom(DateUtil.Miesiac.values(), dateMonthList);
        dateMonthList.setMultiSelect(true);
        dateMonthList.setImmediate(true);
        // All months start checked, so by default no date is dropped by isDateInMonthList.
        dateMonthList.setValue(dateMonthList.getItemIds());
        dateMonthList.setCaption(MONTHS);
        // dodaj
        dateAddButton = new Button();
        dateAddButton.setStyleName("small");
        dateAddButton.setCaption(ADD_BUTTON_CAPT);
        // usuń
        dateRemoveButton = new Button();
        dateRemoveButton.setStyleName("small");
        dateRemoveButton.setCaption(REMOVE_BUTTON_CAPT);
        // filtr miesięcy
        dateMonthFilter = new ComboBox(DATE_FLTER_CAPT);
        dateMonthFilter.setImmediate(true);
        dateMonthFilter.addItem(MONTH_FILTER_ALL_ITEMID);
        dateMonthFilter.setItemCaption(MONTH_FILTER_ALL_ITEMID, MONTH_FILTER_ALL_ITEM_CAPT);
        TSimpleUtil.fillComboFrom(DateUtil.Miesiac.values(), dateMonthFilter);
        // Starts with no month restriction, so both tables show the same rows after loading.
        dateMonthFilter.setValue(MONTH_FILTER_ALL_ITEMID);
        // tabela dat
        createTable();
        // dane
        loadData();
    }

    /**
     * Places the year selector on top and, beneath it, the date definition panel beside the list
     * of days off.
     */
    @Override
    public AbstractOrderedLayout createMainContent() {
        VerticalLayout vL = new VerticalLayout();
        vL.setMargin(true);
        vL.setSpacing(true);
        vL.addComponent(createYearSelectionPanel());
        HorizontalLayout hl = TSimpleUtil.createComponentsBar(TSimpleUtil.NO_MARGIN, false, createDateDefinitionPanel(), createDateTablePanel());
        vL.addComponent(hl);
        return vL;
    }

    @Override
    public String getWindowCaption() {
        return TITLE_VALUE;
    }

    /**
     * Does nothing when no header exists for the year, leaving the tables empty; the int year is
     * widened to long because the header and the rows are keyed by a long kalId.
     */
    private void loadData() {
        long currentYear = year;
        TKalDniWolnych kalDniWolnych = getDb().getEntity(TKalDniWolnych.class, currentYear);
        if (kalDniWolnych != null) {
            // Selects the rows whose composite key has kalId equal to the year, e.g. all rows with
            // kalId 2024 when editing 2024.
            List<TDzienWolny> dniWolne = getDb().getEntityList(TDzienWolny.class, TJPQLFilterFactory.equal(TDzienWolny.class, "primaryKey.kalId", currentYear), null);
            if (!TObjectUtil.nullOrEmpty(dniWolne)) {
                // Each stored date goes through addDateToTable, so the month list and month filter
                // apply to loaded data as well as to new data.
                for (TDzienWolny dzienWolny : dniWolne) {
                    addDateToTable(new DateUtil.DateInfo()
                            .setDate(dzienWolny.getData())
                            .setDescription(dzienWolny.getOpis()));
                }
            }
            sortTableByDate();
            yearCombo.setValue(year);
            setDateFieldConstraint(year);
        }
    }

    /**
     * Sorts only the visible table ascending by the date column; dayOffTable keeps its insertion
     * order.
     */
    private void sortTableByDate() {
        dayOffTableToShow.sort(new Object[]{P_DATE}, new boolean[]{true});
    }

    /**
     * Both tables override formatPropertyValue so that Date values in the date column render as
     * yyyy-MM-dd, e.g. 2024-05-03, while other columns use the default formatting.
     */
    private void createTable() {
        dayOffTable = new Table() {
            private static final long serialVersionUID = 1L;

            @Override
            protected String formatPropertyValue(Object rowId, Object colId, Property<?> property) {
                if (P_DATE.equals(colId)) {
                    if (property.getValue() != null && property.getValue() instanceof Date) {
                        return new SimpleDateFormat("yyyy-MM-dd").format((Date) property.getValue());
                    }
                }
                return super.formatPropertyValue(rowId, colId, property);
            }
        };
        dayOffTableToShow = new Table() {
            private static final long serialVersionUID = 1L;

            @Override
            protected String formatPropertyValue(Object rowId, Object colId, Property<?> property) {
                if (P_DATE.equals(colId)) {
                    if (property.getValue() != null && property.getValue() instanceof Date) {
                        return new SimpleDateFormat("yyyy-MM-dd").format((Date) property.getValue());
                    }
                }
                return super.formatPropertyValue(rowId, colId, property);
            }
        };
        // Both tables get identical columns, so an item from one can be added to the other with
        // the same property array.
        initTableProperties(dayOffTable, dayOffTableToShow);
        sortTableByDate();
    }

    // table
    private void initTableProperties(Table... dayOffTables) {
        // Defines a Date column and a String description column; the description column's id is
        // the P_DESC caption text, and rows are multi-selectable so several dates can be removed
        // at once.
        for (Table dayOffTable : dayOffTables) {
            dayOffTable.addContainerProperty(P_DATE, Date.class, null);
            dayOffTable.addContainerProperty(P_DESC, String.class, null);
            dayOffTable.setConverter(StringToDateConverter.class);
            dayOffTable.setImmediate(true);
            dayOffTable.setSizeFull();
            dayOffTable.setMultiSelect(true);
            dayOffTable.setSelectable(true);
        }
    }

    /**
     * Wraps the year combo in a full-width, captionless panel, with a fixed label width.
     */
    private Panel createYearSelectionPanel() {
        VerticalLayout vl = new VerticalLayout();
        vl.setMargin(true);
        TSimpleUtil.addFormattedComponents(vl, 0, YEAR_COMBO_LABEL_WIDTH, yearCombo);
        Panel p = TSimpleUtil.createPanel(vl, "");
        p.setWidth("100%");
        return p;
    }

    // Definiowanie dat
    private Component createDateDefinitionPanel() {
        // Builds the left panel with the mode combo, description, month checkboxes and date
        // picker, and the add button centred below; handleDateModeChange runs only after the
        // fields are in layouts, because it toggles the visibility of their parents.
        VerticalLayout vl = new VerticalLayout();
        TSimpleUtil.addFormattedComponents(vl, 0, 60, true, false, dateModeCombo, dateDescField, dateMonthList);
        vl.addComponent(dateField);
        VerticalLayout vl1 = new VerticalLayout(vl);
        vl1.setSizeFull();
        vl1.setHeight(PANEL_HEIGHT, Sizeable.Unit.PIXELS);
        vl1.setSpacing(true);
        vl1.setMargin(true);
        Panel p = TSimpleUtil.createPanel(vl1, "");
        p.setSizeFull();
        HorizontalLayout hl = new HorizontalLayout(dateAddButton);
        VerticalLayout vl2 = new VerticalLayout(p, hl);
        vl2.setSpacing(true);
        vl2.setComponentAlignment(hl, Alignment.MIDDLE_CENTER);
        vl2.setSizeFull();
        vl2.setExpandRatio(p, 1.0f);
        Panel p1 = TSimpleUtil.createFullSizePanel(vl2, DATE_DEF_PANEL_CAPT);
        p1.addStyleName("light");
        // inicjalizacja
        handleDateModeChange();
        return p1;
    }

    // Lista dni wolnych
    private Component createDateTablePanel() {
        // Builds the right panel with the month filter above the fixed-width table, which takes
        // the remaining height, and the remove button centred below.
        VerticalLayout vl = new VerticalLayout();
        TSimpleUtil.addFormattedComponents(vl, 0, 50, false, false, dateMonthFilter);
        vl.addComponent(dayOffTableToShow);
        vl.setSizeFull();
        vl.setHeight(PANEL_HEIGHT, Sizeable.Unit.PIXELS);
        dayOffTableToShow.setWidth(TABLE_WIDTH, Sizeable.Unit.PIXELS);
        vl.setExpandRatio(dayOffTableToShow, 1.0f);
        Panel p = TSimpleUtil.createPanel(vl, "");
        VerticalLayout vl2 = new VerticalLayout(p, dateRemoveButton);
        vl2.setSpacing(true);
        vl2.setComponentAlignment(dateRemoveButton, Alignment.MIDDLE_CENTER);
        vl2.setSizeFull();
        vl2.setExpandRatio(p, 1.0f);
        Panel p1 = TSimpleUtil.createFullSizePanel(vl2, HOLIDAYS_PANEL_CAPT);
        p1.addStyleName("light");
        // inicjalizacja
        handleTableValueChange();
        // The remove button's enabled state is set from the current selection before the panel is
        // returned.
        return p1;
    }

    // zapis do bazy danych
    private void saveToDb() {
        // The header is fetched or created outside the transaction, and its kalId is then used
        // inside to clear the stored rows of the year.
        final TKalDniWolnych kalDniWolnych = createHeader(year);
        TJPASession.TTransactionInfo transactionInfo
                = getDb().runInTransaction(new TJPASession.ITransactionCode() {

                    @Override
                    public void runCode(TJPASession session) throws Exception {
                        // Deleting first and inserting afterwards makes the save a full
                        // replacement, so dates removed in the dialog disappear from the database
                        // too.
                        session.executeNativeQuery("DELETE FROM DzienWolny  WHERE kalId IN(?1)", kalDniWolnych.getKalId());
                        session.updateEntity(kalDniWolnych);
                        // Saves dayOffTable, not the filtered view, so dates hidden by the month
                        // filter are still written.
                        if (!TObjectUtil.nullOrEmpty(dayOffTable.getItemIds())) {
                            for (DateUtil.DateInfo dateInfo : (Collection<DateUtil.DateInfo>) dayOffTable.getItemIds()) {
                                session.insertEntity(createPosition(dateInfo, kalDniWolnych));
                            }
                        }
                    }
                }, CALENDAR_HAS_BEEN_SAVED);
        // On success the window closes and the optional module refreshes; on failure the message
        // is shown and the dialog stays open, with its edits kept.
        if (transactionInfo.isSuccess()) {
            getApp().showInfoNotification(transactionInfo.getMessage());
            getApp().removeWindow(getWindow());
            if (moduleToRefresh != null) {
                moduleToRefresh.refreshUI();
            }
        } else {
            getApp().showInfo(transactionInfo.getMessage());
        }
    }

    /**
     * Builds one row whose composite key combines the calendar id with a key derived from the date
     * by DateUtil.dateInYYYYMMDD, so there can be at most one row per date and calendar.
     */
    private TDzienWolny createPosition(DateUtil.DateInfo dateInfo, TKalDniWolnych kalDniWolnych) {
        TDzienWolnyPK primaryKey = new TDzienWolnyPK();
        primaryKey.setDataId(DateUtil.dateInYYYYMMDD(dateInfo.getDate()));
        primaryKey.setKalId(kalDniWolnych.getKalId());
        TDzienWolny dzienWolny = new TDzienWolny();
        dzienWolny.setPrimaryKey(primaryKey);
        dzienWolny.setData(dateInfo.getDate());
        dzienWolny.setOpis(dateInfo.getDescription());
        return dzienWolny;
    }

    // dni wolne
    private TKalDniWolnych createHeader(int currentYear) {
        // Reuses the stored header for the year if there is one, otherwise creates it, and then
        // stamps it with the current time, the year as kalId and the current user's id.
        TKalDniWolnych kalDniWolnych = getDb().getEntity(TKalDniWolnych.class, (long) currentYear);
        if (kalDniWolnych == null) {
            kalDniWolnych = new TKalDniWolnych();
        }
        // data
        kalDniWolnych.setData(new Date());
        // rok
        kalDniWolnych.setKalId((long) currentYear);
        // użytkownik
        kalDniWolnych.setUzId(getApp().getUserInfo().getUserId());
        return kalDniWolnych;
    }

    private void handleTableValueChange() {
        // The remove button is enabled only while at least one row of the visible table is
        // selected.
        dateRemoveButton.setEnabled(!TObjectUtil.nullOrEmpty(dayOffTableToShow.getValue()));
    }

    //Zmiana trybu daty dostępne są różne komponenty
    private void handleDateModeChange() {
        // Reads the Short item id of the chosen mode and maps it back to TDateMode; an unmatched
        // or empty value leaves the visibility unchanged.
        TDateMode m = TEntity.getEnumValue(TDateMode.values(), (Short) dateModeCombo.getValue());
        if (m == null) {
            return;
        }
        // CHOOSEN_DATE shows the description and date picker, PUBLIC_HOLIDAYS hides all three
        // inputs, and a weekday mode shows only the month checkboxes.
        switch (m) {
            case CHOOSEN_DATE:
                dateMonthList.getParent().setVisible(false);
                dateDescField.getParent().setVisible(true);
                dateField.setVisible(true);
                break;
            case PUBLIC_HOLIDAYS:
                dateMonthList.getParent().setVisible(false);
                dateDescField.getParent().setVisible(false);
                dateField.setVisible(false);
                break;
            case FRI:
            case MON:
            case SAT:
            case SUN:
            case THU:
            case TUE:
            case WED:
                dateMonthList.getParent().setVisible(true);
                dateDescField.getParent().setVisible(false);
                dateField.setVisible(false);
                break;
        }
    }

    // usuń przycisk
    private void handleDateRemoveButtonClick() {
        // The selection is copied into a new list before removal, so the loop runs over a fixed
        // list while items leave both tables.
        Collection<DateUtil.DateInfo> selectedIds = (Collection<DateUtil.DateInfo>) dayOffTableToShow.getValue();
        if (!TObjectUtil.nullOrEmpty(selectedIds)) {
            removeAllFromTable(new ArrayList<DateUtil.DateInfo>(selectedIds));
        }
        // The flag is set even when nothing was selected.
        changed = true;
    }

    // sprawdź czy wybrano datę
    private boolean validateDate() {
        // Each condition pairs a failure test with a message key: a missing date or a description
        // that is null, empty or only whitespace; the result of validate() decides whether the
        // date is added.
        return new TSimpleUtil.TValidatorMessager(true)
                .addCondition(new TSimpleUtil.TValidatorMessager.TCondition(
                        dateField.getValue() == null,
                        TApplicationContextHelper.getMessage("fill.date")))
                .addCondition(new TSimpleUtil.TValidatorMessager.TCondition(
                        TObjectUtil.nullOrEmpty(dateDescField.getValue()) || TObjectUtil.nullOrEmpty(dateDescField.getValue().trim()),
                        TApplicationContextHelper.getMessage("fill.date.desc")))
                .validate();
    }

    // dodaj datę
    private void handleDateAddButtonClick() {
        // The mode is resolved the same way as in handleDateModeChange; an empty combo adds
        // nothing and leaves the changed flag untouched.
        TDateMode m = TEntity.getEnumValue(TDateMode.values(), (Short) dateModeCombo.getValue());
        if (m == null) {
            return;
        }
        switch (m) {
            case CHOOSEN_DATE:
                // A single date goes through the month list check too, so it is silently dropped
                // when its month is not checked, even though the month list is hidden in this
                // mode.
                if (validateDate()) {
                    addDateToTable(new DateUtil.DateInfo()
                            .setDate((Date) dateField.getValue())
                            .setDescription((String) dateDescField.getValue()));
                }
                break;
            case PUBLIC_HOLIDAYS:
                // Holidays are computed for the current year field, which follows yearCombo
                // through its listener.
                List<DateUtil.DateInfo> publicHolidays = DateUtil.publicHolidaysInYear(year);
                addDateListToTable(publicHolidays);
                break;
            case FRI:
            case MON:
            case SAT:
            case SUN:
            case THU:
            case TUE:
            case WED:
                // The combo value itself, 1 to 7 for Monday to Sunday in TDateMode, is looked up
                // in DateUtil.DayOfWeek, so these codes must match that enum's values; e.g. 5
                // yields all Fridays of the year.
                Short day = (Short) dateModeCombo.getValue();
                List<DateUtil.DateInfo> datesToChange = DateUtil.allDaysInYear(year, TEntity.getEnumValue(DateUtil.DayOfWeek.values(), day));
                addDateListToTable(datesToChange);
                break;
        }
        // Marks the calendar as modified after every handled mode, even when validation rejected a
        // single date.
        changed = true;
        sortTableByDate();
    }

    // zmiana miesiąca w tabeli
    private void handleDateMonthFilterChange() {
        // usuń z tabeli cały wybór
        dayOffTableToShow.removeAllItems();
        // dodaj z listy
        for (DateUtil.DateInfo dateInfo : (Collection<DateUtil.DateInfo>) dayOffTable.getItemIds()) {
            // Rebuilds the visible table from scratch: it is cleared, then every date of
            // dayOffTable whose month passes the filter is re-added and sorted; e.g. with the
            // filter on month 3 only March dates remain visible.
            if (isDateInMonthFilter(dateInfo.getDate())) {
                addItemToTable(dayOffTableToShow, dateInfo);
            }
        }
        sortTableByDate();
    }

    /**
     * Wires each control to its handler; the year listener discards the in-memory tables of the
     * previous year, including unsaved edits, and reloads the newly chosen year.
     */
    @Override
    protected void initListeners() {
        super.initListeners();
        dateModeCombo.addValueChangeListener(new Property.ValueChangeListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                handleDateModeChange();
            }
        });
        dateAddButton.addClickListener(new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                handleDateAddButtonClick();
            }
        });
        dateRemoveButton.addClickListener(new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                handleDateRemoveButtonClick();
            }
        });
        yearCombo.addValueChangeListener(new Property.ValueChangeListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                // rok
                year = (Integer) yearCombo.getValue();
                // zastosuj ogranicznie
                setDateFieldConstraint(year);
                // usuń dane z pamięci
                dayOffTable.removeAllItems();
                dayOffTableToShow.removeAllItems();
                // wczytaj zapisane dni wybranego roku (ze wszystkich miesięcy)
                Object months = dateMonthList.getValue();
                // loadData passes every stored date through isDateInMonthList, so all months are
                // checked temporarily to load the whole year, and the user's previous month choice
                // is restored afterwards.
                dateMonthList.setValue(dateMonthList.getItemIds());
                loadData();
                dateMonthList.setValue(months);
            }
        });
        dayOffTableToShow.addValueChangeListener(new Property.ValueChangeListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                handleTableValueChange();
            }
        });
        dateMonthFilter.addValueChangeListener(new Property.ValueChangeListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                handleDateMonthFilterChange();
            }
        });
    }

    /**
     * Removes each date from both tables; ids missing from a table are simply skipped by
     * Table.removeItem.
     */
    private void removeAllFromTable(List<DateUtil.DateInfo> dates) {
        for (DateUtil.DateInfo date : dates) {
            dayOffTable.removeItem(date);
            dayOffTableToShow.removeItem(date);
        }
    }

    /**
     * Adds each date through the month checks, then sorts the visible table once at the end.
     */
    private void addDateListToTable(List<DateUtil.DateInfo> dates) {
        for (DateUtil.DateInfo date : dates) {
            addDateToTable(date);
        }
        sortTableByDate();
    }

    /**
     * A date enters dayOffTable only if its month is checked, and the visible table only if it
     * also passes the month filter, so the visible table is always a subset of dayOffTable.
     */
    private void addDateToTable(DateUtil.DateInfo value) {
        if (isDateInMonthList(value.getDate())) {
            addItemToTable(dayOffTable, value);
            if (isDateInMonthFilter(value.getDate())) {
                addItemToTable(dayOffTableToShow, value);
            }
        }
    }

    /**
     * The parameter shadows the dayOffTable field, so the table passed in is the one changed.
     */
    private void addItemToTable(Table dayOffTable, DateUtil.DateInfo value) {
        // An existing item with an equal id is removed and re-added, so adding the same date again
        // replaces its description instead of failing on the duplicate id.
        if (dayOffTable.containsId(value)) {
            dayOffTable.removeItem(value);
        }
        dayOffTable.addItem(new Object[]{value.getDate(), value.getDescription()}, value);
        // The item caption uses the same yyyy-MM-dd form as the formatted date column.
        dayOffTable.setItemCaption(value, new SimpleDateFormat("yyyy-MM-dd").format(value.getDate()));
    }

    // czy data jest wybrana z listy miesięcy
    private boolean isDateInMonthList(Date date) {
        // With no month checked the loop never matches and the method returns false, so nothing
        // can be added.
        Collection<Short> choosenMonths = (Collection<Short>) dateMonthList.getValue();
        for (Short monthNumber : choosenMonths) {
            // Compares the month number given by DateUtil.monthNumber, cast to short, with each
            // checked Short item id; the unboxed == compares values.
            if ((short) DateUtil.monthNumber(date) == monthNumber) {
                return true;
            }
        }
        return false;
    }

    // czy data pasuje do filtra miesięcy
    private boolean isDateInMonthFilter(Date date) {
        // A null filter value or the all-months id 0 accepts every date; otherwise only dates
        // whose month number equals the selected id pass.
        Short monthNumber = (Short) dateMonthFilter.getValue();
        return monthNumber == null || monthNumber.equals(MONTH_FILTER_ALL_ITEMID)
                || (short) DateUtil.monthNumber(date) == monthNumber;
    }

    private void setDateFieldConstraint(int year) {
        // Both bounds are cleared first, so no intermediate state pairs the new start with the old
        // end, e.g. a start of 2025-01-01 after an end of 2020-12-31 when switching from 2020 to
        // 2025.
        dateField.setRangeStart(null);
        dateField.setRangeEnd(null);
        dateField.setRangeStart(DateUtil.firstDayOfYear(year));
        dateField.setRangeEnd(DateUtil.lastDayOfYear(year));
    }

    // tryb ustawieniia daty
    static enum TDateMode implements TEntity.IEnumType {

        /**
         * Mode codes are the combo item ids: 0 for one chosen date, 1 to 7 for Monday to Sunday,
         * reused as weekday values when adding, and 8 for the fixed public holidays.
         */
        CHOOSEN_DATE((short) 0, "Wskazana data"),
        PUBLIC_HOLIDAYS((short) 8, "Stałe święta ustawowe"),
        MON((short) 1, "Poniedziałek"),
        TUE((short) 2, "Wtorek"),
        WED((short) 3, "Środa"),
        THU((short) 4, "Czwartek"),
        FRI((short) 5, "Piątek"),
        SAT((short) 6, "Sobota"),
        SUN((short) 7, "Niedziela");

        /**
         * Display label returned by toString.
         */
        private String stringValue;
        private short value;

        private TDateMode(short value, String stringValue) {
            this.stringValue = stringValue;
            this.value = value;
        }

        /**
         * Boxes the short code so it can be compared with the Short item ids read from the combo.
         */
        @Override
        public Short getValue() {
            return value;
        }

        @Override
        public String toString() {
            return stringValue;
        }
    }

    /**
     * Accepting saves the calendar; the window closes only if the transaction succeeds.
     */
    @Override
    public void handleAccept(Button.ClickEvent event) {
        saveToDb();
    }

    /**
     * With unsaved changes a save-or-ignore dialog replaces the plain cancel: SAVE runs saveToDb,
     * which closes the window only on success, IGNORE closes it without saving, and any other
     * button leaves the dialog open.
     */
    @Override
    public void handleCancel(Button.ClickEvent event) {
        if (changed) {
            getApp().showSaveOrNoDialog(MSSG_EXIT_CONFIRMATION, new MessageBoxListener() {

                @Override
                public void buttonClicked(ButtonId buttonType) {
                    switch (buttonType) {
                        case SAVE:
                            saveToDb();
                            break;
                        case IGNORE:
                            getApp().removeWindow(getWindow());
                            break;
                    }
                }
            });
        } else {
            // Without changes the inherited cancel handling is used.
            super.handleCancel(event);
        }
    }

    /**
     * Uses the same text as the window caption.
     */
    @Override
    public String getCaption() {
        return getWindowCaption();
    }
}
