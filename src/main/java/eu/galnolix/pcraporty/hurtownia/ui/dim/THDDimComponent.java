/*
 * Builds a report-configuration panel with two parts: a table of dimensions, and a two-list picker
 * of measures. Each table row holds a checkbox, a grouping combo box and a link to a list of
 * description columns. The constructor first runs hooks that fill dimensionInfo and measureInfo,
 * then copies the dimensions into dimensionOrderedList, builds every control, and only then
 * attaches listeners. The table rows follow dimensionOrderedList, which the arrow buttons and
 * drag-and-drop reorder, while dimensionInfo keeps definition order. Every control change goes
 * through setChanged, which notifies registered listeners. The state can be read out as container
 * input parameters, saved with getSerializableData and restored with loadSerializedData.
 */
package eu.galnolix.pcraporty.hurtownia.ui.dim;

import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.acceptcriteria.AcceptAll;
import com.vaadin.event.dd.acceptcriteria.AcceptCriterion;
import com.vaadin.server.Sizeable;
import com.vaadin.server.ThemeResource;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Table;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.hurtownia.data.IHDInputParams;
import eu.galnolix.pcraporty.hurtownia.data.THDDataFactory;
import eu.galnolix.pcraporty.hurtownia.ui.IHDViewerElement;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.pcutils.TStringBuilder;
import eu.galnolix.ui.TShowLookupLink;
import eu.galnolix.ui.TSimpleUtil;
import eu.galnolix.ui.TStyleInjector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.vaadin.tepi.listbuilder.ListBuilder;

/**
 * The class is its own ValueChangeListener, so checkboxes, grouping selects, description lists and
 * the measure list all share one handler, and that handler only marks the component changed.
 */
public class THDDimComponent implements IHDViewerElement, Property.ValueChangeListener {

    private static final long serialVersionUID = 1L;
    protected static String CAP_AVAILABLE_COLUMS = "Dostępne wartości";
    protected static String CAP_SELECTED_VALUES = "Wartości prezentowane w tabeli";
    /**
     * Created lazily by the first registerChangeListener call and null until then;
     * fireChangeElementEvent handles the null case.
     */
    protected List<IHDViewerElement.IHDViewElementChangeListener> listeners;
    protected List<THDDimension> dimensionInfo;
    /**
     * Ids of the dimensions whose checkbox starts checked. createDimensionControls reads it, so it
     * must be set before initComponents runs in the constructor.
     */
    protected Collection<Integer> defaultDimensionIds;
    /**
     * Keyed by dimension id. Each checkbox is also put into the table's "wymiar" cell, so the
     * instance in this map is the one the user clicks.
     */
    protected Map<Integer, CheckBox> dimensionCheckBoxes;
    /**
     * Keyed by dimension id. Each select's value is the property id, a String, of the chosen group
     * option.
     */
    protected Map<Integer, AbstractSelect> dimensionGroupingSelects;
    /**
     * Keyed by group option property id, not by dimension id, and shared by all dimensions. A
     * property id used by two dimensions keeps only the link put last.
     */
    protected Map<String, TShowLookupLink> dimensionDescriptionButtons;
    protected Table dimensionsTable;
    /**
     * Row order of the table. It starts as a copy of dimensionInfo and is the only list the arrows
     * and drag-and-drop rearrange.
     */
    protected List<THDDimension> dimensionOrderedList;
    protected Button dimTabUpButton;
    protected Button dimTabDownButton;
    protected List<THDMeasure> measureInfo;
    /**
     * Initial value of the measure list builder, applied in createMeasureControls. It must be set
     * by the measure hook before initComponents runs.
     */
    protected List<THDMeasure> defaultMeasures;
    protected Label measureSelectionLabel;
    protected AbstractSelect measureSelect;
    protected TShowLookupLink measureSelectionButton;
    protected TJPADatabase database;
    /**
     * Package-private flag, set by setChanged and never cleared inside this class.
     */
    boolean changed = false;

    public THDDimComponent(TJPADatabase db) {
        database = db;
        createDimensionInfo();
        createMeasureInfo();
        // Runs after the hooks because it copies dimensionInfo, which must already be filled.
        createDimensionOrderedList();
        // Builds controls that read defaultDimensionIds and defaultMeasures. Listeners are
        // attached only afterwards, so the initial setValue calls made here fire no change events.
        initComponents();
        initListeners();
    }

    /**
     * Metoda musi tworzyc obiekty informacyjne z danymi niezbednymi do wypelnienia komponentu
     */
    protected void createDimensionInfo() {
    }

    /**
     * Metoda musi tworzyc informacje na temat miar
     */
    protected void createMeasureInfo() {
    }

    /**
     * Returns the current grouping value of the dimension, cast to String. An id with no entry in
     * the map throws NullPointerException on getValue.
     */
    public String getDimensionGroupingPropertyId(int dimId) {
        return (String) dimensionGroupingSelects.get(dimId).getValue();
    }

    /**
     * <b>createCompleteComponent</b><br>
     * Tworzy lokalny uklad controlek komponentu.
     */
    @Override
    public Component createCompleteComponent() {
        // Empty 20-pixel spacer that pushes the up and down buttons below the top edge of the
        // table.
        VerticalLayout topMargin = new VerticalLayout();
        topMargin.setHeight("20px");
        VerticalLayout vl = new VerticalLayout(topMargin, dimTabUpButton, dimTabDownButton);

        HorizontalLayout hl = new HorizontalLayout(dimensionsTable, vl);
        hl.setHeight("100%");
        VerticalLayout spacing = new VerticalLayout();
        spacing.setWidth("20px");
        // Lays out left to right: the table with its arrow column, a 20-pixel spacer, then the
        // measure list builder.
        HorizontalLayout hl1 = new HorizontalLayout(hl, spacing, measureSelect);
        hl1.setSpacing(true);
        hl1.setHeight("100%");
        return hl1;
    }

    /**
     * Returns true at the first checked checkbox, and false when none is checked or no dimensions
     * exist.
     */
    public boolean areDimensionsChecked() {
        for (CheckBox dimensionCheck : dimensionCheckBoxes.values()) {
            if (dimensionCheck.getValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * For each dimension this builds one grouping combo box and one checkbox, plus one description
     * link per group option. The combo and checkbox are keyed by dimension id; the links are keyed
     * by group property id.
     */
    protected void createDimensionControls() {
        dimensionGroupingSelects = new HashMap<>();
        dimensionDescriptionButtons = new HashMap<>();
        dimensionCheckBoxes = new HashMap<>();
        for (THDDimension dim : dimensionInfo) {
            List<THDDimension.THDDimGroupOption> grouping = dim.getGroupOptions();
            ComboBox cbGroup = new ComboBox();
            cbGroup.setImmediate(true);
            cbGroup.setNullSelectionAllowed(false);
            for (THDDimension.THDDimGroupOption g : grouping) {
                cbGroup.addItem(g.getPropertyId());
                cbGroup.setItemCaption(g.getPropertyId(), g.getCaption());
                // A separate list builder is made for each group option, so each grouping keeps
                // its own description choice when the user switches between groupings.
                ListBuilder lbDescr = TSimpleUtil.createListBuilder(CAP_AVAILABLE_COLUMS, CAP_SELECTED_VALUES);
                for (String propertyId : g.getDescriptions().keySet()) {
                    lbDescr.addItem(propertyId);
                    lbDescr.setItemCaption(propertyId, g.getDescriptions().get(propertyId));
                }
                TSimpleUtil.fitWidthToLongestItem(lbDescr);
                // Preselects the first description column. A group option with no descriptions
                // makes iterator().next() throw NoSuchElementException.
                lbDescr.select(lbDescr.getItemIds().iterator().next());
                dimensionDescriptionButtons.put(g.getPropertyId(), new TShowLookupLink(lbDescr, ""));
            }
            // A dimension with a preset selected option opens on it; for example, the assortment
            // dimension opens on its deepest level. Otherwise the first option is used, which
            // needs at least one group option.
            if (dim.getSelectedGroupOption() != null) {
                cbGroup.select(dim.getSelectedGroupOption().getPropertyId());
            } else {
                cbGroup.select(dim.getGroupOptions().get(0).getPropertyId());
            }
            cbGroup.setWidth(120, Sizeable.Unit.PIXELS);
            dimensionGroupingSelects.put(dim.getId(), cbGroup);

            CheckBox cb = new CheckBox(dim.getCaption());
            // The checkbox starts checked only if the dimension's id is in defaultDimensionIds.
            cb.setValue(defaultDimensionIds.contains(dim.getId()));
            dimensionCheckBoxes.put(dim.getId(), cb);
        }
    }

    /**
     * Refreshes the measure link and then returns its caption as the summary text.
     */
    public String buildSelectedMeasuresInfo() {
        measureSelectionButton.refresh();
        return measureSelectionButton.getCaption();
    }

    /**
     * Collects the captions of checked dimensions in dimensionInfo order. The result is empty when
     * no checkboxes exist yet.
     */
    public String buildSelectedDimensionsInfo() {
        List<String> captions = new ArrayList<>();
        if (!TObjectUtil.nullOrEmpty(dimensionCheckBoxes)) {
            for (THDDimension dim : dimensionInfo) {
                if (dimensionCheckBoxes.get(dim.getId()).getValue()) {
                    captions.add(dim.getCaption());
                }
            }
        }
        // A single checked dimension is shown by name. Otherwise the text is the count out of the
        // ordered list, so 2 checked of 5 gives "Wybrano: 2 z 5".
        return new TStringBuilder("Wybrano: ",
                TObjectUtil.oneElement(captions) ? captions.get(0) : captions.size() + " z " + dimensionOrderedList.size()
        ).toString();
    }

    /**
     * The dimension controls must exist before the table, because populateDimensionTable puts
     * those same components into the rows.
     */
    protected void initComponents() {
        createDimensionControls();
        createDimensionsTable();
        createMeasureControls();
    }

    protected void createMeasureControls() {
        // The items are the THDMeasure objects themselves, so the list's value is a Collection of
        // THDMeasure.
        measureSelect = TSimpleUtil.createListBuilder(CAP_AVAILABLE_COLUMS, CAP_SELECTED_VALUES);
        measureSelect.setHeight("100%");
        for (THDMeasure m : measureInfo) {
            measureSelect.addItem(m);
        }
        TSimpleUtil.fitWidthToLongestItem(measureSelect);
        // Applied before initListeners runs, so the default selection does not mark the component
        // changed.
        measureSelect.setValue(defaultMeasures);
        measureSelectionButton = new TShowLookupLink(measureSelect, TApplicationContextHelper.getMessage("measures"));
        measureSelectionButton.setIgnoreRefresh(true);

        measureSelectionLabel = new Label("", ContentMode.HTML);

        // Style injection is skipped when there is no current UI. The label then gets its style
        // name but no injected rule.
        if (UI.getCurrent() != null) {
            TStyleInjector.inject(""
                    + ".v-label-ellipse {"
                    + "white-space: nowrap !important;"
                    + "overflow: hidden !important;"
                    + "text-overflow: ellipsis !important;"
                    + "}");
        }
        measureSelectionLabel.setWidth("350px");
        // Vaadin turns the style name "ellipse" into the class v-label-ellipse, which the injected
        // rule above targets.
        measureSelectionLabel.setStyleName("ellipse");
        updateMeasureSelectionInfoLabel();
    }

    /**
     * Linear search over dimensionInfo; returns null when no dimension has the id.
     */
    public THDDimension findDimensionById(int id) {
        for (THDDimension item : dimensionInfo) {
            if (id == item.getId()) {
                return item;
            }
        }
        return null;
    }

    /**
     * A separate list, so reordering rows leaves dimensionInfo in definition order, which
     * serialization and the lookups iterate.
     */
    protected void createDimensionOrderedList() {
        dimensionOrderedList = new ArrayList<>();
        for (THDDimension item : dimensionInfo) {
            dimensionOrderedList.add(item);
        }
    }

    /**
     * Zmiana grupowania powoduje autoamtyczna aktualizacje column descriptions
     *
     */
    private class TDimGroupingChangeListener implements Property.ValueChangeListener {

        /**
         * Listener attached to one dimension's grouping select; it keeps that row's "opis" cell in
         * step with the chosen grouping.
         */
        private static final long serialVersionUID = 1L;
        private THDDimension dim;

        public TDimGroupingChangeListener(THDDimension dim) {
            this.dim = dim;
        }

        @Override
        public void valueChange(Property.ValueChangeEvent event) {
            // The event value is the newly chosen group property id. The row's item id is the
            // THDDimension itself, and its "opis" cell is replaced with the link belonging to the
            // new grouping.
            TShowLookupLink descriptionLink = dimensionDescriptionButtons.get(event.getProperty().getValue());
            Item item = dimensionsTable.getItem(dim);
            Property<TShowLookupLink> property = item.getItemProperty("opis");
            property.setValue(descriptionLink);
        }
    }

    /**
     * Wires every control to the shared change handler and to its specific behaviour. It needs
     * initComponents to have run first.
     */
    protected void initListeners() {
        measureSelect.addValueChangeListener(this);
        dimensionsTable.addValueChangeListener(new Property.ValueChangeListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                handleDimimensionTableValueChange(event);
            }
        });
        // Each grouping select gets two listeners: the shared one marks the component changed, and
        // TDimGroupingChangeListener swaps the description link shown in the row.
        for (THDDimension dim : dimensionInfo) {
            CheckBox cb = dimensionCheckBoxes.get(dim.getId());
            cb.addValueChangeListener(this);
            AbstractSelect grouping = dimensionGroupingSelects.get(dim.getId());
            grouping.addValueChangeListener(this);
            grouping.addValueChangeListener(new TDimGroupingChangeListener(dim));
        }
        // Listens to the description list of every group option, including groupings not currently
        // shown, so editing any of them marks a change.
        for (TShowLookupLink descriptionLink : dimensionDescriptionButtons.values()) {
            descriptionLink.getSelectField().addValueChangeListener(this);
        }

        // The arrow buttons are enabled only while a row is selected and not at the matching end,
        // so moveRowInDimensionTable always gets a valid position.
        dimTabDownButton.addClickListener(new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            public void buttonClick(Button.ClickEvent event) {
                moveRowInDimensionTable(false);
            }
        });

        dimTabUpButton.addClickListener(new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            public void buttonClick(Button.ClickEvent event) {
                moveRowInDimensionTable(true);
            }
        });

        // The measure summary label is rebuilt only when the measure lookup is accepted, not on
        // every list change.
        measureSelectionButton.setAcceptListener(new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            public void buttonClick(Button.ClickEvent event) {
                updateMeasureSelectionInfoLabel();
            }
        });

        // Accepts every drop. handleDimensionsTableDropEvent ignores drops whose source or target
        // row cannot be found.
        dimensionsTable.setDropHandler(new DropHandler() {
            private static final long serialVersionUID = 1L;

            public AcceptCriterion getAcceptCriterion() {
                return AcceptAll.get();
            }

            public void drop(DragAndDropEvent event) {
                handleDimensionsTableDropEvent(event);
            }
        });
    }

    /**
     * Joins the captions of the selected measures with ", " into the label. For measures A and B
     * the builder holds "A, B, ", which is cut to "A, B".
     */
    protected void updateMeasureSelectionInfoLabel() {
        if (TObjectUtil.nullOrEmpty(measureSelect.getValue())) {
            measureSelectionLabel.setValue("");
            return;
        }
        TStringBuilder info = new TStringBuilder();
        for (Object itemId : (Collection) measureSelect.getValue()) {
            info.append(measureSelect.getItemCaption(itemId));
            info.append(", ");
        }
        StringBuilder builder = info.getBuilder();
        // The early return guarantees at least one caption, so at least two characters, the
        // trailing separator, can be removed.
        builder.setLength(builder.length() - 2);
        measureSelectionLabel.setValue(builder.toString());
        // The tooltip carries the full text, because the label is clipped at 350 pixels by the
        // ellipsis style.
        measureSelectionLabel.setDescription(measureSelectionLabel.getValue());
    }

    /**
     * wyswietla dane "serializable"
     *
     * @param data
     */
    @Override
    public void loadSerializedData(Object data) {
        // Expects an object produced by getSerializableData. Each setValue below fires listeners,
        // so restoring marks the component changed.
        THDPresentationSerializable serializable = (THDPresentationSerializable) data;

        measureSelect.setValue(serializable.getSelectedMeasures());
        updateMeasureSelectionInfoLabel();

        for (THDDimension dim : dimensionInfo) {
            IHDInputParams.IHDDimensionParam sdim = serializable.getSelectedDimension(dim.getId());
            // For a saved dimension, this checks it and restores its grouping; that setValue also
            // triggers TDimGroupingChangeListener, which swaps the row's link. It then restores
            // the description columns of that grouping. The saved group property id must exist in
            // dimensionDescriptionButtons.
            if (sdim != null) {
                dimensionCheckBoxes.get(dim.getId()).setValue(true);
                dimensionGroupingSelects.get(dim.getId()).setValue(sdim.getGroupPropertyId());
                dimensionDescriptionButtons.get(sdim.getGroupPropertyId()).getSelectField().setValue(sdim.getDescriptionPropertyIds());
                dimensionDescriptionButtons.get(sdim.getGroupPropertyId()).refresh();
            } else {
                dimensionCheckBoxes.get(dim.getId()).setValue(false);
            }
        }
    }

    /**
     * Rows use THDDimension objects as item ids, and the cells hold the live checkbox, select and
     * link components instead of plain values.
     */
    protected void createDimensionsTable() {
        dimensionsTable = new Table();
        dimensionsTable.setSelectable(true);
        dimensionsTable.setMultiSelect(false);
        dimensionsTable.setSortEnabled(false);
        dimensionsTable.addContainerProperty("wymiar", CheckBox.class, "");
        dimensionsTable.addContainerProperty("grupowanie", AbstractSelect.class, null);
        dimensionsTable.addContainerProperty("opis", TShowLookupLink.class, null);
        // Rows can be dragged. The drop handler reads only the transferable's "itemId", the row
        // being dragged.
        dimensionsTable.setDragMode(Table.TableDragMode.MULTIROW);

        dimensionsTable.setColumnHeaders(new String[]{"Wymiar", "Grupowanie", "Kolumny opisowe"});

        populateDimensionTable();
        createDimensonTableButtons();
        dimensionsTable.setSizeFull();
    }

    /**
     * Clears and re-adds all rows in dimensionOrderedList order; every reorder calls it, because
     * the table shows rows in insertion order.
     */
    protected void populateDimensionTable() {
        dimensionsTable.removeAllItems();
        for (THDDimension dim : dimensionOrderedList) {
            // The "opis" cell takes the link of whatever grouping the row's select holds at this
            // moment.
            dimensionsTable.addItem(new Object[]{dimensionCheckBoxes.get(dim.getId()), dimensionGroupingSelects.get(dim.getId()),
                dimensionDescriptionButtons.get(dimensionGroupingSelects.get(dim.getId()).getValue())}, dim);
        }
    }

    /**
     * Copies the measure list's current value into a new list, in the order the value collection
     * yields.
     */
    protected List<THDMeasure> collectSelectedMeasuresForSerialization() {
        List<THDMeasure> result = new ArrayList<>();
        Collection<THDMeasure> selectedM = (Collection<THDMeasure>) measureSelect.getValue();
        for (THDMeasure m : selectedM) {
            result.add(m);
        }
        return result;
    }

    /**
     * Walks dimensionInfo, not dimensionOrderedList, so the saved parameters follow definition
     * order rather than the table's row order.
     */
    protected List<IHDInputParams.IHDDimensionParam> collectSelectedDimensionsForSerialization() {
        List<IHDInputParams.IHDDimensionParam> result = new ArrayList<>();
        for (THDDimension dim : dimensionInfo) {
            if (dimensionCheckBoxes.get(dim.getId()).getValue()) {
                IHDInputParams.IHDDimensionParam selectedDim = THDDataFactory.createDimensionParam(dim.getId());
                // Only the description list of the chosen grouping is saved; choices made under
                // the other groupings of the dimension are not stored.
                String groupPropertyId = dimensionGroupingSelects.get(dim.getId()).getValue().toString();
                selectedDim.setGroupPropertyId(groupPropertyId);
                selectedDim.setDescriptionPropertyIds((Collection<String>) dimensionDescriptionButtons.get(groupPropertyId).getSelectField().getValue());
                result.add(selectedDim);
            }
        }
        return result;
    }

    @Override
    public Serializable getSerializableData() {
        // Snapshot counterpart of loadSerializedData, holding the checked dimensions and the
        // selected measures.
        THDPresentationSerializable p = new THDPresentationSerializable();
        p.setSelectedDimensions(collectSelectedDimensionsForSerialization());
        p.setSelectedMeasures(collectSelectedMeasuresForSerialization());
        return p;
    }

    /**
     * Both arrows start disabled; handleDimimensionTableValueChange enables them once a row is
     * selected.
     */
    protected void createDimensonTableButtons() {
        dimTabUpButton = new Button();
        dimTabUpButton.addStyleName("pcm-dw-button-up");
        dimTabUpButton.setEnabled(false);
        dimTabUpButton.setIcon(new ThemeResource("img/up.png"));
        dimTabUpButton.setWidth(15, Sizeable.Unit.PIXELS);

        dimTabDownButton = new Button();
        dimTabDownButton.addStyleName("pcm-dw-button-down");
        dimTabDownButton.setEnabled(false);
        dimTabDownButton.setIcon(new ThemeResource("img/down.png"));
        dimTabDownButton.setWidth(15, Sizeable.Unit.PIXELS);
    }

    /**
     * With four rows, selecting index 0 enables only down and index 3 enables only up. With no
     * selection the index is -1 and both stay disabled.
     */
    protected void handleDimimensionTableValueChange(Property.ValueChangeEvent event) {
        THDDimension item = (THDDimension) dimensionsTable.getValue();
        int index = dimensionOrderedList.indexOf(item);
        dimTabDownButton.setEnabled(index != -1 && index != dimensionOrderedList.size() - 1);
        dimTabUpButton.setEnabled(index != -1 && index != 0);
        // Selecting a row also counts as a change and notifies listeners.
        setChanged(true);
    }

    /**
     * Moves the selected row one step. For example, with [A, B, C] moving B down, B is removed to
     * give [A, C], then re-added at index 2 to give [A, C, B].
     */
    protected void moveRowInDimensionTable(boolean upward) {
        THDDimension item = (THDDimension) dimensionsTable.getValue();
        int inx = dimensionOrderedList.indexOf(item);
        // Already at the requested end, so nothing changes.
        if (upward && inx == 0) {
            return;
        }
        if (!upward && inx == dimensionOrderedList.size() - 1) {
            return;
        }
        dimensionOrderedList.remove(inx);
        if (upward) {
            dimensionOrderedList.add(inx - 1, item);
        } else if (inx == dimensionOrderedList.size()) {
            dimensionOrderedList.add(item);
        } else {
            dimensionOrderedList.add(inx + 1, item);
        }
        // Rebuilds the rows and reselects the moved item so the arrow states are computed again
        // for its new position.
        populateDimensionTable();
        dimensionsTable.setValue(item);
    }

    protected void handleDimensionsTableDropEvent(DragAndDropEvent event) {
        // The dragged row's item id; details.getItemIdOver gives the row under the drop point.
        THDDimension newTargetItem = (THDDimension) event.getTransferable().getData("itemId");
        AbstractSelect.AbstractSelectTargetDetails details = (AbstractSelect.AbstractSelectTargetDetails) event.getTargetDetails();
        THDDimension oldTargetItem = (THDDimension) details.getItemIdOver();
        int targetIndex = dimensionOrderedList.indexOf(oldTargetItem);
        int sourceIndex = dimensionOrderedList.indexOf(newTargetItem);
        // the dragged row swaps places with the row it was dropped on
        if (targetIndex != sourceIndex && !TObjectUtil.objectIn(-1, new Object[]{targetIndex, sourceIndex})) {
            Collections.swap(dimensionOrderedList, sourceIndex, targetIndex);
            populateDimensionTable();
            setChanged(true);
        }
    }

    /**
     * Serializable snapshot of the selected measures and the selected dimension parameters.
     */
    public static class THDPresentationSerializable implements Serializable {

        private static final long serialVersionUID = 1L;
        private List<THDMeasure> selectedMeasures;
        private List<IHDInputParams.IHDDimensionParam> selectedDimensions;

        public THDPresentationSerializable() {
        }

        public List<THDMeasure> getSelectedMeasures() {
            return selectedMeasures;
        }

        public void setSelectedMeasures(List<THDMeasure> v) {
            this.selectedMeasures = v;
        }

        public List<IHDInputParams.IHDDimensionParam> getSelectedDimensions() {
            return selectedDimensions;
        }

        public void setSelectedDimensions(List<IHDInputParams.IHDDimensionParam> selectedDimensions) {
            this.selectedDimensions = selectedDimensions;
        }

        /**
         * Linear search by dimension id. This and getSelectedDimension both need
         * selectedDimensions set, as getSerializableData does.
         */
        public boolean isDimensionSelected(int id) {
            for (IHDInputParams.IHDDimensionParam dim : selectedDimensions) {
                if (dim.getDimensionId() == id) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns the saved parameters for the id, or null when that dimension was not selected.
         */
        public IHDInputParams.IHDDimensionParam getSelectedDimension(int id) {
            for (IHDInputParams.IHDDimensionParam dim : selectedDimensions) {
                if (dim.getDimensionId() == id) {
                    return dim;
                }
            }
            return null;
        }

        /**
         * Maps each selected measure to its okres1 property id, keeping list order.
         */
        public Collection<String> getOkres1SelectedMeasuresPropertyIds() {
            List<String> props = new ArrayList<>();
            for (THDMeasure m : selectedMeasures) {
                props.add(m.getOkres1PropertyId());
            }
            return props;
        }

        /**
         * Same mapping as above, using each measure's okres2 property id.
         */
        public Collection<String> getOkres2SelectedMeasuresPropertyIds() {
            List<String> props = new ArrayList<>();
            for (THDMeasure m : selectedMeasures) {
                props.add(m.getOkres2PropertyId());
            }
            return props;
        }
    }

    @Override
    public HDViewerElementId getViewElementId() {
        // Identifies this element as the PREZENTACJA part of the viewer.
        return HDViewerElementId.PREZENTACJA;
    }

    @Override
    public void setChanged(boolean changed) {
        // Listeners are notified on every call, even when the flag already had this value.
        this.changed = changed;
        fireChangeElementEvent();
    }

    @Override
    public boolean isChanged() {
        return changed;
    }

    @Override
    public void registerChangeListener(IHDViewerElement.IHDViewElementChangeListener listener) {
        // Creates the listener list on first registration. Duplicate registrations are kept and
        // are notified twice.
        if (TObjectUtil.isNull(listeners)) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    protected void fireChangeElementEvent() {
        // Skips null entries; does nothing when no listener was ever registered.
        if (!TObjectUtil.nullOrEmpty(listeners)) {
            for (IHDViewerElement.IHDViewElementChangeListener listener : listeners) {
                if (listener != null) {
                    listener.hdViewElemenChanged(this);
                }
            }
        }
    }

    /**
     * Returns the dimension only if its id matches and its checkbox is checked; otherwise null.
     */
    public THDDimension findDimensionInSelectedList(int id) {
        for (THDDimension d : dimensionInfo) {
            if (id == d.getId() && dimensionCheckBoxes.get(d.getId()).getValue()) {
                return d;
            }
        }
        return null;
    }

    @Override
    public void valueChange(Property.ValueChangeEvent event) {
        // Shared handler for all controls: any value change marks the component changed.
        setChanged(true);
    }

    /**
     * Date dimension with id 1 and four groupings added from Data_Rok down to Data_Dzien. No
     * selected option is set, so its combo opens on Data_Rok, the first option added.
     */
    protected THDDimension createDateRangeDimInfo() {
        THDDimension.THDDimGroupOption groupRok = new THDDimension.THDDimGroupOption().setPropertyId("Data_Rok").setCaption("Rok").setContainerGroupOption(4).addDescripion("Data_Rok", "rrrr");
        THDDimension.THDDimGroupOption groupKwart = new THDDimension.THDDimGroupOption().setPropertyId("Data_Kwartal").setCaption("Kwartał").setContainerGroupOption(3).addDescripion("Data_Kwartal", "rrrr-kk");
        THDDimension.THDDimGroupOption groupMies = new THDDimension.THDDimGroupOption().setPropertyId("Data_Miesiac").setCaption("Miesiąc").setContainerGroupOption(2).addDescripion("Data_Miesiac", "rrrr-mm");
        THDDimension.THDDimGroupOption groupDzien = new THDDimension.THDDimGroupOption().setPropertyId("Data_Dzien").setCaption("Dzień").setContainerGroupOption(1).addDescripion("Data_Dzien", "rrrr-mm-dd");

        // Links each level to the next finer one. Data_Dzien has no next level, so a dimension
        // grouped by day offers no drill-down.
        groupRok.setDrillDownNextLevel(groupKwart);
        groupKwart.setDrillDownNextLevel(groupMies);
        groupMies.setDrillDownNextLevel(groupDzien);

        return new THDDimension(1).setCaption("Okres").
                addGroupOption(groupRok).addGroupOption(groupKwart).addGroupOption(groupMies).addGroupOption(groupDzien);
    }

    /**
     * Store dimension with id 3 and one grouping keyed Sklep_SklepId, offering eight description
     * columns.
     */
    protected THDDimension createSklepDimInfo() {
        THDDimension.THDDimGroupOption groupId = new THDDimension.THDDimGroupOption().setPropertyId("Sklep_SklepId").setCaption("Sklep").setContainerGroupOption(1)
                .addDescripion("Sklep_Nazwa", "Nazwa")
                .addDescripion("Sklep_Miasto", "Miasto")
                .addDescripion("Sklep_Ulica", "Ulica")
                .addDescripion("Sklep_Skrot", "Skrót")
                .addDescripion("Sklep_Numer", "Numer")
                .addDescripion("Sklep_Nip", "NIP")
                .addDescripion("Sklep_OkrZamkniety", "Data zam. okresu")
                .addDescripion("Sklep_SklepId", "ID");

        return new THDDimension(3).setCaption("Sklepy").addGroupOption(groupId);
    }

    /**
     * Uses the same dimension id, 3, and the same property ids as createSklepDimInfo, so the
     * id-keyed and property-keyed maps hold only one of the two if both are used.
     */
    protected THDDimension createMagazynDimInfo() {
        THDDimension.THDDimGroupOption sklepy = new THDDimension.THDDimGroupOption().setPropertyId("Sklep_SklepId").setCaption("Magazyn").setContainerGroupOption(1)
                .addDescripion("Sklep_Nazwa", "Nazwa")
                .addDescripion("Sklep_Miasto", "Miasto")
                .addDescripion("Sklep_Ulica", "Ulica")
                .addDescripion("Sklep_Skrot", "Skrót")
                .addDescripion("Sklep_Numer", "Numer")
                .addDescripion("Sklep_Nip", "NIP")
                .addDescripion("Sklep_OkrZamkniety", "Data zam. okresu")
                .addDescripion("Sklep_SklepId", "ID");

        return new THDDimension(3).setCaption("Magazyny").addGroupOption(sklepy);
    }

    /**
     * Dimension id 4 with three groupings. Towar_Id is added first, so it is the default, and it
     * has the widest set of description columns.
     */
    protected THDDimension createTowarDimInfo() {
        THDDimension.THDDimGroupOption towary = new THDDimension.THDDimGroupOption().setPropertyId("Towar_Id").setCaption("Towar").setContainerGroupOption(1)
                .addDescripion("Towar_Nazwa", "Nazwa")
                .addDescripion("Towar_Skrot", "Skrót")
                .addDescripion("Towar_CKU", "CKU")
                .addDescripion("Towar_Kod", "Kod")
                .addDescripion("Towar_Indeks1", "SWW")
                .addDescripion("Towar_Id", "ID")
                .addDescripion("Towar_AktCenaDetBrutto", "Akt. cena det. brutto")
                .addDescripion("Towar_AktCenaZakNetto", "Akt. cena zak. netto")
                .addDescripion("Towar_AktStan", "Stan aktualny ilość")
                .addDescripion("Towar_Dostawca", "Dostawca")
                .addDescripion("Towar_SkrotProd", "Skrót producenta")
                .addDescripion("Towar_NazwaProd", "Nazwa producenta")
                .addDescripion("Towar_NIPProd", "NIP producenta")
                .addDescripion("Towar_MiastoProd", "Miasto producenta")
                .addDescripion("Towar_UlicaProd", "Ulica producenta")
                .addDescripion("Towar_IdProducenta", "ID producenta")
                .addDescripion("Towar_NazwaAsort", "Nazwa asortymentu")
                .addDescripion("Towar_IdAsort", "ID asortymentu")
                .addDescripion("Towar_NazwaKat", "Nazwa kategorii")
                .addDescripion("Towar_IdKat", "ID kategorii")
                .addDescripion("Towar_JM", "Jednostka miary")
                .addDescripion("Towar_Stawka", "Stawka VAT");
        THDDimension.THDDimGroupOption jm = new THDDimension.THDDimGroupOption().setPropertyId("JM_Id").setCaption("Jednostka miary").setContainerGroupOption(3)
                .addDescripion("JM_Nazwa", "Nazwa")
                .addDescripion("JM_Id", "ID");
        THDDimension.THDDimGroupOption kat = new THDDimension.THDDimGroupOption().setPropertyId("Kategoria_Id").setCaption("Kategoria").setContainerGroupOption(2)
                .addDescripion("Kategoria_Nazwa", "Nazwa")
                .addDescripion("Kategoria_Id", "ID");

        return new THDDimension(4).setCaption("Towary").addGroupOption(towary).addGroupOption(jm).addGroupOption(kat);
    }

    /**
     * Builds one grouping per assortment level read from the database. Each previous level's
     * descriptions are added before those of the chosen level.
     */
    protected THDDimension createAsortDimInfo() {
        THDDimension asortDim = new THDDimension(5);
        asortDim.setCaption("Asortymenty");
        asortDim.setPreviousGroupOptionsInDescription(true);

        // For a level of 3 this yields L1_Id, L2_Id and L3_Id, with container group options 1 to
        // 3. A level of 0 yields no group options.
        int level = THDDataFactory.readMaxAsortLevel(database);

        for (int i = 1; i <= level; i++) {
            THDDimension.THDDimGroupOption asortLevel = new THDDimension.THDDimGroupOption()
                    .setPropertyId(String.format("L%d_Id", i))
                    .setCaption("Poziom " + i)
                    .setContainerGroupOption(i)
                    .addDescripion(String.format("L%d_Nazwa", i), "Nazwa")
                    .addDescripion(String.format("L%d_Id", i), "ID");
            asortDim.addGroupOption(asortLevel);
            // Set on every pass, so the last and deepest level ends up selected.
            asortDim.setSelectedGroupOption(asortLevel);
        }

        return asortDim;
    }

    /**
     * Document-type dimension with id 6 and one grouping; no container group option is set here.
     */
    protected THDDimension createTypDokDimInfo() {
        THDDimension.THDDimGroupOption group = new THDDimension.THDDimGroupOption().setPropertyId("TypDok_Id").setCaption("Typ dokumentu")
                .addDescripion("TypDok_Nazwa", "Nazwa")
                .addDescripion("TypDok_Id", "ID");

        return new THDDimension(6).setCaption("Typy dokumentów").addGroupOption(group);
    }

    /**
     * Producer dimension with id 8 and one grouping keyed Producent_Id.
     */
    protected THDDimension createProducentDimInfo() {
        THDDimension.THDDimGroupOption group = new THDDimension.THDDimGroupOption().setPropertyId("Producent_Id").setCaption("Producent")
                .addDescripion("Producent_Nazwa", "Nazwa")
                .addDescripion("Producent_Skrot", "Skrót")
                .addDescripion("Producent_NIP", "NIP")
                .addDescripion("Producent_Miasto", "Miasto")
                .addDescripion("Producent_Ulica", "Ulica")
                .addDescripion("Producent_Id", "ID");

        return new THDDimension(8).setCaption("Producenci").addGroupOption(group);
    }

    /**
     * Contractor dimension with id 7 and one grouping keyed Kontr_Id.
     */
    protected THDDimension createKontrahentDimInfo() {
        THDDimension.THDDimGroupOption group = new THDDimension.THDDimGroupOption().setPropertyId("Kontr_Id").setCaption("Kontrahent")
                .addDescripion("Kontr_Nazwa", "Nazwa")
                .addDescripion("Kontr_Skrot", "Skrót")
                .addDescripion("Kontr_NIP", "NIP")
                .addDescripion("Kontr_Miasto", "Miasto")
                .addDescripion("Kontr_Ulica", "Ulica")
                .addDescripion("Kontr_Id", "ID");
        return new THDDimension(7).setCaption("Kontrahenci").addGroupOption(group);
    }

    /**
     * Supplier dimension with id 10 and one grouping keyed Dost_Id.
     */
    protected THDDimension createDostawcaDimInfo() {
        THDDimension.THDDimGroupOption group = new THDDimension.THDDimGroupOption().setPropertyId("Dost_Id").setCaption("Dostawca")
                .addDescripion("Dost_Nazwa", "Nazwa")
                .addDescripion("Dost_Skrot", "Skrót")
                .addDescripion("Dost_NIP", "NIP")
                .addDescripion("Dost_Miasto", "Miasto")
                .addDescripion("Dost_Ulica", "Ulica")
                .addDescripion("Dost_Id", "ID");
        return new THDDimension(10).setCaption("Dostawcy").addGroupOption(group);
    }

    public List<THDDimension> getAllDimensionsInfo() {
        // Returns the internal list itself rather than a copy.
        return dimensionInfo;
    }

    /**
     * Returns the checked dimensions in table row order. It writes the chosen group option and
     * description columns into each THDDimension object, so the callers below depend on this side
     * effect.
     */
    public List<THDDimension> getSelectedDimensionsInfo() {
        List<THDDimension> result = new ArrayList<>();
        for (THDDimension dim : dimensionOrderedList) {
            if (dimensionCheckBoxes.get(dim.getId()).getValue()) {
                String groupPropertyId = dimensionGroupingSelects.get(dim.getId()).getValue().toString();
                THDDimension.THDDimGroupOption sg = dim.findGroupOption(groupPropertyId);
                dim.setSelectedGroupOption(sg);
                // Clears only checked dimensions. Unchecked ones keep the descriptions written by
                // an earlier call.
                dim.clearSelectedDescriptions();
                // For the assortment dimension grouped by L3_Id, the descriptions picked under
                // L1_Id and L2_Id are added first. The loop stops on reaching the chosen grouping.
                if (dim.isPreviousGroupOptionsInDescription()) {
                    for (THDDimension.THDDimGroupOption g : dim.getGroupOptions()) {
                        if (g.getPropertyId().equals(groupPropertyId)) {
                            break;
                        }
                        Collection<String> prevPescriptionPropertyIds = (Collection<String>) dimensionDescriptionButtons.get(g.getPropertyId()).getSelectField().getValue();
                        for (String pId : prevPescriptionPropertyIds) {
                            dim.addSelectedDescription(pId, g.getDescriptions().get(pId));
                        }
                    }
                }
                // The chosen grouping's own descriptions are added last, after those of any
                // earlier levels.
                Collection<String> descriptionPropertyIds = (Collection<String>) dimensionDescriptionButtons.get(groupPropertyId).getSelectField().getValue();
                for (String pId : descriptionPropertyIds) {
                    dim.addSelectedDescription(pId, sg.getDescriptions().get(pId));
                }
                result.add(dim);
            }
        }
        return result;
    }

    public boolean isDrillDownPossible() {
        // Calls getSelectedDimensionsInfo, so it also refreshes the selection state stored on the
        // checked dimensions.
        List<THDDimension> selectedDims = getSelectedDimensionsInfo();
        for (THDDimension d : selectedDims) {
            if (d.getSelectedGroupOption().getDrillDownNextLevel() != null) {
                return true;
            }
        }
        return false;
    }

    public THDDimension.THDDimGroupOption findFirstDrillDownOption() {
        // Returns the next level of the first checked dimension in row order that has one, or null
        // if none has.
        List<THDDimension> selectedDims = getSelectedDimensionsInfo();
        for (THDDimension d : selectedDims) {
            if (d.getSelectedGroupOption().getDrillDownNextLevel() != null) {
                return d.getSelectedGroupOption().getDrillDownNextLevel();
            }
        }
        return null;
    }

    protected THDDimension.THDDimGroupOption findSelectedGroupOption(THDDimension dim) {
        // Returns null when the combo value matches none of the dimension's group options.
        String groupPropertyId = dimensionGroupingSelects.get(dim.getId()).getValue().toString();
        THDDimension.THDDimGroupOption g = dim.findGroupOption(groupPropertyId);
        return g;
    }

    /**
     * A checked dimension contributes the level below its current grouping, if one exists. An
     * unchecked dimension contributes its last group option when it uses previous levels as
     * descriptions, and otherwise its currently selected one. The result follows table row order.
     */
    public List<THDDimension.THDDimGroupOption> findAllDrillDownOptions() {
        List<THDDimension.THDDimGroupOption> result = new ArrayList<>();
        for (THDDimension d : dimensionOrderedList) {
            if (dimensionCheckBoxes.get(d.getId()).getValue()) {
                THDDimension.THDDimGroupOption grO = findSelectedGroupOption(d);
                if (grO != null && grO.getDrillDownNextLevel() != null) {
                    result.add(grO.getDrillDownNextLevel());
                }
            } else {
                THDDimension.THDDimGroupOption grO = null;
                if (d.isPreviousGroupOptionsInDescription()) {
                    grO = d.getLastGroupOption();
                } else {
                    grO = findSelectedGroupOption(d);
                }
                if (grO != null) {
                    result.add(grO);
                }
            }
        }
        return result;
    }

    /**
     * Checks the option's dimension if needed, then selects the grouping. Both setValue calls fire
     * listeners, which swap the row's link and mark a change.
     */
    public void selectGroupOption(THDDimension.THDDimGroupOption groupOption) {
        if (!dimensionCheckBoxes.get(groupOption.getDimension().getId()).getValue()) {
            dimensionCheckBoxes.get(groupOption.getDimension().getId()).setValue(true);
        }
        AbstractSelect select = dimensionGroupingSelects.get(groupOption.getDimension().getId());
        select.setValue(groupOption.getPropertyId());
    }

    /**
     * Unchecks the option's dimension, but keeps at least one dimension checked.
     */
    public void deselectGroupOption(THDDimension.THDDimGroupOption groupOption) {
        if (dimensionCheckBoxes.get(groupOption.getDimension().getId()).getValue()) {
            dimensionCheckBoxes.get(groupOption.getDimension().getId()).setValue(false);
        }
        // A size of 0 means no checkbox is checked. The dimension is checked again and its select
        // is set back to the value recorded by TSimpleUtil.getPrevValue; if there is none, it is
        // unchecked after all.
        if (getSelectedDimensionsInfo().size() == 0) {
            dimensionCheckBoxes.get(groupOption.getDimension().getId()).setValue(true);
            AbstractSelect select = dimensionGroupingSelects.get(groupOption.getDimension().getId());
            Object prevValue = TSimpleUtil.getPrevValue(select);
            if (prevValue == null) {
                dimensionCheckBoxes.get(groupOption.getDimension().getId()).setValue(false);
            } else {
                select.setValue(prevValue);
            }
        }
    }

    public List<THDMeasure> getAllMeasureInfo() {
        // Returns the internal list itself rather than a copy.
        return measureInfo;
    }

    public List<THDMeasure> getSelectedMeasuresInfo() {
        // Returns a fresh copy of the current measure selection.
        return collectSelectedMeasuresForSerialization();
    }

    /**
     * Lists the description property ids of the checked dimensions, in row order, and within each
     * dimension in the iteration order of its selected-description map.
     */
    public LinkedList<String> getSelecteDimensionPropertyIds() {
        LinkedList<String> result = new LinkedList<>();
        List<THDDimension> selectedDim = getSelectedDimensionsInfo();
        for (THDDimension dim : selectedDim) {
            List<Map.Entry<String, String>> entryList = new ArrayList<>(dim.getSelectedDescriptions().entrySet());
            for (Map.Entry<String, String> e : entryList) {
                result.add(e.getKey());
            }
        }
        return result;
    }

    /**
     * Uses only the okres1 property id of each selected measure.
     */
    public LinkedList<String> getSelecteMeasuresPropertyIds() {
        LinkedList<String> result = new LinkedList<>();
        List<THDMeasure> selectedMeasures = getSelectedMeasuresInfo();
        for (THDMeasure m : selectedMeasures) {
            result.add(m.getOkres1PropertyId());
        }
        return result;
    }

    /**
     * Builds container parameters for each checked dimension in row order, from the state that
     * getSelectedDimensionsInfo has just written.
     */
    public LinkedList<IHDInputParams.IHDDimensionParam> getDimensionsAsContainerInput() {
        LinkedList<IHDInputParams.IHDDimensionParam> result = new LinkedList<>();
        List<THDDimension> selectedDim = getSelectedDimensionsInfo();
        for (THDDimension dim : selectedDim) {
            IHDInputParams.IHDDimensionParam p = THDDataFactory.createDimensionParam(dim.getId());
            p.setDescriptionPropertyIds(dim.getSelectedDescriptionPropertyIds());
            p.setGroupPropertyId(dim.getSelectedGroupOption().getPropertyId());
            p.setGroupOption(dim.getSelectedGroupOption().getContainerGroupOption());
            result.add(p);
        }
        return result;
    }

    /**
     * Builds one measure parameter per selected measure, keyed by its okres1 property id.
     */
    public LinkedList<IHDInputParams.IHDMeasureParam> getMeasuresAsContainerInput() {
        LinkedList<IHDInputParams.IHDMeasureParam> result = new LinkedList<>();
        List<THDMeasure> selectedMeasures = getSelectedMeasuresInfo();
        for (THDMeasure m : selectedMeasures) {
            IHDInputParams.IHDMeasureParam p = THDDataFactory.createMeasureParam(m.getOkres1PropertyId());
            result.add(p);
        }
        return result;
    }

    /**
     * Reads the descriptions stored on the dimension objects by the last getSelectedDimensionsInfo
     * call. Unchecked dimensions still hold whatever an earlier call left on them.
     */
    public boolean isDimDescriptionPropertyId(String propertyId) {
        for (THDDimension dim : dimensionOrderedList) {
            if (dim.getSelectedDescriptionPropertyIds().contains(propertyId)) {
                return true;
            }
        }
        return false;
    }

    public void refreshUI() {
        // Rebuilds the table rows from the current order and the current control values.
        populateDimensionTable();
    }
}
