/*
 * Shows and edits the signed-in user's profile: nickname, gender, birthday, avatar and identity
 * verification. The header and a two-row list are first filled from the cached account, then
 * rebuilt when onStart's ProfileViewModel request returns fresh user data. Each edit (popup
 * choice, keyboard dismissal, toolbar back, cropped avatar) sends a ProfileViewModel request. A
 * successful response updates mAccount, stores a new AccountWrapper in SpHelper.userModel and
 * posts EVENT_REFRESH_MINE. The avatar path runs picker result, then ImageUtil compression, then
 * compressSuccess, then saveHead, and an auth_status of 1 locks the gender and birthday rows.
 */
package com.obvenia.mine.main

import android.content.Intent
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.KeyboardUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.obvenia.common.base.BaseActivity
import com.obvenia.common.entry.profile.Account
import com.obvenia.common.entry.profile.AccountWrapper
import com.obvenia.common.eventbus.EventBusAnnotation
import com.obvenia.common.eventbus.EventBusHelper
import com.obvenia.common.eventbus.EventCode
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.helper.ToastHelper
import com.obvenia.common.model.ProfileViewModel
import com.obvenia.common.utils.DividerItemDecoration
import com.obvenia.common.utils.ImageUtil
import com.obvenia.common.utils.MCUtils
import com.obvenia.common.utils.PermissionUtils
import com.obvenia.common.utils.PictureUtils
import com.obvenia.common.utils.SoftKeyBoardListener
import com.obvenia.common.view.loading.MCLoadStateView
import com.obvenia.common.widget.MCConfirmDialog
import com.obvenia.mine.R
import com.obvenia.mine.entry.MineInfo
import com.obvenia.mine.event.MineEventCode
import com.obvenia.mine.widget.GenderPopup
import com.obvenia.mine.widget.TimerBirthdayPopup

import java.io.File

import kotlinx.android.synthetic.main.activity_personal_edit.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 资料编辑页
 */
@EventBusAnnotation
class PersonalEditActivity : BaseActivity(), ImageUtil.CompressImageListener, SoftKeyBoardListener.OnSoftKeyBoardChangeListener {

    /**
     * Working copy of the account: starts from MCUtils.getAccount(), is replaced by server data in
     * onStart, and has fields overwritten after saves before being wrapped into
     * SpHelper.userModel.
     */
    var mAccount: Account? = MCUtils.getAccount()
    /**
     * Lazily returns this, so anonymous listeners can pass the activity as popup context where
     * this would mean the listener object.
     */
    val instance: PersonalEditActivity by lazy { this }
    /**
     * Held with dashes, as sent to modify; only the displayed text swaps dashes for dots.
     */
    var birthday: String? = null
    /**
     * Assigned in setRecyclerView; the item click callbacks use it, which works because initView
     * builds the list before any click can happen.
     */
    lateinit var mAdapter : PersonAdapter

    /**
     * titleList and contentList are parallel (index 0 gender, index 1 birthday), so they must keep
     * the same length and order.
     */
    private val titleList = arrayOf("性别", "生日")
    private val contentList = arrayOf("请选择您的性别", "请选择你的年龄")
    /**
     * Initialized after the two arrays above because it is declared after them; moving it higher
     * would run getPersonInfo on uninitialized arrays.
     */
    private var mMineInfoList = getPersonInfo()
    /**
     * Its userModel LiveData carries the results of getUserInfo, modifyUser and saveHead alike, so
     * every observer attached to it sees each of those responses.
     */
    private val profileViewModel = ProfileViewModel()

    override fun getLayoutId(): Int {
        return R.layout.activity_personal_edit
    }

    /**
     * Listeners are attached before initUserInfo, and initUserInfo creates mAdapter, which the
     * click handlers need.
     */
    override fun initView() {
        PermissionUtils.permission(this)
        initToolbar()
        setEvent()
        initUserInfo()
    }

    /**
     * initAccountInfo writes the row contents before setRecyclerView hands mMineInfoList to a new
     * adapter.
     */
    private fun initUserInfo() {
        initPersonal()
        initAccountInfo()
        setRecyclerView()
    }

    override fun onStart() {
        super.onStart()
        // When the server data arrives, mAccount and the cached model are replaced and the header
        // and list are rebuilt, creating a new adapter each time.
        profileViewModel.getUserInfo()
        profileViewModel.userModel.observeForever { model ->
            mAccount = model?.data
            SpHelper.userModel = model
            initUserInfo()
        }
    }

    /**
     * 设置个人信息
     */
    private fun initPersonal() {
        // Reads MCUtils.getAccount() rather than mAccount; if it returns null the header is left
        // as it was.
        MCUtils.getAccount()?.let {
            tvNickname.setText(it.user_nickname)
            ivHead.setImageURI(it.user_head_image)
            ivIsChange.text = isAuthentication(it.auth_status)
        }
    }

    /**
     * Rows start with placeholder prompts, which initAccountInfo overwrites.
     */
    private fun getPersonInfo(): List<MineInfo> {
        val mineList = ArrayList<MineInfo>()
        for (i in titleList.indices) {
            mineList.add(MineInfo(titleList[i], contentList[i]))
        }
        return mineList
    }

    private fun initToolbar() {
        vMyToolbar.setTitle(R.string.m_personal_info)
    }

    private fun initAccountInfo() {
        birthday = mAccount?.birthday
        // Null, empty or the literal text "null" shows R.string.choice; otherwise "1990-05-12" is
        // shown as "1990.05.12".
        mMineInfoList[1].content =
            if (birthday.isNullOrEmpty() || birthday == "null") getString(R.string.choice) else birthday.toString().replace("-", ".")
        // A missing gender counts as 0, which transGender shows as private.
        mMineInfoList[0].content = transGender(mAccount?.user_gender ?: 0)
    }

    private fun setEvent() {
        // With the keyboard hidden the screen just closes, because hiding it already ran
        // keyBoardHide's save. With it open, an empty nickname is refused, otherwise modify saves
        // and closes once a response arrives.
        vMyToolbar.setNavigationOnClickListener {
            if (!KeyboardUtils.isSoftInputVisible(this)) {
                finish()
                return@setNavigationOnClickListener
            }
            if (TextUtils.isEmpty(tvNickname.text.toString())) {
                ToastHelper.showShort("用户名不可以为空")
                return@setNavigationOnClickListener
            } else
                modify(mAccount?.user_gender?.toString(), birthday, tvNickname.text.toString().trim(), true)

        }

        rvInfo.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Hides the keyboard first, which also saves a pending nickname edit through
                // keyBoardHide.
                keyBoardHide(0)
                when (position) {
                    0 -> {
                        // Verified accounts cannot change gender or birthday; the adapter also
                        // hides the row arrow in that case.
                        if (mAccount?.auth_status == 1)
                            return
                        GenderPopup(instance, object : GenderPopup.SelectGender {
                            override fun changeGender(gender: Int) {
                                mMineInfoList[0].content = transGender(gender)
                                mAdapter.setData(0, mMineInfoList[0])
                                // Sends the chosen code (for example "2") together with the
                                // current birthday and nickname.
                                modify(gender.toString(), birthday, tvNickname.text.toString().trim())
                            }
                        }).showPopupWindow()
                    }
                    1 -> {
                        if (mAccount?.auth_status == 1)
                            return
                        TimerBirthdayPopup(
                            instance,
                            object : TimerBirthdayPopup.TimerChange {
                                override fun timeChange(year: String, month: String, day: String) {
                                    // For year "1990", month "05", day "12" this stores
                                    // "1990-05-12" and displays "1990.05.12".
                                    birthday = "$year-$month-$day"
                                    mMineInfoList[1].content = birthday.toString().replace("-", ".")
                                    mAdapter.setData(1, mMineInfoList[1])
                                    modify(mAccount?.user_gender?.toString(), birthday, tvNickname.text.toString().trim())
                                }
                            })
                            .showPopupWindow()
                    }
                    else -> {
                    }
                }

            }
        })

        //编辑头像
        ivHead.setOnClickListener {
            // Opens the picker with a square crop; onActivityResult handles the result when it
            // comes back with PictureConfig.CHOOSE_REQUEST.
            PictureUtils(this).enableCrop().withAspectRatio(1, 1).ofImage()
            keyBoardHide(0)
        }

        viewIdentification.setOnClickListener {
            // A verified account gets a confirm dialog to unbind. Otherwise IdentificationActivity
            // starts with request code 100, and its result code 122 closes this screen in
            // onActivityResult.
            if (mAccount?.auth_status == 1) {
                MCConfirmDialog(this).builder()
                    .setGone().setTitle()
                    .setMsg(resources.getString(R.string.unbind_identification_tip))
                    .setNegativeButton(resources.getString(R.string.cancel), null)
                    .setPositiveButton(resources.getString(R.string.sure), View.OnClickListener {
                        setUnbindAuth()

                    })
                    .show()
                return@setOnClickListener
            }
            startActivityForResult(Intent(this, IdentificationActivity::class.java), 100)
        }

        // Shows the cursor on touch; returning false lets the text field still handle the touch,
        // and keyBoardHide hides the cursor again.
        tvNickname.setOnTouchListener { _, _ ->
            tvNickname.isCursorVisible = true
            return@setOnTouchListener false
        }

        // Registers for keyboard show and hide callbacks; keyBoardHide is where nickname edits are
        // saved.
        SoftKeyBoardListener.setListener(this, this)

    }

    /**
     * 解除认证
     */
    fun setUnbindAuth() {
        profileViewModel.setUnbindAuth()
        // On any non-null response, resets auth_status to 0 locally, refreshes the label, caches a
        // wrapper with code 1 and posts the refresh event.
        profileViewModel.baseModel.observe(this, Observer {
            it?.let {
                mAccount?.auth_status = 0
                ivIsChange.text = isAuthentication(mAccount?.auth_status ?: 0)
                var accountWrapper = AccountWrapper(1, mAccount, it.msg, it.timestamp)
                SpHelper.userModel = accountWrapper
                ivHead.setImageURI(mAccount?.user_head_image)
                EventBusHelper.sendEvent(MCEvent(MineEventCode.EVENT_REFRESH_MINE, null))
            }
        })

    }

    /**
     * 设置RecycleView
     */
    private fun setRecyclerView() {
        // auth_status is passed so the adapter can hide row arrows for verified accounts.
        mAdapter =
            PersonAdapter(R.layout.item_mine_info, mMineInfoList, mAccount?.auth_status ?: 0)
        rvInfo.layoutManager = LinearLayoutManager(this)
        rvInfo.adapter = mAdapter
        val decoration = DividerItemDecoration(
            LinearLayoutManager.VERTICAL, ContextCompat.getColor(this, R.color.divider_listview),
            resources.getDimensionPixelSize(R.dimen.size_0_5dp), 0, 0, false
        )
        rvInfo.addItemDecoration(decoration)
    }

    /**
     * 保存个人信息
     */
    private fun modify(gender: String?, birthday: String?, nickname: String?, isFinish: Boolean = false) {
        // Skips the request only when all three values are null.
        if (gender == null && birthday == null && nickname == null)
            return
        profileViewModel.modifyUser(gender, birthday, nickname)
        // A null value re-enables btSignIn. A code other than 1 shows the message. Code 1 copies
        // nickname, gender (0 if missing) and birthday into mAccount, caches it and posts the
        // refresh. With isFinish set, the screen closes after any non-null response, failed or
        // not.
        profileViewModel.userModel.observe(this, Observer {
            if (it == null) {
                btSignIn.isEnabled = true
                return@Observer
            }
            it?.let {
                if (it.code != 1) {
                    ToastHelper.showLong(it.msg)
                } else {
                    ToastHelper.showShort(R.string.m_save_success)
                    mAccount?.user_nickname = it.data?.user_nickname
                    mAccount?.user_gender = it.data?.user_gender ?: 0
                    mAccount?.birthday = it.data?.birthday
                    var accountWrapper = AccountWrapper(1, mAccount, it.msg, it.timestamp)
                    SpHelper.userModel = accountWrapper
                    EventBusHelper.sendEvent(MCEvent(MineEventCode.EVENT_REFRESH_MINE, null))
                }
                if (isFinish)
                    finish()
            }
        })
    }

    /**
     * 状态转换
     */
    fun transGender(gender: Int): String {
        // 1 is male, 2 is female, and 0 or any other value is shown as private.
        return when (gender) {
            0 -> resources.getString(R.string.m_gender_private)
            1 -> resources.getString(R.string.m_gender_male)
            2 -> resources.getString(R.string.m_gender_female)
            else -> resources.getString(R.string.m_gender_private)
        }
    }

    /**
     * Only 1 counts as bound; every other value shows the uncertified label.
     */
    private fun isAuthentication(authentication: Int): String {
        return when (authentication) {
            1 -> resources.getString(R.string.m_account_already_bind)
            else -> resources.getString(R.string.ncertified)
        }
    }

    class PersonAdapter(
        layoutResId: Int,
        data: List<MineInfo>?,
        var state: Int
    ) :
        BaseQuickAdapter<MineInfo, BaseViewHolder>(layoutResId, data) {
        /**
         * Shows the ivNext arrow only when state is not 1, matching the click handler that ignores
         * taps on verified accounts.
         */
        override fun convert(helper: BaseViewHolder, item: MineInfo?) {
            helper.setText(R.id.tvTitle, item?.title)
                .setText(R.id.tvContent, item?.content)
                .setGone(R.id.ivNext, state != 1)

        }
    }

    /**
     * 保存头像
     */
    private fun saveHead(file: File) {
        // Uploads the compressed file; a null response is ignored, and a code other than 1 only
        // shows the message. Success stores the new image URL in mAccount, caches it, updates the
        // avatar and posts the refresh.
        profileViewModel.saveHead(file)
        profileViewModel.userModel.observe(this, Observer {
            it ?: return@Observer
            if(it.code != 1){
                ToastHelper.showShort(it.msg)
                return@Observer
            }
            mAccount?.user_head_image = it.data?.user_head_image
            var accountWrapper = AccountWrapper(1, mAccount, it.msg, it.timestamp)
            SpHelper.userModel = accountWrapper
            ivHead.setImageURI(mAccount?.user_head_image)
            EventBusHelper.sendEvent(MCEvent(MineEventCode.EVENT_REFRESH_MINE, null))
        })
    }

    /**
     * 照片选择
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the first selected item is used: its cropped path if it was cut, otherwise the
        // original path.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            val selectList = PictureSelector.obtainMultipleResult(data)
            if (selectList.isEmpty())
                return
            val path = if (selectList[0].isCut) selectList[0].cutPath else selectList[0].path
            // The compression result comes back through compressSuccess or compressError.
            ImageUtil(this).compressImg(path, this)
        }
        // Request 100 is the verification screen; its result code 122 closes this screen as well.
        if (requestCode == 100 && resultCode == 122) {
            finish()
        }
    }

    override fun compressSuccess(file: File) {
        this.saveHead(file)
    }

    override fun compressError(e: Throwable) {
        // The toast shows the fixed prefix followed by the exception message.
        ToastHelper.showShort("压缩图片出错" + e.message)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(event: MCEvent<AccountWrapper>) {
        // A LOGIN event closes this screen.
        if (event.code == EventCode.LOGIN) {
            finish()
        }
    }

    /**
     * Nothing happens when the keyboard appears.
     */
    override fun keyBoardShow(height: Int) {
    }


    override fun keyBoardHide(height: Int) {
        // Returns early when the keyboard is already hidden, so calls from item clicks and avatar
        // taps don't resend the nickname.
        if (!KeyboardUtils.isSoftInputVisible(this)) {
            return
        }
        KeyboardUtils.hideSoftInput(this)
        var content = tvNickname.text.toString().trim()
        var isEmpty = content.isEmpty()
        // An empty nickname is replaced by the saved one and a tip is shown, without sending any
        // request.
        if (isEmpty) {
            tvNickname.setText(mAccount?.user_nickname)
            ToastHelper.showShort(R.string.m_nor_nickname_tips)
            return
        }
        modify(mAccount?.user_gender?.toString(), birthday, content, false)
        tvNickname.isCursorVisible = false
    }

    override fun getLoadingView(): MCLoadStateView? {
        // Returns null, so this screen has no load-state view.
        return null
    }
}
