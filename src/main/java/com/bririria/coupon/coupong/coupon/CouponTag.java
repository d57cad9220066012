/*
 * Holds one coupon tag read from JSON, with -1 and empty-string fallbacks; the adapter shows the
 * display text of up to three tags per coupon.
 */
package com.bririria.coupon.coupong.coupon;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponTag {

    private int tagSn;
    private String displayText;

    public String getDisplayText() {
        return displayText;
    }

    public CouponTag(JSONObject object) {
        try {
            this.tagSn = object.isNull("tagSN") ? -1 : object.getInt("tagSN");
            this.displayText = object.isNull("displayText") ? "" : object.getString("displayText");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
