/*
 * Parameter panel for the basket report that adds shop selection and an hour range to the standard
 * panel. It copies the hours to and from TKoszykiParam and rejects ranges whose start is after the
 * end. The hour fields exist only after createHoursComponent runs from one of the two layout
 * builders. Loading, collecting and validating parameters therefore need a layout built first.
 */
package eu.galnolix.pcraporty.reports.koszyki.ui;

import com.vaadin.shared.ui.datefield.Resolution;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.Table;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.general.ui.TStandardParamPanel;
import eu.galnolix.pcraporty.reports.koszyki.data.TKoszykiParam;
import eu.galnolix.pcraporty.reports.koszyki.data.TKoszykiPoz;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.ui.TSimpleUtil;

import org.vaadin.thomas.timefield.TimeField;

public class TKoszykiParamPanel extends TStandardParamPanel< TKoszykiParam >
{
	private static final long serialVersionUID = 1L;
	/**
	 * Both hour fields are replaced on every createHoursComponent call, so the getters return
	 * those of the most recently built layout.
	 */
	private TimeField startHour;
	private TimeField endHour;

	public TKoszykiParamPanel( TJPADatabase db , TShortcutForm.ShortcutFormMode mode )
	{
		super( db , mode );
	}

	@Override
	public TKoszykiParam createDefaultParams( )
	{
		return new TKoszykiParam( ).getDefault( );
	}

	protected Component createHoursComponent( )
	{
		startHour = new TimeField( );
		// Hour resolution makes the fields hold whole hours only.
		startHour.setResolution( Resolution.HOUR );
		endHour = new TimeField( );
		endHour.setResolution( Resolution.HOUR );
		return wrapParamComponent( TSimpleUtil.createComponentsBar( TSimpleUtil.NO_MARGIN , startHour , new Label( " - " ) , endHour ) , TApplicationContextHelper.getMessage( "range.of.hours" ) + ":" , getComponentLabelWidth( ) );
	}

	public TimeField getStartHourField( )
	{
		return startHour;
	}

	public TimeField getEndHourField( )
	{
		return endHour;
	}

	@Override
	public Class< ? extends TEntity > getTableEntityType( )
	{
		return ( Class< ? extends TEntity > ) ( Class ) TKoszykiPoz.class;
	}

	@Override
	public TTypRaportu getTypRaportu( )
	{
		return TTypRaportu.Koszykowy;
	}

	@Override
	public void loadFromRaportParams( TKoszykiParam raportParam )
	{
		super.loadFromRaportParams( raportParam );
		// Stored hours are passed to the time fields as short values.
		startHour.setHours( raportParam.getStartHour( ).shortValue( ) );
		endHour.setHours( raportParam.getEndHour( ).shortValue( ) );
	}

	@Override
	public TKoszykiParam collectRaportParams( )
	{
		TKoszykiParam params = super.collectRaportParams( );
		// Whole hours from the fields are narrowed to short for storage.
		params.setStartHour( ( short ) startHour.getHours( ) );
		params.setEndHour( ( short ) endHour.getHours( ) );
		return params;
	}

	@Override
	protected AbstractOrderedLayout createLeftLayoutForGeneration( )
	{
		AbstractOrderedLayout layout = super.createLeftLayoutForGeneration( );
		layout.addComponent( createSklepySelectionComponent( ) );
		layout.addComponent( createHoursComponent( ) );
		return layout;
	}

	@Override
	protected AbstractOrderedLayout createParamLayoutForConfig( )
	{
		AbstractOrderedLayout layout = super.createParamLayoutForConfig( );
		layout.addComponent( createPeriodComponent( ) );
		layout.addComponent( createSklepySelectionComponent( ) );
		layout.addComponent( createHoursComponent( ) );
		return layout;
	}

	@Override
	protected int getComponentLabelWidth( )
	{
		return 80;
	}

	@Override
	public Table createReportTable( )
	{
		return new TKoszykiViewer( getDb( ) ).createTableOnly( );
	}

	public String getWindowCaption( )
	{
		// Config mode gives the shortcut caption and Schedule mode the schedule caption; any other
		// mode yields an empty caption.
		switch ( getWorkMode( ) )
		{
		case Config:
			return TApplicationContextHelper.getMessage( "basket.report" ) + " - skrót";
		case Schedule:
			return TApplicationContextHelper.getMessage( "basket.report" ) + " - harmonogram wykonania";
		default:
			return "";
		}
	}

	@Override
	protected boolean validateParams( )
	{
		// If the superclass checks fail, the method returns false without checking hours or
		// showing the hour error.
		if ( !super.validateParams( ) )
			return false;
		if ( !isRangeOfHoursCorrect( ) )
		{
			getApp( ).showError( TApplicationContextHelper.getMessage( "error.wrong.range.of.hours" ) );
			return false;
		}
		return true;
	}

	private boolean isRangeOfHoursCorrect( )
	{
		// Equal hours pass, for example 8 to 8; the check fails only when the start is later than
		// the end.
		return startHour.getHours( ) <= endHour.getHours( ) ? true : false;
	}
}
