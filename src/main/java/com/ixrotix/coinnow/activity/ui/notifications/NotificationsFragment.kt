/*
 * Shows the user's price alarms as a list and lets them register, edit, pause, delete and filter
 * them by coin. onCreateView gets a NotificationViewModel, wires every control in setupListeners
 * and subscribes to viewModel.subject in observeNotifications. reloadList asks the view model to
 * load, and each emission of subject switches between the list and an empty state. The adapter
 * reads rows straight from subject whenever it binds. viewModel.isDeleteMode is read by the
 * toolbar, row binding and delete buttons, and per-row selection lives as a "checked" key inside
 * each item's JSON object.
 */
package com.ixrotix.coinnow.activity.ui.notifications

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixrotix.base.util.DeviceInfo
import com.ixrotix.base.view.BaseViewHolder
import com.ixrotix.base.view.BaseRecyclerAdapter
import com.ixrotix.base.view.DialogHelper
import com.ixrotix.coinnow.AppConfig
import com.ixrotix.coinnow.R
import com.ixrotix.coinnow.activity.NewMainActivity
import com.ixrotix.coinnow.alarm.AlarmRegisterDialog
import com.ixrotix.coinnow.base.BaseFragment

import com.squareup.picasso.Picasso

import app.http.ApiClient
import app.http.ResponseCallback
import app.result.createLogger
import app.result.showSnackbarOnlyMessage
import app.result.unwrapValue

import java.text.DecimalFormat

import org.json.JSONArray

/**
 * Alarm list screen. Here viewModel.isDeleteMode works as the delete-selection mode flag: when true,
 * rows show checkboxes and hide their own controls, and the toolbar switches to delete actions.
 */
class NotificationsFragment : BaseFragment() {

    /**
     * Scoped to this fragment through ViewModelProvider and assigned first in onCreateView. It
     * holds the item list, coinFilter and the delete-mode flag, so any access before onCreateView
     * throws.
     */
    private lateinit var viewModel: NotificationViewModel

    /**
     * Brings the toolbar, search bar and bottom navigation in line with isDeleteMode. Nothing else
     * updates them, so call this after every change to that flag. The bottom navigation is only
     * touched when the host is a NewMainActivity. The title lookup goes through requireView, so
     * this must run while the fragment's view exists.
     */
    private fun refreshToolbar() {
        // Delete mode hides the add button, search bar and bottom navigation. It swaps the delete
        // icon for a close icon and shows the left-hand remove button that deletes the selected
        // rows.
        if (viewModel.isDeleteMode) {
            val activity = this.activity as? NewMainActivity
            activity?.findViewById<BottomNavigationView>(R.id.nav_view)?.visibility = View.GONE
            rootView.findViewById<AppCompatImageButton>(R.id.btn_toolbar_add).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.toolbar_title).text = "알림 삭제"
            rootView.findViewById<AppCompatImageButton>(R.id.delete_button).setImageResource(R.drawable.ic_close_black_24dp)
            rootView.findViewById<AppCompatButton>(R.id.btn_toolbar_remove_left).visibility = View.VISIBLE
            rootView.findViewById<LinearLayout>(R.id.searchLayout).visibility = View.GONE
        } else {
            val activity = this.activity as? NewMainActivity
            activity?.findViewById<BottomNavigationView>(R.id.nav_view)?.visibility = View.VISIBLE
            rootView.findViewById<AppCompatImageButton>(R.id.btn_toolbar_add).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.toolbar_title).text = "알림"
            rootView.findViewById<AppCompatImageButton>(R.id.delete_button).setImageResource(R.drawable.ic_delete_black_24dp)
            rootView.findViewById<AppCompatButton>(R.id.btn_toolbar_remove_left).visibility = View.GONE
            rootView.findViewById<LinearLayout>(R.id.searchLayout).visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on each return to the screen and keeps the current filter. This is skipped in
        // delete mode so the list is not reloaded while the user is selecting rows.
        if(!viewModel.isDeleteMode) {
            reloadList(false)
        }
    }

    /**
     * When clearFilter is true, the search text and filter are cleared before loading, so a
     * newly registered alarm shows in the full list. When false, the current filter is kept.
     */
    fun reloadList(clearFilter: Boolean) {
        if(clearFilter) {
            // The filter is cleared before setQuery. setQuery with submit false still fires
            // onQueryTextChange with "", and because coinFilter is already empty that handler does
            // not start a second reload.
            viewModel.coinFilter = ""
            rootView.findViewById<SearchView>(R.id.search_view).setQuery("", false)
        }

        // Loading is delegated to the view model. This fragment only redraws when subject emits,
        // in observeNotifications.
        viewModel.loadAlarms(requireContext())
    }

    /**
     * Subscribed once from onCreateView. Each emission either shows the list and refreshes the
     * adapter, or falls through to one of two empty states.
     */
    fun observeNotifications() {
        viewModel.subject.subscribe {
            (it.value)?.let { items ->
                if(items.length() > 0) {
                    rootView.findViewById<RecyclerView>(R.id.list).visibility = View.VISIBLE
                    rootView.findViewById<View>(R.id.layout_empty).visibility = View.GONE
                    rootView.findViewById<LinearLayout>(R.id.searchLayout).visibility = View.VISIBLE
                    rootView.findViewById<RecyclerView>(R.id.list).adapter?.notifyDataSetChanged()
                    return@subscribe
                }
            }

            // With a filter set, the empty state is a no-results message and the register button
            // is hidden. The search bar stays visible so the user can change or clear the filter.
            if (viewModel.coinFilter.length > 0) {
                emptyTextView().text = "검색 결과가 없습니다."
                rootView.findViewById<Button>(R.id.btn_empty).visibility = View.GONE
                rootView.findViewById<LinearLayout>(R.id.searchLayout).visibility = View.VISIBLE
            } else {
                // With no filter, the list really has no alarms. The register button is shown and
                // the search bar is hidden because there is nothing to search.
                rootView.findViewById<Button>(R.id.btn_empty).text = "알림 등록"
                emptyTextView().text = "등록된 알림이 없습니다."
                rootView.findViewById<Button>(R.id.btn_empty).visibility = View.VISIBLE
                rootView.findViewById<LinearLayout>(R.id.searchLayout).visibility = View.GONE

            }
            // Both empty branches end by hiding the list and showing the empty layout.
            rootView.findViewById<RecyclerView>(R.id.list).visibility = View.GONE
            rootView.findViewById<View>(R.id.layout_empty).visibility = View.VISIBLE
        }
    }

    private fun emptyTextView(): TextView {
        return rootView.findViewById<TextView>(R.id.text_empty)
    }

    /**
     * Wires every click, search and adapter callback. It is called once from onCreateView after
     * viewModel and rootView are set.
     */
    fun setupListeners() {
        rootView.findViewById<Button>(R.id.btn_empty).setOnClickListener {
            // After a new alarm is confirmed, the list reloads with clearFilter true, so the new
            // alarm shows even if a coin filter hid it.
            AlarmRegisterDialog(requireContext()).showWithCallback(object: AlarmRegisterDialog.Callback {
                override fun onConfirm() {
                    reloadList(true)
                }
            })
        }

        rootView.findViewById<AppCompatImageButton>(R.id.btn_toolbar_add).setOnClickListener {
            // Same registration flow as the empty-state button, opened from the toolbar.
            AlarmRegisterDialog(requireContext()).showWithCallback(object: AlarmRegisterDialog.Callback {
                override fun onConfirm() {
                    reloadList(true)
                }
            })
        }

        // Toggles delete mode. Entering it is refused with a toast when the list is null or has
        // zero rows. Leaving it is always allowed.
        rootView.findViewById<AppCompatImageButton>(R.id.delete_button).setOnClickListener {
            if (!viewModel.isDeleteMode) {
                if ((viewModel.subject.unwrapValue()?.length() ?: 0) == 0) {
                    Toast.makeText(requireContext(), "삭제할 알림이 없습니다.", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            }

            // The flag is flipped before refreshToolbar, because refreshToolbar reads it.
            val newDeleteMode = !viewModel.isDeleteMode
            viewModel.isDeleteMode = newDeleteMode
            refreshToolbar()

            // The "checked" mark is removed from every item on both entry and exit, so each
            // selection session starts with nothing selected.
            for (i in 0 until (viewModel.subject.unwrapValue()?.length() ?: 0)) {
                viewModel.subject.unwrapValue()?.getJSONObject(i)?.remove("checked")
            }
            // Rebinding every row makes them switch between checkboxes and their normal controls,
            // using the new value of isDeleteMode.
            rootView.findViewById<RecyclerView>(R.id.list).adapter?.notifyDataSetChanged()
            rootView.findViewById<RecyclerView>(R.id.list).scrollToPosition(0)
        }

        // Collects the noti_no of every item whose "checked" is true. Rows never ticked have no
        // key, and optBoolean returns false for them.
        rootView.findViewById<AppCompatButton>(R.id.btn_toolbar_remove_left).setOnClickListener {
            val notiNos = JSONArray()
            for (i in 0 until (viewModel.subject.unwrapValue()?.length() ?: 0)) {
                // When the item lookup yields null, the elvis continue skips that row instead of
                // failing.
                if (viewModel.subject.unwrapValue()?.getJSONObject(i)?.optBoolean("checked", false) ?: continue) {
                    notiNos.put(viewModel.subject.unwrapValue()?.getJSONObject(i)?.getString("noti_no"))
                }
            }

            // With none selected, only a toast appears. Otherwise the confirmation shows the
            // count, so three ticked rows put 3 into the message.
            if (notiNos.length() > 0) {
                DialogHelper(requireContext()).buildTitledDialog("삭제", "${notiNos.length()}개 알림을 삭제하시겠습니까?", "삭제", getString(R.string.cancel),
                        DialogInterface.OnClickListener { dlg, which ->

                            when(which) {
                                // Cancel only dismisses. Delete mode and the selections stay as
                                // they were.
                                DialogInterface.BUTTON_NEGATIVE -> {
                                    dlg.dismiss()
                                }
                                DialogInterface.BUTTON_POSITIVE -> {
                                    // All selected numbers go in one request. On failure the
                                    // server message is shown, and delete mode and the selections
                                    // are kept so the user can retry.
                                    viewModel.deleteNotiList(requireContext(), notiNos, object: ResponseCallback {
                                        override fun onResponse(responseData: ApiClient.Response) {
                                            if(!responseData.isSuccess()) {
                                                DialogHelper.showMessage(requireContext(), responseData.getMessage())
                                                return
                                            }

                                            // On success delete mode ends first so the toolbar and
                                            // rebinding rows leave selection mode. The list then
                                            // reloads with the filter kept.
                                            viewModel.isDeleteMode = false
                                            refreshToolbar()
                                            rootView.findViewById<RecyclerView>(R.id.list).scrollToPosition(0)
                                            reloadList(false)
                                            DialogHelper.showMessage(requireContext(), "삭제 되었습니다.")
                                        }
                                    })
                                }
                            }
                        }
                )
            } else {
                Toast.makeText(requireContext(), "삭제할 알림을 선택해주세요.", Toast.LENGTH_SHORT).show()
            }
        }

        // The adapter holds no copy of the data. Count and binding read subject each time, so any
        // change to the items must be followed by a notify call to show up.
        rootView.findViewById<RecyclerView>(R.id.list).adapter = object: BaseRecyclerAdapter(R.layout.item_alarm_list) {
            override fun getItemCount(): Int {
                // Zero rows while subject holds no value.
                return viewModel.subject.unwrapValue()?.length() ?: 0
            }

            override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                // Any exception in binding, such as a missing key for getString or a non-numeric
                // interval, is only printed. The row stays partly bound and may lack the listeners
                // set further down.
                try {
                    val items = viewModel.subject.unwrapValue()
                    val json = items!!.getJSONObject(position)
                    // Holders are recycled, so listeners from the row previously bound here are
                    // cleared before new ones are attached.
                    holder.itemView.findViewById<AppCompatImageButton>(R.id.btn_modify).setOnClickListener(null)
                    holder.itemView.findViewById<AppCompatImageButton>(R.id.btn_remove).setOnClickListener(null)
                    holder.itemView.findViewById<Button>(R.id.btn_alarm_add).setOnClickListener(null)
                    holder.itemView.findViewById<SwitchCompat>(R.id.check_stop).setOnClickListener(null)

                    // The listener is the value of this if. In delete mode it is a checked-change
                    // handler, otherwise null.
                    val listener = if (viewModel.isDeleteMode) {
                        holder.itemView.findViewById<SwitchCompat>(R.id.check_stop).visibility = View.GONE
                        holder.itemView.findViewById<AppCompatImageButton>(R.id.btn_remove).visibility = View.GONE
                        holder.itemView.findViewById<AppCompatImageButton>(R.id.btn_modify).visibility = View.GONE
                        holder.itemView.findViewById<Button>(R.id.btn_alarm_add).visibility = View.GONE
                        holder.itemView.findViewById<AppCompatCheckBox>(R.id.check_remove).visibility = View.VISIBLE
                        // Tapping anywhere on the row flips the checkbox, which fires the listener
                        // below and stores the new state.
                        holder.itemView.findViewById<LinearLayout>(R.id.layout_alarm_item).setOnClickListener {
                            holder.itemView.findViewById<CheckBox>(R.id.check_remove).isChecked = !holder.itemView.findViewById<CheckBox>(R.id.check_remove).isChecked
                        }

                        // Resolves the theme's selectableItemBackground so the tappable row gives
                        // touch feedback. Normal mode removes it again by clearing the background.
                        val outValue = TypedValue()
                        requireContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                        holder.itemView.findViewById<LinearLayout>(R.id.layout_alarm_item).setBackgroundResource(outValue.resourceId)

                        // Writes the checkbox state into the item at the position captured at bind
                        // time. The remove button later reads this key.
                        CompoundButton.OnCheckedChangeListener { _, isChecked ->
                            viewModel.subject.unwrapValue()?.getJSONObject(position)?.let { json ->
                                json.put("checked", isChecked)
                            }
                        }
                    } else {
                        holder.itemView.findViewById<SwitchCompat>(R.id.check_stop).visibility = View.VISIBLE
                        holder.itemView.findViewById<AppCompatImageButton>(R.id.btn_remove).visibility = View.VISIBLE
                        holder.itemView.findViewById<AppCompatImageButton>(R.id.btn_modify).visibility = View.VISIBLE
                        holder.itemView.findViewById<Button>(R.id.btn_alarm_add).visibility = View.VISIBLE
                        holder.itemView.findViewById<AppCompatCheckBox>(R.id.check_remove).visibility = View.GONE
                        holder.itemView.findViewById<LinearLayout>(R.id.layout_alarm_item).setOnClickListener(null)
                        holder.itemView.findViewById<LinearLayout>(R.id.layout_alarm_item).background = null

                        null
                    }
                    // The listener is replaced before isChecked is set below. Setting isChecked
                    // first would fire the listener left over from the holder's previous row and
                    // write that value into the wrong item. In this order it only writes an item's
                    // own value back to itself.
                    holder.itemView.findViewById<AppCompatCheckBox>(R.id.check_remove).setOnCheckedChangeListener(listener)

                    createLogger().debug("checked ${position} - ${json.toString()}")
                    holder.itemView.findViewById<AppCompatCheckBox>(R.id.check_remove).isChecked = json?.optBoolean("checked", false) ?: false
                    holder.itemView.findViewById<TextView>(R.id.text_coin).text = json?.getString("coin")
                    holder.itemView.findViewById<TextView>(R.id.text_exchange).text = json?.getString("exchange_name")

                    // Grouping only compares neighbours. For rows (A,BTC), (A,BTC), (B,BTC), row 1
                    // hides its header and row 2 shows header and divider. Alarms for one pair
                    // therefore share a header only when they are adjacent in the list.
                    if (position > 0) {
                        // the header is shown only when the previous item has another exchange or coin
                        val previous = viewModel.subject.unwrapValue()!!.getJSONObject(position - 1)

                        if ((json?.getString("exchange") != previous.getString("exchange")) || (json?.getString("coin") != previous.getString("coin"))) {
                            holder.itemView.findViewById<LinearLayout>(R.id.layout_line1).visibility = View.VISIBLE
                            holder.itemView.findViewById<View>(R.id.divider).visibility = View.VISIBLE
                        } else {
                            holder.itemView.findViewById<LinearLayout>(R.id.layout_line1).visibility = View.GONE
                            holder.itemView.findViewById<View>(R.id.divider).visibility = View.GONE
                        }
                    } else {
                        // The first row always shows its header but never a divider above it.
                        holder.itemView.findViewById<LinearLayout>(R.id.layout_line1).visibility = View.VISIBLE
                        holder.itemView.findViewById<View>(R.id.divider).visibility = View.GONE
                    }

                    // noti_div codes 1 and 2 get their own condition suffix and 3 and 4 share one.
                    // Any other value gives an empty suffix.
                    val conditionText = if ("1" == json?.getString("noti_div")) {
                        "이상 도달 시"
                    } else if ("2" == json?.getString("noti_div")) {
                        "이하 도달 시"
                    } else if ("3" == json?.getString("noti_div") || "4" == json?.getString("noti_div")) {
                        "돌파 시"
                    } else {
                        ""
                    }

                    // getString throws when price is missing, which ends binding through the outer
                    // catch.
                    val price = json?.getString("price")!!

                    val priceText = try {
                        val formatter = DecimalFormat("#,###.########")
                        formatter.format(price.toDouble())
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        price
                    }

                    // The text is prefix, formatted price and suffix, then a space and the
                    // condition. An empty condition leaves a trailing space.
                    holder.itemView.findViewById<TextView>(R.id.text_price).text = "${json?.getString("currency_prefix")}${priceText}${json?.getString("currency_suffix")} ${conditionText}"

                    // optString gives "" for a missing icon. The empty branch clears the image so
                    // a recycled row does not keep the previous coin's icon.
                    val iconUrl = json?.optString("icon")
                    if(!iconUrl.isNullOrEmpty()) {
                        Picasso.with(context)
                                .load(iconUrl)
                                .into(holder.itemView.findViewById<ImageView>(R.id.image_icon))
                    } else {
                        holder.itemView.findViewById<ImageView>(R.id.image_icon).setImageDrawable(null)
                    }

                    var intervalLabel = ""
                    // The interval must be non-empty and not the literal text "null". It is parsed
                    // as an Int and looked up in alarmIntervals. The label at the same index in
                    // alarmIntervalLabels is used, so the two lists must stay parallel. No match
                    // leaves the label empty.
                    if (json?.getString("interval") != null && json.getString("interval").isNotEmpty() && json.getString("interval") != "null") {
                        for (i in 0 until AppConfig.INSTANCE.alarmIntervals.size) {
                            if (AppConfig.INSTANCE.alarmIntervals[i] == json.getString("interval").toInt()) {
                                intervalLabel = AppConfig.INSTANCE.alarmIntervalLabels[i]
                                break
                            }
                        }
                    }
                    holder.itemView.findViewById<TextView>(R.id.text_interval).text = intervalLabel

                    // Opens the registration dialog built with true and prefilled from this item's
                    // fields. A confirmed change reloads the list with the filter kept.
                    holder.itemView.findViewById<AppCompatImageButton>(R.id.btn_modify).setOnClickListener {
                        Log.d("TAG", "수정")
                        val dialog = AlarmRegisterDialog(requireContext(), true)
                        dialog.setNotiNo("" + json?.optString("noti_no"))
                        dialog.setPrice("" + json?.optString("price"))
                        dialog.setCoin("" + json?.optString("coin"))
                        dialog.setExchange("" + json?.optString("exchange"))
                        dialog.setNotiDiv("" + json?.optString("noti_div"))
                        dialog.setInterval("" + json?.optString("interval"))
                        dialog.setCurrency("" + json?.optString("currency"))
                        dialog.showWithCallback(object: AlarmRegisterDialog.Callback {
                            override fun onConfirm() {
                                reloadList(false)
                            }
                        })
                    }

                    // Asks for confirmation, then deletes this single alarm by its noti_no.
                    holder.itemView.findViewById<AppCompatImageButton>(R.id.btn_remove).setOnClickListener {
                        DialogHelper(requireContext()).buildTitledDialog(
                                "알림",
                                "알림을 삭제하시겠습니까?",
                                getString(R.string.title_delete),
                                getString(R.string.text_cancel),
                                DialogInterface.OnClickListener { dialog, which ->
                                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                                        dialog.dismiss()
                                    } else if (which == DialogInterface.BUTTON_POSITIVE) {
                                        try {

                                            viewModel.deleteNoti(requireContext(), json?.getString("noti_no")!!, object: ResponseCallback{
                                                override fun onResponse(responseData: ApiClient.Response) {
                                                    // A null json or a refusal is treated as failure here. Any
                                                    // other response is reported as deleted.
                                                    if (responseData.json == null) {
                                                        DialogHelper(requireContext()).buildMessageDialog("네트워크 연결이 원활하지 않습니다.")
                                                        return
                                                    }
                                                    if (!responseData.isSuccess) {
                                                        DialogHelper.showMessage(requireContext(), responseData.message)
                                                        return
                                                    }
                                                    DialogHelper.showMessage(requireContext(), getString(R.string.message_delete_complete))
                                                    // After the success message the list reloads with
                                                    // the filter kept.
                                                    reloadList(false)
                                                }
                                            })
                                        } catch (ex: java.lang.Exception) {
                                            ex.printStackTrace()
                                        }
                                    }
                                }
                        )
                    }
                    // Opens the dialog built with false and prefilled only with this row's coin,
                    // exchange and currency, so the user can add another alarm for the same pair.
                    holder.itemView.findViewById<Button>(R.id.btn_alarm_add).setOnClickListener {
                        val dialog = AlarmRegisterDialog(requireContext(), false)
                        dialog.setCoin(json.optString("coin"))
                        dialog.setExchange(json.optString("exchange"))
                        dialog.setCurrency(json.optString("currency"))
                        dialog.showWithCallback(object: AlarmRegisterDialog.Callback {
                            override fun onConfirm() {
                                reloadList(false)
                            }
                        })
                    }

                    // The switch is on unless stop_yn is "Y". A missing value reads as "" and also
                    // shows as on.
                    var isEnabled = "Y" != json?.optString("stop_yn")
                    holder.itemView.findViewById<SwitchCompat>(R.id.check_stop).isChecked = isEnabled
                    // A click listener is used rather than a checked-change one. The isChecked
                    // assignment above, made during every bind, therefore never sends a request.
                    holder.itemView.findViewById<SwitchCompat>(R.id.check_stop).setOnClickListener { view ->
                        val checked = (view as SwitchCompat).isChecked

                        val notiNo = json?.optString("noti_no").orEmpty()
                        // Switch on sends "N" and switch off sends "Y".
                        val stopYn = if(checked) {
                            "N"
                        } else {
                            "Y"
                        }

                        // The handler reads the stop_yn from responseData.params, not from this
                        // closure.
                        viewModel.updateStopStatus(requireContext(), notiNo, stopYn, position, object: ResponseCallback {
                            override fun onResponse(responseData: ApiClient.Response) {
                                if (!responseData.isSuccess) {
                                    // A null message falls back to the network error text.
                                    DialogHelper(requireContext()).buildMessageDialog(responseData.message ?: "네트워크 연결이 원활하지 않습니다.")
                                    // the rebind puts the switch back to the stored state
                                    notifyDataSetChanged()
                                    return
                                }

                                // The confirmed value picks the snackbar text and is stored in the
                                // item. A later rebind then shows the new state without reloading
                                // the list.
                                val newStopYn = responseData.params!!.optString("stop_yn")
                                val message = if ("Y" == newStopYn) {
                                    "선택한 알림을 수신하지 않도록 설정하였습니다."
                                } else {
                                    "선택한 알림을 수신하도록 설정하였습니다."
                                }

                                try {
                                    json.put("stop_yn", newStopYn)
                                } catch(ex: java.lang.Exception) {
                                    ex.printStackTrace()
                                }

                                // The qualified this is needed because the receiver here would
                                // otherwise be the callback or adapter object.
                                this@NotificationsFragment.showSnackbarOnlyMessage(message)
                            }
                        })
                    }

                } catch (ex: java.lang.Exception) {
                    ex.printStackTrace()
                }
            }
        }

        rootView.findViewById<SearchView>(R.id.search_view).setOnQueryTextListener(object: SearchView.OnQueryTextListener {
            // The submitted text becomes the filter and triggers a reload. Of text changes, only
            // clearing the box does something: it drops the filter and reloads.
            override fun onQueryTextSubmit(s: String?): Boolean {
                // Submitting sets the filter to the typed text, for example "BTC", and reloads.
                // Returning false leaves the SearchView's own submit handling in place.
                viewModel.coinFilter = s!!
                reloadList(false)
                return false
            }
            override fun onQueryTextChange(s: String?): Boolean {
                // Typing more characters does nothing. Only clearing the box while a filter is
                // active resets the filter and reloads.
                if (s.isNullOrEmpty() && viewModel.coinFilter.isNotEmpty()) {
                    viewModel.coinFilter = ""
                    reloadList(false)
                }
                return false
            }
        })
        // On Done, the keyboard is hidden and focus cleared; any action submits the typed text.
        rootView.findViewById<SearchView>(R.id.search_view).findViewById<EditText>(R.id.search_src_text).setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                DeviceInfo.hideKeyboard(activity)
                v.clearFocus()
            }
            // Submitting through setQuery routes the editor action into onQueryTextSubmit above.
            // Returning true consumes the action.
            rootView.findViewById<SearchView>(R.id.search_view).setQuery(v.text, true)
            true
        })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // viewModel must be assigned and rootView inflated before setupListeners and
        // observeNotifications, because both read viewModel and look up every view through rootView.
        viewModel = ViewModelProvider(this).get(NotificationViewModel::class.java)
        // Only the inflated view is returned. It is not attached here because container is passed
        // with attachToRoot false.
        rootView = inflater.inflate(R.layout.fragment_notifications, container, false)

        setupListeners()
        observeNotifications()

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
