/*
 * Declares a numbered list of database upgrades, each tied to SQL script files found by a relative
 * path under a script root. A caller builds the object with a source folder, which goes straight
 * to TAbstractUpgrade, and then calls getDefinedUpgrades to get the list. Each path is formed by
 * prefixing one of the relative names below with getRealPathToScripts(). Each group of paths goes
 * through getScriptFromFiles, and that result fills one of the four script slots of a
 * TUpgradeDescription. Early versions fill only the first slot or the first two, while versions
 * from 20327 on fill all four.
 */
package eu.galnolix.pcraporty.dbupgrade;

import eu.galnolix.pcmdb.upgrade.TAbstractUpgrade;
import eu.galnolix.pcmdb.upgrade.TUpgradeDescription;

/**
 * Apart from the constructor, its own behaviour is the fixed table that getDefinedUpgrades builds.
 * The only state it declares is the static path constants below, so two instances differ only in
 * what their constructors pass to the superclass.
 */
public class TPCRaportyUpgrade extends TAbstractUpgrade {


    /**
     * Folder prefixes such as this end in a slash and get a file name appended. No constant starts
     * with a separator, so the separator between the script root and the folder must already end
     * whatever getRealPathToScripts() returns. For example, a root of /db/ joined with this prefix
     * and 01pcraporty_tab.sql gives /db/u01/01pcraporty_tab.sql.
     */
    private final static String UPGRADE01 = "u01/";
    /**
     * Sole file of version 20101, the first entry in the table and the lowest version number
     * defined.
     */
    private final static String FIRST_SCRIPT_NAME = UPGRADE01 +"01pcraporty_tab.sql";
    /**
     * Folder prefix for the single file of version 20102.
     */
    private final static String UPGRADE02 = "u02/";
    /**
     * Sole file of version 20102, which is declared through the u02 prefix like its neighbours.
     */
    private final static String KAF_SCRIPT_NAME = UPGRADE02 +"02pcraporty_tab_kaf.sql";
    /**
     * Prefix shared by the four files of version 20103, the first version to hand more than one
     * file to getScriptFromFiles.
     */
    private final static String UPGRADE03 = "u03/";
    /**
     * Version 20103 passes its files in the order DW_TAB, DW_PROC_ILOSC_PAR, DW_PROC_SPRZED,
     * DW_PROC. This is not the order the constants are declared in here. The array literal in
     * getDefinedUpgrades, not the declaration order, decides the order in which paths reach
     * getScriptFromFiles.
     */
    private final static String DW_TAB = UPGRADE03 +"03dwtab.sql";
    private final static String DW_PROC_SPRZED = UPGRADE03 +"03dwproc_sprzed.sql";
    private final static String DW_PROC_ILOSC_PAR = UPGRADE03 +"03dwproc_iloscpar.sql";
    private final static String DW_PROC = UPGRADE03 +"03dwproc.sql";
    /**
     * Prefix for both files of version 20104.
     */
    private final static String UPGRADE04 = "u04/";
    /**
     * In version 20104, DW_ZAK_TAB is passed before this procedure script, which is the reverse of
     * their declaration order.
     */
    private final static String DW_PROC_ZAKUP = UPGRADE04 +"04dwproc_zak.sql";
    private final static String DW_ZAK_TAB = UPGRADE04 +"04dwzaktab.sql";
    /**
     * Prefix for version 20105; u05 through u17 each supply exactly one version, numbered 201
     * followed by the folder's two digits.
     */
    private final static String UPGRADE05 = "u05/";
    private final static String RAP_MAR_PLAN = UPGRADE05 +"05rapmarplan.sql";
    private final static String UPGRADE06 = "u06/";
    /**
     * Sole file of version 20106.
     */
    private final static String DW_ZAK_PROC_ZMIANY = UPGRADE06 +"06zakup.sql";
    private final static String UPGRADE07 = "u07/";
    /**
     * Sole file of version 20107.
     */
    private final static String DW_ZAK_FUNC = UPGRADE07 +"07zakupfunc.sql";
    private final static String UPGRADE08 = "u08/";
    /**
     * Sole file of version 20108.
     */
    private final static String DW_SP_ZMIANY = UPGRADE08 +"08sprzedaz_zm.sql";
    private final static String UPGRADE09 = "u09/";
    /**
     * This file name carries no numeric prefix, so the u09 folder is the only part of the path
     * that links it to version 20109.
     */
    private final static String RAP_SPID_UPGRADE = UPGRADE09 +"spid.sql";
    private final static String UPGRADE10 = "u10/";
    /**
     * Sole file of version 20110.
     */
    private final static String TYP_DOK_ZMIANY = UPGRADE10 +"10typdok_zm.sql";
    private final static String UPGRADE11 = "u11/";
    /**
     * Sole file of version 20111.
     */
    private final static String DW_KONTRAHENT = UPGRADE11 +"11dwkontrahent.sql";
    private final static String UPGRADE12 = "u12/";
    /**
     * Sole file of version 20112. Another file named towarview.sql sits under upgr20318 and
     * belongs to version 20318. Because the folder is part of every path, the two are separate
     * files.
     */
    private final static String RAP_TOWAR_VIEW = UPGRADE12 +"towarview.sql";
    private final static String UPGRADE13 = "u13/";
    /**
     * Version 20113 uses this file. RAP_INNE_UPR_01 below has the same file name under u15, so the
     * two constants point at two different files.
     */
    private final static String RAP_INNE_UPR = UPGRADE13 +"09rap_inne_upr.sql";
    private final static String UPGRADE14 = "u14/";
    private final static String RAP_TOWAR_VIEW_01 = UPGRADE14 +"towarview_zm01.sql";
    private final static String UPGRADE15 = "u15/";
    /**
     * Version 20115 passes this file first and RAP_INNE_UPR_01 second.
     */
    private final static String NUMERIC_DECIMAL = UPGRADE15 +"12numeric_decimal.sql";
    private final static String RAP_INNE_UPR_01 = UPGRADE15 +"09rap_inne_upr.sql";
    private final static String UPGRADE16 = "u16/";
    /**
     * Sole file of version 20116.
     */
    private final static String MODUL_KONFIG_NAPRAW = UPGRADE16 +"modul_konfig_napr.sql";
    private final static String UPGRADE17 = "u17/";
    /**
     * Sole file of version 20117.
     */
    private final static String AUT_AKT_PARAM_ZEW_URL = UPGRADE17 +"13aut_akt_param.sql";
    private final static String UPGRADE18 = "u18/";
    /**
     * The _119_9 constants and RAP_ZEST_DOK together form the 20-file list of version 20118, the
     * longest list in the table. It holds three table scripts, then eight sprzedaz aggregation
     * scripts, then eight zakup aggregation scripts. In that list DW_AGGR_ZAKUP_KONTR_119_9 comes
     * before DW_AGGR_ZAKUP_ASORT_119_9, the opposite of their declaration order.
     */
    private final static String DW_TAB_ZAKUP_119_9 = UPGRADE18 +"dwtab_zak.sql";
    private final static String DW_TAB_SPRZEDAZ_119_9 = UPGRADE18 +"dwtab_sprzed.sql";
    private final static String DW_TAB_KONFIG_119_9 = UPGRADE18 +"dwtab_konf.sql";
    /**
     * The sprzedaz aggregation files are passed in version 20118 in exactly the order they are
     * declared, starting with this one.
     */
    private final static String DW_AGGR_SPRZEDAZ_119_9 = UPGRADE18 +"aggr_sprzed.sql";
    private final static String DW_AGGR_SPRZEDAZ_ASORT_119_9 = UPGRADE18 +"aggr_sprzedasort.sql";
    private final static String DW_AGGR_SPRZEDAZ_KONTR_119_9 = UPGRADE18 +"aggr_sprzedkontr.sql";
    private final static String DW_AGGR_SPRZEDAZ_SKLEP_119_9 = UPGRADE18 +"aggr_sprzedsklep.sql";
    private final static String DW_AGGR_SPRZEDAZ_SKLEP_ASORT_119_9 = UPGRADE18 +"aggr_sprzedsklepasort.sql";
    private final static String DW_AGGR_SPRZEDAZ_SKLEP_KONTR_119_9 = UPGRADE18 +"aggr_sprzedsklepkontr.sql";
    private final static String DW_AGGR_SPRZEDAZ_SKLEP_TOWAR_119_9 = UPGRADE18 +"aggr_sprzedskleptowar.sql";
    private final static String DW_AGGR_SPRZEDAZ_TOWAR_119_9 = UPGRADE18 +"aggr_sprzedtowar.sql";
    /**
     * The zakup aggregation files follow the sprzedaz ones in version 20118. Apart from KONTR and
     * ASORT trading places, they keep their declaration order.
     */
    private final static String DW_AGGR_ZAKUP_119_9 = UPGRADE18 +"aggr_zakup.sql";
    private final static String DW_AGGR_ZAKUP_ASORT_119_9 = UPGRADE18 +"aggr_zakupasort.sql";
    private final static String DW_AGGR_ZAKUP_KONTR_119_9 = UPGRADE18 +"aggr_zakupkontr.sql";
    private final static String DW_AGGR_ZAKUP_SKLEP_119_9 = UPGRADE18 +"aggr_zakupsklep.sql";
    private final static String DW_AGGR_ZAKUP_SKLEP_ASORT_119_9 = UPGRADE18 +"aggr_zakupsklepasort.sql";
    private final static String DW_AGGR_ZAKUP_SKLEP_KONTR_119_9 = UPGRADE18 +"aggr_zakupsklepkontr.sql";
    private final static String DW_AGGR_ZAKUP_SKLEP_TOWAR_119_9 = UPGRADE18 +"aggr_zakupskleptowar.sql";
    private final static String DW_AGGR_ZAKUP_TOWAR_119_9 = UPGRADE18 +"aggr_zakuptowar.sql";
    /**
     * Shares the u18 prefix despite the 16 in its file name, and is the last of the twenty files
     * in version 20118.
     */
    private final static String RAP_ZEST_DOK = UPGRADE18 +"16rap_zest_dok.sql";
    /**
     * Unlike UPGRADE18 and UPGRADE20, which are folder prefixes, this constant is already a
     * complete relative file path. Version 20119 uses it as it stands; appending a file name to it
     * would give a path below a file.
     */
    private final static String UPGRADE19 = "u19/cennik_ext_view.sql";
    /**
     * Prefix for the five files of version 20120, which are passed in declaration order.
     */
    private final static String UPGRADE20 = "u20/";
    /**
     * Only the sklep-level sprzedaz and zakup aggregation files get a _20 file.
     * DW_AGGR_ZAKUP_SKLEP_ASORT has none here and appears next as DW_AGGR_ZAKUP_SKLEP_ASORT_21 in
     * version 20121.
     */
    private final static String DW_AGGR_SPRZEDAZ_SKLEP_ASORT_20 = UPGRADE20 +"aggr_sprzedsklepasort_20.sql";
    private final static String DW_AGGR_SPRZEDAZ_SKLEP_KONTR_20 = UPGRADE20 +"aggr_sprzedsklepkontr_20.sql";
    private final static String DW_AGGR_SPRZEDAZ_SKLEP_TOWAR_20 = UPGRADE20 +"aggr_sprzedskleptowar_20.sql";
    private final static String DW_AGGR_ZAKUP_SKLEP_KONTR_20 = UPGRADE20 +"aggr_zakupsklepkontr_20.sql";
    private final static String DW_AGGR_ZAKUP_SKLEP_TOWAR_20 = UPGRADE20 +"aggr_zakupskleptowar_20.sql";
    private final static String UPGRADE21 = "u21/";
    /**
     * First file in both filled slots of version 20121, followed by DW_CENNIK_TAB in both.
     */
    private final static String DW_AGGR_ZAKUP_SKLEP_ASORT_21 = UPGRADE21 +"aggr_zakupsklepasort_21.sql";
    private final static String DW_CENNIK_TAB = UPGRADE21 +"cennik_tab.sql";
    /**
     * Version 20121 fills two script slots that differ only in their last file. The first slot
     * ends with this file, the second ends with DW_CENNIK_PROC_PCM7, and slots three and four are
     * null.
     */
    private final static String DW_CENNIK_PROC = UPGRADE21 +"cennik_proc.sql";
    private final static String DW_CENNIK_PROC_PCM7 = UPGRADE21 +"cennik_procPCM7.sql";
    private final static String UPGRADE22 = "u22/";
    /**
     * First of the two files in version 20122. Other files named dwtowarview.sql sit under u57,
     * u71, u84, u87 and u89 and belong to versions 20157, 20171, 20184, 20187 and 20189; each
     * folder makes it a separate file.
     */
    private final static String DW_TOWAR_VIEW = UPGRADE22 +"dwtowarview.sql";
    /**
     * Second file of version 20122, run after the view script.
     */
    private final static String DW_TAB_KONF_22 = UPGRADE22 +"dwtab_konf_22.sql";
    private final static String UPGRADE23 = "u23/";
    /**
     * Sole file of version 20123.
     */
    private final static String MAKRO_AND_PARAMS = UPGRADE23 +"zakup_makro_and_params.sql";
    private final static String UPGRADE24 = "u24/";
    /**
     * Sole file of version 20124.
     */
    private final static String ROM_PARAMS = UPGRADE24 +"rap_mar_params.sql";
    /**
     * From here many constants hold the folder and file name in one string instead of building it
     * from a folder prefix. Renaming or moving such a script means editing the folder part inside
     * the string as well. This one is the sole file of version 20125.
     */
    private final static String PROC_UPDATE_DANEPZ_25 = "u25/proc_updatedanepz.sql";
    /**
     * Sole file of version 20126. The file name ends in a 2, so it differs from the
     * dwtowarview.sql files in other folders.
     */
    private final static String DW_TOWAR_VIEW_2 = "u26/dwtowarview2.sql";
    /**
     * Sole file of version 20127.
     */
    private final static String MAKRO_NEW_PARAMS = "u27/makronewparams.sql";
    /**
     * Sole file of version 20128.
     */
    private final static String DWPROC_U28 = "u28/dwproc_u28.sql";
    /**
     * Sole file of version 20129.
     */
    private final static String DW_ZEST_PARAMS = "u29/dwzestparams.sql";
    /**
     * RAP_PARAMS and ZAKUP_PROM share the u30 folder, and version 20130 passes them in that order.
     */
    private final static String RAP_PARAMS = "u30/rapparams.sql";
    private final static String ZAKUP_PROM = "u30/zakup_prom.sql";
    /**
     * Prefix for the fourteen aggregation files below plus DW_TYP_DOK_DOD, fifteen files in all
     * for version 20131. DW_TYP_DOK_DOD is passed first there even though it is declared last.
     */
    private final static String UPGRADE_31 = "u31/";
    private final static String DW_AGGR_SPRZEDAZ_ASORT_31 = UPGRADE_31 + "aggr_sprzedasort_31.sql";
    private final static String DW_AGGR_SPRZEDAZ_KONTR_31 = UPGRADE_31 + "aggr_sprzedkontr_31.sql";
    private final static String DW_AGGR_SPRZEDAZ_SKLEP_31 = UPGRADE_31 + "aggr_sprzedsklep_31.sql";
    private final static String DW_AGGR_SPRZEDAZ_SKLEP_ASORT_31 = UPGRADE_31 + "aggr_sprzedsklepasort_31.sql";
    private final static String DW_AGGR_SPRZEDAZ_SKLEP_KONTR_31 = UPGRADE_31 + "aggr_sprzedsklepkontr_31.sql";
    private final static String DW_AGGR_SPRZEDAZ_SKLEP_TOWAR_31 = UPGRADE_31 + "aggr_sprzedskleptowar_31.sql";
    private final static String DW_AGGR_SPRZEDAZ_TOWAR_31 = UPGRADE_31 + "aggr_sprzedtowar_31.sql";
    private final static String DW_AGGR_ZAKUP_ASORT_31 = UPGRADE_31 + "aggr_zakupasort_31.sql";
    private final static String DW_AGGR_ZAKUP_KONTR_31 = UPGRADE_31 + "aggr_zakupkontr_31.sql";
    private final static String DW_AGGR_ZAKUP_SKLEP_31 = UPGRADE_31 + "aggr_zakupsklep_31.sql";
    private final static String DW_AGGR_ZAKUP_SKLEP_ASORT_31 = UPGRADE_31 + "aggr_zakupsklepasort_31.sql";
    private final static String DW_AGGR_ZAKUP_SKLEP_KONTR_31 = UPGRADE_31 + "aggr_zakupsklepkontr_31.sql";
    private final static String DW_AGGR_ZAKUP_SKLEP_TOWAR_31 = UPGRADE_31 + "aggr_zakupskleptowar_31.sql";
    private final static String DW_AGGR_ZAKUP_TOWAR_31 = UPGRADE_31 + "aggr_zakuptowar_31.sql";
    /**
     * Declared after the aggregation scripts but handed to getScriptFromFiles ahead of all of them
     * in version 20131.
     */
    private final static String DW_TYP_DOK_DOD = UPGRADE_31 + "dw_typ_dok_dod.sql";
    private final static String UPGRADE_32 = "u32/";
    /**
     * Sole file of version 20132. A different file, rename_task.sql under upgr20328, belongs to
     * version 20328.
     */
    private final static String RENAMETASK = UPGRADE_32 + "renametask.sql";
    /**
     * Sole file of version 20133.
     */
    private final static String ID_COL_OPIS = "u33/id_col_opis.sql";
    /**
     * Despite its name, this UPGRADE_NN constant holds a complete file path, not a folder prefix
     * as UPGRADE_31 and UPGRADE_41 do. UPGRADE_34 through UPGRADE_40 each feed the single version
     * whose last two digits match, 20134 to 20140.
     */
    private final static String UPGRADE_34 = "u34/sprz_dla_sklepu_tables.sql";
    private final static String UPGRADE_35 = "u35/sprzedaz_prom.sql";
    private final static String UPGRADE_36 = "u36/historia_towaru_view.sql";
    private final static String UPGRADE_37 = "u37/rap_kosz_views.sql";
    private final static String UPGRADE_38 = "u38/rap_kosz_tables.sql";
    private final static String UPGRADE_39 = "u39/rap_kosz_params.sql";
    private final static String UPGRADE_40 = "u40/rap_historia_towaru_tabs.sql";
    /**
     * Folder prefix, unlike the full paths just above it, shared by the three files of version
     * 20141.
     */
    private final static String UPGRADE_41 = "u41/";
    /**
     * Version 20141 passes TABLES_41, TRIGGERS_41, VIEWS_41 in that order, so the triggers file
     * reaches getScriptFromFiles before the views file although it is declared after it.
     */
    private final static String TABLES_41 = UPGRADE_41 +"tables_41.sql";
    private final static String VIEWS_41 = UPGRADE_41 +"views_41.sql";
    private final static String TRIGGERS_41 = UPGRADE_41 +"triggers_41.sql";
    private final static String UPGRADE_42 = "u42/";
    /**
     * Version 20142 passes the tables file before the triggers file, in declaration order.
     */
    private final static String TABLES_42 = UPGRADE_42 +"tables_42.sql";
    private final static String TRIGGERS_42 = UPGRADE_42 +"triggers_42.sql";
    private final static String UPGRADE_43 = "u43/";
    /**
     * Sole file of version 20143.
     */
    private final static String PROC_43 = UPGRADE_43 + "procedures_43.sql";
    private final static String UPGRADE_44 = "u44/";
    /**
     * Version 20144 passes these four as ZB_ZEST_SP_PCM_44, DW_TABLES_PCM_44, ALTER_RAP_PARAMS_44,
     * ASORT_STR_44. Only ASORT_STR_44 keeps its declared position.
     */
    private final static String ALTER_RAP_PARAMS_44 = UPGRADE_44 +"alter_rap_params.sql";
    private final static String DW_TABLES_PCM_44 = UPGRADE_44 +"dw_tables_pcm.sql";
    private final static String ZB_ZEST_SP_PCM_44 = UPGRADE_44 +"zb_zest_sp_pcm_tab.sql";
    private final static String ASORT_STR_44 =UPGRADE_44 + "asort_str.sql";
    /**
     * A complete path despite the UPGRADE_ name. Version 20145 passes it before DWSPRZEDAZ_45 from
     * the same u45 folder.
     */
    private final static String UPGRADE_45 = "u45/rom_grupa_upgrade.sql";
    private final static String DWSPRZEDAZ_45 = "u45/dwsprzedaz_upgrade.sql";
    /**
     * Sole file of version 20146, again a full path under an UPGRADE_ name.
     */
    private final static String UPGRADE_46 = "u46/rom_tab46.sql";
    /**
     * Folder prefix for version 20147, whose three files are passed in declaration order: ROM_47,
     * DW_47, TRIGGERS_47.
     */
    private final static String UPGRADE_47 = "u47/";
    private final static String ROM_47 = UPGRADE_47 + "rom_upgrade.sql";
    private final static String DW_47 = UPGRADE_47 + "dw_upgrade.sql";
    private final static String TRIGGERS_47 = UPGRADE_47 + "triggers_47.sql";
    /**
     * A complete path; version 20148 passes it before TOWAR_VIEW_ZM from the same u48 folder.
     */
    private final static String UPGRADE_48 = "u48/views_48.sql";
    private final static String TOWAR_VIEW_ZM = "u48/towar_view_zm.sql";
    /**
     * Folder prefix for version 20149.
     */
    private final static String UPGRADE_49 = "u49/";
    /**
     * Version 20149 places a third file between ROM_UPGRADE_49 and MAG_UPGRADE_49. That file is
     * the literal sklepy_klas.sql, which has no folder part and so resolves directly under the
     * script root.
     */
    private final static String ROM_UPGRADE_49 = UPGRADE_49 +"rom_update.sql";
    private final static String MAG_UPGRADE_49 = UPGRADE_49 +"mag_dimension.sql";
    /**
     * Sole file of version 20150.
     */
    private final static String SKLEP_TOWAR_UPGRADE_50 = "u50/sklep_towar_view.sql";
    private final static String UPGRADE_51 = "u51/";
    /**
     * Listed in version 20151 and again as the first file of version 20158, so the same u51 script
     * is handed to getScriptFromFiles for both versions.
     */
    private final static String UPGRADE_51_TRIGGERS = UPGRADE_51 + "towar_zm_triggers.sql";
    /**
     * Second file of version 20151, passed after the trigger script.
     */
    private final static String UPGRADE_51_INX = UPGRADE_51 + "inx_cennikpozext.sql";
    /**
     * Version 20152 fills two slots: this file in the first and UPGRADE_52_PCM7 from the same
     * folder in the second, with slots three and four null.
     */
    private final static String UPGRADE_52 = "u52/daneZPZ.sql";
    private final static String UPGRADE_52_PCM7 = "u52/daneZPZPCM7.sql";
    /**
     * Sole file of version 20153. Files with the same name also sit under u60, u65 and u81 and are
     * used by versions 20160, 20165 and 20181. The differing folders keep all four distinct.
     */
    private final static String UPGRADE_53 = "u53/sklepkontr_skleptow_triggers.sql";
    /**
     * Sole file of version 20154.
     */
    private final static String UPGRADE_54 = "u54/cennik_podst_ext_view_ost_pz.sql";
    /**
     * Sole file of version 20155.
     */
    private final static String UPGRADE_55 = "u55/vat_cennik_podst_ext.sql";
    /**
     * Sole file of version 20156.
     */
    private final static String UPGRADE_56 = "u56/sklep_param_change_trigger.sql";
    /**
     * Version 20157 takes UPGRADE_57, UPGRADE_57_b, UPGRADE_57_c and UPGRADE_57_d in that order,
     * all from u57.
     */
    private final static String UPGRADE_57 = "u57/sprzedaz_poz_prom_ext.sql";
    private final static String UPGRADE_57_b = "u57/zakup_poz_prom_ext.sql";
    private final static String UPGRADE_57_c = "u57/dwtowarview.sql";
    private final static String UPGRADE_57_d = "u57/podst_ext_stawka.sql";
    private final static String UPGRADE_58 = "u51/towar_zm_triggers.sql";
    /**
     * Second file of version 20158, run after the u51 trigger script that version 20151 also uses.
     */
    private final static String UPGRADE_58_b = "u58/alterCennik.sql";
    /**
     * Version 20159 passes dwstan.sql before dwstan_func.sql.
     */
    private final static String UPGRADE_59_a = "u59/dwstan.sql";
    private final static String UPGRADE_59_b = "u59/dwstan_func.sql";
    /**
     * Version 20160 passes UPGRADE_60_a, UPGRADE_60_b and UPGRADE_60_c in that order.
     */
    private final static String UPGRADE_60_a = "u60/dwstan_upgrade.sql";
    private final static String UPGRADE_60_b = "u60/split_string_function.sql";
    private final static String UPGRADE_60_c = "u60/sklepkontr_skleptow_triggers.sql";
    /**
     * UPGRADE_61 through UPGRADE_64 each give the single file of the version with matching last
     * digits, 20161 to 20164.
     */
    private final static String UPGRADE_61 = "u61/insert_przerwa_RapParam.sql";
    private final static String UPGRADE_62 = "u62/insert_czestotliwosc_RapParam.sql";
    private final static String UPGRADE_63 = "u63/alter_CennikPodstPozExt.sql";
    private final static String UPGRADE_64 = "u64/setTypAplikacjiNull.sql";
    /**
     * Sole file of version 20165, one of the four sklepkontr_skleptow_triggers.sql files in
     * separate folders.
     */
    private final static String UPGRADE_65 = "u65/sklepkontr_skleptow_triggers.sql";
    /**
     * Sole file of version 20166.
     */
    private final static String UPGRADE_66 = "u66/DWLoaders_table.sql";
    /**
     * Sole file of version 20167.
     */
    private final static String UPGRADE_67 = "u67/dw_param.sql";
    /**
     * Gets its own version, 20168, although it sits in folder u67. From here the version number
     * runs one ahead of the folder number, so UPGRADE_68 is version 20169 and UPGRADE_69 is
     * version 20170.
     */
    private final static String UPGRADE_67_b = "u67/sklepkontr_trigger.sql";
    private final static String UPGRADE_68 = "u68/add_ilPoz.sql";
    private final static String UPGRADE_69 = "u69/alter_RapMarObr.sql";
    /**
     * Version 20171 fills two slots that differ only in their first file: cpext_rotacja.sql in the
     * first slot and this PCM7-named file in the second. UPGRADE_71_2 to UPGRADE_71_4 follow in
     * both. No u70 folder is referenced, so from 20171 the version number matches the folder
     * number again.
     */
    private final static String UPGRADE_71_1_PCM7 = "u71/cpext_rotacjaPCM7.sql";
    private final static String UPGRADE_71_1 = "u71/cpext_rotacja.sql";
    private final static String UPGRADE_71_2 = "u71/fnc_dostawcyDlaTow.sql";
    private final static String UPGRADE_71_3 = "u71/dwtowarview.sql";
    private final static String UPGRADE_71_4 = "u71/dwsprzedazzakupview.sql";
    /**
     * Version 20172 passes UPGRADE_72_1, UPGRADE_72_2 and UPGRADE_72_3 in that order. Files named
     * dwstan_param.sql also exist under u76 and u78 and are separate files.
     */
    private final static String UPGRADE_72_1 = "u72/dwstan_functions.sql";
    private final static String UPGRADE_72_2 = "u72/dwstan_param.sql";
    private final static String UPGRADE_72_3 = "u72/dwstan_upgrade.sql";
    /**
     * Sole file of version 20173.
     */
    private final static String UPGRADE_73 = "u73/paramOkresRotacji.sql";
    /**
     * Sole file of version 20174.
     */
    private final static String UPGRADE_74 = "u74/dwstan_functions_update.sql";
    /**
     * Sole file of version 20175. Files named dwstan_alter.sql also sit under u76 and u80 and
     * belong to versions 20176 and 20180.
     */
    private final static String UPGRADE_75 = "u75/dwstan_alter.sql";
    /**
     * Version 20176 passes this alter script before UPGRADE_76_2.
     */
    private final static String UPGRADE_76_1 = "u76/dwstan_alter.sql";
    private final static String UPGRADE_76_2 = "u76/dwstan_param.sql";
    /**
     * UPGRADE_77 to UPGRADE_79 each give the single file of versions 20177 to 20179.
     */
    private final static String UPGRADE_77 = "u77/alter_tables_sprzedazNetto.sql";
    private final static String UPGRADE_78 = "u78/dwstan_param.sql";
    private final static String UPGRADE_79 = "u79/DWiloscParag.sql";
    /**
     * Version 20180 passes datefromparts.sql first, then UPGRADE_80_1 to UPGRADE_80_4 in order.
     */
    private final static String UPGRADE_80 = "u80/datefromparts.sql";
    private final static String UPGRADE_80_1 = "u80/dwparams.sql";
    private final static String UPGRADE_80_2 = "u80/dwstan_alter.sql";
    private final static String UPGRADE_80_3 = "u80/triggers_dwloaders_alter.sql";
    private final static String UPGRADE_80_4 = "u80/dwstanview_upgrade.sql";
    /**
     * UPGRADE_81 through UPGRADE_87 each give the single file of the version with matching last
     * digits, 20181 to 20187.
     */
    private final static String UPGRADE_81 = "u81/sklepkontr_skleptow_triggers.sql";
    private final static String UPGRADE_82 = "u82/rapContractPozProm.sql";
    private final static String UPGRADE_83 = "u83/dw_tables_update.sql";
    private final static String UPGRADE_84 = "u84/dwtowarview.sql";
    private final static String UPGRADE_85 = "u85/dwsprzedazzakupview.sql";
    private final static String UPGRADE_86 = "u86/tablesPCM.sql";
    private final static String UPGRADE_87 = "u87/dwtowarview.sql";
    /**
     * Version 20188 passes this file before dwjobs.sql from the same folder.
     */
    private final static String UPGRADE_88 = "u88/add_ilPoz_PCM.sql";
    private final static String UPGRADE_88_1 = "u88/dwjobs.sql";
    /**
     * Version 20189 passes this alter script before UPGRADE_89_1.
     */
    private final static String UPGRADE_89 = "u89/alterdwsprzedazzakupstan.sql";
    private final static String UPGRADE_89_1 = "u89/dwtowarview.sql";
    /**
     * Sole file of version 20191. No version 20190 is defined and no u90 folder is referenced, so
     * the table skips that number.
     */
    private final static String UPGRADE_91 = "u91/dwzmianapowiazan.sql";
    /**
     * UPGRADE_92 to UPGRADE_95 each hold one file named after its folder and feed versions 20192
     * to 20195.
     */
    private final static String UPGRADE_92 = "u92/u92.sql";
    private final static String UPGRADE_93 = "u93/u93.sql";
    private final static String UPGRADE_94 = "u94/u94.sql";
    private final static String UPGRADE_95 = "u95/u95.sql";
    /**
     * Version 20196 passes recreate_views.sql, drop_unused_tables.sql and params.sql in that
     * order.
     */
    private final static String UPGRADE_96_1 = "u96/recreate_views.sql";
    private final static String UPGRADE_96_2 = "u96/drop_unused_tables.sql";
    private final static String UPGRADE_96_3= "u96/params.sql";
    /**
     * UPGRADE_97 to UPGRADE_99 feed versions 20197 to 20199, the last of the u-prefixed folders.
     */
    private final static String UPGRADE_97= "u97/kontrakty.sql";
    private final static String UPGRADE_98= "u98/u98.sql";
    private final static String UPGRADE_99= "u99/u99.sql";
    /**
     * From here the folder is named upgr followed by the full version number, as with upgr20310
     * for version 20310. Versions jump from 20199 straight to 20310, with nothing defined in
     * between.
     */
    private final static String UPGRADE_20310 = "upgr20310/dw20310.sql";
    private final static String UPGRADE_20311 = "upgr20311/dw20311.sql";
    private final static String UPGRADE_20312 = "upgr20312/dw20312.sql";
    private final static String UPGRADE_20313 = "upgr20313/dw20313.sql";
    /**
     * Version 20314 passes upgr_kontraktyhzc.sql before upgr_params.sql.
     */
    private final static String UPGRADE_20314_1 = "upgr20314/upgr_kontraktyhzc.sql";
    private final static String UPGRADE_20314_2 = "upgr20314/upgr_params.sql";
    /**
     * A different file from UPGRADE_20314_2 despite the same name, because the folders differ; it
     * is the sole file of version 20315.
     */
    private final static String UPGRADE_20315 = "upgr20315/upgr_params.sql";
    /**
     * Sole file of version 20316. Files of the same name under upgr20330 and upgr20331 fill the
     * first slot of those versions.
     */
    private final static String UPGRADE_20316 = "upgr20316/upgr_dwiloscparag.sql";
    private final static String UPGRADE_20317 = "upgr20317/upgr_kontraktyzak.sql";
    private final static String UPGRADE_20318 = "upgr20318/towarview.sql";
    private final static String UPGRADE_20319 = "upgr20319/tasklogindeks.sql";
    private final static String UPGRADE_20320 = "upgr20320/dostawcainx.sql";
    private final static String UPGRADE_20321 = "upgr20321/upr_params.sql";
    private final static String UPGRADE_20322= "upgr20322/rapkosz_modif.sql";
    private final static String UPGRADE_20323= "upgr20323/dwspzak_dostid.sql";
    private final static String UPGRADE_20324= "upgr20324/recreate_dwkontrview.sql";
    private final static String UPGRADE_20325= "upgr20325/recreate_dwmagazynview.sql";
    private final static String UPGRADE_20326= "upgr20326/narzut.sql";
    /**
     * Version 20327 fills its first two slots with dummy.sql at the script root. Its third and
     * fourth slots get UPGRADE_20327_1 to UPGRADE_20327_4 in order, and both of those slots
     * receive the identical list.
     */
    private final static String UPGRADE_20327_1= "upgr20327/commonMYSQL.sql";
    private final static String UPGRADE_20327_2= "upgr20327/PCraportOcjectsMYSQL.sql";
    private final static String UPGRADE_20327_3= "upgr20327/ProcMYSQL.sql";
    private final static String UPGRADE_20327_4= "upgr20327/insertParamsMYSQL.sql";
    private final static String UPGRADE_20327_4_PCM7= "upgr20327/insertParamsMYSQL.sql";
    /**
     * Version 20328 puts this one file in all four slots.
     */
    private final static String UPGRADE_20328= "upgr20328/rename_task.sql";
    /**
     * Version 20329 uses this file in slots one and two and UPGRADE_20329_MYSQL in slots three and
     * four.
     */
    private final static String UPGRADE_20329= "upgr20329/viewUpdate.sql";
    private final static String UPGRADE_20329_MYSQL= "upgr20329/viewUpdate_MYSQL.sql";
    /**
     * Version 20330 is the first entry whose four slots all hold different files. In slots one to
     * four it uses this file, then UPGRADE_20330_PCM7, UPGRADE_20330_MYSQL and
     * UPGRADE_20330_PCM7_MYSQL.
     */
    private final static String UPGRADE_20330= "upgr20330/upgr_dwiloscparag.sql";
    private final static String UPGRADE_20330_MYSQL= "upgr20330/upgr_dwiloscparag_MYSQL.sql";
    private final static String UPGRADE_20330_PCM7 = "upgr20330/upgr_dwiloscparag_PCM.sql";
    private final static String UPGRADE_20330_PCM7_MYSQL = "upgr20330/upgr_dwiloscparag_PCM_MYSQL.sql";
    /**
     * Version 20331 repeats the four-file layout of 20330 with the same file names taken from
     * upgr20331 instead.
     */
    private final static String UPGRADE_20331 = "upgr20331/upgr_dwiloscparag.sql";
    private final static String UPGRADE_20331_MYSQL = "upgr20331/upgr_dwiloscparag_MYSQL.sql";
    private final static String UPGRADE_20331_PCM7 = "upgr20331/upgr_dwiloscparag_PCM.sql";
    private final static String UPGRADE_20331_PCM7_MYSQL = "upgr20331/upgr_dwiloscparag_PCM_MYSQL.sql";
    /**
     * Version 20332 uses this file in slots one and two and UPGRADE_20332_MYSQL, declared after
     * UPGRADE_20333, in slots three and four.
     */
    private final static String UPGRADE_20332 = "upgr20332/towar-statuszam.sql";
    /**
     * Version 20333 uses this file in slots one and two. Slots three and four take the path
     * upgr20333/cenniktowext-datapz-mysql.sql, written inline in getDefinedUpgrades rather than as
     * a constant.
     */
    private final static String UPGRADE_20333 = "upgr20333/cenniktowext-datapz.sql";
    private final static String UPGRADE_20332_MYSQL = "upgr20332/towar-statuszam-mysql.sql";
    /**
     * Version 20334 uses this file in slots one and two and the inline path
     * upgr20334/newparamsMYSQL.sql in slots three and four. Versions 20335 to 20337 have no
     * constants at all; all their paths, including dummy.sql in the first two slots, are literals
     * in the array.
     */
    private final static String UPGRADE_20334 = "upgr20334/newparams.sql";



    /**
     * Hands dbSourceFolder unchanged to TAbstractUpgrade and stores nothing itself. The script
     * root that getDefinedUpgrades reads through getRealPathToScripts() comes from the superclass.
     */
    public TPCRaportyUpgrade(String dbSourceFolder) {
        super(dbSourceFolder);
    }

    /**
     * Each call builds and returns a new array of 126 TUpgradeDescription entries, one per
     * version. Every file path is built from a fresh getRealPathToScripts() call, and
     * getScriptFromFiles runs once per filled slot during the call rather than when the object is
     * constructed. Slots an entry does not use are passed as null.
     */
    @Override
    public TUpgradeDescription[] getDefinedUpgrades() {
        // Version numbers are cast to short, so each must stay at or below 32767; a value such as
        // 32768 would wrap to -32768. Entries run in strictly ascending order, ending at 20337.
        // Wherever the second slot differs from the first, it holds a file named with PCM7 or PCM.
        // Wherever the fourth differs from the third, it also carries a PCM7 or PCM name, and
        // names containing MYSQL appear only in slots three and four.
        return new TUpgradeDescription[]{
                new TUpgradeDescription((short) 20101, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + FIRST_SCRIPT_NAME}),
                        null, null, null),
                new TUpgradeDescription((short) 20102, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + KAF_SCRIPT_NAME}),
                        null, null, null),
                new TUpgradeDescription((short) 20103, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + DW_TAB,
                        getRealPathToScripts() + DW_PROC_ILOSC_PAR,
                        getRealPathToScripts() + DW_PROC_SPRZED,
                        getRealPathToScripts() + DW_PROC}),
                        null, null, null),
                new TUpgradeDescription((short) 20104, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + DW_ZAK_TAB,
                        getRealPathToScripts() + DW_PROC_ZAKUP}),
                        null, null, null),
                new TUpgradeDescription((short) 20105, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + RAP_MAR_PLAN}),
                        null, null, null),
                new TUpgradeDescription((short) 20106, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + DW_ZAK_PROC_ZMIANY}),
                        null, null, null),
                new TUpgradeDescription((short) 20107, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + DW_ZAK_FUNC}),
                        null, null, null),
                new TUpgradeDescription((short) 20108, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + DW_SP_ZMIANY}),
                        null, null, null),
                new TUpgradeDescription((short) 20109, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + RAP_SPID_UPGRADE}),
                        null, null, null),
                new TUpgradeDescription((short) 20110, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + TYP_DOK_ZMIANY}),
                        null, null, null),
                new TUpgradeDescription((short) 20111, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + DW_KONTRAHENT}),
                        null, null, null),
                new TUpgradeDescription((short) 20112, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + RAP_TOWAR_VIEW}),
                        null, null, null),
                new TUpgradeDescription((short) 20113, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + RAP_INNE_UPR}),
                        null, null, null),
                 new TUpgradeDescription((short) 20114, getScriptFromFiles(new String[]{
                         getRealPathToScripts() + RAP_TOWAR_VIEW_01}),
                         null, null, null),
                 new TUpgradeDescription((short) 20115, getScriptFromFiles(new String[]{
                         getRealPathToScripts() + NUMERIC_DECIMAL,
                         getRealPathToScripts() + RAP_INNE_UPR_01}),
                         null, null, null),
                new TUpgradeDescription((short) 20116, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + MODUL_KONFIG_NAPRAW}),
                        null, null, null),
                new TUpgradeDescription((short) 20117, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + AUT_AKT_PARAM_ZEW_URL}),
                        null, null, null),
                new TUpgradeDescription((short) 20118, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + DW_TAB_ZAKUP_119_9,
                        getRealPathToScripts() + DW_TAB_SPRZEDAZ_119_9,
                        getRealPathToScripts() + DW_TAB_KONFIG_119_9,
                        getRealPathToScripts() + DW_AGGR_SPRZEDAZ_119_9,
                        getRealPathToScripts() + DW_AGGR_SPRZEDAZ_ASORT_119_9,
                        getRealPathToScripts() + DW_AGGR_SPRZEDAZ_KONTR_119_9,
                        getRealPathToScripts() + DW_AGGR_SPRZEDAZ_SKLEP_119_9,
                        getRealPathToScripts() + DW_AGGR_SPRZEDAZ_SKLEP_ASORT_119_9,
                        getRealPathToScripts() + DW_AGGR_SPRZEDAZ_SKLEP_KONTR_119_9,
                        getRealPathToScripts() + DW_AGGR_SPRZEDAZ_SKLEP_TOWAR_119_9,
                        getRealPathToScripts() + DW_AGGR_SPRZEDAZ_TOWAR_119_9,
                        getRealPathToScripts() + DW_AGGR_ZAKUP_119_9,
                        getRealPathToScripts() + DW_AGGR_ZAKUP_KONTR_119_9,
                        getRealPathToScripts() + DW_AGGR_ZAKUP_ASORT_119_9,
                        getRealPathToScripts() + DW_AGGR_ZAKUP_SKLEP_119_9,
                        getRealPathToScripts() + DW_AGGR_ZAKUP_SKLEP_ASORT_119_9,
                        getRealPathToScripts() + DW_AGGR_ZAKUP_SKLEP_KONTR_119_9,
                        getRealPathToScripts() + DW_AGGR_ZAKUP_SKLEP_TOWAR_119_9,
                        getRealPathToScripts() + DW_AGGR_ZAKUP_TOWAR_119_9,
                        getRealPathToScripts() + RAP_ZEST_DOK}),
                        null, null, null),
                new TUpgradeDescription((short) 20119, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE19}),
                        null, null, null),
                new TUpgradeDescription((short) 20120, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + DW_AGGR_SPRZEDAZ_SKLEP_ASORT_20,
                        getRealPathToScripts() + DW_AGGR_SPRZEDAZ_SKLEP_KONTR_20,
                        getRealPathToScripts() + DW_AGGR_SPRZEDAZ_SKLEP_TOWAR_20,
                        getRealPathToScripts() + DW_AGGR_ZAKUP_SKLEP_KONTR_20,
                        getRealPathToScripts() + DW_AGGR_ZAKUP_SKLEP_TOWAR_20}),
                        null, null, null),
                new TUpgradeDescription((short) 20121, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + DW_AGGR_ZAKUP_SKLEP_ASORT_21,
                        getRealPathToScripts() + DW_CENNIK_TAB,
                        getRealPathToScripts() + DW_CENNIK_PROC}),
                        getScriptFromFiles(new String[]{
                                getRealPathToScripts() + DW_AGGR_ZAKUP_SKLEP_ASORT_21,
                                getRealPathToScripts() + DW_CENNIK_TAB,
                                getRealPathToScripts() + DW_CENNIK_PROC_PCM7}),
                        null, null),
                new TUpgradeDescription((short) 20122, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + DW_TOWAR_VIEW,
                        getRealPathToScripts() + DW_TAB_KONF_22}),
                        null, null, null),
                new TUpgradeDescription((short) 20123, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + MAKRO_AND_PARAMS}),
                        null, null, null),
                new TUpgradeDescription((short) 20124, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + ROM_PARAMS}),
                        null, null, null),
                new TUpgradeDescription((short) 20125, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + PROC_UPDATE_DANEPZ_25}),
                        null, null, null),
                new TUpgradeDescription((short) 20126, getScriptFromFiles(new String[]{
                            getRealPathToScripts() + DW_TOWAR_VIEW_2}),
                        null, null, null),
                new TUpgradeDescription((short) 20127, getScriptFromFiles(new String[]{
                            getRealPathToScripts() + MAKRO_NEW_PARAMS}),
                        null, null, null),
                new TUpgradeDescription((short) 20128, getScriptFromFiles(new String[]{
                            getRealPathToScripts() + DWPROC_U28}),
                        null, null, null),
                new TUpgradeDescription((short) 20129, getScriptFromFiles(new String[]{
                         getRealPathToScripts() + DW_ZEST_PARAMS}),
                        null, null, null),
                new TUpgradeDescription((short) 20130, getScriptFromFiles(new String[]{
                            getRealPathToScripts() + RAP_PARAMS,
                            getRealPathToScripts() + ZAKUP_PROM}),
                        null, null, null),
                new TUpgradeDescription((short)20131, getScriptFromFiles(new String[] {
                        getRealPathToScripts() + DW_TYP_DOK_DOD,
                        getRealPathToScripts() + DW_AGGR_SPRZEDAZ_ASORT_31,
                        getRealPathToScripts() + DW_AGGR_SPRZEDAZ_KONTR_31,
                        getRealPathToScripts() + DW_AGGR_SPRZEDAZ_SKLEP_31,
                        getRealPathToScripts() + DW_AGGR_SPRZEDAZ_SKLEP_ASORT_31,
                        getRealPathToScripts() + DW_AGGR_SPRZEDAZ_SKLEP_KONTR_31,
                        getRealPathToScripts() + DW_AGGR_SPRZEDAZ_SKLEP_TOWAR_31,
                        getRealPathToScripts() + DW_AGGR_SPRZEDAZ_TOWAR_31,
                        getRealPathToScripts() + DW_AGGR_ZAKUP_ASORT_31,
                        getRealPathToScripts() + DW_AGGR_ZAKUP_KONTR_31,
                        getRealPathToScripts() + DW_AGGR_ZAKUP_SKLEP_31,
                        getRealPathToScripts() + DW_AGGR_ZAKUP_SKLEP_ASORT_31,
                        getRealPathToScripts() + DW_AGGR_ZAKUP_SKLEP_KONTR_31,
                        getRealPathToScripts() + DW_AGGR_ZAKUP_SKLEP_TOWAR_31,
                        getRealPathToScripts() + DW_AGGR_ZAKUP_TOWAR_31}),
                        null, null, null),
                new TUpgradeDescription((short)20132, getScriptFromFiles(new String[] {
                        getRealPathToScripts() + RENAMETASK}),
                        null, null, null),
                new TUpgradeDescription((short)20133, getScriptFromFiles(new String[] {
                        getRealPathToScripts() + ID_COL_OPIS}),
                    null, null, null),
                new TUpgradeDescription((short)20134, getScriptFromFiles(new String[] {
                        getRealPathToScripts() + UPGRADE_34}),
                        null, null, null),
                new TUpgradeDescription((short)20135, getScriptFromFiles(new String[] {
                        getRealPathToScripts() + UPGRADE_35}),
                        null, null, null),
                new TUpgradeDescription((short)20136, getScriptFromFiles(new String[] {
                        getRealPathToScripts() + UPGRADE_36}),
                        null, null, null),
                new TUpgradeDescription((short)20137, getScriptFromFiles(new String[] {
                        getRealPathToScripts() + UPGRADE_37}),
                        null, null, null),
                new TUpgradeDescription((short)20138, getScriptFromFiles(new String[] {
                        getRealPathToScripts() + UPGRADE_38}),
                        null, null, null),
                new TUpgradeDescription((short)20139, getScriptFromFiles(new String[] {
                        getRealPathToScripts() + UPGRADE_39}),
                        null, null, null),
                new TUpgradeDescription((short)20140, getScriptFromFiles(new String[] {
                        getRealPathToScripts() + UPGRADE_40}),
                        null, null, null),
                new TUpgradeDescription((short)20141, getScriptFromFiles(new String[] {
                        getRealPathToScripts() + TABLES_41,
                        getRealPathToScripts() + TRIGGERS_41,
                        getRealPathToScripts() + VIEWS_41}),
                    null, null, null),
                new TUpgradeDescription((short)20142, getScriptFromFiles(new String[] {
                        getRealPathToScripts() + TABLES_42,
                        getRealPathToScripts() + TRIGGERS_42}),
                        null, null, null),
                new TUpgradeDescription((short)20143, getScriptFromFiles(new String[] {
                        getRealPathToScripts() + PROC_43}),
                        null, null, null),
                new TUpgradeDescription((short)20144, getScriptFromFiles(new String[] {
                        getRealPathToScripts() + ZB_ZEST_SP_PCM_44,
                        getRealPathToScripts() + DW_TABLES_PCM_44,
                        getRealPathToScripts() + ALTER_RAP_PARAMS_44,
                        getRealPathToScripts() + ASORT_STR_44}),
                        null, null, null),
                new TUpgradeDescription((short)20145, getScriptFromFiles(new String[] {
                        getRealPathToScripts() + UPGRADE_45,
                        getRealPathToScripts() + DWSPRZEDAZ_45}),
                        null, null, null),
                new TUpgradeDescription((short)20146, getScriptFromFiles(new String[] {
                        getRealPathToScripts() + UPGRADE_46}),
                        null, null, null),
                new TUpgradeDescription((short)20147, getScriptFromFiles(new String[] {
                        getRealPathToScripts() + ROM_47,
                        getRealPathToScripts() + DW_47,
                        getRealPathToScripts() + TRIGGERS_47}),
                        null, null, null),
                new TUpgradeDescription((short)20148, getScriptFromFiles(new String[] {
                        getRealPathToScripts() + UPGRADE_48,
                        getRealPathToScripts() + TOWAR_VIEW_ZM}),
                        null, null, null),
                new TUpgradeDescription((short)20149, getScriptFromFiles(new String[] {
                        getRealPathToScripts() + ROM_UPGRADE_49,
                        getRealPathToScripts() + "sklepy_klas.sql",
                        getRealPathToScripts() + MAG_UPGRADE_49}),
                        null, null, null),
                new TUpgradeDescription((short) 20150, getScriptFromFiles(new String[]{
                            getRealPathToScripts() + SKLEP_TOWAR_UPGRADE_50}),
                        null, null, null),
                new TUpgradeDescription((short) 20151, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_51_TRIGGERS,
                                getRealPathToScripts() + UPGRADE_51_INX}),
                        null, null, null),
                new TUpgradeDescription((short) 20152, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_52}),
                                getScriptFromFiles(new String[]{
                                        getRealPathToScripts() + UPGRADE_52_PCM7}),
                        null, null),
                new TUpgradeDescription((short) 20153, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_53}),
                        null, null, null),
                new TUpgradeDescription((short) 20154, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_54}),
                        null, null, null),
                new TUpgradeDescription((short) 20155, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_55}),
                        null, null, null),
                new TUpgradeDescription((short) 20156, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_56}),
                        null, null, null),
                new TUpgradeDescription((short) 20157, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_57,
                                getRealPathToScripts() + UPGRADE_57_b,
                                getRealPathToScripts() + UPGRADE_57_c,
                                getRealPathToScripts() + UPGRADE_57_d}),
                        null, null, null),
                new TUpgradeDescription((short) 20158, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_51_TRIGGERS,
                                getRealPathToScripts() + UPGRADE_58_b}),
                        null, null, null),
                new TUpgradeDescription((short) 20159, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_59_a,
                                getRealPathToScripts() + UPGRADE_59_b}),
                        null, null, null),
                new TUpgradeDescription((short) 20160, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_60_a,
                                getRealPathToScripts() + UPGRADE_60_b,
                                getRealPathToScripts() + UPGRADE_60_c}),
                        null, null, null),
                new TUpgradeDescription((short) 20161, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_61}),
                        null, null, null),
                new TUpgradeDescription((short) 20162, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_62}),
                        null, null, null),
                new TUpgradeDescription((short) 20163, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_63}),
                        null, null, null),
                new TUpgradeDescription((short) 20164, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_64}),
                        null, null, null),
                new TUpgradeDescription((short) 20165, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_65}),
                        null, null, null),
                new TUpgradeDescription((short) 20166, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_66}),
                        null, null, null),
                new TUpgradeDescription((short) 20167, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_67}),
                        null, null, null),

                new TUpgradeDescription((short) 20168, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_67_b}),
                        null, null, null),
                new TUpgradeDescription((short) 20169, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_68}),
                        null, null, null),
                new TUpgradeDescription((short) 20170, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_69}),
                        null, null, null),
                new TUpgradeDescription((short) 20171, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_71_1,
                                getRealPathToScripts() + UPGRADE_71_2,
                                getRealPathToScripts() + UPGRADE_71_3,
                                getRealPathToScripts() + UPGRADE_71_4}),
                        getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_71_1_PCM7,
                                getRealPathToScripts() + UPGRADE_71_2,
                                getRealPathToScripts() + UPGRADE_71_3,
                                getRealPathToScripts() + UPGRADE_71_4}),
                        null, null),
                new TUpgradeDescription((short) 20172, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_72_1,
                                getRealPathToScripts() + UPGRADE_72_2,
                                getRealPathToScripts() + UPGRADE_72_3}),
                        null, null, null),
                new TUpgradeDescription((short) 20173, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_73}),
                        null, null, null),
                new TUpgradeDescription((short) 20174, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_74}),
                        null, null, null),
                new TUpgradeDescription((short) 20175, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_75}),
                        null, null, null),
                new TUpgradeDescription((short) 20176, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_76_1,
                                getRealPathToScripts() + UPGRADE_76_2}),
                        null, null, null),
                new TUpgradeDescription((short) 20177, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_77}),
                        null, null, null),
                new TUpgradeDescription((short) 20178, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_78}),
                        null, null, null),
                new TUpgradeDescription((short) 20179, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_79}),
                        null, null, null),
                new TUpgradeDescription((short) 20180, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_80,
                                getRealPathToScripts() + UPGRADE_80_1,
                                getRealPathToScripts() + UPGRADE_80_2,
                                getRealPathToScripts() + UPGRADE_80_3,
                                getRealPathToScripts() + UPGRADE_80_4}),
                        null, null, null),
                new TUpgradeDescription((short) 20181, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_81}),
                        null, null, null),
                new TUpgradeDescription((short) 20182, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_82}),
                        null, null, null),
                new TUpgradeDescription((short) 20183, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_83}),
                        null, null, null),
                new TUpgradeDescription((short) 20184, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_84}),
                        null, null, null),
                new TUpgradeDescription((short) 20185, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_85}),
                        null, null, null),
                new TUpgradeDescription((short) 20186, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_86}),
                        null, null, null),
                new TUpgradeDescription((short) 20187, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_87}),
                        null, null, null),
            new TUpgradeDescription((short) 20188, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_88,
                                getRealPathToScripts() + UPGRADE_88_1}),
                        null, null, null),
            new TUpgradeDescription((short) 20189, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_89,
                        getRealPathToScripts() + UPGRADE_89_1}),
                        null, null, null),
                new TUpgradeDescription((short) 20191, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_91}),
                        null, null, null),
            new TUpgradeDescription((short) 20192, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_92}),
                        null, null, null),
            new TUpgradeDescription((short) 20193, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_93}),
                        null, null, null),
            new TUpgradeDescription((short) 20194, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_94}),
                        null, null, null),
            new TUpgradeDescription((short) 20195, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_95}),
                        null, null, null),
                new TUpgradeDescription((short) 20196, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_96_1,
                        getRealPathToScripts() + UPGRADE_96_2,
                        getRealPathToScripts() + UPGRADE_96_3}),
                        null, null, null),
                new TUpgradeDescription((short) 20197, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_97}),
                        null, null, null),
                new TUpgradeDescription((short) 20198, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_98}),
                        null, null, null),
                new TUpgradeDescription((short) 20199, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_99}),
                        null, null, null),
                new TUpgradeDescription((short) 20310, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_20310}),
                        null, null, null),
                new TUpgradeDescription((short) 20311, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_20311}),
                        null, null, null),
                new TUpgradeDescription((short) 20312, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_20312}),
                        null, null, null),
                new TUpgradeDescription((short) 20313, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_20313}),
                        null, null, null),
                new TUpgradeDescription((short) 20314, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_20314_1,
                        getRealPathToScripts() + UPGRADE_20314_2}),
                        null, null, null),
                new TUpgradeDescription((short) 20315, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_20315}),
                        null, null, null),
                new TUpgradeDescription((short) 20316, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_20316}),
                        null, null, null),
                new TUpgradeDescription((short) 20317, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_20317}),
                        null, null, null),
                new TUpgradeDescription((short) 20318, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_20318}),
                        null, null, null),
                new TUpgradeDescription((short) 20319, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_20319}),
                        null, null, null),
                new TUpgradeDescription((short) 20320, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_20320}),
                        null, null, null),
                new TUpgradeDescription((short) 20321, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_20321}),
                        null, null, null),
                new TUpgradeDescription((short) 20322, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_20322}),
                        null, null, null),
                new TUpgradeDescription((short) 20323, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_20323}),
                        null, null, null),
                new TUpgradeDescription((short) 20324, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_20324}),
                        null, null, null),
                new TUpgradeDescription((short) 20325, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_20325}),
                        null, null, null),
                new TUpgradeDescription((short) 20326, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_20326}),
                        null, null, null),
                new TUpgradeDescription((short) 20327, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + "dummy.sql"}),
                        getScriptFromFiles(new String[]{
                                getRealPathToScripts() + "dummy.sql"}),
                        getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_20327_1,
                                getRealPathToScripts() + UPGRADE_20327_2,
                                getRealPathToScripts() + UPGRADE_20327_3,
                                getRealPathToScripts() + UPGRADE_20327_4}),
                        getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_20327_1,
                                getRealPathToScripts() + UPGRADE_20327_2,
                                getRealPathToScripts() + UPGRADE_20327_3,
                                getRealPathToScripts() + UPGRADE_20327_4})),
                new TUpgradeDescription((short) 20328, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_20328}),
                        getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_20328}),
                        getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_20328}),
                        getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_20328})),
                new TUpgradeDescription((short) 20329, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_20329}),
                        getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_20329}),
                        getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_20329_MYSQL}),
                        getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_20329_MYSQL})),
                new TUpgradeDescription((short) 20330, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_20330}),
                        getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_20330_PCM7}),
                        getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_20330_MYSQL}),
                        getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_20330_PCM7_MYSQL})),
                new TUpgradeDescription((short) 20331, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_20331}),
                        getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_20331_PCM7}),
                        getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_20331_MYSQL}),
                        getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_20331_PCM7_MYSQL})),
                    new TUpgradeDescription((short) 20332, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_20332}),
                            getScriptFromFiles(new String[]{
                                    getRealPathToScripts() + UPGRADE_20332}),
                            getScriptFromFiles(new String[]{
                                    getRealPathToScripts() + UPGRADE_20332_MYSQL}),
                            getScriptFromFiles(new String[]{
                                    getRealPathToScripts() + UPGRADE_20332_MYSQL})),
                new TUpgradeDescription((short) 20333, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + UPGRADE_20333}),
                            getScriptFromFiles(new String[]{
                                    getRealPathToScripts() + UPGRADE_20333}),
                            getScriptFromFiles(new String[]{
                                    getRealPathToScripts() + "upgr20333/cenniktowext-datapz-mysql.sql"}),
                            getScriptFromFiles(new String[]{
                                    getRealPathToScripts() + "upgr20333/cenniktowext-datapz-mysql.sql"})),
                new TUpgradeDescription((short) 20334, getScriptFromFiles(new String[]{
                                    getRealPathToScripts() + UPGRADE_20334}),
                                getScriptFromFiles(new String[]{
                                        getRealPathToScripts() + UPGRADE_20334}),
                                getScriptFromFiles(new String[]{
                                        getRealPathToScripts() + "upgr20334/newparamsMYSQL.sql"}),
                                getScriptFromFiles(new String[]{
                                    getRealPathToScripts() + "upgr20334/newparamsMYSQL.sql"}))
                , new TUpgradeDescription((short) 20335, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + "dummy.sql"}),
                        getScriptFromFiles(new String[]{
                                getRealPathToScripts() + "dummy.sql"}),
                        getScriptFromFiles(new String[]{
                                getRealPathToScripts() + "upgr20335/triggersMYSQL.sql",
                                getRealPathToScripts() + "upgr20335/procMYSQL.sql"}),
                        getScriptFromFiles(new String[]{
                                getRealPathToScripts() + "upgr20335/triggersMYSQL.sql",
                                getRealPathToScripts() + "upgr20335/procMYSQL_PCM7.sql"}))
                , new TUpgradeDescription((short) 20336, getScriptFromFiles(new String[]{
                                getRealPathToScripts() + "dummy.sql"}),
                        getScriptFromFiles(new String[]{
                                getRealPathToScripts() + "dummy.sql"}),
                        getScriptFromFiles(new String[]{
                                getRealPathToScripts() + "upgr20336/procMYSQL.sql"}),
                        getScriptFromFiles(new String[]{
                                getRealPathToScripts() + "upgr20336/procMYSQL.sql"}))
                , new TUpgradeDescription((short) 20337, getScriptFromFiles(new String[]{
            getRealPathToScripts() + "dummy.sql"}),
    getScriptFromFiles(new String[]{
            getRealPathToScripts() + "dummy.sql"}),
    getScriptFromFiles(new String[]{
            getRealPathToScripts() + "upgr20337/triggers-mysql.sql"}),
    getScriptFromFiles(new String[]{
            getRealPathToScripts() + "upgr20337/triggers-mysql.sql"}))
        };
    }
}
