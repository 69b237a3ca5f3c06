/*
 * Mutable settings for one report dimension: its numeric id, a grouping option, a group property
 * and the description property ids. Each setter returns this, so calls can be chained.
 * buildDebugInfo renders these settings as one HTML table row. Its labels depend on the dimension
 * id and, for ids 1 to 4, on the group option.
 */
package eu.galnolix.pcraporty.hurtownia.data;

import eu.galnolix.pcutils.TObjectUtil;

import java.util.ArrayList;
import java.util.Collection;

class THDDimensionParam implements IHDInputParams.IHDDimensionParam {
	private static final long serialVersionUID = 1L;
	
	int dimensionId;
	/**
	 * 0 matches no case in the option switches, so for ids 1 to 4 only the dimension name cell is
	 * written.
	 */
	int groupOption = 0;
	String groupPropertyId;
	/**
	 * Owned by this object. The setter copies the given elements into this list, so later changes
	 * to the caller's collection do not affect it.
	 */
	Collection<String> descriptionPropertyIds;

	public THDDimensionParam(int dimId) {
		dimensionId = dimId;
		descriptionPropertyIds = new ArrayList<>();
	}
	
	@Override
	public int getGroupOption() {
		return groupOption;
	}

	@Override
	public Collection<String> getDescriptionPropertyIds() {
		return descriptionPropertyIds;
	}

	@Override
	public int getDimensionId() {
		return dimensionId;
	}

	@Override
	public IHDInputParams.IHDDimensionParam setGroupOption(int id) {
		this.groupOption = id;
		return this;
	}

	@Override
	public IHDInputParams.IHDDimensionParam setDescriptionPropertyIds(Collection<String> propIds) {
		descriptionPropertyIds.clear();
		descriptionPropertyIds.addAll(propIds);
		return this;
	}

	@Override
	public String getGroupPropertyId() {
		return groupPropertyId;
	}

	@Override
	public IHDInputParams.IHDDimensionParam setGroupPropertyId(String groupPropertyId) {
		this.groupPropertyId = groupPropertyId;
		return this;
	}

	@Override
	public String buildDebugInfo() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("<tr>");
		
		// część z definicją wymiaru
		switch (getDimensionId()) {
		case 1:
		case 2:
			sb.append("<td>OKRES</td>");
			switch (getGroupOption()) {
			case 1:

				sb.append("<td>Dzień</td>");
				break;
			case 2:

				sb.append("<td>Miesiąc</td>");
				break;
			case 3:

				sb.append("<td>Kwartał</td>");
				break;
			case 4:

				sb.append("<td>Rok</td>");
				break;
			case 5:
				sb.append("<td>Tydzień</td>");
				break;
			}
			break;
		case 3:
			sb.append("<td>SKLEPY</td>");
			switch (getGroupOption()) {
			case 1:
				sb.append("<td>Sklepy</td>");
				break;
			case 2:
				sb.append("<td>Grupy sklepów</td>");
				break;
			}
			break;
		case 4:
			sb.append("<td>TOWARY</td>");
			switch (getGroupOption()) {
			case 1:
				sb.append("<td>Towary</td>");
				break;
			case 2:
				sb.append("<td>Kategorie</td>");
				break;
			case 3:
				sb.append("<td>Jednostki miary</td>");
				break;
			}
			break;
		case 5:
			sb.append("<td>ASORTYMENTY</td>");
			sb.append("<td>Poziom "+ getGroupOption() + "</td>");
			break;
		case 6:
			sb.append("<td>TYPY DOKUMENTÓW</td>");
			sb.append("<td>"+ getGroupOption() + "</td>");
			break;
				
		case 7:
			sb.append("<td>KONTRAHENCI</td>");
			sb.append("<td>"+ getGroupOption() + "</td>");
			break;
		
		case 8:
			sb.append("<td>PRODUCENCI</td>");
			sb.append("<td>"+ getGroupOption() + "</td>");
			break;
			
		case 9:
			sb.append("<td>OKRES STANÓW</td>");
			sb.append("<td>"+ getGroupOption() + "</td>");
			break;
			
		case 10:
			sb.append("<td>DOSTWACY</td>");
			sb.append("<td>"+ getGroupOption() + "</td>");
			break;
		}
		// cześć z opisami
		sb.append("<td>");
		// Each comma in the joined text becomes a line break, so a comma inside a property id
		// would split that id as well.
		sb.append(TObjectUtil.getElementsSeparatedByComa(getDescriptionPropertyIds()).replace(",", "<br/>"));
		sb.append("</td></tr>");

		return sb.toString();
	}
}
