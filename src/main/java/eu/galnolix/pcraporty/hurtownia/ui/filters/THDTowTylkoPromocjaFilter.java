/*
 * Restricts products to those on promotion. A checkbox turns the restriction on. When dwaOkresy is
 * set, an option group also picks promotion period 1 or period 2. The base constructor builds the
 * controls through the hooks in the order label, status, options, so the period group exists
 * before the checkbox listener that shows it is attached. The checkbox state and the period become
 * a single EQUAL filter on Towar_TylkoWPromocji, and a THDTowTylkoWPromSerializable snapshot
 * carries them as an int: 0 for off, 1 or 2 for the period.
 */
package eu.galnolix.pcraporty.hurtownia.ui.filters;

import com.vaadin.data.Property;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.OptionGroup;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.hurtownia.data.IHDInputParams;
import eu.galnolix.pcraporty.hurtownia.data.THDDataFactory;
import eu.galnolix.pcraporty.hurtownia.ui.IHDViewerElement;
import eu.galnolix.ui.TSimpleUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class THDTowTylkoPromocjaFilter extends THDViewerFilter {
	private static final long	serialVersionUID	= 1L;
	/**
	 * These controls are assigned while the super constructor runs. They have no initializers, so
	 * the values set there are kept after the super call.
	 */
	private CheckBox					tylkoWPromocji;
	private OptionGroup				tylkoWPromocjiOkres;
	/**
	 * This initializer runs after the super constructor has already built the controls. The
	 * constructor then overwrites it with the real mode.
	 */
	private boolean						dwaOkresy	= false;

	public THDTowTylkoPromocjaFilter(final TJPADatabase db, final boolean dwaOkresy) {
		super(db, IHDViewerElement.HDViewerElementId.F_TOW_TYLKO_W_PROMOCJI, "Tylko towary w promocji");
		this.dwaOkresy = dwaOkresy;
	}

	@Override
	public String getSelectionDescription() {
		if (tylkoWPromocji.getValue()) {
			if (dwaOkresy) {
				// The caption of the selected item is appended, e.g. period 2 gives "Tak w okresie
				// 2".
				return "Tak " + tylkoWPromocjiOkres.getItemCaption(tylkoWPromocjiOkres.getValue());
			} else {
				return "Tak";
			}
		} else {
			return "Nie";
		}
	}

	@Override
	public Collection<IHDInputParams.IHDFilter> getHDContainerInput() {
		// When the checkbox is off, the returned collection is empty, so no restriction is
		// applied.
		final Collection<IHDInputParams.IHDFilter> filters = new ArrayList<IHDInputParams.IHDFilter>();
		if (tylkoWPromocji.getValue()) {
			final IHDInputParams.IHDFilter f = THDDataFactory.createFilter("Towar_TylkoWPromocji", IJPQLFilter.TJPQLFilterOperator.EQUAL);
			if (dwaOkresy) {

				// In two-period mode the filter value is the selected period item, 1 or 2. In
				// single-period mode it is always 1.
				f.setValues(Arrays.asList((Object) tylkoWPromocjiOkres.getValue()));
			} else {
				f.setValues(Arrays.asList((Object) 1));
			}
			filters.add(f);
		}
		return filters;
	}

	@Override
	protected void createLabelComponent() {
		// The label slot holds an empty Label, because the caption appears on the checkbox itself.
		labelComponent = TSimpleUtil.createComponentsBar(new MarginInfo(false, true, true, false), false, "pcm-dw-control-component",
						new Component[] { new Label("") });
	}

	@Override
	protected void createStatusComponent() {
		tylkoWPromocjiOkres = new OptionGroup();
		tylkoWPromocjiOkres.addStyleName("horizontal");
		tylkoWPromocjiOkres.addItem(1);
		tylkoWPromocjiOkres.setItemCaption(1, "w okresie 1");
		tylkoWPromocjiOkres.addItem(2);
		tylkoWPromocjiOkres.setItemCaption(2, "w okresie 2");
		// Period 1 is preselected. The group stays hidden until the checkbox is ticked in
		// two-period mode.
		tylkoWPromocjiOkres.select(1);
		tylkoWPromocjiOkres.setVisible(false);
		statusComponent = tylkoWPromocjiOkres;
	}

	@Override
	protected void createOptionsComponent() {
		tylkoWPromocji = new CheckBox("Tylko towary w promocji");
		tylkoWPromocji.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long	serialVersionUID	= 1L;

			@Override
			public void valueChange(final Property.ValueChangeEvent event) {
				// The listener reads dwaOkresy when the event fires, not when it is registered, so
				// the value set later by the constructor applies.
				if (dwaOkresy) {
					tylkoWPromocjiOkres.setVisible(tylkoWPromocji.getValue());
				} else {
					tylkoWPromocjiOkres.setVisible(false);
				}
			}
		});
		optionsComponent = tylkoWPromocji;
	}

	@Override
	public Serializable getSerializableData() {
		// The option written here follows the same 0, 1 or 2 encoding that loadSerializedData
		// reads back.
		final THDTowTylkoWPromSerializable data = new THDTowTylkoWPromSerializable();
		data.setDwaOkresy(dwaOkresy);
		if (tylkoWPromocji.getValue()) {
			if (dwaOkresy) {
				data.setTylkoWPromocjiOption((Integer) tylkoWPromocjiOkres.getValue());
			} else {
				data.setTylkoWPromocjiOption(1);
			}
		} else {
			data.setTylkoWPromocjiOption(0);
		}
		return data;
	}

	@Override
	public void loadSerializedData(final Object data) {

		// Any other snapshot type causes a ClassCastException here.
		final THDTowTylkoWPromSerializable sdata = (THDTowTylkoWPromSerializable) data;
		// dwaOkresy is restored first, and the period group is then shown or hidden for the
		// restored mode, even when setValue(true) fires no listener. Option values outside 0 to 2 leave the controls
		// as they are.
		dwaOkresy = sdata.isDwaOkresy();
		switch (sdata.getTylkoWPromocjiOption()) {
			case 0:
				tylkoWPromocji.setValue(false);
				break;
			case 1:
			case 2:
				// The period is set before the checkbox, so the group already holds the restored
				// period when the checkbox listener runs.
				tylkoWPromocjiOkres.setValue(sdata.getTylkoWPromocjiOption());
				tylkoWPromocji.setValue(true);
				tylkoWPromocjiOkres.setVisible(dwaOkresy);
				break;
		}
	}

}
