// Stand-in for Firestore's DocumentReference: reads, writes and listens to one document of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, FirebaseFirestore.normalize(path + "/" + collectionPath, 1));
    }

    public Task<DocumentSnapshot> get() {
        // Completes at once from the store here, while Firestore's get runs asynchronously and may
        // read from the server.
        return Tasks.forResult(new DocumentSnapshot(firestore, path, firestore.read(path)));
    }

    public Task<Void> set(Object data) {
        Map<String, Object> map = Values.toStoreMap(data);
        return write(current -> (Map<String, Object>) Values.resolve(map));
    }

    public Task<Void> set(Object data, SetOptions options) {
        if (!options.merge) return set(data);
        Map<String, Object> map = Values.toStoreMap(data);
        return write(current -> {
            Map<String, Object> next = current == null ? new LinkedHashMap<>() : current;
            Values.merge(next, map);
            return next;
        });
    }

    /** Replaces the value at each dotted field path; the document must exist. */
    public Task<Void> update(Map<String, Object> data) {
        List<List<String>> fields = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (Map.Entry<String, Object> e : data.entrySet()) {
            fields.add(FieldPath.fromDotted(e.getKey()).segments);
            values.add(Values.toStore(e.getValue()));
        }
        return update(fields, values);
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        return update(FieldPath.fromDotted(field), value, moreFieldsAndValues);
    }

    public Task<Void> update(FieldPath field, Object value, Object... moreFieldsAndValues) {
        List<List<String>> fields = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        fields.add(field.segments);
        values.add(Values.toStore(value));
        // An odd trailing argument is silently ignored here, whereas Firestore throws
        // IllegalArgumentException when field names and values don't pair up.
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            Object f = moreFieldsAndValues[i];
            fields.add(f instanceof FieldPath ? ((FieldPath) f).segments : FieldPath.fromDotted((String) f).segments);
            values.add(Values.toStore(moreFieldsAndValues[i + 1]));
        }
        return update(fields, values);
    }

    private Task<Void> update(List<List<String>> fields, List<Object> values) {
        return write(current -> {
            if (current == null) throw new FirebaseFirestoreException("No document to update: " + path);
            for (int i = 0; i < fields.size(); i++) Values.put(current, fields.get(i), values.get(i));
            return current;
        });
    }

    public Task<Void> delete() {
        return write(current -> null);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.listenDocument(path, listener);
    }

    private Task<Void> write(FirebaseFirestore.Write write) {
        try {
            firestore.write(path, write);
            return Tasks.forResult(null);
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Compares only paths, unlike Firestore, which also requires both references to belong to
        // the same FirebaseFirestore instance.
        return o instanceof DocumentReference && path.equals(((DocumentReference) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
