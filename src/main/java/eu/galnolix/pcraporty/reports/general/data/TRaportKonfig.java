/*
 * Maps a saved report configuration row of table RapKonfig to a JPA entity. It holds a
 * description, access type, report type, date period, time unit and amount, parameter bytes,
 * creation date, creator and category. Each coded field is persisted as a Short: each AsEnum
 * getter turns that code back into a constant of a nested enum through TEntity.getEnumValue, and
 * each AsEnum setter stores the constant's code. The tree annotation and the two named queries
 * build a tree in which the roots come from the distinct report types and the children are the
 * configurations of one type.
 */
package eu.galnolix.pcraporty.reports.general.data;

import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.ALabels;
import eu.galnolix.jpadb.model.ASimpleLookup;
import eu.galnolix.jpadb.model.ATreeStructure;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TUzytkownik;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

@Entity
@Table(name = "RapKonfig")
@ATreeStructure(
        parentIdProperty = "typRaportuAsEnum",
        rootIdsFilterClause = "",
        joinPropertyId = "",
        rootIdsQueryName = "TRaportKonfig.selectRootIds",
        childrenIdsQueryName = "TRaportKonfig.selectChildrenIds"
)
@NamedQueries({
        // Roots are the distinct report type codes negated, so type 3 appears as root id -3. The
        // children query takes a report type code as ?1 and returns the ids of the configurations
        // of that type.
        @NamedQuery(
                name = TRaportKonfig.NQ_FIND_ROOT_IDS,
                query = "SELECT DISTINCT -1*r.typRaportu FROM TRaportKonfig r"
        ),
        @NamedQuery(
                name = TRaportKonfig.NQ_FIND_CHILDREN_IDS,
                query = "SELECT r.rapKonfigId FROM TRaportKonfig r WHERE r.typRaportu=?1"
        )})
public class TRaportKonfig extends TEntity {

    private static final long serialVersionUID = 1L;
    // These names must match the rootIdsQueryName and childrenIdsQueryName strings in the tree
    // annotation, which repeat them as literals.
    public static final String NQ_FIND_ROOT_IDS
            = "TRaportKonfig.selectRootIds";
    public static final String NQ_FIND_CHILDREN_IDS
            = "TRaportKonfig.selectChildrenIds";
    // Property names and paths used in queries and filters. The dotted ones, such as
    // uzytkownik.uzId and kategoria.nazwa, reach into the joined user and category entities.
    public static final String P_RAP_KONFIG_PK = "rapKonfigId";
    public static final String P_OPIS = "opis";
    public static final String P_TYP_DOSTEPU_ENUM = "typDostepuAsEnum";
    public static final String P_TYP_RAPORTU_ENUM = "typRaportuAsEnum";
    public static final String P_TYP_DOSTEPU = "typDostepu";
    public static final String P_TYP_RAPORTU = "typRaportu";
    public static final String P_UZYTKOWNIK = "uzytkownik.uzId";
    public static final String P_UZYTKOWNIK_NAZWISKO = "uzytkownik.nazwisko";
    public static final String P_DATA_UTW = "dataUtw";
    public static final String P_KATEGORIA = "kategoria";
    public static final String P_KATEGORIA_NAZWA = "kategoria.nazwa";
    public static final String P_OKRES = "okres";
    public static final String P_OKRES_AS_ENUM = "okresAsEnum";
    // These equal the DatePeriod toString captions, but they are separate literals, so changing a
    // caption in one place leaves the other unchanged.
    public static final String CURRENT_YEAR_CAPT = "Bieżący rok";
    public static final String PREVIOUS_QUARTER_CAPT = "Poprzedni kwartał";
    public static final String CURRENT_QUARTER_CAPT = "Bieżący kwartał";
    public static final String CURRENT_MONTH_CAPT = "Bieżący miesiąc";
    public static final String CURRENT_WEEK_CAPT = "Bieżący tydzień";
    public static final String TODAY_CAPT = "Dzisiaj";
    public static final String YESTERDAY_CAPT = "Wczoraj";
    public static final String PREVIOUS_YEAR_CAPT = "Poprzedni rok";
    public static final String PREVIOUS_WEEK_CAPT = "Poprzedni tydzień";
    public static final String PREVIOUS_MONTH_CAPT = "Poprzedni miesiąc";

    // Native SQL that deletes the listed configurations only where the row belongs to user ?2, or
    // that user has a permission row whose rodzaj equals ?3. Rows failing both checks stay in
    // place. ?2 appears twice and binds the same user id in both spots.
    public static final String NSQL_DELETE_BY_IDS_AND_USER_ID =
            " DELETE FROM RapKonfig WHERE rapKonfigId IN (?1) "
                    + "AND (uzId = ?2 OR ?3 IN (SELECT rodzaj FROM uprawnienie where UzId = ?2)) ";

    private Long rapKonfigId;
    private String opis;
    private Short typDostepu;
    private Short typRaportu;
    private Short okres;
    // The getter and setter hand over this same array object without copying, so changes made by a
    // caller to the array are seen by the entity.
    private byte[] raportParam;
    private Date dataUtw;
    private TUzytkownik uzytkownik;
    private TRaportKategoria kategoria = new TRaportKategoria();
    private Short jednostkaCzasu;
    private Long iloscCzasu;

    // Every new instance starts with category id 1 named Sprzedaż until setKategoria replaces it.
    public TRaportKonfig() {
        kategoria.setRapKategoriaId(1L);
        kategoria.setNazwa("Sprzedaż");
    }

    // The id comes from a database identity column, so a new entity has a null id until it is
    // inserted.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long getRapKonfigId() {
        return rapKonfigId;
    }

    public void setRapKonfigId(Long rapKonfigId) {
        this.rapKonfigId = rapKonfigId;
    }

    public Short getTypDostepu() {
        return typDostepu;
    }

    public String getOpis() {
        return opis;
    }

    public void setOpis(String opis) {
        this.opis = opis;
    }

    // The enum getter is transient, so the filter expression points filtering at the persisted
    // typDostepu column instead.
    @AJpql(propertyFilterExpression = "???." + TRaportKonfig.P_TYP_DOSTEPU)
    @ALabel(viewColumnLabel = "Dostęp", formFieldLabel = "Dostęp", viewColumnTooltip = "Określa typ dostępu do konfiguracji")
    @Transient
    public TypDostepu getTypDostepuAsEnum() {
        return TEntity.<TypDostepu>getEnumValue(TypDostepu.values(), getTypDostepu());
    }

    public void setTypDostepu(Short typDostepu) {
        this.typDostepu = typDostepu;
    }

    // The argument must not be null, since its getValue is called. PUBLICZNY, for example, stores
    // code 2.
    public void setTypDostepuAsEnum(TypDostepu v) {
        setTypDostepu(v.getValue());
    }

    public Short getTypRaportu() {
        return typRaportu;
    }

    // Filtering uses the persisted typRaportu column. This transient property is also the parent
    // id property of the tree annotation.
    @AJpql(propertyFilterExpression = "???." + TRaportKonfig.P_TYP_RAPORTU)
    @ALabel(viewColumnLabel = "Typ", formFieldLabel = "Typ", viewColumnTooltip = "Określa typ raportu")
    @Transient
    public TTypRaportu getTypRaportuAsEnum() {
        return TEntity.<TTypRaportu>getEnumValue(TTypRaportu.values(), getTypRaportu());
    }

    public void setTypRaportu(Short typRaportu) {
        this.typRaportu = typRaportu;
    }

    public void setTypRaportuAsEnum(TTypRaportu v) {
        setTypRaportu(v.getValue());
    }

    // Stored with both date and time parts, not as a date only.
    @Temporal(TemporalType.TIMESTAMP)
    @ALabel(viewColumnLabel = "Data utworzenia", formFieldLabel = "Data utworzenia", viewColumnTooltip = "Data utworzenia")
    public Date getDataUtw() {
        return dataUtw;
    }

    public void setDataUtw(Date dataUtw) {
        this.dataUtw = dataUtw;
    }

    // The creator is a many-to-one link through column uzId, and its label is attached to the
    // user's nazwisko property.
    @JoinColumn(name = "uzId")
    @ManyToOne
    @ASimpleLookup
    @ALabels(labels =
    @ALabel(propId = "nazwisko", formFieldLabel = "Utworzył", viewColumnLabel = "Utworzył", viewColumnTooltip = "Nazwisko osoby która utworzyła konfigurację"))
    public TUzytkownik getUzytkownik() {
        return uzytkownik;
    }

    public void setUzytkownik(TUzytkownik uzytkownik) {
        this.uzytkownik = uzytkownik;
    }

    public byte[] getRaportParam() {
        return raportParam;
    }

    public void setRaportParam(byte[] raportParam) {
        this.raportParam = raportParam;
    }

    @JoinColumn(name = "rapKategoriaId")
    @ManyToOne
    @ASimpleLookup
    @ALabels(labels =
    @ALabel(propId = "nazwa", formFieldLabel = "Kategoria", viewColumnLabel = "Kategoria", viewColumnTooltip = "Kategoria raportu"))
    public TRaportKategoria getKategoria() {
        return kategoria;
    }

    public void setKategoria(TRaportKategoria kategoria) {
        this.kategoria = kategoria;
    }

    public Short getOkres() {
        return okres;
    }

    public void setOkres(Short okres) {
        this.okres = okres;
    }

    @Transient
    @ALabel(viewColumnLabel = "Okres raportu", formFieldLabel = "Okres raportu", viewColumnTooltip = "Okres raportu")
    @AJpql(propertyFilterExpression = "???." + TRaportKonfig.P_OKRES)
    public DatePeriod getOkresAsEnum() {
        // The stored code comes from DatePeriod.getValue, not the constant's position:
        // PREVIOUS_MONTH is declared sixth but writes 9.
        return TEntity.<DatePeriod>getEnumValue(DatePeriod.values(), getOkres());
    }

    public void setOkresAsEnum(DatePeriod v) {
        setOkres(v.getValue());
    }


    public Short getJednostkaCzasu() {
        return jednostkaCzasu;
    }

    // Transient view of jednostkaCzasu. Unlike the other enum getters, it has no filter expression
    // and no label.
    @Transient
    public TimeUnit getJednostkaCzasuAsEnum() {
        return TEntity.<TimeUnit>getEnumValue(TimeUnit.values(), getJednostkaCzasu());
    }

    public void setJednostkaCzasu(Short jednostkaCzasu) {
        this.jednostkaCzasu = jednostkaCzasu;
    }

    public void setJednostkaCzasuAsEnum(TimeUnit jednostkaCzasu) {
        setJednostkaCzasu(jednostkaCzasu.getValue());
    }

    public Long getIloscCzasu() {
        return iloscCzasu;
    }

    public void setIloscCzasu(Long iloscCzasu) {
        this.iloscCzasu = iloscCzasu;
    }

    // Codes 1 to 3 are what jednostkaCzasu stores, and toString returns the caption.
    public enum TimeUnit implements TEntity.IEnumType {

        MINUTE((short) 1, "Minuta"),
        HOUR((short) 2, "Godzina"),
        DAY((short) 3, "Dzień");
        private String stringValue;
        private short value;

        TimeUnit(short value, String stringValue) {
            this.stringValue = stringValue;
            this.value = value;
        }

        public String toString() {
            return stringValue;
        }

        public Short getValue() {
            return value;
        }
    }

    /**
     * Okresy dat raportu.
     */
    public enum DatePeriod implements TEntity.IEnumType {

        /**
         * The codes are not in declaration order, and 4 and 5 are unused. Stored rows hold these
         * codes, so changing a value changes the meaning of saved configurations, while reordering
         * the constants does not.
         */
        TODAY((short) 6, "Dzisiaj"),
        YESTERDAY((short) 7, "Wczoraj"),
        CURRENT_WEEK((short) 3, "Bieżący tydzień"),
        PREVIOUS_WEEK((short) 8, "Poprzedni tydzień"),
        CURRENT_MONTH((short) 2, "Bieżący miesiąc"),
        PREVIOUS_MONTH((short) 9, "Poprzedni miesiąc"),
        CURRENT_YEAR((short) 0, "Bieżący rok"),
        PREVIOUS_YEAR((short) 1, "Poprzedni rok");
        private short value;
        private String stringValue;

        DatePeriod(short value, String stringValue) {
            this.value = value;
            this.stringValue = stringValue;
        }

        public Short getValue() {
            return value;
        }

        public String toString() {
            return stringValue;
        }
    }

    public enum TypDostepu implements TEntity.IEnumType {

        /**
         * Codes 1 and 2 are stored in typDostepu, and both getStringValue and toString return the
         * caption.
         */
        PRYWATNY((short) 1,"Prywatny"),
        PUBLICZNY((short) 2,"Ogólnodostępny");
        private short value;
        private String stringValue;

        TypDostepu(short value, String caption) {
            this.value = value;
            this.stringValue = caption;
        }

        public String getStringValue() {
            return stringValue;
        }

        public void setStringValue(String stringValue) {
            this.stringValue = stringValue;
        }

        public void setValue(short value) {
            this.value = value;
        }

        public Short getValue() {
            return value;
        }

        public String toString() {
            return stringValue;
        }
    }
}
