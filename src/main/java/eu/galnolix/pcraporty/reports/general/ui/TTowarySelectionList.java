/*
 * Shows products (TTowar) in a multi-select list. A default primary filter keeps only products
 * whose assortment the current user has rights to. A vertical panel with two tabs, assortment and
 * parameters, narrows the list further. Some columns get their own filters, which build JPQL
 * fragments, such as a supplier-name filter. The supplier column shows a single name as a label,
 * or a popup when there are several suppliers. refreshUI reloads both the products and the
 * assortment filter data, while refreshTowaryOnly reloads just the products.
 */
package eu.galnolix.pcraporty.reports.general.ui;

import com.vaadin.data.Property;
import com.vaadin.server.ThemeResource;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.PopupView;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.Table;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPAItem;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcmdb.model.TDostawca;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcraporty.reports.general.data.TContainerAsort;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IFilterableTableModule;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TSimpleUtil;
import eu.galnolix.ui.views.TKodyTowColumnFilter;
import eu.galnolix.ui.views.TSwwColumnFilter;

import java.util.Set;

/**
 * Lista towarów do wyboru.
 *
 */
public class TTowarySelectionList extends TSelectionList {

	private static final long serialVersionUID = 5957563406894598995L;

	/**
	 * The primary filter is set before the column settings are loaded. getDefaultPrimaryFilter
	 * returns null when no application is available at construction time.
	 */
	public TTowarySelectionList(TJPADatabase db) {
		super(db, TTowar.class);
		setDefaultIconAktywny(new ThemeResource("img/Towar16.png"));
		setDefaultIconNieaktywny(new ThemeResource("img/Towar16Del.png"));
		setPrimaryFilter(getDefaultPrimaryFilter());
		/* Konfiguruj listę */
		setMultipleChoice(true);
		setToolbarVisible(false);
		setVerticalFilterPanelVisible(true);
		loadAppropriateColumnSettings();

	}

	/**
	 * The cast assumes the panel came from doCreateVerticalFilterPanel. Any other panel type
	 * throws ClassCastException, and a missing panel throws NullPointerException.
	 */
	public TTowaryAsortFilter getAsortFilter() {
		return ((TTowarVerticalFilter) getVerticalFilterPanel())
				.getAsortFilter();
	}

	/**
	 * Generuje zawartość komórek z kolumnami dostawcyCaption (wyświetla popup
	 * z nazwami firm jesli dostawców jest więcej niż 1)
	 */
	@Override
	protected Component createGeneralCellComponent(Object itemId,
			Object columnId) {
		// A null or empty supplier list gives no cell component. One supplier gives a non-wrapping
		// label. Two or more give a PopupView: its minimized text is the caption, and the popup
		// lists each supplier's name, escaped and separated by <br/>. For example, suppliers "A&B"
		// and "C" produce "A&amp;B<br/>C".
		if (columnId.equals("dostawcyCaption")) {
			TTowar t = (TTowar) ((TJPAItem) getDataContainer().getItem(itemId))
					.getEntity();

			if (t.getDostawcy() == null) {
				return null;
			}
			if (t.getDostawcy().size() == 0) {
				return null;
			}
			if (t.getDostawcy().size() == 1) {
				return new Label(
						"<span style='white-space: nowrap'>"
								+ escapeHtml(t.getDostawcyCaption()) + "</span>",
						ContentMode.HTML);
			}
			String text = "";
			for (TDostawca d : t.getDostawcy()) {
				if (!text.isEmpty()) {
					text = text.concat("<br/>");
				}
				text = text.concat(escapeHtml(d.getKontrahent().getNazwa()));
			}
			return new PopupView(escapeHtml(t.getDostawcyCaption()), new Label(text,
					ContentMode.HTML));
		} else {
			return super.createGeneralCellComponent(itemId, columnId);
		}
	}

	/**
	 * Labels here use HTML content mode, so names pass through this first. Null becomes an empty
	 * string, and the five characters & < > " ' become entities. For example, a<b becomes a&lt;b.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Zwraca filtry kolumn.
	 */
	@Override
	public TColumnFilter createColumnFilter(Object propertyId) {
		// Each of these four properties gets a specialised filter, and every other property uses
		// the inherited one.
		if (propertyId.equals("dostawcyCaption")) {
			return new TDostawcyColumnFilter(propertyId, this);
		} else if (propertyId.equals("stawkaVat")) {
			return new TNumberColumnFilter(propertyId, this);
		} else if (propertyId.equals("kod")) {
			return new TKodyTowColumnFilter(propertyId, this);
		} else if (propertyId.equals("indeks1")) {
			return new TSwwColumnFilter(propertyId, this);
		} else {
			return super.createColumnFilter(propertyId);
		}
	}

	/**
	 * Funkcja sprawdza i zwraca informację, czy został ustawiony filtr
	 * asortymentowy. Jeśli nie, to trzeba się liczyć z tym, że może pojawić się
	 * sporo danych.
	 */
	@SuppressWarnings("unchecked")
	protected boolean noVerticalFilter() {
		// Any missing link in the chain (panel, assortment filter, list) counts as "no filter".
		TTowarVerticalFilter vertFilter = (TTowarVerticalFilter) getVerticalFilterPanel();
		if (vertFilter == null) {
			return true;
		}
		if (vertFilter.getAsortFilter() == null) {
			return true;
		}
		if (vertFilter.getAsortFilter().getAsortList() == null) {
			return true;
		}
		Set<Long> value = (Set<Long>) vertFilter.getAsortFilter()
				.getAsortList().getValue();
		// A null or empty selection counts as no filter. So does a selection whose only element is
		// TContainerAsort.SUPER_ROOT_ITEM_ID.
		return (TObjectUtil.nullOrEmpty(value))
				|| (TObjectUtil.oneElement(value) && TObjectUtil.getFirst(value)
						.equals(TContainerAsort.SUPER_ROOT_ITEM_ID));
	}

	/**
	 * Tworzy panel filtrów pionowych (asortymenty i parametry).
	 */
	protected TVerticalFilterPanel doCreateVerticalFilterPanel() {
		return new TTowarVerticalFilter();
	}

	public class TTowarVerticalFilter extends TVerticalFilterPanel {

		private static final long serialVersionUID = -762354312702709643L;

		private TTowaryAsortFilter asortFilter = null;
		private TTowaryParamFilter paramFilter = null;

		/**
		 * The assortment filter is bound to the path asort.asId. Inserting at indexes 0 and 1 puts
		 * these two ahead of anything already in the inherited filters list.
		 */
		public TTowarVerticalFilter() {
			asortFilter = new TTowaryAsortFilter(TTowarySelectionList.this,
					"asort.asId");
			paramFilter = new TTowaryParamFilter(TTowarySelectionList.this.getDb(),
					TTowarySelectionList.this);
			filters.add(0, asortFilter);
			filters.add(1, paramFilter);
		}

		/**
		 * Calls do nothing only if asortFilter is null, and the constructor always sets it.
		 */
		public void addAsortFilter(IJPQLFilter filter) {
			if (asortFilter != null) {
				asortFilter.addContainerFilter(filter);
			}
		}

		public TTowaryAsortFilter getAsortFilter() {
			return asortFilter;
		}

		public TTowaryParamFilter getParamFilter() {
			return paramFilter;
		}

		public boolean isSizeable() {
			return true;
		}

		/**
		 * Must run after construction. createUI is called before getAsortList() is used here to
		 * switch on multi-select. The expand ratio of 1 gives the tab sheet all free space in the
		 * panel.
		 */
		public void init() {
			asortFilter.createUI();

			asortFilter.getAsortList().setMultiSelect(true);

			TabSheet tabSheet = new TabSheet();
			tabSheet.setSizeFull();
			tabSheet.addTab(asortFilter, "Asortymenty");
			tabSheet.addTab(paramFilter, "Parametry");
			addComponent(tabSheet);
			setSizeFull();
			setExpandRatio(tabSheet, 1);
		}
	}

	public String getWindowCaption() {
		return "Lista towarów";
	}

	public int getViewId() {
		return 1011;
	}


	@Override
	public void loadDefaultColumnSettings() {
		// nazwa is the sorted column and also supplies item descriptions. dostawcyCaption is
		// marked unsortable and shown as a link.
		TColumnParams p = setColumnParams("nazwa");
		p.setSorted(true);
		p.setItemDescription(true);

		setColumnParams("cku");
		setColumnParams("kod");
		setColumnParams("indeks1");
		setColumnParams("jm.nazwa", false, false, Table.Align.CENTER);
		setColumnParams("stawkaVat", false, false, Table.Align.CENTER);
		setColumnParams("cenaEw");
		setColumnParams("centralnyAsBoolean").setFilterLabel("Centralny");
		setColumnParams("dostawcyCaption").setSortable(false).setLink(true);
		setColumnParams("cenaDetBrutto");
		setColumnParams("cenaHurtBrutto", true);
		setColumnParams("cenaNocBrutto", true);
		setColumnParams("asort.nazwa", true);
		p = setColumnParams("aktywnyAsBoolean", true);
		p.setFilterLabel("Aktywny");
		p = setColumnParams("towId", true);
		p.setHeader("ID towaru");
		setColumnParams("producent.nazwa");
	}

	protected void accept() {
		// With no lookup handler set, accepting does nothing.
		if (lookupHandler != null) {
			lookupHandler.handleViewLookupAccept(this);
		}
	}

	/**
	 * Ogranicza towary do asortymentów, do których użytkownik ma uprawnienia.
	 */
	@Override
	public IJPQLFilter getDefaultPrimaryFilter() {
		// The EXISTS subquery needs a TCentralaUprAsort row for the product's assortment with uzId
		// equal to the current user's id (bound to ?1) and typ other than 0.
		if (getApp() == null) {
			return null;
		} else {
			return TJPQLFilterFactory
					.exists("select u.centralaUprAsortPK.asId from TCentralaUprAsort u where u.centralaUprAsortPK.asId = ???.asort.asId and u.centralaUprAsortPK.uzId = ?1 and u.typ <> 0",
							getApp().getUserInfo().getUserId());
		}
	}

	public String getAllAfectedName() {
		return "Wszystkie";
	}

	/**
	 * Zmianę nazwy spowodowana przez zmianę stanu towary na elemencie widoku.
	 */
	@Override
	public String getAktywnyAlteredName() {
		return "aktywne";
	}

	@Override
	public Object getAktywnyProperty() {
		return "aktywnyAsBoolean";
	}

	/**
	 * Odświeża tylko listę towarów, bez przeładowania asortymentów.
	 */
	public void refreshTowaryOnly() {
		// Calls super.refreshUI directly, skipping the override below, so assortment data is not
		// reloaded.
		super.refreshUI();
	}

	/**
	 * Odświeża listę towarów oraz dane filtra asortymentów.
	 */
	@Override
	public void refreshUI() {
		// Products are refreshed first, then the assortment filter reloads its data.
		super.refreshUI();
		getAsortFilter().loadData();
	}

	/**
	 * Czyści filtry znajdujące się w panelu.
	 */
	@Override
	public void clearVerticalFilters() {
		// Relies on the same cast as getAsortFilter. Both tabs' filters are cleared.
		TTowarVerticalFilter vf = (TTowarVerticalFilter) getVerticalFilterPanel();
		vf.getAsortFilter().clearFilter();
		vf.getParamFilter().clearFilter();
	}

	public static class TDostawcyColumnFilter extends TTextColumnFilter {
		private static final long serialVersionUID = -8325456924703728191L;
		/**
		 * Used with notExists, it keeps only products that have no TDostawca row.
		 */
		private static final String JPQL_NOT_EXISTS_FOR_TOWID = "SELECT TD.primaryKey.kontrId FROM TDostawca TD WHERE TD.primaryKey.towId = ???.towId ";
		private static final String JPQL_EXISTS_FOR_TOWID = "SELECT TD.primaryKey.kontrId FROM TDostawca TD where TD.primaryKey.towId = ???.towId ";
		private static final String CAP_BEZ_DOSTAWCOW = "tylko towary bez dosatwców";
		protected CheckBox cbBezDostawcow;

		public TDostawcyColumnFilter(Object propId, IFilterableTableModule mod) {
			super(propId, mod);
		}

		/**
		 * The '@' escape character is doubled first, so the '@' signs added before % and _ are not
		 * doubled again. Apostrophes are doubled after that. Text is split on single spaces, and
		 * each piece becomes a LIKE clause joined by AND or OR. For example, "ab c%" with and=true
		 * gives (K.nazwa LIKE '%ab%' ESCAPE '@') AND (K.nazwa LIKE '%c@%%' ESCAPE '@'). Empty text
		 * or doubled spaces yield a '%%' piece, which matches any name.
		 */
		private String createDostawcaJPQL(String text, boolean and) {
			text = text.replace("@", "@@");
			text = text.replace("%", "@%");
			text = text.replace("_", "@_");
			// apostrofy podwajane, aby tekst nie mógł wyjść poza literał JPQL
			text = text.replace("'", "''");
			String filterClause = "";
			for (String phrase : text.split(" ")) {
				String newClause = new String("(K.nazwa LIKE '%" + phrase
						+ "%' ESCAPE '@')");
				String operator = " OR ";
				if ((and)) {
					operator = " AND ";
				} else {
					operator = " OR ";
				}
				if (!filterClause.isEmpty()) {
					filterClause = filterClause.concat(operator);
				}
				filterClause = filterClause.concat(newClause);
			}
			return new String(
					"SELECT TD.primaryKey.kontrId FROM TDostawca TD where TD.primaryKey.towId = ???.towId "
							+ " AND TD.primaryKey.kontrId in ( Select K.kontrId from TKontrahent K where "
							+ filterClause + ")");
		}

		public IJPQLFilter getComposedFilter() {
			// When the checkbox is set, the filter ignores the text. Otherwise a choice value of 0
			// joins phrases with AND, and any other value joins them with OR.
			if ((Boolean) cbBezDostawcow.getValue()) {
				return TJPQLFilterFactory.notExists(JPQL_NOT_EXISTS_FOR_TOWID,
						new Object[] {});
			} else {
				return TJPQLFilterFactory.exists(createDostawcaJPQL(
						(String) textArea.getValue(),
						((Integer) choice.getValue()) == 0), new Object[] {});
			}
		}

		@Override
		protected void initListeners() {
			super.initListeners();
			// The text area and choice are disabled while "no suppliers" is checked, matching
			// getComposedFilter, which then ignores them.
			cbBezDostawcow.addValueChangeListener(new Property.ValueChangeListener() {
				private static final long serialVersionUID = 1L;

				@Override
				public void valueChange(Property.ValueChangeEvent event) {
					textArea.setEnabled(!((Boolean) cbBezDostawcow.getValue()));
					choice.setEnabled(!((Boolean) cbBezDostawcow.getValue()));
				}
			});
		}

		@Override
		protected void initComponents() {
			super.initComponents();
			// cbBezDostawcow stays null until this runs. initListeners, getComposedFilter,
			// createMainContent and getDetailDescription all dereference it.
			cbBezDostawcow = new CheckBox(CAP_BEZ_DOSTAWCOW);
		}

		public AbstractOrderedLayout createMainContent() {
			VerticalLayout vL = new VerticalLayout();
			vL.setMargin(true);
			vL.setSpacing(true);

			vL.addComponent(new Panel(TSimpleUtil.addComponents(
					new VerticalLayout(), true, true,
					new Component[] { cbClearFilter })));
			Panel p;
			// Only the panel holding the checkbox, text area and choice goes into activeControls;
			// the clear-filter panel does not.
			vL.addComponent(p = new Panel(TSimpleUtil.addFormattedComponents(
					new VerticalLayout(), 0, 150, new Component[] {
							cbBezDostawcow, textArea, choice })));
			activeControls.add(p);

			textArea.focus();
			return vL;
		}

		/**
		 * Mirrors getComposedFilter: it gives a fixed text in "no suppliers" mode, otherwise the
		 * column header and the typed text.
		 */
		public String getDetailDescription() {
			if ((Boolean) cbBezDostawcow.getValue()) {
				return "bez dostawców";
			} else {
				return module.getHeaderFor(propertyId) + " zawiera "
						+ (String) textArea.getValue();
			}
		}
	}

}
