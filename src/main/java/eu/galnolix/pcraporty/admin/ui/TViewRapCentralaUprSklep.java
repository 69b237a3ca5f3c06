/*
 * Privilege view from TViewCentralaUprSklep whose privilege column, named by
 * getPrivilegesPropertyId, offers only BRAK and ODCZYT in cell fields and in the header editor. A
 * cell change is copied to child rows, then passed to super.handleFieldValueChange and
 * updateRelated. The header editor writes each row in scope and calls updateRelated per row, and
 * both paths ignore a row moving from EDYCJA to ODCZYT. updateRelated does nothing here; a
 * subclass can override it and getPrivilegesPropertyId to add linked updates or move the column.
 */
package eu.galnolix.pcraporty.admin.ui;

import com.vaadin.ui.AbstractField;
import com.vaadin.ui.Table;

import eu.galnolix.jpadb.TJPAItem;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.TCentralaUprawnienia;
import eu.galnolix.pcmdb.model.TCentralaUprSklep;
import eu.galnolix.ui.IItemModule;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TFieldFactory;
import eu.galnolix.ui.views.TViewCentralaUprSklep;

import java.util.Collection;

public class TViewRapCentralaUprSklep extends TViewCentralaUprSklep
{
	private static final long serialVersionUID = 1L;

	public TViewRapCentralaUprSklep(IItemModule parent)
	{
		super(parent);
	}

	public TViewRapCentralaUprSklep(int viewId)
	{
		super(viewId);
	}

	public TViewRapCentralaUprSklep(IItemModule parent, Class<? extends TEntity> type)
	{
		// The raw Class cast hands the entity type to the super constructor unchecked.
		super(parent, (Class) type);
	}
	
	public TViewRapCentralaUprSklep(int viewId, Class<? extends TEntity> type)
	{
		super(viewId, (Class) type);
	}
	
	@Override
	protected void editColumn(Table.HeaderClickEvent event)
	{
		Object propertyId = event.getPropertyId();
		TAbstractViewModule.TColumnEditor editor = null;
		// The property is compared with getPrivilegesPropertyId rather than a literal, so a
		// subclass that renames the column still gets the restricted editor.
		if (propertyId.equals(getPrivilegesPropertyId()))
		{
			editor = new TRapTypEditor(event);
			editor.edit();
		}
		else
			super.editColumn(event);
	}
	
	protected class TRapTypEditor extends TAbstractViewModule.TEnumColumnEditor
	{
		public TRapTypEditor(Table.HeaderClickEvent event)
		{
			super(event, TViewRapCentralaUprSklep.this);
		}

		@Override
		protected void initEnumValues()
		{
			enumValues = new TEntity.IEnumType[] { TCentralaUprawnienia.TTypUprawnien.BRAK, TCentralaUprawnienia.TTypUprawnien.ODCZYT };
		}
		
		@Override
		protected void commit()
		{
			// Scope value 2 takes every visible row and any other value the selected rows; the old
			// value is read from the same privilege property that is written.
			Collection<Object> idList = scope.getValue().equals(Integer.valueOf(2)) ? TViewRapCentralaUprSklep.this.getVisibleIds() : TViewRapCentralaUprSklep.this.getSelectedIds();			
			for (Object id : idList)
			{
				Object oldValue = getOldValue(id, TViewRapCentralaUprSklep.this.getPrivilegesPropertyId());
				Object value = getValue(id);
				if (wasEditAndChangeToRead(oldValue, value))
					continue;
				TViewRapCentralaUprSklep.this.setItemPropertyValue(id, propertyId, value);
				TViewRapCentralaUprSklep.this.updateRelated(id, value);
			}
			TViewRapCentralaUprSklep.this.getTable().refreshRowCache();
		}		
	}
	
	//metoda do nadpisania jak sa pozaleznosci miedzy uprawnieniami sklepu w ekranach raportowych
	protected void updateRelated(Object id, Object value) { }

	private boolean wasEditAndChangeToRead(Object oldValue, Object newValue)
	{
		return oldValue == TCentralaUprawnienia.TTypUprawnien.EDYCJA && newValue == TCentralaUprawnienia.TTypUprawnien.ODCZYT;
	}

	private Object getOldValue(Object itemId, Object propertyId)
	{
		return getDataContainer().getItem(itemId).getItemProperty(propertyId).getValue();
	}
	
	//propagacja BRAK, EDYCJA, ODCZYT na dzieci
	@Override
	protected void handleFieldValueChange(TAbstractViewModule.TFieldData fldData)
	{
		if (!fldData.getPropertyId().equals(getPrivilegesPropertyId()))
			return;
		// Only this row's own old value is tested: if it goes from EDYCJA to ODCZYT, nothing
		// propagates, and neither super nor updateRelated runs.
		if (wasEditAndChangeToRead(getOldValue(fldData.getItemId(), fldData.getPropertyId()), fldData.getValue()))
			return;
		Collection<Object> childrenIds = getItemChildrenIds(fldData.getItemId());
		if (childrenIds.size() > 0)
			for (Object id : childrenIds)
			{
				TJPAItem childItem = (TJPAItem) getDataContainer().getItem(id);
				// Children are overwritten without their own EDYCJA check, so a child at EDYCJA
				// does become ODCZYT here; write-through mode persists each child at once.
				childItem.getItemProperty(fldData.getPropertyId()).setValue(fldData.getValue());
				if (isWriteThroughDb())
					persistItem(childItem);
			}
		super.handleFieldValueChange(fldData);
		// updateRelated runs after the inherited handling, with the value that was just propagated
		// to the children.
		updateRelated(fldData.getItemId(), fldData.getValue());
	}
	
	//wlasciwosc na ktorej wykorzystywane jest uprawnienie
	protected String getPrivilegesPropertyId()
	{
		return "typAsEnumReadOnly";
	}
	
	//daje ComboBox TTypUprawnien.BRAK, TTypUprawnien.ODCZYT
	@Override
	protected AbstractField<?> createFieldBy(Class<?> clazz, Object propertyId, Object itemId)
	{
		// The inherited field is still built for every property and is returned unchanged for all
		// but the privilege column.
		AbstractField<?> field = super.createFieldBy(clazz, propertyId, itemId);
		if (propertyId.equals(getPrivilegesPropertyId()))
			return TFieldFactory.createComboBoxField("", new TCentralaUprawnienia.TTypUprawnien[]{TCentralaUprawnienia.TTypUprawnien.BRAK, TCentralaUprawnienia.TTypUprawnien.ODCZYT});
		return field;
	}
	
	@Override
	public void loadDefaultColumnSettings()
	{
		TAbstractViewModule.TColumnParams columnParams = setColumnParams(TCentralaUprSklep.P_ICON);
		columnParams.setIconOnly(true);
		columnParams.setWidth(16);
		columnParams.setHeader("");
		columnParams = setColumnParams("sklep.nazwa");
		columnParams.setSorted(true);
		columnParams.setItemDescription(true);
		setColumnParams("sklep.nrSklepu", false, false, Table.Align.CENTER);
		setColumnParams("sklep.skrot");
		setColumnParams("sklep.miasto");
		setColumnParams("sklep.ulica");
		columnParams = setColumnParams(getPrivilegesPropertyId(), false, true);
		columnParams.setEditable(true);
		columnParams.setFilterable(false);
		columnParams.setWidth(150);
	}
}
