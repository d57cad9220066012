/*
 * Options object holding an API key, which the constructor rejects if empty through
 * Preconditions.checkNotEmpty. a() returns a clone, and clone builds a new z from the same key.
 */
package com.google.firebase.auth.a.a;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Preconditions;

public final class y extends c implements Api.ApiOptions.HasOptions {
    private final String b;

    y(String apiKey) {
        super();
        this.b = Preconditions.checkNotEmpty(apiKey, "A valid API key must be provided");
    }

    @Override
    public final c a() {
        return (y)this.clone();
    }

    public final String b() {
        return this.b;
    }

    @Override
    public final Object clone() {
        return new z(this.b).a();
    }
}
