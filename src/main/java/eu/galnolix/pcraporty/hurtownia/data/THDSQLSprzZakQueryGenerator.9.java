package eu.galnolix.pcraporty.hurtownia.data;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TStringBuilder;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;

class THDSQLSprzZakQueryGenerator implements IHDSQLQueryGenerator
{
	protected Long uzId;
    Collection<IHDInputParams.IHDMeasureParam> spZakMeasures;

	protected String getSklepCondition(String alias){
		TStringBuilder query = new TStringBuilder();

		Collection<IHDInputParams.IHDFilter> dFilters = params.getDimensionFilters();
		Collection<Object> values = null;
		boolean isFilterSklepWithIds=false;
		for (IHDInputParams.IHDFilter dFilter: dFilters){
			switch(dFilter.getPropertyId()){
				case "Sklep_Aktywny":
					
					String condition="";
					  try{
					      values = dFilter.getValues();
					      // Only the first value is read, as a Short: 1 keeps active shops
					      // (Aktywny <> 0), anything else keeps inactive ones. On any failure the
					      // filter adds nothing.
					      condition = (Short) values.toArray()[0]==1 ? "<>" : "=";
                      } catch(Exception e){
                         e.printStackTrace();
                         break;
					  }
                    
					query.append(" and ", alias, ".SklepId in (select S.SklepId from Sklep S, Kontrahent K where S.SklepId = K.KontrId and K.Aktywny ", condition, " 0) \n");
				    break;
				default:
					// Past this point only Sklep_SklepId filters add a condition.
					if (!dFilter.getPropertyId().equals("Sklep_SklepId") &&
					    !dFilter.getPropertyId().equals("Sklep_Aktywny")) break;
					// Stops here when the helper has already written this filter's condition.
					if(isActiveFilterAppendConditionToQuery(dFilter, query, false)) break;
					query.append(" and ", alias, ".SklepId ");
					query.append(dFilter.getOperator(), " ");
					values = dFilter.getValues();
					switch (dFilter.getOperator()) {
						case EQUAL:
						case NOT_EQUAL:
						case GREATER:
						case GREATER_OR_EQUAL:
						case LESS:
						case LESS_OR_EQUAL:
							// only the first value is used
							for (Object val : values) {
								switch (dFilter.getPropertyId()) {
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
										} else {
											query.append(toSqlLiteral(val));
										}
										break;
									default:
										query.append(toSqlLiteral(val), " ");
										break;
								}
								break;
							}
							break;
						case LIKE:
							for (Object val : values) {
								// Single quotes are doubled so the value stays one literal; only
								// the first value is used.
								query.append("'", val.toString().replace("'", "''"), "' ");
								break;
							}
							break;
						case IN:
						case NOT_IN:
							query.append("(");
							// Over 256 values are read from the dimension's temp table instead of
							// being listed inline.
							if (values.size() > 256) {
								query.append("select Id from #",
										getTempTableForDimension(getDimensionIdForDimensionFilterPropertyId(dFilter.getPropertyId())));
							} else {
								boolean first = true;
								for (Object val : values) {
									if (!first) {
										query.append(", ");
									}
									query.append(toSqlLiteral(val));
									first = false;
								}
							}
							query.append(")");
							break;
					}
					query.append("\n");

					if(getDimensionIdForDimensionFilterPropertyId(dFilter.getPropertyId()) == 3
							&& getGroupOptionForDimensionFilterPropertyId(dFilter.getPropertyId()) == 1
					        && values.size()>0
							&& (dFilter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.IN)
					         || dFilter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.EQUAL))) isFilterSklepWithIds=true;
			}
			
		}

		// Restrict to shops the user has in CennikUprSklep with Typ > 0, unless an IN or EQUAL
		// filter with values on dimension 3, group option 1, already picked shops; a null uzId
		// adds no restriction.
		if(!isFilterSklepWithIds && uzId!=null) query.append(" AND ", alias, ".SklepId in (select SklepId from CennikUprSklep where Typ > 0 and UzId = ", uzId.intValue(), ")\n");

		return query.toString();
	} 

	/**
	 * Numbers go in unquoted; anything else is quoted with single quotes doubled, e.g. a'b becomes
	 * 'a''b'.
	 */
	private static String toSqlLiteral(Object val) {
		if (val instanceof Number) {
			return val.toString();
		}
		return "'" + val.toString().replace("'", "''") + "'";
	}
	
	/**
	 * Sprawdza, czy wybrano miare oparta na ilosci koszykow
	 */
	protected boolean isIloscKoszykow(){
		// spZakMeasures must be set before this is called.
		for(IHDInputParams.IHDMeasureParam m : spZakMeasures){
			if(m.getPropertyId().equals("iloscKoszykow") || m.getPropertyId().equals("sredniKoszykBrutto") || m.getPropertyId().equals("sredniKoszykNetto")) return true;
		}
		return false;
	}
	
	protected IHDInputParams params = null;

    @Override
    public void createTempTableForParams(Connection con) throws SQLException
    {
    }

}
