// Stand-in for firebase-auth's internal builder of auth/a/a/y: new z(apiKey).a() gives a y.
package com.google.firebase.auth.a.a;

public final class z {
    private final String apiKey;

    public z(String apiKey) {
        this.apiKey = apiKey;
    }

    public y a() {
        return new y(apiKey);
    }
}
