// Stand-in for Firebase sign-in: the signed-in user's id comes from -Dauth.uid; no user when unset.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    private FirebaseAuth() {
        String uid = System.getProperty("auth.uid");
        if (uid != null && !uid.isEmpty()) currentUser = new FirebaseUser(uid);
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    /** For tests: the next getInstance() reads -Dauth.uid again. */
    public static synchronized void reset() {
        instance = null;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }
}
