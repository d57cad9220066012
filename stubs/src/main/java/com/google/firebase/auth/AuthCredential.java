// Stand-in for firebase-auth's AuthCredential: carries the Google id token, if any.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
