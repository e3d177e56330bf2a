// Local stand-in for the app's server: the state kept in memory (accounts, sessions, orders, devices ...).
package stubserver

import com.google.gson.JsonElement
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.random.Random

class Binding(val openid: String, var unionid: String, var nickname: String, var headImage: String)

/** status: 2 unused, 1 used (orderId names the order it is bound to), 3 overdue. Dates are yyyy-MM-dd. */
class Coupon(
    val id: Int, val name: String, val type: Int, val money: String, val preferential: String, val satisfy: Double,
    var status: Int, val startDate: String, val endDate: String, val remarks: List<String>, var orderId: String = ""
)

class Message(val id: Int, val type: Int, val title: String, val content: String, val time: Long, val orderId: String = "")

class Notice(
    val id: String, val time: Long, val content: String, val title: String = "", val subtitle: String = "",
    val image: String = "", val url: String = "", val urlType: Int = 1, var read: Boolean = false
)

class Account(var mobile: String, val userId: String) {
    var nickname = ""
    var gender = 0
    var birthday = ""
    var headImage = ""
    var authStatus = 0
    var banned = false
    var cancelVerified = false
    var pushSystem = 1
    var pushRecommend = 1
    val bindings = LinkedHashMap<String, Binding>() // platform (qq, wx, wb) -> binding
    val favorites = ArrayList<String>() // film ids, newest first
    val coupons = ArrayList<Coupon>()
    val messages = ArrayList<Message>()
    val systemNotices = ArrayList<Notice>()
    val recommendNotices = ArrayList<Notice>()
}

class Evaluation(val env: Int, val seat: Int, val light: Int, val sound: Int, val content: String)

/**
 * trade_status: 0 unpaid, 1 paid, 2 closed, 3 refunded, 11 in the cabin, 13 finished, 17 paid but never entered
 * and over. Times are epoch seconds.
 */
class Order(
    val tradeId: String, val userId: String, val filmId: String, val cinemaId: Int, val hallId: Int,
    val start: Long, val end: Long, val created: Long, val expireAt: Long, val money: BigDecimal
) {
    var status = 0
    var refundStatus = 0
    var couponId = 0
    var couponName = ""
    var couponMoney: BigDecimal = BigDecimal.ZERO
    var payType = ""
    var payMoney: BigDecimal = BigDecimal.ZERO
    var updated = created
    var evaluation: Evaluation? = null
    val payable: BigDecimal get() = (money - couponMoney).max(BigDecimal.ZERO)
}

class Device {
    var volume = 30
    var acOn = 0
    var acMode = 1
    var acTemp = 26
    var acWind = 0
    var topOn = "0"
    var topRgb = "#ffffff"
    var footOn = "0"
    var footRgb = "#ffffff"
    var lockOpenedAt = 0L
    var playState = "0"
}

class State(val seed: Seed, val base: String) {
    /** Seconds added to the clock, so tests can move time forward. */
    var timeShift = 0L
    val accounts = LinkedHashMap<String, Account>() // by user id
    val sessions = HashMap<String, String>() // auth token -> user id
    val smsCodes = HashMap<String, String>() // mobile -> last code issued
    val orders = LinkedHashMap<String, Order>() // by trade id
    val devices = HashMap<Int, Device>() // by hall id
    val statistics = ArrayList<JsonElement>()
    val feedback = ArrayList<String>()
    val uploads = HashMap<String, ByteArray>()
    val version = seed.version.copy()
    private var seq = 1000

    val cinemas = seed.cinemas.associateBy { it.id }
    val halls = seed.cinemas.flatMap { c -> c.halls.map { it.id to (c to it) } }.toMap()
    val films = seed.films.associateBy { it.id }

    init {
        halls.keys.forEach { devices[it] = Device() }
        seed.accounts.forEach { s ->
            val a = createAccount(s.mobile)
            if (s.nickname.isNotEmpty()) a.nickname = s.nickname
            a.gender = s.gender
            a.birthday = s.birthday
            a.banned = s.banned
            if (s.wx_openid.isNotEmpty()) a.bindings["wx"] = Binding(s.wx_openid, s.wx_openid, s.wx_nickname, "")
        }
    }

    fun now() = System.currentTimeMillis() / 1000 + timeShift
    fun nextId() = ++seq
    fun format(seconds: Long, pattern: String = "yyyy-MM-dd HH:mm"): String = SimpleDateFormat(pattern).format(Date(seconds * 1000))
    fun today() = format(now(), "yyyy-MM-dd")
    fun poster(film: SeedFilm?) = if (film == null) "" else base + "img/poster_${film.id}.png"
    fun userOf(token: String): Account? = sessions[token]?.let { accounts[it] }
    fun byMobile(mobile: String): Account? = accounts.values.find { it.mobile == mobile }

    fun issueSmsCode(mobile: String) = (100000 + Random.nextInt(900000)).toString().also { smsCodes[mobile] = it }

    /** True when code is the one last issued for mobile; the code is then used up. */
    fun takeSmsCode(mobile: String, code: String): Boolean {
        if (code.isEmpty() || smsCodes[mobile] != code) return false
        smsCodes.remove(mobile)
        return true
    }

    fun login(a: Account): String {
        val token = java.util.UUID.randomUUID().toString().replace("-", "")
        sessions[token] = a.userId
        return token
    }

    /** A new account gets the seed's coupons, messages and notices. */
    fun createAccount(mobile: String): Account {
        val a = Account(mobile, nextId().toString())
        a.nickname = "用户" + mobile.takeLast(4)
        a.headImage = base + "img/avatar_default.png"
        val now = now()
        seed.coupons.forEach { c ->
            a.coupons += Coupon(nextId(), c.name, c.type, c.money, c.preferential, c.satisfy, c.status,
                format(now + c.start_days * 86400L, "yyyy-MM-dd"), format(now + c.end_days * 86400L, "yyyy-MM-dd"), c.remarks)
        }
        seed.messages.forEachIndexed { i, m -> a.messages += Message(nextId(), m.type, m.title, m.content, now - i * 3600L) }
        seed.system_notices.forEachIndexed { i, n -> a.systemNotices += Notice("s${nextId()}", now - i * 3600L, n.content) }
        seed.recommend_notices.forEachIndexed { i, n ->
            a.recommendNotices += Notice("r${nextId()}", now - i * 86400L, "", n.title, n.subtitle, n.image, n.content_url, n.content_url_type)
        }
        accounts[a.userId] = a
        return a
    }

    fun addSystemNotice(a: Account, content: String) {
        if (a.pushSystem == 1) a.systemNotices.add(0, Notice("s${nextId()}", now(), content))
    }

    /** Moves an order and a coupon along with the clock. */
    fun refresh(o: Order) {
        val now = now()
        when {
            o.status == 0 && now >= o.expireAt -> { o.status = 2; release(o) }
            o.status == 1 && now >= o.end -> o.status = 17
            o.status == 11 && now >= o.end -> o.status = 13
        }
    }

    fun refresh(c: Coupon) {
        if (c.status == 2 && c.endDate < today()) c.status = 3
    }

    /** The amount a coupon takes off this money: type 1 a fixed sum, other types a multiplier ("0.8" = 20% off). */
    fun saving(c: Coupon, money: BigDecimal): BigDecimal = if (c.type == 1) BigDecimal(c.money).min(money)
    else money - (money * BigDecimal(c.money)).setScale(2, RoundingMode.HALF_UP)

    fun usable(c: Coupon, o: Order): Boolean {
        refresh(c)
        val free = c.status == 2 || (c.status == 1 && c.orderId == o.tradeId)
        return free && c.startDate <= today() && o.money.toDouble() >= c.satisfy
    }

    fun bind(o: Order, c: Coupon?) {
        release(o)
        if (c == null) return
        c.status = 1
        c.orderId = o.tradeId
        o.couponId = c.id
        o.couponName = c.name
        o.couponMoney = saving(c, o.money)
    }

    /** Gives an unpaid order's coupon back. */
    fun release(o: Order) {
        accounts[o.userId]?.coupons?.find { it.id == o.couponId && it.orderId == o.tradeId }?.let { it.status = 2; it.orderId = "" }
        o.couponId = 0
        o.couponName = ""
        o.couponMoney = BigDecimal.ZERO
    }

    fun pay(o: Order, type: String) {
        o.status = 1
        o.payType = type
        o.payMoney = o.payable
        o.updated = now()
        val a = accounts[o.userId] ?: return
        val film = films[o.filmId]?.film_name ?: ""
        addSystemNotice(a, "您的订单${o.tradeId}已支付成功，《$film》将于${format(o.start)}开场，请提前到店。")
        a.messages.add(0, Message(nextId(), 5, "订单支付成功", "《$film》${format(o.start)}，观影后欢迎评价。", now(), o.tradeId))
    }
}

fun money(v: BigDecimal): String = v.setScale(2, RoundingMode.HALF_UP).toPlainString()
