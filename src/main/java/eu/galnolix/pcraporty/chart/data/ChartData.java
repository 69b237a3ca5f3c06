/*
 * Mutable holder for one bar of a chart: a label, a value, a color and an optional payload of type
 * T that click listeners get back. Setters return this so calls can be chained, as in new
 * ChartData<T>().setLabel(..).setValue(..).
 */
package eu.galnolix.pcraporty.chart.data;

public class ChartData<T> {
	
	private String label, color;

	/**
	 * Typed as Object, but ChartCreator casts it to Number when it builds series, so any other
	 * type fails there.
	 */
	private Object value;
	
	private T data;
	
	public ChartData(String label, Object value, String color) {
		super();
		this.label = label;
		this.value = value;
		this.color = color;
	}
	
	public ChartData(String label, Object value) {
		super();
		this.label = label;
		this.value = value;
	}
	
	public ChartData() {
		
	}

	public String getLabel() {
		return label;
	}

	public ChartData<T> setLabel(String label) {
		this.label = label;
		return this;
	}

	public Object getValue() {
		return value;
	}

	public ChartData<T> setValue(Object value) {
		this.value = value;
		return this;
	}

	public String getColor() {
		return color;
	}

	public ChartData<T> setColor(String color) {
		this.color = color;
		return this;
	}

	public T getData() {
		return data;
	}

	public ChartData<T> setData(T data) {
		this.data = data;
		return this;
	}
}
