/*
 * Reply to a connection request. connectionStatus is the value the listener compares with "none"
 * and stores on the user. errorMessage and message travel alongside it.
 */
package com.lorvator.retrofit_2.rest.apiinterface.response;

public class NetworkingConnectResponse {

    public String connectionStatus;
    public String errorMessage;
    public String message;

    @Override
    public String toString() {
        return "NetworkingConnectResponse{" +
                "connectionStatus='" + connectionStatus + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
