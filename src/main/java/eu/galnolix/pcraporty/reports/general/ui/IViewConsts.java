/*
 * Integer view identifiers for the report module's lists and editors, added to those inherited
 * from IViewModuleConsts. The selection lists in this package return them from getViewId, and
 * TGrupySklepowSelectionList picks between two of them by its mode.
 */
package eu.galnolix.pcraporty.reports.general.ui;

import eu.galnolix.ui.IViewModuleConsts;

public interface IViewConsts extends IViewModuleConsts
{
    /**
     * The main block runs upward from 1000 one by one, so a new view placed here takes the next
     * unused value in the sequence.
     */
    final static public int VIEW_ZB_ZEST_SP = 1000;
    final static public int VIEW_ZB_ZEST_SP_POZ = 1001;
    final static public int VIEW_SKLEPY = 1002;
    final static public int VIEW_ASORTY = 1003;
    final static public int VIEW_PUBLIC_CONFIG = 1004;
    final static public int VIEW_PRIVATE_CONFIG = 1005;
    final static public int VIEW_GRUPY_SKLEPOW_PARENT = 1006;
    final static public int VIEW_KASJERZY = 1007;
    final static public int VIEW_GRUPY_SKLEPOW_CHILD = 1008;
    final static public int VIEW_DATA_WAREHOUSE = 1009;
    final static public int VIEW_CZAS = 1010;
    final static public int VIEW_TOWARY = 1011;
    final static public int VIEW_TYP_DOK = 1012;
    final static public int VIEW_DW_KAT = 1013;

    /**
     * Numbering jumps from 1013 to 1016; 1014 and 1015 are not defined in this interface.
     */
    final static public int VIEW_UPR_ASORT = 1016;
    final static public int VIEW_UPR_SKLEP = 1017;
    final static public int VIEW_UZYTKOWNICY = 1018;
    final static public int VIEW_KAL_DNI_WOLNYCH = 1019;
    final static public int VIEW_MARGIN_REPORT_GROUP_PARENT = 1020;
    final static public int VIEW_MARGIN_REPORT_POZ = 1021;
    final static public int VIEW_MARGIN_REPORT_PLAN = 1022;
    final static public int VIEW_RAP_MAR_OBR = 1023;
    final static public int VIEW_RAP_MAR_OBR_POZ = 1024;
    final static public int VIEW_RAP_MAR_OBR_NAGLOWEK = 1025;
    final static public int VIEW_DOSTAWCY = 1026;
    final static public int VIEW_KONTRAHENCI = 1027;
    final static public int VIEW_INNE_UPR = 1028;
    /**
     * SUMMARY_DOC shares the same number space as the VIEW_ constants even though its name lacks
     * the prefix, so its value must not be reused.
     */
    final static public int SUMMARY_DOC = 1029;
    final static public int VIEW_POZ_EXT = 1030;
    final static public int VIEW_SKLEP_POZ_EXT = 1031;
    final static public int VIEW_TOWAR_POZ_EXT = 1032;
    final static public int VIEW_SKLEP_POZ_DOK = 1033;
    final static public int VIEW_PURCHASE_MAKRO = 1034;
    final static public int VIEW_PARAMS_EDITOR = 1035;
    final static public int VIEW_SALE_MAKRO = 1036;
    final static public int VIEW_PURCHASE_PROMOTION = 1037;
    final static public int VIEW_PRODUCENCI = 1038;
    final static public int VIEW_ARTICLE_HISTORY = 1039;
    final static public int VIEW_SALE_FOR_MARKET = 1040;
    final static public int VIEW_SALE_FOR_MARKET_SECOND_TABLE = 1041;
    final static public int VIEW_SALE_PROMOTION = 1042;
    final static public int VIEW_BASKET_REPORT = 1043;
    final static public int VIEW_CONTRCT_PROMOTION = 1044;
    final static public int VIEW_SUMMARY_BASKET_REPORT = 1045;
    final static public int VIEW_RAP_SCHEDULES = 1046;
    final static public int VIEW_CENNIK_PROD = 1047;
    final static public int VIEW_KONTRAKT_ZAK = 1048;

    /**
     * 1100 and 1101 sit apart from the 1000-1048 run, so adding to the main run is safe up to
     * 1099.
     */
    final static public int PCM7_VIEW_ZB_ZEST_SP_POZ = 1100;

    final static public int VIEW_MAGAZYNY = 1101;

}
