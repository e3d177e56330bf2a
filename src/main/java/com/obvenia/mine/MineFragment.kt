/*
 * Shows the signed-in user's profile tab: nickname, avatar, masked phone number, coupon and
 * favourite counts, an unread-notice badge, and a short list of function entries. initViewGrated
 * builds the list, labels the settings card and attaches click handlers once, while onResume
 * re-reads the stored account on every return and either requests fresh counts or resets
 * everything to logged-out placeholders. Counts arrive asynchronously, through the
 * CouponsInterface callback or through LiveData observed on this fragment's lifecycle. Event-bus
 * messages update the header or badge without waiting for the next resume.
 */
package com.obvenia.mine

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.facebook.drawee.view.SimpleDraweeView
import com.obvenia.common.ObveNiaConstants
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.base.BaseFragment
import com.obvenia.common.entry.profile.Account
import com.obvenia.common.entry.profile.CollectionModel
import com.obvenia.common.entry.profile.Nums
import com.obvenia.common.entry.profile.message.UnreadNotice
import com.obvenia.common.eventbus.EventBusAnnotation
import com.obvenia.common.eventbus.EventBusHelper
import com.obvenia.common.eventbus.EventCode
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.helper.ToastHelper
import com.obvenia.common.interfaces.CouponsInterface
import com.obvenia.common.model.ProfileViewModel
import com.obvenia.common.network.repository.ProfileRepository
import com.obvenia.common.router.MCRouterConstant
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.common.utils.DividerItemDecoration
import com.obvenia.common.utils.MCUtils
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.mine.adapter.MineFunAdapter
import com.obvenia.mine.entry.MyFunEntry
import com.obvenia.mine.event.MineEventCode
import com.obvenia.mine.main.CollectionListActivity
import com.obvenia.mine.main.PersonalEditActivity
import com.obvenia.mine.main.SettingActivity
import com.obvenia.mine.main.SignInActivity
import com.obvenia.mine.notice.NoticeActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick

@Route(path = MCRouterConstant.MAIN_TAB_MINE)
@EventBusAnnotation
class MineFragment : BaseFragment(), CouponsInterface {

    /**
     * Re-read from MCUtils.getAccount in every onResume; null selects the logged-out branch there.
     */
    private var userAccount: Account? = null

    /**
     * CouponsInterface callback fed by ProfileRepository.getCouponsNum(this) in onResume; the
     * payload is cast to Nums, so any other type throws, and only the unused count is shown.
     */
    override fun getData(data: Any) {
        //       优惠券
        val nums = data as Nums
        view!!.findViewById<TextView>(R.id.tvMineCouponNum).text = nums.unused.toString()
    }

    /**
     * Error codes are ignored, so the coupon label keeps whatever it last showed.
     */
    override fun code(index: Int, code: Int) {}

    /**
     * Returning null means this tab has no loading-state overlay.
     */
    override fun getLoadingView(view: View): MCLoadStateView? {
        return null
    }

    override fun initView(view: ViewGroup): View = view

    override fun getLayoutId() = R.layout.fragment_mine

    /**
     * Runs once per view: static list, settings label and listeners; all account-dependent values
     * are filled later in onResume.
     */
    override fun initViewGrated(view: View) {
        initRecyclerView()
        initAccount()
        setEvent()
    }

    /**
     * A tab switch hides and shows the fragment without resuming it, so the status-bar mode is
     * re-applied here whenever this tab becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            BarUtils.setStatusBarLightMode(activity as BaseActivity, false)
        }
    }

    /**
     * Each call builds a new ProfileViewModel and observes its LiveData with this fragment as
     * lifecycle owner, so the badge updates whenever that model posts. The badge sums system and
     * recommended unread counts: 60 + 45 = 105 shows "99+", 7 shows "7", and 0 hides it.
     */
    private fun getUnreadNotice() {
        val profileViewModel = ProfileViewModel()
        profileViewModel.getUnreadNotice()
        profileViewModel.unreadNoticeModel.observe(this, Observer<UnreadNotice> { model ->
            model?.let {
                val systemUnReadNum = model.data.system_notice.unread_num
                val recommendUnReadNum = model.data.recommend_notice.unread_num
                val sum = systemUnReadNum + recommendUnReadNum
                view!!.findViewById<TextView>(R.id.ivNewPoint).visibility = if (sum > 0) View.VISIBLE else View.GONE
                view!!.findViewById<TextView>(R.id.ivNewPoint).text = if (sum > 99) "99+" else sum.toString()
            }
        })
    }

    /**
     * Runs on every return to the screen, so counts refresh after visiting sign-in, editing or
     * collection screens.
     */
    override fun onResume() {
        super.onResume()
        userAccount = MCUtils.getAccount()
        if (userAccount != null) {
            view!!.findViewById<TextView>(R.id.tvLoginInfo).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_username).text = userAccount?.user_nickname
            view!!.findViewById<SimpleDraweeView>(R.id.iv_head).setImageURI(userAccount?.user_head_image)
            view!!.findViewById<TextView>(R.id.tvLoginInfo).text = MCUtils.idMask(userAccount?.user_mobile, 3, 4)
            // Passes this fragment as the callback; the result lands in getData.
            ProfileRepository.getCouponsNum(this)
            getUnreadNotice()
//      我的收藏
            getFav()
        } else {
            // Logged out: no requests are made and every count is reset to "0", the phone line is
            // hidden, and the default head image is shown.
            view!!.findViewById<TextView>(R.id.tv_username).text = getString(R.string.m_login_now)
            view!!.findViewById<SimpleDraweeView>(R.id.iv_head).setActualImageResource(R.drawable.ic_head_nor)

            view!!.findViewById<TextView>(R.id.tvLoginInfo).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.tvMineCouponNum).text = "0"

            view!!.findViewById<TextView>(R.id.tvMineFavNum).text = "0"
        }
    }

    private fun initRecyclerView() {
        // The click handler below dispatches by position, so the order of these two entries must
        // match its branches.
        val myFunEntries = arrayListOf(
                MyFunEntry(R.drawable.ic_control_nor_black, getString(R.string.m_device)),
                MyFunEntry(R.drawable.e_icon_meet, getString(R.string.m_help))
        )

        view!!.findViewById<RecyclerView>(R.id.rvMineFun).layoutManager = LinearLayoutManager(context)
        val mineFunAdapter = MineFunAdapter(myFunEntries)
        view!!.findViewById<RecyclerView>(R.id.rvMineFun).adapter = mineFunAdapter
        view!!.findViewById<RecyclerView>(R.id.rvMineFun).addItemDecoration(DividerItemDecoration(LinearLayoutManager.VERTICAL,
                ContextCompat.getColor(view!!.findViewById<RecyclerView>(R.id.rvMineFun).context, R.color.divider_light_gray),
                resources.getDimensionPixelSize(R.dimen.size_1dp),
                resources.getDimensionPixelSize(R.dimen.size_15dp),
                resources.getDimensionPixelSize(R.dimen.size_15dp),
                false))

        // Position 0 sends a user with no auth token to SignInActivity. With a token but an empty
        // userTradeId it shows a toast, and otherwise it posts TO_FRAGMENT with value 2 for
        // another component to act on. Position 1 opens the generic web-view route with the help
        // URL as its "url" parameter.
        mineFunAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            when (position) {
                0 -> {
                    if (TextUtils.isEmpty(MCUtils.getAuthToken())) {
                        startActivity(Intent(context, SignInActivity::class.java))
                    } else {
                        if (TextUtils.isEmpty(SpHelper.userTradeId)) ToastHelper.showShort(R.string.m_nor_hall)
                        else EventBusHelper.sendEvent(MCEvent(EventCode.TO_FRAGMENT, 2))
                    }
                }
                1 -> {
                    val param = hashMapOf<String, Any>(Pair("url", ObveNiaConstants.URL_HELP))
                    MCRouterUtils.navigationActivity("/web/webview", param)
                }
            }
        }
    }

    fun initAccount() {
        // The settings card reuses the list-item layout ids, so its label and icon are set by hand
        // here rather than by MineFunAdapter.
        view!!.findViewById<CardView>(R.id.viewSetting).findViewById<TextView>(R.id.tvMineFun).text = getString(R.string.m_setting)
        view!!.findViewById<CardView>(R.id.viewSetting).findViewById<ImageView>(R.id.ivMineFun).setImageResource(R.drawable.ic_e_ic_facility)
    }

    /**
     * Every handler first asks MCUtils.noSign with the host activity and proceeds only when it
     * returns false; the avatar, the nickname and the edit icon all open the same editor.
     */
    private fun setEvent() {
        view!!.findViewById<SimpleDraweeView>(R.id.iv_head).onClick {
            if (!MCUtils.noSign(activity as BaseActivity, false)) {
                startActivity(Intent(activity, PersonalEditActivity::class.java))
            }
        }

        view!!.findViewById<TextView>(R.id.tv_username).setOnClickListener {
            if (!MCUtils.noSign(activity as BaseActivity, false)) {
                startActivity(Intent(activity, PersonalEditActivity::class.java))
            }
        }
        view!!.findViewById<ImageView>(R.id.iv_editor).setOnClickListener {
            if (!MCUtils.noSign(activity as BaseActivity, false)) {
                startActivity(Intent(activity, PersonalEditActivity::class.java))
            }
        }

        view!!.findViewById<ConstraintLayout>(R.id.vMyFav).setOnClickListener {
            if (!MCUtils.noSign(activity as BaseActivity, false)) {
                startActivity(Intent(activity, CollectionListActivity::class.java))
            }
        }

        view!!.findViewById<View>(R.id.vSetting).setOnClickListener {
            if (!MCUtils.noSign(activity as BaseActivity, false)) {
                startActivity(Intent(activity, SettingActivity::class.java))
            }
        }

        view!!.findViewById<ConstraintLayout>(R.id.vMyCoupon).setOnClickListener {
            if (!MCUtils.noSign(activity as BaseActivity, false)) {
                MCRouterUtils.navigationActivity("/coupons/main")
            }
        }

        view!!.findViewById<ConstraintLayout>(R.id.ivMessage).setOnClickListener {
            if (!MCUtils.noSign(activity as BaseActivity, false)) {
                startActivity(Intent(context, NoticeActivity::class.java))
            }
        }
    }

    //      我的收藏
    private fun getFav() {
        // Same pattern as getUnreadNotice: a fresh view model per call, observed on the fragment
        // lifecycle. A missing favResponse shows "0"; otherwise total_count is shown through
        // toString.
        val profileViewModel = ProfileViewModel()
        profileViewModel.getCollection()
        profileViewModel.collectionModel.observe(this, Observer<CollectionModel> {
            if (it.favResponse == null) {
                view!!.findViewById<TextView>(R.id.tvMineFavNum).text = "0"
            } else {
                view!!.findViewById<TextView>(R.id.tvMineFavNum).text = it.favResponse?.data?.total_count.toString()
            }
        })
    }

    /**
     * Delivered on the main thread, so views can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateManager(event: MCEvent<*>) {
        when (event.code) {
            // Re-reads the stored account; if none is stored, the header is left unchanged.
            MineEventCode.EVENT_REFRESH_MINE -> {
                val account = MCUtils.getAccount()
                account?.let {
                    view!!.findViewById<TextView>(R.id.tv_username).text = account.user_nickname
                    view!!.findViewById<SimpleDraweeView>(R.id.iv_head).setImageURI(account.user_head_image)
                }
            }
            // A new push only re-queries unread counts; the other counts wait for the next
            // onResume.
            EventCode.NEW_PUSH -> getUnreadNotice()
            // Only the badge is hidden here; the name, avatar and counts are reset by the
            // logged-out branch of onResume.
            EventCode.LOGOUT, EventCode.CANCEL -> {
                view!!.findViewById<TextView>(R.id.ivNewPoint).visibility = View.GONE
            }
        }
    }

}
