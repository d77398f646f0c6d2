// Stand-in for Firebase Realtime Database's DatabaseReference: a path in the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;

public class DatabaseReference {
    private final FirebaseDatabase database;
    final String[] path;

    DatabaseReference(FirebaseDatabase database, String[] path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String key) {
        // Keys are neither checked nor split here, so "a/b" stays one key. The real child() splits
        // on slashes and rejects ".", "#", "$", "[" and "]".
        String[] childPath = Arrays.copyOf(path, path.length + 1);
        childPath[path.length] = key;
        return new DatabaseReference(database, childPath);
    }

    /** The key of this location; null at the root. */
    String getKey() {
        return path.length == 0 ? null : path[path.length - 1];
    }

    /** Null removes the data here. The write is done when this returns. */
    public Task<Void> setValue(Object value) {
        database.write(path, value);
        return Tasks.forResult(null);
    }

    /** The listener gets the data here now and again after every change to it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(this, listener);
        return listener;
    }
}
