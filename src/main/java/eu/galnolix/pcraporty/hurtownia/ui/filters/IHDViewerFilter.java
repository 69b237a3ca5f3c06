/*
 * Contract for a filter shown in the data viewer. It supplies four UI pieces (label, options,
 * status and buttons), a name and readable selection text, and turns its current selection into
 * filters for the data container input.
 */
package eu.galnolix.pcraporty.hurtownia.ui.filters;

import com.vaadin.ui.Component;

import eu.galnolix.pcraporty.hurtownia.data.IHDInputParams;
import eu.galnolix.pcraporty.hurtownia.ui.IHDViewerElement;

import java.util.Collection;

public interface IHDViewerFilter extends IHDViewerElement {

	Component getLabelComponent();

	Component getOptionsComponent();

	Component getStatusComponent();

	Component getButtonsComponent();

	String getFilterName();

	String getSelectionDescription();

	Collection<IHDInputParams.IHDFilter> getHDContainerInput();

}
