// Local stand-in for the app's server: read-only catalogue calls (splash, version, cities, cinemas, films,
// search, banners, hot-tab plates and rankings, QR activities) and the statistics sink.
package stubserver

import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.math.BigDecimal
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/** Metres between two points given as longitude, latitude. */
fun distance(lng1: Double, lat1: Double, lng2: Double, lat2: Double): Double {
    val rad = Math.PI / 180
    val a = sin((lat2 - lat1) * rad / 2).pow(2) + cos(lat1 * rad) * cos(lat2 * rad) * sin((lng2 - lng1) * rad / 2).pow(2)
    return 2 * 6371000.0 * asin(sqrt(a))
}

fun cinemaJson(c: SeedCinema, distance: String) = linkedMapOf(
    "id" to c.id, "name" to c.name, "address" to c.address, "location" to "${c.longitude},${c.latitude}",
    "province" to c.province, "city" to c.city, "distance" to distance, "longitude" to c.longitude, "latitude" to c.latitude,
    "bussiness_start_time" to c.start, "bussiness_end_time" to c.end, "status" to c.status
)

/** Fits both FilmDetail and SearchMovieFilm (Gson reads numbers into String fields and back). */
fun filmJson(st: State, f: SeedFilm, fav: Boolean, price: String) = linkedMapOf(
    "id" to f.id, "film_name" to f.film_name, "film_en_name" to f.en_name, "clazz" to f.clazz, "director" to f.director,
    "actor" to f.actor, "screenwriter" to f.screenwriter, "language" to f.language, "zone" to f.zone,
    "release_date" to f.release_date, "length" to f.length, "score" to f.score, "viewer" to f.viewer,
    "introduction" to f.introduction, "image_url" to st.poster(f), "ht_price" to price, "fav_status" to if (fav) 1 else 0,
    "status" to f.status, "is_new" to f.is_new
)

private fun detailJson(st: State, d: SeedDetail, key: String, i: Int): Map<String, Any> {
    val f = st.films[d.film_id]
    val onSale = f == null || f.status == 1
    return linkedMapOf(
        "id" to (f?.id ?: "$key-${i + 1}"), "title" to d.title.ifEmpty { f?.film_name ?: "" },
        "subtitle" to d.subtitle.ifEmpty { f?.en_name ?: "" }, "tips" to d.tips.ifEmpty { f?.score?.let { "${it}分" } ?: "" },
        "pic_url" to d.pic.ifEmpty { st.poster(f) },
        "content_url" to d.content_url.ifEmpty { if (f != null) "/movie/detail?film_id=${f.id}" else "" },
        "content_url_type" to d.content_url_type, "film_status" to if (onSale) "1" else "0",
        "sell_status" to if (f != null && onSale) "1" else "0", "sort" to i + 1, "type" to 1
    )
}

internal fun LocalServer.catalogRoutes() {
    on("filmSort/startScreen") { st, _ ->
        st.seed.splash.map {
            mapOf("id" to it.id, "image_url" to it.image, "image_url_xs" to it.image, "title" to it.title,
                "action_content" to it.action_content, "type" to it.type)
        }
    }
    on("versions/get_version_info") { st, _ ->
        val v = st.version
        val md5 = java.security.MessageDigest.getInstance("MD5").digest(apk()).joinToString("") { "%02x".format(it) }
        mapOf("version_code" to v.version_code, "versionCode" to v.versionCode, "content" to v.content,
            "upgrade_way" to v.upgrade_way, "url" to st.base + "files/" + v.apk, "md5" to md5,
            "specify_source_version" to "", "update_time" to v.update_time)
    }
    on("cinema/cities") { st, _ ->
        mapOf("cities" to st.seed.cities.map {
            mapOf("city_code" to it.city_code, "city" to it.city, "location" to "${it.longitude},${it.latitude}",
                "longitude" to it.longitude.toString(), "latitude" to it.latitude.toString(), "isChecked" to false)
        })
    }
    on("cinema/nearby") { st, r ->
        val city = st.seed.cities.find { it.city_code == r.int("city_id", 0) } ?: st.seed.cities.first()
        val centre = r.str("center").split(",").mapNotNull { it.trim().toDoubleOrNull() }
        val (lng, lat) = if (centre.size == 2) centre[0] to centre[1] else city.longitude to city.latitude
        val radius = r.int("radius", 0)
        val keywords = r.str("keywords")
        val found = st.seed.cinemas
            .filter { keywords.isEmpty() || it.name.contains(keywords) || it.address.contains(keywords) }
            .map { it to distance(lng, lat, it.longitude, it.latitude) }
            .filter { radius <= 0 || it.second <= radius }.sortedBy { it.second }
        // Often used: the cinemas of the caller's orders, newest first (only in the plain listing).
        val user = st.userOf(r.token)
        val usedIds = if (user == null || keywords.isNotEmpty()) emptyList()
        else st.orders.values.filter { it.userId == user.userId }.sortedByDescending { it.created }.map { it.cinemaId }.distinct()
        val often = usedIds.mapNotNull { id -> found.find { it.first.id == id } }
        val page = Page(found - often, r.int("page", 1), r.int("limit", 20))
        mapOf(
            "often_use_store" to if (page.page == 1) often.map { cinemaJson(it.first, "%.0f".format(it.second)) } else emptyList(),
            "other_store" to mapOf("cinemas" to page.items.map { cinemaJson(it.first, "%.0f".format(it.second)) },
                "total_count" to page.total, "total_pages" to page.pages)
        )
    }
    on("cinema/detail") { st, r -> cinemaJson(st.cinemas[r.int("cinema_id", -1)] ?: fail(0, "影院不存在"), "") }
    on("cinema/hallTimes") { st, r ->
        val c = st.cinemas[r.int("cinema_id", -1)] ?: fail(0, "请先选择影院")
        val t = st.seed.timing
        val items = c.halls.map { h ->
            val busy = st.orders.values.filter { it.hallId == h.id }.onEach { st.refresh(it) }.filter { it.status in listOf(0, 1, 11) }
            mapOf("hall_id" to h.id, "times" to busy.map { mapOf("start_time" to it.start.toString(), "end_time" to it.end.toString()) })
        }
        val days = (0..2).map {
            mapOf("date_time" to st.format(st.now() + it * 86400L, "yyyy-MM-dd"), "bussiness_start_time" to c.start,
                "bussiness_end_time" to c.end)
        }
        linkedMapOf("advert_time" to t.advert_time, "film_play_before_time" to t.film_play_before_time,
            "film_play_after_time" to t.film_play_after_time, "film_play_default_time" to (st.films[r.str("film_id")]?.length ?: 120),
            "bussiness_start_time" to c.start, "bussiness_end_time" to c.end, "items" to items, "bussiness_time" to days)
    }
    on("film/detail") { st, r ->
        val f = st.films[r.str("film_id")] ?: fail(0, "影片不存在")
        val user = st.userOf(r.token) ?: st.accounts.values.find { it.userId == r.str("member_id") }
        val halls = st.cinemas[r.int("cinema_id", -1)]?.halls ?: emptyList()
        val price = halls.minOfOrNull { BigDecimal(it.price) }?.let { money(it) } ?: f.price
        filmJson(st, f, user?.favorites?.contains(f.id) == true, price)
    }
    on("movies/search/keywords/hot") { st, _ -> st.seed.hot_keywords }
    on("movies/get_film_type") { st, _ -> st.seed.film_types }
    on("movies/search/results") { st, r ->
        val title = r.str("title").lowercase()
        val (type, zone, year) = Triple(r.str("type"), r.str("zone"), r.str("year"))
        val films = st.seed.films.filter {
            (title.isEmpty() || it.film_name.lowercase().contains(title) || it.en_name.lowercase().contains(title)) &&
                (type.isEmpty() || it.clazz.split(",").contains(type)) && (zone.isEmpty() || it.zone == zone) &&
                (year.isEmpty() || it.year == year)
        }
        val favs = st.userOf(r.token)?.favorites ?: emptyList<String>()
        val page = Page(films, r.int("page", 1), r.int("page_size", 10))
        mapOf("total_count" to page.total, "total_pages" to page.pages,
            "films" to page.items.map { filmJson(st, it, it.id in favs, it.price) })
    }
    on("FilmSort/bannerList") { st, r ->
        st.seed.banners.filter { r.str("position").isEmpty() || it.position == r.str("position") }.map {
            mapOf("id" to it.id, "title" to it.title, "subtitle" to it.subtitle, "describe" to it.subtitle, "tips" to "",
                "pic_url" to it.pic, "type" to it.position.toInt(),
                // a page address in the query is encoded, or its ':' would end the route's scheme
                "content_url" to it.content_url.replace(Regex("(?<=url=).*")) { m -> java.net.URLEncoder.encode(m.value, "UTF-8") },
                "content_url_type" to it.content_url_type)
        }
    }
    on("wellReceived/getPlateList") { st, r ->
        val page = Page(st.seed.plates, r.int("page", 1), r.int("limit", 20))
        mapOf("items" to page.items.map {
            mapOf("id" to it.id, "plate_name" to it.plate_name, "plate_title" to it.plate_title,
                "plate_subtitle" to it.plate_subtitle, "sort" to st.seed.plates.indexOf(it) + 1, "style_type" to it.style_type,
                "title_bg_url" to it.title_bg)
        }, "limit" to page.size, "page" to page.page, "pageSize" to page.pages, "total" to page.total)
    }
    on("wellReceived/getPlateDetail") { st, r ->
        val plate = st.seed.plates.find { it.id == r.str("plate_id") } ?: fail(0, "板块不存在")
        plate.details.mapIndexed { i, d -> detailJson(st, d, plate.id, i) }
    }
    on("wellReceived/getRankingListByPlateId") { st, r ->
        val plate = st.seed.plates.find { it.id == r.str("plate_id") } ?: fail(0, "板块不存在")
        plate.rankings.mapIndexed { i, k ->
            mapOf("id" to k.id, "ranking_name" to k.ranking_name, "sort" to i + 1,
                "items" to k.items.mapIndexed { j, d -> detailJson(st, d, k.id, j) })
        }
    }
    on("filmSort/rankingList") { st, _ ->
        st.seed.plates.flatMap { it.rankings }.map { mapOf("id" to (it.id.toIntOrNull() ?: 0), "plate_name" to it.ranking_name) }
    }
    on("filmSort/rankingFilmList") { st, r ->
        val ranking = st.seed.plates.flatMap { it.rankings }.find { it.id == r.str("ranking_id") } ?: fail(0, "榜单不存在")
        val page = Page(ranking.items.mapNotNull { st.films[it.film_id] }, r.int("page", 1), r.int("page_size", 10))
        mapOf("total_count" to page.total, "total_page" to page.pages, "info" to page.items.map {
            mapOf("id" to it.id, "tips" to "${it.score}分", "title" to it.film_name, "actor" to it.actor,
                "content_url" to "/movie/detail?film_id=${it.id}", "pic_url" to st.poster(it), "film_price" to it.price)
        })
    }
    on("qrcode") { st, r ->
        val activity = st.seed.qrcode_activities.find { it.activity_id == r.str("activity_id") } ?: fail(0, "活动不存在或已结束")
        mapOf("content" to activity.content)
    }
    on("statistics/index") { st, r ->
        val data = r.str("data")
        st.statistics += try { JsonParser.parseString(data) } catch (e: Exception) { JsonPrimitive(data) }
        null
    }
}
