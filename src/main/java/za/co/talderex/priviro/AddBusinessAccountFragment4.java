package za.co.talderex.priviro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Card delivery page of the add-business flow. The activity fills and reads its views.
 */
public class AddBusinessAccountFragment4 extends Fragment {
    private static final String PARAM_CONTENT_VIEW = "content_view";

    public static AddBusinessAccountFragment4 create(Bundle args) {
        AddBusinessAccountFragment4 fragment = new AddBusinessAccountFragment4();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getArguments().getInt(PARAM_CONTENT_VIEW), container, false);
    }
}
