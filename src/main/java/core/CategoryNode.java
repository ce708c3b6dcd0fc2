package core;

import java.io.Serializable;
import java.util.ArrayList;

import n2.WallpaperData;

/** A category of the wallpaper feed. */
public class CategoryNode implements Serializable {
    public String name;
    public ArrayList<WallpaperData> data = new ArrayList<>();
}
