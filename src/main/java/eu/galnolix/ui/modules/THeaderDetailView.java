/*
 * Builds a master-detail screen with a selector module on top and a tab sheet of detail modules
 * below, joined by a vertical split at 50%. setSelector and addDetail must be called before
 * doCreateUI, which creates the UI of the selector and of every registered detail. A change of the
 * selected selector row or of the selected tab calls refreshDetailsOnCurrentSelection. That method
 * narrows only the detail shown at that moment to rows whose link property equals the selected id.
 * It combines that condition with the detail's own primary filter, captured when the detail was
 * added.
 */
package eu.galnolix.ui.modules;

import com.vaadin.data.Property;
import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.VerticalSplitPanel;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TAbstractViewModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Widok nagłówek - szczegóły: u góry lista nagłówków (selektor), pod nią zakładki ze
 * szczegółami. Po wybraniu nagłówka bieżąca zakładka pokazuje wiersze, których właściwość
 * filterPropertyId jest równa id wybranego nagłówka (obok filtra głównego szczegółu).
 */
public class THeaderDetailView extends TAbstractModule {
    private static final long serialVersionUID = 1L;

    protected TAbstractViewModule selector;
    /**
     * Registration order is the tab order, and the first entry is also the fallback current
     * detail.
     */
    protected final List<TDetailAttributtes> details = new ArrayList<TDetailAttributtes>();
    protected TabSheet detailsTabs;

    /** Szczegół: moduł, właściwość łącząca z nagłówkiem, tytuł zakładki i filtr główny modułu. */
    public static class TDetailAttributtes implements java.io.Serializable {
        private static final long serialVersionUID = 1L;
        private final TAbstractViewModule detail;
        private final Object filterPropertyId;
        private final String caption;
        private final IJPQLFilter primaryFilter;

        public TDetailAttributtes(TAbstractViewModule detail, Object filterPropertyId, String caption) {
            this.detail = detail;
            this.filterPropertyId = filterPropertyId;
            this.caption = caption;
            // Captured once, so the detail's primary filter must be set before addDetail. Each
            // refresh then starts from this original filter; reading the live one instead would
            // AND every new header condition onto the previous one.
            this.primaryFilter = detail.getPrimaryFilter();
        }

        public TAbstractViewModule getDetail() {
            return detail;
        }

        public Object getFilterPropertyId() {
            return filterPropertyId;
        }

        public String getCaption() {
            return caption;
        }

        public IJPQLFilter getPrimaryFilter() {
            return primaryFilter;
        }
    }

    public THeaderDetailView() {
        setToolbarVisible(false);
        setPreferedWindowWidthAsPercent(80);
        setPreferedWindowHeightAsPercent(80);
    }

    public void setSelector(TAbstractViewModule selector) {
        this.selector = selector;
    }

    public void addDetail(TAbstractViewModule detail, Object filterPropertyId, String caption) {
        details.add(new TDetailAttributtes(detail, filterPropertyId, caption));
    }

    @Override
    protected void doCreateUI() {
        setSizeFull();
        // Dereferenced without a check, so setSelector must have been called before the UI is
        // built.
        selector.createUI();
        detailsTabs = new TabSheet();
        detailsTabs.setSizeFull();
        for (TDetailAttributtes d : details) {
            d.getDetail().createUI();
            detailsTabs.addTab(d.getDetail(), d.getCaption());
        }
        VerticalSplitPanel split = new VerticalSplitPanel(selector, detailsTabs);
        split.setSizeFull();
        split.setSplitPosition(50, Unit.PERCENTAGE);
        addComponent(split);
        setExpandRatio(split, 1f);
        // Both listeners read the id from the selector rather than from the event, so switching
        // tabs refreshes the newly shown detail with the header that is already selected.
        selector.getTable().addValueChangeListener(new Property.ValueChangeListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                refreshDetailsOnCurrentSelection(selector.getSelectedId());
            }
        });
        detailsTabs.addSelectedTabChangeListener(new TabSheet.SelectedTabChangeListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void selectedTabChange(TabSheet.SelectedTabChangeEvent event) {
                refreshDetailsOnCurrentSelection(selector.getSelectedId());
            }
        });
    }

    @Override
    public void refreshUI() {
        selector.refreshUI();
        refreshDetailsOnCurrentSelection(selector.getSelectedId());
    }

    public TDetailAttributtes getCurrentDetailAttributtes() {
        // Before doCreateUI, detailsTabs is null, so no tab matches and the first detail is
        // returned; with no details at all the result is null.
        Component tab = detailsTabs == null ? null : detailsTabs.getSelectedTab();
        // Matching is by identity, because each tab component is the detail module itself, as
        // added in doCreateUI.
        for (TDetailAttributtes d : details)
            if (d.getDetail() == tab)
                return d;
        return details.isEmpty() ? null : details.get(0);
    }

    public IViewModule getCurrentDetail() {
        TDetailAttributtes d = getCurrentDetailAttributtes();
        return d == null ? null : d.getDetail();
    }

    /** Pokazuje w bieżącym szczególe wiersze wybranego nagłówka (nic nie zmienia bez wyboru). */
    protected void refreshDetailsOnCurrentSelection(Object selectedId) {
        TDetailAttributtes d = getCurrentDetailAttributtes();
        // With no detail or no selected header, the current detail keeps its last filter and is
        // not refreshed.
        if (d == null || selectedId == null)
            return;
        // Example: with link property p and selected id 5, the detail gets its original filter AND
        // p = 5. Selecting 7 later gives original AND p = 7, not original AND p = 5 AND p = 7.
        IJPQLFilter f = TJPQLFilterFactory.equal(d.getDetail().getEntityType(), d.getFilterPropertyId(), selectedId);
        d.getDetail().setPrimaryFilter(d.getPrimaryFilter() == null ? f : TJPQLFilterFactory.and(d.getPrimaryFilter(), f));
        d.getDetail().refreshUI();
        // Keeps the selector's selection in line with the id whose rows were just shown.
        setSelectorItemId(selectedId);
    }

    /** Zaznacza nagłówek o podanym id (bez ponownego odświeżania szczegółów). */
    public void setSelectorItemId(Object itemId) {
        // selectItem is skipped when the id is already selected, so a call made from the table's
        // own value-change listener does not start another refresh round.
        if (itemId != null && !itemId.equals(selector.getSelectedId()))
            selector.selectItem(itemId);
    }
}
