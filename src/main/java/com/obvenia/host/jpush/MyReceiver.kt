/*
 * Receives JPush broadcasts, parses the JSON in the extras into a NoticeMessage, then branches on
 * the intent action. A received notification is passed on over the event bus, and an opened one is
 * routed by intentTo before all notifications are cleared. The other actions are only logged. Any
 * Exception thrown in onReceive, from parsing, a failed !! on a missing extra or routing, is
 * swallowed by the empty catch, so nothing is reported.
 */
package com.obvenia.host.jpush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.obvenia.common.entry.NoticeMessage
import com.obvenia.common.eventbus.EventBusHelper
import com.obvenia.common.eventbus.EventCode
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.router.MCRouterUtils
import com.obvenia.mine.notice.NoticeActivity

/**
 *处理接收到消息时，唤端事件接收
 */
class MyReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        try {
            val extras: Bundle? = intent.extras
            val data = extras?.get("cn.jpush.android.EXTRA")
            // Parsing runs before the action is checked, so a malformed payload throws here and
            // skips every branch, even the log-only ones.
            val entry = Gson().fromJson(data.toString(), NoticeMessage::class.java)
            if ("cn.jpush.android.intent.REGISTRATION" == intent.action) {
                val regId = extras!!.getString("cn.jpush.android.REGISTRATION_ID")
                LogUtils.d("[MyReceiver] 接收Registration Id : ${regId!!}")
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED" == intent.action) {
                LogUtils.d("[MyReceiver] 接收到推送下来的自定义消息: ${extras!!.getString("cn.jpush.android.MESSAGE")!!}")
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED" == intent.action) {
                // Only forwards the message to bus listeners under NEW_PUSH; no screen is opened
                // for a notification that has merely arrived.
                EventBusHelper.sendEvent(MCEvent(EventCode.NEW_PUSH, entry))
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED" == intent.action) {
                // Navigation comes first, then both shown and local notifications are cleared.
                intentTo(entry)
                JPushInterface.clearAllNotifications(context)
                JPushInterface.clearLocalNotifications(context)
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK" == intent.action) {
                LogUtils.d("[MyReceiver] 用户收到到RICH PUSH CALLBACK: ${extras?.getString("cn.jpush.android.EXTRA")!!}")
            } else if ("cn.jpush.android.intent.CONNECTION" == intent.action) {
                val connected =
                    intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false)
                LogUtils.w("[MyReceiver]${intent.action} connected state change to $connected")
            } else {
                LogUtils.e("[MyReceiver] Unhandled intent - ${intent.action!!}")
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Picks a destination for a tapped notification. When after_action_id is 5, actionContent
     * selects a tab or the search page; otherwise notification_type picks the recommend page (1)
     * or the system page (2). Any other value does nothing.
     */
    private fun intentTo(noticeMessage: NoticeMessage) {
        val after_action_id = noticeMessage.after_action_id
        val notification_type = noticeMessage.notification_type
        val actionContent = noticeMessage.actionContent

        when (after_action_id) {
            5 -> {
                // A non-numeric actionContent throws NumberFormatException here, which ends in
                // onReceive's catch.
                when (actionContent.toInt()) {
                    1 -> {
                        // The tab index is zero-based: "1" sends TO_FRAGMENT with 0, and "2" sends
                        // it with 1. NoticeActivity is then finished.
                        EventBusHelper.sendEvent(MCEvent(EventCode.TO_FRAGMENT, actionContent.toInt() - 1))
                        ActivityUtils.finishActivity(NoticeActivity::class.java)
                    }
                    2 -> {
                        EventBusHelper.sendEvent(MCEvent(EventCode.TO_FRAGMENT, actionContent.toInt() - 1))
                        ActivityUtils.finishActivity(NoticeActivity::class.java)
                    }
                    3 -> {
                        MCRouterUtils.navigationActivity("/searchlib/main")//找片
                    }
                }
            }
            else -> {
                when (notification_type) {
                    1 -> {
                        //推荐
                        MCRouterUtils.navigationActivity("/mine_recommend/notice")
                    }
                    2 -> {
                        //系统
                        MCRouterUtils.navigationActivity("/mine_system/notice")
                    }
                }
            }
        }
    }
}
