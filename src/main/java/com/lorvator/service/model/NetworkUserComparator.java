/*
 * Sorts NetworkUser objects by the text of one profile field, ignoring case; the field is picked
 * by a ComparingStrategy label and resolved against the active outer campaign package's profile
 * definitions.
 */
package com.lorvator.service.model;

import com.lorvator.client.LorvatorApplication;

import java.util.Comparator;
import java.util.List;

/**
 * Orders network users alphabetically, ignoring case, by the profile field that the strategy
 * names, as the campaign's profile definitions define it.
 */
public class NetworkUserComparator implements Comparator<NetworkUser> {

    public enum ComparingStrategy {
        LAST_NAME("Last Name");

        private final String fieldName;

        ComparingStrategy(String fieldName) {
            this.fieldName = fieldName;
        }
    }

    private final ComparingStrategy strategy;
    private final List<UserProfileDefinition> profileFields;

    public NetworkUserComparator(ComparingStrategy strategy) {
        this.strategy = strategy;
        // The definitions are fetched once here, so this comparator keeps using them even if the
        // active package changes later.
        this.profileFields = LorvatorApplication.getInstance().getActiveOuterCampaignPackage()
                .getSortedUserProfileDefinitions();
    }

    @Override
    public int compare(NetworkUser left, NetworkUser right) {
        // Example: "smith" against "Adams" compares 's' with 'a' ignoring case and gives a
        // positive result, so Adams sorts first.
        return left.getFieldValueByFieldName(profileFields, strategy.fieldName)
                .compareToIgnoreCase(right.getFieldValueByFieldName(profileFields, strategy.fieldName));
    }
}
