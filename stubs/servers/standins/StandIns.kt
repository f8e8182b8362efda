// Starts, stops and resets the stand-ins for the app's servers (backend, push service, sign-in), and lets tests see what they hold.
package standins

object StandIns {
    const val SERVER_URL = "http://localhost:18080/api/v2/"
    const val PUSH_URL = "http://localhost:18081/push/v1/"
    const val SSO_URL = "http://localhost:18082/oauth2/"

    /** The sign-in service; its users are the backend's. */
    val sso: SsoStandIn = SsoStandIn { backend.user(it) }

    /** The backend; it accepts the id_tokens [sso] signed. */
    val backend: BackendStandIn = BackendStandIn { sso.userOf(it) }

    val push: PushStandIn = PushStandIn()

    /** Serves each on the port and base path of its URL; a server already on that URL is left as it is. */
    @JvmStatic
    @JvmOverloads
    @Synchronized
    fun start(serverUrl: String = SERVER_URL, pushUrl: String = PUSH_URL, ssoBaseUrl: String = SSO_URL) {
        backend.start(serverUrl)
        push.start(pushUrl)
        sso.start(ssoBaseUrl)
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        backend.stop()
        push.stop()
        sso.stop()
    }

    /** Reloads the backend's data and forgets push registrations and unused sign-in codes. */
    @JvmStatic
    @Synchronized
    fun reset() {
        backend.reset()
        push.reset()
        sso.reset()
    }
}
