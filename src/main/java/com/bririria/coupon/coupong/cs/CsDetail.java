/*
 * Holds the full detail of one support inquiry: its title, question text, reply, answered flag,
 * and question and reply times in milliseconds. The fields start with fixed text, a random
 * answered flag and the current time. They keep those values until parseResponse copies the
 * server's JSON over them, which happens after the base class has read its own part.
 */
package com.bririria.coupon.coupong.cs;

import java.util.Calendar;
import java.util.Random;

import com.bririria.coupon.coupong.api.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CsDetail extends BasicResponse {
    private int csNo = 1;
    private String title = "제목이 들어갈 자리입니다.";
    private String contents = "질문 내용이 들어갈 자리입니다...";
    private String reply = "답변내용이 들어갈 자리 입니다...";
    private boolean isAnswered = new Random().nextBoolean();
    private long regDate = Calendar.getInstance().getTimeInMillis();
    private long replyDate = Calendar.getInstance().getTimeInMillis();

    public String getTitle() {
        return title;
    }

    public String getContents() {
        return contents;
    }

    public String getReply() {
        return reply;
    }

    public boolean isAnswered() {
        return isAnswered;
    }

    public long getRegDate() {
        return regDate;
    }

    public long getReplyDate() {
        return replyDate;
    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException {
        super.parseResponse(response);

        try {
            // Any key that is absent or JSON null falls back to a default: -1 for the number, an
            // empty string for text, false for the flag and 0 for the times.
            csNo = response.isNull("csNo") ? -1 : response.getInt("csNo");
            title = response.isNull("title") ? "" : response.getString("title");
            contents = response.isNull("contents") ? "" : response.getString("contents");
            reply = response.isNull("reply") ? "" : response.getString("reply");
            isAnswered = response.isNull("isAnswered") ? false : response.getBoolean("isAnswered");
            // The server value is read as seconds and stored as milliseconds, so 5 becomes 5000.
            regDate = response.isNull("regDate") ? 0 : response.getLong("regDate") * 1000;
            replyDate = response.isNull("replyDate") ? 0 : response.getLong("replyDate") * 1000;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
