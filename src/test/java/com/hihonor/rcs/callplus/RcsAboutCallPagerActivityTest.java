/*
 * Drives the about-call pager by setting its ViewPager page directly. It checks that the shared
 * guide TextView and the dot images follow the current page, and that the home menu item then
 * finishes the activity.
 */
package com.hihonor.rcs.callplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.hihonor.rcsserviceapplication.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The about-call pager: each page brings its guide line and its dot; Up closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class RcsAboutCallPagerActivityTest {
    @Test
    public void pagesMoveTheGuideAndTheDot() {
        RcsAboutCallPagerActivity screen = Robolectric.buildActivity(RcsAboutCallPagerActivity.class).setup().get();
        TextView guide = screen.findViewById(R.id.text_about_message);
        assertEquals(screen.getString(R.string.rcs_about_call_guide_one), guide.getText().toString());

        // Page 2 is the third page, so the guide switches to guide_three. The asserts follow with
        // no looper idle, so the page change must already be applied when setCurrentItem returns.
        screen.viewPager.setCurrentItem(2);
        assertEquals(screen.getString(R.string.rcs_about_call_guide_three), guide.getText().toString());
        // getCreatedFromResId tells which drawable resource a dot's image came from: the dot of
        // the current page is blue and the first dot is grey again.
        assertEquals(R.drawable.call_plus_about_bluedot,
                shadowOf(screen.dots[2].getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.call_plus_about_greydot,
                shadowOf(screen.dots[0].getDrawable()).getCreatedFromResId());

        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
    }
}
