// Local stand-in for the app's server: the seed data (stubserver/seed.json on the class path).
package stubserver

import com.google.gson.Gson

// Every field has a default, so Gson builds these through the no-argument constructor.
data class SeedCity(val city_code: Int = 0, val city: String = "", val longitude: Double = 0.0, val latitude: Double = 0.0)

data class SeedHall(val id: Int = 0, val name: String = "", val introduce: String = "", val price: String = "0.00")

data class SeedCinema(
    val id: Int = 0, val name: String = "", val address: String = "", val province: String = "", val city: String = "",
    val longitude: Double = 0.0, val latitude: Double = 0.0, val start: String = "00:00", val end: String = "24:00",
    val status: Int = 1, val introduce: String = "", val halls: List<SeedHall> = emptyList()
)

data class SeedFilm(
    val id: String = "", val film_name: String = "", val en_name: String = "", val clazz: String = "", val director: String = "",
    val actor: String = "", val language: String = "", val zone: String = "", val release_date: String = "", val length: Int = 100,
    val score: String = "", val viewer: Int = 0, val screenwriter: String = "", val introduction: String = "", val status: Int = 1,
    val is_new: String = "0", val price: String = "0.00"
) {
    val year get() = release_date.take(4)
}

data class SeedFilmTypes(val type: List<String> = emptyList(), val zone: List<String> = emptyList(), val year: List<Int> = emptyList())

data class SeedBanner(
    val id: Int = 0, val position: String = "1", val title: String = "", val subtitle: String = "", val pic: String = "",
    val content_url: String = "", val content_url_type: String = "1"
)

data class SeedDetail(
    val film_id: String = "", val title: String = "", val subtitle: String = "", val tips: String = "", val pic: String = "",
    val content_url: String = "", val content_url_type: Int = 2
)

data class SeedRanking(val id: String = "", val ranking_name: String = "", val items: List<SeedDetail> = emptyList())

data class SeedPlate(
    val id: String = "", val plate_name: String = "", val plate_title: String = "", val plate_subtitle: String = "",
    val style_type: Int = 3, val title_bg: String = "", val details: List<SeedDetail> = emptyList(),
    val rankings: List<SeedRanking> = emptyList()
)

data class SeedCoupon(
    val name: String = "", val type: Int = 1, val money: String = "0", val preferential: String = "", val satisfy: Double = 0.0,
    val status: Int = 2, val start_days: Int = 0, val end_days: Int = 30, val remarks: List<String> = emptyList()
)

data class SeedMessage(val type: Int = 1, val title: String = "", val content: String = "")
data class SeedSystemNotice(val content: String = "")
data class SeedRecommendNotice(
    val title: String = "", val subtitle: String = "", val image: String = "", val content_url: String = "", val content_url_type: Int = 1
)

data class SeedSplash(val id: Int = 0, val image: String = "", val title: String = "", val action_content: String = "", val type: Int = 1)
data class SeedQrcode(val activity_id: String = "", val content: String = "")

data class SeedAccount(
    val mobile: String = "", val nickname: String = "", val gender: Int = 0, val birthday: String = "", val banned: Boolean = false,
    val wx_openid: String = "", val wx_nickname: String = ""
)

data class SeedTiming(val advert_time: Int = 5, val film_play_before_time: Int = 10, val film_play_after_time: Int = 10, val pay_minutes: Int = 15)

data class SeedVersion(
    var version_code: Int = 0, var versionCode: String = "", var content: String = "", var upgrade_way: Int = 0,
    var apk: String = "app-release.apk", var update_time: Int = 0
)

data class Seed(
    val cities: List<SeedCity> = emptyList(), val cinemas: List<SeedCinema> = emptyList(), val films: List<SeedFilm> = emptyList(),
    val film_types: SeedFilmTypes = SeedFilmTypes(), val hot_keywords: List<String> = emptyList(),
    val banners: List<SeedBanner> = emptyList(), val plates: List<SeedPlate> = emptyList(), val coupons: List<SeedCoupon> = emptyList(),
    val messages: List<SeedMessage> = emptyList(), val system_notices: List<SeedSystemNotice> = emptyList(),
    val recommend_notices: List<SeedRecommendNotice> = emptyList(), val splash: List<SeedSplash> = emptyList(),
    val qrcode_activities: List<SeedQrcode> = emptyList(), val accounts: List<SeedAccount> = emptyList(),
    val timing: SeedTiming = SeedTiming(), val version: SeedVersion = SeedVersion()
) {
    companion object {
        /** Reads the data file, with "{base}" replaced by the server's base URL. */
        fun load(base: String): Seed {
            val stream = Seed::class.java.getResourceAsStream("/stubserver/seed.json") ?: error("stubserver/seed.json not on the class path")
            val text = stream.use { it.readBytes().toString(Charsets.UTF_8) }.replace("{base}", base)
                .replace("{base_q}", java.net.URLEncoder.encode(base, "UTF-8")) // a URL inside a route query
            return Gson().fromJson(text, Seed::class.java)
        }
    }
}
