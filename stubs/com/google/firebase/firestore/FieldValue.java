// Stand-in for Firestore's FieldValue sentinels: delete() and serverTimestamp().
package com.google.firebase.firestore;

/**
 * Firestore also has increment, arrayUnion and arrayRemove, which this stub lacks.
 */
public final class FieldValue {
    static final FieldValue DELETE = new FieldValue();
    static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    private FieldValue() {
    }

    public static FieldValue delete() {
        return DELETE;
    }

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
