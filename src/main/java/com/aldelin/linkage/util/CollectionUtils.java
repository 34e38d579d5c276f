/*
 * Emptiness checks that accept null for collections, SparseArrays and object arrays; each overload
 * treats null and a size of zero alike as empty.
 */
package com.aldelin.linkage.util;

import android.util.SparseArray;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.size() == 0;
    }

    public static boolean isEmpty(SparseArray<?> sparseArray) {
        return sparseArray == null || sparseArray.size() == 0;
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
