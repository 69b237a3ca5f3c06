/*
 * Supplies the consolidated variant of the basket report: its combined SQL text and a header
 * carrying the KoszykowyZbiorczy report type.
 */
package eu.galnolix.pcraporty.reports.koszyki.data;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.ui.TSimpleUtil;

public class TKoszykiZbiorczoEngine extends TKoszykiEngine {

    public TKoszykiZbiorczoEngine(TJPADatabase db) {
        super(db);
    }

    @Override
    protected String getQuery() {
        // Both scripts are read from resources next to this class, and the _MYSQL variants are
        // chosen when the database is MariaDB.
        String koszyki = TSimpleUtil.readSQLFromFile(getClass(), !db.isMariaDB() ?
                "koszyki.sql": "koszyki_MYSQL.sql");  
        String koszykiZbiorczo = TSimpleUtil.readSQLFromFile(getClass(), !db.isMariaDB() ?               
                "koszykizb.sql": "koszykizb_MYSQL.sql"); 
        // The basket script comes first, and a CRLF keeps its last line apart from the first line
        // of the appended consolidated script.
        return koszyki + "\r\n" + koszykiZbiorczo;
    }

    @Override
    public TKoszyki createRaportHeader() {
        TKoszyki header = new TKoszyki();
        header.setTyp(TTypRaportu.KoszykowyZbiorczy.getValue());
        // The type is set on the header before the common properties are applied to the same
        // object.
        setCommonHeaderProperties(header);
        return header;
    }
}
