/*
 * Reply listing network users, each with an id, an avatar, a connection status and profile fields
 * given as id and value pairs. findFieldById scans a user's fields in list order and returns the
 * first one whose id equals the one asked for, so duplicate ids resolve to the earliest entry. A
 * missing id is an error rather than a null result.
 */
package com.lorvator.retrofit_2.rest.apiinterface.response;

import java.util.ArrayList;

public class NetworkingConnectionsResponse {

    public ArrayList<User> users;

    @Override
    public String toString() {
        return "NetworkingConnectionsResponse{" +
                "users=" + users +
                '}';
    }

    public static class User {

        public String abFbUserId;
        public String avatar;
        public String connectionStatus;
        public ArrayList<ProfileFieldResponse> userProfileFields;

        public ProfileFieldResponse findFieldById(String id){
            for (ProfileFieldResponse userProfileField : userProfileFields) {
                // The match uses equals, so case and whitespace must agree exactly.
                if (userProfileField.id.equals(id))
                    return userProfileField;
            }

            // This is an unchecked exception whose message names the id and lists the fields
            // present. For example, asking for "x" among fields "a" and "b" fails and shows both.
            throw new RuntimeException("Field with id "+id+" not exists. "+"Here are only "+userProfileFields);
        }

        @Override
        public String toString() {
            return "User{" +
                    "abFbUserId='" + abFbUserId + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", connectionStatus='" + connectionStatus + '\'' +
                    ", userProfileFields=" + userProfileFields +
                    '}';
        }
    }

    public static class ProfileFieldResponse {

        public String id;
        public String fieldValue;

        @Override
        public String toString() {
            return "ProfileFieldResponse{" +
                    "id='" + id + '\'' +
                    ", fieldValue='" + fieldValue + '\'' +
                    '}';
        }
    }
}
