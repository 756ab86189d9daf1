/*
 * Drives the screen that adds, edits or deletes a send-money recipient and, for mandated
 * officials, picks the staff roles tied to that recipient. onCreate resolves the account and mode
 * from the intent, then starts PreAddRecipientQuery, which loads staff rows and roles and fills
 * the form in edit mode. For business cheque accounts it also starts GetOwners. Role state lives
 * in availableRBRoles, selectedRBRoles and availableStaffAccounts, which are mirrored through
 * three view models and edited in the popup. Adding staff runs addButtonClicked, then FindImageId,
 * then AddRelationshipBanker. Save and delete post JSON and return the server response as the
 * activity result.
 */
package za.co.talderex.priviro

import android.content.ContentValues
import android.content.ContentValues.TAG
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.util.Patterns
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Spinner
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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager

import com.google.android.material.snackbar.Snackbar

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.Reader
import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.nio.charset.StandardCharsets
import java.util.Arrays
import java.util.HashMap
import java.util.HashSet
import java.util.Objects
import java.util.regex.Pattern
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection

import kotlin.math.ceil

import za.co.talderex.priviro.enums.ZeroAddRecipientOptions
import za.co.talderex.priviro.types.ProfileAccount
import za.co.talderex.priviro.types.RelationshipBankerRoleType
import za.co.talderex.priviro.types.SharedRelationshipBankerAccountViewModel
import za.co.talderex.priviro.types.SharedRelationshipBankerAvailableViewModel
import za.co.talderex.priviro.types.SharedRelationshipBankerSelectedViewModel
import za.co.talderex.priviro.types.TypeOfCountry
import za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus
import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest
import za.co.torbeto.phoenix.common.global.account.dto.TransactionFee
import za.co.torbeto.phoenix.common.global.account.enums.AccountType
import za.co.torbeto.phoenix.common.global.account.enums.RecipientType
import za.co.torbeto.phoenix.common.global.business.dto.AccountStaffAndStatus
import za.co.torbeto.phoenix.common.global.business.dto.OwnerQueryResponse
import za.co.torbeto.phoenix.common.global.business.dto.SupportStaffQueryResponse
import za.co.torbeto.phoenix.common.global.business.dto.SupportStaffUpdateRequest
import za.co.torbeto.phoenix.common.global.customer.dto.GenericCustomerAndUserRequest
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType
import za.co.torbeto.phoenix.common.global.customer.enums.CustomerType
import za.co.torbeto.phoenix.common.global.document.dto.Attachment
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile
import za.co.torbeto.phoenix.common.global.friend.dto.FindFriendResponse
import za.co.torbeto.phoenix.common.global.friend.dto.GenericPhoneRequest
import za.co.torbeto.phoenix.common.global.general.dto.Image
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode
import za.co.torbeto.phoenix.common.global.recipients.AccountStaffAndAccount
import za.co.torbeto.phoenix.common.global.recipients.AddRecipientQueryResponse
import za.co.torbeto.phoenix.common.global.recipients.AddRecipientRequest
import za.co.torbeto.phoenix.common.global.recipients.NewRecipient
import za.co.torbeto.phoenix.common.global.recipients.QueryRecipientRequest
import za.co.torbeto.phoenix.common.global.recipients.QueryRecipientResponse
import za.co.torbeto.phoenix.common.global.recipients.Recipient
import za.co.torbeto.phoenix.common.global.recipients.UpdateRecipientRequest
import za.co.torbeto.phoenix.common.global.recipients.UpdateRecipientResponse
import za.co.torbeto.phoenix.common.global.scheduledtransactions.enums.ScheduleType

/**
 * Screen for adding or editing a send-money recipient of one profile account. The launching
 * intent's action chooses the mode: "za.co.torbeto.editrecipient" (any case) edits, any other
 * action adds. For mandated officials it also manages the support staff roles linked to the
 * account.
 */
class AddSendMoneyDetailsActivity : AppCompatActivity(), AddEditRecipientStaffInterface,
    AddOwnerInterface {
    private var fees: List<TransactionFee>? = null

    /**
     * Built in onCreate from the profile account whose id equals the intent's profileAccount
     * extra. Nearly every task reads its customer id, account id or name. The launching intent
     * must therefore carry an id that matches one of the profile's accounts; otherwise the first
     * read throws UninitializedPropertyAccessException.
     */
    private lateinit var fromInitialAccount: ProfileAccount
    private var savedInstance: Bundle? = null
    /**
     * Null until onCreate registers the launcher. The contact-picker click handler reads it only
     * at click time and checks it for null before launching.
     */
    private var resultHandler: ActivityResultLauncher<Intent>? = null
    /**
     * Records which pick is in flight, because the StartActivityForResult contract carries no
     * request code of its own. It is set just before launching, read by the result callback and
     * then reset to -1, so -1 means no pick is pending.
     */
    private var requestCode = -1
    private lateinit var staffAdapter: ArrayAdapter<String>
    private lateinit var supportStaffList: GridView
    private lateinit var supportStaffEdit: ImageView
    private lateinit var supportStaffEditLayout: LinearLayout
    private lateinit var recipientName: EditText
    private lateinit var entityLogo: TileImageView
    private lateinit var editPhone: EditText
    private lateinit var saveButton: Button
    private lateinit var entityName: TextView
    private lateinit var notifyFees: TextView
    private lateinit var context: Context
    private lateinit var supportStaffLayout: LinearLayout
    /**
     * Every role offered in the popup, each flagged as selected or not. Its order must match the
     * popup ListView's positions, because clickOnSupportStaff indexes it by checked position.
     */
    private var availableRBRoles: MutableList<RelationshipBankerRoleType> = ArrayList()
    /**
     * Roles chosen for this recipient. They are shown in the grid and sent as the recipient's
     * roles on save. After a popup click its entries are the same objects as those in
     * availableRBRoles, so a flag change on one shows in the other.
     */
    private var selectedRBRoles: MutableList<RelationshipBankerRoleType> = ArrayList()
    /**
     * Staff rows from the server. Code that counts or submits rows keeps only those whose
     * accountId equals fromInitialAccount's account id, so rows for other accounts may sit here
     * too.
     */
    private var availableStaffAccounts: MutableList<AccountStaffAndAccount> = ArrayList()
    private lateinit var selectedStaffViewModel: SharedRelationshipBankerSelectedViewModel
    private lateinit var availableStaffViewModel: SharedRelationshipBankerAvailableViewModel
    private lateinit var selectedRelationshipBankersViewModel: SharedRelationshipBankerAccountViewModel
    /**
     * Panel shown behind the staff popup. While a popup exists it swallows every touch, and
     * dismissPopup and the popup's OK button hide it again.
     */
    private lateinit var wagBietjie: RelativeLayout
    private lateinit var thisIntent: Intent
    private lateinit var availableStaffAdapter: RelationshipBankerRolesPopupAdapter
    private lateinit var rbExplanation: TextView
    private lateinit var toolbarTitle: TextView
    private lateinit var deleteRecipient: ImageView
    private lateinit var thisActivity: AddSendMoneyDetailsActivity
    private lateinit var scrollView: ScrollView
    /**
     * The most recently built staff popup. Several paths rebuild it, and dismissPopup acts on
     * whichever instance is stored here at the time.
     */
    private var popupWindow: PopupWindow? = null
    private lateinit var countries: MutableList<TypeOfCountry>
    /**
     * Existing recipient passed by the launcher under the response extra. Edit mode depends on it:
     * the edit prefill and fromNewRecipient both dereference it with !!.
     */
    private var recipientResponse: QueryRecipientResponse? = null
    private lateinit var customerProfile: CustomerProfile
    private lateinit var fromToLayout: LinearLayout

    companion object {
        const val CREATE_RECIPIENT = 0
        const val UPDATE_RECIPIENT = 1
        /**
         * Request codes stored in requestCode. Only PICK_TO_CELL is ever launched here, and only
         * that code reads a contact in activityResult.
         */
        private const val PICK_CELL = 1
        private const val PICK_TO_CELL = 0
        /**
         * Held in the companion, so the value outlives a single instance of this activity. It
         * stays uninitialised until a PreAddRecipientQuery succeeds, which assigns it and sorts it
         * alphabetically.
         */
        lateinit var relationshipBankerRoles: MutableList<String>
        /**
         * Assigned in onCreate for accounts that are not business cheque accounts, and by
         * GetOwners on success otherwise. addButtonClicked iterates it, so a staff addition before
         * either has run throws UninitializedPropertyAccessException.
         */
        lateinit var owners: MutableList<TypeOfOwnerRoleAndStatus>

        /**
         * Null and empty input return false before the pattern runs. Otherwise the whole text must
         * match the platform email pattern, so surrounding spaces make it fail.
         */
        @JvmStatic
        fun isValidEmail(target: CharSequence?): Boolean {
            return if (target == null || TextUtils.isEmpty(target)) {
                false
            } else {
                Patterns.EMAIL_ADDRESS.matcher(target).matches()
            }
        }

        /**
         * Returns a power of two no larger than needed to keep both decoded dimensions at or above
         * the request. Example: a 2000x1000 image asked at 500x250 gives halves of 1000 and 500.
         * The factor doubles from 1 to 2 (500>=500, 250>=250), then to 4, and stops because
         * 250<500, so the result is 4.
         */
        @JvmStatic
        fun calculateInSampleSize(
            options: BitmapFactory.Options,
            reqWidth: Int,
            reqHeight: Int
        ): Int {
            // Raw height and width of image
            val height = options.outHeight
            val width = options.outWidth
            var inSampleSize = 1
            // An image already within the requested size on both axes keeps a factor of 1 and is
            // decoded at full size.
            if (height > reqHeight || width > reqWidth) {
                val halfHeight = height / 2
                val halfWidth = width / 2

                // Keep doubling while both halved dimensions still reach the requested size
                while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                    inSampleSize *= 2
                }
            }
            return inSampleSize
        }
    }

    private lateinit var sharedPreferences: SharedPreferences
    /**
     * The order matters: the theme is set before setContentView, views are bound before the
     * observers and tasks use them, and the query task starts only once fromInitialAccount and
     * thisIntent exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        thisActivity = this
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.applicationContext)
        // Prints only the stored preference keys to standard output; the values are never printed.
        val allEntries = sharedPreferences.all
        Log.w("SHAREDPREF", "Listing values:::")
        for ((key, value) in allEntries) {
            println(key)
        }
        val colorFormImages: Int
        val colorToolbarText: Int
        val colorOrangeFaded: Int
        val colorOrangePrimary: Int
        // Only the exact value LIGHT selects the light theme. A missing key defaults to DARK, and
        // any other value also falls to the dark branch. Both branches use the same two orange
        // colours.
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
            setTheme(R.style.AppTheme_Light)
            colorFormImages = ContextCompat.getColor(this, R.color.colorFormImagesLight)
            colorToolbarText = ContextCompat.getColor(this, R.color.colorToolbarTextLight)
            colorOrangeFaded = ContextCompat.getColor(this, R.color.colorPrimaryOrangeSemi)
            colorOrangePrimary = ContextCompat.getColor(this, R.color.colorPrimaryOrange)
        } else {
            setTheme(R.style.AppTheme_Dark)
            colorFormImages = ContextCompat.getColor(this, R.color.colorFormImagesDark)
            colorToolbarText = ContextCompat.getColor(this, R.color.colorToolbarTextDark)
            colorOrangeFaded = ContextCompat.getColor(this, R.color.colorPrimaryOrangeSemi)
            colorOrangePrimary = ContextCompat.getColor(this, R.color.colorPrimaryOrange)
        }
        // Inflated after setTheme so the views pick up the chosen theme's attributes.
        setContentView(R.layout.layout_add_sendmoney_recipient)
        val tbTransactions = findViewById<Toolbar>(R.id.transactions_toolbar)
        setSupportActionBar(tbTransactions)
        toolbarTitle = tbTransactions.findViewById<TextView>(R.id.toolbar_title)
        deleteRecipient = tbTransactions.findViewById<ImageView>(R.id.mnu_top_1)
        tbTransactions.findViewById<View>(R.id.mnu_top_2).visibility = View.GONE
        tbTransactions.findViewById<View>(R.id.mnu_top_3).visibility = View.GONE
        // Assumes the application object is BZApplication; any other Application class would throw
        // ClassCastException here.
        customerProfile = (applicationContext as BZApplication).customerProfile
        var leftArrow = ContextCompat.getDrawable(this, R.drawable.ic_backopen_white)
        val downArrow = ContextCompat.getDrawable(context, R.drawable.ic_dropdown_arrow_white)
        val delete = ContextCompat.getDrawable(context, R.drawable.ic_delete_wc_bin)
        DrawableCompat.wrap(downArrow!!)
        DrawableCompat.wrap(leftArrow!!)
        DrawableCompat.wrap(delete!!)
        DrawableCompat.setTint(downArrow, colorToolbarText)
        DrawableCompat.setTint(leftArrow, colorToolbarText)
        DrawableCompat.setTint(delete, colorToolbarText)
        // thisIntent and fromInitialAccount are assigned only inside this branch. Later
        // unconditional reads of both fields therefore require the launching intent to have a
        // non-null action.
        if (intent != null && intent.action != null) {
            thisIntent = intent
            for (account in (applicationContext as BZApplication).customerProfile
                .profileAccounts) {
                // A missing extra reads as 0, so without the extra only an account whose id is 0
                // would match.
                if (account.accountid == intent
                        .getLongExtra("profileAccount", 0L)
                ) {
                    fromInitialAccount =
                        ProfileAccount(account, ByteArray(0), AccountsActivity.loggedInUser.userID)
                    break
                }
            }
            // From Android 13 the typed getters are used. Older releases fall back to the untyped
            // getters with unchecked casts, which yield null when the extra is absent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                fees = intent
                    .getParcelableArrayListExtra("fees", TransactionFee::class.java)
                recipientResponse = intent.getSerializableExtra(
                    "response",
                    QueryRecipientResponse::class.java
                )
            } else {
                fees = intent.getSerializableExtra("fees") as ArrayList<TransactionFee>?
                recipientResponse = intent.getSerializableExtra("response") as QueryRecipientResponse?
            }
            // Compared case-insensitively here and again for the button text, whereas the edit
            // prefill in PreAddRecipientQuery compares case-sensitively. An action that differs
            // only in case therefore gets edit titles without a prefilled form.
            if (intent.action.equals(
                    "za.co.torbeto.editrecipient",
                    ignoreCase = true
                )
            ) {
                toolbarTitle.text = "Recipient"
                supportActionBar!!.title = "Recipient"
                deleteRecipient.setImageDrawable(delete)
                deleteRecipient.visibility = View.VISIBLE
            } else {
                toolbarTitle.text = "Add recipient"
                supportActionBar!!.title = "Add recipient"
                deleteRecipient.visibility = View.GONE
            }
        }
        // Obtained through the activity's provider, so any fragment asking the same provider for
        // these classes gets these same instances and sees the same role lists.
        selectedStaffViewModel = ViewModelProvider(
            thisActivity
        )[SharedRelationshipBankerSelectedViewModel::class.java]
        availableStaffViewModel = ViewModelProvider(
            thisActivity
        )[SharedRelationshipBankerAvailableViewModel::class.java]
        selectedRelationshipBankersViewModel =
            ViewModelProvider(thisActivity)[SharedRelationshipBankerAccountViewModel::class.java]
        // The plain observers here only copy published lists into the fields. A second observer on
        // selectedStaffViewModel is registered further down, so each published selection reaches
        // both.
        selectedStaffViewModel.request.observe(thisActivity, Observer { request ->
            selectedRBRoles = request
        })
        availableStaffViewModel.request.observe(thisActivity, Observer { request ->
            availableRBRoles = request
        })
        selectedRelationshipBankersViewModel.request.observe(thisActivity,
            Observer { request: MutableList<AccountStaffAndAccount> ->
                availableStaffAccounts = request
            })


        // Now configure the view
        (findViewById<View>(R.id.schedule_type_dd_arrow) as ImageView).setImageDrawable(downArrow)
        (findViewById<View>(R.id.schedule_when_dd_arrow) as ImageView).setImageDrawable(downArrow)
        (findViewById<View>(R.id.schedule_from_account_dd) as ImageView).setImageDrawable(downArrow)
        (findViewById<View>(R.id.schedule_from_account_dd) as ImageView).setImageDrawable(downArrow)
        supportActionBar!!.setHomeAsUpIndicator(leftArrow)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        entityName = findViewById<View>(R.id.entity_name) as TextView
        editPhone = findViewById<View>(R.id.editPhone) as EditText
        entityLogo = findViewById<View>(R.id.entity_logo) as TileImageView
        recipientName = findViewById<View>(R.id._inputText) as EditText
        supportStaffLayout =
            findViewById<View>(R.id.support_staff_linear_layout) as LinearLayout
        supportStaffList = findViewById<View>(R.id.support_staff_grid) as GridView
        supportStaffEdit = findViewById<View>(R.id.support_staff_pencil) as ImageView
        saveButton = tbTransactions.findViewById<View>(R.id.btnSubmit) as Button
        supportStaffEditLayout =
            findViewById<View>(R.id.support_staff_edit) as LinearLayout
        notifyFees = findViewById<View>(R.id.fees1) as TextView
        wagBietjie =
            findViewById<View>(R.id.loadingPanelonAddPayeeDetails) as RelativeLayout
        scrollView = findViewById<View>(R.id._scroll) as ScrollView
        rbExplanation =
            findViewById<View>(R.id.rb_explain) as TextView
        val envelopeIcon = ContextCompat.getDrawable(
            thisActivity, R.drawable.ic_addressbook_envelope
        )
        val userIcon = ContextCompat.getDrawable(context, R.drawable.ic_person_outline)
        val addressIcon = ContextCompat.getDrawable(context, R.drawable.ic_question_info)
        val editIcon = ContextCompat.getDrawable(context, R.drawable.ic_edit_pencil_outline)

        // Hide the separator lines
        findViewById<View>(R.id.first_horizontal_line).visibility = View.GONE
        findViewById<View>(R.id.first_vertical_line).visibility = View.GONE
        findViewById<View>(R.id.second_horizontal_line).visibility = View.GONE
        findViewById<View>(R.id.third_horizontal_line).visibility = View.GONE
        findViewById<View>(R.id.forth_horizontal_line).visibility = View.GONE

        saveButton.visibility = View.VISIBLE
        // Reads thisIntent, which is set only when the launching intent had an action.
        if (!thisIntent.action.equals("za.co.torbeto.editrecipient", ignoreCase = true)) {
            saveButton.text = "Add"
        } else {
            saveButton.text = "Update"
        }
        // Runs alongside the earlier observer for every published selection. It reduces the roles
        // to unique names, sorts them and rebuilds the grid. Example: roles [Teller, Admin,
        // Teller] become [Admin, Teller].
        selectedStaffViewModel.request.observe(thisActivity, Observer { request ->
            selectedRBRoles = request
            Log.w(ContentValues.TAG, "Do something!!!!!!!!!!!!!!!!! " + selectedRBRoles.size)
            val joinedList = ArrayList<String>()
            for (roleType in selectedRBRoles) {
                Log.d(ContentValues.TAG, roleType.role)
                if (!joinedList.contains(roleType.role)) {
                    Log.w(
                        ContentValues.TAG,
                        "Adding " + joinedList.size + ": " + roleType.role
                    )
                    joinedList.add(roleType.role)
                }
            }
            joinedList.sortWith { str1, str2 -> str1.compareTo(str2) }

            // Set the adapter to display the items in the GridView
            staffAdapter =
                ArrayAdapter(thisActivity, R.layout.income_grid_layout, joinedList)
            supportStaffList.adapter = staffAdapter
            supportStaffList.invalidate()
            adjustRBGrid()

        })
        availableStaffViewModel.request.observe(thisActivity, Observer { request ->
            availableRBRoles = request
            Log.w(ContentValues.TAG, "Do something again!!!!!!!!!")
        })
        // Converts 85x30 dp to pixels, with +0.5 rounding to the nearest pixel. At density 2.75
        // that gives 85*2.75+0.5=234.25, so 234 px wide, and 30*2.75+0.5=83 px high.
        val density = resources.displayMetrics.density
        val width = (85.0f * density + 0.5f).toInt()
        val height = (density * 30.0f + 0.5f).toInt()
        saveButton.layoutParams = LinearLayout.LayoutParams(
            width,
            height
        )
        // The staff-role section is shown only when the account marks the user as a mandated
        // official.
        supportStaffLayout.visibility =
            if (fromInitialAccount.isMandatedOfficial) View.VISIBLE else View.GONE
        DrawableCompat.wrap(userIcon!!)
        DrawableCompat.wrap(addressIcon!!)
        DrawableCompat.wrap(editIcon!!)
        DrawableCompat.wrap(envelopeIcon!!)

        DrawableCompat.setTint(userIcon, colorToolbarText)
        DrawableCompat.setTint(envelopeIcon, colorToolbarText)
        DrawableCompat.setTint(editIcon, colorFormImages)
        DrawableCompat.setTint(addressIcon, colorToolbarText)
        val toPhoneLabel = findViewById<TextView>(R.id.toPhoneLabel)
        toPhoneLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, userIcon, null)
        // Opens the system picker filtered to phone entries. The chosen contact's number and name
        // come back through resultHandler with requestCode set to PICK_TO_CELL.
        toPhoneLabel.setOnClickListener {
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
            // Skips launching when no installed app can handle the pick, avoiding
            // ActivityNotFoundException.
            if (intent.resolveActivity(packageManager) != null) {
                val launcher = resultHandler
                if (launcher != null) {
                    requestCode = PICK_TO_CELL
                    launcher.launch(intent)
                }
            }
        }
        supportStaffEdit.setImageDrawable(editIcon)
        supportStaffEdit.alpha = 0.8f
        recipientName.visibility = View.VISIBLE
        recipientName.hint = getString(R.string.addrecipient_recipientname)
        recipientName.setHintTextColor(colorToolbarText)
        // Registered during onCreate because launchers must be registered before the activity
        // reaches STARTED. The click listener above reads resultHandler only when clicked, so
        // registering it after the listener is fine.
        resultHandler = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            newOnActivityResult(result.data, result.resultCode, requestCode)
            requestCode = -1
        }
        saveButton.setOnClickListener(onSaveButtonClick)
        // Builds the country list from resource arrays.
        val sp = findViewById<Spinner>(R.id.editphone_country)
        val countriesStr = resources.getStringArray(R.array.countries)
        val flags = resources.obtainTypedArray(R.array.country_flags)
        val idds = resources.getStringArray(R.array.country_idds)
        var userIdd = AccountsActivity.loggedInUser.idd
        countries = ArrayList<TypeOfCountry>()
        // The three arrays are read by the same index, so they must have equal length and matching
        // order. Each IDD entry must parse as an integer or this throws NumberFormatException.
        for (i in countriesStr.indices) {
            val country = TypeOfCountry()
            country.countryText = countriesStr[i]
            country.flagResourceID = flags.getResourceId(i, 0)
            country.idd = idds[i].toInt()
            countries.add(country)
        }
        val customAdapterFlagOnly =
            CountryFlagOnlyAdapter(context, R.layout.layout_country_spinner, countries)
        // A TypedArray must be recycled once its resource ids have been read.
        flags.recycle()

        // Populate the account data from customer profile
        entityName.text = fromInitialAccount.customerName
        val addRecipientOptions: List<ZeroAddRecipientOptions> =
            ArrayList(Arrays.asList(*ZeroAddRecipientOptions.values()))
        // Loads the account's image with caching turned off, using the flower drawable as the
        // fallback image.
        entityLogo.setCacheFlag(false)
        entityLogo.setImageURL(
            thisActivity, fromInitialAccount.image.imageId,
            fromInitialAccount.image.isFace, true, ContextCompat.getDrawable(
                this,
                R.drawable.ic_black_flower
            )!!
        )
        // Tapping the pencil area builds and shows the role popup, or offers to add staff when no
        // roles exist.
        supportStaffEditLayout.setOnClickListener(clickOnEditStaff)
        // Starts the query that loads staff rows and roles and, in edit mode, fills the form and
        // wires up delete.
        PreAddRecipientQuery(thisActivity).execute(intent.action, fromInitialAccount)
        // Owners are fetched from the server only for business cheque accounts. For every other
        // account the logged-in user is recorded as the single owner below.
        if (fromInitialAccount.accountTypeType == AccountType.CHECK && fromInitialAccount.customerTypeType == CustomerType.BUSINESS) {
            var url = sharedPreferences.getString(
                "MAIN_URL",
                context.resources.getString(R.string.service_baseURL)
            )
            // Maps the stored base URL to a service URL by substring. The first matching branch
            // wins, and if none matches the stored URL is used unchanged. Unlike the save path,
            // this copy is not lowercased first, so the match here is case-sensitive.
            if (url!!.contains("dev02.")) {
                url = context.resources.getString(R.string.service_phoenix_baseURL)
            } else if (url.contains("api-qa.")) {
                url = context.resources.getString(R.string.service_phoenix_qaURL)
            } else if (url.contains("api.")) {
                url = context.resources.getString(R.string.service_phoenix_prodURL)
            } else if (url.contains("int01.")) {
                url = context.resources.getString(R.string.service_phoenix_intURL)
            }
            url += getString(R.string.url_phoenix_business_request_owners)
            GetOwners(thisActivity).execute(url)
        } else {
            // Not a business cheque account: the logged-in user is the only owner
            val tmpOwner = TypeOfOwnerRoleAndStatus()
            tmpOwner.customerId = BigInteger.valueOf(fromInitialAccount.customerid)
            tmpOwner.userId = BigInteger.valueOf(AccountsActivity.loggedInUser.userID)
            tmpOwner.name = AccountsActivity.loggedInUser.nickName
            tmpOwner.surname = AccountsActivity.loggedInUser.surName
            tmpOwner.phoneNumber = AccountsActivity.loggedInUser.telNumber
            tmpOwner.phoneCountryCode = AccountsActivity.loggedInUser.idd.toString()
            tmpOwner.setRoles("Mandated official")
            owners = ArrayList()
            owners.add(tmpOwner)
        }
    }

    /**
     * Sizes the grid container for three roles per row. With no roles it keeps one 38 dp row and
     * shows the pencil hint. Otherwise it shows the explanation text and uses ceil(size/3) rows.
     */
    private fun adjustRBGrid() {
        val gridLayout = findViewById<RelativeLayout>(R.id.gridlayout)
        val layoutParams = gridLayout.layoutParams
        val r = resources
        supportStaffEditLayout.visibility = View.VISIBLE
        var rows: Int
        var divHeight = 38
        if (selectedRBRoles.isEmpty()) {
            rows = 1
            findViewById<View>(R.id.sof_penciltext).visibility = View.VISIBLE
            rbExplanation.visibility = View.GONE
            rbExplanation.requestLayout()
        } else {
            rbExplanation.visibility = View.VISIBLE
            rbExplanation.requestLayout()
            // Rows shrink to 25 dp once the grid holds more than three items.
            if (supportStaffList.count > 3) {
                divHeight = 25
            }
            // Example: five selected roles give ceil(5/3.0)=2 rows. If the grid holds more than
            // three items the height is two 25 dp rows, which is 100 px at density 2.
            rows = (ceil(selectedRBRoles.size / 3.0)).toInt()
            findViewById<View>(R.id.sof_penciltext).visibility = View.GONE
        }
        // The dp height is converted to pixels and truncated before being multiplied by the row
        // count, so rounding error grows with the number of rows.
        layoutParams.height =
            (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, divHeight.toFloat(),
                r.displayMetrics)).toInt() * rows
        gridLayout.layoutParams = layoutParams
        gridLayout.requestLayout()
    }


    override fun onUserInteraction() {
        super.onUserInteraction()
        // Every touch or key press refreshes the location service's activity time and, while the
        // session is live, the account screen's activity time.
        LocationService.lastUserActivity = System.currentTimeMillis()
        // Check the length of time since the access token expiry date
        if (AccountsActivity.lastUserActivity + AccountsActivity.accessTokenExpiry >= System.currentTimeMillis()) {
            // Access token has NOT expired yet
            AccountsActivity.lastUserActivity = System.currentTimeMillis()
        } else {
            // Reached when lastUserActivity plus accessTokenExpiry is earlier than now. Example:
            // lastUserActivity 1,000,000 ms and an expiry of 300,000 ms keep the session alive for
            // any interaction up to 1,300,000 ms; after that the user is sent to login.
            val newIntent = Intent(thisActivity, LoginActivity::class.java)
            // Clearing the task removes this screen and everything below it, so back cannot return
            // to the form without signing in.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(newIntent)
            Toast.makeText(
                LoginActivity.thisActivity,
                "Login timed out. Please login again",
                Toast.LENGTH_LONG
            ).show()
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Validates the form, builds a NewRecipient and posts it. Invalid fields get inline errors and
     * nothing is sent. The add or update endpoint is chosen by whether the intent action is the
     * edit action.
     */
    val onSaveButtonClick = View.OnClickListener {
        var valid = 1
        val recipient = NewRecipient()
        recipient.setRecipientGroup("Send money")
        recipient.recipientType = RecipientType.SENDMONEY_RECIPIENT
        // An empty name blocks the save but does not stop the phone check, so both fields can show
        // errors at once.
        if (recipientName.text.toString().isNotEmpty()) {
            recipient.name = (recipientName.text.toString())
        } else {
            recipientName.error = "Required input"
            recipientName.requestFocus()
            valid = 0
        }
        // Accepts only a 10-character value starting with 0, for example 0821234567. The country
        // code is then fixed at 27 no matter which country the spinner shows.
        if (editPhone.text.toString().isNotEmpty()
            && editPhone.text.toString().length == 10 && editPhone.text.toString()
                .startsWith("0")
        ) {
            recipient.setSendMoneyPhoneCountry(java.lang.String.valueOf(27))
            recipient.setSendMoneyPhoneNumber(editPhone.text.toString())
        } else {
            editPhone.error = "Invalid. Please correct"
            editPhone.requestFocus()
            valid = 0
        }
        // Roles are attached only when every field is valid. An empty selection sends an empty
        // list rather than leaving roles unset.
        if (selectedRBRoles != null && !selectedRBRoles.isEmpty() && valid == 1) {
            val roleList: MutableList<String> = java.util.ArrayList()
            for (type in selectedRBRoles) {
                roleList.add(type.role)
            }
            recipient.setRoles(roleList)
        } else if (valid == 1) {
            recipient.setRoles(java.util.ArrayList())
        }
        // A recipient created here never repeats: the schedule type is NEVER and the occurrence
        // count is 0.
        recipient.setScheduleType(ScheduleType.NEVER)
        recipient.setNumberOfOccurrences(0)

        if (valid == 1) {
            val defaultPrefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            val attachments = java.util.ArrayList<Any>()
            // Lowercased before the substring checks, so upper-case host names still map to the
            // service URLs.
            var url = defaultPrefs.getString(
                "MAIN_URL",
                resources.getString(R.string.service_baseURL)
            )!!.lowercase()
            if (url.contains("dev02.")) {
                url = thisActivity.resources.getString(R.string.service_phoenix_baseURL)
            } else if (url.contains("api-qa.")) {
                url = thisActivity.resources.getString(R.string.service_phoenix_qaURL)
            } else if (url.contains("api.")) {
                url = thisActivity.resources.getString(R.string.service_phoenix_prodURL)
            } else if (url.contains("int01.")) {
                url = thisActivity.resources.getString(R.string.service_phoenix_intURL)
            }
            // The add branch sends a NewRecipient. AddRecipientSave builds an add request only for
            // its own exact action value, as described at its mode check.
            if (!thisIntent.action.equals("za.co.torbeto.editrecipient", ignoreCase = true)) {
                url += resources.getString(R.string.url_addrecipient_add)
                AddRecipientSave(thisActivity).execute(
                    url,
                    AccountsActivity.accessToken,
                    intent.action,
                    recipient,
                    attachments
                )
            } else {
                // Edit mode converts the form into a Recipient that carries the existing id from
                // recipientResponse.
                url += resources.getString(R.string.url_recipient_update)
                AddRecipientSave(thisActivity).execute(
                    url,
                    AccountsActivity.accessToken,
                    intent.action,
                    fromNewRecipient(recipient),
                    attachments
                )
            }
        }
    }

    /**
     * Builds a fresh popup on every tap. Building it merges selected roles into availableRBRoles,
     * so the emptiness test sees that merged list. With no roles at all, a dialog offers to invite
     * staff instead.
     */
    val clickOnEditStaff = View.OnClickListener {
        val popup = popupWindowSupportStaffSelect()
        popupWindow = popup
        if (!popup.isShowing && !availableRBRoles.isEmpty()) {
            val loadingPanel = findViewById<RelativeLayout>(R.id.loadingPanelonAddPayeeDetails)
            val progressBar = findViewById<ProgressBar>(R.id.progressBaronRecipient)
            val progressText = findViewById<TextView>(R.id.progress_text)
            // The loading panel acts as a dimmed backdrop behind the popup; its spinner and text
            // are hidden.
            loadingPanel.visibility = View.VISIBLE
            progressBar.visibility = View.GONE
            progressText.visibility = View.GONE
            val gridLayout = findViewById<RelativeLayout>(R.id.gridlayout)
            // Measures the grid container before it is used as the popup's anchor, keeping its
            // current width and leaving its height unconstrained.
            gridLayout.measure(
                View.MeasureSpec.makeMeasureSpec(gridLayout.measuredWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            popup.isOutsideTouchable = false
            popup.isClippingEnabled = false
            popup.showAtLocation(gridLayout, Gravity.CENTER, 0, 0)
        } else {
            // Shown when there are no roles to choose from. Its Add button opens the staff
            // fragment with supportStaff set to 1, whereas the popup's add button uses 2.
            AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew)
                .setTitle(resources.getString(R.string.addrelationshipbanker_no_roles_available_title))
                .setMessage(
                    String.format(
                        resources.getString(R.string.addrelationshipbanker_no_roles_explain),
                        fromInitialAccount.customerName
                    )
                )
                .setCancelable(false)
                .setIcon(R.drawable.ic_exclamation_amber)
                .setPositiveButton("Add") { dialog, _ ->
                    dialog.dismiss()
                    // The keyboard is hidden first so it does not cover the staff dialog.
                    val mgr = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    mgr.hideSoftInputFromWindow(editPhone.windowToken, 0)
                    val bundle = Bundle()
                    bundle.putInt("content_view", R.layout.layout_addstaff_fragment)
                    bundle.putSerializable("businessType", BusinessType.NOT_USED)
                    bundle.putInt("supportStaff", 1)
                    val staffDialog = AddOwnerStaffFragment.create(bundle)
                    val fm = supportFragmentManager
                    fm.setFragmentResultListener("add_staff", staffDialog
                    ) { _, _ -> Log.w(TAG, "Result was returned - do something here...") }
                    staffDialog.show(fm, "add_staff")
                }
                .setNegativeButton("CANCEL") { dialog, _ -> dialog.dismiss() }
                .create()
                .show()
        }
    }

    /**
     * Copies the form's values onto a Recipient for the update endpoint. The id comes from
     * recipientResponse, and the roles come from selectedRBRoles rather than from newRecipient.
     */
    fun fromNewRecipient(newRecipient: NewRecipient): Recipient {

        // Match the values to the recipient
        val recipient = Recipient()
        recipient.name = (newRecipient.name)
        recipient.setSendMoneyPhoneCountry(newRecipient.getSendMoneyPhoneCountry())
        recipient.setSendMoneyPhoneNumber(newRecipient.getSendMoneyPhoneNumber())
        recipient.recipientType = RecipientType.SENDMONEY_RECIPIENT
        recipient.setRecipientGroup(newRecipient.getRecipientGroup())
        Log.w(ContentValues.TAG, "RECIPIENT ID " + recipientResponse!!.recipient.id)
        // Throws NullPointerException if no response extra was supplied, so this must run only in
        // edit mode.
        recipient.id = (recipientResponse!!.recipient.id)
        recipient.setNotifyCountryCode(newRecipient.getNotifyCountryCode())
        recipient.setNotifyPhoneNumber(newRecipient.getNotifyPhoneNumber())
        recipient.setNotifyEmail(newRecipient.getNotifyEmail())
        recipient.setScheduleType(ScheduleType.NEVER)
        recipient.setStartDate(newRecipient.getStartDate())
        recipient.setEndDate(newRecipient.getEndDate())
        recipient.setNumberOfOccurrences(0)
        recipient.setFromAccountNumber(newRecipient.getFromAccountNumber())
        recipient.setDay(newRecipient.getDay())
        recipient.setReference(newRecipient.getReference())
        recipient.amount = (newRecipient.getAmount())
        // A fresh list is set first, so the roles added below replace any existing ones.
        recipient.setRoles(java.util.ArrayList<String>())
        for (roleType in selectedRBRoles) {
            recipient.roles.add(roleType.role)
        }
        return recipient
    }

    /**
     * Fetches the staff rows and roles available to the account's customer. Its result shapes
     * availableRBRoles and, in edit mode, fills the form from recipientResponse.
     */
    private inner class PreAddRecipientQuery(private val context: Context) :
        BackgroundTask(context) {
        private lateinit var action: String
        lateinit var request: GenericCustomerAndUserRequest
        private lateinit var urlStr: String
        override fun startInBackground(vararg args: Any): Any {
            action = args[0].toString()
            request = GenericCustomerAndUserRequest()
            request.setUserId(AccountsActivity.loggedInUser.userID)
            request.setDeviceInfo(
                ZeroPreferences.getPhoenixDeviceInfo(
                    AccountsActivity.loggedInUser.telNumber,
                    AccountsActivity.loggedInUser.idd.toString(), context
                )
            )
            // Only args[0], the action, is read. The customer id comes from fromInitialAccount,
            // not from the second argument.
            request.setCustomerId(fromInitialAccount.customerid)
            val gson = GsonHelper.customGson
            val jsonString = gson.toJson(request)
            var stringBuilder = StringBuilder()
            Log.d(TAG, jsonString)
            try {
                // Reassigns the activity's sharedPreferences field from within the task, using the
                // activity as context.
                sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(thisActivity)
                urlStr =
                    sharedPreferences.getString("MAIN_URL", resources.getString(R.string.service_baseURL))!!
                        .lowercase()
                if (urlStr.lowercase().contains("dev02.")) {
                    urlStr = thisActivity.resources.getString(R.string.service_phoenix_baseURL)
                } else if (urlStr.lowercase().contains("api-qa.")) {
                    urlStr = thisActivity.resources.getString(R.string.service_phoenix_qaURL)
                } else if (urlStr.lowercase().contains("api.")) {
                    urlStr = thisActivity.resources.getString(R.string.service_phoenix_prodURL)
                } else if (urlStr.lowercase().contains("int01.")) {
                    urlStr = thisActivity.resources.getString(R.string.service_phoenix_intURL)
                }
                urlStr += resources.getString(R.string.url_addrecipients_query)
                val url = URL(urlStr)
                // The mapped URL must use https. An http URL would yield a connection that is not
                // an HttpsURLConnection, and the cast would throw ClassCastException, which the
                // IOException handler below does not catch.
                val conn = url.openConnection() as HttpsURLConnection
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                conn.setRequestProperty("Content-Language", "en-US,en;q=0.5")
                conn.setRequestProperty("accept-encoding", "gzip,deflate")
                conn.setRequestProperty("X-Environment", "android")
                // Returns the platform default verifier's decision, logging it first; the default
                // verifier runs twice per check.
                conn.setHostnameVerifier { hostname, session ->
                    val defaultVerifier: HostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
                    Log.w("HNV", "HostNameVerifier! " + defaultVerifier.verify(hostname, session))
                    defaultVerifier.verify(hostname, session)
                }
                val postData = jsonString.trim { it <= ' ' }
                // Content-Length counts the encoded bytes, not the characters, so non-ASCII names
                // are measured correctly. The same byte array is written below.
                val postDataLength = postData.toByteArray().size
                conn.setRequestMethod("POST")
                conn.setRequestProperty("Content-Length", postDataLength.toString())
                conn.setRequestProperty(
                    "Authorization",
                    "Bearer " + AccountsActivity.accessToken
                )
                // A server that does not connect or answer within 15 seconds raises
                // SocketTimeoutException, which is handled by the IOException handler.
                conn.setConnectTimeout(15000)
                conn.setReadTimeout(15000)
                conn.useCaches = false
                conn.doInput = true
                conn.doOutput = true

                // Connect!
                conn.connect()
                // The body is written only after connect. Reading responseCode afterwards
                // completes the exchange.
                val outputStream = DataOutputStream(conn.outputStream)
                outputStream.write(postData.toByteArray())
                outputStream.flush()
                val responseCode = conn.responseCode
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Only a Content-Encoding header exactly equal to gzip is unzipped. Any other
                    // value is read as plain text in the platform default charset.
                    val reader: Reader = (if ("gzip" == conn.contentEncoding) {
                        Log.i(TAG, "Reading gzip data.....860")
                        InputStreamReader(GZIPInputStream(conn.inputStream))
                    } else {
                        Log.i(TAG, "Reading not zipped data...")
                        InputStreamReader(conn.inputStream)
                    })
                    var output: Int
                    // Reads one character at a time until read() returns -1 at end of stream.
                    while (reader.read().also { output = it } != -1) {
                        stringBuilder.append(output.toChar())
                    }
                    reader.close()
                } else if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
                    val response = AddRecipientQueryResponse()
                    response.setErrorCode(ErrorCode.BAD_GATEWAY)
                    response.setErrorCodeMessage(conn.responseMessage)
                    stringBuilder = StringBuilder(GsonHelper.customGson.toJson(response))
                } else {
                    // Every other status becomes NETWORK_ERROR with the message formatted as
                    // [status] message. Example: a 404 gives [404] Not Found.
                    Log.e(TAG, conn.responseMessage + " (" + conn.responseCode + ")")
                    val response = AddRecipientQueryResponse()
                    response.setErrorCode(ErrorCode.NETWORK_ERROR)
                    response.setErrorCodeMessage(
                        String.format("[%s] %s", conn.responseCode, conn.responseMessage)
                    )
                    stringBuilder = StringBuilder(GsonHelper.customGson.toJson(response))
                }
                conn.disconnect()
            } catch (exception: IOException) {
                exception.printStackTrace()
                val response = AddRecipientQueryResponse()
                response.setErrorCode(ErrorCode.IO_ERROR)
                response.setErrorCodeMessage(
                    String.format(
                        "[%s] %s",
                        886,
                        exception.message
                    )
                )
                stringBuilder =
                    StringBuilder(GsonHelper.customGson.toJson(response))
            }
            return stringBuilder.toString()
        }

        /**
         * Runs with the JSON from startInBackground. On success it rebuilds the available roles
         * and, in edit mode, fills the form and wires up delete. Any other code is shown as a
         * toast.
         */
        override fun onPostExecute(result: Any) {
            Log.w(TAG, result.toString())
            val gson = GsonHelper.customGson
            val response =
                gson.fromJson(result.toString(), AddRecipientQueryResponse::class.java)
            if (response.errorCode == ErrorCode.SUCCESS.code) {
                Log.w(TAG, result.toString())
                Log.i("AVAILABLE_ROLES", gson.toJson(response.availableStaffRoleTypes))
                Log.i(
                    "RELATIONSHIP_BANKERS",
                    gson.toJson(response.availableRelationshipBankers)
                )
                // The map keys roles by staff type, so duplicate types collapse to one entry.
                // Example: rows of type A, A and B with B already selected give A=false and
                // B=true. HashMap order is unspecified, so the list stays unsorted until the popup
                // builder sorts it.
                availableStaffAccounts = response.availableRelationshipBankers
                availableRBRoles = java.util.ArrayList()
                val rbMap: MutableMap<String, Boolean> = HashMap()
                for (account in availableStaffAccounts) {
                    var exists = false
                    for (roleType in selectedRBRoles) {
                        if (Objects.equals(roleType.role, account.staffType)) {
                            exists = true
                            break
                        }
                    }
                    rbMap[account.staffType] = exists
                }
                for (role in rbMap.keys) {
                    val type = RelationshipBankerRoleType()
                    type.role = role
                    type.isSelected = java.lang.Boolean.TRUE == rbMap[role]
                    availableRBRoles.add(type)
                }
                availableStaffViewModel.select(availableRBRoles)
                Log.i(
                    "ALL_ROLES",
                    gson.toJson(response.availableStaffRoleTypes)
                )
                Log.i("AVAILABLE_ROLES", gson.toJson(availableRBRoles))
                Log.i("SELECTED_ROLES", gson.toJson(selectedRBRoles))
                // Assigns the shared companion list by reference and then sorts that same list in
                // place.
                relationshipBankerRoles = response.availableStaffRoleTypes
                relationshipBankerRoles.sortWith { str1, str2 -> str1.compareTo(str2) }

                // Log the public recipients
                for (i in response.publicRecipients.indices) {
                    Log.d(
                        ContentValues.TAG, String.format(
                            "id: %s, name: %s, description: %s",
                            response.publicRecipients[i].id,
                            response.publicRecipients[i].name,
                            response.publicRecipients[i].description
                        )
                    )
                }
                // Rebuilds the popup without showing it, so the stored instance reflects the roles
                // just loaded.
                popupWindow = popupWindowSupportStaffSelect()
                // A case-sensitive comparison, unlike the one in onCreate.
                if (intent.action
                        .equals("za.co.torbeto.editrecipient")) {
                    val recipient = recipientResponse!!.recipient
                    recipientName.setText(recipient.name)
                    editPhone.setText(recipient.getSendMoneyPhoneNumber())
                    selectedRBRoles = ArrayList()
                    // select is called once per role, so observers may see partial lists while
                    // this runs. With no roles it is never called, and the grid keeps whatever it
                    // showed before.
                    for (role in recipient.getRoles()) {
                        val type = RelationshipBankerRoleType()
                        type.role = role
                        type.isSelected = true
                        selectedRBRoles.add(type)
                        selectedStaffViewModel.select(selectedRBRoles)
                    }

                    // Now select
                    for (i in availableRBRoles.indices) {
                        availableRBRoles[i].isSelected = false
                    }
                    for (type in selectedRBRoles) {
                        for (i in availableRBRoles.indices) {
                            if (Objects.equals(type.role, availableRBRoles[i].role)) {
                                availableRBRoles[i].isSelected = true
                                break
                            }
                        }
                    }
                    availableStaffViewModel.select(availableRBRoles)
                    // The delete button is wired only in edit mode; in add mode it is hidden and
                    // has no listener.
                    deleteRecipient.setOnClickListener {
                        val builder =
                            AlertDialog.Builder(
                                thisActivity,
                                R.style.ZeroAlertDialogStyleNew
                            )
                        builder.setCancelable(false)
                            .setIcon(R.drawable.ic_delete_bin)
                            .setMessage(
                                String.format(
                                    "Confirm deleting recipient %s?",
                                    recipient.name
                                )
                            )
                            .setTitle("Delete recipient?")
                            .setPositiveButton("Yes") { dialog, _ ->
                                deleteRecipient.postDelayed(
                                    {
                                        DeleteRecipient(
                                            thisActivity
                                        ).execute(
                                            fromInitialAccount.customerid,
                                            recipient.id
                                        )
                                    },
                                    100L
                                )
                                dialog.dismiss()
                            }
                            .setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
                        builder.create().show()
                    }
                }
                // Resizes the grid for the role count after both success paths.
                adjustRBGrid()
            } else {
                Toast.makeText(
                    thisActivity,
                    String.format(
                        "[%s] %s",
                        response.errorCode,
                        response.errorCodeMessage
                    ),
                    Toast.LENGTH_LONG
                )
                    .show()
            }
        }
    }

    /**
     * Loads the business account's owners. Only mandated officials are kept, and they replace the
     * companion owners list that addButtonClicked checks staff phone numbers against.
     */
    private inner class GetOwners(context: Context) : BackgroundTask(context) {
        private var businessType: BusinessType? = null
        private var mode = 0
        private lateinit var url: String
        private val TAG = "GET_OWNERS"
        private val request = GenericAccountRequest()

        /**
         * Runs at construction time, so the request carries the user and account values current
         * when the task is created, not when it executes.
         */
        init {
            request.setDeviceInfo(
                ZeroPreferences.getPhoenixDeviceInfo(
                    AccountsActivity.loggedInUser.telNumber,
                    AccountsActivity.loggedInUser.idd.toString(), context
                )
            )
            request.setUserId(AccountsActivity.loggedInUser.userID)
            request.setAccountId(fromInitialAccount.accountid)
        }

        override fun startInBackground(vararg args: Any): Any {
            url = args[0].toString()
            Log.d(TAG, "Connect to: $url")
            var stringBuilder = StringBuilder()
            val jsonString = GsonHelper.customGson.toJson(request)
            try {
                val conn = URL(url).openConnection() as HttpsURLConnection
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                conn.setRequestProperty("Content-Language", "en-US,en;q=0.5")
                conn.setRequestProperty("accept-encoding", "gzip,deflate")
                conn.setRequestProperty("X-Environment", "android")
                conn.setHostnameVerifier { hostname, session ->
                    val defaultVerifier: HostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
                    Log.w("HNV", "HostNameVerifier! " + defaultVerifier.verify(hostname, session))
                    defaultVerifier.verify(hostname, session)
                }
                conn.setRequestProperty("Content-Encoding", "gzip")
                val postDataLength = jsonString.toByteArray(StandardCharsets.UTF_8).size
                conn.setRequestMethod("POST")
                conn.setRequestProperty("Content-Length", postDataLength.toString())
                conn.setRequestProperty(
                    "Authorization",
                    "Bearer " + AccountsActivity.accessToken
                )
                conn.setConnectTimeout(15000)
                conn.setReadTimeout(15000)
                conn.useCaches = false
                conn.doInput = true
                conn.doOutput = true

                // Connect!
                conn.connect()
                val outputStream = DataOutputStream(conn.outputStream)
                outputStream.write(jsonString.toByteArray(StandardCharsets.UTF_8))
                outputStream.flush()
                val responseCode = conn.responseCode
                // On success the body is read as text; other statuses become BAD_GATEWAY or
                // NETWORK_ERROR responses with the message formatted as [status] message.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    val reader: Reader = if ("gzip" == conn.contentEncoding) {
                        println("Reading gzip data.....")
                        InputStreamReader(GZIPInputStream(conn.inputStream))
                    } else {
                        println("Reading not zipped data...")
                        InputStreamReader(conn.inputStream)
                    }
                    var output: Int
                    while (reader.read().also { output = it } != -1) {
                        stringBuilder.append(output.toChar())
                    }
                    reader.close()
                } else if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
                    val response = OwnerQueryResponse()
                    response.setErrorCode(ErrorCode.BAD_GATEWAY)
                    response.setErrorCodeMessage(
                        String.format("[%s] %s", conn.responseCode, conn.responseMessage)
                    )
                    stringBuilder = StringBuilder(GsonHelper.customGson.toJson(response))
                } else {
                    val response = OwnerQueryResponse()
                    response.setErrorCode(ErrorCode.NETWORK_ERROR)
                    response.setErrorCodeMessage(
                        String.format("[%s] %s", conn.responseCode, conn.responseMessage)
                    )
                    stringBuilder = StringBuilder(GsonHelper.customGson.toJson(response))
                }
                conn.disconnect()
            } catch (exception: SocketTimeoutException) {
                // SocketTimeoutException is a subclass of IOException, so this handler must come
                // before the IOException one for timeouts to report TIMED_OUT rather than
                // IO_ERROR.
                val response = OwnerQueryResponse()
                response.setErrorCode(ErrorCode.TIMED_OUT)
                response.setErrorCodeMessage(String.format("[%s] %s", 707, exception.localizedMessage))
                stringBuilder = StringBuilder(GsonHelper.customGson.toJson(response))
            } catch (exception: IOException) {
                val response = OwnerQueryResponse()
                response.setErrorCode(ErrorCode.IO_ERROR)
                response.setErrorCodeMessage(String.format("[%s] %s", 724, exception.localizedMessage))
                stringBuilder = StringBuilder(GsonHelper.customGson.toJson(response))
            }
            // Returns the builder itself; onPostExecute calls toString, so both the StringBuilder
            // and a String work.
            return stringBuilder
        }

        override fun onPostExecute(result: Any) {
            val json = result.toString()
            val response = GsonHelper.customGson.fromJson(json, OwnerQueryResponse::class.java)
            Log.i("OWNER", json)
            if (response.errorCode == ErrorCode.SUCCESS.code) {
                businessType = response.businessType
                val ownerList = response.owners
                // Replaces the list even when no owner qualifies. In that case it ends up empty,
                // and every staff phone number passes the owner check.
                owners = ArrayList()
                for (owner in ownerList) {
                    val tmpOwner = TypeOfOwnerRoleAndStatus()
                    // Only mandated officials are kept
                    if (java.lang.Boolean.TRUE == owner.getMandatedOffical()) {
                        // Every owner field is copied into the local type along with the
                        // response's business type.
                        tmpOwner.setBusinessType(businessType)
                        tmpOwner.setMandatedOffical(owner.getMandatedOffical())
                        tmpOwner.setRoles(owner.getRoles())
                        tmpOwner.setPreferredName(owner.getPreferredName())
                        tmpOwner.setName(owner.getName())
                        tmpOwner.setSurname(owner.getSurname())
                        tmpOwner.setPhoneCountryCode(owner.getPhoneCountryCode())
                        tmpOwner.setPhoneNumber(owner.getPhoneNumber())
                        tmpOwner.setCustomerId(owner.getCustomerId())
                        tmpOwner.setId(owner.getId())
                        tmpOwner.setImage(owner.getImage())
                        tmpOwner.setOrigin(owner.getOrigin())
                        tmpOwner.setStatus(owner.getStatus())
                        tmpOwner.setUserCustomerId(owner.getUserCustomerId())
                        tmpOwner.setUserId(owner.getUserId())
                        tmpOwner.setFudiciary(owner.isFudiciary())
                        tmpOwner.setNationality(owner.getNationality())
                        tmpOwner.setFudiciaryType(owner.getFudiciaryType())
                        tmpOwner.setValidIDNumber(owner.isValidIDNumber())
                        tmpOwner.setIdOrPassportNumber(owner.getIdOrPassportNumber())
                        tmpOwner.setForeigner(owner.isForeigner())
                        tmpOwner.setDateOfBirth(owner.getDateOfBirth())
                        owners.add(tmpOwner)
                    }
                }
            } else {
                // Failures are reported in a dialog showing the code and message; the owners list
                // is left as it was.
                val builder = AlertDialog.Builder(
                    this@AddSendMoneyDetailsActivity.context,
                    R.style.ZeroAlertDialogStyleNew
                )
                builder.setCancelable(true)
                    .setMessage(
                        String.format(
                            "[%s] %s",
                            response.errorCode,
                            response.errorCodeMessage
                        )
                    )
                    .setTitle("Error!")
                    .setIcon(R.drawable.ic_exclamation_amber)
                    .setNeutralButton("OK") { dialog, _ -> dialog.dismiss() }
                builder.create().show()
            }
        }
    }

    /**
     * Looks up the new staff member's phone to get a profile image, then sends the updated staff
     * list for this account through AddRelationshipBanker.
     */
    private inner class FindImageId(private val context: Context) :
        BackgroundTask(context) {
        private lateinit var staff: AccountStaffAndStatus
        private lateinit var mRequest: GenericPhoneRequest
        override fun startInBackground(vararg args: Any): Any {
            var url = sharedPreferences.getString(
                "MAIN_URL",
                resources.getString(R.string.service_baseURL)
            )!!
            if (url.contains("dev02.")) {
                url = resources.getString(R.string.service_phoenix_baseURL)
            } else if (url.contains("api-qa.")) {
                url = resources.getString(R.string.service_phoenix_qaURL)
            } else if (url.contains("api.")) {
                url = resources.getString(R.string.service_phoenix_prodURL)
            } else if (url.contains("int01.")) {
                url = resources.getString(R.string.service_phoenix_intURL)
            }
            url += resources.getString(R.string.url_phoenix_friend_find)
            mRequest = GenericPhoneRequest()
            mRequest.setDeviceInfo(
                ZeroPreferences.getPhoenixDeviceInfo(
                    AccountsActivity.loggedInUser.telNumber,
                    AccountsActivity.loggedInUser.idd.toString(), context
                )
            )
            mRequest.setUserId(AccountsActivity.loggedInUser.userID)
            // args[0] must be the AccountStaffAndStatus built by addButtonClicked; its phone and
            // country code form the lookup.
            staff = args[0] as AccountStaffAndStatus
            mRequest.setPhoneNumber(staff.phoneNumber)
            mRequest.setPhoneCountryCode(staff.phoneCountryCode.toString())
            Log.w(TAG, "Connecting to $url")
            val gson = GsonHelper.customGson
            val jsonString = gson.toJson(mRequest)
            Log.d(TAG, "Submitting: $jsonString")
            var sb = StringBuilder()
            try {
                val typeOfUrl = URL(url)
                val conn = typeOfUrl.openConnection() as HttpsURLConnection
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                conn.setRequestProperty("Content-Language", "en-US,en;q=0.5")
                conn.setRequestProperty("accept-encoding", "gzip,deflate")
                conn.setRequestProperty("X-Environment", "android")
                conn.setHostnameVerifier { hostname, session ->
                    val defaultVerifier: HostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
                    Log.w("HNV", "HostNameVerifier! " + defaultVerifier.verify(hostname, session))
                    defaultVerifier.verify(hostname, session)
                }
                conn.setRequestProperty("Content-Encoding", "gzip")
                val postData = jsonString.trim { it <= ' ' }
                val postDataLength = postData.toByteArray().size
                conn.setRequestMethod("POST")
                conn.setRequestProperty("Content-Length", postDataLength.toString())
                conn.setRequestProperty(
                    "Authorization",
                    "Bearer " + AccountsActivity.accessToken
                )
                conn.setConnectTimeout(15000)
                conn.setReadTimeout(15000)
                conn.useCaches = false
                conn.doInput = true
                conn.doOutput = true
                conn.connect()
                val outputStream = DataOutputStream(conn.outputStream)
                outputStream.write(postData.toByteArray())
                outputStream.flush()
                val respCode = conn.responseCode
                if (respCode == HttpURLConnection.HTTP_OK) {
                    val reader: Reader = (if ("gzip" == conn.contentEncoding) {
                        Log.i(TAG, "Reading gzip data.....")
                        InputStreamReader(GZIPInputStream(conn.inputStream))
                    } else {
                        Log.i(TAG, "Reading not zipped data...")
                        InputStreamReader(conn.inputStream)
                    })
                    var ii: Int
                    while (reader.read().also { ii = it } != -1) {
                        sb.append(ii.toChar())
                    }
                    reader.close()
                } else if (respCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
                    val response = FindFriendResponse()
                    response.setErrorCode(ErrorCode.BAD_GATEWAY)
                    response.setErrorCodeMessage(conn.responseMessage)
                    sb = StringBuilder(GsonHelper.customGson.toJson(response))
                } else {
                    val response = FindFriendResponse()
                    response.setErrorCode(ErrorCode.NETWORK_ERROR)
                    response.setErrorCodeMessage(conn.responseMessage)
                    sb = StringBuilder(GsonHelper.customGson.toJson(response))
                }
                conn.disconnect()
            } catch (e: IOException) {
                e.printStackTrace()
                val response = FindFriendResponse()
                response.setErrorCode(ErrorCode.IO_ERROR)
                response.setErrorCodeMessage(
                    String.format(
                        "[%s] %s",
                        1369,
                        e.message
                    )
                )
                sb = StringBuilder(GsonHelper.customGson.toJson(response))
            }
            return sb.toString()
        }

        override fun onPostExecute(result: Any) {
            Log.v("RELATIONSHIPBANKER", result.toString())
            val gson = GsonHelper.customGson
            sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context)
            val response = gson.fromJson(result.toString(), FindFriendResponse::class.java)
            // An unknown phone number still proceeds, using the defaultPerson image with no bytes.
            // Any other error code ends here with nothing sent or shown.
            if (response.errorCode == ErrorCode.SUCCESS.code
                || response.errorCode == ErrorCode.INVALID_PHONENUMBER.code
            ) {
                if (response.errorCode == ErrorCode.SUCCESS.code) {
                    val image = response.friend.image
                    staff.image = image
                } else if (response.errorCode == ErrorCode.INVALID_PHONENUMBER.code) {
                    val image = Image()
                    image.isFace = false
                    image.imageId = "defaultPerson"
                    image.imageBytes = ByteArray(0)
                    staff.image = image
                }
                val request = SupportStaffUpdateRequest()
                request.setDeviceInfo(
                    ZeroPreferences.getPhoenixDeviceInfo(
                        AccountsActivity.loggedInUser.telNumber,
                        AccountsActivity.loggedInUser.idd.toString(), thisActivity
                    )
                )
                request.setUserId(AccountsActivity.loggedInUser.userID)
                request.setAccountId(fromInitialAccount.accountid)
                request.setSupportStaffList(ArrayList<AccountStaffAndStatus>())
                // The request is built from this account's existing staff rows plus the new
                // member, so the server receives the account's full staff list.
                for (account in availableStaffAccounts) {
                    if (Objects.equals(account.accountId, fromInitialAccount.accountid)) {
                        val acct = AccountStaffAndStatus()
                        acct.status = (account.status)
                        acct.name = (account.staffNames)
                        acct.staffType = (account.staffType)
                        acct.customerId = (fromInitialAccount.customerid)
                        acct.phoneCountryCode = (account.phoneCountryCode)
                        acct.phoneNumber = (account.phoneNumber)
                        acct.id = (account.staffId)
                        request.supportStaffList.add(acct)
                    }
                }
                request.supportStaffList.add(staff)
                Log.i(ContentValues.TAG, gson.toJson(request.supportStaffList))
                Log.i(ContentValues.TAG, gson.toJson(availableStaffAccounts))

                // Sent only when the list, including the new member, has at most two entries.
                // Example: one existing row plus the new member makes 2, which is sent; two
                // existing rows make 3, which is not sent.
                if (request.supportStaffList.size < 3) {
                    AddRelationshipBanker(thisActivity).execute(request)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Log.w(TAG, "Inside onResume AddPayeeDetailsActivity")
    }

    //Catch back on action bar, NOT hardware back
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handles both the app's own home id and the platform's up-button id.
        if (item.itemId == R.id.home || item.itemId == android.R.id.home) {
            finish()
        }
        // Reports every menu item as handled, including ones that do nothing here.
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    // Forwards results from the activity result launcher
    private fun newOnActivityResult(data: Intent?, resultCode: Int, requestCode: Int) {
        // Reorders the launcher's arguments into the order activityResult expects.
        activityResult(requestCode, resultCode, data)
    }

    /**
     * Fills the phone field, and the name field if it is empty, from a picked contact. Cancelled
     * picks and unknown request codes do nothing.
     */
    private fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.e("ACTIVITY", "ResultCode: $resultCode RequestCode: $requestCode")
        if (resultCode == RESULT_OK && (requestCode == PICK_TO_CELL || requestCode == PICK_CELL)) {
            // An OK result is expected to carry the contact URI; a null data intent would throw
            // here.
            val contactUri = data!!.data
            if (requestCode == PICK_TO_CELL) {
                // Phone number and display name of the picked contact
                val projection = arrayOf(
                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME
                )
                // Queries only the number and display name of the picked phone row.
                val cursor = contentResolver.query(
                    contactUri!!, projection,
                    null,
                    null,
                    null
                )

                // If the cursor returned is valid, get the phone number
                if (cursor != null && cursor.moveToFirst()) {
                    val phoneNumberIndex =
                        cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                    val nameIndex =
                        cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
                    // Stores the number in the form that the save check expects: digits only, with
                    // a leading 0 and no 27 prefix.
                    editPhone.setText(normalizeNumber(cursor.getString(phoneNumberIndex)))
                    // A name already typed by the user is kept.
                    if (recipientName.text.toString().isEmpty()) {
                        recipientName.setText(cursor.getString(nameIndex))
                    }
                    cursor.close()
                }
                cursor?.close()
            }
        }
    }

    /**
     * Reduces a contact number to digits, drops a leading 27 and ensures a leading 0. Example: +27
     * 82 123 4567 gives 27821234567, then 821234567, then 0821234567. An empty input returns 0.
     */
    private fun normalizeNumber(number: String): String {

        // Prepare the prefix
        val prefix = java.lang.String.valueOf(27)

        // Remove all non numerics characters, including spaces and plus characters.
        // The first element of the split is skipped.
        var tmpNumber1 = arrayOf<String>()
        if (number.isNotEmpty()) {
            val tmpNumber = Pattern.compile("").split(number)
            tmpNumber1 = Arrays.copyOfRange(tmpNumber, 1, tmpNumber.size)
        }
        val s = StringBuilder()
        for (tmpNumber2 in tmpNumber1.indices) {
            if (TextUtils.isDigitsOnly(tmpNumber1[tmpNumber2])) {
                s.append(tmpNumber1[tmpNumber2])
            }
        }
        var result = s.toString()

        // Remove the country prefix, if any
        if (result.startsWith(prefix)) {
            // Removes only a single leading 27; a number without it is left as is.
            result = result.substring(prefix.length, result.length)
        }

        // Pad with a leading zero
        if (!result.startsWith("0")) {
            result = "0" + result
        }
        return result
    }

    /**
     * Rebuilds selectedRBRoles from the ListView's checked positions and updates the flags on
     * availableRBRoles. This relies on position i in the list being availableRBRoles[i], which
     * holds because the popup's adapter is built from that list and its header sits outside the
     * ListView.
     */
    private fun clickOnSupportStaff(grid: ViewGroup): AdapterView.OnItemClickListener {
        return AdapterView.OnItemClickListener { parent, view, position, id ->
            Log.e(TAG, "AdapterView item clicked!")
            val checkedTextView =
                view.findViewById<View>(R.id.itemselected) as CheckedTextView
            val listView = grid as ListView
            // Syncs the row's check mark with the ListView's own checked state for that position.
            checkedTextView.isChecked = listView.isItemChecked(position)
            selectedRBRoles = java.util.ArrayList()
            val checked = listView.checkedItemPositions
            if (checked.size() > 0) {
                rbExplanation.visibility = View.VISIBLE
                rbExplanation.requestLayout()
            }
            // Every row is revisited, so unchecking a row clears its flag as well as removing it
            // from the selection.
            for (i in 0 until listView.count) {
                if (checked[i]) {
                    availableRBRoles[i].isSelected = true
                    selectedRBRoles.add(availableRBRoles[i])
                } else {
                    availableRBRoles[i].isSelected = false
                }
            }
            val joinedList = java.util.ArrayList<String>()
            for (roleType in selectedRBRoles) {
                joinedList.add(roleType.role)
            }
            // Removes duplicate names through a HashSet. Unlike the observer path, the result is
            // not sorted, so grid order may differ between the two paths.
            val deDuplicateList = HashSet<String>()
            deDuplicateList.addAll(joinedList)
            joinedList.clear()
            joinedList.addAll(deDuplicateList)

            // Set the adapter to display the items in the GridView
            staffAdapter =
                ArrayAdapter(thisActivity, R.layout.income_grid_layout, joinedList)
            // The grid is updated directly here; the selection is not published through
            // selectedStaffViewModel.
            supportStaffList.adapter = staffAdapter
            adjustRBGrid()
        }
    }

    override fun onPostResume() {
        super.onPostResume()
    }

    /**
     * Builds the role-selection popup. It merges available and selected roles into a new sorted
     * availableRBRoles, publishes it, checks the selected rows and wires the add and OK buttons.
     * The popup is stored in popupWindow and returned, but not shown.
     */
    private fun popupWindowSupportStaffSelect(): PopupWindow {
        popupWindow = PopupWindow(thisActivity)
        popupWindow!!.setBackgroundDrawable(
            ContextCompat.getDrawable(
                thisActivity,
                R.drawable.alertdialog_round_corners
            )
        )
        // The popup spans the window width minus system-bar insets and 50 px. Example: a 1080 px
        // window with no side insets gives 1030 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics =
                this.windowManager.currentWindowMetrics
            val insets = windowMetrics.windowInsets
                .getInsetsIgnoringVisibility(
                    WindowInsets.Type.systemBars()
                )
            popupWindow!!.width =
                windowMetrics.bounds.width() - insets.left - insets.right - 50
        } else {
            val displayMetrics = DisplayMetrics()
            this.windowManager.defaultDisplay.getMetrics(displayMetrics)
            popupWindow!!.width = displayMetrics.widthPixels - 50
        }
        popupWindow!!.height = LinearLayout.LayoutParams.WRAP_CONTENT
        val layout = LinearLayout(thisActivity)
        val tvParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layout.orientation = LinearLayout.VERTICAL
        tvParams.setMargins(0, 0, 0, 10)
        layout.layoutParams = tvParams
        layout.setBackgroundDrawable(
            ContextCompat.getDrawable(
                thisActivity,
                R.drawable.alertdialog_round_corners
            )
        )
        val list = ListView(thisActivity)
        list.dividerHeight = 1
        val x =
            StateListDrawable()
        list.selector = x
        // The header is added to the outer layout, not as a ListView header, which keeps ListView
        // positions aligned with availableRBRoles.
        val header = this.layoutInflater.inflate(
            R.layout.supportstaff_list_header,
            null,
            false
        ) as ViewGroup
        header.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layout.addView(header)
        // Counts staff rows that belong to this account; rows for other accounts are ignored.
        var count = 0
        for (account in availableStaffAccounts) {
            val initialAccountId = fromInitialAccount.accountid
            val staffAccountId = account.accountId
            Log.w(TAG, initialAccountId.toString() + " = " + staffAccountId)
            if (Objects.equals(initialAccountId, staffAccountId)) {
                Log.w(TAG, initialAccountId.toString() + " = " + staffAccountId)
                count++
            }
        }
        val addButton =
            layout.findViewById<View>(R.id.add_button) as ImageView
        Log.w(TAG, "Active Relationship bankers..." + count)
        // The add button appears only while fewer than two staff rows exist for the account,
        // matching the two-entry limit before AddRelationshipBanker runs.
        addButton.visibility = if (count < 2) View.VISIBLE else View.GONE
        addButton.setOnClickListener {
            val mgr = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            mgr.hideSoftInputFromWindow(editPhone.windowToken, 0)
            val bundle = Bundle()
            bundle.putInt("content_view", R.layout.layout_addstaff_fragment)
            bundle.putSerializable("businessType", BusinessType.NOT_USED)
            // supportStaff 2 tells the fragment it was opened from the popup, whereas the no-roles
            // dialog passes 1.
            bundle.putInt("supportStaff", 2)
            val dialog = AddOwnerStaffFragment.create(bundle)
            val fm = supportFragmentManager
            fm.setFragmentResultListener("add_staff", dialog
            ) { _, _ -> Log.w(TAG, "Result was returned - do something here...") }

            // Display the modal dialog
            dialog.show(fm, "add_staff")
            // The popup closes as the staff dialog opens, hiding the backdrop panel.
            dismissPopup()
        }
        // The union of available and selected role names means a role that is selected but absent
        // from the server list still appears, checked.
        val uniqueRoles = HashSet<String>()
        for (roleType in availableRBRoles) {
            uniqueRoles.add(roleType.role)
        }
        for (roleType in selectedRBRoles) {
            uniqueRoles.add(roleType.role)
        }
        availableRBRoles = java.util.ArrayList()
        for (role in uniqueRoles) {
            val type = RelationshipBankerRoleType()
            type.role = role
            for (selrole in selectedRBRoles) {
                if (Objects.equals(type.role, selrole.role)) {
                    type.isSelected = true
                    break
                }
            }
            availableRBRoles.add(type)
        }
        // Sorted by role name so the popup order is stable even though the union came from a
        // HashSet.
        availableRBRoles.sortWith { r1, r2 -> r1.role.compareTo(r2.role) }
        availableStaffViewModel.select(availableRBRoles)
        availableStaffAdapter =
            RelationshipBankerRolesPopupAdapter(
                thisActivity,
                R.layout.list_editrecipient_staff, availableRBRoles, availableStaffAccounts
            )
        list.adapter = availableStaffAdapter
        list.layoutParams =
            AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        list.setDivider(null)
        // Multiple choice lets the ListView track each row's checked state, which
        // clickOnSupportStaff reads.
        list.choiceMode = AbsListView.CHOICE_MODE_MULTIPLE
        list.itemsCanFocus = false
        layout.addView(list)
        // Restores check marks from each role's flag after the list is attached.
        for (i in 0 until list.count) {
            val roleType = list.getItemAtPosition(i) as RelationshipBankerRoleType
            list.setItemChecked(i, roleType.isSelected)
        }
        list.onItemClickListener = clickOnSupportStaff(list)
        // Set on every build; from then on the panel consumes all touches whenever it is visible,
        // blocking the form behind the popup.
        wagBietjie.setOnTouchListener { _, _ -> true }
        popupWindow!!.isFocusable = true
        popupWindow!!.isOutsideTouchable = false

        val okButton = layout.findViewById<View>(R.id.submit_btn) as Button
        // OK only closes the popup; the selection was already applied on each row click.
        okButton.setOnClickListener { view: View? ->
            dismissPopup()
            wagBietjie.visibility = View.GONE
        }
        popupWindow!!.contentView = layout
        popupWindow!!.height = LinearLayout.LayoutParams.WRAP_CONTENT
        // dismissPopup calls dismiss on the stored popup again, and its try/catch absorbs any
        // exception from doing so.
        popupWindow!!.setOnDismissListener { dismissPopup() }
        return popupWindow!!
    }

    /**
     * Prints two lines to standard output and changes nothing else.
     */
    override fun save(result: Intent) {
        println()
        println("Saving and updating data...")
    }

    /**
     * Builds an invited staff entry from the staff dialog's extras. It is refused when its
     * idd-number matches an owner's; otherwise it is passed to FindImageId.
     */
    override fun addButtonClicked(result: Intent) {
        val request = AccountStaffAndStatus()
        request.customerId = (fromInitialAccount.customerid)
        request.name = (result.getStringExtra("staff_name"))
        request.phoneNumber = (result.getStringExtra("staff_phone"))
        request.staffType = (result.getStringExtra("staff_role"))
        request.phoneCountryCode = AccountsActivity.loggedInUser.idd.toString()
        request.id = 0L
        request.status = "Invited"
        // The country code is the logged-in user's IDD. Example: IDD 27 and phone 0821234567 give
        // 27-0821234567, which is compared with each owner's trimmed country code and number in
        // the same form.
        val phoneNumber = String.format("%s-%s", request.phoneCountryCode.trim { it <= ' ' }, request.phoneNumber)
        var match = false
        for (owner in owners) {
            val phoneNumberTest = String.format("%s-%s", owner.phoneCountryCode.trim { it <= ' ' }, owner.phoneNumber.trim { it <= ' ' })
            if (Objects.equals(phoneNumber, phoneNumberTest)) {
                match = true
                break
            }
        }
        // No owner matched, so the lookup and staff update go ahead.
        if (!match) {
            FindImageId(thisActivity).execute(request)
        } else {
            // Shows a long snackbar, centred vertically with orange background and white Roboto
            // text, when the phone number belongs to an owner.
            val message = resources.getString(R.string.relationshipbanker_is_owner)
            val snackbar = Snackbar
                .make(saveButton, message, Snackbar.LENGTH_LONG)
            snackbar.view.setBackgroundColor(
                (ContextCompat.getColor(
                    thisActivity,
                    R.color.colorPrimaryOrange
                ))
            )
            val params = snackbar
                .view.layoutParams as FrameLayout.LayoutParams
            params.gravity = Gravity.CENTER_VERTICAL // Vertical
            params.setMargins(10, 10, 10, 0)
            snackbar.view.layoutParams = params
            snackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite))
            val textView =
                snackbar.view.findViewById<TextView>(R.id.snackbar_text)
            textView.typeface = Typeface.createFromAsset(
                thisActivity.assets,
                "fonts/Roboto-Regular.ttf"
            )
            snackbar
                .show()
        }
    }

    /**
     * Hides the backdrop panel only when a popup exists. Any exception from dismiss is swallowed,
     * so repeated calls have no effect.
     */
    private fun dismissPopup() {
        try {
            if (popupWindow != null) {
                popupWindow!!.dismiss()
                wagBietjie.visibility = View.GONE
            }
        } catch (ignored: Exception) { }
    }

    /**
     * Posts an add or update request and returns its parsed response to the caller as the activity
     * result. A 401 sends the user to login; other errors are shown in a toast.
     */
    private inner class AddRecipientSave
    constructor(private val context: Context) : BackgroundTask(context) {
        private var mode: String = ""
        private lateinit var urlStr: String
        private lateinit var dataToSubmit: String
        // Inside this task, recipientName means this String, not the activity's name field.
        private var recipientName: String? = null
        private var tries = 0
        override fun startInBackground(vararg args: Any?): Any? {
            val gson = GsonHelper.customGson
            // Arguments by position: 0 is the URL, 2 is the mode action, 3 is the recipient and 4
            // is the attachments. Index 1 is not read; the Authorization header uses
            // AccountsActivity.accessToken directly.
            urlStr = args[0].toString()
            mode = args[2].toString()
            // The mode is the launching intent's action. Only the exact string
            // "za.co.torbeto.newrecipient" builds an add request, and args[3] must then be a
            // NewRecipient. Any other action builds an update request and casts args[3] to
            // Recipient. A NewRecipient passed under another action throws ClassCastException.
            if (mode.equals("za.co.torbeto.newrecipient")) {
                val newRecipient = AddRecipientRequest()
                newRecipient.setDeviceInfo(
                    ZeroPreferences.getPhoenixDeviceInfo(
                        AccountsActivity.loggedInUser.telNumber,
                        AccountsActivity.loggedInUser.idd.toString(), thisActivity
                    )
                )
                newRecipient.setUserId(AccountsActivity.loggedInUser.userID)
                newRecipient.setCustomerId(fromInitialAccount.customerid)
                newRecipient.setNewRecipient(args[3] as NewRecipient)
                // The add path passes the attachments as given, whereas the update path below
                // replaces null with an empty list.
                newRecipient.setAttachments(args[4] as ArrayList<Attachment>?)
                dataToSubmit = gson.toJson(newRecipient)
                recipientName = newRecipient.newRecipient.name
            } else {
                val newRecipient = UpdateRecipientRequest()
                newRecipient.setDeviceInfo(
                    ZeroPreferences.getPhoenixDeviceInfo(
                        AccountsActivity.loggedInUser.telNumber,
                        AccountsActivity.loggedInUser.idd.toString(), thisActivity
                    )
                )
                newRecipient.setUserId(AccountsActivity.loggedInUser.userID)
                newRecipient.setCustomerId(fromInitialAccount.customerid)
                newRecipient.setRecipient(args[3] as Recipient)
                val attachments = args[4] as ArrayList<Attachment>?
                newRecipient.setAttachments(attachments ?: java.util.ArrayList())
                dataToSubmit = gson.toJson(newRecipient)
                recipientName = newRecipient.recipient.name
            }
            Log.w(TAG, "Recipient name: $recipientName")

            val byteArrayOutputStream = ByteArrayOutputStream()
            var stringBuilder = StringBuilder()
            Log.w(mode, dataToSubmit)
            try {
                stringBuilder = StringBuilder()
                Log.e("ADD_PAYEE", "Inside connecting $urlStr")
                val url = URL(urlStr)
                val conn = url.openConnection() as HttpsURLConnection
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                conn.setRequestProperty("Content-Language", "en-US,en;q=0.5")
                conn.setRequestProperty("accept-encoding", "gzip,deflate")
                conn.setRequestProperty("X-Environment", "android")
                conn.setHostnameVerifier { hostname, session ->
                    val defaultVerifier: HostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
                    Log.w("HNV", "HostNameVerifier! " + defaultVerifier.verify(hostname, session))
                    defaultVerifier.verify(hostname, session)
                }
                conn.setRequestProperty("Content-Encoding", "gzip")
                val postData = dataToSubmit.trim { it <= ' ' }
                val postDataLength = postData.toByteArray(StandardCharsets.UTF_8).size
                conn.setRequestMethod("POST")
                conn.setRequestProperty("Content-Length", postDataLength.toString())
                conn.setRequestProperty(
                    "Authorization",
                    "Bearer " + AccountsActivity.accessToken
                )
                conn.setConnectTimeout(15000)
                conn.setReadTimeout(15000)
                conn.useCaches = false
                conn.doInput = true
                conn.doOutput = true

                // Connect!
                conn.connect()
                val outputStream = DataOutputStream(conn.outputStream)
                outputStream.write(postData.toByteArray(StandardCharsets.UTF_8))
                outputStream.flush()
                val responseCode = conn.responseCode
                // On 200 the body is kept as text, unzipped when the header says gzip.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    var output: Int
                    val reader: Reader = if ("gzip" == conn.contentEncoding) {
                        println("Reading gzip data.....")
                        InputStreamReader(GZIPInputStream(conn.inputStream))
                    } else {
                        println("Reading not zipped data...")
                        InputStreamReader(conn.inputStream)
                    }
                    while (reader.read().also { output = it } != -1) {
                        stringBuilder.append(output.toChar())
                    }
                    reader.close()
                } else {
                    val response = UpdateRecipientResponse()
                    response.setErrorCode(ErrorCode.NETWORK_ERROR)
                    response.setErrorCodeMessage(
                        String.format(
                            "[%s] {%s} %s",
                            2209,
                            conn.responseCode,
                            conn.responseMessage
                        )
                    )
                    stringBuilder.append(gson.toJson(response))
                }
                conn.disconnect()
            } catch (ignore: IOException) {
                val response = UpdateRecipientResponse()
                response.setErrorCode(ErrorCode.NETWORK_ERROR)
                response.setErrorCodeMessage(String.format("[%s] %s", 2216, ignore.message))
                stringBuilder.append(gson.toJson(response))
                ignore.printStackTrace()
            }
            return stringBuilder.toString()
        }

        // Both add and update replies are parsed as UpdateRecipientResponse; only its errorCode
        // and errorCodeMessage are read.
        override fun onPostExecute(result: Any) {
            println(result.toString())
            val gson = GsonHelper.customGson
            var response: UpdateRecipientResponse
            response = gson.fromJson(
                result.toString(),
                UpdateRecipientResponse::class.java
            )
            if (response.errorCode == ErrorCode.SUCCESS.code) {
                Log.w(TAG, "Recipient name: $recipientName")
                // The result intent reuses this screen's action, so the caller can tell an add
                // from an edit, and it carries the response and the submitted name.
                val newIntent =
                    Intent(this@AddSendMoneyDetailsActivity.intent.action)
                newIntent.putExtra("response", response)
                newIntent.putExtra("recipientName", recipientName)
                // When this activity is embedded, the result goes to its parent activity instead.
                if (parent == null) {
                    setResult(RESULT_OK, newIntent)
                } else {
                    parent.setResult(RESULT_OK, newIntent)
                }
                finish()
            } else if (response.errorCode == 401) {
                // The access token expired
                val newIntent =
                    Intent(thisActivity, LoginActivity::class.java)
                // Clears the task so the login screen replaces this one. Unlike the session
                // timeout, this activity is not explicitly finished here.
                newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(newIntent)
            } else {
                // Example: errorCode 5 with message Duplicate shows Error code: 5 - Duplicate.
                val error = "Error code: " + response.errorCode + " - " + response.errorCodeMessage
                Toast.makeText(context, error, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Posts the account's full staff list. On SUCCESS or NO_CHANGES it merges the returned staff
     * into availableStaffAccounts, rebuilds both role lists, publishes all three to the view
     * models and rebuilds the popup.
     */
    private inner class AddRelationshipBanker(private val context: Context) :
        BackgroundTask(context) {
        lateinit var request: GenericAccountRequest
        var gzipOS: GZIPOutputStream? = null
        var byteArrayOS = ByteArrayOutputStream()
        override fun startInBackground(vararg args: Any?): Any {
            val defaultPrefs =
                PreferenceManager.getDefaultSharedPreferences(applicationContext)
            Log.e(TAG, args[0]!!.javaClass.canonicalName)
            var url =
                defaultPrefs.getString("MAIN_URL", context.resources.getString(R.string.service_baseURL))!!
            if (url.contains("dev02.")) {
                url = context.resources.getString(R.string.service_phoenix_baseURL)
            } else if (url.contains("api-qa.")) {
                url = context.resources.getString(R.string.service_phoenix_qaURL)
            } else if (url.contains("api.")) {
                url = context.resources.getString(R.string.service_phoenix_prodURL)
            } else if (url.contains("int01.")) {
                url = context.resources.getString(R.string.service_phoenix_intURL)
            }
            url += resources.getString(R.string.url_phoenix_business_update_supportstaff)
            // args[0] must be a SupportStaffUpdateRequest; the log line before it already fails on
            // a null argument.
            request = args[0] as SupportStaffUpdateRequest
            Log.w(TAG, "Connecting to $url")
            val gson = GsonHelper.customGson
            val jsonString = gson.toJson(request)
            Log.d(TAG, "Submitting: $jsonString")
            var stringBuilder = StringBuilder()
            try {
                val typeOfUrl = URL(url)
                val conn = typeOfUrl.openConnection() as HttpsURLConnection
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                conn.setRequestProperty("Content-Language", "en-US,en;q=0.5")
                conn.setRequestProperty("accept-encoding", "gzip,deflate")
                conn.setRequestProperty("X-Environment", "android")
                conn.setHostnameVerifier { hostname, session ->
                    val defaultVerifier: HostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
                    Log.w("HNV", "HostNameVerifier! " + defaultVerifier.verify(hostname, session))
                    defaultVerifier.verify(hostname, session)
                }
                conn.setRequestProperty("Content-Encoding", "gzip")
                val postData = jsonString.trim { it <= ' ' }
                val postDataLength = postData.toByteArray().size
                conn.setRequestMethod("POST")
                conn.setRequestProperty("Content-Length", postDataLength.toString())
                conn.setRequestProperty(
                    "Authorization",
                    "Bearer " + AccountsActivity.accessToken
                )
                conn.setConnectTimeout(15000)
                conn.setReadTimeout(15000)
                conn.useCaches = false
                conn.doInput = true
                conn.doOutput = true
                conn.connect()
                val outputStream = DataOutputStream(conn.outputStream)
                outputStream.write(postData.toByteArray())
                outputStream.flush()
                val respCode = conn.responseCode
                if (respCode == HttpURLConnection.HTTP_OK) {
                    val reader: Reader = if ("gzip" == conn.contentEncoding) {
                        Log.i(TAG, "Reading gzip data.....")
                        InputStreamReader(GZIPInputStream(conn.inputStream))
                    } else {
                        Log.i(TAG, "Reading not zipped data...")
                        InputStreamReader(conn.inputStream)
                    }
                    var output: Int
                    while (reader.read().also { output = it } != -1) {
                        stringBuilder.append(output.toChar())
                    }
                    reader.close()
                } else if (respCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
                    val response = SupportStaffQueryResponse()
                    response.setErrorCode(ErrorCode.BAD_GATEWAY)
                    response.setErrorCodeMessage(conn.responseMessage)
                    stringBuilder =
                        StringBuilder(gson.toJson(response))
                } else {
                    Log.e(TAG, conn.responseMessage + " (" + conn.responseCode + ")")
                    val response = SupportStaffQueryResponse()
                    response.setErrorCode(ErrorCode.NETWORK_ERROR)
                    response.setErrorCodeMessage(
                        String.format("[%s] %s", conn.responseCode, conn.responseMessage)
                    )
                    stringBuilder =
                        StringBuilder(gson.toJson(response))
                }
                conn.disconnect()
            } catch (exception: IOException) {
                exception.printStackTrace()
                val response = SupportStaffQueryResponse()
                response.setErrorCode(ErrorCode.IO_ERROR)
                response.setErrorCodeMessage(String.format("[%s] %s", 2067, exception.message))
                stringBuilder =
                    StringBuilder(gson.toJson(response))
            }
            return stringBuilder.toString()
        }

        override fun onPostExecute(result: Any) {
            Log.w(TAG, result.toString())
            val gson = GsonHelper.customGson
            val response =
                gson.fromJson(result.toString(), SupportStaffQueryResponse::class.java)
            // NO_CHANGES is treated like success, so the role lists are rebuilt even when the
            // server changed nothing. Any other code is ignored.
            if (response.errorCode == ErrorCode.SUCCESS.code
                || response.errorCode == ErrorCode.NO_CHANGES.code
            ) {
                val allRoles = HashSet<String>()
                val selectedRoles = HashSet<String>()
                for (updatedBanker in response.supportStaffList) {
                    val bankAccount = AccountStaffAndAccount()
                    bankAccount.setAccountId(fromInitialAccount.accountid)
                    bankAccount.setAccountName(fromInitialAccount.name)
                    bankAccount.setImage(updatedBanker.image)
                    bankAccount.setPhoneNumber(updatedBanker.phoneNumber)
                    bankAccount.setPhoneCountryCode(updatedBanker.phoneCountryCode)
                    bankAccount.setStaffId(updatedBanker.id)
                    bankAccount.setStaffNames(updatedBanker.name)
                    bankAccount.setStaffType(updatedBanker.staffType)
                    bankAccount.setStatus(updatedBanker.status)
                    // selectedRoles is seeded from the current selection on every pass; adding to
                    // a set makes the repeats harmless.
                    for (x in selectedRBRoles) {
                        selectedRoles.add(x.role)
                    }
                    // No prior rows - just add this one
                    if (availableStaffAccounts.isEmpty()) {
                        availableStaffAccounts.add(bankAccount)
                        selectedRoles.add(bankAccount.staffType)
                        break
                    }

                    // Every existing row on this account is compared
                    val iterator = availableStaffAccounts.iterator()
                    var known = false
                    while (iterator.hasNext()) {
                        val x = iterator.next()
                        // A returned row counts as known only if name, phone and staff type all
                        // match a stored row for this account. A match on another account's row
                        // does not count.
                        if (Objects.equals(updatedBanker.name, x.staffNames)
                            && Objects.equals(updatedBanker.phoneNumber, x.phoneNumber)
                            && Objects.equals(updatedBanker.staffType, x.staffType)
                            && Objects.equals(x.accountId, fromInitialAccount.accountid)
                        ) {
                            known = true
                            break
                        }
                    }
                    if (known) continue
                    availableStaffAccounts.add(bankAccount)
                    selectedRoles.add(bankAccount.staffType)
                }
                // Example: stored rows of role A, selection {A}, and a new banker of role B.
                // allRoles becomes {A, B}, and both are flagged selected because a new banker's
                // role is added to selectedRoles.
                availableRBRoles = java.util.ArrayList()
                for (bank in availableStaffAccounts) {
                    allRoles.add(bank.staffType)
                }
                allRoles.addAll(selectedRoles)
                selectedRBRoles = java.util.ArrayList()
                // Each available role is flagged by membership in selectedRoles; both lists come
                // from HashSets, so their order is unspecified.
                for (role in allRoles) {
                    Log.i(TAG, "Role: v $role")
                    availableRBRoles.add(
                        RelationshipBankerRoleType(
                            role, selectedRoles.contains(role)
                        )
                    )
                }
                for (role in selectedRoles) {
                    Log.i(TAG, "Role: s $role")
                    selectedRBRoles.add(RelationshipBankerRoleType(role, true))
                }
                // All three lists are published together so observers see a consistent selection,
                // available roles and staff rows.
                selectedStaffViewModel.select(selectedRBRoles)
                availableStaffViewModel.select(availableRBRoles)
                selectedRelationshipBankersViewModel.select(availableStaffAccounts)
                Log.d(ContentValues.TAG, "Bankers  : " + gson.toJson(availableStaffAccounts))
                Log.d(ContentValues.TAG, "Selected : " + gson.toJson(selectedRBRoles))
                Log.d(ContentValues.TAG, "Available: " + gson.toJson(availableRBRoles))
                // The popup is rebuilt with the merged lists but not shown.
                popupWindow = popupWindowSupportStaffSelect()
            }
        }
    }

    /**
     * Deletes the recipient and, on success, returns the response as the activity result and
     * closes the screen.
     */
    private inner class DeleteRecipient(private val context: Context) :
        BackgroundTask(context) {
        lateinit var request: QueryRecipientRequest
        override fun startInBackground(vararg args: Any): Any? {
            val result = ByteArrayOutputStream()
            request = QueryRecipientRequest()
            request.setDeviceInfo(
                ZeroPreferences.getPhoenixDeviceInfo(
                    AccountsActivity.loggedInUser.telNumber,
                    AccountsActivity.loggedInUser.idd.toString(), thisActivity
                )
            )
            // Arguments are the customer id and recipient id; their string forms must parse as
            // Long or this throws NumberFormatException.
            request.setCustomerId(args[0].toString().toLong())
            request.setRecipientId(args[1].toString().toLong())
            request.setUserId(AccountsActivity.loggedInUser.userID)
            val gson = GsonHelper.customGson
            val json = gson.toJson(request)
            var stringBuilder = StringBuilder()
            Log.w("DELETE_RECIPIENT", json)
            try {
                // JSON from a non-null request is never empty, so in practice this branch always
                // runs.
                if (json.isNotEmpty()) {
                    sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(applicationContext)
                    var url =
                        sharedPreferences.getString(
                            "MAIN_URL",
                            resources.getString(R.string.service_baseURL)
                        )!!.lowercase()
                    if (url.contains("dev02.")) {
                        url = thisActivity.resources.getString(R.string.service_phoenix_baseURL)
                    } else if (url.contains("api-qa.")) {
                        url = thisActivity.resources.getString(R.string.service_phoenix_qaURL)
                    } else if (url.contains("api.")) {
                        url = thisActivity.resources.getString(R.string.service_phoenix_prodURL)
                    } else if (url.contains("int01.")) {
                        url = thisActivity.resources.getString(R.string.service_phoenix_intURL)
                    }
                    url += resources.getString(R.string.url_recipient_delete)
                    val typeOfUrl = URL(url)
                    val conn = typeOfUrl.openConnection() as HttpsURLConnection
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                    conn.setRequestProperty("Content-Language", "en-US,en;q=0.5")
                    conn.setRequestProperty("accept-encoding", "gzip,deflate")
                    conn.setRequestProperty("X-Environment", "android")
                    conn.setHostnameVerifier { hostname, session ->
                        val defaultVerifier: HostnameVerifier =
                            HttpsURLConnection.getDefaultHostnameVerifier()
                        Log.w(
                            "HNV",
                            "HostNameVerifier! " + defaultVerifier.verify(hostname, session)
                        )
                        defaultVerifier.verify(hostname, session)
                    }
                    conn.setRequestProperty("Content-Encoding", "gzip")
                    val postData = json.trim()
                    val postDataLength = postData.toByteArray().size
                    conn.requestMethod = "POST"
                    conn.setRequestProperty("Content-Length", postDataLength.toString())
                    conn.setRequestProperty(
                        "Authorization",
                        "Bearer " + AccountsActivity.accessToken
                    )
                    conn.connectTimeout = 15000
                    conn.readTimeout = 15000
                    conn.useCaches = false
                    conn.doInput = true
                    conn.doOutput = true

                    // Connect!
                    conn.connect()
                    val out = DataOutputStream(conn.outputStream)
                    out.write(postData.toByteArray(StandardCharsets.UTF_8))
                    out.flush()
                    val respCode = conn.responseCode
                    if (respCode == HttpURLConnection.HTTP_OK) {
                        val reader: Reader = if ("gzip" == conn.contentEncoding) {
                            println("Reading gzip data.....")
                            InputStreamReader(GZIPInputStream(conn.inputStream))
                        } else {
                            println("Reading not zipped data...")
                            InputStreamReader(conn.inputStream)
                        }
                        var ii: Int
                        while (reader.read().also { ii = it } != -1) {
                            stringBuilder.append(ii.toChar())
                        }
                        reader.close()
                    } else {
                        val response = StandardResponse()
                        response.setErrorCode(ErrorCode.NETWORK_ERROR)
                        response.setErrorCodeMessage(
                            String.format(
                                "[%s] {%s} %s",
                                1236,
                                conn.responseCode,
                                conn.responseMessage
                            )
                        )
                        stringBuilder.append(gson.toJson(response))
                    }
                    conn.disconnect()
                }
            } catch (exception: IOException) {
                exception.printStackTrace()
                val response = StandardResponse()
                response.setErrorCode(ErrorCode.NETWORK_ERROR)
                response.setErrorCodeMessage(String.format("[%s] %s", 2347, exception.message))
                stringBuilder.append(gson.toJson(response))
            }
            return stringBuilder.toString()
        }

        override fun onPostExecute(result: Any) {
            Log.i(TAG, result.toString())
            val gson = GsonHelper.customGson
            val response =
                gson.fromJson(result.toString(), StandardResponse::class.java)
            // Only success has a visible effect; any other code leaves the screen open with no
            // message.
            if (response.errorCode == ErrorCode.SUCCESS.code) {
                Log.e(TAG, "Inside delete postExecute!")
                // The result intent reuses this screen's action, as the save task does, so the
                // caller receives a StandardResponse under the response extra.
                val newIntent =
                    Intent(this@AddSendMoneyDetailsActivity.intent.action)
                newIntent.putExtra("response", response)
                if (parent == null) {
                    setResult(RESULT_OK, newIntent)
                } else {
                    parent.setResult(RESULT_OK, newIntent)
                }
                finish()
            }
        }
    }
}
