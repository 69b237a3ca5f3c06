/*
 * Copies the given elements into a new ArrayList so that the built list can grow; build returns
 * that same list on every call.
 */
package eu.galnolix.pcutils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Buduje liste z podanych elementow.
 */
public class TListBuilder<T> {

    private final List<T> list;

    @SafeVarargs
    public TListBuilder(T... elements) {
        list = new ArrayList<T>(Arrays.asList(elements));
    }

    public List<T> build() {
        return list;
    }
}
