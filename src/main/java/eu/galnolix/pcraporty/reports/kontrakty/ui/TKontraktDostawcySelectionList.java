/*
 * Extends the contractor selection list so it can be narrowed to the suppliers of one contract.
 * Calling setKontraktDostawcaIds replaces any earlier selection and filters with an id filter,
 * then selects every supplier that remains visible. The selection description marks the ALL mode
 * as meaning all suppliers from the price list.
 */
package eu.galnolix.pcraporty.reports.kontrakty.ui;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcmdb.model.TKontrahent;
import eu.galnolix.pcraporty.reports.general.ui.TKontrahenciSelectionList;

import java.util.Collection;

public class TKontraktDostawcySelectionList extends TKontrahenciSelectionList
{

	private static final long serialVersionUID = 1L;

	public TKontraktDostawcySelectionList( TJPADatabase db )
	{
		super( db );
	}

	/**
	 * Selection and filters are cleared first, so ids from a previous contract do not linger. The
	 * default primary filter is kept and combined with the kontrId IN ids condition. The UI is
	 * refreshed before selecting, so selectAllVisibleItems acts on the newly filtered rows.
	 */
	public void setKontraktDostawcaIds( Collection<Object> ids )
	{
		clearSelection();
		clearAllFilters();
		this.setPrimaryFilter( TJPQLFilterFactory.and(
				this.getDefaultPrimaryFilter(),
				TJPQLFilterFactory.in( TKontrahent.class, "kontrId", ids ) )
		);
		this.refreshUI();
		this.selectAllVisibleItems();
	}

	@Override
	public String getCurrentSelectionDescription()
	{

		String s = super.getCurrentSelectionDescription();
		// Only ALL gets the " z cennika" suffix, because the id filter limits "all" to suppliers
		// from the price list. Other modes keep the base description.
		switch ( getCurrentSelectionMode() )
		{
			case ALL:
				s += " z cennika";
				break;
		}
		return s;
	}
}
