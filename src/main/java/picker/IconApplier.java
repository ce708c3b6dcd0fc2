package picker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;

/** Hands the chosen icon back to the launcher that asked for it. */
public final class IconApplier {
    public static void apply(Activity activity, int drawableId) {
        Intent result = new Intent();
        result.putExtra("icon", BitmapFactory.decodeResource(activity.getResources(), drawableId));
        result.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, drawableId));
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
