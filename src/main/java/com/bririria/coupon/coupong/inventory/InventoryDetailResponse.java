/*
 * Parses the inventory detail reply into one InventoryItem after the base parser has read the
 * result code. The item is created and filled only when that code is 1; otherwise item stays null.
 * String fields missing or null in the JSON become empty strings. Missing numeric and boolean
 * fields keep the InventoryItem defaults, and the start and end times are multiplied by 1000.
 */
package com.bririria.coupon.coupong.inventory;

import com.bririria.coupon.coupong.api.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class InventoryDetailResponse extends BasicResponse {

    public InventoryItem item;

    @Override
    public void parseResponse(JSONObject obj) throws JSONException {
        // This must run first because it sets code, which the check below reads.
        super.parseResponse(obj);

        // For any other code item is left null, so callers must test it before reading fields.
        if(code == 1) {
            item = new InventoryItem();

            if(!obj.isNull("invenNo")) {
                item.invenNo = obj.getInt("invenNo");
            }

            if(!obj.isNull("couponNo")) {
                item.couponNo = obj.getInt("couponNo");
            }

            if(!obj.isNull("couponPinCode")) {
                item.couponPinCode = obj.getString("couponPinCode");
            } else {
                item.couponPinCode = "";
            }

            if(!obj.isNull("title")) {
                item.title = obj.getString("title");
            } else {
                item.title = "";
            }

            if (!obj.isNull("companyName")) {
                item.companyName = obj.getString("companyName");
            } else {
                item.companyName = "";
            }

            if(!obj.isNull("description")) {
                item.description = obj.getString("description");
            } else {
                item.description = "";
            }

            if(!obj.isNull("detailImgURL")) {
                item.detailImgURL = obj.getString("detailImgURL");
            } else {
                item.detailImgURL = "";
            }

            if(!obj.isNull("startDt")) {
                // For example, 1600000000 becomes 1600000000000. The 1000L literal keeps the
                // product in long arithmetic.
                item.startDate = obj.getLong("startDt")*1000L;
            }

            if(!obj.isNull("endDt")) {
                item.endDate = obj.getLong("endDt")*1000L;
            }

            if (!obj.isNull("isExpired")) {
                item.isExpired = obj.getBoolean("isExpired");
            }
        }
    }
}
