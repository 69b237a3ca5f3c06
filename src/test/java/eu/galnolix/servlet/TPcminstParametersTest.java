/*
 * Points TServletGlobals at a fresh temporary folder through a mocked ServletContext whose
 * getRealPath("/") returns it. Then it reads pcminst through TPCRaportyPcminstParameters. With no
 * file, the template is written and its defaults and single job come back. A file written by the
 * test with only some keys keeps its own values and gains the missing keys, and reading the
 * completed file again leaves it byte for byte the same. restore puts the previous context back
 * and removes the folder.
 */
package eu.galnolix.servlet;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import eu.galnolix.pcraporty.servlet.TPCRaportyPcminstParameters;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.ServletContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** pcminst.xml written from the template when missing and completed when a key is missing. */
public class TPcminstParametersTest {

    private Path root;
    private ServletContext previous;

    @Before
    public void useTempFolder() throws Exception {
        // A new folder for each test, so the file is absent unless the test writes it.
        root = Files.createTempDirectory("pcminsttest");
        Files.createDirectories(root.resolve("WEB-INF"));
        // TServletGlobals holds the context statically, so the previous one is saved for restore
        // to put back.
        previous = TServletGlobals.getServletContext();
        ServletContext ctx = mock(ServletContext.class);
        when(ctx.getRealPath("/")).thenReturn(root.toString());
        TServletGlobals.setServletContext(ctx);
    }

    @After
    public void restore() throws Exception {
        TServletGlobals.setServletContext(previous);
        // Removed file first, then WEB-INF, then the root, because deleting a non-empty directory
        // throws.
        Files.deleteIfExists(root.resolve(TPcminstParameters.PCMINST_FILE));
        Files.deleteIfExists(root.resolve("WEB-INF"));
        Files.deleteIfExists(root);
    }

    @Test
    public void missingFileIsWrittenFromTheTemplate() {
        TPcminstParameters.TParameterList l = new TPCRaportyPcminstParameters().getParameters(TServletGlobals.getRootFolder());
        // The template gives seven parameters and exactly one job.
        assertEquals(7, l.getParams().size());
        assertEquals("http://help.example/docs/manual.nsf", l.getValue("helpUrl"));
        assertEquals("50", l.getValue("maxThreadPool"));
        assertEquals("100", l.getValue("factRowBufferSize"));
        assertEquals("0", l.getValue("log"));
        assertEquals(1, l.getJobs().size());
        assertEquals("eu.galnolix.pcraporty.admin.data.jobs.TPCRaportyTaskAgent", l.getJobs().get(0).getClassName());
        // Quartz-style cron with a seconds field: second 0 of every minute.
        assertEquals("0 0/1 * * * ?", l.getJobs().get(0).getCron());
    }

    @Test
    public void missingKeysAreAddedAndOwnValuesKept() throws Exception {
        Path file = root.resolve(TPcminstParameters.PCMINST_FILE);
        // Own file with a job named Moje and three app-params: log=1, maxThreadPool=8 and
        // sessionTimeout=600.
        String own = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<galnolix-app>\n<jobs><job><name>Moje</name><class>x.Y</class><cron>0 0 2 * * ?</cron>"
                + "<params><param name=\"p1\" value=\"1\"/></params></job></jobs>\n<app-param name=\"log\" value=\"1\"/>\n"
                + "<app-param name=\"maxThreadPool\" value=\"8\"/>\n<app-param name=\"sessionTimeout\" value=\"600\"/>\n</galnolix-app>\n";
        Files.write(file, own.getBytes(StandardCharsets.UTF_8));
        TPcminstParameters.TParameterList l = new TPCRaportyPcminstParameters().getParameters(TServletGlobals.getRootFolder());
        // Eight, one above a fresh file's seven: the own sessionTimeout is kept alongside the
        // added template keys.
        assertEquals(8, l.getParams().size());
        assertEquals("1", l.getValue("log"));
        assertEquals("8", l.getValue("maxThreadPool"));
        assertEquals("600", l.getValue("sessionTimeout"));
        assertEquals("100", l.getValue("factRowBufferSize"));
        assertEquals("libreoffice4.4", l.getValue("libreOfficeLinux"));
        // The own job and its params survive the completion.
        assertEquals("1", l.getJobs().get(0).getParams().get("p1"));

        // a complete file is read as it is
        String complete = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        // The second read finds no key missing, so the count stays at eight and the file is not
        // rewritten.
        assertEquals(8, new TPCRaportyPcminstParameters().getParameters(TServletGlobals.getRootFolder()).getParams().size());
        assertEquals(complete, new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }
}
