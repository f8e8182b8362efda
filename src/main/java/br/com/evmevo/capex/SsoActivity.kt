/*
 * Runs an OAuth2 authorization-code sign-in, or opens a sign-out page, inside a WebView and
 * returns the outcome to the calling activity through setResult. A caller starts it with showLogin
 * or showLogOut from the companion, which put the start URL (and, for sign-out, a message) in
 * intent extras that onCreate reads. WebViewClientLogin watches each navigation, and when the
 * redirect carries a code query parameter it calls doTokenRequest, which posts the code through a
 * Retrofit SsoApi with the activity itself as the Callback. onResponse decodes the payload of the
 * returned id_token and puts the user name, e-mail and token in the result intent. The error paths
 * set LOGIN_RESULT_CODE_ERROR with a message under LOGIN_TOKEN_ERROR_CONTENT and finish the
 * activity.
 */
package br.com.evmevo.capex

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.design.widget.Snackbar
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar

import br.com.evmevo.capex.logging.AppLogger

import kotlin.math.roundToInt

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Open SSO login screen or log out user
 */
class SsoActivity : AppCompatActivity(), Callback<String> {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sso)

        // Enable JavaScript in webview
        with(findViewById<WebView>(R.id.webView).settings) {
            // Set before any URL is loaded, so it applies to the first page as well.
            javaScriptEnabled = true
        }

        // Pass SSO Client to handle authentication results
        findViewById<WebView>(R.id.webView).webViewClient = WebViewClientLogin(this)

        // Read login url from intent extra parameter
        val loginUrl = intent.getStringExtra(ACTION_URL_PARAM)

        // Only showLogOut puts this extra, so for sign-in it is null and no snackbar is shown.
        val message = intent.getStringExtra(MESSAGE_PARAM)

        // The WebView starts hidden; WebViewClientLogin.onPageFinished shows it once the first
        // page has loaded.
        showProgressBar()
        if (message != null && message.isNotEmpty()) {
            buildSnackBar(message).show()
        }

        // Load login Azure SSO url on WebView
        findViewById<WebView>(R.id.webView).loadUrl(loginUrl)
    }

    /**
     * Request AD oauth2 token api
     *
     * @param code Returned after login SSO
     */
    private fun doTokenRequest(code: String) {
        // Hides the WebView while the token call is in flight; onFailure shows it again just
        // before finishing, and onResponse finishes without showing it.
        showProgressBar()
        val oauth2_url: String = getString(R.string.azure_sso_oauth2_url)
        val redirect_url: String = getString(R.string.sso_redirect_url)
        val client_id: String = getString(R.string.sso_client_id_prd)
        val client_secret: String = getString(R.string.sso_client_secret_prd)
        // A new Retrofit instance is built for every request; Retrofit requires the base URL to
        // end with a slash, and SsoApi's relative "token" path is resolved against it.
        val ssoApi: SsoApi = RetrofitInitializer(oauth2_url).getSsoApi()
        // OAuth2 requires this redirect URI to match the one in the authorize request; showLogin
        // reads the same string resource, so the two values are equal.
        tokenFromAzure(ssoApi, client_id, redirect_url, code, client_secret)
    }

    /**
     * Builds the form body by hand and posts it as one raw string through SsoApi.token; the
     * redirect URI is percent-encoded with Uri.encode so its own characters cannot split the form
     * fields.
     */
    private fun tokenFromAdfs(ssoApi: SsoApi, client_id: String, redirect_url: String, code: String) {
        // Call API: make HTTP POST request at .../adfs/oauth2/token
        // with form parameters:
        //  - client_id (CFG client id name in AD)
        //  - redirect_uri (SSO CFG register)
        //  - grant_type=authorization_code (fixed)
        //  - code (authorization request passed on url)
        val bodyParameter = "client_id=$client_id" +
                "&redirect_uri=${Uri.encode(redirect_url)}" +
                "&grant_type=authorization_code" +
                "&code=$code"
        // Because the activity is the Callback, the result arrives in onResponse or onFailure;
        // Retrofit on Android delivers these on the main thread, which lets them change views and
        // call finish directly.
        ssoApi.token(bodyParameter).enqueue(this)
    }

    private fun tokenFromAzure(ssoApi: SsoApi, client_id: String, redirect_url: String?, code: String, client_secret: String) {
        // The @FormUrlEncoded field map in SsoApi.tokenAzure encodes each key and value, so no
        // manual Uri.encode is needed here; a null redirect URI is sent as an empty field rather
        // than left out.
        val params: Map<String, String> = mapOf(
            "client_id" to client_id,
            "redirect_uri" to (redirect_url ?: ""),
            "grant_type" to "authorization_code",
            "code" to code,
            "client_secret" to client_secret,
            "scope" to "openid")
        // The code and the secret appear in the log only as placeholders, while the redirect URI
        // is logged in full.
        AppLogger.log("tokenFromAzure", "code: ***")
        AppLogger.log("tokenFromAzure", "client_secret: ***")
        AppLogger.log("tokenFromAzure", "redirect_uri: $redirect_url")
        ssoApi.tokenAzure(params).enqueue(this)
    }

    /**
     * Request failure
     */
    override fun onFailure(call: Call<String>, t: Throwable) {
        // Retrofit reports network errors and exceptions while building the request or reading the
        // response here; the message of that Throwable becomes the error text.
        hideProgressBar()
        // Pass error result and message to SSO listener
        val intent = Intent()
        intent.putExtra(LOGIN_TOKEN_ERROR_CONTENT, "Exception: ${t.message}")
        // setResult comes before finish so the caller's onActivityResult receives this code and
        // intent.
        setResult(LOGIN_RESULT_CODE_ERROR, intent)
        finish()
    }

    /**
     * Success request. Valid response or error content response
     */
    override fun onResponse(call: Call<String>, response: Response<String>) {
        // One intent collects either the success extras or the error text; the finally block
        // finishes the activity whatever happens, so the last setResult before it is what the
        // caller receives.
        val intent = Intent()
        val body: String? = response.body()
        // Exceptions thrown in onSuccessResponse, such as malformed JSON, a missing claim, a token
        // with fewer than two dot-separated parts, or bad base64, land in the catch below and turn
        // the result into an error.
        try {

            // isSuccessful means an HTTP status from 200 to 299; any other status goes to
            // onErrorResponse.
            if (response.isSuccessful) {
                // Successful response
                onSuccessResponse(body, intent)
            } else {
                // Error request
                onErrorResponse(intent, response)
            }

        } catch (ex: Exception) {
            // Invalid token format: pass error result and message
            intent.putExtra(LOGIN_TOKEN_ERROR_CONTENT, "SSO token invalid: $body \n Exception: ${ex.message}")
            setResult(LOGIN_RESULT_CODE_ERROR, intent)
        } finally {
            // Runs after the catch as well, so the screen never stays open once a token response
            // has arrived.
            finish()
        }
    }

    private fun onErrorResponse(intentResult: Intent, response: Response<String>) {
        // errorBody().string() consumes the response body stream; the text is only logged, while
        // the result carries just the status code and message.
        AppLogger.log("onErrorResponse", "Error body: ${response.errorBody()?.string()}")
        // Pass error result and message to SSO listener
        intentResult.putExtra(LOGIN_TOKEN_ERROR_CONTENT, "SSO token invalid response: ${response.code()} - ${response.message()}")
        setResult(LOGIN_RESULT_CODE_ERROR, intentResult)
    }

    private fun onSuccessResponse(jsonTokenString: String?, intentResult: Intent) {
        AppLogger.log("onSuccessResponse", "jsonTokenString: ***")
        // The scalars converter leaves the body as a raw string, so it is parsed here; getString
        // throws JSONException when id_token is absent.
        val jsonTokenObj: JSONObject  = JSONObject(jsonTokenString)
        val accessToken: String           = jsonTokenObj.getString("id_token")
        // Splitting a well-formed JWT on '.' gives three parts (header, payload, signature), which
        // is the size logged next.
        val accessTokenColumns = accessToken.split('.')
        AppLogger.log("onSuccessResponse", "accessTokenColumns: ${accessTokenColumns.size}")
        // Index 1 is the payload; for "aaa.bbb.ccc" the list is ["aaa","bbb","ccc"] and "bbb" is
        // decoded, while a token with no dot throws IndexOutOfBoundsException.
        val jsonWebTokenBase64Str = accessTokenColumns[1]
        // JWT segments are base64url encoded
        val jsonWebTokenDecodedBytes = Base64.decode(jsonWebTokenBase64Str.toByteArray(Charsets.UTF_8), Base64.URL_SAFE)
        val jsonWebTokenString       = String(jsonWebTokenDecodedBytes, Charsets.UTF_8)
        val jsonWebToken: JSONObject = JSONObject(jsonWebTokenString)
        AppLogger.log("onSuccessResponse", "jsonWebToken: $jsonWebToken")

        // Both claims must be present in the payload, or getString throws and onResponse reports
        // an error; the extras keys LOGIN_TOKEN_UNIQUE_NAME and LOGIN_TOKEN_EMAIL use these same
        // claim names.
        val uniqueName: String = jsonWebToken.getString("SAMAccountName")
        val email: String      = jsonWebToken.getString("upn")

        AppLogger.log("onSuccessResponse", """
                Unique name: $uniqueName
                E-mail: $email
                API access token: ***
            """.trimIndent())

        // The full id_token, not only its decoded payload, is returned under LOGIN_TOKEN_AUTH.
        intentResult
            .putExtra(LOGIN_TOKEN_UNIQUE_NAME, uniqueName)
            .putExtra(LOGIN_TOKEN_EMAIL, email)
            .putExtra(LOGIN_TOKEN_AUTH, accessToken)
        setResult(LOGIN_RESULT_CODE_SUCCESS, intentResult)
    }

    /**
     * showProgressBar and hideProgressBar switch the visibility of the progress bar and the
     * WebView in opposite directions, so only one of the two is visible at a time.
     */
    private fun showProgressBar() {
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.VISIBLE
        val webView = findViewById<WebView>(R.id.webView)
        webView.visibility = View.GONE
    }

    private fun hideProgressBar() {
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.GONE
        val webView = findViewById<WebView>(R.id.webView)
        webView.visibility = View.VISIBLE
    }

    /**
     * Custom snack bar
     */
    private fun buildSnackBar(msg: String): Snackbar {
        // The custom duration is in milliseconds, so the message stays about ten seconds unless it
        // is dismissed.
        val snackbar = Snackbar.make(findViewById<WebView>(R.id.webView), msg, 10000)
        // Converts 15 dp to pixels, with +0.5 for rounding; at density 2.0 this gives 30.5, which
        // roundToInt turns into 31 px added to the left, right and bottom margins.
        val marginSize   = 15 * resources.displayMetrics.density + 0.5f
        val snackBarView: View = snackbar.view
        // The cast works only while the snackbar view's layout params are
        // FrameLayout.LayoutParams; any other type throws ClassCastException.
        val params = (snackBarView.layoutParams as FrameLayout.LayoutParams).apply {
            setMargins(leftMargin  + marginSize.roundToInt(),
                       topMargin,
                       rightMargin + marginSize.roundToInt(),
                       bottomMargin + marginSize.roundToInt())
        }
        // Overwrite background
        snackBarView.background = ResourcesCompat.getDrawable(resources, R.drawable.rounded_edge_black, resources.newTheme())
        // Clips the view to the outline of the rounded background, so its corners are cut to
        // match.
        snackBarView.clipToOutline = true
        // Assigning the params back makes the changed margins take effect on the next layout.
        snackBarView.layoutParams = params
        return snackbar
    }

    /**
     * As a class nested in SsoActivity, it can call the activity's private doTokenRequest and
     * progress-bar methods through this reference.
     */
    class WebViewClientLogin(private val ssoActivity: SsoActivity) : WebViewClient() {

        /**
         * Receive returns authentication url SSO navigation
         */
        @RequiresApi(Build.VERSION_CODES.N)
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // Only navigations whose URL carries a code or error query parameter count as the
            // redirect; for a URL ending in ?code=abc, doTokenRequest("abc") runs, while a sign-in
            // page without either parameter loads normally.
            if (request != null) {
                val uri = request.url
                val code  = uri.getQueryParameter("code")
                val error = uri.getQueryParameter("error")
                // Get 'code' to request oauth2 token
                if (code != null) {
                    // The token call is asynchronous; the activity stays open until onResponse or
                    // onFailure finishes it.
                    ssoActivity.doTokenRequest(code)
                }
                // Get error authorize request
                if (error != null) {
                    // Pass error result and message
                    val intent = Intent()
                    // The error value from the redirect query goes into the message unchanged.
                    intent.putExtra(LOGIN_TOKEN_ERROR_CONTENT, "Aauth2 Authorize Exception: ${error}")
                    ssoActivity.setResult(LOGIN_RESULT_CODE_ERROR, intent)
                    ssoActivity.finish()
                }
                // The redirect is not loaded: the redirect page's load error would finish the
                // activity before the token response.
                if (code != null || error != null) return true
            }
            // Any other URL gets the default (false), so the WebView loads it.
            return super.shouldOverrideUrlLoading(view, request)
        }

        /**
         * Get errors in login url
         */
        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            // Pass error result and message
            val intent = Intent()
            // WebView reports failures to load the main page here, for example an unreachable
            // host, and the flow ends with an error result instead of showing an error page.
            intent.putExtra(LOGIN_TOKEN_ERROR_CONTENT, "Login Authorize URL Exception: errorCod:${errorCode} \n description:${description} \n failingUrl:${failingUrl}")
            ssoActivity.setResult(LOGIN_RESULT_CODE_ERROR, intent)
            ssoActivity.finish()
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            // Each page load hides the WebView until onPageFinished shows it again, so half-loaded
            // pages are not visible.
            ssoActivity.showProgressBar()
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            ssoActivity.hideProgressBar()
            super.onPageFinished(view, url)
        }

    }

    /**
     * The two result codes are custom values compared by the caller; if the user backs out before
     * any setResult, the caller gets RESULT_CANCELED instead.
     */
    companion object {
        const val LOGIN_RESULT_CODE_SUCCESS      = 101
        const val LOGIN_RESULT_CODE_ERROR        = 100
        private const val ACTION_URL_PARAM       = "login_url_param"
        private const val MESSAGE_PARAM          = "message_param"
        const val LOGIN_TOKEN_UNIQUE_NAME        = "SAMAccountName"
        const val LOGIN_TOKEN_EMAIL              = "upn"
        const val LOGIN_TOKEN_AUTH               = "token"
        const val LOGIN_TOKEN_ERROR_CONTENT      = "login_token_error_content"

        /**
         * Open SSO login screen
         *
         * @param activity Caller Activity
         * @param requestCode Login result main ACTIVITY CODE
         * @param defaultEmail fixed email user name
         */
        fun showLogin(activity: Activity, requestCode: Int, defaultEmail: String) {
            // The user e-mail is encoded but not added to the url
            Uri.encode(defaultEmail)
            // Build SSO url to display in WebView
            val uri = activity.getString(R.string.azure_sso_authorize_url) + "?" +
                "response_type=code" +
                "&client_id=${activity.getString(R.string.sso_client_id_prd)}" +
                "&redirect_uri=${Uri.encode(activity.getString(R.string.sso_redirect_url))}" +
                "&scope=openid"
            AppLogger.log("showLogin", uri)

            // Open login screen
            val intent = Intent(activity, SsoActivity::class.java)
            intent.putExtra(ACTION_URL_PARAM, uri)
            // The requestCode returns in the caller's onActivityResult, which lets it tell this
            // flow's result apart from others.
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * Loads the sign-out URL and passes the message for the snackbar; the activity finishes on
         * its own only when a page redirects with a code or error parameter or fails to load.
         */
        fun showLogOut(activity: Activity, requestCode: Int, message: String) {
            // Build SSO url to display in WebView
            val uri = activity.getString(R.string.azure_sso_log_out_url)

            // Open signout screen
            val intent = Intent(activity, SsoActivity::class.java)
            intent.putExtra(ACTION_URL_PARAM, uri)
            intent.putExtra(MESSAGE_PARAM, message)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Both methods post to the same relative path "token"; token sends one raw string body, while
     * tokenAzure sends a form-encoded body built from the map.
     */
    interface SsoApi {

        @POST("token")
        fun token(@Body body: String): Call<String>

        @POST("token")
        @FormUrlEncoded
        fun tokenAzure(@FieldMap fields: Map<String, String>): Call<String>

    }

    class RetrofitInitializer(oauth2_url: String) {

        /**
         * ScalarsConverterFactory lets Call<String> carry the raw response text, which
         * onSuccessResponse then parses as JSON itself.
         */
        private val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(oauth2_url)
            .addConverterFactory(ScalarsConverterFactory.create())
            .build()

        /**
         * @return Sso api (POST)
         */
        fun getSsoApi(): SsoApi = retrofit.create(SsoApi::class.java)

    }

}
