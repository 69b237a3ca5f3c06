/*
 * Feeds handleBigIN 2345 ids and records, for each part handed to the callback, its size, its
 * elements and the row count MariaDB returns when the part's comma list fills the IN list.
 * seq_1_to_5000 is MariaDB's sequence engine table holding 1 to 5000. It also checks the empty
 * list and how the joiner treats nulls and decimals.
 */
package eu.galnolix.pcutils;

import static org.junit.Assert.assertEquals;

import eu.galnolix.pcraporty.TestEnv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

/** A long selection is split into IN lists of at most 1000 ids, each inserted as the ROM group code joins it. */
public class TObjectUtilTest {

    @Test
    public void longInListIsSplitInOrderAndEachPartSelectsItsRows() {
        List<Object> ids = new ArrayList<>();
        // 2345 = 1000 + 1000 + 345, so three parts, the last one partial.
        for (long i = 1; i <= 2345; i++)
            ids.add(i);
        final List<Integer> sizes = new ArrayList<>();
        final List<Object> seen = new ArrayList<>();
        final List<Number> counted = new ArrayList<>();
        TObjectUtil.handleBigIN(ids, new TObjectUtil.IBigINProcessor() {
            @Override
            public void handle(Collection<?> part) {
                sizes.add(part.size());
                seen.addAll(part);
                // A count equal to the part size shows that every joined id matched a row.
                counted.add((Number) TestEnv.magazyn().getNativeQuerySingleResult(
                        "SELECT COUNT(*) FROM seq_1_to_5000 WHERE seq IN (?1)", TObjectUtil.getElementsSeparatedByComa(part)));
            }
        });
        assertEquals(Arrays.asList(1000, 1000, 345), sizes);
        // The parts keep the original order and lose or repeat no id.
        assertEquals(ids, seen);
        assertEquals(Arrays.asList(1000L, 1000L, 345L), Arrays.asList(counted.get(0).longValue(), counted.get(1).longValue(), counted.get(2).longValue()));

        sizes.clear();
        TObjectUtil.handleBigIN(new ArrayList<Object>(), new TObjectUtil.IBigINProcessor() {
            @Override
            public void handle(Collection<?> part) {
                sizes.add(part.size());
            }
        });
        // An empty list never calls the handler.
        assertEquals(0, sizes.size());
        // With true, a null becomes NULL; without it, nulls are dropped. BigDecimal keeps its
        // scale, as in "2.50".
        assertEquals("1,NULL,2.50", TObjectUtil.getElementsSeparatedByComa(Arrays.asList(1, null, new java.math.BigDecimal("2.50")), true));
        assertEquals("1,2.50", TObjectUtil.getElementsSeparatedByComa(Arrays.asList(1, null, new java.math.BigDecimal("2.50"))));
    }
}
