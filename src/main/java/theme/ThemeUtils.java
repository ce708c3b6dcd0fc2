/*
 * Stores and reads the theme mode in the preferences file named by theme_title, and applies the
 * matching style to an activity.
 */
package theme;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lornetro.cadrex.R;

/** The theme mode: 0 light, 1 dark. */
public final class ThemeUtils {
    private static final String MODE = "theme_mode";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.theme_title), Context.MODE_PRIVATE);
    }

    public static void setThemeMode(Context context, int mode) {
        prefs(context).edit().putInt(MODE, mode).apply();
    }

    public static int getThemeType(Context context) {
        // When no mode has been saved, the themetype integer resource is the default.
        return prefs(context).getInt(MODE, context.getResources().getInteger(R.integer.themetype));
    }

    public static int getNavigationTheme(Context context) {
        return getThemeType(context);
    }

    public static void applyTheme(Activity activity) {
        // Only 0 picks AppTheme; any other value picks the dark style.
        activity.setTheme(getThemeType(activity) == 0 ? R.style.AppTheme : R.style.AppTheme_Dark);
    }
}
