/*
 * Content provider answering search queries from whatever icons IconCache holds at that moment. A
 * path containing the suggest segment matches names that contain the last path segment, and any
 * other path matches a name exactly. Each match becomes a row of id, name, drawable id and a uri
 * pointing back at that icon.
 */
package icons;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Map;

/**
 * The icon search's suggestions: a typed name gives the icons whose names hold it; a suggestion's own uri
 * (content://AUTHORITY/icon/NAME) gives that icon's row.
 */
public class IconSearchProvider extends ContentProvider {
    private static final String[] COLUMNS = {BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_ICON_1, SearchManager.SUGGEST_COLUMN_INTENT_DATA};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        boolean suggest = uri.getPathSegments().contains(SearchManager.SUGGEST_URI_PATH_QUERY);
        // The last segment is the typed text or, for a suggestion uri, the icon name; it is
        // lowercased, and null becomes empty, which in suggest mode matches every icon.
        String query = uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment().toLowerCase();
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (Map.Entry<String, Integer> icon : IconCache.getIcons().entrySet()) {
            String name = icon.getKey();
            if (suggest ? name.contains(query) : name.equals(query)) {
                // The row id is the count before adding, so matches are numbered 0, 1, 2 in map
                // order.
                cursor.addRow(new Object[]{cursor.getCount(), name, icon.getValue(),
                        "content://" + uri.getAuthority() + "/icon/" + name});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return SearchManager.SUGGEST_MIME_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
