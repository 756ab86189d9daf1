/*
 * Lets the user say which identity document they are supplying, from a list fixed by the launch
 * action, then either photograph it with the back camera or copy in a picked image, writing it to
 * a fixed file for that kind in the image folder. onCreate builds the list and starts the camera
 * only once the CAMERA permission is held. startCamera binds preview and capture asynchronously
 * and leaves imageCapture null on failure, which capture() checks. capture() and attach() both
 * read the checked kind before writing, then end in onCaptured, which sets an OK result and
 * finishes.
 */
package za.co.talderex.priviro;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import za.co.torbeto.phoenix.common.global.customer.enums.DocumentType;
import za.co.torbeto.phoenix.common.global.customer.enums.IdDocType;

/**
 * Captures an identity document with the back camera, or takes it from a picked image file. The
 * user chooses which document it is; the image is saved in the image folder under that
 * document's file name and the kind is handed back to the caller ("documenttype" and "file"
 * extras, the result carries the launch action).
 *
 * Actions: "za.co.torbeto.id" (the customer's own ID: ID card, licence, ID book, passport),
 * "za.co.torbeto.childid" (a child: birth certificate or passport).
 */
public class NewCameraXActivity extends AppCompatActivity {
    private static final String TAG = "NewCameraXActivity";
    /**
     * Request code passed to requestPermissions and checked in onRequestPermissionsResult, so only
     * the answer to this request starts the camera.
     */
    private static final int CAMERA_PERMISSION = 10;

    private ListView docTypes;
    private TextView status;
    private PreviewView previewView;
    /**
     * Null until startCamera's listener binds successfully, and set back to null when binding
     * fails; capture() takes null to mean there is no camera.
     */
    private ImageCapture imageCapture;
    /**
     * Same order as the ListView rows, so checked position i stands for kinds.get(i).
     */
    private List<IdDocType> kinds;

    /**
     * Registered as a field initializer so it exists before the activity starts, as the Activity
     * Result API requires; attach then receives the chosen Uri, or null when the picker is
     * cancelled.
     */
    private final ActivityResultLauncher<String> pickImage =
            registerForActivityResult(new ActivityResultContracts.GetContent(), this::attach);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The theme must be set before setContentView so the inflated views use it; any value but
        // LIGHT, including a missing one (default DARK), gives the dark theme.
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
            setTheme(R.style.AppTheme_Light);
        } else {
            setTheme(R.style.AppTheme_Dark);
        }
        setContentView(R.layout.activity_newcamerax);

        // Any other action, including none, gets the six kinds for the customer's own ID.
        if ("za.co.torbeto.childid".equals(getIntent().getAction())) {
            kinds = Arrays.asList(IdDocType.BIRTH_CERTIFICATE, IdDocType.PASSPORT);
        } else {
            kinds = new ArrayList<>(Arrays.asList(IdDocType.ID_CARD_FRONT, IdDocType.ID_CARD_BACK,
                    IdDocType.DRIVERS_LICENSE_FRONT, IdDocType.DRIVERS_LICENSE_BACK,
                    IdDocType.ID_BOOK, IdDocType.PASSPORT));
        }
        docTypes = findViewById(R.id.camerax_doc_type);
        docTypes.setAdapter(new CameraXDocTypeAdapter(this, R.layout.layout_camerax_doctype, kinds));
        docTypes.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Checking row 0 up front gives selectedKind a kind even if the user never taps a row:
        // birth certificate for a child, ID card front otherwise.
        docTypes.setItemChecked(0, true);

        status = findViewById(R.id.camerax_status);
        String name = getIntent().getStringExtra("name");
        String surname = getIntent().getStringExtra("surname");
        // A missing name or surname becomes empty and trim drops the stray space: with no name and
        // surname S, format gives " S" and the label shows "S".
        status.setText(String.format("%s %s", name == null ? "" : name, surname == null ? "" : surname).trim());

        previewView = findViewById(R.id.camerax_preview);
        findViewById(R.id.camerax_capture).setOnClickListener(v -> capture());
        findViewById(R.id.camerax_attach).setOnClickListener(v -> pickImage.launch("image/*"));

        // If permission is already held the camera starts now; otherwise only
        // onRequestPermissionsResult starts it, and a denial leaves imageCapture null, so capture
        // reports no camera while attaching a file still works.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as from an interrupted request, is treated like a denial.
        if (requestCode == CAMERA_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        }
    }

    /**
     * Binds preview and still capture to the back camera. Without a camera the capture button
     * reports it and the document can still be attached from a file.
     */
    private void startCamera() {
        ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(this);
        // getInstance completes asynchronously; the listener runs on the main executor so the
        // surface and lifecycle binding happen on the main thread.
        future.addListener(() -> {
            try {
                ProcessCameraProvider provider = future.get();
                Preview preview = new Preview.Builder().build();
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
                imageCapture = new ImageCapture.Builder()
                        .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                        .build();
                // Clearing earlier use cases first means a second startCamera call rebinds instead
                // of adding a second set.
                provider.unbindAll();
                // Tied to this activity's lifecycle, so the camera opens and closes with it.
                provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture);
            } catch (Exception e) {
                // Any failure, whether the future fails, no back camera exists or binding is
                // refused, ends here.
                Log.e(TAG, "No camera: " + e);
                imageCapture = null;
            }
        }, ContextCompat.getMainExecutor(this));
    }

    private IdDocType selectedKind() {
        // getCheckedItemPosition gives INVALID_POSITION (-1) when no row is checked; max turns
        // that into 0, the first kind.
        return kinds.get(Math.max(docTypes.getCheckedItemPosition(), 0));
    }

    private void capture() {
        if (imageCapture == null) {
            status.setText("No camera available. Attach the document from a file instead");
            return;
        }
        IdDocType kind = selectedKind();
        // Kind and file are fixed before the picture is taken, so a row checked while saving does
        // not change what is reported.
        File file = documentFile(kind);
        // The image goes straight to the file; both callbacks run on the main executor, so they
        // may update the status view.
        imageCapture.takePicture(new ImageCapture.OutputFileOptions.Builder(file).build(),
                ContextCompat.getMainExecutor(this),
                new ImageCapture.OnImageSavedCallback() {
                    @Override
                    public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                        onCaptured(kind, file);
                    }

                    @Override
                    public void onError(@NonNull ImageCaptureException exception) {
                        Log.e(TAG, "Capture failed", exception);
                        // The activity stays open so the user can try again.
                        status.setText("Capture failed. Please try again");
                    }
                });
    }

    private void attach(Uri uri) {
        // Null means the picker was cancelled; nothing changes.
        if (uri == null) {
            return;
        }
        IdDocType kind = selectedKind();
        File file = documentFile(kind);
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read signals the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            Log.e(TAG, "Attach failed", e);
            status.setText("Could not read that file");
            return;
        }
        // Reached only after the whole copy succeeded.
        onCaptured(kind, file);
    }

    /**
     * The document's image file in the image folder: id_front.jpg, id_back.jpg, drivers_front.jpg,
     * drivers_back.jpg, id_book.jpg, passport.jpg or birth_certificate.jpg.
     */
    File documentFile(IdDocType kind) {
        // mkdirs creates the folder when it is missing; its false result when the folder already
        // exists is ignored.
        File folder = new File(getFilesDir(), getResources().getString(R.string.image_folder));
        folder.mkdirs();
        String name;
        // One fixed name per kind, so a new image of the same kind replaces the earlier one;
        // BIRTH_CERTIFICATE and any kind not listed take the default.
        switch (kind) {
            case ID_CARD_FRONT: name = "id_front.jpg"; break;
            case ID_CARD_BACK: name = "id_back.jpg"; break;
            case DRIVERS_LICENSE_FRONT: name = "drivers_front.jpg"; break;
            case DRIVERS_LICENSE_BACK: name = "drivers_back.jpg"; break;
            case ID_BOOK: name = "id_book.jpg"; break;
            case PASSPORT: name = "passport.jpg"; break;
            default: name = "birth_certificate.jpg"; break;
        }
        return new File(folder, name);
    }

    /**
     * The document kind as the registration screens know it; an ID book is an ID_DOCUMENT.
     */
    static DocumentType documentType(IdDocType kind) {
        // Every other kind maps by identical constant name, e.g. PASSPORT to
        // DocumentType.PASSPORT, so valueOf needs a DocumentType constant of that name.
        return kind == IdDocType.ID_BOOK ? DocumentType.ID_DOCUMENT : DocumentType.valueOf(kind.name());
    }

    /**
     * The document is saved: hand its kind back to the caller.
     */
    void onCaptured(IdDocType kind, File file) {
        Log.i(TAG, "Saved " + file.getName());
        // Copying the launch action lets a caller that starts both actions tell which one
        // answered.
        Intent result = new Intent(getIntent().getAction());
        result.putExtra("documenttype", documentType(kind));
        result.putExtra("file", documentType(kind));
        setResult(RESULT_OK, result);
        finish();
    }
}
