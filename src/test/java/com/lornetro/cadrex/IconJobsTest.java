/*
 * Robolectric tests for the icon side: the launcher list's apply intents, the icon grid and its
 * loading screen, handing a picked icon back to a launcher, and the search provider's suggestions.
 * The helpers start, open and tap, which DrawerJobsTest and RequestJobsTest also use, build
 * MainActivity, select a drawer item and tap an adapter row, idling the main looper where needed
 * so fragment transactions and posted work are done.
 */
package com.lornetro.cadrex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.afollestad.materialdialogs.MaterialDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import core.LoadingFragment;
import fragments.IconsFragment;
import fragments.LauncherFragment;
import icons.IconCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IconJobsTest {
    /**
     * Authority prefix of the icon content provider; the appended path chooses the query.
     */
    private static final String ICONS = "content://com.lornetro.cadrex.icons/";

    @Before
    public void iconsLoaded() {
        // Each test waits until IconCache has loaded, since App.onCreate starts that load and the
        // grid and picker read from the cache.
        TestApp.waitFor(IconCache::isLoaded);
    }

    static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The true argument makes the drawer act as if the item were clicked, so the matching fragment
     * is committed; whatever sits in content_frame after the looper idles is returned.
     */
    static Fragment open(MainActivity activity, long drawerItem) {
        activity.getResult().setSelection(drawerItem, true);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void tap(Fragment fragment, int position) {
        // The fragment's root view must itself be an AdapterView; performItemClick runs its item
        // listener with a null view.
        AdapterView<?> list = (AdapterView<?>) fragment.getView();
        list.performItemClick(null, position, position);
    }

    @Test
    public void launcherGetsItsApplyIntentOrAMessageWhenMissing() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        Fragment launchers = open(activity, 200);
        assertTrue(launchers instanceof LauncherFragment);
        tap(launchers, 0);
        // Row 0's launcher package is not installed, so only a toast appears and no activity
        // starts.
        assertEquals("Nova is not installed", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Installing the ADW package name makes row 1 start that launcher's SET_THEME intent,
        // naming this app's package as the theme.
        PackageInfo adw = new PackageInfo();
        adw.packageName = "org.adw.launcher";
        shadowOf(activity.getPackageManager()).installPackage(adw);
        tap(launchers, 1);
        Intent apply = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.adw.launcher.SET_THEME", apply.getAction());
        assertEquals("com.lornetro.cadrex", apply.getStringExtra("org.adw.launcher.theme.NAME"));
    }

    @Test
    public void iconsShowTheGridAndTheLoadingScreenFirstWhenNotLoaded() throws Exception {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        Fragment icons = open(activity, 400);
        assertEquals(3, ((AdapterView<?>) icons.getView()).getCount());

        // Nulling the private icons field through reflection makes the cache look unloaded, so
        // entry 400 first shows LoadingFragment; two simulated seconds later IconsFragment has
        // replaced it.
        java.lang.reflect.Field cache = IconCache.class.getDeclaredField("icons");
        cache.setAccessible(true);
        cache.set(null, null);
        assertTrue(open(activity, 400) instanceof LoadingFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof IconsFragment);
    }

    @Test
    public void pickerHandsTheTappedIconToTheLauncher() {
        // A pick intent opens entry 400 at once; tapping row 1 finishes the activity with
        // RESULT_OK, a bitmap under icon, and a shortcut resource naming the camera drawable.
        MainActivity activity = start(new Intent("org.adw.launcher.icons.ACTION_PICK_ICON"));
        Fragment icons = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(400, activity.getResult().getCurrentSelection());
        tap(icons, 1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertNotNull((Bitmap) result.getParcelableExtra("icon"));
        Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals("com.lornetro.cadrex:drawable/camera", icon.resourceName);
    }

    @Test
    public void searchSuggestsIconsAndItsSuggestionOpensTheIcon() {
        // The last path segment is the search text: ca matches two icons, and each row holds the
        // name in column 1, the drawable id in column 2 and a view URI in column 3.
        Cursor suggestions = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(ICONS + "search_suggest_query/ca"), null, null, null, null);
        assertEquals(2, suggestions.getCount());
        suggestions.moveToFirst();
        assertEquals("calendar", suggestions.getString(1));
        assertEquals(R.drawable.calendar, suggestions.getInt(2));
        Uri suggestion = Uri.parse(suggestions.getString(3));

        // Viewing that URI opens the icon's dialog showing its name; an unknown name shows a toast
        // instead.
        start(new Intent(Intent.ACTION_VIEW, suggestion));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("calendar", ((TextView) dialog.findViewById(R.id.icon_name)).getText().toString());

        start(new Intent(Intent.ACTION_VIEW, Uri.parse(ICONS + "icon/nothing")));
        assertEquals("No name for this icon!", ShadowToast.getTextOfLatestToast());

        // With the icons marked as opened for a launcher, the same URI makes the activity set
        // RESULT_OK, as a pick does.
        icons.PremiumState.setIconsOpen(true);
        MainActivity picker = start(new Intent(Intent.ACTION_VIEW, suggestion));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    }
}
