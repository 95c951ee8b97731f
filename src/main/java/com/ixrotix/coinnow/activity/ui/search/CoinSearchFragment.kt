/*
 * A screen for finding coin pairs by exchange, quote currency and text query, and for marking
 * pairs as selected. onCreateView gets the view model, wires the widgets, subscribes to three
 * view-model streams and then requests exchanges. Loaded exchanges fill the exchange spinner.
 * Picking an exchange loads its currencies, and loaded currencies lead to a search. Search results
 * refresh the RecyclerView and close the progress bar. The header checkbox switches between the
 * search mode and a list of already selected coins, and tapping a row toggles that pair in
 * CoinListStore.
 */
package com.ixrotix.coinnow.activity.ui.search

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.result.closeProgressBar
import app.result.getPAdapter
import app.result.showProgressBar
import app.result.unwrapValue
import com.ixrotix.base.util.DensityUtil
import com.ixrotix.base.util.DeviceInfo
import com.ixrotix.base.view.BaseViewHolder
import com.ixrotix.base.view.ObjectListAdapter
import com.ixrotix.coinnow.R
import com.ixrotix.coinnow.base.BaseFragment
import com.ixrotix.coinnow.coinlist.CoinListStore
import com.ixrotix.coinnow.databinding.CurrencyBinding
import com.ixrotix.coinnow.databinding.ExchangeItemBinding
import com.squareup.picasso.Picasso
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Consumer
import org.json.JSONArray
import kotlin.math.ceil

class CoinSearchFragment : BaseFragment() {

    private lateinit var viewModel: SearchViewModel
    // Subscriptions made for the current view; cleared when the view is destroyed.
    private val disposables = CompositeDisposable()

    /**
     * Each code becomes a shortcut button that only fills the search field; setQuery is called
     * with submit false.
     */
    private val recommendCoins = listOf("XBT","BTC","XRP","ETH","EOS","TRX","BCH","QTUM","XLM","ADA")

    /**
     * Expects viewModel and rootView to be set already, so onCreateView calls it after both are
     * assigned.
     */
    fun setupViews() {
        rootView.findViewById<AppCompatImageButton>(R.id.button_back)
                .setOnClickListener {
                    activity?.onBackPressed()
                }

        // Both branches clear the view model and show the progress bar; only the listSubject
        // subscriber closes it again. Checked hides the search controls and loads coins, while
        // unchecked restores them and searches.
        rootView.findViewById<AppCompatCheckBox>(R.id.check_selected)
                .setOnCheckedChangeListener { _, isChecked ->
                    viewModel.clear()
                    showProgressBar()
                    if (isChecked) {
                        rootView.findViewById<LinearLayout>(R.id.layout_search).visibility = View.GONE
                        rootView.findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.title_coin_search_selected)
                        viewModel.loadCoins(requireContext())
                    } else {
                        rootView.findViewById<LinearLayout>(R.id.layout_search).visibility = View.VISIBLE
                        rootView.findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.title_coin_search)
                        viewModel.search(requireContext())
                    }
                }

        rootView.findViewById<AppCompatSpinner>(R.id.spinner_exchange)
                .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The position indexes the same array that observeData hands to this spinner's
                // adapter. optString returns an empty string, not null, for a missing key, so the
                // null check only skips a missing list.
                val data = viewModel.exchangeSubject.unwrapValue()
                val selectedExchange: String? = data?.getJSONObject(position)?.optString("exchange")
                if (selectedExchange != null) {
                    viewModel.setExchange(selectedExchange)
                    viewModel.loadCurrencies(requireContext())
                }
            }
        }
        rootView.findViewById<AppCompatSpinner>(R.id.spinner_exchange)
                .adapter = object : ObjectListAdapter(requireContext(), JSONArray()) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val itemView = inflateView(convertView, R.layout.item_coin_select_exchange, false)
                // The cast relies on inflateView leaving an ExchangeItemBinding in the row's tag.
                // Any exception while binding is printed, and the row is returned as it stands.
                val binding = itemView.tag as ExchangeItemBinding
                try {
                    val item = getJsonObject(position)
                    binding.exchangeName.text = item!!.optString("exchange_name")
                    val iconUrl = item.optString("img_url")
                    if (!TextUtils.isEmpty(iconUrl)) {
                        Picasso.with(context).load(iconUrl)
                            .into(binding.exchangeImage)
                    } else {
                        // Clearing the image keeps a reused convertView from showing the previous
                        // exchange's icon.
                        binding.exchangeImage.setImageDrawable(null)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return itemView
            }
        }

        rootView.findViewById<AppCompatSpinner>(R.id.spinner_currency)
                .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val data = viewModel.currencySubject.unwrapValue()
                val selectedCurrency: String? = data?.getJSONObject(position)?.optString("currency")
                if (selectedCurrency != null) {
                    // The first entry always maps to an empty currency whatever its text, while
                    // any other position sends its own "currency" value.
                    if (position == 0) {
                        viewModel.setCurrency("")
                    } else {
                        viewModel.setCurrency(selectedCurrency)
                    }
                    viewModel.search(requireContext())
                }
            }
        }
        rootView.findViewById<AppCompatSpinner>(R.id.spinner_currency)
                .adapter = object : ObjectListAdapter(requireContext(), JSONArray()) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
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

        rootView.findViewById<SearchView>(R.id.search_view)
                .setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String?): Boolean {
                        viewModel.setQuery(query!!)
                        viewModel.search(requireContext())
                        // Returning false leaves the SearchView's default submit handling in
                        // place.
                        return false
                    }

                    override fun onQueryTextChange(query: String?): Boolean {
                        return false
                    }
                })

        rootView
            .findViewById<SearchView>(R.id.search_view)
            .findViewById<EditText>(R.id.search_src_text)
            .setOnEditorActionListener { view, action, _ ->
                if(action == EditorInfo.IME_ACTION_DONE) {
                    DeviceInfo.hideKeyboard(activity)
                    view.clearFocus()
                }
                // The typed text goes to the SearchView's submit, which runs onQueryTextSubmit.
                rootView.findViewById<SearchView>(R.id.search_view).setQuery(view.text, true)
                return@setOnEditorActionListener true
            }

        val listView = rootView.findViewById<RecyclerView>(R.id.list)
        // Reads listSubject directly on every call instead of keeping a copy, so
        // notifyDataSetChanged in observeData is enough to show new results.
        listView.adapter = object: RecyclerView.Adapter<BaseViewHolder>() {
            override fun getItemCount(): Int {
                // With no value yet, the list shows zero rows.
                return viewModel.listSubject.unwrapValue()?.length() ?: 0
            }

            override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                try{
                    val item = viewModel.listSubject.unwrapValue()!!.getJSONObject(position)
                    val exchange = item.optString("exchange")
                    val coin = item.optString("coin")
                    val currency = item.optString("currency")
                    // For example, coin_name "Bitcoin", coin "BTC" and currency "USD" give
                    // "Bitcoin (BTC/USD)".
                    holder.itemView.findViewById<TextView>(R.id.text_coin).text = "${item.optString("coin_name")} (${item.optString("coin")}/${item.optString("currency")})"
                    // The exchange, coin and currency triple is the key for both the lookup here
                    // and the update on click.
                    holder.itemView.findViewById<AppCompatCheckBox>(R.id.check_coin).isChecked = CoinListStore.companion.hasSelectedCoin(requireContext(), exchange, coin, currency)
                    holder.itemView.findViewById<TextView>(R.id.text_exchange).text = item.optString("exchange_name")
                    // The whole row is the tap target. The checkbox is looked up inside the
                    // clicked layout, flipped, and the new state is written to CoinListStore.
                    holder.itemView.findViewById<LinearLayout>(R.id.layout_coin).setOnClickListener{
                        val checkBox = it.findViewById<CheckBox>(R.id.check_coin)
                        val isChecked = !checkBox.isChecked
                        checkBox.isChecked = isChecked
                        CoinListStore.companion.updateSelectCoin(requireContext(), exchange, coin, currency, isChecked)
                    }
                    val url = item.optString("icon")
                    if(!TextUtils.isEmpty(url)){
                        Picasso.with(context).load(url).into(holder.itemView.findViewById<ImageView>(R.id.image_coin))
                    }else{
                        holder.itemView.findViewById<ImageView>(R.id.image_coin).setImageDrawable(null)
                    }
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
                return BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_coin_select_coin, parent, false))
            }

        }

        for(coin in recommendCoins){
            // Inflated with attachToRoot false so the cast to Button applies to the inflated
            // button itself, which is added to the layout below.
            val button = layoutInflater.inflate(R.layout.button_recommend_coin, rootView.findViewById<LinearLayout>(R.id.layout_recommend_coin), false) as Button
            button.text = coin
            button.setOnClickListener {
                rootView.findViewById<SearchView>(R.id.search_view).setQuery(button.text, false)
            }
            rootView.findViewById<LinearLayout>(R.id.layout_recommend_coin).addView(button)
        }

        // Extra right margin on the last recommended coin button
        rootView.findViewById<LinearLayout>(R.id.layout_recommend_coin)
            .let {view -> (view.children.last().layoutParams as ViewGroup.MarginLayoutParams).apply {
                // children.last() needs at least one button, which the fixed non-empty
                // recommendCoins list gives. The pixel value is rounded up before conversion to
                // Int.
                rightMargin = ceil(DensityUtil.dpToPx(8.0F, requireContext())).toInt()
            }.let { layoutParams ->
                view.children.last().layoutParams = layoutParams
            }
        }
    }

    /**
     * Adds one subscription per stream to disposables so onDestroyView can drop them together.
     */
    fun observeData() {
        disposables.add(viewModel.exchangeSubject.subscribe(
            Consumer {
                // A null or empty exchange list is ignored, and the spinner keeps its previous
                // data.
                if (it.value != null && it.value!!.length() > 0) {
                    rootView.findViewById<AppCompatSpinner>(R.id.spinner_exchange).getPAdapter()?.setData(it.value!!)
                    rootView.findViewById<AppCompatSpinner>(R.id.spinner_exchange).getPAdapter()?.notifyDataSetChanged()
                    // Each non-empty exchange list resets the exchange to its first entry. getString
                    // throws if that entry lacks "exchange".
                    viewModel.setExchange(viewModel.exchangeSubject.unwrapValue()!!.getJSONObject(0).getString("exchange"))
                }
            }
        ))

        disposables.add(viewModel.currencySubject.subscribe(
            Consumer {
                if (it.value != null && it.value!!.length() > 0) {
                    rootView.findViewById<AppCompatSpinner>(R.id.spinner_currency).getPAdapter()?.setData(it.value!!)
                    rootView.findViewById<AppCompatSpinner>(R.id.spinner_currency).getPAdapter()?.notifyDataSetChanged()
                    // setSelection to the position already selected does not fire onItemSelected,
                    // so at 0 the search is called directly. Otherwise moving to 0 lets the
                    // currency listener set an empty currency and search.
                    if (rootView.findViewById<AppCompatSpinner>(R.id.spinner_currency).selectedItemPosition == 0) {
                        viewModel.search(requireContext())
                    } else {
                        rootView.findViewById<AppCompatSpinner>(R.id.spinner_currency).setSelection(0)
                    }
                }
            }
        ))

        // Every emission, including an empty result, closes the progress bar and rebinds the whole
        // list.
        disposables.add(viewModel.listSubject.subscribe(
            Consumer {
                closeProgressBar()
                rootView.findViewById<RecyclerView>(R.id.list).adapter?.notifyDataSetChanged()
            }
        ))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // ViewModelProvider(this) scopes the view model to this fragment.
        viewModel = ViewModelProvider(this).get(SearchViewModel::class.java)
        rootView = inflater.inflate(R.layout.fragment_coin_search, container, false)

        setupViews()
        // Comes after setupViews because the subscribers reach the spinner and list adapters
        // through getPAdapter and the RecyclerView.
        observeData()
        rootView.findViewById<SearchView>(R.id.search_view).requestFocus()
        // Focuses the search field and forces the soft keyboard open.
        ContextCompat.getSystemService(requireContext(), InputMethodManager::class.java)?.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)

        // Started last so the exchange subscriber is already registered when the result arrives.
        // That result then sets the spinner and triggers the first search.
        viewModel.loadExchanges(requireContext())

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes the subscriptions but leaves the container usable, so a recreated view
        // can add new ones.
        disposables.clear()
    }
    override fun onPause() {
        super.onPause()
        // Hides the keyboard when the fragment pauses so it does not stay open over the next
        // screen.
        ContextCompat.getSystemService(requireContext(), InputMethodManager::class.java)?.hideSoftInputFromWindow(rootView.windowToken, 0)
    }
}
