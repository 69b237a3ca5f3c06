/*
 * Builds the PCM7 tile lists: one tile per warehouse and, for a chosen warehouse, one tile per
 * user acting as cashier, with each list given a summary tile and sorted. Cashier tiles get the
 * warehouse id as their parent so their query can filter on it, and refreshTile recomputes a
 * tile's figures according to its type.
 */
package eu.galnolix.pcraporty.pcm7.reports.tiles.data;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.IKasjer;
import eu.galnolix.pcmdb.model.IMagazyn;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.pcraporty.hurtownia.data.entity.TDWMagazyn;
import eu.galnolix.pcraporty.reports.tiles.data.ITileData;
import eu.galnolix.pcraporty.reports.tiles.data.TAbstractKasjerTile;
import eu.galnolix.pcraporty.reports.tiles.data.TAbstractMagazynTile;
import eu.galnolix.pcraporty.reports.tiles.data.TAbstractTileData;
import eu.galnolix.pcraporty.reports.tiles.data.TAbstractTileEngine;
import eu.galnolix.pcraporty.reports.tiles.data.TileSortPropertyEnum;
import eu.galnolix.pcutils.TObjectUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TPCM7TileEngine extends TAbstractTileEngine {

    public TPCM7TileEngine(TJPADatabase db) {
        super(db);
    }

    @Override
    public void refreshTile(ITileData tileData) {
        // Warehouse tiles are matched on the PCM7 class but cashier tiles on the abstract base;
        // any other tile is left unchanged.
        if (tileData instanceof TPCM7MagazynTile) {
            countTileParams((TAbstractTileData) tileData);
        } else if (tileData instanceof TAbstractKasjerTile) {
            countKasjerTileParams((TAbstractKasjerTile) tileData);
        }
    }

    @Override
    public List<? extends TAbstractKasjerTile> getKasjerzyDlaMagazynu(TAbstractMagazynTile magazynTile) {
       try {
            // Passes no filter; if a tile cannot be instantiated the error is swallowed and null
            // is returned.
            return (List<TPCM7KasjerTile>) getKasjerzy(null, TUzytkownik.class, TPCM7KasjerTile.class, magazynTile.getId());
        } catch (InstantiationException | IllegalAccessException ex) {
            //ignore
        }

        return null;
    }

    @Override
    public <T extends TEntity & IKasjer, X extends TAbstractKasjerTile> List<X> getKasjerzy(
            IJPQLFilter filter, Class<T> entityType, Class<X> tileType, Object parentId
    ) throws InstantiationException, IllegalAccessException {

        List<T> kasjerzy = jpaDb.getEntityList(entityType, filter, null);
        List<X> kasjerTiles = new LinkedList<>();

        for (T kasjer : kasjerzy) {
            // The parent id must be set before the counting step, because the cashier tile's query
            // binds ?1 from it.
            kasjer.setParentId(parentId);

            // Needs an accessible no-argument constructor; failures propagate to the caller.
            X kasjerTile = tileType.newInstance();
            kasjerTile.setKasjer(kasjer);
            kasjerTile.setSortAsc(true);
            kasjerTile.setTileSortProperty(TileSortPropertyEnum.NAZWA);

            setAppriopriateKasjerParentId(kasjerTile, parentId, kasjer);

            countKasjerTileParams(kasjerTile);
            kasjerTiles.add(kasjerTile);
        }

        //add sumaryczny kafelek dla kasjerow
        if (!TObjectUtil.nullOrEmpty(kasjerTiles)) {
            X suma = tileType.newInstance();
            suma.setKasjer(createFakeKasjer());
            // The summary is computed before it joins the list, so it does not count itself.
            countSumaDlaKasjerow(kasjerTiles, suma);
            kasjerTiles.add(suma);

            Collections.sort(kasjerTiles);
        }
        return kasjerTiles;
    }

    public List<TPCM7MagazynTile> getMagazyny() {
        return getMagazynyTemplate(null, TDWMagazyn.class, TPCM7MagazynTile.class, "nazwa");
    }

    public List<TPCM7MagazynTile> getMagazynyPlusSuma() {
        List<TPCM7MagazynTile> magazyny = getMagazyny();
        // The summary is made from the plain warehouse list, then given a fake warehouse and added
        // before sorting.
        TPCM7MagazynTile magazynTile = getSuma(magazyny, TPCM7MagazynTile.class);
        magazynTile.setMagazyn(createFakeMagazyn());
        magazyny.add(magazynTile);

        Collections.sort(magazyny);

        return magazyny;
    }

   private IMagazyn createFakeMagazyn() {
        TDWMagazyn magazyn = new TDWMagazyn();
        magazyn.setNazwa("Sumarycznie ");
        // Named Sumarycznie with id -1 for the summary tile.
        magazyn.setMagId(-1L);
        return magazyn;
    }

    @Override
    public <T extends TAbstractTileData> List<T> getChildren(ITileData tileData, Class<T> type) {
        // Only cashier children are supported, and tileData is assumed to be a warehouse tile;
        // other types give null.
        if (TAbstractKasjerTile.class.equals(type)) {
            return (List<T>) (List) getKasjerzyDlaMagazynu((TAbstractMagazynTile) tileData);
        }

        return null;
    }

    @Override
    protected IKasjer createFakeKasjer() {
        TUzytkownik uzytkownik = new TUzytkownik();
        uzytkownik.setNazwisko("Sumarycznie ");
        return uzytkownik;
    }

    @Override
    protected void setAppriopriateKasjerParentId(TAbstractKasjerTile tile, Object externalParentId, IKasjer kasjer) {
        // The kasjer argument is not used; the parent id is taken as given.
        tile.setParentId(externalParentId);
    }
}
