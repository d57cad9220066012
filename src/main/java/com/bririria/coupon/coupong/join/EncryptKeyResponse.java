/*
 * Reads the encryption key from a server reply after the base fields are parsed, storing an empty
 * string when the key is absent or JSON null.
 */
package com.bririria.coupon.coupong.join;

import com.bririria.coupon.coupong.api.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class EncryptKeyResponse extends BasicResponse {
    public String encryptKey;

    @Override
    public void parseResponse(JSONObject jObj) throws JSONException {
        super.parseResponse(jObj);

        if (jObj.isNull("encryptKey")) {
            encryptKey = "";
        } else {
            encryptKey = jObj.getString("encryptKey");
        }
    }
}
