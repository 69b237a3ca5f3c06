/*
 * Maps one computed sales-summary report header to the RapZbZestSp table. It adds the reporting
 * period, an id list and three flags to the fields inherited from TAbstractReportHeader. Each flag
 * is kept as a Short and also exposed as a transient TEntity.TBoolean view whose setter writes
 * through the Short setter, so both views share one field. The native SQL constants delete reports
 * by id, copy header rows in from another table and read the highest id. getExpiryDate
 * deserializes raportParam as a TZbZestSpParam to find the validity date.
 */
package eu.galnolix.pcraporty.reports.zbzestsp.data;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.ALabels;
import eu.galnolix.jpadb.model.ASimpleLookup;
import eu.galnolix.jpadb.model.TAbstractReportHeader;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.pcraporty.reports.general.data.TReportDeserializer;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcutils.DateUtil;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * Encja obliczonego raportu zestawienia sprzedaży
 * @see TAbstractReportHeader
 */
@Entity
@Table(name = "RapZbZestSp")
public class TZbZestSp extends TAbstractReportHeader {

    private static final long serialVersionUID = 1L;
    /**
     * Property names of the period dates and the boolean views, spelled to match the getters below
     * for code that refers to properties by string.
     */
    public static final String P_DATA_POCZ = "dataPocz";
    public static final String P_DATA_KONC = "dataKonc";
    public static final String P_ZWR_DO_PAR_AS_BOOLEAN = "zwrDoParAsBoolean";
    public static final String P_WART_KONC_AS_BOOLEAN = "wartKoncAsBoolean";
    public static final String P_ROZB_NA_KAS_AS_BOOLEAN = "rozbNaKasAsBoolean";
    /**
     * ?1 takes the list of report ids to delete.
     */
    public static final String NSQL_DELETE_RAPORTY = " DELETE FROM RapZbZestSp WHERE raportId IN(?1)";
    /**
     * Copies header rows for the ids in ?1 from the table named by ?2. raportId is left out of the
     * column list, so the IDENTITY column gives the copies new ids instead of the source ids. ?2
     * stands where a table name goes, so it has to be put into the text before the statement runs.
     */
    public static final String NSQL_INSERT_FROM_TMP
            = " INSERT INTO RapZbZestSp("
            + "opis,typ,uzId,dataUtw,dataPocz,dataKonc,"
            + "wartKonc,zwrDoPar,asIds,rozbNaKas,raportParam)"
            + "SELECT tmp.opis,tmp.typ,tmp.uzId,tmp.dataUtw,tmp.dataPocz,tmp.dataKonc,"
            + "tmp.wartKonc,tmp.zwrDoPar,tmp.asIds,tmp.rozbNaKas,tmp.raportParam "
            + "FROM ?2 tmp "
            + "WHERE tmp.raportId IN(?1)";

    /**
     * MAX over no rows yields null, so an empty table gives null instead of a number.
     */
    public static final String NSQL_LAST_REPORT_ID = "SELECT MAX(raportId) FROM RapZbZestSp ";

    /**
     * Flags kept as Short codes; the AsBoolean getters read them as TEntity.TBoolean constants.
     */
    private Short wartKonc;
    private Short zwrDoPar;
    private Short rozbNaKas;
    private Date dataPocz;
    private Date dataKonc;
    private String asIds;

    /*
     * Opis raportu
     */
    @Override
    @ADescription
    @Column(name = "opis")
    public String getOpis() {
        return opis;
    }

    @Override
    public void setOpis(String opis) {
        this.opis = opis;
    }

    /**
     * Identyfikator jednoznacznie definiujący raport. Klucz główny encji
     */
    @Override
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long getRaportId() {
        return raportId;
    }

    /**
     * With IDENTITY generation the database fills the id on insert, so a newly built header has a
     * null id until then.
     */
    public void setRaportId(Long raportId) {
        this.raportId = raportId;
    }

    /**
     * 
     * @return typ raportu
     */
    @Override
    public Short getTyp() {
        return typ;
    }

    /**
     * 
     * @see TTypRaportu
     * @return typ raportu
     */
    @Transient
    public TTypRaportu getTypAsEnum() {
        // Finds the TTypRaportu constant whose code equals the stored Short. setTypAsEnum goes the
        // other way through setTyp.
        return TEntity.getEnumValue(TTypRaportu.values(), getTyp());
    }

    @Override
    public void setTyp(Short typ) {
        this.typ = typ;
    }

    public void setTypAsEnum(TTypRaportu typ) {
        setTyp(typ.getValue());
    }

    /**
     * Mapowany jest jako klasa
     * @see TUzytkownik
     * @return Osoba, która utworzyła raport
     */
    @Override
    @ManyToOne
    @ASimpleLookup
    @ALabels(labels = {
        @ALabel(propId = "nazwisko",
                formFieldLabel = "Utworzył",
                viewColumnLabel = "Utworzył",
                viewColumnTooltip = "Nazwisko osoby która utworzyła raport")})
    @JoinColumn(name = "uzId", referencedColumnName = "uzId")
    public TUzytkownik getUzytkownik() {
        return uzytkownik;
    }

    @Override
    public void setUzytkownik(TUzytkownik uzytkownik) {
        this.uzytkownik = uzytkownik;
    }

    /**
     * 
     * @return Data utworzenia raportu
     */
    @Override
    @Temporal(TemporalType.TIMESTAMP)
    @ALabel(formFieldLabel = "Data Utworzenia", viewColumnLabel = "Data utworzenia")
    public Date getDataUtw() {
        return dataUtw;
    }

    @Override
    public void setDataUtw(Date dataUtw) {
        this.dataUtw = dataUtw;
    }

    /**
     * Wartość końcowa równa 0 lub 1
     */
    public Short getWartKonc() {
        return wartKonc;
    }

    public void setWartKonc(Short wartKonc) {
        this.wartKonc = wartKonc;
    }

    /**
     * Zwrot do paragonu równa 0 lub 1
     */
    @ALabel(formFieldLabel = "Zwrot.Par", viewColumnLabel = "Zwrot.Par", viewColumnTooltip = "Określa czy raport uwzględnia zwroty do paragonów")
    public Short getZwrDoPar() {
        return zwrDoPar;
    }

    public void setZwrDoPar(Short zwrDoPar) {
        this.zwrDoPar = zwrDoPar;
    }

    @Transient
    @ALabel(formFieldLabel = "ZP", viewColumnLabel = "ZP", viewColumnTooltip = "Określa czy raport uwzględnia zwroty do paragonów")
    @AJpql(propertyFilterExpression = "???.zwrDoPar")
    public TEntity.TBoolean getZwrDoParAsBoolean() {
        // Finds the TBoolean constant whose code equals zwrDoPar. @Transient keeps this view out
        // of the column mapping, while the AJpql expression names the stored zwrDoPar property for
        // filtering.
        return TEntity.getEnumValue(TEntity.TBoolean.values(), getZwrDoPar());
    }

    public void setZwrDoParAsBoolean(TEntity.TBoolean v) {
        // Writes v's code through setZwrDoPar, so the enum view and the Short view never diverge.
        setZwrDoPar(v.getValue());
    }

    /**
     * Dla wartości 1 raport zawiera wyliczoną wartość końcową
     * @return JavaBean dla pola wartKonc
     * @see TEntity.TBoolean
     */
    @Transient
    @AJpql(propertyFilterExpression = "???.wartKonc")
    @ALabel(formFieldLabel = "WK", viewColumnLabel = "WK", viewColumnTooltip = "Określa czy raport zawiera wyliczoną wartość końcową")
    public TEntity.TBoolean getWartKoncAsBoolean() {
        // Same lookup as for zwrDoPar, applied to wartKonc.
        return TEntity.getEnumValue(TEntity.TBoolean.values(), getWartKonc());
    }

    public void setWartKoncAsBoolean(TEntity.TBoolean v) {
        setWartKonc(v.getValue());
    }

    /**
     * Początek przedziału dla którego obliczony jest raport
     */
    @Temporal(TemporalType.TIMESTAMP)
    @ALabel(formFieldLabel = "Pocz.Okr", viewColumnLabel = "Pocz.Okr", viewColumnTooltip = "Określa początek okresu dla którego obliczony jest raport")
    public Date getDataPocz() {
        return dataPocz;
    }

    public void setDataPocz(Date dataPocz) {
        this.dataPocz = dataPocz;
    }

    /**
     * Koniec przedziału dla którego obliczony jest raport
     */
    @Temporal(TemporalType.TIMESTAMP)
    @ALabel(formFieldLabel = "Koniec.Okr", viewColumnLabel = "Koniec.Okr", viewColumnTooltip = "Określa koniec okresu dla którego obliczony jest raport")
    public Date getDataKonc() {
        return dataKonc;
    }

    public void setDataKonc(Date dataKonc) {
        this.dataKonc = dataKonc;
    }

    /**
     *
     * @return wartość określająca, czy raport jest rozbity na kasjerów
     */
    public Short getRozbNaKas() {
        return rozbNaKas;
    }

    public void setRozbNaKas(Short rozbNaKas) {
        this.rozbNaKas = rozbNaKas;
    }

    @Transient
    @AJpql(propertyFilterExpression = "???.rozbNaKas")
    @ALabel(formFieldLabel = "RK", viewColumnLabel = "RK", viewColumnTooltip = "Określa czy raport jest rozbity na kasjerów")
    public TEntity.TBoolean getRozbNaKasAsBoolean() {
        return TEntity.getEnumValue(TEntity.TBoolean.values(), getRozbNaKas());
    }

    public void setRozbNaKasAsBoolean(TEntity.TBoolean v) {
        setRozbNaKas(v.getValue());
    }

    /**
     * Identyfikatory asortymentu, z którego obliczony został raport
     */
    public String getAsIds() {
        return asIds;
    }

    public void setAsIds(String asIds) {
        this.asIds = asIds;
    }

    /**
     * @return serializowane parametry raportu
     * @see TZbZestSpParam
     */
    @Override
    public byte[] getRaportParam() {
        return raportParam;
    }

    @Override
    public void setRaportParam(byte[] raportParam) {
        this.raportParam = raportParam;
    }

    /**
     * 
     * @return data ważności raportu, jeśli nie zostanie ona obliczona to,
     * zwracana jest data o 30 dni późniejsza od dnia utworzenia
     */
    @Override
    @Transient
    public Date getExpiryDate() {
        Date expiryDate = null;
        if (getRaportParam() != null) {
            // The cast assumes raportParam was serialized from a TZbZestSpParam. The bytes are
            // deserialized again on every call, with nothing cached.
            TZbZestSpParam param = (TZbZestSpParam) TReportDeserializer.deserialize(getRaportParam());
            expiryDate = param.getDataWaznosci();
        }
        // Falls back to 30 days after dataUtw when there are no stored params or the params carry
        // no validity date. For example, a report without params expires 30 days after its
        // creation timestamp.
        return expiryDate != null ? expiryDate : DateUtil.dateAfter(getDataUtw(), 30);
    }

    @Override
    @Transient
    public Object getId() {
        // Exposes raportId as the generic entity id, the same column that getDbColIdName names.
        return getRaportId();
    }

    @Override
    @Transient
    public String getDbTableName() {
        // Reads the name from this class's @Table annotation, giving "RapZbZestSp", so it follows
        // the mapping used by the native SQL above.
        return this.getClass().getAnnotation(Table.class).name();
    }

    @Override
    @Transient
    public String getDbColIdName() {
        // Must match the id column of the getRaportId mapping and the native SQL.
        return "raportId";
    }

    @Override
    @Transient
    public String getGeneratedDesc() {
        // The generated description is the creation timestamp in the default date-time format.
        return DateUtil.dateInDefaultFormatWithTime(getDataUtw());
    }
}
