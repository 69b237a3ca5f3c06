/*
 * Report engine for the HZC contract report. `getSQLQueries` pairs the SQL text read from
 * `kontrakthzc.sql` with a twelve-element parameter array. `createRaportHeader` builds a
 * `TKontraktHzc` header tagged with the `KontraktHzc` report type and the chosen price list id.
 * Both rely on the inherited `raportHeader` and `raportParams`.
 */
package eu.galnolix.pcraporty.reports.kontrakty.data;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.reports.general.data.TAbstractReportEngine;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TMapBuilder;
import eu.galnolix.pcutils.TObjectUtil;

import java.util.Map;

public class TKontraktHzcEngine extends TAbstractReportEngine<TKontraktHzc, TKontraktHzcParam> {

  public TKontraktHzcEngine(TJPADatabase db) {
    super(db);
  }

  @Override
  protected Map<String, Object[]> getSQLQueries() {
    // The map holds one entry: the query text as key and its parameter values as value.
    return new TMapBuilder<String, Object[]>()
        .setParam(readSQLFromFile("kontrakthzc.sql"), createParameters())
        .build();
  }
  
  /**
   * Values are passed by position. Dates become single-quoted yyyyMMdd strings, id collections are
   * joined with commas, and the supplier flag becomes 1 or 0.
   */
  private Object[] createParameters() {
    return new Object[] {
        raportHeader.getRaportId(),
        raportParams.getCennikProdId(),
        raportParams.getOkresPrzed(),
        raportParams.getOkresPo(),
        "'" + DateUtil.dateInFormat(raportParams.getDataPocz(), "yyyyMMdd") + "'",
        "'" + DateUtil.dateInFormat(raportParams.getDataKonc(), "yyyyMMdd") + "'",
        TObjectUtil.getElementsSeparatedByComa(raportParams.getTowIds()),
        TObjectUtil.getElementsSeparatedByComa(raportParams.getSklepIds()),
        TObjectUtil.getElementsSeparatedByComa(raportParams.getDostawcyIds()),
        TObjectUtil.getElementsSeparatedByComa(raportParams.getZakupTypDokIds()),
        TObjectUtil.getElementsSeparatedByComa(raportParams.getSprzedTypDokIds()),
        raportParams.isTylkoDostawcyZCennika() ? 1 : 0
    };
  }

  @Override
  public TKontraktHzc createRaportHeader() {
    TKontraktHzc header = new TKontraktHzc();
    setCommonHeaderProperties(header);
    header.setTyp(TTypRaportu.KontraktHzc.getValue());
    // The cast throws `ClassCastException` if the parameter's price list id is not a `Long`.
    header.setCpId((Long) raportParams.getCennikProdId());
    return header;
  }

}
