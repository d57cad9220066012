package com.bririria.coupon.coupong;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;

import com.a.a.a.a.b.c;
import com.a.a.b.a.d;
import com.a.a.b.c_2;
import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.a.a.c.e;
import com.bririria.coupon.coupong.custom.BitmapDrawableDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NCCApplication extends Application {
	public static NCCApplication instance;
	private static Typeface typeface;
	private boolean	flag = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Set first, so the static reference is usable by everything that runs after this point.
		instance = this;

		initImageLoader();

		try {
			// If loading fails, typeface stays null and getTypeface() tries again on the next
			// call.
			typeface = Typeface.createFromAsset(getAssets(), getString(R.string.nexon_lv1_gothic_font));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Notification channels exist only on API 26 and later. Older versions skip this block.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			List<NotificationChannel> channels = new ArrayList<>();

			NotificationChannel noticeChannel = new NotificationChannel(getString(R.string.notification_notice_channel_id), getString(R.string.notification_notice_channel_name), manager.IMPORTANCE_DEFAULT);
			noticeChannel.setShowBadge(false);
			NotificationChannel eventChannel = new NotificationChannel(getString(R.string.notification_event_channel_id), getString(R.string.notification_event_channel_name), manager.IMPORTANCE_DEFAULT);
			eventChannel.setShowBadge(false);
			NotificationChannel csChannel = new NotificationChannel(getString(R.string.notification_cs_channel_id), getString(R.string.notification_cs_channel_name), manager.IMPORTANCE_DEFAULT);
			csChannel.setShowBadge(false);

			channels.add(csChannel);
			channels.add(eventChannel);
			channels.add(noticeChannel);

			if (manager != null) {
				manager.createNotificationChannels(channels);
			}
		}
	}

	/**
	 * Loads the font lazily when onCreate failed to. It can still return null if loading fails
	 * again.
	 */
	public Typeface getTypeface() {
		if(typeface == null) {
			try {
				typeface = Typeface.createFromAsset(getAssets(), getString(R.string.nexon_lv1_gothic_font));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return typeface;
	}

	/**
	 * If building the configuration throws, the failure is printed and d_2.a() is never given the
	 * configuration.
	 */
	private void initImageLoader() {
		File cacheDir = e.a(this);
		c_2 options = new c_2.a_2()
				.b(true)
				.a(Bitmap.Config.RGB_565)
				.a(d.NONE)
				.a(true)
				.a(new BitmapDrawableDisplayer())
				.a();

		try {
			e_2 threadPool = new e_2.a_2(getApplicationContext())
					.a(5)
					.b(4)
					.a()
					.a(options)
					.a(new com.a.a.a.a.a.a.b(cacheDir, new c(), 31457280L))
					.b();

			d_2.a().a(threadPool);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Process-wide flag held on the application object. It has no synchronization.
	 */
	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public boolean getFlag() {
		return flag;
	}
}
