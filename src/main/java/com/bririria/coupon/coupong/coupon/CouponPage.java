/*
 * Parses one page of the coupon list response into the next-page flag, the page index and the
 * coupons in promotionList, each built by the Coupon constructor.
 */
package com.bririria.coupon.coupong.coupon;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bririria.coupon.coupong.api.ApiResponse;

public class CouponPage extends ApiResponse {

    private boolean hasNext;
    private int pageIndex;
    private ArrayList<Coupon> coupons;

    public ArrayList<Coupon> getCoupons() {
        return coupons;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    @Override
    public void parseResponse(JSONObject object) {
        try {
            // A missing isNext reads as no next page.
            this.hasNext = object.isNull("isNext") ? false : object.getBoolean("isNext");
            this.pageIndex = object.isNull("pageIdx") ? 0 : object.getInt("pageIdx");
            // A new list is built on every parse, so a missing promotionList gives an empty list
            // rather than null.
            coupons = new ArrayList<Coupon>();
            if (!object.isNull("promotionList")) {
                JSONArray couponArray = object.getJSONArray("promotionList");
                for (int i = 0; i < couponArray.length(); i++) {
                    coupons.add(new Coupon((JSONObject) couponArray.get(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
