// Stand-in for the Vaadin Charts add-on's LegendItemClickListener: told which legend entry (series) was clicked.
package com.vaadin.addon.charts;

import java.io.Serializable;

public interface LegendItemClickListener extends Serializable {

    void onClick(LegendItemClickEvent event);
}
