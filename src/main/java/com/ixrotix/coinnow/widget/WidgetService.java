/*
 * Builds the widget's list rows on demand. The host asks onGetViewFactory for a factory. The
 * factory takes WidgetState's list reference in onDataSetChanged and answers count and row
 * requests from that reference, so a list stored in WidgetState later appears only after the next
 * data-set change. Each row is a new RemoteViews filled from one JSON object, with the price and
 * the rate coloured by the sign of the rate.
 */
package com.ixrotix.coinnow.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ixrotix.coinnow.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Supplies the rows of the widget's list_widget: one row per coin of WidgetState's list, showing
 * what the home favourites row shows (coin/currency, exchange, price, rate).
 */
public final class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The application context is passed, so the factory holds no reference to the service
        // itself.
        return new PriceRowFactory(getApplicationContext());
    }

    static final class PriceRowFactory implements RemoteViewsFactory {
        private final Context context;
        /**
         * Null until the first onDataSetChanged, and null again whenever WidgetState holds no
         * list; getCount then reports zero rows.
         */
        private JSONArray list;

        PriceRowFactory(Context context) {
            this.context = context;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            list = WidgetState.instance.getList();
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.length();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_item);
            // A position past the end, or an entry that is not an object, gives an empty row
            // instead of an exception, because optJSONObject returns null.
            JSONObject item = list == null ? null : list.optJSONObject(position);
            if (item == null) {
                return row;
            }
            row.setTextViewText(R.id.text_coin, item.optString("coin") + "/" + item.optString("currency"));
            row.setTextViewText(R.id.text_exchange, item.optString("exchange_name"));
            row.setTextViewText(R.id.text_price, item.optString("last"));

            // As on the home row: the arrow carries the direction, e.g. "-3.2" shows as "▼ 3.2%".
            String rate = item.optString("rate");
            int color = R.color.colorSteadinessText;
            String rateText = "-";
            if (!TextUtils.isEmpty(rate)) {
                // Once the rate is non-empty it must parse as a number, or this line throws
                // NumberFormatException.
                double value = Double.parseDouble(rate);
                String arrow = "";
                if (value > 0) {
                    arrow = "▲";
                    color = R.color.colorIncreaseText;
                } else if (value < 0) {
                    arrow = "▼";
                    color = R.color.colorDecreaseText;
                }
                // For example, "1.5" gives "▲ 1.5%" in the increase colour. "0" gives " 0%", with
                // a leading space and the steady colour, because arrow stays empty.
                rateText = arrow + " " + rate.replace("-", "") + "%";
            }
            row.setTextViewText(R.id.text_rate, rateText);
            // Price and rate share one colour; an empty rate leaves both steady, with the rate
            // text "-".
            row.setTextColor(R.id.text_price, context.getResources().getColor(color));
            row.setTextColor(R.id.text_rate, context.getResources().getColor(color));
            return row;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Null tells the host to use its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions; hasStableIds returning false keeps the host from relying on
            // them across data changes.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}
