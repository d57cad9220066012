/*
 * Holds one notice's full content: its number, title, body text and start time in milliseconds. A
 * newly built instance already carries a fixed default title and body and the current time, so it
 * has displayable values before any response is parsed. parseResponse first lets the base class
 * read its shared fields, then replaces all four values from the JSON. Getters expose the title,
 * body and start time, but the number has none.
 */
package com.bririria.coupon.coupong.notice;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import com.bririria.coupon.coupong.api.BasicResponse;

public class NoticeDetail extends BasicResponse {

    /**
     * Starts at 1 from the constructor and becomes -1 when the parsed response has no usable
     * NoticeNo value.
     */
    private int noticeNo;
    private String title;
    private String description;
    /**
     * Milliseconds since the epoch, the same scale that Calendar.getTimeInMillis uses in the
     * constructor.
     */
    private long startDate;

    public NoticeDetail() {
        noticeNo = 1;
        title = "공지사항 상세 화면 입니다. 확인 부탁드립니다.";
        description = "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다." +
                "공지사항 상세 화면 내용입니다. 확인부탁드립니다.공지사항 상세 화면 내용입니다. 확인부탁드립니다.";
        // Defaults to the moment of construction, so an unparsed detail reports the current time
        // as its start.
        startDate = Calendar.getInstance().getTimeInMillis();
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public long getStartDate() {
        return startDate;
    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException {
        // The base class reads its part of the response first. Each field below then falls back to
        // its own default when its key is absent or JSON null, because isNull is true in both
        // cases.
        super.parseResponse(response);
        // A present value that is not a number makes getInt throw JSONException out of this
        // method, which leaves the title, description and start time at their earlier values.
        noticeNo = (response.isNull("NoticeNo") ? - 1 : response.getInt("NoticeNo"));
        title = (response.isNull("title") ? "" : response.getString("title"));
        description = (response.isNull("description") ? "" : response.getString("description"));
        // startDt is multiplied by 1000 to reach milliseconds, so 86400 becomes 86400000. A
        // missing value gives 0, the epoch, rather than keeping the construction time.
        startDate = (response.isNull("startDt") ? 0 : response.getLong("startDt") * 1000);
    }

}
