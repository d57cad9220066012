/*
 * Holds one coupon row of the list, built from a JSON object and later changed in place. The
 * constructor gives each field a fallback when its key is null or absent. The two update methods
 * overwrite the remaining count, the download flag and the status after construction, and
 * CouponListAdapter reads these values when it binds the row.
 */
package com.bririria.coupon.coupong.coupon;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 쿠폰 객체
 */
public class Coupon {

    /**
     * These codes are compared against status. The adapter shows a download button only for
     * STATUS_ING and a reserve label for STATUS_BEFORE. Any other value, including the empty
     * string set when the key is absent, gets the ended label.
     */
    public static final String STATUS_BEFORE = "PIS100";
    public static final String STATUS_ING = "PIS200";

    public static final int VIEW_TYPE_ITEM = 0;
    public static final int VIEW_TYPE_LAST_ITEM = 1;
    public static final int VIEW_TYPE_FOOTER_LOADING = 2;

    private int promotionNo;
    private String title;
    private String normalImgUrl;
    private long promotionStartDt;
    private long promotionEndDt;
    private int optDay;
    private int limitPerPerson;
    private int remainCount;
    private String status;
    private boolean download;
    private int displayNo;
    private ArrayList<CouponTag> tags;
    private String companyName;

    public int getPromotionNo() {
        return promotionNo;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<CouponTag> getTags() {
        return tags;
    }

    public String getNormalImgUrl() {
        return normalImgUrl;
    }

    public int getRemainCount() {
        return remainCount;
    }

    public String getStatus() {
        return status;
    }

    public String getCompanyName() {
        return companyName;
    }

    public boolean isDownload() {
        return download;
    }

    /**
     * 남은 수량과 다운로드 가능 여부 갱신
     *
     * @param remainCount 남은 쿠폰 수량
     * @param isDownload  다운로드 가능 여부
     */
    public void updateRemainCount(int remainCount, boolean isDownload) {

        this.remainCount = remainCount;
        this.download = isDownload;

        // For example, remainCount 0 with status STATUS_ING is switched to the ended code.
        // Remaining count 0 with STATUS_BEFORE keeps its status, so the row keeps its reserve
        // label.
        if(this.remainCount<=0 && !Coupon.STATUS_BEFORE.equals(this.status)) {
            // 수량이 0 이하이고, 대기중인 쿠폰이 아닌 경우 종료로 상태변경
            this.status = "PIS300";
        }
    }

    /**
     * Unlike updateRemainCount, this never derives a status from the count, so a count of 0 leaves
     * the status as passed. A null status keeps the current one.
     */
    public void updateStatus(String status, int remainCount, boolean isDownload) {
        this.remainCount = remainCount;
        this.download = isDownload;
        if(status!=null) {
            this.status = status;
        }
    }

    public Coupon(JSONObject obj) {
        try {
            this.promotionNo = obj.isNull("promotionNo") ? -1 : obj.getInt("promotionNo");
            this.title = obj.isNull("title") ? "" : obj.getString("title");
            this.normalImgUrl = obj.isNull("normalImgURL") ? "" : obj.getString("normalImgURL");
            this.promotionStartDt = obj.isNull("promotionStartDt") ? 0 : obj.getLong("promotionStartDt");
            this.promotionEndDt = obj.isNull("promotionEndDt") ? 0 : obj.getLong("promotionEndDt");
            this.optDay = obj.isNull("optDay") ? 0 : obj.getInt("optDay");
            this.limitPerPerson = obj.isNull("limitPerPerson") ? 0 : obj.getInt("limitPerPerson");
            this.remainCount = obj.isNull("remainCount") ? 0 : obj.getInt("remainCount");
            this.status = obj.isNull("status") ? "" : obj.getString("status");
            // A missing isDownload counts as downloadable here, the opposite of the false default
            // used by CouponDetail and CouponRemain.
            this.download = obj.isNull("isDownload") ? true : obj.getBoolean("isDownload");
            this.displayNo = obj.isNull("displayNo") ? 0 : obj.getInt("displayNo");
            // The list is created before tagList is read, so a coupon with no tagList still has an
            // empty list for the adapter's tag binding.
            tags = new ArrayList<>();
            if (!obj.isNull("tagList")) {
                JSONArray tagArray = obj.getJSONArray("tagList");
                for (int j = 0; j < tagArray.length(); j++) {
                    tags.add(new CouponTag((JSONObject) tagArray.get(j)));
                }
            }
            this.companyName = obj.isNull("companyName") ? "" : obj.getString("companyName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
