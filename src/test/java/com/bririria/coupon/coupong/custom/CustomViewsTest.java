/*
 * Exercises the app's custom widgets under Robolectric: the shared application font on buttons,
 * edit texts and dialogs, which buttons CommonAlertDialog shows and which clicks close it, the
 * custom toast's placement, LoadingDialog's animation and NCCSwipeRefreshLayout's touch
 * interception. Each test builds a real activity to host the views and dialogs, and uses state
 * inherited from TestSupport such as prefs and app. Steps within a test build on each other; for
 * example, the dialog left showing after a positive click is the one a later negative click must
 * close.
 */
package com.bririria.coupon.coupong.custom;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;
import android.widget.Toast;

import com.bririria.coupon.coupong.NCCApplication;
import com.bririria.coupon.coupong.R;
import com.bririria.coupon.coupong.TestSupport;
import com.bririria.coupon.coupong.setting.NCCServiceInfoActivity;
import com.bririria.coupon.coupong.setting.NCCSettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CustomViewsTest extends TestSupport {

    /**
     * Builds a fresh NCCServiceInfoActivity and drives it through setup, so that widgets created
     * in a test have a live host. Each call returns a new activity, which matters after a prefs
     * change because views pick their font when they are built.
     */
    private Activity screen() {
        return Robolectric.buildActivity(NCCServiceInfoActivity.class).setup().get();
    }

    /**
     * The cast fails with ClassCastException if the id names a view that is not a TextView.
     */
    private static TextView view(Dialog d, int id) {
        return (TextView) d.findViewById(id);
    }

    @Test
    public void screenTextTakesAppFontAndAlertShowsBothButtons() {
        NCCSettingsActivity s = Robolectric.buildActivity(NCCSettingsActivity.class).setup().get();
        Typeface font = NCCApplication.instance.getTypeface();
        assertNotNull(font);
        // assertSame requires the very Typeface instance held by the application, not just an
        // equal font.
        assertSame(font, ((TextView) s.findViewById(R.id.btnLogOut)).getTypeface());

        // The logout click is expected to open a CommonAlertDialog, and getLatestDialog returns
        // the most recently shown dialog.
        s.findViewById(R.id.btnLogOut).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof CommonAlertDialog && d.isShowing());
        assertEquals("알림", view(d, R.id.title_textview).getText().toString());
        assertEquals("로그아웃하시겠습니까?", view(d, R.id.message_textview).getText().toString());
        assertEquals("로그아웃", view(d, R.id.positive_button).getText().toString());
        assertEquals("취소", view(d, R.id.negative_button).getText().toString());
        // The divider between the buttons is visible only when both buttons are set;
        // alertDialogsShowOnlyTheButtonsSet covers the single-button case.
        assertEquals(View.VISIBLE, d.findViewById(R.id.vertical_line).getVisibility());
        view(d, R.id.negative_button).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void fontFollowsGothicSettingAndKeepsBold() {
        Activity a = screen();
        Typeface font = NCCApplication.instance.getTypeface();
        assertSame(font, new NCCButton(a).getTypeface());
        assertSame(font, new NCCEditText(a).getTypeface());
        CommonAlertDialog d = new CommonAlertDialog(a);
        // The title must report BOLD style while the message holds the shared font, so applying
        // the app font to the title must keep its boldness.
        assertEquals(Typeface.BOLD, view(d, R.id.title_textview).getTypeface().getStyle());
        assertSame(font, view(d, R.id.message_textview).getTypeface());

        // After the gothic setting is turned off, newly built views get a different Typeface;
        // views built before the change are not checked.
        prefs.setGothicOn(false);
        assertNotSame(font, new NCCTextView(a).getTypeface());
        assertNotSame(font, ((TextView) screen().findViewById(R.id.tvLicense)).getTypeface());
    }

    @Test
    public void alertDialogsShowOnlyTheButtonsSet() {
        Activity a = screen();
        CommonAlertDialog d = new CommonAlertDialog(a);
        d.setMessage("msg");
        d.setPositiveButton("ok", null);
        d.show();
        // With no title and only a positive button, the title, the negative button and the divider
        // are all GONE.
        assertEquals(View.GONE, d.findViewById(R.id.title_textview).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.negative_button).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.vertical_line).getVisibility());
        view(d, R.id.positive_button).performClick();
        // A positive button with a null listener leaves the dialog showing.
        assertTrue(d.isShowing());

        // Adding a negative button after show() makes the divider visible at once, and the
        // negative click dismisses the dialog even with a null listener.
        d.setNegativeButton(R.string.cancel_btn, null);
        assertEquals(View.VISIBLE, d.findViewById(R.id.vertical_line).getVisibility());
        view(d, R.id.negative_button).performClick();
        assertFalse(d.isShowing());

        LocationAlertDialog location = new LocationAlertDialog(a);
        location.show();
        view(location, R.id.negative_button).performClick();
        assertFalse(location.isShowing());

        // Once the host is finishing, show() on a new dialog must not register it, so the latest
        // shown dialog is still the location dialog.
        a.finish();
        new CommonAlertDialog(a).show();
        assertSame(location, ShadowDialog.getLatestDialog());
    }

    @Test
    public void toastShowsTextAboveTheBottom() {
        NCCToast.createWithText(app, "hello", Toast.LENGTH_LONG).show();
        Toast toast = ShadowToast.getLatestToast();
        // The text lands in the custom layout's R.id.text, and the toast sits at the bottom,
        // raised by the ncctoast_bottom_yoffset dimension.
        assertEquals("hello", ((TextView) toast.getView().findViewById(R.id.text)).getText().toString());
        assertEquals(Gravity.BOTTOM, toast.getGravity());
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.ncctoast_bottom_yoffset), toast.getYOffset());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
    }

    @Test
    public void loadingDialogAnimatesWhileShown() {
        // Passing false must make the dialog non-cancelable, which the shadow check below
        // confirms.
        LoadingDialog d = LoadingDialog.create(screen(), false);
        d.show();
        // Showing twice must leave the dialog showing with a single running animation.
        d.show();
        // Runs the pending main-looper tasks, so any posted start of the animation has happened
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        AnimationDrawable animation = (AnimationDrawable) d.findViewById(R.id.loadAnimation).getBackground();
        assertTrue(d.isShowing());
        assertTrue(animation.isRunning());
        assertFalse(shadowOf(d).isCancelable());

        // dismiss must also stop the frame animation, not only hide the window.
        d.dismiss();
        assertFalse(d.isShowing());
        assertFalse(animation.isRunning());
    }

    @Test
    public void swipeLayoutLeavesSidewaysDragsToItsList() {
        Activity a = screen();
        // Inflates the inventory list layout with no parent and lays it out at 1080x1920, so the
        // swipe layout and its list have a real size for touch handling.
        View root = a.getLayoutInflater().inflate(R.layout.fragment_inventory_list_layout, null);
        NCCSwipeRefreshLayout layout = (NCCSwipeRefreshLayout) root.findViewById(R.id.swipeRefreshLayout);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Four times the touch slop is well past the slop threshold, so the move counts as a drag
        // in that direction.
        int far = ViewConfiguration.get(a).getScaledTouchSlop() * 4;

        // A DOWN alone is never intercepted, while a straight vertical move from (100,100) to
        // (100,100+far) is taken by the layout as a pull.
        assertFalse(layout.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0)));
        assertTrue(layout.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100 + far, 0)));

        // A fresh DOWN resets the tracking, and a move with equal horizontal and vertical travel
        // is left to the child list.
        assertFalse(layout.onInterceptTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_DOWN, 100, 100, 0)));
        assertFalse(layout.onInterceptTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_MOVE, 100 + far, 100 + far, 0)));
    }
}
