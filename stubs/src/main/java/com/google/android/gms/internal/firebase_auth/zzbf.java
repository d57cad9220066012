// Stand-in for firebase-auth's internal parcelable zzbf (firebase-auth is not served): one string.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;

public class zzbf extends zzc.Text {
    public static final Creator<zzbf> CREATOR = new Creator<zzbf>() {
        @Override
        public zzbf createFromParcel(Parcel in) {
            return new zzbf(in.readString());
        }

        @Override
        public zzbf[] newArray(int size) {
            return new zzbf[size];
        }
    };

    public zzbf(String value) {
        super(value);
    }
}
