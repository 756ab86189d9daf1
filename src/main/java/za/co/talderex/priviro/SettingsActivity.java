/*
 * Shows and saves the startup-splash preference for one account, and opens the paired-devices
 * screen with the caller's user details. onCreate reads the account, user and token extras, fills
 * the checkbox from STARTUP_SPLASH, and attaches the save and devices handlers. Saving writes the
 * checkbox and closes the screen. Any touch here also refreshes the last-activity timestamps kept
 * by AccountsActivity and LocationService.
 */
package za.co.talderex.priviro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import java.util.Locale;

public class SettingsActivity extends AppCompatActivity {

    private CheckBox showSplash;
    private TextView saveBtn;
    private Toolbar toolbar;
    private SharedPreferences sharedPreferences;
    private TextView greyBarText;
    private String key;
    private ImageView showDevices;

    private String cellNumber;
    private int idd;
    private long accountId;
    private long userId;
    private long customerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_settings);

        toolbar = findViewById(R.id.settings_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setLogo(R.drawable.actionbar_icon);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ((TextView) findViewById(R.id.toolbar_title)).setText("Settings");

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        greyBarText = findViewById(R.id.greyBarText);

        // When the extra is missing, account defaults to 0 and the grey bar shows account 0.
        long account = getIntent().getLongExtra("account", 0);

        greyBarText.setText(String.format(Locale.getDefault(), "Settings for Account: %1$d", account));
        saveBtn = toolbar.findViewById(R.id.submit_btn);
        showSplash = findViewById(R.id.showStartupAnimation);
        showTileDetail = findViewById(R.id.showtileTasksTransactions);

        key = String.format(Locale.getDefault(), "%1$d_%2$d", account, userId);
        String.format(Locale.getDefault(), "%1$s_%2%s", key, "_sss");

        // STARTUP_SPLASH defaults to false, and SplashActivity resets it to false on each launch.
        boolean blnSplash = sharedPreferences.getBoolean("STARTUP_SPLASH", false);
        showSplash.setChecked(blnSplash);

        saveBtn.setOnClickListener(clickOnSaveButton);

        // Incoming extra names differ from the ones passed on: userTel goes out as cellNumber,
        // userIDD as idd, and userID as userId.
        cellNumber = getIntent().getStringExtra("userTel");
        idd = getIntent().getIntExtra("userIDD", 0);

        token = getIntent().getStringExtra("accessToken");
        userId = getIntent().getLongExtra("userID", 0);
        customerId = getIntent().getLongExtra("customer", 0);
        accountId = getIntent().getLongExtra("account", 0);

        showDevices = toolbar.findViewById(R.id.mnu_list_devices);

        // The devices screen receives the account, user ID, phone details and token taken from the
        // launching intent.
        showDevices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingsActivity.this, PairedDevicesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("cellNumber", cellNumber);
                intent.putExtra("idd", idd);
                intent.putExtra("account", account);
                intent.putExtra("userId", userId);
                intent.putExtra("accessToken", token);

                // Only whether a token is present is logged here, not its value.
                Log.w("SETTINGS", String.format(Locale.getDefault(), "Token  : %1$s", token == null ? "null" : "<redacted>"));
                Log.w("SETTINGS", String.format(Locale.getDefault(), "UserId : %1$s", userId));

                startActivity(intent);
            }

        });

    }

    private CheckBox showTileDetail;

    private String token;
    /**
     * commit writes synchronously, so the new STARTUP_SPLASH value is stored before finish closes
     * the screen.
     */
    View.OnClickListener clickOnSaveButton = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String.format(Locale.getDefault(), "%1$s_%2%s", SettingsActivity.this.key, "_sss");

            boolean showSplashAnimation = showSplash.isChecked();

            sharedPreferences.edit().putBoolean("STARTUP_SPLASH", showSplashAnimation).commit();

            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the app's own home id and the platform's up-button id trigger back navigation;
        // false is returned either way.
        if (item.getItemId() == R.id.home || item.getItemId() == android.R.id.home) {
            onBackPressed();
            return false;
        }
        return false;

    }

    /**
     * Each touch or key event stamps the current time into the static lastUserActivity fields of
     * AccountsActivity and LocationService, so interaction on this screen counts as activity for
     * both.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        AccountsActivity.lastUserActivity = System.currentTimeMillis();
        LocationService.lastUserActivity = System.currentTimeMillis();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
