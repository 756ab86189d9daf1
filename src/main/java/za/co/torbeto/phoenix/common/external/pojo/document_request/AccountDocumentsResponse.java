/*
 * Response listing the account documents a client can download, adding a collection of
 * AccountDocument entries to the error code and message kept by StandardResponse. The
 * three-argument constructor chains to the two-argument one, which hands errorCode and message to
 * the parent in that swapped order.
 */
package za.co.torbeto.phoenix.common.external.pojo.document_request;

import java.util.Collection;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import za.co.torbeto.phoenix.common.external.pojo.document_request.dto.AccountDocument;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public class AccountDocumentsResponse extends StandardResponse {

    /**
     * Stays null unless set through the three-argument constructor or the setter.
     */
    private Collection<AccountDocument> availableAccountDocuments;

    public AccountDocumentsResponse() {
    }

    public AccountDocumentsResponse(String message, ErrorCode errorCode, Collection<AccountDocument> availableAccountDocuments) {
        this(message, errorCode);
        this.availableAccountDocuments = availableAccountDocuments;
    }

    public AccountDocumentsResponse(String message, ErrorCode errorCode) {
        super(errorCode, message);
    }
}
