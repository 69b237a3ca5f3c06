/*
 * Carries the settings of one margin report group: name, unit, choose mode, two id collections,
 * element names, and the active and occasional flags. Setters return this, so values can be
 * chained, and collections are stored as passed, so later changes by the caller show through.
 * Identity depends on the name only.
 */
package eu.galnolix.pcraporty.reports.rom.data;

import eu.galnolix.pcmdb.model.TJM;
import eu.galnolix.pcraporty.reports.rom.ui.TViewMarginReportGroupLookup;

import java.util.Collection;

public class TGroupData {
    private String name;
    private TJM unit;
    private TViewMarginReportGroupLookup.ChooseMode chooseMode;
    /**
     * Both id collections hold plain Objects, so nothing here checks what the ids contain.
     */
    private Collection<Object> towIds;
    private Collection<Object> asIds;
    private String elementsNames;
    private boolean active;
    private boolean occasional;


    public String getName() {
        return name;
    }

    public TGroupData setName(String name) {
        this.name = name;
        return this;
    }

    public TJM getUnit() {
        return unit;
    }

    public TGroupData setUnit(TJM unit) {
        this.unit = unit;
        return this;
    }

    public TViewMarginReportGroupLookup.ChooseMode getChooseMode() {
        return chooseMode;
    }

    public TGroupData setChooseMode(TViewMarginReportGroupLookup.ChooseMode chooseMode) {
        this.chooseMode = chooseMode;
        return this;
    }

    public Collection<Object> getTowIds() {
        return towIds;
    }

    public TGroupData setTowIds(Collection<Object> towIds) {
        this.towIds = towIds;
        return this;
    }

    public Collection<Object> getAsIds() {
        return asIds;
    }

    public TGroupData setAsIds(Collection<Object> asIds) {
        this.asIds = asIds;
        return this;
    }

    public String getElementsNames() {
        return elementsNames;
    }

    public TGroupData setElementsNames(String elementsNames) {
        this.elementsNames = elementsNames;
        return this;
    }


    public boolean isActive() {
        return active;
    }

    public TGroupData setActive(boolean active) {
        this.active = active;
        return this;
    }

    public boolean isOccasional() {
        return occasional;
    }

    public TGroupData setOccasional(boolean occasional) {
        this.occasional = occasional;
        return this;
    }

    /**
     * Hash and equality use only the name. Groups with the same name are equal whatever their
     * unit, ids or flags, and two null names are equal too. The hash is 31 plus the name's hash,
     * or 31 for a null name. Renaming a group that is already held in a hash set or map leaves it
     * under its old hash, so it can no longer be found there.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TGroupData other = (TGroupData) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

}
