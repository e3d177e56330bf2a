/*
 * Keeps one process-wide list of activities in a singleton object; callers add and remove entries,
 * and the finish methods close the listed activities. finishAll and finishAllBySize do not remove
 * entries themselves, so getActivity can still return an activity that is finishing. isForeground
 * does not use the list at all and asks the system for the top task instead.
 */
package com.obvenia.common.manager

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.text.TextUtils
import com.blankj.utilcode.util.LogUtils
import com.obvenia.common.base.BaseActivity

/**
 * @Description Activity栈管理
 */
object MCActivityManager {

    var mActivites = mutableListOf<Activity>()

    /**
     * 添加Activity到堆栈
     */
    fun addActivity(act: Activity) {
        mActivites.add(act)
    }

    /**
     * 移除一个Activity
     * @param act
     */
    fun removeActivity(act: Activity) {
        mActivites.remove(act)
    }

    /**
     * 移除一个Activity
     * @param clazz
     */
    fun removeActivity(clazz: Class<*>) {

        // Matches on the fully qualified class name, so only the first matching instance is
        // removed and finished; returning right after the removal ends the loop before the
        // iterator advances again.
        mActivites.forEach {
            if (it.javaClass.name == clazz.name) {
                mActivites.remove(it)
                if (!it.isFinishing) {
                    it.finish()
                }
                return
            }
        }

    }

    /**
     * 结束所有Activity
     */
    fun finishAll() {
        // Skips activities already finishing and leaves every entry in the list.
        mActivites.forEach {
            if (!it.isFinishing) {
                it.finish()
            }
        }
    }

    /**
     * 通过集合的长度finish
     */
    fun finishAllBySize() {
        try {
            // Walks by index instead of an iterator and calls finish even on activities already
            // finishing; an index error raised inside the loop is only logged and stops the
            // remaining calls.
            for (i in mActivites.indices) {
                mActivites[i].finish()
            }
        } catch (e: IndexOutOfBoundsException) {
            LogUtils.i("MCActivityManager  ", e.message)
        }

    }

    /**
     * 判断应用是否处于前台状态
     *
     * @param context
     * @param className 前台Activity的类名
     */
    fun isForeground(context: Context?, className: String): Boolean {
        if (context == null || TextUtils.isEmpty(className)) {
            return false
        }

        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Asks for just one task, the top one, and compares its top activity's full class name
        // with className.
        val list = am.getRunningTasks(1)
        if (list != null && list.size > 0) {
            val cpn = list[0].topActivity
            if (className == cpn.className) {
                return true
            }
        }

        return false
    }

    /**
     * 根据类名获取存于堆栈内其对应Activity的实例
     *
     * @param className Activity的类名
     */
    fun getActivity(className: String): BaseActivity? {
        if (TextUtils.isEmpty(className)) {
            return null
        }

        mActivites.forEach {
            // Compares the componentName's fully qualified class name; the first match in
            // insertion order wins.
            val component = it.componentName
            if (component.className == className) {
                return it as BaseActivity
            }
        }
        return null
    }

}
