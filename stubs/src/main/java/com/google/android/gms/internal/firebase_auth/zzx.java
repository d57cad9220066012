// Stand-in for firebase-auth's internal parcelable zzx (firebase-auth is not served): one string.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;
import android.os.Parcelable;

public class zzx implements Parcelable {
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

    public final String value;

    public zzx(String value) {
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
