// Stand-in for firebase-auth's internal callbacks interface, as auth/a/a/t dispatches to it by
// transaction code (the number before each overload).
package com.google.firebase.auth.a.a;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzaj;
import com.google.android.gms.internal.firebase_auth.zzao;
import com.google.android.gms.internal.firebase_auth.zzav;
import com.google.android.gms.internal.firebase_auth.zzx;
import com.google.firebase.auth.PhoneAuthCredential;

public interface s extends IInterface {
    /* 1 */ void a(zzao value);

    /* 2 */ void a(zzao value, zzaj extra);

    /* 3 */ void a(zzx value);

    /* 4 */ void a(zzav value);

    /* 5 */ void a(Status status);

    /* 6 */ void a();

    /* 7 */ void b();

    /* 8 */ void a(String value);

    /* 9 */ void b(String value);

    /* 10 */ void a(PhoneAuthCredential credential);

    /* 11 */ void c(String value);

    /* 12 */ void a(Status status, PhoneAuthCredential credential);

    /* 13 */ void c();
}
