/*
 * Compares Subject items for RxJava sorting. A subject without a scientific name sorts after any
 * subject with one, and two such subjects compare by common name. Otherwise the mode set through
 * the constructor or sortOrder picks common name, scientific name or ascending priority, while the
 * default mode 0 compares search tags as integers.
 */
package com.pelvotix.eddmapspro.util;

import android.text.TextUtils;

import com.pelvotix.eddmapspro.data.model.Subject;

import rx.functions.Func2;

public class SortByName implements Func2<Subject, Subject, Integer> {

    public static final int SORT_BY_COMMON_NAME = 1;
    public static final int SORT_BY_SCIENTIFIC_NAME = 2;
    public static final int SORT_BY_PRIORITY = 3;

    private int sortOrder;

    public SortByName() {
    }

    public SortByName(int sortingOrder) {
        sortOrder = sortingOrder;
    }

    public SortByName sortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
        return this;
    }

    @Override
    public Integer call(Subject lhs, Subject rhs) {
        if (TextUtils.isEmpty(lhs.getScientificName()) && TextUtils.isEmpty(rhs.getScientificName())) {
            return lhs.getCommonName().compareToIgnoreCase(rhs.getCommonName());
        }

        if (TextUtils.isEmpty(lhs.getScientificName())) {
            return 1;
        }
        if (TextUtils.isEmpty(rhs.getScientificName())) {
            return -1;
        }

        if (sortOrder == SORT_BY_COMMON_NAME) {
            return lhs.getCommonName().compareToIgnoreCase(rhs.getCommonName());
        } else if (sortOrder == SORT_BY_SCIENTIFIC_NAME) {
            return lhs.getScientificName().compareToIgnoreCase(rhs.getScientificName());
        } else if (sortOrder == SORT_BY_PRIORITY) {
            Integer left = serializeInt(lhs.getPriority());
            Integer right = serializeInt(rhs.getPriority());
            return left.compareTo(right);
        } else {
            // Descending: tags "3" and "7" give 7 - 3 = 4, so the subject tagged 7 comes first; a
            // non-numeric tag throws NumberFormatException.
            return Integer.parseInt(rhs.getSearchTags()) - Integer.parseInt(lhs.getSearchTags());
        }
    }

    /**
     * Null, empty or unparseable text counts as 0, so such subjects sort before any positive
     * priority.
     */
    public Integer serializeInt(String s) {
        try {
            if (!TextUtils.isEmpty(s)) {
                return Integer.parseInt(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
