/*
 * Robolectric tests for the request, sign-in and purchase screens. The request test registers two
 * launchable apps, checks the fragment's rows survive a reattach and a recreation, then follows
 * both the empty and the ticked send. The sign-in tests set the account Play services reports,
 * press the Google button inside the premium dialog and wait for the stub server to record the
 * registration or for the error log; the purchase test checks the message before and after Billing
 * marks the product paid.
 */
package com.lornetro.cadrex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.afollestad.materialdialogs.MaterialDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import billing.Billing;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RequestJobsTest {

    /**
     * Builds a sign-in account from JSON with a fixed display name and expiry; a null email leaves
     * the email field out entirely.
     */
    private static GoogleSignInAccount account(String email) throws Exception {
        return GoogleSignInAccount.zab("{\"displayName\":\"Ada\"," + (email == null ? "" : "\"email\":\"" + email + "\",")
                + "\"expirationTime\":0,\"obfuscatedIdentifier\":\"7\",\"grantedScopes\":[]}");
    }

    /** The account that Play services holds as signed in (none for null), as its sign-in screen keeps it. */
    private static void signedInAccount(MainActivity activity, GoogleSignInAccount account) {
        if (account == null) {
            zbn.zbc(activity).zbd();
        } else {
            zbn.zbc(activity).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        }
    }

    /** The premium screen's sign-in button: the premium dialog, whose views it returns. */
    private static ViewGroup premiumDialog(MainActivity activity) {
        ViewGroup premium = (ViewGroup) IconJobsTest.open(activity, 605).getView();
        // Child 0 of the premium screen's view is the sign-in button; the dialog's custom view is
        // read from the activity's dialog field.
        premium.getChildAt(0).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (ViewGroup) activity.dialog.getCustomView();
    }

    private static View googleButton(MainActivity activity) {
        // The sign_in_button container holds the clickable view as its first child.
        return ((ViewGroup) premiumDialog(activity).findViewById(R.id.sign_in_button)).getChildAt(0);
    }

    private static boolean signedIn(MainActivity activity) {
        // Idles first so the sign-in outcome has reached the view tree before
        // WallpaperJobsTest.shows searches it for the text.
        shadowOf(Looper.getMainLooper()).idle();
        return WallpaperJobsTest.shows(activity.getWindow().getDecorView(), "You are signed in");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void requestMailsTheTickedAppsThatTheFilterLacks() {
        Intent launchable = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Labels come from the class name's last segment, so the rows read CameraLauncher and
        // Main.
        for (String component : new String[]{"com.android.camera2/com.android.camera.CameraLauncher", "com.example.notes/com.example.notes.Main"}) {
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = component.split("/")[0];
            app.activityInfo.name = component.split("/")[1];
            app.nonLocalizedLabel = app.activityInfo.name.substring(app.activityInfo.name.lastIndexOf('.') + 1);
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launchable, app);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Fragment fragment = IconJobsTest.open(controller.get(), 600);
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        // Detaching and attaching reruns onCreateView on the same instance; the count staying 2
        // shows its lists were cleared first.
        fragments.beginTransaction().detach(fragment).commitNow();
        fragments.beginTransaction().attach(fragment).commitNow();
        assertEquals(2, ((ListView) ((ViewGroup) fragment.getView()).getChildAt(1)).getCount());
        // Recreation builds a fresh fragment through the no-arg constructor, which still lists
        // both rows.
        MainActivity activity = controller.recreate().get();
        ViewGroup request = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        ListView apps = (ListView) request.getChildAt(1);
        assertEquals(2, apps.getCount());
        int notes = ((ArrayAdapter<String>) apps.getAdapter()).getPosition("Main");

        // Child 0 is the send button; with nothing ticked it only toasts and starts nothing.
        request.getChildAt(0).performClick();
        assertEquals("Tick the apps to request first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Ticking the notes row, found by its label's position, makes the mail body exactly that
        // label, its flattened component and a blank line.
        apps.performItemClick(null, notes, notes);
        request.getChildAt(0).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:icons@cadrex.example", mail.getDataString());
        assertEquals("Main\ncom.example.notes/com.example.notes.Main\n\n", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void signInRegistersWithTheServerAndClosesTheDialog() throws Exception {
        MainActivity activity = IconJobsTest.start(new Intent(Intent.ACTION_MAIN));
        // With no account held, the button must start the sign-in activity for result with request
        // code 9001.
        signedInAccount(activity, null);
        googleButton(activity).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, signIn.requestCode);
        assertTrue(signIn.intent.getComponent().getClassName().endsWith("SignInHubActivity"));

        // A successful result carrying an account lets the activity register it; the stub server
        // records the registration as name followed by the email in angle brackets, and the dialog
        // closes.
        Intent result = new Intent().putExtra("googleSignInAccount", account("ada@example.com"))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(activity).receiveResult(signIn.intent, android.app.Activity.RESULT_OK, result);
        TestApp.waitFor(() -> signedIn(activity));
        assertTrue(StubServer.registrations.contains("Ada <ada@example.com>"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSignedInAccountRegistersAtOnceAndARefusalIsLogged() throws Exception {
        MainActivity activity = IconJobsTest.start(new Intent(Intent.ACTION_MAIN));
        // The dialog's cancel button closes it without signing in.
        premiumDialog(activity).findViewById(R.id.btn_signin_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // An account already held is registered without starting the sign-in screen; lacking an
        // email, the refusal reaches ErrorLogger with a message containing 400, and the screen
        // does not show signed in.
        signedInAccount(activity, account(null));
        googleButton(activity).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        TestApp.waitFor(() -> !ShadowLog.getLogsForTag("ErrorLogger").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("ErrorLogger").get(0).throwable.getMessage().contains("400"));
        assertFalse(signedIn(activity));

        // With an email the same press registers straight away.
        signedInAccount(activity, account("bo@example.com"));
        googleButton(activity).performClick();
        TestApp.waitFor(() -> signedIn(activity));
        assertTrue(StubServer.registrations.contains("Ada <bo@example.com>"));
    }

    @Test
    public void purchaseIsUnpaidUnlessTheBillingStandInSaysPaid() {
        MainActivity activity = IconJobsTest.start(new Intent(Intent.ACTION_MAIN));
        ViewGroup premium = (ViewGroup) IconJobsTest.open(activity, 605).getView();
        // Child 1 of the premium screen is the purchase button; until Billing marks
        // premium_request paid, it reports that the purchase did not go through.
        premium.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WallpaperJobsTest.shows(activity.getWindow().getDecorView(), "The purchase did not go through"));

        Billing.setPaid("premium_request");
        premium.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WallpaperJobsTest.shows(activity.getWindow().getDecorView(), "Purchase complete"));
    }
}
