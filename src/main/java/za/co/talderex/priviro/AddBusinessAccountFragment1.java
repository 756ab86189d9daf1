/*
 * Builds the first page of adding a business account and keeps one ZeroAddBusinessRequest current
 * as the user types and picks. The request is owned by the activity-scoped
 * SharedAddBusinessViewModel; every listener here changes it in place and then calls model.select
 * so the other pages and the activity see the change. onViewCreated first binds the text fields,
 * source pickers and deposit account from the request, then starts AddQuery. Its JSON reply is
 * parsed on the main thread and handed to fillSic, which needs sicGroups and sicIndustries to have
 * been found before the query was started.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.TypeOfBusinessIncome;
import za.co.talderex.priviro.types.ZeroAddBusinessRequest;
import za.co.torbeto.phoenix.common.global.account.dto.AccountAndBalance;
import za.co.torbeto.phoenix.common.global.business.dto.AddBusinessQueryResponse;
import za.co.torbeto.phoenix.common.global.business.dto.SICCode;
import za.co.torbeto.phoenix.common.global.business.dto.SICGrouping;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

/**
 * First page of the add-business flow (names, numbers, SIC, funds and wealth, first deposit). The
 * page writes what is typed and chosen into the shared request; the activity's validate() reads
 * the request and these views when Next is pressed. The SIC lists come from the add-business
 * query; the industries also go into the page data ("sicIndustries") for the confirmation page.
 */
public class AddBusinessAccountFragment1 extends Fragment {
    /**
     * Argument key that lets a caller swap the layout; without it onCreateView inflates the page 1
     * layout.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";

    /**
     * Shared with the activity and the other pages, so all of them see one request object.
     */
    private SharedAddBusinessViewModel model;
    private ZeroAddBusinessRequest request;
    private Spinner sicGroups, sicIndustries;
    /**
     * Set only by fillSic, before any SIC adapter exists, so the grouping listener always has
     * codes to filter.
     */
    private List<SICCode> sicCodes;

    /**
     * Callers must pass a Bundle, because getArguments() is read without a check; fromAccount
     * reads "fromAccounts" as JSON and "businessCheckMin", and fillSic writes into the same
     * bundle.
     */
    public static AddBusinessAccountFragment1 create(Bundle args) {
        AddBusinessAccountFragment1 fragment = new AddBusinessAccountFragment1();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getArguments().getInt(PARAM_CONTENT_VIEW, R.layout.fragment_addbusiness_page_1), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity rather than the fragment, so every page of the flow gets the same
        // model; getValue() needs the activity to have set the request before this page opens.
        model = new ViewModelProvider(requireActivity()).get(SharedAddBusinessViewModel.class);
        request = model.getRequest().getValue();

        // No logo chosen: an empty path (the submit and the confirmation page read the file only when it exists)
        if (request.getLogoFile() == null) request.setLogoFile("");
        // A sole owner has no company registration number
        if (BusinessType.SOLE_OWNER.equals(request.getBusinessType())) {
            view.findViewById(R.id.registrationno_label).setVisibility(View.GONE);
            view.findViewById(R.id.trading_registration_no).setVisibility(View.GONE);
        }
        // Each field starts from the request's saved value, so a page that is reopened shows what
        // was typed before.
        watch(view, R.id.registeredname_input, request.getRegisteredName());
        watch(view, R.id.trading_as_input, request.getTradingAs());
        watch(view, R.id.trading_registration_no, request.getCompanyRegistrationNumber());
        watch(view, R.id.trading_tax_number, request.getTaxNumber());
        watch(view, R.id.trading_vat_number, request.getVatNumber());
        watch(view, R.id.trading_email_address, request.getEmail());

        // The flag chooses the target: true edits the income source, false the wealth source.
        sources(view, R.id.addbusiness_1_sof_pencil, R.id.source_of_funds_grid, true);
        sources(view, R.id.addbusiness_1_sow_pencil, R.id.source_of_wealth_grid, false);

        fromAccount(view);

        sicGroups = view.findViewById(R.id.sic_groups_input);
        sicIndustries = view.findViewById(R.id.industry_sic_input);
        // Started after both spinners are found, since the reply fills them in onPostExecute.
        new AddQuery(requireActivity()).execute();
        AddBusinessAccountActivity.updateIndicators(0);
        // The shared loading mask (shown when the activity changes pages) is hidden once the page is up
        AddBusinessAccountActivity.loading_Mask.postDelayed(() -> AddBusinessAccountActivity.loading_Mask.setVisibility(View.GONE), 200);
    }

    /**
     * The field writes every change into the request; it then shows the request's value, which
     * the watcher writes back (an empty text for none).
     */
    private void watch(View view, int id, String value) {
        EditText field = view.findViewById(id);
        // The field id chooses which setter runs, so a single watcher serves all seven fields.
        field.addTextChangedListener(new ChangedWatcher(typed -> {
            // Only the stored copy is trimmed: "  Acme " is kept as "Acme" while the field still
            // shows the spaces.
            String text = typed.trim();
            if (id == R.id.registeredname_input) request.setRegisteredName(text);
            else if (id == R.id.trading_as_input) request.setTradingAs(text);
            else if (id == R.id.trading_registration_no) request.setCompanyRegistrationNumber(text);
            else if (id == R.id.trading_tax_number) request.setTaxNumber(text);
            else if (id == R.id.trading_vat_number) request.setVatNumber(text);
            else if (id == R.id.trading_email_address) request.setEmail(text);
            else if (id == R.id.input_transfer_amount) {
                try {
                    // The amount is parsed as typed: "150.5" becomes 150.5, while "", "-" or "abc"
                    // fail and are stored as zero, so the request never holds a stale amount.
                    request.setTransferAmount(new BigDecimal(text));
                } catch (NumberFormatException e) {
                    request.setTransferAmount(BigDecimal.ZERO);
                }
            }
            // Clears any error that validation set on the field as soon as the user edits it.
            field.setError(null);
            model.select(request);
        }));
        // Set after the listener is attached, so this first setText runs the watcher and writes
        // the trimmed value back into the request.
        field.setText(value);
    }

    /**
     * The pencil row opens the list of income source types; the ticked ones are kept in the
     * request as a comma-separated string and shown in the grid below.
     */
    private void sources(View view, int pencil, int grid, boolean funds) {
        GridView gridView = view.findViewById(grid);
        TextView pencilText = view.findViewById(funds ? R.id.sof_penciltext : R.id.sow_penciltext);
        TypeOfBusinessIncome[] types = TypeOfBusinessIncome.values();
        String[] names = new String[types.length];
        for (int i = 0; i < types.length; i++) names[i] = types[i].getText();
        String current = funds ? request.getIncomeSource() : request.getWealthSource();
        // "Salary,Savings" splits into two entries and an empty or null value into none. The copy
        // into an ArrayList matters because Arrays.asList has a fixed size and the OK handler
        // calls clear and add on this same list, which the grid adapter also shows.
        List<String> chosen = new ArrayList<>(TextUtils.isEmpty(current) ? new ArrayList<>() : Arrays.asList(current.split(",")));
        gridView.setAdapter(new ArrayAdapter<>(requireActivity(), R.layout.income_grid_layout, chosen));
        view.findViewById(pencil).setOnClickListener(v -> {
            // Ticks are rebuilt from chosen each time the dialog opens, so Cancel throws away any
            // ticks changed in the dialog.
            boolean[] ticked = new boolean[names.length];
            for (int i = 0; i < names.length; i++) ticked[i] = chosen.contains(names[i]);
            new AlertDialog.Builder(requireActivity())
                    .setTitle(funds ? "Source of funds" : "Source of wealth")
                    .setMultiChoiceItems(names, ticked, (dialog, which, isChecked) -> ticked[which] = isChecked)
                    .setPositiveButton("OK", (dialog, which) -> {
                        chosen.clear();
                        // The stored order follows the enum order, not the order of clicks.
                        for (int i = 0; i < names.length; i++) if (ticked[i]) chosen.add(names[i]);
                        if (funds) request.setIncomeSource(TextUtils.join(",", chosen));
                        else request.setWealthSource(TextUtils.join(",", chosen));
                        model.select(request);
                        pencilText.setError(null);
                        pencilText.setText("Tap to select");
                        ((ArrayAdapter<?>) gridView.getAdapter()).notifyDataSetChanged();
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        });
    }

    /**
     * The accounts the first deposit may come from ("Please select" first when there is a choice)
     * and the amount. The header carries the business cheque minimum as its tag; validate() holds
     * the amount against it.
     */
    private void fromAccount(View view) {
        // With no minimum passed, 0 is used and the header reads "R0.00"; a minimum of 250 reads
        // "R250.00".
        double minimum = getArguments().getDouble("businessCheckMin", 0);
        TextView header = view.findViewById(R.id.transfer_header);
        header.setText(String.format(getString(R.string.addcheck_transfertocheck_label), String.format("R%.2f", minimum)));
        // Stored as text, so validate() must parse it back; String.valueOf(250d) gives "250.0".
        header.setTag(String.valueOf(minimum));

        // The profile's accounts the add-account query allows a first deposit from
        List<AccountAndBalance> allowed = GsonHelper.customGson.fromJson(getArguments().getString("fromAccounts"),
                new TypeToken<List<AccountAndBalance>>() {}.getType());
        List<ProfileAccount> accounts = new ArrayList<>();
        // Profile order is kept; an account id that appears twice in the allowed list adds that
        // account twice.
        for (ProfileAccount account : AddBusinessAccountActivity.profileAccounts) {
            for (AccountAndBalance from : allowed) {
                if (from.getAccountId().equals(account.getAccountid())) accounts.add(account);
            }
        }
        // With exactly one allowed account there is no placeholder, so the spinner opens on it and
        // onItemSelected stores its id straight away.
        if (accounts.size() > 1) {
            ProfileAccount p = new ProfileAccount();
            p.setName("Please select");
            accounts.add(0, p);
        }
        Spinner spinner = view.findViewById(R.id.from_account);
        spinner.setAdapter(new AccountSelectAdapter(requireActivity(), R.layout.account_spinner, accounts));
        // The placeholder's null id is skipped; a saved id of 0 or less reselects nothing.
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).getAccountid() != null && accounts.get(i).getAccountid().equals(request.getAccountId())
                    && request.getAccountId() > 0) spinner.setSelection(i);
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                ProfileAccount account = (ProfileAccount) parent.getSelectedItem();
                // The placeholder has no id, so choosing it stores 0.
                request.setAccountId(account.getAccountid() == null ? 0L : account.getAccountid());
                model.select(request);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // With no saved amount the field starts at the minimum, e.g. 250 gives "250.00", which the
        // watcher then parses into the request.
        watch(view, R.id.input_transfer_amount, request.getTransferAmount() == null
                ? String.format("%.2f", minimum) : request.getTransferAmount().toPlainString());
    }

    /**
     * Fills the SIC spinners: each grouping ("min-max") offers the codes in its range; the first
     * entries are placeholders that validate() refuses.
     */
    private void fillSic(List<SICGrouping> groupings, List<SICCode> codes) {
        sicCodes = codes;
        getArguments().putString("sicIndustries", GsonHelper.customGson.toJson(codes));
        List<SICGrouping> groups = new ArrayList<>();
        // The listener below treats position 0 as this placeholder.
        groups.add(new SICGrouping("PleaseSelect", "Please select"));
        groups.addAll(groupings);
        sicGroups.setAdapter(new SICGroupsAdapter(requireActivity(), R.layout.layout_custom_spinner, groups));
        // Attached before any grouping is chosen, so each industry adapter the grouping listener
        // installs writes its selected code into the request, including the "PSELECT" placeholder
        // when no grouping is chosen.
        sicIndustries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                request.setIndustry(((SICCode) parent.getSelectedItem()).getCode());
                model.select(request);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        sicGroups.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                SICGrouping group = (SICGrouping) parent.getSelectedItem();
                List<SICCode> industries = new ArrayList<>();
                int sel = 0;
                if (position == 0) {
                    industries.add(new SICCode("PSELECT", "Please select"));
                } else {
                    // A grouping of "01-09" gives the range 1 to 9, and codes are compared as
                    // integers, so "05" falls inside it.
                    int min = Integer.parseInt(group.getGrouping().split("-")[0]);
                    int max = Integer.parseInt(group.getGrouping().split("-")[1]);
                    for (SICCode code : sicCodes) {
                        int c = Integer.parseInt(code.getCode());
                        if (c >= min && c <= max) {
                            industries.add(code);
                            // Remembers where the saved industry sits in the filtered list;
                            // otherwise the first code in the range is selected.
                            if (code.getCode().equals(request.getIndustry())) sel = industries.size() - 1;
                        }
                    }
                }
                sicIndustries.setAdapter(new SICIndustryAdapter(requireActivity(), R.layout.layout_custom_spinner, industries));
                // Selecting an entry fires the industry listener, so changing the grouping
                // replaces the request's industry with the first code in the new range unless the
                // saved code lies in it.
                sicIndustries.setSelection(sel);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // A saved draft reopens on the grouping that holds its industry
        for (int i = 1; i < groups.size() && !TextUtils.isEmpty(request.getIndustry()) && TextUtils.isDigitsOnly(request.getIndustry()); i++) {
            String[] range = groups.get(i).getGrouping().split("-");
            int industry = Integer.parseInt(request.getIndustry());
            if (industry >= Integer.parseInt(range[0]) && industry <= Integer.parseInt(range[1])) sicGroups.setSelection(i);
        }
    }

    /** The add-business query: the SIC groupings and codes a business chooses its industry from. */
    private class AddQuery extends BackgroundTask {
        /**
         * The activity passed by onViewCreated; it is used for preferences, resources and the
         * error toast.
         */
        private final Context context;

        AddQuery(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected Object startInBackground(Object... params) {
            // The base URL comes from the MAIN_URL preference or the bundled default. Its host
            // chooses the matching phoenix base URL, and an address that matches none of these is
            // used as it is.
            String url = PreferenceManager.getDefaultSharedPreferences(context).getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL));
            if (url.contains("dev02.")) {
                url = context.getResources().getString(R.string.service_phoenix_baseURL);
            } else if (url.contains("api-qa.")) {
                url = context.getResources().getString(R.string.service_phoenix_qaURL);
            } else if (url.contains("api.")) {
                url = context.getResources().getString(R.string.service_phoenix_prodURL);
            } else if (url.contains("int01.")) {
                url = context.getResources().getString(R.string.service_phoenix_intURL);
            }
            url = url + context.getResources().getString(R.string.url_business_addquery);

            // The body carries the device info and user id of AccountsActivity.loggedInUser, and
            // the call below sends AccountsActivity.accessToken as the bearer token, so the page
            // relies on the session that the accounts screen set up.
            GenericUserRequest userRequest = new GenericUserRequest();
            userRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(),
                    String.valueOf(AccountsActivity.loggedInUser.getIdd()), context));
            userRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
            StringBuilder sb = new StringBuilder();
            try {
                ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
                // The body is built before connecting so that Content-Length is its exact byte
                // count.
                byteArrayOS.write(GsonHelper.customGson.toJson(userRequest).trim().getBytes(StandardCharsets.UTF_8));
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Language", "en-US");
                conn.setRequestProperty("Content-Length", String.valueOf(byteArrayOS.size()));
                conn.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                // A timeout raises an IOException and ends up in the IO_ERROR branch.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.write(byteArrayOS.toByteArray());
                dos.flush();
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // The reply is unzipped only when the server says it is gzip, which the
                    // Accept-Encoding header allows.
                    Reader in = "gzip".equals(conn.getContentEncoding())
                            ? new InputStreamReader(new GZIPInputStream(conn.getInputStream()))
                            : new InputStreamReader(conn.getInputStream());
                    for (int c; (c = in.read()) >= 0; ) sb.append((char) c);
                    in.close();
                } else {
                    // Any status other than 200 becomes a NETWORK_ERROR response, e.g. "[404] Not
                    // Found", in the same JSON shape as a server reply.
                    AddBusinessQueryResponse response = new AddBusinessQueryResponse(ErrorCode.NETWORK_ERROR, "");
                    response.setErrorCodeMessage(String.format("[%s] %s", conn.getResponseCode(), conn.getResponseMessage()));
                    sb.append(GsonHelper.customGson.toJson(response));
                }
                conn.disconnect();
            } catch (IOException e) {
                // I/O failures are likewise turned into JSON, so onPostExecute always parses a
                // single type.
                AddBusinessQueryResponse response = new AddBusinessQueryResponse(ErrorCode.IO_ERROR, "");
                response.setErrorCodeMessage(e.getLocalizedMessage());
                sb.append(GsonHelper.customGson.toJson(response));
            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(Object result) {
            // Parsed before the isAdded check, so a reply that arrives after the user has left is
            // parsed and then dropped.
            AddBusinessQueryResponse response = GsonHelper.customGson.fromJson(result.toString(), AddBusinessQueryResponse.class);
            // fillSic and the toast need an attached fragment (requireActivity, getArguments), so
            // nothing is shown once the page is gone.
            if (!isAdded()) return;
            // The response carries the error code as an int, so it is compared with the enum's
            // ordinal.
            if (response.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                fillSic(response.getSicGroupings(), response.getSicCodes());
            } else {
                Toast.makeText(context, String.format("[%s] %s", response.getErrorCode(), response.getErrorCodeMessage()), Toast.LENGTH_LONG).show();
            }
        }
    }
}
