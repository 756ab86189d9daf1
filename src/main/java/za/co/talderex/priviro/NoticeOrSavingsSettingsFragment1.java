package za.co.talderex.priviro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Settings page of a savings or notice account. The activity fills and reads its views.
 */
public class NoticeOrSavingsSettingsFragment1 extends Fragment {
    private static final String PARAM_CONTENT_VIEW = "content_view";

    public static NoticeOrSavingsSettingsFragment1 create(Bundle args) {
        NoticeOrSavingsSettingsFragment1 fragment = new NoticeOrSavingsSettingsFragment1();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getArguments().getInt(PARAM_CONTENT_VIEW), container, false);
    }
}
