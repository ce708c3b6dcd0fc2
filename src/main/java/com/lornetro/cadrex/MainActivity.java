/*
 * Hosts a navigation drawer whose item identifiers pick the fragment shown in the content frame,
 * and also opens screens in response to incoming intents: search-result views, set-wallpaper
 * requests and launcher icon-pick actions. Drawer clicks, intents and back presses all lead to
 * replaceFragment, which swaps the fragment, sets how the app bar is expanded and updates the
 * action bar title. The current drawer identifier is kept in selectedId, which is saved and
 * restored along with node, while static WallpaperState and PremiumState flags carry screen modes
 * between this activity and its fragments. onCreate must set up the toolbar and action bar before
 * initDrawer and handleIntent, because both depend on them. A Google sign-in chain runs from the
 * premium dialog through onActivityResult to a remote registration that dismisses the dialog on
 * success.
 */
package com.lornetro.cadrex;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.appcompat.app.ActionBar;

import app.base.BaseActivity;

import com.lornetro.cadrex.data.DatabaseObserver;
import com.lornetro.cadrex.data.RemoteRepository;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;

import core.CategoryNode;
import core.CategoryRepository;
import core.LoadingFragment;
import core.NetworkUtils;
import core.RetryFragment;

import crash.ErrorLogger;

import com.afollestad.materialdialogs.Theme;
import com.afollestad.materialdialogs.MaterialDialog;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;

import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;

import fragments.HomeFragment;
import fragments.IconsFragment;
import fragments.LauncherFragment;
import fragments.PremiumRequestFragment;
import fragments.RequestFragment;
import fragments.WallpaperFragment;

import icons.IconCache;
import icons.PremiumState;

import picker.IconApplier;

import preferences.AppPreferences;

import state.WallpaperState;

import theme.SimpleDrawerItem;
import theme.ThemeHelper;
import theme.ThemeUtils;

import java.util.ArrayList;

/**
 * The main activity where most, if not all, the user interaction will be at.
 * Contains the navigation drawer that handles the navigation between {@link HomeFragment},
 * {@link LauncherFragment}, {@link WallpaperFragment} and {@link IconsFragment}
 */


public final class MainActivity extends BaseActivity implements PremiumRequestFragment.PremiumRequestListener, RequestFragment.RequestListener {

    /**
     * Shared preferences singleton; showChangelog uses it to record that the changelog was shown.
     */
    public final AppPreferences prefs = AppPreferences.getInstance();
    /**
     * Sent as the "screen" parameter in the no-connection analytics events.
     */
    public final String TAG = "MainActivity";
    /**
     * Set to this activity in onCreate, and used to reach the window when restoring system bar
     * colors.
     */
    public Activity currentActivity;
    public Drawer result;
    public AppBarLayout mAppbar;
    public CoordinatorLayout coordinatorLayout;
    /**
     * Holds the last flag passed to replaceFragment; true expands the app bar and false collapses
     * it.
     */
    public boolean addToBackStack;
    public boolean fragmentSwapped;
    public DrawerLayout drawerLayout;
    public CategoryNode node;
    public ArrayList<CategoryNode> categories;
    public LayoutTransition layoutTransition;

    /**
     * Bundle key under which node is saved in onSaveInstanceState and read back in onCreate.
     */
    public final String listCacheKey = "list_cache";
    /**
     * Identifier of the current drawer item. The default of 100 matches the Home item and the
     * drawer's withSelectedItem(100). Clicks compare against it to decide whether to close the
     * drawer or navigate.
     */
    public long selectedId = 100L;
    public AccountHeader headerResult;
    public Toolbar toolbar;
    /**
     * Bundle key for selectedId, written in onSaveInstanceState and read in
     * onRestoreInstanceState.
     */
    public final String stateSelectedKey = "state_selected";
    /**
     * Obtained while the activity is constructed; used for the first HomeFragment commit and for
     * popping the full-screen wallpaper entry.
     */
    public final FragmentManager fragmentManager = getSupportFragmentManager();
    public ActionBar actionBar;
    /**
     * Runs the delayed 2000 ms switches from LoadingFragment to IconsFragment; its pending
     * callbacks are removed in onDestroy.
     */
    public final Handler handler = new Handler();
    /**
     * Maps a clicked drawer identifier to an action. The only path that returns true is the one
     * that closes the drawer itself; every other path returns false and leaves closing to the
     * drawer library.
     */
    public Drawer.OnDrawerItemClickListener drawerItemListener = (view, i, iDrawerItem) -> {
        if (iDrawerItem != null) {
            boolean menuSelected = selectedId == iDrawerItem.getIdentifier();
            // The non-short-circuit & evaluates all three tests, and the result is true only for a
            // re-tap of the current item below 500 other than 400. For example, tapping Home (100)
            // while on Home just closes the drawer, while re-tapping Icons (400) or Request (600)
            // navigates again.
            boolean shouldCloseDrawer = menuSelected & selectedId != 400L & selectedId < 500L;
            if (shouldCloseDrawer) {
                result.closeDrawer();
                return true;
            } else {
                Fragment fragment;
                String tag;
                String title;
                // selectedId changes before any branch runs, so branches that return early without
                // swapping a fragment still leave it at the tapped identifier.
                selectedId = iDrawerItem.getIdentifier();

                // When a full-screen wallpaper is showing, its back-stack entry is popped and the
                // toolbar, status bar and navigation bar colors are restored before navigating
                // away, as onBackPressed also does.
                if (WallpaperState.isActive()) {
                    fragmentManager.popBackStackImmediate();
                    WallpaperState.setActive(false);
                    toolbar.setBackgroundColor(getResources().getColor(R.color.actionbar_bg));
                    Window window = currentActivity.getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    result.getDrawerLayout().setStatusBarBackgroundColor(getResources().getColor(R.color.statusbar_bg));
                    window.setNavigationBarColor(getResources().getColor(R.color.navbar_bg));
                }

                if (iDrawerItem.getIdentifier() == 100) {
                    fragment = new HomeFragment();
                    tag = "HomeFrag";
                    title = getString(R.string.drawer_home);
                } else if (iDrawerItem.getIdentifier() == 200) {
                    fragment = new LauncherFragment();
                    tag = "LauncherFrag";
                    title = getString(R.string.drawer_apply);
                } else if (iDrawerItem.getIdentifier() == 300) {
                    // Wallpapers open only when the network is connected and categories are
                    // loaded. The first category's data is passed under "WallpaperFrag_data";
                    // otherwise a no-connection dialog appears and no fragment is swapped.
                    if (NetworkUtils.isConnected(this) && CategoryRepository.getValue() != null) {
                        fragment = new WallpaperFragment();
                        tag = "wallpaper";
                        title = getString(R.string.drawer_wallpapers);
                        Bundle bundle = new Bundle();
                        categories = CategoryRepository.getValue();
                        node = categories.get(0);
                        bundle.putSerializable("WallpaperFrag_data", node.data);
                        fragment.setArguments(bundle);
                    } else {
                        new MaterialDialog.Builder(this)
                                .title(getString(R.string.noconnection))
                                .content(getString(R.string.noconnection_msg))
                                .positiveText("Okay")
                                .positiveColor(getResources().getColor(R.color.theme))
                                .callback(
                                        new MaterialDialog.ButtonCallback() {
                                            @Override
                                            public void onPositive(MaterialDialog dialog) {
                                                // The analytics event is sent only when the usage
                                                // preference is enabled; the dialog is dismissed
                                                // either way.
                                                final boolean trackingEnabled = getPrefs().getPrefUsage();
                                                if (trackingEnabled) {
                                                    Bundle params = new Bundle();
                                                    params.putString("apply_wallpaper", "no_connection");
                                                    params.putString("screen", TAG);
                                                    AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP).logEvent("apply_wallpaper", params);
                                                }
                                                dialog.dismiss();
                                            }
                                        })
                                .theme(getDialogTheme())
                                .build().show();
                        return false;
                    }
                } else if (iDrawerItem.getIdentifier() == 400) {
                    // If the icon cache is not loaded yet, LoadingFragment is shown and
                    // IconsFragment replaces it after a fixed 2000 ms. That delay does not check
                    // whether the cache has finished loading.
                    if (IconCache.isLoaded()) {
                        fragment = new IconsFragment();
                        tag = "IconsFrag";
                        title = getString(R.string.drawer_icons);
                    } else {
                        replaceFragment(new LoadingFragment(), "loading", true, "Loading");
                        handler.postDelayed(() -> replaceFragment(new IconsFragment(), "IconsFrag", true, getString(R.string.drawer_icons)), 2000);
                        return false;
                    }
                } else if (iDrawerItem.getIdentifier() == 500) {
                    // Opens a separate activity instead of a fragment, so the content frame and
                    // title stay as they are. initDrawer builds item 500 as disabled.
                    Intent intent = new Intent(this, SettingsActivity.class);
                    startActivity(intent);
                    return false;
                } else if (iDrawerItem.getIdentifier() == 600) {
                    // The activity passes itself as the RequestListener, so the fragment's
                    // callbacks come back to onCancel and onReport below.
                    fragment = new RequestFragment(this);
                    tag = "iconrequest";
                    title = getString(R.string.drawer_request);
                } else if (iDrawerItem.getIdentifier() == 601) {
                    showChangelog(true);
                    return false;
                } else if (iDrawerItem.getIdentifier() == 602) {
                    openUrl(getString(R.string.app_faq));
                    return false;
                } else if (iDrawerItem.getIdentifier() == 605) {
                    fragment = new PremiumRequestFragment();
                    tag = "iconpremiumrequest";
                    title = getString(R.string.drawer_request_premium);
                } else if (iDrawerItem.getIdentifier() == 603) {
                    String appEmail = getString(R.string.app_email);
                    sendEmail(appEmail, getString(R.string.app_name));
                    return false;
                } else if (iDrawerItem.getIdentifier() == 604) {
                    openUrl(getString(R.string.app_discord));
                    return false;
                } else if (iDrawerItem.getIdentifier() == 605) {
                    openUrl(getString(R.string.app_twitter));
                    return false;
                } else {
                    return false;
                }
                // Every branch that reaches this line has set fragment, tag and title. Passing
                // true expands the app bar in replaceFragment.
                replaceFragment(fragment, tag, true, title);
            }
        }
        return false;
    };
    public final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * byUser forces the dialog open from the drawer. A separate check on the saved theme version
     * can also show it automatically. In both cases the HTML asset depends on the navigation
     * theme: 0 loads the light page and any other value loads the dark one.
     */
    public final void showChangelog(boolean byUser) {
        SharedPreferences sharedPreferences1 = getSharedPreferences(getResources().getString(R.string.theme_title), MODE_PRIVATE);
        int savedVersion = ThemeHelper.getSavedVersion(this, sharedPreferences1);
        if (byUser) {
            MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                    .title("Changelog")
                    .customView(R.layout.dialog_changelog, true)
                    .positiveText("Close")
                    .theme(getDialogTheme())
                    .build();
            View view = materialDialog.getCustomView();
            WebView changelogView;
            changelogView = view.findViewById(R.id.webview);
            changelogView.getSettings();
            int navigationBarColor = ThemeUtils.getNavigationTheme(this);
            changelogView.setBackgroundColor(getResources().getColor(R.color.transparent));
            if (navigationBarColor == 0) {
                changelogView.loadUrl("file:///android_asset/changelog_light.html");
            } else {
                changelogView.loadUrl("file:///android_asset/changelog_dark.html");
            }
            materialDialog.show();
        }

        // A saved version of 0 marks the changelog as shown and clears its flag in prefs before
        // the dialog is displayed.
        if (savedVersion == 0) {
            prefs.setChangelogShown();
            prefs.clearChangelogFlag();
            MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                    .title("Changelog")
                    .customView(R.layout.dialog_changelog, true)
                    .positiveText("Close")
                    .backgroundColorRes(R.color.transparent)
                    .theme(getDialogTheme())
                    .build();
            View view = materialDialog.getCustomView();
            WebView changelogView;
            changelogView = view.findViewById(R.id.webview);
            changelogView.getSettings();
            int navigationBarColor = ThemeUtils.getNavigationTheme(this);
            changelogView.setBackgroundColor(getResources().getColor(R.color.transparent));
            if (navigationBarColor == 0) {
                changelogView.loadUrl("file:///android_asset/changelog_light.html");
            } else {
                changelogView.loadUrl("file:///android_asset/changelog_dark.html");
            }
            materialDialog.show();
        }
    }

    /**
     * Theme type 0 maps to a light dialog theme and any other value to dark; every dialog in this
     * activity uses it.
     */
    public final Theme getDialogTheme() {
        return ThemeUtils.getThemeType(this) == 0 ? Theme.LIGHT : Theme.DARK;
    }

    public final Drawer getResult() {
        return this.result;
    }

    public final void setResult(Drawer result) {
        this.result = result;
    }

    /**
     * The addToBackStack parameter does not control the back stack; only a tag equal to
     * "wallpaperfull", ignoring case, is pushed. The parameter sets the app bar: true expands it
     * without animation and false collapses it with animation. A null fragment skips the
     * transaction but still updates the app bar and title. A non-null fragment needs a non-null
     * tag, because the tag is compared.
     */
    public final void replaceFragment(Fragment fragment, String tag, boolean addToBackStack, String title) {
        FragmentManager fm = super.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        this.addToBackStack = addToBackStack;
        this.fragmentSwapped = true;

        if (fragment != null) {
            fragmentTransaction.replace(R.id.content_frame, fragment, tag);
            // This back-stack entry is what popBackStackImmediate removes when leaving full-screen
            // wallpaper through the back button or the drawer.
            if (tag.equalsIgnoreCase("wallpaperfull")) {
                fragmentTransaction.addToBackStack(tag);
            }
            // commit throws if the activity state has already been saved. The exception is caught,
            // printed, and sent to ErrorLogger only when usage tracking is enabled, so navigation
            // fails without crashing.
            try {
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
                final boolean trackingEnabled = getPrefs().getPrefUsage();
                if (trackingEnabled) {
                    ErrorLogger.getInstance().log(e);
                }
            }
        }

        if (this.addToBackStack) {
            mAppbar.setExpanded(true, false);
        } else {
            mAppbar.setExpanded(false, true);
        }

        // Requires actionBar, which onCreate sets before any caller can run.
        actionBar.setTitle(title);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for the sign-in request code are passed on to the sign-in handling; every
        // result still reaches the superclass.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checked in order. An open drawer is closed first. A full-screen wallpaper is popped and its
     * colors restored. Any screen other than Home returns to Home. Only on Home does the activity
     * fall back to the default back behavior.
     */
    @Override
    public void onBackPressed() {
        if (getResult().isDrawerOpen()) {
            getResult().closeDrawer();
        } else if (WallpaperState.isActive()) {
            fragmentManager.popBackStackImmediate();
            toolbar.setBackgroundColor(getResources().getColor(R.color.actionbar_bg));
            Window window = currentActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            result.getDrawerLayout().setStatusBarBackgroundColor(getResources().getColor(R.color.statusbar_bg));
            window.setNavigationBarColor(getResources().getColor(R.color.navbar_bg));

            WallpaperState.setActive(false);
            toolbar.setTitle("Wallpaper");
            // Passing false marks Wallpapers as selected without calling drawerItemListener, so
            // the wallpaper list underneath stays as it is.
            result.setSelection(300, false);
        } else if (getResult().getCurrentSelection() != 100) {
            // Passing true calls drawerItemListener, which builds a new HomeFragment through
            // replaceFragment.
            getResult().setSelection(100, true);
            toolbar.setTitle("Home");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCancel() {

    }

    /**
     * The toolbar must become the support action bar before actionBar is read and before
     * initDrawer attaches the drawer toggle to it. handleIntent comes last because its icon-pick
     * path uses the drawer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        setContentView(R.layout.activity_main);

        coordinatorLayout = findViewById(R.id.main_content);

        mAppbar = findViewById(R.id.appbar);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();

        layoutTransition = new LayoutTransition();
        mAppbar.setLayoutTransition(layoutTransition);

        setupViews();

        initDrawer(savedInstanceState);

        // The changelog integer resource is used as a switch: 0 enables the automatic check in
        // showChangelog.
        if (getResources().getInteger(R.integer.changelog) == 0) {
            showChangelog(false);
        }

        // On a fresh start HomeFragment is committed directly, without replaceFragment, so the
        // title and app bar keep their layout defaults. After recreation the framework restores
        // fragments and only node is read back.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().replace(R.id.content_frame, new HomeFragment(), "HomeFrag").commit();
            node = new CategoryNode();
        } else {
            // Cast from the value that onSaveInstanceState stored with putSerializable under
            // listCacheKey.
            node = (CategoryNode) savedInstanceState.get(listCacheKey);
        }

        Intent currentIntent = getIntent();
        handleIntent(currentIntent);
    }

    /**
     * Three independent checks on the intent action: a search-result view, a set-wallpaper
     * request, and launcher icon-pick actions. The pending-wallpaper flag is reset on every call.
     */
    public final void handleIntent(Intent intent) {
        String action = intent.getAction();

        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            // managedQuery returns a cursor whose lifecycle the activity manages, so it is not
            // closed here.
            Cursor cursor = managedQuery(uri, null, null, null, null);

            // In picker mode, set by the icon-pick branch below, the icon resource id from the
            // suggestion row is handed to IconApplier instead of being previewed.
            if (PremiumState.isIconsOpen()) {
                if (cursor != null) {
                    cursor.moveToFirst();
                    // SUGGEST_COLUMN_ICON_1 holds an int drawable resource id, which is applied
                    // directly or shown with setImageResource.
                    final int iconNumber = cursor.getInt(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_ICON_1));
                    IconApplier.apply(this, iconNumber);
                }
            } else {
                // Any failure while reading the row or building the preview, such as a missing
                // column or an empty cursor, is reported with a toast instead of crashing.
                try {
                    cursor.moveToFirst();
                    final int iconNumber = cursor.getInt(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_ICON_1));
                    final String iconName = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));

                    MaterialDialog dialog = new MaterialDialog.Builder(this)
                            .customView(R.layout.dialog_icon, false)
                            .theme(getDialogTheme())
                            .positiveText("Close")
                            .callback(
                                    new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            dialog.dismiss();
                                        }
                                    })
                            .build();

                    View v = dialog.getCustomView();
                    TextView icon_name = v.findViewById(R.id.icon_name);
                    ImageView icon = v.findViewById(R.id.icon);
                    icon_name.setText(iconName);
                    icon.setImageResource(iconNumber);

                    dialog.show();
                } catch (Exception e) {
                    Toast.makeText(this, "No name for this icon!", Toast.LENGTH_SHORT).show();
                }
            }

        }
        // Cleared first so the flag is true only when this intent opens WallpaperFragment in the
        // branch below.
        WallpaperState.setRequestPending(false);
        // A set-wallpaper request has three outcomes: a no-connection dialog, RetryFragment when
        // categories are not loaded, or WallpaperFragment loaded with the first category's data
        // and the pending flag set.
        if (action != null && action.equalsIgnoreCase(Intent.ACTION_SET_WALLPAPER)) {
            if (!NetworkUtils.isConnected(this)) {
                new MaterialDialog.Builder(this)
                        .title(getString(R.string.noconnection))
                        .content(getString(R.string.noconnection_msg))
                        .positiveText("Okay")
                        .positiveColor(getResources().getColor(R.color.theme))
                        .callback(
                                new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        final boolean trackingEnabled = getPrefs().getPrefUsage();
                                        if (trackingEnabled) {
                                            Bundle params = new Bundle();
                                            params.putString("apply_wallpaper", "no_connection");
                                            params.putString("screen", TAG);
                                            AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP).logEvent("apply_wallpaper", params);
                                        }
                                        dialog.dismiss();
                                    }
                                })
                        .theme(getDialogTheme())
                        .build().show();
            } else if (CategoryRepository.getValue() == null) {
                replaceFragment(new RetryFragment(), "retry", true, "Retry");
            } else {
                WallpaperState.setRequestPending(true);
                Fragment fragment = new WallpaperFragment();
                Bundle bundle = new Bundle();
                categories = CategoryRepository.getValue();
                node = categories.get(0);
                bundle.putSerializable("WallpaperFrag_data", node.data);
                fragment.setArguments(bundle);
                replaceFragment(fragment, "wallpaper", true, getString(R.string.drawer_wallpapers));
            }
        }

        // Launcher icon-pick actions open IconsFragment, mark item 400 as selected without calling
        // the click listener, and switch PremiumState into picker mode so later search views apply
        // icons.
        if (action != null && (action.equalsIgnoreCase(Intent.ACTION_GET_CONTENT) ||
                action.equalsIgnoreCase(Intent.ACTION_PICK) ||
                action.equalsIgnoreCase("org.adw.launcher.icons.ACTION_PICK_ICON") ||
                action.equalsIgnoreCase("com.novalauncher.THEME"))) {
            if (IconCache.isLoaded()) {
                replaceFragment(new IconsFragment(), "IconsFrag", true, getString(R.string.drawer_icons));
                setTitle(getResources().getString(R.string.icon_title));
                getResult().setSelection(400, false);
                PremiumState.setIconsOpen(true);
            } else {
                replaceFragment(new LoadingFragment(), "loading", true, "Loading");
                // Same steps as the loaded case, run after the fixed 2000 ms LoadingFragment
                // delay. onDestroy cancels the callback if the activity is destroyed first.
                handler.postDelayed(() -> {
                    replaceFragment(new IconsFragment(), "IconsFrag", true, getString(R.string.drawer_icons));
                    setTitle(getResources().getString(R.string.icon_title));
                    getResult().setSelection(400, false);
                    PremiumState.setIconsOpen(true);
                }, 2000);
            }
        }
    }


    /**
     * Disposing stops registration callbacks from reaching the dialog of a destroyed activity.
     * Removing handler callbacks stops delayed fragment commits after destroy.
     */
    @Override
    public void onDestroy() {
        disposables.dispose();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Incoming intents go through the same routing as the launch intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // recover selection
        selectedId = savedInstanceState.getLong(stateSelectedKey, 0);
        // Passing false restores the highlight without calling drawerItemListener, since the
        // framework has already restored the fragments.
        getResult().setSelection(selectedId, false);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume, so theme changes made in SettingsActivity take effect on
        // return.
        ThemeUtils.applyTheme(this);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // node must be Serializable for this to work.
        outState.putSerializable(listCacheKey, node);
        // add the values which need to be saved from the drawer to the bundle
        outState.putLong(stateSelectedKey, selectedId);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * PremiumRequestFragment callback that starts the sign-in dialog.
     */
    @Override
    public void onPremiumRequested() {
        showPremiumDialog();
    }

    @Override
    public void onPurchase(String sku) {
        // Hands the product id to the purchase flow supplied by the activity's base class.
        launchPurchaseFlow(sku);
    }

    @Override
    public void onReport(StringBuilder text) {
    }

    /**
     * The drawer background follows the themetype integer resource, 0 for light and anything else
     * for dark. Item identifiers must match the branches in drawerItemListener: 500, 601 and 602
     * are built disabled, and long clicks are consumed by returning true. withSavedInstance
     * restores the header and drawer state after recreation.
     */
    public final void initDrawer(Bundle savedInstanceState) {
        int drawerToColor;
        if (getResources().getInteger(R.integer.themetype) == 0) {
            drawerToColor = R.color.navigation_background_light;
        } else {
            drawerToColor = R.color.navigation_background_dark;
        }

        // Create the AccountHeader
        headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withSelectionListEnabledForSingleProfile(false)
                .withProfileImagesVisible(false)
                .withHeaderBackground(getResources().getDrawable(R.drawable.app_drawer_header))
                .addProfiles(
                        new ProfileDrawerItem()
                                .withName(getResources().getString(R.string.app_name)))
                .withCurrentProfileHiddenInList(false)
                .withSavedInstance(savedInstanceState)
                .withSelectionFirstLineShown(false)
                .withSelectionSecondLineShown(false)
                .withProfileImagesClickable(false)
                .withTranslucentStatusBar(false)
                .build();

        //Create the drawer
        setResult(new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withActionBarDrawerToggleAnimated(true)
                .withSelectedItem(100)
                .withAccountHeader(headerResult)
                .withSliderBackgroundColorRes(drawerToColor)
                .addDrawerItems(
                        new PrimaryDrawerItem()
                                .withName(R.string.drawer_home)
                                .withIcon(R.drawable.app_ic_slide_home_dark)
                                .withSelectable(true)
                                .withIdentifier(100)
                                .withEnabled(true),
                        new PrimaryDrawerItem()
                                .withName(R.string.drawer_apply)
                                .withIcon(R.drawable.app_ic_slide_apply_dark)
                                .withSelectable(true)
                                .withIdentifier(200)
                                .withEnabled(true),
                        new PrimaryDrawerItem()
                                .withName(R.string.drawer_wallpapers)
                                .withIcon(R.drawable.app_ic_slide_wallpaper_dark)
                                .withSelectable(true)
                                .withIdentifier(300)
                                .withEnabled(true),
                        new PrimaryDrawerItem()
                                .withName(R.string.drawer_icons)
                                .withIcon(R.drawable.app_ic_slide_icons_dark)
                                .withSelectable(true)
                                .withIdentifier(400)
                                .withEnabled(true),
                        new PrimaryDrawerItem()
                                .withName(R.string.drawer_settings)
                                .withIcon(R.drawable.app_ic_slide_settings_dark)
                                .withSelectable(true)
                                .withIdentifier(500)
                                .withEnabled(false),
                        new PrimaryDrawerItem()
                                .withName(R.string.drawer_request_premium)
                                .withIcon(R.drawable.app_ic_slide_requestp_dark)
                                .withSelectable(true)
                                .withIdentifier(605)
                                .withEnabled(true),
                        new DividerDrawerItem(),
                        new SecondaryDrawerItem()
                                .withName(R.string.drawer_request)
                                .withIdentifier(600)
                                .withEnabled(true),
                        new SecondaryDrawerItem()
                                .withName(R.string.drawer_changelog)
                                .withIdentifier(601)
                                .withEnabled(false),
                        new SimpleDrawerItem()
                                .withIdentifier(602)
                                .withEnabled(false)
                )
                .withOnDrawerItemLongClickListener((v, i, drawerItem) -> true)
                .withOnDrawerItemClickListener(drawerItemListener)
                .withSavedInstance(savedInstanceState)
                .withShowDrawerOnFirstLaunch(true)
                .build());

        // Cached from the built drawer.
        drawerLayout = getResult().getDrawerLayout();

    }

    public final void setupViews() {
    }


    public GoogleSignInClient mSignInClient;
    public MaterialDialog dialog;

    /**
     * The dialog is not cancelable, so it closes only through its cancel button or onSignedIn. It
     * is stored in the dialog field so those later calls can dismiss it. The sign-in button's
     * color scheme follows theme type 0 for light and anything else for dark.
     */
    public final void showPremiumDialog() {
        MaterialDialog dialog;

        dialog = new MaterialDialog.Builder(this)
                .customView(R.layout.dialog_icon_premium, false)
                .cancelable(false)
                .theme(getDialogTheme())
                .build();
        this.dialog = dialog;

        dialog.show();

        View v = dialog.getCustomView();
        Button btnCancel = v.findViewById(R.id.btn_signin_cancel);
        btnCancel.setOnClickListener(view -> dismissSignInDialog());
        SignInButton btnLogin = v.findViewById(R.id.sign_in_button);
        if (ThemeUtils.getThemeType(this) == 0) {
            btnLogin.setColorScheme(SignInButton.COLOR_LIGHT);
        } else {
            btnLogin.setColorScheme(SignInButton.COLOR_DARK);
        }
        btnLogin.setSize(SignInButton.SIZE_STANDARD);
        btnLogin.setOnClickListener(view -> startGoogleSignIn());
    }

    /**
     * Uses the dialog field, so showPremiumDialog must have run first.
     */
    private void dismissSignInDialog() {
        dialog.dismiss();
    }

    /**
     * Request code that onActivityResult matches to route the sign-in result.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Needs mSignInClient, which only signIn assigns; the result comes back through
     * onActivityResult.
     */
    public final void launchSignIn() {
        Intent signInIntent = mSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * A previously signed-in account skips the sign-in screen and goes straight to registration.
     * Otherwise a client requesting the email scope is built and the sign-in activity is launched.
     */
    public final void signIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account == null) {
            // Configure Google Sign In
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            mSignInClient = GoogleSignIn.getClient(this, gso);
            launchSignIn();
        } else {
            handleSignInAccount(account);
        }
    }

    private void startGoogleSignIn() {
        signIn();
    }

    /**
     * getResult(ApiException.class) throws the ApiException when sign-in failed. The user then
     * sees a snackbar and the premium dialog stays open for another attempt.
     */
    public final void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            handleSignInAccount(account);
        } catch (ApiException e) {
            e.getStatusCode();
            showSnackbar(findViewById(android.R.id.content), getString(R.string.sign_in_failed));
        }
    }

    /**
     * Only the display name and email are passed on; a null account does nothing.
     */
    public final void handleSignInAccount(GoogleSignInAccount account) {
        if (account != null) {
            String personName = account.getDisplayName();
            account.getGivenName();
            account.getFamilyName();
            String personEmail = account.getEmail();
            account.getId();
            account.getPhotoUrl();

            registerUser(personName, personEmail);
        }
    }

    /**
     * The subscription is added to disposables so onDestroy can cancel it. Success leads to
     * onSignedIn, and errors go to DatabaseObserver's shared error subscriber.
     */
    public final void registerUser(String name, String email) {
        disposables.add(
                RemoteRepository.register(name, email)
                        .subscribe(
                                () -> onRegisterSuccess(), DatabaseObserver.getErrorSubscriber())
        );
    }

    private void onRegisterSuccess() {
        onSignedIn();
    }

    /**
     * Dismisses the premium dialog stored by showPremiumDialog.
     */
    public final void onSignedIn() {
        showSnackbar(findViewById(android.R.id.content), getString(R.string.signed_in_snackbar));
        dialog.dismiss();
    }

    /**
     * Static instance of a nested class that has no members.
     */
    public static final Companion companion = new Companion();

    public static final class Companion {
        public Companion() {
        }
    }
}
