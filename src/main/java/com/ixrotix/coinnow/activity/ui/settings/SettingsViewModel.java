package com.ixrotix.coinnow.activity.ui.settings;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds picker lists and positions, so they survive configuration changes. The getters return the
 * live lists, which callers fill in place.
 */
public final class SettingsViewModel extends ViewModel {
    private List<Map<String, String>> currencyItems = new ArrayList();
    private List<String> currencyNames = new ArrayList();
    private int currencyIndex;
    private List<Map<String, String>> exchangeItems = new ArrayList();
    private List<String> exchangeNames = new ArrayList();
    private int exchangeIndex;
    /**
     * Every index starts at 0 and is never checked against the size of its list.
     */
    private int selectedIndex;

    public final int getExchangeIndex() {
        return this.exchangeIndex;
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final int getCurrencyIndex() {
        return this.currencyIndex;
    }

    public final List<Map<String, String>> getCurrencyItems() {
        return this.currencyItems;
    }

    public final List<String> getCurrencyNames() {
        return this.currencyNames;
    }

    public final List<Map<String, String>> getExchangeItems() {
        return this.exchangeItems;
    }

    public final List<String> getExchangeNames() {
        return this.exchangeNames;
    }

    public final void setExchangeIndex(int index) {
        this.exchangeIndex = index;
    }

    public final void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public final void setCurrencyIndex(int index) {
        this.currencyIndex = index;
    }
}
