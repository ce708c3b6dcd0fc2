/*
 * Lists the supported launchers and, on a tap, checks that the chosen one is installed and sends
 * it an intent naming this app as its icon theme. NAMES and PACKAGES are parallel arrays indexed
 * by the list position.
 */
package fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lornetro.cadrex.R;

/** The launchers this pack applies to: a tap sends that launcher's own apply intent. */
public class LauncherFragment extends Fragment {
    /**
     * Each index must line up across both arrays and with the intent chosen in apply.
     */
    private static final String[] NAMES = {"Nova", "ADW"};
    private static final String[] PACKAGES = {"com.teslacoilsw.launcher", "org.adw.launcher"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, NAMES));
        list.setOnItemClickListener((parent, view, position, id) -> apply(position));
        return list;
    }

    private void apply(int launcher) {
        try {
            // Used only as an installed check: a missing package throws, and the catch shows a
            // toast with that launcher's name instead of sending anything.
            requireContext().getPackageManager().getPackageInfo(PACKAGES[launcher], 0);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getContext(), getString(R.string.launcher_missing, NAMES[launcher]), Toast.LENGTH_SHORT).show();
            return;
        }
        String pack = requireContext().getPackageName();
        // Index 0 gets its own action with a type and a package extra; any other index gets the
        // second action carrying only the package name.
        Intent intent = launcher == 0
                ? new Intent("com.teslacoilsw.launcher.APPLY_ICON_THEME")
                .putExtra("com.teslacoilsw.launcher.extra.ICON_THEME_TYPE", "GO")
                .putExtra("com.teslacoilsw.launcher.extra.ICON_THEME_PACKAGE", pack)
                : new Intent("org.adw.launcher.SET_THEME").putExtra("org.adw.launcher.theme.NAME", pack);
        // setPackage limits delivery to the chosen launcher.
        startActivity(intent.setPackage(PACKAGES[launcher]));
    }
}
