/*
 * Shows the loaded icon drawables in a four-column grid; a tap applies an icon only while
 * PremiumState reports the icons as open.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import icons.IconCache;
import icons.PremiumState;

import picker.IconApplier;

import java.util.ArrayList;
import java.util.List;

/** The grid of the pack's icons; as a launcher's picker, a tap hands the icon back. */
public class IconsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A snapshot taken when the view is created: if IconCache has not finished loading, the
        // grid stays empty until the view is recreated.
        List<Integer> icons = new ArrayList<>(IconCache.getIcons().values());
        GridView grid = new GridView(inflater.getContext());
        grid.setNumColumns(4);
        // Resource 0 is never inflated, because getView builds or reuses a plain ImageView for
        // each drawable id.
        grid.setAdapter(new ArrayAdapter<Integer>(inflater.getContext(), 0, icons) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView icon = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
                icon.setImageResource(getItem(position));
                return icon;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (PremiumState.isIconsOpen()) {
                // The same list backs the adapter, so the position maps straight to the tapped
                // drawable id; when the icons are not open the tap does nothing.
                IconApplier.apply(getActivity(), icons.get(position));
            }
        });
        return grid;
    }
}
