/*
 * A sync of actions whose request type is set to "favourite".
 */
package com.lorvator.client.service.task;

public class ScrapbookSync extends ActionsSync {

    public static final String TAG = ScrapbookSync.class.getSimpleName();

    public ScrapbookSync() {
        setReqType("favourite");
    }
}
