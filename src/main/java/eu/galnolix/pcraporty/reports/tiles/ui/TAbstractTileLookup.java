/*
 * Base lookup dialog for editing one tile view's settings of type T. The subclass builds a
 * selection list, which initAbstractView filters, fills and preselects from the settings. On
 * accept, the selection and field values go into the settings. The settings are then passed to the
 * tile container and saved serialized in a transaction, and the window is closed. Changing the
 * parent view id reloads the settings from the database.
 */
package eu.galnolix.pcraporty.reports.tiles.ui;

import com.vaadin.server.Sizeable;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Window;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pcraporty.reports.general.ui.TSelectionList;
import eu.galnolix.pcraporty.reports.tiles.data.TAbstractTileSettings;
import eu.galnolix.pcraporty.reports.tiles.data.TRaportKafUst;
import eu.galnolix.pcraporty.reports.tiles.data.TRaportKafUstPK;
import eu.galnolix.pcraporty.reports.tiles.data.TileSettingsReader;
import eu.galnolix.pcraporty.ui.TPCRaportyUI;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TAbstractLookup;
import eu.galnolix.ui.TShowLookupLink;

import java.util.ArrayList;

/**
 *
 * @param <T> typ ustawien jakie potrzebne tylko dla tego view do wygenerowania wszystkich kafelkow
 */
public abstract class TAbstractTileLookup<T extends TAbstractTileSettings> extends TAbstractLookup{
	
    /** serialVersionUID */
    private static final long serialVersionUID = 1L;
    
    public static final short LABEL_LENGTH = 90;
    
    protected T tileSettings;
    protected ITileContainer tileContainer;
    protected TextField maxColsField;
    protected TextField refreshIntervalField;
    protected short parentViewId;
    protected TSelectionList abstractView;
    protected TShowLookupLink lookupLink;
    protected boolean fromChartView;
    /**
     * Taken from the main UI once, when the lookup is created.
     */
    protected boolean centrala = TPCRaportyUI.getMainUI().isCentrala();
    protected CheckBox omitZeroPositions;

    public TAbstractTileLookup(T tileSettings, ITileContainer tileContainer) {
		super();
		this.tileSettings = tileSettings;
		this.tileContainer = tileContainer;
	}
    
    public boolean isFromChartView() {
		return fromChartView;
	}
    
    public boolean isCentrala() {
		return centrala;
	}
    
    public void setFromChartView(boolean fromChartView) {
		this.fromChartView = fromChartView;
	}

	public ITileContainer getTileContainer() {
		return tileContainer;
	}
	
	public void setTileContainer(ITileContainer tileContainer) {
		this.tileContainer = tileContainer;
	}
    
    /**
     * Leaves tileContainer null, so setTileContainer must be called before handleAccept, which
     * calls it.
     */
    public TAbstractTileLookup(T tileSettings) {
		super();
		this.tileSettings = tileSettings;
	}
    
	public T getTileSettings() {
		return tileSettings;
	}
	
	public void setTileSettings(T tileSettings) {
		this.tileSettings = tileSettings;
	}
	
	public short getParentViewId() {
		return parentViewId;
	}
	
	public void setParentViewId(short parentViewId) {
		this.parentViewId = parentViewId;
		loadTileSettingsFromDb();
	}
	
	/**
	 * Called whenever the parent view id changes; replaces the held settings with what
	 * TileSettingsReader returns for the current settings, parent view id and view type.
	 */
	public void loadTileSettingsFromDb(){
		setTileSettings(TileSettingsReader.readTileSettings(tileSettings,
				                                getParentViewId(), getTypWidoku().getValue()));
	}
	
	public TShowLookupLink getLookupLink() {
		return lookupLink;
	}

    @Override
    protected void initComponents() {
    	super.initComponents();
    	// Fields start with the settings' current values as text, so tileSettings must be set
    	// before this runs.
    	maxColsField = new TextField("Ilość pozycji w lini:",getTileSettings().getPosInLine()+"");
    	refreshIntervalField = new TextField("Odświeżanie [min]:",getTileSettings().getRefreshInterval()+"");
    	refreshIntervalField.setWidth(40, Sizeable.Unit.PIXELS);
		omitZeroPositions = new CheckBox("Pomiń zerowe:",getTileSettings().isHideEmpty());
    	Window w = getWindow();
    	if(w != null){
    		w.setResizable(false);
    	}
    }
    
    
    @Override
    public void handleAccept(Button.ClickEvent event) {
		// A non-empty selection sets showAll when it covers every id: 5 of 5 gives showAll, while
		// 3 of 5 keeps those 3 as the chosen ids. A null or empty selection always means showAll.
		if (!TObjectUtil.nullOrEmpty(abstractView.getSelectedOrAllIds())) {
				// jesli jest rowny liscie ze wszystkimi to jest showall
			getTileSettings().setShowAll(abstractView.getSelectedOrAllIds().size() == abstractView.getAllIds().size());
			getTileSettings().setChoosenIds(new ArrayList<>(abstractView.getSelectedOrAllIds()));
		}
		else {
			getTileSettings().setShowAll(true);	
		}
		// With showAll, the chosen ids become the full id list, overriding any copy made above.
		if(getTileSettings().isShowAll()){
			getTileSettings().setChoosenIds(new ArrayList<>(abstractView.getAllIds()));
		}//odswiezenie
		getTileSettings().setHideEmpty((Boolean) omitZeroPositions.getValue());
		// Settings are completed before the container gets them and before saving, so both see the
		// same values.
		this.readSettingFromLookupFields();
		tileContainer.changeCurrentViewSettings(getTileSettings());
		saveOrUpdateSettings();
		closeWindow();
    }
    
    public void saveOrUpdateSettings() {
		getDb().runInTransaction(new TJPASession.ITransactionCode() {
			public void runCode(final TJPASession se) throws Exception {
				// The key is the user id, the view type value and the parent view id; the whole
				// settings object is stored serialized.
				se.updateEntity(new TRaportKafUst(new TRaportKafUstPK(Long.valueOf(getApp().getUserInfo().getUserId()), getTypWidoku().getValue(),Short.valueOf(getParentViewId())), TObjectUtil.serialize(getTileSettings())));
			}
		});
	}
    
    protected abstract TRaportKafUstPK.TypWidoku getTypWidoku();
    abstract protected void constructAbstractView();
    
    public void initAbstractView(IJPQLFilter filter){
    	// Order matters: the subclass must create abstractView, the filter is added before
    	// createUI, and the saved chosen ids are selected only after refreshUI loads rows.
    	constructAbstractView();
    	abstractView.addPrimaryFilter(filter);
    	abstractView.createUI();
    	abstractView.refreshUI();
    	abstractView.getTable().setValue(getTileSettings().getChoosenIds());
    	lookupLink = new TShowLookupLink(abstractView);
	}

	public TSelectionList getAbstractView() {
		return abstractView;
	}
	
	protected void countAndSetNumbers() {
		String posInLine = (String) maxColsField.getValue();
		String refreshInterval = (String) refreshIntervalField.getValue();
		// If either value fails to parse, both fall back: posInLine "5" with interval "abc" ends
		// as 4 and 1, since the catch overwrites the 5 already set. Short.valueOf also fails above
		// 32767.
		try {
			tileSettings.setPosInLine(Integer.parseInt(posInLine));
			tileSettings.setRefreshInterval(Short.valueOf(refreshInterval));
		} catch (Exception e) {
			tileSettings.setPosInLine(4);
			tileSettings.setRefreshInterval((short) 1);
		}
	}
	
    public abstract void readSettingFromLookupFields();
    public abstract IJPQLFilter getFilterForAbstractView();

}
