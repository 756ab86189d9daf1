package za.co.talderex.priviro;

import android.os.Bundle;

/**
 * Settings page of a business cheque account: the personal page's views and behaviour (name, picture, switches,
 * relationship bankers and their FindImageId lookup), on its own layout.
 */
public class CheckAccountSettingsFragment1 extends CheckAccountPersonalSettingsFragment {

    public static CheckAccountSettingsFragment1 create(Bundle args) {
        CheckAccountSettingsFragment1 fragment = new CheckAccountSettingsFragment1();
        fragment.setArguments(args);
        // the staff buttons' lifecycle owner for their result listeners
        thisFragment = fragment;
        return fragment;
    }
}
