/*
 * Shows one pending authorisation task in a dialog and lets the user attach photos or PDF files to
 * it. On creation it posts the pending id to a details endpoint in the background. The parsed
 * reply fills the header, the "what" and history lines, an optional schedule block and an audit
 * trail of the creator followed by level C, B and A authorisers, while files already attached are
 * fetched by a WorkManager job and added to a horizontal list. The camera and file buttons pass
 * through a runtime-permission launcher and then an activity-result launcher, and the shared
 * requestCode field tells each callback which flow is running. A captured or picked file becomes
 * bytes plus a thumbnail, is saved under the app's downloads folder and uploaded, and on success
 * joins the static attachment list behind the list view.
 */
package za.co.talderex.priviro

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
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
import android.graphics.drawable.Drawable
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.MimeTypeMap
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.DrawableCompat
import androidx.exifinterface.media.ExifInterface
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.reflect.TypeToken

import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.RandomAccessFile
import java.io.Reader
import java.math.BigDecimal
import java.math.BigInteger
import java.math.RoundingMode
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.Objects
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

import za.co.talderex.priviro.types.AttachmentFile
import za.co.talderex.priviro.types.ZeroAuthoriserSummary
import za.co.torbeto.phoenix.common.external.pojo.attachment.AttachmentUploadRequest
import za.co.torbeto.phoenix.common.external.pojo.attachment.AttachmentUploadResponse
import za.co.torbeto.phoenix.common.external.pojo.attachment.ImageId
import za.co.torbeto.phoenix.common.global.account.enums.RecipientType
import za.co.torbeto.phoenix.common.global.authchain.dto.AuthDetail
import za.co.torbeto.phoenix.common.global.authchain.dto.AuthDetailsRequest
import za.co.torbeto.phoenix.common.global.authchain.dto.AuthoriserSummary
import za.co.torbeto.phoenix.common.global.customer.enums.CustomerType
import za.co.torbeto.phoenix.common.global.document.dto.Attachment
import za.co.torbeto.phoenix.common.global.general.dto.Image
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode
import za.co.torbeto.phoenix.common.global.pending.enums.PendingIncomingType
import za.co.torbeto.phoenix.common.global.recipients.Recipient
import za.co.torbeto.phoenix.common.global.scheduledtransactions.enums.ScheduleType

/**
 * Dialog fragment that should be built through create(), which both sets the arguments and stores
 * the bundle whose content_view entry names the layout to inflate. The arguments are read
 * throughout: customerId, accountId, userId, pendingId, amount, reference, customerName,
 * accountName, customerImage and authorisers.
 */
class AuthchainTaskDetailsFragment : AppCompatDialogFragment() {
    private val TAG = "AUTHCHAIN_DETAIL_FRAGMENT"
    private var fragmentTitle: TextView? = null
    private var accountName: TextView? = null
    private var accountImage: TileImageView? = null
    private var entityName: TextView? = null
    private var entityImage: TileImageView? = null
    private var scheduleHeader: TextView? = null
    private var recipientName: TextView? = null
    private var transactionAmount: TextView? = null
    private var scheduleAmountAndReference: TextView? = null
    private var scheduleTimingDetail: TextView? = null
    private var scheduleTotal: TextView? = null
    private var scheduleWhenDetail: TextView? = null
    private var backButton: ImageView? = null
    private var itemIcon: ImageView? = null
    private var addAttachment: ImageView? = null
    private var attachmentsAdapter: PaymentsAttachmentAdapter? = null
    private var noSchedule: TextView? = null
    private var noAttachments: TextView? = null
    private var whenDetail: TextView? = null
    private var whatLine1: TextView? = null
    private var whatLine2: TextView? = null
    private var historyLine1: TextView? = null
    private var historyLine2: TextView? = null
    private var whatHeader: TextView? = null
    private var cameraFab: CustomFAB? = null
    private var attachFab: CustomCounterFab? = null
    private var attachmentsView: RecyclerView? = null
    private var attachLayoutManager: RecyclerView.LayoutManager? = null
    private var scheduleBlock: ConstraintLayout? = null
    private var content: LinearLayout? = null
    private var fabsLayout: LinearLayout? = null
    /**
     * The three ids are copied from the arguments in onViewCreated; getLong yields 0 for a missing
     * key, so an absent id becomes 0 rather than failing.
     */
    private var customerId: Long = 0
    private var accountId: Long = 0
    private var userId: Long = 0
    private var sharedPreferences: SharedPreferences? = null
    /**
     * The four tint colours are chosen in onCreateView from the theme preference and then applied
     * to the icons in onViewCreated, so they depend on onCreateView running first, as the fragment
     * lifecycle ensures.
     */
    private var colorImgTint = 0
    private var formTextRedTint = 0
    private var formTextColorTint = 0
    private var formIconColorTint = 0
    /**
     * Target file for the camera. It is set just before the capture intent is launched, read again
     * by the result callback to build the image Uri, and read by GetImage when that Uri has no
     * authority.
     */
    private var photoFile: File? = null
    /**
     * Set in onCreate, before any view or background task exists; every other method dereferences
     * it with !!, so nothing here may run before onCreate.
     */
    private var parentActivity: Activity? = null
    /**
     * Key inside the static pageData bundle that holds the layout resource id inflated by
     * onCreateView.
     */
    private val PARAM_CONTENT_VIEW = "content_view"
    /**
     * Action values exchanged with DownloadAttachmentsWorker: START_DOWNLOAD goes into the input
     * data, and the output action is compared with IMAGES_DOWNLOADED, ignoring case, before the
     * returned file list is read.
     */
    private val START_DOWNLOAD = "START_DOWNLOAD"
    private val IMAGES_DOWNLOADED = "ATTACHMENTS_DONE_LOADED"
    /**
     * Request codes are only compared with requestCode, never passed to the platform. TAKE_PHOTO
     * and ATTACH_FILE mark which button asked for permissions, and ATTACH_PHOTO marks a camera
     * intent that was actually resolved and launched.
     */
    val ATTACH_FILE = 54325
    val ATTACH_PHOTO = 21
    val TAKE_PHOTO = 23
    /**
     * The permission launcher and the activity-result launcher are registered in onCreateView, and
     * both callbacks branch on requestCode.
     */
    private var permissionsLauncher: ActivityResultLauncher<Array<String>>? = null
    private var permissionsContract: ActivityResultContracts.RequestMultiplePermissions? = null
    private var resultHandler: ActivityResultLauncher<Intent>? = null
    /**
     * Flow state shared by the button listeners, askPermissions and both launcher callbacks; -1
     * means idle, and the activity-result callback resets it to -1 after every result.
     */
    private var requestCode = -1
    /**
     * Type icons are loaded, wrapped and tinted in onViewCreated; GetItemDetails.onPostExecute
     * later chooses one of them by task type and, for purchases, by product name.
     */
    private var airtimeIcon: Drawable? = null
    private var dataIcon: Drawable? = null
    private var electricityIcon: Drawable? = null
    private var smsIcon: Drawable? = null
    private var bundleIcon: Drawable? = null
    private var exclamation: Drawable? = null
    private var paymentOutIcon: Drawable? = null
    private var debitOrderIcon: Drawable? = null
    private var sendMoneyIcon: Drawable? = null
    private var qrPayIcon: Drawable? = null
    private var addAttachmentIcon: Drawable? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A stored "theme" of exactly LIGHT selects the light palette; any other value, including
        // a missing key that defaults to DARK, selects the dark one. The red tint is the same in
        // both.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parentActivity!!)
        if ("LIGHT" == sharedPreferences!!.getString("theme", "DARK")) {
            colorImgTint = ContextCompat.getColor(parentActivity!!, R.color.colorToolbarIconsLight)
            formTextColorTint = ContextCompat.getColor(parentActivity!!, R.color.colorSpinnerArrowLight)
            formIconColorTint = ContextCompat.getColor(parentActivity!!, R.color.colorFormImagesLight)
            formTextRedTint = ContextCompat.getColor(parentActivity!!, R.color.colorRed)
        } else {
            colorImgTint = ContextCompat.getColor(parentActivity!!, R.color.colorToolbarIconsDark)
            formTextColorTint = ContextCompat.getColor(parentActivity!!, R.color.colorSpinnerArrowDark)
            formIconColorTint = ContextCompat.getColor(parentActivity!!, R.color.colorFormImagesDark)
            formTextRedTint = ContextCompat.getColor(parentActivity!!, R.color.colorRed)
        }

        // From API 33 the photo picker needs READ_MEDIA_IMAGES; older releases use the external
        // storage pair. The arrays live in the companion object and are reset each time a view is
        // created.
        if (Build.VERSION.SDK_INT >= 33) {
            CAMERA_PERMISSION = arrayOf(Manifest.permission.CAMERA)
            FILE_PERMISSION = arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            CAMERA_PERMISSION = arrayOf(Manifest.permission.CAMERA)
            FILE_PERMISSION = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        // Registration happens in onCreateView because the Activity Result API requires launchers
        // to be registered before the fragment is started. The callback only acts on an OK result
        // whose requestCode is ATTACH_FILE or ATTACH_PHOTO; a launch made with TAKE_PHOTO, used
        // when no camera app resolved, is ignored here.
        resultHandler = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            var imageUri: Uri? = null
            println("Request code : $requestCode")
            println("Result code  : " + result.resultCode)
            if (result.resultCode == Activity.RESULT_OK) {
                if(requestCode == ATTACH_FILE || requestCode == ATTACH_PHOTO) {
                    // The animated loading indicator appears as soon as a file or photo comes back
                    // and stays visible until UploadImage.onPostExecute hides it.
                    val fab = requireView().findViewById<ImageView>(R.id.loadingdocs)

                    Glide.with(parentActivity!!).load("file:///android_asset/images/ani_loading.gif").into(
                        fab
                    )
                    fab.setVisibility(View.VISIBLE)
                    // The file picker returns its chosen content Uri in the result intent; single
                    // selection is requested, so data holds the one file.
                    if(requestCode == ATTACH_FILE) {
                        imageUri = result.data!!.data
                    } else {
                        // For a photo the Uri is built from the file's absolute path alone, with
                        // no scheme or authority. GetImage uses that missing authority to read
                        // photoFile directly instead of going through the content resolver.
                        if(photoFile!!.exists()) {
                            Log.w("IMAGE", "Creating image from photoFile: $photoFile")
                            val uriBuilder = Uri.Builder()
                            uriBuilder.appendPath(photoFile!!.absolutePath)
                            imageUri = uriBuilder.build()
                            Log.w("IMAGE", "" + imageUri.toString())
                        }
                    }
                    // When the photo file does not exist the Uri stays null and nothing is
                    // processed or uploaded, although the loading indicator has already been
                    // shown.
                    if (imageUri != null) {
                        GetImage(parentActivity!!).execute(imageUri)
                    }
                }
            }
            // Resetting on every outcome, including cancel, keeps a stale code from steering the
            // next permission or activity result.
            requestCode = -1
        }
        permissionsContract = ActivityResultContracts.RequestMultiplePermissions()
        // Three outcomes follow. A denial that Android still allows to be explained gets a
        // disclosure dialog that can ask again; a denial with no rationale, as after the user
        // refused permanently, gets a dialog leading to the app settings; full approval clears the
        // matching preference keys and starts the pending flow.
        permissionsLauncher = registerForActivityResult(permissionsContract!!) { result: Map<String, Boolean> ->
            Log.d("PERMISSIONS", "Launcher result: $result")
            var shouldProvideRationale = false
            // shouldProvideRationale latches to true once any key in the result reports that a
            // rationale should be shown; later keys cannot turn it back to false.
            for (key in result.keys) {
                Log.w("PERMISSIONS", "$key: " + result[key])
                Log.i("PERMISSIONS", "$key: " + ActivityCompat.shouldShowRequestPermissionRationale(parentActivity!!, key))
                if(!shouldProvideRationale) {
                    shouldProvideRationale =
                        ActivityCompat.shouldShowRequestPermissionRationale(parentActivity!!, key)
                }
            }
            // Continue asks again with FILE_PERMISSION when requestCode is ATTACH_PHOTO or with
            // CAMERA_PERMISSION when it is TAKE_PHOTO, and does nothing for other codes; Decline
            // only dismisses, leaving requestCode as it was.
            if(result.containsValue(false) && shouldProvideRationale) {
                Log.d("PERMISSIONS", "At least one of the permissions was not granted, launching again...")
                val dialogBuilder =
                    AlertDialog.Builder(
                        parentActivity!!,
                        R.style.ZeroAlertDialogStyleNew
                    )
                val layout =
                    LayoutInflater.from(parentActivity).inflate(
                        R.layout.layout_prominent_disclosure,
                        null
                    )
                val web = layout.findViewById<WebView>(R.id.content)
                web.setBackgroundColor(
                    ContextCompat.getColor(parentActivity!!, R.color.transparent)
                )
                // The disclosure text is an HTML string resource rendered in the layout's WebView;
                // with a null base URL it cannot resolve relative links.
                web.loadDataWithBaseURL(
                    null,
                    resources.getString(R.string.filepermissions),
                    "text/html",
                    "utf-8",
                    null
                )
                var drawable =
                    ContextCompat.getDrawable(
                        parentActivity!!,
                        R.drawable.ic_bank_flower
                    )
                // DrawableCompat.wrap is needed before setTint so tinting also works on older
                // platform versions.
                drawable = DrawableCompat.wrap(drawable!!)
                DrawableCompat.setTint(
                    drawable, ContextCompat.getColor(
                        parentActivity!!,
                        android.R.color.black
                    )
                )
                val alertDialog =
                    dialogBuilder.setCancelable(false).setTitle("Location permissions")
                        .setIcon(drawable).setView(layout)
                        .setNegativeButton("DECLINE") { dialog: DialogInterface, which: Int ->
                            dialog.dismiss()
                        }
                        .setPositiveButton("CONTINUE") { dialog, which ->
                            if (requestCode == ATTACH_PHOTO) {
                                permissionsLauncher!!.launch(FILE_PERMISSION!!)
                            } else if (requestCode == TAKE_PHOTO) {
                                permissionsLauncher!!.launch(CAMERA_PERMISSION!!)
                            }
                        }.create()
                alertDialog.show()
            } else if(result.containsValue(false)) {
                val dialogBuilder =
                    AlertDialog.Builder(
                        parentActivity!!,
                        R.style.ZeroAlertDialogStyleNew
                    )
                val layout =
                    LayoutInflater.from(parentActivity).inflate(
                        R.layout.layout_prominent_disclosure,
                        null
                    )
                val web = layout.findViewById<WebView>(R.id.content)
                web.setBackgroundColor(
                    ContextCompat.getColor(parentActivity!!, R.color.transparent)
                )
                // The string resource carries a format placeholder that is filled with the feature
                // name; "&amp;" is used because the text is rendered as HTML.
                web.loadDataWithBaseURL(
                    null,
                    String.format(resources.getString(R.string.camerafilepermissions1), if (requestCode == TAKE_PHOTO) "camera" else "files/photos &amp; videos"),
                    "text/html",
                    "utf-8",
                    null
                )
                var drawable: Drawable? = ContextCompat.getDrawable(parentActivity!!, R.drawable.ic_warning)
                drawable = DrawableCompat.wrap(drawable!!)
                DrawableCompat.setTint(drawable, formIconColorTint)
                val alertDialog =
                    dialogBuilder.setCancelable(false)
                        .setTitle(if(requestCode == TAKE_PHOTO) "Camera Permission" else "Files/Photos & Videos").setIcon(drawable)
                        .setView(layout)
                        .setNeutralButton("OK") { dialog, which ->
                            dialog.dismiss()
                            val i = Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", parentActivity!!.packageName, null)
                            )
                            startActivity(i)
                        }.create()
                alertDialog.show()
            }else {
                // Remove permissions
                for (key in result.keys.toTypedArray()) {
                    sharedPreferences!!.edit().remove(key).apply()
                }
                // With every permission granted, the same steps as the granted branch of
                // askPermissions run for the flow recorded in requestCode.
                if (requestCode == TAKE_PHOTO) {
                    Log.w(TAG, "LAUNCH CAMERA INTENT")
                    val imageState = Bundle()
                    try {
                        // A failure is logged and recorded in Crashlytics; photoFile is not
                        // cleared first here, so on failure it keeps whatever value it already
                        // had.
                        photoFile = createImageFile()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(ex)
                    }
                    if (photoFile != null) {
                        imageState.putString("imagePath", photoFile!!.absolutePath)
                        val fileExtension =
                            photoFile!!.name.substring(photoFile!!.name.lastIndexOf(".") + 1)
                        val mimeType =
                            MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
                        try {
                            val takePictureIntent1 =
                                Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            // The grant flags let the camera app read and write the content Uri
                            // handed to it in EXTRA_OUTPUT.
                            takePictureIntent1.addFlags(
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                            )
                            // FileProvider turns the private file into a content Uri that another
                            // app may open; the authority string must match the provider declared
                            // in the manifest, or getUriForFile throws IllegalArgumentException,
                            // which the ActivityNotFoundException catch does not handle.
                            val uri = FileProvider.getUriForFile(
                                parentActivity!!,
                                "za.co.talderex.priviro.fileprovider", photoFile!!
                            )
                            Log.e("PAY-IMAGE-306", uri.toString())
                            takePictureIntent1.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                            // When a camera app resolves, requestCode becomes ATTACH_PHOTO so the
                            // result callback processes the photo. Otherwise the intent is
                            // launched anyway under TAKE_PHOTO; if no app handles it, launch
                            // throws ActivityNotFoundException and the toast is shown.
                            if (takePictureIntent1.resolveActivity(parentActivity!!.packageManager) != null) {
                                if (null != resultHandler) {
                                    requestCode = ATTACH_PHOTO
                                    resultHandler!!.launch(takePictureIntent1)
                                }
                            } else {
                                requestCode = TAKE_PHOTO
                                takePictureIntent1.action = MediaStore.ACTION_IMAGE_CAPTURE
                                resultHandler!!.launch(takePictureIntent1)
                            }
                        } catch (ex: ActivityNotFoundException) {
                            Toast.makeText(
                                parentActivity,
                                "No activity found to open this attachment",
                                Toast.LENGTH_LONG
                            )
                                .show()
                        }
                    }
                } else if (requestCode == ATTACH_FILE) {
                    Log.w(TAG, "LAUNCH FILE INTENT")
                    println("File fab clicked")
                    val intent1 = Intent(Intent.ACTION_GET_CONTENT)
                    intent1.flags =
                        intent1.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    intent1.addCategory(Intent.CATEGORY_OPENABLE)
                    intent1.type = "*/*"
                    val mimeTypes = arrayOf("image/*", "application/pdf")
                    intent1.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                    intent1.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
                    if (null != resultHandler) {
                        resultHandler!!.launch(intent1)
                    }
                }
            }
        }
        // The layout id comes from the static pageData bundle; if create() was never called,
        // pageData is null and the !! throws.
        return inflater.inflate(pageData!!.getInt(PARAM_CONTENT_VIEW), container, false)
    }
    @SuppressLint("QueryPermissionsNeeded", "ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These reads assume the arguments bundle set by create(); a missing key yields 0.
        customerId = arguments!!.getLong("customerId")
        accountId = arguments!!.getLong("accountId")
        userId = arguments!!.getLong("userId")
        // The dialog fills the screen less a fixed margin: on a 1080 by 2340 pixel display it
        // becomes 1030 by 2240 pixels.
        val w = resources.displayMetrics.widthPixels
        val h = resources.displayMetrics.heightPixels
        val params = dialog!!.window!!.attributes
        params.width = w - 50
        params.height = h - 100
        dialog!!.window!!.attributes = params
        // The soft keyboard is kept hidden, and the rounded background replaces the window's
        // default frame.
        dialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        dialog!!.window!!.setBackgroundDrawableResource(R.drawable.alertdialog_round_corners)
        var backIcon = ContextCompat.getDrawable(parentActivity!!, R.drawable.ic_backopen_white)
        exclamation = ContextCompat.getDrawable(parentActivity!!, R.drawable.ic_warning)
        paymentOutIcon = ContextCompat.getDrawable(parentActivity!!, R.drawable.ic_transactions_pay)
        debitOrderIcon = ContextCompat.getDrawable(parentActivity!!, R.drawable.ic_transactions_debitorder)
        airtimeIcon = ContextCompat.getDrawable(parentActivity!!, R.drawable.ic_telephone)
        dataIcon = ContextCompat.getDrawable(parentActivity!!, R.drawable.ic_data_white)
        electricityIcon = ContextCompat.getDrawable(parentActivity!!, R.drawable.ic_electricity_white)
        smsIcon = ContextCompat.getDrawable(parentActivity!!, R.drawable.ic_sms_white)
        bundleIcon = ContextCompat.getDrawable(parentActivity!!, R.drawable.ic_bundle_white)
        sendMoneyIcon = ContextCompat.getDrawable(parentActivity!!, R.drawable.ic_send_money)
        qrPayIcon = ContextCompat.getDrawable(parentActivity!!, R.drawable.ic_qrpay_out)
        addAttachmentIcon = ContextCompat.getDrawable(parentActivity!!, R.drawable.ic_add)
        // Every drawable is wrapped before tinting so the tint does not alter the shared resource
        // drawable, and so setTint works on older releases.
        backIcon = DrawableCompat.wrap(backIcon!!)
        exclamation = DrawableCompat.wrap(exclamation!!)
        paymentOutIcon = DrawableCompat.wrap(paymentOutIcon!!)
        debitOrderIcon = DrawableCompat.wrap(debitOrderIcon!!)
        dataIcon = DrawableCompat.wrap(dataIcon!!)
        airtimeIcon = DrawableCompat.wrap(airtimeIcon!!)
        electricityIcon = DrawableCompat.wrap(electricityIcon!!)
        smsIcon = DrawableCompat.wrap(smsIcon!!)
        bundleIcon = DrawableCompat.wrap(bundleIcon!!)
        sendMoneyIcon = DrawableCompat.wrap(sendMoneyIcon!!)
        qrPayIcon = DrawableCompat.wrap(qrPayIcon!!)
        addAttachmentIcon = DrawableCompat.wrap(addAttachmentIcon!!)
        // Every icon gets the theme tint except the warning icon, which gets the red tint used to
        // flag new recipients and purchase items.
        DrawableCompat.setTint(backIcon,  colorImgTint)
        DrawableCompat.setTint(exclamation!!, formTextRedTint)
        DrawableCompat.setTint(paymentOutIcon!!, colorImgTint)
        DrawableCompat.setTint(debitOrderIcon!!, colorImgTint)
        DrawableCompat.setTint(dataIcon!!, colorImgTint)
        DrawableCompat.setTint(airtimeIcon!!, colorImgTint)
        DrawableCompat.setTint(electricityIcon!!, colorImgTint)
        DrawableCompat.setTint(smsIcon!!, colorImgTint)
        DrawableCompat.setTint(bundleIcon!!, colorImgTint)
        DrawableCompat.setTint(sendMoneyIcon!!, colorImgTint)
        DrawableCompat.setTint(qrPayIcon!!, colorImgTint)
        DrawableCompat.setTint(addAttachmentIcon!!, colorImgTint)
        val toolbar = view.findViewById<Toolbar>(R.id.transactions_history_toolbar)
        (requireActivity() as AppCompatActivity).setSupportActionBar(toolbar)
        fragmentTitle = toolbar.findViewById(R.id.toolbar_title)
        itemIcon = view.findViewById(R.id.transaction_icon)
        recipientName = view.findViewById(R.id.recipient_name)
        transactionAmount = view.findViewById(R.id.purchase_amount)
        accountImage = view.findViewById(R.id.entity_logo)
        attachmentsView = view.findViewById(R.id.attachmentView)
        // A horizontal, non-reversed layout lays the attachment thumbnails out in one row.
        attachLayoutManager = LinearLayoutManager(parentActivity, LinearLayoutManager.HORIZONTAL, false )
        entityName = view.findViewById(R.id.entity_name)
        accountName = view.findViewById(R.id.payeraccount_name)
        noAttachments = view.findViewById(R.id.no_attachments)
        cameraFab = view.findViewById(R.id.camera_fab)
        attachFab = view.findViewById(R.id.attach_fab)
        whenDetail = view.findViewById(R.id.when_detail)
        whatLine1 = view.findViewById(R.id.what_line_1)
        whatLine2 = view.findViewById(R.id.what_line_2)
        historyLine1 = view.findViewById(R.id.history_line_1)
        historyLine2 = view.findViewById(R.id.history_line_2)
        noSchedule = view.findViewById(R.id.no_schedule_title)
        scheduleHeader = view.findViewById(R.id.schedule_header)
        scheduleAmountAndReference = view.findViewById(R.id.amount_and_ref)
        scheduleTotal = view.findViewById(R.id.schedule_total)
        scheduleTimingDetail = view.findViewById(R.id.timing_detail)
        scheduleWhenDetail = view.findViewById(R.id.schedule_when_detail)
        scheduleBlock = view.findViewById(R.id.schedule_detail_block)
        content = view.findViewById(R.id.content)
        whatHeader = view.findViewById(R.id.what_header)
        addAttachment = view.findViewById(R.id.add_attachments)
        fabsLayout = view.findViewById(R.id.fabs)
        backButton = view.findViewById(R.id.form_icon)
        backButton!!.setImageDrawable(backIcon)
        backButton!!.setVisibility(View.VISIBLE)
        // The listener dismisses on the first touch event it receives, normally ACTION_DOWN, and
        // returns the true from onBackPressed, consuming the touch.
        backButton!!.setOnTouchListener(View.OnTouchListener { _, _ -> onBackPressed() })
        fabsLayout!!.setVisibility(View.GONE)
        addAttachment!!.setImageDrawable(addAttachmentIcon)
        // Pressing the add button swaps it for the camera and file buttons and the attachment
        // list; returning true consumes every event, so only ACTION_DOWN acts.
        addAttachment!!.setOnTouchListener(View.OnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                fabsLayout!!.setVisibility(View.VISIBLE)
                attachmentsView!!.setVisibility(View.VISIBLE)
                addAttachment!!.setVisibility(View.GONE)
                noAttachments!!.setVisibility(View.GONE)
            }
            true
        })
        addAttachment!!.setVisibility(View.VISIBLE)
        // The static list is replaced each time the view is created, so attachments from an
        // earlier task are dropped. Both the download observer and UploadImage append to this same
        // list and then set a fresh adapter over it.
        AccountAuthorisationsActivity.attachments = ArrayList()
        attachmentsView!!.setLayoutManager(attachLayoutManager)
        attachmentsAdapter = PaymentsAttachmentAdapter(parentActivity!!, AccountAuthorisationsActivity.attachments!!)
        attachmentsView!!.setAdapter(attachmentsAdapter)

        // The schedule block starts hidden and is only shown when the details reply carries a
        // schedule type other than NEVER.
        scheduleBlock!!.setVisibility(View.GONE)
        noSchedule!!.setVisibility(View.VISIBLE)
        noSchedule!!.setText("No schedule")

        // Each press records TAKE_PHOTO before askPermissions, so the permission callback and
        // askPermissions know which flow started.
        cameraFab!!.findViewById<ImageButton>(R.id.imgButton)
            .setOnTouchListener(View.OnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    requestCode = TAKE_PHOTO
                    askPermissions(permissionsLauncher!!)
                }
                true
            })

        // Same pattern for the file picker: ATTACH_FILE is recorded, then permissions are checked
        // or requested.
        attachFab!!.findViewById<ImageButton>(R.id.imgButton)
            .setOnTouchListener(View.OnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    requestCode = ATTACH_FILE
                    askPermissions(permissionsLauncher!!)
                }
                true
            })
    }
    /**
     * onCreate runs before onCreateView, so parentActivity is set before onCreateView dereferences
     * it. The details request starts here, and its onPostExecute writes to view fields that
     * onViewCreated binds.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parentActivity = requireActivity()
        // A missing pendingId is sent as 0.
        GetItemDetails(parentActivity!!).execute(arguments!!.getLong("pendingId", 0))
    }
    /**
     * Returns true so the back button's touch listener reports the event as consumed.
     */
    fun onBackPressed(): Boolean {
        Log.w(TAG, "Back pressed")
        dismiss()
        return true
    }

    /**
     * Closes the dialog when one of the home/up menu items is selected.
     *
     * @param item : The menu item selected
     * @return : The result of the default handling
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Log.e(TAG, "MENU ITEM CLICKED: " + item.itemId)
        when (item.itemId) {
            R.id.home, R.id.homeAsUp, android.R.id.home -> onBackPressed()
            else -> {}
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Posts an AuthDetailsRequest for this pending task and returns the raw JSON reply as a
     * string, which onPostExecute then parses. HTTP 502 and I/O failures are turned into an
     * AuthDetail carrying an error code, so onPostExecute has a single parse path.
     */
    private inner class GetItemDetails(private val context: Context) : BackgroundTask(
        context
    ) {
        private var mResponse: AuthDetail? = null
        private var mRequest: AuthDetailsRequest? = null
        override fun startInBackground(vararg params: Any): Any? {
            // The stored MAIN_URL decides the environment; the default is the service_baseURL
            // resource.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parentActivity!!)
            var baseURL = sharedPreferences!!.getString(
                "MAIN_URL",
                resources.getString(R.string.service_baseURL)
            )
            // The first matching substring wins and swaps in the matching phoenix base URL; a URL
            // that contains none of the markers is used as stored. The comparison here is
            // case-sensitive, unlike the lowercased one in GetImage.onPostExecute.
            if (baseURL!!.contains("dev02.")) {
                baseURL = resources.getString(R.string.service_phoenix_baseURL)
            } else if (baseURL.contains("api-qa.")) {
                baseURL = resources.getString(R.string.service_phoenix_qaURL)
            } else if (baseURL.contains("api.")) {
                baseURL = resources.getString(R.string.service_phoenix_prodURL)
            } else if (baseURL.contains("int01.")) {
                baseURL = resources.getString(R.string.service_phoenix_intURL)
            }
            val postURL = baseURL + resources.getString(R.string.url_authorisations_details)
            // The device info is built from the logged-in user's phone number and idd; customerId
            // and pendingId come from the arguments, with 0 for a missing key.
            mRequest = AuthDetailsRequest()
            mRequest!!.deviceInfo = ZeroPreferences.getPhoenixDeviceInfo(
                AccountsActivity.loggedInUser.telNumber,
                AccountsActivity.loggedInUser.idd.toString(),
                context
            )
            mRequest!!.customerId = arguments!!.getLong("customerId", 0)
            mRequest!!.pendingId = arguments!!.getLong("pendingId", 0)
            mRequest!!.userId = AccountsActivity.loggedInUser.userID
            Log.w(TAG, "Connecting to $postURL")
            val data = GsonHelper.customGson.toJson(mRequest)
            Log.d(TAG, "Submitting: $data")
            val built = StringBuilder()
            var conn: HttpsURLConnection? = null
            try {
                val url = URL(postURL)
                conn = url.openConnection() as HttpsURLConnection
                conn.setRequestProperty(
                    "Content-Type",
                    "application/json; charset=UTF-8"
                )
                conn.setRequestProperty("Content-Language", "en-US,en;q=0.5")
                conn.setRequestProperty("accept-encoding", "gzip,deflate")
                conn.setRequestProperty("X-Environment", "android")
                // The verifier delegates to the platform default and only adds a log line, so it
                // accepts exactly the hosts the default verifier accepts.
                conn.hostnameVerifier = HostnameVerifier { hostname: String?, session: SSLSession? ->
                    val defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
                    val result = defaultVerifier.verify(hostname, session)
                    Log.w("HNV", "HostNameVerifier! $result")
                    result
                }
                conn.setRequestProperty("Content-Encoding", "gzip")
                val postDataLength =
                    data.trim { it <= ' ' }.toByteArray().size // UTF-8 is fricken variable and this is how to know how many BYTES is needed
                conn.requestMethod = "POST"
                conn.setRequestProperty("Content-Length", postDataLength.toString())
                conn.setRequestProperty(
                    "Authorization",
                    "Bearer " + AccountsActivity.accessToken
                )
                // Connect and read each wait up to 15 seconds; a timeout surfaces as an
                // IOException and takes the IO_ERROR path below.
                conn.connectTimeout = 15000
                conn.readTimeout = 15000
                conn.useCaches = false
                conn.doInput = true
                conn.doOutput = true
                // The body is written after connect, and reading responseCode completes the
                // request and blocks until the server answers.
                conn.connect()
                val outputStream = DataOutputStream(conn.outputStream)
                outputStream.write(data.trim { it <= ' ' }.toByteArray())
                outputStream.flush()
                val responseCode = conn.responseCode
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    val reader: Reader
                    // The reply is unzipped only when the server labels it gzip; any other
                    // encoding is read as plain text.
                    if ("gzip" == conn.contentEncoding) {
                        reader = InputStreamReader(GZIPInputStream(conn.inputStream))
                        Log.i(TAG, "Reading gzip data.....")
                    } else {
                        Log.i(TAG, "Reading not zipped data...")
                        reader = InputStreamReader(conn.inputStream)
                    }
                    var character: Int
                    // Characters are read one at a time until end of stream and appended in order.
                    while (reader.read().also { character = it } != -1) {
                        built.append(character.toChar())
                    }
                    reader.close()
                } else if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
                    mResponse =
                        AuthDetail()
                    mResponse!!.setErrorCode(ErrorCode.BAD_GATEWAY)
                    mResponse!!.errorCodeMessage = conn.responseMessage
                    val gson =
                        GsonHelper.customGson
                    built.setLength(0)
                    built.append(gson.toJson(mResponse))
                } else {
                    Log.e(TAG, conn.responseMessage + " (" + conn.responseCode + ")")
                }
                conn.disconnect()
            } catch (ex: IOException) {
                ex.printStackTrace()
                mResponse =
                    AuthDetail()
                mResponse!!.setErrorCode(ErrorCode.IO_ERROR)
                val str = String.format("[%s] %s", 195, ex.message)
                mResponse!!.errorCodeMessage = str
                val gson =
                    GsonHelper.customGson
                built.setLength(0)
                built.append(gson.toJson(mResponse))
            }
            return built.toString()
        }
        /**
         * Runs after the request and fills every section of the dialog from the parsed AuthDetail.
         * Nothing changes unless the reply parses and its error code equals SUCCESS.
         */
        override fun onPostExecute(result: Any) {
            Log.v("AUTH_DETAIL", result.toString())
            val gson = GsonHelper.customGson
            val mResponse = gson.fromJson(
                result.toString(),
                AuthDetail::class.java
            )
            if (mResponse != null && mResponse.errorCode == ErrorCode.SUCCESS.code) {
                // One ImageId is built per attached file name. isFullImage is true when no file of
                // that name exists in filesDir/downloads yet, and false when a local copy is
                // already there.
                AccountAuthorisationsActivity.images = ArrayList()
                for (imageId: String in mResponse.attachedFiles) {
                    Log.e(TAG,"This is the image we need to find in downloads:- $imageId")

                    val imgPath = File(parentActivity!!.filesDir, "downloads")
                    if (!imgPath.exists()) {
                        imgPath.mkdirs()
                    }
                    val finalImage = ImageId()
                    if(!File(imgPath, imageId).exists()) {
                        finalImage.imageId = imageId
                        finalImage.isFullImage = true
                    } else {
                        finalImage.imageId = imageId
                        finalImage.isFullImage = false
                    }
                    AccountAuthorisationsActivity.images!!.add(finalImage)
                }
                // With at least one attachment, the list is shown and DownloadAttachmentsWorker
                // receives the ImageId list as JSON together with the START_DOWNLOAD action.
                if(!AccountAuthorisationsActivity.images!!.isEmpty()) {
                    fabsLayout!!.setVisibility(View.VISIBLE)
                    addAttachment!!.setVisibility(View.GONE)
                    attachmentsView!!.setVisibility(View.VISIBLE)
                    noAttachments!!.setVisibility(View.GONE)
                    val imgGson = GsonHelper.customGson
                    val data = Data.Builder()
                        .putString("attachments", imgGson.toJson(AccountAuthorisationsActivity.images))
                        .putString("action", START_DOWNLOAD)
                                .build()
                    val request = OneTimeWorkRequest.Builder(DownloadAttachmentsWorker::class.java)
                        .setInputData(data)
                        .build()
                    val workerManager = WorkManager.getInstance(parentActivity!!).enqueue(request)
                    // Observing with the fragment as lifecycle owner stops updates once the
                    // fragment is destroyed; the list is only built once the work reaches a
                    // finished state.
                    WorkManager.getInstance(parentActivity!!).getWorkInfoByIdLiveData(request.id)
                        .observe(this@AuthchainTaskDetailsFragment) { workInfo: WorkInfo? ->
                            if (workInfo != null && workInfo.state.isFinished) {
                                Log.w(TAG, "Download completed in worker on 652...")
                                Log.w(TAG, "Action: " + (if(Objects.isNull(workInfo.outputData.getString("action"))) "NULL" else workInfo.outputData.getString("action")))
                                // A missing output action is null, and Kotlin's nullable equals
                                // then returns false, so no files are added.
                                if (workInfo.outputData.getString("action").equals(IMAGES_DOWNLOADED, ignoreCase = true)) {
                                    // TypeToken keeps the generic element type, so Gson builds a
                                    // list of Image objects rather than raw maps.
                                    val listType = object : TypeToken<ArrayList<Image?>?>() {}.type
                                    Log.w(TAG, "Files: " + workInfo.outputData.getString("files"))
                                    val downloadImages: List<Image> = gson.fromJson(workInfo.outputData.getString("files"),listType)
                                    Log.d(TAG,"DownloadImages size: " + downloadImages.size)
                                    for (image in downloadImages) {
                                        Log.i(TAG,"Downloaded image: " + image.fileName)
                                        // Each downloaded file is read from the app-private
                                        // directory named by the image_folder resource, using the
                                        // image id as the file name.
                                        val imageFolder = parentActivity!!.getDir(context.resources.getString(R.string.image_folder), Context.MODE_PRIVATE)
                                        val filePojo = AttachmentFile()
                                        val file = File(imageFolder, image.imageId)
                                        try {
                                            // A file that cannot be read is still listed, with
                                            // empty image bytes.
                                            filePojo.imageData = readFile(file)
                                        } catch (e: IOException) {
                                            e.printStackTrace()
                                            filePojo.imageData = ByteArray(0)
                                        }
                                        filePojo.file = file
                                        filePojo.displayName = image.fileName
                                        filePojo.imageId = image.imageId
                                        // BigInteger division truncates before formatting.
                                        // 2,621,440 bytes is over 1,024,000, and divided by 1024
                                        // twice it gives 2, shown as "2.0Mb"; 3,000 bytes gives 2
                                        // kilobytes, shown as "2.0kb"; 900 bytes is shown as
                                        // "900bytes".
                                        val size = image.fileSize
                                        // The en-ZA number format uses a comma as the decimal
                                        // separator; one forced fraction digit plus the replace
                                        // turns "2,0" into "2.0".
                                        val numberFormat = NumberFormat.getNumberInstance(
                                            Locale("EN", "ZA")
                                        )
                                        numberFormat.minimumFractionDigits = 1
                                        numberFormat.maximumFractionDigits = 1
                                        numberFormat.minimumIntegerDigits = 1
                                        if(image.fileSize > java.math.BigInteger.valueOf(1024000)) {
                                            filePojo.displaySize =
                                                String.format(
                                                    "%sMb",
                                                    numberFormat.format(size.divide(BigInteger.valueOf(1024)).divide(BigInteger.valueOf(1024)))
                                                        .replace(",", ".")
                                                )
                                        } else if(size > java.math.BigInteger.valueOf(1024))  {
                                            filePojo.displaySize =
                                                String.format(
                                                    "%skb",
                                                    numberFormat.format(size.divide(BigInteger.valueOf(1024))).replace(
                                                        ",",
                                                        "."
                                                    )
                                                )
                                        } else  {
                                            filePojo.displaySize = String.format( "%sbytes", size)
                                        }
                                        AccountAuthorisationsActivity.attachments!!.add(filePojo)
                                    }
                                    // A new adapter is set over the shared list instead of
                                    // notifying the old one, so the view rebinds every item.
                                    attachmentsView!!.setAdapter(
                                        PaymentsAttachmentAdapter(
                                            parentActivity!!,
                                            AccountAuthorisationsActivity.attachments!!
                                        )
                                    )
                                    attachmentsView!!.invalidate()
                                }
                            }
                        }
                } else {
                    // Without attachments, only the add button and the empty message are shown.
                    fabsLayout!!.setVisibility(View.GONE)
                    addAttachment!!.setVisibility(View.VISIBLE)
                    attachmentsView!!.setVisibility(View.GONE)
                    noAttachments!!.setVisibility(View.VISIBLE)
                }
                // Each known type sets the icon and the word used in the title; any other type
                // keeps the layout's icon and leaves the word empty, giving "Auth task - ".
                var type = ""
                when (mResponse.type) {
                    PendingIncomingType.AUTH_PAY -> {
                        itemIcon!!.setImageDrawable(paymentOutIcon)
                        type = "Payment"
                    }
                    PendingIncomingType.AUTH_BUY -> {
                        itemIcon!!.setImageDrawable(dataIcon)
                        type = "Buy"
                    }
                    PendingIncomingType.AUTH_SEND_MONEY -> {
                        itemIcon!!.setImageDrawable(sendMoneyIcon)
                        type = "Send money"
                    }
                    PendingIncomingType.AUTH_DEBIT_ORDER -> {
                        itemIcon!!.setImageDrawable(debitOrderIcon)
                        type = "Debit order"
                    }
                    PendingIncomingType.AUTH_QR_PAY -> {
                        itemIcon!!.setImageDrawable(qrPayIcon)
                        type = "QR Pay"
                    }
                    else -> {}
                }
                fragmentTitle!!.text = String.format("Auth task - %s", type)
                entityName!!.text = arguments!!.getString("customerName")
                accountName!!.text = arguments!!.getString("accountName")
                accountImage!!.setImageURL(
                    parentActivity!!,
                    arguments!!.getString("customerImage"),
                    false,
                    true,
                    null
                )
                accountImage!!.postInvalidate()
                // An empty attachedFiles list forces the list hidden and sets the empty message,
                // whichever visibility the branch above chose.
                if (mResponse.attachedFiles.isEmpty()) {
                    attachmentsView!!.setVisibility(View.GONE)
                    noAttachments!!.setVisibility(View.VISIBLE)
                    noAttachments!!.text = "No attachments"
                }
                // The currency locale is en-ZA when the user's idd equals 27, otherwise the device
                // default.
                val myLocale = Locale.getDefault()
                val currencyFormat = NumberFormat.getCurrencyInstance(
                    if (AccountsActivity.loggedInUser.idd == 27) Locale("en", "ZA") else myLocale
                )
                // Exactly two fraction digits with FLOOR rounding: 10.999 is shown as 10.99, never
                // rounded up to 11.00.
                currencyFormat.maximumFractionDigits = 2
                currencyFormat.minimumFractionDigits = 2
                currencyFormat.minimumIntegerDigits = 1
                currencyFormat.roundingMode = RoundingMode.FLOOR
                // A comma becomes a dot only where it is the decimal separator, as in en-ZA; a
                // grouping comma stays.
                val commaAs = if (DecimalFormatSymbols.getInstance(
                        if (AccountsActivity.loggedInUser.idd == 27) Locale("en", "ZA") else myLocale
                    ).monetaryDecimalSeparator == ',') "." else ","

                val amount1 =
                    StringBuilder(currencyFormat.format(arguments!!.getDouble("amount", 0.00)).replace(",", commaAs))
                val reference = arguments!!.getString("reference")
                // dateFormat comes from a string resource in the device locale and is reused for
                // the created time, last payments and the audit trail.
                val dateFormat =
                    SimpleDateFormat(
                        parentActivity!!.resources.getString(R.string.date_transaction_format),
                        Locale.getDefault()
                    )
                // The creation time of the task feeds both the "when" line and the creator entry
                // of the audit trail.
                val dateTime = mResponse.createdBy.`when`
                whenDetail!!.text = dateFormat.format(dateTime)

                /* Schedule Details */
                var recipient = Recipient()
                // Without recipientDetails, recipient stays an empty Recipient, and the name line
                // keeps its layout text.
                if(Objects.nonNull(mResponse.recipientDetails)) {
                    recipient = mResponse.recipientDetails.recipient
                    recipientName!!.text = recipient.name
                }
                // The task amount is formatted once here and reused in several "what" lines below.
                var amount = currencyFormat.format(
                    mResponse.amount.multiply(
                        BigDecimal.valueOf((1).toLong())
                    )
                ).replace(",", commaAs)
                transactionAmount!!.text = amount

                // The schedule block appears only when every link from recipientDetails down to
                // scheduleType is present and the type is not NEVER.
                if (Objects.nonNull(mResponse.recipientDetails) && Objects.nonNull(
                        mResponse.recipientDetails.recipient
                    ) && Objects.nonNull(mResponse.recipientDetails.recipient.scheduleType) && !mResponse.recipientDetails.recipient.scheduleType.equals(
                        ScheduleType.NEVER)) {
                    scheduleBlock!!.visibility = View.VISIBLE
                    noSchedule!!.visibility = View.GONE

                    val sAmount = currencyFormat.format(recipient.amount).replace(",", commaAs)
                    val scheduleAmountandReference =
                        StringBuilder(sAmount).append(" with reference '")
                            .append(recipient.reference).append("'")

                    scheduleAmountAndReference!!.text = scheduleAmountandReference.toString()

                    // The schedule total is the per-payment amount times numberOfOccurrences:
                    // 500.00 over 12 occurrences gives 6000.00, shown with "(12 payments)"; one
                    // occurrence gives "(1 payment)".
                    val totalAmount = currencyFormat.format(
                        recipient.amount.multiply(
                            BigDecimal.valueOf(
                                recipient.numberOfOccurrences.toLong()
                            )
                        )
                    ).replace(",", commaAs)

                    scheduleAmountAndReference!!.text = scheduleAmountandReference.toString()

                    val scheduleTotalAmount =  StringBuilder(totalAmount).append(" (")
                                                                        .append(recipient.numberOfOccurrences)
                    if(recipient.numberOfOccurrences > 1) {
                        scheduleTotalAmount.append(" payments)")
                    } else {
                        scheduleTotalAmount.append(" payment)")
                    }

                    scheduleTotal!!.text = scheduleTotalAmount.toString()


                    // Several occurrences show "start until end" dates; a single one shows "Once
                    // on" with the end date.
                    val dateFormatter = SimpleDateFormat("dd MMM-yy", Locale.getDefault())
                    val scheduleEndTiming: StringBuilder
                    if(recipient.numberOfOccurrences > 1) {
                        scheduleEndTiming = StringBuilder(dateFormatter.format(recipient.startDate))
                        scheduleEndTiming.append(" until ").append(dateFormatter.format(recipient.endDate))
                    } else {
                        scheduleEndTiming = StringBuilder("Once on ")
                            .append(dateFormatter.format(recipient.endDate))

                    }
                    Log.d(TAG,scheduleEndTiming.toString())
                    scheduleTimingDetail!!.text = scheduleEndTiming.toString()
                    val scheduleInterval = StringBuilder()

                    // MONTHLY and WEEKLY print the recipient's day value after the interval name;
                    // every other schedule type prints "Once off".
                    when {
                        recipient.scheduleType.equals(ScheduleType.MONTHLY) -> {
                            scheduleInterval.append("Monthly, day ").append(recipient.day)
                        }
                        recipient.scheduleType.equals(ScheduleType.WEEKLY) ->{
                            scheduleInterval.append("Weekly, day ").append(recipient.day)
                        }
                        else -> {
                            scheduleInterval.append("Once off")
                        }
                    }
                    scheduleWhenDetail!!.text = scheduleInterval.toString()
                }

                /* About Details. */
                if (mResponse.type == PendingIncomingType.AUTH_PAY || mResponse.type == PendingIncomingType.AUTH_QR_PAY) {
                    // Public recipients are described by their public code and description instead
                    // of a bank account.
                    if(!Objects.isNull(mResponse.recipientDetails.recipient.recipientType) && mResponse.recipientDetails.recipient.recipientType.equals(RecipientType.PUBLIC_RECIPIENT)) {
                        if (mResponse.recipientDetails != null) {
                            val auditDetails = mResponse.recipientDetails
                            val whatLine1Text =
                                StringBuilder(String.format("To SARS, %s: ", mResponse.recipientDetails.publicRecipientCode)).append(
                                    mResponse.recipientDetails.publicRecipientDescription
                                )
                            whatLine1!!.text = whatLine1Text
                            val whatLine2Text =
                                StringBuilder(amount).append(" with reference: '")
                                    .append(
                                        mResponse.reference
                                    )
                            whatLine2!!.text = whatLine2Text.append("'")
                        }

                        // A new public recipient turns both "what" lines dark red; the header icon
                        // is not changed in this branch.
                        if (mResponse.recipientDetails.isNewRecipient) {
                            val red = ContextCompat.getColor(
                                parentActivity!!,
                                android.R.color.holo_red_dark
                            )
                            whatLine1!!.setTextColor(red)
                            whatLine2!!.setTextColor(red)
                        }
                        // History is shown only when a last transaction with a payment date
                        // exists; otherwise a "No history" message appears and the second line is
                        // hidden.
                        val lastPayment = mResponse.lastTransaction
                        if(Objects.nonNull(mResponse.lastTransaction) && Objects.nonNull(lastPayment.paymentDate))  {
                            Log.d(TAG,GsonHelper.customGson.toJson(lastPayment))
                            val line1 = StringBuilder(String.format("To SARS, %s: ",mResponse.recipientDetails.publicRecipientCode))
                                            .append(mResponse.recipientDetails.publicRecipientDescription)
                            historyLine1!!.text = line1
                            val sAm = currencyFormat.format(lastPayment.amount).replace(",", commaAs)
                            val line2 = StringBuilder(sAm).append(" with reference: '")
                            line2.append(lastPayment.reference).append("' on\n")
                            line2.append(dateFormat.format(lastPayment.paymentDate))
                            historyLine2!!.text = line2
                        } else {
                            val line1 = StringBuilder("No history. ")
                            line1.append("This is a new transaction.")
                            historyLine1!!.text = line1
                            historyLine2!!.visibility = View.GONE
                        }
                    } else {
                        // Bank account payments show the amount and reference first, then the bank
                        // name and account number.
                        val whatLine1Text =
                            StringBuilder(String.format("To account %s", recipient.accountNumber))
                        recipient.branchNumber
                        if (mResponse.recipientDetails != null) {
                            val auditDetails = mResponse.recipientDetails
                            var line1 = StringBuilder(amount).append(" with reference: '")
                                .append(
                                    mResponse.reference
                                )
                            whatLine1!!.text = line1.append("'")
                            line1 = StringBuilder("To ")
                                .append(auditDetails.latestBankName).append(" account: ")
                                .append(
                                    auditDetails.recipient.accountNumber
                                )
                            whatLine2!!.text = line1
                            // A new recipient gets the warning icon at the end of the header, and
                            // the header and both lines take the red tint.
                            if (mResponse.recipientDetails.isNewRecipient) {
                                whatHeader!!.setCompoundDrawablesWithIntrinsicBounds(
                                    null, null, exclamation, null
                                )
                                whatHeader!!.setTextColor(formTextRedTint)
                                whatLine1!!.setTextColor(formTextRedTint)
                                whatLine2!!.setTextColor(formTextRedTint)
                            }
                        }
                        val lastPayment = mResponse.lastTransaction
                        if(Objects.nonNull(mResponse.lastTransaction) && Objects.nonNull(lastPayment.paymentDate))  {
                            Log.d(TAG,GsonHelper.customGson.toJson(lastPayment))
                            val line1 = StringBuilder("To ")
                                .append(lastPayment.bank).append(" account: ").append(
                                    lastPayment.accountId
                                ).append("\n")
                                .append("on ")
                                .append(dateFormat.format(lastPayment.paymentDate))
                            historyLine1!!.text = line1
                            val sAm = currencyFormat.format(lastPayment.amount).replace(",", commaAs)
                            val line2 = StringBuilder(sAm).append(" with reference: '")
                                .append(lastPayment.reference).append("'")
                            historyLine2!!.text = line2
                        } else {
                            val line1 = StringBuilder("No history. ")
                            line1.append("This is a new transaction.")
                            historyLine1!!.text = line1
                            historyLine2!!.visibility = View.GONE
                        }
                    }
                } else if (mResponse.type == PendingIncomingType.AUTH_SEND_MONEY) {
                    // Send money shows the amount and reference, then the recipient's phone
                    // number; a new recipient is flagged the same way as for payments.
                    if (mResponse.recipientDetails != null) {
                        val auditDetails = mResponse.recipientDetails
                        var whatLine1Text = StringBuilder(amount)
                            .append(" with reference: '").append(
                                mResponse.reference
                            )
                        whatLine1!!.text = whatLine1Text.append("'")
                        whatLine1Text =
                            StringBuilder("To phone number ").append(
                                auditDetails.recipient.sendMoneyPhoneNumber
                            )
                        whatLine2!!.text = whatLine1Text
                        if (mResponse.recipientDetails.isNewRecipient) {
                            whatHeader!!.setCompoundDrawablesWithIntrinsicBounds(
                                null, null, exclamation, null
                            )
                            whatHeader!!.setTextColor(formTextRedTint)
                            whatLine1!!.setTextColor(formTextRedTint)
                            whatLine2!!.setTextColor(formTextRedTint)
                        }
                    }
                    // The history lines repeat the last payment's amount and reference, then the
                    // phone number and payment date.
                    if(Objects.nonNull(mResponse.lastTransaction) && Objects.nonNull(mResponse.lastTransaction.paymentDate))  {
                        val lastPayment = mResponse.lastTransaction
                        Log.d(TAG,GsonHelper.customGson.toJson(lastPayment))
                        val auditDetails = mResponse.recipientDetails
                        var whatLine1Text = StringBuilder(
                            currencyFormat.format(
                                lastPayment.amount
                            ).replace(",", commaAs)
                        )
                            .append(" with reference '").append(lastPayment.reference)
                            .append("'")
                        historyLine1!!.text = whatLine1Text
                        whatLine1Text =
                            StringBuilder("To phone ").append(
                                auditDetails.recipient.sendMoneyPhoneNumber
                            )
                        whatLine1Text.append("\n on ").append(dateFormat.format(lastPayment.paymentDate))
                        historyLine2!!.text = whatLine1Text
                    } else {
                        historyLine1!!.text = StringBuilder("No history. " + "This is a new transaction.")
                        historyLine2!!.visibility = View.GONE
                    }
                } else if (mResponse.type == PendingIncomingType.AUTH_BUY) {
                    val buyDetails = mResponse.buyAuditDetails
                    // Product names are matched ignoring case, and each match sets the title and
                    // icon; an unrecognised product keeps the data icon and the plain "Buy" title
                    // set earlier.
                    if (buyDetails.buyProductName.equals("airtime", ignoreCase = true)) {
                        fragmentTitle!!.text = String.format(
                            "Auth task - %s %s", type,
                            buyDetails.buyProductName
                        )
                        itemIcon!!.setImageDrawable(airtimeIcon)
                    } else if (buyDetails.buyProductName.equals("data", ignoreCase = true)) {
                        fragmentTitle!!.text = String.format(
                            "Auth task - %s %s", type,
                            buyDetails.buyProductName
                        )
                        itemIcon!!.setImageDrawable(dataIcon)
                    } else if (buyDetails.buyProductName.equals("sms", ignoreCase = true)) {
                        fragmentTitle!!.text = String.format(
                            "Auth task - %s %s", type,
                            buyDetails.buyProductName
                        )
                        itemIcon!!.setImageDrawable(smsIcon)
                    } else if (buyDetails.buyProductName.equals("bundles", ignoreCase = true)) {
                        fragmentTitle!!.text = String.format(
                            "Auth task - %s %s", type,
                            buyDetails.buyProductName
                        )
                        itemIcon!!.setImageDrawable(bundleIcon)
                    } else if (buyDetails.buyProductName.equals("electricity", ignoreCase = true)) {
                        fragmentTitle!!.text = String.format(
                            "Auth task - %s %s", type,
                            buyDetails.buyProductName
                        )
                        itemIcon!!.setImageDrawable(electricityIcon)
                    }
                    recipientName!!.text = buyDetails.buyItem.name
                    var line1 = StringBuilder(amount).append(" with reference: '")
                    line1.append(mResponse.reference).append("'")
                    whatLine1!!.text = line1
                    line1 = StringBuilder(buyDetails.buyProductName).append(" from ")
                    // Electricity reads "from provider to number", every other product "from
                    // provider for number".
                    if (buyDetails.buyProductName.equals("electricity", ignoreCase = true)) {
                        line1.append(buyDetails.getProvider()).append(" to ")
                    } else {
                        line1.append(buyDetails.getProvider()).append(" for ")
                    }
                    // Spaces are inserted at indexes 3 and 7: "0821234567" becomes "082 1234567"
                    // and then "082 123 4567". A number shorter than seven characters makes insert
                    // throw.
                    val phoneNumber = StringBuilder(
                        buyDetails.buyItem.phoneNumber
                    )
                    phoneNumber.insert(3, " ")
                    phoneNumber.insert(7, " ")
                    line1.append(phoneNumber)
                    whatLine2!!.text = line1.toString()
                    // A last transaction without a product item id counts as no history.
                    if (Objects.isNull(buyDetails.buyItem.lastTransaction.buyProductItemId)) {
                        line1 = StringBuilder("No history. ")
                        line1.append("This is a new transaction.")
                        historyLine1!!.text = line1
                        historyLine2!!.visibility = View.GONE
                    } else {
                        // The history amount is taken from the buy item's amount, converted
                        // through a double before formatting.
                        val lastAmount = currencyFormat.format(BigDecimal.valueOf(buyDetails.buyItem.amount.toDouble()))
                            .replace(",", commaAs)
                        Log.w(TAG, "Amount: $lastAmount")
                        Log.w(
                            TAG,
                            "Reference: " + buyDetails.buyItem.lastTransaction.reference
                        )
                        line1 = StringBuilder(lastAmount).append(" with reference: '")
                        line1.append(buyDetails.buyItem.lastTransaction.reference).append("'")
                        historyLine1!!.text = line1
                        val line2 = StringBuilder(buyDetails.buyProductName).append(" from ")
                        if (buyDetails.buyProductName.equals(
                                "electricity", ignoreCase = true
                            )
                        ) {
                            line2.append(buyDetails.getProvider()).append(" to ")
                        } else {
                            line2.append(buyDetails.getProvider()).append(" for ")
                        }
                        val phNumber = StringBuilder(buyDetails.buyItem.phoneNumber)
                        phNumber.insert(3, " ")
                        phNumber.insert(7, " ")
                        line2.append(phNumber).append(" on \n")
                        historyLine2!!.text = line2.toString()
                    }
                    // A new buy item gets the same warning treatment as a new recipient.
                    if (buyDetails.isNewBuyItem) {
                        whatHeader!!.setCompoundDrawablesWithIntrinsicBounds(
                            null, null, exclamation, null
                        )
                        whatHeader!!.setTextColor(formTextRedTint)
                        whatLine1!!.setTextColor(formTextRedTint)
                        whatLine2!!.setTextColor(formTextRedTint)
                    }
                } else if (mResponse.type == PendingIncomingType.AUTH_DEBIT_ORDER) {
                }

                /* Audit trail ---------------------------------------------------------------------------- */

                val trail = ArrayList<ZeroAuthoriserSummary>()
                // The trail always starts with the creator, marked as authorised; level C, B and A
                // entries follow in that order when present.
                val level3 = ZeroAuthoriserSummary()
                level3.name = mResponse.createdBy.name
                level3.itemDescription = "Created"

                // A creator who is not a mandated official and has a role is shown as a
                // relationship banker with that role; everyone else is shown as the account owner.
                // The creation date is appended on a new line.
                val creator = if(!mResponse.createdBy.isMandatedOfficial && !Objects.isNull(mResponse.createdBy.role)) {
                    StringBuilder("Relationship banker: ")
                        .append(mResponse.createdBy.role)
                } else {
                    StringBuilder("Account owner")
                }
                creator.append("\n")
                        .append(dateFormat.format(dateTime))
                Log.e(TAG, GsonHelper.customGson.toJson(mResponse.createdBy))
                Log.e(TAG, "Role " + mResponse.createdBy.role)
                level3.role = creator.toString()
                level3.setAuthorised(true)
                trail.add(level3)
                // From here the shared formatter shows whole currency units for the level
                // thresholds; the settings persist, so each level inherits what the previous level
                // left.
                currencyFormat.minimumIntegerDigits = 0
                currencyFormat.maximumFractionDigits = 0
                currencyFormat.minimumFractionDigits = 0

                // Each level with authorisers adds one entry: pending when nobody at that level
                // has authorised, or authorised, naming the first authoriser who did.
                if (!mResponse.levelCAuthorisers.isEmpty()) {
                    val level2 = ZeroAuthoriserSummary()
                    var date: Date
                    val pendingAuthorisations = StringBuilder()
                    var value: StringBuilder
                    date = Date()
                    Log.d(TAG, "Now going to iterate......")
                    var LEVEL_C: BigDecimal? = null
                    var state =
                        false
                    // The loop stops at the first authorised summary, so LEVEL_C holds that
                    // authoriser's amount; when nobody has authorised, it holds the last summary's
                    // amount.
                    for (aSummary: AuthoriserSummary in mResponse.levelCAuthorisers) {
                        pendingAuthorisations.append(aSummary.name)
                        LEVEL_C = BigDecimal.valueOf(aSummary.amount.toDouble())
                        if (aSummary.isAuthorised) {
                            date = aSummary.authorisedDate
                            state = true
                            break
                        }
                    }
                    // Pending example: two authorisers with amounts 5000 and 10000 and nobody
                    // authorised give names on separate lines and a role of "Level C", then the
                    // formatted 10000 followed by "+".
                    if (!state) {
                        val authorisers = mResponse.levelCAuthorisers.iterator()
                        value = StringBuilder()
                        while (authorisers.hasNext()) {
                            val aSummary = authorisers.next()
                            value.append(aSummary.name)
                            if (authorisers.hasNext()) value.append("\n")
                        }
                        level2.itemDescription = "Authorise or Reject"
                        level2.setAuthorised(false)
                        level2.name = value.toString()
                        level2.amount = LEVEL_C
                        level2.role =
                            "Level C\n" + currencyFormat.format(LEVEL_C).replace(",", commaAs) + "+"
                        trail.add(level2)
                    } else {
                        val authorisers = mResponse.levelCAuthorisers.iterator()
                        val authorisedName = StringBuilder()
                        while (authorisers.hasNext()) {
                            val aSummary = authorisers.next()
                            if (aSummary.isAuthorised) {
                                authorisedName.append(aSummary.name)
                                break
                            }
                        }
                        // The authorised entry shows the level, its threshold and the
                        // authorisation date, using a formatter with at least one integer digit.
                        currencyFormat.maximumFractionDigits = 0
                        currencyFormat.minimumFractionDigits = 0
                        currencyFormat.minimumIntegerDigits = 1
                        value =
                            StringBuilder("Level C\n").append(currencyFormat.format(LEVEL_C).replace(",", commaAs))
                        value.append("\n").append(dateFormat.format(date))
                        level2.itemDescription = value.toString()
                        level2.setAuthorised(true)
                        level2.name = authorisedName.toString()
                        level2.amount = LEVEL_C
                        level2.itemDescription = value.toString()
                        level2.role = value.toString()
                        trail.add(level2)
                    }
                }

                // Level B repeats the level C rules on levelBAuthorisers, inheriting the formatter
                // settings left by level C.
                if (!mResponse.levelBAuthorisers.isEmpty()) {
                    val level2 = ZeroAuthoriserSummary()
                    var date: Date
                    val pendingAuthorisations = StringBuilder()
                    var value: StringBuilder
                    date = Date()
                    Log.d(TAG, "Now going to iterate......")
                    var LEVEL_B: BigDecimal? = null
                    var state =
                        false
                    for (aSummary: AuthoriserSummary in mResponse.levelBAuthorisers) {
                        pendingAuthorisations.append(aSummary.name)
                        LEVEL_B = BigDecimal.valueOf(aSummary.amount.toDouble())
                        if (aSummary.isAuthorised) {
                            date = aSummary.authorisedDate
                            state = true
                            break
                        }
                    }
                    if (!state) {
                        val authorisers = mResponse.levelBAuthorisers.iterator()
                        value = StringBuilder()
                        while (authorisers.hasNext()) {
                            val aSummary = authorisers.next()
                            value.append(aSummary.name)
                            if (authorisers.hasNext()) value.append("\n")
                        }
                        level2.itemDescription = "Authorise or Reject"
                        level2.setAuthorised(false)
                        level2.name = value.toString()
                        level2.amount = LEVEL_B
                        level2.role =
                            "Level B\n" + currencyFormat.format(LEVEL_B).replace(",", commaAs) + "+"
                        trail.add(level2)
                    } else {
                        val authorisers = mResponse.levelBAuthorisers.iterator()
                        val authorisedName = StringBuilder()
                        while (authorisers.hasNext()) {
                            val aSummary = authorisers.next()
                            if (aSummary.isAuthorised) {
                                authorisedName.append(aSummary.name)
                                break
                            }
                        }
                        currencyFormat.maximumFractionDigits = 0
                        currencyFormat.minimumFractionDigits = 0
                        currencyFormat.minimumIntegerDigits = 1
                        value =
                            StringBuilder("Level B\n").append(currencyFormat.format(LEVEL_B).replace(",", commaAs))
                        value.append("\n").append(dateFormat.format(date))
                        level2.itemDescription = value.toString()
                        level2.setAuthorised(true)
                        level2.name = authorisedName.toString()
                        level2.amount = LEVEL_B
                        level2.itemDescription = value.toString()
                        level2.role = value.toString()
                        trail.add(level2)
                    }
                }

                // Level A repeats the same rules on levelAAuthorisers.
                if (!mResponse.levelAAuthorisers.isEmpty()) {
                    val level2 = ZeroAuthoriserSummary()
                    var date: Date
                    val pendingAuthorisations = StringBuilder()
                    var value: StringBuilder
                    date = Date()
                    Log.d(TAG, "Now going to iterate......")
                    var LEVEL_A: BigDecimal? = null
                    var state =
                        false
                    for (aSummary: AuthoriserSummary in mResponse.levelAAuthorisers) {
                        pendingAuthorisations.append(aSummary.name)
                        LEVEL_A = BigDecimal.valueOf(aSummary.amount.toDouble())
                        if (aSummary.isAuthorised) {
                            date = aSummary.authorisedDate
                            state = true
                            break
                        }
                    }
                    if (!state) {
                        val authorisers = mResponse.levelAAuthorisers.iterator()
                        value = StringBuilder()
                        while (authorisers.hasNext()) {
                            val aSummary = authorisers.next()
                            value.append(aSummary.name)
                            if (authorisers.hasNext()) value.append("\n")
                        }
                        level2.itemDescription = "Authorise or Reject"
                        level2.setAuthorised(false)
                        level2.name = value.toString()
                        level2.amount = LEVEL_A
                        level2.role =
                            "Level A\n" + currencyFormat.format(LEVEL_A).replace(",", commaAs) + "+"
                        trail.add(level2)
                    } else {
                        val authorisers = mResponse.levelAAuthorisers.iterator()
                        val authorisedName = StringBuilder()
                        while (authorisers.hasNext()) {
                            val aSummary = authorisers.next()
                            if (aSummary.isAuthorised) {
                                authorisedName.append(aSummary.name)
                                break
                            }
                        }
                        currencyFormat.maximumFractionDigits = 0
                        currencyFormat.minimumFractionDigits = 0
                        currencyFormat.minimumIntegerDigits = 1
                        value =
                            StringBuilder("Level A\n").append(currencyFormat.format(LEVEL_A).replace(",", commaAs))
                        value.append("\n").append(dateFormat.format(date))
                        level2.itemDescription = value.toString()
                        level2.setAuthorised(true)
                        level2.name = authorisedName.toString()
                        level2.amount = LEVEL_A
                        level2.itemDescription = value.toString()
                        level2.role = value.toString()
                        trail.add(level2)
                    }
                }

                // For an individual customer whose trail holds only the creator, an
                // owner-authoriser entry is added as pending.
                if (AccountAuthorisationsActivity.fromAccount.customerTypeType.equals(
                        CustomerType.INDIVIDUAL
                    ) && trail.size == 1
                ) {
                    val level1 = ZeroAuthoriserSummary()
                    level1.itemDescription = "Authorise or Reject"
                    level1.setAuthorised(false)
                    // Every space in the authorisers argument becomes a line break, so "Ann Ben"
                    // is listed as two lines; a missing argument makes the !! throw.
                    level1.name = arguments!!.getString("authorisers")!!.replace(" ", "\n")
                    level1.amount = BigDecimal.ZERO
                    level1.role = "Owner authoriser\n" + currencyFormat.format(0.0).replace(",",".") + "+"
                    trail.add(level1)
                }
                // Trail rows are inflated through the adapter and added straight to the content
                // layout, so every entry is built at once rather than recycled.
                val trailAdapter = AuthoriserDetailsAdapter(
                    parentActivity!!,
                    R.layout.layout_authchain_detail,
                    trail
                )
                Log.w("AUTHCHAIN_DETAIL_FRAGMENT", "List size: " + trail.size)
                // getView is called without a convertView or parent, so each row is inflated
                // fresh.
                for (index in 0 until trailAdapter.count) {
                    content!!.addView(trailAdapter.getView(index, null, null))
                }
                content!!.requestLayout()
            }
        }

    }

    /**
     * When the current flow lacks its permissions, only the request is launched, and the
     * permission callback continues the flow. Otherwise the camera or file picker starts at once.
     * CAMERA_PERMISSION and FILE_PERMISSION are set in onCreateView, before any button can be
     * pressed.
     */
    private fun askPermissions(launcher: ActivityResultLauncher<Array<String>>) {
        if((requestCode == TAKE_PHOTO && !hasPermissions(CAMERA_PERMISSION))){
            launcher.launch(CAMERA_PERMISSION!!)
        } else if((requestCode == ATTACH_FILE && !hasPermissions(FILE_PERMISSION))){
            launcher.launch(FILE_PERMISSION!!)
        } else {
            if(requestCode == TAKE_PHOTO) {
                Log.w(TAG,"LAUNCH CAMERA INTENT")
                // photoFile is cleared first so a failed createImageFile leaves it null and no
                // camera is launched.
                photoFile = null
                val imageState = Bundle()
                try {
                    photoFile = createImageFile()
                    // createImageFile only builds the path, so the empty file is created here; a
                    // name from earlier in the same second is reused.
                    if(!photoFile!!.exists()) {
                        photoFile!!.createNewFile()
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(ex)
                }
                if (photoFile != null) {
                    imageState.putString("imagePath", photoFile!!.absolutePath)
                    val fileExtension =
                        photoFile!!.name.substring(photoFile!!.name.lastIndexOf(".") + 1)
                    val mimeType =
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
                    try {
                        val takePictureIntent1 = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        takePictureIntent1.addFlags(
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                        )
                        val uri = FileProvider.getUriForFile(
                            parentActivity!!,
                            "za.co.talderex.priviro.fileprovider", photoFile!!
                        )
                        Log.e("PAY-IMAGE-737", uri.toString())
                        takePictureIntent1.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                        // Same dispatch as in the permission callback: ATTACH_PHOTO when a camera
                        // app resolves, otherwise TAKE_PHOTO, which the result callback ignores.
                        if (takePictureIntent1.resolveActivity(parentActivity!!.packageManager) != null) {
                            if (null != resultHandler) {
                                requestCode = ATTACH_PHOTO
                                resultHandler!!.launch(takePictureIntent1)
                            }
                        } else {
                            requestCode = TAKE_PHOTO
                            takePictureIntent1.action = MediaStore.ACTION_IMAGE_CAPTURE
                            resultHandler!!.launch(takePictureIntent1)
                        }
                    } catch (ex: ActivityNotFoundException) {
                        Toast.makeText(
                            parentActivity,
                            "No activity found to open this attachment",
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                }
            } else if (requestCode == ATTACH_FILE) {
                Log.w(TAG,"LAUNCH FILE INTENT")
                println("File fab clicked")
                // The file picker set-up matches the permission callback's: one openable image or
                // PDF.
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.flags =
                    intent.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "*/*"
                val mimeTypes = arrayOf("image/*", "application/pdf")
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
                if (null != resultHandler) {
                    resultHandler!!.launch(intent)
                }
            }
        }
    }

    /**
     * Returns true only when every listed permission is granted; a null array returns false, and
     * an empty array returns true.
     */
    private fun hasPermissions(permissions: Array<String>?): Boolean {
        if (permissions != null) {
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(
                        parentActivity!!,
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    Log.d(
                        "PERMISSIONS",
                        "Permission is not granted: $permission"
                    )
                    return false
                }
                Log.d(
                    "PERMISSIONS",
                    "Permission already granted: $permission"
                )
            }
            return true
        }
        return false
    }

    /**
     * Builds filesDir/pictures/JPEG_<yyyyMMdd_HHmmss>.jpg without creating the file itself; with
     * second resolution, two calls within the same second return the same path.
     */
    @Throws(Exception::class)
    private fun createImageFile(): File {

        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_$timeStamp"
        val imgPath = File(parentActivity!!.filesDir, "pictures")
        try {
            imgPath.mkdirs()
            return File(imgPath, "$imageFileName.jpg")
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Only the cause of the caught exception is kept in the new Exception.
            throw Exception(ex.cause)
        }
    }

    /**
     * Reads the whole file into memory. A length that does not fit in an Int raises IOException,
     * and any other failure is wrapped as IOException. The file is closed in every case.
     */
    @Throws(IOException::class)
    private fun readFile(file: File): ByteArray {
        // Open file
        val f = RandomAccessFile(file, "r")
        try {
            // Get and check length
            val longlength = f.length()
            val length = longlength.toInt()
            if (length.toLong() != longlength) throw IOException("File size >= 2 GB")
            // Read file and return data
            val data = ByteArray(length)
            f.readFully(data)
            return data
        } catch (e: Exception) {
            throw IOException(e)
        } finally {
            f.close()
        }
    }

    /**
     * Resolves the name inside the directory and rejects anything whose canonical path escapes it:
     * a name of "../x" resolves beside the directory and throws. A null name becomes the literal
     * file name "null".
     */
    @Throws(IOException::class)
    private fun fileInDirectory(directory: File, name: String?): File {
        val file = File(directory, name.toString())
        if (!file.canonicalPath.startsWith(directory.canonicalPath + File.separator)) {
            throw IOException("Invalid file name: $name")
        }
        return file
    }

    /**
     * Turns a picked or captured Uri into an AttachmentFile. Camera photos and picked images are
     * rotated by their EXIF orientation, re-encoded as JPEG and saved under filesDir/downloads;
     * PDFs are saved as is, with a JPEG of the first page as thumbnail. onPostExecute then starts
     * the upload.
     */
    private inner class GetImage(context: Context) : BackgroundTask(
        context
    ) {
        private var imageUri: Uri? = null
        private var fileName: String? = null
        private var imageBytes = ByteArray(0)
        private lateinit var newFile: AttachmentFile
        override fun startInBackground(vararg params: Any): Any? {
            newFile = AttachmentFile()
            try {
                imageUri = params[0] as Uri
                Log.e("IMAGE", imageUri.toString())
                val am =
                    parentActivity!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                // Low-RAM devices decode to RGB_565, two bytes per pixel instead of four. Both
                // options bypass Glide's disk and memory caches, so the file is always decoded
                // fresh.
                val options = if (am.isLowRamDevice()) {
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
                var imageBitmap: Bitmap? = null
                var rotation = 0
                // A null authority marks the path-only Uri built for camera photos, so the bitmap
                // and EXIF orientation come straight from photoFile.
                if (imageUri!!.authority == null) {
                    if (photoFile!!.exists()) {
                        try {
                            FileInputStream(photoFile!!).use { streami ->
                                val exFaceInterface = ExifInterface(
                                    streami
                                )
                                rotation = exFaceInterface.getAttributeInt(
                                    ExifInterface.TAG_ORIENTATION,
                                    ExifInterface.ORIENTATION_NORMAL
                                )
                            }
                        } catch (ex: IOException) {
                            ex.printStackTrace()
                        }
                        fileName = photoFile!!.name
                        imageBitmap =
                            BitmapFactory.decodeFile(photoFile!!.absolutePath)
                    }
                } else {
                    Log.i(TAG, "ImageUri Authority is not null!")
                    var inputStream: InputStream? = null
                    try {
                        inputStream = parentActivity!!.contentResolver.openInputStream(imageUri!!)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    if (inputStream != null) {
                        try {
                            // The EXIF orientation is read from this stream, while Glide decodes
                            // the image from the Uri separately.
                            val exFaceInterface = ExifInterface(inputStream)
                            rotation = exFaceInterface.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL
                            )
                            fileName = getFileName(imageUri!!)
                            // PDF detection rests only on the name ending in "pdf", compared after
                            // lowercasing, so "Report.PDF" counts; PDFs get no bitmap here, and
                            // the branch below builds their thumbnail.
                            if (!fileName!!.lowercase().endsWith("pdf")) {
                                imageBitmap = Glide.with(parentActivity!!)
                                    .asBitmap()
                                    .load(imageUri)
                                    .apply(options)
                                    .submit()
                                    .get()
                            } else {
                                Log.w(
                                    TAG,
                                    "Need to create thumbnail first before displaying..."
                                )
                            }
                            Log.e("FILENAME", "Filename from uri: $fileName")
                        } catch (e: IOException) {
                            e.printStackTrace()
                        } finally {
                            try {
                                inputStream.close()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }

                // PDF branch: the bytes are copied in 1024-byte chunks, saved under downloads with
                // the display name, and the first page is rendered as the thumbnail.
                if (imageUri!!.authority != null && getFileName(imageUri!!).lowercase()
                        .endsWith("pdf")
                ) {
                    val pdfStream =
                        parentActivity!!.contentResolver.openInputStream(imageUri!!)
                    val os = ByteArrayOutputStream()
                    val buffer = ByteArray(1024)
                    var len: Int
                    while (pdfStream!!.read(buffer).also { len = it } != -1) {
                        os.write(buffer, 0, len)
                    }
                    // An empty stream skips saving and rendering, and an AttachmentFile with no
                    // fields set is returned.
                    if (os.size() > 0) {
                        val downloadsDir = File(parentActivity!!.filesDir, "downloads")
                        if (!downloadsDir.exists()) {
                            downloadsDir.mkdirs()
                        }

                        val fileStream = fileInDirectory(downloadsDir, fileName)
                        try {
                            BufferedOutputStream(FileOutputStream(fileStream)).use { bos -> bos.write(os.toByteArray()) }
                        } catch (ex: IOException) {
                            ex.printStackTrace()
                        }
                        val pdfRenderer: PdfRenderer
                        // PdfRenderer needs a seekable file descriptor, so one is opened on the
                        // Uri instead of reusing the stream.
                        val fileDescriptor =
                            parentActivity!!.contentResolver.openFileDescriptor(imageUri!!, "r")
                        if (fileDescriptor != null) {
                            pdfRenderer = PdfRenderer(fileDescriptor)
                            // The bitmap is sized to the page's dimensions in points, so an A4
                            // page gives roughly a 595 by 842 pixel thumbnail.
                            if (pdfRenderer.pageCount > 0) {
                                val currentPage = pdfRenderer.openPage(0)

                                // Important: the destination bitmap must be ARGB (not RGB).
                                val bitmap = Bitmap.createBitmap(
                                    currentPage.width,
                                    currentPage.height,
                                    Bitmap.Config.ARGB_8888
                                )
                                val canvas = Canvas(bitmap)
                                // The page is rendered over white because JPEG has no alpha
                                // channel, and transparent pixels would otherwise come out black.
                                canvas.drawColor(Color.WHITE)
                                canvas.drawBitmap(bitmap, 0f, 0f, null)
                                currentPage.render(
                                    bitmap,
                                    null,
                                    null,
                                    PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY
                                )
                                val thumbOS = ByteArrayOutputStream()
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, thumbOS)
                                newFile.displayName = fileName
                                // imageData holds the original PDF bytes, and thumbNail the JPEG
                                // of page one.
                                newFile.imageData = os.toByteArray()
                                newFile.file = fileStream
                                newFile.thumbNail = thumbOS.toByteArray()
                                newFile.uri = imageUri
                                newFile.size = os.size()
                                println("Thumbnail size: " + thumbOS.size())
                                println("FileName: " + thumbOS.size())
                            }
                        } else {
                            println("fileDescriptor is null")
                        }
                    }
                    return newFile
                } else {
                    // Only the 90, 180 and 270 degree EXIF orientations are corrected; any other
                    // value, including mirrored ones, leaves the bitmap unchanged.
                    if (rotation == ExifInterface.ORIENTATION_ROTATE_180) {
                        imageBitmap = rotateImage(
                            imageBitmap!!,
                            180f
                        )
                    } else if (rotation == ExifInterface.ORIENTATION_ROTATE_90) {
                        imageBitmap = rotateImage(
                            imageBitmap!!,
                            90f
                        )
                    } else if (rotation == ExifInterface.ORIENTATION_ROTATE_270) {
                        imageBitmap = rotateImage(
                            imageBitmap!!,
                            270f
                        )
                    }
                    val outputStream = ByteArrayOutputStream()
                    // Images are re-encoded as JPEG at quality 80, and the same bytes serve as
                    // both the data and the thumbnail.
                    imageBitmap!!.compress(Bitmap.CompressFormat.JPEG, 80, outputStream)
                    imageBytes = outputStream.toByteArray()

                    val downloadsDir = File(parentActivity!!.filesDir, "downloads")
                    if (!downloadsDir.exists()) {
                        downloadsDir.mkdirs()
                    }
                    Log.e(TAG, "File name on 1357: $fileName")
                    // The re-encoded image is saved under the source's name;
                    // UploadImage.onPostExecute later rebuilds this path from the attachment name.
                    val fileStream = fileInDirectory(downloadsDir, fileName)
                    try {
                        BufferedOutputStream(FileOutputStream(fileStream)).use { bos -> bos.write(imageBytes) }
                    } catch (ex: IOException) {
                        ex.printStackTrace()
                    }
                    newFile.file = fileStream
                    newFile.imageData = imageBytes
                    newFile.displayName = fileName
                    newFile.size = imageBytes.size
                    newFile.thumbNail = imageBytes
                    newFile.uri = imageUri
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return newFile
        }

        /**
         * Copies the name, bytes and thumbnail into an Attachment, resolves the upload URL from
         * the stored environment and starts UploadImage. Any failure, such as an AttachmentFile
         * whose fields were never set, is only recorded in Crashlytics.
         */
        override fun onPostExecute(result: Any) {
            Log.d(TAG, result.toString())
            try {
                val newImage = result as AttachmentFile
                val attachment = Attachment()
                attachment.name = newImage.file.name
                attachment.imageBytes = newImage.imageData
                attachment.thumbNail = newImage.thumbNail
                Log.w("FILESIZE","File size : " + attachment.imageBytes.size)
                Log.w("FILESIZE","TNAIL size: " + attachment.thumbNail.size)
                var baseURL = sharedPreferences!!.getString(
                    "MAIN_URL",
                    parentActivity!!.getString(R.string.service_baseURL)
                )
                // The same environment mapping as in GetItemDetails, but comparing the lowercased
                // URL.
                if (baseURL!!.lowercase().contains("dev02.")) {
                    baseURL = parentActivity!!.resources.getString(R.string.service_phoenix_baseURL)
                } else if (baseURL.lowercase().contains("api-qa.")) {
                    baseURL = parentActivity!!.resources.getString(R.string.service_phoenix_qaURL)
                } else if (baseURL.lowercase().contains("api.")) {
                    baseURL = parentActivity!!.resources.getString(R.string.service_phoenix_prodURL)
                } else if (baseURL.lowercase().contains("int01.")) {
                    baseURL = parentActivity!!.resources.getString(R.string.service_phoenix_intURL)
                }
                val urlPath =
                    baseURL + parentActivity!!.resources.getString(R.string.url_upload_attachments_v1)
                val fab = this@AuthchainTaskDetailsFragment.requireView().findViewById<ImageView>(R.id.loadingdocs)
                Glide.with(parentActivity!!).load("file:///android_asset/images/ani_loading.gif").into(fab)
                fab.visibility = View.VISIBLE
                // Parameters are passed by position: UploadImage reads the URL from index 0 and
                // the attachment from index 2, and takes the pending id from the arguments
                // instead.
                UploadImage(parentActivity!!).execute(
                    urlPath,
                    arguments!!.getLong("pendingId", 0),
                    attachment
                )
            } catch (ex: Exception) {
                FirebaseCrashlytics.getInstance().recordException(ex)
            }
        }
    }

    /**
     * Posts one attachment with the task, user and account ids and returns the raw JSON reply.
     * HTTP 502 and I/O failures become AttachmentUploadResponse error JSON, and onPostExecute adds
     * the file to the list only on SUCCESS.
     */
    private inner class UploadImage(private val context: Context) : BackgroundTask(
        context
    ) {
        private var request: AttachmentUploadRequest? = null
        private var imageData: ByteArray? = null
        var gzipOS: GZIPOutputStream? = null
        var byteArrayOS = ByteArrayOutputStream()
        override fun startInBackground(vararg params: Any): Any? {
            request = AttachmentUploadRequest()
            val response = StringBuilder()
            var conn: HttpsURLConnection? = null
            val postURL = params[0].toString()
            try {
                request!!.deviceInfo = ZeroPreferences.getPhoenixDeviceInfo(
                    AccountsActivity.loggedInUser.telNumber,
                    AccountsActivity.loggedInUser.idd.toString(),
                    parentActivity!!
                )
                request!!.pendingId = arguments!!.getLong("pendingId")
                request!!.attachment = params[2] as Attachment
                imageData = request!!.attachment.thumbNail
                request!!.userId = arguments!!.getLong("userId")
                request!!.accountId = arguments!!.getLong("accountId")
                // The full image bytes are blanked only while the request is logged and then
                // restored, so the log leaves them out while the posted body keeps them.
                val originalImage = request!!.attachment.imageBytes
                request!!.attachment.imageBytes = ByteArray(0)
                val gson = GsonHelper.customGson
                Log.d(TAG, GsonHelper.customGson.toJson(request))
                request!!.attachment.imageBytes = originalImage
                val data = gson.toJson(request)
                Log.v("SUBMIT", "Connecting to $postURL")
                Log.d("SUBMIT", data)
                Log.v("SUBMIT", gson.toJson(request!!.deviceInfo))
                val url = URL(postURL)
                conn = url.openConnection() as HttpsURLConnection
                // Redirects are followed automatically.
                conn.instanceFollowRedirects = true
                conn.setRequestProperty(
                    "Content-Type",
                    "application/json; charset=UTF-8"
                )
                conn.setRequestProperty("Content-Language", "en-US,en;q=0.5")
                conn.setRequestProperty("accept-encoding", "gzip,deflate")
                conn.setRequestProperty("X-Environment", "android")
                conn.hostnameVerifier = HostnameVerifier { hostname: String?, session: SSLSession? ->
                    val defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
                    val result = defaultVerifier.verify(hostname, session)
                    Log.w("HNV", "HostNameVerifier! $result")
                    result
                }
                conn.setRequestProperty("Content-Encoding", "gzip")
                val postDataLength =
                    data.trim { it <= ' ' }
                        .toByteArray().size // UTF-8 is fricken variable and this is how to know how many BYTES is needed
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
                conn.connect()
                val outputStream = DataOutputStream(conn.outputStream)
                // The body is encoded as UTF-8, the same charset Kotlin's default toByteArray used
                // for Content-Length, so the declared length matches the bytes written.
                outputStream.write(data.trim { it <= ' ' }.toByteArray(StandardCharsets.UTF_8))
                Log.e("UPLOAD SIZE", "SIZE: $postDataLength")
                outputStream.flush()
                val responseCode = conn.responseCode
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    val reader: Reader
                    if ("gzip" == conn.contentEncoding) {
                        reader = InputStreamReader(GZIPInputStream(conn.inputStream))
                        println("Reading gzip data.....")
                    } else {
                        println("Reading not zipped data...")
                        reader = InputStreamReader(conn.inputStream)
                    }
                    var `in`: Int
                    while (reader.read().also { `in` = it } != -1) {
                        response.append(`in`.toChar())
                    }
                    reader.close()
                    println("" + response.toString())
                } else if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
                    // The 502 message pairs the status code with the status text, as in "[502] Bad
                    // Gateway". Any other non-OK status leaves the response empty, and Gson then
                    // parses it to null.
                    val error =
                        AttachmentUploadResponse()
                    error.setErrorCode(ErrorCode.BAD_GATEWAY)
                    error.errorCodeMessage =
                        String.format("[%s] %s", conn.responseCode, conn.responseMessage)
                    val gson1 = GsonHelper.customGson
                    response.append(gson1.toJson(error))
                }
            } catch (ex: IOException) {
                // An I/O failure becomes IO_ERROR with the exception's localized message.
                val error =
                    AttachmentUploadResponse()
                error.setErrorCode(ErrorCode.IO_ERROR)
                error.errorCodeMessage =
                    String.format("[%s] %s", 2172, ex.localizedMessage)
                val gson1 = GsonHelper.customGson
                response.append(gson1.toJson(error))
                ex.printStackTrace()
            }
            return response.toString()
        }

        /**
         * On SUCCESS the uploaded file joins the shared attachment list with a size label. The
         * loading indicator is hidden and the file counter refreshed in every case, failures
         * included.
         */
        override fun onPostExecute(result: Any) {
            val gson = GsonHelper.customGson
            Log.d(TAG, result.toString())

            val response = gson.fromJson(
                result.toString(),
                AttachmentUploadResponse::class.java
            )
            if (response != null && response.errorCode == ErrorCode.SUCCESS.code) {
                val image = request!!.attachment
                val attachment = AttachmentFile()
                val downloadsDir = File(parentActivity!!.filesDir, "downloads")
                // The path is rebuilt as downloads/<name>, matching where GetImage saved the file,
                // because the attachment name came from that file.
                attachment.file = File(downloadsDir.toString() + File.separator + request!!.attachment.name)
                attachment.displayName = image.name
                val fileSize = image.imageBytes.size.toFloat()
                Log.w(TAG, "Filesize as float " + fileSize)
                // Decimal units are used here: 2,500,000 bytes is over 1,000,000, gives 2.5 and is
                // shown as "2.5Mb"; 45,300 bytes gives 45.3, shown as "45.3kb". A comma is
                // replaced with a dot for comma-decimal locales.
                var converted = fileSize / if(request!!.attachment.imageBytes.size > 1000000) 1000000F else 1000F
                val numberFormat = NumberFormat.getNumberInstance(Locale.getDefault())
                numberFormat.minimumFractionDigits = 1
                numberFormat.maximumFractionDigits = 1
                numberFormat.minimumIntegerDigits = 1
                Log.w(TAG, "Filesize as float after sum $converted")
                val displaySize = StringBuilder()
                Log.w(TAG, "Filesize after formatting " + numberFormat.format(converted.toDouble()))
                if(request!!.attachment.imageBytes.size > 1000000) {
                    displaySize.append(numberFormat.format(converted.toDouble()).replace(",", ".")).append("Mb")
                } else {
                    displaySize.append(numberFormat.format(converted.toDouble()).replace(",", ".")).append("kb")
                }
                Log.e(TAG, "File length:- " + request!!.attachment.imageBytes.size)
                attachment.displaySize = displaySize.toString()
                attachment.imageData = request!!.attachment.imageBytes
                attachment.thumbNail = request!!.attachment.thumbNail
                AccountAuthorisationsActivity.attachments!!.add(attachment)
                // A new adapter over the shared list rebinds every attachment, including those the
                // download worker added.
                attachmentsView!!.setAdapter(
                    PaymentsAttachmentAdapter(
                        parentActivity!!,
                        AccountAuthorisationsActivity.attachments!!
                    )
                )
                attachmentsView!!.invalidate()
            }
            val fab = this@AuthchainTaskDetailsFragment.requireView().findViewById<View>(R.id.loadingdocs)
            fab.visibility = View.GONE
            // The counter reflects the whole shared list, downloaded and uploaded files together.
            attachFab!!.setCounter(AccountAuthorisationsActivity.attachments!!.size)
        }
    }

    /**
     * Uses the display name from the content resolver for content Uris; otherwise, or when no row
     * comes back, it uses the last path segment, so a path ending in "/docs/report.pdf" yields
     * "report.pdf". A Uri with no path makes the !! throw.
     */
    fun getFileName(uri: Uri): String {
        var result: String? = null
        if (uri.scheme == "content") {
            val cursor = parentActivity!!.contentResolver.query(uri, null, null, null, null)
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            } finally {
                cursor?.close()
            }
        }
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
     * State kept here is shared by every instance: the permission arrays set in onCreateView and
     * the bundle from the most recent create call.
     */
    companion object {
        private var CAMERA_PERMISSION: Array<String>? = null
        private var FILE_PERMISSION: Array<String>? = null
        private var pageData: Bundle? = null
        private var thisFragment: AuthchainTaskDetailsFragment? = null
        /**
         * Sets the arguments and also stores the same bundle statically, because onCreateView
         * reads its layout id from pageData rather than from the arguments.
         */
        @JvmStatic
        fun create(data: Bundle): AuthchainTaskDetailsFragment {
            val fragment = AuthchainTaskDetailsFragment()
            fragment.setArguments(data)
            thisFragment = fragment
            pageData = data
            return fragment
        }
        /**
         * Returns a new bitmap rotated about its origin with filtering; a 90 degree turn of a 4000
         * by 3000 bitmap gives 3000 by 4000, and the input bitmap is left unchanged.
         */
        @JvmStatic
        fun rotateImage(bitmap: Bitmap, degrees: Float): Bitmap {
            val matrix = Matrix()
            matrix.postRotate(degrees)
            return Bitmap.createBitmap(
                bitmap,
                0,
                0,
                bitmap.width,
                bitmap.height,
                matrix,
                true
            )
        }
    }
}
