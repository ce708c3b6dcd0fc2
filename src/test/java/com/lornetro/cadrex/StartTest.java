/*
 * Checks the first screen after a plain launch: HomeFragment in the content frame, the Cadrex
 * title, ten drawer items with 100 as the current selection, and the changelog dialog showing. A
 * second launch must then open no new dialog.
 */
package com.lornetro.cadrex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.afollestad.materialdialogs.MaterialDialog;
import android.os.Looper;

import fragments.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsOnHomeWithTheChangelogOnTheFirstLaunchOnly() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
        assertEquals("Cadrex", activity.toolbar.getTitle());
        assertEquals(10, activity.getResult().getDrawerItems().size());
        assertEquals(100, activity.getResult().getCurrentSelection());
        MaterialDialog changelog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(changelog.isShowing());
        assertEquals("Changelog", changelog.getTitleView().getText().toString());

        // Within one test Robolectric keeps the same application and its stored preferences, so
        // this activity counts as a later launch; if it showed a dialog, getLatestDialog would
        // return that new one instead of the changelog.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(changelog, ShadowDialog.getLatestDialog());
    }
}
