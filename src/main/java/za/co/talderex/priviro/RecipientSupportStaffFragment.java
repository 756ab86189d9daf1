/*
 * Shows a dialog fragment whose layout id comes from its arguments and whose toolbar becomes the
 * host activity's support action bar. The host must be an AppCompatActivity that also implements
 * UpdateSupportStaff, since onAttach and onCreateView cast to both.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.Toolbar;

public class RecipientSupportStaffFragment extends AppCompatDialogFragment {

    private static final String PARAM_CONTENT_VIEW = "content_view";
    private static RecipientSupportStaffFragment thisFragment;
    private UpdateSupportStaff updateStaff;

    public static RecipientSupportStaffFragment create(Bundle data){
        thisFragment = new RecipientSupportStaffFragment();
        // The Bundle is kept both as the data field and as the fragment's arguments; onCreateView
        // reads the layout id from the arguments.
        thisFragment.data = data;
        thisFragment.setArguments(data);
        return thisFragment;
    }
    private Bundle data;

    public interface UpdateSupportStaff {
        void update(Intent data);
    }

    public RecipientSupportStaffFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View supportstaffContents = inflater.inflate(getArguments().getInt(PARAM_CONTENT_VIEW), container, false);

        // The inflated layout must contain R.id.generic_toolbar, which is then installed as the
        // host's action bar.
        Toolbar mToolbar = (Toolbar)supportstaffContents.findViewById(R.id.generic_toolbar);

        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);

        return supportstaffContents;
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);

        // Throws ClassCastException unless the host implements UpdateSupportStaff.
        updateStaff = (UpdateSupportStaff)context;
    }
}
