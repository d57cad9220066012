/*
 * Declares five service calls. Each takes its request data plus an s object, and the v proxy sends
 * each call as a Binder transaction.
 */
package com.google.firebase.auth.a.a;

import android.os.IInterface;

import com.google.android.gms.internal.firebase_auth.zzbf;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.PhoneAuthCredential;

public interface u extends IInterface {

    void a(zzbf request, s callbacks);

    void a(EmailAuthCredential credential, s callbacks);

    void a(PhoneAuthCredential credential, s callbacks);

    void a(String value, s callbacks);

    void a(String first, String second, s callbacks);

}
