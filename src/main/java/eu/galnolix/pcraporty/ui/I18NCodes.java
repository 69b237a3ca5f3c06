/*
 * Collects message-code strings as public constants, so other code can name a code by field
 * instead of repeating its literal. Every member is a public static final String set from a string
 * literal, which makes each a compile-time constant: the Java compiler copies the value into each
 * class that reads it, so changing a value here reaches those classes only when they are
 * recompiled too. The class declares no methods and no mutable state, so there is no call order to
 * keep. A field's name and its string can differ, and a few fields share one string.
 */
package eu.galnolix.pcraporty.ui;

/**
 * List of predefined message codes.
 *
 */
public class I18NCodes {

    /**
     * Only the string value is the code; the field name exists for Java callers alone. Two fields
     * therefore stand for the same message exactly when their literals are equal, and different
     * messages when the literals differ in any character, dot or letter included.
     */
    public static final String MSG_MARGIN_NOTIFICATION_CAPTION = "margin.notification.caption";
    public static final String MSG_MARGIN_REPORT_TITLE = "margin.report.title";
    /**
     * This key is the title key from the line above plus a trailing ".param" segment; because the
     * two literals are unequal strings, they select separate entries even though one is a prefix
     * of the other.
     */
    public static final String MSG_MARGIN_REPORT_TITLE_PARAM = "margin.report.title.param";
    /**
     * The button caption keys that follow share the ".button.caption" ending, but nothing in this
     * class builds or checks keys from parts, so each literal has to be written out in full.
     */
    public static final String MSG_CONFIG_BUTTON_CAPTION = "config.button.caption";
    public static final String MSG_SAVE_BUTTON_CAPTION = "save.button.caption";
    public static final String MSG_ADD_BUTTON_CAPTION = "add.button.caption";
    public static final String MSG_DELETE_BUTTON_CAPTION = "delete.button.caption";
    public static final String MSG_EDIT_BUTTON_CAPTION = "edit.button.caption";
    public static final String MSG_CONFIG_MARGIN_REPORT = "config.margin.report";
    /**
     * Assigned the same literal "config.margin.report" as MSG_CONFIG_MARGIN_REPORT just above.
     * Java interns equal string literals, so both fields refer to one String instance: equals and
     * even == report them as equal, a map or switch keyed on one matches the other, and whatever
     * text stands behind that code is shown for both.
     */
    public static final String MSG_ADMIN_DW_DEFWART_ZPRZEDAZ = "config.margin.report";
    /**
     * The period words here are single-segment keys with no dots, unlike the end-of-period keys
     * below, which join several words with dots; a lookup must use the literal exactly as written
     * here, since a key with or without dots is a different string.
     */
    public static final String MSG_YEAR = "year";
    public static final String MSG_MONTH = "month";
    public static final String MSG_QUARTER = "quarter";
    public static final String MSG_DECADE = "decade";
    public static final String MSG_DAILY = "daily";
    /**
     * Each END_OF_* field maps to "end.of." followed by one period word, for five keys in all:
     * week, decade, month, quarter and year.
     */
    public static final String MSG_END_OF_WEEK = "end.of.week";
    public static final String MSG_END_OF_DECADE = "end.of.decade";
    public static final String MSG_END_OF_MONTH = "end.of.month";
    public static final String MSG_END_OF_QUARTER = "end.of.quarter";
    public static final String MSG_END_OF_YEAR = "end.of.year";
    public static final String MSG_MARKETS_TABLE_PROPERTY = "markets.table.property";
    public static final String MSG_EMAIL_TABLE_PROPERTY = "email.table.property";
    public static final String MSG_ALL_MARKETS = "all.markets";
    public static final String MSG_PERIOD = "period";
    public static final String MSG_UPDATE_FREQUENCY = "update.frequency";
    public static final String MSG_REPORT_UPDATE_HOUR = "report.update.hour";
    /**
     * Keys whose literal starts with "error." mark error messages only by that naming habit;
     * nothing in this class groups, validates or enforces such prefixes.
     */
    public static final String MSG_ERROR_WRONG_EMAIL = "error.wrong.email";
    public static final String MSG_MARGIN_REPORT_PARAMS = "margin.report.params";
    public static final String MSG_CONFIGURATION_SAVED = "configuration.saved";
    /**
     * The confirmation codes come in pairs with a single and a multiple (or multi) form. They are
     * separate keys with no plural handling here, so the caller picks one form by the number of
     * selected items.
     */
    public static final String MSG_DELETE_NOTIFICATION_SINGLE_CONFIRM = "delete.notification.single.confirm";
    public static final String MSG_DELETE_NOTIFICATION_MULTIPLE_CONFIRM = "delete.notification.multiple.confirm";
    public static final String MSG_DELETE_REPORT_GROUP_SINGLE_CONFIRM = "delete.report.group.single.confirm";
    public static final String MSG_DELETE_REPORT_GROUP_MULTIPLE_CONFIRM = "delete.report.group.multiple.confirm";
    /**
     * This pair ends in ".single" and ".multi" rather than the ".multiple" used by the
     * confirmations above; the literal of each field, not a shared pattern, decides which key is
     * meant.
     */
    public static final String MSG_DELETE_WARES_FROM_GROUP_SINGLE = "delete.wares.from.group.single";
    public static final String MSG_DELETE_WARES_FROM_GROUP_MULTI = "delete.wares.from.group.multi";
    public static final String MSG_GENERAL_CONFIG = "general.config";
    public static final String MSG_ADMINISTRACJA_ROM_CONFIG = "administracja.rom.config";
    public static final String MSG_DB_CONNECTIONS = "db.connections";
    public static final String MSG_SYSTEM_TASKS = "system.tasks";
    public static final String MSG_PRIVILEGES = "privileges";
    public static final String MSG_DAY_OFF_CALENDAR = "day.off.calendar";
    public static final String MSG_ASORT_MULTI = "asort.multi";
    public static final String MSG_TOWAR_MULTI = "towar.multi";
    public static final String MSG_GROUP_NAME = "group.name";
    public static final String MSG_CHOOSE_MODE = "choose.mode";
    public static final String MSG_UNIT = "unit";
    public static final String MSG_CHOOSEN_ELEMENTS = "choosen.elements";
    public static final String MSG_REPORT_GROUPS = "report.groups";
    public static final String MSG_CONNECTED_WARES = "connected.wares";
    public static final String MSG_WARES_PREVIEW = "wares.preview";
    public static final String MSG_WARE_NAME = "ware.name";
    public static final String MSG_MARGIN_REPORT_PLANS = "margin.report.plans";
    public static final String MSG_MARGIN_REPORT_PLAN_CONFIG = "margin.report.plan.config";
    public static final String MSG_TURNOVER = "turnover";
    public static final String MSG_MARGIN = "margin";
    public static final String MSG_QUANTITY = "quantity";
    /**
     * The four quarter keys and the twelve month keys below, from MSG_JANUARY through
     * MSG_DISEMBER, are literals taken as written; each one must match its key letter for letter
     * wherever these codes are resolved, because no spelling is normalized here.
     */
    public static final String MSG_FIRST_QUARTER = "first.quarter";
    public static final String MSG_SECOND_QUARTER = "second.quarter";
    public static final String MSG_THIRD_QUARTER = "third.quarter";
    public static final String MSG_FORTH_QUARTER = "forth.quarter";
    public static final String MSG_JANUARY = "january";
    public static final String MSG_FEBUARY = "febuary";
    public static final String MSG_MARCH = "march";
    public static final String MSG_APRIL = "april";
    public static final String MSG_MAY = "may";
    public static final String MSG_JUNE = "june";
    public static final String MSG_JULY = "july";
    public static final String MSG_AUGUST = "august";
    public static final String MSG_SEPTEMBER = "september";
    public static final String MSG_OCTOBER = "october";
    public static final String MSG_NOVEMBER = "november";
    public static final String MSG_DISEMBER = "disember";
    public static final String MSG_SALE = "sale";
    public static final String MSG_DESCRIPTION = "description";
    /**
     * The plan deletion keys again split into a single and a multiple form, so the caller chooses
     * between them by the number of selected plans.
     */
    public static final String MSG_DELETE_SINGLE_PLAN = "delete.single.plan";
    public static final String MSG_DELETE_MULTI_PLAN = "delete.multi.plan";
    public static final String MSG_MASTER_PLAN_CAPTION = "master.plan.caption";
    public static final String MSG_DETAILED_PLAN_CAPTION = "detailed.plan.caption";
    public static final String MSG_FIELD_REQUIRED = "field.required";
    public static final String MSG_FIELDS_TO_CORRECT = "fields.to.correct";
    public static final String MSG_MARGIN_REPORT_UPDATE = "margin.report.update";
    public static final String MSG_EXECUTE_REPORT = "execute.report";
    public static final String MSG_SEND_NOTIFICATIONS = "send.notifications";
    public static final String MSG_PERIOD_PLAN_CAPTION = "period.plan.caption";
    public static final String MSG_DAY_PLAN_CAPTION = "day.plan.caption";
    public static final String MSG_MARGIN_SALE_EXECUTION = "margin.sale.execution";
    public static final String MSG_CUSTOMER_NUMBER = "customer.number";
    public static final String MSG_AVG_SHOPPING_CART = "avg.shopping.cart";
    public static final String MSG_AVG_MARGIN_SHOPPING_CART = "avg.margin.shopping.cart";
    public static final String MSG_AVG_SALE_SHOPPING_CART = "avg.sale.shopping.cart";
    public static final String MSG_SALE_MARGIN_FORECAST = "sale.margin.forecast";
    public static final String MSG_CUSTOMER_NUMBER_FORECAST = "customer.number.forecast";
    /**
     * MSG_ERROR_REPORT_WITHOUT_DATA keeps the "error." prefix like the other error codes; its
     * value is only a key, and any text it stands for is held outside this class.
     */
    public static final String MSG_ERROR_REPORT_WITHOUT_DATA = "error.report.without.data";
    public static final String MSG_QUANTITY_PERIOD_FORECAST = "quantity.period.forecast";
    public static final String MSG_SALE_PERIOD_FORECAST = "sale.period.forecast";
    public static final String MSG_PASSING_OF_TIME = "passing.of.time";
    /**
     * The four MARGIN_REPORT_*_VALUES keys share the "margin.report." prefix and differ only in
     * the middle segment, so they stay distinct and can be told apart by string comparison.
     */
    public static final String MSG_MARGIN_REPORT_SYSTEM_VALUES = "margin.report.system.values";
    public static final String MSG_MARGIN_REPORT_PLAN_VALUES = "margin.report.plan.values";
    public static final String MSG_MARGIN_REPORT_FORECAST_VALUES = "margin.report.forecast.values";
    public static final String MSG_MARGIN_REPORT_GROUP_VALUES = "margin.report.group.values";
    public static final String MSG_MARKET_NAME = "market.name";
    public static final String MSG_CURRENT_PERIOD = "current.period";
    public static final String MSG_PARAMS = "params";
    public static final String MSG_CONFIGURATION = "configuration";
    public static final String MSG_NOT_DEFINED = "not.defined";
    /**
     * Another error key; as with every member here, it is a compile-time constant, so a change to
     * its literal needs the classes that read it recompiled before they see it.
     */
    public static final String MSG_ERROR_REPORT_DOES_NOT_EXISTS = "error.report.does.not.exists";
    public static final String MSG_ERROR_NOT_ALLOWED_TO_VIEW_REPORT = "error.not.allowed.to.view.report";
    public static final String MSG_WINDOW_TO_EDIT_NAME = "window.to.edit.name";
    public static final String MSG_DOCUMENT_TYPE = "document.type";
    /**
     * Short one-word keys such as this, "name" and "category" hold no namespace, so any other
     * field given the same word as its literal would refer to the very same message.
     */
    public static final String MSG_ID = "id";
    public static final String MSG_CATEGORY = "category";
    public static final String MSG_NAME = "name";
    public static final String MSG_IS_REQUIRED = "is.required";
    public static final String MSG_SELECT_ONE_POSITION = "select.one.position";
    public static final String MSG_SINGLE_CATEGORY = "single.category";
    public static final String MSG_DELETE_CATEGORY_CONFIRM = "delete.category.confirm";
    public static final String MSG_SELECTED_POSITIONS = "selected.positions";
    public static final String MSG_ALL_POSITIONS = "all.positions";
    public static final String MSG_DOCUMENT_TYPES = "document.types";
    /**
     * The ".alter" keys are distinct from the plain "all.markets" and "market" keys declared
     * elsewhere in this class, so the two forms can carry different messages.
     */
    public static final String MSG_ALL_MARKETS_ALTER = "all.markets.alter";
    public static final String MSG_MARKET_ALTER = "market.alter";
    public static final String MSG_CATEGORY_COMBO_DESC = "category.combo.desc";
    public static final String MSG_ERROR_CANNOT_DELETE_CATEGORY = "error.cannot.delete.category";
    public static final String MSG_ERROR_CATEGORY_NAME_CANNOT_BE_EMPTY = "error.category.name.cannot.be.empty";
    public static final String MSG_DESKTOP = "desktop";
    public static final String MSG_AMOUNT = "amount";
    public static final String MSG_SALE_VALUE = "sale.value";
    public static final String MSG_FORECAST_ALTERED = "forecast.altered";
    public static final String MSG_SALE_CONTRIBUTION = "sale.contribution";
    public static final String MSG_QUANTITY_CONTRIBUTION = "quantity.contribution";
    public static final String MSG_PLEASE_WAIT_DATA_CALCULATION = "please.wait.data.calculation";
    public static final String MSG_PURCHASE_ANALYSYS = "purchase.analysys";
    public static final String MSG_SALE_ANALYSYS = "sale.analysys";
    public static final String MSG_PURCHASE_ANALYSYS_WINDOW = "purchase.analysys.window";
    public static final String MSG_SALE_ANALYSYS_WINDOW = "sale.analysys.window";
    public static final String MSG_EXPORT = "export";
    public static final String MSG_VALUE = "value";
    /**
     * Spacing around the equals sign varies from here on, which has no effect on the constant or
     * its value.
     */
    public static final String MSG_ROW_TABLE="row.table";
    public static final String MSG_ROW_GROUP ="row.group";
    public static final String MSG_COLUMN_TABLE ="column.table";
    public static final String MSG_COLUMN_GROUP="column.group";
    public static final String MSG_CHART="chart";
    public static final String MSG_RETURNS_TO_THE_RECEIPTS="returns.to.the.receipts";
    public static final String MSG_FINAL_VALUE="final.value";
    public static final String MSG_BREAKDOWN_ON_CASHIERS="breakdown.on.cashiers";
    /**
     * From the next block on, the modifiers are written as "public final static" rather than
     * "public static final"; Java treats modifier order as free, so these fields are compile-time
     * constants just like the earlier ones.
     */
    public static final String MSG_YES ="yes";
    public static final String MSG_NO="no";
    /**
     * The calendar deletion confirmations come as a plural key first and then a singular key; the
     * caller selects one by the number of calendars chosen.
     */
    public final static String MSG_DELETE_CALENDARS_CONFIRM="delete.calendars.confirm";
    public final static String MSG_DELETE_CALENDAR_CONFIRM="delete.calendar.confirm";
    public final static String MSG_DOCUMENT_TYPE_NUMBER="document.type.number";
    public final static String MSG_PLAN_QUANTITY="plan.quantity";
    public final static String MSG_PLAN_SALE="plan.sale";
    public final static String MSG_CLOSE_THE_WINDOW="close.the.window";
    public final static String MSG_SAVE_CONFIRM="save.confirm";
    public final static String MSG_ADDING_NOTIFICATION_WINDOW="adding.notification.window";
    /**
     * This key "admin.dw.config" differs from "config.margin.report", which
     * MSG_ADMIN_DW_DEFWART_ZPRZEDAZ holds, so the two admin-named fields refer to different
     * messages.
     */
    public final static String MSG_ADMIN_DW_CONFIG ="admin.dw.config";
    public final static String MSG_ADMIN_ROM_CONFIG ="admin.rom.config";
    public final static String MSG_EDIT_CATEGORY ="edit.category";
    public final static String MSG_EMAIL_SERVER_CONFIG="email.server.config";
    public final static String MSG_USER="user";
    public final static String MSG_PASSWORD="password";
    public final static String MSG_EMAIL_SERVER_SMTP="email.server.smtp";
    public final static String MSG_PORT="port";
    /**
     * The add and delete action keys below come in pairs per item kind (notification, plan, group,
     * calendar); each field has its own literal, and no shared prefix is assembled in code.
     */
    public final static String MSG_ADD_NOTIFICATION="add.notification";
    public final static String MSG_DELETE_NOTIFICATIONS="delete.notifications";
    public final static String MSG_ADD_PLAN="add.plan";
    public final static String MSG_DELETE_PLANS="delete.plans";
    public final static String MSG_ADD_GROUP="add.group";
    public final static String MSG_DELETE_GROUPS="delete.groups";
    public final static String MSG_ADD_CALENDAR="add.calendar";
    public final static String MSG_DELETE_CALENDARS="delete.calendars";
    public final static String MSG_SUBJECT_OF_NOTIFICATION="subject.of.notification";
    public final static String MSG_TEXT_OF_NOTIFICATION="text.of.notification";
    public final static String MSG_NOTIFICATIONS_CONFIG="notifications.config";
    public final static String MSG_CHOOSEN_MARKETS="choosen.markets";
    public final static String MSG_COPY_FOR_NEXT_PERIOD="copy.for.next.period";
    public final static String MSG_GROUP_MODIFY="group.modify";
    public final static String MSG_SELECT_ONE_PLAN_ONLY="select.one.plan.only";
    public final static String MSG_SELECT_AT_LEAST_ONE_FIELD_TO_MODIFY="select.at.least.one.field.to.modify";
    public final static String MSG_CHOICE_MODE="choice.mode";
    public final static String MSG_SINGLE_MARKET="single.market";
    public final static String MSG_FILTER_PLAN_FOR_MARKETS="filter.plan.for.markets";
    public final static String MSG_REFRESH ="refresh";
    public final static String MSG_AUTO_REFRESH="auto.refresh";
    public final static String MSG_REPORTS_FOR_MARKETS="reports.for.markets";
    public final static String MSG_MARKET="market";
    public final static String MSG_DOWNLOAD_CHART="download.chart";
    public final static String MSG_DONT_HAVE_ADMIN_PERMISSION ="dont.have.admin.permission";
    public final static String MSG_DRILL_DOWN_PANEL= "drill.down.panel";
    public final static String MSG_DATA = "data";
    public final static String MSG_SERIES = "series";
    public final static String MSG_EXCLUDE_COLLAPSED_COLUMNS = "exclude.collapsed.columns";
    public final static String MSG_FIELD= "field";
    public final static String MSG_MARKET_STATE ="market.state";
    public final static String MSG_REPORT_TYPE= "report.type";
    public final static String MSG_SORT= "sort";
    public final static String MSG_OMIT_ZERO= "omit.zero";
    public final static String MSG_VALUE_TO_SHOW = "value.to.show";
    public final static String MSG_ASC = "asc";
    public final static String MSG_TILES = "tiles";
    public final static String MSG_SHORTCUT = "shortcut";

    /**
     * A key ending in ".pcm7" is a separate code from the same key without that ending; this class
     * holds both strings and chooses between neither.
     */
    public final static String MSG_MARKET_STATE_CONFIG_TITLE = "market.state.config.title";
    public final static String MSG_MARKET_STATE_CONFIG_TITLE_PCM7 = "market.state.config.title.pcm7";
    public final static String MSG_CONTRACTOR = "contractor";
    public final static String MSG_CONTRACTORS = "contractors";
    public final static String MSG_PROVIDER = "provider";
    public final static String MSG_PROVIDERS = "providers";
    public final static String MSG_CLEAR_FILTERS = "clear.filters";
    public final static String MSG_FILL_GROUP_NAME="fill.group.name";
    public final static String MSG_NO_WARES_IN_ASSORTMENT_WITH_UNIT="no.wares.in.assortment.with.unit";
    public final static String MSG_NO_WARES_CHOOSEN="no.wares.choosen";
    public final static String MSG_FILL_DATE="fill.date";
    public final static String MSG_FILL_DATE_DESC="fill.date.desc";
    /**
     * The general and details variants differ only in their last segment, so each is its own key.
     */
    public final static String MSG_CORRECT_VALUE_IN_FIELD_FOR_GENERAL = "correct.value.in.field.for.general";
    public final static String MSG_CORRECT_VALUE_IN_FIELD_FOR_DETAILS  ="correct.value.in.field.for.details";
    public final static String MSG_CREATE_SHORTCUT = "create.shortcut";
    public final static String MSG_CREATE_NEW_SHORTCUT = "create.new.shortcut";
    public final static String MSG_SAVE_PARAMETERS =  "save.parameters";
    public final static String MSG_OTHER_PRIVILEGES = "other.privileges";
    public final static String MSG_IS = "is";
    public final static String MSG_TEXT = "text";
    public final static String MSG_NUMBER = "number";
    public final static String MSG_DATE = "date";
    public final static String MSG_BY_HAND = "by.hand";
    public final static String MSG_LIST_OF_VALUES = "list.of.values";
    /**
     * These input-type keys (text, number, date, by hand, list of values, SQL query) are plain
     * strings here, with no enum or ordering tying them together; code that relies on them must
     * compare the literals.
     */
    public final static String MSG_SQL_QUERY="sql.query";
    public final static String MSG_TYPE = "type";
    public final static String MSG_INPUT_TYPE = "input.type";
    public final static String MSG_TEST = "test";
    public final static String MSG_CREATING_FREESQL_REPORT_WINDOW="creating.freesql.report.window";
    public final static String MSG_FREE_SQL="free.sql";
    public final static String MSG_DELETE_GROUP_CONFIRM = "delete.group.confirm";
    public final static String MSG_GROUP="group";
    public final static String MSG_MULTIPLE_CHOICE="multiple.choice";
    public final static String MSG_FILL_VALUE_LIST="fill.value.list";
    public final static String MSG_FILL_VALUE="fill.value";
    public final static String MSG_COLUMN_NAME="column.name";
    public final static String MSG_FILL_COLUMN_NAME="fill.column.name";
    public final static String MSG_QUERY_WAS_REJECTED="query.was.rejected";
    public final static String MSG_AVAILABLE_ELEMENTS="available.elements";
    public final static String MSG_FILL_NUMERIC_VALUE="fill.numeric.value";
    public final static String MSG_GROUP_OPERATIONS="group.operations";
    public final static String MSG_SELECT_ALL="select.all";
    public final static String MSG_DESELECT_ALL="deselect.all";
    public final static String MSG_MODIFY = "modify";
    public final static String MSG_CREATE_NEW="create.new";
    public final static String MSG_CHOOSEN_POSITIONS="choosen.positions";
    public final static String MSG_PREDEFINED_LIST="predefined.list";
    public final static String MSG_NOT_CONNECTED_CATEGORIES="not.connected.categories";
    public final static String MSG_MODIFICATION_NOT_CONNECTED_CATEGORIES="modification.not.connected.categories";
    public final static String MSG_MODIFICATION_CATEGORIES_LIST="modification.categories.list";
    public final static String MSG_TYPE_OF_DOCUMENT="type.of.document";
    public final static String MSG_NEW_CATEGORY="new.category";
    public final static String MSG_CATEGORY_CHANGE_FOR_CHOOSEN="category.change.for.choosen";
    public final static String MSG_REPORT_NOT_ACTUAL="report.not.actual";
    public final static String MSG_DATA_MODIFICATION_CAUSE_NOT_ACTUAL_REPORT="data.modification.cause.not.actual.report";
    /**
     * The SINGLE and MULTI forms are again separate keys, chosen by the caller from the number of
     * selected configurations.
     */
    public final static String MSG_DELETING_CONFIG_ALLOWED_FOR_OWNER_AND_ADMIN_SINGLE="deleting.config.allowed.for.owner.and.admin.single";
    public final static String MSG_DELETING_CONFIG_ALLOWED_FOR_OWNER_AND_ADMIN_MULTI="deleting.config.allowed.for.owner.and.admin.multi";
    public final static String MSG_SHOW_TABLE="show.table";
    public final static String MSG_HIDE_TABLE="hide.table";
    public final static String MSG_NOT_CONNECTED_GROUPS="not.connected.groups";
    /**
     * The FREE_SQL_* keys below all begin with "free.sql.", which groups them only by naming; the
     * shorter MSG_FREE_SQL key "free.sql" is itself a separate code.
     */
    public final static String MSG_FREE_SQL_GROUPS="free.sql.groups";
    public final static String MSG_FREE_SQL_PARAMETERS="free.sql.parameters";
    public final static String MSG_FREE_SQL_PREDEFINED_LIST="free.sql.predefined.list";
    public final static String MSG_FREE_SQL_DELETE_WINDOW="free.sql.delete.window";
    public final static String MSG_FREE_SQL_DELETE_CONFIRM="free.sql.delete.confirm";
    public final static String MSG_FILL_REPORT_NAME="fill.report.name";
    public final static String MSG_FILL_QUERY="fill.query";
    public final static String MSG_QUERY_CORRECT="query.correct";
    public final static String MSG_ERROR_DO_NOT_HAVE_PRIVILEGES="error.do.not.have.privileges";
    public final static String MSG_FREE_SQL_CONFIG_WINDOW="free.sql.config.window";
    public final static String MSG_SELECT_SINGLE_FREE_SQL_TO_EDIT="select.single.free.sql.to.edit";
    public final static String MSG_FREE_SQL_CHOOSE_TO_EDIT_WINDOW="free.sql.choose.to.edit.window";
    public final static String MSG_MANAGEMENT="management";
    public final static String MSG_CANCEL="cancel";
    public final static String MSG_DEFINED_REPORTS_TABLE="defined.reports.table";
    public final static String MSG_GROUPS_MANAGEMENT="groups.management";
    public final static String MSG_REFRESH_PARAMS="refresh.params";
    public final static String MSG_TEST_QUERY="test.query";
    public final static String MSG_DEFINING_REPORT="defining.report";
    public final static String MSG_REFRESH_DATA="refresh.data";
    public final static String MSG_REFRESH_CHART="refresh.chart";
    public final static String MSG_GROUPING="grouping";
    public final static String MSG_FILTERS="filters";
    public final static String MSG_DIMENSIONS="dimensions";
    public final static String MSG_VALUES = "values";
    public final static String MSG_CHANGE="change";
    /**
     * The purchase and sale initial-screen keys differ only in the analyzer word, so each analyzer
     * can have its own message.
     */
    public final static String MSG_INITIAL_SCREEN_FOR_PURCHASE_ANALYZER="initial.screen.for.purchase.analyzer";
    public final static String MSG_ADD_DIMENSION="add.dimension";
    public final static String MSG_DELETE_DIMENSION="delete.dimension";
    public final static String MSG_CHANGE_GROUPING="change.grouping";
    public final static String MSG_INITIAL_SCREEN_FOR_SALE_ANALYZER="initial.screen.for.sale.analyzer";
    public final static String MSG_DIMENSION_TO_DRILL_DOWN="dimension.to.drill.down";
    public final static String MSG_GO_BACK="go.back";
    public final static String MSG_DETAILS="details";
    public final static String MSG_EDIT_NOTIFICATION="edit.notification";
    public final static String MSG_SELECT_ONE_NOTIFICATION="select.one.notification";
    public final static String MSG_NOTIFICATIONS="notifications";
    public final static String MSG_AUTO_PLAN_UPDATE_FOR_ALL="auto.plan.update.for.all";
    public final static String MSG_REFRESH_PLANS_FOR_ALL="refresh.plans.for.all";
    public final static String MSG_EXTERNAL_URL="external.url";
    public final static String MSG_SUMMARY_OF_DOCUMENTS="summary.of.documents";
    public final static String MSG_INGREDIENTS="ingredients";
    public final static String MSG_BREAK_DOWN_ON_CONTRACTORS="break.down.on.contractors";
    public final static String MSG_BREAK_DOWN_ON_DOCUMENT_TYPES="break.down.on.document.types";
    public final static String MSG_CONTAINS_TEXT="contains.text";
    public final static String MSG_SALE_DATE_TYPE="sale.date.type";
    public final static String MSG_PURCHASE_DATE_TYPE="purchase.date.type";
    public final static String MSG_REPORT_FOR_PERIOD="report.for.period";
    public final static String MSG_DATA_IN_TABLE="data.in.table";
    public final static String MSG_SUMMARY_OF_DOCUMENTS_CONFIGURATION="summary.of.documents.configuration";
    public final static String MSG_X_AXIS_VALUES="x.axis.values";
    public final static String MSG_DATA_SERIES="data.series";
    public final static String MSG_FIXED_VALUES_FOR="fixed.values.for";
    public final static String MSG_PRESENTED_VALUES="presented.values";
    public final static String MSG_DETAILED_DATA="detailed.data";
    public final static String MSG_EXPORT_STOPPED="export.stopped";
    public final static String MSG_DATA_CALCULATION_STOPPED = "data.calculation.stopped";
    public final static String MSG_PURCHASE_MAKRO="purchase.makro";
    public final static String MSG_BREAK_DOWN_ON_MARKETS="break.down.on.markets";
    public final static String MSG_SALE_SUMMARY="sale.summary";
    public final static String MSG_ALL_ACTIVE="all.active";
    public final static String MSG_PURCHASE_PROMOTION="purchase.promotion";
    public final static String MSG_PROMOTION="promotion";
    /**
     * MSG_CONTRACT_PROMOTION holds "promotion.contract" and MSG_CONTRACT_PROMOTION_DNI extends it
     * with ".days"; MSG_CONTRAT_PROMOTION at the end of the class holds "contract.promotion", with
     * the words in the reverse order, so it is a different key despite the similar field name.
     */
    public final static String MSG_CONTRACT_PROMOTION = "promotion.contract";
    public final static String MSG_CONTRACT_PROMOTION_DNI = "promotion.contract.days";
    public final static String MSG_WARES="wares";
    public final static String MSG_PRODUCENTS="producents";
    public final static String MSG_REPORT_REQUIRES_PRICELIST="report.requires.pricelist";
    public final static String MSG_RECEIVERS_NOT_DEFINED="receivers.not.defined";
    public final static String MSG_EMAIL_SERVER_NOT_DEFINED="email.server.not.defined";
    public final static String MSG_PARAMETERS_NOT_DEFINED="parameters.not.defined";
    public final static String MSG_ARTICLE_HISTORY="article.history";
    public final static String MSG_WARE="ware";
    public final static String MSG_CHOOSEN_COLUMNS="choosen.columns";
    public final static String MSG_SALE_FOR_MARKET="sale.for.market";
    public final static String MSG_PARAM="param";
    public final static String MSG_OWN_BRANDS ="own.brands";
    public final static String MSG_SALE_PROMOTION="sale.promotion";
    /**
     * The doubled space after "static" in this block has no effect; the fields are still public
     * static final compile-time constants.
     */
    public final static  String MSG_BASKET_REPORT="basket.report";
    /**
     * The PCM7 basket key differs from "basket.report" by its first segment, so the two are
     * separate codes.
     */
    public final static  String MSG_BASKET_REPORT_PCM7="basketpcm7.report";
    /**
     * The underscore in this literal is part of the key itself; nothing here splits keys on dots
     * or underscores, so the whole string is matched as one.
     */
    public final static  String MSG_SUMMARY_REPORT_PCM7="summary_basketpcm7.report";
    public final static  String MSG_SUMMARY_BASKET_REPORT="basket.summary.report";
    /**
     * Holds the same literal as MSG_SUMMARY_BASKET_REPORT above, so both fields are one interned
     * String: code reading either one gets the same key and cannot tell the two apart by value.
     */
    public final static  String MSG_SUMMARY_BASKET_REPORT_PCM7="basket.summary.report";
    public final static  String MSG_RANGE_OF_HOURS="range.of.hours";
    public final static  String MSG_ERROR_WRONG_RANGE_OF_HOURS="error.wrong.range.of.hours";
    public final static  String MSG_SUMMARY_LIST_OF_SALES="summary.list.of.sales";
    public final static String MSG_DOCUMENT_TYPES_SHORT = "document.types.short";
    public final static String MSG_GENERAL_ANALYSER ="general.analyser";
    public final static String MSG_SALE_DOCUMENTS = "sale.documents";
    public final static String MSG_PURCHASE_DOCUMENTS = "purchase.documents";
    public final static String MSG_UPDATE_ASORT_TREE_LEVEL = "update.asort.tree.level";
    public final static String MSG_OCCASIONAL = "occasional";
    public final static String MSG_ACTIVE ="active";
    public final static String MSG_ASSORTMENT_PREVIEW="assortment.preview";
    public final static String MSG_CONNECTED_ASSORTMENTS="connected.assortments";
    /**
     * These four keys are taken exactly as written; their values alone decide which entries they
     * refer to.
     */
    public final static String MSG_OD_STU_GROSS="od.stu.gross";
    public final static String MSG_W_STU_GROSS = "w.stu.gross";
    public final static String MSG_OD_STU_NET = "od.stu.net";
    public final static String MSG_W_STU_NET = "w.stu.net";
    public final static String MSG_PERIOD_AND_MARKET = "period.and.market";
    /**
     * The group store keys below come in chosen, single and plain forms, each with its own
     * literal.
     */
    public final static String MSG_CHOOSEN_GROUP_STORES = "choosen.group.stores";
    public final static String MSG_SINGLE_GROUP_STORES = "single.group.stores";
    public final static String MSG_GROUP_STORES = "group.stores";
    public final static String MSG_MARGIN_REPORT_PLAN = "margin.report.plan";
    public final static String MSG_ASSIGNED_WARES = "assigned.wares";
    public final static String MSG_ASSIGNED_ASORTMENTS = "assigned.asortments";
    public final static String MSG_GROUP_PARAMS = "group.params";
    public final static String MSG_SHOW_SELECTED = "show.selected";
    public final static String MSG_SHOW_ALL = "show.all";
    public final static String MSG_BALANCE_OF_TRADE = "balance.of.trade";
    public final static String MSG_PLAN_CONFIGURATION = "plan.configuration";
    public final static String MSG_BALANCE_OF_TRADE_CONFIGURATION = "balance.of.trade.configuration";
    public final static String MSG_BALANCE_OF_TRADE_COPY = "balance.of.trade.copy";
    public final static String MSG_BALANCE_OF_TRADE_PASTE = "balance.of.trade.paste";
    public final static String MSG_BALANCE_OF_TRADE_CHANGED = "balance.of.trade.changed";
    public final static String MSG_GROUP_STORE = "group.store";
    /**
     * This key differs from "reports.for.markets" only in its middle words, so the two report
     * lists can carry different messages.
     */
    public final static String MSG_REPORTS_FOR_GROUP_STORES="reports.for.group.stores";
    public final static String MSG_WAREHOUSES = "warehouses";
    public final static String MSG_FROM_WAREHOUSES_LIST = "from.warehouses.list";
    public final static String MSG_CHART_CONFIG = "chart.config";
    public final static String MSG_CHOOSE_AT_LEAST_ONE_DIMENSION = "choose.at.least.one.dimension";
    public final static String MSG_STATE_ANALYSER = "state.analyser";
    public final static String MSG_MEASURES= "measures";
    public final static String MSG_MEASURES_AND_VALUES_TO_ANALYSYS = "measures.and.values.to.analysys";
    public final static String MSG_AVAILABLE_MEASURES = "available.measures";
    public final static String MSG_CHOOSEN_MEASURES = "choosen.measures";
    /**
     * Holds "contract.promotion", while MSG_CONTRACT_PROMOTION declared earlier holds
     * "promotion.contract"; because the two literals differ, the fields refer to separate codes,
     * and code that uses one will not match a key stored under the other.
     */
    public final static String MSG_CONTRAT_PROMOTION = "contract.promotion";



}
