/*
 * Holds the state of a selection filter in a serializable form: the chosen primary ids, the chosen
 * parent ids, the chosen option and two selection modes stored as shorts. Each setter returns the
 * same object, so one snapshot can be filled in a single chained expression. The two AsEnum
 * getters turn the stored shorts into TEntityIdsSelectionMode values through findByValue. The
 * short modes are 0 until they are set, and the collections and the option are null until they are
 * set.
 */
package eu.galnolix.pcraporty.hurtownia.ui.filters;

import eu.galnolix.pcraporty.hurtownia.ui.IHDViewerElement;
import eu.galnolix.ui.TEntityIdsSelectionMode;

import java.util.Collection;

public class THDSelectionFilterSerializable extends THDFilterSerializable {
	private static final long	serialVersionUID	= 1L;

	// lista id wybranych towarów, sklepów, kontrachentów itp.
	private Collection<?>			primarySelectionIds;

	// lista id wybranych elementów nadrzędnych (grup, asortymentów itp.)
	private Collection<?>			parentSelectionIds;

	// wybrana opcja funkcjonalności
	private Integer						option;

	// szczegółowa opcja wyboru z listy głównej, if any
	private short							primarySelectionMode;

	// szczegółowa opcja wyboru z listy nadrzędnej, if any
	private short							parentSelectionMode;

	/**
	 * Only the viewer element id is fixed at construction, and it is passed up to the base
	 * snapshot. Every other field is filled through the chained setters.
	 */
	public THDSelectionFilterSerializable(final IHDViewerElement.HDViewerElementId id) {
		super(id);

	}

	public Collection<?> getPrimarySelectionIds() {
		return primarySelectionIds;
	}

	/**
	 * The collection reference is stored as given, and getPrimarySelectionIds returns that same
	 * reference.
	 */
	public THDSelectionFilterSerializable setPrimarySelectionIds(final Collection<?> primaryIds) {
		this.primarySelectionIds = primaryIds;
		return this;
	}

	public Collection<?> getParentSelectionIds() {
		return parentSelectionIds;
	}

	public THDSelectionFilterSerializable setParentSelectionIds(final Collection<?> parentIds) {
		this.parentSelectionIds = parentIds;
		return this;
	}

	public Integer getOption() {
		return option;
	}

	public THDSelectionFilterSerializable setOption(final Integer option) {
		this.option = option;
		return this;
	}

	public short getPrimarySelectionMode() {
		return primarySelectionMode;
	}

	public THDSelectionFilterSerializable setPrimarySelectionMode(final short mainChooseMode) {
		this.primarySelectionMode = mainChooseMode;
		return this;
	}

	public short getParentSelectionMode() {
		return parentSelectionMode;
	}

	public THDSelectionFilterSerializable setParentSelectionMode(final short parentChooseMode) {
		this.parentSelectionMode = parentChooseMode;
		return this;
	}

	/**
	 * The lookup runs on every call and uses the raw short, including the default 0 when no mode
	 * was set.
	 */
	public TEntityIdsSelectionMode getPrimarySelectionModeAsEnum() {
		return TEntityIdsSelectionMode.findByValue(primarySelectionMode);
	}

	public TEntityIdsSelectionMode getParentSelectionModeAsEnum() {
		return TEntityIdsSelectionMode.findByValue(parentSelectionMode);
	}

}
