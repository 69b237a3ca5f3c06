package pl.com.galnolix.utilities.numbers;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Tworzy liczbe z tekstu: Integer, Long lub BigInteger dla liczb calkowitych (najmniejszy
 * pasujacy typ), BigDecimal dla pozostalych.
 */
public class TNumbersFactory {

    public static Number createNumber(String text) {
        BigDecimal d = new BigDecimal(text.trim());
        if (d.scale() > 0 && d.stripTrailingZeros().scale() > 0) {
            return d;
        }
        BigInteger i = d.toBigIntegerExact();
        if (i.bitLength() < 32) {
            return i.intValue();
        }
        if (i.bitLength() < 64) {
            return i.longValue();
        }
        return i;
    }
}
