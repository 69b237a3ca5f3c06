package eu.galnolix.pcraporty.reports.rom.data;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.ui.TSimpleUtil;

/**
 * Czestotliwosc aktualizacji raportu realizacji marzy i obrotu (parametr romCzestotliwosc).
 * Kolejnosc wartosci odpowiada limitom ReportPeriod.TLimit: okres dopuszcza czestotliwosci o
 * wartosci mniejszej niz jego limit.
 */
public enum UpdateFrequency implements TEntity.IEnumType, TSimpleUtil.IItem {
    DAILY((short) 0, "Codziennie"),
    END_OF_WEEK((short) 1, "Na koniec tygodnia"),
    END_OF_DECADE((short) 2, "Na koniec dekady"),
    END_OF_MONTH((short) 3, "Na koniec miesiąca"),
    END_OF_QUARTER((short) 4, "Na koniec kwartału"),
    END_OF_YEAR((short) 5, "Na koniec roku");

    private short value;
    private String stringValue;

    UpdateFrequency(short value, String stringValue) {
        this.value = value;
        this.stringValue = stringValue;
    }

    @Override
    public Short getValue() {
        return value;
    }

    @Override
    public String toString() {
        return stringValue;
    }

    @Override
    public Object getId() {
        return getValue();
    }

    @Override
    public String getCaption() {
        return toString();
    }
}
