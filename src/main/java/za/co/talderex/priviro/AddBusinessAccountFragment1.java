package za.co.talderex.priviro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * First page of the add-business flow (names, numbers, SIC, funds and wealth, first deposit). The
 * activity fills and reads its views.
 */
public class AddBusinessAccountFragment1 extends Fragment {
    private static final String PARAM_CONTENT_VIEW = "content_view";

    public static AddBusinessAccountFragment1 create(Bundle args) {
        AddBusinessAccountFragment1 fragment = new AddBusinessAccountFragment1();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getArguments().getInt(PARAM_CONTENT_VIEW), container, false);
    }
}
