/*
 * Subclasses the summary basket data container TKoszykiZbiorczoContainer without adding anything,
 * passing the database straight to the parent constructor.
 */
package eu.galnolix.pcraporty.pcm7.reports.basketreport.ui;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.reports.koszyki.data.TKoszykiZbiorczoContainer;

public class TPCM7KoszykiChart extends TKoszykiZbiorczoContainer {

	private static final long serialVersionUID = 1L;

	public TPCM7KoszykiChart(TJPADatabase db) {
		super(db);
	}

}
