/*
 * Collects two five-character PINs, one for the app and one for the card, and hands them back to
 * the launching activity as result extras. onCreate applies the theme saved in default shared
 * preferences, inflates the layout and wires the confirm button. The click listener checks both
 * PINs and either finishes with RESULT_OK or marks the short ones with an error. Every user
 * interaction writes the current time into static fields of two other classes.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

public class ConfirmationPinsActivity extends AppCompatActivity{

    private PinView cardPin;
    private PinView appPin;
    private Button confirm;
    private Context context;
    private ConfirmationPinsActivity thisActivity;

    private int colorImgTint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisActivity = this;
        context = this;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // A missing preference reads as DARK, and any stored value other than LIGHT also takes the
        // dark branch.
        String themeName = sharedPreferences.getString("theme", "DARK");

        // The theme has to be set before setContentView so the inflated views pick up its
        // attributes.
        if (themeName.equals("LIGHT")) {
            setTheme(R.style.AppTheme_Light);

            colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            ContextCompat.getColor(this, R.color.colorToolbarTextLight);
            ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
        } else {
            setTheme(R.style.AppTheme_Dark);

            colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
            ContextCompat.getColor(this, R.color.colorToolbarTextDark);
            ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
        }
        setContentView(R.layout.layout_confirmation_pins);
        Toolbar toolbar = (Toolbar) findViewById(R.id.confirm_pins_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setLogo(R.drawable.actionbar_icon);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Confirmation");

        appPin = (PinView) findViewById(R.id.appPinConfirm);
        cardPin = (PinView) findViewById(R.id.cardPinConfirm);
        confirm = (Button) findViewById(R.id.btnSubmitPins);


        confirm.setOnClickListener(clickOnConfirm);
        appPin.requestFocus();


    }
    View.OnClickListener clickOnConfirm = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Both PINs must be exactly five characters long. A PIN longer than five fails this
            // test, yet gets no error below, because only lengths under five are flagged.
            if (appPin.getPin().length() == 5 && cardPin.getPin().length() == 5) {
                Intent itemResult = new Intent();
                itemResult.putExtra("AppPIN", appPin.getPin());
                itemResult.putExtra("CardPIN", cardPin.getPin());
                // When this activity is embedded in a parent activity, the result is set on the
                // parent instead.
                if (getParent() == null) {
                    setResult(Activity.RESULT_OK, itemResult);
                } else {
                    getParent().setResult(Activity.RESULT_OK, itemResult);
                }
                // finish() delivers the result set above; without it the activity stays open.
                finish();

            } else {
                if(appPin.getPin().length() < 5){
                    appPin.setError("Invalid PIN");
                    appPin.setErrorEnabled(true);
                }
                if(cardPin.getPin().length() < 5){
                    cardPin.setError("Invalid PIN");
                    cardPin.setErrorEnabled(true);

                }
            }

        }
    };

    /**
     * Called for each touch, key or trackball event; each call overwrites both static timestamps
     * with the current time in milliseconds.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        AccountsActivity.lastUserActivity = System.currentTimeMillis();
        LocationService.lastUserActivity = System.currentTimeMillis();
    }
}
