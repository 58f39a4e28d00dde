package com.lorvator.service.model;

import java.util.Comparator;

/**
 * Orders profile fields by sortOrder; a field without one comes first.
 */
public class UserProfileDefinitionComparator implements Comparator<UserProfileDefinition> {

    @Override
    public int compare(UserProfileDefinition left, UserProfileDefinition right) {
        int leftOrder = left.getSortOrder() == null ? 0 : left.getSortOrder();
        int rightOrder = right.getSortOrder() == null ? 0 : right.getSortOrder();
        return leftOrder < rightOrder ? -1 : (leftOrder == rightOrder ? 0 : 1);
    }
}
