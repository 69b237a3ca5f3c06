/*
 * Fills a single-article history report by producing SQL that copies rows into
 * RapHistoriaTowaruPoz. getSQLQueries first calls buildProperSklepyIdList to resolve which
 * TDWMagazyn ids the report covers. It then returns two INSERT ... SELECT statements, in either a
 * MariaDB or a SQL Server dialect, each paired with the same parameter array. The first statement
 * copies document positions, and the second adds one aggregated row per day, article and warehouse
 * from DWSprzedazZakupStan. The report header, parameters, db and session come from the
 * THistoriaTowaruEngine base class.
 */
package eu.galnolix.pcraporty.pcm7.reports.articlehistory.data;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.hurtownia.data.entity.TDWMagazyn;
import eu.galnolix.pcraporty.reports.historiatow.data.THistoriaTowaruEngine;
import eu.galnolix.pcraporty.reports.historiatow.data.THistoriaTowaruParam;
import eu.galnolix.pcutils.TMapBuilder;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TEntityIdsSelectionMode;

import java.util.Collection;
import java.util.Map;

public class TPCM7ArticleHistoryEngine extends THistoriaTowaruEngine {


	public TPCM7ArticleHistoryEngine(TJPADatabase db) {
		super(db);
	}

	/**
	 * Only the first article id in the parameters is used, so the report follows one article even
	 * if several are selected. The parameters bind by position: ?1 is the report id, ?2 the
	 * article id, ?3 and ?4 the start and end day as YYYYMMDD, and ?5 the warehouse ids joined by
	 * commas.
	 */
	@Override
	protected Map<String, Object[]> getSQLQueries() {

		Collection<Object> sklepyIds = buildProperSklepyIdList();

        // The MariaDB branch names every target column and handles dates with DATE_FORMAT and
        // str_to_date. The SQL Server branch below relies on the table's column order and uses
        // convert style 112 and TOP 1 instead.
        if(db.isMariaDB()) { //MariaDB

            Object[] params = new Object[]{
                    raportHeader.getRaportId(),
                    TObjectUtil.getFirst(((THistoriaTowaruParam)raportParams).getTowIds()),
                    raportParams.getDataPoczInYYYYMMDD(),
                    raportParams.getDataKoncInYYYYMMDD(),
                    TObjectUtil.getElementsSeparatedByComa(sklepyIds),
            };

             // The first statement takes active Dok/PozDok rows for the article with typDok other
             // than 20 and MagId in the list. It compares each document date, as an eight-digit
             // yyyymmdd value, against ?3 to ?4. The second statement takes TypDokId 20 rows, sums
             // sprzedIlosc into Rozchod and averages both prices. It writes the negated dataId as
             // SklepDokId, 1000000 as kolejnyWDniu, typDok 1200 and the fixed number 'ZB_PAR/1/1',
             // and takes MagId from Sklep through the LEFT JOIN.
             return new TMapBuilder()

                .setParam("\tINSERT INTO RapHistoriaTowaruPoz (RaportId,SklepId,SklepDokId,KolejnyWDniu,Data,Przychod,Rozchod,CenaZakupu,CenaSprzedazy,SklepKontrId,NrDok,SklepTowId,typDok,opcja4,opcja1,CenySpBrutto,CenyZakBrutto,poziomCen,Stawka,IloscPlus,IloscMinus,CenaPoRab,CenaDet,CenaMag,Metoda,Wartosc,IleWZgrzewce,typPoz,Podatek,dataId,nrPozycji)\r\n"
                		+ "\t\t\t\t\tselect ?1 , sd.MagId ,sd.DokId as SklepDokId,sd.kolejnyWDniu,sd.Data,0 as Przychod,0 as Rozchod,0 as CenaZakupu,0 as CenaSprzedazy,\r\n"
                		+ "\t\t\t\t\t(select dk.kontrId FROM DokKontr dk WHERE (dk.dokId = sd.dokId) LIMIT 1) as SklepKontrId,\r\n"
                		+ "\t\t\t\t\tsd.NrDok,spd.towId as SklepTowId,\r\n"
                		+ "\t\t\t\t\tsd.typDok,sd.opcja4,sd.opcja1,sd.CenySpBrutto,sd.CenyZakBrutto,sd.poziomCen,spd.Stawka,spd.IloscPlus,spd.IloscMinus,spd.CenaPoRab,\r\n"
                		+ "\t\t\t\t\tspd.cenaDet,spd.cenaMag,spd.Metoda,spd.Wartosc,spd.IleWZgrzewce,spd.typPoz,spd.Podatek, DATE_FORMAT(sd.data, '%Y%m%d') as dataId , spd.nrPozycji\r\n"
                		+ "\t\t\t\t\tfrom Dok sd JOIN PozDok spd ON (sd.DokId = spd.DokID) \r\n"
                		+ "\t\t\t\t\tWHERE sd.typDok <> 20 AND sd.Aktywny = 1 \r\n"
                		+ "\t\t\t\t\tAND spd.TowId = ?2\r\n"
                		+ "\t\t\t\t\tAND DATE_FORMAT(sd.data, '%Y%m%d') BETWEEN ?3 AND ?4\r\n"
                		+ "\t\t\t\t\tAND sd.MagId IN (?5)\r\n"
                		+ "\t\t\t\t\torder by sd.data,sd.kolejnyWDniu", params)	


				.setParam("INSERT INTO RapHistoriaTowaruPoz  (RaportId,SklepId,SklepDokId,KolejnyWDniu,Data,Przychod,Rozchod,CenaZakupu,CenaSprzedazy,SklepKontrId,NrDok,SklepTowId,typDok,opcja4,opcja1,CenySpBrutto,CenyZakBrutto,poziomCen,Stawka,IloscPlus,IloscMinus,CenaPoRab,CenaDet,CenaMag,Metoda,Wartosc,IleWZgrzewce,typPoz,Podatek,dataId,nrPozycji)\r\n"
						+ "\t\t\t\t\tselect ?1, sk.MagId ,-sp.dataId as sklepDokId,1000000 as kolejnWDniu, str_to_date(sp.DataID, '%Y%m%d') as Data,0 as Przychod,\r\n"
						+ "\t\t\t\t\tsum(sp.sprzedIlosc) as Rozchod,avg(sp.cenaZakNetto) as CenaZakupu,avg(sp.cenaSprzedBrutto) as CenaSprzedazy,\r\n"
						+ "\t\t\t\t\t0 as SklepKontrId, 'ZB_PAR/1/1' as  nrDok,towId as\r\n"
						+ "\t\t\t\t\tSklepTowId,1200,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,sp.dataID, null \t\t\t\t\t"
						+ "from DWSprzedazZakupStan sp LEFT JOIN Sklep as sk ON sp.SklepId = sk.SklepId WHERE sp.aktywny = 1 and sp.TypDokId =20 AND sp.towId = ?2\r\n"
						+ "\t\t\t\t\tAND sp.DataID BETWEEN ?3 AND ?4\r\n"
						+ "\t\t\t\t\tAND sk.MagId IN (?5)\r\n"
						+ "\t\t\t\t\tGROUP by sp.dataId,sp.TowID,sk.MagId", params)



			    .build();
        }



	//Microsoft SQL Server
		Object[] params = new Object[]{
				raportHeader.getRaportId(),
				TObjectUtil.getFirst(((THistoriaTowaruParam)raportParams).getTowIds()),
				raportParams.getDataPoczInYYYYMMDD(),
				raportParams.getDataKoncInYYYYMMDD(),
				TObjectUtil.getElementsSeparatedByComa(sklepyIds),
		};


			// Same two statements as the MariaDB branch. In both, SklepKontrId is the kontrId of
			// one DokKontr row for the document, or null when there is none.
			return new TMapBuilder()

				.setParam("INSERT INTO RapHistoriaTowaruPoz\r\n"
						+ "select ?1 , sd.MagId ,sd.DokId as SklepDokId,sd.kolejnyWDniu,sd.Data,0 as Przychod,0 as Rozchod,0 as CenaZakupu,0 as CenaSprzedazy,\r\n"
						+ "(select TOP 1 dk.kontrId FROM DokKontr dk WHERE (dk.dokId = sd.dokId)) as SklepKontrId,\r\n"
						+ "sd.NrDok,spd.towId as SklepTowId,\r\n"
						+ "sd.typDok,sd.opcja4,sd.opcja1,sd.CenySpBrutto,sd.CenyZakBrutto,sd.poziomCen,spd.Stawka,spd.IloscPlus,spd.IloscMinus,spd.CenaPoRab,\r\n"
						+ "spd.cenaDet,spd.cenaMag,spd.Metoda,spd.Wartosc,spd.IleWZgrzewce,spd.typPoz,spd.Podatek, convert(numeric(9,0),convert(varchar(8),sd.data,112)) as dataId , spd.nrPozycji\r\n"
						+ "from Dok sd JOIN PozDok spd ON (sd.DokId = spd.DokID) WHERE sd.typDok <> 20 AND sd.Aktywny = 1 \r\n"
						+ "AND spd.TowId = ?2\r\n"
						+ "AND convert(numeric(9,0),convert(varchar(8),sd.data,112)) BETWEEN ?3 AND ?4\r\n"
						+ "AND sd.MagId IN (?5)order by sd.data,sd.kolejnyWDniu", params)


				.setParam("INSERT INTO RapHistoriaTowaruPoz\r\n"
						+ "-- Zapytanie wyciagajace dane zagregowane dla paragonow\r\n"
						+ "select ?1, sk.MagId ,-sp.dataId as sklepDokId,1000000 as kolejnWDniu,cast(convert(varchar(8),sp.DataID) as datetime)  as Data,0 as Przychod,\r\n"
						+ "sum(sp.sprzedIlosc) as Rozchod,avg(sp.cenaZakNetto) as CenaZakupu,avg(sp.cenaSprzedBrutto) as CenaSprzedazy,\r\n"
						+ "0 as SklepKontrId, 'ZB_PAR/1/1' as  nrDok,towId as\r\n"
						+ " SklepTowId,1200,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,sp.dataID, null from DWSprzedazZakupStan sp LEFT JOIN Sklep as sk ON sp.SklepId = sk.SklepId WHERE sp.aktywny = 1 and sp.TypDokId =20 AND sp.towId = ?2\r\n"
						+ " AND sp.DataID BETWEEN ?3 AND ?4\r\n"
						+ " AND sk.MagId IN (?5)GROUP by sp.dataId,sp.TowID,sk.MagId", params)


			.build();

	}

	/**
	 * The warehouse ids are read through session rather than db and depend only on the shop choose
	 * mode in the report parameters. ALL returns every TDWMagazyn id, ACTIVE those with
	 * aktywnyAsBoolean equal to the TAK value, and OTHER those whose magId is among the
	 * parameter's sklepIds.
	 */
	@Override
	protected Collection<Object> buildProperSklepyIdList() {
		IJPQLFilter selectionFilter = null;

		TEntityIdsSelectionMode selectionMode = TEntityIdsSelectionMode.findByValue(raportParams.getSklepChooseMode());

		switch (selectionMode) {
			case ACTIVE:
				selectionFilter = TJPQLFilterFactory.equal(TDWMagazyn.class, "aktywnyAsBoolean", TEntity.TBoolean.TAK.getValue());
				break;
			case ALL:
				selectionFilter = null;
				break;
			case OTHER:
				selectionFilter = TJPQLFilterFactory.in(TDWMagazyn.class, "magId", ((THistoriaTowaruParam)raportParams).getSklepIds());
				break;
		}

		// no permission restriction is applied
		IJPQLFilter uprawnieniaFilter = null;

		// With uprawnieniaFilter null, ALL ends here, while ACTIVE and OTHER reach the
		// selection-only branch below.
		if (selectionFilter == null && uprawnieniaFilter == null) {
			return session.getEntityIdList(TDWMagazyn.class, null, null);
		}

		if (selectionFilter == null) {
			return session.getEntityIdList(TDWMagazyn.class, uprawnieniaFilter, null);
		}else if (uprawnieniaFilter == null) {
			return session.getEntityIdList(TDWMagazyn.class, selectionFilter, null);
		}else{
			// When both filters are set, every TDWMagazyn id is returned, and an empty result gets
			// -1L added.
			Collection<Object> sklepyIds = session.getEntityIdList(TDWMagazyn.class, null, null);
			if (TObjectUtil.nullOrEmpty(sklepyIds)) {
				sklepyIds.add(-1l);
			}
			return sklepyIds;
		}
	}

}
