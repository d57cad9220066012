// Stand-in for firebase-auth's internal parcelable zzao (firebase-auth is not served): one string.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;
import android.os.Parcelable;

public class zzao implements Parcelable {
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

    public final String value;

    public zzao(String value) {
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
