/*
 * Singleton over a private SharedPreferences file, the same one ThemeUtils uses, holding the usage
 * switch and the version at which the changelog was last shown. init must run before getInstance,
 * which otherwise returns null.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.lornetro.cadrex.R;

import theme.ThemeHelper;

/** The app's settings, in the SharedPreferences file that {@code MainActivity.showChangelog} opens. */
public final class AppPreferences {
    private static final String USAGE = "pref_usage";
    private static final String CHANGELOG_FLAG = "changelog_flag";
    private static AppPreferences instance;
    private final Context context;
    private final SharedPreferences prefs;

    private AppPreferences(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(context.getString(R.string.theme_title), Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // The application context is kept so the singleton does not hold on to the activity that
        // called init.
        instance = new AppPreferences(context.getApplicationContext());
    }

    public static AppPreferences getInstance() {
        return instance;
    }

    public boolean getPrefUsage() {
        // Usage is on until the user turns it off.
        return prefs.getBoolean(USAGE, true);
    }

    public void setPrefUsage(boolean enabled) {
        prefs.edit().putBoolean(USAGE, enabled).apply();
    }

    public void setChangelogShown() {
        try {
            // Stores the installed version code under ThemeHelper.VERSION_KEY, the key
            // getSavedVersion reads; a lookup failure for the app's own package is rethrown
            // unchecked.
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            prefs.edit().putInt(ThemeHelper.VERSION_KEY, versionCode).apply();
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public void clearChangelogFlag() {
        prefs.edit().remove(CHANGELOG_FLAG).apply();
    }
}
