/*
 * Sets up an ActionsSync request of type "like"; everything else is inherited.
 */
package com.lorvator.client.service.task;

public class LikeSync extends ActionsSync {

    public static final String TAG = LikeSync.class.getSimpleName();

    public LikeSync() {
        super();
        this.setReqType("like");
    }

}
