package wallpaper;

import java.io.Serializable;

/** A wallpaper of the feed: its name and its image's address. */
public class WallpaperData implements Serializable {
    public String name;
    /**
     * The url is absolute, because the feed's relative urls are resolved as it loads.
     * Serializable, so it travels as an intent extra.
     */
    public String url;
}
