/*
 * Main screen showing the user's tasks in two tabs, assigned to and associated with the user, each
 * rendered by a TasksPageView that first lists zones and summaries read from tasksSummaryDao.
 * Swipe refreshes and paging go through RiaRepository, whose PageResult callbacks either update
 * the page that asked or hand the exception to onFailure. A Handler loop ticks every minute and,
 * when the activity is resumed and online, runs RiasTask, whose onTaskComplete rereads the local
 * lists and schedules the next tick. Startup also posts the Firebase instance token with the
 * user's network id and handles a task id passed in by a notification.
 */
package br.com.evmevo.capex

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.annotation.RequiresApi
import android.support.design.widget.Snackbar
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.telephony.TelephonyManager
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import br.com.evmevo.capex.adapters.MainPagerAdapter
import br.com.evmevo.capex.data.PageResult
import br.com.evmevo.capex.data.RiaRepository
import br.com.evmevo.capex.data.RiaRepositoryImpl
import br.com.evmevo.capex.data.UnauthenticatedException
import br.com.evmevo.capex.ext.createRiasChannel
import br.com.evmevo.capex.kpis.Analytics
import br.com.evmevo.capex.kpis.CrashlyticsHelper
import br.com.evmevo.capex.localdb.AppDatabase
import br.com.evmevo.capex.localdb.CapexUserDao
import br.com.evmevo.capex.localdb.TasksSummaryDao
import br.com.evmevo.capex.models.ResponsePushInformation
import br.com.evmevo.capex.models.RiaUserAccount
import br.com.evmevo.capex.models.RiaZone
import br.com.evmevo.capex.models.TaskSummary
import br.com.evmevo.capex.retrofit.ApiServer
import br.com.evmevo.capex.retrofit.RetrofitInitializer
import br.com.evmevo.capex.views.TasksPageView
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.perf.metrics.AddTrace
import kotlinx.android.synthetic.main.activity_ria_list.*
import kotlinx.android.synthetic.main.activity_ria_list.view.*
import java.io.PrintWriter
import java.io.StringWriter
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Replaces the primary clip with a plain-text clip labelled "Capex error" holding the full stack
 * trace from asString, so the whole error can be pasted elsewhere.
 */
internal fun Throwable.copyToClipboard(context: Context) {
	val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
	val clip = ClipData.newPlainText("Capex error", asString())
	clipboard.setPrimaryClip(clip)
}

/**
 * Captures what printStackTrace writes, including cause chains, into a StringWriter and returns it
 * as one string.
 */
private fun Throwable.asString() =
	StringWriter().also {
		printStackTrace(PrintWriter(it))
	}.toString()


/**
 * Serves as listener for both TasksPageView pages, the ViewPager and RiasTask; handlers receiving
 * a TasksPageView pick the list by comparing it with the two page fields, and a view matching
 * neither is ignored.
 */
class RiaListActivity : AppCompatActivity(),
        TasksPageView.Events,
        ViewPager.OnPageChangeListener,
        RiasTask.Callback {

    // Loaded from CapexUserDao in onCreate before any network call; its userNetworkId identifies
    // the user for every refresh, fetch, RiasTask run and token post.
    private lateinit var riaUserAccount: RiaUserAccount
    private var reloadRiaFromNotification = false
    private var riaIdFrom = false
    private val apiServer: ApiServer = RetrofitInitializer.apiServer
    private val apiServerMouts: ApiServer = RetrofitInitializer.apiServerMouts
    private lateinit var tasksPageAssignedToMeView: TasksPageView
    private lateinit var tasksPageAssociatedToMeView: TasksPageView
    private lateinit var repo: RiaRepository
    private lateinit var analytics: Analytics
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var tasksSummaryDao: TasksSummaryDao
    // Created with the activity on the main thread, so postDelayed ticks run on the main thread
    // and may touch views.
    private val handler: Handler = Handler()
    // True only between onResume and onPause; the polling loop reads it to skip refreshes while
    // the screen is not in the foreground.
    private var isActive = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ria_list)

        createRiasChannel(this)

        /**** Força a utilizar o resource values-default ****/
        val configuration = resources.configuration
        configuration.setLocale( Locale("en_US") )
        createConfigurationContext(configuration)

        // Must precede setupForNotification and the first refresh, which both read userNetworkId.
        riaUserAccount = CapexUserDao(this).getUser()

        viewpager.adapter = MainPagerAdapter(this)
        viewpager.addOnPageChangeListener(this)
        tabLayout.setupWithViewPager(viewpager)

        // Wraps the two page layouts from the content view and registers this activity for their
        // events; both views must exist before updateTasksPages fills them.
        tasksPageAssignedToMeView = TasksPageView(layoutTasksPageAssignedToMe, this)
        tasksPageAssociatedToMeView = TasksPageView(layoutTasksPageAssociatedToMe, this)

        // Tabs exist only after setupWithViewPager created them from the adapter, so these calls
        // stay after it; the safe call skips a missing tab.
        tabLayout.getTabAt(0)?.setCustomView(R.layout.layout_main_page_tab_1)
        tabLayout.getTabAt(1)?.setCustomView(R.layout.layout_main_page_tab_2)

        analytics = Analytics(this)
        tasksSummaryDao = AppDatabase.getInstance(this).tasksSummaryDao()
        // Shows the locally stored lists at once, before any network refresh; needs
        // tasksSummaryDao and both page views set above.
        updateTasksPages()

        drawerLayout = findViewById(R.id.drawerLayout)
        drawerLayout.appVersion.text = getString(R.string.app_version, "3.0")

        imageView3.setOnClickListener {
            if (drawerLayout.isDrawerOpen(Gravity.START))
                drawerLayout.openDrawer(Gravity.RIGHT)
            else
                drawerLayout.openDrawer(Gravity.LEFT)
        }

        signout.setOnClickListener {
            signOut()
        }

        // Built after tasksSummaryDao because the repository takes it; the refresh and fetch calls
        // below rely on repo being set.
        repo = RiaRepositoryImpl(apiServer,tasksSummaryDao)

        setupForNotification()

        // When started with extras, a task already in the local summaries opens RiaDetailsActivity
        // directly; an id not found locally only sets reloadRiaFromNotification.
        intent.extras?.also {

            val riaIdFromNotification = it.getString("riaIdFromNotification")
            val taskSummary = tasksSummaryDao.getById(riaIdFromNotification)
            if(taskSummary == null){
                reloadRiaFromNotification = true
            } else {
                RiaDetailsActivity.show(this, taskSummary.riaId)
            }

        }

        // Refreshes only the assigned list from the network at startup; the associated list shows
        // stored data until swiped.
        onRefreshBySwipe(tasksPageAssignedToMeView)
        // Starts the one-minute polling loop.
        scheduleNextCheck()
    }

    override fun onResume() {
        isActive = true
        super.onResume()
    }

    override fun onPause() {
        isActive = false
        super.onPause()
    }

    // Clears the stored user by writing empty strings, opens LoginActivity, then calls
    // SsoActivity.showLogOut with the message; the drawer's sign-out button uses the default empty
    // message.
    private fun signOut(message: String = "") {
            //Remove account
            CapexUserDao(this).setUser("","","")

            val callLogin = Intent(this, LoginActivity::class.java)
            startActivity(callLogin)
            SsoActivity.showLogOut(this, 200, message)
    }

    @AddTrace(name = "RENDER_USER_TASKS")
    private fun updateTasksPages() {
        val riaZonesAssignedToMe = tasksSummaryDao.getRiaZonesAssignedToMe()
        val riaZonesAssociatedToMe = tasksSummaryDao.getRiaZonesAssociatedToMe()
        tasksPageAssignedToMeView.setListRiaZone(riaZonesAssignedToMe)
        tasksPageAssociatedToMeView.setListRiaZone(riaZonesAssociatedToMe)
        updateTasksPageAssignedToMeView("ALL")
        updateTasksPageAssociatedToMeView("ALL")
        Log.d("Capex360", "RiaListActivity >>> updateTasksPages(): Assigned to me: " + riaZonesAssignedToMe.size)
    }

    private fun updateTasksPageAssignedToMeView(riaZoneCodeSelected: String) {
        val riaSummaries = tasksSummaryDao.getListAssignedToMe(riaZoneCodeSelected)
        // The assigned list is sorted newest startDate first; the associated list below keeps the
        // order the DAO returns.
        tasksPageAssignedToMeView.setListTaskSummary(riaSummaries.sortedByDescending { t -> t.startDate })
    }

    private fun updateTasksPageAssociatedToMeView(riaZoneCodeSelected: String) {
        val riaSummaries = tasksSummaryDao.getListAssociatedToMe(riaZoneCodeSelected)
        tasksPageAssociatedToMeView.setListTaskSummary(riaSummaries)
    }


    // A swipe on either page reloads its first page for the current user; the view's identity
    // decides which repository call runs.
    override fun onRefreshBySwipe(tasksPageView: TasksPageView) {
        val networkId = riaUserAccount.userNetworkId
        Log.d(TAG, "onRefreshBySwipe")
        when(tasksPageView){
            tasksPageAssignedToMeView -> {
                refreshAssigned(networkId)
            }
            tasksPageAssociatedToMeView -> {
                refreshAssociated(networkId)
            }
        }
    }



    // Shows the spinner, then the repository callback either replaces the page with setPage on
    // success or hides the spinner and routes the exception to onFailure.
    private fun refreshAssigned(networkId: String) {
        tasksPageAssignedToMeView.showLoading()
        repo.refreshAssigned(networkId) { result ->
            when(result) {
                is PageResult.Success -> {
                    tasksPageAssignedToMeView.setPage(result)
                    tasksPageAssignedToMeView.hideLoading()
                }
                is PageResult.Error -> {
                    tasksPageAssignedToMeView.hideLoading()
                    onFailure(result.exception)
                }
            }
        }
    }


    private fun refreshAssociated(networkId: String) {
        tasksPageAssociatedToMeView.showLoading()
        repo.refreshAssociated(networkId){ result ->
            when(result) {
                is PageResult.Success -> {
                    tasksPageAssociatedToMeView.hideLoading()
                    tasksPageAssociatedToMeView.setPage(result)
                }
                is PageResult.Error -> {
                    tasksPageAssociatedToMeView.hideLoading()
                    onFailure(result.exception)
                }
            }
        }
    }

    // Logs the chosen zone, then requeries only the page that raised the event with the zone's
    // code; the other page keeps its filter.
    override fun onSelectZone(tasksPageView: TasksPageView, riaZoneSelected: RiaZone) {
        analytics.logZoneFilter(riaZoneSelected)
        when(tasksPageView){
            tasksPageAssignedToMeView-> {
                updateTasksPageAssignedToMeView(riaZoneSelected.zoneCode)
            }
            tasksPageAssociatedToMeView -> {
                updateTasksPageAssociatedToMeView(riaZoneSelected.zoneCode)
            }
        }
    }

    override fun onSelectedUserTask(tasksPageView: TasksPageView, taskSummary: TaskSummary) {
        RiaDetailsActivity.show(this, taskSummary.riaId)
        analytics.logOpenRiaDetails(taskSummary.riaId)
    }

    // Asks for more once the visible count plus last visible position comes within 10 of the
    // total: 5 visible, last at 20, total 35 gives 5 + 20 + 10 = 35, so it fetches.
    override fun shouldFetchMore(visibleItemCount: Int, lastVisibleItemPosition: Int, totalItemCount: Int): Boolean {
        val overscan = 10
        return visibleItemCount + lastVisibleItemPosition + overscan >= totalItemCount
    }

    // Loads the requested page for whichever list scrolled; success appends with addPage instead
    // of replacing, and errors go to onFailure.
    override fun fetchMore(tasksPageView: TasksPageView, nextPage: Int) {
        when(tasksPageView) {
            tasksPageAssignedToMeView -> {
                fetchAssigned(nextPage)
            }
            tasksPageAssociatedToMeView -> {
                fetchAssociated(nextPage)
            }
        }
    }

    private fun fetchAssigned(nextPage: Int) {
        tasksPageAssignedToMeView.showLoading()
        repo.fetchMoreAssigned(riaUserAccount.userNetworkId, nextPage) { result ->
            when(result) {
                is PageResult.Success -> {
                    tasksPageAssignedToMeView.addPage(result)
                    tasksPageAssignedToMeView.hideLoading()
                }
                is PageResult.Error -> {
                    tasksPageAssignedToMeView.hideLoading()
                    onFailure(result.exception)
                }
            }
        }
    }

    private fun fetchAssociated(nextPage: Int) {
        tasksPageAssociatedToMeView.showLoading()
        repo.fetchMoreAssociated(riaUserAccount.userNetworkId, nextPage){ result ->
            when(result) {
                is PageResult.Success -> {
                    tasksPageAssociatedToMeView.addPage(result)
                    tasksPageAssociatedToMeView.hideLoading()
                }
                is PageResult.Error -> {
                    tasksPageAssociatedToMeView.hideLoading()
                    onFailure(result.exception)
                }
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    // Logs which tab was opened, using the tab title strings; indices other than 0 and 1 log
    // nothing.
    override fun onPageSelected(pageIndex: Int) {
        when (pageIndex) {
            0 -> {
                analytics.logVisualizeRiaTab(getString(R.string.main_activity_page_assigned_to_me))
            }
            1 -> {
                analytics.logVisualizeRiaTab(getString(R.string.main_activity_page_associated_to_me))
            }
        }
    }
    override fun onPageScrollStateChanged(pageIndex: Int) { }

    // Hides tabs and pager while the progress bars show; hideProgressBar below restores the
    // opposite state.
    private fun showProgressBar() {
        progressBarTopBar.visibility = View.VISIBLE
        progressBar.visibility = View.VISIBLE
        tabLayout.visibility = View.GONE
        viewpager.visibility = View.GONE
    }

    private fun hideProgressBar() {
        progressBarTopBar.visibility = View.GONE
        progressBar.visibility = View.GONE
        tabLayout.visibility = View.VISIBLE
        viewpager.visibility = View.VISIBLE
    }

    // Every failure goes to Crashlytics and ends in the exception dialog; an
    // UnauthenticatedException also signs the user out first with a fixed message.
    private fun onFailure(throwable: Throwable) {
        CrashlyticsHelper.general(throwable)
        if(throwable is UnauthenticatedException) {
            signOut("Access denied by Capex 360")
        }
        showExceptionDialog(throwable)
    }

    // Custom snackbar shown for 10000 ms with a rounded black background clipped to its outline.
    private fun showSnackBar(message: String) {
        val sb = Snackbar.make(viewpager, message, 10000)
        val scale = resources.displayMetrics.density
        // Converts 15 dp to pixels: at density 1.5, 22.5 + 0.5 = 23.0 rounds to 23.
        val dpAsPixels = (15*scale + 0.5f).roundToInt()

        val sbView = sb.view
        // The cast expects the snackbar view to sit in a FrameLayout; the 15 dp inset is added to
        // the left, right and bottom margins, and the top is unchanged.
        val lp = sbView.layoutParams as FrameLayout.LayoutParams
        lp.setMargins(
                lp.leftMargin + dpAsPixels,
                lp.topMargin ,
                lp.rightMargin + dpAsPixels,
                lp.bottomMargin + dpAsPixels)

        sbView.background = resources.getDrawable(R.drawable.rounded_edge_black)
        sbView.clipToOutline = true
        sbView.layoutParams = lp


        sb.show()
    }


    // Shows the exception's localized message; the neutral button copies the full stack trace to
    // the clipboard before dismissing.
    private fun showExceptionDialog(throwable: Throwable) {

        AlertDialog.Builder(this)
                .setTitle(R.string.main_activity_title)
                .setMessage(throwable.localizedMessage)
                .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
                .setNeutralButton(R.string.copy_to_clipboard) {dialog, _->
                    throwable.copyToClipboard(this)
                    dialog.dismiss()
                }
                .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reacts only to RiaActionActivity finishing with its action-done result: rereads the
        // local lists and shows the returned description, if any, as a snackbar.
        if (requestCode == RiaActionActivity.REQUEST_CODE && resultCode == RiaActionActivity.RESULT_CODE_ACTION_DONE) {
            updateTasksPages()
            val message = data?.getStringExtra(RiaActionActivity.RESULT_DESCRIPTION_ACTION_DONE)
            if(message != null){
                Snackbar.make(viewpager, message, Snackbar.LENGTH_LONG).show()
            }
        }
    }

    override fun onBackPressed() {
        // Back closes the start drawer first and only leaves the screen when it is already closed.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START)
        } else {
            super.onBackPressed()
        }
    }


    // Posts the network id and Firebase token asynchronously; Retrofit calls onResponse for any
    // HTTP reply, including error statuses, so only transport failures reach the toast.
    private fun sendPushInformation(networkId: String, token: String) {
        Log.d(TAG, "sendPushInformation: Sending token for $networkId to https://api.push-service.example/push/v1/user")
        RetrofitInitializer.apiServerMouts.postPushInformation(ApiServer.PushInformationRequest( networkId, token))
                .enqueue( object: Callback<ResponsePushInformation> {
            override fun onResponse(call: Call<ResponsePushInformation>, response: Response<ResponsePushInformation>) {
                Log.d(TAG, "sendPushInformation: Response body ${response.body()}")
                Log.d(TAG, "sendPushInformation: Firebase token sent!")
            }

            override fun onFailure(call: Call<ResponsePushInformation>, t: Throwable) {
                Log.d(TAG, "sendPushInformation: Failure to send Firebase token")
                Toast.makeText(this@RiaListActivity, t.message, Toast.LENGTH_LONG).show()
            }

        })
    }

    // Requests the Firebase instance id asynchronously; a failed task is logged and dropped, and a
    // successful one forwards its token with the current network id.
    private fun setupForNotification() {
        FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener(OnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Log.d(TAG, "setupForNotification: Fail to get firebase token", task.exception)
                        return@OnCompleteListener
                    }

                    // Get new Instance ID token
                    val token = task.result?.token

                    Log.d(TAG, "setupForNotification: Firebase token received")
                    val networkId = riaUserAccount.userNetworkId
                    sendPushInformation(networkId, token!!)
                })
    }

    // Uses capability checks on API 23 and above and the older NetworkInfo checks below it.
    override fun isOnline(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasConnectionM(cm)
        } else {
            hasConnection(cm)
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun hasConnectionM(cm: ConnectivityManager): Boolean {
        val network = cm.activeNetwork
        val capabilities = cm.getNetworkCapabilities(network)
        // Requires both internet and validated capabilities; with no active network the
        // capabilities are null, which gives false.
        return capabilities != null
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    // Connected and either on Wi-Fi or on a network of unknown subtype
    private fun hasConnection(cm: ConnectivityManager): Boolean {
        return (cm.activeNetworkInfo != null && cm.activeNetworkInfo!!.isConnected
                && (cm.activeNetworkInfo != null && cm.activeNetworkInfo!!.type == ConnectivityManager.TYPE_WIFI
                || cm.activeNetworkInfo != null && cm.activeNetworkInfo!!.subtype == TelephonyManager.NETWORK_TYPE_UNKNOWN))
    }

    /**
     * Each tick either refreshes or, while paused or offline, only schedules the next tick.
     * onCreate starts the loop and onTaskComplete continues it.
     */
    private fun scheduleNextCheck() {
        // Fires once after 60000 ms; the refresh branch leaves rescheduling to onTaskComplete
        // while the other branch reschedules itself, keeping one pending tick per loop.
        handler.postDelayed({
            if (isActive && isOnline()) {
                refresh()
            } else {
                scheduleNextCheck()
            }
        }, TimeUnit.MINUTES.toMillis(1))
    }

    // Announces the check with a snackbar and starts RiasTask for the current user with this
    // activity as callback; results arrive in onTaskComplete, onTaskFailure or onAccessDenied.
    private fun refresh() {
        showSnackBar("Checking updates...")
        val networkId = riaUserAccount.userNetworkId

        RiasTask(networkId, 0, 10, tasksSummaryDao, this).execute()

    }

    // Rereads both lists from the local database after the task and queues the next polling tick.
    override fun onTaskComplete() {
        showProgressBar()
        updateTasksPages()
        hideProgressBar()
        scheduleNextCheck()

    }

    // RiasTask reports denied access; the user is signed out with the task's message.
    override fun onAccessDenied(message: String) {
        signOut(message)
    }

    // A null message shows nothing; a non-null one appears in the custom snackbar.
    override fun onTaskFailure(message: String?) {
        message?.also {
            showSnackBar(it)
        }
    }

    // Exceptions from RiasTask go only to CrashlyticsHelper along with the pager view; nothing is
    // shown to the user.
    override fun onTaskFailure(cause: Throwable) {

        CrashlyticsHelper.general(viewpager, cause)

    }


    companion object {
        /**
         * Log tag for this activity's debug output.
         */
        private const val TAG = "RiaListActivity"
    }
}
