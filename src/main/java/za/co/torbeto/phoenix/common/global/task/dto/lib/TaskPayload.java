/*
 * Holds a task's data as one flat bean that Jackson fills from JSON; Lombok generates its
 * accessors, equality, toString and both constructors, and any field absent from the JSON stays
 * null.
 */
package za.co.torbeto.phoenix.common.global.task.dto.lib;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import za.co.torbeto.phoenix.common.global.customer.enums.DocumentType;

/**
 * The all-args constructor takes the fields in declaration order, so reordering or inserting a
 * field changes its signature; Jackson uses the no-args one, and ignoreUnknown drops JSON keys
 * that have no matching field.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskPayload {



    /**
     * With default naming the JSON keys must match these spellings exactly, snake_case in this
     * group and camelCase below, so customer_id but riskRating.
     */
    private String customer_id;
    private String user_id;
    private String account_id;
    private String name;
    private String phone_number;
    private String companyRegistrationNumber;
    private String business_customer_id;
    private String mandatedOfficial_user_id;
    private String customer_type;
    private String business_owner_id;
    private String device_serial_number;
    private String business_name;
    private String device_model;
    private String latitude;
    private String longitude;

    private String riskRating;
    /**
     * Read by enum constant name; a value matching no constant fails deserialization, since
     * ignoreUnknown covers only unknown keys.
     */
    private DocumentType documentType;
    private String userReference;
    private BigDecimal amount;
    private Date validTillDateTime;
    private String traceId;
    private String debitOrderType;
    private Long scheduledTransactionId;
    private String receiverAccountName;
    private String deviceType;
    private Long fromAccount;

    private String categoryPurpose;
    private String creditAccountName;
    private String creditAccountNumber;
    private String toAccount;
    private String transactionSubFamilyCode;
    private String debitAccountNumber;
    private String auditTransactionId;
    private String mxType;
    private String swiftMxId;
    private String postingTransactionType;
    private String transactionFamilyCode;
    private String debitAccountName;
    private String endToEndId;
    private String marketPracticeRegistery;
    private String marketPracticeId;
    private String transactionTraceId;


}
