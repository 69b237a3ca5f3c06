/*
 * Dialog for managing report-definition groups stored through TFreeSqlRepDefXML. The combo lists
 * only groups that hold no report definitions. A name typed in the text field can be added as a
 * new group, and the selected group can be deleted after confirmation. Each change writes through
 * the XML helper, rebuilds the combo and informs the listener if one is set. Accepting passes the
 * selected group to the listener and closes the window.
 */
package eu.galnolix.pcraporty.reports.freesql.ui;

import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import de.steinwedel.messagebox.ButtonId;
import de.steinwedel.messagebox.MessageBoxListener;

import eu.galnolix.pcraporty.reports.freesql.data.TFreeSqlRepDefXML;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TAbstractLookup;
import eu.galnolix.ui.TSimpleUtil;

import java.util.Iterator;
import java.util.Set;

public class TFreeSqlRepDefGroupEditor extends TAbstractLookup implements Button.ClickListener {

    private static final long serialVersionUID = 1L;
    /**
     * Width of the add and delete buttons.
     */
    private static final byte BUTTON_LENGTH = 60;
    private TextField groupNameField;
    private ComboBox notConnectedGroupCombo;
    private Button addButton;
    private Button deleteButton;
    /**
     * Group storage access, created in initComponents.
     */
    private TFreeSqlRepDefXML xml;
    /**
     * May be null; every callback is guarded.
     */
    private IGroupModifyListener listener;

    public TFreeSqlRepDefGroupEditor(IGroupModifyListener listener) {
        this.listener = listener;
    }

    private void initVariables() {
        xml = new TFreeSqlRepDefXML();
    }

    @Override
    protected void initComponents() {
        // The XML helper must exist before createCombos fills the combo from it.
        initVariables();
        super.initComponents();
        createCombos();
        groupNameField = (TextField) TSimpleUtil.createComponent(TextField.class, 150, null);
    }

    @Override
    protected void createButtons() {
        super.createButtons();
        addButton = (Button) TSimpleUtil.createComponent(Button.class, BUTTON_LENGTH, TApplicationContextHelper.getMessage("add.button.caption"));
        addButton.addClickListener(this);
        deleteButton = (Button) TSimpleUtil.createComponent(Button.class, BUTTON_LENGTH, TApplicationContextHelper.getMessage("delete.button.caption"));
        deleteButton.addClickListener(this);
        TSimpleUtil.setStyleNameFor("small", addButton, deleteButton);
    }

    private void createCombos() {
        notConnectedGroupCombo = (ComboBox) TSimpleUtil.createComponent(ComboBox.class, 150, null);
        fillNotConnectedGroupCombo();
        TSimpleUtil.setCommonProperties(notConnectedGroupCombo);
    }

    @Override
    public AbstractOrderedLayout createMainContent() {
        VerticalLayout mainContent = new VerticalLayout(
                TSimpleUtil.createComponentsBar(TSimpleUtil.NO_MARGIN, new Component[]{
                    TSimpleUtil.createShortLabel(TApplicationContextHelper.getMessage("group.name")),
                    groupNameField, addButton}),
                TSimpleUtil.createComponentsBar(TSimpleUtil.NO_MARGIN, new Component[]{
                    TSimpleUtil.createShortLabel(TApplicationContextHelper.getMessage("group")),
                    notConnectedGroupCombo, deleteButton}));
        mainContent.setSpacing(true);
        mainContent.setSizeFull();
        return mainContent;
    }

    @Override
    public void handleAccept(Button.ClickEvent event) {
        if (listener != null) {
            // The value is null when no group is selected; the window closes either way.
            listener.groupChoosen((String) notConnectedGroupCombo.getValue());
        }
        closeWindow();
    }

    @Override
    public String getCaption() {
        return TApplicationContextHelper.getMessage("not.connected.groups");
    }

    @Override
    public void buttonClick(Button.ClickEvent event) {
        // Both buttons share this listener, so the source is told apart by identity.
        if (event.getButton() == addButton) {
            handleAddGroup();
        } else if (event.getButton() == deleteButton) {
            handleDeleteGroup();
        }
    }

    private void handleAddGroup() {
        String groupName = (String) groupNameField.getValue();
        // Rejects null, empty and whitespace-only names; three spaces, for example, trim to empty.
        // A valid name is stored as typed, untrimmed.
        if (TObjectUtil.nullOrEmpty(groupName) || TObjectUtil.nullOrEmpty(groupName.trim())) {
            getApp().showError(TApplicationContextHelper.getMessage("fill.group.name"));
        } else {
            xml.addRepDefGroup(groupName);
            // A new group has no definitions, so after refilling it is in the combo and can be
            // selected.
            fillNotConnectedGroupCombo();
            notConnectedGroupCombo.select(groupName);
            if (listener != null) {
                listener.groupAdded(groupName);
            }
        }
    }

    /**
     * Clears the combo, then adds each group as both item id and caption; a null or empty set
     * leaves it empty.
     */
    public static void fillCombo(ComboBox comboBox, Set<String> groups) {
        comboBox.removeAllItems();
        if (!TObjectUtil.nullOrEmpty(groups)) {
            for (String group : groups) {
                comboBox.addItem(group);
                comboBox.setItemCaption(group, group);
            }
        }
    }

    private void fillNotConnectedGroupCombo() {
        // Keeps only groups without definitions, dropping the rest through the iterator while
        // looping.
        Set<String> groups = xml.readAllRepDefGroups();
        if (!TObjectUtil.nullOrEmpty(groups)) {
            Iterator<String> it = groups.iterator();
            while (it.hasNext()) {
                if (!xml.isRepDefGroupEmpty(it.next())) {
                    it.remove();
                }
            }
        }
        fillCombo(notConnectedGroupCombo, groups);
    }

    private void handleDeleteGroup() {
        final String groupName = (String) notConnectedGroupCombo.getValue();
        // Nothing happens when no group is selected.
        if (!TObjectUtil.nullOrEmpty(groupName)) {
            getApp().showConfirmationDialog(TApplicationContextHelper.getMessage("delete.group.confirm"),
                    new MessageBoxListener() {
                        @Override
                        public void buttonClicked(ButtonId buttonId) {
                            // Only YES deletes; any other answer leaves the group. After deletion
                            // the combo is refilled and its first remaining item selected.
                            if (buttonId == ButtonId.YES) {
                                xml.deleteRepDefGroup(groupName);
                                fillNotConnectedGroupCombo();
                                TSimpleUtil.selectFirstItem(notConnectedGroupCombo);
                                if (listener != null) {
                                    listener.groupDeleted(groupName);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Callbacks for group changes made in this dialog; groupChoosen receives the combo value on
     * accept.
     */
    public interface IGroupModifyListener {

        public void groupDeleted(String groupName);

        public void groupAdded(String groupName);

        public void groupChoosen(String groupName);
    }
}
