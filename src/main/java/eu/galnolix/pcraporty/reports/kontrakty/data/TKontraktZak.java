/*
 * JPA entity mapped to table RapKontraktZak that stores the header row of one report run. It
 * overrides the base getters only to put mapping annotations on them: a generated identity key, a
 * many-to-one link to TUzytkownik through column uzId, and a timestamp creation date. It adds
 * kontraktId to the inherited fields.
 */
package eu.galnolix.pcraporty.reports.kontrakty.data;

import eu.galnolix.jpadb.model.TAbstractReportHeader;
import eu.galnolix.pcmdb.model.TUzytkownik;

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

@Entity
@Table(name = "RapKontraktZak")
public class TKontraktZak extends TAbstractReportHeader
{

	private static final long	serialVersionUID	= 1L;
	
	private Long kontraktId;

	public TKontraktZak()
	{
		super();
	}

	/**
	 * The database assigns this value on insert, so it stays null until the header has been
	 * inserted.
	 */
	@Override
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getRaportId()
	{
		return super.getRaportId();
	}

	@Override
	public String getOpis()
	{
		return super.getOpis();
	}

	@Override
	public Short getTyp()
	{
		return super.getTyp();
	}

	@Override
	@ManyToOne
	@JoinColumn(name = "uzId", referencedColumnName = "uzId")
	public TUzytkownik getUzytkownik()
	{
		return super.getUzytkownik();
	}

	@Override
	@Temporal(TemporalType.TIMESTAMP)
	public Date getDataUtw()
	{
		return super.getDataUtw();
	}

	@Override
	public byte[] getRaportParam()
	{
		return super.getRaportParam();
	}

    /**
     * @return the kontraktId
     */
    public Long getKontraktId()
    {
        return kontraktId;
    }

    /**
     * @param id the kontraktId to set
     */
    public void setKontraktId(Long id)
    {
        this.kontraktId = id;
    }

}
