/*
 * Decides whether services are kept in report data, using one checkbox. When the box is ticked, no
 * filter is produced. When it is unticked, a NOT_IN filter on "Towar_Typ" leaves out rows whose
 * type is 2 or 3. The checkbox state is saved and restored through
 * THDPokazUslugiFilterSerializable. The status and label components are empty labels, because the
 * checkbox caption carries the text.
 */
package eu.galnolix.pcraporty.hurtownia.ui.filters;

import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Label;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.hurtownia.data.IHDInputParams;
import eu.galnolix.pcraporty.hurtownia.data.THDDataFactory;
import eu.galnolix.pcraporty.hurtownia.ui.IHDViewerElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

@SuppressWarnings("serial")
public class THDPokazUslugiFilter extends THDViewerFilter {
	private static final long serialVersionUID = 1L;

	public THDPokazUslugiFilter(TJPADatabase db) {
		super(db, IHDViewerElement.HDViewerElementId.F_USLUGI, "Uwzględnij usługi");
	}


	@Override
	protected void createStatusComponent() {
		this.statusComponent = new Label("");
	}

	@Override
	protected void createOptionsComponent() {
		CheckBox cb = new CheckBox("Uwzględnij usługi");
		optionsComponent = cb;
	}

	@Override
	protected void createLabelComponent() {
		labelComponent = new Label("");
	}

	@Override
	public String getSelectionDescription() {
		CheckBox cb = (CheckBox)optionsComponent;
		// A ticked box gives "Tak" and an unticked one gives "Nie".
		return cb.getValue() ? "Tak" : "Nie";
	}

	@Override
	public Collection<IHDInputParams.IHDFilter> getHDContainerInput() {
		Collection<IHDInputParams.IHDFilter> filters = new ArrayList<IHDInputParams.IHDFilter>();
		CheckBox cb = (CheckBox)optionsComponent;
		// A ticked box returns the empty list, so nothing is restricted.
		if (cb.getValue()) {
			return filters;
		}
		IHDInputParams.IHDFilter f = THDDataFactory.createFilter("Towar_Typ", IJPQLFilter.TJPQLFilterOperator.NOT_IN);
		Collection<Object>values = new ArrayList<Object>();
		// The excluded values are boxed as Short, not Integer.
		values.add(new Short((short)2));
		values.add(new Short((short)3));
		f.setValues(values);
		filters.add(f);
		return filters;
	}


	@Override
	public void loadSerializedData(Object data) {
		// Data of any other type throws ClassCastException here.
		THDPokazUslugiFilterSerializable filterData = (THDPokazUslugiFilterSerializable)data;
		CheckBox cb = (CheckBox)optionsComponent;
		cb.setValue(filterData.getPokazUslugi());
	}

	@Override
	public Serializable getSerializableData() {
		// The chained setter returns the new object, which holds the checkbox value.
		return new THDPokazUslugiFilterSerializable()
		.setPokazUslugi((Boolean)((CheckBox)optionsComponent).getValue());
	}

}
