/*
 * Builds the "sales by shop" report by running one SQL statement that aggregates sales, margins,
 * basket counts and item counts per shop and inserts the results as rows of RapZbZestSpPoz under
 * the current report id. createRaportHeader makes the header whose id later becomes parameter ?8.
 * getSQLQueries returns the statement keyed to the parameter array from getParameters, so the
 * header must exist before the queries are requested. The date range, shop list and sale document
 * types all come from the report parameters.
 */
package eu.galnolix.pcraporty.reports.sprzedwgsklep.data;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.reports.general.data.TAbstractReportEngine;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcraporty.reports.zbzestsp.data.TZbZestSp;
import eu.galnolix.pcraporty.reports.zbzestsp.data.TZbZestSpParam;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TMapBuilder;
import eu.galnolix.pcutils.TObjectUtil;

import java.util.Collection;
import java.util.Map;

public class TSprzedWgSklepEngine extends TAbstractReportEngine<TZbZestSp, TZbZestSpParam> {
	
	public TSprzedWgSklepEngine(TJPADatabase db) {
		super(db);
	}
	
	/**
	 * Marks the header as the SprzedazWgSklepow report type before the shared header fields are
	 * filled in.
	 */
	@Override
	public TZbZestSp createRaportHeader() {
		TZbZestSp header = new TZbZestSp();
		header.setTypAsEnum(TTypRaportu.SprzedazWgSklepow);
		setCommonHeaderProperties(header);
		return header;
	}

	/**
	 * Returns a single-entry map from the statement to its parameters. The CTE groups by k.kontrid
	 * with a LEFT JOIN, so every requested shop gets a row even when it had no sales. Every ratio
	 * divides through isnull(nullif(x,0),1), so a zero divisor becomes 1 instead of failing. For
	 * example, a shop with 500 gross sales and no baskets gets an average basket of 500.
	 * MarzaNettoOdStu divides the margin by purchase cost, and MarzaNettoWStu divides it by
	 * purchase cost plus margin, which is net sales. Koszyki counts type-21 documents and adds the
	 * number between the first and second '/' of type-52 text lines with Znaczenie 40–63. IloscPoz
	 * adds the number after the second '/'. For "x/12/34" that gives 12 and 34.
	 */
	@Override
	protected Map<String, Object[]> getSQLQueries() {
		// @formatter:off
                return new TMapBuilder().<String, Object[]>setParam(""
                                + "WITH HELP_TABLE AS ( select ?8 as RaportId,k.kontrid as sklepid,sum(sp.?4) as SprzedazBrutto,sum(sp.?3) as SprzedazNetto,sum(sp.?1) as SprzedazWCenieZakNetto,\r\n" +
                                "sum(sp.?3) - sum(sp.?1) as MarzaNetto, ROUND(((sum(sp.?3) - sum(sp.?1))/(isnull(nullif(sum(sp.?1),0),1)) * 100),4) as MarzaNettoOdStu,\r\n" +
                                "ROUND(((sum(sp.?3) - sum(sp.?1))/\r\n" +
                                "(isnull(nullif(sum(sp.?1)+(sum(sp.?3) - sum(sp.?1)),0),1)))*100,4) as MarzaNettoWStu,\r\n" +
                                "sum(sp.?4) -sum(sp.?2) as MarzaBrutto,\r\n" +
                                "ROUND(((sum(sp.?4) - sum(sp.?2))/isnull(nullif(sum(sp.?4) - (sum(sp.?4) - sum(sp.?2)),0),1)*100),4) as MarzaBruttoOdStu,\r\n" +
                                "ROUND(((sum(sp.?4) - sum(sp.?2)) /isnull(nullif(sum(sp.?4),0),1)) * 100,4) as MarzaBruttoWStu,\r\n" +
                                "\r\n" +
                                "\r\n" +
                                "isnull((SELECT count (SD.SklepDokId) \r\n" +
                                "FROM SklepDok SD WHERE SD.TypDok = 21 and SD.SklepId = k.kontrid\r\n" +
                                "and convert(numeric(9,0),convert(varchar(8),SD.data,112)) BETWEEN ?5 AND ?6\r\n" +
                                "AND SD.Aktywny<>0),0) \r\n" +
                                "+\r\n" +
                                "isnull((SELECT \tsum(\r\n" +
                                "\t\t\tconvert(numeric(9,0),\r\n" +
                                "\t\t\tSUBSTRING( \r\n" +
                                "\t\t\t\r\n" +
                                "\t\t\t\t--KoszykiIIlosci\r\n" +
                                "\t\t\tSUBSTRING(STD.Tekst,CHARINDEX('/',std.tekst,1)+1,LEN(std.tekst) - CHARINDEX('/',std.tekst,1)+1),\r\n" +
                                "\t\t\t1,\r\n" +
                                "\t\t\tCHARINDEX('/',\r\n" +
                                "\t\t\t\t--KoszykiIIlosci\r\n" +
                                "\t\t\tSUBSTRING(STD.Tekst,CHARINDEX('/',std.tekst,1)+1,LEN(std.tekst) - CHARINDEX('/',std.tekst,1)+1),1) - 1)))\r\n" +
                                "\r\n" +
                                "\t\t\tas Koszyki\r\n" +
                                "\r\n" +
                                "\t\t\tFROM SklepTekstDok STD\r\n" +
                                "\t\t\tinner join SklepDok SD on (STD.SklepId = SD.SklepId AND STD.SklepDokId = SD.SklepDokId) WHERE   \r\n" +
                                "\t\t\tSD.TypDok = 52  AND convert(numeric(9,0),convert(varchar(8),SD.data,112)) BETWEEN ?5 AND ?6\r\n" +
                                "\t\t\tAND sd.SklepId = k.kontrid\r\n" +
                                "\t\t\tand SD.Aktywny<>0   \r\n" +
                                "\t\t\tand STD.Znaczenie > 39  \r\n" +
                                "\t\t\tand STD.Znaczenie < 64 ),0) as Koszyki,\r\n" +
                                "(isnull((\r\n" +
                                "SELECT count (SD.SklepDokId) \r\n" +
                                "FROM SklepDok SD inner join SklepPozDok SPD on (SPD.SklepId=SD.SklepId and SPD.SklepDokId=SD.SklepDokId) WHERE \r\n" +
                                "SD.TypDok = 21 and SD.SklepId = k.kontrid\r\n" +
                                "and convert(numeric(9,0),convert(varchar(8),SD.data,112)) BETWEEN ?5 AND ?6\r\n" +
                                "AND SD.Aktywny<>0),0) \r\n" +
                                "\r\n" +
                                "+\r\n" +
                                "\r\n" +
                                "isnull((SELECT  \r\n" +
                                "\t\t\tsum(\r\n" +
                                "\t\t\tconvert(numeric(9,0),\r\n" +
                                "\t\t\tSUBSTRING(\r\n" +
                                "\t\t\t--KoszykiIIlosci\r\n" +
                                "\t\t\tSUBSTRING(STD.Tekst,CHARINDEX('/',std.tekst,1)+1,LEN(std.tekst) - CHARINDEX('/',std.tekst,1)+1)\r\n" +
                                "\t\t\t,\r\n" +
                                "\t\t\tCHARINDEX('/',\r\n" +
                                "\t\t\t--KoszykiIIlosci\r\n" +
                                "\t\t\tSUBSTRING(STD.Tekst,CHARINDEX('/',std.tekst,1)+1,LEN(std.tekst) - CHARINDEX('/',std.tekst,1)+1)\r\n" +
                                "\t\t\t,1)+ 1\r\n" +
                                "\t\t\t, \r\n" +
                                "\r\n" +
                                "\t\t\tLEN(\r\n" +
                                "\t\t\t--KoszykiIIlosci\r\n" +
                                "\t\t\tSUBSTRING(STD.Tekst,CHARINDEX('/',std.tekst,1)+1,LEN(std.tekst) - CHARINDEX('/',std.tekst,1)+1)\r\n" +
                                "\t\t\t) - CHARINDEX('/',\r\n" +
                                "\t\t\t--KoszykiIIlosci\r\n" +
                                "\t\t\tSUBSTRING(STD.Tekst,CHARINDEX('/',std.tekst,1)+1,LEN(std.tekst) - CHARINDEX('/',std.tekst,1)+1),1\r\n" +
                                "\t\t\t\r\n" +
                                "\t\t\t)) ))\r\n" +
                                "\t\t\tFROM SklepTekstDok STD\r\n" +
                                "\t\t\tinner join SklepDok SD on (STD.SklepId = SD.SklepId AND STD.SklepDokId = SD.SklepDokId) WHERE   \r\n" +
                                "\t\t\tSD.TypDok = 52  AND convert(numeric(9,0),convert(varchar(8),SD.data,112)) BETWEEN ?5 AND ?6\r\n" +
                                "\t\t\tAND sd.SklepId = k.kontrid\r\n" +
                                "\t\t\tand SD.Aktywny<>0   \r\n" +
                                "\t\t\tand STD.Znaczenie > 39  \r\n" +
                                "\t\t\tand STD.Znaczenie < 64 ),0))   as IloscPoz \r\n" +
                                " FROM Kontrahent k\r\n" +
                                " LEFT JOIN DWSprzedazZakupView sp ON (k.kontrid = sp.sklepid AND  sp.DataID >=?5 AND sp.dataId<=?6 AND sp.typDokId IN(?9) ) \r\n" +
                                " WHERE k.kontrid IN (?7) \r\n" +
                                " group by k.kontrid ) \r\n" +
                                " INSERT INTO RapZbZestSpPoz( raportId,sklepId,spBrutto,spNetto,spWCenZak,marzaNetto,marzaNettoProcOdStu,marzaNettoProcWStu,marzaBrutto,marzaBruttoProcOdStu,marzaBruttoProcWStu,ilKosz,srLiczbaTowNaKosz,srKoszBrutto, ilPoz)\r\n" +
                                "\r\n" +
                                " SELECT raportId,sklepId,SprzedazBrutto,SprzedazNetto,SprzedazWCenieZakNetto,MarzaNetto,MarzaNettoOdStu, MarzaNettoWStu,MarzaBrutto, MarzaBruttoOdStu,MarzaBruttoWStu,\r\n" +
                                " Koszyki,IloscPoz/isnull(nullif(Koszyki,0),1) as IlTowNaKosz,SprzedazBrutto/isnull(nullif(Koszyki,0),1) as srKoszBrutto, IloscPoz as ilPoz\r\n" +
                                " FROM HELP_TABLE ",getParameters())
                                .build();
		// @formatter:on
	}

	/**
	 * Builds the positional values for ?1–?9 in the order the statement expects. raportHeader must
	 * already carry its id, and raportParams must be a TZbZestSpParam because of the cast for ?9.
	 */
	private Object[] getParameters() {
		Collection<Object> sklepyIds = buildProperSklepyIdList();
                // The first four entries are view column names that appear after "sp." in the
                // sums. The dates become YYYYMMDD values because the SQL compares them with
                // numeric DataID and with SD.data converted through style 112. The shop ids and
                // document type ids are joined with commas, since each fills an IN(...) list.
                return new Object[] { "sprzedWCenZakNetto", "sprzedWCenZakBrutto", "sprzedNetto", "sprzedBrutto",//1-4
                                        DateUtil.dateInYYYYMMDD(raportParams.getDataPocz()), DateUtil.dateInYYYYMMDD(raportParams.getDataKonc()),//5-6
                                        TObjectUtil.getElementsSeparatedByComa(sklepyIds),//7
                                        raportHeader.getRaportId(),//8
                                        TObjectUtil.getElementsSeparatedByComa(((TZbZestSpParam) raportParams).getSprzedTypDokIds()) };//9
	}
}
