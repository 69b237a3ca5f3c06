/*
 * Holds the settings for one report run: the date range and the document-type, store and product
 * selections kept by the base class, plus supplier selection, an id stored in cennikProdId, two
 * period lengths, the chosen measures and groupings, and an OkresHzc choice. The nested enums give
 * each choice a short code through getValue and a display label through toString. Miary and
 * Grupowanie also list the result property ids their columns or grouping use. getDefault resets
 * the settings to a fixed starting state, and copy overwrites this object's settings from another
 * instance.
 */
package eu.galnolix.pcraporty.reports.kontrakty.data;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.reports.general.data.TAbstractRaportParam;
import eu.galnolix.ui.TEntityIdsSelectionMode;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

public class TKontraktHzcParam extends TAbstractRaportParam
{
	
    /**
     * Each constant holds a display label, a short code numbered 0x01 to 0x0b in declaration
     * order, and the property ids of its result columns. The purchase and stock measures list
     * three ids ("Przed", plain, "Zmiana"). The sales measures list five, adding the "Po" and
     * "ZmianaPo" variants.
     */
    public static enum Miary implements TEntity.IEnumType
    {
        
        ZAKUP_ILOSC("Zakup ilość", (short)0x01, new String[] { "zakupIloscPrzed", "zakupIlosc", "zakupIloscZmiana" }),
        ZAKUP_NETTO("Zakup netto", (short)0x02, new String[] { "zakupNettoPrzed", "zakupNetto", "zakupNettoZmiana" }),
        ZAKUP_BRUTTO("Zakup brutto", (short)0x03, new String[] { "zakupBruttoPrzed", "zakupBrutto", "zakupBruttoZmiana" }),
        SPRZEDAZ_ILOSC("Sprzedaż ilość", (short)0x04, new String[] { "sprzedIloscPrzed", "sprzedIlosc", "sprzedIloscPo", "sprzedIloscZmiana", "sprzedIloscZmianaPo" }),
        SPRZEDAZ_NETTO("Sprzedaż netto", (short)0x05, new String[] { "sprzedNettoPrzed", "sprzedNetto", "sprzedNettoPo", "sprzedNettoZmiana", "sprzedNettoZmianaPo" }),
        SPRZEDAZ_BRUTTO("Sprzedaż brutto", (short)0x06, new String[] { "sprzedBruttoPrzed", "sprzedBrutto", "sprzedBruttoPo", "sprzedBruttoZmiana", "sprzedBruttoZmianaPo" }),
        STAN_ILOSC("Stan magazynowy", (short)0x07, new String[] { "stanIloscPrzed", "stanIlosc", "stanIloscZmiana" }),
        STAN_ZAK_NETTO("Stan w cenie zakupu netto", (short)0x08, new String[] { "stanZakupNettoPrzed", "stanZakupNetto", "stanZakupNettoZmiana" }),
        STAN_ZAK_BRUTTO("Stan w cenie zakupu brutto", (short)0x09, new String[] { "stanZakupBruttoPrzed", "stanZakupBrutto", "stanZakupBruttoZmiana" }),
        STAN_SPRZED_NETTO("Stan w cenie sprzedaży netto", (short)0x0a, new String[] { "stanSprzedNettoPrzed", "stanSprzedNetto", "stanSprzedNettoZmiana" }),
        STAN_SPRZED_BRUTTO("Stan w cenie sprzedaży brutto", (short)0x0b, new String[] { "stanSprzedBruttoPrzed", "stanSprzedBrutto", "stanSprzedBruttoZmiana" });
        
        private String name;
        private Short value;
        private String[] propertyIds;
        Miary(String name, Short value, String[] propertyIds)
        {
            this.name = name;
            this.value = value;
            this.propertyIds = propertyIds;
        }
        
        @Override
        public Short getValue()
        {
            return value;
        }

        @Override
        public String toString()
        {
            return name;
        }
        
        /**
         * Returns the enum's own array rather than a copy, so writing into it changes the ids that
         * every later caller sees for that constant.
         */
        public String[] getPropertIds()
        {
            return propertyIds;
        }
    };
    
    /**
     * Each grouping maps to a single nested property path such as "sklep.nazwa", and the codes run
     * from 0x01 to 0x03.
     */
    public static enum Grupowanie implements TEntity.IEnumType
    {
        SKLEPY("wg sklepów", (short)0x01, new String[] { "sklep.nazwa" }),
        TOWARY("wg towarów", (short)0x02, new String[] { "towar.nazwa" }),
        DOSTAWCY("wg dostawców", (short)0x03, new String[] { "dostawca.nazwa" });
        
        private String name;
        private Short value;
        private String[] propertyIds;
        Grupowanie(String name, Short value, String[] propertyIds)
        {
            this.name = name;
            this.value = value;
            this.propertyIds = propertyIds;
        }
        
        @Override
        public Short getValue()
        {
            return value;
        }

        @Override
        public String toString()
        {
            return name;
        }
        
        public String[] getPropertIds()
        {
            return propertyIds;
        }
    };
    
    /**
     * Unlike Miary and Grupowanie, these constants carry only a label and a code, with no property
     * ids.
     */
    public static enum OkresHzc implements TEntity.IEnumType
    {
        ZAKUP("Promocja zakupu", (short)0x01),
        SPRZEDAZ("Promocja sprzedaży", (short)0x02);
        
        private String name;
        private Short value;
        OkresHzc(String name, Short value)
        {
            this.name = name;
            this.value = value;
        }
        
        @Override
        public Short getValue()
        {
            return value;
        }

        @Override
        public String toString()
        {
            return name;
        }
    };
	
	public static final Long DUMMY_ID = -1L;
	
	private static final long	serialVersionUID	= 1L;
	
   /**
    * Typed as Object, so any id type is accepted. It is null until set, and getDefault sets it
    * back to null.
    */
   private Object cennikProdId;
    
    /**
     * Starts at 10 from this initializer, and getDefault sets it to 10 again.
     */
    private int okresPrzed = 10;
	
	protected Collection<Object> dostawcyIds;
	
	/**
	 * Holds a code taken from TEntityIdsSelectionMode, paired with dostawcyIds. getDefault sets it
	 * to ALL with the id collection null.
	 */
	protected short dostawcaSelectionMode;
    
    protected Collection<Miary> miary;
    
    protected Collection<Grupowanie> grupowanie;
    
    protected OkresHzc okresHzc;
    
    /**
     * False on a fresh instance, because Java initialises booleans to false; getDefault sets it to
     * true.
     */
    protected boolean tylkoDostawcyZCennika;

    /**
     * Starts at 10 from this initializer. getDefault does not touch it, so a value set earlier
     * survives a reset, while copy does transfer it.
     */
    private int okresPo = 10;
	
	/**
	 * Leaves the collections and okresHzc null and both periods at 10; callers use getDefault to
	 * get a filled-in parameter set.
	 */
	public TKontraktHzcParam()
	{

	}
	
	/**
	 * Sets both dates to the current moment and every selection mode to ALL with its id collection
	 * null. It then picks four measures, groups by stores and products, sets OkresHzc.ZAKUP and
	 * turns the supplier flag on. It returns this so the call can be chained.
	 */
	@Override
	public TKontraktHzcParam getDefault()
	{
		setDataPocz(new Date());
		setDataKonc(new Date());
		setZakupTypDokIds(null);
		setZakupTypDokChooseMode(TEntityIdsSelectionMode.ALL.getValue());
		setSprzedTypDokIds(null);
		setSprzedTypDokChooseMode(TEntityIdsSelectionMode.ALL.getValue());
		setSklepIds(null);
		setSklepChooseMode(TEntityIdsSelectionMode.ALL.getValue());
		setTowIds(null);
		setTowarChooseMode(TEntityIdsSelectionMode.ALL.getValue());
		setDostawcyIds(null);
		setDostawcaSelectionMode(TEntityIdsSelectionMode.ALL.getValue());
        setCennikProdId(null);
		setOkresPrzed(10);
        // Arrays.asList gives a fixed-size list, so calling add or remove on the collection
        // returned by getMiary throws UnsupportedOperationException. The same holds for the
        // groupings set on the next line.
        setMiary(Arrays.asList(Miary.ZAKUP_ILOSC, Miary.ZAKUP_NETTO, Miary.SPRZEDAZ_ILOSC, Miary.SPRZEDAZ_BRUTTO));
        setGrupowanie(Arrays.asList(Grupowanie.SKLEPY, Grupowanie.TOWARY));
        setOkresHzc(OkresHzc.ZAKUP);
        setTylkoDostawcyZCennika(true);
		return this;
	}

    /**
     * @return the cennikProdId
     */
    public Object getCennikProdId()
    {
        return cennikProdId;
    }

    /**
     * @param contractId the cennikProdId to set
     */
    public void setCennikProdId(Object contractId)
    {
        this.cennikProdId = contractId;
    }
    
    /**
     * @return the okresPrzed
     */
    public int getOkresPrzed()
    {
        return okresPrzed;
    }

    /**
     * @param okresPrzed the okresPrzed to set
     */
    public void setOkresPrzed(int okresPrzed)
    {
        this.okresPrzed = okresPrzed;
    }

	/**
	 * @return the dostawcyIds
	 */
	public Collection<Object> getDostawcyIds()
	{
		return dostawcyIds;
	}

	/**
	 * @param dostawcyIds the dostawcyIds to set
	 */
	public void setDostawcyIds(Collection<Object> dostawcyIds)
	{
		this.dostawcyIds = dostawcyIds;
	}

	/**
	 * @return the dostawcaSelectionMode
	 */
	public short getDostawcaSelectionMode()
	{
		return dostawcaSelectionMode;
	}

	/**
	 * @param dostawcaSelectionMode the dostawcaSelectionMode to set
	 */
	public void setDostawcaSelectionMode(short dostawcaSelectionMode)
	{
		this.dostawcaSelectionMode = dostawcaSelectionMode;
	}

    /**
     * @return the miary
     */
    public Collection<Miary> getMiary()
    {
        return miary;
    }

    /**
     * @param miary the miary to set
     */
    public void setMiary(Collection<Miary> miary)
    {
        this.miary = miary;
    }

    /**
     * @return the grupowanie
     */
    public Collection<Grupowanie> getGrupowanie()
    {
        return grupowanie;
    }

    /**
     * @param grupowanie the grupowanie to set
     */
    public void setGrupowanie(Collection<Grupowanie> grupowanie)
    {
        this.grupowanie = grupowanie;
    }

    /**
     * @return the okresHzc
     */
    public OkresHzc getOkresHzc()
    {
        return okresHzc;
    }

    /**
     * @param okresHzc the okresHzc to set
     */
    public void setOkresHzc(OkresHzc okresHzc)
    {
        this.okresHzc = okresHzc;
    }

    /**
     * @return the tylkoDostawcyZCennika
     */
    public boolean isTylkoDostawcyZCennika()
    {
        return tylkoDostawcyZCennika;
    }

    /**
     * @param tylkoDostawcyZCennika the tylkoDostawcyZCennika to set
     */
    public TAbstractRaportParam setTylkoDostawcyZCennika(boolean tylkoDostawcyZCennika)
    {
        // Unlike the other setters here, this one returns the object, typed as the base class, so
        // calls can be chained.
        this.tylkoDostawcyZCennika = tylkoDostawcyZCennika;
        return this;
    }

    /**
     * @return the okresPo
     */
    public int getOkresPo()
    {
        return okresPo;
    }

    /**
     * @param okresPo the okresPo to set
     */
    public void setOkresPo(int okresPo)
    {
        this.okresPo = okresPo;
    }
    
    /**
     * Overwrites every setting that getDefault sets, and okresPo as well. The setters in this
     * class store the collections by reference, so afterwards both objects share the same
     * dostawcyIds, miary and grupowanie instances, and a change made through one shows in the
     * other.
     */
    public void copy(TKontraktHzcParam p)
    {
        setDataPocz(p.getDataPocz());
        setDataKonc(p.getDataKonc());
        setZakupTypDokIds(p.getZakupTypDokIds());
        setZakupTypDokChooseMode(p.getZakupTypDokChooseMode());
        setSprzedTypDokIds(p.getSprzedTypDokIds());
        setSprzedTypDokChooseMode(p.getSprzedTypDokChooseMode());
        setSklepIds(p.getSklepIds());
        setSklepChooseMode(p.getSklepChooseMode());
        setTowIds(p.getTowIds());
        setTowarChooseMode(p.getTowarChooseMode());
        setDostawcyIds(p.getDostawcyIds());
        setDostawcaSelectionMode(p.getDostawcaSelectionMode());
        setCennikProdId(p.getCennikProdId());
        setOkresPrzed(p.getOkresPrzed());
        setMiary(p.getMiary());
        setGrupowanie(p.getGrupowanie());
        setOkresHzc(p.getOkresHzc());
        setTylkoDostawcyZCennika(p.isTylkoDostawcyZCennika());
        setOkresPo(p.getOkresPo());
    }
}
