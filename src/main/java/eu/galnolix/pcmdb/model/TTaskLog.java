/*
 * Entity recording one run of a TTask: its start and end times, a status and a description, linked
 * to its task through the TaskId column. The status holds the Short value of a TStatus constant
 * and starts at W_TRAKCIE (0); OK (1) and BLAD (2) are the other defined values. Progress lines of
 * a run are TTaskLogDetail rows that point to it.
 */
package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.TEntity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * One run of a task (table TaskLog); status as TStatus (2 is an error, as TMarginReportUpdate
 * reads it).
 */
@Entity
@Table(name = "TaskLog")
public class TTaskLog extends TEntity {
    private static final long serialVersionUID = 1L;

    /**
     * Run states; getValue gives the Short stored in status, and toString gives the Polish label
     * shown to users.
     */
    public static enum TStatus implements TEntity.IEnumType {
        W_TRAKCIE((short) 0, "W trakcie"),
        OK((short) 1, "Zakończone poprawnie"),
        BLAD((short) 2, "Błąd");

        private final Short value;
        private final String name;

        private TStatus(short value, String name) {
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

    private Long taskLogId;
    private TTask task;
    private String nazwa;
    private Date start;
    private Date koniec;
    /**
     * A log persisted without calling setStatus is stored as in progress, value 0.
     */
    private Short status = TStatus.W_TRAKCIE.getValue();
    private String opis;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long getTaskLogId() {
        return taskLogId;
    }

    public void setTaskLogId(Long taskLogId) {
        this.taskLogId = taskLogId;
    }

    /**
     * Many runs per task, joined on TaskId. No cascade is declared, so the task must already be
     * persisted before the log is saved.
     */
    @ManyToOne
    @JoinColumn(name = "TaskId")
    public TTask getTask() {
        return task;
    }

    public void setTask(TTask task) {
        this.task = task;
    }

    public String getNazwa() {
        return nazwa;
    }

    public void setNazwa(String nazwa) {
        this.nazwa = nazwa;
    }

    /**
     * Start and end are both stored as timestamps that include the time of day.
     */
    @Temporal(TemporalType.TIMESTAMP)
    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    @Temporal(TemporalType.TIMESTAMP)
    public Date getKoniec() {
        return koniec;
    }

    public void setKoniec(Date koniec) {
        this.koniec = koniec;
    }

    public Short getStatus() {
        return status;
    }

    public void setStatus(Short status) {
        this.status = status;
    }

    public String getOpis() {
        return opis;
    }

    public void setOpis(String opis) {
        this.opis = opis;
    }
}
