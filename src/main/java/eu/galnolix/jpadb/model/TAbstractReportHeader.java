package eu.galnolix.jpadb.model;

import java.util.Date;

import javax.persistence.Table;

import eu.galnolix.pcmdb.model.TUzytkownik;

/**
 * Base of the report header entities (RaportId, Opis, Typ, DataUtw, RaportParam, UzId on some).
 * The subclasses override the getters and put the JPA mapping on them; a table without UzId
 * simply does not override getUzytkownik, so nothing here is mapped by itself.
 */
public abstract class TAbstractReportHeader extends TEntity {

    private static final long serialVersionUID = 1L;

    protected Long raportId;
    protected String opis;
    protected Short typ;
    protected TUzytkownik uzytkownik;
    protected Date dataUtw;
    protected byte[] raportParam;

    public Long getRaportId() {
        return raportId;
    }

    public void setRaportId(Long raportId) {
        this.raportId = raportId;
    }

    public String getOpis() {
        return opis;
    }

    public void setOpis(String opis) {
        this.opis = opis;
    }

    public Short getTyp() {
        return typ;
    }

    public void setTyp(Short typ) {
        this.typ = typ;
    }

    public TUzytkownik getUzytkownik() {
        return uzytkownik;
    }

    public void setUzytkownik(TUzytkownik uzytkownik) {
        this.uzytkownik = uzytkownik;
    }

    public Date getDataUtw() {
        return dataUtw;
    }

    public void setDataUtw(Date dataUtw) {
        this.dataUtw = dataUtw;
    }

    public byte[] getRaportParam() {
        return raportParam;
    }

    public void setRaportParam(byte[] raportParam) {
        this.raportParam = raportParam;
    }

    /** Date after which the report is out of date; null when it never expires. */
    public Date getExpiryDate() {
        return null;
    }

    @Override
    public Object getId() {
        return getRaportId();
    }

    public String getDbTableName() {
        Table t = getClass().getAnnotation(Table.class);
        return t != null ? t.name() : getClass().getSimpleName();
    }

    public String getDbColIdName() {
        return "raportId";
    }

    public String getGeneratedDesc() {
        return getOpis();
    }
}
