/*
 * Reconciles locally stored objects with a JSON object whose keys are identifiers, calling
 * abstract hooks so the local set matches the import. Both key sets are sorted and walked together
 * like a merge. A key on both sides is updated, a key only in the import is created, and a key
 * only held locally is deleted. Subclasses supply the current objects, their identifiers and the
 * three hooks. The create and update hooks receive each key together with its raw value from the
 * map.
 */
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
 * This is the specialized form of the managed list, where the model is a dictionary rather
 * than an array.
 */
public abstract class SoiSyncManagedMap<T, P> {

    private static final String TAG = SoiSyncManagedList.class.getSimpleName();

    //Comparison helper enums
    private static int DIRECTION_ASCENDING = -1;
    /**
     * A negative result means the import key sorts first and is created. A positive result means
     * the current key sorts first, or the import is exhausted, and it is deleted.
     */
    private static int DIRECTION_SAME = 0;
    private static int DIRECTION_DESCENDING = 1;

    //Controls output for logging.
    private static Boolean DEBUG = false;

    //See the comments for the list version of this method. Same comments apply.
    public void processJson(DaoSession session, Map<String, Object> map, P parent) {
        List<T> currentObjects = getCurrent();

        Map<String, Object> currentList = new HashMap<String, Object>();
        Map<String, Object> importList = new HashMap<String, Object>();

        List<String> currentListIdentifiers = new ArrayList<String>();
        List<String> importListIdentifiers = new ArrayList<String>();

        for (T currentObject : currentObjects) {
            currentList.put(getCurrentIdentifer(currentObject), currentObject);
            currentListIdentifiers.add(getCurrentIdentifer(currentObject));
        }

        // Map keys are unique, so importListIdentifiers holds no duplicates.
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> pair = (Map.Entry<String, Object>) it.next();
            importList.put(pair.getKey(), pair.getValue());
            importListIdentifiers.add(pair.getKey());

        }

        // Both sides use the same natural String order, which lets a single compareTo tell which
        // side is behind.
        Collections.sort(currentListIdentifiers);
        Collections.sort(importListIdentifiers);

        Iterator<String> currentListIdentifierIt = currentListIdentifiers.iterator();
        Iterator<String> importListIdentifierIt = importListIdentifiers.iterator();

        String currentListIdentifier = currentListIdentifierIt.hasNext() ? currentListIdentifierIt.next() : null;
        String importListIdentifier = importListIdentifierIt.hasNext() ? importListIdentifierIt.next() : null;

        // For example, with current [a, c] and import [b, c]: b vs a is positive, so a is deleted;
        // b vs c is negative, so b is created; c vs c updates c; then both sides are exhausted and
        // the loop ends.
        while (currentListIdentifier != null || importListIdentifier != null) {

            int compareResult = 0;

            // Once one side runs out, each remaining identifier on the other side is handled
            // alone.
            if (importListIdentifier == null) {
                compareResult = DIRECTION_DESCENDING;
            } else if (currentListIdentifier == null) {
                compareResult = DIRECTION_ASCENDING;
            } else {
                int differenceCompareResult = importListIdentifier.compareTo(currentListIdentifier);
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

                // The two identifiers are equal here, so either one indexes its map.
                updateFromJson(session, importListIdentifier, importList.get(importListIdentifier), parent, (T) currentList.get(currentListIdentifier));

                //advances both lists.
                currentListIdentifier = currentListIdentifierIt.hasNext() ? currentListIdentifierIt.next() : null;
                importListIdentifier = importListIdentifierIt.hasNext() ? importListIdentifierIt.next() : null;

            } else if (compareResult == DIRECTION_ASCENDING) {

                if (DEBUG) {
                    Log.w(TAG, String.format("Object insert required id %s", importListIdentifier));
                }

                createFromJson(session, importListIdentifier, importList.get(importListIdentifier), parent);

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

    /**
     * Called once at the start of processJson, and its result is the snapshot that deletes and
     * updates act on.
     */
    public abstract List<T> getCurrent();

    public abstract String getCurrentIdentifer(T current);

    public abstract T delete(DaoSession session, P parent, T current);

    public abstract T createFromJson(DaoSession session, String identifier, Object object, P parent);

    public abstract T updateFromJson(DaoSession session, String identifier, Object object, P parent, T current);
}
