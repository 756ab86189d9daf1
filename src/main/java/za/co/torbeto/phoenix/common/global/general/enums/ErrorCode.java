/*
 * Defines the numeric result codes and user messages that requests report, and maps pre-posting
 * outcomes onto them. Each constant carries a code that is set by hand and is independent of its
 * ordinal, so numbers are turned back into constants with getErrorCodeFromInt, which falls back to
 * BAD_REQUEST instead of null. getErrorCodeFromPostingTransactionResponseType folds many posting
 * outcomes into a few codes and treats source-side and target-side variants alike.
 */
package za.co.torbeto.phoenix.common.global.general.enums;

import za.co.torbeto.phoenix.common.global.preposting.enums.PrePostingResponseType;

public enum ErrorCode {
	/**
	 * Code 0 is what a POSTING_SUCCESS outcome maps to; the other success-like codes below are
	 * separate numbers and are not produced by the posting mapping.
	 */
	SUCCESS(0,"Success"),	
	DEVICEINFO_NOT_POPULATED(1,"DeviceInfo not populated"),
	SMS_NOT_POPULATED(2,"SendSMS not populated"),
	/**
	 * Its text is generic and points to the exception for the real message; the posting mapping
	 * returns it for SYSTEM_ERROR and for every outcome without its own case.
	 */
	THROWN_ERROR(3,"Thrown error get error message from exception"),
	CLICKATELL_ERROR(4,"ClickATell error"),
	INVALID_PHONENUMBER(5,"Invalid phone number"),
	NO_PRIMARY_CUSTOMER_FOR_USER(6,"No primary customer"),
	CUSTCONF_NOT_POPULATED(7,"Customer Confirmation not populated"),
	CUSTREG_NOT_POPULATED(8,"Customer Registration Details not populated"),
	LOGIN_NOT_POPULATED(9,"Login Request not populated"),
	REQUEST_NOT_POPULATED(10,"Request not populated"),
	PHONE_ALREADY_INUSE(11,"Phone number already in use"),
	MAX_OTP(12,"Maximum number of OTP sent"),
	NETWORK_ERROR(13,"Network Error"),
	INVALID_OTP(14,"Invalid OTP"),
	PHONE_NOT_VALIDATED(15,"Phone not validated"),
	POSSIBLE_INVALID_PHONE(16,"Check the phone number"),
	SUSPICIOUS_BEHAVIOR(17,"Suspicious behavior"),
	DOCUMENT_UPLOAD_FAILED(18,"Document upload failed"),
	DOCUMENT_DOWNLOAD_FAILED(19,"Document download failed"),
	CUSTOMER_NOT_FOUND(20,"Customer not found"),
	INVALID_INPUT_DATA(21,"Invalid Input Data"),
	DEVICE_NOT_PAIRED(22,"Device not paired"),
	INSUFFICIENT_FUNDS(23,"Insufficient Funds"),
	INVALID_ACCOUNT(24,"Invalid Account"),
	DEVICE_ALREADY_PAIRED(25,"Device Already Paired, Validate OTP"),
	NO_RECOVERY_INFO(26,"No Recovery Info on file"),
	NO_CHANGES(27,"No Changes Requested"),
	CHANGE_NOT_ALLOWED(28,"Field Cannot Be Changed"),
	NO_TASK(29,"No Task"),
	FICA_MAX_BALANCE_EXCEEDED(30,"FICA max balance exceeded"),
	SYSTEM_MAX_BALANCE_EXCEEDED(31,"System max balance exceeded"),
	FICA_TRANSACTION_LIMIT_EXCEEDED(32,"FICA transaction limit exceeded"),
	SYSTEM_TRANSACTION_LIMIT_EXCEEDED(33,"System transaction limit exceeded"),
	CUSTOMER_LIMIT_OR_AVAILABLE_BALANCE_EXCEEDED(34,"Customer selected limit or available balance exceeded"),
	DEBIT_BALANCE(35,"Debit Balance"),
	SUCCESSFUL_PENDING_AUTH(36,"Successful pending authorisation"),
	SUCCESSFUL_WITH_ERRORS(37,"Successful with errors"),
	INVALID_ACCESS_LEVEL(38,"Invalid access level for function"),
	INVALID_BANK(39,"Invalid Bank"),
	NOT_IMPLEMENTED(40,"Not Implemented"),
	INVALID_RECIPIENT(41,"Invalid Recipient"),
	BAD_GATEWAY(42,"Bad Gateway"),
	/**
	 * Besides its own meaning, it is the fallback of getErrorCodeFromInt for numbers with no
	 * constant and the target of INCORRECT_PRE_POSTING_REQUEST.
	 */
	BAD_REQUEST(43,"Bad Request"),
	MALFORMED_URL(44,"Malformed URL"),
	UNKOWN_HOST(45,"Unknown Host"),
	IO_ERROR(46,"IO Error"),
	JSON_ERROR(47,"JSON Error"),
	SSL_IO_EXCEPTION(48,"SSL handshake aborted"),
	START_DATE_REQUIRED(49,"Start date required"),
	INVALID_SCHEDULE_TYPE(50,"Invalid schedule type"),
	INVALID_DAY(51,"Invalid day"),
	MUST_BE_FUTUREDATED(52,"Must be future dated"),
	INVALID_AMOUNT(53,"Invalid amount"),
	APP_UPGRADE_REQUIRED(54,"Please upgrade your App now. This version is no longer supported."),
	TIMED_OUT(55,"Request timed out"),
	CANNOT_CHANGE_IMAGE(56,"Not allowed to change image for this account"),
	CANNOT_CHANGE_AUTHCHAIN_WITH_PENDING_TRANSACTIONS(57,"Authorise all transactions before doing deletions"),
	SAFE_MODE(58,"Cannot do this transaction in safe mode"),
	NUMBER_OCCURRENCES_OR_ENDDATE_REQUIRED(59,"Number of occurrences or end date required"),
	MAX_2_YEARS(60,"Maximum of two years allowed"),
	MUST_HAVE_ACTIVE_MO(61,"At least one active Mandated Official for account required"),
	ONLY_ONE_SCHEDULE_ALLOWED(62,"Only one schedule allowed"),
	MINIMUM_TRANSFER(63,"Minimum transfer of R200 required"),
	TRUST_PARTICIPANTS_MISSING(64,"Must be at least a trust founder,trustee and beneficiary"),
	MANDATED_OFFICIAL_MISMATCH(65,"Mandated official and owner type mismatch"),
	QRPAY_AUTHCHAIN_NOT_AVAILABLE(66,"Auth chain on account, amount exceed authoriser limit"),
	PAY_AND_CLEAR_NOT_AVAILABLE(67,"Pay and clear not available for this account or at this time"),
	SUCCESS_PENDING_RELEASE(68,"Successful but not released yet"),
	FRIEND_ALREADY_ADDED(69,"Friend already added, or active as owner or authoriser"),
	TRANSFER_AMOUNT_INSUFFICIENT(70,"Transfer amount does not cover fees"),
	ALREADY_CLOSING_OUT(71,"Cannot do additional transactions until closeout is processed"),
	CANNOT_CLOSEOUT(72,"Cannot closeout, cancel pending withdrawals first"),
	CANNOT_CLOSEOUT_AND_BREAK(73,"Cannot closeout and break the term"),
	THIRDPARTY_ID_NOT_VERIFIED(74,"Third party id number or names not matched"),
	BUY_ITEM_NOT_FOUND(75,"Buy item not found"),
	VPS_ERROR(76,"Service provider returned an error, please try again later"),
	UNSUPPORTED_FORMAT(77,"Unsupported data format"),
	FACE_NOT_RECOGNIZED(78,"Video did not provide a clear enough image of your face"),
	DUPLICATE(79,"Duplicate record detected"),
	ID_NUMBER_ALREADY_IN_USE(80,"ID Number is already in use"),
	TERMS_NOT_ACCEPTED(81,"Terms and Conditions has not been accepted"),
	TRANSACTION_ACCOUNT_MISMATCH(82, "Transaction belongs to a different account from the one supplied"),
	INVALID_TRANSACTION_ACCOUNT(83, "Invalid transaction for account type"),
	CANNOT_RECALL_PAYMENT(84, "Only Payments to other banks can be re-called that are still being processed"),
	RECALL_SUCCESSFULL_AWAITING_FUNDS(85, "Recall successful and funds will be returned when received from recipients bank"),
	RECALL_CUTOFF_MISSED(86, "Can no longer recall, cutoff missed"),
	INVALID_BRANCH_FOR_BANK(87, "Invalid branch for bank"),
	INVALID_BRANCH(88, "Invalid branch"),
	INVALID_CDV(89, "Account type and number validation failed"),
	SUCCESSFULLY_QUEUED(90, "Your request is being processed. You will be notified shortly"),
	FACE_NOT_MATCHED(91,"Face is not a close match with your registered selfie"),
	INVALID_BANK_EFT(92,"Invalid bank for EFT"),
	DEBIT_ORDER_REJECTED(93,"Debit order rejected by mandated official"),
	CARD_NOT_FOUND(94,"Card not found"),
	ADD_CARD_ERROR(95,"Cannot create card"),
	ONE_CARD_PER_CUSTOMER(96,"Only one card per customer allowed"),
	AUTH_TOKEN_URL_FAILED(97,"Generation of Auth Token URL failed"),
	AUTHENTICATION_FAILURE(98,"Invalid login PIN"),
	MIN_AIRTIME_LIMIT(99,"Airtime purchase below minimum limit"),
	MIN_ELEC_LIMIT(100,"Electricity purchase below minimum limit"),
	BUY_LIMIT_EXCEEDED(101,"Buy limit exceeded"),
	RECIPIENT_KYC_LIMIT_EXCEEDED(102,"Recipient KYC limit exceeded"),
	BUY_PRODUCT_NOT_ACTIVE(103,"This product is no longer available, please select a different product"),
	TASK_NOT_FOUND(104,"Task not found"),
	MINOR_NO_INVITE(105,"Please ask a parent or guardian to add you on their Bank Zero app"),
	EFT_FILES_NOT_FOUND(106,"Eft file not found"),
	EFT_TRANSACTIONS_NOT_FOUND(107,"No Eft transactions found"),
	EFT_SESSION_SETTINGS_NOT_FOUND(108,"No eft session settings found"),
	SWIFT_NOT_YET_AVAILABLE(109,"Swift functionality not yet available"),
	COMPANY_NOT_FOUND(110,"Company not found"),
	MANDATED_OFFICIAL_MUST_BE_SOUTH_AFRICAN(111,"Mandated official must be from South Africa"),
	PROOF_OF_PAYMENT_NOT_SENT(112,"Proof of payment could not be sent"),
	ATTACHMENT_UPLOAD_FAILED(113,"Attachments could not be uploaded"),
	PAY_NOTIFICATION_NOT_SENT(114,"Failed to send notifications for payment"),
	PROOF_OF_PAYMENT_NOT_SENT_NOTIFY_EMAIL_NOT_SUPPLIED(115,"Proof of payment could not be sent - notify email not supplied"),
	DEVICE_NOT_FOUND(116,"Device not found"),
	PASSWORDS_DO_NOT_MATCH(117,"Passwords do not match"),
	USER_NOT_FOUND(118,"User not found"),
	MALICIOUS_CONTENT_DETECTED(119,"Malicious content detected"),
	PARGO_POINTS_ERROR(120,"Failed to get Pargo pick up points"),
	/**
	 * Numbering jumps from 120 to 126 here, so from this constant on the code equals the ordinal
	 * plus five; code and ordinal must not be used interchangeably.
	 */
	FILE_NOT_FOUND(126,"file not found"),
    INVALID_ID_NUMBER(127, "Invalid ID Number"),
    INVALID_ID_CITIZENSHIP(128, "You must be an SA citizen or permanent resident"),
    TOKEN_REDEEMED_OR_CANCELLED(129, "Send Money token already redeemed, or cancelled"),
    NO_AUTH_FOUND(130, "No Shoprite authorisation found"),
	ENVIRONMENT_MISMATCH(131, "Request environment does not match actual environment. Ensure you are in the correct environment"),
	KYC_REQUIREMENTS_NOT_MET(132, "kyc requirements not met"),
    EMAIL_NOT_UNIQUE(133,"Email already in use "),
	PASSWORD_EXPIRED(134, "Password has expired"),
	FAILED(135, "Failed"),
	CDV_ERROR(136, "Error performing CDV"),
	ACCOUNT_OR_CUSTOMER_ON_HOLD(137, "Account/Customer on Hold"),
	ACCOUNT_OR_CUSTOMER_ON_HARD_HOLD(138, "Account/Customer on Hard Hold"),
	ACCOUNT_CLOSED(139, "Account Closed"),
    MESSAGE_DISPATCH_FAILED(140,"Could not dispatch message"),
	USER_APP_PIN_INVALID(141, "Your details could not be verified. Please check and try again."),
	USER_PROFILE_LOCKED(142, "Your profile has been locked. Please try again in 30 minutes."),
	RECOVERY_MATCH_PRIMARY_NUMBER(143, "Recovery number matches primary number"),
	INVALID_TAX_REFERENCE(144, "Invalid tax reference number"),
	MANDATED_OFFICIAL_OR_INDIVIDUAL_OWNER_CANNOT_BE_RB(145, "MO/Individual Owner cannot be added as Relationship Banker"),
	CUSTOMER_CLOSED(146, "Customer Closed"),
	LINKED_TO_BUSINESS(147, "Linked to business"),
	/**
	 * The highest code in use is 148; a new constant needs a number not already taken, because
	 * getErrorCodeFromInt returns the first match and would hide a later duplicate.
	 */
	SERVICE_UNAVAILABLE(148, "Service is unavailable");;

	/**
	 * text is the message for the code, and code is the number exposed through getCode and
	 * searched by getErrorCodeFromInt.
	 */
	private final String text;
	private final int code;

	/**
	 * Arguments come code first and text second, the reverse of the field order above.
	 */
	ErrorCode(int code,String text) {
		this.text = text;
		this.code = code;
	}
	
	/**
	 * Scans every constant in declaration order and compares getCode with i. Numbers with no
	 * constant, such as 121 or -1, yield BAD_REQUEST, so a caller cannot tell an unknown number
	 * from a real bad request.
	 */
	public static ErrorCode getErrorCodeFromInt(int i) {
		for (ErrorCode errorCode: ErrorCode.values()){
			if (errorCode.getCode() == i){
				return errorCode;
			}
		}
		return BAD_REQUEST;
	}
	
	/**
	 * A null responseType throws NullPointerException at the switch. The cases fall through in
	 * groups, so many outcomes share one code; every outcome not listed reaches the default.
	 */
	public static ErrorCode getErrorCodeFromPostingTransactionResponseType(PrePostingResponseType responseType){
		
		switch(responseType){
		// All nine missing or inactive account cases, including the fee, VAT and interchange
		// ledger accounts, become INVALID_ACCOUNT.
		case SOURCE_ACC_NO_EXIST:
		case TARGET_ACC_NO_EXIST:
		case FEE_GL_ACC_NO_EXIST:
		case VAT_GL_ACC_NO_EXIST:
		case INTERCHNG_SRC_GL_ACC_NO_EXIST:
		case INTERCHNG_TGT_GL_ACC_NO_EXIST:
		case INTERCHNG_VAT_GL_ACC_NO_EXIST:
		case SOURCE_ACC_NO_ACTIVE:
		case TARGET_ACC_NO_ACTIVE:
			return INVALID_ACCOUNT;
		// Only a low source balance maps to INSUFFICIENT_FUNDS; no target-side case does.
		case SOURCE_ACC_NO_ENOUGH_BALANCE:
			return INSUFFICIENT_FUNDS;
		// A target account without a customer is reported the same way as a missing user or source
		// customer.
		case TARGET_ACC_NO_CUSTOMER:
		case USER_NO_EXIST:
		case SOURCE_CUSTOMER_NO_EXIST:
			return CUSTOMER_NOT_FOUND;
		// Breaches on either side give the transaction-limit code; this method never returns
		// FICA_MAX_BALANCE_EXCEEDED or the system limit codes.
		case SRC_FICA_LIMITS_EXCEEDED:
		case TGT_FICA_LIMITS_EXCEEDED:
			return FICA_TRANSACTION_LIMIT_EXCEEDED;
		case SYSTEM_ERROR:
			return THROWN_ERROR;
		case INCORRECT_PRE_POSTING_REQUEST:
			return BAD_REQUEST;
		case POSTING_SUCCESS:
			return SUCCESS;
		// Soft holds and hard holds stay distinct codes; each group covers both customer and
		// account on both sides.
		case SOURCE_CUSTOMER_HOLD:
		case TARGET_CUSTOMER_HOLD:
		case SOURCE_ACC_HOLD:
		case TARGET_ACC_HOLD:
			return ACCOUNT_OR_CUSTOMER_ON_HOLD;
		case SOURCE_CUSTOMER_HARD_HOLD:
		case TARGET_CUSTOMER_HARD_HOLD:
		case SOURCE_ACC_HARD_HOLD:
		case TARGET_ACC_HARD_HOLD:
			return ACCOUNT_OR_CUSTOMER_ON_HARD_HOLD;
		// Account closure and customer closure are kept apart, so a caller can tell which one
		// blocked the posting.
		case SOURCE_ACC_CLOSED:
		case TARGET_ACC_CLOSED:
			return ACCOUNT_CLOSED;
		case SOURCE_CUSTOMER_CLOSED:
		case TARGET_CUSTOMER_CLOSED:
			return CUSTOMER_CLOSED;
		// Any outcome without a case above, including constants added to the response type later,
		// becomes THROWN_ERROR instead of failing.
		default:
			return THROWN_ERROR;
		}
		
	}

	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}
    
    
}
