/*
 * Robolectric tests for the drawer: its changelog, link, mail and settings entries, the
 * usage-statistics switch, the no-connection dialog's analytics, back-button handling and keeping
 * the selection across recreation. Each test drives MainActivity through its drawer listener or
 * getResult, then runs the main looper so posted work finishes before started intents, dialogs,
 * logs or fragments are checked.
 */
package com.lornetro.cadrex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;

import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;

import fragments.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import theme.ThemeUtils;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {

    /**
     * Calls the drawer listener directly with a new item carrying only the identifier, drains the
     * main looper, and returns the next started activity or null; reading it consumes it, so each
     * click's intent is checked once.
     */
    private static Intent click(MainActivity activity, long id) {
        activity.drawerItemListener.onItemClick(null, 0, new SecondaryDrawerItem().withIdentifier(id));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Draws frames until the drawer's slide has ended: DrawerLayout moves in its draw pass. */
    private static void settle(MainActivity activity) {
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Thirty frames of 50 ms give the slide 1.5 s of simulated time.
        for (int frame = 0; frame < 30; frame++) {
            screen.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Reads the URL last loaded in the WebView of the newest dialog, which must be a
     * MaterialDialog holding R.id.webview.
     */
    private static String changelog() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        return shadowOf((WebView) dialog.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void otherEntriesShowTheChangelogAndOpenTheirAddresses() {
        MainActivity activity = IconJobsTest.start(new Intent(Intent.ACTION_MAIN));
        click(activity, 601);
        assertEquals("file:///android_asset/changelog_light.html", changelog());
        // Theme mode 1 switches entry 601 from the light changelog asset to the dark one.
        ThemeUtils.setThemeMode(activity, 1);
        click(activity, 601);
        assertEquals("file:///android_asset/changelog_dark.html", changelog());

        // Entries 602 and 604 open their addresses as intent data, 603 starts a mail with data and
        // subject, and 500 opens SettingsActivity.
        assertEquals("https://cadrex.example/faq", click(activity, 602).getDataString());
        assertEquals("https://discord.gg/cadrex", click(activity, 604).getDataString());
        Intent mail = click(activity, 603);
        assertEquals("mailto:icons@cadrex.example", mail.getDataString());
        assertEquals("Cadrex", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(SettingsActivity.class.getName(), click(activity, 500).getComponent().getClassName());
    }

    @Test
    public void settingsSwitchTurnsUsageStatisticsOffAndOn() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The switch is the first child of the content view and starts checked, so usage
        // statistics default to on; each click flips the stored preference.
        Switch usage = (Switch) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(usage.isChecked());
        usage.performClick();
        assertFalse(settings.getPrefs().getPrefUsage());
        usage.performClick();
        assertTrue(settings.getPrefs().getPrefUsage());
    }

    @Test
    public void okayInTheNoConnectionDialogLogsOnlyWithUsageStatisticsOn() {
        MainActivity activity = IconJobsTest.start(new Intent(Intent.ACTION_MAIN));
        // With the feed forgotten, drawer entry 300 shows a dialog instead of the wallpapers.
        TestApp.forgetFeed();
        // ShadowLog keeps entries for the whole test, so zero after the false pass and one after
        // the true pass show that only the usage-on press logged.
        for (boolean usage : new boolean[]{false, true}) {
            activity.getPrefs().setPrefUsage(usage);
            click(activity, 300);
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(usage ? 1 : 0, ShadowLog.getLogsForTag("FirebaseAnalytics").size());
        }
        // The one logged event is apply_wallpaper.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("Event apply_wallpaper"));
    }

    @Test
    public void backClosesTheDrawerThenReturnsHomeThenLeaves() {
        MainActivity activity = IconJobsTest.start(new Intent(Intent.ACTION_MAIN));
        // settle is needed because the drawer only reaches open or closed through its draw passes.
        activity.getResult().openDrawer();
        settle(activity);
        assertTrue(activity.getResult().isDrawerOpen());
        activity.onBackPressed();
        settle(activity);
        assertFalse(activity.getResult().isDrawerOpen());
        assertFalse(activity.isFinishing());

        // From entry 200 back returns to entry 100 with the HomeFragment; a second back from home
        // finishes the activity.
        IconJobsTest.open(activity, 200);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, activity.getResult().getCurrentSelection());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedActivityKeepsTheDrawersSelection() {
        // setup runs create, start and resume; recreate then builds a new activity, which must
        // restore selection 200 from its saved state.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        IconJobsTest.open(controller.get(), 200);
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, controller.get().getResult().getCurrentSelection());
    }
}
