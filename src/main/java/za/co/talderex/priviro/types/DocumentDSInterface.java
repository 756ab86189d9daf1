/*
 * Declares one method that hands an implementer a Bundle of values to fill itself with.
 */
package za.co.talderex.priviro.types;

import android.os.Bundle;

public interface DocumentDSInterface {

    void setValues(Bundle fillingValues);

}
