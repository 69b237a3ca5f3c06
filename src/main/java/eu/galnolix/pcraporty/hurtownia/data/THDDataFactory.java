/*
 * Static factory for containers and their parameter objects, plus a query that finds the deepest
 * assortment level in use.
 */
package eu.galnolix.pcraporty.hurtownia.data;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;

public class THDDataFactory {
	
	public static IHDContainer createContainer(TJPADatabase db){
		// MariaDB gets the MYSQL subclass; any other database gets the base container.
		if(db.isMariaDB() == false)
			return  new THDContainer(db);
		else
			return new THDContainer_MYSQL(db);
	}
	
	public static IHDInputParams createInputParams(String tableName){
		return new THDInputParams(tableName);
	}
	
	public static IHDInputParams.IHDDimensionParam createDimensionParam(int dimId){
		return new THDDimensionParam(dimId);
	}
	
	public static IHDInputParams.IHDMeasureParam createMeasureParam(String propertyId){
		return new THDMeasureParam(propertyId);
	}
	
	public static IHDInputParams.IHDFilter createFilter(String propertyId,IJPQLFilter.TJPQLFilterOperator op){
		 IHDInputParams.IHDFilter hdf = new THDFilter(propertyId, op);		 
		 return hdf;
	}
	
	public static IHDInputParams.IHDSorter createSorter(){
		return new THDSorter();
	}
	
	/**
	 * For each row, the level is the highest n where ln is nonzero and differs from l(n-1), and
	 * the result is the maximum over all rows. For example, l1=5, l2=7, l3=7 and l4 to l10 all 0
	 * gives 2, because l3 repeats l2.
	 */
	public static int readMaxAsortLevel(TJPADatabase db){
		try {
			String sql = 
					"SELECT MAX(CASE \r\n"+
					"	WHEN l10 <> 0 AND l10 <> l9 THEN 10 \r\n" +
					"	WHEN l9 <> 0 AND l9 <> l8 THEN 9 \r\n" +
					"	WHEN l8 <> 0 AND l8 <> l7 THEN 8 \r\n" +
					"	WHEN l7 <> 0 AND l7 <> l6 THEN 7 \r\n" +
					"	WHEN l6 <> 0 AND l6 <> l5 THEN 6 \r\n" +
					"	WHEN l5 <> 0 AND l5 <> l4 THEN 5 \r\n" +
					"	WHEN l4 <> 0 AND l4 <> l3 THEN 4 \r\n" +
					"	WHEN l3 <> 0 AND l3 <> l2 THEN 3 \r\n" +
					"	WHEN l2 <> 0 AND l2 <> l1 THEN 2 \r\n" +
					"	ELSE 1 END)\r\n" +
               		" FROM dwasortstructure ";
			
			Object maxLevel = db.getNativeQuerySingleResult(sql, new Object[0]);
			// An empty table yields null and becomes level 1; any exception also returns 1.
			if (maxLevel == null)
				maxLevel = "1";
			return Integer.valueOf(maxLevel+"");
			
		} catch (Exception e) {
			return 1;
		}
		
	}

}
