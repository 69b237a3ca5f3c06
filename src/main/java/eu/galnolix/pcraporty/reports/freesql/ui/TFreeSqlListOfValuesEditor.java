/*
 * Dialog for editing the list of allowed values of one free SQL parameter, working on the
 * TFreeSqlParamDefEditor passed to the constructor. initComponents builds the input fields and a
 * multi-select table, then loadData copies the parameter's current values into the table.
 * createMainContent arranges those components, picking the date or the text input by the
 * parameter's data type. The add and delete buttons change only the table. Nothing reaches the
 * parameter editor until handleAccept copies the table items and the multiple-choice flag back,
 * refreshes its description label and closes the window.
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

import eu.galnolix.pcraporty.reports.freesql.data.TFreeSqlDataType;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSqlListValue;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TAbstractLookup;
import eu.galnolix.ui.TSimpleUtil;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Simple listbox (+ description) editor used in the parameter definition row.
 * 
 */
public class TFreeSqlListOfValuesEditor extends TAbstractLookup implements Button.ClickListener {

   private static final long serialVersionUID = 1L;

   /**
    * Working copy of the list: each row's item id is the TFreeSqlListValue itself, with its
    * description and value as the two cells.
    */
   private Table table;
   /**
    * Value input for every non-date type; createMainContent places either this or dateValueField,
    * never both.
    */
   private TextField textValueField;
   private TextField descriptionField;
   private DateField dateValueField;
   private CheckBox multipleCheck;

   private Button addButton;
   private Button deleteButton;

   /**
    * Parameter row this dialog edits; its data type selects the input field and the validation,
    * and its list is read in loadData and replaced in handleAccept.
    */
   private TFreeSqlParamDefEditor paramDefEditor;

   public TFreeSqlListOfValuesEditor( TFreeSqlParamDefEditor paramEditor ) {
      paramDefEditor = paramEditor;
   }

   @Override
   public AbstractOrderedLayout createMainContent() {
      // Uses the table, fields and buttons created in initComponents, so it has to run after it.
      VerticalLayout mainContent = new VerticalLayout();

      mainContent.addComponent( table );
      // The data type is read only when the layout is built, so the choice between date and text
      // input is fixed for the dialog's lifetime.
      mainContent.addComponent( TSimpleUtil.createFullSizePanel( TSimpleUtil.addFormattedComponents(
              new VerticalLayout(), 0, 100, true, true,
              new Component[]{ paramDefEditor.getParamDataType() == TFreeSqlDataType.DATE ? dateValueField : textValueField,
              descriptionField, multipleCheck } ) ) );
      mainContent.addComponent( TSimpleUtil.createComponentsBar( TSimpleUtil.NO_MARGIN,
              new Component[]{ addButton, deleteButton } ) );
      mainContent.setSpacing( true );
      mainContent.setMargin( TSimpleUtil.MARGIN_TOP_LEFT );

      table.setHeight( "200px" );
      table.setWidth( "100%" );

      return mainContent;
   }

   @SuppressWarnings("unchecked")
   @Override
   public void handleAccept( Button.ClickEvent event ) {
      // Item ids are the TFreeSqlListValue objects added in addListValueAsTableItem, hence the
      // cast.
      Collection<TFreeSqlListValue> listOfValues = (Collection<TFreeSqlListValue>) table.getItemIds();
      // An empty list is rejected and the dialog stays open, leaving the parameter editor
      // unchanged.
      if( TObjectUtil.nullOrEmpty( listOfValues ) ) {
         getApp().showError( TApplicationContextHelper.getMessage( "fill.value.list" ) );
         return;
      }

      paramDefEditor.setListOfValues( listOfValues );
      paramDefEditor.setListMultiselection( (Boolean) multipleCheck.getValue() );
      // Must follow both setters, since the description text is built from the list and the flag.
      paramDefEditor.refreshListOfValuesDescription();

      closeWindow();
   }

   @Override
   public String getCaption() {
      return TApplicationContextHelper.getMessage( "list.of.values" );
   }

   @Override
   protected void initComponents() {
      super.initComponents();

      textValueField = new TextField( TApplicationContextHelper.getMessage( "value" ) );
      dateValueField = TSimpleUtil.createDateField( TApplicationContextHelper.getMessage( "value" ) );
      descriptionField = new TextField( TApplicationContextHelper.getMessage( "description" ) );
      multipleCheck = new CheckBox( TApplicationContextHelper.getMessage( "multiple.choice" ) );

      addButton = TSimpleUtil.createButton( TApplicationContextHelper.getMessage( "add.button.caption" ), null, this );
      deleteButton = TSimpleUtil.createButton( TApplicationContextHelper.getMessage( "delete.button.caption" ), null, this );
      TSimpleUtil.setStyleNameFor( "small", new Component[]{ addButton, deleteButton } );

      // The table must exist before loadData adds rows to it.
      createTable();

      loadData();
   }

   private void loadData() {
      boolean wrongType = false;

      List<TFreeSqlListValue> listOfValues = paramDefEditor.getListOfValues();
      if( !TObjectUtil.nullOrEmpty( listOfValues ) ) {
         for( TFreeSqlListValue lv : listOfValues ) {
            // Stored values carry the data type they were entered with; loading stops at the first
            // value whose type differs from the parameter's current type.
            if( lv.getDataType() != paramDefEditor.getParamDataType() ) {
               wrongType = true;
               break;
            }
            addListValueAsTableItem( lv );
         }
         if( wrongType ) {
            paramDefEditor.setListOfValues( null ); // czyscimy liste z poprzednimi wartościami, bo ich typ nie pasuje
         }
      }
      // isListMultiselectable boxes a primitive, so the checkbox never receives null here.
      multipleCheck.setValue( paramDefEditor.isListMultiselectable() );
   }

   private void createTable() {
      table = new Table();
      // Columns are declared description first, value second; addListValueAsTableItem passes its
      // cells in the same order.
      table.addContainerProperty( TApplicationContextHelper.getMessage( "description" ), String.class, "" );
      table.addContainerProperty( TApplicationContextHelper.getMessage( "value" ), String.class, "" );

      table.setSelectable( true );
      // With multi-select on, table.getValue() returns a collection of selected item ids, which
      // handleDeleteListValue casts to.
      table.setMultiSelect( true );
   }

   @Override
   public void buttonClick( Button.ClickEvent event ) {
      // This dialog is the click listener of both buttons, so the source button picks the action.
      if( event.getButton() == addButton ) {
         handleAddNewListValue();
      }
      else if( event.getButton() == deleteButton ) {
         handleDeleteListValue();
      }
   }

   private void handleAddNewListValue() {
      // getValue reads the date or the text field depending on the data type, so this check covers
      // both inputs.
      if( TObjectUtil.nullOrEmpty( getValue() ) ) {
         if( paramDefEditor.getParamDataType() == TFreeSqlDataType.DATE ) {
            getApp().showError( TApplicationContextHelper.getMessage( "fill.date" ) );
         }
         else {
            getApp().showError( TApplicationContextHelper.getMessage( "fill.value" ) );
         }
         return;
      }

      // Only NUMBER values are format-checked; other text is taken as typed, and dates arrive
      // already formatted by getValue.
      if( paramDefEditor.getParamDataType() == TFreeSqlDataType.NUMBER ) {
         if( !TObjectUtil.validBigDecimal( getValue() ) ) {
            getApp().showError( TApplicationContextHelper.getMessage( "fill.numeric.value" ) );
            return;
         }
      }
      String description = (String) descriptionField.getValue();
      if( TObjectUtil.nullOrEmpty( description ) ) {
         getApp().showError( TApplicationContextHelper.getMessage( "fill.date.desc" ) );
         return;
      }
      // The value is kept as a string for every type, tagged with the current type so loadData can
      // detect a later type change.
      TFreeSqlListValue newListValue = new TFreeSqlListValue( getValue(), description, paramDefEditor.getParamDataType() );
      addListValueAsTableItem( newListValue );

      // Only the text inputs are cleared; the date field keeps its date.
      textValueField.setValue( "" );
      descriptionField.setValue( "" );
   }

   private void addListValueAsTableItem( TFreeSqlListValue listValue ) {
      table.addItem( new Object[]{ listValue.getDescription(), listValue.getValue() }, listValue );
   }

   @SuppressWarnings("unchecked")
   private void handleDeleteListValue() {
      Collection<TFreeSqlListValue> selectedItems = (Collection<TFreeSqlListValue>) table.getValue();
      if( !TObjectUtil.nullOrEmpty( selectedItems ) ) {
         for( TFreeSqlListValue lv : selectedItems ) {
            table.removeItem( lv );
         }
      }
   }

   private String getValue() {
      // DATE values go through DateUtil.dateInDefaultFormat; every other type returns the text
      // field's content unchanged.
      switch( paramDefEditor.getParamDataType() ) {
         case DATE: {
            return DateUtil.dateInDefaultFormat( (Date) dateValueField.getValue() );
         }
         default: {
            return (String) textValueField.getValue();
         }
      }
   }
}
