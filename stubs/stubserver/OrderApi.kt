// Local stand-in for the app's server: coupons, orders, payment (only a zero amount gets paid), reviews,
// and the cabin devices (state per hall, door opening).
package stubserver

import com.google.gson.JsonObject
import java.math.BigDecimal
import kotlin.random.Random

private val ACTIVE = listOf(1, 11)

/** One shape for PayOrder, OrderDetailsData, CreateOrderData and CloseOrderData. */
fun orderJson(st: State, o: Order): Map<String, Any?> {
    st.refresh(o)
    val (c, h) = st.halls.getValue(o.hallId)
    val f = st.films[o.filmId]
    return linkedMapOf(
        "trade_id" to o.tradeId, "trade_assoc_id" to "", "trade_status" to o.status, "refund_status" to o.refundStatus,
        "trade_create_time" to o.created, "trade_update_time" to o.updated, "trade_start_time" to o.start,
        "trade_end_time" to o.end, "effective_time" to (if (o.status == 0) maxOf(0L, o.expireAt - st.now()) else 0L).toString(),
        "trade_money" to money(o.money), "discount_money" to "0.00", "discount_type" to "", "coupon_id" to o.couponId,
        "coupon_name" to o.couponName, "coupon_money" to (if (o.couponMoney.signum() == 0) "0" else money(o.couponMoney)), "pay_id" to "", "pay_type" to o.payType,
        "pay_assoc_id" to "", "pay_money" to money(o.payMoney), "buyer_id" to o.userId,
        "buyer_mobile" to (st.accounts[o.userId]?.mobile ?: ""), "buyer_ip" to "127.0.0.1", "buyer_device_id" to "",
        "goods_id" to o.filmId, "goods_name" to (f?.film_name ?: ""), "goods_hall_id" to o.hallId, "goods_cinema_id" to o.cinemaId,
        "goods_cinema_name" to c.name, "goods_agent_id" to 0, "hall_name" to h.name, "hall_introduce" to h.introduce,
        "hall_price" to h.price, "cinema_name" to c.name, "cinema_address" to c.address, "cinema_introduce" to c.introduce,
        "cinema_longitude" to c.longitude, "cinema_latitude" to c.latitude, "film_name" to (f?.film_name ?: ""),
        "film_en_name" to (f?.en_name ?: ""), "film_length" to (f?.length ?: 0).toString(), "image_url" to st.poster(f),
        "is_appraise" to if (o.evaluation != null) 1 else 0
    )
}

private fun couponJson(c: Coupon, chosen: Boolean) = linkedMapOf(
    "coupon_id" to c.id.toString(), "coupon_name" to c.name, "type" to c.type, "preferential_money" to c.money,
    "preferential" to c.preferential, "satisfy_money" to c.satisfy, "status" to c.status, "coupon_start_time" to c.startDate,
    "coupon_end_time" to c.endDate, "remarks" to c.remarks.map { mapOf("remark" to it) }, "choose_state" to if (chosen) 1 else 0
)

private fun <T> pageJson(p: Page<T>, key: String, items: List<Any?>) =
    mapOf("page" to p.page, "limit" to p.size, "pageSize" to p.pages, "total" to p.total, key to items)

private fun ownOrder(st: State, a: Account, id: String): Order =
    st.orders[id]?.takeIf { it.userId == a.userId }?.also { st.refresh(it) } ?: fail(0, "订单不存在")

/** An unpaid order, with the coupon the caller names (if any) bound to it. */
private fun payableOrder(st: State, r: Req): Order {
    val a = user(st, r)
    val o = ownOrder(st, a, r.str("trade_id"))
    if (o.status != 0) fail(0, if (o.status == 2) "订单已关闭" else "订单已支付")
    val cid = r.str("coupon_id")
    if (cid.isNotEmpty() && cid != "0" && cid != o.couponId.toString()) bindCoupon(st, a, o, cid)
    return o
}

private fun bindCoupon(st: State, a: Account, o: Order, cid: String) {
    if (cid.isEmpty() || cid == "0") return st.bind(o, null)
    val c = a.coupons.find { it.id.toString() == cid } ?: fail(0, "优惠券不存在")
    if (!st.usable(c, o)) fail(0, "该优惠券不可用于此订单")
    st.bind(o, c)
}

private fun Device.json(st: State) = linkedMapOf(
    "lock_status" to if (lockOpenedAt > 0 && st.now() - lockOpenedAt < 60) "1" else "0",
    "sound_ma" to volume.toString(), "play_volume" to volume.toString(), "play_state" to playState,
    "aircondition_switch_status" to acOn, "air_switch_status" to acOn.toString(), "air_conditioner_mode" to acMode,
    "aircondition_temperature" to acTemp, "air_conditioner_windSpeedMode" to acWind, "air_conditioner_inTemperature" to "26",
    "lamp_indoor_top_switch_status" to topOn, "lamp_indoor_top_switch_rgb" to topRgb,
    "lamp_indoor_foot_switch_status" to footOn, "lamp_indoor_foot_switch_rgb" to footRgb, "skylight_status" to "0"
)

private fun value(data: JsonObject?, range: IntRange, key: String = "value"): Int =
    data?.get(key)?.takeIf { it.isJsonPrimitive }?.asDouble?.toInt()?.takeIf { it in range } ?: fail(0, "参数错误")

private fun rgb(data: JsonObject?) = "#%02x%02x%02x".format(value(data, 0..255, "red"), value(data, 0..255, "green"), value(data, 0..255, "blue"))

internal fun LocalServer.orderRoutes() {
    on("coupon/list") { st, r ->
        val status = r.str("status")
        val list = user(st, r).coupons.onEach { st.refresh(it) }.filter { status.isEmpty() || it.status.toString() == status }
        val p = Page(list, r.int("page", 1), r.int("limit", 10))
        pageJson(p, "coupons", p.items.map { couponJson(it, false) })
    }
    on("coupon/getNum") { st, r ->
        val coupons = user(st, r).coupons.onEach { st.refresh(it) }
        mapOf("nums" to mapOf("unused" to coupons.count { it.status == 2 }, "used" to coupons.count { it.status == 1 },
            "overdue" to coupons.count { it.status == 3 }))
    }
    on("coupon/matchingV2") { st, r ->
        val a = user(st, r)
        val o = ownOrder(st, a, r.str("order_id"))
        if (o.status != 0) fail(0, "订单已失效")
        val list = a.coupons.filter { st.usable(it, o) }.sortedByDescending { st.saving(it, o.money) }
        val p = Page(list, r.int("page", 1), r.int("limit", 10))
        pageJson(p, "coupons", p.items.map { couponJson(it, it.orderId == o.tradeId) })
    }
    on("pay/bindCoupon") { st, r ->
        val a = user(st, r)
        val o = ownOrder(st, a, r.str("trade_id"))
        if (o.status != 0) fail(0, "订单状态已变更")
        bindCoupon(st, a, o, r.str("coupon_id"))
        Ok(null, if (o.couponId == 0) "已取消使用优惠券" else "优惠券已使用")
    }

    on("order/create") { st, r ->
        val a = user(st, r)
        val film = st.films[r.str("goods_id")] ?: fail(0, "影片不存在")
        if (film.status != 1) fail(0, "该影片已下架")
        val (cinema, hall) = st.halls[r.int("goods_hall_id", -1)] ?: fail(0, "影厅不存在")
        if (cinema.status != 1) fail(0, "该影院暂未营业")
        val start = r.str("trade_start_time").toLongOrNull() ?: fail(0, "请选择观影时间")
        val now = st.now()
        if (start < now - 300) fail(0, "观影时间已过，请重新选择")
        if (start > now + 3 * 86400) fail(0, "只能预订三天内的场次")
        val t = st.seed.timing
        val end = start + (t.advert_time + film.length + t.film_play_after_time) * 60L
        val gap = t.film_play_before_time * 60L
        val clash = st.orders.values.filter { it.hallId == hall.id }.onEach { st.refresh(it) }
            .any { it.status in listOf(0, 1, 11) && start <= it.end + gap && end >= it.start }
        if (clash) fail(0, "该时段影厅已被预订，请重新选择时间")
        val id = st.format(now, "yyyyMMddHHmmss") + st.nextId()
        val o = Order(id, a.userId, film.id, cinema.id, hall.id, start, end, now, now + t.pay_minutes * 60L, BigDecimal(hall.price))
        st.orders[id] = o
        Ok(orderJson(st, o), "下单成功")
    }
    on("order/my_list") { st, r ->
        val a = user(st, r)
        val usable = r.str("status") == "1"
        val list = st.orders.values.filter { it.userId == a.userId }.onEach { st.refresh(it) }
            .filter { !usable || it.status in ACTIVE }.sortedByDescending { it.created }
        val p = Page(list, r.int("page", 1), r.int("limit", 10))
        pageJson(p, "orders", p.items.map { orderJson(st, it) })
    }
    on("order/detail") { st, r -> orderJson(st, ownOrder(st, user(st, r), r.str("order_id"))) }
    on("order/close") { st, r ->
        val o = ownOrder(st, user(st, r), r.str("trade_id"))
        when (o.status) {
            0 -> { o.status = 2; o.updated = st.now(); st.release(o) }
            2 -> {}
            else -> fail(0, "订单已支付，无法取消")
        }
        Ok(orderJson(st, o), "订单已取消")
    }
    on("order/refund") { st, r ->
        val a = user(st, r)
        val o = ownOrder(st, a, r.str("trade_id"))
        if (o.status !in listOf(1, 17, 18) || o.refundStatus != 0) fail(0, "该订单不支持退款")
        o.status = 3
        o.refundStatus = 1
        o.updated = st.now()
        st.addSystemNotice(a, "您的订单${o.tradeId}已退款${money(o.payMoney)}元，款项将原路退回。")
        Ok(null, "退款成功，款项将原路退回")
    }
    on("profile/movie_evaluate") { st, r ->
        val o = ownOrder(st, user(st, r), r.str("order_id"))
        val (c, h) = st.halls.getValue(o.hallId)
        val f = st.films[o.filmId]
        val e = o.evaluation ?: Evaluation(0, 0, 0, 0, "")
        mapOf(
            "film" to mapOf("poster" to st.poster(f), "film_name" to (f?.film_name ?: ""), "trade_time" to st.format(o.start),
                "hall_name" to h.name, "cinema_name" to c.name, "cinema_address" to c.address),
            "evaluate" to mapOf("env" to e.env, "seat" to e.seat, "light" to e.light, "sound" to e.sound, "content" to e.content)
        )
    }
    on("profile/post_movie_evaluate") { st, r ->
        val o = ownOrder(st, user(st, r), r.str("order_id"))
        if (o.status !in listOf(13, 15, 16)) fail(0, "观影结束后才能评价")
        if (o.evaluation != null) fail(0, "您已评价过该订单")
        val stars = listOf("evn", "seat", "light", "sound").map { r.int(it, 0).takeIf { s -> s in 1..5 } ?: fail(0, "请为每一项打分") }
        if (r.str("content").isEmpty()) fail(0, "请填写评价内容")
        o.evaluation = Evaluation(stars[0], stars[1], stars[2], stars[3], r.str("content"))
        Ok(pageJson(Page(listOf(o), 1, 10), "orders", listOf(orderJson(st, o))), "评价成功")
    }

    on("pay/systemPay") { st, r ->
        val o = payableOrder(st, r)
        if (o.payable.signum() > 0) fail(0, "订单还需支付${money(o.payable)}元，请选择其他支付方式")
        st.pay(o, "优惠券抵扣")
        Ok(null, "支付成功")
    }
    on("pay/wechat") { st, r ->
        val o = payableOrder(st, r)
        val time = st.now().toString()
        // The sign here is plain text built from the order id and time, and appid and partnerid
        // are fixed values. A WeChat Pay request needs a signature computed over these fields with
        // a merchant key, so the WeChat app would not carry out a real payment with this data.
        mapOf("appid" to "wx-local", "partnerid" to "1000000001", "prepayid" to "prepay_${o.tradeId}", "timestamp" to time,
            "noncestr" to Random.nextLong().toString(16), "package" to "Sign=WXPay", "sign" to "local-${o.tradeId}-$time",
            "order_id" to o.tradeId)
    }
    on("pay/alipay") { st, r ->
        val o = payableOrder(st, r)
        val time = st.now().toString()
        // The order string ends with the fixed word "local" as its sign, and app_id is a fixed
        // value. An Alipay app payment needs an order string signed with the merchant's private
        // key, so the Alipay SDK would not complete a payment with this one.
        mapOf("app_id" to "2021000000000000", "timestamp" to time, "sign" to "local-${o.tradeId}-$time", "order_id" to o.tradeId,
            "order_string" to "app_id=2021000000000000&out_trade_no=${o.tradeId}&total_amount=${money(o.payable)}&sign=local")
    }

    on("device/status") { st, r -> (st.devices[r.int("hall_id", -1)] ?: fail(0, "影厅不存在")).json(st) }
    on("device/control") { st, r ->
        val a = user(st, r)
        val hallId = r.int("hall_id", -1)
        val d = st.devices[hallId] ?: fail(0, "影厅不存在")
        val o = st.orders[r.str("trade_id")]?.takeIf { it.userId == a.userId && it.hallId == hallId } ?: fail(0, "订单与影厅不匹配")
        st.refresh(o)
        if (o.status !in ACTIVE) fail(0, "订单已失效，无法控制设备")
        val data = r.json?.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
        when (r.str("cmd")) {
            "sound_volume" -> d.volume = value(data, 0..100)
            "air_condition_on" -> d.acOn = 1
            "air_condition_off" -> d.acOn = 0
            "air_condition_mode", "air_condition_temperature", "air_condition_wind_speed" -> {
                if (d.acOn == 0) fail(0, "请先打开空调")
                when (r.str("cmd")) {
                    "air_condition_mode" -> d.acMode = value(data, 0..3)
                    "air_condition_temperature" -> d.acTemp = value(data, 16..31)
                    else -> d.acWind = value(data, 0..3)
                }
            }
            "lamp_top_on" -> d.topOn = "1"
            "lamp_top_off" -> d.topOn = "0"
            "lamp_foot_on" -> d.footOn = "1"
            "lamp_foot_off" -> d.footOn = "0"
            "lamp_top_rbg", "lamp_top_rgb" -> d.topRgb = rgb(data)
            "lamp_foot_rbg", "lamp_foot_rgb" -> d.footRgb = rgb(data)
            else -> fail(0, "不支持的指令")
        }
        Ok(null, "指令已发送")
    }
    // Error codes, each with its own dialog in the app: 0 no order at this cinema (offers to book), 2 booked
    // another hall, 3 order over, 4 unpaid, 5 too early ("<minutes>#<HH:mm>"), 9 unknown hall.
    on("device/open") { st, r ->
        val a = user(st, r)
        val hallId = r.int("hall_id", -1)
        val (cinema, hall) = st.halls[hallId]?.takeIf { it.first.id == r.int("cinema_id", -1) } ?: fail(9, "未能识别该影厅，请联系店员")
        val orderId = r.str("order_id")
        val mine = st.orders.values.filter { it.userId == a.userId && it.cinemaId == cinema.id && (orderId.isEmpty() || it.tradeId == orderId) }
            .onEach { st.refresh(it) }
        val valid = mine.filter { it.status in ACTIVE }
        val o = valid.filter { it.hallId == hallId }.minByOrNull { it.start } ?: when {
            valid.isNotEmpty() -> st.halls.getValue(valid.first().hallId).second.name.let { fail(2, "您预订的是$it，请前往${it}扫码入场") }
            mine.any { it.status == 0 } -> fail(4, "您有未支付的订单，请先完成支付")
            mine.any { it.hallId == hallId && it.status in listOf(3, 13, 17) } -> fail(3, "该订单已结束或已退款")
            else -> fail(0, "您在${cinema.name}暂无可用订单，是否立即预订？")
        }
        val now = st.now()
        val enterAt = o.start - st.seed.timing.film_play_before_time * 60L
        if (now < enterAt) fail(5, "${(enterAt - now + 59) / 60}#${st.format(enterAt, "HH:mm")}")
        o.status = 11
        o.updated = now
        st.devices.getValue(hallId).apply { lockOpenedAt = now; playState = "1" }
        Ok(listOf(mapOf("trade_id" to o.tradeId, "trade_start_time" to o.start.toString(), "hall_name" to hall.name)), "开门成功")
    }
}
