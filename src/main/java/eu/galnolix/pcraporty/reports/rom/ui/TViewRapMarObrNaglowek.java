/*
 * Defines a list view of TRapMarObrNaglowek rows whose default columns are a linked description
 * and the start and end dates.
 */
package eu.galnolix.pcraporty.reports.rom.ui;

import eu.galnolix.pcraporty.reports.rom.data.TRapMarObrNaglowek;
import eu.galnolix.ui.TAbstractViewModule;

public class TViewRapMarObrNaglowek extends TAbstractViewModule {

	private static final long serialVersionUID = 1L;

	public TViewRapMarObrNaglowek() {
		super(TRapMarObrNaglowek.class);
		loadAppropriateColumnSettings();
	}

	@Override
	public int getViewId() {
		return 1025;
	}

    /**
     * Only delegates to the superclass, so editing behaves exactly as in the base view.
     */
    @Override
    public void editItem(Object id) {
        super.editItem(id);
    }

	@Override
	public void loadDefaultColumnSettings() {
		TColumnParams p = setColumnParams("opis");
		// The description column opens the item as a link and also serves as its item description.
		p.setLink(true);
		p.setItemDescription(true);
		setColumnParams("dataPocz");
		setColumnParams("dataKonc");
	}

	
}
