/*
 * Parses the clause endpoint's JSON reply: a null or missing code becomes -1, and message and
 * clauseContent become empty strings, so getClauseContent returns non-null after any parse.
 */
package com.bririria.coupon.coupong.setting;

import org.json.JSONException;
import org.json.JSONObject;

import com.bririria.coupon.coupong.api.ApiResponse;

public class UserClauseResult extends ApiResponse {
    private String clauseContent;

    public String getClauseContent() {
        return clauseContent;
    }

    @Override
    public void parseResponse(JSONObject data) throws JSONException {
        code = data.isNull("code") ? -1 : data.getInt("code");
        message = data.isNull("message") ? "" : data.getString("message");
        clauseContent = data.isNull("clauseContent") ? "" : data.getString("clauseContent");
    }
}
