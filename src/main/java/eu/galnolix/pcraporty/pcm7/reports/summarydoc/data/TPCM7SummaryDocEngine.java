/*
 * Builds the PCM7 document summary report by overriding the SQL fragments and per-shop steps of
 * TZestDokEngine. Each query has a SQL Server variant and a MariaDB variant, and db.isMariaDB()
 * picks between them. calculateAndSaveData gets the shop ids from buildProperSklepyIdList and
 * calls countForSklep once per shop. The computed positions collect in the shared positions set.
 * generateQueryToInsertPosition turns each one into a literal INSERT into RapZestPozDok.
 */
package eu.galnolix.pcraporty.pcm7.reports.summarydoc.data;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmwin.TPCMUtils;
import eu.galnolix.pcraporty.hurtownia.data.entity.TDWMagazyn;
import eu.galnolix.pcraporty.reports.zestdok.data.TZestDokEngine;
import eu.galnolix.pcraporty.reports.zestdok.data.TZestDokParam;
import eu.galnolix.pcraporty.reports.zestdok.data.TZestPozDok;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.pcutils.TStringBuilder;
import eu.galnolix.ui.IUIActionRunner;
import eu.galnolix.ui.TEntityIdsSelectionMode;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

public class TPCM7SummaryDocEngine extends TZestDokEngine{

	/**
	 * Correlated subquery body that matches any position of the outer document D whose Towar row
	 * meets the conditions appended in appendTowClauseIfNecessary.
	 */
	private static final String towQuery = "SELECT 1 FROM PozDok pd JOIN Towar t ON t.TowId = pd.TowId  WHERE pd.DokId = d.DokId ";

	public TPCM7SummaryDocEngine(TJPADatabase db) {
		super(db);
	}

	@Override
	protected String getSummaryDocPart() {
		// Both variants return the same columns. SQL Server takes the first match with TOP 1 and
		// isnull, and MariaDB does the same with LIMIT 1 and coalesce. A document with no DokKontr
		// row gets KontrId 0, and magId is exposed as SklepId.
		if ( !db.isMariaDB() ) {
		return " select\r\n"+
				" isnull((SELECT TOP 1 SK.kontrId FROM DokKontr SK WHERE D.dokId=SK.dokId),0) as KontrId,\r\n" +
				" D.DokId AS DokId, D.Data, D.KolejnyWDniu, D.NrDok, D.TypDok, D.magId as SklepId,\r\n" +
				" D.Opcja1, D.Opcja2, D.Opcja3, D.Opcja4,\r\n" +
				" D.Netto, D.Podatek, D.NettoUslugi, D.PodatekUslugi,\r\n" +
				" D.NettoDet, D.PodatekDet, D.NettoDetUslugi, D.PodatekDetUslugi,\r\n" +
				" D.NettoMag, D.PodatekMag, D.NettoMagUslugi, D.PodatekMagUslugi,\r\n" +
				" D.Kwota1, D.Kwota2, D.Kwota3, D.Kwota4, D.Kwota5, D.Kwota6,D.Kwota11,D.PoziomCen,\r\n" +
				" (SELECT TOP 1 RD.NrDok FROM Dok RD, Rozlicza R WHERE RD.DokId = R.DokId  and R.RozliczanyDokId = D.DokId) as NrDokOrg,\r\n" +
				" (SELECT TOP 1 Tekst FROM TekstDok WHERE DokId = D.DokId and Znaczenie=?znaczenie) as DotyczyDok\r\n" +
				"from Dok D\r\n" +
				"where D.Aktywny <> 0\r\n";
		} else {
			return " select\r\n" +
					" coalesce((SELECT SK.kontrId FROM DokKontr SK WHERE D.dokId=SK.dokId LIMIT 1) ,0) as KontrId,\r\n" +
					" D.DokId AS DokId, D.Data, D.KolejnyWDniu, D.NrDok, D.TypDok, D.magId as SklepId,\r\n" +
					" D.Opcja1, D.Opcja2, D.Opcja3, D.Opcja4,\r\n" +
					" D.Netto, D.Podatek, D.NettoUslugi, D.PodatekUslugi,\r\n" +
					" D.NettoDet, D.PodatekDet, D.NettoDetUslugi, D.PodatekDetUslugi,\r\n" +
					" D.NettoMag, D.PodatekMag, D.NettoMagUslugi, D.PodatekMagUslugi,\r\n" +
					" D.Kwota1, D.Kwota2, D.Kwota3, D.Kwota4, D.Kwota5, D.Kwota6,D.Kwota11,D.PoziomCen,\r\n" +
					" (SELECT  RD.NrDok FROM Dok RD, Rozlicza R WHERE RD.DokId = R.DokId  and R.RozliczanyDokId = D.DokId LIMIT 1) as NrDokOrg,\r\n" +
					" (SELECT  Tekst FROM TekstDok WHERE DokId = D.DokId and Znaczenie=?znaczenie LIMIT 1) as DotyczyDok \r\n" +
					"from Dok D\r\n" +
					"where D.Aktywny <> 0\r\n";
		}
	}


	@Override
	protected String getTextPart() {
		// Keeps only documents that have at least one TekstDok row whose text contains the ?tekst
		// value. The MariaDB form adds LIMIT 1 inside the EXISTS.
		if ( !db.isMariaDB() ) {
		return "and exists (select DokId from TekstDok T where T.DokId = D.DokId and Tekst like '%?tekst%')\r\n";
		} else {
			return "and exists (select DokId from TekstDok T where T.DokId = D.DokId and Tekst like '%?tekst%' LIMIT 1)\r\n";
		}
	}

	@Override
	protected String getKorektaOrg() {
		// Needs no dialect branch because there is no row limit. It returns every document linked
		// in Zaleznosc whose PoprzedniDokId is ?1, together with its amount columns.
		return   "select\r\n" +
				" D.DokId, D.Netto, D.Podatek, D.NettoUslugi, D.PodatekUslugi,\r\n" +
				" D.NettoDet, D.PodatekDet, D.NettoDetUslugi, D.PodatekDetUslugi,\r\n" +
				" D.NettoMag, D.PodatekMag, D.NettoMagUslugi, D.PodatekMagUslugi,\r\n" +
				" D.Kwota1, D.Kwota2, D.Kwota3, D.Kwota4, D.Kwota5, D.Kwota6\r\n" +
				"from Dok D, Zaleznosc Z\r\n" +
				"where Z.DokId = D.DokId and Z.PoprzedniDokId = ?1";
	}

	@Override
	protected void setSklepForPosition(ResultSet rs,TZestPozDok position) throws SQLException  {
		// Reads the sklepId alias produced by getSummaryDocPart, so that column must stay in the
		// select list under that name.
		TDWMagazyn magazyn = session.getEntity(TDWMagazyn.class, rs.getLong("sklepId"));
		position.setMagazyn(magazyn);
		position.setSklepDokId(rs.getLong("DokId"));
	}

	@Override
	protected void calculateAndSaveData(IUIActionRunner runner, Statement stmt) throws Exception {

			// Progress runs from 0 to 1 by shop count: with 4 shops the indicator reads 0.25, 0.5,
			// 0.75 and then 1. The positions set is replaced at the start of every run.
			int sklepCounter = 0;
			// w tym zbiorze beda znajdowaly sie rekordy beda sie ladowane 
			// do bazy dopiero po przeliczeniu wszystkich pozycji (z wszystkich sklepow)
			positions = new LinkedHashSet<TZestPozDok>();

			Collection<Object> sklepyIds = buildProperSklepyIdList();
			for ( Object sklepId : sklepyIds ) {
				
				countForSklep(runner,stmt,(Long) sklepId);
				// Progress is reported only when a runner is given, but the interruption check
				// after it runs on every iteration.
				if ( runner != null ) {
					++sklepCounter;
					runner.setIndicatorValue((float)sklepCounter / sklepyIds.size() );
				}
				checkIfInterrupted(runner);
			} // for
	}


	@Override
	protected void appendSklepAndTypDok(TStringBuilder query,Object sklepId,TPCMUtils.TTypDokEnum... documentTypes) {
		// The shop id and the comma-separated enum values are written straight into the SQL text.
		// D.magId is the same column the summary select exposes as SklepId.
		query.append("and   D.magId = ", sklepId,"\r\n"); 
		query.append("and d.typdok in(",TObjectUtil.getEnumValuesSeparatedByComa(documentTypes),")");
	}

	@Override
	protected String getLastBOQuery() {
		// Finds the last document of type ?1 for shop ?2. It sorts by the latest Data first, then
		// by the lowest KolejnyWDniu on that day. For example, the rows (day 5, 3), (day 5, 1) and
		// (day 2, 7) yield (day 5, 1).
		if ( !db.isMariaDB() ) {
		return   "SELECT Top 1 Data, KolejnyWDniu\r\n" +
				"FROM Dok\r\n" +
				"WHERE TypDok = ?1 \r\n"+
				"AND   magId = ?2 \r\n"+
				"AND  Aktywny <> 0  \r\n"+ // a moze tu ma byc 1 ?
				"ORDER BY Data DESC, KolejnyWDniu ASC";
		} else {
			return   "SELECT Data, KolejnyWDniu\r\n" +
					"FROM Dok\r\n" +
					"WHERE TypDok = ?1 \r\n"+
					"AND   magId = ?2 \r\n"+
					"AND  Aktywny <> 0  \r\n"+ // a moze tu ma byc 1 ?
					"ORDER BY Data DESC, KolejnyWDniu ASC LIMIT 1";
		}
	}

	@Override
	protected Collection<Object> buildProperSklepyIdList() {
		IJPQLFilter selectionFilter = null;
		// ACTIVE keeps shops flagged active, ALL keeps every shop, and OTHER keeps the ids from
		// TZestDokParam.getSklepIds(). Any other mode leaves the filter null, which also keeps
		// every shop.
		TEntityIdsSelectionMode selectionMode = TEntityIdsSelectionMode.findByValue(raportParams.getSklepChooseMode());
		switch(selectionMode) {
			case ACTIVE:
				selectionFilter = TJPQLFilterFactory.equal(TDWMagazyn.class, "aktywnyAsBoolean", TEntity.TBoolean.TAK.getValue());
				break;
			case ALL: selectionFilter = null;
				break;
			case OTHER:
				selectionFilter = TJPQLFilterFactory.in(TDWMagazyn.class, "magId", ((TZestDokParam)raportParams).getSklepIds());
				break;
			default:
				break;
		}
		IJPQLFilter uprawnieniaFilter = null;
		// When no filter is set, the ids of every TDWMagazyn are returned; otherwise the selection
		// filter limits the list.
		if ( selectionFilter == null && uprawnieniaFilter == null )
			return session.getEntityIdList(TDWMagazyn.class, null, null);
		else if ( selectionFilter == null )
			return session.getEntityIdList(TDWMagazyn.class, uprawnieniaFilter, null);
		else if (uprawnieniaFilter == null)
			return session.getEntityIdList(TDWMagazyn.class, selectionFilter, null);
		else {
			Collection<Object> sklepyIds = session.getEntityIdList(TDWMagazyn.class, null, null);
			if ( TObjectUtil.nullOrEmpty(sklepyIds) )
				sklepyIds.add(-1L); // nie bedzie id=-1, nic nie powinno sie wygenerowac
			return sklepyIds;
		}
	}

	@Override
	protected String generateQueryToInsertPosition(TZestPozDok position) {
		// Values are written as literals in the same order as this column list. Adding a column
		// therefore means adding its getter at the matching position in both argument lists below.
		TStringBuilder query = new TStringBuilder("INSERT INTO \n RapZestPozDok(sklepDokId,nrDok,sklepId,raportId,typDok,data,kontrId,zakupNetto,zakupBrutto,marzaNetto,marzaBrutto,marzaNettoOdStu,marzaNettoWStu,marzaBruttoOdStu,marzaBruttoWStu,sprzedazNetto,sprzedazBrutto,zakupVat,sprzedazVat,sprzedazRabat,skladnik) \n values(");
		
		List<Serializable> args;
		if ( !db.isMariaDB() ) {
			// nrDok is wrapped in single quotes with any inner quote doubled, so AB'C becomes
			// 'AB''C'. It must not be null, because replace is called on it. A missing magazyn
			// writes NULL and a missing kontrahent writes 0.
			args = Arrays.asList(
					 position.getSklepDokId() , 
					 "'" + position.getNrDok().replace("'", "''") + "'" , 
					(position.getMagazyn() == null ? null : position.getMagazyn().getMagId()) , 
					 position.getHeader().getRaportId(), 
					 position.getTypDok(), 
					 "'" + DateUtil.dateInJDBCFormat(position.getData()) + "'", 
					(position.getKontrahent() == null ? 0L : position.getKontrahent().getKontrId())
					, position.getZakupNetto()
					, position.getZakupBrutto()
					, position.getMarzaNetto()
					, position.getMarzaBrutto()
					, position.getMarzaNettoOdStu()
					, position.getMarzaNettoWStu()
					, position.getMarzaBruttoOdStu()
					, position.getMarzaBruttoWStu()
					, position.getSprzedazNetto()
					, position.getSprzedazBrutto()
					, position.getZakupVat()
					, position.getSprzedazVat()
					, position.getSprzedazRabat()
					, position.getSkladnik());
			query.append(TObjectUtil.getElementsSeparatedByComa(args,true)) ;

		} else {
			// This list differs from the SQL Server one only in the date: the formatted string is
			// parsed by STR_TO_DATE with the '%d/%m/%Y' pattern instead of being passed as a plain
			// quoted string.
			args = Arrays.asList(
					 position.getSklepDokId() ,
					 "'" + position.getNrDok().replace("'", "''") + "'" ,
					(position.getMagazyn() == null ? null : position.getMagazyn().getMagId()) ,
					 position.getHeader().getRaportId(),
					 position.getTypDok(),
					 "STR_TO_DATE('"+ DateUtil.dateInJDBCFormat(position.getData())+"', '%d/%m/%Y' )",
					(position.getKontrahent() == null ? 0L : position.getKontrahent().getKontrId())
					, position.getZakupNetto()
					, position.getZakupBrutto()
					, position.getMarzaNetto()
					, position.getMarzaBrutto()
					, position.getMarzaNettoOdStu()
					, position.getMarzaNettoWStu()
					, position.getMarzaBruttoOdStu()
					, position.getMarzaBruttoWStu()
					, position.getSprzedazNetto()
					, position.getSprzedazBrutto()
					, position.getZakupVat()
					, position.getSprzedazVat()
					, position.getSprzedazRabat()
					, position.getSkladnik());
			query.append(TObjectUtil.getElementsSeparatedByComa(args,true)) ;
		}
		query.append(")");
		return query.toString();
	}
	
	@Override
	protected void appendTowClauseIfNecessary(TStringBuilder query) {			
		StringBuilder existsQuery = new StringBuilder();
		// Only three combinations add a filter. ASORTY with OTHER limits goods to the chosen
		// asIds, TOWARY with ACTIVE limits them to active goods, and TOWARY with OTHER limits them
		// to the chosen towIds. Every other case leaves existsQuery empty.
		switch (raportParams.getTowSelectionOption()) {
			case ASORTY:
				switch (TEntityIdsSelectionMode.findByValue(raportParams.getAsortChooseMode())) {
					case OTHER:
						existsQuery.append(towQuery);
						existsQuery.append(" AND t.asId in(");
						existsQuery.append(TObjectUtil.getElementsSeparatedByComa(((TZestDokParam)raportParams).getAsIds()));
						existsQuery.append(") ");
						break;
					default:
						break;
				}
				break;
			case TOWARY:
				switch (TEntityIdsSelectionMode.findByValue(raportParams.getTowarChooseMode())) {
					case ACTIVE:
						existsQuery.append(towQuery);
						existsQuery.append(" AND t.aktywny = 1 ");
						break;
					case OTHER:
						existsQuery.append(towQuery);
						existsQuery.append(" AND  t.towId in (");
						existsQuery.append(TObjectUtil.getElementsSeparatedByComa(((TZestDokParam)raportParams).getTowIds()));
						existsQuery.append(") ");
						break;
					default:
						break;
				}
				break;
			default: break;
			}
			// An empty builder means no goods restriction, so no EXISTS clause is appended and the
			// document query is left unchanged.
			if ( !TObjectUtil.nullOrEmpty(existsQuery.toString()) ) {
				query.append(" AND EXISTS (");
				query.append(existsQuery);
				query.append(")");
			}			
	}
}
