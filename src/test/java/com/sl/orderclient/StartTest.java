/*
 * Checks a start with no signed-in user: the launched map screen is already finishing, and the
 * activity it starts next is the login screen with its login button.
 */
package com.sl.orderclient;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void cleanStartWithNoUserLandsOnLogin() {
        Activity map = App.launch();
        assertEquals(NewOrderMapActivity_.class, map.getClass());
        assertTrue(map.isFinishing());

        Activity login = App.next(map);
        assertEquals(LoginActivity_.class, login.getClass());
        assertNotNull(login.findViewById(R.id.loginBtn));
    }
}
