/*
 * Stand-in for the Firebase Realtime Database client: writes kept until the connection drops,
 * which here is FirebaseDatabase.goOffline(); they run once there.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class OnDisconnect {
    private final DatabaseReference reference;

    OnDisconnect(DatabaseReference reference) {
        this.reference = reference;
    }

    public Task<Void> setValue(final Object value) {
        reference.database.onDisconnect(() -> reference.database.write(reference.path, value));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
