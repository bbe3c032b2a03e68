/*
 * Stand-in for the Firebase Realtime Database client: the value listener interface. The
 * stand-in never cancels a listener.
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
