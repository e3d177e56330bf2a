// Local stand-in for the app's server: an HTTP server on the loopback address that answers the app's
// api/v2 calls from in-memory state seeded from seed.json, and serves its web pages, images and apk.
package stubserver

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

typealias ApiHandler = (State, Req) -> Any?

object LocalServer {
    private var server: HttpServer? = null
    private var baseUrl = ""
    private var current: State? = null
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val routes = HashMap<String, ApiHandler>()
    private val images = HashMap<String, ByteArray>()

    /** What the server holds now; reset() replaces it. */
    val state: State get() = current ?: error("LocalServer.start() first")

    init {
        catalogRoutes()
        accountRoutes()
        orderRoutes()
    }

    internal fun on(path: String, handler: ApiHandler) {
        routes["api/v2/$path"] = handler
    }

    /** Starts the server once (per class loader), points the app at it and returns its base URL. */
    @Synchronized
    fun start(): String {
        if (server == null) {
            if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true")
            val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            s.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "local-server").apply { isDaemon = true } }
            s.createContext("/") { ex -> serve(ex) }
            // The dispatcher thread takes the daemon flag of the thread that starts it.
            Thread { s.start() }.apply { isDaemon = true; start(); join() }
            server = s
            baseUrl = "http://localhost:${s.address.port}/"
            current = State(Seed.load(baseUrl), baseUrl)
        }
        System.setProperty("obvenia.base_url", baseUrl)
        return baseUrl
    }

    /** Drops every change and seeds the state again from the data file. */
    @Synchronized
    fun reset() {
        start()
        current = State(Seed.load(baseUrl), baseUrl)
    }

    private fun serve(ex: HttpExchange) {
        try {
            val req = Req.read(ex)
            val path = req.path
            when {
                path.startsWith("api/") -> api(ex, req)
                path.startsWith("pages/") -> page(ex, path.removePrefix("pages/"), req.str("code"))
                path.startsWith("img/") && path.endsWith(".png") -> send(ex, 200, "image/png", image(path.removePrefix("img/")))
                path == "files/${state.version.apk}" -> send(ex, 200, "application/vnd.android.package-archive", apk())
                path.startsWith("uploads/") && state.uploads.containsKey(path.removePrefix("uploads/")) ->
                    send(ex, 200, "image/jpeg", state.uploads.getValue(path.removePrefix("uploads/")))
                else -> send(ex, 404, "text/plain", "Not Found".toByteArray())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            send(ex, 500, "text/plain", e.toString().toByteArray())
        } finally {
            ex.close()
        }
    }

    private fun api(ex: HttpExchange, req: Req) {
        val handler = routes[req.path] ?: return send(ex, 404, "text/plain", "Not Found".toByteArray())
        var code = 1
        var msg = "success"
        var data: Any? = null
        val st: State
        synchronized(this) {
            st = state
            try {
                when (val result = handler(st, req)) {
                    is Ok -> { data = result.data; msg = result.msg }
                    else -> data = result
                }
            } catch (e: ApiError) {
                code = e.code
                msg = e.message
            }
        }
        val body = linkedMapOf("code" to code, "msg" to msg, "data" to data, "timestamp" to st.now())
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(body).toByteArray())
    }

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private val titles = mapOf(
        "service.html" to "用户服务协议", "policy.html" to "隐私政策", "help.html" to "帮助中心", "shop.html" to "门店活动",
        "explain.html" to "优惠券使用说明", "introduce.html" to "关于我们", "cooperation.html" to "合作加盟",
        "hand_account.html" to "账号转让说明", "cancel.html" to "账号注销协议", "discount.php" to "领取优惠券"
    )

    private fun page(ex: HttpExchange, name: String, code: String) {
        val title = titles[name] ?: return send(ex, 404, "text/plain", "Not Found".toByteArray())
        val extra = if (name == "discount.php" && code.isNotEmpty()) "<p>优惠码：${escape(code)}</p>" else ""
        val html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head>" +
            "<body><h1>$title</h1>$extra<p>本页面由本地服务提供。</p></body></html>"
        send(ex, 200, "text/html; charset=utf-8", html.toByteArray())
    }

    private fun escape(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    /** A 16x16 PNG in one colour picked from the name. */
    private fun image(name: String): ByteArray = synchronized(images) {
        images.getOrPut(name) { pngBytes(java.awt.Color.HSBtoRGB((name.hashCode() and 0xffff) / 65535f, 0.5f, 0.85f)) }
    }

    /** A tiny zip standing for the apk the version entry names. */
    fun apk(): ByteArray {
        // The bytes served as the apk are a zip that holds only README.txt. An installable Android
        // package must contain at least an AndroidManifest.xml and a signature, so Android's
        // package installer would reject this file. Only its MD5, which versions/get_version_info
        // reports, matches what is downloaded.
        val out = java.io.ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            val entry = ZipEntry("README.txt").apply { time = 0 }
            zip.putNextEntry(entry)
            zip.write("version ${state.version.versionCode} (${state.version.version_code})\n".toByteArray())
            zip.closeEntry()
        }
        return out.toByteArray()
    }
}
