/*
 * Parameter panel for the purchases-by-assortment report. It adds shop, assortment, sale-document,
 * purchase-document, break-down-by-shop and column selectors to the base panel's layouts. It also
 * maps the break-down checkbox to and from the report parameters. The config layout differs from
 * the generation layout only by a leading period selector. The result table comes from a viewer
 * built on the same database.
 */
package eu.galnolix.pcraporty.reports.zakwgasort.ui;

import com.vaadin.data.Property;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Table;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.general.ui.TStandardParamPanel;
import eu.galnolix.pcraporty.reports.zakwgasort.data.TZakupyWgAsortParam;
import eu.galnolix.pcraporty.reports.zakwgasort.data.TZakupyWgAsortPoz;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.ui.TEntityIdsSelectionMode;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class TZakupyWgAsortParamPanel extends TStandardParamPanel<TZakupyWgAsortParam>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Created only in createSplitBySklepComponent, and each layout build replaces it with a new
	 * checkbox, so it refers to the one built last.
	 */
	protected CheckBox breakDownOnMarketsCheck;

	public static final int LABEL_LENGTH = 150;

	//---------------------------------------------------------------------------------------------------------------------------------------
	//-- constructor
	//---------------------------------------------------------------------------------------------------------------------------------------

	public TZakupyWgAsortParamPanel(TJPADatabase db, TShortcutForm.ShortcutFormMode mode)
	{
		super(db, mode);
	}


	@Override
	public TZakupyWgAsortParam createDefaultParams()
	{
		// Starts from the parameter defaults, then sets the sale-document selection mode to OTHER
		// together with the ids from readDefaultSprzedTypDok.
		TZakupyWgAsortParam p = new TZakupyWgAsortParam().getDefault();
		p.setSprzedTypDokChooseMode(TEntityIdsSelectionMode.OTHER.getValue());
		p.setSprzedTypDokIds(readDefaultSprzedTypDok());
		
		return p;
	}

	//---------------------------------------------------------------------------------------------------------------------------------------
	//-- panel API
	//---------------------------------------------------------------------------------------------------------------------------------------

	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends TEntity> getTableEntityType()
	{
		// Casting through Class<?> lets the compiler accept the class literal as the declared
		// return type.
		return (Class<? extends TEntity>) (Class<?>) TZakupyWgAsortPoz.class;
	}

	@Override
	public void loadFromRaportParams(TZakupyWgAsortParam raportParam)
	{
		super.loadFromRaportParams(raportParam);
		// The checkbox exists only after a layout has been built; until then the break-down flag
		// is neither shown nor collected.
		if(breakDownOnMarketsCheck != null)
			breakDownOnMarketsCheck.setValue(raportParam.isBreakDownOnMarkets());
	}

	@Override
	public TZakupyWgAsortParam collectRaportParams()
	{
		TZakupyWgAsortParam params = super.collectRaportParams();
		if(breakDownOnMarketsCheck != null)
			params.setBreakDownOnMarkets((Boolean) breakDownOnMarketsCheck.getValue());
		return params;
	}

	//---------------------------------------------------------------------------------------------------------------------------------------
	//-- selection components
	//---------------------------------------------------------------------------------------------------------------------------------------

	public Component createSplitBySklepComponent()
	{
		breakDownOnMarketsCheck = new CheckBox(null, false);
		breakDownOnMarketsCheck.addValueChangeListener(new Property.ValueChangeListener()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void valueChange(Property.ValueChangeEvent event)
			{
				// Turning the break-down on adds sklep.nazwa to the chosen columns, while turning
				// it off leaves the column list as it is. Copying into a LinkedHashSet keeps the
				// current order, ignores a repeated shop column and hands setValue a new set.
				if((Boolean) breakDownOnMarketsCheck.getValue())
				{
					Set<Object> value = new LinkedHashSet<>((Collection<?>) choosenColumnsSelect.getValue());
					value.add("sklep.nazwa");
					choosenColumnsSelect.setValue(value);
				}
			}
		});

		return wrapParamComponent(breakDownOnMarketsCheck, TApplicationContextHelper.getMessage("break.down.on.markets") + ":", getComponentLabelWidth());
	}

	//---------------------------------------------------------------------------------------------------------------------------------------
	//-- build layouts
	//---------------------------------------------------------------------------------------------------------------------------------------

	@Override
	protected AbstractOrderedLayout createLeftLayoutForGeneration()
	{
		// The order of the addComponent calls is the order of the selectors in the layout.
		AbstractOrderedLayout layout = super.createLeftLayoutForGeneration();
		layout.addComponent(createSklepySelectionComponent());
		layout.addComponent(createAsortSelectionComponent());
		layout.addComponent(createSaleDocSelectionComponent());
		layout.addComponent(createPurchaseDocSelectionComponent());
		layout.addComponent(createSplitBySklepComponent());
		layout.addComponent(createColumnSelectionComponent());
		return layout;
	}

	@Override
	protected AbstractOrderedLayout createParamLayoutForConfig()
	{
		AbstractOrderedLayout layout = super.createParamLayoutForConfig();
		// Same selectors as the generation layout, preceded by the period selector.
		layout.addComponent(createPeriodComponent());
		layout.addComponent(createSklepySelectionComponent());
		layout.addComponent(createAsortSelectionComponent());
		layout.addComponent(createSaleDocSelectionComponent());
		layout.addComponent(createPurchaseDocSelectionComponent());
		layout.addComponent(createSplitBySklepComponent());
		layout.addComponent(createColumnSelectionComponent());
		return layout;
	}

	@Override
	public Table createReportTable()
	{
		return new TZakupyWgAsortViewer(getDb()).createTableOnly();
	}

	//---------------------------------------------------------------------------------------------------------------------------------------
	//-- window caption
	//---------------------------------------------------------------------------------------------------------------------------------------

	public String getWindowCaption()
	{		
		// Only Config and Schedule modes have a caption; any other mode yields an empty string.
		switch(getWorkMode())
		{
		case Config:
			return TApplicationContextHelper.getMessage("purchase.makro") + " - skrót";
		case Schedule:
			return TApplicationContextHelper.getMessage("purchase.makro") + " - harmonogram wykonania";
		default:
			return "";
		}
	}

	@Override
	public TTypRaportu getTypRaportu()
	{
		return TTypRaportu.ZakupyWgAsortymentow;
	}

}
