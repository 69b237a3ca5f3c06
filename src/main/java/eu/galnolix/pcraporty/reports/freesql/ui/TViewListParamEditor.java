/*
 * Dialog for building the fixed list of values offered by a LIST parameter. initComponents creates
 * the fields and the table and loads the position's current items. createMainContent then lays
 * these out, so it needs those components to exist already. Add and delete act only on the table,
 * whose item ids are the TTextListItem objects themselves. Only handleAccept copies the table
 * items and the multi-choice flag back to the TParamPosition.
 */
package eu.galnolix.pcraporty.reports.freesql.ui;

import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.DateField;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.pcraporty.reports.freesql.data.TListItem;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TAbstractLookup;
import eu.galnolix.ui.TSimpleUtil;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public class TViewListParamEditor extends TAbstractLookup implements Button.ClickListener {
    private static final long serialVersionUID = 1L;
    private Table listTable;
    private TextField textValueField, descriptionField;
    private DateField dateValueField;
    private CheckBox multipleCheck;
    private Button addButton, deleteButton;
    /**
     * Position being edited; it supplies the parameter type, the starting items and the
     * multi-choice flag, and receives the result on accept.
     */
    private TParamPosition paramPosition;

    public TViewListParamEditor(TParamPosition paramPosition) {
        this.paramPosition = paramPosition;
    }

    public AbstractOrderedLayout createMainContent() {
        VerticalLayout mainContent = new VerticalLayout();
        mainContent.addComponent(listTable);
        mainContent.addComponent(TSimpleUtil.createFullSizePanel(TSimpleUtil.addFormattedComponents(new VerticalLayout(),0,100,true, true,
        new Component[] {paramPosition.getParamType() == TParamType.DATE ? dateValueField : textValueField,descriptionField,multipleCheck})));
        mainContent.addComponent(TSimpleUtil.createComponentsBar(TSimpleUtil.NO_MARGIN,addButton,deleteButton));
        mainContent.setSpacing(true);
        mainContent.setMargin(TSimpleUtil.MARGIN_TOP_LEFT);
        listTable.setHeight("200px");
        listTable.setWidth("100%");
        return mainContent;
    }

    @Override
    public void handleAccept(Button.ClickEvent event) {
        // The item ids are the list items added in addListItemToTable, so the table's id
        // collection is the edited list.
        Collection<TListItem.TTextListItem> textListItems = (Collection<TListItem.TTextListItem>) listTable.getItemIds();
        // With an empty list an error is shown and the window stays open.
        if(TObjectUtil.nullOrEmpty(textListItems)) {
            getApp().showError(TApplicationContextHelper.getMessage("fill.value.list"));
            return;
        }
        paramPosition.setListItems(textListItems);
        paramPosition.setListMultiselection((Boolean) multipleCheck.getValue());
        // Refreshing lets the position's shown description match the new items.
        paramPosition.refreshListDescription();
        closeWindow();
    }

    public String getCaption() {
        return TApplicationContextHelper.getMessage("list.of.values");
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        textValueField = new TextField(TApplicationContextHelper.getMessage("value"));
        dateValueField = TSimpleUtil.createDateField(TApplicationContextHelper.getMessage("value"));
        descriptionField = new TextField(TApplicationContextHelper.getMessage("description"));
        multipleCheck = new CheckBox(TApplicationContextHelper.getMessage("multiple.choice"));
        addButton = TSimpleUtil.createButton(TApplicationContextHelper.getMessage("add.button.caption"), null, this);
        deleteButton = TSimpleUtil.createButton(TApplicationContextHelper.getMessage("delete.button.caption"), null, this);
        TSimpleUtil.setStyleNameFor("small", addButton,deleteButton);
        createListTable();
        loadData();
    }

    private void loadData() {
        boolean wrongType = false;
        List<TListItem.TTextListItem> textListItems = paramPosition.getListItems();
        if(!TObjectUtil.nullOrEmpty(textListItems)) {
            for(TListItem.TTextListItem textListItem : textListItems) {
                // The loop stops at the first stored item whose type differs from the parameter's
                // current type, for example after the type was changed from TEXT to NUMBER. The
                // stored list is then cleared on the position, while rows added before that item
                // stay in the table.
                if(textListItem.getType() != paramPosition.getParamType()) {
                    wrongType = true;
                    break;
                }
                addListItemToTable(textListItem);
            }
            if(wrongType) {
                paramPosition.setListItems(null);
            }
        }
        multipleCheck.setValue(paramPosition.isListMultiselectable());
    }

    private void createListTable() {
        listTable = new Table();
        listTable.addContainerProperty(TApplicationContextHelper.getMessage("description"),String.class, "");
        listTable.addContainerProperty(TApplicationContextHelper.getMessage("value"),String.class, "");
        listTable.setSelectable(true);
        // Multi-select makes the table value a collection, which handleDeleteListItem iterates.
        listTable.setMultiSelect(true);
    }
    
    @Override
    public void buttonClick(Button.ClickEvent event) {
        // Accept is handled separately by handleAccept; this listener covers only the add and
        // delete buttons.
        if(event.getButton() == addButton)
            handleAddListItem();
        else if(event.getButton() == deleteButton)
            handleDeleteListItem();
    }

    private void handleAddListItem() {
        String description;
        // Checks run in order: value present, numeric for NUMBER, then description present; the
        // first failure shows its message and adds nothing.
        if(TObjectUtil.nullOrEmpty(getValue())) {
            if(paramPosition.getParamType() == TParamType.DATE) {
                getApp().showError(TApplicationContextHelper.getMessage("fill.date"));
            } else
                getApp().showError(TApplicationContextHelper.getMessage("fill.value"));
            return;
        }
        if(paramPosition.getParamType() == TParamType.NUMBER) {
            if(!TObjectUtil.validBigDecimal(getValue())) {
                getApp().showError(TApplicationContextHelper.getMessage("fill.numeric.value"));
                return;
            }
        }
        description = (String) descriptionField.getValue();
        if(TObjectUtil.nullOrEmpty(description)) {
            getApp().showError(TApplicationContextHelper.getMessage("fill.date.desc"));
            return;
        }
        TListItem.TTextListItem textListItem = new TListItem.TTextListItem(getValue(), description, paramPosition.getParamType());
        addListItemToTable(textListItem);
        // Only the text and description fields are cleared after adding; a chosen date stays in
        // the date field.
        textValueField.setValue("");
        descriptionField.setValue("");
    }

 

    private void addListItemToTable(TListItem.TTextListItem textListItem) {
        listTable.addItem(new Object[] {textListItem.getDescription(),textListItem.getValue()}, textListItem);
    }

    private void handleDeleteListItem() {
        // Removes every selected row; an empty selection does nothing.
        Collection<TListItem.TTextListItem> selectedItems = (Collection<TListItem.TTextListItem>) listTable.getValue();
        if(!TObjectUtil.nullOrEmpty(selectedItems)) {
            for(TListItem.TTextListItem selectedItem : selectedItems) {
                listTable.removeItem(selectedItem);
            }
        }
    }

    private String getValue() {
        // Values are always kept as strings; a date is formatted with the default date format.
        switch (paramPosition.getParamType()) {
        case DATE:
            return DateUtil.dateInDefaultFormat((Date) dateValueField.getValue());
        default:
            return (String) textValueField.getValue();
        }
    }
}
