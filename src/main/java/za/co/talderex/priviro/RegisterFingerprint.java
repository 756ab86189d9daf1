/*
 * Shows the PIN entry screen titled with the nickname of the user passed in the "selectedUser"
 * extra. onCreate writes "LIGHT" to the theme preference before reading it back; apply() updates
 * the in-memory value at once, so the light theme and its tint colours are chosen. The theme is
 * set before setContentView so that the layout inflates with it. The static fields keep the most
 * recently created instance and its context.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import za.co.talderex.priviro.types.TypeOfUser;

public class RegisterFingerprint  extends AppCompatActivity {

    private SharedPreferences sharedPreferences;
    private static RegisterFingerprint thisActivity;
    private int colorImgTint, colorTextTint, colorImgTintDisabled, formImageColor;
    private static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisActivity = this;
        context = this;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        sharedPreferences.edit().putString("theme", "LIGHT").apply();

        if (sharedPreferences.getString("theme", "LIGHT").equals("LIGHT")) {
            setTheme(R.style.AppTheme_Light);
            colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            colorTextTint = ContextCompat.getColor(this, R.color.colorToolbarTextLight);
            colorImgTintDisabled = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            formImageColor = ContextCompat.getColor(this, R.color.colorPrimaryOrange);
        } else {
            setTheme(R.style.AppTheme_Dark);
            colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
            colorTextTint = ContextCompat.getColor(this, R.color.colorToolbarTextDark);
            colorImgTintDisabled = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            formImageColor = ContextCompat.getColor(this, R.color.colorPrimaryOrange);
        }
        setContentView(R.layout.layout_activate_fingerprint);

        Intent origin = getIntent();
        // The extra must be a serialized TypeOfUser; if it is absent, selectedUser is null and the
        // title lookup below throws.
        TypeOfUser selectedUser = (TypeOfUser)origin.getSerializableExtra("selectedUser");

        TextView titleT = findViewById(R.id.titleText);
        titleT.setText(String.format("%s, enter and confirm your PIN", selectedUser.getNickName()));

    }
    
}
