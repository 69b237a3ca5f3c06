/*
 * Builds a horizontal row of sort settings: a caption label, a combo box of sortable columns and a
 * two-option group for ascending or descending order. Callers fill the combo with setColumns
 * before reading or setting the sorted property, because setSortedPropertyId only accepts ids that
 * are already present.
 */
package eu.galnolix.pcraporty.rapscheduler;

import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.OptionGroup;

import java.util.Map;

public class TSortConfigComponent extends HorizontalLayout
{

	private static final long serialVersionUID = 1L;

	private ComboBox cbColumns = new ComboBox();
	private OptionGroup ogAscending;
	private Label title;

	public TSortConfigComponent()
	{
		cbColumns.setImmediate(true);
		// Null selection is disabled, so getSortedPropertyId returns a column once setColumns has
		// run.
		cbColumns.setNullSelectionAllowed(false);
		cbColumns.setWidth("250px");

		ogAscending = new OptionGroup();
		ogAscending.setMultiSelect(false);
		ogAscending.addStyleName("horizontal");
		// The items are the Boolean values themselves, so getAscending can cast the selection
		// directly, and ascending starts selected.
		ogAscending.addItem(Boolean.TRUE);
		ogAscending.setItemCaption(Boolean.TRUE, "rosnąco");
		ogAscending.addItem(Boolean.FALSE);
		ogAscending.setItemCaption(Boolean.FALSE, "malejąco");
		ogAscending.select(Boolean.TRUE);

		title = new Label();
		title.setValue("Sortowanie:");
		addComponents(new Component[] { title, cbColumns, ogAscending });
		this.setSpacing(true);

	}

	public void setColumns(Map<Object, String> columns)
	{
		// The previous selection is kept across the rebuild when its id is still among the new
		// keys; otherwise the first key in the map's iteration order is selected.
		Object oldvalue = cbColumns.getValue();
		cbColumns.removeAllItems();
		for (Object id : columns.keySet())
		{
			cbColumns.addItem(id);
			cbColumns.setItemCaption(id, columns.get(id));
		}
		if (oldvalue != null && cbColumns.getItemIds().contains(oldvalue))
		{
			cbColumns.select(oldvalue);
		}
		else
		{
			// columns must not be empty, because with no items iterator().next() throws
			// NoSuchElementException.
			cbColumns.select(cbColumns.getItemIds().iterator().next());
		}
	}

	public Object getSortedPropertyId()
	{
		return cbColumns.getValue();
	}

	public void setSortedPropertyId(Object propertyId)
	{
		// Unknown ids are ignored and the current selection stays.
		if (cbColumns.getItemIds().contains(propertyId))
		{
			cbColumns.select(propertyId);
		}
	}

	public Boolean getAscending()
	{
		return (Boolean) ogAscending.getValue();
	}

	public void setAscending(Boolean ascending)
	{
		ogAscending.select(ascending);
	}

	public void hideTitle()
	{
		title.setVisible(false);
	}

}
