package com.sl.orderclient;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private BackendState server;

    @Before
    public void setUp() {
        server = BackendServer.state();
        server.reset();
        server.addAccount("anna@example.com", "secret1", "Anna", "Kiss", "+36201234567");
    }

    @Test
    public void logInOpensTheMap() {
        Activity login = App.next(App.launch());
        ((EditText) login.findViewById(R.id.loginemailTF)).setText("anna@example.com");
        ((EditText) login.findViewById(R.id.loginpassTF)).setText("secret1");
        login.findViewById(R.id.loginBtn).performClick();
        App.waitFor("the map", () -> shadowOf(login).peekNextStartedActivity() != null);
        Activity map = App.next(login);
        assertEquals(NewOrderMapActivity_.class, map.getClass());
    }
}
