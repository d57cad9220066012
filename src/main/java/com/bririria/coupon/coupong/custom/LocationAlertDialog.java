/*
 * Dimmed full-screen dialog built from a fixed layout with two buttons whose text and listeners
 * the caller sets. Unlike CommonAlertDialog it has no title or message setters, does not toggle
 * button visibility, and uses the plain Dialog show. Clicks go to the stored listeners, and a
 * negative button without a listener dismisses the dialog.
 */
package com.bririria.coupon.coupong.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bririria.coupon.coupong.R;

public class LocationAlertDialog extends Dialog implements View.OnClickListener {
    private TextView positiveButton;
    private TextView negativeButton;

    private OnClickListener positiveListener;
    private OnClickListener negativeListener;

    public LocationAlertDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // The window attributes are replaced with only the dim flag and a 0.55 dim amount.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.55f;

        Window window = getWindow();

        if (window != null) {
            window.setAttributes(lp);
        }

        setContentView(R.layout.location_alert_dialog_layout);
        initViews();

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    private void initViews() {
        positiveButton = findViewById(R.id.positive_button);
        negativeButton = findViewById(R.id.negative_button);
    }

    /**
     * Only the text and listener change here; the button's visibility stays as the layout defines
     * it.
     */
    public void setPositiveButton(int res, DialogInterface.OnClickListener listener) {
        positiveButton.setText(res);
        positiveListener = listener;
    }

    public void setNegativeButton(int res, DialogInterface.OnClickListener listener) {
        negativeButton.setText(res);
        negativeListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.positive_button:
                // A positive click with no listener does nothing, so the dialog stays open.
                if (positiveListener != null) {
                    positiveListener.onClick(this, 0);
                }
                break;

            case R.id.negative_button:
                // Both listeners receive 0 as which, and a missing negative listener falls back to
                // dismiss.
                if (negativeListener != null) {
                    negativeListener.onClick(this, 0);
                } else {
                    dismiss();
                }
                break;
        }
    }
}
