/*
 * Builds request parameters for profile, account, login, third-party binding, feedback, message
 * and notice calls, and hands them to ProfileRepository. Most methods put string form fields into
 * a fresh HashMap; the avatar and ID-card uploads build OkHttp multipart bodies instead. Each
 * method replaces one of the public LiveData properties, or the inherited baseModel, with the
 * LiveData the repository returns. A caller must therefore invoke the method first and then
 * observe the property, because an observer attached to the earlier instance never sees the new
 * result.
 */
package com.obvenia.common.model

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.FileUtils
import com.obvenia.common.entry.profile.AccountWrapper
import com.obvenia.common.entry.profile.CancelFailReason
import com.obvenia.common.entry.profile.CollectionModel
import com.obvenia.common.entry.profile.MessageEntry
import com.obvenia.common.entry.profile.UnReadEntry
import com.obvenia.common.entry.profile.message.NoticePushStatus
import com.obvenia.common.entry.profile.message.NoticePushSwitch
import com.obvenia.common.entry.profile.message.RecommendNotice
import com.obvenia.common.entry.profile.message.SystemNotice
import com.obvenia.common.entry.profile.message.UnreadNotice
import com.obvenia.common.entry.profile.third.ThirdData
import com.obvenia.common.helper.SpHelper
import com.obvenia.common.network.repository.ProfileRepository
import com.obvenia.common.utils.MCUtils
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

class ProfileViewModel : CommonViewModel() {


    /**
     * Shared by the bind, unbind, sign-in, profile-edit, avatar, ID-card, mobile-update and
     * user-info calls, so only the most recent of these owns it. The initial empty MutableLiveData
     * is only a placeholder until the first call.
     */
    var userModel: LiveData<AccountWrapper> = MutableLiveData()

    /**
     * Sends openid along with platform. The V2 variant below sends only platform, and both go to
     * the same repository call.
     */
    fun unBind3Rd(openId: String, platform: String) {
        val map = hashMapOf<String, String>()
        map["version"] = "1.3"
        map["platform"] = platform
        map["openid"] = openId
        userModel = ProfileRepository.unBind3Rd(map)
    }

    fun unBind3RdV2( platform: String) {
        val map = hashMapOf<String, String>()
        map["version"] = "1.3"
        map["platform"] = platform
        userModel = ProfileRepository.unBind3Rd(map)
    }

    /**
     * Sends selected ThirdData fields as separate keys and also the whole object serialized into
     * third_info. The V2 variant leaves out head_image and nickname.
     */
    fun bind3Rd(thirdData: ThirdData) {
        val map = hashMapOf<String, String>()
        map["device_no"] = thirdData.device_no
        map["version"] = thirdData.version
        map["head_image"] = thirdData.head_image
        map["platform"] = thirdData.platform
        map["nickname"] = thirdData.nickname
        map["openid"] = thirdData.openid
        map["access_token"] = thirdData.access_token
        map["unionid"] = thirdData.unionid
        map["third_info"] = thirdData.toJson()
        userModel = ProfileRepository.bind3Rd(map)
    }

    fun bind3RdV2(thirdData: ThirdData) {
        val map = hashMapOf<String, String>()
        map["device_no"] = thirdData.device_no
        map["version"] = thirdData.version
        map["platform"] = thirdData.platform
        map["openid"] = thirdData.openid
        map["access_token"] = thirdData.access_token
        map["unionid"] = thirdData.unionid
        map["third_info"] = thirdData.toJson()
        userModel = ProfileRepository.bind3Rd(map)
    }

    //获取收藏列表
    var collectionModel: LiveData<CollectionModel> = MutableLiveData()
    /**
     * Defaults request page 1 with 15 items. The film_name key is always present, holding "" when
     * no filter is given, and numbers are sent as decimal strings, so currPage 3 becomes "3".
     */
    fun getCollection(currPage:Int=1,pageSize:Int=15,filmName:String="") {
        val map = hashMapOf<String, String>()
        map["film_name"] =filmName
        map["page"]= "$currPage"
        map["page_size"] ="$pageSize"
        map["version"] = "1.3"
        collectionModel = ProfileRepository.getCollection(map)
    }

    /**
     * Uploads both ID-card images in one multipart request built by the three-argument files2Part
     * overload.
     */
    fun pushAuthCard(context: Context,face : File, back : File) {
        userModel = ProfileRepository.pushAuthCard(files2Part(context,face,back))
    }

    private fun files2Part(context: Context,face: File,back: File): RequestBody {
        val builder: MultipartBody.Builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
        builder.addFormDataPart("version", "1.3");
        builder.addFormDataPart("device_no", MCUtils.getDeviceId(context));
        builder.addFormDataPart(
            "id_face",
            face.name,
            face.asRequestBody(
                "image/*".toMediaTypeOrNull()
            )
        );
        builder.addFormDataPart(
            "id_back",
            back.name,
            back.asRequestBody(
                "image/*".toMediaTypeOrNull()
            )
        );

        return builder.build()
    }

    //获取消息列表
    var msgModel: LiveData<MessageEntry> = MutableLiveData()
    /**
     * deleteMsg and loadMsgList both write msgModel, so the property holds the result of whichever
     * of them ran last.
     */
    fun deleteMsg(noticeId: Int) {
        val map = hashMapOf<String, String>()
        map["notice_id"] = "$noticeId"
        msgModel = ProfileRepository.deleteMsg(map)
    }

    fun loadMsgList(currPage: Int = 1, pageSize: Int = 10) {
        val map = hashMapOf<String, String>()
        map["page"] = "$currPage"
        map["page_size"] = "$pageSize"
        msgModel = ProfileRepository.loadMsgList(map)
    }

    //修改头像
    fun saveHead(file: File){
        // Uses the two-argument files2Part overload, which yields a single part named
        // avatar_resource rather than a full body.
        userModel = ProfileRepository.saveHead(files2Part("avatar_resource", file))
    }
    /**
     * The media type comes from the file extension, so "head.png" gives "image/png". If that
     * string can't be parsed, toMediaTypeOrNull gives null and the part carries no content type.
     */
    private fun files2Part(fakers: String, originFile: File): MultipartBody.Part {
        val body: RequestBody =
            originFile.asRequestBody("image/${FileUtils.getFileExtension(originFile)}".toMediaTypeOrNull())

        return MultipartBody.Part.createFormData(fakers, originFile.name, body)
    }
    //设置个人信息
    fun modifyUser(gender:String?,birthday :  String?,nickname : String?){
        // Unlike the other methods, this map is typed String to Any. Each null argument is sent as
        // an empty string, so an unchanged field still appears in the request.
        val map = hashMapOf<String, Any>()
        map["user_gender"] = gender?:""
        map["birthday"] = birthday?:""
        map["user_nickname"] =  nickname?:""
        map["version"] = "1.3"
        userModel = ProfileRepository.modifyUser(map)
    }

    /**
     * device_no comes from MCUtils rather than from ThirdData, and the push registration ID read
     * from JPush is added. The V2 variant below drops access_token, nickname, head_image and the
     * registration ID.
     */
    fun bindModel(context: Context, thirdData: ThirdData) {
        val map = hashMapOf<String, String>()
        map["device_no"] = MCUtils.getDeviceId(context)
        map["version"] = thirdData.version
        map["openid"] = thirdData.openid
        map["unionid"] = thirdData.unionid
        map["mobile"] = thirdData.mobile
        map["verify_code"] = thirdData.verify_code
        map["platform"] = thirdData.platform
        map["access_token"] = thirdData.access_token
        map["nickname"] = thirdData.nickname
        map["head_image"] = thirdData.head_image
        map["third_info"] = thirdData.toJson()
        // Whatever registration ID the push SDK currently returns is sent unchanged.
        val registrationID = JPushInterface.getRegistrationID(context)
        map["registration_id"] = registrationID
        userModel = ProfileRepository.bindModel(map)
    }

    fun bindModelV2(context: Context, thirdData: ThirdData) {
        val map = hashMapOf<String, String>()
        map["device_no"] = MCUtils.getDeviceId(context)
        map["version"] = thirdData.version
        map["openid"] = thirdData.openid
        map["unionid"] = thirdData.unionid
        map["mobile"] = thirdData.mobile
        map["verify_code"] = thirdData.verify_code
        map["platform"] = thirdData.platform
        map["third_info"] = thirdData.toJson()
        userModel = ProfileRepository.bindModel(map)
    }


    /**
     * Its result goes to baseModel rather than userModel, since no account data is expected back.
     */
    fun getVerifyCode(context: Context, phoneNumber: String) {
        val map = hashMapOf<String, String>()
        map["mobile"] = phoneNumber
        map["device_no"] = MCUtils.getDeviceId(context)
        map["version"] = "1.3"
        baseModel = ProfileRepository.getVerifyCode(map)
    }

    /**
     * Sends the new mobile number with the code obtained through getVerifyCode, and delivers the
     * refreshed account through userModel.
     */
    fun updateMobile(context: Context, verifyCode: String,mobile: String) {
        val map = hashMapOf<String, String>()
        map["device_no"] = MCUtils.getDeviceId(context)
        map["version"] = "1.3"
        map["verify_code"] = verifyCode
        map["mobile"] = mobile
        userModel = ProfileRepository.updateMobile(map)
    }

    /**
     * Signs in through a third-party account, also attaching the cached city and the push
     * registration ID. The V2 variant below drops head_image, nickname and access_token.
     */
    fun unionSign3rd(context: Context, thirdData: ThirdData) {
        val map = hashMapOf<String, String>()
        map["device_no"] = MCUtils.getDeviceId(context)
        map["version"] = thirdData.version
        map["platform"] = thirdData.platform
        map["openid"] = thirdData.openid
        map["unionid"] = thirdData.unionid
        map["head_image"] = thirdData.head_image
        map["nickname"] = thirdData.nickname
        map["access_token"] = thirdData.access_token
        val localCity = SpHelper.localCity
        // A cached city with city_code 110100 sends "110100". A missing city or missing code sends
        // "".
        val cityId = localCity?.city_code?.toString() ?: ""
        map["city_id"] = cityId
        map["third_info"] = thirdData.toJson()
        val registrationID = JPushInterface.getRegistrationID(context)
        map["registration_id"] = registrationID
        userModel = ProfileRepository.unionSign3rd(map)
    }

    fun unionSign3rdV2(context: Context, thirdData: ThirdData) {
        val map = hashMapOf<String, String>()
        map["device_no"] = MCUtils.getDeviceId(context)
        map["version"] = thirdData.version
        map["platform"] = thirdData.platform
        map["openid"] = thirdData.openid
        map["unionid"] = thirdData.unionid
        val localCity = SpHelper.localCity
        val cityId = localCity?.city_code?.toString()?:""
        map["city_id"] = cityId
        map["third_info"] = thirdData.toJson()
        val registrationID = JPushInterface.getRegistrationID(context)
        map["registration_id"] = registrationID
        userModel = ProfileRepository.unionSign3rd(map)
    }

    /**
     * Phone-and-code sign-in. It attaches city_id and registration_id the same way as
     * unionSign3rd.
     */
    fun signIn(context: Context, phoneNumber: String, verifyCode: String) {
        val map = hashMapOf<String, String>()
        map["mobile"] = phoneNumber
        map["device_no"] = MCUtils.getDeviceId(context)
        map["verify_code"] = verifyCode
        map["version"] = "1.3"
        val localCity = SpHelper.localCity
        val cityId = localCity?.city_code?.toString() ?: ""
        map["city_id"] = cityId
        val registrationID = JPushInterface.getRegistrationID(context)
        map["registration_id"] = registrationID
        userModel = ProfileRepository.signIn(map)
    }

    /**
     * Sends the feedback text and terminal as given, with no trimming or empty check.
     */
    fun sendFeedback(content: String, terminal: String) {
        val map = hashMapOf<String, String>()
        map["content"] = content
        map["version"] = "1.3"
        map["terminal"] = terminal
        baseModel = ProfileRepository.sendFeedback(map)
    }

    //获取未读消息
    var msgNumModel: LiveData<UnReadEntry> = MutableLiveData()
    /**
     * Both getUnreadNum and the separate notice methods below read unread state, but they fill
     * different properties.
     */
    fun getUnreadNum() {
        val map = hashMapOf<String, String>()
        map["version"] = "1.3"
        val messageLoadTime = SpHelper.messageLoadTime
        // TextUtils.isEmpty is true for both null and "", so the timestamp key is sent only once a
        // load time has been stored.
        if (!TextUtils.isEmpty(messageLoadTime)) {
            map["timestamp"] = "$messageLoadTime"
        }
        msgNumModel = ProfileRepository.getUnreadNum(map)
    }

    //获取个人信息
    fun getUserInfo() {
        val map = hashMapOf<String, String>()
        map["version"] = "1.3"
        userModel = ProfileRepository.getUserInfo(map)
    }

    //注销登陆
    fun logout() {
        // Sends no parameters, and the outcome arrives on baseModel.
        baseModel = ProfileRepository.logout()
    }

    var unreadNoticeModel: LiveData<UnreadNotice> = MutableLiveData()

    //获取未读通知消息数
    fun getUnreadNotice() {
        // Takes no arguments, and the count arrives on unreadNoticeModel.
        unreadNoticeModel = ProfileRepository.getUnreadNotice()
    }

    //将所有通知设为已读
    fun updateAllNoticeAlreadyRead() {
        // The result arrives on baseModel, so it replaces any pending result from the other
        // baseModel calls.
        baseModel = ProfileRepository.updateAllNoticeAlreadyRead()
    }

    //获取通知开关状态
    var noticePushSwitchModel: LiveData<NoticePushSwitch> = MutableLiveData()
    fun getNoticePushSwitch() {
        // Reads the current switch state into noticePushSwitchModel, while the update call below
        // reports into noticePushStatusModel instead.
        noticePushSwitchModel = ProfileRepository.getNoticePushSwitch()
    }

    //清空所有消息
    fun clearAllNotice() {
        // Sends no parameters, and the result arrives on baseModel.
        baseModel = ProfileRepository.clearAllNotice()
    }

    //更新通知开关
    fun setNoticePushSwitch(noticeType: String) {
        // The property it writes is declared just below. That is fine, because all property
        // initializers run during construction, before any method can be called.
        val map = hashMapOf<String, String>()
        map["type"] = noticeType
        noticePushStatusModel = ProfileRepository.setNoticePushSwitch(map)
    }

    var noticePushStatusModel: LiveData<NoticePushStatus> = MutableLiveData()

    //获取系统消息
    var systemNoticeModel: LiveData<SystemNotice> = MutableLiveData()
    /**
     * Defaults request page 1 with 10 items, both sent as strings.
     */
    fun getSystemNotice(page: Int = 1, pageSize: Int = 10) {
        val map = hashMapOf<String, String>()
        map["page"] = "$page"
        map["page_size"] = "$pageSize"
        systemNoticeModel = ProfileRepository.getSystemNotice(map)
    }

    //获取推荐消息
    var recommendNoticeModel: LiveData<RecommendNotice> = MutableLiveData()
    /**
     * Same paging defaults as getSystemNotice, but the result arrives on its own property.
     */
    fun getRecommendNotice(page: Int = 1, pageSize: Int = 10) {
        val map = hashMapOf<String, String>()
        map["page"] = "$page"
        map["page_size"] = "$pageSize"
        recommendNoticeModel = ProfileRepository.getRecommendNotice(map)
    }

    //将某个通知已读
    fun setNoticeAlreadyRead(noticeId: String,noticeType:String="2") {
        val map = hashMapOf<String, String>()
        map["type"] = noticeType
        map["notice_id"] = noticeId
        baseModel = ProfileRepository.setNoticeAlreadyRead(map)
    }

    fun setUnbindAuth() {
        // Takes no parameters, and its result replaces baseModel.
        baseModel = ProfileRepository.setUnbindAuth()
    }

    /**
     * Filled only by getAccountInfo, whose repository call returns a CancelFailReason.
     */
    var reasonModel: LiveData<CancelFailReason> = MutableLiveData()

    fun getAccountInfo() {
        reasonModel = ProfileRepository.getAccountInfo()
    }

    /**
     * Unlike most requests here, it sends no version key, only the code and the device ID.
     */
    fun verifyCode(context: Context, verifyCode : String) {
        val map = hashMapOf<String, String>()
        map["verify_code"] = verifyCode
        map["device_no"] = MCUtils.getDeviceId(context)
        baseModel = ProfileRepository.verifyCode(map)
    }

    fun clearAccount() {
        // Sends no parameters, and the result arrives on baseModel.
        baseModel = ProfileRepository.clearAccount()
    }

}
