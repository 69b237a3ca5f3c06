/*
 * Variant of the goods-details grid whose description columns describe the goods instead of the
 * shop. The name is shown with header Towar, while code, assortment name and unit name start
 * collapsed. THDTowarDetailsViewer uses it when only a shop id is given, so the rows differ by
 * item.
 */
package eu.galnolix.pcraporty.hurtownia.ui.contextreports;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.ui.TAbstractViewModule;

class THDTowarDetailsByTowarSelector extends THDTowarDetailsSelector {

    private static final long serialVersionUID = 1l;

    public THDTowarDetailsByTowarSelector(IJPQLFilter filter) {
        super(filter);
    }

    public THDTowarDetailsByTowarSelector() {
        super();
    }

    @Override
    public int getViewId() {
        return 1032;
    }

    @Override
    protected void loadDescriptionColumnSettings() {
        TAbstractViewModule.TColumnParams p = setColumnParams("towar.nazwa");
        p.setHeader("Towar");
        p = setColumnParams("towar.kod").setCollapsed(true);
        p.setCollapsed(true);
        p = setColumnParams("towar.asort.nazwa").setCollapsed(true);
        p.setCollapsed(true);
        p = setColumnParams("towar.jm.nazwa").setCollapsed(true);
        p.setCollapsed(true);
    }
}
