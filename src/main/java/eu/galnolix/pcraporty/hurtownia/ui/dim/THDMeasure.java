/*
 * Lists the measures available for analysis. Each constant holds a base property id from which
 * four column ids and four column headers are derived. Period 2 adds "_2", the absolute change
 * adds "_ZmWart" and the percent change adds "_ZmProc". The matching headers add " [2]", " [Zm]"
 * and " [Zm %]" to the Polish period-1 header. A base id can differ from its constant name, for
 * example sprzedNetto uses "sprzedazNetto".
 */
package eu.galnolix.pcraporty.hurtownia.ui.dim;

public enum THDMeasure {
	cenaZakNetto("cenaZakNetto"),
	cenaZakBrutto("cenaZakBrutto"),
	zakupNetto("zakupNetto"),
	zakupPodatek("zakupPodatek"),
	zakupBrutto("zakupBrutto"),
	zakupIlosc("zakupIlosc"),
	marzaZakNetto("marzaZakNetto"),
	marzaZakBrutto("marzaZakBrutto"),
	zakupWCenieSprzeNetto("zakupWCenSprzedNetto"),
	zakupWCenieSprzeBrutto("zakupWCenSprzedBrutto"),
	cenaSprzedNetto("cenaSprzedNetto"),
	cenaSprzedBrutto("cenaSprzedBrutto"),
	sprzedWCenieZakNetto("sprzedWCenZakNetto"),
	sprzedWCenieZakBrutto("sprzedWCenZakBrutto"),
	sprzedNetto("sprzedazNetto"),
	sprzedPodatek("sprzedazPodatek"),
	sprzedBrutto("sprzedazBrutto"),
	sprzedIlosc("sprzedazIlosc"),
	marzaSprzedNetto("marzaSprzedNetto"),
	marzaSprzedBrutto("marzaSprzedBrutto"),
	rabatNetto("rabatNetto"),
	rabatPodatek("rabatPodatek"),
	rabatBrutto("rabatBrutto"),
	marzaOdStuNetto("marzaProcOdStuNetto"),
	marzaOdStuBrutto("marzaProcOdStuBrutto"),
	marzaWStuNetto("marzaProcWStuNetto"),
	marzaWStuBrutto("marzaProcWStuBrutto"),
	stanIlosc("stanIlosc"),
	stanWartCenaZakNetto("stanWartCZakNetto"),
	stanWartCenaZakBrutto("stanWartCZakBrutto"),
	stanWartCenaSprzedNetto("stanWartCSprzedNetto"),
	stanWartCenaSprzedBrutto("stanWartCSprzedBrutto"),
	rotacja("rotacja"),
	rotacjaPar("rotacjaPar"),
	cenaSprzedSrBrutto("cenaSprzedSrBrutto"),
	cenaSprzedSrNetto("cenaSprzedSrNetto"),
	cenaZakSrBrutto("cenaZakSrBrutto"),
	cenaZakSrNetto("cenaZakSrNetto"),
	sredniKoszykBrutto("sredniKoszykBrutto"),
	sredniKoszykNetto("sredniKoszykNetto"),
	iloscKoszykow("iloscKoszykow");

	private String okres1PropertyId, okres2PropertyId;

	/**
	 * Both fields receive the same base id.
	 */
	private THDMeasure(String propId) {
		okres1PropertyId = propId;
		okres2PropertyId = propId;
	}

	public String getOkres1PropertyId() {
		return okres1PropertyId;
	}

	/**
	 * Derived from the period-1 id, so zakupNetto gives "zakupNetto_2".
	 */
	public String getOkres2PropertyId() {
		return okres1PropertyId + "_2";
	}

	public String getZmianaPropertyId() {
		return okres1PropertyId + "_ZmWart";
	}

	public String getZmianaProcPropertyId() {
		return okres1PropertyId + "_ZmProc";
	}

	/**
	 * The switch uses the property id, not the constant name, so each case must match the string
	 * passed to the constructor. An id with no case gets an empty header, and the derived headers
	 * then become only their suffix, such as " [2]".
	 */
	public String getOkres1ColumnHdr() {
		switch (getOkres1PropertyId()) {
		case "cenaZakNetto":
			return "Cena zakupu netto";
		case "cenaZakBrutto":
			return "Cena zakupu brutto";
		case "zakupNetto":
			return "Zakup netto";
		case "zakupPodatek":
			return "Zakup podatek";
		case "zakupBrutto":
			return "Zakup brutto";
		case "zakupIlosc":
			return "Zakup ilość";
		case "marzaZakNetto":
			return "Marża zakupowa netto";
		case "marzaZakBrutto":
			return "Marża zakupowa brutto";
		case "zakupWCenSprzedNetto":
			return "Zakup w cenie sprzedaży netto";
		case "zakupWCenSprzedBrutto":
			return "Zakup w cenie sprzedaży brutto";
		case "cenaSprzedNetto":
			return "Cena sprzedaży netto";
		case "cenaSprzedBrutto":
			return "Cena sprzedaży brutto";
		case "sprzedWCenZakNetto":
			return "Sprzedaż w cenie zakupu netto";
		case "sprzedWCenZakBrutto":
			return "Sprzedaż w cenie zakupu brutto";
		case "sprzedazNetto":
			return "Sprzedaż netto";
		case "sprzedazPodatek":
			return "Sprzedaż podatek";
		case "sprzedazBrutto":
			return "Sprzedaż brutto";
		case "sprzedazIlosc":
			return "Sprzedaż ilość";
		case "marzaSprzedNetto":
			return "Marża rzeczywista netto";
		case "marzaSprzedBrutto":
			return "Marża rzeczywista brutto";
		case "rabatNetto":
			return "Rabat netto";
		case "rabatPodatek":
			return "Rabat podatek";
		case "rabatBrutto":
			return "Rabat brutto";
		case "marzaProcOdStuNetto":
			return "Marża od stu netto";
		case "marzaProcOdStuBrutto":
			return "Marża od stu brutto";
		case "marzaProcWStuNetto":
			return "Marża w stu netto";
		case "marzaProcWStuBrutto":
			return "Marża w stu brutto";
		case "stanIlosc":
			return "Stan ilość";
		case "stanWartCZakNetto":
			return "Stan wart. w c. zak. netto";
		case "stanWartCZakBrutto":
			return "Stan wart. w c. zak. brutto";
		case "stanWartCSprzedNetto":
			return "Stan wart. w c. sprz. netto";
		case "stanWartCSprzedBrutto":
			return "Stan wart. w c. sprz. brutto";
		case "rotacja":
			return "Rotacja";
		case "rotacjaPar":
			return "Rotacja par";
		case "cenaSprzedSrBrutto":
			return "Śr. c. sprzed brutto";
		case "cenaSprzedSrNetto":
			return "Śr. c. sprzed netto";
		case "cenaZakSrBrutto":
			return "Śr. c. zak. brutto";
		case "cenaZakSrNetto":
			return "Śr. c. zak. netto";
		case "sredniKoszykBrutto":
			return "Śr. koszyk brutto";
		case "sredniKoszykNetto":
			return "Śr. koszyk netto";
		case "iloscKoszykow":
			return "Ilość koszyków";
		default:
			return "";
		}
	}

	public String getOkres2ColumnHdr() {
		// For example, sprzedNetto gives "Sprzedaż netto [2]".
		return this.getOkres1ColumnHdr() + " [2]";
	}

	public String getZmianaColumnHdr() {
		return this.getOkres1ColumnHdr() + " [Zm]";
	}

	/**
	 * For example, sprzedNetto gives "Sprzedaż netto [Zm %]".
	 */
	public String getZmianaProcColumnHdr() {
		return this.getOkres1ColumnHdr() + " [Zm %]";
	}

	@Override
	public String toString() {
		return this.getOkres1ColumnHdr();
	}

}
