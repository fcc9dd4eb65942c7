/*
 * Checks which screen the launcher shows, depending on whether a user session is kept. With no
 * session, LoginActivity stays open, shows its login button and starts nothing. With a session, a
 * second run of the Application's onCreate reads the stored user back. LoginActivity then finishes
 * and queues MainActivity, whose intent opens the home fragment and the drawer nickname. The
 * second test needs this order: set the session, re-run onCreate, prepare the host, then build the
 * activity.
 */
package com.jalberia.ailv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.Gson;
import com.jalberia.ailv.activity.LoginActivity;
import com.jalberia.ailv.activity.MainActivity;
import com.jalberia.ailv.fragment.Fragment_Main;
import com.jalberia.ailv.models.login.UserModel;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: the Application, then the launcher LoginActivity, which skips to MainActivity with a kept session. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void withoutSessionTheLoginScreenStaysOpen() {
        // Robolectric builds the manifest's Application before each test, so this confirms the
        // app's own class is in use.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.btn_dologin_login).isShown());
        // Nothing was queued, so the login screen did not hand over to another activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void sessionKeptAcrossRestartOpensTheMainScreen() throws Exception {
        // The user is parsed from the same JSON shape the server sends, so only id, token and
        // nickname are set; the nickname is checked again in the drawer below.
        MyApplication.getInstance().setUserModel(new Gson().fromJson("{\"id\":7,\"token\":\"t7\",\"nickname\":\"骑手\"}", UserModel.class));
        // the next start of the app reads the kept session back
        MyApplication.getInstance().onCreate();
        // The token surviving the second onCreate is what LoginActivity needs in order to skip its
        // form.
        assertEquals("t7", MyApplication.getInstance().getUserModel().getToken());

        // the host's part: permissions granted, Bluetooth on, the MQTT service bound
        AppHost.prepare();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a session, LoginActivity finishes during setup instead of waiting for input.
        assertTrue(login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Feeding the queued intent into MainActivity replays the hand-over; the home fragment is
        // looked up by its simple class name, which serves as its tag.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(Fragment_Main.class.getSimpleName()));
        assertEquals("骑手", ((android.widget.TextView) main.findViewById(R.id.tv_nickname_drawer)).getText().toString());
    }
}
