/*
 * Stand-in for the Firebase Realtime Database client: the error type of onCancelled, which the
 * in-process tree never raises.
 */
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
