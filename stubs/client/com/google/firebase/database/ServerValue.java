/*
 * Stand-in for the Firebase Realtime Database client: the server time marker, replaced by
 * System.currentTimeMillis() (a Long) when the write is applied.
 */
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
