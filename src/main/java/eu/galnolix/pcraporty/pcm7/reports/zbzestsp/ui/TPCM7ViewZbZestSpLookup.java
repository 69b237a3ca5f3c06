/*
 * Supplies the parameter panel for the PCM7 variant of the aggregated-sales report, and picks
 * which viewer builds its result table. It reports TZbZestSpPoz as the row entity. It builds the
 * table from either the generic viewer or its MySQL subclass, depending on the database. It also
 * replaces the parent's store picker with a multi-select list of PCM7 warehouses behind a button.
 * That button is later read back by TPCM7ViewZbZestSpPoz when it fills the execution parameters.
 */
package eu.galnolix.pcraporty.pcm7.reports.zbzestsp.ui;

import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Component;
import com.vaadin.ui.Table;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.reports.general.ui.TMagazynSelectionListPCM7;
import eu.galnolix.pcraporty.reports.general.ui.TSelectionButton;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.zbzestsp.data.TZbZestSpPoz;
import eu.galnolix.pcraporty.reports.zbzestsp.ui.TZbZestSpParamPanel;
import eu.galnolix.ui.IViewModule;

public class TPCM7ViewZbZestSpLookup extends TZbZestSpParamPanel
{

    private static final long serialVersionUID = 1L;

    public TPCM7ViewZbZestSpLookup(TJPADatabase db, TShortcutForm.ShortcutFormMode mode)
    {
        super(db, mode);
    }

    @Override
    public Class<? extends TEntity> getTableEntityType()
    {
        return TZbZestSpPoz.class;
    }

    @Override
    public Table createReportTable()
    {
        // On MariaDB the _MYSQL viewer is used, because its column settings build aggregate
        // expressions with the MySQL helpers; every other database gets the plain viewer. Only the
        // table component is taken from the viewer.
        return !database.isMariaDB() ? new TPCM7ViewZbZestSpPoz(database).createTableOnly() : new TPCM7ViewZbZestSpPoz_MYSQL(database).createTableOnly();
    }

    @Override
    protected AbstractOrderedLayout createRightLayoutForGeneration()
    {
        AbstractOrderedLayout layout = super.createRightLayoutForGeneration();

        return layout;
    }

    @Override
    protected AbstractOrderedLayout createParamLayoutForConfig()
    {
        AbstractOrderedLayout layout = super.createParamLayoutForConfig();

        return layout;
    }

    @Override
    protected Component createSklepySelectionComponent()
    {
        // Delegates to the overload with the panel's standard label width, so both entry points
        // build the same component.
        return createSklepySelectionComponent(getComponentLabelWidth());
    }

    @Override
    protected Component createSklepySelectionComponent(int labelWidth)
    {
        // Overwrites the inherited sklepy field, so later code that reads the selection sees this
        // PCM7 warehouse list.
        sklepy = new TMagazynSelectionListPCM7(getDb(), true);
        prepareSelectionList(IViewModule.OperationMode.VIEW_MULTI, sklepy);
        // sklepyLink must wrap the same list instance, because its caption is what the viewer
        // passes on as the markets parameter.
        sklepyLink = new TSelectionButton(sklepy);
        return wrapParamComponent(sklepyLink, "Magazyny:", labelWidth);
    }
}
