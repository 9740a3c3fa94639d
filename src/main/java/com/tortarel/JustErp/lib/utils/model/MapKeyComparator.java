/*
 * Orders keys by String.compareTo, UTF-16 code unit order, so "B" sorts before "a"; a null key
 * throws.
 */
package com.tortarel.JustErp.lib.utils.model;

import java.util.Comparator;

/**
 * Orders map keys alphabetically.
 */
public class MapKeyComparator implements Comparator<String> {

    @Override
    public int compare(String str1, String str2) {
        return str1.compareTo(str2);
    }
}
