/*
 * Builds a vertical pair of buttons whose clicks are forwarded to the host activity through the
 * nested listener interface; the fragment keeps no state of its own.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.lornetro.cadrex.R;

/** Premium icon requests: sign in, or buy them; the hosting activity does both. */
public class PremiumRequestFragment extends Fragment {

    public interface PremiumRequestListener {
        void onPremiumRequested();

        void onPurchase(String sku);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must implement PremiumRequestListener, or this cast throws
        // ClassCastException when the view is created; the one reference serves both buttons.
        PremiumRequestListener listener = (PremiumRequestListener) getActivity();
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        Button signIn = new Button(inflater.getContext());
        signIn.setText(R.string.premium_sign_in);
        signIn.setOnClickListener(v -> listener.onPremiumRequested());
        Button buy = new Button(inflater.getContext());
        buy.setText(R.string.premium_buy);
        // The SKU comes from the premium_sku string resource, read on each click.
        buy.setOnClickListener(v -> listener.onPurchase(getString(R.string.premium_sku)));
        layout.addView(signIn);
        layout.addView(buy);
        return layout;
    }
}
