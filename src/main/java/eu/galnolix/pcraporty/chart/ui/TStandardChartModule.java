/*
 * Drives a configurable chart over report data: subclasses supply the category scopes and the data
 * series, and this class builds the parameter panel, loads rows into an in-memory container and
 * groups them by category for the chart. Loading happens in loadFromRaportParams, which needs the
 * report parameters, or again in refresh when a scope change has set the reload flag. Category
 * scopes decide the order of the parts of each container item id and of the description columns,
 * and every method that builds or reads those ids goes through scopes in that order. The chart
 * itself comes from createChart, which subclasses override.
 */
package eu.galnolix.pcraporty.chart.ui;

import com.vaadin.addon.charts.Chart;
import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.data.util.IndexedContainer;
import com.vaadin.data.util.ObjectProperty;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.pcraporty.chart.data.ChartData;
import eu.galnolix.pcraporty.reports.general.data.IReportEngine;
import eu.galnolix.pcraporty.reports.general.data.TAbstractRaportParam;
import eu.galnolix.pcraporty.reports.general.ui.TSelectionBuilder;
import eu.galnolix.pcraporty.reports.general.ui.TSelectionButton;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.ISelectableModule;
import eu.galnolix.ui.TSimpleUtil;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class TStandardChartModule<P extends TAbstractRaportParam> implements IChartModule<P> {
	
	protected static final long serialVersionUID = 1L;

	protected static final int INITIAL_NUMBER_OF_CATEGORIES = 20;
	
	protected static final int SELECT_COMPONENT_WIDTH = 190;
	
	protected TSelectionBuilder serieSelectionModule;
	
	protected TSelectionButton serieSelectionButton;
	
	protected Button refreshButton;
	
	protected VerticalLayout paramsLayout;
	
	protected VerticalLayout chartLayout;
	
	protected IChartRefreshListener refreshListener;
	
	protected P reportParams;
	
	protected IReportEngine<?, P> engine;
	
	/**
	 * Rebuilt on every createScopeLayout call, one component per entry of scopes, in the same
	 * order.
	 */
	protected LinkedList<TChartScopeComponent> scopeComponents;
	
	protected LinkedList<TChartScope> scopes;
	
	/**
	 * Keyed by the id a series has in the series selection list, which adjustSerieSelectionModule
	 * takes from the report's visible columns.
	 */
	protected HashMap<Object, TChartSerie> series;
	
	/**
	 * Set by scope changes and cleared only after a successful readReportData, so a failed read is
	 * tried again on the next refresh.
	 */
	protected boolean realoadData = false;
	
	/**
	 * Dane raportu.
	 * Identyfikatory wlasciwosci kontenera sa takie same jak columnName w serii.
	 */
	protected IndexedContainer reportData = new IndexedContainer();
	
	/**
	 * initializeScopes and initializeSeries run from this constructor, before any subclass field
	 * initializers, so they must not depend on subclass fields. scopeComponents must exist before
	 * createParamsLayout, because createScopeLayout clears it.
	 */
	public TStandardChartModule(IReportEngine<?, P> engine) {
		this.engine = engine;		
		this.scopes = initializeScopes();
		this.series = initializeSeries();		
		this.scopeComponents = new LinkedList<TChartScopeComponent>();
		this.paramsLayout = createParamsLayout();
		this.chartLayout = createChartLayout();
	}
	
	/**
	 * Szerokosc etykiety parametru.
	 */
	protected int getParamLabelWidth() {
		// Width used for the series label and passed to every scope component; override to widen
		// all of them at once.
		return 100;
	}

	public IChartRefreshListener getRefreshListener() {
		return refreshListener;
	}

	public void setRefreshListener(IChartRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * Also stores the selection builder and button in fields that refresh and
	 * adjustSerieSelectionModule use later, so it must run before either of them.
	 */
	protected Component createSerieComponent(int width) {
		serieSelectionModule = new TSelectionBuilder("Serie danych");		
		serieSelectionButton = new TSelectionButton(serieSelectionModule);
		return TSimpleUtil.createComplexComponent(serieSelectionButton, "Serie danych:", width);
	}
	
	protected VerticalLayout createScopeLayout() {
		VerticalLayout layout = new VerticalLayout();
		layout.setCaption("Kategorie:");
		layout.setSpacing(true);
		scopeComponents.clear();
		for (TChartScope s : scopes) {
			TChartScopeComponent c = new TChartScopeComponent(s, getParamLabelWidth());
			// Both callbacks only route to the overridable handlers, so subclasses change
			// reactions there rather than here.
			c.setListener(new TChartScopeComponent.IChartScopeComponentListener() {				
				@Override
				public void categoryChange(TChartScopeComponent c) {
					TStandardChartModule.this.handleScopeCategoryChange(c);					
				}
				@Override
				public void selectionChange(TChartScopeComponent c) {
					TStandardChartModule.this.handleScopeSelectionChange(c);
				}
			});
			scopeComponents.add(c);
			layout.addComponent(c);
		}
		return layout;
	}
	
	protected Component createButtonsComponent() {
		// The button text is read from the message key "refresh.chart". A click runs
		// handleRefreshClick, which by default calls refresh.
		refreshButton = TSimpleUtil.createButton(TApplicationContextHelper.getMessage("refresh.chart"), null);
		TSimpleUtil.setStyleNameFor("small", refreshButton);
		refreshButton.addClickListener(new Button.ClickListener() {			
			protected static final long serialVersionUID = 1L;
			@Override
			public void buttonClick(Button.ClickEvent event) {
				TStandardChartModule.this.handleRefreshClick();				
			}
		});
		HorizontalLayout hl = new HorizontalLayout();
		hl.setSpacing(true);
		hl.addComponents(refreshButton);
		return TSimpleUtil.createComplexComponent(hl, "", 100);
	}
	
	protected VerticalLayout createParamsLayout() {
		VerticalLayout layout = new VerticalLayout();
		layout.setSpacing(true);
		layout.setStyleName("pcm-small-margin");
		layout.addComponent(createSerieComponent(getParamLabelWidth()));
		layout.addComponent(createScopeLayout());
		layout.addComponent(createButtonsComponent());
		return layout;
	}
	
	protected VerticalLayout createChartLayout() {
		VerticalLayout vl = new VerticalLayout();
		vl.setSizeFull();
		Chart chart = createChart();
		vl.addComponent(chart);
		// An expand ratio of 1 lets the chart take all free space in the full-size layout; refresh
		// sets it again on each new chart.
		vl.setExpandRatio(chart, 1);
		return vl;
	}
	
	protected void handleScopeCategoryChange(TChartScopeComponent c) {
		// Any category change reloads, because the set of category scopes decides the container
		// columns and item ids.
		realoadData = true;
	}
	
	protected void handleScopeSelectionChange(TChartScopeComponent c) {
		// Changing a selection in a Category scope needs no reload: collectChartData filters the
		// data already loaded by the selected ids. A FixedValue scope, however, is part of the
		// scopes handed to the engine's query, so new data must be read.
		if (c.getScope().getStatus().equals(TChartScopeStatus.FixedValue))
			realoadData = true;
	}
	
	protected void handleRefreshClick() {
		refresh();
	}
	
	@Override
	public void refresh() {
		// The button is refreshed before the chart is rebuilt, and collectChartData reads the
		// series selection while the chart is being built.
		serieSelectionButton.refresh();
		if (realoadData) {
			try {
				readReportData();
				realoadData = false;
			} catch (SQLException e) {
				// The exception is only printed; the chart is still rebuilt from whatever data the
				// container holds, and the flag stays set.
				e.printStackTrace();
			}
		}
		Chart chart = createChart();
		chartLayout.removeAllComponents();
		chartLayout.addComponent(chart);
		chartLayout.setExpandRatio(chart, 1);
		if (this.refreshListener != null)
			this.refreshListener.handleChartRefreshed();
	}
	
	protected Chart createChart() {
		// Returns no chart by default; subclasses override it. It is called from the constructor
		// and again on every refresh, so each call must return a new chart.
		return null;
	}
	
	protected Map<String, List<ChartData<Object>>> collectChartData() {
		Map<String, List<ChartData<Object>>> chartData = new LinkedHashMap<String, List<ChartData<Object>>>();
		// zebrac lancuchy id dla kategorii do uzytycia przy generowaniu id pozycji w kontenerze
		LinkedList<Object[]> idArrays = new LinkedList<Object[]>();
		LinkedList<String> descrPropertyIds = new LinkedList<String>();
		for (TChartScope s : scopes) {
			if (s.getStatus().equals(TChartScopeStatus.Category)) {
				idArrays.add(s.getSelectionModule().getSelectedIds().toArray());
				descrPropertyIds.add(s.getDescriptionDbColumn());
			}
		}
		// Produces candidate item ids from the selected id arrays, reached by index up to size().
		TChartCategoryIdGenerator idGenerator = new TChartCategoryIdGenerator(idArrays);
		// przejsc przez kategorie i pobrac pozycje z danymi
		for (int i = 0; i < idGenerator.size(); i++) {
			// pobrac pozycje danych
			Item item = this.reportData.getItem(idGenerator.getCategoryIdByIndex(i));
			// Combinations of selected ids that have no loaded row are skipped, so they produce no
			// category.
			if (item == null)
				continue;
			// zbudowac opis tej kategorii			
			StringBuilder categoryCaption = new StringBuilder();
			// The caption joins each category's description with single spaces; for descriptions
			// "A" and "B" the key is "A B".
			for (String propId : descrPropertyIds) {
				if (!categoryCaption.toString().isEmpty())
					categoryCaption.append(" ");
				categoryCaption.append(item.getItemProperty(propId).getValue().toString());
			}
			// zbudowac liste ChartData dla kazdej serii z danymi
			List<ChartData<Object>> seriesForCategory = new ArrayList<ChartData<Object>>();
			// Each selected series id has a matching entry in series, because the selection list
			// only offers ids that are keys of series.
			for (Object serieId : this.serieSelectionModule.getSelectedIds()) {
				TChartSerie serie = this.series.get(serieId);
				Property<?> property = item.getItemProperty(serie.getColumnName());
				ChartData<Object> cdata = new ChartData<Object>();
				cdata.setValue(property.getValue());
				cdata.setLabel(serie.getChartCaption());
				seriesForCategory.add(cdata);
			}
			// Keys keep insertion order; a repeated caption replaces the earlier category's list.
			chartData.put(categoryCaption.toString(), seriesForCategory);
		}
		return chartData;
	}
	
	protected String formatAsString(Object value) {
		// Null yields null, a Date is shown in the default date format, and any other value uses
		// toString.
		if (value == null)
			return null;
		if (value instanceof Date)
			return DateUtil.dateInDefaultFormat((Date)value);
		return value.toString();
	}

    protected void initSelectProperties(AbstractSelect abstractSelect) {
    	// Immediate mode sends each selection at once, and with null selection disallowed the
    	// first item is selected so the select is never empty.
    	abstractSelect.setImmediate(true);
    	abstractSelect.setNullSelectionAllowed(false);        
    	TSimpleUtil.selectFirstItem(abstractSelect);
	}
	    
	protected abstract LinkedList<TChartScope> initializeScopes();
	
	protected abstract HashMap<Object, TChartSerie> initializeSeries();

	@Override
	public Component getChartComponent() {
		return chartLayout;
	}

	@Override
	public Component getChartParamsComponent() {
		return paramsLayout;
	}
	
	protected void adjustSerieSelectionModule() {
		// The selection is read before the items are removed, while the old ids still exist.
		Collection<Object> previousSelection = (Collection<Object>)this.serieSelectionModule.getSelectedIds();
		this.serieSelectionModule.removeAllItems();
		// Series appear in the order of the report's visible columns, and only columns that have a
		// series entry are shown.
		for (Object colId : this.reportParams.getVisibleColumns()) {
			if (this.series.containsKey(colId)) {
				this.serieSelectionModule.addItem(colId);
				this.serieSelectionModule.setItemCaption(colId, this.series.get(colId).getCaption());
			}
		}
		Collection<Object> newSelection = new LinkedList<Object>();
		if (!TObjectUtil.nullOrEmpty(previousSelection))
			for (Object serieId : previousSelection)
				// sposrod tych ktore nadal sa wybrane wyciac ewentualnie nieobecne
				if (this.serieSelectionModule.getItemIds().contains(serieId))
					newSelection.add(serieId);
		// Example: previous selection {C} with new items A and B keeps nothing, so A is selected.
		// With previous {A, C} only A remains. With no items at all the selection stays empty.
		if (TObjectUtil.nullOrEmpty(newSelection) && !this.serieSelectionModule.getItemIds().isEmpty()) {
			// jesli nic z poprzedniego wyboru nie zostalo, wybrac pierwsza serie
			Object defaultId = this.serieSelectionModule.getItemIds().iterator().next();
			newSelection.add(defaultId);
		}
		this.serieSelectionModule.setValue(newSelection);
		this.serieSelectionButton.refresh();
	}
	
	protected void adjustScopeComponents() {
		// do redefinicji
	}
	
	protected void clearReportData() {
		this.reportData.removeAllItems();
		// Every property is dropped, so the container matches the current scopes and series.
		Collection<?> propertyIds = this.reportData.getContainerPropertyIds();
		for (Object p : propertyIds) {
			this.reportData.removeContainerProperty(p);
		}
		// najpierw kolumny kategorii: id i opis
		for (TChartScope scope : scopes) {
			if (scope.getStatus().equals(TChartScopeStatus.Category)) {
				this.reportData.addContainerProperty(scope.getIdDbColumn(), scope.getIdDbType(), null);
				this.reportData.addContainerProperty(scope.getDescriptionDbColumn(), String.class, null);
			}
		}
		// potem serie			
		for (TChartSerie serie : this.series.values()) {
			this.reportData.addContainerProperty(serie.getColumnName(), serie.getType(), null);
		}
	}
	
	protected Object[] buildReportDataItemId(ResultSet rs) {
		List<Object> itemId = new LinkedList<Object>();
		try {
			for (TChartScope s : scopes) {
				if (s.getStatus().equals(TChartScopeStatus.Category)) {
					Object idPart = null;
					// Long ids go through getLong, which in JDBC gives 0 for SQL NULL; Date ids
					// are read with getDate.
					if (s.getIdDbType().equals(Long.class))
						idPart = rs.getLong(s.getIdDbColumn());
					else if (s.getIdDbType().equals(Date.class))
						idPart = rs.getDate(s.getIdDbColumn());
					else
						idPart = rs.getObject(s.getIdDbColumn());					
					itemId.add(idPart);
				}
			}
		} catch (SQLException e) {
			// A failed column read returns null, and readReportData then skips the row.
			return null;
		}
		return itemId.toArray();
	}
	
	protected void readReportData() throws SQLException {
		clearReportData();
		// The engine gets all scopes, so Fixed and Excluded scopes can shape the query. A null
		// result leaves the container empty, with columns only.
		ResultSet rs = engine.readDataForChartAnalisis(scopes);
		if (rs == null)
			return;
		try {
		while (rs.next()) {
			// zbudowac id
			Object itemId = buildReportDataItemId(rs);
			if (itemId == null)
				continue;
			// pobrac wartosci i dodac nowa pozycje
			Item item = this.reportData.addItem(itemId);
			for (TChartScope s : scopes) {
				if (s.getStatus().equals(TChartScopeStatus.Category)) {
					item.addItemProperty(s.getDescriptionDbColumn(), new ObjectProperty<String>(rs.getString(s.getDescriptionDbColumn()), String.class));
				}
			}
			for (TChartSerie s : this.series.values()) {
				if (s.getType().equals(BigDecimal.class))
					item.addItemProperty(s.getColumnName(), new ObjectProperty<BigDecimal>(rs.getBigDecimal(s.getColumnName()), BigDecimal.class));
				else 
					item.addItemProperty(s.getColumnName(), new ObjectProperty(rs.getObject(s.getColumnName()), s.getType()));
			}
		}
		} finally {
			// The statement is taken before the result set is closed, and the nested finally
			// closes it even when rs.close throws.
			Statement st = rs.getStatement();
			try {
				rs.close();
			} finally {
				if (st != null)
					st.close();
			}
		}
	}

	@Override
	public void loadFromRaportParams(P params) {
		// The parameters are stored first, because adjustSerieSelectionModule reads their visible
		// columns.
		this.reportParams = params;
		adjustSerieSelectionModule();
		adjustScopeComponents();
		try {
			readReportData();
		} catch (SQLException e) {
			// As in refresh, a read failure is only printed, and the container keeps the columns
			// set by clearReportData.
			e.printStackTrace();
		}
	}
	
	/**
	 * columnName is both the result set column read by readReportData and the container property
	 * collectChartData reads. caption labels the series in the selection list, and chartCaption
	 * becomes the ChartData label.
	 */
	public static class TChartSerie {
		private String columnName;
		private Class<?> type;
		private String caption;
		private String chartCaption;
		public String getColumnName() {
			return columnName;
		}
		public void setColumnName(String dbColumnName) {
			this.columnName = dbColumnName;
		}
		public String getCaption() {
			return caption;
		}
		public void setCaption(String serieName) {
			this.caption = serieName;
		}
		public Class<?> getType() {
			return type;
		}
		public void setType(Class<?> type) {
			this.type = type;
		}
		public String getChartCaption() {
			return chartCaption;
		}
		public void setChartCaption(String chartCaption) {
			this.chartCaption = chartCaption;
		}
	}
	
	/**
	 * Only Category and FixedValue are checked in this class; a scope with any other status takes
	 * no part in ids, captions or reload decisions here.
	 */
	public static enum TChartScopeStatus {
		Category, FixedValue, Excluded
	}
	
	/**
	 * Describes one grouping dimension: the id column and its Java type, the description column
	 * used in captions, and the selection module whose selected ids filter categories.
	 */
	public static class TChartScope {
		// id
		private Class<?> idDbType;
		private String idDbColumn;
		// description
		private String descriptionDbColumn;
		// selection module
		private ISelectableModule selectionModule;
		private String caption;
		private TChartScopeStatus status;
		public String getDescriptionDbColumn() {
			return descriptionDbColumn;
		}
		public void setDescriptionDbColumn(String v) {
			descriptionDbColumn = v;
		}
		public String getIdDbColumn() {
			return idDbColumn;
		}
		public void setIdDbColumn(String v) {
			idDbColumn = v;
		}
		public String getCaption() {
			return caption;
		}
		public void setCaption(String v) {
			caption = v;
		}
		public ISelectableModule getSelectionModule() {
			return selectionModule;
		}
		public void setSelectionModule(ISelectableModule selectionModule) {
			this.selectionModule = selectionModule;
		}
		public Class<?> getIdDbType() {
			return idDbType;
		}
		public void setIdDbType(Class<?> groupColumnType) {
			this.idDbType = groupColumnType;
		}
		public TChartScopeStatus getStatus() {
			return status;
		}
		public void setStatus(TChartScopeStatus s) {
			status = s;
		}
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((caption == null) ? 0 : caption.hashCode());
			result = prime
					* result
					+ ((descriptionDbColumn == null) ? 0 : descriptionDbColumn
							.hashCode());
			result = prime * result
					+ ((idDbColumn == null) ? 0 : idDbColumn.hashCode());
			result = prime * result
					+ ((idDbType == null) ? 0 : idDbType.hashCode());
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			TChartScope other = (TChartScope) obj;
			if (caption == null) {
				if (other.caption != null)
					return false;
			} else if (!caption.equals(other.caption))
				return false;
			if (descriptionDbColumn == null) {
				if (other.descriptionDbColumn != null)
					return false;
			} else if (!descriptionDbColumn.equals(other.descriptionDbColumn))
				return false;
			if (idDbColumn == null) {
				if (other.idDbColumn != null)
					return false;
			} else if (!idDbColumn.equals(other.idDbColumn))
				return false;
			if (idDbType == null) {
				if (other.idDbType != null)
					return false;
			} else if (!idDbType.equals(other.idDbType))
				return false;
			return true;
		}
	}

}
