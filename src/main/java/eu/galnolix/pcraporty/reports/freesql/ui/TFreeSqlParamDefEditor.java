/*
 * Holds the UI components of one parameter row in the free SQL parameter table and exposes the
 * row's settings through getters and setters. The data type combo drives the input type combo:
 * each type change refills it with the sources allowed for that type and selects the first. Each
 * source change then toggles which extra controls are visible: the predefined list combo, the
 * period selector, or the list button with its description. The list of values and the
 * multiple-choice flag are kept here and edited through TFreeSqlListOfValuesEditor. The list
 * button opens that dialog, which writes back through setListOfValues, setListMultiselection and
 * refreshListOfValuesDescription.
 */
package eu.galnolix.pcraporty.reports.freesql.ui;

import com.vaadin.data.Property;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSqlDataType;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSqlListValue;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSqlParamSource;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSqlPredefinedList;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.TSimpleUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Editor of a single free SQL parameter definition (table row components).
 * 
 */

public class TFreeSqlParamDefEditor {

   /**
    * Supplied by the caller and placed as a plain value in the row's first cell.
    */
   private String paramId;
   private TextField displayName = new TextField();
   private ComboBox typeCombo;
   private ComboBox inputTypeCombo;
   private Button listEditorButton;
   /**
    * Created once in the constructor and never replaced: setListOfValues refills this same list,
    * so getListOfValues hands out the live instance and it is never null.
    */
   private List<TFreeSqlListValue> listOfValues;
   /**
    * False, meaning single choice, until set through setListMultiselection.
    */
   private boolean listMultiselection;
   /**
    * HTML label summarising the list; its text changes only in refreshListOfValuesDescription.
    */
   private Label listOfValuesDescr;
   private ComboBox predefinedListCombo;
   private TFreeSqlPeriodSelector periodEditor;
   private HorizontalLayout periodComponent;

   public TFreeSqlParamDefEditor() {
      displayName.setWidth( "100%" );
      // selector
      typeCombo = TSimpleUtil.createFilledCombo( TFreeSqlDataType.values() );
      typeCombo.setWidth( "100%" );
      typeCombo.addValueChangeListener( new Property.ValueChangeListener() {

         private static final long serialVersionUID = 1L;

         @Override
         public void valueChange( Property.ValueChangeEvent event ) {
            // The first allowed source becomes the selection, so an empty array here would make
            // the index below throw.
            TFreeSqlParamSource[] allowedInputTypes = TFreeSqlParamSource.allowedValues( getParamDataType() );

            // inputTypeCombo is assigned further down the constructor; this listener only runs on
            // a later type change, when it already exists.
            inputTypeCombo.removeAllItems();
            TSimpleUtil.fillComboFrom( allowedInputTypes, inputTypeCombo );
            // Setting the value fires the input type listener, which updates the visibility of the
            // extra controls.
            inputTypeCombo.setValue( allowedInputTypes[0].getValue() );
         }
      } );
      listOfValues = new ArrayList<TFreeSqlListValue>();

      // Starts with every source; the type listener narrows the items once a data type is chosen.
      inputTypeCombo = TSimpleUtil.createFilledCombo( TFreeSqlParamSource.values() );
      inputTypeCombo.setWidth( "150px" );
      inputTypeCombo.addValueChangeListener( new Property.ValueChangeListener() {

         private static final long serialVersionUID = 1L;

         @Override
         public void valueChange( Property.ValueChangeEvent event ) {
            TFreeSqlParamSource it = getParamSource();

            // With no source selected, visibility stays as it is.
            if( it == null ) {
               return;
            }
            switch( it ) {
               // Each source shows its own controls: a predefined list combo, the period selector,
               // the list button with its summary, or nothing for values typed by hand.
               case PREDEFINDED_LIST: {
                  listEditorButton.setVisible( false );
                  periodComponent.setVisible( false );
                  listOfValuesDescr.setVisible( false );
                  predefinedListCombo.setVisible( true );
                  break;
               }
               case PREDEFINDED_PERIOD: {
                  listEditorButton.setVisible( false );
                  periodComponent.setVisible( true );
                  listOfValuesDescr.setVisible( false );
                  predefinedListCombo.setVisible( false );
                  break;
               }
               case BY_HAND: {
                  listEditorButton.setVisible( false );
                  periodComponent.setVisible( false );
                  listOfValuesDescr.setVisible( false );
                  predefinedListCombo.setVisible( false );
                  break;
               }
               case LIST: {
                  listEditorButton.setVisible( true );
                  periodComponent.setVisible( false );
                  listOfValuesDescr.setVisible( true );
                  predefinedListCombo.setVisible( false );
                  break;
               }
            }
         }
      } );
      listOfValuesDescr = new Label( "", ContentMode.HTML );
      listOfValuesDescr.setWidth( "100%" );

      predefinedListCombo = new ComboBox();

      // Item ids are the predefined list ids, shown with their captions; getPredefinedListId
      // returns the selected id as a string.
      for( TSimpleUtil.IItem it : TFreeSqlPredefinedList.getAll() ) {
         predefinedListCombo.addItem( it.getId() );
         predefinedListCombo.setItemCaption( it.getId(), it.getCaption() );
      }
      // getPredefinedListId() returns null while no predefined list is selected.
      predefinedListCombo.setNullSelectionAllowed( false );
      TSimpleUtil.setCommonProperties( new AbstractSelect[]{ predefinedListCombo } );

      periodEditor = new TFreeSqlPeriodSelector();
      periodComponent = new HorizontalLayout();
      periodComponent.setSpacing( true );
      // The period controls are the selector's period combo plus its start and end date fields.
      periodComponent.addComponents( new Component[]{ TSimpleUtil.createComplexComponent( periodEditor.getRaportZaCombo(), "", 5 ),
              periodEditor.getDataPoczField(), periodEditor.getDataKoncField() } );
      // edit list button
      listEditorButton = TSimpleUtil.createButton( "...", null );
      listEditorButton.setStyleName( "small" );
      listEditorButton.addClickListener( new Button.ClickListener() {

         private static final long serialVersionUID = 1L;

         @Override
         public void buttonClick( Button.ClickEvent event ) {
            // The dialog reads this editor's data type and list, and writes back only when
            // accepted.
            TApplication.getApp().showInSubWindow( new TFreeSqlListOfValuesEditor( TFreeSqlParamDefEditor.this ) );
         }
      } );
   }

   public String getParamId() {
      return paramId;
   }

   public void setParamId( String id ) {
      this.paramId = id;
   }

   public Object[] getTableRowComponents() {
      // A new layout is built on each call, but it holds the same component instances the getters
      // read.
      HorizontalLayout hl = new HorizontalLayout( new Component[]{ inputTypeCombo, listEditorButton,
              listOfValuesDescr, predefinedListCombo, periodComponent } );
      hl.setSpacing( true );
      hl.setWidthUndefined();
      hl.setComponentAlignment( listEditorButton, Alignment.MIDDLE_LEFT );
      hl.setComponentAlignment( listOfValuesDescr, Alignment.MIDDLE_LEFT );
      hl.setComponentAlignment( predefinedListCombo, Alignment.MIDDLE_LEFT );
      hl.setComponentAlignment( periodComponent, Alignment.MIDDLE_LEFT );
      // Cell order: id, display name field, type combo, then the input type layout.
      return new Object[]{ paramId, displayName, typeCombo, hl };
   }

   public void setParamDisplayName( String displayname ) {
      displayName.setValue( displayname );
   }

   public String getParamDisplayName() {
      return (String) displayName.getValue();
   }

   public void setParamDataType( TFreeSqlDataType pt ) {
      // The combos hold the enum's Short code rather than the constant; getParamDataType maps it
      // back.
      typeCombo.select( pt.getValue() );
   }

   public TFreeSqlParamSource getParamSource() {
      // The combo stores Short codes, converted back to the constant here; the input type listener
      // copes with a null result.
      return (TFreeSqlParamSource) TEntity.getEnumValue( TFreeSqlParamSource.values(), (Short) inputTypeCombo.getValue() );
   }

   public void setParamSource( TFreeSqlParamSource t ) {
      inputTypeCombo.setValue( t.getValue() );
   }

   public TFreeSqlDataType getParamDataType() {
      return (TFreeSqlDataType) TEntity.getEnumValue( TFreeSqlDataType.values(), (Short) typeCombo.getValue() );
   }

   public void setListOfValues( Collection<TFreeSqlListValue> textListItems ) {
      // Clearing first makes this a replacement rather than an append; null just empties the list,
      // as loadData uses after a type mismatch.
      listOfValues.clear();
      if( textListItems != null ) {
         listOfValues.addAll( textListItems );
      }
   }

   public Boolean isListMultiselectable() {
      // Autoboxed from the primitive field, so never null.
      return listMultiselection;
   }

   public void setListMultiselection( boolean multipleChoice ) {
      listMultiselection = multipleChoice;
   }

   public String getPredefinedListId() {
      Object value = predefinedListCombo.getValue();
      return value == null ? null : value.toString();
   }

   public void setPredefinedListId( String n ) {
      predefinedListCombo.setValue( n );
   }

   public void setPredefinedPeriodId( String n ) {
      Short period = null;

      try {
         // A null id, text such as "abc", or "40000" beyond the short range all throw here and
         // leave the period combo unchanged.
         period = Short.parseShort( n );
         periodEditor.getRaportZaCombo().setValue( period );
      }
      catch( Throwable e ) {
         // invalid period id is ignored
      }
   }

   public List<TFreeSqlListValue> getListOfValues() {
      return listOfValues;
   }

   public Object getPeriodId() {
      // Raw combo value, a Short when set through setPredefinedPeriodId.
      return periodEditor.getRaportZaCombo().getValue();
   }

   public Date getPeriodStartDate() {
      return periodEditor.getStartDate();
   }

   public Date getPeriodEndDate() {
      return periodEditor.getEndDate();
   }

   /**
    * Not triggered by the setters, so it must be called after the list or the flag changes.
    */
   public void refreshListOfValuesDescription() {
      StringBuilder sb = new StringBuilder();

      if( !TObjectUtil.nullOrEmpty( listOfValues ) ) {
         // The prefix states single or multiple choice; an empty list leaves the label blank.
         sb.append( listMultiselection ? "wybór wielokrotny: " : "wybór jednokrotny:  " );
         for( int i = 0; i < listOfValues.size(); i++ ) {
            TFreeSqlListValue it = listOfValues.get( i );

            if( i > 0 ) {
               sb.append( ", " );
            }
            // Escaping is needed because the label renders HTML; with values 1 (One) and 2 (Two)
            // and single choice, the text is the prefix followed by 1 (One), 2 (Two).
            sb.append( escapeHtml( it.getValue() ) );
            sb.append( " (" );
            sb.append( escapeHtml( it.getDescription() ) );
            sb.append( ")" );
         }
      }
      listOfValuesDescr.setValue( sb.toString() );
   }

   private static String escapeHtml( Object value ) {
      // A null value becomes the text "null"; "a<b" becomes "a&lt;b".
      String s = String.valueOf( value );
      // Sized for the unescaped length; it grows whenever a character expands to an entity.
      StringBuilder out = new StringBuilder( s.length() );
      for( int i = 0; i < s.length(); i++ ) {
         char c = s.charAt( i );
         switch( c ) {
            case '&': out.append( "&amp;" ); break;
            case '<': out.append( "&lt;" ); break;
            case '>': out.append( "&gt;" ); break;
            case '"': out.append( "&quot;" ); break;
            case '\'': out.append( "&#39;" ); break;
            default: out.append( c );
         }
      }
      return out.toString();
   }
}
