/*
 * Checks that HelpActivity's ViewPager has three pages, that the IndicatorView's private size and
 * current fields follow the page shown, and that the back button finishes the activity.
 */
package com.valdelix.macrochip.w.fpv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.valdelix.baselibrary.widgets.IndicatorView;
import com.valdelix.macrochip.w.fpv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void threePagesTheDotFollowsAndBackCloses() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        IndicatorView dots = activity.findViewById(R.id.indicator_view);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, (int) ReflectionHelpers.getField(dots, "size"));
        assertEquals(0, (int) ReflectionHelpers.getField(dots, "current"));
        // Going to 2 and then back to 1 covers a jump over a page and a step backwards; current
        // must already match when setCurrentItem returns.
        for (int page : new int[]{2, 1}) {
            pager.setCurrentItem(page);
            assertEquals(page, (int) ReflectionHelpers.getField(dots, "current"));
        }

        activity.findViewById(R.id.btn_back).performClick();
        // Lets the main looper run whatever the click posted before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
