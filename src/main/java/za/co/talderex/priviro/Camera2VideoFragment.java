/*
 * Builds a plain vertical layout in code with the text to read and a Record button that starts
 * video capture through an activity result launcher. When capture returns a content URI, saved
 * copies its bytes to the file path from the arguments, then sets the host activity's result and
 * finishes it. Cancelled captures and failed copies leave the activity open with no result.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records a short video of the user reading out the given text ("readoutString") with the
 * device's camera app, saves it at "videoPath" and returns that path to the host activity as the
 * "filePath" result extra.
 */
public class Camera2VideoFragment extends Fragment {
    private static final String TAG = "Camera2VideoFragment";

    /**
     * Registered as a field so it exists before the fragment is created, which
     * registerForActivityResult requires.
     */
    private final ActivityResultLauncher<Intent> record =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null && result.getData().getData() != null) {
                    saved(result.getData().getData());
                }
            });

    public static Camera2VideoFragment newInstance(Bundle args) {
        Camera2VideoFragment fragment = new Camera2VideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView readout = new TextView(requireContext());
        readout.setText(getArguments() == null ? null : getArguments().getString("readoutString"));
        Button start = new Button(requireContext());
        start.setText("Record");
        // No output location is passed, so the capturing app returns the video's URI in the result
        // data.
        start.setOnClickListener(v -> record.launch(new Intent(MediaStore.ACTION_VIDEO_CAPTURE)));
        layout.addView(readout);
        layout.addView(start);
        return layout;
    }

    private void saved(Uri video) {
        String path = getArguments() == null ? null : getArguments().getString("videoPath");
        // With no path there is nowhere to save, so it returns without setting a result.
        if (path == null) {
            return;
        }
        try (InputStream in = requireContext().getContentResolver().openInputStream(video);
             OutputStream out = new FileOutputStream(path)) {
            // Copies in 8 KiB chunks until read reports no more bytes; try-with-resources closes
            // both streams either way.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // A failed copy is logged and the method returns, so the activity is neither given a
            // result nor finished.
            Log.e(TAG, "Could not save the video", e);
            return;
        }
        requireActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("filePath", path));
        requireActivity().finish();
    }
}
