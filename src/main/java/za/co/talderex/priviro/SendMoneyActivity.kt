/*
 * Runs a send-money screen. The source account comes from the launching Intent and the recipient
 * from a grouped spinner; the user then adds an amount, a reference and optional photo or PDF
 * attachments before a pre-check request is sent. onCreate starts a fee lookup that chains into a
 * limits lookup, and also loads the recipient list. Each nested BackgroundTask posts JSON and
 * turns HTTP or IO failures into an error-coded response, so its onPostExecute always has JSON to
 * parse. Limits, fees, attachments, the chosen recipient and the activity itself live in companion
 * fields, and one requestCode field routes permission results, launches and returned results.
 */
package za.co.talderex.priviro

import android.Manifest
import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.TypedArray
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.webkit.MimeTypeMap
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.Button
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
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.DrawableCompat
import androidx.exifinterface.media.ExifInterface
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson

import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.nio.charset.StandardCharsets
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TreeMap
import java.util.zip.GZIPInputStream

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

import za.co.talderex.priviro.enums.ZeroIcons
import za.co.talderex.priviro.types.AttachmentFile
import za.co.talderex.priviro.types.ProfileAccount
import za.co.talderex.priviro.types.TypeOfCountry
import za.co.talderex.priviro.types.ZFees
import za.co.talderex.priviro.types.ZTileListItem
import za.co.torbeto.phoenix.common.global.account.enums.RecipientType
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile
import za.co.torbeto.phoenix.common.global.document.dto.Attachment
import za.co.torbeto.phoenix.common.global.fee.dto.FeeStringDetails
import za.co.torbeto.phoenix.common.global.fee.dto.external.GeneralFeeRequest
import za.co.torbeto.phoenix.common.global.fee.dto.external.GeneralFeeResponse
import za.co.torbeto.phoenix.common.global.friend.dto.FindFriendResponse
import za.co.torbeto.phoenix.common.global.friend.dto.GenericPhoneRequest
import za.co.torbeto.phoenix.common.global.general.dto.Image
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode
import za.co.torbeto.phoenix.common.global.limits.dto.LimitDetails
import za.co.torbeto.phoenix.common.global.limits.dto.external.GeneralLimitsRequest
import za.co.torbeto.phoenix.common.global.limits.dto.external.GeneralLimitsResponse
import za.co.torbeto.phoenix.common.global.limits.enums.LimitsAccrualType
import za.co.torbeto.phoenix.common.global.recipients.InfoMessage
import za.co.torbeto.phoenix.common.global.recipients.QueryRecipientRequest
import za.co.torbeto.phoenix.common.global.recipients.QueryRecipientResponse
import za.co.torbeto.phoenix.common.global.recipients.RecipientListItem
import za.co.torbeto.phoenix.common.global.recipients.RecipientListRequest
import za.co.torbeto.phoenix.common.global.recipients.RecipientListResponse
import za.co.torbeto.phoenix.common.global.shoprite.dto.internal.ShopriteTokenEnquireRequest
import za.co.torbeto.phoenix.common.global.shoprite.dto.internal.ShopriteTokenEnquireResponse
import za.co.torbeto.phoenix.common.global.transaction.enums.TransactionProductType
import za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount as CustomerProfileAccount

/**
 * State is split between instance fields (views, theme colours, the pending photo file) and
 * companion fields shared with the nested tasks. Listeners and tasks reach the screen through
 * thisActivity, so onCreate assigns it before anything else is created.
 */
class SendMoneyActivity : AppCompatActivity() {
    private var thisIntent: Intent? = null
    /**
     * Theme-dependent colours, filled in onCreate from the theme preference before any drawable is
     * tinted. The light and dark branches differ only in colorImgTint and colorTextTint; every
     * other colour gets the same value in both branches.
     */
    private var colorImgTint: Int = 0
    private var colorImgTintDisabled: Int = 0
    private var colorTextTint: Int = 0
    private var colorDarkBackgroundHint: Int = 0
    private var colorArrowText: Int = 0
    private var formIconColorTint: Int = 0
    private var colorDDTint: Int = 0

    private var toolbarTitle: TextView? = null

    private lateinit var fromAccImageBG: TileImageView
    private lateinit var toPersonImage: TileImageView
    private lateinit var fromAccTitle: TextView
    private lateinit var fromAccIcon: ImageView
    private lateinit var toTileIcon: ImageView
    private lateinit var fromAccBalance: TextView
    private lateinit var toSelectArrow: ImageView
    private lateinit var submitPayment: Button
    private lateinit var amount: EditText
    private lateinit var reference: EditText
    private lateinit var sendmoneyFee: TextView
    /**
     * Built in onCreate from three parallel resource arrays. The same list backs the country
     * spinner's adapter and the idd lookup in selectRecipient, so a list index is also a spinner
     * position.
     */
    private lateinit var countries: MutableList<TypeOfCountry>
    private lateinit var attachmentsView: RecyclerView
    private lateinit var attachmentsLayout: RelativeLayout
    private lateinit var normalScroll: ScrollView
    private lateinit var cameraButton: ImageButton
    private lateinit var fileButton: ImageButton
    private lateinit var sendToPhone: EditText
    private lateinit var phoneCountry: Spinner
    private lateinit var tilelistitems: ListView
    private lateinit var toTileMask: FrameLayout
    /**
     * Text line inside the wagnBietjie loading overlay; onCreate sets it to a fixed loading
     * message and nothing else in this class changes it.
     */
    private lateinit var wagBietjieMessage: TextView
    /**
     * Target file for a camera capture. It is created before the camera Intent is sent, and
     * onActivityResult and GetImage read it again when the picture returns, so it must keep its
     * value between the launch and the result. When creating it fails, it is null or keeps an
     * earlier value, depending on which launch path ran.
     */
    private var photoFile: File? = null
    private var referenceHasFocus: Boolean = false
    private lateinit var redoLastTransaction: LinearLayout
    private lateinit var redoLastAmount: TextView
    private var fabsIsUp = false
    private lateinit var attachFileFAB: CustomFAB
    private lateinit var attachCameraFAB: CustomFAB
    private lateinit var attachLayoutManager: RecyclerView.LayoutManager
    private lateinit var attachmentsAdapter: PaymentsAttachmentAdapter
    private lateinit var flowerImage: Drawable
    private lateinit var phoneImage: Drawable
    /**
     * Picture details of the person behind the typed number. FindImageId replaces it with the
     * found picture, or with a defaultPerson placeholder for an unknown number. SendMoneyCheck
     * empties its bytes and then hands it to the confirmation screen.
     */
    private var image: Image = Image("defaultPerson", ByteArray(0), false)
    private lateinit var wagnBietjie: RelativeLayout

    /**
     * Log tag used by this class and by the nested tasks that do not define their own.
     */
    val TAG: String = "SENDMONEY"

    /**
     * Returns true only when every permission in the array is granted, and stops at the first one
     * that is missing. A null array gives false and an empty array gives true. askPermissions uses
     * the result to choose between asking and launching straight away.
     */
    private fun hasPermissions(ss: Array<String>?): Boolean {

        if (ss != null) {
            for (s in ss) {
                if (ContextCompat.checkSelfPermission(thisActivity, s) != PackageManager.PERMISSION_GRANTED) {
                    Log.d("PERMISSIONS", "Permission is not granted: $s")
                    return false
                }
                Log.d("PERMISSIONS", "Permission already granted: $s")
            }
            return true
        }
        return false
    }

    /**
     * Every touch or key event on this screen writes the current time into both shared
     * lastUserActivity fields, so activity on this screen counts as user activity for those
     * classes too.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        AccountsActivity.lastUserActivity = System.currentTimeMillis()
        LocationService.lastUserActivity = System.currentTimeMillis()
    }

    /**
     * Request codes stored in requestCode, so the shared launchers know which flow they are
     * finishing. ATTACH_PHOTO is matched alongside the others in the permission and result
     * handlers. CREATE_RECIPIENT and UPDATE_RECIPIENT in the companion play the same role for the
     * recipient editor.
     */
    private val ATTACH_FILE: Int = 54325
    private val ATTACH_PHOTO: Int = 21
    private val TAKE_PHOTO: Int = 23

    /**
     * Launcher for every child screen: camera, file picker and recipient editor. Its callback
     * passes the pending requestCode to onActivityResult and then resets it to -1, so code must
     * set requestCode before each launch. Otherwise the result is routed as unknown and ignored.
     */
    private var resultHandler: ActivityResultLauncher<Intent>? = null
    /**
     * Shared routing value. Touch listeners and task callbacks set it, askPermissions and the
     * permission callback read it to pick the flow, and the result callback consumes it. It is -1
     * when nothing is pending.
     */
    private var requestCode: Int = -1

    /**
     * Permission launcher registered in onCreate. Its callback either asks again, sends the user
     * to app settings, or continues straight into the camera or picker flow chosen by requestCode.
     */
    private lateinit var permissionsContract: ActivityResultContracts.RequestMultiplePermissions
    private lateinit var permissionsLauncher: ActivityResultLauncher<Array<String>>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Published first, so that tasks and listeners created below can reach this instance
        // through the companion.
        thisActivity = this
        if (intent != null) {
            thisIntent = intent
        }

        // The theme must be applied before setContentView so the layout inflates with it. Any
        // value other than LIGHT, including a missing key, gives the dark theme.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(thisActivity.applicationContext)
        if (sharedPreferences!!.getString("theme", "DARK") == "LIGHT") {
            setTheme(R.style.AppTheme_Light)
            colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsLight)
            colorTextTint = ContextCompat.getColor(this, R.color.colorToolbarTextLight)
            colorImgTintDisabled = ContextCompat.getColor(this, R.color.colorToolbarIconsLight)
            colorDarkBackgroundHint = ContextCompat.getColor(this, R.color.colorToolbarIconsDark)
            colorArrowText = ContextCompat.getColor(this, R.color.colorWhite)
            formIconColorTint = ContextCompat.getColor(this, R.color.colorPrimaryOrange)
            colorDDTint = ContextCompat.getColor(this, R.color.colorPrimaryOrange)
        } else {
            setTheme(R.style.AppTheme_Dark)
            colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsDark)
            colorTextTint = ContextCompat.getColor(this, R.color.colorToolbarTextDark)
            colorImgTintDisabled = ContextCompat.getColor(this, R.color.colorToolbarIconsLight)
            colorDarkBackgroundHint = ContextCompat.getColor(this, R.color.colorToolbarIconsDark)
            colorArrowText = ContextCompat.getColor(this, R.color.colorWhite)
            formIconColorTint = ContextCompat.getColor(this, R.color.colorPrimaryOrange)
            colorDDTint = ContextCompat.getColor(this, R.color.colorPrimaryOrange)
        }

        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.layout_sendmoney)

        // From Android 13 (TIRAMISU), image access is requested through READ_MEDIA_IMAGES; older
        // versions ask for read and write external storage. The camera permission is the same on
        // both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            CAMERA_PERMISSION = arrayOf(Manifest.permission.CAMERA)
            FILE_PERMISSION = arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            CAMERA_PERMISSION = arrayOf(Manifest.permission.CAMERA)
            FILE_PERMISSION = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        // Result launchers have to be registered while the activity is being created. The lambda
        // forwards the result with the pending requestCode and then clears it.
        resultHandler = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            newOnActivityResult(result.data, result.resultCode, requestCode)
            requestCode = -1
        }

        permissionsContract = ActivityResultContracts.RequestMultiplePermissions()
        // Receives a map of permission names to grant results.
        // shouldShowRequestPermissionRationale is true when a permission was denied but may still
        // be requested, and false once the user has chosen not to be asked again. showRationale
        // therefore decides between asking again and sending the user to settings.
        permissionsLauncher = registerForActivityResult(permissionsContract) { isGranted: Map<String, Boolean> ->
            var showRationale = false
            Log.d("PERMISSIONS", "Launcher result: $isGranted")

            // showRationale becomes true as soon as any entry allows a rationale and then stays
            // true; every entry is still logged.
            for (map: Map.Entry<String, Boolean> in isGranted) {
                Log.w("PERMISSIONS", map.key + ": " + map.value)
                Log.i("PERMISSIONS", map.key + ": " + ActivityCompat.shouldShowRequestPermissionRationale(thisActivity, map.key))
                if (!showRationale)
                    showRationale = ActivityCompat.shouldShowRequestPermissionRationale(thisActivity, map.key)
            }
            // At least one permission was denied but may still be requested. A disclosure dialog
            // loaded as HTML into a WebView explains why. CONTINUE requests the same permission
            // set again for the flow in requestCode, and DECLINE only closes the dialog.
            if (isGranted.containsValue(false) && showRationale) {
                Log.d("PERMISSIONS", "At least one of the permissions was not granted, launching again...")
                val builder: AlertDialog.Builder = AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew)
                val view: View = LayoutInflater.from(thisActivity).inflate(R.layout.layout_prominent_disclosure, null)
                val w: WebView = view.findViewById(R.id.content)
                val html: String
                w.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.transparent))
                html = resources.getString(R.string.filepermissions)
                w.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
                val icon: Drawable? = ContextCompat.getDrawable(thisActivity, R.drawable.ic_bank_flower)
                DrawableCompat.wrap(icon!!).setTint(ContextCompat.getColor(thisActivity, android.R.color.black))
                builder.setCancelable(false).setTitle("Location permissions").setIcon(icon).setView(view).setNegativeButton("DECLINE") { dialog: DialogInterface, _ ->
                    dialog.dismiss()
                }.setPositiveButton("CONTINUE") { dialog: DialogInterface, _ ->
                    when (requestCode) {
                        // ATTACH_PHOTO uses the same file permission set as ATTACH_FILE.
                        ATTACH_PHOTO, ATTACH_FILE -> permissionsLauncher.launch(FILE_PERMISSION)
                        TAKE_PHOTO -> permissionsLauncher.launch(CAMERA_PERMISSION)
                    }
                }
                val alert: AlertDialog = builder.create()
                alert.show()
            } else if (isGranted.containsValue(false)) {
                // Denied, and the system will not ask again. The only way forward is the system
                // settings page, so OK closes the dialog and opens this app's details screen.
                val builder: AlertDialog.Builder = AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew)
                val view: View = LayoutInflater.from(thisActivity).inflate(R.layout.layout_prominent_disclosure, null)
                val w: WebView = view.findViewById(R.id.content)
                val html: String
                w.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.transparent))
                // The format argument names what is being asked for: camera when requestCode is
                // TAKE_PHOTO, otherwise files/photos & videos. The ampersand is written as an HTML
                // entity because the text is rendered in a WebView.
                html = String.format(resources.getString(R.string.camerafilepermissions1), if (requestCode == TAKE_PHOTO) "camera" else "files/photos &amp; videos")
                w.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
                val icon: Drawable? = ContextCompat.getDrawable(thisActivity, R.drawable.ic_warning)
                DrawableCompat.wrap(icon!!)
                DrawableCompat.setTint(icon, formIconColorTint)
                builder.setCancelable(false).setTitle(if (requestCode == TAKE_PHOTO) "Camera Permission" else "Files/Photos & Videos").setIcon(icon).setView(view).setNeutralButton("OK") { dialog: DialogInterface, _ ->
                    dialog.dismiss()
                    // Builds a package: URI from this app's package name, so the settings screen
                    // opens directly on this app and the user can grant the permission there.
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri: Uri = Uri.fromParts("package", thisActivity.packageName, null)
                    intent.data = uri
                    startActivity(intent)
                }
                val alert: AlertDialog = builder.create()
                alert.show()
            } else {
                // All permissions were granted. Any preference entries keyed by these permission
                // names are removed, then the flow for the pending requestCode continues.
                for ((s: String) in isGranted) {
                    sharedPreferences!!.edit().remove(s).apply()
                }
                // These are the same launch steps askPermissions runs when the permissions were
                // already granted.
                when (requestCode) {
                    TAKE_PHOTO -> {
                        Log.w("SENDMONEY", "LAUNCH CAMERA INTENT")
                        var intent: Intent
                        val bundle: Bundle = Bundle()
                        try {
                            // A failure in createImageFile is printed and recorded in Crashlytics.
                            // photoFile is not reset on this path, so it keeps whatever value it
                            // had before.
                            photoFile = createImageFile()
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            FirebaseCrashlytics.getInstance().recordException(ex)
                        }
                        if (photoFile != null) {
                            bundle.putString("imagePath", photoFile!!.absolutePath)
                            val fileName: String = photoFile!!.name
                            val extension: String = fileName.substring(fileName.lastIndexOf(".") + 1)
                            val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                            try {
                                intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                                // The camera app writes the picture into photoFile through a
                                // FileProvider content URI with this authority, passed as
                                // EXTRA_OUTPUT. The grant flags let the camera write to that URI.
                                val photoUri: Uri? = FileProvider.getUriForFile(thisActivity, "za.co.talderex.priviro.fileprovider", photoFile!!)
                                Log.e("PAY-IMAGE-306", photoUri.toString())
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                                // requestCode is set to TAKE_PHOTO just before the launch, so the
                                // result callback sends the picture to GetImage.
                                if (intent.resolveActivity(packageManager) != null) {
                                    if (resultHandler != null) {
                                        requestCode = TAKE_PHOTO
                                        resultHandler!!.launch(intent)
                                    }
                                } else {
                                    requestCode = TAKE_PHOTO
                                    intent.action = MediaStore.ACTION_IMAGE_CAPTURE
                                    resultHandler!!.launch(intent)
                                }
                            } catch (e: ActivityNotFoundException) {
                                Toast.makeText(thisActivity, "No activity found to open this attachment", Toast.LENGTH_LONG).show()
                            }
                        }
                    }

                    ATTACH_FILE -> {
                        Log.w("SENDMONEY", "LAUNCH FILE INTENT")
                        println("File fab clicked")
                        val intent = Intent(Intent.ACTION_GET_CONTENT)
                        intent.flags = intent.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                        intent.addCategory(Intent.CATEGORY_OPENABLE)
                        intent.type = "*/*"
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf<String>("image/*", "application/pdf"))
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
                        resultHandler?.launch(intent)
                    }
                }
            }
        }

        val masterTransactionsToolBar: Toolbar = findViewById(R.id.transactions_toolbar)

        // Loading overlay. It starts hidden, is shown while the limits request runs, and is hidden
        // again in onResume, at the end of onActivityResult and by the task callbacks.
        wagnBietjie = findViewById(R.id.loadingPanelonSendMoney)
        wagnBietjie.visibility = View.GONE
        wagBietjieMessage = findViewById(R.id.progressonsendmoney_message)
        wagBietjieMessage.setText("Loading...")

        setSupportActionBar(masterTransactionsToolBar)

        toolbarTitle = masterTransactionsToolBar.findViewById(R.id.toolbar_title)
        toolbarTitle?.setText("Send Money")

        fromAccImageBG = findViewById(R.id.tile_from_image)
        toPersonImage = findViewById(R.id.tile_to_image)

        fromAccTitle = findViewById(R.id.from_title)
        fromAccIcon = findViewById(R.id.from_tile_icon)
        toTileIcon = findViewById(R.id.to_tile_icon)

        val editnote = findViewById<ImageView>(R.id.edit_note)
        val btnAdd = findViewById<RelativeLayout>(R.id.edit_recipient)

        fromAccBalance = findViewById(R.id.from_tile_balance)

        submitPayment = masterTransactionsToolBar.findViewById(R.id.btnSubmit)

        addPlusImage = masterTransactionsToolBar.findViewById(R.id.pay_shield)

        amount = findViewById(R.id.amount)
        reference = findViewById(R.id.reference)
        recipientList = findViewById(R.id._list)
        attachmentsView = findViewById(R.id.attachmentView)
        attachFileFAB = findViewById(R.id.fab_file)
        attachCameraFAB = findViewById(R.id.fab_camera)
        normalScroll = findViewById(R.id.scrollView)
        // Attachments are shown in one horizontal row.
        attachLayoutManager = LinearLayoutManager(thisActivity, RecyclerView.HORIZONTAL, false)
        toSelectArrow = findViewById(R.id._arrow)
        sendToPhone = findViewById(R.id.editPhone)
        sendmoneyFee = findViewById(R.id.sendmoney_fee)
        toTileMask = findViewById(R.id.tile_to_mask)

        tilelistitems = findViewById(R.id.tilelistitems)

        redoLastTransaction = findViewById(R.id.redo_lasttransaction)
        redoLastAmount = findViewById(R.id.redo_amount)
        attachmentsLayout = findViewById(R.id.attachments_view)
        // The attachment strip stays hidden until the first camera or file result arrives. The add
        // and redo controls stay hidden until a recipient list or a selection calls for them.
        attachmentsLayout.visibility = View.GONE
        attachFileFAB.visibility = View.VISIBLE
        attachCameraFAB.visibility = View.VISIBLE
        addPlusImage.visibility = View.GONE
        redoLastTransaction.visibility = View.GONE
        redoLastAmount.visibility = View.GONE
        // Each CustomFAB contains an ImageButton with the id imgButton. The touch listeners below
        // go on those inner buttons, not on the FAB views.
        cameraButton = attachCameraFAB.findViewById(R.id.imgButton)
        fileButton = attachFileFAB.findViewById(R.id.imgButton)
        // Companion list shared with GetImage, SendMoneyCheck and getAttachments. It is recreated
        // empty in every onCreate, so files attached on an earlier visit are not carried over.
        attachments = ArrayList()

        attachmentsView.layoutManager = attachLayoutManager
        // The adapter is kept in a field. GetImage later replaces the RecyclerView's adapter with
        // a new one over the same list.
        val attachmentsAdapter = PaymentsAttachmentAdapter(thisActivity, attachments)
        this@SendMoneyActivity.attachmentsAdapter = attachmentsAdapter
        attachmentsView.adapter = this@SendMoneyActivity.attachmentsAdapter

        submitPayment.text = "Send"
        // Send stays disabled until selectRecipient handles a position other than 0.
        // submitSendMoney also checks that the button text is Send before sending.
        submitPayment.isEnabled = false

        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        //images
        val paperclipIcon: Drawable? = ContextCompat.getDrawable(thisActivity, R.drawable.ic_attachment_page)
        val backIcon: Drawable? = ContextCompat.getDrawable(this, R.drawable.ic_backopen_white)
        val addNewIcon: Drawable? = ContextCompat.getDrawable(this, R.drawable.ic_add_white)
        val arrowDown: Drawable? = ContextCompat.getDrawable(this, R.drawable.ic_dropdown_arrow_white)
        val arrowOpen: Drawable? = ContextCompat.getDrawable(this, R.drawable.ic_dropdown_arrow_white)
        val pencil: Drawable? = ContextCompat.getDrawable(this, R.drawable.ic_edit_pencil_white)
        val redoArrow: Drawable? = ContextCompat.getDrawable(this, R.drawable.ic_redo)
        flowerImage = ContextCompat.getDrawable(this, R.drawable.ic_bank_flower)!!
        phoneImage = ContextCompat.getDrawable(this, R.drawable.ic_sendmoneynew)!!
        val colorBlack: Int = ContextCompat.getColor(this, R.color.colorBlack)
        val colorEditText: Int = ContextCompat.getColor(this, R.color.colorEditTextTextLight)
        findViewById<View>(R.id.limits).visibility = View.GONE

        // Each drawable is wrapped and then tinted with a theme colour. flowerImage and phoneImage
        // are kept as fields because FindImageId later puts one of them on the recipient tile.
        DrawableCompat.wrap(flowerImage)
        DrawableCompat.wrap(backIcon!!)
        DrawableCompat.wrap(paperclipIcon!!)
        DrawableCompat.wrap(addNewIcon!!)
        DrawableCompat.wrap(arrowDown!!)
        DrawableCompat.wrap(arrowOpen!!)
        DrawableCompat.wrap(pencil!!)
        DrawableCompat.wrap(redoArrow!!)
        DrawableCompat.wrap(flowerImage)
        DrawableCompat.wrap(phoneImage)
        DrawableCompat.setTint(paperclipIcon, colorImgTint)
        DrawableCompat.setTint(backIcon, colorImgTint)
        DrawableCompat.setTint(addNewIcon, colorImgTint)
        DrawableCompat.setTint(arrowDown, colorArrowText)
        DrawableCompat.setTint(arrowOpen, colorBlack)
        DrawableCompat.setTint(pencil, colorImgTint)
        DrawableCompat.setTint(redoArrow, colorTextTint)
        DrawableCompat.setTint(flowerImage, colorImgTintDisabled)
        DrawableCompat.setTint(phoneImage, colorImgTintDisabled)

        supportActionBar!!.setHomeAsUpIndicator(backIcon)

        // The dropdown arrow uses colorArrowText, which is white in both themes.
        toSelectArrow.setImageDrawable(arrowDown)
        sendToPhone.setTextColor(colorEditText)
        sendToPhone.setHintTextColor(colorDarkBackgroundHint)
        addPlusImage.setImageDrawable(addNewIcon)
        toTileIcon.setImageDrawable(null)
        editnote.setImageDrawable(pencil)
        val redoImage: ImageView = findViewById(R.id.redo_image)
        redoImage.setImageDrawable(redoArrow)
        addPlusImage.setPadding(9, 9, 9, 9)

        // The from-to arrow between the tiles is tinted with colorDDTint.
        val transferArrow: ImageView = findViewById(R.id.transferArrow)
        val icon: Drawable? = ContextCompat.getDrawable(this, R.drawable.ic_transactions_fromtoarrow)
        DrawableCompat.wrap(icon!!).setTint(colorDDTint)
        transferArrow.setImageDrawable(icon)

        // The three arrays are parallel: entry i of the names, the flags and the codes describes
        // one country. They must stay the same length and in the same order, and every code must
        // parse as an Int or parseInt throws below.
        val countryNames: Array<String> = resources.getStringArray(R.array.countries)
        val countryFlags: TypedArray = resources.obtainTypedArray(R.array.country_flags)
        val countryIdds: Array<String> = resources.getStringArray(R.array.country_idds)
        phoneCountry = findViewById(R.id.editphone_country)
        // The default country code comes from the logged-in user when there is one, otherwise 27.
        var defaultIDD: Int = 27
        if (AccountsActivity.loggedInUser != null)
            defaultIDD = AccountsActivity.loggedInUser.idd
        var selectedCountry: Int = 0
        countries = ArrayList()

        for (i: Int in countryNames.indices) {
            val tmpData: TypeOfCountry = TypeOfCountry()
            tmpData.setCountryText(countryNames[i])
            tmpData.setFlagResourceID(countryFlags.getResourceId(i, 0))
            tmpData.setIdd(Integer.parseInt(countryIdds[i]))
            countries.add(tmpData)
            // The loop has no break, so when several entries share the default code the last one
            // wins. For example, matches at 3 and 7 select 7.
            if (tmpData.idd == defaultIDD)
                selectedCountry = i
        }

        val countryAdapter: CountryFlagOnlyAdapter = CountryFlagOnlyAdapter(thisActivity, R.layout.layout_country_spinner, countries)
        phoneCountry.adapter = countryAdapter
        // The second argument animates the change to the default country.
        phoneCountry.setSelection(selectedCountry, true)
        // A TypedArray must be recycled after use. The flag resource ids have already been copied
        // into the TypeOfCountry objects.
        countryFlags.recycle()

        if (thisIntent != null) {
            val profile: CustomerProfile? = (applicationContext as BZApplication).customerProfile
            // The profileAccount extra is an account id. It is 0 when missing, and is then looked
            // up like any other id.
            val profileAccountid: Long = thisIntent!!.getLongExtra("profileAccount", 0L)
            try {
                val possibleAccounts: MutableList<CustomerProfileAccount> = profile!!.getProfileAccounts()
                // first throws NoSuchElementException when no account has this id, and a null
                // profile throws at profile!!. Both land in the catch, which treats the session as
                // expired.
                val possibleAccount: CustomerProfileAccount? = possibleAccounts.first { it.accountid == profileAccountid }
                if (possibleAccount != null)
                    fromAccount = ProfileAccount(possibleAccount, ByteArray(0), AccountsActivity.loggedInUser.userID)
            } catch (e: Exception) {
                // Clears back to LoginActivity and returns from onCreate here, so no fee or
                // recipient requests are sent for a missing account.
                Toast.makeText(thisActivity, "Your login timed out. Please login again.", Toast.LENGTH_LONG).show()
                val intent: Intent = Intent(thisActivity, LoginActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()
                return
            }
            // With an empty image id the tile keeps the background from the layout.
            if (fromAccount.image.imageId.isNotEmpty()) {
                fromAccImageBG.setImageURL(thisActivity, fromAccount.image.imageId, fromAccount.image.isFace, true, null)
                fromAccImageBG.scaleX = 1.0f
                fromAccImageBG.scaleY = 1.0f
                fromAccImageBG.setScaleType(ImageView.ScaleType.CENTER_CROP)
            }

            fromAccTitle.text = fromAccount.name
            val thisLocale: Locale = Locale.getDefault()
            // The balance uses the en-ZA locale when the user's code is 27, otherwise the device
            // locale. It shows whole units only with FLOOR rounding, so 1234.99 is rounded down to
            // 1234 before grouping and the currency symbol are added.
            val loc: Locale = if (AccountsActivity.loggedInUser.idd == 27) {
                Locale("en", "ZA")
            } else {
                thisLocale
            }
            val format: NumberFormat = NumberFormat.getCurrencyInstance(loc)
            format.maximumFractionDigits = 0
            format.minimumFractionDigits = 0
            format.roundingMode = RoundingMode.FLOOR
            val balance = fromAccount.availablebalance
            fromAccBalance.text = format.format(balance)
            // The account's icon name goes to a ZeroIcons enum and from there to a drawable
            // resource.
            fromAccIcon.setImageDrawable(ContextCompat.getDrawable(this, ZeroIcons.returnIconVal(ZeroIcons.getEnum(fromAccount.icon))))
        }

        resultHandler = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            newOnActivityResult(result.data, result.resultCode, requestCode)
            requestCode = -1
        }

        // The pencil opens the editor for the selected recipient. It first asks the server for
        // that recipient's details (GetRecipient), whose success launches the editor with
        // UPDATE_RECIPIENT. It reads the companion recipient, so selectRecipient must have set it.
        editnote.setOnClickListener {
            // Maps the configured base URL onto a service URL resource. The branches are tried in
            // order and the first substring match wins, so a value containing dev02. is never
            // tested for api.; with no match the preference value is used unchanged. Every request
            // built below repeats this mapping.
            var mainURL: String = sharedPreferences!!.getString("MAIN_URL", getResources().getString(R.string.service_baseURL))!!.lowercase()
            when {
                mainURL.contains("dev02.") -> mainURL = thisActivity.getResources().getString(R.string.service_phoenix_baseURL)
                mainURL.contains("api-qa.") -> mainURL = thisActivity.getResources().getString(R.string.service_phoenix_qaURL)
                mainURL.contains("api.") -> mainURL = thisActivity.getResources().getString(R.string.service_phoenix_prodURL)
                mainURL.contains("int01.") -> mainURL = thisActivity.getResources().getString(R.string.service_phoenix_intURL)
            }
            val recipientURL: String = mainURL + getResources().getString(R.string.url_recipient_query)

            // The query names the recipient by id and the owner by the source account's customer
            // and user ids.
            val recipientRequest = QueryRecipientRequest()
            recipientRequest.recipientType = RecipientType.SENDMONEY_RECIPIENT
            recipientRequest.recipientId = recipient.recipientId
            recipientRequest.customerId = fromAccount.customerid
            recipientRequest.userId = fromAccount.userId

            val profile: CustomerProfile = (applicationContext as BZApplication).customerProfile
            // In safe mode no request is sent. Instead a snackbar pinned to the top, with 10-pixel
            // side and top margins and the orange background, shows the safe-mode text.
            if (profile.isSafeMode) {
                val offlineMessage: String = thisActivity.resources.getString(R.string.safemode_blurp)
                val snackbar: Snackbar = Snackbar.make(toPersonImage, offlineMessage, Snackbar.LENGTH_LONG)
                snackbar.view.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange))
                val params: FrameLayout.LayoutParams? = snackbar.view.layoutParams as FrameLayout.LayoutParams
                params?.gravity = Gravity.TOP
                params?.setMargins(10, 10, 10, 0)
                snackbar.view.layoutParams = params
                snackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite))
                val textView: TextView = snackbar.view.findViewById(R.id.snackbar_text)
                textView.typeface = Typeface.createFromAsset(thisActivity.assets, "fonts/Roboto-Regular.ttf")
                snackbar.show()
            } else {
                GetRecipient(thisActivity).execute(recipientURL, recipientRequest)
            }

        }

        // Acting on ACTION_DOWN and returning true consumes the whole gesture, so one press runs
        // one permission check. requestCode must be set before askPermissions because both the
        // check and the launchers read it.
        cameraButton.setOnTouchListener { _: View?, me: MotionEvent ->
            if (me.action == MotionEvent.ACTION_DOWN) {
                requestCode = TAKE_PHOTO
                askPermissions(permissionsLauncher)
            }
            return@setOnTouchListener true
        }

        // Same pattern as the camera button, routed as ATTACH_FILE.
        fileButton.setOnTouchListener { _: View?, me: MotionEvent ->
            if (me.action == MotionEvent.ACTION_DOWN) {
                requestCode = ATTACH_FILE
                askPermissions(permissionsLauncher)
            }
            return@setOnTouchListener true
        }

        // Choosing a spinner entry drives the whole recipient section; see selectRecipient.
        recipientList.onItemSelectedListener = selectRecipient

        submitPayment.setOnClickListener {
            submitSendMoney()
        }

        // Each change to the amount re-checks the limits against the companion values filled by
        // the limits response. Until that response arrives all three values are zero, so no error
        // is shown.
        amount.requestFocus()
        amount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Recomputes the used and available daily totals on every keystroke and marks the
            // field when a limit would be passed.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val value: BigDecimal
                val totalUsed: BigDecimal
                val totalRemaining: BigDecimal
                // Text that is not a number, such as an empty field or a lone dot, counts as zero
                // and sets no error.
                if (s.toString().toDoubleOrNull() != null) {
                    value = BigDecimal.valueOf(s.toString().toDouble())
                    // A zero perTransactionMax turns this check off. With a maximum of 3000,
                    // typing 3500 marks the field.
                    if (perTransactionMax > BigDecimal.ZERO && value > perTransactionMax) {
                        amount.error = "Transaction limit exceeded"
                    }
                    // Example: a daily maximum of 5000 with 1200 already used and 4000 typed gives
                    // 5200 used and -200 remaining, so the daily error is set. A zero
                    // dailyLimitMax turns this check off.
                    totalUsed = dailyAccrual.add(value)
                    totalRemaining = dailyLimitMax.subtract(totalUsed)
                    if (dailyLimitMax > BigDecimal.ZERO && totalRemaining < BigDecimal.ZERO) {
                        amount.error = "Daily limit exceeded"
                    }
                } else {
                    // Without a number, the remaining amount is just the daily maximum minus what
                    // is already used.
                    value = BigDecimal.ZERO
                    totalUsed = dailyAccrual.add(value)
                    totalRemaining = dailyLimitMax.subtract(dailyAccrual)
                }
                val thisLocale: Locale = Locale.getDefault()
                val loc: Locale = if (AccountsActivity.loggedInUser.idd == 27) {
                    Locale("en", "ZA")
                } else {
                    thisLocale
                }
                val format: NumberFormat = NumberFormat.getCurrencyInstance(loc)
                format.maximumFractionDigits = 0
                format.minimumFractionDigits = 0
                format.roundingMode = RoundingMode.FLOOR
                val limitstext: TextView = findViewById(R.id.limits)
                // Both amounts are formatted like the balance and the currency symbol is then
                // removed, giving two lines: the used amount, then the available amount.
                limitstext.text = String.format("%s used%n%s available", format.format(totalUsed).replace(format.currency.symbol, ""), format.format(totalRemaining).replace(format.currency.symbol, ""))
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        // Same URL mapping as in the pencil listener, now for the fee endpoint.
        var mainURL: String = sharedPreferences!!.getString("MAIN_URL", getResources().getString(R.string.service_baseURL))!!.lowercase()
        when {
            mainURL.lowercase().contains("dev02.") -> mainURL = thisActivity.getResources().getString(R.string.service_phoenix_baseURL)
            mainURL.lowercase().contains("api-qa.") -> mainURL = thisActivity.getResources().getString(R.string.service_phoenix_qaURL)
            mainURL.lowercase().contains("api.") -> mainURL = thisActivity.getResources().getString(R.string.service_phoenix_prodURL)
            mainURL.lowercase().contains("int01.") -> mainURL = thisActivity.getResources().getString(R.string.service_phoenix_intURL)
        }
        // Starts the chain. The fee response handler builds and sends the limits request, so
        // limits are fetched only after fees succeed.
        val feesURL: String = mainURL + getResources().getString(R.string.url_transactionfees_phoenix)
        val feeRequest = GeneralFeeRequest()
        feeRequest.deviceInfo = ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.telNumber, AccountsActivity.loggedInUser.idd.toString(), thisActivity)
        feeRequest.customerId = fromAccount.customerid
        feeRequest.accountNumber = fromAccount.accountid
        feeRequest.transactionProductType = TransactionProductType.BZ_SEND_MONEY
        // Sent once per onCreate. The fee and limits results reach the screen only through the
        // companion fields and the views that the task looks up.
        SendMoneyEnquiry(thisActivity).execute(feesURL, feeRequest)


        // Recipient list request. When the launching Intent carries recipientName, GetRecipients
        // selects that recipient once the list arrives.
        val shoprequest: RecipientListRequest = RecipientListRequest()
        shoprequest.userId = AccountsActivity.loggedInUser.userID
        shoprequest.accountId = fromAccount.accountid
        shoprequest.appInfoId = "sendmoney_recipient"
        shoprequest.deviceInfo = ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.telNumber, AccountsActivity.loggedInUser.idd.toString(), thisActivity)
        shoprequest.recipientType = RecipientType.SENDMONEY_RECIPIENT
        // The same mapping again, applied to the recipient list endpoint.
        var recurl: String = sharedPreferences!!.getString("MAIN_URL", getResources().getString(R.string.service_baseURL))!!.lowercase()
        when {
            recurl.contains("dev02.") -> recurl = thisActivity.getResources().getString(R.string.service_phoenix_baseURL)
            recurl.contains("api-qa.") -> recurl = thisActivity.getResources().getString(R.string.service_phoenix_qaURL)
            recurl.contains("api.") -> recurl = thisActivity.getResources().getString(R.string.service_phoenix_prodURL)
            recurl.contains("int01.") -> recurl = thisActivity.getResources().getString(R.string.service_phoenix_intURL)
        }
        val fullrecurl: String = recurl + getResources().getString(R.string.url_payrecipients_getlist)
        val getRecipientsList: GetRecipients = GetRecipients(thisActivity)

        if (intent.getStringExtra("recipientName") != null) {
            getRecipientsList.execute(fullrecurl, shoprequest, intent.getStringExtra("recipientName"))
        } else {
            getRecipientsList.execute(fullrecurl, shoprequest)
        }

        // Once the phone field holds 10 or more characters, every further change sends a
        // FindImageId lookup for the picture of the person behind that number.
        sendToPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.length > 9) {
                    var endPoint: String = sharedPreferences!!.getString("MAIN_URL", thisActivity.getResources().getString(R.string.service_baseURL))!!
                    when {
                        endPoint.contains("dev02.") -> endPoint = thisActivity.getResources().getString(R.string.service_phoenix_baseURL)
                        endPoint.contains("api-qa.") -> endPoint = thisActivity.getResources().getString(R.string.service_phoenix_qaURL)
                        endPoint.contains("api.") -> endPoint = thisActivity.getResources().getString(R.string.service_phoenix_prodURL)
                        endPoint.contains("int01.") -> endPoint = thisActivity.getResources().getString(R.string.service_phoenix_intURL)
                    }
                    endPoint += thisActivity.getResources().getString(R.string.url_phoenix_friend_find)
                    // The raw field text is sent as the phone number; FindImageId adds a fixed
                    // country code.
                    FindImageId(thisActivity).execute(endPoint, s.toString())
                }

            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
    } // end onCreate

    /**
     * Starts the flow stored in requestCode. If the needed permissions are missing, it requests
     * them and the callback in onCreate carries on from there; otherwise it opens the camera or
     * the file picker directly. Any other request code does nothing.
     */
    private fun askPermissions(launcher: ActivityResultLauncher<Array<String>>) {
        if (requestCode == TAKE_PHOTO && !hasPermissions(CAMERA_PERMISSION)) {
            launcher.launch(CAMERA_PERMISSION)
        } else if (requestCode == ATTACH_FILE && !hasPermissions(FILE_PERMISSION)) {
            launcher.launch(FILE_PERMISSION)
        } else
            when (requestCode) {
                TAKE_PHOTO -> {
                    Log.w("SENDMONEY", "LAUNCH CAMERA INTENT")
                    var intent: Intent
                    // Reset first, so that a file from an earlier capture is never handed to the
                    // camera when creation fails.
                    photoFile = null
                    val bundle: Bundle = Bundle()
                    try {
                        photoFile = createImageFile()
                        // createImageFile normally creates the file already; this covers a file
                        // that does not exist when control returns here.
                        if (!photoFile!!.exists()) {
                            photoFile!!.createNewFile()
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(ex)
                    }
                    if (photoFile != null) {
                        bundle.putString("imagePath", photoFile!!.absolutePath)
                        val fileName: String = photoFile!!.name
                        val extension: String = fileName.substring(fileName.lastIndexOf(".") + 1)
                        val mime: String? = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                        try {
                            intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                            // Same FileProvider hand-off as in the permission callback. When no
                            // camera app can take the Intent, launch throws
                            // ActivityNotFoundException and a toast is shown instead.
                            val photoUri: Uri? = FileProvider.getUriForFile(thisActivity, "za.co.talderex.priviro.fileprovider", photoFile!!)
                            Log.e("PAY-IMAGE-737", photoUri.toString())
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                            if (intent.resolveActivity(packageManager) != null) {
                                if (resultHandler != null) {
                                    requestCode = TAKE_PHOTO
                                    resultHandler!!.launch(intent)
                                }
                            } else {
                                requestCode = TAKE_PHOTO
                                intent.action = MediaStore.ACTION_IMAGE_CAPTURE
                                resultHandler!!.launch(intent)
                            }
                        } catch (e: ActivityNotFoundException) {
                            Toast.makeText(thisActivity, "No activity found to open this attachment", Toast.LENGTH_LONG).show()
                        }
                    }
                }

                // The same picker request the permission callback sends after a grant.
                ATTACH_FILE -> {
                    Log.w("SENDMONEY", "LAUNCH FILE INTENT")
                    println("File fab clicked")
                    val intent = Intent(Intent.ACTION_GET_CONTENT)
                    intent.flags = intent.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    intent.type = "*/*"
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf<String>("image/*", "application/pdf"))
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
                    resultHandler?.launch(intent)
                }
            }
    }

    /**
     * Validates the form and sends the pre-check request; SendMoneyCheck opens the confirmation
     * screen when it succeeds. Both field checks run before any return, so both errors can show at
     * the same time.
     */
    private fun submitSendMoney() {
        var proceed: Boolean = true
        // Fewer than 10 characters marks the phone field, so a 9-digit number is refused.
        if (sendToPhone.text.length < 10) {
            sendToPhone.error = "Invalid"
            proceed = false
        }
        // Whitespace is removed before parsing, so "1 500" is accepted as 1500. Anything else that
        // does not parse marks the amount.
        if (amount.text.toString().replace(Regex("\\s"), "").trim().toDoubleOrNull() == null) {
            amount.error = "Invalid"
            proceed = false
        }
        // The button text is compared ignoring case.
        if (proceed && submitPayment.text.toString().equals("Send", true)) {
            val sendMoneyRequest: ShopriteTokenEnquireRequest = ShopriteTokenEnquireRequest()
            sendMoneyRequest.setName(recipient.name)
            sendMoneyRequest.setPhoneNumber(sendToPhone.text.toString())
            // An empty reference is replaced with a fixed default text.
            if (reference.text.toString().isEmpty())
                sendMoneyRequest.setReference("Send money")
            else
                sendMoneyRequest.setReference(reference.text.toString())
            sendMoneyRequest.setUserId(AccountsActivity.loggedInUser.userID)
            sendMoneyRequest.setCustomerId(fromAccount.customerid)
            sendMoneyRequest.setFromAccountNo(fromAccount.accountid.toString())
            // Parsed the same way as in the check above, so this cannot fail here.
            val sendAmount = BigDecimal.valueOf(amount.text.toString().replace(Regex("\\s"), "").trim().toDouble())
            sendMoneyRequest.setAmount(sendAmount)
            // Same limit rules as the amount watcher, but here they block the send. Example: a
            // daily maximum of 5000 with 4800 used and 300 to send leaves -100, so a toast is
            // shown and nothing is sent. Zero limits mean no limit.
            if ((perTransactionMax > BigDecimal.ZERO && sendAmount > perTransactionMax) || (dailyLimitMax > BigDecimal.ZERO && dailyLimitMax.subtract(dailyAccrual).subtract(sendAmount) < BigDecimal.ZERO)) {
                Toast.makeText(thisActivity, "Limit/s exceeded. Please correct", Toast.LENGTH_LONG).show()
                return
            }
            // Same URL mapping, now for the pre-submit endpoint.
            var endPoint: String = sharedPreferences!!.getString("MAIN_URL", thisActivity.getResources().getString(R.string.service_baseURL))!!.lowercase()
            when {
                endPoint.lowercase().contains("dev02.") -> endPoint = thisActivity.getResources().getString(R.string.service_phoenix_baseURL)
                endPoint.lowercase().contains("api-qa.") -> endPoint = thisActivity.getResources().getString(R.string.service_phoenix_qaURL)
                endPoint.lowercase().contains("api.") -> endPoint = thisActivity.getResources().getString(R.string.service_phoenix_prodURL)
                endPoint.lowercase().contains("int01.") -> endPoint = thisActivity.getResources().getString(R.string.service_phoenix_intURL)
            }
            endPoint += getResources().getString(R.string.url_sendmoney_presubmit)
            // SendMoneyCheck reads the attachments list and the selected recipient when it
            // finishes.
            SendMoneyCheck(thisActivity).execute(endPoint, sendMoneyRequest)
        }
    }

    override fun onBackPressed() {
        Log.w(TAG, "Back pressed")
        super.onBackPressed()
    }

    /**
     * Both the app's own home id and the platform's up-button id go back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.home, android.R.id.home -> {
                onBackPressed()
                true
            }

            else -> false
        }
    }

    override fun onResume() {
        super.onResume()
        IntentFilter("za.co.talderex.refreshtoken")
        wagnBietjie.visibility = View.GONE
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Adapts the ActivityResult callback to the classic onActivityResult signature, so one method
     * handles every returned screen.
     */
    private fun newOnActivityResult(data: Intent?, resultCode: Int, requestCode: Int) {
        onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Only RESULT_OK is handled, so a cancelled camera or picker adds nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        println("Request code : $requestCode")
        println("Result code  : $resultCode")
        println("Data         : $data")

        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // For attachment results, the attachment strip and an animated loader from the app
                // assets are shown, then a URI is handed to GetImage.
                ATTACH_FILE, ATTACH_PHOTO, TAKE_PHOTO -> {
                    attachmentsLayout.visibility = View.VISIBLE
                    val loader: ImageView = findViewById(R.id.loadingdocs)
                    Glide.with(thisActivity).load("file:///android_asset/images/ani_loading.gif").into(loader)
                    loader.visibility = View.VISIBLE
                    val imageUri: Uri?
                    if (requestCode == ATTACH_FILE)
                        // The picker returns a content URI, which has an authority.
                        imageUri = data!!.data
                    else {
                        if (photoFile!!.exists()) {
                            Log.w("IMAGE", "Creating image from photoFile: $photoFile")
                            // A camera result becomes a URI that holds only the file path and no
                            // authority. GetImage uses the missing authority to recognise a camera
                            // photo and reads photoFile directly.
                            imageUri = Uri.Builder().appendPath(photoFile!!.absolutePath).build()
                            Log.w("IMAGE", imageUri.toString())
                        } else imageUri = null
                    }
                    if (imageUri != null) {
                        GetImage(thisActivity).execute(imageUri)
                    }
                }
                // The recipient editor returned. The list is reloaded, and the new or changed
                // recipient is selected by the name the editor sends back.
                CREATE_RECIPIENT, UPDATE_RECIPIENT -> {
                    Log.e(TAG, "Returning created recipient - " + data!!.getStringExtra("recipientName"))
                    wagnBietjie.visibility = View.VISIBLE

                    // Refresh the recipient list..
                    val shoprequest: RecipientListRequest = RecipientListRequest()
                    shoprequest.userId = AccountsActivity.loggedInUser.userID
                    shoprequest.accountId = fromAccount.accountid
                    shoprequest.appInfoId = "sendmoney_recipient"
                    shoprequest.deviceInfo = ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.telNumber, AccountsActivity.loggedInUser.idd.toString(), thisActivity)
                    shoprequest.recipientType = RecipientType.SENDMONEY_RECIPIENT
                    var recurl: String = sharedPreferences!!.getString("MAIN_URL", getResources().getString(R.string.service_baseURL))!!.lowercase()
                    when {
                        recurl.contains("dev02.") -> recurl = thisActivity.getResources().getString(R.string.service_phoenix_baseURL)
                        recurl.contains("api-qa.") -> recurl = thisActivity.getResources().getString(R.string.service_phoenix_qaURL)
                        recurl.contains("api.") -> recurl = thisActivity.getResources().getString(R.string.service_phoenix_prodURL)
                        recurl.contains("int01.") -> recurl = thisActivity.getResources().getString(R.string.service_phoenix_intURL)
                    }
                    val fullrecurl: String = recurl + getResources().getString(R.string.url_payrecipients_getlist)
                    val getRecipientsList: GetRecipients = GetRecipients(thisActivity)
                    // With no name returned, the list is reloaded without selecting anything.
                    if (data.getStringExtra("recipientName") != null) {
                        getRecipientsList.execute(fullrecurl, shoprequest, data.getStringExtra("recipientName"))
                    } else {
                        getRecipientsList.execute(fullrecurl, shoprequest)
                    }

                }
            }
        }
        wagnBietjie.visibility = View.GONE
    }

    private fun normalizeNumber(number: String): String {
        val countryCode: String = 27.toString()

        // Remove any space
        var normalizedNumber: String = number.replace(Regex("\\s"), "")

        // Check if number starts with '+'. If it does, then remove it
        if (normalizedNumber.startsWith("+")) {
            normalizedNumber = normalizedNumber.substring(1)
        }

        if (normalizedNumber.startsWith(countryCode)) {
            normalizedNumber = normalizedNumber.substring(countryCode.length)
        }

        // Make sure it starts with '0'
        if (!normalizedNumber.startsWith("0")) {
            normalizedNumber = "0$normalizedNumber"
        }

        return normalizedNumber
    }

    /**
     * Creates, if needed, an empty file under the app's internal files directory in the image
     * folder, named JPEG_ plus a yyyyMMdd_HHmmss timestamp and .jpg. Two captures within the same
     * second get the same file. Failures are rethrown as a plain Exception carrying the original
     * cause.
     */
    @Throws(Exception::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName: String = "JPEG_$timeStamp"
        val folder: File = File(filesDir, getResources().getString(R.string.image_folder))
        try {
            folder.mkdirs()
            val imageFile: File = File(folder, "$imageFileName.jpg")
            if (!imageFile.exists())
                imageFile.createNewFile()
            return imageFile
        } catch (e: Exception) {
            e.printStackTrace()
            throw Exception(e.cause)
        }
    }

    /**
     * For a content URI, reads the display name column through the content resolver. Otherwise, or
     * when no row comes back, it uses the text after the last slash of the path, so /a/b/scan.pdf
     * gives scan.pdf. A URI without a scheme throws at scheme!!, and GetImage calls this only for
     * URIs that have an authority.
     */
    fun getFileName(uri: Uri): String {
        var result: String? = null
        if (uri.scheme!! == "content") {
            val cursor: Cursor? = contentResolver.query(uri, null, null, null, null)
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex("_display_name"))
                }
            } finally {
                cursor!!.close()
            }
        }
        // Fall back to the last path segment
        if (result == null) {
            result = uri.path
            val cut: Int = result!!.lastIndexOf('/')
            if (cut != -1) {
                result = result.substring(cut + 1)
            }
        }
        return result!!
    }

    /**
     * Reacts to spinner selection. Position 0 is skipped: a spinner starts there, and when the
     * list has entries it holds the first group header. For any other position, the selected item
     * is cast to ListItem and its recipient becomes the companion recipient that submit and edit
     * use.
     */
    private var selectRecipient: AdapterView.OnItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
            @Suppress("UNCHECKED_CAST")
            if (pos > 0) {
                // Send is enabled only from here, so a recipient has been chosen before
                // submitSendMoney can run.
                submitPayment.isEnabled = true
                val listItem: ListItem = parent.selectedItem as ListItem
                recipient = listItem.getRecipient()
                addPlusImage.visibility = View.VISIBLE
                toPersonImage.clearImage()
                toPersonImage.scaleX = 1.0f
                toPersonImage.scaleY = 1.0f
                thisActivity.findViewById<View>(R.id.to_actionbar).visibility = View.VISIBLE
                thisActivity.findViewById<View>(R.id.tile_3).visibility = View.VISIBLE
                thisActivity.findViewById<View>(R.id.forth_row).visibility = View.VISIBLE
                tilelistitems.visibility = View.VISIBLE
                // The recipient's stored number and country fill the phone fields and lock them,
                // so the send goes to the saved number.
                sendToPhone.setText(recipient.sendMoneyPhoneNumber)
                sendToPhone.isEnabled = false
                phoneCountry.isEnabled = false
                toPersonImage.setOnClickListener(null)

                // The recipient's country code is converted to Int and matched against the
                // countries list. The first match sets the spinner; with no match, the spinner
                // keeps its current country.
                for (item: TypeOfCountry in countries) {
                    if (item.idd == recipient.sendMoneyPhoneCountry.toInt()) {
                        phoneCountry.setSelection(countries.indexOf(item))
                        break
                    }
                }
                // With a previous payment, its amount is shown next to a redo control and it is
                // listed in the tile list. Without one, the redo controls are hidden and the
                // amount and reference are cleared.
                if (recipient.lastTransaction != null) {
                    val thisLocale: Locale = Locale.getDefault()
                    val loc: Locale = if (AccountsActivity.loggedInUser.idd == 27) {
                        Locale("en", "ZA")
                    } else {
                        thisLocale
                    }
                    // Whole units only, and commas in the result become dots.
                    val format: NumberFormat = NumberFormat.getCurrencyInstance(loc)
                    format.minimumIntegerDigits = 1
                    format.minimumFractionDigits = 0
                    format.maximumFractionDigits = 0
                    redoLastTransaction.visibility = View.VISIBLE
                    redoLastAmount.visibility = View.VISIBLE
                    redoLastAmount.text = format.format(recipient.lastTransaction.amount).replace(",", ".")
                    // Redo copies the last payment back into the form: the amount with two
                    // decimals, and the reference without its fixed prefix.
                    redoLastTransaction.setOnClickListener {
                        val thisLocale: Locale = Locale.getDefault()
                        val loc: Locale = if (AccountsActivity.loggedInUser.idd == 27) {
                            Locale("en", "ZA")
                        } else {
                            thisLocale
                        }
                        val format: NumberFormat = NumberFormat.getCurrencyInstance(loc)
                        format.minimumIntegerDigits = 1
                        format.minimumFractionDigits = 2
                        format.maximumFractionDigits = 2
                        val amountvalue: BigDecimal? = recipient.lastTransaction.amount
                        // The formatted amount is reduced to plain digits: commas become dots, and
                        // spaces, no-break spaces and R are removed. If the formatter gives "R
                        // 150,00", the result is "150.00", which the amount watcher and
                        // submitSendMoney can parse.
                        amount.setText(format.format(amountvalue).replace(",", ".").replace(Regex("[\\s\\u00A0]"), "").replace("R", ""))
                        reference.setText(recipient.lastTransaction.reference)
                        // "Send Money: " is 12 characters long, so "Send Money: Rent" is shown as
                        // "Rent".
                        if (recipient.lastTransaction.reference.startsWith("Send Money: ")) {
                            reference.setText(recipient.lastTransaction.reference.substring(12))
                        } else
                            reference.setText(recipient.lastTransaction.reference)
                        amount.requestFocus()
                    }
                    // The tile list shows at most this one recent payment, and only when it has an
                    // amount.
                    val tilerecentactivites: MutableList<ZTileListItem> = ArrayList<ZTileListItem>()
                    if (recipient.lastTransaction.amount != null) {
                        val uicardrecenttx: ZTileListItem = ZTileListItem()
                        uicardrecenttx.setDate(recipient.lastTransaction.paymentDate)
                        if (recipient.lastTransaction.reference.startsWith("Send Money: ")) {
                            uicardrecenttx.setDescription(recipient.lastTransaction.reference.substring(12))
                        } else
                            uicardrecenttx.setDescription(recipient.lastTransaction.reference)
                        uicardrecenttx.setAmount(recipient.lastTransaction.amount)
                        tilerecentactivites.add(uicardrecenttx)
                    }
                    val tileTaskListAdapter: TileTaskListAdapter = TileTaskListAdapter(thisActivity, R.layout.tile_listview_view, tilerecentactivites)
                    tilelistitems.adapter = tileTaskListAdapter

                    // The amount is cleared on every selection even when redo is offered; redo
                    // fills it back in on demand.
                    amount.setText("")
                    amount.requestFocus()
                } else {
                    // With no previous payment there is nothing to redo, so the form is reset.
                    redoLastTransaction.visibility = View.GONE
                    redoLastAmount.visibility = View.GONE
                    amount.setText("")
                    reference.setText("")
                }
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }
    }

    /**
     * Posts either a fee request or a limits request, chosen per instance by the request's class
     * name, and onPostExecute parses the matching response. A successful fee response starts a
     * second instance for limits, and the limits response fills the companion limits and the
     * instruction texts. The class is nested, not inner, so it reaches screen state only through
     * companion fields such as thisActivity, fromAccount and sharedPreferences.
     */
    private class SendMoneyEnquiry(private val context: Context) : BackgroundTask(context) {
        private var feeRequest: GeneralFeeRequest? = null
        private var limitsRequest: GeneralLimitsRequest? = null
        private var dataToSubmit: String? = null
        /**
         * data[0] is the URL and data[1] the request object. The JSON string built here is what
         * onPostExecute parses.
         */
        override fun startInBackground(vararg data: Any?): Any? {
            val result: StringBuilder = StringBuilder()
            val urlStr: String = data[0].toString()
            // Class names are compared ignoring case. Only one of feeRequest and limitsRequest
            // gets set, and that is how onPostExecute knows which response type to parse.
            if (data[1]!!.javaClass.simpleName.equals("generalfeerequest", ignoreCase = true)) {
                feeRequest = data[1] as GeneralFeeRequest
                dataToSubmit = GsonHelper.customGson.toJson(feeRequest)
            } else if (data[1]!!.javaClass.simpleName.equals("generallimitsrequest", ignoreCase = true)) {
                limitsRequest = data[1] as GeneralLimitsRequest
                dataToSubmit = GsonHelper.customGson.toJson(limitsRequest)
            }

            var inputStreamReader: InputStreamReader? = null
            val outputStream: ByteArrayOutputStream = ByteArrayOutputStream()

            val customGson: Gson = GsonHelper.customGson

            try {
                Log.i("SMEQ:", "Connecting to: " + data[0].toString())
                Log.i("SMEQ", "Submitting   : $dataToSubmit")
                val url: URL = URL(urlStr)
                // The cast assumes an https URL.
                val connection: HttpsURLConnection = url.openConnection() as HttpsURLConnection
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                connection.setRequestProperty("Content-Language", "en-US,en;q=0.5")
                connection.setRequestProperty("accept-encoding", "gzip,deflate");
                connection.setRequestProperty("X-Environment", "android");
                // The verifier returns whatever the platform's default verifier decides for this
                // host and session, and adds only a log line.
                connection.hostnameVerifier = HostnameVerifier { hostname: String?, session: SSLSession? ->
                    val hnv: HostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
                    Log.w("HNV", "HostNameVerifier! " + hnv.verify(hostname, session));
                    return@HostnameVerifier hnv.verify(hostname, session)
                }
                // Content-Length is taken from the trimmed body, which is also what gets written
                // below.
                val postDataLength: Int = dataToSubmit!!.trim().toByteArray().size
                connection.requestMethod = "POST"
                connection.setRequestProperty("Content-Length", postDataLength.toString())
                connection.setRequestProperty("Authorization", "Bearer ${AccountsActivity.accessToken}")
                // Connect and read each time out after 15 seconds. A timeout arrives as an
                // IOException and becomes an IO_ERROR response.
                connection.connectTimeout = 15000
                connection.readTimeout = 15000
                connection.useCaches = false
                connection.doInput = true
                connection.doOutput = true
                connection.connect()

                // The body is written after connect(); responseCode below then sends it and waits
                // for the reply.
                val outputStream: DataOutputStream = DataOutputStream(connection.outputStream)
                outputStream.write(dataToSubmit!!.trim().toByteArray(`StandardCharsets`.UTF_8))
                outputStream.flush()
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    // The request advertises gzip. A gzip Content-Encoding is unwrapped with
                    // GZIPInputStream; anything else is read as it is.
                    if ("gzip" == connection.contentEncoding) {
                        inputStreamReader = InputStreamReader(GZIPInputStream(connection.inputStream))
                        println("Reading gzip data.....")
                    } else {
                        println("Reading not zipped data...")
                        inputStreamReader = InputStreamReader(connection.inputStream)
                    }
                    // Reads one character at a time until the end of the stream, appending each to
                    // result.
                    while (true) {
                        val data: Int = inputStreamReader.read()
                        if (data != -1) {
                            result.append(data.toChar())
                        } else {
                            inputStreamReader.close()
                            break
                        }
                    }
                } else {
                    // A non-200 status becomes a NETWORK_ERROR response with "[status] message",
                    // for example "[401] Unauthorized", so onPostExecute still receives JSON.
                    val response = StandardResponse()
                    response.setErrorCode(ErrorCode.NETWORK_ERROR)
                    response.setErrorCodeMessage(String.format("[%s] %s", connection.responseCode, connection.responseMessage))
                    result.append(customGson.toJson(response))
                }
                connection.disconnect()
            } catch (e: IOException) {
                // An IO failure gives a StandardResponse carrying only the IO_ERROR code.
                e.printStackTrace()
                result.append(customGson.toJson(StandardResponse(ErrorCode.IO_ERROR)))
            }
            return result
        }

        /**
         * Runs once per request. Success paths update the companion state, failures show the
         * server's message in a toast, and the overlay is hidden at the end either way.
         */
        override fun onPostExecute(response: Any?) {
            Log.e("SMENQ", response.toString())
            val customGson: Gson = GsonHelper.customGson
            // Only one of the two request fields is set for an instance, so only one branch runs.
            if (feeRequest != null) {
                val responseRequest: GeneralFeeResponse = customGson.fromJson(response.toString(), GeneralFeeResponse::class.java)
                // Both responses are checked by comparing errorCode with the SUCCESS code.
                if (responseRequest.errorCode == ErrorCode.SUCCESS.code) {
                    feeStringDetails = responseRequest.getFeeStringDetailsList()
                    fees = ArrayList()
                    // Each fee detail becomes a ZFees holding the applicable-type name (matched
                    // later against OFF_US, ON_US and SELF), the value, the posting type, the
                    // range and the maximum.
                    for (i: Int in feeStringDetails.indices) {
                        val fee: ZFees = ZFees(feeStringDetails[i].feeApplicableType.name, feeStringDetails[i].feeInformation.value, feeStringDetails[i].feeInformation.postingFeeType, feeStringDetails[i].feeInformation.rangeStart, feeStringDetails[i].feeInformation.rangeEnd, feeStringDetails[i].feeInformation.maxValue)
                        fees!!.add(fee)
                    }
                    // Limits use the same customer, account and product type as the fee request
                    // and go to the limits URL.
                    val limitsReq: GeneralLimitsRequest = GeneralLimitsRequest()

                    limitsReq.deviceInfo = ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.telNumber, AccountsActivity.loggedInUser.idd.toString(), thisActivity)
                    limitsReq.customerId = fromAccount.customerid
                    limitsReq.accountNumber = fromAccount.accountid
                    limitsReq.transactionProductType = TransactionProductType.BZ_SEND_MONEY

                    // Here an empty MAIN_URL also falls back to the default base URL resource, and
                    // then the same dev02./api-qa./api./int01. mapping is applied.
                    var endPoint: String = if (sharedPreferences.getString("MAIN_URL", "")!!.isNotEmpty())
                        sharedPreferences.getString("MAIN_URL", "")!!
                    else
                        thisActivity.getResources().getString(R.string.service_baseURL)
                    when {
                        endPoint.lowercase().contains("dev02.") -> endPoint = thisActivity.getResources().getString(R.string.service_phoenix_baseURL)
                        endPoint.lowercase().contains("api-qa.") -> endPoint = thisActivity.getResources().getString(R.string.service_phoenix_qaURL)
                        endPoint.lowercase().contains("api.") -> endPoint = thisActivity.getResources().getString(R.string.service_phoenix_prodURL)
                        endPoint.lowercase().contains("int01.") -> endPoint = thisActivity.getResources().getString(R.string.service_phoenix_intURL)
                    }
                    endPoint += thisActivity.getResources().getString(R.string.url_transactionlimits_phoenix)
                    // The overlay stays up until the limits response hides it at the end of its
                    // handler.
                    thisActivity.findViewById<View>(R.id.loadingPanelonSendMoney).visibility = View.VISIBLE
                    SendMoneyEnquiry(thisActivity).execute(endPoint, limitsReq)
                } else {
                    Toast.makeText(thisActivity, responseRequest.errorCodeMessage, Toast.LENGTH_LONG).show()
                }
            } else if (limitsRequest != null) {
                // Success fills the companion limits that the amount watcher and submitSendMoney
                // check.
                val responseRequest: GeneralLimitsResponse = customGson.fromJson(response.toString(), GeneralLimitsResponse::class.java)
                if (responseRequest.errorCode == ErrorCode.SUCCESS.code) {
                    limitDetailsList = responseRequest.getLimitDetailsList()
                    // PER_TRANSACTION sets the cap for one payment. DAILY sets both the amount
                    // already used and the daily cap. When several entries share a type, the last
                    // one wins.
                    for (i: Int in limitDetailsList.indices) {
                        if (limitDetailsList[i].getLimitsAccrualType() == LimitsAccrualType.PER_TRANSACTION) {
                            perTransactionMax = limitDetailsList[i].limitValueMax
                        }
                        if (limitDetailsList[i].getLimitsAccrualType() == LimitsAccrualType.DAILY) {
                            dailyAccrual = limitDetailsList[i].accrualValue
                            dailyLimitMax = limitDetailsList[i].limitValueMax
                        }
                    }
                    // The instruction below the form is HTML in a WebView with a transparent
                    // background.
                    val subheading: WebView = thisActivity.findViewById<WebView>(R.id.bottom_instruction)

                    subheading.setBackgroundColor(Color.TRANSPARENT)


                    val thisLocale: Locale = Locale.getDefault()
                    val loc: Locale = if (AccountsActivity.loggedInUser.idd == 27) {
                        Locale("en", "ZA")
                    } else {
                        thisLocale
                    }
                    // Same whole-unit FLOOR format as the balance; it is used for the cap and the
                    // daily figures.
                    val format: NumberFormat = NumberFormat.getCurrencyInstance(loc)
                    format.maximumFractionDigits = 0
                    format.minimumFractionDigits = 0
                    format.roundingMode = RoundingMode.FLOOR
                    // A positive per-transaction cap selects the detailed instruction with three
                    // fees and the cap; otherwise a fixed no-limit text is shown.
                    if (perTransactionMax > BigDecimal.ZERO) {
                        var text: String
                        // Order the fees as OFF_US, ON_US, SELF for the instruction text
                        if (fees!![0].feeName != "OFF_US") {
                            // Example: [SELF, OFF_US, ON_US] becomes [OFF_US, SELF, ON_US] here,
                            // then ON_US moves to index 1 to give [OFF_US, ON_US, SELF]. A missing
                            // name leaves that position as it was. Indices 0 to 2 are read, so at
                            // least three fees are needed.
                            val i: ZFees? = fees!!.firstOrNull { it.feeName == "OFF_US" }
                            if (i != null) {
                                fees!!.remove(i)
                                fees!!.add(0, i)
                            }
                        }
                        if (fees!![1].feeName != "ON_US") {
                            val i: ZFees? = fees!!.firstOrNull { it.feeName == "ON_US" }
                            if (i != null) {
                                fees!!.remove(i)
                                fees!!.add(1, i)
                            }
                        }
                        if (fees!![2].feeName != "SELF") {
                            val i: ZFees? = fees!!.firstOrNull { it.feeName == "SELF" }
                            if (i != null) {
                                fees!!.remove(i)
                                fees!!.add(2, i)
                            }
                        }
                        // Fees are always formatted in en-ZA with two decimals, whatever the
                        // user's code.
                        val loc: Locale = Locale("en", "ZA")
                        val formatFees: NumberFormat = NumberFormat.getCurrencyInstance(loc)
                        formatFees.minimumIntegerDigits = 1
                        formatFees.maximumFractionDigits = 2
                        formatFees.minimumFractionDigits = 2
                        // The resource takes four values: the three ordered fees and the cap.
                        // Commas become dots in the first fee, the third fee and the cap, while
                        // ",00" is removed from the second fee, so a whole amount there shows
                        // without cents.
                        text = String.format(thisActivity.getResources().getString(R.string.sendmoney_instruction_bottom), formatFees.format(fees!![0].amount).replace(",", "."), formatFees.format(fees!![1].amount).replace(",00", ""), formatFees.format(fees!![2].amount).replace(",", "."), format.format(perTransactionMax).replace(",", "."))
                        subheading.loadDataWithBaseURL(null, text, "text/html", "utf-8", null)
                    } else {
                        subheading.loadDataWithBaseURL(null, String.format(thisActivity.getResources().getString(R.string.sendmoney_instruction_bottom_nolimit)), "text/html", "utf-8", null)
                    }
                    val limitstext: TextView = thisActivity.findViewById(R.id.limits)
                    // The used/available line is shown only when there is a daily cap; the amount
                    // watcher updates it while the user types.
                    if (dailyLimitMax > BigDecimal.ZERO) {
                        limitstext.visibility = View.VISIBLE
                        // Unlike the watcher's version, these values keep the currency symbol.
                        limitstext.text = String.format("%s used%n%s available", format.format(dailyAccrual), format.format(dailyLimitMax.subtract(dailyAccrual)))
                    } else {
                        limitstext.visibility = View.GONE
                    }

                } else {
                    // The failure text comes from the server's errorCodeMessage.
                    Toast.makeText(thisActivity, responseRequest.errorCodeMessage, Toast.LENGTH_LONG).show()
                }
            }
            // Hides the overlay for both fee and limits responses, whether they succeeded or not.
            thisActivity.findViewById<View>(R.id.loadingPanelonSendMoney).visibility = View.GONE
        }
    }

    /**
     * Loads the user's send-money recipients, rebuilds the grouped spinner and the add-recipient
     * tile and, when given a name, selects that recipient. Its own toPersonImage and recipient
     * fields shadow the activity's, so inside this class those names mean these fields.
     */
    private inner class GetRecipients(private val context: Context) : BackgroundTask(context) {
        private lateinit var request: RecipientListRequest
        private var recipientName: String? = null
        private var recipient: ProfileAccount? = null
        private lateinit var toPersonImage: ImageView
        private var tries: Int = 0

        /**
         * data[0] is the URL, data[1] the list request, and an optional data[2] names the
         * recipient to select afterwards.
         */
        override fun startInBackground(vararg data: Any?): Any? {
            val outputStream: ByteArrayOutputStream = ByteArrayOutputStream()
            request = (data[1] as RecipientListRequest)
            // The optional third argument is either a recipient name or a ProfileAccount whose
            // name is used.
            if (data.size == 3 && !TextUtils.isEmpty(data[2].toString())) {
                if (data[2] is ProfileAccount) {
                    recipient = data[2] as ProfileAccount
                } else if (data[2] is String) {
                    recipientName = data[2].toString()
                }
                if (recipientName!!.isEmpty() && recipient != null) {
                    recipientName = recipient!!.name
                }
            }
            val customGson: Gson = GsonHelper.customGson
            val toSend: String = customGson.toJson(request)
            Log.i("SM_RECIPIENT_REQ", toSend)
            val httpsURLConnection: HttpsURLConnection?
            var inputStreamReader: InputStreamReader? = null
            val result: StringBuilder = StringBuilder()
            try {
                val url: URL = URL(data[0].toString())
                Log.w("GetRecipients", "Connecting to " + data[0].toString())
                httpsURLConnection = url.openConnection() as HttpsURLConnection
                httpsURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                httpsURLConnection.setRequestProperty("Content-Language", "en-US,en;q=0.5")
                httpsURLConnection.setRequestProperty("accept-encoding", "gzip,deflate")
                httpsURLConnection.setRequestProperty("X-Environment", "android")

                httpsURLConnection.hostnameVerifier = HostnameVerifier { hostname: String?, session: SSLSession? ->
                    val hnv: HostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
                    Log.w("HNV", "HostNameVerifier! " + hnv.verify(hostname, session));
                    return@HostnameVerifier hnv.verify(hostname, session)
                }

                // Same request setup as the other tasks: JSON POST, bearer token from
                // AccountsActivity, 15-second timeouts, gzip accepted.
                val postDataLength: Int = toSend.trim().toByteArray().size
                httpsURLConnection.requestMethod = "POST"
                httpsURLConnection.setRequestProperty("Content-Length", postDataLength.toString())
                httpsURLConnection.setRequestProperty("Authorization", "Bearer ${AccountsActivity.accessToken}")
                httpsURLConnection.connectTimeout = 15000
                httpsURLConnection.readTimeout = 15000
                httpsURLConnection.useCaches = false
                httpsURLConnection.doInput = true
                httpsURLConnection.doOutput = true
                httpsURLConnection.connect()
                val bodyStream: DataOutputStream = DataOutputStream(httpsURLConnection.outputStream)
                bodyStream.write(toSend.trim().toByteArray(`StandardCharsets`.UTF_8))
                bodyStream.flush()

                // A 200 status reads the body. A 502 status, any other status, a timeout or an IO
                // failure each become RecipientListResponse JSON with BAD_GATEWAY, NETWORK_ERROR,
                // TIMED_OUT or IO_ERROR, and a message tagged with a fixed number or with the
                // status.
                if (httpsURLConnection.responseCode == HttpURLConnection.HTTP_OK) {
                    if ("gzip" == httpsURLConnection.contentEncoding) {
                        inputStreamReader = InputStreamReader(GZIPInputStream(httpsURLConnection.inputStream))
                        println("Reading gzip data.....")
                    } else {
                        println("Reading not zipped data...")
                        inputStreamReader = InputStreamReader(httpsURLConnection.inputStream)
                    }
                    while (true) {
                        val data: Int = inputStreamReader.read()
                        if (data != -1) {
                            result.append(data.toChar())
                        } else {
                            inputStreamReader.close()
                            break
                        }
                    }
                } else if (httpsURLConnection.responseCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
                    val response: RecipientListResponse = RecipientListResponse()
                    response.setErrorCode(ErrorCode.BAD_GATEWAY)
                    response.setErrorCodeMessage(String.format("[%s] %s", 1751, response.errorCodeMessage))
                    result.append(customGson.toJson(response))
                } else {
                    println(httpsURLConnection.responseMessage + " (" + httpsURLConnection.responseCode + ")")
                    val response: RecipientListResponse = RecipientListResponse()
                    response.setErrorCode(ErrorCode.NETWORK_ERROR)
                    response.setErrorCodeMessage(String.format("[%s] %s", httpsURLConnection.responseCode, httpsURLConnection.responseMessage))
                    result.append(customGson.toJson(response))
                }
                httpsURLConnection.disconnect()
            } catch (e: SocketTimeoutException) {
                // SocketTimeoutException is an IOException, so it must be caught before the
                // general IOException handler to be reported as TIMED_OUT.
                val response: RecipientListResponse = RecipientListResponse()
                response.setErrorCode(ErrorCode.TIMED_OUT)
                response.setErrorCodeMessage(String.format("[%s] %s", 1760, e.message))
                result.append(customGson.toJson(response))
            } catch (e: IOException) {
                val response: RecipientListResponse = RecipientListResponse()
                response.setErrorCode(ErrorCode.IO_ERROR)
                response.setErrorCodeMessage(String.format("[%s] %s", 1765, e.message))
                result.append(customGson.toJson(response))
            }
            return result
        }

        /**
         * Rebuilds the recipient section from scratch on every load, both in onCreate and after
         * the editor returns.
         */
        override fun onPostExecute(response: Any?) {
            Log.d("SM_RECIP_LIST", response.toString())
            val responseRequest: RecipientListResponse

            val customGson: Gson = GsonHelper.customGson
            responseRequest = customGson.fromJson(response.toString(), RecipientListResponse::class.java)
            try {
                // On success the tile, its listeners, the spinner and the optional preselection
                // are all reset.
                if (responseRequest.errorCode == ErrorCode.SUCCESS.code) {
                    val recipients: MutableList<RecipientListItem> = responseRequest.recipients
                    Log.w(TAG, "Recipients: " + responseRequest.recipients.size)
                    val addrecipient: Drawable? = ContextCompat.getDrawable(thisActivity, R.drawable.ic_add_white)
                    val bgcolor: Int = ContextCompat.getColor(thisActivity, android.R.color.darker_gray)
                    DrawableCompat.wrap(addrecipient!!)
                    DrawableCompat.setTint(addrecipient, bgcolor)
                    // The recipient tile is reset to a grey add icon shrunk to 30% until a
                    // recipient is chosen; selectRecipient restores the scale to 1.
                    toPersonImage = thisActivity.findViewById(R.id.tile_to_image)
                    toPersonImage.setImageBitmap(null)
                    toPersonImage.setImageDrawable(addrecipient)
                    toPersonImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    toPersonImage.scaleX = 0.3f
                    toPersonImage.scaleY = 0.3f
                    thisActivity.findViewById<View>(R.id.to_actionbar).visibility = View.INVISIBLE
                    // The selector is hidden only when there are no recipients and no name was
                    // passed.
                    if (recipients.size == 0) {
                        if (recipientName == null || TextUtils.isEmpty(recipientName))
                            thisActivity.findViewById<View>(R.id.selector).visibility = View.INVISIBLE
                        else
                            thisActivity.findViewById<View>(R.id.selector).visibility = View.VISIBLE
                    } else
                        thisActivity.findViewById<View>(R.id.selector).visibility = View.VISIBLE
                    thisActivity.findViewById<View>(R.id.tile_3).visibility = View.INVISIBLE
                    thisActivity.findViewById<View>(R.id.forth_row).visibility = View.GONE
                    // Tapping the tile opens AddSendMoneyDetailsActivity for a new recipient,
                    // passing the fees and the current and deleted recipients, unless safe mode is
                    // on. The result comes back routed as CREATE_RECIPIENT.
                    toPersonImage.setOnClickListener {
                        val InfoFriendActivity = Intent(thisActivity, AddSendMoneyDetailsActivity::class.java)
                        InfoFriendActivity.putExtra("profileAccount", fromAccount.accountid)
                        InfoFriendActivity.setAction("za.co.torbeto.newrecipient")
                        // fees is the companion list from the fee response, or null if fees have
                        // not arrived yet.
                        InfoFriendActivity.putExtra("fees", fees as Serializable?)
                        InfoFriendActivity.putExtra("existingRecipients", responseRequest.recipients as Serializable?)
                        InfoFriendActivity.putExtra("deletedRecipients", responseRequest.deletedRecipients as Serializable?)
                        val profile: CustomerProfile = (applicationContext as BZApplication).customerProfile
                        // In safe mode the editor is not opened; the same top snackbar as the
                        // pencil shows instead.
                        if (profile.isSafeMode) {
                            val offlineMessage: String = thisActivity.resources.getString(R.string.safemode_blurp)
                            val snackbar: Snackbar = Snackbar.make(toPersonImage, offlineMessage, Snackbar.LENGTH_LONG)
                            snackbar.view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryOrange))
                            val params: FrameLayout.LayoutParams? = snackbar.view.layoutParams as FrameLayout.LayoutParams
                            params?.gravity = Gravity.TOP
                            params?.setMargins(10, 10, 10, 0)
                            snackbar.view.layoutParams = params
                            snackbar.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
                            val textView: TextView = snackbar.view.findViewById(R.id.snackbar_text)
                            textView.typeface = Typeface.createFromAsset(context.assets, "fonts/Roboto-Regular.ttf")
                            snackbar.show()
                        } else {
                            if (resultHandler != null) {
                                requestCode = CREATE_RECIPIENT
                                resultHandler!!.launch(InfoFriendActivity)
                            }
                        }
                    }
                    // Same as the tile tap, except that the fees are not passed.
                    addPlusImage.setOnClickListener {
                        val InfoFriendActivity = Intent(thisActivity, AddSendMoneyDetailsActivity::class.java)
                        InfoFriendActivity.putExtra("profileAccount", fromAccount.accountid)
                        InfoFriendActivity.setAction("za.co.torbeto.newrecipient")
                        InfoFriendActivity.putExtra("existingRecipients", responseRequest.recipients as Serializable?)
                        InfoFriendActivity.putExtra("deletedRecipients", responseRequest.deletedRecipients as Serializable?)
                        val profile: CustomerProfile = (applicationContext as BZApplication).customerProfile
                        if (profile.isSafeMode) {
                            val offlineMessage: String = thisActivity.resources.getString(R.string.safemode_blurp)
                            val snackbar: Snackbar = Snackbar.make(toPersonImage, offlineMessage, Snackbar.LENGTH_LONG)
                            snackbar.view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryOrange))
                            val params: FrameLayout.LayoutParams? = snackbar.view.layoutParams as FrameLayout.LayoutParams
                            params?.gravity = Gravity.TOP
                            params?.setMargins(10, 10, 10, 0)
                            snackbar.view.layoutParams = params
                            snackbar.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
                            val textView: TextView = snackbar.view.findViewById(R.id.snackbar_text)
                            textView.typeface = Typeface.createFromAsset(context.assets, "fonts/Roboto-Regular.ttf")
                            snackbar.show()
                        } else {
                            if (resultHandler != null) {
                                requestCode = CREATE_RECIPIENT
                                resultHandler!!.launch(InfoFriendActivity)
                            }
                        }
                    }

                    // Flat list of headers and recipient rows; the spinner adapter tells the two
                    // kinds apart.
                    val _items: MutableList<ListItem> = ArrayList()
                    // TreeMap keeps the group names sorted. The first loop creates an empty list
                    // for each group and the second fills them, so members keep their server order
                    // within a group.
                    val groups2: MutableMap<String, MutableList<RecipientListItem>> = TreeMap()
                    if (recipients.size > 0) {
                        for (item: RecipientListItem in recipients) {
                            groups2[item.group] = ArrayList()
                        }
                        for (item: RecipientListItem in recipients) {
                            groups2[item.group]?.add(item)
                        }
                    }

                    // Flattens the groups into header-then-members order: groups B{x} and A{y, z}
                    // become [A header, y, z, B header, x]. Headers are compared ignoring case, so
                    // neighbouring groups that differ only by case share one header.
                    var prevGroup: String = ""
                    val thisit: MutableIterator<MutableMap.MutableEntry<String, MutableList<RecipientListItem>>> = groups2.entries.iterator()
                    while (thisit.hasNext()) {
                        val thisrecipient: MutableMap.MutableEntry<String, MutableList<RecipientListItem>> = thisit.next()
                        if (!prevGroup.equals(thisrecipient.key.toString(), ignoreCase = true)) {
                            prevGroup = thisrecipient.key.toString()
                            val recipientHeading = PayRecipientHeader()
                            recipientHeading.setHeader(prevGroup)
                            _items.add(recipientHeading)
                        }
                        val recipientValues: MutableList<RecipientListItem> = thisrecipient.value
                        for (value: RecipientListItem in recipientValues) {
                            val recipientDetail = PayRecipientDetail()
                            recipientDetail.setItem(value)
                            _items.add(recipientDetail)
                        }
                        // Each entry is removed after use, so groups2 ends up empty.
                        thisit.remove()
                    }
                    // Stored in the companion. selectRecipient reads items through the spinner,
                    // not through this field.
                    recipientAdapter = PayRecipientByGroupAdapter(context, _items)
                    recipientList.adapter = recipientAdapter
                    recipientList.setPopupBackgroundResource(R.drawable.spinner_popup_background)

                    // Looks for the first row that is not a header and whose name equals
                    // recipientName exactly. setSelection makes the spinner report the selection
                    // to selectRecipient, and the tile list is filled with that recipient's last
                    // payment if it has one. With no match, nothing is selected.
                    if (recipientName != null && !TextUtils.isEmpty(recipientName)) {
                        Log.e(TAG, "Recipient name: $recipientName")
                        var intN: Int = 0
                        while (intN < _items.size) {
                            Log.d("RECIPIENT", "Recipient: " + _items[intN].name)
                            // Headers are skipped, so a group named like the recipient cannot be
                            // selected by mistake.
                            if (!_items[intN].isHeader && _items[intN].name == recipientName) {
                                recipientList.setSelection(intN)
                                val recipient: RecipientListItem? = _items[intN].recipient
                                val tilerecentactivites: MutableList<ZTileListItem> = ArrayList()
                                if (recipient != null && recipient.lastTransaction != null && recipient.lastTransaction.amount != null) {
                                    val uicardrecenttx: ZTileListItem = ZTileListItem()
                                    uicardrecenttx.setDate(recipient.lastTransaction.paymentDate)
                                    if (recipient.lastTransaction.reference.startsWith("Send Money: "))
                                        uicardrecenttx.setDescription(recipient.lastTransaction.reference.substring(12))
                                    else
                                        uicardrecenttx.setDescription(recipient.lastTransaction.reference)
                                    uicardrecenttx.setAmount(recipient.lastTransaction.amount)
                                    tilerecentactivites.add(uicardrecenttx)
                                }

                                val tileTaskListAdapter: TileTaskListAdapter = TileTaskListAdapter(thisActivity, R.layout.tile_listview_view, tilerecentactivites)
                                tilelistitems.adapter = tileTaskListAdapter
                                break
                            }
                            ++intN
                        }
                    } else {
                        // Without a name the tile list is emptied.
                        val tilerecentactivites: MutableList<ZTileListItem> = ArrayList()
                        val tileTaskListAdapter: TileTaskListAdapter = TileTaskListAdapter(thisActivity, R.layout.tile_listview_view, tilerecentactivites)
                        tilelistitems.adapter = tileTaskListAdapter
                    }
                    val thisLocale: Locale = Locale.getDefault()
                    val loc: Locale = if (AccountsActivity.loggedInUser.idd == 27) {
                        Locale("en", "ZA")
                    } else {
                        thisLocale
                    }
                    val format: NumberFormat = NumberFormat.getCurrencyInstance(loc)
                    format.maximumFractionDigits = 0
                    format.minimumFractionDigits = 0
                    format.roundingMode = RoundingMode.FLOOR
                } else {
                    // A failure is shown as "Error: [tag] [code] message", with a fixed tag
                    // number.
                    val message: String = String.format("Error: [%s] [%s] %s", 1906, responseRequest.errorCode, responseRequest.errorCodeMessage)
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                }
            } catch (nle: NullPointerException) {
                // A NullPointerException while building the section is treated as an expired
                // session: the login screen opens in a new task and this screen closes.
                nle.printStackTrace()
                val int: Intent = Intent(context, LoginActivity::class.java)
                int.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(int)
                Toast.makeText(context, "You logon timed out - please log on again", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    /**
     * Posts the built transfer request to the pre-submit endpoint. On success it opens
     * SendMoneyConfirmAndThankyouActivity with the response, the account, the request, the
     * recipient and the image, and hands over the attachments list; a failure shows a centred
     * snackbar.
     */
    private inner class SendMoneyCheck(context: Context) : BackgroundTask(context) {
        private lateinit var tokenRequest: ShopriteTokenEnquireRequest

        val TAG: String = "SENDMONEY"
        val atts: MutableList<Attachment> = ArrayList()
        lateinit var urlStr: String

        init {
            if (attachments.isNotEmpty()) {
                for (i: Int in attachments.indices) {
                    val attachment: Attachment = Attachment()
                    attachment.setImageBytes(attachments[i].getImageData())
                    attachment.setName(attachments[i].file.name)
                    atts.add(attachment)
                }
            }
        }

        /**
         * data[0] is the pre-submit URL and data[1] the request built in submitSendMoney.
         */
        override fun startInBackground(vararg data: Any?): Any? {
            var result: StringBuilder = StringBuilder()
            urlStr = data[0].toString()
            // Device info is added here, just before serialisation, so the body carries it.
            tokenRequest = data[1] as ShopriteTokenEnquireRequest
            tokenRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.telNumber, AccountsActivity.loggedInUser.idd.toString(), thisActivity))

            val customGson: Gson = GsonHelper.customGson

            val dataToSubmit: String = customGson.toJson(tokenRequest)
            var inputStreamReader: InputStreamReader? = null
            println("Connecting to: $urlStr")
            println("Submitting   : $dataToSubmit")

            try {
                Log.i("SMEQ:", "Connecting to: $urlStr")
                Log.i("SMEQ", "Submitting   : $dataToSubmit")
                val url: URL = URL(urlStr)
                val connection: HttpsURLConnection = url.openConnection() as HttpsURLConnection
                // Redirects are followed for this request.
                connection.instanceFollowRedirects = true
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                connection.setRequestProperty("Content-Language", "en-US,en;q=0.5")
                connection.setRequestProperty("accept-encoding", "gzip,deflate");
                connection.setRequestProperty("X-Environment", "android");
                connection.hostnameVerifier = HostnameVerifier { hostname: String?, session: SSLSession? ->
                    val hnv: HostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
                    Log.w("HNV", "HostNameVerifier! " + hnv.verify(hostname, session));
                    return@HostnameVerifier hnv.verify(hostname, session)
                }
                val postDataLength: Int = dataToSubmit.trim().toByteArray().size
                connection.requestMethod = "POST"
                connection.setRequestProperty("Content-Length", postDataLength.toString())
                connection.setRequestProperty("Authorization", "Bearer ${AccountsActivity.accessToken}")
                connection.connectTimeout = 15000
                connection.readTimeout = 15000
                connection.useCaches = false
                connection.doInput = true
                connection.doOutput = true
                connection.connect()

                val outputStream: DataOutputStream = DataOutputStream(connection.outputStream)
                outputStream.write(dataToSubmit.trim().toByteArray(`StandardCharsets`.UTF_8))
                outputStream.flush()
                // A 200 status reads the body the same way as the other tasks.
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    if ("gzip" == connection.contentEncoding) {
                        inputStreamReader = InputStreamReader(GZIPInputStream(connection.inputStream))
                        println("Reading gzip data.....")
                    } else {
                        println("Reading not zipped data...")
                        inputStreamReader = InputStreamReader(connection.inputStream)
                    }
                    while (true) {
                        val data: Int = inputStreamReader.read()
                        if (data != -1) {
                            result.append(data.toChar())
                        } else {
                            inputStreamReader.close()
                            break
                        }
                    }
                } else {
                    // Any non-200 status is reported as BAD_GATEWAY with "[status] message"; the
                    // builder is replaced rather than appended to.
                    val custResponse: ShopriteTokenEnquireResponse = ShopriteTokenEnquireResponse()
                    custResponse.setErrorCode(ErrorCode.BAD_GATEWAY)
                    custResponse.setErrorCodeMessage(String.format("[%s] %s", connection.responseCode, connection.responseMessage))
                    result = StringBuilder(customGson.toJson(custResponse))
                }
                connection.disconnect()
            } catch (e: IOException) {
                e.printStackTrace()
                // An IO failure becomes IO_ERROR with the exception's localised message and a
                // fixed tag.
                val customResponse: ShopriteTokenEnquireResponse = ShopriteTokenEnquireResponse()
                customResponse.setErrorCode(ErrorCode.IO_ERROR)
                customResponse.setErrorCodeMessage(String.format("[%s] %s", 1574, e.localizedMessage))
                result = StringBuilder(customGson.toJson(customResponse))
            }
            return result
        }

        override fun onPostExecute(response: Any?) {
            val output: String = response.toString()
            Log.w(TAG, output)
            val e: Gson = GsonHelper.customGson
            val shopriteTokenResponse: ShopriteTokenEnquireResponse = e.fromJson(output, ShopriteTokenEnquireResponse::class.java)
            if (shopriteTokenResponse.errorCode == ErrorCode.SUCCESS.code) {
                // Everything the confirmation screen needs travels as Serializable extras, except
                // the attachments.
                val confirmSendMoneyActivity: Intent = Intent(thisActivity, SendMoneyConfirmAndThankyouActivity::class.java)
                confirmSendMoneyActivity.putExtra("response", shopriteTokenResponse as Serializable?)
                confirmSendMoneyActivity.putExtra("fromAccount", fromAccount as Serializable?)
                confirmSendMoneyActivity.putExtra("request", tokenRequest as Serializable?)
                confirmSendMoneyActivity.putExtra("recipient", recipient as Serializable?)
                confirmSendMoneyActivity.setAction("za.co.talderex.confirmsendmoney")
                // The bytes are emptied before the image goes into the Intent, so only its id and
                // face flag travel with it.
                image.setImageBytes(ByteArray(0))
                confirmSendMoneyActivity.putExtra("image", image as Serializable?)
                // If the confirmation screen is already in the back stack, FLAG_ACTIVITY_CLEAR_TOP
                // removes the screens above it.
                confirmSendMoneyActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(confirmSendMoneyActivity)
                // Attachments are passed through a static setter on the confirmation screen
                // instead of the Intent.
                SendMoneyConfirmAndThankyouActivity.setAttachments(attachments)
            } else {
                // The user sees a fixed text from a string resource; the server's response is only
                // logged.
                val offlineMessage: String = resources.getString(R.string.sendmoney_check_error)
                val snackbar: Snackbar = Snackbar.make(toPersonImage, offlineMessage, Snackbar.LENGTH_LONG)
                snackbar.view.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange))
                val params: FrameLayout.LayoutParams? = snackbar.view.layoutParams as FrameLayout.LayoutParams
                // Unlike the safe-mode snackbars, this one is centred.
                params?.gravity = Gravity.CENTER_VERTICAL or Gravity.CENTER_HORIZONTAL
                params?.setMargins(10, 10, 10, 0)
                snackbar.view.layoutParams = params
                snackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite))
                val textView: TextView = snackbar.view.findViewById(R.id.snackbar_text)
                textView.typeface = Typeface.createFromAsset(this@SendMoneyActivity.assets, "fonts/Roboto-Regular.ttf")
                snackbar.show()
            }
        }

    }   //SendMoneyCheck

    /**
     * Turns a camera or picker URI into an AttachmentFile. Camera photos and picked images are
     * rotated by their EXIF tag, recompressed as JPEG at quality 80 and saved to the app's private
     * image folder. PDFs are copied unchanged and get a JPEG thumbnail of the first page, and
     * onPostExecute adds the result to attachments with a readable size.
     */
    private inner class GetImage(private val context: Context) : BackgroundTask(context) {
        private var fileName: String? = null
        private var imageBytes: ByteArray? = null
        private var imageUri: Uri? = null
        private var newFile: AttachmentFile? = null

        /**
         * data[0] is the Uri built in onActivityResult. The returned AttachmentFile, filled or
         * not, goes to onPostExecute.
         */
        override fun startInBackground(vararg data: Any?): Any? {
            // A fresh AttachmentFile for each run; the steps below fill it only on the paths that
            // succeed.
            newFile = AttachmentFile()
            try {
                val uri: Uri = data[0] as Uri
                imageUri = uri
                Log.e("IMAGE", uri.toString())
                // Glide skips its disk and memory caches. Low-RAM devices decode in RGB_565 (2
                // bytes per pixel) instead of ARGB_8888 (4 bytes), halving bitmap memory.
                val options: RequestOptions = if ((getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).isLowRamDevice)
                    RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).format(DecodeFormat.PREFER_RGB_565).skipMemoryCache(true)
                else
                    RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).format(DecodeFormat.PREFER_ARGB_8888).skipMemoryCache(true)
                var orientation: Int = 0
                var bitmap: Bitmap? = null
                // A URI without an authority is the path-only URI that onActivityResult builds for
                // camera photos.
                if (uri.authority == null) {
                    // Photo taken with the camera
                    if (photoFile!!.exists()) {
                        // EXIF orientation defaults to normal when missing or unreadable; only 90,
                        // 180 and 270 are acted on below.
                        try {
                            FileInputStream(photoFile).use { stream ->
                                orientation = ExifInterface(stream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                            }
                        } catch (ioe: IOException) {
                            ioe.printStackTrace()
                        }
                        fileName = photoFile!!.name
                        // The full-size camera file is decoded directly, and its name keeps the
                        // JPEG_ timestamp.
                        bitmap = BitmapFactory.decodeFile(photoFile!!.absolutePath)
                    }
                } else {
                    try {
                        // For a picked file the stream is used only to read EXIF. The name comes
                        // from getFileName, and images are decoded by Glide with submit().get(),
                        // which blocks until the bitmap is ready.
                        contentResolver.openInputStream(uri).use { stream ->
                            orientation = ExifInterface(stream!!).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                            fileName = File(getFileName(uri)).name
                            // A name ending in pdf skips decoding here; PDFs are handled below.
                            if (!getFileName(uri).lowercase().endsWith("pdf")) {
                                bitmap = Glide.with(thisActivity).asBitmap().load(uri).apply(options).submit().get()
                            }
                            Log.e("FILENAME", "Filename from uri: $fileName")
                        }
                    } catch (ioe: IOException) {
                        ioe.printStackTrace()
                    }
                }

                if (uri.authority != null && getFileName(uri).lowercase().endsWith("pdf")) {
                    // The PDF is copied into memory in 1 KB chunks. An empty stream produces no
                    // attachment.
                    val input = contentResolver.openInputStream(uri)
                    val pdfBytes: ByteArrayOutputStream = ByteArrayOutputStream()
                    val buffer: ByteArray = ByteArray(1024)
                    while (true) {
                        val read: Int = input!!.read(buffer)
                        if (read == -1) {
                            break
                        }
                        pdfBytes.write(buffer, 0, read)
                    }
                    // Only a non-empty copy is saved and rendered.
                    if (pdfBytes.size() > 0) {
                        // The bytes are saved under the picked file's display name in the app's
                        // private image directory, replacing any file with that name.
                        val folder: File = getDir(resources.getString(R.string.image_folder), Context.MODE_PRIVATE)
                        if (!folder.exists()) {
                            folder.mkdirs()
                        }
                        val file: File = File(folder.toString() + File.separator + fileName)
                        var fos: OutputStream? = null
                        try {
                            fos = BufferedOutputStream(FileOutputStream(file))
                            fos.write(pdfBytes.toByteArray())
                        } catch (ioe: IOException) {
                            ioe.printStackTrace()
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.close()
                                } catch (ioe: IOException) {
                                    ioe.printStackTrace()
                                }
                            }
                        }
                        // Render the first page as the thumbnail
                        val descriptor: ParcelFileDescriptor? = contentResolver.openFileDescriptor(uri, "r")
                        // PdfRenderer reads the document through a read-only descriptor. When the
                        // descriptor is null nothing is set on the AttachmentFile.
                        if (descriptor != null) {
                            val renderer: PdfRenderer = PdfRenderer(descriptor)
                            // Only page 0 is rendered, into an ARGB_8888 bitmap sized to the
                            // page's width and height. It is painted white first, so transparent
                            // areas stay white in the JPEG.
                            if (renderer.pageCount > 0) {
                                val page: PdfRenderer.Page = renderer.openPage(0)
                                val thumbnail: Bitmap = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
                                val canvas: Canvas = Canvas(thumbnail)
                                canvas.drawColor(Color.WHITE)
                                canvas.drawBitmap(thumbnail, 0.0f, 0.0f, null)
                                page.render(thumbnail, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                                val thumbBytes: ByteArrayOutputStream = ByteArrayOutputStream()
                                // The thumbnail is compressed as JPEG at quality 100.
                                thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, thumbBytes)
                                // For a PDF, the image data is the whole document, while the
                                // thumbnail is the rendered first page.
                                newFile!!.setDisplayName(fileName)
                                newFile!!.setImageData(pdfBytes.toByteArray())
                                newFile!!.setFile(file)
                                newFile!!.setThumbNail(thumbBytes.toByteArray())
                                newFile!!.setUri(uri)
                                newFile!!.setSize(pdfBytes.size())
                                println("Thumbnail size: " + thumbBytes.size())
                                println("FileName: " + thumbBytes.size())
                            }
                        } else {
                            println("fileDescriptor is null")
                        }
                    }
                } else {
                    // Rotates by the EXIF angle so the stored JPEG is upright; a 4000x3000 bitmap
                    // tagged ROTATE_90 becomes 3000x4000. Other orientation values, flips
                    // included, leave the bitmap as it is.
                    when (orientation) {
                        ExifInterface.ORIENTATION_ROTATE_180 -> bitmap = rotateImage(bitmap!!, 180.0f)
                        ExifInterface.ORIENTATION_ROTATE_90 -> bitmap = rotateImage(bitmap!!, 90.0f)
                        ExifInterface.ORIENTATION_ROTATE_270 -> bitmap = rotateImage(bitmap!!, 270.0f)
                    }
                    val compressed: ByteArrayOutputStream = ByteArrayOutputStream()
                    // Recompressed at quality 80. The same bytes serve as both the data and the
                    // thumbnail.
                    bitmap!!.compress(Bitmap.CompressFormat.JPEG, 80, compressed)
                    imageBytes = compressed.toByteArray()
                    val folder: File = getDir(resources.getString(R.string.image_folder), Context.MODE_PRIVATE)
                    if (!folder.exists()) {
                        folder.mkdirs()
                    }
                    Log.e("SENDMONEY", "File name on 1789: $fileName")
                    // Camera photos keep their JPEG_ timestamp name; picked images keep their
                    // display name.
                    val file: File = File(folder.toString() + File.separator + fileName)
                    var fos: OutputStream? = null
                    try {
                        fos = BufferedOutputStream(FileOutputStream(file))
                        fos.write(imageBytes)
                    } catch (ioe: IOException) {
                        ioe.printStackTrace()
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close()
                            } catch (ioe: IOException) {
                                ioe.printStackTrace()
                            }
                        }
                    }
                    // For an image, the file, the data, the name, the size and the thumbnail all
                    // come from the one recompressed JPEG.
                    newFile!!.setFile(file)
                    newFile!!.setImageData(imageBytes)
                    newFile!!.setDisplayName(fileName)
                    newFile!!.setSize(imageBytes!!.size)
                    newFile!!.setThumbNail(imageBytes)
                    newFile!!.setUri(uri)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Any exception is only printed, and the partly filled AttachmentFile is still
            // returned; onPostExecute decides what to do by whether its file is set.
            return newFile
        }

        override fun onPostExecute(response: Any?) {
            Log.d("SENDMONEY", response.toString())
            // The cast relies on startInBackground always returning an AttachmentFile.
            val file: AttachmentFile = response as AttachmentFile
            if (file.file == null) {
                // Nothing could be read from the picture or document: no attachment, and the loader stops
                Glide.with(thisActivity).clear(findViewById<ImageView>(R.id.loadingdocs))
                findViewById<View>(R.id.loadingdocs).visibility = View.GONE
                wagnBietjie.visibility = View.GONE
                return
            }
            val attachment: Attachment = Attachment()
            attachment.setName(file.file.name)
            attachment.setImageBytes(file.getImageData())
            val size: Float = file.getImageData().size.toFloat()
            Log.w("SENDMONEY", "Filesize as float $size")
            // Sizes use decimal units. Above 1,000,000 bytes the size is divided by 1,000,000 and
            // labelled Mb, otherwise by 1000 and labelled kb, with one decimal place. So 2,500,000
            // bytes gives 2.5Mb, 450,000 gives 450.0kb, and exactly 1,000,000 gives 1000.0kb.
            val scaledSize: Float = size / (if (file.getImageData().size > 1000000) 1E6f else 1000.0f)
            val format: NumberFormat = NumberFormat.getNumberInstance(Locale.getDefault())
            format.minimumFractionDigits = 1
            format.maximumFractionDigits = 1
            format.minimumIntegerDigits = 1
            Log.w("SENDMONEY", "Filesize as float after sum $scaledSize")
            val displaySize: StringBuilder = StringBuilder()
            val value: Double = scaledSize.toDouble()
            Log.w("SENDMONEY", "Filesize after formatting " + format.format(value))
            if (file.getImageData().size > 1000000) {
                // A comma decimal separator from the locale is turned into a dot.
                displaySize.append(format.format(value).replace(",", ".")).append("Mb")
            } else {
                displaySize.append(format.format(value).replace(",", ".")).append("kb")
            }
            Log.e("SENDMONEY", "File length:- " + file.getImageData().size)
            file.setDisplaySize(displaySize.toString())
            file.setDisplayName(file.file.name)
            // Appended to the companion list that SendMoneyCheck and the confirmation screen read.
            attachments.add(file)
            // A new adapter over the same list is set, which redraws the strip with the added
            // file.
            attachmentsView.adapter = PaymentsAttachmentAdapter(thisActivity, attachments)
            attachmentsView.invalidate()
            Log.e("SENDMONEY", "Setting counter: " + attachments.size)
            val loader: ImageView = findViewById(R.id.loadingdocs)
            Glide.with(thisActivity).clear(loader)
            loader.visibility = View.GONE
            wagnBietjie.visibility = View.GONE
        }
    }

    /**
     * Fetches one recipient's stored details for editing. On success it opens
     * AddSendMoneyDetailsActivity in edit mode routed as UPDATE_RECIPIENT; errors are not shown to
     * the user.
     */
    private inner class GetRecipient(private val context: Context) : BackgroundTask(context) {
        private lateinit var request: QueryRecipientRequest

        /**
         * data[0] is the query URL and data[1] the QueryRecipientRequest built by the pencil
         * listener.
         */
        override fun startInBackground(vararg data: Any?): Any? {
            val outputStream: ByteArrayOutputStream = ByteArrayOutputStream()
            request = (data[1] as QueryRecipientRequest)
            // Device info is added here before the request is serialised.
            request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.telNumber, AccountsActivity.loggedInUser.idd.toString(), thisActivity))
            val customGson: Gson = GsonHelper.customGson
            val toSend: String = customGson.toJson(request)
            var result: StringBuilder = StringBuilder()
            var httpsURLConnection: HttpsURLConnection? = null
            Log.w("GET_RECIPIENT", toSend)
            try {
                result = StringBuilder()
                Log.e("ADD_PAYEE", "Inside connecting " + data[0].toString())
                val url: URL = URL(data[0].toString())
                httpsURLConnection = url.openConnection() as HttpsURLConnection

                httpsURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                httpsURLConnection.setRequestProperty("Content-Language", "en-US,en;q=0.5")
                httpsURLConnection.setRequestProperty("accept-encoding", "gzip,deflate")
                httpsURLConnection.setRequestProperty("X-Environment", "android")
                httpsURLConnection.hostnameVerifier = HostnameVerifier { hostname: String?, session: SSLSession? ->
                    val hnv: HostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
                    Log.w("HNV", "HostNameVerifier! " + hnv.verify(hostname, session));
                    return@HostnameVerifier hnv.verify(hostname, session)
                }
                val postDataLength: Int = toSend.trim().toByteArray().size
                httpsURLConnection.requestMethod = "POST"
                httpsURLConnection.setRequestProperty("Content-Length", postDataLength.toString())
                httpsURLConnection.setRequestProperty("Authorization", "Bearer ${AccountsActivity.accessToken}")
                httpsURLConnection.connectTimeout = 15000
                httpsURLConnection.readTimeout = 15000
                httpsURLConnection.useCaches = false
                httpsURLConnection.doInput = true
                httpsURLConnection.doOutput = true
                httpsURLConnection.connect()
                val bodyStream: DataOutputStream = DataOutputStream(httpsURLConnection.outputStream)
                bodyStream.write(toSend.trim().toByteArray(`StandardCharsets`.UTF_8))
                bodyStream.flush()
                var inputStreamReader: InputStreamReader? = null
                // A 200 status reads the body; any other status is turned into an error response
                // below.
                if (httpsURLConnection.responseCode == HttpURLConnection.HTTP_OK) {
                    if ("gzip" == httpsURLConnection.contentEncoding) {
                        inputStreamReader = InputStreamReader(GZIPInputStream(httpsURLConnection.inputStream))
                        println("Reading gzip data.....")
                    } else {
                        println("Reading not zipped data...")
                        inputStreamReader = InputStreamReader(httpsURLConnection.inputStream)
                    }
                    while (true) {
                        val data: Int = inputStreamReader.read()
                        if (data != -1) {
                            result.append(data.toChar())
                        } else {
                            inputStreamReader.close()
                            break
                        }
                    }
                } else {
                    // A non-200 status becomes IO_ERROR with a fixed tag, the status and its
                    // message.
                    val response: QueryRecipientResponse = QueryRecipientResponse()
                    response.setErrorCode(ErrorCode.IO_ERROR)
                    response.setErrorCodeMessage(String.format("[%s] [%s] %s", 1987, httpsURLConnection.responseCode, httpsURLConnection.responseMessage))
                    result.append(customGson.toJson(response))
                }
                httpsURLConnection.disconnect()
            } catch (e: IOException) {
                val response: QueryRecipientResponse = QueryRecipientResponse()
                response.setErrorCode(ErrorCode.IO_ERROR)
                response.setErrorCodeMessage(String.format("[%s] %s", 1915, e.message))
                result.append(customGson.toJson(response))
                e.printStackTrace()
            }
            // Returns a String where the other tasks return the StringBuilder; onPostExecute calls
            // toString either way.
            return result.toString()
        }

        /**
         * Only success acts. The editor receives the full query response as an extra, plus the
         * account id and the companion infomessages.
         */
        override fun onPostExecute(response: Any?) {
            println(response.toString())
            val customGson: Gson = GsonHelper.customGson
            val responseRequest: QueryRecipientResponse = customGson.fromJson(response.toString(), QueryRecipientResponse::class.java)
            if (responseRequest.errorCode == ErrorCode.SUCCESS.code) {
                val infoFriendActivity = Intent(thisActivity, AddSendMoneyDetailsActivity::class.java)
                infoFriendActivity.setAction("za.co.torbeto.editrecipient")
                infoFriendActivity.putExtra("profileAccount", fromAccount.accountid)
                infoFriendActivity.putExtra("infoMessages", infomessages as Serializable?)
                infoFriendActivity.putExtra("response", responseRequest)
                // requestCode is set just before the launch so onActivityResult reloads the list
                // when the editor returns.
                if (resultHandler != null) {
                    requestCode = UPDATE_RECIPIENT
                    resultHandler!!.launch(infoFriendActivity)
                }
            }
        }

    }

    /**
     * Looks up the person behind a typed phone number and shows their picture on the recipient
     * tile, caching the picture bytes as <imageId>.bmp in the private image folder.
     * INVALID_PHONENUMBER resets the tile to a tinted silhouette, and any other error opens a
     * dialog.
     */
    private inner class FindImageId(private val context: Context) : BackgroundTask(context) {
        private lateinit var mRequest: GenericPhoneRequest
        private var dataToSubmit: String? = null

        /**
         * data[0] is the lookup URL and data[1] the typed phone number.
         */
        override fun startInBackground(vararg data: Any?): Any? {
            mRequest = GenericPhoneRequest()
            mRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.telNumber, AccountsActivity.loggedInUser.idd.toString(), context))
            val urlStr: String = data[0].toString()
            mRequest.setUserId(AccountsActivity.loggedInUser.userID)
            // The country code is always sent as 27, whatever country the spinner shows.
            mRequest.setPhoneCountryCode("27")
            mRequest.setPhoneNumber(data[1].toString())
            var result: StringBuilder = StringBuilder()
            val customGson: Gson = GsonHelper.customGson
            dataToSubmit = customGson.toJson(mRequest)
            println(dataToSubmit)
            try {
                val url: URL = URL(urlStr)
                println("Connecting to: $urlStr")
                println("Submitting   : $dataToSubmit")
                // This task uses a plain HttpURLConnection and sets no hostname verifier or
                // X-Environment header.
                val conn: HttpURLConnection = url.openConnection() as HttpURLConnection
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                conn.setRequestProperty("Accept-Encoding", "gzip,deflate")
                // Here the Content-Length is computed from the UTF-8 bytes, which are the same
                // bytes written below.
                val postDataLength: Int = dataToSubmit!!.trim().toByteArray(`StandardCharsets`.UTF_8).size
                conn.requestMethod = "POST"
                conn.setRequestProperty("Content-Language", "en-US")
                conn.setRequestProperty("Content-Length", postDataLength.toString())
                conn.setRequestProperty("Authorization", "Bearer ${AccountsActivity.accessToken}")
                conn.connectTimeout = 15000
                conn.readTimeout = 15000
                conn.useCaches = false
                conn.doInput = true
                conn.doOutput = true
                conn.connect()
                val outputStream: DataOutputStream = DataOutputStream(conn.outputStream)
                outputStream.write(dataToSubmit!!.trim().toByteArray(`StandardCharsets`.UTF_8))
                outputStream.flush()
                var inputStreamReader: InputStreamReader?
                if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                    // Same gzip-or-plain reading as the other tasks.
                    if ("gzip" == conn.contentEncoding) {
                        inputStreamReader = InputStreamReader(GZIPInputStream(conn.inputStream))
                        println("Reading gzip data.....")
                    } else {
                        println("Reading not zipped data...")
                        inputStreamReader = InputStreamReader(conn.inputStream)
                    }
                    while (true) {
                        val data: Int = inputStreamReader.read()
                        if (data != -1) {
                            result.append(data.toChar())
                        } else {
                            inputStreamReader.close()
                            break
                        }
                    }
                } else {
                    // A non-200 status becomes NETWORK_ERROR with "[status] message".
                    val response: FindFriendResponse = FindFriendResponse()
                    response.setErrorCode(ErrorCode.NETWORK_ERROR)
                    response.setErrorCodeMessage(String.format("[%s] %s", conn.responseCode, conn.responseMessage))
                    result.append(customGson.toJson(response))
                }
                conn.disconnect()
            } catch (e: IOException) {
                // An IO failure becomes IO_ERROR with a fixed tag and the localised message.
                val response: FindFriendResponse = FindFriendResponse()
                response.setErrorCode(ErrorCode.IO_ERROR)
                response.setErrorCodeMessage(String.format("[%s] %s", 1457, e.localizedMessage))
                result.append(customGson.toJson(response))
                e.printStackTrace()
            }
            return result
        }

        /**
         * Runs once for each lookup. Because every keystroke past 9 characters starts a lookup,
         * several may finish one after another, and the last one to finish decides the tile.
         */
        override fun onPostExecute(response: Any?) {
            Log.e("IMAGE", response.toString())
            val responseRequest: FindFriendResponse

            val customGson: Gson = GsonHelper.customGson
            // Reloads the default preferences into the companion field before the theme check
            // below.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

            responseRequest = customGson.fromJson(response.toString(), FindFriendResponse::class.java)
            // Success copies the friend's image id, bytes and face flag into the image field that
            // SendMoneyCheck later passes on.
            if (responseRequest.errorCode == ErrorCode.SUCCESS.code) {
                val imageRequest: Image = Image()
                imageRequest.setImageId(responseRequest.friend.getImage().getImageId())
                imageRequest.setImageBytes(responseRequest.friend.getImage().getImageBytes())
                imageRequest.setFace(responseRequest.friend.getImage().isFace)

                // Replaces the field for the current lookup; earlier lookups' images are
                // discarded.
                image = imageRequest
                Log.e(TAG, "Image found!!! " + responseRequest.friend.getImage().getImageId())
                val folder: File = thisActivity.getDir(resources.getString(R.string.image_folder), Context.MODE_PRIVATE)
                if (!folder.exists())
                    folder.mkdir()
                // When a file for this image id already exists, the bytes were saved earlier and
                // the tile loads straight away.
                val file: File = File(folder.toString() + File.separator + image.getImageId() + ".bmp")
                // With no cached file and no bytes in the response, the tile is left unchanged.
                if (!file.exists()) {
                    if (image.imageBytes != null && image.imageBytes.isNotEmpty()) {
                        // The file write and the tile update run in a Runnable posted to the tile
                        // view's queue.
                        toPersonImage.post {
                            try {
                                // createNewFile returns false if the file appeared in the
                                // meantime; the write is then skipped but the tile still loads.
                                if (file.createNewFile()) {
                                    val fos = BufferedOutputStream(FileOutputStream(file))
                                    Log.w("IMAGE", "Saving image bytes..." + image.imageBytes + " : " + file.name)
                                    fos.write(image.imageBytes)
                                    fos.close()
                                } else {
                                    Log.e("FILESAVE", "UNABLE TO CREATE NEW FILE!!")
                                }

                            } catch (fne: FileNotFoundException) {
                                fne.printStackTrace()
                            } catch (ioe: IOException) {
                                ioe.printStackTrace()
                            }
                            toPersonImage.clearImage()
                            toPersonImage.setScaleType(ImageView.ScaleType.CENTER_CROP)
                            toPersonImage.setImageURL(thisActivity, responseRequest.friend.getImage().getImageId(), responseRequest.friend.getImage().isFace, true, null)
                            toPersonImage.postInvalidate()
                            // The phone icon marks the user's own number, where the country code
                            // and the number equal the logged-in user's; any other number gets the
                            // flower icon.
                            if (mRequest.phoneCountryCode.equals(AccountsActivity.loggedInUser.idd.toString(), ignoreCase = true) && mRequest.phoneNumber.equals(AccountsActivity.loggedInUser.telNumber, ignoreCase = true))
                                toTileIcon.setImageDrawable(phoneImage)
                            else
                                toTileIcon.setImageDrawable(flowerImage)
                        }
                    }
                } else {
                    // Cached file found: the same tile update as the posted block, run directly.
                    toPersonImage.clearImage()
                    toPersonImage.setScaleType(ImageView.ScaleType.CENTER_CROP)
                    toPersonImage.setImageURL(thisActivity, responseRequest.friend.getImage().getImageId(), responseRequest.friend.getImage().isFace, true, null)
                    toPersonImage.postInvalidate()
                    if (mRequest.phoneCountryCode.equals(AccountsActivity.loggedInUser.idd.toString(), ignoreCase = true) && mRequest.phoneNumber.equals(AccountsActivity.loggedInUser.telNumber, ignoreCase = true))
                        toTileIcon.setImageDrawable(phoneImage)
                    else
                        toTileIcon.setImageDrawable(flowerImage)
                }
            } else if (responseRequest.errorCode == ErrorCode.INVALID_PHONENUMBER.code) {
                Log.e(TAG, "Image Not found!!! ")
                // The defaultPerson placeholder id with empty bytes is what SendMoneyCheck then
                // passes on.
                image = Image()
                image.setFace(false)
                image.setImageId("defaultPerson")
                image.setImageBytes(ByteArray(0))
                // The silhouette is tinted with the dark text colour and fitted to the centre
                // rather than cropped.
                val defaultPerson: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_person_silhouette)
                val silhouette: BitmapDrawable = BitmapDrawable(resources, defaultPerson)
                val textColor: Int = ContextCompat.getColor(thisActivity, R.color.colorPrimaryDarkText)
                DrawableCompat.wrap(silhouette).setTint(textColor)
                toPersonImage.setImageBitmap(silhouette.bitmap)
                toPersonImage.setAdjustViewBounds(true)
                toPersonImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                toPersonImage.postInvalidate()
                // An unknown number always gets the phone icon.
                toTileIcon.setImageDrawable(phoneImage)
            } else {
                val alertDialog: AlertDialog.Builder
                // The dialog style follows the same theme preference as onCreate.
                if (sharedPreferences!!.getString("theme", "DARK") == "LIGHT") {
                    alertDialog = AlertDialog.Builder(context, R.style.AlertDialogStyle_Light)
                } else {
                    alertDialog = AlertDialog.Builder(context, R.style.AlertDialogStyle_Dark)
                }
                // The dialog shows "[code] message" and can be dismissed with OK or by cancelling.
                alertDialog.setCancelable(true)
                        .setMessage(String.format("[%s] %s", responseRequest.errorCode, responseRequest.errorCodeMessage))
                        .setTitle("Invite Error!")
                        .setIcon(R.drawable.ic_question_amber)
                        .setNeutralButton("OK") { dialog: DialogInterface, _ -> dialog.dismiss() }
                val alert: AlertDialog = alertDialog.create()
                alert.show()
            }
        }
    }

    /**
     * Companion state outlives each activity instance and is shared with the nested tasks and,
     * through getAttachments, with other classes. Its lateinit fields cannot be used until
     * onCreate or a task assigns them.
     */
    @Suppress("MemberVisibilityCanBePrivate", "SpellCheckingInspection")
    companion object {
        /**
         * Request codes for the recipient editor. They are stored in requestCode before the launch
         * and matched in onActivityResult.
         */
        const val CREATE_RECIPIENT: Int = 2445
        const val UPDATE_RECIPIENT: Int = 2446
        /**
         * Assigned in onCreate and given an adapter by GetRecipients; selectRecipient listens to
         * it.
         */
        private lateinit var recipientList: Spinner
        /**
         * Live list of attached files in the order they were added. onCreate recreates it empty.
         */
        private lateinit var attachments: MutableList<AttachmentFile>
        private lateinit var recipientAdapter: PayRecipientByGroupAdapter

        /**
         * Fee data from the last successful fee response.
         */
        private var feeStringDetails: MutableList<FeeStringDetails> = ArrayList()
        /**
         * Null until a fee response succeeds. The limits handler reads it only after that, which
         * the fee-then-limits chain guarantees.
         */
        private var fees: MutableList<ZFees>? = null
        private var infomessages: MutableList<InfoMessage>? = null
        /**
         * Limits from the last limits response. In every check, zero means no limit of that kind.
         * They start at zero and onCreate does not reset them, so values from an earlier visit
         * stay until a new response arrives.
         */
        private var perTransactionMax = BigDecimal.ZERO
        private var perTransactionMin = BigDecimal.ZERO
        private var dailyLimitMax = BigDecimal.ZERO
        /**
         * The amount already used against the daily limit; every remaining-amount sum subtracts
         * it.
         */
        private var dailyAccrual = BigDecimal.ZERO
        private lateinit var limitDetailsList: MutableList<LimitDetails>
        /**
         * Source account built in onCreate from the profile; every request uses its customer and
         * account ids.
         */
        private lateinit var fromAccount: ProfileAccount
        /**
         * The recipient chosen in the spinner. Submit and edit read it, so selectRecipient must
         * have set it first.
         */
        private lateinit var recipient: RecipientListItem
        private lateinit var addPlusImage: ImageView
        /**
         * Default preferences, loaded in onCreate and again by FindImageId.
         */
        private lateinit var sharedPreferences: SharedPreferences
        /**
         * Permission sets chosen for the Android version in onCreate.
         */
        private lateinit var CAMERA_PERMISSION: Array<String>
        private lateinit var FILE_PERMISSION: Array<String>

        /**
         * Returns the live list itself, so changes made here show up wherever it is read.
         */
        @JvmStatic
        fun getAttachments(): List<AttachmentFile> {
            return attachments
        }

        /**
         * Returns a new bitmap rotated by angle degrees with filtering and leaves the source
         * untouched; 90 or 270 degrees swaps the width and height.
         */
        @JvmStatic
        fun rotateImage(source: Bitmap, angle: Float): Bitmap {
            val matrix: Matrix = Matrix()
            matrix.postRotate(angle)
            return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
        }

        /**
         * The most recently created instance, assigned at the start of onCreate. Tasks and
         * listeners use it as their Context and to find views.
         */
        lateinit var thisActivity: SendMoneyActivity
    }
}
