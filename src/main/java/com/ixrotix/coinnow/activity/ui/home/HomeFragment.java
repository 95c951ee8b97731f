/*
 * Builds the home screen: inflates the layout, stores it as the root view, then fills a four-page
 * view pager whose pages and tab titles come from one anonymous FragmentPagerAdapter. The adapter
 * creates each page fragment by position, and the top TabLayout takes its tabs from that adapter.
 * Everything here runs during onCreateView, and onDestroyView empties the view cache.
 */
package com.ixrotix.coinnow.activity.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.tabs.TabLayout;
import com.ixrotix.base.view.EmptyFragment;
import com.ixrotix.base.view.PViewPager;
import com.ixrotix.coinnow.R;
import com.ixrotix.coinnow.activity.home.exchange.HomeExchangeFragment;
import com.ixrotix.coinnow.activity.marketcap.MarketCapFragment;
import com.ixrotix.coinnow.activity.homepremium.HomePremiumFragment;
import com.ixrotix.coinnow.activity.home.price.HomePriceFragment;
import com.ixrotix.coinnow.base.BaseFragment;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class HomeFragment extends BaseFragment {
    /**
     * Assigned in setupViewPager and read back right away to attach it to the pager.
     */
    private FragmentPagerAdapter fragmentAdapter;

    private HashMap viewCache;

    @Override
    public void clearViewCache() {
        // Copied to a local so the null check and the clear act on the same reference; the field
        // stays null until something assigns it.
        HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }


    public void setupListeners() {
    }

    /**
     * @Description : 뷰 페이저
     */
    public void setupViewPager() {
        // Views are looked up through getRootView(), so setRootView must have run first or this
        // lookup has no view to search.
        PViewPager viewPager = (PViewPager) getRootView().findViewById(R.id.pager);
        Intrinsics.checkNotNullExpressionValue(viewPager, "mView.pager");
        // With exactly four pages, an offscreen limit of four keeps every page attached, whichever
        // tab is current.
        viewPager.setOffscreenPageLimit(4);
        // This behaviour resumes only the visible page; the other pages are started but not resumed.
        fragmentAdapter = new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public CharSequence getPageTitle(int position) {
                // Positions match getItem, so tab 0 is the favourite-coin list and tab 3 is market
                // cap; position 2 uses a fixed literal, not a string resource.
                switch (position) {
                    case 0:
                        return getString(R.string.text_favorite_coin);
                    case 1:
                        return getString(R.string.text_exchange);
                    case 2:
                        return "프리미엄";

                    case 3:
                        return getString(R.string.text_market_cap);
                    // Never reached while getCount returns 4, since the pager only asks for
                    // positions 0 to 3.
                    default:
                        return "";
                }
            }

            @Override
            public int getCount() {
                // Must stay equal to the number of cases in getItem and getPageTitle; a larger
                // value would show an EmptyFragment page with a blank title.
                return 4;
            }

            @Override
            public Fragment getItem(int position) {
                // The adapter calls this only when no fragment for the position is already held by
                // the child FragmentManager, so a page may be reused instead of built again.
                switch (position) {
                    case 0:
                        return new HomePriceFragment();
                    case 1:
                        return new HomeExchangeFragment();
                    case 2:
                        return new HomePremiumFragment();

                    case 3:
                        return new MarketCapFragment();
                    default:
                        return new EmptyFragment();
                }

            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                Intrinsics.checkNotNullParameter(container, "container");
                Intrinsics.checkNotNullParameter(object, "object");

            }
        };
        PViewPager pager = (PViewPager) getRootView().findViewById(R.id.pager);
        Intrinsics.checkNotNullExpressionValue(pager, "mView.pager");
        FragmentPagerAdapter adapter = this.fragmentAdapter;
        // The field was assigned a few lines above, so this branch does not throw on this path.
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("fragmentAdapter");
        }
        // The adapter is set before the TabLayout is linked, so the tabs are built from this
        // adapter's count and page titles.
        pager.setAdapter(adapter);
        ((TabLayout) getRootView().findViewById(R.id.tab_top)).setupWithViewPager((PViewPager) getRootView().findViewById(R.id.pager));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        HomeViewModel homeViewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou…t_home, container, false)");
        // Must run before setupViewPager, which finds the pager and tabs through getRootView().
        setRootView(view);
        setupViewPager();
        setupListeners();
        return getRootView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Runs after the superclass has torn down the view, so no cached view outlives the
        // fragment's view.
        clearViewCache();
    }
}
