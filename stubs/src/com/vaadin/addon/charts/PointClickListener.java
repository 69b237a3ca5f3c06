// Stand-in for the Vaadin Charts add-on's PointClickListener: told which point of the chart was clicked.
package com.vaadin.addon.charts;

import java.io.Serializable;

public interface PointClickListener extends Serializable {

    void onClick(PointClickEvent event);
}
