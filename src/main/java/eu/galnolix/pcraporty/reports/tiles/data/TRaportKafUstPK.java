/*
 * Composite key for the per-user tile report settings row: a user id, a view type and a parent id
 * together identify one stored settings entry. TileSettingsReader builds it from the current user
 * and the requested view to look the row up, and equals and hashCode cover all three fields.
 */
package eu.galnolix.pcraporty.reports.tiles.data;

import eu.galnolix.jpadb.model.TEntity;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class TRaportKafUstPK implements Serializable {

	/**
	 * View levels whose short values are meant for typWidoku: 1 for shop groups, 2 for shops and 3
	 * for cashiers. The field itself is a plain Short, so nothing in this class ties it to these
	 * constants.
	 */
	public enum TypWidoku implements TEntity.IEnumType {

		GRUPA_SKLEPOW((short) 1),
		SKLEP((short) 2),
		KASJER((short) 3);

		private short value;

		TypWidoku(short value) {
			this.value = value;
		}

		@Override
		public Short getValue() {
			return value;
		}

	}

	private static final long serialVersionUID = 1L;

	private Long uzId;

	private Short typWidoku;

	private Short parentId;

	/**
	 * Arguments go in key order: user, view type, parent. Swapping the two Short arguments still
	 * compiles but addresses a different row.
	 */
	public TRaportKafUstPK(Long userId, Short typWidoku, Short parentId) {
		super();
		this.uzId = userId;
		this.typWidoku = typWidoku;
		this.parentId = parentId;
	}
	public TRaportKafUstPK() {
		super();
	}

	public Long getUzId() {
		return uzId;
	}

	public void setUzId(Long userId) {
		this.uzId = userId;
	}

	public Short getTypWidoku() {
		return typWidoku;
	}

	public void setTypWidoku(Short typWidoku) {
		this.typWidoku = typWidoku;
	}

	public Short getParentId() {
		return parentId;
	}

	public void setParentId(Short parentId) {
		this.parentId = parentId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((parentId == null) ? 0 : parentId.hashCode());
		result = prime * result + ((typWidoku == null) ? 0 : typWidoku.hashCode());
		result = prime * result + ((uzId == null) ? 0 : uzId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		TRaportKafUstPK other = (TRaportKafUstPK) obj;
		if (parentId == null) {
			if (other.parentId != null) {
				return false;
			}
		} else if (!parentId.equals(other.parentId)) {
			return false;
		}
		if (typWidoku == null) {
			if (other.typWidoku != null) {
				return false;
			}
		} else if (!typWidoku.equals(other.typWidoku)) {
			return false;
		}
		if (uzId == null) {
			if (other.uzId != null) {
				return false;
			}
		} else if (!uzId.equals(other.uzId)) {
			return false;
		}
		return true;
	}
}
