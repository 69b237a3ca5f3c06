package eu.galnolix.pcraporty.reports.zestdok;

import static org.junit.Assert.assertEquals;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.TJPQLSorter;
import eu.galnolix.pcraporty.TestEnv;
import eu.galnolix.pcraporty.pcm7.reports.summarydoc.data.TPCM7SummaryDocEngine;
import eu.galnolix.pcraporty.reports.zestdok.data.TZestDokEngine;
import eu.galnolix.pcraporty.reports.zestdok.data.TZestDokParam;
import eu.galnolix.pcraporty.reports.zestdok.data.TZestPozDok;
import eu.galnolix.ui.TEntityIdsSelectionMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** J-18: document listing (view 15) filtered by supplier and by "Zawierające tekst", HQ and single company. */
public class TZestDokEngineTest {

    static List<String> run(TJPADatabase db, TZestDokEngine engine, String text, Object... suppliers) throws Exception {
        TZestDokParam p = new TZestDokParam().getDefault();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        p.setDataPocz(f.parse("2026-03-01"));
        p.setDataKonc(f.parse("2026-04-30"));
        p.setSklepChooseMode(TEntityIdsSelectionMode.ALL.getValue());
        p.setContractorIds(suppliers.length == 0 ? null : new ArrayList<>(Arrays.asList(suppliers)));
        p.setTextToFind(text);
        engine.runReport(null, p);
        List<String> docs = new ArrayList<>();
        for (TZestPozDok r : db.<TZestPozDok>getEntityList(TZestPozDok.class,
                TJPQLFilterFactory.equal(TZestPozDok.class, TZestPozDok.P_HEADER_ID, engine.getRaportHeader().getRaportId()),
                new TJPQLSorter().addPropertySorter(TZestPozDok.class, "nrDok", true)))
            docs.add(r.getNrDok() + " " + r.getZakupNetto().setScale(2));
        return docs;
    }

    @Test
    public void headOfficeListsOneSuppliersDocumentsAndThoseWithTheText() throws Exception {
        TJPADatabase db = TestEnv.centrala();
        // supplier Alfa (100) delivered PZ/x/3 and PZ/x/4 in March-April except PZ/3/4 (Gamma); WZ/1/12 went to Omega
        assertEquals(Arrays.asList("PZ/1/3/2026 619.20", "PZ/1/4/2026 417.60", "PZ/2/3/2026 417.60", "PZ/2/4/2026 194.40",
                "PZ/3/3/2026 194.40"), run(db, new TZestDokEngine(db), null, 100L));
        db.executeNativeQuery("INSERT INTO SklepTekstDok (SklepId, SklepDokId, Znaczenie, Tekst) VALUES (11, 4, 63, 'FV 4711/2026')");
        try {
            assertEquals(Arrays.asList("PZ/2/4/2026 194.40"), run(db, new TZestDokEngine(db), "FV"));
        } finally {
            db.executeNativeQuery("DELETE FROM SklepTekstDok WHERE SklepId = 11 AND SklepDokId = 4 AND Znaczenie = 63");
        }
    }

    @Test
    public void singleCompanyListsWarehouseDocumentsOfTheSupplierWithTheText() throws Exception {
        TJPADatabase db = TestEnv.magazyn();
        db.executeNativeQuery("INSERT INTO TekstDok (DokId, Znaczenie, Tekst) VALUES (16, 63, 'FV 16/2026'), (24, 63, 'FV 24/2026')");
        try {
            // both carry "FV"; only PZ/2/16 is from supplier Alfa (100), WZ/2/24 went to Omega (300)
            assertEquals(Arrays.asList("PZ/2/16/2026 291.60"), run(db, new TPCM7SummaryDocEngine(db), "FV", 100L));
        } finally {
            db.executeNativeQuery("DELETE FROM TekstDok WHERE DokId IN (16, 24) AND Znaczenie = 63");
        }
    }
}
