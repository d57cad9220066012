/*
 * Universal Image Loader displayer that sets each loaded bitmap as a drawable with antialiasing,
 * dithering and filtering turned off.
 */
package com.bririria.coupon.coupong.custom;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class BitmapDrawableDisplayer implements BitmapDisplayer {

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // The load source is ignored, so memory, disc and network images are all shown the same
        // way.
        imageAware.setImageDrawable(createDrawable(bitmap));
    }

    // drawable without smoothing, so the bitmap is shown pixel-exact
    private BitmapDrawable createDrawable(Bitmap bitmap) {
        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
        bitmapDrawable.setAntiAlias(false);
        bitmapDrawable.setDither(false);
        bitmapDrawable.setFilterBitmap(false);

        return bitmapDrawable;
    }
}
