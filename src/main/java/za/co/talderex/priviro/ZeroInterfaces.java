/*
 * Supplies the column list and matching cursor indexes for reading contact email addresses.
 */
package za.co.talderex.priviro;

import android.provider.ContactsContract;

public class ZeroInterfaces {

    interface ProfileQuery {

        String[] PROJECTION = {
                ContactsContract.CommonDataKinds.Email.ADDRESS,
                ContactsContract.CommonDataKinds.Email.IS_PRIMARY,
        };

        /**
         * These index constants follow PROJECTION order.
         */
        int ADDRESS = 0;
        int IS_PRIMARY = 1;
    }

}
