/*
 * Shows one wallpaper full screen and lets the user save it or send it to a cropper to apply it.
 * The launching intent carries a WallpaperData. Universal Image Loader fetches its url into the
 * PhotoView and shows a progress dialog when the image is not yet disk-cached. When loading
 * completes, a Palette color tints the bars and buttons, and scaleForDisplay derives
 * wallpaperBitmap and the target size from the screen size and density bucket. Saving and applying
 * both write wallpaperBitmap, which stays null until a load completes. On Android 6 to 9 they
 * first need the storage write permission.
 */
package com.lornetro.cadrex;

import com.afollestad.materialdialogs.Theme;
import com.afollestad.materialdialogs.MaterialDialog;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import androidx.core.content.ContextCompat;
import app.base.BaseActivity;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.IoUtils;
import crash.ErrorLogger;
import androidx.palette.graphics.Palette;
import core.DisplayUtils;
import theme.ThemeUtils;
import state.WallpaperState;
import wallpaper.BitmapScaler;
import core.NetworkUtils;
import wallpaper.WallpaperData;
import wallpaper.WallpaperSizes;
import wallpaper.WallpaperCropper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Fields are public and are also read through static accessors by the inner ApplyWallpaperTask;
 * wallpaperBitmap, targetWidth and targetHeight keep their defaults until scaleForDisplay runs.
 */
public class WallpaperFullActivity extends BaseActivity {

    public PhotoView wallpaperImage;
    public View bottomBar;
    public File storageDir;
    /**
     * sourceBitmap is the loaded image as delivered; wallpaperBitmap is the version sized for this
     * screen, either a scaled and center-cropped copy or the same object as sourceBitmap.
     */
    public Bitmap wallpaperBitmap, sourceBitmap;
    public WallpaperData wallpaperData;
    /**
     * Target size chosen by scaleForDisplay, later copied into WallpaperSizes so the cropper is
     * locked to it.
     */
    public int targetWidth;
    public int targetHeight;
    public FrameLayout fullLayout;
    /**
     * True only while the download dialog is showing; it gates dismissal and progress updates, so
     * a cached load, which never builds a dialog, never touches loadingDialog.
     */
    public Boolean loading = false;
    public MaterialDialog loadingDialog;

    /**
     * Static accessors let the inner task and listeners read instance state through an explicit
     * activity reference; the dialog theme maps themetype 0 to light and any other value to dark.
     */
    public static View getBottomBar(WallpaperFullActivity instance) {
        return instance.bottomBar;
    }

    public static Bitmap getWallpaperBitmap(WallpaperFullActivity instance) {
        return instance.wallpaperBitmap;
    }

    public static File getStorageDir(WallpaperFullActivity instance) {
        return instance.storageDir;
    }

    public static int getTargetHeight(WallpaperFullActivity instance) {
        return instance.targetHeight;
    }

    public static WallpaperData getWallpaperData(WallpaperFullActivity instance) {
        return instance.wallpaperData;
    }

    public static int getTargetWidth(WallpaperFullActivity instance) {
        return instance.targetWidth;
    }

    public static Theme getDialogTheme(WallpaperFullActivity instance) {
        return instance.resolveTheme();
    }

    private Theme resolveTheme(){
        return getResources().getInteger(R.integer.themetype)==0?Theme.LIGHT:Theme.DARK;
    }

    /**
     * Returns at once; the task writes the bitmap to a file on a worker thread and then opens the
     * cropper.
     */
    public void applyWallpaper() {
        new ApplyWallpaperTask().execute();
    }

    public void saveWallpaper(){
        saveWallpaperFile();
    }

    /**
     * Two writes happen. First the raw downloaded bytes are copied to name.png in the app's first
     * external files directory, read from the image loader's disk cache when present and fetched
     * again from the url otherwise. Then wallpaperBitmap, the screen-sized version, is compressed
     * to PNG into the shared pictures location. Any exception, including a null bitmap or a failed
     * MediaStore insert, is caught and shown as the error snackbar. A null input stream skips both
     * writes without any message.
     */
    public void saveWallpaperFile(){
        File cacheDir = ContextCompat.getExternalFilesDirs(getApplicationContext(), null)[0];
        File file = new File(cacheDir, wallpaperData.name + ".png");
        InputStream in = null;
        try {
            File imageFile = ImageLoader.getInstance().getDiskCache().get(wallpaperData.url);
            if (imageFile != null && imageFile.exists()) {
                in = new FileInputStream(imageFile);
            } else {
                BaseImageDownloader downloader = new BaseImageDownloader(this);
                in = downloader.getStream(wallpaperData.url, null);
            }
            if (in != null) {
                // try-with-resources closes both streams, including the cache or network stream,
                // before the gallery copy starts.
                try (InputStream source = in; OutputStream output = new FileOutputStream(file)) {
                    IoUtils.copyStream(source, output, null);
                }
                OutputStream outStream = null;
                File image = null;

                // From Android 10 the image goes through MediaStore into a subfolder of Pictures
                // and needs no storage permission; earlier versions write directly into
                // storageDir, creating it first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentValues values = new ContentValues();
                    ContentResolver resolver = getContentResolver();
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, wallpaperData.name + ".png");
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "Lumenfold");
                    Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    // A null insert result throws here and lands in the catch, giving the error
                    // snackbar.
                    Objects.requireNonNull(imageUri);
                    outStream = resolver.openOutputStream(imageUri);
                } else {
                    image = new File(storageDir, wallpaperData.name + ".jpg");
                    storageDir.mkdirs();
                    outStream = new FileOutputStream(image);
                }

                wallpaperBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                Objects.requireNonNull(outStream);
                outStream.close();
                // Only the direct-file path sets image, so only that path broadcasts a media scan
                // for the gallery; MediaStore inserts are indexed by the provider itself.
                if (image != null) {
                    if (Build.VERSION.SDK_INT <= 4.3){
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"+image)));
                    }else if (Build.VERSION.SDK_INT >= 4.4){
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://"+image)));
                    }
                }
                Snackbar.make(getWindow().findViewById(android.R.id.content), "Wallpaper Saved Successfully!", Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Snackbar.make(getWindow().findViewById(android.R.id.content), "Something Went Wrong, Please Try Again!", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Picks one of four configured target sizes from the screen-size class and density bucket that
     * DisplayUtils reports, then builds wallpaperBitmap. Small and normal screens at mdpi or hdpi
     * get the small size. Normal xhdpi and large or xlarge hdpi get medium. Normal xxhdpi and
     * large or xlarge xhdpi get large. Every other combination, including unrecognized strings,
     * keeps the source unscaled and reports the max size as the target. Branches are tested in
     * order, so a large or xlarge xxhdpi screen takes the large size because an earlier branch
     * already matches xxhdpi.
     */
    public void scaleForDisplay(Bitmap b){
        int maxWidth = getResources().getInteger(R.integer.wall_max_width);
        int maxHeight = getResources().getInteger(R.integer.wall_max_height);
        int largeWidth = getResources().getInteger(R.integer.wall_large_width);
        int largeHeight = getResources().getInteger(R.integer.wall_large_height);
        int mediumWidth = getResources().getInteger(R.integer.wall_medium_width);
        int mediumHeight = getResources().getInteger(R.integer.wall_medium_height);
        int smallWidth = getResources().getInteger(R.integer.wall_small_width);
        int smallHeight = getResources().getInteger(R.integer.wall_small_height);

        // Stored before any branch so the unscaled cases can reuse it directly as wallpaperBitmap.
        sourceBitmap = b;

        if (DisplayUtils.getScreenSize(this).equalsIgnoreCase("small")&&((DisplayUtils.getDensityBucket(this).
                equalsIgnoreCase("hdpi"))||(DisplayUtils.getDensityBucket(this).equalsIgnoreCase("mdpi")))){
            targetWidth = smallWidth;
            targetHeight = smallHeight;
            wallpaperBitmap = scaleBitmap(sourceBitmap, smallWidth, smallHeight);
        }else if (DisplayUtils.getScreenSize(this).equalsIgnoreCase("normal")&&((DisplayUtils.getDensityBucket(this)
                .equalsIgnoreCase("hdpi"))||(DisplayUtils.getDensityBucket(this).equalsIgnoreCase("mdpi")))){
            targetWidth = smallWidth;
            targetHeight = smallHeight;
            wallpaperBitmap = scaleBitmap(sourceBitmap, smallWidth, smallHeight);
        }else if (DisplayUtils.getScreenSize(this).equalsIgnoreCase("normal")&&DisplayUtils.getDensityBucket(this)
                .equalsIgnoreCase("xhdpi")){
            targetWidth = mediumWidth;
            targetHeight = mediumHeight;
            wallpaperBitmap = scaleBitmap(sourceBitmap, mediumWidth, mediumHeight);
        }else if (DisplayUtils.getScreenSize(this).equalsIgnoreCase("normal")&&DisplayUtils.getDensityBucket(this)
                .equalsIgnoreCase("xxhdpi")){
            targetWidth = largeWidth;
            targetHeight = largeHeight;
            wallpaperBitmap = scaleBitmap(sourceBitmap, largeWidth, largeHeight);
        }else if (DisplayUtils.getScreenSize(this).equalsIgnoreCase("normal")&&DisplayUtils.getDensityBucket(this)
                .equalsIgnoreCase("xxxhdpi")){
            targetWidth = maxWidth;
            targetHeight = maxHeight;
            wallpaperBitmap = sourceBitmap;
        }else if (DisplayUtils.getScreenSize(this).equalsIgnoreCase("large")&& DisplayUtils.getDensityBucket(this)
                .equalsIgnoreCase("hdpi")){
            targetWidth = mediumWidth;
            targetHeight = mediumHeight;
            wallpaperBitmap = scaleBitmap(sourceBitmap, mediumWidth, mediumHeight);
        }else if (DisplayUtils.getScreenSize(this).equalsIgnoreCase("large")&&((DisplayUtils.getDensityBucket(this)
                .equalsIgnoreCase("xxhdpi"))||(DisplayUtils.getDensityBucket(this).equalsIgnoreCase("xhdpi")))){
            targetWidth = largeWidth;
            targetHeight = largeHeight;
            wallpaperBitmap = scaleBitmap(sourceBitmap, largeWidth, largeHeight);
        }else if (DisplayUtils.getScreenSize(this).equalsIgnoreCase("large")&&((DisplayUtils.getDensityBucket(this)
                .equalsIgnoreCase("xxxhdpi"))||(DisplayUtils.getDensityBucket(this).equalsIgnoreCase("xxhdpi")))){
            targetWidth = maxWidth;
            targetHeight = maxHeight;
            wallpaperBitmap = sourceBitmap;
        }else if (DisplayUtils.getScreenSize(this).equalsIgnoreCase("xlarge")&& DisplayUtils.getDensityBucket(this)
                .equalsIgnoreCase("hdpi")){
            targetWidth = mediumWidth;
            targetHeight = mediumHeight;
            wallpaperBitmap = scaleBitmap(sourceBitmap, mediumWidth, mediumHeight);
        }else if (DisplayUtils.getScreenSize(this).equalsIgnoreCase("xlarge")&&((DisplayUtils.getDensityBucket(this)
                .equalsIgnoreCase("xxhdpi"))||(DisplayUtils.getDensityBucket(this).equalsIgnoreCase("xhdpi")))){
            targetWidth = largeWidth;
            targetHeight = largeHeight;
            wallpaperBitmap = scaleBitmap(sourceBitmap, largeWidth, largeHeight);
        }else if (DisplayUtils.getScreenSize(this).equalsIgnoreCase("xlarge")&& ((DisplayUtils.
                getDensityBucket(this).equalsIgnoreCase("xxxhdpi"))||(DisplayUtils.getDensityBucket(this).equalsIgnoreCase("xxhdpi")))){
            targetWidth = maxWidth;
            targetHeight = maxHeight;
            wallpaperBitmap = sourceBitmap;
        }else {
            targetWidth = maxWidth;
            targetHeight = maxHeight;
            wallpaperBitmap = sourceBitmap;
        }
    }

    /**
     * Empty hook called right after setContentView and before any view lookups, so a subclass can
     * adjust the layout first.
     */
    public void onLayoutReady(){

    }

    /**
     * Scales src to cover finalW x finalH while keeping its aspect ratio, then center-crops. The
     * first pass sets the width exactly to finalW by a percentage change. If that leaves the
     * height short, the percentage is raised until the height equals finalH, which makes the width
     * exceed finalW. With a 720x1280 target, a 1000x2000 source gives -28 percent and 720x1440,
     * then a crop at y offset 80. A 1000x1000 source first gives 720x720, which is too short, so
     * the percentage becomes 28 and the size 1280x1280.
     */
    public final Bitmap scaleBitmap(Bitmap src, int finalW, int finalH) {
        int width = src.getWidth();
        int height = src.getHeight();
        float newSizeW = ((float)(finalW-width)/width)*100;
        float newH = newSizeW * height / 100 + height;
        float newW = finalW;
        // Enlarge further if the scaled height still falls short of the target
        if (newH < finalH){
            newSizeW = newSizeW + (finalH - newH) / height * 100;
            newH = newSizeW * height / 100 + height;
            newW = width + newSizeW * width / 100;
        }
        // Height is passed before width; the float sizes are truncated to int.
        Bitmap scaledBitmap = BitmapScaler.scale(src, (int) newH, (int) newW);
        // Crop at center
        if (scaledBitmap.getHeight() > finalH) {
            // The crop runs only when the result is taller than finalH, so a result whose height
            // matches exactly, as in the 1000x1000 example, keeps its extra width.
            int scaledWidth = scaledBitmap.getWidth();
            int scaledHeight = scaledBitmap.getHeight();
            scaledBitmap = Bitmap.createBitmap(
                    scaledBitmap,
                    (scaledWidth - finalW) / 2,
                    (scaledHeight - finalH) / 2,
                    finalW,
                    finalH
            );
        }
        return scaledBitmap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        //Set Theme
        if (getResources().getInteger(R.integer.themetype)==0)
            ThemeUtils.setThemeMode(this,0);
        else if ((getResources().getInteger(R.integer.themetype)==1))
            ThemeUtils.setThemeMode(this,1);
        // The theme is chosen and applied before super.onCreate and setContentView so the inflated
        // views use it.
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);

        // Save and apply target before Android 10, built from three string resources under the
        // external storage root.
        storageDir = new File(
                Environment.getExternalStorageDirectory(),
                super.getResources().getString(R.string.main_external_storage_folder) + "/"
                        + super.getResources().getString(R.string.theme_external_storage_folder) + "/"
                        + super.getResources().getString(R.string.wallpaper_external_storage_folder));

        setContentView(R.layout.activity_wallpaper_full);

        onLayoutReady();

        wallpaperImage = findViewById(R.id.wp_image);
        wallpaperImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bottomBar = findViewById(R.id.wp_bottom_bar);

        fullLayout = findViewById(R.id.full_layout);

        Button saveWallpaper = findViewById(R.id.wp_save);
        Button applyWallpaper = findViewById(R.id.wp_apply);
        Button backButton = findViewById(R.id.wp_back);

        ColorStateList highlight;
        // Single-color tint applied to all three buttons until the Palette color replaces it.
        highlight = new ColorStateList(new int[][]{{0}}, new int[]{getResources().getColor(R.color.navbar_bg)});
        saveWallpaper.setBackgroundTintList(highlight);
        backButton.setBackgroundTintList(highlight);
        applyWallpaper.setBackgroundTintList(highlight);

        // Marks the full-screen viewer as open; the back button clears the flag again.
        WallpaperState.setActive(true);

        Intent wallpaperIntent = getIntent();
        // The intent must carry a WallpaperData under this key; its url drives loading and its
        // name forms every output file name.
        wallpaperData = (WallpaperData)wallpaperIntent.getSerializableExtra("wallpaper_activity_data");

        // Without a connection only this dialog is shown: its OK button closes the activity, and
        // the three buttons never get click listeners.
        if (!NetworkUtils.isConnected(this)) {
                new MaterialDialog.Builder(this)
                        .title(getString(R.string.noconnection))
                        .content(getString(R.string.noconnection_msg))
                        .positiveText(R.string.okay)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .theme(resolveTheme())
                        .build()
                        .show();
        } else {
            ImageLoader loader = ImageLoader.getInstance();

            // The loader binds the image to the PhotoView itself; the listeners below only add the
            // dialog, colors, scaling and progress display.
            loader.displayImage(wallpaperData.url, wallpaperImage, null, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // The download dialog appears only when the url is missing from the disk
                    // cache, so cached images load without it.
                    if (DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache()) == null) {
                        loading = true;
                        loadingDialog = new MaterialDialog.Builder(WallpaperFullActivity.this)
                                .title("Grabbing wall from cloud")
                                .negativeText("Cancel")
                                .customView(R.layout.dialog_loading_full, false)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        super.onNegative(dialog);
                                        dialog.dismiss();
                                        // Cancelling stops the pending display task bound to this
                                        // view, then closes the activity.
                                        loader.cancelDisplayTask(
                                                wallpaperImage
                                        );
                                        finish();
                                    }
                                })
                                .cancelable(false)
                                .theme(getDialogTheme(WallpaperFullActivity.this))
                                .build();
                        ((ProgressBar) loadingDialog.getCustomView().findViewById(R.id.progressHorizontal))
                                .setProgress(0);
                        // Progress starts at 0 and is filled in by onProgressUpdate.
                        loadingDialog.show();
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Completion and failure close the dialog only through the loading flag,
                    // because a cached load never built one.
                    if (loading) {
                        loadingDialog.dismiss();
                        loading = false;
                    }
                    // Palette generation runs asynchronously. It picks the vibrant swatch first,
                    // then the muted one, then the theme color. That color tints the system bars
                    // on Lollipop and later, the three buttons and the bottom bar.
                    Palette.from(loadedImage).generate(new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(Palette palette) {
                            Palette.Swatch vibrant = palette.getVibrantSwatch();
                            Palette.Swatch muted = palette.getMutedSwatch();
                            int color;
                            if (vibrant != null) {
                                color = vibrant.getRgb();
                            } else if (muted != null) {
                                color = muted.getRgb();
                            } else {
                                color = getResources().getColor(R.color.theme);
                            }
                            Window window = getWindow();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                window.setNavigationBarColor(color);
                                window.setStatusBarColor(color);
                            }
                            ColorStateList highlight;
                            highlight = new ColorStateList(new int[][]{{0}}, new int[]{color});
                            saveWallpaper.setBackgroundTintList(highlight);
                            backButton.setBackgroundTintList(highlight);
                            applyWallpaper.setBackgroundTintList(highlight);

                            getBottomBar(WallpaperFullActivity.this).setBackgroundColor(color);
                        }
                    });
                    // Runs right away rather than after Palette finishes, so wallpaperBitmap and
                    // the target size are ready as soon as the image is shown.
                    scaleForDisplay(loadedImage);
                    YoYo.with(Techniques.FadeIn)
                            .duration(500)
                            .playOn(wallpaperImage);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    failReason.getType().name();
                    if (loading) {
                        loadingDialog.dismiss();
                        loading = false;
                    }
                    // On failure the activity stays open with no bitmap, so a later save or apply
                    // has nothing to write.
                    Snackbar.make(findViewById(android.R.id.content), "Something Went Wrong, Please Try Again!", Snackbar.LENGTH_LONG).show();
                }
            }, new ImageLoadingProgressListener() {

                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    if (loading) {
                        View dialogView = loadingDialog.getCustomView();
                        TextView current_text = dialogView.findViewById(R.id.current);
                        TextView total_text = dialogView.findViewById(R.id.total);
                        TextView slash = dialogView.findViewById(R.id.slash);
                        ProgressBar progressHorizontal = dialogView.findViewById(R.id.progressHorizontal);
                        current_text.setVisibility(View.VISIBLE);
                        total_text.setVisibility(View.VISIBLE);
                        slash.setVisibility(View.VISIBLE);
                        progressHorizontal.setVisibility(View.VISIBLE);
                        // Percentage of bytes received: 250000 of 1000000 gives 25. The labels
                        // divide by 1000 with integer truncation and show 250 KB and 1000 KB.
                        progressHorizontal.setProgress(Math.round(100.0f * current / total));
                        int t_color_id;
                        t_color_id = getResources().getInteger(R.integer.themetype)== 0? R.color.textdark:R.color.textlight;
                        current_text.setTextColor(getResources().getColor(t_color_id));
                        total_text.setTextColor(getResources().getColor(t_color_id));
                        current_text.setText(current / 1000 + " " + "KB");
                        total_text.setText(total / 1000 + " " + "KB");
                        ProgressBar wall_progressSpinner = dialogView.findViewById(R.id.wall_progressSpinner);
                        // The spinner is hidden once more than 5 bytes have arrived, leaving the
                        // horizontal bar and the byte counts.
                        if (current > 5) {
                            wall_progressSpinner.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });

            saveWallpaper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The storage permission is requested only on Android 6 up to 9; below 6 it is
                    // granted at install, and from 10 saving goes through MediaStore. Request code
                    // 2 marks a save so onRequestPermissionsResult can resume it.
                    if ((Build.VERSION.SDK_INT) >= Build.VERSION_CODES.M){
                        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)||(ContextCompat.checkSelfPermission(WallpaperFullActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED)){
                            saveWallpaper();
                        }else {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                    }else if ((Build.VERSION.SDK_INT) < Build.VERSION_CODES.M){
                        saveWallpaper();
                    }
                }
            });

            applyWallpaper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    if ((Build.VERSION.SDK_INT) >= Build.VERSION_CODES.M){
                        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)||(ContextCompat.checkSelfPermission(WallpaperFullActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED)){
                            applyWallpaper();
                        }else {
                            // Request code 3 marks an apply; the result handler starts the task
                            // directly.
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                        }
                    }else if ((Build.VERSION.SDK_INT) < Build.VERSION_CODES.M){
                        applyWallpaper();
                    }
                }
            });

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    finish();
                    WallpaperState.setActive(false);
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Each request code resumes the action that asked for it; a denial, or any result count
        // other than one, shows the denial snackbar.
        if (requestCode == 2) {
            if ((grantResults.length == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                saveWallpaperFile();
            } else {
                Snackbar.make(findViewById(android.R.id.content), "Permission was Denied", Snackbar.LENGTH_LONG).show();
            }
        }
        if (requestCode == 3) {
            if ((grantResults.length == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                new ApplyWallpaperTask().execute();
            } else {
                Snackbar.make(findViewById(android.R.id.content), "Permission was Denied", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Writes wallpaperBitmap to a PNG on a worker thread, then hands a source Uri and a
     * crop-output Uri to WallpaperCropper. The result list is either empty, meaning failure, or
     * holds exactly two Uris: the written file at index 0 and the crop destination at index 1.
     */
    public class ApplyWallpaperTask extends AsyncTask<Void, Void, List<Uri>> {
        public MaterialDialog dialog;

        @Override
        public void onPreExecute() {
            dialog = new MaterialDialog.Builder(WallpaperFullActivity.this).title("Applying Wallpaper")
                    .negativeText("Cancel").customView(R.layout.dialog_loading, false)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            dialog.dismiss();
                            // cancel(false) only flags the task. The background write still
                            // finishes, but AsyncTask then skips onPostExecute, so the cropper is
                            // never opened.
                            cancel(false);
                        }
                    }).cancelable(false).theme(getDialogTheme(WallpaperFullActivity.this)).build();
            dialog.show();
        }

        @Override
        public List<Uri> doInBackground(Void... params) {
            List<Uri> uriList = new ArrayList<>();
            OutputStream outStream;
            File cacheDir;
            // From Android 10 the file goes to the app's internal files directory and needs no
            // permission; earlier versions use storageDir.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                cacheDir = getFilesDir();
            } else {
                cacheDir = getStorageDir(WallpaperFullActivity.this);
            }

            try {
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }

                File applyWallpaperFile = new File(cacheDir, getWallpaperData(WallpaperFullActivity.this).name + ".png");
                File applyCommonWallpaperFile = new File(cacheDir, getWallpaperData(WallpaperFullActivity.this).name + "_crop" +".png");

                // Removes stale outputs from an earlier apply of the same wallpaper; the crop file
                // is deleted only when the main file also exists.
                if (applyWallpaperFile.exists()) {
                    applyWallpaperFile.delete();
                    applyCommonWallpaperFile.delete();
                }
                // With no bitmap yet, because the load has not finished or has failed, the empty
                // list is returned and onFilesReady reports it as an error.
                if (getWallpaperBitmap(WallpaperFullActivity.this) == null) {
                    return uriList;
                }
                outStream = new FileOutputStream(applyWallpaperFile);
                getWallpaperBitmap(WallpaperFullActivity.this).compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.flush();
                outStream.close();

                Uri applyWallpaperUri = Uri.parse("file://" + applyWallpaperFile.toString());
                Uri applyCommonWallpaperUri = Uri.parse("file://" + applyCommonWallpaperFile.toString());

                uriList.add(0, applyWallpaperUri);
                uriList.add(1, applyCommonWallpaperUri);

                // Save wallSize
                WallpaperSizes.setHeight(getTargetHeight(WallpaperFullActivity.this));
                // The target size goes into WallpaperSizes so onFilesReady, on the main thread,
                // can read it back for the cropper bounds.
                WallpaperSizes.setWidth(getTargetWidth(WallpaperFullActivity.this));

            } catch (IOException e) {
                Snackbar.make(findViewById(android.R.id.content), "Something Went Wrong, Please Try Again!", Snackbar.LENGTH_SHORT).show();
                e.printStackTrace();
                ErrorLogger.getInstance().log(e);
            }

            // An IOException from opening, flushing or closing the stream leaves the list empty,
            // because the Uris are added only after the file is closed.
            return uriList;
        }

        @Override
        public void onPostExecute(List<Uri> uriList) {
            onFilesReady(uriList);
        }

        public void onFilesReady(final List<Uri> uriList) {

            if (dialog != null) dialog.dismiss();
            // An empty list means nothing was written; the activity stays open and shows the error
            // snackbar.
            if (uriList.size() != 0) {

                Uri picUri = uriList.get(0);
                Uri newWallpaperUri = uriList.get(1);

                WallpaperCropper wallpaperCropper = new WallpaperCropper(picUri).withCropUri(newWallpaperUri);
                // Minimum and maximum size are both the stored target size, so the crop is fixed
                // to exactly those dimensions.
                wallpaperCropper.setMinimumSize(WallpaperSizes.getWidth(), WallpaperSizes.getHeight())
                        .setMaximumSize(WallpaperSizes.getWidth(), WallpaperSizes.getHeight())
                        .start(WallpaperFullActivity.this);

                // Finishes right after starting the cropper, so the cropper is left in front and
                // this viewer is closed.
                finish();
            } else {
                Snackbar.make(findViewById(android.R.id.content), "Something Went Wrong, Please Try Again!", Snackbar.LENGTH_SHORT).show();
            }
        }
    }
}
