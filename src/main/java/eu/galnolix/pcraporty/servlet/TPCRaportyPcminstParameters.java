/*
 * Maintains WEB-INF/pcminst.xml for the reporting application. When the file is missing it is
 * written whole from a template holding one Quartz job, the task agent run at second 0 of every
 * minute, plus default application parameters. When the file exists, replaceLine prepares it and
 * addParams appends a default entry for each of seven expected keys absent from the parsed
 * parameters, then closes the root element again. paramCheck tests the same seven keys, so the
 * three lists (template, addParams, paramCheck) must be kept in step when a parameter is added.
 */
package eu.galnolix.pcraporty.servlet;

import eu.galnolix.servlet.TPcminstParameters;
import eu.galnolix.servlet.TServletGlobals;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

/**
 * Parametry i zadania z aplikacyjnego pliku PCMInst.xml
 */
public class TPCRaportyPcminstParameters extends TPcminstParameters {
	
    private static final String CONFIG_FILE_NAME = "WEB-INF/pcminst.xml";

    private static final String PCMINST_NEW = 	"<?xml version=\"1.0\" encoding=\"UTF-8\"?> \r\n"+
    											"<galnolix-app> \r\n"+	 	
    											   "<jobs> "+
    											     "<job> <name>PCRaporty Async Service</name> <class>eu.galnolix.pcraporty.admin.data.jobs.TPCRaportyTaskAgent</class> \r\n"+ 
    											     "<cron>0 0/1 * * * ?</cron> "+
    											     "<params> <!-- <param name=\"p1\" value=\"1\" />  --> </params> "+
    											   "</job> "+
    											 "</jobs> \r\n"+
    											 "<app-param name =\"helpUrl\" value=\"http://help.example/docs/manual.nsf\"></app-param> \r\n"+
    											 "<app-param name=\"log\" value=\"0\"/> \r\n"+
    											 "<app-param name=\"analizatorStan\" value=\"0\"/> \r\n"+
    											 "<app-param name=\"maxThreadPool\" value=\"50\" /> \r\n" +
    											 "<app-param name=\"factRowBufferSize\" value=\"100\" /> \r\n" +
    											 "<app-param name=\"libreOfficeLinux\" value=\"libreoffice4.4\" /> \r\n" +
    											 "<app-param name=\"libreOfficePath\" value=\"D:\\Program Files (x86)\\LibreOffice 4\\program\\soffice\" /> \r\n" +
    										"</galnolix-app> ";

    /**
     * Add to pcminst.xml
     */
    @Override
    protected void addToPcminstXML(HashMap<String, String> params) {
        // The root folder is concatenated directly with a relative name, so it has to end with a
        // path separator.
        String path = TServletGlobals.getRootFolder() + CONFIG_FILE_NAME;
        File file = new File(path);
        if (file.exists() == false) {
            try {
                file.createNewFile();
                PrintWriter writer = new PrintWriter(file);
                writer.append(PCMINST_NEW);
                writer.flush();
                writer.close();
            } catch (IOException e) {
                // The error is only printed; the file may then exist but be empty.
                e.printStackTrace();
            }
        } else {
            // addParams appends and writes the closing </galnolix-app> itself, so replaceLine has to
            // prepare the file first.
            replaceLine(path);
            addParams(params,path);
        }
    }

    @Override
    protected void addParams(HashMap<String, String> params, String path) {
        try {
            // Append mode keeps the existing content, so new entries follow whatever replaceLine
            // left in the file.
            PrintWriter printWriter = new PrintWriter(new FileOutputStream(path, true));
            if(!params.containsKey("helpUrl")){
                // Existing values are never overwritten; only missing keys get a default. Example:
                // if only "log" is absent, the file gains the log line and the closing tag.
                printWriter.write("<app-param name =\"helpUrl\" value=\"http://help.example/docs/manual.nsf\"></app-param> \r\n");
            }
            if(!params.containsKey("factRowBufferSize")){
                printWriter.write("<app-param name=\"factRowBufferSize\" value=\"100\" /> \r\n");
            }
            if(!params.containsKey("maxThreadPool")){
                printWriter.write("<app-param name=\"maxThreadPool\" value=\"50\" /> \r\n");
            }
            if(!params.containsKey("libreOfficePath")){
                printWriter.write("<app-param name=\"libreOfficePath\" value=\"D:\\Program Files (x86)\\LibreOffice 4\\program\\soffice\" /> \r\n");
            }
            if(!params.containsKey("log")){
                printWriter.write("<app-param name=\"log\" value=\"0\"/> \r\n");
            }
            if(!params.containsKey("analizatorStan")){
                printWriter.write("<app-param name=\"analizatorStan\" value=\"0\"/> \r\n");
            }
            if(!params.containsKey("libreOfficeLinux")){
                printWriter.write("<app-param name=\"libreOfficeLinux\" value=\"libreoffice4.4\" /> \r\n");
            }

            // Written on every call, even when no key is missing, so the root element is always
            // closed again.
            printWriter.write("</galnolix-app> ");
            printWriter.close();
        } catch (FileNotFoundException e) {
            // If the file cannot be opened nothing is written, and the error is only printed.
            e.printStackTrace();
        }
    }

    @Override
    protected boolean paramCheck(HashMap<String, String> params) {
        // Returns true at the first missing key. For an empty map it stops here at helpUrl.
        if(!params.containsKey("helpUrl")){
            return true;
        }
        if(!params.containsKey("factRowBufferSize")){
            return true;
        }
        if(!params.containsKey("maxThreadPool")){
            return true;
        }
        if(!params.containsKey("libreOfficePath")){
            return true;
        }
        if(!params.containsKey("log")){
            return true;
        }
        if(!params.containsKey("analizatorStan")){
            return true;
        }
        if(!params.containsKey("libreOfficeLinux")){
            return true;
        }
        // False only when all seven keys are present.
        return false;
    }
}
