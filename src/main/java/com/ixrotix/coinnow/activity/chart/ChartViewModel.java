/*
 * Holds the exchange, currency and coin picked for a chart and turns them, together with the
 * device time zone and the stored night-mode flag, into the address the chart web view loads. All
 * three fields start as empty strings, so the setters must run before buildChartUrl or the address
 * carries empty values.
 */
package com.ixrotix.coinnow.activity.chart;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.ixrotix.base.util.PreferenceStore;
import com.ixrotix.coinnow.activity.marketapi.ExchangeUrls;

import kotlin.jvm.internal.Intrinsics;

import java.util.TimeZone;

public final class ChartViewModel extends ViewModel {

    private String exchange = "";

    private String currency = "";

    private String coin = "";

    /**
     * Always returns a string. The coin goes through ExchangeUrls.normalizeCoin keyed by the
     * current exchange, while exchange, currency and the time-zone ID are appended exactly as
     * stored. The theme is "Dark" only when the night_mode preference is true; a missing
     * preference falls back to false and gives "Light".
     */
    public final String buildChartUrl(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        final TimeZone timeZone = TimeZone.getDefault();
        Intrinsics.checkNotNullExpressionValue(timeZone, "TimeZone.getDefault()");
        final String timeZoneId = timeZone.getID();
        final PreferenceStore preferences = PreferenceStore.instance;
        String theme;
        if (preferences.getBooleanOrDefault(context, "night_mode", false)) {
            theme = "Dark";
        }
        else {
            theme = "Light";
        }
        final StringBuilder url = new StringBuilder().append("https://charts.example/tradingview/coinnow_tradingview.html?exchange=").append(this.exchange).append("&coin=");
        return url.append(ExchangeUrls.INSTANCE.normalizeCoin(this.exchange, this.coin)).append("&currency=").append(this.currency).append("&theme=").append(theme).append("&timezone=").append(timeZoneId).toString();
    }

    public final void setCoin(final String coin) {
        Intrinsics.checkNotNullParameter(coin, "<set-?>");
        this.coin = coin;
    }

    public final void setCurrency(final String currency) {
        Intrinsics.checkNotNullParameter(currency, "<set-?>");
        this.currency = currency;
    }

    public final void setExchange(final String exchange) {
        Intrinsics.checkNotNullParameter(exchange, "<set-?>");
        this.exchange = exchange;
    }
}
