// Stand-in for firebase-auth's internal parcelable zzaj (firebase-auth is not served): one string.
package com.google.android.gms.internal.firebase_auth;

import android.os.Parcel;

/**
 * Rebuilt from a Parcel by one readString call.
 */
public class zzaj extends zzc.Text {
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

    public zzaj(String value) {
        super(value);
    }
}
