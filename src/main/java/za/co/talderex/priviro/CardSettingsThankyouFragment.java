package za.co.talderex.priviro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Shown once the card settings update succeeded; the activity sets the title and tick.
 */
public class CardSettingsThankyouFragment extends Fragment {
    private static final String PARAM_CONTENT_VIEW = "content_view";

    public static CardSettingsThankyouFragment create(Bundle args) {
        CardSettingsThankyouFragment fragment = new CardSettingsThankyouFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // the activity's button now closes the screen
        CardSettingsActivity.submitButton.setText("Finish");
        return inflater.inflate(getArguments().getInt(PARAM_CONTENT_VIEW), container, false);
    }
}
