package za.co.talderex.priviro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Card page of the add-business flow (the two card lines). The activity fills and reads its views.
 */
public class AddBusinessAccountFragment3 extends Fragment {
    private static final String PARAM_CONTENT_VIEW = "content_view";

    public static AddBusinessAccountFragment3 create(Bundle args) {
        AddBusinessAccountFragment3 fragment = new AddBusinessAccountFragment3();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getArguments().getInt(PARAM_CONTENT_VIEW), container, false);
    }
}
