/*
 * Maps the saved header of a document summary report onto table RapZestDok and holds the native
 * SQL fragments its queries are assembled from. The getters re-expose TAbstractReportHeader values
 * so that JPA annotations can sit on them under property access, while the @Transient members
 * compute values that are not stored. Each summary constant is a SELECT over active documents that
 * ends in a WHERE clause, so the filter fragments starting with "and" can be appended after it.
 * The fragments come in SQL Server-style (TOP 1, isnull) and MySQL (LIMIT 1, coalesce) pairs, for
 * the Sklep store tables and for the _PCM Dok tables.
 */
package eu.galnolix.pcraporty.reports.zestdok.data;

import eu.galnolix.jpadb.model.TAbstractReportHeader;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcutils.DateUtil;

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
import javax.persistence.Transient;

@Entity
@Table(name = "RapZestDok")
public class TZestDok extends TAbstractReportHeader {
	private static final long serialVersionUID = 1L;

	/**
	 * The database assigns this id on insert through an identity column, and getId returns the
	 * same value.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getRaportId() {
		return super.getRaportId();
	}

	/**
	 * The join uses column uzId on both sides to link the header to its TUzytkownik row.
	 */
	@ManyToOne
	@JoinColumn(name = "uzId", referencedColumnName = "uzId")
	public TUzytkownik getUzytkownik() {
		return super.getUzytkownik();
	}

	@Temporal(TemporalType.TIMESTAMP)
	public Date getDataUtw() {
		return super.getDataUtw();
	}

	/**
	 * Computed from the creation timestamp by calling DateUtil.dateAfter with an offset of 1. It
	 * is not stored, and it depends on dataUtw being set.
	 */
	@Transient
	public Date getExpiryDate() {
		return DateUtil.dateAfter(super.getDataUtw(), 1);
	}

	@Transient
	public Object getId() {
		return getRaportId();
	}

	@Transient
	public String getDbTableName() {
		return this.getClass().getAnnotation(Table.class).name();
	}

	@Transient
	public String getDbColIdName() {
		return "raportId";
	}

	@Transient
	public String getGeneratedDesc() {
		return null;
	}

	public String getOpis() {
		return super.getOpis();
	}

	public Short getTyp() {
		return super.getTyp();
	}

	public byte[] getRaportParam() {
		return super.getRaportParam();
	}

    @Transient
	public TTypRaportu getTypAsEnum() {
		return (TTypRaportu)TEntity.getEnumValue(TTypRaportu.values(), getTyp());
	}

	/**
	 * KontrId falls back to 0 when no contractor is linked through SklepKontr. NrDokOrg takes the
	 * number of one document that settles this one via SklepRozlicza. DotyczyDok takes one text
	 * whose meaning matches ?znaczenie. TOP 1 keeps each subquery to a single value per row.
	 */
	public static final String NSQL_SUMMARY_DOC_PART = " select\r\n" + 
			" isnull((SELECT TOP 1 K.KontrId FROM Kontrahent K INNER JOIN SklepKontr SK ON(D.SklepKontrId=SK.SklepKontrId AND D.SklepId = SK.SklepId AND K.KontrId=SK.KontrId)),0) as KontrId,\r\n" +   
			" D.SklepDokId AS DokId, D.Data, D.KolejnyWDniu, D.NrDok, D.TypDok,D.SklepId,\r\n" + 
			" D.Opcja1, D.Opcja2, D.Opcja3, D.Opcja4,\r\n" + 
			" D.Netto, D.Podatek, D.NettoUslugi, D.PodatekUslugi,\r\n" + 
			" D.NettoDet, D.PodatekDet, D.NettoDetUslugi, D.PodatekDetUslugi,\r\n" + 
			" D.NettoMag, D.PodatekMag, D.NettoMagUslugi, D.PodatekMagUslugi,\r\n" + 
			" D.Kwota1, D.Kwota2, D.Kwota3, D.Kwota4, D.Kwota5, D.Kwota6,D.Kwota11,D.PoziomCen,\r\n" + 
			" (SELECT TOP 1 RD.NrDok FROM SklepDok RD, SklepRozlicza R WHERE RD.SklepDokId = R.SklepDokId and RD.SklepId = R.SklepId and R.RozliczanySklepDokId = D.SklepDokId and R.RozliczanySklepId = D.SklepId) as NrDokOrg,\r\n"+
			" (SELECT TOP 1 Tekst FROM SklepTekstDok WHERE SklepDokId = D.SklepDokId and SklepId = D.SklepId and Znaczenie=?znaczenie) as DotyczyDok"+
			"\r\n" + 
			"from SklepDok D\r\n" + 
			"where D.Aktywny <> 0\r\n";

	/**
	 * MySQL form of the query above, with LIMIT 1 in place of TOP 1 and coalesce in place of
	 * isnull. The contractor subquery joins without ON and keeps its conditions in WHERE, which
	 * MySQL accepts.
	 */
	public static final String NSQL_SUMMARY_DOC_PART_MYSQL = " select\r\n" + 
			" coalesce((SELECT K.KontrId FROM Kontrahent K INNER JOIN SklepKontr SK WHERE D.SklepKontrId=SK.SklepKontrId AND D.SklepId = SK.SklepId AND K.KontrId=SK.KontrId LIMIT 1 ),0) as KontrId,\r\n" +   
			" D.SklepDokId AS DokId, D.Data, D.KolejnyWDniu, D.NrDok, D.TypDok,D.SklepId,\r\n" + 
			" D.Opcja1, D.Opcja2, D.Opcja3, D.Opcja4,\r\n" + 
			" D.Netto, D.Podatek, D.NettoUslugi, D.PodatekUslugi,\r\n" + 
			" D.NettoDet, D.PodatekDet, D.NettoDetUslugi, D.PodatekDetUslugi,\r\n" + 
			" D.NettoMag, D.PodatekMag, D.NettoMagUslugi, D.PodatekMagUslugi,\r\n" + 
			" D.Kwota1, D.Kwota2, D.Kwota3, D.Kwota4, D.Kwota5, D.Kwota6,D.Kwota11,D.PoziomCen,\r\n" + 
			" (SELECT RD.NrDok FROM SklepDok RD, SklepRozlicza R WHERE RD.SklepDokId = R.SklepDokId and RD.SklepId = R.SklepId and R.RozliczanySklepDokId = D.SklepDokId and R.RozliczanySklepId = D.SklepId LIMIT 1) as NrDokOrg,\r\n"+
			" (SELECT Tekst FROM SklepTekstDok WHERE SklepDokId = D.SklepDokId and SklepId = D.SklepId and Znaczenie=?znaczenie LIMIT 1) as DotyczyDok "+
			"\r\n" + 
			"from SklepDok D\r\n" + 
			"where D.Aktywny <> 0\r\n";

	/**
	 * Appended after the summary WHERE clause, it keeps only documents that have a text row
	 * containing the value put in place of ?tekst. That placeholder sits inside the LIKE pattern,
	 * between % wildcards.
	 */
	public static final String NSQL_TEXT_PART = "and exists (select top 1 SklepDokId from SklepTekstDok T where T.SklepDokId = D.SklepDokId and T.SklepId = D.SklepId and Tekst like '%?tekst%')\r\n";
	public static final String NSQL_TEXT_PART_MYSQL = "and exists (select SklepDokId from SklepTekstDok T where T.SklepDokId = D.SklepDokId and T.SklepId = D.SklepId and Tekst like '%?tekst%' LIMIT 1)\r\n";

	/**
	 * Body of a subquery that ties the outer document D to its lines and their store goods. Unlike
	 * the PCM form, it has no EXISTS wrapper and no id list of its own.
	 */
	public static final String NSQL_TOW_IDS_PART = "  SELECT 1 FROM SklepPozDok spd JOIN SklepTowar st   " + 
			"ON (st.SklepId = spd.SklepId and st.SklepTowId = spd.SklepTowId)\r\n" + 
			"\t\t   WHERE spd.SklepId = D.SklepId AND spd.SklepDokId = D.SklepDokId \r\n";

	/**
	 * The PCM variant reads Dok, DokKontr, Rozlicza and TekstDok, keyed by DokId alone, and
	 * aliases magId as SklepId so that both variants yield the same column names.
	 */
	public static final String NSQL_SUMMARY_DOC_PART_PCM = " select\r\n" + 
			" isnull((SELECT TOP 1 SK.kontrId FROM DokKontr SK WHERE D.dokId=SK.dokId),0) as KontrId,\r\n" +   
			" D.DokId AS DokId, D.Data, D.KolejnyWDniu, D.NrDok, D.TypDok, D.magId as SklepId,\r\n" + 
			" D.Opcja1, D.Opcja2, D.Opcja3, D.Opcja4,\r\n" + 
			" D.Netto, D.Podatek, D.NettoUslugi, D.PodatekUslugi,\r\n" + 
			" D.NettoDet, D.PodatekDet, D.NettoDetUslugi, D.PodatekDetUslugi,\r\n" + 
			" D.NettoMag, D.PodatekMag, D.NettoMagUslugi, D.PodatekMagUslugi,\r\n" + 
			" D.Kwota1, D.Kwota2, D.Kwota3, D.Kwota4, D.Kwota5, D.Kwota6,D.Kwota11,D.PoziomCen,\r\n" + 
			" (SELECT TOP 1 RD.NrDok FROM Dok RD, Rozlicza R WHERE RD.DokId = R.DokId "
			+ " and R.RozliczanyDokId = D.DokId) as NrDokOrg,\r\n"+
			" (SELECT TOP 1 Tekst FROM TekstDok WHERE DokId = D.DokId and Znaczenie=?znaczenie) as DotyczyDok"+
			"\r\n" + 
			"from Dok D\r\n" + 
			"where D.Aktywny <> 0\r\n";

	/**
	 * MySQL form of the PCM query, with LIMIT 1 and coalesce taking the place of TOP 1 and isnull.
	 */
	public static final String NSQL_SUMMARY_DOC_PART_PCM_MYSQL = " select\r\n" + 
			" coalesce((SELECT SK.kontrId FROM DokKontr SK WHERE D.dokId=SK.dokId LIMIT 1) ,0) as KontrId,\r\n" +   
			" D.DokId AS DokId, D.Data, D.KolejnyWDniu, D.NrDok, D.TypDok, D.magId as SklepId,\r\n" + 
			" D.Opcja1, D.Opcja2, D.Opcja3, D.Opcja4,\r\n" + 
			" D.Netto, D.Podatek, D.NettoUslugi, D.PodatekUslugi,\r\n" + 
			" D.NettoDet, D.PodatekDet, D.NettoDetUslugi, D.PodatekDetUslugi,\r\n" + 
			" D.NettoMag, D.PodatekMag, D.NettoMagUslugi, D.PodatekMagUslugi,\r\n" + 
			" D.Kwota1, D.Kwota2, D.Kwota3, D.Kwota4, D.Kwota5, D.Kwota6,D.Kwota11,D.PoziomCen,\r\n" + 
			" (SELECT  RD.NrDok FROM Dok RD, Rozlicza R WHERE RD.DokId = R.DokId "
			+ " and R.RozliczanyDokId = D.DokId LIMIT 1) as NrDokOrg,\r\n"+
			" (SELECT  Tekst FROM TekstDok WHERE DokId = D.DokId and Znaczenie=?znaczenie LIMIT 1) as DotyczyDok "+
			"\r\n" + 
			"from Dok D\r\n" + 
			"where D.Aktywny <> 0\r\n";

	public static final String NSQL_TEXT_PART_PCM = "and exists (select top 1 DokId from TekstDok T where T.DokId = D.DokId and Tekst like '%?tekst%')\r\n";
	public static final String NSQL_TEXT_PART_PCM_MYSQL = "and exists (select DokId from TekstDok T where T.DokId = D.DokId and Tekst like '%?tekst%' LIMIT 1)\r\n";

	/**
	 * ?1 is the positional slot for the list of TowId values matched against the document lines.
	 */
	public static final String NSQL_TOW_IDS_PART_PCM = "  AND EXISTS(SELECT 1 FROM PozDok spd " + 
			"\r\n\t\t   WHERE  spd.DokId = D.DokId " + 
			"\r\n \t\t   AND spd.TowId IN (?1)) ";

	
}
