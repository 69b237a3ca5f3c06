/*
 * Shop-specific tile engine that builds the hierarchy of shop-group tiles from customer parameters
 * and their values, the shop tiles inside a group, and the cashier tiles inside a shop. Each level
 * is restricted to shops on which the current user holds a non-zero privilege. Group figures come
 * from one native query over all member shop ids, run by countGrupaTileParams. getChildren and
 * refreshTile dispatch on the tile type to the matching builder or counter.
 */
package eu.galnolix.pcraporty.reports.tiles.data;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.TJPQLSorter;
import eu.galnolix.pcmdb.model.IKasjer;
import eu.galnolix.pcmdb.model.TKthParWartosc;
import eu.galnolix.pcmdb.model.TKthParam;
import eu.galnolix.pcmdb.model.TKthWartosc;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcmdb.model.TSklepUzytkownik;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TApplication;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TTileEngine extends TAbstractTileEngine {

    /**
     * Id given to the synthetic group that collects shops belonging to no group.
     */
    public static final short SKLEPY_NIEPRZ_ID = -5;

    public TTileEngine(TJPADatabase jpaDb) {
        super(jpaDb);
    }

    /**
     * Cashier record standing in for the summary row; only its surname is set.
     */
    @Override
    protected TSklepUzytkownik createFakeKasjer() {
        TSklepUzytkownik kasjer = new TSklepUzytkownik();
        kasjer.setNazwisko("Sumarycznie ");
        return kasjer;
    }

    @Override
    public void refreshTile(ITileData tileData) {

        // Null and summary tiles are skipped. Every other tile is recounted by the counter for its
        // type, and a type matching none of the three branches is left unchanged.
        if (tileData != null && !tileData.isSumTile()) {
            if (tileData instanceof TGrupaSklepowTile) {
                countGrupaTileParams((TGrupaSklepowTile) tileData);
            } else if (tileData instanceof TSklepTile) {
                countTileParams((TSklepTile) tileData);
            } else if (tileData instanceof TAbstractKasjerTile) {
                countKasjerTileParams((TAbstractKasjerTile) tileData);
            }
        }
    }

    /**
     * Each parameter with wymagany equal to 0, taken in kolejnosc order, becomes a parent tile,
     * and its value list forms the subgroups. The parent carries the subgroups' totals and shop
     * ids. For example, two such parameters give two parent entries, followed by the unassigned
     * group if any shops lack a group, and then the overall sum.
     */
    public Map<TGrupaSklepowTile, List<TGrupaSklepowTile>> getGrupySklepow() {
        Map<TGrupaSklepowTile, List<TGrupaSklepowTile>> grupySklepow = new LinkedHashMap<>();

        TJPQLSorter sorter = new TJPQLSorter();

        sorter.addPropertySorter(TKthParam.class, "kolejnosc", true);
        IJPQLFilter filter = TJPQLFilterFactory.equal(TKthParam.class, "wymagany", (short) 0);

        List<TKthParam> params = jpaDb.getEntityList(TKthParam.class, filter, sorter);

        for (TKthParam p : params) {

            sorter = new TJPQLSorter();
            sorter.addPropertySorter(TKthParWartosc.class, "kolejnosc", true);
            filter = TJPQLFilterFactory.equal(TKthParWartosc.class, "param.kthParId", p.getKthParId());

            List<TKthParWartosc> parWartosci = jpaDb.getEntityList(TKthParWartosc.class, filter, sorter);

            List<TGrupaSklepowTile> podGrupy = getPodGrupySklepow(parWartosci);

            setTilesParentId(p.getKthParId(), podGrupy);
            grupySklepow.put(this.createParentGrupaSklepowTile(p.getKthParId(), p.getNazwa(), podGrupy), podGrupy);

        }

        List<Long> sklepyBezGrupyIds = getSklepyBezGrupyIds();

        // The unassigned group is added only when at least one real group exists, so a database
        // without group parameters yields no lone unassigned entry.
        if (!TObjectUtil.nullOrEmpty(sklepyBezGrupyIds) && !TObjectUtil.nullOrEmpty(grupySklepow)) {
            grupySklepow.put(createGrupaSklepowNieprzypisanych(sklepyBezGrupyIds), new ArrayList<>());
        }

        if (!TObjectUtil.nullOrEmpty(grupySklepow)) {
            // The overall sum covers every key added so far, including the unassigned group, and
            // is marked as a parent like the other keys.
            TGrupaSklepowTile suma = getSuma(grupySklepow.keySet(), TGrupaSklepowTile.class);
            suma.setParent(true);
            grupySklepow.put(suma, new ArrayList<>());
        }

        return TObjectUtil.invertMap(grupySklepow);
    }

    /**
     * The tile is zeroed and then counted straight from its shop ids, because this group has no
     * subgroups to sum.
     */
    private TGrupaSklepowTile createGrupaSklepowNieprzypisanych(List<Long> sklepyBezGrupyIds) {
        TGrupaSklepowTile grupaSklepow = new TGrupaSklepowTile();
        grupaSklepow.setNazwaGrupy("Sklepy nie przypisane do żadnej grupy");
        grupaSklepow.setParent(true);
        zeroParams(grupaSklepow);
        grupaSklepow.setSklepIds(sklepyBezGrupyIds);
        grupaSklepow.setId(SKLEPY_NIEPRZ_ID);
        countGrupaTileParams(grupaSklepow);
        return grupaSklepow;
    }

    /**
     * Unlike the unassigned group, the parent is not queried. Its cash, receipt count and turnover
     * are copied from the sum of its subgroups, and its shop ids are the concatenation of theirs.
     */
    private TGrupaSklepowTile createParentGrupaSklepowTile(Object id, String nazwaGrupy, List<TGrupaSklepowTile> podGrupy) {
        TGrupaSklepowTile parentGrupaSklepowTile = new TGrupaSklepowTile();
        parentGrupaSklepowTile.setNazwaGrupy(nazwaGrupy);
        parentGrupaSklepowTile.setParent(true);
        zeroParams(parentGrupaSklepowTile);
        TGrupaSklepowTile suma = getSuma(podGrupy, TGrupaSklepowTile.class);
        parentGrupaSklepowTile.setGotowka(suma.getGotowka());
        parentGrupaSklepowTile.setIloscPar(suma.getIloscPar());
        parentGrupaSklepowTile.setUtarg(suma.getUtarg());
        parentGrupaSklepowTile.setSklepIds(getSklepIds(podGrupy));
        parentGrupaSklepowTile.setId(id);
        return parentGrupaSklepowTile;
    }

    /**
     * Returns ids of shops on which the current user has a non-zero privilege and that have no
     * TKthWartosc row. The user id is spliced into the query text in place of ?1.
     */
    public List<Long> getSklepyBezGrupyIds() {
        return (List) jpaDb.getEntityIdList(TSklep.class, TJPQLFilterFactory.and(
                TJPQLFilterFactory.exists(TSklepTile.SQ_SKLEPY_UPR.replace("?1", "" + TApplication.getApp().getUserInfo().getUserId())),
                TJPQLFilterFactory.notExists(TSklepTile.SQ_SKLEPY_BEZ_GRUPY)),
                null
        );

    }

    /**
     * Concatenates the groups' shop ids in order and skips null or empty lists. Ids that appear in
     * several groups stay duplicated.
     */
    public List<Long> getSklepIds(List<TGrupaSklepowTile> grupySklepowTile) {
        List<Long> sklepIds = new ArrayList<>();
        for (TGrupaSklepowTile grupaSklepow : grupySklepowTile) {
            if (!TObjectUtil.nullOrEmpty(grupaSklepow.getSklepIds())) {
                sklepIds.addAll(grupaSklepow.getSklepIds());
            }
        }
        return sklepIds;
    }

    /**
     * Each parameter value becomes a subgroup that sorts by name ascending, holds the ids of shops
     * tagged with that value which the user may access, and is counted at once. A non-empty list
     * gets a sum tile appended and is then sorted. An empty input returns an empty list with no
     * sum.
     */
    public List<TGrupaSklepowTile> getPodGrupySklepow(List<TKthParWartosc> parWartosci) {
        List<TGrupaSklepowTile> podGrupy = new ArrayList<>();

        for (TKthParWartosc parWartosc : parWartosci) {
            TGrupaSklepowTile grupaSklepowTile = new TGrupaSklepowTile();
            grupaSklepowTile.setSortAsc(true);
            grupaSklepowTile.setTileSortProperty(TileSortPropertyEnum.NAZWA);
            grupaSklepowTile.setNazwaGrupy(parWartosc.getTekst());

            List<TKthWartosc> values = jpaDb.getEntityList(TKthWartosc.class,
                    TJPQLFilterFactory.and(
                            TJPQLFilterFactory.equal(TKthWartosc.class, TKthWartosc.P_KPWID, parWartosc.getKpwId()),
                            TJPQLFilterFactory.exists(
                                    "SELECT upr FROM TCentralaUprSklep upr  WHERE upr.sklep.kontrId = ???.id.kontrId  and upr.uzytkownik.uzId = ?1 and upr.typ <>0",
                                    TApplication.getApp().getUserInfo().getUserId())),
                    null
            );
            zeroParams(grupaSklepowTile);

            List<Long> sklepIds = getSklepIdsFromKth(values);
            grupaSklepowTile.setSklepIds(sklepIds);
            grupaSklepowTile.setId(parWartosc.getKpwId());
            countGrupaTileParams(grupaSklepowTile);

            podGrupy.add(grupaSklepowTile);
        }

        if (!TObjectUtil.nullOrEmpty(podGrupy)) {
            podGrupy.add(getSuma(podGrupy, TGrupaSklepowTile.class));
            Collections.sort(podGrupy);
        }

        return podGrupy;
    }

    public List<Long> getSklepIdsFromKth(List<TKthWartosc> values) {
        List<Long> sklepIds = new ArrayList<>();

        if (!TObjectUtil.nullOrEmpty(values)) {
            for (TKthWartosc value : values) {
                sklepIds.add(value.getId().getKontrId());
            }
        }

        return sklepIds;
    }

    /**
     * Loads the group's shops as tiles. A non-empty result gets a summary tile bound to the
     * placeholder shop with kontrId -1, is passed to setTilesParentId with the group's id, and is
     * then sorted.
     */
    public List<TSklepTile> getSklepyDlaGrupy(TGrupaSklepowTile grupaSklepowTile) {
        // an id list that matches no shop keeps the IN clause valid when the group is empty
        List<TSklepTile> sklepTiles = getSklepy(
                TJPQLFilterFactory.in(TSklep.class, "kontrId",
                        !TObjectUtil.nullOrEmpty(grupaSklepowTile.getSklepIds())
                        ? (Collection) grupaSklepowTile.getSklepIds() : (Collection) Arrays.asList(-1))
        );

        if (!TObjectUtil.nullOrEmpty(sklepTiles)) {
            TSklepTile suma = getSuma(sklepTiles, TSklepTile.class);
            suma.setMagazyn(createFakeSklep());
            sklepTiles.add(suma);
            setTilesParentId(grupaSklepowTile.getId(), sklepTiles);
            Collections.sort(sklepTiles);
        }

        return sklepTiles;
    }

    /**
     * The privilege check is always applied: with a null filter it is the only condition,
     * otherwise it is ANDed with the caller's filter.
     */
    public List<TSklepTile> getSklepy(IJPQLFilter filter) {
        IJPQLFilter privilegeFilter = TJPQLFilterFactory.exists(
                "select u.centralaUprSklepPK.sklepId from TCentralaUprSklep u where u.centralaUprSklepPK.sklepId = ???.kontrId and u.centralaUprSklepPK.uzId = ?1 and u.typ <> 0",
                TApplication.getApp().getUserInfo().getUserId());
        filter = filter == null ? privilegeFilter : TJPQLFilterFactory.and(filter, privilegeFilter);
        return getMagazynyTemplate(filter, TSklep.class, TSklepTile.class, "nazwa");
    }

    /**
     * Unlike getSklepyDlaGrupy, this adds the sum tile without checking whether any shops were
     * found.
     */
    public List<TSklepTile> getSklepyPlusSuma() {
        List<TSklepTile> sklepy = getSklepy(null);
        TSklepTile suma = getSklepySuma(sklepy);
        suma.setMagazyn(createFakeSklep());
        sklepy.add(suma);
        Collections.sort(sklepy);
        return sklepy;
    }

    /**
     * Placeholder shop with kontrId -1 that is attached to sum tiles.
     */
    private TSklep createFakeSklep() {
        TSklep sklep = new TSklep();
        sklep.setKontrId(-1L);
        return sklep;
    }

    public TSklepTile getSklepySuma(List<TSklepTile> sklepy) {
        return getSuma(sklepy, TSklepTile.class);
    }

    @Override
    public List<TKasjerTile> getKasjerzyDlaMagazynu(TAbstractMagazynTile sklepTile) {
        return getKasjerzyDlaSklepu(sklepTile.getId());
    }

    /**
     * Cashiers are selected by the shop id held in TSklepUzytkownik's primary key. Reflection
     * failures while building the tiles are swallowed and yield null instead of a list.
     */
    public List<TKasjerTile> getKasjerzyDlaSklepu(Object sklepId) {
        try {
            return getKasjerzy(TJPQLFilterFactory.equal(TSklepUzytkownik.class, "primaryKey.sklepId", sklepId),
                    TSklepUzytkownik.class, TKasjerTile.class, sklepId);

        } catch (InstantiationException | IllegalAccessException e) {
        }
        return null;
    }

    /**
     * One native query covers all member shops, using their ids joined by commas and today's date.
     * The result goes through countBasicParams and is then written to the tile. With no shop ids
     * nothing runs, so the tile keeps whatever figures it already had.
     */
    private void countGrupaTileParams(TGrupaSklepowTile grupaSklepowTile) {
        Collection<Object> sklepIds = (Collection) grupaSklepowTile.getSklepIds();

        if (!TObjectUtil.nullOrEmpty(sklepIds)) {
            ResultSet grupaTileResult = getQueryResultSet(TSklepTile.NSQL_GET_BY_ID, TObjectUtil.getElementsSeparatedByComa(sklepIds), DateUtil.dateInJDBCFormat(DateUtil.today()));
            countBasicParams(grupaTileResult, false);
            setCountedValues(grupaSklepowTile);
        }
    }

    /**
     * Types are compared for exact equality, so a subclass passed as type matches neither branch;
     * any other type returns null.
     */
    @Override
    public <T extends TAbstractTileData> List<T> getChildren(ITileData tileData, Class<T> type) {

        if (TAbstractKasjerTile.class.equals(type)) {
            return (List<T>) getKasjerzyDlaMagazynu((TAbstractMagazynTile) tileData);
        }

        if (TSklepTile.class.equals(type)) {
            return (List<T>) getSklepyDlaGrupy((TGrupaSklepowTile) tileData);
        }

        return null;
    }

    /**
     * The external parent id is ignored; the cashier's own parent id is used.
     */
    @Override
    protected void setAppriopriateKasjerParentId(TAbstractKasjerTile tile, Object externalParentId, IKasjer kasjer) {
        tile.setParentId(kasjer.getParentId());
    }

}
