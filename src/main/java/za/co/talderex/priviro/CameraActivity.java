/*
 * Shows a full-screen camera screen that hosts a Camera2VideoFragment. It first picks the light or
 * dark theme from the "theme" preference. It then passes the intent's "videoPath", "readoutString"
 * and "document" extras to the fragment as arguments. For the "BiometricsVideo_register" document
 * it stores RegisterActivity.getInstance() in the static activity field. Each user touch refreshes
 * the idle timestamps kept by AccountsActivity and LocationService.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

public class CameraActivity extends AppCompatActivity {

    private Context context;
    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // The theme must be set before setContentView so the layout inflates with it; any value
        // other than "LIGHT", including the default "DARK", gives the dark theme.
        if (PreferenceManager.getDefaultSharedPreferences(this).getString("theme", "DARK").equals("LIGHT")) {
            setTheme(R.style.AppTheme_Light);
        } else {
            setTheme(R.style.AppTheme_Dark);
        }

        // requestWindowFeature only takes effect when called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera);

        if (getIntent().hasExtra("document") && getIntent().getStringExtra("document").equals("BiometricsVideo_register")) {
            activity = RegisterActivity.getInstance();
        }

        Bundle args = new Bundle();
        if (getIntent().hasExtra("videoPath")) {
            args.putString("videoPath", getIntent().getStringExtra("videoPath"));

            // readoutString is copied only when videoPath is present, and it is stored as null if
            // that extra is absent.
            args.putString("readoutString", getIntent().getStringExtra("readoutString"));


        }
        if (getIntent().hasExtra("document")) {
            args.putString("document", getIntent().getStringExtra("document"));
        }


        // On recreation the fragment manager restores the fragment it already holds, so adding it
        // only on first creation avoids a second copy in the container.
        if (null == savedInstanceState) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, Camera2VideoFragment.newInstance(args))
                    .commit();
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        AccountsActivity.lastUserActivity = System.currentTimeMillis();
        LocationService.lastUserActivity = System.currentTimeMillis();
    }
}
