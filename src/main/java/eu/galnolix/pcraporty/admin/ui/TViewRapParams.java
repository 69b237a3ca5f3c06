/*
 * Provides an admin view of application parameters on top of the generic params view. It supplies
 * the parameter container, picks a custom edit field for each parameter and hides some parameters.
 * createEditField lets the base class try first and uses its own switch only when that returns
 * null. Saving checks whether the key shop-classification parameter changed. If it did, the save
 * goes through handleSklepyKlasModifyAction, and the same flag makes leaving the view ask the
 * question built by getKeyParModifiedMessage. The list of tables to truncate is extended with the
 * margin and turnover plan and weight tables.
 */
package eu.galnolix.pcraporty.admin.ui;

import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.ComboBox;

import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLSorter;
import eu.galnolix.params.data.TAbstractParamsContainer;
import eu.galnolix.params.data.TParam;
import eu.galnolix.params.data.TParamPK;
import eu.galnolix.params.data.TParamUtil.TParamEnum;
import eu.galnolix.params.ui.TAbstractViewParams;
import eu.galnolix.pcmdb.model.TJM;
import eu.galnolix.pcraporty.admin.data.TRapParamsContainer;
import eu.galnolix.pcraporty.reports.general.ui.TMagazynSelectionListPCM7;
import eu.galnolix.pcraporty.reports.general.ui.TSklepySelectionList;
import eu.galnolix.pcraporty.reports.general.ui.TTypDokSelectionList;
import eu.galnolix.pcraporty.reports.rom.data.ReportPeriod;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarObrPlan;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarObrPlanGrupa;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarObrWaga;
import eu.galnolix.pcraporty.reports.rom.data.UpdateFrequency;
import eu.galnolix.pcraporty.ui.TPCRaportyUI;
import eu.galnolix.pcutils.DataLoadEnum;
import eu.galnolix.pcutils.RaportZa;
import eu.galnolix.pcutils.TListBuilder;
import eu.galnolix.pcutils.TMarginEnum;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TSimpleUtil;

import java.util.Arrays;
import java.util.List;

public class TViewRapParams extends TAbstractViewParams implements IAdminSubview {
    private static final long serialVersionUID = 1L;

    /**
     * This HTML fragment, ending in a line break, is inserted into the key-parameter warning by
     * getKeyParModifiedMessage.
     */
    public final static String CLEAR_PLANS_MESSAGE = " Wszystkie zdefiniowane plany i kalendarze dni handlowych dla raportu marży i obrotu zostaną usunięte !!! <br/> ";

    public int getViewId() {
        return 1035;
    }


    @Override
    protected Class<?>[] getTableTypesToTruncate() {
        Class<?>[] tablesToTruncate = super.getTableTypesToTruncate();
        // copyOf keeps the parent's types and pads the array with three null slots, which the loop
        // then fills. For example, if the parent returns 4 types, the new array has length 7, and
        // the three plan and weight types go to indexes 4, 5 and 6.
        Class<?>[] newTablesToTruncate = Arrays.copyOf(tablesToTruncate, tablesToTruncate.length + 3);
        int i = 0;
        // i++ is postfix, so the first type lands right after the parent's last entry.
        for (Class<?> type : new Class<?>[] { TRapMarObrPlan.class, TRapMarObrPlanGrupa.class, TRapMarObrWaga.class })
            newTablesToTruncate[tablesToTruncate.length + i++] = type;
        return newTablesToTruncate;
    }

    /**
     * Supplies the unit choices for romIdJmDlaGrupRaportowych. It passes no filter and a sorter on
     * nazwa. It queries the database each time a field for that parameter is created.
     */
    protected List<TJM> readJM() {
        TJPQLSorter sorter = new TJPQLSorter();
        sorter.addPropertySorter(TJM.class, "nazwa", true);
        return getDb().getEntityList(TJM.class, null, sorter);
    }

    @Override
    protected IParWartosc createEditField(TParam e) {
        // The base class gets the first chance. The switch runs only when it returns null and the
        // parameter maps to a known enum. A parameter that reaches default, or has no enum,
        // returns the null fld.
        IParWartosc fld = super.createEditField(e);
        if (fld == null) {
            TParamEnum p = e.getParamEnum();
            if (p != null) {
                switch (p) {
                    case rsoIdGlownegoDostawcy:
                        fld = new TParText(this ,e);
                        // Same text field as the base, narrowed to 50px for a short identifier.
                        fld.getComponent().setWidth("50px");
                        return fld;
                    case romOkresRozliczeniowy:
                        return new TParOkresRom(e);
                    case romCzestotliwosc:
                        return new TParUpdateFreqRom(e);
                    case romGodzWykonania:
                        return new TParHourMin(this, e);
                    case romTypDokSprzedaz:
                        // The selection list is limited to sale document types. createViewModules
                        // must run before it is wrapped in TParCollection.
                        TAbstractViewModule sprzedTD = new TTypDokSelectionList(this.getDb(), TTypDokSelectionList.TWorkMode.SALE, false);
                        TSimpleUtil.createViewModules(sprzedTD);
                        return new TParCollection(this, sprzedTD, e);
                    case romMarza:
                        return new TParSelect(this, e, ComboBox.class, TMarginEnum.values());
                    case hdStanyTrybLadowaniaDanych:
                    case hdSprzedZakTrybLadowaniaDanych:
                        return new TParSelect(this, e, ComboBox.class, DataLoadEnum.values());
                    case hdSprzedZakWiekDanych:
                    case hdStanyWiekDanych:
                        return new TParHDWiekDanych(e);
                    case hdStanyStanPoczatkowy:
                        return new TParSelect(this, e, ComboBox.class, THDStanPoczMode.values());
                    case hdStanyPominSklepy:
                        TAbstractViewModule viewModule;
                        // At the central office the choice is from shops, otherwise from
                        // warehouses. The extra true argument to TParCollection is passed only for
                        // this parameter.
                        viewModule = TPCRaportyUI.getMainUI().isCentrala() ? new TSklepySelectionList(getDb(), true, true) : new TMagazynSelectionListPCM7();
                        TSimpleUtil.createViewModules(viewModule);
                        return new TParCollection(this, viewModule, e, true);
                    case pocztaHaslo:
                        return new TParPassword(this, e);
                    // These four numeric parameters share a validating text field, also narrowed
                    // to 50px.
                    case pocztaPort:
                    case hdStanyRotacjaOkres:
                    case hdSprzedZakPrzyrostowoDni:
                    case hdWatki:
                        fld = new TParTextWithValidator(this, e);
                        fld.getComponent().setWidth("50px");
                        return fld;
                    case romIdJmDlaGrupRaportowych:
                        // A new unit list is read from the database for each field.
                        return new TParSelect(this, e, ComboBox.class, readJM());
                    case romZmiana0Na1DlaPolaIleLNaKKg:
                    case romPlanDlaSieciAutoAtualizacja:
                        return new TParBoolean(this, e);
                    default:
                        break;
                }
            }
        }
        return fld;
    }


    /**
     * Overrides the extra save hook with no action, so saving stores only the parameters
     * themselves.
     */
    protected void handleAdditionalSaveAction(TJPASession se) throws Exception {
        return;
    }

    @Override
    public void save() {
        // A changed key parameter goes through handleSklepyKlasModifyAction instead of saving
        // directly. The same flag drives getExitConditionalQuestion.
        if (isKeyParModified())
            handleSklepyKlasModifyAction();
        else
            runSaveAction();
    }


    /**
     * Offers every ReportPeriod except YEAR. The item is removed after super fills the list.
     * Removal uses YEAR.getValue(), so item ids are the enum values rather than the enum
     * constants. Immediate mode sends each change to the server at once.
     */
    protected class TParOkresRom extends TParSelect {
        public TParOkresRom(TParam e) {
            super(TViewRapParams.this, e, ComboBox.class, Arrays.asList(ReportPeriod.values()));
            getFieldAsSelect().setImmediate(true);
            getFieldAsSelect().removeItem(ReportPeriod.YEAR.getValue());
        }
    }

    protected class TParUpdateFreqRom extends TParSelect {
        public TParUpdateFreqRom(TParam e) {
            // Unlike TParOkresRom, this offers every UpdateFrequency value and removes none.
            super(TViewRapParams.this, e, ComboBox.class, Arrays.asList(UpdateFrequency.values()));
        }
    }



    /**
     * The two-argument super receives no item list, so this constructor adds items 1 to 36 itself
     * and binds the entity value only after all of them exist.
     */
    protected class TParHDWiekDanych extends TParSelect {
        public TParHDWiekDanych(TParam e) {
            super(TViewRapParams.this, e);
            for (int i=1; i <= 36; i++) {
                getFieldAsSelect().addItem(i);
                // The caption picks the Polish plural form. 1 gets the singular, numbers ending in
                // 2 to 4 (except 12 to 14) get the second form, and all others get the third. For
                // example, 23 becomes "23 miesiące" and 13 becomes "13 miesięcy".
                switch (i) {
                    case 1:
                        getFieldAsSelect().setItemCaption(i, i+" miesiąc");
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 22:
                    case 23:
                    case 24:
                    case 32:
                    case 33:
                    case 34:
                        getFieldAsSelect().setItemCaption(i, i+" miesiące");
                        break;
                    default:
                        getFieldAsSelect().setItemCaption(i, i+" miesięcy");
                        break;
                }
            }
            bindEntityValue();
        }
    }

    protected class TParOkresMakro extends TParSelect {
        public TParOkresMakro(TParam e) {
            // Offers five fixed past periods, from yesterday to the previous year. EXPLICIT
            // caption mode takes captions that are set explicitly for the items.
            super(TViewRapParams.this, e, ComboBox.class, Arrays.asList(RaportZa.WCZORAJ, RaportZa.POPRZEDNI_TYDZIEN, RaportZa.POPRZEDNI_MIESIAC, RaportZa.POPRZEDNI_KWARTAL, RaportZa.POPRZEDNI_ROK));
            getFieldAsSelect().setItemCaptionMode(AbstractSelect.ItemCaptionMode.EXPLICIT);
        }
    }

    /**
     * Used as the item set for hdStanyStanPoczatkowy. getId returns the boxed Short, so the stored
     * parameter value is 0 or 1, while the text is shown only as the caption.
     */
    public enum THDStanPoczMode implements TSimpleUtil.IItem {
        OstatnieBO((short) 0, "Od ostatniego BO"),
        StanAktualny((short) 1, "Od stanu aktualnego");

        private Short value;
        private String stringValue;

        THDStanPoczMode(short value, String stringValue) {
            this.value = value;
            this.stringValue = stringValue;
        }

        @Override
        public String toString() {
            return stringValue;
        }

        @Override
        public Object getId() {
            return value;
        }

        @Override
        public String getCaption() {
            return toString();
        }
    }

    protected class TParHDStanPocz extends TParSelect {
        public TParHDStanPocz(TParam e) {
            // Lists the same two modes as values() does, in declaration order.
            super(TViewRapParams.this, e, ComboBox.class, Arrays.asList(THDStanPoczMode.OstatnieBO, THDStanPoczMode.StanAktualny));
            getFieldAsSelect().setItemCaptionMode(AbstractSelect.ItemCaptionMode.EXPLICIT);
        }
    }

    /**
     * Builds a new list on each call. The fixed part covers HD column and data-cutoff parameters
     * and the rso schedule, recipient and message parameters of several reports.
     */
    protected List<TParamPK> getHiddenParamIds() {
        List<TParamPK> hiddenParams = new TListBuilder<>(new TParamPK[]{
                TParamEnum.romPrzerwaPoBledzie.getParamPK(),
                TParamEnum.rsoKolumnaHDZakupNetto.getParamPK(),
                TParamEnum.rsoKolumnaHDSprzedazIlosc.getParamPK(),
                TParamEnum.rsoKolumnaHDSprzedazNetto.getParamPK(),
                TParamEnum.rsoKolumnaHDSprzedazBrutto.getParamPK(),
                TParamEnum.rsoKolumnaHDSprzedazWZakNetto.getParamPK(),
                TParamEnum.rsoKolumnaHDSprzedazWZakBrutto.getParamPK(),
                TParamEnum.romKolumnaHDSprzedazIlosc.getParamPK(),
                TParamEnum.romKolumnaHDSprzedazNetto.getParamPK(),
                TParamEnum.romKolumnaHDSprzedazBrutto.getParamPK(),
                TParamEnum.romKolumnaHDSprzedazWZakNetto.getParamPK(),
                TParamEnum.hdStanyTypDokSprzedaz.getParamPK(),
                TParamEnum.hdStanyTypDokZakupy.getParamPK(),
                TParamEnum.hdStanyDataOdciecia.getParamPK(),
                TParamEnum.hdStanyUsunStarszaDane.getParamPK(),
                TParamEnum.hdSprzedZakDataOdciecia.getParamPK(),
                TParamEnum.hdSprzedZakUsunStarszaDane.getParamPK(),
                TParamEnum.rsoZakWgAsort_OkresRozliczeniowy.getParamPK(),
                TParamEnum.rsoZakWgAsort_GodzinaWykonania.getParamPK(),
                TParamEnum.rsoZakWgAsort_Adresaci.getParamPK(),
                TParamEnum.rsoZakWgAsort_PowTemat.getParamPK(),
                TParamEnum.rsoZakWgAsort_PowTekst.getParamPK(),
                TParamEnum.rsoZakWgAsort_TypDokZakupy.getParamPK(),
                TParamEnum.rsoZakWgAsort_TypDokSprzedaz.getParamPK(),
                TParamEnum.rsoSprzedWgSklepow_OkresRozliczeniowy.getParamPK(),
                TParamEnum.rsoSprzedWgSklepow_GodzinaWykonania.getParamPK(),
                TParamEnum.rsoSprzedWgSklepow_Adresaci.getParamPK(),
                TParamEnum.rsoSprzedWgSklepow_PowTemat.getParamPK(),
                TParamEnum.rsoSprzedWgSklepow_PowTekst.getParamPK(),
                TParamEnum.rsoSprzedWgSklepow_TypDokSprzedaz.getParamPK(),
                TParamEnum.rsoPromocjeZak_GodzinaWykonania.getParamPK(),
                TParamEnum.rsoPromocjeZak_CzasZycia.getParamPK(),
                TParamEnum.rsoPromocjeZak_Adresaci.getParamPK(),
                TParamEnum.rsoPromocjeZak_PowTemat.getParamPK(),
                TParamEnum.rsoPromocjeZak_PowTekst.getParamPK(),
                TParamEnum.rsoPromocjeZak_TypDokZakupy.getParamPK(),
                TParamEnum.rsoPromocjeZak_TypDokSprzedaz.getParamPK(),
                TParamEnum.rsoPromocjeZak_Marza.getParamPK(),
                TParamEnum.rsoKoszyki_OkresRozliczeniowy.getParamPK(),
                TParamEnum.rsoKoszyki_GodzinaWykonania.getParamPK(),
                TParamEnum.rsoKoszyki_Adresaci.getParamPK(),
                TParamEnum.rsoKoszyki_PowTemat.getParamPK(),
                TParamEnum.rsoKoszyki_PowTekst.getParamPK(),
        }).build();
        // Outside the central office, the shop classification and new-shop permission parameters
        // are also hidden.
        if (!TPCRaportyUI.getMainUI().isCentrala()) {
            hiddenParams.add(TParamEnum.klasyfikacjaSklepow.getParamPK());
            hiddenParams.add(TParamEnum.nowySklepUpr.getParamPK());
        }
        return hiddenParams;
    }

    protected TAbstractParamsContainer createContainer() {
        return new TRapParamsContainer(getDb());
    }

    protected String getKeyParModifiedMessage() {
        // %s inserts CLEAR_PLANS_MESSAGE, so the question also warns that all margin and turnover
        // plans and trading-day calendars will be removed.
        return String.format("<b>UWAGA</b>! Zmieniono kluczowy parametr systemu określający sposób klasyfikacji sklepów.<br/> Po zapisaniu zmian należy ponownie nadać uprawnienia użytkownikom! <br/> "+
                " %s  Czy chcesz kontynuować i zapisać zmiany do bazy danych ?", CLEAR_PLANS_MESSAGE);
    }

    @Override
    public String getExitConditionalQuestion() {
        // Returns null when the key parameter is unchanged, so leaving the view asks no question.
        return isKeyParModified() ? getKeyParModifiedMessage() : null;
    }

    @Override
    public String getAdminSubviewDescr() {
        return "Parametry aplikacji";
    }
}
