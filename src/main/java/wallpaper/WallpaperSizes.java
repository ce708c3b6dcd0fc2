package wallpaper;

/** The size the wallpaper is cropped to when applied. */
public final class WallpaperSizes {
    /**
     * Both sizes are zero until set. They are static, so they are shared by the whole process.
     */
    private static int width;
    private static int height;

    public static int getWidth() {
        return width;
    }

    public static void setWidth(int width) {
        WallpaperSizes.width = width;
    }

    public static int getHeight() {
        return height;
    }

    public static void setHeight(int height) {
        WallpaperSizes.height = height;
    }
}
