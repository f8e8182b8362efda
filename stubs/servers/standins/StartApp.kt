// The host's part of starting the app as Android would from its launcher icon, under Robolectric: starts the stand-ins on the addresses the build's settings name, then creates, starts and resumes the launcher activity and prints what its screen shows.
package standins

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import br.com.evmevo.capex.BuildConfig
import br.com.evmevo.capex.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        StandIns.start(BuildConfig.SERVER_URL, BuildConfig.MOUTS_SERVER_URL, app.getString(R.string.azure_sso_oauth2_url))
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activityClass = Class.forName(launch.component!!.className).asSubclass(android.app.Activity::class.java)
        val activity = Robolectric.buildActivity(activityClass, Intent(launch)).create().start().resume().visible().get()
        println("${activity.javaClass.simpleName} shows:")
        printTexts(activity.window.decorView)
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("  ${view.javaClass.simpleName}: ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
