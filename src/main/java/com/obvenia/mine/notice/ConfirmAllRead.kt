/*
 * Builds a confirmation dialog whose message and button labels come from the activity's string
 * resources, and shows it; only the positive button has a listener, which hands control back to
 * the owning NoticeActivity.
 */
package com.obvenia.mine.notice

import android.view.View
import com.obvenia.common.widget.MCConfirmDialog
import com.obvenia.mine.R
import kotlinx.coroutines.CoroutineScope

// Toolbar click handler: asks for confirmation, then reloads the notices with loadData(true).
internal class ConfirmAllRead(private val activity: NoticeActivity) {

    suspend operator fun invoke(scope: CoroutineScope, view: View) {
        // The negative button gets a null listener, so choosing cancel never triggers a reload.
        MCConfirmDialog(this.activity).builder().setGone().setTitle().setMsg(this.activity.getResources().getString(R.string.c_set_readed)).setNegativeButton(this.activity.getResources().getString(R.string.cancel), null).setPositiveButton(this.activity.getResources().getString(R.string.sure),  object : View.OnClickListener {
            override fun onClick(v: View?) {

                // The qualified this reaches the wrapped activity from inside the anonymous
                // listener.
                this@ConfirmAllRead.activity.loadData(true)
            }
        }).show()
    }
}
