/*
 * Replaces the signed-in Firebase user with one that keeps the email but fails every ID-token
 * request with a FirebaseException. takeOver writes it into FirebaseAuth's private currentUser
 * field by reflection, so a user must already be signed in, or getCurrentUser returns null and the
 * email lookup throws.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.lang.reflect.Field;

/**
 * The signed-in user as seen offline: a fresh ID token can't be had.
 */
public class OfflineUser extends FirebaseUser {

    private OfflineUser(String email) {
        super("offline", email);
    }

    /** Puts an offline copy in place of the user FirebaseAuth has signed in. */
    public static void takeOver() throws Exception {
        Field current = FirebaseAuth.class.getDeclaredField("currentUser");
        current.setAccessible(true);
        current.set(FirebaseAuth.getInstance(), new OfflineUser(FirebaseAuth.getInstance().getCurrentUser().getEmail()));
    }

    @Override
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forException(new FirebaseException("offline"));
    }
}
