/*
 * Holds the column name VideoItem uses for channelId storage.
 */
package com.prinonix.model;

public final class ModelConstants {

    public static final String COLUMN_CHANNEL_ID = "channelId";

}
