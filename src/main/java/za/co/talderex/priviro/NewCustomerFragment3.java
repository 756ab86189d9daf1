/*
 * Third registration page: residential address and card delivery. onViewCreated sets up five
 * spinners and two groups of four address fields, fills them once from the shared request when
 * firstLoad is set, then attaches listeners that all call save(), which writes the residential
 * address, delivery method and delivery address back into the request and republishes it. Choosing
 * pickup calls findPoints, which posts the phone's coordinates through FindPoints; on success the
 * launcher registered in onCreate opens CourierPickupActivity, and pickedUp writes the point
 * returned into the card's delivery address. The filling flag stops save() while fields are being
 * set from code.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import za.co.talderex.priviro.types.SharedRegisterUserViewModel;
import za.co.torbeto.phoenix.common.external.pojo.registration.RegistrationRequest;
import za.co.torbeto.phoenix.common.global.account.dto.Address;
import za.co.torbeto.phoenix.common.global.general.enums.AddressCategory;
import za.co.torbeto.phoenix.common.global.general.enums.AddressType;
import za.co.torbeto.phoenix.common.global.card.enums.CardDeliveryMethod;
import za.co.torbeto.phoenix.common.global.courier.pargo.dto.PargoGetPickupPointLatLngRequest;
import za.co.torbeto.phoenix.common.global.courier.pargo.dto.PargoGetPickupPointResponse;
import za.co.torbeto.phoenix.common.global.courier.pargo.dto.general.PargoPickupLocation;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * Registration page 3: the residential address and where the card goes. Address lines 1 to 4
 * are the complex or unit, street, suburb and postal code; the province comes from its spinner.
 * The card is collected at a pickup point (delivery option 1) or delivered to an address (2:
 * the residential address, 3: another address typed in below). As on the card page of a new
 * cheque account, choosing option 1 (or the map marker beside it) searches the courier's points
 * around the phone's location and opens CourierPickupActivity; the point chosen there becomes the
 * card's delivery address. Every change is copied into the shared registration request;
 * RegisterActivity validates the page when Next is pressed.
 */
public class NewCustomerFragment3 extends Fragment {
    private static final String PARAM_CONTENT_VIEW = "content_view";
    /**
     * Positions carry meaning: 0 placeholder, 1 pickup, 2 residential address, 3 another address;
     * save() and the selection listener test these indexes.
     */
    private static final String[] DELIVERY_OPTIONS = {"Please select", "Collect at a pickup point",
            "Deliver to my residential address", "Deliver to another address"};

    /**
     * Set by RegisterActivity each time the page is opened: the fields are then filled from the
     * request once.
     */
    public static boolean firstLoad = true;

    private RegisterActivity parentActivity;
    private SharedRegisterUserViewModel model;
    private Spinner resDwelling, resProvince, delOption, delType, delProvince;
    /**
     * Index 0 to 3: complex or unit, street, suburb, postal code, the order show() and copy() use.
     */
    private EditText[] resLines, delLines;
    /**
     * The spinners' item lists; show() finds selections by indexOf on these.
     */
    private List<String> provinces, dwellings;
    private View relaunchPargo;
    /** The delivery option last chosen: choosing option 1 anew starts a search. */
    private int delivery;
    /**
     * True while show() or save() set fields from code, so the watchers' calls to save() return
     * early instead of saving half-set values.
     */
    private boolean filling;
    private ActivityResultLauncher<Intent> pickupPoints;

    public NewCustomerFragment3() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, before the fragment starts, as the Activity Result API requires;
        // a cancelled pick leaves the request unchanged.
        pickupPoints = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                pickedUp((PargoPickupLocation) result.getData().getSerializableExtra("location"));
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentActivity = (RegisterActivity) getActivity();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
            requireContext().setTheme(R.style.AppTheme_Light);
        } else {
            requireContext().setTheme(R.style.AppTheme_Dark);
        }
        model = new ViewModelProvider(parentActivity).get(SharedRegisterUserViewModel.class);
        return inflater.inflate(getArguments().getInt(PARAM_CONTENT_VIEW, R.layout.fragment_registercustomer_3a), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        provinces = Arrays.asList(getResources().getStringArray(R.array.provinceVals));
        dwellings = Arrays.asList(getResources().getStringArray(R.array.typeOfDelAddresses));

        resDwelling = spinner(view, R.id.res_dwelling_option, dwellings);
        resProvince = spinner(view, R.id.res_province, provinces);
        delOption = spinner(view, R.id.cardDeliveryOption, Arrays.asList(DELIVERY_OPTIONS));
        delType = spinner(view, R.id.cardDeliveryAddressType, dwellings);
        delProvince = spinner(view, R.id.del_province, provinces);
        relaunchPargo = view.findViewById(R.id.relaunch_pargo);
        relaunchPargo.setOnClickListener(v -> findPoints());
        // Records the starting position so the spinner's first selection callback for that same
        // position does not start a search.
        delivery = delOption.getSelectedItemPosition();
        resLines = new EditText[]{view.findViewById(R.id.selected_res_address_1), view.findViewById(R.id.selected_res_address_2),
                view.findViewById(R.id.selected_res_address_3), view.findViewById(R.id.selected_res_address_4)};
        delLines = new EditText[]{view.findViewById(R.id.selected_delivery_address_1), view.findViewById(R.id.selected_delivery_address_2),
                view.findViewById(R.id.selected_delivery_address_3), view.findViewById(R.id.selected_delivery_address_4)};

        if (firstLoad) {
            RegistrationRequest request = model.getRequest().getValue();
            filling = true;
            // The request is taken to exist here; the card's delivery fields are filled only when
            // it already has a card.
            show(request.getAddress(), resLines, resDwelling, resProvince);
            if (request.getCard() != null) {
                show(request.getCard().getDeliveryAddress(), delLines, delType, delProvince);
            }
            filling = false;
            firstLoad = false;
        }

        // Every keystroke in either address saves the whole page.
        TextWatcher watcher = new ChangedWatcher(text -> save());
        for (EditText line : resLines) line.addTextChangedListener(watcher);
        for (EditText line : delLines) line.addTextChangedListener(watcher);
        AdapterView.OnItemSelectedListener selected = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Saves on every selection, including the callbacks the spinners fire once their
                // listener is set.
                save();
                // A search starts only when the option changes to 1, so the same choice reported
                // again does not reopen the picker; the view next to it, shown only under option
                // 1, repeats the search on demand.
                if (parent == delOption && position != delivery) {
                    delivery = position;
                    relaunchPargo.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
                    if (position == 1) {
                        findPoints();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        for (Spinner s : new Spinner[]{resDwelling, resProvince, delOption, delType, delProvince}) {
            s.setOnItemSelectedListener(selected);
        }
    }

    private Spinner spinner(View view, int id, List<String> items) {
        Spinner spinner = view.findViewById(id);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(parentActivity, R.layout.layout_custom_spinner, items);
        adapter.setDropDownViewResource(R.layout.layout_custom_spinner_dropdown);
        spinner.setAdapter(adapter);
        return spinner;
    }

    private void show(Address address, EditText[] lines, Spinner dwelling, Spinner province) {
        // A null address leaves the fields untouched.
        if (address == null) {
            return;
        }
        lines[0].setText(address.getComplex());
        lines[1].setText(address.getStreet());
        lines[2].setText(address.getSuburb());
        lines[3].setText(address.getCode());
        // A null or unknown province gives -1, which max turns into 0, the placeholder; e.g. a
        // province missing from provinceVals shows "Please select"-style position 0.
        int at = address.getProvince() == null ? -1 : provinces.indexOf(address.getProvince());
        province.setSelection(Math.max(at, 0));
        // The dwelling spinner is matched on the category's display text.
        at = address.getTypeOf() == null ? -1 : dwellings.indexOf(address.getTypeOf().getText());
        dwelling.setSelection(Math.max(at, 0));
    }

    private void save() {
        if (filling) {
            return;
        }
        RegistrationRequest request = model.getRequest().getValue();
        // The residential address is created on first save.
        if (request.getAddress() == null) {
            request.setAddress(new Address());
        }
        copy(resLines, resDwelling, resProvince, request.getAddress());

        // Without a card only the residential address is saved.
        if (request.getCard() == null) {
            model.select(request);
            return;
        }
        Address delivery = request.getCard().getDeliveryAddress();
        if (delivery == null) {
            delivery = new Address();
            request.getCard().setDeliveryAddress(delivery);
        }
        int option = delOption.getSelectedItemPosition();
        // As on the card page of a new cheque account: collected is PICKUP, delivered is METRO.
        // The placeholder keeps a method chosen earlier; with none chosen yet it stands for NONE.
        if (option > 0 || request.getCard().getCardDeliveryMethod() == null) {
            request.getCard().setCardDeliveryMethod(option == 1 ? CardDeliveryMethod.PICKUP
                    : option > 1 ? CardDeliveryMethod.METRO : CardDeliveryMethod.NONE);
        }
        if (option == 2) {
            // Delivered home: the residential address is the delivery address.
            filling = true;
            for (int i = 0; i < 4; i++) {
                delLines[i].setText(resLines[i].getText());
            }
            // Mirrored by position, which works because both pairs of spinners share the same item
            // lists.
            delProvince.setSelection(resProvince.getSelectedItemPosition());
            delType.setSelection(resDwelling.getSelectedItemPosition());
            filling = false;
        }
        // Options 2 and 3 take the delivery address from the fields and drop any pickup point
        // code; option 1 leaves the address as pickedUp wrote it.
        if (option > 1) {
            copy(delLines, delType, delProvince, delivery);
            delivery.setPargoPointCode(null);
        }
        // Republished so observers of the request see the change.
        model.select(request);
    }

    private void copy(EditText[] lines, Spinner dwelling, Spinner province, Address address) {
        address.setComplex(lines[0].getText().toString().trim());
        address.setStreet(lines[1].getText().toString().trim());
        address.setSuburb(lines[2].getText().toString().trim());
        address.setCode(lines[3].getText().toString().trim());
        // Position 0 is the placeholder and stores no province.
        address.setProvince(province.getSelectedItemPosition() > 0 ? province.getSelectedItem().toString() : null);
        address.setTypeOf(AddressCategory.fromString(dwelling.getSelectedItem().toString()));
    }

    /**
     * Searches the courier's pickup points around the phone's location (the typed address has no
     * coordinates); FindPoints opens CourierPickupActivity with them.
     */
    private void findPoints() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parentActivity);
        new LocationHelper(parentActivity); // get current location
        PargoGetPickupPointLatLngRequest search = new PargoGetPickupPointLatLngRequest();
        // Phone number and dialling code come from preferences, defaulting to empty and 27.
        search.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(sharedPreferences.getString("CELL_NUMBER", ""),
                sharedPreferences.getString("IDD", "27"), parentActivity));
        // The search uses the coordinates carried in the device info.
        search.setLatitude(BigDecimal.valueOf(search.getDeviceInfo().getLatitude()));
        search.setLongitude(BigDecimal.valueOf(search.getDeviceInfo().getLongitude()));
        // First marker found picks the matching service URL; otherwise the stored URL is used as
        // it is.
        String url = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
        if (url.contains("dev02.")) {
            url = getResources().getString(R.string.service_phoenix_baseURL);
        } else if (url.contains("api-qa.")) {
            url = getResources().getString(R.string.service_phoenix_qaURL);
        } else if (url.contains("api.")) {
            url = getResources().getString(R.string.service_phoenix_prodURL);
        } else if (url.contains("int01.")) {
            url = getResources().getString(R.string.service_phoenix_intURL);
        }
        new FindPoints(parentActivity, search).execute(url + getResources().getString(R.string.url_register_getpargopoints));
    }

    /**
     * The chosen point is where the card goes: its code, name, address and coordinates, as the
     * card page of a new cheque account takes them.
     */
    private void pickedUp(PargoPickupLocation point) {
        RegistrationRequest request = model.getRequest().getValue();
        // Takes the card and its delivery address to exist; save() creates the address whenever a
        // card is present.
        Address delivery = request.getCard().getDeliveryAddress();
        delivery.setAddressType(AddressType.DELIVERY);
        // A pickup point is stored as a DELIVERY address of category COMPOUND.
        delivery.setTypeOf(AddressCategory.COMPOUND);
        delivery.setPargoPointCode(point.getPargoPointCode());
        delivery.setComplex(point.getStoreName());
        delivery.setStreet(point.getAddress1());
        delivery.setSuburb(point.getAddress2());
        delivery.setCode(point.getpostalcode());
        delivery.setProvince(point.getProvince());
        delivery.setLatitude(point.getLatitude().doubleValue());
        delivery.setLongitude(point.getLongitude().doubleValue());
        // The method becomes PICKUP whatever the spinner last set.
        request.getCard().setCardDeliveryMethod(CardDeliveryMethod.PICKUP);
        model.select(request);
    }

    /**
     * Posts the search to params[0]; on success opens CourierPickupActivity with the raw response
     * and the searched coordinates, otherwise shows the error.
     */
    private class FindPoints extends BackgroundTask {
        private final PargoGetPickupPointLatLngRequest search;

        FindPoints(Context context, PargoGetPickupPointLatLngRequest search) {
            super(context);
            this.search = search;
        }

        @Override
        protected Object startInBackground(Object... params) {
            // The body is the search as JSON; no Authorization header is sent.
            Request request = new Request.Builder().url(params[0].toString())
                    .header("Content-Type", "application/json; charset=UTF-8")
                    .post(RequestBody.create(GsonHelper.customGson.toJson(search).getBytes()))
                    .build();
            // The response is closed by try-with-resources after its whole body is read as a
            // string, whatever the HTTP status.
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                return response.body().string();
            } catch (IOException e) {
                // Returned rather than thrown so onPostExecute can show the message on the main
                // thread.
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result instanceof IOException) {
                Toast.makeText(parentActivity, ((IOException) result).getLocalizedMessage(), Toast.LENGTH_LONG).show();
                return;
            }
            PargoGetPickupPointResponse found = GsonHelper.customGson.fromJson(result.toString(), PargoGetPickupPointResponse.class);
            // Success is judged against SUCCESS's ordinal.
            if (found.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                // Passes the raw JSON reply on unparsed, together with the coordinates that were
                // searched.
                pickupPoints.launch(new Intent(parentActivity, CourierPickupActivity.class)
                        .putExtra("response", result.toString())
                        .putExtra("latitude", search.getLatitude().doubleValue())
                        .putExtra("longitude", search.getLongitude().doubleValue()));
            } else {
                Toast.makeText(parentActivity, String.format("Error %s %s", found.getErrorCode(), found.getErrorCodeMessage()),
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
