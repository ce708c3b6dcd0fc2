/*
 * Drives the wallpaper screens end to end under Robolectric against the HTTP server that TestApp
 * runs on port 8089 from stubs/files: the drawer's Wallpapers grid, the set-wallpaper intent with
 * its retry screen, the full view's download progress, palette colour, saving and applying, and
 * the scaling helpers. Each test first waits until CategoryRepository holds the feed. Tests that
 * swap the served folder or clear the feed rely on the next TestApp start, which restarts the
 * server and forgets the feed. IconJobsTest.start and open supply the running MainActivity and the
 * fragment for a drawer identifier.
 */
package com.lornetro.cadrex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.palette.graphics.Palette;

import com.nostra13.universalimageloader.core.ImageLoader;

import core.CategoryRepository;
import core.RetryFragment;
import fragments.WallpaperFragment;
import wallpaper.WallpaperData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class WallpaperJobsTest {

    @Before
    public void feedLoaded() {
        // Tests read CategoryRepository.getValue() directly and index into it, so each one waits
        // here first, failing after about ten seconds.
        TestApp.waitFor(() -> CategoryRepository.getValue() != null);
    }

    private static void offline() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network the tests that call this expect the No connection dialog, while
        // the local server itself stays up.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Searches the view tree depth first for a TextView whose text equals text exactly;
     * contentEquals compares characters, so styled text matches by its characters alone.
     */
    static boolean shows(View view, String text) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return view instanceof TextView && text.contentEquals(((TextView) view).getText());
    }

    /** Home, the drawer's Wallpapers, a tap on the first: the full view, once its image has loaded. */
    private static WallpaperFullActivity fullView() {
        MainActivity main = IconJobsTest.start(new Intent(Intent.ACTION_MAIN));
        GridView grid = (GridView) IconJobsTest.open(main, 300).getView();
        // A null view and id 0 are enough for the grid's click listener to receive position 0.
        // Robolectric only records the activity it starts and does not create it.
        grid.performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        // Both thumbnails must be drawn before the caches are cleared, so the full view's image
        // comes from the server rather than from what the grid cached.
        TestApp.waitFor(() -> ((ImageView) grid.getChildAt(0)).getDrawable() != null && ((ImageView) grid.getChildAt(1)).getDrawable() != null);
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        // The recorded intent is turned into a real activity only now, after the caches are empty.
        WallpaperFullActivity full = Robolectric.buildActivity(WallpaperFullActivity.class, open).setup().get();
        // Ready means the bitmap is decoded and the bottom bar has a background, which the palette
        // colour supplies.
        TestApp.waitFor(() -> full.wallpaperBitmap != null && full.bottomBar.getBackground() != null);
        return full;
    }

    @Test
    public void drawerShowsTheFirstCategoryOrTheDialogWithoutTheFeed() {
        MainActivity activity = IconJobsTest.start(new Intent(Intent.ACTION_MAIN));
        GridView grid = (GridView) IconJobsTest.open(activity, 300).getView();
        // The served feed's first category has two wallpapers, so the grid's adapter reports two.
        assertEquals(2, grid.getCount());
        // getChildCount stays 0 until the grid has laid out, which is why it is checked before
        // getChildAt(0).
        TestApp.waitFor(() -> grid.getChildCount() > 0 && ((ImageView) grid.getChildAt(0)).getDrawable() != null);

        // With the feed forgotten, switching to Home (100) and back to Wallpapers (300) finds no
        // feed, and the No connection dialog appears instead of the grid.
        TestApp.forgetFeed();
        IconJobsTest.open(activity, 100);
        IconJobsTest.open(activity, 300);
        assertEquals("No connection", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }

    @Test
    public void setWallpaperRetriesTheFeedUntilItLoads() throws Exception {
        Path malformed = Files.createTempDirectory("feed");
        // A feed.json cut off mid-array cannot be parsed, so the server answers but the feed stays
        // empty.
        Files.writeString(malformed.resolve("feed.json"), "[{\"name\": \"Evening\", \"wallpapers\": ");
        TestApp.serve(malformed);
        // Forgetting the feed after serving makes the set-wallpaper intent start without one and
        // land on RetryFragment.
        TestApp.forgetFeed();
        MainActivity activity = IconJobsTest.start(new Intent(Intent.ACTION_SET_WALLPAPER));
        RetryFragment retry = (RetryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Each pass fails in a different way: first the malformed file, then no server at all,
        // since serve(null) only stops it. Both must give the same toast and keep the same
        // RetryFragment instance.
        for (Path files : new Path[]{malformed, null}) {
            TestApp.serve(files);
            // The count taken before the click lets the wait detect the one new toast once the
            // retry completes.
            int toasts = ShadowToast.shownToastCount();
            retry.getView().performClick();
            TestApp.waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("Connect to the internet to see the wallpapers.", ShadowToast.getTextOfLatestToast());
            assertSame(retry, activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        }
        // With the real files served again, one more tap loads the feed and replaces the retry
        // screen with the wallpaper grid, selecting identifier 300.
        TestApp.serve(Path.of("stubs/files"));
        retry.getView().performClick();
        TestApp.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof WallpaperFragment);
        assertEquals(300, activity.getResult().getCurrentSelection());

        // The feed is loaded at this point, so the No connection dialog on the next launch comes
        // from the missing network alone.
        offline();
        IconJobsTest.start(new Intent(Intent.ACTION_SET_WALLPAPER));
        assertEquals("No connection", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fullViewLoadsWithProgressAndPaletteThenSaves() {
        WallpaperFullActivity full = fullView();
        // After the download the loading dialog's view keeps its last values: a full bar and the
        // image size shown as 10 KB.
        View progress = full.loadingDialog.getCustomView();
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progressHorizontal)).getProgress());
        assertEquals("10 KB", ((TextView) progress.findViewById(R.id.total)).getText().toString());
        int colour = ((ColorDrawable) full.bottomBar.getBackground()).getColor();
        // The bottom bar must take the vibrant swatch that Palette computes from the unscaled
        // source bitmap, and the status bar must take the same colour.
        assertEquals(Palette.from(full.sourceBitmap).generate().getVibrantSwatch().getRgb(), colour);
        assertEquals(colour, full.getWindow().getStatusBarColor());
        // 540 by 960 matches the small-mdpi row of scaleForDisplayPicksTheSizeForTheScreen.
        assertEquals(540, full.targetWidth);
        assertEquals(960, full.targetHeight);

        full.findViewById(R.id.wp_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // On this SDK the save goes through MediaStore, so the first insert carries the file name
        // and relative path. The confirmation text may sit anywhere in the window, which is why
        // shows searches the whole decor view.
        ContentValues saved = shadowOf(full.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("Dusk.png", saved.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("Pictures/Lumenfold", saved.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertTrue(shows(full.getWindow().getDecorView(), "Wallpaper Saved Successfully!"));
        int sdk = Build.VERSION.SDK_INT;
        // Faking SDK 28 with the write permission granted takes the older path, which writes
        // Dusk.jpg into storageDir. The finally block restores SDK_INT because it is a static
        // field that later code in this sandbox reads.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            shadowOf(full.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            full.findViewById(R.id.wp_save).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertTrue(new File(full.storageDir, "Dusk.jpg").length() > 0);

        full.findViewById(R.id.wp_back).performClick();
        assertTrue(full.isFinishing());
    }

    @Test
    public void applyCropsAndSetsTheWallpaperAtTheTargetSize() {
        WallpaperFullActivity full = fullView();
        full.findViewById(R.id.wp_apply).performClick();
        // Apply runs until the activity finishes. Robolectric's WallpaperManager then holds the
        // system bitmap, which must come out at exactly the 540 by 960 target.
        TestApp.waitFor(full::isFinishing);
        WallpaperManager manager = WallpaperManager.getInstance(full);
        Bitmap wallpaper = shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(wallpaper);
        assertEquals(540, wallpaper.getWidth());
        assertEquals(960, wallpaper.getHeight());
    }

    @Test
    public void applyAfterTheImageFailedShowsTheErrorAndStays() {
        WallpaperData wall = new WallpaperData();
        wall.name = "Gone";
        // Appending .gone to a served image's URL names a path with no file, so the server answers
        // 404 and the image never loads.
        wall.url = CategoryRepository.getValue().get(0).data.get(0).url + ".gone";
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WallpaperFullActivity.class).putExtra("wallpaper_activity_data", wall);
        WallpaperFullActivity full = Robolectric.buildActivity(WallpaperFullActivity.class, open).setup().get();
        MaterialDialog grabbing = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The grabbing dialog closes once the load fails. Apply then opens its own dialog, which
        // must also close without finishing the activity.
        TestApp.waitFor(() -> !grabbing.isShowing());
        full.findViewById(R.id.wp_apply).performClick();
        MaterialDialog applying = (MaterialDialog) ShadowDialog.getLatestDialog();
        TestApp.waitFor(() -> !applying.isShowing());
        assertFalse(full.isFinishing());
    }

    @Test
    public void fullViewOfflineShowsTheDialogWhoseOkayFinishes() {
        offline();
        WallpaperData wall = CategoryRepository.getValue().get(0).data.get(0);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WallpaperFullActivity.class).putExtra("wallpaper_activity_data", wall);
        WallpaperFullActivity full = Robolectric.buildActivity(WallpaperFullActivity.class, open).setup().get();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("No connection", dialog.getTitleView().getText().toString());
        // With no network the activity shows No connection instead of loading; the positive
        // button, once the looper runs, must finish it.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(full.isFinishing());
    }

    @Test
    public void scaleForDisplayPicksTheSizeForTheScreen() {
        offline();
        // Each row holds a qualifier string and the expected target width and height.
        // setQualifiers changes the configuration before the next activity is built, so each
        // activity reads its own screen size and density.
        String[][] screens = {{"small-mdpi", "540", "960"}, {"normal-xhdpi", "720", "1280"},
                {"large-xxhdpi", "1080", "1920"}, {"xlarge-xxxhdpi", "1440", "2560"}};
        Bitmap source = Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888);
        for (String[] screen : screens) {
            RuntimeEnvironment.setQualifiers(screen[0]);
            WallpaperFullActivity full = Robolectric.buildActivity(WallpaperFullActivity.class, new Intent()).setup().get();
            full.scaleForDisplay(source);
            // The qualifier is the assertion message, so a failure names the screen.
            assertEquals(screen[0], Integer.parseInt(screen[1]), full.targetWidth);
            assertEquals(screen[0], Integer.parseInt(screen[2]), full.targetHeight);
        }
    }

    @Test
    public void scaleBitmapCoversTheTargetHeightFirst() {
        offline();
        WallpaperFullActivity full = Robolectric.buildActivity(WallpaperFullActivity.class, new Intent()).setup().get();
        // The tall 1000x2000 source comes back at exactly 540x960. For the wide 1200x800 source,
        // covering height 960 means multiplying by 960/800 = 1.2, which gives 1440x960 with the
        // extra width kept.
        Bitmap tall = full.scaleBitmap(Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888), 540, 960);
        assertEquals(540, tall.getWidth());
        assertEquals(960, tall.getHeight());
        Bitmap wide = full.scaleBitmap(Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888), 540, 960);
        assertEquals(1440, wide.getWidth());
        assertEquals(960, wide.getHeight());
    }
}
