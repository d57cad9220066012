/*
 * Finishes itself as soon as it is created, so starting it displays no screen.
 */
package com.bririria.coupon.coupong;

import android.app.Activity;
import android.os.Bundle;

public class BlankActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
