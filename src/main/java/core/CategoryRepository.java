package core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lornetro.cadrex.R;

import crash.ErrorLogger;

import wallpaper.WallpaperData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The wallpaper feed: a JSON array of categories, {"name": ..., "wallpapers": [{"name": ..., "url": ...}]},
 * the urls taken relative to the feed's own address.
 */
public final class CategoryRepository {
    /**
     * Volatile because the loader thread writes it and the main thread reads it. The code here
     * only ever replaces the whole list.
     */
    private static volatile ArrayList<CategoryNode> value;

    /** The categories, or null until the feed has loaded. */
    public static ArrayList<CategoryNode> getValue() {
        return value;
    }

    /**
     * Reads the feed in the background; then, loaded or not, runs {@code onLoaded} (if any) on the main thread. A feed
     * that fails leaves the value as it was.
     */
    public static void load(Context context, Runnable onLoaded) {
        // The address is read on the caller's thread, so the background thread needs only the
        // string.
        String feedUrl = context.getString(R.string.feed_url);
        new Thread(() -> {
            try {
                URL url = new URL(feedUrl);
                JSONArray feed;
                try (InputStream in = url.openStream()) {
                    // The whole body is read before parsing and decoded as UTF-8, whatever the
                    // server declares.
                    feed = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
                ArrayList<CategoryNode> categories = new ArrayList<>();
                for (int i = 0; i < feed.length(); i++) {
                    JSONObject category = feed.getJSONObject(i);
                    CategoryNode node = new CategoryNode();
                    // getString and getJSONArray throw on a missing key, so one bad category or
                    // wallpaper drops the whole feed and the old value stays.
                    node.name = category.getString("name");
                    JSONArray walls = category.getJSONArray("wallpapers");
                    for (int j = 0; j < walls.length(); j++) {
                        WallpaperData wall = new WallpaperData();
                        wall.name = walls.getJSONObject(j).getString("name");
                        wall.url = new URL(url, walls.getJSONObject(j).getString("url")).toString();
                        node.data.add(wall);
                    }
                    categories.add(node);
                }
                // Only a feed that parsed in full is published, in one assignment.
                value = categories;
            } catch (Exception e) {
                ErrorLogger.getInstance().log(e);
            }
            // This runs after a failure too, so the callback must check getValue() itself.
            if (onLoaded != null) {
                new Handler(Looper.getMainLooper()).post(onLoaded);
            }
        }).start();
    }
}
