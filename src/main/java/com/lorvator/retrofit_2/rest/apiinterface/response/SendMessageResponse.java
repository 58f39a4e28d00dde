/*
 * Reply to sending a message, holding a status, an error message and a message text. toString
 * prints all three quoted.
 */
package com.lorvator.retrofit_2.rest.apiinterface.response;

public class SendMessageResponse {

    public String  status;
    public String  errorMessage;
    public String  message;

    @Override
    public String toString() {
        return "SendMessageResponse{" +
                "status='" + status + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
