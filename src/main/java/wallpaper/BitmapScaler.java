package wallpaper;

import android.graphics.Bitmap;

public final class BitmapScaler {
    /** The bitmap scaled to {@code height} by {@code width}: height first. */
    public static Bitmap scale(Bitmap src, int height, int width) {
        // createScaledBitmap takes width before height, which is why the arguments swap. true
        // turns on filtering.
        return Bitmap.createScaledBitmap(src, width, height, true);
    }
}
