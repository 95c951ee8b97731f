/*
 * Shows a live order book for one exchange and currency pair, with recent trades placed into the
 * bid rows of the same RecyclerView. onCreateView copies the exchange and pair from the fragment
 * arguments into the view model, then subscribes to the view model's trade and order book
 * subjects. Each emission redraws the list and, on polled exchanges, schedules the next request.
 * onResume either connects the view model (socket exchanges) or starts both polling chains at
 * once; onPause disconnects, clears trades and cancels both chains. Subscriptions are held per
 * view and cleared in onDestroyView.
 */
package com.ixrotix.coinnow.activity.orderbook

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.result.Wrapper
import app.result.unwrapValue
import com.ixrotix.base.util.DelayedTask
import com.ixrotix.base.util.DensityUtil
import com.ixrotix.base.view.BaseViewHolder
import com.ixrotix.coinnow.R
import com.ixrotix.coinnow.activity.marketapi.ExchangeUrls
import com.ixrotix.coinnow.base.BaseFragment
import com.ixrotix.coinnow.format.PriceFormatter
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Consumer
import org.json.JSONObject
import java.text.DecimalFormat
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.floor

class OrderBookFragment : BaseFragment() {

    /**
     * Emptied through clearViewCache when the view is destroyed; the null-safe call does nothing
     * while it is null.
     */
    private var viewCache: HashMap<Any, Any>? = null
    /**
     * Assigned in onCreateView before any subscriber or timer reads it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: MarketSocketViewModel
    // Subscriptions made for the current view; cleared when the view is destroyed.
    private val disposables = CompositeDisposable()

    /**
     * 거래소별 호가 창 갱신 주기를 반환.
     * 지정된 거래소는 500ms, 나머지는 2000ms.
     */
    private fun refreshIntervalMs(): Long {
        // Exchange ids are compared as exact strings, so "8" gets 500 ms while "9" or "08" falls
        // through to 2000 ms.
        return when (viewModel.exchangeId) {
            "1", "2", "3", "4", "8", "17", "23", "38", "39", "44", "45" -> 500L
            else -> 2000L
        }
    }

    /**
     * 주기적 요청 대신 뷰모델 연결로 데이터를 받는 거래소인지 판별.
     */
    private fun isSocketMarket(): Boolean {
        // Decides between the two delivery modes: onResume connects instead of polling for these
        // ids, and both subscribers skip rescheduling for them.
        val exchangeId = viewModel.exchangeId
        return exchangeId == "11" || exchangeId == "16" || exchangeId == "25"
    }

    /**
     * Drives tradeTask as a chain of single delays rather than a fixed-rate timer: each trade
     * emission queues the next run.
     */
    val tradeHandler = DelayedTask("HomePriceFragment - ${this.hashCode()}")
    val tradeTask = object : Runnable {
        override fun run() {
            // While paused no request is sent, so no emission arrives to reschedule and the chain
            // stops until onResume restarts it.
            if (!this@OrderBookFragment.isPaused()) {
                // The result comes back through tradeSubject, whose subscriber below queues the
                // next run.
                viewModel.requestTransactions(this@OrderBookFragment)
                // tradeHandler 재예약은 tradeSubject 핸들러에서 수행
            }
        }
    }

    /**
     * Same chained scheme as tradeHandler, but for bookTask and driven by orderbookSubject
     * emissions.
     */
    val bookHandler = DelayedTask("HomePriceFragment - ${this.hashCode()}")
    val bookTask = object : Runnable {
        override fun run() {
            if (!this@OrderBookFragment.isPaused()) {
                viewModel.requestOrderbook(this@OrderBookFragment)
                // bookHandler 재예약은 orderbookSubject 핸들러에서 수행
            }
        }
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    fun observeOrderBook(){
        // Trades are drawn inside bid rows, so a trade update only redraws the list once the order
        // book subscriber has created the adapter.
        disposables.add(viewModel.tradeSubject.subscribe(object : Consumer<Wrapper<CopyOnWriteArrayList<JSONObject>>> {
            override fun accept(response: Wrapper<CopyOnWriteArrayList<JSONObject>>) {
                if (response.value != null) {
                    if (rootView.findViewById<RecyclerView>(R.id.list_orderbook).adapter != null) {
                        rootView.findViewById<RecyclerView>(R.id.list_orderbook).adapter?.notifyDataSetChanged()
                    }
                }

                // 다음 trade 요청 재예약
                // 소켓 거래소는 재예약하지 않음
                if (!isSocketMarket()) {
                    // Cancelling first keeps at most one pending run, even if emissions arrive
                    // faster than the interval.
                    tradeHandler.cancel()
                    tradeHandler.schedule(tradeTask, refreshIntervalMs())
                }
            }
        }))

        // The first order book emission creates the adapter and centers the list; later ones only
        // redraw.
        disposables.add(viewModel.orderbookSubject.subscribe(object : Consumer<Wrapper<JSONObject>> {
            override fun accept(response: Wrapper<JSONObject>) {
                if (response != null) {
                    if (rootView.findViewById<RecyclerView>(R.id.list_orderbook).adapter == null) {
                        rootView.findViewById<RecyclerView>(R.id.list_orderbook).adapter =
                            object : RecyclerView.Adapter<BaseViewHolder>() {

                                /**
                                 * 단위 기준으로 거래량 형식 변경
                                 * @param amount 기본 단위 기준 거래량
                                 */
                                private fun formatVolume(amount: Double): String {
                                    // Whole amounts get grouping only and fractional amounts get
                                    // exactly three decimals: 1234.0 gives "1,234" and 1234.5
                                    // gives "1,234.500"; floor keeps negatives fractional too,
                                    // since -1.5 minus -2 is 0.5.
                                    return try {
                                        val diff = amount - floor(amount)
                                        if (diff > 0) DecimalFormat("#,##0.000").format(amount) else DecimalFormat(
                                            "#,##0"
                                        ).format(amount)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        amount.toString()
                                    }
                                }

                                // Reads the subject's current value on each call, so the count
                                // follows the latest book; it is 0 while there is no book or no
                                // "list" array.
                                override fun getItemCount(): Int {
                                    var jsonObject : JSONObject? = null
                                    val book = viewModel.orderbookSubject.unwrapValue()
                                    if (book != null) {
                                        jsonObject = book
                                    }
                                    if (jsonObject != null){
                                        if (jsonObject.optJSONArray("list") != null) {
                                            return jsonObject.optJSONArray("list").length()
                                        }
                                    }
                                    return 0
                                }

                                override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                                    try {
                                        // A missing book or key throws here and lands in the
                                        // catch, which leaves the recycled row showing whatever it
                                        // held before.
                                        val book = viewModel.orderbookSubject.unwrapValue()!!
                                        val entry = book.getJSONArray("list").getJSONObject(position)
                                        val side = entry.getString("side")
                                        val price = entry.getDouble("price")
                                        val quantity = entry.getDouble("quantity")
                                        holder.itemView.findViewById<TextView>(R.id.text_price).text =
                                            PriceFormatter.formatPrice(viewModel.quoteCurrency, price.toString())
                                        // Bar length is the row's share of maxAmount times 35% of
                                        // screen width: on a 1080 px screen maxBar is 378, and
                                        // quantity 2 with maxAmount 8 gives 94.5, truncated to 94
                                        // px.
                                        val maxAmount = book.getDouble("maxAmount")
                                        val maxBar = DensityUtil.getScreenWidth(context) * 0.35
                                        val barWidth = quantity / maxAmount * maxBar
                                        // An ask row shows its quantity in the ask column and
                                        // blanks the bid column and trade price, so a recycled bid
                                        // row leaves no trade text behind.
                                        if (side == "ask") {
                                            val typedValue = TypedValue()
                                            requireContext().theme.resolveAttribute(R.attr.colorAskBackground, typedValue, true)
                                            val bgColor = typedValue.data
                                            holder.itemView.findViewById<LinearLayout>(R.id.ioi_group_quantity)
                                                    .setBackgroundColor(bgColor)
                                            holder.itemView.findViewById<TextView>(R.id.text_ask_qty).text =
                                                    formatVolume(quantity)
                                            holder.itemView.findViewById<TextView>(R.id.text_ask_qty)
                                                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.colorSteadinessText))
                                            // Cleared because holders are reused between ask and
                                            // bid rows.
                                            holder.itemView.findViewById<TextView>(R.id.text_bid_qty).text = ""
                                            holder.itemView.findViewById<TextView>(R.id.text_trade_price).text = ""
                                            holder.itemView.findViewById<View>(R.id.amount_bar_bid).visibility = View.GONE
                                            holder.itemView.findViewById<View>(R.id.amount_bar_ask).visibility = View.VISIBLE
                                            val layoutParams = holder.itemView.findViewById<View>(R.id.amount_bar_ask).layoutParams
                                            // The width is cut to whole pixels; the bid branch
                                            // sets amount_bar_bid the same way.
                                            layoutParams.width = barWidth.toInt()
                                        } else if (side == "bid") {
                                            val typedValue = TypedValue()
                                            requireContext().theme.resolveAttribute(R.attr.colorBidBackground, typedValue, true)
                                            val bgColor = typedValue.data
                                            holder.itemView.findViewById<LinearLayout>(R.id.ioi_group_quantity)
                                                    .setBackgroundColor(bgColor)
                                            holder.itemView.findViewById<TextView>(R.id.text_ask_qty).text = ""
                                            holder.itemView.findViewById<TextView>(R.id.text_bid_qty).text =
                                                    formatVolume(quantity)
                                            holder.itemView.findViewById<TextView>(R.id.text_bid_qty)
                                                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.colorSteadinessText))
                                            holder.itemView.findViewById<View>(R.id.amount_bar_ask).visibility = View.GONE
                                            holder.itemView.findViewById<View>(R.id.amount_bar_bid).visibility = View.VISIBLE
                                            // The ask column is empty in bid rows, so it is reused
                                            // to show a recent trade with its price.
                                            val trades = viewModel.tradeSubject.unwrapValue()
                                            if (trades != null) {
                                                // 매수 행의 빈 매도 칸에 최근 체결 내역을 표시
                                                val index = position - 10
                                                if (index >= 0 && trades.size > index) {
                                                    val tradeVolume = trades[index].getDouble("quantity")
                                                    val tradePrice = trades[index].getString("price")
                                                    holder.itemView.findViewById<TextView>(R.id.text_ask_qty).text =
                                                            formatVolume(tradeVolume)
                                                    holder.itemView.findViewById<TextView>(R.id.text_trade_price).text =
                                                        PriceFormatter.formatPrice(viewModel.quoteCurrency, tradePrice)
                                                    val side = trades[index].getString("side")
                                                    // The trade's side colors both its quantity and its
                                                    // price: ask uses the decrease color, bid the
                                                    // increase color, and any other value the steady
                                                    // color.
                                                    val color = if (side == "ask") {
                                                        holder.itemView.findViewById<TextView>(R.id.text_ask_qty)
                                                            .setTextColor(ContextCompat.getColor(requireContext(), R.color.colorDecreaseText))
                                                        ContextCompat.getColor(requireContext(), R.color.colorDecreaseText)
                                                    } else if (side == "bid") {
                                                        holder.itemView.findViewById<TextView>(R.id.text_ask_qty)
                                                            .setTextColor(ContextCompat.getColor(requireContext(), R.color.colorIncreaseText))
                                                        ContextCompat.getColor(requireContext(), R.color.colorIncreaseText)
                                                    } else {
                                                        holder.itemView.findViewById<TextView>(R.id.text_ask_qty)
                                                            .setTextColor(ContextCompat.getColor(requireContext(), R.color.colorSteadinessText))
                                                        ContextCompat.getColor(requireContext(), R.color.colorSteadinessText)
                                                    }
                                                    holder.itemView.findViewById<TextView>(R.id.text_trade_price).setTextColor(
                                                        color
                                                    )
                                                } else {
                                                    // Blanked so a reused holder does not keep a trade
                                                    // from an earlier bind.
                                                    holder.itemView.findViewById<TextView>(R.id.text_trade_price).text = ""
                                                    holder.itemView.findViewById<TextView>(R.id.text_ask_qty).text = ""
                                                }
                                            } else {
                                                holder.itemView.findViewById<TextView>(R.id.text_trade_price).text = ""
                                                holder.itemView.findViewById<TextView>(R.id.text_ask_qty).text = ""
                                            }
                                            val layoutParams = holder.itemView.findViewById<View>(R.id.amount_bar_bid).layoutParams
                                            layoutParams.width = barWidth.toInt()
                                        }
                                    } catch (ex: Exception) {
                                        ex.printStackTrace()
                                    }
                                }

                                // The parent is passed only to supply layout params; attachToRoot
                                // false leaves attaching to the RecyclerView.
                                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
                                    val itemView = LayoutInflater.from(parent.context)
                                        .inflate(R.layout.item_order_book, parent, false)
                                    return BaseViewHolder(itemView)
                                }
                            }

                        // Posted so it runs after layout, when the first child has a real height;
                        // with no children yet, nothing scrolls.
                        rootView.findViewById<RecyclerView>(R.id.list_orderbook).post(object : Runnable {
                            override fun run() {
                                if (rootView.findViewById<RecyclerView>(R.id.list_orderbook).childCount > 0) {
                                    // Assumes 20 rows of equal height: with 60 px rows the book is
                                    // 1200 px, a parent of 800 px gives an offset of 200, and
                                    // scrolling by that centers the middle of the book in the
                                    // parent.
                                    val orderbookAreaHeight: Int =
                                        rootView.findViewById<RecyclerView>(R.id.list_orderbook).children.first().height *
                                            20
                                    val listParentHeight =
                                        (rootView.findViewById<RecyclerView>(R.id.list_orderbook).parent as ViewGroup).height
                                    val firstOffset = (orderbookAreaHeight - listParentHeight) / 2
                                    rootView.findViewById<RecyclerView>(R.id.list_orderbook).scrollBy(0, firstOffset)
                                }
                            }
                        })
                    } else {
                        // Any later book replaces the data, so every row is rebound.
                        rootView.findViewById<RecyclerView>(R.id.list_orderbook).adapter?.notifyDataSetChanged()
                    }
                }
                // 소켓 거래소는 재예약하지 않음
                if (!isSocketMarket()) {
                    // 다음 orderbook 요청 재예약
                    bookHandler.cancel()
                    // This runs on every emission, whatever its contents, so a polled book keeps
                    // refreshing at the exchange's interval.
                    bookHandler.schedule(bookTask, refreshIntervalMs())
                }
            }
        }))
    }

    override fun onResume() {
        super.onResume()
        // 소켓 거래소: 뷰모델 연결로 데이터 수신
        if (isSocketMarket()) {
            // Socket exchanges get their data through the connection, so the URL check and both
            // polling chains are skipped.
            viewModel.connect(this)
            return
        }
        // The URL is only tested for null here; a null result marks the exchange and pair as
        // having no order book.
        val orderBookUrl = ExchangeUrls.buildOrderBookUrl(viewModel.exchangeId, viewModel.baseCurrency, viewModel.quoteCurrency)
        if (orderBookUrl == null) {
            // URL이 없으면 빈 화면 표시
            rootView.findViewById<View>(R.id.layout_empty).visibility = View.VISIBLE
            // Shows a message that this exchange does not support the order book feature.
            rootView.findViewById<TextView>(R.id.text_empty).text =
                "호가 기능이 지원되지 않는 거래소 입니다."
            // 호가 목록과 버튼을 숨김
            rootView.findViewById<RecyclerView>(R.id.list_orderbook).visibility = View.GONE
            rootView.findViewById<Button>(R.id.btn_empty).visibility = View.GONE
            return
        }
        // 호가 즉시 조회 + 재예약 시작
        bookHandler.cancel()
        // A zero delay fetches at once; each response then schedules the next run through its
        // subscriber. Cancelling first stops a repeated resume from queuing two runs.
        bookHandler.schedule(bookTask, 0)
        // 체결 즉시 조회 + 재예약 시작
        tradeHandler.cancel()
        tradeHandler.schedule(tradeTask, 0)
    }

    fun setupView() {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Scoped to this fragment, so the same view model, with its exchange, pair and subjects,
        // outlives view recreation.
        viewModel = ViewModelProvider(this).get(MarketSocketViewModel::class.java)

        rootView = inflater.inflate(R.layout.fragment_coin_detail_orderbook, container, false)
        // The argument is a JSON string; when present, getString throws JSONException if
        // "exchange", "currency" or "coin" is missing. When absent, the view model keeps whatever
        // values it already holds.
        if (arguments?.getString("data") != null) {
            //신규 데이터 받아오기.
            val data = requireArguments().getString("data")!!
            val jData = JSONObject(data)
            viewModel.exchangeId = jData.getString("exchange")
            // "currency" becomes the quote currency used for price formatting and "coin" the base
            // currency; both go into the order book URL.
            viewModel.quoteCurrency = jData.getString("currency")
            viewModel.baseCurrency = jData.getString("coin")
        }

        setupView()
        // This must come after rootView is inflated, because both subscribers look up views through
        // it.
        observeOrderBook()

        return rootView
    }

    /**
     * clear rather than dispose, so the same CompositeDisposable still accepts the subscriptions
     * made for the next view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
        disposables.clear()
    }

    override fun onPause() {
        super.onPause()
        // Stops socket delivery first, then drops held trades so a resumed view does not show
        // stale trades before new data arrives.
        viewModel.disconnect()
        viewModel.clearTrades()
        // Cancelling both pending runs stops polling while paused; onResume starts both chains
        // again with a zero delay.
        bookHandler.cancel()
        tradeHandler.cancel()
    }
}
