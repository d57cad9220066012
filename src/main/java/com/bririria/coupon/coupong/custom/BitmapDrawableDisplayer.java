package com.bririria.coupon.coupong.custom;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.a.a.b.a.f;

/**
 * Shows each loaded bitmap as a BitmapDrawable and ignores the load-source argument.
 */
public class BitmapDrawableDisplayer implements com.a.a.b.c.a_2 {

    @Override
    public void a(Bitmap bitmap, com.a.a.b.e.a_2 imageAware, f loadedFrom) {
        imageAware.a(createDrawable(bitmap));
    }

    // drawable without smoothing, so the bitmap is shown pixel-exact
    private BitmapDrawable createDrawable(Bitmap bl) {
        BitmapDrawable bitmapDrawable = new BitmapDrawable(bl);
        bitmapDrawable.setAntiAlias(false);
        bitmapDrawable.setDither(false);
        bitmapDrawable.setFilterBitmap(false);

        return bitmapDrawable;
    }
}
