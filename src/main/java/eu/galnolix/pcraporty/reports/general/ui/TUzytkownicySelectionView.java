/*
 * Shows users (TUzytkownik) in a list that allows multiple selections; the constructor loads
 * column settings, switches to VIEW_MULTI mode and applies the default primary filter, and both
 * texts for the all-affected case are "wszystkich".
 */
package eu.galnolix.pcraporty.reports.general.ui;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractViewModule;

public class TUzytkownicySelectionView extends TSelectionList {

    private static final long serialVersionUID = 1L;

    
    public TUzytkownicySelectionView(TJPADatabase db) {
        super(db, TUzytkownik.class);
        loadAppropriateColumnSettings();
        
        setOperationMode(IViewModule.OperationMode.VIEW_MULTI);
        
        setPrimaryFilter(getDefaultPrimaryFilter());
       
    }

    @Override
    public int getViewId() {
        return 1018;
    }

    /**
     * Identifier is sorted and carries the item description; the active flag column gets the
     * filter label "Aktywny".
     */
    @Override
    public void loadDefaultColumnSettings() {

        TAbstractViewModule.TColumnParams p = setColumnParams("identyfikator");

        p.setSorted(true);
        p.setItemDescription(true);
        setColumnParams("nazwisko"); 
        setColumnParams("aktywnyAsBoolean").setFilterLabel("Aktywny"); 
        
    }


    @Override
    public String getAllAfectedName(){
        
        return "wszystkich";
    }

    @Override
    public String getAllAfectedAltName(){
        
        return "wszystkich";
    }


    
}
