/*
 * Robolectric tests for the splash activity, run on the fake phone in host.Phone: launch installs
 * a browser of the chosen kind and starts the splash, and screen reduces the view tree to text.
 * The shadow application queues started activities and records service bindings. Each
 * getNextStartedActivity call removes one entry, so a following null proves there was only one
 * start.
 */
package com.quanelio.app;

import static host.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import androidx.browser.customtabs.TrustedWebUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String SITE = "https://www.app-site.example/?source=android";
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    /**
     * toUri(0) gives just the URL only when the intent carries nothing but its data and a VIEW
     * action, so this proves that no package, flags or extras were set.
     */
    private void assertOpenedPlainBrowserOnce(MainActivity splash) {
        assertEquals(SITE, app.getNextStartedActivity().toUri(0));
        assertNull(app.getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test public void splashShowsLogoTitleAndText() {
        var splash = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals("(logo) QuaneLio Membuka studio… ", screen(splash.findViewById(android.R.id.content)));
    }

    @Test public void opensSiteAsTrustedWebActivityInTheBrowser() {
        var splash = launch("tabs").get();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        var started = app.getNextStartedActivity();
        assertEquals(SITE, started.getDataString());
        assertEquals(BROWSER, started.getPackage());
        assertTrue(started.getBooleanExtra(TrustedWebUtils.EXTRA_LAUNCH_AS_TRUSTED_WEB_ACTIVITY, false));
        assertNull(app.getNextStartedActivity());
        // After a Trusted Web Activity launch the splash stays open; it finishes only when the
        // user comes back to it.
        assertFalse(splash.isFinishing());
    }

    @Test public void opensSiteOnlyOnce() {
        var splash = launch("tabs");
        app.getNextStartedActivity();
        Bundle saved = new Bundle();
        // Coming back through restart must finish the splash instead of opening the site a second
        // time.
        splash.pause().saveInstanceState(saved).stop().restart();
        assertTrue(splash.get().isFinishing());
        splash.destroy();
        // Destroying the splash unbinds its Custom Tabs connection.
        assertEquals(1, app.getUnboundServiceConnections().size());
        // The saved bundle must carry the launched state, so a recreated splash finishes without
        // starting anything.
        assertTrue(Robolectric.buildActivity(MainActivity.class).create(saved).get().isFinishing());
        assertNull(app.getNextStartedActivity());
    }

    @Test public void fallsBackToPlainBrowser() {
        assertOpenedPlainBrowserOnce(launch("plain").get());
        assertOpenedPlainBrowserOnce(launch("refusing").get());
        var dropped = Robolectric.buildActivity(MainActivity.class).create().get();
        // Index 1 is the connection of this third splash, made to the service still registered by
        // the refusing launch; losing it must also end in the plain browser.
        app.getBoundServiceConnections().get(1).onServiceDisconnected(null);
        assertOpenedPlainBrowserOnce(dropped);
    }

    @Test public void showsErrorAndStaysWhenNoBrowserCanOpenSite() {
        var splash = launch("none");
        assertTrue(screen(splash.get().findViewById(android.R.id.content)).startsWith("Pasang atau perbarui Chrome"));
        // With no browser the error stays on screen, and a restart does not finish the splash.
        splash.pause().stop().restart();
        assertFalse(splash.get().isFinishing());
    }
}
