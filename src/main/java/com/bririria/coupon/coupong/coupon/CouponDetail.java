/*
 * Parses the detail response for one coupon into fields that the detail screen reads through
 * getters. Each key falls back to -1, an empty string, 0 or false when it is null or absent. A
 * JSONException stops parsing and leaves the remaining fields at their previous values.
 */
package com.bririria.coupon.coupong.coupon;

import org.json.JSONException;
import org.json.JSONObject;

import com.bririria.coupon.coupong.api.ApiResponse;
import com.bririria.coupon.coupong.util.CommonUtils;

public class CouponDetail extends ApiResponse {

    private int promotionNo;
    private String title;
    private String description;
    private String companyName;
    private String detailImgUrl;
    private String noticeMsg;
    private long startDt;
    private long endDt;
    private long optDay;
    private int limitPerPerson;
    private int remainCount;
    private boolean download;
    private boolean promotion;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getDetailImgUrl() {
        return detailImgUrl;
    }

    public String getNoticeMsg() {
        return noticeMsg;
    }

    /**
     * Formats endDt, which parseResponse has already multiplied by 1000, through
     * CommonUtils.formatDate with a pattern that wraps the year, month and day in Korean text.
     */
    public String getEndDateText() {
        return CommonUtils.formatDate(endDt, "yyyy년 MM월 dd일 까지");
    }

    public int getRemainCount() {
        return remainCount;
    }

    public boolean isDownload() {
        return download;
    }

    public boolean isPromotion() {
        return promotion;
    }

    @Override
    public void parseResponse(JSONObject object) {
        try {
            this.promotionNo = object.isNull("promotionNo") ? -1 : object.getInt("promotionNo");
            this.title = object.isNull("title") ? "" : object.getString("title");
            this.description = object.isNull("description") ? "" : object.getString("description");
            this.companyName = object.isNull("companyName") ? "" : object.getString("companyName");
            this.detailImgUrl = object.isNull("detailImgURL") ? "" : object.getString("detailImgURL");
            this.noticeMsg = object.isNull("noticeMsg") ? "" : object.getString("noticeMsg");
            this.optDay = object.isNull("optDay") ? 0 : object.getLong("optDay");
            // startDt and endDt are multiplied by 1000, while Coupon keeps its dates as received.
            // For example, a value of 5 is stored as 5000. A missing key stays 0.
            this.startDt = object.isNull("startDt") ? 0 : object.getLong("startDt") * 1000;
            this.endDt = object.isNull("endDt") ? 0 : object.getLong("endDt") * 1000;
            this.limitPerPerson = object.isNull("limitPerPerson") ? 0 : object.getInt("limitPerPerson");
            this.remainCount = object.isNull("remainCount") ? 0 : object.getInt("remainCount");
            // A missing isDownload means not downloadable here, whereas Coupon defaults it to
            // true.
            this.download = object.isNull("isDownload") ? false : object.getBoolean("isDownload");
            this.promotion = object.isNull("isPromotion") ? false : object.getBoolean("isPromotion");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
