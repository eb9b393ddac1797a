// Stand-in part of Firestore: converts objects to stored values and back, compares and copies them.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Values {
    private Values() {
    }

    /** A property of a mapped class: its document key, backing field and optional getter/setter. */
    private static final class Prop {
        String key;
        Field field;
        Method getter;
        Method setter;
    }

    // ---- writing: objects to stored values (Long, Double, Boolean, String, Timestamp, maps, lists)

    static Object toStore(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Long
                || v instanceof Double || v instanceof Timestamp || v instanceof FieldValue) return v;
        // Short, Byte and any other Number type are converted here, whereas Firestore's mapper
        // accepts only Integer, Long, Float and Double and throws for the rest.
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Number) return ((Number) v).doubleValue();
        // Characters become one-character strings here, whereas Firestore's mapper throws for
        // Character values and asks for Strings.
        if (v instanceof Character) return v.toString();
        if (v instanceof Date) return new Timestamp((Date) v);
        if (v instanceof Enum) return ((Enum<?>) v).name();
        if (v instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            // Non-string keys are turned into strings with String.valueOf here, whereas Firestore
            // rejects maps whose keys are not strings.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put(String.valueOf(e.getKey()), toStore(e.getValue()));
            return m;
        }
        if (v instanceof Collection) {
            List<Object> l = new ArrayList<>();
            for (Object o : (Collection<?>) v) l.add(toStore(o));
            return l;
        }
        // Arrays become lists here, whereas Firestore's mapper refuses to serialize arrays and
        // asks for Lists.
        if (v instanceof Object[]) {
            List<Object> l = new ArrayList<>();
            for (Object o : (Object[]) v) l.add(toStore(o));
            return l;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        try {
            for (Prop p : props(v.getClass())) {
                Object value = p.getter != null ? p.getter.invoke(v) : p.field.get(v);
                m.put(p.key, toStore(value));
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not serialize " + v.getClass().getName(), e);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> toStoreMap(Object data) {
        Object m = toStore(data);
        if (!(m instanceof Map)) throw new IllegalArgumentException("Invalid data: " + data);
        return (Map<String, Object>) m;
    }

    // ---- reading: stored values to the caller's classes

    static <T> T toObject(Map<String, Object> data, Class<T> cls) {
        return cls.cast(convert(data, cls, ""));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object v, Type type, String where) {
        if (type instanceof WildcardType) return convert(v, ((WildcardType) type).getUpperBounds()[0], where);
        if (type instanceof TypeVariable || type instanceof GenericArrayType) return v;
        if (v == null) return null;
        Class<?> raw = type instanceof ParameterizedType
                ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : null;
        if (raw == Object.class) return v;
        if (raw == String.class) return expect(v, String.class, raw, where);
        if (raw == Boolean.class || raw == boolean.class) return expect(v, Boolean.class, raw, where);
        if (raw == Long.class || raw == long.class) return expect(v, Number.class, raw, where).longValue();
        // A value outside the int range is narrowed silently here (a long wraps, a double
        // saturates), whereas Firestore throws for numbers outside the 32-bit range.
        if (raw == Integer.class || raw == int.class) return expect(v, Number.class, raw, where).intValue();
        if (raw == Double.class || raw == double.class) return expect(v, Number.class, raw, where).doubleValue();
        if (raw == Float.class || raw == float.class) return expect(v, Number.class, raw, where).floatValue();
        if (raw == Short.class || raw == short.class) return expect(v, Number.class, raw, where).shortValue();
        if (raw == Byte.class || raw == byte.class) return expect(v, Number.class, raw, where).byteValue();
        if (raw == Timestamp.class) return v instanceof Date ? new Timestamp((Date) v) : expect(v, Timestamp.class, raw, where);
        if (raw == Date.class) return expect(v, Timestamp.class, raw, where).toDate();
        if (raw.isEnum()) return Enum.valueOf((Class<Enum>) raw, expect(v, String.class, raw, where));
        if (Map.class.isAssignableFrom(raw)) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) expect(v, Map.class, raw, where)).entrySet()) {
                out.put(e.getKey(), args == null ? e.getValue() : convert(e.getValue(), args[1], where + "." + e.getKey()));
            }
            return out;
        }
        if (Collection.class.isAssignableFrom(raw) || raw == Iterable.class) {
            Collection<Object> out = Set.class.isAssignableFrom(raw) ? new LinkedHashSet<>() : new ArrayList<>();
            for (Object o : expect(v, List.class, raw, where)) out.add(args == null ? o : convert(o, args[0], where));
            return out;
        }
        if (raw.isInstance(v)) return v;
        Map<String, Object> map = (Map<String, Object>) expect(v, Map.class, raw, where);
        try {
            Constructor<?> c = raw.getDeclaredConstructor();
            c.setAccessible(true);
            Object obj = c.newInstance();
            for (Prop p : props(raw)) {
                if (!map.containsKey(p.key)) continue;
                Type t = p.setter != null ? p.setter.getGenericParameterTypes()[0] : p.field.getGenericType();
                Object value = convert(map.get(p.key), t, where + "." + p.key);
                if (value == null && (p.field.getType().isPrimitive())) continue;
                if (p.setter != null) p.setter.invoke(obj, value);
                else p.field.set(obj, value);
            }
            return obj;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Could not deserialize object. Class " + raw.getName()
                    + " does not define a no-argument constructor", e);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of " + raw.getName(), e);
        }
    }

    private static <C> C expect(Object v, Class<C> cls, Class<?> target, String where) {
        if (!cls.isInstance(v)) {
            throw new RuntimeException("Could not deserialize object. Failed to convert value of type "
                    + v.getClass().getName() + " to " + target.getSimpleName() + " (found in field '"
                    + (where.isEmpty() ? "" : where.substring(1)) + "')");
        }
        return cls.cast(v);
    }

    /** The mapped properties: every instance field of the class and its superclasses not marked @Exclude. */
    private static List<Prop> props(Class<?> cls) {
        List<Prop> out = new ArrayList<>();
        if (cls == null || cls == Object.class) return out;
        out.addAll(props(cls.getSuperclass()));
        for (Field f : cls.getDeclaredFields()) {
            int mod = f.getModifiers();
            String name = f.getName();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || name.contains("$")) continue;
            Prop p = new Prop();
            p.field = f;
            boolean is = name.length() > 2 && name.startsWith("is") && !Character.isLowerCase(name.charAt(2));
            String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
            p.getter = method(cls, is ? name : "get" + cap);
            if (p.getter == null && !is) p.getter = method(cls, "is" + cap);
            p.setter = method(cls, "set" + (is ? name.substring(2) : cap), f.getType());
            if (p.getter == null && p.setter == null && !Modifier.isPublic(mod)) continue;
            if (f.isAnnotationPresent(Exclude.class) || annotated(p.getter, Exclude.class)
                    || annotated(p.setter, Exclude.class)) continue;
            PropertyName pn = f.getAnnotation(PropertyName.class);
            if (pn == null && p.getter != null) pn = p.getter.getAnnotation(PropertyName.class);
            if (pn == null && p.setter != null) pn = p.setter.getAnnotation(PropertyName.class);
            p.key = pn != null ? pn.value() : name;
            f.setAccessible(true);
            out.removeIf(o -> o.key.equals(p.key));
            out.add(p);
        }
        return out;
    }

    private static Method method(Class<?> cls, String name, Class<?>... params) {
        try {
            Method m = cls.getMethod(name, params);
            return Modifier.isStatic(m.getModifiers()) ? null : m;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static boolean annotated(Method m, Class<? extends java.lang.annotation.Annotation> a) {
        return m != null && m.isAnnotationPresent(a);
    }

    // ---- copies, field paths and ordering

    @SuppressWarnings("unchecked")
    static Object copy(Object v) {
        if (v instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) m.put(e.getKey(), copy(e.getValue()));
            return m;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : (List<Object>) v) l.add(copy(o));
            return l;
        }
        return v;
    }

    /** The value at a field path; MISSING when a segment is absent. */
    static final Object MISSING = new Object();

    @SuppressWarnings("unchecked")
    static Object at(Map<String, Object> data, List<String> path) {
        Object cur = data;
        for (String s : path) {
            if (!(cur instanceof Map) || !((Map<String, Object>) cur).containsKey(s)) return MISSING;
            cur = ((Map<String, Object>) cur).get(s);
        }
        return cur;
    }

    /** Sets (or with FieldValue.delete() removes) the value at a field path, creating maps on the way. */
    @SuppressWarnings("unchecked")
    static void put(Map<String, Object> data, List<String> path, Object value) {
        Map<String, Object> cur = data;
        for (int i = 0; i < path.size() - 1; i++) {
            Object next = cur.get(path.get(i));
            if (!(next instanceof Map)) {
                if (value == FieldValue.DELETE) return;
                next = new LinkedHashMap<String, Object>();
                cur.put(path.get(i), next);
            }
            cur = (Map<String, Object>) next;
        }
        String last = path.get(path.size() - 1);
        if (value == FieldValue.DELETE) cur.remove(last);
        else cur.put(last, resolve(value));
    }

    /** Merges src into dst: nested maps field by field, other values replaced. */
    @SuppressWarnings("unchecked")
    static void merge(Map<String, Object> dst, Map<String, Object> src) {
        for (Map.Entry<String, Object> e : src.entrySet()) {
            Object v = e.getValue();
            Object old = dst.get(e.getKey());
            if (v == FieldValue.DELETE) dst.remove(e.getKey());
            else if (v instanceof Map && old instanceof Map) merge((Map<String, Object>) old, (Map<String, Object>) v);
            else dst.put(e.getKey(), resolve(v));
        }
    }

    /** Replaces sentinels inside a value written as a whole: server timestamps get the time now. */
    @SuppressWarnings("unchecked")
    static Object resolve(Object v) {
        // The local clock is used here, whereas Firestore fills the field with the server's commit
        // time, and until then reads see null by default.
        if (v == FieldValue.SERVER_TIMESTAMP) return new Timestamp(java.time.Instant.now());
        if (v instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                if (e.getValue() != FieldValue.DELETE) m.put(e.getKey(), resolve(e.getValue()));
            }
            return m;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : (List<Object>) v) l.add(resolve(o));
            return l;
        }
        return v;
    }

    /** Firestore's order of values: null, booleans, numbers, timestamps, strings, lists, maps. */
    static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        switch (ra) {
            case 1: return Boolean.compare((Boolean) a, (Boolean) b);
            // Double.compare puts NaN above every number, whereas Firestore sorts NaN before all
            // other numbers.
            case 2: return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3: return ((Timestamp) a).compareTo((Timestamp) b);
            // String.compareTo orders by UTF-16 units, whereas Firestore orders strings by their
            // UTF-8 bytes, which can differ when supplementary characters are involved.
            case 4: return ((String) a).compareTo((String) b);
            case 5: {
                List<?> la = (List<?>) a, lb = (List<?>) b;
                for (int i = 0; i < Math.min(la.size(), lb.size()); i++) {
                    int c = compare(la.get(i), lb.get(i));
                    if (c != 0) return c;
                }
                return Integer.compare(la.size(), lb.size());
            }
            // Maps are ordered by size alone here, so {a:1} and {b:2} compare equal, whereas
            // Firestore compares them key by key and then value by value.
            case 6: return Integer.compare(((Map<?, ?>) a).size(), ((Map<?, ?>) b).size());
            default: return 0;
        }
    }

    static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Timestamp) return 3;
        if (v instanceof String) return 4;
        if (v instanceof List) return 5;
        return 6;
    }
}
