package za.co.torbeto.phoenix.common.external.pojo.pop.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.validator.routines.EmailValidator;

/**
 * Simple POJO representing an email address
 *
 */
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class EmailAddress implements Serializable {

    /** Serial UID */
    private static final long serialVersionUID = -1L;

    /**
     * One shared validator instance serves every EmailAddress.
     */
    private static final EmailValidator EMAIL_VALIDATOR = EmailValidator.getInstance();
    /** The actual value */
    private String value;

    /** Validate whether the value is an email or not. */
    public boolean valid() {

        // A missing value is invalid. The check keeps null from ever reaching the validator.
        if (this.value == null) {

            return false;
        } else {
            return EMAIL_VALIDATOR.isValid(this.value);
        }
    }

    /**
     * An unset value prints as "Email Address = null".
     */
    @Override
    public String toString() {
        return String.format("Email Address = %s", getValue());
    }
}
