// Stand-in for the push-notification service (the app's MOUTS_SERVER_URL, e.g. http://localhost:18081/push/v1/): POST user keeps the FCM token of each network id.
package standins

import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap

class PushStandIn : StandInServer("push") {

    private val tokens = ConcurrentHashMap<String, String>()

    fun tokenOf(networkId: String): String? = tokens[networkId]

    fun reset() = tokens.clear()

    override fun handle(request: Request) {
        if (request.method != "POST" || request.path != listOf("user")) {
            return request.json(404, reply("error", "No such endpoint: ${request.method} /${request.path.joinToString("/")}"))
        }
        val fields = fields(request) ?: return request.json(400, reply("error", "The body is neither JSON nor a form"))
        val networkId = fields["str_net_id"]
        val token = fields["str_fcm_token"]
        if (networkId.isNullOrBlank() || token.isNullOrBlank()) {
            return request.json(400, reply("error", "str_net_id and str_fcm_token are required"))
        }
        tokens[networkId] = token
        request.json(200, reply("success", "Token registered for $networkId"))
    }

    /** The body's fields, read as JSON when it is JSON and as a form otherwise. */
    private fun fields(request: Request): Map<String, String>? {
        val body = request.body.trim()
        val json = request.header("Content-Type").orEmpty().contains("json") || body.startsWith("{")
        if (!json) return parseForm(body)
        val obj: JsonObject? = try {
            gson.fromJson(body, JsonObject::class.java)
        } catch (e: RuntimeException) {
            null
        }
        return obj?.entrySet()?.filter { it.value.isJsonPrimitive }?.associate { it.key to it.value.asString }
    }

    private fun reply(type: String, message: String) = JsonObject().apply {
        addProperty("type", type)
        addProperty("message", message)
    }
}
