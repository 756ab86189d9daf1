/*
 * Shows a form for choosing a data product: a recipient phone number, a provider, and a product
 * item whose fixed amount is shown read-only. onCreateView picks the theme colours and registers
 * the activity-result launcher. onViewCreated reads the provider list, the product items, the
 * product and an optional existing buy item from the arguments, filters them, fills the spinners
 * and wires the listeners. Choosing a provider rebuilds the product spinner from buyItems, and
 * choosing a product writes its amount, which the amount watcher copies into
 * AddBuyItemActivity.scheduleAmount. Tapping the recipient label starts a contact pick whose
 * result flows through newOnActivityResult and activityResult into normalizeNumber and the phone
 * field.
 */
package za.co.talderex.priviro

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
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
import android.os.Build
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.google.gson.reflect.TypeToken
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Arrays
import java.util.Collections
import java.util.Locale
import java.util.regex.Pattern
import za.co.talderex.priviro.types.ProfileAccount
import za.co.talderex.priviro.types.TypeOfCountry
import za.co.talderex.priviro.types.ZeroBuyProductItem
import za.co.talderex.priviro.types.ZeroBuyProviders
import za.co.torbeto.phoenix.common.global.buy.dto.AddOrEditBuyItemRequest
import za.co.torbeto.phoenix.common.global.buy.dto.BuyItem
import za.co.torbeto.phoenix.common.global.buy.dto.BuyProduct
import za.co.torbeto.phoenix.common.global.buy.dto.BuyProductItem
import za.co.torbeto.phoenix.common.global.buy.enums.BuyProvider

/**
 * Must be attached to an AddBuyItemActivity, since onAttach casts its context to that type. Its
 * arguments must hold the JSON strings buyProviders and buyProductItems and a serializable item.
 */
class BuyDataFragment : Fragment() {

  companion object {
    /**
     * Uses the given bundle as the arguments without copying it, so the request and provider
     * entries that onViewCreated writes later land in this same bundle.
     */
    @JvmStatic
    fun newInstance(b: Bundle?): BuyDataFragment {
      // Each call replaces the shared fr. The result callback reports to the instance that
      // registered it.
      fr = BuyDataFragment()
      fr.arguments = b
      return fr
    }
    private const val TAG = "BuyData"
    private lateinit var fr: BuyDataFragment
  }

  //--- Global variables
  private var colorFormImgTint: Int = 0
  private var colorTextTint: Int = 0
  private var colorImgTintDisabled: Int = 0
  private var colorDDTint: Int = 0


  /**
   * Request code stored in reqCode before the contact picker is launched, and checked in
   * activityResult to route the returned data.
   */
  private val PICK_CELL: Int = 1

  // launcher stuff
  private var resultHandler: ActivityResultLauncher<Intent>? = null
  /**
   * Holds the code of the launch in flight, with -1 meaning none; the launcher callback passes it
   * on and then resets it.
   */
  private var reqCode: Int = -1

  /**
   * Product items of this fragment's product type, filled in onViewCreated; the provider listener
   * narrows them further for each provider.
   */
  private lateinit var buyItems: MutableList<ZeroBuyProductItem>


  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val glob = PreferenceManager.getDefaultSharedPreferences(activity as Context)
    // Any stored theme other than LIGHT, including a missing value, gets the dark colour set; the
    // two orange values are the same in both branches.
    val currentTheme = glob.getString("theme", "DARK")
    if (currentTheme == "LIGHT") {
      colorFormImgTint = ContextCompat.getColor(activity!!, R.color.colorFormImagesLight)
      colorTextTint = ContextCompat.getColor(activity!!, R.color.colorToolbarTextLight)
      colorImgTintDisabled = ContextCompat.getColor(activity!!, R.color.colorPrimaryOrangeSemi)
      colorDDTint = ContextCompat.getColor(activity!!, R.color.colorPrimaryOrange)
    } else {
      colorFormImgTint = ContextCompat.getColor(activity!!, R.color.colorFormImagesDark)
      colorTextTint = ContextCompat.getColor(activity!!, R.color.colorToolbarTextDark)
      colorImgTintDisabled = ContextCompat.getColor(activity!!, R.color.colorPrimaryOrangeSemi)
      colorDDTint = ContextCompat.getColor(activity!!, R.color.colorPrimaryOrange)
    }


// map results to onActivityResult
    resultHandler = registerForActivityResult(
      ActivityResultContracts.StartActivityForResult()
    ) { result ->
      newOnActivityResult(
        result.data,
        result.resultCode,
        //the request is not reentrant, we must clear out the
        // reqCode variable after processing on res
        reqCode
      )
      reqCode = -1
    }
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    return inflater.inflate(R.layout.fragment_add_buy_data, container, false)
  }


  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val iconClock = ContextCompat.getDrawable(activity!!, R.drawable.ic_clock)!!
    val iconUser = ContextCompat.getDrawable(activity!!, R.drawable.ic_person_outline)!!
    val iconInfo = ContextCompat.getDrawable(activity!!, R.drawable.ic_info_outline)!!
    val iconEdit = ContextCompat.getDrawable(activity!!, R.drawable.ic_edit_pencil_outline)!!
    val formBackground =
      ContextCompat.getDrawable(activity!!, R.drawable.background_multiple_inputtexts)!!
    val ddArrow = ContextCompat.getDrawable(activity!!, R.drawable.ic_dropdown_arrow_white)!!
    DrawableCompat.wrap(iconClock)
    DrawableCompat.wrap(iconUser)
    DrawableCompat.wrap(iconInfo)
    DrawableCompat.wrap(iconEdit)
    DrawableCompat.wrap(formBackground)
    DrawableCompat.wrap(ddArrow)
    // The tints use the colours chosen in onCreateView, so these calls depend on that method
    // having run first.
    DrawableCompat.setTint(iconEdit, colorFormImgTint)
    DrawableCompat.setTint(iconClock, colorImgTintDisabled)
    DrawableCompat.setTint(iconUser, colorTextTint)
    DrawableCompat.setTint(iconEdit, colorFormImgTint)
    DrawableCompat.setTint(iconInfo, colorImgTintDisabled)
    DrawableCompat.setTint(ddArrow, colorTextTint)

    // here we setup all fields
    cellNumber = view.findViewById(R.id.recipient_phone)
    // These lateinit views are assigned only here, so no listener or result handler that touches
    // them may run before onViewCreated.
    phoneCountry = view.findViewById(R.id.recipientphone_country)
    provider = view.findViewById(R.id.provider)
    productItems = view.findViewById(R.id.product)
    amount = view.findViewById(R.id.single_amount)


    // number formatter
    // use the phone locale, or en-ZA for users with the South African idd
    val localePh: Locale = Locale.getDefault()
    val localePhUsed = if (AccountsActivity.loggedInUser.idd == 27) Locale("en", "ZA") else localePh
    val decFormatAmount = NumberFormat.getNumberInstance(localePhUsed)
    decFormatAmount.maximumFractionDigits = 2
    decFormatAmount.minimumFractionDigits = 2
    decFormatAmount.roundingMode = RoundingMode.FLOOR

    // setting up the countries
    val c = resources.getStringArray(R.array.countries)
    val flags = resources.obtainTypedArray(R.array.country_flags)
    val iddCodes = resources.getStringArray(R.array.country_idds)
    val myIdd = AccountsActivity.loggedInUser.idd
    // countryIDD stays 0, the first country, when no entry matches the user's idd.
    var countryIDD = 0
    countries = ArrayList()


    // Here we load all the data passed to us on creation
    // from the activity, bearing in mind it could be a
    // repeat buy item


    val providerType = object : TypeToken<ArrayList<BuyProvider>>() {}.type
    // The TypeToken subclass keeps the generic element type, which a plain class literal would
    // lose to erasure.
    val providers: MutableList<BuyProvider> =
      GsonHelper.customGson.fromJson(requireArguments().getString("buyProviders"), providerType)
    val productType = object : TypeToken<ArrayList<ZeroBuyProductItem>>() {}.type
    val buyProductItems: List<ZeroBuyProductItem> = GsonHelper.customGson.fromJson(
      requireArguments().getString("buyProductItems"),
      productType
    )
    val theItem : BuyProduct
    val theBuyItem : BuyItem?


    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
      // From API 33 the typed getSerializable overload is used, while older releases fall back to
      // the untyped call and a cast; item must be present in both branches.
      theItem = requireArguments().getSerializable("item", BuyProduct::class.java)!!
      theBuyItem=requireArguments().getSerializable("buyItem", BuyItem::class.java)
    } else {
      theItem = requireArguments().getSerializable("item") as BuyProduct
      theBuyItem = requireArguments().getSerializable("buyItem") as BuyItem?
    }
    // keep only the providers offered for this product
    Log.w(TAG, "BUY PROVIDERS: $providers")
    // relevantProviders keeps the order of the parsed list; the provider spinner below is built
    // from it and sorted on its own by name.
    val relevantProviders: ArrayList<BuyProvider> = ArrayList()
    for (p in providers) {
      if (theItem.providers.contains(p)) {
        relevantProviders.add(p)
      }
    }
    providers.clear()
    providers.addAll(relevantProviders)
    Collections.sort(providers) { data1, data2 ->
      data1?.text!!.compareTo(
        data2!!.text
      )
    }

    // check if a buyItem was passed
    var bi : AddOrEditBuyItemRequest? = null
    var prv : BuyProvider? =null
    // Present only when an existing buy item is edited or repeated. Its fields are copied into a
    // fresh BuyItem inside an AddOrEditBuyItemRequest, which is put back into the arguments under
    // request. fromAccount must then be present as well, or the !! below throws.
    if (requireArguments().containsKey("buyItem")){
      bi = AddOrEditBuyItemRequest()
      val storedBuyItem: BuyItem
      val fromAccount: ProfileAccount?
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        storedBuyItem = requireArguments().getSerializable("buyItem", BuyItem::class.java)!!
        fromAccount = requireArguments().getSerializable("fromAccount", ProfileAccount::class.java)
      } else {
        storedBuyItem = requireArguments().getSerializable("buyItem") as BuyItem
        fromAccount = requireArguments().getSerializable("fromAccount") as ProfileAccount?
      }
      Log.e("ITEM", storedBuyItem.buyProductItemId)
      Log.e("ITEM", "******************************************")
      val i = BuyItem()
      i.buyProductItemId = storedBuyItem.buyProductItemId
      i.amount = storedBuyItem.amount
      i.name = storedBuyItem.name
      i.meterNumber = storedBuyItem.meterNumber
      i.phoneCountryCode = storedBuyItem.phoneCountryCode
      i.phoneNumber = storedBuyItem.phoneNumber
      i.reference = storedBuyItem.reference
      i.notifyEmail = storedBuyItem.notifyEmail
      i.notifyPhoneCountryCode = storedBuyItem.notifyPhoneCountryCode
      i.notifyPhoneNumber = storedBuyItem.notifyPhoneNumber
      bi.buyItem = i
      bi.buyItemId = storedBuyItem.buyItemId
      bi.userId = AccountsActivity.loggedInUser.userID
      bi.accountId = fromAccount!!.accountid
      requireArguments().putSerializable("request", bi)


      // The first two characters of a product item id name its provider, so an id starting XY
      // looks up the provider whose code is XY. If none matches, nothing is stored under provider
      // and no provider is preselected.
      val p = theBuyItem!!.buyProductItemId.substring(0, 2)
      Log.w("FRAGMENT", "Provider: $p")
      prv = relevantProviders.find { x -> x.code == p }
      if (prv != null) {
        requireArguments().putSerializable("provider", prv)
      }
    }


    //now we load the countries
    for (i in c.indices) {
      // The three resource arrays are read by the same index, so they must have equal length and
      // order, and each idd string must parse as an Int.
      val tc = TypeOfCountry()
      tc.countryText = c[i]
      tc.flagResourceID = flags.getResourceId(i, 0)
      tc.idd = iddCodes[i].toInt()
      countries.add(tc)
      if (tc.idd == myIdd) {
        countryIDD = i
      }
    }
    val countryAdapter = CountryFlagOnlyAdapter(
      activity!!,
      R.layout.layout_country_spinner,
      countries
    )
    // The TypedArray is recycled only after the loop has read every flag id.
    flags.recycle()
    // here we set drawley to the field label and set the button
    val flabel01 = view.findViewById<TextView>(R.id.recipient_Label)
    flabel01.setCompoundDrawablesWithIntrinsicBounds(null, null, iconUser, null)

    val ddProvider = view.findViewById<ImageView>(R.id.provider_dd_arrow)
    ddProvider.setImageDrawable(ddArrow)
    val ddProduct = view.findViewById<ImageView>(R.id.product_dd_arrow)
    ddProduct.setImageDrawable(ddArrow)

    // The country spinner gets its adapter and the user's country but stays hidden.
    phoneCountry.adapter = countryAdapter
    phoneCountry.setSelection(countryIDD)
    phoneCountry.visibility = View.GONE

    // when editing an existing item, prefill its phone number
    if (bi!=null)  cellNumber.setText(bi!!.buyItem.phoneNumber)

    // here we setup the select providers spinner anf fill it with the available provider types
    // for the product
    var ppos = 0
    val prvItems = mutableListOf<ZeroBuyProviders>()
    for (p in relevantProviders) {
      val x = ZeroBuyProviders(p.code, p.text, p.vpsName)
      prvItems.add(x)
    }
    Collections.sort(prvItems) { data1, data2 ->
      data1?.name!!.compareTo(
        data2!!.name
      )
    }
    // The placeholder is inserted after sorting so it stays at position 0; the provider listener
    // treats its empty code as no choice.
    prvItems.add(0, ZeroBuyProviders("", "Please select", ""))
    Log.w(TAG, "PROVS: $prvItems")
    // when editing an existing item, preselect its provider
    if (bi!=null && prv != null){
      // Codes are compared ignoring case, and ppos stays 0, the placeholder, when no entry
      // matches.
      for(idx in 0 until prvItems.size){
        if (prvItems[idx].providerCode.equals(prv!!.code, true)){
          ppos = idx
          break
        }
      }
    }
    Log.i(TAG, "PPOS $ppos")
    val providerAdapter = BuyProviderAdapter(
      activity!!,
      R.layout.layout_custom_spinner,
      prvItems
    )
    provider.adapter = providerAdapter
    provider.setPopupBackgroundResource(R.drawable.spinner_popup_background)
    provider.setSelection(ppos)


    // tapping the label lets the user pick a contact's phone number
    flabel01.setOnClickListener {
      // The picker is launched only when some activity can handle a phone-number pick; otherwise
      // the tap does nothing and reqCode is left untouched.
      val pickCell12 = Intent(Intent.ACTION_PICK)
      pickCell12.type = "vnd.android.cursor.dir/phone_v2"
      if (pickCell12.resolveActivity(activity!!.packageManager) != null) {
        // reqCode is set just before the launch so the callback routes the result to the PICK_CELL
        // handling.
        reqCode = PICK_CELL
        resultHandler!!.launch(pickCell12)
      }
    }

    // keep only the product items of this product type
    buyItems = mutableListOf()
    // Characters 2 and 3 of each id hold the product type: for an id XY12… the type is 12, which
    // must equal the product's productCode. Each id needs at least four characters.
    for (t in buyProductItems) {
      var prodType: String = t.buyProductItemId
      prodType = prodType.substring(2, 4)
      if (prodType == theItem.productCode) {
        buyItems.add(t)
      }
    }

  //------------------------------------------------------------------------------
    val finalBi = bi
    provider.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
      override fun onItemSelected(
        p0: AdapterView<*>?,
        p1: View?,
        p2: Int,
        p3: Long
      ) {
        val selectedProvider: ZeroBuyProviders = p0?.selectedItem as ZeroBuyProviders
        // Choosing the placeholder, whose code is empty, leaves the product spinner as it was.
        if (selectedProvider.providerCode.isNotEmpty()) {
          val prodAdapter: BuyProductAdapter
          val filteredProds = mutableListOf<ZeroBuyProductItem>()

          for (t in buyItems) {
            // Prefix matching on providerCode keeps only this provider's items from the already
            // type-filtered buyItems.
            if (t.buyProductItemId.startsWith(selectedProvider.providerCode)) filteredProds.add(t)
          }
          Collections.sort(filteredProds) { data1, data2 ->
            data1?.name!!.compareTo(
              data2!!.name
            )
          }
          prodAdapter = BuyProductAdapter(
            activity!!,
            R.layout.layout_custom_spinner,
            filteredProds
          )
          // With a stored item, its product is preselected, or position 0 if it is not found.
          // Without a stored item, a list of exactly two items selects the second and any other
          // size selects the first.
          var pos1 = 0
          // when editing an existing item, preselect its product
          if (finalBi!=null){
            val storedProductItemId = finalBi.buyItem.buyProductItemId
            for(i in 0 until filteredProds.size){
              if (filteredProds[i].buyProductItemId == storedProductItemId) {
                pos1 = i
                break
              }
            }
          } else if (filteredProds.size == 2) pos1 = 1


          // A new adapter is set on each provider choice, replacing the previous product list.
          productItems.adapter = prodAdapter
          productItems.setPopupBackgroundResource(R.drawable.spinner_popup_background)
          productItems.setSelection(pos1)
        }
      }

      override fun onNothingSelected(p0: AdapterView<*>?) {

      }
    }

    //-----------------------------------------------------------

    productItems.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
      override fun onItemSelected(
        p0: AdapterView<*>?,
        p1: View?,
        p2: Int,
        p3: Long
      ) {
        val selectedProduct: BuyProductItem = p0?.selectedItem as BuyProductItem
        //show the amount field, read-only
        val amountLayout1 = view.findViewById<View>(R.id.amount_layout)
        amountLayout1.visibility = View.VISIBLE
        // The amount comes only from the product, so the field is shown but cannot be edited.
        amount.isEnabled = false
        // set the amount if amount item >0
        val localeAm: Locale = Locale.getDefault()
        // Same locale rule as the number formatter above: en-ZA for idd 27, otherwise the device
        // locale.
        val localeAmUsed = if (AccountsActivity.loggedInUser.idd == 27) Locale("en", "ZA") else localeAm
        val decFormatAmountB = NumberFormat.getCurrencyInstance(localeAmUsed)
        decFormatAmountB.maximumFractionDigits = 2
        decFormatAmountB.minimumFractionDigits = 2
        // FLOOR drops digits beyond two decimals instead of rounding them, so 12.349 shows as
        // 12.34.
        decFormatAmountB.roundingMode = RoundingMode.FLOOR
        decFormatAmountB.minimumIntegerDigits = 1

        // A product with a zero or negative amount leaves the field empty, and the watcher passes
        // that empty text on too.
        if (selectedProduct.amount > BigDecimal.ZERO){
          // Commas become dots and spaces are removed before display, so a decimal comma from the
          // locale is shown as a dot.
          amount.setText(decFormatAmountB.format(selectedProduct.amount).replace(",", "."). replace(" ",""))

        } else {
          amount.setText("")
        }
      }

      override fun onNothingSelected(p0: AdapterView<*>?) {
      }

    }


    amount.addTextChangedListener(object : TextWatcher{
      override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
      }

      override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        //here we update the main variable
        try {
          // Every change, including text set by the product listener, is mirrored into
          // AddBuyItemActivity.scheduleAmount; any exception from that call is ignored.
          AddBuyItemActivity.scheduleAmount.setText(p0)
        } catch (e : Exception){

        }

      }

      override fun afterTextChanged(p0: Editable?) {
      }

    })

    cellNumber.addTextChangedListener(object : TextWatcher{
      override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
      }

      override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
      }

      override fun afterTextChanged(p0: Editable?) {
        var cn = p0.toString()
        cn = cn.replace("\\s".toRegex(), "")
      }

    })
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // The cast throws ClassCastException for any other host activity; parentActivity later
    // supplies the content resolver for reading the picked contact.
    parentActivity = context as AddBuyItemActivity
  }

  /**
   * Reorders the launcher callback's arguments into the order that activityResult takes.
   */
  private fun newOnActivityResult(
    intent: Intent?,
    resultCode: Int,
    requestCode: Int
  ) {
    activityResult(requestCode, resultCode, intent)
  }

  private fun activityResult(
    requestCode: Int,
    resultCode: Int,
    intent: Intent?
  ) {
    // Results other than RESULT_OK, such as a cancelled pick, are ignored; with RESULT_OK, both
    // the intent and its data Uri must be non-null.
    if (resultCode == Activity.RESULT_OK) {
      val cellUri = intent!!.data
      if (requestCode == PICK_CELL) {
        // query the picked contact's number and name
        val projection = arrayOf(
          ContactsContract.CommonDataKinds.Phone.NUMBER,
          ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
        )
        // Queries the picked phone row for its number and display name, and only the first row is
        // read.
        val cursor: Cursor? =
          parentActivity.contentResolver.query(cellUri!!, projection, null, null, null)
        if (cursor != null && cursor.moveToFirst()) {
          val numberColumn: Int = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
          val nameColumn: Int =
            cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
          val cell = cursor.getString(numberColumn)
          //normalise the number and remove whitespaces
          val c2 = normalizeNumber(cell)
          // Setting the text fires the cellNumber watchers just as a typed change would.
          cellNumber.setText(c2.replace("\\s".toRegex(), ""))
        }
        cursor!!.close()
      }
    }
  }

  //region CELL NUMBER NORMALISATION
  private fun normalizeNumber(p: String): String {
    // Keeps only the digits, strips a leading 27 and prepends a 0 when it is missing. For example,
    // +27 82 123 4567 gives the digits 27821234567, then 821234567, then 0821234567. A number that
    // already starts with 0 keeps its digits unchanged.
    val idd = 27.toString()
    //first we split the string into single characters, dropping the first entry
    var split = arrayOf<String>()
    if (p.isNotEmpty()) {
      split = Arrays.copyOfRange(Pattern.compile("").split(p), 1, Pattern.compile("").split(p).size)
    }
    val mc = StringBuilder()
    for (s in split) {
      // Characters that are not digits, such as +, spaces, dashes and brackets, are dropped.
      if (TextUtils.isDigitsOnly(s)) {
        mc.append(s)
      }
    }
    var afterClean = mc.toString()
    if (afterClean.startsWith(idd)) {
      afterClean = afterClean.substring(idd.length, afterClean.length)
    }
    // An input with no digits comes out as 0.
    if (!afterClean.startsWith("0")) {
      afterClean = "0$afterClean"
    }
    return afterClean
  }
  //endregion

  private lateinit var parentActivity: AddBuyItemActivity

  private lateinit var cellNumber:EditText
  // list of countries
  private lateinit var countries: MutableList<TypeOfCountry>

  private lateinit var phoneCountry: Spinner
  private lateinit var provider : Spinner
  private lateinit var productItems: Spinner
  private lateinit var amount: EditText

  private var supportStaffList: ListView? = null
}
