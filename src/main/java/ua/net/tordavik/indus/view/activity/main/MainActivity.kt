/*
 * Hosts the customer and driver screens as fragments in one activity, choosing between them from a
 * role integer stored in the "LOCAL" shared preferences under "PREFERENCES_ROLE". Role 1, the
 * default, is the customer side. Role 2 is kept only while ProfileData.expired is a date still in
 * the future. onCreate builds the toolbar and drawer, attaches a MainP presenter, shows the first
 * page and inflates the sidebar for the role. Page switches go through the presenter, the current
 * page fragment is found by the tag "page", and "REMOTE_MESSAGE" local broadcasts either refresh
 * that fragment in place or move to another page.
 */
package ua.net.tordavik.indus.view.activity.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging

import java.util.Date

import ua.net.tordavik.indus.Base.StyleActivity
import ua.net.tordavik.indus.Model.ProfileData
import ua.net.tordavik.indus.Model.retro.OrdersResultsModel
import ua.net.tordavik.indus.R
import ua.net.tordavik.indus.view.activity.main.Feedback.FeedbackFragment
import ua.net.tordavik.indus.view.activity.main.HistoryCustomer.HistoryCustomerFragment
import ua.net.tordavik.indus.view.activity.main.HistoryDriver.HistoryDriverFragment
import ua.net.tordavik.indus.view.activity.main.OrderCustomer.OrderCustomerFragment
import ua.net.tordavik.indus.view.activity.main.OrdersDriver.OrdersDriverFragment
import ua.net.tordavik.indus.view.activity.main.ParamsCustomer.ParamsCustomerFragment
import ua.net.tordavik.indus.view.activity.main.ParamsDriver.ParamsDriverFragment
import ua.net.tordavik.indus.view.activity.main.PrivacyPolicy.PrivacyPolicyFragment
import ua.net.tordavik.indus.view.activity.main.QueueCustomer.QueueCustomerFragment
import ua.net.tordavik.indus.view.activity.main.TermsService.TermsServiceFragment
import ua.net.tordavik.indus.view.activity.main.access.AccessFragment
import ua.net.tordavik.indus.view.dialog.OrdersDriver.OrdersDriverDialog
import ua.net.tordavik.indus.view.dialog.OrdersDriverActive.OrdersDriverActiveDialog

class MainActivity : StyleActivity(),
    MainI.View,
    OrderCustomerFragment.OnOrderCustomerInteractionListener,
    QueueCustomerFragment.OnQueueCustomerInteractionListener,
    HistoryCustomerFragment.OnHistoryCustomerInteractionListener,
    ParamsCustomerFragment.OnParamsCustomerInteractionListener,
    OrdersDriverFragment.OnOrdersDriverInteractionListener,
    HistoryDriverFragment.OnHistoryDriverInteractionListener,
    ParamsDriverFragment.OnParamsDriverInteractionListener,
    PrivacyPolicyFragment.OnPrivacyPolicyInteractionListener,
    TermsServiceFragment.OnTermsServiceInteractionListener,
    FeedbackFragment.OnFeedbackInteractionListener,
    SidebarMenu.OnSidebarMenuListener,
    OrdersDriverDialog.OnOrdersDriverDialogInteractionListener,
    OrdersDriverActiveDialog.OnOrdersDriverActiveDialogListener {

    /**
     * Created and attached in initPresenter and detached in onDestroy; the methods here call it
     * null-safely.
     */
    private var mvpPresenter: MainI.Presenter? = null
    /**
     * The order handed to the presenter's currentOrder. It starts as the intent's "ORDER_ID"
     * parcelable, is replaced by createOrderSuccess and is cleared by removeOrderSuccess.
     */
    private var order: OrdersResultsModel? = null

    /**
     * Rebuilt on every createSideBar call so it matches the newly inflated layout; the drawer's
     * navigation click dereferences it with !!.
     */
    private var sidebarMenu: SidebarMenu? = null
    private var drawer: DrawerLayout? = null
    private var tvCaption: TextView? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        intent?.let {
            order = it.getParcelableExtra("ORDER_ID")
        }

        // Order matters here. initView must set drawer before createSideBar passes it to
        // SidebarMenu.init, and initPresenter must run before initPage, which calls the presenter.
        initView()
        initPresenter()
        initPage()

        fcm()

        // запуск слушателей с небольшой задержкой (чтобы успела прогрузиться сцена)

        Handler().postDelayed({

            // When permissions are still missing, the listeners are started later from
            // onRequestPermissionsResult or the 1234 branch of onActivityResult.
            if (mvpPresenter?.hasPermissions() == true) {
                mvpPresenter?.initListeners()
            }

        }, 250)

        // Paired with the unregister call in onDestroy. mMessageReceiver is declared further down,
        // but property initializers run during construction, so it is already set when onCreate
        // runs.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
            IntentFilter("REMOTE_MESSAGE")
        )
    }

    private fun fcm() {

        FirebaseMessaging.getInstance().subscribeToTopic("intax")

        val instance = FirebaseInstanceId.getInstance()
        // Only a failed instance-id request is logged; the task's result is not read here.
        instance.instanceId
            .addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.d("@@@", "getInstanceId failed", task.exception)
                }
            }

    }

    private fun initPresenter() {
        mvpPresenter = MainP()
        mvpPresenter?.attachView(this)
    }

    private fun initView() {

        setSupportActionBar(findViewById(R.id.toolbar))

        drawer = findViewById(R.id.drawer_layout)
        val toggle = ActionBarDrawerToggle(
            this, drawer,
            findViewById(R.id.toolbar), R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        drawer?.addDrawerListener(toggle)
        toggle.syncState()
        // With the drawer indicator disabled, a tap on the toolbar's navigation icon goes to the
        // listener set below instead of the toggle's own handling, so the custom menu icon opens
        // and closes the drawer.
        toggle.isDrawerIndicatorEnabled = false
        toggle.setHomeAsUpIndicator(R.drawable.menu)
        toggle.setToolbarNavigationClickListener {
            if (drawer!!.isDrawerOpen(GravityCompat.START)) {
                drawer!!.closeDrawer(GravityCompat.START)
            } else {
                drawer!!.openDrawer(GravityCompat.START)
                // Profile data is shown in the sidebar each time the drawer is opened from this
                // icon.
                sidebarMenu!!.showProfileData()
            }
        }

        tvCaption = findViewById(R.id.tvCaption)

    }

    private fun createSideBar() {
        val sidebarLayout = findViewById<RelativeLayout>(R.id.sidebar)!!
        val view: View

        val session = getSharedPreferences("LOCAL", Context.MODE_PRIVATE)
        // Any stored role other than 1 inflates the driver sidebar. Callers persist the new role
        // first, so this read sees it; SharedPreferences.apply updates the in-memory values at
        // once.
        if (session.getInt("PREFERENCES_ROLE", 1) == 1) {
            view = layoutInflater.inflate(R.layout.sidebar_main, null)
        } else {
            view = layoutInflater.inflate(R.layout.sidebar_driver, null)
        }
        // The old sidebar view is removed first so that repeated role changes do not stack
        // layouts.
        sidebarLayout.removeAllViews()
        sidebarLayout.addView(view)
        sidebarMenu = SidebarMenu(this)
        sidebarMenu?.init(drawer)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every branch below acts only on the fragment currently tagged "page"; a result for a
        // page that is no longer shown is dropped.
        val fragment = supportFragmentManager.findFragmentByTag("page")
        if (requestCode == 1234) {


            // при запросе разрешений

            Log.d("@@@", "00000000000000000000000000000000")

            mvpPresenter?.initListeners()

        } else if (requestCode == REQUEST_ADDRESS) {
            // An address result is applied only when it carries data and the customer order page
            // is still the current page.
            if (data != null && fragment is OrderCustomerFragment) {
                fragment.setAddrTo(data)
            }
        } else {

            // Any other request code is forwarded to whichever parameters page is showing, which
            // decides for itself whether the result is its own.
            if (fragment is ParamsDriverFragment) {
                fragment.mediaResult(requestCode, resultCode, data)
            }

            if (fragment is ParamsCustomerFragment) {
                fragment.mediaResult(requestCode, resultCode, data)
            }
        }
    }

    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        Log.d("@@@", "======================================================1")

        when (requestCode) {
            REQUEST_ID_MULTIPLE_PERMISSIONS -> {

                Log.d("@@@", "======================================================2")

                // Only the first permission's result is checked; an empty array, as returned for a
                // cancelled request, starts nothing.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mvpPresenter?.initListeners()
                }
            }
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        // The view is detached so the presenter does not call back into a destroyed activity, and
        // pushes no longer reach it.
        mvpPresenter?.detachView()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
    }

    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                // A missing "order_id" extra gives 0.
                val id = intent.getLongExtra("order_id", 0)
                // A null or unknown action matches no branch and does nothing; any exception
                // thrown by a handler is caught below so a bad message does not crash the
                // activity.
                when (intent.getStringExtra("action")) {
                    "reload_profile" -> {
                        mvpPresenter?.loadProfile()
                    }
                    "create_order", "remove_order" -> {
                        val fragment = supportFragmentManager.findFragmentByTag("page")
                        if (fragment is OrderCustomerFragment) {
                            // This branch uses setCurrentPage(0) directly, not changePage(0), so
                            // it does not go through the presenter's loadOrder.
                            mvpPresenter?.setCurrentPage(0, null)
                        } else if (fragment is OrdersDriverFragment) {
                            // The driver's order list is refreshed in place; any other page is
                            // replaced by page 4.
                            fragment.updateList()
                        } else {
                            mvpPresenter?.setCurrentPage(4, null)
                        }
                    }
                    "join_driver" -> {
                        val fragment = supportFragmentManager.findFragmentByTag("page")
                        if (fragment is QueueCustomerFragment) {
                            fragment.loadOrder()
                        } else {
                            mvpPresenter?.setCurrentPage(4, null)
                        }
                    }
                    "open_order" -> {
                        val fragment = supportFragmentManager.findFragmentByTag("page")
                        if (fragment is HistoryDriverFragment) {
                            fragment.updateList(id)
                        } else {
                            // For example, "open_order" with order_id 42 while another page is
                            // showing opens page 5 with a bundle holding ORDER_ID = 42.
                            val bundle = Bundle()
                            bundle.putLong("ORDER_ID", id)
                            mvpPresenter?.setCurrentPage(5, bundle)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // region MainI.Fragment
    override fun changePage(page: Int) {
        // Page 0 is not opened directly; it goes through the presenter's loadOrder, while every
        // other index is passed straight to setCurrentPage.
        if (page == 0) {
            mvpPresenter?.loadOrder()
        } else {
            mvpPresenter?.setCurrentPage(page, null)
        }
    }

    override fun changeSidebar() {

        // смена режима работы

        val session = getSharedPreferences("LOCAL", Context.MODE_PRIVATE)
        var role = session.getInt("PREFERENCES_ROLE", 1)

        // Toggles between the roles. From 1, it switches to 2 only while the subscription is
        // active; otherwise it shows AccessFragment once and the role stays 1. Any other role goes
        // back to 1.
        when (role) {

            1 -> {

                // если клиент

                if (ProfileData.expired?.let { Date().before(it) } ?: false) {

                    role = 2

                    // если подписка действует

                    changePage(4)

                } else {

                    val main = supportFragmentManager.findFragmentByTag("AccessFragment")
                    // The tag lookup keeps repeated taps from stacking several AccessFragment
                    // instances on the container.
                    if (main == null) {
                        val fragment = AccessFragment()
                        supportFragmentManager.beginTransaction().add(R.id.container,
                            fragment, "AccessFragment").commit()
                    }
                }

            }
            else -> {

                role = 1

                mvpPresenter?.currentOrder(order)

            }
        }

        // The role is saved before createSideBar, which reads it back to choose the sidebar
        // layout.
        val editor = session.edit()
        editor.putInt("PREFERENCES_ROLE", role)
        editor.apply()

        createSideBar()

    }

    override fun share() {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_body))
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via_label)))
    }

    fun initPage() {

        val session = getSharedPreferences("LOCAL", Context.MODE_PRIVATE)
        var role = session.getInt("PREFERENCES_ROLE", 1)

        when (role) {


            2 -> {

                // A null expiry date counts as expired, so role 2 falls back to the customer side.
                if (ProfileData.expired?.let { Date().before(it) } ?: false) {

                    // если подписка действует

                    if (intent != null && intent.getBooleanExtra("PREFERENCES_NIGHT", false)) {
                        // Page 6 is opened only when the launching intent sets "PREFERENCES_NIGHT"
                        // to true; otherwise the activity goes through changePage(4).
                        mvpPresenter?.setCurrentPage(6, null)
                    } else {
                        changePage(4)
                    }

                } else {

                    // The downgrade is written back so the next launch also starts on the customer
                    // side.
                    role = 1

                    val editor = session.edit()
                    editor.putInt("PREFERENCES_ROLE", role)
                    editor.apply()

                    mvpPresenter?.currentOrder(order)

                }
            }

            else -> {   // если ничего не указано то отображаем контроллер клиента

                mvpPresenter?.currentOrder(order)
            }

        }

        createSideBar()

    }
    // endregion

    // region MainI.View

    override fun createOrderSuccess(order: OrdersResultsModel) {
        // The new order is stored so that later currentOrder calls, for example from
        // changeSidebar, show the same order.
        this.order = order
        mvpPresenter?.currentOrder(order)
    }

    override fun removeOrderSuccess() {
        order = null
        mvpPresenter?.currentOrder(order)
    }

    override fun selectDriverSuccess() {
        mvpPresenter?.setCurrentPage(2, null)
    }

    override fun joinDriverSuccess() {
        mvpPresenter?.updateSuccess(0, false)
    }

    override fun tvCaption(): TextView {
        // Throws if called before initView has looked up the view.
        return tvCaption!!
    }

    override fun updateDriverHistory() {
        val fragment = supportFragmentManager.findFragmentByTag("page")
        if (fragment is HistoryDriverFragment) {
            // When the driver history is already showing it reloads in place with 0; otherwise
            // page 5 is opened with no bundle.
            fragment.updateList(0)
        } else {
            mvpPresenter?.setCurrentPage(5, null)
        }
    }
    // endregion

    companion object {

        /**
         * Matched in onActivityResult to route an address result to OrderCustomerFragment.
         */
        const val REQUEST_ADDRESS = 10101
        /**
         * 1 shl 15 evaluates to 32768; it is matched in onRequestPermissionsResult.
         */
        const val REQUEST_ID_MULTIPLE_PERMISSIONS = 1 shl 15
    }

}
