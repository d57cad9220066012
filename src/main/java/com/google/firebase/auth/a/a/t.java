/*
 * Receives incoming Binder calls for the callback interface named by the descriptor given to
 * super, and turns each call into a method call on this object. dispatchTransaction picks the
 * target by transaction code and reads any arguments from data in order. It then calls the
 * matching overload of a, b or c and reports whether it recognised the code.
 */
package com.google.firebase.auth.a.a;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzaj;
import com.google.android.gms.internal.firebase_auth.zzao;
import com.google.android.gms.internal.firebase_auth.zzav;
import com.google.android.gms.internal.firebase_auth.zzb;
import com.google.android.gms.internal.firebase_auth.zzc;
import com.google.android.gms.internal.firebase_auth.zzx;
import com.google.firebase.auth.PhoneAuthCredential;

public abstract class t extends zzb implements s {
    public t() {
        super("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Codes 1 to 13 are handled and return true; any other code returns false. Codes 6, 7 and
        // 13 read nothing, and codes 8, 9 and 11 read one string. The rest read parcelable values
        // using their type's CREATOR.
        switch(code) {
            case 1: {
                this.a(zzc.zza(data, zzao.CREATOR));
                break;
            }
            case 2: {
                // Two values are read in sequence, so the sender must write them in this same
                // order; codes 2 and 12 both depend on that.
                this.a(zzc.zza(data, zzao.CREATOR), zzc.zza(data, zzaj.CREATOR));
                break;
            }
            case 3: {
                this.a(zzc.zza(data, zzx.CREATOR));
                break;
            }
            case 4: {
                this.a(zzc.zza(data, zzav.CREATOR));
                break;
            }
            case 5: {
                this.a(zzc.zza(data, Status.CREATOR));
                break;
            }
            case 6: {
                this.a();
                break;
            }
            case 7: {
                this.b();
                break;
            }
            case 8: {
                this.a(data.readString());
                break;
            }
            case 9: {
                this.b(data.readString());
                break;
            }
            case 10: {
                this.a(zzc.zza(data, PhoneAuthCredential.CREATOR));
                break;
            }
            case 11: {
                this.c(data.readString());
                break;
            }
            case 12: {
                this.a(zzc.zza(data, Status.CREATOR), zzc.zza(data, PhoneAuthCredential.CREATOR));
                break;
            }
            case 13: {
                this.c();
                break;
            }
            default: {
                return false;
            }
        }

        return true;
    }
}
