/*
 * Runs a two-step proof-of-payment check: a scan screen, then a confirmation screen after a
 * successful check, both shown in content_frame. onCreate applies the light or dark theme from
 * preferences, lays out the toolbar with its hidden Submit button, and loads the scan fragment. A
 * button click while currentFragment is the scan layout builds a ValidateTask from the QR string
 * in the button's tag and runs it through TaskRunner. The task posts the request with OkHttp, and
 * the asynchronous callback shows either the confirm fragment with a Finish button or the
 * invalid-QR view with a vibration. Once the confirm layout is current, the same button closes the
 * activity.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import za.co.torbeto.phoenix.common.external.pojo.pop.dto.VerifyProofOfPaymentRequest;
import za.co.torbeto.phoenix.common.external.pojo.pop.dto.VerifyProofOfPaymentResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class ProofOfPaymentActivity extends AppCompatActivity implements TaskRunner.Callback <Object>, View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private String TAG = "POP_VALIDATE";
    private static final String PARAM_CONTENT_VIEW = "content_view";
    private ProofOfPaymentScanFragment scanFragment;
    private ProofOfPaymentConfirmFragment mConfirmFragment;

    private SharedPreferences sharedPreferences;
    private ProofOfPaymentActivity thisActivity;
    private TextView toolbarTitle;
    /**
     * Layout ID of the fragment now shown; onClick branches on it, and the success callback
     * switches it to the confirm layout.
     */
    private int currentFragment;
    private Context context;
    static Button mCreateBtn;

    /**
     * Last parsed server reply, written by the success callback on the main thread.
     */
    VerifyProofOfPaymentResponse vResponse;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int themeColor;
        thisActivity = this;

        context = this;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Any value other than "LIGHT", including the default "DARK" used when the key is missing,
        // selects the dark theme. setTheme comes before setContentView so the inflated views use
        // the chosen theme.
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
            setTheme(R.style.AppTheme_Light);
            themeColor = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            int textColor = ContextCompat.getColor(this, R.color.colorToolbarTextLight);
            int iconColor = ContextCompat.getColor(this,R.color.colorToolbarIconsLight);
        } else {
            setTheme(R.style.AppTheme_Dark);
            themeColor = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
            int textColor = ContextCompat.getColor(this, R.color.colorToolbarTextDark);
            int iconColor = ContextCompat.getColor(this,R.color.colorToolbarIconsLight);
        }

        setContentView(R.layout.layout_proof_of_payment);

        Toolbar toolbar = findViewById(R.id.generic_toolbar);
        setSupportActionBar(toolbar);

        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        mCreateBtn = toolbar.findViewById(R.id.btnConfirm);
        Drawable blueDrawable = ContextCompat.getDrawable(this, R.drawable.ic_backopen_white);
        LinearLayout buttonPanel = toolbar.findViewById(R.id.buttonPanel);

        Drawable wrapped = DrawableCompat.wrap(blueDrawable);
        // Tints the back arrow with the theme's icon colour before it becomes the up indicator
        // below.
        DrawableCompat.setTint(blueDrawable, themeColor);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(blueDrawable);

        // Width 0 with weights 3 and 7 splits the toolbar row 30/70 between the button panel and
        // the title.
        LinearLayout.LayoutParams panel_params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        panel_params.weight = 3;
        buttonPanel.setLayoutParams(panel_params);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 7;
        toolbarTitle.setLayoutParams(params);


        toolbarTitle.setText("Validate PoP");
        mCreateBtn.setText("Submit");
        // The button starts disabled and hidden; its clicks go to onClick, which branches on
        // currentFragment.
        mCreateBtn.setEnabled(false);
        mCreateBtn.setVisibility(View.GONE);
        mCreateBtn.setOnClickListener(thisActivity);

        Bundle args = new Bundle();
        // Must be the scan layout here so that the first click validates instead of finishing.
        currentFragment = R.layout.fragment_proof_of_payment;
        args.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_proof_of_payment);
        scanFragment = ProofOfPaymentScanFragment.create(args);
        loadFragment(scanFragment);
        
    }

    @Override
    public void onBackPressed(){
        // super.onBackPressed pops a back-stack entry if there is one, but finish runs regardless,
        // so back always closes this screen.
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void backToFragment(Fragment fragment) {
        // Finds the entry by the class name that loadFragment used as its back-stack name; flag 0
        // keeps that entry itself on the stack.
        getSupportFragmentManager().popBackStackImmediate(fragment.getClass().getName(), 0);

    }

    public void loadFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.content_frame, fragment);
            // This name is what backToFragment searches for.
            ft.addToBackStack(fragment.getClass().getName());
            ft.commit();
        }
    }

    @Override
    public void onComplete(Object result) {
    }

    @Override
    public void onClick (View v){
        if( currentFragment == R.layout.fragment_proof_of_payment){
            // The button's tag must hold the QR string at click time; a null tag throws here.
            ValidateTask validateTask = new ValidateTask(mCreateBtn.getTag().toString());
            // onComplete does nothing; the outcome is handled only by the OkHttp callbacks inside
            // the task.
            new TaskRunner().executeAsync(validateTask, thisActivity);
        }else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
            // Every permission result goes to the scan fragment, even after the confirm fragment
            // has replaced it.
            scanFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void view (String filePath){
        System.out.println("View File Attachment " + filePath);
        if(filePath != null && !filePath.isEmpty()) {
            // mConfirmFragment is set only by the success callback, so this call depends on a
            // successful validation having happened first.
            mConfirmFragment.view(filePath);
        }
    }

    class ValidateTask implements Callable <Object>{
        /**
         * Returned from call; the network callbacks only fill in its error fields when something
         * fails.
         */
        private VerifyProofOfPaymentResponse verifyResponse = new VerifyProofOfPaymentResponse();
        private VerifyProofOfPaymentRequest verifyRequest = new VerifyProofOfPaymentRequest();

        ValidateTask(String qrString){
            // Device info is gathered when the task is built on the main thread, not later when
            // call runs.
            verifyRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo("",
                    String.valueOf(27), thisActivity));
            verifyRequest.setQrString(qrString);
        }

        @Override
        public Object call ()throws Exception{
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new GZipRequestInterceptor())
                    .addInterceptor(new GZipResponseInterceptor())
                    .build();


            // Falls back to the service_baseURL resource and is lower-cased so the host checks
            // below ignore case.
            String selectedURL = sharedPreferences
                    .getString("MAIN_URL", getResources().getString(R.string.service_baseURL))
                    .toLowerCase();
            String baseURL = "";
            // Chooses the service base by substring; "api-qa." does not contain "api.", so the QA
            // and production checks cannot both match. If nothing matches, baseURL stays empty and
            // url is just the path resource.
            if (selectedURL.contains("dev02.")) {
                baseURL = getResources().getString(R.string.service_phoenix_baseURL);
            } else if (selectedURL.contains("api-qa.")) {
                baseURL = getResources().getString(R.string.service_phoenix_qaURL);
            } else if (selectedURL.contains("api.")) {
                baseURL = getResources().getString(R.string.service_phoenix_prodURL);
            } else if (selectedURL.contains("int01.")) {
                baseURL = getResources().getString(R.string.service_phoenix_intURL);
            }

            String url = baseURL+getResources().getString(R.string.url_verify_pop);
            String requestJson = GsonHelper.customGson.toJson(verifyRequest);
            if (!requestJson.isEmpty()) {
                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("accept-encoding", "gzip,deflate")
                        .addHeader("content-type", "application/json; charset=UTF-8")
                        .addHeader("content-encoding", "gzip")
                        .addHeader("content-language", "en-US")
                        .post(RequestBody.create(requestJson.getBytes()))
                        .build();

                // enqueue returns at once, so call returns verifyResponse before the request ends;
                // the user sees results only through these callbacks.
                client.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // OkHttp runs this callback on its own thread, so the error is recorded on
                        // verifyResponse and the Toast is posted to the main thread.
                        verifyResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                        verifyResponse.setErrorCodeMessage(String.format("[%s] %s", 182, e.getMessage()));
                        e.printStackTrace();
                        runOnUiThread(() -> Toast.makeText(thisActivity,
                                "Verification failed: " + e.getMessage(), Toast.LENGTH_LONG).show());
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            // bytes reads the whole body at once; an empty body makes no change to
                            // the screen.
                            String response_data = new String(response.body().bytes());
                            Log.e("VALIDATE", response_data);
                            if (response_data != null && response_data.length() > 0) {
                                // Views and fragment transactions must be touched on the main
                                // thread, so parsing and all UI changes run inside runOnUiThread.
                                runOnUiThread(() -> {
                                    try {
                                        TextView pop_message = findViewById(R.id.pop_message);
                                        vResponse = GsonHelper.customGson.fromJson(response_data, VerifyProofOfPaymentResponse.class);
                                        // Any error code other than SUCCESS's code shows the
                                        // invalid-QR view instead of the confirm screen.
                                        if( vResponse.getErrorCode() == ErrorCode.SUCCESS.getCode()){
                                            mCreateBtn.setText("Finish");
                                            mCreateBtn.setOnClickListener(thisActivity);
                                            mCreateBtn.setVisibility(View.VISIBLE);
                                            mCreateBtn.setEnabled(true);

                                            Drawable zeroDrawable = ContextCompat.getDrawable(thisActivity, R.drawable.ic_green_tick);
                                            Drawable wrapped = DrawableCompat.wrap(zeroDrawable);
                                            getSupportActionBar().setHomeAsUpIndicator(zeroDrawable);


                                            Bundle args1 = new Bundle();

                                            // Switching currentFragment here makes the next click
                                            // on the same button close the activity.
                                            currentFragment = R.layout.fragment_proof_of_payment_validate;
                                            args1.putInt(PARAM_CONTENT_VIEW, currentFragment);

                                            mConfirmFragment = ProofOfPaymentConfirmFragment.create(args1);
                                            loadFragment(mConfirmFragment);
                                        }
                                        else{
                                            findViewById(R.id.invalid_qr).setVisibility(View.VISIBLE);

                                            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                // 350 ms at amplitude 255, the maximum; older API
                                                // levels accept only a duration.
                                                vibrator.vibrate(VibrationEffect.createOneShot(350, 255));
                                            }else {
                                                //deprecated in API 26
                                                vibrator.vibrate(150);
                                            }
                                        }

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                });
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            verifyResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                            // Same error recording as onFailure, with its own numeric prefix, for
                            // failures while reading or handling the response.
                            verifyResponse.setErrorCodeMessage(String.format("[%s] %s", 205, e.getMessage()));
                            runOnUiThread(() -> Toast.makeText(thisActivity,
                                    "Verification failed: " + e.getMessage(), Toast.LENGTH_LONG).show());
                        } finally {
                            // Closing in finally releases the response even when reading the body
                            // throws.
                            response.close();
                        }
                    }
                });
            }
            return verifyResponse;
        }
    }
}
