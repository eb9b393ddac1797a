// Stand-in for Firebase Storage's StorageReference: a path under the local storage folder.
package com.google.firebase.storage;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.File;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String p = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(path.isEmpty() ? p : path + "/" + p);
    }

    public String getPath() {
        return "/" + path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Copies the file into the storage folder on a background thread. */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(this, uri, file());
    }

    public Task<Uri> getDownloadUrl() {
        File f = file();
        // Gives a file URI for the local copy, where Firebase gives an https download URL from its
        // server.
        return f.exists() ? Tasks.forResult(Uri.fromFile(f)) : Tasks.forException(new StorageException("Object does not exist: " + path));
    }

    File file() {
        return new File(FirebaseStorage.folder(), path);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StorageReference && path.equals(((StorageReference) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "gs://local/" + path;
    }
}
