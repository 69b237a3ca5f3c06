/*
 * Base for filters that narrow report data by ids chosen in one of two selection modules: a
 * primary one and an optional parent one. A combo switches between them using
 * OPTION_PRIMARY_SELECTION and OPTION_PARENT_SELECTION. getHDContainerInput turns the chosen
 * module's selection mode into query filters. Option changes, the clear button and lookup accepts
 * mark the filter changed, refresh the status label and, except where noted, fire a change event.
 * State is saved to THDSelectionFilterSerializable and restored from it.
 */
package eu.galnolix.pcraporty.hurtownia.ui.filters;

import com.vaadin.data.Property;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.hurtownia.data.IHDInputParams;
import eu.galnolix.pcraporty.hurtownia.data.THDDataFactory;
import eu.galnolix.pcraporty.hurtownia.ui.IHDViewerElement;
import eu.galnolix.pcraporty.reports.general.ui.TSelectionList;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.ICustomLookupResultHandler;
import eu.galnolix.ui.ISelectableModule;
import eu.galnolix.ui.IViewLookupResultHandler;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractLookup;
import eu.galnolix.ui.TEntityIdsSelectionMode;
import eu.galnolix.ui.TSimpleUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

@SuppressWarnings("serial")
public abstract class THDSelectionFilter extends THDViewerFilter {
    private static final long serialVersionUID = 1L;

    /**
     * These are the combo item ids. Every branch below compares the combo value against
     * OPTION_PRIMARY_SELECTION, and any other value selects the parent module.
     */
    public static final int OPTION_PRIMARY_SELECTION = 1;
    public static final int OPTION_PARENT_SELECTION = 2;

    protected Button clearFilterButton;
    protected THDFilterSelectionButton primarySelectionButton;
    protected THDFilterSelectionButton parentSelectionButton;
    protected ISelectableModule primarySelectionModule;    
    protected ISelectableModule parentSelectionModule;        
    protected Label status;
    protected ComboBox options;
    
    /**
     * When true, handleOptionChange only switches the buttons and status. It does not clear
     * selections, mark the filter changed or fire the event.
     */
    protected boolean maskClearFilters = false;
    

    public THDSelectionFilter(TJPADatabase db, IHDViewerElement.HDViewerElementId id, String labelText) {
        super(db, id, labelText);
    }
    
    protected int getMaxSeletcedItems() {
        return 1000;
    }

    @Override
    protected void createComponents() {
        // The modules are built before super.createComponents because createButtonsComponent and
        // createOptionsComponent below read these fields.
        primarySelectionModule = createPrimarySelectionModule();
        initSelectionModule(primarySelectionModule);
        parentSelectionModule = createParentSelectionModule();
        initSelectionModule(parentSelectionModule);
        super.createComponents();
        // Runs last because it needs both the options combo and the status label.
        updateStatus();
    }

	protected void updateStatus() {
		String descr;
		// The combo holds Integer values, so the constant is autoboxed to Integer 1 for equals.
		if (options.getValue().equals(OPTION_PRIMARY_SELECTION)) {
			descr = primarySelectionModule.getCurrentSelectionDescription();
		} else {
			descr = parentSelectionModule.getCurrentSelectionDescription();
		}
		status.setValue(descr);
	}

	protected void initSelectionModule(final ISelectableModule module) {
		// A null module is skipped, so a filter without a parent keeps a null field.
		if (module == null) {
			return;
		}
		// View modules are switched to LOOKUP_MULTI before createUI. On accept they fire the
		// change event; the plain lookup branch below only marks the filter changed and updates
		// the status.
		if (module instanceof TSelectionList) {
			final TSelectionList viewModule = (TSelectionList)module;
            viewModule.setSizeFull();
            viewModule.setOperationMode(IViewModule.OperationMode.LOOKUP_MULTI);
            viewModule.createUI();
        	viewModule.setLookupHandler(new IViewLookupResultHandler() {
				
				public void handleViewLookupCancel(IViewModule module) {
				}
				
				public void handleViewLookupAccept(IViewModule module) {
					THDSelectionFilter.this.setChanged(true);
					updateStatus();
					fireChangeElementEvent();
				}
			});
        } else if (module instanceof TAbstractLookup) {
        	final TAbstractLookup lookupModule = (TAbstractLookup)module;
        	lookupModule.createUI();
        	lookupModule.setSizeFull();
        	lookupModule.setResultHandler(new ICustomLookupResultHandler() {
				
				@Override
				public void handleCustomLookupCancel(TAbstractLookup lookup) {
					
				}
				
				@Override
				public void handleCustomLookupAccept(TAbstractLookup lookup) {
					THDSelectionFilter.this.setChanged(true);
					updateStatus();
					
				}
			});
        }
    }

    /**
     * Resets both modules, whichever option is current.
     */
    protected void clearFilter() {
        if (primarySelectionModule != null) {
        	primarySelectionModule.resetSelection();
        }
        if (parentSelectionModule != null) {
        	parentSelectionModule.resetSelection();
        }
    }

    @SuppressWarnings("unchecked")
	@Override
    public void loadSerializedData(Object data) {
        // Data of any other type is ignored.
        if (data instanceof THDSelectionFilterSerializable) {
            THDSelectionFilterSerializable filterData = (THDSelectionFilterSerializable)data;
            if (filterData != null) {
                // A missing option defaults to primary. When the value differs, setValue triggers
                // the combo listener, so handleOptionChange clears the modules before the saved
                // selections are applied below.
                options.setValue(filterData.getOption() == null
                        ? THDSelectionFilter.OPTION_PRIMARY_SELECTION
                                : filterData.getOption());
                if (primarySelectionModule != null) {
                    // The stored int mode is mapped back to the enum and passed with the saved
                    // ids. The module's setAppriopriateSelection decides how each mode is applied.
                    TEntityIdsSelectionMode primarySelectionMode = 
                    		TEntity.getEnumValue(
                    				TEntityIdsSelectionMode.values(), 
                    				filterData.getPrimarySelectionMode());
                    primarySelectionModule.setAppriopriateSelection(
                    		primarySelectionMode, 
                    		filterData.getPrimarySelectionIds());
                }
                if (parentSelectionModule != null) {
                    TEntityIdsSelectionMode parentSelectionMode = 
                    		TEntity.getEnumValue(
                    				TEntityIdsSelectionMode.values(), 
                    				filterData.getParentSelectionMode());
                    parentSelectionModule.setAppriopriateSelection(
                    		parentSelectionMode, 
                    		filterData.getParentSelectionIds());
                }
                updateStatus();
            }
        }
    }

    @Override
    public Serializable getSerializableData() {
        THDSelectionFilterSerializable d=new THDSelectionFilterSerializable(getViewElementId());
        // The mode is stored as its int value so that loadSerializedData can map it back. The ids
        // are copied from getSelectedOrAllIds into a new list.
        d.setOption((Integer)options.getValue());
        if (primarySelectionModule != null) {
        	d.setPrimarySelectionIds(new ArrayList<Object>(primarySelectionModule.getSelectedOrAllIds()));
        	d.setPrimarySelectionMode(primarySelectionModule.getCurrentSelectionMode().getValue());
        }
        if (parentSelectionModule != null) {
        	d.setParentSelectionIds(new ArrayList<Object>(parentSelectionModule.getSelectedOrAllIds()));
        	d.setParentSelectionMode(parentSelectionModule.getCurrentSelectionMode().getValue());
        }
        return d;

    }

    /**
     * The default caption is empty for both options; subclasses supply the names.
     */
    protected String getFilterOptionName(Integer opt) {
        return "";
    }

    protected ISelectableModule createPrimarySelectionModule() {
        return null;
    }

    /**
     * No parent module by default, which keeps the option combo disabled.
     */
    protected ISelectableModule createParentSelectionModule() {
    	return null;
    }

    @Override
    protected void createButtonsComponent() {
    	// The buttons are created even when a module is null. The parent button starts hidden
    	// because the combo starts on primary.
    	primarySelectionButton = new THDFilterSelectionButton(primarySelectionModule);
    	parentSelectionButton = new THDFilterSelectionButton(parentSelectionModule);
        clearFilterButton = TSimpleUtil.createButton("Wyczyść", null, new Button.ClickListener() {
			
			private static final long serialVersionUID = 1L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
                THDSelectionFilter.this.handleClearFilter();				
			}
		});
        clearFilterButton.setStyleName("small");
        buttonsComponent = 
                TSimpleUtil.createComponentsBar(new MarginInfo(false, true, true, false), 
                		false, 
                		"pcm-dw-control-component",
                		new Component[]{primarySelectionButton,
                		parentSelectionButton,
                		clearFilterButton});
        parentSelectionButton.setVisible(false);
    }

    @Override
    protected void createStatusComponent() {
        status = new Label("");
        statusComponent = TSimpleUtil.createComponentsBar(
                new MarginInfo(false, true, true, false), 
                false, 
                "pcm-dw-control-component",
                new Component[]{status});
    }

    protected ComboBox createOptionCombo() {
        ComboBox combo = new ComboBox();
        TSimpleUtil.setCommonProperties(new AbstractSelect[]{combo});
        combo.addItem(OPTION_PRIMARY_SELECTION);
        combo.setItemCaption(OPTION_PRIMARY_SELECTION, getFilterOptionName(OPTION_PRIMARY_SELECTION));
        combo.addItem(OPTION_PARENT_SELECTION);
        combo.setItemCaption(OPTION_PARENT_SELECTION, getFilterOptionName(OPTION_PARENT_SELECTION));
        // The value is set before createOptionsComponent attaches the listener, so building the
        // combo triggers no handleOptionChange.
        combo.setValue(1);
        return combo;
    }

    @Override
    protected void createOptionsComponent() {
        options = createOptionCombo();
        options.setWidth("100%");        
        // Without a parent module the user cannot leave the primary option; only
        // loadSerializedData can set the combo to the parent option.
        options.setEnabled(parentSelectionModule != null);
        options.addValueChangeListener(new Property.ValueChangeListener() {
			
			private static final long serialVersionUID = 1L;

			@Override
			public void valueChange(Property.ValueChangeEvent event) {
                THDSelectionFilter.this.handleOptionChange();
			}
		});
        optionsComponent = 
                TSimpleUtil.createComponentsBar(new MarginInfo(false, true, true, false), false, "pcm-dw-control-component", new Component[]{options});        
    }
    

    protected void handleOptionChange() {
    	// The old option's selections are cleared on a switch, since they do not apply to the
    	// other module.
    	if (!maskClearFilters) {
	        clearFilter();
	        setChanged(true);
    	}
    	if (options.getValue().equals(OPTION_PRIMARY_SELECTION)) {
			primarySelectionButton.setVisible(true);
			parentSelectionButton.setVisible(false);
		} else {
			primarySelectionButton.setVisible(false);
			parentSelectionButton.setVisible(true);
		}
        updateStatus();
    	if (!maskClearFilters) {
	       	fireChangeElementEvent();
    	}
    }
    
    /**
     * Unlike handleOptionChange, this always clears, marks the filter changed and fires the event,
     * whatever maskClearFilters is.
     */
    protected void handleClearFilter() {
        clearFilter();
        this.setChanged(true);
		updateStatus();
       	fireChangeElementEvent();
    }

    protected abstract String getPrimaryPKPropertyId();
    protected abstract String getPrimaryAktywnyPropertyId();
    protected abstract String getParentPKPropertyId();
    protected abstract String getParentAktywnyPropertyId();

    protected Collection<IHDInputParams.IHDFilter> buildHDFilters(ISelectableModule module, String pkPropId, String aktywnyPropId) {
    	Collection<IHDInputParams.IHDFilter> filters = new ArrayList<IHDInputParams.IHDFilter>();
    	// default covers OTHER and any mode other than ACTIVE and ALL. For example, selected ids
    	// {4, 9} give pkPropId IN (4, 9). An ACTIVE mode with a null or empty active property id
    	// returns an empty list. The module must be non-null.
    	switch (module.getCurrentSelectionMode()) {
    	default: {
            IHDInputParams.IHDFilter f = THDDataFactory.createFilter(pkPropId, IJPQLFilter.TJPQLFilterOperator.IN);
            f.setValues(module.getSelectedIds());
            filters.add(f);
    		break;
    	}
    	case ACTIVE: {
    		if (!TObjectUtil.nullOrEmpty(aktywnyPropId)) {
                IHDInputParams.IHDFilter f = THDDataFactory.createFilter(aktywnyPropId, IJPQLFilter.TJPQLFilterOperator.EQUAL);
                // The active flag is matched against TEntity.TBoolean.TAK's value.
                f.setValues(Arrays.asList(new Object[]{TEntity.TBoolean.TAK.getValue()}));
                filters.add(f);
    		}
    		break;
    	}
    	case ALL: 
    		// nie dodajemy filtrów
    		break;
    	}
    	return filters;
    }

    @Override
    public Collection<IHDInputParams.IHDFilter> getHDContainerInput() {
    	// The parent branch passes the parent property ids together with the parent module.
    	if (options.getValue().equals(OPTION_PRIMARY_SELECTION)) {
        	return buildHDFilters(primarySelectionModule, getPrimaryPKPropertyId(), getPrimaryAktywnyPropertyId());
        } else {
        	return buildHDFilters(parentSelectionModule, getParentPKPropertyId(), getParentAktywnyPropertyId());
        }
    }

	@Override
	public String getSelectionDescription() {
		String descr;
		// Makes the same choice as updateStatus, but returns the text instead of setting the
		// label.
		if (options.getValue().equals(OPTION_PRIMARY_SELECTION)) {
			descr = primarySelectionModule.getCurrentSelectionDescription();
		} else {
			descr = parentSelectionModule.getCurrentSelectionDescription();
		}
		return descr;
	}

    
}
