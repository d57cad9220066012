/*
 * Parses one page of the notice list: whether another page follows, the page index, and a
 * NoticeItem for each element of noticeList. getNotices returns null until the first parse.
 */
package com.bririria.coupon.coupong.notice;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bririria.coupon.coupong.api.BasicResponse;

public class NoticeListResponse extends BasicResponse {

    private int pageIndex;
    private boolean hasNext;
    private ArrayList<NoticeItem> notices;

    public boolean hasNext() {
        return hasNext;
    }

    public ArrayList<NoticeItem> getNotices() {
        return notices;
    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException {
        super.parseResponse(response);
        // An absent or null isNext counts as no further page.
        hasNext = (response.isNull("isNext") ? false : response.getBoolean("isNext"));
        pageIndex = (response.isNull("pageIdx") ? - 1 : response.getInt("pageIdx"));
        // The same list object is emptied and refilled on each parse, so a reference taken from
        // getNotices earlier shows the new page rather than the old one.
        if (notices == null) {
            notices = new ArrayList<NoticeItem>();
        } else {
            notices.clear();
        }
        // A missing or null noticeList leaves the page empty instead of throwing.
        if (response.isNull("noticeList")) {
            return;
        }
        JSONArray items = response.getJSONArray("noticeList");
        for (int i = 0; i < items.length(); i++) {
            notices.add(new NoticeItem(items.getJSONObject(i)));
        }
    }


}
