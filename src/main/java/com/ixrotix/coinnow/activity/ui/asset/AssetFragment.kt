/*
 * Shows the user's saved exchange API keys as a list, each with its balance, under a header row
 * with their summed total; with no saved keys it shows an empty-state prompt instead. onCreateView
 * gets the AssetViewModel, builds the views, subscribes to its two subjects and requests the
 * exchange list once. onResume then reads the saved keys and asks the view model to fetch one
 * balance per key. Every emission of either subject redraws the whole list, and balance emissions
 * also recompute totalSum, which the header row reads.
 */
package com.ixrotix.coinnow.activity.ui.asset

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.ixrotix.base.util.DensityUtil
import com.ixrotix.base.view.BaseViewHolder
import com.ixrotix.coinnow.R
import com.ixrotix.coinnow.activity.home.price.PriceListAdapter
import com.ixrotix.coinnow.base.BaseFragment
import com.squareup.picasso.Picasso
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Consumer
import app.result.Wrapper
import app.result.unwrapValue
import app.result.createLogger
import java.text.DecimalFormat
import org.json.JSONArray
import org.json.JSONObject

class AssetFragment : BaseFragment() {

    /**
     * Obtained through ViewModelProvider with this fragment as owner, so its subjects and totalSum
     * survive view recreation.
     */
    private lateinit var viewModel : AssetViewModel

    /**
     * Holds the subscriptions made in observeViewModel; clear() disposes them but leaves the
     * container usable for the next view.
     */
    private val disposables = CompositeDisposable()

    override fun onResume() {
        super.onResume()

        // Read again on every resume, so keys saved on the add screen appear when the user comes
        // back.
        val savedExchanges = coinnowApplication!!.database.queryApiKeys(null)
        if (savedExchanges.isNullOrEmpty()) {
            //자산 정보를 추가해주세요.
            rootView.findViewById<TextView>(R.id.text_empty).apply {
                text = "자산 정보를 추가해 주세요."
            }

            rootView.findViewById<Button>(R.id.btn_empty).apply {
                text = getString(R.string.text_add)
            }

            rootView.findViewById<View>(R.id.layout_empty).apply {
                visibility = View.VISIBLE
            }

            // Emitting a null map makes getItemCount return 0, so the list shows no rows, not even
            // the header.
            viewModel.clearExchangeData()
        } else {
            // The map must be seeded before the fetches start: onResponse drops balance replies
            // while the map is null, and the null values make each row show "..." until its reply
            // arrives.
            viewModel.initExchangeKeys(savedExchanges)

            savedExchanges.forEach {
                // One fetch per saved key, each on its own thread, so replies can arrive in any
                // order.
                viewModel.fetchBalance(requireContext(), it)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }

    private fun observeViewModel() {

        // The exchange list is needed to match each row to its logo and background, so its arrival
        // only rebinds the rows.
        disposables.add(viewModel.listSubject.subscribe(object : Consumer<Wrapper<JSONArray?>> {
            override fun accept(value: Wrapper<JSONArray?>) {
                if (value != null) {
                    rootView.findViewById<RecyclerView>(R.id.list).adapter?.notifyDataSetChanged()
                }
            }
        }))

        disposables.add(viewModel.exchangeSubject.subscribe(object : Consumer<Wrapper<LinkedHashMap<String, JSONObject?>?>> {
            override fun accept(value: Wrapper<LinkedHashMap<String, JSONObject?>?>) {
                // Reads the subject's current value, which for a BehaviorSubject is the map just
                // emitted.
                val exchangeMap = viewModel.exchangeSubject.unwrapValue()
                if (exchangeMap != null) {
                    var sum : Long = 0
                    for( key in exchangeMap.keys) {
                        val exchangeData = exchangeMap[key]
                        exchangeData?.optJSONObject("result")?.optString("total")?.let {
                            // Example: "1,234,567" becomes 1234567; a string that is not a whole
                            // number, such as "12.5", adds 0.
                            val total = it.replace(",","").toLongOrNull() ?: 0
                            sum += total
                        }
                    }
                    // The header row reads this value on its next bind, which the notify below
                    // triggers.
                    viewModel.totalSum = sum

                    this@AssetFragment.createLogger().debug("totalSum : $sum")
                }

                // Runs even when the map is null, so clearing the data also empties the list.
                rootView.findViewById<RecyclerView>(R.id.list).adapter?.notifyDataSetChanged()
            }
        }))
    }

    private fun setupViews() {
        rootView.findViewById<View>(R.id.layout_empty).apply {
            // Hidden by default. onResume shows it again when there are no saved keys.
            visibility = View.GONE
        }

        // The toolbar button and the empty-state button both open the same add screen.
        rootView.findViewById<AppCompatImageButton>(R.id.btn_add).setOnClickListener {
            val navController = activity?.let { Navigation.findNavController(it, R.id.nav_host_fragment) }
            navController?.navigate(R.id.navigation_asset_add)
        }

        rootView.findViewById<Button>(R.id.btn_empty).setOnClickListener {
            val navController = activity?.let { Navigation.findNavController(it, R.id.nav_host_fragment) }
            navController?.navigate(R.id.navigation_asset_add)
        }

        val adapter = AssetAdapter()
        rootView.findViewById<RecyclerView>(R.id.list).apply {
            this.adapter = adapter
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        viewModel = ViewModelProvider(this).get(AssetViewModel::class.java)

        rootView = inflater.inflate(R.layout.fragment_asset, container, false)

        setupViews()

        observeViewModel()

        // Requests the list only while none has arrived, so a recreated view reuses the cached
        // list.
        if(viewModel.listSubject.unwrapValue() == null) {
            viewModel.loadExchanges(requireContext())
        }

        return rootView
    }

    /**
     * Row 0 is the total header. Row n (n ≥ 1) shows the (n-1)th key of the exchange map, in
     * insertion order.
     */
    inner class AssetAdapter : RecyclerView.Adapter<BaseViewHolder>() {

        /**
         * Uses the view type constants of PriceListAdapter.
         */
        override fun getItemViewType(position: Int): Int {
            if (position == 0) {
                return PriceListAdapter.ViewType.headerType
            }
            return PriceListAdapter.ViewType.itemType
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            if (viewType == PriceListAdapter.ViewType.headerType) {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_asset_header, parent, false)
                return BaseViewHolder(view)
            }

            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_asset, parent, false)
            return BaseViewHolder(view)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {

            try {
                if (position == 0) {
                    // 총 자산 위치

                    holder.itemView.findViewById<TextView>(R.id.text_balance_amount).text = "총 자산 : ${DecimalFormat("#,###").format(viewModel.totalSum)} KRW"
                    // Returning here skips the margin code below, so the header keeps the margins
                    // from its layout.
                    return

                } else {
                    val exchangeKeys = viewModel.exchangeSubject.unwrapValue()?.keys
                    // Example: keys [a, b] at position 2 give index 1, which is key b; the
                    // LinkedHashMap keeps the order in which the keys were seeded.
                    val exchangeKey = exchangeKeys?.toTypedArray()?.get(position-1)

                    // Looked up by _id; the first record supplies the description and the exchange
                    // code.
                    val savedExchanges = coinnowApplication?.database?.queryApiKeys(exchangeKey)

                    if (savedExchanges != null) {
                        holder.itemView.findViewById<TextView>(R.id.text_exchange).text = savedExchanges[0]["description"] as String

                        var matchedExchange: JSONObject? = null
                        // Linear scan for the first list entry whose "exchange" equals the saved
                        // key's exchange.
                        if (viewModel.listSubject.unwrapValue() != null) {

                            val len = viewModel.listSubject.unwrapValue()!!.length() - 1
                            for (i in 0..len) {
                                val exchangeData = viewModel.listSubject.unwrapValue()!!.getJSONObject(i)

                                if (exchangeData.getString("exchange")
                                                .equals(savedExchanges[0]["exchange"])
                                ) {
                                    matchedExchange = exchangeData
                                    break
                                }
                            }
                        }

                        // A row with no match, including any row bound before the list loads, is
                        // hidden until listSubject emits and the rows rebind.
                        if (matchedExchange != null) {
                            holder.itemView.visibility = View.VISIBLE

                            ExchangeStyler.applyExchangeBackground(requireContext(),holder.itemView,matchedExchange.getString("exchange"))

                            Picasso.with(context)
                                    .load(matchedExchange.getString("img_url"))
                                    .into(holder.itemView.findViewById<ImageView>(R.id.img_exchange))

                            // A new listener on each bind carries this row's key and logo URL to
                            // the detail screen.
                            holder.itemView.setOnClickListener(AssetItemClickListener(matchedExchange, exchangeKey))

                            val exchangeData = viewModel.exchangeSubject.unwrapValue()?.get(exchangeKey)
                            if (exchangeData != null) {
                                // The total is shown as the raw response string, separators kept.
                                // "조회 실패" appears when the response has no "result" object or no total.
                                if (exchangeData.optJSONObject("result")?.has("total") == true)
                                    holder.itemView.findViewById<TextView>(R.id.text_balance_amount).text = exchangeData.getJSONObject("result").getString(
                                        "total"
                                    ) + " KRW"
                                else
                                    holder.itemView.findViewById<TextView>(R.id.text_balance_amount).text = "조회 실패"

                            } else {
                                // The value is still the null seeded by initExchangeKeys, meaning
                                // the fetch has not replied yet.
                                holder.itemView.findViewById<TextView>(R.id.text_balance_amount).text = "..."
                            }
                        } else {
                            holder.itemView.visibility = View.GONE
                        }
                    }
                }

                // Every row gets 16dp on the sides and top, and only the last also gets it at the
                // bottom, so gaps between rows are not doubled. Example: with itemCount 3, only
                // position 2 gets a bottom margin.
                val margin = DensityUtil.dpToPx(16.0f, context).toInt()
                val params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
                if (position == itemCount - 1) {
                    params.setMargins(margin, margin, margin, margin)
                } else {
                    params.setMargins(margin, margin, margin, 0)
                }
                holder.itemView.layoutParams = params
            } catch (e: Exception) {
                // Any exception while binding, such as a missing JSON key, is printed, and the row
                // stays as far as it was bound.
                e.printStackTrace()
            }
        }

        /**
         * Returns 0 while the map is null; otherwise one row per key plus the header.
         */
        override fun getItemCount(): Int {
            val exchangeMap = viewModel.exchangeSubject.unwrapValue()
            return if (exchangeMap != null) {
                exchangeMap.size + 1
            } else {
                0
            }
        }

        inner class AssetItemClickListener(private val exchangeInfo: JSONObject, private val exchangeKey: String?): View.OnClickListener {
            override fun onClick(view: View) {
                val navController = activity?.let { Navigation.findNavController(it, R.id.nav_host_fragment) }
                navController?.navigate(R.id.navigation_asset_detail, bundleOf("_id" to exchangeKey, "img_url" to exchangeInfo.getString("img_url")))
            }
        }
    }


    /**
     * Picks a rounded background for a row from the exchange code in the exchange list. Codes not
     * listed fall back to a default background, and the row's text uses the theme color instead of
     * white.
     */
    companion object ExchangeStyler {

        fun applyExchangeBackground(context: Context, view: View, exchange: String) {
            val resId = when (exchange) {
                "16" -> R.drawable.round_binance
                "1" -> R.drawable.round_bithumb
                "2" -> R.drawable.round_coinone
                "3" -> R.drawable.round_korbit
                "17" -> R.drawable.round_gopax
                "44" -> R.drawable.round_ftx
                "39" -> R.drawable.round_bybit
                "25" -> R.drawable.round_bitmex
                "23" -> R.drawable.round_cashierest
                "11" -> R.drawable.round_upbit

                else -> null
            }

            val bg = resId ?: R.drawable.round_default
            val color = if (resId != null) R.color.white else R.color.colorTextThemeLight

            view.background = context.resources.getDrawable(bg)

            // Both TextViews must exist in the row view passed in, which here is an item_asset
            // row.
            view.findViewById<TextView>(R.id.text_exchange).setTextColor(context.resources.getColor(color))
            view.findViewById<TextView>(R.id.text_balance_amount).setTextColor(context.resources.getColor(color))
        }
    }
}
