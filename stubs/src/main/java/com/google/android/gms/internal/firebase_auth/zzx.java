// Stand-in for firebase-auth's internal parcelable zzx (firebase-auth is not served): one string.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;

public class zzx extends zzc.Text {
    public static final Creator<zzx> CREATOR = new Creator<zzx>() {
        @Override
        public zzx createFromParcel(Parcel in) {
            return new zzx(in.readString());
        }

        @Override
        public zzx[] newArray(int size) {
            return new zzx[size];
        }
    };

    public zzx(String value) {
        super(value);
    }
}
