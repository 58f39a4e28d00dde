/*
 * Sets up an ActionsSync request of type "comment"; everything else is inherited.
 */
package com.lorvator.client.service.task;

public class CommentSync extends ActionsSync {

    public static final String TAG = CommentSync.class.getSimpleName();


    public CommentSync() {
        super();
        this.setReqType("comment");
    }

}
