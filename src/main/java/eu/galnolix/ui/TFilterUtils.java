package eu.galnolix.ui;

import com.vaadin.server.Page;
import com.vaadin.ui.JavaScript;
import com.vaadin.ui.JavaScriptFunction;

import elemental.json.JsonArray;

import java.util.Date;
import java.util.Map;

/**
 * Column filters shown as HTML text with links: the links call JavaScript functions registered on
 * the page, which open the filter's editor or clear it.
 */
public class TFilterUtils {

    /**
     * Registers clearFunction(propertyId) and editFunction(propertyId); an empty propertyId means all
     * filters (clear all / the general editor).
     */
    public static void initJavaScriptListeners(String clearFunction, String editFunction,
            final Map<Object, IViewModule.IViewFilter> columnFilters, final IFilterableTableModule module,
            final TAbstractViewModule.TGeneralColumnFilterEditor generalEditor) {
        JavaScript js = Page.getCurrent().getJavaScript();
        js.addFunction(clearFunction, new JavaScriptFunction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void call(JsonArray arguments) {
                Object propertyId = findProperty(columnFilters, arguments);
                if (propertyId == null)
                    module.clearAllColumnFilters();
                else
                    module.clearColumnFilter(propertyId);
            }
        });
        js.addFunction(editFunction, new JavaScriptFunction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void call(JsonArray arguments) {
                Object propertyId = findProperty(columnFilters, arguments);
                if (propertyId == null) {
                    if (generalEditor != null)
                        TApplication.getApp().showInSubWindow(generalEditor);
                    return;
                }
                IViewModule.IViewFilter f = columnFilters.get(propertyId);
                IModule editor = f instanceof IModule ? (IModule) f : module.createColumnFilter(propertyId);
                if (editor != null)
                    TApplication.getApp().showInSubWindow(editor);
            }
        });
    }

    /** The filtered property whose text form is the first argument; null for none or "". */
    private static Object findProperty(Map<Object, IViewModule.IViewFilter> columnFilters, JsonArray arguments) {
        if (arguments == null || arguments.length() == 0)
            return null;
        String s = arguments.getString(0);
        if (s == null || s.isEmpty())
            return null;
        for (Object id : columnFilters.keySet())
            if (String.valueOf(id).equals(s))
                return id;
        return s;
    }

    /** The filter of a column: by the column's type (date, number, enum, else text). */
    public static TAbstractViewModule.TColumnFilter createFilter(Object propertyId, IFilterableTableModule module) {
        Class<?> type = module.getTable() == null ? null : module.getTable().getType(propertyId);
        if (type != null && Date.class.isAssignableFrom(type))
            return new TAbstractViewModule.TDateColumnFilter(propertyId, module);
        if (type != null && Number.class.isAssignableFrom(type))
            return new TAbstractViewModule.TNumberColumnFilter(propertyId, module);
        if (type != null && type.isEnum())
            return new TAbstractViewModule.TEnumColumnFilter(propertyId, module);
        return new TAbstractViewModule.TTextColumnFilter(propertyId, module);
    }

    /** "label: detail" (detail is HTML), the label as a link opening the column's filter when asked. */
    public static String getComposedDescription(boolean asLink, String detailDescription, String editFunction,
            String header, String label, Object propertyId) {
        String text = escape(label != null ? label : header);
        StringBuilder sb = new StringBuilder();
        if (asLink)
            sb.append("<a href=\"javascript:").append(editFunction).append("('").append(jsString(propertyId))
                    .append("')\">").append(text).append("</a>");
        else
            sb.append(text);
        if (detailDescription != null && !detailDescription.isEmpty())
            sb.append(": ").append(detailDescription);
        return sb.toString();
    }

    /** The descriptions of the filters joined with "; " (after the prefix, if given). */
    public static String createComposedFilterDescription(String prefix, Map<Object, IViewModule.IViewFilter> columnFilters) {
        StringBuilder sb = new StringBuilder(prefix == null ? "" : prefix);
        for (IViewModule.IViewFilter f : columnFilters.values()) {
            String d = f.getComposedFilterDescription();
            if (d == null || d.isEmpty())
                continue;
            if (sb.length() > 0)
                sb.append("; ");
            sb.append(d);
        }
        return sb.toString();
    }

    /** The description followed by the links editing and clearing all filters (empty without filters). */
    public static String getFiltersLinks(String description, Map<Object, IViewModule.IViewFilter> columnFilters,
            String editFunction, String clearFunction) {
        if (columnFilters == null || columnFilters.isEmpty())
            return "";
        return "Filtr: " + description + " &nbsp;<a href=\"javascript:" + editFunction + "('')\">[edytuj]</a>"
                + " <a href=\"javascript:" + clearFunction + "('')\">[wyczyść]</a>";
    }

    private static String jsString(Object o) {
        return String.valueOf(o).replace("\\", "\\\\").replace("'", "\\'").replace("\"", "&quot;");
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
