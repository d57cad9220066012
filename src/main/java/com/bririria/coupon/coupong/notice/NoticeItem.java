/*
 * Builds one list entry from a JSON object, reading the notice number, title and start time with
 * -1, empty text and 0 as fallbacks for absent or null keys. startDt is scaled by 1000 to
 * milliseconds.
 */
package com.bririria.coupon.coupong.notice;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeItem {

    private int noticeNo;
    private String title;
    private long startDate;

    public NoticeItem(JSONObject item) {
        try {
            noticeNo = (item.isNull("noticeNo") ? - 1 : item.getInt("noticeNo"));
            title = (item.isNull("title") ? "" : item.getString("title"));
            startDate = (item.isNull("startDt") ? 0 : item.getLong("startDt") * 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getNoticeNo() {
        return noticeNo;
    }

    public String getTitle() {
        return title;
    }

    public long getStartDate() {
        return startDate;
    }
}
