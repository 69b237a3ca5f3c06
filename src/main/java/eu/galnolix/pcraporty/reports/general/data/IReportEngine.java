package eu.galnolix.pcraporty.reports.general.data;

import eu.galnolix.pcraporty.chart.ui.TStandardChartModule;
import eu.galnolix.ui.IUIActionRunner;

import java.sql.ResultSet;
import java.util.Collection;

/**
 * Interfejs dla silnika raportów.
 * 
 * @param <H>
 *            klasa nagłówka raportu
 * @param <P>
 *            klasa parametrów raportu
 */
public interface IReportEngine<H, P> {

	/**
	 * Wygenerować raport. Zajrzyj do opisu interfejsu IUIActionRunner, żeby
	 * zrozumieć, po co mi tu potrzebny ten wskaźnik.
	 */
	void runReport(IUIActionRunner actionRunner, P params) throws Exception;

	/**
	 * Zakres czasowy i nazwa raportu.
	 */
	H getRaportHeader();

	/**
	 * Odczytuje dane do analizy wykresowej dla podanych zakresów.
	 * 
	 * @param scopes
	 */
	ResultSet readDataForChartAnalisis(Collection<TStandardChartModule.TChartScope> scopes);

}
