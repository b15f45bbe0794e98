// Stand-in for Realm: live query results. Every read runs the query again on the stored data;
// an iterator walks a snapshot taken when it starts.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> type;
    private final Predicate<Object> where;
    private final List<Comparator<Object>> sorts;

    RealmResults(Realm realm, Class<E> type, Predicate<Object> where, List<Comparator<Object>> sorts) {
        this.realm = realm;
        this.type = type;
        this.where = where;
        this.sorts = new ArrayList<>(sorts);
    }

    List<E> rows() {
        List<E> rows = new ArrayList<>();
        for (RealmObject object : realm.rows(type)) {
            if (where.test(object)) rows.add(type.cast(object));
        }
        // Stable sorts: the last sort given decides first, earlier ones break ties.
        for (Comparator<Object> sort : sorts) rows.sort(sort);
        return rows;
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return rows().iterator();
    }

    public RealmResults<E> sort(String field, Sort sort) {
        RealmResults<E> sorted = new RealmResults<>(realm, type, where, sorts);
        sorted.sorts.add(RealmQuery.order(field, sort));
        return sorted;
    }

    public boolean deleteAllFromRealm() {
        List<E> rows = rows();
        realm.rows(type).removeIf(o -> rows.stream().anyMatch(r -> r == o));
        return !rows.isEmpty();
    }
}
