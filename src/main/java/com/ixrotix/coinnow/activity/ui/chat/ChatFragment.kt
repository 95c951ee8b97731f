/*
 * Shows a paged, polled chat list and lets the user send text and images to it, with every change
 * going through chatViewModel, which holds the item list. onCreateView loads the first page,
 * builds the adapter on its first reply, and requests older pages when the user scrolls near the
 * top, inserting them at position 0. pollRunnable is queued on taskQueue from onResume and after
 * each send reply. It fetches new items once a second and appends them until onPause, onDestroy or
 * a send cancels the queue. Sending text or picking an image is refused on devices that
 * isEmulatorOrRooted flags.
 */
package com.ixrotix.coinnow.activity.ui.chat

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Base64
import android.util.Patterns
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatImageButton
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.http.ApiClient.Response
import app.http.ResponseCallback
import app.result.createLogger
import com.ixrotix.base.util.DelayedTask
import com.ixrotix.base.util.DensityUtil
import com.ixrotix.base.util.RootChecker
import com.ixrotix.base.view.BaseRecyclerAdapter
import com.ixrotix.base.view.BaseViewHolder
import com.ixrotix.base.view.DialogHelper
import com.ixrotix.coinnow.R
import com.ixrotix.coinnow.activity.PhotoViewActivity
import com.ixrotix.coinnow.alarm.DebateSettingDialog
import com.ixrotix.coinnow.api.ApiRequests
import com.ixrotix.coinnow.base.BaseFragment
import com.squareup.picasso.Picasso
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import org.json.JSONArray

class ChatFragment: BaseFragment() {
    /**
     * Holds the item list that the adapter reads by position, and receives the paging cursor,
     * finished flag and loading flag from the page callback.
     */
    private lateinit var chatViewModel: DebtListViewModel
    /**
     * Queue for pollRunnable. It is cancelled in onPause, in onDestroy and before each send, and
     * it gets a new poll in onResume and after each send reply.
     */
    val taskQueue = DelayedTask("chat")
    /**
     * Request code passed to startActivityForResult for the image chooser; onActivityResult acts
     * only on results that carry this code with RESULT_OK.
     */
    private val imageRequestCode = 9000
    // Each poll takes the next number; a reply whose poll is no longer the latest is dropped.
    private var pollRun = 0

    /**
     * Returns true if any of several launcher package data directories exists, if the model string
     * names the x86 SDK emulator image, or if RootChecker reports root. The Build fields are only
     * logged. Any exception is printed and leaves the result false, so a failed check counts as an
     * allowed device. It is called on every send and image-button click, not cached.
     */
    private fun isEmulatorOrRooted(): Boolean {
        var detected = false

        try {
            this.createLogger().info("Build.DEVICE - " + Build.DEVICE);

            this.createLogger().info("Build.BOARD - " + Build.BOARD);

            this.createLogger().info("Build.HARDWARE - " + Build.HARDWARE);

            this.createLogger().info("Build.FINGERPRINT - " + Build.FINGERPRINT);

            this.createLogger().info("Build.BRAND - " + Build.BRAND);

            this.createLogger().info("Build.MODEL - " + Build.MODEL);

            this.createLogger().info("Build.MANUFACTURER - " + Build.MANUFACTURER);

            this.createLogger().info("RootChecker.isDeviceRooted - " + RootChecker.isDeviceRooted());

            detected = File("/storage/sdcard/Android/data/com.bluestacks.home").exists()
                    || File("/sdcard/Android/data/com.vphone.launcher").exists()
                    || File("/sdcard/Android/data/com.android.ld.appstore").exists()
                    || File("/sdcard/Android/data/com.ldmnq.launcher3").exists()
                    || File("/data/data/com.microvirt.launcher").exists()
                    || Build.MODEL.contains("Android SDK built for x86") || RootChecker.isDeviceRooted();// google 의 Android SDK
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return detected
    }

    /**
     * Blocks repeat taps for duration milliseconds; the image button uses 1000 so a double tap
     * does not open two choosers. The no-argument Handler binds to the calling thread's looper, so
     * this must run on a thread that has one, as click listeners on the main thread do.
     */
    fun disableClickTemporarily(view: View, duration: Long) {
        // 클릭 비활성화
        view.isClickable = false

        // 일정 시간 후에 클릭 활성화
        Handler().postDelayed(object : Runnable {
            override fun run() {
                view.isClickable = true
            }
        }, duration)
    }

    /**
     * Reads the whole picked file, decodes it to a Bitmap, and re-encodes it as JPEG at quality 20
     * to shrink the upload. The result is returned as Base64 with NO_WRAP, so the string has no
     * line breaks and fits in one JSON string. The use blocks close both the descriptor and the
     * stream. Runs synchronously on the caller's thread.
     */
    fun encodeImageToBase64(imageUri: Uri): String {
        val parcelFileDescriptor = requireContext().contentResolver.openFileDescriptor(imageUri, "r")
        val fileDescriptor = parcelFileDescriptor!!.fileDescriptor
        val inputStream = FileInputStream(fileDescriptor)


        // 파일 스트림을 읽어들여서 바이트 배열로 변환
        val imageData = parcelFileDescriptor.use { inputStream.use { it.readBytes() } }

        // 이미지 데이터를 Bitmap으로 디코딩
        val bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.size)

        // 이미지를 JPEG(품질 20)로 압축
        val outputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 20, outputStream)
        val compressedData = outputStream.toByteArray()
        outputStream.close()


        // 이미지를 Base64로 인코딩
        return Base64.encodeToString(compressedData, Base64.NO_WRAP)
    }

    /**
     * Handles only the image chooser result. The selected image is encoded, previewed in a
     * confirmation dialog, and uploaded as a one-element JSON array only if the user confirms. A
     * failed upload shows the server message; cancel discards the image.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Intent로부터 데이터를 받아옵니다.
        if (requestCode == imageRequestCode && resultCode == Activity.RESULT_OK) {
            this.createLogger().info(resultCode.toString() + "," + data)

            val selectedImageUri: Uri? = data?.data
            if (selectedImageUri != null) {
                this.createLogger().info("!!!!!!!! - " + selectedImageUri.javaClass.simpleName)
                this.createLogger().info("!!!!!!!! - " + encodeImageToBase64(selectedImageUri))

                val encodedImage = encodeImageToBase64(selectedImageUri)
                val imageList = JSONArray().put(encodedImage)

                // 이미지 뷰 초기화
                val imgView = ImageView(requireContext())
                imgView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                imgView.setImageURI(selectedImageUri)
                val alert = AlertDialog.Builder(requireContext())
                alert.setMessage("이미지를 등록하시겠습니까?")

                alert.setPositiveButton(R.string.text_regist) { dialog, _ ->
                    dialog.dismiss()
                    chatViewModel.uploadImages(requireContext(), imageList, object : ResponseCallback {
                        override fun onResponse(responseData: Response) {
                            if (!responseData.isSuccess) {
                                DialogHelper.showMessage(requireContext(), responseData.message)
                            }
                        }
                    })
                }
                alert.setNegativeButton(R.string.text_cancel) { dialog, _ ->
                    dialog.dismiss()
                }
                alert.setView(imgView)
                alert.show()

                // 이미지 뷰의 크기를 설정
                val layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    DensityUtil.dpToPx(150f, requireContext()).toInt()
                )
                // The layout params are applied after show(); the preview fills the dialog's width
                // and is fixed at 150dp high.
                imgView.layoutParams = layoutParams
            }
        }
    }

	override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The ViewModel is scoped to this fragment, so its items outlive a view recreation for as
        // long as the fragment itself lives.
        chatViewModel = ViewModelProvider(this).get(DebtListViewModel::class.java)
        rootView = inflater.inflate(R.layout.fragment_chat, container, false)

        setupClickListeners()

        // Shared by the first request and by every older-page request from the scroll listener. An
        // empty or missing list marks paging finished and returns before the adapter or the
        // loading flag is touched. Otherwise the page is inserted at position 0, above what is
        // already shown.
        val callback = object : ResponseCallback {
            override fun onResponse(responseData: Response) {
                val list = responseData.json?.optJSONArray("list")
                if (list == null || list.length() == 0) {
                    chatViewModel.setFinished(true)
                    return
                }

                chatViewModel.setDebtNo(responseData.json?.opt("paging_debt_no"))

                // The adapter is built lazily on the first non-empty page; pollRunnable waits for
                // it to exist before it polls.
                val chatListRecycler = rootView.findViewById<RecyclerView>(R.id.list)
                if (chatListRecycler.adapter == null) {
                    chatViewModel.insertItems(0, list)

                    // Binds rows straight from chatViewModel.items by position. Each branch resets
                    // what the other branch sets (listeners, visibility, image, text), because row
                    // views are recycled between own and others' messages and between text and
                    // image rows.
                    val adapter = object: BaseRecyclerAdapter(R.layout.item_debate) {
                        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                            try {
                                val json = chatViewModel.items[position]
                                val myWrite = json.optString("my_write")
                                val type = json.optString("type")
                                val imgUrl = json.optString("img_url")
                                val rawContent = json.optString("cont")
                                val content = SpannableString(rawContent)

                                // URL 패턴을 만듭니다.
                                val urlMatcher = Patterns.WEB_URL.matcher(rawContent)

                                // 본문에서 URL를 찾아냅니다.
                                while (urlMatcher.find()) {
                                    val url = urlMatcher.group()
                                    // Only matches that begin with http get a clickable UrlSpan; a
                                    // match without a scheme is found by the pattern but left as
                                    // plain text.
                                    if (!url.startsWith("http")) {
                                        continue
                                    }
                                    val start = urlMatcher.start()
                                    val end = urlMatcher.end()
                                    content.setSpan(UrlSpan(url), start, end, 0)
                                }

                                holder.itemView.findViewById<TextView>(R.id.text_user_name).text = json.optString("user_nm")
                                // Own messages get no name click. Others open a dialog whose
                                // single item blocks that user_no. The listener is cleared because
                                // a recycled row may still carry the previous row's listener.
                                if (myWrite == "Y") {
                                    holder.itemView.findViewById<TextView>(R.id.text_user_name).setOnClickListener(null)
                                }
                                else {
                                    holder.itemView.findViewById<TextView>(R.id.text_user_name).setOnClickListener {
                                        var dialog = AlertDialog.Builder(ContextThemeWrapper(requireContext(), requireContext().theme))
                                        dialog.setTitle(json.optString("user_nm"))
                                        dialog.setItems(
                                            arrayOf("차단")
                                        ) { dialogInterface, which ->
                                            when (which) {
                                                0 -> {
                                                    // Only a successful response dismisses, shows a
                                                    // toast and navigates to navigation_chat; a failed
                                                    // response shows nothing.
                                                    ApiRequests.INSTANCE.blockUser(object : ResponseCallback {
                                                        override fun onResponse(responseData: Response) {
                                                            if (responseData.isSuccess) {
                                                                dialogInterface.dismiss()
                                                                Toast.makeText(requireContext(), "차단되었습니다.", Toast.LENGTH_SHORT).show()
                                                                findNavController().navigate(R.id.navigation_chat)
                                                            }
                                                        }
                                                    }, requireContext(), json.optString("user_no"))
                                                }
                                            }
                                        }
                                        dialog.setNegativeButton(requireContext().getString(R.string.text_cancel)) { dialogInterface, _ ->
                                            dialogInterface.dismiss()
                                        }
                                        dialog.show()
                                    }
                                }
                                holder.itemView.findViewById<TextView>(R.id.text_datetime).text = json.optString("datetime")

                                // A my_write of Y puts the bubble on the right in green with white
                                // text; any other value, including a missing field, gives the
                                // left-hand bubble.
                                if ("Y" == myWrite) {
                                    holder.itemView.findViewById<LinearLayout>(R.id.layout).gravity = Gravity.RIGHT
                                    holder.itemView.findViewById<FrameLayout>(R.id.base).setBackgroundResource(R.drawable.layout_bubble_green)
                                    holder.itemView.findViewById<TextView>(R.id.text_cont).setTextColor(resources.getColor(R.color.white))
                                } else {
                                    holder.itemView.findViewById<LinearLayout>(R.id.layout).gravity = Gravity.LEFT
                                    holder.itemView.findViewById<FrameLayout>(R.id.base).setBackgroundResource(R.drawable.layout_bubble)
                                    holder.itemView.findViewById<TextView>(R.id.text_cont).setTextColor(resources.getColor(R.color.colorTextThemeLight))
                                }

                                if ("I" == type) {
                                    holder.itemView.findViewById<TextView>(R.id.text_cont).visibility = View.GONE
                                    holder.itemView.findViewById<TextView>(R.id.text_cont).text = null

                                    holder.itemView.findViewById<ImageView>(R.id.image_view).visibility = View.VISIBLE
                                    Picasso.with(this@ChatFragment.activity).load(imgUrl).apply {
                                        resize(0, DensityUtil.dpToPx(120f, this@ChatFragment.activity).toInt())
                                    }.into(holder.itemView.findViewById<ImageView>(R.id.image_view))

                                    holder.itemView.findViewById<ImageView>(R.id.image_view).setOnClickListener {
                                        startActivity(Intent(activity, PhotoViewActivity::class.java).putExtra("img_url", imgUrl))
                                    }
                                }
                                else {
                                    holder.itemView.findViewById<TextView>(R.id.text_cont).visibility = View.VISIBLE

                                    holder.itemView.findViewById<ImageView>(R.id.image_view).visibility = View.GONE
                                    holder.itemView.findViewById<ImageView>(R.id.image_view).setImageDrawable(null)
                                    holder.itemView.findViewById<ImageView>(R.id.image_view).setOnClickListener(null)

                                    holder.itemView.findViewById<TextView>(R.id.text_cont).text = content
                                    // LinkMovementMethod is what lets the UrlSpans receive clicks.
                                    holder.itemView.findViewById<TextView>(R.id.text_cont).movementMethod = LinkMovementMethod.getInstance()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun getItemCount(): Int {
                            return chatViewModel.items.size
                        }
                    }

                    chatListRecycler.adapter = adapter
                    // Starts at the newest item; for example, a first page of 20 scrolls to
                    // position 19.
                    chatListRecycler.scrollToPosition(chatViewModel.items.count() - 1)
                }
                else {
                    // Later pages hold older messages, so they are inserted at the top and only
                    // that range is notified.
                    chatViewModel.insertItems(0, list)
                    chatListRecycler.adapter?.notifyItemRangeInserted(0, list.length())
                }

                // Reached only after a non-empty page; the empty-page path returns earlier.
                chatViewModel.setLoading(false)
            }
        }

        // Asks for an older page whenever the first visible row is at position 0 to 2 and the list
        // is not empty. It runs on every scroll event, so requestPage can be called many times in
        // a row while the user stays near the top.
        rootView.findViewById<RecyclerView>(R.id.list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                try {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val firstVisiblePosition: Int = layoutManager.findFirstVisibleItemPosition()
                    // Until the first page has built the adapter, the non-null assertion throws;
                    // the catch prints it and no page is requested.
                    if (rootView.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount > 0) {
                        if (firstVisiblePosition <= 2) {
                            chatViewModel.requestPage(requireContext(), callback)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        // First page request; its reply builds the adapter.
        chatViewModel.requestPage(requireContext(), callback)

        return rootView
    }

    override fun onResume() {
        super.onResume()

        // Clears whatever taskQueue has pending before queuing an immediate poll, so returning to
        // the fragment starts one poll loop from now.
        taskQueue.cancel()
		taskQueue.schedule(pollRunnable, 0)
    }

    override fun onPause() {
        super.onPause()

        // Stops the poll loop; pollRunnable also returns early when isPaused is set.
        taskQueue.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelled again so no poll stays queued once the fragment is gone.
        taskQueue.cancel()
    }

    /**
     * Wires the send, settings and image buttons. It needs rootView to be inflated first, which
     * onCreateView ensures by calling it after inflate.
     */
    fun setupClickListeners() {
        rootView.findViewById<ImageButton>(R.id.send_btn).setOnClickListener {
            if (isEmulatorOrRooted()) {
                DialogHelper.showMessage(requireContext(), "토론장 이용이 제한되는 단말입니다.")
            }
            else {
                val message = requireView().findViewById<EditText>(R.id.edit_message).text.toString()
                // Empty input does nothing, but text made only of whitespace is still sent.
                if (message.length > 0) {
                    // Polling stops while a message is sent. It is restarted below when the reply
                    // arrives; a successful send also scrolls to the newest item.
                    taskQueue.cancel()
                    requireView().findViewById<EditText>(R.id.edit_message).setText(null)
                    chatViewModel.sendMessage(requireContext(), message, object : ResponseCallback {
                        override fun onResponse(responseData: Response) {
                            if (!responseData.isSuccess) {
                                DialogHelper.showMessage(requireContext(), responseData.message)
                                taskQueue.schedule(pollRunnable, 0)
                            } else {
                                rootView.findViewById<RecyclerView>(R.id.list).scrollToPosition(
                                    chatViewModel.items.count() - 1
                                )
                                taskQueue.schedule(pollRunnable, 0)
                            }
                        }
                    })
                }
            }
        }

        rootView.findViewById<AppCompatImageButton>(R.id.chat_more).setOnClickListener {
            // Fetches the user's settings before opening DebateSettingDialog. chat_push_yn
            // defaults to N, so push shows as off unless the server sends Y. A missing block list
            // becomes an empty array, and a missing or empty user_name opens nothing.
            chatViewModel.requestUserInfo(requireContext(), object: ResponseCallback {
                override fun onResponse(responseData: Response) {
                    var userName = responseData.json?.optString("user_name")
                    var receivePush = responseData.json?.optString("chat_push_yn", "N")
                    var blockList = responseData.json?.optJSONArray("chat_block_list")
            
                    this.createLogger().debug("name:" + userName)
                    if (userName == null || userName.isEmpty()) {
                        return
                    }

                    var settingDialog = DebateSettingDialog(ContextThemeWrapper(requireContext(), requireContext().theme), 
                    userName, "Y" == receivePush, blockList ?: JSONArray())
                    settingDialog.show()
                }
            })
        }
        
        // Applies the same device check as sending. Otherwise it opens a chooser for any image
        // type, and the result comes back through onActivityResult with imageRequestCode.
        rootView.findViewById<ImageButton>(R.id.img_btn).setOnClickListener {
            if (isEmulatorOrRooted()) {
                DialogHelper.showMessage(requireContext(), "토론장 이용이 제한되는 단말입니다.")
            }
            else {
                disableClickTemporarily(it, 1000)
                // 이미지 선택 창을 띄웁니다.
                var intent = Intent(Intent.ACTION_PICK)
                intent.type = "image/*"

                startActivityForResult(
                    Intent.createChooser(
                        intent,
                        getString(R.string.message_select_image)
                    ), imageRequestCode
                )
            }
        }
    }
	
	/**
	 * One poll step. It does nothing while paused, and until the first page has built the adapter
	 * it rechecks every 1000 ms without a request. After that it refreshes, appends new items and
	 * queues itself again 1000 ms after each current reply, so one loop never has two requests in
	 * flight.
	 */
	val pollRunnable: Runnable = object: Runnable {
    	override fun run() {
			if (isPaused) {
				return
			}

			val chatListRecycler = rootView.findViewById<RecyclerView>(R.id.list)
			if (chatListRecycler.adapter == null) {
				taskQueue.schedule(this, 1000)
				return
			}

            // For example, poll 4 is in flight when a resume starts poll 5. Poll 4's reply sees
            // run 4 against pollRun 5 and returns without queuing another poll, so only one loop
            // continues.
            val run = ++pollRun
            chatViewModel.refreshDebts(requireContext(), object : ResponseCallback {
                override fun onResponse(responseData: Response) {
                    if (run != pollRun) return
                    val items = responseData.json?.optJSONArray("list")
                    if (items != null) {
                        if (items.length() > 0) {
                            chatViewModel.addItems(items)
                            rootView.findViewById<RecyclerView>(R.id.list).adapter?.notifyDataSetChanged()
                        
							var layoutManager = rootView.findViewById<RecyclerView>(R.id.list).layoutManager as LinearLayoutManager
							val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
							// New messages are followed only if the user is already near the
							// bottom. With 100 items, a last visible position of 97 or more
							// scrolls to 99; otherwise the newest message is shown as a toast.
							if (lastVisibleItemPosition >= chatViewModel.items.count() - 3) {
								rootView.findViewById<RecyclerView>(R.id.list).scrollToPosition(chatViewModel.items.count() - 1)
							}
							else {
								try {
									val json = items.getJSONObject(items.length() - 1)
									if (json != null) {
										var content = json.optString("user_nm") + " : " + json.optString("cont")
										// Text over 50 characters is cut to its first 40, so a
										// 60-character line shows 40 characters and one of exactly
										// 50 shows in full.
										if (content.length > 50) {
											content = content.substring(0, 40)
										}
										Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
									}
								} catch (e: Exception) {
									e.printStackTrace()
								}
							}
                        }
                    }
                    // Queued even when the list is missing or empty, so the loop goes on after an
                    // empty reply.
                    taskQueue.schedule(this@ChatFragment.pollRunnable, 1000)
                }
            })
        }
    
	}

    /**
     * Clicking a link shows the full URL in a confirmation dialog. Only the positive button opens
     * it with ACTION_VIEW; any other button opens nothing.
     */
    private inner class UrlSpan(val url: String) : ClickableSpan() {
        override fun onClick(view: View) {
            val dialog = DialogHelper(activity)
            dialog.buildTitledDialog(getString(R.string.text_move), "$url\n로 이동하시겠습니까?", getString(R.string.text_move), getString(R.string.text_close)) { dialogInterface: DialogInterface, which: Int ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    val webpage: Uri = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_VIEW, webpage)
                    startActivity(intent)
                }
            }
        }
    }
}
