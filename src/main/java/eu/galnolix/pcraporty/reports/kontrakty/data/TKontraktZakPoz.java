/*
 * Maps one stored row of the contract purchase report to the RapKontraktZakPoz table. Each row
 * points to its report header, a product, a shop and two suppliers: the one on the delivery and
 * the one on the contract. It also carries the delivery, invoice and promotion number, date and
 * price, and the contract price. The P_ constants give the property paths by which columns and
 * filters address these values, including nested ones through the joined entities.
 */
package eu.galnolix.pcraporty.reports.kontrakty.data;

import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.ALabels;
import eu.galnolix.jpadb.model.TAbstractReportPosition;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcraporty.hurtownia.data.entity.TDWKontrahent;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Pozycja raportu zakupów w ramach kontraktu.
 */
@Entity
@Table( name = "RapKontraktZakPoz" )
public class TKontraktZakPoz extends TAbstractReportPosition
{

	private static final long serialVersionUID = 1L;

	/**
	 * Paths through a relation, such as "sklep.nazwa", reach a field of the joined entity. They
	 * must match the getter names and the joined entity's fields, or filters and columns built
	 * from them will not resolve.
	 */
	public static final String P_SKLEP_AKTYWNY = "sklep.aktywny";
	/**
	 * The shop's id lives in kontrId, the same column that the sklep join references.
	 */
	public static final String P_SKLEP_ID = "sklep.kontrId";
	public static final String P_SKLEP_NAZWA = "sklep.nazwa";
	public static final String P_SKLEP_SKROT = "sklep.skrot";
	public static final String P_TOWAR_AKTYWNY = "towar.aktywny";
	public static final String P_TOWAR_ID = "towar.towId";
	public static final String P_TOWAR_NAZWA = "towar.nazwa";
	public static final String P_TOWAR_KOD = "towar.kod";
	public static final String P_DOSTAWA_CENA = "dostawaCena";
	public static final String P_DOSTAWA_DOSTAWCA_NAZWA = "dostawaDostawca.nazwa";
	public static final String P_DOSTAWA_DOSTAWCA_ID = "dostawaDostawca.kontrId";
	public static final String P_KONTRAKT_DOSTAWCA_NAZWA = "kontraktDostawca.nazwa";
	public static final String P_KONTRAKT_DOSTAWCA_ID = "kontraktDostawca.kontrId";
	public static final String P_KONTRAKT_DOSTAWCA_AKTYWNY = "kontraktDostawca.aktywny";
	public static final String P_DOSTAWA_NUMER = "dostawaNumer";
	public static final String P_DOSTAWA_DATA = "dostawaData";
	public static final String P_FAKTURA_NUMER = "fakturaNumer";
	public static final String P_FAKTURA_DATA = "fakturaData";
	public static final String P_KONTRAKT_CENA = "kontraktCena";
	public static final String P_ROZNICA = "roznica";
	public static final String P_PROMOCJA_NUMER = "promocjaNumer";
	public static final String P_PROMOCJA_DATA = "promocjaData";
	public static final String P_PROMOCJA_CENA = "promocjaCena";
	public static final String P_DOSTAWA_TYP = "dostawaTyp";
	public static final String Y = "";

	/**
	 * Primary key; it stays null until the row is persisted, because identity generation lets the
	 * database assign it on insert.
	 */
	private Long pozId;

	@Id
	@GeneratedValue( strategy = GenerationType.IDENTITY )
	public Long getPozId()
	{
		return pozId;
	}

	public void setPozId( Long pozId )
	{
		this.pozId = pozId;
	}

	private TKontraktZak header;

	/**
	 * Many positions share one header through raportId. Viewers filter on "header.raportId" to
	 * show a single report's rows.
	 */
	@ManyToOne
	@JoinColumn( name = "raportId", referencedColumnName = "raportId" )
	public TKontraktZak getHeader()
	{
		return header;
	}

	public void setHeader( TKontraktZak header )
	{
		this.header = header;
	}

	private TTowar towar;

	/**
	 * The label annotation shows the product by its nazwa under the caption "Towar" in filters,
	 * forms and view columns.
	 */
	@ManyToOne
	@JoinColumn( name = "towId", referencedColumnName = "towId" )
	@ALabels( labels =
	{
		@ALabel( propId = "nazwa", filterLabel = "Towar", formFieldLabel = "Towar", viewColumnLabel = "Towar" )
	} )
	public TTowar getTowar()
	{
		return towar;
	}

	public void setTowar( TTowar towar )
	{
		this.towar = towar;
	}

	private TSklep sklep;

	/**
	 * The sklepId column joins to the shop's kontrId, so shops are addressed by their contractor
	 * id.
	 */
	@ManyToOne
	@JoinColumn( name = "sklepId", referencedColumnName = "kontrId" )
	@ALabels( labels =
	{
		@ALabel( propId = "nazwa", filterLabel = "Sklep", formFieldLabel = "Sklep", viewColumnLabel = "Sklep" )
	} )
	public TSklep getSklep()
	{
		return sklep;
	}

	public void setSklep( TSklep sklep )
	{
		this.sklep = sklep;
	}

	/**
	 * Dostawca z dostawy
	 */
	private TDWKontrahent dostawaDostawca;

	/**
	 * Supplier recorded on the actual delivery. It is labelled only for filters, so it is
	 * distinguishable from the contract supplier in filter lists.
	 */
	@ManyToOne
	@JoinColumn( name = "dostawaDostId", referencedColumnName = "kontrId" )
	@ALabels( labels =
	{
		@ALabel( propId = "nazwa", filterLabel = "Dostawca [dostawa]" )
	} )
	public TDWKontrahent getDostawaDostawca()
	{
		return dostawaDostawca;
	}

	public void setDostawaDostawca( TDWKontrahent dostawaDostawca )
	{
		this.dostawaDostawca = dostawaDostawca;
	}

	/**
	 * Dostawca z kontraktu
	 */
	private TDWKontrahent kontraktDostawca;

	/**
	 * Supplier named in the contract. It joins through its own column, so it may differ from the
	 * delivery supplier on the same row.
	 */
	@ManyToOne
	@JoinColumn( name = "kontraktDostId", referencedColumnName = "kontrId" )
	@ALabels( labels =
	{
		@ALabel( propId = "nazwa", filterLabel = "Dostawca [kontrakt]" )
	} )
	public TDWKontrahent getKontraktDostawca()
	{
		return kontraktDostawca;
	}

	public void setKontraktDostawca( TDWKontrahent kontraktDostawca )
	{
		this.kontraktDostawca = kontraktDostawca;
	}

	/**
	 * Cena kontraktowa
	 */
	private BigDecimal kontraktCena;

	/**
	 * Price agreed in the contract. It is compared against dostawaCena and promocjaCena of the
	 * same row.
	 */
	public BigDecimal getKontraktCena()
	{
		return kontraktCena;
	}

	public void setKontraktCena( BigDecimal kontraktCena )
	{
		this.kontraktCena = kontraktCena;
	}

	/**
	 * Ilość w dostawie
	 */
	private BigDecimal dostawaIlosc;

	public BigDecimal getDostawaIlosc()
	{
		return dostawaIlosc;
	}

	public void setDostawaIlosc( BigDecimal dostawaIlosc )
	{
		this.dostawaIlosc = dostawaIlosc;
	}

	/**
	 * Cena dostawy
	 */
	private BigDecimal dostawaCena;

	public BigDecimal getDostawaCena()
	{
		return dostawaCena;
	}

	public void setDostawaCena( BigDecimal dostawaCena )
	{
		this.dostawaCena = dostawaCena;
	}

	/**
	 * Typ dostawy
	 */
	private Short dostawaTyp;

	/**
	 * Kept as a boxed Short, so a row may have no delivery type.
	 */
	public Short getDostawaTyp()
	{
		return dostawaTyp;
	}

	public void setDostawaTyp( Short dostawaTyp )
	{
		this.dostawaTyp = dostawaTyp;
	}

	private String dostawaNumer;

	public String getDostawaNumer()
	{
		return dostawaNumer;
	}

	public void setDostawaNumer( String dostawaNumer )
	{
		this.dostawaNumer = dostawaNumer;
	}

	private Date dostawaData;

	/**
	 * Stored with time of day, not as a date only. The same applies to the invoice and promotion
	 * dates.
	 */
	@Temporal( TemporalType.TIMESTAMP )
	public Date getDostawaData()
	{
		return dostawaData;
	}

	public void setDostawaData( Date dostawaData )
	{
		this.dostawaData = dostawaData;
	}

	private String fakturaNumer;

	public String getFakturaNumer()
	{
		return fakturaNumer;
	}

	public void setFakturaNumer( String fakturaNumer )
	{
		this.fakturaNumer = fakturaNumer;
	}

	private Date fakturaData;

	@Temporal( TemporalType.TIMESTAMP )
	public Date getFakturaData()
	{
		return fakturaData;
	}

	public void setFakturaData( Date fakturaData )
	{
		this.fakturaData = fakturaData;
	}

	private BigDecimal promocjaCena;

	public BigDecimal getPromocjaCena()
	{
		return promocjaCena;
	}

	public void setPromocjaCena( BigDecimal promocjaCena )
	{
		this.promocjaCena = promocjaCena;
	}

	private String promocjaNumer;

	public String getPromocjaNumer()
	{
		return promocjaNumer;
	}

	public void setPromocjaNumer( String promocjaNumer )
	{
		this.promocjaNumer = promocjaNumer;
	}

	private Date promocjaData;

	@Temporal( TemporalType.TIMESTAMP )
	public Date getPromocjaData()
	{
		return promocjaData;
	}

	public void setPromocjaData( Date promocjaData )
	{
		this.promocjaData = promocjaData;
	}

	/**
	 * Stored as supplied by whoever fills the row; nothing in this class computes it from the
	 * prices.
	 */
	private BigDecimal roznica;

	public BigDecimal getRoznica()
	{
		return roznica;
	}

	public void setRoznica( BigDecimal roznica )
	{
		this.roznica = roznica;
	}

}
