/*
 * Collects a child's details (South African ID number, names, title, nationality, passport number
 * and expiry, and one identity document image) into an AddChildRequest shared through an
 * activity-scoped view model. Each field change writes into that same request object and then
 * calls model.select(request) to republish it. Touching the attach icon launches a camera
 * activity. Its result decides whether the passport fields show, and loads the saved image from
 * the app's image folder into the request. onAttach must run first, because it sets the static
 * activity and fragment references and the request that every later handler and the static
 * resumeMe rely on.
 */
package za.co.talderex.priviro;

import static android.app.Activity.RESULT_OK;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import za.co.talderex.priviro.types.RegistrationDocument;
import za.co.talderex.priviro.types.SharedAddChildViewModel;
import za.co.talderex.priviro.types.TypeOfCountry;
import za.co.torbeto.phoenix.common.external.pojo.registration.AddChildRequest;
import za.co.torbeto.phoenix.common.external.pojo.registration.RegistrationDocuments;
import za.co.torbeto.phoenix.common.global.customer.enums.DocumentType;
import za.co.torbeto.phoenix.common.global.general.enums.Title;

public class AddChildFragment extends Fragment implements View.OnClickListener{

    /**
     * Set in onAttach and read by the static resumeMe and by createFile, so both need an attached
     * fragment first.
     */
    private static AddChildActivity parentActivity;
    /**
     * Assigned in both newInstance and onAttach; resumeMe reaches request and model through it, so
     * it points at the most recently attached instance.
     */
    private static AddChildFragment thisFragment;

    private int disableColor;
    /**
     * Tint applied to the dropdown-arrow and attach-clip icons; chosen in onCreateView from the
     * "theme" preference.
     */
    private int textColor;
    private Spinner nationality, title;
    private Spinner documentType;
    private SharedPreferences sharedPreferences;
    private TextView expiryDateLabel, passportLabel;
    private EditText expiryDate, passportNumber, idNumber, surname, fullNames;
    private String TAG = "INVITECHILD";
    private RecyclerView.LayoutManager attachLayoutManager;
    /**
     * Static, like the list, adapter and button below, so the static resumeMe can rebuild the
     * attachment list without an instance.
     */
    private static RecyclerView attachmentsView;
    private static List<RegistrationDocument> idDocuments;
    private static RegisterIDDocumentAdapter attachmentsAdapter;
    private static Button submitButton;

    private final int ATTACH_ID = 2000;
    private int requestId = -1;
    /**
     * Scoped to the host activity in onAttach, so every fragment of that activity sees the same
     * request data.
     */
    private SharedAddChildViewModel model;
    /**
     * The object returned by the model at attach time; every setter call mutates it in place and
     * model.select republishes it.
     */
    private AddChildRequest request;
    private DatePickerDialog expireDatePickerDialog;

    private Bundle args;
    /**
     * Argument key holding the layout resource id that onCreateView inflates.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";
    ActivityResultLauncher<Intent> mStartForResult;

    /**
     * The args passed here must include PARAM_CONTENT_VIEW, or onCreateView reads 0 and inflation
     * fails.
     */
    public static AddChildFragment newInstance(Bundle args) {
        thisFragment = new AddChildFragment();
        thisFragment.setArguments(args);
        return thisFragment;
    }

    public AddChildFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // AddChildActivity.
        parentActivity = (AddChildActivity) context;
        thisFragment = this;
        model = new ViewModelProvider(parentActivity).get(SharedAddChildViewModel.class);
        // Handlers later call setters on this without a null check, so the model must already hold
        // a request when the fragment attaches.
        request = model.getData().getValue();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parentActivity);
        args = getArguments();

        // Only an exact "LIGHT" value picks the first branch; a missing preference defaults to
        // "DARK". The two branches differ only in textColor.
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
            disableColor = ContextCompat.getColor(getActivity(), R.color.colorToolbarIconsLight);
            textColor = ContextCompat.getColor(getActivity(), R.color.colorToolbarIconsLight);
        } else {
            disableColor = ContextCompat.getColor(getActivity(), R.color.colorToolbarIconsLight);
            textColor = ContextCompat.getColor(getActivity(), R.color.colorEditTextTextLight);
        }

        int resourceId = args.getInt(PARAM_CONTENT_VIEW);

        // Registered during onCreateView, before the fragment starts, as the activity result API
        // requires. The callback turns a camera result into the single attached document.
        mStartForResult = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                (result) -> {
                    if (result.getResultCode() == RESULT_OK) {

                        int ocrresult = result.getResultCode();

                        if (ocrresult == RESULT_OK) {

                            // Only results carrying the same action string that the attach-clip
                            // touch handler puts on its launch intent are handled; any other
                            // result is ignored.
                            if(result.getData().getAction().equalsIgnoreCase("za.co.torbeto.childid")) {

                                Log.d(TAG, "Adding document to recyclerView");
                                // A fresh list each time, so a new capture replaces any earlier
                                // attachment rather than adding to it.
                                idDocuments = new ArrayList<>();

                                // The request's document list is replaced by this one-element
                                // list, not appended to.
                                List<RegistrationDocuments> registrationDocuments = new ArrayList<>();
                                RegistrationDocuments docs = new RegistrationDocuments();

                                RegistrationDocument document = new RegistrationDocument();
                                // The camera activity reports the document type as a serializable
                                // DocumentType in the "file" extra.
                                document.setDocumentType((DocumentType) result.getData().getSerializableExtra("file"));


                                docs.setDocumentType(document.getDocumentType());

                                // A passport reveals the passport number and expiry fields with
                                // their underlines; any other type hides them and is stored as a
                                // birth certificate.
                                if (document.getDocumentType().equals(DocumentType.PASSPORT)) {
                                    passportNumber.setVisibility(View.VISIBLE);
                                    expiryDate.setVisibility(View.VISIBLE);
                                    passportLabel.setVisibility(View.VISIBLE);
                                    expiryDateLabel.setVisibility(View.VISIBLE);

                                    thisFragment.getView().findViewById(R.id.passportnumber_line).setVisibility(View.VISIBLE);
                                    thisFragment.getView().findViewById(R.id.expirydate_line).setVisibility(View.VISIBLE);

                                    document.setFilename("passport.jpg");
                                    if (result.getData().hasExtra("passportNo")) {
                                        // setText fires the passportNumber validator watcher,
                                        // which copies the number into the request.
                                        passportNumber.setText(result.getData().getStringExtra("passportNo"));
                                    }
                                    if (result.getData().hasExtra("expiryDate")) {
                                        // The expiry arrives as epoch milliseconds and is shown
                                        // using the date_format pattern. Setting the text fires
                                        // the expiryDate watcher, which parses it back and sets
                                        // the request's passport expiry; docs also keeps it as the
                                        // document expiry.
                                        SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.date_format), new Locale("EN", "ZA"));
                                        long expiryMillis = result.getData().getLongExtra("expiryDate", 0);
                                        Date expiry = new Date(expiryMillis);
                                        expiryDate.setText(sdf.format(expiry));
                                        docs.setIdDocumentExpiry(expiry);
                                    }
                                } else {
                                    // Clearing the text fires the validator, so the request's
                                    // passport number also becomes empty.
                                    passportNumber.setText("");
                                    passportNumber.setVisibility(View.GONE);
                                    expiryDate.setVisibility(View.GONE);
                                    passportLabel.setVisibility(View.GONE);
                                    expiryDateLabel.setVisibility(View.GONE);

                                    // The underlines go INVISIBLE rather than GONE, so they keep
                                    // their layout space while the fields themselves collapse.
                                    thisFragment.getView().findViewById(R.id.passportnumber_line).setVisibility(View.INVISIBLE);
                                    thisFragment.getView().findViewById(R.id.expirydate_line).setVisibility(View.INVISIBLE);

                                    document.setFilename("birth_certificate.jpg");
                                }

                                try {
                                    // Resolves the image by its fixed name in the app's image
                                    // folder. If the file is missing, readFile throws, the catch
                                    // below logs it, and the request keeps its previous documents.
                                    File imageFile = createFile(document.getFilename());
                                    document.setContent(readFile(imageFile));

                                    docs.setContent(document.getContent());
                                    registrationDocuments.add(docs);
                                    // Documents are written only after the image bytes were read,
                                    // so the request never holds a document without content.
                                    request.setRegistrationDocuments(registrationDocuments);
                                    model.select(request);

                                    idDocuments.add(document);

                                    // A new adapter is built over the new list instead of
                                    // notifying the old one, because idDocuments was replaced
                                    // above.
                                    attachmentsAdapter = new RegisterIDDocumentAdapter(parentActivity, idDocuments);
                                    attachmentsView.setLayoutManager(attachLayoutManager);
                                    attachmentsView.setAdapter(attachmentsAdapter);
                                    attachmentsView.setHasFixedSize(true);
                                    attachmentsView.invalidate();

                                    // With the one document just added, the "Required" note is
                                    // hidden.
                                    if (!idDocuments.isEmpty()) {
                                        thisFragment.getView().findViewById(R.id.idattach_note).setVisibility(View.GONE);
                                    } else {
                                        thisFragment.getView().findViewById(R.id.idattach_note).setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
        );

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(resourceId,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        idNumber = view.findViewById(R.id.rsa_idNo);
        title = view.findViewById(R.id.title);
        surname = view.findViewById(R.id.surname);
        fullNames= view.findViewById(R.id.fullNames);
        nationality = view.findViewById(R.id.countryofbirth);
        expiryDateLabel = view.findViewById(R.id.label_for_expirydate);
        passportLabel = view.findViewById(R.id.label_for_passportnumber);
        expiryDate = view.findViewById(R.id.expirydate);
        passportNumber = view.findViewById(R.id.passportnumber);
        attachmentsView = view.findViewById(R.id.idAttachmentView);
        // Looked up in the activity's layout, not the fragment's view.
        submitButton = parentActivity.findViewById(R.id.submit_btn);

        // Attachments scroll horizontally.
        attachLayoutManager = new LinearLayoutManager(parentActivity, LinearLayoutManager.HORIZONTAL, false);

        WebView invite_tnc = view.findViewById(R.id.invite_tnc);

        Drawable dropDownArrow = ContextCompat.getDrawable(parentActivity, R.drawable.ic_dropdown_arrow_white);
        Drawable clip = ContextCompat.getDrawable(parentActivity, R.drawable.ic_add);

        // Starts empty, so the "Required" note shows until a capture arrives or onResume restores
        // a document from the request.
        idDocuments = new ArrayList<>();
        attachmentsAdapter = new RegisterIDDocumentAdapter(parentActivity, idDocuments);
        attachmentsView.setLayoutManager(attachLayoutManager);
        attachmentsView.setAdapter(attachmentsAdapter);
        attachmentsView.setHasFixedSize(true);
        attachmentsView.invalidate();

        if (!idDocuments.isEmpty()) {
            view.findViewById(R.id.idattach_note).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.idattach_note).setVisibility(View.VISIBLE);
        }

        // Title is not user-editable; the ID watcher selects it from the gender digit.
        title.setEnabled(false);

        DrawableCompat.wrap(dropDownArrow);
        DrawableCompat.wrap(clip);

        // Both icons take textColor, so they follow the theme chosen in onCreateView.
        DrawableCompat.setTint(dropDownArrow, textColor);
        DrawableCompat.setTint(clip, textColor);

        TextView label_for_attachments = view.findViewById(R.id.idattach_note);
        label_for_attachments.setText("Required");

        ImageView dd_arrow = view.findViewById(R.id.title_dd_arrow);
        dd_arrow.setImageDrawable(dropDownArrow);
        // Hidden because the title spinner is disabled.
        dd_arrow.setVisibility(View.GONE);

        ImageView dd_arrow2 = view.findViewById(R.id.countryofbirth_dd_arrow);
        dd_arrow2.setImageDrawable(dropDownArrow);

        ImageView attachClip = view.findViewById(R.id.attach_clip);
        attachClip.setImageDrawable(clip);
        // The ID is checked only to flag an error; the camera still launches. It fires on
        // ACTION_DOWN only, so one touch gesture starts one launch. Returning false leaves the
        // event unconsumed.
        attachClip.setOnTouchListener((v, event) -> {
            Log.e(TAG, "TOUCHED!!!");
            if (!isValidIDNumber(idNumber.getText().toString())) {
                idNumber.setError("Invalid");
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The action string set here is what the result callback matches on; the typed
                // names and ID number travel as extras.
                Intent snap = new Intent(parentActivity, NewCameraXActivity.class).setAction("za.co.torbeto.childid")
                        .putExtra("name", fullNames.getText().toString())
                        .putExtra("surname", surname.getText().toString())
                        .putExtra("idnumber", idNumber.getText().toString());

                requestId = ATTACH_ID;
                mStartForResult.launch(snap);
            }
            return false;
        });

        // Backed by Title.values(), so a title's spinner position equals its index in that array,
        // which the ID watcher relies on.
        ArrayAdapter<Title> titleAdapter = new ArrayAdapter<>(parentActivity, R.layout.layout_custom_textview, Title.values());
        titleAdapter.setDropDownViewResource(R.layout.layout_custom_spinner_dropdown);
        title.setAdapter(titleAdapter);
        title.setPopupBackgroundResource(R.drawable.spinner_popup_background);

        // Declared here so the ID watcher below can capture it. It is filled from locales further
        // down, and the same list backs the nationality adapter.
        ArrayList<String> loc_countries = new ArrayList<>();

        // Terms are HTML from a string resource, loaded with no base URL.
        invite_tnc.loadDataWithBaseURL(null, getResources().getString(R.string.addchild_terms), "text/html", "utf-8", null);
        idNumber.setOnFocusChangeListener((v, hasFocus) -> {
            // Validated only when focus leaves a non-empty field, so an empty ID shows no error.
            if (!hasFocus) {
                if (!idNumber.getText().toString().isEmpty())
                    if (!isValidIDNumber(idNumber.getText().toString())) {
                        idNumber.setError("Invalid");
                    }
            }
        });

        invite_tnc.setBackgroundColor(ContextCompat.getColor(parentActivity, android.R.color.transparent));
        idNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                Log.w(TAG, "All the I's "+start+" "+before+" "+count);

                // Matches one character inserted at index 10, the 11th digit typed in order. For
                // "8001015009087" the 11th character is "0", so the citizen branch runs. Pasting
                // the whole number reports start 0 and count 13, and deleting reports before > 0,
                // so neither case triggers this branch.
                if (start == 10 && before == 0 && count == 1) {
                    Log.d(TAG, String.valueOf(s.charAt(start)));
                    if (String.valueOf(s.charAt(start)).equalsIgnoreCase("0")) {
                        Log.w(TAG, "South African citizen. Set up accordingly");
                        passportNumber.setVisibility(View.GONE);
                        expiryDate.setVisibility(View.GONE);
                        passportNumber.setText("");
                        passportLabel.setVisibility(View.GONE);
                        expiryDateLabel.setVisibility(View.GONE);

                        thisFragment.getView().findViewById(R.id.passportnumber_line).setVisibility(View.INVISIBLE);
                        thisFragment.getView().findViewById(R.id.expirydate_line).setVisibility(View.INVISIBLE);

                        // Citizens get "South Africa" preselected as nationality.
                        nationality.setSelection(loc_countries.indexOf("South Africa"));
                    } else {
                        Log.w(TAG, "Foreign national. Set up accordingly");
                        passportNumber.setVisibility(View.VISIBLE);
                        expiryDate.setVisibility(View.VISIBLE);
                        passportNumber.setText("");
                        passportLabel.setVisibility(View.VISIBLE);
                        expiryDateLabel.setVisibility(View.VISIBLE);

                        thisFragment.getView().findViewById(R.id.passportnumber_line).setVisibility(View.VISIBLE);
                        thisFragment.getView().findViewById(R.id.expirydate_line).setVisibility(View.VISIBLE);

                        LinearLayout line = thisFragment.getView().findViewById(R.id.iddoc_layout);

                        line.requestLayout();

                        // The "Please select" placeholder is inserted at index 0 only once.
                        // Because the adapter wraps loc_countries, notifyDataSetChanged makes the
                        // insertion visible. Later foreign entries just reselect the placeholder.
                        if (loc_countries.contains("Please select")) {
                            nationality.setSelection(loc_countries.indexOf("Please select"));
                        } else {
                            loc_countries.add(0, "Please select");
                            ((ArrayAdapter<?>) nationality.getAdapter()).notifyDataSetChanged();
                            nationality.setSelection(0);
                        }
                    }
                } else if (start == 6 && before == 0 && count == 1) {
                    Log.d(TAG, String.valueOf(s.charAt(start)));
                    if (Integer.parseInt(String.valueOf(s.charAt(start))) < 5) {
                        Log.w(TAG, "Girlie");
                        List<Title> titleList = Arrays.asList(Title.values());
                        title.setSelection(titleList.indexOf(Title.MISS));
                    } else {
                        List<Title> titleList = Arrays.asList(Title.values());
                        title.setSelection(titleList.indexOf(Title.MR));
                        Log.w(TAG, "Boykie");
                    }
                }
                // Runs on every edit, so the request holds the raw text even when partial or
                // invalid. The validator watcher added later stores it only once 13 valid digits
                // are present.
                request.setIdNumber(s.toString());
                model.select(request);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //DateTimePicker for expiry field
        Calendar myCalendar = Calendar.getInstance();
        // The picker opens on today's date; its callback formats the chosen date with the
        // date_format pattern.
        SimpleDateFormat dateFormat = new SimpleDateFormat(getResources().getString(R.string.date_format), Locale.US);
        expireDatePickerDialog = new DatePickerDialog(parentActivity, (view1, year, month, dayOfMonth) -> {
            Calendar newDate = Calendar.getInstance();
            newDate.set(year, month, dayOfMonth);
            // setText also fires the expiryDate validator, which reparses the text and sets the
            // same expiry again.
            expiryDate.setText(dateFormat.format(newDate.getTime()));
            expiryDate.setError(null);
            // The Calendar keeps the current time of day; only year, month and day are replaced.
            request.setPassportExpiryDate(newDate.getTime());
            model.select(request);
        }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));

        expiryDate.setVisibility(View.GONE);
        // TYPE_NULL stops the soft keyboard, so the date picker, opened on click or on focus, is
        // the way to enter a date.
        expiryDate.setInputType(InputType.TYPE_NULL);
        expiryDate.setOnClickListener(v -> expireDatePickerDialog.show());
        expiryDate.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                expireDatePickerDialog.show();
            }
        });

        // Passport fields start hidden and appear only for foreign IDs or passport captures.
        passportNumber.setVisibility(View.GONE);
        passportLabel.setVisibility(View.GONE);

        expiryDateLabel.setVisibility(View.GONE);
        view.findViewById(R.id.passportnumber_line).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.expirydate_line).setVisibility(View.INVISIBLE);

        // Three parallel resource arrays share index i, so they must be the same length. Each code
        // must parse as an integer, or parseInt throws.
        String[] countries = getResources().getStringArray(R.array.countries);
        TypedArray flags = getResources().obtainTypedArray(R.array.country_flags);
        String[] codes = getResources().getStringArray(R.array.country_idds);

        List<TypeOfCountry> countryList = new ArrayList<>();

        for (int i = 0; i < countries.length; i++) {
            TypeOfCountry country = new TypeOfCountry();
            country.setCountryText(countries[i]);
            country.setFlagResourceID(flags.getResourceId(i, 0));
            country.setIdd(Integer.parseInt(codes[i]));
            countryList.add(country);

            int iDD = country.getIdd();
        }

        // Collects every non-blank display country name from the device's available locales.
        for (Locale loc : Locale.getAvailableLocales()) {
            String currentCountry = loc.getDisplayCountry();
            if (currentCountry.trim().length() > 0 && !countryList.contains(currentCountry)) {
                loc_countries.add(currentCountry);
            }
        }

        // Many locales share a country, so a HashSet removes duplicates. The list is sorted
        // afterwards because the set loses order.
        HashSet<String> tmpSet = new HashSet<>();
        tmpSet.addAll(loc_countries);
        loc_countries.clear();
        loc_countries.addAll(tmpSet);
        Collections.sort(loc_countries);

        // The adapter wraps loc_countries itself rather than a copy, which is what lets the ID
        // watcher insert the placeholder later.
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(parentActivity, R.layout.layout_custom_textview, loc_countries);
        countryAdapter.setDropDownViewResource(R.layout.layout_custom_spinner_dropdown);
        nationality.setAdapter(countryAdapter);
        nationality.setPopupBackgroundResource(R.drawable.spinner_popup_background);
        // Defaults to "South Africa"; indexOf gives -1 if no locale reports that name.
        nationality.setSelection(loc_countries.indexOf("South Africa"));

        //Listen for changes in the edit text fields
        idNumber.addTextChangedListener(new validator(idNumber));
        surname.addTextChangedListener(new validator(surname));
        fullNames.addTextChangedListener(new validator(fullNames));
        passportNumber.addTextChangedListener(new validator(passportNumber));
        expiryDate.addTextChangedListener(new validator(expiryDate));

        nationality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting the placeholder leaves the request's previous nationality unchanged.
                if (!parent.getItemAtPosition(position).toString().equalsIgnoreCase("Please select")) {
                    request.setNationality(parent.getItemAtPosition(position).toString());
                    model.select(request);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        title.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the enum's string form as the title.
                request.setTitle(parent.getSelectedItem().toString());
                model.select(request);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * onViewCreated resets the attachment list to empty, so this rebuilds it from the request's
     * first document, for example after the view is recreated. Only element 0 is read, and
     * passport visibility follows its type.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (request.getRegistrationDocuments() != null) {
            if (!request.getRegistrationDocuments().isEmpty()) {
                idDocuments = new ArrayList<>();
                RegistrationDocument document = new RegistrationDocument();
                document.setDocumentType(request.getRegistrationDocuments().get(0).getDocumentType());
                document.setContent(request.getRegistrationDocuments().get(0).getContent());
                if (document.getDocumentType().equals(DocumentType.PASSPORT)) {
                    document.setFilename("passport.jpg");
                    passportNumber.setVisibility(View.VISIBLE);
                    expiryDate.setVisibility(View.VISIBLE);
                    passportLabel.setVisibility(View.VISIBLE);
                    expiryDateLabel.setVisibility(View.VISIBLE);

                    thisFragment.getView().findViewById(R.id.passportnumber_line).setVisibility(View.VISIBLE);
                    thisFragment.getView().findViewById(R.id.expirydate_line).setVisibility(View.VISIBLE);
                } else {
                    document.setFilename("birth_certificate.jpg");
                    passportNumber.setVisibility(View.GONE);
                    expiryDate.setVisibility(View.GONE);
                    passportLabel.setVisibility(View.GONE);
                    expiryDateLabel.setVisibility(View.GONE);

                    thisFragment.getView().findViewById(R.id.passportnumber_line).setVisibility(View.INVISIBLE);
                    thisFragment.getView().findViewById(R.id.expirydate_line).setVisibility(View.INVISIBLE);
                }
                idDocuments.add(document);
                attachmentsAdapter = new RegisterIDDocumentAdapter(parentActivity, idDocuments);
                attachmentsView.setLayoutManager(attachLayoutManager);
                attachmentsView.setAdapter(attachmentsAdapter);
                attachmentsView.setHasFixedSize(true);
                attachmentsView.invalidate();

                if (!idDocuments.isEmpty()) {
                    thisFragment.getView().findViewById(R.id.idattach_note).setVisibility(View.GONE);
                } else {
                    thisFragment.getView().findViewById(R.id.idattach_note).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * True only when the ID passes the check digit, surname and full names are non-empty, at least
     * one attachment is shown, and a real nationality is selected. The passport fields are not
     * checked.
     */
    private boolean validate(){
        boolean validated = false;

        validated = (isValidIDNumber(idNumber.getText().toString()) && !surname.getText().toString().isEmpty() && !fullNames.getText().toString().isEmpty()
                && attachmentsAdapter.getItemCount() > 0 && !nationality.getSelectedItem().toString().equalsIgnoreCase("Please select"));

        return validated;
    }

    /**
     * Strips whitespace, one leading "+", and the "27" prefix, then ensures a leading "0". "+27 11
     * 000 0000" becomes "+27110000000", then "27110000000", then "110000000", then "0110000000".
     * "0110000000" comes back unchanged.
     */
    private String normalizeNumber(String number) {

        String country_prefix = String.valueOf(27);

        String plusRemoved = number.replaceAll("\\s","");

        if (plusRemoved.startsWith("+")) {
            plusRemoved = plusRemoved.substring(1, plusRemoved.length());
        }

        if (plusRemoved.startsWith(country_prefix)) {
            plusRemoved = plusRemoved.substring(country_prefix.length(), plusRemoved.length());
        }

        if (!plusRemoved.startsWith("0")) {
            plusRemoved = "0"+plusRemoved;
        }

        return plusRemoved;

    }

    /**
     * Validate SA Identity Number by its check digit.
     * @param idNumber     the ID number to check
     * @return true if valid
     */
    private boolean isValidIDNumber(String idNumber) {

        Log.w(TAG, "ID Number: "+idNumber);

        boolean valid = false;

        try {

            if (!idNumber.isEmpty()) {
                // The "(?!^)" split yields one string per character.
                String[] numbers = idNumber.trim().split("(?!^)");

                Log.w(TAG, "ID Number length: "+numbers.length);

                String odd = "";
                int evens = 0;

                // Skips the final check digit. Characters at even indices 0 to 10 are summed;
                // characters at odd indices 1 to 11 are concatenated into one number.
                for (int i = 0;i < numbers.length - 1;i++){
                    Log.i(TAG, "ID digit: " + numbers[i]);

                    if(i % 2 > 0){
                        odd += numbers[i];
                    }else{
                        evens += Integer.parseInt(numbers[i]);
                    }
                }

                // Traced with "8001015009087": even positions 8,0,0,5,0,0 sum to 13. Odd positions
                // form "011098", which is 11098; doubled it is 22196, whose digits sum to 20.
                int multOdd = Integer.parseInt(odd) * 2;


                String[] multOdd_numbers = String.valueOf(multOdd).trim().split("(?!^)");

                int sigma = 0;

                for (String multOdd_number : multOdd_numbers) {
                    sigma += Integer.parseInt(multOdd_number);
                }

                String evensCheck = String.valueOf(sigma+evens);

                Log.e("IDCHECK", "evensCheck: " + evensCheck);

                // Continuing the trace: 20 + 13 = 33, dropping the first character leaves "3", and
                // 10 - 3 = 7. A result of "10" is cut to "0".
                String secondToLast = evensCheck.substring(1);
                String str = String.valueOf(10 - Integer.parseInt(secondToLast));

                if (str.length() == 2) {
                    str = str.substring(1);
                }

                Log.e("IDCHECK", "lastDigit: "+str);
                Log.e("IDCHECK", "compare with: "+numbers[numbers.length - 1]);

                // 7 equals the last digit, so the example is valid. Only this comparison decides
                // the return value.
                boolean test1 = str.equalsIgnoreCase(numbers[numbers.length - 1]);

                // Inputs shorter than 11 characters throw here or at numbers[10] before valid is
                // assigned. Any exception, including non-digits or a single-digit total, leaves
                // the result false.
                Log.e("IDCHECK", "dobi: " + idNumber.substring(0, 6));
                Log.e("IDCHECK", "ZeroGender: " + ((Integer.parseInt(numbers[6]) < 5) ? "Female" : "Male"));
                Log.e("IDCHECK", "seqNo: " + idNumber.substring(7, 10));

                boolean test2 = Integer.parseInt(numbers[10]) == 0;
                Log.e("IDCHECK", "saCit: " + test2);

                Log.e("IDCHECK", "Valid: " + test1);

                String dobFormat = getResources().getString(R.string.date_format);

                String[] dobParts = dobFormat.split("[-/]");

                Log.e(TAG, "dobFormat Length: " + dobParts.length);

                Log.e("IDCHECK", "Valid: " + test1);

                valid = test1;
           }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return valid;
    }

    private File createFile(String filename) throws Exception {
        // The folder lives under the app's internal files directory and is named by the
        // image_folder string.
        File mediaDirectory = new File(parentActivity.getFilesDir(), parentActivity.getResources().getString(R.string.image_folder));

        try {
            // The result of mkdirs is not checked; only the path is built, and the file itself is
            // not created.
            mediaDirectory.mkdirs();
            return new File(mediaDirectory, filename);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.getCause());
        }
    }

    /**
     * Reads the whole file into memory.
     */
    public byte[] readFile(File file) throws IOException {
        // Open file
        RandomAccessFile f = new RandomAccessFile(file, "r");
        byte[] b = null;
        try {
            // Get and check length
            long longlength = f.length();
            // The int cast differs from the long length only when the size exceeds
            // Integer.MAX_VALUE; for example, 3,000,000,000 bytes is rejected.
            int length = (int) longlength;
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            // Read file and return data
            b = new byte[length];
            f.readFully(b);
        } catch (Exception e){
            throw new IOException(e.getMessage());
        } finally {
            // Closes the file on both success and failure.
            f.close();
        }

        return b;
    }

    /**
     * Clears the attachment: it empties the request's document list and publishes it, deletes both
     * possible image files, and rebuilds an empty adapter so the "Required" note shows again. It
     * needs a fragment already attached, because it dereferences the static fields.
     */
    public static void resumeMe() {

        File mediaDirectory = new File(parentActivity.getFilesDir(), parentActivity.getResources().getString(R.string.image_folder));
        String[] filenames = {"passport.jpg", "birth_certificate.jpg"};

        idDocuments = new ArrayList<>();
        thisFragment.request.setRegistrationDocuments(new ArrayList<>());
        thisFragment.model.select(thisFragment.request);


        for (String name : filenames) {
            File mediaFile = new File(mediaDirectory, name);
            if (mediaFile.exists()) {
                mediaFile.delete();
            }
        }

        attachmentsAdapter = new RegisterIDDocumentAdapter(parentActivity, idDocuments);
        attachmentsView.setAdapter(attachmentsAdapter);
        attachmentsView.setHasFixedSize(true);
        attachmentsView.invalidate();

        if (!idDocuments.isEmpty()) {
            // Looked up through the activity, since this static method has no fragment view of its
            // own.
            parentActivity.findViewById(R.id.idattach_note).setVisibility(View.GONE);
        } else {
            parentActivity.findViewById(R.id.idattach_note).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * One instance per field. It dispatches on the EditText's id and copies that field's text into
     * the request.
     */
    class validator implements TextWatcher {

        EditText editText;


        validator(EditText e) {
            super();

            editText = e;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            switch (editText.getId()) {
                case R.id.rsa_idNo:
                    idNumber.setError(null);
                    // Validation waits for exactly 13 characters. A failure marks the field and
                    // keeps focus on it; the request is left to the other ID watcher.
                    if (s.length() == 13) {
                        if (isValidIDNumber(s.toString())) {
                            request.setIdNumber(s.toString());
                            model.select(request);
                        } else {
                            idNumber.setError("Invalid id");
                            idNumber.requestFocus();
                        }
                    }

                    break;

                case R.id.surname:
                    // Reads the field directly rather than s, which carries the same text.
                    request.setSurname(surname.getText().toString());
                    model.select(request);

                    break;

                case R.id.fullNames:
                    request.setName(fullNames.getText().toString());
                    model.select(request);

                    break;

                case R.id.passportnumber:
                    request.setPassportNumber(s.toString());
                    model.select(request);

                    break;

                case R.id.expirydate:

                    SimpleDateFormat dateFormat = new SimpleDateFormat(getResources().getString(R.string.date_format) , Locale.getDefault());
                    Date pDate;

                    try {
                        // Text is parsed only when its length equals the date_format pattern's
                        // length. Any other length, including an empty field, sets the expiry to
                        // the current time.
                        if (expiryDate.getText().toString().length() == getResources().getString(R.string.date_format).length()) {
                            pDate = dateFormat.parse(expiryDate.getText().toString());
                            request.setPassportExpiryDate(pDate);
                        } else {
                            pDate = new Date(System.currentTimeMillis());
                            request.setPassportExpiryDate(pDate);
                        }

                        model.select(request);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    break;

                default:
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
