/*
 * Orders AvailablePage objects in ascending order of their sort order, so a smaller getSortOrder
 * value sorts first.
 */
package com.lorvator.service.model.util;

import com.lorvator.service.model.AvailablePage;

import java.util.Comparator;

public class ComparatorAvailablePage implements Comparator<AvailablePage> {
    @Override
    public int compare(AvailablePage lhs, AvailablePage rhs) {
        return lhs.getSortOrder() - rhs.getSortOrder();
    }
}
