/*
 * Runs a payment screen. It loads the user's pay and public recipients from a backend, shows them
 * grouped in a spinner, fills the form for the chosen recipient (reference, amount, history tile,
 * schedule line, owner panel, tile image), and on Pay builds a fee list and sends everything to
 * the confirm screen. Network work runs in BackgroundTask subclasses. In each one,
 * startInBackground posts JSON and returns the raw response text, and onPostExecute parses that
 * text and updates views. Views and payment state sit in the companion object, so the nested tasks
 * reach them through thisActivity and onCreate must bind them first. Results from the recipient
 * editor, the camera and the file picker all come back through one launcher, and the requestCode
 * field routes them.
 */
package za.co.talderex.priviro

import android.Manifest
import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.provider.Settings
import android.text.InputFilter
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.MimeTypeMap
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.DrawableCompat
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.Reader
import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.nio.charset.StandardCharsets
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.Objects
import java.util.TreeMap
import java.util.zip.GZIPInputStream

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection

import za.co.talderex.priviro.enums.ZeroIcons
import za.co.talderex.priviro.types.AttachmentFile
import za.co.talderex.priviro.types.ProfileAccount
import za.co.talderex.priviro.types.SupportStaffAccountType
import za.co.talderex.priviro.types.ZTileListItem
import za.co.torbeto.phoenix.common.global.account.dto.TransactionFee
import za.co.torbeto.phoenix.common.global.account.enums.AccountType
import za.co.torbeto.phoenix.common.global.account.enums.FeeType
import za.co.torbeto.phoenix.common.global.account.enums.RecipientType
import za.co.torbeto.phoenix.common.global.customer.enums.CustomerType
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile
import za.co.torbeto.phoenix.common.global.document.dto.Attachment
import za.co.torbeto.phoenix.common.global.fee.dto.external.GeneralFeeRequest
import za.co.torbeto.phoenix.common.global.fee.dto.external.GeneralFeeResponse
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode
import za.co.torbeto.phoenix.common.global.public_recipient.dto.PublicRecipientRefValidatorRequest
import za.co.torbeto.phoenix.common.global.qrpay.dto.QrPayQueryRequest
import za.co.torbeto.phoenix.common.global.qrpay.dto.QrPayQueryResponse
import za.co.torbeto.phoenix.common.global.recipients.Bank
import za.co.torbeto.phoenix.common.global.recipients.QueryRecipientRequest
import za.co.torbeto.phoenix.common.global.recipients.RecipientListItem
import za.co.torbeto.phoenix.common.global.recipients.RecipientListRequest
import za.co.torbeto.phoenix.common.global.recipients.RecipientListResponse
import za.co.torbeto.phoenix.common.global.scheduledtransactions.enums.ScheduleMonthlyOptions
import za.co.torbeto.phoenix.common.global.scheduledtransactions.enums.ScheduleType
import za.co.torbeto.phoenix.common.global.scheduledtransactions.enums.ScheduleWeeklyOptions
import za.co.torbeto.phoenix.common.global.transaction.enums.TransactionProductType

/**
 * Per-instance state lives here: launchers, theme colours, the owner panel and the attachment list
 * view. Views and data that nested tasks must also reach (spinner, amount, reference, recipient,
 * fees, attachments) live in the companion object and are rebound by each onCreate.
 */
open class PaymentsActivity : AppCompatActivity() {
    /**
     * Request codes stored in requestCode before the file picker or camera is launched. The
     * permission callback, askPermissions and onActivityResult all branch on them. They share that
     * one field with CREATE_RECIPIENT (0) and UPDATE_RECIPIENT (1), so all four values must stay
     * distinct.
     */
    val ATTACH_PHOTO = 21
    val TAKE_PHOTO = 23
    /**
     * Launcher used for every activity this screen starts (recipient editor, camera, file picker).
     * Its callback hands the pending requestCode to onActivityResult, so each caller sets
     * requestCode just before calling launch.
     */
    private var resultHandler: ActivityResultLauncher<Intent>? = null
    private var permissionsContract: ActivityResultContracts.RequestMultiplePermissions? = null
    /**
     * -1 means nothing is pending. The attach buttons set it to ATTACH_PHOTO or TAKE_PHOTO, and
     * the recipient editor paths set it to CREATE_RECIPIENT or UPDATE_RECIPIENT. The
     * activity-result callback resets it. The permission result also reads it to decide whether to
     * open the camera or the file picker.
     */
    private var requestCode = -1
    /**
     * Tint colours picked in onCreate from the "theme" preference, LIGHT or anything else as dark.
     * They are assigned before any drawable is tinted, so they are ready for every setTint call
     * that follows.
     */
    private var colorImgTint = 0
    private var colorImgTintDisabled = 0
    private var colorTextTint = 0
    private var colorDDTint = 0
    private var formIconColorTint = 0
    private var colorImgBright = 0
    private var flowerImage: Drawable? = null
    private var qr_pay = false
    private var normalScroll: ScrollView? = null
    private var permissionsLauncher: ActivityResultLauncher<Array<String>>? = null
    private var tileTextTint = 0
    private var paymentDone = false
    /**
     * Owner panel that appears once a recipient is chosen. GetOwnerImage fills it with the account
     * holder's name and photo. Otherwise it shows a silhouette and "Cannot verify". The submit
     * paths copy its image id, name and title into the confirm intent.
     */
    private var pipOwnerLayout: ConstraintLayout? = null
    private var pipOwnerImage: TileImageView? = null
    private var pipOwnerName: TextView? = null
    private var pipOwnerTitle: TextView? = null
    private var cameraButton: ImageButton? = null
    private var fileButton: ImageButton? = null
    private var fm: FragmentManager? = null
    /**
     * Fees for the current Pay tap. They are rebuilt from transactionFees each time and sent as
     * the "fees" extra, either directly or by ValidateSARSReference after the reference check.
     */
    var fees: MutableList<TransactionFee> = ArrayList()
    /**
     * File the camera writes into. It is created just before the capture intent and read back in
     * onActivityResult and GetImage, so it must keep its value until the camera result arrives.
     */
    private var photoFile: File? = null
    private var attachmentsView: RecyclerView? = null
    private var attachLayoutManager: RecyclerView.LayoutManager? = null
    private var attachmentsAdapter: PaymentsAttachmentAdapter? = null
    private var submitPayment: Button? = null
    /**
     * Own account chosen by a drag from another account tile. It is passed to GetRecipients, which
     * preselects the matching pay recipient or offers to create one.
     */
    private var toProfile: ProfileAccount? = null
    private var fabsIsUp = false
    private var referenceHasFocus = false

    /**
     * Opens the recipient editor for the selected spinner row. Nothing happens while the spinner's
     * first row is selected. The query identifies the recipient by id and type plus the
     * from-account's customer and user. In safe mode a snackbar replaces the launch. The editor's
     * result comes back as UPDATE_RECIPIENT, which reloads the recipient lists.
     */
    var clickOnEditRecipient: View.OnClickListener = View.OnClickListener { view ->
        Log.w("PAYMENTS", "EditRecipientClicked!!!!!!!!!!!!!!!!!!!!!!!!")
        Log.w("PAYMENTS", "Recipient selected item: " + recipientList.selectedItemPosition)
        Log.w("PAYMENTS", "Name: " + recipient!!.name)
        Log.w("PAYMENTS", "Recipient Type: " + recipient!!.recipientType)
        if (recipientList.selectedItemPosition > 0) {
            val request = QueryRecipientRequest()
            // PUBLIC_RECIPIENT is kept as is. Every other recipientType, including null, is
            // queried as PAY_RECIPIENT.
            if (recipient!!.recipientType == RecipientType.PUBLIC_RECIPIENT) {
                request.setRecipientType(RecipientType.PUBLIC_RECIPIENT)
            } else {
                request.setRecipientType(RecipientType.PAY_RECIPIENT)
            }
            request.setRecipientId(recipient!!.recipientId)
            request.setCustomerId(fromAccount!!.customerid)
            request.setUserId(fromAccount!!.userId)
            val editRecipientIntent = Intent(thisActivity, AddPayeeDetailsActivity::class.java)
            // The editor receives the from-account id, the fee catalogue and the query. The action
            // on the intent is the edit one, while the create paths in GetRecipients use the
            // new-recipient action.
            editRecipientIntent.putExtra("profileAccount", fromAccount!!.accountid)
                .putExtra("fees", transactionFees as Serializable?).putExtra("request", request)
                .setAction("za.co.torbeto.editrecipient")
            // Safe mode blocks editing. No activity starts, and a warning snackbar is restyled in
            // orange with white text in the app's font.
            if ((applicationContext as BZApplication).customerProfile.isSafeMode) {
                val mySnackBar = Snackbar.make(
                    view,
                    resources.getString(R.string.safemode_blurp),
                    Snackbar.LENGTH_LONG
                )
                mySnackBar.view.setBackgroundColor(
                    ContextCompat.getColor(thisActivity!!, R.color.colorPrimaryOrange)
                )
                val params = mySnackBar.view.layoutParams as FrameLayout.LayoutParams
                // TOP gravity plus the 10-pixel side and top margins moves the snackbar from its
                // default bottom position to the top edge of its parent.
                params.gravity = Gravity.TOP
                params.setMargins(10, 10, 10, 0)
                mySnackBar.view.layoutParams = params
                mySnackBar.setTextColor(ContextCompat.getColor(thisActivity!!, R.color.colorWhite))
                val textView = mySnackBar.view.findViewById<TextView>(R.id.snackbar_text)
                textView.typeface = Typeface.createFromAsset(thisActivity!!.assets, "fonts/Roboto-Regular.ttf")
                mySnackBar.show()
            } else {
                val activity = thisActivity!!
                // requestCode has to be set before launch, because the result callback reads it to
                // route RESULT_OK into the recipient-list reload in onActivityResult.
                if (activity.resultHandler != null) {
                    activity.requestCode = UPDATE_RECIPIENT
                    activity.resultHandler!!.launch(editRecipientIntent)
                }
            }
        }
    }

    /**
     * Lets a tap anywhere on the pay-and-clear row flip the tick. The submit handler reads
     * quickPay.isChecked to add the PAY_AND_CLEAR fee, and also sends it as the payAndClearNow
     * extra, but only while the row is visible.
     */
    var clickOnPayAndClearNow: View.OnClickListener = View.OnClickListener {
        quickPay.isChecked = !quickPay.isChecked
    }

    /**
     * Rebuilds the whole form every time a spinner row is selected. A row carrying a recipient
     * reveals the owner panel, the reference and amount fields, the last-transaction tile, the
     * schedule line, the tile image and the notify line. A header row has a null recipient and
     * puts the form back into its add-recipient state.
     */
    private var selectRecipient: AdapterView.OnItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(
            parent: AdapterView<*>,
            view: View?,
            pos: Int,
            id: Long
        ) {
            Log.e(TAG, "Inside onItemSelected")
            // recipient is the shared companion field that submit, edit, GetOwnerImage and
            // ValidateSARSReference read. It is replaced here first, so everything later in this
            // method and any later tap works on the new row.
            recipient = (parent.selectedItem as ListItem).recipient
            if (recipient != null) {
                // requestLayout asks for a fresh measure pass so the panel that was just made
                // visible gets its size.
                pipOwnerLayout!!.visibility = View.VISIBLE
                pipOwnerLayout!!.requestLayout()
                Log.e(TAG, "Recipient bank name:- " + recipient!!.bankName)
                // Only recipients whose bankName passes this check get a server lookup of the
                // account owner. The check is an exact case-insensitive match on one name, or a
                // substring test on the lower-cased name. Every other bank gets a tinted
                // silhouette and "Cannot verify".
                if ((recipient!!.bankName != null) &&
                    (recipient!!.bankName.equals("PriviRo", ignoreCase = true) || recipient!!.bankName.lowercase(Locale.ROOT).contains("bank zero"))
                ) {
                    Log.d("PIPOWNER", "Getting image data....")
                    // The host is picked by testing the stored MAIN_URL for environment markers in
                    // order, and the first match wins. With no match the prefix stays empty, so
                    // the request goes to the bare relative path. For example, a stored value
                    // containing "int01." selects service_phoenix_intURL.
                    var GET_IMAGES_URL = ""
                    val DEFAULT_URL = sharedPreferences!!.getString(
                        "MAIN_URL",
                        resources.getString(R.string.service_baseURL)
                    )!!.lowercase(
                        Locale.getDefault()
                    )
                    GET_IMAGES_URL = if (DEFAULT_URL.contains("dev02.")) {
                        resources.getString(R.string.service_phoenix_baseURL)
                    } else if (DEFAULT_URL.contains("api-qa.")) {
                        resources.getString(R.string.service_phoenix_qaURL)
                    } else if (DEFAULT_URL.contains("api.")) {
                        resources.getString(R.string.service_phoenix_prodURL)
                    } else if (DEFAULT_URL.contains("int01.")) {
                        resources.getString(R.string.service_phoenix_intURL)
                    } else {
                        ""
                    }
                    GET_IMAGES_URL += resources.getString(R.string.url_qrpay_phoenix_query)
                    val request = QrPayQueryRequest()
                    // Pay recipients are looked up by their account number. Any other type sends
                    // account id 0 and relies on the rest of the request.
                    if (recipient!!.recipientType == RecipientType.PAY_RECIPIENT) {
                        request.setAccountId(recipient!!.accountNumber)
                    } else {
                        request.setAccountId(0L)
                    }
                    request.setIncludeImageBytes(true)
                    // User id and device info from the logged-in user are attached to this
                    // request, as they are to the other backend requests on this screen.
                    request.setUserId(AccountsActivity.loggedInUser.userID)
                    request.setDeviceInfo(
                        ZeroPreferences.getPhoenixDeviceInfo(
                            AccountsActivity.loggedInUser.telNumber,
                            AccountsActivity.loggedInUser.idd.toString(),
                            thisActivity!!
                        )
                    )
                    // GetOwnerImage captures the current recipient when it is built. It drops its
                    // reply if another row has been selected by the time the reply arrives.
                    val oi =
                        GetOwnerImage(thisActivity!!)
                    oi.execute(GET_IMAGES_URL, request)
                    try {
                        // When customerType is null the !! throws, and the empty catch leaves the
                        // title as it was from the previous selection.
                        if (recipient!!.customerType!!.equals("Individual", ignoreCase = true)) {
                            pipOwnerTitle!!.text = "Account owner"
                        } else {
                            pipOwnerTitle!!.text = "Business official"
                        }
                    } catch (e: Exception) {
                    }
                } else {
                    // No owner lookup for this bank. A silhouette tinted with the dark toolbar
                    // colour replaces any earlier owner photo, shown CENTER_INSIDE so it is not
                    // cropped.
                    val accountIcon = ContextCompat.getDrawable(
                        thisActivity!!, R.drawable.ic_person_silhouette
                    )
                    val accountIconTint = ContextCompat.getColor(
                        thisActivity!!, R.color.colorToolbarBackgroundDark
                    )
                    DrawableCompat.wrap(accountIcon!!).setTint(accountIconTint)
                    pipOwnerImage!!.clearImage()
                    pipOwnerImage!!.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    pipOwnerImage!!.setImageDrawable(accountIcon)
                    pipOwnerImage!!.postInvalidate()
                    pipOwnerName!!.text = "Cannot verify"
                    pipOwnerTitle!!.text = "Account owner"
                }
                // These payment fields stay hidden until a real recipient is chosen. A header row
                // hides them again in the else branch below.
                toRecipientImage.visibility = View.VISIBLE
                attachFileFAB.visibility = View.VISIBLE
                attachCameraFAB.visibility = View.VISIBLE
                referenceAndAmountLayout.visibility = View.VISIBLE
                referenceRow.visibility = View.VISIBLE
                attachmentsRow.visibility = View.VISIBLE
                // The toolbar add button (mnu_top_1) is hidden in onCreate and appears here only
                // after a recipient has been picked.
                findViewById<View>(R.id.tile_3).visibility = View.VISIBLE
                findViewById<View>(R.id.mnu_top_1).visibility = View.VISIBLE
                // The saved reference prefills the field. If the recipient has no last
                // transaction, the branch below clears it again.
                reference.setText(recipient!!.reference)
                (recipientList.selectedItem as ListItem).recipient
                val tileList: MutableList<ZTileListItem> =
                    ArrayList()
                // tileList feeds the history list. It stays empty, which clears the list, when
                // there is no last transaction or when that transaction has neither a reference
                // nor a bank.
                val listView = thisActivity!!.findViewById<ListView>(R.id.tilelistitems)
                if (recipient!!.lastTransaction != null) {
                    val locale = Locale.getDefault()
                    // The redo button shows whole currency units rounded down, so 1234.99 shows as
                    // 1234 with no decimals. Users with dialling code 27 get the en-ZA currency
                    // format, and everyone else gets the device locale.
                    val amtFormatter = NumberFormat.getCurrencyInstance(
                        if (AccountsActivity.loggedInUser.idd == 27) Locale("en", "ZA") else locale
                    )
                    amtFormatter.minimumIntegerDigits = 1
                    amtFormatter.minimumFractionDigits = 0
                    amtFormatter.maximumFractionDigits = 0
                    amtFormatter.roundingMode = RoundingMode.FLOOR
                    redoLastTransaction.visibility = View.VISIBLE
                    redoLastAmount.text = amtFormatter.format(
                        recipient!!.lastTransaction!!.amount
                    ).replace(",".toRegex(), ".")
                    redoLastTransaction.setOnClickListener {
                        val redoLocale = Locale.getDefault()
                        val redoFormatter = NumberFormat.getCurrencyInstance(
                            if (AccountsActivity.loggedInUser.idd == 27) Locale("en", "ZA") else redoLocale
                        )
                        redoFormatter.minimumIntegerDigits = 1
                        redoFormatter.minimumFractionDigits = 2
                        redoFormatter.maximumFractionDigits = 2
                        redoFormatter.roundingMode = RoundingMode.FLOOR
                        amount.setText(
                            redoFormatter.format(
                                recipient!!.lastTransaction!!.amount
                            ).replace(",".toRegex(), ".").replace("\\s".toRegex(), "").replace(
                                "R",
                                ""
                            )
                        )
                        reference.setText(recipient!!.lastTransaction!!.reference)
                        amount.requestFocus()
                    }
                    // The history tile describes the last payment by its reference. When the
                    // reference is null the bank is used instead, and when both are null no tile
                    // is added.
                    if (recipient!!.lastTransaction != null
                        && recipient!!.lastTransaction!!.reference != null
                    ) {
                        val lastTransaction = ZTileListItem()
                        lastTransaction.setDate(recipient!!.lastTransaction!!.paymentDate)
                        lastTransaction.setDescription(recipient!!.lastTransaction!!.reference)
                        lastTransaction.setAmount(recipient!!.lastTransaction!!.amount)
                        tileList.add(lastTransaction)
                    } else if (recipient!!.lastTransaction != null
                        && recipient!!.lastTransaction!!.bank != null
                    ) {
                        val lastTransaction = ZTileListItem()
                        lastTransaction.setDate(recipient!!.lastTransaction!!.paymentDate)
                        lastTransaction.setDescription(recipient!!.lastTransaction!!.bank)
                        lastTransaction.setAmount(recipient!!.lastTransaction!!.amount)
                        tileList.add(lastTransaction)
                    }
                } else {
                    // Without a last transaction there is nothing to redo, so the button hides and
                    // both fields are emptied.
                    redoLastTransaction.visibility = View.GONE
                    amount.setText("")
                    reference.setText("")
                }
                listView.adapter = TileTaskListAdapter(thisActivity!!, R.layout.tile_listview_view, tileList)
                // The amount is cleared after both branches, so choosing a row never keeps an old
                // amount. The reference keeps whatever the steps above put there.
                amount.setText("")
                amount.requestFocus()
                // Pay recipients show their account number and allow a 100-character reference.
                // Other types show their preferred name as a code and are capped at 19 characters.
                // setEditTextMaxLength replaces every input filter on the field.
                if (recipient!!.recipientType == RecipientType.PAY_RECIPIENT) {
                    toAccount.text = String.format("Account %s", recipient!!.accountNumber)
                    setEditTextMaxLength(reference, 100)
                } else {
                    toAccount.text = String.format("Code %s", recipient!!.preferredName)
                    setEditTextMaxLength(reference, 19)
                }
                // When the last payment went to the bank held in priviRo, pay-and-clear is hidden
                // and unticked. If the recipient's name matches one of the user's own non-CHECK
                // accounts, the account line is blanked.
                if (recipient!!.lastTransaction != null && recipient!!.lastTransaction!!.bank.equals(
                        priviRo
                    )
                ) {
                    clearNowLayout.visibility = View.GONE
                    payNowFeeText.visibility = View.GONE
                    quickPay.isChecked = false
                    // accounttype is numeric here and is compared with the CHECK enum's ordinal.
                    // The loop stops at the first own account whose name equals the recipient's
                    // name.
                    for (recp in userProfile!!.profileAccounts) {
                        if (recp.name.equals(recipient!!.name) && recp.accounttype != AccountType.CHECK.ordinal) {
                            toAccount.text = ""
                            break
                        }
                    }
                }
                // Only a next transaction with a schedule type other than null or NEVER reveals
                // the product_type line. onResume hides that line again.
                if (recipient!!.nextTransaction != null
                    && recipient!!.nextTransaction!!.scheduleType != null
                    && recipient!!.nextTransaction!!.scheduleType != ScheduleType.NEVER
                ) {
                    Log.w("SCHEDULE", String.format("ScheduleType: %s", recipient!!.nextTransaction!!.scheduleType))
                    findViewById<LinearLayout>(R.id.product_type_layout).visibility = View.VISIBLE
                    val detail = findViewById<TextView>(R.id.product_type)
                    val availableDateFormat =
                        resources.getString(R.string.date_givenotice_available_format)
                    // Scheduled amounts always use the en-ZA format with exactly two decimals
                    // rounded down. The redo amount instead follows the user's dialling code and
                    // locale.
                    val dailyLimitFormatter =
                        NumberFormat.getCurrencyInstance(Locale("en", "ZA"))
                    dailyLimitFormatter.maximumFractionDigits = 2
                    dailyLimitFormatter.minimumFractionDigits = 2
                    dailyLimitFormatter.roundingMode = RoundingMode.FLOOR
                    var monthDate: String
                    var monthText: String
                    // A once-off schedule fills the once-off string with amount, the word
                    // "once-off" and lastDate formatted by the notice date pattern. Other types
                    // fill the weekly/monthly string with amount, frequency word, day label and
                    // date, in that order.
                    if (recipient!!.nextTransaction!!.scheduleType == ScheduleType.ONCE_OFF) {
                        val onceOff =
                            resources.getString(R.string.scheduletransfer_onceoff)
                        val formatDate = SimpleDateFormat(availableDateFormat)
                        val date = formatDate.format(recipient!!.nextTransaction!!.lastDate)
                        monthText = dailyLimitFormatter.format(
                            recipient!!.nextTransaction!!.amount
                        ).replace(",", ".")
                        detail.text = String.format(
                            onceOff, monthText, "once-off", date
                        )
                    } else {
                        val monthlyWeekly =
                            resources.getString(R.string.scheduletransfer_weeklymonthly)
                        val formatDate = SimpleDateFormat(availableDateFormat)
                        val date = formatDate.format(recipient!!.nextTransaction!!.lastDate)
                        if (recipient!!.nextTransaction!!.scheduleType == ScheduleType.MONTHLY) {
                            // day is used as an index into the option enum, so it must be a valid
                            // position in that enum, or values() throws. For monthly labels the "
                            // day" suffix is dropped.
                            monthDate = ScheduleMonthlyOptions.values()[recipient!!.nextTransaction!!.day].text
                            monthDate = monthDate.replace(" day", "")
                            monthText = dailyLimitFormatter.format(
                                recipient!!.nextTransaction!!.amount
                            ).replace(",", ".")
                            detail.text = String.format(monthlyWeekly, monthText, "monthly", monthDate, date)
                        } else {
                            // Any type that is not NEVER, ONCE_OFF or MONTHLY takes this weekly
                            // branch and its label from the weekly options.
                            monthDate = ScheduleWeeklyOptions.values()[recipient!!.nextTransaction!!.day].text
                            monthText = dailyLimitFormatter.format(
                                recipient!!.nextTransaction!!.amount
                            ).replace(",", ".")
                            detail.text = String.format(monthlyWeekly, monthText, "weekly", monthDate, date)
                        }
                    }
                }
                Log.w(
                    TAG, "Recipient Image: "
                            + recipient!!.image?.imageId
                )
                // A real image id is loaded directly. The placeholder "img_bank_PriviRo" is
                // swapped for the image of the user's own account with the same number, so
                // payments to own accounts show that account's tile. If no account matches, the
                // placeholder itself is loaded.
                if (recipient!!.image != null
                    && recipient!!.image!!.imageId != null && !recipient!!.image!!.imageId.isEmpty()
                    && !recipient!!.image!!.imageId.equals("img_bank_PriviRo", ignoreCase = true)
                ) {
                    Log.e(
                        TAG, "Seting up recipientImage on 815! "
                                + recipient!!.image!!.imageId
                    )
                    // The tile is fully reset before the new image loads: cache flag on, drawable
                    // and cached image cleared, colour filter removed, and scale set back to 1
                    // from the 0.3 used in the add-recipient state.
                    toRecipientImage.setCacheFlag(true)
                    toRecipientImage.setImageDrawable(null)
                    toRecipientImage.clearImage()
                    toRecipientImage.colorFilter = null
                    toRecipientImage.scaleType = ImageView.ScaleType.CENTER_CROP
                    toRecipientImage.scaleX = 1.0f
                    toRecipientImage.scaleY = 1.0f
                    toRecipientImage.setImageURL(
                        thisActivity!!,
                        recipient!!.image!!.imageId,
                        recipient!!.image!!.isFace,
                        true,
                        null
                    )
                } else if (recipient!!.image != null && recipient!!.image!!.imageId != null && recipient!!.image!!.imageId.equals(
                        "img_bank_PriviRo", ignoreCase = true
                    )
                ) {
                    // The recipient object itself is changed in place with the own account's face
                    // flag, image id and bytes, so the swapped image stays with the row on later
                    // selections.
                    for (recip in userProfile!!.profileAccounts) {
                        if (recip.accountid == recipient!!.accountNumber) {
                            recipient!!.image!!.setFace(recip.image!!.isFace)
                            recipient!!.image!!.setImageId(recip.image!!.imageId)
                            recipient!!.image!!.setImageBytes(recip.image!!.imageBytes)
                            break
                        }
                    }
                    Log.e(
                        TAG, "Seting up recipientImage on 839! "
                                + recipient!!.image!!.imageId
                    )
                    toRecipientImage.setCacheFlag(true)
                    toRecipientImage.setImageDrawable(null)
                    toRecipientImage.clearImage()
                    toRecipientImage.colorFilter = null
                    toRecipientImage.scaleType = ImageView.ScaleType.CENTER_CROP
                    toRecipientImage.scaleX = 1.0f
                    toRecipientImage.scaleY = 1.0f
                    toRecipientImage.setImageURL(
                        thisActivity!!,
                        recipient!!.image!!.imageId,
                        recipient!!.image!!.isFace,
                        true,
                        null
                    )
                }
                // When the image is null or has an empty id, neither branch above runs and the
                // tile keeps its previous picture. The click listener is removed so the tile no
                // longer opens the add-recipient flow that GetRecipients set up.
                toRecipientImage.setOnClickListener(null)
                recipientContactBar.visibility = View.VISIBLE
                editRecipient.visibility = View.VISIBLE
                // The notify line shows phone and email joined by ", ", or whichever one exists,
                // or nothing. Null and empty strings both count as missing. isSelected is set only
                // for the combined text.
                if (recipient!!.notifyPhoneNumber != null
                    && !recipient!!.notifyPhoneNumber.isEmpty()
                    && recipient!!.notifyEmail != null
                    && !recipient!!.notifyEmail.isEmpty()
                ) {
                    toNotify.text = recipient!!.notifyPhoneNumber + ", " + recipient!!.notifyEmail
                    toNotify.isSelected = true
                } else if (recipient!!.notifyPhoneNumber != null
                    && !recipient!!.notifyPhoneNumber.isEmpty()
                ) {
                    toNotify.text = recipient!!.notifyPhoneNumber
                } else if (recipient!!.notifyEmail != null
                    && !recipient!!.notifyEmail.isEmpty()
                ) {
                    toNotify.text = recipient!!.notifyEmail
                } else {
                    toNotify.text = ""
                }
                toRecipientImage.postInvalidate()
            } else {
                // A header row has no recipient. The form goes back to the add-recipient look:
                // grey plus icon at 30% scale, hidden fields, contact bar and FABs, and an owner
                // panel reset to "Cannot verify".
                referenceAndAmountLayout.visibility = View.INVISIBLE
                referenceRow.visibility = View.GONE
                attachmentsRow.visibility = View.GONE
                val addUser = ContextCompat.getDrawable(thisActivity!!, R.drawable.ic_add_white)
                val addUserTint = ContextCompat.getColor(thisActivity!!, android.R.color.darker_gray)
                DrawableCompat.wrap(addUser!!)
                DrawableCompat.setTint(addUser, addUserTint)
                toRecipientImage.setImageBitmap(null)
                toRecipientImage.setImageDrawable(addUser)
                toRecipientImage.scaleType = ImageView.ScaleType.CENTER_CROP
                toRecipientImage.scaleX = 0.3f
                toRecipientImage.scaleY = 0.3f
                toRecipientImage.imageAlpha = 255
                recipientContactBar.visibility = View.GONE
                payAndClearNow.visibility = View.GONE
                editRecipient.visibility = View.GONE
                attachFileFAB.visibility = View.INVISIBLE
                attachCameraFAB.visibility = View.INVISIBLE
                pipOwnerImage!!.clearImage()
                pipOwnerImage!!.postInvalidate()
                pipOwnerName!!.text = "Cannot verify"
                pipOwnerTitle!!.text = "Account owner"
            }
        }

        // The spinner calls this when it has no selection, for example when its adapter has no
        // rows. It resets the form like a header row but with a darker tint. It leaves the owner
        // panel and the FABs unchanged and also hides the history button.
        override fun onNothingSelected(parent: AdapterView<*>?) {
            recipientHistory.visibility = View.GONE
            referenceAndAmountLayout.visibility = View.INVISIBLE
            referenceRow.visibility = View.GONE
            attachmentsRow.visibility = View.GONE
            val addUser = ContextCompat.getDrawable(thisActivity!!, R.drawable.ic_add_white)
            val addUserTint = ContextCompat.getColor(thisActivity!!, R.color.colorPrimaryDarkText)
            DrawableCompat.wrap(addUser!!)
            DrawableCompat.setTint(addUser, addUserTint)
            toRecipientImage.setImageBitmap(null)
            toRecipientImage.scaleType = ImageView.ScaleType.CENTER_CROP
            toRecipientImage.scaleX = 0.3f
            toRecipientImage.scaleY = 0.3f
            toRecipientImage.setImageDrawable(addUser)
            recipientContactBar.visibility = View.GONE
            payAndClearNow.visibility = View.GONE
            editRecipient.visibility = View.GONE
        }
    }

    /**
     * Pay button. With a non-empty amount it rebuilds fees: an optional pay-and-clear fee, one
     * bank fee chosen by the recipient's bank and the amount, then email and SMS fees, each zeroed
     * when the recipient has no address. Without a recipient it marks the spinner and stops.
     * Public recipients then go through ValidateSARSReference, which opens the confirm screen on
     * success. All other recipients open it directly. An empty amount does nothing at all.
     */
    var clickOnSubmitListener: View.OnClickListener = View.OnClickListener {
        if (amount.text.length > 0) {
            fees = ArrayList()
            if (quickPay.isChecked) {
                // transactionFees is set when GetFeesCall succeeds. Only the first PAY_AND_CLEAR
                // entry is copied, with a fixed description and the catalogue amount.
                for (fee in transactionFees!!) {
                    if (fee.feeType == FeeType.PAY_AND_CLEAR) {
                        val payAndClearFee = TransactionFee()
                        payAndClearFee.setFeeType(FeeType.PAY_AND_CLEAR)
                        payAndClearFee.setDescription("Fee - Pay and clear")
                        payAndClearFee.setAmount(fee.amount)
                        fees.add(payAndClearFee)
                        break
                    }
                }
            }
            // A recipientId above -1 marks a real recipient. Header rows and an empty spinner go
            // to the error branch below.
            if (recipient != null && recipient!!.recipientId > -1L) {
                var priviRoId = -1L
                // priviRoId is the id of the last bank whose name equals "priviro" in any case.
                // If none is found it stays -1 and no bank fee is added at all.
                for (bank in banks!!) {
                    if (bank.name.equals("priviro", ignoreCase = true)) {
                        priviRoId = bank.id
                    }
                }
                // There are three outcomes. A recipient at the matched bank gets PAY_PRIVIRO. At
                // any other bank, an amount at or above nonZeroOverride gets PAY_VIA_SWIFT and a
                // smaller one gets PAY_NON_PRIVIRO. onCreate sets nonZeroOverride to 0, so an
                // amount of 50 compares 50 >= 0 and takes the SWIFT fee.
                if (recipient!!.bankName != null && recipient!!.bankName.equals("priviro", ignoreCase = true)
                    && priviRoId > -1L
                ) {
                    for (fee in transactionFees!!) {
                        if (fee.feeType == FeeType.PAY_PRIVIRO) {
                            val bankFee = TransactionFee()
                            bankFee.setFeeType(FeeType.PAY_PRIVIRO)
                            bankFee.setDescription("Fee - Bank fee")
                            bankFee.setAmount(fee.amount)
                            fees.add(bankFee)
                            break
                        }
                    }
                } else if (priviRoId > -1L) {
                    Log.e("PAYMENTS", "Non-BZ Customer")
                    if (amount.text.toString().toDouble() >= nonZeroOverride!!.toDouble()) {
                        for (fee in transactionFees!!) {
                            if (fee.feeType == FeeType.PAY_VIA_SWIFT) {
                                val bankFee = TransactionFee()
                                bankFee.setFeeType(fee.feeType)
                                bankFee.setAmount(fee.amount)
                                bankFee.setDescription("Fee - Bank fee")
                                bankFee.setAmount(fee.amount)
                                fees.add(bankFee)
                                break
                            }
                        }
                    } else {
                        for (fee in transactionFees!!) {
                            if (fee.feeType == FeeType.PAY_NON_PRIVIRO) {
                                val bankFee = TransactionFee()
                                bankFee.setFeeType(fee.feeType)
                                bankFee.setAmount(fee.amount)
                                bankFee.setDescription("Fee - Bank fee")
                                bankFee.setAmount(fee.amount)
                                fees.add(bankFee)
                                break
                            }
                        }
                    }
                }
                // Only the first EMAIl entry in the catalogue is used. It is always added when
                // present, but with amount zero when the recipient has no notify email.
                for (fee in transactionFees!!) {
                    if (fee.feeType != FeeType.EMAIl) {
                        continue
                    }
                    val emailFee = TransactionFee(FeeType.EMAIl, "Fee - email notify", fee.amount)
                    if (recipient!!.notifyEmail == null || recipient!!.notifyEmail.isEmpty()) {
                        emailFee.setAmount(BigDecimal.ZERO)
                    }
                    fees.add(emailFee)
                    break
                }
                // The SMS fee follows the same rule: it is always added when present, and it is
                // zeroed unless the recipient has a non-empty notify phone number.
                for (fee in transactionFees!!) {
                    if (fee.feeType == FeeType.SMS) {
                        val smsFee = TransactionFee(FeeType.SMS, "Fee - SMS notify", fee.amount)
                        if (recipient!!.notifyPhoneNumber != null && !recipient!!.notifyPhoneNumber.isEmpty()) {
                            Log.e("PAYMENTS", "Adding SMS fee as " + fee.amount)
                        } else {
                            Log.e("PAYMENTS", "Adding SMS fee as ZERO")
                            smsFee.setAmount(BigDecimal.ZERO)
                        }
                        fees.add(smsFee)
                        break
                    }
                }
            } else {
                // With no recipient, the spinner's current row view gets an error marker, red text
                // and right padding for the icon, and focus returns to the spinner. This needs a
                // selected row view to exist.
                val selectText = recipientList.selectedView.findViewById<TextView>(R.id.textView1)
                selectText.setPadding(0, 0, 65, 0)
                selectText.error = "Please select"
                selectText.setTextColor(Color.RED)
                recipientList.requestFocus()
                return@OnClickListener
            }
            // recipient is non-null here because the branch above returned otherwise. Public
            // recipients wait for the reference check before the confirm screen opens.
            if (recipient!!.recipientType == RecipientType.PUBLIC_RECIPIENT) {
                ValidateSARSReference(thisActivity!!)
                    .execute(recipient!!.publicRecipientId, RecipientType.PUBLIC_RECIPIENT)
                Log.e("PAYMENTS", "Public recipient")
            } else {
                // payAmount strips whitespace and every capital R before parsing, so "R 150.50"
                // becomes 150.5. payAndClearNow is true only when the box is ticked and its row is
                // visible. recipientImageId falls back to "defaultPerson" when the owner panel has
                // no image id.
                val confirmIntent = Intent(thisActivity, PaymentsConfirmAndThankyouActivity::class.java)
                confirmIntent.action = intent.action
                confirmIntent.putExtra("payFrom", fromAccTitle.text.toString())
                    .putExtra("profileAccount", fromAccount!!.accountid)
                    .putExtra(
                        "payAmount",
                        amount.text.toString().trim { it <= ' ' }.replace("\\s".toRegex(), "").replace("R", "").toDouble()
                    )
                    .putExtra("recipient", recipient)
                    .putExtra(
                        "recipientImageId",
                        if (pipOwnerImage!!.imageId != null) pipOwnerImage!!.imageId else "defaultPerson"
                    )
                    .putExtra("recipientDisplayName", pipOwnerName!!.text.toString())
                    .putExtra("recipientDisplayTitle", pipOwnerTitle!!.text.toString())
                    .putExtra("reference", reference.text.toString())
                    .putExtra("payAndClearNow", quickPay.isChecked and (payAndClearNow.visibility == View.VISIBLE))
                    .putExtra("fees", fees as Serializable)
                Log.w("ON_SUBMIT", String.format("%s", confirmIntent.getDoubleExtra("payAmount", 0.0)))
                // The extra was already filled from the empty text. Both the extra and the field
                // are replaced with "<from name> payment to <recipient name>".
                if (reference.text.toString().isEmpty()) {
                    confirmIntent.putExtra(
                        "reference",
                        String.format("%s payment to %s", fromAccount!!.name, recipient!!.name)
                    )
                    reference.setText(String.format("%s payment to %s", fromAccount!!.name, recipient!!.name))
                }
                // Attachments travel through a static setter instead of an extra. The setter runs
                // in the same click, before the new activity is created from the queued start.
                startActivity(confirmIntent)
                PaymentsConfirmAndThankyouActivity.setAttachments(attachments)
            }
        }
    }

    /**
     * Binds views, applies the theme, and registers the launchers, which must be registered before
     * the activity starts. When the intent has an action, it finds the from-account, starts
     * GetFeesCall and wires the listeners, then starts GetRecipients while the spinner is empty.
     * Any exception in that loading part is caught and only reported by a toast.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // thisActivity is read by every nested task and by the companion fields' users, so it is
        // set before anything else that could start one.
        thisActivity = this@PaymentsActivity
        fabsIsUp = false
        // nonZeroOverride splits SWIFT from non-SWIFT bank fees in submit. With 0, every
        // non-negative amount counts as at or above it.
        nonZeroOverride = BigDecimal(0.0)
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(thisActivity!!.applicationContext)
        // The theme has to be applied before setContentView so the inflated views pick up its
        // attributes. Any value other than LIGHT, including a missing preference, gives the dark
        // theme.
        if (sharedPreferences!!.getString("theme", "DARK") == "LIGHT") {
            setTheme(R.style.AppTheme_Light)
            colorImgBright = ContextCompat.getColor(this, R.color.colorToolbarIconsBrightLight)
            colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsLight)
            colorTextTint = ContextCompat.getColor(this, R.color.colorToolbarTextLight)
            colorImgTintDisabled = ContextCompat.getColor(this, R.color.colorToolbarIconsLight)
            colorDDTint = ContextCompat.getColor(this, R.color.colorPrimaryOrange)
            formIconColorTint = ContextCompat.getColor(this, R.color.colorPrimaryOrange)
            tileTextTint = ContextCompat.getColor(this, R.color.colorPrimaryDarkText)
        } else {
            setTheme(R.style.AppTheme_Dark)
            colorImgBright = ContextCompat.getColor(this, R.color.colorToolbarIconsBrightDark)
            colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsDark)
            colorTextTint = ContextCompat.getColor(this, R.color.colorToolbarTextDark)
            colorImgTintDisabled = ContextCompat.getColor(this, R.color.colorToolbarIconsLight)
            colorDDTint = ContextCompat.getColor(this, R.color.colorPrimaryOrange)
            formIconColorTint = ContextCompat.getColor(this, R.color.colorPrimaryOrange)
            tileTextTint = ContextCompat.getColor(this, R.color.colorPrimaryDarkText)
        }
        setContentView(R.layout.layout_payments)
        val toolbar = findViewById<Toolbar>(R.id.buy_toolbar)
        // Full-screen loading overlay. The tasks and onActivityResult show and hide it around
        // network and image work, and it starts hidden.
        wagnBietjie = findViewById(R.id.loadingPanelonPayments)
        wagnBietjie.visibility = View.GONE
        wagBietjieMessage = findViewById(R.id.progress_message)
        wagBietjieMessage.text = "Loading..."
        setSupportActionBar(toolbar)

        // From Android 13 the file picker needs READ_MEDIA_IMAGES. Earlier versions ask for read
        // and write external storage. The camera permission is the same on both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            CAMERA_PERMISSION = arrayOf(
                Manifest.permission.CAMERA
            )
            FILE_PERMISSION = arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES
            )
        } else {
            CAMERA_PERMISSION = arrayOf(
                Manifest.permission.CAMERA
            )
            FILE_PERMISSION = arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
        // registerForActivityResult must run before the activity reaches STARTED, which is why it
        // happens in onCreate. The callback passes the requestCode set before the launch.
        resultHandler = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            newOnActivityResult(
                result.data,
                result.resultCode,
                requestCode
            )
            // Reset after handling, so the next launch must set requestCode again.
            requestCode = -1
        }
        permissionsContract = ActivityResultContracts.RequestMultiplePermissions()
        // Handles the permission dialog result in three ways. If some permission is denied and a
        // rationale may still be shown, an explanation offers to ask again. If some permission is
        // denied and no rationale is allowed, the user is sent to app settings. If all are
        // granted, the camera or file picker opens at once, exactly as askPermissions would.
        permissionsLauncher =
            registerForActivityResult(permissionsContract!!) { isGranted: Map<String, Boolean> ->
                Log.d(
                    "PERMISSIONS",
                    "Launcher result: $isGranted"
                )
                // canAskAgain turns true if the platform would show a rationale for any denied
                // permission, meaning the user may still be asked again.
                var canAskAgain = false
                for ((key, value) in isGranted.entries) {
                    Log.w("PERMISSIONS", "$key: $value")
                    Log.i(
                        "PERMISSIONS", key + ": " +
                                ActivityCompat.shouldShowRequestPermissionRationale(
                                    thisActivity!!, key
                                )
                    )
                    // Once one key allows a rationale the flag stays true, and the remaining keys
                    // are only logged.
                    if (!canAskAgain) {
                        canAskAgain = ActivityCompat.shouldShowRequestPermissionRationale(
                            thisActivity!!, key
                        )
                    }
                }
                if (isGranted.containsValue(false) && canAskAgain) {
                    Log.d(
                        "PERMISSIONS",
                        "At least one of the permissions was not granted, launching again..."
                    )
                    val alertDialog = AlertDialog.Builder(thisActivity!!, R.style.ZeroAlertDialogStyleNew)
                    val inflater = LayoutInflater.from(thisActivity)
                    val pDisclosure = inflater.inflate(R.layout.layout_prominent_disclosure, null)
                    val thisWeb = pDisclosure.findViewById<WebView>(R.id.content)
                    thisWeb.setBackgroundColor(ContextCompat.getColor(thisActivity!!, R.color.transparent))
                    thisWeb.loadDataWithBaseURL(
                        null,
                        resources.getString(R.string.filepermissions),
                        "text/html",
                        "utf-8",
                        null
                    )
                    val icon = ContextCompat.getDrawable(thisActivity!!, R.drawable.ic_bank_flower)
                    DrawableCompat.wrap(icon!!).setTint(ContextCompat.getColor(thisActivity!!, android.R.color.black))
                    // The dialog cannot be cancelled by tapping outside. CONTINUE asks again for
                    // the permission set matching requestCode, and DECLINE only dismisses with
                    // requestCode left as it was.
                    alertDialog.setCancelable(false)
                        .setTitle("Location permissions")
                        .setIcon(icon)
                        .setView(pDisclosure)
                        .setNegativeButton("DECLINE"
                        ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                        .setPositiveButton("CONTINUE"
                        ) { _: DialogInterface?, _: Int ->
                            if (requestCode == ATTACH_PHOTO) {
                                permissionsLauncher!!.launch(FILE_PERMISSION!!)
                            } else if (requestCode == TAKE_PHOTO) {
                                permissionsLauncher!!.launch(CAMERA_PERMISSION!!)
                            }
                        }
                    alertDialog.create().show()
                } else if (isGranted.containsValue(false)) {
                    val alertDialog = AlertDialog.Builder(thisActivity!!, R.style.ZeroAlertDialogStyleNew)
                    val inflater = LayoutInflater.from(thisActivity)
                    val pDisclosure = inflater.inflate(R.layout.layout_prominent_disclosure, null)
                    val thisWeb = pDisclosure.findViewById<WebView>(R.id.content)
                    thisWeb.setBackgroundColor(ContextCompat.getColor(thisActivity!!, R.color.transparent))
                    // The permission text is a format string loaded as HTML. Its %s gets "camera"
                    // for TAKE_PHOTO and the files/photos wording, with an HTML-escaped ampersand,
                    // for anything else.
                    thisWeb.loadDataWithBaseURL(
                        null, String.format(
                            resources.getString(R.string.camerafilepermissions1),
                            if (requestCode == TAKE_PHOTO) "camera" else "files/photos &amp; videos"
                        ), "text/html", "utf-8", null
                    )
                    val icon = ContextCompat.getDrawable(thisActivity!!, R.drawable.ic_warning)
                    DrawableCompat.wrap(
                        icon!!
                    )
                    DrawableCompat.setTint(icon, formIconColorTint)
                    alertDialog.setCancelable(false)
                        .setTitle(if (requestCode == TAKE_PHOTO) "Camera Permission" else "Files/Photos & Videos")
                        .setIcon(icon)
                        .setView(pDisclosure)
                        .setNeutralButton(
                            "OK"
                        ) { dialog: DialogInterface, _: Int ->
                            dialog.dismiss()
                            // Opens this app's details page in system settings, where the user can
                            // grant the permission by hand, since the dialog cannot be shown
                            // again.
                            val settingsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            val uri = Uri.fromParts("package", thisActivity!!.packageName, null)
                            settingsIntent.data = uri
                            startActivity(settingsIntent)
                        }
                    alertDialog.create().show()
                } else {
                    for ((key) in isGranted.entries) {
                        sharedPreferences!!.edit().remove(key).apply()
                    }
                    // With everything granted, the requested picker opens straight away, so the
                    // user does not need to tap the button a second time.
                    if (requestCode == TAKE_PHOTO) {
                        Log.w("PAYMENTS", "LAUNCH CAMERA INTENT")
                        val bundleForCall = Bundle()
                        try {
                            photoFile = createImageFile()
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            FirebaseCrashlytics.getInstance().recordException(ex)
                        }
                        if (photoFile != null) {
                            bundleForCall.putString("imagePath", photoFile!!.absolutePath)
                            val extension =
                                photoFile!!.name.substring(photoFile!!.name.lastIndexOf(".") + 1)
                            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                            try {
                                val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                                // FileProvider turns the private file into a content URI the
                                // camera app can write to. The authority must match a provider
                                // declared for the app, or getUriForFile throws
                                // IllegalArgumentException.
                                val fileuri = FileProvider.getUriForFile(
                                    thisActivity!!,
                                    "za.co.talderex.priviro.fileprovider",
                                    photoFile!!
                                )
                                Log.e("PAY-IMAGE-306", fileuri.toString())
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileuri)

                                // Verify that the intent will resolve to an activity
                                if (cameraIntent.resolveActivity(packageManager) != null) {
                                    if (resultHandler != null) {
                                        requestCode = TAKE_PHOTO
                                        resultHandler!!.launch(cameraIntent)
                                    }
                                } else {
                                    requestCode = TAKE_PHOTO
                                    cameraIntent.action = MediaStore.ACTION_IMAGE_CAPTURE
                                    resultHandler!!.launch(cameraIntent)
                                }
                            } catch (anfe: ActivityNotFoundException) {
                                Toast.makeText(
                                    thisActivity,
                                    "No activity found to open this attachment",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    } else if (requestCode == ATTACH_PHOTO) {
                        Log.w("PAYMENTS", "LAUNCH FILE INTENT")
                        println("File fab clicked")
                        val fileIntent =
                            Intent(Intent.ACTION_GET_CONTENT)
                        fileIntent.flags = fileIntent.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                        fileIntent.addCategory(Intent.CATEGORY_OPENABLE)
                        // The picker allows any type but is narrowed by EXTRA_MIME_TYPES to images
                        // and PDFs, one file at a time. onActivityResult reads the chosen URI from
                        // data.data.
                        fileIntent.type = "*/*"
                        fileIntent.putExtra(
                            Intent.EXTRA_MIME_TYPES,
                            arrayOf("image/*", "application/pdf")
                        )
                        fileIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
                        if (thisActivity!!.resultHandler != null) {
                            thisActivity!!.resultHandler!!.launch(fileIntent)
                        }
                    }
                }
            }
        // The toolbar's btnSubmit is hidden here and made visible again further down as the Pay
        // button.
        val overflow = toolbar.findViewById<View>(R.id.btnSubmit)
        overflow.visibility = View.GONE
        val title = toolbar.findViewById<TextView>(R.id.toolbar_title)
        val fromTile = findViewById<TileImageView>(R.id.tile_from_image)
        fromAccTitle = findViewById(R.id.from_title)
        val fromTileIcon = findViewById<ImageView>(R.id.from_tile_icon)
        fromAccBalance = findViewById(R.id.from_tile_balance)
        recipientList = findViewById(R.id._list)
        submitPayment = toolbar.findViewById(R.id.btnSubmit)
        amount = findViewById(R.id.amount)
        reference = findViewById(R.id.reference)
        referenceAndAmountLayout = findViewById(R.id.refnamount_layout)
        payAndClearNow = findViewById(R.id.pay_and_clear_now)
        clearNowLayout = findViewById(R.id.clearnow_layout)
        quickPay = findViewById(R.id.quickpay_selected)
        referenceRow = findViewById(R.id.reference_layout)
        payAttachments = findViewById(R.id.docCount)
        attachmentsRow = findViewById(R.id.forth_row)
        toRecipientImage = findViewById(R.id.tile_to_image)
        recipientContactBar = findViewById(R.id.to_contactsbar)
        toAccountTitle = findViewById(R.id.to_title)
        toAccount = findViewById(R.id.account_number)
        toNotify = findViewById(R.id.notify_data)
        val editNoteIcon = findViewById<ImageView>(R.id.edit_note)
        editRecipient = findViewById(R.id.edit_recipient)
        attachmentsView = findViewById(R.id.attachmentView)
        payNowFeeText = findViewById(R.id.paynow_fee)
        attachFileFAB = findViewById(R.id.fab_file)
        attachCameraFAB = findViewById(R.id.fab_camera)
        normalScroll = findViewById(R.id.scrollView)
        limits = findViewById(R.id.limits)
        // Attachments are laid out in one horizontal row.
        attachLayoutManager = LinearLayoutManager(
            thisActivity, LinearLayoutManager.HORIZONTAL, false
        )
        redoLastTransaction = findViewById(R.id.redo_lasttransaction)
        redoLastAmount = findViewById(R.id.redo_amount)
        pipOwnerLayout = findViewById(R.id.pip_main_layout)
        pipOwnerImage = findViewById(R.id.tile_pip_image)
        pipOwnerName = findViewById(R.id.name_text)
        pipOwnerTitle = findViewById(R.id.title)
        // The owner panel, to-title, to-actionbar, limits and both attach FABs start hidden.
        // selectRecipient and GetRecipients reveal them.
        pipOwnerLayout!!.visibility = View.GONE
        toAccountTitle.visibility = View.GONE
        findViewById<View>(R.id.to_actionbar).visibility = View.GONE
        limits.visibility = View.INVISIBLE
        attachFileFAB.visibility = View.INVISIBLE
        attachCameraFAB.visibility = View.INVISIBLE
        // Both FABs hold a child with the same id, imgButton, so each lookup is scoped to its own
        // FAB.
        cameraButton = attachCameraFAB.findViewById(R.id.imgButton)
        fileButton = attachFileFAB.findViewById(R.id.imgButton)
        // A fresh list on every onCreate, so attachments from an earlier visit are dropped.
        // GetImage, GetAttachmentFile and the confirm screen all use this companion list.
        attachments = ArrayList()
        attachmentsView!!.layoutManager = attachLayoutManager
        attachmentsAdapter = PaymentsAttachmentAdapter(
            thisActivity!!, attachments!!
        )
        attachmentsView!!.adapter = attachmentsAdapter
        referenceAndAmountLayout.visibility = View.INVISIBLE
        referenceRow.visibility = View.GONE
        attachmentsRow.visibility = View.GONE
        recipientContactBar.visibility = View.GONE
        val addRecipient1 = toolbar.findViewById<ImageView>(R.id.mnu_top_1)
        val searchRecipient2 = toolbar.findViewById<ImageView>(R.id.mnu_top_2)
        val recipientHistory3 = toolbar.findViewById<ImageView>(R.id.mnu_top_3)
        val toArrow = findViewById<ImageView>(R.id.transferArrow)
        recipientHistory = toolbar.findViewById(R.id.mnu_top_3)
        // thisIntent is companion state that keeps the previous intent when getIntent is null.
        // onResume and onCreateOptionsMenu also read it with !!.
        if (intent != null) {
            thisIntent = intent
        }
        // Screens opened from QR pay never get the contact bar's edit listener, and their notify
        // line is emptied and hidden.
        if (!thisIntent!!.action.equals("za.co.talderex.fromqrpay", ignoreCase = true)) {
            recipientContactBar.setOnClickListener(clickOnEditRecipient)
        } else {
            toNotify.text = ""
            toNotify.visibility = View.GONE
        }
        payAndClearNow.visibility = View.GONE
        editRecipient.visibility = View.GONE
        findViewById<View>(R.id.product_type_layout).visibility = View.GONE
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.elevation = 0f
        toolbar.elevation = 0f
        val thisDrawable = ContextCompat.getDrawable(thisActivity!!, R.drawable.ic_attachment_page)
        val back = ContextCompat.getDrawable(this, R.drawable.ic_backopen_white)
        plus = ContextCompat.getDrawable(this, R.drawable.ic_add_white)
        val add = ContextCompat.getDrawable(this, R.drawable.ic_add_white)
        val dd = ContextCompat.getDrawable(this, R.drawable.ic_dropdown_arrow_white)
        val ddDark = ContextCompat.getDrawable(this, R.drawable.ic_dropdown_arrow_white)
        val search = ContextCompat.getDrawable(this, R.drawable.ic_search_magnifier)
        val history = ContextCompat.getDrawable(this, R.drawable.ic_history)
        val white = ContextCompat.getColor(this, R.color.colorBlack)
        val colorWhiteIcons = ContextCompat.getColor(
            this, R.color.colorWhite
        )
        val edit = ContextCompat.getDrawable(this, R.drawable.ic_edit_pencil_white)
        val redo = ContextCompat.getDrawable(this, R.drawable.ic_redo)
        val fromto = ContextCompat.getDrawable(this, R.drawable.ic_transactions_fromtoarrow)
        DrawableCompat.wrap(back!!)
        DrawableCompat.wrap(thisDrawable!!)
        DrawableCompat.wrap(plus!!)
        DrawableCompat.wrap(add!!)
        DrawableCompat.wrap(dd!!)
        DrawableCompat.wrap(ddDark!!)
        DrawableCompat.wrap(edit!!)
        DrawableCompat.wrap(search!!)
        DrawableCompat.wrap(history!!)
        DrawableCompat.wrap(redo!!)
        DrawableCompat.wrap(fromto!!)
        // Icons take the theme colours chosen above. plus is tinted white and the dropdown arrow
        // plain white whatever the theme, and the redo icon uses the tile text colour.
        DrawableCompat.setTint(thisDrawable, colorImgTint)
        DrawableCompat.setTint(back, colorImgTint)
        DrawableCompat.setTint(add, colorImgTint)
        DrawableCompat.setTint(plus!!, colorWhiteIcons)
        DrawableCompat.setTint(dd, ContextCompat.getColor(thisActivity!!, android.R.color.white))
        DrawableCompat.setTint(ddDark, white)
        DrawableCompat.setTint(edit, colorTextTint)
        DrawableCompat.setTint(search, colorImgTint)
        DrawableCompat.setTint(history, colorImgTint)
        DrawableCompat.setTint(redo, tileTextTint)
        DrawableCompat.setTint(fromto, colorDDTint)
        supportActionBar!!.setHomeAsUpIndicator(back)
        // The add button starts hidden until a recipient is selected. Search and history are set
        // up with icons but also end hidden.
        addRecipient1.visibility = View.GONE
        addRecipient1.setBackgroundResource(R.drawable.appbar_icon_buttons)
        searchRecipient2.visibility = View.VISIBLE
        searchRecipient2.setBackgroundResource(R.drawable.appbar_icon_buttons)
        recipientHistory3.visibility = View.VISIBLE
        recipientHistory3.setBackgroundResource(R.drawable.appbar_icon_buttons)
        toArrow.setImageDrawable(fromto)
        addRecipient1.setImageDrawable(add)
        searchRecipient2.setImageDrawable(search)
        searchRecipient2.visibility = View.GONE
        recipientHistory3.setImageDrawable(history)
        recipientHistory3.visibility = View.GONE
        recipientHistory3.setOnClickListener {
            if (recipientList.selectedItemPosition > 0) {
                val pay = recipientList.selectedItem as PayRecipientDetail
                recipient!!.setRecipientId(pay.recipient.recipientId)
                val DEFAULT_URL: String? =
                    if (sharedPreferences!!.getString("MAIN_URL", "")!!.length > 0) sharedPreferences!!.getString(
                        "MAIN_URL",
                        ""
                    ) else resources.getString(R.string.service_baseURL)
            }
        }
        resultHandler = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            thisActivity!!.newOnActivityResult(
                result.data,
                result.resultCode,
                thisActivity!!.requestCode
            )
            thisActivity!!.requestCode = -1
        }
        findViewById<ImageView>(R.id.redo_image).setImageDrawable(redo)
        val scale = resources.displayMetrics.density
        submitPayment!!.visibility = View.VISIBLE
        submitPayment!!.text = "Pay"
        title.text = "Quick Pay"
        val dropImage = findViewById<ImageView>(R.id._arrow)
        dropImage.setImageDrawable(dd)
        findViewById<View>(R.id.tile_from_mask).alpha = 0.0f
        findViewById<View>(R.id.tile_to_mask).alpha = 0.0f
        findViewById<View>(R.id.tile_to_mask).visibility = View.GONE
        findViewById<View>(R.id.tile_from_mask).visibility = View.GONE
        editNoteIcon.setImageDrawable(edit)
        editNoteIcon.setBackgroundResource(R.drawable.appbar_icon_buttons)
        qr_pay = false
        // Dialling code 27 switches currency formatting to en-ZA. Other users keep the device
        // locale.
        var locale = Locale.getDefault()
        try {
            if (AccountsActivity.loggedInUser.idd == 27) {
                locale = Locale("en", "ZA")
            }
            // Everything that needs the from-account runs only when the intent has an action. The
            // account is found by the "profileAccount" extra (0 if missing) and copied with an
            // empty image byte array.
            if (thisIntent != null && thisIntent!!.action != null) {
                userProfile = (applicationContext as BZApplication).customerProfile
                val textAccount = thisIntent!!.getLongExtra("profileAccount", 0L)
                for (acc in userProfile!!.profileAccounts) {
                    if (acc.accountid == textAccount) {
                        fromAccount =
                            ProfileAccount(acc, ByteArray(0), AccountsActivity.loggedInUser.userID)
                        break
                    }
                }
                // If no profile account matched, fromAccount keeps its previous value, which is
                // null on a first run. The !! then throws and the catch at the end turns that into
                // a toast.
                fromAccTitle.text = fromAccount!!.name
                fromTile.clearImage()
                fromTile.scaleType = ImageView.ScaleType.CENTER_CROP
                fromTile.scaleX = 1.0f
                fromTile.scaleY = 1.0f
                fromTile.setImageURL(
                    thisActivity!!,
                    fromAccount!!.image.imageId,
                    fromAccount!!.image.isFace,
                    true,
                    null
                )
                // Same host choice as for recipients. With no marker, though, the base falls back
                // to MAIN_URL itself instead of an empty prefix.
                val DEFAULT_URL = sharedPreferences!!.getString(
                    "MAIN_URL",
                    resources.getString(R.string.service_baseURL)
                )!!.lowercase(
                    Locale.getDefault()
                )
                var GET_FEES_URL = if (DEFAULT_URL.contains("dev02.")) {
                    thisActivity!!.resources.getString(R.string.service_phoenix_baseURL)
                } else if (DEFAULT_URL.contains("api-qa.")) {
                    thisActivity!!.resources.getString(R.string.service_phoenix_qaURL)
                } else if (DEFAULT_URL.contains("api.")) {
                    thisActivity!!.resources.getString(R.string.service_phoenix_prodURL)
                } else if (DEFAULT_URL.contains("int01.")) {
                    thisActivity!!.resources.getString(R.string.service_phoenix_intURL)
                } else {
                    DEFAULT_URL
                }
                GET_FEES_URL += resources.getString(R.string.url_transactionfees_phoenix)
                // Fees load asynchronously into transactionFees. Submit and the recipient-editor
                // intents read that list later.
                GetFeesCall(thisActivity!!).execute(GET_FEES_URL)
                editNoteIcon.setOnClickListener(clickOnEditRecipient)
                // The balance shows whole units rounded down, so 99.99 displays as 99 units.
                val amtFormatter = NumberFormat.getCurrencyInstance(
                    if (AccountsActivity.loggedInUser.idd == 27) Locale("en", "ZA") else locale
                )
                amtFormatter.maximumFractionDigits = 0
                amtFormatter.minimumFractionDigits = 0
                amtFormatter.roundingMode = RoundingMode.FLOOR
                flowerImage = ContextCompat.getDrawable(this, R.drawable.ic_bank_flower)
                DrawableCompat.wrap(flowerImage!!)
                DrawableCompat.setTint(flowerImage!!, tileTextTint)
                submitPayment!!.setOnClickListener(clickOnSubmitListener)
                payAndClearNow.setOnClickListener(clickOnPayAndClearNow)
                // The account's icon name is mapped to a drawable resource. requireNonNull throws
                // for an unknown name, and the catch at the end handles it.
                val tileActionImage = ContextCompat.getDrawable(
                    this, ZeroIcons.returnIconVal(
                        Objects.requireNonNull(
                            ZeroIcons.getEnum(
                                fromAccount!!.icon
                            )
                        )
                    )
                )
                DrawableCompat.wrap(tileActionImage!!)
                DrawableCompat.setTint(tileActionImage, tileTextTint)
                fromTileIcon.setImageDrawable(tileActionImage)

                val availableBalance = fromAccount!!.displayBalance
                fromAccBalance.setTextColor(tileTextTint)
                fromAccBalance.text = amtFormatter.format(availableBalance)
            }
            // Touch listeners act on ACTION_DOWN and return true for every event, so no click is
            // generated. requestCode is set first because askPermissions branches on it.
            cameraButton!!.setOnTouchListener { _: View?, event: MotionEvent ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    // PRESSED
                    requestCode = TAKE_PHOTO
                    askPermissions(permissionsLauncher!!)
                }
                true
            }
            fileButton!!.setOnTouchListener { _: View?, event: MotionEvent ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    // PRESSED
                    requestCode = ATTACH_PHOTO
                    askPermissions(permissionsLauncher!!)
                }
                true
            }
            fm = supportFragmentManager
            // Keyboard Next on the amount moves focus to the reference field and reports the
            // action as handled.
            amount.setOnEditorActionListener { _, actionId, _ ->
                var handled = false
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    reference.requestFocus()
                    handled = true
                }
                handled
            }
            recipientList.onItemSelectedListener = selectRecipient
            // The spinner has no adapter until GetRecipients sets one, so a count of 0 means the
            // list still has to be loaded.
            if (recipientList.count == 0) {
                Log.e(TAG, "In the right place!")
                wagnBietjie.visibility = View.VISIBLE
                // The first request asks for PAY_RECIPIENT. GetRecipients switches the same
                // request to PUBLIC_RECIPIENT, runs a second call, and builds the spinner from
                // both lists.
                val request = RecipientListRequest()
                request.setUserId(AccountsActivity.loggedInUser.userID)
                request.setAccountId(fromAccount!!.accountid)
                request.setAppInfoId("pay_recipient")
                request.setRecipientType(RecipientType.PAY_RECIPIENT)
                request.setDeviceInfo(
                    ZeroPreferences.getPhoenixDeviceInfo(
                        AccountsActivity.loggedInUser.telNumber,
                        AccountsActivity.loggedInUser.idd.toString(),
                        thisActivity!!
                    )
                )
                request.setRecipientType(RecipientType.PAY_RECIPIENT)
                val DEFAULT_URL = sharedPreferences!!.getString(
                    "MAIN_URL",
                    resources.getString(R.string.service_baseURL)
                )!!.lowercase(
                    Locale.getDefault()
                )
                var GET_RECIPIENTS_URL = if (DEFAULT_URL.contains("dev02.")) {
                    resources.getString(R.string.service_phoenix_baseURL)
                } else if (DEFAULT_URL.contains("api-qa.")) {
                    resources.getString(R.string.service_phoenix_qaURL)
                } else if (DEFAULT_URL.contains("api.")) {
                    resources.getString(R.string.service_phoenix_prodURL)
                } else if (DEFAULT_URL.contains("int01.")) {
                    resources.getString(R.string.service_phoenix_intURL)
                } else {
                    ""
                }
                GET_RECIPIENTS_URL += resources.getString(R.string.url_payrecipients_getlist)
                val gRecipients = GetRecipients(thisActivity!!)
                Log.w(
                    TAG, "Action: " +
                            if (intent.action == null) "NULL" else intent.action
                )
                // A drag from an own account passes that account as a third argument, so
                // GetRecipients can preselect its row or offer to create it.
                if (thisIntent!!.action.equals(
                        "za.co.talderex.fromaccount_drag",
                        ignoreCase = true
                    )
                ) {
                    val toProfileAccount = intent.getLongExtra("toProfileAccount", 0L)
                    for (acc in userProfile!!.profileAccounts) {
                        if (acc.accountid == toProfileAccount) {
                            toProfile =
                                ProfileAccount(acc, ByteArray(0), AccountsActivity.loggedInUser.userID)
                            break
                        }
                    }
                    if (toProfile != null) {
                        // When the dragged account id is not among the profile accounts, the list
                        // loads without a preselection.
                        gRecipients.execute(GET_RECIPIENTS_URL, request, toProfile!!)
                    } else {
                        gRecipients.execute(GET_RECIPIENTS_URL, request)
                    }
                } else {
                    gRecipients.execute(GET_RECIPIENTS_URL, request)
                }
            }
            amount.requestFocus()
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(
                thisActivity, "Previous process failed - during add or edit", Toast.LENGTH_SHORT
            ).show()
        }
        Log.d(
            TAG,
            "-----------------------------------------------------Leave ONCREATE----------------------------------------------------"
        )
    }

    /**
     * Asks for the camera or file permissions, depending on requestCode. If they are already held,
     * it opens the camera or the file picker directly. For any other requestCode it does nothing.
     */
    private fun askPermissions(launcher: ActivityResultLauncher<Array<String>>) {
        if (requestCode == TAKE_PHOTO && !hasPermissions(
                CAMERA_PERMISSION
            )
        ) {
            launcher.launch(CAMERA_PERMISSION!!)
        } else if (requestCode == ATTACH_PHOTO && !hasPermissions(
                FILE_PERMISSION
            )
        ) {
            launcher.launch(FILE_PERMISSION!!)
        } else if (requestCode == TAKE_PHOTO) {
            Log.w(TAG, "LAUNCH CAMERA INTENT")
            // Cleared first, so if createImageFile fails photoFile stays null and no capture is
            // launched.
            photoFile = null
            val bundleForCall = Bundle()
            try {
                photoFile = createImageFile()
            } catch (ex: Exception) {
                ex.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(ex)
            }
            if (photoFile != null) {
                bundleForCall.putString("imagePath", photoFile!!.absolutePath)
                val extension = photoFile!!.name.substring(photoFile!!.name.lastIndexOf(".") + 1)
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                try {
                    val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    val fileuri =
                        FileProvider.getUriForFile(thisActivity!!, "za.co.talderex.priviro.fileprovider", photoFile!!)
                    Log.e("PAY-IMAGE-737", fileuri.toString())
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileuri)

                    // Verify that the intent will resolve to an activity
                    if (cameraIntent.resolveActivity(packageManager) != null) {
                        if (resultHandler != null) {
                            requestCode = TAKE_PHOTO
                            resultHandler!!.launch(cameraIntent)
                        }
                    } else {
                        requestCode = TAKE_PHOTO
                        cameraIntent.action = MediaStore.ACTION_IMAGE_CAPTURE
                        resultHandler!!.launch(cameraIntent)
                    }
                } catch (anfe: ActivityNotFoundException) {
                    Toast.makeText(
                        thisActivity,
                        "No activity found to open this attachment",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        } else if (requestCode == ATTACH_PHOTO) {
            Log.w(TAG, "LAUNCH FILE INTENT")
            println("File fab clicked")
            val fileIntent =
                Intent(Intent.ACTION_GET_CONTENT)
            fileIntent.flags = fileIntent.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            fileIntent.addCategory(Intent.CATEGORY_OPENABLE)
            fileIntent.type = "*/*"
            fileIntent.putExtra(
                Intent.EXTRA_MIME_TYPES,
                arrayOf("image/*", "application/pdf")
            )
            fileIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
            if (thisActivity!!.resultHandler != null) {
                thisActivity!!.resultHandler!!.launch(fileIntent)
            }
        }
    }

    /**
     * Returns true only when every listed permission is granted, stopping at the first missing
     * one. A null array counts as not granted, and an empty array counts as granted.
     */
    private fun hasPermissions(permissions: Array<String>?): Boolean {
        if (permissions != null) {
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(
                        thisActivity!!,
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    Log.d("PERMISSIONS", "Permission is not granted: $permission")
                    return false
                }
                Log.d("PERMISSIONS", "Permission already granted: $permission")
            }
            return true
        }
        return false
    }

    /**
     * Only builds the path JPEG_yyyyMMdd_HHmmss.jpg under the image folder in filesDir. The camera
     * creates the file when it writes to the URI. Two captures within the same second get the same
     * name.
     */
    private fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val thisFolder = File(filesDir, resources.getString(R.string.image_folder))
        try {
            thisFolder.mkdirs()
            // mkdirs reports failure by returning false, not by throwing, so a missing folder
            // shows up only when the camera tries to write.
            return File(thisFolder, "JPEG_$timeStamp.jpg")
        } catch (e: Exception) {
            e.printStackTrace()
            throw Exception(e.cause)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * The schedule line is hidden on every resume. selectRecipient shows it again on the next
     * selection.
     */
    override fun onResume() {
        super.onResume()
        Log.e(TAG, "Inside onResume " + thisIntent!!.action)
        findViewById<View>(R.id.product_type_layout).visibility = View.GONE
    }

    /**
     * Uses the provider's DISPLAY_NAME for content URIs. Otherwise, or when that is null, it falls
     * back to the text after the last '/' of the path. A path without '/' is returned whole.
     */
    fun getFileName(uri: Uri): String? {
        var result: String? = null
        if (uri.scheme == "content") {
            val cursor = contentResolver.query(uri, null, null, null, null)
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            } finally {
                cursor?.close()
            }
        }
        // Covers file URIs and content URIs whose provider gave no name.
        if (result == null) {
            result = uri.path
            val cut = result!!.lastIndexOf('/')
            if (cut != -1) {
                result = result.substring(cut + 1)
            }
        }
        return result
    }

    /**
     * Sets a single length filter, which replaces every filter on the field, including any from
     * the layout.
     */
    fun setEditTextMaxLength(editText: EditText, length: Int) {
        editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(length))
    }

    override fun onBackPressed() {
        Log.w(TAG, "Back pressed")
        super.onBackPressed()
    }

    /**
     * Both the app's own home id and the platform's home id behave like Back. Returning false
     * leaves the item unconsumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.home || id == android.R.id.home) {
            onBackPressed()
        }
        return false
    }

    /**
     * Returns true so a menu is shown, though nothing is inflated into it.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        thisIntent!!.action.equals("za.co.talderex.fromqrpay", ignoreCase = true)
        return true
    }

    /**
     * Every touch or key press updates the last-activity timestamps shared with AccountsActivity
     * and LocationService.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        AccountsActivity.lastUserActivity = System.currentTimeMillis()
        LocationService.lastUserActivity = System.currentTimeMillis()
    }

    /**
     * Adapts the launcher callback to the classic signature, so every result goes through the
     * single onActivityResult dispatcher.
     */
    private fun newOnActivityResult(data: Intent?, resultCode: Int, requestCode: Int) {
        onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Handles RESULT_OK only. Recipient create or update reloads both lists, passing the returned
     * name so the new row gets selected. A photo or file result starts GetImage on the URI. The
     * overlay is hidden at the end in every case.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        println("Request code : $requestCode")
        println("Result code  : $resultCode")
        println("Data         : $data")
        if (resultCode == RESULT_OK) {
            if (requestCode == CREATE_RECIPIENT || requestCode == UPDATE_RECIPIENT) {
                Log.e(TAG, "Returning created recipient - " + data!!.getStringExtra("recipientName"))
                wagnBietjie.visibility = View.VISIBLE
                pipOwnerLayout!!.visibility = View.GONE
                // The history list is emptied so tiles from the previous selection are not shown
                // while the lists reload.
                thisActivity!!.findViewById<ListView>(R.id.tilelistitems).adapter = null
                val request = RecipientListRequest()
                request.setUserId(AccountsActivity.loggedInUser.userID)
                request.setAccountId(fromAccount!!.accountid)
                request.setAppInfoId("pay_recipient")
                request.setDeviceInfo(
                    ZeroPreferences.getPhoenixDeviceInfo(
                        AccountsActivity.loggedInUser.telNumber,
                        AccountsActivity.loggedInUser.idd.toString(),
                        thisActivity!!
                    )
                )
                request.setRecipientType(RecipientType.PAY_RECIPIENT)
                val DEFAULT_URL = sharedPreferences!!.getString(
                    "MAIN_URL",
                    resources.getString(R.string.service_baseURL)
                )!!.lowercase(
                    Locale.getDefault()
                )
                var GET_RECIPIENTS_URL = if (DEFAULT_URL.contains("dev02.")) {
                    resources.getString(R.string.service_phoenix_baseURL)
                } else if (DEFAULT_URL.contains("api-qa.")) {
                    resources.getString(R.string.service_phoenix_qaURL)
                } else if (DEFAULT_URL.contains("api.")) {
                    resources.getString(R.string.service_phoenix_prodURL)
                } else if (DEFAULT_URL.contains("int01.")) {
                    resources.getString(R.string.service_phoenix_intURL)
                } else {
                    ""
                }
                GET_RECIPIENTS_URL += resources.getString(R.string.url_payrecipients_getlist)
                val gRecipients = GetRecipients(thisActivity!!)
                // When the editor returned a name, the reload selects that row once the spinner is
                // rebuilt.
                if (data.getStringExtra("recipientName") != null) {
                    gRecipients.execute(GET_RECIPIENTS_URL, request, data.getStringExtra("recipientName")!!)
                } else {
                    gRecipients.execute(GET_RECIPIENTS_URL, request)
                }
            } else if (requestCode == ATTACH_PHOTO || requestCode == TAKE_PHOTO) {
                // An animated loading image plays in the attachment area until GetImage finishes,
                // succeeds or fails.
                val loadingPanelonPayments = findViewById<ImageView>(R.id.loadingdocs)
                Glide.with(
                    thisActivity!!
                ).load("file:///android_asset/images/ani_loading.gif").into(loadingPanelonPayments)
                loadingPanelonPayments.visibility = View.VISIBLE
                var photoURI: Uri? = null
                if (requestCode == ATTACH_PHOTO) {
                    // File picker results carry the URI in data. The camera URI is built from
                    // photoFile's absolute path and has no authority, which GetImage uses to
                    // choose its camera branch. If the camera left no file, nothing is started.
                    photoURI = data!!.data
                } else {
                    if (photoFile!!.exists()) {
                        Log.w("IMAGE", "Creating image from photoFile: $photoFile")
                        photoURI = Uri.Builder().appendPath(photoFile!!.absolutePath).build()
                        Log.w("IMAGE", photoURI.toString())
                    }
                }
                if (photoURI != null) {
                    val gettingImageTask = GetImage(thisActivity!!)
                    gettingImageTask.execute(photoURI)
                }
            }
        }
        wagnBietjie.visibility = View.GONE
    }

    /**
     * Posts a RecipientListRequest and chains two calls. The PAY_RECIPIENT response is stored in
     * activeRecipients and the same request is sent again as PUBLIC_RECIPIENT by a new task with
     * the same third argument. The PUBLIC response is appended and the spinner is built. As a
     * nested, not inner, class it works only through companion fields.
     */
    private class GetRecipients(private val context: Context) : BackgroundTask(context) {
        private var urlStr: String? = null
        private var recipient: ProfileAccount? = null
        private var request: RecipientListRequest? = null
        private var recipientName: String? = null
        private var tries = 0

        public override fun startInBackground(vararg args: Any): Any {
            val output = ByteArrayOutputStream()
            val body: String
            val call: HttpsURLConnection
            val connection: DataOutputStream
            var thisChar: Int
            val content = StringBuilder()

            urlStr = args[0].toString()
            request = args[1] as RecipientListRequest
            // An optional third argument is either an own account to preselect (from a drag) or
            // the name of a just-created recipient. The name is also stored in the companion field
            // addedRecipientName, where the chained task's onPostExecute finds it.
            if (args.size == 3 && !TextUtils.isEmpty(args[2].toString())) {
                if (args[2] is ProfileAccount) {
                    recipient = args[2] as ProfileAccount
                    Log.w("LOOKUP", "Inside lookup 1140 for recipient:- " + recipient!!.name)
                } else if (args[2] is String) {
                    recipientName = args[2].toString()
                    // Set on the companion so the later PUBLIC pass can still select the new row.
                    addedRecipientName = recipientName
                    Log.w("LOOKUP", "Inside lookup for recipient:- $addedRecipientName")
                }
            }
            val gson = GsonHelper.customGson
            body = gson.toJson(request)
            println(body)
            try {
                if (body.isNotEmpty()) {
                    // The trimmed JSON is buffered as UTF-8 so Content-Length can be taken from
                    // its byte count.
                    output.write(body.trim { it <= ' ' }.toByteArray(StandardCharsets.UTF_8))
                }
                println("Connecting to $urlStr")
                val urlToCall = URL(urlStr)
                // The cast requires the URL to be https.
                call = urlToCall.openConnection() as HttpsURLConnection
                call.setRequestProperty(
                    "Content-Type",
                    "application/json; charset=UTF-8"
                )
                call.setRequestProperty(
                    "Content-Language",
                    "en-US,en;q=0.5"
                )
                call.setRequestProperty("accept-encoding", "gzip,deflate")
                call.setRequestProperty("X-Environment", "android")
                // The server certificate is checked against the host being connected to
                call.hostnameVerifier = HostnameVerifier { hostname, session ->
                    val hv =
                        HttpsURLConnection.getDefaultHostnameVerifier()
                    Log.w(
                        "HNV", "HostNameVerifier! " + hv
                            .verify(hostname, session)
                    )
                    hv.verify(hostname, session)
                }
                call.setRequestProperty("Content-Encoding", "gzip")
                val postDataLength = output.toByteArray().size
                call.requestMethod = "POST"
                call.setRequestProperty("Content-Length", Integer.toString(postDataLength))
                call.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken)
                // Both timeouts are 15 seconds. Exceeding either raises SocketTimeoutException,
                // which is turned into a TIMED_OUT response below.
                call.connectTimeout = 15000
                call.readTimeout = 15000
                call.useCaches = false
                call.doInput = true
                call.doOutput = true
                call.connect()
                connection = DataOutputStream(call.outputStream)
                connection.write(output.toByteArray())
                connection.flush()
                // Only 200 gives the server's JSON, and 502 gives a synthetic BAD_GATEWAY
                // response. Any other code leaves content empty. Gson then parses it to null, and
                // onPostExecute's NullPointerException handler sends the user to log in.
                val responseCode = call.responseCode
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    val `in`: Reader
                    if ("gzip" == call.contentEncoding) {
                        `in` = InputStreamReader(GZIPInputStream(call.inputStream))
                        println("Reading gzip data.....")
                    } else {
                        println("Reading not zipped data...")
                        `in` = InputStreamReader(call.inputStream)
                    }
                    // The body is read one char at a time with the default charset, which is UTF-8
                    // on Android, whether or not it was gzipped.
                    while (`in`.read().also { thisChar = it } != -1) {
                        content.append(thisChar.toChar())
                    }
                    `in`.close()
                } else if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
                    val errorResponse =
                        RecipientListResponse()
                    errorResponse.setErrorCode(ErrorCode.BAD_GATEWAY)
                    errorResponse.setErrorCodeMessage(call.responseMessage)
                    content.append(gson.toJson(errorResponse))
                } else {
                    println(
                        call.responseMessage + " (" + call.responseCode + ")"
                    )
                }
                call.disconnect()
            } catch (te: SocketTimeoutException) {
                // Timeouts and other I/O errors become JSON error responses of the same type, so
                // onPostExecute parses them like a server reply and shows their code.
                val errorResponse =
                    RecipientListResponse()
                errorResponse.setErrorCode(ErrorCode.TIMED_OUT)
                errorResponse.setErrorCodeMessage(
                    String.format(
                        "[%s] %s", 1219,
                        te.message
                    )
                )
                content.append(gson.toJson(errorResponse))
            } catch (e: IOException) {
                val errorResponse =
                    RecipientListResponse()
                errorResponse.setErrorCode(ErrorCode.IO_ERROR)
                errorResponse.setErrorCodeMessage(
                    String.format(
                        "[%s] %s", 1399,
                        e.message
                    )
                )
                content.append(gson.toJson(errorResponse))
            }
            return content
        }

        /**
         * Parses the reply and dispatches on the request's type, which this task or the previous
         * one set. Any NullPointerException, including a null parse of an empty reply, is treated
         * as an expired session.
         */
        public override fun onPostExecute(result: Any) {
            Log.d(TAG, result.toString())
            val response =
                GsonHelper.customGson.fromJson(
                    result.toString(),
                    RecipientListResponse::class.java
                )
            try {
                // Success is compared with the enum's ordinal, so the server's code must carry
                // that ordinal value.
                if (response.getErrorCode() == ErrorCode.SUCCESS.ordinal) {
                    if (request!!.recipientType == RecipientType.PAY_RECIPIENT) {
                        activeRecipients = response.recipients
                        request!!.setRecipientType(RecipientType.PUBLIC_RECIPIENT)
                        // The chained task gets the same request object, now switched to
                        // PUBLIC_RECIPIENT, which sends its reply to the branch below. The third
                        // argument is forwarded so preselection still works.
                        val gRecipients = GetRecipients(
                            thisActivity!!
                        )
                        if (recipient != null) {
                            gRecipients.execute(urlStr, request, recipient)
                        } else if (!TextUtils.isEmpty(recipientName)) {
                            gRecipients.execute(urlStr, request, recipientName)
                        } else {
                            gRecipients.execute(urlStr, request)
                        }
                    } else if (request!!.recipientType == RecipientType.PUBLIC_RECIPIENT) {
                        // activeRecipients must already hold the pay list from the first call, and
                        // public recipients are appended after it.
                        activeRecipients!!.addAll(response.recipients)
                        for (item in activeRecipients!!) {
                            Log.w("RECIPIENT", item.toString())
                            Log.w("RECIPIENT", item.name)
                            Log.w("Recipient", item.nextTransaction?.scheduleType.toString())
                        }
                        val addUser =
                            ContextCompat.getDrawable(thisActivity!!, R.drawable.ic_add_white)
                        val addUserTint = ContextCompat.getColor(
                            thisActivity!!, android.R.color.darker_gray
                        )
                        DrawableCompat.wrap(addUser!!)
                        DrawableCompat.setTint(addUser, addUserTint)
                        // Looked up again from thisActivity, since this static class holds no
                        // views of its own. The tile shows the grey plus at 30% scale until a row
                        // is chosen.
                        toRecipientImage = thisActivity!!.findViewById(R.id.tile_to_image)
                        toRecipientImage.setImageBitmap(null)
                        toRecipientImage.setImageDrawable(addUser)
                        toRecipientImage.scaleType = ImageView.ScaleType.CENTER_CROP
                        toRecipientImage.scaleX = 0.3f
                        toRecipientImage.scaleY = 0.3f
                        toRecipientImage.imageAlpha = 255
                        thisActivity!!.findViewById<View>(R.id.to_actionbar).visibility =
                            View.INVISIBLE
                        // With no recipients at all the selector stays hidden, unless a
                        // just-created name is waiting to be selected.
                        if (activeRecipients!!.isEmpty()) {
                            if (recipientName == null || TextUtils.isEmpty(recipientName)) {
                                thisActivity!!.findViewById<View>(R.id.selector).visibility =
                                    View.INVISIBLE
                            } else {
                                thisActivity!!.findViewById<View>(R.id.selector).visibility = View.VISIBLE
                            }
                        } else {
                            thisActivity!!.findViewById<View>(R.id.selector).visibility = View.VISIBLE
                        }
                        thisActivity!!.findViewById<View>(R.id.tile_3).visibility = View.INVISIBLE
                        thisActivity!!.findViewById<View>(R.id.forth_row).visibility = View.GONE
                        // Until a real recipient is selected, tapping the tile starts recipient
                        // creation. selectRecipient removes this listener once a recipient row is
                        // chosen. Safe mode shows a top snackbar instead.
                        toRecipientImage.setOnClickListener {
                            val addRecipient =
                                Intent(thisActivity, AddPayeeDetailsActivity::class.java)
                            addRecipient.putExtra(
                                "profileAccount", fromAccount!!.accountid
                            ).setAction("za.co.torbeto.newrecipient").putExtra(
                                "fees", transactionFees as ArrayList<*>?
                            )
                            // Tapping also narrows activeRecipients back to this reply's
                            // recipients and stores its deleted ones. That happens before the
                            // safe-mode check, so it applies even when nothing is launched.
                            activeRecipients = response.recipients
                            deletedRecipients =
                                response.deletedRecipients
                            if ((context.applicationContext as BZApplication)
                                    .customerProfile.isSafeMode
                            ) {
                                val safemodeNotice =
                                    context.resources.getString(R.string.safemode_blurp)
                                val mySnackBar = Snackbar.make(
                                    toRecipientImage,
                                    safemodeNotice,
                                    Snackbar.LENGTH_LONG
                                )
                                mySnackBar.view.setBackgroundColor(
                                    ContextCompat.getColor(
                                        context, R.color.colorPrimaryOrange
                                    )
                                )
                                val params =
                                    mySnackBar.view.layoutParams as FrameLayout.LayoutParams
                                params.gravity = Gravity.TOP
                                params.setMargins(10, 10, 10, 0)
                                mySnackBar.view.layoutParams = params
                                mySnackBar.setTextColor(
                                    ContextCompat.getColor(
                                        context, R.color.colorWhite
                                    )
                                )
                                val textView = mySnackBar.view.findViewById<TextView>(R.id.snackbar_text)
                                textView.typeface =
                                    Typeface.createFromAsset(
                                        context.assets, "fonts/Roboto-Regular.ttf"
                                    )
                                mySnackBar.show()
                            } else if (thisActivity!!.resultHandler != null) {
                                thisActivity!!.requestCode = CREATE_RECIPIENT
                                thisActivity!!.resultHandler!!.launch(addRecipient)
                            }
                        }
                        val plus =
                            thisActivity!!.findViewById<ImageView>(R.id.mnu_top_1)
                        // The toolbar plus opens the same create screen and the same safe-mode
                        // guard. It does not touch activeRecipients.
                        plus.setOnClickListener {
                            val addRecipient =
                                Intent(thisActivity, AddPayeeDetailsActivity::class.java)
                            addRecipient.putExtra(
                                "profileAccount", fromAccount!!.accountid
                            ).setAction("za.co.torbeto.newrecipient").putExtra(
                                "fees", transactionFees as Serializable?
                            )
                            if ((context.applicationContext as BZApplication)
                                    .customerProfile.isSafeMode
                            ) {
                                val safemodeNotice =
                                    context.resources.getString(R.string.safemode_blurp)
                                val mySnackBar = Snackbar.make(
                                    plus,
                                    safemodeNotice,
                                    Snackbar.LENGTH_LONG
                                )
                                mySnackBar.view.setBackgroundColor(
                                    ContextCompat.getColor(
                                        context, R.color.colorPrimaryOrange
                                    )
                                )
                                val params =
                                    mySnackBar.view.layoutParams as FrameLayout.LayoutParams
                                params.gravity = Gravity.TOP
                                params.setMargins(10, 10, 10, 0)
                                mySnackBar.view.layoutParams = params
                                mySnackBar.setTextColor(
                                    ContextCompat.getColor(
                                        context, R.color.colorWhite
                                    )
                                )
                                val textView = mySnackBar.view.findViewById<TextView>(R.id.snackbar_text)
                                textView.typeface =
                                    Typeface.createFromAsset(
                                        context.assets, "fonts/Roboto-Regular.ttf"
                                    )
                                mySnackBar.show()
                            } else if (thisActivity!!.resultHandler != null) {
                                thisActivity!!.requestCode = CREATE_RECIPIENT
                                thisActivity!!.resultHandler!!.launch(addRecipient)
                            }
                        }
                        // banks is read by submit to find the bank id behind the fee choice.
                        banks = response.banks
                        for (bank in banks!!) {
                            // priviRo ends up holding the name of the last bank whose lowercased
                            // name contains "zero". selectRecipient compares each last
                            // transaction's bank against it.
                            if (bank.name.lowercase(Locale.getDefault()).contains("zero")) {
                                priviRo = bank.name
                            }
                        }
                        tries = 0
                        val headerItems: MutableList<ListItem> =
                            ArrayList()
                        // Recipients are grouped by group name in a TreeMap, so groups come out in
                        // natural key order. Within a group they keep reply order, pay before
                        // public. Each group gives one header row followed by its detail rows. For
                        // example, groups "B" (two items) and "A" (one item) become: A header, A
                        // item, B header, B item, B item.
                        val sortedRecipients =
                            TreeMap<Any, Any>()
                        if (!activeRecipients!!.isEmpty()) {
                            for (item in activeRecipients!!) {
                                sortedRecipients[item.group] =
                                    ArrayList<RecipientListItem>()
                                Log.i("PAYMENTS", "Recipient: " + item.name + ": " + item.recipientType)
                            }
                            for (item in activeRecipients!!) {
                                @Suppress("UNCHECKED_CAST")
                                (sortedRecipients[item.group] as ArrayList<RecipientListItem>).add(item)
                            }
                        }
                        // Now build up the consolidated list
                        val entries = sortedRecipients.entries.iterator()
                        var header = ""
                        while (entries.hasNext()) {
                            val entry =
                                entries.next()
                            // Keys are unique. A new header is skipped only when two keys differ
                            // just by letter case, and their items then sit under one header.
                            if (!header.equals(entry.key as String, ignoreCase = true)) {
                                header = entry.key as String
                                val tempItem = PayRecipientHeader()
                                tempItem.setHeader(header)
                                headerItems.add(tempItem)
                            }

                            // Get the list of recipients items in this group
                            val groupItems = entry.value
                            if (groupItems != null) {
                                @Suppress("UNCHECKED_CAST")
                                for (item in groupItems as ArrayList<RecipientListItem>) {
                                    val tempItem = PayRecipientDetail()
                                    tempItem.setItem(item)
                                    headerItems.add(tempItem)
                                }
                            }

                            // Remove the group from the map so it is not added twice
                            entries.remove()
                        }
                        limits.visibility = View.INVISIBLE
                        val locale = Locale.getDefault()
                        val amtFormatter = NumberFormat.getCurrencyInstance(
                            if (AccountsActivity.loggedInUser.idd == 27) Locale("en", "ZA") else locale
                        )
                        amtFormatter.maximumFractionDigits = 0
                        amtFormatter.minimumFractionDigits = 0
                        amtFormatter.roundingMode = RoundingMode.FLOOR
                        // A new adapter makes the spinner select its first row, which then runs
                        // selectRecipient. The explicit setSelection calls below override that
                        // choice.
                        recipientAdapter = PayRecipientByGroupAdapter(context, headerItems)
                        recipientList.adapter = recipientAdapter
                        recipientList.setPopupBackgroundResource(R.drawable.spinner_popup_background)
                        if (headerItems.isEmpty()) {
                            thisActivity!!.findViewById<View>(R.id._arrow).visibility = View.GONE
                            toRecipientImage.setImageDrawable(addUser)
                            toRecipientImage.scaleX = 0.3f
                            toRecipientImage.scaleY = 0.3f
                        } else {
                            thisActivity!!.findViewById<View>(R.id._arrow).visibility = View.VISIBLE
                        }
                        // Groups are sorted in natural, case-sensitive string order for the
                        // recipient editor and other readers of this companion list.
                        recipientGroups = response.recipientGroups
                        Collections.sort(recipientGroups!!) { s2, s3 -> s2.compareTo(s3) }
                        request!!.recipientType == RecipientType.PAY_RECIPIENT
                        // After the list is built, a waiting name (from create) or account (from
                        // drag) selects the matching row. Names match only detail rows, and
                        // accounts match on account number.
                        if (recipient != null || !TextUtils.isEmpty(addedRecipientName)) {
                            if (!TextUtils.isEmpty(addedRecipientName)) {
                                Log.w("PAYMENTS", "Inside if on 1410")
                                for (i in headerItems.indices) {
                                    if (headerItems[i].name == addedRecipientName
                                        && !headerItems[i].isHeader
                                    ) {
                                        Log.e("PAYMENTS", "Setting recipient on 1433")
                                        // Both name holders are cleared once used, so later
                                        // reloads do not jump back to this row. If no row matches
                                        // they stay set.
                                        recipientList.setSelection(i)
                                        recipientName = ""
                                        addedRecipientName = ""
                                        break
                                    }
                                }
                            } else {
                                Log.w("PAYMENTS", "Inside if on 1421")
                                var isInList = false
                                for (i in headerItems.indices) {
                                    // recipient here is this task's own ProfileAccount, not the
                                    // companion RecipientListItem. Its accountid is compared with
                                    // each detail row's account number.
                                    if (headerItems[i].isHeader || headerItems[i].recipient
                                            .accountNumber != recipient!!.accountid.toLong()
                                    ) {
                                        continue
                                    }
                                    Log.e("PAYMENTS", "Setting recipient on 1444")
                                    recipientList.setSelection(i)
                                    toRecipientImage.postInvalidate()
                                    recipientName = ""
                                    addedRecipientName = ""
                                    recipient = null
                                    toAccount.tag = headerItems[i]
                                    isInList = true
                                    break
                                }
                                // The dragged account is not yet a pay recipient. The dialog
                                // offers to open the create screen with that account passed as
                                // "recipient", and its result reloads the lists through
                                // CREATE_RECIPIENT.
                                if (!isInList) {
                                    Log.e(
                                        "PAYMENTS",
                                        "Recipient not yet in recipientList - need to be added!"
                                    )
                                    AlertDialog.Builder(
                                        thisActivity!!, R.style.ZeroAlertDialogStyleNew
                                    ).setTitle("Create pay recipient")
                                        .setMessage(
                                            String.format(
                                                "%s is not an active pay recipient yet. Do you want to add a new recipient?",
                                                recipient!!.name
                                            )
                                        )
                                        .setPositiveButton(
                                            "Create"
                                        ) { _: DialogInterface?, _: Int ->
                                            val addRecipient = Intent(
                                                thisActivity, AddPayeeDetailsActivity::class.java
                                            )
                                            addRecipient.putExtra(
                                                "profileAccount", fromAccount!!.accountid
                                            ).setAction("za.co.torbeto.newrecipient").putExtra(
                                                "recipient", recipient
                                            )
                                            if (thisActivity!!.resultHandler != null) {
                                                thisActivity!!.requestCode = CREATE_RECIPIENT
                                                thisActivity!!.resultHandler!!.launch(addRecipient)
                                            }
                                        }
                                        .setNegativeButton(
                                            "Cancel"
                                        ) { dialog: DialogInterface, _: Int ->
                                            dialog.dismiss()
                                        }.create().show()
                                }
                            }
                        }
                    }
                } else {
                    // Any non-success code, including the synthetic BAD_GATEWAY, TIMED_OUT and
                    // IO_ERROR responses, is shown as a short toast with its code and message.
                    val err = String.format(
                        "Error: [%s] %s", response.getErrorCode(), response.getErrorCodeMessage()
                    )
                    Toast.makeText(context, err, Toast.LENGTH_SHORT).show()
                }
            } catch (nullPointer: NullPointerException) {
                // A null anywhere in handling, such as an empty reply parsed to null, starts the
                // login screen in a new task and closes this activity.
                nullPointer.printStackTrace()
                val upDialog = Intent(context, LoginActivity::class.java)
                upDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(upDialog)
                Toast.makeText(context, "You logon timed out - please log on again", Toast.LENGTH_SHORT).show()
                thisActivity!!.finish()
            }
            wagnBietjie.visibility = View.GONE
        }
    }

    /**
     * Fetches the fee catalogue for the from-account's customer and account number, with product
     * type ALL_NOTIFICATIONS. On success it rebuilds transactionFees with one SMS or EMAIl
     * TransactionFee for each matching entry. Unlike GetRecipients, every non-200 code here
     * becomes a JSON error response.
     */
    private class GetFeesCall internal constructor(context: Context) :
        BackgroundTask(context) {
        private var urlStr: String? = null
        var fRequest: GeneralFeeRequest = GeneralFeeRequest()
        private var response: GeneralFeeResponse? = null

        override fun startInBackground(vararg args: Any): Any {
            val output = ByteArrayOutputStream()
            val body: String
            val call: HttpsURLConnection
            val connection: DataOutputStream
            var thisChar: Int
            val content = StringBuilder()
            urlStr = args[0].toString()
            val gson = GsonHelper.customGson
            fRequest.setDeviceInfo(
                ZeroPreferences.getPhoenixDeviceInfo(
                    AccountsActivity.loggedInUser.telNumber,
                    AccountsActivity.loggedInUser.idd.toString(),
                    thisActivity!!
                )
            )
            fRequest.setCustomerId(fromAccount!!.customerid)
            fRequest.setAccountNumber(fromAccount!!.accountid)
            fRequest.setTransactionProductType(TransactionProductType.ALL_NOTIFICATIONS)
            // The request is filled in the background from companion state, so fromAccount must be
            // set, which onCreate ensures before starting this task.
            body = gson.toJson(fRequest)

            Log.w("PAYMENTS", "Data to submit: $body")
            println(body)
            try {
                if (body.isNotEmpty()) {
                    output.write(body.trim { it <= ' ' }.toByteArray(StandardCharsets.UTF_8))
                }
                println("Connecting to " + args[0].toString())
                val urlToCall = URL(args[0].toString())
                call = urlToCall.openConnection() as HttpsURLConnection
                call.setRequestProperty(
                    "Content-Type",
                    "application/json; charset=UTF-8"
                )
                call.setRequestProperty(
                    "Content-Language",
                    "en-US,en;q=0.5"
                )
                call.setRequestProperty("accept-encoding", "gzip,deflate")
                call.setRequestProperty("X-Environment", "android")
                // The server certificate is checked against the host being connected to
                call.hostnameVerifier = HostnameVerifier { hostname, session ->
                    val hv =
                        HttpsURLConnection.getDefaultHostnameVerifier()
                    Log.w(
                        "HNV", "HostNameVerifier! " + hv
                            .verify(hostname, session)
                    )
                    hv.verify(hostname, session)
                }
                call.setRequestProperty("Content-Encoding", "gzip")
                val postDataLength = output.toByteArray().size
                call.requestMethod = "POST"
                call.setRequestProperty("Content-Length", Integer.toString(postDataLength))
                call.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken)
                call.connectTimeout = 15000
                call.readTimeout = 15000
                call.useCaches = false
                call.doInput = true
                call.doOutput = true
                call.connect()
                connection = DataOutputStream(call.outputStream)
                connection.write(output.toByteArray())
                connection.flush()
                val responseCode = call.responseCode
                // A 200 reply is read as text, 502 becomes BAD_GATEWAY, and any other code becomes
                // NETWORK_ERROR with the HTTP code and message.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    val `in`: Reader
                    if ("gzip" == call.contentEncoding) {
                        `in` = InputStreamReader(GZIPInputStream(call.inputStream))
                        println("Reading gzip data.....")
                    } else {
                        println("Reading not zipped data...")
                        `in` = InputStreamReader(call.inputStream)
                    }
                    while (`in`.read().also { thisChar = it } != -1) {
                        content.append(thisChar.toChar())
                    }
                    `in`.close()
                } else if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
                    val errorResponse =
                        GeneralFeeResponse()
                    errorResponse.setErrorCode(ErrorCode.BAD_GATEWAY)
                    errorResponse.setErrorCodeMessage(
                        String.format(
                            "[%s] %s", call.responseCode,
                            call.responseMessage
                        )
                    )
                    response = errorResponse
                    content.append(gson.toJson(errorResponse))
                } else {
                    val errorResponse =
                        GeneralFeeResponse()
                    errorResponse.setErrorCode(ErrorCode.NETWORK_ERROR)
                    errorResponse.setErrorCodeMessage(
                        String.format(
                            "[%s] %s", call.responseCode,
                            call.responseMessage
                        )
                    )
                    response = errorResponse
                    content.append(gson.toJson(errorResponse))
                }
                call.disconnect()
            } catch (te: SocketTimeoutException) {
                val errorResponse =
                    GeneralFeeResponse()
                errorResponse.setErrorCode(ErrorCode.TIMED_OUT)
                errorResponse.setErrorCodeMessage(
                    String.format(
                        "[%s] %s", 1960,
                        te.localizedMessage
                    )
                )
                response = errorResponse
                content.append(gson.toJson(errorResponse))
            } catch (e: IOException) {
                val errorResponse =
                    GeneralFeeResponse()
                errorResponse.setErrorCode(ErrorCode.IO_ERROR)
                errorResponse.setErrorCodeMessage(
                    String.format(
                        "[%s] %s", 1966,
                        e.localizedMessage
                    )
                )
                response = errorResponse
                content.append(gson.toJson(errorResponse))
            }
            return content
        }

        override fun onPostExecute(s: Any) {
            val st = s.toString()
            Log.e(TAG, st)
            response =
                GsonHelper.customGson.fromJson(
                    st,
                    GeneralFeeResponse::class.java
                )
            // Success is checked against the enum ordinal, as in GetRecipients.
            if (response!!.getErrorCode() == ErrorCode.SUCCESS.ordinal) {
                val statementFeeArray = response!!.feeStringDetailsList
                // transactionFees is replaced, not merged. Entries of any product type other than
                // SMS or email notification are ignored. On failure the previous list stays and a
                // long toast shows the code and message.
                transactionFees = ArrayList()
                for (statementFee in statementFeeArray) {
                    if (statementFee.transactionProductType == TransactionProductType.SMS_NOTIFICATION) {
                        val sms =
                            TransactionFee()
                        sms.setFeeType(FeeType.SMS)
                        sms.setAmount(statementFee.feeInformation.value)
                        sms.setDescription(statementFee.feeInformation.feeName)
                        transactionFees!!.add(sms)
                        Log.e(TAG, "SMS ADDED")
                    } else if (statementFee.transactionProductType == TransactionProductType.EMAIL_NOTIFICATION) {
                        val email =
                            TransactionFee()
                        email.setFeeType(FeeType.EMAIl)
                        email.setAmount(statementFee.feeInformation.value)
                        email.setDescription(statementFee.feeInformation.feeName)
                        transactionFees!!.add(email)
                        Log.e(TAG, "EMAIL ADDED")
                    }
                }
            } else {
                val msg = String.format(
                    "[%s] %s", response!!.getErrorCode(),
                    response!!.getErrorCodeMessage()
                )
                Toast.makeText(thisActivity, msg, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Checks the typed reference with the server for a public recipient before payment. Reference,
     * user id and device info are captured at construction, so edits made while it runs are not
     * sent. On success it builds the confirm intent. On failure it sets the server message as the
     * reference field's error and focuses it.
     */
    private inner class ValidateSARSReference(private val context: Context) : BackgroundTask(context) {
        private var action: String? = null
        private val request: PublicRecipientRefValidatorRequest = PublicRecipientRefValidatorRequest()

        init {
            request.setDeviceInfo(
                ZeroPreferences.getPhoenixDeviceInfo(
                    AccountsActivity.loggedInUser.telNumber,
                    AccountsActivity.loggedInUser.idd.toString(),
                    thisActivity!!
                )
            )
            request.setUserId(AccountsActivity.loggedInUser.userID)
            request.setReference(reference.text.toString().trim { it <= ' ' })
        }

        override fun startInBackground(vararg args: Any): Any {
            val output: DataOutputStream
            val call: HttpURLConnection
            var stringBuilder = StringBuilder()
            var char: Int
            // Arguments are the public recipient id, converted through its string form to Long,
            // and the recipient type.
            request.setPublicRecipientId(args[0].toString().toLong())
            request.setRecipientType(args[1] as RecipientType)
            val gson = GsonHelper.customGson
            val body = gson.toJson(request)
            Log.d(TAG, body)
            try {
                sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(thisActivity!!)
                // MAIN_URL is lower-cased and replaced by the matching environment base. With no
                // match the lower-cased MAIN_URL itself serves as the base.
                var DEFAULT_URL = sharedPreferences!!.getString(
                    "MAIN_URL", resources.getString(R.string.service_baseURL)
                )!!.lowercase(
                    Locale.getDefault()
                )
                if (DEFAULT_URL.lowercase(Locale.getDefault()).contains("dev02.")) {
                    DEFAULT_URL = thisActivity!!.resources.getString(R.string.service_phoenix_baseURL)
                } else if (DEFAULT_URL.lowercase(Locale.getDefault()).contains("api-qa.")) {
                    DEFAULT_URL = thisActivity!!.resources.getString(R.string.service_phoenix_qaURL)
                } else if (DEFAULT_URL.lowercase(Locale.getDefault()).contains("api.")) {
                    DEFAULT_URL = thisActivity!!.resources.getString(R.string.service_phoenix_prodURL)
                } else if (DEFAULT_URL.lowercase(Locale.getDefault()).contains("int01.")) {
                    DEFAULT_URL = thisActivity!!.resources.getString(R.string.service_phoenix_intURL)
                }

                // Set up validation call
                val lastRequest = DEFAULT_URL + resources.getString(R.string.url_phoenix_sars_validate)
                Log.v(TAG, "Connecting to: $lastRequest")
                // This call uses a plain HttpURLConnection and sends the body uncompressed.
                // Content-Length counts the same trimmed bytes that are written below.
                call = URL(lastRequest).openConnection() as HttpURLConnection
                call.setRequestProperty(
                    "Content-Type",
                    "application/json; charset=UTF-8"
                )
                call.setRequestProperty(
                    "Accept-Encoding", "gzip,deflate"
                )
                val postDataLength = body.trim { it <= ' ' }.toByteArray().size
                call.requestMethod = "POST"
                call.setRequestProperty("Content-Language", "en-US")
                call.setRequestProperty("Content-Length", Integer.toString(postDataLength))
                call.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken)
                call.connectTimeout = 15000
                call.readTimeout = 15000
                call.useCaches = false
                call.doInput = true
                call.doOutput = true
                call.connect()
                output = DataOutputStream(call.outputStream)
                output.write(body.trim { it <= ' ' }.toByteArray())
                output.flush()
                val responseCode = call.responseCode
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    val `in`: Reader
                    if ("gzip" == call.contentEncoding) {
                        `in` = InputStreamReader(GZIPInputStream(call.inputStream))
                        Log.i(TAG, "Reading gzip data.....")
                    } else {
                        Log.i(TAG, "Reading not zipped data...")
                        `in` = InputStreamReader(call.inputStream)
                    }
                    while (`in`.read().also { char = it } != -1) {
                        stringBuilder.append(char.toChar())
                    }
                    `in`.close()
                } else if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
                    val response = StandardResponse()
                    response.setErrorCode(ErrorCode.BAD_GATEWAY)
                    response.setErrorCodeMessage(call.responseMessage)
                    stringBuilder = StringBuilder(gson.toJson(response))
                } else {
                    // Codes other than 200 and 502 leave the builder empty.
                    Log.e(TAG, call.responseMessage + " (" + call.responseCode + ")")
                }
                call.disconnect()
            } catch (e: IOException) {
                e.printStackTrace()
                val response = StandardResponse()
                response.setErrorCode(ErrorCode.IO_ERROR)
                response.setErrorCodeMessage(
                    String.format(
                        "[%s] %s", 2436,
                        e.message
                    )
                )
                stringBuilder = StringBuilder(gson.toJson(response))
            }
            return stringBuilder.toString()
        }

        override fun onPostExecute(result: Any) {
            Log.w(TAG, result.toString())
            val gson = GsonHelper.customGson
            val err = gson.fromJson(result.toString(), StandardResponse::class.java)
            // Success here is compared with ErrorCode.SUCCESS.code, not with the ordinal the other
            // tasks use.
            if (err.getErrorCode() == ErrorCode.SUCCESS.code) {
                val confirmIntent = Intent(thisActivity, PaymentsConfirmAndThankyouActivity::class.java)
                // The same extras as the direct submit path, but an empty reference is sent empty,
                // without the default text.
                confirmIntent.action = this@PaymentsActivity.intent.action
                confirmIntent.putExtra("payFrom", fromAccTitle.text.toString()).putExtra(
                    "profileAccount", fromAccount!!.accountid
                ).putExtra(
                    "payAmount", amount.text.toString().trim { it <= ' ' }.replace(
                        "\\s".toRegex(), ""
                    ).replace("R", "").toDouble()
                ).putExtra(
                    "recipient", recipient
                ).putExtra(
                    "recipientImageId",
                    if (pipOwnerImage!!.imageId != null) pipOwnerImage!!.imageId else "defaultPerson"
                ).putExtra(
                    "recipientDisplayName", pipOwnerName!!.text.toString()
                ).putExtra(
                    "recipientDisplayTitle", pipOwnerTitle!!.text.toString()
                ).putExtra(
                    "reference", reference.text.toString()
                ).putExtra(
                    "payAndClearNow", quickPay.isChecked and (payAndClearNow.visibility == View.VISIBLE)
                ).putExtra(
                    "fees", fees as Serializable
                )
                Log.w("ON_SUBMIT", String.format("%s", confirmIntent.getDoubleExtra("payAmount", 0.0)))
                startActivity(confirmIntent)
                PaymentsConfirmAndThankyouActivity.setAttachments(attachments)
            } else {
                val err1 = String.format(
                    "[%s] %s",
                    err.getErrorCode(),
                    err.getErrorCodeMessage()
                )
                Log.e(TAG, err1)
                reference.error = err.getErrorCodeMessage()
                reference.requestFocus()
            }
        }
    }

    /**
     * Turns a picked or captured file into an AttachmentFile. Content URIs go through the content
     * resolver: PDFs are copied into the private image folder with page one as a thumbnail, and
     * images are decoded by Glide. Camera files are decoded from photoFile. Images are rotated by
     * EXIF orientation, re-encoded as JPEG and saved under their name. onPostExecute formats the
     * size and adds the file.
     */
    private inner class GetImage internal constructor(private val context: Context) : BackgroundTask(context) {
        private var imageBytes: ByteArray? = null
        private var imageUri: Uri? = null
        private var fileName: String? = null
        private var newFile: AttachmentFile? = null

        /**
         * Built on the main thread in onActivityResult, so the overlay can be shown before the
         * background work starts.
         */
        init {
            wagnBietjie.visibility = View.VISIBLE
        }

        /**
         * Keeps only the last element of the name. It throws IOException when the file's canonical
         * parent is not the directory, as with "." or "..". A null name becomes a file called
         * "null".
         */
        private fun attachmentFile(directory: File, name: String?): File {
            val file = File(directory, File(name.toString()).name)
            if (file.canonicalFile.parentFile != directory.canonicalFile) {
                throw IOException("Invalid attachment name: $name")
            }
            return file
        }

        override fun startInBackground(vararg args: Any): Any {
            newFile = AttachmentFile()
            var fileOutputStream: BufferedOutputStream? = null
            var fileDescriptor: ParcelFileDescriptor? = null
            var pdfRenderer: PdfRenderer? = null
            try {
                imageUri = args[0] as Uri
                Log.e("IMAGE", imageUri.toString())
                val meta = getSystemService(ACTIVITY_SERVICE) as ActivityManager
                // Low-RAM devices decode as RGB_565 (2 bytes per pixel) instead of ARGB_8888 (4),
                // halving bitmap memory. Both options skip Glide's memory and disk caches.
                val options = if (meta.isLowRamDevice) {
                    RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .format(DecodeFormat.PREFER_RGB_565)
                        .skipMemoryCache(true)
                } else {
                    RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .skipMemoryCache(true)
                }
                var orientationFromMeta = 0
                var image: Bitmap? = null
                // A URI with an authority came from the file picker. The camera URI built in
                // onActivityResult has none.
                if (imageUri!!.authority != null) {
                    try {
                        // If reading EXIF fails, the IOException is logged and orientation stays
                        // 0, which matches no rotation case.
                        contentResolver.openInputStream(imageUri!!).use { inputStream ->
                            orientationFromMeta = ExifInterface(inputStream!!).getAttributeInt(
                                ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL
                            )
                            fileName = getFileName(imageUri!!)
                            // PDFs are detected by a display name ending in "pdf", ignoring case.
                            // Other files are decoded with Glide's blocking submit().get(), which
                            // is only allowed off the main thread.
                            if (!getFileName(imageUri!!)!!.lowercase(Locale.getDefault())
                                    .endsWith("pdf")
                            ) {
                                image = Glide.with(thisActivity!!)
                                    .asBitmap()
                                    .load(imageUri)
                                    .apply(options)
                                    .submit()
                                    .get()
                            }
                            Log.e("FILENAME", "Filename from uri: $fileName")
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                } else if (photoFile!!.exists()) {
                    // Camera path: orientation is read from photoFile, and the file is decoded at
                    // full size with BitmapFactory.
                    try {
                        FileInputStream(photoFile).use { inputStream ->
                            orientationFromMeta = ExifInterface(inputStream).getAttributeInt(
                                ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL
                            )
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    fileName = photoFile!!.name
                    image = BitmapFactory.decodeFile(photoFile!!.absolutePath)
                }
                // The PDF test is repeated to choose between copying the document and encoding the
                // bitmap.
                if (imageUri!!.authority != null && getFileName(imageUri!!)!!
                        .lowercase(Locale.getDefault()).endsWith("pdf")
                ) {
                    val inputStream = contentResolver.openInputStream(imageUri!!)
                    val byteBuffer = ByteArrayOutputStream()
                    val buffer = ByteArray(1024)
                    var len: Int
                    // The whole document is read into memory in 1 KB chunks. An empty document is
                    // skipped, leaving newFile without image data.
                    while (-1 != inputStream!!.read(buffer).also { len = it }) {
                        byteBuffer.write(buffer, 0, len)
                    }
                    if (byteBuffer.size() > 0) {
                        val directory =
                            getDir(
                                resources.getString(R.string.image_folder),
                                MODE_PRIVATE
                            )
                        if (!directory.exists()) {
                            directory.mkdirs()
                        }
                        // The copy goes into a private directory named by image_folder. getDir
                        // creates it if needed.
                        val file1 = attachmentFile(directory, fileName)
                        try {
                            fileOutputStream =
                                BufferedOutputStream(FileOutputStream(file1))
                            fileOutputStream.write(byteBuffer.toByteArray())
                        } catch (exception: IOException) {
                            exception.printStackTrace()
                        } finally {
                            if (fileOutputStream != null) {
                                try {
                                    fileOutputStream.close()
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                }
                            }
                        }
                        try {
                            fileDescriptor =
                                contentResolver.openFileDescriptor(imageUri!!, "r")
                            if (fileDescriptor != null) {
                                pdfRenderer = PdfRenderer(fileDescriptor)
                                // Only page one is rendered, into a white-filled bitmap of the
                                // page's size, and becomes a JPEG thumbnail at quality 100. The
                                // image data keeps the full PDF bytes.
                                if (pdfRenderer.pageCount > 0) {
                                    val pdfPage = pdfRenderer.openPage(0)
                                    val bitmap = Bitmap.createBitmap(
                                        pdfPage.width, pdfPage.height, Bitmap.Config.ARGB_8888
                                    )
                                    val canvas = Canvas(bitmap)
                                    canvas.drawColor(Color.WHITE)
                                    canvas.drawBitmap(bitmap, 0f, 0f, null)
                                    pdfPage.render(
                                        bitmap, null, null,
                                        PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY
                                    )
                                    val thumb =
                                        ByteArrayOutputStream()
                                    bitmap.compress(
                                        Bitmap.CompressFormat.JPEG, 100, thumb
                                    )
                                    // No display name is set here. onPostExecute takes it from the
                                    // saved file's name.
                                    newFile!!.setImageData(byteBuffer.toByteArray())
                                    newFile!!.setFile(file1)
                                    newFile!!.setThumbNail(thumb.toByteArray())
                                    newFile!!.setUri(imageUri)
                                    newFile!!.setSize(byteBuffer.size().toLong())
                                    println("Thumbnail size: " + thumb.size())
                                    println("FileName: " + thumb.size())
                                }
                            } else {
                                println("fileDescriptor is null")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            // Descriptor and renderer are closed whatever happened, and errors
                            // while closing are ignored.
                            try {
                                fileDescriptor?.close()
                            } catch (e: Exception) {
                            }
                            try {
                                pdfRenderer?.close()
                            } catch (e: Exception) {
                            }
                        }
                    }
                } else {
                    // Only the three rotation values are handled. Normal and mirrored orientations
                    // keep the bitmap as it is. For example, ROTATE_90 turns a 4000x3000 photo
                    // into 3000x4000.
                    when (orientationFromMeta) {
                        ExifInterface.ORIENTATION_ROTATE_180 -> image = rotateImage(image!!, 180f)
                        ExifInterface.ORIENTATION_ROTATE_90 -> image = rotateImage(image!!, 90f)
                        ExifInterface.ORIENTATION_ROTATE_270 -> image = rotateImage(image!!, 270f)
                    }
                    val byteArrayOutputStream =
                        ByteArrayOutputStream()
                    // If decoding produced no bitmap, this throws. The outer catch then returns
                    // newFile without image data, and onPostExecute reports that the file cannot
                    // be attached.
                    image!!.compress(
                        Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream
                    )
                    imageBytes = byteArrayOutputStream.toByteArray()
                    val directory =
                        getDir(
                            resources.getString(R.string.image_folder),
                            MODE_PRIVATE
                        )
                    if (!directory.exists()) {
                        directory.mkdirs()
                    }
                    Log.e("PAYMENTS", "File name on 1789: $fileName")
                    // fileName is either the camera file name or the provider's display name, and
                    // attachmentFile strips any path parts from it.
                    val file = attachmentFile(directory, fileName)
                    try {
                        fileOutputStream =
                            BufferedOutputStream(FileOutputStream(file))
                        fileOutputStream.write(imageBytes)
                    } catch (exception: IOException) {
                        exception.printStackTrace()
                    } finally {
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }
                    }
                    newFile!!.setFile(file)
                    newFile!!.setImageData(imageBytes)
                    newFile!!.setDisplayName(fileName)
                    newFile!!.setSize(imageBytes!!.size.toLong())
                    // For images the thumbnail holds the same JPEG bytes as the data.
                    newFile!!.setThumbNail(imageBytes)
                    newFile!!.setUri(imageUri)
                }
            } catch (e: Exception) {
                // On any failure the overlay is hidden on the UI thread and the partly filled
                // newFile is still returned.
                e.printStackTrace()
                runOnUiThread { wagnBietjie.visibility = View.GONE }
            }
            return newFile!!
        }

        /**
         * Without image data the loading animation and overlay are cleared and a toast is shown.
         * Otherwise the size is shown in 1000-based units with one decimal and a dot: 250,000
         * bytes give "250.0kb" and 2,500,000 give "2.5Mb".
         */
        override fun onPostExecute(result: Any) {
            Log.d(TAG, result.toString())
            val atch = result as AttachmentFile
            if (atch.imageData == null) {
                val loadingPanel = findViewById<ImageView>(R.id.loadingdocs)
                Glide.with(thisActivity!!).clear(loadingPanel)
                loadingPanel.visibility = View.GONE
                wagnBietjie.visibility = View.GONE
                Toast.makeText(thisActivity, "Unable to attach this file", Toast.LENGTH_LONG).show()
                return
            }
            val attachment = Attachment()
            // Both image and PDF paths set a file, and the fallback name covers a missing one.
            if (atch.file != null && atch.file.name != null) {
                attachment.setName(atch.file.name)
            } else {
                attachment.setName("Attachment")
            }
            attachment.setImageBytes(atch.imageData)
            // Sizes above 1,000,000 bytes switch to the megabyte divider and label.
            var divider = 1000f
            var pattern = "kb"
            var fileSize = atch.imageData.size.toFloat()
            Log.w(TAG, "Filesize as float $fileSize")
            if (atch.imageData.size > 1000000) {
                divider = 1000000f
                pattern = "Mb"
            }
            fileSize /= divider
            val sizeFormatter = NumberFormat.getNumberInstance(
                Locale.getDefault()
            )
            sizeFormatter.minimumFractionDigits = 1
            sizeFormatter.maximumFractionDigits = 1
            sizeFormatter.minimumIntegerDigits = 1
            Log.w(TAG, "Filesize as float after sum $fileSize")
            val displaySize = StringBuilder()
            Log.w(TAG, "Filesize after formatting " + sizeFormatter.format(fileSize.toDouble()))
            displaySize.append(sizeFormatter.format(fileSize.toDouble()).replace(",".toRegex(), "."))
                .append(pattern)
            Log.e(TAG, "File length:- " + atch.imageData.size)
            atch.setDisplaySize(displaySize.toString())
            atch.setDisplayName(atch.file.name)
            attachments!!.add(atch)
            // A new adapter is built for every added file rather than notifying the existing one.
            attachmentsView!!.adapter = PaymentsAttachmentAdapter(thisActivity!!, attachments!!)
            attachmentsView!!.invalidate()
            Log.e(TAG, "Setting counter: " + attachments!!.size)
            val loadingPanelonPayments = findViewById<ImageView>(R.id.loadingdocs)
            Glide.with(thisActivity!!).clear(loadingPanelonPayments)
            loadingPanelonPayments.visibility = View.GONE
            wagnBietjie.visibility = View.GONE
        }
    }

    /**
     * Builds an AttachmentFile straight from a content URI. Size and name come from the provider.
     * Images become a 90x127 dp thumbnail at JPEG quality 10. PDFs have page one scaled into the
     * same box at JPEG quality 90 and are given a temporary file in cacheDir.
     */
    private inner class GetAttachmentFile(private val context: Context) : BackgroundTask(context) {
        private var newFile: AttachmentFile? = null
        private var uri: Uri? = null

        override fun startInBackground(vararg args: Any): Any {
            uri = args[0] as Uri
            newFile = AttachmentFile()
            val mimeType = contentResolver.getType(uri!!)
            val uriString = uri!!.path
            Log.w(TAG, "Type: $mimeType")
            Log.w(TAG, "Name: $uriString")
            // The provider query gives the display name and size. The File built from the name
            // serves as a label, not a real path.
            val cursor =
                contentResolver.query(uri!!, null, null, null, null)
            val nameColumnIndex =
                cursor!!.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            val sizeColumnIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
            cursor.moveToFirst()
            Log.w(TAG, cursor.getString(nameColumnIndex))
            Log.w(TAG, cursor.getLong(sizeColumnIndex).toString())
            newFile!!.setSize(cursor.getLong(sizeColumnIndex))
            newFile!!.setUri(uri)
            newFile!!.setFile(File(cursor.getString(nameColumnIndex)))
            cursor.close()
            // The thumbnail box in pixels is 90x127 dp times density, for example 270x381 px at
            // density 3.
            val pw = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 90f,
                resources.displayMetrics
            )
            val ph = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 127f,
                resources.displayMetrics
            )
            // The provider must report a MIME type. Types that are neither image nor PDF get no
            // image data.
            if (mimeType!!.startsWith("image")) {
                try {
                    val bitmapA = BitmapFactory.decodeStream(
                        contentResolver.openInputStream(uri!!)
                    )
                    val width = bitmapA.width
                    val height = bitmapA.height
                    val matrix = Matrix()
                    // Width and height are scaled independently, so the image is stretched to fill
                    // the box whatever its aspect ratio.
                    matrix.postScale(pw / width, ph / height)
                    val alteredBitmap = Bitmap.createBitmap(bitmapA, 0, 0, width, height, matrix, false)
                    val bos = ByteArrayOutputStream()
                    alteredBitmap.compress(Bitmap.CompressFormat.JPEG, 10, bos)
                    newFile!!.setImageData(bos.toByteArray())
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }
            } else if (mimeType.equals("application/pdf", ignoreCase = true)) {
                try {
                    val fileDescriptor =
                        contentResolver.openFileDescriptor(uri!!, "r")
                    if (fileDescriptor != null) {
                        val now = Date()
                        // createTempFile puts random characters between this timestamp prefix and
                        // ".pdf", so each name is unique.
                        val randomFileName = DateFormat.format("yyyyMMddHHmmss", now).toString() + "."
                        val file = File.createTempFile(randomFileName, ".pdf", cacheDir)
                        val pdfRenderer = PdfRenderer(fileDescriptor)
                        if (pdfRenderer.pageCount > 0) {
                            val pdfPage = pdfRenderer.openPage(0)
                            val pdfWidth = pdfPage.width
                            val pdfHeight = pdfPage.height
                            val activityManager =
                                getSystemService(ACTIVITY_SERVICE) as ActivityManager
                            val bitmap =
                                Bitmap.createBitmap(pdfWidth, pdfHeight, Bitmap.Config.ARGB_8888)
                            pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                            val matrix = Matrix()
                            matrix.postScale(pw / pdfWidth, ph / pdfHeight)
                            val scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, pdfWidth, pdfHeight, matrix, false)
                            val thumb = ByteArrayOutputStream()
                            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, thumb)
                            newFile!!.setImageData(thumb.toByteArray())
                            newFile!!.setFile(file)
                            println("Thumbnail size: " + thumb.size())
                            if (!file.exists()) {
                                val inputStream = contentResolver.openInputStream(uri!!)
                                val outputStream =
                                    FileOutputStream(file)
                                val buf = ByteArray(1024)
                                var len: Int
                                while (inputStream!!.read(buf).also { len = it } != -1) {
                                    outputStream.write(buf, 0, len)
                                }
                                inputStream.close()
                                outputStream.close()
                            }
                        }
                    } else {
                        println("fileDescriptor is null")
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            return newFile!!
        }

        /**
         * Adds the file built in the background, whatever the result argument holds, then rebuilds
         * the adapter.
         */
        override fun onPostExecute(result: Any) {
            attachments!!.add(newFile!!)
            attachmentsView!!.adapter = PaymentsAttachmentAdapter(thisActivity!!, attachments!!)
            attachmentsView!!.invalidate()
            Log.e(TAG, "Setting counter: " + attachments!!.size)
            wagnBietjie.visibility = View.GONE
        }
    }

    /**
     * Looks up the selected recipient's account owner with a QR-pay query that includes image
     * bytes. It then fills the owner panel's name, saves the owner and tile images as .bmp files
     * in the private image folder, and shows them on the owner panel and the recipient tile.
     */
    private inner class GetOwnerImage internal constructor(context: Context) : BackgroundTask(context) {
        private var request: QrPayQueryRequest? = null
        private var url: String? = null
        private var response: QrPayQueryResponse? = null
        /**
         * Captured when selectRecipient creates the task. onPostExecute compares it by identity
         * with the current selection.
         */
        private val ownerRecipient = recipient

        override fun startInBackground(vararg args: Any): Any {
            request = args[1] as QrPayQueryRequest
            url = args[0].toString()
            val output = ByteArrayOutputStream()
            val body: String
            val call: HttpsURLConnection
            val connection: DataOutputStream
            var thisChar: Int
            val content = StringBuilder()
            val gson = GsonHelper.customGson
            body = gson.toJson(request)

            Log.w("PAYMENTS", "Data to submit: $body")
            println(body)
            try {
                if (body.isNotEmpty()) {
                    output.write(body.trim { it <= ' ' }.toByteArray(StandardCharsets.UTF_8))
                }
                println("Connecting to " + args[0].toString())
                val urlToCall = URL(args[0].toString())
                call = urlToCall.openConnection() as HttpsURLConnection
                call.setRequestProperty(
                    "Content-Type",
                    "application/json; charset=UTF-8"
                )
                call.setRequestProperty(
                    "Content-Language",
                    "en-US,en;q=0.5"
                )
                call.setRequestProperty("accept-encoding", "gzip,deflate")
                call.setRequestProperty("X-Environment", "android")
                // The server certificate is checked against the host being connected to
                call.hostnameVerifier = HostnameVerifier { hostname, session ->
                    val hv =
                        HttpsURLConnection.getDefaultHostnameVerifier()
                    Log.w(
                        "HNV", "HostNameVerifier! " + hv
                            .verify(hostname, session)
                    )
                    hv.verify(hostname, session)
                }
                call.setRequestProperty("Content-Encoding", "gzip")
                val postDataLength = output.toByteArray().size
                call.requestMethod = "POST"
                call.setRequestProperty("Content-Length", Integer.toString(postDataLength))
                call.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken)
                call.connectTimeout = 15000
                call.readTimeout = 15000
                call.useCaches = false
                call.doInput = true
                call.doOutput = true
                call.connect()
                connection = DataOutputStream(call.outputStream)
                connection.write(output.toByteArray())
                connection.flush()
                val responseCode = call.responseCode
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    val `in`: Reader
                    if ("gzip" == call.contentEncoding) {
                        `in` = InputStreamReader(GZIPInputStream(call.inputStream))
                        println("Reading gzip data.....")
                    } else {
                        println("Reading not zipped data...")
                        `in` = InputStreamReader(call.inputStream)
                    }
                    while (`in`.read().also { thisChar = it } != -1) {
                        content.append(thisChar.toChar())
                    }
                    `in`.close()
                } else if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
                    val errorResponse =
                        QrPayQueryResponse()
                    errorResponse.setErrorCode(ErrorCode.BAD_GATEWAY)
                    errorResponse.setErrorCodeMessage(
                        String.format(
                            "[%s] %s", call.responseCode,
                            call.responseMessage
                        )
                    )
                    response = errorResponse
                    content.append(gson.toJson(errorResponse))
                } else {
                    val errorResponse =
                        QrPayQueryResponse()
                    errorResponse.setErrorCode(ErrorCode.NETWORK_ERROR)
                    errorResponse.setErrorCodeMessage(
                        String.format(
                            "[%s] %s", call.responseCode,
                            call.responseMessage
                        )
                    )
                    response = errorResponse
                    content.append(gson.toJson(errorResponse))
                }
                call.disconnect()
            } catch (te: SocketTimeoutException) {
                val errorResponse =
                    QrPayQueryResponse()
                errorResponse.setErrorCode(ErrorCode.TIMED_OUT)
                errorResponse.setErrorCodeMessage(
                    String.format(
                        "[%s] %s", 2263,
                        te.localizedMessage
                    )
                )
                response = errorResponse
                content.append(gson.toJson(errorResponse))
            } catch (e: IOException) {
                val errorResponse =
                    QrPayQueryResponse()
                errorResponse.setErrorCode(ErrorCode.IO_ERROR)
                errorResponse.setErrorCodeMessage(
                    String.format(
                        "[%s] %s", 2268,
                        e.localizedMessage
                    )
                )
                response = errorResponse
                content.append(gson.toJson(errorResponse))
            }
            return content
        }

        override fun onPostExecute(result: Any) {
            val st = result.toString()
            Log.i("OWNERIMAGE", st)
            // Empty replies and replies for a recipient that is no longer selected are dropped.
            // runOnUiThread runs the block at once when already on the main thread.
            if (st.isNotEmpty() && ownerRecipient === recipient) {
                runOnUiThread {
                    try {
                        response =
                            GsonHelper.customGson.fromJson(
                                st,
                                QrPayQueryResponse::class.java
                            )
                        if (response!!.getErrorCode() == ErrorCode.SUCCESS.ordinal) {
                            // Businesses show their full name. Any other customer type shows name
                            // and surname.
                            if (response!!.getCustomerType() == CustomerType.BUSINESS) {
                                pipOwnerName!!.text = response!!.getFullName()
                            } else {
                                pipOwnerName!!.text = response!!.getNameAndSurname()
                            }
                            val image = response!!.getImage()
                            val tileImage = response!!.getTileImage()
                            Log.e("TILEIMAGEFILE", "TileImage found!!! " + response!!.getTileImage().getImageId())
                            // The selected recipient's image id becomes the owner's tile image id,
                            // so later selections of this row load it.
                            recipient!!.getImage()!!.setImageId(response!!.getTileImage().getImageId())
                            Log.e("TILEIMAGEFILE", "Image found!!! " + response!!.getImage().getImageId())
                            val directory =
                                getDir(resources.getString(R.string.image_folder), MODE_PRIVATE)
                            if (!directory.exists()) {
                                directory.mkdir()
                            }
                            // Images are cached as <imageId>.bmp. A file already present is reused
                            // without rewriting, and an image with no bytes is neither saved nor
                            // shown.
                            val mypath =
                                File(directory.toString() + File.separator + image.getImageId() + ".bmp")
                            val tileImgPath = File(directory, tileImage.getImageId() + ".bmp")
                            if (!mypath.exists()) {
                                if (image.getImageBytes().size > 0) {
                                    pipOwnerImage!!.post {
                                        try {
                                            // createNewFile returns false if the file appeared in
                                            // the meantime. The image then loads from that
                                            // existing file.
                                            if (mypath.createNewFile()) {
                                                val bos =
                                                    BufferedOutputStream(FileOutputStream(mypath))
                                                Log.w(
                                                    "IMAGE",
                                                    "Saving image bytes..." + image.getImageBytes() + " : " + mypath.name
                                                )
                                                bos.write(image.getImageBytes())
                                                bos.close()
                                            } else {
                                                Log.e("FILESAVE", "UNABLE TO CREATE NEW FILE!!")
                                            }
                                        } catch (e: FileNotFoundException) {
                                            e.printStackTrace()
                                        } catch (e: IOException) {
                                            e.printStackTrace()
                                        }
                                        pipOwnerImage!!.clearImage()
                                        pipOwnerImage!!.scaleType = ImageView.ScaleType.CENTER_CROP
                                        pipOwnerImage!!.setImageURL(
                                            thisActivity!!,
                                            image.getImageId(),
                                            image.isFace(),
                                            true,
                                            null
                                        )
                                        pipOwnerImage!!.postInvalidate()
                                    }
                                }
                            } else {
                                pipOwnerImage!!.clearImage()
                                pipOwnerImage!!.scaleType = ImageView.ScaleType.CENTER_CROP
                                pipOwnerImage!!.setImageURL(
                                    thisActivity!!,
                                    image.getImageId(),
                                    image.isFace(),
                                    true,
                                    null
                                )
                                pipOwnerImage!!.postInvalidate()
                            }
                            // The tile image follows the same cache rule, and the recipient tile
                            // is then drawn at 65% opacity.
                            if (!tileImgPath.exists()) {
                                if (tileImage.getImageBytes().size > 0) {
                                    toRecipientImage.post {
                                        try {
                                            if (tileImgPath.createNewFile()) {
                                                val bos =
                                                    BufferedOutputStream(FileOutputStream(tileImgPath))
                                                Log.w(
                                                    "IMAGE",
                                                    "Saving image bytes..." + tileImage.getImageBytes() + " : " + tileImgPath.name
                                                )
                                                bos.write(tileImage.getImageBytes())
                                                bos.close()
                                            } else {
                                                Log.e("FILESAVE", "UNABLE TO CREATE NEW FILE!!")
                                            }
                                        } catch (e: FileNotFoundException) {
                                            e.printStackTrace()
                                        } catch (e: IOException) {
                                            e.printStackTrace()
                                        }
                                        toRecipientImage.clearImage()
                                        toRecipientImage.setImageURL(
                                            thisActivity!!,
                                            tileImage.getImageId(),
                                            tileImage.isFace(),
                                            true,
                                            null
                                        )
                                        toRecipientImage.alpha = .65f
                                        toRecipientImage.postInvalidate()
                                    }
                                }
                            } else {
                                toRecipientImage.clearImage()
                                toRecipientImage.setImageURL(
                                    thisActivity!!,
                                    tileImage.getImageId(),
                                    tileImage.isFace(),
                                    true,
                                    null
                                )
                                toRecipientImage.scaleType = ImageView.ScaleType.CENTER_CROP
                                toRecipientImage.alpha = .65f
                                toRecipientImage.postInvalidate()
                            }
                        }
                    } catch (e: Exception) {
                        // Any failure while applying the reply, such as a missing image object, is
                        // shown as a long toast with its message.
                        Toast.makeText(
                            thisActivity,
                            "Error in code: 2358 - " + e.localizedMessage,
                            Toast.LENGTH_LONG
                        ).show()
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Holds screen state shared with the nested tasks and other screens. Views stored here are
     * rebound by each onCreate, so they point at the newest instance's layout.
     */
    companion object {
        private var CAMERA_PERMISSION: Array<String>? = null
        /**
         * Request codes for the recipient editor. They share requestCode with ATTACH_PHOTO (21)
         * and TAKE_PHOTO (23).
         */
        const val CREATE_RECIPIENT = 0
        private var FILE_PERMISSION: Array<String>? = null
        @JvmField
        var RECIPIENTS_UPDATE = "za.co.talderex.update_recipientlist"
        const val TAG = "PAYMENTS"
        const val UPDATE_RECIPIENT = 1
        @JvmField
        var activeRecipients: MutableList<RecipientListItem>? = null
        /**
         * Name of a just-created recipient waiting to be selected after the reload. It is cleared
         * once its row is found.
         */
        private var addedRecipientName: String? = null
        lateinit var amount: EditText
        private lateinit var attachCameraFAB: CustomFAB
        private lateinit var attachFileFAB: CustomFAB
        @JvmField
        var attachments: MutableList<AttachmentFile>? = null
        private lateinit var attachmentsRow: LinearLayout
        /**
         * Bank name compared with each last transaction's bank in selectRecipient. GetRecipients
         * replaces the initial value when banks load.
         */
        private var priviRo: String? = "PriviRo"
        @JvmField
        var banks: List<Bank>? = null
        private lateinit var clearNowLayout: LinearLayout
        @JvmField
        var deletedRecipients: MutableList<RecipientListItem>? = null
        private lateinit var editRecipient: RelativeLayout
        private lateinit var fromAccBalance: TextView
        private lateinit var fromAccTitle: TextView
        /**
         * Account paying out, copied from the profile in onCreate. The fee, recipient, editor and
         * confirm requests read its ids.
         */
        private var fromAccount: ProfileAccount? = null
        private lateinit var limits: TextView
        private var nonZeroOverride: BigDecimal? = null
        private lateinit var payAndClearNow: LinearLayout
        private lateinit var payAttachments: TextView
        private lateinit var payNowFeeText: TextView
        private var plus: Drawable? = null
        private lateinit var quickPay: CheckedTextView
        /**
         * Currently selected recipient row, or null for a header row. Submit, edit, GetOwnerImage
         * and ValidateSARSReference read it.
         */
        private var recipient: RecipientListItem? = null
        private var recipientAdapter: PayRecipientByGroupAdapter? = null
        private lateinit var recipientContactBar: LinearLayout
        @JvmField
        var recipientGroups: MutableList<String>? = null
        private lateinit var recipientHistory: ImageView
        private lateinit var recipientList: Spinner
        private lateinit var redoLastAmount: TextView
        private lateinit var redoLastTransaction: LinearLayout
        lateinit var reference: EditText
        private lateinit var referenceAndAmountLayout: LinearLayout
        private lateinit var referenceRow: LinearLayout
        private var sharedPreferences: SharedPreferences? = null
        @JvmField
        var supportStaff: List<SupportStaffAccountType>? = null
        /**
         * Latest PaymentsActivity instance. The static nested tasks use it as their Context,
         * launcher owner and view source.
         */
        @JvmField
        var thisActivity: PaymentsActivity? = null
        private var thisIntent: Intent? = null
        private lateinit var toAccount: TextView
        private lateinit var toAccountTitle: TextView
        private lateinit var toNotify: TextView
        private lateinit var toRecipientImage: TileImageView
        /**
         * Fee catalogue filled by GetFeesCall. Submit reads it, and it is passed to the recipient
         * editor.
         */
        @JvmField
        var transactionFees: MutableList<TransactionFee>? = null
        private var userProfile: CustomerProfile? = null
        private lateinit var wagBietjieMessage: TextView
        private lateinit var wagnBietjie: RelativeLayout

        /**
         * createBitmap with the rotation matrix recomputes the bounds so nothing is clipped, and
         * filter=true smooths the result. For 90 or 270 degrees, width and height swap.
         */
        @JvmStatic
        fun rotateImage(bitmap: Bitmap, f: Float): Bitmap {
            val matrix = Matrix()
            matrix.postRotate(f)
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
    }
}
