package core;

import java.io.Serializable;
import java.util.ArrayList;

import wallpaper.WallpaperData;

/** A category of the wallpaper feed. */
public class CategoryNode implements Serializable {
    public String name;
    /**
     * An ArrayList is Serializable, so a category's wallpapers can go into a Bundle as they are.
     */
    public ArrayList<WallpaperData> data = new ArrayList<>();
}
