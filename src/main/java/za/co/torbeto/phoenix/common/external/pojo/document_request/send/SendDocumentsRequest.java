/*
 * Request asking for documents of one type to be sent for an account, with the periods chosen when
 * that type is periodic. valid() runs its own checks on the type and periods before deferring to
 * GenericAccountRequest's validation, and toString prints the periods array's contents ahead of
 * the parent's string.
 */
package za.co.torbeto.phoenix.common.external.pojo.document_request.send;

import java.util.Arrays;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import org.apache.commons.lang3.ArrayUtils;

import za.co.torbeto.phoenix.common.external.enums.AccountDocumentType;
import za.co.torbeto.phoenix.common.external.pojo.document_request.period.Period;
import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;

@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public class SendDocumentsRequest extends GenericAccountRequest {

    private AccountDocumentType accountDocumentType;
    private Period[] selectedPeriodsForDocument;


    public SendDocumentsRequest() {
    }

    public SendDocumentsRequest(AccountDocumentType accountDocumentType, Period[] selectedPeriodsForDocument) {
        this.accountDocumentType = accountDocumentType;
        this.selectedPeriodsForDocument = selectedPeriodsForDocument;
    }

    @Override
    public boolean valid() {
        if (accountDocumentType == null) {
            return false;
        }
        // A periodic type needs at least one selected period, so a null or zero-length array both
        // fail here, while a non-periodic type passes with no periods at all.
        if (accountDocumentType.isPeriodic() && ArrayUtils.isEmpty(selectedPeriodsForDocument)) {
            return false;
        }

        return super.valid();
    }

    @Override
    public String toString() {
        return "SendDocumentsRequest"
                + "{"
                + "accountDocumentType=" + accountDocumentType
                + ", selectedPeriodsForDocument=" + Arrays.toString(selectedPeriodsForDocument)
                + "} " + super.toString();
    }
}
