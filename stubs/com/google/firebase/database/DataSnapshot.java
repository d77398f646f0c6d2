// Stand-in for Firebase Realtime Database's DataSnapshot: the data at one location at one moment.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    /** A leaf's value, a Map for an inner node, or null when there is no data. */
    public Object getValue() {
        // Numbers come back as they were stored, so an Integer stays an Integer. The real database
        // gives back a Long or a Double.
        return node;
    }

    public DataSnapshot child(String childKey) {
        return new DataSnapshot(childKey, FirebaseDatabase.read(node, new String[]{childKey}));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }
}
