/*
 * Builds a monthly sales table per shop, with services and goods for each day, over plain JDBC.
 * calculateAndPrepareToDownload stores the parameters and sets the month range. countColumns then
 * sizes every row from the last date that has data. prepareBetter fills the day columns from the
 * current-month query. lastMonthData then merges the previous month into columns 1–2 by walking
 * both result sets in shop order. Totals, sorting, a summary row and an average row follow. Each
 * query phase opens and closes its own session and connection. The shared COLUMNS field fixes the
 * layout for every helper.
 */
package eu.galnolix.pcraporty.reports.sprzogmies.data;

import com.vaadin.ui.Table;

import eu.galnolix.export.TExportParams.TTableData;
import eu.galnolix.export.TExportParams.TTableData.TCell;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.model.TAbstractReportHeader;
import eu.galnolix.pcraporty.reports.general.data.TAbstractReportEngine;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IUIActionRunner;
import eu.galnolix.ui.TApplication;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TSprzedOgMiesEngine extends TAbstractReportEngine<TAbstractReportHeader, TSprzedOgMiesParam>{
	/**
	 * First and last day covered by the report; countColumns may move datKon back to the last day
	 * that has data.
	 */
	private Date datPoc=new Date();
	private Date datKon=new Date();
	/**
	 * Gives the weekday abbreviation in the default locale, appended to each day header.
	 */
	private SimpleDateFormat weekday = new SimpleDateFormat("EEE");
	/**
	 * Index of the first total column; every row has COLUMNS+3 cells: 0 name, 1–2 previous month,
	 * day d at 1+2d (services) and 2+2d (goods), then the services total, goods total and grand
	 * total. It must be set before any row is built.
	 */
	private int COLUMNS;
	
	public TSprzedOgMiesEngine(TJPADatabase db) {
		super(db);
	}
	
	@Override
	protected TAbstractReportHeader createRaportHeader() {
		return null;
	}
	
	private TCell[] createTableHeader() {
		TCell[] headerRow = new TCell[COLUMNS+3];
		Date dat=datPoc;
		headerRow[0]=createHeaderCell("Nazwa",dat); //Nazwa
		headerRow[1]=createHeaderCell("PopMiesUslugi",dat);
		headerRow[2]=createHeaderCell("PopMiesTowary",dat);
		// i advances twice per pass, so each day gets a services header and then a goods header,
		// and dat moves one day per pair, starting at datPoc for day 1.
		for(int i=3;i<COLUMNS;i++) { 
			headerRow[i]=createHeaderCell("Uslugi",dat);
			i++;
			headerRow[i]=createHeaderCell("Towary",dat);
			dat=DateUtil.dateAfter(dat, 1);
		}
		// The total headers take their month from datPoc, not from dat.
		headerRow[COLUMNS]=createHeaderCell("UslugiSuma",dat); 
		headerRow[COLUMNS+1]=createHeaderCell("TowarySuma",dat); 
		headerRow[COLUMNS+2]=createHeaderCell("Suma",dat); 
		return headerRow;
	}
	
	private TCell createHeaderCell(String nazwa,Date dat) {
		TCell cell = new TCell().setHeader(true).setAlignment(Table.Align.CENTER);
		switch(nazwa){
		case "Nazwa":cell.setValue("Nazwa"); break;
		case "Uslugi":cell.setValue("Usługi: "+DateUtil.dateInDefaultFormat(dat)+" "+weekday.format(dat)); break;
		case "Towary":cell.setValue("Towary: "+DateUtil.dateInDefaultFormat(dat)+" "+weekday.format(dat)); break;
		case "UslugiSuma":cell.setValue("Usługi suma  "+DateUtil.monthName(datPoc)); break;
		case "TowarySuma":cell.setValue("Towary suma "+DateUtil.monthName(datPoc)); break;
		case "Suma":cell.setValue("Całość suma "+DateUtil.monthName(datPoc)); break;
		// dat is still datPoc here, so these headers name the month before the reported one.
		case "PopMiesUslugi":cell.setValue("Usługi "+DateUtil.monthName(DateUtil.dateBeforeMonths(dat, 1))); break;
		case "PopMiesTowary":cell.setValue("Towary "+DateUtil.monthName(DateUtil.dateBeforeMonths(dat, 1))); break;
		default:cell.setValue("ERROR"); break;
		}
		return cell;
	}
	
	/**
	 * Failures are only printed, not thrown; ReadDataFromDb returns null when connection is null,
	 * and callers treat that as no data.
	 */
	protected void openConnection() {
		try {		
			Class.forName(db.getDriver());
			connection=DriverManager.getConnection(db.getUrl(), db.getUserName(), db.getPswd());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} 
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	protected void closeConnection() {
		if(connection!=null){
			try{
				connection.close();
			}
			catch(SQLException e){
				e.printStackTrace();
			}
		}
	}
	
	private TCell[] createSummaryRow(List<TCell[]> tab) {
		TCell[] footer = new TCell[COLUMNS+3];
		footer[0] = createSummaryCell();
		for(int i=1;i<COLUMNS+3; i++) {
			footer[i] = createSummaryCell(tab, i);
		}
		return footer;
	}
	
	private TCell createSummaryCell() {
		TCell cell=new TCell().setFooter(true).setAlignment(Table.Align.LEFT).setValue("Suma: ");
		return cell;
	}
	
	/**
	 * Starts at index 1 to skip the header row; when called, the list holds only the header and
	 * the shop rows, so this is the column total.
	 */
	private TCell createSummaryCell(List<TCell[]> tab, int colIndex) {
		BigDecimal sum=BigDecimal.ZERO;
		for(int j=1;j<tab.size();j++){
			sum=sum.add((BigDecimal)tab.get(j)[colIndex].getValue());
		}
		TCell cell =new TCell().setFooter(true).setAlignment(Table.Align.LEFT).setValue(sum);
		cell.setPresentationFormat("#,##0.00");
		return cell;
	}
	
	private TCell[] createAverageSalesRow(List<TCell[]> tab) {
		TCell[] average = new TCell[COLUMNS+3];
		average[0] = createAverageCell();
		for(int i=1;i<COLUMNS+3;i++) {
			average[i] = createAverageCell(tab, i);
		}
		return average;
	}
	
	private TCell createAverageCell() {
		TCell cell=new TCell().setFooter(true).setAlignment(Table.Align.LEFT).setValue("Średni obrót dzienny:");
		return cell;
	}
	
	/**
	 * Called after the summary row is appended, so size-1 leaves it out and size-2 is the number
	 * of shop rows. For example, values 10, 20 and 31 give 61/3 = 20.33 (rounded down to two
	 * places); with no shop rows the sum stays 0 and no division happens.
	 */
	private TCell createAverageCell(List<TCell[]> tab, int colIndex) {
		BigDecimal sum = BigDecimal.ZERO;
		for (int j=1; j<tab.size()-1;j++) {
			sum=sum.add((BigDecimal)tab.get(j)[colIndex].getValue());
		}
		if(tab.size()>2) {
			sum=sum.divide(BigDecimal.valueOf((tab.size()-2)), 2, RoundingMode.FLOOR);
		}
		TCell cell= new TCell().setFooter(true).setAlignment(Table.Align.LEFT).setValue(sum);
		cell.setPresentationFormat("#,##0.00");
		return cell;
	}
	
	/**
	 * Placeholders ?1..?4 receive the year, month, document-type ids and shop ids; prev asks
	 * bindQueryParams to shift them to the previous month.
	 */
	private ResultSet ReadDataFromDb(String fileName, boolean prev) throws SQLException {
		if(connection!=null) {
			String query="";
			query = readSQLFromFile(fileName);
			query = bindQueryParams(query, prev, DateUtil.yearNumber(raportParams.getDataPocz()), DateUtil.monthNumber(raportParams.getDataPocz()), 
				TObjectUtil.getElementsSeparatedByComa(raportParams.getSprzedTypDokIds()), TObjectUtil.getElementsSeparatedByComa(buildProperSklepyIdList()));
			return connection.createStatement().executeQuery(query);
		}
		return null;
	}
	
	/**
	 * Rows are created in the order the query returns shops, and a new row starts only when the
	 * shop ID changes, so the query must return each shop's records together.
	 */
	private TTableData prepareBetter() throws SQLException {
		List<TCell[]> rows = new LinkedList<>();
		ResultSet query;
		int[] columnWidths = new int[COLUMNS+3];
		rows.add(createTableHeader());
		TCell[] cells;
		int newID, i, place; //ID sklepu w bieżącym rekordzie, iterator i oraz kolumna dnia
		// 0 means that no shop row has been started yet.
		int oldID=0;
		String dateInString;
		int day;
		
		openSession();
		openConnection();
		try {
			query=ReadDataFromDb("SQLQuery1.sql", false);
			try {
				if(query!=null) {
					cells= new TCell[COLUMNS+3];
					while(query.next()) { //data
						newID=query.getInt("Sklep");
						if(oldID!=newID) { //pierwszy wiersz danego sklepu
							cells=new TCell[COLUMNS+3]; 
							rows.add(cells);
							cells[0] = createCell(query, "Nazwa", 0, columnWidths); //wpisz nazwę
							// Every other cell starts as zero so that days without records, the
							// previous-month columns and the totals hold numbers and column
							// widths.
							for(i=1;i<COLUMNS+3; i++) { //zera i brak
								cells[i] = createCell(null, "Brak", i, columnWidths);
							}
							oldID=newID;
						}
						dateInString=query.getString("DataID");
						// Characters from index 6 of DataID give the day; for example, a suffix of
						// 07 gives day 7, written to columns 15 and 16.
						day=Integer.parseInt(dateInString.substring(6));
						place = 1+2*day; //aktualny dzień
						cells[place].setValue(query.getBigDecimal("Uslugi"));
						cells[place+1].setValue(query.getBigDecimal("Towary"));
					}
				}
			} finally {
				if(query!=null)
					query.close();
			}
		} finally {
			closeSession();
			closeConnection();
		}
		// This order matters: lastMonthData finds rows by their position as created here, so it
		// must run before sortList, and the totals must exist before the summary and average rows
		// read them.
		lastMonthData(rows, columnWidths);
		sumData(rows, columnWidths);
		sortList(rows);
		rows.add(createSummaryRow(rows));
		rows.add(createAverageSalesRow(rows));
		TTableData tableData=new TTableData();
		TCell[][] data=new TCell[rows.size()][];
		tableData.setData(rows.toArray(data));
		tableData.setColsRelativeWidth(columnWidths);
		return tableData;
	}
	
	/**
	 * Re-runs the current-month query to walk shops in the same order prepareBetter added them, so
	 * rowNum (header at 0) points at each shop's row. It also walks the previous-month results,
	 * which must be in ascending shop order.
	 */
	private void lastMonthData(List<TCell[]> rows, int[] colWid) throws SQLException {
		ResultSet query1, query2;
		boolean recordNotRead = false;
		boolean query2NotFinished = true;
		int newID=0; //ID sklepu w bieżącym rekordzie
		int oldID=0;
		int rowNum=0;
		openSession();
		openConnection();
		try {
		query1=ReadDataFromDb("SQLQuery1.sql", false); //ten miesiąc
			query2=ReadDataFromDb("SQLQuery2.sql", true); //poprzedni miesiąc
			try {
				if(query2!=null) {
					if(query1!=null) {
						while(query2NotFinished) {
							// recordNotRead keeps a previous-month record whose shop ID was above
							// the current shop, so the record is tried again against the next shop
							// instead of being skipped.
							if(!recordNotRead) {
								if (!query2.next()) {query2NotFinished=false; break;}
							}
							else recordNotRead=false;
							boolean nextShop = false;
							// Skips the remaining records of the current shop until a new shop ID
							// shows up.
							while(query1.next()) {
								newID=query1.getInt("Sklep");
								if(newID!=oldID) {
									oldID=newID;
									rowNum++;
									nextShop = true;
									break;
								}
							}
							// With the current month exhausted, the held record and all remaining
							// previous-month records become new rows of their own. These rows are
							// appended at the end, so earlier row indices stay valid.
							if(!nextShop) {	
								addPreviousMonthRow(query2, rows, colWid);
								fillEmptyReport(query2, rows, colWid);
								break;
							}
							// Previous-month shops with a lower ID have no current-month row, so
							// each gets its own appended row.
							while(query2.getInt("Sklep") < newID) {
								addPreviousMonthRow(query2, rows, colWid);
								if(!query2.next()) {query2NotFinished=false; break;}
							}
							if(!query2NotFinished) break;
							// A matching shop only fills columns 1–2; a greater ID is held for the
							// next shop.
							if(query2.getInt("Sklep")==newID) {
								rows.get(rowNum)[1] = createCell(query2, "Uslugi", 1, colWid); //usługi z poprzedniego miesiąca
								rows.get(rowNum)[2] = createCell(query2, "Towary", 2, colWid); //towary z poprzedniego miesiąca
							}
							else recordNotRead=true;
						}
					} else fillEmptyReport(query2, rows, colWid);
				}
			} finally {
				if(query2!=null)
					query2.close();
				if(query1!=null)
					query1.close();
			}
		} finally {
			closeSession();
			closeConnection();
		}		
	}
	
	private void fillEmptyReport(ResultSet query, List<TCell[]> rows, int[] colWid) throws SQLException {
		while(query.next()) {
			addPreviousMonthRow(query, rows, colWid);
		}
	}

	/**
	 * Adds a row for the query's current record, with only the previous-month columns filled and
	 * zeros elsewhere.
	 */
	private void addPreviousMonthRow(ResultSet query, List<TCell[]> rows, int[] colWid) throws SQLException {
		// The zero cells also set the widths of the day and total columns.
		TCell[] cells=new TCell[COLUMNS+3]; 
		rows.add(cells);
		cells[0] = createCell(query, "Nazwa", 0, colWid); //zapisz nazwę
		cells[1] = createCell(query, "Uslugi", 1, colWid); //usługi z poprzedniego miesiąca
		cells[2] = createCell(query, "Towary", 2, colWid); //towary z poprzedniego miesiąca
		for(int i=3;i<cells.length; i++) { //zera i brak
			cells[i] = createCell(null, "Brak", i, colWid);
		}
	}
	
	/**
	 * Row 0 is the header, so totals start at index 1.
	 */
	private void sumData(List<TCell[]> rows, int[] columnWidths) {
		for(int i=1; i<rows.size();i++) {
			rows.get(i)[COLUMNS] = createCell("UslugiSuma", COLUMNS, columnWidths, rows.get(i));
			rows.get(i)[COLUMNS+1] = createCell("TowarySuma", COLUMNS+1, columnWidths, rows.get(i));
			rows.get(i)[COLUMNS+2] = createCell("Suma", COLUMNS+2, columnWidths, rows.get(i));
		}
	}
	
	/**
	 * The header is recognised by reference to the literal Nazwa, so it stays first. Shop rows are
	 * ordered by name, ignoring case, with a case-sensitive comparison as the tiebreak.
	 */
	private void sortList(List<TCell[]> data) {
		Collections.sort(data, new Comparator<TCell[]>() {			
		    @Override
			public int compare(TCell[] o1, TCell[] o2) {
		        final String str1 = (String)o1[0].getValue();
		        final String str2 = (String)o2[0].getValue();
		        if(str1=="Nazwa" && str2!="Nazwa") return -1;
		        if(str2=="Nazwa" && str1!="Nazwa") return 1;
		        int res = String.CASE_INSENSITIVE_ORDER.compare(str1, str2);
		        return (res != 0) ? res : str1.compareTo(str2);
		    }
		});
	}
	
	/**
	 * Sums the day columns below COLUMNS. For example, with COLUMNS 9, services add 3, 5, 7, goods
	 * add 4, 6, 8, and the grand total adds 3 through 8.
	 */
	private TCell createCell(String typ, int col, int[] colWid, TCell[] row) {
		TCell cell = new TCell();
		cell.setAlignment(Table.Align.LEFT);
		int begin=0; //pierwsza sumowana kolumna dni
		int increment=0;
		BigDecimal suma=BigDecimal.ZERO;
		
		switch(typ) {
		case "UslugiSuma":{
			begin=3;
			increment=2;
			break;
		}
		case "TowarySuma":{
			begin=4;
			increment=2;
			break;
		}
		case "Suma": {
			begin=3;
			increment=1;
			break;
		}	
		}
		
		for(int i=begin; i<COLUMNS; i+=increment) {
			suma=suma.add((BigDecimal)row[i].getValue());
		}
		cell.setValue(suma);
		return cell;
	}
	
	/**
	 * Sets the width of column col as a side effect; for Brak, res is not read, so it may be null.
	 */
	private TCell createCell(ResultSet res, String typ, int col, int[] colWid) throws SQLException {
		TCell cell = new TCell();
		BigDecimal warU,warT;
		cell.setAlignment(Table.Align.LEFT);
		switch(typ) {
		case "Nazwa":{ 
			cell.setValue(res.getString("Nazwa"));
			colWid[col]=36;
			break;
		}
		case "Uslugi": { 
			warU=res.getBigDecimal("Uslugi");
			cell.setValue(warU);
			cell.setPresentationFormat("#,##0.00");
			colWid[col]=12;
			break;
		}
		case "Towary": { 
			warT=res.getBigDecimal("Towary");
			cell.setValue(warT);
			cell.setPresentationFormat("#,##0.00");
			colWid[col]=12;
			break;
		}
		case "Brak" : {
			cell.setValue(BigDecimal.ZERO);
			colWid[col]=12;
			cell.setPresentationFormat("#,##0.00");
			break;
		}
		default : { cell.setValue("ERROR"); colWid[col]=12; break;}
		}
		return cell;
	}
	
	/**
	 * Returns 1+2*days, where days is the day difference from datPoc to the last data date plus 2.
	 * It also moves datKon to that date.
	 */
	private int countColumns() throws SQLException {
		ResultSet query;
		int cols,days;
		Date kon;
		openSession();
		openConnection();
		
		try {
			query=ReadDataFromDb("SQLQuery3.sql", false);
			try {
				if(query==null) {
					// With no connection, the table spans the whole month up to the last day of
					// the month.
					days = DateUtil.daysDifference(datPoc, datKon)+2;
					return 1+2*days;
				}
				query.next();
				long dataid = query.getLong("DataID");
				// 3 leaves no day columns: only name and previous month, with the totals at 3–5.
				if(dataid <=0) //nie znaleziono dat dla zapytania
					return 3;
				kon = DateUtil.fromYYYYMMDD(query.getLong("DataID"));
				days = DateUtil.daysDifference(datPoc, kon)+2;
				datKon=kon;
				cols = 1+2*days; //liczba dni pomnożone przez dwa(towary/usługi) + nazwa +suma
			} finally {
				if(query!=null)
					query.close();
			}
		} finally {
			closeSession();
			closeConnection();
		}
		return cols;
	}
	
	/**
	 * Order matters: the parameters and dates must be set before countColumns queries them, and
	 * COLUMNS before prepareBetter builds rows.
	 */
	public TTableData calculateAndPrepareToDownload(TSprzedOgMiesParam raportParams) throws SQLException
	{
		this.raportParams=raportParams;
		datPoc=DateUtil.firstDayOfMonth(this.raportParams.getDataPocz());
		datKon=DateUtil.lastDayOfMonth(this.raportParams.getDataPocz());
		COLUMNS = countColumns();
		return prepareBetter();
	}

	@Override
	protected Map<String, Object[]> getSQLQueries() {
		return null;
	}
	
	/**
	 * Placeholders are replaced from the highest number down, so a placeholder such as ?12 is
	 * replaced before ?1 could match its prefix.
	 */
	protected String bindQueryParams(String query, boolean prev, Object... params) {
		if(!prev) {
			for (int i= params.length-1; i>=0;i--) {
				query=query.replace("?"+(i+1), params[i]+"");
			}
		}
		else {
			for (int i= params.length-1; i>=0;i--) {
				// In prev mode, January binds ?2 as 13 and ?1 as the year minus one; the extra i--
				// consumes the year, and other months are bound unchanged.
				if(i==1 && (int)params[i]==1) {
					query=query.replace("?"+(i+1), "13");
					i--;
					query=query.replace("?"+(i+1), ((int)params[i]-1)+"");	
				}
				else {
					query=query.replace("?"+(i+1), params[i]+"");
				}			
			}
		}
		return query;
	}

	@Override
	protected void startTransaction() throws SQLException {
	}

	@Override
	protected void commitTransaction() throws SQLException {
	}

	@Override
	protected void rollbackTransaction() throws SQLException {
	}

	@Override
	protected TApplication getApp() {
		return null;
	}

	@Override
	public void runReport(IUIActionRunner runner, TSprzedOgMiesParam raportParams) throws Exception {
	}

	@Override
	protected void calculateAndSaveData(IUIActionRunner runner, Statement st) throws Exception {
	}
}
