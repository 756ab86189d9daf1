/*
 * Registration page that collects a savings goal and target amount into the registration request
 * held by an activity-scoped view model. onCreateView applies the stored theme and fetches the
 * model, onViewCreated fills the spinner and field from that request before attaching listeners,
 * and every spinner pick or text change runs save(). save() writes both values back, republishes
 * the request and sets the activity's shared submit button. onPause snapshots the laid-out page to
 * a JPEG once a goal is chosen.
 */
package za.co.talderex.priviro;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import za.co.talderex.priviro.types.SharedRegisterUserViewModel;
import za.co.torbeto.phoenix.common.external.pojo.registration.RegistrationRequest;

/**
 * Registration page 4: what the customer is saving for and how much. Both go into the shared
 * registration request as they change; Next is enabled once a goal is chosen and the amount is
 * above zero (RegisterActivity checks the same before moving on). Leaving the page keeps the goal
 * as shown as the savings account's picture (savingsimage.jpg in the image folder), which
 * RegisterActivity sends with the registration.
 */
public class NewCustomerFragment4 extends Fragment {
    private static final String PARAM_CONTENT_VIEW = "content_view";
    /**
     * Index 0 is a placeholder, so a spinner position of 0 means no goal and is stored as null.
     */
    private static final String[] GOALS = {"Please select", "Emergency fund", "Holiday", "Education",
            "Vehicle", "Home", "Retirement", "Other"};

    private RegisterActivity parentActivity;
    private SharedRegisterUserViewModel model;
    private Spinner savingsGoal;
    private EditText goalAmount;

    public NewCustomerFragment4() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentActivity = (RegisterActivity) getActivity();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // Any stored value other than exactly "LIGHT", including a missing one (default "DARK"),
        // selects the dark theme; it is set before inflation so the layout uses it.
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
            requireContext().setTheme(R.style.AppTheme_Light);
        } else {
            requireContext().setTheme(R.style.AppTheme_Dark);
        }
        // Scoped to the activity rather than the fragment, so every registration page reads and
        // writes the same request.
        model = new ViewModelProvider(parentActivity).get(SharedRegisterUserViewModel.class);
        // Falls back to fragment_registercustomer_4 when the arguments carry no layout id; the
        // arguments themselves must be present.
        return inflater.inflate(getArguments().getInt(PARAM_CONTENT_VIEW, R.layout.fragment_registercustomer_4), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        savingsGoal = view.findViewById(R.id.savings_goal);
        goalAmount = view.findViewById(R.id.goal_amount);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(parentActivity, R.layout.layout_custom_spinner, GOALS);
        adapter.setDropDownViewResource(R.layout.layout_custom_spinner_dropdown);
        savingsGoal.setAdapter(adapter);

        RegistrationRequest request = model.getRequest().getValue();
        if (request.getSavingsGoal() != null) {
            // Starts at 1 so the placeholder is never matched; a stored goal missing from GOALS
            // leaves the spinner on "Please select".
            for (int i = 1; i < GOALS.length; i++) {
                if (GOALS[i].equals(request.getSavingsGoal())) {
                    savingsGoal.setSelection(i);
                }
            }
        }
        // An amount of zero or below leaves the field empty rather than showing "0.0".
        if (request.getSavingsGoalAmount() > 0) {
            goalAmount.setText(String.valueOf(request.getSavingsGoalAmount()));
        }

        savingsGoal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                save();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        goalAmount.addTextChangedListener(new ChangedWatcher(text -> save()));
    }

    @Override
    public void onPause() {
        super.onPause();
        View page = getView();
        // A zero-sized page cannot be drawn (createBitmap rejects zero width or height), and no
        // picture is kept while no goal is chosen.
        if (page == null || page.getWidth() == 0 || page.getHeight() == 0 || savingsGoal.getSelectedItemPosition() == 0) {
            return;
        }
        Bitmap picture = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(picture));
        File folder = new File(parentActivity.getFilesDir(), getResources().getString(R.string.image_folder));
        // The mkdirs result is not checked; if the folder is missing the open below fails and the
        // IOException is logged.
        folder.mkdirs();
        // Overwrites any earlier picture each time the page is left.
        try (OutputStream out = new FileOutputStream(new File(folder, "savingsimage.jpg"))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e("NewCustomerFragment4", "Savings picture not saved", e);
        }
    }

    private void save() {
        RegistrationRequest request = model.getRequest().getValue();
        int goal = savingsGoal.getSelectedItemPosition();
        // For example, position 3 stores "Education".
        request.setSavingsGoal(goal > 0 ? GOALS[goal] : null);
        double amount;
        try {
            // Empty or non-numeric text such as "abc" counts as 0, while "1500.50" gives 1500.5.
            amount = Double.parseDouble(goalAmount.getText().toString());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        request.setSavingsGoalAmount(amount);
        // Republishes the edited request so observers of the model see the change.
        model.select(request);

        // For example, "Holiday" with "0" leaves Next disabled and grey; "Holiday" with "200"
        // enables it with white text.
        boolean valid = goal > 0 && amount > 0;
        RegisterActivity.submitButton.setEnabled(valid);
        RegisterActivity.submitButton.setTextColor(ContextCompat.getColor(parentActivity,
                valid ? android.R.color.white : android.R.color.darker_gray));
    }
}
