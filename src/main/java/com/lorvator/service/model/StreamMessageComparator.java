package com.lorvator.service.model;

import java.util.Comparator;

public class StreamMessageComparator implements Comparator<StreamMessage> {

    @Override
    public int compare(StreamMessage leftStreamMessage, StreamMessage rightStreamMessage) {
        // Returns only 1 or -1. Equal sort columns yield -1.
        return leftStreamMessage.getSort_column() - rightStreamMessage.getSort_column() > 0 ? 1 : -1;
    }
}
