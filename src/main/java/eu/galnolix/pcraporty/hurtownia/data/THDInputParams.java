/*
 * Holds one report request: the main table, ordered dimensions, measures, dimension and additional
 * filters, a sorter and a zero-row flag. Each setter returns this for chaining and stores the
 * collection it receives without copying it. Only the table name is set by the constructor.
 * Everything else starts as null or false until set.
 */
package eu.galnolix.pcraporty.hurtownia.data;

import java.util.Collection;
import java.util.LinkedList;

class THDInputParams implements IHDInputParams {
	
	private LinkedList<IHDDimensionParam> dimensions;
	private Collection<IHDMeasureParam> measures;
	private Collection<IHDFilter> dimensionFilters;
	private Collection<IHDFilter> additionalFilters;
	private IHDSorter sorter;
	private boolean zerosVisible;
	private String tableName;


	public THDInputParams(String tableName) {
		this.tableName = tableName;
	}
	
	@Override
	public LinkedList<IHDDimensionParam> getDimensions() {
		return dimensions;
	}

	@Override
	public IHDInputParams setDimensions(LinkedList<IHDDimensionParam> dimensions) {
		this.dimensions = dimensions;
		return this;
	}

	@Override
	public Collection<IHDMeasureParam> getMeasures() {
		return measures;
	}

	@Override
	public IHDInputParams setMeasures(Collection<IHDMeasureParam> measures) {
		this.measures = measures;
		return this;
	}

	@Override
	public Collection<IHDFilter> getDimensionFilters() {
		return dimensionFilters;
	}

	@Override
	public IHDInputParams setDimensionFilters(Collection<IHDFilter> dimensinFilters) {
		this.dimensionFilters = dimensinFilters;
		return this;
	}
	
	@Override
	public Collection<IHDFilter> getAdditionalFilters() {
		return additionalFilters;
	}
	
	@Override
	public IHDInputParams setAdditionalFilters(Collection<IHDFilter> additionalFilters) {
		this.additionalFilters = additionalFilters;
		return this;
	}

	@Override
	public IHDSorter getSorter() {
		return sorter;
	}

	@Override
	public IHDInputParams setSorter(IHDSorter sorter) {
		this.sorter = sorter;
		return this;
	}
	
	@Override
	public boolean areZerosVisible() {
		return zerosVisible;
	}
	
	@Override
	public IHDInputParams setZerosVisible(boolean zerosVisible) {
		this.zerosVisible = zerosVisible;
		return this;
	}

	@Override
	public String getMainTableName() {
		return tableName;
	}

	@Override
	public IHDInputParams setMainTableName(String tb) {
		this.tableName = tb;
		return this;
	}

	/**
	 * Expects measures, dimensions, additional filters and the sorter all to be set; if any is
	 * null, a NullPointerException is thrown. Dimension filters are not printed.
	 */
	@Override
	public String buildDebugInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("Tabela: ");
		sb.append(getMainTableName());
		sb.append("<br/>");
		
		sb.append("<br/>");
		sb.append("Miary: ");
		for (IHDMeasureParam m: getMeasures()){
			sb.append(m.getPropertyId());
			sb.append(" ");
		}
		sb.append("<br/>");
		sb.append("<br/>");
		sb.append("Wymiary: <br/><table>");
		for (IHDDimensionParam d: getDimensions())
			sb.append(d.buildDebugInfo());
		sb.append("</table>");
		sb.append("<br/>");
		sb.append("<br/>");
		sb.append("Filtry:<br/>");
		for (IHDFilter f : getAdditionalFilters()) {
			sb.append(f.buildDebugInfo());
			sb.append("<br/>");
		}
		sb.append("Pokaż zerowe: " + areZerosVisible() +"<br/>");
		sb.append("<br/>");
		sb.append("Sortowanie: <br/>");
		// Prints one line per sort entry as "property value". Each value is cast to String, so a
		// value of any other type throws ClassCastException.
		for(String p: sorter.getPropertyIdsToSort().keySet()){
			sb.append(p);
			sb.append(" ");
			sb.append((String) sorter.getPropertyIdsToSort().get(p));
			sb.append("<br/>");
		}
		return sb.toString();
	}
}
