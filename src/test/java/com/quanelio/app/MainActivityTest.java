package com.quanelio.app;

import static org.junit.Assert.*;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test public void splashShowsLogoTitleAndText() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        LinearLayout box = (LinearLayout) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(((ImageView) box.getChildAt(0)).getDrawable());
        assertEquals("QuaneLio", ((TextView) box.getChildAt(1)).getText().toString());
        assertEquals("Membuka studio…", ((TextView) box.getChildAt(2)).getText().toString());
    }
}
