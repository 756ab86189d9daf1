package za.co.torbeto.phoenix.common.external.pojo.document_request.dto;

import java.io.Serializable;
import java.util.Arrays;

import lombok.Data;
import za.co.torbeto.phoenix.common.external.enums.AccountDocumentType;
import za.co.torbeto.phoenix.common.external.pojo.document_request.period.Period;

/**
 * Domain for communicating the type of document currently available
 * for download by the client
 * <p>
 * A particular type has a number of periods that the the documents
 * are available for download (leave blank if the document type is not) of a periodic nature
 */
@Data
public class AccountDocument implements Serializable {

    /**
     * The document type enum
     */
    private AccountDocumentType accountDocumentType;
    /**
     * The available periods
     */
    private Period[] availablePeriods;

    /**
     * The array is stored as given, not copied, so a caller still holding it sees later changes.
     */
    public AccountDocument(AccountDocumentType accountDocumentType, Period[] availablePeriods) {
        this.accountDocumentType = accountDocumentType;
        this.availablePeriods = availablePeriods;
    }

    /**
     * Leaves both the type and the periods null.
     */
    public AccountDocument() {
    }

    /**
     * Smart Constructor to build a object for which the account document has no periods
     * associated with it
     *
     * @param accountDocumentType the type to init.
     */
    public AccountDocument(AccountDocumentType accountDocumentType) {
        // An empty array rather than null, so a non-periodic document still reports a zero-length
        // period list.
        this(accountDocumentType, new Period[0]);
    }
}
