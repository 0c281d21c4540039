/*
 * Checks that the pager adapter shows the exact views its providers return. It adds each view when
 * a page is created, removes it when the page is destroyed, and counts no pages when it gets no
 * providers.
 */
package com.quaralia.ui.widget.viewpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RootViewPagerAdapterTest {

    @Test
    public void pagesAddAndRemoveTheProvidersOwnRootViews() {
        final View first = new View(RuntimeEnvironment.getApplication());
        final View second = new View(RuntimeEnvironment.getApplication());
        // Each provider returns a fixed view, so the test can check that the adapter adds that
        // exact object.
        RootViewPagerAdapter adapter = new RootViewPagerAdapter(Arrays.<RootViewPagerAdapter.RootViewProvider>asList(
                () -> first, () -> second));
        ViewPager pager = new ViewPager(RuntimeEnvironment.getApplication());

        assertEquals(2, adapter.getCount());
        // instantiateItem returns the provider's own view for position 1 and adds it to the pager,
        // here as the only child.
        assertSame(second, adapter.instantiateItem(pager, 1));
        assertSame(second, pager.getChildAt(0));
        // destroyItem removes that view again and leaves the pager empty.
        adapter.destroyItem(pager, 1, second);
        assertEquals(0, pager.getChildCount());
        // Both a null provider list and an empty one give a count of 0.
        assertEquals(0, new RootViewPagerAdapter(null).getCount());
        assertEquals(0, new RootViewPagerAdapter(Collections.emptyList()).getCount());
    }
}
