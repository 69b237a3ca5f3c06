/*
 * Holds the options for one run of this sales summary report and supplies defaults for any option
 * left unset. Three nested enums pair each choice with a short code, returned by getValue for
 * storage, and a Polish label, returned by toString for display. The getters for the final-value
 * option and the goods statuses fall back to computed defaults when their fields are null.
 * getDefault resets the shared range, selection and report fields inherited from the base class
 * and then this report's own options, and returns the same object.
 */
package eu.galnolix.pcraporty.reports.zbzestsp.data;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TParametr;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcraporty.reports.general.data.TAbstractRaportParam;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.RaportZa;
import eu.galnolix.ui.TEntityIdsSelectionMode;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TZbZestSpParam extends TAbstractRaportParam implements Serializable {

  private static final long serialVersionUID = 1L;

  public final static String P_ZWR_DO_PAR = "Zwroty do paragonów:\t\t";
  public final static String P_WART_KONC = "Wartość końcowa:\t\t";
  public final static String P_UKL_KOLUMN = "Układ kolumn:\t\t";
  public final static String P_ROZB_NA_KAS = "Rozbicie na kasjerów:\t\t";

  /**
   * Margin mode. The codes 0, 1 and 2 follow declaration order, so NETTO is stored as 0 and BRAK
   * as 2.
   */
  public enum MarzaTryb implements TEntity.IEnumType {

    NETTO((short) 0, "Netto"),
    BRUTTO((short) 1, "Brutto"),
    BRAK((short) 2, "Brak");
    private short value;
    private String stringValue;

    private MarzaTryb(short value, String stringValue) {
      this.value = value;
      this.stringValue = stringValue;
    }

    /**
     * Returned boxed as Short because that is the type the TEntity.IEnumType contract works with.
     */
    @Override
    public Short getValue() {
      return value;
    }

    @Override
    public String toString() {
      return stringValue;
    }
  }

  /**
   * Column layout. Either by value, or by day with days as columns or days as separate tables.
   */
  public enum UkladKolumn implements TEntity.IEnumType {

    WG_WARTOSCI((short) 0, "Według wartości"),
    WG_DNI_W_KOL((short) 1, "Według dni, dni w kolumnach"),
    WG_DNI_W_TAB((short) 2, "Według dni, dni w tabelach");
    private short value;
    private String stringValue;

    private UkladKolumn(short value, String stringValue) {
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
  }

  /**
   * Whether a final value is shown, and if so whether the sales value is taken before or after
   * discount.
   */
  public enum WartKoncOpcja implements TEntity.IEnumType {

    NIE((short) 0, "Nie"),
    TAK_CENA_DET((short) 1, "Tak - wartość sp. przed rabatem"),
    TAK_CENA_PO_RAB((short) 2, "Tak - wartość sp. po rabacie");
    private short value;
    private String stringValue;

    private WartKoncOpcja(short value, String stringValue) {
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
  }
  /**
   * Older on/off form of the final-value option. It is read only when wartKoncowaOpcja is null.
   */
  private boolean wartKonc;
  private boolean rozbNaKasjerow;
  private boolean marzaOdStu;
  private UkladKolumn ukladKolumn;
  private Long konfigId;
  private Map<TParametr, Object> paramMap;
  private boolean towNiePrzypDoKat;
  private Collection<Object> choosenCategories;
  private WartKoncOpcja wartKoncowaOpcja;
  private Collection<TTowar.TStatus> wartKoncTypyTow;

  public TZbZestSpParam() {
  }

  public boolean isRozbNaKasjerow() {
    return rozbNaKasjerow;
  }

  public void setRozbNaKasjerow(boolean rozbNaKasjerow) {
    this.rozbNaKasjerow = rozbNaKasjerow;
  }

  /**
   * Never returns null. With no explicit option, true in wartKonc maps to TAK_CENA_DET and false
   * maps to NIE.
   */
  public WartKoncOpcja getWartKoncowaOpcja() {
    if (wartKoncowaOpcja == null) {
      if (wartKonc) {
        return WartKoncOpcja.TAK_CENA_DET;
      } else {
        return WartKoncOpcja.NIE;
      }
    }
    return wartKoncowaOpcja;
  }

  public void setWartKoncowaOpcja(WartKoncOpcja wartKoncowaOpcja) {
    this.wartKoncowaOpcja = wartKoncowaOpcja;
  }

  /**
   * Builds a new HashSet on every call, so a caller may change the result without touching other
   * callers. It holds every TTowar.TStatus except PREPAID and USLUGA.
   */
  private Collection<TTowar.TStatus> getDefaultWartKoncTypyTow() {
    Set<TTowar.TStatus> typy = new HashSet<TTowar.TStatus>();
    for (TTowar.TStatus st : TTowar.TStatus.values()) {
      if (!st.equals(TTowar.TStatus.PREPAID) && !st.equals(TTowar.TStatus.USLUGA)) {
        typy.add(st);
      }
    }
    return typy;
  }

  /**
   * A null field yields a freshly built default set that is not stored back. An explicitly set
   * empty collection is returned as it is, not replaced by the default.
   */
  public Collection<TTowar.TStatus> getWartKoncTypyTow() {
    if (wartKoncTypyTow == null) {
      return getDefaultWartKoncTypyTow();
    }
    return wartKoncTypyTow;
  }

  public void setWartKoncTypyTow(Collection<TTowar.TStatus> wartKoncTypyTow) {
    this.wartKoncTypyTow = wartKoncTypyTow;
  }

  /**
   * Mutates this instance and returns it rather than creating a new one. The date range runs from
   * yesterday to today, and the description is the current date and time. Product and assortment
   * selection cover all entries, and shops cover the active ones, with the id lists cleared. The
   * statuses are stored explicitly, so later reads return this stored set instead of building a
   * new one.
   */
  @Override
  public TZbZestSpParam getDefault() {
    dataPoczBuild(DateUtil.yesterday()).dataKoncBuild(DateUtil.today()).
        dataWaznosciBuild(DateUtil.today()).raportZaBuild(RaportZa.OKRES_WG_WSK_DAT).
        raportOpisBuild(DateUtil.dateInDefaultFormatWithTime(new Date()));
    setTowSelectionOption(TTowSelectionOption.TOWARY);
    setTowIds(null);
    setTowarChooseMode(TEntityIdsSelectionMode.ALL.getValue());
    setAsIds(null);
    setAsortChooseMode(TEntityIdsSelectionMode.ALL.getValue());
    setSklepChooseMode(TEntityIdsSelectionMode.ACTIVE.getValue());
    setSklepIds(null);
    setWartKoncowaOpcja(WartKoncOpcja.NIE);
    setWartKoncTypyTow(getDefaultWartKoncTypyTow());
    setRozbNaKasjerow(false);

    return this;
  }
}
