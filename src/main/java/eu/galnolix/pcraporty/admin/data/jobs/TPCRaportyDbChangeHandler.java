package eu.galnolix.pcraporty.admin.data.jobs;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcmdb.TAbstractPCMDbChangeHandler;
import eu.galnolix.pcmdb.model.TPCDBZmiana;
import eu.galnolix.pcmdb.model.TTask;

public class TPCRaportyDbChangeHandler extends TAbstractPCMDbChangeHandler {

  private static final String MSSG_AKT_UPRAWNIEN = " - aktualizacja uprawnień";

  public TPCRaportyDbChangeHandler(TJPADatabase db, TTask task) {
    super(db, task);
  }

  /**
   * Picks changes that are either shared (WSPOLNE) and already moved to status PCRAPORTY, or meant
   * only for PCRaporty and still NEW.
   */
  protected IJPQLFilter getDbChangesFilter() {
    return TJPQLFilterFactory.or(
      TJPQLFilterFactory.and(
        TJPQLFilterFactory.equal(TPCDBZmiana.class, "primaryKey.dotyczy", TPCDBZmiana.TDotyczy.WSPOLNE.getValue()),
        TJPQLFilterFactory.equal(TPCDBZmiana.class, "status", TPCDBZmiana.TStatus.PCRAPORTY.getValue())
      ),
      TJPQLFilterFactory.and(
        TJPQLFilterFactory.equal(TPCDBZmiana.class, "primaryKey.dotyczy", TPCDBZmiana.TDotyczy.PCRAPORTY.getValue()),
        TJPQLFilterFactory.equal(TPCDBZmiana.class, "status", TPCDBZmiana.TStatus.NEW.getValue())
      )
    );
  }
  
  /**
   * Rozszerza domyślny komunikat o sukcesie, o informację o aktualizacji uprawnień.
   * 
   * @see TPCRaportyDbChangeHandler#MSSG_AKT_UPRAWNIEN
   * 
   * @param z Zmiana DB do komunikatu dla którego zostanie dołączona wiadomość
   */
  @Override
  protected String getSuccessMessage(TPCDBZmiana z){
    // The suffix is appended to the base text for every successful change.
    return super.getSuccessMessage(z).concat(MSSG_AKT_UPRAWNIEN);
  }

  /**
   * Przekazuje status zmian w bazie, które mają zostać obsłużone przez PCRaporty.
   */
  protected TPCDBZmiana.TStatus getDbZmianaStatus() {
    // Status matched by the WSPOLNE branch of getDbChangesFilter.
    return TPCDBZmiana.TStatus.PCRAPORTY;
  }
}
