/*
 * Runs one registration step that collects a five-place app PIN entered twice, a recovery phone
 * number entered twice and a recovery email. Each change is written into the shared
 * RegistrationRequest, which is pushed back through the view model with select. The PIN watcher
 * and the field validators both recompute whether RegisterActivity's shared submit button is
 * enabled, so the button shows whichever of them ran last. The PIN is stored only once both
 * entries match, and then only RSA-encrypted with the key saved under "cert". Contact pickers fill
 * the recovery fields through one activity-result launcher keyed by the requestCode field, and a
 * help icon fetches HTML help in the background and shows it in a dialog. onAttach, onCreateView
 * and onViewCreated must run in that order, because each reads what the one before set.
 */
package za.co.talderex.priviro

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager

import com.google.android.material.textfield.TextInputEditText

import java.io.IOException
import java.util.Arrays
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import za.co.priviro.security.CertKeyPairGenerator
import za.co.talderex.priviro.types.SharedRegisterUserViewModel
import za.co.torbeto.phoenix.common.external.pojo.applicationhelp.ApplicationHelpRequest
import za.co.torbeto.phoenix.common.external.pojo.applicationhelp.ApplicationHelpResponse
import za.co.torbeto.phoenix.common.external.pojo.registration.RegistrationRequest
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode

/**
 * The type Recovery phone number fragment.
 */
class NewCustomerFragment5 : Fragment(), View.OnClickListener, TaskRunner.Callback<Any?> {
    /**
     * Shared registration data, read from the view model in onViewCreated. Every edit made here is
     * published again with model.select, so the other registration steps see the same object.
     */
    private lateinit var request: RegistrationRequest
    /**
     * Set in onAttach by casting the context, so only a RegisterActivity can host this fragment.
     * Later code uses it for resources, preferences, dialogs and runOnUiThread.
     */
    private lateinit var parentActivity: RegisterActivity
    /**
     * Obtained from the activity's ViewModelProvider in onCreateView, so it is the same instance
     * the activity and its other fragments get.
     */
    private lateinit var model: SharedRegisterUserViewModel

    /**
     * Copy of the fragment arguments, taken in onAttach.
     */
    private var args: Bundle? = null
    private var recoveryCellCountry: Spinner? = null
    private var recoveryCellCountryConfirm: Spinner? = null
    private var recoveryCellNo: TextInputEditText? = null
    private var recoveryCellNoConfirm: TextInputEditText? = null
    private var recoveryEmail: TextInputEditText? = null
    private var fingerPrintAuth: CheckBox? = null
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Guards the help icon. It is set when a help request starts and cleared only by the help
     * dialog's OK button, so repeated taps start no second request while the first is pending or
     * its dialog is open.
     */
    private var isHelpActive = false
    private lateinit var pin: String
    override fun onClick(view: View) {

    }

    /**
     * Attached to each of the ten digit views of both PinViews, so any single digit change reruns
     * the whole PIN check below.
     */
    var pinChanged: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        // Every change first disables submit and clears the stored password, so a PIN that is
        // half-edited never stays in the request. The two PINs are compared only when both have 5
        // characters; with fewer, submit simply stays off.
        override fun afterTextChanged(s: Editable?) {Log.e(
                    TAG,
                    "PIN CHANGED! " + appPin!!.getPin().length + " " + appPinConfirm!!.getPin().length
            )
            RegisterActivity.submitButton.setEnabled(false)
            RegisterActivity.submitButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.darker_gray))
            request.setPassword(null)
            model.select(request)
            // Example: "12345" against "12354" takes the mismatch branch, and "12345" entered
            // twice takes the match branch.
            if (appPin!!.getPin().length == 5 && appPinConfirm!!.getPin().length == 5) {
                if (appPin!!.getPin() != appPinConfirm!!.getPin()) {
                    Log.e(TAG, "INSIDE NE")
                    appPin!!.setError("Not matching")
                    appPin!!.setErrorEnabled(true)
                    appPinConfirm!!.setErrorEnabled(true)
                    // After one second both PINs are cleared and focus returns to the first one,
                    // so the user must enter the PIN again. The error flags are set once more
                    // after the clearing.
                    appPin!!.postDelayed({
                        appPin!!.clearPin()
                        appPinConfirm!!.clearPin()
                        appPin!!.requestFocus()
                        appPin!!.setError("Not matching")
                        appPin!!.setErrorEnabled(true)
                        appPinConfirm!!.setErrorEnabled(true)
                    }, 1000)
                } else {
                    Log.e(TAG, "INSIDE EQ")
                    appPin!!.setError(null)
                    appPin!!.setErrorEnabled(false)
                    appPinConfirm!!.setErrorEnabled(false)
                    // Hides the keyboard once the PIN is complete. Any exception here, for example
                    // when the activity or view is gone, is ignored so the match handling still
                    // goes on.
                    try {
                        val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(view!!.windowToken, 0)
                    }catch(e: Exception){}
                    // Encrypts the PIN with the key saved under "cert". With no key saved, the
                    // password stays null from the start of this method and a toast asks the user
                    // to pair again.
                    var encryptionKey = sharedPreferences.getString("cert", "")
                        if (!encryptionKey!!.isEmpty()) {
                            Log.e(TAG+" "+215, "ENCRYPT: $encryptionKey")
                            request.setPassword(CertKeyPairGenerator.encryptRSAData(appPin!!.getPin(), encryptionKey))
                        }else{
                            Toast.makeText(parentActivity, "No encryption key. Please pair again", Toast.LENGTH_LONG).show()
                        }
                    // Publishes the request whether or not encryption took place.
                    model.select(request)
                    // This checks that the two recovery numbers are equal and at least 10
                    // characters, matching FieldValidator's length rule.
                    if (recoveryCellNo!!.text.toString() == recoveryCellNoConfirm!!.text.toString() && !recoveryCellNo!!.getText().toString().isEmpty()
                            && recoveryCellNo!!.text.toString().length > 9) {
                        RegisterActivity.submitButton.setEnabled(true)
                        RegisterActivity.submitButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.white))
                    }
                }
            }
        }

    }
    private var appPin: PinView? = null
    private var appPinConfirm: PinView? = null
    /**
     * Picks the theme from the "theme" preference before inflating, so the layout is built with
     * that theme. It also chooses the icon tints that onViewCreated applies.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        thisFragment = this
        val arguments = arguments
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parentActivity)

        // Any value other than "LIGHT", including a missing key, which defaults to "DARK", selects
        // the dark theme.
        if (sharedPreferences.getString("theme", "DARK") == "LIGHT") {
            getActivity()!!.setTheme(R.style.AppTheme_Light)
            toolbarImgTint = ContextCompat.getColor(activity!!, R.color.colorToolbarIconsLight)
            colorImgTint = ContextCompat.getColor(activity!!, R.color.colorPrimaryOrangeSemi)
        } else {
            getActivity()!!.setTheme(R.style.AppTheme_Dark)
            toolbarImgTint = ContextCompat.getColor(activity!!, R.color.colorToolbarIconsDark)
            colorImgTint = ContextCompat.getColor(activity!!, R.color.colorPrimaryOrangeSemi)
        }
        // The layout resource id comes from the arguments under PARAM_CONTENT_VIEW. The arguments
        // must be set, as newInstance does, or the !! throws.
        val layoutId = arguments!!.getInt(PARAM_CONTENT_VIEW)
        model = ViewModelProvider(parentActivity).get<SharedRegisterUserViewModel>(SharedRegisterUserViewModel::class.java)
        // The single launcher is registered here, before the fragment is started. Its callback
        // passes on the requestCode that the click handler set before launching, then resets it to
        // -1.
        resultHandler = registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            newOnActivityResult(result.data, result.resultCode, requestCode)
            requestCode = -1
        }
        return inflater.inflate(layoutId, container, false)
    }

    /**
     * Shared by all three pickers. The requestCode field records which picker launched it.
     */
    private var resultHandler: ActivityResultLauncher<Intent>? = null
    /**
     * Set to PICK_CELL, PICK_CELL_CONFIRM or PICK_EMAIL just before a launch, and back to -1 after
     * the result is handled. The value -1 matches no branch in activityResult.
     */
    private var requestCode = -1

    /**
     * Binds the views, tints the label icons and wires the pickers, help icon, biometric checkbox
     * and validators. It then fills the fields from the request.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        recoveryCellCountry = view.findViewById(R.id.recoveryphone_country)
        recoveryCellCountryConfirm = view.findViewById(R.id.recoveryphone_country_confirm)
        recoveryCellNo = view.findViewById(R.id.recovery_cellno)
        recoveryCellNoConfirm = view.findViewById(R.id.recovery_cellno_confirm)
        recoveryEmail = view.findViewById(R.id.recovery_email_address)
        fingerPrintAuth = view.findViewById(R.id.fingerprint_active_checkbox)
        appPin = view.findViewById<PinView>(R.id.appPin)
        appPinConfirm = view.findViewById<PinView>(R.id.appPinConfirm)
        val resContactsIcon: Drawable? = ContextCompat.getDrawable(parentActivity, R.drawable.ic_outline_person)
        val resEmailIcon: Drawable? = ContextCompat.getDrawable(parentActivity, R.drawable.ic_addressbook_envelope)
        val resHelpIcon: Drawable? = ContextCompat.getDrawable(parentActivity, R.drawable.ic_question_info)
        // Relies on onCreateView having assigned model. The cast throws if the view model holds no
        // RegistrationRequest.
        request = model.request.getValue() as RegistrationRequest
        DrawableCompat.wrap(resContactsIcon!!)
        DrawableCompat.wrap(resEmailIcon!!)
        DrawableCompat.wrap(resHelpIcon!!)
        // Tints the three icons with the colour that onCreateView chose for the current theme.
        DrawableCompat.setTint(resContactsIcon, this.toolbarImgTint)
        DrawableCompat.setTint(resEmailIcon, this.toolbarImgTint)
        DrawableCompat.setTint(resHelpIcon, this.toolbarImgTint)
        val labelRecoveryCellNo = view.findViewById<TextView>(R.id.labelForCellNo)
        val labelRecoveryCellNoConfirm = view.findViewById<TextView>(R.id.labelForCellNoConfirm)
        val labelRecoveryEmail = view.findViewById<TextView>(R.id.labelForEmail)

        val helpIcon = view.findViewById<TextView>(R.id.recovery_instruction)
        labelRecoveryCellNo.setCompoundDrawablesWithIntrinsicBounds(null, null, resContactsIcon, null)
        labelRecoveryCellNoConfirm.setCompoundDrawablesWithIntrinsicBounds(null, null, resContactsIcon, null)
        labelRecoveryEmail.setCompoundDrawablesWithIntrinsicBounds(null, null, resEmailIcon, null)
        helpIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, resHelpIcon, null)
        // A touch-down performs a click on the label, which opens the picker through the click
        // listener below. Returning false lets normal touch handling go on.
        labelRecoveryCellNo.setOnTouchListener(View.OnTouchListener { v: View, event: MotionEvent ->
            if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
                v.performClick()
            }
            false
        })
        // Opens the phone contact picker only if some app can handle it. requestCode is set before
        // the launch, so the result reaches the PICK_CELL branch and fills the first number field.
        labelRecoveryCellNo.setOnClickListener(View.OnClickListener { _: View? ->
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
            if (intent.resolveActivity(activity!!.packageManager) != null) {
                requestCode = PICK_CELL
                resultHandler!!.launch(intent)
            }
        })
        labelRecoveryCellNoConfirm.setOnTouchListener(View.OnTouchListener { v: View, event: MotionEvent ->
            if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
                v.performClick()
            }
            false
        })
        // Same flow as the first label, but the result is routed to the confirmation number field.
        labelRecoveryCellNoConfirm.setOnClickListener(View.OnClickListener { _: View? ->
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
            if (intent.resolveActivity(activity!!.packageManager) != null) {
                requestCode = PICK_CELL_CONFIRM
                resultHandler!!.launch(intent)
            }
        })
        labelRecoveryEmail.setOnTouchListener(View.OnTouchListener { v: View, event: MotionEvent ->
            if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
                v.performClick()
            }
            false
        })
        // Uses the email content type, so the picked URI is later queried for an email address
        // instead of a number.
        labelRecoveryEmail.setOnClickListener(View.OnClickListener { _: View? ->
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = ContactsContract.CommonDataKinds.Email.CONTENT_TYPE
            if (intent.resolveActivity(activity!!.packageManager) != null) {
                requestCode = PICK_EMAIL
                resultHandler!!.launch(intent)
            }
        })

        // Loads help content on a TaskRunner in the background, with this fragment as callback.
        // The help id comes from a string resource.
        helpIcon.setOnClickListener {
            if (!isHelpActive) {
                val contentID = parentActivity.resources.getString(R.string.registrations_contenthelp_recoveryotp)
                val content = GetHelpContent(contentID)
                val task: TaskRunner = TaskRunner()
                isHelpActive = true
                task.executeAsync(content, thisFragment);
            }
        }

        appPin!!.setFocusableInTouchMode(true)
        appPin!!.setFocusable(true)

        // The checkbox shows the stored "use_biometrics" flag. Unchecking removes the key instead
        // of storing false, and getBoolean's default of false reads the missing key the same way.
        fingerPrintAuth!!.isChecked = sharedPreferences.getBoolean("use_biometrics", false)
        fingerPrintAuth!!.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                sharedPreferences.edit().putBoolean("use_biometrics", true).apply()
            } else {
                sharedPreferences.edit().remove("use_biometrics").apply()
            }
        }

        // The validators are attached before the fields are filled at the end of this method. So
        // those setText calls run validation and recompute the submit state.
        recoveryCellNo!!.addTextChangedListener(FieldValidator(recoveryCellNo!!));
        recoveryCellNoConfirm!!.addTextChangedListener(FieldValidator(recoveryCellNoConfirm!!));
        recoveryEmail!!.addTextChangedListener(FieldValidator(recoveryEmail!!));
        // Gives the first PIN focus so typing starts there.
        appPin!!.requestFocus()
        val pinText0: TextView = appPin!!.findViewById(R.id.pin_0)
        val pinText1: TextView = appPin!!.findViewById(R.id.pin_1)
        val pinText2: TextView = appPin!!.findViewById(R.id.pin_2)
        val pinText3: TextView = appPin!!.findViewById(R.id.pin_3)
        val pinText4: TextView = appPin!!.findViewById(R.id.pin_4)
        val pinConfirmText0: TextView = appPinConfirm!!.findViewById(R.id.pin_0)
        val pinConfirmText1: TextView = appPinConfirm!!.findViewById(R.id.pin_1)
        val pinConfirmText2: TextView = appPinConfirm!!.findViewById(R.id.pin_2)
        val pinConfirmText3: TextView = appPinConfirm!!.findViewById(R.id.pin_3)
        val pinConfirmText4: TextView = appPinConfirm!!.findViewById(R.id.pin_4)

        pinText0.addTextChangedListener(pinChanged)
        pinText1.addTextChangedListener(pinChanged)
        pinText2.addTextChangedListener(pinChanged)
        pinText3.addTextChangedListener(pinChanged)
        pinText4.addTextChangedListener(pinChanged)
        pinConfirmText0.addTextChangedListener(pinChanged)
        pinConfirmText1.addTextChangedListener(pinChanged)
        pinConfirmText2.addTextChangedListener(pinChanged)
        pinConfirmText3.addTextChangedListener(pinChanged)
        pinConfirmText4.addTextChangedListener(pinChanged)

        // The registered phone number comes from "CELL_NUMBER", or empty if missing, with a fixed
        // country code "27". FieldValidator rejects recovery numbers equal to this phone number.
        request.setPhoneNumber(sharedPreferences.getString("CELL_NUMBER", ""))
        request.setPhoneCountryCode("27")
        // Refills the fields from the request, so coming back to this step shows the earlier
        // entries. Each setText fires that field's validator.
        recoveryCellNo!!.setText(request.getRecoveryPhone())
        recoveryCellNoConfirm!!.setText(request.getRecoveryPhone())
        recoveryEmail!!.setText(request.getRecoveryEmail())

        // Removes the activity's screen mask once this step is ready.
        RegisterActivity.screenMask.setVisibility(View.GONE)
        // Logs used heap memory before and after asking for garbage collection.
        Log.w(TAG, "228: " + getUsedMemorySize())
        freeMemory()
        Log.w(TAG, "230: " + getUsedMemorySize())

    }

    /**
     * Asks the runtime to run pending finalizers and collect garbage. The runtime may reclaim
     * memory or not.
     */
    private fun freeMemory() {
        System.runFinalization()
        Runtime.getRuntime().gc()
        System.gc()
    }

    /**
     * Used memory is total heap minus free heap: 64 MB total with 16 MB free gives 48 MB. It
     * returns -1 only if reading the runtime throws.
     */
    private fun getUsedMemorySize(): Long {
        val usedSize = -1L
        try {
            val info = Runtime.getRuntime()
            val freeSize1 = info.freeMemory()
            val totalSize1 = info.totalMemory()
            val usedSize1 = totalSize1 - freeSize1
            Log.w(
                    TAG, String.format(
                    "%s free, %s used of %s total", freeSize1,
                    usedSize1, totalSize1
            )
            )
            return usedSize1
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return usedSize
    }

    /**
     * Hides the keyboard each time the fragment resumes. This needs the fragment's view to exist.
     */
    override fun onResume() {
        super.onResume()
        Log.e(TAG, "Inside onResume")
        val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view!!.windowToken, 0)
    }

    /**
     * Runs before onCreateView, which needs parentActivity for preferences and the view model. The
     * cast throws ClassCastException for any host other than RegisterActivity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        args = arguments
        parentActivity = context as RegisterActivity
    }

    override fun onPause() {
        super.onPause()
        Log.e(TAG, "Inside onPause Fragment 3")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.e(TAG, "Inside onDestroy")
    }

    override fun onStop() {
        super.onStop()
        Log.e(TAG, "Inside onStop")
    }

    /**
     * Logs low memory and asks for garbage collection.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        Log.e(TAG, "APP IS RUNNING LOW ON MEMORY!!!")
        freeMemory()
    }

    /**
     * Reorders the launcher callback's values into activityResult's parameter order.
     */
    private fun newOnActivityResult(data: Intent?, resultCode: Int, requestCode: Int) {
        activityResult( requestCode,  resultCode, data)
    }


    /**
     * Acts only on RESULT_OK, so a cancelled picker changes nothing. For a known request code it
     * queries the picked URI for one column and writes the first row into the matching field.
     */
    private fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.e(TAG, String.format("RESULT: %s %s", requestCode, requestCode))
        var cursor: Cursor
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PICK_CELL) {
                val contactUri = data!!.data
                val projection = arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER)
                cursor = parentActivity!!.contentResolver.query(contactUri!!, projection, null, null, null)!!
                // An empty result leaves the field unchanged. The cursor is closed in either case.
                if (cursor != null && cursor.moveToFirst()) {
                    // Retrieve the phone number from the NUMBER column
                    val columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                    val column = cursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                    )
                    // The number is normalized before display: "+27 82 123 4567" becomes
                    // "0821234567". setText then fires the field's validator.
                    recoveryCellNo!!.setText(normalizeNumber(cursor.getString(columnIndex)))
                }
                cursor.close()
            } else if (requestCode == PICK_CELL_CONFIRM) {
                val contactUri = data!!.data
                val projection = arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER)
                cursor = parentActivity!!.contentResolver.query(contactUri!!, projection, null, null, null)!!
                if (cursor != null && cursor.moveToFirst()) {
                    // Retrieve the phone number from the NUMBER column
                    val columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                    val column = cursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                    )
                    recoveryCellNoConfirm!!.setText(
                            normalizeNumber(
                                    cursor.getString(columnIndex)
                            )
                    )
                }
                cursor.close()
            }
            // Written as a separate if rather than else-if. The codes are distinct, so at most one
            // branch runs for any result.
            if (requestCode == PICK_EMAIL) {
                val contactUri = data!!.data
                val projection = arrayOf(ContactsContract.CommonDataKinds.Email.DATA)
                cursor = parentActivity!!.contentResolver.query(contactUri!!, projection, null, null, null)!!
                if (cursor != null && cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)
                    // The picked address is shown as is. FieldValidator then checks it against the
                    // registered email and the address pattern.
                    recoveryEmail!!.setText(cursor.getString(columnIndex))
                }
                cursor.close()
            }
        }
    }

    // Keeps only the digits, strips the leading country code and makes sure the number starts with 0
    private fun normalizeNumber(str : String): String? {
        // Splitting on "" gives one-character strings plus empty ends. The first empty entry is
        // dropped, and the last passes isDigitsOnly but adds nothing. Trace: "+27 (82) 123-4567"
        // keeps "27821234567", loses the leading "27" to give "821234567", then gains "0" to give
        // "0821234567". An empty input gives "0".
        val countryCode = "27"
        var arr: Array<String> = arrayOf<String>()
        if (str.length > 0) {
            arr = Arrays.copyOfRange(str.split("").toTypedArray(), 1, str.split("").size)
        }
        val res = StringBuilder()
        for (i in arr.indices) if (TextUtils.isDigitsOnly(arr[i])) res.append(arr[i])
        val s = countryCode
        var normalizedNumber = res.toString()
        // Only a leading "27" is removed. "0821234567" does not start with it, already starts with
        // "0", and passes through unchanged.
        if (normalizedNumber.startsWith(s)) normalizedNumber = normalizedNumber.substring(s.length, normalizedNumber.length)
        if ( !normalizedNumber.startsWith("0") ) {
            normalizedNumber = "0$normalizedNumber"
        }
        return normalizedNumber
    }

    /**
     * One validator per EditText, chosen by the view's id. Every change, whatever the field, ends
     * by recomputing the submit state from both PINs and both numbers.
     */
    private inner class FieldValidator internal constructor(val view: View) : TextWatcher {
        /**
         * Read once at construction. It decides which branch of onTextChanged runs.
         */
        var vId: Int = view.id
        /**
         * Assigned in init by casting the view, so only an EditText may be passed.
         */
        var textField: EditText
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            when (vId) {
                R.id.recovery_email_address -> {
                    // The recovery email may not equal the registered one, ignoring case; a match
                    // clears the stored recovery email. Text without both "@" and "." clears it
                    // too.
                    if (charSequence.toString()
                                    .equals(request.getEmail(), ignoreCase = true) && charSequence.length > 0
                    ) {
                        recoveryEmail!!.setError("Can't be the same as registered e-mail")
                        request.setRecoveryEmail("")
                    } else if (charSequence.toString().contains("@") && charSequence.toString().contains(".") && !TextUtils.isEmpty(
                                    charSequence.toString()
                            ) && !android.util.Patterns.EMAIL_ADDRESS.matcher(charSequence.toString()).matches()
                    ) {
                        recoveryEmail!!.setError("Invalid email address")
                        request.setRecoveryEmail("")
                    } else if (charSequence.toString().contains("@") && charSequence.toString().contains(".")) {
                        request.setRecoveryEmail(charSequence.toString())
                    } else {
                        request.setRecoveryEmail("")
                    }
                    model.select(request)
                }
                // Both number fields share this branch. A number equal to the registered phone
                // number puts the error on the first field, whichever field was typed in, and is
                // not stored. Otherwise the typed text becomes the recovery phone, so the request
                // holds whichever field changed last.
                R.id.recovery_cellno, R.id.recovery_cellno_confirm -> {
                    if (charSequence.toString() == request.getPhoneNumber()) {
                        recoveryCellNo!!.setError("Can't be the same as registered number")
                    } else {
                        request.setRecoveryPhone(charSequence.toString())
                        if (charSequence.toString() == request.getPhoneNumber() && vId == R.id.recovery_cellno_confirm) {
                            recoveryCellNoConfirm!!.setError("Can't be the same as registered number")
                        } else {
                            request.setRecoveryPhone(charSequence.toString())
                            // Cross-checks only when both fields have exactly 10 characters. On a
                            // mismatch, focus and the error go to the field being edited. On a
                            // match, submit is enabled only if both PINs are complete and equal.
                            if (recoveryCellNo!!.text.toString().length == 10 && recoveryCellNoConfirm!!.text.toString().length == 10) {
                                if (recoveryCellNo!!.text.toString() != recoveryCellNoConfirm!!.text.toString()) {
                                    thisFragment!!.getView()!!.findViewById<View>(vId).requestFocus()
                                    (thisFragment!!.getView()!!.findViewById<View>(vId) as TextView).error = "Doesn't match"
                                } else if (recoveryCellNo!!.text.toString() == recoveryCellNoConfirm!!.text.toString()) {
                                    if (appPin!!.getPin().length == 5 && appPinConfirm!!.getPin().length == 5
                                            && appPinConfirm!!.getPin() == appPin!!.getPin()) {
                                        RegisterActivity.submitButton.setTextColor(ContextCompat.getColor(parentActivity, R.color.colorWhite))
                                        RegisterActivity.submitButton.setText("Submit")
                                        RegisterActivity.submitButton.setEnabled(true)
                                    } else {
                                        RegisterActivity.submitButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.darker_gray))
                                        RegisterActivity.submitButton.setText("Submit")
                                        RegisterActivity.submitButton.setEnabled(false)
                                    }
                                }
                            }
                            model.select(request)
                        }
                    }
                }
            }
            // Runs after every branch and always sets the recovery country code to "27".
            request.setRecoveryPhoneCountryCode("27")

            model.select(request)
            // The final decision for every change, made after the branch above, so it replaces any
            // state that branch set. With PINs "12345"/"12345" and both numbers "0821234567",
            // submit is enabled. A 9-character number or two different numbers disable it.
            if (appPin!!.getPin().length == 5 && appPinConfirm!!.getPin().length == 5
                    && appPin!!.getPin() == appPinConfirm!!.getPin()
                    && recoveryCellNo!!.text.toString() == recoveryCellNoConfirm!!.text
                            .toString()
                    && recoveryCellNo!!.text.toString().length > 9
            ) {
                RegisterActivity.submitButton.setTextColor(ContextCompat.getColor(parentActivity, R.color.colorWhite))
                RegisterActivity.submitButton.setText("Submit")
                RegisterActivity.submitButton.setEnabled(true)
            } else {
                RegisterActivity.submitButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.darker_gray))
                RegisterActivity.submitButton.setText("Submit")
                RegisterActivity.submitButton.setEnabled(false)
            }
        }

        override fun afterTextChanged(editable: Editable) {}

        /**
         * Fails with a cast exception if the view is not an EditText.
         */
        init {
            textField = view as EditText
        }
    }

    /**
     * Chosen per theme in onCreateView, before onViewCreated tints the label and help icons with
     * it.
     */
    private var toolbarImgTint = 0
    /**
     * Set to the same colour in both theme branches.
     */
    private var colorImgTint = 0

    /**
     * The type Get help content.
     */
    private inner class GetHelpContent(htmlContent: String) : Callable<Any?> {
        private var response: ApplicationHelpResponse? = null
        /**
         * Resolved in init from the stored base URL plus the help path.
         */
        private var url = ""
        /**
         * Built in init and serialized in call.
         */
        private val req: ApplicationHelpRequest
        @Throws(Exception::class)
        override fun call(): Any? {
            val jsonRequest = GsonHelper.customGson!!.toJson(req)
            Log.i(TAG, jsonRequest)
            val request: Request = Request.Builder()
                    .url(url)
                    .addHeader("Accept-Encoding", "gzip,deflate")
                    .header("Content-Type", "application/json; charset=UTF-8")
                    .header("Content-Encoding", "gzip")
                    .header("Content-Language", "en-US")
                    .header("Authorization", "Bearer " + AccountsActivity.accessToken)
                    .post(jsonRequest.toByteArray().toRequestBody())
                    .build()
            // A new client is built on each call, with a 30-second connect timeout, 90-second read
            // and write timeouts, and gzip interceptors for request and response.
            val client = OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(90, TimeUnit.SECONDS)
                    .readTimeout(90, TimeUnit.SECONDS)
                    .addInterceptor(GZipResponseInterceptor())
                    .addInterceptor(GZipRequestInterceptor())
                    .build()
            // enqueue runs the call on OkHttp's own threads, so both callbacks run off the UI
            // thread.
            client.newCall(request).enqueue(object : Callback {
                // A network failure records NETWORK_ERROR with the exception message. No dialog is
                // shown.
                override fun onFailure(call: Call, e: IOException) {
                    Log.e(TAG, "Failure!!")
                    e.printStackTrace()
                    response = ApplicationHelpResponse()
                    response!!.setErrorCode(ErrorCode.NETWORK_ERROR)
                    response!!.errorCodeMessage = e.message
                }

                @Throws(IOException::class)
                override fun onResponse(call: Call, response: Response) {
                    // The body is read on the callback thread and the dialog built on the UI
                    // thread. The finally block closes the response.
                    val responseStr = String(response.body!!.bytes())
                    parentActivity.runOnUiThread {
                        try {
                            Log.e(TAG, responseStr)
                            this@GetHelpContent.response = GsonHelper.customGson!!
                                    .fromJson(responseStr, ApplicationHelpResponse::class.java)
                            // The dialog appears only when errorCode equals the ordinal of
                            // ErrorCode.SUCCESS. Any other code shows nothing.
                            if (this@GetHelpContent.response!!.errorCode == ErrorCode.SUCCESS.ordinal) {
                                val alertDb = AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogHelpStyleNew)
                                // The title is the response's bold header, or "Info" when it is
                                // null.
                                if (this@GetHelpContent.response!!.getBoldHeader() != null) {
                                    alertDb.setTitle(this@GetHelpContent.response!!.getBoldHeader())
                                } else {
                                    alertDb.setTitle("Info")
                                }
                                // The help HTML is wrapped between the htmlstart and htmlend
                                // string resources, then loaded into a WebView with a null base
                                // URL and a transparent background.
                                val helpContent = (parentActivity.resources.getString(R.string.htmlstart)
                                        + this@GetHelpContent.response!!.getHelpContent()
                                        + parentActivity.resources.getString(R.string.htmlend))
                                val wv = WebView(parentActivity)
                                wv.loadDataWithBaseURL(null, helpContent, "text/html", "utf-8", null)
                                wv.setBackgroundColor(ContextCompat.getColor(parentActivity, android.R.color.transparent))
                                val resMessageIcon = ContextCompat.getDrawable(parentActivity, R.drawable.ic_bank_flower)
                                DrawableCompat.wrap(resMessageIcon!!)
                                        .setTint(ContextCompat.getColor(parentActivity, R.color.colorBlack))
                                // Not cancelable, so only OK closes it. OK also clears
                                // isHelpActive, which lets the help icon start a new request.
                                alertDb.setCancelable(false)
                                        .setView(wv)
                                        .setIcon(resMessageIcon)
                                        .setNeutralButton("OK") { di: DialogInterface, _: Int ->
                                            isHelpActive = false
                                            di.dismiss()
                                        }.create().show()
                            }
                        } catch (e: Exception) {
                            // A parse or dialog failure is recorded as NETWORK_ERROR with the
                            // exception message.
                            this@GetHelpContent.response = ApplicationHelpResponse()
                            this@GetHelpContent.response!!.setErrorCode(ErrorCode.NETWORK_ERROR)
                            this@GetHelpContent.response!!.errorCodeMessage = e.message
                            e.printStackTrace()
                        } finally {
                            // Closes the OkHttp Response parameter, which shadows the response
                            // field. This runs on the UI thread, after the body was read on the
                            // callback thread.
                            response.close()
                        }
                    }
                }
            })
            return this.response
        }

        /**
         * Runs at construction on the calling thread, which is the help icon's click handler.
         */
        init {
            // The base URL comes from "MAIN_URL", or the service_baseURL resource if unset. The
            // substring checks map it to one of four resource URLs, and the first match wins, so
            // "api-qa." is tested before the broader "api.". An unmatched URL is kept, and the
            // help path is appended in every case.
            url = (sharedPreferences.getString("MAIN_URL",
                    getResources().getString(R.string.service_baseURL))
                    )!!
            if (url.contains("dev02.")) {
                url = parentActivity.resources.getString(R.string.service_phoenix_baseURL)
            } else if (url.contains("api-qa.")) {
                url = parentActivity.resources.getString(R.string.service_phoenix_qaURL)
            } else if (url.contains("api.")) {
                url = parentActivity.resources.getString(R.string.service_phoenix_prodURL)
            } else if (url.contains("int01.")) {
                url = parentActivity.resources.getString(R.string.service_phoenix_intURL)
            }
            url = url + resources.getString(R.string.url_app_help_getcontent)
            req = ApplicationHelpRequest()
            // Device info is built from the registration phone number and country code, which
            // onViewCreated set. The user id is fixed at 0.
            req.deviceInfo = ZeroPreferences.getPhoenixDeviceInfo(request.getPhoneNumber(), request.getPhoneCountryCode(), parentActivity)
            req.userId = 0L
            req.helpContentId = htmlContent
        }
    }

    /**
     * TaskRunner completion does nothing here. The help dialog is shown from the HTTP response
     * callback instead.
     */
    override fun onComplete(o: Any?) {

    }

    companion object {
        /**
         * Static reference set in newInstance and again in onCreateView. The validators and the
         * help task use it.
         */
        private var thisFragment: NewCustomerFragment5? = null
        private const val PARAM_CONTENT_VIEW = "content_view"
        private const val TAG = "RegisterFragment5"
        /**
         * Creates the fragment, records it in thisFragment and attaches args. The args must carry
         * the layout id under PARAM_CONTENT_VIEW.
         */
        fun newInstance(args: Bundle?): NewCustomerFragment5 {
            thisFragment = NewCustomerFragment5()
            thisFragment!!.setArguments(args)
            return thisFragment!!
        }

        /**
         * Request codes that tell apart the three picker results. -1 in requestCode means no pick
         * is pending.
         */
        private const val PICK_CELL = 1
        private const val PICK_CELL_CONFIRM = 2
        private const val PICK_EMAIL = 3
    }
}
