/*
 * Indeterminate progress dialog that shows a frame animation from its own layout in place of the
 * standard spinner. The create factory sets the owner activity and cancelability and removes the
 * background dim. show and dismiss start and stop the animation, and they act only on a change of
 * showing state, printing any exception instead of throwing.
 */
package com.bririria.coupon.coupong.custom;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bririria.coupon.coupong.R;

public class LoadingDialog extends ProgressDialog {

    private AnimationDrawable animation;
    private ImageView animationView;

    /**
     * Build the dialog through this factory so the owner and dim settings are applied; the plain
     * constructor only sets the theme.
     */
    public static LoadingDialog create(Activity activity, boolean cancelable) {
        LoadingDialog progressDialog = new LoadingDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setOwnerActivity(activity);
        progressDialog.setCancelable(cancelable);

        Window window = progressDialog.getWindow();

        if (window != null) {
            // Clearing the dim leaves the screen behind undimmed while loading.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        return progressDialog;
    }

    public LoadingDialog(Context context) {
        super(context, R.style.AppTheme_Transparent);
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// onCreate runs on the first show, so animationView and animation are null until then.
		// dismiss before any show is harmless, because isShowing is false.
		super.setContentView(R.layout.component_loading_dialog);

        this.animationView = findViewById(R.id.loadAnimation);
        this.animation = (AnimationDrawable) animationView.getBackground();
    }

    @Override
    public void show() {
        try {
            // Repeated show calls while already showing do nothing, so nested requests do not
            // restart the animation.
            if(!super.isShowing()) {
                super.show();
                // The start is posted to the view's queue so the animation begins after the dialog
                // has been shown.
                animationView.post(new Runnable() {
                    @Override
                    public void run() {
                        animation.start();
                    }
                });
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            if(super.isShowing()) {
                // The animation is stopped before the window goes away.
                animation.stop();
                super.dismiss();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
