/*
 * Turns the JSON body of the app-init call into public fields that the main screen reads for the
 * banner, splash images, consent flags and the PC cafe link. parseResponse lets the base class
 * parse first, then copies each key only when it is present. Keys that are absent keep the field
 * defaults: 0, false or an empty string.
 */
package com.bririria.coupon.coupong.main;

import com.bririria.coupon.coupong.api.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * /app/init 응답 데이터.
 */
public class AppInitResponse extends BasicResponse {

    /** 배너 일련번호. */
    public int bannerId;
    /** 배너 이미지 URL. */
    public String banner = "";
    /** 배너 action URL. */
    public String bannerActionUrl = "";
    /** 배너 노출 시작일시. (초) */
    public long bannerFrom;
    /** 배너 노출 종료일시. (초) */
    public long bannerTo;
    /** 스플래쉬 이미지 URL. */
    public String splashBackground = "";
    /** 스플래쉬 로고 URL. */
    public String splashLogo = "";
    /** 푸시 수신 여부. */
    public boolean pushAgree;
    /** 위치정보 사용 여부. */
    public boolean locationAgree;
    /** 야간수신 동의 여부. */
    public boolean nightPushAgree;
    /** PC방 정보 URL. */
    public String netcafeUrl = "";

    @Override
    public void parseResponse(JSONObject response) throws JSONException {
        // A null response skips the base parse as well, so every field keeps its default.
        if (response != null) {
            super.parseResponse(response);

            // isNull is true both for a missing key and for JSON null, so each guard keeps the
            // typed getter from throwing on absent data. A value of the wrong type still throws
            // JSONException out of this method.
            if (!response.isNull("bannerId")) {
                bannerId = response.getInt("bannerId");
            }
            if (!response.isNull("banner")) {
                banner = response.getString("banner");
            }
            // The JSON key spells URL in capitals while the field does not, so the key must match
            // exactly.
            if (!response.isNull("bannerActionURL")) {
                bannerActionUrl = response.getString("bannerActionURL");
            }
            // bannerFrom and bannerTo arrive in seconds. The main activity multiplies them by 1000
            // before comparing them with the clock.
            if (!response.isNull("bannerFrom")) {
                bannerFrom = response.getLong("bannerFrom");
            }
            if (!response.isNull("bannerTo")) {
                bannerTo = response.getLong("bannerTo");
            }
            if (!response.isNull("splashBackground")) {
                splashBackground = response.getString("splashBackground");
            }
            if (!response.isNull("splashLogo")) {
                splashLogo = response.getString("splashLogo");
            }
            if (!response.isNull("pushAgree")) {
                pushAgree = response.getBoolean("pushAgree");
            }
            if (!response.isNull("locationAgree")) {
                locationAgree = response.getBoolean("locationAgree");
            }
            if (!response.isNull("nightPushAgree")) {
                nightPushAgree = response.getBoolean("nightPushAgree");
            }
            // The JSON key differs from the field name, so renaming either side needs care.
            if (!response.isNull("nexonNetcafeUrl")) {
                netcafeUrl = response.getString("nexonNetcafeUrl");
            }
        }
    }
}
