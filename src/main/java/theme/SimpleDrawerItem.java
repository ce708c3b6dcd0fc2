/*
 * Secondary drawer item whose only setup is its label, taken from the drawer_faq string.
 */
package theme;

import com.lornetro.cadrex.R;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;

/** The drawer's FAQ entry. */
public class SimpleDrawerItem extends SecondaryDrawerItem {
    public SimpleDrawerItem() {
        withName(R.string.drawer_faq);
    }
}
