/*
 * Narrows the inherited TViewCentralaUprAsort privilege view so the typAsEnumReadOnly column
 * offers only BRAK and ODCZYT, whether it is edited cell by cell or through the column header
 * editor. Both paths push the new value down to child rows. Both skip any row whose current value
 * is EDYCJA when the new one is ODCZYT, so these edits never lower EDYCJA to ODCZYT.
 */
package eu.galnolix.pcraporty.admin.ui;

import com.vaadin.ui.AbstractField;
import com.vaadin.ui.Table;

import eu.galnolix.jpadb.TJPAItem;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.TCentralaUprawnienia;
import eu.galnolix.ui.IItemModule;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TFieldFactory;
import eu.galnolix.ui.views.TViewCentralaUprAsort;

import java.util.Collection;

public class TViewRapCentralaUprAsort extends TViewCentralaUprAsort
{
	private static final long serialVersionUID = 1L;

	public TViewRapCentralaUprAsort(IItemModule parent)
	{
		super(parent);
	}
	
	public TViewRapCentralaUprAsort(int viewId)
	{
		super(viewId);
	}
	
	@Override
	public void loadDefaultColumnSettings()
	{
		TAbstractViewModule.TColumnParams columnParams = setColumnParams("asort.nazwa");
		columnParams.setSorted(true);
		columnParams.setItemDescription(true);
		setColumnParams("asort.asId");
		columnParams = setColumnParams("typAsEnumReadOnly", false, true);
		columnParams.setFilterable(false);
		columnParams.setWidth(150);
	}
	
	@Override
	protected void editColumn(Table.HeaderClickEvent event)
	{
		Object propertyId = event.getPropertyId();
		TAbstractViewModule.TColumnEditor editor = null;
		// Only the privilege column gets the restricted editor; other headers keep the inherited
		// one.
		if (propertyId.equals("typAsEnumReadOnly"))
		{
			editor = new TRapTypEditor(event);
			editor.edit();
		}
		else
			super.editColumn(event);
	}
	
	@Override
	protected void handleFieldValueChange(TAbstractViewModule.TFieldData fldData)
	{
		if (!fldData.getPropertyId().equals("typAsEnumReadOnly"))
			return;
		// If this row goes from EDYCJA to ODCZYT, the change reaches neither the children nor the
		// superhandleFieldValueChange call.
		if (wasEditAndChangeToRead(getOldValue(fldData.getItemId(), fldData.getPropertyId()), fldData.getValue()))
			return;
		Collection<Object> childrenIds = getItemChildrenIds(fldData.getItemId());
		if (childrenIds.size() > 0)
			for (Object id : childrenIds)
			{
				TJPAItem childItem = (TJPAItem) getDataContainer().getItem(id);
				// Each child is checked against its own current value. A child at EDYCJA keeps it
				// when ODCZYT is chosen but does take BRAK, and write-through mode persists each
				// changed child at once.
				if (wasEditAndChangeToRead(childItem.getItemProperty(fldData.getPropertyId()).getValue(), fldData.getValue()))
					continue;
				childItem.getItemProperty(fldData.getPropertyId()).setValue(fldData.getValue());
				if (isWriteThroughDb())
					persistItem(childItem);
			}
		super.superhandleFieldValueChange(fldData);
	}
	
	//daje ComboBox TTypUprawnien.BRAK, TTypUprawnien.ODCZYT
	@Override
	protected AbstractField<?> createFieldBy(Class<?> clazz, Object propertyId, Object itemId)
	{
		AbstractField<?> field = super.createFieldBy(clazz, propertyId, itemId);
		if (propertyId.equals("typAsEnumReadOnly"))
		{ 
			return TFieldFactory.createComboBoxField("", new TCentralaUprawnienia.TTypUprawnien[]{TCentralaUprawnienia.TTypUprawnien.BRAK, TCentralaUprawnienia.TTypUprawnien.ODCZYT});
		}
		return field;
	}
	
	protected class TRapTypEditor extends TTypEditor
	{
		public TRapTypEditor(Table.HeaderClickEvent event)
		{
			super(TViewRapCentralaUprAsort.this, event);
		}

		@Override
		protected void initEnumValues()
		{
			enumValues = new TEntity.IEnumType[] { TCentralaUprawnienia.TTypUprawnien.BRAK, TCentralaUprawnienia.TTypUprawnien.ODCZYT };
		}
		
		@Override
		protected void commit()
		{
			// Scope value 2 applies the edit to all visible rows and any other value to the
			// selected rows only; old values are read from typAsEnum, not from the edited column.
			Collection<Object> idList = scope.getValue().equals(Integer.valueOf(2)) ? TViewRapCentralaUprAsort.this.getVisibleIds() : TViewRapCentralaUprAsort.this.getSelectedIds();			
			for (Object id : idList)
			{
				Object oldValue = getOldValue(id, "typAsEnum");
				if (wasEditAndChangeToRead(oldValue, getValue(id)))
					continue;
				TViewRapCentralaUprAsort.this.setItemPropertyValue(id, propertyId, getValue(id));
				// When the children option is set, each child gets the parent's new value under
				// the same EDYCJA-to-ODCZYT skip, checked against the child's own typAsEnum.
				if (children.getValue())
				{
					Collection<Object> childrenIds = TViewRapCentralaUprAsort.this.getItemChildrenIds(id);
					for (Object cId : childrenIds)
					{
						if (wasEditAndChangeToRead(getOldValue(cId, "typAsEnum"), getValue(id)))
							continue;
						TViewRapCentralaUprAsort.this.setItemPropertyValue(cId, propertyId, getValue(id));
					}
				}
			}
			// Refreshing the row cache makes the table redraw the rows changed by
			// setItemPropertyValue.
			TViewRapCentralaUprAsort.this.getTable().refreshRowCache();
		}
	}
	
	private boolean wasEditAndChangeToRead(Object oldValue, Object newValue)
	{
		return oldValue == TCentralaUprawnienia.TTypUprawnien.EDYCJA && newValue == TCentralaUprawnienia.TTypUprawnien.ODCZYT;
	}
	
	private Object getOldValue(Object itemId, Object propertyId)
	{
		return getDataContainer().getItem(itemId).getItemProperty(propertyId).getValue();
	}
}
