// Stand-in for Firestore: an in-memory document store seeded from the JSON file named by -Dfirestore.seed.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;
import com.google.firebase.Timestamp;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

@SuppressWarnings("unchecked")
public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** Stored documents by path ("collection/doc/sub/doc"). */
    private final Map<String, Map<String, Object>> docs = new TreeMap<>();
    private final List<Listener> listeners = new ArrayList<>();

    /**
     * The first call builds an in-memory store filled from the seed file, whereas Firestore's
     * getInstance throws when no default FirebaseApp has been initialized and otherwise connects
     * to that app's backend.
     */
    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
            instance.loadSeed();
        }
        return instance;
    }

    /** For tests: drops all documents and listeners and loads the seed file again. */
    public static synchronized void reset() {
        FirebaseFirestore fs = getInstance();
        synchronized (fs) {
            fs.docs.clear();
            for (Listener l : fs.listeners) l.removed = true;
            fs.listeners.clear();
            fs.loadSeed();
        }
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, normalize(path, 1));
    }

    public DocumentReference document(String path) {
        return new DocumentReference(this, normalize(path, 0));
    }

    static String normalize(String path, int parity) {
        String p = path.replaceAll("^/+|/+$", "");
        if (p.isEmpty() || p.split("/").length % 2 != parity) {
            throw new IllegalArgumentException("Invalid " + (parity == 0 ? "document" : "collection") + " path: " + path);
        }
        return p;
    }

    // ---- reading and writing (called by the references)

    synchronized Map<String, Object> read(String docPath) {
        Map<String, Object> d = docs.get(docPath);
        return d == null ? null : (Map<String, Object>) Values.copy(d);
    }

    synchronized List<DocumentSnapshot> readCollection(String collectionPath) {
        List<DocumentSnapshot> out = new ArrayList<>();
        String prefix = collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> e : docs.entrySet()) {
            String k = e.getKey();
            if (k.startsWith(prefix) && k.indexOf('/', prefix.length()) < 0) {
                out.add(new DocumentSnapshot(this, k, (Map<String, Object>) Values.copy(e.getValue())));
            }
        }
        return out;
    }

    /** Applies a write to one document and tells the listeners it touches. */
    interface Write {
        /** Returns the new data (null deletes the document); current is null when absent. */
        Map<String, Object> apply(Map<String, Object> current) throws FirebaseFirestoreException;
    }

    void write(String docPath, Write write) throws FirebaseFirestoreException {
        synchronized (this) {
            Map<String, Object> next = write.apply(docs.get(docPath));
            if (next == null) docs.remove(docPath);
            else docs.put(docPath, next);
        }
        notifyListeners(docPath);
    }

    // ---- snapshot listeners: delivered on the main looper, at once and after each change

    private abstract class Listener implements ListenerRegistration, Runnable {
        boolean removed;
        boolean fired;
        Object last;

        abstract boolean touchedBy(String docPath);

        abstract Object current();

        abstract void deliver(Object state);

        @Override
        public void run() {
            if (removed) return;
            Object state = current();
            if (fired && Objects.equals(state, last)) return;
            fired = true;
            last = state;
            deliver(state);
        }

        @Override
        public void remove() {
            removed = true;
            synchronized (FirebaseFirestore.this) {
                listeners.remove(this);
            }
        }
    }

    ListenerRegistration listenDocument(String docPath, EventListener<DocumentSnapshot> listener) {
        return register(new Listener() {
            boolean touchedBy(String changedPath) {
                return changedPath.equals(docPath);
            }

            Object current() {
                Map<String, Object> d = read(docPath);
                return d == null ? Values.MISSING : d;
            }

            void deliver(Object state) {
                // The error argument is always null here, whereas Firestore can deliver a
                // FirebaseFirestoreException, for example when security rules deny the read, and
                // then passes a null snapshot.
                listener.onEvent(new DocumentSnapshot(FirebaseFirestore.this, docPath,
                        state == Values.MISSING ? null : (Map<String, Object>) state), null);
            }
        });
    }

    ListenerRegistration listenQuery(Query query, EventListener<QuerySnapshot> listener) {
        return register(new Listener() {
            boolean touchedBy(String changedPath) {
                return changedPath.startsWith(query.collectionPath + "/") && changedPath.indexOf('/', query.collectionPath.length() + 1) < 0;
            }

            Object current() {
                return query.run();
            }

            void deliver(Object state) {
                // As with document listeners, no error is ever delivered here, whereas Firestore
                // may report a failed query, for example one that needs a missing index, through
                // the error argument.
                listener.onEvent(new QuerySnapshot((List<DocumentSnapshot>) state), null);
            }
        });
    }

    private ListenerRegistration register(Listener l) {
        synchronized (this) {
            listeners.add(l);
        }
        post(l);
        return l;
    }

    private void notifyListeners(String docPath) {
        List<Listener> touched = new ArrayList<>();
        synchronized (this) {
            for (Listener l : listeners) if (l.touchedBy(docPath)) touched.add(l);
        }
        for (Listener l : touched) post(l);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    // ---- seed: {"collection/doc": {fields}, ...}; {"$timestamp": "2024-01-01T00:00:00Z"} is a Timestamp

    private void loadSeed() {
        String file = System.getProperty("firestore.seed");
        if (file == null || file.isEmpty()) return;
        try (Reader r = new FileReader(file)) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet()) {
                docs.put(normalize(e.getKey(), 0), (Map<String, Object>) fromJson(e.getValue()));
            }
        } catch (IOException e) {
            throw new RuntimeException("Could not read firestore.seed " + file, e);
        }
    }

    private static Object fromJson(JsonElement e) {
        if (e.isJsonNull()) return null;
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonElement x : e.getAsJsonArray()) l.add(fromJson(x));
            return l;
        }
        if (e.isJsonObject()) {
            JsonElement ts = e.getAsJsonObject().get("$timestamp");
            if (ts != null) return new Timestamp(Instant.parse(ts.getAsString()));
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) m.put(x.getKey(), fromJson(x.getValue()));
            return m;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        String n = p.getAsString();
        return n.contains(".") || n.contains("e") || n.contains("E") ? (Object) p.getAsDouble() : (Object) p.getAsLong();
    }
}
