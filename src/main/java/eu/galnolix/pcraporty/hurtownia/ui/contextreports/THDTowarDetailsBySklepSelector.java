/*
 * Variant of the goods-details grid that shows only the shop name, with header Sklep, as its
 * description column, and uses its own view id, 1031, separate from the base grid and the by-goods
 * variant.
 */
package eu.galnolix.pcraporty.hurtownia.ui.contextreports;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.ui.TAbstractViewModule;

class THDTowarDetailsBySklepSelector extends THDTowarDetailsSelector {

    private static final long serialVersionUID = 1l;

    public THDTowarDetailsBySklepSelector(IJPQLFilter filter) {
        super(filter);
    }

    public THDTowarDetailsBySklepSelector() {
        super();
    }

    @Override
    public int getViewId() {
        return 1031;
    }

    @Override
    protected void loadDescriptionColumnSettings() {
        TAbstractViewModule.TColumnParams p = setColumnParams("sklepNazwa");
        p.setHeader("Sklep");
    }
}
