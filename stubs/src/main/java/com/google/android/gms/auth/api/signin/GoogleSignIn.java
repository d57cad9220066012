// Stand-in for play-services-auth's GoogleSignIn (needs Google's servers): the account comes
// from the sign-in result Intent's String extras "accountId", "email", "idToken".
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getClient ignores its context and options, which in play-services-auth decide what sign-in asks
 * for; a missing accountId always fails as a cancelled sign-in.
 */
public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("accountId");
        if (id == null) {
            // 12501 is GoogleSignInStatusCodes.SIGN_IN_CANCELLED: the user picked no account.
            return Tasks.forException(new ApiException(new Status(12501)));
        }
        String email = data.getStringExtra("email");
        String idToken = data.getStringExtra("idToken");
        try {
            // The real account class (play-services-base) is built from its JSON form; the id
            // token names the account so the FirebaseAuth stand-in can tell who signed in.
            JSONObject json = new JSONObject()
                    .put("id", id)
                    .put("email", email)
                    .put("tokenId", idToken != null ? idToken : "google:" + id + ":" + email)
                    .put("expirationTime", Long.MAX_VALUE)
                    .put("grantedScopes", new JSONArray())
                    .put("obfuscatedIdentifier", id);
            return Tasks.forResult(GoogleSignInAccount.zaa(json.toString()));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }
}
