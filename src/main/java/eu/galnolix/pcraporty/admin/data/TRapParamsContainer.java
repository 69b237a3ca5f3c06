/*
 * Builds the report-parameter tree on top of the shared parameter container. After the base roots
 * are set up, it adds the _Ogolne and _Rso roots, adds a _Rom root only when the margin and
 * turnover report is available in the connected database, and adds an _HD root with two fixed
 * children.
 */
package eu.galnolix.pcraporty.admin.data;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.params.data.TAbstractParamsContainer;
import eu.galnolix.params.data.TParamPK;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;

import java.util.ArrayList;
import java.util.List;

/**
 * Kontener parametrów raportów - rozszerza kontener parametrów dając mu
 * specyficzne drzewo parametrów raportów.
 * 
 */
public class TRapParamsContainer extends TAbstractParamsContainer{
  private static final long serialVersionUID = 1L;

  public TRapParamsContainer(TJPADatabase database) {
    super(database);
  }

  @Override
  protected void initializeRoots() {
    super.initializeRoots();
    
    rootIds.put(new TParamPK("_Ogolne", ""), new ArrayList<TParamPK>());
    rootIds.put(new TParamPK("_Rso", ""), new ArrayList<TParamPK>());
    
    // The _Rom root depends on the database, so the tree can differ from one connection to
    // another.
    if (TTypRaportu.RealizacjaMarzyObrotu.isAvailable(getJPADatabase())) {
      rootIds.put(new TParamPK("_Rom", ""), new ArrayList<TParamPK>());
    }
    
    List<TParamPK> hdChildren = new ArrayList<TParamPK>();
    hdChildren.add(new TParamPK("_HDSprzedZak", ""));
    hdChildren.add(new TParamPK("_HDStan", ""));
    rootIds.put(new TParamPK("_HD", ""), hdChildren);    
  }
}
