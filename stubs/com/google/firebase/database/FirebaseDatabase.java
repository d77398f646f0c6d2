// Stand-in for Firebase Realtime Database's FirebaseDatabase: one in-memory tree per process, empty at start.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    /** Null, a leaf (String, Number, Boolean) or a Map of child nodes; nodes are never changed once built. */
    private Object root;
    private final Map<ValueEventListener, DatabaseReference> listeners = new LinkedHashMap<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }

    synchronized void addListener(DatabaseReference ref, ValueEventListener listener) {
        listeners.put(listener, ref);
        deliver(listener, ref.getKey(), read(root, ref.path));
    }

    /** Writes the value at the path, then tells every listener whose data changed. */
    synchronized void write(String[] path, Object value) {
        Object old = root;
        root = write(root, path, 0, toNode(value));
        for (Map.Entry<ValueEventListener, DatabaseReference> entry : listeners.entrySet()) {
            String[] at = entry.getValue().path;
            if (!Objects.equals(read(old, at), read(root, at))) {
                deliver(entry.getKey(), entry.getValue().getKey(), read(root, at));
            }
        }
    }

    /** Events reach the listener on the main thread, as with the real database. */
    private void deliver(final ValueEventListener listener, String key, Object node) {
        final DataSnapshot snapshot = new DataSnapshot(key, node);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    static Object read(Object node, String[] path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** Returns a copy of node with value at path[i..]; an empty node becomes null (absent). */
    private static Object write(Object node, String[] path, int i, Object value) {
        if (i == path.length) {
            return value;
        }
        Map<String, Object> map = new TreeMap<>();
        if (node instanceof Map) {
            map.putAll((Map<String, Object>) node);
        }
        Object child = write(map.get(path[i]), path, i + 1, value);
        if (child == null) {
            map.remove(path[i]);
        } else {
            map.put(path[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    /** A String, Number or Boolean is a leaf; any other object stores its public fields as children. */
    private static Object toNode(Object value) {
        // Only public non-static fields become children, and a Map or List is read like any other
        // object. The real database also reads getters and stores the entries of a Map and the
        // items of a List as children.
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        Map<String, Object> map = new TreeMap<>();
        for (Field field : value.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object child = toNode(field.get(value));
                if (child != null) {
                    map.put(field.getName(), child);
                }
            } catch (IllegalAccessException e) {
                throw new DatabaseException(e.getMessage());
            }
        }
        return map.isEmpty() ? null : map;
    }
}
