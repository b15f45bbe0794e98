// Stand-in for Realm: a query over one stored class. Conditions are joined by AND; or() starts
// another alternative of the current group.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> type;
    private final ArrayDeque<List<Predicate<Object>>> groups = new ArrayDeque<>();
    private final List<Comparator<Object>> sorts = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> type) {
        this.realm = realm;
        this.type = type;
        beginGroup();
    }

    private RealmQuery<E> and(Predicate<Object> condition) {
        List<Predicate<Object>> alternatives = groups.peek();
        int last = alternatives.size() - 1;
        alternatives.set(last, alternatives.get(last).and(condition));
        return this;
    }

    private RealmQuery<E> on(String field, Predicate<Object> condition) {
        // An unknown field name fails only when a row is tested, with IllegalArgumentException;
        // Realm rejects it when the condition is added, even on an empty table.
        return and(o -> condition.test(Realm.get(o, field)));
    }

    private static Predicate<Object> any(List<Predicate<Object>> alternatives) {
        List<Predicate<Object>> copy = new ArrayList<>(alternatives);
        return o -> copy.stream().anyMatch(p -> p.test(o));
    }

    static int compare(Object a, Object b) {
        if (a == null || b == null) return a == b ? 0 : a == null ? -1 : 1;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof byte[]) return Arrays.equals((byte[]) a, (byte[]) b) ? 0 : 1;
        @SuppressWarnings("unchecked") Comparable<Object> c = (Comparable<Object>) a;
        return c.compareTo(b);
    }

    static Comparator<Object> order(String field, Sort sort) {
        Comparator<Object> c = (a, b) -> compare(Realm.get(a, field), Realm.get(b, field));
        return sort == Sort.ASCENDING ? c : c.reversed();
    }

    private RealmQuery<E> equal(String field, Object value) {
        return on(field, v -> compare(v, value) == 0);
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return equal(field, value);
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return equal(field, value);
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return equal(field, value);
    }

    public RealmQuery<E> equalTo(String field, Byte value) {
        return equal(field, value);
    }

    public RealmQuery<E> equalTo(String field, Date value) {
        return equal(field, value);
    }

    public RealmQuery<E> in(String field, String[] values) {
        return on(field, v -> Arrays.asList(values).contains(v));
    }

    public RealmQuery<E> greaterThan(String field, Date value) {
        return on(field, v -> v != null && compare(v, value) > 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, Date value) {
        return on(field, v -> v != null && compare(v, value) >= 0);
    }

    public RealmQuery<E> lessThan(String field, Date value) {
        return on(field, v -> v != null && compare(v, value) < 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, int value) {
        return on(field, v -> v != null && compare(v, value) <= 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, Date value) {
        return on(field, v -> v != null && compare(v, value) <= 0);
    }

    public RealmQuery<E> isNull(String field) {
        return on(field, v -> v == null);
    }

    public RealmQuery<E> beginGroup() {
        List<Predicate<Object>> alternatives = new ArrayList<>();
        alternatives.add(o -> true);
        groups.push(alternatives);
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().add(o -> true);
        return this;
    }

    public RealmQuery<E> endGroup() {
        return and(any(groups.pop()));
    }

    public RealmQuery<E> sort(String field, Sort sort) {
        sorts.add(order(field, sort));
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, type, any(groups.peekLast()), sorts);
    }

    public E findFirst() {
        List<E> rows = findAll().rows();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        return findAll().size();
    }

    public Number max(String field) {
        // Values are cut to long here, so a double field gives a Long without its fraction; Realm
        // returns the field's own number type.
        Long max = null;
        for (E object : findAll()) {
            Number v = (Number) Realm.get(object, field);
            if (v != null && (max == null || v.longValue() > max)) max = v.longValue();
        }
        return max;
    }

    public Number sum(String field) {
        // As with max, fractions are dropped here; Realm sums float and double fields as a Double.
        long sum = 0;
        for (E object : findAll()) {
            Number v = (Number) Realm.get(object, field);
            if (v != null) sum += v.longValue();
        }
        return sum;
    }
}
