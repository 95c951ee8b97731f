/*
 * Shows live prices for the user's selected coins and refreshes them about once a second while the
 * fragment is active. onCreateView gets the view model, seeds its sort order from the saved
 * "price_order" preference, derives the sort direction, then builds the views and subscribes.
 * refreshRunnable asks the view model for prices. Each price emission redraws the list (or shows a
 * message) and schedules the runnable again after 1000 ms, and each order emission schedules it at
 * once. onResume starts this loop only when the selected groups hold at least one coin, onPause
 * and onDestroy cancel the pending run, and onDestroyView drops the subscriptions.
 */
package com.ixrotix.coinnow.activity.home.price;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import app.result.AndroidExtensionsKt;
import app.result.Wrapper;
import app.util.Logger;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixrotix.base.util.DelayedTask;
import com.ixrotix.base.util.PreferenceStore;
import com.ixrotix.coinnow.R;
import com.ixrotix.coinnow.base.BaseFragment;
import com.ixrotix.coinnow.coinlist.CoinListStore;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;

public final class HomePriceFragment extends BaseFragment {
    private HashMap viewCache;
    /**
     * Assigned in onCreateView; any read before that throws an uninitialized-property exception
     * instead of returning null.
     */
    private HomePriceViewModel viewModel;
    // Subscriptions made for the current view; cleared when the view is destroyed.
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The fragment's hashCode in the name tells apart the tasks of separate fragment instances.
     * Every schedule call in this class is preceded by cancel().
     */
    private final DelayedTask refreshScheduler = new DelayedTask("HomePriceFragment - " + hashCode());
    // Requests the price list for the selected coins unless the fragment reports it should not refresh.
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public final void run() {
            // When the run is skipped no request is sent, so no price emission follows and nothing
            // reschedules; the loop stays idle until onResume or an order change schedules it
            // again.
            if (!HomePriceFragment.this.isPaused()) {
                HomePriceViewModel homePriceViewModel = HomePriceFragment.this.viewModel;
                if (homePriceViewModel == null) {
                    // throwUninitializedPropertyAccessException always throws; the throw null
                    // after it only lets Java see that the branch ends.
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                    throw null;
                }
                Context context = HomePriceFragment.this.requireContext();
                Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                homePriceViewModel.requestSelectedCoinPrices(context);
            }
        }
    };

    /**
     * Both subscriptions go into disposables so onDestroyView can drop them. Both sources are
     * BehaviorSubjects, which replay their latest value to a new subscriber, so subscribing here
     * can run the handlers immediately.
     */
    public void observeData() {
        HomePriceViewModel homePriceViewModel = this.viewModel;
        if (homePriceViewModel != null) {
            disposables.add(homePriceViewModel.getPriceSubject().subscribe(new Consumer<Wrapper<JSONArray>>() {
                @Override
                public final void accept(Wrapper<JSONArray> wrapper) {
                    // A list only redraws the adapter. The rows read their data from the view
                    // model themselves.
                    if (wrapper.getValue() != null) {
                        RecyclerView recyclerView = (RecyclerView) HomePriceFragment.this.getRootView().findViewById(R.id.list);
                        Intrinsics.checkNotNullExpressionValue(recyclerView, "mView.list");
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A failed load (no list) shows a message instead. The loop below still
                        // reschedules, so a failed load is retried a second later.
                        AndroidExtensionsKt.showSnackbarOnlyMessageWithMargin(HomePriceFragment.this,
                                "\ub124\ud2b8\uc6cc\ud06c \uc5f0\uacb0\uc774 \uc6d0\ud65c\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.",
                                56.0F);
                    }
                    // Both branches reach this point, so every price emission, with or without a
                    // list, queues the next request 1000 ms later. refreshRunnable never
                    // reschedules itself, so this is what keeps the loop running.
                    HomePriceFragment.this.refreshScheduler.cancel();
                    HomePriceFragment.this.refreshScheduler.schedule(HomePriceFragment.this.refreshRunnable, 1000);
                }
            }));
            HomePriceViewModel homePriceViewModel2 = this.viewModel;
            if (homePriceViewModel2 != null) {
                // The order subject is created with a default value and seeded again in
                // onCreateView, so this handler fires right on subscribe and gives the first
                // request with no delay. Later calls to setPriceOrder trigger an immediate refresh
                // the same way.
                disposables.add(homePriceViewModel2.getOrderSubject().subscribe(new Consumer<Wrapper<String>>() {
                    @Override
                    public final void accept(Wrapper<String> wrapper) {
                        HomePriceFragment.this.refreshScheduler.cancel();
                        HomePriceFragment.this.refreshScheduler.schedule(HomePriceFragment.this.refreshRunnable, 0L);
                    }
                }));
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        throw null;
    }

    /**
     * Must run after onCreateView has set viewModel and the root view, because the adapter is
     * built around the view model.
     */
    public void setupViews() {
        ((FloatingActionButton) getRootView().findViewById(R.id.floatingActionButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FragmentActivity activity = HomePriceFragment.this.getActivity();
                if (activity != null) {
                    NavController controller = Navigation.findNavController(activity, R.id.nav_host_fragment);
                    if (controller != null) {
                        controller.navigate(R.id.navigation_coin_search);
                    }
                }
            }
        });
        RecyclerView recyclerView = (RecyclerView) getRootView().findViewById(R.id.list);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "mView.list");
        Context context = requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        HomePriceViewModel homePriceViewModel = this.viewModel;
        if (homePriceViewModel != null) {
            FragmentActivity activity = requireActivity();
            Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
            // The adapter gets the view model itself rather than a list, which is why the price
            // handler only needs notifyDataSetChanged.
            recyclerView.setAdapter(new PriceListAdapter(context, homePriceViewModel, activity));
            ((RecyclerView) getRootView().findViewById(R.id.list)).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView list, int newState) {
                    Intrinsics.checkNotNullParameter(list, "recyclerView");
                    super.onScrollStateChanged(list, newState);
                    Logger log = AndroidExtensionsKt.createLogger(this);
                    // The measured heights are only logged; the decision below uses child heights
                    // and the fragment view's height.
                    int measuredHeight = list.getMeasuredHeight();
                    View view = HomePriceFragment.this.getView();
                    Intrinsics.checkNotNull(view);
                    Intrinsics.checkNotNullExpressionValue(view, "view!!");
                    log.info("recyclerView.height : " + measuredHeight + " /// " + view.getHeight());
                    // Sums the heights of the rows currently attached to the RecyclerView. These
                    // are the rows laid out on screen, not every row in the data.
                    int childCount = list.getChildCount();
                    int childrenHeight = 0;
                    for (int i = 0; i < childCount; i++) {
                        View childAt = list.getChildAt(i);
                        Intrinsics.checkNotNullExpressionValue(childAt, "recyclerView.getChildAt(i)");
                        childrenHeight += childAt.getHeight();
                    }
                    View fragmentView = HomePriceFragment.this.getView();
                    Intrinsics.checkNotNull(fragmentView);
                    Intrinsics.checkNotNullExpressionValue(fragmentView, "view!!");
                    // The button stays visible when the rows do not fill the fragment or when the
                    // list can still scroll down, and is hidden only when the screen is full and
                    // the list is at its end. For example, a 1600 px view with three 200 px rows
                    // gives 600 < 1600, so it shows. This runs only on scroll state changes, so a
                    // data change alone does not update it.
                    if (childrenHeight < fragmentView.getHeight() || list.canScrollVertically(1)) {
                        FloatingActionButton floatingActionButton = (FloatingActionButton) HomePriceFragment.this.getRootView().findViewById(R.id.floatingActionButton);
                        Intrinsics.checkNotNullExpressionValue(floatingActionButton, "mView.floatingActionButton");
                        floatingActionButton.setVisibility(View.VISIBLE);
                        return;
                    }
                    FloatingActionButton floatingActionButton = (FloatingActionButton) HomePriceFragment.this.getRootView().findViewById(R.id.floatingActionButton);
                    Intrinsics.checkNotNullExpressionValue(floatingActionButton, "mView.floatingActionButton");
                    floatingActionButton.setVisibility(View.GONE);
                }
            });
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
    }

    @Override
    public void clearViewCache() {
        HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        super.onCreateView(inflater, container, savedInstanceState);
        // ViewModelProvider(this) returns the same instance for this fragment each time, so
        // subject values and the ascending flag survive view recreation.
        this.viewModel = new ViewModelProvider(this).get(HomePriceViewModel.class);
        View rootView = inflater.inflate(R.layout.fragment_home_price, container, false);
        Intrinsics.checkNotNullExpressionValue(rootView, "inflater.inflate(R.layou\u2026_price, container, false)");
        setRootView(rootView);
        try {
            HomePriceViewModel homePriceViewModel = this.viewModel;
            if (homePriceViewModel != null) {
                // Loads the saved order, defaulting to the coin sort. Any exception is only
                // printed, and view setup continues with whatever value the subject already holds.
                AndroidExtensionsKt.onNextNullable(homePriceViewModel.getOrderSubject(), PreferenceStore.instance.getStringOrDefault(requireContext(), "price_order", PriceListAdapter.SortKey.INSTANCE.getCoinSort()));
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                throw null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        HomePriceViewModel homePriceViewModel2 = this.viewModel;
        if (homePriceViewModel2 != null) {
            HomePriceViewModel homePriceViewModel3 = this.viewModel;
            if (homePriceViewModel3 != null) {
                // Resets the direction on every view creation: ascending only for the coin sort,
                // descending for any other order, matching the rule setPriceOrder uses for a newly
                // chosen order.
                homePriceViewModel2.setAscending(Intrinsics.areEqual(AndroidExtensionsKt.unwrapValue(homePriceViewModel3.getOrderSubject()), PriceListAdapter.SortKey.INSTANCE.getCoinSort()));
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        // setupViews runs before observeData so that a price list replayed on subscribe finds the
        // adapter; with no adapter the redraw would be skipped.
        setupViews();
        observeData();
        return getRootView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
        // clear() disposes the current subscriptions but, unlike dispose(), leaves the container
        // usable, so the next onCreateView can add to it again.
        disposables.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the queued run is cancelled; a response already in flight can still emit and queue
        // another one.
        this.refreshScheduler.cancel();
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            CoinListStore.Companion coinListStore = CoinListStore.companion;
            Context context = requireContext();
            Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
            // Each element of the selected list is a group object whose "list" array holds its
            // coins. Both a null list and a group without "list" throw, and the exception is
            // rethrown unchanged.
            JSONArray selectCoinList = coinListStore.getSelectCoinList(context);
            Intrinsics.checkNotNull(selectCoinList);
            int length = selectCoinList.length();
            int coinCount = 0;
            for (int i = 0; i < length; i++) {
                CoinListStore.Companion store = CoinListStore.companion;
                Context currentContext = requireContext();
                Intrinsics.checkNotNullExpressionValue(currentContext, "requireContext()");
                JSONArray groups = store.getSelectCoinList(currentContext);
                Intrinsics.checkNotNull(groups);
                JSONArray groupCoins = groups.getJSONObject(i).getJSONArray("list");
                // Counts coins across all groups. For groups [{list:[a,b]}, {list:[]}] the count
                // is 2, so the list is shown.
                coinCount += groupCoins.length();
            }
            if (coinCount > 0) {
                RecyclerView recyclerView = (RecyclerView) getRootView().findViewById(R.id.list);
                Intrinsics.checkNotNullExpressionValue(recyclerView, "mView.list");
                recyclerView.setVisibility(View.VISIBLE);
                View emptyLayout = getRootView().findViewById(R.id.layout_empty);
                Intrinsics.checkNotNullExpressionValue(emptyLayout, "mView.layout_empty");
                emptyLayout.setVisibility(View.GONE);
                this.refreshScheduler.cancel();
                // A delay of 0 starts the first request right away; later requests follow the 1000
                // ms loop in observeData.
                this.refreshScheduler.schedule(this.refreshRunnable, 0);
                return;
            }
            TextView emptyText = (TextView) getRootView().findViewById(R.id.text_empty);
            Intrinsics.checkNotNullExpressionValue(emptyText, "mView.text_empty");
            // With no coins the empty layout is shown and nothing is scheduled, so no request is
            // sent until a later onResume finds coins.
            emptyText.setText("\uad00\uc2ec\ucf54\uc778\uc744 \ub4f1\ub85d\ud574 \uc8fc\uc138\uc694.");
            Button button = (Button) getRootView().findViewById(R.id.btn_empty);
            Intrinsics.checkNotNullExpressionValue(button, "mView.btn_empty");
            button.setVisibility(View.GONE);
            RecyclerView recyclerView = (RecyclerView) getRootView().findViewById(R.id.list);
            Intrinsics.checkNotNullExpressionValue(recyclerView, "mView.list");
            recyclerView.setVisibility(View.GONE);
            View emptyLayout = getRootView().findViewById(R.id.layout_empty);
            Intrinsics.checkNotNullExpressionValue(emptyLayout, "mView.layout_empty");
            emptyLayout.setVisibility(View.VISIBLE);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.refreshScheduler.cancel();
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Casting to the type variable T is unchecked and erased, so the original throwable is
        // thrown as is; at the call site T is inferred as an unchecked type, so no throws clause
        // is needed. The return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
