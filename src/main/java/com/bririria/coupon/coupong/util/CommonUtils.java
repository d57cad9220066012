/*
 * Stateless static helpers used across screens: resetting stored user fields, sending broadcasts,
 * formatting dates and numbers, null-safe showing and dismissing of loading dialogs, clipboard
 * copy, and a fixed millisecond shift used by formatDate. Each formatter is created inside the
 * call that uses it, so no formatter instance is shared between calls.
 */
package com.bririria.coupon.coupong.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.bririria.coupon.coupong.AppPreferences;
import com.bririria.coupon.coupong.NCCApplication;
import com.bririria.coupon.coupong.custom.LoadingDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class CommonUtils {

    /**
     * Resets each stored user field to an empty string, false or 0, and firstRun to true; an
     * exception from any setter is printed and the setters after it are skipped.
     */
    public static void clearUserData(Context context) {
        try {
            AppPreferences appPreference = AppPreferences.getInstance(context);
            appPreference.setUserId("");
            appPreference.setUserName("");
            appPreference.setPhone("");
            appPreference.setLastSyncTime(0L);
            appPreference.setLoggedIn(false);
            appPreference.setPushAgree(false);
            appPreference.setFirstRun(true);
            appPreference.setAlarmEnabled(false);
            appPreference.setEmail("");
            appPreference.setAccessToken("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void broadcastAction(Context context, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        context.sendBroadcast(intent);
    }

    /**
     * Each map entry becomes a string extra on the broadcast intent; a null map throws before
     * anything is sent.
     */
    public static void broadcastActionWithExtras(Context context, String action, HashMap<String, String> data) {
        Intent intent = new Intent();
        intent.setAction(action);

        for(String key : data.keySet()) {
            intent.putExtra(key, data.get(key));
        }

        context.sendBroadcast(intent);
    }

    /**
     * Shifts the value with toUtcMillis and formats it with the default time zone, e.g. date
     * 32400000 becomes 0 before formatting. Only the shift is inside the try, so an invalid
     * pattern throws from the SimpleDateFormat constructor.
     */
    public static String formatDate(long date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Calendar c = Calendar.getInstance();

        try {
            c.setTimeInMillis(toUtcMillis(date));
        } catch(Exception e) {
            e.printStackTrace();
        }

        return sdf.format(c.getTime());
    }

    /**
     * Whitespace-only input counts as blank, e.g. "  " gives true, as does null.
     */
    public static boolean isBlank(String str) {
        return (str == null || str.trim().length() == 0);
    }

    /**
     * The cast requires the application context itself; passing an Activity throws
     * ClassCastException.
     */
    public static boolean isAppReady(Context context) {
        return ((NCCApplication) context).isAppReady();
    }

    /**
     * Null-safe and does nothing if the dialog is already showing, so repeated calls cannot stack;
     * exceptions from show are printed, not thrown.
     */
    public static void showDialog(LoadingDialog dialog) {
        try {
            if(dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of showDialog: does nothing for null or hidden dialogs and prints exceptions from
     * dismiss.
     */
    public static void dismissDialog(LoadingDialog dialog) {
        try {
            if(dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Groups by thousands with no decimals, e.g. 1234567 becomes "1,234,567" and -1500 becomes
     * "-1,500" in a locale using commas.
     */
    public static String formatNumber(int value) {
        DecimalFormat formatter = new DecimalFormat("#,###");
        return formatter.format(value);
    }

    /**
     * The clip gets an empty label; if the clipboard service is unavailable the copy is silently
     * skipped.
     */
    public static void copyToClipboard(Context context, String copiedText) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("", copiedText);

        if(cm != null) {
            cm.setPrimaryClip(clipData);
        }
    }

    // 9시간(32400000ms)을 뺀다.
    public static long toUtcMillis(long date) {
        return date - 32400000L;
    }
}
