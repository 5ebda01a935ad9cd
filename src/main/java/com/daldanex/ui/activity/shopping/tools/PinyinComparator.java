/*
 * Orders HomeCityInfo entries by the uppercased first character of their pinyin, placing entries
 * that start with "#" after all others.
 */
package com.daldanex.ui.activity.shopping.tools;

import com.daldanex.ui.activity.shopping.moudle.HomeCityInfo;

import java.util.Comparator;

public class PinyinComparator implements Comparator<HomeCityInfo> {

    @Override
    public int compare(HomeCityInfo lhs, HomeCityInfo rhs) {
        // Trace: lhs "#x" against rhs "b" returns 1, so "#" entries go last; "a" against "B"
        // compares "A" with "B" and returns -1; two "#" entries are equal.
        return getFirst(rhs.pinyin).equals("#") ? (getFirst(lhs.pinyin).equals("#") ? 0 : -1)
                : getFirst(lhs.pinyin).equals("#") ? 1 : getFirst(lhs.pinyin).compareTo(getFirst(rhs.pinyin));

    }

    private String getFirst(String name) {
        String first = name.charAt(0) + "";
        return first.toUpperCase();
    }

}
