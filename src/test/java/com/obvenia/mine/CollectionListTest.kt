/*
 * Tests the favourites list screen against LocalServer. One test seeds 18 favourites and expects a
 * first page of 15. It then fetches the rest with a load-more, and deletes one row through a
 * long-press and a confirm, checking that the server list shrinks too. The other test opens the
 * screen while requests can't connect, taps the load view's retry, and expects the list to fill
 * and the load view to hide.
 */
package com.obvenia.mine

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.mine.main.CollectionListActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testutil.waitUntil
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CollectionListTest {
    @Before
    fun setUp() = resetState()

    @Test
    fun pagesThroughFavouritesAndLongPressRemovesOne() {
        val account = signIn()
        // The ids cycle 1 to 8, so they repeat: it=0 gives "1", it=8 gives "1" again, it=17 gives
        // "2"; paging counts entries, not distinct ids.
        repeat(18) { account.favorites += ((it % 8) + 1).toString() }
        val activity = Robolectric.buildActivity(CollectionListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The first page holds 15 of the 18, so the next page must bring exactly 3.
        waitUntil { list.adapter!!.itemCount == 15 }

        activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        // Advances the main looper's clock by a second so delayed load-more work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitUntil { list.adapter!!.itemCount == 18 }

        list.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The long-press opens an AlertDialog, and its positive button confirms the removal.
        waitUntil { list.adapter!!.itemCount == 17 }
        // The server-side list lost exactly one entry as well, not only the adapter.
        assertEquals(17, account.favorites.size)
    }

    @Test
    fun reloadAfterAFailedLoadFetchesTheListAgain() {
        signIn().favorites += "1"
        // Only the build runs while unreachable, so the first load fails, but the retry afterwards
        // reaches the server.
        val activity = unreachable { Robolectric.buildActivity(CollectionListActivity::class.java).setup().get() }
        val loading = activity.findViewById<MCLoadStateView>(R.id.mCollectionLoading)
        val reload = loading.findViewById<View>(R.id.requestTv)
        // The retry button shows only once the failed load is on screen.
        waitUntil { reload.visibility == View.VISIBLE }
        reload.performClick()
        waitUntil { activity.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 1 }
        assertEquals(View.GONE, loading.visibility)
    }
}
