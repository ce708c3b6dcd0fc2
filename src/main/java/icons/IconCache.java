/*
 * Parses the icon list XML on a background thread into a name-to-id map that readers see only once
 * it is complete.
 */
package icons;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.lornetro.cadrex.R;

import crash.ErrorLogger;

import org.xmlpull.v1.XmlPullParser;

import java.util.LinkedHashMap;
import java.util.Map;

/** The pack's icons, from res/xml/drawable.xml ({@code <item drawable="name"/>}): name to drawable id. */
public final class IconCache {
    /**
     * Volatile so the map set by the loader thread is visible to the UI thread; it is assigned
     * only after the whole parse, never partly filled.
     */
    private static volatile Map<String, Integer> icons;

    public static boolean isLoaded() {
        return icons != null;
    }

    /** The icons, in the file's order; empty until loaded. */
    public static Map<String, Integer> getIcons() {
        return icons == null ? new LinkedHashMap<>() : icons;
    }

    public static void load(Context context) {
        new Thread(() -> {
            Map<String, Integer> list = new LinkedHashMap<>();
            try (XmlResourceParser parser = context.getResources().getXml(R.xml.drawable)) {
                // Any start tag with a drawable attribute counts, not only item; a name with no
                // matching drawable resolves to 0 and is skipped.
                for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                    String name = e == XmlPullParser.START_TAG ? parser.getAttributeValue(null, "drawable") : null;
                    int id = name == null ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
                    if (id != 0) {
                        list.put(name, id);
                    }
                }
                icons = list;
            } catch (Exception e) {
                ErrorLogger.getInstance().log(e);
            }
        }).start();
    }
}
