/*
 * Holds the saved state of a report view as one Serializable value. That state covers the sort
 * order, the show-zeros switch, a collection of filter data and the dimension and measure
 * selection.
 */
package eu.galnolix.pcraporty.hurtownia.ui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class THDKonfigSerializable implements Serializable {

    private static final long serialVersionUID = 1L;

    private String[] sortedPropertyIds;
    private Boolean[] sortAscending;
    /**
     * Defaults to false and an empty list, so a fresh object has no filters; the setters can still
     * replace either with null.
     */
    private Boolean showZeros = false;
    private Collection<Serializable> hdFilters = new ArrayList<>();
    private Serializable dimAndMeasure;

    /**
     * Getters return the stored arrays and collection themselves, so changes made through them
     * alter this object.
     */
    public String[] getSortedPropertyIds() {
        return sortedPropertyIds;
    }

    public void setSortedPropertyIds(String[] sortedPropertyIds) {
        this.sortedPropertyIds = sortedPropertyIds;
    }

    public Boolean[] getSortAscending() {
        return sortAscending;
    }

    public void setSortAscending(Boolean[] sortAscending) {
        this.sortAscending = sortAscending;
    }

    public Boolean getShowZeros() {
        return showZeros;
    }

    public void setShowZeros(Boolean showZeros) {
        this.showZeros = showZeros;
    }

    public Collection<Serializable> getHdFilters() {
        return hdFilters;
    }

    public void setHdFilters(Collection<Serializable> hdFilters) {
        this.hdFilters = hdFilters;
    }

    public Serializable getDimAndMeasure() {
        return dimAndMeasure;
    }

    public void setDimAndMeasure(Serializable dimAndMeasure) {
        this.dimAndMeasure = dimAndMeasure;
    }
}
