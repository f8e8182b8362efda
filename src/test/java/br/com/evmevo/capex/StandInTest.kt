package br.com.evmevo.capex

import android.app.Application
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import br.com.evmevo.capex.localdb.AppDatabase
import br.com.evmevo.capex.localdb.CapexUserDao
import br.com.evmevo.capex.retrofit.Auth
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standins.StandIns

/**
 * What the tests share: the stand-ins on the addresses the build's settings name, reset for each
 * test, a fresh app, and waiting for answers on the main looper.
 */
@RunWith(RobolectricTestRunner::class)
abstract class StandInTest {

    val app: Application get() = RuntimeEnvironment.getApplication()

    val dao get() = AppDatabase.getInstance(app).tasksSummaryDao()

    @Before
    fun startStandIns() {
        StandIns.start(BuildConfig.SERVER_URL, BuildConfig.MOUTS_SERVER_URL, app.getString(R.string.azure_sso_oauth2_url))
        StandIns.reset()
        // AppDatabase keeps its instance for the process; each test has its own application.
        AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        Auth.authtoken = null
    }

    /**
     * Stores the user and token as LoginActivity does after a sign-in, then launches the app from
     * LoginActivity, which opens the task list; returns it once its first refresh is shown.
     */
    fun launchSignedIn(networkId: String = "jdoe"): RiaListActivity {
        CapexUserDao(app).apply {
            setUser(networkId, networkId, StandIns.backend.user(networkId)!!.email)
            setAuth(StandIns.sso.tokenFor(networkId))
        }
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val list = Robolectric.buildActivity(RiaListActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        waitUntil { dao.countAssignedToMe() > 0 }
        return list
    }

    /** A person's swipe down on a task page (its SwipeRefreshLayout's listener gets onRefresh). */
    fun swipe(list: RiaListActivity, page: Int) {
        val swipe = list.findViewById<View>(page).findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    fun recycler(list: RiaListActivity, page: Int): RecyclerView =
        list.findViewById<View>(page).findViewById(R.id.recyclerView)

    /** Row [i] as the adapter binds it. */
    fun row(rv: RecyclerView, i: Int): View {
        val a = rv.adapter!!
        return a.createViewHolder(rv, a.getItemViewType(i)).also { a.bindViewHolder(it, i) }.itemView
    }

    /** The "Project ID - n" of each row. */
    fun numbers(rv: RecyclerView) = (0 until rv.adapter!!.itemCount).map { row(rv, it).findViewById<TextView>(R.id.riaNumber)?.text.toString() }

    /** Runs the main looper until [condition] holds, while the stand-ins answer on their threads. */
    fun waitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "Timed out waiting" }
            Thread.sleep(20)
        }
    }
}
