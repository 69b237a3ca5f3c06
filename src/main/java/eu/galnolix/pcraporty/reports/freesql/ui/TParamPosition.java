/*
 * Editor for one query parameter as a row of Vaadin components: name, editable display name, type
 * combo and an input-type area. Changing the type refills the input-type combo with
 * TInputType.allowedValues and selects the first. Changing the input type shows only the matching
 * editor: list button and description, predefined-list combo, or period chooser.
 * TParamPositionUtil converts these rows to and from saved query parameters.
 */
package eu.galnolix.pcraporty.reports.freesql.ui;

import com.vaadin.data.Property;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.reports.freesql.data.TListItem;
import eu.galnolix.pcraporty.reports.freesql.data.TPredefinedList;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.TSimpleUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class TParamPosition {

	private String name;

	/**
	 * Editable caption shown to report users; getDisplayName reads it back.
	 */
	private TextField displayName = new TextField();

	private ComboBox typeCombo;

	private ComboBox inputTypeCombo;
	private Button listEditorButton;
	/**
	 * List values owned by this row. TViewListParamEditor receives the row and works on it through
	 * the accessors.
	 */
	private List<TListItem.TTextListItem> listItems;
	private boolean listMultiselection;
	/**
	 * Read-only summary of listItems, updated only by refreshListDescription.
	 */
	private Label listDescr;
	private ComboBox predefinedListCombo;
	private TFreeSqlPeriodSelection periodEditor;
	/**
	 * Wraps the period combo and both date fields so they can be shown or hidden together.
	 */
	private HorizontalLayout periodComponent;

	/**
	 * The listeners are attached after each combo is filled, so the initial fill fires neither.
	 * The input-type listener uses components created further down, so no value may change before
	 * the constructor ends.
	 */
	public TParamPosition() {
		displayName.setWidth("100%");

		typeCombo = TSimpleUtil.createFilledCombo(TParamType.values());
		typeCombo.setWidth("100%");
		typeCombo.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				// E.g. choosing TEXT refills the combo with BY_HAND and LIST and selects BY_HAND,
				// which in turn fires the input-type listener below.
				TInputType[] allowedInputTypes = TInputType.allowedValues(getParamType());
				inputTypeCombo.removeAllItems();
				TSimpleUtil.fillComboFrom(allowedInputTypes, inputTypeCombo);
				inputTypeCombo.setValue(allowedInputTypes[0].getValue());
			}
		});

		listItems = new ArrayList<TListItem.TTextListItem>();

		inputTypeCombo = TSimpleUtil.createFilledCombo(TInputType.values());
		inputTypeCombo.setWidth("150px");
		inputTypeCombo.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void valueChange(Property.ValueChangeEvent event) {

				// Returns early when the combo value maps to no input type.
				TInputType it = getInputType();
				if (it == null)
					return;

				// LIST shows the list button and its description, PREDEFINDED_PERIOD the period
				// chooser, PREDEFINDED_LIST the predefined combo, and BY_HAND none of them.
				switch (it) {
				case LIST:
					listEditorButton.setVisible(true);
					periodComponent.setVisible(false);
					listDescr.setVisible(true);
					predefinedListCombo.setVisible(false);
					break;
				case BY_HAND:
					listEditorButton.setVisible(false);
					periodComponent.setVisible(false);
					listDescr.setVisible(false);
					predefinedListCombo.setVisible(false);
					break;
				case PREDEFINDED_PERIOD:
					listEditorButton.setVisible(false);
					periodComponent.setVisible(true);
					listDescr.setVisible(false);
					predefinedListCombo.setVisible(false);
					break;
				case PREDEFINDED_LIST:
					listEditorButton.setVisible(false);
					periodComponent.setVisible(false);
					listDescr.setVisible(false);
					predefinedListCombo.setVisible(true);
					break;
				default:
					break;
				}
			}
		});

		listDescr = new Label("", ContentMode.TEXT);
		listDescr.setWidth("100%");

		predefinedListCombo = new ComboBox();
		// Item ids are the predefined list ids, and getPredefinedListName returns one of them as a
		// string.
		for (TSimpleUtil.IItem it : TPredefinedList.getAll()) {
			predefinedListCombo.addItem(it.getId());
			predefinedListCombo.setItemCaption(it.getId(), it.getCaption());
		}
		predefinedListCombo.setNullSelectionAllowed(false);
		TSimpleUtil.setCommonProperties(new AbstractSelect[] { predefinedListCombo });

		periodEditor = new TFreeSqlPeriodSelection();

		periodComponent = new HorizontalLayout();
		periodComponent.setSpacing(true);
		// The date fields come from periodEditor, so getStartDate and getEndDate read what the
		// user sees here.
		periodComponent.addComponents(TSimpleUtil.createComplexComponent(periodEditor.getRaportZaCombo(), "", 5),
				periodEditor.getDataPoczField(), periodEditor.getDataKoncField());

		listEditorButton = TSimpleUtil.createButton(TParamPositionUtil.BUTTON_CAPTION, null);
		listEditorButton.setStyleName("small");
		listEditorButton.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				// Passes this row so the sub-window editor can read and replace its list items.
				TApplication.getApp().showInSubWindow(new TViewListParamEditor(TParamPosition.this));
			}
		});
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the four cell values in order: name, display-name field, type combo, and a layout
	 * holding the input-type combo with all three editors, of which the listener keeps at most one
	 * visible.
	 */
	public Object[] getTableRowComponents() {

		HorizontalLayout hl = new HorizontalLayout(inputTypeCombo, listEditorButton, listDescr, predefinedListCombo,
				periodComponent);
		hl.setSpacing(true);
		hl.setWidthUndefined();
		hl.setComponentAlignment(listEditorButton, Alignment.MIDDLE_LEFT);
		hl.setComponentAlignment(listDescr, Alignment.MIDDLE_LEFT);
		hl.setComponentAlignment(predefinedListCombo, Alignment.MIDDLE_LEFT);
		hl.setComponentAlignment(periodComponent, Alignment.MIDDLE_LEFT);

		return new Object[] { name, displayName, typeCombo, hl };
	}

	public void setDisplayName(String displayname) {
		displayName.setValue(displayname);
	}

	public String getDisplayName() {
		return (String) displayName.getValue();
	}

	public ComboBox getParamTypeCombo() {
		return typeCombo;
	}

	/**
	 * Selecting a type fires the type listener, which resets the input type, so setInputType has
	 * to be called after this.
	 */
	public void setParamType(TParamType pt) {
		typeCombo.select(pt.getValue());
	}

	public TInputType getInputType() {
		// Maps the combo's Short item id back to the enum constant.
		return TEntity.getEnumValue(TInputType.values(), (Short) inputTypeCombo.getValue());
	}

	public void setInputType(TInputType t) {
		inputTypeCombo.setValue(t.getValue());
	}

	public TParamType getParamType() {
		return TEntity.getEnumValue(TParamType.values(), (Short) typeCombo.getValue());
	}

	/**
	 * Copies into the owned list, replacing its contents. A null argument just empties it.
	 */
	public void setListItems(Collection<TListItem.TTextListItem> textListItems) {
		listItems.clear();
		if (textListItems != null) {
			listItems.addAll(textListItems);
		}
	}

	/**
	 * Boxed so callers can call toString on it directly.
	 */
	public Boolean isListMultiselectable() {
		return listMultiselection;
	}

	public void setListMultiselection(boolean multipleChoice) {
		listMultiselection = multipleChoice;
	}

	/**
	 * Null when no predefined list is selected.
	 */
	public String getPredefinedListName() {
		Object value = predefinedListCombo.getValue();
		return value == null ? null : value.toString();
	}

	public void setPredefinedListName(String n) {
		predefinedListCombo.setValue(n);
	}

	/**
	 * A null or non-numeric id makes parseShort throw. That, and any other throwable, is ignored,
	 * leaving the period combo unchanged.
	 */
	public void setPredefinedPeriodId(String n) {
		Short period = null;
		try {
			period = Short.parseShort(n);

			periodEditor.getRaportZaCombo().setValue(period);

		} catch (Throwable th) {
			// do nothing.
		}
	}

	/**
	 * Returns the owned list itself, so changes made through it change this row.
	 */
	public List<TListItem.TTextListItem> getListItems() {
		return listItems;
	}

	/**
	 * Raw value of the period combo, which holds the RaportZa Short code.
	 */
	public Object getPeriodId() {
		return periodEditor.getRaportZaCombo().getValue();
	}

	public Date getStartDate() {
		return periodEditor.getStartDate();
	}

	public Date getEndDate() {
		return periodEditor.getEndDate();
	}

	/**
	 * Must be called after list items or the multiselection flag change, because the label is not
	 * bound to them. E.g. two items with multiselection give "wybór wielokrotny: 5 (A), 7 (B)". An
	 * empty list gives an empty label.
	 */
	public void refreshListDescription() {
		StringBuilder sb = new StringBuilder();

		if (!TObjectUtil.nullOrEmpty(listItems)) {
			sb.append(listMultiselection ? "wybór wielokrotny: " : "wybór jednokrotny:  ");
			for (int i = 0; i < listItems.size(); i++) {
				TListItem.TTextListItem it = listItems.get(i);

				if (i > 0)
					sb.append(", ");

				sb.append(it.getValue());
				sb.append(" (");
				sb.append(it.getDescription());
				sb.append(")");
			}
		}
		listDescr.setValue(sb.toString());
	}

}
