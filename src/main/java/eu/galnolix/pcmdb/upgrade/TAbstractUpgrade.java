package eu.galnolix.pcmdb.upgrade;

import eu.galnolix.servlet.TServletGlobals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;

/**
 * The application's list of database upgrades, read from script files.
 *
 * Script convention: a file is UTF-8 text; statements are separated by a line holding only
 * {@code GO} (any case, blanks around allowed); each part between such lines is sent to the
 * database as one statement (so a procedure or trigger body with its semicolons is one part, no
 * DELIMITER); parts holding only blank or "--" comment lines are skipped. Files of one slot are
 * joined as if a GO line stood between them.
 */
public abstract class TAbstractUpgrade {

    public static final String SCRIPTS_FOLDER = "/WEB-INF/scripts/";
    /** Used outside a servlet container (tests run from the project folder). */
    public static final String SCRIPTS_FOLDER_DEV = "src/main/webapp/WEB-INF/scripts/";
    public static final String SEPARATOR_LINE = "GO";

    private final String dbSourceFolder;

    /** @param dbSourceFolder real path of the web application's root, or null */
    public TAbstractUpgrade(String dbSourceFolder) {
        this.dbSourceFolder = dbSourceFolder;
    }

    /** The upgrades in ascending order of number. */
    public abstract TUpgradeDescription[] getDefinedUpgrades();

    /** Real path of /WEB-INF/scripts/, ending with a separator. */
    public String getRealPathToScripts() {
        String path = null;
        ServletContext ctx = TServletGlobals.getServletContext();
        if (ctx != null)
            path = ctx.getRealPath(SCRIPTS_FOLDER);
        if (path == null && dbSourceFolder != null)
            path = new File(dbSourceFolder, SCRIPTS_FOLDER).getPath();
        if (path == null || !new File(path).isDirectory())
            path = new File(SCRIPTS_FOLDER_DEV).getAbsolutePath();
        return path.endsWith(File.separator) || path.endsWith("/") ? path : path + File.separator;
    }

    /**
     * Text of the files, in the given order, joined by GO lines. A file that does not exist is left
     * out; null when none exists.
     */
    public String getScriptFromFiles(String[] files) {
        StringBuilder sb = null;
        for (String f : files) {
            File file = new File(f);
            if (!file.isFile())
                continue;
            try {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                if (text.startsWith("\uFEFF"))
                    text = text.substring(1);
                if (sb == null)
                    sb = new StringBuilder();
                else
                    sb.append('\n').append(SEPARATOR_LINE).append('\n');
                sb.append(text);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read upgrade script " + f, e);
            }
        }
        return sb == null ? null : sb.toString();
    }

    /** Splits a script into statements on GO lines; empty parts are dropped. */
    public static List<String> splitScript(String script) {
        List<String> result = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (String line : script.split("\r?\n|\r")) {
            if (line.trim().equalsIgnoreCase(SEPARATOR_LINE)) {
                addStatement(result, current);
                current.setLength(0);
            } else {
                current.append(line).append('\n');
            }
        }
        addStatement(result, current);
        return result;
    }

    private static void addStatement(List<String> result, StringBuilder sb) {
        String s = sb.toString().trim();
        // a part holding only comments is no statement
        boolean onlyComments = true;
        for (String line : s.split("\n")) {
            String t = line.trim();
            if (!t.isEmpty() && !t.startsWith("--")) {
                onlyComments = false;
                break;
            }
        }
        if (!onlyComments)
            result.add(s);
    }
}
