/*
 * Builds an in-memory cursor of network users for list adapters. Each row holds the user id, the
 * avatar and the connection status, then one value per profile definition in the order given.
 */
package com.lorvator.client.functional.networking.connections;

import android.database.MatrixCursor;

import com.lorvator.service.model.NetworkUser;
import com.lorvator.service.model.UserProfileDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NetworkUsersMatrixCursor extends MatrixCursor{

    private static final String TAG = NetworkUsersMatrixCursor.class.getSimpleName();

    public NetworkUsersMatrixCursor(String columnNames[], int rowsCount) {
        super(columnNames, rowsCount);
    }

    public void setUserData(List<NetworkUser> users, List<UserProfileDefinition> sortProfileDefinitions) {
        for (int i = 0; i < users.size(); i++) {
            NetworkUser user = users.get(i);
            String [] profileDefinedValues = new String[sortProfileDefinitions.size()];
            for (int c = 0; c < profileDefinedValues.length; c++) {
                String fieldValue = user.getFieldValueByFieldId(sortProfileDefinitions.get(c).getId());
                // A missing field value becomes an empty string, so every row has one entry per
                // definition.
                if(fieldValue == null){
                    fieldValue = "";
                }
                profileDefinedValues[c] = fieldValue;
            }
            ArrayList<String> rowData = new ArrayList<String>();
            // The three fixed values must line up with the first three column names given to the
            // constructor and the profile values with the rest, because MatrixCursor.addRow
            // rejects a row whose length differs from the column count; two definitions give five
            // values per row.
            rowData.addAll(Arrays.asList(user.getAbFbUserId().toString(), user.getAvatar(), user.getConnectionStatus()));
            rowData.addAll(Arrays.asList(profileDefinedValues));
            addRow(rowData);
        }
    }

    public static NetworkUsersMatrixCursor createUserCursor(String[] columnNames, List<NetworkUser> entityUsers, List<UserProfileDefinition> profileDefinitions) {
        // rowsCount here is only the initial capacity, set to the number of users.
        NetworkUsersMatrixCursor matrixCursor = new NetworkUsersMatrixCursor(columnNames, entityUsers.size());
        matrixCursor.setUserData(entityUsers, profileDefinitions);
        return matrixCursor;
    }

}
