/*
 * Shows a live CameraX preview from the front camera once the camera and microphone permissions
 * are granted. The start button calls startCamera, which checks CAMERA and RECORD_AUDIO. If either
 * is missing, startCamera requests both with code 10, and onRequestPermissionsResult calls
 * startCamera again when every result comes back granted. With permissions in place, startCamera
 * waits on the main executor for the ProcessCameraProvider. It then builds a 4:3 Preview wired to
 * the PreviewView, unbinds every use case and binds the preview to this activity's lifecycle.
 */
package za.co.talderex.priviro;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

public class CameraXTest extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private PreviewView previewView;
    private ImageButton cameraStart;
    private ImageButton cameraStop;

    private ExecutorService executorService;

    /**
     * Matched in onRequestPermissionsResult to tell this activity's permission request apart from
     * any other.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 10;
    private String TAG = "CAMERAXTEST";
    private int colorImgTint;

    /**
     * Both checked by allPermissionsGranted and passed to requestPermissions, so the request
     * always asks for the same set that is checked.
     */
    private ArrayList<String> REQUIRED_PERMISSIONS = new ArrayList<String>(Arrays.asList(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO));

    /**
     * Used only for its size, two, as the number of grant results expected back.
     */
    private ArrayList<String> VIDEO_PERMISSIONS = new ArrayList<String>(Arrays.asList(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO));


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied to the activity and the application context before setContentView;
        // colorImgTint holds the matching toolbar icon colour.
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("theme", "DARK").equals("LIGHT")) {
            setTheme(R.style.AppTheme_Light);
            getApplicationContext().setTheme(R.style.AppTheme_Light);
            colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            int colorText = ContextCompat.getColor(this, R.color.colorToolbarTextLight);
        } else {
            setTheme(R.style.AppTheme_Dark);
            getApplicationContext().setTheme(R.style.AppTheme_Dark);
            colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
            int colorText = ContextCompat.getColor(this, R.color.colorToolbarTextDark);
        }
        setContentView(R.layout.view_camerax_test);

        previewView = findViewById(R.id.preview_view);
        cameraStart = findViewById(R.id.btn_camera_start);
        cameraStop = findViewById(R.id.btn_camera_stop);

        // startCamera asks for any missing permissions and starts the preview once they are
        // granted.
        cameraStart.setOnClickListener(view -> {
            startCamera();
        });

        cameraStop.setOnClickListener(view -> {
            stopCamera();
        });


    }

    /**
     * Stops at the first permission not granted; an empty list would return true.
     */
    private boolean allPermissionsGranted() {

        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    private void stopCamera() {

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        boolean permissionsOk = false;
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // A request that is cancelled comes back with an empty results array, so its length
            // does not match and it takes the else branch.
            if (grantResults.length == VIDEO_PERMISSIONS.size()) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        permissionsOk = false;
                        Log.e(TAG, "Need to show dialog here...");
                        break;
                    }
                    // Set after each granted entry, so it ends true only when no entry was denied;
                    // for example [GRANTED, DENIED] sets true, then false, then breaks.
                    permissionsOk = true;
                }
            } else {
                permissionsOk = false;
                Log.e(TAG, "Need to show dialog here 2nd time...");
            }
        } else {
            // Other request codes go to the superclass, and permissionsOk stays false so the
            // camera is not started.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        if (permissionsOk) {
            // startCamera checks the permissions again, and since they are now granted it goes
            // straight to binding.
            startCamera();
        }
    }


    private void startCamera() {
        Log.w(TAG, "Inside startCamera()");
        if (allPermissionsGranted()) {
            Log.w(TAG, "All permissions granted!");
            // The provider arrives asynchronously; the listener runs on the main thread once the
            // future completes.
            ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
            cameraProviderFuture.addListener(() -> {
                try {
                    AtomicReference<ProcessCameraProvider> cameraProvider = new AtomicReference<>();
                    // get() does not block here because the listener only runs after the future is
                    // done.
                    cameraProvider.set(cameraProviderFuture.get());
                    Preview preview = new Preview.Builder().setTargetAspectRatio(AspectRatio.RATIO_4_3).build();
                    preview.setSurfaceProvider(previewView.getSurfaceProvider());

                    CameraSelector cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;

                    // Binding to this activity's lifecycle lets CameraX start and stop the preview
                    // as the activity starts and stops. A binding failure, such as no camera
                    // matching the selector, is only logged and leaves the preview blank.
                    try {
                        // Unbind use cases before rebinding
                        cameraProvider.get().unbindAll();
                        // Bind use cases to camera
                        cameraProvider.get().bindToLifecycle(this, cameraSelector, preview);
                    } catch (Exception exc) {
                        Log.e(TAG, "Use case binding failed");
                        exc.printStackTrace();
                    }
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }

            }, ContextCompat.getMainExecutor(this));
        } else {
            // The outcome returns through onRequestPermissionsResult with this code.
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCamera();
    }
}
