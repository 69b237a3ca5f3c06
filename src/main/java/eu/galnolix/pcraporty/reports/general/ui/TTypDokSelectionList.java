/*
 * Lists document types (TDWTypDok) for selection, optionally narrowed by work mode to sale or
 * purchase types, and lets the user rename a type and reassign or manage categories. The primary
 * filter, the window caption and the type column filter all read workMode, where null means no
 * sale/purchase restriction. Editing a row or clicking the name header opens TNameChangeLookup,
 * which embeds a TCategoryChangeLookup so one accept updates both name and category. Clicking the
 * category header or running the toolbar action opens TCategoryChangeLookup alone, which sets the
 * category of the selected or all visible types with a native UPDATE and adds or deletes
 * categories. After a successful update, either lookup closes its window and refreshes this list.
 */
package eu.galnolix.pcraporty.reports.general.ui;

import com.vaadin.server.FontAwesome;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.Panel;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import de.steinwedel.messagebox.ButtonId;
import de.steinwedel.messagebox.MessageBoxListener;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPAItem;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.TJPQLSorter;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmwin.TPCMUtils;
import eu.galnolix.pcraporty.hurtownia.data.entity.TDWKat;
import eu.galnolix.pcraporty.hurtownia.data.entity.TDWTypDok;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.TAbstractLookup;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TFilterUtils;
import eu.galnolix.ui.TModuleCache;
import eu.galnolix.ui.TSimpleUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TTypDokSelectionList extends TSelectionList {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Toolbar action id; doRunToolbarAction casts the descriptor's id to Byte and matches it
     * against this constant, so the id must stay a byte.
     */
    private static final byte ACTION_EDIT_CATEGORY = 1;
    /**
     * Null means every type qualifies; SALE or PURCHASE narrows the list to rows whose sprzedaz or
     * zakupy flag is 1.
     */
    private TWorkMode workMode;
    /**
     * Read by loadDefaultColumnSettings to decide whether the category column is editable.
     */
    private boolean editable;
    
    


    public enum TWorkMode{
        
        SALE, PURCHASE
        
    }

    /**
     * Order matters: editable is set before loadAppropriateColumnSettings because the category
     * column reads it, and workMode is set before getDefaultPrimaryFilter, which builds its
     * condition from it.
     */
    public TTypDokSelectionList(TJPADatabase db,TWorkMode workMode,boolean editable){
        
        super(db, TDWTypDok.class);
        
        setPreferedWindowHeightAsPercent(80);
        setPreferedWindowWidthAsPercent(50);
        this.editable=editable;
        loadAppropriateColumnSettings();
        setDefaultIconAktywny(null);
        setWithRefreshButton(false);
        this.workMode = workMode;
        setPrimaryFilter(getDefaultPrimaryFilter());
        setToolbarVisible(false);
        
    }
    
    
    /**
     * Used together with the user id as the key for cached column settings in
     * loadAppropriateColumnSettings.
     */
    @Override
    public int getViewId() {
        return 1012;
    }
    
    @Override
    public void editItem(Object id){
        
       getApp().showInSubWindow(new TNameChangeLookup(id));
        
    }

    /**
     * For the type column, an existing filter is reused so its state survives, and a new list
     * filter is built only on first use; every other column gets the generic filter from
     * TFilterUtils.
     */
    @Override
    public TAbstractViewModule.TColumnFilter createColumnFilter(Object propertyId) {
        
        if (propertyId.equals("typDokAsEnum")) {

            TAbstractViewModule.TColumnFilter cf;

            if (alreadyHasFilter("typDokAsEnum")) {
                cf = (TAbstractViewModule.TColumnFilter) getFilter("typDokAsEnum");
                cf.setMainContent(cf.getMainContent());
            } else {
                cf = createTypDokColumnFilter();
            }

            return cf;
        }
        return TFilterUtils.createFilter(propertyId, this);
    }

    
    
    /**
     * Builds a list filter for the type column whose entries are named after the matching
     * TDWTypDok rows instead of the raw enum names.
     */
    public TAbstractViewModule.TListBuilderColumnFilter createTypDokColumnFilter() {

        return new TAbstractViewModule.TListBuilderColumnFilter("typDokAsEnum", this) {
            private static final long serialVersionUID = 1L;

            // Caption per enum item, created anew in doInitComponents so each initialisation of
            // the filter starts with an empty cache.
            private Map<Object, String> cache;

            @Override
            protected void doInitComponents() {
                cache = new HashMap<>();
                super.doInitComponents();
            }

            // The item is a TTypDokEnum whose numeric value, widened to long, is the entity id; an
            // enum with value 5 looks up TDWTypDok 5 and shows its nazwa, or the enum's toString
            // when no row exists. Fallback captions are cached too, so each item hits the database
            // once.
            @Override
            public String getCaptionForItem(Object item) {
                if (cache.containsKey(item)) {
                    return cache.get(item);
                }
                TPCMUtils.TTypDokEnum value = (TPCMUtils.TTypDokEnum) item;
                TDWTypDok dwTypDok = getDb().getEntity(TDWTypDok.class, (long) value.getValue().shortValue());
                String caption = dwTypDok != null ? dwTypDok.getNazwa() : value.toString();
                cache.put(item, caption);
                return caption;
            }

            // Reads the types sorted by name and keeps those that fit the work mode before handing
            // them to valuesList.
            @Override
            public void fillFilter(Class<?> clazz) {
                
                List<TDWTypDok> typesOfDocument = readDefindedDocumentTypes();
                
                
                List<TDWTypDok> aplicableTypes = new ArrayList<>();
                
                for(TDWTypDok td : typesOfDocument){
                    
                    // With no work mode every type is kept and the switch is skipped.
                    if(workMode==null){aplicableTypes.add(td);continue;}

                    switch (workMode) {

                        case PURCHASE:
                            // Only a flag equal to 1 counts; any other value leaves the type out
                            // of the purchase filter.
                            if (td.getZakupy().intValue() == 1) {
                                aplicableTypes.add(td);
                            }
                            continue;
                        case SALE:
                            if (td.getSprzedaz().intValue() == 1) {
                                aplicableTypes.add(td);
                            }
                            continue;
                    }

                   
                }
                
             
                
                TSimpleUtil.fillSelect(valuesList, aplicableTypes);
               
            }
        };
    }

    
    @Override
    protected void doCreateUI(){
        
        super.doCreateUI();
        // Clears the table's field factory once the base UI is built, so this list's table runs
        // without one.
        getTable().setTableFieldFactory(null);
            
            
    }

    /**
     * Defaults are always loaded first; cached settings override them only when an application is
     * available and the cache holds this view for the current user.
     */
    @Override
    public void loadAppropriateColumnSettings() {
       
        loadDefaultColumnSettings();
        
        if(getApp()!=null && TModuleCache.isModuleInCache(getViewId(), getApp().getUserInfo().getUserId())){
            loadColumnSettingsFromCache();
        }
    
    }
    
    
    /**
     * The sale and purchase columns show a check icon when the value is TAK and an empty label
     * otherwise; the full-width horizontal layout is what centres the icon in the cell.
     */
    @Override
    protected Component createGeneralCellComponent(Object itemId, Object columnId) {
      
        if (columnId.equals("sprzedazAsBoolean")||columnId.equals("zakupyAsBoolean")) {

            // HTML content mode is needed because FontAwesome.getHtml returns markup that a text
            // label would display literally.
            Label label = new Label("", ContentMode.HTML);
            label.setWidthUndefined();
            
            Object cellValue = ((TJPAItem) getDataContainer().getItem(itemId)).getItemProperty(columnId).getValue();
            
            if (cellValue.equals(TEntity.TBoolean.TAK)) {
                
               label.setValue(FontAwesome.CHECK.getHtml());
                
            }
            
            HorizontalLayout hl = new HorizontalLayout(label);

            hl.setWidth("100%");
            hl.setComponentAlignment(label, Alignment.MIDDLE_CENTER);
            
            return hl;
        }
        
        return super.createGeneralCellComponent(itemId, columnId);
    }

    
    
    /**
     * Name is sorted ascending and carries the item description; the two flag columns are 70
     * pixels wide and centred; the category column gets a localised caption and is editable only
     * when editable is true.
     */
    @Override
    public void loadDefaultColumnSettings() {
        
       
        
        TAbstractViewModule.TColumnParams p = setColumnParams("nazwa");
        p.setItemDescription(true);
        p.setLink(false).setIconOnly(false);
        p.setSortable(true).setSorted(true).setSortedAscending(true);
        
        setColumnParams("sprzedazAsBoolean").setWidth(70).setAlignment(Table.Align.CENTER).setLink(true).setIconOnly(false);
        setColumnParams("zakupyAsBoolean").setWidth(70).setAlignment(Table.Align.CENTER).setLink(true).setIconOnly(false);
       
        
        p = setColumnParams("kategoria.nazwa", TApplicationContextHelper.getMessage("single.category"));
        p.setEditable(editable);
        
        
    }
    
    @Override
    public String getWindowCaption() {
        
        // Each of the two work modes returns from the switch, so the final return is reached only
        // through the compiler's need for one after it.
        if(workMode==null){
            
            return "Lista typów dokumentu";
        }
        
        
        switch(workMode){

            case PURCHASE: return "Lista typów dokumentów zakupowych";
            case SALE: return "Lista typów dokumentów sprzedażowych";
        }
        
        return "Lista typów dokumentów";
    }
    
    
    /**
     * Always excludes KOREKTA_PARTII_ZAMK_DNIA; with a work mode it adds a flag condition, for
     * example PURCHASE gives typDokId not equal to that type AND zakupy = 1.
     */
    @Override
    public IJPQLFilter getDefaultPrimaryFilter() {
        
        IJPQLFilter fkp = TJPQLFilterFactory.notEqual(TDWTypDok.class, "typDokId",TPCMUtils.TTypDokEnum.KOREKTA_PARTII_ZAMK_DNIA.getValue());
       
        if(workMode==null){
            
            return fkp;
        }
        
        IJPQLFilter ftd = TJPQLFilterFactory.equal(TDWTypDok.class, workMode==TWorkMode.SALE?"sprzedaz":"zakupy", 1);
        return TJPQLFilterFactory.and(fkp,ftd);
    }
    
    
    /**
     * Offers a single action whose caption and description share the same localised text.
     */
    @Override
    public List<IModule.IActionDescriptor> getOwnToolbarActionDescr() {
      
        IModule.IActionDescriptor ads = new TAbstractModule.TActionDescriptor(this, ACTION_EDIT_CATEGORY,
                TApplicationContextHelper.getMessage("edit.category"), TApplicationContextHelper.getMessage("edit.category"), "img/edit.png");
        return  Arrays.asList(ads);
       
    }
    
    @Override
    protected void doRunToolbarAction(IModule.IActionDescriptor action_param) {
        
        // The action id must be a Byte, since it is cast and unboxed here before being matched.
        switch((Byte)action_param.getActionId()){
            
            case ACTION_EDIT_CATEGORY:
                
                handleEditColumn("kategoria.nazwa");
                break;
        }
       
        
    }
    
    
    /**
     * A header click is handled by the same code as the toolbar action, keyed by the clicked
     * column's property id.
     */
    @Override
    protected void editColumn(Table.HeaderClickEvent event) {
        
        handleEditColumn((String) event.getPropertyId());
       
        
    }

    /**
     * Only the name and category columns react; a null id throws NullPointerException from the
     * string switch.
     */
    private void handleEditColumn(String propertyId) {
        
        switch(propertyId){
            
            case "nazwa":
                
                // Renaming works on one type at a time, so anything other than exactly one
                // selected row shows an error and stops.
                if(!TObjectUtil.oneElement(getSelectedIds())){
                    
                    
                    getApp().showError(TApplicationContextHelper.getMessage("select.one.position"));
                    break;
                }
                
                
                getApp().showInSubWindow(new TNameChangeLookup(getSelectedId()),false,true);
               
                break;
                
            case "kategoria.nazwa":
                
                getApp().showInSubWindow(new TCategoryChangeLookup(),false,true);
                break;
            
            
        }
        
        
    }

    /**
     * Lets the user assign a category to types and maintain the category list; it is its own
     * new-item handler for the category combo, the listener for the delete confirmation and the
     * click listener for the add and delete buttons.
     */
    private class TCategoryChangeLookup extends TAbstractLookup implements AbstractSelect.NewItemHandler, MessageBoxListener, Button.ClickListener{

        private static final long serialVersionUID = 1L;
        private ComboBox categoryCombo;
        private ComboBox notConnectedCategoryCombo;
        private TextField newCategoryField;
        private Button deleteButton,addButton;
        private OptionGroup radioButtons;
        
        /**
         * Pixel widths for combos and the text field, labels and buttons; BUTTON_WIDTH also sizes
         * the category label.
         */
        private static final short MAX_COMPONENT_WIDTH=120;
        private static final short MAX_LABEL_WIDTH=140;
        private static final short BUTTON_WIDTH= 60;

        
        
        /**
         * The component fields must be initialised before this runs, since the rows are built from
         * them. Flags add the category combo panel and the selected/all radio panel;
         * TNameChangeLookup passes false for both and places the combo in its own form.
         */
        public AbstractOrderedLayout createMainContent(boolean addRadioButtons,boolean addComboPanel){
            
          
            VerticalLayout mainContent = new VerticalLayout();
            
            Component[] c1={
                
                TSimpleUtil.createLabel(TApplicationContextHelper.getMessage("new.category"),MAX_LABEL_WIDTH),
                newCategoryField,addButton
            },c2={

                TSimpleUtil.createLabel(TApplicationContextHelper.getMessage("not.connected.categories"),MAX_LABEL_WIDTH),
                notConnectedCategoryCombo,deleteButton};
           
            VerticalLayout vl = new VerticalLayout(

                    TSimpleUtil.createComponentsBar(TSimpleUtil.NO_MARGIN,c1),
                    TSimpleUtil.createComponentsBar(TSimpleUtil.NO_MARGIN,c2)                                 
                       
            );
            
            
            vl.setSizeFull();
            vl.setMargin(true);
            vl.setSpacing(true);
            
            mainContent.addComponent(TSimpleUtil.createFullSizePanel(vl, TApplicationContextHelper.getMessage("modification.categories.list")));
            
            if(addComboPanel){
                
                mainContent.addComponent(TSimpleUtil.createFullSizePanel(
                   
                        TSimpleUtil.createComponentsBar(TSimpleUtil.MARGIN_TOP_BOTTOM_LEFT, 
                                
                           TSimpleUtil.createLabel(TApplicationContextHelper.getMessage("single.category"),BUTTON_WIDTH), categoryCombo
                        
                        )
                    
                    ));
                
               
            }
            
            if(addRadioButtons){
                
                HorizontalLayout hl = TSimpleUtil.createComponentsBar(TSimpleUtil.MARGIN_TOP_BOTTOM_LEFT,radioButtons);
                hl.setSpacing(true);
            
                mainContent.addComponent(TSimpleUtil.createFullSizePanel(hl));
            }
            
            mainContent.setSpacing(true);
            
            
            return mainContent;
            
        }


        
        @Override
        public void handleAccept(Button.ClickEvent event) {
            
            
         // Sets katId for the chosen types in one native UPDATE; the ids are joined into a
         // comma-separated string taken from all visible rows when isForAll is true, otherwise
         // from the selection.
         TJPASession.TTransactionInfo info= getDb().runInTransaction(new TJPASession.ITransactionCode() {

                @Override
                public void runCode(TJPASession se) throws Exception {
                    
                    se.executeNativeQuery("UPDATE DWTypDok SET katId = ?1 WHERE typDokId IN(?2)", categoryCombo.getValue(),
                            TObjectUtil.getElementsSeparatedByComa(isForAll()? TTypDokSelectionList.this.getVisibleIds(): TTypDokSelectionList.this.getSelectedIds()));
                    
                }
            },"");
         
         // On failure the message is shown and the window stays open, so the user can change the
         // choice and retry.
         if(!info.isSuccess()){
             
             getApp().showError(info.getMessage());
             
         }else{
             
             closeWindow();
             TTypDokSelectionList.this.refreshUI();
         }
            
        }
        
        
        /**
         * TNameChangeLookup calls this to fix the choice, so the update targets the row it
         * selected.
         */
        public void setRadioButtonsEnabled(boolean enabled){
            radioButtons.setEnabled(enabled);
        }
        
        
       

        /**
         * Components are created here and wired in initListeners, so all of them must exist before
         * listeners are registered.
         */
        @Override
        protected void initComponents(){
            
            super.initComponents();
            
            initCategoryCombo();
            initNotConnectedCategoryCombo();
            initNewCategoryField();
            initButtons();
            initRadioButtons();
            
        }

        
        /**
         * Typed text that is not an existing category goes to addNewItem through the new-item
         * handler; null selection is disallowed and the first category is preselected, so the
         * combo normally holds a katId.
         */
        private void initCategoryCombo() {
            
            categoryCombo = new ComboBox();

            categoryCombo.setNewItemsAllowed(true);
            categoryCombo.setNullSelectionAllowed(false);
            categoryCombo.setTextInputAllowed(true);
            categoryCombo.setImmediate(true);
            categoryCombo.setDescription(TApplicationContextHelper.getMessage("category.combo.desc"));
            categoryCombo.setWidth(MAX_COMPONENT_WIDTH, Sizeable.Unit.PIXELS);
            
           
            fillCategoryCombo(categoryCombo,getAllCategories());
           
            TSimpleUtil.selectFirstItem(categoryCombo);
            
            
        }
        
        
        private List<TDWKat> getAllCategories(){
            
            return getDb().getEntityList(TDWKat.class, null, null);
           
        }
        
        
        /**
         * Returns only categories that no document type refers to, through a NOT EXISTS subquery;
         * these are the only ones offered for deletion.
         */
        private List<TDWKat> getNotConnectedCategories(){
            
            
            return getDb().getEntityList(TDWKat.class, TJPQLFilterFactory.notExists(
                    
                    "SELECT td FROM TDWTypDok td WHERE td.kategoria.katId = ???.katId",new Object[0]), null);
            
        }
        

        private void initNotConnectedCategoryCombo() {
            
            
            notConnectedCategoryCombo = new ComboBox();
            TSimpleUtil.setCommonProperties(notConnectedCategoryCombo);
            notConnectedCategoryCombo.setWidth(MAX_COMPONENT_WIDTH, Sizeable.Unit.PIXELS);
            
            fillCategoryCombo(notConnectedCategoryCombo,getNotConnectedCategories());
            
        }

        private void initNewCategoryField() {
            
            newCategoryField = new TextField();
            newCategoryField.setWidth(MAX_COMPONENT_WIDTH, Sizeable.Unit.PIXELS);
            
        }
        
        /**
         * Clears the combo before refilling, so calling it again after a change leaves no stale
         * entries. Item ids are katId values and captions are names; a null or empty list leaves
         * the combo empty.
         */
        private void fillCategoryCombo(ComboBox categoryCombo,List<TDWKat> categories){

            categoryCombo.removeAllItems();
            
            if(TObjectUtil.nullOrEmpty(categories)){
                
                return;
            }
            
            for(TDWKat category: categories){
                
                categoryCombo.addItem(category.getKatId());
                categoryCombo.setItemCaption(category.getKatId(), category.getNazwa());
                
            }
            
            
        }

        private void initButtons() {
            
            addButton = new Button(TApplicationContextHelper.getMessage("add.button.caption"));
            deleteButton = new Button(TApplicationContextHelper.getMessage("delete.button.caption"));
            
            TSimpleUtil.setStyleNameFor("small", addButton,deleteButton);
            setWidthForButtons(addButton,deleteButton);
        }

        private void setWidthForButtons(Button... buttons) {
           
            for(Button button: buttons){
                
                button.setWidth(BUTTON_WIDTH, Sizeable.Unit.PIXELS);
                
            }
        }
        

        /**
         * Value 1 means selected rows and value 2 means all rows; with nothing selected the group
         * is disabled and forced to 2, so the update cannot target an empty selection.
         */
        private void initRadioButtons() {
                     
            radioButtons = new OptionGroup();
            radioButtons.setMultiSelect(false);
            TSimpleUtil.fillSelect(radioButtons, new Object[][]{
                
                { 1, TApplicationContextHelper.getMessage("selected.positions")},
                { 2, TApplicationContextHelper.getMessage("all.positions")}
               
                        
            });
            
            if(TObjectUtil.nullOrEmpty(TTypDokSelectionList.this.getSelectedIds())){
                
               radioButtons.setEnabled(false);
               radioButtons.setValue(2);
                
            }else{
            
               radioButtons.setValue(1);
               
            }
            
        }

        @Override
        protected void initListeners(){
            
            super.initListeners();
            
            categoryCombo.setNewItemHandler(this);
            deleteButton.addClickListener(this);
            addButton.addClickListener(this);
            
        }
        
        /**
         * Unboxes the radio value, so the group must hold 1 or 2 when accept is pressed.
         */
        private boolean isForAll(){
            
            return (int)radioButtons.getValue()==2;
        }
        

        @Override
        public String getCaption() {
       
            return TApplicationContextHelper.getMessage("single.category");
           
        }
        

        /**
         * An empty name is rejected with an error. The new category is inserted, then both combos
         * are reloaded, because a new category has no types and so also belongs to the
         * not-connected list. Both combos then select the katId the entity holds after insertion.
         */
        @Override
        public void addNewItem(String newItemCaption) {
           
            if(TObjectUtil.nullOrEmpty(newItemCaption)){

                getApp().showError(TApplicationContextHelper.getMessage("error.category.name.cannot.be.empty"));
                return;
            }

            
            
            final TDWKat category = new TDWKat();
            category.setNazwa(newItemCaption);
            
            
            getDb().runInTransaction(new TJPASession.ITransactionCode() {
                
                @Override
                public void runCode(TJPASession se) throws Exception {
                    
                    se.insertEntity(category);
                    
                }
            });
            
            
            //----------------------------odświerzenie zawartośći combobatów--------------------
            fillCategoryCombo(categoryCombo,getAllCategories());
            fillCategoryCombo(notConnectedCategoryCombo, getNotConnectedCategories());
            
            //---------------------------------------------wybór dodanej kategorii z boów comboboxów--
            
            categoryCombo.select(category.getKatId());
            notConnectedCategoryCombo.select(category.getKatId());
            
        }
        
        
        /**
         * Runs only on YES from the confirmation dialog; the category is removed from both combos
         * and the first remaining items are selected before the row is deleted with a native
         * DELETE.
         */
        @Override
        public void buttonClicked(ButtonId buttonId) {
            

            if(ButtonId.YES==buttonId){
                
                final Object itemIdToRemove = notConnectedCategoryCombo.getValue();
                
                notConnectedCategoryCombo.removeItem(itemIdToRemove);
                categoryCombo.removeItem(itemIdToRemove);
                
                 TSimpleUtil.selectFirstItem(notConnectedCategoryCombo,categoryCombo);
                 
                 getDb().runInTransaction(new TJPASession.ITransactionCode() {

                    @Override
                    public void runCode(TJPASession se) throws Exception {
                       se.executeNativeQuery("DELETE FROM DWKat WHERE katId IN (?1)", itemIdToRemove);
                    }
                });
                
                 
            }
            
        }

        /**
         * Delete is refused when there is no unused category; otherwise the confirmation dialog
         * reports back to buttonClicked. Add passes the text field's content to addNewItem.
         */
        @Override
        public void buttonClick(Button.ClickEvent event) {
           
            if (event.getButton() == deleteButton) {

                if (TObjectUtil.nullOrEmpty(notConnectedCategoryCombo.getItemIds()) || notConnectedCategoryCombo.getItemIds().size() <= 0) {

                    getApp().showError(TApplicationContextHelper.getMessage("error.cannot.delete.category"));
                    return;
                }

                getApp().showConfirmationDialog(TApplicationContextHelper.getMessage("delete.category.confirm"), this);

            }

            if (event.getButton() == addButton) {

                addNewItem((String) newCategoryField.getValue());
            }
            
           
        }

        /**
         * Standalone use shows every part, including the combo and the selected/all choice.
         */
        @Override
        public AbstractOrderedLayout createMainContent() {
            
            return createMainContent(true, true);
            
        }
        
        
    }
  
    


    
    /**
     * Edits one type's name, shows its id read-only and reuses a TCategoryChangeLookup so the same
     * accept also reassigns the category.
     */
    private class TNameChangeLookup extends TAbstractLookup{
        
        
        private static final long serialVersionUID = 1L;
        private TextField nameField,idField;
        private TDWTypDok typDok;
        private Object itemId;
        private TCategoryChangeLookup categoryChangeLookup;
        
       
        
        public TNameChangeLookup(Object itemId){
            
            this.itemId=itemId;
           
            // Selects the row in the parent table so the embedded category lookup sees a non-empty
            // selection, sets its radio value to 1 and updates only this type.
            TTypDokSelectionList.this.getTable().setValue(Arrays.asList(itemId));
        }
        @Override
        public AbstractOrderedLayout createMainContent() {
            
            VerticalLayout vl =TSimpleUtil.addFormattedComponents(new VerticalLayout(),400,150,
                                                                   
            idField,nameField,categoryChangeLookup.categoryCombo);
            
            vl.setMargin(true);
            
            Panel panel = TSimpleUtil.createFullSizePanel(vl);
            
            VerticalLayout mainContent= new VerticalLayout(panel,categoryChangeLookup.createMainContent(false, false));
            
            mainContent.setSpacing(true);
            
            return mainContent;
        }

        /**
         * The name is required. The name update and the category update run as separate
         * transactions: the embedded handleAccept runs its own UPDATE and handles its own result,
         * and only afterwards is the name result checked.
         */
        @Override
        public void handleAccept(Button.ClickEvent event) {
           
            if(TObjectUtil.nullOrEmpty(nameField.getValue())){
                
                
                getApp().showError(TApplicationContextHelper.getMessage("name", TApplicationContextHelper.getMessage("document.type"))+
                                              " "+TApplicationContextHelper.getMessage("is.required"));
                return;
            }
            
            
            TJPASession.TTransactionInfo info = getDb().runInTransaction(new TJPASession.ITransactionCode() {
                
                @Override
                public void runCode(TJPASession se) throws Exception {
                   
                    typDok.setNazwa(nameField.getValue());
                    se.updateEntity(typDok);
                }
            },"");
            
            categoryChangeLookup.handleAccept(event);
           
            
            if(!info.isSuccess()){
                
                getApp().showError(info.getMessage());
                
            }else{
              
                closeWindow();
                TTypDokSelectionList.this.refreshUI();
            }
            
        }
        
        
        /**
         * The embedded lookup's UI is built first so its fields exist; the radio group is then
         * disabled, and a new category combo is created for this form with the embedded lookup as
         * its new-item handler and a caption.
         */
        @Override
        protected void initComponents(){
            
            
            super.initComponents();
            
            initNameField();
            initIdField();
            categoryChangeLookup = new TCategoryChangeLookup();
            categoryChangeLookup.createUI();
            categoryChangeLookup.setRadioButtonsEnabled(false);
            categoryChangeLookup.initCategoryCombo();
            categoryChangeLookup.categoryCombo.setNewItemHandler(categoryChangeLookup);
            categoryChangeLookup.categoryCombo.setCaption( TApplicationContextHelper.getMessage("single.category"));
            
        }

       
        private void initNameField() {
            
            nameField = new TextField(TApplicationContextHelper.getMessage("name", TApplicationContextHelper.getMessage("document.type")));
            nameField.setRequired(true);
            nameField.setWidth("300px");
            
            // Loads the entity being edited; handleAccept later updates this same instance with
            // the new name.
            typDok = getDb().getEntity(TDWTypDok.class, itemId);
            nameField.setValue(typDok.getNazwa());
            
        }

        private void initIdField() {
            
            idField = new TextField(TApplicationContextHelper.getMessage("id"));
            idField.setWidth("300px");
            
            typDok = getDb().getEntity(TDWTypDok.class, itemId);
            // The value is set before read-only is switched on, since Vaadin rejects setValue on a
            // read-only field.
            idField.setValue(typDok.getTypDokAsEnum().toString());
            idField.setReadOnly(true);
            
        }

        @Override
        public String getCaption() {
           
            return TApplicationContextHelper.getMessage("type.of.document");
        }
        
    }
   

    @Override
    public String getAllAfectedName() {
        
       return "Wszystkie";
    }


    
    /**
     * Counts with the default primary filter, so the total matches the rows that filter lets the
     * list show.
     */
    @Override
    protected int readAllEntitiesCount(){
        
        return getDb().getCountOfEntities(getEntityType(), getDefaultPrimaryFilter());
        
    }
    
    /**
     * Returns every type sorted ascending by name, with no filter; the type column filter narrows
     * it by work mode itself.
     */
    public List<TDWTypDok> readDefindedDocumentTypes(){
        
       return  getDb().getEntityList(
              
                
                TDWTypDok.class, null, new TJPQLSorter().addPropertySorter(TDWTypDok.class, "nazwa", true)
            );
        
    }
    
    
    
}
