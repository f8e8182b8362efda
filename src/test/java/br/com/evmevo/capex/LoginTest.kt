/*
 * Drives sign-in and sign-out through LoginActivity and SsoActivity under Robolectric, against the
 * StandIns SSO and backend, and checks what ends up in CapexUserDao and Auth.authtoken. A sign-in
 * runs startSignIn, then authorize, then follow, then deliver. The button click yields the
 * SsoActivity intent. The sign-in page at the WebView's last URL gives its redirect. That redirect
 * is fed to the WebView's client. Once SsoActivity finishes, its result is handed back to
 * LoginActivity by hand. Sign-out cases start from launchSignedIn and share assertSignedOut, which
 * checks the cleared store and the two screens started after it.
 */
package br.com.evmevo.capex

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import br.com.evmevo.capex.localdb.CapexUserDao
import br.com.evmevo.capex.retrofit.Auth
import com.google.firebase.iid.FirebaseInstanceId
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import retrofit2.Response
import standins.StandIns

class LoginTest : StandInTest() {

    @Test
    fun `the launcher opens the sign-in screen, and a stored user goes straight to the list`() {
        // The `!!` fails the test outright if the package has no launch intent, and the launcher
        // must resolve to the sign-in screen.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivity::class.java.name, launch.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
        assertTrue(login.findViewById<View>(R.id.buttonLogin).isShown)
        // With no stored user the sign-in screen stays where it is and starts nothing.
        assertNull(shadowOf(login).nextStartedActivity)

        val token = StandIns.sso.tokenFor("jdoe")
        // Seeding a user and a valid token in the local store is what makes the second launch skip
        // the sign-in button.
        CapexUserDao(app).apply { setUser("jdoe", "jdoe", "x@y"); setAuth(token) }
        val again = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
        assertEquals(RiaListActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertTrue(again.isFinishing)
        // The stored token is expected to be loaded into Auth.authtoken at startup.
        assertEquals(token, Auth.authtoken)
    }

    @Test
    fun `signing in through SSO stores the user and token and opens the list`() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The intent is kept because deliver must pass it to receiveResult so LoginActivity can
        // match the result to its request.
        val (intent, sso) = startSignIn(login)
        // authorize returns the redirect Location, which carries a code. follow then pushes that
        // URL through the WebView client, which is expected to exchange the code for a token.
        follow(sso, authorize(sso, "jdoe"))
        deliver(login, intent, sso)

        val user = CapexUserDao(app).getUser()
        assertEquals("jdoe", user.userNetworkId)
        assertEquals(StandIns.backend.user("jdoe")!!.email, user.email)
        val token = CapexUserDao(app).getAuth()
        assertEquals(token, Auth.authtoken)
        // StandIns.sso.userOf maps the stored token back to jdoe. This proves it is the token
        // issued for this sign-in and not just any non-null value.
        assertEquals("jdoe", StandIns.sso.userOf(token))
        val next = shadowOf(login).nextStartedActivity
        assertEquals(RiaListActivity::class.java.name, next.component!!.className)
        assertTrue(login.isFinishing)

        // Opening the list from the started intent triggers its first load, and waitUntil polls
        // until at least one task is cached.
        Robolectric.buildActivity(RiaListActivity::class.java, next).setup()
        waitUntil { dao.countAssignedToMe() > 0 }
        val jdoes = StandIns.backend.assignedTo("jdoe")
        // Cached ids carry a suffix after '_', for example "10001_AS" becomes "10001". Every
        // stripped id must be one of jdoe's tasks on the server.
        assertTrue(dao.getListAssignedToMe("ALL").all { it.riaId.substringBefore('_') in jdoes })
    }

    @Test
    fun `sign-in errors are shown on the sign-in screen and store nobody`() {
        // All three failure cases share one LoginActivity and its message view, but each case
        // starts a new SsoActivity.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val message = login.findViewById<TextView>(R.id.textViewLoginMessage)

        // The sign-in page refuses the user: an error redirect.
        startSignIn(login).let { (intent, sso) ->
            follow(sso, authorize(sso, "nobody"))
            deliver(login, intent, sso)
            // The message text is passed as the assertion message, so a failure shows what was
            // actually displayed.
            assertTrue(message.text.toString(), message.text.contains("access_denied"))
        }
        // A code the token endpoint does not know.
        startSignIn(login).let { (intent, sso) ->
            follow(sso, app.getString(R.string.sso_redirect_url) + "?code=made-up")
            deliver(login, intent, sso)
            assertTrue(message.text.toString(), message.text.startsWith("SSO token invalid response: 400"))
        }
        // A token that is no JWT.
        startSignIn(login).let { (intent, sso) ->
            val call = SsoActivity.RetrofitInitializer(app.getString(R.string.azure_sso_oauth2_url)).getSsoApi().tokenAzure(emptyMap())
            // "abc" has none of a JWT's three dot-separated parts, so decoding the id_token must
            // fail.
            sso.onResponse(call, Response.success("{\"id_token\":\"abc\"}"))
            deliver(login, intent, sso)
            assertTrue(message.text.toString(), message.text.startsWith("SSO token invalid:"))
        }
        // After all three failures nothing is stored: the network id is empty and there is no
        // token. The sign-in screen is neither finished nor moved on.
        assertEquals("", CapexUserDao(app).getUser().userNetworkId)
        assertNull(Auth.authtoken)
        assertFalse(login.isFinishing)
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun `signing out from the drawer clears the user and tasks and opens the log-out page`() {
        val list = launchSignedIn()
        list.findViewById<View>(R.id.signout).performClick()
        // A sign-out the user asks for passes an empty message to the log-out page.
        assertSignedOut(list, "")
    }

    @Test
    fun `E001 on a swipe refresh signs out with the access denied message`() {
        val list = launchSignedIn()
        // Both the stored and the in-memory token are replaced, so the refresh's server call is
        // rejected, which the test name calls E001.
        CapexUserDao(app).setAuth("bad")
        Auth.authtoken = "bad"
        swipe(list, R.id.layoutTasksPageAssignedToMe)
        // Sign-out happens after the refresh's call returns, so the test waits for the user to be
        // cleared before checking the screens.
        waitUntil { CapexUserDao(app).getUser().userNetworkId.isEmpty() }

        val sso = assertSignedOut(list, "Access denied by Capex 360")
        // The message_param text must end up visible somewhere in the log-out screen's window, and
        // a dialog must be showing.
        waitUntil { textShown(sso.window.decorView, "Access denied by Capex 360") }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun `the install's push token is registered for the signed-in user`() {
        launchSignedIn()
        // This is the install's push token, and `result!!` assumes the instance-id task has
        // already completed.
        val token = FirebaseInstanceId.getInstance().instanceId.result!!.token
        // Registration runs in the background after launch, so the test polls until StandIns.push
        // holds a token for jdoe.
        waitUntil { StandIns.push.tokenOf("jdoe") != null }
        assertEquals(token, StandIns.push.tokenOf("jdoe"))
    }

    /** User and cached tasks cleared, then the sign-in screen and the SSO log-out page with [message]. */
    private fun assertSignedOut(list: RiaListActivity, message: String): SsoActivity {
        assertEquals("", CapexUserDao(app).getUser().userNetworkId)
        assertEquals(0, dao.countAssignedToMe())
        assertEquals(0, dao.countAssociatedToMe())
        // Robolectric hands started activities back newest first: the log-out page, then the sign-in screen.
        val out = shadowOf(list).nextStartedActivity
        assertEquals(SsoActivity::class.java.name, out.component!!.className)
        assertEquals(LoginActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
        // message_param carries the reason shown on the log-out page. It is empty for a sign-out
        // the user chose.
        assertEquals(message, out.getStringExtra("message_param"))
        val sso = Robolectric.buildActivity(SsoActivity::class.java, out).setup().get()
        // Creating SsoActivity from that intent must load the log-out URL in its WebView, not the
        // sign-in page.
        assertEquals(app.getString(R.string.azure_sso_log_out_url), shadowOf(webView(sso)).lastLoadedUrl)
        return sso
    }

    /**
     * Returns the started intent, which deliver needs later to route the result, together with the
     * SsoActivity built from it.
     */
    private fun startSignIn(login: LoginActivity): Pair<Intent, SsoActivity> {
        login.findViewById<View>(R.id.buttonLogin).performClick()
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(SsoActivity::class.java.name, intent.component!!.className)
        return intent to Robolectric.buildActivity(SsoActivity::class.java, intent).setup().get()
    }

    private fun webView(sso: SsoActivity) = sso.findViewById<WebView>(R.id.webView)

    /** What the sign-in page does when [username] signs in: the redirect's Location. */
    private fun authorize(sso: SsoActivity, username: String): String {
        // The username query parameter is appended to the authorize URL the WebView loaded, so the
        // sign-in page answers as if that user had signed in.
        val conn = URL(shadowOf(webView(sso)).lastLoadedUrl + "&username=$username").openConnection() as HttpURLConnection
        // Redirects are not followed, so the 302 itself and its Location header, holding the code
        // or the error, can be read.
        conn.instanceFollowRedirects = false
        try {
            assertEquals(302, conn.responseCode)
            return conn.getHeaderField("Location")
        } finally {
            conn.disconnect()
        }
    }

    /**
     * The WebView navigating to [url]. The redirect address is the app's own and names no page, so a
     * navigation that the client leaves to the WebView ends in its load error.
     */
    private fun follow(sso: SsoActivity, url: String) {
        // This is a minimal main-frame GET that is marked as a redirect, which is what the WebView
        // would report after the sign-in page's 302.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = mutableMapOf<String, String>()
        }
        val client = shadowOf(webView(sso)).webViewClient
        // If the client does not take over the URL, a real WebView would try to load the app's
        // redirect address and fail the host lookup. This call reproduces that error, so the
        // client sees the URL either way.
        if (!client.shouldOverrideUrlLoading(webView(sso), request))
            client.onReceivedError(webView(sso), WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url)
    }

    private fun deliver(login: LoginActivity, intent: Intent, sso: SsoActivity) {
        // SsoActivity finishes once it has set its result. Waiting first makes sure resultCode and
        // resultIntent are filled before they are forwarded, since Robolectric does not pass
        // results between activities.
        waitUntil { sso.isFinishing }
        shadowOf(login).receiveResult(intent, shadowOf(sso).resultCode, shadowOf(sso).resultIntent)
    }

    /**
     * Depth-first search of the view tree. A TextView counts only when its text matches exactly
     * and isShown holds, meaning it and every ancestor are visible.
     */
    private fun textShown(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString() == text && view.isShown
        is android.view.ViewGroup -> (0 until view.childCount).any { textShown(view.getChildAt(it), text) }
        else -> false
    }
}
