/*
 * Full-screen translucent dialog with a 55% dim behind it, an optional title, a message and up to
 * two buttons. Buttons become visible only once set, and a divider shows when both are set,
 * whichever order the setters run in. Clicks go to the stored listeners; a negative button without
 * a listener dismisses the dialog. show() skips showing when the owning Activity is already
 * finishing.
 */
package com.bririria.coupon.coupong.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bririria.coupon.coupong.R;

public class CommonAlertDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private TextView messageView;

    private TextView positiveButton;
    private TextView negativeButton;
    private View verticalLine;

    /**
     * These flags record which buttons were set, so the second setter can reveal the divider.
     */
    private boolean positiveSet = false;
    private boolean negativeSet = false;

    private OnClickListener positiveListener;
    private OnClickListener negativeListener;

    /**
     * Kept so show() can check whether the owning Activity is finishing.
     */
    private Context context;

    public CommonAlertDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Passing a fresh LayoutParams replaces the window's attributes wholesale, keeping only
        // the dim flag and its amount.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.55f;

        Window window = getWindow();

        if (window != null) {
            window.setAttributes(lp);
        }

        setContentView(R.layout.common_alert_dialog_layout);
        // Views must be looked up after setContentView and before the click listeners are
        // attached, or the lookups return null.
        initViews();

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    private void initViews() {
        titleView = findViewById(R.id.title_textview);
        messageView = findViewById(R.id.message_textview);

        positiveButton = findViewById(R.id.positive_button);
        negativeButton = findViewById(R.id.negative_button);

        verticalLine = findViewById(R.id.vertical_line);
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        positiveSet = true;

        // The divider appears only on the second of the two setters, because at that point both
        // flags are true.
        if (negativeSet) {
            verticalLine.setVisibility(View.VISIBLE);
        }

        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(text);
        positiveListener = listener;
    }

    public void setPositiveButton(int res, DialogInterface.OnClickListener listener) {
        positiveSet = true;

        if (negativeSet) {
            verticalLine.setVisibility(View.VISIBLE);
        }

        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(res);
        positiveListener = listener;
    }

    public void setNegativeButton(int res, DialogInterface.OnClickListener listener) {
        negativeSet = true;

        if (positiveSet) {
            verticalLine.setVisibility(View.VISIBLE);
        }

        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(res);
        negativeListener = listener;
    }

    /**
     * The title only becomes visible through one of these setters.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    @Override
    public void setTitle(int res) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(res);
    }

    public void setMessage(CharSequence msg) {
        messageView.setText(msg);
    }

    public void setMessage(int res) {
        messageView.setText(res);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.positive_button:
                // A positive click with no listener does nothing. The dialog stays open unless the
                // listener dismisses it itself.
                if (positiveListener != null) {
                    // Both buttons pass 0 as which, so a shared listener cannot tell them apart by
                    // that argument.
                    positiveListener.onClick(this, 0);
                }
                break;

            case R.id.negative_button:
                if (negativeListener != null) {
                    negativeListener.onClick(this, 0);
                } else {
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void show() {
        try {
            // When the context is an Activity that is finishing, the call is skipped silently.
            if (!((Activity) context).isFinishing()) {
                super.show();
            }
        } catch (Exception e) {
            try {
                super.show();
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            e.printStackTrace();
        }
    }
}
