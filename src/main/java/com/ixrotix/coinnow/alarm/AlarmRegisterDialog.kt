/*
 * Shows a dialog that builds or edits a price alert from an exchange, a coin, a target price, an
 * alert type and an interval, then sends it to the server. show() wires the positive button,
 * applies any preset values and asks for the exchange list; each reply fills a spinner, and
 * selecting a row fires the next request, so the exchange and coin spinners and the last price
 * fill in one after another. mExchangeArr, mCoinArr and lastPrice are shared state set only by
 * those replies; the plus and minus buttons, the percentage spinner and register() all read them.
 * A register or update reply shows a confirmation whose OK button closes the dialog and calls the
 * optional Callback.
 */
package com.ixrotix.coinnow.alarm

import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SearchView
import app.http.ApiClient
import app.http.ResponseCallback
import app.ui.LoadingDialog
import com.ixrotix.base.util.PreferenceStore
import com.ixrotix.base.view.DialogHelper
import com.ixrotix.base.view.ObjectListAdapter
import com.ixrotix.coinnow.AppConfig
import com.ixrotix.coinnow.R
import com.ixrotix.coinnow.api.ApiRequests
import com.squareup.picasso.Picasso
import java.math.BigDecimal
import java.math.RoundingMode
import org.json.JSONArray
import org.json.JSONObject

/**
 * Dialog for creating or editing a price alert. The chain runs in order: the exchange list, then
 * the coin list for the selected exchange, then the selected coin's price, which gives the last
 * price. Each reply is routed by its URL in onResponse.
 */
class AlarmRegisterDialog : AlertDialog, View.OnClickListener, ResponseCallback {

    /**
     * Picks the title, the positive-button label, whether a fetched last price may overwrite the
     * price field, and whether register() updates or creates an alert.
     */
    private var isModify = false
    lateinit var innerView: View
    /**
     * Must be set when isModify is true, because register() reads it with a non-null assertion.
     */
    private var notiNo: String? = null
    /**
     * exchange, coin and currency are preset keys used only to preselect spinner rows when the
     * lists arrive; user selections do not write back to them.
     */
    private var exchange: String? = null
    private var coin: String? = null
    private var currency: String? = null
    /**
     * Set only by updateLastPrice; applyRate checks isInitialized, while register() reads it
     * directly for the breakout case.
     */
    private lateinit var lastPrice: String
    private var interval: String? = null
    private var notiDiv: String? = null
    /**
     * Both arrays are replaced on each list reply, and spinner positions index straight into them.
     */
    private lateinit var mExchangeArr: JSONArray
    private lateinit var mCoinArr: JSONArray
    /**
     * Holds 41 labels: index 0 is "+100 %", index 20 is "+0 %" and index 40 is "-100 %", in steps
     * of 5.
     */
    private val rateList = ArrayList<String>()
    /**
     * Preset target price, written into the price field by show().
     */
    private var price: String? = null
    private var callback: Callback? = null

    interface Callback {
        fun onConfirm()
    }

    /**
     * isModify stays false, so this builds the add variant.
     */
    constructor(context: Context) : super(context) {
        setupViews()
    }

    /**
     * isModify is assigned before setupViews so that the title and button label match the mode.
     */
    constructor(context: Context, isModify: Boolean) : super(context) {
        this.isModify = isModify
        setupViews()
    }

    fun setNotiNo(notiNo: String): AlarmRegisterDialog {
        this.notiNo = notiNo
        return this
    }

    fun setExchange(exchange: String): AlarmRegisterDialog {
        this.exchange = exchange
        return this
    }

    fun setCoin(coin: String): AlarmRegisterDialog {
        this.coin = coin
        return this
    }

    fun setCurrency(currency: String): AlarmRegisterDialog {
        this.currency = currency
        return this
    }

    fun setNotiDiv(notiDiv: String): AlarmRegisterDialog {
        // The type spinner has only three rows, so a stored type 4 is shown as 3 (breakout);
        // register() turns 3 back into 4 when the target is below the last price.
        this.notiDiv = if (notiDiv == "4") "3" else notiDiv
        return this
    }

    fun setInterval(interval: String): AlarmRegisterDialog {
        this.interval = interval
        return this
    }

    fun setPrice(price: String): AlarmRegisterDialog {
        this.price = price
        return this
    }

    /**
     * Only the first entry of "list" is used. An empty "last" leaves lastPrice and the price field as
     * they were.
     */
    private fun updateLastPrice(response: JSONObject) {
        try {
            // Throws if "list" is missing or empty; the catch below then leaves the view
            // unchanged.
            val last = response.getJSONArray("list").getJSONObject(0).getString("last")
            val prefix = response.getJSONArray("list").getJSONObject(0).getString("currency_prefix")
            val suffix = response.getJSONArray("list").getJSONObject(0).getString("currency_suffix")
            if (TextUtils.isEmpty(last)) {
                return
            }
            // Commas are removed before parsing and trailing zeros stripped, so "1,234.500"
            // becomes "1234.5"; toPlainString keeps "50000" from printing as "5E+4".
            lastPrice = BigDecimal(last.replace(",", "")).stripTrailingZeros().toPlainString()
            val text = "현재가 : $prefix$lastPrice$suffix"
            innerView.findViewById<TextView>(R.id.text_last_price).text = text

            // In modify mode the preset price stays and only the label shows the current price.
            if (!isModify) {
                innerView.findViewById<AppCompatEditText>(R.id.edit_price).setText(lastPrice)
            }
            // Moves the cursor to the end of the field in both modes.
            innerView.findViewById<AppCompatEditText>(R.id.edit_price).setSelection(innerView.findViewById<AppCompatEditText>(R.id.edit_price).text!!.length)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupViews() {
        innerView = layoutInflater.inflate(R.layout.dialog_alarm_regist, null, false)
        setView(innerView)

        setCanceledOnTouchOutside(false)

        innerView.findViewById<AppCompatButton>(R.id.btn_plus).setOnClickListener(this)
        innerView.findViewById<AppCompatButton>(R.id.btn_minus).setOnClickListener(this)

        if (isModify) {
            setTitle(context.getString(R.string.title_notification_modify))
        } else {
            setTitle(context.getString(R.string.title_notifications_add))
        }

        if (isModify) {
            // The real handler is attached in show() to the button view itself, which replaces the
            // dialog's own click handling, so the dialog stays open when validation fails.
            setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.text_modify), null as DialogInterface.OnClickListener?)
        } else {
            setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.text_regist), null as DialogInterface.OnClickListener?)
        }
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.text_cancel), null as DialogInterface.OnClickListener?)

        run {
            // Counts down from +100 to +0, giving 21 entries so that "+0 %" lands on index 20.
            var i = 20
            while (i >= 0) {
                rateList.add("+" + i * 5 + " %")
                i--
            }
        }
        run {
            // Appends -5 through -100 (20 entries) after the zero entry.
            var i = 1
            while (i <= 20) {
                rateList.add("-" + i * 5 + " %")
                i++
            }
        }

        innerView.findViewById<AppCompatSpinner>(R.id.spinner_exchange).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {}
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                try {
                    // Choosing an exchange reruns the coin search with whatever query text is
                    // currently in the search box.
                    val exchange = mExchangeArr.optJSONObject(position).optString("exchange")
                    val search = innerView.findViewById<SearchView>(R.id.edit_search_query)
                    val coin = search.query.toString()
                    ApiRequests.INSTANCE.searchCoinList(this@AlarmRegisterDialog, context, exchange, coin, null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        innerView.findViewById<AppCompatSpinner>(R.id.spinner_coin).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {}
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                try {
                    // Reads the chosen row's own exchange, coin and currency instead of the preset
                    // fields.
                    val exchange = mCoinArr.optJSONObject(position).optString("exchange")
                    val coin = mCoinArr.optJSONObject(position).optString("coin")
                    val currency = mCoinArr.optJSONObject(position).optString("currency")

                    ApiRequests.INSTANCE.requestCoinPrice(this@AlarmRegisterDialog, context, exchange, coin, currency)
                    // Resets the percentage spinner to "+0 %" for the newly chosen coin.
                    innerView.findViewById<AppCompatSpinner>(R.id.spinner_price_rate).setSelection(20)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        val notiDivList: ArrayList<String> = ArrayList()
        // Row order matters: register() sends position + 1, so these rows become types 1, 2 and 3.
        notiDivList.add("설정가 이상 도달 시")
        notiDivList.add("설정가 이하 도달 시")
        notiDivList.add("설정가 돌파 시")

        val notiPeriodList: ArrayList<String> = ArrayList()
        notiPeriodList.addAll(AppConfig.INSTANCE.alarmIntervalLabels)

        innerView.findViewById<AppCompatSpinner>(R.id.spinner_noti_div).adapter = DefaultSpinnerAdapter(context, notiDivList)
        innerView.findViewById<AppCompatSpinner>(R.id.spinner_noti_div).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(view: AdapterView<*>?) {}
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 2 (breakout) hides the interval spinner, matching register(), which
                // sends no interval for type 3.
                innerView.findViewById<AppCompatSpinner>(R.id.spinner_interval).visibility = if (position == 2) View.GONE else View.VISIBLE
            }
        }

        innerView.findViewById<AppCompatSpinner>(R.id.spinner_interval).adapter = DefaultSpinnerAdapter(context, notiPeriodList)

        innerView.findViewById<SearchView>(R.id.edit_search_query).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Searches inside the currently selected exchange; returning false lets the
                // SearchView continue its default submit handling.
                val exchange = mExchangeArr.getJSONObject(innerView.findViewById<AppCompatSpinner>(R.id.spinner_exchange).selectedItemPosition).optString("exchange")
                val searchView = innerView.findViewById<SearchView>(R.id.edit_search_query)
                val queryText = searchView.query.toString()
                ApiRequests.INSTANCE.searchCoinList(this@AlarmRegisterDialog, context, exchange, queryText, null)
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                return false
            }
        })

        innerView.findViewById<AppCompatSpinner>(R.id.spinner_price_rate).adapter = object : DefaultSpinnerAdapter(context, rateList) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val view = super.getView(position, convertView, parent)
                view.findViewById<TextView>(R.id.text_view).textAlignment = View.TEXT_ALIGNMENT_CENTER
                // Rows above the zero entry (plus rates) take the increase color, rows below it
                // the decrease color, and index 20 the steady color.
                view.findViewById<TextView>(R.id.text_view).setTextColor(context.resources.getColor(if (position > 20) R.color.colorDecreaseText else if (position < 20) R.color.colorIncreaseText else R.color.colorSteadinessText))
                return view
            }
        }

        innerView.findViewById<AppCompatSpinner>(R.id.spinner_price_rate).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(view: AdapterView<*>?) {}
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Each pick recomputes the price field from lastPrice, which replaces any value
                // typed by hand.
                applyRate(position)
            }
        }

        // Starts at "+0 %"; lastPrice is not set yet, so applyRate returns without touching the
        // field.
        innerView.findViewById<AppCompatSpinner>(R.id.spinner_price_rate).setSelection(20)
        DialogHelper.adjustDialogTextSizes(this)
    }

    /**
     * Steps the price down by an amount scaled to its size; empty text does nothing, and text that
     * does not parse throws and is caught below.
     */
    private fun decreasePrice() {
        if (innerView.findViewById<AppCompatEditText>(R.id.edit_price).text == null || innerView.findViewById<AppCompatEditText>(R.id.edit_price).text.toString().isEmpty()) {
            return
        }

        try {
            val price = innerView.findViewById<AppCompatEditText>(R.id.edit_price).text.toString().toDouble()
            // Takes log10 truncated toward zero, minus 2. Example: 12345 gives 4 - 2 = 2, a step
            // of 100.
            var exponent = Math.log10(price).toInt() - 2


            // A zero price skips the step, because log10(0) is negative infinity and the exponent
            // would be meaningless.
            if (price != 0.0) {
                var result: String
                if (exponent >= 0) {
                    val step = Math.pow(10.0, exponent.toDouble())
                    var amountBD = BigDecimal(step.toString())
                    val resultBD = BigDecimal(price.toString())

                    // Snaps down to a multiple of the step first: 12345 has remainder 45 and
                    // becomes 12300; 12300 has no remainder and becomes 12200.
                    if (BigDecimal(price.toString()).remainder(amountBD).toDouble() != 0.0) {
                        amountBD = BigDecimal(price.toString()).remainder(amountBD)
                    }
                    result = resultBD.subtract(amountBD).stripTrailingZeros().toPlainString()
                } else {

                    // For values below 1 that are not exact powers of ten, the exponent is lowered
                    // once more. Example: 0.5 has log10 about -0.3, truncated to 0, then -2, then
                    // -3, a step of 0.001, giving 0.499. Values from 1 to 99 keep the first
                    // exponent, so 50 steps by 0.1 to 49.9.
                    if (price < 1 && Math.log10(price) % 1 != 0.0) {
                        exponent -= 1
                    }
                    val step = Math.pow(10.0, exponent.toDouble())
                    val resultBD = BigDecimal(price.toString())

                    // Steps are never finer than 0.00000001, the same eight decimals that
                    // applyRate rounds to.
                    val base = if (step <= 0.00000001) 0.00000001 else step
                    result = resultBD.subtract(BigDecimal(base.toString())).stripTrailingZeros().toPlainString()
                }
                innerView.findViewById<AppCompatEditText>(R.id.edit_price).setText(result)
            }
            innerView.findViewById<AppCompatEditText>(R.id.edit_price).setSelection(innerView.findViewById<AppCompatEditText>(R.id.edit_price).text!!.length)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Mirrors decreasePrice: same step size, but it rounds up to the next multiple and starts from
     * 0.00000001 when the price is zero.
     */
    private fun increasePrice() {
        if (innerView.findViewById<AppCompatEditText>(R.id.edit_price).text == null || innerView.findViewById<AppCompatEditText>(R.id.edit_price).text.toString().isEmpty()) {
            return
        }
        try {
            val price = innerView.findViewById<AppCompatEditText>(R.id.edit_price).text.toString().toDouble()

            var exponent = Math.log10(price).toInt() - 2

            if (price == 0.0) {
                innerView.findViewById<AppCompatEditText>(R.id.edit_price).setText("0.00000001")
            } else {
                var result: String
                if (exponent >= 0) {
                    val step = Math.pow(10.0, exponent.toDouble())
                    val amountBD = BigDecimal(step.toString())
                    val resultBD = BigDecimal(price.toString())
                    var remainderBD = BigDecimal(price.toString())
                    remainderBD = remainderBD.remainder(amountBD)
                    // Adds the step and removes the remainder, so 12345 becomes 12400 and 12300
                    // also becomes 12400.
                    result =
                        resultBD.add(amountBD).subtract(remainderBD).stripTrailingZeros().toPlainString()
                } else {
                    if (price < 1 && Math.log10(price) % 1 != 0.0) {
                        exponent -= 1
                    }
                    val step = Math.pow(10.0, exponent.toDouble())
                    val resultBD = BigDecimal(price.toString())
                    val base = if (step <= 0.00000001) 0.00000001 else step
                    // Below 100 there is no snapping; 0.5 simply becomes 0.501.
                    result = resultBD.add(BigDecimal(base.toString())).stripTrailingZeros().toPlainString()
                }
                innerView.findViewById<AppCompatEditText>(R.id.edit_price).setText(result)
            }
            innerView.findViewById<AppCompatEditText>(R.id.edit_price).setSelection(innerView.findViewById<AppCompatEditText>(R.id.edit_price).text!!.length)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sets the price field to lastPrice scaled by the rate at this spinner position, and does
     * nothing until a last price has been fetched.
     */
    private fun applyRate(position: Int) {
        if (!::lastPrice.isInitialized) return
        val rate = rateList[position].replace(" %", "")
        // The zero entry copies lastPrice as it is, with no multiplication or rescaling.
        if (rate == "+0") {
            innerView.findViewById<AppCompatEditText>(R.id.edit_price).setText(lastPrice)
        } else {
            // Splits "+15" into "+" and "15"; that gives a factor of 1.15, so a lastPrice of 200
            // becomes 230.
            val operation = rate.substring(0, 1)
            val rateValue = rate.substring(1)
            val price = BigDecimal(lastPrice)
            val bdRate: BigDecimal = when (operation) {
                "-" -> {
                    // "-100" gives a factor of 0, so the field becomes "0".
                    BigDecimal((1 - rateValue.toDouble() / 100).toString())
                }
                else -> {
                    BigDecimal((1 + rateValue.toDouble() / 100).toString())
                }
            }

            var result = price.multiply(bdRate)
            // Rounds half-even to eight decimals, then strips trailing zeros, so 230.00000000 is
            // shown as "230".
            result = result.setScale(8, RoundingMode.HALF_EVEN)
            innerView.findViewById<AppCompatEditText>(R.id.edit_price).setText(result.stripTrailingZeros().toPlainString())
        }
    }

    /**
     * Checks, in order, for an empty price, an unselected coin and the push preference; only then
     * does it show the loading dialog and send the request.
     */
    private fun register() {
        val price = innerView.findViewById<AppCompatEditText>(R.id.edit_price).text.toString()

        if (TextUtils.isEmpty(price)) {
            DialogHelper(context).buildMessageDialog("설정가를 입력해주세요.")
            return
        }

        if (innerView.findViewById<AppCompatSpinner>(R.id.spinner_coin).selectedItemPosition == -1) {
            DialogHelper(context).buildMessageDialog("코인을 선택해주세요.")
            return
        }

        // The preference defaults to true when it has never been stored.
        if (!PreferenceStore.instance.getBooleanOrDefault(context, "push_recv", true)) {
            DialogHelper(context).buildTitledDialog(
                "알림",
                "알림 수신이 Off로 설정되어 있습니다. 알림 수신을 On 하시겠습니까?", "예", "아니오",
                DialogInterface.OnClickListener { dialog, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        PreferenceStore.instance.putBoolean(context, "push_recv", true)
                        // After the user agrees, the preference is saved and register() runs again
                        // from the top with the same inputs.
                        register()
                    }
                })
            return
        }

        // onResponse dismisses this loading dialog when the reply arrives.
        LoadingDialog.companion.show(context, null)
        try {
            val coinIndex = innerView.findViewById<AppCompatSpinner>(R.id.spinner_coin).selectedItemPosition

            val coin = mCoinArr.getJSONObject(coinIndex).optString("coin")
            val currency = mCoinArr.getJSONObject(coinIndex).optString("currency")
            val exchange = mExchangeArr.getJSONObject(innerView.findViewById<AppCompatSpinner>(R.id.spinner_exchange).selectedItemPosition).optString("exchange")
            // Spinner positions 0 to 2 become types 1 to 3.
            val chosenNotiDiv = innerView.findViewById<AppCompatSpinner>(R.id.spinner_noti_div).selectedItemPosition + 1
            // The interval spinner position indexes AppConfig.INSTANCE.alarmIntervals directly, so
            // its rows must line up with alarmIntervalLabels.
            val interval = if (chosenNotiDiv == 3) null else AppConfig.INSTANCE.alarmIntervals[innerView.findViewById<AppCompatSpinner>(R.id.spinner_interval).selectedItemPosition]
            var sentNotiDiv = chosenNotiDiv
            // a breakout target below the current price is sent as type 4
            if (chosenNotiDiv == 3) {
                // A price that does not parse, or a last price that was never fetched, throws here
                // and reaches the catch below. Example: a last price of 100 and a target of 90
                // sends type 4.
                if (lastPrice.toDouble() > price.toDouble()) {
                    sentNotiDiv = 4
                }
            }

            if (isModify) {
                // The price is sent as the raw field text, not a normalized number.
                ApiRequests.INSTANCE.updatePriceAlert(this, context, notiNo!!, exchange, coin, currency, price, sentNotiDiv, interval)
            } else {
                ApiRequests.INSTANCE.registerPriceAlert(this, context, exchange, coin, currency, price, sentNotiDiv, interval)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // nothing was sent, so no answer will close the loading dialog
            LoadingDialog.companion.dismiss()
            DialogHelper(context).buildMessageDialog("설정가를 확인해주세요.")
        }
    }

    override fun show() {
        // Dialog buttons exist only after super.show(), so getButton must come after it.
        super.show()
        getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { register() }

        // Runs after the dialog is shown, so the field is filled on the built view;
        // updateLastPrice leaves it alone in modify mode.
        if (!TextUtils.isEmpty(price)) {
            innerView.findViewById<AppCompatEditText>(R.id.edit_price).setText(price)
            innerView.findViewById<AppCompatEditText>(R.id.edit_price).setSelection(innerView.findViewById<AppCompatEditText>(R.id.edit_price).text!!.length)
        }

        if (!TextUtils.isEmpty(notiDiv) && TextUtils.isDigitsOnly(notiDiv)) {
            // Types "1" to "3" map to positions 0 to 2; setNotiDiv has already turned 4 into 3.
            innerView.findViewById<AppCompatSpinner>(R.id.spinner_noti_div).setSelection(notiDiv!!.toInt() - 1)
        }
        if (!TextUtils.isEmpty(interval) && TextUtils.isDigitsOnly(interval)) {
            // Matches the preset interval by number; if nothing matches, the spinner keeps its
            // default row.
            for (i in AppConfig.INSTANCE.alarmIntervals.indices) {
                if (AppConfig.INSTANCE.alarmIntervals[i] == interval!!.toInt()) {
                    innerView.findViewById<AppCompatSpinner>(R.id.spinner_interval).setSelection(i)
                    break
                }
            }
        }
        // Starts the request chain. Every step after this depends on the replies.
        ApiRequests.INSTANCE.requestExchangeList(this, context)
    }

    fun showWithCallback(callback: Callback) {
        this.callback = callback
        show()
    }

    /**
     * Every reply comes here, including the list and price replies, and each one dismisses the
     * loading dialog.
     */
    override fun onResponse(response: ApiClient.Response) {
        LoadingDialog.companion.dismiss()
        val body = response.json
        if (body == null) {
            DialogHelper(context).buildMessageDialog("네트워크 연결이 원활하지 않습니다.")
            return
        }
       // A reply that has a body but is not a success shows the server's message and stops.
       if (!response.isSuccess) {
           DialogHelper.showMessage(context, response.message)
           return
       }
        val url = response.url
        // Both alert URLs share one confirmation path; only the message differs.
        if (url == AppConfig.INSTANCE.registAlarmUrl || url == AppConfig.INSTANCE.updateAlarmUrl) {
            val message = if (url == AppConfig.INSTANCE.registAlarmUrl) "등록 되었습니다." else "수정 되었습니다."
            val listener = DialogInterface.OnClickListener { _, _ ->
                dismiss()
                callback?.onConfirm()
            }
            DialogHelper(context).buildOkDialog(message, listener)
        } else if (url == AppConfig.INSTANCE.exchangeListUrl) {
            try {
                // Replacing the adapter rebuilds the exchange rows; the selection listener then
                // requests the coin list for the chosen row.
                mExchangeArr = body.getJSONArray("list")
                innerView.findViewById<AppCompatSpinner>(R.id.spinner_exchange).adapter = object : ObjectListAdapter(context, mExchangeArr) {
                    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                        // A new row is inflated on every call without reusing convertView; the
                        // exchange name and an optional logo are bound to it.
                        val v = LayoutInflater.from(context).inflate(R.layout.item_coin_select_exchange, parent, false)
                        try {
                            v.background = null
                            val json = getJsonObject(position)
                            val tv: TextView = v.findViewById(R.id.text_exchange_name)
                            tv.text = json!!.optString("exchange_name")

                            val img = json.optString("img_url")
                            // An empty image URL clears the image view, so a logo from a previous
                            // row is not kept.
                            if (!TextUtils.isEmpty(img)) {
                                Picasso.with(context).load(img).into(v.findViewById<ImageView>(R.id.image_exchange))
                            } else {
                                v.findViewById<ImageView>(R.id.image_exchange).setImageDrawable(null)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        return v
                    }
                }

                Log.d("TAG", "coin : $coin")
                Log.d("TAG", "exchange : $exchange")

                // Selects the preset exchange by its "exchange" code; with no preset or no match,
                // the spinner keeps its current row.
                if (!TextUtils.isEmpty(exchange)) {
                    for (i in 0 until mExchangeArr.length()) {
                        if (mExchangeArr.optJSONObject(i).optString("exchange") == exchange) {
                            innerView.findViewById<AppCompatSpinner>(R.id.spinner_exchange).setSelection(i)
                            break
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (url == AppConfig.INSTANCE.coinListUrl) {
            try {
                mCoinArr = body.getJSONArray("list")
                // Coin rows reuse the exchange row layout and show the label "coin/currency".
                innerView.findViewById<AppCompatSpinner>(R.id.spinner_coin).adapter = object : ObjectListAdapter(context, mCoinArr) {
                    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                        val v = LayoutInflater.from(context).inflate(R.layout.item_coin_select_exchange, parent, false)
                        try {
                            v.background = null
                            val json = getJsonObject(position)
                            v.findViewById<TextView>(R.id.text_exchange_name).text = json?.optString("coin") + "/" + json?.optString("currency")

                            val img = json?.optString("icon")
                            if (!TextUtils.isEmpty(img)) {
                                Picasso.with(context).load(img).into(v.findViewById<ImageView>(R.id.image_exchange))
                            } else {
                                v.findViewById<ImageView>(R.id.image_exchange).setImageDrawable(null)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        return v
                    }
                }

                // Matches both coin and currency. If no currency was given, the first entry with
                // the coin wins. Selecting it triggers the coin price request for the last price.
                if (!TextUtils.isEmpty(coin)) {
                    for (i in 0 until mCoinArr.length()) {
                        val coinEquals = mCoinArr.optJSONObject(i).opt("coin") == coin
                        if (coinEquals && (mCoinArr.optJSONObject(i).opt("currency") == currency || TextUtils.isEmpty(currency))) {
                            innerView.findViewById<AppCompatSpinner>(R.id.spinner_coin).setSelection(i)
                            break
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (url == AppConfig.INSTANCE.priceListUrl) {
            // Only the price reply updates lastPrice and the label.
            updateLastPrice(body)
        }
    }

    override fun onClick(v: View) {
        // Only the plus and minus buttons are registered with this listener.
        when (v.id) {
            R.id.btn_plus -> {
                increasePrice()
            }
            R.id.btn_minus -> {
                decreasePrice()
            }
            else -> {
            }
        }
    }

    /**
     * Left open so that the rate spinner can extend it to center and color its rows; each row is a
     * single TextView showing the item's toString().
     */
    open class DefaultSpinnerAdapter(context: Context, list: ArrayList<String>) : ObjectListAdapter(context, list) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val item = LayoutInflater.from(context).inflate(R.layout.item_spinner_default, parent, false)
            item.findViewById<TextView>(R.id.text_view).text = getItem(position).toString()
            return item
        }
    }
}
