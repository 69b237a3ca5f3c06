/*
 * Privilege view over TCentralaUprGrupaSklepow rows that limits the typAsEnum column to BRAK and
 * ODCZYT, both in its cell fields and in its header editor. The header editor writes the chosen
 * value to each row in scope, skipping rows that would go from EDYCJA to ODCZYT. It calls
 * updateRelated for every row it writes, which hands the id, the value and this view's database to
 * the static TViewCentralaUprGrupaSklepow.updateRelated.
 */
package eu.galnolix.pcraporty.admin.ui;

import com.vaadin.ui.AbstractField;
import com.vaadin.ui.Table;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.TCentralaUprawnienia;
import eu.galnolix.pcmdb.model.TCentralaUprGrupaSklepow;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TFieldFactory;
import eu.galnolix.ui.views.TViewCentralaUprGrupaSklepow;

import java.util.Collection;

public class TViewRapCentralaUprGrupaSklepow extends TViewCentralaUprGrupaSklepow
{
	private static final long serialVersionUID = 1L;
	
	public TViewRapCentralaUprGrupaSklepow(int viewId, Object parentId, Class<? extends TAbstractViewModule> sklepyPreview)
	{
		// The raw Class cast passes the preview type to the super constructor unchecked; parentId
		// becomes the primary filter, and the column settings are loaded right away.
		super(viewId, TCentralaUprGrupaSklepow.class, (Class) sklepyPreview);
		setPrimaryFilter(this, parentId);
		loadDefaultColumnSettings();
	}
	
	@Override
	protected void editColumn(Table.HeaderClickEvent event)
	{
		Object propertyId = event.getPropertyId();
		TAbstractViewModule.TColumnEditor editor = null;
		if (propertyId.equals("typAsEnum"))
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
			super(event, TViewRapCentralaUprGrupaSklepow.this);
		}

		@Override
		protected void initEnumValues()
		{
			enumValues = new TEntity.IEnumType[] { TCentralaUprawnienia.TTypUprawnien.BRAK, TCentralaUprawnienia.TTypUprawnien.ODCZYT };
		}
		
		@Override
		protected void commit()
		{
			// Scope value 2 takes every visible row and any other value the selected rows. A row
			// at EDYCJA that is given ODCZYT is left as it is and gets no updateRelated call.
			Collection<Object> idList = scope.getValue().equals(Integer.valueOf(2)) ? TViewRapCentralaUprGrupaSklepow.this.getVisibleIds() : TViewRapCentralaUprGrupaSklepow.this.getSelectedIds();			
			for (Object id : idList)
			{
				Object oldValue = getOldValue(id, "typAsEnum");
				Object value = getValue(id);
				if (wasEditAndChangeToRead(oldValue, value))
					continue;
				TViewRapCentralaUprGrupaSklepow.this.setItemPropertyValue(id, propertyId, value);
				TViewRapCentralaUprGrupaSklepow.this.updateRelated(id, value);
			}
			// The row cache is refreshed once, after the whole batch of property writes.
			TViewRapCentralaUprGrupaSklepow.this.getTable().refreshRowCache();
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

	@Override
	public void loadDefaultColumnSettings()
	{
		TAbstractViewModule.TColumnParams columnParams = setColumnParams("grupa.tekst");
		columnParams.setItemDescription(true).setLink(true);
		columnParams = setColumnParams("typAsEnum", false, true);
		columnParams.setWidth(200);
	}
	
	public void updateRelated(Object id, Object value)
	{
		TViewCentralaUprGrupaSklepow.updateRelated(id, value, getDb());
	}
	
	//daje ComboBox TTypUprawnien.BRAK, TTypUprawnien.ODCZYT
	@Override
	protected AbstractField<?> createFieldBy(Class<?> clazz, Object propertyId, Object itemId)
	{
		// propertyId and clazz are never checked, so every field built through this method is the
		// BRAK/ODCZYT combo.
		return TFieldFactory.createComboBoxField("", new TCentralaUprawnienia.TTypUprawnien[]{TCentralaUprawnienia.TTypUprawnien.BRAK, TCentralaUprawnienia.TTypUprawnien.ODCZYT});
	}
}
