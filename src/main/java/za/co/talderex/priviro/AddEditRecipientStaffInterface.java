/*
 * Callback contract through which an implementer receives an Intent to save.
 */
package za.co.talderex.priviro;

import android.content.Intent;

public interface AddEditRecipientStaffInterface {
    void save(Intent intent);
}
