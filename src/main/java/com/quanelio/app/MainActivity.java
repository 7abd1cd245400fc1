/*
 * Shows a splash screen, then opens the site as a Trusted Web Activity through a bound Custom Tabs
 * service, or as a plain ACTION_VIEW browser intent if that path fails. The launched flag is
 * shared by the service callbacks, a six-second timer and openBrowser, so only the first path to
 * commit opens anything. Whichever path commits first clears the pending timer callbacks. Once the
 * site is open, the activity closes on restart or on recreation from a saved state.
 */
package com.quanelio.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.browser.trusted.TrustedWebActivityIntentBuilder;

public final class MainActivity extends Activity {
    private static final String SITE = "https://www.app-site.example/?source=android";
    /**
     * Set before each launch attempt and reset to false if that attempt throws, so a later
     * fallback can still run.
     */
    private boolean launched = false;
    private boolean bound = false;
    private final Handler timer = new Handler(Looper.getMainLooper());

    private final CustomTabsServiceConnection connection = new CustomTabsServiceConnection() {
        @Override public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
            // Ignores a late connection after the timer or another fallback has already opened the
            // site.
            if (launched || isFinishing()) return;
            try {
                client.warmup(0L);
                CustomTabsSession session = client.newSession(null);
                // Without a session no Trusted Web Activity can be built, so the plain browser is
                // used instead.
                if (session == null) { openBrowser(); return; }
                launched = true;
                // Cancels the six-second fallback so it cannot open a second window.
                timer.removeCallbacksAndMessages(null);
                new TrustedWebActivityIntentBuilder(Uri.parse(SITE)).build(session).launchTrustedWebActivity(MainActivity.this);
            } catch (Exception e) {
                // Must be cleared first, since openBrowser returns early while launched is true.
                launched = false;
                openBrowser();
            }
        }
        @Override public void onServiceDisconnected(ComponentName name) {
            // A disconnect before any launch falls back to the browser.
            if (!launched) openBrowser();
        }
    };

    @Override public void onCreate(Bundle state) {
        super.onCreate(state);
        // A recreated instance whose predecessor already launched the site just closes.
        if (state != null && state.getBoolean("launched")) { finish(); return; }

        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(Color.rgb(11, 18, 13));

        ImageView logo = new ImageView(this);
        logo.setImageResource(R.mipmap.ic_launcher);
        box.addView(logo, new LinearLayout.LayoutParams(160, 160));

        TextView title = new TextView(this);
        title.setText("QuaneLio");
        title.setTextColor(Color.rgb(184, 243, 107));
        title.setTextSize(28);
        title.setPadding(0, 30, 0, 16);
        box.addView(title);

        TextView text = new TextView(this);
        text.setText("Membuka studio…");
        text.setTextColor(Color.LTGRAY);
        box.addView(text);
        setContentView(box);

        try {
            // With a null package list the library picks a provider itself; a null result means no
            // Custom Tabs provider was found.
            String chrome = CustomTabsClient.getPackageName(this, null);
            if (chrome == null) { openBrowser(); return; }
            // Kept so onDestroy only unbinds a connection that was actually made.
            bound = CustomTabsClient.bindCustomTabsService(this, chrome, connection);
            if (!bound) { openBrowser(); return; }
            // Fall back to a plain browser if the Trusted Web Activity has not launched in time
            timer.postDelayed(() -> { if (!launched) openBrowser(); }, 6000);
        } catch (Exception e) {
            openBrowser();
        }
    }

    private void openBrowser() {
        if (launched || isFinishing()) return;
        launched = true;
        timer.removeCallbacksAndMessages(null);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SITE)));
            finish();
        } catch (Exception e) {
            // Reset so a later attempt is not blocked; the activity stays open showing the
            // message.
            launched = false;
            TextView error = new TextView(this);
            error.setText("Pasang atau perbarui Chrome, lalu buka QuaneLio kembali.\nhttps://www.app-site.example");
            error.setTextColor(Color.WHITE);
            error.setPadding(40, 80, 40, 40);
            setContentView(error);
        }
    }

    @Override protected void onDestroy() {
        timer.removeCallbacksAndMessages(null);
        // Unbind failures are ignored so teardown always reaches super.onDestroy.
        if (bound) { try { unbindService(connection); } catch (Exception ignored) {} }
        super.onDestroy();
    }

    @Override protected void onRestart() {
        super.onRestart();
        // Coming back here after the site was opened closes the activity instead of showing the
        // splash again.
        if (launched) finish();
    }

    @Override protected void onSaveInstanceState(Bundle state) {
        // Read back in onCreate to skip a second launch after recreation.
        state.putBoolean("launched", launched);
        super.onSaveInstanceState(state);
    }
}
