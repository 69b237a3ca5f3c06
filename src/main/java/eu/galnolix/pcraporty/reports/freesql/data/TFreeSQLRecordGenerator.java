/*
 * Runs a free-form SQL query through a JDBCEngine and turns each result row into a TRecord keyed
 * by its JDBC row number. All rows go into one map together with a header record built from the
 * column labels. The constructor passes the query through TJPASession.insertTopIfNotExists with a
 * cap of 100000, and at most the first 50 columns are read. Metadata and the header are set up
 * lazily when the first row is processed, so the header is added only if some row arrives. The
 * engine is closed after processing.
 */
package eu.galnolix.pcraporty.reports.freesql.data;

import eu.galnolix.jpadb.JDBCEngine;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TSQLTypeConverter;
import eu.galnolix.jpadb.model.IRecord;
import eu.galnolix.jpadb.model.TField;
import eu.galnolix.jpadb.model.TRecord;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.Map;

public class TFreeSQLRecordGenerator {
	private String query;
	private JDBCEngine engine;
	private ResultSetMetaData metaData;
	private boolean headerCreated;
	/**
	 * Used only in the constructor, so changing it afterwards does not affect the stored query.
	 */
	private int MAX_RESULTS = 100000;
	/**
	 * Columns past this 1-based index are dropped from both the header and the data records.
	 */
	private int MAX_COLS = 50;

	public TFreeSQLRecordGenerator(TJPADatabase db, String query) {
		this.query = TJPASession.insertTopIfNotExists(query, MAX_RESULTS);
		this.engine = new JDBCEngine(db);
	}

	public JDBCEngine getEngine() {
		return engine;
	}

	public Map<Object, IRecord> generate() {
		final Map<Object, IRecord> result = new HashMap<Object, IRecord>();

		engine.processResultSet(engine.getQueryResultSet(query, new Object[0]), new JDBCEngine.IJDBCRowProcessor() {
			@Override
			public void processRow(ResultSet resultSetRow) throws Exception {
				int rowNumber = resultSetRow.getRow();

				// Must run before createRecord, which reads the metaData set here.
				initVariablesIfNecessary(result, resultSetRow);
				// Row numbers autobox to Integer; for a three-row result the map holds keys 1, 2
				// and 3 plus the header.
				result.put(rowNumber, createRecord(rowNumber, resultSetRow));
			}
		});

		engine.close();

		return result;
	}

	private TRecord createRecord(int rowNumber, ResultSet resultSetRow) throws Exception {
		TRecord record = new TRecord();
		TField field;

		record.setId(rowNumber);

		for (int columnIndex = 1; columnIndex <= metaData.getColumnCount() && columnIndex <= MAX_COLS; columnIndex++) {
			field = new TField();
			TSQLTypeConverter.setTypeAndValue(metaData.getColumnType(columnIndex), columnIndex, resultSetRow, field);
			// The field id is the 1-based column index, matching the header field ids; label and
			// name take the value's string form, so a null value becomes the text "null".
			field.setIdBuild(columnIndex).setLabelBuild(field.getValue() + "").setNameBuild(field.getValue() + "");
			record.addField(field);
		}

		return record;
	}

	private void initVariablesIfNecessary(final Map<Object, IRecord> result, ResultSet resultSetRow) throws Exception {
		if (metaData == null) {
			metaData = resultSetRow.getMetaData();
		}

		if (!headerCreated) {
			// the header record is stored under a dedicated Short key, separate from the row numbers
			result.put((short) -2000, createHeaderRecord());
			headerCreated = true;
		}
	}

	private IRecord createHeaderRecord() throws Exception {
		TRecord headerRecord = new TRecord();

		for (int columnIndex = 1; columnIndex <= metaData.getColumnCount() && columnIndex <= MAX_COLS; columnIndex++) {
			String columnHeader = metaData.getColumnLabel(columnIndex);
			// Each header field repeats the column label as its label, name and value, and is
			// marked as a description, which sets it apart from the data fields.
			headerRecord.addField(new TField().setDescription(true).setIdBuild(columnIndex).setLabelBuild(columnHeader).setNameBuild(columnHeader).setValueBuild(columnHeader));
		}

		return headerRecord;
	}
}
