/*
 * Sets up process-wide services when the application starts. It publishes itself in the static
 * instance, configures the shared ImageLoader, and loads the app font from assets. On Android 8.0
 * and later it also registers three notification channels. The font is kept in a static field, and
 * getTypeface retries the asset load if the startup attempt failed, so callers get null only when
 * both attempts fail. It also holds an appReady flag behind a setter and getter.
 */
package com.bririria.coupon.coupong;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.bririria.coupon.coupong.custom.BitmapDrawableDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NCCApplication extends Application {
	/**
	 * Assigned in onCreate, so it is null until the application object has been created.
	 */
	public static NCCApplication instance;
	private static Typeface typeface;
	private boolean	appReady = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		instance = this;

		initImageLoader();

		try {
			typeface = Typeface.createFromAsset(getAssets(), getString(R.string.nexon_lv1_gothic_font));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Notification channels exist only from API 26, so older versions skip this block.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			List<NotificationChannel> channels = new ArrayList<>();

			NotificationChannel noticeChannel = new NotificationChannel(getString(R.string.notification_notice_channel_id), getString(R.string.notification_notice_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
			// All three channels use default importance and show no launcher badge; their ids and
			// names come from string resources.
			noticeChannel.setShowBadge(false);
			NotificationChannel eventChannel = new NotificationChannel(getString(R.string.notification_event_channel_id), getString(R.string.notification_event_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
			eventChannel.setShowBadge(false);
			NotificationChannel csChannel = new NotificationChannel(getString(R.string.notification_cs_channel_id), getString(R.string.notification_cs_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
			csChannel.setShowBadge(false);

			channels.add(csChannel);
			channels.add(eventChannel);
			channels.add(noticeChannel);

			if (manager != null) {
				manager.createNotificationChannels(channels);
			}
		}
	}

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
	 * If building the configuration throws, the failure is printed and ImageLoader is never given the
	 * configuration.
	 */
	private void initImageLoader() {
		File cacheDir = StorageUtils.getCacheDirectory(this);
		// RGB_565 stores 2 bytes per pixel instead of 4, which halves decoded bitmap memory but
		// drops transparency.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.NONE)
				.cacheInMemory(true)
				.displayer(new BitmapDrawableDisplayer())
				.build();

		try {
			// The disk cache is capped at 31457280 bytes, which is 30 × 1024 × 1024, or 30 MiB.
			// Files are named by the MD5 hash of the image key, so NCCIntroActivity can look up a
			// splash image by its URL.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
					.threadPoolSize(5)
					.threadPriority(4)
					.denyCacheImageMultipleSizesInMemory()
					.defaultDisplayImageOptions(options)
					.diskCache(new LruDiskCache(cacheDir, new Md5FileNameGenerator(), 31457280L))
					.build();

			ImageLoader.getInstance().init(config);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Process-wide flag held on the application object, true while the main screen exists. It has
	 * no synchronization.
	 */
	public void setAppReady(boolean appReady) {
		this.appReady = appReady;
	}

	public boolean isAppReady() {
		return appReady;
	}
}
