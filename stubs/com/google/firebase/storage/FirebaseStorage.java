// Stand-in for Firebase Storage: files go to the folder named by -Dstorage.dir, else files/storage/ of the app.
package com.google.firebase.storage;

import android.content.Context;
import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    /**
     * Needs no FirebaseApp here, whereas Firebase throws IllegalStateException when the default
     * app has not been initialized.
     */
    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    public StorageReference getReference(String path) {
        return new StorageReference(path.replaceAll("^/+|/+$", ""));
    }

    static File folder() {
        String dir = System.getProperty("storage.dir");
        if (dir != null && !dir.isEmpty()) return new File(dir);
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return new File(app.getFilesDir(), "storage");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No storage folder: set -Dstorage.dir", e);
        }
    }
}
