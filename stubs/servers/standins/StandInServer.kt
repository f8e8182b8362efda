// Shared plumbing of the stand-in servers: one JDK HttpServer on the port and base path of a URL, plus small request and reply helpers.
package standins

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal val gson: Gson = GsonBuilder().serializeNulls().create()

/** Decodes `a=1&b=x%20y` (a query string or a form body); the last value of a repeated name wins. */
internal fun parseForm(raw: String?): Map<String, String> {
    if (raw.isNullOrEmpty()) return emptyMap()
    return raw.split('&').filter { it.isNotEmpty() }.associate { pair ->
        val eq = pair.indexOf('=')
        val name = if (eq < 0) pair else pair.substring(0, eq)
        val value = if (eq < 0) "" else pair.substring(eq + 1)
        URLDecoder.decode(name, Charsets.UTF_8) to URLDecoder.decode(value, Charsets.UTF_8)
    }
}

/** Percent-decodes one path segment; unlike a form, a '+' in a path is a plus. */
internal fun decodePathSegment(segment: String): String =
    URLDecoder.decode(segment.replace("+", "%2B"), Charsets.UTF_8)

internal fun escapeHtml(text: String): String =
    text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

class Request internal constructor(private val exchange: HttpExchange, val path: List<String>) {
    val method: String get() = exchange.requestMethod
    val query: Map<String, String> by lazy { parseForm(exchange.requestURI.rawQuery) }
    val body: String by lazy { exchange.requestBody.readBytes().toString(Charsets.UTF_8) }

    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)

    fun respond(status: Int, text: String, contentType: String) {
        val bytes = text.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
    }

    fun json(status: Int, element: JsonElement) = respond(status, gson.toJson(element), "application/json; charset=utf-8")

    fun html(status: Int, title: String, bodyHtml: String) = respond(
        status,
        "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>${escapeHtml(title)}</title></head>" +
            "<body><h1>${escapeHtml(title)}</h1>$bodyHtml</body></html>",
        "text/html; charset=utf-8")

    fun redirect(location: String) {
        exchange.responseHeaders.set("Location", location)
        respond(302, "", "text/plain")
    }

    /** The backend's error body, as models/ResponseError.kt reads it. */
    fun error(status: Int, code: String, message: String) = json(status, JsonObject().apply {
        addProperty("applicationErrorCode", code)
        addProperty("applicationErrorMessage", message)
        add("applicationStackTrace", JsonNull.INSTANCE)
    })
}

abstract class StandInServer(private val name: String) {
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** The URL it was started on, or null while stopped. */
    private var url: String? = null

    /** Serves on the port and base path of [url]; does nothing if already serving that URL. */
    @Synchronized
    fun start(url: String) {
        if (server != null && url == this.url) return
        stop()
        val parsed = URL(url)
        val basePath = if (parsed.path.endsWith("/")) parsed.path else parsed.path + "/"
        val port = if (parsed.port == -1) parsed.defaultPort else parsed.port
        val http = HttpServer.create(InetSocketAddress(parsed.host, port), 0)
        val pool = Executors.newCachedThreadPool { task -> Thread(task, "standin-$name").apply { isDaemon = true } }
        http.createContext(basePath) { exchange -> dispatch(exchange, basePath) }
        http.executor = pool
        // The server's dispatcher thread takes the daemon flag of the thread that starts it: a daemon
        // one lets a test JVM end even if stop() is never called.
        val starter = Thread { http.start() }.apply { isDaemon = true }
        starter.start()
        starter.join()
        server = http
        executor = pool
        this.url = url
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
        url = null
    }

    protected abstract fun handle(request: Request)

    private fun dispatch(exchange: HttpExchange, basePath: String) {
        try {
            val rawPath = exchange.requestURI.rawPath
            val rest = if (rawPath.startsWith(basePath)) rawPath.substring(basePath.length) else ""
            val segments = try {
                rest.split('/').filter { it.isNotEmpty() }.map(::decodePathSegment)
            } catch (e: IllegalArgumentException) {
                null
            }
            val request = Request(exchange, segments ?: emptyList())
            try {
                if (segments == null) request.error(400, "E002", "Badly encoded path: $rawPath")
                else handle(request)
            } catch (e: IllegalArgumentException) {
                request.error(400, "E002", "Bad request: ${e.message}")
            } catch (e: Exception) {
                request.error(500, "E500", "$name stand-in failed: $e")
            }
        } catch (e: Exception) {
            // The reply could not be sent (e.g. it was already under way); closing ends the exchange.
        } finally {
            exchange.close()
        }
    }
}
