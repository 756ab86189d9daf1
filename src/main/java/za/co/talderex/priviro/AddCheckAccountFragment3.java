package za.co.talderex.priviro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Card page of the add-cheque-account flow (delivery option, address, card PIN). The activity
 * fills and reads its views.
 */
public class AddCheckAccountFragment3 extends Fragment {
    private static final String PARAM_CONTENT_VIEW = "content_view";

    public static AddCheckAccountFragment3 create(Bundle args) {
        AddCheckAccountFragment3 fragment = new AddCheckAccountFragment3();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getArguments().getInt(PARAM_CONTENT_VIEW), container, false);
    }
}
