/*
 * Extends the WhoAmI update request with a fixed list of editable field names and a static check
 * of whether two WhoAmI records hold the same values. compare walks the fields one by one using
 * null-aware equality and folds each result into a single flag. After every step it logs the
 * running flag at verbose level. Only the province is normalised before it is compared, and that
 * normalised value is written back into both records passed in.
 */
package za.co.talderex.priviro.types;

import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import za.co.torbeto.phoenix.common.external.pojo.whoami.WhoAmIUpdateRequest;
import za.co.torbeto.phoenix.common.external.pojo.whoami.dto.WhoAmI;

public class ZWhoAmIUpdateRequest extends WhoAmIUpdateRequest {

    /**
     * Built with Arrays.asList, so the list has a fixed size: set works, but add and remove throw
     * UnsupportedOperationException. compare also checks the ID document expiry and the recovery
     * phone country code, which this list does not name.
     */
    private List<String> fields = Arrays.asList("firstName","lastName","middleNames",
            "title","nickName","email","incomeSource","sourceOfWealth","resComplex",
            "resStreet", "resSuburb","resProvince","resAreaCode","residentialTypeOf",
            "passportNumber", "recoveryPhone","recoveryEmail");

    /**
     * Returns true only when every compared field is equal, with two nulls counting as equal.
     * Because it uses &= rather than returning early, it still checks and logs every field after
     * the first mismatch.
     */
    public static boolean compare(WhoAmI a, WhoAmI b) {
        boolean c = true;

        c &= Objects.equals(a.getFirstName(), b.getFirstName());
        Log.v("COMPARE", "15: " + c);

        c &= Objects.equals(a.getLastName(), b.getLastName());
        Log.v("COMPARE", "17: " + c);

        c &= Objects.equals(a.getMiddleNames(), b.getMiddleNames());
        Log.v("COMPARE", "19: " + c);

        c &= Objects.equals(a.getTitle(), b.getTitle());
        Log.v("COMPARE", "21: " + c);

        c &= Objects.equals(a.getNickName(), b.getNickName());
        Log.v("COMPARE", "23: " + c);

        c &= Objects.equals(a.getEmail(), b.getEmail());
        Log.v("COMPARE", "25: " + c);

        c &= Objects.equals(a.getIncomeSource(), b.getIncomeSource());
        Log.v("COMPARE", "27: " + c);

        c &= Objects.equals(a.getSourceOfWealth(), b.getSourceOfWealth());
        Log.v("COMPARE", "29: " + c);

        c &= Objects.equals(a.getResComplex(), b.getResComplex());
        Log.v("COMPARE", "31: " + c);

        c &= Objects.equals(a.getResStreet(), b.getResStreet());
        Log.v("COMPARE", "33: " + c);

        c &= Objects.equals(a.getResSuburb(), b.getResSuburb());
        Log.v("COMPARE", "35: " + c);

        // Replaces hyphens with spaces in both records' province, so a value written with hyphens
        // matches the same words written with spaces. This changes a and b as the caller sees
        // them. Both provinces must be non-null, or replace throws a NullPointerException.
        a.setResProvince(a.getResProvince().replace("-", " "));
        b.setResProvince(b.getResProvince().replace("-", " "));
        c &= Objects.equals(a.getResProvince(), b.getResProvince());
        Log.v("COMPARE", "39: " + c + " " + a.getResProvince() + " = " + b.getResProvince());

        c &= Objects.equals(a.getResAreaCode(), b.getResAreaCode());
        Log.v("COMPARE", "41: " + c);

        c &= Objects.equals(a.getResidentialTypeOf(), b.getResidentialTypeOf());
        Log.v("COMPARE", "43: " + c);

        c &= Objects.equals(a.getPassportNumber(), b.getPassportNumber());
        Log.v("COMPARE", "45: " + c);

        c &= Objects.equals(a.getIdDocumentExpiry(), b.getIdDocumentExpiry());
        Log.v("COMPARE", "47: " + c);

        c &= Objects.equals(a.getRecoveryPhone(), b.getRecoveryPhone());
        Log.v("COMPARE", "49: " + c);

        c &= Objects.equals(a.getRecoveryPhoneCountryCode(), b.getRecoveryPhoneCountryCode());
        Log.v("COMPARE", "51: " + c);

        c &= Objects.equals(a.getRecoveryEmail(), b.getRecoveryEmail());
        Log.v("COMPARE", "53: " + c);

        return c;
    }

    /**
     * Returns the instance's own fixed-size list, so any change made through set is seen by later
     * callers.
     */
    public List<String> getEditableFields() {
        return fields;
    }

}
