/*
 * Kotlin extension helpers for Android screens and data conversion: Base64 and hex encoding, a
 * shared loading dialog, snackbars placed on the activity's root view, and BehaviorSubject helpers
 * that box possibly-null values in Wrapper. Fragment variants hand off to their host activity and
 * do nothing while the fragment is detached.
 */
package app.result

import android.app.Activity
import android.graphics.Color
import android.util.Base64
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.ui.LoadingDialog
import app.util.Logger
import com.google.android.material.snackbar.Snackbar
import com.ixrotix.base.ResourceIds
import com.ixrotix.base.util.DensityUtil
import com.ixrotix.base.view.ObjectListAdapter
import io.reactivex.rxjava3.subjects.BehaviorSubject
import org.json.JSONArray

/**
 * The text's bytes are decoded with NO_WRAP, so the input is expected as one unbroken Base64 line.
 */
fun String.decodeBase64(): ByteArray = this.toByteArray().let { Base64.decode(it, Base64.NO_WRAP) }

fun Activity.closeProgressBar() {
    LoadingDialog.companion.dismiss()
}

fun Fragment.closeProgressBar() {
    activity?.closeProgressBar()
}

fun Any.createLogger() = Logger(this::class.java.simpleName)

fun AdapterView<*>.getPAdapter(): ObjectListAdapter? {
    return this.adapter as? ObjectListAdapter }

fun Activity.getRootView(): View {
  // Returns the first child of the activity's content frame, which is the root of the layout set
  // with setContentView.
  return (findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
}

@Suppress("NOTHING_TO_INLINE")
inline fun <T> BehaviorSubject<Wrapper<T>>.unwrapValue(): T? = value?.value

@Suppress("NOTHING_TO_INLINE")
inline fun <T> BehaviorSubject<Wrapper<T>>.onNextNullable(value: T?) {
    // Boxing is needed because RxJava 3 rejects null passed straight to onNext.
    onNext(Wrapper(value))
}

fun Activity.showProgressBar() {
    LoadingDialog.companion.show(this, null)
}

fun Fragment.showProgressBar() {
    activity?.showProgressBar()
}

fun Activity.showSnackbar(message: String, paddingDp : Float, handleButtonText : String?, listener : View.OnClickListener?) {
    Snackbar.make(getRootView(), message, Snackbar.LENGTH_LONG)
            .apply {
                setAction(handleButtonText, listener)

                // The converted padding is added to the snackbar's existing bottom margin, which
                // lifts it above the screen's bottom edge.
                val params = view.layoutParams as ViewGroup.MarginLayoutParams
                params.setMargins(params.leftMargin, params.topMargin, params.rightMargin,
                        params.bottomMargin + DensityUtil.dpToPx(paddingDp, this@showSnackbar).toInt())
                view.layoutParams = params
                view.findViewById<TextView>(ResourceIds.snackbarTextId).setTextColor(Color.parseColor("#BFBFBF"))
                view.findViewById<TextView>(ResourceIds.snackbarTextId).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)

            }.show()
}

fun Fragment.showSnackbarOnlyMessage(message: String) =
        activity?.showSnackbarOnlyMessage(message)

fun Fragment.showSnackbarOnlyMessageWithMargin(message: String, paddingDp : Float) =
        activity?.showSnackbarOnlyMessageWithMargin(message, paddingDp)

fun Activity.showSnackbarOnlyMessage(message: String) = showSnackbarOnlyMessageWithMargin(message, 0f)
/**
 * No action text or listener is passed, so the snackbar shows only the message.
 */
fun Activity.showSnackbarOnlyMessageWithMargin(message: String, paddingDp : Float) = showSnackbar(message, paddingDp, null, null)

fun String.encodeBase64(): String = toByteArray().encodeBase64()

fun ByteArray.encodeBase64(): String = Base64.encodeToString(this, Base64.NO_WRAP)

fun String.hexToBytes(): ByteArray {
    val len = this.length
    val data = ByteArray(len / 2)
    var i = 0
    while (i < len) {
        // Each pair of characters becomes one byte, e.g. "a5" gives (10 shl 4) + 5 = 165, stored
        // as the signed byte -91.
        data[i / 2] = ((Character.digit(this[i], 16) shl 4) + Character.digit(this[i + 1], 16)).toByte()
        i += 2
    }
    return data
}

fun ByteArray.bytesToHex(): String {
    val HEX_ARRAY = "0123456789ABCDEF".toCharArray()
    val hexChars = CharArray(this.size * 2)
    for (j in this.indices) {
        // Masking turns the signed byte into 0..255, e.g. -91 becomes 165, whose nibbles 10 and 5
        // map to "A5", lowercased to "a5" on return.
        val v = this[j].toInt() and 0xFF
        hexChars[j * 2] = HEX_ARRAY[v ushr 4]
        hexChars[j * 2 + 1] = HEX_ARRAY[v and 0x0F]
    }
    return String(hexChars).lowercase()

}

fun JSONArray.toMutableList() : MutableList<Any> {
    val len = length()
    val mutableList = ArrayList<Any>(len)
    var i = 0
    while (i < len) {
        // Elements are added as JSONArray returns them, so nested JSONObject or JSONArray values
        // and JSONObject.NULL are not converted.
        mutableList.add(get(i))
        i += 1
    }
    return mutableList
}
