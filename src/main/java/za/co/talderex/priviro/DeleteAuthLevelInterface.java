/*
 * Callback fired when a delete button is clicked, passing details in an Intent.
 */
package za.co.talderex.priviro;

import android.content.Intent;

public interface DeleteAuthLevelInterface {

    void deleteButtonClicked(Intent intent);

}
