// Stand-in for firebase-auth's PhoneAuthCredential, parcelled by auth/a/a/t and v.
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;

public class PhoneAuthCredential extends AuthCredential implements Parcelable {
    public static final Creator<PhoneAuthCredential> CREATOR = new Creator<PhoneAuthCredential>() {
        @Override
        public PhoneAuthCredential createFromParcel(Parcel in) {
            return new PhoneAuthCredential(in.readString());
        }

        @Override
        public PhoneAuthCredential[] newArray(int size) {
            return new PhoneAuthCredential[size];
        }
    };

    public final String phoneNumber;

    /**
     * Only a phone number is kept; Firebase's holds the verification id and SMS code.
     */
    public PhoneAuthCredential(String phoneNumber) {
        super(null);
        this.phoneNumber = phoneNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(phoneNumber);
    }
}
