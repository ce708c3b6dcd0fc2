package theme;

import android.content.Context;
import android.content.SharedPreferences;

public final class ThemeHelper {
    public static final String VERSION_KEY = "saved_version";

    /** The version code saved when the changelog was last shown; 0 when it never was. */
    public static int getSavedVersion(Context context, SharedPreferences prefs) {
        return prefs.getInt(VERSION_KEY, 0);
    }
}
