/*
 * Builds the mail body and the Excel attachments for one margin report notification. createContent
 * starts with the configured text. It then adds either one network-wide link and export, or one
 * link and export for each listed store that has rows under the report header. The exported paths
 * are kept in a map keyed by notification, so getAttachmentsPaths returns something only after
 * createContent has run for that same notification. Both methods read the report header from
 * reportResult, which must be set first.
 */
package eu.galnolix.pcraporty.reports.rom.data;

import eu.galnolix.export.TExcelExporter;
import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcraporty.reports.general.data.TRapPowiadomienie;
import eu.galnolix.pcraporty.reports.general.data.TReportDeserializer;
import eu.galnolix.pcraporty.reports.rom.ui.TRomUiParam;
import eu.galnolix.pcraporty.reports.rom.ui.TRomViewer;
import eu.galnolix.pcraporty.ui.TPCRaportyUIProvider;
import eu.galnolix.pcraporty.ui.TUiView;
import eu.galnolix.pcraporty.ui.TUriParams;
import eu.galnolix.pcutils.TObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TMarginReportNotificationSender extends TAbstractMarginReportNotificationSender {

	/**
	 * Filled by createContent and read by getAttachmentsPaths. It holds no entry for a per-store
	 * notification whose store list is empty.
	 */
	private Map<TRapPowiadomienie, String[]> notification2ExportedFilePaths = new HashMap<TRapPowiadomienie, String[]>();

	public TMarginReportNotificationSender(TJPADatabase db, TRapMarObrEngine.TRomEngineResult reportResult) {
		super(db, reportResult);
	}

	public TMarginReportNotificationSender(TJPADatabase db) {
		super(db);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected String createContent(TRapPowiadomienie notification) {
		StringBuilder content = new StringBuilder();

		TRapMarObrNaglowek header = reportResult.getHeader();

		String textValue = TParamUtil.readValue(db, TParamUtil.TParamEnum.romPowTekst);
		if (!TObjectUtil.nullOrEmpty(textValue))
			content.append(textValue).append("\n\n\n");

		if (isSendNotificationForAll(notification)) {
			content.append("Sumarycznie: \n");

			appendURL(content, header.getRapMarObrNaglowekId(), null);

			// The array has one element, which is null if the export threw.
			notification2ExportedFilePaths.put(notification, new String[] { exportAndGetPath(header.getRapMarObrNaglowekId(), null, "RaportDlaSieci") });
		} else {
			// The notification stores its store ids in serialized form. If they deserialize to
			// null or empty, the map gets no entry and the body holds only the configured text.
			Collection<Object> sklepy = (Collection<Object>) TReportDeserializer.deserialize(notification.getSklepy());
			if (!TObjectUtil.nullOrEmpty(sklepy)) {
				List<String> paths = new ArrayList<String>();
				for (Object sklepId : sklepy) {
					// Stores with no TRapMarObr row for this header get neither a link nor an
					// attachment.
					if (existsInReport(sklepId)) {
						TSklep sklep = getSklepById(sklepId);

						if (sklep != null)
							content.append(sklep.getNazwa() + ": \n");

						appendURL(content, header.getRapMarObrNaglowekId(), sklepId);

						// The id is parsed from its string form, so an Integer 12 becomes the Long
						// 12. If the store entity is missing, its id is used in the file name
						// instead.
						paths.add(exportAndGetPath(header.getRapMarObrNaglowekId(), Long.valueOf(sklepId + ""),
						        "RaportDlaSklepu" + (sklep != null ? sklep.getNazwa() : sklepId)));
					}

				}

				notification2ExportedFilePaths.put(notification, paths.toArray(new String[paths.size()]));
			}
		}

		return content.toString();
	}

	/**
	 * Builds a viewer for the header and store, creates its UI, then exports it. Any exception is
	 * printed and turned into a null path.
	 */
	private String exportAndGetPath(Long headerId, Long sklepId, String name) {
		try {
			TRomViewer marginMain = new TRomViewer(db, new TRomUiParam().setHeaderId(headerId).setSklepId(sklepId));
			marginMain.createUI();
			return new TExcelExporter(marginMain).setCustomFileName(name).exportToFile().getPathToExportedFile();
		} catch (Exception e) {
			e.printStackTrace();

			return null;
		}
	}

	private TSklep getSklepById(Object sklepId) {
		return (TSklep) db.getEntity(TSklep.class, sklepId);
	}

	private boolean existsInReport(Object sklepId) {
		return !TObjectUtil.nullOrEmpty(db.getEntityList(TRapMarObr.class, TJPQLFilterFactory.and( //
				TJPQLFilterFactory.equal(TRapMarObr.class, "naglowek.rapMarObrNaglowekId", reportResult.getHeader().getRapMarObrNaglowekId()), //
				TJPQLFilterFactory.equal(TRapMarObr.class, "sklepId", sklepId)), null));
	}

	/**
	 * Sprawdza czy jest to powiadomienie dla całej sieci
	 */
	private boolean isSendNotificationForAll(TRapPowiadomienie notification) {
		// Only the value 1 selects the network-wide branch. Any other value takes the per-store
		// path.
		return notification.getCalaSiec().shortValue() == 1;
	}

	/**
	 * The network summary passes a null store id, so both ids are cast and set without a null
	 * check.
	 */
	private void appendURL(StringBuilder content, Object headerId, Object sklepId) {
		TUriParams p = new TUriParams();
		p.setRapHeaderId((Long) headerId);
		p.setSklepId((Long) sklepId);
		p.setUiView(TUiView.RealizacjaMarzyObrotu);
		content.append(TPCRaportyUIProvider.getRaportViewerUrl(p));
		content.append("\n\n\n");
	}

	@Override
	protected String[] getAttachmentsPaths(TRapPowiadomienie notification) {
		return notification2ExportedFilePaths.get(notification);
	}
}
