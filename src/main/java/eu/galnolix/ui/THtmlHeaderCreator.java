package eu.galnolix.ui;

/**
 * HTML of a column header with marks for sorting (arrow) and filtering.
 */
public class THtmlHeaderCreator {

    public static String create(String header, boolean sorted, boolean ascending, boolean filtered) {
        StringBuilder sb = new StringBuilder();
        if (filtered)
            sb.append("<span class=\"pcm-filtered\">&#9660;</span> ");
        sb.append(header == null ? "" : header.replace("&", "&amp;").replace("<", "&lt;"));
        if (sorted)
            sb.append(ascending ? " &#8593;" : " &#8595;");
        return sb.toString();
    }
}
