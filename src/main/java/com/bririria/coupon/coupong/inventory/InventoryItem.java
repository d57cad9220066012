/*
 * Plain data holder for one coupon with no logic. Every field is public and stays zero, false or
 * null until a response sets it.
 */
package com.bririria.coupon.coupong.inventory;

/**
 * One inventory coupon, filled in by InventoryListResponse and InventoryDetailResponse.
 */
public class InventoryItem {
    public int invenNo;
    public int couponNo;
    public String couponPinCode;
    public String title;
    public String companyName;
    public String description;
    public String detailImgURL;
    public String thumbNailImgURL;
    public long startDate;
    public long endDate;
    public boolean isExpired;
    public int viewType;
}
