/*
 * Holds all LitePal reads and writes for search history, cities, messages and splash images in one
 * object. Saves first look for an existing row by a key, so repeated calls do not add duplicates;
 * for messages, one status field is copied onto the stored row instead. Each message save or
 * update posts MESSAGE_IS_READ_EVENT_CODE, so listeners can re-check read state with
 * getMessageRead.
 */
package com.obvenia.common.db

import android.database.sqlite.SQLiteDatabase

import com.obvenia.common.eventbus.EventBusHelper
import com.obvenia.common.eventbus.EventCode
import com.obvenia.common.eventbus.MCEvent
import com.obvenia.common.utils.MCUtils.delShi

import java.util.Random

import org.litepal.LitePal

object LitePalManager {

    var db: SQLiteDatabase? = null

    /**
     * 添加 HistoricalSearchTable 用户历史搜索记录
     */
    fun saveHistoricalSearch(search: String, type: Int) {
        // The search text is the whole LIKE pattern, with no wildcards added. A match on name of
        // any type skips the insert, so the same text saved under another type is not stored
        // again.
        val query = LitePal.where("name like ?", search)
        if (query.findFirst(HistoricalSearchTable::class.java) == null) {
            val hist = HistoricalSearchTable(search, type)
            hist.save()
        }
    }

    /**
     * 获取 HistoricalSearchTable 用户历史搜索记录
     */
    fun getHistoricalSearchText(type: Long): List<HistoricalSearchTable> {
        val query = LitePal.where("type = ?", type.toString())
        return query.find(HistoricalSearchTable::class.java)
    }

    fun deleteHistoricalSearch(type: Long): Int {
        // Returns the number of rows removed.
        return LitePal.deleteAll(HistoricalSearchTable::class.java, "type = ?", type.toString())
    }

    /**
     * 添加 CitiesTable 城市
     */
    fun saveCities(cities: CitiesTable) {
        // This changes the caller's object, and the same delShi form is used by getCities, so
        // stored names and lookups match.
        cities.city = cities.city.delShi()
        // Cities are unique by city_code. An existing row is left as it is, even if the new name
        // or location differs.
        val query = LitePal.where("city_code=?", cities.city_code.toString())
        if (query.findFirst(CitiesTable::class.java) == null) {
            cities.save()
        }
    }

    /**
     * 获取 CitiesTable 城市
     */
    fun getCities(city: String): CitiesTable? {
        // Without this check the pattern would be just "%" and would match any city.
        if (city.isEmpty()) return null
        // Prefix match. If several cities share the prefix, the first row found is returned.
        val query = LitePal.where("city like ?", "${city.delShi()}%")
        return query.findFirst(CitiesTable::class.java)
    }

    /**
     * 新的消息
     */
    fun newMessage(messageTable: MessageTable) {
        // messageId 为 -10000 的消息不入库，只发送事件
        if (messageTable.messageId != -10000L) {
            // Messages are keyed by messageId. For an existing row only isCommit is refreshed;
            // every other stored field is kept.
            val query = LitePal.where("messageId=?", messageTable.messageId.toString())
            val stored = query.findFirst(MessageTable::class.java)
            if (stored == null) messageTable.save() else
                stored.apply { isCommit = messageTable.isCommit }.save()
        }
        // Sent in every case, including the -10000 id and messages that were already stored.
        EventBusHelper.sendEvent(MCEvent(EventCode.MESSAGE_IS_READ_EVENT_CODE, null))
    }

    /**
     * 更新已读状态
     */
    fun updateIsReadMessage(messageTable: MessageTable) {
        // messageId 为 -10000 的消息不入库，只发送事件
        if (messageTable.messageId != -10000L) {
            val query = LitePal.where("messageId=?", messageTable.messageId.toString())
            val stored = query.findFirst(MessageTable::class.java)
            // For an existing row only isRead is copied over.
            if (stored == null) messageTable.save() else
                stored.apply { isRead = messageTable.isRead }.save()
        }
        EventBusHelper.sendEvent(MCEvent(EventCode.MESSAGE_IS_READ_EVENT_CODE, null))
    }

    /**
     * 获取全部 是否已读状态
     */
    fun getMessageRead(): Boolean {
        val allList = LitePal.findAll(MessageTable::class.java)
        for (one in allList) {
            // isRead 0 means unread; a single unread row makes the result false. An empty table
            // gives true.
            if (one.isRead == 0) {
                return false
            }
        }
        return true
    }

    /**
     * 获取某条消息提交状态
     */
    fun getMessageIsCommit(messageId: String): Boolean {
        val query = LitePal.where("messageId=?", messageId)
        var isCommit = false
        // A missing message counts as not committed; any non-zero isCommit counts as committed.
        val list = query.find(MessageTable::class.java)
        list.firstOrNull()?.let {
            isCommit = it.isCommit != 0
        }
        return isCommit
    }

    /**
     * 删除某条消息
     */
    fun deleteOne(messageEntry: MessageTable) {
        // Deletes every row with this messageId, not just one.
        LitePal.deleteAll(MessageTable::class.java, "messageId = ?", messageEntry.messageId.toString())
    }

    /**
     * 获取MessageTable数据
     * offset 页码
     * limit 一页多少数据
     */
    fun getListPage(offset: Long, limit: Long = 10L): Message {
        if (limit <= 0) {
            throw Exception("Message Entry getList limit Must > 0!!!")
        }
        // offset is a 1-based page number, newest first. For example, offset 3 with limit 10 skips
        // 20 rows and returns rows 21 to 30.
        val list = LitePal.order("id desc").limit(limit.toInt()).offset(((offset - 1) * limit).toInt()).find(MessageTable::class.java)
        val totalCount = LitePal.count(MessageTable::class.java).toLong()
        // Rounds up: 25 messages with limit 10 give ceil(2.5) = 3 pages.
        val totalPages = Math.ceil(totalCount.toDouble() / limit.toDouble()).toLong()
        return Message(totalCount, totalPages, list)
    }

    /**
     * 添加 SplashTable 开屏启动页图片
     */
    fun saveSplash(splash: ArrayList<SplashTable>) {
        // The stored set is replaced completely; an empty list simply clears the table.
        LitePal.deleteAll(SplashTable::class.java)
        if (splash.isNotEmpty()) {
            splash.forEach {
                it.save()
            }
        }
    }

    /**
     * 获取 SplashTable 开屏启动页图片
     */
    fun getSplash(): SplashTable? {
        val splashes = LitePal.findAll(SplashTable::class.java)
        val random = Random()
        return if (splashes.size > 0) {
            // Picks a uniformly random stored splash each call, so successive launches can show
            // different images.
            splashes[random.nextInt(splashes.size)]
        } else null
    }

    /**
     * One page of messages together with the counts needed for paging.
     */
    class Message(
            val totalCount: Long,
            val totalPages: Long,
            val data: List<MessageTable>
    )
}
