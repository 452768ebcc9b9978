package com.gardetor.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app starts as the host starts it; also the README's start command, which prints the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsIntoTheMainScreen() throws Exception {
        TestSupport.server();
        QuavafenApplication app = (QuavafenApplication) RuntimeEnvironment.getApplication();
        assertSame(app, QuavafenApplication.getInstance());
        // The main-process branch starts MainService first.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("action_application_create", started.getAction());

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getWindow().getDecorView().isShown());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.container);
        final LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.tabs);
        assertNotNull(pager);
        TestSupport.waitFor(() -> tabs.getChildCount() > 0);
        StringBuilder shown = new StringBuilder("Main screen tabs:");
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView title = (TextView) tabs.getChildAt(i).findViewById(R.id.title);
            shown.append(i == pager.getCurrentItem() ? " [" : " ").append(title.getText())
                    .append(i == pager.getCurrentItem() ? "]" : "");
        }
        System.out.println(shown);
        assertEquals(tabs.getChildCount(), pager.getAdapter().getCount());
    }
}
