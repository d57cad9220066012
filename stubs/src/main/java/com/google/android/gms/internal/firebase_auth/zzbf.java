// Stand-in for firebase-auth's internal parcelable zzbf (firebase-auth is not served): one string.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;
import android.os.Parcelable;

public class zzbf implements Parcelable {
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

    public final String value;

    public zzbf(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(value);
    }
}
