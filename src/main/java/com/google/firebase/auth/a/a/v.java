/*
 * Client-side proxy for the service named IFirebaseAuthService. Each call writes the interface
 * token, its arguments and the callbacks object into a fresh Parcel. It then sends the Parcel over
 * the wrapped binder with a fixed transaction code. The receiving side must read the values in the
 * same order they are written here.
 */
package com.google.firebase.auth.a.a;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.firebase_auth.zza;
import com.google.android.gms.internal.firebase_auth.zzbf;
import com.google.android.gms.internal.firebase_auth.zzc;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.PhoneAuthCredential;

public final class v extends zza implements u {
    /**
     * Package-private, so only code in this package can wrap a binder this way.
     */
    v(IBinder binder) {
        super(binder, "com.google.firebase.auth.api.internal.IFirebaseAuthService");
    }

    @Override
    public final void a(zzbf request, s callbacks) {
        Parcel parcel = this.obtainAndWriteInterfaceToken();
        zzc.zza(parcel, request);
        zzc.zza(parcel, callbacks);
        // Each call has a fixed transaction code: 3, 29, 23, 1 and 8 for the five methods in
        // order. Changing one sends the request to a different service operation.
        this.transactAndReadExceptionReturnVoid(3, parcel);
    }

    @Override
    public final void a(EmailAuthCredential credential, s callbacks) {
        Parcel parcel = this.obtainAndWriteInterfaceToken();
        zzc.zza(parcel, credential);
        zzc.zza(parcel, callbacks);
        this.transactAndReadExceptionReturnVoid(29, parcel);
    }

    @Override
    public final void a(PhoneAuthCredential credential, s callbacks) {
        Parcel parcel = this.obtainAndWriteInterfaceToken();
        zzc.zza(parcel, credential);
        zzc.zza(parcel, callbacks);
        this.transactAndReadExceptionReturnVoid(23, parcel);
    }

    @Override
    public final void a(String value, s callbacks) {
        Parcel parcel = this.obtainAndWriteInterfaceToken();
        parcel.writeString(value);
        zzc.zza(parcel, callbacks);
        this.transactAndReadExceptionReturnVoid(1, parcel);
    }

    @Override
    public final void a(String first, String second, s callbacks) {
        Parcel parcel = this.obtainAndWriteInterfaceToken();
        parcel.writeString(first);
        parcel.writeString(second);
        zzc.zza(parcel, callbacks);
        this.transactAndReadExceptionReturnVoid(8, parcel);
    }
}
