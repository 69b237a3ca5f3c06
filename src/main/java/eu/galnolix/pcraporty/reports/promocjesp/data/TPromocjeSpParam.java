/*
 * Adds the number of pre-promotion days to the promotion parameters, 14 by default. The engine
 * uses it both to place the comparison window and as the divisor for its daily average.
 */
package eu.galnolix.pcraporty.reports.promocjesp.data;

import eu.galnolix.pcraporty.reports.promocjezak.data.TPromocjeZakParam;

public class TPromocjeSpParam extends TPromocjeZakParam {
  private static final long serialVersionUID = 1L;

  private short daysBeforPromotion = 14;
  
  @Override
  public TPromocjeSpParam getDefault() {
    TPromocjeSpParam params = new TPromocjeSpParam();
    return params;
  }

  public short getDaysBeforPromotion() {
    return daysBeforPromotion;
  }

  public void setDaysBeforPromotion(short daysBeforPromotion) {
    this.daysBeforPromotion = daysBeforPromotion;
  }
}
