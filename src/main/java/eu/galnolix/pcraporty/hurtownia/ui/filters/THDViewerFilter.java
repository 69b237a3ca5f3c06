/*
 * Serves as the base for the viewer filters. The constructor stores the id, the label and the
 * database, then calls createComponents. That method fills the label, status, options and buttons
 * slots in a fixed order through hooks that subclasses override. createCompleteComponent puts the
 * four slots into one bar. The changed flag records that settings were modified, and
 * fireChangeElementEvent passes this filter to every registered listener.
 */
package eu.galnolix.pcraporty.hurtownia.ui.filters;

import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.UI;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.hurtownia.ui.IHDViewerElement;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.TSimpleUtil;

import java.util.ArrayList;
import java.util.List;

abstract class THDViewerFilter implements IHDViewerFilter {

	private static final long						serialVersionUID	= 1L;
	protected List<IHDViewerElement.IHDViewElementChangeListener>	listeners;

	protected Component							labelComponent;
	protected Component							optionsComponent;
	protected Component							statusComponent;
	protected Component							buttonsComponent;
	/*
	 * flaga informująca o zmianie ustawień filtru
	 */
	protected boolean							changed	= false;

	protected IHDViewerElement.HDViewerElementId	id;
	protected String	filterName;
	protected TJPADatabase	database;

	public THDViewerFilter(final TJPADatabase db, final IHDViewerElement.HDViewerElementId id, final String labelText) {
		this.id = id;
		this.filterName = labelText;
		database = db;
		// These hooks run inside the constructor, before the subclass's field initializers and
		// constructor body. Any subclass field set later is still at its default value when the
		// hooks run.
		createComponents();

	}

	protected void createComponents() {
		// The status slot is built before the options slot, so an options hook can reference the
		// status control.
		createLabelComponent();
		createStatusComponent();
		createOptionsComponent();
		createButtonsComponent();
	}

	@Override
	public boolean isChanged() {
		return changed;
	}

	@Override
	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	protected void createLabelComponent() {
		labelComponent = TSimpleUtil.createComponentsBar(new MarginInfo(false, true, true, false), false,
						"pcm-dw-control-component", new Component[] { new Label(filterName) });
	}

	protected TApplication getUI() {
		// If the current UI is not a TApplication, this cast throws a ClassCastException.
		return (TApplication) (Object) UI.getCurrent();
	}

	@Override
	public void registerChangeListener(final IHDViewerElement.IHDViewElementChangeListener listener) {
		// The list is created on the first registration. Duplicates are not checked, so a listener
		// registered twice is notified twice.
		if (TObjectUtil.isNull(listeners)) {
			listeners = new ArrayList<IHDViewerElement.IHDViewElementChangeListener>();
		}
		listeners.add(listener);
	}

	protected void fireChangeElementEvent() {
		// With no listeners, nothing happens. Null entries in the list are skipped.
		if (!TObjectUtil.nullOrEmpty(listeners)) {
			for (final IHDViewerElement.IHDViewElementChangeListener listener : listeners) {
				if (null != listener) {
					listener.hdViewElemenChanged(this);
				}
			}
		}
	}

	@Override
	public Component getLabelComponent() {
		return labelComponent;
	}

	@Override
	public Component getOptionsComponent() {
		return optionsComponent;
	}

	@Override
	public Component getStatusComponent() {
		return statusComponent;
	}

	@Override
	public Component getButtonsComponent() {
		return buttonsComponent;
	}

	/**
	 * The default hooks leave their slot null, and createCompleteComponent passes the slot on as
	 * it is.
	 */
	protected void createStatusComponent() {
		// do nothing
	}

	protected void createOptionsComponent() {
		// do nothing
	}

	protected void createButtonsComponent() {
		// do nothing
	}

	@Override
	public Component createCompleteComponent() {
		return TSimpleUtil.createComponentsBar(new Component[] { labelComponent, optionsComponent, statusComponent, buttonsComponent });
	}

	@Override
	public IHDViewerElement.HDViewerElementId getViewElementId() {
		return id;
	}

	@Override
	public String getFilterName() {
		// Returns the label given to the constructor. Subclasses override this method to name the
		// filter after the current option.
		return filterName;
	}

}
