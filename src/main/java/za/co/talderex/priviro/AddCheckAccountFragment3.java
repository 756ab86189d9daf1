package za.co.talderex.priviro;

import android.os.Bundle;

/**
 * Card page of the add-cheque-account flow (delivery option, address, card PIN). The activity
 * fills and reads its views.
 */
public class AddCheckAccountFragment3 extends AddCheckAccountFragment1 {

    public static AddCheckAccountFragment3 create(Bundle args) {
        AddCheckAccountFragment3 fragment = new AddCheckAccountFragment3();
        fragment.setArguments(args);
        return fragment;
    }
}
