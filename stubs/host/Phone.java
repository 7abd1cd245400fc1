// Stand-in for the phone, which starts the app under Robolectric, and its browser: a Custom Tabs service.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.*;
import androidx.browser.customtabs.*;
import com.quanelio.app.MainActivity;
import java.util.List;
import org.junit.Test;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Phone {
    public static final String BROWSER = "org.example.browser";

    /**
     * Unlike a browser's Custom Tabs service, every callback here returns a fixed answer: warmup
     * reports success without doing any work, newSession succeeds unless refuseSessions is set,
     * and the other requests are declined.
     */
    public static class Browser extends CustomTabsService {
        static boolean refuseSessions;
        protected boolean warmup(long flags) { return true; }
        protected boolean newSession(CustomTabsSessionToken s) { return !refuseSessions; }
        protected boolean mayLaunchUrl(CustomTabsSessionToken s, Uri u, Bundle b, List<Bundle> l) { return false; }
        protected Bundle extraCommand(String c, Bundle b) { return null; }
        protected boolean updateVisuals(CustomTabsSessionToken s, Bundle b) { return false; }
        protected boolean requestPostMessageChannel(CustomTabsSessionToken s, Uri u) { return false; }
        protected int postMessage(CustomTabsSessionToken s, String m, Bundle b) { return RESULT_FAILURE_DISALLOWED; }
        protected boolean validateRelationship(CustomTabsSessionToken s, int r, Uri u, Bundle b) { return false; }
        protected boolean receiveFile(CustomTabsSessionToken s, Uri u, int p, Bundle b) { return false; }
    }

    /** Starts the splash with a browser: "tabs", "refusing" (sessions), "plain" or "none". */
    public static ActivityController<MainActivity> launch(String browser) {
        var app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        var packages = shadowOf(app.getPackageManager());
        ComponentName page = new ComponentName(BROWSER, "Page"), tabs = new ComponentName(BROWSER, "Tabs");
        var view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("http");
        view.addDataScheme("https");
        if (!browser.equals("none")) {
            packages.addActivityIfNotPresent(page);
            packages.addIntentFilterForActivity(page, view);
        }
        if (browser.equals("tabs") || browser.equals("refusing")) {
            packages.addServiceIfNotPresent(tabs);
            packages.addIntentFilterForService(tabs, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
            Browser.refuseSessions = browser.equals("refusing");
            shadowOf(app).setComponentNameAndServiceForBindService(tabs, Robolectric.setupService(Browser.class).onBind(null));
        }
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The texts, and "(logo)" for an image that loaded. */
    public static String screen(View view) {
        if (view instanceof TextView text) return text.getText() + " ";
        if (view instanceof ImageView image) return image.getDrawable() == null ? "" : "(logo) ";
        ViewGroup group = (ViewGroup) view;
        String shown = "";
        for (int i = 0; i < group.getChildCount(); i++) shown += screen(group.getChildAt(i));
        return shown;
    }

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("browser", args[0]);
        JUnitCore.main(Phone.class.getName());
    }

    @Test public void start() {
        var splash = launch(System.getProperty("browser")).get();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        var started = shadowOf(splash).getNextStartedActivity();
        System.out.println("screen: " + screen(splash.findViewById(android.R.id.content)) + "\nstarted: "
                + (started == null ? null : started.getAction() + " " + started.toUri(0)) + "\nfinished: " + splash.isFinishing());
    }
}
