/*
 * Wraps an existing statement response for batch sending and adds the recipient's email address.
 * The constructor copies the source's state into the new object. It passes five values to the
 * parent constructor, then copies every instance field declared in StatementResponse by
 * reflection, then sets the created date.
 */
package za.co.torbeto.phoenix.common.global.statement.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import org.apache.commons.lang3.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

@Getter
@Setter
@EqualsAndHashCode(callSuper=true)
public class BatchStatementResponse extends StatementResponse {
    private static final long serialVersionUID = 3581690222522053215L;

    private String emailAddress;

    public BatchStatementResponse(@NonNull final StatementResponse statementResponse,
                                  final String emailAddress) {
        super(statementResponse.getAccountType(), statementResponse.getCustomerType(), statementResponse.getStatementPdf(),
                statementResponse.getStatementXls(), statementResponse.getSubject());
        // getDeclaredFields covers only fields declared in StatementResponse itself, not any
        // inherited from its parents. Anything outside it comes only from the constructor
        // arguments or the explicit setCreatedDate call that follows.
        copyStatementFields(statementResponse);
        setCreatedDate(statementResponse.getCreatedDate());
        this.emailAddress = emailAddress;
    }

    /**
     * Valid only when the email address holds non-whitespace text and the parent's own checks also
     * pass.
     */
    @Override
    public boolean valid() {
        return StringUtils.isNotBlank(emailAddress) && super.valid();
    }

    private void copyStatementFields(final StatementResponse source) {
        for (final Field field : StatementResponse.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            field.setAccessible(true);
            try {
                // Copies field values as they are, so object-typed fields refer to the same
                // instances as the source rather than to copies.
                field.set(this, field.get(source));
            } catch (final IllegalAccessException e) {
                // Turns the checked reflection failure into an unchecked one, so construction
                // fails instead of leaving a half-copied object.
                throw new IllegalStateException(e);
            }
        }
    }
}
