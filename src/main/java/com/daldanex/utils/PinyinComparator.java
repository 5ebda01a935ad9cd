/*
 * Sorts by sort-letter strings in plain string order, with "#" placed after everything else.
 */
package com.daldanex.utils;

import com.daldanex.bean.OpenCityModel;

import java.util.Comparator;

/**
 * Orders open cities by their section letter, with "#" after every letter.
 */
public class PinyinComparator implements Comparator<OpenCityModel> {

    @Override
    public int compare(OpenCityModel lhs, OpenCityModel rhs) {
        String l = lhs.getSortLetters();
        String r = rhs.getSortLetters();
        // Equality is checked first, so two "#" entries compare equal; "B" against "#" returns -1.
        if (l.equals(r)) {
            return 0;
        } else if ("#".equals(l)) {
            return 1;
        } else if ("#".equals(r)) {
            return -1;
        }
        return l.compareTo(r);
    }
}
