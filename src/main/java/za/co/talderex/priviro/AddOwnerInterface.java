/*
 * Callback that hands over an Intent when an add button is clicked.
 */
package za.co.talderex.priviro;

import android.content.Intent;

public interface AddOwnerInterface {

    void addButtonClicked(Intent data);
}
