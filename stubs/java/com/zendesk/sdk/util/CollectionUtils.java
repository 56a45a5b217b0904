package com.zendesk.sdk.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Zendesk support SDK (support tickets): list helpers.
 */
public class CollectionUtils {

    /**
     * A new list with the items of the first list, then those of the second. A null list counts
     * as empty.
     */
    public static <T> List<T> combineLists(List<T> first, List<T> second) {
        List<T> combined = new ArrayList<>();
        if (first != null) {
            combined.addAll(first);
        }
        if (second != null) {
            combined.addAll(second);
        }
        return combined;
    }
}
