/*
 * Shows a form for adding or editing an electricity purchase item, inside AddBuyItemActivity.
 * onCreateView picks theme colours and registers the contact-picker launcher. onViewCreated then
 * fills the provider spinner from the JSON product list in the arguments, keeping only entries
 * that match the chosen product's code, and fills a hidden country spinner. When an existing
 * "buyItem" is passed, it copies that item into the request and prefills the fields. The recipient
 * label opens the contacts picker, and the returned number is normalised into the cell number
 * field by activityResult.
 */
package za.co.talderex.priviro

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.text.NumberFormat
import java.util.Locale
import za.co.talderex.priviro.types.ProfileAccount
import za.co.talderex.priviro.types.TypeOfCountry
import za.co.talderex.priviro.types.ZeroBuyProductItem
import za.co.torbeto.phoenix.common.global.buy.dto.AddOrEditBuyItemRequest
import za.co.torbeto.phoenix.common.global.buy.dto.BuyItem
import za.co.torbeto.phoenix.common.global.buy.dto.BuyProduct

class BuyElectricityFragment : Fragment() {
    companion object {
        private const val TAG = "BuyElectricity"
        /**
         * Holds the fragment most recently built by newInstance. The result callback in
         * onCreateView delivers results to the receiving instance.
         */
        private lateinit var thisFragment: BuyElectricityFragment
        /**
         * Each call replaces thisFragment with the new instance, so only the most recent fragment
         * stays referenced there; args become the fragment's arguments, which Android keeps across
         * recreation.
         */
        @JvmStatic
        fun newInstance(args: Bundle?): BuyElectricityFragment {
            thisFragment = BuyElectricityFragment()
            thisFragment.arguments = args
            return thisFragment
        }
    }

    private var supportStaffList: ListView? = null

    private lateinit var parentActivity: AddBuyItemActivity
    private lateinit var cellNumber: EditText
    private lateinit var phoneCountry: Spinner
    private lateinit var meterNumber: EditText
    private lateinit var provider: Spinner

    private var colorFormImgTint: Int = 0
    private var colorTextTint: Int = 0
    private var colorImgTintDisabled: Int = 0
    private var colorDDTint: Int = 0
    private val PICK_CELL = 0
    /**
     * Rows for the provider spinner; an index here is the same as a spinner position, which the
     * prefill lookup in onViewCreated depends on.
     */
    private var buyItems: MutableList<ZeroBuyProductItem> = mutableListOf<ZeroBuyProductItem>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val prefs =
            PreferenceManager.getDefaultSharedPreferences(requireActivity())
        // A missing "theme" preference falls back to "DARK", so every value other than "LIGHT"
        // gets the dark colours.
        val theme = prefs.getString("theme", "DARK")!!

        // These colours are set here because onViewCreated runs afterwards and tints its icons
        // with them.
        if (theme == "LIGHT") {
            colorFormImgTint = ContextCompat.getColor(requireActivity(), R.color.colorFormImagesLight)
            colorTextTint = ContextCompat.getColor(requireActivity(), R.color.colorToolbarTextLight)
            colorImgTintDisabled = ContextCompat.getColor(requireActivity(), R.color.colorPrimaryOrangeSemi)
            colorDDTint = ContextCompat.getColor(requireActivity(), R.color.colorPrimaryOrange)
        } else {
            colorFormImgTint = ContextCompat.getColor(requireActivity(), R.color.colorFormImagesDark)
            colorTextTint = ContextCompat.getColor(requireActivity(), R.color.colorToolbarTextDark)
            colorImgTintDisabled = ContextCompat.getColor(requireActivity(), R.color.colorPrimaryOrangeSemi)
            colorDDTint = ContextCompat.getColor(requireActivity(), R.color.colorPrimaryOrange)
        }

        // The launcher is registered during view creation, before the fragment is started, as the
        // Activity Result API requires. The callback forwards the requestCode stored by the click
        // handler.
        this.resultHandler =
            this.registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) { result: androidx.activity.result.ActivityResult ->
                newOnActivityResult(
                    result.data,
                    result.resultCode,
                    requestCode
                )
                // Resetting to -1 means a later result that did not come from a pick launch will
                // not match PICK_CELL.
                requestCode = -1
            }

        return inflater.inflate(R.layout.fragment_add_buy_electricity, container, false)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val phIcon =
            ContextCompat.getDrawable(requireActivity(), R.drawable.ic_clock)
        val recipientIcon =
            ContextCompat.getDrawable(
                requireActivity(),
                R.drawable.ic_person_outline
            )
        val infoIcon =
            ContextCompat.getDrawable(
                requireActivity(),
                R.drawable.ic_question_info
            )
        val editIcon =
            ContextCompat.getDrawable(
                requireActivity(),
                R.drawable.ic_edit_pencil_outline
            )
        val linearMultipleInputText =
            ContextCompat.getDrawable(
                requireActivity(),
                R.drawable.background_multiple_inputtexts
            )
        val ddicon =
            ContextCompat.getDrawable(
                requireActivity(),
                R.drawable.ic_dropdown_arrow_white
            )
        DrawableCompat.wrap(phIcon!!)
        DrawableCompat.wrap(recipientIcon!!)
        DrawableCompat.wrap(infoIcon!!)
        DrawableCompat.wrap(editIcon!!)
        DrawableCompat.wrap(linearMultipleInputText!!)
        DrawableCompat.wrap(ddicon!!)
        DrawableCompat.setTint(editIcon, colorFormImgTint)
        DrawableCompat.setTint(phIcon, colorImgTintDisabled)
        DrawableCompat.setTint(recipientIcon, colorTextTint)
        DrawableCompat.setTint(editIcon, colorFormImgTint)
        DrawableCompat.setTint(infoIcon, colorImgTintDisabled)
        DrawableCompat.setTint(ddicon, colorTextTint)
        meterNumber = view.findViewById(R.id.meter_number)
        provider = view.findViewById(R.id.provider)
        cellNumber = view.findViewById(R.id.token_phone_no)
        phoneCountry = view.findViewById(R.id.token_phone_country)
        val nf: NumberFormat
        val localeToUse =
            if (AccountsActivity.Companion.loggedInUser.idd == 27) Locale("en", "ZA") else Locale.getDefault()
        nf = java.text.NumberFormat.getNumberInstance(localeToUse)
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);

        // The TypeToken keeps the generic element type, so Gson builds ZeroBuyProductItem objects
        // rather than untyped maps; if "buyProductItems" is absent, fromJson gets null, returns
        // null, and the !! throws.
        val listType: Type = object : TypeToken<ArrayList<ZeroBuyProductItem?>?>() {}.type
        val buyProductItems: List<ZeroBuyProductItem> = GsonHelper.customGson?.fromJson(requireArguments()
            .getString("buyProductItems"), listType)!!

        val item: BuyProduct?
        val request: AddOrEditBuyItemRequest
        val preFillBuyItem: BuyItem
        val fromAccount: ProfileAccount
        // The typed getSerializable overload exists from API 33 (TIRAMISU); older releases use the
        // untyped call plus a cast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            buyItems = ArrayList()
            item = requireArguments().getSerializable(
                "item",
                BuyProduct::class.java
            )
            // Without a "request" argument an empty request is created, so adding a new item and
            // editing an existing one both go on with a non-null request.
            if (requireArguments().containsKey("request"))
            {
                request = requireArguments().getSerializable(
                    "request",
                    AddOrEditBuyItemRequest::class.java
                )!!
            }
            else {
                request = AddOrEditBuyItemRequest()
            }
        } else {
            buyItems = ArrayList()
            item = requireArguments().getSerializable("item") as BuyProduct?
            if (requireArguments().containsKey("request"))
            {
                request = requireArguments().getSerializable("request") as AddOrEditBuyItemRequest
            }
            else {
                request = AddOrEditBuyItemRequest()
            }
        }
        val argumentExtra = this.arguments
        // An edit passes "buyItem", and then "fromAccount" must also be present or the !!/cast
        // below throws.
        if (argumentExtra!!.containsKey("buyItem")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                preFillBuyItem = argumentExtra.getSerializable("buyItem", BuyItem::class.java) !!
            }
            else {
                preFillBuyItem = argumentExtra.getSerializable("buyItem") as BuyItem
            }
            // The request gets a fresh BuyItem with the prefill values copied field by field,
            // rather than the passed object itself.
            val buyItemForRequest = BuyItem()
            buyItemForRequest.buyProductItemId = preFillBuyItem.buyProductItemId
            buyItemForRequest.amount = preFillBuyItem.amount
            buyItemForRequest.name = preFillBuyItem.name
            buyItemForRequest.meterNumber = preFillBuyItem.meterNumber
            buyItemForRequest.phoneCountryCode = preFillBuyItem.phoneCountryCode
            buyItemForRequest.phoneNumber = preFillBuyItem.phoneNumber
            buyItemForRequest.reference = preFillBuyItem.reference
            buyItemForRequest.notifyEmail = preFillBuyItem.notifyEmail
            buyItemForRequest.notifyPhoneCountryCode = preFillBuyItem.notifyPhoneCountryCode
            buyItemForRequest.notifyPhoneNumber = preFillBuyItem.notifyPhoneNumber
            buyItemForRequest.amount = preFillBuyItem.amount
            request.buyItem = buyItemForRequest
            request.buyItemId = preFillBuyItem.buyItemId
            request.userId = AccountsActivity.Companion.loggedInUser.userID
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                fromAccount = requireArguments().getSerializable("fromAccount", ProfileAccount::class.java) !!
            }
            else {
                fromAccount = requireArguments().getSerializable("fromAccount") as ProfileAccount
            }
            request.accountId = fromAccount.accountid
            // Writing the filled request back into the arguments means later reads of "request"
            // see the edit data.
            requireArguments().putSerializable("request", request)
        }

        //fill buyItems with items which have same product code as item
        for (buyProductItem in buyProductItems) {
            // Characters at indices 2 and 3 of the id are compared with the product code; for
            // example "XXAB12" yields "AB". Ids shorter than four characters throw, and a missing
            // "item" argument fails at the !!.
            if (buyProductItem.buyProductItemId.substring(2, 4) == item!!.productCode) {
                buyItems.add(buyProductItem)
            }
        }
        // String.compareTo is case-sensitive, so uppercase names sort before lowercase ones.
        buyItems.sortWith { lhs, rhs ->
            lhs.name.compareTo(
                rhs.name
            )
        }
        val electricitySupplierArrow = view.findViewById<ImageView>(R.id.provider_dd_arrow)
        electricitySupplierArrow.setImageDrawable(ddicon)
        val adapterProvider = BuyProductAdapter(
            requireActivity(),
            R.layout.layout_custom_spinner, buyItems
        )
        provider.adapter = adapterProvider
        provider.setPopupBackgroundResource(R.drawable.spinner_popup_background)

        // countries, flags and idds are parallel arrays read by the same index, so they must be
        // the same length and every idd must parse as an Int.
        val countries = resources.getStringArray(R.array.countries)
        val flags = resources.obtainTypedArray(R.array.country_flags)
        val idds = resources.getStringArray(R.array.country_idds)
        val defaultIdd = AccountsActivity.Companion.loggedInUser.idd
        var defaultCountry = 0
        val countryList: MutableList<TypeOfCountry> = java.util.ArrayList()
        for (i in countries.indices) {
            val typeOfCountry = TypeOfCountry()
            typeOfCountry.countryText = countries[i]
            typeOfCountry.flagResourceID = flags.getResourceId(i, 0)
            typeOfCountry.idd = idds[i].toInt()
            countryList.add(typeOfCountry)
            // Since there is no break, the last country whose idd matches the user's wins; with no
            // match, index 0 is selected.
            if (typeOfCountry.idd == defaultIdd) defaultCountry = i
        }
        val countryAdapter = CountryFlagOnlyAdapter(
            requireActivity(),
            R.layout.layout_country_spinner, countryList
        )
        // The adapter keeps only the resource ids copied above, so the TypedArray can be recycled
        // here.
        flags.recycle()

        val recipientLabel = view.findViewById<TextView>(R.id.recipient_Label)
        phoneCountry.adapter = countryAdapter
        phoneCountry.setSelection(defaultCountry)
        // The country spinner is hidden but still keeps the default selection.
        phoneCountry.visibility = View.GONE
        recipientLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, recipientIcon, null)
        recipientLabel.setOnClickListener {
            val intent = Intent(Intent.ACTION_PICK)
            // Picking with the Phone content type returns a URI to a single phone row, which
            // activityResult then queries for NUMBER.
            intent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
            // The picker is launched only when some activity can handle the intent; otherwise the
            // click does nothing.
            if (intent.resolveActivity(requireActivity().packageManager) != null) {
                // This must be set before launch because the result callback reads it to route the
                // result.
                requestCode = PICK_CELL
                this.resultHandler!!.launch(intent)
            }
        }
        // If no spinner row has the prefilled buyProductItemId, the provider keeps its default
        // position.
        if (argumentExtra.get("buyItem") != null) {
            for (i in buyItems.indices) {
                if (buyItems[i].buyProductItemId == request.buyItem.buyProductItemId) {
                    provider.setSelection(i)
                    break
                }
            }
            meterNumber.setText(request.buyItem.meterNumber)
            cellNumber.setText(request.buyItem.phoneNumber)
        }
    }

    private var resultHandler: ActivityResultLauncher<Intent>? = null
    private var requestCode = -1
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Hosting this fragment in any other activity makes this cast throw ClassCastException.
        parentActivity = context as AddBuyItemActivity
    }

    private fun newOnActivityResult(data: Intent?, resultCode: Int, requestCode: Int) {
        this.activityResult(requestCode, resultCode, data)
    }

    /**
     * Only a successful PICK_CELL result is handled; the number comes from the first row of the
     * returned contact URI.
     */
    fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_CELL) {
            val uri = data!!.data
            val projection = arrayOf(
                ContactsContract.CommonDataKinds.Phone.NUMBER
            )
            val cursor = parentActivity.contentResolver
                .query(uri!!, projection, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                val column = cursor.getColumnIndex(
                    ContactsContract.CommonDataKinds.Phone.NUMBER
                )
                val phone = cursor.getString(column)
                if (requestCode == PICK_CELL) cellNumber.setText(normalizeNumber(phone))
                cursor.close()
            }
        }
    }

    /**
     * Keeps the digits only, removes a leading "27", then makes sure the result starts with "0".
     * For example, "+27 82 123 4567" gives digits "27821234567", then "821234567", then
     * "0821234567". "082 123 4567" stays "0821234567", and an empty input becomes "0".
     */
    private fun normalizeNumber(number: String): String {
        val idd = 27.toString()
        var numberArray = arrayOf<String>()
        // Splitting on "" yields single-character strings; copyOfRange drops the leading empty
        // element, and any remaining empty string adds nothing when appended.
        if (number.isNotEmpty()) numberArray = number.split("").toTypedArray().copyOfRange(1,number.split("").size)
        val numberOnly = StringBuilder()
        for (i in numberArray.indices) {
            if (TextUtils.isDigitsOnly(numberArray[i])) numberOnly.append(numberArray[i])
        }
        var modifiedNumber = numberOnly.toString()
        // The prefix is removed whenever the digits start with "27", whatever the user's own
        // dialling code.
        if (modifiedNumber.startsWith(idd)) modifiedNumber =
            modifiedNumber.substring(idd.length)
        if (!modifiedNumber.startsWith("0")) modifiedNumber = "0$modifiedNumber"
        return modifiedNumber
    }
}
