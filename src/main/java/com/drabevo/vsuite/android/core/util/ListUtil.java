package com.drabevo.vsuite.android.core.util;

import java.util.Collection;

public class ListUtil {

    /**
     * True for null or an empty collection.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
