/*
 * Raw Comparator that casts both arguments to String and orders them by String.compareTo;
 * non-strings throw ClassCastException.
 */
package com.solvoza.sdk.request;

import java.util.Comparator;

final class KeyOrderComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return this.compareKeys((String) o1, (String) o2);
    }

    public int compareKeys(String s1, String s2) {
        return s1.compareTo(s2);
    }
}
