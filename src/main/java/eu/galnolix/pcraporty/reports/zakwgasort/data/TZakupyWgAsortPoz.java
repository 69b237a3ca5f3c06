/*
 * Maps one aggregated row of RapZakupMakroPoz under a TZakupyWgAsort header. Rows are written in
 * bulk by the native INSERT ... SELECT constants below, not built in Java; the entity is then used
 * to read them. Each row carries sales and purchase totals for one assortment, or for one
 * assortment in one shop, plus the main supplier's purchases and its percentage share. The P_
 * constants are property paths for queries and filters, and the @ALabel annotations supply display
 * labels.
 */
package eu.galnolix.pcraporty.reports.zakwgasort.data;

import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.ALabels;
import eu.galnolix.jpadb.model.TAbstractReportPosition;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TAsort;
import eu.galnolix.pcmdb.model.TSklep;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "RapZakupMakroPoz")
public class TZakupyWgAsortPoz extends TAbstractReportPosition {

	private static final long serialVersionUID = 1L;

	
	/**
	 * Path through the header association to the header's id, for filtering positions of one
	 * report.
	 */
	public static final String P_HEADER_ID = "header.raportId";
	public static final String P_SPRZEDAZ_TOTAL = "sprzedazTotal";
	public static final String P_SPRZEDAZ_NETTO = "sprzedazNetto";
	public static final String P_ZAKUPY_TOTAL = "zakupTotal";
	public static final String P_ZAKUPY_MAKRO = "zakupMakro";
	public static final String P_SHARE_OF_WALLET = "shareOfWallet";
	public static final String P_GRUPOWANIE = "grupowanie";
	public static final String P_SKLEP_NAZWA = "sklep.nazwa";
	public static final String P_ASORT_NAZWA = "asort.nazwa";
	public static final String P_SKLEP = "sklep";
	public static final String P_ASORT = "asort";
	
	private Long zakupMakroPozId;
	private TZakupyWgAsort header;
	private TSklep sklep;
	private TAsort asort;
	private Short grupowanie;
	private BigDecimal sprzedazTotal;
	private BigDecimal sprzedazNetto;
	private BigDecimal zakupTotal;
	private BigDecimal zakupMakro;
	private BigDecimal shareOfWallet;

	/**
	 * Aggregates per assortment only and writes the literal 0 (ASORT) into grupowanie, leaving
	 * sklepId unset. Sales sums count rows whose typDokId is in ?9, and purchase sums count rows
	 * in ?10. ZakupMakro also requires kontrId = ?8. Example of ShareOfWallet: main-supplier
	 * purchases 50 and total purchases 200 give 50 / 200 * 100 = 25. When total purchases are 0,
	 * nullif yields NULL and isnull swaps in 1, so the division never divides by zero. The alias
	 * ZakupNettoTotal fills ZakupTotal by position.
	 */
	public static final String NSQL_INSERT_FOR_ASORT = ("INSERT INTO dbo.RapZakupMakroPoz(raportId,asId,grupowanie,SprzedazTotal,sprzedazNetto,ZakupTotal,ZakupMakro,ShareOfWallet)  \r\n" +
            "select ?1,dw.asId,0, sum( CASE WHEN dw.typDokId IN(?9) THEN dw.?2 ELSE 0 END ) as SprzedazTotal, " +
            " sum( CASE WHEN dw.typDokId IN(?9) THEN dw.?11 ELSE 0 END ) as sprzedazNetto, " +
            " sum( CASE WHEN dw.typDokId IN(?10) THEN dw.?3 ELSE 0 END )  as ZakupNettoTotal,\r\n" + 
            " sum( CASE WHEN dw.kontrId = ?8 AND dw.typDokId IN(?10) THEN dw.?3 ELSE 0 END) as ZakupMakro,\r\n"+
            " sum( CASE WHEN dw.kontrId = ?8 AND dw.typDokId IN(?10) THEN dw.?3 ELSE 0 END) "+
            " \t"+
            "/isnull(nullif(sum(CASE WHEN dw.typDokId IN(?10) THEN dw.?3 ELSE 0 END ),0),1) * 100 as\r\n"+   
                 "ShareOfWallet\r\n"+
            " from DWSprzedazZakupView dw \r\n"+
            " WHERE dw.asId IN (?6) AND dw.sklepId IN (?7) AND dw.dataId>=?4 AND dw.dataId<=?5 AND ( dw.typDokId IN (?9) OR dw.typDokId IN(?10) ) " +
            "GROUP BY dw.asId ");

	/**
	 * Same arithmetic as the per-assortment query, but grouped by shop and assortment. It also
	 * stores sklepId and writes grupowanie 2 (ASORT_SKLEP), so each row covers one assortment in
	 * one shop.
	 */
	public static final String NSQL_INSERT_FOR_ASORT_SKLEP = ("INSERT INTO dbo.RapZakupMakroPoz(raportId,asId,sklepId,grupowanie,SprzedazTotal,sprzedazNetto,ZakupTotal,ZakupMakro,ShareOfWallet) \r\n" +
            " select ?1,dw.asId,dw.sklepId,2, \r\n"+
            " sum( CASE WHEN dw.typDokId IN(?9) THEN dw.?2 ELSE 0 END ) as SprzedazTotal, \r\n"+	
            " sum( CASE WHEN dw.typDokId IN(?9) THEN dw.?11 ELSE 0 END ) as sprzedazNetto, "+	
            " sum( CASE WHEN dw.typDokId IN(?10) THEN dw.?3 ELSE 0 END )  as ZakupNettoTotal,\r\n"+
            " sum( CASE WHEN dw.kontrId = ?8 AND dw.typDokId IN(?10) THEN dw.?3 ELSE 0 END) as ZakupMakro,\r\n"+
            " sum( CASE WHEN dw.kontrId = ?8 AND dw.typDokId IN(?10) THEN dw.?3 ELSE 0 END) "+
            " \t"+
            "/isnull(nullif(sum(CASE WHEN dw.typDokId IN(?10) THEN dw.?3 ELSE 0 END ),0),1) * 100 as\r\n"+   
             "ShareOfWallet\r\n"+
            "from DWSprzedazZakupView dw  \r\n"+
            " WHERE dw.sklepId IN(?7) AND dw.asId IN(?6) AND dw.dataId>=?4 AND dw.dataId<=?5 AND ( dw.typDokId IN (?9) OR dw.typDokId IN(?10) )    \r\n" +
            " GROUP BY  dw.sklepId,dw.asId ");
	
	 /**
	  * Per-assortment variant that reads DWSprzedazZakupStanPCM, keeps only rows with aktywny = 1
	  * and applies no shop filter, so ?7 is not used. The parameter order is otherwise the same as
	  * in the other two statements.
	  */
	 public static final String NSQL_INSERT_FOR_ASORT_PCM = "INSERT INTO dbo.RapZakupMakroPoz(raportId,asId,grupowanie,SprzedazTotal,sprzedazNetto,ZakupTotal,ZakupMakro,ShareOfWallet) " +
	            "select ?1,dw.asId,0, sum( CASE WHEN dw.typDokId IN(?9) THEN dw.?2 ELSE 0 END ) as SprzedazTotal, " +
	            " sum( CASE WHEN dw.typDokId IN(?9) THEN dw.?11 ELSE 0 END ) as sprzedazNetto, "+
	            " sum( CASE WHEN dw.typDokId IN(?10) THEN dw.?3 ELSE 0 END )  as ZakupNettoTotal,\r\n"+ 
	            " sum( CASE WHEN dw.kontrId = ?8 AND dw.typDokId IN(?10) THEN dw.?3 ELSE 0 END) as ZakupMakro,\r\n"+
	            " sum( CASE WHEN dw.kontrId = ?8 AND dw.typDokId IN(?10) THEN dw.?3 ELSE 0 END) "+
	            " \t"+
	            "/isnull(nullif(sum(CASE WHEN dw.typDokId IN(?10) THEN dw.?3 ELSE 0 END ),0),1) * 100 as\r\n"+   
	                 "ShareOfWallet\r\n"+
	            " from DWSprzedazZakupStanPCM dw \r\n"+
	            " WHERE dw.aktywny = 1 and dw.asId IN (?6) AND dw.dataId>=?4 AND dw.dataId<=?5 AND (  dw.typDokId IN (?9) OR dw.typDokId IN(?10) ) " +
	            "GROUP BY dw.asId ";
	
	
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getZakupMakroPozId() {
		return zakupMakroPozId;
	}

	public void setZakupMakroPozId(Long zakupMakroPozId) {
		this.zakupMakroPozId = zakupMakroPozId;
	}
	
	/**
	 * Joins on raportId, the column the INSERT statements fill from ?1, which ties every generated
	 * row to its header.
	 */
	@ManyToOne
	@JoinColumn(name = "raportId")
	public TZakupyWgAsort getHeader() {
		return header;
	}
	
	public void setHeader(TZakupyWgAsort header) {
		this.header = header;
	}
	
	/**
	 * sklepId references the shop's kontrId rather than a sklepId column. It is nullable because
	 * per-assortment rows leave it empty.
	 */
	@ManyToOne
    @JoinColumn(name = "sklepId", referencedColumnName = "kontrId", nullable = true)
	@ALabels(labels = @ALabel(propId = "nazwa", filterLabel = "Sklep", formFieldLabel = "Sklep", viewColumnLabel = "Sklep"))
	public TSklep getSklep() {
		return sklep;
	}
	
	public void setSklep(TSklep sklep) {
		this.sklep = sklep;
	}
	
	/**
	 * Nullable association to the assortment through the asId column that the INSERT statements
	 * fill from the view.
	 */
	@ManyToOne
    @JoinColumn(name = "asId", referencedColumnName = "asId", nullable = true)
	@ALabels(labels =  @ALabel(propId = "nazwa", filterLabel = "Asortyment", formFieldLabel = "Asortyment", viewColumnLabel = "Asortyment"))
	public TAsort getAsort() {
		return asort;
	}
	
	public void setAsort(TAsort asort) {
		this.asort = asort;
	}
	
	@ALabel(filterLabel = "Sprzedaż brutto", formFieldLabel = "Sprzedaż brutto", viewColumnLabel="Sprzedaż brutto")
	public BigDecimal getSprzedazTotal() {
		return sprzedazTotal;
	}
	
	@ALabel(filterLabel = "Sprzedaż netto", formFieldLabel = "Sprzedaż netto", viewColumnLabel= "Sprzedaż netto")
	public BigDecimal getSprzedazNetto() {
		return sprzedazNetto;
	}
	
	@ALabel(filterLabel = "Zakup netto", formFieldLabel = "Zakup netto", viewColumnLabel = "Zakup netto")
	public BigDecimal getZakupTotal() {
		return zakupTotal;
	}
	
	public void setZakupTotal(BigDecimal zakupTotal) {
		this.zakupTotal = zakupTotal;
	}
	
	@ALabel(filterLabel = "Zakupy u głównego dostawcy", formFieldLabel = "Zakupy u głównego dostawcy", viewColumnLabel = "Zakupy u głównego dostawcy")
	public BigDecimal getZakupMakro() {
		return zakupMakro;
	}
	
	public void setZakupMakro(BigDecimal zakupMakro) {
		this.zakupMakro = zakupMakro;
	}
	
	/**
	 * Percentage of net purchases made from the main supplier, computed in SQL. It is 0 when there
	 * were no purchases.
	 */
	@ALabel(filterLabel = "Share of wallet",  formFieldLabel = "Share of wallet", viewColumnLabel = "Share of wallet")
	public BigDecimal getShareOfWallet() {
		return shareOfWallet;
	}
	
	public void setShareOfWallet(BigDecimal shareOfWallet) {
		this.shareOfWallet = shareOfWallet;
	}

	public void setSprzedazTotal(BigDecimal sprzedazTotal) {
		this.sprzedazTotal = sprzedazTotal;
	}
	
	public void setSprzedazNetto(BigDecimal sprzedazNetto) {
		this.sprzedazNetto = sprzedazNetto;
	}
	
	public Short getGrupowanie() {
		return grupowanie;
	}
	
	public void setGrupowanie(Short grupowanie) {
		this.grupowanie = grupowanie;
	}
	
	/**
	 * Transient view of the stored short code as an enum constant, resolved through
	 * TEntity.getEnumValue.
	 */
	@Transient
	public ZakupMakroGrupowanieEnum getGrupowanieAsEnum() {
		return TEntity.getEnumValue(ZakupMakroGrupowanieEnum.values(), getGrupowanie());
	}
	
	/**
	 * The argument must be non-null because its value is read immediately.
	 */
	public void setGrupowanieAsEnum(ZakupMakroGrupowanieEnum grupowanie) {
		setGrupowanie(grupowanie.getValue());
	}
	
	/**
	 * Codes stored in the grupowanie column: the INSERT statements write 0 for ASORT and 2 for
	 * ASORT_SKLEP. The report parameters' default grouping also uses these codes.
	 */
	public enum  ZakupMakroGrupowanieEnum implements TEntity.IEnumType {
	
		ASORT((short)0), SKLEP((short)1), ASORT_SKLEP((short)2), BRAK((short)3);
		
		private short value;
		
		private ZakupMakroGrupowanieEnum(short value) {
			this.value = value;
		}
		
		@Override
		public Short getValue() {
			return value;
		}
		
	};
	
	@Override
	public String getHeaderIdName() {
		return "raportId";
	}
	
	@Override
	public String getDbTableName() {
		return this.getClass().getAnnotation(Table.class).name();
	}

}
