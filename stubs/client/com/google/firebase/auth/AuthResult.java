/*
 * Stand-in for Firebase Auth: the result type of a sign-in task; callers only wait for it.
 */
package com.google.firebase.auth;

public interface AuthResult {
}
