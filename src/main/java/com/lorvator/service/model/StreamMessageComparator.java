/*
 * Orders StreamMessage objects by their sort column in ascending order, for sorting calls that
 * take a Comparator.
 */
package com.lorvator.service.model;

import java.util.Comparator;

public class StreamMessageComparator implements Comparator<StreamMessage> {

    @Override
    public int compare(StreamMessage leftStreamMessage, StreamMessage rightStreamMessage) {
        // Returns 1 or -1, and 0 for equal sort columns.
        return leftStreamMessage.getSort_column() > rightStreamMessage.getSort_column() ? 1
                : (leftStreamMessage.getSort_column() < rightStreamMessage.getSort_column() ? -1 : 0);
    }
}
