/*
 * Builds bar and column charts from ChartData lists, using either Vaadin Charts
 * (TAbstractVaadinCharts and its subclasses, which return a Chart) or DCharts
 * (AbstractChartCreator and its subclasses, which return a DCharts). Both hierarchies use a
 * create() method that runs fixed steps in order, and each step fills protected fields that later
 * steps read. Multi-category data is a map from category name to a list of ChartData. Element i of
 * every list forms series i, and the first list supplies the series labels and colors. Clicks are
 * mapped back to a ChartData through the category key and the series index, then passed to an
 * IChartSerieClickListener.
 */
package eu.galnolix.pcraporty.chart.ui;

import com.vaadin.addon.charts.Chart;
import com.vaadin.addon.charts.LegendItemClickEvent;
import com.vaadin.addon.charts.LegendItemClickListener;
import com.vaadin.addon.charts.PointClickEvent;
import com.vaadin.addon.charts.PointClickListener;
import com.vaadin.addon.charts.model.ChartType;
import com.vaadin.addon.charts.model.Configuration;
import com.vaadin.addon.charts.model.Cursor;
import com.vaadin.addon.charts.model.ListSeries;
import com.vaadin.addon.charts.model.PlotOptionsColumn;
import com.vaadin.addon.charts.model.XAxis;
import com.vaadin.addon.charts.model.YAxis;
import com.vaadin.addon.charts.model.style.SolidColor;
import com.vaadin.data.Item;
import com.vaadin.server.Page;
import com.vaadin.ui.Component;
import com.vaadin.ui.UI;

import eu.galnolix.pcraporty.chart.data.ChartData;
import eu.galnolix.pcraporty.chart.data.IChartSerieClickListener;
import eu.galnolix.pcutils.TMapBuilder;
import eu.galnolix.pcutils.TObjectUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.dussan.vaadin.dcharts.DCharts;
import org.dussan.vaadin.dcharts.base.elements.PointLabels;
import org.dussan.vaadin.dcharts.base.elements.XYaxis;
import org.dussan.vaadin.dcharts.base.elements.XYseries;
import org.dussan.vaadin.dcharts.data.DataSeries;
import org.dussan.vaadin.dcharts.data.Ticks;
import org.dussan.vaadin.dcharts.events.click.ChartDataClickEvent;
import org.dussan.vaadin.dcharts.events.click.ChartDataClickHandler;
import org.dussan.vaadin.dcharts.metadata.LegendPlacements;
import org.dussan.vaadin.dcharts.metadata.SeriesToggles;
import org.dussan.vaadin.dcharts.metadata.TooltipAxes;
import org.dussan.vaadin.dcharts.metadata.XYaxes;
import org.dussan.vaadin.dcharts.metadata.locations.PointLabelLocations;
import org.dussan.vaadin.dcharts.metadata.locations.TooltipLocations;
import org.dussan.vaadin.dcharts.metadata.renderers.AxisRenderers;
import org.dussan.vaadin.dcharts.metadata.renderers.LegendRenderers;
import org.dussan.vaadin.dcharts.metadata.renderers.SeriesRenderers;
import org.dussan.vaadin.dcharts.metadata.renderers.TickRenderers;
import org.dussan.vaadin.dcharts.options.Axes;
import org.dussan.vaadin.dcharts.options.Highlighter;
import org.dussan.vaadin.dcharts.options.Legend;
import org.dussan.vaadin.dcharts.options.Options;
import org.dussan.vaadin.dcharts.options.Series;
import org.dussan.vaadin.dcharts.options.SeriesDefaults;
import org.dussan.vaadin.dcharts.renderers.legend.EnhancedLegendRenderer;

public class ChartCreator {
    
    /**
     * Length limit passed to TObjectUtil's substring helpers for the Vaadin y-axis title and the
     * multi-bar series labels.
     */
    private static final byte MAX_TICK_LENGHT = 15;

    /**
     * Delegates to the listener overload of createBarChart, so the result is a Vaadin Chart, not a
     * DCharts.
     */
    public static <T> Component createInteractiveBarChart(String tick, List<ChartData<T>> chartDatas, Object maxValue, IChartSerieClickListener<T> listener) {
	return createBarChart(tick, chartDatas, maxValue, listener);
    }
    
    /**
     * Returns the creator without building it, so the caller can still set the legend, tooltip or
     * listeners before calling create().
     */
    public static <T> BarChartCreator<T> getBarChart(String tick, List<ChartData<T>> chartDatas, Object maxValue) {
	return new BarChartCreator<T>(chartDatas, tick, maxValue);
    }
    
    public static <T> Component createBarChart(String tick, List<ChartData<T>> chartDatas, Object maxValue) {
	return getBarChart(tick, chartDatas, maxValue).create();
    }
    
    /**
     * Map keys become the category ticks, and index i across the lists becomes bar series i;
     * legend and tooltip are switched on.
     */
    public static <T> DCharts createMultiBarChart(Map<String, List<ChartData<T>>> chartData, Object maxValue) {
	    return new MultiBarChartCreator<T>(chartData, maxValue)
	    	.setShowLegend(true)
	    	.setShowTooltip(true)
	    	.create();
    }
    
    /**
     * Wraps the list in a one-entry map keyed by tick, which gives one category and one series per
     * ChartData. Because the drill-down listener reports false, the pointer cursor appears only
     * when listener is non-null, and no Item drill-down is acted on.
     */
    public static <T> Component createBarChart(String tick, List<ChartData<T>> chartDatas, Object maxValue, IChartSerieClickListener<T> listener) {
	    IDrillDownListener drillDownListener = new IDrillDownListener() {
			
			@Override
			public void processGoBack() {
				
			}		
			
			@Override
			public void processDrillDown(Item item) {
				
			}

			@Override
			public boolean isDrillDownPossible() {
				return false;
			}
		};
		return new TMultiVaadinChart<T>(new TVaadinChartParams<T>()
			.setCategory(tick)
			.setDisplayedValue("")
			.setChartData(new TMapBuilder<String, List<ChartData<T>>>()
				.setParam(tick, chartDatas)
				.build())
			.setDrillDownListener(drillDownListener)
			.setClickListener(listener))
		.create();
    }
    
    /**
     * The params must hold a non-null chart-data map, because the x axis reads its key set before
     * createSeries checks for emptiness.
     */
    public static <T> Chart createBarChart(TVaadinChartParams<T> params) {
		return new TMultiVaadinChart<T>(params).create();
	}
    
    /**
     * Base for Vaadin Chart builders: subclasses supply the categories, titles and series, and
     * create() assembles them into one configuration.
     */
    public static abstract class TAbstractVaadinCharts<T> {
    	
    	protected XAxis xAxis;
    	
    	protected YAxis yAxis;
    	
    	protected Configuration configuration;
    	
    	protected PlotOptionsColumn plotOptionsColumn;
    	
    	protected Chart chart;
    	
    	protected List<com.vaadin.addon.charts.model.Series> series;
    	
    	protected abstract String[] getCategories();
    	
    	protected abstract String getCategoryTitle();
    	
    	protected abstract String getYAxisTitle();
    	
    	protected abstract ChartType getChartType();
    	
    	protected abstract void createSeries();
    	
    	/**
    	 * Order matters: initSeries gives createSeries a fresh list, createChart provides the
    	 * configuration that createConfiguration fills, series must exist before they are handed
    	 * to the configuration, and listeners need the chart object.
    	 */
    	public Chart create() {
    		initSeries();
    		createChart();
    		createXAxis();
    		createYAxis();
    		createSeries();
    		createConfiguration();
    		createClickListener();
    		return drawChart();
    	}
    	
    	private void initSeries() {
    		series = new ArrayList<com.vaadin.addon.charts.model.Series>();
		}

    	protected Chart drawChart() {
    		chart.drawChart(configuration);
    		chart.setSizeFull();
    		
    		chart.getConfiguration().getLegend();
    		return chart;
    	}
    	
    	/**
    	 * Uses the browser's locale only inside a UI with a current page and web browser;
    	 * otherwise it falls back to the JVM default.
    	 */
    	public Locale getWebBrowserOrServerLocale() {
    	   if (UI.getCurrent() == null) {
    	       return Locale.getDefault();
    	   } else {
    	       return Page.getCurrent() != null && Page.getCurrent().getWebBrowser() != null ?
    	       Page.getCurrent().getWebBrowser().getLocale() :
    	       Locale.getDefault();
    	   }
    	}
    	
    	/**
    	 * Always creates a COLUMN chart and keeps a reference to its configuration, which the
    	 * later steps fill.
    	 */
    	protected void createChart() {
    		chart = new Chart(ChartType.COLUMN);
    		chart.setLocale(getWebBrowserOrServerLocale());
    		configuration = chart.getConfiguration();
    	}
    	
    	protected void createXAxis() {
    		xAxis = new XAxis();
    		xAxis.setCategories(getCategories());
    		xAxis.setTitle(getCategoryTitle());
    	}
    	
    	protected void createYAxis() {
    		yAxis = new YAxis();
    		yAxis.setTitle(getYAxisTitle());
    	}
    	
    	protected void createConfiguration() {
    		configuration.setSeries(series);
    		configuration.addxAxis(xAxis);
    		configuration.addyAxis(yAxis);
    	}
    	
    	protected void createClickListener() {

    	}

    }
    
    /**
     * Single-category builder: the only category is tick, and each ChartData becomes its own
     * one-value series with its own color.
     */
    public static class TSimpleBarCharts<T> extends TAbstractVaadinCharts<T> {
    	
    	private String tick;
    	
    	private List<ChartData<T>> chartDatas;
    	
    	private Object maxValue;
    	
    	public TSimpleBarCharts(String tick, List<ChartData<T>> chartDatas, Object maxValue) {
    		this.tick = tick;
    		this.chartDatas = chartDatas;
    		this.maxValue = maxValue;
    	}

		@Override
		protected String[] getCategories() {
			return new String[] {tick};
		}

		@Override
		protected ChartType getChartType() {
			return ChartType.COLUMN;
		}
    	
		@Override
    	protected void createYAxis() {
    		super.createYAxis();
    		// maxValue must be a Number or null here; any other type throws ClassCastException.
    		yAxis.setMax((Number) maxValue);
    	}
    	
    	protected void createSeries() {
    		for(ChartData<T> data : chartDatas) {
    			ListSeries listSeries = new ListSeries(data.getLabel(), (Number) data.getValue());
    			PlotOptionsColumn plotOptions = new PlotOptionsColumn();
    			plotOptions.setColor(new SolidColor(data.getColor()));
    			listSeries.setPlotOptions(plotOptions);
    			series.add(listSeries);
    		}
    	}
    	
    	@Override
    	protected void createConfiguration() {
    		super.createConfiguration();
    		// The legend is removed, and the title is set from getYAxisTitle, which returns null
    		// in this class.
    		configuration.setLegend(null);
    		configuration.setTitle(getYAxisTitle());
    	}
    	
		@Override
		protected String getCategoryTitle() {
			return tick;
		}

		@Override
		protected String getYAxisTitle() {
			return null;
		}
    }
    
    /**
     * Builds a column chart from the params' map: each key is a category, and series i takes the
     * i-th ChartData of every list. It wires point and legend clicks back to those ChartData
     * objects.
     */
    public static class TMultiVaadinChart<T> extends TAbstractVaadinCharts<T> {
    	
    	private TVaadinChartParams<T> params;
    	
    	public TMultiVaadinChart(TVaadinChartParams<T> params) {
    		this.params = params;
    	}

		@Override
		protected String[] getCategories() {
			// Categories follow the map's iteration order, which is the same order getValues
			// reads, so each value lines up with its category.
			return getChartData().keySet().toArray(new String[getChartData().keySet().size()]);
		}

		@Override
		protected String getCategoryTitle() {
			return params.getCategory();
		}

		@Override
		protected String getYAxisTitle() {
			return TObjectUtil.substringSequence(MAX_TICK_LENGHT, params.getDisplayedValue());
		}

		@Override
		protected ChartType getChartType() {
			return ChartType.COLUMN;
		}
		
		@Override
		protected void createConfiguration() {
			super.createConfiguration();
			PlotOptionsColumn column = new PlotOptionsColumn();
			// The pointer cursor signals clickable bars, when either drill-down is possible or a
			// click listener is set.
			column.setCursor(params.getDrillDownListener().isDrillDownPossible() || params.getClickListener() != null  ? 
					Cursor.POINTER : Cursor.NONE);

			configuration.setPlotOptions(column);
			configuration.setTitle(params.getTitle());
		}
		
		@Override
		protected void createClickListener() {
			chart.addPointClickListener(new PointClickListener() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void onClick(PointClickEvent event) {
					// Finds the ChartData by category and by the series' position in the series
					// list. For example, clicking the second series in category "B" yields
					// chartData.get("B").get(1).
					ChartData<T> chartData = getChartData().get(event.getCategory()).get(series.indexOf(event.getSeries()));
					fireClickListenerIfPossible(chartData);
					// Drill-down happens after the click listener is notified, and only when the
					// payload is an Item.
					if(chartData.getData() instanceof Item) {
						params.getDrillDownListener().processDrillDown((Item) chartData.getData());
					}
				}
			});
			chart.addLegendItemClickListener(new LegendItemClickListener() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void onClick(LegendItemClickEvent event) {
					// Legend entries correspond to series labeled from the first key's list, so
					// the ChartData is taken from that list.
					String key = getChartData().keySet().iterator().next();
					ChartData<T> chartData = getChartData().get(key).get(series.indexOf(event.getSeries()));
					// When a listener handled the click, the series is forced visible, so the
					// legend click notifies the listener instead of hiding the series.
					if(fireClickListenerIfPossible(chartData)) {
						ListSeries listSeries = (ListSeries) event.getSeries();
						listSeries.setVisible(true);
					}
				}
			});
			// A caller-supplied legend listener is added after the built-in one.
			if(params.getLegendItemClickListener() != null) {
				chart.addLegendItemClickListener(params.getLegendItemClickListener());
			}
		}

		/**
		 * Returns whether a listener was notified; the legend handler uses this to decide on
		 * keeping the series visible.
		 */
		private boolean fireClickListenerIfPossible(ChartData<T> chartData) {
			IChartSerieClickListener<T> clickListener = params.getClickListener();
			if(clickListener != null) {
				clickListener.onClick(chartData);
				return true;
			}
			return false;
		}

		@Override
		protected void createSeries() {
			Map<String, List<ChartData<T>>> chartDatas = getChartData();
			if(TObjectUtil.nullOrEmpty(chartDatas)) {
				return;
			}
			String key = chartDatas.keySet().iterator().next();
			int i = 0;
			for(ChartData<T> chartData : chartDatas.get(key)) {
				// Example: {"Jan": [a1, b1], "Feb": [a2, b2]} gives series a1's label with values
				// [a1, a2], then b1's label with [b1, b2]. A null color keeps the chart's default
				// color.
				ListSeries listSeries = new ListSeries(chartData.getLabel(), MultiBarChartCreator.getValues(i++, chartDatas));
				if(chartData.getColor() != null) {
					PlotOptionsColumn options = new PlotOptionsColumn();
					options.setColor(new SolidColor(chartData.getColor()));
					listSeries.setPlotOptions(options);
				}
				series.add(listSeries);
			}
		}
		
		private Map<String, List<ChartData<T>>> getChartData() {
			return params.getChartData();
		}

    }
    
    /**
     * Fluent parameter holder for TMultiVaadinChart; each setter returns this for chaining.
     */
    public static class TVaadinChartParams<T> {
    	
    	private Map<String, List<ChartData<T>>> chartData;
    	
    	private String displayedValue, title, category;
    	
    	private IDrillDownListener listener;
    	
    	private IChartSerieClickListener<T> clickListener;
    	
    	private LegendItemClickListener legendItemClickListener;
    	
    	public Map<String, List<ChartData<T>>> getChartData() {
    		return chartData;
    	}
    	
    	public TVaadinChartParams<T> setChartData(Map<String, List<ChartData<T>>> chartDatas) {
    		this.chartData = chartDatas;
    		return this;
    	}
    	
    	public String getDisplayedValue() {
    		return displayedValue;
    	}
    	
    	public TVaadinChartParams<T> setDisplayedValue(String displayedValue) {
    		this.displayedValue = displayedValue;
    		return this;
    	}
    	
    	public String getTitle() {
    		return title;
    	}
    	
    	public TVaadinChartParams<T> setTitle(String title) {
    		this.title = title;
    		return this;
    	}
    	
    	public String getCategory() {
    		return category;
    	}
    	
		public TVaadinChartParams<T> setCategory(String category) {
			this.category = category;
			return this;
		}
		
		public IDrillDownListener getDrillDownListener() {
			// Never returns null: when unset, it builds a new listener that does nothing and
			// reports that drill-down is impossible.
			return listener == null ? getDummyDrillDownListener() : listener;
		}
		
		public TVaadinChartParams<T> setDrillDownListener(IDrillDownListener listener) {
			this.listener = listener;
			return this;
		}
		
		public IChartSerieClickListener<T> getClickListener() {
			return clickListener;
		}
		
		public TVaadinChartParams<T> setClickListener(IChartSerieClickListener<T> clickListener) {
			this.clickListener = clickListener;
			return this;
		}
		
		public LegendItemClickListener getLegendItemClickListener() {
			return legendItemClickListener;
		}
		
		public TVaadinChartParams<T> setLegendItemClickListener(LegendItemClickListener legendItemClickListener) {
			this.legendItemClickListener = legendItemClickListener;
			return this;
		}
		
		private IDrillDownListener getDummyDrillDownListener() {
			return new IDrillDownListener() {
				
				@Override
				public void processGoBack() {
					
				}		
				
				@Override
				public void processDrillDown(Item item) {
					
				}

				@Override
				public boolean isDrillDownPossible() {
					return false;
				}
			};
		}
		
    }
    
    /**
     * DCharts builder for bar charts. create() builds the axes, highlighter, data series and
     * options, then the legend and the click handler, and shows the chart.
     */
    public static abstract class AbstractChartCreator<T> implements IChartCreator {
	private List<ChartData<T>> chartDatas;
	private String tick;
	protected Series series;
	protected DataSeries dataSeries;
	protected Axes axes;
	protected Highlighter highlighter;
	protected SeriesDefaults seriesDefaults;
	protected Legend legend;
	protected Options options;
	/**
	 * This creator's scale, read by create(). Anything other than a Number means no Y axis limits
	 * are set.
	 */
	Object maxValue;
	
	/**
	 * Created on the first registerListener call; a null list means no click handler is installed.
	 */
	private List<IChartSerieClickListener<T>> listeners;
	
	private boolean showTooltip;
	
	private boolean showLegend;
	
	
	public AbstractChartCreator(List<ChartData<T>> chartDatas, String tick, Object maxValue, IChartSerieClickListener<T> listener) {
	    this(chartDatas, tick, maxValue);
	    registerListener(listener);
	}
	
	public AbstractChartCreator() {
		
	}
	
	public AbstractChartCreator(List<ChartData<T>> chartDatas, String tick, Object maxValue) {
	    this.chartDatas = chartDatas;
	    this.tick = tick;
	    this.maxValue = maxValue;
	}
	
	/**
	 * The tooltip sits north of the bar and shows both axes; createOptions attaches it only in
	 * some cases.
	 */
	protected void createSimpleHighlighter() {
		highlighter = new Highlighter()
			.setShow(true)
			.setShowTooltip(true)
			.setTooltipAlwaysVisible(true)
			.setKeepTooltipInsideChart(true)
			.setTooltipLocation(TooltipLocations.NORTH)
			.setTooltipAxes(TooltipAxes.XY_BAR);
	}
	
	public boolean isShowTooltip() {
		return showTooltip;
	}
	
	public AbstractChartCreator<T> setShowTooltip(boolean showTooltip) {
		this.showTooltip = showTooltip;
		return this;
	}

	public void registerListener(IChartSerieClickListener<T> listener) {
	    // Creates the list on first use, so listeners can be added even when none were given to
	    // the constructor.
	    if(TObjectUtil.nullOrEmpty(listeners)) {
		listeners = new ArrayList<IChartSerieClickListener<T>>();
	    }
	    listeners.add(listener);
	}
	
	/**
	 * MultiBarChartCreator never sets this list, so there this is always false.
	 */
	protected boolean isMoreThanOneSerie() {
		return !TObjectUtil.nullOrEmpty(chartDatas) && chartDatas.size() > 1;
	}
	
	public boolean isShowLegend() {
		return showLegend;
	}
	
	public AbstractChartCreator<T> setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
		return this;
	}

	abstract SeriesRenderers getRendererType();

	@Override
	public DCharts create() {
	    createAxis();
	    createSimpleHighlighter();
	    createAndFillDataSeries();
	    createOptions();
	    if(isShowLegend()) {
	    	createLegend();
	    }
	    DCharts chart = new DCharts()
		    .setDataSeries(dataSeries)
		    .setOptions(options);
	    initListener(chart);
	    return chart.show();
	}

	/**
	 * Installs a handler only when listeners exist. The handler maps the clicked series index to
	 * the matching element of chartDatas and passes it to every listener; events without a series
	 * index are ignored.
	 */
	private void initListener(DCharts chart) {
	    if(!TObjectUtil.nullOrEmpty(listeners)) {
		chart.setEnableChartDataClickEvent(true);
		chart.addHandler(new ChartDataClickHandler() {
		    @Override
		    public void onChartDataClick(ChartDataClickEvent event) {
			if(!TObjectUtil.nullOrEmpty(listeners)) {
			    for(IChartSerieClickListener<T> listener : listeners) {
				if(event != null && event.getChartData() != null && event.getChartData().getSeriesIndex() != null) {
				    listener.onClick(chartDatas.get(event.getChartData().getSeriesIndex().intValue()));
				}
			    }
			}
		    }
		});
	    }
	}

	/**
	 * One series per ChartData, each holding its single value, with the value label shown above
	 * the bar.
	 */
	protected void createAndFillDataSeries() {
	    this.seriesDefaults = new SeriesDefaults()
		    .setRenderer(getRendererType())
		    .setPointLabels(new PointLabels()
			    .setShow(true)
			    .setLocation(PointLabelLocations.NORTH));
	    this.series = new Series();
	    this.dataSeries = new DataSeries();
	    for (ChartData<T> chartData : chartDatas) {
		dataSeries.add(new Object[]{ chartData.getValue() });
		series.addSeries(new XYseries().setLabel(chartData.getLabel()).setColor(chartData.getColor()));
	    }
	}
	
	protected void createOptions() {
	    this.options = new Options()
		    .setSeries(series)
		    .setSeriesDefaults(seriesDefaults)
		    .setAxes(axes).setAnimate(true);
	    // The highlighter tooltip is attached when there are several series or when tooltips were
	    // requested.
	    if (isMoreThanOneSerie() || isShowTooltip()) {
	    	this.options.setHighlighter(highlighter);
	    }
	}

	/**
	 * The category x axis has the single tick. Y bounds are set only when maxValue is a Number:
	 * the minimum is 0 and the maximum is the padded value from countMaxNormalizedToHoundred.
	 */
	protected void createAxis() {
	    this.axes = new Axes()
		    .addAxis(new XYaxis()
			    .setRenderer(AxisRenderers.CATEGORY)
			    .setTickRenderer(TickRenderers.AXIS)
			    .setTickSpacing(10)
			    .setTicks(new Ticks().add(tick)))
		    ;
	    Object maxScale = maxValue;
	    if (maxScale instanceof Number) {
		this.axes.addAxis(new XYaxis().setAxis(XYaxes.Y)
			.setMax(countMaxNormalizedToHoundred((Number) maxScale))
			.setMin(0.));
	    }
	}
	
	/**
	 * Adds 40% and then moves up to the next multiple of ten. For example, 40 gives 40 + 16 = 56,
	 * 56 % 10 = 6, so 56 + 4 = 60.00. A result already on a multiple of ten still moves up: 50
	 * gives 70, then 80.00.
	 */
	protected BigDecimal countMaxNormalizedToHoundred(Number maxScale) {
	    double result = (maxScale.doubleValue() + (maxScale.doubleValue() / 2.5));
	    result += (10d - (result % 10d));
	    return BigDecimal.valueOf(result).setScale(2, RoundingMode.HALF_UP);
	}
	
	/**
	 * Enhanced legend placed inside the plot; clicking an entry toggles that series and replots.
	 */
	protected void createLegend() {
	    legend = new Legend()
		    .setShow(true)
		    .setRenderer(LegendRenderers.ENHANCED)
		    .setRendererOptions(new EnhancedLegendRenderer()
			    .setSeriesToggle(SeriesToggles.FAST)
			    .setSeriesToggleReplot(true))
		    .setPlacement(LegendPlacements.INSIDE);
	    this.options.setLegend(legend);
	}
    }
    
    /**
     * Multi-category DCharts bar chart over a map from category to list. It uses the inherited
     * no-argument constructor, so the inherited list and tick stay null.
     */
    public static class MultiBarChartCreator<T> extends AbstractChartCreator<T> {
	private Map<String, List<ChartData<T>>> chartDatas;

	public MultiBarChartCreator(Map<String, List<ChartData<T>>> chartDatas, Object maxValue) {
		this.chartDatas = chartDatas;
		this.maxValue = maxValue;
	}

	/**
	 * Unlike the parent, no point labels are shown, and labels are shortened with MAX_TICK_LENGHT.
	 */
	protected void createAndFillDataSeries() {
	    this.seriesDefaults = new SeriesDefaults()
		    .setRenderer(getRendererType());
	    this.series = new Series();
	    this.dataSeries = new DataSeries();
	    // The map must be non-empty, because iterator().next() throws NoSuchElementException
	    // otherwise.
	    String key = chartDatas.keySet().iterator().next();
	    int i = 0;
	    for (ChartData<T> chartData : chartDatas.get(key)) {
		// Each row holds series i's value in every category, in key order.
		dataSeries.add((Object[]) getValues(i++, chartDatas));
		series.addSeries(new XYseries().setColor(chartData.getColor())
			.setLabel(TObjectUtil.subStringIfNecessary(MAX_TICK_LENGHT, chartData.getLabel())));
	    }
	}

	/**
	 * Collects element serieIndex from every list, in key order. For example, index 1 of {"A": [x,
	 * y], "B": [z, w]} gives [y.value, w.value]. Every list needs that index, and every value must
	 * be a Number.
	 */
	public static <T> Number[] getValues(int serieIndex, Map<String, List<ChartData<T>>> chartDatas) {
	    List<Number> values = new ArrayList<Number>();
	    for (String key : chartDatas.keySet()) {
		List<ChartData<T>> chartData = chartDatas.get(key);
		values.add((Number) chartData.get(serieIndex).getValue());
	    }
	    return values.toArray(new Number[values.size()]);
	}

	/**
	 * Category ticks are the map keys; the y axis is bounded the same way as in the parent.
	 */
	protected void createAxis() {
	    this.axes = new Axes()
		    .addAxis(new XYaxis()
			    .setRenderer(AxisRenderers.CATEGORY)
				.setAutoscale(true)
					    .setTicks(new Ticks().add(getCuttedTicks())));
	    Object maxScale = maxValue;
	    if (maxScale instanceof Number) {
		this.axes.addAxis(new XYaxis().setAxis(XYaxes.Y)
			.setMax(countMaxNormalizedToHoundred((Number) maxScale))
			.setMin(0.));
	    }
	}

	@Override
	SeriesRenderers getRendererType() {
	    return SeriesRenderers.BAR;
	}
	
	/**
	 * Returns the keys as they are, in the same iteration order that getValues uses, so each tick
	 * matches its values.
	 */
	private Object[] getCuttedTicks() {
	    List<Object> ticks = new ArrayList<Object>();
	    for (String key : chartDatas.keySet()) {
		ticks.add(key);
	    }
	    return ticks.toArray(new Object[ticks.size()]);
	}
    }
    
    /**
     * Single-category bar chart with one bar series per ChartData.
     */
    public static class BarChartCreator<T> extends AbstractChartCreator<T> {

	public BarChartCreator(List<ChartData<T>> chartDatas, String tick, Object maxValue, IChartSerieClickListener<T> listener) {
	    super(chartDatas, tick, maxValue, listener);
	}
	
	public BarChartCreator(List<ChartData<T>> chartDatas, String tick, Object maxValue) {
	    super(chartDatas, tick, maxValue);
	}
	
	@Override
	SeriesRenderers getRendererType() {
	    return SeriesRenderers.BAR;
	}
	
    }
    
    /**
     * TMultiVaadinChart calls processDrillDown when a clicked bar's payload is an Item, and uses
     * isDrillDownPossible to choose the cursor.
     */
    public interface IDrillDownListener {
    	
    	void processDrillDown(Item item);
    	
    	void processGoBack();
    	
    	public boolean isDrillDownPossible();
    	
    }
    
    /**
     * Common create() contract for the DCharts builders.
     */
    private interface IChartCreator {
    	
    	DCharts create();
    	
    }

}
