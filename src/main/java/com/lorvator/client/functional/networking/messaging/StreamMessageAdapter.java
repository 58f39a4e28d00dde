package com.lorvator.client.functional.networking.messaging;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Loads items into stream cells based on specified method in bound view binder.
 */
public class StreamMessageAdapter extends ResourceCursorAdapter {

    /**
     * MessageViewBinder class which binds message model with view.
     */
    private StreamMessageViewBinder mMessageViewBinder;

    public StreamMessageAdapter(Context context,
                                StreamMessageViewBinder messageViewBinder,
                                Cursor c) {
        // The binder must be non-null. Its layout id is still passed to the superclass, which uses
        // it for drop-down views, since newView is delegated.
        super(context, messageViewBinder.getLayoutItemId(), c);
        this.mMessageViewBinder = messageViewBinder;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        mMessageViewBinder.bindView(view, context, cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mMessageViewBinder.newView(context, cursor, parent);
    }

    /**
     * Hide Unread Indicator
     * @param rootItemView - root view item
     * @param messagePrimaryKey - primary key of message
     */
    public void hideUnreadIndicator(View rootItemView, String messagePrimaryKey) {
        // The binder's changeReadIndicator decides what happens to the indicator for this message
        // key.
        mMessageViewBinder.changeReadIndicator(rootItemView, messagePrimaryKey);
    }
}
