package br.com.evmevo.capex

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.TextView

import br.com.evmevo.capex.kpis.Analytics
import br.com.evmevo.capex.localdb.CapexUserDao
import br.com.evmevo.capex.retrofit.Auth

/**
 * The app's start: a stored user goes straight to the task list; anyone else signs in through
 * SsoActivity, and the user and token it returns are stored.
 */
class LoginActivity : AppCompatActivity() {

    private lateinit var capexUserDao: CapexUserDao
    private lateinit var analytics: Analytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        capexUserDao = CapexUserDao(this)
        analytics = Analytics(this)

        if (capexUserDao.getUser().userNetworkId.isNotEmpty()) {
            Auth.authtoken = capexUserDao.getAuth()
            showRiaList()
            return
        }

        setContentView(R.layout.activity_login)
        findViewById<Button>(R.id.buttonLogin).setOnClickListener {
            SsoActivity.showLogin(this, REQUEST_CODE_LOGIN, capexUserDao.getUser().email)
        }
    }

    /**
     * A cancelled sign-in (back) returns RESULT_CANCELED and leaves the screen as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CODE_LOGIN || data == null) return
        when (resultCode) {
            SsoActivity.LOGIN_RESULT_CODE_SUCCESS -> onLoginSuccess(data)
            SsoActivity.LOGIN_RESULT_CODE_ERROR -> {
                findViewById<TextView>(R.id.textViewLoginMessage).text = data.getStringExtra(SsoActivity.LOGIN_TOKEN_ERROR_CONTENT)
                analytics.logLoginSuccessfully(false)
            }
        }
    }

    private fun onLoginSuccess(data: Intent) {
        val uniqueName = data.getStringExtra(SsoActivity.LOGIN_TOKEN_UNIQUE_NAME)
        val token = data.getStringExtra(SsoActivity.LOGIN_TOKEN_AUTH)
        // The token carries no other name, so the network id is also the display name.
        capexUserDao.setUser(uniqueName, uniqueName, data.getStringExtra(SsoActivity.LOGIN_TOKEN_EMAIL))
        capexUserDao.setAuth(token)
        Auth.authtoken = token
        analytics.logLoginSuccessfully(true)
        showRiaList()
    }

    private fun showRiaList() {
        startActivity(Intent(this, RiaListActivity::class.java))
        finish()
    }

    companion object {
        private const val REQUEST_CODE_LOGIN = 100
    }
}
