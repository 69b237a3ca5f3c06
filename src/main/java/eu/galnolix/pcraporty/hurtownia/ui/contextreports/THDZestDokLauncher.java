/*
 * Opens the document-summary report from a context-menu click on a data-warehouse viewer cell. It
 * starts from default report parameters, turns off grouping by document type and date and the
 * breakdown by contractor, and limits ingredients to the single id of
 * TPCMUtils.TRapSkladnikZestDok.PZ. Date range, shops, goods and contractor are then narrowed from
 * the clicked cell or the active filters. The result is stored in the session under the parameter
 * class name, and the report view opens in a new browser window.
 */
package eu.galnolix.pcraporty.hurtownia.ui.contextreports;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcmwin.TPCMUtils;
import eu.galnolix.pcraporty.hurtownia.data.IHDItem;
import eu.galnolix.pcraporty.hurtownia.ui.IHDViewerElement;
import eu.galnolix.pcraporty.hurtownia.ui.filters.THDSelectionFilterSerializable;
import eu.galnolix.pcraporty.reports.zestdok.data.TZestDokParam;
import eu.galnolix.pcraporty.ui.TPCRaportyWindowUI;
import eu.galnolix.pcraporty.ui.TUiView;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.TEntityIdsSelectionMode;

import java.util.Arrays;
import java.util.Collection;

import org.vaadin.peter.contextmenu.ContextMenu;

@SuppressWarnings("serial")
public class THDZestDokLauncher extends THDContextReportLauncher {

	public THDZestDokLauncher(TJPADatabase db) {
		super(db);
	}

	public void contextMenuItemClicked(ContextMenu.ContextMenuItemClickEvent event) {
		TZestDokParam params = new TZestDokParam().getDefault();
		params.setGroupByDocumentTypeAndDate(false);
		params.setBreakDownOnContractor(false);
		params.setIngredientsIds(Arrays.asList(new Object[] { TPCMUtils.TRapSkladnikZestDok.PZ.getValue() }));
		calculateDateRangeSelection(params);
		calculateSklepySelection(params);
		calculateTowarySelection(params);
		calculateKontrahentSelection(params);
		// Storing the parameters must come before opening the window, because the session
		// attribute is the only way these parameters leave this method.
		TApplication.getApp().getSession().setAttribute(TZestDokParam.class.getName(), params);
		TPCRaportyWindowUI.showInNewBrowserWindow(TUiView.ZestawienieDokumentow);
	}

	private void calculateKontrahentSelection(TZestDokParam params) {
		// 7 = contractor dimension
		IHDItem.IHDItemId id = findIdByDimension(7);
		// A contractor in the clicked cell takes precedence over the contractor filter and is
		// passed as a single id with mode OTHER. Without a contractor filter (stock analysis), the
		// contractor mode and ids stay at their defaults.
		if (id != null) {
			params.setContractorChooseMode(TEntityIdsSelectionMode.OTHER.getValue());
			params.setContractorIds(Arrays.asList(id.getValue()));
		} else if (findFilterElement(IHDViewerElement.HDViewerElementId.F_KONTRAHENT) != null) {
			THDSelectionFilterSerializable fselection = (THDSelectionFilterSerializable) findFilterElement(
					IHDViewerElement.HDViewerElementId.F_KONTRAHENT).getSerializableData();
			// Option 1 copies the filter's primary selection and option 2 copies its parent
			// selection. Any other option value leaves the contractor mode and ids at their
			// defaults.
			switch (fselection.getOption()) {
			case 1: {
				params.setContractorChooseMode(fselection.getPrimarySelectionMode());
				params.setContractorIds((Collection) fselection.getPrimarySelectionIds());
			}
				break;
			case 2: {
				params.setContractorChooseMode(fselection.getParentSelectionMode());
				params.setContractorIds((Collection) fselection.getParentSelectionIds());
			}
				break;
			}
		}
	}
}
