/*
 * Builds a single retry button that reloads the category feed and, when the load's callback runs,
 * either selects drawer item 300 or shows the no-connection toast.
 */
package core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lornetro.cadrex.MainActivity;
import com.lornetro.cadrex.R;

/** Shown when the wallpaper feed has not loaded: Retry loads it again, then opens the wallpapers or says it failed. */
public class RetryFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Button retry = new Button(inflater.getContext());
        retry.setText(R.string.retry);
        retry.setOnClickListener(v -> CategoryRepository.load(v.getContext(), () -> {
            // isAdded guards against the fragment having been removed while the load ran; a
            // non-null value means the feed arrived, and passing true to setSelection makes the
            // drawer act as if that item had been clicked.
            if (isAdded() && CategoryRepository.getValue() != null) {
                ((MainActivity) getActivity()).getResult().setSelection(300, true);
            } else if (isAdded()) {
                Toast.makeText(getContext(), R.string.noconnection_msg, Toast.LENGTH_SHORT).show();
            }
        }));
        return retry;
    }
}
