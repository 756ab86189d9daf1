/*
 * Collects a recipient cell number, a provider and a product item for a buy item, then shows that
 * item's amount in a read-only field. The arguments carry JSON lists of providers and product
 * items plus a serialized BuyProduct. onViewCreated keeps only the providers that the product
 * lists, fills the provider spinner, and chains selection: picking a provider fills the product
 * spinner, and picking a product writes its amount, which a watcher copies into
 * AddBuyItemActivity.scheduleAmount. When editing, an AddOrEditBuyItemRequest is put back into the
 * arguments so the provider listener can preselect the saved product. A contact pick goes through
 * a launcher registered in onCreateView, with requestCode naming the pending launch.
 */
package za.co.talderex.priviro

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.TypedArray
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

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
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

class BuyBundleFragment : Fragment() {

    /**
     * Value put into requestCode just before the contact picker is launched, and matched in
     * activityResult to recognise that result.
     */
    private val PICK_CELL: Int = 1

    /**
     * Registered in onCreateView and null before it; the label click listener dereferences it with
     * !!, which is safe only because the view exists after onCreateView.
     */
    private var resultHandler: ActivityResultLauncher<Intent>? = null

    /**
     * -1 means no launch is pending; it is set to PICK_CELL before a launch, handed to the result
     * handler, and then reset.
     */
    private var requestCode = -1

    /**
     * The four tint colours are resolved from the theme preference in onCreateView and read in
     * onViewCreated, so they hold their theme values only after onCreateView has run.
     */
    private var colorImgTintDisabled: Int = 0
    private var colorFormImgTint: Int = 0
    private var colorDDTint: Int = 0
    private var colorTextTint: Int = 0

    private lateinit var cellNumber: EditText
    private lateinit var phoneCountry: Spinner
    private lateinit var provider: Spinner
    private lateinit var productItems: Spinner
    private lateinit var countries: MutableList<TypeOfCountry>
    /**
     * Product items whose id characters 2–4 equal the BuyProduct's code; the provider listener
     * narrows this pool further by provider prefix.
     */
    private lateinit var buyItems: MutableList<ZeroBuyProductItem>
    private lateinit var amount: EditText
    /**
     * Set in onAttach by a cast, so hosting this fragment in any other activity throws
     * ClassCastException there.
     */
    private lateinit var parentActivity: AddBuyItemActivity

    private lateinit var supportStaffList: ListView

    companion object {
        /**
         * Holds only the most recent instance; each newInstance call overwrites it.
         */
        private var thisFragment: BuyBundleFragment? = null
        private const val TAG = "BuyBundle"

        /**
         * The new instance is stored in thisFragment.
         */
        @JvmStatic
        fun newInstance(data: Bundle): BuyBundleFragment {
            // The bundle must contain "buyProviders", "buyProductItems" and "item"; "buyItem" and
            // "fromAccount" are optional together and switch onViewCreated into edit handling.
            thisFragment = BuyBundleFragment()
            thisFragment!!.arguments = data
            return thisFragment!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val preferences = PreferenceManager.getDefaultSharedPreferences(requireActivity())

        // A missing preference defaults to "DARK", and any value other than "LIGHT" takes the dark
        // branch; the disabled and dropdown colours are the same in both branches.
        when (preferences.getString("theme", "DARK")) {
            "LIGHT" -> {
                this.colorFormImgTint = ContextCompat.getColor(
                    this.requireActivity(),
                    R.color.colorFormImagesLight
                )
                this.colorTextTint =
                    ContextCompat.getColor(this.requireActivity(), R.color.colorToolbarTextLight)
                this.colorImgTintDisabled = ContextCompat.getColor(
                    this.requireActivity(),
                    R.color.colorPrimaryOrangeSemi
                )
                this.colorDDTint =
                    ContextCompat.getColor(this.requireActivity(), R.color.colorPrimaryOrange)

            }

            else -> {
                this.colorFormImgTint =
                    ContextCompat.getColor(this.requireActivity(), R.color.colorFormImagesDark)
                this.colorTextTint =
                    ContextCompat.getColor(this.requireActivity(), R.color.colorToolbarTextDark)
                this.colorImgTintDisabled = ContextCompat.getColor(
                    this.requireActivity(),
                    R.color.colorPrimaryOrangeSemi
                )
                this.colorDDTint =
                    ContextCompat.getColor(this.requireActivity(), R.color.colorPrimaryOrange)

            }
        }

        // The result callback reaches this fragment instance directly. It passes the pending
        // requestCode along and then resets it to -1, so a later result is never taken for a
        // contact pick.
        resultHandler =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                newOnActivityResult(
                    result.data,
                    result.resultCode,
                    requestCode
                )
                requestCode = -1
            }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_add_buy_bundle, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // getDrawable can return null, and each result is forced non-null with !! below, so a
        // missing resource throws here.
        val clock24 =
            ContextCompat.getDrawable(requireActivity(), R.drawable.ic_clock)
        val person = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_person_outline)
        val info =
            ContextCompat.getDrawable(requireActivity(), R.drawable.ic_info_outline)
        val pencil =
            ContextCompat.getDrawable(requireActivity(), R.drawable.ic_edit_pencil_outline)
        val multi = ContextCompat.getDrawable(requireActivity(), R.drawable.background_multiple_inputtexts)
        val dropdown = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_dropdown_arrow_white)

        DrawableCompat.wrap(clock24!!)
        DrawableCompat.wrap(person!!)
        DrawableCompat.wrap(info!!)
        DrawableCompat.wrap(pencil!!)
        DrawableCompat.wrap(multi!!)
        DrawableCompat.wrap(dropdown!!)

        // Tints are set before the drawables are attached further down: person on the recipient
        // label, and dropdown on both arrow images.
        DrawableCompat.setTint(
            pencil,
            this.colorFormImgTint
        )

        DrawableCompat.setTint(
            clock24,
            this.colorImgTintDisabled
        )

        DrawableCompat.setTint(
            person,
            this.colorTextTint
        )

        DrawableCompat.setTint(
            pencil,
            this.colorFormImgTint
        )

        DrawableCompat.setTint(
            info,
            this.colorImgTintDisabled
        )

        DrawableCompat.setTint(
            dropdown,
            this.colorTextTint
        )

        // These lateinit fields are first assigned here, and the listeners registered later in
        // this method read them.
        cellNumber = view.findViewById(R.id.recipient_phone)
        phoneCountry = view.findViewById(R.id.recipientphone_country)
        provider = view.findViewById(R.id.provider)
        productItems = view.findViewById(R.id.product)
        amount = view.findViewById(R.id.single_amount)

        val format: NumberFormat

        val systemlocale = Locale.getDefault()

        var loc : Locale = systemlocale;

        // Format number according to the domestic country
        if (AccountsActivity.loggedInUser.idd == 27)
            loc = Locale("en", "ZA")
        else
            loc = systemlocale

        format = NumberFormat.getNumberInstance(loc)
        format.maximumFractionDigits = 2
        format.minimumFractionDigits = 2
        format.roundingMode = RoundingMode.FLOOR

        // The three arrays are read in parallel by the same index, so they must be the same
        // length, and every idd entry must parse as an Int.
        val countryTexts: Array<String> = resources.getStringArray(R.array.countries)
        val countryFlags: TypedArray = resources.obtainTypedArray(R.array.country_flags)
        val countryIdds: Array<String> = resources.getStringArray(R.array.country_idds)
        // Preselects the matching country in the spinner; if no idd matches, position 0 is kept.
        val defaultIdd = AccountsActivity.loggedInUser.idd
        var defaultCountryPos = 0

        countries = ArrayList()

        // A TypeToken keeps the generic element type that erasure would drop, so Gson builds
        // BuyProvider elements. A missing key gives Gson a null string, and the non-null
        // declaration then fails.
        val providerType: Type = object : TypeToken<ArrayList<BuyProvider>>() {}.type
        val providers: MutableList<BuyProvider> = GsonHelper.customGson.fromJson(
            requireArguments().getString("buyProviders"),
            providerType
        )
        val productType: Type = object : TypeToken<ArrayList<ZeroBuyProductItem>>() {}.type
        val products: MutableList<ZeroBuyProductItem> = GsonHelper.customGson.fromJson(
            requireArguments().getString("buyProductItems"),
            productType
        )

        // API 33 added the typed getSerializable overload; older versions use the untyped call
        // with a cast. Either way, !! fails if "item" is absent.
        val buyProduct: BuyProduct = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireArguments().getSerializable("item", BuyProduct::class.java)
        } else {
            requireArguments().getSerializable("item") as BuyProduct
        }!!

        // Keeps a provider only if buyProduct.providers contains it, as judged by its equals, and
        // preserves the original order.
        val filteredProviders: MutableList<BuyProvider> = ArrayList()

        for (provider in providers)
        {
            if (buyProduct.providers.contains(provider))
            {
                filteredProviders.add(provider)
            }
        }

        // The list is emptied and refilled in place, so providers now holds only the filtered
        // entries.
        providers.clear()
        providers.addAll(filteredProviders)

        Collections.sort(providers) { provider1, provider2 -> provider1.text.compareTo(provider2.text) }

        //region Handling a buyitem edit action

        if (requireArguments().containsKey("buyItem"))
        {
            // Edit mode: the request is stored under "request" in the arguments. The provider
            // listener later reads it to preselect the saved product; the matched provider is
            // stored under "provider".
            val request : AddOrEditBuyItemRequest = AddOrEditBuyItemRequest()

            val buyItem = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requireArguments().getSerializable("buyItem", BuyItem::class.java)
            } else {
                requireArguments().getSerializable("buyItem") as BuyItem
            }!!

            val account = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requireArguments().getSerializable("fromAccount", ProfileAccount::class.java)
            } else {
                requireArguments().getSerializable("fromAccount") as ProfileAccount
            }!!

            request.buyItem = buyItem

            request.buyItemId = buyItem.buyItemId

            request.userId = AccountsActivity.loggedInUser.userID
            request.accountId = account.accountid
            requireArguments().putSerializable("request", request)

            // The first two characters of a product item id are matched against provider codes,
            // the same prefix the provider listener uses. An id shorter than two characters makes
            // substring throw.
            val prov = buyItem.buyProductItemId.substring(0, 2)

            Log.w("FRAGMENT", "Provider: $prov")

            // Only the first provider whose code matches is stored; if none match, "provider" is
            // not put.
            for (p in providers)
            {
                if (p.code == prov){

                    requireArguments().putSerializable("provider", p)

                    break
                }
            }
        }

        //endregion Handling a buyitem edit action

        run {
            var i = 0
            while (i < countryTexts.size) {
                val country = TypeOfCountry()
                country.countryText = countryTexts[i]
                country.flagResourceID = countryFlags.getResourceId(i, 0)
                country.idd = countryIdds[i].toInt()
                countries.add(country)
                if (country.idd == defaultIdd) {
                    defaultCountryPos = i
                }
                i++
            }
        }
        // The TypedArray is recycled only after the loop's getResourceId calls, since it can't be
        // read after recycle.
        val buyCountryAdapter =
            CountryFlagOnlyAdapter(this.requireActivity(), R.layout.layout_country_spinner, countries)
        countryFlags.recycle()

        val cellNumberText = view.findViewById<TextView>(R.id.recipient_Label)
        cellNumberText.setCompoundDrawablesWithIntrinsicBounds(null, null, person, null)

        val providerDDImg = view.findViewById<ImageView>(R.id.provider_dd_arrow)
        providerDDImg.setImageDrawable(dropdown)

        val productDDImg = view.findViewById<ImageView>(R.id.product_dd_arrow)
        productDDImg.setImageDrawable(dropdown)

        phoneCountry.adapter = buyCountryAdapter
        phoneCountry.setSelection(defaultCountryPos)
        // The country spinner is hidden, but it still gets its adapter and the default selection.
        phoneCountry.visibility = View.GONE

        val providerIds: MutableList<ZeroBuyProviders> = ArrayList()

        for (provider in providers)
        {
            providerIds.add(ZeroBuyProviders( provider.code, provider.text, provider.vpsName ))
        }

        // The placeholder is inserted after sorting so it stays at index 0; its empty code makes
        // the provider listener skip it.
        Collections.sort(providerIds) { provider1, provider2 -> provider1.name.compareTo(provider2.name) }

        providerIds.add(0, ZeroBuyProviders("", "Please select", ""))

        val buyProviderAdapter =
            BuyProviderAdapter(
                requireActivity(),
                R.layout.layout_custom_spinner,
                providerIds
            )
        provider.adapter = buyProviderAdapter
        provider.setPopupBackgroundResource(R.drawable.spinner_popup_background)
        provider.setSelection(0)

        // Opens a picker limited to phone-number entries. resolveActivity returning null means no
        // app handles the intent, and then nothing is launched and requestCode stays unchanged.
        cellNumberText.setOnClickListener(View.OnClickListener { view1: View? ->
            val pickContact = Intent(Intent.ACTION_PICK)
            pickContact.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
            if (pickContact.resolveActivity(requireActivity().packageManager) != null) {
                requestCode = PICK_CELL
                resultHandler!!.launch(pickContact)
            }
        })

        // For example, with product code "12", an item id "AB12…" is kept, because characters 2–4
        // are compared, while "AB34…" is dropped. An id shorter than four characters throws.
        buyItems = ArrayList()

        for (product in products)
        {
            if (product.buyProductItemId.substring(2, 4) == buyProduct.productCode)
                buyItems.add(product)
        }

        provider.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, id: Int, id_: Long) {

                val selectedProvider = parent!!.selectedItem as ZeroBuyProviders
                var currentPosition = 0

                // The placeholder's empty code leaves the product spinner untouched, so it keeps
                // whatever adapter it already had.
                if (selectedProvider.providerCode.isNotEmpty()) {

                    val providerItems = ArrayList<ZeroBuyProductItem>()

                    for (item in buyItems)
                    {
                        // The prefix match means provider "AB" collects every buyItems entry whose
                        // id begins with "AB".
                        if (item.buyProductItemId.startsWith(selectedProvider.providerCode))
                            providerItems.add(item)
                    }

                    // Sorting items

                    Collections.sort(providerItems) { item1, item2 -> item1.name.compareTo(item2.name) }

                    val buyProductAdapter = BuyProductAdapter(
                        parentActivity,
                        R.layout.layout_custom_spinner,
                        providerItems
                    )

                    //region Handling a buyitem edit action

                    val request : AddOrEditBuyItemRequest? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        requireArguments().getSerializable("request", AddOrEditBuyItemRequest::class.java)
                    } else {
                        requireArguments().getSerializable("request") as AddOrEditBuyItemRequest?
                    }

                    // Edit mode selects the item whose id equals the saved one; if none matches,
                    // currentPosition stays 0.
                    if (request != null)
                    {
                        val productId = request.buyItem.buyProductItemId

                        for (i in 0 until providerItems.size)
                        {
                            if (providerItems[i].buyProductItemId == productId) {

                                currentPosition = i

                                break
                            }
                        }
                    }
                    else
                    {
                        // For a new item, a list of exactly two selects index 1; any other size
                        // selects index 0.
                        if (providerItems.size == 2)
                            currentPosition = 1
                        else
                            currentPosition = 0
                    }

                    //endregion Handling a buyitem edit action

                    productItems.adapter = buyProductAdapter
                    productItems.setPopupBackgroundResource(R.drawable.spinner_popup_background)
                    productItems.setSelection(currentPosition)

                }

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }

        productItems.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>?, selectedView: View?, id: Int, id_: Long) {

                // The product adapter holds ZeroBuyProductItem entries, so this cast works only
                // because those are read here as BuyProductItem.
                val selectedProduct = parent!!.selectedItem as BuyProductItem

                // view here is the onViewCreated root captured by the closure, not the selected
                // row, which is selectedView.
                val amountLayout = view.findViewById<View>(R.id.amount_layout)

                amountLayout.visibility = View.VISIBLE

                // The field is disabled, so its text comes only from the selected product.
                amount.isEnabled = false

                val format: NumberFormat

                val systemlocale = Locale.getDefault()

                var loc : Locale = systemlocale;

                // Format number according to the domestic country
                if (AccountsActivity.loggedInUser.idd == 27)
                    loc = Locale("en", "ZA")
                else
                    loc = systemlocale

                // FLOOR with two fraction digits truncates the amount: 12.345 becomes 12.34, and
                // 0.5 becomes 0.50, with the leading 0 coming from minimumIntegerDigits 1. replace
                // then turns any comma in the formatted text into a dot, so "12,34" becomes
                // "12.34". A zero or negative amount clears the field.
                format = NumberFormat.getNumberInstance(loc)
                format.maximumFractionDigits = 2
                format.minimumFractionDigits = 2
                format.roundingMode = RoundingMode.FLOOR
                format.minimumIntegerDigits = 1

                if (selectedProduct.amount.compareTo(BigDecimal.ZERO) > 0) {
                    amount.setText(format.format(selectedProduct.amount).replace(",", "."))
                } else {
                    amount.setText("")
                }

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }

        // Each change is mirrored into AddBuyItemActivity.scheduleAmount; any exception from that
        // is swallowed, so typing and programmatic setText go on regardless.
        amount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                try {
                    AddBuyItemActivity.scheduleAmount.setText(s)
                } catch (ex: Exception) {
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })

        cellNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                val normalizedValue = s.toString().replace("\\s".toRegex(), "")

            }
        })
    }

    /**
     * onAttach runs before onCreateView, so parentActivity is set before any listener or result
     * handler uses it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        parentActivity = context as AddBuyItemActivity
    }

    /**
     * Adapts the launcher callback's argument order to activityResult.
     */
    private fun newOnActivityResult(intent: Intent?, resultCode: Int, requestCode: Int) {
        activityResult(requestCode, resultCode, intent)
    }

    /**
     * Only RESULT_OK results with requestCode PICK_CELL are handled; a cancelled pick or any other
     * request does nothing. The picked contact URI is queried for the NUMBER column, and the first
     * row, normalised and stripped of whitespace, fills cellNumber.
     */
    private fun activityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PICK_CELL) {

                val contactData = intent!!.data
                val projection = arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER)
                val cursor = parentActivity.contentResolver.query(
                    contactData!!,
                    projection,
                    null,
                    null,
                    null
                )
                // A null cursor or an empty result leaves cellNumber unchanged.
                if (cursor != null && cursor.moveToFirst()) {
                    val phoneNumberIndex =
                        cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)

                    val phoneNumber = cursor.getString(phoneNumberIndex)
                    cellNumber.setText(normalizeNumber(phoneNumber).replace("\\s".toRegex(), ""))
                }
                // Closed whether or not a row was found.
                cursor?.close()
            }
        }
    }

    /**
     * Keeps only the digits, removes one leading "27", and makes sure the result starts with "0".
     * For example, "+27 82 123 4567" gives the digits "27821234567", then "821234567", then
     * "0821234567", while "082-123" gives "082123". An empty input returns "0".
     */
    private fun normalizeNumber(number: String): String {

        val idd = 27.toString()
        // Kotlin's split with an empty delimiter puts an empty string before the first character
        // and after the last. Dropping index 0 leaves one-character strings plus a trailing empty
        // string, which passes isDigitsOnly but appends nothing.
        var numberArray = if (number.isNotEmpty()) (number.split("").toTypedArray()).copyOfRange(
            1,
            number.split("").size
        ) else arrayOf()
        val numberFormatted = StringBuilder()
        for (i in numberArray.indices) {
            if (TextUtils.isDigitsOnly(numberArray[i])) {
                numberFormatted.append(numberArray[i])
            }
        }

        // This local shadows the parameter, so the prefix and zero checks below see only the
        // digits.
        var number = numberFormatted.toString()

        if (number.startsWith(idd)) {
            number = number.substring(idd.length, number.length)
        }

        if (!number.startsWith("0")) {
            number = "0$number"
        }

        return number
    }

}
