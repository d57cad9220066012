// Stand-in for firebase-auth's internal parcelable zzav (firebase-auth is not served): one string.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;

/**
 * Rebuilt from a Parcel by one readString call.
 */
public class zzav extends zzc.Text {
    public static final Creator<zzav> CREATOR = new Creator<zzav>() {
        @Override
        public zzav createFromParcel(Parcel in) {
            return new zzav(in.readString());
        }

        @Override
        public zzav[] newArray(int size) {
            return new zzav[size];
        }
    };

    public zzav(String value) {
        super(value);
    }
}
