package za.co.talderex.priviro;

import android.os.Bundle;

/**
 * Card page of the add-business flow (the two card lines). The activity fills and reads its views.
 */
public class AddBusinessAccountFragment3 extends AddBusinessAccountFragment1 {

    public static AddBusinessAccountFragment3 create(Bundle args) {
        AddBusinessAccountFragment3 fragment = new AddBusinessAccountFragment3();
        fragment.setArguments(args);
        return fragment;
    }
}
