package za.co.talderex.priviro

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.GridView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar

import za.co.talderex.priviro.types.ProfileAccount
import za.co.talderex.priviro.types.TypeOfUser
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile

/**
 * The canvas shown after login: every account of the customer profile as a tile. It holds the
 * session (user, token and its expiry) that every logged-in screen reads through the companion.
 */
class AccountsActivity : AppCompatActivity() {

    // UpdateAccountsService posts its logon-timeout and exit runnables here
    @JvmField
    val handler = Handler(Looper.getMainLooper())
    lateinit var refreshLayout: SwipeRefreshLayout
    lateinit var exitApp: View
    private lateinit var accountsGrid: GridView
    private lateinit var loadingPanel: View
    private lateinit var sharedPreferences: SharedPreferences

    // UpdateAccountsService sends the tiles, AccountTilesArrayAdapter sends IMAGE_DONE_LOADED after
    // a card lock or unlock, and RefreshToken sends the renewed token
    private val canvasReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.w(TAG, "Broadcast " + intent.action)
            when (intent.action) {
                "CUSTOMER_TILES_LOADED" -> if (intent.getBooleanExtra("UpdateGrid", false)) {
                    showTiles(intent.getBundleExtra("data")!!)
                }
                "IMAGE_DONE_LOADED" -> refresh()
                "za.co.talderex.refreshtoken" -> {
                    accessToken = intent.getStringExtra("accessToken")
                    actualTokenExpiry = System.currentTimeMillis() + intent.getLongExtra("expire", 299000L)
                    accessTokenExpiry = intent.getLongExtra("expire", 299000L)
                    if (REFRESH_CANVAS == intent.getStringExtra("action")) {
                        refresh()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // AccountTilesArrayAdapter resolves its static views from thisView when it is first loaded
        thisView = this
        loaded = false
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
            setTheme(R.style.AppTheme_Light)
        } else {
            setTheme(R.style.AppTheme_Dark)
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_accounts)

        // The login screens pass the token lifetime in milliseconds under "secondsBeforeExpiry"
        accessToken = intent.getStringExtra("accessToken")
        accessTokenExpiry = intent.getLongExtra("secondsBeforeExpiry", 0L)
        actualTokenExpiry = System.currentTimeMillis() + accessTokenExpiry
        lastUserActivity = System.currentTimeMillis()

        serial = UniqueInstallID().id(this)
        val userDataSource = UserDataSource(this, serial)
        loggedInUser = userDataSource.get(intent.getLongExtra("userId", 0L))
        userDataSource.close()
        // RefreshToken logs on again with this PIN
        loggedInUser.password = intent.getStringExtra("loginPIN")

        onLoad = findViewById<View>(R.id.accounts_main) as View
        refreshLayout = findViewById<View>(R.id.accounts_refresh) as SwipeRefreshLayout
        accountsGrid = findViewById<View>(R.id.accounts_grid) as GridView
        exitApp = findViewById<View>(R.id.exit_app) as View
        loadingPanel = findViewById<View>(R.id.loadingPanelonaccounts) as View

        val toolbar = findViewById<View>(R.id.accounts_toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        (toolbar.findViewById<View>(R.id.toolbar_title) as TextView).text = loggedInUser.nickName
        (toolbar.findViewById<View>(R.id.entity_logo) as TileImageView)
            .setImageURL(this, intent.getStringExtra("userImageId"), false, true, null)

        exitApp.setOnClickListener {
            loaded = false
            finishAffinity()
        }
        refreshLayout.setOnRefreshListener { checkSession(true) }

        val filter = IntentFilter()
        filter.addAction("CUSTOMER_TILES_LOADED")
        filter.addAction("IMAGE_DONE_LOADED")
        filter.addAction("za.co.talderex.refreshtoken")
        LocalBroadcastManager.getInstance(this).registerReceiver(canvasReceiver, filter)

        (findViewById<View>(R.id.progressonaccs_message) as TextView).text = "Loading your accounts..."
        loadingPanel.visibility = View.VISIBLE
        refresh()
    }

    override fun onResume() {
        super.onResume()
        // Set by screens whose work changed balances, so the canvas is fetched again on return
        val application = applicationContext as BZApplication
        val refreshCanvas = application.shouldExecuteOnResume
        application.shouldExecuteOnResume = false
        checkSession(refreshCanvas)
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(canvasReceiver)
        if (thisView === this) {
            loaded = false
        }
        super.onDestroy()
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        lastUserActivity = System.currentTimeMillis()
        LocationService.lastUserActivity = System.currentTimeMillis()
    }

    // The menu appears once the profile it opens screens for has arrived
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (userProfile == null) {
            return false
        }
        menu.add(Menu.NONE, MENU_WHOAMI, 0, "Who am I")
        menu.add(Menu.NONE, MENU_TASKS, 1, "Tasks")
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            MENU_WHOAMI -> startActivity(Intent(this, WhoAmIOptionsActivity::class.java))
            MENU_TASKS -> startActivity(Intent(this, TasksActivity::class.java).setAction("za.co.talderex.fromaccount"))
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Runs the canvas fetch while the token is valid. An expired token of a user who was active
     * within the token's lifetime is renewed first; otherwise the user must log on again.
     */
    private fun checkSession(refreshCanvas: Boolean) {
        if (actualTokenExpiry > System.currentTimeMillis()) {
            if (refreshCanvas) {
                refresh()
            } else {
                refreshLayout.isRefreshing = false
            }
        } else if (lastUserActivity > System.currentTimeMillis() - accessTokenExpiry) {
            (applicationContext as BZApplication).executorService.execute(
                RefreshToken(this, loggedInUser, if (refreshCanvas) REFRESH_CANVAS else "")
            )
        } else {
            loaded = false
            val login = Intent(this, LoginActivity::class.java)
            login.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(login)
            Toast.makeText(this, "Login timed out. Please login again", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    private fun showTiles(data: Bundle) {
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val profileAccounts = data.getSerializable("profileAccounts") as ArrayList<ProfileAccount>
        userProfile = (applicationContext as BZApplication).customerProfile
        accountsGrid.adapter = AccountTilesArrayAdapter(this, R.layout.layout_account_tile, profileAccounts)
        refreshLayout.isRefreshing = false
        loadingPanel.visibility = View.GONE

        if (data.getBoolean("safeMode")) {
            val reason = data.getString("safeModeReason")
            Snackbar.make(onLoad, if (reason.isNullOrEmpty()) getString(R.string.safemode_blurp) else reason,
                Snackbar.LENGTH_LONG).show()
        }

        if (!loaded) {
            loaded = true
            invalidateOptionsMenu()
            openXeroLink()
            openSharedDocument()
        }
    }

    // A Xero link notification that went through the login screen names the account to link
    private fun openXeroLink() {
        if (intent.getStringExtra("action") != "za.co.talderex.registerzero") {
            return
        }
        val accountId = intent.getStringExtra("accountId")?.toLongOrNull() ?: return
        for (account in userProfile!!.profileAccounts) {
            if (account.accountid == accountId) {
                startActivity(
                    Intent(this, XeroLinkActivity::class.java)
                        .putExtra("profileAccount", accountId)
                        .putExtra("linkdelink", if (account.isXeroStatus) "xero delink" else "xero link")
                )
                break
            }
        }
    }

    // A document shared to the login screen is handed to the documents screen for upload
    private fun openSharedDocument() {
        if (!intent.getBooleanExtra("uploadSharedDoc", false)) {
            return
        }
        val primaryAccount = userProfile!!.individualPrimaryCheckAccount ?: return
        @Suppress("DEPRECATION")
        val docURL = intent.getParcelableExtra<Uri>("docURL")
        val documents = Intent(this, FICADocsActivity::class.java)
        documents.putExtra("taskAccountId", 0L)
            .putExtra("image", primaryAccount.image)
            .putExtra("entityName", primaryAccount.customerName)
            .putExtra("accountName", primaryAccount.name)
            .putExtra(Intent.EXTRA_STREAM, docURL)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            .setAction(Intent.ACTION_SEND)
        startActivity(documents)
    }

    companion object {
        private const val TAG = "ACCOUNTS"
        private const val REFRESH_CANVAS = "za.co.talderex.refreshcanvas"
        private const val MENU_WHOAMI = 1
        private const val MENU_TASKS = 2

        @JvmField
        var accessToken: String? = null

        // Lifetime of the token in milliseconds
        @JvmField
        var accessTokenExpiry: Long = 0

        // Moment the token expires, in epoch milliseconds
        @JvmField
        var actualTokenExpiry: Long = 0

        @JvmField
        var lastUserActivity: Long = 0

        // True while a canvas with tiles is shown
        @JvmField
        var loaded: Boolean = false

        // The install id, which is also the key of the user and tile databases
        @JvmField
        var serial: String? = null

        @JvmField
        var userProfile: CustomerProfile? = null

        lateinit var loggedInUser: TypeOfUser
        lateinit var thisView: AccountsActivity

        // The canvas root, used to anchor snackbars
        lateinit var onLoad: View

        /**
         * Fetches the customer profile again; the tiles arrive in a CUSTOMER_TILES_LOADED
         * broadcast. Safe to call from any thread.
         */
        @JvmStatic
        fun refresh() {
            UpdateAccountsService(thisView)
        }
    }
}
