/*
 * Keeps the app's settings and session values in one private shared-preferences file named
 * NMP.COUPONG_PREF, through a single instance per process. Callers get it from getInstance. Each
 * getter then reads one key with a fixed default, and each setter writes one key through a shared
 * cached editor and commits it at once. The preferences object and the editor are both created
 * lazily on first use and reused afterwards, so every method works against the same file.
 */
package com.bririria.coupon.coupong;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
	/**
	 * Created once by getInstance and never replaced or cleared afterwards.
	 */
	private static AppPreferences instance = null;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Always the application context, so this long-lived object does not keep a finishing activity
	 * reachable.
	 */
	private Context context;

	/**
	 * The key constants below are the entry names in the preferences file; renaming one makes
	 * values saved under the old name unreadable by these methods.
	 */
	private final String introBgKey = "IntroBgUrl";
	private final String introLogoKey = "IntroLogoUrl";

	private final String commonKey = "CommonKey";
	private final String encKey = "EncKey";


	private final String accessTokenKey = "AccessToken";
	private final String accessTokenExpireKey = "AccessTokenExpireDate";

	private final String gothicOnKey = "nexon_lv1_gothic_on";
	private final String pushAgreeKey = "pushAgree";
	private final String nightPushAgreeKey = "nightPushAgree";

	private final String locationAgreeKey = "locationAgree";
	private final String googleAdidKey = "GoogleADID";
	private final String bannerStopTodayKey = "BannerStopToday";
	private final String rejectLocationPermissionKey = "rejectLocationPermission";
	private final String nexonNetcafeUrlKey = "nexonNetcafeUrl";

	private final String userIdKey = "userId";
	private final String userNameKey = "userName";
	private final String phoneKey = "phone";
	private final String lastSyncTimeKey = "lastSyncTime";
	private final String loggedInKey = "loggedIn";
	private final String firstRunKey = "firstRun";
	private final String alarmEnabledKey = "alarmEnabled";
	private final String emailKey = "email";

	private AppPreferences(Context context) {
		this.context = context;
	}

	/**
	 * Returns the one cached editor. Every setter stages its value on it and calls commit, which
	 * writes synchronously, so no change is left pending between calls.
	 */
	private SharedPreferences.Editor getEditor() {
		if (this.editor == null) {
			synchronized (AppPreferences.class) {
				editor = getPreferences().edit();
			}
		}
		return editor;
	}

	/**
	 * Opened with MODE_PRIVATE, so only this app can read the file; every getter and setter goes
	 * through the object returned here.
	 */
	private SharedPreferences getPreferences() {
		if (preferences == null) {
			synchronized (AppPreferences.class) {
				preferences = context.getSharedPreferences("NMP.COUPONG_PREF", Context.MODE_PRIVATE);
			}
		}
		return preferences;
	}

	/**
	 * The outer check skips the lock once the instance exists. The second check inside the lock
	 * stops two threads that both saw null from building two instances. The passed context is
	 * reduced to its application context, so any activity may call this.
	 */
	public static AppPreferences getInstance(Context context) {
		if (instance == null) {
			synchronized (AppPreferences.class) {
				if (instance == null) {
					instance = new AppPreferences(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	public void setIntroBgUrl(String url) { getEditor().putString(introBgKey, url).commit(); }

	/**
	 * String getters return an empty string, not null, when the key was never written.
	 */
	public String getIntroBgUrl() { return getPreferences().getString(introBgKey, ""); }

	public void setIntroLogoUrl(String url) { getEditor().putString(introLogoKey, url).commit(); }

	public String getIntroLogoUrl() { return getPreferences().getString(introLogoKey, ""); }

	public void setCommonKey(String key) { getEditor().putString(commonKey, key).commit(); }

	public String getCommonKey() { return getPreferences().getString(commonKey, ""); }

	public void setEncKey(String key) { getEditor().putString(encKey, key).commit(); }

	public String getEncKey() { return getPreferences().getString(encKey, ""); }

	public void setAccessToken(String token) { getEditor().putString(accessTokenKey, token).commit(); }

	public String getAccessToken() { return getPreferences().getString(accessTokenKey, ""); }

	/**
	 * Stored as a plain long; the getter returns 0 when nothing was saved.
	 */
	public void setAccessTokenExpireDate(long expireDate) { getEditor().putLong(accessTokenExpireKey, expireDate).commit(); }

	public long getAccessTokenExpireDate() { return getPreferences().getLong(accessTokenExpireKey, 0); }

	/**
	 * Defaults to true, so this option is on until it is switched off; the two push flags below
	 * default to false instead.
	 */
	public boolean isGothicOn() {
		return getPreferences().getBoolean(gothicOnKey, true);
	}

	public void setGothicOn(boolean gothicOn) {
		getEditor().putBoolean(gothicOnKey, gothicOn).commit();
	}

	public void setPushAgree(boolean pushAgree) {
		getEditor().putBoolean(pushAgreeKey, pushAgree).commit();
	}

	public boolean isPushAgree() {
		return getPreferences().getBoolean(pushAgreeKey, false);
	}

	public void setNightPushAgree(boolean nightPushAgree) {
		getEditor().putBoolean(nightPushAgreeKey, nightPushAgree).commit();
	}

	public boolean isNightPushAgree() {
		return getPreferences().getBoolean(nightPushAgreeKey, false);
	}


	public String getGoogleAdid() {
		return getPreferences().getString(googleAdidKey, "");
	}

	public void setGoogleAdid(String adid) {
		getEditor().putString(googleAdidKey, adid).commit();
	}

	public String getBannerStopToday() {
		return getPreferences().getString(bannerStopTodayKey, "");
	}

	public void setBannerStopToday(String key) {
		getEditor().putString(bannerStopTodayKey, key).commit();
	}

	public void setRejectLocationPermission(boolean reject) { getEditor().putBoolean(rejectLocationPermissionKey, reject).commit(); }

	public String getNexonNetcafeUrl() {
		return getPreferences().getString(nexonNetcafeUrlKey, "");
	}

	public void setNexonNetcafeUrl(String url) {
		getEditor().putString(nexonNetcafeUrlKey, url).commit();
	}

	public void setUserId(String userId) { getEditor().putString(userIdKey, userId).commit(); }

	public void setUserName(String userName) { getEditor().putString(userNameKey, userName).commit(); }

	public void setPhone(String phone) { getEditor().putString(phoneKey, phone).commit(); }

	public void setLastSyncTime(long time) { getEditor().putLong(lastSyncTimeKey, time).commit(); }

	public void setLoggedIn(boolean loggedIn) { getEditor().putBoolean(loggedInKey, loggedIn).commit(); }

	public void setFirstRun(boolean firstRun) { getEditor().putBoolean(firstRunKey, firstRun).commit(); }

	public void setAlarmEnabled(boolean enabled) { getEditor().putBoolean(alarmEnabledKey, enabled).commit(); }

	public void setEmail(String email) { getEditor().putString(emailKey, email).commit(); }
}
