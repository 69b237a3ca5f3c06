/*
 * Parameter panel for the sales summary report. It builds the generation and config layouts from
 * base-class components plus three report-specific ones: the split-by-cashier checkbox, the
 * final-value option combo and the goods-type selection. It copies values between these widgets
 * and TZbZestSpParam in loadFromRaportParams and collectRaportParams. Widgets exist only once a
 * layout has called their create method, so each use checks for null. adjustColumnSelection keeps
 * the chosen report columns in line with the checkbox and the combo; it runs after each layout is
 * built, on every change of either widget, and during validation.
 */
package eu.galnolix.pcraporty.reports.zbzestsp.ui;

import com.vaadin.data.Property;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Table;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcmwin.TPCMUtils;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcraporty.reports.general.ui.TSelectionBuilder;
import eu.galnolix.pcraporty.reports.general.ui.TSelectionButton;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.general.ui.TStandardParamPanel;
import eu.galnolix.pcraporty.reports.zbzestsp.data.TZbZestSpParam;
import eu.galnolix.pcraporty.reports.zbzestsp.data.TZbZestSpPoz;
import eu.galnolix.ui.TEntityIdsSelectionMode;

import java.util.ArrayList;
import java.util.Collection;

public class TZbZestSpParamPanel extends TStandardParamPanel<TZbZestSpParam> {

	private static final long serialVersionUID = 1L;
	
	/**
	 * These stay null until their create*Component method runs, and a layout that doesn't add them
	 * leaves them null.
	 */
	protected CheckBox rozbNaKasCheck;
	protected ComboBox cbWartKoncOption;
	protected TSelectionBuilder listWartKoncTypyTow;
	protected TSelectionButton typyTowLink;
	
	public TZbZestSpParamPanel(TJPADatabase db, TShortcutForm.ShortcutFormMode workMode) {
		super(db, workMode);
	}

	@Override
	public void loadFromRaportParams(TZbZestSpParam p) {
		super.loadFromRaportParams(p);

		if (cbWartKoncOption != null)		
			cbWartKoncOption.select(p.getWartKoncowaOpcja());
		// typyTowLink needs no own check because it is created in the same method as the list,
		// right after it.
		if (listWartKoncTypyTow != null) {
			listWartKoncTypyTow.setValue(p.getWartKoncTypyTow());
			typyTowLink.refresh();
		}
		
		if (rozbNaKasCheck != null)
			rozbNaKasCheck.setValue(p.isRozbNaKasjerow());			
	}

	public String getWindowCaption() {		
		switch (getWorkMode()) {
		// Any other work mode gets an empty caption.
		case Config:
			return "Zbiorcze zestawienie sprzedaży - skrót";
		case Schedule:
			return "Zbiorcze zestawienie sprzedaży - harmonogram wykonania";
		}
		return "";
	}
	
	@Override
	protected AbstractOrderedLayout createLeftLayoutForGeneration() {
		AbstractOrderedLayout result = super.createLeftLayoutForGeneration();
		result.addComponent(createSaleDocSelectionComponent());
		result.addComponent(createRozbicieNaKasComponent());
		result.addComponent(createWartKoncComponent());
		result.addComponent(createWartKoncTypyTowComponent());
		// Called in both generation builders because the column selection lives in the right
		// layout while the checkbox and combo live in the left. An early call returns at once or
		// skips the checks for widgets not yet built.
		adjustColumnSelection();
		return result;
	}

	@Override
	protected AbstractOrderedLayout createRightLayoutForGeneration() {
		AbstractOrderedLayout layout = super.createRightLayoutForGeneration();
		layout.addComponent(createSklepySelectionComponent(100));
		layout.addComponent(createCombineTowSelectionComponent(100));
		layout.addComponent(createColumnSelectionComponent(100));
		adjustColumnSelection();
		return layout;
	}

	@Override
	protected AbstractOrderedLayout createParamLayoutForConfig() {
		AbstractOrderedLayout result = super.createParamLayoutForConfig();
		result.addComponent(createPeriodComponent());
		result.addComponent(createSaleDocSelectionComponent());
		result.addComponent(createRozbicieNaKasComponent());
		result.addComponent(createWartKoncComponent());
		result.addComponent(createWartKoncTypyTowComponent());
		result.addComponent(createSklepySelectionComponent());
		result.addComponent(createCombineTowSelectionComponent());
		result.addComponent(createColumnSelectionComponent());
		result.addComponent(createSortingComponent());
		adjustColumnSelection();
		return result;
	}

	@Override
	protected Table createReportTable() {
		// On MariaDB the _MYSQL viewer supplies the table; either way a whole new viewer is built
		// just to take its table.
		return !database.isMariaDB() ? new TZbZestSpViewer(database).createTableOnly() :
			new TZbZestSpViewer_MYSQL(database).createTableOnly();
	}

	protected Component createRozbicieNaKasComponent() {
		rozbNaKasCheck = new CheckBox();
		// Re-running the column adjustment makes ticking or unticking the box add or drop the
		// "kasjer" column straight away.
		rozbNaKasCheck.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = 1L;
			public void valueChange(Property.ValueChangeEvent event) {
				adjustColumnSelection();
			}
		});
		return wrapParamComponent(rozbNaKasCheck, "Rozbicie na kasjerów:\t\t", getComponentLabelWidth());
	}

	protected Component createWartKoncComponent() {
		cbWartKoncOption = new ComboBox();
		for (TZbZestSpParam.WartKoncOpcja o : TZbZestSpParam.WartKoncOpcja.values()) {
			cbWartKoncOption.addItem(o);
		}
		// The combo starts at NIE and does not allow an empty selection, which the equals calls on
		// its value elsewhere in this class rely on.
		cbWartKoncOption.select(TZbZestSpParam.WartKoncOpcja.NIE);
		cbWartKoncOption.setNullSelectionAllowed(false);
		cbWartKoncOption.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = 1L;
			public void valueChange(Property.ValueChangeEvent event) {
				// The goods-type button is made by a different method and may not exist yet; it is
				// enabled only while the option is anything other than NIE.
				if (typyTowLink != null)
					typyTowLink.setEnabled(!event.getProperty().getValue().equals(TZbZestSpParam.WartKoncOpcja.NIE));
				adjustColumnSelection();
			}
		});
		return wrapParamComponent(cbWartKoncOption, "Wyliczaj wartość koncową:", getComponentLabelWidth());
	}

	protected Component createWartKoncTypyTowComponent() {
		// The selectable items are every TTowar.TStatus value; the button built on the list is
		// what the layout shows.
		listWartKoncTypyTow = new TSelectionBuilder("Typy towarów dla wartosci końcowej");
		for (TTowar.TStatus st : TTowar.TStatus.values()) 
			listWartKoncTypyTow.addItem(st);
		
		typyTowLink = new TSelectionButton(listWartKoncTypyTow);		
		return wrapParamComponent(typyTowLink, "Wart. końc - typy towarów:", getComponentLabelWidth());
	}

	@SuppressWarnings("unchecked")
	protected void adjustColumnSelection() {
		if (choosenColumnsSelect == null)
			return;
		Collection<Object> val = (Collection<Object>) choosenColumnsSelect.getValue();
		ArrayList<Object> newVal = new ArrayList<Object>();
		for (Object o : val) {
			if (o.equals("kasjer")) {
				if ((rozbNaKasCheck != null) && !(Boolean) rozbNaKasCheck.getValue())
					continue;
			} else if (o.equals("wartMagNetto") || o.equals("wartMagDetNetto") || o.equals("wartMagDetBrutto")) {
				if ((cbWartKoncOption != null) && cbWartKoncOption.getValue().equals(TZbZestSpParam.WartKoncOpcja.NIE))
					continue;				
			}
			newVal.add(o);
		}
		// With two or fewer columns there may be nothing to follow, so "kasjer" goes at the end
		// instead.
		if (rozbNaKasCheck != null && (Boolean) rozbNaKasCheck.getValue())
			if (!newVal.contains("kasjer"))
				if (newVal.size() > 2)
					newVal.add(1, "kasjer"); // insert right after the first column
				else
					newVal.add("kasjer");
		
		if (cbWartKoncOption != null && !cbWartKoncOption.getValue().equals(TZbZestSpParam.WartKoncOpcja.NIE)) {
			// The three columns are added only when all are absent, so a selection holding just
			// some of them is left as the user made it.
			if (!newVal.contains("wartMagNetto") && !newVal.contains("wartMagDetNetto") && !newVal.contains("wartMagDetBrutto")) {
				newVal.add("wartMagNetto");
				newVal.add("wartMagDetNetto");
				newVal.add("wartMagDetBrutto");
			}
		}
		choosenColumnsSelect.setValue(newVal);
		// The link is refreshed after the new value is set so its display matches the rewritten
		// selection.
		choosenColumnsLink.refresh();
	}

	@Override
	public TZbZestSpParam collectRaportParams() {
		// Widgets that were never built leave the fields as the base class returned them.
		TZbZestSpParam p = super.collectRaportParams();
		if (rozbNaKasCheck != null)
			p.setRozbNaKasjerow((Boolean) rozbNaKasCheck.getValue());
		if (cbWartKoncOption != null)
			p.setWartKoncowaOpcja((TZbZestSpParam.WartKoncOpcja) cbWartKoncOption.getValue());
		if (listWartKoncTypyTow != null)
			p.setWartKoncTypyTow((Collection) listWartKoncTypyTow.getValue());
		return p;
	}

	@Override
	public TZbZestSpParam createDefaultParams() {
		// Defaults use document-type mode OTHER with the ids from readDefaultSprzedTypDok.
		TZbZestSpParam p = new TZbZestSpParam().getDefault();
		
		p.setSprzedTypDokChooseMode(TEntityIdsSelectionMode.OTHER.getValue());
		
		p.setSprzedTypDokIds(readDefaultSprzedTypDok());
		
		ArrayList<Object> visibleColumns = new ArrayList<Object>();
		// Visible columns come from a freshly built report table. Collapsed columns are skipped,
		// "kasjer" is kept only when split by cashier is on, the wartMag columns only when the
		// option is not NIE, and "sklep.nazwa" is never kept.
		Table tab = createReportTable();
		for (Object o : tab.getVisibleColumns()) {
			if (tab.isColumnCollapsed(o))
				continue;
			if (o.equals("kasjer")) {
				if (p.isRozbNaKasjerow())
					visibleColumns.add(o);
				continue;
			}
			if (o.equals("wartMagNetto") || o.equals("wartMagDetNetto") || o.equals("wartMagDetBrutto")) {
				if (p.getWartKoncowaOpcja().equals(TZbZestSpParam.WartKoncOpcja.NIE))
					continue;
				else
					visibleColumns.add(o);
				continue;
			}
			if (!o.equals("sklep.nazwa"))
				visibleColumns.add(o);
		}
		p.setVisibleColumns(visibleColumns);
		return p;
	}

	@Override
	public Class<? extends TEntity> getTableEntityType() {
		return TZbZestSpPoz.class;
	}

	@Override
	public TTypRaportu getTypRaportu() {
		return TTypRaportu.ZbiorczeZestawienieSprzedazy;
	}
	
	@Override
	protected boolean validateParams() {
		// The adjustment runs only after base validation passes, so parameters collected
		// afterwards carry a column list consistent with the widgets.
		if(!super.validateParams())
			return false;
		adjustColumnSelection();		
		return true;
	}
	
	public TSelectionButton getTypTowaruLink() {
		return typyTowLink;
	}
	
	@Override
	protected Collection<Object> readDefaultSprzedTypDok(){
		Collection<Object> ids = new ArrayList<Object>();
		ids.add(TPCMUtils.TTypDokEnum.SPRZEDAZ_DET.getValue().longValue());
		ids.add(TPCMUtils.TTypDokEnum.PARAGON.getValue().longValue());		
		return ids;
	}
}
