/*
 * Holds the filter settings for the report on purchases made under a contract: date range,
 * document types, shops, goods, suppliers, the contract itself and whether only suppliers from the
 * price list count. getDefault resets every one of these in place and returns the same instance.
 * copy fills it from a TKontraktHzcParam, so that report's settings can seed this one.
 */
package eu.galnolix.pcraporty.reports.kontrakty.data;

import eu.galnolix.pcraporty.reports.general.data.TAbstractRaportParam;
import eu.galnolix.ui.TEntityIdsSelectionMode;

import java.util.Collection;
import java.util.Date;

/**
 * Parametry raportu zakupów w ramach kontraktu.
 */
public class TKontraktZakParam extends TAbstractRaportParam
{

	private static final long serialVersionUID = 1L;
	/**
	 * Identifier of the contract whose purchases are reported; null after getDefault.
	 */
	private Object kontraktId;
	/**
	 * Numery ID wybranych dostawców.
	 */
	protected Collection<Object> dostawcyIds;
	/**
	 * Wybrany sposób selekcji dostawców.
	 */
	protected short dostawcaSelectionMode;

	/**
	 * Ustawia wartości domyślne parametrów.
	 * @return parametry z wartościami domyślnymi
	 */
	@Override
	public TKontraktZakParam getDefault()
	{
		// Both ends of the range are set to the current moment, so the default period covers only
		// today.
		this.setDataPocz( new Date() );
		this.setDataKonc( new Date() );
		// Each id collection is cleared to null and its mode set to ALL, so an empty selection
		// means "take everything" and not "take nothing".
		this.setZakupTypDokIds( null );
		this.setZakupTypDokChooseMode( TEntityIdsSelectionMode.ALL.getValue() );
		this.setSklepIds( null );
		this.setSklepChooseMode( TEntityIdsSelectionMode.ALL.getValue() );
		this.setTowIds( null );
		this.setTowarChooseMode( TEntityIdsSelectionMode.ALL.getValue() );
		this.setDostawcyIds( null );
		this.setDostawcaSelectionMode( TEntityIdsSelectionMode.ALL.getValue() );
		this.setKontraktId( null );
		// By default only suppliers listed in the price list are taken into account.
		this.setTylkoDostawcyZCennika( true );
		return this;
	}

	public Object getKontraktId()
	{
		return kontraktId;
	}

	public void setKontraktId( Object contractId )
	{
		this.kontraktId = contractId;
	}

	public Collection<Object> getDostawcyIds()
	{
		return dostawcyIds;
	}

	public void setDostawcyIds( Collection<Object> dostawcyIds )
	{
		this.dostawcyIds = dostawcyIds;
	}

	public short getDostawcaSelectionMode()
	{
		return dostawcaSelectionMode;
	}

	public void setDostawcaSelectionMode( short dostawcaSelectionMode )
	{
		this.dostawcaSelectionMode = dostawcaSelectionMode;

	}
	/**
	 * Wartość, która decyduje, czy pod uwagę brani są wyłącznie dostawcy z cennika (prawda),
	 * czy dowolni dostawcy (fałsz).
	 */
	protected boolean tylkoDostawcyZCennika;

	public boolean isTylkoDostawcyZCennika()
	{
		return tylkoDostawcyZCennika;
	}

	/**
	 * Ustaw parametr decydujący o tym, czy pod uwagę brani są wyłącznie dostawcy z cennika.
	 */
	public TAbstractRaportParam setTylkoDostawcyZCennika( boolean b )
	{
		this.tylkoDostawcyZCennika = b;
		return this;
	}

	/**
	 * The setters shown here store the reference they get, so the supplier id collection is held
	 * exactly as the source returns it.
	 */
	public void copy( TKontraktHzcParam param )
	{
		this.setDataPocz( param.getDataPocz() );
		this.setDataKonc( param.getDataKonc() );
		this.setZakupTypDokIds( param.getZakupTypDokIds() );
		this.setZakupTypDokChooseMode( param.getZakupTypDokChooseMode() );
		this.setSklepIds( param.getSklepIds() );
		this.setSklepChooseMode( param.getSklepChooseMode() );
		this.setTowIds( param.getTowIds() );
		this.setTowarChooseMode( param.getTowarChooseMode() );
		this.setDostawcyIds( param.getDostawcyIds() );
		this.setDostawcaSelectionMode( param.getDostawcaSelectionMode() );
		this.setTylkoDostawcyZCennika( param.isTylkoDostawcyZCennika() );
		// The contract id is taken from the source's producer price-list id, because the HZC
		// parameters have no separate contract field.
		this.setKontraktId( param.getCennikProdId() );
	}

}
