/*
 * Hosts the bottom-navigation screen and keeps the nav bar visible only on its five top-level
 * destinations. The bar is also hidden while the soft keyboard is open. On every resume it
 * connects to the billing client, and the purchase result decides whether a large banner ad is
 * loaded. The exitWithoutAd flag and the adLayout view are shared between the billing callback,
 * loadAdView and onBackPressed, which picks the exit dialog. A static instance field is set in
 * onCreate and cleared in onDestroy. onDestroy can relaunch the activity toward the settings
 * destination.
 */
package com.ixrotix.coinnow.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixrotix.base.util.PreferenceStore;
import com.ixrotix.base.view.DialogHelper;
import com.ixrotix.coinnow.R;
import com.ixrotix.coinnow.base.ThemedActivity;

import app.result.AndroidExtensionsKt;
import app.util.AppInfo;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class NewMainActivity extends ThemedActivity {
    /**
     * Holds this activity only between the start of onCreate and onDestroy, and is null outside
     * that span.
     */
    private static NewMainActivity instance;
    public static final Companion Companion = new Companion(null);
    private View adLayout;
    /**
     * Set only by finishAndRestart; onDestroy checks it to launch a fresh copy.
     */
    private boolean restartOnDestroy;
    /**
     * Created lazily on the first findCachedViewById call.
     */
    private HashMap<Integer, View> viewCache;
    /**
     * Starts true and is cleared by loadAdView. The billing callback sets it to true again when
     * the first purchase has SKU "p0001" or setup fails. True chooses the plain exit dialog; false
     * chooses the dialog that embeds adLayout.
     */
    private boolean exitWithoutAd = true;

    /**
     * Static accessor used from the exit dialog callback; it returns null until loadAdView has run
     * once.
     */
    public static final View getAdLayout(NewMainActivity activity) {
        return activity.adLayout;
    }

    public static final NewMainActivity getInstance() {
        return instance;
    }

    public static final void showAd(NewMainActivity activity) {
        activity.loadAdView();
    }

    /**
     * Each call inflates a new parentless ad layout and releases the previous layout's AdView. It
     * then stores the new layout in adLayout and starts an ad request. Clearing exitWithoutAd
     * first makes the next back press on a top-level destination use the ad dialog.
     */
    private final void loadAdView() {
        exitWithoutAd = false;
        LayoutInflater inflater = getLayoutInflater();
        AdView adView = null;
        View layout = inflater.inflate(R.layout.view_ad_large, null);
        if (adLayout != null) {
            // The ad view being replaced is released.
            ((AdView) adLayout.findViewById(R.id.adView)).destroy();
        }
        adLayout = layout;
        if (layout != null) {
            adView = (AdView) layout.findViewById(R.id.adView);
        }
        if (adView != null) {
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Infers the keyboard height on each layout pass as the root view height minus the bottom of
     * the visible window frame. For example, with a root of 2000 and a visible bottom of 1200 the
     * height is 800; rising from a baseline of 0 hides the bar. A later pass giving 2000 - 2000 =
     * 0 shows the bar again.
     */
    private final void setupKeyboardListener() {
        View container = findCachedViewById(R.id.container);
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int previousKeyboardHeight = -1;

            @Override
            public void onGlobalLayout() {
                Rect visibleFrame = new Rect();
                findCachedViewById(R.id.container).getWindowVisibleDisplayFrame(visibleFrame);
                try {
                    NavDestination destination = Navigation.findNavController(NewMainActivity.this, R.id.nav_host_fragment).getCurrentDestination();
                    Integer destinationId = destination != null ? destination.getId() : null;
                    // Only the five bottom-nav destinations are measured. Elsewhere the
                    // destination listener keeps the bar hidden, and the baseline is left
                    // untouched.
                    if (destinationId != null && (destinationId == R.id.navigation_home
                            || destinationId == R.id.navigation_asset
                            || destinationId == R.id.navigation_settings
                            || destinationId == R.id.navigation_chat
                            || destinationId == R.id.navigation_notifications)) {
                        View rootView = findCachedViewById(R.id.container).getRootView();
                        int keyboardHeight = rootView.getHeight() - visibleFrame.bottom;

                        // The first measurement only records a baseline (-1 until then), which
                        // may be zero. Visibility is touched only when the height changes.
                        if (previousKeyboardHeight != -1) {
                            if (previousKeyboardHeight > keyboardHeight) {
                                AndroidExtensionsKt.createLogger(this).info("keyboard off!");
                                // The zero-delay post makes the bar reappear after the current
                                // layout callback returns rather than during it.
                                new Handler(Looper.getMainLooper()).postDelayed(() ->
                                        findCachedViewById(R.id.nav_view).setVisibility(View.VISIBLE), 0L);
                            } else if (previousKeyboardHeight < keyboardHeight) {
                                AndroidExtensionsKt.createLogger(this).info("keyboard on!");
                                findCachedViewById(R.id.nav_view).setVisibility(View.GONE);
                            }
                        }
                        // The baseline is updated even when the height is unchanged, so equal
                        // heights cause no visibility change.
                        previousKeyboardHeight = keyboardHeight;
                    }
                } catch (Exception e) {
                    // A failure such as findNavController finding no controller only prints the
                    // stack trace, and the baseline is not updated for that pass.
                    e.printStackTrace();
                }
            }
        });
    }

    private final void handlePush() {
        // Push intents need no extra handling here.
    }

    /**
     * Looks a view up once and reuses it afterwards. A null result is stored, but it still
     * triggers a new findViewById on the next call because get returns null.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Called from every onResume and opens a new billing connection each time. The callback then
     * decides whether an ad is loaded and what exitWithoutAd ends up as.
     */
    public final void queryPurchases() {
        getCoinnowApplication().getBillingClient().startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // The billing client is ready. You can query purchases here.
                AndroidExtensionsKt.createLogger(this).debug("########################## " + "onBillingSetupFinished - " + result.getResponseCode());
                // Response code 0 is the billing library's OK result and 3 is BILLING_UNAVAILABLE.
                if (result.getResponseCode() == 0) {
                    Purchase.PurchasesResult purchaseResult = getCoinnowApplication().getBillingClient().queryPurchases("inapp");
                    AndroidExtensionsKt.createLogger(this).debug("########################## " + "purchase responseCode : " + purchaseResult.getResponseCode());
                    if (purchaseResult.getResponseCode() == 0) {
                        try {
                            if (purchaseResult.getPurchasesList() != null) {
                                List<Purchase> purchases = purchaseResult.getPurchasesList();
                                Iterator<Purchase> iterator = purchases.iterator();
                                // Only the first purchase is checked.
                                if (iterator.hasNext()) {
                                    // When the list has any entry, the callback returns after
                                    // checking this first purchase, whether or not it matches, and
                                    // no ad is loaded on this path.
                                    Purchase purchase = iterator.next();
                                    AndroidExtensionsKt.createLogger(this).debug("########################## " + "purchase : " + purchase.toString());
                                    if ("p0001".equals(purchase.getSku())) {
                                        //횟수 p0001에 대한 구매내역 있음 - 광고 제거
                                        AndroidExtensionsKt.createLogger(this).debug("########################## " + "광고 제거 구매자");
                                        setExitWithoutAd(true);
                                    }
                                    return;
                                }
                            }
                            AndroidExtensionsKt.createLogger(this).debug("########################## " + "p0001에 대한 구매내역 조회 안됨 - 광고 실행");
                            // Reached only when the purchase list is null or empty.
                            NewMainActivity.showAd(NewMainActivity.this);
                        } finally {
                            AndroidExtensionsKt.createLogger(this).debug("########################## " + "billingClient.endConnection()");
                        }
                        // Returning here skips the shared showAd below, which the other paths
                        // reach.
                        return;
                    }
                    //구매내역 없음 - 광고 실행
                    AndroidExtensionsKt.createLogger(this).debug("########################## " + "구매내역 없음 - 광고 실행");
                } else if (result.getResponseCode() == 3) {
                    // When billing is unavailable, control falls through to the shared showAd call
                    // below.
                    AndroidExtensionsKt.createLogger(this).debug("########################## " + "BILLING_UNAVAILABLE");
                } else {
                    //인앱 결재 실패 - 광고 미실행
                    AndroidExtensionsKt.createLogger(this).debug("########################## " + "연결 실패");
                    // Any other setup result leaves the activity with the plain exit dialog and
                    // loads no ad.
                    setExitWithoutAd(true);
                    return;
                }
                // Reached when the purchase query fails or billing is unavailable.
                NewMainActivity.showAd(NewMainActivity.this);
            }

            @Override
            public void onBillingServiceDisconnected() {
                AndroidExtensionsKt.createLogger(this).debug("########################## " + "onBillingServiceDisconnected");
            }
        });
    }

    public final boolean isExitWithoutAd() {
        return exitWithoutAd;
    }

    /**
     * onDestroy sees the flag and starts a new instance with option "change_night_mode", which
     * onCreate sends to the settings destination.
     */
    public final void finishAndRestart() {
        restartOnDestroy = true;
        finish();
    }

    public final void setExitWithoutAd(boolean exitWithoutAd) {
        this.exitWithoutAd = exitWithoutAd;
    }

    @Override
    public void onBackPressed() {
        // A null destination or any destination outside the five bottom-nav ids gets the default
        // back behaviour. On those five, a close confirmation is shown instead, chosen by
        // exitWithoutAd.
        NavDestination destination = Navigation.findNavController(this, R.id.nav_host_fragment).getCurrentDestination();
        Integer destinationId = destination != null ? destination.getId() : null;
        if (destinationId == null || (destinationId != R.id.navigation_home
                && destinationId != R.id.navigation_asset
                && destinationId != R.id.navigation_settings
                && destinationId != R.id.navigation_chat
                && destinationId != R.id.navigation_notifications)) {
            super.onBackPressed();
        } else if (exitWithoutAd) {
            new DialogHelper(this).buildTitledDialog(
                    getString(R.string.app_name),
                    getString(R.string.message_app_close),
                    getString(R.string.text_finish),
                    getString(R.string.text_cancel),
                    (dialog, which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            finish();
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            dialog.dismiss();
                        }
                    });
        } else {
            new DialogHelper(this).buildCustomDialog(
                    getString(R.string.app_name),
                    getString(R.string.message_app_close),
                    getString(R.string.text_finish),
                    getString(R.string.text_cancel),
                    (dialog, which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            finish();
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            dialog.dismiss();
                        }
                        // Runs after either button, so every closed ad dialog triggers a fresh ad.
                        // The current ad layout is first detached from any parent it was added to,
                        // and only then does showAd release it and prepare a new one.
                        View layout = NewMainActivity.getAdLayout(NewMainActivity.this);
                        ViewParent parent = layout != null ? layout.getParent() : null;
                        ViewGroup group = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                        if (group != null) {
                            group.removeView(NewMainActivity.getAdLayout(NewMainActivity.this));
                        }
                        NewMainActivity.showAd(NewMainActivity.this);
                    },
                    adLayout);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so getInstance already returns this activity during the
        // rest of creation.
        instance = this;

        super.onCreate(savedInstanceState);
        // FLAG_KEEP_SCREEN_ON stops the display from sleeping while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_new_main);

        BottomNavigationView navView = findViewById(R.id.nav_view);
        NavController controller = Navigation.findNavController(this, R.id.nav_host_fragment);

        Set<Integer> topLevelDestinations = SetsKt.setOf(new Integer[]{
                R.id.navigation_chat, R.id.navigation_home, R.id.navigation_notifications
        });
        AppBarConfiguration.Builder appBarBuilder = new AppBarConfiguration.Builder(topLevelDestinations);
        appBarBuilder.setOpenableLayout(null);
        // With NavUpListener wrapping NavUpFallback, the fallback navigate-up handler always
        // reports true.
        appBarBuilder.setFallbackOnNavigateUpListener(new NavUpListener(NavUpFallback.INSTANCE));
        appBarBuilder.build();

        NavigationUI.setupWithNavController(navView, controller);

        // Shows the bar on the five bottom-nav destinations through a zero-delay post and hides it
        // immediately elsewhere. This matches the keyboard listener.
        controller.addOnDestinationChangedListener((navController, destination, arguments) -> {
            switch (destination.getId()) {
                case R.id.navigation_asset:
                case R.id.navigation_chat:
                case R.id.navigation_home:
                case R.id.navigation_notifications:
                case R.id.navigation_settings:
                    new Handler(Looper.getMainLooper()).postDelayed(() ->
                            findCachedViewById(R.id.nav_view).setVisibility(View.VISIBLE), 0L);
                    break;
                default:
                    findCachedViewById(R.id.nav_view).setVisibility(View.GONE);
                    break;
            }
        });

        setupKeyboardListener();

        // The default of 0 also satisfies the test, since 0 % 50 == 0, so a missing count requests
        // a review. A count of 100 does too, while 51 does not.
        if (PreferenceStore.instance.getInt(this, "login_count", 0) % 50 == 0) {
            AppInfo.INSTANCE.requestReview(this);
        }

        // The "option" extra selects the start routing: "change_night_mode" opens settings, and
        // "push" goes to handlePush.
        String action = getIntent().getStringExtra("option");

        if (action != null) {
            if ("change_night_mode".equals(action)) {
                controller.navigate(R.id.navigation_settings);
            } else if ("push".equals(action)) {
                handlePush();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared after super.onDestroy, so getInstance returns null from here until the next
        // onCreate.
        instance = null;

        if (restartOnDestroy) {
            // The relaunch carries "change_night_mode", so the new instance opens on settings.
            startActivity(new Intent(this, NewMainActivity.class).putExtra("option", "change_night_mode"));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Only "push" is handled for an intent delivered to an existing instance;
            // "change_night_mode" is acted on only in onCreate.
            String action = intent.getStringExtra("option");
            if (action != null && "push".equals(action)) {
                handlePush();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-queried on every resume, so the ad state follows the latest purchase result.
        queryPurchases();
    }

    /**
     * A static holder whose getInstance forwards to the activity's static getInstance. The marker
     * constructor is what builds the Companion field.
     */
    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final NewMainActivity getInstance() {
            return NewMainActivity.getInstance();
        }
    }
}
