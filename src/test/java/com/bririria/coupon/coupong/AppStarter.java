/*
 * Launches the intro screen and follows up to five screen changes, waiting three seconds before
 * each. It stops at the first window in which nothing explicit was started. It then prints the
 * class name and texts of the last screen built.
 */
package com.bririria.coupon.coupong;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Not a test: the README's start command. Robolectric creates NCCApplication, launches the
 * manifest's launcher activity against the running stand-in server, follows where it routes and
 * prints the screen that shows and the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStarter {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(NCCIntroActivity.class, launch).setup().get();
        // At most five hops. The condition never holds, so each waitFor runs the full three
        // seconds of looper time and real time.
        for (int i = 0; i < 5; i++) {
            TestSupport.waitFor(3000, () -> false);
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Stops when nothing was started, or when the started Intent has no explicit
            // component, such as an ACTION_VIEW.
            if (next == null || next.getComponent() == null) {
                break;
            }
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // Only TextViews that are themselves VISIBLE and non-empty are printed. The parents'
        // visibility is not checked.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Depth-first walk in child order, so texts print in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
