package com.obvenia.mine

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.DoubleUtils
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import com.google.gson.Gson
import com.obvenia.common.ObveNiaConstants
import com.obvenia.common.entry.profile.AccountWrapper
import com.obvenia.common.helper.SpHelper
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.Account
import stubserver.LocalServer
import stubserver.accountJson

/** Seeds the server again and signs out (SpHelper's preferences outlive a test). */
fun resetState() {
    LocalServer.reset()
    SpHelper.userModel = null
}

/** Signs the account of this mobile in on the server and stores it as the app does after sign-in. */
fun signIn(mobile: String = "13900000001"): Account {
    val st = LocalServer.state
    val a = st.byMobile(mobile) ?: st.createAccount(mobile)
    val json = Gson().toJson(mapOf("code" to 1, "msg" to "", "timestamp" to "0", "data" to accountJson(a, st.login(a))))
    SpHelper.userModel = Gson().fromJson(json, AccountWrapper::class.java)
    return a
}

/** Runs the block with the app pointed at a local port where nothing answers: its requests fail to connect. */
fun <T> unreachable(block: () -> T): T {
    val base = ObveNiaConstants.BASE_URL
    System.setProperty("obvenia.base_url", "http://localhost:1/")
    try {
        return block()
    } finally {
        System.setProperty("obvenia.base_url", base)
    }
}

/** Text of the latest toast (ToastHelper shows its text in layout_toast). */
fun lastToast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.message)?.text?.toString()

/** Taps a button of the MCConfirmDialog on screen. */
fun confirmDialog(positive: Boolean = true) {
    val dialog: Dialog = ShadowDialog.getLatestDialog()
    dialog.findViewById<View>(if (positive) R.id.tvDialogPositive else R.id.tvDialogNegative).performClick()
}

/** Runs what is due on the main looper (a click's coroutine, a dialog). */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The activity the app asked to start last, checked to be of this class. */
fun startedActivity(cls: Class<*>): Intent {
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    assertEquals(cls.name, intent?.component?.className)
    return intent
}

/** Taps a row of a RecyclerView with a down and up touch (for item-touch listeners). */
fun tapRow(rv: RecyclerView, position: Int) {
    val row = rv.layoutManager!!.findViewByPosition(position)!!
    val x = (row.left + row.right) / 2f
    val y = (row.top + row.bottom) / 2f
    val t = SystemClock.uptimeMillis()
    rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
}

/** Taps a view that opens the picture picker (its double-tap guard keeps the last tap time in a static). */
fun openPicker(view: View) {
    DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
    view.performClick()
}

/** Answers the picture picker the activity opened with a picked JPEG file. */
fun pickPicture(activity: Activity, name: String) {
    val file = File(activity.cacheDir, name).apply { writeBytes(ByteArray(2048) { it.toByte() }) }
    val media = LocalMedia().apply { path = file.path }
    val data = Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, arrayListOf(media))
    val request = shadowOf(activity).nextStartedActivityForResult
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data)
}
