package com.brasavan.android.restapp;

import android.util.Log;

import com.lorvator.service.model.DaoSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The SyncManagedList forces anyone to share an identical data synchronization strategy for regular
 * set relationships. New elements in a set will be created, missing elements will be deleted, and
 * existing elements will be updated.
 */
public abstract class SoiSyncManagedList<T, P> {

    private static final String TAG = SoiSyncManagedList.class.getSimpleName();

    //Enumerated helpers for clarity in the comparison behaviours in the Main loop.
    private static int DIRECTION_ASCENDING = -1;
    private static int DIRECTION_SAME = 0;
    private static int DIRECTION_DESCENDING = 1;

    //Enable or disable debug output here.
    private static Boolean DEBUG = true;

    protected DaoSession session;
    protected P parent;

    public SoiSyncManagedList() {
    }

    public SoiSyncManagedList(P parent) {
        this.parent = parent;
    }

    public DaoSession getSession() {
        return session;
    }

    public P getParent() {
        return parent;
    }

    //This method does all of the comparisons and dispatches to the update, create and delete methods
    //by walking the sorted identifiers of the current objects and of the imported objects side by side.
    public synchronized void processJson(DaoSession session, List<Map<String, Object>> list, P parent) {
        // Fields are set before getCurrent and the callbacks run, so subclasses can read them
        // through getSession and getParent.
        this.parent = parent;
        this.session = session;

        List<T> currentObjects = getCurrent();

        Map<String, Object> currentList = new HashMap<String, Object>();
        Map<String, Object> importList = new HashMap<String, Object>();

        List<String> currentListIdentifiers = new ArrayList<String>();
        List<String> importListIdentifiers = new ArrayList<String>();

        // Identifiers must be unique within each side: the maps keep only the last object per
        // identifier while the lists keep every copy.
        for (T currentObject : currentObjects) {
            currentList.put(getCurrentIdentifier(currentObject), currentObject);
            currentListIdentifiers.add(getCurrentIdentifier(currentObject));
        }

        for (Map<String, Object> importObject : list) {
            importList.put(getImportIdentifer(importObject), importObject);
            importListIdentifiers.add(getImportIdentifer(importObject));
        }

        /**
         *  The sort happens after filling the lists to guarantee an orderly
         *  traversal of the maps.
         */
        Collections.sort(currentListIdentifiers);
        Collections.sort(importListIdentifiers);

        Iterator<String> currentListIdentifierIt = currentListIdentifiers.iterator();
        Iterator<String> importListIdentifierIt = importListIdentifiers.iterator();

        String currentListIdentifier = currentListIdentifierIt.hasNext() ? currentListIdentifierIt.next() : null;
        String importListIdentifier = importListIdentifierIt.hasNext() ? importListIdentifierIt.next() : null;

        // Merge walk over both sorted lists, e.g. current [a, c] and import [b, c] give delete a,
        // create b, update c. Once one side runs out, the rest of the other side is all creates or
        // all deletes.
        while (currentListIdentifier != null || importListIdentifier != null) {

            int compareResult = 0;

            // A null here marks an exhausted side, not an identifier value.
            if (importListIdentifier == null) {
                compareResult = DIRECTION_DESCENDING;
            } else if (currentListIdentifier == null) {
                compareResult = DIRECTION_ASCENDING;
            } else {
                /**
                 *  The name is confusing, but all this does is calculate the alphabetical
                 *
                 *  distance between two adjacent strings
                 */
                int differenceCompareResult = importListIdentifier.compareTo(currentListIdentifier);
                // Only the sign matters: a smaller import id exists only in the import (create), a
                // larger one means the current id exists only locally (delete). Ordering is
                // String.compareTo, so "10" sorts before "9"; both sides use the same order, which
                // is all the walk needs.
                if (differenceCompareResult < 0) {
                    compareResult = DIRECTION_ASCENDING;
                } else if (differenceCompareResult > 0) {
                    compareResult = DIRECTION_DESCENDING;
                } else {
                    compareResult = DIRECTION_SAME;
                }
            }

            if (compareResult == DIRECTION_SAME) {

                if (DEBUG) {
                    Log.w(TAG, String.format("Object update required id %s", currentListIdentifier));
                }

                updateFromJson(session, (Map<String, Object>) importList.get(currentListIdentifier),
                        parent, (T) currentList.get(currentListIdentifier));

                //advances both lists.
                currentListIdentifier = currentListIdentifierIt.hasNext() ? currentListIdentifierIt.next() : null;
                importListIdentifier = importListIdentifierIt.hasNext() ? importListIdentifierIt.next() : null;

            } else if (compareResult == DIRECTION_ASCENDING) {

                if (DEBUG) {
                    Log.w(TAG, String.format("Object insert required id %s", importListIdentifier));
                }

                createFromJson(session, (Map<String, Object>) importList.get(importListIdentifier), parent);

                //ADVANCES the import list
                importListIdentifier = importListIdentifierIt.hasNext() ? importListIdentifierIt.next() : null;

            } else if (compareResult == DIRECTION_DESCENDING) {
                if (DEBUG) {
                    Log.w(TAG, String.format("Object delete required id %s", currentListIdentifier));
                }

                delete(session, parent, (T) currentList.get(currentListIdentifier));

                //ADVANCES the current list.
                currentListIdentifier = currentListIdentifierIt.hasNext() ? currentListIdentifierIt.next() : null;
            }

        }
    }

    //This is the pattern for the list, only needs to be specified per data-model type
    public abstract List<T> getCurrent();
    public abstract T delete(DaoSession session, P parent, T current);
    public abstract T createFromJson(DaoSession session, Map<String, Object> importObject, P parent);
    public abstract T updateFromJson(DaoSession session, Map<String, Object> importObject, P parent, T current);
    public abstract String getCurrentIdentifier(T current);
    public abstract String getImportIdentifer(Map<String, Object> data);

}
