// Stand-in for firebase-auth's internal options base of auth/a/a/y: a() gives a copy.
package com.google.firebase.auth.a.a;

public abstract class c {
    public abstract c a();
}
