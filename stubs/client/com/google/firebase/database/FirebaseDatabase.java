/*
 * Stand-in for the Firebase Realtime Database client: one in-process tree of nested maps per
 * process. It stores writes, calls value listeners back on the main thread, runs the onDisconnect
 * operations on goOffline(), and keeps the .info/connected flag that goOnline()/goOffline() set.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    /**
     * Children come in key order: keys that are 32-bit integers first, by value, then the others.
     */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a);
            Integer y = asInt(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null || y != null) return x != null ? -1 : 1;
            return a.compareTo(b);
        }
    };

    private static FirebaseDatabase instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private final List<Runnable> disconnectOperations = new ArrayList<>();
    private Object data;
    /**
     * Starts false and becomes true only through goOnline(), which here takes effect at once; the
     * real client connects by itself when first used.
     */
    private boolean connected;

    private static class Registration {
        final DatabaseReference reference;
        final ValueEventListener listener;
        Object last;
        boolean removed;

        Registration(DatabaseReference reference, ValueEventListener listener) {
            this.reference = reference;
            this.listener = listener;
        }
    }

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    public synchronized void goOnline() {
        connected = true;
        changed(".info/connected");
    }

    /**
     * Like a dropped connection: the registered onDisconnect operations run once, then
     * .info/connected turns false.
     */
    public synchronized void goOffline() {
        for (Runnable operation : disconnectOperations) {
            operation.run();
        }
        disconnectOperations.clear();
        connected = false;
        changed(".info/connected");
    }

    synchronized void onDisconnect(Runnable operation) {
        disconnectOperations.add(operation);
    }

    synchronized void write(String path, Object value) {
        data = put(data, segments(path), 0, convert(value));
        changed(path);
    }

    synchronized void addListener(DatabaseReference reference, ValueEventListener listener, boolean single) {
        Registration registration = new Registration(reference, listener);
        registration.last = read(reference.path);
        if (!single) {
            registrations.add(registration);
        }
        deliver(registration);
    }

    synchronized void removeListener(String path, ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration registration = registrations.get(i);
            if (registration.listener == listener && registration.reference.path.equals(path)) {
                registration.removed = true;
                registrations.remove(i);
            }
        }
    }

    /** Calls back every listener whose path is at, above or below the changed one, if its value changed. */
    private void changed(String path) {
        for (Registration registration : registrations) {
            String watched = registration.reference.path;
            if (watched.isEmpty() || path.isEmpty() || watched.equals(path)
                    || watched.startsWith(path + "/") || path.startsWith(watched + "/")) {
                Object value = read(watched);
                if (!Objects.equals(value, registration.last)) {
                    registration.last = value;
                    deliver(registration);
                }
            }
        }
    }

    private void deliver(final Registration registration) {
        final DataSnapshot snapshot = new DataSnapshot(registration.reference, registration.last);
        mainHandler.post(() -> {
            if (!registration.removed) {
                registration.listener.onDataChange(snapshot);
            }
        });
    }

    /** A copy of the value at path; .info/connected is read from the connection state. */
    private Object read(String path) {
        Object root = path.startsWith(".info")
                ? Collections.singletonMap(".info", Collections.singletonMap("connected", connected))
                : data;
        return copy(child(root, path));
    }

    private static Object child(Object node, String path) {
        for (String key : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    private static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    /** Sets value under node at keys[i..]; a map left without children disappears. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) return value;
        if (value == null && !(node instanceof Map)) return node;
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<>(KEY_ORDER);
        Object child = put(map.get(keys[i]), keys, i + 1, value);
        if (child == null) {
            map.remove(keys[i]);
        } else {
            map.put(keys[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            map.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }

    /**
     * Turns a written value into tree form: whole numbers become Long, other numbers Double,
     * ServerValue.TIMESTAMP the current time, maps and objects (through their public getX()/isX()
     * getters, key x) nested maps; null and empty maps mean no value.
     */
    private static Object convert(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == (long) d) return (long) d;
            return d;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        // The time comes from this device's clock at write time, whereas Firebase fills in the
        // server's time.
        if (ServerValue.TIMESTAMP.equals(value)) return System.currentTimeMillis();
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(map, String.valueOf(entry.getKey()), convert(entry.getValue()));
            }
        } else {
            // Only public no-argument getters are read; Firebase's own mapper also reads public
            // fields and honours its @Exclude and @PropertyName annotations.
            for (Method method : value.getClass().getMethods()) {
                String name = method.getName();
                int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (prefix == 0 || name.length() == prefix || method.getParameterTypes().length > 0
                        || method.getDeclaringClass() == Object.class || Modifier.isStatic(method.getModifiers())
                        || (prefix == 2 && method.getReturnType() != boolean.class && method.getReturnType() != Boolean.class)) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    putChild(map, Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1),
                            convert(method.invoke(value)));
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Cannot read " + name + " of " + value.getClass().getName(), e);
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
