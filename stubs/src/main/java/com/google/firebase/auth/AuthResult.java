// Stand-in for firebase-auth's AuthResult (the app only checks that the task succeeded).
package com.google.firebase.auth;

/**
 * Empty, unlike Firebase's getUser().
 */
public interface AuthResult {
}
