/*
 * Base activity that gives subclasses shared helpers: the app-wide preferences singleton, long
 * snackbars, a purchase that reports its outcome, and intents to view a URL or compose an email.
 */
package app.base;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import billing.Billing;

import com.google.android.material.snackbar.Snackbar;
import com.lornetro.cadrex.R;

import preferences.AppPreferences;

public class BaseActivity extends AppCompatActivity {

    public AppPreferences getPrefs() {
        return AppPreferences.getInstance();
    }

    public void showSnackbar(View view, String text) {
        Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
    }

    public void launchPurchaseFlow(String sku) {
        // Billing.purchase returns its outcome directly, so the message is picked at once:
        // purchase_done on true, purchase_failed otherwise, shown on the window's content root.
        boolean paid = Billing.purchase(sku);
        showSnackbar(findViewById(android.R.id.content), getString(paid ? R.string.purchase_done : R.string.purchase_failed));
    }

    public void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void sendEmail(String to, String subject) {
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to)).putExtra(Intent.EXTRA_SUBJECT, subject));
    }
}
