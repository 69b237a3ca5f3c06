/*
 * Recognises the five period column ids; a null id throws NullPointerException from the string
 * switch.
 */
package eu.galnolix.pcraporty.hurtownia.ui;

public class THDValueFormatter {

    public static boolean isHDPeriodPropertyId(String propertyId) {
        switch (propertyId) {
            case "Data_Dzien":
            case "Data_Tydzien":
            case "Data_Miesiac":
            case "Data_Kwartal":

            case "Data_Rok":
                return true;
        }

        return false;
    }
}
