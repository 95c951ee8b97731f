/*
 * Shows the user's premium price notifications as a list, with an empty-state panel when there are
 * none. The list data lives only in the view model's subject as a JSONArray. The RecyclerView
 * adapter reads that array again for each count and each bind, and the subject's subscriber
 * switches between the list and the empty panel whenever a new value arrives. Adding, cloning,
 * removing and pausing a notification each go through PremiumNotifyDialog or a view model request.
 * Adding, cloning and removing end in reload; a pause change is written into the cached item
 * instead. onCreateView must set viewModel and rootView, wire the views and subscribe before the
 * first load is started.
 */
package com.ixrotix.coinnow.activity.ui.premiumnoti

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.http.ApiClient
import app.http.ResponseCallback
import app.result.createLogger
import app.result.showSnackbarOnlyMessage
import app.result.unwrapValue
import com.ixrotix.base.view.BaseViewHolder
import com.ixrotix.base.view.DialogHelper
import com.ixrotix.coinnow.R
import com.ixrotix.coinnow.activity.home.price.PriceListAdapter
import com.ixrotix.coinnow.alarm.PremiumNotifyDialog
import com.ixrotix.coinnow.base.BaseFragment
import com.squareup.picasso.Picasso
import org.json.JSONArray

/**
 * Keeps no list of its own: every row is read from the view model's subject at the moment the
 * adapter needs it, and all views are looked up through the rootView inherited from BaseFragment.
 */
class PremiumNotificationFragment : BaseFragment() {
    /**
     * Set first in onCreateView; every method and listener below reads or calls through it, so any
     * of them running earlier would throw.
     */
    private lateinit var viewModel: PremiumNotiViewModel

    /**
     * Only starts a load through the view model; the result arrives later through the subject that
     * observeNotifications subscribes to. The showMessage argument is not read, so every caller
     * gets the same behaviour.
     */
    fun reload(showMessage: Boolean) {
        viewModel.loadNotiList(requireContext())
    }

    /**
     * Each value pushed to the subject redraws the screen: the list and the empty panel are shown
     * in turn, so exactly one of them is visible after each result.
     */
    fun observeNotifications() {
        viewModel.subject.subscribe { result ->
            val list: JSONArray? = result.value
            // A null array and an array of length zero both count as empty and both show the empty
            // panel.
            if (list != null && list.length() > 0) {
                rootView.findViewById<RecyclerView>(R.id.list).visibility =
                        View.VISIBLE
                // The adapter holds no copy, so notifying it makes it read the new array from the
                // subject; the safe call covers the case where no adapter has been set, which
                // onCreateView avoids by calling setupViews first.
                rootView.findViewById<RecyclerView>(R.id.list).adapter?.notifyDataSetChanged()

                rootView.findViewById<View>(R.id.layout_empty).visibility = View.GONE
            } else {
                // The empty panel's text and button label are set on every empty result rather
                // than once in the layout, so they are correct each time the panel appears.
                rootView.findViewById<TextView>(R.id.text_empty).text =
                        getString(R.string.message_empty_notification)
                rootView.findViewById<Button>(R.id.btn_empty).text =
                        getString(R.string.title_notifications_add)
                rootView.findViewById<RecyclerView>(R.id.list).visibility = View.GONE
                rootView.findViewById<View>(R.id.layout_empty).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Wires the header buttons, the empty-state button and the list adapter; it only attaches
     * listeners and loads nothing, so it relies on rootView already being inflated.
     */
    fun setupViews() {

        rootView.findViewById<AppCompatImageButton>(R.id.backButton)
                .setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // Back is delegated to the host activity, which decides whether to
                                // pop this fragment or close the screen.
                                requireActivity().onBackPressed()
                            }
                        })

        // The add button opens a blank registration dialog; the list is reloaded only when the
        // dialog reports a completed registration, so cancelling leaves the screen untouched.
        rootView.findViewById<AppCompatImageButton>(R.id.addButton)
                .setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                PremiumNotifyDialog(requireContext())
                                        .showWithCallback(
                                                object : PremiumNotifyDialog.RegisterCallback {
                                                    override fun onRegistered() {
                                                        reload(false)
                                                    }
                                                })
                            }
                        })

        // The empty panel's button does the same as the add button, so a user with no
        // notifications can register the first one from the panel itself.
        rootView.findViewById<Button>(R.id.btn_empty)
                .setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                PremiumNotifyDialog(requireContext())
                                        .showWithCallback(
                                                object : PremiumNotifyDialog.RegisterCallback {
                                                    override fun onRegistered() {
                                                        reload(false)
                                                    }
                                                })
                            }
                        })

        // The adapter is an anonymous object whose callbacks each query viewModel.subject; row
        // count and row content therefore always come from the same current array.
        rootView.findViewById<RecyclerView>(R.id.list)
                .setAdapter(
                        object : RecyclerView.Adapter<BaseViewHolder>() {

                            override fun onCreateViewHolder(
                                    parent: ViewGroup,
                                    viewType: Int
                            ): BaseViewHolder {
                                // Every row inflates the same item layout, matching the single
                                // view type returned by getItemViewType.
                                val view =
                                        LayoutInflater.from(parent.context)
                                                .inflate(
                                                        R.layout
                                                                .fragment_premium_notification_item,
                                                        parent,
                                                        false
                                                )
                                return BaseViewHolder(view)
                            }

                            // Returns 0 while the subject holds no array, so the list stays empty
                            // until the first load delivers one.
                            override fun getItemCount(): Int {
                                val list: JSONArray? = viewModel.subject.unwrapValue()
                                return list?.length() ?: 0
                            }

                            // Every position returns the same constant taken from
                            // PriceListAdapter, so all holders are interchangeable for recycling.
                            override fun getItemViewType(position: Int): Int {
                                return PriceListAdapter.ViewType.itemType
                            }

                            // Binding resets the row, fills its text and icon, decides whether it
                            // starts a group, and attaches listeners that capture this row's
                            // JSONObject. Any exception, such as a missing key or a null array, is
                            // caught at the end, leaving the row with its listeners cleared and
                            // only partly filled.
                            override fun onBindViewHolder(
                                    holder: BaseViewHolder,
                                    position: Int
                            ) {
                                try {
                                    // The cast throws if the subject holds no array; getItemCount
                                    // returns 0 in that case, so this bind is not normally reached
                                    // with null.
                                    val items = viewModel.subject.unwrapValue() as JSONArray
                                    val item = items.getJSONObject(position)

                                    // View Clear
                                    holder.itemView.findViewById<LinearLayout>(R.id.layout_alarm_item)
                                            .setOnClickListener(null)
                                    holder.itemView.findViewById<LinearLayout>(R.id.layout_alarm_item)
                                            .setBackground(null)
                                    // The checked listener must be cleared before isChecked is set
                                    // further down; otherwise a listener left from the row this
                                    // holder showed before would fire for the new item.
                                    holder.itemView.findViewById<AppCompatCheckBox>(R.id.check_remove)
                                            .setOnCheckedChangeListener(null)
                                    holder.itemView.findViewById<AppCompatImageButton>(R.id.btn_remove).setOnClickListener(null)
                                    holder.itemView.findViewById<Button>(R.id.btn_alarm_add).setOnClickListener(null)
                                    // The stop switch is cleared too, so a tap during binding
                                    // cannot send an update for the previous item's noti_no.
                                    holder.itemView.findViewById<SwitchCompat>(R.id.check_stop).setOnClickListener(null)

                                    // Logs the position and the full item JSON on every bind.
                                    this.createLogger()
                                            .debug("checked ${position} - ${item.toString()}")

                                    // The remove checkbox takes the item's optional checked flag,
                                    // defaulting to unchecked when the key is absent.
                                    holder.itemView.findViewById<AppCompatCheckBox>(R.id.check_remove)
                                            .isChecked = item.optBoolean("checked", false)

                                    // getString throws when coin or exchange_name is missing,
                                    // which aborts the rest of this bind through the outer catch.
                                    holder.itemView.findViewById<TextView>(R.id.text_coin).text =
                                            item.getString("coin")

                                    holder.itemView.findViewById<TextView>(R.id.text_exchange)
                                            .text = item.getString("exchange_name")

                                    // Rows are grouped by the exchange and coin codes, not the
                                    // displayed exchange_name. Example: rows (ex1, BTC), (ex1,
                                    // BTC), (ex2, BTC) give row 0 a header and no divider, row 1
                                    // neither, and row 2 both because its exchange differs from
                                    // row 1's.
                                    if (position > 0) {
                                        val list =
                                                viewModel.subject.unwrapValue() as JSONArray
                                        // Grouping compares each row only with the one just before
                                        // it, so it assumes the array is already ordered with
                                        // matching exchange and coin pairs next to each other.
                                        val prevItem = list.getJSONObject(position - 1)

                                        val exchange = item.getString("exchange")
                                        val prevExchange = prevItem.getString("exchange")

                                        val coin = item.getString("coin")
                                        val prevCoin = prevItem.getString("coin")

                                        // A change in either exchange or coin starts a new group,
                                        // which shows both the header and the divider
                                        // separator. Both branches set visibility because holders
                                        // are recycled and may carry the state of another row.
                                        if (exchange != prevExchange || coin != prevCoin) {
                                            holder.itemView.findViewById<LinearLayout>(
                                                            R.id.layout_line1
                                                    )
                                                    .visibility = View.VISIBLE
                                            holder.itemView.findViewById<View>(R.id.divider)
                                                    .visibility = View.VISIBLE
                                        } else {
                                            holder.itemView.findViewById<LinearLayout>(
                                                            R.id.layout_line1
                                                    )
                                                    .visibility = View.GONE
                                            holder.itemView.findViewById<View>(R.id.divider)
                                                    .visibility = View.GONE
                                        }
                                    } else {
                                        // The first row always shows its header but never a
                                        // divider, because there is nothing above it to separate.
                                        holder.itemView.findViewById<LinearLayout>(R.id.layout_line1)
                                                .visibility = View.VISIBLE
                                        holder.itemView.findViewById<View>(R.id.divider)
                                                .visibility = View.GONE
                                    }

                                    // noti_div selects a fixed label: 1 and 2 each get their own,
                                    // 3 and 4 share one, and any other value gives an empty label.
                                    // A missing noti_div throws and ends the bind through the
                                    // outer catch.
                                    val notifyText =
                                            if ("1" == item.getString("noti_div")) {
                                                "이상 도달 시"
                                            } else if ("2" == item.getString("noti_div")) {
                                                "이하 도달 시"
                                            } else if ("3" == item.getString("noti_div") ||
                                                            "4" == item.getString("noti_div")
                                            ) {
                                                "돌파 시"
                                            } else {
                                                ""
                                            }

                                    // Builds three lines from the item. Example: f_exchange_name
                                    // E, coin BTC, f_currency USD, rate 5 give E, then BTC/USD,
                                    // then 5% followed by the noti_div label.
                                    holder.itemView.findViewById<TextView>(R.id.text_price)!!.text =
                                            "${item.getString("f_exchange_name")}\n${item.getString("coin")}/${item.getString("f_currency")}\n${item.getString("rate")}% $notifyText"

                                    // optString returns an empty string for a missing icon, so an
                                    // item without one takes the else branch.
                                    val image = item.optString("icon")
                                    if (!TextUtils.isEmpty(image)) {
                                        // Picasso loads the icon URL asynchronously into this
                                        // row's image view.
                                        Picasso.with(context)
                                                .load(image)
                                                .into(holder.itemView.findViewById<ImageView>(R.id.image_icon))
                                    } else {
                                        // The image is cleared explicitly so a recycled holder
                                        // does not keep the icon of the item it showed before.
                                        holder.itemView.findViewById<ImageView>(R.id.image_icon)
                                                .setImageDrawable(null)
                                    }

                                    // The listener captures item from this binding, and noti_no
                                    // is read from that object when the user confirms, not from
                                    // the current list.
                                    holder.itemView.findViewById<AppCompatImageButton>(
                                                    R.id.btn_remove
                                            )
                                            .setOnClickListener(
                                                    object : View.OnClickListener {
                                                        override fun onClick(v: View?) {
                                                            // Deleting asks for confirmation first; the dialog's
                                                            // title and message are fixed strings, and its
                                                            // positive and negative buttons use the delete and
                                                            // cancel resources.
                                                            DialogHelper(context)
                                                                    .buildTitledDialog(
                                                                            "알림",
                                                                            "알림을 삭제하시겠습니까?",
                                                                            getString(
                                                                                    R.string.title_delete
                                                                            ),
                                                                            getString(
                                                                                    R.string.text_cancel
                                                                            ),
                                                                            object :
                                                                                    DialogInterface
                                                                                            .OnClickListener {
                                                                                override fun onClick(
                                                                                        dialog: DialogInterface?,
                                                                                        which: Int
                                                                                ) {
                                                                                    // The negative button only dismisses. Any other
                                                                                    // button value matches neither branch and does
                                                                                    // nothing here.
                                                                                    if (which ==
                                                                                                    DialogInterface
                                                                                                            .BUTTON_NEGATIVE
                                                                                    ) {
                                                                                        dialog?.dismiss()
                                                                                    } else if (which ==
                                                                                                    DialogInterface
                                                                                                            .BUTTON_POSITIVE
                                                                                    ) {
                                                                                        // If noti_no is missing, getString throws before
                                                                                        // removeNoti is called and the inner catch only logs
                                                                                        // it, so no request is sent and the list stays as it
                                                                                        // is.
                                                                                        try {
                                                                                            val
                                                                                                    notiNo =
                                                                                                            item.getString(
                                                                                                                    "noti_no"
                                                                                                            )

                                                                                            // A successful response shows the completion message
                                                                                            // and reloads the list. A null json is shown as a
                                                                                            // network alert and nothing is reloaded.
                                                                                            viewModel
                                                                                                    .removeNoti(
                                                                                                            requireContext(),
                                                                                                            notiNo,
                                                                                                            object :
                                                                                                                    ResponseCallback {
                                                                                                                override fun onResponse(
                                                                                                                        response:
                                                                                                                                ApiClient
                                                                                                                                        .Response
                                                                                                                ) {
                                                                                                                    // the screen was left before the answer came
                                                                                                                    if (!isAdded) return
                                                                                                                    val
                                                                                                                            json =
                                                                                                                                    response.json

                                                                                                                    // A null json is checked before isSuccess, so a
                                                                                                                    // response with no body always gets the fixed
                                                                                                                    // network message instead of the server's message.
                                                                                                                    if (json ==
                                                                                                                                    null
                                                                                                                    ) {
                                                                                                                        DialogHelper(
                                                                                                                                        context
                                                                                                                                )
                                                                                                                                .buildMessageDialog(
                                                                                                                                        "네트워크 연결이 원활하지 않습니다."
                                                                                                                                )
                                                                                                                        return
                                                                                                                    }
                                                                                                                    // A server-side failure shows the response's own
                                                                                                                    // message and leaves the list unchanged.
                                                                                                                    if (!response.isSuccess) {
                                                                                                                        DialogHelper.showMessage(requireContext(), response.message)
                                                                                                                        return
                                                                                                                    }
                                                                                                                    // On success the completion message is shown before
                                                                                                                    // reload, and the row then disappears only when the
                                                                                                                    // reloaded array reaches the subject.
                                                                                                                    DialogHelper
                                                                                                                            .showMessage(
                                                                                                                                    requireContext(),
                                                                                                                                    getString(
                                                                                                                                            R.string
                                                                                                                                                    .message_delete_complete
                                                                                                                                    )
                                                                                                                            )

                                                                                                                    // The removed item is not taken out of the cached
                                                                                                                    // array; the whole list is fetched again instead.
                                                                                                                    reload(
                                                                                                                            false
                                                                                                                    )
                                                                                                                }
                                                                                                            }
                                                                                                    )
                                                                                        } catch (
                                                                                                ex:
                                                                                                        Exception) {
                                                                                            // Only a failure while building the remove request
                                                                                            // is caught here; failures reported by the server
                                                                                            // arrive through the callback above.
                                                                                            ex.printStackTrace()
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                    )
                                                        }
                                                    }
                                            )

                                    // The add button on a row opens the registration dialog
                                    // prefilled from this item, so a new notification can be made
                                    // for the same pairing without entering it again.
                                    holder.itemView.findViewById<Button>(R.id.btn_alarm_add)
                                            .setOnClickListener(
                                                    object : View.OnClickListener {
                                                        override fun onClick(v: View?) {
                                                            // Values are set on the dialog inside also before
                                                            // showWithCallback, so they are in place when it
                                                            // opens. Each uses optString, so a missing key
                                                            // passes an empty string rather than throwing.
                                                            PremiumNotifyDialog(requireContext())
                                                                    .also {
                                                                        it.setCoin(
                                                                                item.optString(
                                                                                        "coin"
                                                                                )
                                                                        )
                                                                        it.setExchange(
                                                                                item.optString(
                                                                                        "exchange"
                                                                                )
                                                                        )
                                                                        it.setCurrency(
                                                                                item.optString(
                                                                                        "currency"
                                                                                )
                                                                        )
                                                                        it.setFExchange(
                                                                                item.optString(
                                                                                        "f_exchange"
                                                                                )
                                                                        )
                                                                        it.setFCurrency(
                                                                                item.optString(
                                                                                        "f_currency"
                                                                                )
                                                                        )
                                                                    }
                                                                    .showWithCallback(
                                                                            object :
                                                                                    PremiumNotifyDialog
                                                                                            .RegisterCallback {
                                                                                // Just as with the header add button, only a
                                                                                // completed registration reloads the list.
                                                                                override fun onRegistered() {
                                                                                    reload(
                                                                                            false
                                                                                    )
                                                                                }
                                                                            }
                                                                    )
                                                        }
                                                    }
                                            )

                                    // A stop_yn of Y means the notification is paused; any other
                                    // value, including a missing key read as an empty string,
                                    // counts as receiving, so the switch shows on.
                                    val isReceiving: Boolean = !("Y" == item.optString("stop_yn"))

                                    holder.itemView.findViewById<SwitchCompat>(R.id.check_stop)
                                            .isChecked = isReceiving
                                    // A click listener is used instead of a checked-change
                                    // listener, so setting isChecked during bind sends nothing and
                                    // only a user tap starts a request.
                                    holder.itemView.findViewById<SwitchCompat>(R.id.check_stop)
                                            .setOnClickListener(
                                                    object : View.OnClickListener {
                                                        override fun onClick(v: View?) {
                                                            // By the time onClick runs the switch already shows
                                                            // its new state: checked means receive, sent as N,
                                                            // and unchecked means pause, sent as Y.
                                                            val stopYn =
                                                                    if ((v as SwitchCompat)
                                                                                    .isChecked
                                                                    )
                                                                            "N"
                                                                    else "Y"
                                                            // noti_no is read with optString, so a missing key
                                                            // sends an empty string instead of throwing.
                                                            val notiNo =
                                                                    item.optString("noti_no")

                                                            // The request is sent at once, with no confirmation
                                                            // and no lock on the switch, so quick repeated taps
                                                            // each send their own update.
                                                            viewModel.updateStopYn(
                                                                    requireContext(),
                                                                    notiNo,
                                                                    stopYn,
                                                                    object : ResponseCallback {
                                                                        override fun onResponse(
                                                                                response:
                                                                                        ApiClient
                                                                                                .Response
                                                                        ) {
                                                                            val json =
                                                                                    response
                                                                                            .json

                                                                            // On a failure the alert is shown and the cached
                                                                            // item keeps its old stop_yn.
                                                                            if (json == null || !response.isSuccess) {
                                                                                // The server's message is preferred and the fixed
                                                                                // network text is used only when that message is
                                                                                // null.
                                                                                DialogHelper(
                                                                                                context
                                                                                        )
                                                                                        .buildMessageDialog(
                                                                                                response.message ?: "네트워크 연결이 원활하지 않습니다."
                                                                                        )
                                                                                // Rebinding every row from the cached data, whose
                                                                                // stop_yn was not changed, puts the switch back in
                                                                                // the position it had before the tap.
                                                                                notifyDataSetChanged()
                                                                                return
                                                                            }

                                                                            // The new state is taken from response.params rather
                                                                            // than from the json body; the non-null assertion
                                                                            // throws if a successful response has no params.
                                                                            val
                                                                                    params =
                                                                                            response.params!!
                                                                            val newStopYn =
                                                                                    params.optString(
                                                                                            "stop_yn"
                                                                                    )
                                                                            // The message follows the state returned in params,
                                                                            // not the switch position, so the text shown matches
                                                                            // what the server reported.
                                                                            val msg: String =
                                                                                    if ("Y" ==
                                                                                                    newStopYn
                                                                                    ) {
                                                                                        "선택한 알림을 수신하지 않도록 설정하였습니다."
                                                                                    } else {
                                                                                        "선택한 알림을 수신하도록 설정하였습니다."
                                                                                    }

                                                                            // The new stop_yn is written into the cached item
                                                                            // bound to this row, so a later rebind sets the
                                                                            // switch to match without reloading the list. No
                                                                            // notify call is made because the switch already
                                                                            // shows the clicked state.
                                                                            try {
                                                                                item.put(
                                                                                        "stop_yn",
                                                                                        newStopYn
                                                                                )
                                                                            } catch (
                                                                                    ex:
                                                                                            Exception) {
                                                                                ex
                                                                                        .printStackTrace()
                                                                            }

                                                                            // Qualified with the fragment because a bare this
                                                                            // here would be the ResponseCallback object, not the
                                                                            // fragment the snackbar extension expects.
                                                                            this@PremiumNotificationFragment.showSnackbarOnlyMessage(
                                                                                    msg
                                                                            )
                                                                        }
                                                                    }
                                                            )
                                                        }
                                                    }
                                            )
                                } catch (ex: Exception) {
                                    // Any failure during binding is only logged; the row keeps
                                    // whatever had been set before the exception.
                                    ex.printStackTrace()
                                }
                            }
                        })
    }

    /**
     * The steps run in a fixed order: view model, then root view, then views and adapter, then the
     * subscription, then the first load. This way the first result finds an adapter and a
     * subscriber.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // Scoped to this fragment, so the view model and its cached list survive a view rebuild
        // while the fragment itself remains.
        viewModel = ViewModelProvider(this).get(PremiumNotiViewModel::class.java)
        // rootView is assigned before setupViews and observeNotifications, both of which look up
        // child views through it.
        rootView = inflater.inflate(R.layout.fragment_premium_notification, container, false)
        // Must run before observeNotifications, so the subscriber's notifyDataSetChanged finds the
        // adapter already attached.
        setupViews()
        // Subscribes before the load starts, so the first result is handled.
        observeNotifications()

        // Starts the first load; the list fills only when the result arrives through the subject.
        reload(false)

        return rootView
    }

    /**
     * Adds nothing beyond the base class; no subscription or listener is released here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
