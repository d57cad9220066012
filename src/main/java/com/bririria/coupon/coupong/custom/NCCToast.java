/*
 * Toast with a custom layout shown at the bottom of the screen, raised by an offset taken from a
 * dimension resource. The two factories differ only in whether the text is given directly or as a
 * string resource. Each builds the toast, inflates the layout, sets the text, gravity and
 * duration, and returns it unshown.
 */
package com.bririria.coupon.coupong.custom;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bririria.coupon.coupong.R;

public class NCCToast extends Toast {
    /**
     * This is static, so every construction overwrites one shared value. The factories read it
     * only after their own construction, so it matches the current context's resources.
     */
    private static int yOffset;

    public NCCToast(Context context) {
        super(context);
        yOffset = context.getResources().getDimensionPixelSize(R.dimen.ncctoast_bottom_yoffset);
    }

    public static NCCToast createWithText(Context context, CharSequence text, int duration) {
        NCCToast toast = new NCCToast(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // If no inflater is available, the toast is returned with no view, gravity or duration
        // set.
        if (inflater != null) {
            View layout = inflater.inflate(R.layout.ncc_toast_layout, null);
            TextView msgView = layout.findViewById(R.id.text);
            msgView.setText(text);

            // Gravity is BOTTOM with no horizontal shift; yOffset lifts the toast above the bottom
            // edge.
            toast.setGravity(Gravity.BOTTOM, 0, yOffset);
            toast.setDuration(duration);
            toast.setView(layout);
        }

        return toast;
    }

    public static NCCToast createWithResId(Context context, int resId, int duration) {
        NCCToast toast = new NCCToast(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            View layout = inflater.inflate(R.layout.ncc_toast_layout, null);
            TextView msgView = layout.findViewById(R.id.text);
            // The string is resolved here with the given context's resources, so it follows that
            // context's configuration.
            msgView.setText(context.getResources().getString(resId));

            toast.setGravity(Gravity.BOTTOM, 0, yOffset);
            toast.setDuration(duration);
            toast.setView(layout);
        }

        return toast;
    }
}
