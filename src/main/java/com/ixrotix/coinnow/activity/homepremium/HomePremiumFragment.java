/*
 * Shows a premium price list that refreshes itself every second, with a header row of exchange
 * rates above the coin rows. onCreateView gets the fragment-scoped view model, installs an inline
 * adapter that reads the view model's list subject directly, and subscribes to that subject.
 * onResume runs the first fetch at once. Each emission refreshes the adapter, or shows a message
 * when the list is null, and then queues the next fetch on the shared DelayedTask. onPause and
 * onDestroy cancel that task. The header buttons and the two halves of each row navigate through
 * the nav host controller.
 */
package com.ixrotix.coinnow.activity.homepremium;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotix.base.util.DelayedTask;
import com.ixrotix.base.view.BaseViewHolder;

import com.ixrotix.coinnow.R;
import com.ixrotix.coinnow.activity.home.price.PriceListAdapter;
import com.ixrotix.coinnow.base.BaseFragment;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;

import app.result.AndroidExtensionsKt;
import app.result.Wrapper;

import androidx.core.os.BundleKt;

import kotlin.TuplesKt;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HomePremiumFragment extends BaseFragment {
    private HomePremiumViewModel viewModel;
    private HashMap viewCache;
    // Subscriptions made for the current view; cleared when the view is destroyed.
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * This one task does all the scheduling in the class. Every schedule call here is preceded by
     * cancel on the same task, so any queued step is dropped before a new one is added.
     */
    private final DelayedTask delayedHandler = new DelayedTask("HomePremiumFragment - " + hashCode());
    /**
     * One polling step: fetch once unless paused. Each result handled in observeList schedules the
     * next step 1000 ms later, so a paused run ends the loop until onResume starts it again.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public final void run() {
            if (!HomePremiumFragment.this.isPaused()) {
                HomePremiumFragment.this.viewModel.fetchList(HomePremiumFragment.this.requireContext());
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Cancelling first keeps a resume from adding a second step on top of one still pending. A
        // delay of 0 fetches right away instead of waiting a second.
        this.delayedHandler.cancel();
        this.delayedHandler.schedule(this.refreshRunnable, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scoping to this fragment keeps the subject and exList across view recreation. Because a
        // BehaviorSubject replays its latest value, the subscription made in observeList on a new
        // view gets the last list at once.
        this.viewModel = new ViewModelProvider(this).get(HomePremiumViewModel.class);
        View rootView = inflater.inflate(R.layout.fragment_home_premium, container, false);
        // The root view must be set before the next two calls, since both find R.id.list through
        // getRootView.
        setRootView(rootView);
        setupRecyclerView();
        observeList();
        return getRootView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An emission that arrives after onPause still queues a step; the runnable skips the fetch
        // while paused, and this cancel drops whatever is left.
        this.delayedHandler.cancel();
    }

    @Override
    public void clearViewCache() {
        HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    public final DelayedTask getDelayedHandler() {
        return this.delayedHandler;
    }

    public final Runnable getRefreshRunnable() {
        return this.refreshRunnable;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
        // Disposing stops emissions from reaching a destroyed view, whose root view accept would
        // otherwise still look up.
        disposables.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A request already in flight can still emit and queue the next step; the runnable's
        // paused check then skips that fetch.
        this.delayedHandler.cancel();
    }

    public void observeList() {
        // A list fetched earlier is replayed on subscribe, so accept may run immediately with it.
        disposables.add(this.viewModel.getListSubject().subscribe(new Consumer<Wrapper<JSONArray>>() {
            @Override
            public final void accept(Wrapper<JSONArray> result) {
                // A null list shows the message instead of touching the list, and polling still
                // continues below.
                if (result.getValue() != null) {
                    // The adapter pulls its rows from the subject on each count and bind, so
                    // signalling a full change is enough to show the new list.
                    RecyclerView recyclerView = (RecyclerView) HomePremiumFragment.this.getRootView().findViewById(R.id.list);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Shows a fixed message in a snackbar, passing 56.0F as the margin argument.
                    AndroidExtensionsKt.showSnackbarOnlyMessageWithMargin(HomePremiumFragment.this,
                            "\ub124\ud2b8\uc6cc\ud06c \uc5f0\uacb0\uc774 \uc6d0\ud65c\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.",
                            56.0F);
                }
                // Polling is driven only from here and from onResume, so a fetch that ends without
                // onResponse queues no further step until the next resume.
                HomePremiumFragment.this.getDelayedHandler().cancel();
                HomePremiumFragment.this.getDelayedHandler().schedule(HomePremiumFragment.this.getRefreshRunnable(), 1000);
            }
        }));
    }

    public void setupRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) getRootView().findViewById(R.id.list);
        recyclerView.setAdapter(new RecyclerView.Adapter<BaseViewHolder>() {
            @Override
            public int getItemCount() {
                // If there is no list, the count is 0 and even the header is hidden. A list of 5
                // gives 6 rows: position 0 is the header, and positions 1 to 5 map to list indexes
                // 0 to 4.
                JSONArray list = AndroidExtensionsKt.unwrapValue(HomePremiumFragment.this.viewModel.getListSubject());
                // one extra row for the header
                return list != null ? list.length() + 1 : 0;
            }

            @Override
            public int getItemViewType(int position) {
                // Only position 0 uses the header type; onCreateViewHolder inflates the header
                // layout for that type and the item layout for any other.
                if (position == 0) {
                    return PriceListAdapter.ViewType.INSTANCE.getHeaderType();
                }
                return PriceListAdapter.ViewType.INSTANCE.getItemType();
            }

            @Override
            public void onBindViewHolder(BaseViewHolder holder, int position) {
                String exchangeRateText = "";
                // The header binds its two navigation buttons and the exchange-rate text, then
                // returns without running the item binding.
                if (position == 0) {
                    ((AppCompatButton) holder.itemView.findViewById(R.id.button_premium_setting))
                            .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            FragmentActivity activity = HomePremiumFragment.this.getActivity();
                            if (activity != null) {
                                NavController controller = Navigation.findNavController(activity, R.id.nav_host_fragment);
                                if (controller != null) {
                                    controller.navigate(R.id.navigation_premium_setting);
                                }
                            }
                        }
                    });
                    ((AppCompatButton) holder.itemView.findViewById(R.id.button_premium_notification))
                            .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            FragmentActivity activity = HomePremiumFragment.this.getActivity();
                            if (activity != null) {
                                NavController controller = Navigation.findNavController(activity, R.id.nav_host_fragment);
                                if (controller != null) {
                                    controller.navigate(R.id.navigation_premium_notification);
                                }
                            }
                        }
                    });
                    try {
                        // exList comes from the same response as the list and is stored just
                        // before the emission, so it matches the rows being shown.
                        JSONArray exList = HomePremiumFragment.this.viewModel.getExList();
                        if (exList != null) {
                            int length = exList.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject exItem = exList.getJSONObject(i);
                                String pair = exItem.getString("curr_pair");
                                String price = exItem.getString("price");
                                // Only these two pairs are kept, in exList order, joined by three
                                // spaces, e.g. "USD/KRW : p1   USDT/USD : p2". A missing key makes
                                // getString throw; the catch below then skips setText, and the
                                // header keeps its previous text, as it also does when exList is
                                // null.
                                if ("USD/KRW".equals(pair) || "USDT/USD".equals(pair)) {
                                    if (exchangeRateText.length() > 0) {
                                        exchangeRateText = exchangeRateText + "   ";
                                    }
                                    exchangeRateText = exchangeRateText + pair + " : " + price;
                                }
                            }
                            TextView headerText = (TextView) holder.itemView.findViewById(R.id.text_header_ex);
                            headerText.setText(exchangeRateText);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    return;
                }
                try {
                    JSONArray list = AndroidExtensionsKt.unwrapValue(HomePremiumFragment.this.viewModel.getListSubject());
                    JSONObject item;
                    if (list != null) {
                        // Subtracting 1 skips the header row.
                        item = list.getJSONObject(position - 1);
                    } else {
                        item = null;
                    }
                    TextView textCoin = (TextView) holder.itemView.findViewById(R.id.text_coin);
                    // optString returns "" for a missing key, so a row without coin or currency
                    // shows "/".
                    textCoin.setText(new StringBuilder().append(item != null ? item.optString("coin") : null)
                            .append('/').append(item != null ? item.optString("currency") : null).toString());
                    TextView textExchange = (TextView) holder.itemView.findViewById(R.id.text_exchange);
                    textExchange.setText(item != null ? item.optString("exchange_name") : null);
                    TextView textPrice = (TextView) holder.itemView.findViewById(R.id.text_price);
                    textPrice.setText(new StringBuilder().append(item != null ? item.optString("last") : null)
                            .append(" KRW").toString());
                    TextView textFCoin = (TextView) holder.itemView.findViewById(R.id.text_f_coin);
                    textFCoin.setText(new StringBuilder().append(item != null ? item.optString("coin") : null)
                            .append('/').append(item != null ? item.optString("f_currency") : null)
                            .toString());
                    TextView textFExchange = (TextView) holder.itemView.findViewById(R.id.text_f_exchange);
                    textFExchange.setText(item != null ? item.optString("f_exchange_name") : null);
                    TextView textFPrice = (TextView) holder.itemView.findViewById(R.id.text_f_price);
                    textFPrice.setText(new StringBuilder()
                            .append(item != null ? item.optString("f_last_krw") : null).append(" KRW")
                            .toString());
                    String icon;
                    if (item != null) {
                        icon = item.optString("icon");
                    } else {
                        icon = null;
                    }
                    if (item != null) {
                        item.optString("exchange_icon");
                    }
                    if (item != null) {
                        item.optString("f_exchange_icon");
                    }
                    // Clearing the image when the icon is empty stops a recycled row from keeping
                    // another coin's icon.
                    if (!TextUtils.isEmpty(icon)) {
                        RequestCreator request = Picasso.with(HomePremiumFragment.this.getContext()).load(icon);
                        request.into((ImageView) holder.itemView.findViewById(R.id.image_icon));
                    } else {
                        ((ImageView) holder.itemView.findViewById(R.id.image_icon)).setImageDrawable(null);
                    }
                    String premiumRate;
                    if (item != null) {
                        premiumRate = item.optString("premium_rate");
                    } else {
                        premiumRate = null;
                    }
                    String sign;
                    // The rate picks the color and sign. "-1.25" gives the decrease color and "-
                    // 1.25%"; "0" gives the steadiness color and " 0%"; an empty rate gives "-". A
                    // value parseDouble cannot read throws, and the catch below logs it, leaving
                    // the rate text and both click listeners unset for this bind.
                    if (!TextUtils.isEmpty(premiumRate)) {
                        double rate = Double.parseDouble(premiumRate);
                        if (rate > 0.0) {
                            sign = "+";
                            TextView rateView = (TextView) holder.itemView.findViewById(R.id.text_increse_rate);
                            rateView.setTextColor(HomePremiumFragment.this.requireContext().getResources()
                                    .getColor(R.color.colorIncreaseText));
                        } else if (rate < 0.0) {
                            TextView rateView = (TextView) holder.itemView.findViewById(R.id.text_increse_rate);
                            rateView.setTextColor(HomePremiumFragment.this.requireContext().getResources()
                                    .getColor(R.color.colorDecreaseText));
                            sign = "-";
                        } else {
                            TextView rateView = (TextView) holder.itemView.findViewById(R.id.text_increse_rate);
                            rateView.setTextColor(HomePremiumFragment.this.requireContext().getResources()
                                    .getColor(R.color.colorSteadinessText));
                            sign = "";
                        }
                    } else {
                        TextView rateView = (TextView) holder.itemView.findViewById(R.id.text_increse_rate);
                        rateView.setTextColor(HomePremiumFragment.this.requireContext().getResources()
                                .getColor(R.color.colorSteadinessText));
                        sign = "";
                    }
                    // the sign is shown separately, so the minus is stripped from the value
                    String rateText = !TextUtils.isEmpty(premiumRate)
                            ? new StringBuilder().append(sign).append(" ")
                            .append(premiumRate != null ? new kotlin.text.Regex("-").replace(premiumRate, "") : null).append("%").toString() : "-";
                    TextView rateView = (TextView) holder.itemView.findViewById(R.id.text_increse_rate);
                    rateView.setText(rateText);
                    // A final copy lets both click listeners read this bind's row.
                    final JSONObject row = item;
                    ((LinearLayout) holder.itemView.findViewById(R.id.layout_k_premium))
                            .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            try {
                                JSONObject data = new JSONObject();
                                // JSONObject.get throws for a missing key. Putting a null value
                                // removes the key instead of storing it.
                                data.put("exchange", row != null ? row.get("exchange") : null);
                                data.put("exchange_name", row != null ? row.get("exchange_name") : null);
                                data.put("coin", row != null ? row.get("coin") : null);
                                data.put("currency", row != null ? row.get("currency") : null);
                                FragmentActivity activity = HomePremiumFragment.this.getActivity();
                                if (activity != null) {
                                    NavController controller = Navigation.findNavController(activity, R.id.nav_host_fragment);
                                    if (controller != null) {
                                        controller.navigate(R.id.navigation_coin_detail,
                                                BundleKt.bundleOf(TuplesKt.to("data", data.toString())));
                                    }
                                }
                            } catch (Throwable thrown) {
                                // The generic cast in rethrow lets the checked JSONException leave
                                // onClick unchanged, without wrapping and without a throws clause.
                                throw rethrow(thrown);
                            }
                        }

                        private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                            throw (T) thrown;
                        }
                    });
                    ((LinearLayout) holder.itemView.findViewById(R.id.layout_f_premium))
                            .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            try {
                                JSONObject data = new JSONObject();
                                // The foreign-side fields are mapped onto the same four keys as
                                // the domestic side, so the coin detail destination receives one
                                // shape for either half of the row.
                                data.put("exchange", row != null ? row.get("f_exchange") : null);
                                data.put("exchange_name", row != null ? row.get("f_exchange_name") : null);
                                data.put("coin", row != null ? row.get("coin") : null);
                                data.put("currency", row != null ? row.get("f_currency") : null);
                                FragmentActivity activity = HomePremiumFragment.this.getActivity();
                                if (activity != null) {
                                    NavController controller = Navigation.findNavController(activity, R.id.nav_host_fragment);
                                    if (controller != null) {
                                        controller.navigate(R.id.navigation_coin_detail,
                                                BundleKt.bundleOf(TuplesKt.to("data", data.toString())));
                                    }
                                }
                            } catch (Throwable thrown) {
                                throw rethrow(thrown);
                            }
                        }

                        private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                            throw (T) thrown;
                        }
                    });
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                if (viewType == PriceListAdapter.ViewType.INSTANCE.getHeaderType()) {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_premium_header, parent, false);
                    return new BaseViewHolder(view);
                }
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_premium, parent, false);
                return new BaseViewHolder(view);
            }
        });
    }
}
