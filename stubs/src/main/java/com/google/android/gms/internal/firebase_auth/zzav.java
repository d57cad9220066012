// Stand-in for firebase-auth's internal parcelable zzav (firebase-auth is not served): one string.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;
import android.os.Parcelable;

public class zzav implements Parcelable {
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

    public final String value;

    public zzav(String value) {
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
