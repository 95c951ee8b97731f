/*
 * Shows a chat-settings dialog where the user can edit their display name, switch debate push
 * notifications on or off, and unblock blocked users. A name change goes out through ApiRequests
 * with the dialog itself as the callback, so the reply lands in onResponse. The push switch
 * reports the new state to the server and also subscribes to or unsubscribes from the "debate"
 * messaging topic. The blocked users come from the JSONArray passed in. show() fills the list
 * through refreshBlockList, and each successful unblock removes the entry from that array and
 * refreshes the list again.
 */
package com.ixrotix.coinnow.alarm

import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.http.ApiClient
import app.http.ResponseCallback
import app.ui.LoadingDialog
import com.google.firebase.messaging.FirebaseMessaging
import com.ixrotix.base.view.BaseRecyclerAdapter
import com.ixrotix.base.view.BaseViewHolder
import com.ixrotix.base.view.DialogHelper
import com.ixrotix.coinnow.AppConfig
import com.ixrotix.coinnow.R
import com.ixrotix.coinnow.api.ApiRequests
import org.json.JSONArray

/**
 * blockList is kept by reference and unblocks remove entries from it, so the caller's array
 * shrinks along with the list shown here.
 */
class DebateSettingDialog(
	context: Context,
	private val userName: String,
	private val pushEnabled: Boolean,
	private val blockList: JSONArray
) : AlertDialog(context), ResponseCallback {

	lateinit var innerView : View

	init {
		// buildView runs from the constructor, so innerView is set before show() or
		// refreshBlockList reads it.
		buildView()
	}

	private fun buildView() {
		innerView=layoutInflater.inflate(R.layout.dialog_debate_setting, null)

		innerView.findViewById<EditText>(R.id.edit_user_name).setText(userName)
		innerView.findViewById<EditText>(R.id.edit_user_name).also {
			it.setSelection(userName.length)
		}
		innerView.findViewById<View>(R.id.btn_name_change).also {
			it.setOnClickListener { saveUserName()
			}
		}
		innerView.findViewById<SwitchCompat>(R.id.check_push_recv).also {
			// The state is set before the click listener exists, and a click listener does not
			// fire on programmatic changes, so this sends no request.
			it.isChecked=pushEnabled
		}
		innerView.findViewById<SwitchCompat>(R.id.check_push_recv).also {
			it.setOnClickListener { view ->
				val checked=(view as SwitchCompat).isChecked
				// The callback is null, so the server's reply is ignored, and the topic below
				// changes whatever the server answers.
				ApiRequests.INSTANCE.setChatPushEnabled(null,context,checked)
				if (checked) FirebaseMessaging.getInstance().subscribeToTopic("debate")
				else FirebaseMessaging.getInstance().unsubscribeFromTopic("debate")
			}
		}

		setView(innerView)
		setCanceledOnTouchOutside(false)
		setTitle(context.getString(R.string.title_chat_settings))
		// show() replaces this button's click handler, because the button can only be fetched once
		// the dialog is shown.
		setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.text_close), null as DialogInterface.OnClickListener?)

		DialogHelper.adjustDialogTextSizes(this)
	}

	private fun saveUserName() {
		val editUserName=findViewById<View>(R.id.edit_user_name) as EditText
		val newName=editUserName.text.toString()
		// An empty name shows a message and sends no request, so no loading dialog is left open.
		if(TextUtils.isEmpty(newName)) {
			DialogHelper(context).buildMessageDialog("대화명을 입력해주세요.")
			return
		}
		// The loading dialog is dismissed first thing in onResponse, whatever the outcome.
		LoadingDialog.companion.show(context, null)
		ApiRequests.INSTANCE.updateUserName(this,context,newName)
	}

	/**
	 * Only the name update reaches this callback, because unblock uses its own callback and the
	 * push switch passes none. The success message appears only when the reply's url is
	 * updateUserNameUrl.
	 */
	override fun onResponse(responseData: ApiClient.Response) {
		LoadingDialog.companion.dismiss()
		// A reply with no JSON body is reported as a network problem, not as a server error.
		if(responseData.json==null){
			DialogHelper(context).buildMessageDialog("네트워크 연결이 원활하지 않습니다.")
			return
		}
		if(!responseData.isSuccess) {
			DialogHelper.showMessage(context, responseData.message)
		}
		else{
			if(responseData.url==AppConfig.INSTANCE.updateUserNameUrl){
				DialogHelper(context).buildMessageDialog("변경 되었습니다.")
			}
		}
	}

	override fun show() {
		super.show()
		getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { dismiss() }
		refreshBlockList()
	}

	fun getBlockList() : JSONArray
	{
		return blockList
	}

	/**
	 * The work is posted to the main looper, so it can run from response callbacks. The empty
	 * check is made when the post runs, not when it is queued.
	 */
	fun refreshBlockList() {
		Handler(Looper.getMainLooper()).post({
			if (getBlockList().length() == 0) {
				innerView.findViewById<TextView>(R.id.text_empty).setVisibility(
					View.VISIBLE
				)
				innerView.findViewById<RecyclerView>(R.id.list_block).setVisibility(
					View.GONE
				)
			} else {
				innerView.findViewById<TextView>(R.id.text_empty).setVisibility(
					View.GONE
				)
				innerView.findViewById<RecyclerView>(R.id.list_block).setVisibility(
					View.VISIBLE
				)
				// The adapter is created only once and reads getBlockList() each time, so later
				// removals show through notifyDataSetChanged in the else branch.
				if (innerView.findViewById<RecyclerView>(R.id.list_block)
						.getAdapter() == null
				) {
					innerView.findViewById<RecyclerView>(R.id.list_block).setAdapter(
						object :
							BaseRecyclerAdapter(R.layout.item_chat_block) {
							override fun getItemCount(): Int {
								return getBlockList().length()
							}

							override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
								// A malformed entry, such as one with no user_name, is logged and
								// that row is left unbound.
								try {
									val item = getBlockList().getJSONObject(position)
									holder.itemView.findViewById<TextView>(R.id.text_name)
										.setText(item.getString("user_name"))
									holder.itemView.findViewById<ImageButton>(R.id.btn_unblock)
										.setOnClickListener {
											ApiRequests.INSTANCE.unblockUser(
												object : ResponseCallback {
													override fun onResponse(responseData: ApiClient.Response) {
														if (responseData.isSuccess) {
															// After a successful unblock, the entry, wherever it
															// now is, is removed from the shared array and the
															// list is redrawn.
															getBlockList().remove((0 until getBlockList().length()).indexOfFirst { getBlockList().opt(it) === item })
															// If the last entry was removed, this refresh swaps
															// the list for the empty label.
															refreshBlockList()
														}
													}
												},
												context,
												item.optString("blk_user_no")
											)
										}
								} catch (e: Exception) {
									e.printStackTrace()
								}
							}
						})
				} else {
					innerView.findViewById<RecyclerView>(R.id.list_block).getAdapter()?.notifyDataSetChanged()
				}
			}
		})
	}
}
