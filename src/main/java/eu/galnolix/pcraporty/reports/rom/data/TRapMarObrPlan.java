/*
 * Maps one margin and turnover plan row of table RapMarObrPlan, keyed by year, update unit,
 * optional store group and optional store, and holds the native SQL that rolls plan figures up
 * into aggregate rows. Rows with neither sklepId nor grupaSklepowId are whole-chain totals, rows
 * with grupaSklepowId are group totals fed from store rows whose store belongs to the group, and
 * the tree view hangs plans under negated years. Each update statement is built once, in
 * declaration order, by filling the ?id, ?additionalCondition and ?mainCondition markers of two
 * templates: one for the plan table and one for the per-group RapMarObrPlanGrupa lines.
 * Markets-mode variants then swap the source column from grupaSklepowId to sklepId, and the
 * DELETE, MODIFY and REFRESH variants differ in which plan ids ?1 excludes and which years and
 * units they target.
 */
package eu.galnolix.pcraporty.reports.rom.data;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ATreeStructure;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TKthParWartosc;
import eu.galnolix.pcmdb.model.TSklep;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

/**
 * The unique constraint allows one plan per combination of year, unit, group and store;
 * ATreeStructure takes rok as the parent property and the two named queries below to build the
 * year-to-plan tree.
 */
@Entity
@Table(name = "RapMarObrPlan",
        uniqueConstraints = @UniqueConstraint(
        columnNames = {"rok", "jednostkaAktualizacji", "grupaSklepowId", "sklepId"}))
@ATreeStructure(parentIdProperty = TRapMarObrPlan.P_ROK,
        rootIdsFilterClause = "", joinPropertyId = "",
        rootIdsQueryName = TRapMarObrPlan.NQ_FIND_ROOT_IDS,
        childrenIdsQueryName = TRapMarObrPlan.NQ_FIND_CHILDREN_IDS)
@NamedQueries({
    // Tree roots are negated years, so rok 2024 gives root id -2024 and a root never equals a plan
    // id. The children query compares the negated rok with ?1 and returns that year's plan ids,
    // ordered by opis descending.
    @NamedQuery(name = TRapMarObrPlan.NQ_FIND_ROOT_IDS,
    query = "SELECT DISTINCT -1*r." + TRapMarObrPlan.P_ROK
    + " FROM TRapMarObrPlan r ORDER BY r." + TRapMarObrPlan.P_ROK + " "),
    @NamedQuery(name = TRapMarObrPlan.NQ_FIND_CHILDREN_IDS,
    query = "SELECT r." + TRapMarObrPlan.P_RAP_MAR_OBR_PLAN_ID + " FROM TRapMarObrPlan "
    + " r WHERE -1*r.rok=?1 ORDER BY r." + TRapMarObrPlan.P_OPIS + " DESC")
})
public class TRapMarObrPlan extends TEntity implements IMarginReportData {

    private static final long serialVersionUID = 1L;

    // These property-name constants are spliced into the annotations and the query strings, so
    // renaming a property means changing its constant too.
    public static final String P_RAP_MAR_OBR_PLAN_ID = "rapMarObrPlanId";
    public static final String P_ROK = "rok";
    public static final String P_JEDNOSTKA_AKTUALIZACJI = "jednostkaAktualizacji";
    public static final String P_MARZA_OGOLEM = "marzaOgolem";
    public static final String P_OBROT_OGOLEM = "obrotOgolem";
    public static final String P_ILOSC_KLIENTOW = "iloscKlientow";
    public static final String P_OPIS = "opis";
    public static final String P_SKLEP_ID = "sklepId";
    public static final String P_SKLEP_NAZWA = "sklepNazwa";
    public static final String P_OKRES = "okres";

    //- other properties names constants ---------------------------------------
    public static final String P_GRUPA_SKLEPOW_ID = "grupaSklepowId";
    public static final String P_GRUPA_SKLEPOW = "grupaSklepow";
    // A dotted path through the grupaSklepow relation to its kolejnosc property, not a column of
    // this table.
    public static final String P_GRUPA_SKLEPOW_KOLEJNOSC = "grupaSklepow.kolejnosc";

//- sql and jpql blocks ------------------------------------------------------
    public static final String NSQL_ROK_JEDNOSTKA_QUERY_PART
            = " AND rok IN( select p.rok FROM RapMarObrPlan p WHERE p.rapMarObrPlanId IN (?1) )"
            + " AND jednostkaAktualizacji IN ( select p.jednostkaAktualizacji FROM RapMarObrPlan p "
            + "WHERE p.rapMarObrPlanId IN (?1) )";

    // ?sklepAlias is replaced with the alias of the source row; the clause keeps only source rows
    // whose store has a KthWartosc link to the group of the row being updated, which is referenced
    // by the bare UPDATE table name RapMarObrPlan.
    public static final String NSQL_SKLEP_ID_IN_GRUPA_SKLEPOW_PART_FOR_ALL
            = " AND EXISTS (SELECT 1 FROM KthWartosc kw WHERE kw.kontrId = ?sklepAlias.sklepId"
            + " AND kw.kpwId = RapMarObrPlan.grupaSklepowId ) \r\n";

    // Same store-in-group test for the group-line template, where the target plan is the joined
    // alias rp rather than the UPDATE table.
    public static final String NSQL_SKLEP_ID_IN_GRUPA_SKLEPOW_PART_FOR_GROUPS
            = " AND EXISTS (SELECT 1 FROM KthWartosc kw WHERE kw.kontrId = ?sklepAlias.sklepId"
            + " AND kw.kpwId = rp.grupaSklepowId ) \r\n";

    // Drops the plan ids in ?1 from the source rows; the BY_MODIFY variants strip or rename the
    // sp. prefix so that the exclusion applies to the target rows instead.
    public static final String NSQL_RAP_MAR_OBR_PLAN_ID_NOT_IN
            = " AND sp.rapMarObrPlanId NOT IN (?1) ";

    // Plan template: each target row gets obrotOgolem as the sum and marzaOgolem as the plain
    // average of rows with the same unit, year and okres whose ?id column is not null, with nulls
    // counted as 0 and an empty set giving 0. Example: store rows with turnover 100 and 50 and
    // margins 20 and 30 give 150 and 25. ?mainCondition is the whole WHERE clause, so it must not
    // start with AND.
    public static final String NSQL_UPDATE_ALL_BASE
            = "update RapMarObrPlan \r\n "
            + "set obrotOgolem = ISNULL((SELECT SUM(ISNULL(sp.obrotOgolem,0)) from RapMarObrPlan sp WHERE \r\n "
            + "?id IS NOT NULL  AND sp.jednostkaAktualizacji = RapMarObrPlan.jednostkaAktualizacji \r\n "
            + "AND sp.rok = RapMarObrPlan.rok and sp.okres = RapMarObrPLan.okres  ?additionalCondition\t),0) ,\r\n "
            + "marzaOgolem = ISNULL((SELECT AVG(ISNULL(sp.marzaOgolem,0)) from RapMarObrPlan sp WHERE \r\n "
            + "?id IS NOT NULL AND sp.jednostkaAktualizacji = RapMarObrPlan.jednostkaAktualizacji \r\n "
            + "AND sp.rok = RapMarObrPlan.rok AND sp.okres = RapMarObrPlan.okres ?additionalCondition \t),0)\r\n "
            + "WHERE ?mainCondition";

    // Group-line template: for each RapMarObrPlanGrupa line of a target plan rp, sprzedaz and
    // ilosc become sums and marza the average over lines with the same rapMarObrGrupaId whose plan
    // p has rp's year and unit and a non-null ?id column; unlike the plan template it does not
    // match okres. ?mainCondition follows a fixed join predicate, so each replacement starts with
    // AND or is empty.
    public static final String NSQL_UPDATE_GROUPS_BASE
            = " update RapMarObrPlanGrupa \r\n "
            + "SET sprzedaz = \r\n "
            + "ISNULL((\r\n "
            + "SELECT sum(isnull(sp.sprzedaz,0)) from RapMarObrPlanGrupa sp JOIN RapMarObrPlan p ON (p.rapMarObrPlanId = sp.rapMarObrPlanId) \r\n"
            + "WHERE ?id IS NOT NULL and p.rok = rp.rok and p.jednostkaAktualizacji = rp.jednostkaAktualizacji "
            + " AND sp.rapMarObrGrupaId = RapMarobrPlanGrupa.rapMarObrGrupaId ?additionalCondition \r\n\r\n ),0),\r\n"
            + "ilosc = \r\n "
            + "isnull((\r\n "
            + "SELECT SUM(ISNULL(sp.ilosc,0)) from RapMarObrPlanGrupa sp JOIN RapMarobrPlan p ON (p.rapMarObrPlanId = sp.rapMarObrPlanId) \r\n"
            + "WHERE ?id IS NOT NULL and p.rok = rp.rok and p.jednostkaAktualizacji = rp.jednostkaAktualizacji \r\n "
            + "AND sp.rapMarObrGrupaId = RapMarobrPlanGrupa.rapMarObrGrupaId ?additionalCondition \r\n\r\n ),0),"
            + "marza = \r\n "
            + "ISNULL((\r\n "
            + "SELECT AVG(ISNULL(sp.marza,0)) from RapMarObrPlanGrupa sp JOIN RapMarobrPlan p ON (p.rapMarObrPlanId = sp.rapMarObrPlanId) \r\n"
            + "WHERE ?id IS NOT NULL and p.rok = rp.rok and p.jednostkaAktualizacji = rp.jednostkaAktualizacji \r\n "
            + "AND sp.rapMarObrGrupaId = RapMarobrPlanGrupa.rapMarObrGrupaId ?additionalCondition \r\n\r\n ),0) "
            + "FROM RapMarObrPlan rp    WHERE RapMarObrPlanGrupa.rapMarObrPlanId = rp.rapMarObrPlanId ?mainCondition ";

    // ?1 takes the list of plan ids to delete; the BY_DELETE updates read year and unit from these
    // same rows, so they must run while the rows still exist, or their IN subqueries come back
    // empty and nothing is updated.
    public static final String NSQL_DELETE_BY_ID = "DELETE FROM RapMarObrPlan WHERE rapMarObrPlanId IN (?1)";

    //- named queries names constants ------------------------------------------
    public static final String NQ_FIND_ROOT_IDS = "TRapMarObrPlan.findRootIds";
    public static final String NQ_FIND_CHILDREN_IDS = "TRapMarObrPlan.findChildrenIds";

//- grupaSklepow -----------------------------------------------------------
    public static final String NSQL_NOT_EXISTSING_GROUPS = "SELECT DISTINCT kpw.kpwId FROM "
            + "KthParWartosc kpw JOIN KthWartosc kw ON (kw.kpwId = kpw.kpwId) WHERE "
            + " kw.kontrId IN (?1) AND NOT EXISTS (SELECT 1 FROM RapMarObrPlan p WHERE "
            + "p.grupaSklepowId = kpw.kpwId AND p.rok = ?2 AND p.jednostkaAktualizacji = ?3)  AND kpw.kthParId =?4 ";

    // Whole-chain rows of year ?1 and unit ?2 get the totals of every row that has a group set,
    // that is the group totals rather than the store rows.
    public static final String NSQL_UPDATE_FOR_ALL = NSQL_UPDATE_ALL_BASE
            .replace("?id", "sp.grupaSklepowId")
            .replace("?additionalCondition", "").replace("?mainCondition",
                    "sklepId IS NULL AND grupaSklepowId IS NULL AND rok = ?1 "
                    + "AND jednostkaAktualizacji = ?2");

    // Markets mode sums store rows instead. It has to be declared after NSQL_UPDATE_FOR_ALL,
    // because static fields are initialized in textual order and a forward reference would not
    // compile.
    public static final String NSQL_UPDATE_FOR_ALL_MARKETS_MODE = changeToMarketsModeQueryForAll(NSQL_UPDATE_FOR_ALL);

    // Group lines of the whole-chain plans for year ?1 and unit ?2 are recomputed from the group
    // lines of plans that have a group.
    public static final String NSQL_UPDATE_GROUPS_FOR_ALL = NSQL_UPDATE_GROUPS_BASE
            .replace("?id", "p.grupaSklepowId")
            .replace("?additionalCondition", "")
            .replace("?mainCondition",
                    " AND rp.rok = ?1 AND rp.jednostkaAktualizacji = ?2 "
                    + "AND rp.sklepId IS NULL AND rp.grupaSklepowId IS NULL ");
    public static final String NSQL_UPDATE_GROUPS_FOR_ALL_MARKETS_MODE = changeToMarketsModeQueryForGroups(NSQL_UPDATE_GROUPS_FOR_ALL);

    // Each group row of year ?1 and unit ?2 gets the sum and average of the store rows whose store
    // is linked to that group; whole-chain rows are not touched because their grupaSklepowId is
    // null.
    public static final String NSQL_UPDATE_FOR_GROUP_STORES = NSQL_UPDATE_ALL_BASE
            .replace("?id", "sp.sklepId")
            .replace("?additionalCondition",
                    NSQL_SKLEP_ID_IN_GRUPA_SKLEPOW_PART_FOR_ALL.replace("?sklepAlias", "sp"))
            .replace("?mainCondition",
                    " grupaSklepowId IS NOT NULL AND rok = ?1 AND jednostkaAktualizacji = ?2");

    // Group-line counterpart of NSQL_UPDATE_FOR_GROUP_STORES, taking the same year ?1 and unit ?2.
    public static final String NQ_UPDATE_GROUPS_FOR_GROUP_STORES
            = NSQL_UPDATE_GROUPS_BASE.replace("?id", "p.sklepId")
            .replace("?additionalCondition",
                    NSQL_SKLEP_ID_IN_GRUPA_SKLEPOW_PART_FOR_GROUPS.replace("?sklepAlias", "p"))
            .replace("?mainCondition"
                    , " AND rp.rok = ?1 AND rp.jednostkaAktualizacji = ?2 AND rp.grupaSklepowId IS NOT NULL");

    // Used when plans are deleted: ?1 both drops the deleted rows from the sums and, through
    // NSQL_ROK_JEDNOSTKA_QUERY_PART, picks the years and units to recompute. Year and unit are
    // matched independently, so deleting a 2024 unit-1 plan and a 2025 unit-2 plan also recomputes
    // 2024 unit 2 and 2025 unit 1.
    public static final String NSQL_UPDATE_FOR_ALL_BY_DELETE
            = NSQL_UPDATE_ALL_BASE
            .replace("?id", "sp.grupaSklepowId")
            .replace("?additionalCondition",
                    NSQL_RAP_MAR_OBR_PLAN_ID_NOT_IN)
            .replace("?mainCondition",
                    " sklepId IS NULL AND grupaSklepowId IS NULL "
                    + NSQL_ROK_JEDNOSTKA_QUERY_PART
            );

    // Same deletion rollup, but it sums store rows instead of group rows.
    public static final String NSQL_UPDATE_FOR_ALL_BY_DELETE_MARKETS_MODE
            = changeToMarketsModeQueryForAll(NSQL_UPDATE_FOR_ALL_BY_DELETE);

    // Store-to-group recalculation after deletion; inside the subqueries the NOT IN exclusion is
    // placed before the store-in-group EXISTS test.
    public static final String NSQL_UPDATE_FOR_GROUP_STORES_BY_DELETE
            = NSQL_UPDATE_ALL_BASE
            .replace("?id", "sp.sklepId")
            .replace("?additionalCondition",
                    NSQL_RAP_MAR_OBR_PLAN_ID_NOT_IN + NSQL_SKLEP_ID_IN_GRUPA_SKLEPOW_PART_FOR_ALL.replace("?sklepAlias", "sp"))
            .replace("?mainCondition",
                    " grupaSklepowId IS NOT NULL "
                    + NSQL_ROK_JEDNOSTKA_QUERY_PART
            );

    // Method calls bind tighter than +, so the rp. prefix is added only inside
    // NSQL_ROK_JEDNOSTKA_QUERY_PART, and the leading space leaves p.rok and
    // p.jednostkaAktualizacji in its subqueries unchanged.
    public static final String NSQL_UPDATE_GROUPS_FOR_ALL_BY_DELETE = NSQL_UPDATE_GROUPS_BASE
            .replace("?id", "p.grupaSklepowId")
            .replace("?additionalCondition",
                    NSQL_RAP_MAR_OBR_PLAN_ID_NOT_IN)
            .replace("?mainCondition",
                    " AND rp.grupaSklepowId IS NULL AND rp.sklepId IS NULL " + NSQL_ROK_JEDNOSTKA_QUERY_PART
                    .replace(" rok", " rp.rok").replace(" jednostkaAktualizacji", " rp.jednostkaAktualizacji")
            );

    public static final String NSQL_UPDATE_GROUPS_FOR_ALL_BY_DELETE_MARKETS_MODE
            = changeToMarketsModeQueryForGroups(NSQL_UPDATE_GROUPS_FOR_ALL_BY_DELETE);

    // Group lines of group plans after deletion; the deleted plans' lines are left out of the
    // sources.
    public static final String NSQL_UPDATE_GROUPS_FOR_GROUP_STORES_BY_DELETE = NSQL_UPDATE_GROUPS_BASE
            .replace("?id", "p.sklepId")
            .replace("?additionalCondition",
                    NSQL_RAP_MAR_OBR_PLAN_ID_NOT_IN
                    + NSQL_SKLEP_ID_IN_GRUPA_SKLEPOW_PART_FOR_GROUPS.replace("?sklepAlias", "p")
            )
            .replace("?mainCondition",
                    " AND rp.grupaSklepowId IS NOT NULL "
                    + NSQL_ROK_JEDNOSTKA_QUERY_PART.replace(" rok", " rp.rok").replace(" jednostkaAktualizacji", " rp.jednostkaAktualizacji")
            );
    // Used after plans are modified: all source rows are kept, while the modified ids in ?1 are
    // removed from the targets. The sp. prefix is stripped so the column belongs to the UPDATE
    // table, and only the years and units of those ids are recomputed.
    public static final String NSQL_UPDATE_FOR_ALL_BY_MODIFY
            = NSQL_UPDATE_ALL_BASE
            .replace("?id", "sp.grupaSklepowId")
            .replace("?additionalCondition", "")
            .replace("?mainCondition"
                    , "sklepId IS NULL AND grupaSklepowId IS NULL" + NSQL_RAP_MAR_OBR_PLAN_ID_NOT_IN.replace("sp.", "")
                    + NSQL_ROK_JEDNOSTKA_QUERY_PART
            );

    public static final String NSQL_UPDATE_FOR_ALL_BY_MODIFY_MARKETS_MODE
            = changeToMarketsModeQueryForAll(NSQL_UPDATE_FOR_ALL_BY_MODIFY);

    // Same modify rule, applied to group rows that are fed from their stores.
    public static final String NSQL_UPDATE_FOR_GROUP_STORES_BY_MODIFY
            = NSQL_UPDATE_ALL_BASE
            .replace("?id", "sp.sklepId")
            .replace("?additionalCondition",
                    NSQL_SKLEP_ID_IN_GRUPA_SKLEPOW_PART_FOR_ALL.replace("?sklepAlias", "sp"))
            .replace("?mainCondition",
                    " grupaSklepowId IS NOT NULL "
                    + NSQL_RAP_MAR_OBR_PLAN_ID_NOT_IN.replace("sp.", "")
                    + NSQL_ROK_JEDNOSTKA_QUERY_PART
            );

    // Here the exclusion is renamed to rp. because in the group-line template the target plan is
    // the joined alias.
    public static final String NSQL_UPDATE_GROUPS_FOR_ALL_BY_MODIFY
            = NSQL_UPDATE_GROUPS_BASE
            .replace("?id", "p.grupaSklepowId")
            .replace("?additionalCondition", "")
            .replace("?mainCondition",
                    " AND rp.grupaSklepowId IS NULL AND rp.sklepId IS NULL  "
                    + NSQL_RAP_MAR_OBR_PLAN_ID_NOT_IN.replace("sp.", "rp.")
                    + NSQL_ROK_JEDNOSTKA_QUERY_PART
                    .replace(" rok", " rp.rok").replace(" jednostkaAktualizacji", " rp.jednostkaAktualizacji")
            );

    public static final String NSQL_UPDATE_GROUPS_FOR_ALL_BY_MODIFY_MARKETS_MODE
            = changeToMarketsModeQueryForGroups(NSQL_UPDATE_GROUPS_FOR_ALL_BY_MODIFY);

    public static final String NSQL_UPDATE_GROUPS_FOR_GROUP_STORES_BY_MODIFY
            = NSQL_UPDATE_GROUPS_BASE
            .replace("?id", "p.sklepId")
            .replace("?additionalCondition",
                    NSQL_SKLEP_ID_IN_GRUPA_SKLEPOW_PART_FOR_GROUPS.replace("?sklepAlias", "p")
            )
            .replace("?mainCondition",
                    " AND rp.grupaSklepowId IS NOT NULL "
                    + NSQL_RAP_MAR_OBR_PLAN_ID_NOT_IN.replace("sp.", "rp.")
                    + NSQL_ROK_JEDNOSTKA_QUERY_PART
                    .replace(" rok", " rp.rok").replace(" jednostkaAktualizacji", " rp.jednostkaAktualizacji")
            );

    // Refresh takes no parameters and recomputes the whole-chain rows of every year and unit in
    // one statement.
    public static final String NSQL_UPDATE_FOR_ALL_BY_REFRESH
            = NSQL_UPDATE_ALL_BASE
            .replace("?id", "sp.grupaSklepowId")
            .replace("?additionalCondition", "")
            .replace("?mainCondition"
                    , " grupaSklepowId IS NULL AND sklepId IS NULL"
            );

    public static final String NSQL_UPDATE_FOR_ALL_BY_REFRESH_MARKETS_MODE
            = changeToMarketsModeQueryForAll(NSQL_UPDATE_FOR_ALL_BY_REFRESH);

    // Recomputes every group row of every year and unit from the stores linked to its group.
    public static final String NSQL_UPDATE_FOR_GROUP_STORES_BY_REFRESH
            = NSQL_UPDATE_ALL_BASE
            .replace("?id", "sp.sklepId")
            .replace("?additionalCondition",
                    NSQL_SKLEP_ID_IN_GRUPA_SKLEPOW_PART_FOR_ALL.replace("?sklepAlias", "sp"))
            .replace("?mainCondition"
                    , "grupaSklepowId IS NOT NULL"
            );

    // Group-line refresh for all whole-chain plans, again with no year or unit filter.
    public static final String NSQL_UPDATE_GROUPS_FOR_ALL_BY_REFRESH
            = NSQL_UPDATE_GROUPS_BASE
            .replace("?id", "p.grupaSklepowId")
            .replace("?additionalCondition", "")
            .replace("?mainCondition", " AND rp.sklepId IS NULL AND rp.grupaSklepowId IS NULL ");

    public static final String NSQL_UPDATE_GROUPS_FOR_ALL_BY_REFRESH_MARKETS_MODE
            = changeToMarketsModeQueryForGroups(NSQL_UPDATE_GROUPS_FOR_ALL_BY_REFRESH);

    public static final String NSQL_UPDATE_GROUPS_FOR_GROUP_STORES_BY_REFRESH
            = NSQL_UPDATE_GROUPS_BASE
            .replace("?id", "p.sklepId")
            .replace("?additionalCondition",
                    NSQL_SKLEP_ID_IN_GRUPA_SKLEPOW_PART_FOR_GROUPS.replace("?sklepAlias", "p"))
            .replace("?mainCondition", " AND rp.grupaSklepowId IS NOT NULL ");

    // JPQL selecting the KthWartosc link between a plan's store and group ?1; ??? is not valid
    // JPQL, so it has to be replaced with the plan alias before the string is run.
    public static final String SQ_PLANY_SKLEPOW_DLA_GRUPY = "SELECT kw FROM TKthWartosc kw WHERE "
            + "kw.id.kontrId = ???." + TRapMarObrPlan.P_SKLEP_ID + " AND kw.id.kpwId =?1";

    // Returns the group id only when ?1 has a TCentralaUprGrupaSklepow entry for the plan's group
    // with typ other than 0, so an empty result means there is no such entry; ??? again stands
    // where the plan alias goes.
    public static final String JPQL_PLAN_IN_GRUPAUPR = "select u.primaryKey.grupaId from TCentralaUprGrupaSklepow "
            + "u where u.primaryKey.grupaId = ???." + P_GRUPA_SKLEPOW + ".kpwId"
            + " and u.primaryKey.uzId = ?1 and u.typ <> 0";

//- variables declaration------------------------------------------------------
    private Long rapMarObrPlanId;
    // sklepId and grupaSklepowId are the columns that get written; the sklep and grupaSklepow
    // relations are read-only views of the same columns.
    private Long sklepId;
    private Long grupaSklepowId;
    private Short rok;
    private Short jednostkaAktualizacji;
    private BigDecimal marzaOgolem;
    private BigDecimal obrotOgolem;
    private BigDecimal iloscKlientow;
    private String opis;
    private String okres;
    private TSklep sklep;
    private TKthParWartosc grupaSklepow;

    // Filled by the database identity column, so it stays null until the entity is persisted.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long getRapMarObrPlanId() {
        return rapMarObrPlanId;
    }

    public void setRapMarObrPlanId(Long rapMarObrPlanId) {
        this.rapMarObrPlanId = rapMarObrPlanId;
    }

    // A read-only join on sklepId: with insertable and updatable false, changing the store means
    // calling setSklepId, because setSklep alone leaves the column as it is.
    @ManyToOne
    @JoinColumn(name = TRapMarObrPlan.P_SKLEP_ID, referencedColumnName = "kontrId",
            updatable = false, insertable = false)
    public TSklep getSklep() {
        return sklep;
    }

    public void setSklep(TSklep sklep) {
        this.sklep = sklep;
    }

    @Override
    public Long getGrupaSklepowId() {
        return grupaSklepowId;
    }

    public void setGrupaSklepowId(Long grupaSklepowId) {
        this.grupaSklepowId = grupaSklepowId;
    }

    // Read-only in the same way as sklep; the written value lives in grupaSklepowId.
    @ManyToOne
    @JoinColumn(name = P_GRUPA_SKLEPOW_ID, referencedColumnName = "kpwId", insertable = false, updatable = false)
    public TKthParWartosc getGrupaSklepow() {
        return grupaSklepow;
    }

    public void setGrupaSklepow(TKthParWartosc grupaSklepow) {
        this.grupaSklepow = grupaSklepow;
    }

    public Short getRok() {
        return rok;
    }

    public void setRok(Short rok) {
        this.rok = rok;
    }

    public Short getJednostkaAktualizacji() {
        return jednostkaAktualizacji;
    }

    public void setJednostkaAktualizacji(Short jednostkaAktualizacji) {
        this.jednostkaAktualizacji = jednostkaAktualizacji;
    }

    public BigDecimal getMarzaOgolem() {
        return marzaOgolem;
    }

    public void setMarzaOgolem(BigDecimal marzaOgolem) {
        this.marzaOgolem = marzaOgolem;
    }

    public BigDecimal getObrotOgolem() {
        return obrotOgolem;
    }

    public void setObrotOgolem(BigDecimal obrotOgolem) {
        this.obrotOgolem = obrotOgolem;
    }

    public BigDecimal getIloscKlientow() {
        return iloscKlientow;
    }

    public void setIloscKlientow(BigDecimal iloscKlientow) {
        this.iloscKlientow = iloscKlientow;
    }

    @ADescription
    public String getOpis() {
        return opis;
    }

    public void setOpis(String opis) {
        this.opis = opis;
    }

    @Override
    public Long getSklepId() {
        return sklepId;
    }

    public void setSklepId(Long sklepId) {
        this.sklepId = sklepId;
    }

    // Not persisted; AJpql supplies the JPQL path sklep.nazwa for this computed value, and when no
    // store is loaded, as on whole-chain and group rows, the whole-chain label is returned.
    @Transient
    @AJpql(propertyFilterExpression = "???.sklep.nazwa")
    public String getSklepNazwa() {
        return sklep != null ? sklep.getNazwa() : "Cała sieć";
    }

    // Uses the same fallback label when no group is linked, and its AJpql path goes through the
    // grupaSklepow relation.
    @Transient
    @AJpql(propertyFilterExpression = "???." + P_GRUPA_SKLEPOW + ".Tekst")
    public String getGrupaSklepowNazwa() {
        return grupaSklepow != null ? grupaSklepow.getTekst() : "Cała sieć";
    }

    public void setOkres(String okres) {
        this.okres = okres;
    }

    public String getOkres() {
        return okres;
    }

    // Swaps the source column of a plan-template query from groups to stores. In these queries
    // sp.grupaSklepowId appears only in the two ?id tests, and the target's bare grupaSklepowId IS
    // NULL has no prefix, so it stays.
    private static String changeToMarketsModeQueryForAll(String baseQuery) {
        return baseQuery.replace("sp.grupaSklepowId", "sp.sklepId");
    }

    // The leading space makes the swap match p. but not rp.: ' AND rp.grupaSklepowId IS NULL'
    // stays, while 'WHERE p.grupaSklepowId IS NOT NULL' becomes 'WHERE p.sklepId IS NOT NULL'.
    private static String changeToMarketsModeQueryForGroups(String baseQuery) {
        return baseQuery.replace(" p.grupaSklepowId", " p.sklepId");
    }

    // New plans start with zero figures instead of null, matching the 0 that the rollup statements
    // write when there are no source rows.
    public TRapMarObrPlan() {
        setIloscKlientow(BigDecimal.ZERO);
        setMarzaOgolem(BigDecimal.ZERO);
        setObrotOgolem(BigDecimal.ZERO);
    }

}
