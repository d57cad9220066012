// Stand-in for firebase-auth's internal parcelable zzao (firebase-auth is not served): one string.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;

/**
 * Rebuilt from a Parcel by one readString call.
 */
public class zzao extends zzc.Text {
    public static final Creator<zzao> CREATOR = new Creator<zzao>() {
        @Override
        public zzao createFromParcel(Parcel in) {
            return new zzao(in.readString());
        }

        @Override
        public zzao[] newArray(int size) {
            return new zzao[size];
        }
    };

    public zzao(String value) {
        super(value);
    }
}
