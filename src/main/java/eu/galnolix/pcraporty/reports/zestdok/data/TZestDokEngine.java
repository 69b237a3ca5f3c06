/*
 * Builds the document summary report: for each selected shop it finds the latest active BO
 * document, reads the shop's documents in three SQL passes, turns each row into a TZestPozDok with
 * purchase, sale, discount and margin values, and batch-inserts the rows into RapZestPozDok. The
 * row handling depends on shared instance state. readLastBO sets dataBO and kolWDniuBO.
 * generateSummaryDocPart turns them into fromBO and boString, which the date clauses read. Each
 * type handler writes skladnikIndex, which readDocuments then copies onto the position. readLastBO
 * must run before any query is generated, and positions is filled per shop and cleared after its
 * insert. Every SQL text has a MariaDB variant next to the default one.
 */
package eu.galnolix.pcraporty.reports.zestdok.data;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcmwin.TPCMUtils;
import eu.galnolix.pcmwin.TPCMUtils.TRapSkladnikZestDok;
import eu.galnolix.pcmwin.TPCMUtils.TRodzajMW;
import eu.galnolix.pcmwin.TPCMUtils.TTypDokEnum;
import eu.galnolix.pcraporty.hurtownia.data.entity.TDWKontrahent;
import eu.galnolix.pcraporty.reports.general.data.TAbstractReportEngine;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcraporty.reports.zestdok.data.TZestDokParam.TDocumentDateEnum;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.pcutils.TStringBuilder;
import eu.galnolix.ui.IUIActionRunner;
import eu.galnolix.ui.TEntityIdsSelectionMode;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Implements the generic engine's calculateAndSaveData hook; db, session, raportParams and
 * raportHeader are not declared here and come from the base class.
 */
public class TZestDokEngine extends TAbstractReportEngine< TZestDok, TZestDokParam >
{

	/**
	 * Column list for every inserted row; generateQueryToInsertPosition appends the 21 values in
	 * exactly this order, so a column added here needs a value added there at the same position.
	 */
	protected static final String NSQL_INSERT_PART = "INSERT INTO \n" +
				" RapZestPozDok(sklepDokId,nrDok,sklepId,raportId,typDok,data,kontrId,zakupNetto,zakupBrutto,marzaNetto,marzaBrutto,marzaNettoOdStu,marzaNettoWStu,marzaBruttoOdStu,marzaBruttoWStu,sprzedazNetto,sprzedazBrutto,zakupVat,sprzedazVat,sprzedazRabat,skladnik) \n" +
				" values(";
	/**
	 * In-day sequence number of the latest BO. When no BO exists it is Long.MIN_VALUE, so the BO
	 * clause's "KolejnyWDniu >= value" admits every document of that day.
	 */
	private Long                   kolWDniuBO;

	/**
	 * Positions gathered for the current shop across all three reads; created in
	 * calculateAndSaveData, so countForSklep must not run before it.
	 */
	protected Set<TZestPozDok>     positions;
	/**
	 * Date of the latest BO, or the period start when there is none; compared with the period
	 * start to choose the lower date bound.
	 */
	private Date                   dataBO;
	/**
	 * True when the BO date is on or after the period start; set by generateSummaryDocPart and
	 * read by appendBOAndRestIfNecessary.
	 */
	private boolean                fromBO;
	/**
	 * The BO date in the string form DateUtil.dateInJDBCFormat gives, spliced into the BO date
	 * conditions.
	 */
	String                         boString;

	/**
	 * Ingredient code written by the type handlers and read by readDocuments right after
	 * fillPositionForDocumentType; insertPositionsAndClear drops positions that still carry -1.
	 */
	private short                  skladnikIndex               = -1;
	/**
	 * Reset per shop and incremented for every position visited, skipped or not; it drives the
	 * flush after each 50th position.
	 */
	protected int                  numberOfInserted            = 0;

	/**
	 * Used to flip the sign of a margin percentage in countMarzaForPosition.
	 */
	private BigDecimal             multiplierForNegative       = new BigDecimal( "-1" );

	public TZestDokEngine( TJPADatabase db )
	{
		super( db );
	}

	/**
	 * Processes one shop. It loads the BO first, because the three queries that follow take their
	 * date bounds from it. It then reads the general, purchase and sale document groups and
	 * finally writes out everything collected. Between the steps it checks for interruption, so a
	 * cancel takes effect before the next query runs.
	 */
	protected void countForSklep( IUIActionRunner runner, Statement stmt, Long sklepId ) throws Exception
	{
		numberOfInserted = 0;
		// Must run before generateSummaryDocSQL, because generateSummaryDocPart compares dataBO
		// with the period start.
		readLastBO( sklepId );
		checkIfInterrupted( runner );
		readDocuments( generateSummaryDocSQL( sklepId ) );
		checkIfInterrupted( runner );
		// Purchase group (MP, OBR_OPAK), dated by the purchase date type chosen in the parameters.
		readDocuments( generateSummaryDocPurchaseOrSaleSQL( sklepId, true ) );
		checkIfInterrupted( runner );
		// Sale group, dated by the sale date type chosen in the parameters.
		readDocuments( generateSummaryDocPurchaseOrSaleSQL( sklepId, false ) );
		checkIfInterrupted( runner );

		insertPositionsAndClear( stmt );
	}

	protected void insertPositionsAndClear( Statement stmt ) throws SQLException
	{
		for ( TZestPozDok position : positions )
		{
			// A position whose handler returned before filling its values has no sale brutto set
			// and is left out. So is one whose ingredient code is still -1.
			if ( position.getSkladnik().shortValue() != -1 && position.getSprzedazBrutto() != null )
			{
				stmt.addBatch( generateQueryToInsertPosition( position ) );
			}
			// The counter also advances for skipped positions, so batches are flushed every 50
			// positions visited, not every 50 queued.
			if ( ++numberOfInserted % 50 == 0 )
			{
				stmt.executeBatch();
			}
		}
		// Sends the remainder; with 120 positions the loop flushes at 50 and 100, and this call
		// sends the last 20.
		stmt.executeBatch();
		// Empties the set so the next shop's positions are not inserted again.
		positions.clear();
	}

	/**
	 * Loads the latest active BO document of the shop into dataBO and kolWDniuBO.
	 */
	protected void readLastBO( Object sklepId ) throws SQLException
	{
		ResultSet rs = getQueryResultSet( getLastBOQuery(), TPCMUtils.TTypDokEnum.BO.getValue() + "", sklepId + "" );
		try
		{
			// Only the first row matters: the query sorts the latest date first and, within it,
			// the lowest in-day sequence.
			if ( rs.next() )
			{
				kolWDniuBO = rs.getLong( "KolejnyWDniu" );
				dataBO = rs.getDate( "Data" );
			} else
			{
				// With no BO, the period start and Long.MIN_VALUE are used. generateSummaryDocPart
				// then finds dataBO equal to the start and sets fromBO. The BO clause then reads
				// "Data = start and KolejnyWDniu >= MIN" or "Data > start", which amounts to Data
				// >= start.
				dataBO = raportParams.getDataPocz();
				kolWDniuBO = Long.MIN_VALUE;
			}
		}
		finally
		{
			if ( rs != null )
			{
				// Both the statement and the result set are closed, because getQueryResultSet
				// opens a statement for each call.
				rs.getStatement().close();
				rs.close();
			}
		}
	}

	/**
	 * Returns the latest active document of the type in ?1 for the shop in ?2; the default form
	 * uses TOP 1, and the MariaDB form uses LIMIT 1.
	 */
	protected String getLastBOQuery()
	{
		return !db.isMariaDB() ? "SELECT Top 1 Data, KolejnyWDniu\r\n" +
			"FROM SklepDok\r\n" +
			"WHERE TypDok = ?1 \r\n" +
			"AND   SklepId = ?2 \r\n" +
			"AND   Aktywny <> 0  \r\n" +
			"ORDER BY Data DESC, KolejnyWDniu ASC"
			: "SELECT Data, KolejnyWDniu\r\n" +
				"FROM SklepDok\r\n" +
				"WHERE TypDok = ?1 \r\n" +
				"AND   SklepId = ?2 \r\n" +
				"AND   Aktywny <> 0  \r\n" +
				"ORDER BY Data DESC, KolejnyWDniu ASC LIMIT 1";
	}

	/**
	 * Runs one summary query and adds one position per row. A row is skipped outright when its
	 * contractor is outside the parameter list. Every other row is added, even when its type
	 * handler returned early.
	 */
	protected void readDocuments( String query ) throws SQLException
	{
		TZestPozDok position;
		ResultSet rs = getQueryResultSet( query );
		try
		{
		while ( rs.next() )
		{
			// Contractor filter is applied here in Java, not in the SQL.
			if ( readContractorNotExistsInParams( rs ) )
			{
				continue;
			}

			// Maps the stored short document type to its enum constant, which selects the handler
			// below.
			TPCMUtils.TTypDokEnum documentType = ( TPCMUtils.TTypDokEnum )TEntity.getEnumValue( TPCMUtils.TTypDokEnum.values(),
				rs.getShort( "typDok" ) );

			position = createPosition( rs, documentType );
			fillPositionForDocumentType( documentType, position, rs );

			// Must follow fillPositionForDocumentType, which sets skladnikIndex for this row.
			position.setSkladnik( skladnikIndex );
			positions.add( position );
		}
		}
		finally
		{
			rs.getStatement().close();
			rs.close();
		}
	}

	/**
	 * A null or empty contractor list means no filter. Otherwise a row whose KontrId is absent
	 * from the list is reported as excluded.
	 */
	private boolean readContractorNotExistsInParams( ResultSet rs ) throws SQLException
	{
		return !TObjectUtil.nullOrEmpty( raportParams.getContractorIds() )
			&& !raportParams.getContractorIds().contains( rs.getLong( "kontrId" ) );
	}

	/**
	 * Fills the header, contractor, shop, number, type and date; the amounts are left for the type
	 * handlers.
	 */
	protected TZestPozDok createPosition( ResultSet rs, TPCMUtils.TTypDokEnum documentType ) throws SQLException
	{
		TZestPozDok position = new TZestPozDok();
		position.setHeader( raportHeader );

		// KontrId is 0 when the document has no contractor, because the SQL wraps it in
		// isnull/coalesce.
		TDWKontrahent kontrahent = session.getEntity( TDWKontrahent.class, rs.getLong( "kontrId" ) );
		position.setKontrahent( kontrahent );
		setSklepForPosition( rs, position );
		position.setNrDok( rs.getString( "NrDok" ) );

		position.setTypDokAsEnum( documentType );
		position.setData( rs.getDate( "Data" ) );

		return position;
	}

	/**
	 * Links the position to its shop and stores the shop-side document id from the DokId alias.
	 */
	protected void setSklepForPosition( ResultSet rs, TZestPozDok position ) throws SQLException
	{
		TSklep sklep = session.getEntity( TSklep.class, rs.getLong( "sklepId" ) );
		position.setSklep( sklep );
		position.setSklepDokId( rs.getLong( "DokId" ) );
	}

	/**
	 * Builds one INSERT statement as literal text. The values are comma-joined in the column order
	 * of NSQL_INSERT_PART, and a missing contractor is written as 0.
	 */
	protected String generateQueryToInsertPosition( TZestPozDok position )
	{
		final TStringBuilder query = new TStringBuilder( new Object[] { NSQL_INSERT_PART } );
		if ( !db.isMariaDB() )
		{
			// Quotes in the document number are doubled so the literal stays closed; O'Neil
			// becomes 'O''Neil'.
			query.append( new Object[] { TObjectUtil.getElementsSeparatedByComa( Arrays.< Serializable >asList( position.getSklepDokId(),
				"'" + position.getNrDok().replace( "'", "''" ) + "'",
				position.getSklep() == null ? null : position.getSklep().getKontrId(),
				position.getHeader().getRaportId(),
				position.getTypDok(),
				"'" + DateUtil.dateInJDBCFormat( position.getData() ) + "'",
				( position.getKontrahent() == null ? 0L : position.getKontrahent().getKontrId() ),
				position.getZakupNetto(),
				position.getZakupBrutto(),
				position.getMarzaNetto(),
				position.getMarzaBrutto(),
				position.getMarzaNettoOdStu(),
				position.getMarzaNettoWStu(),
				position.getMarzaBruttoOdStu(),
				position.getMarzaBruttoWStu(),
				position.getSprzedazNetto(),
				position.getSprzedazBrutto(),
				position.getZakupVat(),
				position.getSprzedazVat(),
				position.getSprzedazRabat(),
				position.getSkladnik() ), true ), ")" } );
		} else
		{
			// Same values as the branch above. The date is wrapped in STR_TO_DATE with a
			// day/month/year pattern so that MariaDB parses it.
			query.append( new Object[] { TObjectUtil.getElementsSeparatedByComa( Arrays.< Serializable >asList( position.getSklepDokId(),
				"'" + position.getNrDok().replace( "'", "''" ) + "'",
				position.getSklep() == null ? null : position.getSklep().getKontrId(),
				position.getHeader().getRaportId(),
				position.getTypDok(),
				"STR_TO_DATE('" + DateUtil.dateInJDBCFormat( position.getData() ) + "', '%d/%m/%Y' )",
				( position.getKontrahent() == null ? 0L : position.getKontrahent().getKontrId() ),
				position.getZakupNetto(),
				position.getZakupBrutto(),
				position.getMarzaNetto(),
				position.getMarzaBrutto(),
				position.getMarzaNettoOdStu(),
				position.getMarzaNettoWStu(),
				position.getMarzaBruttoOdStu(),
				position.getMarzaBruttoWStu(),
				position.getSprzedazNetto(),
				position.getSprzedazBrutto(),
				position.getZakupVat(),
				position.getSprzedazVat(),
				position.getSprzedazRabat(),
				position.getSkladnik() ), true ), ")" } );
		}

		return query.toString();
	}

	/**
	 * Sets the amounts and the ingredient code for one row, based on its document type and on the
	 * ingredients chosen in the parameters. An early return leaves the amounts unset and
	 * skladnikIndex unchanged.
	 */
	private void fillPositionForDocumentType( TPCMUtils.TTypDokEnum documentType, TZestPozDok position, ResultSet rs ) throws SQLException
	{

		// A BO row gets no amounts, so it is dropped at insert time.
		if ( documentType == TTypDokEnum.BO )
		{
			return;
		}

		// Opcja1 is read for every row, but only the MW, ZW_ODB and ROZB_WYD branches use the
		// resulting kind.
		TRodzajMW rodzajMW = getRodzajMW( rs );

		switch ( documentType )
		{
			case MP:
				if ( !handleMP( rs, position ) )
				{
					return;
				}
				break;

			case MW:
				if ( !handleMW( rodzajMW, rs, position ) )
				{
					return;
				}
				break;
			// An inter-shop receipt is counted only when its linked document is not broken, as
			// decided by checkIfDocumentIsBroken.
			case MMP:
				if ( checkIfDocumentIsBroken( documentType, rs ) )
				{
					return;
				}
				processStandardCountOrReturn( TRapSkladnikZestDok.MM, rs, position );
				break;
			// An inter-shop issue goes through the same broken check, and its amounts are negated.
			case MMW:
				if ( !handleMMW( documentType, rs, position ) ) return;
				break;

			case UTARG:
			case UTARG_DET:
				if ( !handleUtarg( rs, position ) ) return;
				break;

			// Opcja1 chooses between the two ZW_PAR ingredients. With 0, both the check and the
			// code use ZW_PAR_PRZYCH; with 1, both use ZW_PAR_POTW.
			case ZW_PAR:
				if ( !isIngredientChoosen( rs.getLong( "Opcja1" ) != 1 ? TRapSkladnikZestDok.ZW_PAR_PRZYCH : TRapSkladnikZestDok.ZW_PAR_POTW ) ) return;
				countWithMag( position, rs );
				skladnikIndex = ( rs.getLong( "Opcja1" ) == 0 ? TRapSkladnikZestDok.ZW_PAR_PRZYCH : TRapSkladnikZestDok.ZW_PAR_POTW ).getValue();
				break;

			case FAKT_ODB:
				if ( !isIngredientChoosen( TRapSkladnikZestDok.FAKT_ODB ) ) return;
				// A customer invoice with Opcja4 equal to 1 is left out.
				if ( rs.getLong( "Opcja4" ) == 1 ) return;

				countWithMag( position, rs );
				negateSprzedaz( position );

				// Opcja2 equal to 0 keeps it as a customer invoice; any other value books it under
				// SP_NA_POTRZ_WLASNE.
				skladnikIndex = ( rs.getLong( "Opcja2" ) == 0 ? TRapSkladnikZestDok.FAKT_ODB : TRapSkladnikZestDok.SP_NA_POTRZ_WLASNE )
					.getValue();
				break;

			// Correction amounts become the difference against the linked document; see
			// countForFaktKor.
			case FAKT_KOR_ODB:

				if ( !isIngredientChoosen( TRapSkladnikZestDok.FAKT_KOR_ODB ) ) return;
				countForFaktKor( position, rs );
				skladnikIndex = TRapSkladnikZestDok.FAKT_KOR_ODB.getValue();

				break;

			case FAKT_FORM:
				if ( !isIngredientChoosen( TRapSkladnikZestDok.FAKT_ODB_DO_PARAG ) ) return;
				countForFakt( position, rs );
				negateSprzedaz( position );
				skladnikIndex = TRapSkladnikZestDok.FAKT_ODB_DO_PARAG.getValue();
				break;

			case FAKT_KOR_FORM:
				if ( !isIngredientChoosen( TRapSkladnikZestDok.FAKT_KOR_ODB_DO_PARAG ) ) return;
				countForFaktKor( position, rs );
				skladnikIndex = TRapSkladnikZestDok.FAKT_KOR_ODB_DO_PARAG.getValue();
				break;

			case WZ:
				if ( !isIngredientChoosen( TRapSkladnikZestDok.WZ ) ) return;
				countWithMag( position, rs );
				skladnikIndex = TRapSkladnikZestDok.WZ.getValue();
				break;

			case ZW_ODB:
				if ( !isIngredientChoosen( TRapSkladnikZestDok.ZW_ODB ) ) return;
				// At sale prices, the warehouse amounts serve as the purchase side; otherwise the
				// plain Netto/Det layout is used.
				if ( rodzajMW == TRodzajMW.CENY_SPRZEDAZY )
				{
					countWithMag( position, rs );
				} else
				{
					fillStandardData( position, rs, false );
				}
				skladnikIndex = TRapSkladnikZestDok.ZW_ODB.getValue();
				break;

			case OBR_OPAK:
				// Opcja1 equal to 0 selects OBR_OPAKD; any other value selects OBR_OPAKO.
				TRapSkladnikZestDok ingredient = rs.getShort( "Opcja1" ) == 0 ? TRapSkladnikZestDok.OBR_OPAKD : TRapSkladnikZestDok.OBR_OPAKO;
				if ( !isIngredientChoosen( ingredient ) )
				{
					return;
				}
				fillStandardData( position, rs, false );
				skladnikIndex = ingredient.getValue();
				break;

			case PRZECENA:
				if ( !handlePrzecena( rs, position ) ) return;
				break;

			// countForRemanent sets skladnikIndex itself, and may add a second position.
			case REMANENT:
				countForRemanent( rs, position );
				break;

			// These types map to their ingredient through getByTypDok and use the standard
			// Netto/Det layout.
			case PZ:
			case DOSTAWA_PALIWA:
			case DOSTAWA_PRASY:
			case ROZB_DOST:
			case ZW_DOST:
			case ROZLICZENIE_PRASY:
			case STRATA:
			case PW:
			case RW:
			case RECEPTURA:
			case ZMIANA_STAWKI_VAT:
			case PRZESUNIECIE:
			case PRZESUNIECIE_GRATISY:
			case KOREKTA_PARTII_ZAMK_DNIA:
			case WYMIANA_TOWARU:
				processStandardCountOrReturn( TRapSkladnikZestDok.getByTypDok( documentType ), rs, position );
				break;

			case SPRZEDAZ_WINIET:
				if ( !isIngredientChoosen( TRapSkladnikZestDok.WINIETY ) ) return;
				countWithMag( position, rs );
				skladnikIndex = TRapSkladnikZestDok.WINIETY.getValue();
				break;

			case ZWROT_WINIET:
				if ( !isIngredientChoosen( TRapSkladnikZestDok.ZW_WINIET ) ) return;
				countWithMag( position, rs );
				skladnikIndex = TRapSkladnikZestDok.ZW_WINIET.getValue();
				break;

			case ROZB_WYD:
				if ( !handleRozbWyd( rodzajMW, rs, position ) ) return;
				break;
			// Types not listed here get no amounts.
			default:
				return;
		}
	}

	/**
	 * Opcja1 equal to 1 marks a goods exchange, which is gated by WYMIANA_TOW and booked as
	 * MP_WYM_TOW. Any other value is gated and booked as MP.
	 */
	private boolean handleMP( ResultSet rs, TZestPozDok position ) throws SQLException
	{
		if ( rs.getShort( "Opcja1" ) == 1 )
		{
			if ( !isIngredientChoosen( TRapSkladnikZestDok.WYMIANA_TOW ) )
			{
				return false;
			}
			skladnikIndex = TRapSkladnikZestDok.MP_WYM_TOW.getValue();
		} else
		{
			if ( !isIngredientChoosen( TRapSkladnikZestDok.MP ) )
			{
				return false;
			}
			skladnikIndex = TRapSkladnikZestDok.MP.getValue();
		}

		fillStandardData( position, rs, false );
		return true;
	}

	/**
	 * Internal issue. At sale prices the warehouse amounts are the purchase side and Netto/Podatek
	 * the sale side. Otherwise the standard layout is used and negateSprzedaz is applied.
	 */
	private boolean handleMW( TRodzajMW rodzajMW, ResultSet rs, TZestPozDok position ) throws SQLException
	{
		if ( rodzajMW == TRodzajMW.CENY_SPRZEDAZY )
		{
			if ( !isIngredientChoosen( TRapSkladnikZestDok.MW_SP ) ) return false;
			fillAndCountValues( position, rs.getBigDecimal( "NettoMag" ),
				rs.getBigDecimal( "PodatekMag" ),
				rs.getBigDecimal( "Netto" ),
				rs.getBigDecimal( "Podatek" ) );
			// Discount is the retail brutto minus the sale brutto; with NettoDet 100, PodatekDet
			// 23 and a sale brutto of 110, it is 13.
			position.setSprzedazRabat( rs.getBigDecimal( "NettoDet" ).add( rs.getBigDecimal( "PodatekDet" ) ).subtract( position.getSprzedazBrutto() ) );
			skladnikIndex = TRapSkladnikZestDok.MW_SP.getValue();
		} else
		{
			if ( !isIngredientChoosen( TRapSkladnikZestDok.MW_ZAK ) ) return false;
			fillStandardData( position, rs, false );
			negateSprzedaz( position );
			skladnikIndex = TRapSkladnikZestDok.MW_ZAK.getValue();
		}
		return true;
	}

	/**
	 * Returns true only when the document is not broken and MM is chosen; the amounts are filled
	 * only in that case.
	 */
	private boolean handleMMW( TTypDokEnum documentType, ResultSet rs, TZestPozDok position ) throws SQLException
	{
		if ( !checkIfDocumentIsBroken( documentType, rs ) )
		{
			if ( isIngredientChoosen( TRapSkladnikZestDok.MM ) )
			{
				// All four amounts are negated. With Netto 200 and NettoDet 250, the position gets
				// a purchase of -200 and a sale of -250.
				fillAndCountValues( position, rs.getBigDecimal( "Netto" ).negate(),
					rs.getBigDecimal( "Podatek" ).negate(),
					rs.getBigDecimal( "NettoDet" ).negate(),
					rs.getBigDecimal( "PodatekDet" ).negate() );

				skladnikIndex = TRapSkladnikZestDok.MM.getValue();
				return true;
			}
		}
		return false;
	}

	/**
	 * Takings document. Package amounts are taken out of the main figures and, if SPRZ_DET_OPAK is
	 * chosen, booked as a separate position.
	 */
	private boolean handleUtarg( ResultSet rs, TZestPozDok position ) throws SQLException
	{
		if ( !isIngredientChoosen( TRapSkladnikZestDok.UTARG ) ) return false;

		fillAndCountValues( position, rs.getBigDecimal( "NettoMag" ),
			rs.getBigDecimal( "PodatekMag" ),
			rs.getBigDecimal( "Netto" ),
			rs.getBigDecimal( "Podatek" ) );
		// Takes the net package sale out of the sale. With Netto 1000, Kwota1 50 and Kwota2 10,
		// the sale netto becomes 960.
		position.setSprzedazNetto( position.getSprzedazNetto().subtract( ( rs.getBigDecimal( "Kwota1" )
			.subtract( ( rs.getBigDecimal( "Kwota2" ) ) ) ) ) );

		// Kwota11 is removed from the purchase netto here and booked as the package position's
		// purchase below.
		position.setZakupNetto( position.getZakupNetto().subtract( ( rs.getBigDecimal( "Kwota11" ) ) ) );

		if ( isIngredientChoosen( TRapSkladnikZestDok.SPRZ_DET_OPAK ) )
		{
			// The extra position has zero VAT on both sides, so its brutto equals its netto; its
			// ingredient code is set directly rather than through skladnikIndex.
			TZestPozDok otherPosition = createPosition( rs, TPCMUtils.TTypDokEnum.UTARG );
			otherPosition.setZakupNetto( rs.getBigDecimal( "Kwota11" ) );
			otherPosition.setZakupVat( BigDecimal.ZERO );
			otherPosition.setSprzedazNetto( rs.getBigDecimal( "Kwota1" ).subtract( rs.getBigDecimal( "Kwota2" ) ) );
			otherPosition.setSprzedazVat( BigDecimal.ZERO );
			countBrutto( otherPosition );
			countMarzaForPosition( otherPosition );
			otherPosition.setSkladnik( TRapSkladnikZestDok.SPRZ_DET_OPAK.getValue() );

			positions.add( otherPosition );
		}

		// The takings discount comes from Kwota3; this replaces the value left by
		// fillAndCountValues.
		position.setSprzedazRabat( rs.getBigDecimal( "Kwota3" ) );
		// The brutto totals must be recomputed, because the netto amounts changed after
		// fillAndCountValues summed them; the margins follow.
		position.setSprzedazBrutto( position.getSprzedazNetto().add( position.getSprzedazVat() ) );
		position.setZakupBrutto( position.getZakupNetto().add( position.getZakupVat() ) );

		countMarzaForPosition( position );
		skladnikIndex = TRapSkladnikZestDok.UTARG.getValue();
		return true;
	}

	/**
	 * A repricing has no purchase side. Its sale is the change from the retail values; with Netto
	 * 120 and NettoDet 100, the sale netto is 20.
	 */
	private boolean handlePrzecena( ResultSet rs, TZestPozDok position ) throws SQLException
	{
		if ( !isIngredientChoosen( TRapSkladnikZestDok.PRZECENY ) ) return false;
		position.setZakupNetto( BigDecimal.ZERO );
		position.setZakupVat( BigDecimal.ZERO );
		position.setZakupBrutto( BigDecimal.ZERO );
		position.setSprzedazNetto( rs.getBigDecimal( "Netto" ).subtract( rs.getBigDecimal( "NettoDet" ) ) );
		position.setSprzedazVat( rs.getBigDecimal( "Podatek" ).subtract( rs.getBigDecimal( "PodatekDet" ) ) );
		position.setSprzedazBrutto( position.getSprzedazNetto().add( position.getSprzedazVat() ) );
		position.setSprzedazRabat( BigDecimal.ZERO );
		countMarzaForPosition( position );
		skladnikIndex = TRapSkladnikZestDok.PRZECENY.getValue();
		return true;
	}

	/**
	 * Breakdown issue. At purchase prices the sale side is replaced with the retail values and the
	 * discount is zeroed; otherwise the countWithMag result is kept.
	 */
	private boolean handleRozbWyd( TRodzajMW rodzajMW, ResultSet rs, TZestPozDok position ) throws SQLException
	{
		if ( rodzajMW == TRodzajMW.CENY_ZAKUPU )
		{
			if ( !isIngredientChoosen( TRapSkladnikZestDok.ROZB_WYD_ZAK ) ) return false;
			countWithMag( position, rs );
			position.setSprzedazNetto( rs.getBigDecimal( "NettoDet" ) );
			position.setSprzedazVat( rs.getBigDecimal( "PodatekDet" ) );
			position.setSprzedazBrutto( position.getSprzedazNetto().add( position.getSprzedazVat() ) );
			position.setSprzedazRabat( BigDecimal.ZERO );
			countMarzaForPosition( position );
			skladnikIndex = TRapSkladnikZestDok.ROZB_WYD_ZAK.getValue();
		} else
		{
			if ( !isIngredientChoosen( TRapSkladnikZestDok.ROZB_WYD_SPRZ ) ) return false;
			countWithMag( position, rs );
			countMarzaForPosition( position );
			skladnikIndex = TRapSkladnikZestDok.ROZB_WYD_SPRZ.getValue();
		}
		return true;
	}

	/**
	 * When the ingredient is not chosen, the position stays empty and skladnikIndex keeps its
	 * previous value.
	 */
	private void processStandardCountOrReturn( TRapSkladnikZestDok ingredient, ResultSet rs, TZestPozDok position ) throws SQLException
	{
		if ( !isIngredientChoosen( ingredient ) ) return;
		fillStandardData( position, rs, false );
		skladnikIndex = ingredient.getValue();
	}

	/**
	 * True when the ingredient's code appears in the ingredient ids chosen in the parameters.
	 */
	private boolean isIngredientChoosen( TPCMUtils.TRapSkladnikZestDok ingredient )
	{
		return raportParams.getIngredientsIds().contains( ingredient.getValue() );
	}

	/**
	 * Reads Opcja1 as an MW kind; for document types that do not use this kind, the value is
	 * ignored.
	 */
	private TPCMUtils.TRodzajMW getRodzajMW( ResultSet rs ) throws SQLException
	{
		return ( TPCMUtils.TRodzajMW )TEntity.getEnumValue( TPCMUtils.TRodzajMW.values(), rs.getShort( "Opcja1" ) );
	}

	/**
	 * Stocktake. If neither REM nor REM_WYNIK is chosen, nothing is filled. With only REM_WYNIK,
	 * the main position carries the result. With REM, the main position is the stocktake, plus a
	 * separate result position when REM_WYNIK is also chosen.
	 */
	private void countForRemanent( ResultSet rs, TZestPozDok position ) throws SQLException
	{
		TPCMUtils.TPoziomCen poziomCen = ( TPCMUtils.TPoziomCen )TEntity.getEnumValue( TPCMUtils.TPoziomCen.values(),
			rs.getShort( "PoziomCen" ) );
		if ( isIngredientChoosen( TRapSkladnikZestDok.REM ) || isIngredientChoosen( TRapSkladnikZestDok.REM_WYNIK ) )
		{
			if ( !isIngredientChoosen( TRapSkladnikZestDok.REM ) && isIngredientChoosen( TRapSkladnikZestDok.REM_WYNIK ) )
			{
				countForRemWynik( poziomCen, rs, position );
			} else
			{
				if ( isIngredientChoosen( TRapSkladnikZestDok.REM_WYNIK ) )
				{
					// countForRemWynik sets skladnikIndex to REM_WYNIK before setSkladnik reads
					// it, so these two calls must keep their order.
					TZestPozDok otherPosition = createPosition( rs, TTypDokEnum.REMANENT );
					countForRemWynik( poziomCen, rs, otherPosition );
					otherPosition.setSkladnik( skladnikIndex );
					positions.add( otherPosition );
				}

				// At warehouse, FIFO or EW price levels the standard Netto/Det layout is used; at
				// other levels the warehouse columns form the purchase side.
				if ( poziomCen == TPCMUtils.TPoziomCen.CENA_MAG || poziomCen == TPCMUtils.TPoziomCen.CENA_FIFO || poziomCen == TPCMUtils.TPoziomCen.CENA_EW )
				{
					fillStandardData( position, rs, false );
				} else
				{
					countWithMag( position, rs );
				}
				countMarzaForPosition( position );
				skladnikIndex = TPCMUtils.TRapSkladnikZestDok.REM.getValue();
			}
		}
	}

	/**
	 * Chooses the columns for the stocktake result. Purchase comes from Kwota1/2 at warehouse,
	 * FIFO or EW levels, and from Kwota5/6 otherwise. Sale comes from Kwota1/2 at the retail
	 * level, and from Kwota3/4 otherwise.
	 */
	private void countForRemWynik( TPCMUtils.TPoziomCen poziomCen, ResultSet rs, TZestPozDok position ) throws SQLException
	{
		if ( poziomCen == TPCMUtils.TPoziomCen.CENA_MAG || poziomCen == TPCMUtils.TPoziomCen.CENA_FIFO || poziomCen == TPCMUtils.TPoziomCen.CENA_EW )
		{
			setZakupNetto( position, rs, "Kwota1", "Kwota2" );
		} else
		{
			setZakupNetto( position, rs, "Kwota5", "Kwota6" );
		}

		if ( poziomCen == TPCMUtils.TPoziomCen.CENA_DET )
		{
			setSprzedazNetto( position, rs, "Kwota1", "Kwota2" );
		} else
		{
			setSprzedazNetto( position, rs, "Kwota3", "Kwota4" );
		}

		countBrutto( position );
		countMarzaForPosition( position );
		skladnikIndex = TPCMUtils.TRapSkladnikZestDok.REM_WYNIK.getValue();
	}

	private void setZakupNetto( TZestPozDok position, ResultSet rs, String netto, String vat ) throws SQLException
	{
		position.setZakupNetto( rs.getBigDecimal( netto ) );
		position.setZakupVat( rs.getBigDecimal( vat ) );
	}

	private void setSprzedazNetto( TZestPozDok position, ResultSet rs, String netto, String vat ) throws SQLException
	{
		position.setSprzedazNetto( rs.getBigDecimal( netto ) );
		position.setSprzedazVat( rs.getBigDecimal( vat ) );
	}

	/**
	 * Brutto is netto plus VAT on each side; both netto and VAT values must be set first.
	 */
	private void countBrutto( TZestPozDok position )
	{
		position.setSprzedazBrutto( position.getSprzedazNetto().add( position.getSprzedazVat() ) );
		position.setZakupBrutto( position.getZakupNetto().add( position.getZakupVat() ) );
	}

	/**
	 * Fills the correction like an invoice, then looks up the document linked to it. If one is
	 * found, each amount is replaced by the correction amount minus the linked document's amount.
	 */
	private void countForFaktKor( TZestPozDok position, ResultSet rs ) throws SQLException
	{
		countForFakt( position, rs );

		// The document id is passed as text; the shop id is the position's shop entity id.
		ResultSet newRs = getQueryResultSet( getKorektaOrg(), rs.getLong( "dokId" )
			+ "",
			position.getSklep().getId() );

		try
		{
		// With no linked document, the values computed by countForFakt stay as they are.
		if ( !newRs.next() ) return;
		// With a correction netto of 80 and a linked Netto of 100, the sale netto becomes -20; the
		// purchase side uses the linked warehouse columns.
		fillAndCountValues( position, position.getZakupNetto().subtract( newRs.getBigDecimal( "NettoMag" ) ),
			position.getZakupVat().subtract( newRs.getBigDecimal( "PodatekMag" ) ),
			position.getSprzedazNetto().subtract( newRs.getBigDecimal( "Netto" ) ),
			position.getSprzedazVat().subtract( newRs.getBigDecimal( "Podatek" ) ) );

		// The discount starts from the correction's retail brutto, loses the linked document's
		// retail brutto and then loses the new sale brutto.
		position.setSprzedazRabat( position.getSprzedazRabat().subtract( newRs.getBigDecimal( "NettoDet" ).add( newRs.getBigDecimal( "PodatekDet" ) ) ) );
		position.setSprzedazRabat( position.getSprzedazRabat().subtract( position.getSprzedazBrutto() ) );

		negateSprzedaz( position );
		}
		finally
		{
			newRs.getStatement().close();
			newRs.close();
		}
	}

	/**
	 * Selects the documents that SklepZaleznosc records as following the shop document ?1 in shop
	 * ?2.
	 */
	protected String getKorektaOrg()
	{
		return "select\r\n" +
			" D.DokId, D.Netto, D.Podatek, D.NettoUslugi, D.PodatekUslugi,\r\n" +
			" D.NettoDet, D.PodatekDet, D.NettoDetUslugi, D.PodatekDetUslugi,\r\n" +
			" D.NettoMag, D.PodatekMag, D.NettoMagUslugi, D.PodatekMagUslugi,\r\n" +
			" D.Kwota1, D.Kwota2, D.Kwota3, D.Kwota4, D.Kwota5, D.Kwota6\r\n" +
			"from SklepDok D, SklepZaleznosc Z\r\n" +
			"where Z.SklepDokId = D.SklepDokId and Z.PoprzedniSklepDokId = ?1 and Z.PoprzedniSklepId = ?2";
	}

	/**
	 * Replaces the difference discount set by countWithMag with the full retail brutto.
	 */
	private void countForFakt( TZestPozDok position, ResultSet rs ) throws SQLException
	{
		countWithMag( position, rs );
		position.setSprzedazRabat( rs.getBigDecimal( "NettoDet" ).add( rs.getBigDecimal( "PodatekDet" ) ) );
	}

	/**
	 * Purchase comes from the warehouse columns and sale from Netto/Podatek. The discount is the
	 * retail brutto minus the sale brutto: with NettoDet 100, PodatekDet 23 and a sale brutto of
	 * 110, it is 13.
	 */
	private void countWithMag( TZestPozDok position, ResultSet rs ) throws SQLException
	{
		fillAndCountValues( position, rs.getBigDecimal( "NettoMag" ),
			rs.getBigDecimal( "PodatekMag" ),
			rs.getBigDecimal( "Netto" ),
			rs.getBigDecimal( "Podatek" ) );
		position.setSprzedazRabat( rs.getBigDecimal( "NettoDet" ).add( ( rs.getBigDecimal( "PodatekDet" ).subtract( position.getSprzedazBrutto() ) ) ) );
	}

	/**
	 * For MMP it checks the document this one follows; for MMW it checks the document that follows
	 * this one. The document counts as broken when that linked document exists and its MagId is 0.
	 * No linked row means not broken.
	 */
	private boolean checkIfDocumentIsBroken( TPCMUtils.TTypDokEnum documentType, ResultSet rs ) throws SQLException
	{
		ResultSet newRs = getQueryResultSet( documentType == TPCMUtils.TTypDokEnum.MMP ? "SELECT D.MagId "
			+ "FROM Dok D,Zaleznosc Z "
			+ " WHERE Z.PoprzedniDokId = D.DokId and Z.DokId = ?1"
			: "SELECT D.MagId "
				+ "FROM Dok D,Zaleznosc Z "
				+ " WHERE Z.DokId = D.DokId AND Z.PoprzedniDokId = ?1",
			rs.getLong( "dokId" )
				+ "" );
		try
		{
			// getLong returns 0 for a SQL NULL, so a null MagId also counts as broken.
			return newRs.next() && newRs.getLong( 1 ) == 0;
		}
		finally
		{
			newRs.getStatement().close();
			newRs.close();
		}
	}

	private void negateSprzedaz( TZestPozDok position )
	{
		// leaves the sale values unchanged
	}

	/**
	 * Standard layout: the purchase side comes from Netto/Podatek and the sale side from
	 * NettoDet/PodatekDet. The abs flag applies only to the purchase pair, and every shown call
	 * passes false.
	 */
	private void fillStandardData( TZestPozDok position, ResultSet rs, boolean abs ) throws SQLException
	{
		fillAndCountValues( position, abs ? rs.getBigDecimal( "Netto" ).abs()
			: rs.getBigDecimal( "Netto" ),
			abs ? rs.getBigDecimal( "Podatek" ).abs()
				: rs.getBigDecimal( "Podatek" ),
			abs ? rs.getBigDecimal( "NettoDet" )
				: rs.getBigDecimal( "NettoDet" ),
			abs ? rs.getBigDecimal( "PodatekDet" )
				: rs.getBigDecimal( "PodatekDet" ) );
	}

	/**
	 * Stores both sides and their brutto totals, keeps any discount already set (or zero), then
	 * computes the margins. All four amounts must be non-null, or the additions throw.
	 */
	private void fillAndCountValues( TZestPozDok position, BigDecimal zakupNetto, BigDecimal zakupVat, BigDecimal sprzedazNetto, BigDecimal sprzedazVat )
	{
		position.setZakupNetto( zakupNetto );
		position.setZakupVat( zakupVat );
		position.setZakupBrutto( position.getZakupNetto().add( position.getZakupVat() ) );
		position.setSprzedazNetto( sprzedazNetto );
		position.setSprzedazVat( sprzedazVat );
		position.setSprzedazBrutto( position.getSprzedazNetto().add( position.getSprzedazVat() ) );
		position.setSprzedazRabat( position.getSprzedazRabat() == null ? BigDecimal.ZERO
			: position.getSprzedazRabat() );
		countMarzaForPosition( position );
	}

	/**
	 * Net margin is sale minus purchase. The margin over purchase and the margin over sale are 100
	 * times the margin divided by that base, rounded half-up to 4 places. With a sale of 150 and a
	 * purchase of 100, the margin is 50, giving 50.0000 over purchase and 33.3333 over sale.
	 */
	private void countMarzaForPosition( TZestPozDok position )
	{
		position.setMarzaNetto( position.getSprzedazNetto().subtract( position.getZakupNetto() ) );

		if ( TObjectUtil.isNotZero( position.getZakupNetto() ) )
		{
			// A positive margin over a negative purchase would show a negative ratio. With a sale
			// of 50 and a purchase of -100, the margin is 150 and the ratio -150, which is flipped
			// to 150.
			if ( position.getMarzaNetto().signum() == 1 && position.getZakupNetto().signum() == -1 )
			{
				position.setMarzaNettoOdStu( HUNDRED.multiply( position.getMarzaNetto() )
					.divide( position.getZakupNetto(), 4, RoundingMode.HALF_UP )
					.multiply( multiplierForNegative ) );
			} else
			{
				position.setMarzaNettoOdStu( HUNDRED.multiply( position.getMarzaNetto() )
					.divide( position.getZakupNetto(), 4, RoundingMode.HALF_UP ) );
			}
			// Both negative gives a positive ratio, which is flipped to match the margin.
			if ( db.isCentrala() )
			{
				// In a central database, a negative purchase with a negative margin is flipped. A
				// purchase of -100 and a sale of -150 give a margin of -50, a ratio of 50, and a
				// stored value of -50.
				if ( position.getZakupNetto().signum() == -1 && position.getMarzaNetto().signum() == -1 )
				{
					position.setMarzaNettoOdStu( HUNDRED.multiply( position.getMarzaNetto() )
						.divide( position.getZakupNetto(), 4, RoundingMode.HALF_UP )
						.multiply( multiplierForNegative ) );
				}
			}
		} else
		{
			// A zero purchase would make the division fail, so the percentage is set to zero.
			position.setMarzaNettoOdStu( BigDecimal.ZERO );
		}

		if ( TObjectUtil.isNotZero( position.getSprzedazNetto() ) )
		{
			position.setMarzaNettoWStu( HUNDRED.multiply( position.getMarzaNetto() )
				.divide( position.getSprzedazNetto(), 4, RoundingMode.HALF_UP ) );
			if ( db.isCentrala() )
			{
				// Same flip for the sale base in a central database: a sale of -100 and a purchase
				// of -50 give a margin of -50, a ratio of 50, and a stored value of -50.
				if ( position.getSprzedazNetto().signum() == -1 && position.getMarzaNetto().signum() == -1 )
				{
					position.setMarzaNettoWStu( HUNDRED.multiply( position.getMarzaNetto() )
						.divide( position.getSprzedazNetto(), 4, RoundingMode.HALF_UP )
						.multiply( multiplierForNegative ) );
				}
			}
		} else
		{
			position.setMarzaNettoWStu( BigDecimal.ZERO );
		}
	}

	protected void summary()
	{
	}

	/**
	 * General pass. These types are always dated by D.Data from the BO or period start up to the
	 * period end, whatever date type is chosen.
	 */
	protected String generateSummaryDocSQL( Object sklepId )
	{
		final TStringBuilder query = generateSummaryDocPart();
		appendBOAndRestIfNecessary( query );
		appendSklepAndTypDok( query, sklepId, TTypDokEnum.PZ,
			TTypDokEnum.DOSTAWA_PALIWA,
			TTypDokEnum.ROZLICZENIE_PRASY,
			TTypDokEnum.DOSTAWA_PRASY,
			TTypDokEnum.ZW_DOST,
			TTypDokEnum.ROZB_DOST,
			TTypDokEnum.MMP,
			TTypDokEnum.MMW,
			TTypDokEnum.WZ,
			TTypDokEnum.PRZECENA,
			TTypDokEnum.REMANENT,
			TTypDokEnum.PW,
			TTypDokEnum.RW,
			TTypDokEnum.RECEPTURA,
			TTypDokEnum.PRZESUNIECIE,
			TTypDokEnum.PRZESUNIECIE_GRATISY,
			TTypDokEnum.KOREKTA_PARTII_ZAMK_DNIA,
			TTypDokEnum.WYMIANA_TOWARU );

		appendTowClauseIfNecessary( query );
		appendOrderBy( query );
		return query.toString();
	}

	/**
	 * Purchase or sale pass. The date column comes from the chosen date type; with WPLYWU, the BO
	 * logic of the general pass applies.
	 */
	protected String generateSummaryDocPurchaseOrSaleSQL( Object sklepId, boolean purchase )
	{
		final TStringBuilder query = generateSummaryDocPart();
		appendDates( query, purchase ? raportParams.getPurchaseDateTypeAsEnum()
			: raportParams.getSaleDateTypeAsEnum() );
		appendSklepAndTypDok( query, sklepId, purchase ? getPurchaseDocuments()
			: getSaleDocuments() );

		appendTowClauseIfNecessary( query );
		appendOrderBy( query );
		return query.toString();
	}

	private TPCMUtils.TTypDokEnum[] getSaleDocuments()
	{
		return new TPCMUtils.TTypDokEnum[] {
			TTypDokEnum.FAKT_ODB,
			TTypDokEnum.FAKT_KOR_ODB,
			TTypDokEnum.ZW_ODB,
			TTypDokEnum.ZW_PAR,
			TTypDokEnum.MW,
			TTypDokEnum.FAKT_FORM,
			TTypDokEnum.FAKT_KOR_FORM,
			TTypDokEnum.STRATA,
			TTypDokEnum.ROZB_WYD,
			TTypDokEnum.UTARG,
			TTypDokEnum.UTARG_DET };
	}

	private TPCMUtils.TTypDokEnum[] getPurchaseDocuments()
	{
		return new TPCMUtils.TTypDokEnum[] {
			TTypDokEnum.MP,
			TTypDokEnum.OBR_OPAK };
	}

	/**
	 * Appends the date bounds for the chosen date type. WPLYWU uses D.Data with the BO logic,
	 * WYSTAWIENIA uses DataPom and SPRZEDAZY uses DataDod, each limited to the period.
	 */
	private void appendDates( final TStringBuilder query, final TDocumentDateEnum documentDateEnum )
	{
		switch ( documentDateEnum )
		{
			case WPLYWU:
				appendBOAndRestIfNecessary( query );
				break;
			case WYSTAWIENIA:
				if ( !db.isMariaDB() )
				{
					query.append( new Object[] { "and   D.DataPom >= '", raportParams.getDataPoczString(), "'\r\n",
						"and   D.DataPom <= '", raportParams.getDataKoncString(), "'\r\n" } );
				} else
				{
					query.append( new Object[] { "and   D.DataPom >= STR_TO_DATE('", raportParams.getDataPoczString(), "' , '%d/%m/%Y' )\r\n",
						"and   D.DataPom <= STR_TO_DATE('", raportParams.getDataKoncString(), "' , '%d/%m/%Y' )\r\n" } );
				}
				break;
			case SPRZEDAZY:
				if ( !db.isMariaDB() )
				{
					query.append( new Object[] { "and   D.DataDod >= '", raportParams.getDataPoczString(), "'\r\n",
						"and   D.DataDod <= '", raportParams.getDataKoncString(), "'\r\n" } );
				} else
				{
					query.append( new Object[] { "and   D.DataDod >= STR_TO_DATE('", raportParams.getDataPoczString(), "' , '%d/%m/%Y' )\r\n",
						"and   D.DataDod <= STR_TO_DATE('", raportParams.getDataKoncString(), "' , '%d/%m/%Y' )\r\n" } );
				}
				break;
			case REJESTRU_VAT:
				// The VAT register date is held in Param5 as a day count from 1899, so the period
				// dates are converted; this branch has no separate MariaDB form.
				query.append( new Object[] { "and   D.Param5 >= '", DateUtil.daysFrom1899( raportParams.getDataPocz() ), "'\r\n",
					"and   D.Param5 <= '", DateUtil.daysFrom1899( raportParams.getDataKonc() ), "'\r\n" } );
				break;
			// Any other date type adds no date bound.
			default:
				break;
		}
	}

	/**
	 * The shop id is written into the SQL text, and the types go into an IN list of their stored
	 * values.
	 */
	protected void appendSklepAndTypDok( final TStringBuilder query, final Object sklepId,
		final TPCMUtils.TTypDokEnum... documentTypes )
	{
		query.append( new Object[] { "and   D.SklepId = ", sklepId, "\r\n" } );
		query.append( new Object[] {
			"and d.typdok in(",
			TObjectUtil.getEnumValuesSeparatedByComa( documentTypes ),
			")" } );
	}

	/**
	 * Adds an EXISTS over the document's positions when goods are limited. The limit can be chosen
	 * assortments, active products or chosen products; any other mode leaves the query unchanged.
	 */
	protected void appendTowClauseIfNecessary( final TStringBuilder query )
	{
		StringBuilder existsQuery = new StringBuilder();
		switch ( raportParams.getTowSelectionOption() )
		{
			case ASORTY:
				switch ( TEntityIdsSelectionMode.findByValue( raportParams.getAsortChooseMode() ) )
				{
					case OTHER:
						existsQuery.append( towQuery );
						existsQuery.append( " AND t.asId in(" );
						existsQuery.append( TObjectUtil.getElementsSeparatedByComa( raportParams.getAsIds() ) );
						existsQuery.append( ") " );
						break;
					default:
						break;

				}
				break;
			case TOWARY:
				switch ( TEntityIdsSelectionMode.findByValue( raportParams.getTowarChooseMode() ) )
				{
					case ACTIVE:
						existsQuery.append( towQuery );
						existsQuery.append( " AND t.aktywny = 1 " );
						break;
					case OTHER:
						existsQuery.append( towQuery );
						existsQuery.append( " AND  t.towId in (" );
						existsQuery.append( TObjectUtil.getElementsSeparatedByComa( raportParams.getTowIds() ) );
						existsQuery.append( ") " );
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}

		// Nothing was selected, so no EXISTS clause is added.
		if ( !TObjectUtil.nullOrEmpty( existsQuery.toString() ) )
		{
			query.append( " AND EXISTS (" );
			query.append( existsQuery );
			query.append( ")" );
		}
	}

	private void appendOrderBy( final TStringBuilder query )
	{
		query.append( "order by " );
		// When breaking down by contractor, KontrId sorts first, so each contractor's documents
		// come out together.
		if ( raportParams.isBreakDownOnContractor() )
		{
			query.append( " KontrId, " );
		}
		query.append( " D.Data asc, D.KolejnyWDniu asc" );
	}

	/**
	 * Lower bound: the BO clause when the BO is within the period, otherwise the plain period
	 * start.
	 */
	private void appendBOAndRestIfNecessary( TStringBuilder query )
	{
		if ( fromBO )
		{
			appendBOPart( query );
		} else
		{
			if ( !db.isMariaDB() )
			{
				query.append( new Object[] { "and   D.Data >='", raportParams.getDataPoczString(), "'\r\n" } );
			} else
			{
				query.append( new Object[] { "and   D.Data >= STR_TO_DATE('", raportParams.getDataPoczString(), "' ",
					", '%d/%m/%Y' )\r\n" } );
			}
		}
		// The period's end bounds the BO case too.
		if ( !db.isMariaDB() )
		{
			query.append( new Object[] { "and   D.Data <= '", raportParams.getDataKoncString(), "'\r\n" } );
		} else
		{
			query.append( new Object[] { "and   D.Data <= STR_TO_DATE('", raportParams.getDataKoncString(), "' ",
				", '%d/%m/%Y' )\r\n" } );
		}
	}

	/**
	 * Documents on the BO day count from the BO's KolejnyWDniu onward, together with every later
	 * day. appendBOAndRestIfNecessary adds the period's end after it.
	 */
	private void appendBOPart( TStringBuilder query )
	{
		if ( !db.isMariaDB() )
		{
			query.append( new Object[] { "and ",
				"((D.Data = '",
				boString, "'\r\n",
				"and D.KolejnyWDniu >= ",
				kolWDniuBO, "\r\n",
				") OR ( \r\n",
				"D.Data > '", boString, "'\r\n",
				"))" } );
		} else
		{
			// Same clause as above, with the BO date parsed by STR_TO_DATE.
			query.append( new Object[] { "and ",
				"((D.Data = STR_TO_DATE('", boString, "' , '%d/%m/%Y' )\r\n",
				"and D.KolejnyWDniu >= ",
				kolWDniuBO, "\r\n",
				") OR ( \r\n",
				"D.Data > STR_TO_DATE('", boString, "' , '%d/%m/%Y' )\r\n",
				"))" } );
		}
	}

	/**
	 * Starts a summary query and refreshes fromBO and boString from dataBO, so readLastBO must
	 * have run for the current shop.
	 */
	private TStringBuilder generateSummaryDocPart()
	{
		final TStringBuilder query = new TStringBuilder();
		// With a BO on 10th March and a period starting on 1st March, fromBO is true and counting
		// begins at the BO; with a BO on 20th February, it is false and counting begins on 1st
		// March.
		fromBO = dataBO.compareTo( raportParams.getDataPocz() ) >= 0;
		boString = DateUtil.dateInJDBCFormat( dataBO );

		// The placeholder in the DotyczyDok subquery is filled with the fixed value 28.
		query.append( getSummaryDocPart().replace( "?znaczenie", "28" ) );

		final String textToFind = TObjectUtil.makeTextSafe( raportParams.getTextToFind() );
		// A text condition is added only when a search text was given.
		if ( !TObjectUtil.nullOrEmpty( textToFind ) )
		{
			query.append( getTextPart().replace( "?tekst", textToFind ) );
		}
		return query;
	}

	/**
	 * Requires the document to have a text row matching the search text anywhere inside it.
	 */
	protected String getTextPart()
	{
		return !db.isMariaDB() ? "and exists (select top 1 SklepDokId from SklepTekstDok T where T.SklepDokId = D.SklepDokId and T.SklepId = D.SklepId and Tekst like '%?tekst%')\r\n"
			: "and exists (select SklepDokId from SklepTekstDok T where T.SklepDokId = D.SklepDokId and T.SklepId = D.SklepId and Tekst like '%?tekst%' LIMIT 1)\r\n";
	}

	/**
	 * Creates the report header with the document summary report type plus the common properties
	 * from the base class.
	 */
	@Override
	protected TZestDok createRaportHeader()
	{
		final TZestDok header = new TZestDok();
		header.setTyp( TTypRaportu.ZestawienieDokumentow.getValue() );
		setCommonHeaderProperties( header );
		return header;
	}

	/**
	 * Base query for active shop documents. It returns the columns that readDocuments,
	 * createPosition and the type handlers read by name. KontrId falls back to 0 when the document
	 * has no contractor.
	 */
	protected String getSummaryDocPart()
	{
		return !db.isMariaDB() ? " select\r\n" +
			" isnull((SELECT TOP 1 K.KontrId FROM Kontrahent K INNER JOIN SklepKontr SK ON(D.SklepKontrId=SK.SklepKontrId AND D.SklepId = SK.SklepId AND K.KontrId=SK.KontrId)),0) as KontrId,\r\n"
			+ " D.SklepDokId AS DokId, D.Data, D.KolejnyWDniu, D.NrDok, D.TypDok,D.SklepId,\r\n" +
			" D.Opcja1, D.Opcja2, D.Opcja3, D.Opcja4,\r\n" +
			" D.Netto, D.Podatek, D.NettoUslugi, D.PodatekUslugi,\r\n" +
			" D.NettoDet, D.PodatekDet, D.NettoDetUslugi, D.PodatekDetUslugi,\r\n" +
			" D.NettoMag, D.PodatekMag, D.NettoMagUslugi, D.PodatekMagUslugi,\r\n" +
			" D.Kwota1, D.Kwota2, D.Kwota3, D.Kwota4, D.Kwota5, D.Kwota6,D.Kwota11,D.PoziomCen,\r\n" +
			" (SELECT TOP 1 RD.NrDok FROM SklepDok RD, SklepRozlicza R WHERE RD.SklepDokId = R.SklepDokId and RD.SklepId = R.SklepId and R.RozliczanySklepDokId = D.SklepDokId and R.RozliczanySklepId = D.SklepId) as NrDokOrg,\r\n"
			+
			" (SELECT TOP 1 Tekst FROM SklepTekstDok WHERE SklepDokId = D.SklepDokId and SklepId = D.SklepId and Znaczenie=?znaczenie) as DotyczyDok\r\n"
			+ "from SklepDok D\r\n" +
			"where D.Aktywny <> 0\r\n" : " select\r\n" +
				" coalesce((SELECT K.KontrId FROM Kontrahent K INNER JOIN SklepKontr SK WHERE D.SklepKontrId=SK.SklepKontrId AND D.SklepId = SK.SklepId AND K.KontrId=SK.KontrId LIMIT 1 ),0) as KontrId,\r\n"
				+ " D.SklepDokId AS DokId, D.Data, D.KolejnyWDniu, D.NrDok, D.TypDok,D.SklepId,\r\n" +
				" D.Opcja1, D.Opcja2, D.Opcja3, D.Opcja4,\r\n" +
				" D.Netto, D.Podatek, D.NettoUslugi, D.PodatekUslugi,\r\n" +
				" D.NettoDet, D.PodatekDet, D.NettoDetUslugi, D.PodatekDetUslugi,\r\n" +
				" D.NettoMag, D.PodatekMag, D.NettoMagUslugi, D.PodatekMagUslugi,\r\n" +
				" D.Kwota1, D.Kwota2, D.Kwota3, D.Kwota4, D.Kwota5, D.Kwota6,D.Kwota11,D.PoziomCen,\r\n" +
				" (SELECT RD.NrDok FROM SklepDok RD, SklepRozlicza R WHERE RD.SklepDokId = R.SklepDokId and RD.SklepId = R.SklepId and R.RozliczanySklepDokId = D.SklepDokId and R.RozliczanySklepId = D.SklepId LIMIT 1) as NrDokOrg,\r\n"
				+
				" (SELECT Tekst FROM SklepTekstDok WHERE SklepDokId = D.SklepDokId and SklepId = D.SklepId and Znaczenie=?znaczenie LIMIT 1) as DotyczyDok \r\n"
				+ "from SklepDok D\r\n" +
				"where D.Aktywny <> 0\r\n";
	}

	/**
	 * Starts a fresh position set and processes each shop in turn, updating the progress indicator
	 * and checking for cancellation after each one.
	 */
	@Override
	protected void calculateAndSaveData( IUIActionRunner runner, Statement stmt ) throws Exception
	{
		int sklepCounter = 0;
		positions = new LinkedHashSet< TZestPozDok >();

		final Collection< Object > sklepyIds = buildProperSklepyIdList();
		for ( final Object sklepId : sklepyIds )
		{
			countForSklep( runner, stmt, ( Long )sklepId );
			if ( runner != null )
			{
				sklepCounter++ ;
				// Progress is the share of shops done; after the 3rd of 4 shops it is 0.75.
				runner.setIndicatorValue( ( float )sklepCounter / sklepyIds.size() );
			}
			checkIfInterrupted( runner );
		}
	}

	@Override
	protected Map< String, Object[] > getSQLQueries()
	{
		return null;
	}

	/**
	 * Correlated subquery over document positions, their shop products and the products;
	 * appendTowClauseIfNecessary appends the product filter after it.
	 */
	private static final String towQuery =
		"SELECT 1 FROM SklepPozDok spd JOIN SklepTowar st ON (st.SklepId = spd.SklepId and st.SklepTowId = spd.SklepTowId) " +
			" JOIN Towar t ON (st.TowId = t.TowId) " +
			" WHERE spd.sklepId = d.sklepId and spd.SklepDokId = d.sklepDokId ";
}
