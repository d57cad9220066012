/*
 * EditText that switches to the application's typeface when the stored gothic preference is on.
 * Each constructor applies this after the superclass has read the XML attributes.
 */
package com.bririria.coupon.coupong.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.bririria.coupon.coupong.AppPreferences;
import com.bririria.coupon.coupong.NCCApplication;

public class NCCEditText extends EditText {
    public NCCEditText(Context context) {
        super(context);
        setType(context);
    }

    public NCCEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(context);
    }

    public NCCEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setType(context);
    }

    /**
     * The preference is read once at construction, so a change later does not restyle fields that
     * already exist.
     */
    private void setType(Context context) {
        AppPreferences prefs = AppPreferences.getInstance(context);

        if (prefs.isGothicOn()) {
            // Only a plain BOLD style survives; a null typeface or any other style becomes NORMAL
            // with the app typeface.
            if (getTypeface() != null && getTypeface().getStyle() == Typeface.BOLD) {
                setTypeface(NCCApplication.instance.getTypeface(), Typeface.BOLD);
            } else {
                setTypeface(NCCApplication.instance.getTypeface(), Typeface.NORMAL);
            }
        }
    }
}
