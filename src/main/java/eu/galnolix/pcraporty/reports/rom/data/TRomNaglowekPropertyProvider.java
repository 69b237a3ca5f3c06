/*
 * Supplies one computed property, "sposMarzy", for report headers, read from the romMarza
 * parameter and kept until clearCache. readSposMarzy is package-level so the position provider can
 * map the parameter in the same way. Property ids other than "sposMarzy" get null, whatever the
 * entity.
 */
package eu.galnolix.pcraporty.reports.rom.data;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.model.IAdditionalPropertyProvider;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pcutils.TMarginEnum;

/**
 * Dostarcza "sposMarzy" naglowka raportu: sposob liczenia marzy z parametru romMarza.
 */
public class TRomNaglowekPropertyProvider implements IAdditionalPropertyProvider {

    private static final long serialVersionUID = 1L;

    public static final String P_SPOS_MARZY = "sposMarzy";

    /**
     * Not serialized, so after deserialization this is null until the provider is built again.
     */
    private transient TJPADatabase db;
    private TMarginEnum sposMarzy;

    public TRomNaglowekPropertyProvider(TJPADatabase db) {
        this.db = db;
    }

    @Override
    public Object getPropertyValue(Object entityId, Object propertyId) {
        if (!P_SPOS_MARZY.equals(propertyId)) {
            return null;
        }
        // A missing parameter yields null, which is not kept, so every later call reads the
        // parameter again until it is set.
        if (sposMarzy == null) {
            sposMarzy = readSposMarzy(db);
        }
        return sposMarzy;
    }

    static TMarginEnum readSposMarzy(TJPADatabase db) {
        String value = TParamUtil.readValue(db, TParamUtil.TParamEnum.romMarza);
        // The stored text is trimmed and parsed as a short, then matched to a TMarginEnum code;
        // text that is not a number makes Short.valueOf throw NumberFormatException.
        return value == null ? null : TEntity.getEnumValue(TMarginEnum.values(), Short.valueOf(value.trim()));
    }

    @Override
    public void setJPASession(TJPASession se) {
    }

    @Override
    public void clearCache() {
        // The next read fetches the parameter again, so a changed setting shows up after the cache
        // is cleared.
        sposMarzy = null;
    }
}
