package eu.galnolix.pcraporty.hurtownia.data;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TStringBuilder;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

class THDSQLSprzZakQueryGenerator_MYSQL implements IHDSQLQueryGenerator {

  protected IHDInputParams params = null;

  protected Long uzId;

  Collection<IHDInputParams.IHDMeasureParam> spZakMeasures;

  /**
   * Builds store conditions, each starting with " and" or " AND" so they can be appended to an
   * existing WHERE clause. Returns an empty string when no filter applies and uzId is null.
   */
  protected String getSklepCondition(String dimTableAlias) {
    TStringBuilder query = new TStringBuilder();
    Collection<IHDInputParams.IHDFilter> dFilters = this.params.getDimensionFilters();
    Collection<Object> values = null;
    boolean isFilterSklepWithIds = false;
    for (IHDInputParams.IHDFilter filter : dFilters) {
      if (filter.getPropertyId().equals("Sklep_Aktywny")) {
        String condition = "";
        try {
          // Only the first value counts, and it must be a Short. The value 1 selects Aktywny <> 0,
          // and any other value selects Aktywny = 0. A non-Short or empty value throws, which
          // skips the filter.
          if (((Short) filter.getValues().toArray()[0]) == 1) {
            condition += "<>";
          } else {
            condition += "=";
          }
        } catch (Exception e) {
          e.printStackTrace();
          continue;
        }
        query.append(" and ", dimTableAlias);
        query.append(".SklepId in (select S.SklepId from Sklep S, Kontrahent K where " +
            "S.SklepId = K.KontrId and K.Aktywny ", condition, " 0) \n");
        continue;
      } else if ((!filter.getPropertyId().equals("Sklep_SklepId") &&
          !filter.getPropertyId().equals("Sklep_Aktywny")) ||
          isActiveFilterAppendConditionToQuery(filter, query, false)) {
        continue;
      }
      query.append(" and ", dimTableAlias, ".SklepId ");
      query.append(filter.getOperator(), " ");
      values = filter.getValues();
      switch (filter.getOperator()) {
      case EQUAL:
      case NOT_EQUAL:
      case GREATER:
      case GREATER_OR_EQUAL:
      case LESS:
      case LESS_OR_EQUAL:
        for (Iterator<Object> iterator = values.iterator(); iterator.hasNext();) {
          final Object val = iterator.next();
          switch (filter.getPropertyId()) {
          case "Data_Dzien":
          case "Data_Rok":
          case "Data_Kwartal":
          case "Data_Miesiac":
          case "Data_Tydzien":
          case "Data_Dzien_2":
          case "Data_Rok_2":
          case "Data_Kwartal_2":
          case "Data_Miesiac_2":
          case "Data_Tydzien_2":
            if (val instanceof Date) {
              query.append(DateUtil.dateInYYYYMMDD((Date) val));
              break;
            }
            query.append(sqlValue(val));
            break;
          default:
            query.append(sqlValue(val), " ");
          }

          // Comparison operators use only the first value, and the rest are ignored.
          break;
        }
        // End for loop
        break;
      case LIKE:
        for (Iterator<Object> iterator = values.iterator(); iterator.hasNext();) {
          final Object val = iterator.next();
          query.append(quoteSqlString(val.toString()), " ");
          break;
        }
        // End for loop, falls through to the list handling
      case IN:
      case NOT_IN:
        query.append("(");
        // More than 256 values are read from the dimension's temp table by subquery instead of
        // being written as a literal list.
        if (values.size() > 256) {
          query.append("select Id from "
              + this.getTempTableForDimension(this.getDimensionIdForDimensionFilterPropertyId(filter
                  .getPropertyId())));
        } else {
          boolean first = true;
          for (Object val : values) {
            if (!first) {
              query.append(", ");
            }
            query.append(sqlValue(val));
            first = false;
          }
        }
        query.append(")");
      }
      query.append("\n");
      // An IN or EQUAL filter with at least one value on this dimension and group option counts as
      // an explicit store choice, so the user-rights restriction below is not added.
      if (this.getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 3
          && this.getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()) == 1
          && values.size() > 0
          && (filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.IN) || filter.getOperator().equals(
              IJPQLFilter.TJPQLFilterOperator.EQUAL))) {
        isFilterSklepWithIds = true;
      }
    }

    // Without an explicit store filter, restrict to the stores the user has rights to
    if (isFilterSklepWithIds == false && this.uzId != null) {
      query.append(" AND ", dimTableAlias,
          ".SklepId in (select SklepId from CennikUprSklep where Typ > 0 and UzId = ",
          Integer.valueOf(this.uzId.intValue()), ")\n");
    }
    return query.toString();

  }

  /**
   * Backslashes are doubled and single quotes are doubled, so O'B\x becomes 'O''B\\x'.
   */
  private static String quoteSqlString(String s) {
    return "'" + s.replace("\\", "\\\\").replace("'", "''") + "'";
  }

  /**
   * Numbers are written bare, and any other value is quoted as its toString().
   */
  private static String sqlValue(Object val) {
    return val instanceof Number ? val.toString() : quoteSqlString(val.toString());
  }

  /**
   * True when any requested measure is the basket count or an average basket value.
   */
  protected boolean isIloscKoszykow() {
    for (IHDInputParams.IHDMeasureParam m : this.spZakMeasures) {
      if (m.getPropertyId().equals("iloscKoszykow") || m.getPropertyId().equals("sredniKoszykBrutto")
          || m.getPropertyId().equals("sredniKoszykNetto"))
        return true;
    }
    return false;

  }

}
