/*
 * Parses one page of the support list. It clears the previous items, reads the result code, the
 * has-next flag and the page index, then turns each supportList element into a CsItem. The same
 * list object is reused on every parse, so a caller holding getItems sees it emptied and refilled.
 */
package com.bririria.coupon.coupong.cs;

import java.util.ArrayList;

import com.bririria.coupon.coupong.api.BasicResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CsListResponse extends BasicResponse {
    private ArrayList<CsItem> items = new ArrayList<>();
    private boolean next;

    private int resultCode;
    private int pageIdx;

    public ArrayList<CsItem> getItems() {
        return items;
    }

    public boolean isNext() {
        return next;
    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException {
        super.parseResponse(response);

        // Items from a previous parse are dropped before anything else is read, so the list never
        // mixes pages.
        items.clear();

        resultCode = response.isNull("code") ? -1 : response.getInt("code");

        next = response.isNull("isNext") ? false : response.getBoolean("isNext");
        pageIdx = response.isNull("pageIdx") ? 0 : response.getInt("pageIdx");

        // A missing or null supportList leaves the list empty, while the flags read above stay
        // set.
        if (response.isNull("supportList")) {
            return;
        }

        JSONArray array = response.getJSONArray("supportList");

        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            items.add(new CsItem(json));
        }
    }
}
