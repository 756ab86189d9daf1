/*
 * Builds the form for adding or editing an airtime buy item inside AddBuyItemActivity: a provider
 * spinner, a product spinner, a recipient number and an amount. onCreateView resolves the theme
 * colours and registers the result launcher. onViewCreated reads the product, provider and
 * product-item data from the fragment arguments, filters and sorts them, fills the spinners and
 * attaches the listeners. When a "buyItem" argument is present, it rebuilds an
 * AddOrEditBuyItemRequest, writes it and the matching provider back into the arguments, and
 * preselects that provider and product. Tapping the recipient label opens the contact picker, and
 * the chosen number goes through activityResult and normalizeNumber into cellNumber.
 */
package za.co.talderex.priviro

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Arrays
import java.util.Collections
import java.util.Locale

import za.co.talderex.priviro.types.ProfileAccount
import za.co.talderex.priviro.types.TypeOfCountry
import za.co.talderex.priviro.types.ZeroBuyProductItem
import za.co.talderex.priviro.types.ZeroBuyProviders
import za.co.torbeto.phoenix.common.global.buy.dto.AddOrEditBuyItemRequest
import za.co.torbeto.phoenix.common.global.buy.dto.BuyItem
import za.co.torbeto.phoenix.common.global.buy.dto.BuyProduct
import za.co.torbeto.phoenix.common.global.buy.dto.BuyProductItem
import za.co.torbeto.phoenix.common.global.buy.enums.BuyProvider

class BuyAirtimeFragment : Fragment() {
    /**
     * Request code of the launch that is pending, with -1 meaning none. The launcher carries no
     * request code of its own, so this field is set just before launch() and read and reset in the
     * result callback.
     */
    private var requestCode = -1
    /**
     * Assigned in onAttach by casting the host context. It supplies the context for the product
     * adapter and the content resolver used for the contact query.
     */
    private lateinit var parentActivity: AddBuyItemActivity
    private lateinit var cellNumber: EditText
    private lateinit var phoneCountry: Spinner
    /**
     * These colour ints stay 0 until onCreateView reads the "theme" preference.
     */
    private var colorFormImgTint = 0
    private var colorDDTint = 0
    private var colorTextTint = 0
    private var colorImgTintDisabled = 0
    private var disableColor = 0
    /**
     * Filled in onViewCreated in the same order as R.array.countries, so a spinner position equals
     * the index into the three country resource arrays.
     */
    private lateinit var countries: MutableList<TypeOfCountry>
    private val PICK_SERVICE_NO = 0
    private lateinit var provider: Spinner
    private lateinit var productItems: Spinner
    private lateinit var amount: EditText
    private var resultHandler: ActivityResultLauncher<Intent>? = null
    /**
     * Product items whose id characters at positions 2 and 3 equal the product code, sorted by
     * name. The provider listener narrows this list further by provider-code prefix.
     */
    private lateinit var buyItems: MutableList<ZeroBuyProductItem>
    private lateinit var supportStaffList: ListView

    /**
     * Each colour reads the "theme" preference, which defaults to "DARK". Only the exact value
     * "LIGHT" selects the light resource, so a missing or unknown value gives the dark variant.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        colorFormImgTint = if (PreferenceManager.getDefaultSharedPreferences(requireActivity())
                .getString("theme", "DARK") == "LIGHT"
        )
            ContextCompat.getColor(requireActivity(), R.color.colorFormImagesLight)
        else
            ContextCompat.getColor(requireActivity(), R.color.colorFormImagesDark)
        colorTextTint = if (PreferenceManager.getDefaultSharedPreferences(requireActivity())
                .getString("theme", "DARK") == "LIGHT"
        )
            ContextCompat.getColor(requireActivity(), R.color.colorToolbarTextLight)
        else
            ContextCompat.getColor(requireActivity(), R.color.colorToolbarTextDark)
        colorImgTintDisabled = if (PreferenceManager.getDefaultSharedPreferences(requireActivity())
                .getString("theme", "DARK") == "LIGHT"
        )
            ContextCompat.getColor(requireActivity(), R.color.colorPrimaryOrangeSemi)
        else
            ContextCompat.getColor(requireActivity(), R.color.colorPrimaryOrangeSemi)
        colorDDTint = if (PreferenceManager.getDefaultSharedPreferences(requireActivity())
                .getString("theme", "DARK") == "LIGHT"
        )
            ContextCompat.getColor(requireActivity(), R.color.colorPrimaryOrange)
        else
            ContextCompat.getColor(requireActivity(), R.color.colorPrimaryOrange)

        // Registration must happen before the fragment reaches STARTED, which is why it is done
        // here rather than in a click handler. The callback forwards the stored requestCode,
        // because the contract's result does not carry it.
        resultHandler =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                newOnActivityResult(result.data, result.resultCode, requestCode)
                // Resetting after handling means a later result without a fresh launch through the
                // label is not treated as a contact pick.
                requestCode = -1
            }
        // The layout is inflated without attaching it to the container; the fragment manager adds
        // the returned view itself.
        return inflater.inflate(R.layout.fragment_add_buy_airtime, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val clockTrans = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_clock)
        val personIcon = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_person_outline)
        val infoIcon = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_info_outline)
        val pencilIcon = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_edit_pencil_outline)
        val backgroundMID = ContextCompat.getDrawable(requireActivity(), R.drawable.background_multiple_inputtexts)
        val dropDownArrow = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_dropdown_arrow_white)

        // Color form and button images
        DrawableCompat.wrap(clockTrans!!)
        DrawableCompat.wrap(personIcon!!)
        DrawableCompat.wrap(infoIcon!!)
        DrawableCompat.wrap(pencilIcon!!)
        DrawableCompat.wrap(backgroundMID!!)
        DrawableCompat.wrap(dropDownArrow!!)

        // The tints come from the colours resolved in onCreateView. Each !! above fails with a
        // NullPointerException if a drawable resource cannot be loaded.
        DrawableCompat.setTint(pencilIcon!!, colorFormImgTint)
        DrawableCompat.setTint(clockTrans!!, colorImgTintDisabled)
        DrawableCompat.setTint(personIcon!!, colorTextTint)
        DrawableCompat.setTint(pencilIcon!!, colorFormImgTint)
        DrawableCompat.setTint(infoIcon!!, colorImgTintDisabled)
        DrawableCompat.setTint(dropDownArrow!!, colorTextTint)


        cellNumber = view.findViewById(R.id.recipient_phone)
        phoneCountry = view.findViewById(R.id.recipientphone_country)
        provider = view.findViewById(R.id.provider)
        productItems = view.findViewById(R.id.product)
        amount = view.findViewById(R.id.single_amount)

        val locale =
            if (AccountsActivity.loggedInUser.getIdd() == 27) Locale(
                "en",
                "ZA"
            ) else Locale.getDefault()
        val formatter = NumberFormat.getNumberInstance(locale)
        formatter.maximumFractionDigits = 2
        formatter.minimumFractionDigits = 2
        formatter.roundingMode = RoundingMode.FLOOR
        // These three arrays are read in parallel by index. Every country_idds entry must parse as
        // an Int, or toInt throws a NumberFormatException in the loop below.
        val countryNames = resources.getStringArray(R.array.countries)
        val countryFlags = resources.obtainTypedArray(R.array.country_flags)
        val countryIdds = resources.getStringArray(R.array.country_idds)
        val loggedInCountry = AccountsActivity.loggedInUser.getIdd()
        countries = ArrayList()


        // Present only when the caller passed a "request". From API 33 the typed getSerializable
        // overload is used, and older releases fall back to the untyped call with a cast.
        var request: AddOrEditBuyItemRequest? =
            if (requireArguments().containsKey("request")) if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) requireArguments().getSerializable(
                "request",
                AddOrEditBuyItemRequest::class.java
            ) else requireArguments().getSerializable("request") as AddOrEditBuyItemRequest? else null

        // "item" is required. The !! or the cast throws if it is absent, and so do the !! uses of
        // the two JSON lists below if their strings are missing.
        val product: BuyProduct =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) requireArguments().getSerializable(
                "item",
                BuyProduct::class.java
            )!! else requireArguments().getSerializable(
                "item"
            ) as BuyProduct

        // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson can
        // build a list of BuyProvider rather than a list of maps.
        val uType: Type = object : TypeToken<ArrayList<BuyProvider?>?>() {}.type
        val allProviders: MutableList<BuyProvider>? =
            GsonHelper.customGson.fromJson(requireArguments().getString("buyProviders"), uType)

        val uType1: Type = object : TypeToken<ArrayList<ZeroBuyProductItem?>?>() {}.type
        var allProductItems: MutableList<ZeroBuyProductItem>? =
            GsonHelper.customGson.fromJson(requireArguments().getString("buyProductItems"), uType1)

        // Keeps only the providers the product offers, then replaces the contents of allProviders
        // in place and sorts them by text. For example, [C, A, B] where the product offers only A
        // and C becomes [A, C].
        val providers = ArrayList<BuyProvider>()
        for (prov in allProviders!!) {
            if (product.providers.contains(prov)) providers.add(prov)
        }
        allProviders!!.clear()
        allProviders!!.addAll(providers)
        Collections.sort(allProviders!!) { o1: BuyProvider, o2: BuyProvider ->
            o1.text.compareTo(
                o2.text
            )
        }
        // Edit path. The stored item is copied field by field into a fresh BuyItem, and the
        // request built here replaces any "request" read above. buyItemId goes on the request
        // rather than on the copied item.
        if (requireArguments().containsKey("buyItem")) {
            val buyItem =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) requireArguments().getSerializable(
                    "buyItem",
                    BuyItem::class.java
                )!! else requireArguments().getSerializable(
                    "buyItem"
                ) as BuyItem

            val fromAccount =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) requireArguments().getSerializable(
                    "fromAccount",
                    ProfileAccount::class.java
                )!! else requireArguments().getSerializable(
                    "fromAccount"
                ) as ProfileAccount
            Log.w("BuyAirtime", "BuyItem: $buyItem")
            val newBuyItem = BuyItem()
            newBuyItem.setBuyProductItemId(buyItem.getBuyProductItemId())
            newBuyItem.setAmount(buyItem.getAmount())
            newBuyItem.setName(buyItem.getName())
            newBuyItem.setMeterNumber(buyItem.getMeterNumber())
            newBuyItem.setPhoneCountryCode(buyItem.getPhoneCountryCode())
            newBuyItem.setPhoneNumber(buyItem.getPhoneNumber())
            newBuyItem.setReference(buyItem.getReference())
            newBuyItem.setNotifyEmail(buyItem.getNotifyEmail())
            newBuyItem.setNotifyPhoneCountryCode(buyItem.getNotifyPhoneCountryCode())
            newBuyItem.setNotifyPhoneNumber(buyItem.getNotifyPhoneNumber())

            request = AddOrEditBuyItemRequest()
            request.setBuyItem(newBuyItem)
            request.setBuyItemId(buyItem.getBuyItemId())
            request.setUserId(AccountsActivity.loggedInUser.getUserID())
            request.setAccountId(fromAccount.accountid)
            // The request is written back into the arguments bundle, so later reads of "request"
            // from these arguments see the rebuilt request.
            requireArguments().putSerializable("request", request)
            Log.e("FRAGMENT", "BuyItemProductId: " + buyItem.getBuyProductItemId())

            // Set the provider!
            val prov = buyItem.getBuyProductItemId().substring(0, 2)
            Log.w("FRAGMENT", "Provider: $prov")
            // Only the first provider whose code equals the prefix is stored. If none matches, no
            // "provider" key is written, the lookup further down gets null, and the spinner stays
            // on "Please select".
            for (p in allProviders!!) {
                if (p.code.equals(prov)) {
                    requireArguments().putSerializable("provider", p)
                    break
                }
            }
        }

        var loggedInCountryPosition = 0

        // loggedInCountryPosition ends at the last index whose idd equals the user's idd, and
        // stays 0 when no country matches.
        for (i in countryNames.indices) {
            val typeOfCountry = TypeOfCountry()
            typeOfCountry.setCountryText(countryNames[i])
            typeOfCountry.setFlagResourceID(countryFlags.getResourceId(i, 0))
            typeOfCountry.setIdd(countryIdds[i].toInt())
            countries.add(typeOfCountry)

            if (typeOfCountry.idd == loggedInCountry) loggedInCountryPosition = i
        }


        // The adapter receives TypeOfCountry objects that already hold plain resource ids, so the
        // TypedArray can be recycled straight after.
        val countryAdapter =
            CountryFlagOnlyAdapter(requireActivity(), R.layout.layout_country_spinner, countries)
        countryFlags.recycle()

        val recipientLabel = view.findViewById<TextView>(R.id.recipient_Label)
        recipientLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, personIcon, null)
        view.findViewById<ImageView>(R.id.provider_dd_arrow).setImageDrawable(dropDownArrow)
        view.findViewById<ImageView>(R.id.product_dd_arrow).setImageDrawable(dropDownArrow)

        phoneCountry.setAdapter(countryAdapter)
        phoneCountry.setSelection(loggedInCountryPosition)

        // Position 0 of the provider spinner is the "Please select" entry
        var providersPosition = 0
        // The match uses reference equality (===). Position j + 1 accounts for the placeholder at
        // position 0; with allProviders [A, B, C] and prov B, j is 1 and the selection is 2. This
        // lines up only while the spinner list below sorts in the same order as allProviders.
        if (request != null) {
            cellNumber.setText(request.getBuyItem().phoneNumber)
            val prov = requireArguments().getSerializable("provider") as BuyProvider?
            for (j in allProviders!!.indices) {
                if (prov === allProviders!![j]) {
                    providersPosition = j + 1
                    break
                }
            }
        }

        phoneCountry.visibility = View.GONE

        // One spinner entry per filtered provider, sorted by name. The placeholder is inserted at
        // index 0 with an empty code, which the provider listener checks for and ignores.
        val adapters: MutableList<ZeroBuyProviders> = ArrayList<ZeroBuyProviders>()
        for (p in allProviders!!) {
            adapters.add(
                ZeroBuyProviders(
                    p.code,
                    p.text,
                    p.vpsName
                )
            )
        }
        Collections.sort(adapters, object : Comparator<ZeroBuyProviders> {
            override fun compare(o1: ZeroBuyProviders, o2: ZeroBuyProviders): Int {
                return o1.getName().compareTo(o2.getName())
            }
        })
        adapters.add(0, ZeroBuyProviders("", "Please select", ""))
        val providerAdapter = BuyProviderAdapter(
            requireActivity(), R.layout.layout_custom_spinner, adapters
        )
        provider.setAdapter(providerAdapter)
        provider.setPopupBackgroundResource(R.drawable.spinner_popup_background)
        // The spinner reports a selection change during layout, after the listener below has been
        // attached, so a preselected provider still fills the product spinner.
        provider.setSelection(providersPosition)
        // The picker is limited to phone-number rows. If resolveActivity finds no handler, nothing
        // is launched and requestCode stays unchanged.
        recipientLabel.setOnClickListener { v: View? ->
            val contactPickerIntent = Intent(Intent.ACTION_PICK)
            contactPickerIntent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
            if (contactPickerIntent.resolveActivity(requireActivity().getPackageManager()) != null) {
                requestCode = PICK_SERVICE_NO
                resultHandler!!.launch(contactPickerIntent)
            }
        }

        // The check on characters 2 to 4 of the id means "AB12X" matches product code "12". Ids
        // shorter than four characters make substring throw.
        buyItems = ArrayList()
        for (item in allProductItems!!) {
            if (item.buyProductItemId.substring(2, 4).equals(product.productCode)) {
                buyItems.add(item)
            }
        }
        Collections.sort(buyItems, object : Comparator<ZeroBuyProductItem> {
            override fun compare(e1: ZeroBuyProductItem, e2: ZeroBuyProductItem): Int {
                return e1.name.compareTo(e2.name)
            }
        })

        // The value is copied into a val, so the listener below captures a fixed reference to the
        // request built above.
        val r = request
        provider.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            // An empty code means the placeholder is selected, and the product spinner is left as
            // it is. Otherwise the products are those in buyItems whose id starts with the
            // provider code, sorted by name.
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                val provider = adapterView.selectedItem as ZeroBuyProviders
                if (provider.getProviderCode().length > 0) {
                    val products = ArrayList<ZeroBuyProductItem>()
                    for (item in buyItems) {
                        if (item.buyProductItemId.startsWith(provider.getProviderCode())) {
                            products.add(item)
                        }
                    }
                    Collections.sort(products) { p1: ZeroBuyProductItem, p2: ZeroBuyProductItem ->
                        p1.name.compareTo(
                            p2.name
                        )
                    }
                    val adapter = BuyProductAdapter(
                        parentActivity,
                        R.layout.layout_custom_spinner, products
                    )
                    // When editing, the product whose id equals the edited item's id is selected,
                    // or index 0 if none does. For a new item, exactly two products select index
                    // 1; for example, [X, Y] selects Y, and any other count selects index 0.
                    var productIndex = 0
                    if (r != null) {
                        // We are editing an existing item
                        val productCode = r.getBuyItem().getBuyProductItemId()
                        for (i in products.indices) {
                            if (products[i].getBuyProductItemId()
                                    .equals(productCode)
                            ) {
                                productIndex = i
                                break
                            }
                        }
                    } else {
                        if (products.size == 2) {
                            productIndex = 1
                        } else {
                            productIndex = 0
                        }
                    }


                    productItems.setAdapter(adapter)
                    productItems.setPopupBackgroundResource(R.drawable.spinner_popup_background)
                    productItems.setSelection(productIndex)
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        })

        productItems.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                if ((adapterView.selectedItem as BuyProductItem).name.contains("Airtime:- Own amount")) {

                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        })
        // Each change to the amount is copied into AddBuyItemActivity.scheduleAmount. Any
        // exception from that update is caught and ignored, so the copy simply does not happen.
        amount.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                try {
                    AddBuyItemActivity.scheduleAmount.setText(s)
                } catch (exception: Exception) {
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // un-used
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        cellNumber.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val input = s.toString()
                val formatted = input.replace("\\s".toRegex(), "")
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
    }

    /**
     * The cast throws a ClassCastException if the fragment is hosted by any activity other than
     * AddBuyItemActivity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        parentActivity = context as AddBuyItemActivity
    }

    /**
     * Adapts the launcher callback's argument order to activityResult.
     */
    private fun newOnActivityResult(returnedIntent: Intent?, resultCode: Int, requestCode: Int) {
        activityResult(requestCode, resultCode, returnedIntent)
    }

    /**
     * Acts only on RESULT_OK with the contact-pick code. It queries the returned contact URI for
     * the NUMBER column, reads the first row, and puts the normalized number with all whitespace
     * removed into cellNumber. The !! throws if the intent or its URI is null.
     */
    private fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_OK -> if (requestCode == PICK_SERVICE_NO) {
                val contactUri = data!!.data
                val projection = arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER)
                val cursor = parentActivity.getContentResolver()
                    .query(contactUri!!, projection, null, null, null)
                if (cursor != null && cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                    val number = cursor.getString(columnIndex)
                    if (requestCode == PICK_SERVICE_NO) {
                        val normalChars = normalizeNumber(number)
                        cellNumber.setText(normalChars.replace("\\s".toRegex(), ""))
                    }
                    cursor.close()
                }
            }

            Activity.RESULT_CANCELED -> {}
            else -> {}
        }
    }

    /**
     * Splitting on the empty regex yields one string per character plus empty strings at the ends;
     * copyOfRange drops the leading one. Only digit strings are kept, and the empty ones append
     * nothing, so "+", spaces, "-" and brackets drop out. A leading "27" is then removed and a "0"
     * prefixed when missing. For example, "+27 (11) 555-0100" becomes "27115550100", then
     * "115550100", then "0115550100". Empty input returns "0".
     */
    private fun normalizeNumber(number: String): String {
        // The country code is fixed at 27 whatever the logged-in user's country is.
        val countryCode = 27.toString()

        var chars = (if (number.length > 0) Arrays.copyOfRange(
            number.split("".toRegex()).toTypedArray(),
            1,
            number.split("".toRegex()).toTypedArray().size
        ) else arrayOf<String>()) as Array<String>
        val normalChars = StringBuilder()
        for (j in chars.indices) {
            if (TextUtils.isDigitsOnly(chars[j])) normalChars.append(chars[j])
        }
        var normalNumber = normalChars.toString()
        if (normalNumber.startsWith(countryCode)) {
            normalNumber = normalNumber.substring(countryCode.length, normalNumber.length)
        }
        if (!normalNumber.startsWith("0")) {
            normalNumber = "0$normalNumber"
        }
        return normalNumber
    }

    /**
     * thisFragment keeps a reference to the most recent instance made by newInstance. The
     * arguments passed there must include "item", "buyProviders" and "buyProductItems", because
     * onViewCreated requires them.
     */
    companion object {
        private val TAG = "BuyAirtime"

        private var thisFragment: BuyAirtimeFragment? = null

        @JvmStatic
        fun newInstance(arguments: Bundle?): BuyAirtimeFragment {
            val fragment = BuyAirtimeFragment()
            thisFragment = fragment
            fragment.setArguments(arguments)
            return fragment
        }
    }
}
