/*
 * Home screen: a padded text view showing the app name, then its description.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lornetro.cadrex.R;

public class HomeFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setPadding(48, 48, 48, 48);
        // Two newlines leave one empty line between the name and the description.
        text.setText(getString(R.string.app_name) + "\n\n" + getString(R.string.app_description));
        return text;
    }
}
