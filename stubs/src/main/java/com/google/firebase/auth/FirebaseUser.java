// Stand-in for firebase-auth's FirebaseUser: its id token "fb:<accountId>:<email>" is how the
// stand-in server tells users apart.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String accountId;
    private final String email;

    FirebaseUser(String accountId, String email) {
        this.accountId = accountId;
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Firebase gives a signed JWT; here plain text, forceRefresh ignored.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult("fb:" + accountId + ":" + email));
    }
}
