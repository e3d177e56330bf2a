/*
 * Shows film details by adding a FilmDetailDialogFragment over this screen, which supplies no
 * loading view. initView checks the film id, then adds the fragment with this activity as its
 * FilmDetailAction, so the dialog closes the page through closePage. Activity results arrive here,
 * and only one code pair is passed on to the fragment.
 */
package com.obvenia.hot.main

import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.router.MCRouterConstant
import com.obvenia.common.helper.ToastHelper
import com.obvenia.common.router.ARouterAnnotation
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.hot.R
import com.obvenia.hot.interfaces.FilmDetailAction

@Route(path = MCRouterConstant.FILM_DETAIL)
@ARouterAnnotation
class FilmDetailActivity: BaseActivity(), FilmDetailAction {

    /**
     * Read from the film_id extra; a null or empty value makes initView show a toast and finish.
     */
    @Autowired(name = "film_id")
    @JvmField
    var filmId: String? = ""

    @JvmField
    var dataType: String? = ""

    @JvmField
    var source1: String? = ""

    @JvmField
    var source2: String? = ""

    @JvmField
    var source3: String? = ""

    @JvmField
    var alias: String? = ""

    /**
     * Wall-clock milliseconds recorded each time initView runs.
     */
    var startTime = 0L

    /**
     * Assigned only when filmId is non-empty; after the early close in initView it stays unset.
     */
    private lateinit var filmDetailDialogFragment: FilmDetailDialogFragment

    override fun getLayoutId(): Int {
        return R.layout.activity_film_detail
    }

    override fun getLoadingView(): MCLoadStateView? {
        return null
    }

    // The dialogs of this screen take their film and callbacks through constructors, which the
    // fragment manager cannot call to restore them (process restore, configuration change), so
    // nothing is restored: initView adds the detail afresh.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)
    }

    override fun initView() {
        setBarColor(R.color.transparent)
        startTime = System.currentTimeMillis()
        if (filmId.isNullOrEmpty()) {
            ToastHelper.showLong(getString(R.string.nor_film))
            this.closePage()
            return
        }

        // The non-null assertion holds because the check above returned on null or empty.
        filmDetailDialogFragment = FilmDetailDialogFragment(
            filmId!!, this
        )
        val ft = supportFragmentManager.beginTransaction()
        ft.add(filmDetailDialogFragment, "film_detail_dialog")
        // Allowing state loss lets the add go through even after state was saved, though the add
        // may then be lost on restore.
        ft.commitAllowingStateLoss()
    }

    override fun closePage() {
        this.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request/result pair is forwarded to the dialog fragment
        if (requestCode == 1200 &&
            resultCode == 1100
        ) {
            filmDetailDialogFragment.onActivityResult(requestCode, resultCode, data)
        }
    }
}
