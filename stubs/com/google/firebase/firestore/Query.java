// Stand-in for Firestore's Query over one collection of the in-memory store: where, orderBy, limit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    private interface Filter {
        boolean matches(Object fieldValue);
    }

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<List<String>> filterFields;
    private final List<Filter> filters;
    private final List<List<String>> orderFields;
    private final List<Direction> directions;
    private final long limit;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this(firestore, collectionPath, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), -1);
    }

    private Query(FirebaseFirestore firestore, String collectionPath, List<List<String>> filterFields,
                  List<Filter> filters, List<List<String>> orderFields, List<Direction> directions, long limit) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filterFields = filterFields;
        this.filters = filters;
        this.orderFields = orderFields;
        this.directions = directions;
        this.limit = limit;
    }

    private Query where(String field, Filter filter) {
        Query q = new Query(firestore, collectionPath, new ArrayList<>(filterFields), new ArrayList<>(filters),
                orderFields, directions, limit);
        q.filterFields.add(FieldPath.fromDotted(field).segments);
        q.filters.add(filter);
        return q;
    }

    public Query whereEqualTo(String field, Object value) {
        Object v = Values.toStore(value);
        return where(field, x -> Values.rank(x) == Values.rank(v) && Values.compare(x, v) == 0
                && (Values.rank(v) < 5 || v.equals(x)));
    }

    public Query whereGreaterThan(String field, Object value) {
        Object v = Values.toStore(value);
        return where(field, x -> Values.rank(x) == Values.rank(v) && Values.compare(x, v) > 0);
    }

    public Query orderBy(String field, Direction direction) {
        Query q = new Query(firestore, collectionPath, filterFields, filters, new ArrayList<>(orderFields),
                new ArrayList<>(directions), limit);
        q.orderFields.add(FieldPath.fromDotted(field).segments);
        q.directions.add(direction);
        return q;
    }

    /**
     * A negative limit means no limit here and zero gives no documents, whereas Firestore rejects
     * any limit that is not positive with an IllegalArgumentException.
     */
    public Query limit(long limit) {
        return new Query(firestore, collectionPath, filterFields, filters, orderFields, directions, limit);
    }

    /**
     * The task is already complete when returned, whereas Firestore's get() finishes later, once
     * the cache or the server answers.
     */
    public Task<QuerySnapshot> get() {
        return Tasks.forResult(new QuerySnapshot(run()));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.listenQuery(this, listener);
    }

    /** Documents that have every filtered and ordered field and pass the filters, sorted, limited. */
    List<DocumentSnapshot> run() {
        List<DocumentSnapshot> out = new ArrayList<>();
        next:
        for (DocumentSnapshot d : firestore.readCollection(collectionPath)) {
            for (int i = 0; i < filters.size(); i++) {
                Object v = Values.at(d.data, filterFields.get(i));
                if (v == Values.MISSING || !filters.get(i).matches(v)) continue next;
            }
            for (List<String> f : orderFields) if (Values.at(d.data, f) == Values.MISSING) continue next;
            out.add(d);
        }
        Comparator<DocumentSnapshot> byId = Comparator.comparing(DocumentSnapshot::getId);
        Comparator<DocumentSnapshot> order = null;
        for (int i = 0; i < orderFields.size(); i++) {
            List<String> f = orderFields.get(i);
            Comparator<DocumentSnapshot> c = (a, b) -> Values.compare(Values.at(a.data, f), Values.at(b.data, f));
            if (directions.get(i) == Direction.DESCENDING) c = c.reversed();
            order = order == null ? c : order.thenComparing(c);
        }
        // Without orderBy, results here are sorted by document id only, even after
        // whereGreaterThan, whereas Firestore orders an inequality query by the filtered field
        // first.
        if (!directions.isEmpty() && directions.get(directions.size() - 1) == Direction.DESCENDING) byId = byId.reversed();
        out.sort(order == null ? byId : order.thenComparing(byId));
        return limit >= 0 && out.size() > limit ? new ArrayList<>(out.subList(0, (int) limit)) : out;
    }
}
