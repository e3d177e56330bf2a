/*
 * Screen that gets its map fragment from a router path and hands it the cinema and a selection
 * flag from the launching intent. It then binds a back control that closes the screen.
 */
package com.obvenia.gaodemap.activity

import com.alibaba.android.arouter.facade.annotation.Route
import com.obvenia.common.router.MCRouterConstant
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.gaodemap.R
import com.obvenia.gaodemap.entry.GaodeCinema

@Route(path = MCRouterConstant.CABIN_MAPACTIVITY)
class MMapActivity : BaseActivity() {
    private lateinit var fragment: Fragment
    private lateinit var gaodeCinema: GaodeCinema

    override fun getLayoutId(): Int {
        return R.layout.activity_map
    }

    override fun getLoadingView(): MCLoadStateView? {
        return null
    }

    override fun initView() {
        // The cinema extra is optional; when it is absent, no cinema is passed to the router.
        val extra = intent.getSerializableExtra("GaodeCinema")
        // Defaults to true when the caller did not set the flag.
        val isCanSelectCabin = this.intent.getBooleanExtra("isCanSelectCabin", true)
        val router = ARouter.getInstance().build("/mc_map/map")
        if (extra != null) {
            gaodeCinema = extra as GaodeCinema
            router.withSerializable("GaodeCinema", gaodeCinema)
            // 获取fragment
            fragment = MCRouterUtils
                .getFragment("/mc_map/map", "GaodeCinema", gaodeCinema)
        }
        // Set on every launch, whether or not a cinema was passed.
        router.withBoolean("isCanSelectCabin", isCanSelectCabin)
        // 获取fragment
        fragment = router.navigation() as Fragment
        // The fragment is added into R.id.content, unless the fragment manager has brought it back in
        // a re-created screen; the back control is bound afterwards.
        if (supportFragmentManager.findFragmentById(R.id.content) == null) supportFragmentManager.beginTransaction()
            .add(R.id.content, fragment)
            .commit()
        bindEvent()
    }

    private fun bindEvent() {
        // The back control's only action is to finish this activity.
        findViewById<ConstraintLayout>(R.id.back).setOnClickListener {
            finish()
        }
    }

}
