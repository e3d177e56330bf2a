/*
 * Typed properties over the default SPUtils preferences store, each mapped to a fixed key.
 * Primitive values go through save and get helpers, and a save with null removes the key. Objects
 * are stored as Gson JSON strings and parsed back when read. On reads, -1 for ints and longs
 * becomes null, and missing booleans and strings come back as the SPUtils defaults. useCity
 * combines the city properties: it uses selectCity only when isCheckedCity is set.
 */
package com.obvenia.common.helper

import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.obvenia.common.db.CitiesTable
import com.obvenia.common.db.getDefaultLocation
import com.obvenia.common.entry.film.CommonCinema
import com.obvenia.common.entry.film.HallTimeEntry
import com.obvenia.common.entry.profile.AccountWrapper

object SpHelper {

    var useStartTime: Long?
        get() = getLong("useStartTime")
        set(value) = saveLong("useStartTime", value)

    /**
     * Reads false until something saves true under this key.
     */
    var isNotFirstIn: Boolean
        get() = getBoolean("is_first_in")
        set(value) = saveBoolean("is_first_in", value)

    var userModel: AccountWrapper?
        get() = getObject("sp_account_wrapper", AccountWrapper::class.java)
        set(value) = saveObject(value, "sp_account_wrapper")

    /**
     * Declared nullable but never yields null. getBoolean returns false for a missing key, and
     * assigning null just removes the key.
     */
    var homeFirstLoadData: Boolean?
        get() = getBoolean("first_load_data")
        set(value) = saveBoolean("first_load_data", value)

    var isShowDialog: Boolean?
        get() = getBoolean("is_show_dialog")
        set(value) = saveBoolean("is_show_dialog", value)

    var playBeforeTime: Int?
        get() = getInt("play_before_time")
        set(value) = saveInt("play_before_time", value)

    /**
     * Saving an empty string removes the key, so an empty value and an absent one read back the
     * same.
     */
    var insureCinema: String
        get() = getStr("sure_cinema")
        set(value) = saveStr("sure_cinema", value)

    var hallTimeEntry: HallTimeEntry?
        get() = getObject("hall_time", HallTimeEntry::class.java)
        set(value) = saveObject(value, "hall_time")

    var nearbyCinema: CommonCinema?
        get() = getObject("nearby_cinema", CommonCinema::class.java)
        set(value) = saveObject(value, "nearby_cinema")
    /**
     * Falls back to getDefaultLocation() when the stored JSON gives no object, so this getter
     * never returns null.
     */
    var localCity: CitiesTable
        get() = getObject("location_city", CitiesTable::class.java)?:getDefaultLocation()
        set(value) = saveObject(value, "location_city")
    var selectCity: CitiesTable?
        get() = getObject("select_city", CitiesTable::class.java)
        set(value) = saveObject(value, "select_city")

    var isCheckedCity : Boolean
    get() = getBoolean("ischecked_city")
    set(value) = saveBoolean("ischecked_city",value)

    /**
     * When isCheckedCity is true but selectCity is unset, this returns null and does not fall back
     * to localCity.
     */
    val useCity: CitiesTable?
        get() = if (isCheckedCity) selectCity else localCity

    var userTradeId : String
    get() = getStr("use_trade_id")
    set(value) = saveStr("use_trade_id",value)

    var initIntoCabin : Boolean
    get() = getBoolean("use_trade_state")
    set(value) = saveBoolean("use_trade_state",value)

    var appointHallId : Int?
    get() = getInt("appoint_hall_id")
    set(value) = saveInt("appoint_hall_id",value)

    var cabinSource : Boolean
    get() = getBoolean("cabin_source")
    set(value) = saveBoolean("cabin_source",value)

    var messageLoadTime : String
    get() = getStr("message_time")
    set(value) = saveStr("message_time",value)


    /**
     * Null deletes the key instead of storing a value, so the next read gets the getter's default,
     * which is false for booleans.
     */
    private fun saveBoolean(k: String, v: Boolean?) {
        if (v == null) {
            SPUtils.getInstance().remove(k)
        } else {
            SPUtils.getInstance().put(k, v)
        }
    }

    private fun getBoolean(k: String): Boolean {
        return SPUtils.getInstance().getBoolean(k)
    }

    private fun saveInt(k: String, v: Int?) {
        if (v == null) {
            SPUtils.getInstance().remove(k)
        } else {
            SPUtils.getInstance().put(k, v)
        }
    }

    /**
     * -1 is the miss sentinel. A value of -1 that was actually saved cannot be told apart from an
     * absent key, and both read as null.
     */
    private fun getInt(k: String): Int? {
        val i = SPUtils.getInstance().getInt(k)
        return if (i != -1) {
            i
        } else {
            null
        }
    }

    private fun saveLong(k: String, v: Long?) {
        if (v == null) {
            SPUtils.getInstance().remove(k)
        } else {
            SPUtils.getInstance().put(k, v)
        }
    }

    /**
     * Uses the same -1 sentinel as getInt, applied to longs. useStartTime reads null until a time
     * is saved.
     */
    private fun getLong(k: String): Long? {
        val l = SPUtils.getInstance().getLong(k)
        return if (l != -1L) {
            l
        } else {
            null
        }
    }

    private fun saveStr(k: String, v: String?) {
        if (v == null || v.isEmpty()) {
            SPUtils.getInstance().remove(k)
        } else {
            SPUtils.getInstance().put(k, v)
        }
    }

    private fun getStr(k: String): String {
        return SPUtils.getInstance().getString(k)
    }

    /**
     * The object is persisted as Gson JSON text under the key. A new Gson is built on each call.
     */
    private fun saveObject(any: Any?, key: String) {
        val gson = Gson()
        if (any != null) {
            val s = gson.toJson(any)
            SPUtils.getInstance().put(key, s)
        } else {
            SPUtils.getInstance().remove(key)
        }
    }

    /**
     * Public, so other code can read any stored JSON as a given class. It returns null when Gson
     * finds no value in the stored text, and malformed JSON makes fromJson throw
     * JsonSyntaxException.
     */
    fun <T> getObject(key : String, clazz: Class<T>): T? {
        val string = SPUtils.getInstance().getString(key)
        val gson = Gson()
        return gson.fromJson(string, clazz)
    }

}
