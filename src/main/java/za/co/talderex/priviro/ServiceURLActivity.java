/*
 * Lets the user choose which service endpoint the app talks to and stores the choice in default
 * shared preferences. onCreate themes the screen and builds a position-to-URL map from two
 * parallel string arrays. It then restores the previous selection and wires three handlers: a long
 * press that turns the custom entry into an editable field, an arrow click that saves that field,
 * and a save button that writes MAIN_URL and URL_NAME and returns to the screen named by the
 * launching intent's action. The "Custom - For Dev Only" entry gets its URL from the CUSTOM_URL
 * preference when one is stored.
 */
package za.co.talderex.priviro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;

public class ServiceURLActivity extends AppCompatActivity {

    private SharedPreferences sharedPreferences;
    /**
     * Tint for the toolbar up arrow and the save arrow, chosen per theme in onCreate.
     */
    private int colorImgTint;
    private EditText urlText;
    private Button saveMe;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        int color;
        int service_context_icon_color;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Only a stored "LIGHT" selects the light style; any other value, including a missing one,
        // falls back to dark. setTheme runs before setContentView so the style applies to the
        // inflated views.
        String theme = sharedPreferences.getString("theme", "DARK");
        if (theme.equals("LIGHT")) {
            setTheme(R.style.AppTheme_Light);
            colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            color = ContextCompat.getColor(this, R.color.colorToolbarTextLight);
            ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            service_context_icon_color = ContextCompat.getColor(this, R.color.colorPrimaryOrange);
        } else {
            setTheme(R.style.AppTheme_Dark);
            colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
            color = ContextCompat.getColor(this, R.color.colorToolbarTextDark);
            ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            service_context_icon_color = ContextCompat.getColor(this, R.color.colorPrimaryOrange);
        }

        setContentView(R.layout.layout_serviceurls);
        Toolbar toolbar;

        Spinner serviceSelector;
        EditText urlText;
        ImageView ddArrow;

        toolbar = findViewById(R.id.serviceurls_toolbar);
        serviceSelector = findViewById(R.id.service_url);
        urlText = findViewById(R.id.edit_url);
        ddArrow = findViewById(R.id.url_dd_arrow);
        saveMe = findViewById(R.id.btnSave);

        setSupportActionBar(toolbar);

        Drawable ddArrowDraw = ContextCompat.getDrawable(this, R.drawable.ic_dropdown_arrow_white);
        Drawable openArrowDraw = ContextCompat.getDrawable(this, R.drawable.ic_backopen_white);
        Drawable saveArrowDraw = ContextCompat.getDrawable(this, R.drawable.ic_arrow_forward_notail_white);
        // The drop-down arrow is tinted with the accent colour, and the up and save arrows with
        // the theme's icon colour.
        DrawableCompat.wrap(ddArrowDraw);
        DrawableCompat.setTint(ddArrowDraw, service_context_icon_color);
        DrawableCompat.wrap(openArrowDraw);
        DrawableCompat.wrap(saveArrowDraw);
        DrawableCompat.setTint(openArrowDraw, colorImgTint);
        DrawableCompat.setTint(saveArrowDraw, colorImgTint);

        ddArrow.setImageDrawable(ddArrowDraw);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(openArrowDraw);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView titleTextView;
        titleTextView = findViewById(R.id.toolbar_title);
        titleTextView.setTextColor(color);
        titleTextView.setText("Change Main URL");

        // urlList uses the same index as names, so spinner position i maps to urlList.get(i). This
        // depends on url_names and url_endpoints sharing one order, with the endpoints array at
        // least as long as names.
        SparseArray<String> urlList = new SparseArray<>();

        String[] names = getResources().getStringArray(R.array.url_names);
        String[] urls = getResources().getStringArray(R.array.url_endpoints);

        String currEP = sharedPreferences.getString("MAIN_URL", "");
        String urlName = sharedPreferences.getString("URL_NAME", "");

        for (int i = 0; i < names.length; i++) {
            // For the placeholder endpoint, a non-empty CUSTOM_URL replaces it. For example, if
            // index 4 holds the placeholder and CUSTOM_URL is stored, urlList.get(4) returns the
            // stored URL rather than the placeholder text.
            if (urls[i].equals("Custom - For Dev Only")) {
                if (sharedPreferences.getString("CUSTOM_URL", "").length() > 0) {
                    urlList.put(i, sharedPreferences.getString("CUSTOM_URL", ""));
                } else {
                    urlList.put(i, urls[i]);
                }
            } else
                urlList.put(i, urls[i]);
        }

        // The spinner shows names, not URLs, so one position identifies both the display name and
        // the mapped URL.
        ArrayAdapter<String> serviceEndpointsAdapter = new ArrayAdapter<String>(this, R.layout.layout_custom_textview, names);

        serviceEndpointsAdapter.setDropDownViewResource(R.layout.layout_custom_spinner_dropdown);

        serviceSelector.setAdapter(serviceEndpointsAdapter);

        serviceSelector.setPopupBackgroundResource(R.drawable.spinner_popup_background);
        serviceSelector.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // Each selection pads and focuses the selected view that is currently
                        // shown; views that are not TextViews are left unchanged.
                        View v = serviceSelector.getSelectedView();

                        if (v instanceof TextView) {
                            v.requestFocus();
                            ((TextView) v).setPadding(15, 0, 5, 0);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );

        // With no stored display name, the earlier choice is found by matching MAIN_URL against
        // the URL map; otherwise URL_NAME is matched against the visible names. The first match
        // wins, and with no match the spinner keeps its default position.
        if (urlName.length() == 0) {
            // Get the initial selection
            for (int i = 0; i < serviceEndpointsAdapter.getCount(); i++) {
                if (urlList.get(i).equals(currEP)) {
                    serviceSelector.setSelection(i);
                    Log.w(getClass().getSimpleName(), "(1) " + urlList.get(i));
                    Log.w(getClass().getSimpleName(), "(2) " + currEP);
                    break;
                }

            }
        } else {
            for (int i = 0; i < serviceSelector.getCount(); i++) {
                if (serviceSelector.getItemAtPosition(i).toString().equals(urlName)) {
                    serviceSelector.setSelection(i);
                    break;
                }
            }

        }


        // A long press acts only when the selected name is the custom entry. It hides the spinner,
        // shows the text field prefilled from CUSTOM_URL (or from the current map entry when none
        // is stored), and turns the arrow into a save button. Returning true consumes the long
        // press in every case.
        serviceSelector.setOnLongClickListener(view -> {
            if (serviceSelector.getSelectedItem().toString().equals("Custom - For Dev Only")) {
                ddArrow.setImageDrawable(saveArrowDraw);
                ddArrow.setScaleX(0.9f);
                ddArrow.setScaleY(0.9f);
                serviceSelector.setVisibility(View.GONE);
                urlText.setVisibility(View.VISIBLE);
                urlText.setText(sharedPreferences.getString("CUSTOM_URL", urlList.get(serviceSelector.getSelectedItemPosition())));
                urlText.requestFocus();

                // A non-empty entry is stored both in CUSTOM_URL and in the map at the selected
                // position; an empty entry leaves both unchanged. Either way the spinner comes
                // back and the listener is removed, so the arrow responds to clicks only while
                // editing.
                ddArrow.setOnClickListener(view1 -> {
                    if (!urlText.getText().toString().isEmpty()) {
                        sharedPreferences.edit()
                                .putString("CUSTOM_URL", urlText.getText().toString())
                                .apply();
                        urlList.put(serviceSelector.getSelectedItemPosition(), urlText.getText().toString());
                    }
                    urlText.setText("");
                    urlText.setVisibility(View.GONE);
                    serviceSelector.setVisibility(View.VISIBLE);
                    ddArrow.setImageDrawable(openArrowDraw);
                    ddArrow.setScaleX(0.4f);
                    ddArrow.setScaleY(0.4f);
                    ddArrow.setOnClickListener(null);
                });
            }
            return true;
        });

        // A normal entry writes its mapped URL to MAIN_URL, while the custom entry writes the
        // stored CUSTOM_URL, so text typed but not confirmed with the arrow is not saved. Both
        // branches store the displayed name as URL_NAME, and that name drives the selection on the
        // next visit.
        saveMe.setOnClickListener(view -> {

            if (!serviceSelector.getSelectedItem().toString().equals("Custom - For Dev Only")) {
                sharedPreferences.edit()
                        .putString("MAIN_URL", urlList.get(serviceSelector.getSelectedItemPosition()))
                        .putString("URL_NAME", serviceSelector.getSelectedItem().toString())
                        .apply();
            } else {
                sharedPreferences.edit()
                        .putString("MAIN_URL", sharedPreferences.getString("CUSTOM_URL", ""))
                        .putString("URL_NAME", serviceSelector.getSelectedItem().toString())
                        .apply();
            }

            // The launching intent's action chooses the return screen: "fromLogin", "fromLoginNew"
            // or "fromStartup". FLAG_ACTIVITY_SINGLE_TOP lets an instance already on top receive
            // the intent instead of a new one being created.
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (getIntent().getAction().equals("fromLogin"))
                intent.setClass(getApplicationContext(), LoginActivity.class);
            else if (getIntent().getAction().equals("fromLoginNew"))
                intent.setClass(getApplicationContext(), LoginNewActivity.class);
            else if (getIntent().getAction().equals("fromStartup"))
                intent.setClass(getApplicationContext(), StartupActivity.class);

            startActivity(intent);
            // Finishing removes this screen, so back navigation from the target does not return
            // here.
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The toolbar up button goes to back navigation, and the method returns false on every path.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement
        if (item.getItemId() == android.R.id.home) {
            Log.w("Startup", "Home selected");
            onBackPressed();
        }

        return false;
    }
}
