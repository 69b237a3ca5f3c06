/*
 * Builds the control that saves a report viewer's parameters as a shortcut. With no shortcut
 * description there is a single create button; otherwise a popup holds an edit button for the
 * existing shortcut and a create button. Each button runs the viewer's handler and also this
 * class's listener, which closes the popup.
 */
package eu.galnolix.pcraporty.reports.general.ui;

import com.vaadin.server.ThemeResource;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TSimpleUtil;

import org.vaadin.hene.popupbutton.PopupButton;

/**
 * Przycisk zapisu parametrów raportu jako skrótu
 *
 */
public class TShortcutButton extends HorizontalLayout implements Button.ClickListener {

	private static final long serialVersionUID = 1L;
	private IReportViewer module;
	/**
	 * Null when only the single create button is shown; buttonClick checks for that.
	 */
	private PopupButton popupButton;

	public TShortcutButton(IReportViewer module) {
		this.module = module;
		if (TObjectUtil.nullOrEmpty(module.getShortcutDescription())) {
			addComponent(createNewShortcutButton());
		} else {
			popupButton = new PopupButton();
			popupButton.setCaption(TApplicationContextHelper
					.getMessage("save.parameters"));
			popupButton.setIcon(new ThemeResource("img/save.png"));
			VerticalLayout content = new VerticalLayout();
			Button editButton = createEditShortcutButton();
			Button newButton = createNewShortcutButton();
			editButton.setStyleName("link");
			newButton.setStyleName("link");
			TSimpleUtil.stylePopupChilds(new Button[] { newButton, editButton });
			content.addComponents(new Component[] { editButton, newButton });
			popupButton.setContent(content);
			addComponent(popupButton);
		}
	}

	/**
	 * Metoda tworzaca przycisk edycji istniejącego skrótu
	 * @return przycisk edycji skrótu
	 */
	private Button createEditShortcutButton() {
		// The caption is the existing shortcut's description.
		Button button = TSimpleUtil.createButton(module.getShortcutDescription(),
				module.getShortcutIconName(), module.getEditShortcutHandler());
		button.addClickListener(this);
		return button;
	}

	/**
	 * Metoda tworząca przycisk tworzenia nowego skrótu
	 * @return przycisk tworzenia skrótu
	 */
	private Button createNewShortcutButton() {
		Button button = TSimpleUtil.createButton(TApplicationContextHelper
				.getMessage("create.shortcut"), module.getShortcutIconName(),
				module.getNewShortcutHandler());
		button.addClickListener(this);
		return button;
	}

	public void buttonClick(Button.ClickEvent event) {
		// Either button closes the popup so it does not stay open after a choice.
		if (popupButton != null) {
			popupButton.setPopupVisible(false);
		}
	}

}
