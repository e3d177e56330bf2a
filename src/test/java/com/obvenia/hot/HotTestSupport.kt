package com.obvenia.hot

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.obvenia.common.entry.film.CommonCinema
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.manager.MCActivityManager
import com.obvenia.common.router.MCRouterConstant
import com.obvenia.home.HomeActivity
import com.zyyoona7.wheel.WheelView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import stubserver.LocalServer
import stubserver.cinemaJson
import testutil.Screens
import testutil.waitUntil

/** Stores a cinema of the server as the nearest one, as the home tab does once it knows the location. */
fun atCinema(id: Int) {
    val json = Gson().toJson(cinemaJson(LocalServer.state.cinemas.getValue(id), "0"))
    SpHelper.nearbyCinema = Gson().fromJson(json, CommonCinema::class.java)
}

/** The view of the dialog fragment shown under this tag. */
fun dialog(activity: FragmentActivity, tag: String): View {
    waitUntil { activity.supportFragmentManager.findFragmentByTag(tag)?.view != null }
    return (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()
}

/** Picks tomorrow at this hour in the time picker once the halls' times have arrived, and confirms. */
fun pickTomorrow(picker: View, hour: String = "14时") {
    waitUntil { picker.findViewById<View>(R.id.time).visibility == View.VISIBLE }
    select(picker.findViewById(R.id.wheelviewDay), 1)
    val hours = picker.findViewById<WheelView<Any>>(R.id.wheelviewHour)
    select(hours, hours.data.indexOf(hour))
    select(picker.findViewById(R.id.wheelviewMin), 0)
    picker.findViewById<View>(R.id.confirm).performClick()
}

private fun select(wheel: WheelView<Any>, i: Int) {
    wheel.selectedItemPosition = i
    wheel.onItemSelectedListener.onItemSelected(wheel, wheel.selectedItemData, i)
}

/** A light screen under the main screen's class name, which the pay countdown looks up (the real one loads all five tabs). */
fun hostMainScreen(screens: Screens) {
    val app = RuntimeEnvironment.getApplication()
    MCActivityManager.mActivites.clear()
    MCActivityManager.addActivity(screens.open(HomeActivity::class.java, Intent().setClassName(app, MCRouterConstant.HOST_MAIN_ACTIVITY)).get())
}

/** What this screen last asked to start for a result (plain starts are listed there too: they are passed). */
fun startedForResult(activity: Activity): ShadowActivity.IntentForResult =
    generateSequence { shadowOf(activity).nextStartedActivityForResult }.first { it.requestCode != -1 }

/** What the adapter tells its list from now on: "+start,count" for inserted rows, "*" for all rows changed. */
fun announced(adapter: RecyclerView.Adapter<*>): List<String> = ArrayList<String>().also { seen ->
    adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() { seen += "*" }
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { seen += "+$positionStart,$itemCount" }
    })
}
