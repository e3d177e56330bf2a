// Local stand-in for the app's server: request parsing (query, form, multipart, JSON), errors, paging.
package stubserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import java.io.ByteArrayOutputStream
import java.net.URLDecoder

class Upload(val fileName: String, val contentType: String, val bytes: ByteArray)

/** One request: query and body fields are merged (body wins); JSON bodies are also kept whole. */
class Req(val method: String, val path: String, val token: String, val fields: Map<String, String>,
          val files: Map<String, Upload>, val json: JsonObject?) {
    fun str(key: String) = fields[key]?.trim() ?: ""
    fun int(key: String, default: Int) = str(key).toIntOrNull() ?: default

    companion object {
        fun read(ex: HttpExchange): Req {
            val fields = LinkedHashMap<String, String>()
            ex.requestURI.rawQuery?.let { fields.putAll(parseForm(it)) }
            val body = ex.requestBody.readBytes()
            val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
            val files = HashMap<String, Upload>()
            var json: JsonObject? = null
            when {
                type.startsWith("application/x-www-form-urlencoded") -> fields.putAll(parseForm(String(body, Charsets.UTF_8)))
                type.startsWith("multipart/form-data") -> parseMultipart(body, type, fields, files)
                type.startsWith("application/json") && body.isNotEmpty() -> {
                    json = JsonParser.parseString(String(body, Charsets.UTF_8)).asJsonObject
                    json.entrySet().forEach { (k, v) -> fields[k] = if (v.isJsonPrimitive) v.asString else v.toString() }
                }
            }
            val token = ex.requestHeaders.getFirst("AuthToken")?.takeIf { it.isNotEmpty() } ?: fields["auth_token"] ?: ""
            return Req(ex.requestMethod, ex.requestURI.path.trimStart('/'), token, fields, files, json)
        }

        fun parseForm(text: String): Map<String, String> = text.split('&').filter { it.isNotEmpty() }.associate {
            val i = it.indexOf('=')
            val k = if (i < 0) it else it.substring(0, i)
            val v = if (i < 0) "" else it.substring(i + 1)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

        private fun parseMultipart(body: ByteArray, type: String, fields: MutableMap<String, String>, files: MutableMap<String, Upload>) {
            val boundary = ("--" + type.substringAfter("boundary=").trim('"', ' ')).toByteArray()
            var pos = indexOf(body, boundary, 0)
            while (pos >= 0) {
                val start = pos + boundary.size + 2 // skip the boundary and its CRLF
                val next = indexOf(body, boundary, start)
                if (next < 0 || start >= body.size) break
                val headEnd = indexOf(body, "\r\n\r\n".toByteArray(), start)
                if (headEnd in 0 until next) {
                    val head = String(body, start, headEnd - start, Charsets.UTF_8)
                    val data = body.copyOfRange(headEnd + 4, next - 2) // part data ends with CRLF
                    val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: ""
                    val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
                    val partType = Regex("(?i)content-type:\\s*(\\S+)").find(head)?.groupValues?.get(1) ?: ""
                    if (fileName != null) files[name] = Upload(fileName, partType, data)
                    else fields[name] = String(data, Charsets.UTF_8).trim('"')
                }
                pos = next
            }
        }

        private fun indexOf(data: ByteArray, what: ByteArray, from: Int): Int {
            outer@ for (i in from..data.size - what.size) {
                for (j in what.indices) if (data[i + j] != what[j]) continue@outer
                return i
            }
            return -1
        }
    }
}

/** Ends a handler with an envelope carrying this code and message (and no data). */
class ApiError(val code: Int, override val message: String) : RuntimeException(message)

fun fail(code: Int, msg: String): Nothing = throw ApiError(code, msg)

/** A handler result with its own message (plain results get "success"). */
class Ok(val data: Any?, val msg: String)

/** Pages are 1-based; pages = number of pages; size falls back to 10. */
class Page<T>(all: List<T>, page: Int, size: Int) {
    val size = if (size > 0) size else 10
    val page = if (page > 0) page else 1
    val total = all.size
    val pages = (total + this.size - 1) / this.size
    val items = all.drop((this.page - 1) * this.size).take(this.size)
}

fun pngBytes(rgb: Int): ByteArray {
    val img = java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB)
    for (x in 0 until 16) for (y in 0 until 16) img.setRGB(x, y, rgb)
    return ByteArrayOutputStream().also { javax.imageio.ImageIO.write(img, "png", it) }.toByteArray()
}
