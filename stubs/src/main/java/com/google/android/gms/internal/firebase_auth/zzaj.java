// Stand-in for firebase-auth's internal parcelable zzaj (firebase-auth is not served): one string.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;
import android.os.Parcelable;

public class zzaj implements Parcelable {
    public static final Creator<zzaj> CREATOR = new Creator<zzaj>() {
        @Override
        public zzaj createFromParcel(Parcel in) {
            return new zzaj(in.readString());
        }

        @Override
        public zzaj[] newArray(int size) {
            return new zzaj[size];
        }
    };

    public final String value;

    public zzaj(String value) {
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
