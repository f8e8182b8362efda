// Stand-in for the app's backend (the app's SERVER_URL, e.g. http://localhost:18080/api/v2/): holds the users and RIAs of /backend-data.json and answers the app's ApiServer calls on them.
package standins

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.io.File
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class User(val networkId: String, val displayName: String, val email: String)

/** [userOfToken] turns an authtoken header into the network id it was issued for, or null. */
class BackendStandIn(private val userOfToken: (String) -> String?) : StandInServer("backend") {

    companion object {
        const val ADDITIONAL_REVIEWER = "Additional Reviewer Required"
    }

    private val lock = Any()
    private var loaded: JsonObject? = null

    /** Serial numbers of the tasks that were ended here, so they stay known (as no longer with anyone). */
    private val endedTasks = HashSet<String>()

    /** Reloads /backend-data.json, dropping every change made since. */
    fun reset() = synchronized(lock) {
        loaded = load()
        endedTasks.clear()
    }

    val users: List<User>
        get() = synchronized(lock) { data().getAsJsonArray("users").map { toUser(it.asJsonObject) } }

    /** The user with this network id (any case), or null. */
    fun user(networkId: String): User? = users.firstOrNull { it.networkId.equals(networkId, ignoreCase = true) }

    /** A copy of the RIA as the backend holds it now (the shape of models/Ria.kt), or null. */
    fun ria(riaId: String): JsonObject? = synchronized(lock) { findRia(riaId)?.deepCopy() }

    /** Ids of the RIAs whose open task is with [networkId], in the order UserTask pages them. */
    fun assignedTo(networkId: String): List<String> = synchronized(lock) { assigned(networkId).map { it.get("riaId").asString } }

    /** Ids of the RIAs [networkId] is associated with, in the order UserRIA pages them. */
    fun associatedWith(networkId: String): List<String> = synchronized(lock) { associated(networkId).map { it.get("riaId").asString } }

    /** The serial number of the RIA's open task, or null when it has none. */
    fun serialNumberOf(riaId: String): String? = synchronized(lock) { findRia(riaId)?.let(::taskOf)?.get("serialNumber")?.asString }

    override fun handle(request: Request) {
        val user = request.header("authtoken")?.let(userOfToken)
            ?: return request.error(401, "E001", "Access denied: missing or invalid authtoken, sign in again")
        val networkId = request.query["networkId"]
        if (networkId != null && !networkId.equals(user, ignoreCase = true)) {
            return request.error(401, "E001", "Access denied: the authtoken does not belong to $networkId")
        }
        val p = request.path
        val get = request.method == "GET"
        synchronized(lock) {
            when {
                get && p == listOf("UserTask") -> page(request, assigned(user))
                get && p == listOf("UserRIA") -> page(request, associated(user).map { it.get("riaDetail") })
                get && p.size == 2 && p[0] == "UserTask" -> oneTask(request, p[1], user)
                request.method == "PUT" && p.size == 4 && p[0] == "UserTask" && p[2] == "action" -> act(request, p[1], p[3], user)
                get && p.size == 3 && p[0] == "RIAInfo" && p[1] == "document" -> document(request, p[2], user)
                get && p.size == 3 && p[0] == "RIAInfo" && p[1] == "reviewers" -> reviewers(request, p[2])
                get && p == listOf("version", "android") -> version(request)
                else -> request.error(404, "E404", "No such endpoint: ${request.method} /${p.joinToString("/")}")
            }
        }
    }

    private fun page(request: Request, items: List<JsonElement>) {
        val page = request.query["page"]?.toIntOrNull() ?: 0
        val size = request.query["pageSize"]?.toIntOrNull() ?: 10
        if (page < 0 || size <= 0) return request.error(400, "E002", "page must be 0 or more and pageSize more than 0")
        val from = minOf(page.toLong() * size, items.size.toLong()).toInt()
        val slice = JsonArray().apply { items.drop(from).take(size).forEach { add(it) } }
        request.json(200, JsonObject().apply {
            add("responseModel", slice)
            addProperty("currentPage", page)
            addProperty("numberOfPages", (items.size + size - 1) / size)
            addProperty("pageSize", size)
        })
    }

    private fun oneTask(request: Request, serialNumber: String, user: String) {
        val ria = byTask(serialNumber)
        if (ria == null || !isWith(ria, user)) return notFoundOrNotWithYou(request, serialNumber, user)
        request.json(200, JsonObject().apply { add("responseModel", ria) })
    }

    private fun act(request: Request, serialNumber: String, action: String, user: String) {
        val ria = byTask(serialNumber)
        if (ria == null || !isWith(ria, user)) return notFoundOrNotWithYou(request, serialNumber, user)
        val task = taskOf(ria)!!
        if (task.getAsJsonArray("actions").none { it.asString == action }) {
            return request.error(400, "E003", "Action '$action' is not available for task $serialNumber")
        }
        var handedTo: User? = null
        if (action == ADDITIONAL_REVIEWER) {
            val wanted = request.query["additionalReviewer"].orEmpty()
            handedTo = this.user(wanted)
                ?: return request.error(400, "E006", "Unknown additional reviewer '$wanted'")
            if (handedTo.networkId.equals(user, ignoreCase = true)) {
                return request.error(400, "E006", "The additional reviewer must be someone else")
            }
        }

        val detail = ria.getAsJsonObject("riaDetail")
        val trails = detail.get("riaAuditTrails")?.takeIf { it.isJsonArray }?.asJsonArray
            ?: JsonArray().also { detail.add("riaAuditTrails", it) }
        trails.add(JsonObject().apply {
            addProperty("riaAuditTrailId", nextAuditTrailId())
            addProperty("userNetworkId", user)
            addProperty("displayName", this@BackendStandIn.user(user)?.displayName ?: user)
            addProperty("actionDate", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(Date()))
            addProperty("activityName", task.get("activityName").asString)
            addProperty("action", action)
            addProperty("comments", comment(request.body))
        })
        if (handedTo != null) task.addProperty("assignedUserAccount", handedTo.networkId)
        else {
            ria.add("userTask", JsonNull.INSTANCE)
            endedTasks.add(serialNumber)
        }

        request.json(200, JsonObject().apply {
            addProperty("riaId", ria.get("riaId").asString)
            addProperty("serialNumber", serialNumber)
            addProperty("action", action)
            addProperty("assignedUserAccount", handedTo?.networkId)
        })
    }

    private fun document(request: Request, documentId: String, user: String) {
        val riaId = request.query["riaId"] ?: return request.error(400, "E002", "riaId is required")
        val ria = findRia(riaId) ?: return request.error(404, "E007", "Unknown riaId $riaId")
        if (!isWith(ria, user) && !isReviewer(ria, user)) {
            return request.error(403, "A002", "RIA $riaId is not visible to $user")
        }
        val entry = ria.getAsJsonObject("riaDetail").getAsJsonArray("riaDocuments")
            .map { it.asJsonObject }
            .firstOrNull { it.get("documentId").asLong.toString() == documentId }
        val content = data().getAsJsonObject("documentContents").get(documentId)
        if (entry == null || content == null) {
            return request.error(404, "E008", "Document $documentId not found in RIA $riaId")
        }
        val document = entry.deepCopy().apply { add("document", content) }
        request.json(200, JsonObject().apply { add("responseModel", document) })
    }

    private fun reviewers(request: Request, searchCriteria: String) {
        val text = searchCriteria.trim()
        val found = JsonArray()
        users.filter { it.displayName.contains(text, ignoreCase = true) || it.networkId.contains(text, ignoreCase = true) }
            .forEach {
                found.add(JsonObject().apply {
                    addProperty("userNetworkId", it.networkId)
                    addProperty("userDisplayName", it.displayName)
                    addProperty("email", it.email)
                })
            }
        request.json(200, JsonObject().apply { add("responseModel", found) })
    }

    private fun version(request: Request) = request.json(200, JsonObject().apply {
        addProperty("type", "success")
        addProperty("code", 200)
        addProperty("title", "Latest Android version")
        add("results", JsonArray().apply {
            add(JsonObject().apply { addProperty("str_version", data().get("androidVersion").asString) })
        })
    })

    /** A task open with someone else, or ended, is A001; a serial number never seen is E004. */
    private fun notFoundOrNotWithYou(request: Request, serialNumber: String, user: String) =
        if (byTask(serialNumber) == null && serialNumber !in endedTasks) {
            request.error(404, "E004", "Invalid serialNumber $serialNumber")
        } else {
            request.error(409, "A001", "Task $serialNumber is no longer with $user")
        }

    /** The body is the comment as a JSON string literal; anything else is kept as sent. */
    private fun comment(body: String): String? {
        if (body.isBlank()) return null
        val parsed = try {
            gson.fromJson(body, JsonElement::class.java)
        } catch (e: RuntimeException) {
            return body
        }
        return if (parsed != null && parsed.isJsonPrimitive) parsed.asString else body
    }

    private fun nextAuditTrailId(): Long = rias().flatMap { ria ->
        ria.getAsJsonObject("riaDetail").get("riaAuditTrails")?.takeIf { it.isJsonArray }?.asJsonArray
            ?.map { it.asJsonObject.get("riaAuditTrailId").asLong } ?: emptyList()
    }.maxOrNull()?.plus(1) ?: 1L

    private fun data(): JsonObject = loaded ?: load().also { loaded = it }

    private fun rias(): List<JsonObject> = data().getAsJsonArray("rias").map { it.asJsonObject }

    private fun findRia(riaId: String): JsonObject? = rias().firstOrNull { it.get("riaId").asString == riaId }

    private fun byTask(serialNumber: String): JsonObject? = rias().firstOrNull { taskOf(it)?.get("serialNumber")?.asString == serialNumber }

    private fun taskOf(ria: JsonObject): JsonObject? = ria.get("userTask")?.takeIf { it.isJsonObject }?.asJsonObject

    private fun isWith(ria: JsonObject, user: String): Boolean =
        taskOf(ria)?.get("assignedUserAccount")?.asString.equals(user, ignoreCase = true)

    private fun isReviewer(ria: JsonObject, user: String): Boolean =
        ria.getAsJsonObject("riaDetail").getAsJsonArray("reviewers")
            .any { it.asJsonObject.get("userNetworkId").asString.equals(user, ignoreCase = true) }

    /** The user's tasks, newest first. */
    private fun assigned(user: String): List<JsonObject> =
        rias().filter { isWith(it, user) }.sortedByDescending { taskOf(it)!!.get("taskStartDate").asString }

    /** Associated: listed among the RIA's reviewers, the user's own tasks included. */
    private fun associated(user: String): List<JsonObject> = rias().filter { isReviewer(it, user) }

    private fun toUser(json: JsonObject) =
        User(json.get("networkId").asString, json.get("displayName").asString, json.get("email").asString)

    private fun load(): JsonObject {
        val stream: InputStream = BackendStandIn::class.java.getResourceAsStream("/backend-data.json")
            ?: File("stubs/servers/backend-data.json").takeIf { it.isFile }?.inputStream()
            ?: throw IllegalStateException("backend-data.json is neither on the class path nor in stubs/servers/")
        val data = stream.reader(Charsets.UTF_8).use { gson.fromJson(it, JsonObject::class.java) }
        // A RIA "basedOn" another is a copy of that one with its own fields laid over it.
        val rias = data.getAsJsonArray("rias").map { it.asJsonObject }
        val merged = JsonArray()
        rias.forEach { ria ->
            val base = ria.remove("basedOn")?.asString?.let { id -> rias.first { it.get("riaId").asString == id } }
            merged.add(if (base == null) ria else overlay(base.deepCopy(), ria))
        }
        data.add("rias", merged)
        return data
    }

    private fun overlay(target: JsonObject, fields: JsonObject): JsonObject {
        fields.entrySet().forEach { (name, value) ->
            val current = target.get(name)
            if (current is JsonObject && value is JsonObject) overlay(current, value) else target.add(name, value)
        }
        return target
    }
}
