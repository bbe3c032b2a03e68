/*
 * Publishes the signed-in user's presence in the Firebase Realtime Database. initFirebase signs in
 * with a custom token unless the Firebase uid already matches the stored user id, then reconnects
 * and calls setFirebaseSeen. setFirebaseSeen listens to .info/connected, and on each connected
 * event writes the seen timestamp and an online entry and registers onDisconnect actions.
 * closeFirebase undoes this. The static connectedListener is shared between these methods, so this
 * class keeps at most one listener registered.
 */
package net.selnevan.zoznamenie.network;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import net.selnevan.zoznamenie.context.DataContext;

public class SelnevanFirebaseUtils {
    /**
     * The database client serializes this value through its public getters, so the keys written
     * are id, area, age and username.
     */
    private static class FirebaseOnlineObject {
        public FirebaseOnlineObject(Long id, Long area, Long age, String username) {
            this.id = id;
            this.area = area;
            this.age = age;
            this.username = username;
        }

        public Long getAge() {
            return age;
        }

        public Long getArea() {
            return area;
        }

        public Long getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        Long id;
        Long area;
        Long age;
        String username;
    }

    /** The listener of the signed-in user; it replaces the one of an earlier sign-in. */
    private static ValueEventListener connectedListener;

    /**
     * Presence is rewritten on every reconnect because onDisconnect actions fire once per lost
     * connection and must be set again.
     */
    private static void setFirebaseSeen(final String userId, final String username, final Integer sex0, final Long area, final Long age) {
        DatabaseReference connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
        if (connectedListener != null) {
            connectedRef.removeEventListener(connectedListener);
        }
        connectedListener = connectedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                boolean connected = snapshot.getValue(Boolean.class);
                if (connected) {
                    final DatabaseReference seenRef = FirebaseDatabase.getInstance().getReference().child("selnevan").child("users").child(userId).child("seen").child("timestamp");
                    // While connected, the seen timestamp holds -1. The server replaces it with
                    // its own clock time once the connection drops.
                    seenRef.setValue(-1);
                    seenRef.onDisconnect().setValue(ServerValue.TIMESTAMP);

                    // The branch name is built from sex0, so 1 gives online/sex1/<userId>, and a
                    // null sex0 gives sexnull.
                    final DatabaseReference onlineRef = FirebaseDatabase.getInstance().getReference().child("selnevan").child("online").child("sex" + String.valueOf(sex0)).child(userId);
                    // userId must be decimal text here, because Long.parseLong throws
                    // NumberFormatException for anything else.
                    onlineRef.setValue(new FirebaseOnlineObject(Long.parseLong(userId), area, age, username));
                    onlineRef.onDisconnect().removeValue();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // No-op
            }
        });
    }

    /**
     * Does nothing when token is null. The work is posted to a Handler on the calling thread's
     * Looper, so that thread must have one.
     */
    public static void initFirebase(final String token, final String userId, final String username, final Integer sex0, final Long area, final Long age, final Context context) {
        if (token != null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Sign-in is skipped only when the current uid equals the id stored in
                    // DataContext. A missing user or any other uid triggers a new sign-in.
                    if (FirebaseAuth.getInstance().getCurrentUser() == null ||
                            ! FirebaseAuth.getInstance().getCurrentUser().getUid().equals(DataContext.getUserId(context))) {
                        FirebaseAuth.getInstance().signInWithCustomToken(token).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(Task<AuthResult> task) {
                                // Runs whether or not sign-in succeeded. goOnline reopens a
                                // connection that closeFirebase closed.
                                FirebaseDatabase.getInstance().goOnline();
                                setFirebaseSeen(userId, username, sex0, area, age);
                            }
                        });
                    } else {
                        FirebaseDatabase.getInstance().goOnline();
                        setFirebaseSeen(userId, username, sex0, area, age);
                    }
                }
            });
        }
    }

    /**
     * Going offline first closes the connection, which makes the server run the onDisconnect
     * handlers: the seen timestamp is set and the online entry removed. The user's connection
     * listener is released, so a later reconnect writes nothing for them. Sign-out follows.
     */
    public static void closeFirebase(Context context) {
        FirebaseDatabase.getInstance().goOffline();
        if (connectedListener != null) {
            FirebaseDatabase.getInstance().getReference(".info/connected").removeEventListener(connectedListener);
            connectedListener = null;
        }
        FirebaseAuth.getInstance().signOut();
    }
}
