package icons;

/** Whether the icons were opened as a launcher's icon picker. */
public final class PremiumState {
    private static boolean iconsOpen;

    public static boolean isIconsOpen() {
        return iconsOpen;
    }

    public static void setIconsOpen(boolean iconsOpen) {
        PremiumState.iconsOpen = iconsOpen;
    }
}
