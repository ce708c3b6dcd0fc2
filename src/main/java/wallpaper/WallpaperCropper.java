/*
 * Decodes an image file, scales it so it covers a target size, cuts out the centre at that size,
 * writes it as PNG to the crop path and sets it as the wallpaper. The builder setters only store
 * values; start does all the work and needs withCropUri to have been called first.
 */
package wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import crash.ErrorLogger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Crops a saved image at its centre to a size within the minimum and maximum, writes it to the crop uri and
 * sets it as the device's wallpaper.
 */
public class WallpaperCropper {
    private final Uri source;
    private Uri cropUri;
    /**
     * The defaults leave the size unbounded: minimum zero, maximum Integer.MAX_VALUE.
     */
    private int minWidth, minHeight, maxWidth = Integer.MAX_VALUE, maxHeight = Integer.MAX_VALUE;

    public WallpaperCropper(Uri source) {
        this.source = source;
    }

    public WallpaperCropper withCropUri(Uri cropUri) {
        this.cropUri = cropUri;
        return this;
    }

    public WallpaperCropper setMinimumSize(int width, int height) {
        minWidth = width;
        minHeight = height;
        return this;
    }

    public WallpaperCropper setMaximumSize(int width, int height) {
        maxWidth = width;
        maxHeight = height;
        return this;
    }

    public void start(Activity activity) {
        Bitmap src = BitmapFactory.decodeFile(source.getPath());
        // The minimum is applied before the maximum, so the maximum wins if they conflict.
        int width = Math.min(Math.max(src.getWidth(), minWidth), maxWidth);
        int height = Math.min(Math.max(src.getHeight(), minHeight), maxHeight);
        // The larger ratio makes the scaled image cover the target in both directions: a 1000x500
        // source with a 1080x1920 minimum gives target 1080x1920, scale 3.84, scaled 3840x1920,
        // cropped from x 1380, y 0.
        float scale = Math.max((float) width / src.getWidth(), (float) height / src.getHeight());
        // Math.max keeps rounding from leaving a scaled side one pixel short of the crop.
        Bitmap scaled = Bitmap.createScaledBitmap(src, Math.max(width, Math.round(src.getWidth() * scale)),
                Math.max(height, Math.round(src.getHeight() * scale)), true);
        Bitmap crop = Bitmap.createBitmap(scaled, (scaled.getWidth() - width) / 2, (scaled.getHeight() - height) / 2, width, height);
        // An IOException from opening, writing or setting the wallpaper is logged and start
        // returns normally.
        try (OutputStream out = new FileOutputStream(cropUri.getPath())) {
            crop.compress(Bitmap.CompressFormat.PNG, 100, out);
            WallpaperManager.getInstance(activity).setBitmap(crop);
        } catch (IOException e) {
            ErrorLogger.getInstance().log(e);
        }
    }
}
