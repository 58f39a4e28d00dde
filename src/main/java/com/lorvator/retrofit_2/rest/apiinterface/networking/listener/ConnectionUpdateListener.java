/*
 * Retrofit callback for a connection request on one network user. When the reply has a body, it
 * drops that user from the shared candidate list unless the returned status is "none". It then
 * stores the status on the user, rebuilds the cursor from the remaining candidates and swaps it
 * into the adapter. A failure is only logged, and the list and adapter stay as they were.
 */
package com.lorvator.retrofit_2.rest.apiinterface.networking.listener;

import android.util.Log;

import com.lorvator.client.functional.networking.connections.NetworkUsersMatrixCursor;
import com.lorvator.client.functional.networking.connections.SectionResourceCursorAdapter;
import com.lorvator.retrofit_2.rest.apiinterface.response.NetworkingConnectResponse;
import com.lorvator.service.model.NetworkUser;
import com.lorvator.service.model.UserProfileDefinition;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConnectionUpdateListener implements Callback<NetworkingConnectResponse> {

    private static final String TAG = ConnectionUpdateListener.class.getSimpleName();

    private List<UserProfileDefinition> mSortProfileDefinition;
    /**
     * This is the same list object the caller passed in, so removals here also change the caller's
     * list.
     */
    private List<NetworkUser> mUserCandidatesRetrofitCache;

    private SectionResourceCursorAdapter mResourceCursorAdapter;
    private NetworkUser mUserToUpdate;
    private String[] mColumnNamesArray;

    public ConnectionUpdateListener(NetworkUser userToUpdate, String[] columnNamesArray, List<NetworkUser> userCandidatesRetrofitCache, List<UserProfileDefinition> sortProfileDefinition, SectionResourceCursorAdapter resourceCursorAdapter) {

        mColumnNamesArray = columnNamesArray;
        mUserCandidatesRetrofitCache = userCandidatesRetrofitCache;
        mResourceCursorAdapter = resourceCursorAdapter;
        mUserToUpdate = userToUpdate;
        mSortProfileDefinition = sortProfileDefinition;
    }

    @Override
    public void onResponse(Call<NetworkingConnectResponse> call, Response<NetworkingConnectResponse> response) {

        Log.v(TAG, TAG + " onRequestSuccess " + response.body());

        // Retrofit leaves the body null for non-2xx replies, so those replies only reach the log
        // line above.
        if (response.body() != null) {

            // The comparison ignores case, so "NONE" keeps the user listed and any other value
            // removes it. The removal uses List.remove(Object), which matches by equals.
            if (!response.body().connectionStatus.equalsIgnoreCase("none"))
                mUserCandidatesRetrofitCache.remove(mUserToUpdate);

            // The status is stored even when the user stays in the list, so a kept user still
            // carries the new value into the rebuilt cursor.
            mUserToUpdate.setConnectionStatus(response.body().connectionStatus);

            NetworkUsersMatrixCursor userCursor = NetworkUsersMatrixCursor.createUserCursor(mColumnNamesArray, mUserCandidatesRetrofitCache, mSortProfileDefinition);

            // The new cursor is built from the list after the removal, and the adapter is then
            // told to redraw.
            mResourceCursorAdapter.swapCursor(userCursor);
            mResourceCursorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure(Call<NetworkingConnectResponse> call, Throwable t) {

        Log.v(TAG, TAG + " onFailure " + t.getMessage());
    }
}
