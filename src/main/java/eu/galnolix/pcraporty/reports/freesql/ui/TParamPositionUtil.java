/*
 * Converts between saved TFreeSQLQueryParam objects and editable TParamPosition rows in both
 * directions. It also maps predefined list names to the selection views used to pick their values.
 */
package eu.galnolix.pcraporty.reports.freesql.ui;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSQLReportData;
import eu.galnolix.pcraporty.reports.freesql.data.TListItem;
import eu.galnolix.pcraporty.reports.general.ui.TAsortySelectionList;
import eu.galnolix.pcraporty.reports.general.ui.TKontrahenciSelectionList;
import eu.galnolix.pcraporty.reports.general.ui.TSklepySelectionList;
import eu.galnolix.pcraporty.reports.general.ui.TTowarySelectionList;
import eu.galnolix.pcraporty.reports.general.ui.TTypDokSelectionList;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TAbstractViewModule;

import java.util.ArrayList;
import java.util.List;

public class TParamPositionUtil {

	/**
	 * Caption of the button that opens the list-value editor.
	 */
	public static final String BUTTON_CAPTION = "...";

	/**
	 * One row per parameter, in input order. A null or empty list gives an empty result.
	 */
	public static List<TParamPosition> createParamPositions(List<TFreeSQLReportData.TFreeSQLQueryParam> queryParams) {
		List<TParamPosition> paramPositions = new ArrayList<TParamPosition>();

		if (!TObjectUtil.nullOrEmpty(queryParams)) {

			for (TFreeSQLReportData.TFreeSQLQueryParam queryParam : queryParams) {
				paramPositions.add(createParamPositionAndLoadData(queryParam));
			}
		}

		return paramPositions;
	}

	/**
	 * The type is set to NUMBER and then TEXT. Each select fires the type listener, so the row
	 * ends with type TEXT and input type BY_HAND.
	 */
	public static TParamPosition createParamPosition(String sqlParam) {
		TParamPosition paramPosition = new TParamPosition();
		paramPosition.setName(sqlParam);
		paramPosition.setParamType(TParamType.NUMBER);

		paramPosition.setParamType(TParamType.TEXT);
		return paramPosition;
	}

	/**
	 * Both the parameter type and the input type must resolve to constants, since their getText
	 * and getSource are called unconditionally.
	 */
	public static TFreeSQLReportData.TFreeSQLQueryParam createQueryParam(TParamPosition paramPosition) {
		TFreeSQLReportData.TFreeSQLQueryParam queryParam = new TFreeSQLReportData.TFreeSQLQueryParam()
				.setId(paramPosition.getName())
				.setDisplayname(paramPosition.getDisplayName())
				.setType(paramPosition.getParamType().getText())
				.setSource(paramPosition.getInputType().getSource());

		// LIST saves the items and the row's multi flag, PREDEFINDED_LIST saves the list id with
		// multi always "true", and PREDEFINDED_PERIOD saves the period id as text. BY_HAND adds
		// nothing.
		switch (paramPosition.getInputType()) {
		case LIST:
			List<TListItem.TTextListItem> listItems = paramPosition.getListItems();
			// With no items, none are set, but the multi flag is still written below.
			if (!TObjectUtil.nullOrEmpty(listItems)) {
				List<TFreeSQLReportData.TFreeSQLQueryParam.TFreeSQLQueryParamItem> params = new ArrayList<>();
				for (TListItem.TTextListItem item : listItems) {
					params.add(new TFreeSQLReportData.TFreeSQLQueryParam.TFreeSQLQueryParamItem(item.getValue(),
							item.getDescription()));
				}
				queryParam.setItems(params);
			}
			queryParam.setMulti(paramPosition.isListMultiselectable().toString());
			break;
		case PREDEFINDED_LIST:
			queryParam.setPredefinedListViewId(paramPosition.getPredefinedListName());
			queryParam.setMulti(Boolean.TRUE.toString());
			break;
		case PREDEFINDED_PERIOD:
			queryParam.setPredefinedPeriodId(paramPosition.getPeriodId().toString());
			break;
		default:
			break;

		}

		return queryParam;
	}

	/**
	 * Order matters: the parameter type must be set before the input type, because setting the
	 * type resets the input type. It must also be set before the items, which are built with it.
	 * Saved type and source strings must match a constant, or the setters receive null.
	 */
	public static TParamPosition createParamPositionAndLoadData(TFreeSQLReportData.TFreeSQLQueryParam param) {
		TParamPosition paramPosition = createParamPosition(param.getId());

		paramPosition.setDisplayName(param.getDisplayname());
		paramPosition.setPredefinedListName(param.getPredefinedListViewId());
		paramPosition.setPredefinedPeriodId(param.getPredefinedPeriodId());
		paramPosition.setParamType(TParamType.findByText(param.getType()));
		paramPosition.setInputType(TInputType.findBySource(param.getSource()));
		// Boolean.valueOf yields true only for "true" in any case, and false for null or anything
		// else.
		paramPosition.setListMultiselection(Boolean.valueOf(param.getMulti()));

		List<TFreeSQLReportData.TFreeSQLQueryParam.TFreeSQLQueryParamItem> items = param.getItems();
		if (!TObjectUtil.nullOrEmpty(items)) {
			List<TListItem.TTextListItem> listItems = new ArrayList<>();
			for (TFreeSQLReportData.TFreeSQLQueryParam.TFreeSQLQueryParamItem item : items) {
				listItems.add(new TListItem.TTextListItem(item.getId(), item.getDescription(),
						paramPosition.getParamType()));
			}

			paramPosition.setListItems(listItems);
		}

		// Rebuilds the summary label from the items just loaded.
		paramPosition.refreshListDescription();

		return paramPosition;

	}

	/**
	 * Names are matched exactly and case-sensitively. Any unmatched name falls back to the
	 * TAsortySelectionList view, and a null name throws from the string switch.
	 */
	public static TViewParamLookup.IPredefinedListResolver createListResolver(final TJPADatabase db) {
		return new TViewParamLookup.IPredefinedListResolver() {

			@Override
			public TAbstractViewModule getByPredefinedListName(String name) {

				switch (name) {
				case "Sklepy":
					return new TSklepySelectionList(db, true);
				case "Towary":
					return new TTowarySelectionList(db);
				case "Kontraheci":
					return new TKontrahenciSelectionList(db);
				case "Asorty":
					return new TAsortySelectionList(db);
				case "Typy dokument\u00f3w":
					return new TTypDokSelectionList(db, null, false);
				default:
					return new TAsortySelectionList(db);
				}

			}
		};

	}
}
