/*
 * Parameter panel for the summary basket report. It inherits the shop and hour-range fields, with
 * their loading, collecting and validation, from TKoszykiParamPanel. It changes only the report
 * type, the table it builds (taken from TKoszykiZbiorczoViewer) and the window captions, which use
 * the basket.summary.report message.
 */
package eu.galnolix.pcraporty.reports.koszyki.ui;

import com.vaadin.ui.Table;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;

public class TKoszykiZbiorczoParamPanel extends TKoszykiParamPanel
{
	private static final long serialVersionUID = 1L;

	public TKoszykiZbiorczoParamPanel( TJPADatabase db , TShortcutForm.ShortcutFormMode mode )
	{
		super( db , mode );
	}

	@Override
	public TTypRaportu getTypRaportu( )
	{
		return TTypRaportu.KoszykowyZbiorczy;
	}

	@Override
	public Table createReportTable( )
	{
		return new TKoszykiZbiorczoViewer( getDb( ) ).createTableOnly( );
	}

	@Override
	public String getWindowCaption( )
	{
		// Follows the parent's mode mapping: Config and Schedule get suffixed captions, and other
		// modes get an empty string.
		switch ( getWorkMode( ) )
		{
		case Config:
			return TApplicationContextHelper.getMessage( "basket.summary.report" ) + " - skrót";
		case Schedule:
			return TApplicationContextHelper.getMessage( "basket.summary.report" ) + " - harmonogram wykonania";
		default:
			return "";
		}
	}
}
