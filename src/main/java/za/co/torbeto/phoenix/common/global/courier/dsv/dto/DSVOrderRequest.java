/*
 * Carries the data for one DSV order as a mutable bean that extends StandardRequest. It holds an
 * instruction type and a reason code as enums, client, card and corporate details, delivery and
 * residential addresses, contact numbers, flag-like texts and four numeric ids. Callers fill an
 * instance either through one of the positional constructors or through the no-argument
 * constructor followed by setters. Nothing is validated, derived or defaulted, so each field holds
 * exactly what the caller passed, null included. The positional constructors differ only in which
 * StandardRequest constructor they reach, and toString renders every field followed by the
 * parent's own text.
 */
package za.co.torbeto.phoenix.common.global.courier.dsv.dto;

import java.time.LocalDateTime;

import za.co.torbeto.phoenix.common.global.courier.dsv.enums.DSVInstructionType;
import za.co.torbeto.phoenix.common.global.courier.dsv.enums.DSVOrderReasonCode;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.general.dto.StandardRequest;

/**
 * Subclassing StandardRequest lets whatever that parent carries travel with the order fields, but
 * this class touches parent state only through its super constructor calls and super.toString().
 * The fields keep no rules among themselves: any combination, all null included, is a valid object
 * here, so checks on required fields or formats must happen where the request is consumed.
 */
public class DSVOrderRequest extends StandardRequest {

    /**
     * The identifiers and codes below are plain Strings with no length, format or character
     * checks, so an empty string and null are both stored as given and stay distinct from each
     * other.
     */
    private String orderNumber;
    private String secureItemNumber;
    /**
     * This field shares its simple name with its enum type. In a type position, such as a
     * parameter or return type, the name still means the enum. In an expression inside this class,
     * though, the simple name resolves to this field, because Java prefers a variable over a type
     * when both are in scope. Qualify the enum by its package to reach its constants here.
     */
    private DSVInstructionType DSVInstructionType;
    private String stockType;
    private String username;
    private String operatorId;
    private String operatorName;
    private String clientTitle;
    private String clientInitials;
    private String clientSurname;
    /**
     * Kept as a String rather than a number, so leading zeros survive and no numeric overflow can
     * occur; toString prints it in full like every other field.
     */
    private String cardNo;
    private String cardIssueType;
    /**
     * corporateCard, urgent, primary and welcomePackRequired hold flag-like values as Strings. The
     * class does not restrict them to any set of values, so producer and consumer must agree on
     * the spelling, and null means the value was never set.
     */
    private String corporateCard;
    private String corporateName;
    private String corporateContactName;
    private String deliveryType;
    private String branchCode;
    private String cosigneeName;
    private String contactNumber1;
    private String contactNumber2;
    private String cellNumber;
    /**
     * Delivery and residential addresses are separate sets of three lines plus a postal code, with
     * town and suburb only on the delivery side. Nothing copies one set into the other, so a
     * caller who wants them equal must fill both.
     */
    private String deliveryAddress1;
    private String deliveryAddress2;
    private String deliveryAddress3;
    private String deliveryTown;
    private String deliverySuburb;
    private String postalCode;
    private String countryCode;
    /**
     * A count held as text: nothing parses it, so a value like "two" or "-1" is stored unchanged.
     * Any conversion, and the NumberFormatException it may raise, happens in the code that reads
     * it.
     */
    private String numberOfItems;
    private String idPassportNumber;
    private String specialDeliveryInstructions;
    /**
     * Named like its enum type as well, with the same rule as the instruction type: in expressions
     * within this class the simple name denotes this field, not the enum.
     */
    private DSVOrderReasonCode DSVOrderReasonCode;
    private String urgent;
    /**
     * A LocalDateTime carries no zone or offset, so the moment it stands for depends on the zone
     * producer and consumer assume. Nothing here fills it in, so it stays null unless a
     * constructor argument or the setter supplies it.
     */
    private LocalDateTime dateTime;
    private String ficaCode;
    private String linkId;
    private String primary;
    private String emailAddress;
    private String residentialAddress1;
    private String residentialAddress2;
    private String residentialAddress3;
    private String residentialPostalCode;
    private String welcomePackRequired;

    /**
     * The four ids are boxed Longs, so null can mark an id that was not supplied, distinct from
     * zero. Nothing links them to the String identifiers above or to each other.
     */
    private Long deviceId;
    private Long ownerId;
    private Long cardId;
    private Long accountId;

    /**
     * Returns the stored reference directly. String, Long and LocalDateTime are immutable, so
     * handing out these references lets no caller change this object except through the setters.
     */
    public Long getDeviceId() {
        return deviceId;
    }

    /**
     * Accepts null, which clears the id. There is no range check, so zero or negative values are
     * stored as given.
     */
    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public Long getCardId() {
        return cardId;
    }

    public void setCardId(Long cardId) {
        this.cardId = cardId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }


    /**
     * Leaves every field of this class null and implicitly calls StandardRequest's no-argument
     * constructor. Use it when the object is filled afterwards through the setters, in any order,
     * since no setter depends on another.
     */
    public DSVOrderRequest() {
    }

    /**
     * Positional form taking all 47 fields in declaration order; with no explicit super call it
     * runs StandardRequest's no-argument constructor. Many neighbouring parameters are Strings, so
     * swapping two of them, say deliveryTown and deliverySuburb, still compiles and silently
     * stores each value in the other's field. The two enum parameters name their types by full
     * package, which resolves to the same enums the other constructors use by simple name.
     */
    public DSVOrderRequest(String orderNumber,
                           String secureItemNumber,
                           za.co.torbeto.phoenix.common.global.courier.dsv.enums.DSVInstructionType DSVInstructionType,
                           String stockType,
                           String username,
                           String operatorId,
                           String operatorName,
                           String clientTitle,
                           String clientInitials,
                           String clientSurname,
                           String cardNo,
                           String cardIssueType,
                           String corporateCard,
                           String corporateName,
                           String corporateContactName,
                           String deliveryType,
                           String branchCode,
                           String cosigneeName,
                           String contactNumber1,
                           String contactNumber2,
                           String cellNumber,
                           String deliveryAddress1,
                           String deliveryAddress2,
                           String deliveryAddress3,
                           String deliveryTown,
                           String deliverySuburb,
                           String postalCode,
                           String countryCode,
                           String numberOfItems,
                           String idPassportNumber,
                           String specialDeliveryInstructions,
                           za.co.torbeto.phoenix.common.global.courier.dsv.enums.DSVOrderReasonCode DSVOrderReasonCode,
                           String urgent,
                           LocalDateTime dateTime,
                           String ficaCode,
                           String linkId,
                           String primary,
                           String emailAddress,
                           String residentialAddress1,
                           String residentialAddress2,
                           String residentialAddress3,
                           String residentialPostalCode,
                           String welcomePackRequired,
                           Long deviceId,
                           Long ownerId,
                           Long cardId,
                           Long accountId
    ) {
        // Each assignment copies a reference with no null check or trimming, so a null or blank
        // argument ends up in its field exactly as given.
        this.orderNumber = orderNumber;
        this.secureItemNumber = secureItemNumber;
        // The this. prefix is required because the parameter, the field and the enum type all
        // share one name. Without it the parameter would be assigned to itself and the field would
        // stay null.
        this.DSVInstructionType = DSVInstructionType;
        this.stockType = stockType;
        this.username = username;
        this.operatorId = operatorId;
        this.operatorName = operatorName;
        this.clientTitle = clientTitle;
        this.clientInitials = clientInitials;
        this.clientSurname = clientSurname;
        this.cardNo = cardNo;
        this.cardIssueType = cardIssueType;
        this.corporateCard = corporateCard;
        this.corporateName = corporateName;
        this.corporateContactName = corporateContactName;
        this.deliveryType = deliveryType;
        this.branchCode = branchCode;
        this.cosigneeName = cosigneeName;
        this.contactNumber1 = contactNumber1;
        this.contactNumber2 = contactNumber2;
        this.cellNumber = cellNumber;
        this.deliveryAddress1 = deliveryAddress1;
        this.deliveryAddress2 = deliveryAddress2;
        this.deliveryAddress3 = deliveryAddress3;
        this.deliveryTown = deliveryTown;
        this.deliverySuburb = deliverySuburb;
        this.postalCode = postalCode;
        this.countryCode = countryCode;
        this.numberOfItems = numberOfItems;
        this.idPassportNumber = idPassportNumber;
        this.specialDeliveryInstructions = specialDeliveryInstructions;
        this.DSVOrderReasonCode = DSVOrderReasonCode;
        this.urgent = urgent;
        this.dateTime = dateTime;
        this.ficaCode = ficaCode;
        this.linkId = linkId;
        this.primary = primary;
        this.emailAddress = emailAddress;
        this.residentialAddress1 = residentialAddress1;
        this.residentialAddress2 = residentialAddress2;
        this.residentialAddress3 = residentialAddress3;
        this.residentialPostalCode = residentialPostalCode;
        this.welcomePackRequired = welcomePackRequired;
        this.deviceId = deviceId;
        this.ownerId = ownerId;
        this.cardId = cardId;
        this.accountId = accountId;
    }


    /**
     * Takes the same 47 fields preceded by device info, application name and application version,
     * which go straight to the three-argument StandardRequest constructor. With 50 parameters this
     * is the longest form. A caller that has only some of the three parent values must pick a
     * shorter constructor or pass null, and what the parent does with null is decided there, not
     * here.
     */
    public DSVOrderRequest(
            DeviceInfo deviceInfo,
            String applicationName,
            String applicationVersion,
            String orderNumber,
            String secureItemNumber,
            DSVInstructionType DSVInstructionType,
            String stockType,
            String username,
            String operatorId,
            String operatorName,
            String clientTitle,
            String clientInitials,
            String clientSurname,
            String cardNo,
            String cardIssueType,
            String corporateCard,
            String corporateName,
            String corporateContactName,
            String deliveryType,
            String branchCode,
            String cosigneeName,
            String contactNumber1,
            String contactNumber2,
            String cellNumber,
            String deliveryAddress1,
            String deliveryAddress2,
            String deliveryAddress3,
            String deliveryTown,
            String deliverySuburb,
            String postalCode,
            String countryCode,
            String numberOfItems,
            String idPassportNumber,
            String specialDeliveryInstructions,
            DSVOrderReasonCode DSVOrderReasonCode,
            String urgent,
            LocalDateTime dateTime,
            String ficaCode,
            String linkId,
            String primary,
            String emailAddress,
            String residentialAddress1,
            String residentialAddress2,
            String residentialAddress3,
            String residentialPostalCode,
            String welcomePackRequired,
            Long deviceId,
            Long ownerId,
            Long cardId,
            Long accountId
    ) {

        // Java requires super to come first, so the parent's state is set before any field of this
        // class. The assignments that follow read no parent state, so their order among themselves
        // has no effect.
        super(deviceInfo, applicationName, applicationVersion);
        this.orderNumber = orderNumber;
        this.secureItemNumber = secureItemNumber;
        this.DSVInstructionType = DSVInstructionType;
        this.stockType = stockType;
        this.username = username;
        this.operatorId = operatorId;
        this.operatorName = operatorName;
        this.clientTitle = clientTitle;
        this.clientInitials = clientInitials;
        this.clientSurname = clientSurname;
        this.cardNo = cardNo;
        this.cardIssueType = cardIssueType;
        this.corporateCard = corporateCard;
        this.corporateName = corporateName;
        this.corporateContactName = corporateContactName;
        this.deliveryType = deliveryType;
        this.branchCode = branchCode;
        this.cosigneeName = cosigneeName;
        this.contactNumber1 = contactNumber1;
        this.contactNumber2 = contactNumber2;
        this.cellNumber = cellNumber;
        this.deliveryAddress1 = deliveryAddress1;
        this.deliveryAddress2 = deliveryAddress2;
        this.deliveryAddress3 = deliveryAddress3;
        this.deliveryTown = deliveryTown;
        this.deliverySuburb = deliverySuburb;
        this.postalCode = postalCode;
        this.countryCode = countryCode;
        this.numberOfItems = numberOfItems;
        this.idPassportNumber = idPassportNumber;
        this.specialDeliveryInstructions = specialDeliveryInstructions;
        this.DSVOrderReasonCode = DSVOrderReasonCode;
        this.urgent = urgent;
        this.dateTime = dateTime;
        this.ficaCode = ficaCode;
        this.linkId = linkId;
        this.primary = primary;
        this.emailAddress = emailAddress;
        this.residentialAddress1 = residentialAddress1;
        this.residentialAddress2 = residentialAddress2;
        this.residentialAddress3 = residentialAddress3;
        this.residentialPostalCode = residentialPostalCode;
        this.welcomePackRequired = welcomePackRequired;
        this.deviceId = deviceId;
        this.ownerId = ownerId;
        this.cardId = cardId;
        this.accountId = accountId;
    }

    /**
     * Takes device info but no application details and passes it to StandardRequest's one-argument
     * DeviceInfo constructor. It has 48 parameters, the same count as the applicationName
     * constructor below, and the two differ only in the type of the first one. A call whose first
     * argument is a bare null literal matches both and fails to compile as ambiguous, so such a
     * caller must cast the null to DeviceInfo or String.
     */
    public DSVOrderRequest(
            DeviceInfo deviceInfo,
            String orderNumber,
            String secureItemNumber,
            DSVInstructionType DSVInstructionType,
            String stockType,
            String username,
            String operatorId,
            String operatorName,
            String clientTitle,
            String clientInitials,
            String clientSurname,
            String cardNo,
            String cardIssueType,
            String corporateCard,
            String corporateName,
            String corporateContactName,
            String deliveryType,
            String branchCode,
            String cosigneeName,
            String contactNumber1,
            String contactNumber2,
            String cellNumber,
            String deliveryAddress1,
            String deliveryAddress2,
            String deliveryAddress3,
            String deliveryTown,
            String deliverySuburb,
            String postalCode,
            String countryCode,
            String numberOfItems,
            String idPassportNumber,
            String specialDeliveryInstructions,
            DSVOrderReasonCode DSVOrderReasonCode,
            String urgent,
            LocalDateTime dateTime,
            String ficaCode,
            String linkId,
            String primary,
            String emailAddress,
            String residentialAddress1,
            String residentialAddress2,
            String residentialAddress3,
            String residentialPostalCode,
            String welcomePackRequired,
            Long deviceId,
            Long ownerId,
            Long cardId,
            Long accountId
    ) {

        // This class sets no application name or version itself; those parent values stay whatever
        // StandardRequest's DeviceInfo constructor leaves them as.
        super(deviceInfo);
        this.orderNumber = orderNumber;
        this.secureItemNumber = secureItemNumber;
        this.DSVInstructionType = DSVInstructionType;
        this.stockType = stockType;
        this.username = username;
        this.operatorId = operatorId;
        this.operatorName = operatorName;
        this.clientTitle = clientTitle;
        this.clientInitials = clientInitials;
        this.clientSurname = clientSurname;
        this.cardNo = cardNo;
        this.cardIssueType = cardIssueType;
        this.corporateCard = corporateCard;
        this.corporateName = corporateName;
        this.corporateContactName = corporateContactName;
        this.deliveryType = deliveryType;
        this.branchCode = branchCode;
        this.cosigneeName = cosigneeName;
        this.contactNumber1 = contactNumber1;
        this.contactNumber2 = contactNumber2;
        this.cellNumber = cellNumber;
        this.deliveryAddress1 = deliveryAddress1;
        this.deliveryAddress2 = deliveryAddress2;
        this.deliveryAddress3 = deliveryAddress3;
        this.deliveryTown = deliveryTown;
        this.deliverySuburb = deliverySuburb;
        this.postalCode = postalCode;
        this.countryCode = countryCode;
        this.numberOfItems = numberOfItems;
        this.idPassportNumber = idPassportNumber;
        this.specialDeliveryInstructions = specialDeliveryInstructions;
        this.DSVOrderReasonCode = DSVOrderReasonCode;
        this.urgent = urgent;
        this.dateTime = dateTime;
        this.ficaCode = ficaCode;
        this.linkId = linkId;
        this.primary = primary;
        this.emailAddress = emailAddress;
        this.residentialAddress1 = residentialAddress1;
        this.residentialAddress2 = residentialAddress2;
        this.residentialAddress3 = residentialAddress3;
        this.residentialPostalCode = residentialPostalCode;
        this.welcomePackRequired = welcomePackRequired;
        this.deviceId = deviceId;
        this.ownerId = ownerId;
        this.cardId = cardId;
        this.accountId = accountId;
    }

    /**
     * Takes only an application name for the parent, routed to StandardRequest's one-argument
     * String constructor. Overload resolution picks this form over the DeviceInfo one by the
     * static type of the first argument, so a String variable that holds null still selects this
     * constructor.
     */
    public DSVOrderRequest(

            String applicationName,
            String orderNumber,
            String secureItemNumber,
            DSVInstructionType DSVInstructionType,
            String stockType,
            String username,
            String operatorId,
            String operatorName,
            String clientTitle,
            String clientInitials,
            String clientSurname,
            String cardNo,
            String cardIssueType,
            String corporateCard,
            String corporateName,
            String corporateContactName,
            String deliveryType,
            String branchCode,
            String cosigneeName,
            String contactNumber1,
            String contactNumber2,
            String cellNumber,
            String deliveryAddress1,
            String deliveryAddress2,
            String deliveryAddress3,
            String deliveryTown,
            String deliverySuburb,
            String postalCode,
            String countryCode,
            String numberOfItems,
            String idPassportNumber,
            String specialDeliveryInstructions,
            DSVOrderReasonCode DSVOrderReasonCode,
            String urgent,
            LocalDateTime dateTime,
            String ficaCode,
            String linkId,
            String primary,
            String emailAddress,
            String residentialAddress1,
            String residentialAddress2,
            String residentialAddress3,
            String residentialPostalCode,
            String welcomePackRequired,
            Long deviceId,
            Long ownerId,
            Long cardId,
            Long accountId
    ) {

        // Only the application name reaches the parent. Device info is not passed, so any parent
        // state that would come from it is left to StandardRequest's own handling.
        super(applicationName);
        this.orderNumber = orderNumber;
        this.secureItemNumber = secureItemNumber;
        this.DSVInstructionType = DSVInstructionType;
        this.stockType = stockType;
        this.username = username;
        this.operatorId = operatorId;
        this.operatorName = operatorName;
        this.clientTitle = clientTitle;
        this.clientInitials = clientInitials;
        this.clientSurname = clientSurname;
        this.cardNo = cardNo;
        this.cardIssueType = cardIssueType;
        this.corporateCard = corporateCard;
        this.corporateName = corporateName;
        this.corporateContactName = corporateContactName;
        this.deliveryType = deliveryType;
        this.branchCode = branchCode;
        this.cosigneeName = cosigneeName;
        this.contactNumber1 = contactNumber1;
        this.contactNumber2 = contactNumber2;
        this.cellNumber = cellNumber;
        this.deliveryAddress1 = deliveryAddress1;
        this.deliveryAddress2 = deliveryAddress2;
        this.deliveryAddress3 = deliveryAddress3;
        this.deliveryTown = deliveryTown;
        this.deliverySuburb = deliverySuburb;
        this.postalCode = postalCode;
        this.countryCode = countryCode;
        this.numberOfItems = numberOfItems;
        this.idPassportNumber = idPassportNumber;
        this.specialDeliveryInstructions = specialDeliveryInstructions;
        this.DSVOrderReasonCode = DSVOrderReasonCode;
        this.urgent = urgent;
        this.dateTime = dateTime;
        this.ficaCode = ficaCode;
        this.linkId = linkId;
        this.primary = primary;
        this.emailAddress = emailAddress;
        this.residentialAddress1 = residentialAddress1;
        this.residentialAddress2 = residentialAddress2;
        this.residentialAddress3 = residentialAddress3;
        this.residentialPostalCode = residentialPostalCode;
        this.welcomePackRequired = welcomePackRequired;
        this.deviceId = deviceId;
        this.ownerId = ownerId;
        this.cardId = cardId;
        this.accountId = accountId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getSecureItemNumber() {
        return secureItemNumber;
    }

    public void setSecureItemNumber(String secureItemNumber) {
        this.secureItemNumber = secureItemNumber;
    }

    /**
     * Under the JavaBeans naming rule, a property whose name starts with two capitals keeps its
     * capitals. This getter and setter pair therefore describes a property named
     * DSVInstructionType, matching the field name exactly.
     */
    public DSVInstructionType getDSVInstructionType() {
        return DSVInstructionType;
    }

    /**
     * Replaces the instruction type with no check, so passing null clears it. Setters here return
     * nothing, so calls cannot be chained.
     */
    public void setDSVInstructionType(DSVInstructionType DSVInstructionType) {
        this.DSVInstructionType = DSVInstructionType;
    }

    public String getStockType() {
        return stockType;
    }

    public void setStockType(String stockType) {
        this.stockType = stockType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getClientTitle() {
        return clientTitle;
    }

    public void setClientTitle(String clientTitle) {
        this.clientTitle = clientTitle;
    }

    public String getClientInitials() {
        return clientInitials;
    }

    public void setClientInitials(String clientInitials) {
        this.clientInitials = clientInitials;
    }

    public String getClientSurname() {
        return clientSurname;
    }

    public void setClientSurname(String clientSurname) {
        this.clientSurname = clientSurname;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardIssueType() {
        return cardIssueType;
    }

    public void setCardIssueType(String cardIssueType) {
        this.cardIssueType = cardIssueType;
    }

    public String getCorporateCard() {
        return corporateCard;
    }

    public void setCorporateCard(String corporateCard) {
        this.corporateCard = corporateCard;
    }

    public String getCorporateName() {
        return corporateName;
    }

    public void setCorporateName(String corporateName) {
        this.corporateName = corporateName;
    }

    public String getCorporateContactName() {
        return corporateContactName;
    }

    public void setCorporateContactName(String corporateContactName) {
        this.corporateContactName = corporateContactName;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public String getCosigneeName() {
        return cosigneeName;
    }

    public void setCosigneeName(String cosigneeName) {
        this.cosigneeName = cosigneeName;
    }

    public String getContactNumber1() {
        return contactNumber1;
    }

    public void setContactNumber1(String contactNumber1) {
        this.contactNumber1 = contactNumber1;
    }

    public String getContactNumber2() {
        return contactNumber2;
    }

    public void setContactNumber2(String contactNumber2) {
        this.contactNumber2 = contactNumber2;
    }

    public String getCellNumber() {
        return cellNumber;
    }

    public void setCellNumber(String cellNumber) {
        this.cellNumber = cellNumber;
    }

    public String getDeliveryAddress1() {
        return deliveryAddress1;
    }

    public void setDeliveryAddress1(String deliveryAddress1) {
        this.deliveryAddress1 = deliveryAddress1;
    }

    public String getDeliveryAddress2() {
        return deliveryAddress2;
    }

    public void setDeliveryAddress2(String deliveryAddress2) {
        this.deliveryAddress2 = deliveryAddress2;
    }

    public String getDeliveryAddress3() {
        return deliveryAddress3;
    }

    public void setDeliveryAddress3(String deliveryAddress3) {
        this.deliveryAddress3 = deliveryAddress3;
    }

    public String getDeliveryTown() {
        return deliveryTown;
    }

    public void setDeliveryTown(String deliveryTown) {
        this.deliveryTown = deliveryTown;
    }

    public String getDeliverySuburb() {
        return deliverySuburb;
    }

    public void setDeliverySuburb(String deliverySuburb) {
        this.deliverySuburb = deliverySuburb;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Returns the count as the raw stored text. A caller that needs a number must convert it and
     * handle null and non-numeric text itself.
     */
    public String getNumberOfItems() {
        return numberOfItems;
    }

    public void setNumberOfItems(String numberOfItems) {
        this.numberOfItems = numberOfItems;
    }

    public String getIdPassportNumber() {
        return idPassportNumber;
    }

    public void setIdPassportNumber(String idPassportNumber) {
        this.idPassportNumber = idPassportNumber;
    }

    public String getSpecialDeliveryInstructions() {
        return specialDeliveryInstructions;
    }

    public void setSpecialDeliveryInstructions(String specialDeliveryInstructions) {
        this.specialDeliveryInstructions = specialDeliveryInstructions;
    }

    /**
     * Uses the same capitalized property naming as the instruction type accessors; it returns null
     * when no reason code was given.
     */
    public DSVOrderReasonCode getDSVOrderReasonCode() {
        return DSVOrderReasonCode;
    }

    public void setDSVOrderReasonCode(DSVOrderReasonCode DSVOrderReasonCode) {
        this.DSVOrderReasonCode = DSVOrderReasonCode;
    }

    /**
     * Returns the flag text as stored. The class does not map it to a boolean, so null here means
     * the value was never set, which is not the same as a negative answer.
     */
    public String getUrgent() {
        return urgent;
    }

    public void setUrgent(String urgent) {
        this.urgent = urgent;
    }

    /**
     * Returns the stored timestamp; LocalDateTime is immutable, so a caller cannot alter this
     * object's value through the returned reference.
     */
    public LocalDateTime getDateTime() {
        return dateTime;
    }

    public void setDateTime(LocalDateTime dateTime) {
        this.dateTime = dateTime;
    }

    public String getFicaCode() {
        return ficaCode;
    }

    public void setFicaCode(String ficaCode) {
        this.ficaCode = ficaCode;
    }

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public String getPrimary() {
        return primary;
    }

    public void setPrimary(String primary) {
        this.primary = primary;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getResidentialAddress1() {
        return residentialAddress1;
    }

    public void setResidentialAddress1(String residentialAddress1) {
        this.residentialAddress1 = residentialAddress1;
    }

    public String getResidentialAddress2() {
        return residentialAddress2;
    }

    public void setResidentialAddress2(String residentialAddress2) {
        this.residentialAddress2 = residentialAddress2;
    }

    public String getResidentialAddress3() {
        return residentialAddress3;
    }

    public void setResidentialAddress3(String residentialAddress3) {
        this.residentialAddress3 = residentialAddress3;
    }

    public String getResidentialPostalCode() {
        return residentialPostalCode;
    }

    public void setResidentialPostalCode(String residentialPostalCode) {
        this.residentialPostalCode = residentialPostalCode;
    }

    /**
     * Flag text like urgent and primary, returned unchanged, so consumers decide which spellings
     * count as a yes.
     */
    public String getWelcomePackRequired() {
        return welcomePackRequired;
    }

    public void setWelcomePackRequired(String welcomePackRequired) {
        this.welcomePackRequired = welcomePackRequired;
    }

    /**
     * Builds the text by concatenation in field declaration order. String fields are wrapped in
     * single quotes, while the enums, dateTime and the Long ids go unquoted through their own
     * toString. A null String still gets quotes: with orderNumber null the text begins
     * DSVOrderRequest{orderNumber='null', which reads the same as the four-letter string null. The
     * parent's toString is appended after a closing brace and a space, so the full result also
     * depends on StandardRequest's format.
     */
    @Override
    public String toString() {
        return "DSVOrderRequest{" +
                "orderNumber='" + orderNumber + '\'' +
                ", secureItemNumber='" + secureItemNumber + '\'' +
                ", DSVInstructionType=" + DSVInstructionType +
                ", stockType='" + stockType + '\'' +
                ", username='" + username + '\'' +
                ", operatorId='" + operatorId + '\'' +
                ", operatorName='" + operatorName + '\'' +
                ", clientTitle='" + clientTitle + '\'' +
                ", clientInitials='" + clientInitials + '\'' +
                ", clientSurname='" + clientSurname + '\'' +
                ", cardNo='" + cardNo + '\'' +
                ", cardIssueType='" + cardIssueType + '\'' +
                ", corporateCard='" + corporateCard + '\'' +
                ", corporateName='" + corporateName + '\'' +
                ", corporateContactName='" + corporateContactName + '\'' +
                ", deliveryType='" + deliveryType + '\'' +
                ", branchCode='" + branchCode + '\'' +
                ", cosigneeName='" + cosigneeName + '\'' +
                ", contactNumber1='" + contactNumber1 + '\'' +
                ", contactNumber2='" + contactNumber2 + '\'' +
                ", cellNumber='" + cellNumber + '\'' +
                ", deliveryAddress1='" + deliveryAddress1 + '\'' +
                ", deliveryAddress2='" + deliveryAddress2 + '\'' +
                ", deliveryAddress3='" + deliveryAddress3 + '\'' +
                ", deliveryTown='" + deliveryTown + '\'' +
                ", deliverySuburb='" + deliverySuburb + '\'' +
                ", postalCode='" + postalCode + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", numberOfItems='" + numberOfItems + '\'' +
                ", idPassportNumber='" + idPassportNumber + '\'' +
                ", specialDeliveryInstructions='" + specialDeliveryInstructions + '\'' +
                ", DSVOrderReasonCode=" + DSVOrderReasonCode +
                ", urgent='" + urgent + '\'' +
                ", dateTime=" + dateTime +
                ", ficaCode='" + ficaCode + '\'' +
                ", linkId='" + linkId + '\'' +
                ", primary='" + primary + '\'' +
                ", emailAddress='" + emailAddress + '\'' +
                ", residentialAddress1='" + residentialAddress1 + '\'' +
                ", residentialAddress2='" + residentialAddress2 + '\'' +
                ", residentialAddress3='" + residentialAddress3 + '\'' +
                ", residentialPostalCode='" + residentialPostalCode + '\'' +
                ", welcomePackRequired='" + welcomePackRequired + '\'' +
                ", deviceId=" + deviceId +
                ", ownerId=" + ownerId +
                ", cardId=" + cardId +
                ", accountId=" + accountId +
                "} " + super.toString();
    }


}
