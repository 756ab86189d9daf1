package za.co.talderex.priviro;

import android.os.Bundle;

/**
 * Card delivery page of the add-business flow. The activity fills and reads its views.
 */
public class AddBusinessAccountFragment4 extends AddBusinessAccountFragment1 {

    public static AddBusinessAccountFragment4 create(Bundle args) {
        AddBusinessAccountFragment4 fragment = new AddBusinessAccountFragment4();
        fragment.setArguments(args);
        return fragment;
    }
}
