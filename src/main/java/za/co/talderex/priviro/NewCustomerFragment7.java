/*
 * Shows the last registration step: when the server's confirm response reports success, it builds
 * a local user record from the shared registration request and saves it. It then resets the
 * preferences while carrying over a few values, starts an FCM token refresh, and renders a
 * congratulation message in a WebView that depends on the risk score. The request comes from the
 * SharedRegisterUserViewModel scoped to the host RegisterActivity, so earlier steps must have
 * filled it before this view is created. The layout id, the confirm response and the certificate
 * string arrive through the arguments Bundle given to newInstance.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Arrays;

import za.co.talderex.priviro.types.SharedRegisterUserViewModel;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.external.pojo.registration.RegisterConfirmResponse;
import za.co.torbeto.phoenix.common.external.pojo.registration.RegistrationDocuments;
import za.co.torbeto.phoenix.common.external.pojo.registration.RegistrationRequest;
import za.co.torbeto.phoenix.common.global.customer.enums.DocumentType;
import za.co.torbeto.phoenix.common.global.customer.enums.RiskCategory;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class NewCustomerFragment7 extends Fragment {

    private final static String PARAM_CONTENT_VIEW = "content_view";

    /**
     * Set by newInstance and again by onCreateView, so it holds the most recently created or
     * inflated instance.
     */
    private static NewCustomerFragment7 thisFragment;
    private RegisterActivity parentActivity;
    private int colorImgTint;
    private RegistrationRequest request;
    private SharedPreferences sharedPreferences;
    private static String TAG = "NewCustomerFragment7";
    private SharedRegisterUserViewModel model;

    /**
     * The extras must carry the layout id under PARAM_CONTENT_VIEW, plus the "response" and "cert"
     * entries that onViewCreated reads.
     */
    public static NewCustomerFragment7 newInstance(Bundle extras){
        Log.e(TAG, "Inside NewCustomerFragment7");
        thisFragment = new NewCustomerFragment7();
        thisFragment.setArguments(extras);
        return thisFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle args = getArguments();
        parentActivity = (RegisterActivity)getActivity();
        thisFragment = this;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The theme is set on the host activity before inflation so the inflated views pick it up;
        // a missing value or any value other than "LIGHT" selects the dark theme.
        if( sharedPreferences.getString("theme", "DARK").equals("LIGHT") ) {
            getActivity().setTheme(R.style.AppTheme_Light);
            colorImgTint = ContextCompat.getColor(getActivity(), R.color.colorPrimaryOrangeSemi );
        } else {
            getActivity().setTheme(R.style.AppTheme_Dark);
            colorImgTint = ContextCompat.getColor(getActivity(), R.color.colorPrimaryOrangeSemi );
        }
        int layoutResource = args.getInt(PARAM_CONTENT_VIEW);
        // Scoping the provider to the activity gives every registration step the same view-model
        // instance, which is how the request built on earlier screens reaches this one.
        model = new ViewModelProvider(parentActivity).get(SharedRegisterUserViewModel.class);

        // Inflate the layout resource that'll be returned
        return (inflater.inflate(layoutResource, container, false));

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        RegisterConfirmResponse regResponse = (RegisterConfirmResponse)getArguments().getSerializable("response");
        UserDataSource uds;
        TypeOfUser user;
        WebView webview = (WebView) view.findViewById(R.id.registration_summary_final);
        byte[] selfie= new byte[0];
        request = model.getRequest().getValue();
        // Success means the server code equals the ordinal of ErrorCode.SUCCESS, so the check
        // depends on that enum's order; on a null or failed response nothing is saved and the
        // WebView stays empty.
        if (regResponse != null && regResponse.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
            // OK, create a TypeOfUser object and save it to the SQL database...
            user = new TypeOfUser();
            // The stored IDD string defaults to "27"; Integer.parseInt throws
            // NumberFormatException if the stored value is not a number, and this line runs
            // outside the try below.
            user.setIdd( Integer.parseInt( sharedPreferences.getString( "IDD", "27")) );
            user.setLastActiveDate( System.currentTimeMillis() );
            user.setTelNumber(request.getPhoneNumber());
            user.setImageId("selfie");
            user.setUserID(regResponse.getUserId());
            user.setUserName(request.getFirstName());
            user.setMiddleName(request.getMiddleNames());
            user.setNickName(request.getNickName());
            user.setSurName(request.getLastName());
            user.setTaskColour("black");
            user.setcKey(getArguments().getString("cert"));
            user.setOtpConfirmed(true);

            // Uses the content of the first PHOTO document as the user's image; if there is none,
            // setImageData is never called.
            for (RegistrationDocuments doc : request.getRegistrationDocuments()) {
                if (doc.getDocumentType().equals(DocumentType.PHOTO)){
                    selfie = doc.getContent();
                    user.setImageData(selfie);
                    break;
                }
            }

            user.setSignData(new byte[0]);

            //Save user details to local SQL database
            uds = new UserDataSource(parentActivity, RegisterActivity.serial );

            try {
                uds.createUser( user );
                uds.close();

                // Clear all settings, keeping a few values across the reset
                Log.e("RESET", "Supposed to reset the SharedPreferences");
                // These values must be read before clear() below, because clearing wipes them.
                String mainURL = sharedPreferences.getString( "MAIN_URL", "");
                String[] mainUrlList = getResources().getStringArray(R.array.url_endpoints);
                String[] mainUrlNames = getResources().getStringArray(R.array.url_names);
                String urlName="";
                String fcmID = sharedPreferences.getString( "FIREBASEID", "" );
                boolean regOTPValid = sharedPreferences.getBoolean( "REGISTER_OTP_VALID", false );

                // Get some values first
                boolean use_biometrics = sharedPreferences.getBoolean( "use_biometrics", false );

                // The URL name is the entry at the same index in the parallel names array; a
                // stored URL missing from the endpoint list gives index -1, the array access
                // throws, and the catch below skips both the reset and the token refresh.
                if( !mainURL.isEmpty() )
                    urlName = mainUrlNames[ Arrays.asList( mainUrlList ).indexOf( mainURL ) ];

                // The first editor clears everything and the second writes back the saved values,
                // with the theme forced to "LIGHT" and the splash flag set to false.
                sharedPreferences.edit()
                        .clear()
                        .apply();

                sharedPreferences.edit()
                        .putString( "MAIN_URL", mainURL)
                        .putString( "URL_NAME", urlName)
                        .putBoolean( "STARTUP_SPLASH", false)
                        .putBoolean( "use_biometrics", use_biometrics)
                        .putString( "FIREBASEID", fcmID)
                        .putString( "theme", "LIGHT")
                        .putBoolean( "REGISTER_OTP_VALID", regOTPValid)
                        .apply();

                // getToken is asynchronous, so the thread only starts the request; the listener
                // later overwrites FIREBASEID with the new token, or on failure logs and keeps the
                // saved value.
                Thread fcmThread = new Thread(() -> {

                    FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(task -> {
                            if (!task.isSuccessful()) {
                                Log.w("FBC_TOKEN", "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            // Get new FCM registration token
                            String fcmToken = task.getResult();

                            // Store and log
                            sharedPreferences.edit().putString("FIREBASEID", fcmToken).apply();
                            Log.i("FBC_TOKEN", "Firebase token: " + fcmToken);
                        });
                });

                fcmThread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // High-risk users get a message formatted with the nickname only; every other risk
            // category also passes the account number as a second format argument. The HTML is
            // loaded with no base URL.
            if( regResponse.getRiskScore().equals( RiskCategory.HIGH ) ) {
                String cong = String.format(getResources().getString(R.string.registercustomer_congratulations_with_email_highrisk), request.getNickName() );
                webview.loadDataWithBaseURL(null, cong, "text/html", "utf-8", null);
            }
            else {
                String cong = String.format(getResources().getString(R.string.registercustomer_congratulations_with_email_lowrisk), request.getNickName(), regResponse.getAccountNumber());
                webview.loadDataWithBaseURL(null, cong, "text/html", "utf-8", null);
            }

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a RegisterActivity, otherwise this cast throws ClassCastException
        // during attach.
        parentActivity = (RegisterActivity)context;
    }

}
