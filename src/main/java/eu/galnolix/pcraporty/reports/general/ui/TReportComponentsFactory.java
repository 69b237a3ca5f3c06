/*
 * Static helpers that build the usual report screen in Vaadin: a parameters tab sheet on top and a
 * results tab sheet below, joined by a vertical split panel. createFirstTabSheet puts a data range
 * panel, wrapped by TSimpleUtil, next to a chart settings tab. createSecondTabSheetComponent puts
 * a table tab next to a chart tab and registers the caller's tab-change listener.
 * createMainSplitter places the two sheets at a pixel split position. Every tab sheet built here
 * uses the bar style and full size.
 */
package eu.galnolix.pcraporty.reports.general.ui;

import com.vaadin.server.Sizeable;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.AbstractSplitPanel;
import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.VerticalSplitPanel;

import eu.galnolix.ui.TSimpleUtil;

public class TReportComponentsFactory {

	public static void setCommonSettings(AbstractOrderedLayout layout) {
		layout.setMargin(true);
		layout.setSpacing(true);
		// setStyleName replaces all earlier style names, so it must come before addStyleName or
		// pcm-top-layout would be lost.
		layout.setStyleName("blue");
		layout.addStyleName("pcm-top-layout");
		layout.setSizeFull();
	}

	public static TabSheet createTabSheetWithOneTab(Component panel, String caption) {
		TabSheet firstTabSheet = new TabSheet();
		firstTabSheet.addTab(panel, caption);
		firstTabSheet.setStyleName("bar");
		firstTabSheet.setSizeFull();
		return firstTabSheet;
	}
	
	public static TabSheet createFirstTabSheet(Component panelParam, Component chartParameters) {
		TabSheet firstTabSheet = new TabSheet();
		firstTabSheet.addTab(TSimpleUtil.createFullSizePanel(panelParam), "Zakres danych");
		firstTabSheet.addTab(chartParameters, "Sposób prezentacji na wykresie");
		firstTabSheet.setStyleName("bar");
		firstTabSheet.setSizeFull();
		return firstTabSheet;
	}
	
	public static TabSheet createSecondTabSheetComponent(Component secondComponent, Component chart,
			TabSheet.SelectedTabChangeListener listener) {
		TabSheet secondTabSheet = new TabSheet();
		secondTabSheet.addTab(secondComponent, "Tabela");
		secondTabSheet.addTab(chart, "Wykres");
		secondTabSheet.setStyleName("bar");
		secondTabSheet.addSelectedTabChangeListener(listener);
		secondTabSheet.setSizeFull();
		return secondTabSheet;
	}
	
	public static TabSheet createSecondTabSheetComponentWithoutChart(Component secondComponent, Component chart,
			TabSheet.SelectedTabChangeListener listener) {
		// Only the Tabela tab is added, so this sheet has a single tab; the listener is still
		// registered.
		TabSheet secondTabSheet = new TabSheet();
		secondTabSheet.addTab(secondComponent, "Tabela");
		secondTabSheet.setStyleName("bar");
		secondTabSheet.addSelectedTabChangeListener(listener);
		secondTabSheet.setSizeFull();
		return secondTabSheet;
	}

	public static VerticalSplitPanel createMainSplitter(Component firstTabSheetComponent, float splitPosition, Component secondComponent) {
		// Declared final so the anonymous listener below can reference it.
		final VerticalSplitPanel mainSplitter = new VerticalSplitPanel();

		mainSplitter.setFirstComponent(firstTabSheetComponent);
		// The position is measured in pixels from the top edge, so splitPosition is the height of
		// the first component.
		mainSplitter.setSplitPosition(splitPosition, Sizeable.Unit.PIXELS);
		mainSplitter.setSecondComponent(secondComponent);

		// Clicking the splitter toggles between collapsed and the initial position
		mainSplitter.addSplitterClickListener(new AbstractSplitPanel.SplitterClickListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void splitterClick(AbstractSplitPanel.SplitterClickEvent event) {
				// Example: with splitPosition 200, a click sets the position to 0 and the next
				// click restores 200. If the user has dragged it to 350, a click still collapses
				// it to 0, because any position above 0 collapses.
				mainSplitter.setSplitPosition(
						(mainSplitter.getSplitPosition() > 0.0f) ? 0.0f : splitPosition, Sizeable.Unit.PIXELS);
			}

		});
		mainSplitter.setSizeFull();
		return mainSplitter;
	}

}
