/*
 * Shows live prices for one exchange and currency picked from two spinners, with a search box that
 * filters the list, and keeps the prices refreshing. On view creation it restores the saved sort
 * order, wires the views, subscribes to the view model's subjects and asks for the exchange list.
 * The exchange list fills its spinner and restores the saved choice. An exchange selection loads
 * that exchange's currencies, and the currency list fills its spinner and starts a price request.
 * Each price result schedules the next request one second later, so refreshScheduler runs a
 * polling loop that onPause cancels and onResume restarts at once.
 */
package com.ixrotix.coinnow.activity.home.exchange

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner

import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import app.result.getPAdapter
import app.result.onNextNullable
import app.result.showSnackbarOnlyMessageWithMargin
import app.result.unwrapValue

import com.ixrotix.base.util.DelayedTask
import com.ixrotix.base.util.DeviceInfo
import com.ixrotix.base.util.PreferenceStore
import com.ixrotix.base.view.ObjectListAdapter
import com.ixrotix.coinnow.R
import com.ixrotix.coinnow.activity.home.price.HomePriceViewModel
import com.ixrotix.coinnow.activity.home.price.PriceListAdapter
import com.ixrotix.coinnow.base.BaseFragment
import com.ixrotix.coinnow.databinding.CurrencyBinding
import com.ixrotix.coinnow.databinding.ExchangeItemBinding

import com.squareup.picasso.Picasso

import org.json.JSONArray

class HomeExchangeFragment : BaseFragment() {

    /**
     * One scheduler is shared by every refresh trigger, and each call site cancels it before
     * scheduling refreshTask; the hashCode in the name keeps each fragment instance's scheduler
     * distinct.
     */
    val refreshScheduler = DelayedTask("HomeExchangeFragment - ${hashCode()}")
    private lateinit var viewModel : HomePriceViewModel

    override fun onResume() {
        super.onResume()
        // Cancelling first keeps an earlier pending refresh from running alongside the immediate
        // one scheduled here.
        refreshScheduler.cancel()
        refreshScheduler.schedule(refreshTask, 0)
    }

    override fun onPause() {
        super.onPause()
        // Stops the polling loop while the fragment is not in the foreground; refreshTask also
        // checks isPaused in case a run is already queued.
        refreshScheduler.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        refreshScheduler.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Scoped to this fragment, so the adapter, the listeners and the subscriptions below all
        // share this one view model instance.
        viewModel = ViewModelProvider(this).get(HomePriceViewModel::class.java)

        rootView = inflater.inflate(R.layout.fragment_home_exchange, container, false)
        try {
            // Restores the saved sort key, falling back to coinSort; a failure is only logged so
            // the view still gets built.
            viewModel.orderSubject.onNextNullable(PreferenceStore.instance.getStringOrDefault(requireContext(), "price_order", PriceListAdapter.SortKey.coinSort))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The list starts ascending only for the coin sort; any other saved key starts descending.
        viewModel.isAscending = viewModel.orderSubject.unwrapValue() == PriceListAdapter.SortKey.coinSort
        // Views and subscriptions must be in place before loadExchanges, so its result finds the
        // spinner adapters and the listeners ready.
        setupViews()
        observeViewModel()

        viewModel.loadExchanges(requireContext())

        return rootView
    }

    fun setupViews() {
        rootView.findViewById<LinearLayout>(R.id.layoutRecommendCoin).visibility = View.GONE
        rootView.findViewById<RecyclerView>(R.id.list).apply {
            adapter = PriceListAdapter(requireContext(), viewModel, requireActivity())
        }
        rootView.findViewById<AppCompatSpinner>(R.id.spinnerExchange).apply {
            // Starts empty; observeViewModel replaces the data through getPAdapter().setData once
            // the exchange list arrives.
            adapter = object : ObjectListAdapter(requireContext(), JSONArray()) {
                override fun getView(
                    position: Int,
                    convertView: View?,
                    parent: ViewGroup?
                ): View {
                    val itemView = inflateView(convertView, R.layout.item_coin_select_exchange, false)
                    val binding = itemView.tag as ExchangeItemBinding
                    try {
                        val item = getJsonObject(position)
                        binding.exchangeName.text = item!!.optString("exchange_name")
                        val imgUrl = item.optString("img_url")
                        // Clearing the image when img_url is empty stops a reused row from keeping
                        // the previous exchange's logo.
                        if(!TextUtils.isEmpty(imgUrl)){
                            Picasso.with(context).load(imgUrl).into(binding.exchangeImage)
                        }else{
                            binding.exchangeImage.setImageDrawable(null)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return itemView
                }
            }
        }
        rootView.findViewById<Spinner>(R.id.spinnerExchange).apply {
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // position indexes exchangeListSubject, the same array observeViewModel hands to this
                    // spinner's adapter, so the two line up.
                    viewModel.exchangeListSubject.unwrapValue()?.getJSONObject(position)?.optString("exchange")?.let{
                        viewModel.setExchange(it)
                        // The comparison must run before the stored exchange is overwritten below.
                        // Picking a different exchange clears the saved currency, so the currency
                        // subscriber falls back to the first currency of the new list.
                        if(it!= PreferenceStore.instance.getString(requireContext(), "selected_exchange")){
                            PreferenceStore.instance.putString(requireContext(), "selected_currency", null)
                        }
                        PreferenceStore.instance.putString(requireContext(), "selected_exchange", it)

                        // The new currency list arrives through currencyListSubject, which picks the
                        // currency and triggers the refresh.
                        viewModel.loadCurrencies(requireContext())
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        }
        rootView.findViewById<AppCompatSpinner>(R.id.spinnerCurrency).apply {
            adapter = object : ObjectListAdapter(requireContext(), JSONArray()) {
                override fun getView(
                    position: Int,
                    convertView: View?,
                    parent: ViewGroup?
                ): View {
                    val itemView = inflateView(convertView, R.layout.item_coin_select_market, false)
                    val binding = itemView.tag as CurrencyBinding
                    try {
                        val item = getJsonObject(position)
                        binding.currencyText.text = item!!.optString("currency")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return itemView
                }
            }
        }
        rootView.findViewById<Spinner>(R.id.spinnerCurrency)
            .apply {
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Saves the choice and requests prices for the new currency at once, instead
                    // of waiting for the next poll.
                    viewModel.currencyListSubject.unwrapValue()?.getJSONObject(position)?.optString("currency")?.let{
                            viewModel.setCurrency(it)
                            PreferenceStore.instance.putString(requireContext(), "selected_currency", it)
                            refreshScheduler.cancel()
                            refreshScheduler.schedule(refreshTask, 0)
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        }
        rootView.findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener{
            override fun onQueryTextSubmit(query: String?): Boolean {
                // The keyword takes effect on the immediate refresh; returning false leaves
                // SearchView's default submit handling in place.
                viewModel.setKeyword(query!!)
                refreshScheduler.cancel()
                refreshScheduler.schedule(refreshTask, 0)
                return false
            }

            // Typing alone does not filter; only a submit updates the keyword.
            override fun onQueryTextChange(newText: String?): Boolean {
                return false
            }

        })
        // Every editor action on the inner text field resubmits the current text through
        // setQuery(..., true), which reaches onQueryTextSubmit. Done also hides the keyboard and
        // drops focus, and returning true consumes the action.
        rootView.findViewById<SearchView>(R.id.searchView).findViewById<EditText>(R.id.search_src_text)
            .setOnEditorActionListener { textView, actionId, keyEvent ->
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    DeviceInfo.hideKeyboard(activity)
                    textView.clearFocus()
                }
                rootView.findViewById<SearchView>(R.id.searchView).setQuery(textView.text, true)
                true
            }
    }

    fun observeViewModel() {
        viewModel.exchangeListSubject.subscribe {
            try {
                // A null or empty list is ignored, so the spinner keeps its previous entries.
                if(it.value != null && it.value!!.length() > 0){
                    rootView.findViewById<AppCompatSpinner>(R.id.spinnerExchange)
                        .getPAdapter()?.setData(it.value!!)
                    rootView.findViewById<AppCompatSpinner>(R.id.spinnerExchange)
                        .getPAdapter()?.notifyDataSetChanged()
                    // Restores the saved exchange by matching its "exchange" key: with saved "b"
                    // and list [a, b, c], position becomes 1. An unmatched name leaves position 0.
                    // With nothing saved, setSelection is skipped.
                    var selectedPosition = 0
                    val selectedExchange = PreferenceStore.instance.getStringOrDefault(requireContext(), "selected_exchange", "")
                    if(!selectedExchange.isNullOrEmpty()){
                        for (i in 0 until viewModel.exchangeListSubject.unwrapValue()!!.length()) {
                            if (selectedExchange == viewModel.exchangeListSubject.unwrapValue()!!.getJSONObject(i).getString("exchange")) {
                                selectedPosition = i
                                break
                            }
                        }
                        rootView.findViewById<AppCompatSpinner>(R.id.spinnerExchange)
                            .setSelection(selectedPosition)
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        viewModel.currencyListSubject.subscribe {
            try {
                if(it.value != null && it.value!!.length() > 0){
                    rootView.findViewById<AppCompatSpinner>(R.id.spinnerCurrency)
                        .getPAdapter()?.setData(it.value!!)
                    rootView.findViewById<AppCompatSpinner>(R.id.spinnerCurrency)
                        .getPAdapter()?.notifyDataSetChanged()
                    // Decides whether this subscriber requests prices itself or leaves that to the
                    // spinner listener.
                    var updateNetwork = true
                    var selectedPosition = 0
                    val selectedCurrency = PreferenceStore.instance.getStringOrDefault(requireContext(), "selected_currency", "")
                    if(!selectedCurrency.isNullOrEmpty()){
                        for (i in 0 until viewModel.currencyListSubject.unwrapValue()!!.length()) {
                            if (selectedCurrency == viewModel.currencyListSubject.unwrapValue()!!.getJSONObject(i).getString("currency")) {
                                selectedPosition = i
                                break
                            }
                        }
                        // A saved currency missing from the new list leaves selectedPosition at 0,
                        // so the first currency is used.
                        val newSelected = viewModel.currencyListSubject.unwrapValue()!!.getJSONObject(selectedPosition).getString("currency")
                        viewModel.setCurrency(newSelected)
                        // setSelection fires onItemSelected only when the position changes, and
                        // that listener schedules the refresh itself. With the spinner at 0 and
                        // the saved currency at index 2, the listener refreshes and this stays
                        // false. With the saved currency at 0 the listener stays silent, so this
                        // is true and the refresh happens below.
                        updateNetwork = selectedPosition == rootView.findViewById<Spinner>(R.id.spinnerCurrency).selectedItemPosition
                        rootView.findViewById<AppCompatSpinner>(R.id.spinnerCurrency)
                            .setSelection(selectedPosition)
                    }else{
                        // With no saved currency, the first entry is used and updateNetwork stays
                        // true, so a refresh is requested below.
                        val newSelected = viewModel.currencyListSubject.unwrapValue()!!.getJSONObject(selectedPosition).getString("currency")
                        viewModel.setCurrency(newSelected)
                        rootView.findViewById<AppCompatSpinner>(R.id.spinnerCurrency).setSelection(selectedPosition)
                    }
                    if(updateNetwork){
                        refreshScheduler.cancel()
                        refreshScheduler.schedule(refreshTask, 0)
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        viewModel.priceSubject.subscribe {
            // A null value counts as a failed fetch; the list keeps its old data and a network
            // message is shown.
            if (it.value != null) {
                val adapter =
                    rootView.findViewById<RecyclerView>(R.id.list).adapter
                adapter?.notifyDataSetChanged()
            } else {
                showSnackbarOnlyMessageWithMargin("네트워크 연결이 원활하지 않습니다.", 56f)
            }
            // Rescheduling after every result, failed or not, is what keeps the polling loop going
            // one second after each response.
            refreshScheduler.cancel()
            refreshScheduler.schedule(refreshTask, 1000)
        }
        viewModel.orderSubject.subscribe {
            // A new sort order triggers an immediate refresh so the list is re-requested in that
            // order.
            refreshScheduler.cancel()
            refreshScheduler.schedule(refreshTask, 0)
        }
    }

    /**
     * Skips the request while isPaused is true, which also ends the loop until onResume schedules
     * it again.
     */
    val refreshTask = Runnable {
        if(!isPaused){
            viewModel.requestExchangePrices(requireContext())
        }
    }
}
