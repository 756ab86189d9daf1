/*
 * Shows a themed page for adding an account to an existing entity. It applies the light or dark
 * style from the "theme" preference before inflating its layout. It then fills the toolbar with a
 * tinted back arrow, the "Add Account" heading and an "Add" confirm button. The entity's name and
 * image come from the ProfileAccount passed in the launching intent under "profileAccount". Any
 * touch or key press stamps the shared activity times on AccountsActivity and LocationService.
 */
package za.co.talderex.priviro;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;

import java.util.Map;

import za.co.talderex.priviro.types.ProfileAccount;

public class AddAccountDetailsActivity extends AppCompatActivity {

    private AddAccountDetailsActivity thisActivity;
    private SharedPreferences sharedPreferences;
    private Button submitButton;
    private ProfileAccount fromInitialAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.thisActivity = this;

        // Get shared preferences for app
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Prints every stored preference as "key: value" to standard output, one line each, after
        // a single log marker.
        Map<String,?> keys = sharedPreferences.getAll();
        Log.w("SHAREDPREF", "Listing values:::");

        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            System.out.println(entry.getKey() + ": " + entry.getValue());
        }

        // Set activities theme colour
        int bgColor = 0;
        int backgdColor = 0;
        int toolbarTextColor = 0;
        int awaitColor = 0;
        int completeColor = 0;

        String theme = this.sharedPreferences.getString("theme", "DARK");
        // setTheme must run before setContentView below, so that the inflated views take the
        // chosen style's attributes.
        if (theme.equals("LIGHT")) {
            this.setTheme(R.style.AppTheme_Light);
            bgColor = ContextCompat.getColor(this, R.color.colorFormImagesLight);
            toolbarTextColor = ContextCompat.getColor(this, R.color.colorToolbarTextLight);
            awaitColor = ContextCompat.getColor(this, R.color.colorPrimaryOrangeSemi);
            completeColor = ContextCompat.getColor(this, R.color.colorPrimaryOrange);
        } else {
            this.setTheme(R.style.AppTheme_Dark);
            bgColor = ContextCompat.getColor(this, R.color.colorFormImagesDark);
            toolbarTextColor = ContextCompat.getColor(this, R.color.colorToolbarTextDark);
            awaitColor = ContextCompat.getColor(this, R.color.colorPrimaryOrangeSemi);
            completeColor = ContextCompat.getColor(this, R.color.colorPrimaryOrange);
        }

        setContentView(R.layout.layout_addaccounts_details_activity);

        // Activities toolbar
        Toolbar activityToolbar = findViewById(R.id.generic_toolbar);
        setSupportActionBar(activityToolbar);

        TextView heading = activityToolbar.findViewById(R.id.toolbar_title);
        heading.setText("Add Account");

        // The arrow is tinted with the toolbar text colour so it matches the chosen theme.
        Drawable backButton = ContextCompat.getDrawable(this, R.drawable.ic_backopen_white);
        DrawableCompat.wrap(backButton);
        DrawableCompat.setTint(backButton, toolbarTextColor);
        getSupportActionBar().setHomeAsUpIndicator(backButton);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The launching intent is expected to carry a ProfileAccount under "profileAccount"; its
        // customer name and image id fill the entity header.
        if (getIntent() != null) {
            this.fromInitialAccount = (ProfileAccount) getIntent().getSerializableExtra("profileAccount");
            // Display the selected account's details on the page
            ((TextView)findViewById(R.id.entity_name)).setText(fromInitialAccount.getCustomerName());
            ((TileImageView)findViewById(R.id.entity_logo)).setImageURL(thisActivity, fromInitialAccount.getImage().getImageId(), fromInitialAccount.getImage().isFace(), true, null);
        }
        // The shared toolbar's function button is hidden and its confirm button is relabelled
        // "Add".
        activityToolbar.findViewById(R.id.func_button).setVisibility(View.GONE);
        this.submitButton = activityToolbar.findViewById(R.id.btnConfirm);
        this.submitButton.setText("Add");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Both statics take the current time on every interaction, so any code reading them sees
        // this screen's latest touch.
        AccountsActivity.lastUserActivity = System.currentTimeMillis();
        LocationService.lastUserActivity = System.currentTimeMillis();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the framework home id and the app's own R.id.home close the page; every item is
        // reported as handled by returning true.
        if (item.getItemId() == android.R.id.home || item.getItemId() == R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
