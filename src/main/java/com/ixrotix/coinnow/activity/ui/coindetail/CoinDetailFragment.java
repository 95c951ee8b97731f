/*
 * Shows one coin's price header and three pages (order book, chart, notifications) for the coin
 * described by a JSON string under the "data" argument, and keeps the price current with a polling
 * loop. onCreateView copies exchange, currency and coin from that JSON into a fragment-scoped
 * CoinDetailViewModel. It then builds the toolbar, favorite toggle, pager and bottom navigation in
 * setupViews, and subscribes to the view model's price subject in loadPriceData. onResume starts
 * the loop: refreshRunnable asks the view model for a price, the view model publishes the result
 * into the subject, and the subscriber renders it and schedules refreshRunnable again after 1000
 * ms. onPause and onDestroy cancel the pending run, and onDestroyView drops the subscription.
 */
package com.ixrotix.coinnow.activity.ui.coindetail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixrotix.base.util.DelayedTask;
import com.ixrotix.base.view.DialogHelper;
import com.ixrotix.base.view.EmptyFragment;
import com.ixrotix.base.view.PViewPager;
import com.ixrotix.coinnow.R;
import com.ixrotix.coinnow.activity.chart.CoinDetailChartFragment;
import com.ixrotix.coinnow.activity.coinnotice.CoinNotificationsFragment;
import com.ixrotix.coinnow.activity.orderbook.OrderBookFragment;
import com.ixrotix.coinnow.base.BaseFragment;
import com.ixrotix.coinnow.coinlist.CoinListStore;

import app.result.AndroidExtensionsKt;
import app.result.Wrapper;

import com.squareup.picasso.Picasso;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public final class CoinDetailFragment extends BaseFragment
{
    
    /**
     * Each fragment instance gets its own runner, and the refresh loop schedules and cancels
     * refreshRunnable only through this field.
     */
    private final DelayedTask delayedRunner =
        new DelayedTask("HomePriceFragment - " + hashCode());
    
    public final DelayedTask getDelayedRunner()
    {
        return this.delayedRunner;
    }
    
    /**
     * One step of the polling loop that only starts a request. The next step is scheduled by the
     * price subscriber in loadPriceData once a result is published, so the spacing is 1000 ms
     * after each emission rather than a fixed rate.
     */
    private final Runnable refreshRunnable = new Runnable()
    {
        @Override
        public final void run()
        {
            // A paused fragment sends no request, so no response arrives and the loop ends here.
            // onResume starts it again by scheduling this runnable with no delay.
            if(isPaused())
            {
                return;
            }
            
            // The view model is the request's callback, so the result comes back through
            // CoinDetailViewModel.onResponse and priceSubject, not as a return value.
            viewModel.refreshPrice(requireContext());
        }
    };
    
    public final Runnable getRefreshRunnable()
    {
        return this.refreshRunnable;
    }
    
    /**
     * Built in setupViews; it supplies the three pager pages.
     */
    private FragmentPagerAdapter fragmentAdapter;
    
    /**
     * Assigned in onCreateView before setupViews and loadPriceData read it.
     */
    private CoinDetailViewModel viewModel;
    
    // Subscriptions made for the current view; cleared when the view is destroyed.
    private final CompositeDisposable disposables = new CompositeDisposable();
    
    private HashMap viewCache;
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        // Cancel and then schedule with a 0 ms delay, so the loop restarts at once and the header
        // is refreshed each time the screen comes back.
        this.delayedRunner.cancel();
        this.delayedRunner.schedule(this.refreshRunnable, 0L);
    }

    @Override
    public void clearViewCache()
    {
        HashMap viewCache = this.viewCache;
        if(viewCache != null)
        {
            viewCache.clear();
        }
    }
    
    /**
     * Subscribes the header renderer to priceSubject. Because it is a BehaviorSubject, a newly
     * created view receives the most recent published price immediately, and that replayed
     * emission also restarts the 1000 ms schedule.
     */
    public void loadPriceData()
    {
        CoinDetailViewModel viewModel = this.viewModel;
        
        BehaviorSubject<Wrapper<JSONObject>> priceSubject = viewModel.getPriceSubject();
        Consumer<Wrapper<JSONObject>> priceObserver = new Consumer<Wrapper<JSONObject>>() {
            @Override
            public final void accept(Wrapper<JSONObject> wrapper)
            {
                // A wrapper without a value is what arrives when the view model found no usable
                // first list item. The header then keeps its old text and only the snackbar is
                // shown.
                if(wrapper.getValue() != null)
                {
                    try
                    {
                        JSONObject item = wrapper.getValue();
                        // Every view is looked up from the root view on each emission; nothing is
                        // kept between updates.
                        View rootView = CoinDetailFragment.this.getRootView();
                        
                        TextView coinView = (TextView)rootView.findViewById(R.id.text_coin);
                        // optString returns "" for a missing key, so an item without coin and
                        // currency shows just "/".
                        coinView.setText(item.optString("coin") + "/" + item.optString("currency"));
                        
                        TextView exchangeView = (TextView)rootView.findViewById(R.id.text_exchange);
                        exchangeView.setText(item.optString("exchange_name"));
                        
                        TextView priceView = (TextView)rootView.findViewById(R.id.text_price);
                        priceView.setText(item.optString("last"));
                        // Long prices get a slightly smaller font
                        float textSize = priceView.getText().length() > 13 ? 12.0F : 13.0F;
                        // Example: "12345.67890123" has 14 characters and gets 12 sp; "0.00012345"
                        // has 10 and gets 13 sp.
                        priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                        
                        String iconUrl = item.optString("icon");
                        if(!TextUtils.isEmpty(iconUrl)) {
                            // Picasso loads a non-empty URL into the icon view; an empty one
                            // clears the drawable instead.
                            Picasso.with(CoinDetailFragment.this.requireContext()).load(iconUrl).into((ImageView)rootView.findViewById(R.id.image_coin_icon));
                        } else {
                            ((ImageView)rootView.findViewById(R.id.image_coin_icon)).setImageDrawable(null);
                        }
                        
                        String krwPrice = item.optString("last_krw");
                        // An empty or missing last_krw hides the second line with GONE, so it
                        // takes no space.
                        if(!TextUtils.isEmpty(krwPrice))
                        {
                            TextView priceLine2View = (TextView)rootView.findViewById(R.id.text_price_line_2);
                            priceLine2View.setVisibility(View.VISIBLE);
                            priceLine2View.setText("(" + krwPrice + ")");
                        }
                        else
                        {
                            TextView priceLine2View = (TextView)rootView.findViewById(R.id.text_price_line_2);
                            priceLine2View.setVisibility(View.GONE);
                        }
                        
                        TextView volumeView = (TextView)rootView.findViewById(R.id.text_volume);
                        volumeView.setText(item.optString("amount"));
                        
                        // parseDouble throws NumberFormatException for a non-numeric rate. The
                        // catch below then skips the rest of this update, so the rate text and
                        // diff keep their previous values while price, volume and the second line
                        // are already updated.
                        String rate = item.optString("rate");
                        String sign;
                        if(!TextUtils.isEmpty(rate))
                        {
                            double parsedRate = Double.parseDouble(rate);
                            // Examples: "2.5" gives "▲" and the increase color on price, second
                            // line, amount and rate. "-1.3" gives "▼" and the decrease color. "0",
                            // and also "NaN", which is neither above nor below zero, give no arrow
                            // and the steadiness color.
                            if(parsedRate > 0.0D)
                            {
                                sign = "▲";
                                ((TextView)rootView.findViewById(R.id.text_price))
                                        .setTextColor(ContextCompat.getColor(CoinDetailFragment.this.requireContext(), R.color.colorIncreaseText));
                                ((TextView)rootView.findViewById(R.id.text_price_line_2))
                                        .setTextColor(ContextCompat.getColor(CoinDetailFragment.this.requireContext(), R.color.colorIncreaseText));
                                ((TextView)rootView.findViewById(R.id.text_increse_amount))
                                        .setTextColor(ContextCompat.getColor(CoinDetailFragment.this.requireContext(), R.color.colorIncreaseText));
                                ((TextView)rootView.findViewById(R.id.text_increse_rate))
                                        .setTextColor(ContextCompat.getColor(CoinDetailFragment.this.requireContext(), R.color.colorIncreaseText));
                            }
                            else if(!(parsedRate < 0.0D))
                            {
                                ((TextView)rootView.findViewById(R.id.text_price))
                                        .setTextColor(ContextCompat.getColor(CoinDetailFragment.this.requireContext(), R.color.colorSteadinessText));
                                ((TextView)rootView.findViewById(R.id.text_price_line_2))
                                        .setTextColor(ContextCompat.getColor(CoinDetailFragment.this.requireContext(), R.color.colorSteadinessText));
                                ((TextView)rootView.findViewById(R.id.text_increse_amount))
                                        .setTextColor(ContextCompat.getColor(CoinDetailFragment.this.requireContext(), R.color.colorSteadinessText));
                                ((TextView)rootView.findViewById(R.id.text_increse_rate))
                                        .setTextColor(ContextCompat.getColor(CoinDetailFragment.this.requireContext(), R.color.colorSteadinessText));
                                sign = "";
                            }
                            else
                            {
                                // Only values below zero reach this branch.
                                sign = "▼";
                                ((TextView)rootView.findViewById(R.id.text_price))
                                        .setTextColor(ContextCompat.getColor(CoinDetailFragment.this.requireContext(), R.color.colorDecreaseText));
                                ((TextView)rootView.findViewById(R.id.text_price_line_2))
                                        .setTextColor(ContextCompat.getColor(CoinDetailFragment.this.requireContext(), R.color.colorDecreaseText));
                                ((TextView)rootView.findViewById(R.id.text_increse_amount))
                                        .setTextColor(ContextCompat.getColor(CoinDetailFragment.this.requireContext(), R.color.colorDecreaseText));
                                ((TextView)rootView.findViewById(R.id.text_increse_rate))
                                        .setTextColor(ContextCompat.getColor(CoinDetailFragment.this.requireContext(), R.color.colorDecreaseText));
                            }
                        } else {
                            ((TextView)rootView.findViewById(R.id.text_price))
                                    .setTextColor(ContextCompat.getColor(CoinDetailFragment.this.requireContext(), R.color.colorSteadinessText));
                            ((TextView)rootView.findViewById(R.id.text_price_line_2))
                                    .setTextColor(ContextCompat.getColor(CoinDetailFragment.this.requireContext(), R.color.colorSteadinessText));
                            ((TextView)rootView.findViewById(R.id.text_increse_amount))
                                    .setTextColor(ContextCompat.getColor(CoinDetailFragment.this.requireContext(), R.color.colorSteadinessText));
                            ((TextView)rootView.findViewById(R.id.text_increse_rate))
                                    .setTextColor(ContextCompat.getColor(CoinDetailFragment.this.requireContext(), R.color.colorSteadinessText));
                            // An empty rate is colored like a zero rate.
                            sign = "";
                        }
                        
                        String rateText = "-";
                        if(!TextUtils.isEmpty(rate)) {
                            // An empty rate keeps "-". Otherwise the arrow, a space, the rate
                            // with every "-" removed, and "%" are joined, so a zero rate
                            // starts with a bare space.
                            rateText = sign + " " + new kotlin.text.Regex("-").replace(rate, "") + "%";
                        }
                        
                        // Examples: rate "-1.3" becomes "▼ 1.3%", "2.5" becomes "▲ 2.5%", and ""
                        // stays "-".
                        TextView rateView = (TextView)rootView.findViewById(R.id.text_increse_rate);
                        rateView.setText(rateText);
                        
                        TextView amountView = (TextView)rootView.findViewById(R.id.text_increse_amount);
                        // diff is shown exactly as received, with no sign or formatting added.
                        amountView.setText(item.optString("diff"));
                    }
                    catch(Exception exception)
                    {
                        // A rendering failure is only logged. Control still falls through to the
                        // rescheduling below, so one bad item does not stop polling.
                        exception.printStackTrace();
                    }
                }
                else
                {
                    // Shown on each empty emission, so repeated failures show one snackbar per
                    // failed refresh.
                    AndroidExtensionsKt.showSnackbarOnlyMessageWithMargin(CoinDetailFragment.this, "네트워크 연결이 원활하지 않습니다.", 56.0F);
                }
                
                // The rescheduling sits outside both the if/else and the try, so it runs after
                // every emission, whether it had a value or not.
                getDelayedRunner().cancel();
                getDelayedRunner().schedule(getRefreshRunnable(), 1000);
            }
        };
        disposables.add(priceSubject.subscribe(priceObserver));
    }
    
    /**
     * Requires viewModel's exchange, coin and currency to be set already, which onCreateView does
     * first. The "data" JSON must hold "exchange_name"; otherwise getString throws JSONException,
     * which is rethrown unchecked.
     */
    public void setupViews()
    {
        try
        {
            String data = requireArguments().getString("data");
            JSONObject jData = new JSONObject(data);
            
            TextView titleView = (TextView)getRootView().findViewById(R.id.toolbar_title);
            // Example: coin "BTC", currency "KRW" and exchange_name "X" give "BTC/KRW - X".
            titleView.setText(viewModel.getCoin() + '/' + viewModel.getCurrency() + " - " + jData.getString("exchange_name"));
            
            CheckBox favoriteCheckBox = (AppCompatCheckBox)getRootView().findViewById(R.id.check_favorite_coin);
            
            CoinListStore.Companion coinListStore = CoinListStore.companion;
            Context context = requireContext();
            String exchange = viewModel.getExchange();
            String coin = viewModel.getCoin();
            
            boolean favorite = coinListStore.hasSelectedCoin(context, exchange, coin, viewModel.getCurrency());
            // The stored favorite state is applied before the listener is attached, so this
            // initial setChecked neither writes to CoinListStore nor shows a toast.
            favoriteCheckBox.setChecked(favorite);
            
            ((AppCompatCheckBox)getRootView().findViewById(R.id.check_favorite_coin)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                    {
                        @Override
                        public final void onCheckedChanged(CompoundButton button, boolean isChecked)
                        {
                            CoinListStore.Companion coinListStore = CoinListStore.companion;
                            Context context = CoinDetailFragment.this.requireContext();
                            // Each toggle writes the new state for this exchange, coin and
                            // currency to CoinListStore, then the toast confirms it.
                            coinListStore.updateSelectCoin(context, viewModel.getExchange(), viewModel.getCoin(), viewModel.getCurrency(), isChecked);
                            Context toastContext;
                            String message;
                            if(isChecked)
                            {
                                toastContext = CoinDetailFragment.this.requireContext();
                                message = "관심코인에 추가되었습니다.";
                            }
                            else
                            {
                                toastContext = CoinDetailFragment.this.requireContext();
                                message = "관심코인에서 해제되었습니다.";
                            }
                            Toast.makeText(toastContext, message, Toast.LENGTH_SHORT).show();
                        }
                    });
            
            FragmentManager fragmentManager = getChildFragmentManager();
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches the resumed
            // state; the other pages stay started.
            fragmentAdapter = new FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
            {
                // Pages are kept alive, nothing is destroyed here
                @Override
                public void destroyItem(ViewGroup container, int position, Object object)
                {
                }
        
                @Override
                public int getCount()
                {
                    // This must match the cases in getItem(): position 0 is the order book, 1 the chart,
                    // 2 notifications. The navigation handler's setCurrentItem(...) indices rely on the same
                    // mapping.
                    return 3;
                }
        
                @Override
                public Fragment getItem(int position)
                {
                    Fragment fragment;
                    switch(position)
                    {
                        // Each page is given this fragment's own Bundle from getArguments(), the one holding
                        // "data".
                        case 0:
                            fragment = new OrderBookFragment();
                            fragment.setArguments(CoinDetailFragment.this.getArguments());
                            return fragment;
                        case 1:
                            fragment = new CoinDetailChartFragment();
                            fragment.setArguments(CoinDetailFragment.this.getArguments());
                            return fragment;
                        case 2:
                            fragment = new CoinNotificationsFragment();
                            fragment.setArguments(CoinDetailFragment.this.getArguments());
                            return fragment;
                        // Reached only if getCount() grows past the three cases.
                        default:
                            return new EmptyFragment();
                    }
                }
            };
            
            ((PViewPager)getRootView().findViewById(R.id.pager)).setSwipeable(false);
            
            // Swiping is turned off just above, so pages change only through the bottom
            // navigation's setCurrentItem calls.
            PViewPager pagerView = (PViewPager)getRootView().findViewById(R.id.pager);
            pagerView.setAdapter(this.fragmentAdapter);
            
            BottomNavigationView navigationView = (BottomNavigationView)getRootView().findViewById(R.id.bottom_navigation);
            BottomNavigationView.OnNavigationItemSelectedListener itemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener()
            {
                @Override
                public final boolean onNavigationItemSelected(MenuItem item)
                {
                    // Logs the selected menu id at debug level.
                    AndroidExtensionsKt.createLogger(CoinDetailFragment.this).debug(String.valueOf(item.getItemId()));
                    
                    // Returning true lets BottomNavigationView show the item as selected. The
                    // move-exchange item returns false, so the highlight stays on the page already
                    // shown.
                    switch(item.getItemId())
                    {
                        case R.id.navigation_chart:
                            ((PViewPager)CoinDetailFragment.this.getRootView().findViewById(R.id.pager)).setCurrentItem(1, true);
                            return true;
                        case R.id.navigation_coin_detail_notifications:
                            ((PViewPager)CoinDetailFragment.this.getRootView().findViewById(R.id.pager)).setCurrentItem(2, true);
                            return true;
                        case R.id.navigation_move_exchange:
                            // When unwrapValue yields no price item, for example before the first
                            // successful response, the tap does nothing.
                            if(AndroidExtensionsKt.unwrapValue(viewModel.getPriceSubject()) != null)
                            {
                                JSONObject price = AndroidExtensionsKt.unwrapValue(viewModel.getPriceSubject());
                                
                                // The URL and name come from the latest published price item, not
                                // from the "data" argument.
                                final String exchangeUrl = price.optString("exchange_url");
                                String exchangeName = price.optString("exchange_name");
                                
                                // With no exchangeUrl nothing is shown.
                                if(!TextUtils.isEmpty(exchangeUrl))
                                {
                                    DialogHelper dialogHelper = new DialogHelper(CoinDetailFragment.this.requireContext());
                                    
                                    String format = CoinDetailFragment.this.getString(R.string.message_move_web);
                                    // exchangeName fills the placeholder in message_move_web.
                                    String message = String.format(format, Arrays.copyOf(new Object[] { exchangeName }, 1));
        
                                    dialogHelper.buildTitledDialog(null, message, CoinDetailFragment.this.getString(R.string.text_move), CoinDetailFragment.this.getString(R.string.text_cancel), new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public final void onClick(DialogInterface dialog, int which)
                                        {
                                            // Only the positive button acts; the cancel
                                            // button does nothing. Failures to open the URL, such
                                            // as no app handling ACTION_VIEW, are only logged.
                                            if(which == DialogInterface.BUTTON_POSITIVE)
                                            {
                                                try
                                                {
                                                    Uri uri = Uri.parse(exchangeUrl);
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                    CoinDetailFragment.this.startActivity(intent);
                                                }
                                                catch(Exception exception)
                                                {
                                                    exception.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                            
                            return false;
                        case R.id.navigation_orderbook:
                            ((PViewPager)CoinDetailFragment.this.getRootView().findViewById(R.id.pager)).setCurrentItem(0, true);
                            return true;
                        default:
                            return false;
                    }
                }
            };
            
            navigationView.setOnNavigationItemSelectedListener(itemSelectedListener);
        }
        catch(Throwable thrown)
        {
            // Rethrows, for example, a JSONException from parsing "data" unchanged, without a
            // throws clause.
            throw sneakyThrow(thrown);
        }
    }
    
    /**
     * The order matters. The view model is fetched first, and the root view is set before any
     * findViewById. The view model fields are then filled from "data", then setupViews runs, and
     * loadPriceData runs last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            // ViewModelProvider(this) scopes the view model to this fragment, so a recreated view
            // gets the same instance and its priceSubject.
            this.viewModel = new ViewModelProvider(this).get(CoinDetailViewModel.class);
            
            setRootView(inflater.inflate(R.layout.fragment_coin_detail, container, false));
            
            ((AppCompatImageButton)getRootView().findViewById(R.id.button_back)).setOnClickListener(new View.OnClickListener(){
                @Override
                public final void onClick(View view)
                {
                    ComponentActivity activity = CoinDetailFragment.this.getActivity();
                    if(activity != null) {
                        activity.onBackPressed();
                    }
                }
            });
            
            Bundle bundle = getArguments();
            // Without a "data" string the screen leaves at once through onBackPressed. setupViews
            // and loadPriceData are skipped, but the inflated view is still returned.
            if((bundle != null ? bundle.getString("data") : null) != null)
            {
                String data = requireArguments().getString("data");
                JSONObject jData = new JSONObject(data);
                
                CoinDetailViewModel coinDetailViewModel = this.viewModel;
                
                // getString throws JSONException when "exchange", "currency" or "coin" is missing,
                // which aborts view creation through sneakyThrow.
                String value = jData.getString("exchange");
                coinDetailViewModel.setExchange(value);
                coinDetailViewModel = this.viewModel;
                
                value = jData.getString("currency");
                coinDetailViewModel.setCurrency(value);
                coinDetailViewModel = this.viewModel;
                
                value = jData.getString("coin");
                coinDetailViewModel.setCoin(value);
                
                // Must follow the three setters, because the title and the favorite lookup read
                // exchange, coin and currency.
                setupViews();
                
                // Subscribing last means a replayed price is rendered into views whose listeners
                // and pager are already set up.
                loadPriceData();
            }
            else
            {
                ComponentActivity activity = getActivity();
                if(activity != null) {
                    activity.onBackPressed();
                }
            }
            
            return getRootView();
        }
        catch(Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        // This stops the refresh loop; only onResume restarts it.
        this.delayedRunner.cancel();
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        clearViewCache();
        // clear() disposes the price subscription but leaves the CompositeDisposable usable, so
        // the next onCreateView can add a new one.
        disposables.clear();
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancels any pending refresh once more when the fragment itself is destroyed.
        this.delayedRunner.cancel();
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // T is inferred as RuntimeException at each call site, so the compiler asks for no throws
        // clause. The cast is erased at runtime and the original throwable propagates unchanged;
        // the return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

}
