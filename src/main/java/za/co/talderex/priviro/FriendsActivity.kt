/*
 * Shows the friends linked to one profile account, loads that list from the server, and lets the
 * user unfriend someone or start the add-friend flow. onResume, pull-to-refresh, the token-refresh
 * broadcast and ConfirmFriend.confirm each build a GenericAccountRequest, resolve a base URL from
 * the MAIN_URL preference, and run GetFriends, whose onPostExecute fills the list adapter.
 * Unfriending goes row click, then delete icon, then confirmation dialog, then UnFriend, which
 * deletes the cached image and runs GetFriends again. Shared state lives in the companion object
 * and is set in onCreate, so the tasks, the receiver and confirm need onCreate to have run first.
 */
package za.co.talderex.priviro

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.widget.AbsListView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.nio.charset.StandardCharsets
import java.text.NumberFormat
import java.util.Locale
import java.util.zip.GZIPInputStream

import za.co.talderex.priviro.types.ProfileAccount
import za.co.talderex.priviro.types.TypeOfUser
import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile
import za.co.torbeto.phoenix.common.global.friend.dto.Friend
import za.co.torbeto.phoenix.common.global.friend.dto.FriendListResponse
import za.co.torbeto.phoenix.common.global.friend.dto.UnfriendRequest
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode

/**
 * The activity is its own click listener, and only the add-friend toolbar icon is routed to
 * onClick. Instance fields hold views and theme colours, while the data the nested tasks and
 * receiver need sits in the companion object.
 */
class FriendsActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var accountImage: TileImageView
    private lateinit var context: Context
    /**
     * Set in onCreate from the chosen theme and used to tint the toolbar icons and the account
     * placeholder drawable.
     */
    private var colorImgTint: Int = 0
    private var colorImgTintDisabled: Int = 0
    private var colorTextTint: Int = 0
    private var accessExpiry: Long? = null
    private lateinit var fm: FragmentManager
    private lateinit var entityName: TextView
    private lateinit var accountName: TextView
    private lateinit var accountBalance: TextView
    private lateinit var addFriend: ImageView
    private lateinit var deleteFriend: ImageView
    private lateinit var tokenRefresher: RefreshTokenBroadcast
    private var toolbarTitle: TextView? = null
    private lateinit var wagnBietjie: RelativeLayout
    /**
     * The ActivityResult callback carries no request code, so this field records which launch is
     * pending. onClick sets it to 0, and the callback resets it to -1 after every result.
     */
    private var requestCode = -1
    private var resultHandler: ActivityResultLauncher<Intent>? = null

    /**
     * Handles broadcasts only while registered, from onResume to onPause. On a token-refresh
     * action it stores the new token in the AccountsActivity statics and then reloads the friend
     * list, completing the refresh branch started by onResume or pull-to-refresh.
     */
    private class RefreshTokenBroadcast : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            Log.w("BROADCAST", intent.action)
            if (intent.action.equals(SECURITY_REFRESH_ONE)) {
                Log.e(TAG, "Refreshing token")
                AccountsActivity.accessToken = intent.getStringExtra("accessToken")
                // actualTokenExpiry is an absolute time, while accessTokenExpiry keeps the token
                // lifetime itself. The lifetime is later used as the window for recent user
                // activity. Example: with no "expire" extra, the lifetime is 299000 ms, so the
                // token counts as valid until now plus 299 seconds.
                AccountsActivity.actualTokenExpiry = System.currentTimeMillis() + intent.getLongExtra("expire", 299000L)
                AccountsActivity.accessTokenExpiry = intent.getLongExtra("expire", 299000L)
                if (intent.action.equals(SECURITY_REFRESH_ONE)) {
                    val request = GenericAccountRequest()

                    // Reads the companion fromAccount and loggedInUser, so this only works after
                    // onCreate has assigned them.
                    request.accountId = fromAccount.accountid
                    request.userId = loggedInUser.userID
                    request.deviceInfo = ZeroPreferences.getPhoenixDeviceInfo(loggedInUser.telNumber, loggedInUser.idd.toString(), thisActivity!!)

                    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(thisActivity!!.applicationContext)

                    var mainURL = sharedPreferences.getString("MAIN_URL", thisActivity!!.resources.getString(R.string.service_baseURL))!!

                    // The first substring that matches picks the service base URL. "api-qa." is
                    // tested before "api.", so a QA host maps to the QA URL. When nothing matches,
                    // MAIN_URL is used unchanged, and the friend-list path is then appended to it.
                    if (mainURL.contains("dev02.")) {
                        mainURL = thisActivity!!.resources.getString(R.string.service_phoenix_baseURL)
                    } else if (mainURL.contains("api-qa.")) {
                        mainURL = thisActivity!!.resources.getString(R.string.service_phoenix_qaURL)
                    } else if (mainURL.contains("api.")) {
                        mainURL = thisActivity!!.resources.getString(R.string.service_phoenix_prodURL)
                    } else if (mainURL.contains("int01.")) {
                        mainURL = thisActivity!!.resources.getString(R.string.service_phoenix_intURL)
                    }

                    val url = mainURL + thisActivity!!.getString(R.string.url_phoenix_friend_list)

                    GetFriends(context).execute(url, request)
                }
            }
        }
    }

    /**
     * Direction -1 asks whether the list can scroll upward, so this returns false only when the
     * first row is fully at the top.
     */
    private fun canListViewScrollUp(listView: ListView): Boolean {
        return listView.canScrollVertically(-1)
    }

    /**
     * Applies the theme, wires the views and listeners, and picks the account. No data is loaded
     * here; onResume starts the first fetch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        Log.e(TAG, "Starting Friends Activity")

        thisActivity = this
        context = this
        // Kept in the companion object so the nested tasks and the receiver read the same
        // preferences.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)

        // The theme must be set before setContentView so the inflated views use its attributes.
        // Any stored value other than "LIGHT", including a missing key, gives the dark theme.
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
            setTheme(R.style.AppTheme_Light)
            colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsLight)
            colorTextTint = ContextCompat.getColor(this, R.color.colorToolbarTextLight)
            colorImgTintDisabled = ContextCompat.getColor(this, R.color.colorToolbarIconsLight)
        } else {
            setTheme(R.style.AppTheme_Dark)
            colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsDark)
            colorTextTint = ContextCompat.getColor(this, R.color.colorToolbarTextDark)
            colorImgTintDisabled = ContextCompat.getColor(this, R.color.colorToolbarIconsLight)
        }

        setContentView(R.layout.layout_friends)

        // AndroidX requires registration before the activity is started, which is why this happens
        // in onCreate. Only RESULT_OK results reach onResult, but requestCode is cleared for every
        // result.
        resultHandler = registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            println("Request code : " + requestCode)
            println("Result code  : " + result.resultCode)
            if (result.resultCode == Activity.RESULT_OK) {
                onResult(requestCode, result.resultCode, result.data)
            }
            requestCode = -1

        }

        val navDrawerIcon = ContextCompat.getDrawable(this, R.drawable.ic_backopen_white)
        val leftButton = ContextCompat.getDrawable(this, R.drawable.ic_add_white)

        DrawableCompat.wrap(navDrawerIcon!!);
        DrawableCompat.wrap(leftButton!!);

        // The tinted drawables become the up arrow and the add-friend icon below.
        DrawableCompat.setTint(navDrawerIcon, colorImgTint);
        DrawableCompat.setTint(leftButton, colorImgTint);

        accountImage = findViewById<View>(R.id.entity_logo) as TileImageView
        entityName = findViewById<View>(R.id.entity_name) as TextView
        accountName = findViewById<View>(R.id.account_name) as TextView
        accountBalance = findViewById<View>(R.id.account_balance) as TextView
        friendsList = findViewById<View>(R.id.friends_list) as ListView
        refreshLayout = findViewById<View>(R.id.swipe_refresh_layout) as SwipeRefreshLayout
        tokenRefresher = RefreshTokenBroadcast()

        // Finds the account whose accountid equals the "profileAccount" extra (default 0),
        // stopping at the first match. If none matches, fromAccount keeps any value the companion
        // already held from an earlier instance. If it was never set, the first read in onResume
        // throws.
        if (intent != null) {
            loggedInUser = AccountsActivity.loggedInUser
            userProfile = (this.applicationContext as BZApplication).customerProfile
            var accountId = intent.getLongExtra("profileAccount", 0)
            for (prof in userProfile.profileAccounts) {
                if (prof.accountid.equals(accountId)) {
                    fromAccount = ProfileAccount(prof, ByteArray(0), loggedInUser.userID)
                    break
                }
            }
        }

        val toolbar = findViewById<Toolbar>(R.id.friends_toolbar)
        val toolbarTXT: TextView
        wagnBietjie = findViewById<View>(R.id.loadingPanel) as RelativeLayout

        // The loading panel starts hidden; nothing in this class shows it.
        wagnBietjie.setVisibility(View.GONE)

        setSupportActionBar(toolbar)
        toolbarTXT = toolbar.findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle = toolbarTXT
        // The title is written both to the custom toolbar TextView, when the layout has one, and
        // to the action bar.
        if (toolbarTitle != null)
            toolbarTitle!!.text = "Friends"
        supportActionBar!!.title = "Friends"
        supportActionBar!!.setHomeAsUpIndicator(navDrawerIcon)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        addFriend = toolbar.findViewById<ImageView>(R.id.mnu_addFriends)
        deleteFriend = toolbar.findViewById<ImageView>(R.id.mnu_deleteFriend)

        addFriend.setImageDrawable(leftButton)
        addFriend.setOnClickListener(this)
        // The delete icon stays invisible until a row is selected.
        deleteFriend.setVisibility(View.INVISIBLE)

        // Every row click shows the delete icon and replaces its touch listener. The dialog
        // therefore always refers to the most recently clicked row.
        friendsList!!.setOnItemClickListener { parent, view, position, id ->
            deleteFriend.setVisibility(View.VISIBLE)
            deleteFriend.setOnTouchListener(OnTouchListener { v, event ->
                //Find friend, and delete him as friend after all is confirmed
                if (event.action == MotionEvent.ACTION_UP) {
                    var friend = parent.getItemAtPosition(position) as Friend
                    val builder = AlertDialog.Builder(
                            thisActivity!!, R.style.ZeroAlertDialogStyleNew
                    )
                    builder.setTitle("Are you sure")
                            .setCancelable(false)
                            .setPositiveButton("Yes", DialogInterface.OnClickListener { dialog, which ->
                                var URL = sharedPreferences.getString("MAIN_URL", resources.getString(R.string.service_baseURL))!!
                                if (URL.contains("dev02.")) {
                                    URL = resources.getString(R.string.service_phoenix_baseURL)
                                } else if (URL.contains("api-qa.")) {
                                    URL = resources.getString(R.string.service_phoenix_qaURL)
                                } else if (URL.contains("api.")) {
                                    URL = resources.getString(R.string.service_phoenix_prodURL)
                                } else if (URL.contains("int01.")) {
                                    URL = resources.getString(R.string.service_phoenix_intURL)
                                }
                                val url = URL + resources.getString(R.string.url_phoenix_friend_unfriend)
                                val unfriendTask: UnFriend = UnFriend(context)
                                // UnFriend reads its arguments by position: 0 is the URL, 1 the
                                // friend user id, 2 the pending id, 3 the nickname, 4 the account
                                // id and 5 the image id. Item 5 comes from friend.image.imageId.
                                unfriendTask.execute(url, friend.userId, friend.pendingId, friend.nickName, fromAccount.accountid, friend.image.imageId)
                                deleteFriend.setVisibility(View.INVISIBLE)
                            })
                            .setNegativeButton("No") { dialog, id ->
                                deleteFriend.setVisibility(View.INVISIBLE)
                                dialog.dismiss()
                            }
                            .setIcon(R.drawable.ic_question_amber)
                            .setMessage("Friend " + friend.nickName + " with number " + friend.phoneNumber + " will be unfriended. Confirm?")
                    val alert: AlertDialog = builder.create()
                    alert.show()
                }
                false
            })
        }

        // Pull-to-refresh is enabled only while the list sits at its top. A downward drag in the
        // middle of the list then scrolls the list instead of triggering a refresh.
        friendsList!!.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                refreshLayout.setEnabled(!canListViewScrollUp(friendsList!!))
            }

            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
        })

        // Three-way token check, repeated in onResume. Fetch if the token is still valid, refresh
        // it if the user was active recently, otherwise return to login.
        refreshLayout.setOnRefreshListener {
            if (AccountsActivity.actualTokenExpiry > System.currentTimeMillis()) {
                val request = GenericAccountRequest()

                request.accountId = fromAccount.accountid
                request.userId = loggedInUser.userID
                request.deviceInfo = ZeroPreferences.getPhoenixDeviceInfo(loggedInUser.telNumber, loggedInUser.idd.toString(), this)

                var url = sharedPreferences.getString("MAIN_URL", resources.getString(R.string.service_baseURL))!!
                if (url.contains("dev02.")) {
                    url = resources.getString(R.string.service_phoenix_baseURL)
                } else if (url.contains("api-qa.")) {
                    url = resources.getString(R.string.service_phoenix_qaURL)
                } else if (url.contains("api.")) {
                    url = resources.getString(R.string.service_phoenix_prodURL)
                } else if (url.contains("int01.")) {
                    url = resources.getString(R.string.service_phoenix_intURL)
                }
                url += resources.getString(R.string.url_phoenix_friend_list)
                val task = GetFriends(thisActivity)
                task.execute(url, request)
            } else if (AccountsActivity.lastUserActivity > System.currentTimeMillis() - AccountsActivity.accessTokenExpiry) {
                // Passes SECURITY_REFRESH_ONE, the action the receiver listens for; the list
                // reload happens in the receiver.
                var refreshToken = RefreshToken(thisActivity, loggedInUser, SECURITY_REFRESH_ONE)
                refreshToken.run()
            } else {
                // reset the client so we're routed to the login page
                val intent = Intent(thisActivity, LoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                Toast.makeText(thisActivity, "Login timed out. Please login again", Toast.LENGTH_LONG).show()
                finish()
            }
        }

        fm = supportFragmentManager
        // Makes sure the refresh spinner starts off.
        refreshLayout.setRefreshing(false)

    }

    /**
     * Pairs with the registration in onResume, so broadcasts sent while this screen is paused are
     * not handled.
     */
    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(thisActivity!!).unregisterReceiver(tokenRefresher)
    }

    /**
     * Runs on every return to the screen. It refreshes the account header, registers the token
     * receiver and then either fetches the list, refreshes the token or sends the user to login.
     */
    override fun onResume() {
        super.onResume()
        val imgDrawable: Drawable
        imgDrawable = ContextCompat.getDrawable(this, R.drawable.ic_bank_flower)!!
        DrawableCompat.wrap(imgDrawable)
        DrawableCompat.setTint(imgDrawable, colorImgTint)

        // The remote image is requested only for a non-empty image id, and the tinted flower
        // drawable is passed along with it.
        if (fromAccount.image != null && !fromAccount.image.imageId.isEmpty()) {
            accountImage.setImageURL(thisActivity!!, fromAccount.image.imageId, fromAccount.image.isFace, true, imgDrawable)
        }

        entityName!!.text = fromAccount.customerName
        accountName!!.text = fromAccount.name

        // South African users (idd 27) get en-ZA currency formatting, everyone else the device
        // locale. With no fraction digits and FLOOR rounding, a balance of 1234.99 shows as 1234
        // rand and -5.5 shows as -6.
        var locale = Locale.getDefault()
        if (AccountsActivity.loggedInUser.idd == 27) locale = Locale("en", "ZA")
        val fmt = NumberFormat.getCurrencyInstance(locale)
        fmt.maximumFractionDigits = 0
        fmt.minimumFractionDigits = 0
        fmt.roundingMode = RoundingMode.FLOOR
        val displayBalance: BigDecimal? = fromAccount.displayBalance
        accountBalance!!.text = fmt.format(displayBalance)
        // ZERO_LOCATION is also registered, but onReceive only acts on SECURITY_REFRESH_ONE; any
        // other action is only logged.
        val filter = IntentFilter()
        filter.addAction("ZERO_LOCATION")
        filter.addAction(SECURITY_REFRESH_ONE)
        LocalBroadcastManager.getInstance(thisActivity!!).registerReceiver(tokenRefresher, filter)
        // Same token decision as pull-to-refresh. A valid token fetches straight away, and a
        // refresh leaves the fetch to the receiver registered just above.
        if (AccountsActivity.actualTokenExpiry > System.currentTimeMillis()) {
            val request = GenericAccountRequest()
            request.accountId = fromAccount.accountid
            request.userId = loggedInUser.userID
            request.deviceInfo = ZeroPreferences.getPhoenixDeviceInfo(loggedInUser.telNumber, loggedInUser.idd.toString(), this)


            var url = sharedPreferences.getString("MAIN_URL", resources.getString(R.string.service_baseURL))!!
            if (url.contains("dev02.")) {
                url = resources.getString(R.string.service_phoenix_baseURL)
            } else if (url.contains("api-qa.")) {
                url = resources.getString(R.string.service_phoenix_qaURL)
            } else if (url.contains("api.")) {
                url = resources.getString(R.string.service_phoenix_prodURL)
            } else if (url.contains("int01.")) {
                url = resources.getString(R.string.service_phoenix_intURL)
            }
            url += resources.getString(R.string.url_phoenix_friend_list)
            val task = GetFriends(thisActivity)
            task.execute(url, request)

        } else if (AccountsActivity.lastUserActivity > System.currentTimeMillis() - AccountsActivity.accessTokenExpiry) {
            val refreshToken = RefreshToken(thisActivity, loggedInUser, SECURITY_REFRESH_ONE)
            refreshToken.run()
        } else {
            // reset the client so we're routed to the login page
            val intent = Intent(thisActivity, LoginActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            Toast.makeText(thisActivity, "Login timed out. Please login again", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    override fun onBackPressed() {
        Log.w("Friends", "Back pressed")
        super.onBackPressed()

    }

    /**
     * Up navigation closes the screen. The theme item flips the stored theme and restarts this
     * activity so onCreate applies it.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.getItemId()
        when (id) {
            android.R.id.home -> {
                Log.w("Startup", "Home selected")
                finish()
            }
            R.id.nav_changetheme -> {
                // The item title names the theme it will switch to, so "Light Theme" stores LIGHT
                // and the title flips to the other option.
                if (item.getTitle().toString().equals("Light Theme")) {
                    item.setTitle("Dark Theme")
                    sharedPreferences.edit().putString("theme", "LIGHT").apply()
                } else {
                    item.setTitle("Light Theme")
                    sharedPreferences.edit().putString("theme", "DARK").apply()
                }
                // intent1 is the same object as intent. Finishing and then starting it re-creates
                // this activity, and onCreate reads the new preference.
                val intent1: Intent = intent
                intent.setClass(this, javaClass)
                intent1.action = intent.action
                intent1.data = intent.data
                finish()
                startActivity(intent1)
            }
        }
        Log.w("STARTUP", "Item selected: $id")

        // The settings item is consumed without any action; all other ids also go to the
        // superclass.
        if (id == R.id.action_settings) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A safe-mode profile gets a warning instead of the add-friend screen.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.mnu_addFriends) {
            if ((this.applicationContext as BZApplication).customerProfile.isSafeMode) {
                val message = context.resources.getString(R.string.safemode_blurp)
                val snackbar = Snackbar.make(addFriend, message, Snackbar.LENGTH_SHORT)
                snackbar.view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryOrange))
                // The snackbar's view is given FrameLayout params so it can be moved to the top,
                // with 10 px margins on the left, top and right.
                val params = snackbar.view.layoutParams as FrameLayout.LayoutParams
                params.gravity = Gravity.TOP
                params.setMargins(10, 10, 10, 0)
                snackbar.view.layoutParams = params
                snackbar.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
                val textView = snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                textView.typeface = Typeface.createFromAsset(context.assets, "fonts/Roboto-Regular.ttf")
                snackbar.show()

            } else {
                // The arguments travel as one Bundle under the "data" extra, carrying the content
                // layout id, the caller name and the account id.
                var args = Bundle()

                args.putInt(
                        PARAM_CONTENT_VIEW,
                        R.layout.layout_addfriend_fragment
                )

                args.putString("fromActivity", "FriendsActivity")
                args.putLong("profileAccount", fromAccount.accountid)
                val intent = Intent(thisActivity, AddFriendPromptActivity::class.java)
                intent.putExtra("data", args)
                // Set before launching so the result callback passes 0 to onResult.
                requestCode = 0
                resultHandler!!.launch(intent)
            }
        }
    }


    /**
     * Every touch stamps the last-activity times read by the token check in onResume and
     * pull-to-refresh, so a recently active user gets a token refresh instead of a logout.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()

        AccountsActivity.lastUserActivity = System.currentTimeMillis()
        LocationService.lastUserActivity = System.currentTimeMillis()
    }

    /**
     * A 54321 result is forwarded to the companion fragment, which must have been initialised by
     * then. A 0 result, from the add-friend screen, is only logged.
     */
    protected fun onResult(requestCode: Int, resultCode: Int, result: Intent?) {
        if (requestCode == 54321 && resultCode == Activity.RESULT_OK) {
            Log.w("Friends", "Refresh Friends 54321 here...")
            FriendsActivity.fragment.onActivityResult(requestCode, resultCode, result)
        } else if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            Log.w("Friends", "Refresh Friends here...")
        }
    }

    /**
     * Posts a GenericAccountRequest as JSON and shows the returned friends in the companion list
     * view. Callers pass the URL as argument 0 and the request as argument 1.
     */
    class GetFriends(context: Context) : BackgroundTask(context) {
        private lateinit var dataToSubmit: String
        private lateinit var request: GenericAccountRequest

        /**
         * Always returns a JSON string builder, never throws for network trouble. HTTP errors,
         * timeouts and I/O failures are turned into a FriendListResponse carrying an error code.
         */
        override fun startInBackground(vararg arg0: Any?): Any? {
            val receiveBuffer = StringBuilder()
            val postUrl = arg0[0].toString()
            val data = arg0[1]

            this.request = data as GenericAccountRequest

            val byteArrayOutputStream = ByteArrayOutputStream()
            var gson: Gson = GsonHelper.customGson
            this.dataToSubmit = gson.toJson(request)
            try {
                if (this.dataToSubmit.length > 0) {
                    // Characters at or below a space are trimmed from both ends before the JSON is
                    // encoded as UTF-8.
                    byteArrayOutputStream.write(this.dataToSubmit.trim({ it <= ' ' }).toByteArray(StandardCharsets.UTF_8))
                }

                val url = URL(postUrl)

                println("Connecting to: " + arg0[0].toString())
                println("Submitting   : " + this.dataToSubmit)

                val con: HttpURLConnection = url.openConnection() as HttpURLConnection
                con.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                con.setRequestProperty("Accept-Encoding", "gzip,deflate")

                // Content-Length counts encoded bytes, not characters, so it stays correct for
                // non-ASCII text.
                val postDataLength: Int = byteArrayOutputStream.toByteArray().size
                con.requestMethod = "POST"
                con.setRequestProperty("Content-Language", "en-US")
                con.setRequestProperty("Content-Length", postDataLength.toString())
                con.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken)

                // Connecting and reading each give up after 15 seconds, which surfaces as
                // SocketTimeoutException.
                con.connectTimeout = 15000
                con.readTimeout = 15000
                con.useCaches = false
                con.doInput = true
                con.doOutput = true

                con.connect()

                var wr: DataOutputStream? = null
                wr = DataOutputStream(con.outputStream)
                val out = byteArrayOutputStream.toByteArray()
                wr.write(out)

                wr.flush()

                // Reading responseCode waits for the server's reply after the body has been
                // written and flushed.
                val httpStatusCode: Int = con.responseCode

                if (httpStatusCode == HttpURLConnection.HTTP_OK) {
                    val inputStreamReader: InputStreamReader
                    // Only a Content-Encoding of exactly "gzip" is decompressed; any other
                    // encoding is read as is.
                    if ("gzip" == con.contentEncoding) {
                        inputStreamReader = InputStreamReader(GZIPInputStream(con.inputStream))
                        println("Reading gzip data.....")
                    } else {
                        println("Reading not zipped data...")
                        inputStreamReader = InputStreamReader(con.inputStream)
                    }

                    // Copies the body one character at a time until read returns -1 at end of
                    // stream.
                    while (true) {
                        val read = inputStreamReader.read()
                        if (read == -1) {
                            break
                        }
                        receiveBuffer.append(read.toChar())
                    }

                    inputStreamReader.close()
                } else {
                    // A non-200 reply becomes a NETWORK_ERROR response whose message pairs the
                    // code and reason. For example, a 404 gives "[404] Not Found".
                    val response = FriendListResponse()
                    response.setErrorCode(ErrorCode.NETWORK_ERROR)
                    response.errorCodeMessage = String.format("[%s] %s", con.responseCode.toString(), con.responseMessage)
                    gson = GsonHelper.customGson

                    receiveBuffer.append(gson.toJson(response))

                }

                con.disconnect()

            } catch (se: SocketTimeoutException) { // DEADLINE_EXCEEDED

                se.printStackTrace()
                //Deadline exceeded error
                gson = GsonHelper.customGson
                val response = FriendListResponse()
                response.setErrorCode(ErrorCode.NETWORK_ERROR)
                // The fixed tags 470 here and 476 below tell a timeout apart from another I/O
                // failure in the message text.
                response.errorCodeMessage = String.format("[%s] %s", 470, se.localizedMessage)
                receiveBuffer.append(gson.toJson(response))
            } catch (ex: IOException) {
                ex.printStackTrace()
                gson = GsonHelper.customGson
                val response = FriendListResponse()
                response.setErrorCode(ErrorCode.IO_ERROR)
                response.errorCodeMessage = String.format("[%s] %s", 476, ex.localizedMessage)
                receiveBuffer.append(gson.toJson(response))
            }

            // The StringBuilder is handed to onPostExecute, which reads it through toString.
            return receiveBuffer
        }

        override fun onPostExecute(result: Any?) {
            Log.e(TAG, result.toString())

            val friendsResponse = GsonHelper.customGson.fromJson(result.toString(), FriendListResponse::class.java)
            // errorCode holds an ordinal, so success is tested against SUCCESS.ordinal. On any
            // failure the adapter is left as it was.
            if (friendsResponse.errorCode == ErrorCode.SUCCESS.ordinal) {
                val friendsList = friendsResponse.getFriendList()
                val adapter = FriendsItemAdapter(thisActivity, R.layout.layout_friends_item, friendsList)
                FriendsActivity.friendsList.setAdapter(adapter)
            }
            // The spinner is stopped on success and on failure alike.
            refreshLayout.setRefreshing(false)
        }
    }

    /**
     * Static state shared by the activity, its nested tasks, the receiver and ConfirmFriend. The
     * lateinit entries throw if read before they are assigned, mainly in onCreate.
     */
    companion object {

        /**
         * Target of the 54321 branch in onResult.
         */
        private lateinit var fragment: AddFriendFragment
        private lateinit var userProfile: CustomerProfile
        private lateinit var refreshLayout: SwipeRefreshLayout
        /**
         * Bundle key for the layout id that AddFriendPromptActivity receives.
         */
        private var PARAM_CONTENT_VIEW = "content_view"
        private lateinit var fromAccount: ProfileAccount
        private lateinit var loggedInUser: TypeOfUser
        /**
         * The most recently created instance, used by the tasks and ConfirmFriend for resources
         * and as a Context.
         */
        private lateinit var thisActivity: FriendsActivity
        private lateinit var sharedPreferences: SharedPreferences
        private lateinit var friendsList: ListView

        internal val TAG = "Friends"
        /**
         * Broadcast action shared by RefreshToken and the receiver.
         */
        internal val SECURITY_REFRESH_ONE = "za.co.talderex.refreshtoken"

    }

    /**
     * Posts an unfriend request. On success it deletes the friend's cached image, and in every
     * case it then reloads the list through GetFriends.
     */
    private class UnFriend(context: Context) : BackgroundTask(context) {
        private var context: Context = context
        private lateinit var dataToSubmit: String
        private lateinit var request: UnfriendRequest
        private lateinit var imageId: String
        private var customerId: Long = 0
        private var accountId: Long = 0
        private var secret: String? = null

        /**
         * Arguments 1, 2 and 4 must print as decimal longs, because each is parsed with
         * toString().toLong(). Argument 3, the nickname, is not read.
         */
        override fun startInBackground(vararg arg0: Any?): Any? {

            request = UnfriendRequest()
            request.deviceInfo = ZeroPreferences.getPhoenixDeviceInfo(loggedInUser.telNumber, loggedInUser.idd.toString(), context)
            val postUrl = arg0[0].toString()
            request.friendUserId = arg0[1].toString().toLong()
            request.pendingId = arg0[2].toString().toLong()
            request.accountId = arg0[4].toString().toLong()
            request.userId = loggedInUser.userID
            request.isFromCanvas = false
            // A null image id becomes empty, which makes onPostExecute skip the file deletion.
            if (arg0[5] != null)
                imageId = arg0[5].toString()
            else
                imageId = ""
            var receiveBuffer = StringBuilder()

            val byteArrayOutputStream = ByteArrayOutputStream()
            var gson: Gson = GsonHelper.customGson
            dataToSubmit = gson.toJson(request)
            try {
                if (dataToSubmit.length > 0) {
                    byteArrayOutputStream.write(dataToSubmit.trim({ it <= ' ' }).toByteArray(StandardCharsets.UTF_8))
                }

                val url = URL(postUrl)

                println("Connecting to: " + arg0[0].toString())
                println("Submitting   : " + dataToSubmit)

                val con: HttpURLConnection = url.openConnection() as HttpURLConnection
                con.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                con.setRequestProperty("Accept-Encoding", "gzip,deflate")

                val postDataLength = byteArrayOutputStream.toByteArray().size
                con.requestMethod = "POST"
                con.setRequestProperty("Content-Language", "en-US")
                con.setRequestProperty("Content-Length", postDataLength.toString())
                con.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken)

                con.connectTimeout = 15000
                con.readTimeout = 15000
                con.useCaches = false
                con.doInput = true
                con.doOutput = true

                con.connect()

                var wr = DataOutputStream(con.outputStream)
                val out = byteArrayOutputStream.toByteArray()
                wr.write(out)

                wr.flush()

                val httpStatusCode: Int = con.responseCode

                if (httpStatusCode == HttpURLConnection.HTTP_OK) {

                    val inputStreamReader: InputStreamReader
                    if ("gzip" == con.contentEncoding) {
                        inputStreamReader = InputStreamReader(GZIPInputStream(con.inputStream))
                        println("Reading gzip data.....")
                    } else {
                        println("Reading not zipped data...")
                        inputStreamReader = InputStreamReader(con.inputStream)
                    }

                    while (true) {
                        val read = inputStreamReader.read()
                        if (read == -1) {
                            break
                        }
                        receiveBuffer.append(read.toChar())
                    }

                    inputStreamReader.close()
                } else if (httpStatusCode == 502) {
                    val response = StandardResponse()
                    response.setErrorCode(ErrorCode.BAD_GATEWAY)
                    response.errorCodeMessage = String.format("[%s] %s", con.responseCode.toString(), con.responseMessage)
                    gson = GsonHelper.customGson
                    receiveBuffer.append(gson.toJson(response))
                } else {
                    println(con.responseMessage + " (" + con.responseCode + ")")
                    val response = StandardResponse()
                    response.setErrorCode(ErrorCode.NETWORK_ERROR)
                    response.errorCodeMessage = String.format("[%s] %s", con.responseCode.toString(), con.responseMessage)
                    gson = GsonHelper.customGson

                    receiveBuffer.append(gson.toJson(response))

                }

                con.disconnect()

            } catch (se: SocketTimeoutException) { // DEADLINE_EXCEEDED
                se.printStackTrace()
                //Deadline exceeded error

                val response = FriendListResponse()
                response.setErrorCode(ErrorCode.TIMED_OUT)
                response.errorCodeMessage = String.format("[%s] %s", 597, se.localizedMessage)
                gson = GsonHelper.customGson

                receiveBuffer.append(gson.toJson(response))
            } catch (ex: IOException) {
                ex.printStackTrace()
                val response = FriendListResponse()
                response.setErrorCode(ErrorCode.IO_ERROR)
                response.errorCodeMessage = String.format("[%s] %s", 603, ex.localizedMessage)
                gson = GsonHelper.customGson

                receiveBuffer.append(gson.toJson(response))

            }

            return receiveBuffer
        }

        /**
         * Parses the reply as a StandardResponse; only SUCCESS triggers the image cleanup.
         */
        override fun onPostExecute(result: Any?) {
            Log.e("Friend", result.toString())
            val friendsResponse = GsonHelper.customGson.fromJson(result.toString(), StandardResponse::class.java)
            if (friendsResponse.errorCode == ErrorCode.SUCCESS.ordinal) {
                if (!imageId.isEmpty()) {
                    // The cached image is stored as <imageId>.jpg in the private directory named
                    // by image_folder. A missing file is simply skipped.
                    val mydir = context.getDir(context.resources.getString(R.string.image_folder), Context.MODE_PRIVATE) //Creating an internal dir;
                    val destination = File(mydir.toString() + File.separator + imageId + ".jpg")
                    if (destination.exists()) {
                        destination.delete()
                    }
                }
            }

            // The list is reloaded even after a failed unfriend, so the screen shows the server's
            // current state.
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            var url = sharedPreferences.getString("MAIN_URL", thisActivity!!.resources.getString(R.string.service_baseURL))!!
            if (url.contains("dev02.")) {
                url = thisActivity!!.resources.getString(R.string.service_phoenix_baseURL)
            } else if (url.contains("api-qa.")) {
                url = thisActivity!!.resources.getString(R.string.service_phoenix_qaURL)
            } else if (url.contains("api.")) {
                url = thisActivity!!.resources.getString(R.string.service_phoenix_prodURL)
            } else if (url.contains("int01.")) {
                url = thisActivity!!.resources.getString(R.string.service_phoenix_intURL)
            }
            url += thisActivity!!.getString(R.string.url_phoenix_friend_list)
            // Reuses the account id and device info of the unfriend request, so the reload covers
            // the same account.
            val friendsListRequest = GenericAccountRequest()
            friendsListRequest.accountId = request.accountId
            friendsListRequest.deviceInfo = request.deviceInfo
            friendsListRequest.userId = loggedInUser.userID
            val task = GetFriends(context)
            task.execute(url, friendsListRequest)
        }

    }

    /**
     * Exposes a static way to reload the friend list from outside this activity, using the
     * companion state set in onCreate.
     */
    interface ConfirmFriend {
        companion object {
            /**
             * Builds the same friend-list request as onResume but takes the user from
             * AccountsActivity.loggedInUser. It skips the token check and runs GetFriends with the
             * current token.
             */
            fun confirm() {
                val request = GenericAccountRequest()
                request.accountId = fromAccount.accountid
                request.userId = AccountsActivity.loggedInUser.userID
                request.deviceInfo = ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.telNumber, AccountsActivity.loggedInUser.idd.toString(), thisActivity!!)
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(thisActivity!!.applicationContext)
                var url = sharedPreferences.getString("MAIN_URL", thisActivity!!.resources.getString(R.string.service_baseURL))!!
                if (url.contains("dev02.")) {
                    url = thisActivity!!.resources.getString(R.string.service_phoenix_baseURL)
                } else if (url.contains("api-qa.")) {
                    url = thisActivity!!.resources.getString(R.string.service_phoenix_qaURL)
                } else if (url.contains("api.")) {
                    url = thisActivity!!.resources.getString(R.string.service_phoenix_prodURL)
                } else if (url.contains("int01.")) {
                    url = thisActivity!!.resources.getString(R.string.service_phoenix_intURL)
                }
                url += thisActivity!!.resources.getString(R.string.url_phoenix_friend_list)

                val task: FriendsActivity.GetFriends = FriendsActivity.GetFriends(thisActivity!!)
                task.execute(url, request)
            }
        }
    }
}
