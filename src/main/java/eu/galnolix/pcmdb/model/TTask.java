/*
 * Entity for a scheduled task row: which application owns it, its task number, its name, an active
 * flag, a cron schedule, and the time and status of its last run. The owner and the active flag
 * are stored as Short values taken from TTypObiektu and TBoolean, not as the enums themselves, so
 * callers pass getValue() when setting them. Each run is recorded as a TTaskLog row that points
 * back to its task.
 */
package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.TEntity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Task of an application (table Task): typ is the application's task number (e.g.
 * TPCRaportyTask), typObiektu the application owning it; cronExpr tells when it runs.
 */
@Entity
@Table(name = "Task")
public class TTask extends TEntity {
    private static final long serialVersionUID = 1L;

    /**
     * Property names for building queries by name; each must match a getter's property name, or a
     * query built from it fails.
     */
    public static final String P_TYP = "typ";
    public static final String P_TYP_OBIEKTU = "typObiektu";
    public static final String P_NAZWA = "nazwa";
    public static final String P_AKTYWNY = "aktywny";
    public static final String P_CRON_EXPR = "cronExpr";

    /** Application owning the task. */
    public static enum TTypObiektu implements TEntity.IEnumType {
        /**
         * Stored value 1 goes into typObiektu, and toString gives the display name instead of the
         * constant's name.
         */
        RAPORT((short) 1, "PCRaporty");

        private final Short value;
        private final String name;

        private TTypObiektu(short value, String name) {
            this.value = value;
            this.name = name;
        }

        @Override
        public Short getValue() {
            return value;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private Long taskId;
    private Short typ;
    private Short typObiektu;
    private String nazwa;
    /**
     * New tasks start active: the field is preset to TBoolean.TAK's value, so a task persisted
     * without calling setAktywny is stored as active.
     */
    private Short aktywny = TBoolean.TAK.getValue();
    private String cronExpr;
    private Date ostatnieUruchomienie;
    private Short ostatniStatus;

    /**
     * The database assigns the id on insert as an identity column, so taskId stays null until the
     * row has been inserted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Short getTyp() {
        return typ;
    }

    public void setTyp(Short typ) {
        this.typ = typ;
    }

    public Short getTypObiektu() {
        return typObiektu;
    }

    public void setTypObiektu(Short typObiektu) {
        this.typObiektu = typObiektu;
    }

    public String getNazwa() {
        return nazwa;
    }

    public void setNazwa(String nazwa) {
        this.nazwa = nazwa;
    }

    public Short getAktywny() {
        return aktywny;
    }

    public void setAktywny(Short aktywny) {
        this.aktywny = aktywny;
    }

    public String getCronExpr() {
        return cronExpr;
    }

    public void setCronExpr(String cronExpr) {
        this.cronExpr = cronExpr;
    }

    /**
     * Stored as a full timestamp, with the time of day as well as the date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    public Date getOstatnieUruchomienie() {
        return ostatnieUruchomienie;
    }

    public void setOstatnieUruchomienie(Date ostatnieUruchomienie) {
        this.ostatnieUruchomienie = ostatnieUruchomienie;
    }

    public Short getOstatniStatus() {
        return ostatniStatus;
    }

    public void setOstatniStatus(Short ostatniStatus) {
        this.ostatniStatus = ostatniStatus;
    }
}
