/*
 * Abstract base for context-menu actions that turn one clicked data-warehouse record into report
 * parameters. A subclass is built with the database, then setRecord and setFilters must be called
 * before any calculate method runs, because those methods read record.getGroupInfo() and scan
 * filters. Each calculate method fills one part of a TAbstractRaportParam. It first looks for the
 * record's own grouping value in one dimension; if the record is grouped there, the selection
 * narrows to that value, otherwise the matching viewer filter's settings are copied. Subclasses
 * choose which calculate methods to call and what to open with the result.
 */
package eu.galnolix.pcraporty.hurtownia.ui.contextreports;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcraporty.hurtownia.data.IHDItem;
import eu.galnolix.pcraporty.hurtownia.ui.IHDViewerElement;
import eu.galnolix.pcraporty.hurtownia.ui.dim.THDDimension;
import eu.galnolix.pcraporty.hurtownia.ui.filters.IHDViewerFilter;
import eu.galnolix.pcraporty.hurtownia.ui.filters.THDDateRangeFilterSerializable;
import eu.galnolix.pcraporty.hurtownia.ui.filters.THDSelectionFilterSerializable;
import eu.galnolix.pcraporty.hurtownia.ui.filters.THDViewerFilterFactory;
import eu.galnolix.pcraporty.reports.general.data.TAbstractRaportParam;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.RaportZa;
import eu.galnolix.ui.TEntityIdsSelectionMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.vaadin.peter.contextmenu.ContextMenu;

public abstract class THDContextReportLauncher implements ContextMenu.ContextMenuItemClickListener {
  
  /**
   * The clicked row; its getGroupInfo() entries are what findIdByDimension and getDimensionTables
   * scan.
   */
  protected IHDItem record;
  
  /**
   * Filters of the viewer the record came from, searched by view element id in findFilterElement.
   */
  protected List<IHDViewerFilter> filters;
  
  protected List<THDDimension> dimensions;
  
  protected TJPADatabase database;
  
  public THDContextReportLauncher(TJPADatabase db) {
    database = db;
  }
  
  /**
   * Setters return this, so a launcher can be configured in one chained expression.
   */
  public THDContextReportLauncher setRecord(IHDItem record) {
    this.record = record;
    return this;
  }
  
  public THDContextReportLauncher setFilters(List<IHDViewerFilter> filters) {
    this.filters = filters;
    return this;
  }
  
  public THDContextReportLauncher setDimensions(List<THDDimension> dimensions) {
    this.dimensions = dimensions;
    return this;
  }
  
  /**
   * Fills the shop choose mode and shop ids. When the record has a dimension 3 id, that id takes
   * precedence over the viewer filter.
   */
  protected void calculateSklepySelection(TAbstractRaportParam params) {
    IHDItem.IHDItemId id = findIdByDimension(3);
    if (id != null) {
      // For a group, shop ids are resolved in the database with an EXISTS filter over TKthWartosc
      // rows that match on kontrId and whose kpwId equals the group value.
      if (id.getPropertyId().equals("Grupa_ID")) {
        //Grupa sklepów
        StringBuilder jpql = new StringBuilder();
        jpql.append("select e from TKthWartosc e where e.id.kontrId = ???.kontrId and e.id.kpwId = ");
        // The group value arrives as a Long and is narrowed to int before it is appended as text,
        // e.g. 12L becomes 12.
        jpql.append(((Long) id.getValue()).intValue() + "");
        IJPQLFilter fexists = TJPQLFilterFactory.exists(jpql.toString());
        params.setSklepChooseMode(TEntityIdsSelectionMode.OTHER.getValue());
        params.setSklepIds(database.getEntityIdList(TSklep.class, fexists, null));
      } else if (id.getPropertyId().equals("Sklep_SklepId")) {
        //Pojedynczy sklep
        params.setSklepChooseMode(TEntityIdsSelectionMode.OTHER.getValue());
        // A single shop id is wrapped in a one-element list, with the same OTHER mode as the group
        // case.
        params.setSklepIds(Arrays.asList(id.getValue()));
      }
    } else {
      //Nie można przenieść parametrów filtrowania 1 do 1
      THDSelectionFilterSerializable fselection = (THDSelectionFilterSerializable) findFilterElement(database.isCentrala()
          ? IHDViewerElement.HDViewerElementId.F_SKLEP : IHDViewerElement.HDViewerElementId.F_MAGAZYN).getSerializableData();
      // This branch requires an F_SKLEP or F_MAGAZYN filter. Option 1 copies the list choice
      // unchanged. Option 2 resolves groups or channels to concrete shop ids. Any other option
      // leaves the shop settings of params untouched.
      switch (fselection.getOption()) {
        case 1:
          //Wybór z listy
          params.setSklepChooseMode(fselection.getPrimarySelectionMode());
          // The raw Collection cast lets the filter's id collection be passed to the params setter
          // unchanged.
          params.setSklepIds((Collection) fselection.getPrimarySelectionIds());
          break;
        case 2:
          //Wybór po grupach lub kanałach
          params.setSklepChooseMode(TEntityIdsSelectionMode.OTHER.getValue());
          params.setSklepIds(THDViewerFilterFactory.buildEffectiveSklepyIds(database, fselection));
          break;
      }
    }
  }
  
  /**
   * Starts from the F_OKRES1 filter's preselector and period, then replaces them with the record's
   * dimension 1 date bucket when that bucket is shorter.
   */
  protected void calculateDateRangeSelection(TAbstractRaportParam params) {
    THDDateRangeFilterSerializable fdate = (THDDateRangeFilterSerializable) findFilterElement(
        IHDViewerElement.HDViewerElementId.F_OKRES1).getSerializableData();
    params.setRaportZa(RaportZa.findByValue(fdate.getPreselector()));
    params.setDataPocz(fdate.getStartOfRange());
    params.setDataKonc(fdate.getEndOfRange());
    
    Date startDate = null;
    Date endDate = null;
    
    IHDItem.IHDItemId id = findIdByDimension(1);
    if (id != null) {
      // The value is parsed from its string form, so it must be an integer that fits in int, or
      // parseInt throws NumberFormatException.
      int value = Integer.parseInt(id.getValue() + "");
      
      // Each property id maps the value to a first and last day through DateUtil; a property id
      // not listed here leaves both dates null.
      switch (id.getPropertyId()) {
        case "Data_Rok":
          startDate = DateUtil.firstDayOfYear(value);
          endDate = DateUtil.lastDayOfYear(value);
          break;
        case "Data_Kwartal":
          startDate = DateUtil.firstDayOfYearQuarter(value);
          endDate = DateUtil.lastDayOfYearQuarter(value);
          break;
        case "Data_Miesiac":
          startDate = DateUtil.firstDayOfYearMonth(value);
          endDate = DateUtil.lastDayOfYearMonth(value);
          break;
        case "Data_Tydzien":
          startDate = DateUtil.firstDayOfYearWeek(value);
          endDate = DateUtil.lastDayOfYearWeek(value);
          break;
        case "Data_Dzien":
          startDate = endDate = DateUtil.fromYYYYMMDD(value);
          break;
      }
      
      // Only span lengths are compared. For example, if the filter covers a whole year and the
      // record is a Data_Miesiac bucket, the record span is shorter, so the month's dates replace
      // the filter's and RaportZa becomes OKRES_WG_WSK_DAT. If the record span is equal or wider,
      // the filter's dates stay.
      int filterDaysRange = DateUtil.daysDifference(params.getDataPocz(), params.getDataKonc());
      int recordDaysRange = DateUtil.daysDifference(startDate, endDate);
      
      if (recordDaysRange < filterDaysRange) {
        params.setRaportZa(RaportZa.OKRES_WG_WSK_DAT);
        params.setDataPocz(startDate);
        params.setDataKonc(endDate);
      }
    }
  }
  
  /**
   * Picks goods in order of preference: the record's dimension 4 id, then its dimension 5 level
   * id, then the F_TOWAR filter.
   */
  protected void calculateTowarySelection(TAbstractRaportParam params) {
    IHDItem.IHDItemId id = findIdByDimension(4);
    if (id != null) {
      params.setTowSelectionOption(TAbstractRaportParam.TTowSelectionOption.TOWARY);
      params.setTowarChooseMode(TEntityIdsSelectionMode.OTHER.getValue());
      // The single goods id goes into a one-element list in OTHER mode.
      params.setTowIds(Arrays.asList(id.getValue()));
    } else {
      id = findIdByDimension(5);
      if (id != null) {
        
        //Wybrano grupę asortymentów - trzeba wyszukać odpowiednią asortymentową strukturę sklepową
        String asColName = "";
        // Maps each level property L1_Id through L10_Id to the column name used in the native
        // query below.
        switch (id.getPropertyId()) {
          case "L1_Id":
            asColName = "l1";
            break;
          case "L2_Id":
            asColName = "l2";
            break;
          case "L3_Id":
            asColName = "l3";
            break;
          case "L4_Id":
            asColName = "l4";
            break;
          case "L5_Id":
            asColName = "l5";
            break;
          case "L6_Id":
            asColName = "l6";
            break;
          case "L7_Id":
            asColName = "l7";
            break;
          case "L8_Id":
            asColName = "l8";
            break;
          case "L9_Id":
            asColName = "l9";
            break;
          case "L10_Id":
            asColName = "l0";
            break;
        }
        // Collects the first column of every matching row, so one clicked level value can yield
        // many asid entries.
        List<Object[]> result = database.getNativeQueryResultList(
            "select asid from dwasortstructure where " + asColName + " = " + id.getValue().toString());
        List<Object> asids = new ArrayList<>();
        for (Object[] r : result) {
          asids.add(r[0]);
        }
        params.setTowSelectionOption(TAbstractRaportParam.TTowSelectionOption.ASORTY);
        params.setAsortChooseMode(TEntityIdsSelectionMode.OTHER.getValue());
        params.setAsIds(asids);
      } else {
        //Towary - tryb wyboru z listy 
        //Asortymenty - tryb wyboru listy grup
        THDSelectionFilterSerializable fselection = (THDSelectionFilterSerializable) findFilterElement(
            IHDViewerElement.HDViewerElementId.F_TOWAR).getSerializableData();
        // Option 1 copies the primary list as goods ids. Any other option uses the parent
        // selection as assortment groups.
        switch (fselection.getOption()) {
          case 1:
            params.setTowSelectionOption(TAbstractRaportParam.TTowSelectionOption.TOWARY);
            params.setTowarChooseMode(fselection.getPrimarySelectionMode());
            params.setTowIds((Collection) fselection.getPrimarySelectionIds());
            break;
          default:
            params.setTowSelectionOption(TAbstractRaportParam.TTowSelectionOption.ASORTY);
            params.setAsortChooseMode(fselection.getParentSelectionMode());
            params.setAsIds((Collection) fselection.getParentSelectionIds());
            break;
        }
      }
    }
  }
  
  /**
   * Linear search that returns the first filter with the given view element id, cast unchecked to
   * the caller's type, or null if no filter has that id.
   */
  protected <T extends IHDViewerFilter> T findFilterElement(IHDViewerElement.HDViewerElementId id) {
    for (IHDViewerFilter filterPanel : filters) {
      if (filterPanel.getViewElementId().equals(id)) {
        return (T) filterPanel;
      }
    }
    return null;
  }
  
  /**
   * Returns the record's first group-info entry in the given dimension, or null if the record is
   * not grouped by it. The calculate methods treat null as the signal to fall back to the viewer
   * filters.
   */
  protected IHDItem.IHDItemId findIdByDimension(int dimId) {
    for (IHDItem.IHDItemId id : record.getGroupInfo()) {
      if (id.getDimensionId() == dimId) {
        return id;
      }
    }
    return null;
  }
  
  /**
   * Builds one table name per group-info entry, in the same order as getGroupInfo().
   */
  protected String[] getDimensionTables() {
    String[] tables = new String[record.getGroupInfo().size()];
    int i = 0;
    for (IHDItem.IHDItemId id : record.getGroupInfo()) {
      tables[i] = THDDimension.getTableName(id.getDimensionId());
      i++;
    }
    return tables;
  }
  
}
