/*
 * JPA entity mapped to table RapPowiadomienie, holding an email address, a calaSiec value and a
 * byte array sklepy under a database-generated id. The P_ constants hold its property names, and
 * the NSQL_ strings delete all rows or those of one email.
 */
package eu.galnolix.pcraporty.reports.general.data;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "RapPowiadomienie")
public class TRapPowiadomienie extends TEntity {

	private static final long serialVersionUID = 1L;

	public static String P_RAP_POWIADOMIENIE_ID = "rapPowiadomienieId";
	public static String P_EMAIL = "email";
	public static String P_CALA_SIEC = "calaSiec";
	public static String P_SKLEPY = "sklepy";

	public static String NSQL_DELETE_ALL = "DELETE FROM RapPowiadomienie";
	/**
	 * Here ?1 sits inside quotes, so it is filled only by textual substitution such as
	 * bindQueryParameters, not as a bound JDBC parameter; the substituted value ends up between
	 * those quotes.
	 */
	public static String NSQL_DELETE_BY_EMAIL = "DELETE FROM RapPowiadomienie WHERE email ='?1'";

	private Long rapPowiadomienieId;
	private String email;
	private Short calaSiec;
	private byte[] sklepy;

	// Poniżej metody get/set
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getRapPowiadomienieId() {
		return rapPowiadomienieId;
	}

	public void setRapPowiadomienieId(Long rapPowiadomienieId) {
		this.rapPowiadomienieId = rapPowiadomienieId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Short getCalaSiec() {
		return calaSiec;
	}

	public void setCalaSiec(Short calaSiec) {
		this.calaSiec = calaSiec;
	}

	public byte[] getSklepy() {
		return sklepy;
	}

	public void setSklepy(byte[] sklepy) {
		this.sklepy = sklepy;
	}

}
