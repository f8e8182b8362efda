// Stand-in for the sign-in service (OAuth2 / OpenID Connect, e.g. http://localhost:18082/oauth2/): authorize hands out one-time codes to known users, token trades a code for an HMAC-signed id_token, logout signs out.
package standins

import com.google.gson.JsonObject
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** [findUser] looks a user up by network id (any case). */
class SsoStandIn(private val findUser: (String) -> User?) : StandInServer("sso") {

    companion object {
        const val TOKEN_SECONDS = 12 * 60 * 60L
    }

    private class Grant(val user: User, val clientId: String?, val redirectUri: String)

    private val random = SecureRandom()
    /**
     * The HMAC key is random for each instance, so only userOf on this same object can check the
     * tokens it signs; OpenID Connect providers publish keys that clients use to check tokens
     * themselves.
     */
    private val key = ByteArray(32).also { random.nextBytes(it) }
    private val codes = ConcurrentHashMap<String, Grant>()
    private val base64Url = Base64.getUrlEncoder().withoutPadding()

    /** Forgets every code not yet traded; tokens already issued stay valid. */
    fun reset() = codes.clear()

    /** A signed id_token for a known user, as POST token would issue it. */
    fun tokenFor(networkId: String): String =
        tokenFor(findUser(networkId) ?: throw IllegalArgumentException("Unknown user $networkId"))

    /** The network id (SAMAccountName) of a token this service signed and that has not expired, else null. */
    fun userOf(token: String): String? {
        val parts = token.split('.')
        if (parts.size != 3) return null
        val expected = sign("${parts[0]}.${parts[1]}").toByteArray(Charsets.US_ASCII)
        if (!MessageDigest.isEqual(expected, parts[2].toByteArray(Charsets.US_ASCII))) return null
        val claims = try {
            gson.fromJson(String(Base64.getUrlDecoder().decode(parts[1]), Charsets.UTF_8), JsonObject::class.java)
        } catch (e: RuntimeException) {
            return null
        }
        val expires = claims?.get("exp")?.asLong ?: return null
        if (expires < System.currentTimeMillis() / 1000) return null
        return claims.get("SAMAccountName")?.asString
    }

    override fun handle(request: Request) {
        when {
            request.method == "GET" && request.path == listOf("authorize") -> authorize(request)
            request.method == "POST" && request.path == listOf("token") -> token(request)
            request.method == "GET" && request.path == listOf("logout") ->
                request.html(200, "You are signed out", "<p>You are signed out. You can close this page.</p>")
            else -> request.json(404, oauthError("not_found", "No such endpoint: ${request.method} /${request.path.joinToString("/")}"))
        }
    }

    private fun authorize(request: Request) {
        val q = request.query
        val redirectUri = q["redirect_uri"]
        if (redirectUri.isNullOrEmpty()) {
            return request.html(400, "Sign-in error", "<p>redirect_uri is required.</p>")
        }
        val state = q["state"]
        q["error"]?.let { return request.redirect(withParams(redirectUri, "error", it.ifEmpty { "access_denied" }, state)) }
        if (q["response_type"] != "code") {
            return request.redirect(withParams(redirectUri, "error", "unsupported_response_type", state))
        }
        val username = q["username"]?.trim()
        // Any known network id signs in with no password, whereas a real authorization server
        // authenticates the user first.
        if (username.isNullOrEmpty()) return request.html(200, "Sign in", loginForm(q))
        val user = findUser(username)
            ?: return request.redirect(withParams(redirectUri, "error", "access_denied", state))
        val code = randomText()
        codes[code] = Grant(user, q["client_id"], redirectUri)
        request.redirect(withParams(redirectUri, "code", code, state))
    }

    private fun token(request: Request) {
        val form = parseForm(request.body)
        if (form["grant_type"] != "authorization_code") {
            return request.json(400, oauthError("unsupported_grant_type", "grant_type must be authorization_code"))
        }
        val grant = form["code"]?.let { codes.remove(it) }
            ?: return request.json(400, oauthError("invalid_grant", "The code is unknown or was already used"))
        if (form["redirect_uri"] != grant.redirectUri) {
            return request.json(400, oauthError("invalid_grant", "redirect_uri differs from the one given to authorize"))
        }
        if (grant.clientId != null && form["client_id"] != grant.clientId) {
            return request.json(400, oauthError("invalid_client", "client_id differs from the one given to authorize"))
        }
        // The reply carries no access_token, which OAuth2 requires in every successful token
        // response.
        request.json(200, JsonObject().apply {
            addProperty("id_token", tokenFor(grant.user))
            addProperty("token_type", "Bearer")
            addProperty("expires_in", TOKEN_SECONDS)
        })
    }

    private fun tokenFor(user: User): String {
        val now = System.currentTimeMillis() / 1000
        val header = JsonObject().apply {
            addProperty("alg", "HS256")
            addProperty("typ", "JWT")
        }
        // The claims carry no iss, sub or aud, which OpenID Connect requires in every id_token.
        val claims = JsonObject().apply {
            addProperty("SAMAccountName", user.networkId)
            addProperty("upn", user.email)
            addProperty("unique_name", user.displayName)
            addProperty("iat", now)
            addProperty("exp", now + TOKEN_SECONDS)
        }
        val signed = encode(gson.toJson(header)) + "." + encode(gson.toJson(claims))
        return signed + "." + sign(signed)
    }

    private fun sign(text: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key, "HmacSHA256"))
        return base64Url.encodeToString(mac.doFinal(text.toByteArray(Charsets.US_ASCII)))
    }

    private fun encode(json: String) = base64Url.encodeToString(json.toByteArray(Charsets.UTF_8))

    private fun randomText() = base64Url.encodeToString(ByteArray(24).also { random.nextBytes(it) })

    private fun withParams(uri: String, name: String, value: String, state: String?): String {
        val params = "$name=${URLEncoder.encode(value, Charsets.UTF_8)}" +
            (state?.let { "&state=${URLEncoder.encode(it, Charsets.UTF_8)}" } ?: "")
        return uri + (if (uri.contains('?')) "&" else "?") + params
    }

    /** A GET form back to authorize, keeping the other parameters and asking for the username. */
    private fun loginForm(query: Map<String, String>): String {
        val hidden = listOf("response_type", "client_id", "redirect_uri", "scope", "state")
            .mapNotNull { name -> query[name]?.let { "<input type=\"hidden\" name=\"$name\" value=\"${escapeHtml(it)}\">" } }
            .joinToString("")
        return "<form method=\"get\" action=\"authorize\">$hidden" +
            "<label>Network id <input type=\"text\" name=\"username\" id=\"username\" autofocus></label> " +
            "<button type=\"submit\" id=\"signin\">Sign in</button></form>"
    }

    private fun oauthError(error: String, description: String) = JsonObject().apply {
        addProperty("error", error)
        addProperty("error_description", description)
    }
}
