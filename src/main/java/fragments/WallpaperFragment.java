/*
 * Shows a two-column grid of wallpaper thumbnails taken from a serialized list in the fragment's
 * arguments and opens the tapped one full screen. The adapter loads each thumbnail through the
 * shared ImageLoader, which App sets to cache in memory and on disk, and the click handler passes
 * the same list entry to the full-screen activity.
 */
package fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.lornetro.cadrex.WallpaperFullActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import wallpaper.WallpaperData;

import java.util.ArrayList;

/** The wallpapers of argument "WallpaperFrag_data"; a tap opens one full screen. */
public class WallpaperFragment extends Fragment {
    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold this key; the same list backs the adapter and the click handler,
        // so positions match.
        ArrayList<WallpaperData> walls = (ArrayList<WallpaperData>) getArguments().getSerializable("WallpaperFrag_data");
        GridView grid = new GridView(inflater.getContext());
        grid.setNumColumns(2);
        grid.setAdapter(new ArrayAdapter<WallpaperData>(inflater.getContext(), 0, walls) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused and only its image is replaced; the layout resource 0
                // is never inflated because getView builds its own views.
                ImageView thumb = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
                // Each cell is 400 pixels tall and fills its column width; CENTER_CROP fills it
                // without distortion.
                thumb.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
                thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.getInstance().displayImage(getItem(position).url, thumb);
                return thumb;
            }
        });
        // The tapped WallpaperData goes to the full-screen activity as a Serializable extra.
        grid.setOnItemClickListener((parent, view, position, id) -> startActivity(
                new Intent(getContext(), WallpaperFullActivity.class).putExtra("wallpaper_activity_data", walls.get(position))));
        return grid;
    }
}
