/*
 * Value type wrapping one token string. Two instances are equal exactly when their strings are
 * equal, with null equal to null, and the hash and toString use only that string.
 */
package com.google.firebase.c;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Objects;

@KeepForSdk
public class b {
    private String a;

    @KeepForSdk
    public b(String token) {
        super();
        this.a = token;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.a);
    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof b)) {
            return false;
        }

        b other = (b)o;
        return Objects.equal(this.a, other.a);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).add("token", this.a).toString();
    }
}
