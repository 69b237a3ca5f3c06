/*
 * Feeds a Vaadin table with a read-only, lazily read set of report rows that are built in database
 * temp tables. loadData picks an SQL generator by main table name and branch flag, then drops and
 * rebuilds the temp tables step by step and reads the row count. Rows are addressed by plain
 * integer ids 0..rowsCount-1, so the navigation methods work only by arithmetic, while getItem
 * fetches pages of 50 rows from the requested index into a bounded cache. Sorting and filtering
 * re-run the generator's refresh query on the same connection, recount the rows and clear the
 * cache, and the footer summary row is read only when asked for. Measure values are read from
 * result-set columns or derived from them, including prices, margins, rotation and
 * period-to-period changes.
 */
package eu.galnolix.pcraporty.hurtownia.data;

import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.data.util.ObjectProperty;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IUIActionRunner;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TApplication;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/*
Klasa "zasilajaca" widok danymi pobieranymi z bazy danych
 */
class THDContainer implements IHDContainer {

    private static final long serialVersionUID = 1L;
    /**
     * Passed to the generator's load queries to say which of the two compared periods a statement
     * fills.
     */
    public static final int HD_FIRST_PERIOD = 1;
    public static final int HD_SECOND_PERIOD = 2;
    /**
     * Page size passed to getLoadItemsSQL, so one cache miss in getItem reads up to this many
     * consecutive rows.
     */
    private static final int rowsPerSelect = 50; // il. wierszy ktore ladujemy do cache
    /**
     * Capacity handed to the TCache constructor in the db constructor.
     */
    protected static final int MAX_IDS = 100000;
    /**
     * Supplies the JDBC URL, user and password, the isCentrala flag that picks the generator, and
     * the source for TParamUtil lookups.
     */
    protected TJPADatabase db = null; // ref. do bazy h.d.
    
    
    // parametry przekazane do generatora SQL
    protected IHDInputParams param;
    
    /**
     * Column name mapped to its Java type, filled by addContainerProperty; getType falls back to
     * String for names not in it, and that type decides which ResultSet getter reads the column.
     */
    Map<String, Class<?>> propertyIds = null;
    /**
     * Keyed by zero-based row index (ItemNumber - 1); the summary row is never stored here.
     */
    protected TObjectUtil.TCache<Object, IHDItem> cache = null;
    // podsumowanie
    protected IHDItem summ = null;
    /**
     * Set only by getRowsCount; every id method treats 0..rowsCount-1 as the valid range.
     */
    protected int rowsCount = 0; // liczba wierszy
    
    /**
     * Day multiplier for the "rotacja" measure, refreshed only when loading DWStan data.
     */
    protected int ileDniRotacja = 0;
    /**
     * Day multiplier for "rotacjaPar", read from the hdStanyRotacjaOkres parameter for DWStan
     * loads and also passed to the generator in every load.
     */
    protected int ileDniRotacjaPar = 0;

    
    // polaczenie z baza
    Connection connection = null;
    
    // generator SQL
    IHDSQLQueryGenerator generator = null;
    
    // CONSTR.
    public THDContainer(TJPADatabase db) {
        // The generator stays null until the first loadData, so no data method may be called
        // before it.
        this.db = db; // ref. do bazy h.d.
        generator = null;
        rowsCount = 0;
        // predefiniowane kolumny
        propertyIds = new HashMap<>();
        cache = new TObjectUtil.TCache<>(MAX_IDS);
    }
    
    
    public THDContainer(){
    	closeConnection();
        
    }

    
    protected Connection getConnection() {
        try{
	        if(connection == null || connection.isClosed()) {
	            connection = DriverManager.getConnection(db.getUrl(), db.getUserName(), db.getPswd());
	        }
        }catch(Exception e){
            throw new RuntimeException("Brak polaczenia z baza powod: " + e.getMessage());
        }
        return connection;
    }
    
    // zamkniecie polaczenia z baza
    @Override
    public void closeConnection(){
        // Only a connection that is open gets closed; failures are logged and not rethrown.
        try{
            if(connection != null && !connection.isClosed()) connection.close();
        }catch(Exception e){
            TApplication.putOnLogIfLoggingMode(e);
        }
    }

    
    // wyciaganie wiersza
    @Override
    public Item getItem(Object itemId) {
        // On a cache miss, readItemFromDb loads a page starting at this id and caches every row in
        // it; the result is null when the page holds no row for the id or the query failed.
        return cache.containsKey(itemId) ? cache.get(itemId) : readItemFromDb(itemId, true); 
    }

    @Override
    public Collection<?> getContainerPropertyIds() {
        // Keys of propertyIds, which are the columns registered through addContainerProperty.
        return propertyIds.keySet();
    }

    @Override
    public Collection<?> getItemIds() {
        // Builds every id up front, e.g. rowsCount 3 gives {0, 1, 2}, in insertion order.
        Collection<Integer> ids = new LinkedHashSet<>();
        for(int i =0; i < rowsCount; i++) ids.add(i);
        return ids;
    }

    @Override
    public Property<?> getContainerProperty(Object itemId, Object propertyId) {
        // A missing row yields null instead of a property.
        Item item = getItem(itemId);
        if(item == null) return null;
        return item.getItemProperty(propertyId);
    }

    @Override
    public Class<?> getType(Object propertyId) {
        // Property ids must be Strings, as the cast throws for any other type; unregistered names
        // report String.
        if(propertyIds.containsKey((String) propertyId))
            return propertyIds.get((String) propertyId);
        else return String.class;
    }

    @Override
    public int size() {
        // Returns the row count from the last count query, not the number of cached rows.
        return rowsCount;
    }

    @Override
    public boolean containsId(Object itemId) {
        // Ids must be Integers; a null id makes the unboxing throw.
        Integer id = (Integer) itemId;
        return id >= 0 && id < rowsCount;
    }

    @Override
    public Item addItem(Object itemId) throws UnsupportedOperationException {
        // Rows come only from the database queries, so every structural change below throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public Object addItem() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeItem(Object itemId) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public boolean addContainerProperty(Object propertyId, Class<?> type, Object defaultValue) {
            // Re-registering an existing name keeps its first type and still returns true.
            if(propertyIds.containsKey((String)propertyId))
            return true;
        propertyIds.put((String) propertyId, type);
        return true;
    }

    @Override
    public boolean removeContainerProperty(Object propertyId) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeAllItems() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public int indexOfId(Object itemId) {
        Integer id = (Integer) itemId;
        // An out-of-range id gives -1, and ids double as their own index.
        return (id >= 0 && id < rowsCount) ? id : -1;
    }

    @Override
    public Object getIdByIndex(int index) {
        // Index and id coincide, so this only range-checks the index.
        Integer id = index;
        return (id >= 0 && id < rowsCount) ? id : null;
    }

    @Override
    public List<?> getItemIds(int startIndex, int numberOfItems) {
        List<Integer> ids = new LinkedList<>();
        // Stops at whichever limit comes first, e.g. startIndex 48, numberOfItems 5, rowsCount 50
        // gives [48, 49].
        for(int i = startIndex; i < rowsCount && i - startIndex < numberOfItems; i++) ids.add(i);
        return ids;
    }

    @Override
    public Object addItemAt(int index) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Item addItemAt(int index, Object newItemId) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object nextItemId(Object itemId) {
        Integer id = (Integer) itemId;
        // With rowsCount 50, id 49 has no successor and gives null.
        return id + 1 >= rowsCount ? null : id + 1;
    }

    @Override
    public Object prevItemId(Object itemId) {
        Integer id = (Integer) itemId;
        // Only the lower bound is checked here; id 0 gives null.
        return id - 1 < 0 ? null : id - 1;
    }

    @Override
    public Object firstItemId() {
        return rowsCount > 0 ? 0 : null;
    }

    @Override
    public Object lastItemId() {
        if(rowsCount == 0) return null;
        return rowsCount - 1;
    }

    @Override
    public boolean isFirstId(Object itemId) {
        Integer id = (Integer) itemId;
        // Compares against 0 regardless of rowsCount.
        return id.equals(0);
    }

    @Override
    public boolean isLastId(Object itemId) {
        Integer id = (Integer) itemId;
        // With rowsCount 0 this compares against -1.
        return id.equals(rowsCount - 1);
    }

    @Override
    public Object addItemAfter(Object previousItemId) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Item addItemAfter(Object previousItemId, Object newItemId) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    /**
     * Turns header sorting into a sorter: the LinkedHashMap keeps the columns in the given order,
     * and if a column repeats, the last direction wins while its first position is kept.
     */
    @Override
    public void sort(Object[] propertyId, boolean[] ascending) {
        
        LinkedHashMap<String, String> sortProps = new LinkedHashMap<>();
        IHDInputParams.IHDSorter newSorter = THDDataFactory.createSorter();
        
        // sortowanie
        for(int i = 0; i < propertyId.length; i++){
            if(ascending[i]){
                sortProps.put(propertyId[i].toString(), "ASC");
            }
            else{
                sortProps.put(propertyId[i].toString(), "DESC");
            }
        }
        newSorter.setPropertyIdsToSort(sortProps);
        param.setSorter(newSorter);
        // Re-sorts the temp table in the database; the cache is cleared afterwards because cached
        // rows are keyed by their position in the old order.
        refreshTableSortQueryAfterChangeSorterOfFilter(true);
        cache.clear();
    }

    @Override
    public Collection<?> getSortableContainerPropertyIds() {
        return propertyIds.keySet();
    }
    
    /**
     * "DWStan" gets one of the stock generators and any other name gets one of the sales/purchase
     * generators; isCentrala picks the variant in both cases.
     */
    protected IHDSQLQueryGenerator createGenerator(String mainTableName)
    {
    	
    	if(mainTableName.equals("DWStan")) {
    		
    		if(db.isCentrala()) {
    			return new THDSQLStanyQueryGenerator();
    		}
    		else {
    			return new TPCM7HDSQLStanyQueryGenerator();
    		}
    		
    	}
    	
    	if(db.isCentrala()) {
			return new THDSQLSprzZakQueryGenerator();
		}
		else {
			return new TPCM7HDSQLSprzZakQueryGenerator();
		}

    }

    @Override
    public void loadData(IUIActionRunner runner, IHDInputParams param, Long uzId) throws InterruptedException {
        
        // The generator is created only on the first load, so later loads reuse it even if the
        // main table name changes.
        this.param = param;
        if(generator == null){
            this.generator = createGenerator(param.getMainTableName());
        }
      
        // Clears all results of any earlier load before new temp tables are built.
        summ = null;
        rowsCount = 0;
        cache.clear();
        
        Connection conn = null;
        Statement stmt = null;
        // The shop classification parameter is passed on to the generator with the other settings.
        String grupowanie = TParamUtil.readValue(db, TParamUtil.TParamEnum.klasyfikacjaSklepow);
        
        // This first check asks the runner itself; the checks inside the try only look at the
        // interrupt flag when the runner is a Thread.
        if (runner != null && runner.isInterrupted()) throw new InterruptedException();
        
        // For any other table the rotation day counts keep the values from earlier loads.
        if(param.getMainTableName().equals("DWStan")) {
        	ileDniRotacja = THDSQLStanyQueryGenerator.getIleDniRotacja(param);        
        	ileDniRotacjaPar = TParamUtil.readValueAsInt(db, TParamUtil.TParamEnum.hdStanyRotacjaOkres);
        }
        
        // The generator must hold the new parameters before any of its SQL getters are called
        // below.
        generator.setNewParams(param, uzId, grupowanie, ileDniRotacjaPar);
        
        try{
            conn = getConnection();
            stmt = conn.createStatement();
            // The order matters: old temp tables are dropped, filter tables are created, period 1
            // is loaded (plus zero rows and an optional extra statement), then period 2 if needed,
            // and the sort/refresh query runs last so it sees every loaded row.
            try{
                // usuwanie tabel tymczasowych utw. wczesniej 
                stmt.executeUpdate(generator.getDropTempTables());
                
                // Interruption is checked after each statement so a cancelled report stops between
                // database steps.
                if (runner != null && (runner instanceof Thread) && ((Thread)runner).isInterrupted()) throw new InterruptedException();

                // tworzenie tabel tymczasowych
                generator.createTempTablesForFiltersIfNeeded(conn);
                
                if (runner != null && (runner instanceof Thread) && ((Thread)runner).isInterrupted()) throw new InterruptedException();
                
                // ladowanie wierszy do bazy
                stmt.executeUpdate(generator.getLoadDataQuery(HD_FIRST_PERIOD));
                
                if (runner != null && (runner instanceof Thread) && ((Thread)runner).isInterrupted()) throw new InterruptedException();

                // Zero rows are loaded only when the parameters ask for them to be visible.
                if(param.areZerosVisible()) {
                    stmt.executeUpdate(generator.getLoadZerosDataQuery(HD_FIRST_PERIOD));
                    if (runner != null && (runner instanceof Thread) && ((Thread)runner).isInterrupted()) throw new InterruptedException();
                }
                
                // A null extra statement means there is nothing more to run for this period.
                String sql = generator.getAdditionalQuery(HD_FIRST_PERIOD);
                if(sql != null){
                    stmt.executeUpdate(sql);
                    if (runner != null && (runner instanceof Thread) && ((Thread)runner).isInterrupted()) throw new InterruptedException();
                }
                
                // ladowanie danych z drugiego okresu gdy potrzebne
                if(THDSQLSprzZakQueryGenerator.isTwoPeriods(param)){
                    // Runs only when the static isTwoPeriods check says the parameters compare two
                    // periods; the same statements then run with the second-period number.
                    stmt.executeUpdate(generator.getLoadDataQuery(HD_SECOND_PERIOD));
                    if (runner != null && (runner instanceof Thread) && ((Thread)runner).isInterrupted()) throw new InterruptedException();
                    
                    if(param.areZerosVisible()){
                        stmt.executeUpdate(generator.getLoadZerosDataQuery(HD_SECOND_PERIOD));
                        if (runner != null && (runner instanceof Thread) && ((Thread)runner).isInterrupted()) throw new InterruptedException();
                    }
                    
                    sql = generator.getAdditionalQuery(HD_SECOND_PERIOD);
                    if(sql != null){
                        stmt.executeUpdate(sql);
                        if (runner != null && (runner instanceof Thread) && ((Thread)runner).isInterrupted()) throw new InterruptedException();
                    }
                }
                
                // sortowanie i filtrowanie po zaladowaniu wszystkich wierszy
                stmt.executeUpdate(generator.getRefreshTableSortQuery());
                
                // One more interruption check before the statement is closed and the rows are
                // counted.
                if (runner != null && (runner instanceof Thread) && ((Thread)runner).isInterrupted()) throw new InterruptedException();
                
            }finally{
                // Only the statement is closed; the connection stays open so later page, summary
                // and refresh queries run on it.
                if(stmt != null) stmt.close();
            }
            // Sets rowsCount from the count query, which the table then uses as its size.
            getRowsCount(conn);
            
            if (runner != null && (runner instanceof Thread) && ((Thread)runner).isInterrupted()) throw new InterruptedException();
        }catch(InterruptedException e){
            throw e;
        }catch(Exception e){
            TApplication.putOnLogIfLoggingMode(e);
            throw new RuntimeException(e);
        }
    }

    // przefiltrowanie danych
    @Override
    public void filter(IUIActionRunner runner, Collection<IHDInputParams.IHDFilter> newAdditionalFilters) throws InterruptedException {
        
        // The summary is reset here because totals depend on the filters, while sorting keeps the
        // existing footer.
        param.setAdditionalFilters(newAdditionalFilters);
        summ = null;
        if (runner != null && runner.isInterrupted()) throw new InterruptedException();
        
        // The boolean is not read by the refresh method, so filter and sort run the same refresh
        // query.
        refreshTableSortQueryAfterChangeSorterOfFilter(false);
        cache.clear();
    }

    /**
     * Stores the new sorter and re-runs the refresh query; on interruption the sorter is already
     * set but the table is not refreshed.
     */
    @Override
    public void sort(IUIActionRunner runner, IHDInputParams.IHDSorter newSorter) throws InterruptedException {
        
        param.setSorter(newSorter);
        if (runner != null && runner.isInterrupted()) throw new InterruptedException();
        
        refreshTableSortQueryAfterChangeSorterOfFilter(true);
        cache.clear();
    }
    
    /**
     * Re-runs the generator's refresh query and recounts the rows; if the update fails, the error
     * is only logged and rowsCount keeps its old value.
     */
    protected void refreshTableSortQueryAfterChangeSorterOfFilter(boolean afterSort){
        
        Connection conn = null;
        Statement stmt = null;
        
        conn = getConnection();
        try{
            stmt = conn.createStatement();
            try{
            stmt.executeUpdate(generator.getRefreshTableSortQuery());
            }finally{
                if(stmt != null) stmt.close();
            }
            // Counts on the shared connection field, which getConnection has just set.
            getRowsCount(connection);
        }catch(Exception e){
            TApplication.putOnLogIfLoggingMode(e);
        }
    }
    
    /**
     * rowsCount is zeroed first, so a missing or closed connection or a failed count leaves an
     * empty table; the count SQL comes from the static method of the sales/purchase generator
     * class whichever generator is in use.
     */
    protected void getRowsCount(Connection conn) throws SQLException{
        
        rowsCount = 0;
        if (conn == null || conn.isClosed()) return;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = conn.prepareStatement(THDSQLSprzZakQueryGenerator.getItemCountSQL());
            try {
                rs = pstmt.executeQuery();
                try {
                    if (rs.next()) {
                        // Only the first column of the first row is read.
                        rowsCount = rs.getInt(1);
                    }
                } finally {
                    rs.close();
                }
            } finally {
                pstmt.close();
            }
        } catch (Exception e) {
            TApplication.putOnLogIfLoggingMode(e);
        }
    }

    // wyciaganie z bazy wiersza o podanym id
    private Item readItemFromDb(Object itemId, boolean putToCache){
        // Reads up to rowsPerSelect rows starting at itemId and caches each under ItemNumber - 1,
        // then answers from the cache; errors are logged and lead to whatever the cache holds,
        // usually null.
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection conn = getConnection();
        try {
            pstmt = conn.prepareStatement(generator.getLoadItemsSQL(itemId, rowsPerSelect));
            try {
                rs = pstmt.executeQuery();
                try {
                    processItemResultSet(rs, putToCache, false);
                } finally {
                    rs.close();
                }
            } finally {
                pstmt.close();
            }
            
        } catch (Exception e) {
            TApplication.putOnLogIfLoggingMode(e);
        }
        return cache.get(itemId);
    }
    
    /**
     * Builds summ from the summary query with summary mode on; if the query returns several rows
     * the last one wins, and on failure summ stays null so getFooterItem tries again next time.
     */
    private void loadSummary() {

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection conn = getConnection();
        try {
            pstmt = conn.prepareStatement(generator.getLoadSummarySQL());
            try {
                rs = pstmt.executeQuery();
                try {
                    processItemResultSet(rs, false, true);
                } finally {
                    rs.close();
                }
            } finally {
                pstmt.close();
            }

        } catch (Exception e) {
            TApplication.putOnLogIfLoggingMode(e);
        }
    }
    
    // budowa zlozonego id wiersza z wartosci kolumn grupujacych wymiarow
    private LinkedList<IHDItem.IHDItemId> convertToId(ResultSet rs, Integer index){
        
        // Builds a row's composite id from the grouping column of each dimension, skipping null
        // entries and dimension 2; the column's registered type picks the getter, and any read
        // error is logged and gives null.
        if(rs == null) return null;
        
        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = param.getDimensions();
        
        try{
            LinkedList<IHDItem.IHDItemId> composedId = new LinkedList<>();
            
            String propertyId;
            for(IHDInputParams.IHDDimensionParam dim : dimensions){
                if(dim == null) continue;
                if(dim.getDimensionId() == 2) continue;
                propertyId = dim.getGroupPropertyId();
                THDItemId itId = new THDItemId(dim.getDimensionId(), propertyId);

                // Types other than Integer, Long, Double and Date, including unregistered columns,
                // are read as strings.
                if(getType(propertyId) == Integer.class){
                    itId.setValue(rs.getInt(propertyId));
                }
                else if(getType(propertyId) == Long.class){
                    itId.setValue(rs.getLong(propertyId));
                }
                else if(getType(propertyId) == Double.class){
                    itId.setValue(rs.getDouble(propertyId));
                }
                else if(getType(propertyId) == Date.class){
                    itId.setValue(rs.getDate(propertyId));
                }
                else itId.setValue(rs.getString(propertyId));

                composedId.add(itId);
            }
            return composedId;
        } catch (Exception e) {
            TApplication.putOnLogIfLoggingMode(e);
        }
        return null;
    }
    
    /**
     * Turns each result row into an item: first the description columns of the dimensions, then
     * the plain measures of both periods, and last the change measures computed from values
     * already on the item; rows are cached only when putToCache is set.
     */
    private void processItemResultSet(ResultSet rs, boolean putToCache, boolean summary) throws SQLException {
        
        if(rs == null) return;

        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = this.param.getDimensions();
        Collection<IHDInputParams.IHDMeasureParam> measures = this.param.getMeasures();

        while (rs.next()) {
            
            Integer itemIdToCache;
            LinkedList<IHDItem.IHDItemId> itemId;

            if (summary) {
                // The summary row has no position in the table, so it gets key -1 and an empty
                // composite id.
                itemIdToCache = -1;
                itemId = new LinkedList<>();
            } else {
                
                // ItemNumber from the SQL is 1-based, e.g. ItemNumber 51 becomes cache key 50.
                itemIdToCache = rs.getInt("ItemNumber") - 1;
                itemId = convertToId(rs, itemIdToCache);
            }

            IHDItem item = null;
            if (summary) {
                summ = new THDItem(itemId);
                item = summ;
            } else {
                item = new THDItem(itemId);
            }

            // do itemu dodawane kolumy opisowe
            String propertyId;
            // Skips null dimensions and dimension 2, the same rule convertToId uses.
            for (IHDInputParams.IHDDimensionParam dim : dimensions) {
                if (dim == null) {
                    continue;
                }
                if (dim.getDimensionId() == 2) {
                    continue;
                }
                Collection<String> properties = dim.getDescriptionPropertyIds();
                for (String p : properties) {

                    propertyId = p;

                    // The registered type picks the getter; in the summary, description columns
                    // get blank, zero or null placeholders, and a type that none of the branches
                    // match adds no property at all.
                    if (getType(propertyId) == String.class) {
                        if (summary) {
                            item.addItemProperty(propertyId, new ObjectProperty("", String.class));
                        } else {
                            item.addItemProperty(propertyId, new ObjectProperty(rs.getString(propertyId), String.class));
                        }
                    } else if (getType(propertyId) == Date.class) {
                        if (summary) {
                            item.addItemProperty(propertyId, new ObjectProperty(null, Date.class));
                        } else {
                            item.addItemProperty(propertyId, new ObjectProperty(rs.getDate(propertyId), Date.class));
                        }
                    } else if (getType(propertyId) == Integer.class) {
                        if (summary) {
                            item.addItemProperty(propertyId, new ObjectProperty(0, Integer.class));
                        } else {
                            item.addItemProperty(propertyId, new ObjectProperty(rs.getInt(propertyId), Integer.class));
                        }
                    } else if (getType(propertyId) == Long.class) {
                        if (summary) {
                            item.addItemProperty(propertyId, new ObjectProperty(0L, Long.class));
                        } else {
                            item.addItemProperty(propertyId, new ObjectProperty(rs.getLong(propertyId), Long.class));
                        }
                    } else if (getType(propertyId) == Double.class) {
                        if (summary) {
                            item.addItemProperty(propertyId, new ObjectProperty(null, Double.class));
                        } else {
                            item.addItemProperty(propertyId, new ObjectProperty(rs.getDouble(propertyId), Double.class));
                        }
                    } else if (getType(propertyId) == BigDecimal.class) {
                        // w podsumowaniu null (poza aktualnym stanem towaru)
                        if (!summary || (summary && propertyId.equals("Towar_AktStan"))) {
                            // Towar_AktStan is the only description column whose real value is
                            // read into the summary.
                            item.addItemProperty(propertyId, new ObjectProperty(rs.getBigDecimal(propertyId), BigDecimal.class));
                        } else {
                            item.addItemProperty(propertyId, new ObjectProperty(null, BigDecimal.class));
                        }
                    }
                }
            }

            propertyId = null;
            // The first pass deliberately skips the change measures (_ZmWart, _ZmProc) and sets
            // this flag, because they need both periods' values to be on the item already.
            boolean wasPeriod2Measures = false;
            BigDecimal val = new BigDecimal(0), val2 = new BigDecimal(0);
            for (IHDInputParams.IHDMeasureParam measure : measures) {

                BigDecimal propValue = null;
                String sufix = "";
                
                // miary z okresu 2 pobierane z kolumn z sufiksem
                if (measure.getPropertyId().contains("_2")) {
                    sufix = "2";
                } else if (measure.getPropertyId().contains("_ZmWart") || measure.getPropertyId().contains("_ZmProc")) {
                    wasPeriod2Measures = true;
                    continue;
                } // miary porownawcze liczone ponizej
                // ustawianie null - dla property bigdecimal
                propertyId = measure.getPropertyId();
                
                // Null is added first, but the loop does not stop here and still runs the price
                // and value steps for the same property id.
                if(isNullForBigDecimalProperty(propertyId, dimensions)) {
                	item.addItemProperty(measure.getPropertyId(), new ObjectProperty(null, BigDecimal.class));
                }
                
                // In the summary, prices get a null value and no column is read.
                if (summary && isPropertyPrice(propertyId)) {
                        item.addItemProperty(measure.getPropertyId(), new ObjectProperty(null, BigDecimal.class));
                    continue;
                }// null dla cen w podsumowaniu
                propValue = getPropValueForMeasure(rs, measure.getPropertyId(), sufix);

                // Null comes back only for ids outside the switch in getPropValueForMeasure, so
                // unknown measures add no property; known ones with missing data come back as
                // zero.
                if(propValue == null){
                    continue;
                }

                item.addItemProperty(measure.getPropertyId(), new ObjectProperty(propValue, BigDecimal.class));
            }

            // The second pass computes each change measure from the base and "_2" values the first
            // pass stored.
            if (wasPeriod2Measures) {  // gdy jakies miary sa i z okresu 1 i porownywane
                for (IHDInputParams.IHDMeasureParam measure : measures) {

                    BigDecimal propValue = null;
                    String propId1 = null;
                    String propId2 = null;
                    // e.g. sprzedazNetto_ZmWart compares sprzedazNetto with sprzedazNetto_2.
                    if (measure.getPropertyId().contains("_ZmWart")) {
                        propId1 = measure.getPropertyId().replace("_ZmWart", "");
                        propId2 = measure.getPropertyId().replace("_ZmWart", "_2");
                    } else if (measure.getPropertyId().contains("_ZmProc")) {
                        propId1 = measure.getPropertyId().replace("_ZmProc", "");
                        propId2 = measure.getPropertyId().replace("_ZmProc", "_2");
                    }

                    if (propId1 == null || propId2 == null) {
                        continue;
                    }
                    if (measure.getPropertyId().contains("_ZmWart")) {
                        // Relies on both the base and the "_2" measure being among the selected
                        // measures, so that the first pass has added them to the item.
                        val = (BigDecimal) item.getItemProperty(propId1).getValue();
                        val2 = (BigDecimal) item.getItemProperty(propId2).getValue();
                        if (val != null && val2 != null) {
                            propValue = val.subtract(val2);
                        } else // null to 0.0 dla zmiany...
                        {
                            // If either value is missing, the difference is shown as 0.
                            propValue = new BigDecimal(0);
                        }
                    } else if (measure.getPropertyId().contains("_ZmProc")) {
                        val = (BigDecimal) item.getItemProperty(propId1).getValue();
                        val2 = (BigDecimal) item.getItemProperty(propId2).getValue();
                        // A previous value within 0.0001 of zero counts as zero; otherwise e.g.
                        // 120 vs 100 gives 20 / 100 = 0.2000, times 100 = 20.00.
                        if (val2 != null && val2.abs().compareTo(new BigDecimal(0.0001)) > 0) {
                            propValue = val.subtract(val2);
                            propValue = propValue.divide(val2, 4, RoundingMode.HALF_UP).multiply(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP);
                        } else // null to 100.0 dla zmiany...
                        {
                            // When the previous value is about zero, the change is 0 if the
                            // current value is exactly zero and 100 otherwise, including when the
                            // current value is null.
                            if (val != null && val.compareTo(BigDecimal.ZERO) == 0) {
                                propValue = new BigDecimal(0.0);
                            } else {
                                propValue = new BigDecimal(100.0);
                            }
                        }
                    }
                    item.addItemProperty(measure.getPropertyId(), new ObjectProperty(propValue, BigDecimal.class));
                }
            }

            // Only page reads cache their rows; the summary is held in summ instead.
            if (putToCache) {
                cache.put(itemIdToCache, item);
            }
        }
    }
    
    /**
     * Applies only to DWSprzedazZakup: the stock quantity and value measures (both periods) are
     * reported null when any selected dimension has id 1, 2, 6 or 7.
     */
    private boolean isNullForBigDecimalProperty(String propertyId, LinkedList<IHDInputParams.IHDDimensionParam> dimensions) {
    	
    	if(param.getMainTableName().equals("DWSprzedazZakup")) {
        	
        	switch(propertyId) {
        	case "stanIlosc":
        	case "stanIlosc_2":
        	case "stanWartCZakNetto":
        	case "stanWartCZakNetto_2":
        	case "stanWartCZakBrutto":
        	case "stanWartCZakBrutto_2":
        	case "stanWartCSprzedNetto":
        	case "stanWartCSprzedNetto_2":
        	case "stanWartCSprzedBrutto":
        	case "stanWartCSprzedBrutto_2": {
        		for(IHDInputParams.IHDDimensionParam dim : dimensions) {
        			
        			switch(dim.getDimensionId()) {
        			case 1:
        			case 2:
        			case 6:
        			case 7: return true;
        			}
        		}
        	}
        	}
        }
    	
    	return false;
    }
    
    /**
     * These price ids get null in the summary; the average (Sr) prices have no "_2" variants in
     * this list.
     */
    private boolean isPropertyPrice(String propertyId) {
    	switch(propertyId) {
        case "cenaSprzedBrutto":
        case "cenaSprzedBrutto_2":
        case "cenaSprzedNetto":
        case "cenaSprzedNetto_2":
        case "cenaZakBrutto":
        case "cenaZakBrutto_2":
        case "cenaZakNetto":
        case "cenaZakNetto_2":
        case "cenaZakSrNetto":
        case "cenaZakSrBrutto":
        case "cenaSprzedSrNetto":
        case "cenaSprzedSrBrutto":
        	return true;
        }
    	
    	return false;
    }
    
    /**
     * Loads the summary only while summ is null, which is after loadData and filter but not after
     * a sort.
     */
    @Override
    public IHDItem getFooterItem() {
        if(summ == null) { loadSummary(); }
        return summ;
    }

    /**
     * Reports that rows are read from the database on demand and are not held in memory.
     */
    @Override
    public boolean isMemory() { return false; }


	/**
	 * Column filters passed this way have no effect; filtering works through the runner overload.
	 */
	@Override
	public void filter(Map<Object, IViewModule.IViewFilter> columnFilters) {
		
		
	}
	
	/**
	 * Runs the page query for the whole set (start 0, count -1 passed to the generator) and hands
	 * the open result set to the caller, who must close it; on failure it returns null.
	 */
	@Override
    public ResultSet getCurrentResultSet() {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection conn = getConnection();
        
        try{
            pstmt = conn.prepareStatement(generator.getLoadItemsSQL(0, -1));
            rs = pstmt.executeQuery();
        }catch(Exception e){
            TApplication.putOnLogIfLoggingMode(e);
            if(pstmt != null) try { pstmt.close(); } catch(SQLException ex) { TApplication.putOnLogIfLoggingMode(ex); }
        }
        return rs;
    }
	
	/**
	 * Same as getCurrentResultSet but for the summary query; a failure here is printed to the
	 * error stream instead of the application log.
	 */
	public ResultSet getCurrentSumarryResulSet() {
		PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection conn = getConnection();
        
        try{
            pstmt = conn.prepareStatement(generator.getLoadSummarySQL());
            rs = pstmt.executeQuery();
        }catch(Exception e){
            e.printStackTrace();
            if(pstmt != null) try { pstmt.close(); } catch(SQLException ex) { TApplication.putOnLogIfLoggingMode(ex); }
        }
        return rs;
	}
	
	/**
	 * Reads one value from a row of the whole-set or summary result set by property id: change
	 * measures are computed by calling this method again for the base and "_2" ids, other measures
	 * go through getPropValueForMeasure, and anything else is looked up as a description column.
	 */
	public Object getValueFromResulSet(ResultSet rs, String propertyId, boolean summary) throws SQLException {
		BigDecimal propValue = null;
        String sufix = "";
        
        // A "_2" id reads columns with a "2" suffix, as in processItemResultSet.
        if(propertyId.contains("_2")) {
			sufix = "2";
		}
        else if (propertyId.contains("_ZmWart") || propertyId.contains("_ZmProc")) {
        	
        	BigDecimal val = null, val2 = null;
        	String propId1 = null; String propId2 = null;
        	if (propertyId.contains("_ZmWart")) {
                propId1 = propertyId.replace("_ZmWart", "");
                propId2 = propertyId.replace("_ZmWart", "_2");
            } else if (propertyId.contains("_ZmProc")) {
                propId1 = propertyId.replace("_ZmProc", "");
                propId2 = propertyId.replace("_ZmProc", "_2");
            }
        	
        	if (propId1 != null && propId2 != null) {
        		if (propertyId.contains("_ZmWart")) {
        			// e.g. zakupNetto_ZmWart reads zakupNetto and then zakupNetto_2, the second
        			// with suffix "2".
        			val = (BigDecimal)getValueFromResulSet(rs, propId1, summary);
        			val2 = (BigDecimal)getValueFromResulSet(rs, propId2, summary);
        			if (val != null && val2 != null) {
        				propValue = val.subtract(val2);
        			} else // null to 0.0 dla zmiany...
            
        				propValue = new BigDecimal(0);
        		} else if (propertyId.contains("_ZmProc")) {
        			val = (BigDecimal)getValueFromResulSet(rs, propId1, summary);
        			val2 = (BigDecimal)getValueFromResulSet(rs, propId2, summary);
        			// Unlike processItemResultSet, there is no zero-current case here: any
        			// previous value that is missing or within 0.0001 of zero gives 100.
        			if (val2 != null && val2.abs().compareTo(new BigDecimal(0.0001)) > 0) {
        				propValue = val.subtract(val2);
        				propValue = propValue.divide(val2, 4, RoundingMode.HALF_UP).multiply(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP);
        			}
        			else // null to 100.0 dla zmiany...
            
        				propValue = new BigDecimal(100.0);        		
        		}
            }	
        	
        	return propValue;
        }
        
     // ustawianie null - dla property bigdecimal
        if(isNullForBigDecimalProperty(propertyId, param.getDimensions())) {
        	return null;
        }
            
        // Prices in the summary give null without reading any column.
        if (summary && isPropertyPrice(propertyId)) {
            // null dla cen w podsumowaniu
        	return null;
        } 
            
        // Null here means the id is outside the measure switch, so it is then matched against the
        // dimensions' description columns.
        propValue = getPropValueForMeasure(rs, propertyId, sufix);

        if(propValue == null){
        	
        	// Skips null dimensions and dimension 2, as the row builder does.
        	for(IHDInputParams.IHDDimensionParam dim : param.getDimensions()){
                if(dim == null) continue;
                if(dim.getDimensionId() == 2) continue;
                
                Collection<String> properties = dim.getDescriptionPropertyIds();
                if(properties.contains(propertyId))
                {
                	if(getType(propertyId) == String.class){
                    	
                    	return rs.getString(propertyId);
                    }
                    else if(getType(propertyId) == Date.class){
                    	
                    	return rs.getDate(propertyId);
                    }
                    else if(getType(propertyId) == Integer.class){
                    	
                    	return rs.getInt(propertyId);
                    }
                    else if(getType(propertyId) == Long.class){
                    	
                    	return rs.getLong(propertyId);
                    }
                    else if(getType(propertyId) == Double.class){
                    	
                    	return rs.getDouble(propertyId);
                    }
                    else if(getType(propertyId) == BigDecimal.class){
                    	
                    	return rs.getBigDecimal(propertyId);
                    }
                }
        	
        	}
        }

        // Null when no description column matches or its type is none of those handled above.
        return propValue;
	}
	
	/**
	 * Maps a measure id to one or two result columns; the base and "_2" ids share each case, and
	 * sufix is appended to the column names. Derived values divide only when the divisor's
	 * magnitude exceeds 0.0001, e.g. cenaZakNetto with zakupNetto 100 and zakupIlosc 3 gives
	 * 33.33.
	 */
	private BigDecimal getPropValueForMeasure(ResultSet rs, String propertyId, String sufix) throws SQLException {
		
		BigDecimal propValue = null;
		BigDecimal val = new BigDecimal(0), val2 = new BigDecimal(0);
		
		switch(propertyId){
		 case "iloscKoszykow":
	     case "iloscKoszykow_2" : propValue = rs.getBigDecimal("iloscKoszykow" + sufix); break;
	     case "zakupIlosc":
	     case "zakupIlosc_2" : propValue = rs.getBigDecimal("zakupIlosc" + sufix); break;
	     case "zakupNetto":
	     case "zakupNetto_2" : propValue = rs.getBigDecimal("zakupNetto" + sufix); break;
	     case "zakupBrutto":
	     case "zakupBrutto_2" : propValue = rs.getBigDecimal("zakupBrutto" + sufix); break;
	     case "zakupWCenSprzedNetto":
	     case "zakupWCenSprzedNetto_2" : propValue = rs.getBigDecimal("zakupWCenSprzedNetto" + sufix); break;
	     case "zakupWCenSprzedBrutto":
	     case "zakupWCenSprzedBrutto_2" : propValue = rs.getBigDecimal("zakupWCenSprzedBrutto" + sufix); break;
	     case "sprzedWCenZakNetto":
	     case "sprzedWCenZakNetto_2" : propValue = rs.getBigDecimal("sprzedWCenZakNetto" + sufix); break;
	     case "sprzedWCenZakBrutto":
	     case "sprzedWCenZakBrutto_2" : propValue = rs.getBigDecimal("sprzedWCenZakBrutto" + sufix); break;
	     case "sprzedazNetto":
	     // The sprzedaz ids read columns named with the shorter "sprzed" prefix.
	     case "sprzedazNetto_2" : propValue = rs.getBigDecimal("sprzedNetto" + sufix); break;
	     case "sprzedazBrutto":
	     case "sprzedazBrutto_2" : propValue = rs.getBigDecimal("sprzedBrutto" + sufix); break;
	     case "sprzedazIlosc":
	     case "sprzedazIlosc_2" : propValue = rs.getBigDecimal("sprzedIlosc" + sufix); break;
	     case "rabatNetto":
	     case "rabatNetto_2" : propValue = rs.getBigDecimal("rabatNetto" + sufix); break;
	     case "rabatBrutto":
	     case "rabatBrutto_2" : propValue = rs.getBigDecimal("rabatBrutto" + sufix); break;
	     case "cenaZakNetto":
	     case "cenaZakNetto_2" :
	         val = rs.getBigDecimal("zakupNetto" + sufix);
	         val2 = rs.getBigDecimal("zakupIlosc" + sufix);
	         if (val != null && val2 != null && val2.abs().compareTo(new BigDecimal(0.0001)) > 0) {
	             propValue = val.divide(val2, 2, RoundingMode.HALF_UP);
	         }
	         break;
	     case "cenaZakBrutto":
	     case "cenaZakBrutto_2" :
	         val = rs.getBigDecimal("zakupBrutto" + sufix);
	         val2 = rs.getBigDecimal("zakupIlosc" + sufix);
	         if (val != null && val2 != null && val2.abs().compareTo(new BigDecimal(0.0001)) > 0) {
	             propValue = val.divide(val2, 2, RoundingMode.HALF_UP);
	         }
	         break;
	     case "zakupPodatek":
	     case "zakupPodatek_2" :
	         val = rs.getBigDecimal("zakupNetto" + sufix);
	         val2 = rs.getBigDecimal("zakupBrutto" + sufix);
	         if (val != null && val2 != null) {
	             // Tax is gross minus net, e.g. net 100 and gross 123 give 23.
	             propValue = val2.add(val.negate());
	         }
	         break;
	     case "marzaZakNetto":
	     case "marzaZakNetto_2" :
	         val = rs.getBigDecimal("zakupNetto" + sufix);
	         val2 = rs.getBigDecimal("zakupWCenSprzedNetto" + sufix);
	         if (val != null && val2 != null) {
	             // Margin is the value at sales prices minus the value at purchase prices.
	             propValue = val2.add(val.negate());
	         }
	         break;
	     case "marzaZakBrutto":
	     case "marzaZakBrutto_2" :
	         val = rs.getBigDecimal("zakupBrutto" + sufix);
	         val2 = rs.getBigDecimal("zakupWCenSprzedBrutto" + sufix);
	         if (val != null && val2 != null) {
	             propValue = val2.add(val.negate());
	         }
	         break;
	     case "cenaSprzedNetto":
	     case "cenaSprzedNetto_2" :
	         val = rs.getBigDecimal("sprzedNetto" + sufix);
	         val2 = rs.getBigDecimal("sprzedIlosc" + sufix);
	         if (val != null && val2 != null && val2.abs().compareTo(new BigDecimal(0.0001)) > 0) {
	             propValue = val.divide(val2, 2, RoundingMode.HALF_UP);
	         }
	         break;
	     case "cenaSprzedBrutto":
	     case "cenaSprzedBrutto_2" :
	         val = rs.getBigDecimal("sprzedBrutto" + sufix);
	         val2 = rs.getBigDecimal("sprzedIlosc" + sufix);
	         if (val != null && val2 != null && val2.abs().compareTo(new BigDecimal(0.0001)) > 0) {
	             propValue = val.divide(val2, 2, RoundingMode.HALF_UP);
	         }
	         break;
	     case "sprzedazPodatek":
	     case "sprzedazPodatek_2" :
	         val = rs.getBigDecimal("sprzedNetto" + sufix);
	         val2 = rs.getBigDecimal("sprzedBrutto" + sufix);
	         if (val != null && val2 != null) {
	             propValue = val2.add(val.negate());
	         }
	         break;
	     case "marzaSprzedNetto":
	     case "marzaSprzedNetto_2" :
	         val = rs.getBigDecimal("sprzedWCenZakNetto" + sufix);
	         val2 = rs.getBigDecimal("sprzedNetto" + sufix);
	         if (val != null && val2 != null) {
	             propValue = val2.add(val.negate());
	         }
	         break;
	     case "marzaSprzedBrutto":
	     case "marzaSprzedBrutto_2" :
	         val = rs.getBigDecimal("sprzedWCenZakBrutto" + sufix);
	         val2 = rs.getBigDecimal("sprzedBrutto" + sufix);
	         if (val != null && val2 != null) {
	             propValue = val2.add(val.negate());
	         }
	         break;
	     case "rabatPodatek":
	     case "rabatPodatek_2" :
	         val = rs.getBigDecimal("rabatNetto" + sufix);
	         val2 = rs.getBigDecimal("rabatBrutto" + sufix);
	         if (val != null && val2 != null) {
	             propValue = val2.add(val.negate());
	         }
	         break;
	     case "marzaProcOdStuNetto":
	     case "marzaProcOdStuNetto_2" : {
	         val = rs.getBigDecimal("sprzedNetto" + sufix);
	         val2 = rs.getBigDecimal("sprzedWCenZakNetto" + sufix);
	         if (val != null && val2 != null && val2.abs().compareTo(new BigDecimal(0.0001)) > 0) {
	             // Margin as a percent of cost, e.g. sales 150 and cost 100 give 50 / 100 =
	             // 0.5000, times 100 = 50.0000.
	             propValue = val.add(val2.negate()).divide(val2, 4, RoundingMode.HALF_UP).multiply(new BigDecimal(100D));
	         }
	         break;
	     }
	     case "marzaProcOdStuBrutto":
	     case "marzaProcOdStuBrutto_2" : {
	         val = rs.getBigDecimal("sprzedBrutto" + sufix);
	         val2 = rs.getBigDecimal("sprzedWCenZakBrutto" + sufix);
	         if (val != null && val2 != null && val2.abs().compareTo(new BigDecimal(0.0001)) > 0) {
	             propValue = val.add(val2.negate()).divide(val2, 4, RoundingMode.HALF_UP).multiply(new BigDecimal(100D));
	         }
	         break;
	     }
	     case "marzaProcWStuNetto":
	     case "marzaProcWStuNetto_2" : {
	         val = rs.getBigDecimal("sprzedNetto" + sufix);
	         val2 = rs.getBigDecimal("sprzedWCenZakNetto" + sufix);
	         // Margin as a percent of sales; the divisor here is the sales value, e.g. 150 and 100
	         // give 50 / 150 = 0.3333, times 100 = 33.3300.
	         if (val != null && val2 != null && val.abs().compareTo(new BigDecimal(0.0001)) > 0) {
	             propValue = val.add(val2.negate()).divide(val, 4, RoundingMode.HALF_UP).multiply(new BigDecimal(100D));
	         }
	         break;
	     }
	     case "marzaProcWStuBrutto":
	     case "marzaProcWStuBrutto_2" : {
	         val = rs.getBigDecimal("sprzedBrutto" + sufix);
	         val2 = rs.getBigDecimal("sprzedWCenZakBrutto" + sufix);
	         if (val != null && val2 != null && val.abs().compareTo(new BigDecimal(0.0001)) > 0) {
	             propValue = val.add(val2.negate()).divide(val, 4, RoundingMode.HALF_UP).multiply(new BigDecimal(100D));
	         }
	         break;
	     }
	     case "sredniKoszykBrutto":
	     case "sredniKoszykBrutto_2" :
	         // Basket average is basket value over number of baskets, rounded to 2 places.
	         val = rs.getBigDecimal("KoszykBrutto" + sufix);
	         val2 = rs.getBigDecimal("iloscKoszykow" + sufix);
	         if (val != null && val2 != null && val2.abs().compareTo(new BigDecimal(0.0001)) > 0) {
	             propValue = val.divide(val2, 2, RoundingMode.HALF_UP);
	         }
	         break;
	    
	     case "sredniKoszykNetto":
	     case "sredniKoszykNetto_2" :
	         val = rs.getBigDecimal("KoszykNetto" + sufix);
	         val2 = rs.getBigDecimal("iloscKoszykow" + sufix);
	         if (val != null && val2 != null && val2.abs().compareTo(new BigDecimal(0.0001)) > 0) {
	             propValue = val.divide(val2, 2, RoundingMode.HALF_UP);
	         }
	         break;
	         
	     case "stanIlosc" :
	     case "stanIlosc_2" :propValue = rs.getBigDecimal("stanIlosc" + sufix);break;
	            case "stanWartCZakNetto" :
	            case "stanWartCZakNetto_2" :propValue = rs.getBigDecimal("stanZakupNetto" + sufix);break;
	            case "stanWartCZakBrutto" :
	            case "stanWartCZakBrutto_2" :propValue = rs.getBigDecimal("stanZakupBrutto" + sufix);break;
	            case "stanWartCSprzedNetto" :
	            case "stanWartCSprzedNetto_2" :propValue = rs.getBigDecimal("stanSprzedNetto" + sufix);break;
	            case "stanWartCSprzedBrutto" :
	            case "stanWartCSprzedBrutto_2" :propValue = rs.getBigDecimal("stanSprzedBrutto" + sufix);break;
	            // Rotation has no "_2" case, so it always reads period-1 columns: stock value at
	            // purchase cost over sales at purchase cost times the day count, e.g. 500 / 1000 =
	            // 0.5 times 30 days = 15.
	            case "rotacja" :
	                val = rs.getBigDecimal("stanZakupNetto" + sufix);
	                val2 = rs.getBigDecimal("sprzedWCenZakNetto" + sufix);
	                if(val != null && val2 != null && val2.abs().compareTo(new BigDecimal(0.0001)) > 0){
	                    propValue = val.divide(val2, 8, RoundingMode.HALF_UP).multiply(new BigDecimal(ileDniRotacja));
	                }
	            break;
	            // Same formula against the sales column with the "Par" suffix and the parameter
	            // day count.
	            case "rotacjaPar" :
	                val = rs.getBigDecimal("stanZakupNetto" + sufix);
	                val2 = rs.getBigDecimal("sprzedWCenZakNettoPar" + sufix);
	                if(val != null && val2 != null && val2.abs().compareTo(new BigDecimal(0.0001)) > 0){
	                    propValue = val.divide(val2, 8, RoundingMode.HALF_UP).multiply(new BigDecimal(ileDniRotacjaPar));
	                }
	            break;
	            // Average prices come from stock value over stock quantity, rounded to 2 places.
	            case "cenaSprzedSrBrutto" :
	                val = rs.getBigDecimal("stanSprzedBrutto" + sufix);
	                val2 = rs.getBigDecimal("stanIlosc" + sufix);
	                if (val != null && val2 != null && val2.abs().compareTo(new BigDecimal(0.0001)) > 0) {
	                    propValue = val.divide(val2, 2, RoundingMode.HALF_UP);
	                }
	                break;
	            case "cenaSprzedSrNetto" :
	                val = rs.getBigDecimal("stanSprzedNetto" + sufix);
	                val2 = rs.getBigDecimal("stanIlosc" + sufix);
	                if (val != null && val2 != null && val2.abs().compareTo(new BigDecimal(0.0001)) > 0) {
	                    propValue = val.divide(val2, 2, RoundingMode.HALF_UP);
	                }
	                break;
	            case "cenaZakSrBrutto" :
	                val = rs.getBigDecimal("stanZakupBrutto" + sufix);
	                val2 = rs.getBigDecimal("stanIlosc" + sufix);
	                if (val != null && val2 != null && val2.abs().compareTo(new BigDecimal(0.0001)) > 0) {
	                    propValue = val.divide(val2, 2, RoundingMode.HALF_UP);
	                }
	                break;
	            case "cenaZakSrNetto" :
	                val = rs.getBigDecimal("stanZakupNetto" + sufix);
	                val2 = rs.getBigDecimal("stanIlosc" + sufix);
	                if (val != null && val2 != null && val2.abs().compareTo(new BigDecimal(0.0001)) > 0) {
	                    propValue = val.divide(val2, 2, RoundingMode.HALF_UP);
	                }
	                break;
	            // Unknown ids return null at once, skipping the zero fill below.
	            default : return null;
		}
		
		 // A known measure whose column was null or whose divisor was about zero is reported as 0,
		 // e.g. cenaZakNetto with zakupIlosc 0.
		 if(propValue == null){
	            propValue = new BigDecimal(0.0);
	     }
		 
	    return propValue;
	}
}
