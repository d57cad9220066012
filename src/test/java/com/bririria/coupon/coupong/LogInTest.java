package com.bririria.coupon.coupong;

import android.content.Intent;

import com.bririria.coupon.coupong.main.NCCMainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class LogInTest extends TestSupport {

    @Test
    public void registeredAccountSignsInToMain() throws Exception {
        Intent next = signIn();

        assertEquals(NCCMainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(prefs.getEncKey().isEmpty());
        assertFalse(prefs.getAccessToken().isEmpty());
    }
}
