/*
 * Builds the first page of the "who am I" form from the layout id passed in its arguments and
 * fills its four text fields and dwelling spinner from the WhoAmI held in the static
 * WhoAmINewActivity.request. Nothing is copied: the listeners write each change straight back into
 * that same shared object. The dwelling spinner's list is built in AddressCategory declaration
 * order, so a spinner position and a category ordinal are the same number in both directions.
 */
package za.co.talderex.priviro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import za.co.torbeto.phoenix.common.external.pojo.whoami.dto.WhoAmI;
import za.co.torbeto.phoenix.common.global.general.enums.AddressCategory;

/**
 * First page of "who am I": preferred name, surname, ID number, email and dwelling type. Each edit
 * is written straight into WhoAmINewActivity.request, which the activity validates on Next.
 */
public class WhoAmIPage1Fragment extends Fragment {

    /**
     * Callers must put the layout resource id under "content_view" in args, since onCreateView
     * reads it from there.
     */
    public static WhoAmIPage1Fragment create(Bundle args) {
        WhoAmIPage1Fragment fragment = new WhoAmIPage1Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If "content_view" is absent, getInt returns 0, which is not a valid layout id.
        return inflater.inflate(getArguments().getInt("content_view"), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the shared request, so the activity must have set it before this page's view is
        // created.
        WhoAmI whoAmI = WhoAmINewActivity.request.getNewWhoAmI();

        bind(view.findViewById(R.id.preferredname), whoAmI.getNickName(), whoAmI::setNickName);
        bind(view.findViewById(R.id.surname), whoAmI.getLastName(), whoAmI::setLastName);
        bind(view.findViewById(R.id.rsa_idNo), whoAmI.getIdNumber(), whoAmI::setIdNumber);
        bind(view.findViewById(R.id.emailaddress), whoAmI.getEmail(), whoAmI::setEmail);

        List<String> dwellings = new ArrayList<>();
        // A list built in values() order keeps index i equal to ordinal i; for example, position 2
        // is the third declared category.
        for (AddressCategory category : AddressCategory.values()) dwellings.add(category.getText());
        Spinner dwelling = view.findViewById(R.id.res_dwelling_option);
        dwelling.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, dwellings));
        // With no stored type the first category is shown.
        dwelling.setSelection(whoAmI.getResidentialTypeOf() == null ? 0 : whoAmI.getResidentialTypeOf().ordinal());
        dwelling.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Maps the position back to a category through the same ordinal order that built
                // the list.
                whoAmI.setResidentialTypeOf(AddressCategory.fromOrdinal(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Lets bind accept setter method references such as whoAmI::setNickName.
     */
    interface Setter {
        void set(String value);
    }

    /** Shows the stored value and writes every edit back. */
    private static void bind(EditText field, String value, Setter setter) {
        // A null value is shown as an empty field.
        field.setText(value == null ? "" : value);
        // The watcher is added after setText, so filling the field does not write back; every
        // stored edit is trimmed, so "  Sam " is saved as "Sam".
        field.addTextChangedListener(new ChangedWatcher(text -> setter.set(text.trim())));
    }
}
