/*
 * Defines the contract for a serialisable UI element. Such an element builds its own Vaadin
 * component, exports and reloads its state as a Serializable value, tracks a changed flag and
 * notifies registered listeners. The file also holds the enum of element ids with their short
 * configuration values.
 */
package eu.galnolix.pcraporty.hurtownia.ui;

import com.vaadin.ui.Component;

import java.io.Serializable;

public interface IHDViewerElement extends Serializable {

    public static enum Location {

        LEFT_PANEL, RIGHT_PANEL;
    }

    public HDViewerElementId getViewElementId();

    public Component createCompleteComponent();

    public Serializable getSerializableData();

    public void loadSerializedData(Object data);

    public void setChanged(boolean changed);

    public boolean isChanged();

    public void registerChangeListener(IHDViewElementChangeListener listener);

    public static enum HDViewerElementId {

        F_OKRES_STANY((short) 100),
        F_OKRES1((short) 101),
        F_OKRES2((short) 102),
        F_SKLEP((short) 103),
        /**
         * Codes do not follow declaration order: F_TOWAR holds 114 though it sits fifth, so
         * ordinal() and getCfgValue() give different orderings.
         */
        F_TOWAR((short) 114),
        F_TYP_DOK((short) 104),
        F_KONTRAHENT((short) 105),
        F_PRODUCENT((short) 106),
        F_MAGAZYN((short) 107),
        PREZENTACJA((short) 108),
        F_DOSTAWCA((short) 109),

        F_TYP_DOK_SPRZED((short) 110),
        F_TYP_DOK_ZAK((short) 111),
        F_USLUGI((short) 112),

        F_TOW_TYLKO_W_PROMOCJI((short) 113);

        private Short cfgValue;

        HDViewerElementId(Short value) {

            this.cfgValue = value;
        }

        public Short getCfgValue() {

            return cfgValue;
        }
    }

    public static interface IHDViewElementChangeListener {

        public void hdViewElemenChanged(IHDViewerElement element);
    }
}
