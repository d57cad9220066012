/*
 * Parses one page of the inventory list reply after the base parser has read the result code. It
 * reads the page index, whether more pages follow, and a list of InventoryItem built from
 * couponList. Each item gets only the fields a list row shows, with missing strings set to empty
 * and times multiplied by 1000. Each item is also tagged TYPE_ITEM so the adapter inflates the
 * item layout. When code is not 1, or couponList is absent or null, items stays null.
 */
package com.bririria.coupon.coupong.inventory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bririria.coupon.coupong.api.BasicResponse;

public class InventoryListResponse extends BasicResponse {
    public int pageIdx;
    /**
     * Read from the "isNext" key of the reply.
     */
    public boolean hasNext;

    public List<InventoryItem> items;

    @Override
    public void parseResponse(JSONObject obj) throws JSONException {
        super.parseResponse(obj);

        if(code == 1) {

            if (!obj.isNull("pageIdx")) {
                pageIdx = obj.getInt("pageIdx");
            }

            if (!obj.isNull("isNext")) {
                hasNext = obj.getBoolean("isNext");
            }

            if (!obj.isNull("couponList")) {
                // A present but empty array gives an empty list rather than null. The fragment
                // treats both as a page with no rows.
                items = new ArrayList<InventoryItem>();

                JSONArray jarr = obj.getJSONArray("couponList");
                for (int i = 0; i < jarr.length(); i++) {
                    JSONObject jobj = jarr.getJSONObject(i);
                    InventoryItem item = new InventoryItem();

                    if(!jobj.isNull("invenNo")) {
                        item.invenNo  = jobj.getInt("invenNo");
                    }

                    if(!jobj.isNull("title")) {
                        item.title = jobj.getString("title");
                    } else {
                        item.title = "";
                    }

                    if (!jobj.isNull("companyName")) {
                        item.companyName = jobj.getString("companyName");
                    } else {
                        item.companyName = "";
                    }

                    if (!jobj.isNull("startDt")) {
                        // Scaled by 1000 in the same way as the detail reply.
                        item.startDate = jobj.getLong("startDt")*1000L;
                    }

                    if (!jobj.isNull("endDt")) {
                        item.endDate = jobj.getLong("endDt")*1000L;
                    }

                    if (!jobj.isNull("thumbNailImgURL")) {
                        item.thumbNailImgURL = jobj.getString("thumbNailImgURL");
                    } else {
                        item.thumbNailImgURL = "";
                    }

                    if (!jobj.isNull("isExpired")) {
                        item.isExpired = jobj.getBoolean("isExpired");
                    }

                    // Required because the adapter gives the loading layout to any viewType other
                    // than TYPE_ITEM.
                    item.viewType = InventoryListAdapter.TYPE_ITEM;

                    items.add(item);
                }
            }
        }
    }
}
