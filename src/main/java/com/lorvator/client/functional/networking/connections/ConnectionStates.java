/*
 * Enumerates the connection states between users, pairing the status string used in lookups with a
 * display label, which is empty for NONE and CONNECTED.
 */
package com.lorvator.client.functional.networking.connections;

import android.text.TextUtils;

public enum ConnectionStates{
    NONE("none", ""),
    IGNORED("ignored", "Ignored"),
    PENDING_ME("pendingMe", "Pending"),
    PENDING_THEM("pendingThem", "Pending"),
    BLOCKED("blocked", "Blocked"),
    CONNECTED("connected", "");

    public final String statusFullName;
    public final String statusDisplayName;

    ConnectionStates(String statusFullName, String statusDisplayName) {
        this.statusFullName = statusFullName;
        this.statusDisplayName = statusDisplayName;
    }

    /**
     * Linear scan that matches statusFullName exactly and case-sensitively; null, empty or unknown
     * input, such as the label "Pending", returns null rather than a default.
     */
    public static ConnectionStates getFromConnectionStatus(String connectionStatus){
        if(!TextUtils.isEmpty(connectionStatus)){
            for(ConnectionStates connectionStatusInstance : ConnectionStates.values()){
                if(connectionStatusInstance.statusFullName.equals(connectionStatus)){
                    return connectionStatusInstance;
                }
            }
        }
        return null;
    }
}
