/*
 * Entity for a single dated progress line of a task run, holding a name and a description and tied
 * to its TTaskLog by the TaskLogId column. Many lines may belong to one run, and the database
 * supplies each line's id on insert.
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
 * Progress line of a task run (table TaskLogDetail).
 */
@Entity
@Table(name = "TaskLogDetail")
public class TTaskLogDetail extends TEntity {
    private static final long serialVersionUID = 1L;

    private Long taskLogDetailId;
    private TTaskLog taskLog;
    private String nazwa;
    private String opis;
    private Date data;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long getTaskLogDetailId() {
        return taskLogDetailId;
    }

    public void setTaskLogDetailId(Long taskLogDetailId) {
        this.taskLogDetailId = taskLogDetailId;
    }

    /**
     * Owning run, joined on TaskLogId. Without a cascade, the TTaskLog must already be persisted
     * when this line is saved.
     */
    @ManyToOne
    @JoinColumn(name = "TaskLogId")
    public TTaskLog getTaskLog() {
        return taskLog;
    }

    public void setTaskLog(TTaskLog taskLog) {
        this.taskLog = taskLog;
    }

    public String getNazwa() {
        return nazwa;
    }

    public void setNazwa(String nazwa) {
        this.nazwa = nazwa;
    }

    public String getOpis() {
        return opis;
    }

    public void setOpis(String opis) {
        this.opis = opis;
    }

    /**
     * Time of the line, stored with both date and time of day.
     */
    @Temporal(TemporalType.TIMESTAMP)
    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }
}
