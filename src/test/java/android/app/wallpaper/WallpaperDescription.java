package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class, which SDK 35 lacks: without it no test can
 * touch WallpaperManager. Test classpath only.
 */
public final class WallpaperDescription {
}
