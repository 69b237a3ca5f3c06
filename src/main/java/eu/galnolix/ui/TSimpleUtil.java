/*
 * Static helpers that build and configure Vaadin components: layouts, labels, buttons, selects,
 * date and colour fields, splitters, grids and export popups. Each method returns a new or filled
 * component and keeps no state between calls. The nested types support the helpers: IItem supplies
 * ids and captions to the select fillers, TValidatorMessager reports the first broken condition,
 * and ColorPickerExt exposes the popup caption. Other helpers read ALabel annotations through
 * getters to find column captions, load SQL text from class resources and run code through
 * TUIActionRunner.
 */
package eu.galnolix.ui;

import com.vaadin.data.Property;
import com.vaadin.server.FileResource;
import com.vaadin.server.Page;
import com.vaadin.server.Sizeable.Unit;
import com.vaadin.server.ThemeResource;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.colorpicker.Color;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.AbstractSplitPanel;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ColorPicker;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.DateField;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.HorizontalSplitPanel;
import com.vaadin.ui.Label;
import com.vaadin.ui.MenuBar;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.Table;
import com.vaadin.ui.TwinColSelect;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.VerticalSplitPanel;
import com.vaadin.ui.themes.ValoTheme;

import eu.galnolix.export.IExportableView;
import eu.galnolix.export.TAbstractExport;
import eu.galnolix.export.TExcelExporter;
import eu.galnolix.export.TPDFExporter;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.ALabels;
import eu.galnolix.jpadb.model.TEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.vaadin.hene.popupbutton.PopupButton;
import org.vaadin.peter.contextmenu.ContextMenu;
import org.vaadin.tepi.listbuilder.ListBuilder;

/**
 * Small factory and helper methods for Vaadin components used by all screens.
 */
public class TSimpleUtil {

    /**
     * Margin presets in MarginInfo order top, right, bottom, left; for example, MARGIN_RIGHT_LEFT
     * is (false, true, false, true).
     */
    public static final MarginInfo NO_MARGIN = new MarginInfo(false, false, false, false);
    public static final MarginInfo ALL_MARGING = new MarginInfo(true, true, true, true);
    public static final MarginInfo MARGIN_BOTTOM_ONLY = new MarginInfo(false, false, true, false);
    public static final MarginInfo MARGIN_TOP_ONLY = new MarginInfo(true, false, false, false);
    public static final MarginInfo MARGIN_LEFT_ONLY = new MarginInfo(false, false, false, true);
    public static final MarginInfo MARGIN_RIGHT_LEFT = new MarginInfo(false, true, false, true);
    public static final MarginInfo MARGIN_TOP_BOTTOM = new MarginInfo(true, false, true, false);
    public static final MarginInfo MARGIN_TOP_LEFT = new MarginInfo(true, false, false, true);
    public static final MarginInfo MARGIN_TOP_BOTTOM_LEFT = new MarginInfo(true, false, true, true);
    public static final MarginInfo MARGIN_TOP_RIGHT_LEFT = new MarginInfo(true, true, false, true);

    /**
     * The style name that createWithSmallMarginAndSpacing adds to its layout.
     */
    public static final String STYLE_SMALL_MARGIN = "pcm-small-margin";

    /** An item shown in a select: id and caption. */
    public interface IItem {
        Object getId();

        String getCaption();
    }

    /** Colour picker whose popup caption can be set. */
    public static class ColorPickerExt extends ColorPicker {
        private static final long serialVersionUID = 1L;

        public ColorPickerExt(String caption, Color color) {
            super(caption, color);
        }

        /**
         * Writes the inherited popupCaption field directly; createPicker uses this to give the
         * popup the same caption as the picker.
         */
        public void setPopupCaption(String caption) {
            this.popupCaption = caption;
        }
    }

    /** Collects conditions and shows the message of the first one that fails. */
    public static class TValidatorMessager implements Serializable {
        private static final long serialVersionUID = 1L;
        private final boolean showMessage;
        private final List<TCondition> conditions = new ArrayList<TCondition>();

        public TValidatorMessager(boolean showMessage) {
            this.showMessage = showMessage;
        }

        /**
         * Returns this, so conditions can be chained before validate is called.
         */
        public TValidatorMessager addCondition(TCondition c) {
            conditions.add(c);
            return this;
        }

        /** True when no condition is broken. */
        public boolean validate() {
            // The loop stops at the first broken condition, so at most one message is shown; an
            // empty list validates as true.
            for (TCondition c : conditions) {
                if (c.broken) {
                    // With showMessage false, a broken condition only makes validate return false.
                    if (showMessage)
                        TApplication.getApp().showError(c.message);
                    return false;
                }
            }
            return true;
        }

        public static class TCondition implements Serializable {
            private static final long serialVersionUID = 1L;
            /**
             * Fixed at construction; later changes to the checked value do not update it.
             */
            private final boolean broken;
            private final String message;

            /** broken = true means the value is wrong and message is shown. */
            public TCondition(boolean broken, String message) {
                this.broken = broken;
                this.message = message;
            }
        }
    }

    // ---------------------------------------------------------------- layouts

    public static HorizontalLayout createComponentsBar(Component... components) {
        // The shorter overloads default to no margin, spacing on and no style name.
        return createComponentsBar(NO_MARGIN, true, null, components);
    }

    public static HorizontalLayout createComponentsBar(MarginInfo margin, Component... components) {
        return createComponentsBar(margin, true, null, components);
    }

    public static HorizontalLayout createComponentsBar(MarginInfo margin, boolean spacing, Component... components) {
        return createComponentsBar(margin, spacing, null, components);
    }

    public static HorizontalLayout createComponentsBar(MarginInfo margin, boolean spacing, String style,
            Component... components) {
        HorizontalLayout hl = new HorizontalLayout();
        hl.setMargin(margin);
        hl.setSpacing(spacing);
        if (style != null)
            hl.addStyleName(style);
        for (Component c : components) {
            // Null entries are skipped, so callers can pass optional components directly.
            if (c != null) {
                hl.addComponent(c);
                // Every component is vertically centred, so components of different heights share
                // one baseline of the bar.
                hl.setComponentAlignment(c, com.vaadin.ui.Alignment.MIDDLE_LEFT);
            }
        }
        return hl;
    }

    public static HorizontalLayout createToolbar(MarginInfo margin, Component... components) {
        // A components bar with spacing always on and the "pcm-toolbar" style name.
        HorizontalLayout hl = createComponentsBar(margin, true, "pcm-toolbar", components);
        return hl;
    }

    public static HorizontalLayout createWithSpacing(Component... components) {
        HorizontalLayout hl = new HorizontalLayout(components);
        hl.setSpacing(true);
        return hl;
    }

    public static VerticalLayout createWithSmallMarginAndSpacing(Component... components) {
        VerticalLayout vl = new VerticalLayout(components);
        vl.setMargin(true);
        vl.setSpacing(true);
        vl.addStyleName(STYLE_SMALL_MARGIN);
        // The layout fills its parent, and every child gets expand ratio 1, so the height is
        // shared equally; two children get half each.
        vl.setSizeFull();
        for (Component c : components)
            vl.setExpandRatio(c, 1);
        return vl;
    }

    public static VerticalLayout createVerticalLayoutWithCaption(String caption, Component... components) {
        VerticalLayout vl = new VerticalLayout();
        vl.setSpacing(true);
        // Width -1 makes the caption label size itself to its text.
        vl.addComponent(createLabel(caption, -1));
        for (Component c : components)
            vl.addComponent(c);
        return vl;
    }

    /** Adds components to the layout, one below the other. */
    public static VerticalLayout addComponents(VerticalLayout layout, boolean margin, boolean spacing,
            Component... components) {
        // Margin and spacing are applied to the existing layout, and existing children are kept.
        layout.setMargin(margin);
        layout.setSpacing(spacing);
        for (Component c : components)
            if (c != null)
                layout.addComponent(c);
        return layout;
    }

    public static VerticalLayout addFormattedComponents(VerticalLayout layout, int componentWidth, int labelWidth,
            Component... components) {
        // Uses margin and spacing both set to true.
        return addFormattedComponents(layout, componentWidth, labelWidth, true, true, components);
    }

    /**
     * Each component is placed in a row after a label of labelWidth pixels: the caption of an input
     * field moves to that label (check boxes and buttons keep theirs). A componentWidth above 0
     * sets, in em, the width of each component that has no width in pixels of its own.
     */
    public static VerticalLayout addFormattedComponents(VerticalLayout layout, int componentWidth, int labelWidth,
            boolean margin, boolean spacing, Component... components) {
        layout.setMargin(margin);
        layout.setSpacing(spacing);
        for (Component c : components) {
            if (c == null)
                continue;
            // A component with a pixel width keeps it. An undefined width (negative) or a width in
            // another unit, such as 100%, becomes componentWidth em; with componentWidth 20, a
            // 100% field becomes 20em wide.
            if (componentWidth > 0 && (c.getWidth() < 0 || c.getWidthUnits() != Unit.PIXELS))
                c.setWidth(componentWidth, Unit.EM);
            String caption = null;
            // Only input fields give their caption to the row label. A check box keeps its caption
            // next to the box, and a button is not an AbstractField.
            if (c instanceof AbstractField && !(c instanceof CheckBox)) {
                caption = c.getCaption();
                // The caption is cleared so that it is not shown both above the field and in the
                // label.
                c.setCaption(null);
            }
            layout.addComponent(createComplexComponent(c, caption, labelWidth));
        }
        return layout;
    }

    /** A label of the given width followed by the component. */
    public static HorizontalLayout createComplexComponent(Component c, String caption, int labelWidth) {
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);
        // A null caption still gets an empty label of labelWidth, so fields without captions line
        // up with the others.
        Label l = createLabel(caption == null ? "" : caption, labelWidth);
        hl.addComponents(l, c);
        hl.setComponentAlignment(l, com.vaadin.ui.Alignment.MIDDLE_LEFT);
        hl.setComponentAlignment(c, com.vaadin.ui.Alignment.MIDDLE_LEFT);
        return hl;
    }

    public static Panel createPanel(Component content, String caption) {
        Panel p = new Panel(caption, content);
        return p;
    }

    public static Panel createFullSizePanel(Component content) {
        return createFullSizePanel(content, null);
    }

    public static Panel createFullSizePanel(Component content, String caption) {
        Panel p = new Panel(caption, content);
        p.setSizeFull();
        return p;
    }

    public static Panel createFullSizeReallyLightPanel(Component content, String caption) {
        Panel p = createFullSizePanel(content, caption);
        p.addStyleName(ValoTheme.PANEL_BORDERLESS);
        return p;
    }

    public static AbstractSplitPanel createSplitter(Component first, Component second, int firstSize,
            boolean vertical) {
        // firstSize is the first component's size in pixels: its height in a vertical split and
        // its width in a horizontal one.
        AbstractSplitPanel sp = vertical ? new VerticalSplitPanel(first, second) : new HorizontalSplitPanel(first, second);
        sp.setSplitPosition(firstSize, Unit.PIXELS);
        sp.setSizeFull();
        return sp;
    }

    /** Splits vertically (one above the other); the position is in pixels of the upper part. */
    public static AbstractSplitPanel createVerticalSplitter(Component upper, Component lower, float position) {
        VerticalSplitPanel sp = new VerticalSplitPanel(upper, lower);
        sp.setSplitPosition(position, Unit.PIXELS);
        sp.setSizeFull();
        return sp;
    }

    public static void setLockedForSplitters(boolean locked, AbstractSplitPanel... splitters) {
        // Null splitters are skipped.
        for (AbstractSplitPanel s : splitters)
            if (s != null)
                s.setLocked(locked);
    }

    /** Puts the components in a grid with the given number of columns. */
    public static GridLayout locateInGrid(List<? extends Component> components, int columns) {
        int cols = Math.max(1, columns);
        // Rows are rounded up: 7 components in 3 columns give (7+2)/3 = 3 rows. A column count of
        // 0 or less is treated as 1, and an empty list still gives a 1x1 grid.
        int rows = Math.max(1, (components.size() + cols - 1) / cols);
        GridLayout g = new GridLayout(cols, rows);
        g.setSpacing(true);
        for (Component c : components)
            g.addComponent(c);
        return g;
    }

    @SuppressWarnings("unchecked")
    public static <T extends AbstractOrderedLayout> T convertTo(Class<T> type, AbstractOrderedLayout layout) {
        // A layout that is already of the requested type is returned unchanged.
        if (type.isInstance(layout))
            return (T) layout;
        try {
            // Requires a public no-argument constructor; any reflective failure is rethrown as
            // IllegalArgumentException.
            T result = type.newInstance();
            // Children are collected first, because moving them while iterating the source layout
            // would change the iteration.
            List<Component> children = new ArrayList<Component>();
            for (Component c : layout)
                children.add(c);
            // The source layout is left empty, and only margin and spacing are copied; alignments,
            // expand ratios and style names are not.
            layout.removeAllComponents();
            for (Component c : children)
                result.addComponent(c);
            result.setMargin(layout.getMargin());
            result.setSpacing(layout.isSpacing());
            return result;
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void setStyleNameFor(String style, Component... components) {
        for (Component c : components)
            if (c != null)
                c.addStyleName(style);
    }

    public static void setComponentsEnabled(boolean enabled, Component... components) {
        for (Component c : components)
            if (c != null)
                c.setEnabled(enabled);
    }

    public static void stylePopupChilds(Button... buttons) {
        for (Button b : buttons) {
            b.addStyleName(ValoTheme.BUTTON_BORDERLESS);
            // Borderless, full-width buttons stack as menu-like rows inside a popup.
            b.setWidth("100%");
        }
    }

    public static void refreshAll(TShowLookupLink... links) {
        for (TShowLookupLink l : links)
            if (l != null)
                l.refresh();
    }

    public static int getSelectedTabPosition(TabSheet tabSheet) {
        // Maps the selected component to its tab and then to that tab's index.
        return tabSheet.getTabPosition(tabSheet.getTab(tabSheet.getSelectedTab()));
    }

    // ---------------------------------------------------------------- labels

    public static Label createLabel(String caption, int width) {
        Label l = new Label(caption);
        // A width of 0 or more is set in pixels, while a negative width makes the label size
        // itself to its text.
        if (width >= 0)
            l.setWidth(width, Unit.PIXELS);
        else
            l.setSizeUndefined();
        return l;
    }

    public static Label createLabel(String caption, String value) {
        return createLabel(caption, value, false, false, false);
    }

    /** A label with a caption and a value, bold/italic if asked; html allows markup in the value. */
    public static Label createLabel(String caption, String value, boolean bold, boolean italic, boolean html) {
        // In HTML mode the value is rendered as markup; in text mode it is shown as plain text.
        Label l = new Label(value, html ? ContentMode.HTML : ContentMode.TEXT);
        l.setCaption(caption);
        l.setSizeUndefined();
        if (bold)
            l.addStyleName(ValoTheme.LABEL_BOLD);
        if (italic)
            l.addStyleName("pcm-italic");
        return l;
    }

    /** A label showing the value in the given style (e.g. "pcm-label-with-border"), width in pixels. */
    public static Label createLabel(String value, String styleName, int width) {
        Label l = new Label(value);
        l.addStyleName(styleName);
        l.setWidth(width, Unit.PIXELS);
        return l;
    }

    public static Label createShortLabel(String caption) {
        return createLabel(caption, 100);
    }

    public static Label createTitleLabel(String text) {
        Label l = new Label(text, ContentMode.HTML);
        l.addStyleName(ValoTheme.LABEL_H3);
        return l;
    }

    public static String boldString(String s) {
        // Meant for labels and captions shown in HTML mode.
        return "<b>" + s + "</b>";
    }

    /** Cuts the name to maxLength characters, marking the cut with "...". */
    public static String createName(String name, int maxLength) {
        if (name == null || name.length() <= maxLength)
            return name;
        // With maxLength 8 and a 12-character name, the result is the first 5 characters plus
        // "...", 8 in total. A maxLength under 3 gives just "...".
        return name.substring(0, Math.max(0, maxLength - 3)) + "...";
    }

    public static Label createLoginInfo() {
        TApplication app = TApplication.getApp();
        // A missing application, user info or database gives an empty string instead of failing.
        String user = app != null && app.getUserInfo() != null ? app.getUserInfo().getUserName() : "";
        String db = app != null && app.getDb() != null ? app.getDb().getConnectionName() : "";
        Label l = new Label("Użytkownik: <b>" + user + "</b> Baza: <b>" + db + "</b>", ContentMode.HTML);
        l.setSizeUndefined();
        l.addStyleName("pcm-login-info");
        return l;
    }

    public static HorizontalLayout createMenuBar(MenuBar menu, Label loginInfo) {
        HorizontalLayout hl = new HorizontalLayout(menu, loginInfo);
        hl.setWidth("100%");
        // The menu takes all the spare width, which pushes the login info to the right edge.
        hl.setExpandRatio(menu, 1);
        hl.setComponentAlignment(loginInfo, com.vaadin.ui.Alignment.MIDDLE_RIGHT);
        hl.addStyleName("pcm-menubar");
        return hl;
    }

    // ---------------------------------------------------------------- buttons

    public static Button createButton(String caption, String icon) {
        Button b = new Button(caption);
        // The icon is a path relative to the current theme, turned into a ThemeResource.
        if (icon != null)
            b.setIcon(new ThemeResource(icon));
        return b;
    }

    public static Button createButton(String caption, String icon, Button.ClickListener listener) {
        Button b = createButton(caption, icon);
        if (listener != null)
            b.addClickListener(listener);
        return b;
    }

    /** A link-styled button added to the popup's content (a layout), e.g. a desktop tile's Edytuj. */
    public static Button createLinkAsPopupButtonChild(PopupButton parent, String caption, String icon) {
        Button b = createButton(caption, icon);
        b.addStyleName(ValoTheme.BUTTON_LINK);
        // The button is added to the popup only when the popup's content is a container; otherwise
        // it is returned unattached.
        if (parent.getContent() instanceof ComponentContainer)
            ((ComponentContainer) parent.getContent()).addComponent(b);
        return b;
    }

    public static Button createCloseBrowserWindowButton() {
        return createCloseBrowserWindowButton("img/cancel.png");
    }

    /** A button closing the browser tab of the report. */
    public static Button createCloseBrowserWindowButton(String icon) {
        Button b = createButton("Zamknij", icon);
        b.addClickListener(new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                closeBrowserWindow();
            }
        });
        return b;
    }

    public static void closeBrowserWindow() {
        // Runs window.close() in the browser through the current page's JavaScript, so it must be
        // called while handling a request.
        Page.getCurrent().getJavaScript().execute("window.close();");
    }

    public static PopupButton createExportPopupButton(String caption, IExportableView view) {
        return createExportPopupButton(caption, view, true, true);
    }

    /** A popup offering export of the view to PDF and/or Excel, opened in a new tab. */
    public static PopupButton createExportPopupButton(String caption, final IExportableView view, boolean pdf,
            boolean xls) {
        final PopupButton popup = new PopupButton(caption);
        VerticalLayout content = new VerticalLayout();
        // The Excel entry comes before PDF; with both flags false, the popup opens empty.
        if (xls)
            content.addComponent(createExportButton(popup, "Excel (XLS)", null, view, false));
        if (pdf)
            content.addComponent(createExportButton(popup, "PDF", null, view, true));
        popup.setContent(content);
        return popup;
    }

    private static Button createExportButton(final PopupButton popup, String caption, String icon,
            final IExportableView view, final boolean pdf) {
        Button b = createButton(caption, icon, new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                // The popup is hidden first, so it is already closed when an error message
                // appears.
                popup.setPopupVisible(false);
                try {
                    TAbstractExport exporter = pdf ? new TPDFExporter(view) : new TExcelExporter(view);
                    exporter.exportToFile();
                    // The exporter writes a file, and the file is then opened in a new browser tab
                    // as a FileResource.
                    Page.getCurrent().open(new FileResource(new File(exporter.getPathToExportedFile())), "_blank",
                            false);
                } catch (Exception e) {
                    // Export failures are shown to the user and are not thrown to the caller.
                    TApplication.getApp().showError(e);
                }
            }
        });
        stylePopupChilds(b);
        return b;
    }

    // ---------------------------------------------------------------- context menu

    public static ContextMenu createContextMenuForTable(Table table) {
        ContextMenu menu = new ContextMenu();
        menu.setOpenAutomatically(false);
        // Attaches the menu to the table; items are added later with createContextMenuItem.
        menu.setAsContextMenuOf(table);
        return menu;
    }

    public static ContextMenu.ContextMenuItem createContextMenuItem(ContextMenu menu, String caption, Object data,
            ContextMenu.ContextMenuItemClickListener listener, boolean separator, boolean enabled) {
        ContextMenu.ContextMenuItem item = menu.addItem(caption);
        // The data object lets one shared listener find out which item was clicked.
        item.setData(data);
        item.addItemClickListener(listener);
        item.setSeparatorVisible(separator);
        item.setEnabled(enabled);
        return item;
    }

    // ---------------------------------------------------------------- fields and selects

    /** Creates a component of the class with the width (pixels) and caption. */
    public static <T extends AbstractComponent> T createComponent(Class<T> type, int width, String caption) {
        try {
            // Requires a public no-argument constructor; reflective failures become
            // IllegalArgumentException.
            T c = type.newInstance();
            c.setWidth(width, Unit.PIXELS);
            c.setCaption(caption);
            if (c instanceof AbstractField)
                ((AbstractField<?>) c).setImmediate(true);
            if (c instanceof com.vaadin.ui.AbstractTextField)
                ((com.vaadin.ui.AbstractTextField) c).setNullRepresentation("");
            return c;
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static <T extends AbstractComponent> T createComponent(Class<T> type, int width) {
        return createComponent(type, width, null);
    }

    public static DateField createDateField() {
        return createDateField((String) null);
    }

    public static DateField createDateField(String caption) {
        DateField df = new DateField(caption);
        // Dates are shown and typed in year-month-day order.
        df.setDateFormat("yyyy-MM-dd");
        df.setImmediate(true);
        return df;
    }

    public static DateField createDateField(java.util.Date value) {
        DateField df = createDateField((String) null);
        df.setValue(value);
        return df;
    }

    public static CheckBox createCheckBox(String caption, Boolean value, boolean enabled) {
        // A null value means unchecked.
        CheckBox cb = new CheckBox(caption, value != null && value);
        cb.setCaptionAsHtml(true);
        cb.setEnabled(enabled);
        return cb;
    }

    public static ColorPickerExt createPicker(String caption, Map<String, Color> colorMap) {
        // The colour is looked up by caption, and white is used when the map is null or has no
        // entry for it.
        Color c = colorMap != null ? colorMap.get(caption) : null;
        ColorPickerExt p = new ColorPickerExt(caption, c == null ? Color.WHITE : c);
        p.setCaption(caption);
        p.setPopupCaption(caption);
        return p;
    }

    public static void setCommonProperties(AbstractSelect... selects) {
        for (AbstractSelect s : selects) {
            s.setNullSelectionAllowed(false);
            s.setImmediate(true);
            if (s instanceof ComboBox)
                ((ComboBox) s).setTextInputAllowed(false);
        }
    }

    public static void selectFirstItem(AbstractSelect... selects) {
        for (AbstractSelect s : selects) {
            Iterator<?> it = s.getItemIds().iterator();
            if (it.hasNext())
                s.select(it.next());
        }
    }

    public static Object getPrevValue(AbstractSelect select) {
        // Returns the value at the time of the call, so it is the previous value only if the
        // caller takes it before a change.
        return select.getValue();
    }

    public static String getValueCaption(AbstractSelect select) {
        Object v = select.getValue();
        // The caption of the selected item, or null when nothing is selected.
        return v == null ? null : select.getItemCaption(v);
    }

    /**
     * Adds an item per value: the id is the code of an enum type (TEntity.IEnumType.getValue), the
     * id of an IItem, else the value itself; the caption is the IItem caption or the text.
     */
    public static void fillComboFrom(Object[] values, AbstractSelect select) {
        for (Object v : values) {
            // For example, an IEnumType constant whose code is 1 is stored under id 1, so getValue
            // on the select yields the code and not the constant.
            Object id = v instanceof TEntity.IEnumType ? ((TEntity.IEnumType) v).getValue()
                    : v instanceof IItem ? ((IItem) v).getId() : v;
            select.addItem(id);
            // Captions come from IItem, or otherwise from String.valueOf, which for an enum is its
            // toString.
            select.setItemCaption(id, v instanceof IItem ? ((IItem) v).getCaption() : String.valueOf(v));
        }
    }

    public static ComboBox createFilledCombo(Object[] values) {
        ComboBox cb = new ComboBox();
        // The result is a pick-only combo with the first value already selected.
        fillComboFrom(values, cb);
        setCommonProperties(cb);
        selectFirstItem(cb);
        return cb;
    }

    /** Fills the select from a map id -> caption. */
    public static void fillSelect(AbstractSelect select, Map<?, String> items) {
        for (Map.Entry<?, String> e : items.entrySet()) {
            // Items appear in the map's iteration order.
            select.addItem(e.getKey());
            select.setItemCaption(e.getKey(), e.getValue());
        }
    }

    /** Fills the select with the objects (captions: IItem caption, entity description or text). */
    public static void fillSelect(AbstractSelect select, Collection<?> items) {
        for (Object o : items) {
            // Here the object itself is the item id, unlike createAndFillSelect, which uses the
            // id.
            select.addItem(o);
            if (o instanceof IItem)
                select.setItemCaption(o, ((IItem) o).getCaption());
            else if (o instanceof TEntity)
                select.setItemCaption(o, ((TEntity) o).getDescription());
            else
                select.setItemCaption(o, String.valueOf(o));
        }
    }

    /** Fills the select from rows {id, caption}. */
    public static void fillSelect(AbstractSelect select, Object[][] items) {
        for (Object[] row : items) {
            // The first cell of each row is the item id, and the second, converted to text, is its
            // caption.
            select.addItem(row[0]);
            select.setItemCaption(row[0], String.valueOf(row[1]));
        }
    }

    /**
     * Creates a select of the class with items from the collection: an IItem under its getId(), an
     * entity under its id (captions: IItem caption, entity description), so the value is the id.
     */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractSelect> T createAndFillSelect(Class<T> type, String caption, Collection<?> items) {
        // The select is created 250 pixels wide and immediate.
        T s = createComponent(type, 250, caption);
        for (Object o : items) {
            // Objects that are neither IItem nor TEntity are added as their own ids, with no
            // caption set.
            Object id = o instanceof IItem ? ((IItem) o).getId() : o instanceof TEntity ? ((TEntity) o).getId() : o;
            s.addItem(id);
            if (o instanceof IItem)
                s.setItemCaption(id, ((IItem) o).getCaption());
            else if (o instanceof TEntity)
                s.setItemCaption(id, ((TEntity) o).getDescription());
        }
        return s;
    }

    public static void fillNumericSelect(float from, float to, float step, AbstractSelect select, String format) {
        DecimalFormat df = new DecimalFormat(format);
        // The upper bound is exclusive: from 0 to 1 with step 0.5 gives 0 and 0.5.
        for (float f = from; f < to; f += step) {
            // Rounding to four decimals gives clean ids: after three steps of 0.1, the id is 0.3
            // and not the float sum that has drifted.
            Float v = Float.valueOf(Math.round(f * 10000f) / 10000f);
            select.addItem(v);
            select.setItemCaption(v, df.format(v));
        }
    }

    /** Combo of years: the current year and count-1 years back. */
    public static ComboBox createYearCombo(String caption, int count) {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // With count 5 in year Y, the years are Y-4 to Y.
        return createYearCombo(caption, year - count + 1, year);
    }

    public static ComboBox createYearCombo(String caption, int fromYear, int toYear) {
        ComboBox cb = new ComboBox(caption);
        // Newest year first; the newest year (toYear) is selected below.
        for (int y = toYear; y >= fromYear; y--) {
            cb.addItem(Integer.valueOf(y));
            cb.setItemCaption(Integer.valueOf(y), String.valueOf(y));
        }
        setCommonProperties(cb);
        cb.select(Integer.valueOf(toYear));
        return cb;
    }

    public static AbstractSelect createTwinCol(String leftCaption, String rightCaption, Collection<?> items) {
        ListBuilder tc = createListBuilder(leftCaption, rightCaption);
        // Items are added without captions.
        for (Object o : items)
            tc.addItem(o);
        return tc;
    }

    public static AbstractSelect createTwinCol(String leftCaption, String rightCaption, Map<?, String> items) {
        ListBuilder tc = createListBuilder(leftCaption, rightCaption);
        fillSelect(tc, items);
        return tc;
    }

    public static ListBuilder createListBuilder(String leftCaption, String rightCaption) {
        ListBuilder lb = new ListBuilder();
        // Testing through an Object reference makes the instanceof check compile whatever
        // ListBuilder's class hierarchy is; the captions are set only when it is a TwinColSelect.
        Object o = lb;
        if (o instanceof TwinColSelect) {
            ((TwinColSelect) o).setLeftColumnCaption(leftCaption);
            ((TwinColSelect) o).setRightColumnCaption(rightCaption);
        }
        lb.setImmediate(true);
        lb.setWidth("100%");
        return lb;
    }

    /** Width of the select set from its longest caption (about 8px per character). */
    public static void fitWidthToLongestItem(AbstractSelect select) {
        // The width counts at least 10 characters, even for short or missing captions.
        int max = 10;
        for (Object id : select.getItemIds()) {
            String c = select.getItemCaption(id);
            if (c != null)
                max = Math.max(max, c.length());
        }
        // About 8 pixels per character: a 20-character caption gives 200px, or 380px for a
        // twin-column select, which shows two lists.
        if (select instanceof TwinColSelect)
            select.setWidth(2 * max * 8 + 60, Unit.PIXELS);
        else
            select.setWidth(max * 8 + 40, Unit.PIXELS);
    }

    public static void addValueChangeListener(Property.ValueChangeListener listener, AbstractField<?>... fields) {
        for (AbstractField<?> f : fields)
            f.addValueChangeListener(listener);
    }

    /** Declares table columns from rows {header, type}; the header is also the property id. */
    public static void fillTableProperties(Object[][] properties, Table table) {
        for (Object[] p : properties)
            table.addContainerProperty(p[0], (Class<?>) p[1], null);
    }

    public static boolean isColumnToAdd(Table table, String propertyId, boolean skipCollapsed) {
        // False only when collapsed columns are to be skipped and this one is collapsed.
        return !(skipCollapsed && table.isColumnCollapsed(propertyId));
    }

    public static boolean isValidNumericValue(String value) {
        if (value == null || value.trim().isEmpty())
            return false;
        try {
            // A comma counts as the decimal point and plain spaces are removed, so "1 234,5" is
            // checked as 1234.5.
            new java.math.BigDecimal(value.trim().replace(',', '.').replace(" ", ""));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- modules

    public static void createViewModules(IViewModule.OperationMode mode, TAbstractViewModule... modules) {
        for (TAbstractViewModule m : modules) {
            // The mode is set before createUI, so the UI is built for that mode.
            m.setOperationMode(mode);
            m.createUI();
        }
    }

    public static void createViewModules(TAbstractViewModule... modules) {
        for (TAbstractViewModule m : modules)
            m.createUI();
    }

    /** Descriptions of the rows with the given ids, separated by ", ". */
    public static String getPositionNames(Collection<?> ids, TAbstractViewModule module) {
        StringBuilder sb = new StringBuilder();
        // A null id collection gives an empty string.
        if (ids == null)
            return "";
        for (Object id : ids) {
            String d = module.getItemDescription(id);
            // Ids without a description are left out of the list.
            if (d == null)
                continue;
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(d);
        }
        return sb.toString();
    }

    /** Runs the code with a "please wait" window (see TUIActionRunner). */
    public static void runInDifferendThread(String message, IUIActionRunner.IUIActionCode code) {
        TUIActionRunner r = new TUIActionRunner(message, code);
        // The progress bar is indeterminate, the user cannot interrupt the run, and the session is
        // locked while it runs.
        r.setProgressIndeterminate(true);
        r.setInterruptible(false);
        r.setLockSession(true);
        r.run();
    }

    /** As above, with a stop button running stopCode; stoppedMessage is shown after a stop. */
    public static void runInDifferendThread(String message, IUIActionRunner.IUIActionCode code,
            IUIActionRunner.IUIActionCode stopCode, String stoppedMessage) {
        TUIActionRunner r = new TUIActionRunner(message, code);
        r.setProgressIndeterminate(true);
        // The stop code and message are passed to the runner; the session lock and interrupt
        // settings keep the runner's defaults.
        r.setStopCode(stopCode, stoppedMessage);
        r.run();
    }

    // ---------------------------------------------------------------- entities and resources

    /** The column tooltip of the property from its ALabel, else the column label, else the id. */
    public static String getTooltipOrHeader(Class<?> entityType, Object propertyId) {
        ALabel l = findLabel(entityType, String.valueOf(propertyId));
        if (l != null) {
            // Each candidate is used only when it is non-empty: the tooltip, then the column
            // label, then the form label, then the property id.
            if (!l.viewColumnTooltip().isEmpty())
                return l.viewColumnTooltip();
            if (!l.viewColumnLabel().isEmpty())
                return l.viewColumnLabel();
            if (!l.formFieldLabel().isEmpty())
                return l.formFieldLabel();
        }
        return String.valueOf(propertyId);
    }

    /**
     * The ALabel of a (possibly nested, "a.b") property: the getter's own ALabel, or for a nested one
     * the ALabels entry of the first getter with propId equal to the rest.
     */
    public static ALabel findLabel(Class<?> type, String propertyId) {
        if (type == null || propertyId == null)
            return null;
        int dot = propertyId.indexOf('.');
        // Only the first segment is resolved here, and deeper segments are handled by the
        // recursive call.
        String first = dot < 0 ? propertyId : propertyId.substring(0, dot);
        Method getter = findGetter(type, first);
        if (getter == null)
            return null;
        if (dot < 0)
            return getter.getAnnotation(ALabel.class);
        String rest = propertyId.substring(dot + 1);
        ALabels ls = getter.getAnnotation(ALabels.class);
        // For "a.b", an ALabels entry on getA with propId "b" wins. Otherwise the search goes on
        // in getA's return type for its getB label.
        if (ls != null)
            for (ALabel l : ls.labels())
                if (rest.equals(l.propId()))
                    return l;
        return findLabel(getter.getReturnType(), rest);
    }

    public static Method findGetter(Class<?> type, String property) {
        // An empty property name throws StringIndexOutOfBoundsException from charAt.
        String cap = Character.toUpperCase(property.charAt(0)) + property.substring(1);
        for (String prefix : new String[] { "get", "is" }) {
            try {
                // Only public methods are found, and "get" is tried before "is": for "active",
                // getActive is tried and then isActive.
                return type.getMethod(prefix + cap);
            } catch (NoSuchMethodException e) {
                // next
            }
        }
        return null;
    }

    /** Reads an SQL file stored as a resource beside the class. */
    public static String readSQLFromFile(Class<?> clazz, String fileName) {
        // A name without a leading "/" is resolved in the class's own package, as
        // Class.getResourceAsStream does.
        try (InputStream in = clazz.getResourceAsStream(fileName)) {
            // A missing resource is reported as an IllegalStateException naming the file and the
            // class.
            if (in == null)
                throw new IllegalStateException("Brak pliku " + fileName + " obok " + clazz.getName());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Reads in 8 KB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            // The bytes are decoded as UTF-8, and any read error is rethrown as an
            // IllegalStateException.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
