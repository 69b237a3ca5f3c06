package eu.galnolix.pcraporty.hurtownia.data;

import eu.galnolix.jpadb.IJPQLFilter.TJPQLFilterOperator;
import eu.galnolix.pcraporty.hurtownia.data.IHDInputParams.IHDFilter;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TStringBuilder;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

class THDSQLSprzZakQueryGenerator implements IHDSQLQueryGenerator {

	protected IHDInputParams	params          = null;
	protected Long		uzId;	

	protected void appendLDDimensionFilters(TStringBuilder query, int period, boolean forZeros) {
		Collection<IHDFilter> dFilters = params.getDimensionFilters();
		Collection<Object> values = null;
		boolean isFilterAsortWithIds = false;
		boolean isFilterSklepWithIds = false;

		for(IHDFilter filter: dFilters){
			if((filter.getPropertyId().equals("Data_Dzien") ||
					filter.getPropertyId().equals("Data_Kwartal") ||
					filter.getPropertyId().equals("Data_Miesiac") ||
					filter.getPropertyId().equals("Data_Rok") ||
					filter.getPropertyId().equals("Data_Tydzien")) && period == 2){} else
						if((filter.getPropertyId().equals("Data_Dzien_2") ||
								filter.getPropertyId().equals("Data_Kwartal_2") ||
								filter.getPropertyId().equals("Data_Miesiac_2") ||
								filter.getPropertyId().equals("Data_Rok_2") ||
								filter.getPropertyId().equals("Data_Tydzien_2")) && period == 1){} else
									if(!forZeros || dimensionsContains(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()))) // for zeros, do we have this dimension ?								
									{
										if (filter.getPropertyId().equals("Towar_TylkoWPromocji"))
										{
											if (forZeros){}
											else addProductPromotionConditionToQuery(query, filter, forZeros);
										}		
										else
										{
											query.append(" AND ");
											if (!isActiveFilterAppendConditionToQuery( filter, query, forZeros))	
											{
												if (filter.getPropertyId().equals("Producent_Id")||filter.getPropertyId().equals("Towar_IdProducenta")||filter.getPropertyId().equals("Kontr_Id")||filter.getPropertyId().equals("Dost_Id"))
													query.append(" coalesce(", getFieldNameWithAliasForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()),getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()), true, forZeros), ", 0) ");
												else
													query.append(getFieldNameWithAliasForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()),getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()), true, forZeros), " ");
												query.append(filter.getOperator(), " ");
												values = filter.getValues();

												switch (filter.getOperator()) {
												case EQUAL:
												case NOT_EQUAL:
												case GREATER:
												case GREATER_OR_EQUAL:
												case LESS:
												case LESS_OR_EQUAL:
													Iterator<Object> iterator = values.iterator();
													if (iterator.hasNext()) {
														Object val = iterator.next();

														switch (filter.getPropertyId())
														{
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
															if (val instanceof Date)
																query.append(DateUtil.dateInYYYYMMDD((Date)val));
															else 
																query.append(sqlLiteral(val));
															break;
														default:
															query.append(sqlLiteral(val), " ");
															break;
														}											
													} 
													break;
												case LIKE:
													iterator = values.iterator();
													if (iterator.hasNext()) {
														Object val = iterator.next();
														query.append("'", val.toString().replace("'", "''"), "' ");
													}										
													break;
												case IN:
												case NOT_IN:
													query.append("(");
													if (values.size() > 256) 
														query.append("select Id from #", getTempTableForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId())));
													else {
														boolean first = true;
														for (Object val : values) {
															if (!first)
																query.append(", ");

															query.append(sqlLiteral(val));
															first = false;
														}
													}
													query.append(")");

													break;
												default:
													break;
												}
												query.append("\n");

												if (getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 5 && values.size()>0 &&
														(filter.getOperator().equals(TJPQLFilterOperator.IN) || filter.getOperator().equals(TJPQLFilterOperator.EQUAL))) {
													isFilterAsortWithIds = true;
												} else 
													if (getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 3 && getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()) == 1 &&
															values.size()>0 &&
															(filter.getOperator().equals(TJPQLFilterOperator.IN) || filter.getOperator().equals(TJPQLFilterOperator.EQUAL)) ) {
														isFilterSklepWithIds = true;
													}
											}

										}
									}			
		}

		if((!forZeros || dimensionsContains(5)) && !isFilterAsortWithIds){

			if(uzId!=null)
			{
				query.append(" AND ");
				if (forZeros) query.append(getAliasForTable("DWAsortStructure"));
				else query.append("main");
				query.append(".AsId in (select AsId from CennikUprAsort where Typ > 0 and UzId = ", uzId.intValue(), ")\n");
			}	
		}

		if((!forZeros || dimensionsContains(3)) && !isFilterSklepWithIds){
			if(uzId!=null)
			{
				query.append(" AND ");
				if (forZeros) query.append(getAliasForTable("Sklep"));
				else query.append("main");
				query.append(".SklepId in (select SklepId from CennikUprSklep where Typ > 0 and UzId = ", uzId.intValue(), ")\n");
			}
		}

		if(forZeros && dimensionsContains(5) && dimensionsContains(4)){
			query.append(" AND ");
			query.append(getAliasForTable("DWAsortStructure"));
			query.append(".AsId = ");
			query.append(getAliasForTable("Towar"));
			query.append(".AsId \n");
		}		
	}



	protected void appendLDDimensionFiltersForBasketCount(TStringBuilder query, int period, boolean forZeros) {
		Collection<IHDFilter> dFilters = params.getDimensionFilters();
		Collection<Object> values = null;
		boolean isFilterSklepWithIds = false;

		for(IHDFilter filter: dFilters){
			// only date and shop filters are handled; processing stops at the first other filter
			if (!filter.getPropertyId().contains("Data") && !filter.getPropertyId().contains("Sklep"))
				break;

			if((filter.getPropertyId().equals("Data_Dzien") ||
					filter.getPropertyId().equals("Data_Kwartal") ||
					filter.getPropertyId().equals("Data_Miesiac") ||
					filter.getPropertyId().equals("Data_Rok") ||
					filter.getPropertyId().equals("Data_Tydzien")) && period == 2){} else
						if((filter.getPropertyId().equals("Data_Dzien_2") ||
								filter.getPropertyId().equals("Data_Kwartal_2") ||
								filter.getPropertyId().equals("Data_Miesiac_2") ||
								filter.getPropertyId().equals("Data_Rok_2") ||
								filter.getPropertyId().equals("Data_Tydzien_2")) && period == 1){} else
									if(!forZeros || dimensionsContains(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()))) // for zeros, do we have this dimension ?								
									{
										query.append(" AND ");
										if (!isActiveFilterAppendConditionToQuery( filter, query, forZeros))	
										{
											query.append(getFieldNameWithAliasForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()),getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()), true, forZeros), " ");
											query.append(filter.getOperator(), " ");
											values = filter.getValues();

											switch (filter.getOperator()) {
											case EQUAL:
											case NOT_EQUAL:
											case GREATER:
											case GREATER_OR_EQUAL:
											case LESS:
											case LESS_OR_EQUAL:
												Iterator<Object> iterator = values.iterator();
												if (iterator.hasNext()) {
													Object val = iterator.next();

													switch (filter.getPropertyId())
													{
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
														if (val instanceof Date)
															query.append(DateUtil.dateInYYYYMMDD((Date)val));
														else 
															query.append(sqlLiteral(val));
														break;
													default:
														query.append(sqlLiteral(val), " ");
														break;
													}											
												} 
												break;
											case LIKE:
												iterator = values.iterator();
												if (iterator.hasNext()) {
													Object val = iterator.next();
													query.append("'", val.toString().replace("'", "''"), "' ");
												}										
												break;
											case IN:
											case NOT_IN:
												query.append("(");
												if (values.size() > 256)
													query.append("select Id from #", getTempTableForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId())));
												else {
													boolean first = true;
													for (Object val : values) {
														if (!first)
															query.append(", ");

														query.append(sqlLiteral(val));

														first = false;
													}
												}
												query.append(")");

												break;
											default:
												break;
											}
											query.append("\n");

											if (getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 3 && getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()) == 1 &&
													values.size()>0 &&
													(filter.getOperator().equals(TJPQLFilterOperator.IN) || filter.getOperator().equals(TJPQLFilterOperator.EQUAL)) ) {
												isFilterSklepWithIds = true;
											}
										}
									}

		}



		if((!forZeros || dimensionsContains(3)) && !isFilterSklepWithIds){

			if(uzId!=null)
			{
				query.append(" AND ");
				if (forZeros) query.append(getAliasForTable("Sklep"));
				else query.append("main");
				query.append(".SklepId in (select SklepId from CennikUprSklep where Typ > 0 and UzId = ", uzId.intValue(), ")\n");
			}
		}
	}

	protected void addProductPromotionConditionToQuery (TStringBuilder query, IHDFilter filter, boolean forZeros) {
		Integer param = 0;
		Date start = null;
		Date stop = null;

		Collection<IHDFilter> dFilters = params.getDimensionFilters();
		Collection<Object> values = filter.getValues();

		try{
			Iterator<Object> iterator = values.iterator();
			if (iterator.hasNext()) {
				Object val = iterator.next();
				param = (Integer) val;
			} 
		} catch (Exception ex){
			param = 0;
		}


		// param selects the period whose day filters give the date range
		if (param == 1 || param == 2)
		{
			for(IHDFilter filt: dFilters)
			{
				if((filt.getPropertyId().equals("Data_Dzien")&&param == 1 ) || (filt.getPropertyId().equals("Data_Dzien_2")&&param == 2))
				{
					values = filt.getValues();

					for (Object val : values)
					{
						if (val instanceof Date)
						{
							if (filt.getOperator().equals(TJPQLFilterOperator.GREATER_OR_EQUAL)) start = (Date)val;
							else if (filt.getOperator().equals(TJPQLFilterOperator.LESS_OR_EQUAL)) stop = (Date)val;

							break;
						}
					}
				}	
			}	

			if (start != null && stop != null)
			{

				String alias = null;
				if (forZeros) alias = getAliasForTable("Towar");
				else alias = "main";

				String sDataPocz = DateUtil.dateInJDBCFormat(start);
				String sDataKon = DateUtil.dateInJDBCFormat(DateUtil.dateAfter(stop, 1));	

				query.append(" AND exists (select top 1 * from Cennik C, CennikTowar CT, CennikSklep CS  \n");
				query.append("  where C.CennikId = CT.CennikId and C.CennikId = CS.CennikId  \n");
				query.append("   and CT.TowId = ", alias, ".TowId and CS.SklepId = ", alias, ".SklepId and CS.Aktywny = 1 and CT.Aktywny = 1  \n");
				query.append("   and C.Typ = 2 ");
				query.append("   and C.Status in (3, 4) ");
				query.append("   and C.TypHzc in (1, 2, 3) and  \n");
				query.append("   ( \n");
				query.append(" \t   (C.DataPoczCenySp is not null and C.DataPoczCenySp < '", sDataKon, "' and C.DataKoncCenySp >= '", sDataPocz, "') \n");			
				query.append(" \t  or  \n");
				query.append(" \t   (C.DataPoczCenaZak is not null and C.DataPoczCenaZak < '", sDataKon, "' and C.DataKoncCenaZak >= '", sDataPocz, "') \n");
				query.append(" \t )  \n");
				query.append(" )  \n");
			}

		}

	}



	protected void appendLDStanDimensionFilters(TStringBuilder query, int period) {
		Collection<IHDFilter> dFilters = params.getDimensionFilters();
		Collection<Object> values = null;
		boolean isFilterAsortWithIds = false;
		boolean isFilterSklepWithIds = false;


		for(IHDFilter filter: dFilters){

			// of the date filters only the upper bound of the other period is used
			if ((filter.getPropertyId().equals("Data_Dzien") || filter.getPropertyId().equals("Data_Kwartal") 
					|| filter.getPropertyId().equals("Data_Miesiac") || filter.getPropertyId().equals("Data_Rok") 
					|| filter.getPropertyId().equals("Data_Tydzien")) && (!filter.getOperator().equals(TJPQLFilterOperator.LESS_OR_EQUAL) || period == 2)){}
					else if ((filter.getPropertyId().equals("Data_Dzien_2") || filter.getPropertyId().equals("Data_Kwartal_2") 
							|| filter.getPropertyId().equals("Data_Miesiac_2") || filter.getPropertyId().equals("Data_Rok_2") 
							|| filter.getPropertyId().equals("Data_Tydzien_2")) && (!filter.getOperator().equals(TJPQLFilterOperator.LESS_OR_EQUAL) || period == 1)){}
					else if (filter.getPropertyId().equals("TypDok_Id"))
					{}
					else if (filter.getPropertyId().equals("Towar_TylkoWPromocji"))
					{
						addProductPromotionConditionToQuery(query, filter, false);
					}
					else
					{

						query.append(" AND ");
						if (!isActiveFilterAppendConditionToQuery( filter, query, false))	
						{
							query.append(getFieldNameWithAliasForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()),getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()), true, false), " ");
							// day filters are compared by equality
							if (filter.getPropertyId().equals("Data_Dzien") || filter.getPropertyId().equals("Data_Dzien_2"))
								query.append(TJPQLFilterOperator.EQUAL, " ");
							else
								query.append(filter.getOperator(), " ");
							values = filter.getValues();

							switch (filter.getOperator()) {
							case EQUAL:
							case NOT_EQUAL:
							case GREATER:
							case GREATER_OR_EQUAL:
							case LESS:
							case LESS_OR_EQUAL:
								Iterator<Object> iterator = values.iterator();
								if (iterator.hasNext()) {
									Object val = iterator.next();

									switch (filter.getPropertyId())
									{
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
										if (val instanceof Date)
											query.append(DateUtil.dateInYYYYMMDD((Date)val));
										else 
											query.append(sqlLiteral(val));
										break;
									default:
										query.append(sqlLiteral(val), " ");
										break;
									}										
								} 
								break;
							case LIKE:
								iterator = values.iterator();
								if (iterator.hasNext()) {
									Object val = iterator.next();
									query.append("'", val.toString().replace("'", "''"), "' ");
								}										
								break;
							case IN:
							case NOT_IN:
								query.append("(");
								if (values.size() > 256)
									query.append("select Id from #", getTempTableForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId())));
								else {
									boolean first = true;
									for (Object val : values) {
										if (!first)
											query.append(", ");

										query.append(sqlLiteral(val));

										first = false;
									}
								}
								query.append(")");

								break;
							default:
								break;
							}
							query.append("\n");

							if (getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 5 && values.size()>0 &&
									(filter.getOperator().equals(TJPQLFilterOperator.IN) || filter.getOperator().equals(TJPQLFilterOperator.EQUAL))) {
								isFilterAsortWithIds = true;
							} else 
								if (getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 3 && getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()) == 1 &&
										values.size()>0 &&
										(filter.getOperator().equals(TJPQLFilterOperator.IN) || filter.getOperator().equals(TJPQLFilterOperator.EQUAL)) ) {
									isFilterSklepWithIds = true;
								}
						}

					}

		}

		if(dimensionsContains(5) && !isFilterAsortWithIds){
			if(uzId!=null)
			{
				query.append(" AND ");
				query.append(getAliasForTable("Towar"));
				query.append(".AsId in (select AsId from CennikUprAsort where Typ > 0 and UzId = ", uzId.intValue(), ")\n");
			}
		}

		if(dimensionsContains(3) && !isFilterSklepWithIds){
			if(uzId!=null)
			{
				query.append(" AND ");
				query.append("main");
				query.append(".SklepId in (select SklepId from CennikUprSklep where Typ > 0 and UzId = ", uzId.intValue(), ")\n");
			}
		}
	}


	private static String sqlLiteral(Object val) {
		if (val instanceof Number || val instanceof Boolean)
			return val.toString();
		return "'" + val.toString().replace("'", "''") + "'";
	}

	protected boolean dimensionsContains(int dimensionId){
		LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params.getDimensions();

		for (IHDInputParams.IHDDimensionParam dim : dimensions) 
			if (dim.getDimensionId() == dimensionId)
				return true;

		return false;
	}

	protected void appendLDGroupBy(TStringBuilder query, boolean forZeros) {
		LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params.getDimensions();
		boolean first = true;
		boolean dataIdUsed = false;

		query.append(" GROUP BY ");

		for (IHDInputParams.IHDDimensionParam dim : dimensions) {

			// both date dimensions share one group-by entry
			switch (dim.getDimensionId()) {
			case 1:
			case 2:
				if (dataIdUsed)
					continue;

				dataIdUsed = true;
				break;
			default:
				break;
			}

			if (!first)
				query.append(", ");
			else
				first = false;

			query.append(" ", getFieldNameWithAliasForDimension(dim.getDimensionId(), dim.getGroupOption(), false, forZeros));
		}		

		query.append("\n");
	}

}
