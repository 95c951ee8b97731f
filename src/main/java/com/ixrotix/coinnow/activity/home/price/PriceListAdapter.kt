/*
 * Renders a price list in a RecyclerView from a JSONArray held by HomePriceViewModel. Position 0
 * is a sort header, and each later position shows the array element at position − 1. The header
 * reads viewModel.orderSubject and isAscending to mark the active sort button, and it passes
 * clicks to setPriceOrder with one of the SortKey codes. Item rows read each coin's fields with
 * optString and are colored by the sign of the rate. They are compared with the entry at the same
 * index in viewModel.cachedList, which makes the background flash for 500 ms when the last price
 * changed. Tapping a row navigates to the coin detail destination.
 */
package com.ixrotix.coinnow.activity.home.price

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.result.unwrapValue
import com.ixrotix.base.view.BaseViewHolder
import com.ixrotix.coinnow.R
import com.squareup.picasso.Picasso
import org.json.JSONArray
import org.json.JSONObject

/**
 * The context is used for theme attributes, color resources and Picasso, and the activity is used
 * to find the navigation controller. The view model is the only source of rows, sort state and
 * cached items.
 */
class PriceListAdapter(private val context: Context, private val viewModel: HomePriceViewModel, private val activity: Activity) :
    RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * These view type codes are returned by getItemViewType and compared in onCreateViewHolder.
     */
    object ViewType {
        val headerType get() = 0
        val itemType get() = 1
        val footerType get() = 2
    }

    /**
     * These sort codes are passed to setPriceOrder and compared with orderSubject's value in
     * onBindViewHolder by string equality.
     */
    object SortKey {
        val coinSort get() = "0"
        val rateSort get() = "2"
        val amountSort get() = "3"
    }

    /**
     * The header layout is inflated only for headerType; every other view type gets the price item
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        if (viewType == ViewType.headerType) {
            return BaseViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_price_header, parent, false)
            )
        }

        return BaseViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_price_list, parent, false)
        )
    }

    // One header row followed by the price items
    override fun getItemCount(): Int {
        // An array of 20 prices gives a count of 21. When unwrapValue yields null, the count is 0
        // and not even the header is shown.
        return viewModel.priceSubject.unwrapValue()?.let { it.length() + 1 } ?: 0
    }

    /**
     * Only position 0 is the header, which matches the +1 in getItemCount.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return ViewType.headerType
        }

        return ViewType.itemType
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (position == 0) {
            // The same TypedValue is reused for both resolves, so textColor must be read before
            // colorTextHint overwrites typedValue.data.
            val typedValue = TypedValue()
            val theme = context.theme
            theme.resolveAttribute(R.attr.colorText, typedValue, true)
            var textColor = typedValue.data

            theme.resolveAttribute(R.attr.colorTextHint, typedValue, true)
            val hintColor = typedValue.data
            // All three buttons are first reset to the hint color and plain Korean labels, because
            // a recycled header may still show an earlier sort's color and arrow.
            holder.itemView.findViewById<AppCompatButton>(R.id.btn_sort_coin).setTextColor(hintColor)
            holder.itemView.findViewById<AppCompatButton>(R.id.btn_sort_amount).setTextColor(hintColor)
            holder.itemView.findViewById<AppCompatButton>(R.id.btn_sort_rate).setTextColor(hintColor)


            holder.itemView.findViewById<AppCompatButton>(R.id.btn_sort_coin).text = "코인"
            holder.itemView.findViewById<AppCompatButton>(R.id.btn_sort_amount).text = "거래금액"
            holder.itemView.findViewById<AppCompatButton>(R.id.btn_sort_rate).text = "등락률"
            // Highlight the active sort button and show the sort direction
            var sortKey = viewModel.orderSubject.unwrapValue()
            // At most one button gets the active color and an arrow: ↑ when isAscending is true, ↓
            // otherwise. An order value that matches no SortKey leaves all three buttons plain.
            if (sortKey == SortKey.coinSort) {
                holder.itemView.findViewById<AppCompatButton>(R.id.btn_sort_coin).setTextColor(textColor)
                holder.itemView.findViewById<AppCompatButton>(R.id.btn_sort_coin).text =
                    "코인" + (if (viewModel.isAscending) "↑" else "↓")
            } else if (sortKey == SortKey.amountSort) {
                holder.itemView.findViewById<AppCompatButton>(R.id.btn_sort_amount).setTextColor(textColor)
                holder.itemView.findViewById<AppCompatButton>(R.id.btn_sort_amount).text =
                    "거래금액" + (if (viewModel.isAscending) "↑" else "↓")
            } else if (sortKey == SortKey.rateSort) {
                holder.itemView.findViewById<AppCompatButton>(R.id.btn_sort_rate).setTextColor(textColor)
                holder.itemView.findViewById<AppCompatButton>(R.id.btn_sort_rate).text =
                    "등락률" + (if (viewModel.isAscending) "↑" else "↓")
            }

            // One listener serves all three buttons and tells them apart by comparing the clicked
            // view with each button. The clicked button is recolored at once, but arrows and the
            // other buttons change only when the header is bound again.
            val sortClickListener = object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (view == holder.itemView.findViewById<AppCompatButton>(R.id.btn_sort_coin)) {
                        viewModel.setPriceOrder(context, SortKey.coinSort)
                    } else if (view == holder.itemView.findViewById<AppCompatButton>(R.id.btn_sort_amount)) {
                        viewModel.setPriceOrder(context, SortKey.amountSort)
                    } else if (view == holder.itemView.findViewById<AppCompatButton>(R.id.btn_sort_rate)) {
                        viewModel.setPriceOrder(context, SortKey.rateSort)
                    }

                    (view as AppCompatButton).setTextColor(textColor)
                }
            }

            holder.itemView.findViewById<AppCompatButton>(R.id.btn_sort_coin).setOnClickListener(sortClickListener)
            holder.itemView.findViewById<AppCompatButton>(R.id.btn_sort_amount).setOnClickListener(sortClickListener)
            holder.itemView.findViewById<AppCompatButton>(R.id.btn_sort_rate).setOnClickListener(sortClickListener)
        } else {
            // Any exception while reading or binding this row is caught at the end and printed, so
            // binding stops at the failing step.
            try {
                // The cast requires priceSubject to hold a JSONArray; for example, row position 1
                // reads element 0.
                val jItem: JSONObject =
                    (viewModel.priceSubject.unwrapValue() as JSONArray).getJSONObject(position - 1)
                holder.itemView.findViewById<TextView>(R.id.text_coin).text =
                    jItem.optString("coin") + "/" + jItem.optString("currency")
                holder.itemView.findViewById<TextView>(R.id.text_exchange).text =
                    jItem.optString("exchange_name")

                holder.itemView.findViewById<TextView>(R.id.text_price).text =
                    jItem.optString("last")

                // A price text longer than 13 characters drops from 13sp to 12sp; for example, a
                // 14-character string is shown at 12sp.
                val priceTextSize = if (holder.itemView.findViewById<TextView>(R.id.text_price).text.length > 13) {
                    12f
                } else {
                    13f
                }

                holder.itemView.findViewById<TextView>(R.id.text_price).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    priceTextSize
                )

                // The second price line shows last_krw in parentheses when it is present and is
                // hidden otherwise, so a recycled row does not keep an earlier coin's value.
                var krw = jItem.optString("last_krw")
                if (!TextUtils.isEmpty(krw)) {
                    holder.itemView.findViewById<TextView>(R.id.text_price_line_2).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.text_price_line_2).text = "($krw)"
                } else {
                    holder.itemView.findViewById<TextView>(R.id.text_price_line_2).visibility = View.GONE
                }

                // With no icon URL the image is cleared, so a recycled row does not show another
                // coin's logo.
                var iconUrl = jItem.optString("icon")
                if (!TextUtils.isEmpty(iconUrl)) {
                    Picasso.with(context)
                        .load(iconUrl)
                        .into(holder.itemView.findViewById<ImageView>(R.id.coinLogo))
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.coinLogo).setImageDrawable(null)
                }

                holder.itemView.findViewById<TextView>(R.id.text_volume).text = jItem.optString("amount")


                // The sign of the rate picks one color for the price, second price line, change
                // amount and change rate. A positive rate uses the increase color, a negative one
                // the decrease color, and zero or an empty rate the steadiness color.
                var rate = jItem.optString("rate")
                var isRateEmpty = TextUtils.isEmpty(rate)
                var rateArrow = ""
                if (!isRateEmpty) {
                    // A non-numeric rate counts as zero.
                    val rateValue = rate.toDoubleOrNull() ?: 0.0
                    if (rateValue > 0) {
                        rateArrow = "▲"
                        holder.itemView.findViewById<TextView>(R.id.text_price).setTextColor(context.resources.getColor(R.color.colorIncreaseText))
                        holder.itemView.findViewById<TextView>(R.id.text_price_line_2).setTextColor(context.resources.getColor(R.color.colorIncreaseText))
                        holder.itemView.findViewById<TextView>(R.id.text_increse_amount).setTextColor(context.resources.getColor(R.color.colorIncreaseText))
                        holder.itemView.findViewById<TextView>(R.id.text_increse_rate).setTextColor(context.resources.getColor(R.color.colorIncreaseText))
                    } else if (rateValue < 0) {
                        rateArrow = "▼"
                        holder.itemView.findViewById<TextView>(R.id.text_price).setTextColor(context.resources.getColor(R.color.colorDecreaseText))
                        holder.itemView.findViewById<TextView>(R.id.text_price_line_2).setTextColor(context.resources.getColor(R.color.colorDecreaseText))
                        holder.itemView.findViewById<TextView>(R.id.text_increse_amount).setTextColor(context.resources.getColor(R.color.colorDecreaseText))
                        holder.itemView.findViewById<TextView>(R.id.text_increse_rate).setTextColor(context.resources.getColor(R.color.colorDecreaseText))
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.text_price).setTextColor(context.resources.getColor(R.color.colorSteadinessText))
                        holder.itemView.findViewById<TextView>(R.id.text_price_line_2).setTextColor(context.resources.getColor(R.color.colorSteadinessText))
                        holder.itemView.findViewById<TextView>(R.id.text_increse_amount).setTextColor(context.resources.getColor(R.color.colorSteadinessText))
                        holder.itemView.findViewById<TextView>(R.id.text_increse_rate).setTextColor(context.resources.getColor(R.color.colorSteadinessText))
                    }
                } else {
                    holder.itemView.findViewById<TextView>(R.id.text_price).setTextColor(context.resources.getColor(R.color.colorSteadinessText))
                    holder.itemView.findViewById<TextView>(R.id.text_price_line_2).setTextColor(context.resources.getColor(R.color.colorSteadinessText))
                    holder.itemView.findViewById<TextView>(R.id.text_increse_amount).setTextColor(context.resources.getColor(R.color.colorSteadinessText))
                    holder.itemView.findViewById<TextView>(R.id.text_increse_rate).setTextColor(context.resources.getColor(R.color.colorSteadinessText))
                }

                // Minus signs are removed, so the arrow carries the direction. A rate of -2.5
                // gives "▼ 2.5%", 1.2 gives "▲ 1.2%", 0 gives " 0%" with no arrow, and an empty
                // rate gives "-".
                val rateLabel = if (!isRateEmpty) {
                    rateArrow + " " + (rate.replace("-", "") + "%")
                } else {
                    "-"
                }
                holder.itemView.findViewById<TextView>(R.id.text_increse_rate).text = rateLabel

                holder.itemView.findViewById<TextView>(R.id.text_increse_amount).text = jItem.optString("diff")

                // The cachedList entry at the same index is the comparison base for the flash.
                // optJSONObject returns null when that index is absent, and a null entry skips the
                // flash.
                val jBeforeItem = viewModel.cachedList?.optJSONObject(position - 1)

                val layoutRoot: LinearLayout = holder.itemView.findViewById(R.id.layoutRoot)

                // Briefly flash the row background when the price of the same coin changed
                if (jBeforeItem != null &&
                    jItem.optString("coin").equals(jBeforeItem.optString("coin")) &&
                    !jItem.optString("last").equals(jBeforeItem.optString("last"))
                ) {
                    try {
                        // Commas are removed before parsing, so "1,234" compares as 1234. A fall
                        // from the cached price uses colorAskBackground and a rise uses
                        // colorBidBackground. A price that fails to parse throws, and the
                        // background then stays unchanged.
                        var color = if (jBeforeItem.optString("last").replace(",", "").toDouble() > jItem.optString("last").replace(",", "").toDouble()) {
                            val typedValue = TypedValue()
                            val theme = context.theme
                            theme.resolveAttribute(R.attr.colorAskBackground, typedValue, true)
                            typedValue.data
                        } else {
                            val typedValue = TypedValue()
                            val theme = context.theme
                            theme.resolveAttribute(R.attr.colorBidBackground, typedValue, true)
                            typedValue.data
                        }

                        layoutRoot.setBackgroundColor(color)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // After 500 ms the row goes back to the selectable background, and the new
                    // item is written into cachedList at the same index. The next bind with the
                    // same price then finds no change and does not flash again.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            try {
                                val typedValue = TypedValue()
                                val theme = context.theme
                                theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
                                layoutRoot.setBackgroundResource(typedValue.resourceId)
                                viewModel.cachedList!!.put(position - 1, jItem)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }, 500)

                } else {
                    // With no price change, the row is reset to the standard selectable
                    // background, so a recycled row does not keep a flash color.
                    val typedValue = TypedValue()
                    val theme = context.theme
                    theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
                    layoutRoot.setBackgroundResource(typedValue.resourceId)
                }

                // The row's JSON, captured at bind time, is passed as a string under the key
                // "data" to navigation_coin_detail.
                layoutRoot.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        activity.findNavController(R.id.nav_host_fragment)
                            .navigate(R.id.navigation_coin_detail, bundleOf("data" to jItem.toString()))
                    }
                })

                // Seconds since the last update
                val secondsAgo = jItem.optDouble("update_ago")

                // The staleness notice appears only above 600 seconds. For example, 900 gives 15
                // minutes, 7200 gives 2 hours and 90000 gives 1 day, with the Korean label for
                // minutes, hours or days ago. A missing update_ago makes optDouble return NaN, and
                // since NaN > 600 is false the notice stays hidden.
                if (secondsAgo > 600) {
                    var updateLabel = ""
                    if (secondsAgo >= 86400) {
                        updateLabel = "" + (secondsAgo / 86400).toInt() + "일 전 업데이트"
                    } else if (secondsAgo >= 3600) {
                        updateLabel = "" + (secondsAgo / 3600).toInt() + "시간 전 업데이트"
                    } else if (secondsAgo >= 60) {
                        updateLabel = "" + (secondsAgo / 60).toInt() + "분 전 업데이트"
                    }

                    holder.itemView.findViewById<TextView>(R.id.text_didnotupdate).text = updateLabel
                    holder.itemView.findViewById<LinearLayout>(R.id.layout_didnotupdate).visibility = View.VISIBLE
                } else {
                    // The notice is hidden explicitly, so a recycled row that showed it for a
                    // stale coin does not keep it.
                    holder.itemView.findViewById<LinearLayout>(R.id.layout_didnotupdate).visibility = View.GONE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
