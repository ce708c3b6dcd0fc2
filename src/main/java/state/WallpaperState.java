package state;

/** Whether a wallpaper is shown full screen, and whether the wallpapers were opened to set one. */
public final class WallpaperState {
    private static boolean active;
    private static boolean requestPending;

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean active) {
        WallpaperState.active = active;
    }

    public static void setRequestPending(boolean requestPending) {
        WallpaperState.requestPending = requestPending;
    }
}
