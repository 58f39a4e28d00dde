/*
 * Holds a shuffled queue of users and exposes a sliding window of two: the current user and the
 * one after it. The constructor copies the given list into its own, shuffles it and pops the first
 * two users. moveNextUserUser shifts the window by one. The field definitions are shared as-is
 * with the view binder.
 */
package com.lorvator.client.functional.networking.connections.random;

import android.util.Log;

import com.lorvator.service.model.NetworkUser;
import com.lorvator.service.model.UserProfileDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RandomUserDataController {

    private static final String TAG = RandomUserDataController.class.getSimpleName();


    private List<NetworkUser> users = new ArrayList<>();
    public final List<UserProfileDefinition> fieldDefinition;
    private NetworkUser currentUser;
    private NetworkUser nextUser;

    public RandomUserDataController(List<UserProfileDefinition> unlockedFieldDefinition, List<NetworkUser> users) {
        fieldDefinition = unlockedFieldDefinition;
        this.users.addAll(users);
        shuffleUsers();
        initCurrentNextUsers();
    }

    public NetworkUser getCurrentUser() {
        return currentUser;
    }

    public NetworkUser getNextUser() {
        return nextUser;
    }

    private void initCurrentNextUsers() {
        if (users.size() != 0) {
            currentUser = users.remove(0);
            if (users.size() > 0) {
                nextUser = users.remove(0);
            }
            Log.v(TAG, TAG + " jj initCurrentNextUsers users " + users);
        }
    }


    /**
     * Example with shuffled A, B, C: the window starts at A/B with C queued. One call gives B/C,
     * the next gives C/null, then null/null, and after that calls only log a warning.
     */
    public void moveNextUserUser() {
        if (currentUser == null) {
            Log.w(TAG, TAG + " jj moveNextUserUser current user is null");
        } else {
            currentUser = nextUser;
            if (nextUser == null) {
                Log.v(TAG, TAG + " jj moveNextUserUser end of list ");
            } else if (users.size() > 0) {
                nextUser = users.remove(0);
            } else {
                nextUser = null;
            }
        }
    }


    /**
     * This only reorders users still in the queue, never the current or next user.
     */
    public final void shuffleUsers() {
        Collections.shuffle(users);
    }


}
