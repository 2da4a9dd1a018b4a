/*
 * Stand-in for Realm's RealmQuery (the Realm library runs only on Android's native code): the
 * conditions the app's queries use, run over the in-memory store, a RealmResults or a RealmList (in
 * list order). A field path through a list field ("steps.key") matches when any linked object
 * does. Conditions are ANDed; or() and beginGroup()/endGroup() combine them as in Realm.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.regex.Pattern;

public class RealmQuery<E> {

    interface Source<E> {
        List<E> items();
    }

    private interface Condition {
        boolean test(Object value);
    }

    // A group holds alternatives (or), each a list of conditions on an object (and)
    private static final class Group {
        final List<List<Condition>> alternatives = new ArrayList<>();

        Group() {
            alternatives.add(new ArrayList<Condition>());
        }

        void add(Condition condition) {
            alternatives.get(alternatives.size() - 1).add(condition);
        }

        boolean test(Object object) {
            for (List<Condition> all : alternatives) {
                boolean matches = true;
                for (Condition condition : all) {
                    if (!condition.test(object)) {
                        matches = false;
                        break;
                    }
                }
                if (matches) return true;
            }
            return false;
        }
    }

    final RealmStore store;
    private final Source<E> source;
    private final Deque<Group> groups = new ArrayDeque<>();
    private final List<String> sortFields = new ArrayList<>();
    private final List<Sort> sortOrders = new ArrayList<>();

    /**
     * Unlike Realm, which throws when a query is used on a thread other than the one whose Realm
     * made it, this query makes no thread check.
     */
    RealmQuery(RealmStore store, Source<E> source) {
        this.store = store;
        this.source = source;
        groups.push(new Group());
    }

    // Conditions

    public RealmQuery<E> equalTo(String fieldName, final String value) {
        return where(fieldName, new Condition() {
            @Override
            public boolean test(Object field) {
                return value == null ? field == null : value.equals(field);
            }
        });
    }

    public RealmQuery<E> equalTo(String fieldName, final Integer value) {
        return where(fieldName, new Condition() {
            @Override
            public boolean test(Object field) {
                return field != null && ((Number) field).longValue() == value;
            }
        });
    }

    public RealmQuery<E> equalTo(String fieldName, final Boolean value) {
        return where(fieldName, new Condition() {
            @Override
            public boolean test(Object field) {
                return value.equals(field);
            }
        });
    }

    public RealmQuery<E> lessThan(String fieldName, final int value) {
        return where(fieldName, new Condition() {
            @Override
            public boolean test(Object field) {
                return field != null && ((Number) field).longValue() < value;
            }
        });
    }

    public RealmQuery<E> in(String fieldName, final String[] values) {
        return where(fieldName, new Condition() {
            @Override
            public boolean test(Object field) {
                for (String value : values) {
                    if (value == null ? field == null : value.equals(field)) return true;
                }
                return false;
            }
        });
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return matching(fieldName, "*" + wildcardsEscaped(value) + "*", Case.SENSITIVE);
    }

    public RealmQuery<E> endsWith(String fieldName, String value) {
        return matching(fieldName, "*" + wildcardsEscaped(value), Case.SENSITIVE);
    }

    /**
     * '*' matches any run of characters and '?' any one character.
     */
    public RealmQuery<E> like(String fieldName, String value, Case casing) {
        return matching(fieldName, value, casing);
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group());
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().alternatives.add(new ArrayList<Condition>());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) throw new UnsupportedOperationException("endGroup() without a matching beginGroup()");
        final Group group = groups.pop();
        groups.peek().add(new Condition() {
            @Override
            public boolean test(Object object) {
                return group.test(object);
            }
        });
        return this;
    }

    // Order

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING, null, null);
    }

    public RealmQuery<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        sortFields.add(fieldName1);
        sortOrders.add(sortOrder1);
        if (fieldName2 != null) {
            sortFields.add(fieldName2);
            sortOrders.add(sortOrder2);
        }
        return this;
    }

    // Results

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public E findFirst() {
        List<E> matches = run();
        return matches.isEmpty() ? null : matches.get(0);
    }

    public long count() {
        return run().size();
    }

    /**
     * The current matches, in source order or sorted.
     */
    List<E> run() {
        if (groups.size() != 1) throw new UnsupportedOperationException("Missing endGroup()");
        List<E> matches = new ArrayList<>();
        Group group = groups.peek();
        for (E item : source.items()) {
            if (group.test(item)) matches.add(item);
        }
        if (!sortFields.isEmpty()) Collections.sort(matches, comparator());
        return matches;
    }

    private Comparator<E> comparator() {
        return new Comparator<E>() {
            @Override
            public int compare(E a, E b) {
                for (int i = 0; i < sortFields.size(); i++) {
                    int result = compareValues(value(a, sortFields.get(i)), value(b, sortFields.get(i)));
                    if (result != 0) return sortOrders.get(i) == Sort.ASCENDING ? result : -result;
                }
                return 0;
            }
        };
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof String) {
            int result = ((String) a).compareToIgnoreCase((String) b);
            return result != 0 ? result : ((String) a).compareTo((String) b);
        }
        return ((Comparable) a).compareTo(b);
    }

    private static Object value(Object object, String fieldName) {
        Field field = RealmStore.field(object.getClass(), fieldName);
        return RealmStore.read(object, field);
    }

    // Condition helpers

    private RealmQuery<E> where(final String fieldName, final Condition condition) {
        final String[] path = fieldName.split("\\.");
        groups.peek().add(new Condition() {
            @Override
            public boolean test(Object object) {
                return matches(object, path, 0, condition);
            }
        });
        return this;
    }

    // Follows the field path; through a list, any element may match
    private static boolean matches(Object object, String[] path, int index, Condition condition) {
        Object value = value(object, path[index]);
        if (index == path.length - 1) return condition.test(value);
        if (value instanceof List) {
            for (Object element : (List<?>) value) {
                if (element != null && matches(element, path, index + 1, condition)) return true;
            }
            return false;
        }
        return value != null && matches(value, path, index + 1, condition);
    }

    private RealmQuery<E> matching(String fieldName, String wildcards, Case casing) {
        StringBuilder regex = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (int i = 0; i < wildcards.length(); i++) {
            char c = wildcards.charAt(i);
            if (c == '\\' && i + 1 < wildcards.length()) {
                literal.append(wildcards.charAt(++i));
            } else if (c == '*' || c == '?') {
                if (literal.length() > 0) regex.append(Pattern.quote(literal.toString()));
                literal.setLength(0);
                regex.append(c == '*' ? ".*" : ".");
            } else {
                literal.append(c);
            }
        }
        if (literal.length() > 0) regex.append(Pattern.quote(literal.toString()));
        int flags = Pattern.DOTALL | (casing == Case.INSENSITIVE ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
        final Pattern pattern = Pattern.compile(regex.toString(), flags);
        return where(fieldName, new Condition() {
            @Override
            public boolean test(Object field) {
                return field != null && pattern.matcher((String) field).matches();
            }
        });
    }

    private static String wildcardsEscaped(String value) {
        return value.replace("\\", "\\\\").replace("*", "\\*").replace("?", "\\?");
    }
}
