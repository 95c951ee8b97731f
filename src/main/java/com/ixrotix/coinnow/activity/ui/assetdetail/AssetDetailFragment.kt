/*
 * Shows the balances of one stored exchange connection. onCreateView reads the saved record for
 * the "_id" argument from the application database, fills the header and wires the disconnect
 * dialog. It then subscribes to the view model's detail stream and asks the view model to load.
 * Each emission updates the total text and makes the list adapter re-read the latest detail, whose
 * "list" array supplies the rows. Tapping a row sends that balance, as JSON text, to the coin
 * detail destination, and the subscriptions are cleared when the view is destroyed.
 */
package com.ixrotix.coinnow.activity.ui.assetdetail

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import app.result.Wrapper
import app.result.unwrapValue
import com.ixrotix.base.view.BaseViewHolder
import com.ixrotix.base.view.DialogHelper
import com.ixrotix.coinnow.R
import com.ixrotix.coinnow.activity.ui.asset.AssetFragment
import com.ixrotix.coinnow.base.BaseFragment
import com.squareup.picasso.Picasso
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Consumer
import org.json.JSONObject

class AssetDetailFragment : BaseFragment() {
    private lateinit var viewModel: AssetDetailViewModel

    /**
     * First record returned by queryApiKeys for the "_id" argument; it stays null when the
     * application or its database is absent, and then nothing is populated or loaded.
     */
    private var assetInfo: Map<String, Any>? = null

    private val disposables = CompositeDisposable()

    /**
     * Passes the whole balance object, serialized with toString, under the "data" key, so the
     * destination receives a JSON string rather than separate fields.
     */
    inner class ItemClickListener(private val balance: JSONObject, holder: BaseViewHolder) :
        View.OnClickListener {
        override fun onClick(view: View) {
            // isNull is true both for a missing "currency" key and for a JSON null, so such rows
            // ignore taps.
            if (balance.isNull("currency")) {
                return
            }

            // When the fragment is detached, activity is null and the tap is dropped without
            // navigating.
            activity?.let {
                val navController = Navigation.findNavController(it, R.id.nav_host_fragment)
                navController?.navigate(
                    R.id.navigation_coin_detail,
                    bundleOf("data" to balance.toString())
                )
            }
        }
    }

    inner class AssetDetailAdapter : RecyclerView.Adapter<BaseViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_balance, parent, false)
            return BaseViewHolder(view)
        }

        override fun getItemCount(): Int {
            // Reads the latest detail on every call, so the count follows whatever observeDetail
            // last notified; no detail yet means an empty list.
            val detail = viewModel.detail.unwrapValue()
            return detail?.getJSONArray("list")?.length() ?: 0
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val detail = viewModel.detail.unwrapValue()

            // Row fields are read with getString, which throws when a key is missing, so every
            // list entry must carry coin, balance_total_format, balance_est_krw_format and icon.
            val balance = detail?.getJSONArray("list")?.getJSONObject(position) ?: return

            holder.itemView.findViewById<TextView>(R.id.text_pair).text = balance.getString("coin")
            holder.itemView.findViewById<TextView>(R.id.text_amount).text = balance.getString("balance_total_format")
            holder.itemView.findViewById<TextView>(R.id.text_value).text = "≈ ${balance.getString("balance_est_krw_format")} 원"
            Picasso.with(context).load(balance.getString("icon")).into(
                holder.itemView.findViewById<ImageView>(
                    R.id.image_icon))
            // A new listener is created on each bind, so a recycled view always opens the balance
            // it now shows, not the one it held before.
            holder.itemView.setOnClickListener(ItemClickListener(balance, holder))
        }
    }

    fun populateViews() {
        // The record's "description" and "exchange" values must be Strings, or these casts throw.
        val description = assetInfo!!["description"] as String

        rootView.findViewById<TextView>(R.id.toolbar_title).text = description

        rootView.findViewById<AppCompatButton>(R.id.button_disconnect).let {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    DialogHelper.showConfirmDialog(
                        requireContext(),
                        "연동해제 하시겠습니까? - $description",
                        "해제",
                        "취소",
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                // Only the positive button deletes; any other button just closes
                                // the dialog.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    coinnowApplication?.let {
                                        it.database?.let { database ->
                                            database.deleteApiKey(requireArguments().getString("_id")!!)
                                        }
                                    }

                                    activity?.let {
                                        it.onBackPressed()
                                    }
                                }
                            }
                        })
                }
            })
        }

        rootView.findViewById<TextView>(R.id.text_exchange).text = description

        rootView.findViewById<View>(R.id.layout_item_asset).let {
            // The item background is chosen from the record's "exchange" value.
            AssetFragment.applyExchangeBackground(requireContext(), it, assetInfo!!["exchange"] as String)
        }

        rootView.findViewById<ImageView>(R.id.image_logo)
            .let { Picasso.with(context).load(requireArguments().getString("img_url")).into(it) }

        // The adapter is set here, before observeDetail, so its notify call has an adapter to
        // refresh.
        rootView.findViewById<RecyclerView>(R.id.list).apply {
            adapter = AssetDetailAdapter()
        }
    }

    fun observeDetail() {
        disposables.add(viewModel.detail.subscribe(object : Consumer<Wrapper<JSONObject>> {
            override fun accept(result: Wrapper<JSONObject>) {
                // The emitted result is ignored and the stream's current value is re-read, so the
                // view always reflects the latest detail.
                val detail = viewModel.detail.unwrapValue()
                // A null detail shows the failure text and leaves the list as it was, without
                // notifying the adapter.
                if (detail == null) {
                    rootView.findViewById<TextView>(R.id.text_balance_amount).let {
                        it.text = "조회 실패"
                    }
                    return
                }

                rootView.findViewById<TextView>(R.id.text_balance_amount).let {
                    it.text = "${detail.getString("total")} KRW"
                }

                rootView.findViewById<RecyclerView>(R.id.list).let {
                    it.adapter?.notifyDataSetChanged()
                }
            }
        }))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes the current subscriptions but keeps the container usable, so
        // observeDetail can add again when the view is re-created.
        disposables.clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to this fragment, so the same view model and its detail stream survive view
        // re-creation.
        viewModel = ViewModelProvider(this).get(AssetDetailViewModel::class.java)
        rootView = inflater.inflate(R.layout.fragment_asset_detail, container, false)

        rootView.findViewById<AppCompatImageButton>(R.id.button_back)
            .let { it.setOnClickListener(object : View.OnClickListener { override fun onClick(view: View) { activity?.let { it.onBackPressed() } } }) }

        assetInfo = coinnowApplication?.let {
            it.database?.let { database ->
                database.queryApiKeys(requireArguments().getString("_id")!!)?.get(0)
            }
        }

        if (assetInfo != null) {
            populateViews()
            // Subscribing before loadDetail means the loaded result reaches the subscriber that
            // updates the total and the list.
            observeDetail()

            viewModel.loadDetail(requireContext(), assetInfo!!)
        }

        return rootView
    }
}
