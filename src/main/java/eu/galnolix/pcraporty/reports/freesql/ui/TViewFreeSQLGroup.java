/*
 * Manages report groups kept in the free-SQL XML store. It can create a group and delete a group,
 * and it lets the caller pick one. The combo lists only groups that have no reports, and it is
 * rebuilt from the store after each add or delete. An optional listener is told about each add,
 * each confirmed delete and the final choice. The store must exist before the combo is filled,
 * which is why initComponents sets it up first.
 */
package eu.galnolix.pcraporty.reports.freesql.ui;

import static eu.galnolix.pcraporty.servlet.TApplicationContextHelper.getMessage;
import static eu.galnolix.pcutils.TObjectUtil.nullOrEmpty;
import static eu.galnolix.ui.TSimpleUtil.NO_MARGIN;
import static eu.galnolix.ui.TSimpleUtil.createComponent;
import static eu.galnolix.ui.TSimpleUtil.createComponentsBar;
import static eu.galnolix.ui.TSimpleUtil.createShortLabel;
import static eu.galnolix.ui.TSimpleUtil.selectFirstItem;
import static eu.galnolix.ui.TSimpleUtil.setCommonProperties;
import static eu.galnolix.ui.TSimpleUtil.setStyleNameFor;

import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import de.steinwedel.messagebox.ButtonId;
import de.steinwedel.messagebox.MessageBoxListener;

import eu.galnolix.pcraporty.reports.freesql.data.TFreeSQLXML;
import eu.galnolix.ui.TAbstractLookup;
import eu.galnolix.ui.TSimpleUtil;

import java.util.Iterator;
import java.util.Set;

public class TViewFreeSQLGroup extends TAbstractLookup implements Button.ClickListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Width passed to createComponent for both the add button and the delete button.
	 */
	private static final byte BUTTON_LENGTH = 60; // szer. przycisków
	
	private TextField groupNameField;
	private ComboBox notConnectedGroupCombo;
	private Button addButton, deleteButton;
	
	private TFreeSQLXML xml;
	private IGroupModifyListener listener;
	
	public TViewFreeSQLGroup(IGroupModifyListener listener) {
		this.listener = listener;
	}

	private void initVariables() {
		this.xml = new TFreeSQLXML();
	}
	
	@Override
	protected void initComponents() {
		// Must run before createCombos, because filling the combo reads from the store.
		initVariables();
		super.initComponents();
		createCombos();
		this.groupNameField = (TextField) createComponent(TextField.class, 150, null);
	}
	
	@Override
	protected void createButtons() {
		super.createButtons();
		this.addButton = (Button) createComponent(Button.class, BUTTON_LENGTH, getMessage("add.button.caption"));
		this.addButton.addClickListener(this);

		this.deleteButton = (Button) createComponent(Button.class, BUTTON_LENGTH, getMessage("delete.button.caption"));
		this.deleteButton.addClickListener(this);

		setStyleNameFor("small", addButton, deleteButton);
	}

	private void createCombos() {
		this.notConnectedGroupCombo = (ComboBox) TSimpleUtil.createComponent(ComboBox.class, 150, null);
		fillNotConnectedGroupCombo();
		setCommonProperties(notConnectedGroupCombo);
	}

	public AbstractOrderedLayout createMainContent() {
		VerticalLayout mainContent = new VerticalLayout(
				createComponentsBar(NO_MARGIN, createShortLabel(getMessage("group.name")), groupNameField, addButton),
				createComponentsBar(NO_MARGIN, createShortLabel(getMessage("group")), notConnectedGroupCombo, deleteButton));
		mainContent.setSpacing(true);
		mainContent.setSizeFull();
		return mainContent;
	}

	@Override
	public void handleAccept(Button.ClickEvent event) {
		if (listener != null) {
			listener.groupChoosen((String) notConnectedGroupCombo.getValue());
		}
		closeWindow();
	}

	public String getCaption() {
		return getMessage("not.connected.groups");
	}

	public void buttonClick(Button.ClickEvent event) {
		if (event.getButton() == addButton) {
			handleAddGroup();
		} else if (event.getButton() == deleteButton) {
			handleDeleteGroup();
		}
	}

	private void handleAddGroup() {
		String groupName = (String) this.groupNameField.getValue();
		// A name made only of whitespace counts as missing, so a value like "  " shows the error
		// and nothing is written.
		if (nullOrEmpty(groupName) || nullOrEmpty(groupName.trim())) {
			getApp().showError(getMessage("fill.group.name"));
		} else {
			this.xml.addReportGroup(groupName);
			fillNotConnectedGroupCombo();
			// The combo is rebuilt first so the new name exists as an item before it is selected.
			this.notConnectedGroupCombo.select(groupName);
			if (listener != null) {
				listener.groupAdded(groupName);
			}
		}
	}

	/**
	 * Clears the combo first. Each group name serves as both the item id and its caption, and a
	 * null or empty set leaves the combo empty.
	 */
	public static void fillCombo(ComboBox combo, Set<String> groups) {
		combo.removeAllItems();
		if (!nullOrEmpty(groups)) {
			for (String group : groups) {
				combo.addItem(group);
				combo.setItemCaption(group, group);
			}
		}
	}
	
	/**
	 * Takes all groups from the store and removes, in place, every group that still has reports.
	 * For example, from groups A and B where only A has reports, the combo shows only B.
	 */
	private void fillNotConnectedGroupCombo() {
		Set<String> rapParams = this.xml.readReportGroups();
		if (!nullOrEmpty(rapParams)) {
			for (Iterator<String> it = rapParams.iterator(); it.hasNext(); ) {
				String groupName = it.next();
				if (this.xml.hasReports(groupName)) {
					it.remove();
				}
			}
		}
		fillCombo(this.notConnectedGroupCombo, rapParams);
	}

	/**
	 * Nothing happens when no group is selected. The store, the combo and the listener are changed
	 * only after the user confirms with YES.
	 */
	private void handleDeleteGroup() {
		final String groupName = (String) this.notConnectedGroupCombo.getValue();
		if (!nullOrEmpty(groupName)) {
			getApp().showConfirmationDialog(getMessage("delete.group.confirm"), new MessageBoxListener() {
				public void buttonClicked(ButtonId buttonId) {
					if (buttonId == ButtonId.YES) {
						xml.deleteReportGroup(groupName);
						fillNotConnectedGroupCombo();
						selectFirstItem(notConnectedGroupCombo);
						if (listener != null) {
							listener.groupDeleted(groupName);
						}
					}
				}
			});
		}
	}
	
	public interface IGroupModifyListener {
		void groupDeleted(String groupName);
		void groupAdded(String groupName);
		void groupChoosen(String groupName);
	}
}
