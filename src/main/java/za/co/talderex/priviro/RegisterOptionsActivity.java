/*
 * Offers the registration document types and routes each choice. Every tap first starts
 * LocationService, then a smart card opens IDCaptureActivity with the "smartcard.front" type.
 * Green ID, licence and passport only show a toast. The no-ID option, like any other view this
 * listener is attached to, opens RegisterActivity with the action "fromPairNew". The phone number
 * values are read from preferences once in onCreate and forwarded as extras.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

public class RegisterOptionsActivity extends AppCompatActivity implements View.OnClickListener {
    private RegisterOptionsActivity thisActivity;
    private Context context;
    private String cell, cellNumber, idd;

    View.OnClickListener clickOnNext = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            finish();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // An unset theme preference defaults to DARK, and the theme is applied before
        // setContentView so that the layout uses it.
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
            setTheme(R.style.AppTheme_Light);
            ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            ContextCompat.getColor(this, R.color.colorToolbarTextLight);
            ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
        } else {
            setTheme(R.style.AppTheme_Dark);
            ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
            ContextCompat.getColor(this, R.color.colorToolbarTextDark);
            ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
        }

        setContentView(R.layout.layout_short_register);

        thisActivity = this;
        context = this;

        Toolbar tb = findViewById(R.id.generic_toolbar);
        // Hides the toolbar's button panel before the toolbar becomes the action bar.
        tb.findViewById(R.id.buttonPanel).setVisibility(View.GONE);
        setSupportActionBar(tb);
        TextView myToolbarTitle = tb.findViewById(R.id.toolbar_title);
        myToolbarTitle.setText("Register");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backarrow_notail);

        // Missing preferences yield empty strings, which are still passed along as extras.
        cellNumber = sharedPreferences.getString("CELL_NUMBER", "");
        cell = sharedPreferences.getString("CELL", "");
        idd = sharedPreferences.getString("IDD", "");

        findViewById(R.id.smartcard_id).setOnClickListener(this);
        findViewById(R.id.green_id).setOnClickListener(this);
        findViewById(R.id.license_id).setOnClickListener(this);
        findViewById(R.id.passport_id).setOnClickListener(this);
        findViewById(R.id.no_id_document).setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int rb = v.getId();
        Intent intent = new Intent();
        // LocationService is started on every click, including the choices that only show a toast.
        Intent runT = new Intent(context, LocationService.class);
        startService(runT);

        switch (rb) {
            case R.id.green_id:
                Toast.makeText(getApplicationContext(), "Green id", Toast.LENGTH_LONG).show();
                break;
            case R.id.license_id:
                Toast.makeText(getApplicationContext(), "SA License", Toast.LENGTH_LONG).show();
                break;
            case R.id.passport_id:
                Toast.makeText(getApplicationContext(), "Passport", Toast.LENGTH_LONG).show();
                break;
            case R.id.smartcard_id:
                intent.setClass(context, IDCaptureActivity.class);
                // CLEAR_TOP removes any activities above an existing IDCaptureActivity in the task
                // instead of stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("CellNumber", cellNumber);
                intent.putExtra("Cell", cell);
                intent.putExtra("idd", idd);
                intent.putExtra("idType", "smartcard.front");
                intent.setAction("za.co.priviro.register");
                startActivity(intent);
                break;
            // Also handles no_id_document, since that is the only registered id without its own
            // case.
            default:
                intent.setClass(context, RegisterActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("CellNumber", cellNumber);
                intent.putExtra("Cell", cell);
                intent.putExtra("idd", idd);
                intent.setAction("fromPairNew");
                startActivity(intent);
                break;
        }
    }

}
