/*
 * Builds one row of the support list from a JSON object. It uses the same null fallbacks and the
 * same seconds-to-milliseconds scaling as the detail response. A key of the wrong type ends
 * parsing and leaves the remaining fields at Java defaults (null title, 0, false).
 */
package com.bririria.coupon.coupong.cs;

import org.json.JSONException;
import org.json.JSONObject;

public class CsItem {
    private int csNo;
    private String title;
    private boolean answered;
    private long regDate;

    public CsItem(JSONObject json) {
        try {
            csNo = json.isNull("csNo") ? -1 : json.getInt("csNo");
            title = json.isNull("title") ? "" : json.getString("title");
            // optBoolean does not throw when the value is of another type, unlike the getters used
            // for the other keys.
            answered = json.isNull("isAnswered") ? false : json.optBoolean("isAnswered");
            regDate = json.isNull("regDate") ? 0 : json.getLong("regDate") * 1000;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getCsNo() {
        return csNo;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAnswered() {
        return answered;
    }

    public long getRegDate() {
        return regDate;
    }

    /**
     * This is the only mutable field, so an item can be marked answered after it is built.
     */
    public void setAnswered(boolean answered) {
        this.answered = answered;
    }
}
