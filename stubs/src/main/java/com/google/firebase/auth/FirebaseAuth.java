// Stand-in for firebase-auth's FirebaseAuth (needs Google's servers): signs in the Google account
// named by the stand-in id token "google:<accountId>:<email>"; the state lives in memory only.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /**
     * Firebase verifies the credential with its servers; this stub only parses an id token shaped
     * google:id:email.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String[] parts = String.valueOf(credential.idToken).split(":", 3);
        if (parts.length != 3 || !parts[0].equals("google")) {
            return Tasks.forException(new FirebaseException("Unknown id token"));
        }
        currentUser = new FirebaseUser(parts[1], parts[2]);
        return Tasks.forResult(new AuthResult() {
        });
    }
}
