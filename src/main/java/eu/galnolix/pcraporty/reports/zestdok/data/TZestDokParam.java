/*
 * Carries the user's choices for the document summary report. These cover which ingredients and
 * contractors to include, a text to search for, which date field counts for purchase and for sale
 * documents, and how to break down and group the results. Date choices are stored as short codes
 * and converted to and from TDocumentDateEnum through the AsEnum accessors. getDefault builds a
 * fresh instance with starting values and leaves the current one unchanged.
 */
package eu.galnolix.pcraporty.reports.zestdok.data;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmwin.TPCMUtils;
import eu.galnolix.pcraporty.reports.general.data.TAbstractRaportParam;
import eu.galnolix.pcutils.RaportZa;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

public class TZestDokParam extends TAbstractRaportParam {

    private static final long serialVersionUID = 1L;


    /**
     * Each constant pairs the short code stored in the parameters with a display label. The flag
     * marks the dates that apply to both sale and purchase documents.
     */
    public static enum TDocumentDateEnum implements TEntity.IEnumType {
        WPLYWU((short) 0, "Data wpływu", false),
        WYSTAWIENIA((short) 1, "Data wystawienia", true),
        SPRZEDAZY((short) 2, "Data sprzedaży", true),
        REJESTRU_VAT((short) 3, "Data rejestru VAT", true);
        private short value;
        private String stringValue;
        /**
         * This is instance state of a shared enum constant. Calling setSaleAndPurchase changes it
         * for every user of that constant, and so changes what getSaleOnly returns.
         */
        private boolean saleAndPurchase;

        TDocumentDateEnum(short value, String stringValue, boolean saleAndPurchase) {
            this.value = value;
            this.stringValue = stringValue;
            this.saleAndPurchase = saleAndPurchase;
        }

        @Override
        public Short getValue() {
            return value;
        }

        @Override
        public String toString() {
            return stringValue;
        }

        public boolean isSaleAndPurchase() {
            return saleAndPurchase;
        }

        public void setSaleAndPurchase(boolean saleAndPurchase) {
            this.saleAndPurchase = saleAndPurchase;
        }

        /**
         * Returns the constants whose flag is set, in declaration order. With the declared flags
         * that gives WYSTAWIENIA, SPRZEDAZY and REJESTRU_VAT, leaving out WPLYWU.
         */
        public static TDocumentDateEnum[] getSaleOnly() {
            List<TDocumentDateEnum> values = new ArrayList<>();
            for (TDocumentDateEnum value : TDocumentDateEnum.values()) {
                if (value.isSaleAndPurchase()) {
                    values.add(value);
                }
            }
            return values.toArray(new TDocumentDateEnum[]{});
        }
    }
    private Collection<Object> ingredientsIds;

	private Collection<Object> contractorIds;

	private String textToFind;
    /**
     * These hold TDocumentDateEnum codes. A new object holds 0, the code of WPLYWU, until a setter
     * or getDefault changes it.
     */
    private short purchaseDateType;
    private short saleDateType;
    private boolean breakDownOnVat;
    private boolean breakDownOnContractor;
    private boolean groupByDocumentTypeAndDate;

    private short contractorChooseMode;

    public Collection<Object> getIngredientsIds() {
        return ingredientsIds;
    }

    public void setIngredientsIds(Collection<Object> ingredientsIds) {
        this.ingredientsIds = ingredientsIds;
    }

    public String getTextToFind() {
        return textToFind;
    }

    public void setTextToFind(String textToFind) {
        this.textToFind = textToFind;
    }

    public short getPurchaseDateType() {
        return purchaseDateType;
    }

    public void setPurchaseDateType(short purchaseDateType) {
        this.purchaseDateType = purchaseDateType;
    }

    public short getSaleDateType() {
        return saleDateType;
    }

    public void setSaleDateType(short saleDateType) {
        this.saleDateType = saleDateType;
    }

    /**
     * Looks the stored code up among the enum constants via TEntity.getEnumValue.
     */
    public TDocumentDateEnum getPurchaseDateTypeAsEnum() {
        return (TDocumentDateEnum) TEntity.getEnumValue(TDocumentDateEnum.values(), getPurchaseDateType());
    }

    public TDocumentDateEnum getSaleDateTypeAsEnum() {
        return (TDocumentDateEnum) TEntity.getEnumValue(TDocumentDateEnum.values(), getSaleDateType());
    }

    /**
     * value must not be null, because its code is read directly.
     */
    public void setPurchaseDateAsEnum(TDocumentDateEnum value) {
        setPurchaseDateType(value.getValue());
    }

    public void setSaleDateAsEnum(TDocumentDateEnum value) {
        setSaleDateType(value.getValue());
    }

    public boolean isBreakDownOnVat() {
        return breakDownOnVat;
    }

    public void setBreakDownOnVat(boolean breakDownOnVat) {
        this.breakDownOnVat = breakDownOnVat;
    }

    public boolean isBreakDownOnContractor() {
        return breakDownOnContractor;
    }

    public void setBreakDownOnContractor(boolean breakDownOnContractor) {
        this.breakDownOnContractor = breakDownOnContractor;
    }

    public boolean isGroupByDocumentTypeAndDate() {
        return groupByDocumentTypeAndDate;
    }

    public void setGroupByDocumentTypeAndDate(boolean groupByDocumentTypeAndDate) {
        this.groupByDocumentTypeAndDate = groupByDocumentTypeAndDate;
    }

    @Override
    public TZestDokParam getDefault() {
        TZestDokParam params = new TZestDokParam();
        params.setRaportZa(RaportZa.OKRES_WG_WSK_DAT);
        params.setRaportOpis("");
        // The period starts at midnight of the same calendar date one year back, because Joda's
        // LocalDate.toDate gives the start of that day. It ends at the current moment.
        params.setDataPocz(LocalDate.now().minusYears(1).toDate());
        params.setDataKonc(new Date());
        // Ingredient ids come from
        // TPCMUtils.TRapSkladnikZestDok.getAllWithoutDostPaliwaAndKorektaPartii. Contractor ids
        // and textToFind stay null.
        params.setIngredientsIds(TPCMUtils.TRapSkladnikZestDok.getAllWithoutDostPaliwaAndKorektaPartii());
        params.setBreakDownOnVat(false);
        params.setBreakDownOnContractor(true);
        params.setGroupByDocumentTypeAndDate(true);
        // Both date kinds default to WYSTAWIENIA, which has code 1.
        params.setSaleDateAsEnum(TDocumentDateEnum.WYSTAWIENIA);
        params.setPurchaseDateAsEnum(TDocumentDateEnum.WYSTAWIENIA);

        return params;

    }

	public Collection<Object> getContractorIds() {
		return contractorIds;
	}

	public void setContractorIds(Collection<Object> contractorIds) {
		this.contractorIds = contractorIds;
	}

	public short getContractorChooseMode() {
		return contractorChooseMode;
	}

	public void setContractorChooseMode(short contractorChooseMode) {
		this.contractorChooseMode = contractorChooseMode;
	}
}
