/*
 * Checks email addresses with the Apache Commons EmailValidator, one at a time or as a whole
 * collection that passes only when every entry is valid.
 */
package za.co.torbeto.phoenix.common.global.util;

import java.util.Collection;

import org.apache.commons.validator.routines.EmailValidator;

public final class EmailValidationUtil {

    private EmailValidationUtil() {
        throw new IllegalStateException("Cannot instantiate utility class");
    }

    public static boolean emailsValid(Collection<String> toValidate) {
        // A null or empty collection gives false; otherwise every address is checked, with no
        // early stop.
        return toValidate != null
                && !toValidate.isEmpty()
                && toValidate.stream()
                        .map(EmailValidationUtil::isValid)
                        .reduce((a,b) -> Boolean.logicalAnd(a, b))
                        .orElse(false);
    }

    public static boolean isValid(String email) {
        return EmailValidator.getInstance().isValid(email);
    }

}
