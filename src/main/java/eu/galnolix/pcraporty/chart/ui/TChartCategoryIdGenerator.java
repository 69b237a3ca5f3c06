/*
 * Lists every combination that takes one value from each array in idArrays, in an order where the
 * last array changes fastest. size() gives the number of combinations, and getCategoryIdByIndex
 * turns an index into its combination.
 */
package eu.galnolix.pcraporty.chart.ui;

import java.util.LinkedList;

public class TChartCategoryIdGenerator {
    private LinkedList<Object[]> idArrays;
    private int[] changeAfter;

    TChartCategoryIdGenerator(LinkedList<Object[]> idArrays) {
        this.idArrays = idArrays;
        this.changeAfter = new int[idArrays.size()];

        // changeAfter[i] is the number of combinations of all later arrays,
        // i.e. how many indexes pass before the id at position i changes
        for (int i = 0; i < idArrays.size(); i++) {
            changeAfter[i] = 1;
        }
        for (int i = 1; i < idArrays.size(); i++) {
            for (int k = 0; k < i; k++) {
                changeAfter[k] *= idArrays.get(i).length;
            }
        }
    }

    public int size() {
        int result = 1;
        for (Object[] t: idArrays) {
            result *= t.length;
        }
        return result;
    }

    /**
     * With arrays of lengths 2 and 3, changeAfter is {3, 1}, so index 4 picks the first array's
     * element 4/3 = 1, leaves remainder 1, then picks the second array's element 1. Index 6 asks
     * for element 2 of a two-element array and throws ArrayIndexOutOfBoundsException.
     */
    public Object[] getCategoryIdByIndex(int index) {
        Object[] id = new Object[changeAfter.length];
        int remainder = index;
        for (int i = 0; i < changeAfter.length; i++) {
            id[i] = idArrays.get(i)[remainder / changeAfter[i]];
            remainder = remainder % changeAfter[i];
        }
        return id;
    }
}
